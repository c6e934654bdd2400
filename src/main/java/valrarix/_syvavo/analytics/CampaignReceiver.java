/*
 * Base receiver that, for its subclass's action only, turns the Intent's campaign extras into a
 * payload with CampaignData.extractPayload and starts the subclass's redirect activity with it.
 */
package valrarix._syvavo.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class CampaignReceiver extends BroadcastReceiver {
	protected abstract String getActionName();
	protected abstract Intent buildRedirectIntent(Context context, Intent intent, String payload);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && TextUtils.equals(intent.getAction(), getActionName())) {
			String payload = CampaignData.extractPayload(intent);
			Intent redirectIntent = buildRedirectIntent(context, intent, payload);
			// A receiver's Context is not an Activity, so starting an activity from it needs a new
			// task.
			redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(redirectIntent);
		}
	}
}
