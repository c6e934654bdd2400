/*
 * Shows an image inside a crop rectangle that the user moves and resizes by dragging. It does this
 * by resizing the view's own frame inside the bounds its parent lays out. handleTouch sorts an
 * ACTION_DOWN into a CropHandle by comparing the touch point with the view's edges, padding and
 * touch slop. It then sums raw screen movement into dragX and dragY and calls requestLayout.
 * setFrame, reached during layout, reads activeHandle and the summed drag, updates scale, xOffset
 * and yOffset, zeroes the drag and hands the resulting rect plus background padding to the
 * superclass.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * This is an image crop window view.<br>
 * You can set the aspect ratio, and the minimum scale, by adjusting its parameters.<br>
 * <b>Note:</b> Background of the view should support a nine-part padding.
 */
public class CropImageView extends ImageView implements TouchHandler {

    /** The current aspect ratio. Expressed as Width / Height. */
    protected float aspectRatio = 1;
    
    /** Minimum allowed scale. Higher values will create a larger crop rectangle. */
    protected float minScale = 0.25f;
    
    /** Last raw screen X seen while touching. */
    protected float lastRawX = 0;
    
    /** Last raw screen Y seen while touching. */
    protected float lastRawY = 0;
    
    /** Current drag x. */
    protected float dragX = 0;
    
    /** Current drag Y. */
    protected float dragY = 0;
    
    /** Width available inside the background padding. */
    protected int calculatedMaxWidth = 0;
    
    /** Height available inside the background padding. */
    protected int calculatedMaxHeight = 0;
    
    /** Crop rect x offset. */
    protected float xOffset = 0;
    
    /** Crop rect y offset. */
    protected float yOffset = 0;
    
    /** Scale. */
    protected float scale = 1;
    
    /** Current active crop handle. */
    protected CropHandle activeHandle = CropHandle.None;
    
    /** Pressed crop handle. */
    protected CropHandle pressedHandle = CropHandle.None;
    
    /** The system's provided 'touch slop' delta values.
     * These values are used to allow some margin of error when interpreting the
     * touched crop handles.
     */
    protected final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    
    /**
     * Default constructor.
     * @param context A valid Context to use during initialization.
     */
    public CropImageView(Context context) {
        // Field initializers, including touchSlop, which calls getContext(), run only after this
        // super call, so the Context is already available to them.
        super(context);
    }
    
    /**
     * Resets the view position of the crop rect.
     */
    public void reset() {
        // Scale 1 with zero offsets puts the fitted crop rect at the top-left of the padded area;
        // requestLayout makes setFrame apply it.
        scale = 1;
        xOffset = 0;
        yOffset = 0;
        pressedHandle = CropHandle.None;
        // Clearing the pending drag stops setFrame from applying a leftover move on top of the
        // reset.
        dragX = 0;
        dragY = 0;
        this.requestLayout();
    }
    
    /**
     * The xOffset and yOffset parameters shadow the fields; they shift the view-relative event
     * coordinates into the space of getLeft() and getTop(), and viewPadding widens each hit band
     * outward past its edge.
     */
    @Override
    public void handleTouch(MotionEvent event, int xOffset, int yOffset, Rect viewPadding) {
        float newXOffset;
        float newYOffset;
        float newX;
        float newY;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates serve as the drag baseline because setFrame moves this view
            // under the finger, which would shift view-relative getX and getY values between
            // events.
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            
            // Drag left over from an earlier gesture is discarded so the new one starts from zero.
            dragX = 0;
            dragY = 0;
            
            int paddingLeft, paddingRight, paddingTop, paddingBottom;
            
            paddingLeft = this.getPaddingLeft();
            paddingRight = this.getPaddingRight();
            
            paddingTop = this.getPaddingTop();
            paddingBottom = this.getPaddingBottom();
            
            // The view's edges, in parent coordinates.
            int left, right, top, bottom;
            
            left = this.getLeft();
            right = this.getRight();
            
            top = this.getTop();
            bottom = this.getBottom();
            
            newX = event.getX() + xOffset;
            newY = event.getY() + yOffset;
            
            // Each axis has a band around each edge, from viewPadding plus touchSlop outside the
            // edge to the view padding plus touchSlop inside it, and a corner needs both bands.
            // Example: with left 100, paddingLeft 20, viewPadding.left 0 and touchSlop 8, x from
            // 92 to 128 hits the left band. The left band is tested before the right, so on a view
            // narrow enough for both to overlap the left side wins. A point beyond a band's outer
            // limit leaves None.
            activeHandle = CropHandle.None;
            
            if (newX <= left + paddingLeft + touchSlop) {
                if (newX >= left - viewPadding.left - touchSlop) {
                    if (newY <= top + paddingTop + touchSlop) {
                        if (newY >= top - viewPadding.top - touchSlop) {
                            activeHandle = CropHandle.TopLeft;
                        }
                    } else if (newY >= bottom - paddingBottom - touchSlop){
                        if (newY <= bottom + viewPadding.bottom + touchSlop) {
                            activeHandle = CropHandle.BottomLeft;
                        }
                    } else {
                        activeHandle = CropHandle.Left;
                    }
                }
            } else if (newX >= right - paddingRight - touchSlop) {
                if (newX <= right + viewPadding.right + touchSlop) {
                    if (newY <= top + paddingTop + touchSlop) {
                        if (newY >= top - viewPadding.top - touchSlop) {
                            activeHandle = CropHandle.TopRight;
                        }
                    } else if (newY >= bottom - paddingBottom - touchSlop){
                        if (newY <= bottom + viewPadding.bottom + touchSlop) {
                            activeHandle = CropHandle.BottomRight;
                        }
                    } else {
                        activeHandle = CropHandle.Right;
                    }
                }
            } else {
                if (newY <= top + paddingTop + touchSlop) {
                    if (newY >= top - viewPadding.top - touchSlop) {
                        activeHandle = CropHandle.Top;
                    }
                } else if (newY >= bottom - paddingBottom - touchSlop){
                    if (newY <= bottom + viewPadding.bottom + touchSlop) {
                        activeHandle = CropHandle.Bottom;
                    }
                } else {
                    activeHandle = CropHandle.Inside;
                }
            }
            
            // pressedHandle keeps the handle after release, while activeHandle is cleared by any
            // other action.
            pressedHandle = activeHandle;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each delta is measured from the previous event and added to dragX and dragY.
            // setFrame zeroes those sums after applying them, so every movement is applied once
            // even if several events arrive before a layout pass.
            newXOffset = event.getRawX() - lastRawX;
            newYOffset = event.getRawY() - lastRawY;
            
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
                    
            dragX += newXOffset;
            dragY += newYOffset;
            
            // Layout is requested only for real movement on a hit handle; after a miss the sums
            // still grow, but setFrame's default case ignores them and then zeroes them.
            if ((activeHandle != CropHandle.None) && ((newXOffset != 0) || (newYOffset != 0))) {
                this.requestLayout();
            }
        } else {
            // Any other action, such as up or cancel, ends the gesture, and later setFrame calls
            // fall through to the default case.
            activeHandle = CropHandle.None;
        }
    }
    
    /** Current aspect ratio used by the crop rect. */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /** Current max height of the crop image view. */
    public int getCalculatedMaxHeight() {
        return calculatedMaxHeight;
    }

    /** Current max width of the crop image view. */
    public int getCalculatedMaxWidth() {
        return calculatedMaxWidth;
    }

    /** Current minimum allowed scale. */
    public float getMinScale() {
        return minScale;
    }    
    
    /** Current view scale. */
    public float getScale() {
        return scale;
    }

    /** Current X bounds offset. */
    public int getXOffset() {
        // The float offset is truncated toward zero, matching the int cast setFrame uses when it
        // builds the frame.
        return (int) xOffset;
    }
    
    /** Current Y bounds offset. */
    public int getYOffset() {
        return (int) yOffset;
    }
    
    /**
     * Set the new scroll rect aspect ratio.
     * @param aspectRatio The new aspect ratio to use. Values less than or equal
     * to 0 do nothing.
     */
    public void setAspectRatio(float aspectRatio) {
        // No layout is requested here, so the new ratio takes effect at the next setFrame.
        if (aspectRatio > 0) {
            this.aspectRatio = aspectRatio;
        }
    }
    
    /* (non-Javadoc)
     * @see android.view.View#setFrame(int, int, int, int)
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The background must be a NinePatchDrawable or null, or the cast throws
        // ClassCastException; a null background leaves all padding at zero.
        Rect padding = new Rect();
        NinePatchDrawable background = (NinePatchDrawable) this.getBackground();
        
        if (background != null) {
            background.getPadding(padding);
        }

        // The available area is the offered frame minus the background padding; the crop rect is
        // the largest rect of aspectRatio that fits it, multiplied by scale.
        calculatedMaxWidth = r - l - padding.left - padding.right;
        calculatedMaxHeight = b - t - padding.top - padding.bottom;
        
        float calculatedWidth = (float) calculatedMaxWidth;
        float calculatedHeight = calculatedWidth / aspectRatio;
        
        // Example: a 500x400 frame with 10 px padding gives 480x380, and at ratio 1 the height 480
        // exceeds 380, so the base rect becomes 380x380.
        if (calculatedHeight > calculatedMaxHeight) {
            calculatedHeight = calculatedMaxHeight;
            calculatedWidth = calculatedHeight * aspectRatio;
        }
        
        float xDelta, yDelta;
        
        // Offsets are measured from l + padding.left and t + padding.top. Every branch passes
        // scale through DebugUtil.clamp with minScale and 1, so the rect stays within the fitted
        // base size.
        switch (activeHandle) {
        case Inside:
            // An axis moves only where the rect is smaller than the space; offset plus drag is
            // bounded by 0 and xDelta. Example: width 380 at scale 0.5 in 480 gives xDelta 290.
            if ((calculatedWidth * scale) < calculatedMaxWidth) {
                xDelta = calculatedMaxWidth - (calculatedWidth * scale);
                
                xOffset = DebugUtil.clamp(xOffset + dragX, 0, xDelta);
            }
            
            if ((calculatedHeight * scale) < calculatedMaxHeight) {
                yDelta = calculatedMaxHeight - (calculatedHeight * scale);
                
                yOffset = DebugUtil.clamp(yOffset + dragY, 0, yDelta);
            }
            
            break;
        case Top:
            // Dragging the top edge down shrinks the rect with its bottom fixed. yOffset is
            // recomputed from oldBottom, and xOffset moves by half the lost width so the rect
            // stays centred horizontally. Example: 380x380 at scale 1 with dragY 38 gives height
            // 342, scale 0.9, and xOffset grows by 19.
            if (dragY > 0) {
                float oldScale = scale;
                float oldBottom = t + padding.top + yOffset + (calculatedHeight * scale);
                
                float newHeight = calculatedHeight * scale - DebugUtil.clamp(dragY, 0, calculatedHeight * scale);
                
                scale = DebugUtil.clamp(newHeight / calculatedHeight, minScale, 1);
                
                xDelta = (oldScale * calculatedWidth) - (scale * calculatedWidth);
                
                yOffset = oldBottom - t - padding.top - (calculatedHeight * scale);
                xOffset += (xDelta * 0.5f);
            } else if (dragY < 0) {
                float oldScale = scale;
                float oldBottom = t + padding.top + yOffset + (calculatedHeight * scale);

                // Growing upward is limited by calculatedMaxWidth / aspectRatio, the height at
                // full available width, and then by the space above the fixed bottom. The new
                // height stays between the current height and that limit.
                float newMaxWidth = (calculatedMaxWidth / aspectRatio);
                
                if ((oldBottom - newMaxWidth) < t + padding.top) {
                    newMaxWidth = oldBottom - (t + padding.top);
                }
                
                scale = DebugUtil.clamp(DebugUtil.clamp((calculatedHeight * scale) - dragY, calculatedHeight * scale, newMaxWidth) / calculatedHeight, minScale, 1);
                
                xDelta = (scale * calculatedWidth) - (oldScale * calculatedWidth);
                
                yOffset = oldBottom - t - padding.top - (calculatedHeight * scale);
                // Growth is split evenly left and right, and xOffset is then bounded so the wider
                // rect stays inside the available width.
                xOffset -= (xDelta * 0.5f);
                xOffset = DebugUtil.clamp(xOffset, 0, calculatedMaxWidth - (calculatedWidth * scale));
            }

            break;
        case Bottom:
            // Dragging the bottom edge up shrinks the rect; yOffset is untouched, so the top edge
            // stays, and xOffset re-centres horizontally.
            if (dragY < 0) {
                
                float oldScale = scale;
                
                float newHeight = calculatedHeight * scale + DebugUtil.clamp(dragY, -1 * calculatedHeight * scale, 0);
                
                scale = DebugUtil.clamp(newHeight / calculatedHeight, minScale, 1);
                
                xDelta = (oldScale * calculatedWidth) - (scale * calculatedWidth);
                
                xOffset += (xDelta * 0.5f);
            } else if (dragY > 0) {
                float oldScale = scale;
                float oldTop = t + padding.top + yOffset;

                // The growth limit is the full-width height, capped by the space from the fixed
                // top edge down to b - padding.bottom.
                float newMaxWidth = (calculatedMaxWidth / aspectRatio);
                
                if ((oldTop + newMaxWidth) > b - padding.bottom) {
                    newMaxWidth = (b - padding.bottom) - oldTop;
                }
                
                scale = DebugUtil.clamp(DebugUtil.clamp((calculatedHeight * scale) + dragY, calculatedHeight * scale, newMaxWidth) / calculatedHeight, minScale, 1);
                
                xDelta = (scale * calculatedWidth) - (oldScale * calculatedWidth);
                
                xOffset -= (xDelta * 0.5f);
                xOffset = DebugUtil.clamp(xOffset, 0,  + calculatedMaxWidth - (calculatedWidth * scale));
            }

            break;
        case Left:
            // The left edge mirrors the top edge on the other axis. oldLeft holds the rect's right
            // edge, which stays fixed while xOffset is recomputed from it, and yOffset moves by
            // half the height change.
            if (dragX > 0) {
                float oldScale = scale;
                float oldLeft = l + padding.left + xOffset + (calculatedWidth * scale);
                
                float newWidth = calculatedWidth * scale - DebugUtil.clamp(dragX, 0, calculatedWidth * scale);
                
                scale = DebugUtil.clamp(newWidth / calculatedWidth, minScale, 1);
                
                yDelta = ((oldScale * calculatedHeight) - (scale * calculatedHeight));
                
                xOffset = oldLeft - l - padding.left - (calculatedWidth * scale);
                yOffset += (yDelta * 0.5f);
            } else if (dragX < 0) {
                float oldScale = scale;
                float oldLeft = l + padding.left + xOffset + (calculatedWidth * scale);

                // Widening leftward is limited by calculatedMaxHeight * aspectRatio, the width at
                // full available height, capped by the space left of the fixed right edge.
                float newMaxHeight = (calculatedMaxHeight * aspectRatio);
                
                if ((oldLeft - newMaxHeight) < l + padding.left) {
                    newMaxHeight = oldLeft - (l + padding.left);
                }
                
                scale = DebugUtil.clamp(DebugUtil.clamp((calculatedWidth * scale) - dragX, calculatedWidth * scale, newMaxHeight) / calculatedWidth, minScale, 1);

                yDelta = ((scale * calculatedHeight) - (oldScale * calculatedHeight));
                
                xOffset = oldLeft - l - padding.left - (calculatedWidth * scale);
                yOffset -= (yDelta * 0.5f);
                yOffset = DebugUtil.clamp(yOffset, 0, calculatedMaxHeight - (calculatedHeight * scale));
            }

            break;
        case Right:
            // Shrinking from the right keeps xOffset, so the left edge stays; half the lost height
            // is added to yOffset to keep the vertical centre.
            if (dragX < 0) {
                float oldScale = scale;
                float newWidth = calculatedWidth * scale + DebugUtil.clamp(dragX, -1 * calculatedWidth * scale, 0);
                
                scale = DebugUtil.clamp(newWidth / calculatedWidth, minScale, 1);
                
                yDelta = ((oldScale * calculatedHeight) - (scale * calculatedHeight)) * 0.5f;
                
                yOffset += yDelta;
            } else if (dragX > 0) {
                float oldScale = scale;
                
                float newMaxHeight = (calculatedMaxHeight * aspectRatio);
                
                // The width limit is capped by the space from the fixed left edge to r -
                // padding.right.
                if (l + padding.left + xOffset + newMaxHeight > r - padding.right) {
                    newMaxHeight = (r - padding.right) - (l + padding.left + (xOffset));
                }
                
                scale = DebugUtil.clamp(DebugUtil.clamp((calculatedWidth * scale) + dragX, calculatedWidth * scale, newMaxHeight) / calculatedWidth, minScale, 1);

                yDelta = ((scale * calculatedHeight) - (oldScale * calculatedHeight));
                
                yOffset -= (yDelta * 0.5f);
                yOffset = DebugUtil.clamp(yOffset, 0, calculatedMaxHeight - (calculatedHeight * scale));
            }
            
            break;
        // A corner branch runs only when both drag components point the same way for that corner,
        // both inward or both outward, with zero counting as either. A mixed drag matches no
        // branch and is lost when dragX and dragY are zeroed below.
        case TopLeft:
            if (dragX >= 0 && dragY >= 0) {
                float oldBottom = t + padding.top + yOffset + (calculatedHeight * scale);
                float oldRight = l + padding.left + xOffset + (calculatedWidth * scale);

                float confinedWidth = (calculatedWidth * scale) - DebugUtil.clamp(dragX, 0, calculatedWidth * scale);
                float confinedHeight = (calculatedHeight * scale) - DebugUtil.clamp(dragY, 0, calculatedHeight * scale);
                
                // While shrinking, scale takes the smaller per-axis ratio, so the axis dragged
                // further inward decides the size; both offsets are recomputed so the bottom-right
                // corner stays fixed.
                scale = Math.min(
                        DebugUtil.clamp(confinedWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(confinedHeight / calculatedHeight, minScale, 1));
                
                xOffset = oldRight - l - padding.left - (calculatedWidth * scale);
                yOffset = oldBottom - t - padding.top - (calculatedHeight * scale);
            } else if (dragX <= 0 && dragY <= 0) {
                float oldBottom = t + padding.top + yOffset + (calculatedHeight * scale);
                float oldRight = l + padding.left + xOffset + (calculatedWidth * scale);

                // For growth, the confined size is the space from the fixed bottom-right corner to
                // the padded top and left edges.
                float confinedWidth = oldRight - l - padding.left;
                float confinedHeight = oldBottom - t - padding.top;
                float newMinWidth = oldRight - (l + padding.left);
                float newMinHeight = oldBottom - (t + padding.top);
                
                if (oldRight - confinedWidth < l + padding.left) {
                    confinedWidth = newMinWidth;
                }
                
                if (oldBottom - confinedHeight < t + padding.top) {
                    confinedHeight = newMinHeight;
                }
                
                // The confined box is cut to aspectRatio so the grown rect fits on both axes.
                // Example: 300 by 200 at ratio 1 gives 300 > 200, so the width drops to 200.
                if (confinedWidth / aspectRatio > confinedHeight) {
                    confinedWidth = confinedHeight * aspectRatio;
                } else {
                    confinedHeight = confinedWidth / aspectRatio;
                }
                
                float newWidth = DebugUtil.clamp((calculatedWidth * scale) - dragX, calculatedWidth * scale, confinedWidth);
                float newHeight = DebugUtil.clamp((calculatedHeight * scale) - dragY, calculatedHeight * scale, confinedHeight);
                
                // While growing, scale takes the larger per-axis ratio, so the axis dragged
                // further outward decides the size; each axis is still bounded by the confined
                // box.
                scale = Math.max(
                        DebugUtil.clamp(newWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(newHeight / calculatedHeight, minScale, 1));
                
                xOffset = oldRight - l - padding.left - (calculatedWidth * scale);
                yOffset = oldBottom - t - padding.top - (calculatedHeight * scale);
            }
            
            break;
        case TopRight:
            // Shrinking from the top-right keeps xOffset, fixing the left edge, and recomputes
            // yOffset to keep the bottom edge.
            if (dragX <= 0 && dragY >= 0) {
                float oldBottom = t + padding.top + yOffset + (calculatedHeight * scale);

                float confinedWidth = (calculatedWidth * scale) + DebugUtil.clamp(dragX, -1 * calculatedWidth * scale, 0);
                float confinedHeight = (calculatedHeight * scale) - DebugUtil.clamp(dragY, 0, calculatedHeight * scale);
                
                scale = Math.min(
                        DebugUtil.clamp(confinedWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(confinedHeight / calculatedHeight, minScale, 1));
                
                yOffset = oldBottom - t - padding.top - (calculatedHeight * scale);
            } else if (dragX >= 0 && dragY <= 0) {
                float oldLeft = l + padding.left + xOffset;
                float oldBottom = t + padding.top + yOffset + (calculatedHeight * scale);

                // Growth starts from the whole available width, cut to the space right of the
                // fixed left edge and above the fixed bottom edge.
                float confinedWidth = calculatedMaxWidth;
                float confinedHeight = oldBottom - t - padding.top;
                float newMinWidth = (r - padding.right) - oldLeft;
                float newMinHeight = oldBottom - (t + padding.top);
                
                if (oldLeft + confinedWidth > r - padding.right) {
                    confinedWidth = newMinWidth;
                }
                
                if (oldBottom - confinedHeight < t + padding.top) {
                    confinedHeight = newMinHeight;
                }
                
                if (confinedWidth / aspectRatio > confinedHeight) {
                    confinedWidth = confinedHeight * aspectRatio;
                } else {
                    confinedHeight = confinedWidth / aspectRatio;
                }
                
                float newWidth = DebugUtil.clamp((calculatedWidth * scale) + dragX, calculatedWidth * scale, confinedWidth);
                float newHeight = DebugUtil.clamp((calculatedHeight * scale) - dragY, calculatedHeight * scale, confinedHeight);
                
                scale = Math.max(
                        DebugUtil.clamp(newWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(newHeight / calculatedHeight, minScale, 1));
                
                yOffset = oldBottom - t - padding.top - (calculatedHeight * scale);
            }
            
            break;
        case BottomLeft:
            // Shrinking from the bottom-left keeps yOffset, fixing the top edge, and recomputes
            // xOffset from the right edge.
            if (dragX >= 0 && dragY <= 0) {
                float oldRight = l + padding.left + xOffset + (calculatedWidth * scale);

                float confinedWidth = (calculatedWidth * scale) - DebugUtil.clamp(dragX, 0, calculatedWidth * scale);
                float confinedHeight = (calculatedHeight * scale) + DebugUtil.clamp(dragY, -1 * calculatedHeight * scale, 0);
                
                scale = Math.min(
                        DebugUtil.clamp(confinedWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(confinedHeight / calculatedHeight, minScale, 1));
                
                xOffset = oldRight - l - padding.left - (calculatedWidth * scale);
            } else if (dragX <= 0 && dragY >= 0) {
                float oldRight = l + padding.left + xOffset + (calculatedWidth * scale);
                float oldTop = t + padding.top + yOffset;

                // Growth space reaches from the fixed right edge to the padded left edge, and from
                // the fixed top edge down to b - padding.bottom.
                float confinedWidth = oldRight - l - padding.left;
                float confinedHeight = calculatedMaxHeight;
                float newMinWidth = oldRight - (l + padding.left);
                float newMinHeight = (b - padding.bottom) - oldTop;
                
                if (oldRight - confinedWidth < l + padding.left) {
                    confinedWidth = newMinWidth;
                }
                
                if (oldTop + confinedHeight > b - padding.bottom) {
                    confinedHeight = newMinHeight;
                }
                
                if (confinedWidth / aspectRatio > confinedHeight) {
                    confinedWidth = confinedHeight * aspectRatio;
                } else {
                    confinedHeight = confinedWidth / aspectRatio;
                }
                
                float newWidth = DebugUtil.clamp((calculatedWidth * scale) - dragX, calculatedWidth * scale, confinedWidth);
                float newHeight = DebugUtil.clamp((calculatedHeight * scale) + dragY, calculatedHeight * scale, confinedHeight);
                
                scale = Math.max(
                        DebugUtil.clamp(newWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(newHeight / calculatedHeight, minScale, 1));
                
                xOffset = oldRight - l - padding.left - (calculatedWidth * scale);
            }
            
            break;
        case BottomRight:
            // Shrinking from the bottom-right changes only scale, so the top-left corner stays
            // where the offsets put it.
            if (dragX <= 0 && dragY <= 0) {
                
                float confinedWidth = (calculatedWidth * scale) + DebugUtil.clamp(dragX, -1 * calculatedWidth * scale, 0);
                float confinedHeight = (calculatedHeight * scale) + DebugUtil.clamp(dragY, -1 * calculatedHeight * scale, 0);
                
                scale = Math.min(
                        DebugUtil.clamp(confinedWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(confinedHeight / calculatedHeight, minScale, 1));
                
            } else if (dragX >= 0 && dragY >= 0) {
                float oldLeft = l + padding.left + xOffset;
                float oldTop = t + padding.top + yOffset;

                // Growth space runs from the fixed top-left corner to the padded right and bottom
                // edges.
                float confinedWidth = calculatedMaxWidth;
                float confinedHeight = calculatedMaxHeight;
                float newMinWidth = (r - padding.right) - oldLeft;
                float newMinHeight = (b - padding.bottom) - oldTop;
                
                if (oldLeft + confinedWidth > r - padding.right) {
                    confinedWidth = newMinWidth;
                }
                
                if (oldTop + confinedHeight > b - padding.bottom) {
                    confinedHeight = newMinHeight;
                }
                
                if (confinedWidth / aspectRatio > confinedHeight) {
                    confinedWidth = confinedHeight * aspectRatio;
                } else {
                    confinedHeight = confinedWidth / aspectRatio;
                }
                
                float newWidth = DebugUtil.clamp((calculatedWidth * scale) + dragX, calculatedWidth * scale, confinedWidth);
                float newHeight = DebugUtil.clamp((calculatedHeight * scale) + dragY, calculatedHeight * scale, confinedHeight);
                
                scale = Math.max(
                        DebugUtil.clamp(newWidth / calculatedWidth, minScale, 1),
                        DebugUtil.clamp(newHeight / calculatedHeight, minScale, 1));
            }
            
            break;
        default:
            break;
        }
        
        // The drag is consumed here, so a later layout pass with no new movement leaves the rect
        // unchanged.
        dragX = 0;
        dragY = 0;
        
        // The frame is the crop rect plus the background padding on each side, with float values
        // truncated to whole pixels. Example: l 0, xOffset 19, width 342 and 10 px padding give
        // left 19 and right 381.
        int newImageLeft = (int) (l + xOffset);
        int newImageRight = (int) (l + xOffset + (calculatedWidth * scale) + (padding.left) + padding.right);
        int newImageTop = (int) (t + yOffset);
        int newImageBottom = (int) (t + yOffset + (calculatedHeight * scale) + padding.top + padding.bottom);
        
        return super.setFrame(newImageLeft, newImageTop, newImageRight, newImageBottom);
    }
    
    /**
     * Set the new minimum allowed scale. Values less than or equal to 0 will be clamped at 0.
     * Values greater than 1 will be clamped at 1.
     * @param minScale The new minimum allowed scale.
     */
    public void setMinScale(float minScale) {
        // Only later setFrame calls use the new minimum; the current scale is not adjusted here.
        this.minScale = DebugUtil.clamp(minScale, 0, 1);
    }
}
