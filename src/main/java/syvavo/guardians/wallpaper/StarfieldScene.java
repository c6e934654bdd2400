/*
 * Draws a scrolling starfield background, three blended star layers, two thruster effects, the
 * ship mesh and a logo mesh. onTick advances four texture scroll offsets and wraps each into
 * [0,1). A fling-triggered flight makes them scroll faster, and when the flight ends control
 * passes from the ship thruster to the logo thruster. setBattery maps the battery fraction onto
 * the ship thruster's tint, speed, drift and jitter. onDraw fetches programs, textures and meshes
 * by name, and loadShaders loads most of them.
 */
package syvavo.guardians.wallpaper;

import android.opengl.GLES20;
import android.view.MotionEvent;

import valrarix._engine30.Camera;
import valrarix._engine30.Color4;
import valrarix._engine30.DebugUtil;
import valrarix._engine30.GlApi;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

public class StarfieldScene extends SceneBase {
	private static final Vector3 swipeAxis = new Vector3(1, 0, 0);
	private final Camera camera = new Camera(1);
	private FadingThrusterEffect ship;
	private ThrusterEffect logo;

	private float flyTimer = 0;

	/**
	 * Five gradient stops that setBattery samples by battery fraction. Alpha falls from 0.5 to 0
	 * across the stops.
	 */
	protected final Color4[] starColors = {
			new Color4(1, 0.0f, 0.0f, 0.5f),
			new Color4(0.75f,0.25f,0.25f, 0.25f),
			new Color4(0.5f,0.5f,0.5f, 0.1f),
			new Color4(0.25f,0.75f,0.75f, 0),
			new Color4(0,1,1, 0)};
							  
	/**
	 * Five stops each for ship speed, drift and jitter, blended by battery fraction in the same
	 * way as starColors.
	 */
	private final float[] xOffsets = {0, 2, 3, 5, 7};
	private final float[] yOffsets = {-1, -2.5f, -5, -7.5f, -10};
	private final float[] zOffsets = {0.7f, 0.6f, 0.5f, 0.4f, 0.3f};

	
	/**
	 * Scroll offsets for the background and for star layers 1 to 3, each kept in [0,1).
	 */
	private float starsOffset = 0;
	private float stars1Offset = 0;
	private float stars2Offset = 0;
	private float stars3Offset = 0;
	
	public StarfieldScene() {
		camera.lookAt(0, -3.5f, 0, 0, 0, 0, 0, 0, 1);
		ship = new FadingThrusterEffect();
		// The ship thruster starts inactive and runs only after a fling.
		ship.active = false;
		logo = new ThrusterEffect();
	}

	@Override
	public void onTick(float deltaTime, float elapsedTime) {
		super.onTick(deltaTime, elapsedTime);
		float shipFade = 0;

		if(ship.active) {
			// flyTimer starts at 5 on fling and is spent by frame time.
			flyTimer -= deltaTime;
			// Eases the fade as 1-(t-1)^2 with t = flyTimer/5. At flyTimer 5 this gives 1, at 2.5
			// it gives 0.75, and at 0 it gives 0, so the fade drops slowly at first and fast at
			// the end.
			float tt = DebugUtil.clamp(flyTimer/5, 0, 1);
			float tb = tt - 1;
			tt = 1 - (tb * tb);
			tt = DebugUtil.saturate(tt);

			shipFade = tt;
			ship.setFade(tt);
			// At timer expiry t is 0, so the fade is already 0. The flight stops and the logo
			// thruster takes over.
			if(flyTimer <= 0) {
				ship.active = false;
				logo.active = true;
			}
		}
		
		// Both effects update every frame whether or not they are active.
		ship.update(deltaTime);
		logo.update(deltaTime);
		
		// Each layer scrolls at its own rate per second. During a flight shipFade multiplies the
		// rate by up to 6 (1+5), and the modulo wraps the offset so the texture repeats.
		starsOffset += 0.008f * deltaTime * (1 + shipFade * 5);
		starsOffset %= 1.0f;
		stars1Offset += 0.01f * deltaTime * (1 + shipFade * 5);
		stars1Offset %= 1.0f;
		stars2Offset += 0.025f * deltaTime * (1 + shipFade * 5);
		stars2Offset %= 1.0f;
		stars3Offset += 0.05f * deltaTime * (1 + shipFade * 5);
		stars3Offset %= 1;
	}

	@Override
	public void setBattery(float f, boolean charging) {
		super.setBattery(f, charging);
		// Blends the battery fraction across starColors into the inherited color, then tints the
		// ship thruster with it.
		DebugUtil.blendGradient(color, f, starColors, true);
		ship.setTint(color);
		ship.setSpeed(DebugUtil.lerpValues(f, xOffsets, true));
		ship.setDrift(DebugUtil.lerpValues(f, yOffsets, true));
		ship.setJitter(DebugUtil.lerpValues(f, zOffsets, true));
		
		
	}
	
	@Override
	public void onFling(MotionEvent e0, MotionEvent e1, float vx, float vy) {
		// After normalizing, the dot product with the x axis is the cosine of the fling angle.
		// |shift| > 0.85 therefore accepts flings within about 32 degrees of horizontal, in either
		// direction.
		Vector3 v = new Vector3(vx, vy, 0);
		v.normalize();
		float shift = Vector3.dot(v, swipeAxis);
		if(Math.abs(shift) > 0.85f && shift != 0) {
			logo.active = false;
			ship.active = true;
			// A new fling restarts a full five-second flight, even if one is already running.
			flyTimer = 5;
		}
	}

	@Override
	public void onDraw(RenderContext context) {
		// The background is drawn with blending and depth testing off, the star layers and
		// thrusters are blended on top, and the ship and logo meshes come last with depth testing
		// on.
		GlApi.instance.setClearColor(0, 0, 0, 0);
		GlApi.instance.setDepthFunc(GLES20.GL_LEQUAL);
		GlApi.instance.enable(GLES20.GL_CULL_FACE);
		GlApi.instance.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		context.setCamera(camera);

		GlApi.instance.disable(GLES20.GL_BLEND);
		GlApi.instance.disable(GLES20.GL_DEPTH_TEST);
		
		context.resetTransform();
		ShaderProgram mb;
		mb = context.shaders.getProgram("scroll");
		context.useShader(mb);
		mb.setUniform1i(15, 0);
		context.textures.bind("starfield");
		// Uniform 32 takes the layer's current scroll offset. It is set again before each draw
		// because the program is shared.
		mb.setUniform3f(32, starsOffset, 0, 0);
		context.drawMesh(context.meshes.get("stars_bg"));

		GlApi.instance.enable(GLES20.GL_BLEND);
		GlApi.instance.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		{
			context.resetTransform();
			mb = context.shaders.getProgram("scroll");
			context.useShader(mb);
			mb.setUniform1i(15, 0);
			
			context.textures.bind("stars_1");
			mb.setUniform3f(32, stars1Offset, 0, 0);
			// The same strip mesh is drawn three times, each with its own texture and offset.
			context.drawMesh(context.meshes.get("stars_scrolling"));
	
			context.textures.bind("stars_2");
			mb.setUniform3f(32, stars2Offset, 0, 0);
			context.drawMesh(context.meshes.get("stars_scrolling"));
	
			context.textures.bind("stars_3");
			mb.setUniform3f(32, stars3Offset, 0, 0);
			context.drawMesh(context.meshes.get("stars_scrolling"));
		}
		
		ship.draw(context, 0, 0, 0.3f);
		logo.draw(context, 0, 0, 0.3f);
		
		// Depth testing is turned back on only for the two meshes drawn last.
		GlApi.instance.enable(GLES20.GL_DEPTH_TEST);
		
		GlApi.instance.enable(GLES20.GL_BLEND);
		GlApi.instance.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		context.resetTransform();
		mb = context.shaders.getProgram("simple");
		context.useShader(mb);
		mb.setUniform1i(15, 0);
		
		context.textures.bind("milano_ship");
		
		context.drawMesh(context.meshes.get("milano_mesh"));
		
		context.resetTransform();
		mb = context.shaders.getProgram("simple");
		context.useShader(mb);
		mb.setUniform1i(15, 0);
		
		context.textures.bind("logo");
		
		context.drawMesh(context.meshes.get("logo_mesh"));
	}

	@Override
	public void onRelease(RenderContext context) {
	}

	@Override
	public void onSurfaceChanged(RenderContext context, int width, int height) {
		// Aspect follows the surface size; for example, 1080x1920 gives 0.5625.
		camera.setAspect((float)width/(float)height);

		camera.setPerspective(55, 3, 5);
	}
	
	@Override
	public void loadShaders(RenderContext context) {
		super.loadShaders(context);
		
		context.shaders.createProgram("scroll", "scroll_vs", "simple_ps");
		context.textures.load("starfield");
		context.textures.load("stars_1");
		context.textures.load("stars_2");
		context.textures.load("stars_3");
		context.textures.load("milano_ship");
		context.textures.load("logo");
		context.meshes.load("stars_bg");
		context.meshes.load("stars_scrolling");
		context.meshes.load("milano_mesh");
		context.meshes.load("logo_mesh");
		// The thruster effects load their own resources after the scene's.
		logo.load(context);
		ship.load(context);
	}

}
