/*
 * Shows one page of levels as a scrolling grid of map thumbnails, lets the player move a highlight
 * with keys or taps, and sends the chosen level to the server. enter sizes the grid and the scroll
 * range for the current page, and it must run before update or paint because columns is set there
 * and is used as a divisor. After that, update moves the selection and sets scrollTarget, tick
 * eases scrollY toward that target, and paint draws at scrollY. The selection and the thumbnail
 * sizes are static, so every instance shares them; cinitclone sets their defaults and clears
 * resets them.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class LevelGridScreen extends BaseScreen
{
    public static LevelGridScreen instance;
    /**
     * The scroll offset the view eases toward. updateScroll and the drag handler keep it within
     * 0..maxScroll.
     */
    private int scrollTarget;
    private int scrollY;
    private int scrollVelocity;
    private int scrollDelta;
    private int maxScroll;
    private int columns;
    private int gridLeft;
    private int rows;
    private int visibleHeight;
    private static int totalSlots;
    private static int selectedIndex;
    private static int[] slotX;
    private static int centerX;
    private static int slotSpacing;
    private static int thumbWidth;
    private static int thumbHeight;
    private static int[] levelOffsets;
    private int levelCount;
    /**
     * Chooses the page. With false it shows the first LevelData.count - stageOrder.length levels,
     * with true the last stageOrder.length levels. Set it before enter.
     */
    public boolean secondPage;
    /**
     * scrollY as captured at the start of a drag. scrollSaved marks it as valid until the pointer
     * is released.
     */
    private int savedScroll = 0;
    private boolean scrollSaved = false;

    /**
     * Moves scrollY a quarter of the remaining gap per call, using fixed point with 4 fraction
     * bits. The gap times 4 is added to scrollVelocity, the whole part (>>4) is applied, and only
     * the low 4 bits are kept as carry. Going from 0 toward 100, the first call adds 400, moves 25
     * and keeps 0; the next call adds 300, moves 18 and keeps 12.
     */
    public final void smoothScroll() {
        if (this.scrollY != this.scrollTarget) {
            this.scrollDelta = this.scrollTarget - this.scrollY << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollY += this.scrollVelocity >> 4;
            this.scrollVelocity &= 0xF;
        }
    }

    public final void enter() {
        this.levelCount = (this.secondPage ? BattleScreen2.stageOrder.length : (LevelData.count - BattleScreen2.stageOrder.length));
        LevelGridScreen.totalSlots = this.levelCount;
        // Fits as many 90-px columns as the width allows and centres them. gridLeft becomes the x
        // of the first thumbnail's centre, because paint draws thumbnails centred. For a width of
        // 240: 2 columns, 60 px left over, so gridLeft = 30 + 40 = 70.
        this.columns = ((GameCanvas)null).screenWidth / 90;
        this.gridLeft = ((GameCanvas)null).screenWidth - this.columns * 90 >> 1;
        this.gridLeft += 40;
        BattleScreen.inputController = new Camera();
        for (int i = 0; i < LevelGridScreen.totalSlots; ++i) {
            // Each slot sits slotSpacing apart, e.g. 0, 100, 200 with the default spacing.
            LevelGridScreen.slotX[i] = i * LevelGridScreen.slotSpacing;
        }
        LevelGridScreen.centerX = ((GameCanvas)null).screenWidth >> 1;
        // The selection starts in the middle of the page, e.g. index 3 of 7.
        LevelGridScreen.selectedIndex = LevelGridScreen.totalSlots / 2;
        this.visibleHeight = (LevelGridScreen.centerX - LevelGridScreen.slotX[LevelGridScreen.selectedIndex]) / 2;
        if (LevelGridScreen.levelOffsets == null) {
            LevelGridScreen.levelOffsets = new int[] { -50, 100, 190 };
        }
        this.leftCommand = new MenuItem(Strings.chooseLabel(), new LevelSelectAction(this));
        this.rightCommand = new MenuItem(Strings.backLabel(), new RestartAction(this));
        // visibleHeight ends up as the screen height below the command bar, and maxScroll is based
        // on it.
        this.visibleHeight = ((GameCanvas)null).screenHeight - (5 + BaseScreen.barHeight);
        // Rounds up so that a partial last row counts: 7 levels in 2 columns give 4 rows.
        this.rows = this.levelCount / this.columns;
        if (this.levelCount % this.columns != 0) {
            ++this.rows;
        }
        // Content height is rows × 57 px plus 40. Anything beyond the visible height can be
        // scrolled, and a grid that fits gets 0.
        this.maxScroll = this.rows * 57 + 40 - this.visibleHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        // updateScroll reads maxScroll and columns, so it runs only after both are set.
        this.updateScroll();
        super.enter();
    }

    protected final void selectLevel() {
        GameCanvas.showInfo(Strings.chosenText());
        // Converts the page index to a global level index. On the second page this adds the number
        // of levels on the first page.
        int offset = this.secondPage ? (LevelData.count - BattleScreen2.stageOrder.length) : 0;
        // Only an in-range selection is sent, and the progress message replaces the info message
        // only when a request goes out.
        if (LevelGridScreen.selectedIndex < this.levelCount && LevelGridScreen.selectedIndex >= 0) {
            NetworkClient.getInstance().selectMap((byte)(LevelGridScreen.selectedIndex + offset));
            GameCanvas.showProgress(Strings.waitText());
        }
    }

    public final void paint(final Graphics g) {
        ((Backdrop)null).draw(g);
        // Keeps the grid out of the 20-px title strip and shifts it up by scrollY.
        g.setClip(0, 20, ((GameCanvas)null).screenWidth, ((GameCanvas)null).screenHeight - 20);
        g.translate(0, -this.scrollY);
        int offset = this.secondPage ? (LevelData.count - BattleScreen2.stageOrder.length) : 0;
        for (int i = 0; i < this.levelCount; ++i) {
            final int col = i % this.columns;
            final int row = i / this.columns;
            // Cell centres are 90 px apart across and 57 px apart down, with the first row at y
            // 60.
            final int left = col * 90 + this.gridLeft;
            final int top = row * 57 + 60;
            // The selected cell gets a darker rectangle 5 px wider on each side, painted first so
            // it shows as a border around the white box.
            if (i == LevelGridScreen.selectedIndex) {
                g.setColor(3684546);
                g.fillRect(left - (LevelGridScreen.thumbWidth >> 1) - 5, top - (LevelGridScreen.thumbHeight >> 1) - 5, LevelGridScreen.thumbWidth + 10, LevelGridScreen.thumbHeight + 10);
            }
            g.setColor(16777215);
            g.fillRect(left - (LevelGridScreen.thumbWidth >> 1) + 1, top - (LevelGridScreen.thumbHeight >> 1) + 1, LevelGridScreen.thumbWidth - 2, LevelGridScreen.thumbHeight - 2);
            try {
                // The thumbnail and its frame are drawn centred on the cell point (anchor 3 is
                // HCENTER|VCENTER). A null image leaves just the white box.
                if (BattleScreen2.mapImages[i + offset] != null) {
                    g.drawImage(BattleScreen2.mapImages[i + offset], left, top, 3);
                    g.drawImage(BattleScreen2.mapFrame, left, top, 3);
                }
            }
            catch (Exception e) {}
        }
        // Resets the clip and the translation so the title bar and the commands draw in screen
        // coordinates.
        g.setClip(0, 0, 1000, 1000);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setColor(1133755);
        g.fillRect(0, 0, ((GameCanvas)null).screenWidth, 20);
        // The title shows the 1-based position on this page and the level name looked up by global
        // index.
        TextRenderer.smallFont.drawString(g, String.valueOf(LevelGridScreen.selectedIndex + 1) + ". " + LevelData.names[LevelGridScreen.selectedIndex + offset], ((GameCanvas)null).screenWidth >> 1, 2, 2);
        super.paint(g);
    }

    /**
     * Aims to put the selected row near mid-screen: the row's y minus half the screen height less
     * the bar, clamped to 0..maxScroll. At the first or last index it jumps instead of easing, so
     * a wrap-around move does not animate across the whole grid.
     */
    private void updateScroll() {
        final int row = LevelGridScreen.selectedIndex / this.columns;
        this.scrollTarget = row * 57 + 60 - (((GameCanvas)null).screenHeight / 2 - BaseScreen.barHeight);
        if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }
        if (LevelGridScreen.selectedIndex == this.levelCount - 1 || LevelGridScreen.selectedIndex == 0) {
            this.scrollY = this.scrollTarget;
        }
    }

    public final void update() {
        try {
            super.update();
            // Vertical moves step by a whole row. Going past either end wraps to the other end of
            // the list, not to the same column.
            if (((GameCanvas)null).keys[2]) {
                LevelGridScreen.selectedIndex -= this.columns;
                if (LevelGridScreen.selectedIndex < 0) {
                    LevelGridScreen.selectedIndex = this.levelCount - 1;
                }
                this.updateScroll();
            }
            if (((GameCanvas)null).keys[8]) {
                LevelGridScreen.selectedIndex += this.columns;
                if (LevelGridScreen.selectedIndex > this.levelCount - 1) {
                    LevelGridScreen.selectedIndex = 0;
                }
                this.updateScroll();
            }
            // Horizontal moves step by one and wrap across totalSlots, which enter set equal to
            // levelCount.
            if (((GameCanvas)null).keys[4]) {
                --LevelGridScreen.selectedIndex;
                if (LevelGridScreen.selectedIndex < 0) {
                    LevelGridScreen.selectedIndex = LevelGridScreen.totalSlots - 1;
                }
                this.visibleHeight = (LevelGridScreen.centerX - LevelGridScreen.slotX[LevelGridScreen.selectedIndex]) / 2;
                this.updateScroll();
            }
            if (((GameCanvas)null).keys[6]) {
                ++LevelGridScreen.selectedIndex;
                if (LevelGridScreen.selectedIndex >= LevelGridScreen.totalSlots) {
                    LevelGridScreen.selectedIndex = 0;
                }
                this.visibleHeight = (LevelGridScreen.centerX - LevelGridScreen.slotX[LevelGridScreen.selectedIndex]) / 2;
                this.updateScroll();
            }
            BaseScreen.processInput();
            // While dragging, the target is the scroll at drag start plus how far the pointer has
            // moved up since the press, clamped to the scroll range.
            if (((GameCanvas)null).pointerDragged) {
                if (!this.scrollSaved) {
                    this.savedScroll = this.scrollY;
                    this.scrollSaved = true;
                }
                this.scrollTarget = this.savedScroll + (((GameCanvas)null).pressY - ((GameCanvas)null).pointerY);
                if (this.scrollTarget < 0) {
                    this.scrollTarget = 0;
                }
                if (this.scrollTarget > this.maxScroll) {
                    this.scrollTarget = this.maxScroll;
                }
            }
            // The code below runs only on the frame the pointer is released.
            if (!((GameCanvas)null).pointerReleased) {
                return;
            }
            this.scrollSaved = false;
            // Less than 10 px of vertical travel counts as a tap, not a drag.
            if (Math.abs(((GameCanvas)null).pressY - ((GameCanvas)null).pointerY) < 10) {
                // Map the tapped cell to a level index
                final int pad = BaseScreen.lineHeight + 5;
                // The row comes from the content y (scrollTarget plus pointer y, less the top pad)
                // in 57-px steps. The column comes from x in 90-px steps.
                final int row = (this.scrollTarget + ((GameCanvas)null).pointerY - pad) / 57;
                final int col = (((GameCanvas)null).pointerX - 10) / 90;
                final int idx = row * this.columns + col;
                // Tapping the cell that is already selected runs the left command, falling back to
                // the centre command; any other tap just moves the selection.
                if (idx == LevelGridScreen.selectedIndex) {
                    if (this.leftCommand != null) {
                        this.leftCommand.action.perform();
                    }
                    else if (this.centerCommand != null) {
                        this.centerCommand.action.perform();
                    }
                }
                LevelGridScreen.selectedIndex = idx;
                if (idx < 0) {
                    LevelGridScreen.selectedIndex = 0;
                }
                if (LevelGridScreen.selectedIndex >= this.levelCount) {
                    LevelGridScreen.selectedIndex = this.levelCount - 1;
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Advances the scroll animation one step per frame.
     */
    public final void tick() {
        this.smoothScroll();
    }

    static {
        Static.regClass(48);
        cinitclone();
    }

    /**
     * Sets the static defaults: 100-px slot spacing, 80×50 thumbnails, and a slotX array with one
     * slot per level in LevelData.
     */
    public static void cinitclone()
    {
        LevelGridScreen.selectedIndex = 0;
        LevelGridScreen.slotSpacing = 100;
        LevelGridScreen.thumbWidth = 80;
        LevelGridScreen.thumbHeight = 50;
        LevelGridScreen.totalSlots = LevelData.count;
        LevelGridScreen.slotX = new int[LevelData.count];
    }

    /**
     * Drops the shared instance and the static arrays and zeroes the sizes. cinitclone must run
     * again before enter can fill slotX.
     */
    public static void clears()
    {
        LevelGridScreen.instance = null;
        LevelGridScreen.totalSlots = 0;
        LevelGridScreen.selectedIndex = 0;
        LevelGridScreen.slotX = null;
        LevelGridScreen.centerX = 0;
        LevelGridScreen.slotSpacing = 0;
        LevelGridScreen.thumbWidth = 0;
        LevelGridScreen.thumbHeight = 0;
        LevelGridScreen.levelOffsets = null;
    }
}
