/*
 * Shows a label broken into word-wrapped lines no wider than `maxWidth` and scrolls through them
 * `visibleLines` at a time. Wrapping is done eagerly whenever text is set, into the `lines`
 * buffer, and `paint` and the move methods only read `lineCount` and `scrollOffset`.
 */
import javax.microedition.lcdui.Graphics;

public class WrappedText extends Label
    implements Lifecycle
{
    public String lines[];
    public int lineCount;
    public int visibleLines;
    public int maxWidth;
    public int scrollOffset;

    public WrappedText(int navigationMode, MenuScreen screen, int x, int y, String text, int alignment,
                       int maxWidth, int visibleLines)
    {
        super(navigationMode, screen, x, y, text, alignment);
        lines = new String[150];
        this.maxWidth = maxWidth;
        this.visibleLines = visibleLines;
        // Text that is null leaves `lineCount` at zero, so nothing is painted.
        if (super.text != null)
        {
            wrapText();
        }
    }

    public final void setText(String text)
    {
        super.setText(text);
        // The `lines` check skips wrapping once `release` has cleared the buffer, or if the buffer
        // has not been allocated yet.
        if (super.text != null && lines != null)
        {
            wrapText();
        }
    }

    public final void wrapText()
    {
        int lineIndex = 0;
        int currentWidth = 0;
        int textLen = super.text.length();
        boolean finished = false;
        boolean newlineChar = true;
        boolean hardBreak = false;
        int scanIdx = 0;
        int curSeparator = super.text.indexOf(' ', 0);
        // '\266' (pilcrow) in the text forces a line break
        int newlineIdx = super.text.indexOf('\266', 0);
        if (newlineIdx != -1 && (curSeparator == -1 || newlineIdx < curSeparator))
        {
            curSeparator = newlineIdx;
            hardBreak = true;
        }
        if (curSeparator == -1)
        {
            finished = true;
            lines[0] = super.text;
        } else
        {
            lines[0] = super.text.substring(0, curSeparator);
        }
        if (hardBreak)
        {
            lineIndex++;
            lines[lineIndex] = "";
        }
        while (!finished)
        {
            scanIdx = curSeparator + 1;
            newlineIdx = super.text.indexOf('\266', scanIdx);
            int spaceIdx = super.text.indexOf(' ', scanIdx);
            // Missing separators are treated as the end of the text, so the last word is measured
            // and appended like any other.
            if (newlineIdx == -1)
            {
                newlineIdx = textLen;
            }
            if (spaceIdx == -1)
            {
                spaceIdx = textLen;
            }
            if (newlineIdx < spaceIdx)
            {
                spaceIdx = newlineIdx;
                newlineChar = true;
            } else
            {
                newlineChar = false;
            }
            if (spaceIdx == textLen)
            {
                finished = true;
            }
            boolean hasContent = lines[lineIndex].length() > 0;
            currentWidth = font.stringWidth(lines[lineIndex]);
            if (hasContent)
            {
                currentWidth += font.stringWidth(" ");
            }
            int wordWidth = font.substringWidth(super.text, scanIdx, spaceIdx - scanIdx);
            if (currentWidth + wordWidth > maxWidth)
            {
                lineIndex++;
                lines[lineIndex] = "";
            } else if (hasContent)
            {
                lines[lineIndex] = (new StringBuffer()).append(lines[lineIndex]).append(" ").toString();
            }
            lines[lineIndex] = (new StringBuffer()).append(lines[lineIndex]).append(
                super.text.substring(scanIdx, spaceIdx)).toString();
            if (newlineChar)
            {
                lineIndex++;
                lines[lineIndex] = "";
            }
            curSeparator = spaceIdx;
        }
        lineCount = lineIndex + 1;
    }

    public void paint(Graphics g)
    {
        if (!super.enabled)
        {
            return;
        }
        g.setFont(font);
        g.setColor(drawColor);
        int lineHeight = font.getHeight();
        int drawY = originY;
        // The row position advances even for indices out of range, so lines stay on fixed rows.
        for (int i = 0; i < visibleLines; i++)
        {
            int lineIdx = scrollOffset + i;
            if (lineIdx >= 0 && lineIdx < lineCount)
            {
                g.drawString(lines[lineIdx], originX, drawY, alignment);
            }
            drawY += lineHeight;
        }
    }

    public void moveDown()
    {
        if (scrollOffset < lineCount - visibleLines)
        {
            scrollOffset++;
        }
    }

    public void moveUp()
    {
        if (scrollOffset > 0)
        {
            scrollOffset--;
        }
    }

    /**
     * Horizontal navigation has no effect on this widget.
     */
    public final void moveRight()
    {
    }

    public final void moveLeft()
    {
    }

    public final void release()
    {
        lines = null;
        super.release();
    }
}
