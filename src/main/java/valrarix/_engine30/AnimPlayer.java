/*
 * Steps an animation over a range of frames in time. advance() turns the time gathered so far into
 * a current frame, a next frame and a blend fraction between them. It can play forward or in
 * reverse, and it either loops or stops at the end. When it lands on a new frame, it calls that
 * frame's listeners. When both keyframe arrays are set, it also blends four-component keys into
 * flat position and delta arrays. reset() returns to the starting frame, and the constructor calls
 * it.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;

public class AnimPlayer {
	private int startFrame = 0;		/// First frame to draw
	private int currentFrame = 0;	/// Which frame are we currently drawing?
	private int nextFrame = 0;		/// Which frame are we drawing next?
	private int endFrame = 19;		/// Last frame to draw
	/**
	 * Blend weight from currentFrame toward nextFrame; it is 0 on an exact frame.
	 */
	private float fraction = 0f;
	/**
	 * Number of frame steps between the first and last frame; it is never 0.
	 */
	private int frameRange = 20;
	
	/**
	 * Time since the start of the current loop, in the same units as duration.
	 */
	private float elapsed = 0f;
	private float duration = 1f;
	private boolean loop = true;
	/**
	 * Counts wraps in looping mode; a finished non-looping run sets it to 1.
	 */
	private int loopCount = 0;
	private boolean reverse = false;
	private boolean paused = false;
	/**
	 * Half of the time that one frame step takes.
	 */
	private float halfFrameTime;
	
	private Keyframe[] startKeys = null;
	private Keyframe[] endKeys = null;

	/**
	 * Laid out as four floats per key, at index i * 4, and written by interpolate().
	 */
	private float[] positions = null;
	private float[] deltas = null;
	@SuppressWarnings("unused")
	private FloatBuffer positionBuffer = null;
	@SuppressWarnings("unused")
	private FloatBuffer deltaBuffer = null;
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, LinkedList<FrameListener>> listeners = new HashMap<Integer, LinkedList<FrameListener>>();
	
	/**
	 * Scratch values reused for every key, so interpolate() does not allocate.
	 */
	final private Color4 tmpA = new Color4();
	final private Color4 tmpB = new Color4();
	
	public AnimPlayer(int firstFrame, int lastFrame, float duration, boolean looping) {
		this(firstFrame, lastFrame, duration, looping, false);
	}
	
	public AnimPlayer(int firstFrame, int lastFrame, float duration, boolean looping, boolean playReverse) {
		startFrame = firstFrame;
		endFrame = lastFrame;
		this.duration = duration;
		this.loop = looping;
		this.reverse = playReverse;
		
		// A single-frame range gives 0, which is forced to 1 so that neither halfFrameTime nor
		// advance() divides by zero. For frames 0..19 with duration 1, frameRange is 19 and
		// halfFrameTime is about 0.026.
		frameRange = endFrame - startFrame;
		if(0 == frameRange) frameRange = 1;
		halfFrameTime = duration / (float)frameRange * 0.5f;
		
		// getProgress() and advance() both divide by duration, so a value at or below zero is
		// replaced.
		if(this.duration <= 0f) {
			EngineLog.log("AnimPlayer WARNING: Duration shouldn't be zero, setting to 0.01f");
		    this.duration = 0.01f;
		}
		reset();
	}

	// Blends the keys of the current and next frame and stores them relative to the first start key
	private void interpolate() {
		for(int i = 0; i < endKeys.length; i++) {
			final Color4 endCurrent = endKeys[i].getValue(currentFrame);
			final Color4 endNext = endKeys[i].getValue(nextFrame);
			
			VectorMath.slerp(tmpA, endCurrent, endNext, fraction);
			VectorMath.conjugate(tmpB, startKeys[i].getValue(0));
			VectorMath.multiply(tmpA, tmpA, tmpB);
			
			// Each key takes four consecutive slots in both output arrays.
			final int d = i * 4;
			positions[d + 0] = tmpA.red;
			positions[d + 1] = tmpA.green;
			positions[d + 2] = tmpA.blue;
			positions[d + 3] = tmpA.alpha;
			
			final Color4 derivStart = startKeys[i].getDerivative(0);
			VectorMath.rotateKeepAlpha(tmpB, tmpA, derivStart);
			final Color4 endDerivCurrent = endKeys[i].getDerivative(currentFrame);
			final Color4 endDerivNext = endKeys[i].getDerivative(nextFrame);
			Color4.lerp(tmpA, endDerivCurrent, endDerivNext, fraction);
			deltas[d + 0] = tmpA.red - tmpB.red;
			deltas[d + 1] = tmpA.green - tmpB.green;
			deltas[d + 2] = tmpA.blue - tmpB.blue;
			deltas[d + 3] = tmpA.alpha - tmpB.alpha;
		}
	}
	
	public void reset() {
		elapsed = 0f;
		loopCount = 0;
		fraction = 0;
		// Reverse playback starts on the last frame and counts down.
		if(reverse) {
			currentFrame = endFrame;
			nextFrame = endFrame;			
		}
		else {
			currentFrame = startFrame;
			nextFrame = startFrame;
		}
	}
	
	public void advance(float elapsedTime) {
		if(paused) return;
	
		final int lastFrame;
		// On the first step after a reset, lastFrame is one below startFrame. After clamping,
		// currentFrame can never take that value, so the listeners of the first frame reached
		// always fire.
		if(0f == this.elapsed) {
			lastFrame = startFrame - 1;
		}
		else {
			lastFrame = currentFrame;
		}
		
		elapsed += elapsedTime;
		// The run ends half a frame past duration, so the final frame stays on screen for half a
		// frame. A non-looping run then pins itself to its final frame and returns without
		// interpolating or calling listeners.
		if(elapsed >= duration + halfFrameTime) {
			if(!loop) {
				if(reverse) {
					currentFrame = startFrame;
				}
				else {
					currentFrame = endFrame;
				}
				loopCount = 1;
				nextFrame = 0;
				fraction = 0f;
				return;
			}
			// A loop takes off duration plus one whole frame's time. With the numbers above, an
			// elapsed of 1.03 becomes about -0.02, and the clamp below keeps currentFrame inside
			// the range.
			elapsed -= duration + halfFrameTime * 2f;
			++loopCount;
		}
		// Example: duration 1, frames 0..19 and elapsed 0.5 give floatingFrame 9.5 and floor 9.
		// Forward play then has currentFrame 9, nextFrame 10 and fraction 0.5; reverse play has
		// currentFrame 10 and nextFrame 9.
		final float floatingFrame = (elapsed / duration * (float)frameRange);
		final int floor = DebugUtil.floor(floatingFrame);
		if(reverse) {
			currentFrame = endFrame - floor;
		}
		else {
			currentFrame = startFrame + floor;
		}

		if(currentFrame > endFrame) {
			currentFrame = endFrame;
		}
		else if(currentFrame < startFrame){
			currentFrame = startFrame;
		}
		
		// Between frames, nextFrame is the neighbor in the playing direction. Past either end, it
		// wraps to the other end when looping and stays at the end otherwise.
		if(floatingFrame > floor) {
			fraction = floatingFrame - floor;
			
			if(reverse) {
				nextFrame = currentFrame - 1;
				if(nextFrame < startFrame) {
					if(loop) nextFrame = endFrame;
					else {
						nextFrame = startFrame;
					}
				}
			}
			else {
				nextFrame = currentFrame + 1;
				if(nextFrame > endFrame) {
					if(loop) nextFrame = startFrame;
					else {
						nextFrame = endFrame;
					}
				}
			}
		}
		else {
			// When floatingFrame is not above floor, fraction is floor minus floatingFrame and
			// nextFrame is the neighbor against the playing direction.
			fraction = floor - floatingFrame;
			
			if(reverse) {
				nextFrame = currentFrame + 1;
				if(nextFrame > endFrame) {
					if(loop) nextFrame = startFrame;
					else {
						nextFrame = endFrame;
					}
				}
			}
			else {
				nextFrame = currentFrame - 1;
				if(nextFrame < startFrame) {
					if(loop) nextFrame = endFrame;
					else {
						nextFrame = startFrame;
					}
				}
			}
		}
		
		// Last guard, so nextFrame always stays inside the frame range.
		if(nextFrame > endFrame) {
			nextFrame = endFrame;
		}
		else if(nextFrame < startFrame){
			nextFrame = startFrame;
		}
		
		if(endKeys != null && startKeys != null) {
			interpolate();				
		}
		
		// Listeners fire only when the frame changes, so several calls within one frame notify
		// them once.
		if(lastFrame != currentFrame) {
			final LinkedList<FrameListener> list = listeners.get(currentFrame);
			if(list != null) {
				final float progress = getProgress();
				for(FrameListener listener: list) {
					listener.onFrameReached(currentFrame, elapsed, progress);
				}
			}
		}
	}

	public int getCurrentFrame() {
		return currentFrame;
	}
	
	public int getNextFrame() {
		return nextFrame;
	}
	
	public float getFraction() {
		return fraction;
	}
	
	/**
	 * Can go a little above 1 just before a wrap (about 1.026 in the example above) and a little
	 * below 0 just after one.
	 */
	public float getProgress() {
		return (elapsed / duration);
	}
}
