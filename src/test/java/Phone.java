import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode, as the phone's runtime
 * does, and plays it with the phone's keys. The MIDlet's classes are loaded
 * by the system class loader so that the tests see the game's state.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static File home;

    private Phone() {
    }

    /**
     * Starts Gumball and waits for the main menu. The record store is kept in
     * files under a home of this JVM's own, so a second start finds what the
     * first one saved.
     */
    static Gumball start() throws Exception {
        // The home is created once per JVM. user.home places the file record store there, so later
        // starts read what earlier ones saved.
        if (home == null) {
            home = Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
        }
        // the descriptor carries the jar manifest's MIDlet attributes
        File jad = new File(home, "gumball.jad");
        // Rewritten on every start. It needs the jar already built at target/gumball.jar.
        try (JarFile jar = new JarFile("target/gumball.jar"); OutputStream out = new FileOutputStream(jad)) {
            jar.getManifest().write(out);
        }
        // The system class loader lets the tests share the game's static state, such as
        // GameConfig.
        Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "Gumball", "--propertiesjad", jad.getPath() });
        Gumball game = (Gumball) MIDletBridge.getCurrentMIDlet();
        waitForScreen(0);
        return game;
    }

    /** Presses and releases a key, holding it until the game has read it. */
    static void press(int key) throws InterruptedException {
        hold(key, 200);
    }

    static void hold(int key, int millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(millis);
        // A key released before an update reads it is lost, so the release waits for that read.
        waitUntilRead(display);
        display.keyReleased(key);
        Thread.sleep(100);
    }

    /**
     * Waits until MicroEmulator has handed the pressed key to the game and an
     * update of the game has read it: the game polls its keys once an update,
     * so a key released before that is lost.
     */
    private static void waitUntilRead(DisplayAccess display) throws InterruptedException {
        CountDownLatch delivered = new CountDownLatch(1);
        // Runs after the display's queued events, so the pressed key has been delivered by then.
        // The wait ends after 5 s either way.
        display.getDisplay().callSerially(delivered::countDown);
        delivered.await(5, TimeUnit.SECONDS);
        GameSurface surface = GameFlow.game.surface;
        int update;
        synchronized (surface) {
            // a menu clears the keys it has read
            if (GameObject.currentState == null || GameObject.currentState.keyBits == 0) {
                return;
            }
            // Read under the surface lock so that it is not read in the middle of an update.
            update = lastUpdate();
        }
        // Gives up after 5 s without failing; a later assertion shows any missed key.
        for (int wait = 0; wait < 5000; wait += 10) {
            synchronized (surface) {
                if (lastUpdate() != update) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    private static int lastUpdate() {
        try {
            return (Integer) field(GameMIDlet.class, GameFlow.game, "prev");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the keys in turn. */
    static void play(int... keys) throws InterruptedException {
        for (int key : keys) {
            press(key);
        }
    }

    /** The menu screen shown, once the menu runs in the game loop. */
    static int screen() {
        HudScreen menu = GameFlow.game.interfaceLayer;
        // MIN_VALUE is never a screen id, so a waiting loop keeps polling until the menu is
        // running.
        return menu == null || menu.midlet == null || menu.content == null ? Integer.MIN_VALUE : menu.screenId;
    }

    static void waitForScreen(int screen) throws InterruptedException {
        // Fails after about 15 s and names the screen actually shown.
        for (int wait = 0; screen() != screen; wait += 50) {
            if (wait > 15000) {
                throw new AssertionError("screen " + screen + " not shown, at " + screen());
            }
            Thread.sleep(50);
        }
        // Lets the new screen finish its first updates before keys are sent.
        Thread.sleep(200);
    }

    /** A private field of the game, for what its own code keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        return field(owner.getClass(), owner, name);
    }

    /** A private field declared by the class or one it extends; a static one when owner is null. */
    static Object field(Class type, Object owner, String name) throws Exception {
        // Walks up the superclasses. The last NoSuchFieldException is rethrown once none of them
        // declares the field.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
