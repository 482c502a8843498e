/*
 * Robolectric tests of the video gallery, opened from the start screen's History button. setUp
 * writes three videos into the TimeLapseGadget folder on external storage and registers their
 * metadata and frames with the retriever shadow. The tests check the list, the header, the
 * thumbnails, deleting, clearing, playback, back navigation, and Common's size and duration texts.
 * The helpers find a row by its video's file name and build that row's view straight from the
 * list's adapter.
 */
package com.quatetro.timelapsecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The folder that the gallery lists, under the emulated external storage.
     */
    private File folder;
    /** A 1.5 MB video of 75 seconds with a saved thumbnail, beside its .INF and .INF-journal. */
    private File withPng;
    /** A video that has a frame to show but no saved thumbnail. */
    private File withFrame;
    /** A video with neither. */
    private File bare;

    /**
     * Writes that many zero bytes, so the file's length equals the count exactly.
     */
    private static File write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * A 40x30 bitmap of one colour, so the test can compare single pixels.
     */
    private static Bitmap solid(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    @Before
    public void setUp() throws IOException {
        folder = new File(Environment.getExternalStorageDirectory(), "TimeLapseGadget");
        folder.mkdirs();
        // 3 * 512 * 1024 = 1572864 bytes, which getFileSize shows as 1572864 / 1048576 = 1.50 MB.
        withPng = write(new File(folder, "VDO_20260101_120000.mpg"), 3 * 512 * 1024);
        // The saved thumbnail shares the video's base name, with .PNG in place of .mpg.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "VDO_20260101_120000.PNG"))) {
            solid(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These companions exist so the delete test can see them removed along with the video.
        write(new File(folder, "VDO_20260101_120000.INF"), 1);
        write(new File(folder, "VDO_20260101_120000.INF-journal"), 1);
        // 75000 ms is 75 seconds, which the row shows as 01:15.
        ShadowMediaMetadataRetriever.addMetadata(withPng.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        withFrame = write(new File(folder, "VDO_20260101_130000.mpg"), 10);
        // A 40x30 video of 2 seconds: its thumbnail is the frame at the middle, 1 second in.
        ShadowMediaMetadataRetriever.addMetadata(withFrame.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(withFrame.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(withFrame.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Frame times are in microseconds, so 1000000 is the middle of the 2000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(withFrame.getPath(), 1000000, solid(Color.BLUE));
        // Has no metadata and no PNG, so its thumbnail falls through to the not-found image.
        bare = write(new File(folder, "VDO_20260101_140000.mpg"), 10);
    }

    /** The app's start, then History. */
    private static VDOListActivity openGallery() {
        // The gallery's intent comes from the main screen's button, with that button's extras,
        // instead of being built by the test.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnhistory).performClick();
        return Robolectric.buildActivity(VDOListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View row(Activity gallery, File video) {
        ListView list = (ListView) gallery.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter's items are file names, so a row is matched by name. getView with no
            // recycled view builds a fresh row.
            if (video.getName().equals(list.getItemAtPosition(i))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + video);
    }

    private static void answer(int button) {
        // Presses a button on the newest alert, then runs the main looper so the work the click
        // posted is done before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap thumbnail(View row) {
        // This cast holds only while the row's image is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.Thumbnail)).getDrawable()).getBitmap();
    }

    @Test
    public void listShowsEveryVideoWithItsDetails() {
        VDOListActivity gallery = openGallery();

        // There are three rows although the folder holds six files, so the .PNG, .INF and
        // .INF-journal files are not listed.
        assertEquals(3, ((ListView) gallery.findViewById(R.id.listView)).getCount());
        // Only the prefix is checked, because the free-space figures after it depend on the host.
        assertTrue(((TextView) gallery.findViewById(R.id.txtdiskspace)).getText().toString().startsWith("Videos (3)\nFree space: internal ("));
        View row = row(gallery, withPng);
        assertEquals(withPng.getName(), text(row, R.id.tvFileName));
        assertEquals("1.50 MB", text(row, R.id.tvFileSize));
        assertEquals("01:15", text(row, R.id.tvFileDuration));
    }

    @Test
    public void folderThatCantBeListedShowsNoVideos() throws IOException {
        // Storage where a plain file stands in the folder's place, then storage that is itself a
        // plain file, so that the folder can't be made.
        File storage = new File(folder, "storage");
        storage.mkdirs();
        write(new File(storage, "TimeLapseGadget"), 1);
        // First a storage folder whose TimeLapseGadget entry is a plain file, then a video file
        // used as storage itself. Both must give an empty list and a count of 0.
        for (File place : new File[] {storage, withPng}) {
            ShadowEnvironment.setExternalStorageDirectory(place.toPath());
            VDOListActivity gallery = openGallery();
            assertEquals(0, ((ListView) gallery.findViewById(R.id.listView)).getCount());
            assertTrue(((TextView) gallery.findViewById(R.id.txtdiskspace)).getText().toString().startsWith("Videos (0)\n"));
        }
    }

    @Test
    public void thumbnailIsSavedPngElseVideoFrameElseNotFound() {
        VDOListActivity gallery = openGallery();

        Bitmap png = thumbnail(row(gallery, withPng));
        // The saved PNG is 40 wide but comes back 72 wide, so the gallery scales it. The pixel at
        // 36,36 falls inside the scaled image.
        assertEquals(72, png.getWidth());
        assertEquals(Color.RED, png.getPixel(36, 36));
        assertEquals(Color.BLUE, thumbnail(row(gallery, withFrame)).getPixel(0, 0));
        // The bare video has neither a PNG nor a frame, so it gets the fixed not-found image,
        // whose corner colour is checked here.
        assertEquals(0xFF9E9E9E, thumbnail(row(gallery, bare)).getPixel(0, 0));
    }

    @Test
    public void deleteAsksThenRemovesVideoAndCompanions() {
        VDOListActivity gallery = openGallery();
        // The base path without its extension; each companion's suffix is added to it.
        String base = withPng.getPath().replace(".mpg", "");

        row(gallery, withPng).findViewById(R.id.btndelete).performClick();
        // Cancel is tried first, and the video must still exist afterwards.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(withPng.exists());

        row(gallery, withPng).findViewById(R.id.btndelete).performClick();
        assertEquals("[" + withPng.getName() + "]\nDelete this video?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Every file with the deleted video's base name is gone, while bare, which has a different
        // base, stays.
        for (String suffix : new String[] {".mpg", ".PNG", ".INF", ".INF-journal"}) {
            assertFalse(suffix, new File(base + suffix).exists());
        }
        assertTrue(bare.exists());
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        // The gallery refreshes by starting itself again and finishing the old copy.
        Intent refresh = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VDOListActivity.class.getName(), refresh.getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void clearAsksThenEmptiesFolderAndCloses() {
        VDOListActivity gallery = openGallery();

        shadowOf(gallery).clickMenuItem(R.id.action_clear_vdolist);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Clear removes every file but keeps the folder itself.
        assertEquals(0, folder.list().length);
        assertTrue(folder.isDirectory());
        assertEquals("All videos deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void thumbnailTapPlaysVideo() {
        VDOListActivity gallery = openGallery();

        // Tapping the thumbnail, not the whole row, starts the player.
        row(gallery, withPng).findViewById(R.id.Thumbnail).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        // VideoPlayer sets a plain VideoView as its content, so that view is the first child of
        // the content frame.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(withPng.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void backReturnsToRecorderOnlyWhenItOpenedTheList() {
        VDOListActivity fromMain = openGallery();
        // When the list was opened from the main screen, back starts MainActivity.
        fromMain.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(fromMain).getNextStartedActivity().getComponent().getClassName());

        // Camera info must be registered before the recorder can open a camera.
        RecorderActivityTest.describeCameras();
        RecorderActivity recorder = RecorderActivityTest.openRecorder().get();
        RecorderActivityTest.tap(recorder, R.id.button_gallery);
        VDOListActivity fromRecorder = Robolectric.buildActivity(VDOListActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        fromRecorder.onBackPressed();
        // When the list was opened from the recorder, back starts RecorderActivity and closes the
        // gallery.
        assertEquals(RecorderActivity.class.getName(), shadowOf(fromRecorder).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromRecorder.isFinishing());
    }

    @Test
    public void sizeTextsChangeUnitAtBoundaries() {
        Common common = new Common();
        // Below 1 MB the KB figure is truncated, so 1023 bytes give 0 KB.
        assertEquals("0 KB", common.formatSize(1023));
        assertEquals("1 KB", common.formatSize(1024));
        assertEquals("1023 KB", common.formatSize(1024 * 1024 - 1));
        assertEquals("1 MB", common.formatSize(1024 * 1024));
    }

    @Test
    public void unreadableVideoHasPlainDuration() {
        Common common = new Common();
        // A failing setDataSource and a path with no registered metadata both end at
        // text_durationunknown, which reads Unknown here.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bare.getPath()), new IllegalArgumentException("not a video"));
        assertEquals("Unknown", common.getDurationOfVideoFile(RuntimeEnvironment.getApplication(), bare.getPath()));
        assertEquals("Unknown", common.getDurationOfVideoFile(RuntimeEnvironment.getApplication(), withFrame.getPath() + ".missing"));
    }
}
