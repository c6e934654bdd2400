package syvavo.guardians.wallpaper;

import valrarix._engine30.Color4;

/**
 * A thruster whose colour, speed, drift and scatter are set from outside and which fades as a
 * whole.
 */
public class FadingThrusterEffect extends ThrusterEffect {
	private final Color4 tint = new Color4(1, 1, 1, 1);
	private float fadeLevel = 1;

	public void setFade(float level) {
		fadeLevel = level;
		applyColor();
	}

	public void setTint(Color4 color) {
		tint.set(color.red, color.green, color.blue, color.alpha);
		applyColor();
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setDrift(float drift) {
		this.drift = drift;
	}

	public void setJitter(float jitter) {
		this.jitter = jitter;
	}

	private void applyColor() {
		startColor.set(tint.red * fadeLevel, tint.green * fadeLevel, tint.blue * fadeLevel, fadeLevel);
		endColor.set(0, 0, 0, 0);
		updateTinted();
	}
}
