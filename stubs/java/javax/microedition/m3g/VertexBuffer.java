/* Stand-in for JSR 184 (M3G) VertexBuffer: keeps the position and texture coordinate arrays. */
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D {

    VertexArray positions;
    float positionScale = 1.0f;
    float[] positionBias = new float[3];
    VertexArray[] texCoords = new VertexArray[Appearance.TEXTURE_UNITS];
    float[] texCoordScales = new float[Appearance.TEXTURE_UNITS];
    float[][] texCoordBiases = new float[Appearance.TEXTURE_UNITS][3];

    public VertexBuffer() {
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScale = scale;
        setBias(positionBias, bias);
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
        texCoordScales[index] = scale;
        setBias(texCoordBiases[index], bias);
    }

    private static void setBias(float[] to, float[] bias) {
        for (int i = 0; i < 3; i++) {
            // A bias shorter than 3 is padded with zeros in this stub, where M3G throws
            // IllegalArgumentException; a null bias gives zeros in both.
            to[i] = (bias == null || i >= bias.length) ? 0.0f : bias[i];
        }
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        addReference(refs, positions);
        for (int i = 0; i < texCoords.length; i++) {
            addReference(refs, texCoords[i]);
        }
    }

    Object3D newObject() {
        return new VertexBuffer();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        VertexBuffer v = (VertexBuffer) copy;
        v.setPositions(positions, positionScale, positionBias);
        for (int i = 0; i < texCoords.length; i++) {
            v.setTexCoords(i, texCoords[i], texCoordScales[i], texCoordBiases[i]);
        }
    }
}
