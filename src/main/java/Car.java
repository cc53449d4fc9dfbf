import java.util.Random;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/*
 * Base class for a car on the track. Keeps the car's scene node, position
 * and speed, and a static table of the cars by slot.
 */
public abstract class Car {

    public static int slotCount;
    public static RaceTrack game;
    public CarCamera track;
    public Node node;

    public int index;
    public int laneCount;

    public float maxSpeed, baseSpeed;
    public float x, y, z;
    public float heading;
    public int slot;

    public float progress;

    // Speed for each progress range (see getSpeedForProgress)
    public final static float speedTable[] = {0.009488889F, 0.008694445F, 0.0075833336F};
    public float speedScale;

    public float offsetA, offsetB;

    public float lateral, lateralVelocity;

    /*
     * nextSlot[i] is the slot that follows slot i; instances holds the car
     * in each slot.
     */
    public static int[] nextSlot;
    public static Car[] instances;
    public static int maxCount;
    public int lap;
    public int checkpoint;

    public boolean active;
    public int delay, stage, blinkTimer;

    public boolean visible, collided;

    public static Random random;

    public static void init(RaceTrack aGame, int slotTotal) {
        slotCount = slotTotal;
        game = aGame;
        maxCount = game.pointCount;
        nextSlot = new int[4];
        instances = new Car[4];
        random = new Random();
    }

    public static void release() {
        for (int i = 0; i < 4; i++) {
            instances[i] = null;
        }
        nextSlot = null;
        instances = null;
        game = null;
    }

    public void releaseReferences() {
        track = null;
        node = null;
        random = null;
    }

    public float getSpeedForProgress() {
        if (progress < 0.35f)
            return speedTable[0];
        else if (progress < 0.6f)
            return speedTable[1];
        return speedTable[2];
    }

    public Car(int slotNum, World world, int idx, float[] pt, float maxSpeed) {

        // Link this slot to the next one on the track
        slot = slotNum;

        offsetB = lateral = 0;
        nextSlot[slot] = (slot == GameConfig.carCount - 1) ? 0 : slot + 1;
        setLane((slot == 0) ? GameConfig.carCount - 1 : slot - 1);
        instances[slotNum] = this;
        active = false;
        delay = 0;
        blinkTimer = 0;

        // Build the scene node, then store the position
        build(world, idx);
        setPosition(pt);

        this.maxSpeed = maxSpeed;
        baseSpeed = maxSpeed;
        setup();

        // Position the car
        ((Transformable) node).setTranslation(x, y, z);

        progress = 0;
        stage = 0;
    }

    public abstract void setup();

    public abstract void build(World anchor, int which);

    public void setPosition(float[] pt) {
        x = pt[0];
        y = pt[1];
        z = pt[2];
    }

    public abstract void setLane(int newLane);

    // Counts the blink timer down and toggles rendering while it runs
    public final void updateBlink() {
        if (blinkTimer > 0) {
            blinkTimer -= 75;
            if ((blinkTimer % 500) > 300)
                node.setRenderingEnable(false);
            else
                node.setRenderingEnable(true);
        }
    }

    public abstract int getType();

}
