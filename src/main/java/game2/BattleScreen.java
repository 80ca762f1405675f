/*
 * Runs one turn-based shooting battle: it loads the battle GUI images once, builds per-battle
 * state in startBattle, reads touch and key input in update, advances the world and HUD timers in
 * tick, and draws the world and then a screen-space HUD in paint. Most state lives in static
 * fields, and other code reaches it through static calls. Each of setCanSee, deactivateUnit,
 * refreshUnit, setUnitHidden and flagUnitReady, plus addEffect and one path of triggerEffect, ends
 * in waitForRender. While this screen is current, that call blocks the caller on RenderSync.lock,
 * and finishBattle notifies the same lock. startBattle must run before update, tick or paint,
 * because they dereference the players, camera, item panel and timer it creates.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for a live battle. The layout fields are static and filled in by the constructor, so the
 * most recently built instance decides where the touch buttons sit.
 */
public final class BattleScreen extends BaseScreen {

    /**
     * Screen that update reads showArrows from and that waitForRender compares with
     * GameCanvas.currentScreen; it is assigned outside this class.
     */
    public static BattleScreen instance;
    /**
     * Strip of bar frames from bar.png. paint draws frames 0 to 5 by index for the move, power and
     * energy bars and their backgrounds.
     */
    public static AnimatedSprite statusBar;
    public static Image fighterImage, modeImage, lock2Image, lockImage, hongTamImage, itemImage, logoGameImage, quanhamImage, menubgImage, statImage, trsImage, iconImage, chatImage, transparentImage, logo2Image, arrowMenuImage;
    private static Image windImage, wind2Image, keypadBtnImage, keypadBtn2Image, fireBtn1Image, fireBtn2Image, arrowBtn1Image;
    public static Image[] buttonImages;
    public static Image[] messageImages;
    private static Image angleImage, arrowImage, iconMenuImage, iconCamImage;
    /**
     * A value of 2 makes startBattle call Sprites.reset instead of terrain.init, and makes paint
     * fill a solid colour instead of painting LevelData.hud.
     */
    public static byte gameMode;
    /**
     * Frame count shared by the flash, big flash, boom and fire effects in paint. Each effect adds
     * one per paint and sets it back to 0 at its own limit, so effects active at the same time
     * advance the same count.
     */
    private int frameCounter;
    public static boolean blastActive;
    /**
     * Grow by 60 and 30 per paint while blastActive is set, and return to 0 once the blast ends.
     */
    private int blastSize, blastOffset;
    public static int blastX, blastY;
    public static boolean flashActive;
    public static int flashX, flashY;
    public static boolean bigFlashActive;
    public static int bigFlashX, bigFlashY;
    public static boolean boomActive;
    public static int boomX, boomY;
    public static boolean fireActive;
    public static int fireX, fireY;
    /**
     * TimedEffect entries that tick updates and paint draws. triggerEffect marks an entry done but
     * does not remove it.
     */
    public static Vector effects;
    public static LevelData terrain;
    public static PlayerList teamManager;
    public static Camera inputController;
    public static ItemMenu2 itemPanel;
    /**
     * Explosion instances that tick updates and paint draws after the players.
     */
    public static Vector sprites; // Explosion
    public static WeatherSystem weather;
    public static Overlay turnTimer;
    /**
     * Raw wind components as given to setWind; windAngle and windSpeed are derived from them.
     */
    public static int windX, windY;
    public static boolean tutorialMode;
    /**
     * Frame count that tick increases and wraps to 0 above 10000. paint uses it for the flashing
     * border.
     */
    public static int frameTick;
    public static boolean fadeActive;
    /**
     * MessagePopup list. tick reveals the first hidden popup every 10 ticks, and all popups are
     * updated and painted every frame.
     */
    public Vector popups;
    /**
     * Empty while the battle runs. beginPhase sets a result text, and from then on a tap or a
     * confirm key in update calls finishBattle.
     */
    public static String statusText;
    /**
     * lastDamage holds the reward passed to beginPhase and is shown under the result. statusY is
     * the y of that reward line, which tick moves up.
     */
    private int lastDamage, statusY;
    /**
     * statusVisible keeps the reward line rising; showArrows toggles the touch direction pad;
     * pulseUp holds the direction of the wind marker pulse.
     */
    private boolean statusVisible, showArrows, pulseUp;
    /**
     * Set to 3 by startBattle; showMenu offers the item entry only while it is above 0.
     */
    private int shotsLeft;
    /**
     * chatPending is set by the chat button so that the next update sends the chat text without a
     * key press.
     */
    private boolean itemMenuOpen, chatPending;
    /**
     * Index into the current player's history grid, which has 4 columns, so up and down move by 4.
     */
    private static int selectedItem;
    public static byte currentPlayer;
    /**
     * Chat and damage lines. Only the head is drawn, and messageTimer counts its display time down
     * from messageDuration.
     */
    private Vector messageQueue;
    private int messageTimer, messageDuration;
    private EffectOverlay effectOverlay;
    /**
     * chatCooldown blocks sending another chat line until it reaches 0. popupTimer counts ticks
     * toward the next popup reveal.
     */
    private int chatCooldown, popupTimer;
    public static boolean battleStarted;
    public static int tutorialStep;
    /**
     * Screen positions of the touch keypad toggle, the four arrow buttons and the fire button,
     * computed in the constructor from the screen size and button image sizes.
     */
    private static int windAngle, windSpeed, keypadX, keypadY, arrowLeftX, arrowLeftY, arrowRightX, arrowRightY, arrowUpX, arrowUpY, arrowDownX, arrowDownY, fireBtnX, fireBtnY;
    public static boolean hidden;
    /**
     * Inset of the wind sector. It swings between -1 and 6 as pulseUp flips at each end.
     */
    private int pulse;
    /**
     * One lock byte per item slot, 8 in all. In room type 7 an item can only be used when its slot
     * byte is non-zero, and the bytes are passed to the grid drawer.
     */
    public static byte[] slotLocks;

    /**
     * Loads the shared GUI images and resets frame state. The static initializer calls it, so it
     * runs before any constructor reads the button image sizes.
     */
    public static void cinitclone() {
        gameMode = 0;
        effects = new Vector();
        ImageArchive archive = new ImageArchive("/gui/gui");
        // Nine slots are allocated, but only indices 0 to 4 are filled here.
        buttonImages = new Image[9];
        buttonImages[0] = archive.get("on.png");
        buttonImages[1] = archive.get("off.png");
        buttonImages[2] = archive.get("r2.png");
        buttonImages[3] = archive.get("arrowup.png");
        buttonImages[4] = archive.get("tile1.png");
        messageImages = new Image[2];
        messageImages[0] = archive.get("msg0.png");
        messageImages[1] = archive.get("msg1.png");
        fighterImage = archive.get("fighter.png");
        modeImage = archive.get("mode.png");
        lock2Image = archive.get("lock2.png");
        lockImage = archive.get("lock.png");
        hongTamImage = archive.get("hongTam.png");
        itemImage = archive.get("item.png");
        logoGameImage = archive.get("logoGame.png");
        quanhamImage = archive.get("quanham.png");
        menubgImage = archive.get("menubg.png");
        statImage = archive.get("stat.png");
        trsImage = archive.get("trs.png");
        iconImage = archive.get("icon.png");
        angleImage = archive.get("angle.png");
        statusBar = new AnimatedSprite(archive.get("bar.png"), 53, 12);
        chatImage = archive.get("chat.png");
        transparentImage = archive.get("transparent.png");
        logo2Image = archive.get("logo_2.png");
        arrowMenuImage = archive.get("arrowMenu.png");

        // These images come from separate resource files. If one createImage throws, the catch
        // swallows it and every later image in the block is left unassigned, which is null on
        // first load. The constructor calls getWidth on keypadBtnImage, arrowBtn1Image and
        // fireBtn1Image, so it would then throw.
        try {
            iconMenuImage = Image.createImage("/iconmenu.png");
            iconCamImage = Image.createImage("/iconcam.png");
            windImage = Image.createImage("/wind.png");
            wind2Image = Image.createImage("/wind2.png");
            arrowImage = Image.createImage("/arrow.png");
            keypadBtnImage = Image.createImage("/gui/keypad_btn.png");
            keypadBtn2Image = Image.createImage("/gui/keypad_btn2.png");
            fireBtn1Image = Image.createImage("/gui/fire_btn1.png");
            fireBtn2Image = Image.createImage("/gui/fire_btn2.png");
            arrowBtn1Image = Image.createImage("/gui/arrow_btn1.png");
        } catch (IOException ignored) {
        }

        frameTick = 0;
        fadeActive = false;
        statusText = "";
        // Fresh slot locks are all zero, so in room type 7 every slot starts locked until
        // something sets a byte.
        slotLocks = new byte[8];

    }

    /**
     * Drops the per-battle players, camera, item panel, explosion list and turn timer. weather,
     * effects and terrain are kept.
     */
    public static void releaseObjects() {
        if (teamManager != null) {
            teamManager = null;
        }

        if (inputController != null) {
            inputController = null;
        }

        if (itemPanel != null) {
            itemPanel = null;
        }

        if (sprites != null) {
            sprites = null;
        }

        if (turnTimer != null) {
            turnTimer = null;
        }

    }

    /**
     * Empties LevelData.levels, the list paint draws as world layers, and then asks the VM to
     * collect garbage.
     */
    public static void clearEffects() {
        LevelData.levels.removeAllElements();
        System.gc();
    }

    static {
        // Registers the class with Static and then loads the images, so every static image is in
        // place before the first constructor reads its size.
        Static.regClass(10);
        cinitclone();
    }

    /**
     * Lays out the touch controls. Example for a 240x320 screen, a 20x20 keypad image and an arrow
     * image 30 wide and 20 high: keypadX is 215 and keypadY is 295. The pad centre is (55, 240),
     * giving left x 10, right x 70, up (45, 195) and down y 255. The vertical arrows are drawn
     * rotated, so the image width runs along y for them.
     */
    public BattleScreen() {
        frameCounter = 0;
        showArrows = true;
        pulseUp = false;
        popups = new Vector();
        statusY = -100;
        messageQueue = new Vector();
        messageDuration = 40;
        chatCooldown = 0;
        keypadX = GameCanvas.screenWidth - 5 - keypadBtnImage.getWidth();
        keypadY = GameCanvas.screenHeight - 5 - keypadBtnImage.getHeight();
        int padCenterX = 15 + arrowBtn1Image.getWidth() + arrowBtn1Image.getHeight() / 2;
        int padCenterY = GameCanvas.screenHeight - 20 - keypadBtnImage.getHeight() - arrowBtn1Image.getWidth() - arrowBtn1Image.getHeight() / 2;
        arrowLeftX = padCenterX - 5 - arrowBtn1Image.getHeight() / 2 - arrowBtn1Image.getWidth();
        arrowLeftY = padCenterY - arrowBtn1Image.getHeight() / 2;
        arrowRightX = padCenterX + 5 + arrowBtn1Image.getHeight() / 2;
        arrowRightY = arrowLeftY;
        arrowUpX = padCenterX - arrowBtn1Image.getHeight() / 2;
        arrowUpY = padCenterY - 5 - arrowBtn1Image.getHeight() / 2 - arrowBtn1Image.getWidth();
        arrowDownX = arrowUpX;
        arrowDownY = padCenterY + 5 + arrowBtn1Image.getHeight() / 2;
        fireBtnX = GameCanvas.screenWidth - 10 - fireBtn1Image.getWidth();
        fireBtnY = padCenterY - fireBtn1Image.getWidth() / 2;
    }

    /**
     * Resets the result display, grants 3 shots and marks the battle as started, then allocates
     * the player arrays sized to PlayerList.maxPlayers. The arrays must exist before setupPlayers
     * fills them, and turnTimer must exist before setTurn is called on it.
     */
    public final void startBattle(byte turn, short[] slots, short[] xs, short[] ys, int code) {
        fadeActive = false;
        statusVisible = false;
        statusText = "";
        shotsLeft = 3;
        battleStarted = true;
        // Only game mode 2 skips terrain.init and resets Sprites instead.
        if (gameMode != 2) {
            terrain.init();
        } else {
            Sprites.reset();
        }

        teamManager = new PlayerList();
        PlayerList.players = new Shooter[PlayerList.maxPlayers];
        PlayerList.order = new int[PlayerList.maxPlayers];
        PlayerList.posX = new short[PlayerList.maxPlayers];
        PlayerList.posY = new short[PlayerList.maxPlayers];
        PrintStream out = System.out;
        new StringBuffer("Max players: ").append(PlayerList.maxPlayers);
        Shooter.flag = false;
        itemPanel = new ItemMenu2();
        sprites = new Vector();
        weather = new WeatherSystem();
        effects = new Vector();
        turnTimer = new Overlay();
        if (code != 0) {
            PrintStream errorOut = System.out;
            new StringBuffer("[eo] ").append(code).append(Strings.errorSuffix());
        }

        inputController = new Camera();
        turnTimer.setTurn(turn);
        this.effectOverlay = null;
        // Outside mode 2, map type 2 starts an overlay with start(0). Map type 10 starts one with
        // start(1), with its kind picked from the map id: 34 gives 35, 35 gives 30, 38 gives 80
        // and 39 gives 0. Any other id keeps the overlay's default kind.
        if (gameMode != 2) {
            if (Sprites.mapType == 2) {
                this.effectOverlay = new EffectOverlay();
                this.effectOverlay.start(0);
            }

            if (Sprites.mapType == 10) {
                this.effectOverlay = new EffectOverlay();
                if (terrain.mapId == 34) {
                    this.effectOverlay.kind = 35;
                }

                if (terrain.mapId == 35) {
                    this.effectOverlay.kind = 30;
                }

                if (terrain.mapId == 38) {
                    this.effectOverlay.kind = 80;
                }

                if (terrain.mapId == 39) {
                    this.effectOverlay.kind = 0;
                }

                this.effectOverlay.start(1);
            }
        }

        // Players are placed from the parallel slot and position arrays, then the camera follows
        // currentPlayer, which must already index a filled slot.
        teamManager.setupPlayers(slots, xs, ys);
        inputController.followIndex(currentPlayer);
        hidden = false;
        Projectile.spawnCount = 200;
    }

    /**
     * Per-frame input. Touch buttons are mapped onto held-key flags first. Then, in free camera
     * mode 0, keys and edge taps pan the camera. Otherwise chat, the result screen, the item grid,
     * the menu buttons and the shooter's own input are handled in that priority order, each
     * returning early when it consumes the input.
     */
    public final void update() {
        touchControls:
        if (PlayerList.isMyTurn() || tutorialMode) {
            // Releasing the pointer clears every virtual key the touch pad can hold: the four
            // directions and fire.
            if (GameCanvas.pointerReleased) {
                GameCanvas.keyHold[2] = false;
                GameCanvas.keyHold[4] = false;
                GameCanvas.keyHold[6] = false;
                GameCanvas.keyHold[8] = false;
                GameCanvas.keyHold[5] = false;
            } else if (!GameCanvas.menu.active && GameCanvas.isTouch && GameCanvas.pointerDown) {
                // While the finger stays on the toggle, gameTick % 3 lets it flip only on every
                // third frame, not on every frame it is held.
                if (GameCanvas.isPointerIn(keypadX, keypadY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
                    instance.showArrows = !instance.showArrows;
                } else {
                    if (instance.showArrows) {
                        // The labelled break ends the touch block at the first button hit, so only
                        // one virtual key is held per frame. Each arrow hit box adds 5 px of
                        // margin around the button.
                        if (GameCanvas.isPointerIn(arrowLeftX - 5, arrowLeftY - 5, 30, 30)) {
                            GameCanvas.keyHold[4] = true;
                            break touchControls;
                        }

                        if (GameCanvas.isPointerIn(arrowRightX - 5, arrowRightY - 5, 30, 30)) {
                            GameCanvas.keyHold[6] = true;
                            break touchControls;
                        }

                        if (GameCanvas.isPointerIn(arrowUpX - 5, arrowUpY - 5, 30, 30)) {
                            GameCanvas.keyHold[2] = true;
                            break touchControls;
                        }

                        if (GameCanvas.isPointerIn(arrowDownX - 5, arrowDownY - 5, 30, 30)) {
                            GameCanvas.keyHold[8] = true;
                            break touchControls;
                        }

                        if (GameCanvas.isPointerIn(fireBtnX, fireBtnY, 50, 50)) {
                            GameCanvas.keyHold[5] = true;
                            break touchControls;
                        }
                    }

                    // A touch above the bottom two rows in aiming mode 1 aims directly. The facing
                    // comes from which side of the shooter's screen x the pointer lies, and the
                    // angle comes from the pointer's offset from the shooter in world terms.
                    if (GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * rowHeight) && Camera.mode == 1) {
                        Shooter shooter;
                        if (GameCanvas.pointerX <= (shooter = PlayerList.players[currentPlayer]).posX - Camera.x) {
                            shooter.facing = 0;
                        } else {
                            shooter.facing = 2;
                        }

                        shooter.angle = GameUtil.angle(-(shooter.posX - GameCanvas.pointerX - Camera.x), shooter.posY - GameCanvas.pointerY - Camera.y);
                        // Right-facing angles above 270 wrap below zero and are then raised to the
                        // shooter kind's minimum. Left-facing angles are capped at 180 minus that
                        // minimum. Example with a minimum of 10: right-facing 300 becomes -60 and
                        // then 10, and left-facing 175 becomes 170.
                        if (shooter.facing == 2) {
                            if (shooter.angle > 270) {
                                shooter.angle -= 360;
                            }

                            if (shooter.angle < Shooter.angleTable[shooter.kind]) {
                                shooter.angle = Shooter.angleTable[shooter.kind];
                            }
                        }

                        if (shooter.facing == 0 && shooter.angle > 180 - Shooter.angleTable[shooter.kind]) {
                            shooter.angle = 180 - Shooter.angleTable[shooter.kind];
                        }

                        shooter.updateFrame();
                    }
                }
            }
        }

        // A tap on the top-left 50x50 menu button while the item grid is open closes the grid and
        // opens the menu.
        if (GameCanvas.pointerReleased && itemMenuOpen && GameCanvas.isPointerIn(0, 0, 50, 50)) {
            itemMenuOpen = false;
            this.showMenu();
        }

        // Free camera mode 0: held direction keys set the camera speed to ±20 unless inputLocked,
        // and on touch screens 50 or 60 px zones at the edge centres do the same.
        if (Camera.mode == 0) {
            if (!inputLocked) {
                if (GameCanvas.keyHold[2]) {
                    Camera.vy = -20;
                }

                if (GameCanvas.keyHold[8]) {
                    Camera.vy = 20;
                }

                if (GameCanvas.keyHold[4]) {
                    Camera.vx = -20;
                }

                if (GameCanvas.keyHold[6]) {
                    Camera.vx = 20;
                }
            }

            if (GameCanvas.isTouch && GameCanvas.pointerDown) {
                if (GameCanvas.isPointerIn(0, GameCanvas.screenHeight / 2 - 25, 50, 50)) {
                    Camera.vx = -20;
                }

                if (GameCanvas.isPointerIn(GameCanvas.screenWidth - 50, GameCanvas.screenHeight / 2 - 25, 50, 50)) {
                    Camera.vx = 20;
                }

                if (GameCanvas.isPointerIn(GameCanvas.screenWidth / 2 - 30, 0, 60, 60)) {
                    Camera.vy = -20;
                }

                if (GameCanvas.isPointerIn(GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 60, 60, 60)) {
                    Camera.vy = 20;
                }
            }

            // Fire and keys 12 and 13 re-centre the camera on the first live projectile while a
            // shot is in flight, otherwise on the current player. The top-right tap below does the
            // same.
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13]) {
                if (ItemMenu2.shooting && itemPanel.projectiles.size() > 0) {
                    inputController.followTarget((Projectile) itemPanel.projectiles.elementAt(0));
                } else {
                    inputController.followTarget(PlayerList.currentPlayer);
                }

                resetKeys();
            }

            if (GameCanvas.isTouch && GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.screenWidth - 50, 0, 50, 50)) {
                if (Camera.mode == 0) {
                    if (ItemMenu2.shooting && itemPanel.projectiles.size() > 0) {
                        inputController.followTarget((Projectile) itemPanel.projectiles.elementAt(0));
                    } else {
                        inputController.followTarget(PlayerList.currentPlayer);
                    }
                }

                resetKeys();
            }
        } else {
            // Pending chat text takes over all other input. Confirming sends it and echoes it
            // locally only when chatCooldown is 0, otherwise the text is dropped. chatCooldown
            // then copies messageTimer.
            if (!DataSet.chat.getText().equals("")) {
                if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || chatPending) {
                    chatPending = false;
                    String text;
                    if (chatCooldown == 0) {
                        text = DataSet.chat.getText();
                        NetworkClient.getInstance().sendChat(text);
                        DataSet.chat.setText("");
                        addMessage(TerrainMidlet.account.id, text);
                        chatCooldown = messageTimer;
                    } else {
                        DataSet.chat.setText("");
                    }

                    resetKeys();
                }

                if (GameCanvas.keyPressed[13]) {
                    DataSet.chat.close();
                    resetKeys();
                }

                return;
            }

            // Once a result text is showing, any tap above the bottom bar, or a confirm or back
            // key, ends the battle.
            if (GameCanvas.isTouch && !statusText.equals("") && GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - bottomBarHeight)) {
                finishBattle();
                resetKeys();
                return;
            }

            if (!statusText.equals("") && (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13])) {
                finishBattle();
                resetKeys();
                return;
            }

            // The item grid is modal. Up and down move a whole row of 4 and clamp at the ends,
            // while left and right step by one and wrap. Example with 8 items: from 1, up gives 0;
            // from 7, right gives 0; from 0, left gives 7.
            if (itemMenuOpen) {
                int count = PlayerList.players[currentPlayer].history.length;
                if (GameCanvas.keyPressed[2]) {
                    selectedItem -= 4;
                    if (selectedItem < 0) {
                        selectedItem = 0;
                    }

                    resetKeys();
                }

                if (GameCanvas.keyPressed[8]) {
                    selectedItem += 4;
                    if (selectedItem > count - 1) {
                        selectedItem = count - 1;
                    }

                    resetKeys();
                }

                if (GameCanvas.keyPressed[4]) {
                    --selectedItem;
                    if (selectedItem < 0) {
                        selectedItem = count - 1;
                    }

                    resetKeys();
                }

                if (GameCanvas.keyPressed[6]) {
                    ++selectedItem;
                    if (selectedItem > count - 1) {
                        selectedItem = 0;
                    }

                    resetKeys();
                }

                if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12]) {
                    int[] items = PlayerList.players[currentPlayer].history;

                    for (int index = 0; index < items.length; ++index) {
                        PrintStream out = System.out;
                        new StringBuffer("[eo] item list= ").append(items[index]);
                    }

                    // In the tutorial the item is used with no checks. Item id 0 also adds 30 hp
                    // to player 0.
                    if (tutorialMode) {
                        resetKeys();
                        PlayerList.players[currentPlayer].useItem(items[selectedItem], true, selectedItem);
                        if (items[selectedItem] == 0) {
                            PlayerList.players[0].hp += 30;
                        }

                        itemMenuOpen = false;
                        return;
                    }

                    // Outside the tutorial an item is used only when this player has not used one
                    // yet this turn (itemUsed is -1), the slot id is non-negative, it is this
                    // player's turn, and, in room type 7, the slot's lock byte is non-zero.
                    if (PlayerList.players[currentPlayer].itemUsed == -1 && items[selectedItem] >= 0 && items[selectedItem] != PlayerList.players[currentPlayer].itemUsed && PlayerList.isMyTurn() && (DataSet.roomType != 7 || slotLocks[selectedItem] != 0)) {
                        PlayerList.players[currentPlayer].useItem(items[selectedItem], false, selectedItem);
                        itemMenuOpen = false;
                    }

                    resetKeys();
                }

                // The grid has 40 px cells, 4 per row, from (halfWidth-80, halfHeight-33), and the
                // slot is row*4+col. Example: a tap 85 px right and 45 px down gives row 1, column
                // 2, slot 6. The 170x90 hit area allows up to column 4 and row 2, which is slot
                // 12, so the result is clamped to 7. Tapping the slot already selected sets the
                // confirm key flag instead.
                if (GameCanvas.pointerReleased) {
                    int gridX = GameCanvas.halfWidth - 80;
                    int gridY = GameCanvas.halfHeight - 33;
                    if (GameCanvas.isPointerIn(gridX, gridY, 170, 90)) {
                        int slot;
                        if ((slot = ((GameCanvas.pointerY - gridY) / 40 << 2) + (GameCanvas.pointerX - gridX) / 40) != selectedItem) {
                            selectedItem = slot;
                        } else {
                            GameCanvas.keyPressed[5] = true;
                        }

                        if (selectedItem < 0) {
                            selectedItem = 0;
                        }

                        if (selectedItem > 7) {
                            selectedItem = 7;
                        }
                    }
                }

                if (GameCanvas.keyPressed[13]) {
                    itemMenuOpen = false;
                    resetKeys();
                }

                return;
            }

            // Outside the item grid, key 12 or a top-left tap opens the menu. A tap on the second
            // 50 px square opens chat and marks it to be sent on the next update.
            if (GameCanvas.keyPressed[12]) {
                this.showMenu();
                resetKeys();
                return;
            }

            if (GameCanvas.pointerReleased) {
                if (GameCanvas.isPointerIn(0, 0, 50, 50)) {
                    this.showMenu();
                    return;
                }

                if (GameCanvas.isPointerIn(50, 0, 50, 50)) {
                    chatPending = true;
                    DataSet.chat.open();
                    return;
                }
            }

            // Key 13 or a top-right tap drops into free camera mode 0.
            if (GameCanvas.keyPressed[13]) {
                Camera.mode = 0;
                resetKeys();
            }

            if (GameCanvas.isTouch && GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.screenWidth - 50, 0, 50, 50)) {
                Camera.mode = 0;
                resetKeys();
            }

            // In aiming mode 1 the current shooter reads the keys itself.
            if (Camera.mode == 1) {
                PlayerList.players[currentPlayer].handleInput();
            }
        }

    }

    /**
     * Builds the battle menu for this moment. Surrender appears only on this player's turn. The
     * extra entry appears only if skipping is allowed and not yet used. The item entry appears
     * only on a real turn with no shot in flight, a ready player and shots left.
     */
    private void showMenu() {
        Vector items;
        (items = new Vector()).addElement(new MenuItem(Strings.showBaseLabel(), new ShowBaseAction(this)));
        items.addElement(new MenuItem("LỰC MAX", new MaxAction(this)));
        items.addElement(new MenuItem("V10 MENU", new Menu10Action(this)));
        if (PlayerList.isMyTurn()) {
            items.addElement(new MenuItem(Strings.surrenderLabel(), new SurrenderAction(this)));
        }

        if (PlayerList.isMyTurn() && PlayerList.getCurrentPlayer().skipAllowed && !PlayerList.getCurrentPlayer().skipped) {
            items.addElement(new MenuItem(Strings.extraLabel(), new ExtraAction(this)));
        }

        items.addElement(new MenuItem(Strings.helpLabel(), new HelpAction(this)));
        items.addElement(new MenuItem(Strings.optionsLabel(), new OptionsAction(this)));
        items.addElement(new MenuItem(Strings.quitLabel(), new QuitAction(this)));
        if (PlayerList.isMyTurn() && !tutorialMode && !ItemMenu2.shooting && PlayerList.players[currentPlayer].ready && shotsLeft > 0) {
            items.addElement(new MenuItem(Strings.itemLabel(), new ItemAction(this)));
        }

        items.addElement(new MenuItem(Strings.exitLabel(), new ExitAction(this)));
        GameCanvas.menu.open(items);
    }

    /**
     * Queues a timed effect and then blocks in waitForRender.
     */
    public static void addEffect(TimedEffect effect) {
        effects.addElement(effect);
        waitForRender();
    }

    /**
     * Marks the first effect with this id as done and cuts a crater at its position. After a match
     * it returns at once, so only an id with no match reaches waitForRender.
     */
    public static void triggerEffect(int id) {
        for (int index = 0; index < effects.size(); ++index) {
            TimedEffect effect;
            if ((effect = (TimedEffect) effects.elementAt(index)).id == id) {
                effect.done = true;
                terrain.makeCrater(effect.x, effect.y, (byte) 57);
                return;
            }
        }

        waitForRender();
    }

    // Blocks on the render lock while this screen is the current one
    public static void waitForRender() {
        turnTimer.time += 2;
        GameCanvas.waitTicks = 0;
        GameCanvas.waiting = true;
        if (GameCanvas.currentScreen == instance) {
            synchronized (RenderSync.lock) {
                try {
                    RenderSync.lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }

    }

    /**
     * Clears every player slot, ends the session's game, and wakes one thread blocked in
     * waitForRender.
     */
    private static void finishBattle() {
        for (int index = 0; index < PlayerList.maxPlayers; ++index) {
            if (PlayerList.players[index] != null) {
                PlayerList.players[index] = null;
            }
        }

        DataSet.session.endGame();
        synchronized (RenderSync.lock) {
            RenderSync.lock.notify();
        }
    }

    /**
     * Per-tick simulation. The tutorial steps run first, then the chat and message timers, camera,
     * item panel, level, players, the turn-end check, weather, effects, explosions and turn timer,
     * and finally the result line and popups.
     */
    public final void tick() {
        if (tutorialMode) {
            // Each tutorial step sets tutorialStep to -1 before showing its dialog, so its
            // condition cannot fire again while the dialog is up.
            switch (tutorialStep) {
                case 0:
                    if (!PlayerList.players[0].moving) {
                        tutorialStep = -1;
                        GameCanvas.showDialog(Strings.tutorialMoveText(), new TutorialAction(this));
                    }
                    break;
                case 1:
                    if (PlayerList.players[0].moveDistance > 20) {
                        tutorialStep = -1;
                        GameCanvas.keyHold[4] = false;
                        GameCanvas.keyHold[6] = false;
                        GameCanvas.showDialog(Strings.tutorialAimText(), new TutorialNextAction(this));
                    }
                    break;
                case 2:
                    if (PlayerList.players[1].posY > 514) {
                        tutorialStep = -1;
                        GameCanvas.showDialog(Strings.tutorialFallText(), new RoundAction(this));
                    }
                    break;
                case 3:
                    // Step 3 keeps waiting only while the current player's hp differs from 100 and
                    // both players are at or above LevelData.bottomY. Full hp, or either player
                    // falling below that line, shows the end dialog.
                    if (PlayerList.players[currentPlayer].hp != 100 && PlayerList.players[1].posY <= LevelData.bottomY && PlayerList.players[currentPlayer].posY <= LevelData.bottomY) {
                        break;
                    }

                    tutorialStep = -1;
                    GameCanvas.showDialog(Strings.tutorialEndText(), new TimeoutAction(this));
                    break;
                default:
                    break;
            }
        }

        if (chatCooldown > 0) {
            --chatCooldown;
        }

        DataSet.chat.update();
        // When the head message's time runs out it is removed, and the timer restarts only if
        // another message is waiting.
        if (messageTimer > 0) {
            --messageTimer;
            if (messageTimer == 0) {
                if (messageQueue.size() > 0) {
                    messageQueue.removeElementAt(0);
                }

                if (messageQueue.size() > 0) {
                    messageTimer = messageDuration;
                }
            }
        }

        inputController.update();
        itemPanel.update();
        LevelData.update();
        // groundedCount packs the indices of players that hit the ground into the front of
        // PlayerList.order. anyMoving becomes 1 if any player is moving outside state 5.
        byte groundedCount = 0;
        int anyMoving = 0;

        int index;
        Shooter shooter;
        for (index = 0; index < PlayerList.players.length; ++index) {
            if ((shooter = PlayerList.players[index]) != null) {
                shooter.update();
                if (shooter.hitGround) {
                    PlayerList.order[groundedCount++] = index;
                }

                if (shooter.moving && shooter.state != 5) {
                    anyMoving = 1;
                }
            }
        }

        // Every second game tick lastIndex runs from 1 to 10. tick rises while lastIndex is 5 or
        // less and falls after that, and at 10 both reset, giving the wave 1,2,3,4,5,4,3,2,1 and
        // then 1 again.
        if (GameCanvas.gameTick % 2 == 0) {
            PlayerList.lastIndex++;
            if (PlayerList.lastIndex == 10) {
                PlayerList.tick = 0;
                PlayerList.lastIndex = 0;
            }

            if (PlayerList.lastIndex <= 5) {
                ++PlayerList.tick;
            } else {
                --PlayerList.tick;
            }
        }

        // A pending shot ends the turn only once nothing is moving: the server is told, and the
        // fired, attacking and pending flags are cleared.
        if (ItemMenu2.shotPending && anyMoving == 0) {
            NetworkClient.getInstance().endTurn();
            PlayerList.getCurrentPlayer().fired = false;
            Shooter.attacking = false;
            ItemMenu2.shotPending = false;
        }

        weather.update();
        if (this.effectOverlay != null) {
            this.effectOverlay.update();
        }

        for (index = 0; index < effects.size(); ++index) {
            TimedEffect effect;
            if ((effect = (TimedEffect) effects.elementAt(index)) != null) {
                effect.update();
            }
        }

        for (index = 0; index < sprites.size(); ++index) {
            ((Explosion) sprites.elementAt(index)).update();
        }

        turnTimer.update();
        ++frameTick;
        if (frameTick > 10000) {
            frameTick = 0;
        }

        // The reward line rises 1 px per tick from mid-screen. Once it passes y 50 it stops and is
        // parked 15 px above the centre.
        if (statusVisible) {
            --statusY;
            if (statusY < 50) {
                statusVisible = false;
                statusY = GameCanvas.screenHeight / 2 - 15;
            }
        }

        // Every 10 ticks while popups exist, the first hidden popup in list order is revealed.
        if (this.popups.size() != 0) {
            ++popupTimer;
            if (popupTimer == 10) {
                for (index = 0; index < this.popups.size(); ++index) {
                    MessagePopup popup;
                    if (!(popup = (MessagePopup) this.popups.elementAt(index)).visible) {
                        popup.visible = true;
                        break;
                    }
                }

                popupTimer = 0;
            }
        }

        for (index = 0; index < this.popups.size(); ++index) {
            ((MessagePopup) this.popups.elementAt(index)).update();
        }

    }

    /**
     * Finds the session member with this id among the first 8 entries and queues " +n" for a gain
     * or " -n" otherwise, so 0 shows as " -0". members must hold at least 8 entries before a
     * match, because elementAt throws past the end.
     */
    public final void showDamage(int amount, int playerId) {
        for (int index = 0; index < 8; ++index) {
            PlayerState state;
            if ((state = (PlayerState) DataSet.session.members.elementAt(index)).id == playerId) {
                if (PlayerList.players != null) {
                    if (amount > 0) {
                        this.addMessage(playerId, " +" + amount + Strings.unitSuffix());
                    } else {
                        this.addMessage(playerId, " -" + (-amount) + Strings.unitSuffix());
                    }
                }

                return;
            }
        }

    }

    /**
     * Shows the round result and restarts the turn timer. Result 0 is a draw that un-readies every
     * player. For any other result the current player must exist.
     */
    public final void beginPhase(byte result, int reward) {
        messageQueue.removeAllElements();
        lastDamage = reward;
        statusY = GameCanvas.screenHeight / 2;
        statusVisible = true;
        turnTimer.reset();
        int index;
        if (result == 0) {
            statusText = Strings.drawText();
            for (index = 0; index < PlayerList.players.length; ++index) {
                if (PlayerList.players[index] != null) {
                    PlayerList.players[index].ready = false;
                }
            }
        } else {
            if (PlayerList.players[currentPlayer] == null) {
                return;
            }

            boolean sameTeam = true;
            if (result == 1) {
                statusText = Strings.winText();
                if (!PlayerList.players[currentPlayer].firstTeam) {
                    sameTeam = false;
                }
            } else {
                statusText = Strings.loseText();
                if (PlayerList.players[currentPlayer].firstTeam) {
                    sameTeam = false;
                }
            }

            // Traced case by case, only result 1 passes this check. Any other non-zero result
            // returns here after setting the lose text.
            if (sameTeam != PlayerList.players[currentPlayer].firstTeam) {
                return;
            }

            // On that path every player is un-readied, and living first-team players get
            // onRoundEnd.
            for (index = 0; index < PlayerList.players.length; ++index) {
                if (PlayerList.players[index] != null) {
                    PlayerList.players[index].ready = false;
                    if (PlayerList.players[index].hp > 0) {
                        if (PlayerList.players[index].firstTeam && result != 0) {
                            PlayerList.players[index].onRoundEnd();
                        } else if (!PlayerList.players[index].firstTeam && result == 0) {
                            PlayerList.players[index].onRoundEnd();
                        }
                    }
                }
            }

        }
    }

    /**
     * Draws in world coordinates first, through the camera transform, and then resets the
     * translation to draw the HUD in screen coordinates. A hidden view replaces the terrain,
     * layers and popups with a plain fill, but players and effects are still drawn over it.
     */
    public final void paint(Graphics g) {
        Camera.applyTransform(g);
        if (!hidden) {
            if (gameMode != 2) {
                if (LevelData.hud != null) {
                    LevelData.hud.paint(g);
                }
            } else {
                g.setColor(6483442);
                g.fillRect(Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

            if (this.effectOverlay != null) {
                this.effectOverlay.paintBackground(g);
            }

            int index;
            for (index = 0; index < LevelData.levels.size(); ++index) {
                Effect effect;
                if ((effect = (Effect) LevelData.levels.elementAt(index)) != null) {
                    effect.paint(g);
                }
            }

            for (index = 0; index < this.popups.size(); ++index) {
                ((MessagePopup) this.popups.elementAt(index)).paint(g);
            }

            if (fadeActive) {
                ScreenFade.paint(g, Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        } else {
            g.setColor(16777215);
            g.fillRect(Camera.x, Camera.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        int index;
        // Timed effects are drawn only inside the view plus a 10 px margin. The 15 px frame row
        // switches to row 0 on every third game tick to make them flicker.
        for (index = 0; index < effects.size(); ++index) {
            TimedEffect effect;
            if ((effect = (TimedEffect) effects.elementAt(index)) != null && GameUtil.inRect(effect.x, effect.y, Camera.x - 10, Camera.y - 10, GameCanvas.screenWidth + 20, GameCanvas.screenHeight + 20)) {
                g.drawRegion(Explosion.image, 0, (GameCanvas.gameTick % 3 != 0 ? 1 : 0) * 15, 28, 15, 0, effect.x, effect.y, 33);
            }
        }

        for (index = 0; index < PlayerList.players.length; ++index) {
            Shooter shooter;
            if ((shooter = PlayerList.players[index]) != null) {
                shooter.paint(g);
            }
        }

        weather.paint(g);
        itemPanel.paint(g);
        if (!hidden && LevelData.loaded) {
            Sprites.paint(LevelData.mode, g);
        }

        for (index = 0; index < sprites.size(); ++index) {
            ((Explosion) sprites.elementAt(index)).paint(g);
        }

        if (this.effectOverlay != null) {
            this.effectOverlay.paint(g);
        }

        // The blast circle grows by 60 px in size and 30 px in offset per paint. On a 240 px wide
        // screen the offset passes 340 on the 12th paint (360), when seven explosions spawn at
        // spreadPositions and the blast resets.
        if (blastActive) {
            g.setColor(16777215);
            g.fillArc(Camera.x + GameCanvas.screenWidth / 2 - blastOffset, Camera.y + GameCanvas.screenWidth / 2 - blastOffset, blastSize, blastSize, 0, 360);
            blastOffset += 30;
            this.blastSize += 60;
            if (this.blastOffset > GameCanvas.screenWidth + 100) {
                this.blastOffset = 0;
                this.blastSize = 0;
                int[][] positions = spreadPositions(blastX, blastY);

                for (index = 0; index < 7; ++index) {
                    new Explosion(positions[0][index], positions[1][index], (byte) 7);
                }

                blastActive = false;
            }
        }

        // Each burst spawns an explosion near its point on every second frame. Flash ends at frame
        // 10 with 5 explosions, big flash at 30 with 15, and boom and fire at 60 with 30 each.
        if (flashActive) {
            ++this.frameCounter;
            if (this.frameCounter % 2 == 0) {
                new Explosion(flashX + GameUtil.random(-20, 20), flashY + GameUtil.random(-20, 20), (byte) 8);
            }

            if (this.frameCounter == 10) {
                this.frameCounter = 0;
                flashActive = false;
            }
        }

        if (bigFlashActive) {
            ++this.frameCounter;
            if (this.frameCounter % 2 == 0) {
                new Explosion(bigFlashX + GameUtil.random(-50, 50), bigFlashY + GameUtil.random(-50, 50), (byte) 14);
            }

            if (this.frameCounter == 30) {
                this.frameCounter = 0;
                bigFlashActive = false;
            }
        }

        if (boomActive) {
            ++this.frameCounter;
            if (this.frameCounter % 2 == 0) {
                new Explosion(boomX + GameUtil.random(-50, 50), boomY + GameUtil.random(-50, 50), (byte) 0);
            }

            if (this.frameCounter == 60) {
                this.frameCounter = 0;
                boomActive = false;
            }
        }

        if (fireActive) {
            ++this.frameCounter;
            if (this.frameCounter % 2 == 0) {
                new Explosion(fireX + GameUtil.random(-50, 50), fireY + GameUtil.random(-50, 50), (byte) 15);
            }

            if (this.frameCounter == 60) {
                this.frameCounter = 0;
                fireActive = false;
            }
        }

        // Undoes the camera translation so the HUD below uses screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // When the camera status is 2, a 10 px border flashes, on for 2 frame ticks and off for 2.
        if (Camera.status == 2 && frameTick / 2 % 2 == 0) {
            g.setColor(16711680);
            g.fillRect(0, 0, GameCanvas.screenWidth, 10);
            g.fillRect(0, GameCanvas.screenHeight - 10, GameCanvas.screenWidth, 10);
            g.fillRect(0, 0, 10, GameCanvas.screenHeight);
            g.fillRect(GameCanvas.screenWidth - 10, 0, 10, GameCanvas.screenHeight);
        }

        if (!tutorialMode) {
            turnTimer.paint(g);
        }

        // The wind dial is drawn centred (anchor 3). A 40 degree sector centred on windAngle is
        // filled only when there is wind, and pulse shrinks or widens it: 18 px across at pulse 6
        // and 32 px at -1.
        g.drawImage(windImage, GameCanvas.screenWidth / 2, 20, 3);
        if (windSpeed != 0) {
            g.setColor(1403067);
            g.fillArc(GameCanvas.screenWidth / 2 - 15 + this.pulse, 5 + this.pulse, 30 - 2 * this.pulse, 30 - 2 * this.pulse, windAngle - 20, 40);
        }

        if (!this.pulseUp) {
            ++this.pulse;
        } else {
            --this.pulse;
        }

        if (this.pulse > 5) {
            this.pulseUp = true;
        }

        if (this.pulse < 0) {
            this.pulseUp = false;
        }

        g.drawImage(wind2Image, GameCanvas.screenWidth / 2, 20, 3);
        Fonts.normal.drawString(g, String.valueOf(windSpeed), GameCanvas.screenWidth / 2, 12, 3);
        Fonts.normal.drawString(g, "Góc: " + windAngle, GameCanvas.screenWidth / 2, 35, 3);
        if (itemMenuOpen) {
            if (GameCanvas.isTouch) {
                paintProgressBar(g, GameCanvas.halfHeight - 65, 4, 130, Strings.itemsTitle());
                paintPlayerPanel(g, GameCanvas.halfWidth - 67, GameCanvas.halfHeight - 20);
                g.drawImage(iconMenuImage, 25, 5, 0);
            } else {
                paintPlayerPanel(g, GameCanvas.halfWidth - 27, GameCanvas.halfHeight);
            }
        }

        // The menu and camera icons show only when no menu, dialog or item grid is open. In free
        // camera mode the camera icon is visible only when gameTick % 10 is above 5.
        if (!GameCanvas.menu.active && GameCanvas.dialog == null && !itemMenuOpen) {
            if (!GameCanvas.isTouch) {
                g.drawImage(iconMenuImage, 2, GameCanvas.screenHeight - 10, 0);
                if (Camera.mode == 0) {
                    if (GameCanvas.gameTick % 10 > 5) {
                        g.drawImage(iconCamImage, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 18, 0);
                    }
                } else {
                    g.drawImage(iconCamImage, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 18, 0);
                }
            } else {
                g.drawImage(iconMenuImage, 25, 5, 0);
                g.drawImage(DataSet.chatIcon, 65, 5, 0);
                if (Camera.mode != 0 || GameCanvas.gameTick % 10 > 5) {
                    g.drawImage(iconCamImage, GameCanvas.screenWidth - 20, 5, 0);
                }
            }
        }

        // On this player's turn the move, power and energy bars are drawn by clipping full bar
        // frames to 49 px scales. Example: moveDistance 30 gives (60-30)*49/60 = 24 px, power 15
        // gives 15*49/30 = 24 px, and energy 50 gives 24 px. Power counts only in state 3.
        if (PlayerList.isMyTurn() && PlayerList.getCurrentPlayer() != null) {
            int centerX = GameCanvas.screenWidth >> 1;
            int barY = GameCanvas.screenHeight - 20;
            int lastPower = PlayerList.players[currentPlayer].lastPower;
            int power = PlayerList.players[currentPlayer].state != 3 ? 0 : PlayerList.players[currentPlayer].power;
            statusBar.drawRotated(1, centerX - 63, barY + 5, 0, 0, g);
            statusBar.drawRotated(3, centerX + 10, barY + 5, 0, 0, g);
            g.setClip(centerX - 61, barY + 5, (60 - PlayerList.players[currentPlayer].moveDistance) * 49 / 60, 13);
            statusBar.drawRotated(0, centerX - 63, barY + 5, 0, 0, g);
            g.setClip(centerX + 2 + 10, barY + 5, power * 49 / 30, 13);
            statusBar.drawRotated(2, centerX + 10, barY + 5, 0, 0, g);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            statusBar.drawRotated(5, centerX - 63, barY - 7, 0, 0, g);
            g.setClip(centerX - 61, barY - 7, PlayerList.players[currentPlayer].energy * 49 / 100, 13);
            statusBar.drawRotated(4, centerX - 63, barY - 7, 0, 0, g);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // A line marks the previous shot's power on the same scale as the power bar.
            if (lastPower > 0) {
                g.setColor(16482175);
                g.drawLine(centerX + 12 + lastPower * 49 / 30, barY + 7, centerX + 12 + lastPower * 49 / 30, barY + 14);
            }

            // A dual shot adds a second power bar and marker, 15 px higher, from power2 and
            // lastPower2.
            if (PlayerList.players[currentPlayer].dualShot) {
                barY = GameCanvas.screenHeight - 35;
                lastPower = PlayerList.players[currentPlayer].lastPower2;
                power = PlayerList.players[currentPlayer].state != 3 ? 0 : PlayerList.players[currentPlayer].power2;
                statusBar.drawRotated(3, centerX + 10, barY + 8, 0, 0, g);
                g.setClip(centerX + 12, barY + 8, power * 49 / 30, 13);
                statusBar.drawRotated(2, centerX + 10, barY + 8, 0, 0, g);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (lastPower > 0) {
                    g.setColor(16482175);
                    g.drawLine(centerX + 12 + lastPower * 49 / 30, barY + 10, centerX + 12 + lastPower * 49 / 30, barY + 17);
                }
            }

            barY = GameCanvas.screenHeight - 17;
            // The angle is shown folded into 0 to 90: below 90 as it is, otherwise 180 minus it,
            // so 120 shows as 60.
            int angle = PlayerList.players[currentPlayer].angle;
            g.drawImage(angleImage, centerX, barY + 2, 17);
            Fonts.plain.drawString(g, String.valueOf(angle < 90 ? angle : 180 - angle), centerX, barY + 4, 2);
            if (GameCanvas.isTouch) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (!showArrows) {
                    g.drawImage(keypadBtnImage, keypadX, keypadY, 0);
                } else {
                    g.drawImage(keypadBtn2Image, keypadX, keypadY, 0);
                }

                // The arrow image is drawn as is for right and rotated for the others with the
                // MIDP Sprite transforms 3 (180°), 6 (270°) and 5 (90°). That is why the
                // constructor swaps width and height for up and down.
                if (showArrows) {
                    g.drawImage(arrowBtn1Image, arrowRightX, arrowRightY, 0);
                    g.drawRegion(arrowBtn1Image, 0, 0, arrowBtn1Image.getWidth(), arrowBtn1Image.getHeight(), 3, arrowLeftX, arrowLeftY, 20);
                    g.drawRegion(arrowBtn1Image, 0, 0, arrowBtn1Image.getWidth(), arrowBtn1Image.getHeight(), 6, arrowUpX, arrowUpY, 0);
                    g.drawRegion(arrowBtn1Image, 0, 0, arrowBtn1Image.getWidth(), arrowBtn1Image.getHeight(), 5, arrowDownX, arrowDownY, 0);
                    if (GameCanvas.keyHold[5] || GameCanvas.keyHold[5]) {
                        g.drawImage(fireBtn2Image, fireBtnX, fireBtnY, 0);
                    }

                    g.drawImage(fireBtn1Image, fireBtnX, fireBtnY, 0);
                }
            }
        }

        String name;
        // After beginPhase the result title is drawn at y 80 and the reward line at the moving
        // statusY.
        if (!statusText.equals("")) {
            Fonts.big.drawString(g, statusText, GameCanvas.screenWidth / 2, 80, 3);
            Fonts.normal.drawString(g, Strings.rewardLabel() + ": " + lastDamage + Strings.unitSuffix(), GameCanvas.screenWidth / 2, statusY, 3);
        }

        // Names the current player top right, in the highlight font for the first team. Towers are
        // skipped.
        if (PlayerList.getCurrentPlayer() != null && (name = PlayerList.getCurrentPlayer().nameText) != null && !(PlayerList.getCurrentPlayer() instanceof Tower)) {
            (PlayerList.getCurrentPlayer().firstTeam ? Fonts.highlight : Fonts.plain).drawString(g, name, GameCanvas.screenWidth - 16, (GameCanvas.isTouch ? 25 : 0) + 22, 2);
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // In free camera mode a hint and four edge arrows are drawn, nudged 2 px on 5 of every 10
        // frames.
        if (Camera.mode == 0) {
            Fonts.normal.drawString(g, Strings.cameraHint(), GameCanvas.halfWidth, GameCanvas.halfHeight - 15, 2);
            int blink = GameCanvas.gameTick % 10 > 4 ? 2 : 0;
            g.drawImage(arrowImage, blink, GameCanvas.halfHeight, 6);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, GameCanvas.screenWidth - blink, GameCanvas.halfHeight, 10);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5, GameCanvas.halfWidth, blink + 25, 17);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, GameCanvas.halfWidth, GameCanvas.screenHeight - 30 - blink, 33);
        }

        if (!DataSet.chat.getText().equals("")) {
            DataSet.chat.paint(g);
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The head message slides in from the right. x is screenWidth shifted right by the number
        // of ticks it has shown, capped at 10. Example for a 240 px screen: 240, 120, 60 and so
        // on, down to 0 after 10 ticks.
        if (this.messageQueue.size() != 0) {
            String message = (String) this.messageQueue.elementAt(0);
            int shift;
            if ((shift = this.messageDuration - this.messageTimer) > 10) {
                shift = 10;
            }
            int textX = GameCanvas.screenWidth >> shift;
            Fonts.normal.drawString(g, message, textX + 3, GameCanvas.screenHeight - 14, 0);
        }

        if (GameCanvas.dialog != null) {
            paintDialog(g);
        }

    }

    /**
     * Held keys type into chat only on key devices, with no dialog open and outside free camera
     * mode.
     */
    public final void onKeyHeld(int key) {
        if (GameCanvas.dialog == null && Camera.mode != 0 && !GameCanvas.isTouch) {
            DataSet.chat.keyPressed(key);
        }

    }

    /**
     * Stores the raw wind and derives the dial values: the angle from (x, -y) through
     * GameUtil.angle and normalizeAngle, and the speed from GameUtil.sqrt(x*x + y*y). Wind (3, 4)
     * gives a squared length of 25.
     */
    public static void setWind(int x, int y) {
        windX = x;
        windY = y;
        windAngle = GameUtil.normalizeAngle(GameUtil.angle(x, -y));
        windSpeed = GameUtil.sqrt(x * x + y * y);
    }

    /**
     * Returns seven points as a row of x values and a row of y values: a column above the hit and
     * two side pairs. Example: (100, 200) gives a first point of (100, 115) and last points of
     * (110, 200) and (90, 200).
     */
    public static int[][] spreadPositions(int x, int y) {
        return new int[][]{{x, x + 30, x - 30, x, x, x + 10, x - 10}, {y - 85, y - 70, y - 70, y - 70, y - 35, y, y}};
    }

    /**
     * Only the current player's visibility blanks the world view; any player index still blocks in
     * waitForRender.
     */
    public static void setCanSee(byte playerIndex, byte visible) {
        if (visible == 1) {
            if (playerIndex == currentPlayer) {
                hidden = false;
            }
        } else {
            PrintStream out = System.out;
            new StringBuffer("[eo] ").append(PlayerList.players[playerIndex].nameText).append(" CAN NOT SEE");
            if (playerIndex == currentPlayer) {
                hidden = true;
            }
        }

        waitForRender();
    }

    /**
     * Clears the unit's shield, moves the camera to it, and waits for a render.
     */
    public static void deactivateUnit(byte playerIndex) {
        PlayerList.players[playerIndex].shielded = false;
        inputController.followIndex(playerIndex);
        waitForRender();
    }

    public static void refreshUnit(byte playerIndex) {
        inputController.followIndex(playerIndex);
        waitForRender();
    }

    /**
     * State 1 hides the unit's icon; any other value shows it.
     */
    public static void setUnitHidden(byte playerIndex, byte state) {
        if (state == 1) {
            PlayerList.players[playerIndex].showIcon = false;
        } else {
            PlayerList.players[playerIndex].showIcon = true;
        }

        waitForRender();
    }

    public static void flagUnitReady(byte playerIndex) {
        PlayerList.players[playerIndex].flashing = true;
        waitForRender();
    }

    /**
     * Records the screen to go to next and then runs the base show logic.
     */
    public final void setNextScreen(BaseScreen screen) {
        nextScreen = screen;
        super.show();
    }

    /**
     * Draws the item grid with its select and close labels. The background strip is drawn only on
     * key devices, so its height is 36 there. Lock bytes are passed only in room type 7.
     */
    private static void paintPlayerPanel(Graphics gc, int x, int y) {
        if (!GameCanvas.isTouch) {
            gc.setColor(16767817);
            gc.fillRect(0, y - 1, GameCanvas.screenWidth, GameCanvas.isTouch ? 43 : 36);
        }

        ShopItem.drawGrid(gc, PlayerList.players[currentPlayer].history, selectedItem, x, y, GameCanvas.isTouch, DataSet.roomType != 7 ? null : slotLocks);
        Fonts.normal.drawString(gc, Strings.selectLabel(), 5, GameCanvas.screenHeight - Fonts.base.getHeight() - 4, 0);
        Fonts.normal.drawString(gc, Strings.closeLabel(), GameCanvas.screenWidth - 5, GameCanvas.screenHeight - Fonts.base.getHeight() - 4, 1);
    }

    /**
     * The name source depends on the room: session names normally, battle player names in room
     * type 7. The timer starts only when idle, so a new line waits behind the current one.
     */
    public final void addMessage(int playerId, String text) {
        if (DataSet.roomType != 7) {
            messageQueue.addElement(DataSet.session.getName(playerId) + ": " + text);
        } else {
            messageQueue.addElement(PlayerList.getNameById(playerId) + ": " + text);
        }

        if (messageTimer == 0) {
            messageTimer = messageDuration;
        }

    }

    /**
     * Static hook that opens the item grid, which update handles modally and paint draws while
     * itemMenuOpen is set.
     */
    static void openItemMenu(BattleScreen screen, boolean open) {
        screen.itemMenuOpen = true;
    }

    /**
     * Static accessors for shotsLeft, which gates the menu's item entry.
     */
    static int getShotsLeft(BattleScreen screen) {
        return screen.shotsLeft;
    }

    static void setShotsLeft(BattleScreen screen, int value) {
        screen.shotsLeft = value;
    }

    /**
     * Acts only during a battle with a current player: it sends a leave, shows the leaving message
     * and flushes the network client.
     */
    static void flushGameState() {
        if (teamManager != null && PlayerList.players != null && PlayerList.players[currentPlayer] != null) {
            NetworkClient.getInstance().sendLeave();
            GameCanvas.showMessage(Strings.leavingText());
            NetworkClient.getInstance().flush();
        }
    }

    /**
     * Resets every static field to its default, images included. The static initializer does not
     * run again, so cinitclone must run before another constructor call, which reads button image
     * sizes.
     */
    public static void clears() {
        instance = null;
        statusBar = null;
        fighterImage = modeImage = lock2Image = lockImage = hongTamImage = itemImage = logoGameImage = logo2Image = quanhamImage = menubgImage = statImage = trsImage = iconImage = chatImage = transparentImage = arrowMenuImage = null;
        windImage = wind2Image = keypadBtnImage = keypadBtn2Image = fireBtn1Image = fireBtn2Image = arrowBtn1Image = null;
        buttonImages = null;
        messageImages = null;
        angleImage = arrowImage = iconMenuImage = iconCamImage = null;
        gameMode = 0;
        blastActive = false;
        blastX = blastY = 0;
        flashActive = false;
        flashX = flashY = 0;
        bigFlashActive = false;
        bigFlashX = bigFlashY = 0;
        boomActive = false;
        boomX = boomY = 0;
        fireActive = false;
        fireX = fireY = 0;
        effects = null;
        terrain = null;
        teamManager = null;
        inputController = null;
        itemPanel = null;
        sprites = null;
        weather = null;
        turnTimer = null;
        windX = windY = 0;
        tutorialMode = false;
        frameTick = 0;
        fadeActive = false;
        statusText = null;
        selectedItem = 0;
        currentPlayer = 0;
        battleStarted = false;
        tutorialStep = 0;
        windAngle = windSpeed = 0;
        keypadX = keypadY = 0;
        arrowLeftX = arrowLeftY = arrowRightX = arrowRightY = arrowUpX = arrowUpY = 0;
        arrowDownX = arrowDownY = 0;
        fireBtnX = fireBtnY = 0;
        hidden = false;
        slotLocks = null;
    }
}
