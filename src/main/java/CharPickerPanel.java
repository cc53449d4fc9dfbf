/*
 * Presents an on-screen character grid for typing a short string. Each row is a nested ItemList of
 * ImageTextItem cells, one per character of the current set, followed by a backspace cell and a
 * space cell. Moving up or down past the first or last row switches to another set and rebuilds
 * the grid while keeping the column. Activating a cell edits the shared StringBuffer and refreshes
 * the red input Label.
 */
import javax.microedition.lcdui.Graphics;

public final class CharPickerPanel extends ItemList implements Selection {
	
	public Label inputField;
	public Label charSetField;
	/**
	 * appendText and activate change this buffer, then refresh inputField through updateInput.
	 */
	public StringBuffer text;
	public int columns;
	/**
	 * charSetCount is set to 4 in the constructor, so cycling wraps over only the first four
	 * entries of the range and label arrays.
	 */
	public int charSetIndex;
	public int charSetCount;
	
	private String spaceLabel;
	private String backLabel;
	/**
	 * lowChars and highChars hold the inclusive first and last character of each set, paired by
	 * index with setLabels.
	 */
	private static final char[] lowChars;
	private static final char[] highChars;
	private static final String[] setLabels;
	
	static {
	    lowChars = new char[] { 'A', 'a', '0', '!',
          '\u3041', '\u30a2' };
        highChars = new char[] {'Z', 'z', '9', '/',
          '\u3090', '\u30ff' };
        setLabels = new String[] {
          Localizer.getString("CS0"), 
          Localizer.getString("CS1"),
          Localizer.getString("CS2"),
          Localizer.getString("CS3"),
          Localizer.getString("CS4"),
          Localizer.getString("CS5")};
	}
	
	public CharPickerPanel(int id, MenuScreen parent, int x, int y,
						int anchor, int rows, int columns,
						int inputX, int inputY,
						int charSetX, int charSetY) {
		super(id, parent, x, y, rows, true);
		text = new StringBuffer();
		this.columns = columns;
		spaceLabel = Localizer.getString("ENSpace");
		backLabel = Localizer.getString("ENBackSpace");
		charSetIndex = 0;
		charSetCount = 4;
		inputField = new Label(0, screen, inputX, inputY, 
				text.toString(), anchor);
		inputField.setStyle(0);
		inputField.setColor(0xff0000);
		charSetField = new Label(0, screen, charSetX, charSetY, 
				setLabels[charSetIndex], anchor);
		charSetField.setColor(0xffff00);
		// The first grid is built last, because rebuildRows reads columns and the labels.
		rebuildRows();
	}
	
	public final void appendText(String str) {
		text.append(str);
		updateInput();
	}
	
	public final String getText() {
		return text.toString();
	}
	
	private void nextCharSet() {
		charSetIndex++;
		if (charSetIndex == charSetCount) {
			charSetIndex = 0;
		}
		charSetField.setText(setLabels[charSetIndex]);
		rebuildRows();
	}
	
	private void previousCharSet() {
		charSetIndex--;
		if (charSetIndex < 0) {
			charSetIndex = charSetCount - 1;
		}
		
		charSetField.setText(setLabels[charSetIndex]);
		rebuildRows();
	}
	
	private void rebuildRows() {
		// Column width in pixels, e.g. 5 columns gives 176 / 6 = 29.
		int colWidth = 176 / (columns + 1);
		int y = startY;
		// Clearing the rows and resetting the selection drops every row of the previous set.
		super.items.removeAllElements();
		selectedIndex = 0;
		ItemList[] subLists = new ItemList[15];
		char ch = lowChars[charSetIndex];
		
		// the two slots after the last character hold backspace and space
		for (int i = 0; ch <= highChars[charSetIndex] + 2; i++) {
			// Each row takes up to columns slots; e.g. 'A' to 'Z' with 6 columns is 28 slots,
			// giving four full rows and a last row of Y, Z, backspace, space. The subLists array
			// has room for 15 rows.
			subLists[i] = new ItemList(i + 1, screen,
					colWidth, y, columns, true);
			subLists[i].setFixedSpacing(colWidth);
			for (int j = 0; j < columns && ch <= highChars[charSetIndex] + 2;
				j++, ch++) {
				
				// A character cell uses its own character code as item id, which activate later
				// appends.
				if (ch <= highChars[charSetIndex]) {
					ImageTextItem item = new ImageTextItem((int) ch,
							screen,
							startX, startY,
							"" + ch, Graphics.TOP | Graphics.HCENTER);
					subLists[i].addItem(item);
				} else if (ch == highChars[charSetIndex] + 1){
					// Backspace gets id -10, the value activate tests for.
					subLists[i].addItem(new ImageTextItem(-10, 
							screen,
							startX, startY,
							backLabel, Graphics.TOP | Graphics.HCENTER));
				} else if (ch == highChars[charSetIndex] + 2) {
					// Space gets id 32, the code of ' ', so activate appends it like any
					// character.
					subLists[i].addItem(new ImageTextItem(32,
							screen,
							startX, startY,
							spaceLabel, Graphics.TOP | Graphics.HCENTER));
				}
			}
			addItem(subLists[i]);
			// Each row sits one font height below the previous one.
			y += getFont().getHeight();
		}
	}
	
	public final void paint(Graphics g) {
		inputField.paint(g);
		charSetField.paint(g);
		super.paint(g);
	}
	
	public final void moveDown() {
		// Remember the column in the current row so it can be restored in the row moved to.
		int column = ((ItemList) super.items.elementAt(selectedIndex)).selectedIndex;
		if (selectedIndex == itemCount() - 1) {
			// Moving down from the last row switches to the next set and lands on its first row.
			nextCharSet();
			selectIndex(0);
			firstVisible = 0;
		} else {
			super.moveDown();
		}
		((ItemList)super.items.elementAt(selectedIndex)).selectIndex(column);
	}
	
	
	public final void moveUp() {
		int column = ((ItemList)super.items.elementAt(selectedIndex)).selectedIndex;
		if (selectedIndex == 0) {
			previousCharSet();
			// Moving up from the first row switches to the previous set and lands on its last
			// visible row.
			selectIndex(super.visibleCount - 1);
			firstVisible = 0;
		} else {
			super.moveUp();
		}
		((ItemList)super.items.elementAt(selectedIndex)).selectIndex(column);
	}
	
	public final void moveRight() {
		super.moveRight();
	}
	
	public final void moveLeft() {
		super.moveLeft();
	}
	
	
	public final boolean activate() {
		ImageTextItem childSelected = 
			(ImageTextItem)((ItemList)super.items.elementAt(selectedIndex)).selectedItem();

		int charCode = childSelected.id;
		// Text equal to "Max" is cleared before the edit is applied.
		if (text.toString().compareTo("Max") == 0) {
			text.setLength(0);
		}
		
		// -10 marks the backspace entry
		if (charCode == -10) {
			if (text.length() > 0) {
				text.deleteCharAt(text.length() - 1);
			}
		}
		else if (text.length() >= 6) {
			// At six characters or more a new character overwrites the last one, so activate never
			// lengthens the text past six: "ABCDEF" plus 'G' gives "ABCDEG".
			text.setCharAt(text.length() - 1, (char)charCode);
		}
		else {
			text.append((char)charCode);
		}
		
		updateInput();
		// The edit is applied before the base activation runs.
		return super.activate();
	}
	
	private void updateInput() {
		inputField.setText(text.toString());
	}

}
