/*
 * Shows a screen with a grid of twelve slots in four columns, title labels above it, the player's
 * coin and gem totals below, and the shared effect list from BattleScreen.sprites drawn over them.
 * show() must run before the first paint or update: it allocates slots, clears the effect list,
 * resets the slot codes and editable mode, and records the previous screen for going back. Each
 * frame update() advances the blink counter, the popup, every slot and every effect, while
 * updateKeys() moves the selection with keys or a tap. readOnly decides, through initButtons(),
 * which soft buttons exist.
 */
package game.ui;

import game.ui.GameCanvas;
import b.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GridMenu extends BaseScreen {
    /**
     * Null until show() allocates twelve entries; an empty entry is painted as a closed box.
     */
    public GridSlot[] slots;
    int iBlinkCnt;
    private int iItemSize;
    private int iColCnt;
    private int iSlotsBeginY;
    private int iSlotsBeginX;
    /**
     * Shared by every instance; update() drops it once its timeLeft goes below zero.
     */
    public static Popup popup;
    private int slotCount = 12;
    public int[] slotCodes = new int[this.slotCount];
    public int selected;
    public boolean readOnly;
    public static GridMenu instance;
    boolean beginBlink;
    /**
     * Must be non-null before paint, which draws each entry on its own 20-pixel row from the top.
     */
    public static String[] labels;
    int pageIndex;

    public GridMenu() {
        this.iBlinkCnt = 0;
        // Cells are 50 pixels on screens at least 240 wide, else 40. Slots are drawn centred, so
        // the start X is the left margin of the centred grid plus half a cell: width 240 gives
        // (240 - 200) / 2 + 25 = 45.
        this.iItemSize = GameCanvas.w >= 240 ? 50 : 40;
        this.iColCnt = 4;
        this.iSlotsBeginX = ((GameCanvas.w - (this.iItemSize * this.iColCnt)) / 2) + (this.iItemSize / 2);
        // Portrait screens leave 70 pixels above the grid and landscape screens 40; screens
        // narrower than 200 use 25, which with 40-pixel cells gives 45.
        this.iSlotsBeginY = (GameCanvas.w <= GameCanvas.h ? 70 : 40) + (this.iItemSize / 2);
        if (GameCanvas.w < 200) {
            this.iSlotsBeginY = 25 + (this.iItemSize / 2);
        }
        initButtons();
    }

    /**
     * Editable mode gets a done button on ok and no left button; read-only mode gets a back button
     * on left and no ok. The open button on right exists in both, so call this again after
     * changing readOnly.
     */
    public final void initButtons() {
        if (this.readOnly) {
            this.left = new MenuItem(Strings.backText(), new MenuAction(this));
        } else {
            this.left = null;
        }
        this.right = new MenuItem(Strings.openText(), new GridSelectAction(this));
        if (!this.readOnly) {
            this.ok = new MenuItem("Xong", new GridDoneAction(this));
        } else {
            this.ok = null;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        Sprites.paintBackground(graphics);
        for (int i = 0; i < labels.length; i++) {
            Fonts.large.drawString(graphics, labels[i], GameCanvas.w / 2, 5 + (i * 20), 3);
        }
        int i2 = 0;
        int i3 = 0;
        if (popup != null) {
            popup.paint(graphics);
        }
        // i2 and i3 are the column and row of slot i4, wrapping to the next row after iColCnt
        // columns; every position is a cell centre.
        for (int i4 = 0; i4 < this.slotCount; i4++) {
            int i5 = this.iSlotsBeginX + (i2 * this.iItemSize);
            int i6 = this.iSlotsBeginY + (i3 * this.iItemSize);
            // The highlight is a square four pixels wider than the box image, centred on the cell
            // and filled before the slot so it shows as a border.
            if (i4 == this.selected && !this.readOnly) {
                graphics.setColor(3374591);
                graphics.fillRect((i5 - 2) - (Tower.boxImage.getWidth() / 2), (i6 - 2) - (Tower.boxImage.getWidth() / 2), Tower.boxImage.getWidth() + 4, Tower.boxImage.getWidth() + 4);
            }
            if (this.slots[i4] != null) {
                this.slots[i4].paint(graphics, i5, i6);
            } else {
                graphics.drawImage(Tower.boxImage, i5, i6, 3);
            }
            i2++;
            if (i2 == this.iColCnt) {
                i3++;
                i2 = 0;
            }
        }
        GameState gameState = TerrainMidlet.gameState;
        // The totals line sits 20 pixels above the soft-button bar.
        Fonts.small.drawString(graphics, new StringBuffer(String.valueOf(gameState.coins)).append(" ").append(Strings.coinsText()).append(" - ").append(gameState.gems).append(" ").append(Strings.gemsText()).toString(), 5, (GameCanvas.h - barHeight) - 20, 0);
        for (int i7 = 0; i7 < BattleScreen.sprites.size(); i7++) {
            ((Effect) BattleScreen.sprites.elementAt(i7)).paint(graphics);
        }
        // Drawn last so the soft buttons lie over the grid and effects.
        super.paint(graphics);
    }

    public final void update() {
        if (this.beginBlink) {
            this.iBlinkCnt++;
            // Blinking lasts 20 frames, then stops and the counter resets.
            if (this.iBlinkCnt == 20) {
                this.iBlinkCnt = 0;
                this.beginBlink = false;
            }
        }
        if (popup != null) {
            popup.update();
            if (popup.timeLeft < 0) {
                popup = null;
            }
        }
        for (int i = 0; i < 12; i++) {
            if (this.slots[i] != null) {
                this.slots[i].update();
            }
        }
        for (int i2 = 0; i2 < BattleScreen.sprites.size(); i2++) {
            ((Effect) BattleScreen.sprites.elementAt(i2)).update();
        }
    }

    public final void show() {
        // Replaces the shared effect list, dropping effects left over from the previous screen.
        BattleScreen.sprites = new Vector();
        this.slotCodes = new int[this.slotCount];
        this.slots = new GridSlot[12];
        this.readOnly = false;
        this.pageIndex = 0;
        initButtons();
        // Taken before this screen becomes current, so back returns to the screen that opened it.
        super.setBackScreen(GameCanvas.currentScreen);
    }

    @Override
    public final void updateKeys() {
        super.updateKeys();
        // In read-only mode only the base class handles keys and the selection stays put.
        if (this.readOnly) {
            return;
        }
        if (GameCanvas.keyPressed[4]) {
            GameCanvas.keyPressed[4] = false;
            // Left and right wrap around all twelve slots: left from 0 goes to 11, right from 11
            // goes to 0.
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.slotCount - 1;
            }
        }
        if (GameCanvas.keyPressed[6]) {
            GameCanvas.keyPressed[6] = false;
            this.selected++;
            if (this.selected > this.slotCount - 1) {
                this.selected = 0;
            }
        }
        if (GameCanvas.keyPressed[8]) {
            GameCanvas.keyPressed[8] = false;
            // Down and up move a whole row and clamp instead of wrapping: 9 down gives 13, clamped
            // to 11; 2 up gives -2, clamped to 0.
            this.selected += this.iColCnt;
            if (this.selected > this.slotCount - 1) {
                this.selected = this.slotCount - 1;
            }
        }
        if (GameCanvas.keyPressed[2]) {
            GameCanvas.keyPressed[2] = false;
            this.selected -= this.iColCnt;
            if (this.selected < 0) {
                this.selected = 0;
            }
        }
        if (GameCanvas.pointerClicked) {
            // slot index under the pointer: row * columns + column
            int i = ((((GameCanvas.pointerY - this.iSlotsBeginY) + (this.iItemSize / 2)) / this.iItemSize) * this.iColCnt) + ((GameCanvas.pointerX - this.iSlotsBeginX) + (this.iItemSize / 2)) / this.iItemSize;
            // With 50-pixel cells starting at (45, 95), a tap at (100, 160) gives row (160 - 95 +
            // 25) / 50 = 1 and column (100 - 45 + 25) / 50 = 1, so index 5. Only -1 ends handling
            // early; other out-of-range indexes are clamped below.
            if (i == -1) {
                return;
            }
            // Tapping the slot that is already selected opens it through the right button's
            // action.
            if (i == this.selected && this.right != null) {
                this.right.action.perform();
            }
            this.selected = i;
            if (this.selected < 0) {
                this.selected = 0;
            }
            if (this.selected > this.slotCount - 1) {
                this.selected = this.slotCount - 1;
            }
        }
    }

    /**
     * Returns the first slot holding itemId, or null when none does.
     */
    public final GridSlot getSlot(int itemId) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].iItemId == itemId) {
                return this.slots[i];
            }
        }
        return null;
    }

    public static void cinitclone() {
    }

    /**
     * Resets the shared static state of the screen.
     */
    public static void clears() {
        instance = null;
        labels = null;
        popup = null;
    }

    static {
        // Registers the class with Static, then runs cinitclone, which does nothing here.
        Static.regClass(28);
        cinitclone();
    }
}
