import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class InterfaceBinLoader
{
	private void init(InterfaceScreen owner, int selectedGameId, int selectedScreenId)
	{
		this.owner = owner;
		this.selectedGameId = selectedGameId;
		this.selectedScreenId = selectedScreenId;
		currentGameId = -1;
		currentScreenId = -1;
	}

	public final void load(DataInputStream in, InterfaceScreen owner, int selectedGameId, int selectedScreenId)
			throws IOException
	{
		init(owner, selectedGameId, selectedScreenId);
		SceneUtil.skipUntil(in, "AJInterfaceBin_v01");
		int code;
		try
		{
			code = in.readInt();
		}
		catch (EOFException e)
		{
			code = -1;
		}
		// Records are read until the end of the stream.
		while (code != -1)
		{
			switch (code)
			{
				case 0:
					readBlockStart(in);
					break;
				case 1:
					readElementBlock(in);
					break;
				case 2:
					readLabelItem(in, isCurrentBlockActive());
					break;
				case 3:
					readImageItem(in, isCurrentBlockActive());
					break;
				case 4:
					readButtonItem(in, isCurrentBlockActive());
					break;
				case 5:
					readTransformItem(in, isCurrentBlockActive());
					break;
				case 6:
					readColorItem(in, isCurrentBlockActive());
					break;
				case 7:
					readAlphaItem(in, isCurrentBlockActive());
					break;
				case 8:
					readImageDrawItem(in, isCurrentBlockActive());
					break;
				case 9:
					skipPadding(in, isCurrentBlockActive());
					break;
				case 10:
					readRectItem(in, isCurrentBlockActive());
					break;
				case 11:
					readSoftkeyLabel(in, isCurrentBlockActive());
					break;
				case 22:
					readGridItem(in, isCurrentBlockActive());
					break;
				case 23:
					readAnimatedImageItem(in, isCurrentBlockActive());
					break;
				case 13:
					readChoiceItem(in, isCurrentBlockActive());
					break;
				case 14:
					readBoxItem(in, isCurrentBlockActive());
					break;
				case 26:
					readRingItem(in, isCurrentBlockActive());
					break;
				case 15:
					readFrameItem(in, isCurrentBlockActive());
					break;
				case 16:
					readStripItem(in, isCurrentBlockActive());
					break;
				case 25:
					readLinkItem(in, isCurrentBlockActive());
					break;
				case 12:
					readTableItem(in, isCurrentBlockActive());
					break;
				case 17:
					currentGroup = null;
					break;
				default:
					skipUnknown(in, code);
					break;
			}
			try
			{
				code = in.readInt();
			}
			catch (EOFException e)
			{
				code = -1;
			}
		}

		reset();
	}

	private void reset()
	{
		owner = null;
		container = null;
		lastNode = null;
		currentGroup = null;
	}

	public boolean skipUnknown(DataInputStream dataInputStream, int i) throws IOException
	{
		return false;
	}

	public final void readBlockStart(DataInputStream dis)
			throws IOException
	{
		currentGameId = dis.readInt();
		if (currentGameId == selectedGameId && selectedScreenId == -1)
		{
			owner.resetState();
			lastNode = owner;
			blockState = 0;
			currentScreenId = -1;
		} else
		{
			blockState = -1;
		}
	}

	public final void readElementBlock(DataInputStream dis)
			throws IOException
	{
		currentScreenId = dis.readInt();
		int priority = dis.readInt();
		if (currentGameId == selectedGameId)
		{
			if (currentScreenId == selectedScreenId)
			{
				container = new MenuScreen(owner, currentScreenId);
				container.priority = priority;
				owner.content = container;
				lastNode = container;
				blockState = 0;
			} else
			{
				blockState = -1;
			}
		}
	}

	public final boolean isCurrentBlockActive()
	{
		return currentGameId == selectedGameId && currentScreenId == selectedScreenId && blockState != -1;
	}

	public static String resolveText(String text)
	{
		if (text.startsWith("\"") && text.endsWith("\""))
			return text.substring(1, text.length() - 1);
		if (text.startsWith("%"))
			return Localizer.getString(text.substring(1, text.length()));
		else
			return text;
	}

	public final void readLabelItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		Label item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new Label(container.itemCount(), container, x, y, text, align);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readImageItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String assetPath = dis.readUTF();
		int align = dis.readInt();
		boolean hasRegion = dis.readBoolean();
		int regionX = 0;
		int regionY = 0;
		int regionW = 0;
		int regionH = 0;
		if (hasRegion)
		{
			regionX = dis.readInt();
			regionY = dis.readInt();
			regionW = dis.readInt();
			regionH = dis.readInt();
		}
		ImageSprite item = null;
		if (active)
		{
			Image image = (Image) ResourceCache.load(assetPath);
			item = new ImageSprite(container.itemCount(), container, x, y, image, align);
			if (hasRegion)
				item.setRegion(regionX, regionY, regionW, regionH);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readAnimatedImageItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String assetPath = dis.readUTF();
		int align = dis.readInt();
		boolean hasRegion = dis.readBoolean();
		int regionX = 0;
		int regionY = 0;
		int regionW = 0;
		int regionH = 0;
		if (hasRegion)
		{
			regionX = dis.readInt();
			regionY = dis.readInt();
			regionW = dis.readInt();
			regionH = dis.readInt();
		}
		Selector item = null;
		if (active)
		{
			Image image = (Image) ResourceCache.load(assetPath);
			item = new Selector(container.itemCount(), container, x, y, image, align);
			if (hasRegion)
				item.setRegion(regionX, regionY, regionW, regionH);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readButtonItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		String focusedName = null;
		String normalName = null;
		int key = 0x80000000;
		if (dis.readBoolean())
			focusedName = dis.readUTF();
		if (dis.readBoolean())
			normalName = dis.readUTF();
		if (dis.readBoolean())
			key = dis.readInt();
		ImageTextItem item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new ImageTextItem(container.itemCount(), container, x, y, text, align);
			if (focusedName != null)
			{
				Image image = (Image) ResourceCache.load(focusedName);
				item.setFocusedImage(image);
			}
			if (normalName != null)
			{
				Image image = (Image) ResourceCache.load(normalName);
				item.setNormalImage(image);
			}
			if (key != 0x80000000)
				item.keyCode = key;
			if (currentGroup != null)
				currentGroup.addItem(item);
			else
				container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readLinkItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		String focusedName = null;
		String normalName = null;
		if (dis.readBoolean())
			focusedName = dis.readUTF();
		if (dis.readBoolean())
			normalName = dis.readUTF();
		ImageTextItem item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new CyclingText(container.itemCount(), container, x, y, text, align);
			if (focusedName != null)
			{
				Image image = (Image) ResourceCache.load(focusedName);
				item.setFocusedImage(image);
			}
			if (normalName != null)
			{
				Image image = (Image) ResourceCache.load(normalName);
				item.setNormalImage(image);
			}
			if (currentGroup != null)
				currentGroup.addItem(item);
			else
				container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readTransformItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int face = dis.readInt();
		int style = dis.readInt();
		int size = dis.readInt();
		if (active)
			lastNode.setFont(face, style, size);
	}

	public final void readColorItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int value = dis.readInt();
		if (active)
			lastNode.setColor(value);
	}

	public final void readAlphaItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int value = dis.readInt();
		if (active)
			((MenuScreen) lastNode).highlightColor = value;
	}

	public final void readImageDrawItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String assetPath = dis.readUTF();
		if (active)
		{
			Image image = (Image) ResourceCache.load(assetPath);
			lastNode.drawImage(image, x, y);
		}
	}

	public void skipPadding(DataInputStream dataInputStream, boolean active)
			throws IOException
	{
		dataInputStream.readInt();
		dataInputStream.readInt();
		for (int index = 0; index < 1; index++)
			dataInputStream.readInt();

	}

	public final void readRectItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int value = dis.readInt();
		int softkeyId = dis.readInt();
		int labelId = dis.readInt();
		if (active)
			owner.setSoftkey(softkeyId, x, y, value, labelId);
	}

	public final void readSoftkeyLabel(DataInputStream dis, boolean active)
			throws IOException
	{
		String raw = dis.readUTF();
		int action = dis.readInt();
		int softkeyId = dis.readInt();
		if (active)
		{
			String text = resolveText(raw);
			owner.setSoftkeyLabel(softkeyId, text, action);
		}
	}

	public final void readGridItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		int minLines = dis.readInt();
		int minBaseline = dis.readInt();
		int maxBaseline = dis.readInt();
		ScrollingTextLayer item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new ScrollingTextLayer(container.itemCount(), container, x, y, text, align, minLines, minBaseline, maxBaseline);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readTableItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		int minLines = dis.readInt();
		int maxBaseline = dis.readInt();
		WrappedText item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new WrappedText(container.itemCount(), container, x, y, text, align, minLines, maxBaseline);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readChoiceItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int width = dis.readInt();
		int height = dis.readInt();
		int value = dis.readInt();
		int parentId = dis.readInt();
		String focusedName = null;
		String normalName = null;
		if (dis.readBoolean())
			focusedName = dis.readUTF();
		if (dis.readBoolean())
			normalName = dis.readUTF();
		DualPanel item = null;
		if (active)
		{
			Lifecycle parent = null;
			if (parentId != -1 && parentId != 0x80000000)
				parent = (Lifecycle) container.itemAt(parentId);
			item = new DualPanel(container.itemCount(), container, x, y, width, height, value, parent);
			container.addItem(item);
			if (focusedName != null)
			{
				Image image = (Image) ResourceCache.load(focusedName);
				item.setImages(true, image);
			}
			if (normalName != null)
			{
				Image image = (Image) ResourceCache.load(normalName);
				item.setImages(false, image);
			}
		}
		readCommonAttributes(dis, item, active);
	}

	public void readBoxItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int width = dis.readInt();
		int height = dis.readInt();
		int color = dis.readInt();
		Shape item = null;
		if (active)
		{
			item = new Shape(container.itemCount(), container, x, y, width, height, color);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readRingItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int color = dis.readInt();
		int width = dis.readInt();
		int height = dis.readInt();
		BlankWidget item = null;
		if (active)
		{
			item = new BlankWidget(container.itemCount(), container, x, y, width, height, color);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readFrameItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		dis.readInt();
		int width = dis.readInt();
		ItemList item = null;
		if (active)
		{
			item = new ItemList(container.itemCount(), container, x, y, width, true);
			currentGroup = item;
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readStripItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String assetPath = dis.readUTF();
		int sliceWidth = dis.readInt();
		int minLength = dis.readInt();
		int maxLength = dis.readInt();
		ProgressBar item = null;
		if (active)
		{
			Image image = (Image) ResourceCache.load(assetPath);
			item = new ProgressBar(container.itemCount(), container, x, y, image, sliceWidth, minLength, maxLength);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public static void readCommonAttributes(DataInputStream dis, Layer item, boolean active)
			throws IOException
	{
		int spacing = dis.readInt();
		int face = 0;
		int style = 0;
		int size = 0;
		boolean hasFont = false;
		if (dis.readBoolean())
		{
			hasFont = true;
			face = dis.readInt();
			style = dis.readInt();
			size = dis.readInt();
		}
		int flagA = dis.readInt();
		int flagB = dis.readInt();
		if (active)
		{
			if (spacing != 0x80000000)
				item.setColor(spacing);
			if (hasFont)
				item.setFont(face, style, size);
			item.setVisible(flagA != 0);
			item.setEnabled(flagB != 0);
		}
	}

	public InterfaceScreen owner;
	public int currentGameId;
	public int currentScreenId;
	public int selectedGameId;
	public int selectedScreenId;
	public MenuScreen container;
	public Layer lastNode;
	public int blockState;
	public ItemList currentGroup;
}
