/*
 * Key state that also maps number keys 7 and 9 to two direction bits each, then passes the key to
 * the base class's game-action handling.
 */
import javax.microedition.lcdui.Canvas;

public final class DualKeyState extends KeyState {
    public final boolean latchKeys() {
        super.latchKeys();
        return super.anyPressed;
    }

    // Keys 7 and 9 press two direction bits at once
    public final void pressKey(Canvas canvas, int keyCode) {
        // Using the base class's bits (2 down, 4 left, 8 right), 6 sets down plus left and 10 sets
        // down plus right.
        if (keyCode == Canvas.KEY_NUM7) {
            super.keyBits |= 6;
        } else if (keyCode == Canvas.KEY_NUM9) {
            super.keyBits |= 10;
        }

        super.pressKey(canvas, keyCode);
    }

    public final void releaseKey(Canvas canvas, int keyCode) {
        if (keyCode == Canvas.KEY_NUM7) {
            super.keyBits &= ~6;
        } else if (keyCode == Canvas.KEY_NUM9) {
            super.keyBits &= ~10;
        }

        super.releaseKey(canvas, keyCode);
    }
}
