package syvavo.guardians.toolbox;

import android.content.DialogInterface;

/*
 * DialogDismissListener
 *
 * If front camera hardware is not present, this listens for dismiss dialog call
 * and finishes the Activity
 * Triggered by MirrorActivity
 *
 * @see MirrorActivity
 *
 */
class DialogDismissListener implements
        DialogInterface.OnClickListener {
    final MirrorActivity activity;

    DialogDismissListener(MirrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Any dialog button closes the mirror, since it cannot work without a front camera.
        activity.finish();
    }
}
