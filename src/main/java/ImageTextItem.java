/*
 * Draws a selectable menu entry made of an optional normal image, an optional focused image and
 * optional text. The entry sizes itself from whichever images are set, or else from the text.
 * Focus callbacks switch the drawing color and which image shows, and activation forwards the
 * item's id to the engine's action dispatcher.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextItem extends Widget implements Selection
{
   
   public Image normalImage;
   public Image focusedImage;
   public String text;
   public int baseColor;
   public int highlightColor;
   public int color;
   public boolean highlighted;
   public int keyCode;
   
   public ImageTextItem(int key, MenuScreen parent, int x, int y, String text, int alignment)
   {
      super(key, parent, x, y);
      this.alignment = alignment;
      focusable = true;
      if( super.screen != null )
      {
         // Colors come from the owning screen; with no screen they stay 0.
         color = baseColor = super.screen.textColor;
         highlightColor = super.screen.highlightColor;
      }
      highlighted = false;
      setText(text);
      // -2 marks an item with no key action, which getKind reports as kind 0.
      keyCode = -2;
   }
   
   public final void detach()
   {
      normalImage = null;
      focusedImage = null;
      text = null;
      super.detach();
   }
   
   public final void setFocusedImage(Image image)
   {
      focusedImage = image;
      // The size depends on the images, so it is recomputed.
      onLayoutChanged();
   }
   
   public final void setNormalImage(Image image)
   {
      normalImage = image;
      onLayoutChanged();
   }
   
   public final Font getFont()
   {
      return font;
   }
   
   public void setText(String text)
   {
      this.text = text;
      onLayoutChanged();
   }
   
   public void onLayoutChanged()
   {
      // Images take precedence: the item uses the larger dimensions of the two images, and text
      // sizes it only when neither image is set and a font exists.
      if( focusedImage != null )
      {
         width = focusedImage.getWidth();
         height = focusedImage.getHeight();
      }
      if( normalImage != null )
      {
         if( normalImage.getWidth() > width )
         {
            width = normalImage.getWidth();
         }
         if( normalImage.getHeight() > height )
         {
            height = normalImage.getHeight();
         }
      }
      if( focusedImage == null && normalImage == null && font != null && text != null )
      {
         width = font.stringWidth(text);
         height = font.getHeight();
      }
      computeAlignment();
   }
   
   public void onFocus()
   {
      highlighted = true;
      color = highlightColor;
   }
   
   public void onBlur()
   {
      highlighted = false;
      color = baseColor;
   }
   
   public final void setColor(int color)
   {
      // Setting baseColor too makes onBlur return to this color.
      this.color = baseColor = color;
   }
   
   public final int getKind()
   {
      if( keyCode == -2 )
      {
         return 0;
      }
      else
      {
         return 1;
      }
   }
   
   public final int getAction()
   {
      return keyCode;
   }
   
   public boolean activate() {
	   // Passes the screen's group id, the screen id, this item's id, -1 and the item itself, and
	   // returns whatever the dispatcher returns.
	   return InterfaceScreen.getEngine().dispatchAction(
			   super.screen.getGroupId(), super.screen.screenId, id, -1, this);
   }
     
   public void paint(Graphics g)
   {
      if (super.enabled)
      {
         // Only the image matching the focus state is drawn, so a highlighted item without a
         // focused image shows no image.
         if (highlighted)
         {
            if (focusedImage != null)
            {
               g.drawImage(focusedImage, originX, originY, alignment);
            }
         }
         else if (normalImage != null)
         {
            g.drawImage(normalImage, originX, originY, alignment);
         }
         // Text is drawn on top of any image, at the same origin and alignment.
         if (text != null)
         {
            g.setFont(font);
            g.setColor(color);
            g.drawString(text,originX, originY, alignment);
         }
      }
   }
}
