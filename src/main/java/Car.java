import java.util.Random;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/*
 * Base class for a car on the track. Keeps the car's scene node, position
 * and speed, and a static table of the cars by slot.
 */
public abstract class Car {

    public static int lapCount;
    public static RaceTrack track;
    public CarCamera camera;
    public Node node;

    public int currentLap;
    public int racePosition;

    public float trackAngle, previousAngle;
    public float x, y, z;
    public float sideOffset;
    public int slot;

    public float speed;

    // Speed gained per frame in each speed range (see getAcceleration)
    public final static float accelerationTable[] = {0.009488889F, 0.008694445F, 0.0075833336F};
    public float forwardX;

    public float forwardY, raceDistance;

    public float lapDistance, startDistance;

    /*
     * raceOrder[p] is the slot of the car in race position p; instances holds the car
     * in each slot.
     */
    public static int[] raceOrder;
    public static Car[] instances;
    public static int pointCount;
    public int nextPoint;
    public int segment;

    public boolean blocked;
    public int rolloverDirection, startPoint, blinkTimer;

    public boolean lapRace, collided;

    public static Random random;

    /**
     * Must run before any car is constructed, since the constructor writes into raceOrder and
     * instances.
     */
    public static void init(RaceTrack raceTrack, int laps) {
        lapCount = laps;
        track = raceTrack;
        pointCount = track.pointCount;
        raceOrder = new int[Gumball.NUMCARS];
        instances = new Car[Gumball.NUMCARS];
        random = new Random();
    }

    public static void release() {
        for (int i = 0; i < Gumball.NUMCARS; i++) {
            instances[i] = null;
        }
        raceOrder = null;
        instances = null;
        track = null;
    }

    /**
     * random is static, so clearing it here clears it for every car until init runs again.
     */
    public void releaseReferences() {
        camera = null;
        node = null;
        random = null;
    }

    /**
     * Acceleration drops in steps as speed rises: below 0.35, from 0.35 up to 0.6, then 0.6 and
     * above.
     */
    public float getAcceleration() {
        if (speed < 0.35f)
            return accelerationTable[0];
        else if (speed < 0.6f)
            return accelerationTable[1];
        return accelerationTable[2];
    }

    public Car(int slotNum, World world, int modelIndex, float[] position, float angle) {

        // Start order: the car in slot s starts in position s - 1, the player (slot 0) last
        slot = slotNum;

        raceDistance = lapDistance = 0;
        // With four cars this gives raceOrder {1, 2, 3, 0}. slot must be below both
        // GameConfig.carCount and the array size.
        raceOrder[slot] = (slot == GameConfig.carCount - 1) ? 0 : slot + 1;
        setRacePosition((slot == 0) ? GameConfig.carCount - 1 : slot - 1);
        instances[slotNum] = this;
        blocked = false;
        rolloverDirection = 0;
        blinkTimer = 0;

        // Build the scene node, then store the position
        build(world, modelIndex);
        setPosition(position);

        this.trackAngle = angle;
        previousAngle = angle;
        // move runs once the start position and angle are both set.
        move();

        // Position the car
        node.setTranslation(x, y, z);

        speed = 0;
        startPoint = 0;
    }

    public abstract void move();

    public abstract void build(World world, int modelIndex);

    public void setPosition(float[] pt) {
        x = pt[0];
        y = pt[1];
        z = pt[2];
    }

    public abstract void setRacePosition(int position);

    // Counts the blink timer down and toggles rendering while it runs
    public final void updateBlink() {
        if (blinkTimer > 0) {
            // Each call takes 75 off, and the car is hidden while the remainder modulo 500 is
            // above 300. Once the timer reaches zero or below, the remainder is never above 300,
            // so the car ends visible.
            blinkTimer -= 75;
            if ((blinkTimer % 500) > 300)
                node.setRenderingEnable(false);
            else
                node.setRenderingEnable(true);
        }
    }

    public abstract int getRaceTime();

}
