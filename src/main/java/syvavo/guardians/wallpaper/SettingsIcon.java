package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.google.a.a.a.bh;

import valrarix._engine30.AppContext;
import valrarix._engine30.Camera;
import valrarix._engine30.Color4;
import valrarix._engine30.DebugUtil;
import valrarix._engine30.GlApi;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

/**
 * Draws a settings icon over the scene and opens the settings screen when it is touched, fading
 * out over time and back in on drags.
 */
public class SettingsIcon extends SceneBase {
	public static final Vector3 portraitPosition = new Vector3(12, 0, 19);
	public static final Vector3 landscapePosition = new Vector3(30, 0, 20);
	private final Camera projection = new Camera(1);
	/**
	 * Holds the icon centre in view space after projection; -999 keeps it far off screen so no
	 * touch can hit it before the first draw or when projection fails.
	 */
	private Color4 touchPoint = new Color4(-999, -999, -999, 1);
	private final bh tracker2; 
	private float cooldown = 0;
	
	float fadeLevel = 1;
	public SettingsIcon(bh tracker) {
		tracker2 = tracker;
		projection.lookAt(0, -50, 0, 0, 0, 0, 0, 0, 1);
	}
	
	@Override
	public void onTick(float deltaTime, float elapsedTime) {
		super.onTick(deltaTime, elapsedTime);
		// Cooldown counts down by frame time, in seconds.
		if(cooldown > 0)
			cooldown -= deltaTime;
		// The icon dims with time; four seconds take it from 1 to 0.
		fadeLevel -= 0.25f * deltaTime;
		if(fadeLevel < 0)
			fadeLevel = 0;
	}
	
	@Override
	public void onTouch(MotionEvent e, int screenWidth,int screenHeight) {
		if(cooldown > 0)
			return;
		if(fadeLevel <= 0)
			return;
		
		float aspect = (float)screenWidth/(float)screenHeight;
		float x = e.getRawX();
		float y = e.getRawY();
		x = DebugUtil.screenToViewX(x, screenWidth);
		y = DebugUtil.screenToViewY(y, screenHeight);
		float dx = x - touchPoint.red;
		float dy = y - touchPoint.green;
		// Scales the longer axis so the 0.1 hit radius stays round on screen: at 2:1 landscape a
		// dy of 0.1 counts as 0.05.
		if(aspect > 1) {
			dy /= aspect;
		} else {
			dx *= aspect;
		}
		float distance = Vector3.distance(0, 0, 0, dx, dy, 0);
		
		boolean wasIconClicked = (distance < 0.1f);
		
		if(wasIconClicked) {
			// Blocks repeat launches from the same burst of touches for two seconds.
			cooldown = 2;
			Intent intent = new Intent(AppContext.getContext(), WallpaperSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getContext().startActivity(intent);
			tracker2.a("STORE_INTERACTION", "Click Settings Icon", "settings", 0L);
		}
		
	}
	
	
	@Override
	public void onDraw(RenderContext context) {
		if(fadeLevel <= 0)
			return;
		
		GlApi.instance.disable(GLES20.GL_DEPTH_TEST);
		
		context.setCamera(projection);
		
		
		Vector3 pos;
		float iconSize;
		
		// Landscape uses the larger icon at the other position.
		if(projection.getAspect() > 1) {
			pos = landscapePosition;
			iconSize = 0.45f;
		} else {
			pos = portraitPosition;
			iconSize = 0.25f;
		}
		
		context.resetTransform();
		context.translate(pos.x, pos.y, pos.z);
		// Width is 2.3 times height, so the icon mesh is stretched horizontally.
		context.scale(iconSize * 2.3f, iconSize, iconSize);
		
		// Must run after the transform is set up, since it projects the transformed origin for hit
		// testing.
		applyPosition(context);
		
		GlApi.instance.enable(GLES20.GL_BLEND);
		GlApi.instance.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		ShaderProgram mb = context.shaders.getProgram("tint");
		context.useShader(mb);
		// fadeLevel can reach 2 from drags; anything above 1 draws fully opaque.
		float colorAlpha = fadeLevel > 1 ? 1 : fadeLevel;
		mb.setUniform4f(42, colorAlpha, colorAlpha, colorAlpha, colorAlpha);
		context.textures.bind("settings_icon");
		context.drawMesh(context.meshes.get("plane_16x16"));
		
		
	}
	
	@Override
	public void onSurfaceChanged(RenderContext context, int width, int height) {
		super.onSurfaceChanged(context, width, height);
		projection.setAspect((float)width/(float)height);
	}
	
	@Override
	public void onDrag(float xOffs, float yOffset) {
		super.onDrag(xOffs, yOffset);
		// Each drag brightens by 0.25, capped at 2 so a long drag still fades out after eight
		// seconds.
		fadeLevel += 0.25f;
		if(fadeLevel > 2)
			fadeLevel = 2;
	}
	
	@Override
	public void loadShaders(RenderContext context) {
		context.shaders.createProgram("tint", "simple_vs", "tint_ps");
		context.meshes.load("plane_16x16");
		context.textures.load("settings_icon");
		
	}

	// projects the icon origin to screen space, used for hit testing touches
	protected void applyPosition(RenderContext context) {
		touchPoint.set(0, 0, 0, 1);
		context.project(touchPoint, touchPoint);
		// A non-positive w means the point is behind the camera, so it is parked off screen
		// instead of divided.
		if(touchPoint.alpha > 0)
			touchPoint.divide(touchPoint.alpha);
		else
			touchPoint.set(-999, -999, -999, 1);
	}
}
