import javax.microedition.lcdui.Graphics;

/**
 * Image text item that renders a square animated indicator next to the text.
 *
 *
 * @see ImageTextItem
 */
public final class ToggleLabel extends ImageTextItem {
    private int expandedSize;

    private String upperText;
    private String plainText;

    private int baseSize;
    private int squareSize;
    private int collapsedSize;

    /**
     * Creates a new animated label.
     *
     * @param id index of the item in its screen
     * @param menuScreen owning screen
     * @param originX initial X origin
     * @param originY initial Y origin
     * @param text initial text
     * @param anchor text anchor
     */
    public ToggleLabel(int id, MenuScreen menuScreen, int originX, int originY, String text, int anchor) {
        super(id, menuScreen, originX, originY, text, anchor);

        // The square starts at size 0 and grows toward the collapsed or expanded size one pixel
        // per animation step.
        this.squareSize = 0;

        // This rounds (font height - 2) down to an even number. Font height 15 gives 13 / 2 = 6,
        // shifted to 12, and the collapsed size is then 6.
        this.expandedSize = (this.font.getHeight() - 2) / 2 << 1;
        this.collapsedSize = this.expandedSize / 2;
        this.baseSize = this.expandedSize;
    }

    /** {@inheritDoc} */
    public final void setText(String text) {
        this.upperText = text.toUpperCase();
        this.plainText = text;

        super.setText(text);
        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void onFocus() {
        super.onFocus();
        this.onLayoutChanged();
    }

    /** {@inheritDoc} */
    public final void onBlur() {
        super.onBlur();
        this.onLayoutChanged();
    }

    /** Recomputes dimensions and text alignment after a layout change. */
    public final void onLayoutChanged() {
        // Sizing waits until setText has supplied both strings and a font exists.
        if (this.font != null && this.upperText != null && this.plainText != null) {
            // While highlighted, the width is measured from the upper-case text.
            String label = this.highlighted ? this.upperText : this.plainText;
            this.width = this.font.stringWidth(label);
            this.height = this.font.getHeight();
        }

        this.computeAlignment();
    }

    /**
     * Returns the delay until the next indicator animation step if it still
     * needs to grow or shrink.
     */
    public final int nextDelay(int delta) {
        int targetSize = 0;
        boolean animate = false;

        if (this.highlighted && this.squareSize != this.expandedSize) {
            targetSize = this.expandedSize;
            animate = true;
        }

        if (!this.highlighted && this.squareSize != this.collapsedSize) {
            targetSize = this.collapsedSize;
            animate = true;
        }

        if (animate) {
            // The size moves one pixel per 75 ms step. For example, going from 6 to 12 takes six
            // steps, about 450 ms.
            this.squareSize += this.squareSize < targetSize ? 1 : -1;
            return 75;
        }

        return Integer.MAX_VALUE;
    }

    /** Draws the square indicator followed by the text label. */
    public final void paint(Graphics graphics) {
        graphics.setColor(this.color);

        int half = this.font.getHeight() >> 1;
        // The square stays centred baseSize / 2 + 5 pixels left of the origin, so it grows around
        // a fixed point. With baseSize 12 and size 6, its left edge is originX - 14.
        int squareX = this.originX - 5 - (this.baseSize >> 1) - (this.squareSize >> 1);
        // The square is centred vertically on half the font height.
        int squareY = this.originY + half - (this.squareSize >> 1);

        graphics.drawRect(squareX, squareY, this.squareSize, this.squareSize);

        if (this.text != null) {
            graphics.setFont(this.font);
            graphics.setColor(this.color);
            graphics.drawString(this.text, this.originX, this.originY, this.alignment);
        }
    }
}
