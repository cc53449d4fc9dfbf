/* Stand-in for JSR 184 (M3G) Texture2D: a Transformable that keeps its image. */
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Transformable {

    Image2D image;

    public Texture2D(Image2D image) {
        setImage(image);
    }

    /* For the Loader, which sets the image after the transform. */
    Texture2D() {
    }

    public void setImage(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        addReference(refs, image);
    }

    Object3D newObject() {
        return new Texture2D(image);
    }
}
