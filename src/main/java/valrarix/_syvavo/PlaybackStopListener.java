package valrarix._syvavo;

/**
 * Told when a phrase could not be played, so the owner can stop waiting for it.
 */
public interface PlaybackStopListener {
	public void onPlayFailed();
}
