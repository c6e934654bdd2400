/*
 * Keeps the surface size and supplies empty hooks for lifecycle, touch, pointer, tilt and
 * visibility events, for subclasses to override as needed. Width and height start at 0 and are set
 * only by onSurfaceChanged. renderFrame reads them to reset the viewport each frame, so a
 * surface-size call should come before the first frame. Each renderer owns one RenderContext,
 * which renderFrame updates and updateComponents resets.
 */
package valrarix._engine30;

import android.content.Context;

public abstract class BaseRenderer implements Renderer
    {

    /**
     * Stays 0 until the first onSurfaceChanged with a nonzero size, so a first call of (0, 0) is
     * skipped as unchanged.
     */
    private int width;
    private int height;

    private boolean running = true;


    protected final Context context;
    protected final RenderContext components;


    //
    // Lifetime
    //

    public BaseRenderer()
        {
        // In BaseWallpaperService.onCreate, AppContext.init runs before createRenderer, so a
        // renderer built inside createRenderer gets the context set up there.
        context = AppContext.getContext();
        components = new RenderContext(this);
        }


    //
    // Renderer Interface
    //

    public void onStart()
        {
        }


    public void onStop()
        {
        }


    /**
     * Resets the timing and motion state and empties the touch list without calling
     * components.update.
     */
    public void updateComponents()
        {
        components.timing.reset();
        components.touches.clear();
        components.motion.reset();
        }


    @Override
    public void onVisibilityChanged(float inFrameTime, boolean visible)
        {
        }


    /**
     * Ignores repeat calls with an unchanged size, so viewport reset and onViewportChanged fire
     * only on a real change.
     */
    public final void onSurfaceChanged(int width, int height)
        {
        // A first call of (1080, 1920) differs from the initial (0, 0) and is applied; a second
        // (1080, 1920) call then does nothing.
        if ((width != this.width) || (height != this.height))
            {
            DebugUtil.log("BaseRenderer.onSurfaceChanged( " + width + ", " + height + " )");
            this.width = width;
            this.height = height;

            // The fields are stored before onViewportChanged runs, so an override that calls
            // getWidth or getHeight sees the new size.
            GlApi.instance.setViewport(0, 0, this.width, this.height);
            onViewportChanged();
            }
        }


    protected void onViewportChanged()
        {
        }


    public void onTouchDown(float frameTimeMillis, float touchX, float touchY)
        {
        }


    public void onTouchMove(float x1, float y1)
        {
        }


    public void onTouchCancel(float posX, float posY)
        {
        }


    public void onTouchUp(float posX, float posY)
        {
        }


    public void onDoubleTap(float posX, float posY)
        {
        }


    public void onPause()
        {
        }


    public void onPointerDown(float inX, float inY, int inPointerId)
        {
        }


    public void onPointerUpdate(float posX, float posY, int pointerId, int scrollCount)
        {
        }


    public void onInput(float frameTimeMillis)
        {
        }


    public void onDestroy()
        {
        }


    public void setRunning(boolean running)
        {
        this.running = running;
        }


    public float getReferenceHeight()
        {
        // A fixed value that ignores the real surface height; a subclass can override it.
        return 1080.0f;
        }


    public void onTilt(Vector3 currentTilt, Vector3 currentGravity)
        {
        }

    protected RenderScene createScene()
        {
        return new RenderScene();
        }


    public abstract void drawFrame();


    /**
     * Updates shared components and restores a full-surface viewport before the frame hook, so a
     * viewport narrowed during the last frame does not carry over.
     */
    public final void renderFrame()
        {
        // Components are updated before the viewport reset and the hook, so onFrameDrawn sees this
        // frame's component state.
        components.update();
        GlApi.instance.setViewport(0, 0, width, height);

        onFrameDrawn();
        }


    public void onFrameDrawn()
        {
        }


    public final RenderScene getScene()
        {
        // Calls createScene on every call and does not cache the result, so the default returns a
        // new RenderScene each time.
        return createScene();
        }


    protected final int getWidth()
        {
        return width;
        }


    protected final int getHeight()
        {
        return height;
        }

    }
