/*
 * Robolectric tests of the start screen: its version text and looping clip, the analytics hits it
 * logs, and the intents its two buttons start. One test checks that uncaught exceptions still
 * reach the handler the process had at start while screens take over as the default handler, and
 * that a destroyed screen gives the default back. analyticsLog collects every message logged under
 * the Analytics tag.
 */
package com.quatetro.timelapsecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The analytics stand-in's log, where every hit is written. */
    static String analyticsLog() {
        // Joins the messages in log order, one per line, so a test can search every hit with
        // contains.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void startShowsVersionAndLoopsClipWhileResumed() {
        // setup runs create, start and resume, so the clip has already started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txtversion)).getText().toString());
        ShadowVideoView clip = shadowOf((VideoView) activity.findViewById(R.id.videoview));
        // The clip plays from the app's raw resource through an android.resource URI.
        assertEquals("android.resource://com.quatetro.timelapsecamera/" + R.raw.bubble, clip.getVideoURIString());
        assertEquals(ShadowVideoView.START, clip.getCurrentVideoState());
        assertTrue(analyticsLog().contains("screen=MainActivity {type=screenview}"));

        // Pausing must stop the clip, not leave it running.
        controller.pause();
        assertEquals(ShadowVideoView.STOP, clip.getCurrentVideoState());
    }

    @Test
    public void uncaughtExceptionsGoOnToTheProcessHandler() {
        List<Throwable> handed = new ArrayList<>();
        // Saved here and put back in finally, so the handler set below does not leak into other
        // tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records each exception instead of ending the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
        try {
            // The process starts with that handler in place.
            RuntimeEnvironment.getApplication().onCreate();
            Robolectric.setupActivity(MainActivity.class);
            RuntimeException first = new RuntimeException("first");
            // Whatever now stands as the default must still pass the exception on to the recording
            // handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), first);
            RecorderActivityTest.describeCameras();
            ActivityController<RecorderActivity> recorder = RecorderActivityTest.openRecorder();
            RuntimeException second = new RuntimeException("second");
            // After the recorder opens, the default handler still passes the exception on, and in
            // order.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), second);
            assertEquals(Arrays.asList(first, second), handed);

            // A closed screen no longer stands as the handler.
            recorder.pause().stop().destroy();
            assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof RecorderActivity);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void buttonsOpenRecorderAndGallery() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.btnrecorder).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());

        activity.findViewById(R.id.btnhistory).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDOListActivity.class.getName(), gallery.getComponent().getClassName());
        // This extra tells the gallery to return to MainActivity on back.
        assertEquals("MAIN", gallery.getStringExtra("RETURNACTIVITY"));

        // Each button click logs an event whose label names the button.
        assertTrue(analyticsLog().contains("label=Open Recorder"));
        assertTrue(analyticsLog().contains("label=Open Gallery"));
    }
}
