package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game2.coreLG.GameCanvas;

/**
 * Task list screen.
 *
 * <p>Displays a scrollable list of tasks with progress bars and
 * completion icons. A completed task gets an accept command.</p>
 *
 * <p>Layout:</p>
 * <ul>
 *   <li>Title bar with the "NHIỆM VỤ" label and the "Nhiệm vụ" /
 *       "Hoàn thành" column headers.</li>
 *   <li>Content area rendering task rows with titles, progress bars,
 *       descriptions, and completion icons.</li>
 * </ul>
 *
 * <p>Navigation:</p>
 * <ul>
 *   <li>Up/Down move the selection through the task list.</li>
 *   <li>Tapping the selected row runs its accept command, if any.</li>
 *   <li>The back command opens the {@link MainMenu}.</li>
 * </ul>
 */
public final class TaskScreen extends BaseScreen {

    /** Singleton instance. */
    public static TaskScreen instance;

    /** Task list. */
    private Vector tasks = new Vector();

    /** Target scroll Y offset. */
    private int scrollTarget;

    /** Current smooth-scroll Y offset. */
    private int scrollPos;

    /** Scroll animation step. */
    private int scrollStep;

    /** Maximum scroll Y offset. */
    private int maxScroll;

    /** Currently selected task index. */
    private int selectedIndex;

    /** Row height in pixels. */
    private int rowHeight;

    /** Drag scroll start position. */
    private int dragStartScroll = 0;

    /** True while dragging. */
    private boolean dragging = false;

    /** Pointer time recorded when the drag started. */
    private int dragStartX;

    static {
        Static.regClass(38);
        cinitclone();
    }

    public TaskScreen() {
        this.backCommand = new MenuItem(
            Strings.backLabel(),
            new TaskBackListener(this));
    }

    /**
     * Returns the currently selected task.
     *
     * @return the selected {@link TaskItem}
     */
    public final TaskItem getSelectedTask() {
        // Throws ArrayIndexOutOfBoundsException when the list is empty or selectedIndex is past
        // its end. rebuildActionMenu and the accept listener both read the task through this
        // method.
        return (TaskItem) this.tasks.elementAt(this.selectedIndex);
    }

    public void paint(Graphics g) {
        // Full-screen clip for the backdrop and title; the narrower content clip is set only after
        // these are drawn.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Backdrop.paint(g);
        
        /* Background */
        Scenery.drawBackground(g);
        // Tiles are placed 32 px apart while x <= screenWidth. A width of 240 gives eight tiles,
        // at x = 0 through 224.
        for (int x = 0; x <= GameCanvas.screenWidth; x += 32) {
            g.drawImage(BattleScreen2.background,
                x, GameCanvas.screenHeight - 62, 0);
        }

        /* Title bar */
        g.setColor(0x157ABA);
        g.fillRect(0, 25, GameCanvas.screenWidth, barHeight);
        TextRenderer.titleFont.draw(
            g, "NHIỆM VỤ",
            GameCanvas.screenWidth / 2, 3,
            Graphics.TOP | Graphics.HCENTER);

        /* Column headers */
        TextRenderer.smallFont.draw(g, "Nhiệm vụ",
            10, 28, 0);
        TextRenderer.smallFont.draw(g, "Hoàn thành",
            GameCanvas.screenWidth - 10, 28,
            1);

        /* Content area */
        g.translate(0, barHeight + 25);
        // Height left for the list; screenHeight 320 and barHeight 24 give 320 - 25 - 21 - 24 =
        // 250.
        final int contentH = GameCanvas.screenHeight - 25 - 21 - barHeight;
        g.setClip(0, 1, GameCanvas.screenWidth, contentH);
        // From here rows are laid out from y = 0 in list coordinates, and scrollPos slides them
        // up.
        g.translate(0, -this.scrollPos);

        int yPos = 0;
        for (int i = 0; i < this.tasks.size(); i++) {
            /* Selected highlight */
            if (i == this.selectedIndex) {
                // The highlight is drawn before the visibility test, so it is filled even for a
                // row outside the window; the clip discards it.
                g.setColor(0xFFD200);
                g.fillRect(0, yPos,
                    GameCanvas.screenWidth, this.rowHeight);
            }

            /* Only render visible rows */
            if (i * this.rowHeight + this.rowHeight
                > -g.getTranslateY()
                && i * this.rowHeight
                < -g.getTranslateY() + GameCanvas.screenHeight) {

                // Rows whose band misses the window derived from the current translation are not
                // drawn. yPos still advances for every row.
                final TaskItem task =
                    (TaskItem) this.tasks.elementAt(i);

                /* Task title */
                TextRenderer.regularFont.draw(g,
                    task.title, 7, yPos + 10,
                    0);

                /* Progress bar background */
                g.setColor(0x17393E);
                g.fillRect(5, yPos + 26, 102, 17);
                g.setColor(0x24496D);
                // The inner track is inset one pixel on each side, which leaves a one-pixel frame
                // around the 100 x 15 fill area.
                g.fillRect(6, yPos + 26 + 1, 100, 15);

                /* Progress bar fill */
                final int fillW = task.progress * 100 / task.total;
                // fillW scales progress to the 100-pixel track, so 3 of 4 gives 75. A total of
                // zero throws ArithmeticException, and progress above total draws wider than the
                // track.
                g.setColor(0xFFDB49);
                g.fillRect(6, yPos + 26 + 1, fillW, 15);

                /* Progress text */
                TextRenderer.regularFont.draw(g,
                    new StringBuffer(
                        String.valueOf(task.progress))
                        .append("/").append(task.total)
                        .toString(),
                    56, yPos + 26,
                    2);

                /* Description */
                TextRenderer.regularFont.draw(g,
                    task.description, 7, yPos + 43,
                    0);

                /* Completion status icon */
                if (!task.done) {
                    // The icon is centred 20 px in from the right edge and 32 px below the row
                    // top.
                    g.drawImage(uncheckedIcon,
                        GameCanvas.screenWidth - 20, yPos + 32,
                        Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(checkedIcon,
                        GameCanvas.screenWidth - 20, yPos + 32,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            // Advanced for every row, drawn or not, so yPos always equals i * rowHeight.
            yPos += this.rowHeight;
        }

        /* Paint header/footer on top */
        super.paint(g);
    }

    /**
     * Smooth-scroll animation: moves a quarter of the remaining
     * distance per call.
     */
    public void smoothScroll() {
        if (this.scrollPos != this.scrollTarget) {
            // Arithmetic shift rounds toward negative infinity. A distance of 100 steps 25, but a
            // positive distance under 4 steps 0, so scrollPos can stop up to 3 px short of a
            // larger target. A smaller target is always reached.
            this.scrollStep =
                (this.scrollTarget - this.scrollPos) >> 2;
            this.scrollPos += this.scrollStep;
        }
    }

    public void update() {
        this.smoothScroll();
        Scenery.updateLayers();
    }

    /**
     * Rebuilds accept-action commands based on the selected task's
     * completion status.
     */
    private void rebuildActionMenu() {
        // Only a done task gets an accept command. Otherwise the command is cleared, so a tap on
        // the selected row falls through to secondaryCommand.
        if (this.getSelectedTask().done) {
            this.acceptCommand = new MenuItem(
                Strings.acceptLabel(),
                new TaskAcceptListener(this));
        } else {
            this.acceptCommand = null;
        }
    }

    /**
     * Each key flag is cleared when it is consumed, so one press moves the selection once. Only
     * one direction is handled per call.
     */
    public void handleInput() {
        super.handleInput();
        boolean change = false;

        /* Down */
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            this.selectedIndex++;
            // Wraps from the last row back to the first; Up below wraps from the first row to the
            // last.
            if (this.selectedIndex == this.tasks.size()) {
                this.selectedIndex = 0;
            }
            change = true;
            this.rebuildActionMenu();
        }
        /* Up */
        else if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.tasks.size() - 1;
            }
            change = true;
            this.rebuildActionMenu();
        }
        /* Left */
        else if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
        }
        /* Right */
        else if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
        }

        if (change) {
            // Keeps the selected row in view. Index 5 with rowHeight 65, visibleBottom 300 and
            // barHeight 24 gives 325 - 228 = 97, which is then clamped to [0, maxScroll].
            this.scrollTarget = this.selectedIndex * this.rowHeight
                - (GameCanvas.visibleBottom - 3 * barHeight);
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            // Wrapping to either end jumps straight there instead of animating across the whole
            // list.
            if (this.selectedIndex == this.tasks.size() - 1
                || this.selectedIndex == 0) {
                this.scrollPos = this.scrollTarget;
            }
        }

        /* Drag scrolling */
        if (GameCanvas.pointerHeld) {
            // The first held frame records the scroll offset and pointerTime. dragStartX holds
            // that time, not a coordinate.
            if (!this.dragging) {
                this.dragStartScroll = this.scrollPos;
                this.dragging = true;
                this.dragStartX = GameCanvas.pointerTime;
            }
            // Moving the pointer down 30 px lowers the target by 30; the result is clamped to [0,
            // maxScroll].
            this.scrollTarget =
                this.dragStartScroll
                - (GameCanvas.pointerY - GameCanvas.pressY);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }

        /* Pointer tap — select task */
        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            // A release more than 50 pointerTime units after the drag began counts as a drag, not
            // a tap.
            if (Math.abs(GameCanvas.pointerTime - this.dragStartX) > 50) {
                return;
            }
            final int dragDelta =
                GameCanvas.pointerY - GameCanvas.pressY;
            // A tap counts only above the footer and with under 10 px of vertical movement.
            if (GameCanvas.isInside(0, 0,
                    GameCanvas.screenWidth,
                    GameCanvas.screenHeight - footerHeight)
                && Math.abs(dragDelta) < 10) {
                final int offset = barHeight << 1;
                // Finds the row under the press point, measured from scrollTarget rather than the
                // animated scrollPos. With scrollTarget 65, pressY 100 and barHeight 24: (65 + 100
                // - 48) / 65 = 1.
                final int idx =
                    (this.scrollTarget + GameCanvas.pressY - offset)
                    / this.rowHeight;
                // Tapping the row that is already selected runs its command; tapping another row
                // only selects it.
                if (idx == this.selectedIndex) {
                    if (this.acceptCommand != null) {
                        this.acceptCommand.action.invoke();
                    } else if (this.secondaryCommand != null) {
                        this.secondaryCommand.action.invoke();
                    }
                }
                // idx is compared before clamping. An out-of-range value never equals
                // selectedIndex, so a tap below the last row just selects that row.
                this.selectedIndex = idx;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.tasks.size()) {
                    this.selectedIndex = this.tasks.size() - 1;
                }
                this.rebuildActionMenu();
            }
        }
    }

    /**
     * Sets the task list and computes layout geometry.
     *
     * @param taskList the vector of {@link TaskItem} objects
     */
    public void setTasks(final Vector taskList) {
        this.tasks = taskList;
        this.rowHeight = 65;
        // Rows are 65 px high. Six tasks with screenHeight 320, barHeight 24 and footerHeight 30
        // give 390 - 242 + 10 = 158. A list that fits on screen clamps to 0.
        this.maxScroll =
            this.tasks.size() * this.rowHeight
            - (GameCanvas.screenHeight
               - ((barHeight << 1) + footerHeight))
            + 10;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        // selectedIndex is kept from the previous list, so the new list must be non-empty and long
        // enough to contain it.
        this.rebuildActionMenu();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
