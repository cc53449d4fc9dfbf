import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.World;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The rules a race rests on, each in a race of its own laid out by the game. */
public class RaceRulesTest {
    static Gumball game;
    /** The durations the phone was asked to vibrate. */
    static final List<Integer> vibrations = new ArrayList<Integer>();

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start();
        final Device device = DeviceFactory.getDevice();
        // Records each vibrate duration, then passes every call on to the device that was there
        // before.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.add((Integer) args[0]);
                    }
                    return method.invoke(device, args);
                }));
        GameConfig.setVibrationOn(true);
    }

    /** The key bits the phone's key sets in the race. */
    static int keys(int keyCode) {
        // A fresh DualKeyState maps one key code without touching the state the race uses.
        KeyState state = new DualKeyState();
        state.pressKey(game.surface, keyCode);
        return state.keyBits;
    }

    @Test
    public void theLeftKeyAndSevenSteerLeftTheRightKeyAndNineRight() throws Exception {
        // The lock keeps the game loop from running frames of its own while the test steps the
        // race.
        synchronized (game.surface) {
            Race race = Race.of(game, 0, false);
            race.frames(Race.UP, 25);
            float angle = race.car.computeHeading();
            race.frames(Race.UP | keys(Phone.LEFT), 4);
            assertTrue(race.car.computeHeading() > angle + 1);
            race.frames(0, 4);
            // After letting go the car has drifted left of the line, since side is positive to the
            // right.
            assertTrue(race.side() < -0.05F);

            // 9 brakes and steers right
            float speed = race.car.getSpeed();
            angle = race.car.computeHeading();
            // 9 alone, with no UP, brakes 0.02555 a frame, so 4 frames take 0.1022 off the speed.
            race.frames(keys(Canvas.KEY_NUM9), 4);
            assertTrue(race.car.computeHeading() < angle - 1);
            assertEquals(speed - 4 * 0.02555F, race.car.getSpeed(), 0.001F);
            float side = race.side();
            race.frames(0, 4);
            assertTrue(race.side() > side);

            // and 7 steers left again
            angle = race.car.computeHeading();
            race.frames(keys(Canvas.KEY_NUM7), 4);
            assertTrue(race.car.computeHeading() > angle + 1);
        }
    }

    @Test
    public void theEdgeSlowsAndSmokesAndASharpCrossingRollsTheCarOver() throws Exception {
        synchronized (game.surface) {
            // a shallow touch, on the straight where the car heads down the map (angles near 180)
            Race race = Race.of(game, 0, false);
            // Drives until the heading is within 2 degrees of 180 or -180, failing after 400
            // frames.
            for (int frame = 0; Math.abs(race.car.computeHeading()) < 178; frame++) {
                assertTrue(frame < 400);
                race.drive(Race.UP);
            }
            // 15 more frames settle the car on the straight before it turns off.
            for (int frame = 0; frame < 15; frame++) {
                race.drive(Race.UP);
            }
            // At most 30 frames of steering left to reach the edge.
            for (int frame = 0; !(Boolean) race.field(race.car, "touchingEdge"); frame++) {
                assertTrue(frame < 30);
                race.frames(Race.UP | Race.LEFT, 1);
            }
            float speed = race.car.getSpeed();
            // Six frames along the edge: no rollover, more than 0.05 slower, under 0.8 to the
            // left, and some effect running.
            race.frames(Race.UP | Race.LEFT, 6);
            assertEquals(0, race.car.rolloverDirection);
            assertTrue(race.car.getSpeed() < speed - 0.05F);
            assertTrue(race.side() > -0.8F);
            assertTrue((Integer) race.field(race.field(race.car, "effects"), "activeCount") > 0);

            // a sharp one: slowly, once the others have driven off, the car turns hard into the edge
            vibrations.clear();
            race = Race.of(game, 0, false);
            // 100 idle frames let the others drive off; only 11 frames of UP keep the car slow
            // before it turns hard left.
            race.frames(0, 100);
            race.frames(Race.UP, 11);
            for (int frame = 0; race.car.rolloverDirection == 0; frame++) {
                assertTrue(frame < 30);
                race.frames(Race.LEFT, 1);
            }
            World world = (World) race.field(race.car, "world");
            assertTrue(world.getActiveCamera() instanceof ChaseCamera);
            assertEquals(Localizer.getString("GCrashed"), race.field(race.hud, "message"));
            // A crash vibrates for 250 ms.
            assertTrue(vibrations.contains(250));

            // the car stops rolling even with the key held, and is put back on the track
            for (int frame = 0; race.car.rolloverDirection != 0; frame++) {
                assertTrue(frame < 30);
                race.frames(Race.LEFT, 1);
            }
            // Put back: stopped, centred within 0.01, headed within 10 degrees of the line,
            // blinking for more than 2500 ms.
            assertEquals(0, race.car.getSpeed(), 0);
            race.frames(0, 1);
            assertEquals(0, race.side(), 0.01F);
            assertEquals(Car.track.centerHeadings[race.car.nextPoint] - 90, race.car.computeHeading(), 10);
            assertTrue(race.car.blinkTimer > 2500);
            race.frames(Race.UP, 13);
            // By 13 frames later the chase camera has given way to the car's own.
            assertSame(race.car.camera, world.getActiveCamera());
        }
    }

    @Test
    public void carContactSlowsTheFasterCarMostAndVibrates() throws Exception {
        synchronized (game.surface) {
            // the player runs into a slower car
            Race race = Race.of(game, 0, false);
            race.frames(Race.UP, 60);
            Car other = place(race.car, 0.3F);
            vibrations.clear();
            race.frames(Race.UP, 1);
            // The faster player drops to half the slower car's speed: 0.3 × 0.5 = 0.15, with one
            // 150 ms vibration.
            assertEquals(0.3F * 0.5F, race.car.getSpeed(), 0.0001F);
            assertTrue(other.speed < 0.3F);
            assertEquals(1, vibrations.size());
            assertEquals(150, vibrations.get(0).intValue());

            // a faster car runs into the player
            race.frames(Race.UP, 20);
            // No key in this frame or the contact frame, so UP does not add to the speed compared.
            race.frames(0, 1);
            float speed = race.car.getSpeed();
            other = place(race.car, 0.45F);
            vibrations.clear();
            race.frames(0, 1);
            // Hit by the faster car, the player keeps 90% of its speed.
            assertEquals(speed * 0.9F, race.car.getSpeed(), 0.0001F);
            assertTrue(other.speed < speed);
            assertEquals(150, vibrations.get(0).intValue());
        }
    }

    /** Puts the opponent next in the order level with the player, at the given speed. */
    static Car place(PlayerCar player, float speed) {
        // The car just ahead in race order, or the one just behind when the player leads.
        Car other = Car.instances[Car.raceOrder[player.racePosition == 0 ? 1 : player.racePosition - 1]];
        // Moves that car to 0.1 behind the player's lap distance, shifting raceDistance by the
        // same amount.
        float ahead = player.lapDistance - 0.1F - other.lapDistance;
        other.lapDistance += ahead;
        other.raceDistance += ahead;
        ((CarActor) other).applyPaint();
        other.sideOffset = player.sideOffset;
        other.speed = speed;
        return other;
    }

    @Test
    public void opponentsDriveAtTheirOwnSpeedsAroundThePlayer() throws Exception {
        synchronized (game.surface) {
            Race race = Race.of(game, 0, false);
            // the player waits on the grid: the opponents drive off, then wait at their own slow speeds
            race.frames(0, 300);
            for (int i = 1; i < 4; i++) {
                Car other = race.cars[i];
                // Each opponent is more than 12 ahead.
                assertTrue(other.raceDistance - race.car.raceDistance > 12);
                assertTrue(other.speed > 0 && other.speed <= (Float) race.field(other, "slowSpeed"));
            }

            // the player drives: they come back into reach, never past their own top speeds
            for (int frame = 0; frame < 1500; frame++) {
                race.drive(Race.UP);
                for (int i = 1; i < 4; i++) {
                    assertTrue(race.cars[i].speed <= (Float) race.field(race.cars[i], "fastSpeed") + 0.01F);
                }
            }
            for (int i = 1; i < 4; i++) {
                assertTrue(Math.abs(race.cars[i].raceDistance - race.car.raceDistance) < 15);
            }

            // one far ahead keeps its speed where the track turns past north (its angle from 359 to 0 degrees)
            float[] angles = Car.track.angles;
            int north = 1;
            // Finds the first segment whose angle jumps by 180 or more from the one before, the
            // wrap from 359 to 0.
            while (Math.abs(angles[north] - angles[north - 1]) < 180) {
                north++;
            }
            Car other = race.cars[1];
            other.speed = (Float) race.field(other, "slowSpeed");
            // Puts the car 1.5 frames of travel before that segment starts, adding a lap when it
            // is already past.
            float ahead = Car.track.getCumulativeLength(north - 1) - 1.5F * other.speed - other.lapDistance;
            if (ahead < 0) {
                ahead += Car.track.totalLength;
            }
            other.lapDistance += ahead;
            other.raceDistance += ahead;
            ((CarActor) other).applyPaint();
            // The first frame carries it into the segment; over the second its speed must stay
            // within 0.01.
            race.frames(0, 1);
            float speed = other.speed;
            race.frames(0, 1);
            assertEquals(north, other.segment);
            assertEquals(speed, other.speed, 0.01F);
        }
    }
}
