package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ParticleSystemTest {
	@Test
	public void animationCyclesThroughEachFrameOnce() {
		ParticleSystem system = new ParticleSystem();
		// Spawning is off, so only the animation frame changes.
		system.spawning = false;
		system.frameCount = 2;
		system.framesPerSecond = 4;
		int[] frames = new int[4];
		for (int i = 0; i < frames.length; i++) {
			system.update(0.25f);
			frames[i] = system.frameIndex;
		}

		// At 4 fps each 0.25 s step advances one frame, and with 2 frames the index wraps back to
		// 0 after 1.
		assertArrayEquals(new int[] {1, 0, 1, 0}, frames);
	}

	@Test
	public void particlesDeadOnSpawnInALongFrameFreeTheirPlaces() {
		ParticleSystem system = new ParticleSystem() {
			@Override
			protected int maxParticles() {
				// With only two slots, new particles can spawn only if dead ones give their slot
				// back.
				return 2;
			}
		};
		// A 0.1 s interval with no jitter asks for 15 spawns in the 1.5 s frame.
		system.spawnInterval = 0.1f;
		system.spawnJitter = 0;
		// A 1.5 s frame ages the first spawns of its batch past their 1 s lifetime.
		system.update(1.5f);
		system.update(0.2f);

		// After the next 0.2 s, at least one slot must hold a live particle.
		assertTrue(system.particles[0].alive || system.particles[1].alive);
	}

	@Test
	public void bufferedDrawDrawsEveryParticleQuad() {
		AppContext.init(RuntimeEnvironment.getApplication());
		RenderContext rc = new RenderContext(null);
		rc.shaders.createProgram("p_basic", "particle_vs", "tint_ps");
		RecordingGLES20.clear();
		ParticleSystem system = new ParticleSystem();
		system.useBuffers = true;
		// A 1.5 s update fills the system, so the draw covers 32 particles.
		system.update(1.5f);

		system.draw(rc, 0, 0, 0);

		assertEquals(1, RecordingGLES20.drawCounts.size());
		// One draw call, with 6 indices per particle quad: 32 × 6 = 192.
		assertEquals(32 * 6, (int) RecordingGLES20.drawCounts.get(0));
	}
}
