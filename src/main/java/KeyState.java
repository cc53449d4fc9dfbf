/*
 * Tracks held keys as a bit mask: press and release events set and clear bits in keyBits as they
 * arrive, and latchKeys copies the mask into keySnapshot and derives the boolean flags, so a frame
 * reads one consistent set of keys. Bits are 1 up, 2 down, 4 left, 8 right, 16 fire, 32 to 256 for
 * the game keys A to D, and 512 and 1024 for the soft keys. Only directions, fire and soft keys
 * get boolean flags; game keys A to D exist only as bits.
 */
import javax.microedition.lcdui.Canvas;

public class KeyState {
    public int keyBits;
    public int keySnapshot;
    public boolean anyPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean firePressed;
    public boolean softLeftPressed;
    public boolean softRightPressed;

    public KeyState() {
        this.reset();
    }

    public final void reset() {
        this.firePressed = false;
        this.rightPressed = false;
        this.leftPressed = false;
        this.downPressed = false;
        this.upPressed = false;
        this.anyPressed = false;
        this.softRightPressed = false;
        this.softLeftPressed = false;
        this.keyBits = 0;
        this.keySnapshot = 0;
    }

    public final void clearSoftKeys() {
        this.softRightPressed = false;
        this.softLeftPressed = false;
        // Both the live mask and the latched copy are cleared, so a soft key still held does not
        // fire again until it is pressed anew.
        this.keySnapshot &= ~512;
        this.keySnapshot &= ~1024;
        this.keyBits &= ~512;
        this.keyBits &= ~1024;
    }

    public void pressKey(Canvas canvas, int keyCode) {
        // Soft key codes are tested before getGameAction and return early, so they never also set
        // a game-action bit.
        if (keyCode == -6) {
            // Left Soft Key
            this.keyBits |= 512;
            return;
        }
        if (keyCode == -7) {
            // Right Soft Key
            this.keyBits |= 1024;
            return;
        }

        // Key codes with no game action match no case and leave the mask unchanged.
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.LEFT:
                this.keyBits |= 4;
                break;
            case Canvas.RIGHT:
                this.keyBits |= 8;
                break;
            case Canvas.UP:
                this.keyBits |= 1;
                break;
            case Canvas.DOWN:
                this.keyBits |= 2;
                break;
            case Canvas.FIRE:
                this.keyBits |= 16;
                break;
            case Canvas.GAME_A:
                this.keyBits |= 32;
                break;
            case Canvas.GAME_B:
                this.keyBits |= 64;
                break;
            case Canvas.GAME_C:
                this.keyBits |= 128;
                break;
            case Canvas.GAME_D:
                this.keyBits |= 256;
        }

    }

    public void releaseKey(Canvas canvas, int keyCode) {
        if (keyCode == -6) {
            this.keyBits &= ~512;
            return;
        }
        if (keyCode == -7) {
            this.keyBits &= ~1024;
            return;
        }

        switch (canvas.getGameAction(keyCode)) {
            case Canvas.LEFT:
                this.keyBits &= ~4;
                break;
            case Canvas.RIGHT:
                this.keyBits &= ~8;
                break;
            case Canvas.UP:
                this.keyBits &= ~1;
                break;
            case Canvas.DOWN:
                this.keyBits &= ~2;
                break;
            case Canvas.FIRE:
                this.keyBits &= ~16;
                break;
            case Canvas.GAME_A:
                this.keyBits &= ~32;
                break;
            case Canvas.GAME_B:
                this.keyBits &= ~64;
                break;
            case Canvas.GAME_C:
                this.keyBits &= ~128;
                break;
            case Canvas.GAME_D:
                this.keyBits &= ~256;
        }

    }

    public boolean latchKeys() {
        // Flags reflect the mask at this call; presses and releases after it are seen only at the
        // next latch.
        this.keySnapshot = this.keyBits;
        this.upPressed = (this.keySnapshot & 1) != 0;
        this.downPressed = (this.keySnapshot & 2) != 0;
        this.rightPressed = (this.keySnapshot & 8) != 0;
        this.leftPressed = (this.keySnapshot & 4) != 0;
        this.firePressed = (this.keySnapshot & 16) != 0;
        this.softLeftPressed = (this.keySnapshot & 512) != 0;
        this.softRightPressed = (this.keySnapshot & 1024) != 0;
        // True when any bit is held, including the game keys A to D, which have no flags of their
        // own.
        this.anyPressed = this.keySnapshot != 0;
        return this.anyPressed;
    }

    public final boolean isDownOrRightHeld() {
        // Reads the latched flags, so the result changes only after latchKeys.
        if (!this.downPressed && !this.rightPressed) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean isUpOrLeftHeld() {
        if (!this.upPressed && !this.leftPressed) {
            return false;
        } else {
            return true;
        }
    }
}
