package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syvavo.guardians.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {

    /**
     * Each fill covers 100x50, one quarter of the 200x100 source.
     */
    private static void fill(Canvas canvas, int color, int left, int top) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(left, top, left + 100, top + 50, paint);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void savesTheCroppedRotatedPicture() {
        // 200x100 in quarters: red, green over blue, yellow.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        fill(canvas, Color.RED, 0, 0);
        fill(canvas, Color.GREEN, 100, 0);
        fill(canvas, Color.BLUE, 0, 50);
        fill(canvas, Color.YELLOW, 100, 50);

        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageEditor editor = new ImageEditor(activity, source, 1f);
        editor.show();
        // Lets the dialog lay out before its views are clicked and measured.
        shadowOf(Looper.getMainLooper()).idle();

        // Turned clockwise the picture stands 100x200 with the left half on top: a square crop
        // at the top shows blue beside red.
        editor.findViewById(R.id.image_editor_rotate_cw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90f, editor.imageView.getRotation(), 0f);

        // Dragging the frame all the way down crops the bottom square instead: yellow beside green.
        View touchLayer = ((ViewGroup) editor.cropView.getParent()).getChildAt(2);
        float x = (editor.cropView.getLeft() + editor.cropView.getRight()) / 2f;
        float y = (editor.cropView.getTop() + editor.cropView.getBottom()) / 2f;
        touch(touchLayer, MotionEvent.ACTION_DOWN, x, y);
        // The 2000 px move is far past the image, so the frame stops at the bottom edge.
        touch(touchLayer, MotionEvent.ACTION_MOVE, x, y + 2000);
        // Lets the drag settle on the main looper before the finger lifts.
        shadowOf(Looper.getMainLooper()).idle();
        touch(touchLayer, MotionEvent.ACTION_UP, x, y + 2000);

        editor.findViewById(R.id.image_editor_save).performClick();
        Bitmap result = editor.getResultBitmap();
        // The crop is the bottom 100x100 square of the rotated 100x200 picture: x 25 falls in the
        // left half (yellow) and x 75 in the right (green).
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.YELLOW, result.getPixel(25, 50));
        assertEquals(Color.GREEN, result.getPixel(75, 50));
        // Saving also dismisses the editor.
        assertFalse(editor.isShowing());
    }
}
