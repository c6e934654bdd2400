/*
 * Cancel button handler: runs the activity's onCancel hook and closes it, leaving the cancelled
 * result that onCreate set.
 */
package valrarix._engine30.appwidget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final AppWidgetConfigActivity activity;
	
	CancelClickListener(AppWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCancel();
		activity.finish();
	}
}
