package syvavo.guardians.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import syvavo.guardians.R;
import valrarix._engine30.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {

    /** A camera another app holds: opening it throws, as the platform's does. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Thrown from open(), the way a camera held elsewhere fails to open.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void withoutFrontCameraAnErrorDialogClosesTheMirror() {
        // As from a home-screen shortcut in a fresh process: nothing has set the engine context yet.
        AppContext.setContext(null);
        // No front-camera feature is set, so the activity shows its error dialog.
        MirrorActivity activity = Robolectric.setupActivity(MirrorActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.pref_mirror_error),
                ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal's posted work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static ActivityController<MirrorActivity> withFrontCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is the only camera, and it faces front.
        ShadowCamera.addCameraInfo(0, front);
        return Robolectric.buildActivity(MirrorActivity.class).setup();
    }

    /** What the window tells the preview surface's callbacks. */
    static void surface(MirrorActivity activity, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.mirror_sv)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (!created) {
                callback.surfaceDestroyed(holder);
            } else {
                callback.surfaceCreated(holder);
                // A portrait 480 × 800 RGBA_8888 surface, as a window would report it.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
            }
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyFrontCameraLeavesTheMirrorOpen() {
        MirrorActivity activity = withFrontCamera().get();
        surface(activity, true);
        // A camera that fails to open keeps the mirror open, unlike a device with no front camera.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheMirrorReleasesTheCameraAndReturningOpensItAgain() {
        ActivityController<MirrorActivity> controller = withFrontCamera();
        MirrorActivity activity = controller.get();
        surface(activity, true);
        // Read by reflection so the same instance can be checked after the stop.
        Camera first = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(first).isPreviewing());

        // As on a device, the preview surface goes away after the stop and comes back after the start.
        controller.pause().stop();
        surface(activity, false);
        // By the time the surface is gone, the camera has been released.
        assertTrue(shadowOf(first).isReleased());

        controller.start().resume();
        surface(activity, true);
        Camera second = ReflectionHelpers.getField(activity, "camera");
        // The returned camera is open and previewing.
        assertFalse(shadowOf(second).isReleased());
        assertTrue(shadowOf(second).isPreviewing());
    }
}
