/*
 * Mutable three-float vector with static helpers that work on raw components or on Vector3
 * objects. Most instance methods change this vector in place. lerp, cross and difference write
 * into a caller-supplied output instead of returning a new vector. Equality compares components
 * exactly, and the 2D angle helpers use only x and y.
 */
package valrarix._engine30;

import java.io.Serializable;

public class Vector3 implements Serializable
    {


    public static float angleDegrees(float x, float y)
        {
        // Converts atan2's radians to degrees with a factor of about 180/π, giving a result in
        // −180..180: (0, 1) gives 90 and (−1, 0) gives 180.
        return (float) Math.atan2(y, x) * 57.295776f;
        }


    public static float dot(float ax, float ay, float az, float bx, float by, float bz)
        {
        return ((ax * bx) + (ay * by) + (az * bz));
        }


    public static float dot(Vector3 v1, Vector3 v2)
        {
        return dot(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
        }


    public static void lerp(Vector3 output, Vector3 v1, Vector3 v2, float t)
        {
        // All three components are computed before output is written, so output may be v1 or v2.
        float x = DebugUtil.lerp(v1.x, v2.x, t);
        float y = DebugUtil.lerp(v1.y, v2.y, t);
        float z = DebugUtil.lerp(v1.z, v2.z, t);
        output.set(x, y, z);
        }


    public static float distance(float x1, float y1, float z1, float x2, float y2, float z2)
        {
        float x = x1 - x2;
        float y = y1 - y2;
        float z = z1 - z2;
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
        }


    public static void cross(Vector3 result, Vector3 a, Vector3 b)
        {
        // Goes into locals first so result may alias a or b; (1,0,0) × (0,1,0) gives (0,0,1).
        float rx = (a.y * b.z) - (a.z * b.y);
        float ry = (a.z * b.x) - (a.x * b.z);
        float rz = (a.x * b.y) - (a.y * b.x);
        result.x = rx;
        result.y = ry;
        result.z = rz;
        }


    public static void difference(Vector3 output, Vector3 v1, Vector3 v2)
        {
        // Computes v1 − v2: (3,2,1) minus (1,1,1) gives (2,1,0).
        output.set(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z);
        }


    public static float magnitude(float x, float y, float z)
        {
        return (float) Math.sqrt(x * x + y * y + z * z);
        }


    //
    // Data
    //

    public float x;
    public float y;
    public float z;


    //
    // Constructors
    //

    public Vector3()
        {
        x = y = z = 0.0f;
        }


    public Vector3(float x, float y, float z)
        {
        this.x = x;
        this.y = y;
        this.z = z;
        }


    //
    // Interface
    //

    public void normalize()
        {
        float m = magnitude(x, y, z);

        // A zero vector is left as is instead of dividing by a zero length, so after the call the
        // length is 1 or 0.
        if (m != 0.0f)
            {
            float scale = 1.0f / m;
            x *= scale;
            y *= scale;
            z *= scale;
            }
        }


    public void setAll(float value)
        {
        x = value;
        y = value;
        z = value;
        }


    public void set(float x, float y, float z)
        {
        this.x = x;
        this.y = y;
        this.z = z;
        }


    public void set(Vector3 other)
        {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        }


    public float length()
        {
        return magnitude(x, y, z);
        }


    public void scale(float scalar)
        {
        x *= scalar;
        y *= scalar;
        z *= scalar;
        }


    public void subtract(Vector3 other)
        {
        // Delegates to the component overload, so subtracting a vector from itself gives zero.
        subtract(other.x, other.y, other.z);
        }


    public boolean isEqualTo(float x, float y, float z)
        {
        // Exact float comparison, with no tolerance; any NaN component makes this false.
        return (x == this.x) && (y == this.y) && (z == this.z);
        }

    public float angle2D()
        {
        // Ignores z; (1, 1, 5) gives 45.
        return angleDegrees(x, y);
        }


    public float dot(Vector3 other)
        {
        // The instance forms read this vector and never change it.
        return dot(x, y, z, other.x, other.y, other.z);
        }


    public void subtract(float x, float y, float z)
        {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        }


    public float dot(float x, float y, float z)
        {
        return dot(this.x, this.y, this.z, x, y, z);
        }


    @Override
    public boolean equals(Object o)
        {
        // Returns true for the same reference even with NaN components, which isEqualTo would
        // reject.
        if (this == o)
            {
            return true;
            }

        if (!(o instanceof Vector3))
            {
            return false;
            }

        Vector3 v = (Vector3) o;

        return isEqualTo(v.x, v.y, v.z);
        }


    @Override
    public int hashCode()
        {
        int result = 17;
        final int offset = 31;
        result *= offset;
        result = result + Float.floatToIntBits(x);
        result *= offset;
        result = result + Float.floatToIntBits(y);
        result *= offset;
        result = result + Float.floatToIntBits(z);

        return result;
        }


    @Override
    public String toString()
        {
        // Uses Java's default float-to-string conversion, which does not depend on locale, unlike
        // the %f formatting in Color4.toString.
        return "(" +
                x +
                ", " +
                y +
                ", " +
                z +
                ")";
        }

    }
