package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ShaderManagerTest {
	private ShaderManager shaders;

	@Before
	public void setUp() {
		AppContext.init(RuntimeEnvironment.getApplication());
		shaders = new ShaderManager();
		// Cleared after the manager is built, so only GL calls made inside each test are recorded.
		RecordingGLES20.clear();
	}

	@Test
	public void buildsProgramFromRawSourcesWithIncludes() {
		ShaderProgram program = shaders.createProgram("tint", "simple_vs", "tint_ps");

		assertSame(program, shaders.getProgram("tint"));
		// A program built from its own sources, not the default fallback.
		assertNotSame(shaders.getProgram("def"), program);
		// the default program's two sources come first
		String pixel = RecordingGLES20.sources.get(RecordingGLES20.sources.size() - 1);
		assertTrue(pixel.contains("uniform vec4 u_draw_color;"));
		assertTrue(pixel.contains("uniform vec4 u_color;"));
		// Includes are expanded into the text, so no directive reaches the compiler.
		assertFalse(pixel.contains("#include"));
	}

	@Test
	public void definesComeFirstAndEachSourceCompilesOnce() {
		shaders.createProgram("a", "simple_vs", "simple_ps", "#define FAST");
		int compiled = RecordingGLES20.sources.size();
		shaders.createProgram("b", "simple_vs", "simple_ps", "#define FAST");

		// The same sources with the same define are reused, so the second program adds no compile.
		assertEquals(compiled, RecordingGLES20.sources.size());
		assertTrue(RecordingGLES20.sources.get(compiled - 1).startsWith("#define FAST\n"));
	}

	@Test
	public void missingSourceOrProgramFallsBackToDefault() {
		int before = RecordingGLES20.sources.size();
		ShaderProgram program = shaders.createProgram("broken", "simple_vs", "no_such_ps");

		assertSame(program, shaders.getProgram("broken"));
		// An unknown or failed name yields the default program.
		assertSame(shaders.getProgram("def"), shaders.getProgram("never_made"));
		// only the default's sources and simple_vs reached GL
		assertEquals(before + 3, RecordingGLES20.sources.size());
	}

	@Test
	public void programAskedForBeforeItIsCreatedIsStillBuilt() {
		shaders.createProgram("a", "simple_vs", "simple_ps");
		// Lookups before creation give the default, yet that answer must not stay stored under the
		// name.
		shaders.getProgram("tint");
		shaders.getProgram("tint");
		ShaderProgram program = shaders.createProgram("tint", "simple_vs", "tint_ps");

		assertSame(program, shaders.getProgram("tint"));
		assertNotSame(shaders.getProgram("def"), program);
	}

	@Test
	public void unloadAllForgetsTheProgramLastAskedFor() {
		ShaderProgram old = shaders.createProgram("tint", "simple_vs", "tint_ps");
		// This lookup is remembered; unloadAll has to drop it, or the old program would be
		// returned.
		shaders.getProgram("tint");
		shaders.unloadAll();

		assertNotSame(old, shaders.getProgram("tint"));
	}
}
