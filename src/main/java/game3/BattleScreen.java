/*
 * Runs a pre-match lobby screen: a Vector of PlayerData seats drawn as sprites, a board of eight
 * slot states with a selection cursor, an optional popup board, an item dialog, a chat panel, and
 * soft-key commands that are re-chosen on every refresh. Static images and labels are loaded once
 * by the static initializer through cinitclone, map previews arrive later through loadMaps, and
 * clears drops them all. Callers push seat data through setUnits, setCurrentId, markReadyUnits,
 * removeUnit and moveUnit. updateInput reads pointer and keys, refreshMenus picks the commands and
 * steps the timers, and paintScreen draws everything in layers. The static accessors at the end
 * let command classes in this package read and change the private state.
 */
package game3;

import game3.coreLG.GameCanvas;
import game3.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
    public static BattleScreen instance;

    public static String[] stageNames;

    /**
     * Shown in the header as "<gold label>: n".
     */
    public static byte gold;
    /**
     * Value 7 draws every seat at slot 0's position and offers the start-game command; value 5
     * picks the large name font for every seat and draws the stage sprite on tall screens.
     */
    public static byte mode;

    /**
     * PlayerData entries indexed by seat; an empty seat keeps its entry with id -1. In any mode
     * other than 7, paintScreen reads indexes 0 to 7, so the Vector must hold at least eight
     * entries. setUnits replaces this reference with the caller's Vector.
     */
    public Vector units = new Vector();
    public Vector pendingUnits = new Vector();

    // UI and map resources.
    public static Image[] mapImages;
    /**
     * Icon strip cut by drawHearts into 24x16 cells stacked vertically, one every 16 pixels.
     */
    private static Image iconStrip;
    /**
     * Sheet cut by drawIcon into 12x12 cells stacked vertically.
     */
    private static Image spriteSheet;
    public static Image groundTile;
    public static Image mapFrame;
    private static Image lineTile;
    public static Image chatIcon;
    /**
     * Read with stageSprites and stageIndex only in mode 5; see paintScreen.
     */
    public static byte[] stageOrder;
    public static byte[] stageSprites;

    /**
     * Screen anchor of each of the eight seats, filled in by the constructor: even indexes sit on
     * the left edge and odd indexes mirror them on the right.
     */
    private int[] slotX;
    private int[] slotY;

    /**
     * Drawn with the unit suffix only when non-zero.
     */
    private int reward;
    /**
     * Id of the acting player. refreshMenus compares it with the local player's id to choose
     * commands.
     */
    private int currentId;
    /**
     * Stays -1 until setUnits finds the local player or moveUnit moves them. refreshMenus passes
     * it to elementAt, so it must be a valid index by then.
     */
    private int currentIndex = -1;

    public static byte stageIndex;

    /**
     * Board states drawn by BoardRenderer, set by initSlots and saved by onLeave.
     */
    public int[] slotStates = new int[8];
    public static DialogBox dialog;

    private boolean dialogActive = false;
    private boolean warningActive = false;
    /**
     * Cursor over a grid of two rows and four columns, where slot = row * 4 + column.
     */
    private int selectedSlot;

    /**
     * Top-left of the compact board. A 300x50 box around it also opens the popup.
     */
    private int panelX = 0;
    private int panelY = 0;

    /**
     * Top-left of the popup board, whose cells are 40 pixels wide; updateInput uses the same
     * numbers.
     */
    private int popupY = 0;
    private int popupX = 0;

    public static ChatPanel chatPanel;

    private MenuItem chatItem;
    private MenuItem menuItem;
    private MenuItem shopItem;
    private MenuItem skillItem;
    private MenuItem homeItem;
    private MenuItem rankItem;
    private MenuItem infoItem;
    private MenuItem backItem;
    private MenuItem settingsItem;
    private MenuItem bagItem;
    private MenuItem exitItem;
    private MenuItem closeItem;
    private MenuItem helpItem;
    private MenuItem statsItem;

    public static Image[] frameSet;

    public static Image frameBack;
    public static Image frameFront;
    private static Image randomMapImage;
    public static Image[] portraits;

    /**
     * refreshMenus counts this down by one per call; setCooldown restarts it at 30.
     */
    private int cooldown = 0;
    /**
     * While non-zero, refreshMenus does not give a ready local player the start-round center
     * command.
     */
    public int delayTimer;
    /**
     * Set by a tap on the panel area and cleared only through clearPopup. While it is set, taps
     * pick popup cells and refreshMenus puts backItem in the center.
     */
    private boolean popupOpen;

    /**
     * Fills the static resources. It reads GameScreen and GameEntity images, so those must be
     * loaded before this class initialises. The three file images load in order inside one try
     * block: an IOException on one leaves it and any later ones null.
     */
    public static void cinitclone() {
        stageNames = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
        stageIndex = 0;

        portraits = new Image[5];
        portraits[0] = GameScreen.buttonImages[0];
        portraits[1] = GameScreen.buttonImages[1];
        portraits[2] = GameScreen.buttonImages[2];
        portraits[3] = GameScreen.buttonImages[3];
        portraits[4] = GameScreen.buttonImages[4];

        spriteSheet = GameScreen.quanhamImage;
        groundTile = GameScreen.menuBgImage;
        iconStrip = GameEntity.gunIconImage;
        try {
            randomMapImage = Image.createImage("/randomMap.png");
            lineTile = Image.createImage("/map/line.png");
            chatIcon = Image.createImage("/iconChat.png");
        } catch (IOException e) {
        }
    }

    // Load the map preview images and the map frame from the packed data.
    public static void loadMaps(byte[] data) {
        // Creates one preview per Level entry, named by the id plus ".png" (id 3 gives "3.png").
        // The array index matches Level.names, and paintScreen indexes both with stageIndex.
        ResourceManager.instance = new ResourceManager();
        mapImages = new Image[Level.count];
        new StringBuffer().append("[jg] MM.NUMBMAP= ").append(Level.count);
        MapLoader loader = new MapLoader(data);
        int i = 0;
        while (i < Level.count) {
            new StringBuffer().append("[jg] i= ").append(Level.ids[i]);
            mapImages[i] = loader.loadImage(new StringBuffer().append(String.valueOf(Level.ids[i])).append(".png").toString());
            i++;
        }
        mapFrame = loader.loadImage("khungmap.png");
    }

    /**
     * Marks every slot -2, then sets the first four to 0, 0, 1, 1. Indexes 4 to 7 keep -2.
     */
    private void initSlots() {
        for (int i = 0; i < slotStates.length; i++) {
            slotStates[i] = -2;
        }
        slotStates[0] = 0;
        slotStates[1] = 0;
        slotStates[2] = 1;
        slotStates[3] = 1;
    }

    /**
     * Returns a fresh board of eight zero states. Each call builds a new array, so callers never
     * share one.
     */
    public static int[] newSlotArray() {
        int[] states = new int[8];
        states[0] = 0;
        states[1] = 0;
        states[2] = 0;
        states[3] = 0;
        states[4] = 0;
        states[5] = 0;
        states[6] = 0;
        states[7] = 0;
        return states;
    }

    /**
     * Returns a separate copy, so changing the result leaves this screen's board as it is.
     */
    public final int[] copySlotStates() {
        int[] out = new int[slotStates.length];
        int i = 0;
        while (i < out.length) {
            out[i] = slotStates[i];
            i++;
        }
        return out;
    }

    /**
     * Replaces the entry in place without changing the size; index must be below units.size().
     */
    public final void setUnit(int index, PlayerData unit) {
        units.setElementAt(unit, index);
    }

    /**
     * Places seats 24 and 62 pixels in from each edge, on rows 128 and 80 pixels above the bottom.
     * On a 240x320 screen, seat 0 sits at (24,192), seat 1 at (216,192), seat 2 at (62,240) and
     * seat 7 at (216,240).
     */
    public BattleScreen() {
        slotX = new int[8];
        slotY = new int[8];
        slotX[0] = 24;
        slotY[0] = GameCanvas.screenHeight - 128;
        slotX[1] = GameCanvas.screenWidth - 24;
        slotY[1] = GameCanvas.screenHeight - 128;
        slotX[2] = 62;
        slotY[2] = GameCanvas.screenHeight - 80;
        slotX[3] = GameCanvas.screenWidth - 62;
        slotY[3] = GameCanvas.screenHeight - 80;
        slotX[4] = 62;
        slotY[4] = GameCanvas.screenHeight - 128;
        slotX[5] = GameCanvas.screenWidth - 62;
        slotY[5] = GameCanvas.screenHeight - 128;
        slotX[6] = 24;
        slotY[6] = GameCanvas.screenHeight - 80;
        slotX[7] = GameCanvas.screenWidth - 24;
        slotY[7] = GameCanvas.screenHeight - 80;

        initSlots();

        // Aligns the board to the right edge: its width is 18 cells plus a 5-pixel margin.
        panelX = GameCanvas.screenWidth - (BoardRenderer.cellSize * 18 + 5);
        panelY = ((GameCanvas.screenHeight - (BaseScreen.hudOffset + 42)) + 5);

        // Centers the popup roughly on screen. On 240x320 this gives popupX = 120 - 80 + 12 = 52
        // and popupY = 160 - 40 = 120.
        popupX = GameCanvas.screenWidth / 2 - 80 + 12;
        popupY = GameCanvas.screenHeight / 2 - 40;

        // chatPanel is static, so building a new screen replaces the panel used by any earlier
        // one. Compact screens lift it 20 pixels higher.
        chatPanel = new ChatPanel();
        chatPanel.lines = 2;
        chatPanel.y = GameCanvas.screenHeight - BaseScreen.footerHeight - 25;
        if (GameCanvas.compact) {
            chatPanel.y = GameCanvas.screenHeight - BaseScreen.footerHeight - 45;
        }
        chatPanel.x = GameCanvas.screenWidth - 4;
        chatPanel.width = BaseScreen.footerHeight + 2;
        chatPanel.visible = true;

        // Each MenuItem pairs a label with a command object holding this screen. refreshMenus
        // decides which of them become the left, center and right soft keys.
        homeItem = new MenuItem("Menu", new PlayerMenu(this));
        chatItem = new MenuItem("Chat", new SendChatCommand(this));
        rankItem = new MenuItem(Strings.exitLabel(), new ExitToMainCommand(this));
        infoItem = new MenuItem(Strings.selectPlayerLabel(), new SelectPlayerMenu(this));
        helpItem = new MenuItem(Strings.toggleModeLabel(), new ToggleModeCommand(this));
        statsItem = new MenuItem(Strings.returnLabel(), new ReturnCommand(this));
        skillItem = new MenuItem(Strings.startRoundLabel(), new StartRoundCommand(this));
        shopItem = new MenuItem(Strings.startGameLabel(), new StartGameCommand(this));
        menuItem = new MenuItem(Strings.confirmLabel(), new ConfirmSelectCommand(this));
        bagItem = new MenuItem(Strings.flagLabel(), new SetFlagCommand(this));
        exitItem = new MenuItem(Strings.resetLabel(), new ResetCommand(this));
        closeItem = new MenuItem(Strings.statsLabel(), new ShowStatsCommand(this));
        backItem = new MenuItem(Strings.itemSelectLabel(), new ItemSelectCommand(this));
        settingsItem = new MenuItem(Strings.flagLabel(), new CycleItemCommand(this));

        // Soft keys in place before the first refreshMenus call.
        leftCommand = homeItem;
        rightCommand = menuItem;
    }

    // Move a unit to another slot and keep the local player's index.
    public final void moveUnit(int id, byte targetIndex) {
        // id must be present in units, because indexOfUnit returns -1 otherwise. The entry is
        // written to the target slot first, and then a fresh PlayerData fills the slot it left.
        int fromIndex = indexOfUnit(id);
        units.setElementAt(units.elementAt(fromIndex), targetIndex);
        units.setElementAt(new PlayerData(), fromIndex);
        // Keeps currentIndex on the local player's seat so refreshMenus reads the right entry.
        if (id == TerrainMidlet.localPlayer.id) {
            currentIndex = targetIndex;
        }
        new StringBuffer().append("[jg] indexOfme= ").append(currentIndex);
    }

    /**
     * Linear scan that returns the first seat with the id, or -1.
     */
    private int indexOfUnit(int unitId) {
        for (int i = 0; i < units.size(); i++) {
            PlayerData unit = (PlayerData) units.elementAt(i);
            if (unit.id == unitId) {
                return i;
            }
        }
        return -1;
    }

    public final void updateInput() {
        if (GameCanvas.pointerPressed) {
            // The hit box runs 10 pixels above and left of the panel, 300 wide and 50 high.
            if (GameCanvas.inRegion(panelX - 10, panelY - 10, 300, 50)) {
                popupOpen = true;
            }
            if (popupOpen && !dialogActive) {
                if (GameCanvas.inRegion(popupX - 30, popupY - 30, 220, 140)) {
                    // Turns the tap into a cell of 40 pixels measured from 10 pixels above and
                    // left of the popup: row times 4 plus column. With popupX 52 and popupY 120, a
                    // tap at (135,145) gives row (145-110)/40 = 0 and column (135-42)/40 = 2, so
                    // slot 2.
                    int slot = ((GameCanvas.pointerY - (popupY - 10)) / 40 << 2) + ((GameCanvas.pointerX - (popupX - 10)) / 40);
                    if (selectedSlot != slot) {
                        selectedSlot = slot;
                    } else {
                        // A second tap on the selected cell runs the center command. While the
                        // popup is open, refreshMenus sets that command to backItem.
                        centerCommand.action.run();
                    }
                }
            }
        }
        if (dialogActive) {
            dialog.update();
        }
        // Only one direction is handled per call because of the else-if chain. Up and down move a
        // whole row of 4 and are clamped to 0 and 7.
        if (GameCanvas.keys[2]) {
            if (!dialogActive) {
                selectedSlot -= 4;
                if (selectedSlot < 0) {
                    selectedSlot = 0;
                }
            }
        } else if (GameCanvas.keys[8]) {
            if (!dialogActive) {
                selectedSlot += 4;
                if (selectedSlot > 7) {
                    selectedSlot = 7;
                }
            }
        } else if (GameCanvas.keys[4]) {
            if (!dialogActive) {
                // Moving left from 0 wraps to 7.
                selectedSlot--;
                if (selectedSlot < 0) {
                    selectedSlot = 7;
                }
            }
        } else if (GameCanvas.keys[6]) {
            if (!dialogActive) {
                selectedSlot++;
                // Moving right past a row end goes back to 0: from 3 it becomes 4, and 4 % 4 == 0,
                // so it resets to 0.
                if (selectedSlot % 4 == 0) {
                    selectedSlot = 0;
                }
            }
        }

        if (GameCanvas.pointerPressed) {
            // The top-left 50x50 box toggles the chat, which is where the chat icon is drawn on
            // compact screens.
            if (GameCanvas.inRegion(30, 0, 50, 50)) {
                chatPanel.toggle();
            }
        }

        // The base class handles its own input first, and the layout is then recomputed.
        super.updateInput();
        updateLayout();
    }

    /**
     * Steps both countdowns and rebuilds the soft keys from the current state. The later checks
     * override the earlier ones, so the popup has the final say.
     */
    public final void refreshMenus() {
        if (delayTimer > 0) {
            delayTimer--;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // With chat text pending, the keys become chat and send; otherwise the lobby commands
        // below apply.
        if (chatPanel.getText().equals("")) {
            leftCommand = homeItem;
            rightCommand = menuItem;
            // Another player is acting, so the right key starts the round, or starts the game in
            // mode 7. The label switches to ready once the local player's entry is marked ready.
            if (currentId != TerrainMidlet.localPlayer.id) {
                if (mode != 7) {
                    rightCommand = skillItem;
                } else {
                    rightCommand = shopItem;
                }
                skillItem.label = Strings.startRoundLabel();
                for (int i = 0; i < units.size(); i++) {
                    PlayerData unit = (PlayerData) units.elementAt(i);
                    if (unit.id == TerrainMidlet.localPlayer.id && unit.ready) {
                        skillItem.label = Strings.readyLabel();
                        if (delayTimer == 0) {
                            centerCommand = skillItem;
                        } else {
                            centerCommand = null;
                        }
                    }
                }
            } else {
                // The local player is acting, so the right key is the start-game command.
                rightCommand = shopItem;
                shopItem.label = Strings.startGameLabel();
            }
            // Final center choice: none when another player is acting and the local player's own
            // entry is ready; backItem otherwise. This reads the entry at currentIndex.
            if (currentId != TerrainMidlet.localPlayer.id && ((PlayerData) units.elementAt(currentIndex)).ready) {
                centerCommand = null;
            } else {
                centerCommand = backItem;
            }
            // With the dialog or warning up, the left key is cleared and the right key becomes
            // settingsItem.
            if (warningActive || dialogActive) {
                rightCommand = null;
                leftCommand = null;
            }
            if (dialogActive || warningActive) {
                rightCommand = settingsItem;
            }
            if (popupOpen) {
                centerCommand = backItem;
                rightCommand = bagItem;
                leftCommand = null;
            }
        } else {
            centerCommand = chatItem;
            rightCommand = chatPanel.sendCommand;
        }
        // The chat panel, dialog and effects update whichever branch ran.
        chatPanel.update();
        dialog.refresh();
        EffectManager.updateAll();
    }

    /**
     * Draws in layers: background, ground tiles every 32 pixels, effects, floor bands, seats,
     * header text, bottom HUD, board, popup, dialog, warning and chat, then the base class last.
     */
    public final void paintScreen(Graphics g) {
        int tileX;
        int lineIndex;
        Background.draw(g);

        tileX = 0;
        while (tileX < GameCanvas.screenWidth) {
            g.drawImage(groundTile, tileX, GameCanvas.screenHeight - 96 - 15, 0);
            tileX += 32;
        }

        EffectManager.renderAll(g);

        // Compact screens lift the floor bands by 20 pixels; the shift is undone below.
        if (GameCanvas.compact) {
            g.translate(0, -15);
            g.translate(0, -5);
        }

        g.setColor(12965614);
        g.fillRect(0, GameCanvas.screenHeight - 96, GameCanvas.screenWidth, 45);

        lineIndex = 0;
        // Draws as many 33-pixel line pieces as fit in the screen width.
        while (lineIndex < GameCanvas.screenWidth / lineTile.getWidth()) {
            g.drawRegion(lineTile, 0, 16, 33, 8, 0, 33 + lineIndex * 33, GameCanvas.screenHeight - 96, 0);
            lineIndex++;
        }

        g.fillRect(0, GameCanvas.screenHeight - 68, GameCanvas.screenWidth, 68);
        g.fillRect(0, GameCanvas.screenHeight - 96 - 12, 75, 45);
        g.fillRect(GameCanvas.screenWidth - 75, GameCanvas.screenHeight - 96 - 12, 75, 45);
        g.setColor(6985149);
        g.drawRect(-1, GameCanvas.screenHeight - 96 - 12, 76, 45);
        g.drawRect(GameCanvas.screenWidth - 76, GameCanvas.screenHeight - 96 - 12, 76, 45);
        g.setColor(9289);
        g.drawLine(76, GameCanvas.screenHeight - 96 - 12, 76, GameCanvas.screenHeight - 96 + 33);
        g.drawLine(GameCanvas.screenWidth - 77, GameCanvas.screenHeight - 96 - 12, GameCanvas.screenWidth - 77, GameCanvas.screenHeight - 96 + 33);

        tileX = 0;
        while (tileX < GameCanvas.screenWidth) {
            g.drawRegion(lineTile, 0, 16, 33, 8, 0, tileX * 33, GameCanvas.screenHeight - 68, 0);
            tileX++;
        }

        g.setColor(6985149);
        g.drawLine(0, GameCanvas.screenHeight - 60, GameCanvas.screenWidth, GameCanvas.screenHeight - 60);

        lineIndex = 0;
        while (lineIndex < 2) {
            g.drawRegion(lineTile, 0, 16, 33, 8, 0, lineIndex * 33, GameCanvas.screenHeight - 96 - 20, 0);
            g.drawRegion(lineTile, 0, 16, 33, 8, 0, GameCanvas.screenWidth - lineIndex * 33, GameCanvas.screenHeight - 96 - 20, Graphics.TOP | Graphics.RIGHT);
            lineIndex++;
        }
        g.drawRegion(lineTile, 0, 0, 33, 8, 0, 66, GameCanvas.screenHeight - 96 - 20, 0);
        g.drawRegion(lineTile, 0, 8, 33, 8, 0, GameCanvas.screenWidth - 66, GameCanvas.screenHeight - 96 - 20, Graphics.TOP | Graphics.RIGHT);

        // Subtracting the current y translation brings it back to zero. Compact screens then lift
        // the seats by 15 pixels.
        g.translate(0, -g.getTranslateY());
        if (GameCanvas.compact) {
            g.translate(0, -15);
        }

        // Outside mode 7, each of the eight seats draws at its own anchor. Odd seats use transform
        // 0 and a -2 offset, and even seats use transform 2 and +2, so the two sides face each
        // other.
        if (mode != 7) {
            for (int slot = 0; slot < 8; slot++) {
                PlayerData player = (PlayerData) units.elementAt(slot);
                if (player.id != -1) {
                    boolean flip = slot % 2 != 0;

                    Unit.drawGunSprite(g, player.unitType, 5, slotX[slot] + (flip ? -2 : 2), slotY[slot] + (GameCanvas.compact ? 8 : 13), flip ? 0 : 2, player.sprite);
                    if (player.badge != null) {
                        g.drawImage(player.badge, slotX[slot] - 18, slotY[slot] - (BaseScreen.hudOffset - 4), 0);
                    }
                    drawIcon(g, player.hp, slotX[slot], slotY[slot] - 15, 3);

                    // Mode 5 and right-side seats use the large font; left-side seats use the
                    // small one.
                    Fonts nameFont = (mode == 5 || slot % 2 != 0) ? Fonts.largeFont : Fonts.smallFont;
                    nameFont.drawString(g, player.name, slotX[slot], slotY[slot] + 15, 2);

                    // "ok" and the turn label share the same spot. The acting player gets the turn
                    // label and the others get "ok" once ready.
                    if (player.ready && player.id != currentId) {
                        Fonts.boldFont.drawString(g, "ok", slotX[slot], slotY[slot] - 32, 2);
                    }
                    if (player.id == currentId) {
                        Fonts.boldFont.drawString(g, Strings.turnLabel(), slotX[slot], slotY[slot] - 32, 2);
                    }
                }
            }
        } else {
            // In mode 7 every entry is drawn at seat 0's anchor, one on top of the other.
            for (int slot = 0; slot < units.size(); slot++) {
                PlayerData player = (PlayerData) units.elementAt(slot);
                if (player.id != -1) {
                    boolean flip = slot % 2 != 0;

                    Unit.drawGunSprite(g, player.unitType, 5, slotX[0] + (flip ? -2 : 2), slotY[0] + (GameCanvas.compact ? 8 : 13), flip ? 0 : 2, player.sprite);
                    if (player.badge != null) {
                        g.drawImage(player.badge, slotX[0] - 18, slotY[0] - (BaseScreen.hudOffset - 4), 0);
                    }
                    drawIcon(g, player.hp, slotX[0], slotY[0] - 15, 3);

                    Fonts nameFont = (slot % 2 != 0) ? Fonts.largeFont : Fonts.smallFont;
                    nameFont.drawString(g, player.name, slotX[0], slotY[0] + 15, 2);

                    if (player.ready && player.id != currentId) {
                        Fonts.boldFont.drawString(g, "ok", slotX[0], slotY[0] - 32, 2);
                    }
                    if (player.id == currentId) {
                        Fonts.boldFont.drawString(g, Strings.turnLabel(), slotX[0], slotY[0] - 32, 2);
                    }
                }
            }
        }

        // Screens taller than 220 draw the stage sprite in mode 5. The index is stageOrder.length
        // - (Level.count - stageIndex): with 12 and 12 and stageIndex 3, that is 3. The frame is 1
        // for six of every ten frames and 0 for the rest. Any exception skips the sprite.
        if (GameCanvas.screenHeight > 220) {
            try {
                if (mode == 5) {
                    int stageId = stageOrder.length - (Level.count - stageIndex);
                    Unit.drawGunSprite(g, stageSprites[stageId], GameCanvas.frameCount % 10 <= 5 ? 1 : 0, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 95 - (GameCanvas.compact ? 4 : 0), 2, null);
                }
            } catch (Exception e) {
            }
        }

        g.translate(0, -g.getTranslateY());

        // The header depends on screen size. Under 300 high and no more than 300 wide, it is three
        // centered text lines. Under 300 high but wider, a white box holds the text and map
        // preview, and an exception during that block draws randomMapImage instead. Otherwise the
        // text sits lower at 85 and 100.
        if (GameCanvas.screenHeight < 300) {
            if (GameCanvas.screenWidth <= 300) {
                Fonts.boldFont.drawString(g, new StringBuffer().append(Strings.goldLabel()).append(": ").append(gold).toString(), GameCanvas.centerX, 10, 2);
                Fonts.boldFont.drawString(g, ChatState.label, GameCanvas.centerX, 25, 2);
                Fonts.boldFont.drawString(g, new StringBuffer().append(String.valueOf(stageIndex + 1)).append(". ").append(Level.names[stageIndex]).toString(), GameCanvas.centerX, 40, 2);
            } else {
                g.setColor(16777215);
                g.fillRect(GameCanvas.centerX - 88, 13, 76, 46);
                try {
                    Fonts.boldFont.drawString(g, new StringBuffer().append(Strings.goldLabel()).append(": ").append(gold).toString(), GameCanvas.centerX, 12, 0);
                    Fonts.boldFont.drawString(g, ChatState.label, GameCanvas.centerX, 27, 0);
                    Fonts.boldFont.drawString(g, new StringBuffer().append(String.valueOf(stageIndex + 1)).append(". ").append(Level.names[stageIndex]).toString(), GameCanvas.centerX, 42, 0);
                    if (mapImages[stageIndex] != null) {
                        g.drawImage(mapImages[stageIndex], GameCanvas.centerX - 50, 36, 3);
                    }
                } catch (Exception e) {
                    g.drawImage(randomMapImage, GameCanvas.centerX - 50, 36, 3);
                }
                g.drawImage(mapFrame, GameCanvas.centerX - 50, 36, 3);
                if (reward != 0) {
                    Fonts.boldFont.drawString(g, new StringBuffer().append(reward).append(Strings.unitSuffix()).toString(), GameCanvas.screenWidth / 2, 65, 3);
                }
            }
            // Narrow screens under 200 wide draw the reward a second time, at 60.
            if (GameCanvas.screenWidth < 200 && reward != 0) {
                Fonts.boldFont.drawString(g, new StringBuffer().append(reward).append(Strings.unitSuffix()).toString(), GameCanvas.screenWidth / 2, 60, 3);
            }
        } else {
            Fonts.boldFont.drawString(g, new StringBuffer().append(Strings.goldLabel()).append(": ").append(gold).toString(), GameCanvas.centerX, 85, 2);
            Fonts.boldFont.drawString(g, ChatState.label, GameCanvas.centerX, 100, 2);
            if (reward != 0) {
                Fonts.boldFont.drawString(g, new StringBuffer().append(reward).append(Strings.unitSuffix()).toString(), GameCanvas.screenWidth / 2, 120, 3);
            }
        }

        PlayerData local = TerrainMidlet.localPlayer;
        String bottomInfo = new StringBuffer().append(local.points).append(Strings.unitSuffix()).toString();
        // Shows the local player's level and points above the HUD.
        Fonts.titleFont.drawString(g, new StringBuffer().append("Lvl ").append(local.level).append("  ").append(bottomInfo).toString(), 6, GameCanvas.screenHeight - BaseScreen.hudOffset - 35, 0);

        HudPainter.drawHud(g, 5, GameCanvas.screenHeight - BaseScreen.hudOffset - 20);
        if (GameCanvas.screenWidth > 200) {
            // Places the coins halfway between x 105 and the panel. With panelX 130 that gives 105
            // + 12 = 117.
            int cashX = 105 + (panelX - 105) / 2;
            g.drawImage(coinImage, cashX, GameCanvas.screenHeight - BaseScreen.hudOffset - 26, 3);
            Fonts.boldFont.drawString(g, String.valueOf(local.coins), cashX, GameCanvas.screenHeight - BaseScreen.hudOffset - 17, 3);
        }
        drawSlots(g, panelX, panelY);
        // Screens over 300 high draw the map preview centered at the top. On an exception,
        // randomMapImage and "Unknow" are drawn instead.
        if (GameCanvas.screenHeight > 300) {
            g.setColor(16777215);
            g.fillRect(GameCanvas.centerX - 38, 13, 76, 46);
            try {
                if (mapImages[stageIndex] != null) {
                    g.drawImage(mapImages[stageIndex], GameCanvas.centerX, 36, 3);
                    Fonts.boldFont.drawString(g, new StringBuffer().append(String.valueOf(stageIndex + 1)).append(". ").append(Level.names[stageIndex]).toString(), GameCanvas.centerX, 70, 2);
                }
            } catch (Exception e2) {
                g.drawImage(randomMapImage, GameCanvas.centerX, 36, 3);
                Fonts.boldFont.drawString(g, "Unknow", GameCanvas.centerX, 70, 2);
            }
            g.drawImage(mapFrame, GameCanvas.centerX, 36, 3);
        }

        if (popupOpen) {
            drawPopupSlots(g, popupX, popupY);
        }

        int dialogX;
        if (dialogActive) {
            // Centers the dialog horizontally and puts its top 80 pixels above the middle of the
            // area over the HUD.
            dialogX = (GameCanvas.screenWidth - dialog.width) >> 1;
            int dialogYOffset = (GameCanvas.screenHeight - BaseScreen.hudOffset) / 2;
            int dialogY = dialogYOffset - 80;
            drawPanel(g, dialogY, GameCanvas.compact ? 4 : 3, GameCanvas.compact ? 138 : 118, Strings.panelTitle());
            dialog.draw(dialogX, dialogY + 25, g, ItemTable.getEntries());
            // Shows the name of the dialog's selected item below the list.
            Fonts.titleFont.drawString(g, ItemTable.getItem(dialog.selected).name, GameCanvas.screenWidth / 2, dialogY + (GameCanvas.compact ? 115 : 95), 3);
        }

        if (warningActive) {
            drawHearts(g, panelX - 72, panelY - 20);
            // The sprite alternates frame 4 (frameCount % 5 from 0 to 2) and frame 5 (3 and 4).
            Unit.drawGunSprite(g, 0, (byte) (GameCanvas.frameCount % 5 <= 2 ? 4 : 5), panelX + BoardRenderer.cellSize * 18 + 12, panelY + 30, 2, null);
        }

        // Clears every translation and the clip so the chat overlay and the base class draw in
        // plain screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // The chat is drawn only while it holds text.
        if (!chatPanel.getText().equals("")) {
            chatPanel.render(g);
        }

        if (GameCanvas.compact) {
            g.drawImage(chatIcon, 30, 10, 0);
        }

        super.paintScreen(g);
    }

    /** Draw one UI icon from the 12px sprite strip. */
    public static void drawIcon(Graphics g, int index, int x, int y, int anchor) {
        try {
            g.drawRegion(spriteSheet, 0, index * 12, 12, 12, 0, x, y, anchor);
        } catch (Exception e) {
        }
    }

    /** Draw a row of ten icons, the first one inside a blinking frame. */
    private void drawHearts(Graphics g, int x, int y) {
        // Cells are 24x16 and spaced 26 pixels apart. The first cell gets a backing rectangle
        // whose colour flips every few frames, following frameCount % 10.
        int hpIndex = 0;
        while (hpIndex < 10) {
            if (hpIndex == 0) {
                g.setColor(GameCanvas.frameCount % 10 <= 5 ? 16711680 : 16776960);
                g.fillRect(x + hpIndex * 26 - 1, y - 1, 26, 18);
            }
            g.drawRegion(iconStrip, 0, hpIndex << 4, 24, 16, 0, x + hpIndex * 26, y, 0);
            hpIndex++;
        }
    }

    /** Release the cached images of all listed players. */
    public final void releaseUnitImages() {
        for (int i = 0; i < units.size(); i++) {
            PlayerData player = (PlayerData) units.elementAt(i);
            // Releases by netId, so entries sharing a netId release the same cached image.
            ImageCache.getInstance().release(player.netId);
        }
    }

    /**
     * Saves the board through ItemTable.copyStates before the screen goes away, clears
     * Unit.gunFired, and releases GameScreen state only when an instance exists.
     */
    public final void onLeave() {
        super.onLeave();
        slotStates = ItemTable.copyStates(slotStates);
        Unit.gunFired = false;
        if (GameScreen.instance != null) {
            GameScreen.releaseState();
        }
    }

    /** Draw the expanded slot layout popup. */
    private void drawPopupSlots(Graphics g, int x, int y) {
        // Draws the board with 40-pixel spacing, matching the tap math in updateInput. No cell is
        // highlighted while the dialog is active.
        BaseScreen.drawPanel(g, popupY - 40, 4, 120, Strings.panelTitle());

        int highlight = dialogActive ? -1 : selectedSlot;
        BoardRenderer.drawBoard(g, slotStates, highlight, x, y, true, null);

        // The last four indexes each draw exactly one label: the icon values of items 12 to 15, at
        // x + 9, 49, 89 and 129, under the columns.
        for (int slot = 0; slot < slotStates.length; slot++) {
            if (slot == slotStates.length - 1) {
                drawLabel(g, ItemTable.getItem(15).icon, x + 120 + 9, y + 52);
            }
            if (slot == slotStates.length - 2) {
                drawLabel(g, ItemTable.getItem(14).icon, x + 80 + 9, y + 52);
            }
            if (slot == slotStates.length - 3) {
                drawLabel(g, ItemTable.getItem(13).icon, x + 40 + 9, y + 52);
            }
            if (slot == slotStates.length - 4) {
                drawLabel(g, ItemTable.getItem(12).icon, x + 9, y + 52);
            }
        }
    }

    /** Draw the compact slot layout panel. */
    private void drawSlots(Graphics g, int x, int y) {
        // Same layout as the popup but with 18-pixel spacing and the compact board style.
        int highlight = dialogActive ? -1 : selectedSlot;
        BoardRenderer.drawBoard(g, slotStates, highlight, x, y, false, null);

        for (int slot = 0; slot < slotStates.length; slot++) {
            if (slot == slotStates.length - 1) {
                drawLabel(g, ItemTable.getItem(15).icon, x + 54 + 9, y + 28);
            }
            if (slot == slotStates.length - 2) {
                drawLabel(g, ItemTable.getItem(14).icon, x + 36 + 9, y + 28);
            }
            if (slot == slotStates.length - 3) {
                drawLabel(g, ItemTable.getItem(13).icon, x + 18 + 9, y + 28);
            }
            if (slot == slotStates.length - 4) {
                drawLabel(g, ItemTable.getItem(12).icon, x + 9, y + 28);
            }
        }
    }

    private static void drawLabel(Graphics g, int value, int x, int y) {
        Fonts.largeFont.drawString(g, String.valueOf(value), x, y, 0);
    }

    /**
     * Returns "" when no seat has the id.
     */
    public final String unitNameById(int unitId) {
        for (int i = 0; i < units.size(); i++) {
            PlayerData unit = (PlayerData) units.elementAt(i);
            if (unit.id == unitId) {
                return unit.name;
            }
        }
        return "";
    }

    /**
     * Keeps the caller's Vector itself, so later changes through either reference affect both.
     * setCurrentId marks the acting player ready. If the local player is not found, currentIndex
     * keeps its previous value.
     */
    public final void setUnits(int targetId, int reward, Vector packet) {
        this.reward = reward;
        units = packet;
        setCurrentId(targetId);
        for (int i = 0; i < packet.size(); i++) {
            PlayerData unit = (PlayerData) packet.elementAt(i);
            if (unit.id == TerrainMidlet.localPlayer.id) {
                currentIndex = i;
                return;
            }
        }
    }

    /** Set the acting player and mark them ready. */
    public final void setCurrentId(int unitId) {
        // Marks the acting player ready without clearing the others; markReadyUnits clears them.
        currentId = unitId;
        for (int i = 0; i < units.size(); i++) {
            PlayerData unit = (PlayerData) units.elementAt(i);
            if (unit.id == currentId) {
                unit.ready = true;
            }
        }
    }

    public final void showFloatText(int unitId, String text, int frames) {
        // The unit must be seated, since -1 would index slotX out of range.
        int unitIndex = indexOfUnit(unitId);
        new FloatingText().show(90, slotX[unitIndex], slotY[unitIndex] - 10, text);
    }

    /**
     * Keeps the entry in place as an empty seat with id -1, so other seats keep their positions.
     * paintScreen skips entries with id -1.
     */
    public final void removeUnit(int unitId) {
        for (int i = 0; i < units.size(); i++) {
            PlayerData unit = (PlayerData) units.elementAt(i);
            if (unit.id == unitId) {
                unit.id = -1;
                unit.ready = false;
            }
        }
    }

    /**
     * Afterwards only the acting player is ready.
     */
    public final void markReadyUnits() {
        for (int i = 0; i < units.size(); i++) {
            PlayerData unit = (PlayerData) units.elementAt(i);
            if (unit.id == currentId) {
                unit.ready = true;
            } else {
                unit.ready = false;
            }
        }
    }

    /**
     * Stores the reward and clears every ready flag for a new round.
     */
    public final void setRewardAndReset(int value) {
        reward = value;
        for (int i = 0; i < units.size(); i++) {
            PlayerData unit = (PlayerData) units.elementAt(i);
            unit.ready = false;
        }
    }

    /**
     * Forwards the key to the chat only while GameCanvas.pendingData is null.
     */
    public final void openChatFor(int keyCode) {
        if (GameCanvas.pendingData == null) {
            chatPanel.handleKey(keyCode);
        }
    }
    /**
     * Static accessors that let command classes in this package reach private state. setCooldown
     * always stores 30, and clearPopup and clearWarning always store false.
     */
    static int getCurrentId(BattleScreen obj){return obj.currentId;}
    static MenuItem getHelpItem(BattleScreen obj){return obj.helpItem;}
    static MenuItem getStatsItem(BattleScreen obj){return obj.statsItem;}
    static int getCurrentIndex(BattleScreen obj){return obj.currentIndex;}
    static MenuItem getRankItem(BattleScreen obj){return obj.rankItem;}
    static MenuItem getInfoItem(BattleScreen obj){return obj.infoItem;}

    static MenuItem getExitItem(BattleScreen obj){return obj.exitItem;}
    static MenuItem getCloseItem(BattleScreen obj){return obj.closeItem;}
    static MenuItem getMenuItem(BattleScreen obj){return obj.menuItem;}
    static int getCooldown(BattleScreen obj){return obj.cooldown;}
    static void setCooldown(BattleScreen obj, int value){obj.cooldown=30;}
    static int getReward(BattleScreen obj){return obj.reward;}
    static void clearPopup(BattleScreen obj, boolean x){obj.popupOpen=false;}
    static int getSelectedSlot(BattleScreen obj){return obj.selectedSlot;}
    static boolean isDialogActive(BattleScreen obj){return obj.dialogActive;}
    static void setDialogActive(BattleScreen obj, boolean value){obj.dialogActive=value;}
    static boolean isWarningActive(BattleScreen obj){return obj.warningActive;}
    static void clearWarning(BattleScreen obj, boolean value){obj.warningActive=false;}

    /**
     * Nulls every static image and array and zeroes the counters. After this, drawing needs
     * cinitclone and loadMaps to run again.
     */
    public static void clears() {
        instance = null;
        stageNames = null;
        gold = 0;
        mode = 0;
        mapImages = null;
        iconStrip = null;
        spriteSheet = null;
        groundTile = null;
        mapFrame = null;
        lineTile = null;
        chatIcon = null;
        stageOrder = null;
        stageSprites = null;
        stageIndex = 0;
        dialog = null;
        chatPanel = null;
        frameSet = null;
        frameBack = null;
        frameFront = null;
        randomMapImage = null;
        portraits = null;
    }

    static {
        // Registers the class with Static and loads its resources when the class is first
        // initialised.
        Static.regClass(16);
        cinitclone();
    }
}
