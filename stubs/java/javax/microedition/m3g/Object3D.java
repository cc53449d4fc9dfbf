/* Stand-in for JSR 184 (M3G): keeps the scene graph's state, renders nothing. */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {

    int userID;

    Object3D() {
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    /* Returns this or the first object with the id among those it references, depth first. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector refs = new Vector();
        addReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            Object3D found = ((Object3D) refs.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Object3D duplicate() {
        Object3D copy = newObject();
        copyTo(copy);
        return copy;
    }

    /* Nothing animates: the state stays valid for ever. */
    public int animate(int time) {
        return Integer.MAX_VALUE;
    }

    /* Adds the objects this one references directly (never null). */
    void addReferences(Vector refs) {
    }

    static void addReference(Vector refs, Object3D ref) {
        if (ref != null) {
            refs.addElement(ref);
        }
    }

    abstract Object3D newObject();

    void copyTo(Object3D copy) {
        copy.userID = userID;
    }
}
