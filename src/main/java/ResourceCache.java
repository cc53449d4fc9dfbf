import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

/**
 * Central in-memory cache for 3D assets, images, and sound resources.
 * <p>
 * Entries can be evicted individually.
 *
 *
 */
public final class ResourceCache {
    /**
     * Supported file extensions used to classify resources.
     */
    private static final String[] EXTENSIONS = new String[] { ".m3g", ".png", ".mid" };

    /**
     * Loaded-asset cache keyed by resource path.
     */
    public static Hashtable cache;

    /**
     * Resource holder reference; not used by this class.
     */
    private static Object loader;

    /** Loading flag; not used by this class. */
    private static boolean loading;

    static {
        // The starting capacity is 30 entries; the table grows past that as needed.
        cache = new Hashtable(30);
        loader = null;
        loading = false;
    }

    /**
     * Loads a resource using the default type detection logic.
     *
     * @param resourceName relative asset path
     * @return loaded asset object or {@code null}
     */
    public static Object load(String resourceName) {
        return load(resourceName, false);
    }

    /**
     * Resolves the supported resource type from the file extension.
     *
     * @param resourceName relative asset path
     * @return extension index, or {@code -1}
     */
    private static int typeIndex(String resourceName) {
        // The extension order sets the type index used in load: 0 is M3G, 1 is PNG, 2 is MIDI. The
        // match is case-sensitive, so ".PNG" gives -1.
        int index = 0;
        boolean found = false;
        do {
            if (resourceName.endsWith(EXTENSIONS[index])) {
                found = true;
            } else {
                ++index;
            }
        } while (!found && index < EXTENSIONS.length);
        return found ? index : -1;
    }

    /**
     * Returns a cached resource or loads it.
     *
     * @param resourceName relative asset path
     * @param forceReload when {@code true}, a newly loaded resource is not stored in the cache
     * @return loaded asset object or {@code null}
     */
    public static Object load(String resourceName, boolean forceReload) {
        // A null name yields null without touching the cache.
        if (resourceName == null || resourceName == "") {
            return null;
        }
        int typeIdx = typeIndex(resourceName);
        // A cache hit is returned even when forceReload is true. The flag only keeps a newly
        // loaded object out of the cache.
        Object result = ResourceCache.cache.get(resourceName);
        if (result == null) {
            switch (typeIdx) {
                case 0:
                    result = loadModel(resourceName);
                    break;
                case 1:
                    result = loadImage(resourceName);
                    break;
                case 2:
                    result = loadSound(resourceName);
                    break;
                default:
                    break;
            }
            // Null results are never stored, so a failed or unknown-type load is attempted again
            // on every call.
            if (result != null && !forceReload) {
                ResourceCache.cache.put(resourceName, result);
            }
            return result;
        }
        return result;
    }

    /**
     * Loads a PNG image resource.
     *
     * @param resourceName relative image path
     * @return loaded image
     */
    private static Image loadImage(String resourceName) {
        Image image;
        try {
            // The leading slash resolves the name from the root of the resource path.
            image = Image.createImage("/" + resourceName);
        } catch (IOException exception) {
            image = null;
        }
        return image;
    }

    /**
     * Creates a sound player for a MIDI resource.
     *
     * @param resourceName relative sound resource path
     * @return sound player
     */
    private static SoundPlayer loadSound(String resourceName) {
        // Every .mid resource gets MIME index 1. Building the descriptor opens no player; that
        // happens only on play.
        return new SoundPlayer(resourceName, 1);
    }

    /**
     * Loads the first object contained in an M3G file.
     *
     * @param resourceName relative 3D asset path
     * @return loaded 3D object or {@code null}
     */
    private static Object3D loadModel(String resourceName) {
        return loadObject3D(resourceName, 0);
    }

    /**
     * Loads a 3D file and returns the object at the requested index.
     *
     * @param resourceName relative 3D asset path
     * @param index object index inside the returned object array
     * @return loaded 3D object or {@code null}
     */
    private static Object3D loadObject3D(String resourceName, int index) {
        String path = "/" + resourceName;
        // The collection and pause run before and after the load. When Loader.load throws, only
        // the first one runs.
        SceneUtil.gcAndPause();
        Object3D[] objects;
        try {
            objects = Loader.load(path);
        } catch (Exception exception) {
            return null;
        }
        SceneUtil.gcAndPause();
        // An index outside the loaded array, including an empty array, gives null.
        if (index >= 0 && index < objects.length) {
            return objects[index];
        }
        return null;
    }

    /**
     * Removes a single cached entry.
     *
     * @param resourceName cached resource key
     */
    public static void evict(String resourceName) {
        // Eviction only drops the cache's reference. Objects already handed out, such as a mounted
        // car Group, stay usable by their holders.
        cache.remove(resourceName);
    }
}
