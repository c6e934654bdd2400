/*
 * A list preference with an icon that can be locked. While it is locked, its row and every child
 * view are disabled, and a tap asks the registered listener for an upsell instead of opening the
 * list.
 */
package syvavo.guardians.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import valrarix._syvavo.preference.UpsellListener;
import valrarix._engine30.ListPreferenceWithIcon;

public class UpsellListPreferenceWithIcon extends ListPreferenceWithIcon {

    /**
     * Starts locked; setLocked calls notifyChanged so the row is bound again with the new state.
     */
    protected boolean locked = true;
    protected UpsellListener upsellListener = null;

    UpsellListPreferenceWithIcon (Context context) {
        this(context, null);
    }
    public UpsellListPreferenceWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void showUpsell () {
        // With no listener set, a tap on a locked item does nothing.
        if (this.upsellListener != null)
            this.upsellListener.onUpsellRequested(this);
    }

    /**
     * Walks the whole view tree, since disabling only the row would leave its child views enabled.
     */
    protected void setViewEnabled(View v, boolean bEnabled) {
        v.setEnabled(bEnabled);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
                setViewEnabled(((ViewGroup)v).getChildAt(i), bEnabled);
    }

    public void setUpsellListener(UpsellListener listener) {
        this.upsellListener = listener;
    }

    public void setLocked(boolean locked) { this.locked = locked; notifyChanged(); }

    @Override
    protected void onBindView (View view) {
        super.onBindView(view);
        setViewEnabled(view, isEnabled()&&!this.locked);
    }

    @Override
    protected void onClick() {
        if (this.locked) {
            showUpsell();
        } else
            super.onClick();
    }
}
