package valrarix._engine30;

import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * A triangle mesh with one or more frames of the same vertices, drawn whole or as a blend of two
 * frames (morphing). One begin() sets a frame up; each draw() after it draws the mesh once with
 * the program's current uniforms; end() finishes.
 * <p>
 * Mesh files are raw resources named {@code <mesh>_mesh} (e.g. {@code res/raw/plane_16x16_mesh.txt}),
 * plain text of whitespace-separated numbers, with {@code #} starting a comment to the end of the
 * line:
 * <pre>
 * mesh &lt;frames&gt; &lt;vertices&gt; &lt;indices&gt;
 * &lt;indices&gt; vertex indices, three per triangle, counter-clockwise
 * then for each frame, for each vertex: x y z u v
 * </pre>
 * A frame number past the last frame wraps around.
 */
public class DrawBatch {
	private final int frameCount;
	private final int vertexCount;
	private final float[][] frames;
	private final ShortBuffer indices;
	private final FloatBuffer positions;
	private final FloatBuffer texCoords;
	private int indexBuffer = -1;
	private ShaderProgram program;

	DrawBatch(float[][] frames, int vertexCount, short[] indexData) {
		this.frames = frames;
		this.frameCount = frames.length;
		this.vertexCount = vertexCount;
		// The array is wrapped, not copied, so later changes to indexData show in the buffer that
		// the first begin() uploads.
		indices = ShortBuffer.wrap(indexData);
		// Three floats per vertex for positions and two for texture coordinates; every begin()
		// rewrites them.
		positions = DebugUtil.createFloatBuffer(vertexCount * 3);
		texCoords = DebugUtil.createFloatBuffer(vertexCount * 2);
	}

	/** Reads a mesh file in the format above. */
	public static DrawBatch read(InputStream in) throws IOException {
		StreamTokenizer tokens = new StreamTokenizer(new InputStreamReader(in, "US-ASCII"));
		// Drops the default number parsing, so each number arrives as a word for Float.parseFloat.
		tokens.resetSyntax();
		tokens.wordChars(33, 126);
		tokens.whitespaceChars(0, 32);
		// Must follow wordChars, which would otherwise keep # as a word character.
		tokens.commentChar('#');
		if (tokens.nextToken() != StreamTokenizer.TT_WORD || !"mesh".equals(tokens.sval)) {
			throw new IOException("not a mesh file");
		}
		int frameCount = (int) number(tokens);
		int vertexCount = (int) number(tokens);
		short[] indexData = new short[(int) number(tokens)];
		for (int i = 0; i < indexData.length; i++) {
			// Floats go to short through int, so 40000 becomes -25536, whose bits
			// GL_UNSIGNED_SHORT reads back as 40000; indices up to 65535 survive.
			indexData[i] = (short) number(tokens);
		}
		// Five floats per vertex (x y z u v), so 4 vertices give 20 floats per frame.
		float[][] frames = new float[frameCount][vertexCount * 5];
		for (float[] frame : frames) {
			for (int i = 0; i < frame.length; i++) {
				frame[i] = number(tokens);
			}
		}
		return new DrawBatch(frames, vertexCount, indexData);
	}

	private static float number(StreamTokenizer tokens) throws IOException {
		// The end of input arrives as TT_EOF, not as a word, and lands here.
		if (tokens.nextToken() != StreamTokenizer.TT_WORD) {
			throw new IOException("mesh file ends early at line " + tokens.lineno());
		}
		try {
			return Float.parseFloat(tokens.sval);
		} catch (NumberFormatException e) {
			throw new IOException("not a number at line " + tokens.lineno() + ": " + tokens.sval);
		}
	}

	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * Sets up the vertices of frame, blended toward nextFrame by blend (0 = frame, 1 = nextFrame);
	 * a negative nextFrame draws frame alone.
	 */
	public void begin(ShaderProgram program, int frame, int nextFrame, float blend) {
		this.program = program;
		// With 5 frames, frame 7 draws frame 2; frame must not be negative, since a negative
		// remainder fails the array read.
		float[] a = frames[frame % frameCount];
		float[] b = nextFrame < 0 ? a : frames[nextFrame % frameCount];
		for (int v = 0; v < vertexCount; v++) {
			int i = v * 5;
			// Each component moves from a toward b: a 2, b 6 and blend 0.25 give 3.
			positions.put(v * 3, a[i] + (b[i] - a[i]) * blend);
			positions.put(v * 3 + 1, a[i + 1] + (b[i + 1] - a[i + 1]) * blend);
			positions.put(v * 3 + 2, a[i + 2] + (b[i + 2] - a[i + 2]) * blend);
			texCoords.put(v * 2, a[i + 3] + (b[i + 3] - a[i + 3]) * blend);
			texCoords.put(v * 2 + 1, a[i + 4] + (b[i + 4] - a[i + 4]) * blend);
		}
		// Slots 0 and 4 must match the ones end() disables.
		program.setBuffer(0, positions);
		program.setBuffer(4, texCoords);
		// The index buffer is uploaded on the first begin() and after release(); later calls only
		// bind it.
		if (indexBuffer == -1) {
			IntBuffer id = DebugUtil.createIntBuffer(1);
			GlApi.instance.genBuffers(1, id);
			indexBuffer = id.get(0);
			GlApi.instance.bindBuffer(IGlApiConstants.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
			// Two bytes per short index.
			GlApi.instance.bufferData(IGlApiConstants.GL_ELEMENT_ARRAY_BUFFER, indices.capacity() * 2, indices, IGlApiConstants.GL_STATIC_DRAW);
		} else {
			GlApi.instance.bindBuffer(IGlApiConstants.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		}
	}

	/** Draws the frame set up by begin(). */
	public void draw() {
		// Offset 0 reads from the element buffer that begin() bound, so begin() must come first.
		GlApi.instance.drawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, 0);
	}

	public void end() {
		// Only valid after begin(); with program null this throws NullPointerException.
		program.disableBuffer(0);
		program.disableBuffer(4);
		program = null;
	}

	/** Frees the index buffer; the next begin() uploads it again. */
	void release() {
		// -1 marks that no GL buffer is held, so a second release() does nothing.
		if (indexBuffer != -1) {
			IntBuffer id = DebugUtil.createIntBuffer(1);
			id.put(0, indexBuffer);
			GlApi.instance.deleteBuffers(1, id);
			indexBuffer = -1;
		}
	}
}
