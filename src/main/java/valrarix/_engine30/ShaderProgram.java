package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A linked shader program. Uniforms and attributes are set through fixed slot numbers that the
 * shader sources share by name:
 * <ul>
 * <li>uniforms: 15 s_diffuse, 21 s_second (samplers; setting one also makes its texture unit the
 * one the next bind goes to), 30 u_matrix, 31 u_mtx_modelviewproj, 32 u_offset, 33 u_uv (u, v,
 * glyph width), 34 u_scale, 35 u_rotation, 36 u_alpha, 40 u_decay, 41 u_draw_color, 42 u_color;</li>
 * <li>attributes: 0 a_position (3 floats), 2 a_color (4), 4 a_texcoord_0 (2), 6 a_center (3),
 * 12 a_rotation (1).</li>
 * </ul>
 */
public class ShaderProgram {
	static final int MVP_SLOT = 31;
	static final int DRAW_COLOR_SLOT = 41;

	private static final String[] NAMES = new String[43];
	private static final int[] SIZES = new int[13];
	static {
		NAMES[15] = "s_diffuse";
		NAMES[21] = "s_second";
		NAMES[30] = "u_matrix";
		NAMES[MVP_SLOT] = "u_mtx_modelviewproj";
		NAMES[32] = "u_offset";
		NAMES[33] = "u_uv";
		NAMES[34] = "u_scale";
		NAMES[35] = "u_rotation";
		NAMES[36] = "u_alpha";
		NAMES[40] = "u_decay";
		NAMES[DRAW_COLOR_SLOT] = "u_draw_color";
		NAMES[42] = "u_color";
		NAMES[0] = "a_position";
		NAMES[2] = "a_color";
		NAMES[4] = "a_texcoord_0";
		NAMES[6] = "a_center";
		NAMES[12] = "a_rotation";
		SIZES[0] = 3;
		SIZES[2] = 4;
		SIZES[4] = 2;
		SIZES[6] = 3;
		SIZES[12] = 1;
	}

	final int id;
	private final int[] locations = new int[NAMES.length];
	private final FloatBuffer matrix = DebugUtil.createFloatBuffer(16);

	public ShaderProgram(int vertexShader, int pixelShader) {
		GlApi gl = GlApi.instance;
		id = gl.createProgram();
		gl.attachShader(id, vertexShader);
		gl.attachShader(id, pixelShader);
		gl.linkProgram(id);
		IntBuffer status = DebugUtil.newIntBuffer(1);
		gl.getProgramiv(id, GLES20.GL_LINK_STATUS, status);
		if (status.get(0) == 0) {
			EngineLog.error("ShaderProgram: link error log:\n" + gl.getProgramInfoLog(id));
		}
		for (int slot = 0; slot < NAMES.length; slot++) {
			if (NAMES[slot] == null) {
				locations[slot] = -1;
			} else if (NAMES[slot].startsWith("a_")) {
				locations[slot] = gl.getAttribLocation(id, NAMES[slot]);
			} else {
				locations[slot] = gl.getUniformLocation(id, NAMES[slot]);
			}
		}
	}

	public void destroy() {
		GlApi.instance.deleteProgram(id);
	}

	public void setUniform1i(int slot, int value) {
		GlApi.instance.setUniform1i(locations[slot], value);
		if (NAMES[slot].startsWith("s_")) {
			GlApi.instance.setActiveTexture(GLES20.GL_TEXTURE0 + value);
		}
	}

	public void setUniform1f(int slot, float value) {
		GlApi.instance.setUniform1f(locations[slot], value);
	}

	public void setUniform3f(int slot, float x, float y, float z) {
		GlApi.instance.setUniform3f(locations[slot], x, y, z);
	}

	public void setUniform4f(int slot, float x, float y, float z, float w) {
		GlApi.instance.setUniform4f(locations[slot], x, y, z, w);
	}

	public void setUniformColor(int slot, Color4 color) {
		setUniform4f(slot, color.red, color.green, color.blue, color.alpha);
	}

	public void setMatrix(int slot, Matrix4 value) {
		setMatrix(slot, value.m);
	}

	void setMatrix(int slot, float[] value) {
		matrix.put(value).rewind();
		GlApi.instance.uniformMatrix4fv(locations[slot], 1, false, matrix);
	}

	/** Feeds an attribute from a buffer; an attribute the program lacks is skipped. */
	public void setBuffer(int slot, FloatBuffer data) {
		int location = locations[slot];
		if (location >= 0) {
			GlApi.instance.enableVertexAttribArray(location);
			GlApi.instance.vertexAttribPointerBuffer(location, SIZES[slot], GLES20.GL_FLOAT, false, 0, data);
		}
	}

	void disableBuffer(int slot) {
		if (locations[slot] >= 0) {
			GlApi.instance.disableVertexAttribArray(locations[slot]);
		}
	}
}
