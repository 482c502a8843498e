/*
 * Holds the default camera, opened on construction, and switches its flash between torch and off.
 * Each switch writes one cached Parameters object back to the camera.
 */
package com.quatetro.timelapsecamera;

import android.hardware.Camera;

public class CameraUtil {

    private Camera camera;
    private Camera.Parameters camParams;

    public CameraUtil(){
        //get camera
        camera = Camera.open();
        //get camera parameters
        camParams = camera.getParameters();
        // Only changes the cached copy; the camera sees it at the next setParameters call.
        camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void flashTurnOn(){
        //change the camera parameter to be on with mode torch
        camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(camParams);
        camera.startPreview();
    }

    public void flashTurnOff(){
        camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(camParams);
        camera.stopPreview();
    }

    public void release(){
        camera.release();
    }
}
