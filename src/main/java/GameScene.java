/*
 * Runs one race. The constructor picks the mode and car count, loadWorld builds the 3D world,
 * cars, camera and HUD, and nextDelay advances a small state machine every frame: first frame,
 * countdown, racing, then finished and stopped. After the player finishes, the scene keeps
 * simulating the cars until the player's speed reaches zero, then shows results. Car.raceOrder,
 * shared with the Car class, holds actor indices in race position and is re-sorted each racing
 * frame. paint renders only after loadWorld has set ready, and releaseResources clears it before
 * the references are dropped.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.World;

public final class GameScene extends Scene3DScreen {
    private LapHud hud;
    private RaceTrack track;
    private Car[] actors;
    private PlayerCar player;
    private CarCamera camera;
    private int lapCount;
    private int actorCount;
    private float startAngle;
    private int raceTime;
    private int state;
    private int viewY;
    private int viewHeight;
    private boolean pausePending;
    private boolean ready;

    public GameScene(int id) {
        super(id);
        GameConfig.showIntro = false;
        GameConfig.classicMode = RaceTrack.trackTypes[GameConfig.selectedLevel] == 2;
        GameConfig.bonusMode = RaceTrack.trackTypes[GameConfig.selectedLevel] == 0;
        // A classic track outside mode 0 runs the player alone, so every opponent loop below does
        // nothing.
        if (GameConfig.classicMode && GameConfig.mode != 0) {
            GameConfig.carCount = 1;
            this.actorCount = 1;
        } else {
            GameConfig.carCount = 4;
            this.actorCount = 4;
        }

        GameConfig.trackLoaded = false;
        this.lapCount = 3;
        this.state = 0;
        this.pausePending = false;
        this.ready = false;
    }

    public final World loadWorld() {
        World world = new World();
        this.track = new RaceTrack();
        this.track.loadTrack(world, GameConfig.selectedLevel);
        this.actors = new Car[this.actorCount];
        this.hud = new LapHud(this.actorCount, this.actors, this.track, this.lapCount, this.track.totalLength, GameConfig.selectedLevel);
        this.viewY = this.hud.viewTop;
        this.viewHeight = this.hud.viewHeight;
        float[] position = new float[3];
        Car.init(this.track, this.lapCount);
        // The player takes grid slot 3, and opponents take slots 0 to 2 in the loop below.
        this.startAngle = this.track.getGridPosition(3, position);
        this.player = new PlayerCar(0, world, GameConfig.selectedCarClass, position, this.startAngle, GameObject.currentState, this.hud, this, this.lapCount);
        this.actors[0] = this.player;
        Background background = new Background();
        background.setColor(RaceTrack.getBackgroundColor());
        background.setImage((Image2D)ResourceCache.load(RaceTrack.getBackgroundFile()));
        background.setImageMode(Background.REPEAT, Background.BORDER);
        world.setBackground(background);
        position[0] = this.player.x;
        position[1] = this.player.y;
        // The heading is re-read from the constructed car, and the camera's previous heading is
        // seeded with it, so the first camera update starts from the car's real direction.
        this.startAngle = this.player.computeHeading();
        this.player.setPreviousAngle(this.startAngle);
        this.camera = new CarCamera(this.player.carGroup, this.startAngle, background, this.getAspectRatio());
        this.camera.previousHeading = this.startAngle;
        world.setActiveCamera(this.camera);
        this.actors[0].camera = this.camera;

        for(int i = 1; i < this.actorCount; ++i) {
            this.startAngle = this.track.getGridPosition(i - 1, position);
            // Opponents 1, 2 and 3 get variants 1, 0 and 1.
            int variant = i % 2 == 0 ? 0 : 1;
            CarActor opponent = new CarActor(i, world, variant, position, this.startAngle);
            CarActor.setPlayerCamera(this.camera);
            this.actors[i] = opponent;
        }

        Car.random.setSeed(System.currentTimeMillis());
        // Set last, so paint draws nothing until every actor, the camera and the HUD exist.
        this.ready = true;
        return world;
    }

    public final float getAspectRatio() {
        // Uses the same 176-pixel width that paint gives the viewport, divided by the HUD-provided
        // view height.
        return 176.0F / (float)this.viewHeight;
    }

    public final int nextDelay(int elapsed) {
        // Soft keys open the pause menu only before the player finishes; clearing them stops the
        // same press from pausing again next frame.
        if (this.state < 4 && (GameObject.currentState.softLeftPressed || GameObject.currentState.softRightPressed)) {
            GameFlow.pauseGame();
            GameObject.currentState.clearSoftKeys();
        }

        // 0: first frame, 1: countdown, 3: racing, 4: player finished, 5: player stopped
        if (this.state == 3) {
            this.raceTime += elapsed;
            this.player.step(elapsed);
            this.camera.update();

            for(int i = 1; i < this.actorCount; ++i) {
                ((CarActor)this.actors[i]).update(elapsed);
            }

            this.hud.update(elapsed, this.raceTime);
            this.sortActors();
            if (this.player.isFinished()) {
                this.state = 4;
                // Rank order is reset to identity 0..3, and real times are copied only for cars
                // that exist, so slots beyond actorCount hold whatever was there before unless the
                // derivation below fills them.
                GameConfig.recordLapTimes(this.player.lapTimes);
                GameConfig.resetRanks();

                for(int i = 0; i < 4; ++i) {
                    GameConfig.rankOrder[i] = i;
                    if (i < this.actorCount) {
                        GameConfig.finishTimes[i] = this.actors[i].getRaceTime();
                    }
                }

                // Derive the other cars' times from the player's time and the track's time limit
                if (GameConfig.mode == 1 || !GameConfig.classicMode) {
                    Random random;
                    (random = new Random()).setSeed((long)GameConfig.finishTimes[0]);
                    int timeLimit = RaceTrack.getTimeLimit();
                    float ratio;
                    // ratio is at most 1 when the player beat the limit; timeLimit is then
                    // replaced by the player's own time.
                    if ((ratio = 1.0F * (float)GameConfig.finishTimes[0] / (float)timeLimit) <= 1.0F) {
                        timeLimit = GameConfig.finishTimes[0];
                    }

                    int slot;
                    if (ratio <= 1.0F) {
                        for(slot = 1; slot < 4; ++slot) {
                            // Player within the limit: all three others finish 100 to 45099 ms
                            // after the player, so the player ranks first.
                            GameConfig.finishTimes[slot] = timeLimit + 100 + random.nextInt(45000);
                        }
                    } else {
                        // Player over the limit: one random slot beats the player. With a limit of
                        // 60000 and a player time of 70000, nextInt(10000) gives that car 60001 to
                        // 69900, and the other two get 60000 to 104999.
                        slot = random.nextInt(3) + 1;
                        GameConfig.finishTimes[slot] = GameConfig.finishTimes[0] - 100 - random.nextInt(GameConfig.finishTimes[0] - timeLimit);

                        for(int i = 1; i < 4; ++i) {
                            if (i != slot) {
                                GameConfig.finishTimes[i] = timeLimit + random.nextInt(45000);
                            }
                        }
                    }
                }

                this.player.setCockpitVisible(true);
                this.hud.clearArrow();
                this.hud.setSpeed(0.0F);
                GameObject.currentState.clearSoftKeys();
            }
        } else if (this.state == 0) {
            // The first frame places everything once, then steps the player again so the countdown
            // starts from a settled pose.
            this.player.step(elapsed);
            this.camera.update();

            for(int i = 1; i < this.actorCount; ++i) {
                ((CarActor)this.actors[i]).update(elapsed);
            }

            this.state = 1;
            this.player.step(elapsed);
            this.camera.update();
        } else if (this.state == 1) {
            // During the countdown the camera is held straight behind the player's current heading
            // with no yaw carried over.
            this.camera.prevYaw = 0.0F;
            this.camera.previousHeading = this.player.computeHeading();
            this.camera.update();
            boolean countdownDone;
            if (countdownDone = this.hud.tickCountdown(elapsed)) {
                this.state = 3;
            }
        } else if (this.state >= 4) {
            this.player.step(elapsed);
            this.camera.update();

            for(int i = 1; i < this.actorCount; ++i) {
                ((CarActor)this.actors[i]).update(elapsed);
            }

            // Results are shown once, on the first frame the player's speed is exactly zero; state
            // 5 prevents repeats.
            if (this.state != 5 && this.player.getSpeed() == 0.0F) {
                GameFlow.showResults();
                GameObject.currentState.clearSoftKeys();
                this.state = 5;
            }
        }

        // The delay is fixed at 75 whatever the elapsed time.
        return 75;
    }

    // One bubble pass over the race order; swaps neighbours whose track offsets are out of order
    private void sortActors() {
        // A car that gains places moves up at most one place per call, while a car being passed
        // can drop several places in one pass because it keeps being compared further back.
        for(int i = 1; i < this.actorCount; ++i) {
            int frontIndex = Car.raceOrder[i - 1];
            int backIndex = Car.raceOrder[i];
            Car front = this.actors[frontIndex];
            Car back;
            float gap;
            // A larger raceDistance means further ahead, so a positive gap means the back car has
            // overtaken.
            if ((gap = (back = this.actors[backIndex]).raceDistance - front.raceDistance) > 0.0F) {
                front.setRacePosition(i);
                back.setRacePosition(i - 1);
                Car.raceOrder[i] = frontIndex;
                Car.raceOrder[i - 1] = backIndex;
                // The HUD position changes only on classic tracks, once the player's lap counter
                // is non-negative and the swap involved the player, index 0.
                if (this.player.currentLap >= 0 && (frontIndex == 0 || backIndex == 0) && GameConfig.classicMode) {
                    this.hud.setPosition(this.actors[0].racePosition + 1);
                }
            }
        }

    }

    /**
     * Synchronized so a frame is not drawn while another synchronized method of this scene runs.
     */
    public final synchronized void paint(Graphics g) {
        if (this.ready) {
            Scene3DScreen.renderer.bindTarget(g);
            Scene3DScreen.renderer.setViewport(0, viewY, 176, viewHeight);

            try {
                Scene3DScreen.renderer.render(world);
            } finally {
                Scene3DScreen.renderer.releaseTarget();
            }

            // The HUD is drawn with plain Graphics over the 3D view after the renderer lets go of
            // g.
            this.hud.draw(g);
        }

    }

    public final void releaseResources() {
        for(int i = 0; i < this.actorCount; ++i) {
            this.actors[i].releaseReferences();
            this.actors[i] = null;
        }

        this.player = null;
        this.actors = null;
        CarActor.release();
        Car.release();
        this.track.release();
        this.track = null;
        this.camera.release();
        this.camera = null;
        // Cleared before the renderer is reset so paint stops touching the world.
        this.ready = false;
        Scene3DScreen.renderer.setCamera(null, null);
        Scene3DScreen.renderer.resetLights();
        this.midlet.removeLayer(this);
    }

    public final void unload() {
        // The HUD outlives releaseResources and is disposed only here.
        this.hud.dispose();
        this.hud = null;
        super.unload();
    }

    public final void hide() {
        // Updates stop while hidden, and the pending flag makes resume open the pause menu once
        // instead of dropping back into the race.
        super.updateEnabled = false;
        this.pausePending = true;
    }

    public final void resume() {
        if (this.pausePending) {
            GameFlow.pauseGame();
            GameObject.currentState.clearSoftKeys();
            this.hud.invalidate();
            this.pausePending = false;
        }

    }
}
