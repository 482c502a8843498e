/*
 * Home screen: plays a looping bundled video behind two buttons that open the recorder or the
 * video list, shows the app version and loads a banner ad. While alive it is the process's default
 * uncaught-exception handler and gives that role back in onDestroy. Button clicks and the back
 * press each send an analytics event through the Tracker fetched at the end of onCreate. The click
 * listeners read it only when clicked, after it is set. WaitingTask fades an overlay in and out
 * around each button's navigation.
 */
package com.quatetro.timelapsecamera;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.TimeUnit;

public class MainActivity extends FragmentActivity
        implements Thread.UncaughtExceptionHandler {

    private VideoView videoView;
    private FrameLayout progressBarHolder;
    private TextView txtVersion;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // No Lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Full Screen

        try{
            // If the layout cannot be inflated the whole process ends here, so the rest of
            // onCreate never runs on broken views.
            setContentView(R.layout.activity_main);
        }catch (Exception e1){
            this.finish();
            System.exit(0);
        }

        // Replaces the process-wide default handler, so uncaught exceptions on any thread are
        // printed and then handed on to the process's own handler.
        Thread.setDefaultUncaughtExceptionHandler(this);

        AdView mAdView = findViewById(R.id.adViewRecorder);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        videoView = findViewById(R.id.videoview);
        // Preparation happens after each setVideoURI in onResume; looping is set there so the
        // background clip repeats.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        progressBarHolder = findViewById(R.id.progressBarHolder);

        try {
            // Looks up this app's own package; if that fails the version label keeps its layout
            // text.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            String version = pInfo.versionName;
            txtVersion = findViewById(R.id.txtversion);
            txtVersion.setText(getResources().getString(R.string.text_version) + version);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Button btnStart = findViewById(R.id.btnrecorder);
        btnStart.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("On Click")
                        .setAction("Click Button")
                        .setLabel("Open Recorder")
                        .setValue(1)
                        .build());

                try{
                    // WaitingTask only fades the overlay in and out; the recorder starts at once
                    // without waiting for it.
                    new WaitingTask().execute();

                    Intent intent = new Intent(getApplicationContext(), RecorderActivity.class);
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        Button btnHistory = findViewById(R.id.btnhistory);
        btnHistory.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    new WaitingTask().execute();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("On Click")
                            .setAction("Click Button")
                            .setLabel("Open Gallery")
                            .setValue(1)
                            .build());

                    Intent intent = new Intent(getApplicationContext(), VDOListActivity.class);
                    intent.putExtra("RETURNACTIVITY","MAIN");
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Must stay before sendScreenImageName, which needs mTracker set.
        mTracker.enableAdvertisingIdCollection(true);
        sendScreenImageName();
    }

    private void sendScreenImageName() {
        mTracker.setScreenName("MainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The clip is set again on every resume because onPause's stopPlayback releases the
        // player.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bubble);
        videoView.setVideoURI(video);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Exit Program")
                .setAction("Back Pressed")
                .setLabel("Program SignOff")
                .setValue(1)
                .build());
        // System.exit ends the whole process, so any screens beneath this one close with it.
        this.finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the default back, so that the process no longer holds this closed screen.
        ((AnalyticsApplication) getApplication()).restoreDefaultHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        ((AnalyticsApplication) getApplication()).handOnUncaughtException(thread, ex);
    }

    /**
     * Shows progressBarHolder with a 2000 ms fade-in, waits briefly off the main thread, then
     * starts a fade-out and hides it. Each run replaces the activity's inAnimation and
     * outAnimation fields.
     */
    private class WaitingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(2000);
            // Keeps the overlay at full opacity once the fade-in ends.
            inAnimation.setFillAfter(true);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.startAnimation(inAnimation);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(2000);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 120 sleeps of 100 microseconds come to about 12 ms in total; an interrupt ends the
            // wait early.
            for (int i = 0; i < 120; i++) {
                try {
                    TimeUnit.MICROSECONDS.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            return null;
        }
    }
}
