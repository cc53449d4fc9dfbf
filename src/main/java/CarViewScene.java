import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * 3D scene screen that switches between the head, car, and part camera
 * viewports.
 *
 *
 */
public final class CarViewScene extends Scene3DScreen {
    /** Font height of the interface screen used for default viewport sizes. */
    private static int fontHeight;

    /** Origin and size of the head-camera viewport. */
    private static int headViewX;
    private static int headViewY;
    private static int headViewWidth;
    private static int headViewHeight;

    /** Origin and size of the car-camera viewport. */
    private static int carViewX;
    private static int carViewY;
    private static int carViewWidth;
    private static int carViewHeight;

    /** Origin and size of the part-camera viewport. */
    private static int partViewX;
    private static int partViewY;
    private static int partViewWidth;
    private static int partViewHeight;

    /** When {@code false}, the screen is cleared to black before rendering. */
    private boolean opaque;

    /** World loaded from head.m3g. */
    private World headWorld;

    /** Shared interface world used by the car-view and part-view modes. */
    private World interfaceWorld;

    /** when false, the 3D scene is not rendered. */
    private boolean visible = true;

    /** Current viewport section: head, car, or part. */
    private int viewState;

    /** Currently mounted car model index. */
    private int carIndex;

    /**
     * When set, the next paint draws the localized "M120" text at the bottom
     * of the screen and clears the flag.
     */
    public static boolean showLoading = false;

    /** Scene node of the currently mounted car, if any. */
    private Node carNode;

    /**
     * Creates a car-view scene.
     *
     * @param zOrder screen z-order
     * @param opaque opaque flag
     */
    public CarViewScene(int zOrder, boolean opaque) {
        super(zOrder);

        this.opaque = opaque;
        // Because the state starts at 0, showHead leaves the world and aspect ratio untouched
        // until another view has been shown first.
        this.viewState = 0;
        // -1 matches no car index, so the first showCar or showPart always loads a model.
        this.carIndex = -1;
        this.carNode = null;

        // This screen is built only to read its layout rectangles. It is unloaded at the end of
        // the constructor, once the sizes have been copied into the static fields.
        InterfaceScreen interfaceScreen = new InterfaceScreen(0, 0, 24);
        // Items 0, 1 and 2 must be BlankWidget rectangles for the head, car and part viewports.
        // Any other item type fails the cast.
        BlankWidget titleRect = (BlankWidget) interfaceScreen.content.itemAt(0);
        fontHeight = interfaceScreen.font.getHeight();

        headViewX = titleRect.originX;
        headViewY = titleRect.originY;
        headViewWidth = titleRect.width;

        // A width outside 1..175 falls back to the rest of the 176-pixel screen from the origin.
        // For example, origin 8 gives 168.
        if (headViewWidth <= 0 || headViewWidth >= 176) {
            headViewWidth = 176 - headViewX;
        }

        headViewHeight = titleRect.height;

        // A height outside 1..219 falls back to the space above a bottom text line: 220 - originY
        // - fontHeight - 3. For example, origin 20 with font height 16 gives 181.
        if (headViewHeight <= 0 || headViewHeight >= 220) {
            headViewHeight = 220 - headViewY - fontHeight - 3;
        }

        BlankWidget bodyRect = (BlankWidget) interfaceScreen.content.itemAt(1);
        carViewX = bodyRect.originX;
        carViewY = bodyRect.originY;
        carViewWidth = bodyRect.width;

        if (carViewWidth <= 0 || carViewWidth >= 176) {
            carViewWidth = 176 - carViewX;
        }

        carViewHeight = bodyRect.height;

        if (carViewHeight <= 0 || carViewHeight >= 220) {
            carViewHeight = 220 - carViewY - fontHeight - 3;
        }

        BlankWidget partRect = (BlankWidget) interfaceScreen.content.itemAt(2);
        partViewX = partRect.originX;
        partViewY = partRect.originY;
        partViewHeight = partRect.height;

        if (partViewHeight <= 0 || partViewHeight >= 220) {
            partViewHeight = 220 - partViewY - fontHeight - 3;
        }

        partViewWidth = partRect.width;

        if (partViewWidth <= 0 || partViewWidth >= 176) {
            partViewWidth = 176 - partViewX;
        }

        interfaceScreen.unload();
    }

    /**
     * Binds the screen to the game host.
     *
     * @param host owning game host
     */
    public final void attach(GameMIDlet host) {
        super.attach(host);
    }

    /**
     * Loads the base head world, interface world, and all car models.
     *
     * @return head world
     */
    public final World loadWorld() {
        this.headWorld = (World) ResourceCache.load("head.m3g", false);
        this.interfaceWorld = (World) ResourceCache.load("car_interface.m3g", false);

        // This preloads car0 through carN inclusive, where N is the unlocked class, so N = 2 loads
        // three models. They are cached, so loadCar later gets the cached Group.
        int lastCarIndex = GameConfig.getUnlockedCarClass();
        for (int index = 0; index < lastCarIndex + 1; index++) {
            ResourceCache.load("car" + index + ".m3g", false);
        }

        return this.headWorld;
    }

    /**
     * Stops rendering the 3D scene.
     */
    public final void hideView() {
        visible = false;
    }

    /**
     * Switches back to the head camera view and its dedicated world.
     */
    public final void showHead() {
        this.visible = true;

        if (this.viewState != 0) {
            super.world = this.headWorld;
            // The cast comes before the division. Integer division would cut a 176/120 ratio down
            // to 1.
            SceneUtil.setAspectRatio(this.headWorld, (float) headViewWidth / headViewHeight);
            this.viewState = 0;
        }
    }

    /**
     * Loads the requested car model into the interface world and switches into
     * the car-view camera.
     *
     * @param carIndex car index to display
     */
    public final void showCar(int carIndex) {
        visible = true;

        if (this.carIndex != carIndex) {
            this.loadCar(carIndex);
            this.carIndex = carIndex;
        }

        if (this.viewState != 1) {
            super.world = this.interfaceWorld;

            SceneUtil.setAspectRatio(this.interfaceWorld, (float) carViewWidth / carViewHeight);
            this.viewState = 1;
        }
    }

    /**
     * Loads the selected car model into the interface world and switches into
     * the part-view camera. Indices beyond the last car hide the 3D scene.
     *
     * @param carIndex car index to display
     */
    public final void showPart(int carIndex) {
        // Past the unlocked class the scene is hidden, but the index is still recorded. This stops
        // nextDelay from calling showPart again every frame for the same selection.
        if (carIndex > GameConfig.getUnlockedCarClass()) {
            this.visible = false;
            this.carIndex = carIndex;
        } else {
            this.visible = true;

            if (this.carIndex != carIndex) {
                this.loadCar(carIndex);
                this.carIndex = carIndex;
            }
        }

        // The part camera is selected even while hidden, so a later unhide renders with the part
        // viewport.
        if (this.viewState != 2) {
            super.world = this.interfaceWorld;

            SceneUtil.setAspectRatio(this.interfaceWorld, (float) partViewWidth / partViewHeight);
            this.viewState = 2;
        }
    }

    /**
     * Loads and mounts the requested car model under the interface world.
     *
     * @param index car model index to load
     */
    private void loadCar(int index) {
        // Any failure is swallowed. Callers still record the new index, so the same index is not
        // retried.
        try {
            // The cache returns the same Group for an index, so the mounted node is the cached
            // instance itself.
            Group loaded = (Group) ResourceCache.load("car" + index + ".m3g", false);
            float[] translation = new float[3];
            ((Group) interfaceWorld.find(69470250)).getTranslation(translation);

            loaded.setTranslation(translation[0], translation[1], translation[2]);
            loaded.setOrientation(90.0F, 0.0F, 0.0F, 1.0F);

            Node child = (Node) loaded.find(987672214);
            if (child != null) {
                child.setRenderingEnable(false);
            }

            Group holder = (Group) interfaceWorld.find(390578151);
            // Only one car hangs under the holder at a time. The previous one is detached before
            // the new one is added.
            if (carNode != null) {
                holder.removeChild(carNode);
            }

            holder.addChild(loaded);
            carNode = loaded;
        } catch (Exception exception) {
        }
    }

    /**
     * Clamps the delay to 100, updates the base scene and animates the current
     * world when visible.
     */
    public final int nextDelay(int delay) {
        // In part view, outside mode 1, the shown car follows the selected car class on every
        // frame.
        if (this.viewState == 2 && GameConfig.mode != 1 && this.carIndex != GameConfig.selectedCarClass) {
            this.showPart(GameConfig.selectedCarClass);
        }

        // The base scene never advances by more than 100 ms in one step.
        if (delay > 100) {
            delay = 100;
        }

        super.nextDelay(delay);
        // While hidden, MAX_VALUE requests no animation-driven wake-up.
        int nextDelay = Integer.MAX_VALUE;

        if (visible) {
            // The value returned by animate is used directly as the delay until the next update.
            nextDelay = world.animate(elapsedTime);
        }

        return nextDelay;
    }

    /** {@inheritDoc} */
    public final synchronized void paint(Graphics graphics) {
        // A non-opaque scene clears the whole 176x220 screen to black before drawing.
        if (!opaque) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
        }

        if (visible && world != null) {
            renderer.bindTarget(graphics);

            if (this.viewState == 0) {
                renderer.setViewport(headViewX, headViewY, headViewWidth, headViewHeight);
            } else if (this.viewState == 1) {
                renderer.setViewport(carViewX, carViewY, carViewWidth, carViewHeight);
            } else if (this.viewState == 2) {
                renderer.setViewport(partViewX, partViewY, partViewWidth, partViewHeight);
            }

            try {
                renderer.render(world);
            } catch (Exception exception) {
            } finally {
                // The target is released even when render throws. A target left bound would make
                // the next bindTarget fail.
                renderer.releaseTarget();
            }
        }

        // This is a one-shot flag: the text is drawn on a single paint only.
        if (showLoading) {
            graphics.setColor(16777215);
            // 88 is the horizontal centre of the 176-wide screen, and the text sits on the bottom
            // edge at 220.
            graphics.drawString(Localizer.getString("M120"), 88, 220, Graphics.BOTTOM | Graphics.HCENTER);
            showLoading = false;
        }
    }

    /** {@inheritDoc} */
    public final void releaseWorld() {
        headWorld = null;

        // The car must be detached while interfaceWorld is still set, because finding the holder
        // needs it.
        if (this.carNode != null) {
            Group holder = (Group) this.interfaceWorld.find(390578151);
            holder.removeChild(this.carNode);
            this.carNode = null;
        }

        this.interfaceWorld = null;
    }

    /** {@inheritDoc} */
    public final void unload() {
        // The worlds are dropped before the base unload runs.
        releaseWorld();

        super.unload();
    }
}
