import javax.microedition.m3g.Group;

/**
 * Manages a small pool of smoke particles emitted by the player car.
 *
 *
 */
public final class SkidTrail {
    /** Group that smoke particles are attached to. */
    private Group group;

    /** Pool of smoke particles used by the trail. */
    private SmokeParticle[] particles;

    /** Number of particles currently marked as active. */
    private int activeCount;

    /** Index of the next slot to use in the particle pool. */
    private int nextSlot;

    /** Time accumulated since the last emission. */
    public int pending;

    /** Spawn position copied from the supplied offset. */
    private float[] position;

    /** Copy of the spawn position with the X component negated. */
    private float[] mirroredPosition;

    /**
     * Creates a skid trail attached to the player car.
     *
     * <ul>
     * <li>a 4-entry pool of {@link SmokeParticle} instances is pre-allocated;</li>
     * <li>the supplied initial position is copied into the trail position vector;</li>
     * <li>the same vector is copied into the mirrored position vector, whose X
     * component is then negated.</li>
     * </ul>
     *
     * @param car player car that owns the trail
     * @param initial initial 3D offset/position for the trail
     */
    public SkidTrail(PlayerCar car, float[] initial) {
        this.particles = new SmokeParticle[4];
        // The shared assets are loaded before any particle is built. release resets them again.
        SmokeParticle.loadAssets();

        VectorMath.copyVec3(this.position = new float[3], initial);
        VectorMath.copyVec3(this.mirroredPosition = new float[3], initial);

        // The mirrored spawn point is the same offset reflected across X = 0.
        this.mirroredPosition[0] = -this.mirroredPosition[0];

        this.group = car.carGroup;

        this.nextSlot = 0;
        this.activeCount = 0;

        for (int slot = 0; slot < 4; slot++) {
            this.particles[slot] = new SmokeParticle(this.group);
        }

        this.pending = 0;
    }

    /**
     * Returns the next allocated particle slot from the pool.
     */
    private int takeSlot() {
        // The pool is circular over 4 slots: 3 wraps to 0. The active count is not bounded here,
        // so every caller checks free room first.
        int slot = this.nextSlot++;

        if (this.nextSlot >= 4) {
            this.nextSlot = 0;
        }

        ++this.activeCount;
        return slot;
    }

    /**
     * Emits a pair of particles: one at the primary position and one at its
     * mirrored counterpart.
     */
    public final void emitPair() {
        // A pair needs two free slots, so at most 2 may be active. This keeps the count at 4 or
        // below.
        if (this.activeCount <= 2) {
            int slot = this.takeSlot();
            this.particles[slot].spawn(this.position);

            slot = this.takeSlot();
            this.particles[slot].spawn(this.mirroredPosition);
        }

        // The pending time resets even when the pool was full and nothing was emitted.
        this.pending = 0;
    }

    /**
     * Emits a single particle using the primary position vector.
     */
    public final void emitPosition() {
        // A single particle needs one free slot.
        if (this.activeCount < 4) {
            int slot = this.takeSlot();
            this.particles[slot].spawn(this.position);
        }

        this.pending = 0;
    }

    /**
     * Emits a single particle at the mirrored position.
     */
    public final void emitMirrored() {
        if (this.activeCount < 4) {
            int slot = this.takeSlot();
            this.particles[slot].spawn(this.mirroredPosition);
        }

        this.pending = 0;
    }

    /**
     * Advances all active particles and releases slots for particles that have
     * finished their lifetime.
     *
     * <ul>
     * <li>the elapsed time is accumulated into {@link #pending};</li>
     * <li>the scan starts at the oldest slot in the circular pool;</li>
     * <li>active particles are advanced;</li>
     * <li>dead particles encountered before the first live particle are hidden
     * and removed from the active count.</li>
     * </ul>
     *
     * @param elapsed elapsed time in milliseconds
     */
    public final void update(int elapsed) {
        this.pending += elapsed;

        int liveSeen = 0;
        int removed = 0;
        int slot;

        // The oldest active slot is nextSlot - activeCount, taken modulo 4. For example, nextSlot
        // 1 with 3 active gives -2, which wraps to slot 2, so the scan covers slots 2, 3 and 0.
        for (slot = this.nextSlot - this.activeCount; slot < 0; slot += 4) {
            // wrap to the start of the circular pool
        }

        for (int offset = 0; offset < this.activeCount; ++offset) {
            SmokeParticle particle = this.particles[slot];

            if (!particle.alive) {
                // Only dead particles ahead of the first live one are released. The active range
                // therefore stays one contiguous run ending at nextSlot. A dead particle behind a
                // live one stays counted until the ones before it expire.
                if (liveSeen == 0) {
                    ++removed;
                    particle.hide();
                }
            } else {
                particle.advance(elapsed);
                liveSeen = 1;
            }

            if (++slot >= 4) {
                slot = 0;
            }
        }

        // The count is reduced after the loop, because the loop bound reads activeCount.
        this.activeCount -= removed;
    }

    /**
     * Releases all smoke particles and the shared particle resources.
     */
    public final void release() {
        for (int slot = 0; slot < 4; ++slot) {
            this.particles[slot].release();
        }

        this.particles = null;
        SmokeParticle.resetShared();
        this.position = null;
        this.mirroredPosition = null;
    }
}
