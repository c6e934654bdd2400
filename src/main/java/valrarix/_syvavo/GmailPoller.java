package valrarix._syvavo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Asks the Gmail app's label provider for the unread conversations in the inbox of each Google
 * account once a minute, and reports the total.
 */
public class GmailPoller implements Runnable {
	public static final String GMAIL_PACKAGE = "com.google.android.gm";
	private static final long INTERVAL = 60 * 1000;
	protected final Context context;
	private final Handler handler;

	public GmailPoller(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void start() {
		handler.removeCallbacks(this);
		run();
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	/** Called with the count on start and after every poll. */
	protected void onCountChanged(int count) {
	}

	@Override
	public void run() {
		int count = 0;
		try {
			for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
				Cursor c = context.getContentResolver().query(Uri.parse("content://com.google.android.gm/" + account.name + "/labels"),
						new String[] { "canonicalName", "numUnreadConversations" }, null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						if ("^i".equals(c.getString(0))) {
							count += c.getInt(1);
						}
					}
					c.close();
				}
			}
		} catch (SecurityException e) {
			// no permission to read accounts or Gmail
		}
		onCountChanged(count);
		handler.postDelayed(this, INTERVAL);
	}

	public static void openInbox(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(GMAIL_PACKAGE);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
