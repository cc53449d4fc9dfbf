/*
 * Plays a whole championship season on the emulated phone: the menus, five races driven frame by
 * frame by Race, and the standings and points screens after each race. It then exits and restarts
 * the MIDlet to check that the progress was stored. The static game field is replaced on that
 * restart, so text reads the current instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChampionshipTest {
    private static Gumball game;

    private static String text(int item) {
        // Casts the menu's item to Label, so the index must name a label on the current screen.
        return ((Label) game.interfaceLayer.content.itemAt(item)).text;
    }

    /** From the track info to the next track info: the race, its standings and the season's points. */
    private static void race(int idleFrames) throws Exception {
        // FIRE leaves the track info (screen 14), and after the results two more FIREs pass screen
        // 18 and then screen 19.
        Phone.press(Phone.FIRE);
        Race.started(game).toResults(game, idleFrames);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(18);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(19);
    }

    @Test
    public void aSeasonIsRacedTrackByTrackAndWinningItUnlocksTheNextCarClass() throws Exception {
        game = Phone.start();
        Phone.play(Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(8);
        // no championship yet: its intro, then the driver's name
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(23);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(13);
        Phone.play(Phone.FIRE, Phone.SOFT_RIGHT);
        Phone.waitForScreen(15);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(25);
        assertEquals(Localizer.getString("M10S") + " 1", text(1));
        Phone.play(Phone.FIRE, Phone.FIRE);
        Phone.waitForScreen(7);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(14);
        assertTrue(text(1).endsWith(Localizer.getString("M10T") + " 1"));

        // Driving off at once wins, so the player has 10 points and the second track opens.
        race(0);
        assertEquals("won", "A", GameConfig.driverName(GameConfig.rankedCar(0)));
        assertEquals(10, GameConfig.getPoints(0));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(14);
        assertTrue(text(1).endsWith(Localizer.getString("M10T") + " 2"));
        assertEquals(1, GameConfig.getBestLevel());

        // waiting past the time limit loses the race
        race(1600);
        assertTrue("lost", GameConfig.rankedCar(0) != 0);
        // Tracks 3 to 5 are won, which still wins the season despite the lost race.
        for (int track = 3; track <= 5; track++) {
            Phone.press(Phone.FIRE);
            Phone.waitForScreen(14);
            race(0);
        }
        assertEquals("end of season", 6, GameConfig.getPhase());
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(20);
        assertEquals(1, GameConfig.getSeason());
        assertEquals(1, GameConfig.getUnlockedCarClass());
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(25);
        assertEquals(Localizer.getString("M10S") + " 2", text(1));

        // the progress is kept, and single races may use what it opened
        Phone.play(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.waitForScreen(0);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        // Clearing the season in memory shows that the 1 read after the restart comes from the
        // record store.
        GameConfig.setSeason(0);
        game = Phone.start();
        assertEquals(1, GameConfig.getSeason());
        assertEquals(1, GameConfig.getPhase());
        Phone.play(Phone.FIRE, Phone.RIGHT);
        // The second car class now shows its own name instead of the locked class's text.
        assertEquals(Localizer.getString("M92"), text(2));
        Phone.play(Phone.FIRE, Phone.FIRE);
        Phone.waitForScreen(1);
        Phone.play(Phone.LEFT);
        // LEFT from the first track wraps round to the fifth, and its empty item 8 means no lock
        // notice.
        assertEquals("track 5 is open", "", text(8));
    }
}
