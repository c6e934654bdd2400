/*
 * When the editor's save button is clicked, draws the visible crop of the source bitmap into a new
 * result bitmap, then closes the editor. It reads the crop view's size, scale and offsets, and
 * works out the output size from the source size, the crop scale and the editor's aspect ratio. It
 * then converts the preview offsets to source pixels and draws the source through a
 * rotate-and-shift matrix.
 */
package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

class SaveImageListener implements View.OnClickListener {
    final ImageEditor owner;

    SaveImageListener(ImageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (null != owner.sourceBitmap) {
            final int previewCropWidth = owner.cropView.getCalculatedMaxWidth();
            final int previewCropHeight = owner.cropView.getCalculatedMaxHeight();
            final float cropScale = owner.cropView.getScale();
            int cropXOffset = owner.cropView.getXOffset();
            int cropYOffset = owner.cropView.getYOffset();

            int dstWidth;
            int dstHeight;
            final float rotation = owner.imageView.getRotation();
            // At 0 or 180 degrees, the source width runs across. Example: a 2000x1000 source at
            // scale 0.5 with aspect 1 first gives 1000x1000. The scaled height limit of 500 then
            // cuts this to 500x500.
            if (0f == rotation || 180f == rotation) {
                dstWidth = (int) (((float) owner.sourceBitmap.getWidth()) * cropScale + 0.5f);
                dstHeight = (int) (((float) dstWidth) / owner.aspectRatio + 0.5f);

                if (dstHeight > (int) (((float) owner.sourceBitmap.getHeight()) * cropScale + 0.5f)) {
                    dstHeight = (int) (((float) owner.sourceBitmap.getHeight()) * cropScale + 0.5f);
                    dstWidth = (int) (((float) dstHeight) * owner.aspectRatio + 0.5f);
                }

                // When the preview crop is limited by its height, offsets scale by source height
                // over preview height; otherwise they scale by the width ratio. Using *= on an int
                // truncates the result to a whole pixel.
                if ((int) (((float) previewCropWidth) / owner.aspectRatio + 0.5f) > previewCropHeight) {
                    cropXOffset *= ((float) owner.sourceBitmap.getHeight()) / previewCropHeight;
                    cropYOffset *= ((float) owner.sourceBitmap.getHeight()) / previewCropHeight;
                } else {
                    cropXOffset *= ((float) owner.sourceBitmap.getWidth()) / previewCropWidth;
                    cropYOffset *= ((float) owner.sourceBitmap.getWidth()) / previewCropWidth;
                }
            } else {
                // Any other angle gets the same sizing with the source's width and height swapped.
                dstWidth = (int) (((float) owner.sourceBitmap.getHeight()) * cropScale + 0.5f);
                dstHeight = (int) (((float) dstWidth) / owner.aspectRatio + 0.5f);

                if (dstHeight > (int) (((float) owner.sourceBitmap.getWidth()) * cropScale + 0.5f)) {
                    dstHeight = (int) (((float) owner.sourceBitmap.getWidth()) * cropScale + 0.5f);
                    dstWidth = (int) (((float) dstHeight) * owner.aspectRatio + 0.5f);
                }

                if ((int) (((float) previewCropWidth) / owner.aspectRatio + 0.5f) > previewCropHeight) {
                    cropXOffset *= ((float) owner.sourceBitmap.getWidth()) / previewCropHeight;
                    cropYOffset *= ((float) owner.sourceBitmap.getWidth()) / previewCropHeight;
                } else {
                    cropXOffset *= ((float) owner.sourceBitmap.getHeight()) / previewCropWidth;
                    cropYOffset *= ((float) owner.sourceBitmap.getHeight()) / previewCropWidth;
                }
            }

            // Rotate around the bitmap center, then shift by the crop offset
            Matrix mat = new Matrix();
            mat.reset();
            mat.postTranslate(((float) owner.sourceBitmap.getWidth()) * -0.5f,
                    ((float) owner.sourceBitmap.getHeight()) * -0.5f);
            mat.postRotate(rotation);
            // Moves the rotated image so its bounds start at the origin. For angles other than 0
            // or 180, the source's sides swap axes.
            if (0f == rotation || 180f == rotation) {
                mat.postTranslate(((float) owner.sourceBitmap.getWidth()) * 0.5f,
                        ((float) owner.sourceBitmap.getHeight()) * 0.5f);
            } else {
                mat.postTranslate(((float) owner.sourceBitmap.getHeight()) * 0.5f,
                        ((float) owner.sourceBitmap.getWidth()) * 0.5f);
            }
            // Shifting by the negative offset puts the crop's top-left corner at the result's
            // origin. Anything outside dstWidth by dstHeight is clipped.
            mat.postTranslate(((float) cropXOffset) * -1f, ((float) cropYOffset) * -1f);

            owner.resultBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            // The copied density makes the result show at the same scale as the source.
            owner.resultBitmap.setDensity(owner.sourceBitmap.getDensity());

            Canvas c = new Canvas(owner.resultBitmap);
            c.drawBitmap(owner.sourceBitmap, mat, null);
        }
        // Closes the editor even when there is no source bitmap, and then resultBitmap is left as
        // it was.
        owner.dismiss();
    }
}
