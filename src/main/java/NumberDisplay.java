import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Number display using custom glyph strips. */
public final class NumberDisplay {

	/** The underlying image resource. */
	private Image image;

	/** Width of each digit. */
	private int digitWidth;

	/** Height of each digit. */
	private int digitHeight;

	/**
	 * Creates a new instance of a NumberDisplay.
	 * 
	 * @param sourceImage name of the image resource to use as the glyph bitmap;
	 * The image must contain all of the digits (0-9) and the ':' character in a
	 * single strip.
	 */
	public NumberDisplay( String sourceImage )
	{
		image = (Image) ResourceCache.load(sourceImage);

		/* the strip holds 11 glyphs */
		digitWidth = image.getWidth() / 11;
		// Integer division is used, so a 115-pixel strip gives 10-pixel cells and leaves 5 pixels
		// unused at the right. Digit n sits at x = n * digitWidth and the colon at 10 *
		// digitWidth.
		digitHeight = image.getHeight();
	}

	public final void release()
	{
		image = null;
	}

	/**
	 * Draws a 3-digits number at the specified position, using the specified
	 * graphics object.
	 * 
	 * @param number the number to be formatted for display
	 * @param g Graphics provider that is used to render the number
	 * @param x specified coordinate
	 * @param y specified coordinate
	 */
	public final void drawNumber( int number, Graphics g, int x, int y )
	{
		int unit;
		int ten;
		int hundred;

		// The valid range is 0 to 999, and zero and negative numbers draw as 000. For 1234,
		// hundred would be 12, a cell past the 11 in the strip.
		if (number > 0)
		{
			/* split into digits */
			unit = number % 10;
			ten = (number / 10) % 10;
			hundred = (number / 100);
		} else { unit = ten = hundred = 0; }


		/* process unit */
		x -= digitWidth;
		// x is the right edge, and digits are drawn from the units leftward, so 7 appears as 007
		// ending at x.
		g.drawRegion(image, unit * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);

		/* process ten */
		x -= digitWidth;
		g.drawRegion(image, ten * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);

		/* process hundred */
		x -= digitWidth;
		g.drawRegion(image, hundred * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws two numbers separated by a colon at the specified position,
	 * using the specified graphics object.
	 * 
	 * @param first the number drawn before the colon
	 * @param second the number drawn after the colon
	 * @param g Graphics provider that is used to render the number
	 * @param x x position
	 * @param y y position
	 */
	public final void drawPair( int first, int second, Graphics g, int x, int y )
	{
		/* draw the first number */
		g.drawRegion(image, first * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
		// first and second must be single digits from 0 to 9. The colon advances x by half a
		// digit, so the pair spans 2.5 digit widths from x.
		x += digitWidth;

		/* draw colon */
		g.drawRegion(image, 10*digitWidth, 0, digitWidth/2, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
		x += digitWidth/2;

		/* draw the second number */
		g.drawRegion(image, second * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
	}
        
  /**
   * Draws a single digit at the specified position, using the specified
   * graphics object.
   * 
   * @param number the digit to be drawn
   * @param g Graphics provider that is used to render the digit
   * @param x specified coordinate
   * @param y specified coordinate
   */
  public final void drawDigit( int number, Graphics g, int x, int y )
  {
    g.drawRegion(image, number * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
  }        

  /**
   * Draws a timer at the given coordinates, using the specified alignment.
   * 
   * @param milliseconds number to be drawn in M:SS:HH format
   * @param g graphics
   * @param cx x position
   * @param cy y position
   * @param alignment anchor used for each glyph
   */
  public final void drawClock( int milliseconds, Graphics g, int cx, int cy, int alignment )
  {
    // For example, 125678 ms gives 125 s and 67 hundredths, then 2 minutes and 5 seconds, drawn as
    // 2:05:67.
    int seconds = milliseconds / 1000;
    int hundredths = (milliseconds - (seconds * 1000)) / 10;
    int minutes = seconds / 60;
    seconds -= minutes * 60;

    // Only the last minute digit is drawn, so 12 minutes shows as 2.
    int minuteDigit = minutes % 10;
    int d10s = seconds / 10;
    int d1s = seconds % 10;
    int tenthsDigit = hundredths / 10;
    int hundredthsDigit = hundredths % 10;
    
    /* minute */
    g.drawRegion(image, minuteDigit * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
    // Each glyph uses the same anchor at an advancing cx. Five digits and two half-width colons
    // span 6 digit widths.
    cx += digitWidth;

    /* colon */
    g.drawRegion(image, 10 * digitWidth, 0, digitWidth / 2, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
    cx += digitWidth / 2;

    /* draw the 1st part of seconds */
    g.drawRegion(image, d10s  * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
    cx += digitWidth;

    /* draw the 2nd part of seconds */
    g.drawRegion(image, d1s  * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
    cx += digitWidth;

    /* colon */
    g.drawRegion(image, 10 * digitWidth, 0, digitWidth / 2, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
    cx += digitWidth / 2;

    /* draw the tenths of a second */
    g.drawRegion(image, tenthsDigit  * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
    cx += digitWidth;

    /* draw the hundredths of a second */
    g.drawRegion(image, hundredthsDigit  * digitWidth, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, cx, cy, alignment);
  }
  
 
}
