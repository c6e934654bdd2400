package valrarix._engine30;

import android.view.View;

/**
 * Turns the picture by a right angle (90 clockwise, 270 counter-clockwise) and resets the crop
 * frame to fit it.
 */
class RotateClickListener implements View.OnClickListener {
	final ImageEditor owner;
	private final float degrees;

	RotateClickListener(ImageEditor owner, float degrees) {
		this.owner = owner;
		this.degrees = degrees;
	}

	@Override public void onClick(View v) {
		owner.rotation = (owner.rotation + degrees) % 360;
		owner.cropView.reset();
		owner.imageView.setRotation(owner.rotation);
	}
}
