/* Stand-in for JSR 184 (M3G) Group: keeps its children. */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    Vector children = new Vector();

    public Group() {
    }

    public void addChild(Node child) {
        // M3G throws NullPointerException for null and rejects a child that already has a parent;
        // this stub only rejects null or itself, both with IllegalArgumentException.
        if (child == null || child == this) {
            throw new IllegalArgumentException("bad child");
        }
        children.addElement(child);
        child.parent = this;
    }

    /* A null child or one that is not a child of this group is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        for (int i = 0; i < children.size(); i++) {
            refs.addElement(children.elementAt(i));
        }
    }

    Object3D newObject() {
        return new Group();
    }

    void copyTo(Object3D copy) {
        super.copyTo(copy);
        Group g = (Group) copy;
        for (int i = 0; i < children.size(); i++) {
            g.addChild((Node) ((Node) children.elementAt(i)).duplicate());
        }
    }
}
