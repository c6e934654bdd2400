package valrarix._engine30;

/**
 * Told which answer the user gave in the rate dialog.
 */
public interface RateDialogListener {
	void onRate();

	void onRemindLater();

	void onNoThanks();
}
