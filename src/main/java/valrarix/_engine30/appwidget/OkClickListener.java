/*
 * OK button handler: calls saveAndApply, which sets RESULT_OK and starts the update, then runs
 * onCancel and closes the activity.
 */
package valrarix._engine30.appwidget;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	final AppWidgetConfigActivity activity;
	
	OkClickListener(AppWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveAndApply();
		activity.onCancel();
		activity.finish();
	}
}
