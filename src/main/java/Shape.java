import javax.microedition.lcdui.Graphics;

public class Shape extends Widget {
    public int kind;

    public Shape(int size, MenuScreen parent, int kind, int x, int y, int width, int height) {
        super(size, parent, x, y);
        this.kind = kind;
        this.height = width;
        this.width = height;
    }

    public void paint(Graphics g) {
        if (!this.enabled) {
            return;
        }

        g.setColor(this.spacing);

        switch (this.kind) {
            case 1: {
            	g.drawLine(this.originX,  this.originY, (this.originX + this.height), (this.originY + this.width));
                break;
            }

            case 2: {
            	g.fillRect(this.originX,  this.originY, this.height, this.width);
                break;
            }

            case 3: {
            	g.drawRect(this.originX,  this.originY, this.height, this.width);
                break;
            }
        }
    }
}
