/*
 * Sets options through the menu of screen 4 and sets records and progress through GameConfig, then
 * saves with SOFT_LEFT. It then changes every one of these values in memory and starts the game
 * again, and the values read after the restart must be the saved ones.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavedStateTest {

    @Test
    public void settingsRecordsAndProgressSurviveARestart() throws Exception {
        Phone.start();
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(4);
        Phone.play(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
        GameConfig.mode = 0;
        GameConfig.setName("ANN");
        GameConfig.recordTime(2, 95000);
        GameConfig.setSeason(1);
        GameConfig.setPhase(3);
        Phone.play(Phone.SOFT_LEFT);
        // The pause gives whatever the last SOFT_LEFT started time to run before the in-memory
        // values change below.
        Thread.sleep(500);
        // what is still in memory differs from what was saved
        GameConfig.setVolumeIndex(0);
        GameConfig.setVibrationOn(true);
        GameConfig.setName("BOB");
        GameConfig.recordTime(2, 90000);
        GameConfig.setSeason(0);
        GameConfig.setPhase(0);

        Phone.start();
        assertEquals(1, GameConfig.getVolumeIndex());
        assertEquals(false, GameConfig.isVibrationOn());
        assertEquals("ANN", GameConfig.getDefaultName());
        assertEquals(95000, GameConfig.getRecordTime(2, 0));
        assertEquals("ANN", GameConfig.recordName(2, 0));
        // Only one record remains on track 2 after the restart: the 90000 set in memory is gone,
        // and row 1 is empty (0).
        assertEquals(0, GameConfig.getRecordTime(2, 1));
        assertEquals(1, GameConfig.getSeason());
        assertEquals(3, GameConfig.getPhase());
    }
}
