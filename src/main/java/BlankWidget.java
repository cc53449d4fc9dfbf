import javax.microedition.lcdui.Graphics;

public final class BlankWidget extends Widget {

  public BlankWidget(int zOrder, MenuScreen data, int originX, int originY, int width, int height, int alignment) {
    super(zOrder, data, originX, originY);
    this.alignment = alignment;
    this.width = width;
    this.height = height;
  }

  public final void paint(Graphics graphics) {
  }
}
