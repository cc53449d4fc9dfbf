/*
 * A widget drawn as a line (kind 1), a filled rectangle (kind 2) or an outlined rectangle (kind 3)
 * in its draw colour. Disabled shapes and other kinds draw nothing. AnimatedRect changes how kind
 * 3 behaves.
 */
import javax.microedition.lcdui.Graphics;

public class Shape extends Widget {
    public int kind;

    public Shape(int size, MenuScreen parent, int kind, int x, int y, int width, int height) {
        super(size, parent, x, y);
        this.kind = kind;
        this.width = width;
        this.height = height;
    }

    public void paint(Graphics g) {
        if (!this.enabled) {
            return;
        }

        g.setColor(this.drawColor);

        switch (this.kind) {
            case 1: {
            	// Width and height act as end-point offsets here, so the line runs from the origin
            	// to origin plus (width, height) and may slope either way.
            	g.drawLine(this.originX,  this.originY, (this.originX + this.width), (this.originY + this.height));
                break;
            }

            case 2: {
            	g.fillRect(this.originX,  this.originY, this.width, this.height);
                break;
            }

            case 3: {
            	g.drawRect(this.originX,  this.originY, this.width, this.height);
                break;
            }
        }
    }
}
