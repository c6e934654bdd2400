/*
 * Holds the state tied to one drawing surface: its EGL surface handle, the SurfaceHolder it
 * belongs to, and its width and height. A new instance starts with EGL10.EGL_NO_SURFACE. reset()
 * returns to that marker and zeroes the size but keeps the holder.
 */
package valrarix._engine30;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public final class EglSurfaceInfo {
	private EGLSurface eglSurface;
	private SurfaceHolder surfaceHolder;
	private int width;  
	private int height;

	public EglSurfaceInfo() {
		eglSurface = EGL10.EGL_NO_SURFACE;
	}

	public void reset() {
		eglSurface = EGL10.EGL_NO_SURFACE;
		width = 0;
		height = 0;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setEglSurface(EGLSurface eglSurface) {
		this.eglSurface = eglSurface;
	}

	public EGLSurface getEglSurface() {
		return eglSurface;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		// A missing holder prints as 0, so toString() never dereferences null.
		int holderHash = surfaceHolder != null ? surfaceHolder.hashCode() : 0;
		return String.format("EGLSurfaceHolder(%x, %x, %d, %d)", hashCode(),
				holderHash, width, height);		
	}
}
