package valrarix._engine30;

/**
 * Receives the choice made in a rate dialog.
 */
public interface RateDialogListener {
	public void onRate();

	public void onRemindLater();

	public void onNoThanks();
}
