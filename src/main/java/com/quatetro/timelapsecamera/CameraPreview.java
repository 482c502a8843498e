package com.quatetro.timelapsecamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface that shows the camera's preview. The camera it is built with may be null or already
 * released; refreshCamera hands it the one to show.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Switches to the given camera and starts its preview on this surface's holder.
     */
    public void refreshCamera(Camera camera) {
        if (mCamera != null && mCamera != camera) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                // The previous camera may be released already.
            }
        }
        mCamera = camera;
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void startPreview(Camera camera) {
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** surfaceChanged always follows, and starts the preview there. */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null && holder.getSurface() != null) {
            refreshCamera(mCamera);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
