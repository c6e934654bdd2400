package syvavo.guardians.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import syvavo.guardians.R;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

    private static int imageOf(ImageView view) {
        // Images are compared by the resource id each drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutFlashTheScreenLightToggles() {
        // No flash feature and no camera is registered here, so the light comes from the screen,
        // with the "intense" images.
        FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
        ImageView indicator = activity.findViewById(R.id.flashlight_indicator);
        ImageView title = activity.findViewById(R.id.flashlight_title);
        assertEquals(R.drawable.flashlight_off, imageOf(indicator));

        indicator.performClick();
        assertTrue(activity.torchOn);
        assertEquals(R.drawable.flashlight_on_intense, imageOf(indicator));
        assertEquals(R.drawable.flashlight_title_on_intense, imageOf(title));

        indicator.performClick();
        assertFalse(activity.torchOn);
        assertEquals(R.drawable.flashlight_off, imageOf(indicator));
        assertEquals(R.drawable.flashlight_title_off, imageOf(title));
    }

    static ActivityController<FlashlightActivity> withFlash() {
        // Must run before setup() so the feature and camera 0 exist when the activity is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        return Robolectric.buildActivity(FlashlightActivity.class).setup();
    }

    @Test
    public void withFlashTheTorchTurnsOnAndOffWithPause() {
        ActivityController<FlashlightActivity> controller = withFlash();
        FlashlightActivity activity = controller.get();
        ImageView indicator = activity.findViewById(R.id.flashlight_indicator);

        indicator.performClick();
        assertTrue(activity.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.p.getFlashMode());
        // With a real flash the plain "on" image is used, not the intense one.
        assertEquals(R.drawable.flashlight_on, imageOf(indicator));

        // Leaving the screen switches the torch off.
        controller.pause();
        assertFalse(activity.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.p.getFlashMode());
        assertEquals(R.drawable.flashlight_off, imageOf(indicator));
    }

    @Test
    public void theSurfaceGoingAfterTheStopLeavesTheTorchWorkingOnReturn() {
        ActivityController<FlashlightActivity> controller = withFlash();
        FlashlightActivity activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.PREVIEW)).getFakeSurfaceHolder();

        // As on a device, the preview surface goes away after the stop and comes back after the start.
        controller.pause().stop();
        // The fake holder does not call its callbacks itself, so the surface events are sent by
        // hand in device order.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        controller.start().resume();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        // After the return the torch still switches on, so the camera was taken up again.
        activity.findViewById(R.id.flashlight_indicator).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.p.getFlashMode());
    }
}
