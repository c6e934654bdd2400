package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A perspective camera: a view matrix from lookAt and a projection from the field of view,
 * aspect and clip planes.
 */
public class Camera {
	/**
	 * The direction the camera looks in, seen from above.
	 */
	public static class Orientation {
		private float angle;

		/** Degrees from the x axis toward y. */
		public float getAngle() {
			return angle;
		}
	}

	private final Matrix4 view = new Matrix4();
	private final float[] projection = new float[16];
	private final Orientation orientation = new Orientation();
	private float fov = 60f;
	private float near = 1f;
	private float far = 100f;
	private float aspect = 1f;

	/**
	 * @param aspect the width to height ratio to start with
	 */
	public Camera(int aspect) {
		this.aspect = aspect;
		updateProjection();
	}

	/**
	 * The vertical field of view that shows as much width at the given aspect as fov shows
	 * on a square view.
	 */
	public static float adjustFov(float fov, float aspect) {
		double half = Math.tan(Math.toRadians(fov) * 0.5) / aspect;
		return (float) Math.toDegrees(2 * Math.atan(half));
	}

	public void setAspect(float aspect) {
		this.aspect = aspect;
		updateProjection();
	}

	public float getAspect() {
		return aspect;
	}

	public void setPerspective(float fovDegrees, float near, float far) {
		this.fov = fovDegrees;
		this.near = near;
		this.far = far;
		updateProjection();
	}

	public void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ) {
		Matrix.setLookAtM(view.m, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		orientation.angle = Vector3.angleDegrees(centerX - eyeX, centerY - eyeY);
	}

	public Orientation getOrientation() {
		return orientation;
	}

	/** The view matrix. */
	public Matrix4 getMatrix() {
		return view;
	}

	/** Writes projection times view into out. */
	void getViewProjection(float[] out) {
		Matrix.multiplyMM(out, 0, projection, 0, view.m, 0);
	}

	private void updateProjection() {
		Matrix.perspectiveM(projection, 0, fov, aspect, near, far);
	}
}
