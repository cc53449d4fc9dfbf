/* Stand-in for JSR 184 (M3G) TriangleStripArray: keeps the indices and strip lengths. */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    /* Explicit indices, or null when the indices run on from firstIndex. */
    int[] indices;
    int firstIndex;
    int[] stripLengths;

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this(null, stripLengths);
        // This stub skips the M3G check that firstIndex plus the summed strip lengths stays within
        // 65535.
        if (firstIndex < 0) {
            throw new IllegalArgumentException("negative first index");
        }
        this.firstIndex = firstIndex;
    }

    TriangleStripArray(int[] indices, int[] stripLengths) {
        if (stripLengths.length == 0) {
            throw new IllegalArgumentException("no strips");
        }
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) {
                throw new IllegalArgumentException("strip shorter than 3");
            }
        }
        this.indices = indices;
        this.stripLengths = new int[stripLengths.length];
        System.arraycopy(stripLengths, 0, this.stripLengths, 0, stripLengths.length);
    }

    Object3D newObject() {
        TriangleStripArray copy = new TriangleStripArray(indices, stripLengths);
        copy.firstIndex = firstIndex;
        return copy;
    }
}
