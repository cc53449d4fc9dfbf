/*
 * Checks that SOFT_LEFT on the main menu ends the MIDlet, clears the layers, releases the sound
 * player, stops the loop and returns the emulator to its launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void theExitKeyEndsTheMidletWithTheSoundReleasedAndTheSettingsSaved() throws Exception {
        Gumball game = Phone.start();
        GameConfig.setVolumeIndex(2);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        assertNull("layers cleared", Phone.field(game, "layers"));
        assertNull(SoundPlayer.player);
        assertEquals(Boolean.FALSE, Phone.field(game, "running"));
        assertFalse("the runtime is back at its launcher", MIDletBridge.getCurrentMIDlet() instanceof Gumball);
        // Resetting the volume before load proves that the 2 was saved to the record store at
        // exit.
        GameConfig.setVolumeIndex(0);
        GameConfig.load();
        assertEquals(2, GameConfig.getVolumeIndex());
    }
}
