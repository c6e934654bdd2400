package syvavo.guardians.toolbox;

import android.view.View;

/*
 * FlashlightToggleListener
 *
 * Triggered when flashlight toggle indicator is tapped
 *
 * @see FlashlightActivity
 *
 */
class FlashlightToggleListener implements View.OnClickListener {
    final FlashlightActivity activity;

    FlashlightToggleListener(FlashlightActivity activity) {
        this.activity = activity;
    }
    /**
     * ********************************************************************
     * onClick
     *
     * Triggered when flashlight toggle indicator is tapped
     *
     * @param v - View
     * ********************************************************************
     */
    @Override
    public void onClick(View v) {
        // torchOn decides the action, so this also works for the screen-only light.
        if (activity.torchOn)
            activity.turnOff();
        else
            activity.turnOn();
    }
}
