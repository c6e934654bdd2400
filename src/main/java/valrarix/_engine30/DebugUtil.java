package valrarix._engine30;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.AlarmClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Static helpers of the engine: logging, native buffers and the small maths the scenes share.
 */
public class DebugUtil {
	/**
	 * How far the scene is darkened, 0 (none) to 1 (black); the render context dims its draw
	 * colour by it.
	 */
	public static float darkness = 0f;

	public static void log(String message) {
		Log.d("DebugUtil", message);
	}

	public static StackTraceElement[] getStackTrace() {
		return Thread.currentThread().getStackTrace();
	}

	/** The smallest power of two that is not below value. */
	public static int toPowerOfTwo(int value) {
		// Anything of 1 or less gives 1; 100 gives 128, and 128 stays 128.
		int result = 1;
		while (result < value) {
			result <<= 1;
		}
		return result;
	}

	public static IntBuffer newIntBuffer(int count) {
		return createIntBuffer(count);
	}

	/** A direct buffer in native order, as GL calls need. */
	public static IntBuffer createIntBuffer(int count) {
		// Four bytes per int, so count 16 allocates 64 bytes.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}

	/** A direct buffer in native order, as GL calls need. */
	public static FloatBuffer createFloatBuffer(int count) {
		// Four bytes per float, so count 12 allocates 48 bytes.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public static int floor(float value) {
		// Rounds toward negative infinity: -0.5 gives -1, where a plain (int) cast gives 0.
		return (int) Math.floor(value);
	}

	/** Weighs a by t and b by 1 - t: t = 1 gives a, t = 0 gives b. */
	public static float lerp(float a, float b, float t) {
		// lerp(10, 20, 0.25) is 2.5 + 15 = 17.5.
		return a * t + b * (1 - t);
	}

	public static float clamp(float value, float min, float max) {
		// NaN fails both comparisons and comes back as NaN.
		return value < min ? min : (value > max ? max : value);
	}

	public static float saturate(float value) {
		return clamp(value, 0, 1);
	}

	/**
	 * Blends the two neighbouring stops of an evenly spaced gradient at amount (0 = first stop,
	 * 1 = last); clamp keeps amount within 0 to 1.
	 */
	public static void blendGradient(Color4 out, float amount, Color4[] colors, boolean clamp) {
		ParticleSystem.interpolateColor(out, clamp ? saturate(amount) : amount, colors);
	}

	/** As blendGradient, for plain values. */
	public static float lerpValues(float amount, float[] values, boolean clamp) {
		if (clamp) {
			amount = saturate(amount);
		}
		// A single value comes back for any amount; an empty array throws at the read below.
		int max = values.length - 1;
		// With values {0, 10, 20} and amount 0.75: scaled is 1.5, index 1, t 0.5, and the result
		// is 15.
		float scaled = amount * max;
		int index = Math.min(Math.max(floor(scaled), 0), max);
		// Past the last stop, index and next both sit at max, so the last value holds.
		int next = Math.min(index + 1, max);
		float t = scaled - index;
		return values[index] * (1 - t) + values[next] * t;
	}

	public static void setDarkness(float value) {
		darkness = saturate(value);
	}

	/** A touch's screen x in pixels to view space, -1 (left) to 1 (right). */
	public static float screenToViewX(float x, int width) {
		// With width 1080, x 540 gives 0 and x 1080 gives 1.
		return x / width * 2f - 1f;
	}

	/** A touch's screen y in pixels to view space, 1 (top) to -1 (bottom). */
	public static float screenToViewY(float y, int height) {
		// Screen y grows downward, so it is flipped: y 0 gives 1.
		return 1f - y / height * 2f;
	}

	/**
	 * The device's last known position as {latitude, longitude}, from the first provider that has
	 * one; {0, 0} when none is known.
	 */
	public static double[] getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			// Only enabled providers are asked, in the order the manager lists them.
			for (String provider : manager.getProviders(true)) {
				try {
					// Without location permission this throws SecurityException; the catch is per
					// provider, so the next one is still tried.
					Location location = manager.getLastKnownLocation(provider);
					if (location != null) {
						return new double[] { location.getLatitude(), location.getLongitude() };
					}
				} catch (SecurityException e) {
					log("no permission for location: " + provider);
				}
			}
		}
		// A real position at 0, 0 cannot be told apart from no position.
		return new double[] { 0, 0 };
	}

	/** An intent that opens the device's clock app, or null when none is installed. */
	public static Intent getClockIntent(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// resolveActivity gives null when no activity handles ACTION_SHOW_ALARMS.
		return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
	}
}
