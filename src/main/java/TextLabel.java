import javax.microedition.lcdui.Graphics;

/**
 * A label that draws a single string with its owner's font and colour.
 */
public final class TextLabel extends ImageTextItem {

	public InterfaceScreen owner;

	/**
	 * Creates a TextLabel object with the parameters passed in.
	 * <p/>
	 *
	 * @param owner screen
	 * @param px	 horizontal-position
	 * @param py	 vertical-position
	 * @param text   text to display
	 * @param align  text anchor
	 */
	public TextLabel(InterfaceScreen owner, int px, int py, String text, int align) {
		// Font and colour are copied from the owner once, and later changes on the owner are not
		// followed. With a null owner the superclass values stay.
		super(-99, null, px, py, text, align);
		this.owner = owner;

		// associate the font and color variables with that of the owner
		if(this.owner != null) {
			font = this.owner.font;
			color = baseColor = this.owner.textColor;
		}

		focusable = false;
	}

	/**
	 * Sets the id this label dispatches as its item.
	 *
	 * @param id id to dispatch for this label
	 */
	public final void setId(int id) {
		this.id = id;
	}

	public final void paint(Graphics g) {
		if(!enabled)
			return;
		// draw the string
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, originX, originY, alignment);
	}

	/**
	 * Reads owner.groupId, so it needs a non-null owner.
	 */
	public final boolean activate() {
		// send message to event handler
		return InterfaceScreen.getEngine().dispatchAction(owner.groupId, owner.screenId, id, -1, this);
	}

	public final void onLayoutChanged() {
		// Without a font or text the previous width and height are kept.
		if(font != null && text != null) {
			// Calculate the width and height of the string
			width = font.stringWidth(text);
			height = font.getHeight();
		}
		// anchor offsets
		computeAlignment();
	}

}
