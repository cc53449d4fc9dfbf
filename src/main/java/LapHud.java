/*
 * Draws the race HUD over a fixed 176x220 screen: a background panel, a clock, a speed readout and
 * needle, lap and position messages, a turn arrow and a progress bar for the first car. The game
 * feeds it state through the setters and `update`, and `draw` repaints from that state each frame.
 * Static parts are painted only after construction or `invalidate`, while the clock, needle,
 * messages and bar are repainted on every call. Widget positions come from a layout screen read
 * once in the constructor. `dispose` drops the images and digit sets, so the HUD must not be drawn
 * after it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LapHud
{
    /**
     * Shared by every instance. It is set again by each constructor so the strip below the game
     * view is blacked out once, on the first full redraw after a HUD is built.
     */
    private static boolean clearPending = true;
    private Image backgroundImage;
    private Image bottomClock;
    private Image topClock;
    private Image arrowsImage;
    private int backgroundHeight;
    private NumberDisplay numbers1;
    private NumberDisplay numbers2;
    /**
     * The needle offsets are the needle's tip relative to its pivot, in pixels. `speedDirty` makes
     * the next `draw` repaint the speed digits.
     */
    private int speedValue, needleDx, needleDy;
    private boolean speedDirty;
    private int position, lap;
    private int elapsed;
    private int lapTimeMs;
    private int idleTimer;
    private int totalLaps;
    /**
     * Countdown timers in milliseconds, decremented by `update`. While positive they select what
     * the message line shows.
     */
    private int lapFlashTimer, countdownElapsed, messageTimer, pauseTimer;
    private int carCount;
    private boolean fullRedraw;
    private String message;
    public int arrowDirection,arrowColor;
    /**
     * Progress-bar offsets in pixels for each car, for this frame and the last. The previous value
     * lets `draw` erase the old marker.
     */
    private int currentPositions[];
    private int previousPositions[];
    private float raceLength, inverseRaceLength;
    private Car cars[];
    private String lapLabel;
    public int viewTop;
    public int viewHeight;
    private int clockX, clockY, lapX, lapY;
    private int speedX, speedY;
    private int barX, barY, barWidth;
    private int arrowSize;
    private int needleLength;
    private int needlePivotX, needlePivotY;

    public LapHud(int carCount, Car cars[], RaceTrack track, int totalLaps, float trackLength, int trackIndex)
    {
        LapHud.clearPending = true;
        this.totalLaps = totalLaps;
        this.cars = cars;
        this.carCount = carCount;
        if (GameConfig.floatScale)
        {
            // With `floatScale` the race length is the track length times the lap count; otherwise
            // it is looked up per track.
            raceLength = (int)(trackLength * (float)totalLaps);
        } else
        {
            raceLength = RaceTrack.raceLengths[trackIndex];
        }
        // Stored as a reciprocal so `update` multiplies per car instead of dividing.
        inverseRaceLength = 1.0f / raceLength;
        this.currentPositions = new int[this.carCount];
        this.previousPositions = new int[this.carCount];
        fullRedraw = true;
        speedDirty = true;

        backgroundImage = (Image) ResourceCache.load("interfaceBackground.png");
        bottomClock = (Image) ResourceCache.load("reloj_bot.png");
        topClock = (Image) ResourceCache.load("reloj_top.png");
        backgroundHeight = backgroundImage.getHeight();
        numbers1 = new NumberDisplay("numeros1.png");
        numbers2 = new NumberDisplay("numeros2.png");
        arrowsImage = (Image) ResourceCache.load("arrows.png");
        arrowSize = arrowsImage.getHeight();
        message = null;
        messageTimer = 0;
        lapLabel = new StringBuffer().append(Localizer.getString("GLapTime")).append(" ").toString();
        // HUD element positions are taken from the widgets of a layout screen
        InterfaceScreen layout;
        // Layout widgets are read by index in a fixed order: 0 game view, 1 progress bar, 2 clock,
        // 3 lap digits, 4 speed digits, 5 needle pivot, whose width gives the needle length.
        BlankWidget widget = (BlankWidget)(layout = new InterfaceScreen(0, 0, 10)).content.itemAt(0);
        viewTop = widget.originY; viewHeight = widget.height;
        widget = (BlankWidget)layout.content.itemAt(1);
        barX = widget.originX; barY = widget.originY; barWidth = widget.width;
        widget = (BlankWidget)layout.content.itemAt(2);
        clockX = widget.originX; clockY = widget.originY;
        widget = (BlankWidget)layout.content.itemAt(3);
        lapX = widget.originX; lapY = widget.originY;
        widget = (BlankWidget)layout.content.itemAt(4);
        speedX = widget.originX; speedY = widget.originY;
        widget = (BlankWidget)layout.content.itemAt(5);
        needlePivotX = widget.originX; needlePivotY = widget.originY; needleLength = widget.width;
        // All positions have been copied into fields, so the layout can be unloaded here.
        layout.unload();
    }

    public final void showCrashed()
    {
        messageTimer = 2300;
        message = Localizer.getString("GCrashed");
    }

    public final void showWrongWay()
    {
        messageTimer = 150;
        message = Localizer.getString("GWrongWay");
    }

    public final void setPosition(int newPosition)
    {
        // The message is only restarted when the place actually changes, so calling this every
        // frame does not keep it on screen.
        if (position != newPosition)
        {
            position = newPosition;
            messageTimer = 2300;
            message = new StringBuffer().append(Localizer.getString("GPosition")).append(" ")
                .append(position).append("/").append(GameConfig.carCount).toString();
        }
    }

    public final void dispose()
    {
        numbers1.release();
        numbers1 = null;
        numbers2.release();
        numbers2 = null;
        backgroundImage = null;
        bottomClock = null;
        topClock = null;
        arrowsImage = null;
        message = null;
        previousPositions = null;
        currentPositions = null;
        cars = null;
        lapLabel = null;
    }

    public final void setSpeed(float speed)
    {
        // Speed readout, worked through: a speed of 0.6027778 gives 217 x (1/0.7) = 310, times
        // 0.62136 = 192.6, truncated to 192.
        speedValue = (int)(speed * 360.0f * (1.0f/0.7f) * 0.62136f);
        float fraction = speed / 0.6027778f;
        if (fraction > 1.0f)
        {
            fraction = 1.0f;
        }
        // map the clamped fraction onto a half-circle sweep from -90 to +90 degrees
        float radians = (fraction * 180.0f - 90.0f) * 0.017453292f;
        // Traced: at fraction 0 the angle is -90 degrees, so needleDx = needleLength and the tip
        // is drawn to the left of the pivot. At 0.5 the tip is needleLength straight up. At 1 it
        // is to the right.
        needleDx = (int)((float)Math.sin(radians) * (float)-needleLength);
        needleDy = (int)((float)Math.cos(radians) * (float)needleLength);
        speedDirty = true;
    }

    public final void setLap(int newLap, int lapTimeMs)
    {
        // Only forward moves below `totalLaps` are taken, so repeated or backward lap numbers and
        // the final crossing do not restart the lap flash.
        if (newLap > lap && newLap < totalLaps)
        {
            lap = newLap;
            this.lapTimeMs = lapTimeMs;
            lapFlashTimer = 2300;
        }
    }

    public final void update(int deltaMs, int elapsedMs)
    {
        elapsed = elapsedMs;
        if (messageTimer > 0)
        {
            messageTimer -= deltaMs;
        }
        if (lapFlashTimer > 0)
        {
            lapFlashTimer -= deltaMs;
        }
        if (pauseTimer > 0)
        {
            pauseTimer -= deltaMs;
        }
        // The progress is scaled into bar pixels. For example, with barWidth 100, raceLength 2000
        // and 500 units covered since the start, the offset is 25.
        for (int i = 0; i < carCount; i++)
        {
            previousPositions[i] = currentPositions[i];
            currentPositions[i] = (int)((this.cars[i].raceDistance - this.cars[i].startDistance) * barWidth * inverseRaceLength);
        }
    }

    /**
     * Runs the 3-2-1-go sequence and returns true once 3000 ms have passed. The first call shows
     * "3", and each 1000 ms boundary crossed by this step switches the message and beeps. With
     * steps of 400 ms, "2" appears on the third call (800 + 400 >= 1000). The else-if chain
     * handles one boundary per call, so a step that jumps two boundaries shows only the first.
     */
    public final boolean tickCountdown(int deltaMs)
    {
        if (countdownElapsed == 0)
        {
            message = Localizer.getString("CountDown3");
            SoundPlayer.playTone(70, 150);
        }
        if (countdownElapsed < 1000 && countdownElapsed + deltaMs >= 1000)
        {
            message = Localizer.getString("CountDown2");
            SoundPlayer.playTone(70, 150);
        } else if (countdownElapsed < 2000 && countdownElapsed + deltaMs >= 2000)
        {
            message = Localizer.getString("CountDown1");
            SoundPlayer.playTone(70, 150);
        } else if (countdownElapsed < 3000 && countdownElapsed + deltaMs >= 3000)
        {
            message = Localizer.getString("CountDown0");
            SoundPlayer.playTone(70, 300);
        }
        countdownElapsed += deltaMs;
        // Refreshed on every call so the countdown text stays on screen between boundary
        // crossings.
        messageTimer = 1500;
        if (countdownElapsed >= 3000)
        {
            return true;
        }
        return false;
    }

    public final void setArrow(int color, int direction)
    {
        arrowColor = color;
        arrowDirection = direction;
    }

    /**
     * A color of -1 hides the arrow in `draw`. The direction is left as it was.
     */
    public final void clearArrow()
    {
        arrowColor = -1;
    }

    public final void draw(Graphics g)
    {
        if (fullRedraw)
        {
            // The area from the bottom of the game view to the screen bottom is blacked out at
            // most once per HUD instance.
            if (LapHud.clearPending)
            {
                g.setColor(0);
                g.fillRect(0, viewTop + viewHeight, 176, 220 - (viewTop + viewHeight));
                LapHud.clearPending = false;
            }
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(bottomClock, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0xC34E01);
            g.fillRect(0, viewTop + viewHeight, 176, 4);
            if (GameConfig.floatScale)
            {
                // The lap digits are drawn as part of the static layer only in `floatScale` mode.
                numbers2.drawPair(lap + 1, totalLaps, g, lapX, lapY);
            }
            fullRedraw = false;
        }
        // Placed with its bottom edge on the top of the bottom clock, so the two images stack. It
        // is redrawn each frame to cover the previous needle.
        g.drawImage(topClock, 176, 220 - bottomClock.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0xFF0000);
        g.drawLine(needlePivotX, needlePivotY, needlePivotX - needleDx, needlePivotY - needleDy);
        numbers1.drawClock(elapsed, g, clockX, clockY, Graphics.TOP | Graphics.LEFT);
        if (speedDirty)
        {
            numbers1.drawNumber(speedValue, g, speedX, speedY);
            speedDirty = false;
        }
        // Only one text line is shown, in priority order: lap flash first, then the timed message,
        // then the idle text.
        if (lapFlashTimer > 0)
        {
            // alternate between the two digit sets to make the lap number blink
            NumberDisplay digits = ((lapFlashTimer % 500) > 300) ? numbers1 : numbers2;
            digits.drawDigit(lap + 1, g, lapX, lapY);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(new StringBuffer().append(lapLabel).append(SceneUtil.formatTime(lapTimeMs)).toString(), 0, backgroundHeight + 15, Graphics.TOP | Graphics.LEFT);
        } else if (messageTimer > 0)
        {
            // Alternates yellow and red on the same 500 ms cycle as the lap blink.
            int messageColor = ((messageTimer % 500) > 300) ? 0xFFFF00 : 0xFF0000;
            g.setColor(messageColor);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString(message, 88, backgroundHeight + 15, Graphics.TOP | Graphics.HCENTER);
        } else if (idleTimer > 0)
        {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(message, 0, backgroundHeight + 15, Graphics.TOP | Graphics.HCENTER);
        }
        if (arrowColor != -1)
        {
            // Frames are square, with side equal to the strip height, and the arrow sits 5 pixels
            // from the right edge. A positive direction d picks frame d-1, and zero draws nothing.
            int arrowScreenX = 171 - arrowSize;
            int arrowScreenY = backgroundHeight + 7;
            g.setColor(arrowColor);
            if (arrowDirection > 0)
            {
                g.fillRect(arrowScreenX, arrowScreenY, arrowSize, arrowSize);
                g.drawRegion(arrowsImage, (arrowDirection - 1) * arrowSize, 0, arrowSize, arrowSize, Sprite.TRANS_NONE, arrowScreenX, arrowScreenY, Graphics.TOP | Graphics.LEFT);
            } else if (arrowDirection < 0)
            {
                // negative directions reuse the same frames, mirrored
                g.fillRect(arrowScreenX, arrowScreenY, arrowSize, arrowSize);
                g.drawRegion(arrowsImage, (-arrowDirection - 1) * arrowSize, 0, arrowSize, arrowSize, Sprite.TRANS_MIRROR, arrowScreenX, arrowScreenY, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0);
        // The old marker is erased in black before the bar line is redrawn, then the new marker is
        // drawn. Only car 0 gets a marker.
        g.fillRect(barX - 3 + previousPositions[0], barY - 3, 6, 6);
        g.setColor(0xFFFFFF);
        g.drawLine(barX, barY, barX + barWidth, barY);
        g.setColor(0xFF0000);
        g.fillRect(barX - 3 + currentPositions[0], barY - 3, 6, 6);
    }

    /**
     * Makes the next `draw` repaint the background, clocks and speed digits, for example after the
     * screen was covered.
     */
    public final void invalidate()
    {
        speedDirty = true;
        fullRedraw = true;
    }
}
