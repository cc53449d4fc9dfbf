/*
 * Both tests set GameConfig's static mode, name and times directly and read the outcome back
 * through GameConfig and GameFlow. They record on different tracks, 1 and 3, so neither test's
 * records land in the other's table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the records table and of a new record, in GameConfig and GameFlow. */
public class RecordRulesTest {

    /**
     * Splits a total into three lap times that add back up to it: 60000 gives 20000, 20000, 20000
     * and 59000 gives 19000, 20000, 20000.
     */
    private static void run(int total) {
        GameConfig.recordLapTimes(new int[] { total - 40000, 20000, 20000 });
    }

    @Test
    public void eachTrackKeepsItsFiveBestTimesInOrderWithTheirNamesAndGearbox() {
        GameConfig.mode = 0;
        // Seven times go into five rows: 90000 and 95000 drop out, and the two 70000s keep their
        // entry order, A before C.
        int[] times = { 70000, 60000, 70000, 80000, 90000, 95000, 50000 };
        String[] names = { "A", "B", "C", "D", "E", "F", "G" };
        for (int i = 0; i < times.length; i++) {
            GameConfig.setName(names[i]);
            // Even entries, A, C, E and G, use the automatic gearbox, so row 0 (G) is assisted and
            // row 1 (B) is not.
            GameConfig.automaticGearbox = i % 2 == 0;
            GameConfig.recordTime(1, times[i]);
        }
        int[] kept = { 50000, 60000, 70000, 70000, 80000 };
        String[] keptNames = { "G", "B", "A", "C", "D" };
        for (int row = 0; row < 5; row++) {
            assertEquals(kept[row], GameConfig.getRecordTime(1, row));
            assertEquals(keptNames[row], GameConfig.recordName(1, row));
        }
        assertTrue(GameConfig.isAssisted(1, 0));
        assertFalse(GameConfig.isAssisted(1, 1));
        assertEquals("other tracks keep theirs", GameConfig.playerCarIndex(), GameConfig.getRecordTime(0, 0));
    }

    @Test
    public void aRunIsANewRecordOnlyWhenItBeatsTheTracksBest() {
        GameConfig.selectedLevel = 3;
        GameConfig.mode = 0;
        run(60000);
        assertFalse(GameConfig.hasBestTime);
        // With no best time yet, a first run of 60000 counts as a record.
        assertTrue(GameFlow.checkNewRecord(false));
        assertTrue(GameConfig.newRecord);
        assertEquals("a single race's record waits for the name", 0, GameConfig.getRecordTime(3, 0));
        // In mode 0 the record is stored only by this call with the run time, which also clears
        // newRecord.
        GameConfig.recordTime(3, GameConfig.getRunTime());
        assertFalse(GameConfig.newRecord);

        run(60000);
        assertTrue(GameConfig.hasBestTime);
        assertEquals(60000, GameConfig.getBestTotal());
        assertFalse("a tie is no record", GameFlow.checkNewRecord(false));

        GameConfig.mode = 1;
        GameConfig.setNameText("CHAMP");
        run(59000);
        // In mode 1, 59000 beats the 60000 best, and checkNewRecord(true) stores it with the name
        // given to setNameText.
        assertTrue(GameFlow.checkNewRecord(true));
        assertEquals("the championship's record is kept at once", "CHAMP", GameConfig.recordName(3, 0));
        assertEquals(59000, GameConfig.getRecordTime(3, 0));
    }
}
