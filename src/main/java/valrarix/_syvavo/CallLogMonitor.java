package valrarix._syvavo;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

/**
 * Watches the call log and reports the number of missed calls not yet seen each time it changes.
 */
public class CallLogMonitor extends ContentObserver {
	protected final Context context;

	public CallLogMonitor(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	public void start() {
		context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this);
		onChange(false);
	}

	public void stop() {
		context.getContentResolver().unregisterContentObserver(this);
	}

	/** Called with the count on start and on every change. */
	protected void onCountChanged(int count) {
	}

	@Override
	public void onChange(boolean selfChange) {
		int count = 0;
		try {
			Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID },
					CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=1",
					new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) }, null);
			if (c != null) {
				count = c.getCount();
				c.close();
			}
		} catch (SecurityException e) {
			// no permission to read the call log
		}
		onCountChanged(count);
	}

	public static void openCallLog(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(CallLog.Calls.CONTENT_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
