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
    private String text2;

    private int baseSize;
    private int phase;
    private int collapsedSize;

    /**
     * Creates a new animated label.
     *
     * @param zOrder drawing order
     * @param menuScreen owning screen
     * @param originX initial X origin
     * @param originY initial Y origin
     * @param text initial text
     * @param anchor text anchor
     */
    public ToggleLabel(int zOrder, MenuScreen menuScreen, int originX, int originY, String text, int anchor) {
        super(zOrder, menuScreen, originX, originY, text, anchor);

        this.phase = 0;

        this.expandedSize = (this.font.getHeight() + 0 - 2) / 2 << 1;
        this.collapsedSize = this.expandedSize / 2;
        this.baseSize = this.expandedSize;
    }

    /** {@inheritDoc} */
    public final void setText(String text) {
        this.upperText = text.toUpperCase();
        this.text2 = text;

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
        if (this.font != null && this.upperText != null && this.text2 != null) {
            String label = this.highlighted ? this.upperText : this.text2;
            this.width = this.font.stringWidth(label);
            this.height = this.font.getHeight() + 0;
        }

        this.computeAlignment();
    }

    /**
     * Returns the delay until the next indicator animation step if it still
     * needs to grow or shrink.
     */
    public final int nextDelay(int delta) {
        int targetPhase = 0;
        boolean animate = false;

        if (this.highlighted && this.phase != this.expandedSize) {
            targetPhase = this.expandedSize;
            animate = true;
        }

        if (!this.highlighted && this.phase != this.collapsedSize) {
            targetPhase = this.collapsedSize;
            animate = true;
        }

        if (animate) {
            this.phase += this.phase < targetPhase ? 1 : -1;
            return 75;
        }

        return Integer.MAX_VALUE;
    }

    /** Draws the square indicator followed by the text label. */
    public final void paint(Graphics graphics) {
        graphics.setColor(this.color);

        int half = (this.font.getHeight() + 0) >> 1;
        int squareX = this.originX - 5 - (this.baseSize >> 1) - (this.phase >> 1);
        int squareY = this.originY + half - (this.phase >> 1);

        graphics.drawRect(squareX, squareY, this.phase, this.phase);

        if (this.text != null) {
            graphics.setFont(this.font);
            graphics.setColor(this.color);
            graphics.drawString(this.text, this.originX, this.originY, this.alignment);
        }
    }
}
