/* Stand-in for JSR 184 (M3G) Graphics3D: clears the viewport to the background colour, draws nothing else. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance;

    private Graphics target;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private Camera camera;
    private Transform cameraTransform;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /* Only a javax.microedition.lcdui.Graphics is taken; the viewport becomes its clip rectangle. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        // This stub accepts only a Graphics, while M3G also binds an Image2D as a render target.
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics");
        }
        this.target = (Graphics) target;
        viewportX = this.target.getClipX();
        viewportY = this.target.getClipY();
        viewportWidth = this.target.getClipWidth();
        viewportHeight = this.target.getClipHeight();
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("empty viewport");
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform;
    }

    public void resetLights() {
    }

    /* A null background clears to black. */
    public void clear(Background background) {
        fill(background == null ? 0 : background.color);
    }

    public void render(World world) {
        // M3G renders the world's nodes through its active camera and throws if there is none;
        // this stub only fills the background and never checks the camera.
        Background background = world.background;
        fill(background == null ? 0 : background.color);
    }

    public void render(Node node, Transform transform) {
        if (node == null) {
            throw new NullPointerException("node");
        }
        checkTarget();
    }

    private void fill(int argb) {
        checkTarget();
        int color = target.getColor();
        target.setColor(argb & 0xFFFFFF);
        target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        target.setColor(color);
    }

    private void checkTarget() {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
