package valrarix._engine30;

import android.os.SystemClock;

/**
 * Values that swing with the clock, shared by everything drawn in the same frame.
 */
public class Oscillator {
	/**
	 * A sine over uptime: center + amplitude * sin(2 pi (frequency * seconds + phase)); the phase
	 * is in cycles and the frequency in cycles per second.
	 */
	public static float wave(float center, float amplitude, float phase, float frequency) {
		// uptimeMillis stops in deep sleep, so the wave pauses there.
		double seconds = SystemClock.uptimeMillis() / 1000.0;
		// Frequency 0.5 gives a 2-second cycle; phase 0.25 moves it a quarter cycle ahead.
		return center + amplitude * (float) Math.sin(2 * Math.PI * (frequency * seconds + phase));
	}
}
