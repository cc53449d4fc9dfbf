/*
 * Draws a rectangle widget that, when its kind is 3, grows from zero height about its vertical
 * centre and then fades a fill from white towards black. nextDelay advances the animation's clock
 * and returns how soon it wants to be called again. paint draws the frame that the clock produced.
 * Any other kind falls back to the plain Shape drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedRect extends Shape{
    /**
     * Vertical centre the rectangle grows around; it stays fixed while height changes.
     */
    private int centerY;
    /**
     * Height added per millisecond, chosen so the full height is reached at 600 ms; e.g. height
     * 120 gives 0.2, so at 300 ms the height is 60.
     */
    private float scale;
    private int fillColor;
    private int elapsed;

    public AnimatedRect(int id, MenuScreen parent, int kind, int x, int y, int width, int height) {
        super(id, parent, kind, x, y, width, height);
        // Starts white; the fade phase overwrites it.
        this.fillColor = 16777215;
        if (this.kind == 3) {
            // Only the kind-3 animation resets height and origin; other kinds keep the size given
            // to Shape.
            this.scale = (((float)height)) / 600;
            this.centerY = ((y + (height / 2)));
            this.elapsed = 0;
            this.originY = this.centerY;
            // Height starts at zero so the first frame shows a flat line at the centre.
            this.height = 0;
        }

    }

    // Grows the rectangle for the first 600 ms, then fades its fill until 1000 ms.
    public final int nextDelay(int dt) {
        if ((this.enabled) && (this.kind == 3)) {
            // The argument is added as elapsed time, so each call moves the animation forward.
            this.elapsed += dt;
            if (this.elapsed < 600) {
                if (this.elapsed > 600) {
                    this.elapsed = 600;
                }

                this.height = (((int)(this.scale * (((float)this.elapsed)))));
                // Re-centres after each resize; e.g. centerY 100 and height 60 give originY 70.
                this.originY = (this.centerY - (this.height / 2));
                // Asks to be called again in 75 ms while the animation runs.
                return 75;
            }
            else {
                if (this.elapsed >= 1000) {
                    // After 1000 ms the animation asks for no further calls.
                    return Integer.MAX_VALUE;
                }

                this.height = (((int)(this.scale * 600f)));
                this.originY = (this.centerY - (this.height / 2));
                // Shade runs from 255 at 600 ms down towards 0 at 1000 ms; at 800 ms it is
                // 255*200/400 = 127.5, truncated to 127.
                int shade = (int) (255 * (1000 - this.elapsed) / 400.0F);
                this.fillColor = SceneUtil.packRgb(shade, shade, shade);
                return 75;
            }
        }
        // Disabled or non-animated rectangles never ask to be woken.
        return Integer.MAX_VALUE;
    }

    public final void paint(Graphics g) {
        if ((this.enabled) && (this.kind == 3)) {
            // The fill shows only during the fade window, inset by one pixel so the outline stays
            // visible.
            if ((this.elapsed > 600) && (this.elapsed < 1000)) {
                g.setColor(this.fillColor);
                g.fillRect(this.originX + 1, this.originY + 1, this.width - 1, this.height - 1);
            }

            g.setColor(this.drawColor);
            g.drawRect(this.originX,  this.originY, this.width, this.height);
            return;
        }

        super.paint(g);
    }
}
