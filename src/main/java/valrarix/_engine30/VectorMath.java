package valrarix._engine30;

import android.util.FloatMath;

/**
 * Quaternion helpers that keep a quaternion in a Color4, with red, green and blue
 * as the imaginary x, y, z and alpha as the real part w.
 */
public class VectorMath {
	
	/**
	 * Shared scratch vector, so rotateKeepAlpha must not be used from more than one thread at
	 * once.
	 */
	private static final Vector3 tmp = new Vector3();
	
	/**
	 * Length of the quaternion.
	 * 
	 * @param q
	 *            the quaternion
	 * @return the length
	 */
	public static float length(Color4 q) {
		return FloatMath.sqrt(q.alpha*q.alpha + q.red*q.red + q.green*q.green + q.blue*q.blue);
	}

	/**
	 * Rotate a vector by a given quaternion and store the result in dest.
	 */
	public static void rotate(Vector3 dest, Color4 q, Vector3 v) {

		float xx = q.red + q.red;
		float yy = q.green + q.green;
		float zz = q.blue + q.blue;
		float wxx = q.alpha * xx;
		float wyy = q.alpha * yy;
		float wzz = q.alpha * zz;
		float xxx = q.red * xx;
		float xyy = q.red * yy;
		float xzz = q.red * zz;
		float yyy = q.green * yy;
		float yzz = q.green * zz;
		float zzz = q.blue * zz;

		// All three results are computed before dest is written, so dest may be the same object as
		// v.
		float x = v.x * ((1 - yyy) - zzz) + v.y * (xyy - wzz) + v.z
				* (xzz + wyy);
		float y = v.x * (xyy + wzz) + v.y * ((1 - xxx) - zzz) + v.z
				* (yzz - wxx);
		float z = v.x * (xzz - wyy) + v.y * (yzz + wxx) + v.z
				* ((1 - xxx) - yyy);
		dest.x = x; dest.y = y; dest.z = z;
	}

	/**
	 * Builds a quaternion from the three axes of a rotation matrix, using the branch with the
	 * largest term to avoid dividing by a tiny s.
	 */
	public static void quaternionFromAxes(Color4 dest, Vector3 x, Vector3 y, Vector3 z) {
		float qx, qy, qz, qw;
		float t = x.x + 1 + y.y + z.z;
	    // The trace 1 + x.x + y.y + z.z must be clearly positive for s to be safe to divide by.
	    if ( t > 0.00001f ) {              // if trace positive
	        float s = FloatMath.sqrt(t) * 2;
	        qx = (y.z - z.y) / s;
	        qy = (z.x - x.z) / s;
	        qz = (x.y - y.x) / s;
	        qw = 0.25f * s;
	    }
	    else if ((x.x > y.y) && (x.x > z.z)) {  // if m00 is largest diag term
	        float s = FloatMath.sqrt(x.x + 1 - y.y - z.z) * 2;
	        qx = 0.25f * s;
	        qy = (x.y + y.x) / s;
	        qz = (z.x + x.z) / s;
	        qw = (y.z - z.y) / s;
	    }
	    else if (y.y > z.z) {           // else if m11 is largest diag term
	        float s = FloatMath.sqrt(y.y + 1 - x.x - z.z) * 2;
	        qx = (x.y + y.x) / s;
	        qy = 0.25f * s;
	        qz = (y.z + z.y) / s;
	        qw = (z.x - x.z) / s;
	    }
	    else {                          // else m22 is largest diag term
	        float s = FloatMath.sqrt(z.z + 1 - x.x - y.y) * 2;
	        qx = (z.x + x.z) / s;
	        qy = (y.z + z.y) / s;
	        qz = 0.25f * s;
	        qw = (x.y - y.x) / s;
	    }
	    dest.red = qx; dest.green = qy; dest.blue = qz; dest.alpha = qw;
	}
	
	public static void conjugate(Color4 dest, Color4 quat) {
		float w = quat.alpha;
		// For a unit quaternion the conjugate is its inverse rotation.
		dest.set(-quat.red, -quat.green, -quat.blue, w);
	}

	/**
	 * Order matters: the result is quat times quat2, so quat2 is applied first when rotating.
	 */
	public static void multiply(Color4 dest, Color4 quat, Color4 quat2) {
		float w = quat.alpha * quat2.alpha - quat.red * quat2.red - quat.green
				* quat2.green - quat.blue * quat2.blue;
		float x = quat.alpha * quat2.red + quat.red * quat2.alpha + quat.green
				* quat2.blue - quat.blue * quat2.green;
		float y = quat.alpha * quat2.green - quat.red * quat2.blue + quat.green
				* quat2.alpha + quat.blue * quat2.red;
		float z = quat.alpha * quat2.blue + quat.red * quat2.green - quat.green
				* quat2.red + quat.blue * quat2.alpha;
		// All parts are computed before dest is set, so dest may be either input.
		dest.set(x, y, z, w);
	}
	public static void slerp(Color4 dest, Color4 quat1, Color4 quat2, float slerp) {
		// Copy the first quaternion, dest may be the same object
		float x1 = quat1.red;
		float y1 = quat1.green;
		float z1 = quat1.blue;
		float w1 = quat1.alpha;

        float result = (quat1.red * quat2.red) + (quat1.green * quat2.green) + (quat1.blue * quat2.blue) + (quat1.alpha * quat2.alpha);

        float x2, y2, z2, w2;
        // A negative dot product means the second quaternion is on the far side; negating it takes
        // the shorter path of the same rotation.
        if (result >= 0f)
        {
            x2 = quat2.red;
            y2 = quat2.green;
            z2 = quat2.blue;
            w2 = quat2.alpha;
        }
        else
        {
            // Negate the second quaternion and the result of the dot product
            x2 = -quat2.red;
            y2 = -quat2.green;
            z2 = -quat2.blue;
            w2 = -quat2.alpha;
            result *= -1f;
        }

        if ((1 + result) > Float.MIN_VALUE)
        {
            float scale0;
            // Check if the angle between the 2 quaternions was big enough to
            // warrant such calculations
            if ((1 - result) > Float.MIN_VALUE)
            {
                // Get the angle between the 2 quaternions,
                // and then store the sin() of that angle
                double theta = Math.acos(result);
                double sinTheta = Math.sin(theta);

                // Calculate the scale for q1 and q2, according to the angle and
                // it's sine value
                scale0 = (float) (Math.sin((1 - slerp) * theta) / sinTheta);
                slerp = (float) (Math.sin(theta * slerp) / sinTheta);
            }
            else
            {
                scale0 = 1 - slerp;
            }
            
            // Calculate the x, y, z and w values for the quaternion by using a     
            // special form of linear interpolation for quaternions.
            dest.red = x2 * slerp + x1 * scale0;
            dest.green = y2 * slerp + scale0 * y1;
            dest.blue = z2 * slerp + scale0 * z1;
            dest.alpha = scale0 * w1 + w2 * slerp;
        }
        else
        {
            float scale0 = (float) Math.sin((1 - slerp) * Math.PI * 0.5);
            float scale1 = (float) Math.sin(slerp * Math.PI * 0.5);
            dest.red = x2 * scale1 + x1 * scale0;
            dest.green = y2 * scale1 + scale0 * y1;
            dest.blue = scale0 * z1 + scale1 * z2;
            dest.alpha = w1;
        }
    }

	/**
	 * A zero-length quaternion divides by zero and gives NaN parts.
	 */
	public static void normalize(Color4 dest) {
		float length = length(dest);
		dest.red /= length;
		dest.green /= length;
		dest.blue /= length;
		dest.alpha /= length;
	}

	/**
	 * Rotates the red, green and blue components of vec as a vector by quat
	 * and stores them in dest together with the alpha of vec.
	 * 
	 * @param dest
	 * @param quat
	 * @param vec
	 */
	public static void rotateKeepAlpha(Color4 dest, Color4 quat, Color4 vec) {
		// Rotates in place in the scratch vector, which rotate allows since it reads all of v
		// first.
		tmp.set(vec.red, vec.green, vec.blue);
		rotate(tmp, quat, tmp);
		dest.setRgb(tmp, vec.alpha);
	}
}
