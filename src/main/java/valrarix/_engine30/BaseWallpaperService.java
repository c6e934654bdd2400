/*
 * Wallpaper service that sets up the app context, builds one renderer through the subclass
 * factory, and starts a render thread for it in onCreate. Each engine request gets a new
 * WallpaperEngine bound to this service, and onDestroy finishes the thread.
 */
package valrarix._engine30;

import android.service.wallpaper.WallpaperService;

public abstract class BaseWallpaperService<DerivedRenderer extends BaseRenderer> extends WallpaperService
    {

    public DerivedRenderer renderer;
    RenderThread renderThread;
    WallpaperEngine engine;

    protected boolean visible = true;
    boolean running = true;


    //
    // Java
    //

    @Override
    public void onCreate()
        {
        // Runs first, before super.onCreate and before createRenderer, so code that reads
        // AppContext during setup finds it ready.
        AppContext.init(this);
        DebugUtil.log("BaseWallpaperService.onCreate()");
        super.onCreate();

        // A renderer or thread already assigned is kept rather than replaced.
        if (renderer == null)
            {
            renderer = createRenderer();
            }

        if (renderThread == null)
            {
            renderThread = new RenderThread(renderer);
            }

        renderThread.start();
        }


    @Override
    public Engine onCreateEngine()
        {
        return new WallpaperEngine(this);
        }


    @Override
    public void onDestroy()
        {
        DebugUtil.log("BaseWallpaperService.onDestroy()");
        // The render thread is finished before the base service tears down.
        renderThread.finish();
        super.onDestroy();
        }


    //
    // Useful Overridables
    //

    protected abstract DerivedRenderer createRenderer();

    }
