/* Stand-in for JSR 184 (M3G) VertexArray: keeps the vertex values. */
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    int vertexCount;
    int componentCount;
    int componentSize;
    /* Values of 1-byte components in bytes, of 2-byte ones in shorts. */
    byte[] bytes;
    short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException("bad vertex array");
        }
        vertexCount = numVertices;
        componentCount = numComponents;
        this.componentSize = componentSize;
        if (componentSize == 1) {
            bytes = new byte[numVertices * numComponents];
        } else {
            shorts = new short[numVertices * numComponents];
        }
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) {
            throw new IllegalStateException("not a byte array");
        }
        // A values array that is too short, or a negative count, throws an index exception from
        // arraycopy here, where M3G throws IllegalArgumentException.
        System.arraycopy(values, 0, bytes, firstVertex * componentCount, numVertices * componentCount);
    }

    Object3D newObject() {
        return new VertexArray(vertexCount, componentCount, componentSize);
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        VertexArray v = (VertexArray) copy;
        if (bytes != null) {
            System.arraycopy(bytes, 0, v.bytes, 0, bytes.length);
        } else {
            System.arraycopy(shorts, 0, v.shorts, 0, shorts.length);
        }
    }
}
