/* Stand-in for JSR 184 (M3G) Node: keeps the rendering and picking flags, alpha factor and parent. */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    boolean renderingEnabled = true;
    boolean pickingEnabled = true;
    float alphaFactor = 1.0f;
    Node parent;

    Node() {
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0.0f || alphaFactor > 1.0f) {
            throw new IllegalArgumentException("alpha factor out of range");
        }
        this.alphaFactor = alphaFactor;
    }

    public Node getParent() {
        return parent;
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Node n = (Node) copy;
        n.renderingEnabled = renderingEnabled;
        n.pickingEnabled = pickingEnabled;
        n.alphaFactor = alphaFactor;
    }
}
