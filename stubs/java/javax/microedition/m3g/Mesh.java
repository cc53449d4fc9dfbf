/* Stand-in for JSR 184 (M3G) Mesh: keeps its vertex buffer, index buffers and appearances. */
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {

    VertexBuffer vertices;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this(vertices, new IndexBuffer[] { submesh }, new Appearance[] { appearance });
    }

    Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        if (vertices == null || submeshes.length == 0 || submeshes.length != appearances.length) {
            throw new IllegalArgumentException("bad mesh");
        }
        for (int i = 0; i < submeshes.length; i++) {
            if (submeshes[i] == null) {
                throw new NullPointerException("submesh");
            }
        }
        this.vertices = vertices;
        this.submeshes = new IndexBuffer[submeshes.length];
        this.appearances = new Appearance[submeshes.length];
        System.arraycopy(submeshes, 0, this.submeshes, 0, submeshes.length);
        System.arraycopy(appearances, 0, this.appearances, 0, submeshes.length);
    }

    /* For the Loader, which sets the buffers after the node fields. */
    Mesh() {
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        addReference(refs, vertices);
        for (int i = 0; i < submeshes.length; i++) {
            addReference(refs, submeshes[i]);
            addReference(refs, appearances[i]);
        }
    }

    /* The copy shares the vertex buffer, index buffers and appearances. */
    Object3D newObject() {
        return new Mesh(vertices, submeshes, appearances);
    }
}
