/* Stand-in for JSR 184 (M3G) World: a Group with an active camera and a background. */
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group {

    Camera activeCamera;
    Background background;

    public World() {
    }

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException("camera");
        }
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        addReference(refs, activeCamera);
        addReference(refs, background);
    }

    Object3D newObject() {
        return new World();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        World w = (World) copy;
        w.activeCamera = activeCamera;
        w.background = background;
    }
}
