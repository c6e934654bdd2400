package syvavo.guardians.wallpaper;

import valrarix._engine30.Vector3;

/**
 * The output filled by ValueKeyframe.interpolate; it starts at the origin and inactive.
 */
public class LayerState {

    public Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
    public float value;
    public boolean active = false;

    protected LayerState() {
        super();
    }

}
