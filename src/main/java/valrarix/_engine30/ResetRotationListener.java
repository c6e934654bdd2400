/*
 * On click, sets the editor's rotation back to zero, resets its crop view, and applies that
 * rotation to the image view.
 */
package valrarix._engine30;

import android.view.View;

class ResetRotationListener implements View.OnClickListener {
	final ImageEditor owner;
	
	ResetRotationListener(ImageEditor owner) {
		this.owner = owner;
	}

	@Override public void onClick(View v) {
		owner.rotation = 0;
		owner.cropView.reset();
		owner.imageView.setRotation(owner.rotation);
	}
}
