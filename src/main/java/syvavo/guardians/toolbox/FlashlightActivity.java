package syvavo.guardians.toolbox;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import syvavo.guardians.R;

import java.io.IOException;

/*
 * FlashlightActivity
 *
 * Enables device flash with Torch Mode, Uses Camera Library
 */
public class FlashlightActivity extends Activity implements
        SurfaceHolder.Callback {

    /*==========================
            Instance Vars
    ==========================*/
    private Camera camera;
    /**
     * Cached camera parameters, fetched again before each flash mode change.
     */
    Parameters p;
    /**
     * Also set when there is no usable flash, so the toggle still switches the on-screen light.
     */
    boolean torchOn = false;
    /**
     * Cleared if opening the camera or setting torch mode fails, which switches to the screen-only
     * light.
     */
    private boolean hasFlash = false;
    RelativeLayout background;
    ImageView indicator;
    ImageView button;
    ImageView title;

    SurfaceHolder surfaceHolder;

    /**
     * ********************************************************************
     * openCamera
     * Opens hardware camera and registers for the preview surface callbacks
     * Triggered in onCreate or onStart
     * ********************************************************************
     */
    private void openCamera () {
        // Guard against opening twice, since onCreate and onStart both call this.
        if (camera==null) {
            SurfaceView surfaceView =
                    (SurfaceView) findViewById(R.id.PREVIEW);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            try {
                // Camera.open throws RuntimeException when the camera is busy or unavailable; the
                // callback is then removed and the screen light is used.
                camera = Camera.open();
                p = camera.getParameters();
            } catch(RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
                surfaceHolder.removeCallback(this);
                hasFlash=false;
            }
        }
    }
    /**
     * ********************************************************************
     * turnOn
     *
     * triggered by: click listener on the flashlight indicator
     * ********************************************************************
     */
    final void turnOn() {
        if (!torchOn) {
            if (camera != null) {
                try {
                    p = camera.getParameters();
                    p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                    // The preview is started as well as the flash mode being set before torchOn is
                    // set.
                    camera.startPreview();
                    torchOn = true;
                } catch (RuntimeException e) {
                    Log.e("Parameter Error. Failed to set camera paramaters. Error: ", e.getMessage());
                    hasFlash = false;
                }
            }
            if (hasFlash) {
                background.setBackgroundResource(R.drawable.flashlight_bg_on);
                indicator.setImageResource(R.drawable.flashlight_on);
                button.setImageResource(R.drawable.flashlight_btn_on);
                title.setImageResource(R.drawable.flashlight_title_on);
            } else {
                // No usable flash: show the bright on-screen light instead
                torchOn = true;
                background.setBackgroundResource(R.drawable.flashlight_bg_on);
                indicator.setImageResource(R.drawable.flashlight_on_intense);
                button.setImageResource(R.drawable.flashlight_btn_on);
                title.setImageResource(R.drawable.flashlight_title_on_intense);
            }
        }
    }

    /**
     * ********************************************************************
     * turnOff
     *
     * triggered by: click listener on the flashlight indicator,
     * onPause and onDestroy
     * ********************************************************************
     */
    final void turnOff() {
        // Does nothing when already off, so calls from onPause and onDestroy in a row are
        // harmless.
        if (torchOn) {
            if (camera != null) {
                p = camera.getParameters();
                p.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                camera.stopPreview();
                torchOn = false;
            }
            // With no camera, only this line resets the state.
            if (!hasFlash) {
                torchOn = false;
            }
            background.setBackgroundResource(R.drawable.flashlight_bg_off);
            indicator.setImageResource(R.drawable.flashlight_off);
            button.setImageResource(R.drawable.flashlight_btn_off);
            title.setImageResource(R.drawable.flashlight_title_off);
        }
    }

    /*==========================
        Overridden Methods
    ==========================*/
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
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.flashlight_layout);

        background = (RelativeLayout) findViewById (R.id.flashlight_background);
        indicator = (ImageView) findViewById(R.id.flashlight_indicator);
        button = (ImageView) findViewById(R.id.flashlight_button);
        title = (ImageView) findViewById(R.id.flashlight_title);

        // Only devices reporting a flash try to open the camera.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH);
        
        if (hasFlash)
            openCamera();

        // Tapping the indicator switches between turnOn and turnOff according to torchOn.
        indicator.setOnClickListener(new FlashlightToggleListener(this));
    }

    /**
     * ********************************************************************
     * onDestroy
     *
     * This runs when the Activity is destroyed.
     * Turns the torch off and releases the camera so that it may be used
     * elsewhere on the system.
     * ********************************************************************
     */
    @Override
    protected void onDestroy() {
        // turnOff still runs after super.onDestroy here; it needs the views and, if present, the
        // camera.
        super.onDestroy();

        turnOff();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * ********************************************************************
     * onPause
     *
     * Part of Activity Lifecycle
     * Triggered when another Activity takes focus
     * ********************************************************************
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnOff();
    }

    /**
     * ********************************************************************
     * onStart
     *
     * Part of Activity Lifecycle
     * Triggered right before Activity is interactive with user
     * Calls a method to open the camera if available (Instance variable has "hasFlash" flag)
     * ********************************************************************
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Reopens the camera released in onStop when the activity returns to the foreground.
        if (hasFlash)
            openCamera();
    }

    /**
     * ********************************************************************
     * onStop
     *
     * Part of Activity Lifecycle
     * Triggered when Activity is hidden.
     * This is largely opposite to onStart method.
     * Releases hardware resources.
     * ********************************************************************
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released on every stop so other apps can use it; onStart opens it again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * ********************************************************************
     * surfaceChanged
     *
     * SurfaceHolder.Callback method, unused
     *
     * @param holder - SurfaceHolder
     * @param format - int
     * @param width - int
     * @param height - int
     * ********************************************************************
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * ********************************************************************
     * surfaceCreated
     *
     * SurfaceHolder.Callback method
     * Attaches the camera preview to the new surface
     *
     * @param holder - SurfaceHolder
     * ********************************************************************
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // Assumes the camera is open; if Camera.open failed the callback was removed, so this
            // should not run then.
            camera.setPreviewDisplay(surfaceHolder);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ********************************************************************
     * surfaceDestroyed
     *
     * SurfaceHolder.Callback method
     * Stops the camera preview when the surface goes away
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
