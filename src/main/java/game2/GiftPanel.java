/*
 * Gift-picking screen that lays out twelve gift slots in a centred grid of four columns. Arrow
 * keys or taps move the `selected` index, and pressing the centre command or tapping the same cell
 * again claims that slot through GiftClaimListener. `update` runs the shake counter that the
 * listener checks, ticks every slot animation and drops the overlay once it expires. The
 * `finished` flag decides which soft commands `initButtons` creates. `reset` clears values, slots
 * and sprites, then shows the panel again.
 */
package game2;

import d.coreLG.GameCanvas;
import d.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GiftPanel extends BaseScreen {

    public GiftPanel() {
        // Worked case: with a 240-wide screen the cell is 50, so originX = (240 - 200) / 2 + 25 =
        // 45. That is the centre of the first column, because the slot images are drawn
        // centre-anchored.
        cellSize = GameCanvas.screenWidth >= 240 ? 50 : 40;
        columns = 4;
        originX = (GameCanvas.screenWidth - cellSize * columns) / 2 + cellSize / 2;
        // Portrait screens start the grid lower (70) than landscape ones (40). The cell/2 shift
        // turns the top edge into a centre point.
        originY = (GameCanvas.screenWidth <= GameCanvas.screenHeight ? 70 : 40) + cellSize / 2;
        if (GameCanvas.screenWidth < 200) {
            originY = 25 + cellSize / 2;
        }
        initButtons();
    }

    /**
     * Must be called again whenever `finished` changes. Unfinished panels get only "Xong" on the
     * left; finished panels get only close on the right. The open command is always present.
     */
    public final void initButtons() {
        if (finished) {
            rightCommand = new MenuItem(Strings.closeLabel(), new PanelOkListener(this));
        } else {
            rightCommand = null;
        }
        centerCommand = new MenuItem(Strings.openLabel(), new GiftClaimListener(this));
        if (!finished) {
            leftCommand = new MenuItem("Xong", new PanelDoneListener(this));
        } else {
            leftCommand = null;
        }
    }

    public final void paint(Graphics g) {
        ((Backdrop) null).paintBackground(g);
        for (int i = 0; i < messages.length; i++) {
            // Message lines are stacked 20 pixels apart from y = 5.
            TextRenderer.titleFont.drawString(g, messages[i], GameCanvas.screenWidth / 2, 5 + i * 20, 3);
        }
        int ix = 0;
        int iy = 0;
        if (overlay != null) {
            overlay.paint(g);
        }
        // Slots fill the grid row by row: ix wraps at `columns`, which moves iy down one row.
        for (int i = 0; i < slotCount; i++) {
            int sx = originX + ix * cellSize;
            int sy = originY + iy * cellSize;
            if (i == selected && !finished) {
                g.setColor(0x337dff);
                // The highlight box is 2 pixels larger than the gift image on every side. It is
                // centred on the same point as the image.
                g.fillRect(sx - 2 - ((Tower) null).image.getWidth() / 2, sy - 2 - ((Tower) null).image.getWidth() / 2, ((Tower) null).image.getWidth() + 4, ((Tower) null).image.getWidth() + 4);
            }
            if (slots[i] != null) {
                slots[i].draw(g, sx, sy);
            } else {
                // An empty slot shows the closed gift image.
                g.drawImage(((Tower) null).image, sx, sy, 3);
            }
            ix++;
            if (ix == columns) {
                iy++;
                ix = 0;
            }
        }
        PlayerState s = TerrainMidlet.player;
        TextRenderer.smallFont.drawString(g, new StringBuffer().append(s.coins).append(" ").append(Strings.coinUnit()).append(" - ").append(s.gems).append(" ").append(Strings.gemUnit()).toString(), 5, GameCanvas.screenHeight - BaseScreen.commandBarHeight - 20, 0);
        for (int i = 0; i < BattleScreen.sprites.size(); i++) {
            ((Explosion) BattleScreen.sprites.elementAt(i)).paint(g);
        }
        super.paint(g);
    }

    public final void update() {
        // The shake lasts exactly 20 frames. Returning animTick to 0 is what lets
        // GiftClaimListener accept the next claim.
        if (shaking) {
            animTick++;
            if (animTick == 20) {
                animTick = 0;
                shaking = false;
            }
        }
        if (overlay != null) {
            overlay.update();
            if (overlay.life < 0) {
                overlay = null;
            }
        }
        // Loops a fixed 12 times, which matches the length of the `slots` array made in `reset`.
        for (int i = 0; i < 12; i++) {
            if (slots[i] != null) {
                slots[i].tick();
            }
        }
        for (int i = 0; i < BattleScreen.sprites.size(); i++) {
            ((Explosion) BattleScreen.sprites.elementAt(i)).update();
        }
    }

    public final void reset() {
        BattleScreen.sprites = new Vector();
        // New values start at 0, not -1, so every slot counts as unclaimed again.
        slotValues = new int[slotCount];
        slots = new GiftSlot[12];
        finished = false;
        claimedCount = 0;
        initButtons();
        super.show(GameCanvas.currentScreen);
    }

    public final void handleKeys() {
        super.handleKeys();
        if (finished) {
            return;
        }
        // Left and right move one slot and wrap around the ends. Up and down jump a whole row and
        // clamp to the first or last slot instead of wrapping.
        if (GameCanvas.keys[4]) {
            GameCanvas.keys[4] = false;
            selected--;
            if (selected < 0) {
                selected = slotCount - 1;
            }
        }
        if (GameCanvas.keys[6]) {
            GameCanvas.keys[6] = false;
            selected++;
            if (selected > slotCount - 1) {
                selected = 0;
            }
        }
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            selected += columns;
            if (selected > slotCount - 1) {
                selected = slotCount - 1;
            }
        }
        if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            selected -= columns;
            if (selected < 0) {
                selected = 0;
            }
        }
        if (GameCanvas.pointerPressed) {
            // map the touch point to a grid cell
            int hx = (GameCanvas.pointerX - originX + cellSize / 2) / cellSize;
            int hy = (GameCanvas.pointerY - originY + cellSize / 2) / cellSize;
            int newSelected = hx + hy * columns;
            if (newSelected == -1) {
                return;
            }
            // Tapping the cell that is already selected claims it. The first tap on a cell only
            // selects it.
            if (newSelected == selected && centerCommand != null) {
                centerCommand.action.run();
            }
            // Taps outside the grid are clamped to the first or last slot rather than ignored.
            selected = newSelected;
            if (selected < 0) {
                selected = 0;
            }
            if (selected > slotCount - 1) {
                selected = slotCount - 1;
            }
        }
    }

    private int columns;
    private int cellSize;
    private int originX;
    private int originY;
    /**
     * Read and written by GiftClaimListener as the slot to claim.
     */
    public int selected;
    private int slotCount = 12;
    /**
     * -1 marks a slot that has been claimed.
     */
    public int[] slotValues = new int[slotCount];
    int claimedCount;
    public boolean finished;
    public static String[] messages;
    boolean shaking;
    /**
     * Frames elapsed in the current shake. It is 0 when no shake is running.
     */
    int animTick = 0;
    public static GiftPanel instance;
    public static Overlay overlay;
    public GiftSlot[] slots;

    /**
     * Linear scan that returns the first non-null slot with a matching slotId, or null if none
     * matches.
     */
    public final GiftSlot getSlot(int slotId) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].slotId == slotId) {
                return slots[i];
            }
        }
        return null;
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(28);
        cinitclone();
    }

    /**
     * Drops the static references so the next use starts from empty state.
     */
    public static void clears() {
        instance = null;
        messages = null;
        overlay = null;
    }

}
