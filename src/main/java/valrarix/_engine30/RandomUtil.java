package valrarix._engine30;

import java.util.Random;

/**
 * Shared random numbers for the engine and its scenes.
 */
public class RandomUtil {
	/**
	 * One Random serves every caller; java.util.Random may be called from several threads at once.
	 */
	private static final Random random = new Random();

	/** A float in [min, max). */
	public static float range(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/** An int in [min, max): the upper bound is exclusive. */
	public static int randomInt(int min, int max) {
		// max must exceed min, or nextInt throws IllegalArgumentException; randomInt(0, 3) gives
		// 0, 1 or 2.
		return min + random.nextInt(max - min);
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}
}
