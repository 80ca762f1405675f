/*
 * Runs one battle screen. The static initializer loads the GUI images, the constructor lays out
 * the on-screen touch buttons, and startBattle builds the per-battle objects; handleInput, update
 * and paint are then the per-frame entry points. Nearly all state is static and shared with
 * PlayerRoster, Camera, Hero, BattleScreen2 and others, so startBattle has to run before update or
 * paint, which dereference the objects it creates. Calls such as addMarker, setPlayerBlocked or
 * activatePlayer change that shared state and then may park the calling thread in waitForFrame on
 * GameLock.monitor. Results arrive through showStatus, chat through addMessage, and clears puts
 * every static back to its initial value.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends Screen {
    /**
     * Read by handleInput to toggle the keypad and compared with GameCanvas.currentScreen by
     * waitForFrame; nothing here assigns it except clears, which sets it to null.
     */
    public static BattleScreen instance;
    /**
     * Cut into 53x12 frames from bar.png; paint uses frames 0 and 1 for the walk gauge, 2 and 3
     * for power, and 4 and 5 for hp.
     */
    public static SpriteSheet gaugeSprite;
    public static Image fighterImage;
    public static Image modeImage;
    public static Image lock2Image;
    public static Image lockImage;
    public static Image hongTamImage;
    public static Image itemImage;
    public static Image logoGameImage;
    public static Image logo2Image;
    public static Image quanhamImage;
    public static Image menuBgImage;
    public static Image statImage;
    public static Image trsImage;
    public static Image iconImage;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image arrowMenuImage;
    private static Image windImage;
    private static Image wind2Image;
    private static Image keypadBtnImage;
    private static Image keypadBtn2Image;
    private static Image fireBtn1Image;
    private static Image fireBtn2Image;
    private static Image arrowBtnImage;
    public static Image[] buttonImages;
    public static Image[] messageImages;
    private static Image angleImage;
    private static Image arrowImage;
    private static Image iconMenuImage;
    private static Image iconCamImage;
    /**
     * A value of 2 skips the arena HUD: startBattle loads Sprites instead, no snow effect is
     * created, and paint fills the background with one solid colour instead of painting
     * LevelLoader.hudPanel.
     */
    public static byte mode;
    /**
     * Shared frame counter for the flash, shake, hit and blast bursts in paint; whichever burst
     * reaches its limit sets it back to 0.
     */
    private int effectTick;
    /**
     * When set, paint grows a white disc from the top-left area of the view and, once it passes
     * the screen width by 100 pixels, spawns seven effects around explosionX/explosionY and clears
     * this flag.
     */
    public static boolean circleEffectActive;
    /**
     * Grows by 60 per painted frame while the disc runs, twice the radius step, so it stays the
     * disc's diameter.
     */
    private int circleDiameter;
    private int circleRadius;
    public static int explosionX;
    public static int explosionY;
    /**
     * Each of these four burst flags has its own centre; paint spawns one effect every second
     * frame near that centre until effectTick reaches the burst's limit.
     */
    public static boolean flashActive;
    public static int flashX;
    public static int flashY;
    public static boolean shakeActive;
    public static int shakeX;
    public static int shakeY;
    public static boolean hitActive;
    public static int hitX;
    public static int hitY;
    public static boolean blastActive;
    public static int blastX;
    public static int blastY;
    /**
     * Mover objects added by addMarker; update advances each one and paint draws those within 10
     * pixels of the visible area.
     */
    public static Vector markers;
    /**
     * Supplies levelId, applyHud and onHit; it is not created here, so it must be set before
     * startBattle when mode is not 2.
     */
    public static LevelLoader arena;
    public static PlayerRoster gameState;
    public static Camera controller;
    public static Hero itemMenu;
    /**
     * Effect objects; update and paint walk this list every frame in index order.
     */
    public static Vector sprites;
    public static WindModel particleSystem;
    public static TurnManager turnManager;
    /**
     * Raw wind components as given to setWind; the dial uses the derived windAngle and
     * windStrength.
     */
    public static int windDx;
    public static int windDy;
    /**
     * Set while a scripted round runs: update steps through battlePhase, touch aiming works even
     * off-turn, items are used with the forced flag, and the turn manager is not painted.
     */
    public static boolean roundActive;
    /**
     * Counts painted-independent update frames and wraps to 0 after 10000; the red border blinks
     * on frameCount / 2 so it is shown two frames and hidden two.
     */
    public static int frameCount;
    /**
     * When true, paint covers the view with BackgroundTiler after the world is drawn.
     */
    public static boolean dimScreen;
    /**
     * ItemToast objects; update reveals one hidden toast every 10 frames and ticks them all, paint
     * draws them over the map objects.
     */
    public Vector effectList;
    /**
     * An empty string means no result is shown; any other text is drawn large and makes the next
     * tap or key 5/12/13 call resetPlayers.
     */
    public static String statusText;
    /**
     * Amount shown next to the reward label under the result text.
     */
    private int statusAmount;
    /**
     * Y of the reward line; it starts at height / 2 in showStatus and rises one pixel per frame
     * until it goes under 50.
     */
    private int statusY;
    private boolean statusVisible;
    /**
     * Set to 3 by startBattle; the next-level menu entry is offered only while it is above 0, and
     * action classes read and write it through getActionsLeft and setActionsLeft.
     */
    private int actionsLeft;
    private boolean itemMenuOpen;
    /**
     * Index into the current unit's slotIds; arrow keys and taps move it inside the item panel.
     */
    private static int selectedItem;
    /**
     * Slot index into PlayerRoster.players used for aiming, items, gauges and the first camera
     * focus; PlayerRoster.currentPlayer is a separate value used when the camera recentres.
     */
    public static byte currentPlayer;
    /**
     * Queue of formatted chat lines; paint shows only the head, and update drops it when
     * messageTimer runs out.
     */
    private Vector chatMessages;
    /**
     * Frames left for the chat line on screen, counting down from messageDuration; a chat send
     * also copies it into cooldown.
     */
    private int messageTimer;
    private int messageDuration;
    /**
     * Snow layer for map types 2 and 10; null on other maps and in mode 2.
     */
    private SnowEffect environment;
    /**
     * Frames before another chat send is allowed; while above 0, typed text is discarded instead
     * of sent.
     */
    private int cooldown;
    /**
     * Set by tapping the chat icon so that the next pass with text in the message box sends it
     * without a key press.
     */
    private boolean chatPending;
    private int toastTimer;
    public static boolean sessionActive;
    /**
     * Scripted step checked by update while roundActive; each step sets it to -1 once its
     * condition is met, so its message is shown once.
     */
    public static int battlePhase;
    /**
     * Degrees of the wind direction, used as the centre of the 40-degree arc on the wind dial.
     */
    private static int windAngle;
    private static int windStrength;
    /**
     * Screen positions of the touch buttons, computed once in the constructor from screen and
     * image sizes.
     */
    private static int keypadX;
    private static int keypadY;
    private static int leftBtnX;
    private static int leftBtnY;
    private static int rightBtnX;
    private static int rightBtnY;
    private static int upBtnX;
    private static int upBtnY;
    private static int downBtnX;
    private static int downBtnY;
    private static int fireBtnX;
    private static int fireBtnY;
    /**
     * When true paint replaces the whole world layer with white; units, markers and effects are
     * still drawn on top.
     */
    public static boolean hiddenFromView;
    private boolean keypadVisible = true;
    /**
     * Inset of the pulsing wind arc; it climbs to 6, then falls to -1, then climbs again, one step
     * per painted frame.
     */
    private int pulseOffset;
    private boolean pulseShrinking;
    /**
     * One flag per item slot; in BattleScreen2.mode 7 a slot can be used only when its flag is
     * non-zero, and the flags are passed to the item grid.
     */
    public static byte[] itemFlags;

    static {
        // Registers the class with Static.regClass under 10 before any image is loaded.
        Static.regClass(10);
        cinitclone();
    }

    /**
     * Images from the "/gui/gui" pack are fetched by name; buttonImages has nine slots but only
     * indices 0 to 4 are filled here. The second group is read straight from resources inside one
     * try block, so an IOException leaves that image and every later one in the block null. The
     * constructor reads keypadBtnImage, arrowBtnImage and fireBtn1Image, so those must load before
     * a BattleScreen is built.
     */
    public static void cinitclone() {
        mode = 0;
        markers = new Vector();
        ImagePack guiPack = new ImagePack("/gui/gui");
        buttonImages = new Image[9];
        buttonImages[0] = guiPack.getImage("on.png");
        buttonImages[1] = guiPack.getImage("off.png");
        buttonImages[2] = guiPack.getImage("r2.png");
        buttonImages[3] = guiPack.getImage("arrowup.png");
        buttonImages[4] = guiPack.getImage("tile1.png");
        messageImages = new Image[2];
        messageImages[0] = guiPack.getImage("msg0.png");
        messageImages[1] = guiPack.getImage("msg1.png");
        fighterImage = guiPack.getImage("fighter.png");
        modeImage = guiPack.getImage("mode.png");
        lock2Image = guiPack.getImage("lock2.png");
        lockImage = guiPack.getImage("lock.png");
        hongTamImage = guiPack.getImage("hongTam.png");
        itemImage = guiPack.getImage("item.png");
        logoGameImage = guiPack.getImage("logoGame.png");
        quanhamImage = guiPack.getImage("quanham.png");
        menuBgImage = guiPack.getImage("menubg.png");
        statImage = guiPack.getImage("stat.png");
        trsImage = guiPack.getImage("trs.png");
        iconImage = guiPack.getImage("icon.png");
        angleImage = guiPack.getImage("angle.png");
        // Frames are 53 wide and 12 high, matching the gauge frames that paint clips.
        gaugeSprite = new SpriteSheet(guiPack.getImage("bar.png"), 53, 12);
        chatImage = guiPack.getImage("chat.png");
        transparentImage = guiPack.getImage("transparent.png");
        logo2Image = guiPack.getImage("logo_2.png");
        arrowMenuImage = guiPack.getImage("arrowMenu.png");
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
            arrowBtnImage = Image.createImage("/gui/arrow_btn1.png");
        } catch (IOException e) {
        }
        frameCount = 0;
        dimScreen = false;
        statusText = "";
        itemFlags = new byte[8];
    }

    /**
     * Drops only the roster, camera, hero, sprite list and turn manager; markers, particleSystem
     * and arena keep their references.
     */
    public static void releaseRefs() {
        if (gameState != null) {
            gameState = null;
        }
        if (controller != null) {
            controller = null;
        }
        if (itemMenu != null) {
            itemMenu = null;
        }
        if (sprites != null) {
            sprites = null;
        }
        if (turnManager != null) {
            turnManager = null;
        }
    }

    /**
     * Empties the shared LevelLoader.entries list that paint draws as map objects, then asks the
     * VM to collect garbage.
     */
    public static void clearEntries() {
        LevelLoader.entries.removeAllElements();
        System.gc();
    }

    /**
     * Lays out the touch controls from the screen size and button images. The arrow image is
     * placed sideways, so its height is used across the pad and its width along each arm, with a
     * 5-pixel gap from the centre. With a 240x320 screen, a 30x30 keypad button, a 20x16 arrow and
     * a 40-wide fire button: keypad at (205, 285), pad centre (43, 242), left (10, 234), right
     * (56, 234), up (35, 209), down (35, 255), fire (190, 222).
     */
    public BattleScreen() {
        this.effectTick = 0;
        this.effectList = new Vector();
        // Starts far above the screen so the reward line is out of view until showStatus sets it.
        this.statusY = -100;
        this.chatMessages = new Vector();
        // Each chat line stays 40 frames before the next one in the queue is shown.
        this.messageDuration = 40;
        this.cooldown = 0;
        keypadX = GameCanvas.width - 5 - keypadBtnImage.getWidth();
        keypadY = GameCanvas.height - 5 - keypadBtnImage.getHeight();
        // centre of the on-screen direction pad
        int padCenterX = 15 + arrowBtnImage.getWidth() + arrowBtnImage.getHeight() / 2;
        int padCenterY = GameCanvas.height - 20 - keypadBtnImage.getHeight() - arrowBtnImage.getWidth() - arrowBtnImage.getHeight() / 2;
        leftBtnX = padCenterX - 5 - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        leftBtnY = padCenterY - arrowBtnImage.getHeight() / 2;
        rightBtnX = padCenterX + 5 + arrowBtnImage.getHeight() / 2;
        rightBtnY = leftBtnY;
        upBtnX = padCenterX - arrowBtnImage.getHeight() / 2;
        upBtnY = padCenterY - 5 - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        downBtnX = upBtnX;
        downBtnY = padCenterY + 5 + arrowBtnImage.getHeight() / 2;
        fireBtnX = GameCanvas.width - 10 - fireBtn1Image.getWidth();
        fireBtnY = padCenterY - fireBtn1Image.getWidth() / 2;
    }

    /**
     * Resets the result and chat state, allocates the roster arrays, creates the camera, hero,
     * wind model and turn manager, then places the units and focuses the camera.
     * PlayerRoster.playerCount must already hold the number of units, since every roster array is
     * sized from it.
     */
    public final void startBattle(byte turn, short[] fromIds, short[] destIds, short[] levelIds, int max) {
        dimScreen = false;
        this.statusVisible = false;
        statusText = "";
        this.actionsLeft = 3;
        sessionActive = true;
        if (mode != 2) {
            arena.applyHud();
        } else {
            Sprites.load();
        }
        // Recreates every per-battle object, so markers and sprites from a previous battle are
        // dropped here.
        gameState = new PlayerRoster();
        PlayerRoster.players = new Character[PlayerRoster.playerCount];
        PlayerRoster.slotOrder = new int[PlayerRoster.playerCount];
        PlayerRoster.xPositions = new short[PlayerRoster.playerCount];
        PlayerRoster.yPositions = new short[PlayerRoster.playerCount];
        Character.allDone = false;
        itemMenu = new Hero();
        sprites = new Vector();
        particleSystem = new WindModel();
        markers = new Vector();
        turnManager = new TurnManager();
        controller = new Camera();
        // The turn manager is started before the units exist; setupPlayers runs afterwards.
        turnManager.start(turn);
        this.environment = null;
        if (mode != 2) {
            // Map type 2 gets snow initialised with 0; map type 10 gets it with 1 after a phase
            // chosen by level: 34 gives 35, 35 gives 30, 38 gives 80, 39 gives 0, and other levels
            // keep the default.
            if (Sprites.mapType == 2) {
                this.environment = new SnowEffect();
                this.environment.init(0);
            }
            if (Sprites.mapType == 10) {
                this.environment = new SnowEffect();
                if (arena.levelId == 34) {
                    this.environment.phase = 35;
                }
                if (arena.levelId == 35) {
                    this.environment.phase = 30;
                }
                if (arena.levelId == 38) {
                    this.environment.phase = 80;
                }
                if (arena.levelId == 39) {
                    this.environment.phase = 0;
                }
                this.environment.init(1);
            }
        }
        // The three id arrays are passed through unchanged to PlayerRoster.setupPlayers.
        gameState.setupPlayers(fromIds, destIds, levelIds);
        // Uses this screen's currentPlayer slot, so it must be set before startBattle.
        controller.followSlot(currentPlayer);
        hiddenFromView = false;
        GameEntity.objectCount = 200;
    }

    /**
     * Handles one frame of input. Touch buttons are translated into GameCanvas.keyHeld flags, then
     * the branch depends on camera mode and overlays: free camera (mode 0), open message box,
     * result shown, item menu, or aiming. Branches that open a menu or reset the battle return
     * early so nothing else acts on the same input.
     */
    public final void handleInput() {
        if (PlayerRoster.isMyTurn() || roundActive) {
            // Lifting the finger clears all five virtual held keys so a touch button never stays
            // pressed after release.
            if (GameCanvas.pointerReleased) {
                GameCanvas.keyHeld[2] = false;
                GameCanvas.keyHeld[4] = false;
                GameCanvas.keyHeld[6] = false;
                GameCanvas.keyHeld[8] = false;
                GameCanvas.keyHeld[5] = false;
            } else if (!GameCanvas.popupMenu.visible && GameCanvas.touchMode && GameCanvas.pointerDown) {
                // pointerDown stays true while the finger is held, so the keypad toggle is only
                // taken on ticks that are multiples of 3; a held press flips it at most every
                // third frame.
                if (GameCanvas.isPointerIn(keypadX, keypadY, 20, 20) && GameCanvas.tick % 3 == 0) {
                    instance.keypadVisible = !instance.keypadVisible;
                } else {
                    boolean handled = false;
                    if (instance.keypadVisible) {
                        // Arrow hit boxes are 30x30, reaching 5 pixels beyond each arrow's origin;
                        // the fire box is 50x50 from its origin.
                        if (GameCanvas.isPointerIn(leftBtnX - 5, leftBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[4] = true;
                            handled = true;
                        } else if (GameCanvas.isPointerIn(rightBtnX - 5, rightBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[6] = true;
                            handled = true;
                        } else if (GameCanvas.isPointerIn(upBtnX - 5, upBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[2] = true;
                            handled = true;
                        } else if (GameCanvas.isPointerIn(downBtnX - 5, downBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[8] = true;
                            handled = true;
                        } else if (GameCanvas.isPointerIn(fireBtnX, fireBtnY, 50, 50)) {
                            GameCanvas.keyHeld[5] = true;
                            handled = true;
                        }
                    }
                    // Taps that hit no button and land above the bottom two text lines aim only in
                    // aiming mode (Camera.mode 1).
                    if (!handled && GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - 2 * Screen.lineHeight) && Camera.mode == 1) {
                        // aim the gunner towards the touched point
                        Character gunner = PlayerRoster.players[currentPlayer];
                        // Direction 0 when the touch is at or left of the unit's screen x (posX
                        // minus Camera.x), otherwise 2.
                        if (GameCanvas.pointerX <= gunner.posX - Camera.x) {
                            gunner.direction = 0;
                        } else {
                            gunner.direction = 2;
                        }
                        // The vector runs from the unit to the touched world point, with y flipped
                        // so that a point above the unit gives a positive y.
                        gunner.angle = GameMath.angleOf(-(gunner.posX - GameCanvas.pointerX - Camera.x), gunner.posY - GameCanvas.pointerY - Camera.y);
                        // Facing direction 2, angles past 270 wrap to negatives (300 becomes -60)
                        // and are raised to the gun's limit; facing 0, the angle is capped at 180
                        // minus that limit, so a limit of -30 caps it at 210.
                        if (gunner.direction == 2) {
                            if (gunner.angle > 270) {
                                gunner.angle -= 360;
                            }
                            if (gunner.angle < Character.angleLimits[gunner.gunType]) {
                                gunner.angle = Character.angleLimits[gunner.gunType];
                            }
                        }
                        if (gunner.direction == 0 && gunner.angle > 180 - Character.angleLimits[gunner.gunType]) {
                            gunner.angle = 180 - Character.angleLimits[gunner.gunType];
                        }
                        gunner.updateFrame();
                    }
                }
            }
        }
        // With the item menu open, a release in the top-left 50x50 corner closes it and opens the
        // main menu instead.
        if (GameCanvas.pointerReleased && this.itemMenuOpen && GameCanvas.isPointerIn(0, 0, 50, 50)) {
            this.itemMenuOpen = false;
            this.openMainMenu();
        }
        // Free camera: direction keys and the four screen-edge touch zones set a pending camera
        // move of 20 pixels; keys are ignored while Screen.inputLocked is set.
        if (Camera.mode == 0) {
            if (!Screen.inputLocked) {
                if (GameCanvas.keyHeld[2]) {
                    Camera.pendingDy = -20;
                }
                if (GameCanvas.keyHeld[8]) {
                    Camera.pendingDy = 20;
                }
                if (GameCanvas.keyHeld[4]) {
                    Camera.pendingDx = -20;
                }
                if (GameCanvas.keyHeld[6]) {
                    Camera.pendingDx = 20;
                }
            }
            if (GameCanvas.touchMode && GameCanvas.pointerDown) {
                if (GameCanvas.isPointerIn(0, GameCanvas.height / 2 - 25, 50, 50)) {
                    Camera.pendingDx = -20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.width - 50, GameCanvas.height / 2 - 25, 50, 50)) {
                    Camera.pendingDx = 20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, 0, 60, 60)) {
                    Camera.pendingDy = -20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, GameCanvas.height - 60, 60, 60)) {
                    Camera.pendingDy = 20;
                }
            }
            // Keys 5, 12 or 13 end free look: the camera follows the first bullet when Hero is
            // tracking one, otherwise the roster's current unit.
            if (GameCanvas.keys[5] || GameCanvas.keys[12] || GameCanvas.keys[13]) {
                if (Hero.tracking && itemMenu.bullets.size() > 0) {
                    controller.followSprite((GameEntity) itemMenu.bullets.elementAt(0));
                } else {
                    controller.followSlot(PlayerRoster.currentPlayer);
                }
                Screen.resetKeys();
            }
            // A release in the top-right 50x50 corner recentres the camera the same way.
            if (GameCanvas.touchMode && GameCanvas.pointerReleased) {
                if (GameCanvas.isPointerIn(GameCanvas.width - 50, 0, 50, 50)) {
                    if (Camera.mode == 0) {
                        if (Hero.tracking && itemMenu.bullets.size() > 0) {
                            controller.followSprite((GameEntity) itemMenu.bullets.elementAt(0));
                        } else {
                            controller.followSlot(PlayerRoster.currentPlayer);
                        }
                    }
                    Screen.resetKeys();
                }
            }
        } else if (!BattleScreen2.messageBox.getText().equals("")) {
            if (GameCanvas.keys[5] || GameCanvas.keys[12] || this.chatPending) {
                this.chatPending = false;
                // A send echoes the line locally through addMessage first, which starts
                // messageTimer at 40 when no line was showing, so cooldown then becomes 40; if a
                // line was already showing, cooldown takes the frames it has left.
                if (this.cooldown == 0) {
                    String message = BattleScreen2.messageBox.getText();
                    Network.getInstance().sendChat(message);
                    BattleScreen2.messageBox.setText("");
                    this.addMessage(TerrainMidlet.player.dbId, message);
                    this.cooldown = this.messageTimer;
                } else {
                    BattleScreen2.messageBox.setText("");
                }
                Screen.resetKeys();
            }
            if (GameCanvas.keys[13]) {
                BattleScreen2.messageBox.close();
                Screen.resetKeys();
            }
        } else {
            // While a result is shown, a tap above the command bar or key 5/12/13 clears the units
            // through resetPlayers and ends this frame's input.
            if (GameCanvas.touchMode && !statusText.equals("") && GameCanvas.pointerReleased
                    && GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - Screen.commandBarHeight)) {
                BattleScreen.resetPlayers();
                Screen.resetKeys();
                return;
            }
            if (!statusText.equals("") && (GameCanvas.keys[5] || GameCanvas.keys[12] || GameCanvas.keys[13])) {
                BattleScreen.resetPlayers();
                Screen.resetKeys();
                return;
            }
            // Up and down move a whole row of four and stop at the ends; left and right wrap. With
            // 6 items: from 1 up gives 0, from 3 down gives 5, from 5 right gives 0, from 0 left
            // gives 5.
            if (this.itemMenuOpen) {
                int itemCount = PlayerRoster.players[currentPlayer].slotIds.length;
                if (GameCanvas.keys[2]) {
                    selectedItem -= 4;
                    if (selectedItem < 0) {
                        selectedItem = 0;
                    }
                    Screen.resetKeys();
                }
                if (GameCanvas.keys[8]) {
                    selectedItem += 4;
                    if (selectedItem > itemCount - 1) {
                        selectedItem = itemCount - 1;
                    }
                    Screen.resetKeys();
                }
                if (GameCanvas.keys[4]) {
                    selectedItem--;
                    if (selectedItem < 0) {
                        selectedItem = itemCount - 1;
                    }
                    Screen.resetKeys();
                }
                if (GameCanvas.keys[6]) {
                    selectedItem++;
                    if (selectedItem > itemCount - 1) {
                        selectedItem = 0;
                    }
                    Screen.resetKeys();
                }

                if (GameCanvas.keys[5] || GameCanvas.keys[12]) {
                    int[] items = PlayerRoster.players[currentPlayer].slotIds;
                    // In a scripted round the item is used with the forced flag and the menu
                    // closes at once; item id 0 also adds 30 hp to the unit in slot 0.
                    if (roundActive) {
                        Screen.resetKeys();
                        PlayerRoster.players[currentPlayer].useItem(items[selectedItem], true, selectedItem);
                        if (items[selectedItem] == 0) {
                            PlayerRoster.players[0].hp += 30;
                        }
                        this.itemMenuOpen = false;
                        return;
                    }

                    // Outside a scripted round an item is used only if the unit has used none this
                    // turn, the slot id is not negative, it is this client's turn and, in
                    // BattleScreen2.mode 7, the slot's flag is non-zero; otherwise the menu stays
                    // open.
                    if (PlayerRoster.players[currentPlayer].itemUsed == -1) {
                        if (items[selectedItem] >= 0
                                && items[selectedItem] != PlayerRoster.players[currentPlayer].itemUsed) {
                            if (PlayerRoster.isMyTurn()) {
                                if (BattleScreen2.mode != 7 || itemFlags[selectedItem] != 0) {
                                    PlayerRoster.players[currentPlayer].useItem(items[selectedItem], false, selectedItem);
                                    this.itemMenuOpen = false;
                                }
                            }
                        }
                    }
                    Screen.resetKeys();
                }

                // Taps map to cells of the 170x90 panel; for a tap at (panelX + 85, panelY + 50)
                // the row offset is 4 and the column 2, so cell 6 is selected.
                if (GameCanvas.pointerReleased) {
                    int panelX = GameCanvas.centerX - 80;
                    int panelY = GameCanvas.centerY - 33;
                    if (GameCanvas.isPointerIn(panelX, panelY, 170, 90)) {
                        // grid of 4 columns, 40 pixels per cell
                        int rowOffset = ((GameCanvas.pointerY - panelY) / 40) << 2;
                        int column = (GameCanvas.pointerX - panelX) / 40;
                        // Tapping the cell that is already selected sets key 5, so the item is
                        // used on the next input pass, as the activation check above has already
                        // run this frame.
                        if (rowOffset + column != selectedItem) {
                            selectedItem = rowOffset + column;
                        } else {
                            GameCanvas.keys[5] = true;
                        }

                        if (selectedItem < 0) {
                            selectedItem = 0;
                        }

                        if (selectedItem > 7) {
                            selectedItem = 7;
                        }
                    }
                }

                if (GameCanvas.keys[13]) {
                    this.itemMenuOpen = false;
                    Screen.resetKeys();
                }
            } else if (GameCanvas.keys[12]) {
                this.openMainMenu();
                Screen.resetKeys();
            } else {
                // In aiming mode the top-left 50x50 corner opens the main menu and the next 50
                // pixels open the chat box, marking chatPending so the text is sent on the next
                // pass without a key press.
                if (GameCanvas.pointerReleased) {
                    if (GameCanvas.isPointerIn(0, 0, 50, 50)) {
                        this.openMainMenu();
                        return;
                    }
                    if (GameCanvas.isPointerIn(50, 0, 50, 50)) {
                        this.chatPending = true;
                        BattleScreen2.messageBox.activate();
                        return;
                    }
                }
                // Key 13 or a tap in the top-right corner switches the camera to free look.
                if (GameCanvas.keys[13]) {
                    Camera.mode = 0;
                    Screen.resetKeys();
                }
                if (GameCanvas.touchMode && GameCanvas.pointerReleased) {
                    if (GameCanvas.isPointerIn(GameCanvas.width - 50, 0, 50, 50)) {
                        Camera.mode = 0;
                        Screen.resetKeys();
                    }
                }
                // Only in aiming mode does the current unit read the keys itself.
                if (Camera.mode == 1) {
                    PlayerRoster.players[currentPlayer].handleInput();
                }
            }
        }
    }

    /**
     * Builds the popup menu each time it opens, so turn-dependent entries reflect the state at
     * that moment. The auto-save entry needs this client's turn; the reset entry also needs the
     * current unit to be full and not already requested; the next-level entry needs this client's
     * turn outside a scripted round, no tracked bullet, the unit aiming and actions left above 0.
     */
    private void openMainMenu() {
        Vector list = new Vector();
        list.addElement(new MenuItem(Strings.firstMenuLabel(), new FirstMenuAction(this)));
        list.addElement(new MenuItem("L\u1ef0C MAX", new TimeLimitDialog(this)));
        list.addElement(new MenuItem("V10 MENU", new V10MenuAction(this)));

        if (PlayerRoster.isMyTurn()) {
            list.addElement(new MenuItem(Strings.autoSaveLabel(), new AutoSaveAction(this)));
        }

        if (PlayerRoster.isMyTurn() && PlayerRoster.getCurrentPlayer().isFull && !PlayerRoster.getCurrentPlayer().requested) {
            list.addElement(new MenuItem(Strings.resetLabel(), new ResetCheatAction(this)));
        }
        list.addElement(new MenuItem(Strings.toggleFlagLabel(), new ToggleFlagAction(this)));
        list.addElement(new MenuItem(Strings.infoLabel(), new ShowInfoAction(this)));
        list.addElement(new MenuItem(Strings.settingsLabel(), new ShowSettingsAction(this)));

        if (PlayerRoster.isMyTurn() && !roundActive && !Hero.tracking && PlayerRoster.players[currentPlayer].aiming && actionsLeft > 0) {
            list.addElement(new MenuItem(Strings.nextLevelLabel(), new NextLevelAction(this)));
        }

        list.addElement(new MenuItem(Strings.exitLabel(), new ExitGameAction(this)));
        GameCanvas.popupMenu.layout(list, 0);
    }

    /**
     * Queues the marker for update and paint, then waits for a frame before returning.
     */
    public static void addMarker(Mover m) {
        markers.addElement(m);
        waitForFrame();
    }

    /**
     * Markers are matched by id, and only the first match is used. x and y serve as the marker
     * position, here and in render. A match returns without waiting
     * for a frame.
     */
    public static void removeMarker(int id) {
        for (int i = 0; i < markers.size(); i++) {
            Mover em = (Mover) markers.elementAt(i);
            if (em.id == id) {
                em.arrived = true;
                arena.onHit(em.x, em.y, (byte) 57);
                return;
            }
        }
        waitForFrame();
    }

    /**
     * addMarker, setPlayerVisibility, hidePlayer, activatePlayer, setPlayerBlocked and
     * setPlayerFlag each end with this call after their change, and removeMarker does so only when
     * no id matches; resetPlayers is the call in this class that notifies GameLock.monitor.
     */
    public static void waitForFrame() {
        // Blocks the calling thread on GameLock.monitor until another thread calls notify, but only
        // while this screen is current; otherwise it returns at once. Each call adds 2 to the turn
        // timer and asks for a repaint first. An interrupt ends the wait silently.
        turnManager.elapsed += 2;
        GameCanvas.idleCounter = 0;
        GameCanvas.repaintRequested = true;
        if (GameCanvas.currentScreen == instance) {
            synchronized (GameLock.monitor) {
                try {
                    GameLock.monitor.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Nulls every roster slot so the battle's units are gone, shows BattleScreen2, and then
     * notifies one thread waiting on GameLock.monitor so a caller parked in waitForFrame can
     * continue.
     */
    private static void resetPlayers() {
        for (int i = 0; i < PlayerRoster.playerCount; i++) {
            if (PlayerRoster.players[i] != null) {
                PlayerRoster.players[i] = null;
            }
        }
        BattleScreen2.instance.show();
        synchronized (GameLock.monitor) {
            GameLock.monitor.notify();
        }
    }

    /**
     * Advances one frame: the scripted tutorial checks, chat timers, camera, hero, level objects
     * and units, then end-of-turn detection, wind, snow, markers, effects, turn manager, the
     * rising reward line and item toasts.
     */
    public final void update() {
        if (roundActive) {
            switch (battlePhase) {
                // Step 0 waits until unit 0 stops moving, step 1 until it has walked more than 20
                // steps, step 2 until unit 1 falls below y 514, and step 3 until the current unit
                // is at 100 hp or a unit has dropped below the map.
                case 0:
                    if (!PlayerRoster.players[0].moving) {
                        battlePhase = -1;
                        GameCanvas.showMessage(Strings.tutorialText1(), new ShowRankingAction(this));
                    }
                    break;

                case 1:
                    if (PlayerRoster.players[0].walkSteps > 20) {
                        battlePhase = -1;
                        // Releases held left and right so the unit stops walking while the
                        // tutorial message is up.
                        GameCanvas.keyHeld[4] = false;
                        GameCanvas.keyHeld[6] = false;
                        GameCanvas.showMessage(Strings.tutorialText2(), new ShowHelpAction(this));
                    }
                    break;

                case 2:
                    if (PlayerRoster.players[1].posY > 514) {
                        battlePhase = -1;
                        GameCanvas.showMessage(Strings.tutorialText3(), new SetModeThreeAction(this));
                    }
                    break;

                case 3:
                    if (PlayerRoster.players[currentPlayer].hp == 100 ||
                            PlayerRoster.players[1].posY > LevelLoader.mapHeight ||
                            PlayerRoster.players[currentPlayer].posY > LevelLoader.mapHeight) {
                        battlePhase = -1;
                        GameCanvas.showMessage(Strings.tutorialText4(), new ResetGameAction(this));
                    }
                    break;

                default:
                    break;
            }
        }
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        BattleScreen2.messageBox.update();
        // When a line's timer runs out it is dropped and, if more are queued, the next gets a full
        // 40 frames; with two lines queued the first shows 40 frames, the second 40, then the
        // timer stays at 0.
        if (this.messageTimer > 0) {
            this.messageTimer--;
            if (this.messageTimer == 0) {
                if (this.chatMessages.size() > 0) {
                    this.chatMessages.removeElementAt(0);
                }

                if (this.chatMessages.size() > 0) {
                    this.messageTimer = this.messageDuration;
                }
            }
        }

        controller.update();
        itemMenu.update();
        LevelLoader.updateAll();
        // Indices of units with hitFlag set are packed into the front of PlayerRoster.slotOrder in
        // slot order.
        byte visibleCount = 0;
        int anyMoving = 0;
        for (int i = 0; i < PlayerRoster.players.length; i++) {
            Character player = PlayerRoster.players[i];
            if (player != null) {
                player.update();
                if (player.hitFlag) {
                    PlayerRoster.slotOrder[visibleCount] = i;
                    visibleCount++;
                }
                // A unit counts as moving only when it is not in state 5.
                if (player.moving && player.state != 5) {
                    anyMoving = 1;
                }
            }
        }
        // Every second frame stateA steps through 0 to 9; stateB climbs while stateA is 5 or less
        // and drops after, so once running it rises from 1 to 6 and falls back to 2 over each
        // cycle of ten steps.
        if (GameCanvas.tick % 2 == 0) {
            PlayerRoster.stateA++;
            if (PlayerRoster.stateA == 10) {
                PlayerRoster.stateB = 0;
                PlayerRoster.stateA = 0;
            }
            if (PlayerRoster.stateA <= 5) {
                PlayerRoster.stateB++;
            } else {
                PlayerRoster.stateB--;
            }
        }
        // The turn end is sent once: after the shot all units have settled, and awaitingResult is
        // cleared so the next frame does not send it again.
        if (Hero.awaitingResult && anyMoving == 0) {
            Network.getInstance().sendTurnEnd();
            PlayerRoster.getCurrentPlayer().active = false;
            Character.inAction = false;
            Hero.awaitingResult = false;
        }
        particleSystem.update();
        if (this.environment != null) {
            this.environment.update();
        }
        for (int i = 0; i < markers.size(); i++) {
            Mover em = (Mover) markers.elementAt(i);
            if (em != null) {
                em.update();
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((Effect) sprites.elementAt(i)).update();
        }
        turnManager.update();
        frameCount++;
        if (frameCount > 10000) {
            frameCount = 0;
        }
        // The reward line rises one pixel per frame; once it goes under 50 it stops and is parked
        // at height / 2 - 15.
        if (this.statusVisible) {
            this.statusY--;
            if (this.statusY < 50) {
                this.statusVisible = false;
                this.statusY = GameCanvas.height / 2 - 15;
            }
        }
        if (this.effectList.size() != 0) {
            this.toastTimer++;
            if (this.toastTimer == 10) {
                // reveal the next hidden toast every 10 frames
                for (int i = 0; i < this.effectList.size(); i++) {
                    ItemToast toast = (ItemToast) this.effectList.elementAt(i);
                    if (!toast.visible) {
                        toast.visible = true;
                        break;
                    }
                }
                this.toastTimer = 0;
            }
        }
        for (int i = 0; i < this.effectList.size(); i++) {
            ((ItemToast) this.effectList.elementAt(i)).tick();
        }
    }

    /**
     * Looks for playerId among the first eight BattleScreen2 slots, which must hold at least eight
     * entries, and posts the change as a chat line only while a roster exists. A positive amount
     * shows " +N"; zero or negative shows " -N" with the sign dropped, so -25 gives " -25" and 0
     * gives " -0". The scan stops at the first matching slot.
     */
    public final void showDamageText(int quant, int playerId) {
        for (int i = 0; i < 8; i++) {
            if (((PlayerData) BattleScreen2.instance.slots.elementAt(i)).dbId == playerId) {
                if (PlayerRoster.players != null) {
                    if (quant > 0) {
                        this.addMessage(playerId, new StringBuffer().append(" +").append(quant).append(Strings.amountSuffix()).toString());
                        return;
                    }
                    this.addMessage(playerId, new StringBuffer().append(" -").append(-quant).append(Strings.amountSuffix()).toString());
                }
                return;
            }
        }
    }

    /**
     * Type 0 is a draw, 1 a win, any other value a loss. Each call clears the chat queue, starts
     * the reward line rising from mid-screen and resets the turn manager before the result text is
     * chosen.
     */
    public final void showStatus(byte type, int value) {
        this.chatMessages.removeAllElements();
        this.statusAmount = value;
        this.statusY = GameCanvas.height / 2;
        this.statusVisible = true;
        turnManager.reset();
        if (type == 0) {
            statusText = Strings.drawResultText();
            stopAiming();
            return;
        }
        // Without a current unit the method returns before setting a win or loss text.
        if (PlayerRoster.players[currentPlayer] == null) {
            return;
        }
        boolean bombUser = true;
        if (type == 1) {
            statusText = Strings.winResultText();
            if (!PlayerRoster.players[currentPlayer].mirrored) {
                bombUser = false;
            }
        } else {
            statusText = Strings.loseResultText();
            if (PlayerRoster.players[currentPlayer].mirrored) {
                bombUser = false;
            }
        }
        // Every unit stops aiming, whichever side won.
        stopAiming();
        // Traced: for type 1 bombUser ends equal to the current unit's mirrored flag, so this loop
        // runs; for a loss it ends opposite and the loop is skipped. In the loop, living units
        // with mirrored set start celebrating.
        if (bombUser == PlayerRoster.players[currentPlayer].mirrored) {
            for (int i = 0; i < PlayerRoster.players.length; i++) {
                if (PlayerRoster.players[i] != null) {
                    PlayerRoster.players[i].aiming = false;
                    if (PlayerRoster.players[i].hp > 0) {
                        if (PlayerRoster.players[i].mirrored && type != 0) {
                            PlayerRoster.players[i].startCelebrate();
                        } else if (!PlayerRoster.players[i].mirrored && type == 0) {
                            PlayerRoster.players[i].startCelebrate();
                        }
                    }
                }
            }
        }
    }

    private static void stopAiming() {
        for (int i = 0; i < PlayerRoster.players.length; i++) {
            if (PlayerRoster.players[i] != null) {
                PlayerRoster.players[i].aiming = false;
            }
        }
    }

    /**
     * Returns two rows of seven: x values in row 0 and y values in row 1, with offsets (0,-85),
     * (30,-70), (-30,-70), (0,-70), (0,-35), (10,0) and (-10,0). For (100, 200) the first point is
     * (100, 115). paint uses them when the white disc finishes.
     */
    public static int[][] computeBlastPoints(int x, int y) {
        return new int[][]{{x, x + 30, x - 30, x, x, x + 10, x - 10},
        {y - 85, y - 70, y - 70, y - 70, y - 35, y, y}};
    }

    /**
     * A visibility of 1 uncovers the world for this client when the character is its own slot; any
     * other value covers it with white. Other slots change nothing here except the wait.
     */
    public static void setPlayerVisibility(byte character, byte visibility) {
        if (visibility == 1) {
            if (character == currentPlayer) {
                hiddenFromView = false;
            }
        } else {
            new StringBuffer("[eo] ").append(PlayerRoster.players[character].name).append(" CAN NOT SEE");
            if (character == currentPlayer) {
                hiddenFromView = true;
            }
        }
        waitForFrame();
    }

    /**
     * Clears the unit's stunned flag and moves the camera to it before waiting for a frame.
     */
    public static void hidePlayer(byte character) {
        PlayerRoster.players[character].stunned = false;
        controller.followSlot(character);
        waitForFrame();
    }

    public static void activatePlayer(byte index) {
        controller.followSlot(index);
        waitForFrame();
    }

    /**
     * A flag of 1 unblocks the player; any other value blocks it: the halo drawn over it, which
     * also stops it walking (Character.hidden; game2 and game3 set that field here).
     */
    public static void setPlayerBlocked(byte index, byte flag) {
        if (flag == 1) {
            PlayerRoster.players[index].hidden = false;
        } else {
            PlayerRoster.players[index].hidden = true;
        }
        waitForFrame();
    }

    /** The unit sparkles (Character.sparkling, which game2 and game3 set here). */
    public static void setPlayerFlag(byte index) {
        PlayerRoster.players[index].sparkling = true;
        waitForFrame();
    }

    /**
     * Draws one frame in two passes. World pass, in camera coordinates: background or solid
     * colour, snow back layer, map objects, toasts, optional dim, markers, units, wind particles,
     * hero, level overlay, effects, snow front layer and the disc and burst effects. After the
     * translation is undone, the HUD pass draws in screen coordinates: border, turn manager, wind
     * dial, item panel, icons, gauges, touch keypad, result, name, free-camera arrows, message
     * box, chat line and any dialog.
     */
    public final void paint(Graphics g) {
        Camera.applyTo(g);
        if (!hiddenFromView) {
            if (mode != 2) {
                if (LevelLoader.hudPanel != null) {
                    LevelLoader.hudPanel.paint(g);
                }
            } else {
                g.setColor(6483442);
                g.fillRect(Camera.x, Camera.y, GameCanvas.width, GameCanvas.height);
            }
            if (this.environment != null) {
                this.environment.paintBack(g);
            }
            for (int i = 0; i < LevelLoader.entries.size(); i++) {
                MapObject obj = (MapObject) LevelLoader.entries.elementAt(i);
                if (obj != null) {
                    obj.paint(g);
                }
            }
            for (int i = 0; i < this.effectList.size(); i++) {
                ((ItemToast) this.effectList.elementAt(i)).paint(g);
            }
            if (dimScreen) {
                BackgroundTiler.tileFill(g, Camera.x, Camera.y, GameCanvas.width, GameCanvas.height);
            }
        } else {
            g.setColor(16777215);
            g.fillRect(Camera.x, Camera.y, GameCanvas.width, GameCanvas.height);
        }
        for (int i = 0; i < markers.size(); i++) {
            Mover em = (Mover) markers.elementAt(i);
            if (em != null && GameMath.pointInRect(em.x, em.y, Camera.x - 10, Camera.y - 10, GameCanvas.width + 20, GameCanvas.height + 20)) {
                // The marker image holds two 28x15 frames stacked; the lower one is used on two
                // ticks out of three. Anchor 33 (HCENTER | BOTTOM) stands the marker on its point.
                g.drawRegion(Effect.markerImage, 0, (GameCanvas.tick % 3 != 0 ? 1 : 0) * 15, 28, 15, 0, em.x, em.y, 33);
            }
        }
        for (int i = 0; i < PlayerRoster.players.length; i++) {
            Character player = PlayerRoster.players[i];
            if (player != null) {
                player.paint(g);
            }
        }
        particleSystem.paint(g);
        itemMenu.paint(g);

        if (!hiddenFromView && LevelLoader.pending) {
            Sprites.drawOverlay(LevelLoader.theme, g);
        }

        for (int i = 0; i < sprites.size(); i++) {
            Effect sprite = (Effect) sprites.elementAt(i);
            sprite.paint(g);
        }

        if (this.environment != null) {
            this.environment.paintFront(g);
        }
        // The disc is drawn before it grows, so the first frame draws nothing; with a 240-wide
        // screen it stops after its radius reaches 360, on the twelfth frame.
        if (circleEffectActive) {
            g.setColor(16777215);
            g.fillArc(Camera.x + GameCanvas.width / 2 - this.circleRadius, Camera.y + GameCanvas.width / 2 - this.circleRadius, this.circleDiameter, this.circleDiameter, 0, 360);
            this.circleRadius += 30;
            this.circleDiameter += 60;

            if (this.circleRadius > GameCanvas.width + 100) {
                this.circleRadius = 0;
                this.circleDiameter = 0;

                int result[][] = computeBlastPoints(explosionX, explosionY);
                for (int i = 0; i < 7; i++) {
                    new Effect(result[0][i], result[1][i], (byte) 7);
                }
                circleEffectActive = false;
            }
        }
        // A flash lasts 10 frames and spawns 5 effects within 20 pixels; shake lasts 30 frames
        // with 15 spawns, hit and blast 60 frames with 30 spawns each, all within 50 pixels.
        if (flashActive) {
            this.effectTick++;
            if (this.effectTick % 2 == 0) {
                new Effect(flashX + GameMath.randomRange(-20, 20), flashY + GameMath.randomRange(-20, 20), (byte) 8);
            }
            if (this.effectTick == 10) {
                this.effectTick = 0;
                flashActive = false;
            }
        }

        if (shakeActive) {
            this.effectTick++;
            if (this.effectTick % 2 == 0) {
                new Effect(shakeX + GameMath.randomRange(-50, 50), shakeY + GameMath.randomRange(-50, 50), (byte) 14);
            }
            if (this.effectTick == 30) {
                this.effectTick = 0;
                shakeActive = false;
            }
        }

        if (hitActive) {
            this.effectTick++;
            if (this.effectTick % 2 == 0) {
                new Effect(hitX + GameMath.randomRange(-50, 50), hitY + GameMath.randomRange(-50, 50), (byte) 0);
            }
            if (this.effectTick == 60) {
                this.effectTick = 0;
                hitActive = false;
            }
        }

        if (blastActive) {
            this.effectTick++;
            if (this.effectTick % 2 == 0) {
                new Effect(blastX + GameMath.randomRange(-50, 50), blastY + GameMath.randomRange(-50, 50), (byte) 15);
            }
            if (this.effectTick == 60) {
                this.effectTick = 0;
                blastActive = false;
            }
        }

        // Removes the camera translation so everything after this point is placed in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if (Camera.shakeType == 2 && frameCount / 2 % 2 == 0) {
            // blinking red frame
            g.setColor(16711680);
            g.fillRect(0, 0, GameCanvas.width, 10);
            g.fillRect(0, GameCanvas.height - 10, GameCanvas.width, 10);
            g.fillRect(0, 0, 10, GameCanvas.height);
            g.fillRect(GameCanvas.width - 10, 0, 10, GameCanvas.height);
        }

        if (!roundActive) {
            BattleScreen.turnManager.paint(g);
        }
        // The wind dial is layered: base image, then a 40-degree arc centred on windAngle while
        // there is wind, then the overlay image and the strength and angle text.
        g.drawImage(BattleScreen.windImage, GameCanvas.width / 2, 20, 3);

        if (BattleScreen.windStrength != 0) {
            g.setColor(1403067);
            g.fillArc(GameCanvas.width / 2 - 15 + this.pulseOffset, 5 + this.pulseOffset, 30 - 2 * this.pulseOffset, 30 - 2 * this.pulseOffset, BattleScreen.windAngle - 20, 40);
        }

        // Traced from 0: the inset grows to 6, shrinking starts, it falls to -1, growing starts
        // again; the arc's size is 30 minus twice the inset.
        if (!this.pulseShrinking) {
            this.pulseOffset++;
        } else {
            this.pulseOffset--;
        }

        if (this.pulseOffset > 5) {
            this.pulseShrinking = true;
        }

        if (this.pulseOffset < 0) {
            this.pulseShrinking = false;
        }

        g.drawImage(BattleScreen.wind2Image, GameCanvas.width / 2, 20, 3);
        Fonts.normal.drawString(g, String.valueOf(BattleScreen.windStrength), GameCanvas.width / 2, 12, 3);
        Fonts.normal.drawString(g, new StringBuffer().append("G\u00f3c: ").append(BattleScreen.windAngle).toString(), GameCanvas.width / 2, 35, 3);

        // Touch mode draws a framed panel with a title and the menu icon in the corner used to
        // close it; key mode draws a band across the screen at the centre.
        if (this.itemMenuOpen) {
            if (GameCanvas.touchMode) {
                Screen.drawFrame(g, GameCanvas.centerY - 65, 4, 130, Strings.itemPanelTitle());
                drawItemPanel(g, GameCanvas.centerX - 67, GameCanvas.centerY - 20);
                g.drawImage(iconMenuImage, 25, 5, 0);
            } else {
                drawItemPanel(g, GameCanvas.centerX - 27, GameCanvas.centerY);
            }
        }

        // Icons appear only when no popup, dialog or item panel covers the screen; the camera icon
        // blinks in free camera, showing on 4 ticks of every 10.
        if (!GameCanvas.popupMenu.visible && GameCanvas.currentDialog == null && !this.itemMenuOpen) {
            if (!GameCanvas.touchMode) {
                g.drawImage(iconMenuImage, 2, GameCanvas.height - 10, 0);
                if (Camera.mode == 0) {
                    if (GameCanvas.tick % 10 > 5) {
                        g.drawImage(iconCamImage, GameCanvas.width - 20, GameCanvas.height - 18, 0);
                    }
                } else {
                    g.drawImage(iconCamImage, GameCanvas.width - 20, GameCanvas.height - 18, 0);
                }
            } else {
                g.drawImage(iconMenuImage, 25, 5, 0);
                g.drawImage(BattleScreen2.chatIcon, 65, 5, 0);
                if (Camera.mode != 0 || GameCanvas.tick % 10 > 5) {
                    g.drawImage(iconCamImage, GameCanvas.width - 20, 5, 0);
                }
            }
        }
        // Gauges are drawn by clipping a full fill frame to the value. Walk: (60 - walkSteps) * 49
        // / 60, so 15 steps leave 36 pixels. Power: chargeTicks * 49 / 30, counted only in state
        // 3, so 30 ticks fill all 49 pixels. Hp: shownHp * 49 / 100, so 50 hp gives 24 pixels.
        if (PlayerRoster.isMyTurn() && PlayerRoster.getCurrentPlayer() != null) {
            int barX = GameCanvas.width >> 1;
            int barY = GameCanvas.height - 20;
            int lastPower = PlayerRoster.players[currentPlayer].lastChargeTicks;
            byte power = PlayerRoster.players[currentPlayer].state != 3 ? (byte) 0 : PlayerRoster.players[currentPlayer].chargeTicks;
            BattleScreen.gaugeSprite.drawRotated(1, barX - 63, barY + 5, 0, 0, g);
            BattleScreen.gaugeSprite.drawRotated(3, barX + 10, barY + 5, 0, 0, g);
            g.setClip(barX - 61, barY + 5, (60 - PlayerRoster.players[currentPlayer].walkSteps) * 49 / 60, 13);
            BattleScreen.gaugeSprite.drawRotated(0, barX - 63, barY + 5, 0, 0, g);
            g.setClip(barX + 2 + 10, barY + 5, power * 49 / 30, 13);
            BattleScreen.gaugeSprite.drawRotated(2, barX + 10, barY + 5, 0, 0, g);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            BattleScreen.gaugeSprite.drawRotated(5, barX - 63, barY - 7, 0, 0, g);
            g.setClip(barX - 61, barY - 7, PlayerRoster.players[currentPlayer].shownHp * 49 / 100, 13);
            BattleScreen.gaugeSprite.drawRotated(4, barX - 63, barY - 7, 0, 0, g);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            if (lastPower > 0) {
                // marker of the previous shot's power
                g.setColor(16482175);
                g.drawLine(barX + 12 + lastPower * 49 / 30, barY + 7, barX + 12 + lastPower * 49 / 30, barY + 14);
            }
            // A reloaded unit gets a second power bar 15 pixels higher, fed by holdTicks with its
            // own last-shot marker.
            if (PlayerRoster.players[currentPlayer].reloaded) {
                int secondBarY = GameCanvas.height - 35;
                int lastSecondPower = PlayerRoster.players[currentPlayer].lastHoldTicks;
                byte secondPower = PlayerRoster.players[currentPlayer].state != 3 ? (byte) 0 : PlayerRoster.players[currentPlayer].holdTicks;
                BattleScreen.gaugeSprite.drawRotated(3, barX + 10, secondBarY + 8, 0, 0, g);
                g.setClip(barX + 12, secondBarY + 8, secondPower * 49 / 30, 13);
                BattleScreen.gaugeSprite.drawRotated(2, barX + 10, secondBarY + 8, 0, 0, g);
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                if (lastSecondPower > 0) {
                    g.setColor(16482175);
                    g.drawLine(barX + 12 + lastSecondPower * 49 / 30, secondBarY + 10, barX + 12 + lastSecondPower * 49 / 30, secondBarY + 17);
                }
            }
            int angleY = GameCanvas.height - 17;
            int angle = PlayerRoster.players[currentPlayer].angle;
            g.drawImage(BattleScreen.angleImage, barX, angleY + 2, 17);
            // Angles of 90 and above are shown as 180 minus the angle, so a left-facing 120 reads
            // 60.
            Fonts.team2.drawString(g, String.valueOf(angle < 90 ? angle : 180 - angle), barX, angleY + 4, 2);

            if (GameCanvas.touchMode) {
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                if (!this.keypadVisible) {
                    g.drawImage(keypadBtnImage, keypadX, keypadY, 0);
                } else {
                    g.drawImage(keypadBtn2Image, keypadX, keypadY, 0);
                }
                if (this.keypadVisible) {
                    g.drawImage(arrowBtnImage, rightBtnX, rightBtnY, 0);
                    // The single arrow image is reused through MIDP transforms: 3 rotates 180
                    // degrees for left, 6 rotates 270 for up and 5 rotates 90 for down.
                    g.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), 3, leftBtnX, leftBtnY, 20);
                    g.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), 6, upBtnX, upBtnY, 0);
                    g.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), 5, downBtnX, downBtnY, 0);
                    if (GameCanvas.keyHeld[5] || GameCanvas.keyHeld[5]) {
                        g.drawImage(fireBtn2Image, fireBtnX, fireBtnY, 0);
                    }
                    g.drawImage(fireBtn1Image, fireBtnX, fireBtnY, 0);
                }
            }
        }
        if (!BattleScreen.statusText.equals("")) {
            Fonts.large.drawString(g, BattleScreen.statusText, GameCanvas.width / 2, 80, 3);
            Fonts.normal.drawString(g, new StringBuffer().append(Strings.rewardLabel()).append(": ").append(this.statusAmount).append(Strings.amountSuffix()).toString(), GameCanvas.width / 2, this.statusY, 3);
        }
        String playerName;
        // The name goes at the top right, 25 pixels lower in touch mode to clear the icons, in the
        // team1 font for mirrored units and team2 otherwise; ObserverUnit instances get no name.
        if (PlayerRoster.getCurrentPlayer() != null
                && (playerName = PlayerRoster.getCurrentPlayer().name) != null
                && !(PlayerRoster.getCurrentPlayer() instanceof ObserverUnit)) {
            Fonts font = PlayerRoster.getCurrentPlayer().mirrored ? Fonts.team1 : Fonts.team2;
            font.drawString(g, playerName, GameCanvas.width - 16, (GameCanvas.touchMode ? 25 : 0) + 22, 2);
        }

        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // Free camera shows a hint and four edge arrows that shift 2 pixels inward on 5 ticks of
        // every 10.
        if (Camera.mode == 0) {
            Fonts.normal.drawString(g, Strings.cameraModeHint(), GameCanvas.centerX, GameCanvas.centerY - 15, 2);

            int bounce = GameCanvas.tick % 10 > 4 ? 2 : 0;
            g.drawImage(BattleScreen.arrowImage, bounce, GameCanvas.centerY, 6);
            g.drawRegion(BattleScreen.arrowImage, 0, 0, BattleScreen.arrowImage.getWidth(), BattleScreen.arrowImage.getHeight(), 2, GameCanvas.width - bounce, GameCanvas.centerY, 10);
            g.drawRegion(BattleScreen.arrowImage, 0, 0, BattleScreen.arrowImage.getWidth(), BattleScreen.arrowImage.getHeight(), 5, GameCanvas.centerX, bounce + 25, 17);
            g.drawRegion(BattleScreen.arrowImage, 0, 0, BattleScreen.arrowImage.getWidth(), BattleScreen.arrowImage.getHeight(), 6, GameCanvas.centerX, GameCanvas.height - 30 - bounce, 33);
        }
        if (!BattleScreen2.messageBox.getText().equals("")) {
            BattleScreen2.messageBox.paint(g);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        if (this.chatMessages.size() != 0) {
            String message = (String) this.chatMessages.elementAt(0);
            int slide = this.messageDuration - this.messageTimer;
            if (slide > 10) {
                slide = 10;
            }
            // The head line slides in from the right by halving: with a 240-wide screen its x goes
            // 240, 120, 60, 30 and so on, reaching 0 ten frames after it appears.
            int messageX = GameCanvas.width >> slide;
            Fonts.normal.drawString(g, message, messageX + 3, GameCanvas.height - 14, 0);
        }

        if (GameCanvas.currentDialog != null) {
            Screen.drawDialog(g);
        }
    }

    /**
     * Raw key codes reach the message box only in key mode, outside free camera and with no dialog
     * open.
     */
    public final void onKey(int keyCode) {
        if (GameCanvas.currentDialog == null && Camera.mode != 0 && !GameCanvas.touchMode) {
            BattleScreen2.messageBox.keyPressed(keyCode);
        }
    }

    public static void setWind(int windx, int windy) {
        BattleScreen.windDx = windx;
        BattleScreen.windDy = windy;
        // windy is negated before angleOf, then the angle is normalised; strength is the integer
        // square root of the squared length, so (3, 4) gives 5.
        BattleScreen.windAngle = GameMath.normalizeAngle(GameMath.angleOf(windx, -windy));
        BattleScreen.windStrength = GameMath.isqrt(windx * windx + windy * windy);
    }

    /**
     * Records the screen to return to, then shows this one.
     */
    public final void setNextScreen(Screen scr) {
        previousScreen = scr;
        super.show();
    }

    private static void drawItemPanel(Graphics g, int drawX, int drawY) {
        // Key mode paints a 36-pixel band behind the grid; the flags are passed only in
        // BattleScreen2.mode 7, null otherwise.
        if (!GameCanvas.touchMode) {
            g.setColor(16767817);
            g.fillRect(0, drawY - 1, GameCanvas.width, GameCanvas.touchMode ? 43 : 36);
        }
        ShopItem.drawGrid(g, PlayerRoster.players[currentPlayer].slotIds, selectedItem, drawX, drawY, GameCanvas.touchMode, (BattleScreen2.mode != 7) ? null : itemFlags);
        Fonts.normal.drawString(g, Strings.selectLabel(), 5, GameCanvas.height - Fonts.base.getHeight() - 4, 0);
        Fonts.normal.drawString(g, Strings.backLabel(), GameCanvas.width - 5, GameCanvas.height - Fonts.base.getHeight() - 4, 1);
    }

    /**
     * Lines read "name: text", with the name looked up by slot in BattleScreen2 or by roster in
     * mode 7. The timer is started only when idle, so a new line waits its turn behind the one on
     * screen.
     */
    public final void addMessage(int quant, String str) {
        if (BattleScreen2.mode != 7) {
            this.chatMessages.addElement(new StringBuffer().append(BattleScreen2.instance.getNameOfSlot(quant)).append(": ").append(str).toString());
        } else {
            this.chatMessages.addElement(new StringBuffer().append(PlayerRoster.getNameOf(quant)).append(": ").append(str).toString());
        }
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDuration;
        }
    }

    /**
     * Called by the menu actions to open the item panel; it sets the panel open.
     */
    static void openItemMenu(BattleScreen screen, boolean open) {
        screen.itemMenuOpen = true;
    }

    /**
     * Accessors for the menu action classes, which cannot reach the private field directly.
     */
    static int getActionsLeft(BattleScreen screen) {
        return screen.actionsLeft;
    }

    static void setActionsLeft(BattleScreen screen, int actions) {
        screen.actionsLeft = actions;
    }

    /**
     * Only with a battle set up and a unit in this screen's slot: the leave message is sent, a
     * waiting text shown and the connection closed, in that order.
     */
    static void quitBattle() {
        if (gameState != null && PlayerRoster.players != null && PlayerRoster.players[currentPlayer] != null) {
            Network.getInstance().sendLeave();
            GameCanvas.showWaiting(Strings.leavingText());
            Network.getInstance().disconnect();
        }
    }

    /**
     * Resets every static field to its initial value and drops all images, leaving statusText
     * null. cinitclone has to run again before a new BattleScreen is built, since the constructor
     * measures the button images.
     */
    public static void clears() {
        instance = null;
        gaugeSprite = null;
        fighterImage = null;
        modeImage = null;
        lock2Image = null;
        lockImage = null;
        hongTamImage = null;
        itemImage = null;
        logoGameImage = null;
        logo2Image = null;
        quanhamImage = null;
        menuBgImage = null;
        statImage = null;
        trsImage = null;
        iconImage = null;
        chatImage = null;
        transparentImage = null;
        arrowMenuImage = null;
        windImage = null;
        wind2Image = null;
        keypadBtnImage = null;
        keypadBtn2Image = null;
        fireBtn1Image = null;
        fireBtn2Image = null;
        arrowBtnImage = null;
        buttonImages = null;
        messageImages = null;
        angleImage = null;
        arrowImage = null;
        iconMenuImage = null;
        iconCamImage = null;
        mode = 0;
        circleEffectActive = false;
        explosionX = 0;
        explosionY = 0;
        flashActive = false;
        flashX = 0;
        flashY = 0;
        shakeActive = false;
        shakeX = 0;
        shakeY = 0;
        hitActive = false;
        hitX = 0;
        hitY = 0;
        blastActive = false;
        blastX = 0;
        blastY = 0;
        markers = null;
        arena = null;
        gameState = null;
        controller = null;
        itemMenu = null;
        sprites = null;
        particleSystem = null;
        turnManager = null;
        windDx = 0;
        windDy = 0;
        roundActive = false;
        frameCount = 0;
        dimScreen = false;
        statusText = null;
        selectedItem = 0;
        currentPlayer = 0;
        sessionActive = false;
        battlePhase = 0;
        windAngle = 0;
        windStrength = 0;
        keypadX = 0;
        keypadY = 0;
        leftBtnX = 0;
        leftBtnY = 0;
        rightBtnX = 0;
        rightBtnY = 0;
        upBtnX = 0;
        upBtnY = 0;
        downBtnX = 0;
        downBtnY = 0;
        fireBtnX = 0;
        fireBtnY = 0;
        hiddenFromView = false;
        itemFlags = null;
    }
}
