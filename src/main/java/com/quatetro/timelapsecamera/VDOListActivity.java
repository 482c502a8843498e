/*
 * Lists the .mpg videos in the TimeLapseGadget folder on external storage, with each file's size
 * and duration and the free internal and external space; LoadArrayAdapter supplies per-row play
 * and delete. The arrays and the adapter are rebuilt on every onResume, so returning from another
 * screen shows the folder as it now is. A menu item deletes everything under the folder after
 * confirmation. Back opens the recorder or the home screen, chosen by the RETURNACTIVITY extra.
 */
package com.quatetro.timelapsecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.TimeUnit;

public class VDOListActivity  extends Activity implements ListView.OnItemClickListener{
	
    private final static String TAG = "VDOListActivity";
	/**
	 * Set by getData on each resume and read later by the clear-all dialog, so it holds the folder
	 * last listed.
	 */
	private String path;
	private String[] listFiles;
	private String[] listFileSize;
	private String[] listDuration;
	private String[] listFilePath;
	/**
	 * Length of all four row arrays; also shown as the file count.
	 */
	private int filecount;
	private FrameLayout progressBarHolder;
	private AlphaAnimation inAnimation;
	private AlphaAnimation outAnimation;
	private String returnActivity;
    private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // No Lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Full Screen

		setContentView(R.layout.activity_vdolist);

        AdView mAdView = findViewById(R.id.adViewListView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        progressBarHolder = findViewById(R.id.progressBarHolder);

		// Null when the extra is absent; onBackPressed compares from the constant side, so null
		// falls to the home screen.
		returnActivity = getIntent().getStringExtra("RETURNACTIVITY");
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);

        sendScreenImageName();
	}

    private void sendScreenImageName() {
        mTracker.setScreenName("VDOListActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
	@Override
	public void onBackPressed() {
        // The overlay task runs while the next screen is started; nothing here waits for it.
        new WaitingTask().execute();

		// RECORDER opens the recorder; MAIN, any other value or no extra opens the home screen.
		if("RECORDER".equals(returnActivity)){
			Intent intent = new Intent(getApplicationContext(), RecorderActivity.class);
			startActivity(intent);	
		}else if("MAIN".equals(returnActivity)){
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);	
		}else{
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);	
		}
		// finish is already called, so the super call below adds no further navigation.
		this.finish();
		super.onBackPressed();
	}
	
	 /**
	  * Fills the four parallel arrays in the order listFiles returns, which is not sorted. A path
	  * that can't be listed, for which listFiles returns null, gives no rows.
	  */
	 private void getRowDetails(String path, final String extension) {
		Common common = new Common();
	    File dir = new File(path);
	    		
	    File[] files = dir.listFiles(new FilenameFilter() { 
	             // Only the file name is lowercased, so .mpg and .MPG both match but the extension
	             // argument must itself be lowercase.
	             public boolean accept(File dir, String filename)
	                  { return filename.toLowerCase().endsWith(extension); }
	    } );
	    
	    filecount = (files == null) ? 0 : files.length;
	    
	    listFiles = new String[filecount];
		listFileSize = new String[filecount];
		listDuration = new String[filecount];
		listFilePath = new String[filecount];
		
		for (int i = 0; i < filecount; i++) {
			listFiles[i] = files[i].getName();
			// The "MB" argument picks the unit for the size text; the path is built the same way
			// as listFilePath below.
			listFileSize[i] = common.getFileSize(path + File.separator + files[i].getName(),"MB");
			listDuration[i] = common.getDurationOfVideoFile(this,path + File.separator + files[i].getName());
			listFilePath[i] = path + File.separator + files[i].getName();
		}
	}

    /**
     * Returns null when the folder is missing and mkdirs fails, as with storage unmounted.
     */
    private File createOutputPath() {
        // The folder sits directly under the external storage root.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "TimeLapseGadget");

        // If exists or mkdirs throws, the exception is printed and the File is still returned, not
        // null.
        try{
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    mediaStorageDir = null;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return mediaStorageDir;
    }
	
	private void getData(){
		Common common = new Common();

		File outputPath = createOutputPath();
		// Without the folder its path is listed all the same, and shows no videos.
		path = (outputPath != null) ? outputPath.getPath()
				: new File(Environment.getExternalStorageDirectory().getPath(), "TimeLapseGadget").getPath();

		getRowDetails(path,".mpg");

		TextView txtfreedisk = findViewById(R.id.txtdiskspace);
		String text = "";
		// First line is the count in parentheses, e.g. 3 files give " (3)"; the second line gives
		// internal and external free space, each formatted by Common.
		text += (getResources().getString(R.string.text_filecount)) + " (" + filecount + ")" + "\n";
		text += (getResources().getString(R.string.text_freespace)) + " ";
		text += (getResources().getString(R.string.text_freespaceinternal)) + " (" + common.formatSize(common.getAvailableInternalMemorySize()) + ") ";
		text += (getResources().getString(R.string.text_freespaceexternal)) + " (" + common.formatSize(common.getAvailableExternalMemorySize()) + ")";
		txtfreedisk.setText(text);
	}
	
	/**
	 * Depth-first: a subfolder is emptied before its own delete, since File.delete removes only
	 * empty folders. Every file is removed, not only videos, while the top folder passed in is
	 * kept.
	 */
	public void clearAllVDOList(File dir) {
	    File[] files = dir.listFiles();
	    for (File file : files) {
	        if (file.isDirectory()) {
	        	clearAllVDOList(file);
	        }
	        file.delete();
	    }
	}
	
	 @Override
     protected void onResume() {
         super.onResume();

         // Must run before the adapter is built, since the adapter keeps the arrays filled here.
         getData();

         LoadArrayAdapter adapter = new LoadArrayAdapter(this, listFiles,listFileSize,listDuration,listFilePath);
         ListView lv = findViewById(R.id.listView);
         lv.setAdapter(adapter);
         lv.setOnItemClickListener(this);
     }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_vdolist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// We have only one menu option
		if (id == R.id.action_clear_vdolist) {
            // Yes deletes and closes this screen without starting another; No only dismisses the
            // dialog.
            AlertDialog.Builder alertDialog =	new  AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_confirm_dialog)
            .setMessage(R.string.dialog_msg_clear_hist)
            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try{
                        File dir = new File(path);
                        clearAllVDOList(dir);
                        
                        // Sent only after clearAllVDOList returns without throwing.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("On Click")
                                .setAction("Delete")
                                .setLabel("Delete all gallery")
                                .setValue(1)
                                .build());

                        Toast.makeText(VDOListActivity.this, getResources().getString(R.string.text_allhistorycleaned), Toast.LENGTH_LONG).show();

                        finish();
                    }catch(Exception ex){
                        ex.printStackTrace();

                        // On failure the screen stays open and the exception message goes to
                        // analytics.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Exception Error")
                                .setAction("Delete")
                                .setLabel("Error on delete all gallery: " + ex.getMessage())
                                .setValue(1)
                                .build());
                    }
                }
            }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
	}

    /**
     * Same overlay fade as on the home screen, but without fill-after, and the holder is made
     * visible before its animation is attached.
     */
    private class WaitingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(2000);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.setAnimation(inAnimation);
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
            // About 12 ms in all: 120 sleeps of 100 microseconds.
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
