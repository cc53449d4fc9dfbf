import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pair of arrows that light up on the matching keys and pass them on to the
 * item they drive.
 *
 *
 * @see Selection
 */
public final class DualPanel extends Widget implements Selection {
    public ImageTextItem front;
    public ImageTextItem back;

    /** Optional item that the arrow keys move. */
    public Lifecycle target;

    /** Layout mode: 0 up/down, 1 left/right, 2 up/down that also passes on left/right. */
    public int mode;

    /** Distance between the two arrows in pixels. */
    public int offset;

    /** Time accumulated since the last arrow key. */
    public int timer;

    /**
     * Creates a pair of arrows, the back one offset from the front one.
     *
     * @param id index of the item in its screen
     * @param menuScreen parent screen
     * @param originX absolute origin X
     * @param originY absolute origin Y
     * @param align text alignment
     * @param mode layout mode
     * @param offset distance between the arrows in pixels
     * @param target optional item that the arrow keys move
     */
    public DualPanel(int id, MenuScreen menuScreen, int originX, int originY, int align, int mode, int offset, Lifecycle target) {
        super(id, menuScreen, originX, originY);

        this.mode = mode;
        this.offset = offset;
        this.target = target;
        this.front = new ImageTextItem(0, menuScreen, originX, originY, null, align);
        // The front arrow sits at the origin. The back arrow is shifted by offset along X in mode
        // 1 and along Y in modes 0 and 2.
        this.back = new ImageTextItem(0, menuScreen, originX + (this.mode == 1 ? this.offset : 0), originY + (this.mode == 0 || this.mode == 2 ? this.offset : 0), null,
                align);

        // The pair itself never takes focus. onFocus and onBlur are forwarded to the target, which
        // must also be a Widget.
        this.focusable = false;
        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void setOriginX(int absolute) {
        super.setOriginX(absolute);

        this.front.setOriginX(absolute);
        // This must use the same mode rule as the constructor, or the arrows drift apart after a
        // move.
        this.back.setOriginX(absolute + (this.mode == 1 ? this.offset : 0));

        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void setOriginY(int absolute) {
        super.setOriginY(absolute);

        this.front.setOriginY(absolute);
        // This is the same rule as the constructor: the Y offset applies only in modes 0 and 2.
        this.back.setOriginY(absolute + (this.mode == 0 || this.mode == 2 ? this.offset : 0));

        this.onLayoutChanged();
    }

    /**
     * Sets rotated front and back images for the item.
     *
     * @param adjustReverseOffset whether to cache the supplied image as focused or normal
     * @param newImage front image used for the active item
     */
    public final void setImages(boolean focused, Image newImage) {
        Image backImage;
        Image frontImage;

        frontImage = newImage;

        int width = newImage.getWidth();
        int height = newImage.getHeight();
        // getRGB uses width as the scan length, so the buffer holds exactly one row per image row.
        int[] originalPixels = new int[width * height];

        newImage.getRGB(originalPixels, 0, width, 0, 0, width, height);

        // In mode 1 the front image is the source turned 90 degrees counter-clockwise and the back
        // image is turned clockwise. An 8x12 source gives two 12x8 images.
        if (this.mode == 1) {
            int[] rotatedPixels = new int[height * width];

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    rotatedPixels[x * height + y] = originalPixels[y * width + (width - 1 - x)];
                }
            }

            // Alpha processing is on, so transparent pixels of the source stay transparent.
            frontImage = Image.createRGBImage(rotatedPixels, height, width, true);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    rotatedPixels[x * height + y] = originalPixels[(height - 1 - y) * width + x];
                }
            }

            backImage = Image.createRGBImage(rotatedPixels, height, width, true);
        } else {
            // Otherwise the front image is the source unchanged and the back image is it flipped
            // top to bottom.
            int[] rotatedPixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotatedPixels[y * width + x] = originalPixels[(height - 1 - y) * width + x];
                }
            }

            backImage = Image.createRGBImage(rotatedPixels, width, height, true);
        }

        // Both arrows get their image in the same slot, focused or normal, chosen by this flag.
        if (focused) {
            this.front.setFocusedImage(frontImage);
            this.back.setFocusedImage(backImage);
        } else {
            this.front.setNormalImage(frontImage);
            this.back.setNormalImage(backImage);
        }

        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void enter(KeyState keyState) {
        // Down is checked before up, and right before left, so a press reporting both keys acts
        // only on the first. Mode 2 handles both axes.
        if (this.mode == 0 || this.mode == 2) {
            if (keyState.downPressed) {
                this.onDownPressed();
            } else if (keyState.upPressed) {
                this.onUpPressed();
            }
        }

        if (this.mode == 1 || this.mode == 2) {
            if (keyState.rightPressed) {
                if (this.target != null) {
                    this.target.moveRight();
                }

                // Resetting the timer keeps this highlight for 200 ms after the last key.
                this.timer = 0;
                this.back.onFocus();
                this.front.onBlur();

                // Action codes are 0 up, 1 down, 2 right and 3 left.
                InterfaceScreen.getEngine().dispatchAction(super.screen.getGroupId(), super.screen.screenId, this.id, 2, this);
            } else if (keyState.leftPressed) {
                if (this.target != null) {
                    this.target.moveLeft();
                }

                this.timer = 0;
                this.front.onFocus();
                this.back.onBlur();

                InterfaceScreen.getEngine().dispatchAction(super.screen.getGroupId(), super.screen.screenId, this.id, 3, this);
            }
        }
    }

    /**
     * Lights the back arrow, moves the target down and dispatches action {@code 1}.
     */
    private void onDownPressed() {
        if (this.target != null) {
            this.target.moveDown();
        }

        this.timer = 0;
        this.back.onFocus();
        this.front.onBlur();

        InterfaceScreen.getEngine().dispatchAction(super.screen.getGroupId(), super.screen.screenId, this.id, 1, this);
    }

    /**
     * Lights the front arrow, moves the target up and dispatches action {@code 0}.
     */
    private void onUpPressed() {
        if (this.target != null) {
            this.target.moveUp();
        }

        this.timer = 0;
        this.front.onFocus();
        this.back.onBlur();

        InterfaceScreen.getEngine().dispatchAction(super.screen.getGroupId(), super.screen.screenId, this.id, 0, this);
    }

    /** {@inheritDoc} */
    public final boolean activate() {
        return false;
    }

    /** {@inheritDoc} */
    public final int getAction() {
        return -2;
    }

    /** {@inheritDoc} */
    public final int getKind() {
        return 0;
    }

    /** Recomputes the alignment of this entry. */
    public final void onLayoutChanged() {
        this.computeAlignment();
    }

    /**
     * Animates both arrows; once 200 ms have passed since the last arrow key, both
     * lose their highlight.
     */
    public final int nextDelay(int delta) {
        int wait = Integer.MAX_VALUE;
        this.timer += delta;

        // Once 200 ms have passed, both arrows are blurred on every call and the wait is capped at
        // 75 ms. The timer keeps growing until the next arrow key.
        if (this.timer >= 200) {
            this.front.onBlur();
            this.back.onBlur();
            wait = 75;
        }

        // The smallest of this wait and both arrows' own waits is returned.
        int frontNext = this.front.nextDelay(delta);

        if (frontNext < wait) {
            wait = frontNext;
        }

        int backNext = this.back.nextDelay(delta);

        if (backNext < wait) {
            wait = backNext;
        }

        return wait;
    }

    /** Paints both items when enabled. */
    public final void paint(Graphics graphics) {
        if (!super.enabled) {
            return;
        }

        this.front.paint(graphics);
        this.back.paint(graphics);
    }

    /** {@inheritDoc} */
    public final void onFocus() {
        if (this.target != null) {
            ((Widget) this.target).onFocus();
        }
    }

    /** {@inheritDoc} */
    public final void onBlur() {
        if (this.target != null) {
            ((Widget) this.target).onBlur();
        }
    }
}
