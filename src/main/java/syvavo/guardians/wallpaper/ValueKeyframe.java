/*
 * Keyframe that turns a progress value into a layer's position and value. Below rangeStart it
 * writes the start pair, above rangeEnd the end pair, and inside the range it blends with lerp. It
 * also sets the layer's active flag from threshold. interpolate writes only into the LayerState it
 * is given and keeps no state of its own.
 */
package syvavo.guardians.wallpaper;

import valrarix._engine30.DebugUtil;
import valrarix._engine30.Vector3;

/**
 * Maps the sequence progress onto a position and value, clamped outside rangeStart to rangeEnd.
 */
public class ValueKeyframe {
    public float rangeStart, rangeEnd;
    public Vector3 startPosition, endPosition;
    public float startValue, endValue;
    /**
     * Compared against the raw progress, not the range, and only decides the active flag.
     */
    public float threshold;

    ValueKeyframe(float rangeStart, float rangeEnd, Vector3 startPosition, Vector3 endPosition, float startValue, float endValue, float threshold) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.threshold = threshold;
    }

    public void interpolate(float progress, LayerState item) {
        // Both tests are strict, so progress exactly at rangeStart or rangeEnd takes the blending
        // branch.
        if (progress < rangeStart) {
            item.position.set(startPosition);
            item.value = startValue;
        } else if (progress > rangeEnd) {
            item.position.set(endPosition);
            item.value = endValue;
        } else {
            // With rangeStart equal to rangeEnd, this branch runs only when progress equals both,
            // giving 0/0 and a NaN interpolator.
            float keyRange = rangeEnd - rangeStart;
            float relativeProgress = progress - rangeStart;

            float interpolator = relativeProgress / keyRange;

            // The lerp arguments run end-to-start, e.g. range 0..10, progress 2.5 gives
            // interpolator 0.25, value = lerp(endValue, startValue, 0.25).
            Vector3.lerp(item.position, endPosition, startPosition, interpolator);
            item.value = DebugUtil.lerp(endValue, startValue, interpolator);
        }
        // Set on every call, including the clamped branches. Progress equal to threshold counts as
        // inactive because the test is strictly greater.
        item.active = progress > threshold;
    }
}
