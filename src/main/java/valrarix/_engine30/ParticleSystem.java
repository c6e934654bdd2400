package valrarix._engine30;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A fixed pool of particles that are spawned, aged and drawn together.
 * 
 * Particles are either drawn one at a time through a mesh batch, or, when
 * "useBuffers" is set, all at once from vertex buffers and an index buffer object.
 * 
 * When a base direction is set and a direction is passed to draw, the system is
 * rotated so that the base direction points along the given direction.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class ParticleSystem {
	
	//By default, start/end colours define how colour changes in lifetime. However, 
	//if colorRamp is set, Particles will interpolate through those colours instead,
	//equally spaced between the colors.
	protected final Color4 startColor = new Color4(1f,1f,1f,1f);
	protected final Color4 endColor = new Color4(1f,1f,1f,1f);
	protected Color4[] colorRamp = null; 
	
	protected String meshName = "plane_16x16"; //default draws a textured square.
	protected String programName = "p_basic";
	protected String textureName = "white_dot";
	protected Vector3 baseDirection = null; //direction the particles face before any rotation.
	
	protected float spawnInterval = 1f; //how often to spawn more particles.
	protected float spawnJitter = 0.2f; //used for adding randomness to spawn interval
	protected int burstCount = 0; //The number of particles to spawn in one burst;
	//when 0, particles are spawned over time.
	protected float spreadX = 0f;
	protected float spreadY = 0f;
	protected float spreadZ = 0f;
	protected PositionModifier motion = null;
	//Frame animation settings.
	protected int frameCount = 0;
	protected float framesPerSecond = 20f;
	protected int frameOffset = 0; //use this to start the particles at another frame of animation.
	protected float elapsed = 0;
	protected boolean rotate = false;
	public boolean spawning = true; //set to false to shut off new particles.
	private float spawnTimer = 0f;
	private float nextJitter = 0f;
	boolean tinted = true; //false only if colours are exactly white.
	
	protected int frameIndex = 0; //the frame of the animation that is drawn.
	
	private float cycleTime = 0;
	
	protected boolean useBuffers = false; //true to use VBOs and such.

	
	/*
	 * Pool of all particles, alive or not.
	 */
	protected final Particle[] particles;
	
	/**
	 * True if vertices need to be updated.
	 */
	protected boolean verticesDirty = true;
	private int indexBufferId = -1;
	private FloatBuffer cornerBuffer, texCoordBuffer, centerBuffer, rotationBuffer,
			colorBuffer;
	private IntBuffer indexBuffer;
	
	private float[] cornerData, texCoords, centerData, rotationData, colorData;
	private int[] indexData;
	private Matrix4 transform;
	private Vector3 translation, rotationAxis;
	
	private boolean buffersDirty = true;
	
	public ParticleSystem() {
		particles = new Particle[maxParticles()];
		for (int i=0; i<particles.length; i++) {
			particles[i] = createParticle();
		}
	}

	/**
	 * Picks the two ramp entries around amount and blends them linearly. Example: 3 colours (max
	 * 2) and amount 0.75 give scaled 1.5, so entries 1 and 2 are mixed half and half. Amount 1
	 * clamps both indices to the last entry; amount outside 0..1 clamps too low or too high
	 * indices only at the top.
	 */
	public static void interpolateColor(Color4 out, float amount, Color4[] colors) {
		int max = colors.length-1;
		float scaled = amount * max;
		int color1 = (int) (amount * max);
		int color2 = (int) (amount * max) + 1;
		
		// Clamping keeps both indices inside the array when amount reaches 1, so the last colour
		// is returned exactly instead of reading past the end.
		color1 = color1 >= max ? max : color1;
		color2 = color2 < max ? color2 : max;
		
		// Measured from the clamped color1, so at amount 1 the blend weight is 0 and only the last
		// colour counts.
		float lerpValue = scaled - color1;
		Color4 ca = colors[color1];
		Color4 cb = colors[color2];
		float inv = (1.0f - lerpValue);
		float r = ca.red*inv + cb.red*lerpValue;
		float g = ca.green*inv + cb.green*lerpValue;
		float b = ca.blue*inv + cb.blue*lerpValue;
		float a = ca.alpha*inv + cb.alpha*lerpValue;
		
		out.red = r;
		out.green = g;
		out.blue = b;
		out.alpha = a;
	}

	/**
	 * Allocates the arrays and buffers used for buffered drawing and uploads
	 * the index buffer, if that has not been done since the last release.
	 */
	private void allocateBuffers() {
		//Nothing to do?
		if (!buffersDirty) {
			return;
		}
		translation = new Vector3();
		transform = new Matrix4();
		int count = maxParticles();
		// Each particle is a quad of 4 vertices: 3 floats for corner, 2 for texture coordinates, 3
		// for center, 1 for rotation and 4 for colour; 2 triangles need 6 indices.
		cornerData = new float[count*4*3];
		texCoords = new float[count*4*2];
		centerData = new float[count*4*3];
		rotationData = new float[count*4*1];
		colorData = new float[count*4*4];
		indexData = new int[count*2*3];
		
		cornerBuffer = DebugUtil.createFloatBuffer(count*4*3);
		texCoordBuffer = DebugUtil.createFloatBuffer(count*4*2);
		centerBuffer = DebugUtil.createFloatBuffer(count*4*3);
		rotationBuffer = DebugUtil.createFloatBuffer(count*4*1);
		colorBuffer = DebugUtil.createFloatBuffer(count*4*4);
		indexBuffer = DebugUtil.createIntBuffer(count*6);
		
		// Texture coordinates never change per particle, so they are filled once here and uploaded
		// once.
		for (int i=0; i<particles.length; i++) {
			int vertexIndex = i*4;
			for (int b=0; b<4; b++) {
				int vertexForm = b*2;
				int vertexBase = vertexIndex*2 + vertexForm;
				switch (b) {
				case 0:
					texCoords[0 + vertexBase] = 1f;
					texCoords[1 + vertexBase] = 1f;
					break;
				case 1:
					texCoords[0 + vertexBase] = 1f;
					texCoords[1 + vertexBase] = 0f;
					break;
				case 2:
					texCoords[0 + vertexBase] = 0f;
					texCoords[1 + vertexBase] = 0f;
					break;
				case 3:
					texCoords[0 + vertexBase] = 0f;
					texCoords[1 + vertexBase] = 1f;
					break;
				}
			}
			
			//2 triangles per particle quad:
			int indexBase = i*6;
			// The two triangles 0-1-3 and 3-1-2 share the edge between vertices 1 and 3 and
			// together cover the quad.
			indexData[0 + indexBase] = vertexIndex+0;
			indexData[1 + indexBase] = vertexIndex+1;
			indexData[2 + indexBase] = vertexIndex+3;
			indexData[3 + indexBase] = vertexIndex+3;
			indexData[4 + indexBase] = vertexIndex+1;
			indexData[5 + indexBase] = vertexIndex+2;
		}
		
		// Starts every quad collapsed to a point, so no particle shows before the first filled
		// frame.
		for (int i=0; i<cornerData.length; i++) {
			cornerData[i] = 0f;
		}
		
		texCoordBuffer.put(texCoords);
		texCoordBuffer.rewind();
		indexBuffer.put(indexData);
		indexBuffer.rewind();
		
		IntBuffer tempHandle = DebugUtil.createIntBuffer(1);
		GlApi.instance.genBuffers(1, tempHandle);
		indexBufferId = tempHandle.get(0);
		GlApi.instance.bindBuffer(IGlApiConstants.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		// Size is given in bytes: 4 bytes per int index, so 32 particles give 192 indices and 768
		// bytes.
		GlApi.instance.bufferData(IGlApiConstants.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity()*4, indexBuffer, IGlApiConstants.GL_STATIC_DRAW);
		
		// Cleared only after the upload, so a later call skips all allocation until releaseBuffers
		// sets it again.
		buffersDirty = false;
	}
	
	private void releaseBuffers() {
		// -1 means no index buffer has been created, so there is nothing to delete on the GL side.
		if (indexBufferId != -1) {
			IntBuffer data = DebugUtil.createIntBuffer(1);
			data.put(indexBufferId);
			data.rewind();
			GlApi.instance.deleteBuffers(1, data);
		}
		
		cornerBuffer = null;
		texCoordBuffer = null;
		centerBuffer = null;
		rotationBuffer = null;
		colorBuffer = null;
		indexBuffer = null;
		cornerData = null;
		texCoords = null;
		centerData = null;
		rotationData = null;
		colorData = null;
		indexData = null;
		// Forces allocateBuffers to rebuild everything on the next buffered draw.
		buffersDirty = true;
	}
	
	/**
	 * Called from the constructor, so an override must not rely on fields of a subclass that are
	 * not yet set.
	 */
	protected int maxParticles() {
		return 32;
	}
	
	/**
	 * Spawns new particles as needed and advances all living particles.
	 * 
	 * @param delta the time elapsed since the last call to update.
	 */
	public void update(float delta) {
		// Kept so a frame where the last particle died still marks the vertices dirty.
		int particlesBefore = activeCount;
		
		//First create any new particles as needed:
		int toCreate = 0;
		if (spawning) {
			// A burst spawns burstCount particles once and then turns spawning off for good until
			// it is set again.
			if (burstCount > 0) {
				toCreate = burstCount;
				spawning = false;
			} else if (activeCount < maxParticles()) {
				spawnTimer += delta;
				//If we have space for more particles, AND we've time for more particles,
				//then spawn more.
				//Add in a bit of randomness to prevent them appearing like a block of particles:
				while (spawnTimer + nextJitter > spawnInterval) {
					// Subtracting instead of resetting keeps leftover time, so the average rate
					// stays one particle per spawnInterval.
					spawnTimer -= (spawnInterval + nextJitter);
					nextJitter = RandomUtil.range(-spawnJitter, spawnJitter);
					toCreate++;
				}
			}
		}
		
		//Main pass: advance all particles.
		for (int i=0; i<particles.length; i++) {
			Particle p = particles[i];
			if (p.alive) {
				boolean aliveAfterUpdate = p.update(delta);
				if (!aliveAfterUpdate) {
					// activeCount counts only particles alive after this pass; dead particles are
					// reused for new spawns below.
					activeCount--;
				}
			} else if (toCreate > 0) {
				float extra = 0f;
				if (toCreate > 1) {
					if (burstCount == 0) {
						// Earlier spawns of a timed batch are aged ahead so they do not all start
						// at the same place. Example: 3 to create with spawnInterval 1 gives the
						// first an extra 2 seconds.
						extra = (toCreate - 1) * spawnInterval;
					}
				}
				//Particles created in a batch get their time calculated up if more than 1 particle
				//in batch.
				initParticle(p);
				// prepare must run after initParticle has set the start and end values, since it
				// reads them.
				p.prepare();
				// One aged past its lifetime by extra is dead already and is not counted.
				if (p.update(extra)) {
					activeCount++;
				}
				toCreate--;
			}
		}
		//Update the animation frame if particles are animated:
		if (frameCount > 0) {
			cycleTime+= delta;
			frameIndex = (int)(cycleTime * framesPerSecond);
			frameIndex+= frameOffset;
			// Wraps over frameCount frames, so the index runs from 0 to frameCount-1.
			frameIndex = frameIndex % frameCount;
		}
		
		elapsed += delta;
		//Means something actually changed, so vertex buffers are dirty:
		if (activeCount > 0 || particlesBefore > 0) {
			verticesDirty = true;
		}
	}
	
	public void initParticle(Particle target) {
		//Resets the particle and places it around the origin, or where the motion puts it.
		//Override in subclasses and call the base method to set up the particle:
		target.reset();
		Vector3 position = target.getPosition();
		if (motion == null) {
			// Spreads of 0.01 or less are treated as none, so the axis stays exactly at 0.
			position.set(spreadX > 0.01f ? 
					RandomUtil.range(-spreadX, spreadX) : 0f,
					spreadY > 0.01f ? 
							RandomUtil.range(-spreadY, spreadY)  : 0f,
					spreadZ > 0.01f ? 
							RandomUtil.range(-spreadZ, spreadZ)  : 0f);
		} else {
			motion.apply(position);
		}
		// Set last so an override that calls this first can still change the particle before it
		// goes live.
		target.alive = true;
	}
	
	private int activeCount = 0;
	protected void prepareDraw(RenderContext context) {
		
	}
	/**
	 * Draws the particle system at the given location, without any direction.
	 * 
	 * @param context
	 * @param x
	 * @param y
	 * @param z
	 */
	public void draw(RenderContext context, float x, 
			float y, float z) {
		draw(context, x, y, z, null);
	}
	
	/**
	 * Draw at a particular location, with particles pointing in a particular direction.
	 * The base direction is rotated onto the given direction to align
	 * the particles to it. Rotation is
	 * applied ONLY to the transform part of the particle,
	 * not the per-particle motion direction.
	 * @param context
	 * @param x
	 * @param y
	 * @param z
	 * @param objectDir object direction, or null;
	 */
	public void draw(RenderContext context, float x, float y, 
			float z, Vector3 objectDir) {
		if (useBuffers == false) {
			DrawBatch batch = context.meshes.get(meshName);
			ShaderProgram program = context.shaders.getProgram(programName);
			context.useShader(program);
			// Sampler uniform 15 is pointed at texture unit 0 before the texture is bound.
			program.setUniform1i(15, 0);
			context.textures.bind(textureName);
			// Rotation needs both directions; otherwise the matrix is reset so no earlier
			// transform carries over.
			if (objectDir != null && baseDirection != null) {
				applyRotation(context, objectDir);
			} else {
				context.resetTransform();
			}
			
			if (rotate) {
				// Turns the particles with the camera; the 90 degree offset is subtracted from the
				// camera angle.
				context.rotate(context.getCamera().getOrientation().getAngle()-90, 0f, 0f, 1f);
			}
			context.translate(x, y, z);
			context.applyMatrix();
			prepareParticles(context, program, batch);
			batch.begin(program, frameIndex, -1, 0f);
			for (int i=0; i<particles.length; i++) {
				Particle p = particles[i];
				if (p.alive) {
					p.draw(context, program, batch);
				}
			}
			batch.end();
			
			afterDraw(context);
	    } else {
	    	// Buffers are allocated lazily on the first buffered draw, which needs a current GL
	    	// context.
	    	allocateBuffers();
	    	drawBuffered(context, x, y, z, objectDir);
	    }
	}
	
	/**
	 * Extra commands to send to this object's ShaderProgram before it is drawn.
	 * @param context
	 * @param program
	 * @param batch
	 */
	protected void prepareParticles(RenderContext context, ShaderProgram program,
			DrawBatch batch) {
		prepareDraw(context);
	}
	
	/**
	 * Use version of draw that directly passes parameters, then
	 * all this does is extract the data and call that method.
	 */
	public void draw(RenderContext context, Vector3 position) {
		draw(context, position.x, position.y, position.z, null);
	}

	protected Particle createParticle() {
		return new Particle(this);
	}

	protected void afterDraw(RenderContext context) {
	}
	
	/**
	 * Draws all particles in one call from the vertex buffers. Every particle is a
	 * quad of 4 vertices carrying its corner offset, colour, center and rotation.
	 * The direction is not used here.
	 * 
	 * @param context
	 */
	public void drawBuffered(RenderContext context, 
			float x, float y, float z, Vector3 objectDir) {
		// Draws nothing until allocateBuffers has created the index buffer.
		if (indexBufferId != -1) {
			ShaderProgram program = context.shaders.getProgram(programName);
			context.useShader(program);
			context.textures.bind(textureName);
			context.resetTransform();
			context.translate(x, y, z);
			context.applyMatrix();
			transform.set(context.getCamera().getMatrix());
			transform.translate(translation);
			// The two translations cancel, so the matrix set here is the inverted camera matrix.
			transform.translate(-translation.x, -translation.y, -translation.z);
			Matrix4.invert(transform, transform);
			program.setMatrix(30, transform);
			
			//Pass in 2 for each square: x,y.
			if (verticesDirty) {
				for (int i=0; i<particles.length; i++) {
					Particle p = particles[i];
					int vertexIndex = i*4;
					
					for (int b=0; b<4; b++) {
						int vertexBase = vertexIndex*3 + b*3;
						int angleBase = 1*vertexIndex + b;
						int colorBase = 4*vertexIndex + b*4;
						if (p.alive) {
							switch (b) {
							case 0:
								cornerData[0 + vertexBase] = 0.5f*p.scale.x;
								// The quad uses scale z as its height in the second component; the
								// third corner component stays 0.
								cornerData[1 + vertexBase] = -0.5f*p.scale.z;
								break;
							case 1:
								cornerData[0 + vertexBase] = 0.5f*p.scale.x;
								cornerData[1 + vertexBase] = 0.5f*p.scale.z;
								break;
							case 2:
								cornerData[0 + vertexBase] = -0.5f*p.scale.x;
								cornerData[1 + vertexBase] = 0.5f*p.scale.z;
								break;
							case 3:
								cornerData[0 + vertexBase] = -0.5f*p.scale.x;
								cornerData[1 + vertexBase] = -0.5f*p.scale.z;
								break;
							}
							colorData[0 + colorBase] = p.color.red;
							colorData[1 + colorBase] = p.color.green;
							colorData[2 + colorBase] = p.color.blue;
							colorData[3 + colorBase] = p.color.alpha;
							
							rotationData[0 + angleBase] = p.rotation;
							
							//Every vertex of the quad carries the particle's center.
							centerData[0 + vertexBase] = p.position.x;
							centerData[1 + vertexBase] = p.position.y;
							centerData[2 + vertexBase] = p.position.z;
						} else {
							//Collapse the quad of a dead particle.
							cornerData[0 + vertexBase] = 0;
							cornerData[1 + vertexBase] = 0;
							cornerData[2 + vertexBase] = 0;
						}
					}
				}
				verticesDirty = false;
			}
				cornerBuffer.put(cornerData);
				cornerBuffer.rewind();
				colorBuffer.put(colorData);
				colorBuffer.rewind();
				centerBuffer.put(centerData);
				centerBuffer.rewind();
				
				rotationBuffer.put(rotationData);
				rotationBuffer.rewind();
				
			program.setBuffer(0, cornerBuffer);
			program.setBuffer(4, texCoordBuffer);
			program.setBuffer(2, colorBuffer);
			program.setBuffer(6, centerBuffer);
			program.setBuffer(12, rotationBuffer);
			program.setUniform1i(15, 0);
			context.textures.bind(textureName);
			
			GlApi.instance.bindBuffer(IGlApiConstants.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			// Draws triangles from the bound index buffer with all 6 indices per particle, dead
			// ones included.
			GlApi.instance.drawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), IGlApiConstants.GL_UNSIGNED_INT, 0);
		}
	
	}
	
	/**
	 * Apply effect on matrix to rotate from base direction to given direction.
	 * @param context
	 * @param objectDir
	 */
	protected void applyRotation(RenderContext context, Vector3 objectDir) {
		if (rotationAxis == null) {
			rotationAxis = new Vector3();
		}
 
		// Axis is perpendicular to both directions; both are taken as unit vectors, since the dot
		// product below is fed straight to acos.
		Vector3.cross(rotationAxis, baseDirection, objectDir);
		rotationAxis.normalize();
		
		float baseDegrees = (float) Math.acos(objectDir.dot(baseDirection));
		// Converts radians to degrees (180 / pi).
		float angleDegrees = baseDegrees * 57.295776f;
		context.rotate(angleDegrees, rotationAxis.x, rotationAxis.y, rotationAxis.z);
	}
	
	protected void updateTinted() {
		//Tinted unless both colours are white and there is no colour ramp.
		if (startColor.red == 1f && startColor.green == 1f
				&& startColor.blue == 1f && startColor.alpha == 1f
				&& endColor.red == 1f && endColor.green == 1f
				&& endColor.blue == 1f && endColor.alpha == 1f
				&& colorRamp == null) {
			// Untinted particles skip colour interpolation in Particle.update and keep their
			// current colour.
			tinted = false;
		} else {
			tinted = true;
		}
	}
	
	public void release(RenderContext context) {
		// Names may be set to null by subclasses, so each release is guarded.
		if (meshName != null) {
			context.meshes.release(meshName);
		}
		if (textureName != null) {
			context.textures.release(textureName);
		}
		releaseBuffers();
	}

}
