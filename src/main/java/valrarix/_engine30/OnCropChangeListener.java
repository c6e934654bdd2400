package valrarix._engine30;

/**
 * A simple listener interface.
 */
public interface OnCropChangeListener {
    
    /**
     * Reports a crop change with its origin and centre coordinates.
     */
    void onCropChanged(int origin, float centerX, float centerY);
}
