/*
 * Plays the menus from one MIDlet started for the whole class, pressing keys through Phone and
 * reading the interface's screen number, focus and items. Screens are known by number: 0 main
 * menu, 27 car class, 7 gearbox, 1 track, 5 help, 4 options. Every test must end back on screen 0,
 * which the @After method waits for, because each test's key sequence starts from the main menu.
 * Settings a test changes stay changed for the tests after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menus of the interface file, played from the main menu with the phone's keys. */
public class MenuTest {
    private static Gumball game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start();
    }

    /** Every test goes back to the main menu. */
    @After
    public void backAtTheMainMenu() throws Exception {
        Phone.waitForScreen(0);
    }

    private static MenuScreen screen() {
        return game.interfaceLayer.content;
    }

    private static String text(int item) {
        return ((Label) screen().itemAt(item)).text;
    }

    /**
     * Reads the car view's private viewState: 0 behind the main menu, 2 on the car class screen, 1
     * on the gearbox screen.
     */
    private static int carView() throws Exception {
        return ((Integer) Phone.field(Phone.field(game.interfaceLayer, "carView"), "viewState")).intValue();
    }

    @Test
    public void focusMovesWithTheArrowsAndFireFollowsTheItemsKeyCode() throws Exception {
        assertEquals(0, game.interfaceLayer.focusIndex);
        assertEquals("head behind the main menu", 0, carView());
        Phone.press(Phone.DOWN);
        assertEquals(1, game.interfaceLayer.focusIndex);
        // Focus 1 is the championship item, which sets mode 1 and opens screen 8.
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(8);
        assertEquals("championship", 1, GameConfig.mode);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(0);
        assertEquals("focus back on the first item", 0, game.interfaceLayer.focusIndex);
        // Leaving a screen puts the focus back on item 0, so FIRE opens the single race's car
        // class screen.
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(27);
        assertEquals("single race", 0, GameConfig.mode);
        assertEquals("the car class's car", 2, carView());
        // the screen's default action leads on, the gearbox's back key is resolved to the car class in a single race
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(7);
        assertEquals("the car", 1, carView());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(27);
        // The last SOFT_LEFT goes from the car class screen back to the main menu for the @After
        // check.
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void aKeyPressedWhileTheScreenIsDrawnIsRead() throws Exception {
        // once the menu has stopped moving, its loop waits for a key
        Thread.sleep(1000);
        // This layer presses DOWN the first time it is painted, so the key arrives in the middle
        // of a draw; kick wakes the waiting loop to paint it.
        GameObject pressOnce = new GameObject(0) {
            boolean pressed;

            public void paint(Graphics g) {
                if (!pressed) {
                    pressed = true;
                    midlet.surface.keyPressed(Phone.DOWN);
                }
            }
        };
        game.addLayer(pressOnce);
        game.kick();
        // Polls for up to about 2 s until the focus moves to item 1.
        for (int wait = 0; game.interfaceLayer.focusIndex != 1 && wait < 2000; wait += 10) {
            Thread.sleep(10);
        }
        game.surface.keyReleased(Phone.DOWN);
        game.removeLayer(pressOnce);
        assertEquals("the menu still reads keys", 1, game.interfaceLayer.focusIndex);
        // UP puts the focus back on the first item for the next test.
        Phone.press(Phone.UP);
    }

    @Test
    public void theTrackScreenCyclesFiveTracksAndLockedOnesLeadToHelp() throws Exception {
        // Single race, first class and gearbox lead to the track screen; the open first track
        // leaves item 8 empty.
        Phone.play(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitForScreen(1);
        assertEquals(Localizer.getString("M11T0"), text(3));
        assertEquals("", text(8));
        assertEquals(9, screen().defaultAction);
        // The second track is locked on a fresh start, so item 8 shows the lock text and the right
        // softkey offers help.
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameConfig.selectedLevel);
        assertEquals(Localizer.getString("M11T1"), text(3));
        WrappedText description = (WrappedText) screen().itemAt(6);
        assertEquals(Localizer.getString("M12T1"), description.text);
        // The text is changed under the surface's lock so the game loop cannot paint it halfway;
        // it is restored before the lock is released.
        synchronized (game.surface) {
            // a forced line break splits a text with no spaces too
            description.setText("Seaside\266Forest");
            assertEquals(2, description.lineCount);
            assertEquals("Forest", description.lines[1]);
            description.setText(Localizer.getString("M12T1"));
        }
        assertEquals(Localizer.getString("M13"), text(8));
        assertEquals(Localizer.getString("SKHelp"), game.interfaceLayer.getSoftkey(-2).text);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5);
        // help's back key leads to the track screen when it was opened from there
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(1);
        // Coming back from help resets the selected track to 0.
        assertEquals(0, GameConfig.selectedLevel);
        Phone.press(Phone.LEFT);
        assertEquals("cycles round", 4, GameConfig.selectedLevel);
        // From 4, RIGHT wraps to 0 and then moves to 1.
        Phone.play(Phone.RIGHT, Phone.RIGHT);
        assertEquals(1, GameConfig.selectedLevel);
        // Track, gearbox and car class screens are each left with SOFT_LEFT.
        Phone.play(Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
    }

    @Test
    public void theCarClassScreenCyclesThreeClassesAndLocksThosePastTheUnlockedOnes() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(27);
        assertEquals(Localizer.getString("M91"), text(2));
        // The open first class leads on to the gearbox screen (7).
        assertEquals(7, screen().defaultAction);
        // A locked class shows the locked name, a lock notice in item 17, and a default action of
        // 5, the help screen.
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameConfig.selectedCarClass);
        assertEquals(Localizer.getString("M14"), text(2));
        assertEquals(Localizer.getString("M92A"), text(8));
        assertEquals(Localizer.getString("M13"), text(17));
        assertEquals(5, screen().defaultAction);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(5);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(27);
        // From class 1, two RIGHTs give 2 and then wrap to 0, whose item 17 is empty.
        Phone.play(Phone.RIGHT, Phone.RIGHT);
        assertEquals("cycles round", 0, GameConfig.selectedCarClass);
        assertEquals("", text(17));
        Phone.press(Phone.SOFT_LEFT);
    }

    /** Shows the text from its first line and checks that it is painted down the box, not in one row. */
    private static void assertTheTextFillsItsBox() {
        ScrollingTextLayer layer = (ScrollingTextLayer) screen().itemAt(4);
        assertTrue(layer.text.endsWith("1.0.0"));
        // Paints the layer, scrolled to its top, onto a 176×220 black image, then finds the lowest
        // row with a non-black pixel as index / 176.
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        layer.scrollOffset = 0;
        layer.paint(g);
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        int lowest = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0) {
                lowest = i / 176;
            }
        }
        // Text reaching lower than two font lines below originY was wrapped into several lines
        // rather than drawn in one row.
        assertTrue("text painted down to row " + lowest, lowest > layer.originY + 2 * layer.getFont().getHeight());
    }

    @Test
    public void helpAndAboutShowTheVersionFromTheDescriptor() throws Exception {
        // Four DOWNs focus the fifth item, which opens screen 2.
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(2);
        assertTheTextFillsItsBox();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(0);
        // up from the first item wraps round to the last ones
        Phone.play(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitForScreen(3);
        assertTheTextFillsItsBox();
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void theOptionsApplyVolumeAndVibrationAtOnce() throws Exception {
        // On the options screen, item 6 is the volume and item 7 the vibration, each a
        // CyclingText.
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(4);
        assertEquals(0, ((CyclingText) screen().itemAt(6)).index);
        // FIRE raises the volume index from 0 to 1, and SoundPlayer's volume becomes 66 at once.
        Phone.press(Phone.FIRE);
        assertEquals(1, GameConfig.getVolumeIndex());
        assertEquals(66, Phone.field(SoundPlayer.class, null, "volume"));
        Phone.play(Phone.DOWN, Phone.FIRE);
        // Vibration index 1 means off; FIRE switches it on at once.
        assertEquals(1, ((CyclingText) screen().itemAt(7)).index);
        assertEquals(Boolean.FALSE, Phone.field(SoundPlayer.class, null, "vibrateEnabled"));
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.field(SoundPlayer.class, null, "vibrateEnabled"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(0);
        // the screen shows the settings again
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(4);
        assertEquals(1, ((CyclingText) screen().itemAt(6)).index);
        assertEquals(0, ((CyclingText) screen().itemAt(7)).index);
        Phone.press(Phone.SOFT_LEFT);
    }
}
