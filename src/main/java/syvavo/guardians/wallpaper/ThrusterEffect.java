package syvavo.guardians.wallpaper;

import valrarix._engine30.Particle;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderContext;

/**
 * A thruster plume: glowing particles streaming away from where it is drawn while it is active;
 * once it is not, the particles still flying die out.
 */
public class ThrusterEffect extends ParticleSystem {
	public boolean active = true;
	/** Velocity of new particles along x and y, and how far they scatter. */
	protected float speed = 2, drift = -1, jitter = 0.3f;

	public ThrusterEffect() {
		textureName = "thruster";
		spawnInterval = 0.05f;
		spawnJitter = 0.02f;
		startColor.set(1, 0.8f, 0.5f, 1);
		endColor.set(1, 0.2f, 0, 0);
		updateTinted();
	}

	public void load(RenderContext context) {
		context.shaders.createProgram(programName, "particle_vs", "tint_ps");
		context.meshes.load(meshName);
		context.textures.load(textureName);
	}

	@Override
	public void update(float delta) {
		spawning = active;
		super.update(delta);
	}

	@Override
	public void initParticle(Particle p) {
		super.initParticle(p);
		p.lifetime = 0.6f;
		p.startVelocity.set(speed, drift, RandomUtil.range(-jitter, jitter));
		p.endVelocity.set(speed * 0.5f, drift * 0.5f, RandomUtil.range(-jitter, jitter));
		p.startScale.set(0.1f, 0.1f, 0.1f);
		p.endScale.set(0.3f, 0.3f, 0.3f);
	}
}
