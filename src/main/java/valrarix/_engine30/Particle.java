package valrarix._engine30;

/**
 * A single particle owned by a ParticleSystem.
 */
public class Particle {

	/**
	 * The owning system supplies the shared colours and tint flag read in update.
	 */
	final ParticleSystem system;
	public Vector3 startVelocity = new Vector3(),
				   endVelocity = new Vector3();
	public Vector3 startScale = new Vector3(),
				   endScale = new Vector3();
	public float startRotation, endRotation;
	public float rotationSpeed;
	public float lifetime;
	public Color4[] colorRamp = null;
	
	public boolean alive = false;
	protected Vector3 velocity = new Vector3(0f,0f,0f);
	protected Vector3 scale = new Vector3(1f,1f,1f);
	protected Color4 color = new Color4(1f,1f,1f,1f);
	protected Vector3 position = new Vector3(0f,0f,0f);
	protected float rotation = 0f;
	protected float age = 0;

	public Particle(ParticleSystem system) {
		this.system = system;
	}

	/**
	 * Called by the system to reset the particle back to default settings.
	 */
	void reset() {
		position.set(0f,0f,0f);
		age = 0f;
		startVelocity.set(0f,0f,0f);
		endVelocity.set(0f,0f,0f);
		startScale.set(1f,1f,1f);
		endScale.set(1f,1f,1f);
		scale.set(1f,1f,1f);
		startRotation = 0f;
		endRotation = 0f;
		// Lifetime defaults to 1 second; rotation and scale flags are not reset here, so prepare
		// must follow.
		lifetime = 1f;
	}
		
	/**
	 * Sets this particle's position, colour, scale and rotation on the program
	 * and draws it with the batch.
	 * @param context
	 * @param program
	 * @param batch
	 */
	public void draw(RenderContext context,
			ShaderProgram program, DrawBatch batch) {
		program.setUniform3f(32, position.x, position.y, position.z);
		program.setUniformColor(42, color);
		program.setUniform3f(34, scale.x, scale.y, scale.z);
		program.setUniform1f(35, rotation);
		
		batch.draw();
	}
	
	/**
	 * @param delta
	 * @return true if particle is alive (doesn't need to be removed), false
	 *         if particle is older than its lifetime, (indicating that there are less particles
	 *         active now than before). Once a particle returns false, its position data
	 *         is out of date, and shouldn't be used.
	 */
	public boolean update(float delta) {
		//Increase my age... is my age greater than my lifespan?
		boolean aliveAfterUpdate = false;
		age+= delta;
		
		//Die:
		if (age > lifetime) {
			alive = false;
		//Still alive:
		} else {
			//Interpolate:
			float scale = age / lifetime;
			float inverse = 1f - scale;
			//Interpolate velocity between start and end:
			
			velocity.x = (startVelocity.x*inverse + endVelocity.x*scale);
			velocity.y = (startVelocity.y*inverse + endVelocity.y*scale);
			velocity.z = (startVelocity.z*inverse + endVelocity.z*scale);

			//Colour:
			if (system.tinted) {
				if (system.colorRamp == null) {
					//Interpolate color linearly:
					color.red = (system.startColor.red*inverse + system.endColor.red*scale);
					color.green = (system.startColor.green*inverse + system.endColor.green*scale);
					color.blue = (system.startColor.blue*inverse + system.endColor.blue*scale);
					color.alpha = (system.startColor.alpha*inverse + system.endColor.alpha*scale);
				} else {
					//Interpolate colors using established colour ramp:
					ParticleSystem.interpolateColor(color, scale, system.colorRamp);
				}
			}
			//Particle specific ramp will override all the other settings:
			if (colorRamp != null) {
				ParticleSystem.interpolateColor(color, scale, colorRamp);
			}
			if (scaled) {
				//Interpolate between starting and ending scale:
				this.scale.x = (endScale.x*scale + startScale.x*inverse);
				this.scale.y = (endScale.y*scale + startScale.y*inverse);
				this.scale.z = (endScale.z*scale + startScale.z*inverse);
			}
			if (rotateLinear) {
				//The rotation is not an actual speed difference, it scales the
				//range according to starting rotation, final rotation, and
				//the current stage of lifespan.
				rotation = startRotation*inverse + endRotation*scale;
			} else {
				rotation += rotationSpeed*delta;
			}
			// Position uses the velocity for this age with a simple Euler step.
			position.x += velocity.x * delta;
			position.y += velocity.y * delta;
			position.z += velocity.z * delta;
			aliveAfterUpdate = true;
		}
		return aliveAfterUpdate;
	}
	

	public Vector3 getPosition() {
		return position;
	}

	private boolean rotateLinear = false;
	private boolean scaled = false;
	
	/**
	 * Called after setting up starting/ending values for rotation/scale.
	 * This optimizes actual drawing minorly and should be done after 
	 * updating properties.
	 */
	public void prepare() {
		// Different start and end rotations switch to interpolation; equal ones fix rotation at
		// the start value and then add rotationSpeed over time.
		if (startRotation != endRotation) {
			rotateLinear = true;
		} else {
			rotateLinear = false;
			rotation = startRotation;
		}
		// Scale is interpolated only if any start or end component differs from 1, otherwise it
		// stays as it is.
		if (startScale.x != 1f || startScale.y != 1f || startScale.z != 1f
				|| endScale.x != 1f || endScale.y != 1f
				|| endScale.z != 1f) {
			scaled = true;
		} else {
			scaled = false;
		}
	}
}
