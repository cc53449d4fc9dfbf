import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/*
 * Static helpers for the 3D scene, sorting, time formatting and stream
 * parsing.
 */
public final class SceneUtil {
    /**
     * Shared by every call to setAspectRatio. For a perspective camera, getProjection writes fovy,
     * aspect, near and far into it.
     */
    private static float[] cameraParams = new float[4];

    /**
     * Sets the aspect ratio of the specified world's active
     * Camera, keeping its other perspective parameters.
     */
    public static final void setAspectRatio(World world, float aspectRatio) {
        Camera camera = world.getActiveCamera();
        camera.getProjection(cameraParams);
        camera.setPerspective(cameraParams[0],
                aspectRatio,
                cameraParams[2],
                cameraParams[3]);
    }

    /**
     * @param appendTransform true if name lookup should be using name's "Transform" postfix
     * @return the found object, or null if not found
     */
    public static final Group findGroup(Group group, String name, boolean appendTransform) {
        // The cast throws ClassCastException if the named object is not a Group. A missing name
        // gives null.
        return (Group) findChild(group, (appendTransform) ? name + "Transform" : name);
    }

    public static final Node findNode(Group group, String name, boolean appendTransform) {
        return (Node) findChild(group, (appendTransform) ? name + "Transform" : name);
    }

    private static Object3D findChild(Object3D group, String name) {
        return group.find(hashName(name));
    }

    /**
     * Object3D.find matches user IDs, so this hash decides which object every name lookup reaches.
     */
    private static int hashName(String name) {
        // Linear congruential hash over the characters, last to first
        int h = 0;
        int n = name.length();
        while(n > 0) {
            n--;
            // int arithmetic wraps on overflow. An empty name hashes to 0.
            h = 1664525 * h + 1013904223 + name.charAt(n);
        }
        // The mask keeps the result non-negative, even for Integer.MIN_VALUE, where Math.abs stays
        // negative.
        return(Math.abs(h) & 0x3fffffff);
    }

    /*
     * Generic sort algorithm - sorts one array of integers in increasing
     * or decreasing order and "mirrors" the same reordering in a parallel
     * array of integers
     */
    public static final void bubbleSort(int size, boolean decreasing, int[] p, int[] q) {
        int i, j, m;
        for(i = 0; i < size; i++)
            for(j = size - 1; j > i; j--) {
                m = 0;
                if(decreasing == true)
                    m = (p[j] >= p[j - 1]) ? 1 : 0;
                else
                    m = (p[j] <= p[j - 1]) ? 1 : 0;
                if(m != 0) {
                    m = p[j];
                    p[j] = p[j - 1];
                    p[j - 1] = m;
                    if(q != null) {
                        m = q[j];
                        q[j] = q[j - 1];
                        q[j - 1] = m;
                    }
                }
            }
    }

    /*
     * Formats a time in milliseconds as minutes:seconds:hundredths
     */
    public static final String formatTime(int milliseconds) {
        String timetext = "";
        // 83456 gives 83 s and 45 hundredths, then 1 min 23 s, so "01:23:45". Each field has two
        // digits, so minutes show correctly only up to 99.
        int seconds = milliseconds / 1000;
        int hundredths = (milliseconds - 1000 * seconds) / 10;
        int minutes = seconds / 60;
        seconds -= 60 * minutes;
        timetext += (char) ('0' + minutes / 10);
        timetext += (char) ('0' + minutes % 10);
        timetext += ':';
        timetext += (char) ('0' + seconds / 10);
        timetext += (char) ('0' + seconds % 10);
        timetext += ':';
        timetext += (char) ('0' + hundredths / 10);
        timetext += (char) ('0' + hundredths % 10);
        return timetext;
    }

    /**
     * Each component must be 0 to 255, or it spills into the next one.
     */
    public static final int packRgb(int red, int green, int blue) {
        return (red << 16) + (green << 8) + blue;
    }

    /**
     * The tag must not be empty. Bytes are signed, so only tag characters 0 to 127 can match. End
     * of stream just returns, so the caller cannot tell a found tag from the end.
     */
    public static void skipUntil(DataInputStream stream, String tag)
            throws IOException {

        // Skip through data until the string of characters in tag is read  
        int pos = 0;
        int tagLength = tag.length();
        boolean skipping = true, droppedOff = false;
        while(skipping == true && droppedOff == false) {
            try {
                byte b = stream.readByte();
                if(b == tag.charAt(pos)) {
                    pos++;
                    if(pos == tagLength)
                        skipping = false;
                } else
                    pos = (b == tag.charAt(0)) ? 1 : 0;
            } catch(EOFException eofex) {
                droppedOff = true;
            }
        }
    }

    /*
     * Time to collect rubbish
     */
    public static final void gcAndPause() {
        try {
            // The sleep gives the collector time to run. An interruption only cuts the pause
            // short.
            System.gc();
            Thread.sleep(150L);
        } catch(InterruptedException e) {
        }
    }
}
