package com.quatetro.timelapsecamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RecorderActivity extends FragmentActivity implements UncaughtExceptionHandler {
	private static final int FOCUS_AREA_SIZE = 100;
    /**
     * Taken from the application in onCreate; every button handler and recorder error below
     * reports an event through it.
     */
    private Tracker mTracker;
	private Camera mCamera;
	
	private AlphaAnimation outAnimation;
	private AlphaAnimation inAnimation;
	private FrameLayout progressBarHolder;
	
	/**
	 * Preview view rebuilt by initial on each resume; the camera is handed to it later through
	 * refreshCamera and startPreview.
	 */
	private CameraPreview mPreview;
	private LinearLayout cameraPreview;
	private LinearLayout recordingLayout;
	private TextView txtFrameShot, txtDuration, txtFrameRate, txtRecordingTime, txtAF, txtISO, txtWB, txtFX;
	private TextView txtEncoding;
	private Button btnFlash, btnCapture, btnSwitchCamera, btnTiming, btnHD, btnGallery;
	private Button btnAF, btnISO, btnWB, btnFX;
	/**
	 * recording is true from the start of startCapture until stopCapture or a failed start;
	 * chkFlashOpened mirrors the torch state shown by btnFlash.
	 */
	private boolean cameraFront = false,recording=false, encoding = false, chkFlashOpened = false;
	/**
	 * 1 is 480P, 2 is 720P and 3 is 1080P, matching the switch in prepareVideoRecorder; it starts
	 * at 720P and HDListener cycles it.
	 */
	private int videoQuality = 2;
	/**
	 * duration is the playback-length limit in seconds (0 means no limit), encodeframerate the
	 * playback fps used to turn frames into seconds, and timelapse the milliseconds between
	 * frame-count ticks.
	 */
	private int duration=0, encodeframerate, timelapse=1000, durationcount;
	/**
	 * Capture rate in frames per second, read only by prepareVideoRecorder; 1.0 matches the
	 * default timelapse of 1000 ms.
	 */
	private double frameRate = 1.00f;
	/**
	 * Folder returned by createOutputPath in startCapture; both the video and picture file names
	 * are built inside it.
	 */
	private File path;
	/**
	 * Path of the current video, set by prepareVideoRecorder and read by stopCapture for the
	 * thumbnail.
	 */
	private String foldername="", vdoFile;
	
	/**
	 * Estimated frames so far: frameCountMethod adds one per timelapse tick, and mPicture adds one
	 * per saved JPG.
	 */
	private int framecount=0;
	/**
	 * Index of the open camera, set by getCameraInstance or chooseCamera and read by the
	 * orientation and profile lookups.
	 */
	private int cameraId;
	private Context myContext;
	
	private String encodingInfo = "Encoding Info....";
	
	/**
	 * Uptime at the start of recording; updateTimerMethod adds timeSwap to the time since
	 * startTime to get finalTime.
	 */
	private long startTime = 0L;
	private long timeInMillies = 0L;
	private long timeSwap = 0L;
	private long finalTime = 0L;
	
	private MediaRecorder mediaRecorder;
	
	/**
	 * Working copy of the open camera's parameters; it is re-read whenever a camera opens or
	 * refuses a change, so it matches what the camera holds.
	 */
	private Parameters params;

	/**
	 * Timing dialog opened by timingListener; onUserSelectFrameRate, onUserSelectTimeValue and
	 * onUserClickCancelTab dismiss it.
	 */
	private FragmentDialog overlay;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_recorder); 
		
		// Replaces the handler for every thread in the process. Uncaught exceptions are printed and
		// handed on to the process's own handler (see uncaughtException).
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		// Look up the AdView as a resource and load a request.
	    AdView mAdView = this.findViewById(R.id.adViewRecorder);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
		myContext = this;
       
		// The cast needs the manifest's application class to be AnalyticsApplication, otherwise it
		// throws ClassCastException here.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		
		mTracker.enableAdvertisingIdCollection(true); 
		
       //send screen name for monitoring on google analytics.
	   sendScreenImageName();
	}
	
    @Override
	public void onBackPressed()
	{
		// The superclass call finishes this activity first, but the cleanup and the jump to
		// MainActivity below still run.
		super.onBackPressed();
		
		try{
			if(recording==true){
				stopCapture();
			}
			recording=false;
			// With mCamera already null, as after onPause, this throws and the catch prints it;
			// the finally block still runs.
			mCamera.release();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			// Runs whether or not stopping and releasing succeeded, so back always returns to
			// MainActivity.
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			finish();
		}
		
	}
    
	/**
	 * Reports one screen view under a fixed name each time the activity is created.
	 */
	private void sendScreenImageName() {
	    // Send the name of the screen you want to track.
		mTracker.setScreenName("RecorderrActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPause(){
		super.onPause();
		// release the camera immediately on pause event
		if (mCamera != null){
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Scans the camera indices in order and returns the first front-facing one, or -1 when the
	 * device has none.
	 */
	private int findFrontCamera(){
		int cameraId = -1;
	    int numberOfCameras = Camera.getNumberOfCameras();
	    
	    for (int i = 0; i < numberOfCameras; i++) {
	      CameraInfo info = new CameraInfo();
	      Camera.getCameraInfo(i, info);
	      if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	        cameraId = i;
	        break;
	      }
	    }
	    return cameraId;
	}
	
	/**
	 * Same as findFrontCamera, but for the back-facing camera; returns -1 when there is none.
	 */
	private int findBackCamera(){
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}
	
	private Handler frameCountHandler,showEncodingHandler,showDateTimeHandler,startEncodingHandler;

	/**
	 * Called from every onResume before the camera opens, so it binds views and listeners again
	 * and resets labels from the current field values.
	 */
	private void initial(){
		// Playback fps used for display and the duration stop: 100 frames show as 100 / 25 = 4
		// Sec.
		encodeframerate = 25;
		
		// Created on the main thread, so the runnables posted to them run on the UI thread and can
		// change views.
		frameCountHandler = new Handler();
		showDateTimeHandler = new Handler();
		
		cameraPreview = findViewById(R.id.camera_preview);
        mPreview = new CameraPreview(myContext, mCamera);
        // The previous resume's preview goes, so that the new one is the only one shown.
        cameraPreview.removeAllViews();
        cameraPreview.addView(mPreview);
		
        recordingLayout = findViewById(R.id.record_layout);
        
        //For Capture Info
		txtFrameShot = findViewById(R.id.txtframeinterval);
		txtFrameShot.setText(getResources().getString(R.string.text_frameinterval));
		txtRecordingTime = findViewById(R.id.txtrecordingtime);
		txtRecordingTime.setText(getResources().getString(R.string.text_recordingtime));
		txtDuration = findViewById(R.id.txtplaybackduration);
		txtDuration.setText(getResources().getString(R.string.text_durationtime));
		txtFrameRate = findViewById(R.id.txtframerate);
		txtFrameRate.setText(getResources().getString(R.string.text_framerate));
		
		//For Camera Info 
		txtAF = findViewById(R.id.txtAF);
		txtAF.setText(getResources().getString(R.string.text_af));
		txtISO = findViewById(R.id.txtISO);
		txtISO.setText(getResources().getString(R.string.text_iso));
		txtWB = findViewById(R.id.txtWB);
		txtWB.setText(getResources().getString(R.string.text_wb));
		txtFX = findViewById(R.id.txtFX);
		txtFX.setText(getResources().getString(R.string.text_fx));
		txtFrameRate = findViewById(R.id.txtframerate);
		txtFrameRate.setText(getResources().getString(R.string.text_framerate));
		
		btnFlash = findViewById(R.id.button_flash);
		btnFlash.setOnClickListener(flashCameraListener);
		// Keeps the flash button's look in step with the flag after a resume.
		btnFlash.setActivated(chkFlashOpened);
		
		//Additional button
		btnAF = findViewById(R.id.button_af);
		btnAF.setOnClickListener(AFListener);
		btnFX = findViewById(R.id.button_fx);
		btnFX.setOnClickListener(FXListener);
		btnWB = findViewById(R.id.button_wb);
		btnWB.setOnClickListener(WBListener);
		btnISO = findViewById(R.id.button_iso);
		btnISO.setOnClickListener(ISOListener);
		
		btnHD = findViewById(R.id.button_hd);
		btnHD.setOnClickListener(HDListener);
		btnCapture = findViewById(R.id.button_capture);
		btnCapture.setOnClickListener(captureListener);
		btnSwitchCamera = findViewById(R.id.button_ChangeCamera);
		btnSwitchCamera.setOnClickListener(switchCameraListener);
		btnTiming = findViewById(R.id.button_timing);
		btnTiming.setOnClickListener(timingListener);
		btnGallery = findViewById(R.id.button_gallery);
		btnGallery.setOnClickListener(galleryListener);
		
		progressBarHolder = findViewById(R.id.progressBarHolder);
		
        //Set default param value in textview
        txtFX.setText(getResources().getString(R.string.text_fx)+" [None]");
        txtAF.setText(getResources().getString(R.string.text_af)+" [Auto]");
        // With the default timelapse of 1000 this shows 1000 / 1000.0 = 1.0 Sec/Frame.
        txtFrameRate.setText(getResources().getString(R.string.text_framerate)+" ["+(timelapse/1000.0f)+" Sec/Frame]");
        txtISO.setText(getResources().getString(R.string.text_iso)+" [Auto]");
        txtWB.setText(getResources().getString(R.string.text_wb)+" [Auto]");
        
        // With no limit only the current playback seconds show, as "[4 Sec]"; with a limit of 10
        // it shows "[4/10 Sec]".
        if(duration==0){
        	txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+" Sec]");
        }
        else if(duration>0){
        	txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+"/"+duration+" Sec]");
        }
		
		showRecordingInfo(true);
	}
	
	/**
	 * INVISIBLE keeps the layout's space, so the other views don't move when it is hidden.
	 */
	private void showRecordingInfo(boolean visibility){
		if(visibility==true){
			recordingLayout.setVisibility(View.VISIBLE);
		}
		else{
			recordingLayout.setVisibility(View.INVISIBLE);
		}
	}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Camera getCameraInstance(){
		if(cameraFront==true)
		{
			cameraId = findFrontCamera();
		}
		else
		{
			cameraId = findBackCamera();
		}
		return Camera.open(cameraId); // attempt to get a Camera instance
	}
	
    @Override
    public void onResume() {
        super.onResume();
    	
		initial();
        
	    // Reset before opening, so every resume starts on the back camera even after a switch to
	    // the front one.
	    cameraFront = false;
        mCamera = getCameraInstance();
        setPreviewParameter();
    }
    
    /**
     * Computes the angle for Camera.setDisplayOrientation and the recorder's orientation hint,
     * read for cameraId, which getCameraInstance and chooseCamera assign. A back camera with
     * sensor orientation 90
     * on a display rotated 90 gives (90 - 90 + 360) % 360 = 0. A front camera with sensor 270 at
     * rotation 0 gives (270 + 0) % 360 = 270, mirrored to (360 - 270) % 360 = 90.
     */
    private int getCameraDisplayOrientation(Activity activity) {
    	  CameraInfo info = new CameraInfo();
    	  Camera.getCameraInfo(cameraId, info);
    	  int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    	  int degrees = 0;
    	  switch (rotation) {
    	    case Surface.ROTATION_0: degrees = 0; 
    	    	break;
    	    case Surface.ROTATION_90: degrees = 90; 
    	    	break;
    	    case Surface.ROTATION_180: degrees = 180; 
    	    	break;
    	    case Surface.ROTATION_270: degrees = 270; 
    	    	break;
    	  }

    	  int result;
    	  if (cameraFront) {
    	    result = (info.orientation + degrees) % 360;
    	    result = (360 - result) % 360;  // compensate the mirror
    	  } else {  // back-facing
    	    result = (info.orientation - degrees + 360) % 360;
    	  }
    	  return result;
    }
    
    /**
     * Asks for auto focus and HDR on the newly opened camera, then gives the camera to the preview
     * and sets its rotation.
     */
    private void setPreviewParameter(){
    	params = mCamera.getParameters();
    	params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    	
    	try{
    		// Set in its own try so that a failure here still lets the auto focus request reach
    		// setParameters.
    		params.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}

    	try{
    		mCamera.setParameters(params);
    	}catch(Exception ex){
    		// A camera without auto focus or HDR refuses them, and keeps its own parameters.
    		params = mCamera.getParameters();
    	}
    	// The preview only gets the camera here, since initial built it before the camera was
    	// opened.
    	mPreview.refreshCamera(mCamera);
    	mCamera.setDisplayOrientation(getCameraDisplayOrientation(this));
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void chooseCamera() {
        //if the camera preview is the front
        if (cameraFront==false) {
        	cameraId = findBackCamera();
            if (cameraId >= 0) {
            	mCamera = Camera.open(cameraId);
            }
        } else {
        	cameraId = findFrontCamera();
            if (cameraId >= 0) {
            	mCamera = Camera.open(cameraId);
            }
        }
    	// Parameters come fresh from the new camera, so white balance, effect, ISO and flash
    	// chosen on the old camera don't carry over.
    	params = mCamera.getParameters();
    	params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    	try{
    		mCamera.setParameters(params);
    	}catch(Exception ex){
    		// A fixed-focus camera, as front cameras often are, refuses auto focus.
    		params = mCamera.getParameters();
    	}
    	// Same last steps as setPreviewParameter: hand the camera to the preview, then rotate it
    	// for the current display.
    	mPreview.refreshCamera(mCamera);
    	mCamera.setDisplayOrientation(getCameraDisplayOrientation(this));
    }

    private File createOutputPath(){
    	// The folder name is fixed, so every recording goes into the same directory under external
    	// storage.
    	File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(),"TimeLapseGadget/");
    	
		try{
            
			System.out.println("Frame shot: "+framecount+", Output path: "+mediaStorageDir.getAbsolutePath());
			//Create the media storage directory if it does not exist
	        if (! mediaStorageDir.exists()){
	        	// mkdirs returning false is the only case that yields null; startCapture checks
	        	// for it.
	        	if (!mediaStorageDir.mkdirs()){
					mediaStorageDir = null;
	        	}
	        }
        }
        catch(Exception ex){
        	// After an exception the File is still returned, not null, so the caller goes on as if
        	// the folder exists.
        	ex.printStackTrace();
        }
        
        return mediaStorageDir;    	
    }
    
    /**
     * Pads the sequence to eight digits, so frame 42 is saved as IMG_00000042.jpg in the output
     * folder.
     */
    private File getOutputJPGFile(File outputpath,int sequence){
    	File mediaFile = new File(outputpath.getPath() + File.separator + "IMG_"+ String.format("%08d",sequence) + ".jpg");
        System.out.println("Frame shot: "+framecount+", Output file: "+mediaFile.getAbsolutePath());
        return mediaFile;
    }
    
    /**
     * The time stamp has one-second resolution, so two recordings started in the same second get
     * the same file path.
     */
    private File getOutputVDOFile(File outputpath){
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(outputpath.getPath() + File.separator + "VDO_"+ timeStamp + ".mpg");
        System.out.println("Frame shot: "+framecount+", Output file: "+mediaFile.getAbsolutePath());
        return mediaFile;
    }
    
	/**
	 * Writes each JPEG from takePicture to a file numbered by framecount, then bumps the count and
	 * refreshes the labels.
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				System.out.println("Take Picture");
				File pictureFile = getOutputJPGFile(path, framecount);
				assert pictureFile != null;
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(data);
				fos.close();
				// Incremented only after the write succeeds, so the next picture gets the next
				// file number.
				framecount++;
				txtFrameShot.setText(getResources().getString(R.string.text_frameinterval)+" ["+framecount+"]");
				txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+" Sec]");
				if(duration==0){
					txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+" Sec]");
				}
				else if(duration>0){
					txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+"/"+duration+" Sec]");
				}
				txtFrameRate.setText(getResources().getString(R.string.text_framerate)+" ["+(timelapse/1000.0f)+" Sec/Frame]");
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(myContext, getResources().getString(R.string.msgfailoncreatejpg)+"["+framecount+"]", Toast.LENGTH_SHORT).show();
				// A failed write ends the whole capture, not just this frame.
				stopCapture();
			}
		}
	};
    
    /**
     * Toggles the torch; the flag flips even when the camera rejected the change, since
     * flashTurnOn and flashTurnOff print their errors themselves.
     */
    OnClickListener flashCameraListener = new OnClickListener() 
    {
		public void onClick(View v)
        {
            // Clicks made while the view isn't in the pressed state, such as performClick from
            // code, do nothing.
            if (v.isPressed())
            {
                if (chkFlashOpened) 
                {
                	flashTurnOff();
                	chkFlashOpened=false;
                	Toast.makeText(RecorderActivity.this, getResources().getString(R.string.msgflashoff), Toast.LENGTH_SHORT).show();
                }
                else
                {
                	flashTurnOn();
                	chkFlashOpened=true;
                	Toast.makeText(RecorderActivity.this, getResources().getString(R.string.msgflashon), Toast.LENGTH_SHORT).show();
                }
            	btnFlash.setActivated(chkFlashOpened);
            }
        }
    };
  
    //For camera setting dialogs
    OnClickListener ISOListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            if (v.isPressed())
            {
			mTracker.send(new HitBuilders.EventBuilder()
	    		// Category
		    	.setCategory("On Click")
		    	// Action
		    	.setAction("Click Button")
		    	// Label
		    	.setLabel("Open ISO setting")
		    	// Value
		    	.setValue(1)
		    	.build());
            	// Each click makes a new dialog; loadISO hands it the current parameters, so it
            	// can read what the camera offers.
            	FragmentManager fm = getFragmentManager();
        		ISODialog isodialog = new ISODialog();
        		isodialog.loadISO(params);
        		isodialog.show(fm, "Dialog");
            }
        }
    };
    
    OnClickListener AFListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            if (v.isPressed())
            {
			mTracker.send(new HitBuilders.EventBuilder()
	    		// Category
		    	.setCategory("On Click")
		    	// Action
		    	.setAction("Click Button")
		    	// Label
		    	.setLabel("Open AF setting")
		    	// Value
		    	.setValue(1)
		    	.build());
            	// The dialog reports back through onUserSelectAFValue.
            	FragmentManager fm = getFragmentManager();
        		FocusDialog focusdialog = new FocusDialog();
        		focusdialog.show(fm, "Dialog");
            }
        }
    };
    
    OnClickListener FXListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            if (v.isPressed())
            {
			mTracker.send(new HitBuilders.EventBuilder()
	    		// Category
		    	.setCategory("On Click")
		    	// Action
		    	.setAction("Click Button")
		    	// Label
		    	.setLabel("Open FX setting")
		    	// Value
		    	.setValue(1)
		    	.build());
            	// The dialog reports back through onUserSelectFXValue.
            	FragmentManager fm = getFragmentManager();
        		FXDialog fxdialog = new FXDialog();
        		fxdialog.show(fm, "Dialog");
            }
        }
    };
    
    OnClickListener WBListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            if (v.isPressed())
            {
			mTracker.send(new HitBuilders.EventBuilder()
	    		// Category
		    	.setCategory("On Click")
		    	// Action
		    	.setAction("Click Button")
		    	// Label
		    	.setLabel("Open WB setting")
		    	// Value
		    	.setValue(1)
		    	.build());
            	// The dialog reports back through onUserSelectWBValue.
            	FragmentManager fm = getFragmentManager();
        		WBDialog wbdialog = new WBDialog();
        		wbdialog.show(fm, "Dialog");
            }
        }
    };
    
    /**
     * Opens the same ISO dialog as ISOListener and differs only in the analytics label.
     */
    OnClickListener EXListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            if (v.isPressed())
            {
			mTracker.send(new HitBuilders.EventBuilder()
	    		// Category
		    	.setCategory("On Click")
		    	// Action
		    	.setAction("Click Button")
		    	// Label
		    	.setLabel("Open Ex setting")
		    	// Value
		    	.setValue(1)
		    	.build());
            	FragmentManager fm = getFragmentManager();
        		ISODialog isodialog = new ISODialog();
        		isodialog.loadISO(params);
        		isodialog.show(fm, "Dialog");
            }
        }
    };
    
    /**
     * The one button both starts and stops, chosen by the recording flag.
     */
    OnClickListener captureListener = new OnClickListener() 
    {
		public void onClick(final View v)
        {
            if (v.isPressed())
            { 
            	if(recording==false){
            		startCapture();
            	}
            	else{//stop capture
            		stopCapture();
            	}
            }
        }
    };
  
    OnClickListener switchCameraListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            if (v.isPressed())
            {
    			// Recording stops before the switch, since the recorder holds the current camera.
    			if (recording){
	                	stopCapture();
	                	recording=false;
    			}
                
                // The flag flips before the count check, so on a one-camera device it changes
                // while the open camera stays the same.
                if (cameraFront) {
                    cameraFront = false;
                } else {
                    cameraFront = true;
                }

                
        		// releaseCamera then chooseCamera: the old camera must be freed before the other
        		// one can be opened.
        		int camerasNumber = Camera.getNumberOfCameras();
                if (camerasNumber > 1) 
                {
                	//releaseCamera and chooseCamera
                	releaseCamera();
                	chooseCamera();
                }
            }
        }
    };
    
    OnClickListener timingListener = new OnClickListener() 
    {
    	
        public void onClick(View v) {
			if (v.isPressed())
			{
				// Uses the support fragment manager, unlike the camera dialogs, and keeps the
				// dialog in overlay so its callbacks can dismiss it.
				android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
				overlay = new FragmentDialog();
				overlay.show(fm,"FragmentDialog");
			}
        }
    };

    OnClickListener HDListener = new OnClickListener()
    {

        public void onClick(View v) {
			if (v.isPressed())
			{
				// Cycles 720P, 1080P, 480P, 720P and so on, starting from the default of 2; only
				// the button picture shows the choice until the next recording reads it.
				videoQuality++;
				if(videoQuality>3){
					videoQuality=1;
				}
				
				switch(videoQuality){
					case 1:
						btnHD.setBackground(getResources().getDrawable(R.drawable.btn_480p));
						break;
					case 2:
						btnHD.setBackground(getResources().getDrawable(R.drawable.btn_720p));
						break;
					case 3:
						btnHD.setBackground(getResources().getDrawable(R.drawable.btn_1080p));
						break;
				}
			}
        }
    };
    
    OnClickListener galleryListener = new OnClickListener() 
    {
        public void onClick(View v) {
			if (v.isPressed())
			{
					// The fade task runs on its own while recording is stopped and the activity
					// finishes straight away.
					new WaitingTask().execute();
                    if (recording){
	                	stopCapture();
                    }
					
                    Intent intent = new Intent(getApplicationContext(),VDOListActivity.class);
                    intent.putExtra("RETURNACTIVITY", "RECORDER");
                    startActivity(intent);
                    finish();
			}
        }
    };
    
    
    /**
     * Fires the shutter off the UI thread and restarts the preview before and after, since taking
     * a picture stops the preview.
     */
    private class TakePictureTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        	mPreview.startPreview(mCamera);
        }

        @Override
        protected void onPostExecute(Void result) {
      	  mPreview.startPreview(mCamera);
        }

        @Override
        protected Void doInBackground(Void... params) {
      	  try{
      		  // The JPEG arrives later through mPicture; failures are only printed.
      		  mCamera.takePicture(null, null, mPicture);
      	  }
      	  catch(Exception ex){
      		  ex.printStackTrace();
      	  }
              
          return null;
        }
    }
    
    /**
     * Shows the progress overlay with a 2000 ms fade-in, waits briefly, then fades it out and
     * hides it.
     */
    private class WaitingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // fade in progress bar
            inAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAnimation.setDuration(2000);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.setAnimation(inAnimation);
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // fade out progress bar
            outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(2000);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
      	  int count=0;
      	  while(count<120)
      		  try {
				// MICROSECONDS: 120 sleeps of 100 µs add up to about 12 ms, so the wait is short
				// compared with the 2000 ms fades.
				TimeUnit.MICROSECONDS.sleep(100);
				count++;
      		  }
      		  catch (InterruptedException e) {
				e.printStackTrace();
				break;}
          return null;
        }
    }
	/**
	 * Makes a MICRO_KIND frame from the finished video, or uses the notfound drawable when none
	 * can be made, and saves it as PNG; returns false if the save fails.
	 */
	private boolean createThumbnailImage(String filePath, int type){
		Bitmap tempBitmap = ThumbnailUtils.createVideoThumbnail(filePath,type);
		if(tempBitmap==null){
			tempBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.notfound);
        }
		try{
        	// Drops the last four characters, the ".mpg" extension added by getOutputVDOFile, so
        	// VDO_x.mpg gets VDO_x.PNG beside it, the name that LoadArrayAdapter reads and deletes.
        	String pngfile = filePath.substring(0,filePath.length()-4)+".PNG";
        	File png_file = new File(pngfile);
        	FileOutputStream fOut = new FileOutputStream(png_file);
        	// PNG is lossless, so the quality value 85 has no effect on the output.
        	tempBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
	        fOut.flush();
	        fOut.close();
    	}
		catch (Exception e){
    		e.printStackTrace();
    		// The bitmap is recycled on both paths, so it must not be used after this method
    		// returns.
    		tempBitmap.recycle();
    		return false;
    	}
		tempBitmap.recycle();
        return true;
	}
	
	/**
	 * Configures mediaRecorder for the current camera; returns false when prepare fails, and then
	 * mediaRecorder is already released and null.
	 */
	private boolean prepareVideoRecorder(){
		boolean result = true;
		mediaRecorder = new MediaRecorder();
        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mediaRecorder.setCamera(mCamera);
        // Step 2: Set sources
        mediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        
        // Step 3: Set a time lapse CamcorderProfile, falling back to 1080P, 720P, then 480P
        try{
	        // Sources are set above because a profile can only be applied after the video source.
	        switch(videoQuality){
	        case 1:
	        	mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_480P));
	        	break;
	        case 2:
	        	mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P));
	        	break;
	        case 3:
	        	mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P));
	        	break;
	        }
        }
        catch(Exception ex1){
        	// When the chosen quality throws, 1080P, 720P and 480P are tried in turn; only the
        	// button picture and a toast show the result, and videoQuality keeps its value, so the
        	// next recording tries the user's choice again.
        	try{
    			mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P));
    			btnHD.setBackground(getResources().getDrawable(R.drawable.btn_1080p));
    			Toast.makeText(this, getResources().getString(R.string.msgvideoqualitynotsupport)+" [1080P]", Toast.LENGTH_SHORT).show();
            }
            catch(Exception ex2){
            	try{
    				mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P));
    				btnHD.setBackground(getResources().getDrawable(R.drawable.btn_720p));
    				Toast.makeText(this, getResources().getString(R.string.msgvideoqualitynotsupport)+" [720P]", Toast.LENGTH_SHORT).show();
                }
                catch(Exception ex3){
    				// Not guarded: if 480P also fails, the exception leaves this method and
    				// startCapture.
    				mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_480P));
    				btnHD.setBackground(getResources().getDrawable(R.drawable.btn_480p));
    				Toast.makeText(this, getResources().getString(R.string.msgvideoqualitynotsupport)+" [480P]", Toast.LENGTH_SHORT).show();
                }
            }
        }
        

        
        // Step 4: Set output file
    	vdoFile = getOutputVDOFile(path).toString();
        mediaRecorder.setOutputFile(vdoFile);

        // Same angle as the preview, so the saved video plays upright for the current display
        // rotation.
        mediaRecorder.setOrientationHint(getCameraDisplayOrientation(this));
        
        // Time-lapse profiles capture at frameRate frames per second, so the default 1.0 keeps one
        // frame a second.
        mediaRecorder.setCaptureRate(frameRate);
        
        // Step 5: Prepare configured MediaRecorder
        try {
        	
        	mediaRecorder.prepare();
            
        } catch (IllegalStateException e) {
        	// On failure the recorder is released and nulled, so startCapture's start call throws
        	// and its catch resets the state.
        	releaseMediaRecorder();
			mTracker.send(new HitBuilders.EventBuilder()
    		// Category
	    	.setCategory("Exception Error")
	    	// Action
	    	.setAction("Prepare Video Recorder")
	    	// Label
	    	.setLabel("Error on mediaRecorder.prepare() : " + e.getMessage())
	    	// Value
	    	.setValue(1)
	    	.build());
			result = false;
        } catch (IOException e) {
        	releaseMediaRecorder();
			result = false;
        }
        return result;
	}
    
	/**
	 * Reset, then release, then null the field, so a second call does nothing.
	 */
	private void releaseMediaRecorder(){
        if (mediaRecorder != null) {
        	mediaRecorder.reset();   // clear recorder configuration
        	mediaRecorder.release(); // release the recorder object
        	mediaRecorder = null;
        }
    }
	
	private void releaseCamera(){
		if (mCamera != null){
			mCamera.release();
			mCamera = null;
		}
	}
	
    /**
     * Torch mode keeps the light on all the time, not just at capture; errors are printed and the
     * earlier parameters stay in effect.
     */
    private void flashTurnOn(){
    	mTracker.send(new HitBuilders.EventBuilder()
    	// Category
    	.setCategory("On Click")
    	// Action
    	.setAction("Click Button")
    	// Label
    	.setLabel("Flash turn on")
    	// Value
    	.setValue(1)
    	.build());
    	try{
	    	params = mCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
		    mCamera.setParameters(params);
    	}
    	catch (Exception ex){
    			ex.printStackTrace();
        }
    }
    
    private void flashTurnOff(){
    	mTracker.send(new HitBuilders.EventBuilder()
    	// Category
    	.setCategory("On Click")
    	// Action
    	.setAction("Click Button")
    	// Label
    	.setLabel("Flash turn off")
    	// Value
    	.setValue(1)
    	.build());
    	try{
	    	params = mCamera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
		    mCamera.setParameters(params);
    	}
    	catch (Exception ex){
    			ex.printStackTrace();
        }
    }
		    
    /**
     * Starts a recording: folder check, counter reset, recorder set up and started, then the two
     * UI runnables posted; any failure leaves recording false.
     */
    private void startCapture(){
    	mTracker.send(new HitBuilders.EventBuilder()
		// Category
    	.setCategory("On Click")
		// Action
    	.setAction("Click Button")
    	// Label
    	.setLabel("Start capture")
    	// Value
    	.setValue(1)
    	.build());
		
		// Set early so the button looks active; the two early returns below set it back.
		recording = true;
		btnCapture.setActivated(recording);

		foldername = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		 //create output path
        path = createOutputPath();
        if (path == null){
        	// The folder can't be made, as with storage unmounted: nothing is recorded.
        	recording = false;
        	btnCapture.setActivated(recording);
        	Toast.makeText(this, getResources().getString(R.string.msgfailoncreatefolder), Toast.LENGTH_SHORT).show();
        	return;
        }
        
        // Counters restart for each recording, so the labels and the duration stop count from
        // zero.
        framecount=0;
        durationcount=0;
        // uptimeMillis doesn't advance in deep sleep, which the keep-screen-on flag from onCreate
        // guards against while this screen is shown.
        startTime = SystemClock.uptimeMillis();

        finalTime =0L;
    	timeInMillies =0L;
    	timeSwap =0L;
        
    	showRecordingInfo(true);

    	//Start Video recording
	    	prepareVideoRecorder();
	    	try{
	    		mediaRecorder.start();
	    	}
	    	catch (Exception ex){
	    		ex.printStackTrace();
	    		
				mTracker.send(new HitBuilders.EventBuilder()
	    		// Category
		    	.setCategory("Exception Error")
		    	// Action
		    	.setAction("Start capture")
		    	// Label
		    	.setLabel("Error on mediaRecorder.start(): " + ex.getMessage())
		    	// Value
		    	.setValue(1)
		    	.build());
				recording = false;
				btnCapture.setActivated(recording);
				return;
	    	}
    	
		
    	try{
            // Both runnables repost themselves until stopCapture removes them.
            showDateTimeHandler.post(updateTimerMethod);
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	try{
    		frameCountHandler.post(frameCountMethod);
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Ends a recording: clears the flag, removes both runnables, releases the recorder and makes
     * the thumbnail.
     */
    private void stopCapture(){
    	mTracker.send(new HitBuilders.EventBuilder()
    	// Category
    	.setCategory("On Click")
    	// Action
    	.setAction("Click Button")
    	// Label
    	.setLabel("Stop capture")
    	// Value
    	.setValue(1)
    	.build());
    	recording = false;
		btnCapture.setActivated(recording);
		// Removing both runnables first keeps them from updating labels or calling stopCapture
		// again after this point.
		frameCountHandler.removeCallbacks(frameCountMethod);
		showDateTimeHandler.removeCallbacks(updateTimerMethod);
		//Stop Video recording
    	releaseMediaRecorder();
    	// The thumbnail is made from the file just written; its result is not used.
    	createThumbnailImage(vdoFile,MediaStore.Video.Thumbnails.MICRO_KIND);
    }
    
	/**
	 * Counts estimated frames by time, not by frames actually written: one per timelapse tick.
	 * With duration 10 it stops when framecount reaches 10 × 25 = 250, about 250 s after start at
	 * 1000 ms per tick.
	 */
	private Runnable frameCountMethod = new Runnable() {
		
		public void run() {
			try {
				txtFrameShot.setText(getResources().getString(R.string.text_frameinterval)+" ["+framecount+"]");
				txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/ encodeframerate))+" Sec]");
				
				if(duration>0){
					durationcount=framecount/encodeframerate;
					// Only an exact match stops it; the count rises by one each tick, so with a
					// fixed limit it passes every value.
					if(durationcount==duration){
						Toast.makeText(RecorderActivity.this, getResources().getString(R.string.msgautostop), Toast.LENGTH_SHORT).show();
						stopCapture();
						return;
					}
				}
				
				framecount++;
				// timelapse is read on each tick, so a new frame rate changes the tick length
				// during a recording.
				frameCountHandler.postDelayed(frameCountMethod, timelapse);
			} catch (Exception ex) {
				ex.printStackTrace();
				// After an error it runs again at once instead of waiting a tick.
				frameCountHandler.post(frameCountMethod);
			}

		}
	};
    

    
	/**
	 * Shows the elapsed recording time as hh:mm:ss. For 3,725,000 ms: 3725 s gives 62 minutes and
	 * 1 hour, then 3725 % 60 = 5 and 62 % 60 = 2, so 01:02:05.
	 */
	private Runnable updateTimerMethod = new Runnable() {

		public void run() {
			
			timeInMillies = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;

            int seconds = (int) (finalTime / 1000);
			int minutes = seconds / 60;
			int hour = minutes / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;
            // Hours wrap at 24, so 25 hours shows as 01.
            hour = hour % 24;
            
            String recsec = getResources().getString(R.string.text_recordingtime)+" ["
            		+ String.format("%02d", hour)+":"+ String.format("%02d", minutes) 
            		+ ":" + String.format("%02d", seconds) +"]";
            txtRecordingTime.setText(recsec);
            	txtFrameShot.setText(getResources().getString(R.string.text_frameinterval)+" ["+framecount+"]");
            	txtFrameRate.setText(getResources().getString(R.string.text_framerate)+" ["+(timelapse/1000.0f)+" Sec/Frame]");
            	// Runs once a second until stopCapture removes it.
            	showDateTimeHandler.postDelayed(updateTimerMethod, 1000);
		}

	};

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        ((AnalyticsApplication) getApplication()).handOnUncaughtException(t, e);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Hands the default back, so that the process no longer holds this closed screen.
        ((AnalyticsApplication) getApplication()).restoreDefaultHandler(this);
    }
    
	/**
	 * Runs ls -l on the given path and logs each line of the command's error stream, then waits
	 * for the process to end; standard output is not read.
	 */
	private void checkFilePermission() throws IOException, InterruptedException{
		//Check file permission
	    String[] command = {
	            "/system/bin/ls"
	            ,"-l"
	            ,"/data/data/com.quatetro.timelapsecamera/app_bin/ffmpeg"
	            };
	    Process p = Runtime.getRuntime().exec(command);
	    BufferedReader in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
    	String line = "", output = "";
	    while ((line = in.readLine()) != null) {
	    	output.concat(line+"\n");
	        Log.w("myApp", "[[output]]:"+line);
	    }
	    in.close();
	    p.waitFor();                            
	}
	
	/**
	 * Each getter reports the index stored by the matching select call, with negative values given
	 * as 0.
	 */
	public int onUserGetAFValue(){
		return (AFValue>0) ? AFValue : 0;
	}
	
	public int onUserGetWBValue(){
		return (WBValue>0) ? WBValue : 0;
	}
	
	public int onUserGetISOValue(){
		return (ISOValue>0) ? ISOValue : 0;
	}
	
	public int onUserGetFXValue(){
		return (FXValue>0) ? FXValue : 0;
	}
	
	public int onUserGetFrameRateValue(){
		return (FrameRateValue>0) ? FrameRateValue : 0;
	}
	
	public int onUserGetDurationValue(){
		return (DurationValue>0) ? DurationValue : 0;
	}
	
	/**
	 * Last choice from each dialog, 0 until one is made.
	 */
	private int WBValue = 0, FXValue =0, ISOValue=0, FrameRateValue=0, DurationValue=0, AFValue=0;

	/**
	 * Indices 0 to 6 map to a white balance, other values keep the current one; the label shows
	 * WBName when the camera takes it, else "Auto".
	 */
	public void onUserSelectWBValue(int WB, String WBName){
	       WBValue = WB;
	       try{
		       switch (WB){
		           case 0:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		                   break;
		           case 1:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
		                   break;
		           case 2:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
		                   break;
		           case 3:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
		                   break;
		           case 4:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
		                   break;
		           case 5:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
		                   break;
		           case 6:
		                   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
		                   break;
		           default:
		                   break;
		       }
	       }
	       catch(Exception ex){
	    	   // An exception from the setter falls back to auto, and the finally block still
	    	   // applies it.
	    	   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
	       }
	       finally{
		       try{
		    	   // Applied in finally, so it runs even when the index matched no case.
		    	   mCamera.setParameters(params);
		    	   mPreview.startPreview(mCamera);
		       }
		       catch(Exception ex)
		       {
		    	   // When the camera refuses the change, auto is forced, and that second attempt
		    	   // is not guarded.
		    	   Toast.makeText(this, getResources().getString(R.string.msgwbnotsupport), Toast.LENGTH_SHORT).show();
		    	   params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		    	    mCamera.setParameters(params);
		    	    mPreview.startPreview(mCamera);
		    	    WBName = "Auto";
		       }
		       
		       // Negative indices leave the label as it is.
		       if(WB>=0){
		    	   txtWB.setText(getResources().getString(R.string.text_wb)+" ["+WBName+"]");
		       }
	       }
	}
	
	/**
	 * Passes the dialog's string to the camera under the "iso" key; a refusal is only printed.
	 */
	public void onUserSelectISOValue(String ISO, int item){
		ISOValue = item;
	       
       		if(ISO!=null){
       			try{
					params.set("iso", ISO);
					mCamera.setParameters(params);
					mPreview.startPreview(mCamera);
	       		}
	       		catch(Exception ex){
	       			ex.printStackTrace();
	       		}
       		}
	  
	       // The label shows the given string whether or not the camera took it.
	       if(item>=0){
	    	   txtISO.setText(getResources().getString(R.string.text_iso)+" ["+ISO+"]");
	       }
	}
	
	/**
	 * timelapse takes effect on the next frame-count tick, but frameRate only when
	 * prepareVideoRecorder runs for the next recording.
	 */
	public void onUserSelectFrameRate(int frame){
		FrameRateValue = frame;
		if(frame==0){
			frameRate = 2.0f;
			timelapse = 500;
		}
		else if(frame>0){
			// This sets the capture rate in frames per second and the tick in ms for an interval
			// of frame seconds. For example, frame 5 gives 100/500 = 0.2 fps and 5000 ms. Frame 0
			// gives 2.0 fps with a 500 ms tick, and negative values change neither.
			frameRate = 100.0/(frame*100.0);
			timelapse = frame*1000;
		}
		
		txtFrameRate.setText(getResources().getString(R.string.text_framerate)+" ["+(timelapse/1000.0f)+" Sec/Frame]");
		// overlay is the dialog opened by timingListener, so these callbacks assume it was shown
		// first.
		overlay.dismiss();
	}
	
	
	/**
	 * Closes the timing dialog and changes no value.
	 */
	public void onUserClickCancelTab(){
		overlay.dismiss();
	}
	
	/**
	 * 0 removes the limit and positive values set it in playback seconds; frameCountMethod reads
	 * duration on each tick, so this also applies to a running recording.
	 */
	public void onUserSelectTimeValue(int timing){
		DurationValue = timing;
		if(timing==0){
			duration = 0;
        	txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+" Sec]");
		}
		else if(timing>0){
			duration = timing;
        	txtDuration.setText(getResources().getString(R.string.text_durationtime)+" ["+String.format("%d",(framecount/encodeframerate))+"/"+duration+" Sec]");
		}
		overlay.dismiss();
	}
	
	
	/**
	 * Indices 0 to 4 map to a focus mode. The label changes only when the camera takes the mode; a
	 * mode that it refuses leaves it with its own parameters.
	 */
	public void onUserSelectAFValue(int focusmode, String focusname){
	       AFValue = focusmode;
	       try{
		       switch (focusmode){
		           case 0:
		                   params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		                   break;
		           case 1:
		                   params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		                   break;
		           case 2:
		                   params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		                   break;
		           case 3:
		                   params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
		                   break;
		           case 4:
		                   params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
		                   break;
		           default:
		                   break;
		       }
	       }
	       catch (Exception ex){
	    	   // Reached only if the setter itself throws; auto is then applied in the finally
	    	   // block.
	    	   params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	    	   Toast.makeText(this, "CHANGE FOCUS MODE TO AUTO", Toast.LENGTH_SHORT).show();
	       }
	       finally{
		       try{
		    	   mCamera.setParameters(params);
		    	   if(focusmode>=0){
		    		   txtAF.setText(getResources().getString(R.string.text_af)+" ["+focusname+"]");
		    	   }
		       }
		       catch(Exception ex){
		    	   // Re-reading brings params back to what the camera holds, so later calls don't
		    	   // resend the refused mode.
		    	   params = mCamera.getParameters();
		    	   Toast.makeText(this, getResources().getString(R.string.msgafnotsupport), Toast.LENGTH_SHORT).show();
		       }
		       // Runs after success or failure, so the preview restarts either way.
		       mPreview.startPreview(mCamera);
	       }
	}
	
	
	/**
	 * Indices 0 to 8 map to a colour effect, and other values keep the current one. As with focus,
	 * an effect that the camera refuses leaves it and the label unchanged.
	 */
	public void onUserSelectFXValue(int fxmode, String fxname){
	       FXValue = fxmode;
	       try{
		       switch (fxmode){
		           case 0:
		                   params.setColorEffect(Camera.Parameters.EFFECT_NONE);
		                   break;
		           case 1:
		                   params.setColorEffect(Camera.Parameters.EFFECT_AQUA);
		                   break;
		           case 2:
		                   params.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
		                   break;
		           case 3:
		                   params.setColorEffect(Camera.Parameters.EFFECT_MONO);
		                   break;
		           case 4:
		                   params.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
		                   break;
		           case 5:
		                   params.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
		                   break;
		           case 6:
		                   params.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
		                   break;
		           case 7:
		                   params.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
		                   break;
		           case 8:
		                   params.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
		                   break;
		           default:
		                   break;
		       }
	       }
	       catch (Exception ex){
	    	   // Falls back to no effect only when the setter throws.
	    	   params.setColorEffect(Camera.Parameters.EFFECT_NONE);
	       }
	       try{
		       mCamera.setParameters(params);
		       if(fxmode>=0){
		    	   txtFX.setText(getResources().getString(R.string.text_fx)+" ["+fxname+"]");
		       }
	       }
	       catch(Exception ex){
	    	   // A refusal leaves the camera and params as they were, and the label keeps the last
	    	   // applied effect.
	    	   params = mCamera.getParameters();
	    	   Toast.makeText(this, getResources().getString(R.string.msgfxnotsupport), Toast.LENGTH_SHORT).show();
	       }
			mPreview.startPreview(mCamera);
	}
	
	/**
	 * Shows encodingInfo and reposts itself at once while encoding is true; when it is false it
	 * shows the capture button and stops.
	 */
	private Runnable updateEncodingMethod = new Runnable() {
		
		public void run() {
			
			txtEncoding.setText(encodingInfo); 
			
			if(encoding==false){
				btnCapture.setVisibility(View.VISIBLE);
			}
			else{
				showEncodingHandler.post(updateEncodingMethod);
			}

		}

	};


}
