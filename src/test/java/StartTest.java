/*
 * Starts the game once for the whole class and checks the state it reaches: the main menu on
 * screen 0, with its assets cached and the theme sound set, and a live thread running
 * BacklightTimer code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    private static Gumball game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start();
    }

    @Test
    public void theIntroLoadsTheAssetsThenTheMainMenuShows() throws Exception {
        assertEquals(0, game.interfaceLayer.screenId);
        assertNotNull(ResourceCache.cache.get(Gumball.ASSET_HEAD));
        assertNotNull(ResourceCache.cache.get(Gumball.ASSET_CARHIGHQUALITY));
        assertNotNull(ResourceCache.cache.get(Gumball.ASSET_INTERFACEBACKGROUND));
        assertTrue(game.interfaceLayer.content.itemAt(0) instanceof ImageTextItem);
        assertNotNull("the interface theme was started", Phone.field(game, "themeSound"));
    }

    @Test
    public void theBacklightKeepsBeingTurnedOn() throws Exception {
        Thread timer = null;
        // Scans the stack of each live thread for a frame of class BacklightTimer; if several
        // threads match, the last one found is kept.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals("BacklightTimer")) {
                    timer = thread;
                }
            }
        }
        assertNotNull("the timer runs past its first cycle", timer);
        // TIMED_WAITING means the thread sits in a timed wait, such as Thread.sleep, when it is
        // sampled, rather than having ended.
        assertEquals(Thread.State.TIMED_WAITING, timer.getState());
    }
}
