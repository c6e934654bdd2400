/*
 * Mutable RGBA color with float channels, opaque white by default. Channels are usually in 0..1,
 * though only packing into an int and reading one back assume that range. Colors can be blended in
 * place, scaled, copied, and parsed from or written to space-separated text. Equality compares the
 * channels exactly.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.Serializable;
import java.util.Locale;

@SuppressLint("FloatMath")
public class Color4 implements Serializable
    {

    //
    // Statics
    //

    public static void lerp(Color4 result, Color4 a, Color4 b, float t)
        {
        // Uses a = b·t + a·(1−t): red 0.2 to 0.6 at t = 0.5 gives 0.4. All four channels go into
        // locals before any are written, so result may be a or b.
        float beta = 1 - t;

        float r = (a.red * beta) + (b.red * t);
        float g = (a.green * beta) + (b.green * t);
        float bl = (a.blue * beta) + (b.blue * t);
        float al = (a.alpha * beta) + (b.alpha * t);

        result.red = r;
        result.green = g;
        result.blue = bl;
        result.alpha = al;
        }


    public static int packArgb(float red, float green, float blue, float alpha)
        {
        // Scales 0..1 to 0..255 by truncation, not rounding: 0.5 gives 127.5, then 127. Nothing
        // here clamps, so inputs are expected in 0..1.
        final int r = (int) (red * 255.0f);
        final int g = (int) (green * 255.0f);
        final int b = (int) (blue * 255.0f);
        final int a = (int) (alpha * 255.0f);

        return Color.argb(a, r, g, b);
        }


    //
    // Data
    //

    public float red;
    public float green;
    public float blue;
    public float alpha;


    //
    // Constructors
    //

    public Color4()
        {
        super();
        red = 1.0f;
        green = 1.0f;
        blue = 1.0f;
        alpha = 1.0f;
        }


    public Color4(float red, float green, float blue, float alpha)
        {
        super();
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        }


    //
    // Interface
    //

    public String toSpacedString()
        {
        return red + " " + green + " " + blue + " " + alpha;
        }
    

    public void divide(float scalar)
        {
        // Multiplies by the reciprocal; a scalar of 0 yields an infinite factor, giving infinite
        // channels, or NaN for channels that are 0.
        scale(1.0f / scalar);
        }


    public void set(float red, float green, float blue, float alpha)
        {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        }


    public void setArgb(int color)
        {
        // Reverses packArgb up to truncation: a stored 127 reads back as about 0.498.
        red = (float) Color.red(color) / 255.0f;
        green = (float) Color.green(color) / 255.0f;
        blue = (float) Color.blue(color) / 255.0f;
        alpha = (float) Color.alpha(color) / 255.0f;
        }


    public void setRgb(Vector3 rgb, float alpha)
        {
        red = rgb.x;
        green = rgb.y;
        blue = rgb.z;
        this.alpha = alpha;
        }


    public void set(Color4 other)
        {
        this.red = other.red;
        this.green = other.green;
        this.blue = other.blue;
        this.alpha = other.alpha;
        }


    public void parse(String spaced, float inFloor, float inExtent)
        {
        // Splitting is on single spaces, so a double space gives an empty part that fails to
        // parse. Each value maps to inFloor + value × inExtent; with floor 0 and extent 1/255,
        // "255 0 51" gives (1, 0, 0.2).
        final String[] parts = spaced.split(" ");

        try
            {
            // With fewer than three parts the color stays as it was, and alpha changes only when a
            // fourth part exists.
            if (parts.length >= 3)
                {
                red = inFloor + Float.parseFloat(parts[0]) * inExtent;
                green = inFloor + Float.parseFloat(parts[1]) * inExtent;
                blue = inFloor + Float.parseFloat(parts[2]) * inExtent;
                }

            if (parts.length >= 4)
                {
                alpha = inFloor + Float.parseFloat(parts[3]) * inExtent;
                }
            }

        catch (Exception e)
            {
            // Any parse failure resets every channel to white, even channels already written
            // during this call.
            red = green = blue = alpha = 1.0f;
            e.printStackTrace();
            }
        }


    public int toArgb()
        {
        return packArgb(red, green, blue, alpha);
        }


    public void scale(float scalar)
        {
        scaleComponents(scalar, scalar, scalar, scalar);
        }


    public boolean isEqualTo(float red, float green, float blue, float alpha)
        {
        // Exact float comparison, so a tiny rounding difference counts as unequal, and a NaN
        // channel never equals anything.
        return (this.red == red) && (this.green == green) && (this.blue == blue) && (this.alpha == alpha);
        }


    public void scaleComponents(float redScale, float greenScale, float blueScale, float alphaScale)
        {
        this.red *= redScale;
        this.green *= greenScale;
        this.blue *= blueScale;
        this.alpha *= alphaScale;
        }


    @Override
    public boolean equals(Object o)
        {
        // A same-reference check that returns true even when a channel is NaN, which isEqualTo
        // alone would reject.
        if (this == o)
            {
            return true;
            }

        if (!(o instanceof Color4))
            {
            return false;
            }

        Color4 c = (Color4) o;

        return isEqualTo(c.red, c.green, c.blue, c.alpha);
        }


    @Override
    public int hashCode()
        {
        int result = 17;
        final int offset = 31;
        result *= offset;
        result = result + Float.floatToIntBits(red);
        result *= offset;
        result = result + Float.floatToIntBits(green);
        result *= offset;
        result = result + Float.floatToIntBits(blue);
        result *= offset;
        result = result + Float.floatToIntBits(alpha);

        return result;
        }


    @Override
    public String toString()
        {
        // Locale.ENGLISH keeps '.' as the decimal separator on any device locale; %f prints six
        // decimals per channel.
        return String.format(Locale.ENGLISH,  "(%f, %f, %f, %f)", red, green, blue, alpha);
        }

    }
