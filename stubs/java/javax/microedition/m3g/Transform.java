/* Stand-in for JSR 184 (M3G) Transform: a 4x4 float matrix, row-major. */
package javax.microedition.m3g;

public class Transform {

    float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 4; r++) {
            m[r * 4] *= sx;
            m[r * 4 + 1] *= sy;
            m[r * 4 + 2] *= sz;
        }
    }

    public void postTranslate(float tx, float ty, float tz) {
        for (int r = 0; r < 4; r++) {
            m[r * 4 + 3] += m[r * 4] * tx + m[r * 4 + 1] * ty + m[r * 4 + 2] * tz;
        }
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        multiply(m, rotation(angle, ax, ay, az));
    }

    /* Sets this to r * this. */
    void preRotate(float angle, float ax, float ay, float az) {
        float[] r = rotation(angle, ax, ay, az);
        multiply(r, m);
        m = r;
    }

    void set(Transform t) {
        System.arraycopy(t.m, 0, m, 0, 16);
    }

    /* Multiplies a by b, the result going into a. */
    private static void multiply(float[] a, float[] b) {
        float[] row = new float[4];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                row[c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c]
                        + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
            }
            System.arraycopy(row, 0, a, r * 4, 4);
        }
    }

    private static float[] rotation(float angle, float ax, float ay, float az) {
        float[] r = new float[16];
        r[15] = 1.0f;
        if (angle == 0.0f) {
            r[0] = r[5] = r[10] = 1.0f;
            return r;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0f) {
            // A zero axis with a nonzero angle throws ArithmeticException in this stub, unlike
            // M3G, which throws IllegalArgumentException.
            throw new ArithmeticException("zero rotation axis");
        }
        float x = ax / len;
        float y = ay / len;
        float z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0f - c;
        r[0] = t * x * x + c;
        r[1] = t * x * y - s * z;
        r[2] = t * x * z + s * y;
        r[4] = t * x * y + s * z;
        r[5] = t * y * y + c;
        r[6] = t * y * z - s * x;
        r[8] = t * x * z - s * y;
        r[9] = t * y * z + s * x;
        r[10] = t * z * z + c;
        return r;
    }
}
