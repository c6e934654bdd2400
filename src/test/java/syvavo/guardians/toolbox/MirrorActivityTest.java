package syvavo.guardians.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import syvavo.guardians.R;
import valrarix._engine30.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {

    @Test
    public void withoutFrontCameraAnErrorDialogClosesTheMirror() {
        // As from a home-screen shortcut in a fresh process: nothing has set the engine context yet.
        AppContext.setContext(null);
        MirrorActivity activity = Robolectric.setupActivity(MirrorActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.pref_mirror_error),
                ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
