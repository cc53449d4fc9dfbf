/*
 * Builds the parts of a menu interface picked by a group id and a screen id from a binary record
 * stream. load reads one int record code at a time and hands it to a reader method until the
 * stream ends. Group and screen start records update the current ids. Every item reader consumes
 * its whole record but builds widgets only while isCurrentBlockActive holds. Built widgets go into
 * the MenuScreen made for the selected screen, or into the list opened by the last list record.
 * Font, color and background records apply to whichever node started last.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class InterfaceBinLoader
{
	/**
	 * The loader is reused for every reload of a screen, so each per-load field is set again here
	 * before any record is read.
	 */
	private void init(InterfaceScreen owner, int selectedGroupId, int selectedScreenId)
	{
		this.owner = owner;
		this.selectedGroupId = selectedGroupId;
		this.selectedScreenId = selectedScreenId;
		currentGroupId = -1;
		currentScreenId = -1;
	}

	public final void load(DataInputStream in, InterfaceScreen owner, int selectedGroupId, int selectedScreenId)
			throws IOException
	{
		init(owner, selectedGroupId, selectedScreenId);
		SceneUtil.skipUntil(in, "AJInterfaceBin_v01");
		int code;
		try
		{
			// A stream that ends right after the header yields no records; -1 marks end of stream
			// for the loop below.
			code = in.readInt();
		}
		catch (EOFException e)
		{
			code = -1;
		}
		// Records are read until the end of the stream.
		while (code != -1)
		{
			// Each case reads all of its record's fields even when the block is inactive, so the
			// next readInt lands on the next record code.
			switch (code)
			{
				case 0:
					readGroupStart(in);
					break;
				case 1:
					readScreenStart(in);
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
					readFontItem(in, isCurrentBlockActive());
					break;
				case 6:
					readColorItem(in, isCurrentBlockActive());
					break;
				case 7:
					readHighlightItem(in, isCurrentBlockActive());
					break;
				case 8:
					readBackgroundItem(in, isCurrentBlockActive());
					break;
				case 9:
					readScrollAnimation(in, isCurrentBlockActive());
					break;
				case 10:
					readSoftkeyPosition(in, isCurrentBlockActive());
					break;
				case 11:
					readSoftkeyLabel(in, isCurrentBlockActive());
					break;
				case 22:
					readScrollItem(in, isCurrentBlockActive());
					break;
				case 23:
					readSelectorItem(in, isCurrentBlockActive());
					break;
				case 13:
					readArrowsItem(in, isCurrentBlockActive());
					break;
				case 14:
					readRectItem(in, isCurrentBlockActive());
					break;
				case 26:
					readBlankItem(in, isCurrentBlockActive());
					break;
				case 15:
					readListItem(in, isCurrentBlockActive());
					break;
				case 16:
					readProgressBarItem(in, isCurrentBlockActive());
					break;
				case 25:
					readCycleItem(in, isCurrentBlockActive());
					break;
				case 12:
					readWrapItem(in, isCurrentBlockActive());
					break;
				case 17:
					// Closes the list opened by a list record, so later button and cycle items go
					// straight into the screen container again.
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

		// Drops the owner and the built widgets so the reused loader holds no screen between
		// loads.
		reset();
	}

	private void reset()
	{
		owner = null;
		container = null;
		lastNode = null;
		currentGroup = null;
	}

	/**
	 * Handles record codes the switch does not know; this version reads no bytes and returns
	 * false, and it can be overridden.
	 */
	public boolean skipUnknown(DataInputStream dataInputStream, int code) throws IOException
	{
		return false;
	}

	/**
	 * Activates only when this group is the selected one and no particular screen is selected.
	 * Then the owner is reset and becomes the target of later font, color and background records.
	 * Example: load(in, owner, 3, -1) applies the records between group 3's start and its first
	 * screen start, because currentScreenId is set to -1 here and equals selectedScreenId. With a
	 * screen selected, group-level records are skipped and the owner keeps its earlier state.
	 */
	public final void readGroupStart(DataInputStream dis)
			throws IOException
	{
		currentGroupId = dis.readInt();
		if (currentGroupId == selectedGroupId && selectedScreenId == -1)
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

	/**
	 * The default action is read even when the screen is skipped, to keep the stream aligned. In
	 * the selected group, a matching screen gets a new MenuScreen that becomes the owner's content
	 * and the target for styling records. Any other screen there is skipped by setting blockState
	 * to -1. Outside the selected group, blockState stays as readGroupStart left it.
	 */
	public final void readScreenStart(DataInputStream dis)
			throws IOException
	{
		currentScreenId = dis.readInt();
		int defaultAction = dis.readInt();
		if (currentGroupId == selectedGroupId)
		{
			if (currentScreenId == selectedScreenId)
			{
				container = new MenuScreen(owner, currentScreenId);
				container.defaultAction = defaultAction;
				owner.content = container;
				lastNode = container;
				blockState = 0;
			} else
			{
				blockState = -1;
			}
		}
	}

	/**
	 * Example: with group 3 and screen 5 selected, records after group start 3 and screen start 5
	 * are active; records after screen start 6 are not, since currentScreenId no longer matches.
	 */
	public final boolean isCurrentBlockActive()
	{
		return currentGroupId == selectedGroupId && currentScreenId == selectedScreenId && blockState != -1;
	}

	/**
	 * Text in double quotes is literal, e.g. "\"Play\"" gives Play. Text starting with % is a
	 * Localizer key without the %, e.g. "%menu" looks up "menu". Anything else is returned
	 * unchanged. The argument must not be null.
	 */
	public static String resolveText(String text)
	{
		if (text.startsWith("\"") && text.endsWith("\""))
			return text.substring(1, text.length() - 1);
		if (text.startsWith("%"))
			return Localizer.getString(text.substring(1, text.length()));
		else
			return text;
	}

	/**
	 * Stream layout is x, y, text, align, then the common attributes. An active record relies on
	 * container, which readScreenStart sets for the selected screen. The item id is the
	 * container's item count at creation.
	 */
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

	/**
	 * The four region ints are present only when the flag is true. They are read before the active
	 * check, so an inactive record is still fully consumed. The image is fetched from
	 * ResourceCache by its asset path.
	 */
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

	/**
	 * Same record layout as the image record, but builds a Selector.
	 */
	public final void readSelectorItem(DataInputStream dis, boolean active)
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

	/**
	 * Three optional fields follow align, each preceded by a presence flag: two image names, then
	 * a key code. Integer.MIN_VALUE marks a missing key code, so keyCode is left unchanged. While
	 * a list is open (currentGroup set by readListItem), the button goes into that list rather
	 * than the container, though its id still comes from the container's item count.
	 */
	public final void readButtonItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		String focusedName = null;
		String normalName = null;
		int key = Integer.MIN_VALUE;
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
			if (key != Integer.MIN_VALUE)
				item.keyCode = key;
			if (currentGroup != null)
				currentGroup.addItem(item);
			else
				container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	/**
	 * Like a button record without the key code field; it builds a CyclingText and also joins an
	 * open list.
	 */
	public final void readCycleItem(DataInputStream dis, boolean active)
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

	/**
	 * Applies to lastNode: the owner after an active group start, or the screen container after an
	 * active screen start.
	 */
	public final void readFontItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int face = dis.readInt();
		int style = dis.readInt();
		int size = dis.readInt();
		if (active)
			lastNode.setFont(face, style, size);
	}

	/**
	 * Same target rule as the font record; only the color value is stored.
	 */
	public final void readColorItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int value = dis.readInt();
		if (active)
			lastNode.setColor(value);
	}

	/**
	 * Requires lastNode to be a MenuScreen, which holds only after the selected screen has
	 * started; after a group start lastNode is the owner.
	 */
	public final void readHighlightItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int value = dis.readInt();
		if (active)
			((MenuScreen) lastNode).highlightColor = value;
	}

	/**
	 * Position comes before the asset path. lastNode decides whether the owner or the screen gets
	 * the background.
	 */
	public final void readBackgroundItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String assetPath = dis.readUTF();
		if (active)
		{
			Image image = (Image) ResourceCache.load(assetPath);
			lastNode.setBackground(image, x, y);
		}
	}

	/**
	 * Reads and discards the record's three ints whether active or not, keeping the stream
	 * aligned.
	 */
	public void readScrollAnimation(DataInputStream dataInputStream, boolean active)
			throws IOException
	{
		dataInputStream.readInt();
		dataInputStream.readInt();
		dataInputStream.readInt();

	}

	/**
	 * Softkey id -1 is the left key and any other id the right. The owner builds a new label on
	 * each call.
	 */
	public final void readSoftkeyPosition(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int anchor = dis.readInt();
		int softkeyId = dis.readInt();
		int color = dis.readInt();
		if (active)
			owner.setSoftkey(softkeyId, x, y, anchor, color);
	}

	/**
	 * Must follow the position record for the same softkey, because the owner ignores a label for
	 * a side that has no label object yet.
	 */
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

	/**
	 * Adds a maximum width, a visible line count and a clip height after the usual text fields.
	 */
	public final void readScrollItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		int maxWidth = dis.readInt();
		int visibleLines = dis.readInt();
		int clipHeight = dis.readInt();
		ScrollingTextLayer item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new ScrollingTextLayer(container.itemCount(), container, x, y, text, align, maxWidth, visibleLines, clipHeight);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	/**
	 * Like the scroll record without the clip height; it builds a WrappedText.
	 */
	public final void readWrapItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String raw = dis.readUTF();
		int align = dis.readInt();
		int maxWidth = dis.readInt();
		int visibleLines = dis.readInt();
		WrappedText item = null;
		if (active)
		{
			String text = resolveText(raw);
			item = new WrappedText(container.itemCount(), container, x, y, text, align, maxWidth, visibleLines);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	/**
	 * A parentId of -1 or Integer.MIN_VALUE means no parent. Any other value goes to
	 * container.itemAt, so the parent record must come earlier in the same screen and its item
	 * must be a Lifecycle. The item is added before its images are set; the first flagged image is
	 * passed with true, the second with false.
	 */
	public final void readArrowsItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int anchor = dis.readInt();
		int mode = dis.readInt();
		int offset = dis.readInt();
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
			if (parentId != -1 && parentId != Integer.MIN_VALUE)
				parent = (Lifecycle) container.itemAt(parentId);
			item = new DualPanel(container.itemCount(), container, x, y, anchor, mode, offset, parent);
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

	/**
	 * Unlike the other item records, kind comes before the position.
	 */
	public void readRectItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int kind = dis.readInt();
		int x = dis.readInt();
		int y = dis.readInt();
		int width = dis.readInt();
		int height = dis.readInt();
		Shape item = null;
		if (active)
		{
			item = new Shape(container.itemCount(), container, kind, x, y, width, height);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	/**
	 * Anchor comes before width and height in the stream but is passed last to the constructor.
	 */
	public final void readBlankItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		int anchor = dis.readInt();
		int width = dis.readInt();
		int height = dis.readInt();
		BlankWidget item = null;
		if (active)
		{
			item = new BlankWidget(container.itemCount(), container, x, y, width, height, anchor);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	public final void readListItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		// This int is read only to keep the stream aligned; its value is not used.
		dis.readInt();
		int visibleCount = dis.readInt();
		ItemList item = null;
		if (active)
		{
			item = new ItemList(container.itemCount(), container, x, y, visibleCount, true);
			// Following button and cycle items join this list until a code 17 record. An inactive
			// list leaves currentGroup as it was.
			currentGroup = item;
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	/**
	 * Record layout is x, y, image path, anchor, maximum value, border width, then the common
	 * attributes.
	 */
	public final void readProgressBarItem(DataInputStream dis, boolean active)
			throws IOException
	{
		int x = dis.readInt();
		int y = dis.readInt();
		String assetPath = dis.readUTF();
		int anchor = dis.readInt();
		int maxValue = dis.readInt();
		int borderWidth = dis.readInt();
		ProgressBar item = null;
		if (active)
		{
			Image image = (Image) ResourceCache.load(assetPath);
			item = new ProgressBar(container.itemCount(), container, x, y, image, anchor, maxValue, borderWidth);
			container.addItem(item);
		}
		readCommonAttributes(dis, item, active);
	}

	/**
	 * Every item record ends with these fields: color, an optional font (flag, then face, style,
	 * size), visible and enabled. They are always read so the stream stays aligned, and item may
	 * be null when active is false. A color of Integer.MIN_VALUE keeps the item's own color. Any
	 * nonzero visible or enabled value means true.
	 */
	public static void readCommonAttributes(DataInputStream dis, Layer item, boolean active)
			throws IOException
	{
		int color = dis.readInt();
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
		int visible = dis.readInt();
		int enabled = dis.readInt();
		if (active)
		{
			if (color != Integer.MIN_VALUE)
				item.setColor(color);
			if (hasFont)
				item.setFont(face, style, size);
			item.setVisible(visible != 0);
			item.setEnabled(enabled != 0);
		}
	}

	/**
	 * Screen that receives group-level state, softkeys and the selected screen's MenuScreen.
	 */
	public InterfaceScreen owner;
	/**
	 * Ids of the group and screen whose records are being read, compared with the selected ids.
	 */
	public int currentGroupId;
	public int currentScreenId;
	/**
	 * Group and screen to build; a screen id of -1 selects the group-level records.
	 */
	public int selectedGroupId;
	public int selectedScreenId;
	/**
	 * MenuScreen created for the selected screen; most new items are added here.
	 */
	public MenuScreen container;
	/**
	 * Target of font, color, highlight and background records.
	 */
	public Layer lastNode;
	/**
	 * -1 while the current block's records are skipped, 0 when they may be applied.
	 */
	public int blockState;
	/**
	 * List opened by the last active list record, or null; button and cycle items go into it while
	 * it is set.
	 */
	public ItemList currentGroup;
}
