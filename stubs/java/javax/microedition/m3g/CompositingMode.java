/* Stand-in for JSR 184 (M3G) CompositingMode: keeps the blending and write settings. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    int blending = REPLACE;
    float alphaThreshold;
    boolean alphaWrite = true;
    boolean colorWrite = true;
    boolean depthWrite = true;
    float depthOffsetFactor;
    float depthOffsetUnits;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException("bad blending mode");
        }
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0.0f || threshold > 1.0f) {
            throw new IllegalArgumentException("alpha threshold out of range");
        }
        alphaThreshold = threshold;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }

    Object3D newObject() {
        return new CompositingMode();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        CompositingMode c = (CompositingMode) copy;
        c.blending = blending;
        c.alphaThreshold = alphaThreshold;
        c.alphaWrite = alphaWrite;
        c.colorWrite = colorWrite;
        c.depthWrite = depthWrite;
        c.depthOffsetFactor = depthOffsetFactor;
        c.depthOffsetUnits = depthOffsetUnits;
    }
}
