/*
 * Runs a pre-battle room screen. It keeps up to eight player entries in a Vector, draws them in
 * fixed slots along the lower screen, and lets the local player move a selection over eight item
 * slots with keys or by tapping a four-wide grid. Each frame, update reads input and moves that
 * selection, tick chooses which MenuItem commands the soft keys show, and render paints the scene,
 * room info and item panels. The static images and room data are filled by cinitclone when the
 * class loads and nulled by clears. setPlayers must run before tick or render, since both index
 * into players and myIndex.
 */
import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen2
        extends BaseScreen {
    /**
     * Static handle to a screen instance; clears resets it to null.
     */
    public static BattleScreen2 instance;
    public static String[] characterNames;
    public static byte score, mode;
    /**
     * Holds GameData entries, one per slot. In every mode except 7, render reads indexes 0 to 7,
     * so the Vector needs at least eight entries. An entry with id -1 marks an empty slot.
     */
    public Vector players = new Vector();
    public Vector pending = new Vector();
    /**
     * Map thumbnails, in the same order as Board.mapIds; stage is the index used to pick one.
     */
    public static Image[] mapImages;
    private static Image cardSprites, iconSheet, lineImage;
    public static Image tileImage, mapFrame, chatIcon;
    public static byte[] levelData, levelBytes;
    /**
     * Slot anchor points, filled in the constructor. Even slots sit on the left edge and odd slots
     * on the right.
     */
    private int[] slotX;
    private int[] slotY;
    /**
     * myIndex stays -1 until setPlayers or movePlayer finds the local player's id in players.
     */
    private int bonus, currentId, myIndex = -1;
    public static byte stage;
    /**
     * Item slot values shown in the bar and the box; resetSlots sets their starting values and
     * onShow replaces them from Inventory.
     */
    public int[] slotValues = new int[8];
    public static Meter meter;
    /**
     * inMenu hands input to meter and hides the selection highlight; confirming shows the flashing
     * card bar.
     */
    private boolean inMenu = false, confirming = false;
    /**
     * Index into the item grid, kept in 0..7 by the key handlers. A tap can set any cell index the
     * pointer maps to.
     */
    private int selection;
    /**
     * Top-left corners of the compact item bar (panelX, panelY) and of the larger item box (boxX,
     * boxY), fixed at construction from the canvas size.
     */
    private int panelX = 0,
            panelY = 0,
            boxY = 0,
            boxX = 0;
    public static ChatBox chatBox;
    private MenuItem chatButton, backButton,
            attackButton, surrenderButton, menuButton,
            actionButtonA, actionButtonB, okButton, retryButton,
            helpButton, infoButton, statsButton,
            skipButton, endButton;
    public static Image[] sprites;
    public static Image fieldImage;

    public static Image dotImage;
    private static Image fallbackImage;
    public static Image[] portraits;
    /**
     * Counts down by one per tick. setFlashTimer restarts it at 30.
     */
    private int flashTimer = 0;
    /**
     * Lowered by one per tick while above zero. While it is non-zero, the ready-player branch of
     * tick sets no attack command.
     */
    public int countdown;

    /**
     * Builds one thumbnail per map from the archive bytes, using "<map id>.png" as the entry name.
     * It also loads the shared map frame and creates a fresh MapCache.
     */
    public static void loadMaps(byte[] res) {
        MapCache.instance = new MapCache();
        mapImages = new Image[Board.mapCount];
        // debug output, the text is built but never printed
        PrintStream out = System.out;
        new StringBuffer("[jg] MM.NUMBMAP= ").append(Board.mapCount);
        Object obj = new ImageArchive(res);
        // Index i of mapImages matches index i of Board.mapIds, so render can look up the current
        // map by stage.
        for (int i = 0; i < Board.mapCount; i++) {
            PrintStream stdout = System.out;
            new StringBuffer("[jg] i= ").append(Board.mapIds[i]);
            mapImages[i] = ((ImageArchive) (obj)).getImage(new StringBuffer(String.valueOf(Board.mapIds[i])).append(".png").toString());
        }

        mapFrame = ((ImageArchive) (obj)).getImage("khungmap.png");
    }

    /**
     * The first two slots start at 0 and the next two at 1. The last four are set to -2.
     */
    private void resetSlots() {
        for (int i = 0; i < slotValues.length; i++) {
            slotValues[i] = -2;
        }
        slotValues[0] = 0;
        slotValues[1] = 0;
        slotValues[2] = 1;
        slotValues[3] = 1;
    }

    /**
     * Returns a new array of eight zeros, the same length as slotValues.
     */
    public static int[] createZeroArray() {
        int values[] = new int[8];
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
        values[4] = 0;
        values[5] = 0;
        values[6] = 0;
        values[7] = 0;
        return values;
    }

    /**
     * Returns a separate array, so a caller can change it without affecting slotValues.
     */
    public final int[] copyValues() {
        int[] values = new int[slotValues.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = slotValues[i];
        }
        return values;
    }

    /**
     * Replaces the entry at index; the index must already exist in players.
     */
    public final void setEntry(int index, GameData entry) {
        players.setElementAt(entry, index);
    }

    /**
     * Lays out slot anchors relative to the bottom of the canvas, places the panels and chat box,
     * and creates every soft-key command with this screen as its target.
     */
    public BattleScreen2() {
        slotX = new int[8];
        slotY = new int[8];
        // Slots 0 and 1 sit 24 px in from each edge at height-128, and slots 2 and 3 sit 62 px in
        // at height-80. Slots 4 to 7 use the other two pairings, so all eight form a 2x2 block on
        // each side.
        slotX[0] = 24;
        slotY[0] = GameCanvas.height - 128;
        slotX[1] = GameCanvas.width - 24;
        slotY[1] = GameCanvas.height - 128;
        slotX[2] = 62;
        slotY[2] = GameCanvas.height - 80;
        slotX[3] = GameCanvas.width - 62;
        slotY[3] = GameCanvas.height - 80;
        slotX[4] = 62;
        slotY[4] = GameCanvas.height - 128;
        slotX[5] = GameCanvas.width - 62;
        slotY[5] = GameCanvas.height - 128;
        slotX[6] = 24;
        slotY[6] = GameCanvas.height - 80;
        slotX[7] = GameCanvas.width - 24;
        slotY[7] = GameCanvas.height - 80;
        resetSlots();
        // Right-aligns the item bar using 18 px per slot plus a 5 px margin. For example, with 4
        // slots on a 240 px screen, panelX = 240 - 77 = 163.
        panelX =
                GameCanvas.width - (ItemData2.slotCount * 18 + 5);
        panelY =
                GameCanvas.height - (BaseScreen.commandBarHeight + 42) + 5;
        // Puts the item box 68 px left of centre and 40 px above the vertical centre.
        boxX =
                GameCanvas.width / 2 - 80 + 12;
        boxY =
                GameCanvas.height / 2 - 40;
        chatBox = new ChatBox();
        ChatBox box = chatBox;
        box.x = 2;
        chatBox.y = GameCanvas.height - BaseScreen.lineHeight - 25;
        // On touch screens the chat box sits 20 px higher than on keypad devices.
        if (GameCanvas.isTouch) {
            chatBox.y = GameCanvas.height - BaseScreen.lineHeight - 45;
        }
        chatBox.width = GameCanvas.width - 4;
        chatBox.height = BaseScreen.lineHeight + 2;
        chatBox.visible = true;
        menuButton = new MenuItem("Menu", new PlayerMenu(this));
        chatButton = new MenuItem("Chat", new SendChatCommand(this));

        actionButtonA = new MenuItem(Strings.exitLabel(), new ExitToMainCommand(this));
        actionButtonB = new MenuItem(Strings.selectPlayerLabel(), new SelectPlayerMenu(this));
        skipButton = new MenuItem(Strings.toggleModeLabel(), new ToggleModeCommand(this));
        endButton = new MenuItem(Strings.returnLabel(), new ReturnCommand(this));
        attackButton = new MenuItem(Strings.startRoundLabel(), new StartRoundCommand(this));
        surrenderButton = new MenuItem(Strings.startGameLabel(), new StartGameCommand(this));
        backButton = new MenuItem(Strings.confirmLabel(), new ConfirmSelectCommand(this));
        helpButton = new MenuItem(Strings.chooseLabel(), new SetFlagCommand(this));
        retryButton = new MenuItem(Strings.resetLabel(), new ResetCommand(this));
        statsButton = new MenuItem(Strings.statsLabel(), new ShowStatsCommand(this));
        okButton = new MenuItem(Strings.selectItemLabel(), new ItemSelectCommand(this));
        infoButton = new MenuItem(Strings.chooseLabel(), new CycleItemCommand(this));

        // Starting soft keys; tick reassigns them every frame.
        leftCommand = menuButton;
        rightCommand = backButton;
    }

    /**
     * Moves the entry with this id into toIndex and leaves a new blank GameData in its old slot.
     * If the id is the local player's, myIndex follows it. An id missing from players gives index
     * -1, and elementAt(-1) throws.
     */
    public final void movePlayer(int id, byte toIndex) {
        int fromIndex = indexOfId(id);
        players.setElementAt(players.elementAt(fromIndex), toIndex);
        players.setElementAt(new GameData(), fromIndex);

        if (id == TerrainMidlet.myPlayer.id) {
            myIndex = toIndex;
        }
        // debug output, the text is built but never printed
        PrintStream out = System.out;
        new StringBuffer("[jg] indexOfme= ").append(myIndex);
    }

    /**
     * Linear search returning the first slot whose entry has this id, or -1.
     */
    private int indexOfId(int id) {
        for (int j = 0; j < players.size(); j++) {
            if (((GameData) players.elementAt(j)).id == id) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Handles one frame of input: taps open the item box and pick cells, the meter gets input
     * while a menu is open, held direction keys move the selection, and a tap near the top-left
     * opens chat. The base update and overlays run last.
     */
    public final void update() {
        if (GameCanvas.pointerDown) {
            // A tap anywhere in the 300x50 area around the item bar opens the item box.
            if (GameCanvas.isPointerIn(panelX - 10, panelY
                    - 10, 300, 50)) {
                boxOpen = true;
            }
            if (boxOpen && !inMenu) {
                if (GameCanvas.isPointerIn(boxX - 30, boxY - 30, 220, 140)) {
                    // four cells per row, each 40 pixels wide and high
                    int tempSelected = ((GameCanvas.pointerY - (boxY - 10)) / 40 << 2) + (GameCanvas.pointerX - (boxX - 10)) / 40;
                    // The first tap on a cell only selects it. A second tap on the same cell runs
                    // the current centre command.
                    if (selection != tempSelected) {
                        selection = tempSelected;
                    } else {
                        centerCommand.action.perform();
                    }
                }
            }
        }
        if (inMenu) {
            meter.handleInput();
        }

        // Only one direction is handled per frame, in the order 2, 8, 4, 6. None of them moves the
        // selection while the menu is open.
        if (GameCanvas.keyHeld[2]) {
            if (!inMenu) {
                // Moves up one row of four, clamping at the first cell rather than wrapping.
                selection -= 4;
                if (selection < 0) {
                    selection = 0;
                }
            }
        } else if (GameCanvas.keyHeld[8]) {
            if (!inMenu) {
                selection += 4;
                // Moves down one row, clamping at cell 7.
                if (selection > 7) {
                    selection = 7;
                }
            }
        } else if (GameCanvas.keyHeld[4]) {
            if (!inMenu) {
                selection--;
                if (selection < 0) {
                    // Moving left from cell 0 wraps to cell 7.
                    selection = 7;
                }
            }
        } else if (GameCanvas.keyHeld[6]) {
            if (!inMenu) {
                selection++;
                // Moving right past the end of a row wraps to 0. For example 3 becomes 4, which is
                // a multiple of 4, so it resets to 0; 7 becomes 8 and also resets to 0.
                if (selection % 4 == 0) {
                    selection = 0;
                }
            }
        }
        if (GameCanvas.pointerDown) {
            // chat icon
            if (GameCanvas.isPointerIn(30, 0, 50, 50)) {
                chatBox.open();
            }
        }
        super.update();
        BaseScreen.updateOverlays();
    }

    /**
     * Advances the timers, then picks the soft-key commands. Later assignments override earlier
     * ones, so the order of these blocks decides what the player sees. Finally it advances the
     * chat box, meter and effects.
     */
    public final void tick() {
        if (countdown > 0) {
            countdown--;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        // With an empty chat line the screen's own commands apply; while text is being typed, the
        // keys send or cancel the chat instead.
        if (chatBox.getText().equals("")) {
            leftCommand = menuButton;
            rightCommand = backButton;
            // The branch depends on whether the local player is the host, whose id is held in
            // currentId. A non-host gets the round command, except in mode 7 where it gets the
            // game-start command.
            if (currentId != TerrainMidlet.myPlayer.id) {
                if (mode != 7) {
                    rightCommand = attackButton;
                } else {
                    rightCommand = surrenderButton;
                }

                attackButton.caption = Strings.startRoundLabel();
                for (int i = 0; i < players.size(); i++) {
                    GameData entity;
                    // If the local player is marked ready, the round button reads as cancel.
                    if (((entity = (GameData) players.elementAt(i))).id == TerrainMidlet.myPlayer.id && entity.ready) {
                        attackButton.caption = Strings.cancelLabel();
                        if (countdown == 0) {
                            centerCommand = attackButton;
                        } else {
                            centerCommand = null;
                        }
                    }
                }

            } else {
                rightCommand = surrenderButton;
                surrenderButton.caption = Strings.startGameLabel();
            }
            // This overrides whatever centre command the loop above chose. The centre key is empty
            // for a ready non-host and is the item selector otherwise. It reads players at
            // myIndex, so myIndex must be valid whenever the local player is not the host.
            if (currentId != TerrainMidlet.myPlayer.id && ((GameData) players.elementAt(myIndex)).ready) {
                centerCommand = null;
            } else {
                centerCommand = okButton;
            }
            // An open menu or confirmation clears both side keys, then the right key becomes the
            // item-cycling command.
            if (confirming || inMenu) {
                rightCommand = null;
                leftCommand = null;
            }
            if (inMenu || confirming) {
                rightCommand = infoButton;
            }
            // An open item box takes priority over all of the above: the centre key selects and
            // the right key chooses.
            if (boxOpen) {
                centerCommand = okButton;
                rightCommand = helpButton;
                leftCommand = null;
            }
        } else {
            centerCommand = chatButton;
            rightCommand = chatBox.cancelCommand;
        }
        chatBox.update();
        meter.update();
        EffectManager.update();
    }

    /**
     * Paints the background strip, ground panels and decorative line segments, then the players in
     * their slots and the room and map info for the screen size. The HUD, item bar, any open box,
     * menu or confirmation bar, the chat line and the base overlays follow in that order.
     */
    public final void render(Graphics g) {
        Graphics canvas = g;
        Sprites.drawBackground(g);
        for (int x = 0; x < GameCanvas.width; x += 32) {
            g.drawImage(tileImage, x, GameCanvas.height - 96 - 15, 0);
        }
        EffectManager.paint(g);
        boolean flag = GameCanvas.isTouch;
        // On touch screens the ground band is drawn 20 px higher.
        if (flag) {
            g.translate(0, -15);
            g.translate(0, -5);
        }
        g.setColor(0xc5d6ee);

        g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);

        // Each pass draws one 33x8 region of lineImage, starting at the source's 16 px row, placed
        // 33 px apart.
        for (int x = 0; x < GameCanvas.width / lineImage.getWidth(); x += 1) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, (x + 1) * 33, GameCanvas.height - 96, 0);
        }
        g.fillRect(0, GameCanvas.height - 68, GameCanvas.width, 68);
        g.fillRect(0, GameCanvas.height - 96 - 12, 75, 45);
        g.fillRect(GameCanvas.width - 75, GameCanvas.height - 96 - 12, 75, 45);
        g.setColor(( 0x6a95bd));
        g.drawRect(0 - 1, GameCanvas.height - 96 - 12, 76, 45);
        g.drawRect(GameCanvas.width
                - 76, GameCanvas.height - 96 - 12, 76, 45);
        g.setColor(( 0x2449));
        g.drawLine(76, GameCanvas.height - 96 - 12, 76, GameCanvas.height - 96 + 33);
        g.drawLine(GameCanvas.width - 77, GameCanvas.height - 96 - 12, GameCanvas.width - 77, GameCanvas.height - 96 + 33);

        for (int x = 0; x < GameCanvas.width; x += 1) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, x * 33, GameCanvas.height - 68, 0);
        }

        g.setColor(6985149);
        g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);
        for (int x = 0; x < 2; x++) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, x * 33, GameCanvas.height - 96 - 20, 0);
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.width - x * 33, GameCanvas.height - 96 - 20, 24);
        }
        g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.height - 96 - 20, 0);
        g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 96 - 20, 24);

        // Sets the vertical translation back to zero before drawing the players. Touch screens
        // then shift up 15 px again.
        g.translate(0, -g.getTranslateY());
        if (flag) {
            g.translate(0, -15);
        }

        // Mode 7 stacks every player at slot 0. Other modes place entry i at slot i, so they need
        // all eight entries.
        if (mode != 7) {
            for (int i = 0; i < 8; i++) {
                GameData entity;
                if ((entity = (GameData) players.elementAt(i)).id == -1) {
                    continue;
                }
                // Odd slots are on the right and face the other way; the sprite is nudged 2 px
                // toward the screen centre.
                boolean flag1 = i % 2 != 0;
                Combatant.draw(g, entity.characterId, 5, slotX[i]
                        + (flag1 ? -2 : 2), slotY[i]
                        + (GameCanvas.isTouch ? 8 : 13), flag1 ? 0 : 2, entity.equipment);
                if (entity.icon != null) {
                    g.drawImage(entity.icon, slotX[i]
                            - 18, slotY[i]
                            - (BaseScreen.commandBarHeight - 4), 0);
                }
                drawIcon(g, entity.rank, slotX[i], slotY[i]
                        - 15, 3);
                (mode != 5 && i % 2 == 0 ? Fonts.teamAFont : Fonts.teamBFont).drawString(g, entity.name, slotX[i], slotY[i]
                        + 15, 2);
                // Ready non-hosts show "ok" above their slot, and the host shows the host label in
                // the same place.
                if (entity.ready) {
                    if (entity.id != currentId) {
                        Fonts.normalFont.drawString(g, "ok", slotX[i], slotY[i]
                                - 32, 2);
                    }
                }
                if (entity.id == currentId) {
                    Fonts.normalFont.drawString(g, Strings.hostLabel(), slotX[i], slotY[i]
                            - 32, 2);
                }
            }
        } else {
            // every player is drawn at the first slot
            for (int i = 0; i < players.size(); i++) {
                GameData entity;
                if ((entity = (GameData) players.elementAt(i)).id == -1) {
                    continue;
                }
                boolean flag1 = i % 2 != 0;
                Combatant.draw(g, entity.characterId, 5, slotX[0]
                        + (flag1 ? -2 : 2), slotY[0]
                        + (GameCanvas.isTouch ? 8 : 13), flag1 ? 0 : 2, entity.equipment);
                if (entity.icon != null) {
                    g.drawImage(entity.icon, slotX[0]
                            - 18, slotY[0]
                            - (BaseScreen.commandBarHeight - 4), 0);
                }
                drawIcon(g, entity.rank, slotX[0], slotY[0]
                        - 15, 3);
                (i % 2 != 0 ? Fonts.teamBFont : Fonts.teamAFont).drawString(g, entity.name, slotX[0], slotY[0]
                        + 15, 2);
                if (entity.ready) {
                    if (entity.id != currentId) {
                        Fonts.normalFont.drawString(g, "ok", slotX[0], slotY[0]
                                - 32, 2);
                    }
                }
                if (entity.id == currentId) {
                    Fonts.normalFont.drawString(g, Strings.hostLabel(), slotX[0], slotY[0]
                            - 32, 2);
                }
            }
        }
        if (GameCanvas.height > 220) {
            try {
                // In mode 5, on screens taller than 220 px, a combatant from levelData is drawn at
                // the centre and alternates frames every few ticks. For example, with levelBytes
                // of length 10, mapCount 10 and stage 3, the index is 10 - 7 = 3. Any exception
                // simply skips the drawing.
                if (mode == 5) {
                    int index = levelBytes.length - (Board.mapCount - stage);
                    Combatant.draw(g, levelData[index], GameCanvas.tick % 10 <= 5 ? 1 : 0, GameCanvas.width / 2, GameCanvas.height - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                }
            } catch (Exception e) {
            }

        }
        g.translate(0, -g.getTranslateY());
        // Screens under 300 px tall get the score, room name and map in a compact block at the
        // top. Wider ones also get the map thumbnail. Taller screens list the text lower down, and
        // the map preview below is drawn only when the height is above 300, so a height of exactly
        // 300 shows no preview.
        if (GameCanvas.height < 300) {
            if (GameCanvas.width <= 300) {
                Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(Strings.scoreLabel())).append(": ").append(score).toString(), GameCanvas.centerX, 10, 2);
                Fonts.normalFont.drawString(g, ChatState.roomName, GameCanvas.centerX, 25, 2);
                Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(stage + 1)).append(". ").append(Board.mapNames[stage]).toString(), GameCanvas.centerX, 40, 2);
            } else {
                g.setColor(0xffffff);
                g.fillRect(GameCanvas.centerX - 88, 13, 76, 46);
                try {
                    Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(Strings.scoreLabel())).append(": ").append(score).toString(), GameCanvas.centerX, 12, 0);
                    Fonts.normalFont.drawString(g, ChatState.roomName, GameCanvas.centerX, 27, 0);
                    Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(stage + 1)).append(". ").append(Board.mapNames[stage]).toString(), GameCanvas.centerX, 42, 0);
                    if (mapImages[stage] != null) {
                        g.drawImage(mapImages[stage], GameCanvas.centerX - 50, 36, 3);
                    }
                } catch (Exception e) {
                    g.drawImage(fallbackImage, GameCanvas.centerX - 50, 36, 3);
                }
                g.drawImage(mapFrame, GameCanvas.centerX - 50, 36, 3);


                if (bonus != 0) {
                    Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(bonus)).append(Strings.moneyUnit()).toString(), GameCanvas.width / 2, 65, 3);
                }

            }
            if (GameCanvas.width < 200 && bonus != 0) {
                Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(bonus)).append(Strings.moneyUnit()).toString(), GameCanvas.width / 2, 60, 3);
            }
        } else {
            Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(Strings.scoreLabel())).append(": ").append(score).toString(), GameCanvas.centerX, 85, 2);
            Fonts.normalFont.drawString(g, ChatState.roomName, GameCanvas.centerX, 100, 2);
            if (bonus != 0) {
                Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(bonus)).append(Strings.moneyUnit()).toString(), GameCanvas.width / 2, 120, 3);
            }
        }
        // The money, level and points lines always show the local player, not the slot entries.
        GameData mine = TerrainMidlet.myPlayer;
        String diem2 = new StringBuffer(String.valueOf(mine.money)).append(Strings.moneyUnit()).toString();
        Fonts.labelFont.drawString(g, new StringBuffer("Lvl ").append(mine.level).append("  ").append(diem2).toString(), 6, GameCanvas.height - BaseScreen.commandBarHeight - 35, 0);
        HudDrawer.draw(g, 5, GameCanvas.height - BaseScreen.commandBarHeight - 20);
        if (GameCanvas.width > 200) {
            // Centres the points icon halfway between x = 105 and the item bar. For example, with
            // panelX 163 it is drawn at 105 + 29 = 134.
            int newX = 105 + (panelX - 105) / 2;
            g.drawImage(BaseScreen.pointsIcon, newX, GameCanvas.height - BaseScreen.commandBarHeight - 26, 3);
            Fonts.normalFont.drawString(g, String.valueOf(mine.points), newX, GameCanvas.height - BaseScreen.commandBarHeight - 17, 3);
        }
        drawItemBar(g, panelX, panelY);
        if (GameCanvas.height > 300) {
            g.setColor(( 0xffffff));
            g.fillRect(GameCanvas.centerX - 38, 13, 76, 46);
            try {
                if (mapImages[stage] != null) {
                    g.drawImage(mapImages[stage], GameCanvas.centerX, 36, 3);
                    Fonts.normalFont.drawString(g, new StringBuffer(String.valueOf(stage + 1)).append(". ").append(Board.mapNames[stage]).toString(), GameCanvas.centerX, 70, 2);
                }
            } catch (Exception e) {
                g.drawImage(fallbackImage, GameCanvas.centerX, 36, 3);
                Fonts.normalFont.drawString(g, "Unknow", GameCanvas.centerX, 70, 2);
            }
            g.drawImage(mapFrame, GameCanvas.centerX, 36, 3);
        }
        if (boxOpen) {
            drawItemBox(g, boxX, boxY);
        }
        if (inMenu) {
            // Centres the meter horizontally and puts the menu frame 80 px above the middle of the
            // area above the command bar.
            int f = (GameCanvas.width - meter.width) >> 1;
            int k = (GameCanvas.height - BaseScreen.commandBarHeight) / 2
                    - 80;
            BaseScreen.drawFrame(g, k, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118, Strings.itemsTitle());
            meter.paint(f, k + 25, g, Inventory.getItems());
            Fonts.labelFont.drawString(g, Inventory.getItem(meter.selected).name, GameCanvas.width / 2, k + (GameCanvas.isTouch ? 115 : 95), 3);
        }
        if (confirming) {
            drawBar(g, panelX - 72, panelY - 20);
            Combatant.draw(g, 0, (byte) (GameCanvas.tick % 5 <= 2 ? 4 : 5), panelX + ItemData2.slotCount * 18 + 12, panelY + 30, 2, null);
        }
        // Clears all translation and the clip so the chat line and the chat icon draw in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        if (!chatBox.getText().equals("")) {
            chatBox.paint(g);
        }
        if (GameCanvas.isTouch) {
            g.drawImage(chatIcon, 30, 10, 0);
        }
        super.render(g);
    }

    /**
     * Draws row index of the 12x12 icon sheet. A row past the sheet's end throws inside drawRegion
     * and nothing is drawn.
     */
    public static void drawIcon(Graphics g, int index, int x, int y, int anchor) {
        try {
            g.drawRegion(iconSheet, 0, index * 12, 12, 12, 0, x, y, anchor);
        } catch (Exception e) {
        }
    }

    /**
     * Draws ten 24x16 item cards 26 px apart. The first card sits on a rectangle that is red for
     * six of every ten ticks and yellow for the other four.
     */
    private void drawBar(Graphics g, int x, int y) {
        for (int i = 0; i < 10; i++) {
            if (i == 0) {
                g.setColor(GameCanvas.tick % 10 <= 5 ? 0xff0000 : 0xffff00);
                g.fillRect(x + i * 26 - 1, y - 1, 26, 18);
            }
            g.drawRegion(cardSprites, 0, i << 4, 24, 16, 0, x + i * 26, y, 0);

        }
    }

    /**
     * Releases the cached resource of every entry, including blank ones.
     */
    public final void releaseResources() {
        for (int i = 0; i < players.size(); i++) {
            GameData entity = (GameData) players.elementAt(i);
            ResourceCache.getInstance().release(entity.resourceId);
        }
    }

    /**
     * Reloads the slot values from Inventory, turns off Combatant.active and clears any
     * BattleScreen instance when this screen appears.
     */
    public final void onShow() {
        super.onShow();
        slotValues = Inventory.restoreSlots(slotValues);
        Combatant.active = false;
        if (BattleScreen.instance != null) {
            BattleScreen.clearInstance();
        }
    }
    private boolean boxOpen;

    /**
     * Draws the large grid in a frame above boxY. The counters for the last four slots show the
     * counts of items 12 to 15, 40 px apart.
     */
    private void drawItemBox(Graphics g, int x, int y) {
        BaseScreen.drawFrame(g, boxY - 40, 4, 120, Strings.itemsTitle());
        int tempSelection = inMenu ? -1 : selection;
        ItemData2.drawSlots(g, slotValues, tempSelection, x, y, true, null);
        // counters of the last four slots
        for (int i = 0; i < slotValues.length; i++) {
            // Each test matches exactly one i, so each counter is drawn once per call.
            if (i == slotValues.length - 1) {
                drawCounter(g, Inventory.getItem(15).count, x + 120 + 9, y + 52);
            }
            if (i == slotValues.length - 2) {
                drawCounter(g, Inventory.getItem(14).count, x + 80 + 9, y + 52);
            }
            if (i == slotValues.length - 3) {
                drawCounter(g, Inventory.getItem(13).count, x + 40 + 9, y + 52);
            }
            if (i == slotValues.length - 4) {
                drawCounter(g, Inventory.getItem(12).count, x + 9, y + 52);
            }
        }
    }

    /**
     * Same as the item box but at compact scale, with counters 18 px apart and 28 px below y.
     */
    private void drawItemBar(Graphics g, int x, int y) {
        int tempSelection = inMenu ? -1 : selection;
        ItemData2.drawSlots(g, slotValues, tempSelection, x, y, false, null);
        for (int i = 0; i < slotValues.length; i++) {
            if (i == slotValues.length - 1) {
                drawCounter(g, Inventory.getItem(15).count, x + 54 + 9, y + 28);
            }
            if (i == slotValues.length - 2) {
                drawCounter(g, Inventory.getItem(14).count, x + 36 + 9, y + 28);
            }
            if (i == slotValues.length - 3) {
                drawCounter(g, Inventory.getItem(13).count, x + 18 + 9, y + 28);
            }
            if (i == slotValues.length - 4) {
                drawCounter(g, Inventory.getItem(12).count, x + 9, y + 28);
            }
        }
    }

    private static void drawCounter(Graphics g, int count, int x, int y) {
        Fonts.teamBFont.drawString(g, String.valueOf(count), x, y, 0);
    }

    /**
     * Returns the name of the first entry with this id, or an empty string when no entry matches.
     */
    public final String nameOf(int id) {
        for (int i = 0; i < players.size(); i++) {
            GameData data;
            if ((data = (GameData) players.elementAt(i)).id == id) {
                return data.name;
            }
        }
        return "";
    }

    /**
     * Uses the caller's Vector directly as players. setTurn marks the host ready, and then myIndex
     * is set to the local player's slot; if the local player is absent, myIndex keeps its old
     * value.
     */
    public final void setPlayers(int turnId, int lastScore, Vector playerList) {
        bonus = lastScore;
        players = playerList;
        setTurn(turnId);
        for (int i = 0; i < playerList.size(); i++) {
            if (((GameData) playerList.elementAt(i)).id == TerrainMidlet.myPlayer.id) {
                myIndex = i;
                return;
            }
        }
    }

    /**
     * Records the host id and marks that entry ready. Other entries keep their current state.
     */
    public final void setTurn(int turnId) {
        currentId = turnId;
        for (int i = 0; i < players.size(); i++) {
            GameData toItem;
            if ((toItem = (GameData) players.elementAt(i)).id == currentId) {
                toItem.ready = true;
            }
        }
    }

    /**
     * Shows a chat bubble above the sender's slot. An id not in players gives index -1 and throws
     * when slotX is read.
     */
    public final void showText(int userId, String text, int count) {
        int fromIndex = indexOfId(userId);
        new ChatBubble().show(90, slotX[fromIndex], slotY[fromIndex]
                - 10, text);
    }

    /**
     * Empties the slot by setting the id to -1 rather than removing the entry, so the slot
     * positions of the other players do not change.
     */
    public final void resetPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            GameData data;
            if ((data = (GameData) players.elementAt(i)).id == id) {
                data.id = -1;
                data.ready = false;
            }
        }
    }

    /**
     * Leaves only the host entry marked ready.
     */
    public final void markTurn() {
        for (int i = 0; i < players.size(); i++) {
            GameData data;
            if ((data = (GameData) players.elementAt(i)).id == currentId) {
                data.ready = true;
            } else {
                data.ready = false;
            }
        }
    }

    /**
     * Stores the new bonus and clears the ready flag on every entry, including the host's.
     */
    public final void startRound(int bonus) {
        this.bonus = bonus;
        for (int i = 0; i < players.size(); i++) {
            ((GameData) players.elementAt(i)).ready = false;
        }
    }

    /**
     * Key presses go to the chat box only while no dialog is open.
     */
    public final void notifyInput(int key) {
        if (GameCanvas.dialog == null) {
            chatBox.keyPress(key);
        }
    }

    /**
     * Package-level static accessors give other classes in the package access to this screen's
     * private state.
     */
    static int getTurn(BattleScreen2 screen) {
        return screen.currentId;
    }

    static MenuItem getSkipButton(BattleScreen2 screen) {
        return screen.skipButton;
    }

    static MenuItem getEndButton(BattleScreen2 screen) {
        return screen.endButton;
    }

    static int getMyIndex(BattleScreen2 screen) {
        return screen.myIndex;
    }

    static MenuItem getActionButtonA(BattleScreen2 screen) {
        return screen.actionButtonA;
    }

    static MenuItem getActionButtonB(BattleScreen2 screen) {
        return screen.actionButtonB;
    }

    static MenuItem getRetryButton(BattleScreen2 screen) {
        return screen.retryButton;
    }

    static MenuItem getStatsButton(BattleScreen2 screen) {
        return screen.statsButton;
    }

    static MenuItem getBackButton(BattleScreen2 screen) {
        return screen.backButton;
    }

    static int getFlashTimer(BattleScreen2 screen) {
        return screen.flashTimer;
    }

    /**
     * Restarts the flash countdown at 30 ticks.
     */
    static void setFlashTimer(BattleScreen2 screen, int f) {
        screen.flashTimer = 30;
    }

    static int getBonus(BattleScreen2 screen) {
        return screen.bonus;
    }

    /**
     * Always closes the item box.
     */
    static void clearBoxOpen(BattleScreen2 screen, boolean flag) {
        screen.boxOpen = false;
    }

    static int getSelection(BattleScreen2 screen) {
        return screen.selection;
    }

    static boolean isInMenu(BattleScreen2 screen) {
        return screen.inMenu;
    }

    static void setInMenu(BattleScreen2 screen, boolean inMenu) {
        screen.inMenu = inMenu;
    }

    static boolean isConfirming(BattleScreen2 screen) {
        return screen.confirming;
    }

    /**
     * Always ends the confirmation state.
     */
    static void clearConfirming(BattleScreen2 screen, boolean value) {
        screen.confirming = false;
    }

    /**
     * Nulls the shared statics and zeroes score, mode and stage. cinitclone must run again before
     * these images are used.
     */
    public static void clears() {
        instance = null;
        characterNames = null;
        score = 0;
        mode = 0;
        mapImages = null;
        cardSprites = null;
        iconSheet = null;
        tileImage = null;
        mapFrame = null;
        lineImage = null;
        chatIcon = null;
        levelData = null;
        levelBytes = null;
        stage = 0;
        meter = null;
        chatBox = null;
        sprites = null;
        fieldImage = null;
        dotImage = null;
        fallbackImage = null;
        portraits = null;
    }

    static {
        // Runs once when the class loads. It registers the class and then fills the statics.
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Copies five portraits and three sheets from BattleScreen and ItemData, so those statics must
     * be loaded first; fewer than five portraits throws here. It then loads three bundled images.
     * If any of them is missing, the IOException leaves that image and the ones after it null.
     */
    public static void cinitclone() {
        characterNames = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY",
            "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
        stage = 0;
        portraits = new Image[5];
        portraits[0] = BattleScreen.portraitImages[0];
        portraits[1] = BattleScreen.portraitImages[1];
        portraits[2] = BattleScreen.portraitImages[2];
        portraits[3] = BattleScreen.portraitImages[3];
        portraits[4] = BattleScreen.portraitImages[4];
        iconSheet = BattleScreen.quanhamImage;
        tileImage = BattleScreen.menuBgImage;
        cardSprites = ItemData.itemIcons;

        try {
            fallbackImage = Image.createImage("/randomMap.png");
            lineImage = Image.createImage("/map/line.png");
            chatIcon = Image.createImage("/iconChat.png");
        } catch (IOException ioe) {
        }
    }
}
