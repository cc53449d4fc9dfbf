/*
 * Contract for parts that can be enabled, shown, and given a font, color and background.
 */
import javax.microedition.lcdui.Image;

public interface Layer {

	void setEnabled(boolean enabled);

	void setVisible(boolean visible);

	void setFont(int face, int style, int size);

	void setColor(int spacing);

	void setBackground(Image image, int x, int y);

}
