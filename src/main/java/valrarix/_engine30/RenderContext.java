package valrarix._engine30;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a renderer draws with: the meshes, shader programs and textures it has loaded by name, the
 * camera, the model transform, the draw colour and the frame clock.
 */
public class RenderContext {
	/** The frame clock. */
	public static final class Timing {
		/** Seconds since the previous frame, and since the clock was reset. */
		public float delta, elapsed;
		/**
		 * nanoTime of the previous update; 0 before the first one.
		 */
		private long last;

		public void reset() {
			last = 0;
			delta = 0;
			elapsed = 0;
		}

		void update() {
			long now = System.nanoTime();
			// The first update after a reset gives delta 0, as there is no previous frame to
			// measure from; at 60 frames a second delta is about 0.0167.
			delta = last == 0 ? 0 : (now - last) / 1E9f;
			last = now;
			elapsed += delta;
		}
	}

	/** How the device moved since the last frame. */
	public static final class Motion extends Vector3 {
		public void reset() {
			set(0, 0, 0);
		}
	}

	/** Meshes by name, read from the raw resource {@code <name>_mesh} (see DrawBatch). */
	public static final class Meshes {
		private final HashMap<String, DrawBatch> meshes = new HashMap<String, DrawBatch>();

		public void load(String name) {
			if (meshes.containsKey(name)) {
				return;
			}
			try {
				InputStream in = AppContext.openStream(name + "_mesh");
				try {
					meshes.put(name, DrawBatch.read(in));
				} finally {
					// Closed even when reading throws.
					in.close();
				}
			} catch (Exception e) {
				EngineLog.error("Meshes: can't load " + name + ": " + e);
			}
		}

		/** The loaded mesh, or null. */
		public DrawBatch get(String name) {
			return meshes.get(name);
		}

		public void release(String name) {
			DrawBatch mesh = meshes.remove(name);
			if (mesh != null) {
				// Frees a GL buffer, so the GL context must be current.
				mesh.release();
			}
		}
	}

	/**
	 * Textures by name, read by the KTX loader and then the ETC1 loader. A texture no loader
	 * finds stays empty.
	 */
	public static final class Textures {
		private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
		private final TextureLoader[] loaders = { new KtxTextureLoader(), new Etc1TextureLoader() };

		/** load(name, false, true): repeating and mipmapped. */
		public void load(String name) {
			load(name, false, true);
		}

		/**
		 * @param clamp clamp the edges instead of repeating the image
		 * @param mipmaps upload the file's mip levels and filter between them
		 */
		public void load(String name, boolean clamp, boolean mipmaps) {
			// A name already loaded keeps its first clamp and mipmaps settings.
			if (textures.containsKey(name)) {
				return;
			}
			IntBuffer id = DebugUtil.createIntBuffer(1);
			GlApi gl = GlApi.instance;
			gl.genTextures(1, id);
			// Bound before the loaders run, since they get only the target and upload into the
			// texture bound there.
			gl.bindTexture(GLES20.GL_TEXTURE_2D, id.get(0));
			TextureData data = null;
			// The first loader that returns data wins; KTX is tried before ETC1.
			for (int i = 0; i < loaders.length && data == null; i++) {
				data = loaders[i].loadTexture(name, GLES20.GL_TEXTURE_2D, mipmaps);
			}
			// The id is still stored below, so later loads of this name do not retry.
			if (data == null) {
				EngineLog.error("Textures: can't load " + name);
			}
			int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
			gl.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
			gl.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
			gl.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					mipmaps ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
			gl.setTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			textures.put(name, id.get(0));
		}

		/** Binds the texture to the active unit, which the last sampler uniform set chose. */
		public void bind(String name) {
			Integer id = textures.get(name);
			// An unknown name binds 0, which leaves the unit with no texture.
			GlApi.instance.bindTexture(GLES20.GL_TEXTURE_2D, id != null ? id : 0);
		}

		public void release(String name) {
			Integer id = textures.remove(name);
			if (id != null) {
				IntBuffer ids = DebugUtil.createIntBuffer(1);
				ids.put(0, id);
				GlApi.instance.deleteTextures(1, ids);
			}
		}
	}

	public final Timing timing = new Timing();
	public final ArrayList<Vector3> touches = new ArrayList<Vector3>();
	public final Motion motion = new Motion();
	public final Meshes meshes = new Meshes();
	public final ShaderManager shaders = new ShaderManager();
	public final Textures textures = new Textures();

	private Camera camera = new Camera(1);
	private ShaderProgram program;
	private final float[] model = new float[16];
	private final float[] viewProjection = new float[16];
	private final float[] modelViewProjection = new float[16];
	/**
	 * Scratch arrays that every call reuses, so applyMatrix and project allocate nothing but must
	 * not run on two threads at once.
	 */
	private final float[] point = new float[4];
	private final float[] projected = new float[4];
	private final Color4 color = new Color4(1f, 1f, 1f, 1f);

	/** @param renderer the renderer that draws with it */
	public RenderContext(BaseRenderer renderer) {
		Matrix.setIdentityM(model, 0);
	}

	/** Advances the frame clock. */
	public void update() {
		timing.update();
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	public void resetTransform() {
		Matrix.setIdentityM(model, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(model, 0, x, y, z);
	}

	public void scale(float x, float y, float z) {
		Matrix.scaleM(model, 0, x, y, z);
	}

	/** Rotates by degrees about the axis (x, y, z). */
	public void rotate(float degrees, float x, float y, float z) {
		Matrix.rotateM(model, 0, degrees, x, y, z);
	}

	public void useShader(ShaderProgram program) {
		this.program = program;
		GlApi.instance.useProgram(program.id);
	}

	/** The draw colour, which the darkness set through DebugUtil.setDarkness dims. */
	public void setColor(float alpha, float red, float green, float blue) {
		// Takes alpha first, while Color4.set takes it last.
		color.set(red, green, blue, alpha);
	}

	public void resetColor() {
		color.set(1f, 1f, 1f, 1f);
	}

	/**
	 * Hands the program in use the camera's projection times view times the model transform,
	 * and the draw colour dimmed by the darkness.
	 */
	public void applyMatrix() {
		camera.getViewProjection(viewProjection);
		// Model on the right, so vertices take the model transform first, then the camera's.
		Matrix.multiplyMM(modelViewProjection, 0, viewProjection, 0, model, 0);
		// Needs useShader() first; with no program this throws NullPointerException.
		program.setMatrix(ShaderProgram.MVP_SLOT, modelViewProjection);
		// Darkness 0.25 scales red, green and blue by 0.75; alpha is left as is.
		float light = 1f - DebugUtil.darkness;
		program.setUniform4f(ShaderProgram.DRAW_COLOR_SLOT, color.red * light, color.green * light,
				color.blue * light, color.alpha);
	}

	public void drawMesh(DrawBatch mesh) {
		// A negative nextFrame draws frame 0 alone.
		drawAnimatedMesh(mesh, 0, -1, 0f);
	}

	/** Draws the mesh's frame blended toward nextFrame (see DrawBatch.begin). */
	public void drawAnimatedMesh(DrawBatch mesh, int frame, int nextFrame, float blend) {
		// The matrix and colour uniforms reach the program before begin() and draw() use it.
		applyMatrix();
		mesh.begin(program, frame, nextFrame, blend);
		mesh.draw();
		mesh.end();
	}

	/**
	 * Transforms the point (red, green, blue, alpha = x, y, z, w) by the model transform, the
	 * camera's view and its projection into clip space; dividing by w then gives -1..1 device
	 * coordinates. out may be in.
	 */
	public void project(Color4 in, Color4 out) {
		camera.getViewProjection(viewProjection);
		// The same matrix applyMatrix sends, so the result matches where the mesh is drawn.
		Matrix.multiplyMM(modelViewProjection, 0, viewProjection, 0, model, 0);
		point[0] = in.red;
		point[1] = in.green;
		point[2] = in.blue;
		point[3] = in.alpha;
		Matrix.multiplyMV(projected, 0, modelViewProjection, 0, point, 0);
		out.set(projected[0], projected[1], projected[2], projected[3]);
	}
}
