package valrarix._engine30;

/**
 * A simple listener interface.
 */
public interface FrameListener {
    
    /**
     * Reports that an AnimPlayer reached the frame this listener is registered under, with the
     * elapsed time and the progress of its playback.
     */
    void onFrameReached(int frame, float elapsed, float progress);
}
