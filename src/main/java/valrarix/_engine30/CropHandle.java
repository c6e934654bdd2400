package valrarix._engine30;

/**
 * An enumeration of values intended to be used with
 * crop controls.
 */
public enum CropHandle {
    /** There is no crop 'handle'. */
    None,

    /** Inside of the crop rect. Dragging it moves the crop rect. */
    Inside,
    
    /** Upper-left corner of the crop rect. */
    TopLeft,
    
    /** Top line of the crop rect. */
    Top,
    
    /** Upper-right corner of the crop rect. */
    TopRight,
    
    /** Left line of the crop rect. */
    Left,
    
    /** Right line of the crop rect. */
    Right,
    
    /** Bottom-left corner of the crop rect. */
    BottomLeft,
    
    /** Bottom line of the crop rect. */
    Bottom,
    
    /** Bottom-right corner of the crop rect. */
    BottomRight,
}
