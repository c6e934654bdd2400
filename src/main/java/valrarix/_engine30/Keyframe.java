package valrarix._engine30;

/**
 * A key's value and derivative per frame, each a quaternion or vector held in a Color4.
 */
public class Keyframe {
	private final Color4[] values;
	private final Color4[] derivatives;

	public Keyframe(Color4[] values, Color4[] derivatives) {
		// The arrays are kept as passed, not copied, so later changes to them show here.
		this.values = values;
		this.derivatives = derivatives;
	}

	public Color4 getValue(int frame) {
		// No wrap-around here: frame must be below the array's length.
		return values[frame];
	}

	public Color4 getDerivative(int frame) {
		return derivatives[frame];
	}
}
