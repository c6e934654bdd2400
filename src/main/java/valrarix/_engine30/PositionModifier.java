package valrarix._engine30;

/**
 * Places a new particle: ParticleSystem hands it the particle's position to set.
 */
public interface PositionModifier {
	/**
	 * The new position is written into the given vector; nothing is returned.
	 */
	void apply(Vector3 position);
}
