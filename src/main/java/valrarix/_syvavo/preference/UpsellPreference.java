/*
 * Plain preference that, while locked, draws greyed out and turns a click into an upsell request
 * instead of its normal click handling. The caller's click listener is kept in clickListener and
 * handed to the superclass only when unlocked; while locked, a listener that swallows every click
 * stands in. setLocked swaps between the two and forces a rebind so the drawn state follows.
 */
package valrarix._syvavo.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class UpsellPreference extends Preference {
	protected boolean locked = true;
	protected UpsellListener upsellListener = null;
	protected OnPreferenceClickListener clickListener = null;

	public UpsellPreference(Context context) {
		this(context, null);
	}

	public UpsellPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers have run by now, so clickListener is null and locked is true: the
		// swallowing listener is installed from the start.
		setOnPreferenceClickListener(clickListener);
	}

	protected void showUpsell() {
		if (upsellListener != null) {
			upsellListener.onUpsellRequested(this);
		}
	}

	protected void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			for (int i=0; i<vg.getChildCount(); i++) {
				setEnabledRecursive(vg.getChildAt(i), enabled);
			}
		}
	}

	public void setUpsellListener(UpsellListener upsellListener) {
		this.upsellListener = upsellListener;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		setOnPreferenceClickListener(clickListener);
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// Only the drawn views are disabled; the preference's own enabled state is untouched, so a
		// locked row's click still reaches onClick.
		setEnabledRecursive(view, isEnabled() && !locked);
	}

	@Override
	protected void onClick() {
		if (locked) {
			/* Show the upsell dialog */
			showUpsell();
		} else {
			/* Super handles anything */
			super.onClick();
		}
	}

	@Override
	public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
		clickListener = onPreferenceClickListener;
		if (!locked) {
			/* DO NOT suppress clicks */
			super.setOnPreferenceClickListener(onPreferenceClickListener);
		} else {
			/* DO suppress CLICKS from super, but let onClick handle anything */
			super.setOnPreferenceClickListener(new UpsellPreferenceClickListener(this));
		}
	}

}
