package valrarix._engine30;

/**
 * What the render thread and the wallpaper engine ask of a renderer.
 */
public interface Renderer {
	void onVisibilityChanged(float frameTimeMillis, boolean visible);

	/** Frames per second the render thread paces itself to. */
	float getFrameRate();
}
