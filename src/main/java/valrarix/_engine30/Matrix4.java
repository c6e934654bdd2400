package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in GL's column-major order, starting as the identity.
 */
public class Matrix4 {
	public final float[] m = new float[16];

	public Matrix4() {
		Matrix.setIdentityM(m, 0);
	}

	public void set(Matrix4 other) {
		// Copies the values, so later changes to other do not reach this matrix.
		System.arraycopy(other.m, 0, m, 0, 16);
	}

	public void translate(Vector3 v) {
		translate(v.x, v.y, v.z);
	}

	public void translate(float x, float y, float z) {
		// translateM multiplies on the right, so the shift acts in the matrix's own space: after a
		// scale by 2, translating by 1 moves 2 units.
		Matrix.translateM(m, 0, x, y, z);
	}

	/** dst may be src. */
	public static void invert(Matrix4 dst, Matrix4 src) {
		float[] tmp = new float[16];
		Matrix.invertM(tmp, 0, src.m, 0);
		System.arraycopy(tmp, 0, dst.m, 0, 16);
	}
}
