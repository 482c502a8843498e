/*
 * Robolectric tests for the recorder's two kinds of setting dialog: the timing fragment, which
 * sets the frame interval and the time limit, and the alert dialogs for focus, white balance,
 * effect and ISO. Each test builds a fresh RecorderActivity in setUp. It taps a button, picks a
 * list item and runs the main looper. Then it checks the on-screen labels, the camera's
 * Parameters, the recorder's parameter string or the latest toast. The activity helpers and the
 * shadows come from RecorderActivityTest.
 */
package com.quatetro.timelapsecamera;

import static com.quatetro.timelapsecamera.RecorderActivityTest.camera;
import static com.quatetro.timelapsecamera.RecorderActivityTest.mediaRecorder;
import static com.quatetro.timelapsecamera.RecorderActivityTest.openRecorder;
import static com.quatetro.timelapsecamera.RecorderActivityTest.recorderParameters;
import static com.quatetro.timelapsecamera.RecorderActivityTest.tap;
import static com.quatetro.timelapsecamera.RecorderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Every test runs with the RecorderParameters shadow; refusedSettingsLeaveCameraWorking also adds
 * DeviceCamera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderActivityTest.RecorderParameters.class)
public class SettingDialogsTest {

    private RecorderActivity recorder;

    @Before
    public void setUp() {
        // Runs before openRecorder, so the described cameras are already in place when the
        // activity is created.
        RecorderActivityTest.describeCameras();
        recorder = openRecorder().get();
    }

    private FragmentDialog openTiming() {
        tap(recorder, R.id.button_timing);
        // The fragment is looked up straight after the tap, with no looper idling in between.
        return (FragmentDialog) recorder.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
    }

    private FragmentDialog timingDialog() {
        // Idling first lets pending work on the main looper run, so this returns null once the
        // dialog has been dismissed.
        ShadowLooper.idleMainLooper();
        return (FragmentDialog) recorder.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
    }

    private static ListView pick(FragmentDialog dialog, int listId, int position) {
        ListView list = (ListView) dialog.getView().findViewById(listId);
        // The click passes no view and uses the position as the item id too; the list is returned
        // so that callers can read its checked position.
        list.performItemClick(null, position, position);
        return list;
    }

    /** Opens a camera setting's dialog and picks the item at that position; returns the list. */
    private ListView pickSetting(int buttonId, int position) {
        tap(recorder, buttonId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        list.performItemClick(null, position, position);
        // The dialog is checked as closed only after idling, once the work posted by the click has
        // run.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return list;
    }

    @Test
    public void timingPickChangesNextRecordingsCaptureRate() {
        pick(openTiming(), R.id.listFrameInterval, 3);
        assertNull(timingDialog());
        // Position 3 is a 5.0 s interval, and the capture rate checked below is its inverse: 1 /
        // 5.0 = 0.2 fps.
        assertEquals("Interval [5.0 Sec/Frame]", text(recorder, R.id.txtframerate));

        // Reopening the dialog shows the earlier pick still checked, so the choice is kept between
        // openings.
        assertEquals(3, pick(openTiming(), R.id.listFrameInterval, 3).getCheckedItemPosition());
        tap(recorder, R.id.button_capture);
        assertTrue(recorderParameters(recorder).contains("time-lapse-fps=0.2"));
    }

    @Test
    public void cancelChangesNothing() {
        FragmentDialog timing = openTiming();
        timing.getView().findViewById(R.id.btnCancel).performClick();
        assertNull(timingDialog());
        // Cancelling leaves the starting values: a 1.0 s interval and no playback time.
        assertEquals("Interval [1.0 Sec/Frame]", text(recorder, R.id.txtframerate));
        assertEquals("Playback [0 Sec]", text(recorder, R.id.txtplaybackduration));
    }

    @Test
    public void fastestIntervalTicksAtTheRecordersCaptureRate() {
        pick(openTiming(), R.id.listFrameInterval, 0);
        assertEquals("Interval [0.5 Sec/Frame]", text(recorder, R.id.txtframerate));

        tap(recorder, R.id.button_capture);
        // A 0.5 s interval gives 1 / 0.5 = 2.0 frames per second.
        assertTrue(recorderParameters(recorder).contains("time-lapse-fps=2.0"));
        // Two frames a second: about 60 frames in 30 seconds, 2 seconds of playback.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("Playback [2 Sec]", text(recorder, R.id.txtplaybackduration));
    }

    @Test
    public void limitStopsRecordingByItself() {
        pick(openTiming(), R.id.listFrameInterval, 0);
        pick(openTiming(), R.id.listTimeLimit, 1);
        // Position 1 of the time limit list is a 10-second cap, shown as elapsed over limit.
        assertEquals("Playback [0/10 Sec]", text(recorder, R.id.txtplaybackduration));

        tap(recorder, R.id.button_capture);
        String video = RecorderActivityTest.shadowOutputPath(recorder);
        // 10 seconds of playback are 250 frames, taken at two a second.
        ShadowLooper.idleMainLooper(140, TimeUnit.SECONDS);
        // 250 frames at 2 a second take 125 s, so 140 s of looper time passes the limit with a
        // margin.
        assertEquals("Time limit reached, recording stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.findViewById(R.id.button_capture).isActivated());
        assertNull(mediaRecorder(recorder));
        // The test expects a PNG next to the video, with the video's path and ".PNG" in place of
        // ".mpg".
        assertTrue(new File(video.replace(".mpg", ".PNG")).isFile());
    }

    @Test
    public void settingPicksChangeCameraParameterAndLabel() {
        Camera.Parameters parameters = camera(recorder).getParameters();
        // Gives ISO three choices, so position 2 of the ISO dialog is 400.
        parameters.set("iso-values", "auto,100,400");

        pickSetting(R.id.button_af, 1);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, camera(recorder).getParameters().getFocusMode());
        assertEquals("AF [Macro]", text(recorder, R.id.txtAF));
        // Reopening the focus dialog shows the last pick checked.
        assertEquals(1, pickSetting(R.id.button_af, 1).getCheckedItemPosition());

        pickSetting(R.id.button_wb, 6);
        assertEquals(Camera.Parameters.WHITE_BALANCE_SHADE, camera(recorder).getParameters().getWhiteBalance());
        assertEquals("WB [Shade]", text(recorder, R.id.txtWB));

        pickSetting(R.id.button_fx, 6);
        assertEquals(Camera.Parameters.EFFECT_SEPIA, camera(recorder).getParameters().getColorEffect());
        assertEquals("FX [Sepia]", text(recorder, R.id.txtFX));

        pickSetting(R.id.button_iso, 2);
        assertEquals("400", camera(recorder).getParameters().get("iso"));
        assertEquals("ISO [400]", text(recorder, R.id.txtISO));
    }

    @Test
    @Config(shadows = {RecorderActivityTest.RecorderParameters.class, RecorderActivityTest.DeviceCamera.class})
    public void refusedSettingsLeaveCameraWorking() {
        // Under the DeviceCamera shadow, white balance position 2 is refused and the camera falls
        // back to Auto with a toast.
        pickSetting(R.id.button_wb, 2);
        assertEquals(Camera.Parameters.WHITE_BALANCE_AUTO, camera(recorder).getParameters().getWhiteBalance());
        assertEquals("WB [Auto]", text(recorder, R.id.txtWB));
        assertEquals("White balance not supported, using Auto", ShadowToast.getTextOfLatestToast());

        // A refused focus mode or effect leaves the camera and the label at the last accepted one.
        pickSetting(R.id.button_af, 1);
        // Position 4 is refused, so the earlier Macro pick stays in place.
        pickSetting(R.id.button_af, 4);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, camera(recorder).getParameters().getFocusMode());
        assertEquals("AF [Macro]", text(recorder, R.id.txtAF));
        assertEquals("Focus mode not supported", ShadowToast.getTextOfLatestToast());
        pickSetting(R.id.button_fx, 6);
        pickSetting(R.id.button_fx, 8);
        assertEquals(Camera.Parameters.EFFECT_SEPIA, camera(recorder).getParameters().getColorEffect());
        assertEquals("FX [Sepia]", text(recorder, R.id.txtFX));
        assertEquals("Colour effect not supported", ShadowToast.getTextOfLatestToast());
    }
}
