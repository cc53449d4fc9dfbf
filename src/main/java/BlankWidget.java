/*
 * Widget that only records a size and alignment from its constructor and draws nothing when
 * painted.
 */
import javax.microedition.lcdui.Graphics;

public final class BlankWidget extends Widget {

  public BlankWidget(int id, MenuScreen screen, int originX, int originY, int width, int height, int alignment) {
    super(id, screen, originX, originY);
    this.alignment = alignment;
    this.width = width;
    this.height = height;
  }

  public final void paint(Graphics graphics) {
  }
}
