/*
 * Compiles and caches GLES 2.0 shader programs by name, and falls back to a built-in default
 * program when a lookup or a build fails. createProgram reads source through readSource, which
 * expands #include lines, and prepends define lines. It then compiles through compileShader and
 * caches each shader id under its name plus defines, so later programs share it. getProgram
 * remembers the last program it returned. unloadAll frees everything and then rebuilds the
 * default.
 */
package valrarix._engine30;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.HashMap;

import android.opengl.GLES20;

public final class ShaderManager
{
	public ShaderManager()
	{
		currentName = null;
		currentProgram = null;
		
		programs = new HashMap<String, ShaderProgram>();
		shaderIds = new HashMap<String, Integer>();
		
		defaultReady = false;
	}
	
	/**
	 * On a miss, logs an error and stores the "def" program under the requested name, so later
	 * calls with that name return the default without logging.
	 */
	public ShaderProgram getProgram(String name)
	{
		ShaderProgram result;
		
		// First check to see if we're already looking at this one
		if (name == currentName) {
			result = currentProgram;
		} else {
			// Next try looking up the requested ShaderModel
			try {
				result = programs.get(name);
				if (result == null) {
					throw new Exception();
				}
				currentProgram = result;
				currentName = name;
			} catch (Exception e) {
				// If we didn't find the requested ShaderModel, create a new
				// link to the default
				EngineLog.error("ERROR: couldn't find ShaderProgram: " + name);
				result = programs.get("def");
				programs.put(name, result);
			}
		}

		return result;
	}
	
	public ShaderProgram createProgram(String name, String vertexShader, String pixelShader, String... defines)
	{
		ShaderProgram result;
		
		// A name that getProgram() mapped to the default (or to nothing yet) is still built here.
		if (programs.get(name) != null && programs.get(name) != programs.get("def")) {
			EngineLog.info("ShaderManager: Already have a program with name: " + name);
			result = programs.get(name);
		} else {
			// A lookup may have cached the default under this name; it is looked up again.
			if (name == currentName) {
				currentName = null;
			}
			if (!defaultReady) {
				createDefault();
			}
			
			try {
				EngineLog.info("ShaderManager reading " + vertexShader + ", " + pixelShader);
				// Both shaders get the same defines; defines "A","B" prepend the lines A and B to
				// each source.
				int vsId = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader, defines);
				int psId = loadShader(GLES20.GL_FRAGMENT_SHADER, pixelShader, defines);
				
				result = new ShaderProgram(vsId, psId);
				programs.put(name, result);
			} catch (Exception e) {
				EngineLog.error("CreateProgram: Error creating new ShaderProgram " + name + "!");
				e.printStackTrace();
				// In case of an exception, create a link to the default program
				EngineLog.info("CreateProgram: Creating from default!");
				// With no defines these names hit the ids that createDefault stored under "def_vs"
				// and "def_ps", which the call above guarantees, so nothing is read or compiled
				// again.
				int vId = loadShader(GLES20.GL_VERTEX_SHADER, "def_vs");
				int pId = loadShader(GLES20.GL_FRAGMENT_SHADER, "def_ps");
				
				result = new ShaderProgram(vId, pId);
				programs.put(name, result);
			}
		}
		
		return result;
	}
	
	public void unloadAll()
	{
		EngineLog.info("ShaderManager unloading all shaders");
		for (ShaderProgram p : programs.values()) {
			p.destroy();
		}
		defaultReady = false;
		programs.clear();
		currentName = null;
		currentProgram = null;
		
		// Every cached shader id is deleted, including the default's, before createDefault
		// recompiles them and registers "def" again.
		for (int id : shaderIds.values()) {
			GlApi.instance.deleteShader(id);
		}
		shaderIds.clear();
		
		createDefault();
	}
	
	private int compileShader(int type, String src)
	{
		// A zero id from createShader throws; a failed compile status logs the compiler's info log
		// and then throws.
		int result = GlApi.instance.createShader(type);
		if (result == 0)
		{
			throw new RuntimeException("ShaderManager: error creating the shader object.");
		} else {
			GlApi.instance.shaderSource(result, src);
			GlApi.instance.compileShader(result);
			
			IntBuffer iBuffer = DebugUtil.newIntBuffer(1);
			GlApi.instance.getShaderiv(result, GLES20.GL_COMPILE_STATUS, iBuffer);
			if (iBuffer.get(0) == 0) {
				EngineLog.error("ShaderManager: compile error log:\n" + GlApi.instance.getShaderInfoLog(result));
				throw new RuntimeException("ShaderManager: error compiling the shader.");
			}
		}
		
		return result;
	}
	
	private int loadShader(int type, String name, String... defines)
	{
        // Prepend the name and define string to the real list of defines for
        // matching
        String temp = "";
        String tempDefs = "";
        for (String d : defines) {
            tempDefs += d + "\n";
            temp += ";" + d;
        }
		// Check to see if the requested defines have been used
		Integer id = shaderIds.get(name+temp);
		if (id == null) {
			String include;
			try {
				include = tempDefs + readSource(name);
			} catch (Exception e) {
				// A read failure becomes a RuntimeException, which createProgram catches to fall
				// back to the default shaders.
				throw new RuntimeException("ShaderManager: error loading " + name);
			}
			
			id = compileShader(type, include);
			
			shaderIds.put(name + temp, id);
		}
		
		return id;
	}
	
	private String readSource(String name)
		throws IOException
	{
		String src = "";
		InputStream t = AppContext.openStream(name);
		BufferedReader in = new BufferedReader(new InputStreamReader(t), 4096);
		String s;
		while ((s = in.readLine()) != null) {
			// A line whose first whitespace-separated token is #include is replaced by the fully
			// expanded text of the named file, with its extension dropped, so "#include
			// common.glsl" reads "common".
			String[] a = s.split("\\s");
			if (a.length > 0 && a[0].contentEquals("#include")) {
				String incName = a[1];
				if (incName.contains(".")) {incName = incName.split("\\.")[0];}
				try {
					s = readSource(incName);
				} catch (Exception e) {
					EngineLog.error("ShaderManager: error loading include file: " + incName);
					throw e;
				}
			}
			src += s + "\n";
		}
		in.close();
		
		return src;
	}
	
	private void createDefault()
	{
		// The fragment shader colours pixels from the texture coordinates rather than sampling
		// s_diffuse.
		if (!defaultReady)
		{
			int vsId = compileShader(GLES20.GL_VERTEX_SHADER,
					  "attribute vec4 a_position;  " +
					"\n" +
					  "attribute vec2 a_texcoord_0;  " +
					"\n" +
					  "varying vec2 v_texcoord_0;  " +
					"\n" +
					  "uniform mat4 u_mtx_modelviewproj;  " +
					"\n" +
					  "void main()  " +
					"\n" +
					  "{  " +
					"\n" +
					  "\tgl_Position = u_mtx_modelviewproj * a_position;  " +
					"\n" +
					  "\tv_texcoord_0 = a_texcoord_0;  " +
					"\n" +
					  "}  " +
					"\n" +
					"");
			int psId = compileShader(GLES20.GL_FRAGMENT_SHADER,
					  "precision mediump float;  " +
					"\n" +
					  "varying vec2 v_texcoord_0;  " +
					"\n" +
					  "uniform sampler2D s_diffuse;  " +
					"\n" +
					  "void main()  " +
					"\n" +
					  "{  " +
					"\n" +
					  "\tgl_FragColor = vec4( v_texcoord_0.x, 1.0, v_texcoord_0.y, 1.0 );  " +
					"\n" +
					  "}  " +
					"\n" +
					"");
			
			// These bare names are the keys loadShader builds when no defines are given.
			shaderIds.put("def_vs", vsId);
			shaderIds.put("def_ps", psId);
			
			ShaderProgram p = new ShaderProgram(vsId, psId);
			programs.put("def", p);
			defaultReady = true;
		}
	}
	
	/**
	 * Last name and program returned by getProgram; createProgram clears the name when it rebuilds
	 * that name.
	 */
	private String currentName;
	private ShaderProgram currentProgram;
	
	private HashMap<String, ShaderProgram> programs;
	private HashMap<String, Integer> shaderIds;
	
	private boolean defaultReady;
}
