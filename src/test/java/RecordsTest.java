/*
 * Sets a record with one race and types a name on the character picker of screen 13 by key
 * presses. It then checks that the name and time are stored for track 0 and are listed in the
 * records table of screen 6, one track per page.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

    /**
     * Reads the label text at a row and column of the table; row 1 is the first record, and
     * columns 1 to 3 hold name, gearbox and time.
     */
    private static String cell(StandingsMenu table, int row, int column) {
        return ((Label) ((ItemList) table.items.elementAt(row)).items.elementAt(column)).text;
    }

    @Test
    public void theNameEnteredKeepsTheRecordAndTheRecordsScreenListsItByTrack() throws Exception {
        Gumball game = Phone.start();
        Race.fromMenu(game, true).toResults(game, 0);
        int run = GameConfig.getRunTime();
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(13);
        CharPickerPanel input = (CharPickerPanel) game.interfaceLayer.content.itemAt(4);
        assertEquals("Max", input.getText());
        Phone.press(Phone.FIRE);
        // The first FIRE replaces the default name instead of appending to it.
        assertEquals("the default name gives way", "A", input.getText());
        // RIGHT moves from A to B and DOWN moves from B to I, so one step down advances seven
        // characters.
        Phone.play(Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("ABI", input.getText());
        // the last row ends with backspace and space
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals("AB", input.getText());
        Phone.play(Phone.RIGHT, Phone.FIRE);
        assertEquals("AB ", input.getText());
        // down past the last row turns to the next character set
        Phone.press(Phone.DOWN);
        assertEquals(Localizer.getString("CS1"), input.charSetField.text);
        // Four presses add only three characters: the name stops at six, so the fourth press is
        // ignored.
        Phone.play(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals("six letters at most", "AB ggg", input.getText());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(18);
        // Once screen 18 shows after SOFT_RIGHT, the name and run time are already row 0 of track
        // 0.
        assertEquals("AB ggg", GameConfig.recordName(0, 0));
        assertEquals(run, GameConfig.getRecordTime(0, 0));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(0);

        // Three DOWNs and FIRE from the main menu open the records screen 6.
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(6);
        StandingsMenu table = (StandingsMenu) game.interfaceLayer.content.itemAt(5);
        assertEquals(Localizer.getString("M11T0"), ((Label) game.interfaceLayer.content.itemAt(4)).text);
        assertEquals("AB ggg", cell(table, 1, 1));
        assertEquals("automatic gearbox", "A", cell(table, 1, 2));
        // The table shows the time without the first character that SceneUtil.formatTime gives.
        assertEquals(SceneUtil.formatTime(run).substring(1), cell(table, 1, 3));
        assertEquals("-", cell(table, 2, 1));
        // RIGHT turns to the next track's page, whose first row is still empty.
        Phone.press(Phone.RIGHT);
        assertEquals(Localizer.getString("M11T1"), ((Label) game.interfaceLayer.content.itemAt(4)).text);
        assertEquals("-", cell(table, 1, 1));
    }
}
