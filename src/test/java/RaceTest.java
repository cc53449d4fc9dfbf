/*
 * Drives one race chosen from the menu through every state and checks the game at each one: states
 * below 3 are the countdown, 3 the laps, 4 the coast after the finish and 5 the end. The test
 * steps every frame itself while it holds game.surface's monitor, so no other code that locks that
 * object runs in between. The results screen is read only after the lock is released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RaceTest {

    @Test
    public void aRaceChosenInTheMenuRunsThreeLapsToTheResultsWithItsTime() throws Exception {
        Gumball game = Phone.start();
        Race race = Race.fromMenu(game, true);
        PlayerCar car = race.car;
        float lap = Car.track.totalLength;
        // run is declared outside the synchronized block because the results check after the block
        // compares against it.
        int run;
        synchronized (game.surface) {
            // the countdown ends with 1 and GO!, the car waits for it
            List<String> shown = new ArrayList<String>();
            race.frames(Race.UP, 1);
            float x = car.x;
            while (race.state() < 3) {
                race.frames(Race.UP, 1);
                String message = (String) race.field(race.hud, "message");
                if (!shown.contains(message)) {
                    shown.add(message);
                }
                // x is taken one frame in, and from then on until state 3 the car may not move at
                // all, since the delta is 0 even with UP held.
                assertEquals(x, car.x, 0);
            }
            // Only the last two distinct messages are compared: shown keeps each message once, in
            // first-seen order, so earlier countdown messages are not checked.
            assertEquals(Arrays.asList(Localizer.getString("CountDown1"), Localizer.getString("CountDown0")),
                    shown.subList(shown.size() - 2, shown.size()));

            // each lap over the start line counts and flashes its time; the position bar's marker stays on the bar
            int laps = 0;
            int overtakes = 0;
            // The snapshot is a clone so that an in-place change to Car.raceOrder shows up as a
            // difference below; a plain reference would always compare equal.
            int[] order = Car.raceOrder.clone();
            // The 4000-frame cap ends the loop if the race never leaves state 3, so the asserts
            // after it fail instead of the test hanging.
            for (int frame = 0; race.state() == 3 && frame < 4000; frame++) {
                race.drive(0);
                int marker = ((int[]) race.field(race.hud, "currentPositions"))[0];
                assertTrue(marker >= 0 && marker <= (Integer) race.field(race.hud, "barWidth"));
                // Only laps 1 and 2 are checked here; finishing the third lap takes currentLap to
                // 3, which is checked after the loop together with state 4.
                if (car.currentLap > laps && car.currentLap < 3) {
                    laps = car.currentLap;
                    assertEquals(laps, race.field(race.hud, "lap"));
                    // On the very frame the lap count rises, the flash timer must be above 2000
                    // and lapTimeMs must hold that lap's time; for lap 1 that is lapTimes[0].
                    assertTrue((Integer) race.field(race.hud, "lapFlashTimer") > 2000);
                    assertEquals(car.lapTimes[laps - 1], race.field(race.hud, "lapTimeMs"));
                }
                if (!Arrays.equals(order, Car.raceOrder)) {
                    overtakes++;
                    order = Car.raceOrder.clone();
                }
            }
            assertEquals(2, laps);
            assertEquals(3, car.currentLap);
            assertEquals(4, race.state());
            run = GameConfig.getRunTime();
            // The run time must be the sum of the three lap times, e.g. 20000 + 21000 + 19000
            // gives 60000.
            assertEquals(car.lapTimes[0] + car.lapTimes[1] + car.lapTimes[2], run);
            // no faster than three laps at top speed, inside the track's time limit
            assertTrue(run > 3 * lap / (Float) race.field(car, "topSpeed") * 75 && run < RaceTrack.getTimeLimit());
            assertTrue(overtakes > 0);
            // race.cars 1 to 3 must each have covered more than two laps since their start
            // distance, e.g. more than 2000 for a lap of 1000.
            for (int i = 1; i < 4; i++) {
                assertTrue(race.cars[i].raceDistance - race.cars[i].startDistance > 2 * lap);
            }

            // then the car coasts to a stop
            float speed = car.getSpeed();
            // Speed must fall on each frame until it reaches 0 or less, after which any value
            // passes; within 100 frames the state must reach 5.
            for (int frame = 0; race.state() == 4 && frame < 100; frame++) {
                race.frames(Race.UP, 1);
                assertTrue(car.getSpeed() < speed || speed <= 0);
                speed = car.getSpeed();
            }
            assertEquals(5, race.state());
        }

        // and the results show the run time
        InterfaceScreen results = Race.results(game);
        assertEquals(1, results.groupId);
        assertEquals(1, results.screenId);
        // Label 7 of the results must end with the run time as SceneUtil.formatTime writes it.
        assertTrue(((Label) results.content.itemAt(7)).text.endsWith(SceneUtil.formatTime(run)));
    }
}
