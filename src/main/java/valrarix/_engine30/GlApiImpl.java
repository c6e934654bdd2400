package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * GlApi over GLES20. Calls that return values through a buffer use the int[] forms and copy the
 * values into the caller's buffer.
 */
final class GlApiImpl extends GlApi {
	private static int[] array(int count) {
		// At least one element: a count of 0 still gives an array, and a negative count does not
		// throw NegativeArraySizeException here.
		return new int[Math.max(count, 1)];
	}

	private static void copy(int[] values, IntBuffer buffer, int count) {
		// Stops at the buffer's capacity, so a smaller buffer is filled only as far as it goes;
		// absolute puts leave its position alone.
		for (int i = 0; i < count && i < buffer.capacity(); i++) {
			buffer.put(i, values[i]);
		}
	}

	/**
	 * Returns one error flag and clears it; call until GL_NO_ERROR to drain them all.
	 */
	@Override public int getError() { return GLES20.glGetError(); }
	/**
	 * 0 means GL could not create the program.
	 */
	@Override public int createProgram() { return GLES20.glCreateProgram(); }
	/**
	 * -1 when the program has no active uniform of that name; GL ignores uniform calls at -1.
	 */
	@Override public int getUniformLocation(int program, String name) { return GLES20.glGetUniformLocation(program, name); }
	@Override public void setClearDepth(float depth) { GLES20.glClearDepthf(depth); }
	@Override public void setPolygonOffset(float factor, float units) { GLES20.glPolygonOffset(factor, units); }
	@Override public void setClearColor(float r, float g, float b, float a) { GLES20.glClearColor(r, g, b, a); }
	@Override public void useProgram(int program) { GLES20.glUseProgram(program); }
	@Override public void setUniform1f(int location, float value) { GLES20.glUniform1f(location, value); }
	@Override public void setUniform1i(int location, int value) { GLES20.glUniform1i(location, value); }
	@Override public void setUniform3f(int location, float x, float y, float z) { GLES20.glUniform3f(location, x, y, z); }
	@Override public void setUniform4f(int location, float x, float y, float z, float w) { GLES20.glUniform4f(location, x, y, z, w); }
	@Override public void bindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer); }
	@Override public void setTexParameterf(int target, int pname, float param) { GLES20.glTexParameterf(target, pname, param); }
	@Override public void setViewport(int x, int y, int width, int height) { GLES20.glViewport(x, y, width, height); }
	@Override public void texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {
		GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
	}
	@Override public void texSubImage2D(int target, int level, int x, int y, int width, int height, int format, Buffer pixels) {
		// The component type is always GL_UNSIGNED_BYTE; callers choose only the format.
		GLES20.glTexSubImage2D(target, level, x, y, width, height, format, GLES20.GL_UNSIGNED_BYTE, pixels);
	}
	@Override public void compressedTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int imageSize, Buffer data) {
		GLES20.glCompressedTexImage2D(target, level, internalFormat, width, height, border, imageSize, data);
	}
	@Override public void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
		// offset counts bytes into the buffer bound to GL_ARRAY_BUFFER.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
	}
	@Override public void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
		// Points at client memory; this form needs GL_ARRAY_BUFFER bound to 0, since a bound
		// buffer turns the pointer into an offset.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}
	@Override public void bufferData(int target, int nBytes, Buffer data, int usage) { GLES20.glBufferData(target, nBytes, data, usage); }
	/**
	 * offset counts bytes into the bound GL_ELEMENT_ARRAY_BUFFER.
	 */
	@Override public void drawElements(int mode, int count, int type, int offset) { GLES20.glDrawElements(mode, count, type, offset); }
	@Override public void getShaderiv(int shader, int pname, IntBuffer params) {
		int[] values = array(1);
		GLES20.glGetShaderiv(shader, pname, values, 0);
		copy(values, params, 1);
	}
	@Override public void uniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value);
	}
	@Override public void genBuffers(int n, IntBuffer buffers) {
		int[] ids = array(n);
		GLES20.glGenBuffers(n, ids, 0);
		copy(ids, buffers, n);
	}
	@Override public void setDepthMask(boolean flag) { GLES20.glDepthMask(flag); }
	@Override public void setColorMask(boolean r, boolean g, boolean b, boolean a) { GLES20.glColorMask(r, g, b, a); }
	/**
	 * -1 when the program has no active attribute of that name.
	 */
	@Override public int getAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
	/**
	 * Blocks until every GL command issued so far has finished.
	 */
	@Override public void finish() { GLES20.glFinish(); }
	@Override public void setLineWidth(float width) { GLES20.glLineWidth(width); }
	@Override public void clear(int mask) { GLES20.glClear(mask); }
	@Override public void attachShader(int program, int shader) { GLES20.glAttachShader(program, shader); }
	@Override public void setScissor(int x, int y, int width, int height) { GLES20.glScissor(x, y, width, height); }
	@Override public void getProgramiv(int program, int pname, IntBuffer params) {
		int[] values = array(1);
		GLES20.glGetProgramiv(program, pname, values, 0);
		copy(values, params, 1);
	}
	@Override public void deleteBuffers(int n, IntBuffer buffers) {
		int[] ids = array(n);
		// Absolute gets read the first n entries whatever the buffer's position.
		for (int i = 0; i < n; i++) ids[i] = buffers.get(i);
		GLES20.glDeleteBuffers(n, ids, 0);
	}
	/** 1 packs rows tightly (alignment 1); 0 restores GL's default alignment of 4. */
	@Override public void setPixelStore(int tight) { GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, tight != 0 ? 1 : 4); }
	@Override public void bindTexture(int target, int texture) { GLES20.glBindTexture(target, texture); }
	@Override public void shaderSource(int shader, String source) { GLES20.glShaderSource(shader, source); }
	@Override public void genTextures(int n, IntBuffer textures) {
		int[] ids = array(n);
		GLES20.glGenTextures(n, ids, 0);
		copy(ids, textures, n);
	}
	@Override public void compileShader(int shader) { GLES20.glCompileShader(shader); }
	@Override public void setBlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc(sfactor, dfactor); }
	@Override public void deleteTextures(int n, IntBuffer textures) {
		int[] ids = array(n);
		for (int i = 0; i < n; i++) ids[i] = textures.get(i);
		GLES20.glDeleteTextures(n, ids, 0);
	}
	/**
	 * 0 means GL could not create the shader.
	 */
	@Override public int createShader(int type) { return GLES20.glCreateShader(type); }
	@Override public void bindFramebuffer(int target, int framebuffer) { GLES20.glBindFramebuffer(target, framebuffer); }
	@Override public void getIntegerv(int pname, IntBuffer params) {
		// The caller's capacity sets how many values come back: GL_VIEWPORT needs a buffer of 4.
		int[] values = array(params.capacity());
		GLES20.glGetIntegerv(pname, values, 0);
		copy(values, params, params.capacity());
	}
	@Override public void setCullFace(int mode) { GLES20.glCullFace(mode); }
	@Override public void setHint(int target, int mode) { GLES20.glHint(target, mode); }
	@Override public void linkProgram(int program) { GLES20.glLinkProgram(program); }
	@Override public void setActiveTexture(int texture) { GLES20.glActiveTexture(texture); }
	@Override public void setDepthFunc(int func) { GLES20.glDepthFunc(func); }
	@Override public void disable(int cap) { GLES20.glDisable(cap); }
	@Override public void enableVertexAttribArray(int index) { GLES20.glEnableVertexAttribArray(index); }
	@Override public void enable(int cap) { GLES20.glEnable(cap); }
	@Override public void disableVertexAttribArray(int index) { GLES20.glDisableVertexAttribArray(index); }
	@Override public void setFrontFace(int mode) { GLES20.glFrontFace(mode); }
	@Override public String getShaderInfoLog(int shader) { return GLES20.glGetShaderInfoLog(shader); }
	@Override public String getProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program); }
	/** "" when no context is current, where GL answers null. */
	@Override public String getString(int name) {
		String value = GLES20.glGetString(name);
		return value != null ? value : "";
	}
	@Override public void setBlendEquation(int mode) { GLES20.glBlendEquation(mode); }
	@Override public void setStencilMask(int mask) { GLES20.glStencilMask(mask); }
	/**
	 * GL defers the deletion while the shader is attached to a program.
	 */
	@Override public void deleteShader(int shader) { GLES20.glDeleteShader(shader); }
	/**
	 * GL defers the deletion while the program is in use.
	 */
	@Override public void deleteProgram(int program) { GLES20.glDeleteProgram(program); }
}
