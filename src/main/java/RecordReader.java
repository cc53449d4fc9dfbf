/*
 * Reads records for three item types from a binary interface stream and, if the current block is
 * active, builds the matching menu items. skipUnknown maps type codes to readers and returns false
 * for any other code so the caller can handle it. Every reader reads all its fields whether or not
 * the block is active, which keeps the stream aligned for the next record. It then passes its
 * item, which is null when inactive, to readCommonAttributes.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class RecordReader extends InterfaceBinLoader
{
	public final boolean skipUnknown(DataInputStream stream, int type) throws IOException
	{
		switch (type)
		{
			case 100:
				this.readToggleLabel(stream, this.isCurrentBlockActive());
				return true;
			case 102:
				this.readStandings(stream, this.isCurrentBlockActive());
				return true;
			case 103:
				this.readCharPicker(stream, this.isCurrentBlockActive());
				return true;
			default:
				return false;
		}
	}

	private void readToggleLabel(DataInputStream stream, boolean active) throws IOException
	{
		int y;
		String text;
		int anchor;
		String focusedName = null;
		String normalName = null;
		// Integer.MIN_VALUE marks an absent key code, so a key is applied only when its flag was
		// set.
		int keyCode = Integer.MIN_VALUE;
		int x = stream.readInt();
		y = stream.readInt();
		text = stream.readUTF();
		anchor = stream.readInt();
		// Each optional field is preceded by a boolean that says whether it is present.
		if (stream.readBoolean())
		{
			focusedName = stream.readUTF();
		}

		if (stream.readBoolean())
		{
			normalName = stream.readUTF();
		}

		if (stream.readBoolean())
		{
			keyCode = stream.readInt();
		}

		ImageTextItem item = null;

		if (active)
		{
			text = InterfaceBinLoader.resolveText(text);

			// The new item's id is the container's current item count.
			item = new ToggleLabel(this.container.itemCount(), this.container, x, y, text, anchor);

			if (focusedName != null)
			{
				item.setFocusedImage((Image) ResourceCache.load(focusedName));
			}

			if (normalName != null)
			{
				item.setNormalImage((Image) ResourceCache.load(normalName));
			}

			if (keyCode != Integer.MIN_VALUE)
			{
				item.keyCode = keyCode;
			}
			// Items go into the open group when there is one, otherwise straight into the
			// container.
			if (this.currentGroup != null)
				this.currentGroup.addItem(item);
			else
				this.container.addItem(item);
		}

		InterfaceBinLoader.readCommonAttributes(stream, item, active);
	}

	public final void readRectItem(DataInputStream stream, boolean active) throws IOException
	{
		int kind = stream.readInt();
		int x = stream.readInt();
		int y = stream.readInt();
		int width = stream.readInt();
		int height = stream.readInt();
		AnimatedRect rect = null;
		if (active)
		{
			rect = new AnimatedRect(this.container.itemCount(), this.container, kind, x, y, width, height);
			this.container.addItem(rect);
		}

		InterfaceBinLoader.readCommonAttributes(stream, rect, active);
	}

	public final void readScrollAnimation(DataInputStream stream, boolean active) throws IOException
	{
		// The first int is read and discarded so the following fields line up.
		stream.readInt();
		int duration = stream.readInt();
		int[] values = new int[1];
		values[0] = stream.readInt();

		if (active)
		{
			// Attaches the animation to the last node read, which is cast to MenuScreen.
			MenuScreen screen = (MenuScreen) this.lastNode;
			screen.scheduler = new ScrollAnimation(screen, duration, values);
		}
	}

	public final void readStandings(DataInputStream stream, boolean active) throws IOException
	{
		int x = stream.readInt();
		int y = stream.readInt();
		int rowHeight = stream.readInt();
		int rows = stream.readInt();
		int mode = stream.readInt();
		int spacingCount = stream.readInt();
		int[] spacings = null;
		// A count of zero or less leaves spacings null, and StandingsMenu then spaces its columns
		// evenly.
		if (spacingCount > 0)
		{
			spacings = new int[spacingCount];
		}

		for (int i = 0; i < spacingCount; ++i)
		{
			spacings[i] = stream.readInt();
		}

		StandingsMenu menu = null;

		if (active)
		{
			menu = new StandingsMenu(this.container.itemCount(), this.container,
					x, y, rowHeight, rows, mode, spacings);

			this.container.addItem(menu);
		}

		InterfaceBinLoader.readCommonAttributes(stream, menu, active);
	}

	public final void readCharPicker(DataInputStream stream, boolean active) throws IOException
	{
		int x = stream.readInt();
		int y = stream.readInt();
		int anchor = stream.readInt();
		int rows = stream.readInt();
		int columns = stream.readInt();
		int inputX = stream.readInt();
		int inputY = stream.readInt();
		int charSetX = stream.readInt();
		int charSetY = stream.readInt();
		CharPickerPanel panel = null;
		if (active)
		{
			panel = new CharPickerPanel(this.container.itemCount(), this.container,
					x, y, anchor, rows, columns, inputX, inputY, charSetX, charSetY);
			this.container.addItem(panel);
		}

		InterfaceBinLoader.readCommonAttributes(stream, panel, active);
	}
}
