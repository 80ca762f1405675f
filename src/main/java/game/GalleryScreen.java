/*
 * Shows one page of map thumbnails in a grid and lets the player pick a map to send to the server.
 * show() splits the LevelLoader.stage maps into two pages by BattleScreen2.mapOrder.length, lays
 * out columns from the screen width and works out the scroll range. handleInput moves
 * selectedIndex by key or tap and sets targetScroll, and update eases scrollOffset toward it each
 * frame. paint draws the scrolled grid under a fixed title bar naming the selected map, and select
 * turns the page-relative index into a global map index. Much of the state is static, so
 * cinitclone must run again after clears and before show.
 */
package game;

import javax.microedition.lcdui.Graphics;

import game.coreLG.GameCanvas;

public final class GalleryScreen extends Screen {
    public static GalleryScreen instance;
    /**
     * Pixel offset that the view eases toward; clampScroll and drag handling keep it within
     * 0..maxScroll.
     */
    private int targetScroll;
    private int scrollOffset;
    /**
     * Carries the low four bits of each eased step between frames, so small remainders still add
     * up to a pixel.
     */
    private int scrollVelocity;
    private int scrollDelta;
    private int maxScroll;
    private int columns;
    private int gridLeft;
    private int rowCount;
    private int footerY;
    private static int totalItems;
    private static int selectedIndex;
    private static int[] columnX;
    private static int centerX;
    private static int spacing;
    private static int thumbWidth;
    private static int thumbHeight;
    private static int[] offsets;
    private int itemCount;
    /**
     * Chooses the slice of maps: false gives the first stage - mapOrder.length maps, true gives
     * the last mapOrder.length.
     */
    public boolean secondPage;
    private int savedScroll = 0;
    private boolean wasDragging = false;

    static {
        Static.regClass(48);
        cinitclone();
    }

    public static void cinitclone() {
        selectedIndex = 0;
        spacing = 100;
        thumbWidth = 80;
        thumbHeight = 50;
        totalItems = LevelLoader.stage;
        // columnX is sized for every map, so show can fill it for either page as long as that page
        // has no more items than LevelLoader.stage.
        columnX = new int[LevelLoader.stage];
    }

    public final void smoothScroll() {
        if (this.scrollOffset != this.targetScroll) {
            // Adds four times the remaining gap to the velocity and moves by a sixteenth of it,
            // about a quarter of the gap per frame; >>4 and &15 split the velocity into a step and
            // a remainder even when it is negative. For example, offset 0 and target 100 move by
            // 25; the gap of 75 then gives 300, a step of 18 and a carry of 12.
            this.scrollDelta = this.targetScroll - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }

    }

    public final void show() {
        // With 10 maps and mapOrder.length 4, the first page has 6 items and the second has 4.
        this.itemCount = this.secondPage ? BattleScreen2.mapOrder.length : LevelLoader.stage - BattleScreen2.mapOrder.length;
        totalItems = this.itemCount;
        // Each cell is 90 pixels wide. gridLeft centres the grid and adds 40 to reach the first
        // cell's centre, so width 240 gives 2 columns and a first centre at x 70.
        this.columns = GameCanvas.width / 90;
        this.gridLeft = (GameCanvas.width - this.columns * 90 >> 1) + 40;
        BattleScreen.controller = new Camera();

        int index;
        for (index = 0; index < totalItems; index++) {
            columnX[index] = index * spacing;
        }

        centerX = GameCanvas.width >> 1;
        selectedIndex = totalItems / 2;
        this.footerY = (centerX - columnX[selectedIndex]) / 2;
        if (offsets == null) {
            int[] weights = new int[3];
            weights[1] = 1;
            weights[2] = 1;
            offsets = new int[]{-50, 100, 190};
            int[] positions = new int[3];
            positions[0] = -20;
            positions[2] = 130;
        }

        this.leftCommand = new MenuItem(Strings.chooseText(), new GallerySelectAction(this));
        this.rightCommand = new MenuItem(Strings.backText(), new CloseAction2(this));
        // footerY ends as the bottom edge of the visible grid, five pixels above the command bar.
        this.footerY = GameCanvas.height - (5 + commandBarHeight);
        // Ceiling division: 5 items in 2 columns make 3 rows.
        this.rowCount = this.itemCount / this.columns;
        if (this.itemCount % this.columns != 0) {
            this.rowCount++;
        }

        // Rows are 57 pixels apart, with 40 more for the margin. With 3 rows and footerY 295 the
        // result is 211 - 295 = -84, which clamps to 0, so a grid that fits does not scroll.
        this.maxScroll = this.rowCount * 57 + 40 - this.footerY;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // Sets the first targetScroll for the middle item chosen above.
        this.clampScroll();
        super.show();
    }

    protected final void select() {
        GameCanvas.showMessage(Strings.requestText());
        // Maps on the second page follow those of the first. With 10 maps and mapOrder.length 4,
        // second-page index 2 is map 8.
        int pageOffset = this.secondPage ? LevelLoader.stage - BattleScreen2.mapOrder.length : 0;
        int mapIndex;
        if (selectedIndex >= 0 && selectedIndex < this.itemCount && (mapIndex = selectedIndex + pageOffset) != -1) {
            Network.getInstance().selectMap((byte) mapIndex);
            GameCanvas.showMessage(Strings.waitingText());
        }

    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        // The top 20 pixels lie outside the clip, so the scrolled grid never draws over the title
        // bar.
        g.setClip(0, 20, GameCanvas.width, GameCanvas.height - 20);
        g.translate(0, -this.scrollOffset);
        int pageOffset = this.secondPage ? LevelLoader.stage - BattleScreen2.mapOrder.length : 0;

        for (int index = 0; index < this.itemCount; index++) {
            int x = index % this.columns;
            int y = index / this.columns;
            x = x * 90 + this.gridLeft;
            // Cell centres are column * 90 from gridLeft and row * 57 from 60; clampScroll and tap
            // handling use the same 57 pixel pitch.
            y = y * 57 + 60;
            if (index == selectedIndex) {
                g.setColor(3684546);
                // The highlight frame reaches 5 pixels past the thumbnail on every side.
                g.fillRect(x - (thumbWidth >> 1) - 5, y - (thumbHeight >> 1) - 5, thumbWidth + 10, thumbHeight + 10);
            }

            g.setColor(16777215);
            g.fillRect(x - (thumbWidth >> 1) + 1, y - (thumbHeight >> 1) + 1, thumbWidth - 2, thumbHeight - 2);

            // Images are anchored at their centre (HCENTER | VCENTER = 3). An exception for one
            // cell, such as an index past mapImages, skips only that cell's image.
            try {
                if (BattleScreen2.mapImages[index + pageOffset] != null) {
                    g.drawImage(BattleScreen2.mapImages[index + pageOffset], x, y, 3);
                    g.drawImage(BattleScreen2.mapFrame, x, y, 3);
                }
            } catch (Exception ignored) {
            }
        }

        // Undoes the clip and the scroll translation before drawing the fixed title bar and the
        // commands.
        g.setClip(0, 0, 1000, 1000);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setColor(1133755);
        g.fillRect(0, 0, GameCanvas.width, 20);
        // Shows the one-based position on this page, followed by the name of the global map.
        Fonts.text.drawString(g, String.valueOf(selectedIndex + 1) + ". " + LevelLoader.names[selectedIndex + pageOffset], GameCanvas.width >> 1, 2, 2);
        super.paint(g);
    }

    private void clampScroll() {
        int row;
        // Puts the selected row near mid-screen. For example, index 5 with 2 columns is row 2, so
        // 174 minus (height / 2 - commandBarHeight).
        this.targetScroll = (row = selectedIndex / this.columns) * 57 + 60 - (GameCanvas.height / 2 - commandBarHeight);
        if (this.targetScroll > this.maxScroll) {
            this.targetScroll = this.maxScroll;
        }

        if (this.targetScroll < 0) {
            this.targetScroll = 0;
        }

        // At the first and last item the view jumps instead of easing, so a wrap from one end to
        // the other does not sweep through the whole list.
        if (selectedIndex == this.itemCount - 1 || selectedIndex == 0) {
            this.scrollOffset = this.targetScroll;
        }

    }

    public final void handleInput() {
        try {
            super.handleInput();
            // Up and down move by a whole row. Leaving the grid wraps to the far end rather than
            // to the same column, so up from index 1 with 2 columns selects the last item.
            if (GameCanvas.keys[2]) {
                selectedIndex -= this.columns;
                if (selectedIndex < 0) {
                    selectedIndex = this.itemCount - 1;
                }

                this.clampScroll();
            }

            if (GameCanvas.keys[8]) {
                selectedIndex += this.columns;
                if (selectedIndex > this.itemCount - 1) {
                    selectedIndex = 0;
                }

                this.clampScroll();
            }

            // Left and right step by one and wrap using totalItems, which show sets equal to
            // itemCount.
            if (GameCanvas.keys[4]) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = totalItems - 1;
                }

                this.footerY = (centerX - columnX[selectedIndex]) / 2;
                this.clampScroll();
            }

            if (GameCanvas.keys[6]) {
                selectedIndex++;
                if (selectedIndex >= totalItems) {
                    selectedIndex = 0;
                }

                this.footerY = (centerX - columnX[selectedIndex]) / 2;
                this.clampScroll();
            }

            Screen.updateNotice();
            if (GameCanvas.pointerDragging) {
                // The offset at the start of a drag is kept so the target follows the finger:
                // saved 40, a press at y 200 and a pointer now at y 150 give 90, then clamped.
                if (!this.wasDragging) {
                    this.savedScroll = this.scrollOffset;
                    this.wasDragging = true;
                }

                this.targetScroll = this.savedScroll + (GameCanvas.pressY - GameCanvas.pointerY);
                if (this.targetScroll < 0) {
                    this.targetScroll = 0;
                }

                if (this.targetScroll > this.maxScroll) {
                    this.targetScroll = this.maxScroll;
                }
            }

            if (GameCanvas.pointerReleased) {
                this.wasDragging = false;
                // A release within 10 pixels of the press counts as a tap, not a drag.
                if (Math.abs(GameCanvas.pressY - GameCanvas.pointerY) < 10) {
                    int tapOffset = lineHeight + 5;
                    // Row comes from (targetScroll + pointerY - lineHeight - 5) / 57 and column
                    // from (pointerX - gridLeft + 45) / 90, at most the last column. Tapping the
                    // selected cell runs the left command, or else the center one.
                    int tapCol = (GameCanvas.pointerX - this.gridLeft + 45) / 90;
                    if (tapCol > this.columns - 1) {
                        tapCol = this.columns - 1;
                    }

                    int tapped = (this.targetScroll + GameCanvas.pointerY - tapOffset) / 57 * this.columns + tapCol;
                    if (tapped == selectedIndex) {
                        if (this.leftCommand != null) {
                            this.leftCommand.action.perform();
                        } else if (this.centerCommand != null) {
                            this.centerCommand.action.perform();
                        }
                    }

                    // The tapped cell becomes selected even when its action has just run; taps
                    // above the grid clamp to the first item.
                    selectedIndex = tapped;
                    if (tapped < 0) {
                        selectedIndex = 0;
                    }

                    // A tap past the last map selects the last one, as the level list does.
                    if (selectedIndex < this.itemCount) {
                        return;
                    }

                    selectedIndex = this.itemCount - 1;
                    return;
                }
            }
        } catch (Exception ignored) {
        }

    }

    public final void update() {
        // Runs each frame to advance the eased scroll.
        this.smoothScroll();
    }

    /**
     * Drops the static arrays and sizes. cinitclone must run again before show, because show
     * writes into columnX.
     */
    public static void clears() {
        instance = null;
        totalItems = 0;
        selectedIndex = 0;
        columnX = null;
        centerX = 0;
        spacing = 0;
        thumbWidth = 0;
        thumbHeight = 0;
        offsets = null;
    }
}
