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
				this.readLabel(stream, this.isCurrentBlockActive());
				return true;
			case 102:
				this.readList(stream, this.isCurrentBlockActive());
				return true;
			case 103:
				this.readGrid(stream, this.isCurrentBlockActive());
				return true;
			default:
				return false;
		}
	}

	private void readLabel(DataInputStream stream, boolean active) throws IOException
	{
		int x;
		String text;
		int style;
		String focusedImage = null;
		String normalImage = null;
		int customValue = Integer.MIN_VALUE;
		int id = stream.readInt();
		x = stream.readInt();
		text = stream.readUTF();
		style = stream.readInt();
		if (stream.readBoolean())
		{
			focusedImage = stream.readUTF();
		}

		if (stream.readBoolean())
		{
			normalImage = stream.readUTF();
		}

		if (stream.readBoolean())
		{
			customValue = stream.readInt();
		}

		ImageTextItem item = null;

		if (active)
		{
			text = InterfaceBinLoader.resolveText(text);

			item = new ToggleLabel(this.container.itemCount(), this.container, id, x, text, style);

			if (focusedImage != null)
			{
				item.setFocusedImage((Image) ResourceCache.load(focusedImage));
			}

			if (normalImage != null)
			{
				item.setNormalImage((Image) ResourceCache.load(normalImage));
			}

			if (customValue != Integer.MIN_VALUE)
			{
				item.keyCode = customValue;
			}
			if (this.currentGroup != null)
				this.currentGroup.addItem(item);
			else
				this.container.addItem(item);
		}

		InterfaceBinLoader.readCommonAttributes(stream, item, active);
	}

	public final void readBoxItem(DataInputStream stream, boolean active) throws IOException
	{
		int value1 = stream.readInt();
		int value2 = stream.readInt();
		int value3 = stream.readInt();
		int value4 = stream.readInt();
		int value5 = stream.readInt();
		AnimatedRect rect = null;
		if (active)
		{
			rect = new AnimatedRect(this.container.itemCount(), this.container, value1, value2, value3, value4, value5);
			this.container.addItem(rect);
		}

		InterfaceBinLoader.readCommonAttributes(stream, rect, active);
	}

	public final void skipPadding(DataInputStream stream, boolean active) throws IOException
	{
		stream.readInt();
		int duration = stream.readInt();
		int[] values = new int[1];

		for (int i = 0; i < 1; ++i)
		{
			values[0] = stream.readInt();
		}

		if (active)
		{
			MenuScreen screen = (MenuScreen) this.lastNode;
			screen.scheduler = new ScrollAnimation(screen, duration, values);
		}
	}

	public final void readList(DataInputStream stream, boolean active) throws IOException
	{
		int id = stream.readInt();
		int x = stream.readInt();
		int y = stream.readInt();
		int rowHeight = stream.readInt();
		int mode = stream.readInt();
		int spacingCount = stream.readInt();
		int[] spacings = null;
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
					id, x, y, rowHeight, mode, spacings);

			this.container.addItem(menu);
		}

		InterfaceBinLoader.readCommonAttributes(stream, menu, active);
	}

	public final void readGrid(DataInputStream stream, boolean active) throws IOException
	{
		int value1 = stream.readInt();
		int value2 = stream.readInt();
		int value3 = stream.readInt();
		int value4 = stream.readInt();
		int value5 = stream.readInt();
		int value6 = stream.readInt();
		int value7 = stream.readInt();
		int value8 = stream.readInt();
		int value9 = stream.readInt();
		CharPickerPanel panel = null;
		if (active)
		{
			panel = new CharPickerPanel(this.container.itemCount(), this.container,
					value1, value2, value3, value4, value5, value6, value7, value8, value9);
			this.container.addItem(panel);
		}

		InterfaceBinLoader.readCommonAttributes(stream, panel, active);
	}
}
