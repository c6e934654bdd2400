/*
 * Puts OpenGL ES 2.0 behind one abstract API with a single shared implementation, and keeps the
 * device's GL capabilities in static fields. initialize(), run once while a GL context is current,
 * fills in the vendor, the renderer, the compressed texture formats, the maximum texture size and
 * the half-float flag. Until then the static getters return the built-in defaults. checkError()
 * drains and logs all pending GL errors, prints a stack trace, and puts the tracked state back to
 * defaults through setDefaultState().
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

/**
 * Convenience/utility class for GL -- stores information about system capabilities and checks for errors.
 */
public abstract class GlApi {
	/**
	 * The one shared implementation; every static helper here sends its GL calls through it.
	 */
	static public final GlApi instance = new GlApiImpl();
	
	/**
	 * These hold placeholder text until initialize() copies in the strings the driver reports.
	 */
	public static String vendor = "not enumerated";
	public static String renderer = "not enumerated";
	
	private static boolean initialized = false;
	private static String extensions = "";
	private static int[] compressedFormats = {};
	/**
	 * Default used before initialize(): 64, with its power-of-two form worked out when the class
	 * loads.
	 */
	private static int maxTextureSize = 64;
	private static int maxTextureSizePow2 = DebugUtil.toPowerOfTwo(maxTextureSize); 
	private static boolean halfFloatSupported = false;
	
	/**
	 * Returns 64 until initialize() has stored the device's limit.
	 */
	public static int getMaxTextureSize() {
		ensureInitialized();
		return maxTextureSize;
	}
	
	public static int getMaxTextureSizePow2() {
		ensureInitialized();
		return maxTextureSizePow2;
	}
	
	public static boolean isInitialized() { return initialized; }
	/**
	 * A return of 0 means no error, and checkError() loops until it sees that value.
	 */
	public abstract int getError();
	
	/**
	 * GL can hold several error flags at once, and each getError() call returns and clears one of
	 * them. The loop therefore drains them all, and the trace and state reset run only once, after
	 * the last one.
	 */
	public static void checkError() {
		int err = GlApi.instance.getError();
		boolean outputTrace = false;
		while(err != 0) {			
			outputTrace = true;
			
			switch(err) {
			case GLES20.GL_INVALID_ENUM: {
				EngineLog.error("OpenGL error: GL_INVALID_ENUM");
				break;
			}
			case GLES20.GL_INVALID_VALUE: {
				EngineLog.error("OpenGL error: GL_INVALID_VALUE");
				break;
			}
			case GLES20.GL_INVALID_OPERATION: {
				EngineLog.error("OpenGL error: GL_INVALID_OPERATION");
				break;
			}
			case GLES20.GL_OUT_OF_MEMORY: {
				EngineLog.error("OpenGL error: GL_OUT_OF_MEMORY");
				break;
			}
			case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION: {
				EngineLog.error("OpenGL error: GL_INVALID_FRAMEBUFFER_OPERATION");
				break;
			}
			default: {
				// Locale.ENGLISH keeps the hex text the same whatever the device's locale.
				EngineLog.error("OpenGL error: " + String.format(Locale.ENGLISH, "UNKNOWN (0x%x)", err));
				break;
			}
			}
			err = GlApi.instance.getError();
		}
		if(outputTrace) {
			EngineLog.error("Stack trace: ");
			StackTraceElement[] stack = DebugUtil.getStackTrace();
			// The loop starts at index 1, so the first stack element is not printed.
			for(int i = 1; i < stack.length; ++i) {
				StackTraceElement el = stack[i];
				EngineLog.log("    %s.%s()   (%s: %d)", el.getClassName(), el.getMethodName(), el.getFileName(), el.getLineNumber());
			}
			// After any error, tracked state goes back to defaults so later drawing starts from
			// known settings.
			setDefaultState();
		}
	}
	
	/**
	 * Sets every tracked state to a non-default value first, then back to the GL defaults.
	 */
	public static void setDefaultState() {
		// Non-default values
		instance.setLineWidth(0.45f);
		// Moving each state to a non-default value first makes the later call that restores the
		// default a real change of value, not a repeat of the value passed last.
		instance.enable(GLES20.GL_CULL_FACE);
		instance.setCullFace(GLES20.GL_FRONT);
		instance.setFrontFace(GLES20.GL_CW);

		instance.setPolygonOffset(1.33f,  0.26f);
		instance.enable(GLES20.GL_POLYGON_OFFSET_FILL);
		
		instance.enable(GLES20.GL_SCISSOR_TEST);
		instance.enable(GLES20.GL_STENCIL_TEST);
		
		instance.enable(GLES20.GL_DEPTH_TEST);
		instance.setDepthFunc(GLES20.GL_GREATER);
		instance.enable(GLES20.GL_BLEND);
		instance.setBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE);
		
		instance.disable(GLES20.GL_DITHER);
		instance.setColorMask(false, false, false, false);
		instance.setDepthMask(false);
		instance.setStencilMask(0);
		instance.setClearColor(1f, 1f, 1f, 1f);
		instance.setClearDepth(0f);
		instance.setPixelStore(1);
		
		// Reset defaults
		instance.setLineWidth(1f);
		instance.disable(GLES20.GL_CULL_FACE);
		instance.setCullFace(GLES20.GL_BACK);
		instance.setFrontFace(GLES20.GL_CCW);
		instance.setPolygonOffset(0f, 0f);
		
		instance.disable(GLES20.GL_POLYGON_OFFSET_FILL);
		instance.disable(GLES20.GL_SCISSOR_TEST);
		instance.disable(GLES20.GL_STENCIL_TEST);

		instance.disable(GLES20.GL_DEPTH_TEST);
		instance.setDepthFunc(GLES20.GL_LESS);
		instance.disable(GLES20.GL_BLEND);
		instance.setBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
		
		instance.enable(GLES20.GL_DITHER);		
		instance.setColorMask(true, true, true, true);
		instance.setDepthMask(true);
		// 0xFFFFFFFF is -1 as a Java int and sets every stencil bit writable.
		instance.setStencilMask(0xFFFFFFFF);
		instance.setClearColor(0f, 0f, 0f, 0f);
		instance.setClearDepth(1f);
		instance.setPixelStore(0);		
	}

	private static void ensureInitialized() {
	}

	/**
	 * Thin per-call wrappers over GLES20, implemented by the concrete class held in instance.
	 */
	public abstract int createProgram();
	public abstract int getUniformLocation(int program, String name);
	public abstract void setClearDepth(float depth);
	public abstract void setPolygonOffset(float factor, float units);
	public abstract void setClearColor(float r, float g, float b, float a);
	public abstract void useProgram(int program);
	public abstract void setUniform1f(int location, float value);
	public abstract void setUniform3f(int location, float x, float y, float z);
	public abstract void setUniform4f(int location, float x, float y, float z, float w);
	public abstract void bindBuffer(int target, int buffer);
	public abstract void setTexParameterf(int target, int pname, float param);
	public abstract void setViewport(int x, int y, int width, int height);
	public abstract void texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels);
	public abstract void texSubImage2D(int target, int level, int x, int y, int width, int height, int format, Buffer pixels);
	/**
	 * offset is a byte offset into the array buffer currently bound; the Buffer form below instead
	 * reads vertex data from client memory.
	 */
	public abstract void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset);
	public abstract void vertexAttribPointerBuffer(int index, int size, int type, boolean normalized, int stride, Buffer pointer);
	public abstract void bufferData(int target, int nBytes, Buffer data, int usage);
	public abstract void getShaderiv(int shader, int pname, IntBuffer params);
	public abstract void uniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value);
	public abstract void genBuffers(int numBuffers, IntBuffer buffers);
	public abstract void setDepthMask(boolean flag);
	public abstract void setColorMask(boolean r, boolean g, boolean b, boolean a);
	public abstract int getAttribLocation(int program, String name);
	public abstract void finish();
	public abstract void setLineWidth(float width);
	public abstract void clear(int mask);
	public abstract void attachShader(int program, int shader);
	public abstract void setScissor(int x, int y, int width, int height);
	public abstract void getProgramiv(int program, int pname, IntBuffer params);
	public abstract void deleteBuffers(int numBuffers, IntBuffer buffers);
	public abstract void setPixelStore(int tight);
	public abstract void bindTexture(int target, int texture);
	public abstract void shaderSource(int shader, String source);
	public abstract void genTextures(int numTextures, IntBuffer textures);
	public abstract void compileShader(int shader);
	public abstract void setBlendFunc(int sparam, int dparam);
	public abstract void deleteTextures(int numTextures, IntBuffer textures);
	public abstract int createShader(int type);
	public abstract void bindFramebuffer(int target, int framebuffer);
	public abstract void getIntegerv(int pname, IntBuffer parameterBuf);
	public abstract void setCullFace(int mode);
	public abstract void setHint(int target, int mode);
	public abstract void linkProgram(int program);
	public abstract void setActiveTexture(int texture);
	public abstract void setDepthFunc(int func);
	public abstract void disable(int cap);
	public abstract void enableVertexAttribArray(int location);
	public abstract void enable(int cap);
	public abstract void disableVertexAttribArray(int location);
	public abstract void setFrontFace(int mode);
	public abstract String getShaderInfoLog(int shader);
	public abstract String getProgramInfoLog(int program);
	public abstract String getString(int name);
	public abstract void setBlendEquation(int mode);
	public abstract void setStencilMask(int mask);
	public abstract void deleteShader(int shader);
	public abstract void deleteProgram(int program);
	public abstract void setUniform1i(int location, int value);
	public abstract void compressedTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int imageSize, Buffer data);
	/**
	 * offset is a byte offset into the element array buffer currently bound.
	 */
	public abstract void drawElements(int mode, int count, int type, int offset);
	
	/**
	 * Initialize system capabilities info.<br/>
	 * <br/>
	 * WARNING:  Requires GL context to be created first.
	 */
	public final void initialize() {
		// getString needs a current context; without one, none of the queries below can report
		// real values.
		vendor = new String(this.getString(GLES20.GL_VENDOR));
		renderer = new String(this.getString(GLES20.GL_RENDERER));
		
		IntBuffer int1buf = DebugUtil.newIntBuffer(1);
		
		// Get compressed formats
		this.getIntegerv(GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, int1buf);
		IntBuffer resources = DebugUtil.newIntBuffer(int1buf.get(0));
		this.getIntegerv(GLES20.GL_COMPRESSED_TEXTURE_FORMATS, resources);		
		compressedFormats = new int[int1buf.get(0)];
		// Copied into a plain int array so that isSupportedFormat() can scan it directly.
		resources.get(compressedFormats);

		// Get max texture size
		int1buf = DebugUtil.newIntBuffer(1);
		this.getIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, int1buf);
		maxTextureSize = int1buf.get(0);
		maxTextureSizePow2 = DebugUtil.toPowerOfTwo(maxTextureSize);

		// Get extensions
		extensions = new String(this.getString(GLES20.GL_EXTENSIONS));
		// Plain substring search on the driver's extension string.
		halfFloatSupported = extensions.contains("GL_OES_vertex_half_float");
		
		// Set only after every query above has run, so isInitialized() reports a complete
		// capability set.
		initialized = true;
	}
	
	/**
	 * Is the supplied texture format supported?
	 * @param format - the GL texture format/constant to check
	 * @return Whether the supplied format is in the list of supported compressed formats
	 */
	public static boolean isSupportedFormat(int format) {
		// The five uncompressed base formats always pass. Any other format must appear in the
		// compressed list, which stays empty before initialize(), so before that call only the
		// base formats pass.
		ensureInitialized();
		boolean ret = false;
		switch(format) {
		case GLES20.GL_ALPHA:
		case GLES20.GL_LUMINANCE:
		case GLES20.GL_LUMINANCE_ALPHA:
		case GLES20.GL_RGB:
		case GLES20.GL_RGBA: ret = true; break;
		default: {
			for(int i = 0; i < compressedFormats.length; i++) {
				if(format == compressedFormats[i]) {
					ret = true; break;
				}
			}
			break;
		}
		}

		return ret;
	}
	
	/**
	 * Does this device support half-float vertex buffers?
	 * 
	 * @return Whether the GL_OES_vertex_half_float extension was reported
	 */
	public final boolean supportsHalfFloat() {
		// Returns false until initialize() has read the extension string.
		ensureInitialized();
		return halfFloatSupported;
	}
}
