/* Stand-in for JSR 184 (M3G) Background: keeps the colour, image, image modes and crop. */
package javax.microedition.m3g;

import java.util.Vector;

public class Background extends Object3D {

    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    int color;
    Image2D image;
    int modeX = BORDER;
    int modeY = BORDER;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Background() {
    }

    public void setColor(int argb) {
        color = argb;
    }

    /* The crop rectangle is reset to the whole image. */
    public void setImage(Image2D image) {
        if (image != null && image.format != Image2D.RGB && image.format != Image2D.RGBA) {
            throw new IllegalArgumentException("background image must be RGB or RGBA");
        }
        this.image = image;
        cropX = 0;
        cropY = 0;
        cropWidth = image == null ? 0 : image.width;
        cropHeight = image == null ? 0 : image.height;
    }

    public Image2D getImage() {
        return image;
    }

    public void setImageMode(int modeX, int modeY) {
        if ((modeX != BORDER && modeX != REPEAT) || (modeY != BORDER && modeY != REPEAT)) {
            throw new IllegalArgumentException("bad image mode");
        }
        this.modeX = modeX;
        this.modeY = modeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative crop size");
        }
        this.cropX = cropX;
        this.cropY = cropY;
        cropWidth = width;
        cropHeight = height;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        addReference(refs, image);
    }

    Object3D newObject() {
        return new Background();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Background b = (Background) copy;
        b.color = color;
        b.image = image;
        b.modeX = modeX;
        b.modeY = modeY;
        b.cropX = cropX;
        b.cropY = cropY;
        b.cropWidth = cropWidth;
        b.cropHeight = cropHeight;
    }
}
