import javax.microedition.lcdui.Graphics;

/** Text layer that scrolls its lines vertically. */
public final class ScrollingTextLayer extends WrappedText implements Lifecycle {

    /** Current vertical scrolling speed. */
    private float speed;

    /** Current acceleration to be applied to the scrolling speed. */
    private float accel;

    /** The maximum scrolling speed. */
    private float maxSpeed;

    /** Fractional line offset from the last full offset (for smooth scrolling). */
    private float pixelOffset = 0.0f;

    /**
     * Creates a new instance of a ScrollingTextLayer.
     * 
     * @param stateId index of the item in its screen
     * @param parent parent widget to which this ScrollingTextLayer is
     * being added
     * @param x passed to the WrappedText constructor
     * @param y passed to the WrappedText constructor
     * @param text the text to display
     * @param textAlign passed to the WrappedText constructor
     * @param width clip width, also passed to the WrappedText constructor
     * @param lineCount number of lines shown, passed to the WrappedText constructor
     * @param height clip height
     */
    public ScrollingTextLayer(int stateId, MenuScreen parent, int x, int y, String text, int textAlign, int width, int lineCount, int height) {
        super(stateId, parent, x, y, text, textAlign, width, lineCount);

        /*
         * as we're scrolling down, the line offset should start well above the
         * top of the text box.
         */
        scrollOffset = -visibleLines;
        // speed is in pixels per millisecond. At 1/75 the text moves one pixel per 75 ms update,
        // and at the maximum of 5/75 it moves five.
        accel = 0.013333334F; // 1/75
        speed = accel;
        /* maximum speed is 5x acceleration */
        maxSpeed = speed * 5f; // 5/75
        /* clip size of the text box */
        this.width = width;
        // Width and height are set after the superclass constructor, and onLayoutChanged leaves
        // them alone, so the clip keeps this size.
        this.height = height;
        computeAlignment();
    }

    /**
     * Keeps the clip size of the text box when the text changes.
     */
    public final void onLayoutChanged() {
    }

    /**
     * Returns the number of milliseconds to wait before the next update.
     * 
     * @param elapsed number of ms since the control was last updated
     * @return the next delay value
     */
    public final int nextDelay(int elapsed) {
        /* scroll by the distance covered in the elapsed time */
        pixelOffset -= speed * elapsed;
        /* have we scrolled sufficient to cross the line threshold? */
        int rowHeight = font.getHeight();
        // Only one row boundary is crossed per call, so the scroll keeps up only while the
        // distance per update stays below rowHeight. At maximum speed with a 75 ms gap that
        // distance is 5 pixels.
        if (pixelOffset <= -rowHeight) {
            /*
             * this is a negative offset to indicate a forward scroll
             * during our vertical scroll down, we slowly increment the line
             * offset, which becomes positive when we pass the top of the
             * box.
             */
            pixelOffset += rowHeight;
            ++scrollOffset;
            // Once the last line has passed, this restarts with the text fully below the top, so
            // it scrolls back in from the bottom.
            if (scrollOffset > lineCount) {
                scrollOffset = -visibleLines; // back to the top
            }
        } else if (pixelOffset >= rowHeight) {
            /*
             * this is a positive offset to indicate a backward scroll
             */
            pixelOffset -= rowHeight;
            --scrollOffset;
            // Scrolling backwards past the start jumps to lineCount, where no line is visible, and
            // continues from the end.
            if (scrollOffset < -visibleLines) {
                scrollOffset = lineCount; // back above the top
            }
        }
        // The delay is fixed, so speed alone sets how far each update moves.
        return 75;
    }

    /**
     * Draws the visible lines of the text on a graphics object.
     * 
     * @param g Graphics object that is used to draw the screen
     */
    public final void paint(Graphics g) {
        if (!enabled) {
            return;
        }
        g.setFont(font);
        g.setColor(drawColor);
        int rowHeight = font.getHeight();
        // pixelOffset stays within one row height either way, and the cast truncates toward zero.
        int top = originY + (int) pixelOffset;

        saveClip(g);
        g.setClip(originX + anchorOffsetX, originY + anchorOffsetY, width, height);

        /* iterate through the lines and paint when in range */
        for (int i = 0; i < visibleLines; top += rowHeight, ++i) {
            int lineOffset = scrollOffset + i;
            // Skipped rows still advance top, so each line keeps its row position.
            if ((lineOffset < 0) || (lineOffset >= lineCount)) {
                /* don't render a line that exists outside of the text box */
                continue;
            }
            /* the anchor handles the horizontal alignment */
            g.drawString(lines[lineOffset], originX, top, alignment);
        }
        restoreClip(g);
    }

    /**
     * Increases the speed of this layer until the maximum speed is reached.
     */
    public final void moveDown() {
        // Speed moves in steps of accel between -maxSpeed and maxSpeed. Zero stops the scroll and
        // negative values scroll backwards.
        if (speed < maxSpeed) {
            speed += accel;
        }
    }

    /**
     * Decreases the speed of this layer until the negative maximum speed is reached.
     */
    public final void moveUp() {
        if (speed > -maxSpeed) {
            speed -= accel;
        }
    }
}
