/*
 * Draws text for a widget into an offscreen ARGB_8888 bitmap and hands that bitmap to a
 * RemoteViews image view. One shared Paint holds the current color, size, alignment and typeface.
 * The setters change it for all later drawing, while drawTextStyled changes it for one call and
 * then restores it. Nothing clears the bitmap, so each draw adds to what is already there.
 */
package valrarix._engine30.appwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.RemoteViews;

public class WidgetBitmapRenderer {
	final Bitmap bitmap;
	final Canvas canvas;
	final Paint paint;
	final AppWidgetController controller;
		
	public WidgetBitmapRenderer(AppWidgetController controller, int width, int height, boolean debug) {
		this.controller = controller;			
		bitmap = Bitmap.createBitmap(width,  height,  Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		// Text size starts at the bitmap height in pixels.
		paint.setTextSize(height);
		paint.setTextAlign(Paint.Align.CENTER);
		
		if (debug) {
			Paint debugPaint = new Paint();			
			debugPaint.setStyle(Paint.Style.STROKE);
			// The stroke is centered on the bitmap edges, so about half of the 10-pixel border
			// falls outside and a 5-pixel red frame shows.
			debugPaint.setStrokeWidth(10);
			debugPaint.setColor(0xffff0000);
			canvas.drawRect(0, 0, width, height, debugPaint);
		}
	}
	
	public void setTextSize(float size) {
		paint.setTextSize(size);
	}
	
	public void setColor(int color) {
		paint.setColor(color);
	}
	
	public void setAlign(Align align) {
		paint.setTextAlign(align);
	}
	
	public void setTypeface(Typeface typeface) {
		// A null typeface is ignored and the current one is kept.
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
	}
	
	public void setBitmapOn(RemoteViews views, int id) {
		views.setImageViewBitmap(id, bitmap);
	}
	
	public void drawText(String text, float x, float y) {
		// y is the text baseline; x is the left, center or right point of the text, per the
		// current alignment.
		canvas.drawText(text,  x,  y, paint);
	}
	
	public void drawTextStyled(String text, float x, float y, int color, float textSize, Align align, Typeface typeface) {
		int prevColor = paint.getColor();
		float prevTextSize = paint.getTextSize();
		Align prevAlign = paint.getTextAlign();
		Typeface prevTypeface = paint.getTypeface();
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
		drawText(text, x, y);
		paint.setColor(prevColor);
		paint.setTextSize(prevTextSize);
		paint.setTextAlign(prevAlign);
		// Restoring the saved typeface also undoes the one passed for this call.
		paint.setTypeface(prevTypeface);
	}
	
	public void measureText(String text, Rect result) {
		// Bounds are relative to a baseline at the origin, so top is usually negative.
		paint.getTextBounds(text, 0, text.length(), result);
	}

	/**
	 * Changes the alpha of the current color, which lasts until the next setColor.
	 */
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
}
