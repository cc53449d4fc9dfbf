import javax.microedition.lcdui.Font;

/**
 * A text item of the interface file that cannot take the focus. Its text may
 * be followed by a value set by the game.
 */
public class Label extends ImageTextItem {

	/** The text given by the interface file, shown before a value. */
	private String caption;

	public Label(int id, MenuScreen screen, int x, int y, String text, int anchor) {
		super(id, screen, x, y, text, anchor);
		caption = text;
		focusable = false;
	}

	/**
	 * Shows the value after the label's own text.
	 *
	 * @param value text of the value
	 */
	public final void setValueText(String value) {
		// Without a caption from the interface file, the value is shown alone.
		setText(caption == null ? value : caption + value);
	}

	/**
	 * Sets the font style (plain, bold, italic...) keeping face and size.
	 *
	 * @param style font style
	 */
	public final void setStyle(int style) {
		// Face and size stay, so only the style changes. The layout is redone because the text's
		// size can change.
		font = Font.getFont(font.getFace(), style, font.getSize());
		onLayoutChanged();
	}

	public void release() {
		detach();
	}
}
