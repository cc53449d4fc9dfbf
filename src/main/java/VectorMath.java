/*
 * A utility class for vector manipulation and trig functions.
 */
public final class VectorMath {

    /*
     * Copy one 3d vector to another.
     */
    public static final void copyVec3(float[] dst, float[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }

    public static final void copyVec2(float[] dst, float[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
    }

    /*
     * Add one 2d vector to another.
     */
    public static final void addVec2(float[] dst, float[] src) {
        dst[0] += src[0];
        dst[1] += src[1];
    }

    public static final void subVec2(float[] dst, float[] src) {
        dst[0] -= src[0];
        dst[1] -= src[1];
    }

    /*
     * Return a vector whose values are: dst = a-b
     */
    public static final void diffVec2(float[] dst, float[] a, float[] b) {
        dst[0] = a[0] - b[0];
        dst[1] = a[1] - b[1];
    }

    public static final void scaleVec2(float[] v, float s) {
        v[0] = v[0] * s;
        v[1] = v[1] * s;
    }

    /*
     * Clamps a value to the range [min, max]. If round is set, a value
     * within 0.0001 of zero returns zero.
     */
    public static final float clamp(float value, float max, float min, boolean snapToZero) {
        if (snapToZero) {
            if (abs(value) < 0.0001f)
                return 0;
        }
        if (value > max)
            return max;
        else if (value < min)
            return min;
        return value;
    }

    public static float abs(float a) {
        return a < 0 ? -a : a;
    }

    /*
     * Returns true if the angle from v1 to v2 is between 0 and 180 degrees.
     */
    public static final boolean crossPositive(float[] v1, float[] v2) {
        // This is the z part of the 2D cross product. Parallel or zero vectors give false.
        return (v1[0] * v2[1] - v1[1] * v2[0] > 0);
    }

    /*
     * Returns the length of a vector.
     */
    public static final float length(float[] v) {
        float s = v[0] * v[0];
        s += v[1] * v[1];
        return (float) Math.sqrt(s);
    }

    /*
     * Normalize a vector in-place.
     */
    public static final void normalize(float[] v) {
        float m = length(v);
        // A zero vector is left as zero instead of dividing by zero.
        if (m == 0)
            m = 1;
        float x = 1.0f / m;
        v[0] = v[0] * x;
        v[1] = v[1] * x;
    }

    /*
     * Return the distance between two points.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float s = (x2 - x1) * (x2 - x1);
        s += (y2 - y1) * (y2 - y1);
        return (float) Math.sqrt(s);
    }

    /**
     * Returns 0 for x beyond -1 to 1, not NaN. Below 0.0001 in size, asin(x) is taken as x.
     */
    private static float asin(float x) {
        int c;
        float a;
        if (x > 0) {
            c = 1;
            a = x;
        } else {
            c = -1;
            a = -x;
        }
        if (a > 1)
            return 0;
        if (a < 0.0001) {
            return (c < 0) ? -a : a;
        }
        boolean high = false;
        float t;
        // Above 0.5 it uses asin(a) = pi/2 - 2 asin(sqrt((1 - a) / 2)), which keeps the series
        // argument small.
        if (a > 0.5f) {
            high = true;
            t = 0.5f * (1 - a);
            a = (float) Math.sqrt(t);
        } else {
            t = a * a;
        }
        // Series of the form a + a t P(t), with t the square of a.
        float x1 = (float) ((((((0.042163199048 * t + 0.024181311049) * t + 0.045470025998)
                * t + 0.074953002686)
                * t + 0.16666752422) * t * a + a));
        if (high)
            x1 = 1.570796326794897f - (x1 + x1);
        if (c < 0)
            return -x1;
        return x1;
    }

    /**
     * Out-of-range input returns 0. For x below -0.5 it uses pi - 2 asin(sqrt((1 + x) / 2)), and
     * above 0.5 it uses 2 asin(sqrt((1 - x) / 2)).
     */
    private static float acos(float x) {
        if (x < -1)
            return 0;
        else if (x < -0.5f) {
            return 3.14159265358979323846f - 2 *
                    asin((float) Math.sqrt(0.5f * (1.0f + x)));
        } else if (x > 1)
            return 0;
        else if (x > 0.5) {
            return 2 *
                    asin((float) Math.sqrt(0.5f * (1.0f - x)));
        } else
            return 1.570796326794897f - asin(x);
    }

    private static float atan(float a) {
        float xc = 0;
        int c;
        float x;
        if (a < 0) {
            c = -1;
            x = -a;
        } else {
            c = 1;
            x = a;
        }
        // Above tan(3pi/8) it uses pi/2 + atan(-1/x), and above tan(pi/8) it uses pi/4 + atan((x -
        // 1)/(x + 1)). The series then only sees values up to about 0.414 in size.
        if (x > 2.414213562373095) {
            x = -(1.0f / x);
            xc = 1.570796326794897f;
        } else if (x > 0.414213562373095) {
            x = (x - 1) / (x + 1);
            xc = 0.7853981633974483f;
        }
        float t = x * x;
        xc += x + ((((0.0805374449538 * t - 0.138776856032) * t
                + 0.199777106478) * t - 0.333329491539) * t * x);
        if (c < 0)
            return -xc;
        return xc;
    }

    /**
     * Bit 2 marks negative x and bit 1 negative y, and for x < 0 the result is shifted by pi.
     * atan2(1, -1) = pi + atan(-1) = 3pi/4. Results lie in (-pi, pi], and (0, 0) gives 0.
     */
    public final static float atan2(float y, float x) {
        int c = 0;
        if (x < 0)
            c |= 2;
        if (y < 0)
            c |= 1;
        if (x == 0) {
            if ((c & 1) != 0)
                return -1.570796326794897f;
            return (y == 0) ? 0 : 1.570796326794897f;
        }
        if (y == 0) {
            if ((c & 2) != 0)
                return 3.14159265358979323846f;
            else
                return 0;
        }
        float xc;
        switch (c) {
            case 2:
                xc = 3.14159265358979323846f;
                break;
            case 3:
                xc = -3.14159265358979323846f;
                break;
            default:
                xc = 0;
                break;
        }
        return xc + atan(y / x);
    }

    /*
     * Returns the angle between a vector and the X axis.
     */
    public static final float angle(float[] vector) {
        // acos gives 0 to pi, so a vector and its mirror across the X axis return the same angle.
        // A zero vector gives NaN.
        float l = length(vector);
        return acos(vector[0] / l);
    }

    /*
     * Projects the point (x,y) onto the segment defined by start, and end. If
     * there is only a single point (to within a tolerance of 0.01) return false;
     * otherwise, place the result in out and return true.
     */
    public static final boolean projectOntoSegment(float x, float y,
                                            float[] start,
                                            float[] end,
                                            float[] out) {
        float[] vec = new float[2];
        vec[0] = (end[0] - start[0]);
        vec[1] = (end[1] - start[1]);
        float length = VectorMath.length(vec);
        // The scalar is not clamped, so the result can lie beyond either end. Start (0,0), end
        // (2,0) and point (3,1) give scalar 1.5 and out (3,0).
        if (length < 0.01f)
            return false;
        float scalar = ((x - start[0]) * (end[0] - start[0]) +
                (y - start[1]) * (end[1] - start[1])) / (length * length);
        out[0] = start[0] + (scalar * vec[0]);
        out[1] = start[1] + (scalar * vec[1]);
        return true;
    }

}
