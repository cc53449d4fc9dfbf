/* Stand-in for JSR 184 (M3G) Camera: keeps the projection type and parameters. */
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    int projection = GENERIC;
    float[] params = new float[4];

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0.0f || fovy >= 180.0f || aspectRatio <= 0.0f || near <= 0.0f || far <= 0.0f) {
            throw new IllegalArgumentException("bad perspective");
        }
        projection = PERSPECTIVE;
        params[0] = fovy;
        params[1] = aspectRatio;
        params[2] = near;
        params[3] = far;
    }

    /* Fills fovy (or height), aspect ratio, near and far unless the projection is generic. */
    public int getProjection(float[] params) {
        if (params != null && projection != GENERIC) {
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projection;
    }

    Object3D newObject() {
        return new Camera();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Camera c = (Camera) copy;
        c.projection = projection;
        System.arraycopy(params, 0, c.params, 0, 4);
    }
}
