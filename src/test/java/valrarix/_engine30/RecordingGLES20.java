package valrarix._engine30;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Test helper: Robolectric's GLES20 shadow that also records what the engine hands to GL. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
	/**
	 * The fields are static because shadow methods are static, and they are shared across tests,
	 * so tests call clear() after their setup so that setup calls are not counted.
	 */
	static final List<String> sources = new ArrayList<>();
	/** level, width, height, internal format, image size of each compressed upload */
	static final List<int[]> uploads = new ArrayList<>();
	static final List<Integer> drawCounts = new ArrayList<>();
	/** The last attribute buffer set, by component count. */
	static final HashMap<Integer, Buffer> attributes = new HashMap<>();
	/**
	 * Written and read on the test thread only, unlike viewport.
	 */
	static float[] lastUniform4f;
	/** x, y, width, height of the last viewport set, from any thread */
	static volatile int[] viewport;

	static void clear() {
		sources.clear();
		uploads.clear();
		drawCounts.clear();
		attributes.clear();
		lastUniform4f = null;
		viewport = null;
	}

	@Implementation
	protected static void glShaderSource(int shader, String source) {
		sources.add(source);
	}

	@Implementation
	protected static void glCompressedTexImage2D(int target, int level, int format, int width, int height, int border, int size, Buffer data) {
		// Stored as level, width, height, format, size, which is not the order of the parameters.
		uploads.add(new int[] {level, width, height, format, size});
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int offset) {
		// Only the index count is kept; mode and type are ignored.
		drawCounts.add(count);
	}

	@Implementation
	protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer data) {
		// A later buffer with the same component count replaces the earlier one.
		attributes.put(size, data);
	}

	@Implementation
	protected static void glUniform4f(int location, float x, float y, float z, float w) {
		lastUniform4f = new float[] {x, y, z, w};
	}

	@Implementation
	protected static void glViewport(int x, int y, int width, int height) {
		// The render thread writes this while the test thread polls it, hence volatile.
		viewport = new int[] {x, y, width, height};
	}

	/** The last stencil write mask set */
	static int stencilMask;

	@Implementation
	protected static void glStencilMask(int mask) {
		stencilMask = mask;
	}
}
