/*
 * Main menu screen with three list levels: the root list (currMenu 0) labelled from currentItems,
 * a submenu (1) labelled from menuItems[subMenu], and a third level (2) labelled from menuItems[6]
 * or menuItems[7]. The static itemX array holds one entry per row of the level on show, and
 * navigation, layout and painting all take their row count from its length. Keys or taps pick a
 * row and close(true) starts the closing animation. When update() finishes that animation it opens
 * another level, sends a network request or enters another screen, then reopens the panel unless
 * hidden was set. initMenus must run before the constructor, because openMenu reads currentItems.
 */
package game2;

import d.coreLG.GameCanvas;
import d.coreLG.TerrainMidlet;

import java.io.PrintStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends BaseScreen {

    /**
     * Passed to ProfileScreen.open and nulled by clears(); nothing in this class assigns it.
     */
    public static MainMenu instance;
    /**
     * Row highlighted in the current level; the highlight bar, the tap test and the dispatch in
     * update() all index rows by it.
     */
    private int selectedIndex;
    /**
     * Root-list positions of each entry, assigned by initMenus. idxHost is set only for menu type
     * 0 and idxOptions only for type 1; the one not assigned keeps whatever value it already had.
     */
    private static byte idxJoin;
    public static byte idxHost;
    private static byte idxProfile;
    private static byte idxServer;
    private static byte idxSubmenu;
    private static byte idxAbout;
    public static byte idxOptions;

    public static String title;
    public static String label;
    public static String hint;

    private int menuX;
    /**
     * scrollOffset is the panel's animated height: it grows toward maxScrollOffset while opening
     * and shrinks toward 38 while closing.
     */
    private int scrollOffset;
    private int maxScrollOffset;
    /**
     * Row labels for deeper levels, indexed by the root row that opens them (0, idxJoin,
     * idxSubmenu) plus slot 6 for the third-level list painted under submenu 0.
     */
    public static String[][] menuItems;
    /**
     * currMenu is the level on show; subMenu remembers which root row opened level 1, and it stays
     * unchanged while level 2 is shown so paint can choose that level's list.
     */
    private static int currMenu;
    private static int subMenu;
    public static boolean restartRequested;
    public static String[] currentItems;
    /**
     * One entry per row of the current level, each set to half the screen width by openMenu.
     */
    private static int[] itemX;
    private MenuItem subPanel, rootPanel;
    private int rowHeight;
    private int menuTop;
    private int visibleRows;
    /**
     * x is the horizontal offset of labels wider than 85 pixels, and y is its step direction (+1
     * or -1).
     */
    private Point bounce;
    private boolean closing;
    private boolean opening;
    private boolean closeWithSelect;
    public boolean hidden;
    public static boolean gameStarted;
    /**
     * targetScroll is where the list should scroll to, and scrollPos is where it is drawn;
     * smoothScroll eases scrollPos toward the target using scrollVel as a carried remainder.
     */
    private int targetScroll;
    private int scrollPos;
    private int scrollVel;
    private int scrollDelta;
    /**
     * maxScrollY caps how far a drag may scroll; clipHeight is the visible height of the list
     * clip, animated together with scrollOffset.
     */
    private int maxScrollY;
    private int clipHeight;
    private int panelWidth;
    private int dragStartScroll;
    private boolean dragging;

    static {
        Static.regClass(18);
        // Calling cinitclone again after clears() restores the title, a fresh eight-slot menuItems
        // array and gameStarted = false.
        cinitclone();
    }

    public static void cinitclone() {
        title = "SỰ KIỆN";
        menuItems = new String[8][];
        gameStarted = false;
    }

    {
        this.selectedIndex = 0;
        this.bounce = new Point(0, 1);
        this.closing = false;
        this.opening = false;
        this.dragStartScroll = 0;
        this.dragging = false;
    }


    /**
     * Fills currentItems for the root list and fixes which root row leads where. Type 0 puts the
     * host entry at row 2; type 1 leaves row 2 with an empty label and maps it to the options
     * screen. Both types give seven root rows.
     */
    public static void initMenus(int menuType) {
        if (menuType == 0) {
            idxJoin = 1;
            idxHost = 2;
            idxProfile = 3;
            idxServer = 4;
            idxSubmenu = 5;
            idxAbout = 6;
            currentItems = new String[]{
                Texts.mainMenuLabel(), Texts.joinLabel(), Texts.hostLabel(), Texts.profileLabel(),
                Texts.serverLabel(), Texts.submenuLabel(), Texts.aboutLabel()
            };
        }

        if (menuType == 1) {
            idxJoin = 1;
            idxOptions = 2;
            idxProfile = 3;
            idxServer = 4;
            idxSubmenu = 5;
            idxAbout = 6;
            currentItems = new String[]{
                Texts.mainMenuLabel(), Texts.joinLabel(), "",
                Texts.profileLabel(), Texts.serverLabel(), Texts.submenuLabel(), Texts.aboutLabel()
            };
        }

        // Every menu type fills slots 0, 5, 6 and 1 (idxSubmenu is 5 and idxJoin is 1); they hold
        // seven, seven, seven and four labels.
        menuItems[0] = new String[]{
            Texts.modeSelectLabel(), Texts.joinRoomLabel(), Texts.panelLabel(), Texts.restartLabel(), Texts.equipLabel(), Texts.tutorialLabel(), Texts.profileScreenLabel()
        };
        menuItems[idxSubmenu] = new String[]{
            Texts.slotMenuLabel(), Texts.selectLabel(), Texts.slotLabel(), Texts.taskLabel(), "BẢN THÂN", Texts.itemsLabel(), Texts.nameChangeLabel()
        };
        menuItems[6] = new String[]{
            Texts.firstModeLabel(), Texts.secondModeLabel(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Texts.lastModeLabel()
        };
        menuItems[idxJoin] = new String[]{
            Texts.tilesLabel(), Texts.leaveAllLabel(), Texts.moveLabel(),
            Texts.battleLabel()
        };
    }

    /**
     * Starts on the root list with row 0 selected. The layout is computed later, in enter().
     */
    public MainMenu() {
        currMenu = 0;
        subMenu = 0;
        // This runs while menuTop and rowHeight are still 0, so the maxScrollY computed here is
        // provisional; enter() recomputes it through resetScroll once computeLayout has run.
        this.openMenu(currMenu, subMenu);

        MainMenuAction menuAction = new MainMenuAction(this);
        this.subPanel = new MenuItem(Texts.subMenuCommand(), new OpenProfileCallback(this));
        this.rootPanel = new MenuItem(Texts.rootMenuCommand(), new OpenOptionsCallback(this));

        // Both soft commands share one MainMenuAction. openMenu swaps activeCommand between
        // rootPanel on the root list and subPanel on level 1.
        this.leftCommand = new MenuItem(Texts.selectCommand(), menuAction);
        this.rightCommand = new MenuItem("", menuAction);
        this.activeCommand = this.rootPanel;

        PlayerState player = TerrainMidlet.player;
        player.buildKeyPathA();
        // Slots flagged in mirroredSlots need the mirrored part set loaded, because paint draws
        // the portrait from mirroredParts for those slots.
        if (TerrainMidlet.mirroredSlots[player.slot]) {
            player.loadMirroredParts();
        }
        this.commandsEnabled = true;
        // Row pitch: 32 pixels in the wide layout and 20 otherwise. scrollToItem, the tap test and
        // paint all rely on it.
        if (GameCanvas.wideLayout) {
            this.rowHeight = 32;
        } else {
            this.rowHeight = 20;
        }
    }

    /**
     * Places the list and sizes the panel. Example in the narrow layout with a screen 320 pixels
     * high: menuTop = 150 and menuX = 125; with seven rows visible, maxScrollOffset = 7 * 20 + 35
     * = 175, which is capped to 154. Reads itemX, so openMenu must already have run.
     */
    private void computeLayout() {
        this.menuTop = GameCanvas.wideLayout ? 80 : (GameCanvas.screenHeight >> 1) - 10;
        this.menuX = menuTop - 25;
        this.visibleRows = (GameCanvas.contentHeight - 20) / rowHeight;
        if (GameCanvas.wideLayout) {
            this.visibleRows = (GameCanvas.screenHeight - menuTop - sideMargin - 10) / this.rowHeight;
        }
        // Never shows more rows than the current level holds.
        if (visibleRows >= itemX.length) {
            this.visibleRows = itemX.length;
        }
        maxScrollOffset = visibleRows * rowHeight + 35;
        if (maxScrollOffset > (GameCanvas.wideLayout ? GameCanvas.screenHeight - sideMargin + 15 - menuTop : 154)) {
            maxScrollOffset = GameCanvas.wideLayout ? GameCanvas.screenHeight - sideMargin + 15 - menuTop : 154;
        }
    }

    /**
     * computeLayout has to run before resetScroll, because resetScroll's maxScrollY uses menuTop
     * and the row count.
     */
    public void enter() {
        ScreenState.menuEntered = true;
        this.hidden = false;
        this.computeLayout();
        this.resetScroll();
        super.enter();
    }

    /**
     * Switches to level menuIndex. Only 0, 1 and 2 resize itemX; for level 0 the parent index is
     * the root row to reselect, and for level 1 it is the root row whose list is shown.
     */
    private void openMenu(int menuIndex, int parentIndex) {
        if (menuIndex == 0) {
            itemX = new int[currentItems.length];
        } else if (menuIndex == 1) {
            itemX = new int[menuItems[parentIndex].length];
        } else if (menuIndex == 2) {
            itemX = new int[menuItems[parentIndex].length];
        }

        currMenu = menuIndex;
        // Each row is drawn from the screen's horizontal midpoint.
        for (int i = 0; i < itemX.length; i++) {
            itemX[i] = GameCanvas.screenWidth >> 1;
        }

        // Returning to the root reselects the row the submenu came from. Level 2 changes neither
        // the selection nor subMenu, so the row that opened it stays selected and paint keeps
        // choosing the list by subMenu.
        if (menuIndex == 0) {
            this.selectedIndex = parentIndex;
            this.scrollToItem(parentIndex, itemX.length);
            this.activeCommand = this.rootPanel;
        } else if (menuIndex == 1) {
            subMenu = parentIndex;
            this.selectedIndex = 0;
            // Passing two more rows than exist loosens the scroll clamp by two row heights.
            this.scrollToItem(0, itemX.length + 2);
            this.activeCommand = this.subPanel;
        }

        byte sub = (byte) (GameCanvas.wideLayout ? 5 : 0);
        // Content height past the drag limit. Example with sideMargin 10 in the narrow layout: 150
        // + 7 * 20 - (320 - 10 - 30 - 0) = 10 pixels of drag. A negative result still clamps the
        // drag to 0 in handleInput.
        this.maxScrollY = this.menuTop + itemX.length * this.rowHeight - (GameCanvas.screenHeight - sideMargin - 30 - sub);
    }

    /**
     * Restarts the opening animation from a height of 50. The name-entry cancel callbacks call
     * this before popping the input screen.
     */
    public void resetScroll() {
        this.hidden = false;
        this.opening = true;
        scrollOffset = 50;
        byte sub = (byte) (GameCanvas.wideLayout ? 5 : 0);
        this.maxScrollY = this.menuTop + itemX.length * this.rowHeight - (GameCanvas.screenHeight - sideMargin - 30 - sub);
    }

    /**
     * Only flags the close; update() shrinks the panel and then acts on select, or goes up a level
     * when select is false.
     */
    public void close(boolean select) {
        this.hidden = false;
        this.closing = true;
        this.closeWithSelect = select;
    }

    /**
     * Runs once per frame: advances the background scenery and the list easing, then steps the
     * open or close animation by a quarter of maxScrollOffset per frame.
     */
    public void update() {
        Camera.ticks += 3;
        BattleScreen.weather.update();
        this.smoothScroll();
        Scenery.updateLayers();
        Scenery.updateClouds();
        if (this.opening) {
            // While opening, the clip never grows past six rows.
            if (this.visibleRows > 6) {
                this.visibleRows = 6;
            }
            int maxTrack = this.visibleRows * this.rowHeight;
            // Example with maxScrollOffset 154: the step is 38, so the height goes 50 → 88 → 126 →
            // 164. The last value is clamped to 154 and the clip reaches 6 * 20 = 120 on the third
            // frame.
            this.scrollOffset += this.maxScrollOffset / 4;
            this.clipHeight = this.scrollOffset - 30;
            if (this.clipHeight > maxTrack) {
                this.clipHeight = maxTrack;
            }
            if (this.scrollOffset > this.maxScrollOffset) {
                this.scrollOffset = this.maxScrollOffset;
                this.clipHeight = maxTrack;
                this.opening = false;
            }
        }
        // Example from 154: 116 (clip 86), 78 (clip 48), 40 (clip 10, forced to 0), then 2, which
        // is below 38, so the height clamps and the chosen action runs on the fourth frame.
        if (this.closing) {
            this.scrollOffset -= this.maxScrollOffset / 4;
            this.clipHeight = this.scrollOffset - 30;
            if (this.clipHeight < 40) {
                this.clipHeight = 0;
            }
            if (this.scrollOffset < 38) {
                this.scrollOffset = 38;
                this.clipHeight = 0;
                // The chosen action depends on the level and row that were selected when the close
                // began.
                if (this.closeWithSelect) {
                    PrintStream out = System.out;
                    new StringBuffer("[hq] currMenu= ").append(currMenu).append(" select= ").append(this.selectedIndex);
                    // Root row 0, idxJoin and idxSubmenu open level 1 with their own lists. The
                    // other rows send a request, show a dialog or enter another screen, and most
                    // of them hide the panel.
                    if (currMenu == 0) {
                        if (this.selectedIndex == 0) {
                            this.hidden = false;
                            this.openMenu(1, this.selectedIndex);
                        } else if (this.selectedIndex == idxJoin) {
                            this.hidden = false;
                            this.openMenu(1, this.selectedIndex);
                        } else if (this.selectedIndex == idxProfile) {
                            this.hidden = true;
                            NetworkClient.getInstance().sendCommand((byte) 0, "");
                            GameCanvas.showNotice(Texts.requestSentText());
                        } else if (this.selectedIndex == idxOptions) {
                            OptionsScreen.instance.enter();
                        } else if (this.selectedIndex == idxHost) {
                            this.hidden = true;
                            GameCanvas.showDialog(Texts.hostPrompt(), new ConfirmConnectCallback(this));
                        } else if (this.selectedIndex == idxServer) {
                            this.hidden = true;
                            PlayerState player = TerrainMidlet.player;
                            // A positive roomId rejoins that room directly; otherwise the user is
                            // asked to confirm before connecting.
                            if (player.roomId > 0) {
                                NetworkClient.getInstance().rejoinRoom(player.roomId);
                                RoomState.rejoining = true;
                            } else {
                                GameCanvas.showConfirm(Texts.connectPrompt(), new ConnectCallback(this));
                            }
                        } else if (this.selectedIndex == idxSubmenu) {
                            this.openMenu(1, this.selectedIndex);
                        } else if (this.selectedIndex == idxAbout) {
                            this.hidden = true;
                            if (AboutScreen.instance == null) {
                                AboutScreen.instance = new AboutScreen();
                            }
                            AboutScreen.instance.enter();
                        }
                    } else if (currMenu == 1) {
                        // Submenu 0 hides the panel by default. Only case 0 keeps it visible,
                        // because it opens the third-level list from slot 6.
                        if (subMenu == 0) {
                            this.hidden = true;
                            switch (this.selectedIndex) {
                                case 0:
                                    this.hidden = false;
                                    this.openMenu(2, 6);
                                    break;
                                case 1:
                                    NetworkClient.getInstance().joinRoom();
                                    GameCanvas.showNotice(Texts.requestSentText());
                                    break;
                                case 2:
                                    PanelScreen.instance.enter(this);
                                    break;
                                case 3:
                                    this.hidden = true;
                                    restartRequested = true;
                                    NetworkClient.getInstance().sendRestart();
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                                case 4:
                                    this.hidden = true;
                                    EquipScreen2.instance.openScreen();
                                    EquipScreen2.instance.enter(this);
                                    break;
                                case 5:
                                    // The tutorial flags are set before the leave request is sent.
                                    BattleScreen.tutorialMode = true;
                                    gameStarted = true;
                                    NetworkClient.getInstance().sendLeave();
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                                case 6:
                                    if (ProfileScreen.instance == null) {
                                        ProfileScreen.instance = new ProfileScreen();
                                    }
                                    ProfileScreen.instance.open(instance);
                                    break;
                            }
                        } else if (subMenu == idxSubmenu) {
                            // Under idxSubmenu, case 0 opens level 2 with list 7; the other rows
                            // send requests or open screens with the panel hidden.
                            this.hidden = true;
                            switch (this.selectedIndex) {
                                case 0:
                                    this.hidden = false;
                                    this.openMenu(2, 7);
                                    break;
                                case 1:
                                    NetworkClient.getInstance().sendSelect();
                                    GameCanvas.showNotice(Texts.requestSentText());
                                    break;
                                case 2:
                                    RoomState.rejoining = false;
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    NetworkClient.getInstance().sendSlot((byte) 0);
                                    break;
                                case 3:
                                    // The task screen is created if missing before the task
                                    // request is sent.
                                    if (TaskScreen.instance == null) {
                                        TaskScreen.instance = new TaskScreen();
                                    }
                                    NetworkClient.getInstance().requestTasks((byte) 0, (byte) -1);
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                                case 4:
                                    NetworkClient.getInstance().sendRemove(TerrainMidlet.player.selected);
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                                case 5:
                                    ItemMenu.instance.open(this);
                                    break;
                                case 6:
                                    // Starts the three-step name entry. nameData receives one
                                    // answer per step from NameEntryCallback, NameStepCallback and
                                    // ConfirmNameCallback, and stepLabels supplies each prompt.
                                    // Cancelling the first step restarts this panel's opening
                                    // animation.
                                    String[] nameData = new String[3];
                                    String[] stepLabels = new String[]{
                                        Texts.nameEntryPrompt(), Texts.nameStepPrompt(),
                                        Texts.nameConfirmPrompt()
                                    };
                                    GameCanvas.inputBox.show(stepLabels[0], new NameEntryCallback(this, nameData, stepLabels), new MenuCloseCallback(this), 2);
                                    GameCanvas.activeMenu = GameCanvas.inputBox;
                                    break;
                            }
                        } else if (currMenu == idxJoin) {
                            this.hidden = true;
                            switch (this.selectedIndex) {
                                case 0:
                                    this.hidden = true;
                                    if (Tiles.instance == null) {
                                        Tiles.instance = new Tiles();
                                    }
                                    Tiles.resetBought();
                                    Tiles.instance.onEnter(this);
                                    break;
                                case 1:
                                    this.hidden = true;
                                    NetworkClient.getInstance().sendLeaveAll();
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                                case 2:
                                    this.hidden = true;
                                    NetworkClient.getInstance().sendMove((byte) 0, (byte) -1, (byte) -1, (byte) -1);
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                                case 3:
                                    this.hidden = true;
                                    NetworkClient.getInstance().sendBattle((byte) 0, (byte) -1, (byte) -1);
                                    GameCanvas.showInfo(Texts.requestSentText());
                                    break;
                            }
                        }
                    } else if (currMenu == 2) {
                        this.hidden = true;
                        if (subMenu == 0) {
                            // The row index is shifted down by one: row 0 sends -1 and row 2 ("1
                            // VS 1") sends 1.
                            byte assignedSlot = (byte) (this.selectedIndex - 1);
                            NetworkClient.getInstance().sendPick(assignedSlot);
                            GameCanvas.showNotice(Texts.requestSentText());
                        } else if (subMenu == idxSubmenu) {
                            NetworkClient.getInstance().sendPickIndex((byte) this.selectedIndex, 0);
                        }
                    }
                    // The level may have changed, so the row count and panel size are recomputed.
                    this.computeLayout();
                } else {
                    // A close without select goes up one level. Leaving a submenu calls
                    // openMenu(0, subMenu) and reselects its root row; leaving level 2 returns to
                    // level 1 with row 0 selected.
                    int parentMenu = currMenu - 1;
                    if (parentMenu < 0) {
                        parentMenu = 0;
                    }
                    this.openMenu(parentMenu, subMenu);
                    this.computeLayout();
                }
                // The panel reopens unless the chosen action hid it.
                this.closing = false;
                if (!this.hidden) {
                    this.opening = true;
                }
            }
        }
    }

    /**
     * Back closes with select set to true, so it goes through the same dispatch as choosing the
     * current row.
     */
    @Override
    protected void onBack() {
        this.close(true);
    }

    /**
     * Sets up a tutorial battle. It builds two level-1 combatants in the local player's slot,
     * named "" and "Enemy", and gives each the first five battleInfo values as stats, so
     * battleInfo needs at least five entries.
     */
    public static void startBattle(byte mapIndex, short[] teamA, short[] teamB, short[] enemyTeam, short[] battleInfo) {
        BattleScreen2.instance.slots.removeAllElements();
        PlayerState player1 = new PlayerState();
        player1.name = "";
        player1.slot = TerrainMidlet.player.slot;
        player1.value = 1;
        player1.findIndex();

        for (int i = 0; i < 5; i++) {
            player1.statTable[player1.slot][i] = battleInfo[i];
        }
        player1.buildKeyPathA();
        BattleScreen2.instance.slots.addElement(player1);

        PlayerState player2 = new PlayerState();
        player2.name = "Enemy";
        player2.slot = TerrainMidlet.player.slot;
        player2.value = 1;
        player2.findIndex();

        for (int i = 0; i < 5; i++) {
            player2.statTable[player2.slot][i] = battleInfo[i];
        }
        player2.buildKeyPathA();
        BattleScreen2.instance.slots.addElement(player2);

        // The battle screen is created on first use.
        if (BattleScreen.instance == null) {
            BattleScreen.instance = new BattleScreen();
        }

        BattleScreen.instance.startBattle(mapIndex, teamA, teamB, enemyTeam, 0);
        BattleScreen.instance.enter();
        // Tutorial state and the overrides for player 0 (not an ally, a zeroed history, 70 hp) are
        // applied after startBattle and enter.
        BattleScreen.tutorialMode = true;
        BattleScreen.inputController.setSlot(0);
        PlayerList.setNextPlayer((byte) 0);
        PlayerList.players[0].isAlly = false;
        PlayerList.players[0].history = BattleScreen2.createZeroArray();
        BattleScreen.tutorialStep = 0;

        PlayerList.players[0].hp = 70;
        BattleScreen.currentPlayer = 0;
    }

    protected void showHelp() {
        if (HelpScreen.instance == null) {
            HelpScreen.instance = new HelpScreen();
        }
        HelpScreen.instance.open(this);
    }

    /**
     * Eases scrollPos toward targetScroll by about a quarter of the gap per frame. The low four
     * bits of scrollVel carry the fraction between frames, so a gap of 1 closes after four frames.
     */
    public void smoothScroll() {
        if (this.scrollPos != this.targetScroll) {
            // The shift binds after the subtraction. Example: target 40, position 0, velocity 0
            // gives delta 160, the position moves to 10 and the velocity drops to 160 & 15 = 0;
            // the next frame gives 120, the position moves to 17 and the velocity keeps 8.
            this.scrollDelta = this.targetScroll - this.scrollPos << 2;
            this.scrollVel += this.scrollDelta;
            this.scrollPos += this.scrollVel >> 4;
            this.scrollVel &= 15;
        }
    }

    /**
     * Draws the background first, so it still shows when hidden is set. Then it draws the panel,
     * an optional player summary and the rows of the current level, clipped to the animated
     * clipHeight.
     */
    public void paint(Graphics g) {
        Backdrop.render(g);
        Backdrop.renderOverlay(g);
        Scenery.drawBackground(g);
        super.paint(g);
        if (this.hidden) {
            return;
        }
        BaseScreen.drawPanel(g, this.menuX, 3, this.scrollOffset, null);
        TextRenderer.smallFont.draw(g, "2.3.0", GameCanvas.screenWidth - 2, 2, 1);
        // On levels 1 and 2, screens at least 200 pixels wide under submenu 0 show the player's
        // portrait, animated sprite, name, score, level and win/loss record above the list.
        if (currMenu == 1 || currMenu == 2) {
            int portraitY;
            int portraitCenterX;
            if (!GameCanvas.wideLayout) {
                portraitY = (GameCanvas.screenHeight / 2 - 80);
                portraitCenterX = GameCanvas.screenWidth >> 1;
            } else {
                portraitCenterX = GameCanvas.screenWidth >> 1;
                portraitY = 10;
            }
            if (subMenu == 0 && GameCanvas.screenWidth >= 200) {
                BattleScreen2.drawValue(g, TerrainMidlet.player.portraitId, portraitCenterX - 60, portraitY + 5, 17);
                PlayerState player = TerrainMidlet.player;
                PartSet spriteSet = player.mirroredParts;
                if (!TerrainMidlet.mirroredSlots[player.slot]) {
                    spriteSet = player.normalParts;
                }
                // Frame 4 shows for three of every five timer ticks and frame 5 for the other two.
                int framePhase = GameCanvas.timer % 5 <= 2 ? 4 : 5;
                Combatant.drawSprite(g, player.slot, framePhase, portraitCenterX - 60, portraitY + 40, 0, spriteSet);
                int infoX = portraitCenterX - 30;
                TextRenderer.normalFont.draw(g, Texts.playerNameLabel() + ": " + TerrainMidlet.player.name, infoX - 10, portraitY - 20, 0);
                g.drawImage(BaseScreen.cursorImage, infoX - 10, portraitY - 2, 0);
                TextRenderer.normalFont.draw(g, String.valueOf(player.score), infoX + 10, portraitY, 0);
                TextRenderer.normalFont.draw(g, "Level: " + TerrainMidlet.player.value, infoX - 10, portraitY + 14, 0);
                TextRenderer.normalFont.draw(g, String.valueOf(TerrainMidlet.player.wins) + Texts.winsLabel() + " - " + TerrainMidlet.player.losses + " " + Texts.lossesLabel(), infoX - 10, portraitY + 28, 0);
            }
            if (!GameCanvas.wideLayout) {
                TextRenderer.boldFont.draw(g, currentItems[subMenu], GameCanvas.screenWidth >> 1, 5, 2);
            }
        }
        // The panel is 152 pixels wide and centred; the clip starts at menuTop and is inset 5
        // pixels on each side.
        this.panelWidth = 152;
        int panelX = GameCanvas.screenWidth / 2 - this.panelWidth / 2;
        g.setClip(panelX + 5, this.menuTop, this.panelWidth - 10, this.clipHeight);
        // Shifting the drawing up by scrollPos makes rows move with the scroll while the clip
        // stays fixed.
        g.translate(0, -this.scrollPos);
        byte marginY = (byte) (GameCanvas.wideLayout ? 5 : 0);
        // The highlight bar is left out while closing.
        if (!this.closing) {
            g.setColor(3374591);
            g.fillRect(panelX, this.menuTop + this.selectedIndex * this.rowHeight + marginY, this.panelWidth, 22);
            int selectorY = this.menuTop + this.selectedIndex * this.rowHeight + marginY;
            g.drawImage(BattleScreen.arrowMenuImage, panelX, selectorY, 0);
            // The arrow is drawn again rotated 180 degrees (transform 3) and anchored by its
            // top-right corner (24 = RIGHT | TOP) at the panel's right edge.
            g.drawRegion(BattleScreen.arrowMenuImage, 0, 0, 14, 21, 3, panelX + this.panelWidth, selectorY, 24);
        }
        for (int i = 0; i < itemX.length; i++) {
            if (currMenu == 0) {
                String itemLabel = currentItems[i];
                int textWidth = TextRenderer.metrics.width(itemLabel);
                // Labels wider than 85 pixels swing sideways. Example for width 100: overflow is
                // 15, and x runs from 0 up to 6, then down to -16, then back. The single bounce
                // point is stepped once for each long label drawn in a frame.
                if (textWidth > 85) {
                    int overflow = textWidth - 85;
                    Point waveState = bounce;
                    waveState.x += waveState.y;
                    if (waveState.y == -1 && Math.abs(waveState.x) > overflow) {
                        waveState.y = -waveState.y;
                    }
                    if (waveState.y == 1 && waveState.x > 5) {
                        waveState.y = -waveState.y;
                    }
                }
                // Short labels are drawn at itemX with mode 2; long ones start 8 pixels inside the
                // panel plus the bounce offset, with mode 0.
                int textOffsetX = bounce.x;
                TextRenderer.boldFont.draw(g, currentItems[i], textWidth <= 85 ? itemX[i] : panelX + 8 + textOffsetX, this.menuTop + i * this.rowHeight + marginY, textWidth <= 85 ? 2 : 0);
            } else if (currMenu == 1) {
                TextRenderer.boldFont.draw(g, menuItems[subMenu][i], itemX[i], this.menuTop + i * this.rowHeight + marginY, 2);
            } else if (currMenu == 2) {
                if (subMenu == 0) {
                    TextRenderer.boldFont.draw(g, menuItems[6][i], itemX[i], this.menuTop + i * this.rowHeight + marginY, 2);
                }
                if (subMenu == idxSubmenu) {
                    TextRenderer.boldFont.draw(g, menuItems[7][i], itemX[i], this.menuTop + i * this.rowHeight + marginY, 2);
                }
            }
        }
        // A nonzero pendingCount draws an overlay over the whole menu.
        if (TerrainMidlet.player.pendingCount != 0) {
            BaseScreen.drawOverlay(g);
        }
    }

    /**
     * Input is ignored while the panel animates. Keys 2 and 8 move the selection with wrap-around,
     * and clearing the flag stops a held key from repeating. Pointer drags scroll; a tap selects a
     * row, and a second tap on the same row chooses it.
     */
    @Override
    public void handleInput() {
        boolean navigated = false;
        if (this.opening || this.closing) {
            return;
        }
        if (GameCanvas.keyHeld[2]) {
            GameCanvas.keyHeld[2] = false;
            navigated = true;
            this.selectedIndex = this.selectedIndex - 1 >= 0 ? this.selectedIndex - 1 : itemX.length - 1;
        } else if (GameCanvas.keyHeld[8]) {
            navigated = true;
            GameCanvas.keyHeld[8] = false;
            this.selectedIndex = this.selectedIndex + 1 <= itemX.length - 1 ? this.selectedIndex + 1 : 0;
        }
        if (GameCanvas.pointerPressed) {
            if (!this.dragging) {
                this.dragStartScroll = this.scrollPos;
                this.dragging = true;
            }
            // Dragging upward raises the scroll target from where the drag began, clamped to [0,
            // maxScrollY]. The 0 test runs last, so it wins when maxScrollY is negative.
            this.targetScroll = this.dragStartScroll + (GameCanvas.pointerDownY - GameCanvas.pointerY);
            if (this.targetScroll > this.maxScrollY) {
                this.targetScroll = this.maxScrollY;
            }
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
        }
        if (GameCanvas.pointerReleased) {
            this.dragging = false;
            // A release counts as a tap only if the pointer moved less than 10 pixels and the
            // press fell inside the visible rows.
            if (Math.abs(GameCanvas.pointerY - GameCanvas.pointerDownY) < 10 && GameCanvas.hitTest(0, this.menuTop, GameCanvas.screenWidth, this.visibleRows * this.rowHeight)) {
                // Example: menuTop 150, rowHeight 20, scrollPos 10 and a tap at y 195 give (195 -
                // 150 + 10) / 20 = 2.
                int touchIndex = (GameCanvas.pointerDownY - this.menuTop + this.scrollPos) / this.rowHeight;
                if (touchIndex < 0) {
                    touchIndex = 0;
                }
                if (touchIndex > itemX.length - 1) {
                    touchIndex = itemX.length - 1;
                }
                if (this.selectedIndex != touchIndex) {
                    this.selectedIndex = touchIndex;
                } else {
                    this.close(true);
                }
            }
        }
        // Only key moves re-centre the list; taps leave the scroll where the drag put it.
        if (navigated) {
            this.scrollToItem(this.selectedIndex, itemX.length);
        }
        super.handleInput();
        BaseScreen.sync();
    }

    /**
     * Aims to put the item half the clip height below the top of the view, then clamps between 0
     * and the last full page. Example: index 5, rowHeight 20, clip 120 gives 40, and with 7 items
     * and 6 visible rows this is capped to 140 - 120 = 20.
     */
    private void scrollToItem(int index, int itemCount) {
        this.targetScroll = index * this.rowHeight - this.clipHeight / 2;
        if (GameCanvas.wideLayout && index != 0) {
            this.targetScroll += 10;
        }
        int contentHeight = this.visibleRows * this.rowHeight;
        if (this.targetScroll > itemCount * this.rowHeight - contentHeight) {
            this.targetScroll = itemCount * this.rowHeight - contentHeight;
        }
        if (this.targetScroll < 0) {
            this.targetScroll = 0;
        }
    }

    /**
     * The midlet exits only if platformRequest returns normally. A ConnectionNotFoundException is
     * swallowed, skipping notifyDestroyed, so the app keeps running.
     */
    static void launchPlatformUrl(MainMenu instance, String url) {
        try {
            TerrainMidlet.midlet.platformRequest(url);
            TerrainMidlet.midlet.notifyDestroyed();
        } catch (ConnectionNotFoundException connectionNotFoundException) {
        }
    }

    /**
     * Same sequence as launchPlatformUrl: on ConnectionNotFoundException the exit is skipped and
     * the app keeps running.
     */
    static void launchPlatformUrlOnce(MainMenu instance, String url) {
        try {
            TerrainMidlet.midlet.platformRequest(url);
            TerrainMidlet.midlet.notifyDestroyed();
        } catch (ConnectionNotFoundException connectionNotFoundException) {
        }
    }

    /**
     * Resets all static menu state. menuItems ends up null, so cinitclone must run again before
     * initMenus, which writes into it.
     */
    public static void clears() {
        instance = null;
        idxJoin = 0;
        idxHost = 0;
        idxProfile = 0;
        idxServer = 0;
        idxSubmenu = 0;
        idxAbout = 0;
        idxOptions = 0;
        title = null;
        label = null;
        hint = null;
        menuItems = null;
        currMenu = 0;
        subMenu = 0;
        restartRequested = false;
        currentItems = null;
        itemX = null;
        gameStarted = false;
    }
}
