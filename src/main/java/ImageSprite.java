import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image-backed widget that can draw full images or rectangular regions.
 * <p>
 * This class stores an {@link Image} together with optional source rectangle
 * information.
 *
 *
 * @see Widget
 * @see ImageTextItem
 */
public class ImageSprite extends Widget {
    /** Anchor used when drawing the image. */
    private int anchor;

    /** Backing image used by the sprite. */
    public Image image;

    /** Whether only a rectangular region should be drawn. */
    private boolean useRegion;

    /** Source X coordinate used for region drawing. */
    public int regionX;

    /** Source Y coordinate used for region drawing. */
    public int regionY;

    /** Source width used for region drawing. */
    public int regionWidth;

    /** Source height used for region drawing. */
    public int regionHeight;

    /**
     * Creates a new image sprite widget.
     *
     * @param id index of the item in its screen
     * @param menuScreen screen that owns the widget
     * @param originX initial X origin
     * @param originY initial Y origin
     * @param image source image
     * @param anchor drawing anchor
     */
    public ImageSprite(int id, MenuScreen menuScreen, int originX, int originY, Image image, int anchor) {
        super(id, menuScreen, originX, originY);

        this.anchor = anchor;
        // setImage reads the image size at once, so a null image fails here. The widget size is
        // always the full image, even in region mode.
        this.setImage(image);
        this.useRegion = false;
    }

    /**
     * Stores a source rectangle for region-based drawing.
     * <p>
     * After calling this method, {@link #paint(Graphics)} draws only the
     * supplied rectangle from the source image.
     *
     * @param x region X coordinate
     * @param y region Y coordinate
     * @param width region width
     * @param height region height
     */
    public void setRegion(int x, int y, int width, int height) {
        // Nothing here clears this flag. Once a region is set, later setImage calls still draw
        // only the stored rectangle.
        this.useRegion = true;
        this.regionX = x;
        this.regionY = y;
        this.regionWidth = width;
        this.regionHeight = height;
    }

    /**
     * Replaces the backing image and updates the widget dimensions.
     *
     * @param image image to store
     */
    public final void setImage(Image image) {
        this.image = image;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    /** {@inheritDoc} */
    public void paint(Graphics graphics) {
        if (!this.enabled) {
            return;
        }

        if (this.useRegion) {
            // The region is drawn untransformed at the widget origin, using the same anchor as
            // full-image drawing.
            graphics.drawRegion(this.image, this.regionX, this.regionY, this.regionWidth, this.regionHeight, Sprite.TRANS_NONE, this.originX, this.originY, this.anchor);
            return;
        }

        graphics.drawImage(this.image, this.originX, this.originY, this.anchor);
    }

    /** {@inheritDoc} */
    public final void detach() {
        // The image reference is dropped before the base detach runs.
        this.image = null;

        super.detach();
    }
}
