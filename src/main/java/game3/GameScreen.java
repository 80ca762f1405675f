/*
 * Runs one artillery match screen. cinitclone loads the shared images and resets shared counters,
 * the constructor lays out the touch pad from those image sizes, and startGame builds the
 * per-match unit, camera, input, wind, timer and environment objects. handleInput, update and
 * paint then read and write that static match state, which the rest of the game shares. Static
 * callbacks such as addEffect or setVisible change the state and then block in waitForServer until
 * GameLock.lock is notified, as endTurn does. releaseState and clears drop references, so
 * cinitclone and startGame must run again before the screen is reused.
 */
package game3;

import game3.coreLG.GameCanvas;
import game3.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Terrain artillery battle screen.
 *
 * Handles battlefield rendering, turn flow, wind display, aiming UI, touch controls,
 * projectile-style effects, and item selection.
 */
public final class GameScreen extends BaseScreen {
    /**
     * Shared by the hit, boom, smoke and fire flashes in paint; each flash counts its frames here
     * and resets it to 0 when its own run ends.
     */
    private int frameCounter;
    /**
     * FloatingLabel entries. update starts at most one label that has not yet started every 10
     * updates and advances all of them, and paint draws them over the terrain.
     */
    public Vector floatingTexts;
    private int effectTick;
    /**
     * Vertical position of the reward line. setTurn puts it at mid-screen, and update moves it up
     * one pixel per update while statusShow is true.
     */
    private int statusY;
    private boolean statusShow;
    private int statusAmount;
    /**
     * Becomes non-empty once setTurn reports a result. While it is non-empty, paint shows the
     * result and reward, and handleInput turns a confirm key or a play-area tap into endTurn.
     */
    public static String statusText;
    /**
     * Whether the touch arrow pad and fire button are drawn and hit-tested; the keypad toggle
     * button flips it.
     */
    private boolean arrowShow = true;
    /**
     * One flag per item slot, eight in all. In BattleScreen mode 7 a zero blocks using that slot,
     * and the array is passed to the item grid renderer.
     */
    public static byte[] itemAvailable;

    /**
     * Compass angle and magnitude that setWind derives and the wind gauge in paint draws.
     */
    private static int windAngle;
    private static int windPower;
    /**
     * Screen positions of the touch controls. The constructor computes them once from the button
     * image sizes, and handleInput and paint reuse them for hit tests and drawing.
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

    public static GameScreen instance;
    public static SpriteSheet healthBar;
    public static Image fighterImage;
    public static Image modeImage;
    public static Image lock2Image;
    public static Image lockImage;
    public static Image hongTamImage;
    public static Image itemImage;
    public static Image logoGameImage;
    public static Image quanhamImage;
    public static Image menuBgImage;
    public static Image statImage;
    public static Image trsImage;
    public static Image iconImage;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image logo2Image;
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

    public static byte gameMode;
    /**
     * startGame sets it to 3. The next-level menu entry appears only while it is above zero, and
     * outside code reads and writes it through getMenuCounter and setMenuCounter.
     */
    private int menuCounter;
    /**
     * True while the item selection panel is open; handleInput then routes the keys to the grid
     * and paint draws it.
     */
    private boolean aimMode;
    /**
     * Index of the highlighted item slot. The tap path clamps it to 0..7, and the key paths keep
     * it within the current unit's slotIds.
     */
    private static int selectedItem;
    public static byte currentPlayer;
    /**
     * Chat and reward lines waiting to show. Only element 0 is drawn, and update drops it when
     * messageTimer reaches zero.
     */
    private Vector messageQueue;
    /**
     * Counts down from messageDuration for the head of messageQueue. Zero means nothing is
     * showing, so addMessage may restart it.
     */
    private int messageTimer;
    private int messageDuration;

    /**
     * Starts the expanding disc in paint. When the disc passes the screen edge it spawns seven
     * effects around windX, windY and clears this flag.
     */
    public static boolean arcActive;
    private int arcRadius;
    private int arcOffset;

    /**
     * Optional weather layer. startGame creates it only for background types 2 and 10; otherwise
     * it stays null, and update and paint check for that.
     */
    private Environment environment;

    public static int windX;
    public static int windY;

    /**
     * Each flash flag, with its coordinates, makes paint spawn effects around that point on every
     * second frame until the flash's frame count is reached.
     */
    public static boolean hitFlash;
    public static int hitX;
    public static int hitY;

    public static boolean boomFlash;
    public static int boomX;
    public static int boomY;

    public static boolean smokeFlash;
    public static int smokeX;
    public static int smokeY;

    public static boolean fireFlash;
    public static int fireX;
    public static int fireY;

    public static Vector effects;
    public static Level map;
    public static UnitManager players;
    public static Camera turnControl;
    public static InputState itemControl;
    public static Vector sprites;
    public static WindLayer windControl;
    public static TurnTimer timer;
    public static int windAngleValue;
    public static int windPowerValue;
    /**
     * When true, update runs the scripted missionStep checks and paint leaves out the turn timer.
     */
    public static boolean localTurn;
    /**
     * Frame counter that update wraps back to 0 after 10000; paint uses it to blink the alert
     * border.
     */
    public static int tick;
    public static boolean showLabels;
    /**
     * Chat send cooldown, counted in updates; a message sent while it is above zero is discarded.
     */
    private int cooldown;
    /**
     * Set when the chat icon opens the chat panel, so the next non-empty text is sent without
     * waiting for a confirm key.
     */
    private boolean chatPending;
    public static boolean gameRunning;

    /**
     * Pulse offset for the wind arc. It moves between -1 and 6, and wobbleDown gives the
     * direction.
     */
    private int windWobble;
    private boolean wobbleDown;
    /**
     * When true, paint fills the view with a flat colour instead of terrain, objects and labels.
     * setVisible sets it, for the current player only.
     */
    public static boolean hidden;
    /**
     * Current scripted step for localTurn play. update sets it to -1 once the step's message is
     * shown, so each message fires once.
     */
    public static int missionStep;

    static {
        Static.regClass(10);
        cinitclone();
    }

    /**
     * Loads every shared image and resets the shared counters. The first group goes through
     * MapLoader under /gui/gui and the second comes straight from the jar through
     * Image.createImage. The constructor reads sizes from the button images, so this must have run
     * since the last clears.
     */
    public static void cinitclone() {
        gameMode = 0;
        effects = new Vector();

        // The button array has nine slots, but only indexes 0 to 4 are filled here.
        MapLoader loader = new MapLoader("/gui/gui");
        buttonImages = new Image[9];
        buttonImages[0] = loader.load("on.png");
        buttonImages[1] = loader.load("off.png");
        buttonImages[2] = loader.load("r2.png");
        buttonImages[3] = loader.load("arrowup.png");
        buttonImages[4] = loader.load("tile1.png");
        messageImages = new Image[2];
        messageImages[0] = loader.load("msg0.png");
        messageImages[1] = loader.load("msg1.png");
        fighterImage = loader.load("fighter.png");
        modeImage = loader.load("mode.png");
        lock2Image = loader.load("lock2.png");
        lockImage = loader.load("lock.png");
        hongTamImage = loader.load("hongTam.png");
        itemImage = loader.load("item.png");
        logoGameImage = loader.load("logoGame.png");
        quanhamImage = loader.load("quanham.png");
        menuBgImage = loader.load("menubg.png");
        statImage = loader.load("stat.png");
        trsImage = loader.load("trs.png");
        iconImage = loader.load("icon.png");
        angleImage = loader.load("angle.png");
        // The health bar sheet is cut into 53 by 12 frames; paint picks frames 0 to 5 from it for
        // the move, power and power-history bars.
        int frameW = 53;
        int frameH = 12;
        healthBar = new SpriteSheet(loader.load("bar.png"), frameW, frameH);
        chatImage = loader.load("chat.png");
        transparentImage = loader.load("transparent.png");
        logo2Image = loader.load("logo_2.png");
        arrowMenuImage = loader.load("arrowMenu.png");

        // An IOException from any createImage ends this block, leaving that image and every later
        // one in the block null.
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
        } catch (IOException ex) {
        }

        tick = 0;
        showLabels = false;
        statusText = "";
        // Eight entries, matching the eight slots of the item grid.
        itemAvailable = new byte[8];
    }

    /**
     * Drops the per-match unit manager, camera, input state, sprite list and timer. update and
     * paint use these, so startGame must run again before either is called.
     */
    public static void releaseState() {
        if (players != null) {
            players = null;
        }
        if (turnControl != null) {
            turnControl = null;
        }
        if (itemControl != null) {
            itemControl = null;
        }
        if (sprites != null) {
            sprites = null;
        }
        if (timer != null) {
            timer = null;
        }
    }

    /**
     * Empties Level.objects and asks the VM for a garbage collection; messageQueue is not touched.
     */
    public static void clearMessages() {
        Level.objects.removeAllElements();
        System.gc();
    }

    /**
     * Lays out the touch controls from image sizes. With a 20 by 10 arrow image, padCenterX is 15
     * + 20 + 5 = 40. The left button then starts at 40 - 5 - 5 - 20 = 10, the right at 40 + 5 + 5
     * = 50, and the up and down buttons at 35. That leaves a 5-pixel gap around a centre square as
     * wide as the arrow is thick.
     */
    public GameScreen() {
        super();
        frameCounter = 0;
        floatingTexts = new Vector();
        // Starts off-screen so no reward line shows before setTurn runs.
        statusY = -100;
        messageQueue = new Vector();
        messageDuration = 40;
        cooldown = 0;
        // The keypad toggle sits 5 pixels in from the bottom-right corner.
        keypadX = GameCanvas.width - 5 - keypadBtnImage.getWidth();
        keypadY = GameCanvas.height - 5 - keypadBtnImage.getHeight();
        int padCenterX = 15 + arrowBtnImage.getWidth() + arrowBtnImage.getHeight() / 2;
        // The pad centre sits above the keypad button by a 20-pixel margin, one arrow length and
        // half an arrow thickness.
        int padCenterY = GameCanvas.height - 20 - keypadBtnImage.getHeight() - arrowBtnImage.getWidth() - arrowBtnImage.getHeight() / 2;
        leftBtnX = padCenterX - 5 - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        leftBtnY = padCenterY - arrowBtnImage.getHeight() / 2;
        rightBtnX = padCenterX + 5 + arrowBtnImage.getHeight() / 2;
        rightBtnY = leftBtnY;
        upBtnX = padCenterX - arrowBtnImage.getHeight() / 2;
        upBtnY = padCenterY - 5 - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        downBtnX = upBtnX;
        downBtnY = padCenterY + 5 + arrowBtnImage.getHeight() / 2;
        // The fire button sits 10 pixels from the right edge and is centred vertically on the pad
        // centre, using its width.
        fireBtnX = GameCanvas.width - 10 - fireBtn1Image.getWidth();
        fireBtnY = padCenterY - fireBtn1Image.getWidth() / 2;
    }

    /**
     * Rebuilds per-match state in a fixed order. It resets the HUD flags, loads the map and
     * allocates the unit arrays at UnitManager.unitCount. Then come input, sprites, wind, effects
     * and timer, then the camera and environment. Only after that does players.setup fill the
     * arrays, and the camera is focused on currentPlayer last.
     */
    public final void startGame(byte mode, short[] playerTypes, short[] playerTeams, short[] playerStyles, int levelIndex) {
        showLabels = false;
        statusShow = false;
        statusText = "";
        menuCounter = 3;
        gameRunning = true;

        // Mode 2 loads no map; it resets the background instead, and paint later draws a flat fill
        // for it.
        if (GameScreen.gameMode != 2) {
            map.load();
        } else {
            ((Background) null).reset();
        }

        players = new UnitManager();
        // All four arrays use unitCount as their length, so any index valid in units is also valid
        // in order, posX and posY.
        UnitManager.units = new Unit[UnitManager.unitCount];
        UnitManager.order = new int[UnitManager.unitCount];
        UnitManager.posX = new short[UnitManager.unitCount];
        UnitManager.posY = new short[UnitManager.unitCount];
        new StringBuffer("Max players: ").append(UnitManager.unitCount);
        // Cleared so the first turn does not start as already ended.
        Unit.turnEnded = false;
        itemControl = new InputState();
        sprites = new Vector();
        windControl = new WindLayer();
        effects = new Vector();
        timer = new TurnTimer();

        if (levelIndex != 0) {
            new StringBuffer("[eo] ").append(levelIndex).append(Strings.levelText());
        }

        turnControl = new Camera();
        // timer.start receives the mode argument, not the static gameMode.
        timer.start(mode);
        environment = null;

        // Background type 2 gets environment mode 0. Type 10 gets mode 1 with a density chosen by
        // map: 34 gives 35, 35 gives 30, 38 gives 80 and 39 gives 0. Other maps keep the
        // Environment default.
        if (GameScreen.gameMode != 2) {
            if (((Background) null).type == 2) {
                environment = new Environment();
                environment.init(0);
            }

            if (((Background) null).type == 10) {
                environment = new Environment();
                if (map.mapId == 34) {
                    environment.density = 35;
                }
                if (map.mapId == 35) {
                    environment.density = 30;
                }
                if (map.mapId == 38) {
                    environment.density = 80;
                }
                if (map.mapId == 39) {
                    environment.density = 0;
                }
                environment.init(1);
            }
        }

        players.setup(playerTypes, playerTeams, playerStyles);
        turnControl.focusPlayer(currentPlayer);
        hidden = false;
        // Entity ids start again at 200 for each match.
        GameEntity.idCounter = 200;
    }

    /**
     * Handles one frame of input in two layers. The first block turns touches on the arrow pad and
     * fire button into held keys, or aims the current unit toward the pointer; later checks read
     * those same keyHeld flags. After that, Camera mode 0 scrolls freely and recentres. Any other
     * mode hands input, in priority order, to the chat panel, the result screen, the item panel,
     * the menu and chat icons, the camera switch and finally the current unit's own key handler.
     */
    public final void handleInput() {
        touchControls:
        if (UnitManager.isLocalTurn() || localTurn) {
            // A tap releases the direction and fire keys, so a touch that has ended does not leave
            // a key latched.
            if (GameCanvas.pointerTapped) {
                GameCanvas.keyHeld[2] = false;
                GameCanvas.keyHeld[4] = false;
                GameCanvas.keyHeld[6] = false;
                GameCanvas.keyHeld[8] = false;
                GameCanvas.keyHeld[5] = false;
            } else if (!GameCanvas.menu.visible && GameCanvas.touchMode && GameCanvas.pointerDown) {
                // While the pointer is held on the keypad toggle, arrowShow flips once every three
                // frames instead of every frame.
                if (GameCanvas.isPointerIn(keypadX, keypadY, 20, 20) && GameCanvas.frameCount % 3 == 0) {
                    instance.arrowShow = instance.arrowShow ? false : true;
                } else {
                    if (instance.arrowShow) {
                        // Each arrow hit box is 30 by 30, starting 5 pixels above and left of its
                        // image. The first match sets one held key and leaves the block, so only
                        // one direction is held per frame.
                        if (GameCanvas.isPointerIn(leftBtnX - 5, leftBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[4] = true;
                            break touchControls;
                        }
                        if (GameCanvas.isPointerIn(rightBtnX - 5, rightBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[6] = true;
                            break touchControls;
                        }
                        if (GameCanvas.isPointerIn(upBtnX - 5, upBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[2] = true;
                            break touchControls;
                        }
                        if (GameCanvas.isPointerIn(downBtnX - 5, downBtnY - 5, 30, 30)) {
                            GameCanvas.keyHeld[8] = true;
                            break touchControls;
                        }
                        if (GameCanvas.isPointerIn(fireBtnX, fireBtnY, 50, 50)) {
                            GameCanvas.keyHeld[5] = true;
                            break touchControls;
                        }
                    }

                    // While the camera is in mode 1, a touch anywhere above the two softkey rows
                    // aims the current unit. The unit faces 0 if the pointer is at or left of its
                    // screen x, and 2 otherwise.
                    if (GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - 2 * ((BaseScreen) null).softkeyHeight) && ((Camera) null).mode == 1) {
                        Unit unit = UnitManager.units[currentPlayer];
                        if (GameCanvas.pointerX <= unit.x - ((Camera) null).x) {
                            unit.direction = 0;
                        } else {
                            unit.direction = 2;
                        }

                        // Both offsets run from the unit to the pointer's world position, with y
                        // flipped so a pointer above the unit gives a positive value.
                        unit.angle = Labels.angleOf(-(unit.x - GameCanvas.pointerX - ((Camera) null).x), unit.y - GameCanvas.pointerY - ((Camera) null).y);
                        // A right-facing angle above 270 becomes negative, so 300 becomes -60, and
                        // is then raised to at least the gun's entry in angleTable. A left-facing
                        // angle is capped at 180 minus that entry, mirroring the same limit.
                        if (unit.direction == 2) {
                            if (unit.angle > 270) {
                                unit.angle -= 360;
                            }
                            if (unit.angle < Unit.angleTable[unit.gunType]) {
                                unit.angle = Unit.angleTable[unit.gunType];
                            }
                        }

                        if (unit.direction == 0 && unit.angle > 180 - Unit.angleTable[unit.gunType]) {
                            unit.angle = 180 - Unit.angleTable[unit.gunType];
                        }
                        unit.updateFrame();
                    }
                }
            }
        }

        // A tap on the top-left corner while the item panel is open closes the panel and opens the
        // menu.
        if (GameCanvas.pointerTapped && aimMode && GameCanvas.isPointerIn(0, 0, 50, 50)) {
            aimMode = false;
            showMenu();
        }

        // Camera mode 0 is free-look. Held direction keys, or the four screen-edge touch zones,
        // each set a scroll speed of 20 on one axis.
        if (((Camera) null).mode == 0) {
            if (!((BaseScreen) null).scrollLocked) {
                if (GameCanvas.keyHeld[2]) {
                    ((Camera) null).scrollY = -20;
                }
                if (GameCanvas.keyHeld[8]) {
                    ((Camera) null).scrollY = 20;
                }
                if (GameCanvas.keyHeld[4]) {
                    ((Camera) null).scrollX = -20;
                }
                if (GameCanvas.keyHeld[6]) {
                    ((Camera) null).scrollX = 20;
                }
            }

            if (GameCanvas.touchMode && GameCanvas.pointerDown) {
                if (GameCanvas.isPointerIn(0, GameCanvas.height / 2 - 25, 50, 50)) {
                    ((Camera) null).scrollX = -20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.width - 50, GameCanvas.height / 2 - 25, 50, 50)) {
                    ((Camera) null).scrollX = 20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, 0, 60, 60)) {
                    ((Camera) null).scrollY = -20;
                }
                if (GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, GameCanvas.height - 60, 60, 60)) {
                    ((Camera) null).scrollY = 20;
                }
            }

            // Keys 5, 12 or 13 bring the camera back. It goes to the first entity in the input
            // state's list when that state is active and the list is non-empty, and to the current
            // unit otherwise.
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13]) {
                if (((InputState) null).active && itemControl.list.size() > 0) {
                    turnControl.focus((GameEntity) itemControl.list.elementAt(0));
                } else {
                    turnControl.focus(UnitManager.currentUnit);
                }
                ((BaseScreen) null).clearKeys();
            }

            // The top-right 50 by 50 square does the same recentring by touch.
            if (GameCanvas.touchMode && GameCanvas.pointerTapped && GameCanvas.isPointerIn(GameCanvas.width - 50, 0, 50, 50)) {
                if (((Camera) null).mode == 0) {
                    if (((InputState) null).active && itemControl.list.size() > 0) {
                        turnControl.focus((GameEntity) itemControl.list.elementAt(0));
                    } else {
                        turnControl.focus(UnitManager.currentUnit);
                    }
                }
                ((BaseScreen) null).clearKeys();
            }
        } else {
            // While chat text is pending, chat owns the input. A send is refused while cooldown is
            // above zero, and the text is cleared either way. After a send, cooldown takes the
            // message timer, which addMessage has just set to 40 if nothing was showing, so
            // another message within about 40 updates is discarded.
            if (!BattleScreen.chatPanel.getText().equals("")) {
                if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || chatPending) {
                    chatPending = false;
                    if (cooldown == 0) {
                        String message = BattleScreen.chatPanel.getText();
                        ImageCache.getInstance().sendChat(message);
                        BattleScreen.chatPanel.setText("");
                        addMessage(TerrainMidlet.currentUser.id, message);
                        cooldown = messageTimer;
                    } else {
                        BattleScreen.chatPanel.setText("");
                    }
                    ((BaseScreen) null).clearKeys();
                }

                if (GameCanvas.keyPressed[13]) {
                    BattleScreen.chatPanel.close();
                    ((BaseScreen) null).clearKeys();
                }
                return;
            }

            // Once a result is shown, any tap above the bottom bar, or a confirm or back key, ends
            // the match through endTurn.
            if (GameCanvas.touchMode && !statusText.equals("") && GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - ((BaseScreen) null).bottomBarHeight)) {
                endTurn();
                ((BaseScreen) null).clearKeys();
                return;
            }

            if (!statusText.equals("") && (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13])) {
                endTurn();
                ((BaseScreen) null).clearKeys();
                return;
            }

            // The item grid has four slots per row. Up and down move one row and clamp at the
            // ends. Left and right move one slot and wrap, so with 8 slots, right from 7 goes to 0
            // and left from 0 goes to 7.
            if (aimMode) {
                int slotCount = UnitManager.units[currentPlayer].slotIds.length;

                if (GameCanvas.keyPressed[2]) {
                    selectedItem -= 4;
                    if (selectedItem < 0) {
                        selectedItem = 0;
                    }
                    ((BaseScreen) null).clearKeys();
                }

                if (GameCanvas.keyPressed[8]) {
                    selectedItem += 4;
                    if (selectedItem > slotCount - 1) {
                        selectedItem = slotCount - 1;
                    }
                    ((BaseScreen) null).clearKeys();
                }

                if (GameCanvas.keyPressed[4]) {
                    selectedItem -= 1;
                    if (selectedItem < 0) {
                        selectedItem = slotCount - 1;
                    }
                    ((BaseScreen) null).clearKeys();
                }

                if (GameCanvas.keyPressed[6]) {
                    selectedItem += 1;
                    if (selectedItem > slotCount - 1) {
                        selectedItem = 0;
                    }
                    ((BaseScreen) null).clearKeys();
                }

                if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12]) {
                    int[] slotIds = UnitManager.units[currentPlayer].slotIds;
                    for (int i = 0; i < slotIds.length; i++) {
                        new StringBuffer("[eo] item list= ").append(slotIds[i]);
                    }

                    // In localTurn play the item is used directly, and slot id 0 also adds 30 hp
                    // to unit 0. In normal play the item is used only when the unit holds no item,
                    // the slot id is non-negative and it is the local player's turn. In
                    // BattleScreen mode 7 the slot's itemAvailable flag must also be set.
                    if (localTurn) {
                        ((BaseScreen) null).clearKeys();
                        UnitManager.units[currentPlayer].useItem(slotIds[selectedItem], true, selectedItem);
                        if (slotIds[selectedItem] == 0) {
                            UnitManager.units[0].hp += 30;
                        }
                        aimMode = false;
                        return;
                    } else if (UnitManager.units[currentPlayer].itemType == -1 && slotIds[selectedItem] >= 0
                            && slotIds[selectedItem] != UnitManager.units[currentPlayer].itemType
                            && UnitManager.isLocalTurn()
                            && (BattleScreen.mode != 7 || itemAvailable[selectedItem] != 0)) {
                        UnitManager.units[currentPlayer].useItem(slotIds[selectedItem], false, selectedItem);
                        aimMode = false;
                    }
                    ((BaseScreen) null).clearKeys();
                }

                // A tap inside the 170 by 90 panel area picks a slot, and tapping the slot already
                // selected sets key 5 as if confirm were pressed. For example, a tap 85 pixels
                // right of and 45 below the corner gives row 1 and column 2, so slot 4 + 2 = 6.
                if (GameCanvas.pointerTapped) {
                    int x = GameCanvas.halfWidth - 80;
                    int y = GameCanvas.halfHeight - 33;
                    if (GameCanvas.isPointerIn(x, y, 170, 90)) {
                        // item grid is four slots per row, 40 pixels per slot
                        int slot = (((GameCanvas.pointerY - y) / 40) << 2) + (GameCanvas.pointerX - x) / 40;
                        if (slot != selectedItem) {
                            selectedItem = slot;
                        } else {
                            GameCanvas.keyPressed[5] = true;
                        }

                        // Taps near the right or bottom edge of the area compute indexes past the
                        // grid. A tap 165 right and 85 down gives 8 + 4 = 12, which is clamped to
                        // 7.
                        if (selectedItem < 0) {
                            selectedItem = 0;
                        }
                        if (selectedItem > 7) {
                            selectedItem = 7;
                        }
                    }
                }

                if (GameCanvas.keyPressed[13]) {
                    aimMode = false;
                    ((BaseScreen) null).clearKeys();
                }
                // Returning here keeps the menu, chat and camera checks below from firing while
                // the panel is open.
                return;
            }

            if (GameCanvas.keyPressed[12]) {
                showMenu();
                ((BaseScreen) null).clearKeys();
                return;
            }

            // The top-left 50-pixel square opens the menu. The square to its right opens chat and
            // sets chatPending.
            if (GameCanvas.pointerTapped) {
                if (GameCanvas.isPointerIn(0, 0, 50, 50)) {
                    showMenu();
                    return;
                }
                if (GameCanvas.isPointerIn(50, 0, 50, 50)) {
                    chatPending = true;
                    BattleScreen.chatPanel.open();
                    return;
                }
            }

            // The back key, or a tap on the top-right square, switches the camera to free-look
            // mode 0.
            if (GameCanvas.keyPressed[13]) {
                ((Camera) null).mode = 0;
                ((BaseScreen) null).clearKeys();
            }

            if (GameCanvas.touchMode && GameCanvas.pointerTapped && GameCanvas.isPointerIn(GameCanvas.width - 50, 0, 50, 50)) {
                ((Camera) null).mode = 0;
                ((BaseScreen) null).clearKeys();
            }

            // Only in mode 1 do the remaining keys reach the current unit.
            if (((Camera) null).mode == 1) {
                UnitManager.units[currentPlayer].handleKeys();
            }
        }
    }

    /**
     * Builds the in-game menu. The auto-save entry needs the local player's turn, and the reset
     * entry also needs a current unit that can reset and has not done so yet. The next-level entry
     * needs all of these: the local turn outside localTurn play, an inactive input state, a
     * controllable current unit and menuCounter above zero. The other entries are always added,
     * with exit last.
     */
    private void showMenu() {
        Vector menu = new Vector();
        menu.addElement(new MenuItem(Strings.openMenuLabel(), new OpenMenuAction(this)));
        menu.addElement(new MenuItem("L\u1ef0C MAX", new TimeLimitDialog(this)));
        menu.addElement(new MenuItem("V10 MENU", new V10MenuAction(this)));
        if (UnitManager.isLocalTurn()) {
            menu.addElement(new MenuItem(Strings.autoSaveLabel(), new AutoSaveAction(this)));
        }

        if (UnitManager.isLocalTurn()) {
            if (UnitManager.getCurrentUnit().canReset) {
                if (!UnitManager.getCurrentUnit().hasReset) {
                    menu.addElement(new MenuItem(Strings.resetLabel(), new ResetCheatAction(this)));
                }
            }
        }

        menu.addElement(new MenuItem(Strings.toggleLabel(), new ToggleFlagAction(this)));
        menu.addElement(new MenuItem(Strings.infoLabel(), new ShowInfoAction(this)));
        menu.addElement(new MenuItem(Strings.settingsLabel(), new ShowSettingsAction(this)));
        if (UnitManager.isLocalTurn() && !localTurn && !((InputState) null).active && UnitManager.units[currentPlayer].canControl && menuCounter > 0) {
            menu.addElement(new MenuItem(Strings.nextLevelLabel(), new NextLevelAction(this)));
        }
        menu.addElement(new MenuItem(Strings.exitLabel(), new ExitGameAction(this)));
        GameCanvas.menu.show(menu);
    }

    /**
     * Registers a mover and then blocks in waitForServer.
     */
    public static void addEffect(Mover mover) {
        effects.addElement(mover);
        waitForServer();
    }

    /**
     * Marks the first mover with the given id as removed and spawns map object 57 at its position.
     * That path returns at once, so only an id with no matching mover reaches waitForServer.
     */
    public static void removeEffect(int id) {
        for (int i = 0; i < effects.size(); i++) {
            Mover mover = (Mover) effects.elementAt(i);
            if (mover.id == id) {
                mover.removed = true;
                map.spawnAt(mover.x, mover.y, (byte) 57);
                return;
            }
        }
        waitForServer();
    }

    /**
     * Adds 2 to the turn timer's ticks, resets the canvas idle count and raises its waiting flag.
     * When this screen is the current one, the calling thread then waits on GameLock.lock until
     * another thread notifies it, as endTurn does. An interrupt ends the wait silently.
     */
    public static void waitForServer() {
        timer.ticks += 2;
        GameCanvas.idleTicks = 0;
        GameCanvas.waiting = true;
        if (GameCanvas.currentScreen == instance) {
            synchronized (GameLock.lock) {
                try {
                    GameLock.lock.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Empties every unit slot, shows the results screen and then wakes one thread waiting in
     * waitForServer. Because the notify comes last, a woken thread finds the units already
     * cleared.
     */
    private static void endTurn() {
        for (int i = 0; i < UnitManager.unitCount; i++) {
            if (UnitManager.units[i] != null) {
                UnitManager.units[i] = null;
            }
        }
        BattleScreen.instance.showResults();
        synchronized (GameLock.lock) {
            GameLock.lock.notify();
        }
    }

    /**
     * Advances the match one step. It runs the scripted steps first, then the chat and message
     * timers, camera, input state and level. After those come the units, turn-end detection, wind,
     * environment, movers, sprites and timer, and finally the reward line and floating labels.
     */
    public final void update() {
        if (localTurn) {
            // Each scripted step waits for a condition, sets missionStep to -1 so it fires once,
            // and shows a message whose action carries on. Step 0 waits for unit 0 to stop moving,
            // step 1 for unit 0 to walk more than 20 steps, and step 2 for unit 1 to pass y 514.
            switch (missionStep) {
                case 0:
                    if (!UnitManager.units[0].moving) {
                        missionStep = -1;
                        GameCanvas.showMessage(Strings.tutorialLandedText(), new ShowRankingAction(this));
                    }
                    break;

                case 1:
                    if (UnitManager.units[0].walkSteps > 20) {
                        missionStep = -1;
                        // Releases held left and right, so the unit stops walking while the
                        // message shows.
                        GameCanvas.keyHeld[4] = false;
                        GameCanvas.keyHeld[6] = false;
                        GameCanvas.showMessage(Strings.tutorialWalkedText(), new ShowHelpAction(this));
                    }
                    break;

                case 2:
                    if (UnitManager.units[1].y > 514) {
                        missionStep = -1;
                        GameCanvas.showMessage(Strings.tutorialEnemyFellText(), new SetModeThreeAction(this));
                    }
                    break;

                case 3:
                    // Step 3 keeps waiting only while three things hold: the current unit's hp is
                    // not 100, and both it and unit 1 have y no greater than Level.waterLevel. An
                    // hp of exactly 100, or either unit going past waterLevel, ends the lesson.
                    if (UnitManager.units[currentPlayer].hp != 100
                            && UnitManager.units[1].y <= Level.waterLevel
                            && UnitManager.units[currentPlayer].y <= Level.waterLevel) {
                        break;
                    }
                    missionStep = -1;
                    GameCanvas.showMessage(Strings.tutorialEndText(), new ResetGameAction(this));
                    break;
            }
        }

        if (cooldown > 0) {
            cooldown--;
        }
        BattleScreen.chatPanel.update();

        // When the head message's time runs out it is dropped. If another line waits, the timer
        // restarts at messageDuration; otherwise it stays at zero so addMessage can restart it.
        if (messageTimer > 0) {
            messageTimer--;
            if (messageTimer == 0) {
                if (messageQueue.size() > 0) {
                    messageQueue.removeElementAt(0);
                }
                if (messageQueue.size() > 0) {
                    messageTimer = messageDuration;
                }
            }
        }

        turnControl.update();
        itemControl.update();
        Level.update();

        // Units with hitGround set have their indexes packed from the front of UnitManager.order.
        // Any moving unit not in state 5 counts as active for the turn-end check.
        int actionCount = 0;
        boolean hasActiveUnit = false;
        for (int i = 0; i < UnitManager.units.length; i++) {
            Unit unit = UnitManager.units[i];
            if (unit != null) {
                unit.update();
                if (unit.hitGround) {
                    UnitManager.order[actionCount++] = i;
                }
                if (unit.moving && unit.state != 5) {
                    hasActiveUnit = true;
                }
            }
        }

        // Every second frame lastIndex steps through 0 to 9, wrapping via 10, while lastTick
        // climbs and falls. Once in step, index 0 gives 1, index 5 gives 6 and index 9 gives 2,
        // and the wrap zeroes both before index 0 adds one again.
        if (GameCanvas.frameCount % 2 == 0) {
            UnitManager.lastIndex++;
            if (UnitManager.lastIndex == 10) {
                UnitManager.lastTick = 0;
                UnitManager.lastIndex = 0;
            }
            if (UnitManager.lastIndex <= 5) {
                UnitManager.lastTick++;
            } else {
                UnitManager.lastTick--;
            }
        }

        // A shot counts as finished once the input state is firing and no unit is still moving.
        // The turn end is then sent once and the firing flags are cleared, so later updates do not
        // send it again.
        if (((InputState) null).firing && !hasActiveUnit) {
            ImageCache.getInstance().sendTurnEnd();
            UnitManager.getCurrentUnit().attacking = false;
            Unit.gunFired = false;
            ((InputState) null).firing = false;
        }

        windControl.update();
        if (environment != null) {
            environment.update();
        }

        for (int i = 0; i < effects.size(); i++) {
            Mover mover = (Mover) effects.elementAt(i);
            if (mover != null) {
                mover.update();
            }
        }

        // Every sprites entry is cast to Effect, so only Effect instances may be added to that
        // vector.
        for (int i = 0; i < sprites.size(); i++) {
            Effect effect = (Effect) sprites.elementAt(i);
            effect.update();
        }

        timer.update();
        tick++;
        if (tick > 10000) {
            tick = 0;
        }

        // The reward line climbs one pixel per update. Once it is above y 50 it is hidden and
        // parked at mid-screen minus 15.
        if (statusShow) {
            statusY--;
            if (statusY < 50) {
                statusShow = false;
                statusY = GameCanvas.height / 2 - 15;
            }
        }

        // While labels exist, every 10 updates the first label not yet started is started, so
        // queued labels begin 10 updates apart.
        if (floatingTexts.size() != 0) {
            effectTick++;
            if (effectTick == 10) {
                for (int i = 0; i < floatingTexts.size(); i++) {
                    FloatingLabel label = (FloatingLabel) floatingTexts.elementAt(i);
                    if (!label.started) {
                        label.started = true;
                        break;
                    }
                }
                effectTick = 0;
            }
        }

        for (int i = 0; i < floatingTexts.size(); i++) {
            ((FloatingLabel) floatingTexts.elementAt(i)).update();
        }
    }

    /**
     * Scans the first eight entries of BattleScreen.instance.units for playerId. On a match it
     * posts the signed amount with the currency suffix as that player's message, so -50 gives "
     * -50"; zero also takes the minus branch and shows " -0". Nothing is posted when the match has
     * no unit array. Every scanned index must exist, since elementAt throws past the end.
     */
    public final void showReward(int amount, int playerId) {
        for (int i = 0; i < 8; i++) {
            PlayerData player = (PlayerData) BattleScreen.instance.units.elementAt(i);
            if (player.id == playerId) {
                if (UnitManager.units != null) {
                    if (amount > 0) {
                        addMessage(playerId, new StringBuffer().append(" +").append(amount).append(Strings.currencySuffix()).toString());
                    } else {
                        addMessage(playerId, new StringBuffer().append(" -").append(-amount).append(Strings.currencySuffix()).toString());
                    }
                }
                return;
            }
        }
    }

    /**
     * Shows a match result and reward. Phase 0 is a draw, and every unit loses control. For other
     * phases the text depends on the phase. The block that removes control and makes living allied
     * units drop what they hold runs exactly when phase is 1, as tracing both allegiances for each
     * phase shows.
     */
    public final void setTurn(byte phase, int value) {
        // Clears pending messages, then restarts the turn timer with the reward line at
        // mid-screen.
        messageQueue.removeAllElements();
        statusAmount = value;
        statusY = GameCanvas.height / 2;
        statusShow = true;
        timer.reset();

        if (phase == 0) {
            statusText = Strings.drawText();
            for (int i = 0; i < UnitManager.units.length; i++) {
                if (UnitManager.units[i] != null) {
                    UnitManager.units[i].canControl = false;
                }
            }
            return;
        }

        // With no current unit, only the reward line and timer reset take effect, and statusText
        // keeps its previous value.
        if (UnitManager.units[currentPlayer] == null) {
            return;
        }

        boolean friendlyTurn = true;
        if (phase == 1) {
            statusText = Strings.firstTeamWinText();
            if (!UnitManager.units[currentPlayer].allied) {
                friendlyTurn = false;
            }
        } else {
            statusText = Strings.secondTeamWinText();
            if (UnitManager.units[currentPlayer].allied) {
                friendlyTurn = false;
            }
        }

        if (friendlyTurn == UnitManager.units[currentPlayer].allied) {
            for (int i = 0; i < UnitManager.units.length; i++) {
                if (UnitManager.units[i] != null) {
                    UnitManager.units[i].canControl = false;
                    if (UnitManager.units[i].hp > 0) {
                        if (UnitManager.units[i].allied && phase != 0) {
                            UnitManager.units[i].dropHeld();
                        } else if (!UnitManager.units[i].allied && phase == 0) {
                            UnitManager.units[i].dropHeld();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns seven points around a centre, as a row of x values and a row of y values; column i
     * is one point. Column 0 is (centerX, centerY - 85) and column 4 is (centerX, centerY - 35).
     * paint spawns one effect at each point when the disc effect ends.
     */
    public static int[][] buildPositions(int centerX, int centerY) {
        return new int[][]{
            {centerX, centerX + 30, centerX - 30, centerX, centerX, centerX + 10, centerX - 10},
            {centerY - 85, centerY - 70, centerY - 70, centerY - 70, centerY - 35, centerY, centerY}
        };
    }

    /**
     * A value of 1 shows the battlefield again and any other value hides it, but only when
     * playerId is the current player; the call then blocks in waitForServer.
     */
    public static void setVisible(byte playerId, byte isVisible) {
        if (isVisible == 1) {
            if (playerId == currentPlayer) {
                hidden = false;
            }
        } else {
            new StringBuffer("[eo] ").append(UnitManager.units[playerId].name).append(" CAN NOT SEE");
            if (playerId == currentPlayer) {
                hidden = true;
            }
        }
        waitForServer();
    }

    /**
     * Clears the unit's released flag, focuses the camera on it and blocks in waitForServer.
     */
    public static void resetPlayer(byte playerId) {
        UnitManager.units[playerId].hasReleased = false;
        turnControl.focusPlayer(playerId);
        waitForServer();
    }

    /**
     * Moves the camera to the player and blocks in waitForServer.
     */
    public static void refreshPlayer(byte playerId) {
        turnControl.focusPlayer(playerId);
        waitForServer();
    }

    /**
     * A value of 1 turns the unit's halo off, and any other value turns it on.
     */
    public static void setPlayerHidden(byte playerId, byte isHidden) {
        if (isHidden == 1) {
            UnitManager.units[playerId].showHalo = false;
        } else {
            UnitManager.units[playerId].showHalo = true;
        }
        waitForServer();
    }

    /**
     * Sets the unit's aura flag before blocking in waitForServer.
     */
    public static void markReady(byte playerId) {
        UnitManager.units[playerId].hasAura = true;
        waitForServer();
    }

    /**
     * Draws the world layers first, under the camera transform: terrain or a flat fill,
     * environment back, level objects, floating labels, the dim overlay, movers, units, wind,
     * input state, marker, sprites, environment front and the disc and flash effects. It then
     * resets the transform and draws the screen-space HUD: alert border, timer, wind gauge, item
     * panel, icons, power bars, touch pad, result text, unit name, camera hint, chat and popup.
     */
    public final void paint(Graphics g) {
        ((Camera) null).apply(g);
        if (!hidden) {
            if (GameScreen.gameMode != 2) {
                if (Level.terrain != null) {
                    Level.terrain.paint(g);
                }
            } else {
                g.setColor(6483442);
                g.fillRect(((Camera) null).x, ((Camera) null).y, GameCanvas.width, GameCanvas.height);
            }

            if (environment != null) {
                environment.paintBack(g);
            }

            for (int i = 0; i < Level.objects.size(); i++) {
                MapObject mapObject = (MapObject) Level.objects.elementAt(i);
                if (mapObject != null) {
                    mapObject.paint(g);
                }
            }

            for (int i = 0; i < floatingTexts.size(); i++) {
                ((FloatingLabel) floatingTexts.elementAt(i)).paint(g);
            }

            if (showLabels) {
                Dimmer.fill(g, ((Camera) null).x, ((Camera) null).y, GameCanvas.width, GameCanvas.height);
            }
        } else {
            g.setColor(16777215);
            g.fillRect(((Camera) null).x, ((Camera) null).y, GameCanvas.width, GameCanvas.height);
        }

        for (int i = 0; i < effects.size(); i++) {
            Mover mover = (Mover) effects.elementAt(i);
            // Movers are drawn only inside the view widened by 10 pixels on each side. The 28 by
            // 15 image alternates rows, using row 0 on every third frame and row 1 otherwise,
            // anchored at the bottom centre.
            if (mover != null && Labels.inRect(mover.x, mover.y, ((Camera) null).x - 10, ((Camera) null).y - 10, GameCanvas.width + 20, GameCanvas.height + 20)) {
                g.drawRegion(((Effect) null).image, 0, (GameCanvas.frameCount % 3 != 0 ? 1 : 0) * 15, 28, 15, 0, mover.x, mover.y, 33);
            }
        }

        for (int i = 0; i < UnitManager.units.length; i++) {
            Unit unit = UnitManager.units[i];
            if (unit != null) {
                unit.paint(g);
            }
        }

        windControl.paint(g);
        itemControl.paint(g);

        if (!hidden && Level.markerVisible) {
            ((Background) null).paintMarker(Level.marker, g);
        }

        for (int i = 0; i < sprites.size(); i++) {
            Effect effect = (Effect) sprites.elementAt(i);
            effect.paint(g);
        }

        if (environment != null) {
            environment.paintFront(g);
        }

        // Each frame the disc grows 60 pixels wide and moves 30 up and left. Once arcOffset passes
        // the screen width plus 100, it resets and drops seven effects at buildPositions(windX,
        // windY).
        if (arcActive) {
            g.setColor(16777215);
            g.fillArc(((Camera) null).x + GameCanvas.width / 2 - arcOffset, ((Camera) null).y + GameCanvas.width / 2 - arcOffset, arcRadius, arcRadius, 0, 360);
            arcOffset += 30;
            arcRadius += 60;

            if (arcOffset > GameCanvas.width + 100) {
                arcOffset = 0;
                arcRadius = 0;
                int[][] ticks = buildPositions(windX, windY);

                for (int i = 0; i < 7; i++) {
                    new Effect(ticks[0][i], ticks[1][i], (byte) 7);
                }

                arcActive = false;
            }
        }

        // Hit runs 10 frames and spawns 5 effects within 20 pixels. Boom runs 30 frames for 15
        // effects within 50 pixels, and smoke and fire run 60 frames for 30 effects each. All four
        // step the same frameCounter.
        if (hitFlash) {
            frameCounter++;
            if (frameCounter % 2 == 0) {
                new Effect(hitX + Labels.random(-20, 20), hitY + Labels.random(-20, 20), (byte) 8);
            }

            if (frameCounter == 10) {
                frameCounter = 0;
                hitFlash = false;
            }
        }

        if (boomFlash) {
            frameCounter++;
            if (frameCounter % 2 == 0) {
                new Effect(boomX + Labels.random(-50, 50), boomY + Labels.random(-50, 50), (byte) 14);
            }

            if (frameCounter == 30) {
                frameCounter = 0;
                boomFlash = false;
            }
        }

        if (smokeFlash) {
            frameCounter++;
            if (frameCounter % 2 == 0) {
                new Effect(smokeX + Labels.random(-50, 50), smokeY + Labels.random(-50, 50), (byte) 0);
            }

            if (frameCounter == 60) {
                frameCounter = 0;
                smokeFlash = false;
            }
        }

        if (fireFlash) {
            frameCounter++;
            if (frameCounter % 2 == 0) {
                new Effect(fireX + Labels.random(-50, 50), fireY + Labels.random(-50, 50), (byte) 15);
            }

            if (frameCounter == 60) {
                frameCounter = 0;
                fireFlash = false;
            }
        }

        // Undoes the camera translation, so everything drawn after this is in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Alert state 2 blinks a 10-pixel border on all four edges, on for two ticks and off for
        // two.
        if (((Camera) null).alertState == 2 && tick / 2 % 2 == 0) {
            g.setColor(16711680);
            g.fillRect(0, 0, GameCanvas.width, 10);
            g.fillRect(0, GameCanvas.height - 10, GameCanvas.width, 10);
            g.fillRect(0, 0, 10, GameCanvas.height);
            g.fillRect(GameCanvas.width - 10, 0, 10, GameCanvas.height);
        }

        if (!localTurn) {
            timer.paint(g);
        }

        // The wind arc spans 40 degrees centred on windAngle and is drawn only when windPower is
        // non-zero. A windWobble of 0 gives a 30-pixel arc, and 6 shrinks it to 18 pixels, inset
        // by 6.
        g.drawImage(windImage, GameCanvas.width / 2, 20, 3);
        if (windPower != 0) {
            g.setColor(1403067);
            g.fillArc(GameCanvas.width / 2 - 15 + windWobble, 5 + windWobble, 30 - 2 * windWobble, 30 - 2 * windWobble, windAngle - 20, 40);
        }

        // Steps the wobble each frame. It turns down after passing 5 and up after dropping below
        // 0, so it cycles between -1 and 6.
        if (!wobbleDown) {
            windWobble++;
        } else {
            windWobble--;
        }

        if (windWobble > 5) {
            wobbleDown = true;
        }
        if (windWobble < 0) {
            wobbleDown = false;
        }

        g.drawImage(wind2Image, GameCanvas.width / 2, 20, 3);
        ((Fonts) null).normalFont.drawString(g, String.valueOf(windPower), GameCanvas.width / 2, 12, 3);
        ((Fonts) null).normalFont.drawString(g, new StringBuffer().append("G\u00f3c: ").append(windAngle).toString(), GameCanvas.width / 2, 35, 3);

        // Touch layouts place the panel higher, with a title and the menu icon; key layouts centre
        // it on a band.
        if (aimMode) {
            if (GameCanvas.touchMode) {
                ((BaseScreen) null).drawTitle(g, GameCanvas.halfHeight - 65, 4, 130, Strings.itemsTitle());
                drawItemPanel(g, GameCanvas.halfWidth - 67, GameCanvas.halfHeight - 20);
                g.drawImage(iconMenuImage, 25, 5, 0);
            } else {
                drawItemPanel(g, GameCanvas.halfWidth - 27, GameCanvas.halfHeight);
            }
        }

        // Icons are drawn only when no menu, popup or item panel covers the screen. The camera
        // icon blinks while the camera is in free-look mode 0 and stays solid otherwise.
        if (!GameCanvas.menu.visible && GameCanvas.popup == null && !aimMode) {
            if (!GameCanvas.touchMode) {
                g.drawImage(iconMenuImage, 2, GameCanvas.height - 10, 0);
                if (((Camera) null).mode == 0) {
                    if (GameCanvas.frameCount % 10 > 5) {
                        g.drawImage(iconCamImage, GameCanvas.width - 20, GameCanvas.height - 18, 0);
                    }
                } else {
                    g.drawImage(iconCamImage, GameCanvas.width - 20, GameCanvas.height - 18, 0);
                }
            } else {
                g.drawImage(iconMenuImage, 25, 5, 0);
                g.drawImage(BattleScreen.chatIcon, 65, 5, 0);
                if (((Camera) null).mode == 0) {
                    if (GameCanvas.frameCount % 10 > 5) {
                        g.drawImage(iconCamImage, GameCanvas.width - 20, 5, 0);
                    }
                } else {
                    g.drawImage(iconCamImage, GameCanvas.width - 20, 5, 0);
                }
            }
        }

        int powerPercent;
        // The lower left bar shows remaining moves as (60 - walkSteps) * 49 / 60 pixels, so
        // walkSteps 30 gives 24. The lower right bar shows power as chargeTicks * 49 / 30 while
        // the unit is in state 3 and is empty otherwise, so 15 gives 24. The upper bar shows
        // displayPower * 49 / 100, so 50 gives 24. Each bar draws a full frame through a narrower
        // clip to show a partial bar.
        if (UnitManager.isLocalTurn() && UnitManager.getCurrentUnit() != null) {
            int centerX = GameCanvas.width >> 1;
            int barY = GameCanvas.height - 20;
            int targetPower = UnitManager.units[currentPlayer].prevPowerA;
            powerPercent = UnitManager.units[currentPlayer].state != 3 ? 0 : UnitManager.units[currentPlayer].chargeTicks;

            healthBar.drawFrame(1, centerX - 63, barY + 5, 0, 0, g);
            healthBar.drawFrame(3, centerX + 10, barY + 5, 0, 0, g);
            g.setClip(centerX - 61, barY + 5, (60 - UnitManager.units[currentPlayer].walkSteps) * 49 / 60, 13);
            healthBar.drawFrame(0, centerX - 63, barY + 5, 0, 0, g);
            g.setClip(centerX + 2 + 10, barY + 5, powerPercent * 49 / 30, 13);
            healthBar.drawFrame(2, centerX + 10, barY + 5, 0, 0, g);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            healthBar.drawFrame(5, centerX - 63, barY - 7, 0, 0, g);
            g.setClip(centerX - 61, barY - 7, UnitManager.units[currentPlayer].displayPower * 49 / 100, 13);
            healthBar.drawFrame(4, centerX - 63, barY - 7, 0, 0, g);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

            // A line at prevPowerA, on the same 49-per-30 scale, marks that stored value.
            if (targetPower > 0) {
                g.setColor(16482175);
                g.drawLine(centerX + 12 + targetPower * 49 / 30, barY + 7, centerX + 12 + targetPower * 49 / 30, barY + 14);
            }

            // A holding unit gets a second power bar driven by holdTicks, with its own mark taken
            // from prevPowerB.
            if (UnitManager.units[currentPlayer].holding) {
                int holdY = GameCanvas.height - 35;
                int previousAimPower = UnitManager.units[currentPlayer].prevPowerB;
                powerPercent = UnitManager.units[currentPlayer].state != 3 ? 0 : UnitManager.units[currentPlayer].holdTicks;
                healthBar.drawFrame(3, centerX + 10, holdY + 8, 0, 0, g);
                g.setClip(centerX + 12, holdY + 8, powerPercent * 49 / 30, 13);
                healthBar.drawFrame(2, centerX + 10, holdY + 8, 0, 0, g);
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

                if (previousAimPower > 0) {
                    g.setColor(16482175);
                    g.drawLine(centerX + 12 + previousAimPower * 49 / 30, holdY + 10, centerX + 12 + previousAimPower * 49 / 30, holdY + 17);
                }
            }

            int labelY = GameCanvas.height - 17;
            int currentAngle = UnitManager.units[currentPlayer].angle;
            // Angles below 90 show as they are and larger ones as 180 minus the angle, so 120
            // shows as 60 and both facings read the same.
            g.drawImage(angleImage, centerX, labelY + 2, 17);
            ((Fonts) null).redFont.drawString(g, String.valueOf(currentAngle < 90 ? currentAngle : 180 - currentAngle), centerX, labelY + 4, 2);
            if (GameCanvas.touchMode) {
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                if (!arrowShow) {
                    g.drawImage(keypadBtnImage, keypadX, keypadY, 0);
                } else {
                    g.drawImage(keypadBtn2Image, keypadX, keypadY, 0);
                }

                // The right arrow uses the image unrotated. The left, up and down arrows reuse it
                // with the MIDP rotate-180, rotate-270 and rotate-90 transforms.
                if (arrowShow) {
                    int frameNumber = 0;
                    int frameWidth = arrowBtnImage.getWidth();
                    int frameHeight = arrowBtnImage.getHeight();
                    int transform = 3;
                    g.drawImage(arrowBtnImage, rightBtnX, rightBtnY, 0);
                    g.drawRegion(arrowBtnImage, 0, frameNumber, frameWidth, frameHeight, transform, leftBtnX, leftBtnY, 20);
                    g.drawRegion(arrowBtnImage, 0, frameNumber, frameWidth, frameHeight, 6, upBtnX, upBtnY, 0);
                    g.drawRegion(arrowBtnImage, 0, frameNumber, frameWidth, frameHeight, 5, downBtnX, downBtnY, 0);
                    // The pressed fire image is drawn first, and the normal image is then drawn
                    // over it.
                    if (GameCanvas.keyHeld[5] || GameCanvas.keyHeld[5]) {
                        g.drawImage(fireBtn2Image, fireBtnX, fireBtnY, 0);
                    }

                    g.drawImage(fireBtn1Image, fireBtnX, fireBtnY, 0);
                }
            }
        }

        // The result title is drawn at y 80, and the reward line at the moving statusY.
        if (!statusText.equals("")) {
            ((Fonts) null).largeFont.drawString(g, statusText, GameCanvas.width / 2, 80, 3);
            ((Fonts) null).normalFont.drawString(g, new StringBuffer().append(String.valueOf(Strings.rewardLabel())).append(": ").append(statusAmount).append(Strings.currencySuffix()).toString(), GameCanvas.width / 2, statusY, 3);
        }

        // The current unit's name is drawn at the top right, in the blue font for allied units and
        // the red font otherwise. Tower units and null names are left out.
        if (UnitManager.getCurrentUnit() != null) {
            String unitName = UnitManager.getCurrentUnit().name;
            if (unitName != null && !(UnitManager.getCurrentUnit() instanceof Tower)) {
                (UnitManager.getCurrentUnit().allied ? ((Fonts) null).blueFont : ((Fonts) null).redFont)
                        .drawString(g, unitName, GameCanvas.width - 16, (GameCanvas.touchMode ? 25 : 0) + 22, 2);
            }
        }

        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // In free-look mode a hint and four arrows mark the screen-edge scroll zones; the arrows
        // shift by 2 pixels every 5 frames.
        if (((Camera) null).mode == 0) {
            ((Fonts) null).normalFont.drawString(g, Strings.cameraHint(), GameCanvas.halfWidth, GameCanvas.halfHeight - 15, 2);
            int pulse = GameCanvas.frameCount % 10 > 4 ? 2 : 0;
            g.drawImage(arrowImage, pulse, GameCanvas.halfHeight, 6);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, GameCanvas.width - pulse, GameCanvas.halfWidth, 10);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5, GameCanvas.halfWidth, pulse + 25, 17);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, GameCanvas.halfWidth, GameCanvas.height - 30 - pulse, 33);
        }

        // The chat panel is drawn only while it holds text.
        if (!BattleScreen.chatPanel.getText().equals("")) {
            BattleScreen.chatPanel.paint(g);
        }

        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        drawChatMessage(g);

        if (GameCanvas.popup != null) {
            ((BaseScreen) null).paintPopup(g);
        }
    }

    /**
     * Slides the head message in from the right. Its x is the screen width shifted right by the
     * number of updates elapsed, capped at 10. On a 240-pixel screen, tick 0 gives 240, tick 1
     * gives 120, tick 3 gives 30 and tick 8 onward gives 0, so the line settles 3 pixels from the
     * left edge.
     */
    private void drawChatMessage(Graphics g) {
        if (messageQueue.size() != 0) {
            String message = (String) messageQueue.elementAt(0);
            int timerTick = messageDuration - messageTimer;
            if (timerTick > 10) {
                timerTick = 10;
            }

            int fadeOffset = GameCanvas.width >> timerTick;
            ((Fonts) null).normalFont.drawString(g, message, fadeOffset + 3, GameCanvas.height - 14, 0);
        }
    }

    /**
     * Key codes reach the chat panel only when there is no popup, the camera is not in free-look
     * mode and touch mode is off.
     */
    public final void keyAction(int keyCode) {
        if (GameCanvas.popup == null && ((Camera) null).mode != 0 && !GameCanvas.touchMode) {
            BattleScreen.chatPanel.onKey(keyCode);
        }
    }

    /**
     * Stores the raw components and derives the gauge values. The angle comes from x and -y,
     * normalized by Labels. The power comes from Labels.sqrt of x squared plus y squared, so 3 and
     * 4 give the root of 25.
     */
    public static void setWind(int x, int y) {
        windAngleValue = x;
        windPowerValue = y;
        windAngle = Labels.normalizeAngle(Labels.angleOf(x, -y));
        windPower = Labels.sqrt((x * x) + (y * y));
    }

    /**
     * Records the screen to return to, then shows this one.
     */
    public final void setScreen(BaseScreen screen) {
        previousScreen = screen;
        super.show();
    }

    /**
     * Without touch mode, a band 36 pixels high is filled across the view behind the grid. In
     * BattleScreen mode 7 the availability flags are passed to the renderer; otherwise null is
     * passed. The select and back labels sit in the bottom corners of the view.
     */
    private static void drawItemPanel(Graphics g, int x, int y) {
        if (!GameCanvas.touchMode) {
            g.setColor(16767817);
            g.fillRect(((Camera) null).x, y - 1, GameCanvas.width, GameCanvas.touchMode ? 43 : 36);
        }

        BoardRenderer.drawItems(
                g,
                UnitManager.units[currentPlayer].slotIds,
                selectedItem,
                x,
                y,
                GameCanvas.touchMode,
                BattleScreen.mode != 7 ? null : itemAvailable);

        ((Fonts) null).normalFont.drawString(g, Strings.selectLabel(), ((Camera) null).x + 5, ((Camera) null).y + GameCanvas.height - ((Fonts) null).smallFont.getHeight() - 4, 0);
        ((Fonts) null).normalFont.drawString(g, Strings.backLabel(), ((Camera) null).x + GameCanvas.width - 5, ((Camera) null).y + GameCanvas.height - ((Fonts) null).smallFont.getHeight() - 4, 1);
    }

    /**
     * Prefixes the sender's name and queues the line. The name comes from BattleScreen outside
     * mode 7 and from UnitManager in it. The timer starts only when idle, so a new line waits
     * behind the one showing.
     */
    public final void addMessage(int playerId, String message) {
        if (BattleScreen.mode != 7) {
            messageQueue.addElement(new StringBuffer().append(String.valueOf(BattleScreen.instance.unitNameById(playerId))).append(": ").append(message).toString());
        } else {
            messageQueue.addElement(new StringBuffer().append(String.valueOf(UnitManager.nameById(playerId))).append(": ").append(message).toString());
        }

        if (messageTimer == 0) {
            messageTimer = messageDuration;
        }
    }

    /**
     * Sets aimMode to true, which opens the item panel for the next handleInput and paint.
     */
    static void setAimMode(GameScreen screen, boolean enabled) {
        screen.aimMode = true;
    }

    /**
     * Gives outside code read access to menuCounter, which controls whether the next-level menu
     * entry appears.
     */
    static int getMenuCounter(GameScreen screen) {
        return screen.menuCounter;
    }

    /**
     * Gives outside code write access to menuCounter; showMenu adds the next-level entry only
     * while it is above zero.
     */
    static void setMenuCounter(GameScreen screen, int value) {
        screen.menuCounter = value;
    }

    /**
     * Does nothing without a unit manager, a unit array and a current unit. Otherwise it pauses
     * ImageCache, shows the saving message and resumes ImageCache.
     */
    static void saveState() {
        if (players == null || UnitManager.units == null || UnitManager.units[currentPlayer] == null) {
            return;
        }

        ImageCache.getInstance().pause();
        GameCanvas.showLoading(Strings.savingText());
        ImageCache.getInstance().resume();
    }

    /**
     * Resets every static field to its default and releases the shared images. cinitclone must run
     * again before a GameScreen is built, because the constructor reads the button image sizes.
     */
    public static void clears() {
        instance = null;
        healthBar = null;
        fighterImage = null;
        modeImage = null;
        lock2Image = null;
        lockImage = null;
        hongTamImage = null;
        itemImage = null;
        logoGameImage = null;
        quanhamImage = null;
        menuBgImage = null;
        statImage = null;
        trsImage = null;
        iconImage = null;
        chatImage = null;
        transparentImage = null;
        logo2Image = null;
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
        gameMode = 0;
        arcActive = false;
        windX = 0;
        windY = 0;
        hitFlash = false;
        hitX = 0;
        hitY = 0;
        boomFlash = false;
        boomX = 0;
        boomY = 0;
        smokeFlash = false;
        smokeX = 0;
        smokeY = 0;
        fireFlash = false;
        fireX = 0;
        fireY = 0;
        effects = null;
        map = null;
        players = null;
        turnControl = null;
        itemControl = null;
        sprites = null;
        windControl = null;
        timer = null;
        windAngleValue = 0;
        windPowerValue = 0;
        localTurn = false;
        tick = 0;
        showLabels = false;
        statusText = null;
        selectedItem = 0;
        currentPlayer = 0;
        gameRunning = false;
        missionStep = 0;
        windAngle = 0;
        windPower = 0;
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
        hidden = false;
        itemAvailable = null;
    }
}
