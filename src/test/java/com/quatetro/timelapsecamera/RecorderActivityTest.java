/*
 * Robolectric tests of the recording screen, opened from the start screen's Record button. Two
 * custom shadows make the platform act more like a device. RecorderParameters keeps the key=value
 * strings that MediaRecorder passes down, and DeviceCamera copies parameters and refuses some
 * settings; tests opt into DeviceCamera through Config. describeCameras registers a back and a
 * front camera with time-lapse profiles before each test. The static helpers, which the other test
 * classes also use, open the screen, tap views, read texts, and reach the recorder's private
 * camera and MediaRecorder by field name.
 */
package com.quatetro.timelapsecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The class-wide Config installs RecorderParameters for every test here. Tests that also need
 * DeviceCamera name both shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderActivityTest.RecorderParameters.class)
public class RecorderActivityTest {

    /** Keeps the parameters (capture rate, orientation hint) that MediaRecorder hands its native side. */
    @Implements(MediaRecorder.class)
    public static class RecorderParameters extends ShadowMediaRecorder {
        /**
         * Filled in call order. Tests search it with contains, so repeated pairs do not matter.
         */
        final List<String> parameters = new ArrayList<>();

        @Implementation
        protected void setParameter(String nameValuePair) {
            parameters.add(nameValuePair);
        }
    }

    /**
     * A camera as a device has it: it keeps its own copy of the parameters, and setParameters
     * refuses what it lacks: daylight white balance, EDOF focus, the whiteboard effect, and on the
     * front camera (id 1, fixed focus) any focus mode but fixed.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Builds a Parameters owned by the real camera, which is read by reflection, and fills it
         * from the flattened string. The caller and the shadow therefore never share one object.
         */
        private Camera.Parameters copy(Camera.Parameters parameters) {
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, ReflectionHelpers.getField(this, "realCamera")));
            copy.unflatten(parameters.flatten());
            return copy;
        }

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            // Returning a copy means edits to the result only count once setParameters is called,
            // as on a device.
            return copy(super.getParameters());
        }

        @Override
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            String focus = parameters.getFocusMode();
            // id is the shadow's private camera id; 1 is the front camera that describeCameras
            // adds.
            boolean front = ReflectionHelpers.<Integer>getField(this, "id") == 1;
            // Any single refused value rejects the whole set. For example, auto focus on the front
            // camera throws, and EDOF focus on the back camera does too.
            if (Camera.Parameters.WHITE_BALANCE_DAYLIGHT.equals(parameters.getWhiteBalance())
                    || Camera.Parameters.EFFECT_WHITEBOARD.equals(parameters.getColorEffect())
                    || (front ? !Camera.Parameters.FOCUS_MODE_FIXED.equals(focus) : Camera.Parameters.FOCUS_MODE_EDOF.equals(focus))) {
                throw new RuntimeException("setParameters failed");
            }
            // Stores a copy, so later edits to the caller's object are not seen.
            super.setParameters(copy(parameters));
        }
    }

    /**
     * A back camera (id 0, sensor at 90) with the 480p, 720p and 1080p time-lapse profiles, and a
     * front camera (id 1, sensor at 90) with only 480p.
     */
    static void describeCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Both cameras report a sensor at 90, so only facing tells them apart in the orientation
        // tests.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(1, front);
        // The back camera gets all three time-lapse qualities. The front one gets only 480p, which
        // the fallback test relies on.
        addProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_480P, 640, 480);
        addProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_720P, 1280, 720);
        addProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_1080P, 1920, 1080);
        addProfile(1, CamcorderProfile.QUALITY_TIME_LAPSE_480P, 640, 480);
    }

    private static void addProfile(int cameraId, int quality, int width, int height) {
        // The tests read only the video width from these profiles.
        ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(
                60, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, width, height, 0, 0, 0, 0));
    }

    /** The app's start, then Record. */
    static ActivityController<RecorderActivity> openRecorder() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnrecorder).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the intent that main really started, so it carries that
        // button's extras.
        return Robolectric.buildActivity(RecorderActivity.class, intent).setup();
    }

    /** A tap: the listeners act only while the view is pressed. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        // Runs the work the click posted to the main looper before the test checks anything.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Camera camera(RecorderActivity recorder) {
        // Reads the private field by name, so renaming it breaks these helpers.
        return ReflectionHelpers.getField(recorder, "mCamera");
    }

    static MediaRecorder mediaRecorder(RecorderActivity recorder) {
        // Null whenever no recording has been set up or after one is stopped, which several tests
        // assert.
        return ReflectionHelpers.getField(recorder, "mediaRecorder");
    }

    static List<String> recorderParameters(RecorderActivity recorder) {
        // Works only while RecorderParameters is the active MediaRecorder shadow, which the class
        // Config ensures.
        return ((RecorderParameters) Shadow.extract(mediaRecorder(recorder))).parameters;
    }

    static String shadowOutputPath(RecorderActivity recorder) {
        return shadowOf(mediaRecorder(recorder)).getOutputPath();
    }

    static int backgroundColour(View view) {
        // Reads the top-left pixel of the background bitmap; this holds only while the background
        // is a BitmapDrawable.
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Before
    public void setUp() {
        // Registered before each test, because the screen already has a camera right after setup.
        describeCameras();
    }

    @Test
    public void captureRecordsTimeLapseUntilTappedAgain() {
        RecorderActivity recorder = openRecorder().get();
        Camera camera = camera(recorder);

        tap(recorder, R.id.button_capture);
        assertTrue(recorder.findViewById(R.id.button_capture).isActivated());
        ShadowMediaRecorder recording = shadowOf(mediaRecorder(recorder));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        // The recording uses the preview's camera instead of opening another one.
        assertSame(camera, recording.getCamera());
        // 1280 wide, so the default quality is 720p.
        assertEquals(1280, recording.getVideoWidth());
        String video = recording.getOutputPath();
        File folder = new File(Environment.getExternalStorageDirectory(), "TimeLapseGadget");
        assertEquals(folder, new File(video).getParentFile());
        assertTrue(new File(video).getName().matches("VDO_\\d{8}_\\d{6}\\.mpg"));
        // The back sensor at 90 gives a rotation hint of 90.
        assertTrue(recorderParameters(recorder).contains("video-param-rotation-angle-degrees=90"));
        // time-lapse-fps=1.0 means one captured frame each second.
        assertTrue(recorderParameters(recorder).contains("time-lapse-fps=1.0"));

        // One frame a second: 50 to 74 frames make 2 seconds of playback at 25 frames a second.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        // The timer shows the whole seconds since the start, refreshed once a second. Robolectric's
        // clock also moves during the taps, so the time since the start is read, not assumed.
        long elapsed = SystemClock.uptimeMillis() - (long) ReflectionHelpers.getField(recorder, "startTime");
        // Keeps only digits and colons, then splits into hours, minutes and seconds.
        String[] shown = text(recorder, R.id.txtrecordingtime).replaceAll("[^0-9:]", "").split(":");
        // For example, 00:00:59 gives 1000 * (0 + 0 + 59) = 59000 ms.
        long shownMillis = 1000 * (3600 * Long.parseLong(shown[0]) + 60 * Long.parseLong(shown[1]) + Long.parseLong(shown[2]));
        // The shown time may lag the real time by up to one refresh plus the taps, so it must be
        // less than 2100 ms behind.
        assertTrue(elapsed >= 59000 && shownMillis <= elapsed && elapsed - shownMillis < 2100);
        assertEquals("Playback [2 Sec]", text(recorder, R.id.txtplaybackduration));

        tap(recorder, R.id.button_capture);
        assertFalse(recorder.findViewById(R.id.button_capture).isActivated());
        // Stopping releases the MediaRecorder instead of only stopping it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        // The thumbnail lies beside the video, under the name that the gallery reads.
        assertTrue(new File(video.replace(".mpg", ".PNG")).isFile());
        // Thirty more seconds after the stop must leave the playback figure unchanged, so the
        // counting has stopped.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("Playback [2 Sec]", text(recorder, R.id.txtplaybackduration));
    }

    @Test
    public void flashTogglesTorch() {
        RecorderActivity recorder = openRecorder().get();

        tap(recorder, R.id.button_flash);
        // Reading back the parameters shows that the torch mode really reached the camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(recorder).getParameters().getFlashMode());
        assertTrue(recorder.findViewById(R.id.button_flash).isActivated());
        assertEquals("Flash on", ShadowToast.getTextOfLatestToast());

        tap(recorder, R.id.button_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(recorder).getParameters().getFlashMode());
        assertFalse(recorder.findViewById(R.id.button_flash).isActivated());
    }

    @Test
    @Config(shadows = {RecorderParameters.class, DeviceCamera.class})
    public void switchOpensFrontCameraTurnedForTheMirror() {
        // The front camera has fixed focus, and refuses the auto focus that the switch asks for.
        RecorderActivity recorder = openRecorder().get();
        Camera back = camera(recorder);
        // The back camera's preview is turned to match its sensor at 90.
        assertEquals(90, shadowOf(back).getDisplayOrientation());

        // Switching releases the back camera before opening id 1.
        tap(recorder, R.id.button_ChangeCamera);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The same sensor angle of 90 gives 270 on the front camera, not 90, because its image is
        // mirrored.
        assertEquals(270, shadowOf(camera(recorder)).getDisplayOrientation());
    }

    @Test
    public void missingQualityFallsBackTo480p() {
        RecorderActivity recorder = openRecorder().get();
        // The front camera has only a 480p profile, while the default quality asks for 720p.
        tap(recorder, R.id.button_ChangeCamera);

        tap(recorder, R.id.button_capture);
        // 640 wide, so the recording fell back to 480p.
        assertEquals(640, shadowOf(mediaRecorder(recorder)).getVideoWidth());
        assertEquals("Video quality not supported, using [480P]", ShadowToast.getTextOfLatestToast());
        // After the fallback the quality button shows the 480p colour, the same one the cycle test
        // expects at its second step.
        assertEquals(0xFF42A5F5, backgroundColour(recorder.findViewById(R.id.button_hd)));
    }

    @Test
    @Config(shadows = {RecorderParameters.class, DeviceCamera.class})
    public void resumeAfterFrontCameraRecordsWithBackCamerasProfile() {
        ActivityController<RecorderActivity> controller = openRecorder();
        RecorderActivity recorder = controller.get();
        tap(recorder, R.id.button_ChangeCamera);

        // Pause and resume reopen camera 0, not the front camera that was showing.
        controller.pause().resume();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The back camera is set up again, with HDR, in a single preview.
        assertEquals(Camera.Parameters.SCENE_MODE_HDR, camera(recorder).getParameters().getSceneMode());
        // Exactly one preview view, so resuming must not add a second one.
        assertEquals(1, ((ViewGroup) recorder.findViewById(R.id.camera_preview)).getChildCount());
        tap(recorder, R.id.button_capture);
        // 1280 is the back camera's 720p, not the front camera's 480p.
        assertEquals(1280, shadowOf(mediaRecorder(recorder)).getVideoWidth());
        assertTrue(recorderParameters(recorder).contains("video-param-rotation-angle-degrees=90"));
    }

    @Test
    public void captureWithoutRoomForTheFolderDoesNotRecord() throws IOException {
        RecorderActivity recorder = openRecorder().get();
        // Storage that is a plain file: the folder can't be made in it.
        File file = new File(Environment.getExternalStorageDirectory(), "file");
        // createNewFile works because the storage is still the real folder; only after that is
        // storage pointed at the file.
        file.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(file.toPath());

        tap(recorder, R.id.button_capture);
        assertFalse(recorder.findViewById(R.id.button_capture).isActivated());
        // No MediaRecorder is made when the folder can't be made.
        assertNull(mediaRecorder(recorder));
        // The camera is still locked, so it was never handed to a recorder.
        assertTrue(shadowOf(camera(recorder)).isLocked());
        assertEquals("Could not make the video folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hdCyclesQualityForNextRecording() {
        RecorderActivity recorder = openRecorder().get();
        View hd = recorder.findViewById(R.id.button_hd);
        // Each tap moves quality one step on from 720p, to 1080p, then 480p, then back to 720p.
        // These are the button colours in that order.
        int[] colours = {0xFFFFA726, 0xFF42A5F5, 0xFF66BB6A};
        int[] widths = {1920, 640, 1280};

        for (int i = 0; i < 3; i++) {
            tap(recorder, R.id.button_hd);
            assertEquals(colours[i], backgroundColour(hd));
            // Start and then stop, so each step records once and leaves the screen idle before the
            // next tap.
            tap(recorder, R.id.button_capture);
            assertEquals(widths[i], shadowOf(mediaRecorder(recorder)).getVideoWidth());
            tap(recorder, R.id.button_capture);
        }
    }

    @Test
    public void galleryStopsRecordingAndOpensList() {
        RecorderActivity recorder = openRecorder().get();
        tap(recorder, R.id.button_capture);

        // The gallery button stops the running recording before it leaves.
        tap(recorder, R.id.button_gallery);
        assertNull(mediaRecorder(recorder));
        Intent gallery = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VDOListActivity.class.getName(), gallery.getComponent().getClassName());
        // This extra tells the gallery to come back to the recorder on back.
        assertEquals("RECORDER", gallery.getStringExtra("RETURNACTIVITY"));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void backStopsRecordingReleasesCameraAndOpensMain() {
        RecorderActivity recorder = openRecorder().get();
        Camera camera = camera(recorder);
        tap(recorder, R.id.button_capture);

        // Back must end the recording and free the camera, not just leave the screen.
        recorder.onBackPressed();
        assertNull(mediaRecorder(recorder));
        assertTrue(shadowOf(camera).isReleased());
        Intent main = shadowOf(recorder).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void cameraUtilTurnsTorchOnAndOff() {
        CameraUtil util = new CameraUtil();
        // CameraUtil holds its own camera, read here from its private field.
        Camera camera = ReflectionHelpers.getField(util, "camera");

        util.flashTurnOn();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Turning the torch on also starts the preview, and turning it off stops it.
        assertTrue(shadowOf(camera).isPreviewing());
        util.flashTurnOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        // release frees the camera that CameraUtil opened.
        util.release();
        assertTrue(shadowOf(camera).isReleased());
    }
}
