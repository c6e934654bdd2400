package valrarix._syvavo;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS store and reports the number of unread messages in the inbox each time it
 * changes.
 */
public class SmsMonitor extends ContentObserver {
	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	protected final Context context;

	public SmsMonitor(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	public void start() {
		context.getContentResolver().registerContentObserver(SMS_URI, true, this);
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
			Cursor c = context.getContentResolver().query(INBOX_URI, new String[] { "_id" }, "read=0", null, null);
			if (c != null) {
				count = c.getCount();
				c.close();
			}
		} catch (SecurityException e) {
			// no permission to read SMS
		}
		onCountChanged(count);
	}

	public static void openMessages(Context context) {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
