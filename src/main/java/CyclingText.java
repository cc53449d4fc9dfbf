/*
 * Menu item showing one of a list of localized strings, advancing to the next one each time it is
 * activated and wrapping at the end; the list is read once at construction, and index names the
 * string currently shown.
 */
import java.util.Vector;

public final class CyclingText extends ImageTextItem implements Selection {
    public int index;
    private Vector texts;

    public CyclingText(int commandId, MenuScreen screen, int x, int y, String keyPrefix, int anchor) {
        super(commandId, screen, x, y, null, anchor);
        this.texts = new Vector();
        this.loadTexts(keyPrefix);
        this.index = 0;
        // At least one string must exist under keyPrefix followed by 0, otherwise the list is
        // empty and elementAt(0) throws.
        this.setText((String)this.texts.elementAt(this.index));
    }

    public final void setIndex(int newIndex) {
        this.index = newIndex;
        this.setText((String)this.texts.elementAt(this.index));
    }

    // Collects prefix0, prefix1, ... until the first missing key
    private void loadTexts(String keyPrefix) {
        int i = 0;

        String text;
        do {
            if ((text = Localizer.getString(keyPrefix + i)) != null) {
                this.texts.addElement(text);
            }

            ++i;
        } while(text != null);

    }

    public final boolean activate() {
        ++this.index;
        // With three texts, index 2 becomes 3 here and wraps back to 0.
        if (this.index >= this.texts.size()) {
            this.index = 0;
        }

        this.setText((String)this.texts.elementAt(this.index));
        return super.activate();
    }
}
