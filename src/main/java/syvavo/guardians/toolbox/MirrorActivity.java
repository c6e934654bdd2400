package syvavo.guardians.toolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import syvavo.guardians.R;

import valrarix._engine30.AppContext;

import java.io.IOException;
import java.util.List;

/*
 * MirrorActivity
 *
 * Allows a user to use the device as a camera mirror, Uses Camera Library
 */

public class MirrorActivity extends Activity implements
        SurfaceHolder.Callback {

    /*==========================
            Instance Vars
    ==========================*/
    private Camera camera;
    /**
     * Set from the system feature check; when false the camera is never opened and an error dialog
     * is shown.
     */
    private boolean hasFrontCamera = false;
    private Parameters cameraParams;

    /**************************************************************************************************
    This code currently is only set to handle portrait movement
    ***************************************************************************************************/

    SurfaceHolder surfaceHolder;
    /**
     * Chosen once at open time; null if the camera reports no preview sizes.
     */
    Size previewSize;
    
    /**
     * ********************************************************************
     * findBestPreviewSize
     *
     * This method finds the best preview size option available for the
     * Device hardware
     *
     * @return Camera.Size, or null if sizes is null
     * @param sizes - supported preview sizes
     * @param width - int value
     * @param height - int value
     * ********************************************************************
     */
    private Camera.Size findBestPreviewSize(
            List<Size> sizes, 
			int width,
            int height) {
        Camera.Size bestSize = null;
        // The camera reports sizes in landscape while the screen is portrait, so screen
        // height/width is compared with camera width/height; a 1080x1920 screen gives 1.78,
        // matching a 1920x1080 preview.
        double desiredRatio = (double) height / width;
        // Sizes whose ratio differs from the screen by more than 0.1 are skipped in the first
        // pass.
        final double ASPECT_TOLERANCE = 0.1;

        // find preview size that matches aspect ratio, otherwise defer to height
        if (sizes != null) {
            double minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - desiredRatio) > ASPECT_TOLERANCE)
                    continue;
                // Among matching ratios, keep the one whose height is nearest the screen height.
                if (Math.abs(size.height - height) < minDiff) {
                    bestSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }

            // Cannot find closest aspect ratio, defer to best height possible
            if (bestSize == null) {
                // Second pass ignores the ratio, so any non-empty list yields a size.
                double minHeightDiff = Double.MAX_VALUE;
                for (Size size : sizes)
                    if (Math.abs(size.height - height) < minHeightDiff) {
                        bestSize = size;
                        minHeightDiff = Math.abs(size.height - height);
                    }
            }
        }

        return bestSize;
    }

    /**
     * ********************************************************************
     * openFrontCamera
     *
     * If Front facing camera hardware is present,
     * this method opens the camera as a view
     *
     * Triggered by onCreate and onStart
     * ********************************************************************
     */
    @SuppressLint("NewApi")
    private void openFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // The loop stops once a front camera is open, so a second one is not opened over it; an
        // already open camera is kept.
        for (int camIdx = 0; camIdx < cameraCount && camera == null; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    SurfaceView surfaceView =
                            (SurfaceView) findViewById(R.id.mirror_sv);

                    surfaceHolder = surfaceView.getHolder();
                    surfaceHolder.addCallback(this);

                    // Throws RuntimeException if the camera is busy; it is logged, the callback is
                    // removed, and camera and previewSize stay unset.
                    camera = Camera.open(camIdx);
                    cameraParams = camera.getParameters();

                    int displayWidth;
                    int displayHeight;

                    Display display = getWindowManager().getDefaultDisplay();
                    /**************************************************************************
                    Display.getSize is available from API 13; older versions use the
                    deprecated width and height getters
                    **************************************************************************/
                    if (Build.VERSION.SDK_INT >=
                            Build.VERSION_CODES.HONEYCOMB_MR2) {
                        Point displaySize = new Point();
                        display.getSize(displaySize);
                        displayWidth = displaySize.x;
                        displayHeight = displaySize.y;
                    } else {
                        displayWidth = display.getWidth();
                        displayHeight = display.getHeight();
                    }


					
                    // A fresh parameters object is read only to list supported sizes; cameraParams
                    // stays the one changed later.
                    Camera.Parameters parameters = camera.getParameters();

                    previewSize = findBestPreviewSize(
                            parameters.getSupportedPreviewSizes(),
                            displayWidth,
                            displayHeight);

                } catch(RuntimeException e) {
                    Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
                    surfaceHolder.removeCallback(this);
                }
            }
        }
    }

    /**
     * ********************************************************************
     * onCreate
     *
     * This runs when the Activity is first created
     *
     * @param savedInstanceState - Bundle
     * ********************************************************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setContext(getApplicationContext());
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mirror_layout);

        hasFrontCamera = getApplicationContext().getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FRONT);
        
        // Without a front camera nothing is opened and the dialog finishes the activity when
        // dismissed.
        if (hasFrontCamera)
            openFrontCamera();
        else {
            AlertDialog messagePopUp = new AlertDialog.Builder(this).create();

            messagePopUp.setTitle("Error");
            messagePopUp.setMessage(AppContext.getString("pref_mirror_error"));
            messagePopUp.setButton(
                    "OK",
                    new DialogDismissListener(this));
            messagePopUp.show();
        }
    }

    /**
     * ********************************************************************
     * onDestroy
     *
     * This runs when the Activity is destroyed.
     * Stops the preview and releases the camera
     * ********************************************************************
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview is stopped before release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * ********************************************************************
     * onStart
     *
     * Opens the camera again after onStop released it
     * ********************************************************************
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (hasFrontCamera)
            openFrontCamera();
    }

    /**
     * ********************************************************************
     * onStop
     *
     * Releases the camera while the mirror is hidden, so other apps can use it
     * ********************************************************************
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * ********************************************************************
     * surfaceChanged
     *
     * SurfaceHolder.Callback method
     *
     * @param holder - SurfaceHolder
     * @param format - int
     * @param width - int
     * @param height - int
     * ********************************************************************
     */
    @Override
    @SuppressLint("NewApi")
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Runs on each surface change and needs cameraParams and previewSize from a successful
        // openFrontCamera.
        cameraParams.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(cameraParams);
    }

    /**
     * ********************************************************************
     * surfaceCreated
     *
     * SurfaceHolder.Callback method
     *
     * @param holder - SurfaceHolder
     * ********************************************************************
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {

            // The preview size must be set before startPreview.
            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(cameraParams);

            camera.setPreviewDisplay(surfaceHolder);
            // Rotates the preview 90 degrees for portrait only; other orientations are not
            // handled.
            camera.setDisplayOrientation(90);
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ********************************************************************
     * surfaceDestroyed
     *
     * SurfaceHolder.Callback method
     *
     * @param holder - SurfaceHolder
     * ********************************************************************
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface can go away after onStop has released the camera.
        if (camera != null)
            camera.stopPreview();
        surfaceHolder = null;
    }

}
