/*
 * Shows a drawable turned by 0, 90, 180 or 270 degrees by drawing through an image matrix, not
 * through the View's own rotation. setRotation stores the angle and requests layout. onMeasure
 * then rebuilds the matrix and picks a size that keeps the image's aspect ratio, swapping width
 * and height for quarter turns.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class RotatableImageView extends ImageView
{
	protected float rotation = 0.0f;
	protected final Matrix matrix = new Matrix();
	
	public RotatableImageView(Context context)
	{
		super(context);
		// MATRIX scale type makes the view draw with the matrix set in onMeasure instead of
		// fitting the drawable itself.
		this.setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	public float getRotation()
	{
		// Returns the stored angle, not the View's rotation property, which this class never sets.
		return rotation;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Get image intrinsics and padding
		Drawable d = getDrawable();
		int finalW, finalH;
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			
			matrix.reset();
			// Moves the image centre to the origin so the rotation turns it in place.
			matrix.postTranslate(-0.5f*d.getIntrinsicWidth(), -0.5f*d.getIntrinsicHeight());
			matrix.postRotate(rotation);
			
			if (rotation == 0 || rotation == 180) {
				int imgWidth = d.getIntrinsicWidth();
				int imgHeight = d.getIntrinsicHeight();
				
				// Get size constraints
				int dw = View.getDefaultSize(imgWidth, widthMeasureSpec);
				int dh = View.getDefaultSize(imgHeight, heightMeasureSpec);
				
				// Minus off padding
				finalW = imgWidth-paddingLeft-paddingRight;
				finalH = imgHeight-paddingTop-paddingBottom;
				
				// Example: a 200x100 image with no padding and width AT_MOST 150 gives dw 150, so
				// finalW becomes 150 and finalH 150*100/200 rounded, 75.
				if (finalW+paddingLeft+paddingRight > dw) {
					finalW = dw-paddingLeft-paddingRight;
					finalH = (int)((float)finalW*d.getIntrinsicHeight()/d.getIntrinsicWidth()+0.5f);
				}
				
				if (finalH+paddingTop+paddingBottom > dh) {
					finalH = dh-paddingTop-paddingBottom;
					finalW = (int)((float)finalH*d.getIntrinsicWidth()/d.getIntrinsicHeight()+0.5f);
				}
				
				// Shifts the rotated image so its top-left sits at 0,0, then scales the intrinsic
				// size to the chosen size.
				matrix.postTranslate(0.5f*d.getIntrinsicWidth(), 0.5f*d.getIntrinsicHeight());
				matrix.postScale(finalW/(float)d.getIntrinsicWidth(), finalH/(float)d.getIntrinsicHeight());
			} else {
				int imgWidth = d.getIntrinsicWidth();
				int imgHeight = d.getIntrinsicHeight();
				
				// Get size constraints
				int dw = View.getDefaultSize(imgWidth, widthMeasureSpec);
				int dh = View.getDefaultSize(imgHeight, heightMeasureSpec);
				
				// Minus off padding
				finalW = imgHeight-paddingLeft-paddingRight;
				finalH = imgWidth-paddingTop-paddingBottom;
				
				if (finalW+paddingLeft+paddingRight > dw) {
					finalW = dw-paddingLeft-paddingRight;
					finalH = (int)((float)finalW*d.getIntrinsicWidth()/d.getIntrinsicHeight()+0.5f);
				}
				
				if (finalH+paddingTop+paddingBottom > dh) {
					finalH = dh-paddingTop-paddingBottom;
					finalW = (int)((float)finalH*d.getIntrinsicHeight()/d.getIntrinsicWidth()+0.5f);
				}
				
				matrix.postTranslate(0.5f*d.getIntrinsicHeight(), 0.5f*d.getIntrinsicWidth());
				matrix.postScale(finalW/(float)d.getIntrinsicHeight(), finalH/(float)d.getIntrinsicWidth());
			}
			this.setImageMatrix(matrix);
			setMeasuredDimension(finalW + paddingLeft + paddingRight, finalH + paddingTop + paddingBottom); // MUST CALL THIS
		}

	}
	
	@Override
	public void setRotation(float rotation)
	{
		// Other angles are ignored, but layout is still requested; super is not called.
		if (rotation == 0 ||
			rotation == 90 ||
			rotation == 180 ||
			rotation == 270) {
			this.rotation = rotation;
		}
		requestLayout();
	}
	
}
