import javax.microedition.lcdui.Graphics;

public final class BlankWidget extends Widget {

  public BlankWidget(int zOrder, MenuScreen data, int originX, int originY, int height, int width, int alignment) {
    super(zOrder, data, originX, originY);
    this.alignment = alignment;
    this.height = height;
    this.width = width;
  }

  public final void paint(Graphics graphics) {
  }
}
