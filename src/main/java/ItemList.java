/*
 * Container widget laying out child widgets either vertically, one font height apart (layoutMode
 * 0), or horizontally by fixed or per-item spacing (layoutMode 1), showing a scrolling window of
 * visibleCount items from firstVisible. When focusable, one selected item has focus, and arrow
 * keys along the layout axis move the selection with wraparound; other arrows go to the selected
 * child if it is a Lifecycle. When not focusable, focus and blur apply to every child. Most
 * methods index items by selectedIndex, so the list needs at least one item.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemList extends Widget implements Lifecycle, Selection {
    public Vector items = new Vector();
    public int firstVisible;
    public int visibleCount;
    public int selectedIndex;
    public int layoutMode;
    public int fixedSpacing;
    public int itemSpacings[];
    /**
     * When true, item 0 is always drawn first and uses one of the visibleCount slots.
     */
    public boolean leadingItemSeparate = false;

    public ItemList(int commandId, MenuScreen screen, int x, int y, int numVisibleItems, boolean focusable) {
        super(commandId, screen, x, y);
        this.visibleCount = numVisibleItems;
        this.selectedIndex = 0;
        this.focusable = focusable;
    }

    public final int itemCount() {
        return this.items.size();
    }

    public final Widget selectedItem() {
        return (Widget) this.items.elementAt(this.selectedIndex);
    }

    public final void selectIndex(int index) {
        this.onBlur();
        this.selectedIndex = index;
        // An index past the end wraps to 0; the scroll window is not adjusted here.
        if (this.selectedIndex >= this.items.size()) {
            this.selectedIndex = 0;
        }

        this.onFocus();
    }

    public final void setFixedSpacing(int spacing) {
        this.layoutMode = 1;
        this.fixedSpacing = spacing;
        this.itemSpacings = null;
    }

    public final void setItemSpacings(int spacings[]) {
        this.layoutMode = 1;
        this.itemSpacings = spacings;
        // With a per-item array, fixedSpacing is only a marker and is not read, because every
        // spacing check tests itemSpacings first.
        this.fixedSpacing = Integer.MIN_VALUE;
    }

    public final void onFocus() {
        if (this.focusable) {
            ((Widget) this.items.elementAt(this.selectedIndex)).onFocus();
        } else {
            for (int i = 0; i < this.items.size(); i++) {
                ((Widget) this.items.elementAt(i)).onFocus();
            }

        }
    }

    public final void onBlur() {
        if (this.focusable) {
            ((Widget) this.items.elementAt(this.selectedIndex)).onBlur();
        } else {
            for (int i = 0; i < this.items.size(); i++) {
                ((Widget) this.items.elementAt(i)).onBlur();
            }

        }
    }

    public void paint(Graphics g) {
        if (!super.enabled) {
            return;
        }

        // Horizontal layout starts offset by itemSpacings[0], or by fixedSpacing when there is no
        // array.
        int pos = layoutMode == 0 ? originY : originX + (itemSpacings == null ? fixedSpacing : itemSpacings[0]);
        int count = items.size();
        int visIdx = 0;

        if (leadingItemSeparate) {
            pos = paintItem(g, 0, count, pos);
            visIdx++;
        }

        // With a leading item, the scrolled part draws firstVisible+1 through
        // firstVisible+visibleCount-1.
        for (; visIdx < visibleCount; visIdx++) {
            pos = paintItem(g, firstVisible + visIdx, count, pos);
        }
    }

    // Draws one item at the running position and returns the position for the next one
    public final int paintItem(Graphics g, int index, int count, int pos) {
        // Indices outside the list draw nothing and leave pos unchanged.
        if (index >= 0 && index < count) {
            Widget w = (Widget) this.items.elementAt(index);
            if (this.layoutMode == 0) {
                w.setOriginX(this.originX);
                w.setOriginY(pos);
                pos += w.getFont().getHeight();
            } else {
                w.setOriginX(pos);
                w.setOriginY(this.originY);
                // itemSpacings[index+1] is the gap after item index, with 0 after the last item,
                // so the array needs one entry per item. With originX 0 and spacings {10,40,40},
                // items land at x 10, 50 and 90.
                pos += this.itemSpacings == null ? this.fixedSpacing : (index + 1 < this.items.size() ? this.itemSpacings[index + 1] : 0);
            }

            w.paint(g);
        }

        return pos;
    }

    public final void setColor(int s) {
        for (int i = 0; i < this.items.size(); i++) {
            ((Widget) this.items.elementAt(i)).setColor(s);
        }

    }

    public final void addItem(Widget item) {
        this.items.addElement(item);
    }

    public final void removeItem(int index) {
        this.items.removeElementAt(index);
    }

    public void moveRight() {
        // Only arrows along the layout axis change the selection; the rest go to the selected
        // child.
        if (this.focusable && this.layoutMode == 1) {
            this.selectNext();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Lifecycle) {
            ((Lifecycle) this.items.elementAt(this.selectedIndex)).moveRight();
        }

    }

    public void moveLeft() {
        if (this.focusable && this.layoutMode == 1) {
            this.selectPrevious();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Lifecycle) {
            ((Lifecycle) this.items.elementAt(this.selectedIndex)).moveLeft();
        }

    }

    public void moveDown() {
        if (this.focusable && this.layoutMode == 0) {
            this.selectNext();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Lifecycle) {
            ((Lifecycle) this.items.elementAt(this.selectedIndex)).moveDown();
        }

    }

    public void moveUp() {
        if (this.focusable && this.layoutMode == 0) {
            this.selectPrevious();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Lifecycle) {
            ((Lifecycle) this.items.elementAt(this.selectedIndex)).moveUp();
        }

    }

    public void selectNext() {
        this.onBlur();
        if (this.selectedIndex + 1 < this.items.size()) {
            this.selectedIndex++;
        } else {
            this.selectedIndex = 0;
        }

        this.onFocus();
        this.clampScroll();
    }

    public void selectPrevious() {
        this.onBlur();
        if (this.selectedIndex > 0) {
            this.selectedIndex--;
        } else {
            // On an empty list this would become -1, but onBlur above already fails on elementAt.
            this.selectedIndex = this.items.size() - 1;
        }

        this.onFocus();
        this.clampScroll();
    }

    public final void clampScroll() {
        if (this.selectedIndex >= this.firstVisible + this.visibleCount) {
            // With visibleCount 3 and firstVisible 0, selecting index 3 makes firstVisible 1, and
            // wrapping to 0 makes it 0 again.
            this.firstVisible = this.selectedIndex - this.visibleCount + 1;
        } else if (this.selectedIndex < this.firstVisible) {
            this.firstVisible = this.selectedIndex;
        }

    }

    public final int getKind() {
        // -2 is returned for a list without a single selection; otherwise the selected child
        // decides.
        return this.focusable ? ((Selection) this.items.elementAt(this.selectedIndex)).getKind() : -2;
    }

    public final int getAction() {
        return ((Selection) this.items.elementAt(this.selectedIndex)).getAction();
    }

    public boolean activate() {
        // The engine receives the screen's group and id, this list's id and the selected index.
        return InterfaceScreen.getEngine().dispatchAction(super.screen.getGroupId(),
                super.screen.screenId, this.id, selectedIndex, this);
    }
}
