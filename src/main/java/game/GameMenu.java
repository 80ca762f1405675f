/*
 * Runs the lobby menu as a list of up to three levels (main entries, a submenu, then a mode or
 * option list) inside a frame that animates open and shut. Keys and taps move the selection and
 * dragging scrolls. Confirming only starts the closing animation; once update() has shrunk the
 * frame, it acts on the chosen row by opening a deeper list, sending a network request behind a
 * waiting dialog, or showing another screen. Backing out closes the frame the same way and reopens
 * it one level up. cinitclone() and initMenus() must run before the constructor, since openMenu
 * reads the static row texts.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;


import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class GameMenu extends Screen {

    /**
     * Passed to the wheel screen as the screen to return to; clears() sets it back to null.
     */
    public static GameMenu instance;

    /**
     * Highlighted row of the current list; key moves wrap it and taps clamp it to the row range.
     */
    private int selected = 0;

    // positions of the entries in the main menu, set by initMenus
    private static byte itemShopMenu;
    public static byte itemLogin;
    private static byte itemJoin;
    private static byte itemClan;
    private static byte itemProfileMenu;
    private static byte itemOptions;
    /**
     * Set to -1 in mode 0, where no row index can match it, so the info branch in update() only
     * applies in mode 1.
     */
    public static byte itemInfo;

    public static String eventTitle;
    public static String titleText;
    public static String infoText;

    /**
     * Top edge of the frame, 25 pixels above the first row.
     */
    private int frameTop;
    /**
     * Animated frame height: grows from 50 towards frameMaxHeight while opening and shrinks to 38
     * while closing.
     */
    private int frameHeight;
    /**
     * Full frame height for the current list, computed by layout().
     */
    private int frameMaxHeight;

    /**
     * Row texts of the deeper lists, indexed by main-menu position; slot 6 holds the play-mode
     * list shown at level 2.
     */
    public static String[][] subMenus;

    /**
     * 0 for the main list, 1 for a submenu, 2 for the third-level list.
     */
    private static int currentMenu;
    /**
     * Main-menu position whose submenu is open. It is kept while a level-2 list is shown, so
     * paint() and update() use it to tell which third list is active.
     */
    private static int currentSubMenu;

    /**
     * Set when the ranking request is sent from the play submenu; cleared by clears().
     */
    public static boolean requestSent;

    public static String[] mainMenuItems;

    /**
     * One centred x per row. Its length is the row count used for selection, scrolling and tap hit
     * tests, so openMenu resizes it whenever the list changes.
     */
    private static int[] itemX;

    /**
     * Right soft commands: openMenu shows the back command in submenus and the exit command on the
     * main list.
     */
    private MenuItem subMenuCommand;
    private MenuItem mainMenuCommand;

    /**
     * Pixel height of one row, set by the constructor to 32 in touch mode and 20 otherwise.
     */
    private int rowHeight;
    private int listTop;
    /**
     * Rows that fit in the frame, capped at the row count by layout() and at 6 while opening.
     */
    private int visibleRows;

    /**
     * One offset and step shared by every main entry wider than 85 pixels, so all such entries
     * slide together.
     */
    private Displacement marquee = new Displacement(0, 1);

    /**
     * These flags drive the frame animation in update(); handleInput ignores input while either is
     * set.
     */
    private boolean closing = false;
    private boolean opening = false;
    /**
     * Whether the finished closing animation acts on the selected row (true) or goes up one level
     * (false).
     */
    private boolean confirmed;

    /**
     * Set when the chosen row hands over to another screen or dialog. paint() then skips the panel
     * and update() does not reopen it, leaving that to whoever calls openPanel().
     */
    public boolean hidden;

    /**
     * Set when practice is requested; only clears() and cinitclone() reset it.
     */
    public static boolean practiceRequested;

    /**
     * Scroll position the list eases towards, set by scrollTo() or by dragging.
     */
    private int scrollTarget;
    /**
     * Scroll offset applied when painting; updateScroll moves it toward scrollTarget.
     */
    private int scrollY;
    /**
     * Fractional remainder (the low four bits) of the eased scroll step, carried between frames.
     */
    private int scrollAccumulator;
    private int scrollDelta;
    /**
     * Largest drag scroll, from openMenu and openPanel. It can be negative for a short list, in
     * which case the lower clamp in handleInput wins and dragging stays at 0.
     */
    private int scrollMax;
    /**
     * Visible height of the row area, animated along with the frame; scrollTo centres the
     * selection within it.
     */
    private int clipHeight;
    private int panelWidth;
    /**
     * scrollY at the moment the current drag began; the drag distance is added to it.
     */
    private int dragStartScroll = 0;
    private boolean dragging = false;

    static {
        Static.regClass(18);
        cinitclone();
    }

    /**
     * Restores the statics that have defaults. After clears() nulls subMenus, this has to run
     * again before initMenus(), which writes into that array.
     */
    public static void cinitclone() {
        eventTitle = "S\u1ef0 KI\u1ec6N";
        subMenus = new String[8][];
        practiceRequested = false;
    }

    /**
     * Lays out the main list for a mode: mode 0 has a login row at position 2 and disables info,
     * while mode 1 puts an info row there instead. Shop (1), join (3), clan (4), profile (5) and
     * options (6) keep their positions in both. Any other mode leaves mainMenuItems unchanged but
     * still rebuilds the submenus.
     */
    public static void initMenus(int mode) {
        if (mode == 0) {
            itemShopMenu = 1;
            itemInfo = -1;
            itemLogin = 2;
            itemJoin = 3;
            itemClan = 4;
            itemProfileMenu = 5;
            itemOptions = 6;
            mainMenuItems = new String[]{Strings.playMenu(), Strings.shopMenu(), Strings.loginMenu(), Strings.joinMenu(), Strings.clanMenu(), Strings.profileMenu(), Strings.optionsMenu()};
        }
        if (mode == 1) {
            itemShopMenu = 1;
            itemInfo = 2;
            itemJoin = 3;
            itemClan = 4;
            itemProfileMenu = 5;
            itemOptions = 6;
            // Position 2 is drawn blank in mode 1, yet selecting it opens the info screen.
            mainMenuItems = new String[]{Strings.playMenu(), Strings.shopMenu(), "", Strings.joinMenu(), Strings.clanMenu(), Strings.profileMenu(), Strings.optionsMenu()};
        }
        // Play submenu, stored at slot 0 because play is main row 0; its row order matches the
        // cases in update().
        subMenus[0] = new String[]{Strings.playModes(), Strings.quickPlay(), Strings.upgrade(), Strings.ranking(), Strings.equipment(), Strings.practice(), Strings.luckyWheel()};
        // Profile submenu at slot 5; row 4 requests the player's own profile and row 6 starts the
        // three-prompt change dialog.
        subMenus[itemProfileMenu] = new String[]{Strings.profileOptions(), Strings.friends(), Strings.messages(), Strings.missions(), "B\u1ea2N TH\u00c2N", Strings.moreOptions(), Strings.changeValue()};
        // Play modes shown at level 2; choosing row i sends mode i - 1.
        subMenus[6] = new String[]{Strings.randomMode(), Strings.freeMode(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Strings.bossMode()};
        // Shop submenu at slot 1; its row order matches the shop cases in update().
        subMenus[itemShopMenu] = new String[]{Strings.shop(), Strings.specialShop(), Strings.equipmentShop(), Strings.itemShop()};
    }

    /**
     * Starts on the main list with row 0 selected and the exit command on the right; the left and
     * centre commands both go to ScrollListener.
     */
    public GameMenu() {
        super();
        currentMenu = 0;
        currentSubMenu = 0;
        openMenu(currentMenu, currentSubMenu);

        ScrollListener listener = new ScrollListener(this);
        subMenuCommand = new MenuItem(Strings.backLabel(), new ModeAction(this));
        mainMenuCommand = new MenuItem(Strings.exitLabel(), new SubmenuOpenAction(this));
        leftCommand = new MenuItem(Strings.selectLabel(), listener);
        centerCommand = new MenuItem("", listener);
        rightCommand = mainMenuCommand;
        // Refreshes the player's stats, then applies the alternative ones when the costume flag
        // for the current character is set.
        PlayerData playerData;
        (playerData = TerrainMidlet.player).updateStats();
        if (TerrainMidlet.costumeActive[playerData.characterIndex]) playerData.applyAltStats();
        commandsVisible = true;

        // Touch mode uses taller rows; every row y, tap hit test and scroll bound scales with
        // rowHeight.
        if (GameCanvas.touchMode) {
            rowHeight = 32;
        } else {
            rowHeight = 20;
        }
    }

    /**
     * Places the list and sizes the frame for the current row count, so it must run after openMenu
     * has sized itemX. For example, without touch on a 320-pixel screen with 7 rows: listTop is
     * 150, frameTop 125, visibleRows 300 / 20 = 15 capped to 7, and frameMaxHeight 7 * 20 + 35 =
     * 175 capped to 154.
     */
    private void layout() {
        listTop = GameCanvas.touchMode ? 80 : (GameCanvas.height >> 1) - 10;
        frameTop = listTop - 25;
        visibleRows = (GameCanvas.height - 20) / rowHeight;
        // In touch mode only the space between listTop and the command bar counts.
        if (GameCanvas.touchMode) {
            visibleRows = (GameCanvas.height - listTop - Screen.commandBarHeight - 10) / rowHeight;
        }

        if (visibleRows >= itemX.length) {
            visibleRows = itemX.length;
        }
        frameMaxHeight = visibleRows * rowHeight + 35;
        // Touch mode caps the frame at the space below listTop above the command bar plus 15;
        // otherwise the cap is 154.
        if (frameMaxHeight > (GameCanvas.touchMode ? GameCanvas.height - Screen.commandBarHeight + 15 - listTop : 154))
            frameMaxHeight = GameCanvas.touchMode ? GameCanvas.height - Screen.commandBarHeight + 15 - listTop : 154;
    }

    /**
     * Recomputes layout before starting the opening animation, because openPanel's scrollMax
     * depends on listTop.
     */
    public final void show() {
        LoginScreen.refresh = true;
        hidden = false;
        layout();
        openPanel();
        super.show();
    }

    /**
     * Switches the list level and resizes itemX to the new row count. For level 0 the second
     * argument is the row to select, which lets backing out highlight the submenu's own entry. For
     * level 1 it is the main position whose submenu opens, and row 0 is selected. Level 2 uses it
     * only to pick the slot to size from, and leaves currentSubMenu, the selection and the right
     * command as they were.
     */
    private void openMenu(int menu, int subMenu) {
        if (menu == 0) {
            itemX = new int[mainMenuItems.length];
        } else if (menu == 1) {
            itemX = new int[subMenus[subMenu].length];
        } else if (menu == 2) {
            itemX = new int[subMenus[subMenu].length];
        }
        currentMenu = menu;

        for (int index = 0; index < itemX.length; ++index) {
            itemX[index] = GameCanvas.width >> 1;
        }

        if (menu == 0) {
            selected = subMenu;
            scrollTo(subMenu, itemX.length);
            rightCommand = mainMenuCommand;
        } else if (menu == 1) {
            currentSubMenu = subMenu;
            selected = 0;
            // Clamps with two extra rows, so the submenu's upper scroll bound is two rows larger
            // than the main list's.
            scrollTo(0, itemX.length + 2);
            rightCommand = subMenuCommand;
        }

        int yoff = GameCanvas.touchMode ? 5 : 0;

        // Maximum drag scroll: the list bottom minus the visible area. In touch mode with listTop
        // 80, 7 rows of 32, a 320-pixel screen and a 30-pixel command bar: 80 + 224 - (320 - 30 -
        // 30 - 5) = 49.
        scrollMax = listTop + itemX.length * rowHeight - (GameCanvas.height - Screen.commandBarHeight - 30 - (byte) yoff);
    }

    /**
     * Restarts the opening animation from a 50-pixel frame. Dialog actions such as ReturnAction2
     * call it to bring the panel back after a hand-over; scrollMax is recomputed because layout()
     * may have moved listTop.
     */
    public final void openPanel() {
        hidden = false;
        opening = true;
        frameHeight = 50;
        int yoff = GameCanvas.touchMode ? 5 : 0;
        scrollMax = listTop + itemX.length * rowHeight - (GameCanvas.height - Screen.commandBarHeight - 30 - (byte) yoff);
    }

    /**
     * Only starts the shrink animation; update() acts on the confirm flag once the frame is down
     * to 38.
     */
    public final void closePanel(boolean confirm) {
        hidden = false;
        closing = true;
        confirmed = confirm;
    }

    /**
     * Per-frame step: advances the background, particles, scroll easing and title animation, then
     * the frame animation.
     */
    public final void update() {
        Camera.x += 3;
        BattleScreen.particleSystem.update();
        updateScroll();
        TitleScreen.update();
        TitleScreen.updateBanners();

        if (opening) {
            if (visibleRows > 6) {
                visibleRows = 6;
            }

            // Opening adds a quarter of frameMaxHeight per frame and caps the clip at six rows.
            // With frameMaxHeight 154 and a start of 50, the height goes 88, 126, then 164, which
            // is clamped to 154 and ends the opening.
            int maxClip = visibleRows * rowHeight;
            frameHeight += frameMaxHeight / 4;
            clipHeight = frameHeight - 30;
            if (clipHeight > maxClip) {
                clipHeight = maxClip;
            }

            if (frameHeight > frameMaxHeight) {
                frameHeight = frameMaxHeight;
                clipHeight = maxClip;
                opening = false;
            }
        }
        if (closing) {
            // Closing removes a quarter per frame and hides the rows once the clip is under 40
            // pixels. From 154 the height goes 116, 78, 40, then 2, which clamps to 38 and runs
            // the dispatch below once.
            frameHeight -= frameMaxHeight / 4;
            clipHeight = frameHeight - 30;
            if (clipHeight < 40) {
                clipHeight = 0;
            }
            if (frameHeight < 38) {
                frameHeight = 38;
                clipHeight = 0;
                // Dispatch on the chosen row. Branches that set hidden hand control to another
                // screen, a dialog or a pending server reply, and the panel stays closed until
                // something calls openPanel().
                if (confirmed) {
                    if (currentMenu == 0) {
                        // Play and shop open their submenus, keyed by their main-menu position.
                        if (selected == 0) {
                            hidden = false;
                            openMenu(1, selected);
                        } else if (selected == itemShopMenu) {
                            hidden = false;
                            openMenu(1, selected);
                        } else if (selected == itemJoin) {
                            hidden = true;
                            Network.getInstance().requestJoinRoom((byte) 0, "");
                            GameCanvas.showWaiting(Strings.pleaseWait());
                        } else if (selected == itemInfo) {
                            InfoScreen.instance.show();
                        } else if (selected == itemLogin) {
                            hidden = true;
                            GameCanvas.showMessage(Strings.loginNotice(), new LoginAction(this));
                        } else if (selected == itemClan) {
                            hidden = true;
                            PlayerData playerData;
                            // With a positive clanId that clan's data is requested; otherwise a
                            // confirm dialog offers registration.
                            if ((playerData = TerrainMidlet.player).clanId > 0) {
                                Network.getInstance().requestClan(playerData.clanId);
                                ItemListScreen4.fromMenu = true;
                            } else {
                                // No gives the panel back as the change dialog's cancel does
                                // (it stayed hidden over an empty screen).
                                GameCanvas.showConfirm(Strings.noClanNotice(), new RegisterAction(this), new ReturnAction2(this));
                            }
                        } else if (selected == itemProfileMenu) {
                            // Unlike the other hand-overs this keeps hidden false, so the frame
                            // reopens on the profile submenu.
                            openMenu(1, selected);
                        } else if (selected == itemOptions) {
                            // The options screen is created on first use and reused afterwards.
                            hidden = true;
                            if (OptionsScreen.instance == null) {
                                OptionsScreen.instance = new OptionsScreen();
                            }
                            OptionsScreen.instance.show();
                        }
                    } else if (currentMenu == 1) {
                        if (currentSubMenu == 0) {
                            hidden = true;
                            // hidden is set first; only row 0, which stays inside the menu, clears
                            // it again.
                            switch (selected) {
                                case 0:
                                    hidden = false;
                                    // Goes to level 2 with the mode list in slot 6. currentSubMenu
                                    // stays 0, which is how paint() and the level-2 dispatch
                                    // recognise this list.
                                    openMenu(2, 6);
                                    break;
                                case 1:
                                    Network.getInstance().requestQuickPlay();
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 2:
                                    UpgradeCarousel.instance.show(this);
                                    break;
                                case 3:
                                    hidden = true;
                                    requestSent = true;
                                    Network.getInstance().requestRanking();
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 4:
                                    hidden = true;
                                    EquipPanel.instance.open();
                                    EquipPanel.instance.show(this);
                                    break;
                                case 5:
                                    BattleScreen.roundActive = true;
                                    practiceRequested = true;
                                    Network.getInstance().requestPractice();
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 6:
                                    // The wheel screen is created on first use and returns to this
                                    // menu through the static instance.
                                    if (WheelScreen.instance == null) {
                                        WheelScreen.instance = new WheelScreen();
                                    }
                                    WheelScreen.instance.show(instance);
                                    break;
                                default:
                                    break;
                            }
                        } else if (currentSubMenu == itemProfileMenu) {
                            // Same pattern as the play submenu: only row 0, which opens a level-2
                            // list, keeps the panel visible.
                            hidden = true;
                            switch (selected) {
                                case 0:
                                    hidden = false;
                                    openMenu(2, 7);
                                    break;
                                case 1:
                                    Network.getInstance().requestFriends();
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 2:
                                    ItemListScreen4.fromMenu = false;
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    Network.getInstance().requestMessages((byte) 0);
                                    break;
                                case 3:
                                    // The mission menu is created on first use, before its data is
                                    // requested.
                                    if (MissionMenu.instance == null) {
                                        MissionMenu.instance = new MissionMenu();
                                    }
                                    Network.getInstance().requestMissions((byte) 0, (byte) -1);
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 4:
                                    Network.getInstance().requestProfile(TerrainMidlet.player.dbId);
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 5:
                                    MenuScreen.instance.open(this);
                                    break;
                                case 6: {
                                    // Starts the three-prompt change dialog. values collects the
                                    // old, new and repeated entries in slots 0 to 2 as
                                    // NameInputAction, NameConfirmAction and NameVerifyAction each
                                    // succeed, and the shared prompts array supplies each step's
                                    // label. Cancelling this first prompt returns through
                                    // ReturnAction2.
                                    String[] values = new String[3];
                                    String[] prompts;
                                    (prompts = new String[3])[0] = Strings.oldValuePrompt();
                                    prompts[1] = Strings.newValuePrompt();
                                    prompts[2] = Strings.repeatValuePrompt();
                                    GameCanvas.inputDialog.a(prompts[0], new NameInputAction(this, values, prompts), new ReturnAction2(this), 2);
                                    // Makes the prepared input dialog the active one.
                                    GameCanvas.currentDialog = GameCanvas.inputDialog;
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if (currentMenu == itemShopMenu) {
                            hidden = true;
                            switch (selected) {
                                // The shop screen is created once, and its counts are reset on
                                // every visit before it is shown.
                                case 0:
                                    hidden = true;
                                    if (ShopScreen.instance == null) {
                                        ShopScreen.instance = new ShopScreen();
                                    }
                                    ShopScreen.resetCounts();
                                    ShopScreen.instance.show(this);
                                    break;
                                case 1:
                                    hidden = true;
                                    Network.getInstance().requestSpecialShop();
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 2:
                                    hidden = true;
                                    Network.getInstance().requestEquipmentShop((byte) 0, (byte) -1, (byte) -1, (byte) -1);
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                case 3:
                                    hidden = true;
                                    Network.getInstance().requestItemShop((byte) 0, (byte) -1, (byte) -1);
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (currentMenu == 2) {
                        hidden = true;
                        if (currentSubMenu == 0) {
                            // Mode row i maps to mode i - 1: the first row sends -1, the second 0,
                            // "1 VS 1" sends 1, and so on up to the boss row at 5.
                            byte mode = (byte) (selected - 1);
                            Network.getInstance().requestMatch(mode);
                            GameCanvas.showWaiting(Strings.pleaseWait());
                        } else if (currentSubMenu == itemProfileMenu) {
                            // Profile options send the row index as the option.
                            Network.getInstance().requestProfileOption((byte) selected, 0);
                        }
                    }
                    // Re-runs layout because the branch may have changed the row count.
                    layout();
                } else {
                    // Backing out goes up one level, never below 0, and passes currentSubMenu.
                    // From a submenu this reopens the main list on that submenu's entry; from
                    // level 2 it reopens submenu currentSubMenu at row 0.
                    int previous;
                    if ((previous = currentMenu - 1) < 0) {
                        previous = 0;
                    }
                    openMenu(previous, currentSubMenu);
                    layout();
                }
                // The frame reopens unless a branch handed control away.
                closing = false;
                if (!hidden) {
                    opening = true;
                }
            }
        }
    }

    /**
     * Selecting only starts the close animation; the action runs from update() once the frame has
     * shrunk.
     */
    protected final void onSelect() {
        closePanel(true);
    }

    /**
     * Builds a two-player practice match. The local player and an "Enemy" are both level 1, use
     * the player's current character and take the first five equipment entries; the battle then
     * starts on the given map and spawn data, and slot 0 gets the first turn with 70 hp. equipment
     * must hold at least five entries.
     */
    public static void startPracticeBattle(byte mode, short[] mapData, short[] spawnX, short[] spawnY, short[] equipment) {
        // Clears the previous slots so the local entry lands at index 0 and the enemy at 1.
        BattleScreen2.instance.slots.removeAllElements();
        PlayerData self;
        (self = new PlayerData()).name = "";
        self.characterIndex = TerrainMidlet.player.characterIndex;
        self.level = 1;
        self.initDefaults();

        for (int index = 0; index < 5; ++index) {
            self.sets[self.characterIndex][index] = equipment[index];
        }

        self.updateStats();
        BattleScreen2.instance.slots.addElement(self);
        PlayerData enemy;
        (enemy = new PlayerData()).name = "Enemy";
        enemy.characterIndex = TerrainMidlet.player.characterIndex;
        enemy.level = 1;
        enemy.initDefaults();

        for (int index = 0; index < 5; ++index) {
            enemy.sets[enemy.characterIndex][index] = equipment[index];
        }

        enemy.updateStats();
        BattleScreen2.instance.slots.addElement(enemy);
        // The battle screen is created on first use.
        if (BattleScreen.instance == null) {
            BattleScreen.instance = new BattleScreen();
        }

        BattleScreen.instance.startBattle(mode, mapData, spawnX, spawnY, 0);
        BattleScreen.instance.show();
        BattleScreen.roundActive = true;
        // Slot 0 is the local player: the camera follows it, it takes the next turn, is marked not
        // remote and starts with empty item slots.
        BattleScreen.controller.followSlot(0);
        PlayerRoster.setNextPlayer((byte) 0);
        PlayerRoster.players[0].isRemote = false;
        PlayerRoster.players[0].slotIds = BattleScreen2.createEmptyItems();
        BattleScreen.battlePhase = 0;
        PlayerRoster.players[0].hp = 70;
        BattleScreen.currentPlayer = 0;
    }

    /**
     * The item list screen is created on first use and returns to this menu.
     */
    public final void openItemList() {
        if (ItemListScreen2.instance == null) {
            ItemListScreen2.instance = new ItemListScreen2();
        }
        ItemListScreen2.instance.show(this);
    }

    // eases the scroll position toward the target, keeping the fractional remainder
    public final void updateScroll() {
        if (scrollY != scrollTarget) {
            // Adds a quarter of the remaining distance in 1/16 units and carries the remainder.
            // From 0 toward 40: 160 >> 4 = 10, then 120 >> 4 = 7 with remainder 8. A gap of 3 adds
            // 12, moving nothing on the first frame and 1 on the next.
            scrollDelta = scrollTarget - scrollY << 2;
            scrollAccumulator += scrollDelta;
            scrollY += scrollAccumulator >> 4;
            // Masking keeps a non-negative remainder even when scrolling up, since >> rounds
            // toward negative infinity: -12 gives a step of -1 and a remainder of 4.
            scrollAccumulator &= 15;
        }
    }

    /**
     * Draws the backgrounds, the title layer and the base screen, then stops while hidden, so
     * another screen or dialog shows over a bare backdrop.
     */
    public final void paint(Graphics graphics) {
        Sprites.drawBackground(graphics);
        Sprites.drawForeground(graphics);

        TitleScreen.renderForeground(graphics);
        super.paint(graphics);
        if (hidden) {
            return;
        }

        Screen.drawFrame(graphics, frameTop, 3, frameHeight, null);
        Fonts.tiny.drawString(graphics, "2.3.0", GameCanvas.width - 2, 2, 1);
        // Submenu levels draw a header: a player summary in the play submenu on screens at least
        // 200 pixels wide, and the main entry's title when not in touch mode.
        if (currentMenu == 1 || currentMenu == 2) {
            int top;
            int centerX;
            if (!GameCanvas.touchMode) {
                top = GameCanvas.height / 2 - 80;
                centerX = GameCanvas.width >> 1;
            } else {
                centerX = GameCanvas.width >> 1;
                top = 10;
            }

            if (currentSubMenu == 0 && GameCanvas.width >= 200) {
                BattleScreen2.drawIcon(graphics, TerrainMidlet.player.levelIcon, centerX - 60, top + 5, 17);
                PlayerData playerData = TerrainMidlet.player;
                ItemGroup equip;
                if (TerrainMidlet.costumeActive[playerData.characterIndex]) {
                    equip = playerData.costumeSet;
                } else {
                    equip = playerData.equipSet;
                }

                // Walk frames alternate: tick % 5 values 0 to 2 draw frame 4, values 3 and 4 draw
                // frame 5.
                Character.drawSprite(graphics, playerData.characterIndex, GameCanvas.tick % 5 <= 2 ? 4 : 5, centerX - 60, top + 40, 0, equip);
                int textX = centerX - 30;
                Fonts.small.drawString(graphics, Strings.nameLabel() + ": " + TerrainMidlet.player.name, textX - 10, top - 20, 0);
                graphics.drawImage(Screen.moneyIcon, textX - 10, top - 2, 0);
                Fonts.small.drawString(graphics, String.valueOf(playerData.money), textX + 10, top, 0);
                Fonts.small.drawString(graphics, "Level: " + TerrainMidlet.player.level, textX - 10, top + 14, 0);
                Fonts.small.drawString(graphics, TerrainMidlet.player.wins + Strings.winsLabel() + " - " + TerrainMidlet.player.losses + " " + Strings.lossesLabel(), textX - 10, top + 28, 0);
            }

            if (!GameCanvas.touchMode) {
                Fonts.menu.drawString(graphics, mainMenuItems[currentSubMenu], GameCanvas.width >> 1, 5, 2);
            }
        }

        // The list sits in a 152-pixel panel centred on screen. The clip keeps rows inside its
        // inner width and the animated clipHeight, and translating by -scrollY applies the scroll.
        panelWidth = 152;
        int left = GameCanvas.width / 2 - panelWidth / 2;
        graphics.setClip(left + 5, listTop, panelWidth - 10, clipHeight);
        graphics.translate(0, -scrollY);
        byte yoff = (byte) (GameCanvas.touchMode ? 5 : 0);

        // The highlight bar is hidden while closing. It is 22 pixels tall at the selected row,
        // with the arrow image on its left edge and the same image rotated 180 degrees, anchored
        // by its top-right corner, on the right edge.
        if (!closing) {
            graphics.setColor(3374591);
            graphics.fillRect(left, listTop + selected * rowHeight + yoff, panelWidth, 22);
            int barY = listTop + selected * rowHeight + yoff;
            graphics.drawImage(BattleScreen.arrowMenuImage, left, barY, 0);
            graphics.drawRegion(BattleScreen.arrowMenuImage, 0, 0, 14, 21, 3, left + panelWidth, barY, 24);
        }

        for (int index = 0; index < itemX.length; ++index) {
            if (currentMenu == 0) {
                String text = mainMenuItems[index];
                int textWidth = Fonts.regular.getWidth(text);
                // entries wider than the panel scroll back and forth
                if (textWidth > 85) {
                    // The shared marquee moves one step per wide entry per frame and reverses
                    // above +5 and past -overflow. An entry 105 pixels wide has overflow 20, so
                    // the offset runs down to -21, back up to 6, then down again.
                    int overflow = textWidth - 85;
                    Displacement scroll = marquee;
                    marquee.offset = marquee.offset + scroll.step;
                    if (scroll.step == -1 && Math.abs(scroll.offset) > overflow) {
                        scroll.step = -scroll.step;
                    }
                    if (scroll.step == 1 && scroll.offset > 5) {
                        scroll.step = -scroll.step;
                    }
                }

                int offset = marquee.offset;
                // Narrow entries are drawn at their centred itemX; wide ones start at left + 8,
                // shifted by the marquee offset.
                Fonts.menu.drawString(graphics, mainMenuItems[index], textWidth <= 85 ? itemX[index] : left + 8 + offset, listTop + index * rowHeight + yoff, textWidth <= 85 ? 2 : 0);
            } else if (currentMenu == 1) {
                Fonts.menu.drawString(graphics, subMenus[currentSubMenu][index], itemX[index], listTop + index * rowHeight + yoff, 2);
            } else if (currentMenu == 2) {
                // Level 2 picks its texts by currentSubMenu: slot 6 under the play submenu, slot 7
                // under the profile submenu.
                if (currentSubMenu == 0) {
                    Fonts.menu.drawString(graphics, subMenus[6][index], itemX[index], listTop + index * rowHeight + yoff, 2);
                }
                if (currentSubMenu == itemProfileMenu) {
                    Fonts.menu.drawString(graphics, subMenus[7][index], itemX[index], listTop + index * rowHeight + yoff, 2);
                }
            }
        }

        // Shows the notice marker while the player has unread messages.
        if (TerrainMidlet.player.unreadMessages != 0) {
            Screen.drawNotice(graphics);
        }
    }

    public final void handleInput() {
        // Input is ignored while the frame animates.
        if (!opening && !closing) {
            int moved = 0;
            // keys[2] moves up and keys[8] moves down, wrapping at both ends. Each flag is cleared
            // so one press moves one row: with 7 rows, up from row 0 lands on row 6.
            if (GameCanvas.keys[2]) {
                GameCanvas.keys[2] = false;
                moved = 1;
                selected = selected - 1 >= 0 ? selected - 1 : itemX.length - 1;
            } else if (GameCanvas.keys[8]) {
                moved = 1;
                GameCanvas.keys[8] = false;
                selected = selected + 1 <= itemX.length - 1 ? selected + 1 : 0;
            }

            if (GameCanvas.pointerDragging) {
                if (!dragging) {
                    dragStartScroll = scrollY;
                    dragging = true;
                }

                // Dragging the pointer up scrolls the list down by the same distance from where
                // the drag began, clamped to 0..scrollMax. The 0 bound is checked last, so it wins
                // when scrollMax is negative.
                scrollTarget = dragStartScroll + (GameCanvas.pressY - GameCanvas.pointerY);
                if (scrollTarget > scrollMax) {
                    scrollTarget = scrollMax;
                }

                if (scrollTarget < 0) {
                    scrollTarget = 0;
                }
            }

            if (GameCanvas.pointerReleased) {
                dragging = false;
                // A release within 10 pixels of the press, over the visible rows, counts as a tap.
                // The row is (pressY - listTop + scrollY) / rowHeight, clamped to the list:
                // listTop 80, rowHeight 32, pressY 150 and scrollY 20 give 90 / 32 = row 2.
                if (Math.abs(GameCanvas.pointerY - GameCanvas.pressY) < 10 && GameCanvas.isPointerIn(0, listTop, GameCanvas.width, visibleRows * rowHeight)) {
                    int tapped;
                    if ((tapped = (GameCanvas.pressY - listTop + scrollY) / rowHeight) < 0) {
                        tapped = 0;
                    }

                    if (tapped > itemX.length - 1) {
                        tapped = itemX.length - 1;
                    }
                    // The first tap highlights the row; a second tap on it confirms.
                    if (selected != tapped) {
                        selected = tapped;
                    } else {
                        closePanel(true);
                    }
                }
            }

            // Only key moves re-centre the list; taps keep the current scroll.
            if (moved != 0) {
                scrollTo(selected, itemX.length);
            }

            super.handleInput();

            Screen.updateNotice();
        }
    }

    /**
     * Aims to centre the row in the clip area, adding 10 in touch mode for any row but the first.
     * It then clamps to the last full page and to 0, in that order, so a list shorter than the
     * visible area stays at 0. With rowHeight 20, clipHeight 120, 7 rows and 6 visible, row 5
     * gives 100 - 60 = 40, capped to 140 - 120 = 20.
     */
    private void scrollTo(int index, int count) {
        scrollTarget = index * rowHeight - clipHeight / 2;
        if (GameCanvas.touchMode && index != 0) {
            scrollTarget += 10;
        }

        int visibleHeight = visibleRows * rowHeight;
        if (scrollTarget > count * rowHeight - visibleHeight) {
            scrollTarget = count * rowHeight - visibleHeight;
        }

        if (scrollTarget < 0) {
            scrollTarget = 0;
        }

    }

    /**
     * Asks the platform to open url, then ends the MIDlet. If the platform throws
     * ConnectionNotFoundException, notifyDestroyed is skipped and the game keeps running.
     */
    static void openExternalLink(GameMenu menu, String url) {
        try {
            TerrainMidlet.midlet.platformRequest(url);
            TerrainMidlet.midlet.notifyDestroyed();
        } catch (ConnectionNotFoundException e) {
        }

    }

    /**
     * Same sequence as openExternalLink.
     */
    static void openExternalLinkExit(GameMenu menu, String url) {
        try {
            TerrainMidlet.midlet.platformRequest(url);
            TerrainMidlet.midlet.notifyDestroyed();
        } catch (ConnectionNotFoundException e) {
        }

    }

    /**
     * Resets every static to its empty value; cinitclone() and initMenus() must run again before
     * another GameMenu is built.
     */
    public static void clears() {
        instance = null;
        itemShopMenu = 0;
        itemLogin = 0;
        itemJoin = 0;
        itemClan = 0;
        itemProfileMenu = 0;
        itemOptions = 0;
        itemInfo = 0;
        eventTitle = null;
        titleText = null;
        infoText = null;
        subMenus = null;
        currentMenu = 0;
        currentSubMenu = 0;
        requestSent = false;
        mainMenuItems = null;
        itemX = null;
        practiceRequested = false;
    }
}
