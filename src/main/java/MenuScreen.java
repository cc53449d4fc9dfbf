/*
 * A menu screen that holds its widgets in a Vector, painting them in order over an optional
 * background image. Focus moves between focusable widgets by searching forward or backward with
 * wrap-around, calling onBlur and onFocus as it changes. nearestTime polls the scheduler and every
 * widget for the shortest next delay. activate hands the focused index to the engine's
 * dispatchAction.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Layer, Selection {
    public Image background;
    public int offsetX;
    public int offsetY;
    /**
     * When true, the next paint draws the background and then clears it; widgets are painted on
     * every call regardless.
     */
    public boolean dirty;
    public InterfaceScreen owner;
    public int textColor;
    public int highlightColor;
    public Vector items;
    public SelectionBase scheduler;
    public boolean visible;
    /**
     * -1 means no widget has focus.
     */
    public int focusIndex;
    public int defaultAction;
    public Font font;
    public int screenId;

    public final int itemCount() {
        return this.items.size();
    }

    public final Widget itemAt(int index) {
        // Indexes past the end give null; a negative index reaches elementAt, which throws.
        if (index < this.items.size()) {
            return ((Widget) this.items.elementAt(index));
        }
        return null;
    }

    public final void addItem(Widget item) {
        this.items.addElement(item);
    }

    public final int getGroupId() {
        return this.owner.groupId;
    }

    public final void setEnabled(boolean enabled) {
        // The visible flag is what paint checks; setVisible leaves it untouched.
        this.visible = enabled;
    }

    public final void setVisible(boolean visible) {
    }

    private void markDirty() {
        this.dirty = true;
    }

    public final void setFont(int face, int style, int size) {
        this.font = Font.getFont(face, style, size);
    }

    public final void setColor(int color) {
        this.textColor = color;
    }

    public final void setBackground(Image image, int x, int y) {
        // Marks dirty only when something changed, so repeating the same background does not force
        // a redraw.
        if ((this.background != image) || (this.offsetX != x) || (this.offsetY != y)) {
            this.offsetX = x;
            this.offsetY = y;
            this.background = image;
            markDirty();
        }
    }

    public MenuScreen(InterfaceScreen owner, int screenId) {
        this.dirty = true;
        this.items = new Vector();
        this.visible = true;
        this.owner = owner;
        // Font and text colour are taken from the owner once, at construction.
        this.font = this.owner.font;
        this.textColor = this.owner.textColor;
        this.focusIndex = -1;
        this.scheduler = null;
        this.screenId = screenId;
    }

    public final void resetScheduler() {
        if (this.scheduler != null)
            this.scheduler.select(0);
    }

    public final int selectItem(int focus) {
        int selected = this.focusIndex;
        // Selecting the focused index again skips the onBlur and onFocus calls.
        if (focus == this.focusIndex)
        {
            return selected;
        }
        if (selected >= 0)
        {
            ((Widget) this.items.elementAt(this.focusIndex)).onBlur();
        }

        // Searches forward from the requested index with wrap-around; if no item is focusable,
        // focus becomes -1 and no widget gets onFocus.
        selected = this.findNextFocusable(focus);
        this.focusIndex = selected;
        if (this.focusIndex != -1) {
            ((Widget) this.items.elementAt(this.focusIndex)).onFocus();
        }

        return selected;
    }

    public final int selectNext() {
        // From the last item this asks for one past the end, which the search wraps to item 0.
        return this.selectItem((this.focusIndex + 1));
    }

    public final int selectPrevious() {
        // The backward search finds the target first; the forward search inside selectItem then
        // stops on it straight away, as it is focusable.
        return this.selectItem(this.findPrevFocusable((this.focusIndex - 1)));
    }

    private int findNextFocusable(int start) {
        int searchIndex  = start;
        int itemCount    = this.items.size();
        if (itemCount == 0)
        {
            return -1;
        }

        // Starts past the end wrap to 0; the loop then visits each item at most once.
        if (searchIndex >= itemCount)
        {
            searchIndex = 0;
        }

        int startIndex = searchIndex;
        int foundIndex = -1;
        boolean found = false;

        do
        {
            if (((Widget) this.items.elementAt(searchIndex)).focusable != false) {
                foundIndex = searchIndex;
                found = true;
            }

            ++searchIndex;
            if (searchIndex >= itemCount)
            {
                searchIndex = 0;
            }
        } while ((found == false) && (searchIndex != startIndex));
        return foundIndex;
    }

    private int findPrevFocusable(int start) {
        int startIndex = start;
        int itemCount = this.items.size();
        if (itemCount == 0)
        {
            return -1;
        }
        // Out-of-range starts become the last item, so going back from item 0 (start -1) begins at
        // the end.
        if ((startIndex < 0) || (startIndex >= itemCount))
        {
            startIndex = (itemCount - 1);
        }

        int searchIndex = startIndex;
        int foundIndex = -1;
        boolean found = false;
        do
        {
            if (((Widget) this.items.elementAt(searchIndex)).focusable != false)
            {
                foundIndex = searchIndex;
                found = true;
            }
            --searchIndex;
            if (searchIndex < 0)
            {
                searchIndex = (itemCount - 1);
            }
        } while ((found == false) && (searchIndex != startIndex));

        return foundIndex;
    }

    public final void enableAllItems() {
        int i = (this.itemCount() - 1);
        while (i >= 0) {
            Widget item = this.itemAt(i);
            item.enabled = true;
            --i;
        }
    }

    /**
     * Starts from the scheduler's time, or Integer.MAX_VALUE without one, and takes the minimum
     * over every widget's nextDelay, visiting items last to first. Every widget is called, so all
     * animations advance on each call; e.g. a scheduler time of 200 and an AnimatedRect returning
     * 75 give 75. When a key state is passed, each widget receives it through enter first.
     */
    public final int nearestTime(int time, KeyState item) {
        int earliest = Integer.MAX_VALUE;
        if (this.scheduler != null)
        {
            earliest = this.scheduler.lookup(time);
        }

        int delay = (this.itemCount() - 1);
        do {
            if (delay < 0) {
                return earliest;
            }

            Widget target = this.itemAt(delay);
            if (item != null) {
                target.enter(item);
            }

            int time2 = target.nextDelay(time);
            if (time2 < earliest)
            {
                earliest = time2;
            }

            --delay;
        } while (true);
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }

        if (this.dirty) {
            // With no background image, only the dirty flag is cleared.
            if (this.background != null) {
                g.drawImage(this.background, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
            }

            this.dirty = false;
        }

        int count = this.itemCount();
        int index = 0;
        do {
            if (index >= count) {
                return;
            }

            Widget item = this.itemAt(index);
            item.paint(g);
            ++index;
        } while (true);
    }

    public final void dispose() {
        // Every widget is detached before the references are dropped; items is null afterwards, so
        // itemCount and paint would fail on a disposed screen.
        Enumeration elements = this.items.elements();
        while (elements.hasMoreElements()) {
            ((Widget)elements.nextElement()).detach();
        }
        this.items.removeAllElements();
        this.items = null;
        this.background = null;
        this.scheduler = null;
        this.owner = null;
        this.font = null;
    }

    public final int getKind() {
        return 1;
    }

    public final int getAction() {
        return this.defaultAction;
    }

    public final boolean activate() {
        // Sends action -1 with no source widget; the result is the engine's handled flag.
        return InterfaceScreen.getEngine().dispatchAction(this.getGroupId(), this.screenId, this.focusIndex, -1, null);
    }
}
