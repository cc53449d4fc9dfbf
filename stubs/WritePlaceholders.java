/*
 * Writes blank placeholder 3D files in the JSR 184 (M3G) file format from
 * plain-text descriptions. Run as:
 *
 *   java stubs/WritePlaceholders.java OUTDIR DESC...
 *
 * A description has one object a line; a line indented two spaces more than
 * the line above is its child. A '#' starts a comment. Kinds:
 *
 *   file NAME             starts the file NAME; the lines at indent 0 after it
 *                         are its root objects
 *   group                 a Group; children: group, camera, mesh
 *   world                 a World; children: group, camera, mesh, and at most
 *                         one background; the first camera child is the
 *                         active camera
 *   camera                a perspective Camera (60 degrees, aspect 1, near 0.1,
 *                         far 100)
 *   background color=C    a Background of colour C (0xAARRGGBB); child: at
 *                         most one image
 *   image W H rgb|rgba    a blank (mutable) Image2D of W x H pixels
 *   mesh                  a Mesh of one degenerate triangle, whose Appearance
 *                         holds a Material and, when the mesh has an image
 *                         child, a Texture2D of that image at unit 0
 *
 * Keys on any kind: id=N (the user id N), name=S (the user id SceneUtil's
 * hashName gives S). Keys on group, world, camera and mesh: t=x,y,z (the
 * translation), r=a (a rotation of a degrees about (0,0,1)).
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Adler32;

@SuppressWarnings("unchecked")
public class WritePlaceholders {

    private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB,
            0x0D, 0x0A, 0x1A, 0x0A };

    /* One line of a description. */
    static class Item {
        String where;
        String kind;
        Vector args = new Vector();
        Hashtable keys = new Hashtable();
        Vector children = new Vector();
    }

    public static void main(String[] argv) throws IOException {
        if (argv.length < 2) {
            System.err.println("usage: java WritePlaceholders.java OUTDIR DESC...");
            System.exit(2);
        }
        try {
            for (int i = 1; i < argv.length; i++) {
                writeFiles(argv[0], argv[i]);
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /* Reads one description and writes the files it describes. */
    static void writeFiles(String outDir, String descPath) throws IOException {
        Vector files = new Vector();
        Vector roots = null;
        Item[] stack = new Item[64];
        BufferedReader in = new BufferedReader(new FileReader(descPath));
        int lineNo = 0;
        String line;
        while ((line = in.readLine()) != null) {
            lineNo++;
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            if (line.trim().length() == 0) {
                continue;
            }
            Item item = parseLine(line.trim(), descPath + ":" + lineNo);
            int indent = 0;
            while (line.charAt(indent) == ' ') {
                indent++;
            }
            if (indent % 2 != 0 || indent / 2 >= stack.length) {
                throw error(item, "indent must be a multiple of two spaces");
            }
            int depth = indent / 2;
            if (item.kind.equals("file")) {
                if (depth != 0 || item.args.size() != 1 || !item.keys.isEmpty()) {
                    throw error(item, "expected 'file NAME' at indent 0");
                }
                roots = new Vector();
                files.addElement(item.args.elementAt(0));
                files.addElement(roots);
                item = null;
            } else if (depth == 0) {
                if (roots == null) {
                    throw error(item, "object before the first 'file' line");
                }
                roots.addElement(item);
            } else {
                if (stack[depth - 1] == null) {
                    throw error(item, "indented too far");
                }
                stack[depth - 1].children.addElement(item);
            }
            stack[depth] = item;
            for (int d = depth + 1; d < stack.length; d++) {
                stack[d] = null;
            }
        }
        in.close();

        for (int i = 0; i < files.size(); i += 2) {
            String name = (String) files.elementAt(i);
            byte[] data = new Emitter().file((Vector) files.elementAt(i + 1));
            OutputStream out = new FileOutputStream(new File(outDir, name));
            out.write(data);
            out.close();
            System.out.println("wrote " + name + " (" + data.length + " bytes)");
        }
    }

    static Item parseLine(String text, String where) {
        Item item = new Item();
        item.where = where;
        String[] words = text.split("\\s+");
        item.kind = words[0];
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                item.keys.put(words[i].substring(0, eq), words[i].substring(eq + 1));
            } else {
                item.args.addElement(words[i]);
            }
        }
        return item;
    }

    static IllegalArgumentException error(Item item, String message) {
        return new IllegalArgumentException(item.where + ": " + message);
    }

    /* The same hash as SceneUtil.hashName. */
    static int hashName(String name) {
        int h = 0;
        int n = name.length();
        while (n > 0) {
            n--;
            h = 1664525 * h + 1013904223 + name.charAt(n);
        }
        return Math.abs(h) & 0x3fffffff;
    }

    /* Writes the objects of one file; children before the objects that reference them. */
    static class Emitter {
        private Out objects = new Out();
        /* The header is object 1. */
        private int nextIndex = 2;

        byte[] file(Vector roots) {
            for (int i = 0; i < roots.size(); i++) {
                emit((Item) roots.elementAt(i));
            }
            byte[] body = section(objects.toByteArray());

            Out header = new Out();
            header.u8(1);
            header.u8(0);
            // No external references are written, so the total file size and the approximate
            // content size below are the same number; the format lets the second be larger when
            // external files are referenced.
            header.bool(false);
            int headerSize = 1 + 4 + 2 + 1 + 4 + 4 + 1;
            int fileSize = IDENTIFIER.length + (1 + 4 + 4 + headerSize + 4) + body.length;
            header.i32(fileSize);
            header.i32(fileSize);
            header.u8(0);
            Out headerObject = new Out();
            headerObject.object(0, header);

            Out file = new Out();
            file.bytes(IDENTIFIER);
            file.bytes(section(headerObject.toByteArray()));
            file.bytes(body);
            return file.toByteArray();
        }

        private static byte[] section(byte[] content) {
            Out s = new Out();
            // Sections are always written uncompressed, with scheme 0, so the uncompressed length
            // equals the content length; the M3G format also allows zlib-compressed sections,
            // which this writer never produces.
            s.u8(0);
            s.i32(1 + 4 + 4 + content.length + 4);
            s.i32(content.length);
            s.bytes(content);
            Adler32 adler = new Adler32();
            adler.update(s.toByteArray());
            s.i32((int) adler.getValue());
            return s.toByteArray();
        }

        private int add(int type, Out data) {
            objects.object(type, data);
            return nextIndex++;
        }

        private int emit(Item item) {
            String kind = item.kind;
            if (kind.equals("group")) {
                return emitGroup(item, false);
            } else if (kind.equals("world")) {
                return emitGroup(item, true);
            } else if (kind.equals("camera")) {
                return emitCamera(item);
            } else if (kind.equals("background")) {
                return emitBackground(item);
            } else if (kind.equals("image")) {
                return emitImage(item);
            } else if (kind.equals("mesh")) {
                return emitMesh(item);
            }
            throw error(item, "unknown kind '" + kind + "'");
        }

        private int emitGroup(Item item, boolean world) {
            check(item, 0, true, false);
            int[] children = new int[item.children.size()];
            int childCount = 0;
            int camera = 0;
            int background = 0;
            for (int i = 0; i < item.children.size(); i++) {
                Item child = (Item) item.children.elementAt(i);
                if (world && child.kind.equals("background")) {
                    if (background != 0) {
                        throw error(child, "a world has at most one background");
                    }
                    background = emit(child);
                } else if (child.kind.equals("group") || child.kind.equals("camera") || child.kind.equals("mesh")) {
                    int index = emit(child);
                    children[childCount++] = index;
                    if (world && camera == 0 && child.kind.equals("camera")) {
                        camera = index;
                    }
                } else {
                    throw error(child, "'" + child.kind + "' cannot be a child of '" + item.kind + "'");
                }
            }
            Out d = new Out();
            node(d, item);
            d.i32(childCount);
            for (int i = 0; i < childCount; i++) {
                d.i32(children[i]);
            }
            if (!world) {
                return add(9, d);
            }
            d.i32(camera);
            d.i32(background);
            return add(22, d);
        }

        private int emitCamera(Item item) {
            check(item, 0, true, false);
            noChildren(item);
            Out d = new Out();
            node(d, item);
            d.u8(50);
            d.f32(60.0f);
            d.f32(1.0f);
            d.f32(0.1f);
            d.f32(100.0f);
            return add(5, d);
        }

        private int emitBackground(Item item) {
            check(item, 0, false, true);
            if (!item.keys.containsKey("color")) {
                throw error(item, "background needs color=0xAARRGGBB");
            }
            int color = (int) Long.decode((String) item.keys.get("color")).longValue();
            int image = 0;
            int width = 0;
            int height = 0;
            Item imageItem = onlyImageChild(item);
            if (imageItem != null) {
                image = emit(imageItem);
                width = Integer.parseInt((String) imageItem.args.elementAt(0));
                height = Integer.parseInt((String) imageItem.args.elementAt(1));
            }
            Out d = new Out();
            object3D(d, item);
            d.rgba(color);
            d.i32(image);
            d.u8(32);
            d.u8(32);
            d.i32(0);
            d.i32(0);
            d.i32(width);
            d.i32(height);
            d.bool(true);
            d.bool(true);
            return add(4, d);
        }

        private int emitImage(Item item) {
            check(item, 3, false, false);
            noChildren(item);
            int width = Integer.parseInt((String) item.args.elementAt(0));
            int height = Integer.parseInt((String) item.args.elementAt(1));
            String format = (String) item.args.elementAt(2);
            if (width <= 0 || height <= 0 || !(format.equals("rgb") || format.equals("rgba"))) {
                throw error(item, "expected 'image W H rgb|rgba'");
            }
            Out d = new Out();
            object3D(d, item);
            d.u8(format.equals("rgb") ? 99 : 100);
            // Because the image is marked mutable, the format carries no palette or pixel data for
            // it, so the file holds only its format and size.
            d.bool(true);
            d.i32(width);
            d.i32(height);
            return add(10, d);
        }

        private int emitMesh(Item item) {
            check(item, 0, true, false);
            Item imageItem = onlyImageChild(item);

            Out d = new Out();
            object3D(d, null);
            d.u8(1);
            d.u8(3);
            d.u8(0);
            d.u8(3);
            d.u8(0);
            for (int i = 0; i < 3 * 3; i++) {
                d.u8(0);
            }
            int positions = add(20, d);

            d = new Out();
            object3D(d, null);
            d.rgba(0xFFFFFFFF);
            d.i32(positions);
            d.f32(0.0f);
            d.f32(0.0f);
            d.f32(0.0f);
            d.f32(1.0f);
            d.i32(0);
            d.i32(0);
            d.i32(0);
            int vertices = add(21, d);

            d = new Out();
            object3D(d, null);
            d.u8(0);
            d.i32(0);
            d.i32(1);
            d.i32(3);
            int strips = add(11, d);

            int texture = 0;
            if (imageItem != null) {
                int image = emit(imageItem);
                d = new Out();
                object3D(d, null);
                transformable(d, null);
                d.i32(image);
                d.rgb(0);
                d.u8(227);
                d.u8(241);
                d.u8(241);
                d.u8(208);
                d.u8(210);
                texture = add(17, d);
            }

            d = new Out();
            object3D(d, null);
            d.rgb(0x333333);
            d.rgba(0xFFCCCCCC);
            d.rgb(0);
            d.rgb(0);
            d.f32(0.0f);
            d.bool(false);
            int material = add(13, d);

            d = new Out();
            object3D(d, null);
            d.u8(0);
            d.i32(0);
            d.i32(0);
            d.i32(0);
            d.i32(material);
            if (texture != 0) {
                d.i32(1);
                d.i32(texture);
            } else {
                d.i32(0);
            }
            int appearance = add(3, d);

            d = new Out();
            node(d, item);
            d.i32(vertices);
            d.i32(1);
            d.i32(strips);
            d.i32(appearance);
            return add(14, d);
        }

        private static Item onlyImageChild(Item item) {
            if (item.children.size() == 0) {
                return null;
            }
            Item child = (Item) item.children.elementAt(0);
            if (item.children.size() > 1 || !child.kind.equals("image")) {
                throw error(item, "'" + item.kind + "' takes at most one child, an image");
            }
            return child;
        }

        private static void noChildren(Item item) {
            if (item.children.size() != 0) {
                throw error(item, "'" + item.kind + "' has no children");
            }
        }

        /* Checks the number of positional arguments and which keys are allowed. */
        private static void check(Item item, int args, boolean nodeKeys, boolean colorKey) {
            if (item.args.size() != args) {
                throw error(item, "wrong number of arguments");
            }
            if (item.keys.containsKey("id") && item.keys.containsKey("name")) {
                throw error(item, "give id= or name=, not both");
            }
            java.util.Enumeration e = item.keys.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                boolean ok = key.equals("id") || key.equals("name")
                        || (nodeKeys && (key.equals("t") || key.equals("r")))
                        || (colorKey && key.equals("color"));
                if (!ok) {
                    throw error(item, "key '" + key + "' does not apply to '" + item.kind + "'");
                }
            }
        }

        /* Object3D fields: user id, no animation tracks, no user parameters. */
        private static void object3D(Out d, Item item) {
            int userID = 0;
            if (item != null && item.keys.containsKey("id")) {
                userID = (int) Long.parseLong((String) item.keys.get("id"));
            } else if (item != null && item.keys.containsKey("name")) {
                userID = hashName((String) item.keys.get("name"));
            }
            d.i32(userID);
            d.i32(0);
            d.i32(0);
        }

        /* Transformable fields: translation t, unit scale, r degrees about z, no general matrix. */
        private static void transformable(Out d, Item item) {
            float[] t = { 0.0f, 0.0f, 0.0f };
            float r = 0.0f;
            if (item != null && item.keys.containsKey("t")) {
                String[] parts = ((String) item.keys.get("t")).split(",");
                if (parts.length != 3) {
                    throw error(item, "expected t=x,y,z");
                }
                for (int i = 0; i < 3; i++) {
                    t[i] = Float.parseFloat(parts[i]);
                }
            }
            if (item != null && item.keys.containsKey("r")) {
                r = Float.parseFloat((String) item.keys.get("r"));
            }
            d.bool(true);
            d.f32(t[0]);
            d.f32(t[1]);
            d.f32(t[2]);
            d.f32(1.0f);
            d.f32(1.0f);
            d.f32(1.0f);
            d.f32(r);
            d.f32(0.0f);
            d.f32(0.0f);
            d.f32(1.0f);
            d.bool(false);
        }

        /* Object3D, Transformable and Node fields: rendered, pickable, opaque, all scopes, no alignment. */
        private static void node(Out d, Item item) {
            object3D(d, item);
            transformable(d, item);
            d.bool(true);
            d.bool(true);
            d.u8(255);
            d.i32(-1);
            d.bool(false);
        }
    }

    /* Little-endian output as in the JSR 184 file format. */
    static class Out extends ByteArrayOutputStream {
        void u8(int v) {
            write(v & 0xFF);
        }

        void bool(boolean v) {
            u8(v ? 1 : 0);
        }

        void i32(int v) {
            u8(v);
            u8(v >> 8);
            u8(v >> 16);
            u8(v >> 24);
        }

        void f32(float v) {
            i32(Float.floatToIntBits(v));
        }

        void rgb(int rgb) {
            u8(rgb >> 16);
            u8(rgb >> 8);
            u8(rgb);
        }

        void rgba(int argb) {
            rgb(argb);
            u8(argb >>> 24);
        }

        void bytes(byte[] b) {
            write(b, 0, b.length);
        }

        void object(int type, Out data) {
            u8(type);
            i32(data.size());
            bytes(data.toByteArray());
        }
    }
}
