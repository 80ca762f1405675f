/*
 * Runs the battle screen. Class initialization loads the HUD images once, and each instance lays
 * out the touch controls. Each frame, handleInput turns keys and touches into aiming, camera, chat
 * and item actions, update advances players, effects, markers and the chat message queue, and
 * render draws the world and then the screen-space HUD. Most battle state lives in static fields
 * shared with PlayerManager, Camera, TurnManager and BattleScreen2, so startBattle has to run
 * before update or render, and cinitclone has to run again after clears before the screen is
 * reused. Several static event methods end in waitForFrame, which blocks the caller on
 * GameLock.lock while this screen is showing; resetPlayers is one place that notifies that lock.
 */
import coreLG.TerrainMidlet;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen {
    /**
     * handleInput flips controlsVisible through this reference rather than through this, and
     * waitForFrame compares it with coreLG.GameCanvas.currentScreen, so it has to point at the
     * BattleScreen being shown.
     */
    public static BattleScreen instance;
    /**
     * render draws cells 0 to 5 of this sprite as the movement, power and energy gauges and their
     * empty backgrounds, clipping the filled cells to show how full each one is.
     */
    public static AnimatedSprite gaugeSprite;
    public static Image fighterImage, modeImage, lock2Image, lockImage, hongTamImage, itemImage, logoGameImage, quanhamImage, menuBgImage;
    public static Image statImage, trsImage, iconImage, chatImage, transparentImage, logo2Image, arrowMenuImage;
    private static Image windImage, wind2Image;
    /**
     * The constructor places the on-screen controls from these images' sizes, so they must be
     * loaded (cinitclone) before any instance is built.
     */
    private static Image keypadBtnImage, keypadBtn2Image, fireBtn1Image, fireBtn2Image, arrowBtnImage;
    public static Image[] buttonImages, messageImages;
    private static Image angleImage, arrowImage, iconMenuImage, iconCamImage;
    /**
     * When mode is 2, startBattle resets Sprites instead of loading the arena, and render fills
     * the view with a flat colour instead of painting Board.background.
     */
    public static byte mode = 0;
    /**
     * Flash, shake, hit and blast bursts all count frames in this one field, and each burst resets
     * it to 0 when the count reaches that burst's own limit.
     */
    private int effectTimer = 0;

    /**
     * Other code sets each of these flags together with its coordinates. render then plays the
     * effect for a fixed number of frames and clears the flag when it ends.
     */
    public static boolean circleEffectActive = false;
    /**
     * The circle grows by 60 pixels in diameter and its offset by 30 per frame, so the circle
     * stays centred on the same point while it expands.
     */
    private int circleSize, circleOffset;
    public static int explosionX = 0, explosionY = 0;
    public static boolean flashActive = false;
    public static int flashX = 0, flashY = 0;
    public static boolean shakeActive = false;
    public static int shakeX = 0, shakeY = 0;
    public static boolean hitActive = false;
    public static int hitX = 0, hitY = 0;
    public static boolean blastActive = false;
    public static int blastX = 0, blastY = 0;

    static {
        // The images are loaded as soon as the class is first initialized, so they are ready
        // before the constructor reads their sizes.
        Static.regClass(10);
        cinitclone();
    }

    /**
     * Loads every static image and resets the per-session statics. It is also the way to refill
     * the fields that clears sets to null, including markers, statusText and itemFlags.
     */
    public static void cinitclone() {
        mode = 0;
        markers = new Vector();
        // Every archive.load call reads a named entry from the same /gui/gui archive. buttonImages
        // has 9 slots, but only indices 0 to 4 are filled here.
        ImageArchive archive = new ImageArchive("/gui/gui");
        buttonImages = new Image[9];
        buttonImages[0] = archive.load("on.png");
        buttonImages[1] = archive.load("off.png");
        buttonImages[2] = archive.load("r2.png");
        buttonImages[3] = archive.load("arrowup.png");
        buttonImages[4] = archive.load("tile1.png");
        messageImages = new Image[2];
        messageImages[0] = archive.load("msg0.png");
        messageImages[1] = archive.load("msg1.png");
        fighterImage = archive.load("fighter.png");
        modeImage = archive.load("mode.png");
        lock2Image = archive.load("lock2.png");
        lockImage = archive.load("lock.png");
        hongTamImage = archive.load("hongTam.png");
        itemImage = archive.load("item.png");
        logoGameImage = archive.load("logoGame.png");
        quanhamImage = archive.load("quanham.png");
        menuBgImage = archive.load("menubg.png");
        statImage = archive.load("stat.png");
        trsImage = archive.load("trs.png");
        iconImage = archive.load("icon.png");
        angleImage = archive.load("angle.png");
        gaugeSprite = new AnimatedSprite(archive.load("bar.png"), 53, 12);
        chatImage = archive.load("chat.png");
        transparentImage = archive.load("transparent.png");
        logo2Image = archive.load("logo_2.png");
        arrowMenuImage = archive.load("arrowMenu.png");
        // All of these loads share one try. If any of them throws IOException, the ones after it
        // stay null and the exception is dropped.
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
        } catch (IOException e) {}
        // statusText must not be null, because handleInput and render call equals on it every
        // frame. itemFlags holds one flag per item slot, and 8 matches the largest itemIndex
        // allowed.
        frameCount = 0;
        dimScreen = false;
        statusText = "";
        itemFlags = new byte[8];
    }

    /**
     * Drops the references to the per-battle subsystems. Any update or render that runs after this
     * and before the next startBattle would reach null fields.
     */
    public static void releaseRefs() {
        if (gameState != null) gameState = null;
        if (controller != null) controller = null;
        if (itemMenu != null) itemMenu = null;
        if (sprites != null) sprites = null;
        if (turnManager != null) turnManager = null;
    }

    /**
     * Empties the shared Board.actors list that render walks, then asks the VM to collect garbage.
     */
    public static void clearEffectCache() {
        Board.actors.removeAllElements();
        System.gc();
    }

    public static Board arena;

    public static PlayerManager gameState;
    public static Camera controller;
    public static InputState itemMenu;
    public static Vector sprites, markers;
    public static ParticleSystem particleSystem;
    public static TurnManager turnManager;
    public static int windDx, windDy;
    public static boolean roundActive;
    public static int frameCount;
    public static boolean dimScreen;

    public Vector effectList = new Vector();
    public static String statusText;
    private int statusAmount, statusY = -100;
    private boolean statusVisible;
    private int actionsLeft;
    private boolean itemMenuOpen, controlsVisible = true;
    private static int itemIndex;
    public static byte currentPlayer;
    private Vector messageQueue = new Vector();
    private int messageTimer, messageDuration = 40;
    private int windWobble;
    private boolean wobbleDown;
    private Trail environment;
    private int cooldown = 0;
    private boolean chatPending;
    private int effectTick;
    public static boolean sessionActive;
    public static int battlePhase;

    /**
     * Places the controls relative to the bottom corners. With a 20x20 arrow image, a 30x30 keypad
     * image and a 240x320 canvas, padX = 15+20+10 = 45 and padY = 320-20-30-20-10 = 240. That puts
     * left at (10,230), right at (60,230), up at (35,205) and down at (35,255) around that centre.
     */
    public BattleScreen() {
        keypadX = coreLG.GameCanvas.width - 5 - this.keypadBtnImage.getWidth();
        keypadY = coreLG.GameCanvas.height - 5 - this.keypadBtnImage.getHeight();
        int padX = 15 + this.arrowBtnImage.getWidth() + this.arrowBtnImage.getHeight() / 2;
        int padY = coreLG.GameCanvas.height - 20 - this.keypadBtnImage.getHeight() - this.arrowBtnImage.getWidth() - this.arrowBtnImage.getHeight() / 2;
        leftBtnX = padX - 5 - this.arrowBtnImage.getHeight() / 2 - this.arrowBtnImage.getWidth();
        leftBtnY = padY - this.arrowBtnImage.getHeight() / 2;
        rightBtnX = padX + 5 + this.arrowBtnImage.getHeight() / 2;
        rightBtnY = leftBtnY;
        upBtnX = padX - this.arrowBtnImage.getHeight() / 2;
        upBtnY = padY - 5 - this.arrowBtnImage.getHeight() / 2 - this.arrowBtnImage.getWidth();
        downBtnX = upBtnX;
        downBtnY = padY + 5 + this.arrowBtnImage.getHeight() / 2;
        fireBtnX = coreLG.GameCanvas.width - 10 - this.fireBtn1Image.getWidth();
        fireBtnY = padY - this.fireBtn1Image.getWidth() / 2;
    }

    /**
     * Starts a battle. It clears the status banner, gives the player 3 actions, loads the arena or
     * resets Sprites, builds fresh subsystems and player arrays, picks an environment effect, and
     * places the fighters. The fighters, x and y arrays go straight to PlayerManager.setup, and
     * count is used only for a log line.
     */
    public final void startBattle(byte playerCount, short[] fighters, short[] x, short[] y, int count) {
        dimScreen = false;
        statusVisible = false;
        statusText = "";
        actionsLeft = 3;
        sessionActive = true;
        if(mode != 2) {
            arena.load();
        } else {
            Sprites.reset();
        }
        // The four PlayerManager arrays are sized by slotCount and must exist before
        // gameState.setup fills them and before update indexes them.
        gameState = new PlayerManager();
        PlayerManager.players = new Combatant[PlayerManager.slotCount];
        PlayerManager.order = new int[PlayerManager.slotCount];
        PlayerManager.posX = new short[PlayerManager.slotCount];
        PlayerManager.posY = new short[PlayerManager.slotCount];
        PrintStream out = System.out;
        new StringBuffer("Max players: ").append(PlayerManager.slotCount);
        Combatant.turnEnded = false;
        itemMenu = new InputState();
        sprites = new Vector();
        particleSystem = new ParticleSystem();
        markers = new Vector();
        turnManager = new TurnManager();
        if(count != 0) {
            PrintStream countOut = System.out;
            new StringBuffer("[eo] ").append(count).append(Strings.countSuffix());
        }
        // The Camera must exist before turnManager.init and the focus call below. turnManager.init
        // runs after the new TurnManager is stored in the static field.
        controller = new Camera();
        turnManager.init(playerCount);
        // The environment is set to null first, so a battle in mode 2, or with a theme other than
        // 2 or 10, has no environment.
        environment = null;
        if(mode != 2) {
            if(Sprites.theme == 2) {
                environment = new Trail();
                environment.start(0);
            }
            if(Sprites.theme == 10) {
                environment = new Trail();
                // For theme 10 the Trail kind is chosen by map id. Map ids not listed here leave
                // kind at whatever the new Trail has.
                if(arena.mapId == 34) {
                    environment.kind = 35;
                }
                if(arena.mapId == 35) {
                    environment.kind = 30;
                }
                if(arena.mapId == 38) {
                    environment.kind = 80;
                }
                if(arena.mapId == 39) {
                    environment.kind = 0;
                }
                environment.start(1);
            }
        }
        // The players are placed before the camera focuses on currentPlayer, so the focus call
        // finds the local fighter already in PlayerManager.players.
        gameState.setup(fighters, x, y);
        controller.focus(currentPlayer);
        hiddenFromView = false;
        // hiddenFromView is cleared so a new battle never starts with the white screen that render
        // draws while it is set.
        ItemData.lifeTime = 200;
    }

    /**
     * Handles input in a fixed order, and each stage returns once it has handled the input. The
     * order is: touch controls and aiming; free-camera mode (Camera.mode 0); a non-empty chat box;
     * dismissing the status banner; the item panel; the menu, chat and camera hotspots; and
     * finally the player's own controls.
     */
    public final void handleInput() {
        touch: {
            // Touch buttons and drag-aiming respond only on the local player's turn or while
            // roundActive is set.
            if(PlayerManager.isMyTurn() || roundActive) {
                // Lifting the finger releases every virtual direction and fire key at once,
                // because the touch buttons below only ever set keyHold to true.
                if(coreLG.GameCanvas.pointerReleased) {
                    coreLG.GameCanvas.keyHold[2] = false;
                    coreLG.GameCanvas.keyHold[4] = false;
                    coreLG.GameCanvas.keyHold[6] = false;
                    coreLG.GameCanvas.keyHold[8] = false;
                    coreLG.GameCanvas.keyHold[5] = false;
                } else if(!coreLG.GameCanvas.menu.showing && coreLG.GameCanvas.touchScreen && coreLG.GameCanvas.pointerDown) {
                    // The keypad toggle only fires on ticks divisible by 3, so a held finger does
                    // not flip the controls on every frame.
                    if(coreLG.GameCanvas.isPointerIn(keypadX, keypadY, 20, 20) && coreLG.GameCanvas.tick % 3 == 0) {
                        instance.controlsVisible = !instance.controlsVisible;
                    } else {
                        if(instance.controlsVisible) {
                            // Each arrow button's hit box is 30x30 and starts 5 pixels up and left
                            // of the drawn image. The break leaves the labelled block, so pressing
                            // a button never also aims.
                            if(coreLG.GameCanvas.isPointerIn(leftBtnX - 5, leftBtnY - 5, 30, 30)) {
                                coreLG.GameCanvas.keyHold[4] = true;
                                break touch;
                            }
                            if(coreLG.GameCanvas.isPointerIn(rightBtnX - 5, rightBtnY - 5, 30, 30)) {
                                coreLG.GameCanvas.keyHold[6] = true;
                                break touch;
                            }
                            if(coreLG.GameCanvas.isPointerIn(upBtnX - 5, upBtnY - 5, 30, 30)) {
                                coreLG.GameCanvas.keyHold[2] = true;
                                break touch;
                            }
                            if(coreLG.GameCanvas.isPointerIn(downBtnX - 5, downBtnY - 5, 30, 30)) {
                                coreLG.GameCanvas.keyHold[8] = true;
                                break touch;
                            }
                            if(coreLG.GameCanvas.isPointerIn(fireBtnX, fireBtnY, 50, 50)) {
                                coreLG.GameCanvas.keyHold[5] = true;
                                break touch;
                            }
                        }
                        // aim by touching the battlefield
                        if(coreLG.GameCanvas.isPointerIn(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height - 2 * BaseScreen.barHeight) && Camera.mode == 1) {
                            // The fighter faces left (0) when the touch is at or left of its
                            // screen x, and faces right (2) otherwise.
                            Combatant combatant = PlayerManager.players[currentPlayer];
                            if(coreLG.GameCanvas.pointerX <= combatant.posX - Camera.x) {
                                combatant.facing = 0;
                            } else {
                                combatant.facing = 2;
                            }
                            // angleOf receives the horizontal offset from fighter to finger, and
                            // the vertical offset with its sign flipped, so touching above the
                            // fighter gives a positive y.
                            combatant.angle = GameUtil.angleOf(-(combatant.posX - coreLG.GameCanvas.pointerX - Camera.x), combatant.posY - coreLG.GameCanvas.pointerY - Camera.y);
                            if(combatant.facing == 2) {
                                // When facing right, angles above 270 are shifted down by 360
                                // before clamping. For example, 350 becomes -10, and is then
                                // raised to the weapon's minimum angle.
                                if(combatant.angle > 270) {
                                    combatant.angle -= 360;
                                }
                                if(combatant.angle < Combatant.minAngles[combatant.weapon]) {
                                    combatant.angle = Combatant.minAngles[combatant.weapon];
                                }
                            }
                            // When facing left, the angle is capped at 180 minus the weapon's
                            // minimum. With a minimum of 10, any angle above 170 becomes 170.
                            if(combatant.facing == 0 && combatant.angle > 180 - Combatant.minAngles[combatant.weapon]) {
                                combatant.angle = 180 - Combatant.minAngles[combatant.weapon];
                            }
                            combatant.updateAim();
                        }
                    }
                }
            }
        }
        // On a touch screen, the top-left 50x50 corner doubles as the back button of the item
        // panel and opens the main menu.
        if(coreLG.GameCanvas.pointerReleased && itemMenuOpen && coreLG.GameCanvas.isPointerIn(0, 0, 50, 50)) {
            itemMenuOpen = false;
            openMainMenu();
        }
        // In free-camera mode, held keys or presses near the screen edges pan the view by 20
        // pixels per frame. This branch always returns, so chat, items and aiming are ignored
        // until the mode changes.
        if(Camera.mode == 0) {
            if(!BaseScreen.keysLocked) {
                if(coreLG.GameCanvas.keyHold[2]) {
                    Camera.velocityY = -20;
                }
                if(coreLG.GameCanvas.keyHold[8]) {
                    Camera.velocityY = 20;
                }
                if(coreLG.GameCanvas.keyHold[4]) {
                    Camera.velocityX = -20;
                }
                if(coreLG.GameCanvas.keyHold[6]) {
                    Camera.velocityX = 20;
                }
            }
            if(coreLG.GameCanvas.touchScreen && coreLG.GameCanvas.pointerDown) {
                if(coreLG.GameCanvas.isPointerIn(0, coreLG.GameCanvas.height / 2 - 25, 50, 50)) {
                    Camera.velocityX = -20;
                }
                if(coreLG.GameCanvas.isPointerIn(coreLG.GameCanvas.width - 50, coreLG.GameCanvas.height / 2 - 25, 50, 50)) {
                    Camera.velocityX = 20;
                }
                if(coreLG.GameCanvas.isPointerIn(coreLG.GameCanvas.width / 2 - 30, 0, 60, 60)) {
                    Camera.velocityY = -20;
                }
                if(coreLG.GameCanvas.isPointerIn(coreLG.GameCanvas.width / 2 - 30, coreLG.GameCanvas.height - 60, 60, 60)) {
                    Camera.velocityY = 20;
                }
            }
            // Pressing key 5, 12 or 13, or releasing a touch in the top-right corner (below), ends
            // free-camera mode by focusing on the first pending item if InputState is active and
            // has one, or on the player whose turn it is otherwise.
            if(coreLG.GameCanvas.keyPressed[5] || coreLG.GameCanvas.keyPressed[12] || coreLG.GameCanvas.keyPressed[13]) {
                if(InputState.active && itemMenu.items.size() > 0) {
                    controller.focus((ItemData) itemMenu.items.elementAt(0));
                } else {
                    controller.focus(PlayerManager.turnIndex);
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.touchScreen && coreLG.GameCanvas.pointerReleased && coreLG.GameCanvas.isPointerIn(coreLG.GameCanvas.width - 50, 0, 50, 50)) {
                if(Camera.mode == 0) {
                    if(InputState.active && itemMenu.items.size() > 0) {
                        controller.focus((ItemData) itemMenu.items.elementAt(0));
                    } else {
                        controller.focus(PlayerManager.turnIndex);
                    }
                }
                BaseScreen.clearKeys();
            }
            return;
        }
        // A chat box with text takes over the input until it is sent or cancelled. chatPending is
        // set when the chat icon opens the box, so the first confirm after typing sends the
        // message even without key 5 or 12.
        if(!BattleScreen2.chatBox.getText().equals("")) {
            if(coreLG.GameCanvas.keyPressed[5] || coreLG.GameCanvas.keyPressed[12] || chatPending) {
                chatPending = false;
                // cooldown is non-zero shortly after a message has been sent. In that case the new
                // text is cleared without being sent, which limits how often chat can go out.
                if(cooldown == 0) {
                    String text = BattleScreen2.chatBox.getText();
                    Network.getInstance().sendChat(text);
                    BattleScreen2.chatBox.setText("");
                    addMessage(TerrainMidlet.user.id, text);
                    // cooldown takes the value of messageTimer, which addMessage has just set to
                    // 40 if the queue was idle. So the next chat is held back until this message
                    // has been shown for 40 frames.
                    cooldown = messageTimer;
                } else {
                    BattleScreen2.chatBox.setText("");
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.keyPressed[13]) {
                BattleScreen2.chatBox.cancel();
                BaseScreen.clearKeys();
            }
            return;
        }
        // While a result banner is shown, any touch above the bottom bar, or key 5, 12 or 13
        // (below), dismisses it through resetPlayers, which also wakes any thread waiting in
        // waitForFrame.
        if(coreLG.GameCanvas.touchScreen && coreLG.GameCanvas.pointerReleased && !statusText.equals("") && coreLG.GameCanvas.isPointerIn(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height - BaseScreen.bottomBarHeight)) {
            resetPlayers();
            BaseScreen.clearKeys();
            return;
        }
        if(!statusText.equals("") && (coreLG.GameCanvas.keyPressed[5] || coreLG.GameCanvas.keyPressed[12] || coreLG.GameCanvas.keyPressed[13])) {
            resetPlayers();
            BaseScreen.clearKeys();
            return;
        }
        // The item panel is a grid with four items per row. Up and down move by 4 and stop at the
        // first and last item, while left and right move by 1 and wrap around.
        if(itemMenuOpen) {
            int length = PlayerManager.players[currentPlayer].items.length;
            if(coreLG.GameCanvas.keyPressed[2]) {
                // For example, with 8 items and itemIndex 2, pressing up gives -2, which is
                // clamped to 0. Pressing down from 6 gives 10, which is clamped to 7.
                if((itemIndex -= 4) < 0) {
                    itemIndex = 0;
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.keyPressed[8]) {
                if((itemIndex += 4) > length - 1) {
                    itemIndex = length - 1;
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.keyPressed[4]) {
                if(--itemIndex < 0) {
                    itemIndex = length - 1;
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.keyPressed[6]) {
                if(++itemIndex > length - 1) {
                    itemIndex = 0;
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.keyPressed[5] || coreLG.GameCanvas.keyPressed[12]) {
                int[] items = PlayerManager.players[currentPlayer].items;
                for(int i = 0; i < items.length; i++) {
                    PrintStream out = System.out;
                    new StringBuffer("[eo] item list= ").append(items[i]);
                }
                // While roundActive is set, the item is used at once without the turn checks
                // below. Item id 0 also adds 30 hp to player 0.
                if(roundActive) {
                    BaseScreen.clearKeys();
                    PlayerManager.players[currentPlayer].useItem(items[itemIndex], true, itemIndex);
                    if(items[itemIndex] == 0) {
                        PlayerManager.players[0].hp += 30;
                    }
                    itemMenuOpen = false;
                    return;
                }
                // Outside a round, an item is used only when no item is active yet, the slot holds
                // a non-negative id, and it is the local player's turn. In BattleScreen2 mode 7
                // the slot's itemFlags entry must also be non-zero.
                if(PlayerManager.players[currentPlayer].activeItem == -1 && items[itemIndex] >= 0 && items[itemIndex] != PlayerManager.players[currentPlayer].activeItem && PlayerManager.isMyTurn() && (BattleScreen2.mode != 7 || itemFlags[itemIndex] != 0)) {
                    PlayerManager.players[currentPlayer].useItem(items[itemIndex], false, itemIndex);
                    itemMenuOpen = false;
                }
                BaseScreen.clearKeys();
            }
            if(coreLG.GameCanvas.pointerReleased) {
                // The touch panel is 170x90 pixels, anchored 80 left and 33 above the screen
                // centre.
                int panelX = coreLG.GameCanvas.centerX - 80;
                int panelY = coreLG.GameCanvas.centerY - 33;
                if(coreLG.GameCanvas.isPointerIn(panelX, panelY, 170, 90)) {
                    // four slots per row, 40 pixels each
                    int slot;
                    // Each cell is 40 pixels, so a tap at (50,45) inside the panel gives slot
                    // (45/40)*4 + 50/40 = 4 + 1 = 5. Tapping a new cell only selects it, while
                    // tapping the selected cell marks key 5 as pressed, the flag the selection
                    // check above reads.
                    if((slot = ((coreLG.GameCanvas.pointerY - panelY) / 40 << 2) + (coreLG.GameCanvas.pointerX - panelX) / 40) != itemIndex) {
                        itemIndex = slot;
                    } else {
                        coreLG.GameCanvas.keyPressed[5] = true;
                    }
                    // The slot is clamped to 0..7, the size of itemFlags, however far the tap
                    // falls inside the 170x90 box.
                    if(itemIndex < 0) {
                        itemIndex = 0;
                    }
                    if(itemIndex > 7) {
                        itemIndex = 7;
                    }
                }
            }
            if(coreLG.GameCanvas.keyPressed[13]) {
                itemMenuOpen = false;
                BaseScreen.clearKeys();
            }
            return;
        }
        // Key 12 and a tap in the top-left 50x50 corner open the main menu. A tap in the next
        // 50x50 square opens the chat box and sets chatPending.
        if(coreLG.GameCanvas.keyPressed[12]) {
            openMainMenu();
            BaseScreen.clearKeys();
            return;
        }
        if(coreLG.GameCanvas.pointerReleased) {
            if(coreLG.GameCanvas.isPointerIn(0, 0, 50, 50)) {
                openMainMenu();
                return;
            }
            if(coreLG.GameCanvas.isPointerIn(50, 0, 50, 50)) {
                chatPending = true;
                BattleScreen2.chatBox.open();
                return;
            }
        }
        // Key 13, or a touch released in the top-right corner, switches to free-camera mode. The
        // next call then takes the Camera.mode 0 branch above.
        if(coreLG.GameCanvas.keyPressed[13]) {
            Camera.mode = 0;
            BaseScreen.clearKeys();
        }
        if(coreLG.GameCanvas.touchScreen && coreLG.GameCanvas.pointerReleased && coreLG.GameCanvas.isPointerIn(coreLG.GameCanvas.width - 50, 0, 50, 50)) {
            Camera.mode = 0;
            BaseScreen.clearKeys();
        }
        // The local fighter reads its own movement and firing keys only in follow-camera mode
        // (Camera.mode 1).
        if(Camera.mode == 1) {
            PlayerManager.players[currentPlayer].handleControls();
        }
    }
    
    /**
     * Builds the in-battle menu and shows it. Some entries appear only when their conditions are
     * met, and every action object receives this screen so it can change its state.
     */
    private void openMainMenu() {
        Vector vector = new Vector();
        vector.addElement(new MenuItem(Strings.modeOneLabel(), new SetModeOneAction(this)));
        vector.addElement(new MenuItem("LỰC MAX", new TimeLimitDialog(this)));
        vector.addElement(new MenuItem("V10 MENU", new SetModeTwoAction(this)));
        if(PlayerManager.isMyTurn()) {
            vector.addElement(new MenuItem(Strings.autoSaveLabel(), new AutoSaveAction(this)));
        }
        // The reset entry is offered only on the local player's turn, while the current fighter
        // has full health and has not used its reset yet.
        if(PlayerManager.isMyTurn() && PlayerManager.current().fullHealth && !PlayerManager.current().resetUsed) {
            vector.addElement(new MenuItem(Strings.resetCheatLabel(), new ResetCheatAction(this)));
        }
        vector.addElement(new MenuItem(Strings.toggleFlagLabel(), new ToggleFlagAction(this)));
        vector.addElement(new MenuItem(Strings.infoLabel(), new ShowInfoAction(this)));
        vector.addElement(new MenuItem(Strings.settingsLabel(), new ShowSettingsAction(this)));
        // The next-level entry needs the local player's turn, no active round, no pending
        // InputState, a fighter whose turn is active, and at least one of the actions that
        // startBattle sets to 3.
        if(PlayerManager.isMyTurn() && !roundActive && !InputState.active && PlayerManager.players[currentPlayer].turnActive && actionsLeft > 0) {
            vector.addElement(new MenuItem(Strings.nextLevelLabel(), new NextLevelAction(this)));
        }
        vector.addElement(new MenuItem(Strings.exitLabel(), new ExitGameAction(this)));
        coreLG.GameCanvas.menu.show(vector);
    }

    /**
     * Adds a marker that update and render will show, then waits for a frame through waitForFrame.
     */
    public static void addMarker(Mover mover) {
        markers.addElement(mover);
        waitForFrame();
    }

    /**
     * Marks the first marker with a matching id as removed and makes an explosion at its position.
     * That path returns at once, so waitForFrame runs only when no marker matched.
     */
    public static void removeMarker(int id) {
        for(int i = 0; i < markers.size(); i++) {
            Mover marker = (Mover)markers.elementAt(i);
            if(marker.id == id) {
                marker.removed = true;
                arena.explodeAt(marker.x, marker.y, (byte) 57);
                return;
            }
        }

        waitForFrame();
    }

    /**
     * Adds 2 to the turn manager's pending steps and raises the canvas sync flag. If this screen
     * is the one being shown, it then blocks the calling thread on GameLock.lock until another
     * thread calls notify on it. An interrupt also ends the wait, and the exception is dropped.
     */
    public static void waitForFrame() {
        turnManager.pendingSteps += 2;
        coreLG.GameCanvas.syncCounter = 0;
        coreLG.GameCanvas.syncPending = true;
        if(coreLG.GameCanvas.currentScreen == instance) {
            synchronized(GameLock.lock) {
                try {
                    GameLock.lock.wait();
                } catch(InterruptedException e) {}
            }
        }
    }

    /**
     * Clears every player slot, resets BattleScreen2's slots, and wakes one thread waiting in
     * waitForFrame. Anything that runs after this and indexes PlayerManager.players without a null
     * check will fail until the players are set up again.
     */
    private static void resetPlayers() {
        for(int i = 0; i < PlayerManager.slotCount; i++) {
            if(PlayerManager.players[i] != null) {
                PlayerManager.players[i] = null;
            }
        }
        BattleScreen2.instance.resetSlots();
        synchronized(GameLock.lock) {
            GameLock.lock.notify();
        }
    }

    /**
     * Advances one frame. It runs the scripted round checks, chat cooldown, the message queue, the
     * camera, items, the board, players, the shared animation counter, markers, sprites, the turn
     * manager, the status banner and the bubbles, in that order.
     */
    public final void update() {
        int i;
        Combatant combatant;
        if(roundActive) {
            // Each case watches for one condition while roundActive is set. When the condition is
            // met it sets battlePhase to -1, so its message is shown only once, and the attached
            // action decides what happens next.
            switch(battlePhase) {
                case 0:
                    if(!PlayerManager.players[0].moving) {
                        battlePhase = -1;
                        coreLG.GameCanvas.showMessage(Strings.rankingText(), new ShowRankingAction(this));
                    }
                    break;
                case 1:
                    if(PlayerManager.players[0].moveUsed > 20) {
                        battlePhase = -1;
                        coreLG.GameCanvas.keyHold[4] = false;
                        coreLG.GameCanvas.keyHold[6] = false;
                        coreLG.GameCanvas.showMessage(Strings.helpText(), new ShowHelpAction(this));
                    }
                    break;
                case 2:
                    if(PlayerManager.players[1].posY > 514) {
                        battlePhase = -1;
                        coreLG.GameCanvas.showMessage(Strings.modeThreeText(), new SetModeThreeAction(this));
                    }
                    break;
                case 3:
                    if(PlayerManager.players[currentPlayer].hp == 100 || PlayerManager.players[1].posY > Board.deathLine || PlayerManager.players[currentPlayer].posY > Board.deathLine) {
                        battlePhase = -1;
                        coreLG.GameCanvas.showMessage(Strings.resetGameText(), new ResetGameAction(this));
                    }
            }
        }
        
        
        if(cooldown > 0) { cooldown--; }
        BattleScreen2.chatBox.update();
        // When the head message's 40 frames run out, that message is dropped. The timer restarts
        // only if more messages are queued, so each message gets its own full display time.
        if(messageTimer > 0) {
            messageTimer--;
            if(messageTimer == 0) {
                if(messageQueue.size() > 0) {
                    messageQueue.removeElementAt(0);
                }
                if(messageQueue.size() > 0) {
                    messageTimer = messageDuration;
                }
            }
        }
        controller.update();
        itemMenu.update();
        Board.update();
        byte count = 0;
        boolean flag = false;
        // Each frame rebuilds PlayerManager.order from the front with the indices of players that
        // are in turn order. Entries at or after count keep values from earlier frames.
        for(i = 0; i < PlayerManager.players.length; i++) {
            combatant = PlayerManager.players[i];
            if(combatant != null) {
                combatant.update();
                if(combatant.inTurnOrder) {
                    PlayerManager.order[count] = i;
                    count++;
                }
                // flag ends up true if any player is still moving in a state other than 5. It is
                // used to detect when a shot has come to rest.
                if(combatant.moving && combatant.state != 5) {
                    flag = true;
                }
            }
        }

        // Every second tick, lastIndex counts 1..9 and then resets at 10. lastTick goes up while
        // lastIndex is at most 5 and down after that, so it runs 1,2,3,4,5,4,3,2,1 and then
        // restarts at 1 when both reset to 0.
        if(coreLG.GameCanvas.tick % 2 == 0) {
            if(++PlayerManager.lastIndex == 10) {
                PlayerManager.lastTick = 0;
                PlayerManager.lastIndex = 0;
            }
            if(PlayerManager.lastIndex <= 5) {
                PlayerManager.lastTick++;
            } else {
                PlayerManager.lastTick--;
            }
        }
        // Once a shot is pending and nothing is moving any more, the stop is sent to the network
        // and the current fighter's shooting flags are cleared, so it happens once per shot.
        if(InputState.pending && !flag) {
            Network.getInstance().sendStopped();
            PlayerManager.current().shooting = false;
            Combatant.fireActive = false;
            InputState.pending = false;
        }
        particleSystem.update();
        if(environment != null) {
            environment.update();
        }
        for(i = 0; i < markers.size(); i++) {
            Mover marker = (Mover)markers.elementAt(i);
            if(marker != null) {
                marker.update();
            }
        }
        for(i = 0; i < sprites.size(); i++) {
            ((Effect)sprites.elementAt(i)).update();
        }
        turnManager.update();
        // frameCount wraps to 0 after 10000. render only uses frameCount/2 % 2, so the wrap at
        // most shortens one blink.
        if(++frameCount > 10000) {
            frameCount = 0;
        }
        // The banner line rises 1 pixel per frame from mid-screen. Below y 50 it is hidden and
        // moved back to 15 pixels above the centre for the next time.
        if(statusVisible) {
            statusY--;
            if(statusY < 50) {
                statusVisible = false;
                statusY = coreLG.GameCanvas.height / 2 - 15;
            }
        }
        // Every 10 frames one more bubble is started: the first one in the list not yet started.
        // This staggers them 10 frames apart. effectTick stops counting while the list is empty.
        if(effectList.size() != 0) {
            effectTick++;
            if(effectTick == 10) {
                for(i = 0; i < effectList.size(); i++) {
                    Bubble bubble;
                    if(!(bubble = (Bubble)effectList.elementAt(i)).started) {
                        bubble.started = true;
                        break;
                    }
                }
                effectTick = 0;
            }
        }
        for(i = 0; i < effectList.size(); i++) {
            ((Bubble)effectList.elementAt(i)).update();
        }
    }

    /**
     * Looks for the slot whose playerId matches among the first 8 of BattleScreen2's slots and
     * queues a message from that player. For example, damage 25 becomes " +25" and -25 becomes "
     * -25", each followed by the unit label. Zero gives " -0".
     */
    public final void showDamageText(int damage, int playerIndex) {
        for(int slot = 0; slot < 8; ++slot) {
            if(((PlayerSlot) BattleScreen2.instance.slots.elementAt(slot)).playerId == playerIndex) {
                if(PlayerManager.players != null) {
                    if(damage > 0) {
                        addMessage(playerIndex, " +" + damage + Strings.unitLabel());
                    } else {
                        addMessage(playerIndex, " -" + (-damage) + Strings.unitLabel());
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows a result banner. It clears queued chat, stores the amount, restarts the banner's rise
     * from mid-screen and resets the turn manager. For action 0, the banner is shown and every
     * player's turn is stopped.
     */
    public final void showStatus(byte action, int amount) {
        messageQueue.removeAllElements();
        statusAmount = amount;
        statusY = coreLG.GameCanvas.height / 2;
        statusVisible = true;
        turnManager.reset();
        if(action == 0) {
            statusText = Strings.resultZeroText();
            for(int i = 0; i < PlayerManager.players.length; i++) {
                if(PlayerManager.players[i] != null) {
                    PlayerManager.players[i].turnActive = false;
                }
            }
        } else {
            // If the local player slot is empty, the method returns with the banner visible but
            // with statusText left unchanged.
            if(PlayerManager.players[currentPlayer] == null) {
                return;
            }
            boolean flag = true;
            // For action 1, flag equals the local fighter's firstTeam. For any other non-zero
            // action it is the opposite. So the loop below, which stops turns and makes living
            // first-team fighters celebrate, runs only for action 1.
            if(action == 1) {
                statusText = Strings.resultOneText();
                if(!PlayerManager.players[currentPlayer].firstTeam) {
                    flag = false;
                }
            } else {
                statusText = Strings.resultTwoText();
                if(PlayerManager.players[currentPlayer].firstTeam) {
                    flag = false;
                }
            }
            if(flag == PlayerManager.players[currentPlayer].firstTeam) {
                for(int i = 0; i < PlayerManager.players.length; i++) {
                    if(PlayerManager.players[i] != null) {
                        PlayerManager.players[i].turnActive = false;
                        if(PlayerManager.players[i].hp > 0) {
                            if(PlayerManager.players[i].firstTeam && action != 0) {
                                PlayerManager.players[i].celebrate();
                            } else if(!PlayerManager.players[i].firstTeam && action == 0) {
                                PlayerManager.players[i].celebrate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns seven burst points around a centre, with row 0 holding the x values and row 1 the y
     * values. For centre (100,200) the first point is (100,115) and the last is (90,200).
     */
    public static int[][] computeBlastPoints(int centerX, int centerY) {
        return new int[][] {
                {centerX, centerX + 30, centerX - 30, centerX, centerX, centerX + 10, centerX - 10},
                {centerY - 85, centerY - 70, centerY - 70, centerY - 70, centerY - 35, centerY, centerY}};
    }

    /**
     * A value of 1 clears hiddenFromView when it concerns the local player, and any other value
     * sets it. While it is set, render paints the view white instead of the world. The call then
     * waits for a frame.
     */
    public static void setPlayerVisibility(byte playerIndex, byte visible) {
        if(visible == 1) {
            if(playerIndex == currentPlayer) {
                hiddenFromView = false;
            }
        } else {
            PrintStream out = System.out;
            new StringBuffer("[eo] ").append(PlayerManager.players[playerIndex].name).append(" CAN NOT SEE");
            if(playerIndex == currentPlayer) {
                hiddenFromView = true;
            }
        }
        waitForFrame();
    }

    /**
     * Clears the player's pending flag and moves the camera to that player before waiting for a
     * frame.
     */
    public static void hidePlayer(byte playerIndex) {
        PlayerManager.players[playerIndex].pending = false;
        controller.focus(playerIndex);
        waitForFrame();
    }

    public static void activatePlayer(byte playerIndex) {
        controller.focus(playerIndex);
        waitForFrame();
    }

    /**
     * The meaning is inverted: 1 unblocks the player and any other value blocks it.
     */
    public static void setPlayerBlocked(byte playerIndex, byte blocked) {
        if(blocked == 1) {
            PlayerManager.players[playerIndex].blocked = false;
        } else {
            PlayerManager.players[playerIndex].blocked = true;
        }
        waitForFrame();
    }

    public static void setPlayerFlag(byte playerIndex) {
        PlayerManager.players[playerIndex].marked = true;
        waitForFrame();
    }

    /**
     * Draws the world in camera coordinates: background, environment, actors, bubbles, markers,
     * players, particles, items, overlay, sprites and the active effects. It then resets the
     * translation and draws the screen-space HUD: turn info, wind, item panel, icons, gauges,
     * touch controls, banner, name, camera hints, chat and dialog.
     */
    public final void render(Graphics g) {
        Graphics g2 = g;
        BattleScreen screen = this;
        // Camera.apply sets the world offset. This is why the world fills below start at Camera.x
        // and Camera.y to cover exactly the visible screen.
        Camera.apply(g2);
        if(!hiddenFromView) {
            if(mode != 2) {
                if(Board.background != null) {
                    Board.background.paint(g2);
                }
            } else {
                g2.setColor(6483442);
                g2.fillRect(Camera.x, Camera.y, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
            }
            if(screen.environment != null) {
                screen.environment.paintBack(g2);
            }
            for(int i = 0; i < Board.actors.size(); i++) {
                Actor actor = (Actor)Board.actors.elementAt(i);
                if(actor != null) {
                    actor.paint(g2);
                }
            }
            for(int i = 0; i < screen.effectList.size(); i++) {
                ((Bubble)screen.effectList.elementAt(i)).paint(g2);
            }
            if(dimScreen) { ScreenDimmer.dim(g2, Camera.x, Camera.y, coreLG.GameCanvas.width, coreLG.GameCanvas.height); }
        } else {
            // 16777215 is white (0xFFFFFF). While hiddenFromView is set, it replaces the
            // background, actors and bubbles, but markers, players and effects are still drawn
            // over it.
            g2.setColor(16777215);
            g2.fillRect(Camera.x, Camera.y, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
        }
        for(int i = 0; i < markers.size(); i++) {
            Mover marker = (Mover)markers.elementAt(i);
            // Markers are drawn only when they lie within 10 pixels outside the view. Their 28x15
            // image alternates between the two frames (rows y 0 and y 15), showing row 0 on every
            // third tick.
            if(marker != null && GameUtil.inRect(marker.x, marker.y, Camera.x - 10, Camera.y - 10, coreLG.GameCanvas.width + 20, coreLG.GameCanvas.height + 20)) {
                int frameY = (coreLG.GameCanvas.tick % 3 != 0 ? 1 : 0) * 15;

                g2.drawRegion(Effect.markerImage, 0, frameY, 28, 15, 0, marker.x, marker.y, 33);

            }
        }
        for(int i = 0; i < PlayerManager.players.length; i++) {
            Combatant combatant = PlayerManager.players[i];
            if(combatant != null) {
                combatant.paint(g2);
            }
        }
        particleSystem.paint(g2);
        itemMenu.paint(g2);
        if(!hiddenFromView && Board.showOverlay) {
            Sprites.draw(Board.overlay, g2);
        }
        for(int i = 0; i < sprites.size(); i++) {
            ((Effect)sprites.elementAt(i)).paint(g2);
        }
        if(screen.environment != null) {
            screen.environment.paint(g2);
        }
        // With a 240-pixel-wide canvas, the offset passes 340 after 12 frames (at 360). The circle
        // then resets and leaves seven type 7 effects at the points from computeBlastPoints.
        if(circleEffectActive) {
            g2.setColor(16777215);
            g2.fillArc(Camera.x + coreLG.GameCanvas.width / 2 - screen.circleOffset, Camera.y + coreLG.GameCanvas.width / 2 - screen.circleOffset, screen.circleSize, screen.circleSize, 0, 360);
            screen.circleOffset += 30;
            screen.circleSize += 60;
            if(screen.circleOffset > coreLG.GameCanvas.width + 100) {
                screen.circleOffset = 0;
                screen.circleSize = 0;
                int[][] points = computeBlastPoints(explosionX, explosionY);

                for(int i = 0; i < 7; i++) {
                    new Effect(points[0][i], points[1][i], (byte) 7);
                }
                circleEffectActive = false;
            }
        }
        // A flash spawns an effect every second frame until the shared counter reaches 10, which
        // gives 5 effects within 20 pixels of the point. Shake, hit and blast below do the same
        // with a 50-pixel spread and limits of 30 and 60 frames.
        if(flashActive) {
            screen.effectTimer++;
            if(screen.effectTimer % 2 == 0) {
                new Effect(flashX + GameUtil.random(-20, 20), flashY + GameUtil.random(-20, 20), (byte) 8);
            }
            if(screen.effectTimer == 10) {
                screen.effectTimer = 0;
                flashActive = false;
            }
        }
        if(shakeActive) {
            screen.effectTimer++;
            if(screen.effectTimer % 2 == 0) {
                new Effect(shakeX + GameUtil.random(-50, 50), shakeY + GameUtil.random(-50, 50), (byte) 14);
            }
            if(screen.effectTimer == 30) {
                screen.effectTimer = 0;
                shakeActive = false;
            }
        }
        if(hitActive) {
            screen.effectTimer++;
            if(screen.effectTimer % 2 == 0) {
                new Effect(hitX + GameUtil.random(-50, 50), hitY + GameUtil.random(-50, 50), (byte) 0);
            }
            if(screen.effectTimer == 60) {
                screen.effectTimer = 0;
                hitActive = false;
            }
        }
        if(blastActive) {
            screen.effectTimer++;
            if(screen.effectTimer % 2 == 0) {
                new Effect(blastX + GameUtil.random(-50, 50), blastY + GameUtil.random(-50, 50), (byte) 15);
            }
            if(screen.effectTimer == 60) {
                screen.effectTimer = 0;
                blastActive = false;
            }
        }
        // Undoing the current translation returns drawing to screen coordinates for the HUD.
        g2.translate(-g2.getTranslateX(), -g2.getTranslateY());
        // When Camera.borderState is 2, four 10-pixel red bars (16711680 is 0xFF0000) frame the
        // screen, shown for two frames and hidden for the next two.
        if(Camera.borderState == 2 && frameCount / 2 % 2 == 0) {
            g2.setColor(16711680);
            g2.fillRect(0, 0, coreLG.GameCanvas.width, 10);
            g2.fillRect(0, coreLG.GameCanvas.height - 10, coreLG.GameCanvas.width, 10);
            g2.fillRect(0, 0, 10, coreLG.GameCanvas.height);
            g2.fillRect(coreLG.GameCanvas.width - 10, 0, 10, coreLG.GameCanvas.height);
        }
        if(!roundActive) {
            turnManager.paint(g2);
        }
        g2.drawImage(windImage, coreLG.GameCanvas.width / 2, 20, 3);
        if(windStrength != 0) {
            g2.setColor(1403067);
            // The wedge is 40 degrees wide and centred on windAngle. The wobble moves between -1
            // and 6, so the arc's diameter pulses between 32 and 18 pixels while staying centred
            // on the wind image.
            g2.fillArc(coreLG.GameCanvas.width / 2 - 15 + screen.windWobble, 5 + screen.windWobble, 30 - 2 * screen.windWobble, 30 - 2 * screen.windWobble, windAngle - 20, 40);
        }
        if(!screen.wobbleDown) {
            screen.windWobble++;
        } else {
            screen.windWobble--;
        }
        // The wobble goes up until it passes 5 and then down until it drops below 0, so it changes
        // direction every 7 frames.
        if(screen.windWobble > 5) { screen.wobbleDown = true; }
        if(screen.windWobble < 0) { screen.wobbleDown = false; }
        g2.drawImage(wind2Image, coreLG.GameCanvas.width / 2, 20, 3);
        Fonts.normal.drawString(g2, String.valueOf(windStrength), coreLG.GameCanvas.width / 2, 12, 3);
        Fonts.normal.drawString(g2, (new StringBuffer("Góc: ")).append(windAngle).toString(), coreLG.GameCanvas.width / 2, 35, 3);
        // Touch screens get a header and a panel above the centre plus the back icon in the
        // top-left corner. Keypad devices get a panel strip at the centre line.
        if(screen.itemMenuOpen) {
            if(coreLG.GameCanvas.touchScreen) {
                BaseScreen.drawHeader(g2, coreLG.GameCanvas.centerY - 65, 4, 130, Strings.itemsTitle());
                drawItemPanel(g2, coreLG.GameCanvas.centerX - 67, coreLG.GameCanvas.centerY - 20);
                g2.drawImage(iconMenuImage, 25, 5, 0);
            } else {
                drawItemPanel(g2, coreLG.GameCanvas.centerX - 27, coreLG.GameCanvas.centerY);
            }
        }
        // The menu, chat and camera icons are drawn only when no menu, dialog or item panel is
        // open. In free-camera mode the camera icon blinks, visible for 4 of every 10 ticks.
        if(!coreLG.GameCanvas.menu.showing && coreLG.GameCanvas.dialog == null && !screen.itemMenuOpen) {
            if(!coreLG.GameCanvas.touchScreen) {
                g2.drawImage(iconMenuImage, 2, coreLG.GameCanvas.height - 10, 0);
                if(Camera.mode == 0) {
                    if(coreLG.GameCanvas.tick % 10 > 5) {
                        g2.drawImage(iconCamImage, coreLG.GameCanvas.width - 20, coreLG.GameCanvas.height - 18, 0);
                    }
                } else {
                    g2.drawImage(iconCamImage, coreLG.GameCanvas.width - 20, coreLG.GameCanvas.height - 18, 0);
                }
            } else {
                g2.drawImage(iconMenuImage, 25, 5, 0);
                g2.drawImage(BattleScreen2.chatIcon, 65, 5, 0);
                if(Camera.mode != 0 || coreLG.GameCanvas.tick % 10 > 5) {
                    g2.drawImage(iconCamImage, coreLG.GameCanvas.width - 20, 5, 0);
                }
            }
        }
        // The gauges are 49 pixels wide when full. The movement gauge shows (60 - moveUsed) of 60,
        // so with moveUsed 30 it draws 24 pixels. Power is out of 30, so power 20 draws 32 pixels.
        // Energy is out of 100.
        if(PlayerManager.isMyTurn() && PlayerManager.current() != null) {
            int barX = coreLG.GameCanvas.width >> 1;
            int barY = coreLG.GameCanvas.height - 20;
            int mark = PlayerManager.players[currentPlayer].lastPower;
            // Power only shows while the fighter is in state 3. In any other state the power gauge
            // is drawn empty.
            byte power = PlayerManager.players[currentPlayer].state != 3 ? 0 : PlayerManager.players[currentPlayer].power;
            gaugeSprite.drawFrame(1, barX - 63, barY + 5, 0, 0, g2);
            gaugeSprite.drawFrame(3, barX + 10, barY + 5, 0, 0, g2);
            g2.setClip(barX - 61, barY + 5, (60 - PlayerManager.players[currentPlayer].moveUsed) * 49 / 60, 13);
            gaugeSprite.drawFrame(0, barX - 63, barY + 5, 0, 0, g2);
            g2.setClip(barX + 2 + 10, barY + 5, power * 49 / 30, 13);
            gaugeSprite.drawFrame(2, barX + 10, barY + 5, 0, 0, g2);
            g2.setClip(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
            gaugeSprite.drawFrame(5, barX - 63, barY - 7, 0, 0, g2);
            g2.setClip(barX - 61, barY - 7, PlayerManager.players[currentPlayer].energy * 49 / 100, 13);
            gaugeSprite.drawFrame(4, barX - 63, barY - 7, 0, 0, g2);
            g2.setClip(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
            // A vertical tick marks the previous shot's power on the same 49-pixel scale, so
            // lastPower 15 puts it 24 pixels into the bar.
            if(mark > 0) {
                g2.setColor(16482175);
                g2.drawLine(barX + 12 + mark * 49 / 30, barY + 7, barX + 12 + mark * 49 / 30, barY + 14);
            }
            // Fighters with a second shot get a second power gauge 15 pixels higher, with its own
            // last-power marker.
            if(PlayerManager.players[currentPlayer].hasSecondShot) {
                barY = coreLG.GameCanvas.height - 35;
                mark = PlayerManager.players[currentPlayer].lastSecondPower;
                power = PlayerManager.players[currentPlayer].state != 3 ? 0 : PlayerManager.players[currentPlayer].secondPower;
                gaugeSprite.drawFrame(3, barX + 10, barY + 8, 0, 0, g2);
                g2.setClip(barX + 12, barY + 8, power * 49 / 30, 13);
                gaugeSprite.drawFrame(2, barX + 10, barY + 8, 0, 0, g2);
                g2.setClip(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
                if(mark > 0) {
                    g2.setColor(16482175);
                    g2.drawLine(barX + 12 + mark * 49 / 30, barY + 10, barX + 12 + mark * 49 / 30, barY + 17);
                }
            }
            barY = coreLG.GameCanvas.height - 17;
            int shownAngle = PlayerManager.players[currentPlayer].angle;
            g2.drawImage(angleImage, barX, barY + 2, 17);
            // Angles of 90 and above are shown mirrored, so a left-facing angle of 120 is
            // displayed as 60.
            Fonts.accent.drawString(g2, String.valueOf(shownAngle < 90 ? shownAngle : 180 - shownAngle), barX, barY + 4, 2);
            if(coreLG.GameCanvas.touchScreen) {
                g2.setClip(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
                if(!screen.controlsVisible) {
                    g2.drawImage(keypadBtnImage, keypadX, keypadY, 0);
                } else {
                    g2.drawImage(keypadBtn2Image, keypadX, keypadY, 0);
                }
                if(screen.controlsVisible) {
                    g2.drawImage(arrowBtnImage, rightBtnX, rightBtnY, 0);
                    // The one arrow image is reused for all four buttons. Drawn as-is it is the
                    // right button, and Sprite transforms 3 (ROT180), 6 (ROT270) and 5 (ROT90)
                    // turn it into the left, up and down buttons.
                    g2.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), 3, leftBtnX, leftBtnY, 20);
                    g2.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), 6, upBtnX, upBtnY, 0);
                    g2.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), 5, downBtnX, downBtnY, 0);
                    // While fire is held, the pressed image is drawn first, and the normal fire
                    // image is then drawn at the same position.
                    if(coreLG.GameCanvas.keyHold[5] || coreLG.GameCanvas.keyHold[5]) {
                        g2.drawImage(fireBtn2Image, fireBtnX, fireBtnY, 0);
                    }
                    g2.drawImage(fireBtn1Image, fireBtnX, fireBtnY, 0);
                }
            }
        }
        if(!statusText.equals("")) {
            Fonts.title.drawString(g2, statusText, coreLG.GameCanvas.width / 2, 80, 3);
            Fonts.normal.drawString(g2, (new StringBuffer(String.valueOf(Strings.amountLabel()))).append(": ").append(statusAmount).append(Strings.unitLabel()).toString(), coreLG.GameCanvas.width / 2, statusY, 3);
        }
        if(PlayerManager.current() != null) {
            String label;
            // The current player's name is drawn in a colour that depends on their team, and not
            // at all for bots. It sits 25 pixels lower on touch screens, below the icon row.
            if((label = PlayerManager.current().name) != null && !(PlayerManager.current() instanceof BotCombatant)) {
                (PlayerManager.current().firstTeam ? Fonts.secondary : Fonts.accent).drawString(g2, label, coreLG.GameCanvas.width - 16, ((coreLG.GameCanvas.touchScreen ? 25 : 0)) + 22, 2);
            }
        }
        g2.setClip(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
        if(Camera.mode == 0) {
            Fonts.normal.drawString(g2, Strings.cameraHint(), coreLG.GameCanvas.centerX, coreLG.GameCanvas.centerY - 15, 2);
            // The four edge arrows move by 2 pixels for half of every 10 ticks. The right arrow is
            // a mirrored copy, and the top and bottom arrows are the image rotated 90 and 270
            // degrees.
            int offset = coreLG.GameCanvas.tick % 10 > 4 ? 2 : 0;
            g2.drawImage(arrowImage, offset, coreLG.GameCanvas.centerY, 6);
            g2.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, coreLG.GameCanvas.width - offset, coreLG.GameCanvas.centerY, 10);
            g2.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5, coreLG.GameCanvas.centerX, offset + 25, 17);
            g2.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, coreLG.GameCanvas.centerX, coreLG.GameCanvas.height - 30 - offset, 33);
        }
        if(!BattleScreen2.chatBox.getText().equals("")) {
            BattleScreen2.chatBox.paint(g2);
        }
        g2.setClip(0, 0, coreLG.GameCanvas.width, coreLG.GameCanvas.height);
        // Only the head of the queue is shown. The timer counts down from messageDuration, so the
        // shift grows by one each frame.
        if(screen.messageQueue.size() != 0) {
            String message = (String) screen.messageQueue.elementAt(0);
            // the message slides in from the right over its first ten frames
            int shift = screen.messageDuration - screen.messageTimer;
            if(shift > 10) { shift = 10; }

            // Shifting right halves x every frame. On a 240-pixel screen the text starts at x 240
            // and then moves to 120, 60, 30, 15, 7, 3, 1 and 0, where it stays for the rest of its
            // time.
            int messageX = coreLG.GameCanvas.width >> shift;
            Fonts.normal.drawString(g2, message, messageX + 3, coreLG.GameCanvas.height - 14, 0);
        }
        if(coreLG.GameCanvas.dialog != null) {
            BaseScreen.drawDialog(g2);
        }
    }

    /**
     * Typed keys go to the chat box only on keypad devices, when no dialog is open and the camera
     * is following a player.
     */
    public final void handleKeyPress(int keyCode) {
        if(coreLG.GameCanvas.dialog == null && Camera.mode != 0 && !coreLG.GameCanvas.touchScreen) {
            BattleScreen2.chatBox.keyPressed(keyCode);
        }
    }

    public static void setWind(int dx, int dy) {
        windDx = dx;
        windDy = dy;
        // The y offset is negated before angleOf, matching the upward-positive convention used for
        // aiming. For dx 3 and dy 4, GameUtil.sqrt receives 25 to compute the strength.
        windAngle = GameUtil.normalizeAngle(GameUtil.angleOf(dx, -dy));
        windStrength = GameUtil.sqrt(dx * dx + dy * dy);
    }

    /**
     * The next screen is stored before super.show() runs, so BaseScreen can read it while showing.
     */
    public final void setNextScreen(BaseScreen nextScreen) {
        this.nextScreen = nextScreen;
        super.show();
    }

    private static void drawItemPanel(Graphics g, int x, int y) {
        // This branch only runs on keypad devices, so its touch-screen height test always gives
        // 36.
        if(!coreLG.GameCanvas.touchScreen) {
            g.setColor(16767817);
            g.fillRect(Camera.x, y - 1, coreLG.GameCanvas.width, coreLG.GameCanvas.touchScreen ? 43 : 36);
        }
        // In BattleScreen2 mode 7, itemFlags is passed so ItemData2 can show which slots may be
        // used. In other modes it receives null.
        ItemData2.drawItems(g, PlayerManager.players[currentPlayer].items, itemIndex, x, y, coreLG.GameCanvas.touchScreen, BattleScreen2.mode != 7 ? null : itemFlags);
        Fonts.normal.drawString(g, Strings.leftSoftLabel(), Camera.x + 5, Camera.y + coreLG.GameCanvas.height - Fonts.base.getHeight() - 4, 0);
        Fonts.normal.drawString(g, Strings.rightSoftLabel(), Camera.x + coreLG.GameCanvas.width - 5, Camera.y + coreLG.GameCanvas.height - Fonts.base.getHeight() - 4, 1);
    }

    /**
     * Queues a line prefixed with the sender's name, looked up in BattleScreen2 or, in mode 7, in
     * PlayerManager.
     */
    public final void addMessage(int playerId, String message) {
        if(BattleScreen2.mode != 7) {
            messageQueue.addElement((new StringBuffer(String.valueOf(BattleScreen2.instance.nameOf(playerId)))).append(": ").append(message).toString());
        } else {
            messageQueue.addElement((new StringBuffer(String.valueOf(PlayerManager.nameOf(playerId)))).append(": ").append(message).toString());
        }
        // The timer starts only when the queue is idle. A message that arrives while another is
        // shown waits for update to reach it.
        if(messageTimer == 0) {
            messageTimer = messageDuration;
        }
    }

    /**
     * These static helpers give code outside the class read and write access to the private
     * itemMenuOpen and actionsLeft fields of a given screen.
     */
    static void setItemMenuOpen(BattleScreen b, boolean open) {
        b.itemMenuOpen = open;
    }

    static int getActionsLeft(BattleScreen battle) {
        return battle.actionsLeft;
    }

    static void setActionsLeft(BattleScreen battle, int actions) {
        battle.actionsLeft = actions;
    }

    /**
     * The wind values are set by setWind and drawn by render. The button positions are computed by
     * the constructor and shared by handleInput's hit tests and render.
     */
    private static int windAngle, windStrength, keypadX, keypadY, leftBtnX, leftBtnY, rightBtnX, rightBtnY, upBtnX, upBtnY, downBtnX, downBtnY, fireBtnX, fireBtnY;
    public static boolean hiddenFromView;

    /**
     * Runs only when a battle is set up and the local player exists. It sends a leave request,
     * shows the leave text and then asks the network to refresh.
     */
    static void showTurnBanner() {
        if(gameState != null && PlayerManager.players != null && PlayerManager.players[currentPlayer] != null) {
            Network.getInstance().sendLeave();
            coreLG.GameCanvas.showInfo(Strings.leaveText());
            Network.getInstance().sendRefresh();
        }
    }
    
        /**
         * One flag per item slot (8 in cinitclone). In BattleScreen2 mode 7 a zero entry prevents
         * that slot's item from being used outside a round.
         */
        public static byte[] itemFlags;
        
        /**
         * Resets every static to null, zero or false. After this, cinitclone and a new startBattle
         * are needed before update, render or handleInput run again, because they use markers,
         * statusText and the subsystem fields without null checks.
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
            // statusText is null rather than empty here, so any equals call on it before
            // cinitclone or startBattle sets it again would throw.
            statusText = null;
            itemIndex = 0;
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
