/* Stand-in for JSR 184 (M3G) Transformable: keeps translation, orientation and scale. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    float[] translation = new float[3];
    float[] scale = { 1.0f, 1.0f, 1.0f };
    Transform rotation = new Transform();

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    public void getTranslation(float[] xyz) {
        // A target array shorter than 3 fails with an index exception from arraycopy here, unlike
        // M3G, which throws IllegalArgumentException.
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    public void scale(float sx, float sy, float sz) {
        scale[0] *= sx;
        scale[1] *= sy;
        scale[2] *= sz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        rotation.setIdentity();
        rotation.postRotate(angle, ax, ay, az);
    }

    public void preRotate(float angle, float ax, float ay, float az) {
        rotation.preRotate(angle, ax, ay, az);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        rotation.postRotate(angle, ax, ay, az);
    }

    /* Angle in degrees (0 to 180) and unit axis of the rotation matrix, through a quaternion. */
    public void getOrientation(float[] angleAxis) {
        // An array shorter than 4 fails with an index exception in this stub, where M3G throws
        // IllegalArgumentException.
        float[] m = rotation.m;
        float trace = m[0] + m[5] + m[10];
        float w, x, y, z;
        if (trace > 0.0f) {
            float s = (float) Math.sqrt(trace + 1.0f) * 2.0f;
            w = 0.25f * s;
            x = (m[9] - m[6]) / s;
            y = (m[2] - m[8]) / s;
            z = (m[4] - m[1]) / s;
        } else if (m[0] > m[5] && m[0] > m[10]) {
            float s = (float) Math.sqrt(1.0f + m[0] - m[5] - m[10]) * 2.0f;
            w = (m[9] - m[6]) / s;
            x = 0.25f * s;
            y = (m[1] + m[4]) / s;
            z = (m[2] + m[8]) / s;
        } else if (m[5] > m[10]) {
            float s = (float) Math.sqrt(1.0f + m[5] - m[0] - m[10]) * 2.0f;
            w = (m[2] - m[8]) / s;
            x = (m[1] + m[4]) / s;
            y = 0.25f * s;
            z = (m[6] + m[9]) / s;
        } else {
            float s = (float) Math.sqrt(1.0f + m[10] - m[0] - m[5]) * 2.0f;
            w = (m[4] - m[1]) / s;
            x = (m[2] + m[8]) / s;
            y = (m[6] + m[9]) / s;
            z = 0.25f * s;
        }
        if (w < 0.0f) {
            w = -w;
            x = -x;
            y = -y;
            z = -z;
        }
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0e-6f) {
            angleAxis[0] = 0.0f;
            angleAxis[1] = 0.0f;
            angleAxis[2] = 0.0f;
            angleAxis[3] = 1.0f;
            return;
        }
        angleAxis[0] = (float) Math.toDegrees(2.0 * Math.atan2(len, w));
        angleAxis[1] = x / len;
        angleAxis[2] = y / len;
        angleAxis[3] = z / len;
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Transformable t = (Transformable) copy;
        System.arraycopy(translation, 0, t.translation, 0, 3);
        System.arraycopy(scale, 0, t.scale, 0, 3);
        t.rotation.set(rotation);
    }
}
