/**
 * Drives a race frame by frame, as the game loop does (latch the keys, then
 * GameScene.nextDelay), with the caller holding the game's lock.
 */
final class Race {
    /** Key bits: accelerate, brake, the phone's LEFT and RIGHT keys. */
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8;

    final GameScene scene;
    final PlayerCar car;
    final Car[] cars;
    final LapHud hud;

    Race(GameScene scene) throws Exception {
        this.scene = scene;
        // The scene's player, actors and hud fields are read once here, so a race made before the
        // scene fills them holds null or fails the cast.
        car = (PlayerCar) Phone.field(scene, "player");
        cars = (Car[]) Phone.field(scene, "actors");
        hud = (LapHud) Phone.field(scene, "hud");
    }

    /** Chooses single race, the first car class, the gearbox and the first track in the menus, and waits for the race. */
    static Race fromMenu(Gumball game, boolean automatic) throws Exception {
        select(Phone.FIRE, 27);
        select(Phone.FIRE, 7);
        // The manual gearbox takes one DOWN press before FIRE; the automatic one is chosen by FIRE
        // alone.
        if (!automatic) {
            Phone.press(Phone.DOWN);
        }
        select(Phone.FIRE, 1);
        // No screen wait after the last FIRE; started polls for the race itself.
        Phone.press(Phone.FIRE);
        return started(game);
    }

    /** Waits for the race that the menus started. */
    static Race started(Gumball game) throws Exception {
        // Polls every 20 ms for up to 15 s. The scene can exist before its world is set, so both
        // must be non-null.
        for (int wait = 0; wait < 15000; wait += 20) {
            GameScene scene = (GameScene) Phone.field(game, "raceLayer");
            if (scene != null && scene.world != null) {
                return new Race(scene);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no race");
    }

    /** Waits the given frames, then drives to the finish and waits for the results screen. */
    InterfaceScreen toResults(Gumball game, int idleFrames) throws Exception {
        // Holding the surface lock keeps the game loop from running frames between the ones
        // stepped here.
        synchronized (game.surface) {
            frames(0, idleFrames);
            for (int frame = 0; state() < 5 && frame < 20000; frame++) {
                // With the automatic gearbox the car drives with no pedal key; a manual one needs
                // UP held.
                drive(GameConfig.automaticGearbox ? 0 : UP);
            }
        }
        // Called outside the lock, so the game loop can run and open the results screen.
        return results(game);
    }

    /** Waits for the results screen that the stopped car opens. */
    static InterfaceScreen results(Gumball game) throws Exception {
        for (int wait = 0; wait < 10000; wait += 50) {
            InterfaceScreen results = (InterfaceScreen) Phone.field(game, "pauseLayer");
            if (results != null && results.content != null && results.midlet != null) {
                Thread.sleep(200);
                return results;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no results");
    }

    private static void select(int key, int screen) throws Exception {
        Phone.press(key);
        Phone.waitForScreen(screen);
    }

    /** A race of the given track laid out by the game's own code, outside the game loop, past its countdown. */
    static Race of(Gumball game, int track, boolean automatic) throws Exception {
        GameObject.setState(new DualKeyState());
        GameConfig.selectedLevel = track;
        GameConfig.selectedCarClass = 0;
        GameConfig.automaticGearbox = automatic;
        GameScene scene = new GameScene(1);
        scene.attach(game);
        Race race = new Race(scene);
        // 41 frames of 75 ms, about 3 s with no keys, run out the countdown.
        race.frames(0, 41);
        return race;
    }

    int state() throws Exception {
        return ((Integer) Phone.field(scene, "state")).intValue();
    }

    /** Runs frames of 75 ms with the keys held. */
    void frames(int keys, int count) {
        for (int i = 0; i < count; i++) {
            GameObject.currentState.keyBits = keys;
            // Keys are set and latched before each nextDelay, in the game loop's order.
            GameObject.currentState.latchKeys();
            scene.nextDelay(75);
        }
        // Cleared so no key stays held into the next call.
        GameObject.currentState.keyBits = 0;
    }

    /** One frame steering towards the centre line, with the given pedal keys. */
    void drive(int pedals) {
        // Aims at the centre line's heading minus 90, pushed 40 degrees per unit of side offset
        // back towards the line; e.g. heading 180 at offset 0.1 gives a target of 94.
        float turn = Car.track.centerHeadings[car.nextPoint] - 90 + car.sideOffset * 40 - car.computeHeading();
        // Wraps the error into -180..180, so 350 becomes -10.
        turn = turn > 180 ? turn - 360 : turn < -180 ? turn + 360 : turn;
        // A dead band of 4 degrees leaves steering off for small errors.
        frames(pedals | (turn > 4 ? LEFT : turn < -4 ? RIGHT : 0), 1);
    }

    /** The car's sideways distance from the centre line, positive to the right. */
    float side() {
        return car.sideOffset;
    }

    Object field(Object owner, String name) throws Exception {
        return Phone.field(owner, name);
    }
}
