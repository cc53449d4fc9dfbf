/* Stand-in for JSR 184 (M3G) Image2D: keeps the format, size and pixels. */
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    int format;
    int width;
    int height;
    /* Null for a mutable image read from a file, which has no pixels there. */
    byte[] pixels;

    /* An immutable image from pixel bytes, copied. */
    public Image2D(int format, int width, int height, byte[] image) {
        this(format, width, height);
        int size = width * height * bytesPerPixel(format);
        if (image.length < size) {
            throw new IllegalArgumentException("too few pixels");
        }
        pixels = new byte[size];
        System.arraycopy(image, 0, pixels, 0, size);
    }

    /**
     * Package-private here, unlike M3G, where this constructor is public and makes a mutable
     * image.
     */
    Image2D(int format, int width, int height) {
        if (format < ALPHA || format > RGBA || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad image");
        }
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    static int bytesPerPixel(int format) {
        switch (format) {
            case LUMINANCE_ALPHA:
                return 2;
            case RGB:
                return 3;
            case RGBA:
                return 4;
            default:
                return 1;
        }
    }

    Object3D newObject() {
        return new Image2D(format, width, height);
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        ((Image2D) copy).pixels = pixels;
    }
}
