import javax.microedition.m3g.Camera;
import javax.microedition.m3g.World;

/**
 * The camera a rollover switches to: it watches the car from behind and
 * above while it rolls, then follows it back onto the track.
 */
public final class ChaseCamera extends Camera {

	/** Distance behind the car. */
	private static final float DISTANCE = 1.5F;
	/** Height above the car. */
	private static final float HEIGHT = 0.6F;
	/** Time to follow the car after it is back on the track, in ms. */
	private static final int RETURN_TIME = 1000;

	private World world;
	private float z;
	private int timer;

	public ChaseCamera(float aspectRatio) {
		setPerspective(39.0F, aspectRatio, 0.2F, 20.0F);
	}

	public final void attach(World world) {
		this.world = world;
		world.addChild(this);
	}

	/** Watches the car at the given place. */
	public final void follow(float x, float y, float z, float angle) {
		this.z = z;
		timer = 0;
		place(x, y, angle);
	}

	/**
	 * Follows the car back on the track.
	 *
	 * @return true once the car camera can take over again
	 */
	public final boolean update(int dt, float x, float y, float angle) {
		timer += dt;
		place(x, y, angle);
		return timer >= RETURN_TIME;
	}

	private void place(float x, float y, float angle) {
		float radians = angle * 0.017453292F;
		setTranslation(x + (float) Math.sin(radians) * DISTANCE, y - (float) Math.cos(radians) * DISTANCE, z + HEIGHT);
		setOrientation(angle, 0.0F, 0.0F, 1.0F);
		postRotate(70.0F, 1.0F, 0.0F, 0.0F);
	}

	public final void release() {
		world.removeChild(this);
		world = null;
	}
}
