/*
 * Runs two races on the same track. The first has no best time to compare with and leads through
 * the name screen 13 to screen 18; the second is slower and goes straight to screen 18.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultsTest {

    private static String text(InterfaceScreen results, int item) {
        return ((Label) results.content.itemAt(item)).text;
    }

    @Test
    public void theResultsShowTheRunAndBestTimesAndANewRecordAsksForTheName() throws Exception {
        Gumball game = Phone.start();
        InterfaceScreen results = Race.fromMenu(game, true).toResults(game, 0);
        assertEquals(1, results.screenId);
        int first = GameConfig.getRunTime();
        assertTrue(text(results, 7).endsWith(SceneUtil.formatTime(first)));
        // With no earlier time, label 5 is empty and label 6 ends with M913; after the slower run,
        // label 5 holds M911, label 8 the first time, and label 6 is empty.
        assertEquals("no best time yet", "", text(results, 5));
        assertTrue(text(results, 6).endsWith(Localizer.getString("M913")));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(13);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(18);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(0);

        // a slower run shows the track's best time and is no record
        results = Race.fromMenu(game, true).toResults(game, 400);
        assertTrue(GameConfig.getRunTime() > first);
        assertEquals(Localizer.getString("M911"), text(results, 5));
        assertTrue(text(results, 8).endsWith(SceneUtil.formatTime(first)));
        assertEquals("", text(results, 6));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(18);
    }
}
