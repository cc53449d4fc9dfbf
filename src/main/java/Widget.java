/*
 * Base for menu widgets that stores an id, the owning screen, position, size, alignment, flags and
 * drawing settings, and leaves painting to subclasses. At construction the font and text color
 * come from the screen when one is given. The font setters call onLayoutChanged so subclasses can
 * remeasure. computeAlignment turns anchor flags into offsets, and saveClip and restoreClip
 * bracket changes to the graphics clip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget implements Layer {

  public int id;
  public MenuScreen screen;
  public int originX;
  public int originY;
  public boolean visible = true;
  public boolean enabled = true;
  public int startX;
  public int startY;
  public int x;
  public int anchorOffsetX;
  public int anchorOffsetY;
  public int width;
  public int height;
  public boolean focusable;
  public int drawColor;
  public Font font;
  public int alignment;
  public int clipX;
  public int clipY;
  public int clipWidth;
  public int clipHeight;

  public void enter(KeyState keyState) {
  }

  public int nextDelay(int delta) {
    return Integer.MAX_VALUE;
  }

  public abstract void paint(Graphics graphics);

  /**
   * x, originX and startX all start at the given x, and originY and startY at y.
   */
  public Widget(int id, MenuScreen screen, int x, int y) {
    this.id = id;
    this.screen = screen;
    this.startX = x;
    this.x = this.startX;
    this.originX = this.startX;
    this.startY = y;
    this.originY = this.startY;

    // Without a screen, font stays null and setFontSize fails until setFont is called.
    if (this.screen != null) {
      this.font = this.screen.font;
      this.drawColor = this.screen.textColor;
    }

    this.focusable = false;
  }

  public void detach() {
    this.screen = null;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setOriginX(int originX) {
    this.originX = originX;
  }

  public void setOriginY(int originY) {
    this.originY = originY;
  }

  public void onFocus() {
  }

  public void onBlur() {
  }

  public Font getFont() {
    return this.font;
  }

  public void setColor(int color) {
    this.drawColor = color;
  }

  public final void setFont(int face, int style, int size) {
    this.font = Font.getFont(face, style, size);
    this.onLayoutChanged();
  }

  public final void setFontSize(int n) {
    this.font = Font.getFont(this.font.getFace(), this.font.getStyle(), n);
    this.onLayoutChanged();
  }

  public final void setBackground(Image image, int x, int y) {
  }

  public void onLayoutChanged() {
  }

  /**
   * Uses the current width and height, so set them first. TOP wins over BOTTOM and VCENTER, and
   * LEFT over RIGHT and HCENTER; an axis with no flag keeps its old offset. E.g. height 20 with
   * VCENTER gives anchorOffsetY -10.
   */
  public final void computeAlignment() {
    if ((this.alignment & Graphics.TOP) != 0) {
      this.anchorOffsetY = 0;
    } else if ((this.alignment & Graphics.BOTTOM) != 0) {
      this.anchorOffsetY = -this.height;
    } else if ((this.alignment & Graphics.VCENTER) != 0) {
      this.anchorOffsetY = -(this.height >> 1);
    }

    if ((this.alignment & Graphics.LEFT) != 0) {
      this.anchorOffsetX = 0;
      return;
    }

    if ((this.alignment & Graphics.RIGHT) != 0) {
      this.anchorOffsetX = -this.width;
      return;
    }

    if ((this.alignment & Graphics.HCENTER) != 0) {
      this.anchorOffsetX = -(this.width >> 1);
    }
  }

  /**
   * Each widget has one saved slot: call this before changing the clip and restoreClip afterwards,
   * since nested saves overwrite it.
   */
  public final void saveClip(Graphics graphics) {
    this.clipX = graphics.getClipX();
    this.clipY = graphics.getClipY();
    this.clipWidth = graphics.getClipWidth();
    this.clipHeight = graphics.getClipHeight();
  }

  public final void restoreClip(Graphics graphics) {
    graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
  }
}
