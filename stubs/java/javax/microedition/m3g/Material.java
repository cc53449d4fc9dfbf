/* Stand-in for JSR 184 (M3G) Material: keeps a colour per target. */
package javax.microedition.m3g;

public class Material extends Object3D {

    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    int ambient = 0x00333333;
    int diffuse = 0xFFCCCCCC;
    int emissive = 0x00000000;
    int specular = 0x00000000;

    public Material() {
    }

    /* target is one or more of AMBIENT, DIFFUSE, EMISSIVE and SPECULAR, or-ed. */
    public void setColor(int target, int argb) {
        if (target == 0 || (target & ~(AMBIENT | DIFFUSE | EMISSIVE | SPECULAR)) != 0) {
            throw new IllegalArgumentException("bad color target");
        }
        if ((target & AMBIENT) != 0) {
            ambient = argb;
        }
        if ((target & DIFFUSE) != 0) {
            diffuse = argb;
        }
        if ((target & EMISSIVE) != 0) {
            emissive = argb;
        }
        if ((target & SPECULAR) != 0) {
            specular = argb;
        }
    }

    public int getColor(int target) {
        switch (target) {
            case AMBIENT:
                return ambient;
            case DIFFUSE:
                return diffuse;
            case EMISSIVE:
                return emissive;
            case SPECULAR:
                return specular;
            default:
                throw new IllegalArgumentException("bad color target");
        }
    }

    Object3D newObject() {
        return new Material();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Material m = (Material) copy;
        m.ambient = ambient;
        m.diffuse = diffuse;
        m.emissive = emissive;
        m.specular = specular;
    }
}
