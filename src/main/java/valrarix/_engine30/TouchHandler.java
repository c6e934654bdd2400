/*
 * Callback that receives a view's touch events, with the view's left and top position and a hit
 * rectangle.
 */
package valrarix._engine30;

import android.graphics.Rect;
import android.view.MotionEvent;

public interface TouchHandler {
	public abstract void handleTouch(MotionEvent event, int offsetX, int offsetY, Rect bounds);
}
