package valrarix._engine30;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import android.opengl.EGL14;

/**
 * Handles all operations related to creating, binding, and destroying EGL
 * contexts and surfaces, but delegates all GL operations to the
 * {@link BaseRenderer}.
 */
public final class RenderThread extends Thread {

	/**
	 * When true, run() makes the shared context current on a 2x2 pbuffer once, so
	 * GlApi.initialize() runs before any window surface exists.
	 */
	public static boolean usePbuffer = false;

	private static final EGL10 egl = (EGL10)EGLContext.getEGL();
	private static final EGLDisplay display;
	private static final int[] contextAttribs;
	
	static {
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		contextAttribs = new int[] {
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        };
	}

	private EGLConfig config;
	
	private EglSurfaceInfo currentSurface;
	
	private boolean paused = true;
	private boolean finished = false;
	private final Object pauseLock = new Object();
	private final Object surfaceLock = new Object();

	private EGLContext context = EGL10.EGL_NO_CONTEXT;
	private EGLContext currentContext = EGL10.EGL_NO_CONTEXT;
	private EGLContext lastContext = EGL10.EGL_NO_CONTEXT;
	private EGLContext pbufferContext = EGL10.EGL_NO_CONTEXT;
	
	/**
	 * Handoff slot written by onSurfaceCurrent() from other threads and read by the render loop,
	 * so the loop always sees the latest surface without taking surfaceLock.
	 */
	private final AtomicReference<EglSurfaceInfo> surfaceRef = new AtomicReference<EglSurfaceInfo>();
	
	private EGLSurface currentEglSurface = EGL10.EGL_NO_SURFACE;

	private final BaseRenderer renderer;

	public RenderThread(final BaseRenderer renderer) {
		super(RenderThread.class.getName());
		this.renderer = renderer;
	}

	/**
	 * Create an EGLContext if necessary.
	 */
	private void updateContext() {
		// The new context shares objects with pbufferContext, so GL objects created in either are
		// visible to both. On failure context stays EGL_NO_CONTEXT and the next loop iteration
		// tries again.
		if (EGL10.EGL_NO_CONTEXT == context && !finished) {
			// Create a new EGLContext
			final EGLContext newContext = egl.eglCreateContext(display, config,
					pbufferContext, contextAttribs);
			final int errorCode = checkEglError();

			// If we've successfully created a new context, store the value in
			// context. Otherwise, we'll try again in the next loop
			if (EGL10.EGL_NO_CONTEXT != newContext && newContext != null
					&& EGL14.EGL_SUCCESS == errorCode) {
				DebugUtil.log("RendererThread.updateContext() - created context");
				context = newContext;
			}
		}
	}

	/**
	 * Create an EGLSurface if necessary.
	 */
	private void updateSurface() {
		// Nothing is created until a holder with a positive width and height has been handed over.
		EglSurfaceInfo surfaceInfo = surfaceRef.get();
		if (surfaceInfo == null ||
				surfaceInfo.getSurfaceHolder() == null ||
				surfaceInfo.getWidth() <= 0 ||
				surfaceInfo.getHeight() <= 0) {
			return;
		}

		final EGLSurface surface = surfaceInfo.getEglSurface();
		if (EGL10.EGL_NO_SURFACE != surface) {
			// This surface already owns an EGLSurface, so it is only adopted when its holder
			// differs from the one in use.
			if (currentSurface == null || surfaceInfo.getSurfaceHolder() != currentSurface.getSurfaceHolder()) {
				DebugUtil.log("RendererThread.updateSurface() - using existing " + surfaceInfo.toString());
				currentSurface = surfaceInfo;
				surfaceRef.set(currentSurface);
			}
		} else if (!finished) {
			// Create a new EGLSurface
			final EGLSurface newSurface = egl.eglCreateWindowSurface(display,
					config, surfaceInfo.getSurfaceHolder(), null);
			final int errorCode = checkEglError();

			// If we've successfully created a new surface, store it
			if (EGL10.EGL_NO_SURFACE != newSurface && newSurface != null
					&& EGL14.EGL_SUCCESS == errorCode) {
				DebugUtil.log("RendererThread.updateSurface() - created surface");
				surfaceInfo.setEglSurface(newSurface);
				currentSurface = surfaceInfo;
				surfaceRef.set(currentSurface);
			}
		}
	}

	/**
	 * Bind the current EGLContext to the current EGLSurface.
	 */
	private void updateBinding() {
		// Determine the values that should be applied to the binding.
		final EGLSurface validSurface = currentSurface != null ? currentSurface.getEglSurface() : EGL10.EGL_NO_SURFACE;
		// Context and surface are bound only as a pair. If either is missing, both are released to
		// EGL_NO_CONTEXT and EGL_NO_SURFACE.
		final boolean haveValidContextSurfacePair = EGL10.EGL_NO_CONTEXT != context
				&& EGL10.EGL_NO_SURFACE != validSurface;
		final EGLContext newContext = haveValidContextSurfacePair ? context
				: EGL10.EGL_NO_CONTEXT;
		final EGLSurface newEglSurface = haveValidContextSurfacePair ? validSurface
				: EGL10.EGL_NO_SURFACE;
		final boolean contextChanged = newContext != currentContext;
		final boolean surfaceChanged = newEglSurface != currentEglSurface;

		// If anything has changed, fix the binding
		if (contextChanged || surfaceChanged) {
			final boolean success = egl.eglMakeCurrent(display, newEglSurface,
					newEglSurface, newContext);
			checkEglError();

			if (success) {
				DebugUtil.log("RendererThread.updateBinding() - bound "
						+ (newEglSurface == EGL10.EGL_NO_SURFACE ? "EGL_NO_SURFACE"
								: "a context and surface"));
				// State is reset only after a successful bind of a context, because GL calls need a
				// current context.
				if (haveValidContextSurfacePair) {
					GlApi.setDefaultState();
					GlApi.instance.finish();
				}
				currentContext = newContext;
				currentEglSurface = newEglSurface;

				// lastContext records the context the renderer last saw. onSurfaceChanged() and a
				// first frame therefore run once per new context, not on every rebind of the same
				// one. currentSurface is non-null here because a context is only bound together
				// with a surface.
				if (EGL10.EGL_NO_CONTEXT != currentContext
						&& currentContext != lastContext) {
					// If we have just changed contexts, notify the
					// renderer that we have new OpenGL assets
					renderer.onSurfaceChanged(currentSurface.getWidth(), currentSurface.getHeight());
					DebugUtil.log("RendererThread - onContextChanged() called");
					renderer.renderFrame();
					DebugUtil.log("RendererThread - onContextChanged() finished");
					lastContext = currentContext;
				}
			}
		}
	}

	/**
	 * Prints a stack trace each time an EGL error is encountered.
	 */
	private static int checkEglError() {
		final int errorCode = egl.eglGetError();
		if (EGL14.EGL_SUCCESS != errorCode) {
			EngineLog.error(String.format("EGL error 0x%x at:", errorCode));
			StackTraceElement[] trace =  DebugUtil.getStackTrace();
			for (int i = 1; i < trace.length; ++i) {
				StackTraceElement e = trace[i];
				EngineLog.error(String.format("    %s.%s()   (%s: %d)", e.getClassName(), e.getMethodName(), e.getFileName(), e.getLineNumber()));
			}
		}
		return errorCode;
	}

	/**
	 * Signals this RendererThread to start waiting, when it is safe.
	 */
	public void onPause() {
		DebugUtil.log("RendererThread.onPause()");
		synchronized (pauseLock) {
			paused = true;
		}
	}
	
	public void onSurfaceDestroyed(EglSurfaceInfo surfaceInfo) {
		DebugUtil.log(String.format("RendererThread.onSurfaceDestroyed( %s, %s )", surfaceInfo.toString(), ((surfaceInfo == currentSurface) ? "current" : "not current")));
		// Destroying the current surface pauses the loop first and then takes surfaceLock, so the
		// render thread is not mid-frame while its EGLSurface goes away. The previous running
		// state is restored afterwards.
		if (surfaceInfo == currentSurface) {
			boolean shouldResume = !paused;
			onPause();
			synchronized (surfaceLock) {
				currentSurface = null;
				egl.eglDestroySurface(display, surfaceInfo.getEglSurface());
				checkEglError();
				// Reset before the loop resumes, so it cannot adopt the destroyed EGLSurface.
				surfaceInfo.reset();
			}
			if (shouldResume) {
				onResume();
			}
		} else {
			egl.eglDestroySurface(display, surfaceInfo.getEglSurface());
			checkEglError();
		}
		// After the reset, a later handoff of this info creates a fresh EGLSurface instead of
		// reusing the destroyed one.
		surfaceInfo.reset();
	}

	/**
	 * Signals this RendererThread to stop waiting, when it is safe.
	 */
	public void onResume() {
		DebugUtil.log("RendererThread.onResume()");
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}
	
	public void onSurfaceCurrent(EglSurfaceInfo surfaceInfo) {
		DebugUtil.log(String.format("BaseRenderer.onSurfaceCurrent( %s )", surfaceInfo.toString()));
		// The render loop picks this up on its next pass through updateSurface().
		surfaceRef.set(surfaceInfo);
	}

	/**
	 * Signals this RendererThread to stop running.
	 */
	public void finish() {
		DebugUtil.log("RendererThread.finish() - begin");
		// This is set before onResume(), so the woken loop exits instead of drawing again.
		finished = true;

		onResume();
		try {
			// Blocks the caller until run() has torn down EGL. An interrupt returns early without
			// waiting further.
			join();
		} catch (final InterruptedException e) {
		}
		DebugUtil.log("RendererThread.finish() - end");
	}

	@Override
	public void run() {
		if (egl == null) {
			throw new RuntimeException("Invalid EGL handle");
		}
		if (display == null || EGL10.EGL_NO_DISPLAY == display) {
			throw new RuntimeException("Invalid EGL display");
		}

		long nextTime = 0;

		// Initialize display
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		checkEglError();

		// Determine an acceptable configuration
		final int[] pbufferAttribs = new int[] {
				EGL14.EGL_WIDTH, 2,
				EGL14.EGL_HEIGHT, 2,
				EGL14.EGL_NONE
			};
		final int[] configAttribs = new int[] {
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
				EGL14.EGL_RENDERABLE_TYPE,
				EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
			};
		int[] numConfigs = new int[1];
		// The first call passes no array and only counts the matches. The second call fills an
		// array of that size. With zero matches, configs[0] throws.
		egl.eglChooseConfig(display, configAttribs, null, 0, numConfigs);
		checkEglError();
		EGLConfig[] configs = new EGLConfig[numConfigs[0]];
		egl.eglChooseConfig(display, configAttribs, configs,
				configs.length, numConfigs);
		checkEglError();

		final EGLConfig pbufferConfig = configs[0];
		
		// Create the shared context, and optionally initialize GL through a 2x2 pbuffer surface
		pbufferContext = egl.eglCreateContext(display, pbufferConfig,
				EGL10.EGL_NO_CONTEXT, contextAttribs);
		checkEglError();

		if (usePbuffer) {
			final EGLSurface pbufferSurface = egl.eglCreatePbufferSurface(
					display, pbufferConfig, pbufferAttribs);
			checkEglError();

			final boolean madeCurrent = egl.eglMakeCurrent(display, pbufferSurface,
					pbufferSurface, pbufferContext);
			checkEglError();
			if (madeCurrent)
			{
				GlApi.instance.initialize();
			}
			
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, pbufferSurface);
		}
		
		// Choose the config used for window surfaces
		this.config = this.renderer.getScene().chooseConfig(egl, display);
		checkEglError();

		// Main Loop
		while (!finished) {
			int requestRender = 0;
			
			// If the renderer thread has paused, wait for a resume notification
			synchronized (pauseLock) {
				// onDestroy() runs before every wait, including spurious wakeups. On resume the
				// renderer gets onPause() and one frame is forced.
				while (paused) {
					this.renderer.onDestroy();
					try {
						DebugUtil.log("RendererThread - Pausing");
						pauseLock.wait();
					} catch (final InterruptedException ignore) {
					}
					if (!paused) {
						DebugUtil.log("RendererThread - Resuming");
						this.renderer.onPause();
						requestRender++;
					}
				}
			}

			synchronized (surfaceLock) {
				// If necessary, create a new EGLContext and EGLSurface.
				updateContext();
				updateSurface();
	
				// If necessary, update the binding between the EGLContext and the
				// EGLSurface.
				updateBinding();
	
				// If a valid GL context exists and a new frame should be rendered,
				// do so.
				if (EGL10.EGL_NO_SURFACE != currentEglSurface &&
						!finished &&
						currentSurface != null) {
					// Interval in nanoseconds, e.g. 60 fps gives 16,666,666 ns.
					final long interval = (long) (1.0f / this.renderer.getFrameRate() * 1E09);
					final long time = System.nanoTime();
					if (time - nextTime >= interval) {
						requestRender++;
					}
					// If a frame has been requested, draw the current frame.
					while (requestRender > 0)
					{
						requestRender--;
						nextTime = System.nanoTime();
						int w = currentSurface.getWidth();
						int h = currentSurface.getHeight();
						if (renderer.getWidth() != w ||
							renderer.getHeight() != h) {
							renderer.onSurfaceChanged(w, h);
						}
						
						renderer.drawFrame();
	
						// Check for GL Errors
						GlApi.checkError();
						// If a frame has been requested, present it.
						if (surfaceRef.get() != currentSurface) {
							DebugUtil.log("RendererThread frame aborted! (surface changed)");
							break;
						}
						final boolean success = egl.eglSwapBuffers(display,
								currentEglSurface);
						final int errorCode = checkEglError();
						// Clearing both fields makes updateContext() create a new context and
						// updateBinding() rebind on the next pass.
						if (!success && EGL14.EGL_CONTEXT_LOST == errorCode) {
							EngineLog.error("RendererThread - EGL_CONTEXT_LOST");
							context = EGL10.EGL_NO_CONTEXT;
							currentContext = EGL10.EGL_NO_CONTEXT;
						}
						if (requestRender == 0) {
							try {
								// Remaining time in ms, rounded down. E.g. a 16.67 ms interval
								// with 4 ms elapsed gives 12.67 - 0.5 = 12.17, so 12.
								int delay = (int)((interval - (System.nanoTime() - nextTime)) * 0.000001 - 0.5);
								if (delay > 0) {
									sleep(delay);
								}
							} catch (InterruptedException e) {
								// If sleep is interrupted just exit loop 
							}
						}
					}
				}
			}
		}

		// Kill EGL
		if (EGL10.EGL_NO_CONTEXT != context) { 
			// updateComponents() needs a current context. When no window surface is bound, a
			// throwaway pbuffer binds the shared context.
			if (EGL10.EGL_NO_SURFACE == currentEglSurface) {
				currentEglSurface = egl.eglCreatePbufferSurface(display, pbufferConfig,
					pbufferAttribs);
				checkEglError();
				egl.eglMakeCurrent(display, currentEglSurface, currentEglSurface, pbufferContext);
				checkEglError();
			}
			this.renderer.updateComponents();
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			checkEglError();
			egl.eglDestroySurface(display, currentEglSurface);
			checkEglError();
		}
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		checkEglError();
		egl.eglDestroyContext(display, context);
		checkEglError();
		egl.eglDestroyContext(display, pbufferContext);
		checkEglError();

		egl.eglTerminate(display);
		checkEglError();
	}
	
}
