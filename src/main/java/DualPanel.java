import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Selectable menu entry that toggles between two child items.
 *
 *
 * @see Selection
 */
public final class DualPanel extends Widget implements Selection {
    public ImageTextItem front;
    public ImageTextItem back;

    /** Optional lifecycle callback notified when the state flips. */
    public Lifecycle callback;

    /** Flip animation mode. */
    public int mode;

    /** Flip distance in pixels. */
    public int offset;

    /** Time accumulated since the last flip. */
    public int timer;

    /**
     * Creates a dual panel with one front and one back item.
     *
     * @param zOrder draw order
     * @param menuScreen parent screen
     * @param originX absolute origin X
     * @param originY absolute origin Y
     * @param align text alignment
     * @param mode flip mode
     * @param offset flip offset in pixels
     * @param callback optional lifecycle callback
     */
    public DualPanel(int zOrder, MenuScreen menuScreen, int originX, int originY, int align, int mode, int offset, Lifecycle callback) {
        super(zOrder, menuScreen, originX, originY);

        this.mode = mode;
        this.offset = offset;
        this.callback = callback;
        this.front = new ImageTextItem(0, menuScreen, originX, originY, null, align);
        this.back = new ImageTextItem(0, menuScreen, originX + (this.mode == 1 ? this.offset : 0), originY + (this.mode == 0 || this.mode == 2 ? this.offset : 0), null,
                align);

        this.focusable = false;
        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void setOriginX(int absolute) {
        super.setOriginX(absolute);

        this.front.setOriginX(absolute);
        this.back.setOriginX(absolute + (this.mode == 1 ? this.offset : 0));

        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void setOriginY(int absolute) {
        super.setOriginY(absolute);

        this.front.setOriginY(absolute);
        this.back.setOriginY(absolute + (this.mode == 0 || this.mode == 2 ? this.offset : 0));

        this.onLayoutChanged();
    }

    /**
     * Sets rotated front and back images for the item.
     *
     * @param adjustReverseOffset whether to cache the supplied image as focused or normal
     * @param newImage front image used for the active item
     */
    public final void setImages(boolean adjustReverseOffset, Image newImage) {
        Image front2;
        Image front1;

        front1 = newImage;

        int width = newImage.getWidth();
        int height = newImage.getHeight();
        int[] originalPixels = new int[width * height];

        newImage.getRGB(originalPixels, 0, width, 0, 0, width, height);

        if (this.mode == 1) {
            int[] rotatedPixels = new int[height * width];

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    rotatedPixels[x * height + y] = originalPixels[y * width + (width - 1 - x)];
                }
            }

            front1 = Image.createRGBImage(rotatedPixels, height, width, true);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    rotatedPixels[x * height + y] = originalPixels[(height - 1 - y) * width + x];
                }
            }

            front2 = Image.createRGBImage(rotatedPixels, height, width, true);
        } else {
            int[] rotatedPixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotatedPixels[y * width + x] = originalPixels[(height - 1 - y) * width + x];
                }
            }

            front2 = Image.createRGBImage(rotatedPixels, width, height, true);
        }

        if (adjustReverseOffset) {
            this.front.setFocusedImage(front1);
            this.back.setFocusedImage(front2);
        } else {
            this.front.setNormalImage(front1);
            this.back.setNormalImage(front2);
        }

        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void enter(KeyState keyState) {
        if (this.mode == 0 || this.mode == 2) {
            if (keyState.downPressed) {
                this.notifyWin();
            } else if (keyState.upPressed) {
                this.notifyLose();
            }
        }

        if (this.mode == 1 || this.mode == 2) {
            if (keyState.rightPressed) {
                if (this.callback != null) {
                    this.callback.pause();
                }

                this.timer = 0;
                this.back.onFocus();
                this.front.onBlur();

                InterfaceScreen.getEngine().dispatchAction(super.data.getGroupId(), super.data.screenId, this.zOrder, 2, this);
            } else if (keyState.leftPressed) {
                if (this.callback != null) {
                    this.callback.resume();
                }

                this.timer = 0;
                this.front.onFocus();
                this.back.onBlur();

                InterfaceScreen.getEngine().dispatchAction(super.data.getGroupId(), super.data.screenId, this.zOrder, 3, this);
            }
        }
    }

    /**
     * Flips to the front item and dispatches action {@code 1}.
     */
    private void notifyWin() {
        if (this.callback != null) {
            this.callback.stop();
        }

        this.timer = 0;
        this.back.onFocus();
        this.front.onBlur();

        InterfaceScreen.getEngine().dispatchAction(super.data.getGroupId(), super.data.screenId, this.zOrder, 1, this);
    }

    /**
     * Flips to the back item and dispatches action {@code 0}.
     */
    private void notifyLose() {
        if (this.callback != null) {
            this.callback.start();
        }

        this.timer = 0;
        this.front.onFocus();
        this.back.onBlur();

        InterfaceScreen.getEngine().dispatchAction(super.data.getGroupId(), super.data.screenId, this.zOrder, 0, this);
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
     * Animates both items; once 200 ms have passed since the last flip, both
     * items are shown again.
     */
    public final int nextDelay(int delta) {
        int wait = Integer.MAX_VALUE;
        this.timer += delta;

        if (this.timer >= 200) {
            this.front.onBlur();
            this.back.onBlur();
            wait = 75;
        }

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
        if (this.callback != null) {
            ((Widget) this.callback).onFocus();
        }
    }

    /** {@inheritDoc} */
    public final void onBlur() {
        if (this.callback != null) {
            ((Widget) this.callback).onBlur();
        }
    }
}
