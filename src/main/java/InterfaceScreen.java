/*
 * Hosts a menu interface whose state is rebuilt from the interface database each time a page is
 * shown, using a loader and resource stream shared by all screens. Construction first loads the
 * group-level records (background, font, softkeys) and then the requested page, whose MenuScreen
 * becomes content. Each frame, nextDelay turns input into focus moves or actions. dispatch asks
 * the KeyHandler which page comes next, then shows it or terminates. paint draws the background
 * only after it changes, then the body, content and softkeys.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InterfaceScreen extends GameObject implements Layer
{
	public static KeyHandler engine;
	public static InterfaceBinLoader loader;
	public static DataInputStream stream;
	public Image background;
	public int backgroundX;
	public int backgroundY;
	public boolean backgroundDirty;
	public int textColor;
	public int pendingCommand;
	public int pendingSelect;
	public int groupId;
	public int screenId;
	public int focusIndex;
	public Font font;
	public boolean visible;
	public MenuScreen body;
	public MenuScreen content;
	public TextLabel leftSoftkey;
	public TextLabel rightSoftkey;
	public static Class screenClass;
	public static Class loaderClass;

	public static KeyHandler getEngine()
	{
		return engine;
	}

	/**
	 * Close errors are ignored; initialize must run again before any further reload.
	 */
	public static void release()
	{
		try
		{
			stream.close();
		}
		catch (Exception e)
		{
		}
		stream = null;
		loader = null;
	}

	/**
	 * Must run before any InterfaceScreen is built, because the constructor reloads through the
	 * static loader and stream set here. If the loader class cannot be found or instantiated,
	 * loader is not assigned.
	 */
	public static void initialize(KeyHandler engine)
	{
		InterfaceScreen.engine = engine;
		Class type = screenClass == null ? (screenClass = loadClass("InterfaceScreen")) : screenClass;
		stream = new DataInputStream(type.getResourceAsStream("/interface_176x220.db"));
		Class loaderType;
		// The interface is read with RecordReader, which adds the game's own records.
		if ("Gumball".length() > 0)
		{
			try
			{
				loaderType = Class.forName("RecordReader");
			}
			catch (ClassNotFoundException e)
			{
				return;
			}
		} else
		{
			loaderType = loaderClass == null ? (loaderClass = loadClass("InterfaceBinLoader")) : loaderClass;
		}
		try
		{
			loader = (InterfaceBinLoader) loaderType.newInstance();
		}
		catch (Exception e)
		{
		}
	}

	public InterfaceScreen(int layerOrder, int groupId, int screenId)
	{
		super(layerOrder);
		visible = true;
		// Integer.MIN_VALUE means no selection is queued for nextDelay to dispatch.
		pendingSelect = Integer.MIN_VALUE;
		this.groupId = groupId;
		// Group-level records are applied first, so showPage builds the page on top of that state.
		loadInitial();
		showPage(screenId);
	}

	public final TextLabel getSoftkey(int softkeyId)
	{
		// -1 selects the left softkey; every other id selects the right.
		if (softkeyId == -1)
			return leftSoftkey;
		else
			return rightSoftkey;
	}

	public final void resetState()
	{
		background = null;
		backgroundDirty = true;
		body = null;
		content = null;
		font = Font.getDefaultFont();
		textColor = 0;
		focusIndex = -1;
		screenId = -1;
		pendingCommand = 0;
	}

	public final void setEnabled(boolean enabled)
	{
		visible = enabled;
	}

	public final void setVisible(boolean visible)
	{
	}

	public final void markDirty()
	{
		backgroundDirty = true;
	}

	public final void setFont(int face, int style, int size)
	{
		font = Font.getFont(face, style, size);
	}

	public final void setColor(int value)
	{
		textColor = value;
	}

	public final void setBackground(Image image, int x, int y)
	{
		// The background is marked dirty only when the image or position changes, so paint redraws
		// it once per change.
		if (background != image || backgroundX != x || backgroundY != y)
		{
			backgroundX = x;
			backgroundY = y;
			background = image;
			markDirty();
		}
	}

	public final void setSoftkey(int softkeyId, int x, int y, int anchor, int color)
	{
		TextLabel label = new TextLabel(this, x, y, "softkey", anchor);
		if (color != Integer.MIN_VALUE)
			label.setColor(color);
		if (softkeyId == -1)
			leftSoftkey = label;
		else
			rightSoftkey = label;
	}

	public final void setSoftkeyLabel(int softkeyId, String text, int keyCode)
	{
		TextLabel key = getSoftkey(softkeyId);
		// Does nothing until setSoftkey has created the label for that side.
		if (key != null)
		{
			key.setId(softkeyId);
			key.setText(text);
			key.keyCode = keyCode;
		}
	}

	public final void reload(int screenIndex)
	{
		// The stream is reopened so the loader parses from the start of the resource. Any
		// exception during loading is swallowed here.
		try
		{
			stream.close();
			Class type = screenClass == null ? (screenClass = loadClass("InterfaceScreen")) : screenClass;
			stream = new DataInputStream(type.getResourceAsStream("/interface_176x220.db"));
			loader.load(stream, this, groupId, screenIndex);
		}
		catch (Exception ex)
		{
		}
		if (super.midlet != null)
			super.midlet.resetFrameTime();
	}

	public final void loadInitial()
	{
		reload(-1);
	}

	public void showPage(int pageId)
	{
		// The softkey labels are cleared before the engine is asked for the page, so they stay
		// blank if the engine returns Integer.MIN_VALUE and nothing is reloaded.
		getEngine().leaveScreen(groupId, screenId, content);
		setSoftkeyLabel(-1, "", Integer.MIN_VALUE);
		setSoftkeyLabel(-2, "", Integer.MIN_VALUE);
		pageId = getEngine().screenToShow(groupId, pageId);
		if (pageId != Integer.MIN_VALUE)
		{
			if (content != null)
			{
				content.dispose();
				content = null;
			}
			// reload with a screen id does not call resetState, so group-level state from
			// loadInitial remains. The load sets content to the new MenuScreen used on the next
			// lines.
			reload(pageId);
			screenId = pageId;
			focusIndex = content.selectItem(0);
			content.resetScheduler();
			getEngine().enterScreen(groupId, screenId, content);
		}
	}

	public void paint(Graphics g)
	{
		if (!visible)
			return;
		if (backgroundDirty)
		{
			if (background != null)
				g.drawImage(background, backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT);
			// Cleared after one pass, even when there is no image.
			backgroundDirty = false;
		}
		if (body != null)
			body.paint(g);
		if (content != null)
			content.paint(g);
		if (leftSoftkey != null)
			leftSoftkey.paint(g);
		if (rightSoftkey != null)
			rightSoftkey.paint(g);
	}

	/**
	 * Handles at most one input per frame, in this order: left softkey, right softkey, fire, down
	 * or right, up or left. A softkey whose keyCode is Integer.MIN_VALUE acts like fire. Returns
	 * content's delay, or Integer.MAX_VALUE when there is no content.
	 */
	public final int nextDelay(int frames)
	{
		int delay = Integer.MAX_VALUE;
		if (leftSoftkey != null && currentState.softLeftPressed)
		{
			int key = leftSoftkey.keyCode;
			if (key != Integer.MIN_VALUE)
				dispatch(key);
			else
				handleCurrent();
		} else
			if (rightSoftkey != null && currentState.softRightPressed)
			{
				int key = rightSoftkey.keyCode;
				if (key != Integer.MIN_VALUE)
					dispatch(key);
				else
					handleCurrent();
			} else
				if (currentState.firePressed)
					handleCurrent();
				else
					if (currentState.isDownOrRightHeld())
						focusIndex = content.selectNext();
					else
						if (currentState.isUpOrLeftHeld())
							focusIndex = content.selectPrevious();
		// A queued selection is dispatched once and then cleared.
		if (pendingSelect != Integer.MIN_VALUE)
		{
			dispatch(pendingSelect);
			pendingSelect = Integer.MIN_VALUE;
		}
		if (body != null)
			body.nearestTime(frames, currentState);
		if (content != null)
			delay = content.nearestTime(frames, currentState);
		if (leftSoftkey != null)
			leftSoftkey.nextDelay(frames);
		if (rightSoftkey != null)
			rightSoftkey.nextDelay(frames);
		// Input is cleared so the same press is not handled again next frame.
		currentState.reset();
		return delay;
	}

	/**
	 * A focused item of kind 1 dispatches its own action. Otherwise the screen's default action is
	 * dispatched unless it is Integer.MIN_VALUE. The screen itself is activated when nothing is
	 * focused or the item's activate returned false.
	 */
	public final void handleCurrent()
	{
		boolean acted = false;
		boolean active = false;
		if (focusIndex != -1)
		{
			Selection item = (Selection) content.itemAt(focusIndex);
			active = item.activate();
			if (item.getKind() == 1)
			{
				dispatch(item.getAction());
				acted = true;
			}
		}
		if (!acted)
		{
			int result = content.defaultAction;
			if (!active)
				content.activate();
			if (result != Integer.MIN_VALUE)
				dispatch(result);
		}
	}

	public final void dispatch(int action)
	{
		InterfaceScreen owner = content.owner;
		// The engine maps the action to a target: -1 terminates the MIDlet, -3 shows
		// pendingCommand, and any other value is passed to showPage as a page id.
		action = getEngine().nextScreen(owner.groupId, screenId, action);
		if (action == -1)
		{
			super.midlet.terminate();
			return;
		}
		if (action == -3)
			showPage(pendingCommand);
		else
			showPage(action);
	}

	/**
	 * Disposes both menu screens and detaches both softkeys before the base unload.
	 */
	public void unload()
	{
		background = null;
		if (body != null)
		{
			body.dispose();
			body = null;
		}
		if (content != null)
		{
			content.dispose();
			content = null;
		}
		font = null;
		if (leftSoftkey != null)
		{
			leftSoftkey.detach();
			leftSoftkey = null;
		}
		if (rightSoftkey != null)
		{
			rightSoftkey.detach();
			rightSoftkey = null;
		}
		super.unload();
	}

	public static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns a missing class into NoClassDefFoundError, which needs no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
