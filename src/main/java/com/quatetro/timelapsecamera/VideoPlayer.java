package com.quatetro.timelapsecamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video that the "filename" extra names, with play and pause controls. The "dbname" and
 * "tbname" extras that the gallery also sends are not needed to play the file.
 */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("filename"));
        videoView.start();
    }
}
