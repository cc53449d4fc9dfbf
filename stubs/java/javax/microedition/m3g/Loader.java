/*
 * Stand-in for JSR 184 (M3G) Loader: reads a PNG into an Image2D, or a file
 * in the JSR 184 file format (uncompressed sections, the object types the
 * game's files use) into the scene graph objects. It runs in MicroEmulator
 * and reads the resources of the MIDlet running there.
 */
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

public class Loader {

    private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB,
            0x0D, 0x0A, 0x1A, 0x0A };
    private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };

    private byte[] data;
    private int pos;
    /* Object number n (1 is the header, kept as null) is at n - 1. */
    private Vector objects = new Vector();

    private Loader(byte[] data) {
        this.data = data;
    }

    /* Returns the root objects: those no other object in the file references. */
    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // the resources are the running MIDlet's, in its jar
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("cannot open " + name);
        }
        byte[] data;
        try {
            data = readAll(in);
        } finally {
            in.close();
        }
        if (startsWith(data, PNG_SIGNATURE)) {
            return new Object3D[] { loadPng(data) };
        }
        if (!startsWith(data, IDENTIFIER)) {
            throw new IOException(name + " is not a JSR 184 file");
        }
        try {
            return new Loader(data).parse();
        } catch (RuntimeException e) {
            throw new IOException(name + ": bad data (" + e + ")");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static Image2D loadPng(byte[] data) throws IOException {
        Image image = Image.createImage(new ByteArrayInputStream(data));
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, 0, 0, width, height);
        // This always builds RGBA, while M3G chooses the Image2D format from the PNG colour type,
        // e.g. RGB for an opaque truecolor PNG.
        byte[] rgba = new byte[width * height * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[i * 4] = (byte) (argb[i] >> 16);
            rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
            rgba[i * 4 + 2] = (byte) argb[i];
            rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
        }
        return new Image2D(Image2D.RGBA, width, height, rgba);
    }

    private Object3D[] parse() throws IOException {
        pos = IDENTIFIER.length;
        while (pos < data.length) {
            int start = pos;
            int compression = u8();
            int total = i32();
            int uncompressed = i32();
            // An M3G loader inflates zlib-compressed sections (compression 1); this stub refuses
            // them.
            if (compression != 0) {
                throw new IOException("compressed sections are not supported");
            }
            int end = start + total;
            int objectsEnd = end - 4;
            if (total < 13 || end > data.length || uncompressed != objectsEnd - pos) {
                throw new IOException("bad section length");
            }
            while (pos < objectsEnd) {
                int type = u8();
                int length = i32();
                int objectEnd = pos + length;
                if (length < 0 || objectEnd > objectsEnd) {
                    throw new IOException("bad object length");
                }
                if ((type == 0) != objects.isEmpty()) {
                    throw new IOException("the header must be the first object, and only it");
                }
                objects.addElement(readObject(type));
                if (pos != objectEnd) {
                    throw new IOException("object of type " + type + " has a wrong length");
                }
            }
            if (pos != objectsEnd || i32() != adler32(start, objectsEnd - start)) {
                throw new IOException("bad section checksum");
            }
        }
        if (objects.isEmpty()) {
            throw new IOException("no header");
        }

        int count = objects.size();
        boolean[] referenced = new boolean[count];
        Vector refs = new Vector();
        for (int i = 1; i < count; i++) {
            ((Object3D) objects.elementAt(i)).addReferences(refs);
        }
        for (int i = 0; i < refs.size(); i++) {
            referenced[objects.indexOf(refs.elementAt(i))] = true;
        }
        Vector roots = new Vector();
        for (int i = 1; i < count; i++) {
            if (!referenced[i]) {
                roots.addElement(objects.elementAt(i));
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private Object3D readObject(int type) throws IOException {
        switch (type) {
            case 0:
                readHeader();
                return null;
            case 3:
                return readAppearance();
            case 4:
                return readBackground();
            case 5:
                return readCamera();
            case 9: {
                Group group = new Group();
                readGroup(group);
                return group;
            }
            case 10:
                return readImage2D();
            case 11:
                return readTriangleStripArray();
            case 13:
                return readMaterial();
            case 14:
                return readMesh();
            case 17:
                return readTexture2D();
            case 20:
                return readVertexArray();
            case 21:
                return readVertexBuffer();
            case 22: {
                World world = new World();
                readGroup(world);
                Camera camera = (Camera) ref();
                if (camera != null) {
                    world.setActiveCamera(camera);
                }
                world.setBackground((Background) ref());
                return world;
            }
            // Types not listed here, such as lights, fog, polygon modes, animation objects or
            // external references, fail in this stub, whereas an M3G loader reads every type the
            // format defines.
            default:
                throw new IOException("object type " + type + " is not supported");
        }
    }

    private void readHeader() throws IOException {
        int major = u8();
        u8();
        u8();
        i32();
        i32();
        while (u8() != 0) {
        }
        if (major != 1) {
            throw new IOException("unsupported version " + major);
        }
    }

    /* Object3D fields: the user id is returned; animation tracks and user parameters are skipped. */
    private int readObject3D() {
        int userID = i32();
        int tracks = i32();
        for (int i = 0; i < tracks; i++) {
            i32();
        }
        int parameters = i32();
        for (int i = 0; i < parameters; i++) {
            i32();
            pos += i32();
        }
        return userID;
    }

    /* Object3D and Transformable fields; a general matrix is skipped. */
    private void readTransformable(Transformable t) {
        t.userID = readObject3D();
        if (bool()) {
            t.setTranslation(f32(), f32(), f32());
            t.setScale(f32(), f32(), f32());
            t.setOrientation(f32(), f32(), f32(), f32());
        }
        if (bool()) {
            // The general matrix is skipped, so such a node keeps the identity, while M3G applies
            // that matrix.
            pos += 16 * 4;
        }
    }

    private void readNode(Node n) {
        readTransformable(n);
        n.renderingEnabled = bool();
        n.pickingEnabled = bool();
        n.alphaFactor = u8() / 255.0f;
        // Scope and the alignment block are read and dropped here; M3G keeps both on the node.
        i32();
        if (bool()) {
            pos += 2;
            i32();
            i32();
        }
    }

    private void readGroup(Group g) throws IOException {
        readNode(g);
        int count = i32();
        for (int i = 0; i < count; i++) {
            g.addChild((Node) ref());
        }
    }

    private Camera readCamera() {
        Camera camera = new Camera();
        readNode(camera);
        camera.projection = u8();
        if (camera.projection == Camera.GENERIC) {
            // The generic projection matrix is skipped, so the stub camera has none, while M3G
            // stores it for getProjection.
            pos += 16 * 4;
        } else {
            for (int i = 0; i < 4; i++) {
                camera.params[i] = f32();
            }
        }
        return camera;
    }

    private Background readBackground() throws IOException {
        Background background = new Background();
        background.userID = readObject3D();
        background.color = rgba();
        background.setImage((Image2D) ref());
        background.setImageMode(u8(), u8());
        background.setCrop(i32(), i32(), i32(), i32());
        // The depth and colour clear-enable flags are discarded; M3G keeps them on the Background.
        bool();
        bool();
        return background;
    }

    /* A mutable image has no pixels in the file, and keeps none. */
    private Image2D readImage2D() {
        int userID = readObject3D();
        int format = u8();
        boolean mutable = bool();
        Image2D image = new Image2D(format, i32(), i32());
        image.userID = userID;
        if (!mutable) {
            pos += i32();
            int length = i32();
            image.pixels = new byte[length];
            System.arraycopy(data, pos, image.pixels, 0, length);
            pos += length;
        }
        return image;
    }

    private Texture2D readTexture2D() throws IOException {
        Texture2D texture = new Texture2D();
        readTransformable(texture);
        texture.setImage((Image2D) ref());
        // The blend colour and the blending, wrapping and filtering bytes are skipped, so the
        // texture does not take the file's settings as it would in M3G.
        pos += 3 + 5;
        return texture;
    }

    private Material readMaterial() {
        Material material = new Material();
        material.userID = readObject3D();
        material.ambient = rgb();
        material.diffuse = rgba();
        material.emissive = rgb();
        material.specular = rgb();
        // Shininess and vertex colour tracking are read but not stored, unlike in M3G's Material.
        f32();
        bool();
        return material;
    }

    private Appearance readAppearance() throws IOException {
        Appearance appearance = new Appearance();
        appearance.userID = readObject3D();
        // The layer byte is dropped, and the polygon mode and fog references below are read but
        // never attached, as they would be in M3G.
        u8();
        appearance.compositingMode = (CompositingMode) ref();
        ref();
        ref();
        appearance.material = (Material) ref();
        int count = i32();
        for (int i = 0; i < count; i++) {
            Texture2D texture = (Texture2D) ref();
            if (i < Appearance.TEXTURE_UNITS) {
                appearance.textures[i] = texture;
            }
        }
        return appearance;
    }

    private Mesh readMesh() throws IOException {
        Mesh mesh = new Mesh();
        readNode(mesh);
        mesh.vertices = (VertexBuffer) ref();
        int count = i32();
        mesh.submeshes = new IndexBuffer[count];
        mesh.appearances = new Appearance[count];
        for (int i = 0; i < count; i++) {
            mesh.submeshes[i] = (IndexBuffer) ref();
            mesh.appearances[i] = (Appearance) ref();
            if (mesh.submeshes[i] == null) {
                throw new IOException("mesh without index buffer");
            }
        }
        if (mesh.vertices == null || count == 0) {
            throw new IOException("mesh without vertices or submeshes");
        }
        return mesh;
    }

    private VertexArray readVertexArray() {
        int userID = readObject3D();
        int size = u8();
        int components = u8();
        boolean delta = u8() == 1;
        int count = u8() | (u8() << 8);
        VertexArray array = new VertexArray(count, components, size);
        array.userID = userID;
        int values = count * components;
        for (int i = 0; i < values; i++) {
            int value = size == 1 ? (byte) u8() : (short) (u8() | (u8() << 8));
            if (delta && i >= components) {
                value += size == 1 ? array.bytes[i - components] : array.shorts[i - components];
            }
            if (size == 1) {
                array.bytes[i] = (byte) value;
            } else {
                array.shorts[i] = (short) value;
            }
        }
        return array;
    }

    private VertexBuffer readVertexBuffer() throws IOException {
        VertexBuffer buffer = new VertexBuffer();
        buffer.userID = readObject3D();
        // The default colour, and below it the normal and colour array references, are read and
        // not kept; M3G's VertexBuffer would use them.
        rgba();
        VertexArray positions = (VertexArray) ref();
        float[] bias = { f32(), f32(), f32() };
        buffer.setPositions(positions, f32(), bias);
        ref();
        ref();
        int count = i32();
        for (int i = 0; i < count; i++) {
            VertexArray texCoords = (VertexArray) ref();
            float[] texBias = { f32(), f32(), f32() };
            float scale = f32();
            if (i < Appearance.TEXTURE_UNITS) {
                buffer.setTexCoords(i, texCoords, scale, texBias);
            }
        }
        return buffer;
    }

    private TriangleStripArray readTriangleStripArray() throws IOException {
        int userID = readObject3D();
        int encoding = u8();
        int first = 0;
        int[] indices = null;
        if (encoding < 128) {
            first = readIndex(encoding);
        } else {
            indices = new int[i32()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = readIndex(encoding - 128);
            }
        }
        int[] lengths = new int[i32()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = i32();
        }
        TriangleStripArray strips = indices == null ? new TriangleStripArray(first, lengths)
                : new TriangleStripArray(indices, lengths);
        strips.userID = userID;
        return strips;
    }

    private int readIndex(int encoding) throws IOException {
        switch (encoding) {
            case 0:
                return i32();
            case 1:
                return u8();
            case 2:
                return u8() | (u8() << 8);
            default:
                throw new IOException("bad index encoding");
        }
    }

    private Object3D ref() throws IOException {
        int index = i32();
        if (index == 0) {
            return null;
        }
        if (index < 2 || index > objects.size()) {
            throw new IOException("bad object reference " + index);
        }
        return (Object3D) objects.elementAt(index - 1);
    }

    private int adler32(int offset, int length) {
        int a = 1;
        int b = 0;
        for (int i = offset; i < offset + length; i++) {
            a = (a + (data[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        return (b << 16) | a;
    }

    private int u8() {
        return data[pos++] & 0xFF;
    }

    private boolean bool() {
        return u8() != 0;
    }

    private int i32() {
        return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24);
    }

    private float f32() {
        return Float.intBitsToFloat(i32());
    }

    private int rgb() {
        return (u8() << 16) | (u8() << 8) | u8();
    }

    private int rgba() {
        int rgb = rgb();
        return (u8() << 24) | rgb;
    }
}
