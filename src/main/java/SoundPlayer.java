import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Static facade around MIDP multimedia playback, volume handling, and vibration.
 * <p>
 * It manages one active {@link javax.microedition.media.Player} at a time and
 * exposes helpers for loading, looping, stopping, and releasing audio.
 *
 *
 */
public final class SoundPlayer {
    /** MIME types used to probe supported playback formats. */
    private static final String[] MIME_TYPES = { "audio/x-wav", "audio/midi", "audio/x-tone-seq" };

    /** Host display used for vibration. */
    private static Display display;

    /** Whether vibration is globally enabled. */
    private static boolean vibrateEnabled;

    /** Current resident player instance, or null when no sound is loaded. */
    public static Player player;

    /** Session-level volume used for tones and started players. */
    private static int volume;

    /** Id of the sound whose player is currently loaded, or -1. */
    private static int activeId = -1;

    /** Global counter used to assign unique ids to sound players. */
    private static int idCounter = 0;

    /** Class used as resource owner for class-loader based resource lookup. */
    private static Class resourceOwner = new Integer(0).getClass();

    /** Resolved resource path for this sound instance. */
    private String path;

    /** Index into {@link #MIME_TYPES} used when creating the player. */
    private int mimeTypeIndex;

    /** Unique id of this sound instance. */
    private int id;

    /** Optional listener used while the player is active. */
    private PlayerListener listener;

    /**
     * Initializes the sound subsystem and probes supported MIME types once.
     *
     * @param display host display
     * @param volume initial session volume
     * @param vibrateEnabled whether vibration is globally enabled
     */
    public static void init(Display display, int volume, boolean vibrateEnabled) {
        // init must run before vibrate, which uses this display.
        SoundPlayer.display = display;
        setVibrateEnabled(vibrateEnabled);

        SoundPlayer.volume = volume;

        String[] supportedTypes = Manager.getSupportedContentTypes(null);

        for (int index = 0; index < supportedTypes.length; index++) {
            supportedTypes[index].equals(MIME_TYPES[0]);
            supportedTypes[index].equals(MIME_TYPES[1]);
            supportedTypes[index].equals(MIME_TYPES[2]);
        }
    }

    /**
     * Creates a new sound descriptor for a resource name and MIME type index.
     *
     * @param resourceName sound resource file name
     * @param mimeTypeIndex index into {@link #MIME_TYPES}
     */
    public SoundPlayer(String resourceName, int mimeTypeIndex) {
        this.path = "/" + resourceName;
        this.mimeTypeIndex = mimeTypeIndex;

        // Ids come from a class-wide counter, so each descriptor gets its own id. activeId uses it
        // to tell which descriptor owns the shared player.
        this.id = idCounter;
        idCounter++;
        this.listener = null;
    }

    /**
     * Vibrates the device when global vibration is enabled.
     *
     * @param duration duration requested from the platform
     */
    public static void vibrate(int duration) {
        if (vibrateEnabled) {
            display.vibrate(duration);
        }
    }

    /**
     * Enables or disables global vibration support.
     *
     * @param enabled whether vibration should be allowed
     */
    public static void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    /**
     * Plays a tone when tones are enabled and the session volume is non-zero.
     *
     * @param note note value passed to MIDP
     * @param duration tone duration
     */
    public static void playTone(int note, int duration) {
        // Tones are skipped when disabled or at zero volume. Failures from playTone are swallowed.
        if (!Flags.tonesEnabled || volume <= 0) {
            return;
        }
        try {
            Manager.playTone(note, duration, volume);
        } catch (IllegalArgumentException exception) {
        } catch (Exception exception) {
        }
    }

    /**
     * Returns whether the current session volume is above zero.
     *
     * @return {@code true} when audio should be played
     */
    public static boolean hasVolume() {
        return volume > 0;
    }

    /**
     * Applies the current session volume to the active player when it is loaded.
     */
    private static void applyVolume() {
        if (player == null) {
            return;
        }

        int state = player.getState();

        // Controls are fetched only in REALIZED or STARTED. In earlier states the player cannot
        // hand out its VolumeControl.
        if (state != Player.REALIZED && state != Player.STARTED) {
            return;
        }

        VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
        volumeControl.setLevel(volume);
    }

    /**
     * Updates the session volume and immediately applies it when possible.
     *
     * @param volume new session volume
     */
    public static void setVolume(int volume) {
        SoundPlayer.volume = volume;
        applyVolume();
    }

    /**
     * Loads a sound resource and optionally attaches a player listener.
     *
     * @param resourceName resource path
     * @param mimeTypeIndex index into {@link #MIME_TYPES}
     * @param listener optional listener
     */
    private static void load(String resourceName, int mimeTypeIndex, PlayerListener listener) {
        // Whatever player is resident is closed first, whoever owns it, and activeId goes back to
        // -1.
        unload(listener);

        try {
            InputStream inputStream = resourceOwner.getResourceAsStream(resourceName);

            // For a missing resource the method returns with player null and activeId -1.
            if (inputStream == null) {
                return;
            }

            try {
                // If creation fails, player stays null and the listener and realize steps are
                // skipped.
                player = Manager.createPlayer(inputStream, MIME_TYPES[mimeTypeIndex]);
            } catch (IllegalArgumentException exception) {
            } catch (MediaException exception) {
            } catch (IOException | SecurityException exception) {
            }

            if (player != null) {
                if (listener != null) {
                    player.addPlayerListener(listener);
                }
                try {
                    player.realize();
                } catch (MediaException exception) {
                }
            }

            // The stream is closed whether or not a player was created or realized.
            try {
                inputStream.close();
            } catch (IOException exception) {
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Starts playback of this sound, reloading the underlying player when needed.
     *
     * @param loopOverride loop count override
     */
    public final void play(int loopOverride) {
        // At zero volume, play does nothing and leaves the current player as it is.
        if (!hasVolume()) {
            return;
        }

        // A closed player is reloaded even when this descriptor already owns it.
        boolean playerClosed = player != null && player.getState() == Player.CLOSED;

        // When this descriptor already owns an open player, it is stopped and started again
        // instead of reloaded.
        if (activeId != this.id || playerClosed) {
            load(this.path, this.mimeTypeIndex, this.listener);
        } else {
            stop();
        }

        if (player == null) {
            return;
        }

        // activeId is set only once a player exists. This keeps activeId other than -1 only while
        // player is non-null.
        activeId = this.id;

        try {
            int state = player.getState();

            if (state == Player.UNREALIZED) {
                player.realize();
            }

            // 1 is the player's default loop count, so only other values are applied. Rejected
            // values are swallowed in setLoops.
            if (loopOverride != 1) {
                setLoops(loopOverride);
            }

            try {
                player.start();
                // Volume is applied after start, when the state is STARTED and the control can be
                // reached.
                applyVolume();
            } catch (MediaException exception) {
            } catch (Exception exception) {
            }
        } catch (MediaException exception) {
        }
    }

    /**
     * Closes the current player and optionally removes the supplied listener.
     *
     * @param listener listener to remove before closing
     */
    private static void unload(PlayerListener listener) {
        if (player != null) {
            try {
                if (listener != null) {
                    player.removePlayerListener(listener);
                }

                // close is skipped on an already closed player.
                if (player.getState() != Player.CLOSED) {
                    player.close();
                }
            } catch (Exception exception) {
            }

            // The reference is dropped even if removing the listener or closing threw.
            player = null;
        }

        activeId = -1;
    }

    /**
     * Stops the active player when it is currently playing.
     */
    public static void stop() {
        // This guard stands in for a null check on player: activeId is -1 whenever player is null.
        if (activeId == -1) {
            return;
        }

        int state = player.getState();

        if (state == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException exception) {
            }
        }
    }

    /**
     * Applies a loop count to the active player.
     *
     * @param loopCount loop count to apply
     */
    private static void setLoops(int loopCount) {
        try {
            player.setLoopCount(loopCount);
        } catch (Exception exception) {
        }
    }

    /**
     * Releases the shared active player.
     */
    public static void release() {
        // No listener is passed, so none is removed before closing.
        unload(null);
    }
}
