/* Stand-in for JSR 184 (M3G) Appearance: keeps the textures per unit, material and compositing mode. */
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D {

    /**
     * Fixed at two here, while in M3G the number of texture units depends on the implementation
     * and can be as few as one.
     */
    static final int TEXTURE_UNITS = 2;

    Texture2D[] textures = new Texture2D[TEXTURE_UNITS];
    Material material;
    CompositingMode compositingMode;

    public Appearance() {
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public Material getMaterial() {
        return material;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        addReference(refs, compositingMode);
        addReference(refs, material);
        for (int i = 0; i < TEXTURE_UNITS; i++) {
            addReference(refs, textures[i]);
        }
    }

    Object3D newObject() {
        return new Appearance();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Appearance a = (Appearance) copy;
        System.arraycopy(textures, 0, a.textures, 0, TEXTURE_UNITS);
        a.material = material;
        a.compositingMode = compositingMode;
    }
}
