package syvavo.guardians.wallpaper;

import valrarix._engine30.Particle;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderContext;

/**
 * Steam drifting up behind the platform: wide, slow, fading puffs.
 */
public class SteamEffect extends ParticleSystem {

	public SteamEffect() {
		textureName = "steam";
		spawnInterval = 0.3f;
		spreadX = 2.5f;
		startColor.set(0.3f, 0.3f, 0.35f, 0.3f);
		endColor.set(0, 0, 0, 0);
		updateTinted();
	}

	public void loadTextures(RenderContext context) {
		context.shaders.createProgram(programName, "particle_vs", "tint_ps");
		context.meshes.load(meshName);
		context.textures.load(textureName);
	}

	@Override
	public void initParticle(Particle p) {
		super.initParticle(p);
		p.lifetime = 6;
		p.startVelocity.set(RandomUtil.range(-0.05f, 0.05f), 0, 0.15f);
		p.endVelocity.set(0, 0, 0.05f);
		p.startScale.set(0.5f, 0.5f, 0.5f);
		p.endScale.set(1.5f, 1.5f, 1.5f);
	}
}
