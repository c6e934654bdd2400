/*
 * Clickable view that passes each touch event to an optional TouchHandler, with its own left and
 * top position and the rectangle set through setHitRect(). While the view is clickable and
 * enabled, it consumes move events itself and leaves all other events to the default View
 * handling. When it is not clickable or not enabled, the handler gets a made-up ACTION_CANCEL
 * event instead of the real one.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TouchableView extends View {
	protected TouchHandler clickChild = null;
	protected final  Rect hitRect = new Rect();
	final ImageEditor owner;

	public TouchableView(ImageEditor owner, Context context) {
		super(context);
		this.owner = owner;
		
		setClickable(true);
	}
	
	public void setHitRect(int left, int top, int right, int bottom) {
		hitRect.set(left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
	
		if(isClickable() && isEnabled() && event.getAction() == MotionEvent.ACTION_MOVE) {
			ret = true;
		}
		else ret = super.onTouchEvent(event);
		
		if(null != clickChild){
			if(isClickable() && isEnabled()) {
				clickChild.handleTouch(event, getLeft(), getTop(), hitRect);
			}
			else {
				// Disabled: tell the child the gesture was cancelled
				MotionEvent evt = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				clickChild.handleTouch(evt, getLeft(), getTop(), hitRect);
				// The obtained event is returned to the pool and must not be used afterwards.
				evt.recycle();
			}
		}
		return ret;
	}

	public void setClickViewChild(TouchHandler child) {
		clickChild = child;
	}
}
