package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class DrawBatchTest {
	/**
	 * The header gives 2 frames, 3 vertices and 3 indices, and "#" starts a comment. Each frame
	 * line holds 3 vertices of 5 numbers; the first 3 numbers are the position.
	 */
	private static final String TWO_FRAMES = "mesh 2 3 3 # frames, vertices, indices\n0 1 2\n"
			+ "0 0 0 0 0   1 0 0 1 0   0 0 1 0 1\n"
			+ "0 0 0 0 0   3 0 0 1 0   0 0 5 0 1\n";

	private RenderContext rc;
	private ShaderProgram program;

	@Before
	public void setUp() {
		AppContext.init(RuntimeEnvironment.getApplication());
		rc = new RenderContext(null);
		program = rc.shaders.createProgram("simple", "simple_vs", "simple_ps");
		rc.useShader(program);
		RecordingGLES20.clear();
	}

	@Test
	public void meshFileLoadsAndDraws() {
		rc.meshes.load("plane_16x16");
		rc.drawMesh(rc.meshes.get("plane_16x16"));

		assertEquals(1, RecordingGLES20.drawCounts.size());
		// 6 indices, that is, two triangles. positions()[3] is the second vertex's x.
		assertEquals(6, (int) RecordingGLES20.drawCounts.get(0));
		assertEquals(0.5f, positions()[3], 0f);
		// An unknown mesh name gives null rather than throwing.
		assertNull(rc.meshes.get("no_such_mesh"));
	}

	@Test
	public void framesBlendAndWrap() throws IOException {
		DrawBatch mesh = DrawBatch.read(new ByteArrayInputStream(TWO_FRAMES.getBytes()));

		mesh.begin(program, 0, 1, 0.25f);
		mesh.draw();
		mesh.draw();
		mesh.end();
		// Blending 0.25 of the way from frame 0 to frame 1: x goes 1 + 0.25 × (3 − 1) = 1.5 and z
		// goes 1 + 0.25 × (5 − 1) = 2.
		assertArrayEquals(new float[] {0, 0, 0, 1.5f, 0, 0, 0, 0, 2}, positions(), 1e-6f);
		assertEquals(2, RecordingGLES20.drawCounts.size());

		mesh.begin(program, 3, -1, 0.7f);
		// Both frames wrap to frame 1 (3 mod 2, and −1 wraps to 1), so the blend factor changes
		// nothing.
		assertArrayEquals(new float[] {0, 0, 0, 3, 0, 0, 0, 0, 5}, positions(), 0f);
	}

	@Test
	public void shortOrBadFileIsRejected() {
		// The inputs are, in turn: too few vertex numbers, a non-number in a vertex, and a wrong
		// header word. Each must fail with IOException.
		for (String text : new String[] {"mesh 1 3 3 0 1 2 0 0 0", "mesh 1 1 0 0 0 x 0 0", "obj 1 1 0"}) {
			try {
				DrawBatch.read(new ByteArrayInputStream(text.getBytes()));
				fail(text);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void drawColourIsDimmedByDarkness() {
		rc.meshes.load("plane_16x16");
		rc.setColor(1f, 1f, 0.5f, 1f);
		DebugUtil.setDarkness(0.5f);
		rc.drawMesh(rc.meshes.get("plane_16x16"));
		// Darkness is global, so it is reset before the assertion can fail, and other tests still
		// draw undimmed.
		DebugUtil.setDarkness(0f);

		assertArrayEquals(new float[] {0.5f, 0.25f, 0.5f, 1f}, RecordingGLES20.lastUniform4f, 0f);
	}

	@Test
	public void projectGivesDeviceCoordinates() {
		Camera camera = new Camera(1);
		camera.setPerspective(60, 1, 100);
		// The camera sits 50 units down the y axis, looks at the origin and has z up.
		camera.lookAt(0, -50, 0, 0, 0, 0, 0, 0, 1);
		rc.setCamera(camera);
		Color4 p = new Color4(0, 0, 0, 1);

		rc.project(p, p);
		// The origin projects to the centre once divided by w, which is kept in alpha.
		assertEquals(0f, p.red / p.alpha, 1e-6f);
		assertEquals(0f, p.green / p.alpha, 1e-6f);

		rc.translate(5, 0, 5);
		p.set(0, 0, 0, 1);
		rc.project(p, p);
		float x = p.red / p.alpha;
		assertEquals(x, p.green / p.alpha, 1e-5f);
		// (5, 0, 5) lies 50 units away, so x = 5 / (50 · tan 30°) ≈ 0.1732, and y must equal it.
		assertEquals(5 / (50 * (float) Math.tan(Math.toRadians(30))), x, 1e-5f);
	}

	private static float[] positions() {
		// Attributes are keyed by component count, and 3 is the position buffer.
		FloatBuffer buffer = (FloatBuffer) RecordingGLES20.attributes.get(3);
		float[] values = new float[buffer.capacity()];
		for (int i = 0; i < values.length; i++) {
			values[i] = buffer.get(i);
		}
		return values;
	}
}
