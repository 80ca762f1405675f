/*
 * Screen showing a grid of 12 boxes in 4 columns, the player's gold and gems, the shared
 * BattleScreen sprites and an optional TurnManager effect. reset clears slots and ids, leaves
 * read-only mode and shows the screen over the current one. In editable mode, arrow keys and taps
 * move the selection, the center command acts on it and the right command finishes. In read-only
 * mode, input stops after the base handling and only the back and select commands are offered.
 * update ticks the blink counter, the effect, each slot and every shared sprite.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridScreen extends Screen {

    public static ItemGridScreen instance;
    public static String[] labels;
    private int slotCount = 12;
    public static TurnManager effect;
    public int[] slotIds;
    int pendingSlot;
    private int columns;
    private int cellSize;
    private int gridX;
    private int gridY;
    public int selected;
    public boolean readOnly;
    int blinkTicks;
    boolean blinking;
    public GridSlot[] slots;

    static {
        Static.regClass(28);
        cinitclone();
    }

    public ItemGridScreen() {
        blinkTicks = 0;
        slotIds = new int[slotCount];
        // Cells are 50 px on screens at least 240 wide, else 40; gridX and gridY are the centre of
        // the first cell, since slots draw centred. Example: width 240 gives gridX = (240 - 200) /
        // 2 + 25 = 45.
        cellSize = GameCanvas.width >= 240 ? 50 : 40;
        columns = 4;
        gridX = (GameCanvas.width - cellSize * columns) / 2 + cellSize / 2;
        // Portrait screens start the grid at 70, landscape at 40, and screens narrower than 200 px
        // at 25, each plus half a cell.
        gridY = (GameCanvas.width <= GameCanvas.height ? 70 : 40) + cellSize / 2;

        if (GameCanvas.width < 200) {
            gridY = 25 + cellSize / 2;
        }

        initCommands();
    }

    /**
     * Builds the commands from readOnly, so it must run again whenever readOnly changes: read-only
     * gets Back and Select, editable gets Select and "Xong" with no left command.
     */
    public final void initCommands() {
        if (readOnly) {
            leftCommand = new MenuItem(Strings.backLabel(), new GridCommandListener(this));
        } else {
            leftCommand = null;
        }

        centerCommand = new MenuItem(Strings.selectLabel(), new GridSelectListener(this));

        if (!readOnly) {
            rightCommand = new MenuItem("Xong", new GridDoneListener(this));
        } else {
            rightCommand = null;
        }
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);

        int headerY = 5;

        // Header lines are centred and stacked 20 px apart, starting at y 5.
        for (int i = 0; i < labels.length; i++) {
            Fonts.titleFont.drawString(g, labels[i], GameCanvas.width / 2, headerY + i * 20, 3);
        }

        int col = 0;
        int row = 0;

        if (effect != null) {
            effect.paint(g);
        }

        for (int i = 0; i < slotCount; i++) {
            int sx = gridX + col * cellSize;
            int sy = gridY + row * cellSize;

            // The highlight square is the box image width plus 2 px on every side, and it is drawn
            // only in editable mode.
            if (i == selected && !readOnly) {
                g.setColor(0x337DFF);
                g.fillRect(sx - 2 - ObserverUnit.boxImage.getWidth() / 2,
                           sy - 2 - ObserverUnit.boxImage.getWidth() / 2,
                           ObserverUnit.boxImage.getWidth() + 4,
                           ObserverUnit.boxImage.getWidth() + 4);
            }

            if (slots[i] != null) {
                slots[i].draw(g, sx, sy);
            } else {
                g.drawImage(ObserverUnit.boxImage, sx, sy, 3);
            }

            // Row-major walk, so slot i sits at row i / 4, column i % 4.
            col++;
            if (col == columns) {
                row++;
                col = 0;
            }
        }

        PlayerData pd = TerrainMidlet.player;
        String status = new StringBuffer(String.valueOf(pd.gold)).append(" ").append(Strings.goldLabel()).append(" - ").append(pd.gems).append(" ").append(Strings.gemLabel()).toString();
        Fonts.smallFont.drawString(g, status, 5, GameCanvas.height - Screen.commandBarHeight - 20, 0);

        // This sprite list is shared with BattleScreen and replaced by reset.
        for (int i = 0; i < BattleScreen.sprites.size(); i++) {
            Effect sp = (Effect) BattleScreen.sprites.elementAt(i);
            sp.paint(g);
        }

        super.paint(g);
    }

    public final void update() {
        // blinking lasts 20 ticks, then clears itself and resets the counter.
        if (blinking) {
            blinkTicks++;
            if (blinkTicks == 20) {
                blinkTicks = 0;
                blinking = false;
            }
        }

        if (effect != null) {
            effect.update();
            // The effect is dropped once its life goes negative, so paint stops drawing it.
            if (effect.life < 0) {
                effect = null;
            }
        }

        for (int i = 0; i < 12; i++) {
            if (slots[i] != null) {
                slots[i].update();
            }
        }

        for (int i = 0; i < BattleScreen.sprites.size(); i++) {
            Effect sp = (Effect) BattleScreen.sprites.elementAt(i);
            sp.update();
        }
    }

    /**
     * A fresh GridSlot array makes every cell draw as a plain box until filled. readOnly is
     * cleared before initCommands so the editable commands are installed.
     */
    public final void reset() {
        BattleScreen.sprites = new Vector();
        slotIds = new int[slotCount];
        slots = new GridSlot[12];
        readOnly = false;
        pendingSlot = 0;
        initCommands();
        super.show(GameCanvas.currentScreen);
    }

    public final void handleInput() {
        super.handleInput();

        if (readOnly) {
            return;
        }

        // Left and right wrap around all 12 cells; up and down move a whole row and clamp at the
        // first or last cell instead of wrapping, e.g. 10 + 4 becomes 11.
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

        if (GameCanvas.pointerReleased) {
            // Map the touch point to the nearest grid cell
            int rowIndex = (GameCanvas.pointerY - gridY + cellSize / 2) / cellSize;
            int colIndex = (GameCanvas.pointerX - gridX + cellSize / 2) / cellSize;
            // Adding half a cell before dividing picks the nearest cell centre. Example with gridX
            // 45 and cellSize 50: pointerX 100 gives (100 - 45 + 25) / 50 = 1. Only index -1
            // returns early; other out-of-range values are clamped to 0..11 below.
            int index = rowIndex * columns + colIndex;

            if (index == -1) {
                return;
            }
            // Tapping the already selected cell triggers its command
            if (index == selected && centerCommand != null) {
                // perform runs while selected still holds the tapped index.
                centerCommand.action.perform();
            }

            selected = index;

            if (selected < 0) {
                selected = 0;
            }
            if (selected > slotCount - 1) {
                selected = slotCount - 1;
            }
        }
    }

    /**
     * Returns the first slot holding itemId, skipping empty cells, or null when none matches.
     */
    public final GridSlot findSlot(int itemId) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].itemId == itemId) {
                return slots[i];
            }
        }
        return null;
    }

    public static void cinitclone() {
    }

    /**
     * Only the static references are reset; cinitclone has nothing to rebuild.
     */
    public static void clears() {
        instance   = null;
        labels     = null;
        effect     = null;
    }
}
