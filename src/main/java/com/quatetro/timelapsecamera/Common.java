package com.quatetro.timelapsecamera;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * File and storage figures for the gallery's rows and header.
 */
public class Common {

    private static final long KB = 1024L;
    private static final long MB = KB * KB;

    /**
     * The file's size in the given unit ("B", "KB", "MB" or "GB"), for example "1.50 MB".
     */
    public String getFileSize(String path, String unit) {
        int power = Arrays.asList("B", "KB", "MB", "GB").indexOf(unit);
        double size = new File(path).length() / Math.pow(KB, Math.max(power, 0));
        return String.format(Locale.US, "%.2f %s", size, unit);
    }

    /**
     * The video's playback length as mm:ss, or text_durationunknown where the file can't be read.
     */
    public String getDurationOfVideoFile(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                long seconds = Long.parseLong(millis) / 1000;
                return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context.getString(R.string.text_durationunknown);
    }

    public long getAvailableInternalMemorySize() {
        return availableBytes(Environment.getDataDirectory());
    }

    public long getAvailableExternalMemorySize() {
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    private long availableBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Whole MB from 1 MB up, else whole KB: 1048575 bytes give "1023 KB", 1048576 give "1 MB".
     */
    public String formatSize(long bytes) {
        if (bytes >= MB) {
            return (bytes / MB) + " MB";
        }
        return (bytes / KB) + " KB";
    }
}
