/*
 * Races a single race with the manual gearbox and checks the pause menu, opened either by a soft
 * key or by the runtime pausing the MIDlet. While the menu is shown, the race clock and the car
 * stay still; resume starts them again. The options change volume and vibration at once. Quit
 * returns to the main menu with the race's layers, cars and cached assets released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    Gumball game;
    Race race;

    /** Waits for the pause menu (group 1) to show the screen. */
    void waitForPause(int screen) throws Exception {
        // Polls the pause layer for up to 5 s until it shows the given screen, then waits another
        // 200 ms.
        for (int wait = 0; wait < 5000; wait += 50) {
            InterfaceScreen menu = (InterfaceScreen) Phone.field(game, "pauseLayer");
            if (menu != null && menu.midlet != null && menu.content != null && menu.screenId == screen) {
                assertEquals(1, menu.groupId);
                Thread.sleep(200);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("pause screen " + screen + " not shown");
    }

    /**
     * Reads the scene's private race time, which stops while the race is paused.
     */
    int clock() throws Exception {
        return (Integer) Phone.field(race.scene, "raceTime");
    }

    @Test
    public void theRacePausesOnASoftKeyAndItsMenuResumesSetsOptionsAndQuits() throws Exception {
        game = Phone.start();
        race = Race.fromMenu(game, false);
        // The held accelerator must move the car, so the test waits until the scene reaches state
        // 3.
        while (race.state() != 3) {
            Thread.sleep(50);
        }
        Phone.hold(Phone.UP, 1000);
        assertTrue(race.car.getSpeed() > 0);

        // a soft key stops the race under the pause menu
        Phone.press(Phone.SOFT_RIGHT);
        waitForPause(0);
        int clock = clock();
        float x = race.car.x;
        Thread.sleep(500);
        assertEquals(clock, clock());
        assertEquals(x, race.car.x, 0);

        // resume goes on
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertNull(Phone.field(game, "pauseLayer"));
        assertTrue(clock() > clock);

        // the phone hiding the game pauses it too; the options apply at once
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitForPause(0);
        clock = clock();
        // DOWN and FIRE open the options screen (2), where FIRE cycles the volume and DOWN, FIRE
        // toggles vibration.
        Phone.play(Phone.DOWN, Phone.FIRE);
        waitForPause(2);
        int volume = GameConfig.getVolumeIndex();
        boolean vibration = GameConfig.isVibrationOn();
        Phone.play(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // The volume index wraps after 3, so 3 becomes 0.
        assertEquals((volume + 1) % 4, GameConfig.getVolumeIndex());
        assertEquals(GameConfig.getVolume(), Phone.field(SoundPlayer.class, null, "volume"));
        assertEquals(!vibration, GameConfig.isVibrationOn());
        assertEquals(!vibration, Phone.field(SoundPlayer.class, null, "vibrateEnabled"));
        Phone.press(Phone.SOFT_LEFT);
        waitForPause(0);
        // An unchanged clock shows the race stayed paused the whole time the options were open.
        assertEquals(clock, clock());

        // quit leaves the race for the main menu, its resources released
        Phone.play(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(0);
        assertNull(Phone.field(game, "raceLayer"));
        assertNull(Phone.field(game, "pauseLayer"));
        assertNull(Car.instances);
        // These files are loaded for the race, and none may stay in the cache after quitting.
        for (String asset : new String[] { "track0.m3g", "bg1.m3g", "reloj_top.png", "arrows.png" }) {
            assertFalse(asset, ResourceCache.cache.containsKey(asset));
        }
    }
}
