/*
 * Represents one unit on a turn-based artillery battlefield: it keeps the unit's position, aim
 * angle, shot charge, health and item state, moves it over the terrain held by Board, and draws it
 * with its aim guide and floating texts. Each tick, update() runs animation, NPC walking, falling,
 * angle limits, flashes and relocation timeouts. handleInput() turns the held keys of the local
 * turn into aiming, walking and a charge sequence whose fire() reports the shot through
 * NetworkHolder. applyShot() places the unit from a shot's data and hands that data to the
 * launcher, and updateHp(), addExp() and addScore() show the results. Static fields hold images,
 * display settings kept in a record, and the limits maxPower, markIndex and angleLimit that every
 * instance reads; clears() empties them and cinitclone() restores defaults. GameLock.monitor is
 * notified when a relocation ends or a unit dies, so any code waiting on it can go on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Other classes read and write many of these public fields directly. ownerId is the index that is
 * compared with BattleScreen.currentPlayer and PlayerManager.currentPlayer to decide which unit is
 * under local control.
 */
public class Combatant {

    public boolean allied;
    /**
     * Set once when a fall ends inside zone 2. It is only ever set to true in this class, so the
     * zone test in updateFall stops after the first hit.
     */
    private boolean landed;
    /**
     * Shared by all units: fire() and applyShot() set it, and it is cleared when a unit falls more
     * than 200 pixels below the board or when clears() runs.
     */
    public static boolean fireActive = false;
    public boolean firing;
    /**
     * Raised by fire() and reset only by cinitclone() and clears().
     */
    public static boolean gunFiring = false;
    public boolean showIcon;
    public boolean visible = true;
    /**
     * The launcher code sets flags such as stuck, rooted and sticky; updateFall treats rooted
     * units as unable to fall unless they are dead.
     */
    public boolean stuck = false;
    public boolean exploding = false;
    public boolean rooted;
    public boolean sticky;
    public int shotCount;
    private int bulletId;
    public boolean aimSet;
    public boolean blocked;
    /**
     * Not written by this class.
     */
    public int prevX = 0;
    public int prevY = 0;
    /**
     * Drawn foot position in map pixels; sprites and the body are anchored bottom-centre on this
     * point.
     */
    public int posX;
    public int posY;
    /**
     * Updated only through setTrackPos, and only for the unit whose ownerId is the current player.
     */
    public int trackX;
    public int trackY;
    public boolean falling;
    /**
     * Eight item slots; useItem marks the used slot with -1 except in mode 7.
     */
    public int[] slots;
    /**
     * -1 means no item. useItem sets it to the applied item id, and fire(), clampItemAngle and
     * drawAimGuide branch on it.
     */
    public int itemType = -1;
    public boolean usingItem;
    public boolean itemBusy;
    /**
     * Copies of chargeTicks and releaseTicks taken by reportShot at the moment a shot is reported.
     */
    public int savedM = 0;
    public int savedN = 0;
    /**
     * Walking budget for player units: walk() refuses to move once it passes 60 and refunds a step
     * whenever a wall blocks the move.
     */
    public int moveSteps = 0;
    public int typeId;
    public byte ownerId;
    /**
     * Selects the sprite sheet and frame size, the angleLimit entry, which trajectory model
     * drawAimGuide uses, and several draw exclusions. Values of 11 and above start with angle 0.
     */
    public byte weaponType;
    public boolean hitSomething;
    /**
     * Armed by walking or by pendingStop; the next landing turns it into hitSomething.
     */
    public boolean pendingLand;
    /**
     * A request to start falling that update() holds back until InputState.busy is false.
     */
    public boolean pendingStop;
    public boolean enabled;
    /**
     * Used only by holdable shots: it becomes true when chargeTicks reaches maxPower, and
     * releaseTicks counts only after that.
     */
    private boolean charging = false;
    public boolean holding = false;
    /**
     * Counts ticks while the fire key is held; reportShot sends it together with releaseTicks.
     */
    public byte chargeTicks = 0;
    public byte releaseTicks = 0;
    /**
     * Upper bound for chargeTicks and also the length in pixels of the aim arrow offset and of the
     * guide's starting velocity.
     */
    public static int maxPower;
    /**
     * Tick count at which a held, holdable shot releases. It is also the trajectory step at which
     * guide kinds 6 and 8 branch, and the step whose label gets a different colour.
     */
    public static int markIndex;
    /**
     * Degrees, measured so that 0 points right, 90 up and 180 left; sin and cos of it scale the
     * aim arrow and the guide.
     */
    public int angle = 0;
    private int angleStep = 0;
    private int aimDx;
    private int aimDy;
    /**
     * Row in the sprite sheet. updateFrame picks 0 to 3 from the angle, walking cycles 4 and 5,
     * hurt uses 6, death 7, and celebrate cycles 8 and 9.
     */
    public int frame = 5;
    private int frameTimer;
    /**
     * 0 means facing left and 2 facing right; any other value matches neither branch of the angle
     * clamps.
     */
    public int facing = 2;
    /**
     * Field initialisers run before the constructor body, so this starts at 2 whatever facing the
     * constructor sets later.
     */
    private int lockedFacing = facing;
    /**
     * The code sets 1 while walking, 3 while charging, 2 after a release, 4 after applyShot, 5 in
     * die(), 7 in celebrate() and 8 in hurt(); 0 is restored after hurt, walking or item use.
     */
    public byte state = 0;
    public int timer;
    /**
     * Written by flight, carry and gunId 47 shots; this class does not read it.
     */
    public int animState = 1;
    public boolean autoFire = false;
    public int hp;
    public int maxHp;
    /**
     * Per-weaponType minimum angle when facing right, mirrored as 180 minus the entry when facing
     * left. The constructor indexes it, so it must be filled before any unit is built.
     */
    public static short angleLimit[] = null;
    private boolean hitNotified = false;
    private String damageText;
    private String expText;
    private String scoreText;
    /**
     * Bullet index from ItemData.bulletFor; -1 after a flight arrives, or the gunId given to
     * applyShot.
     */
    public byte gunIndex = 0;
    /**
     * Starts at 1 in fire() and is doubled by item 2.
     */
    private byte shotPower;
    /**
     * The HUD value that currentBar approaches in update(); setTargetBar also derives fullHealth
     * from it.
     */
    public byte targetBar;
    public byte currentBar;
    public boolean fullHealth;
    public boolean shielded;
    public boolean stunned;
    public boolean sparking;
    public boolean flashing;
    /**
     * Counts ticks of the flashing effect; reset to 0 at 20.
     */
    private int flashTimer;
    public boolean isNpc;
    /**
     * x last sent with sendMove, so a move is sent only when the position changed since then.
     */
    public short lastInputX;
    public String label;
    /**
     * Falling speed in pixels per tick: grows by moveStep every falling tick and resets to 0 on
     * landing, so each fall starts slow and speeds up.
     */
    private int moveAccum = 0;
    private int moveStep = 1;
    /**
     * Destination for NPC walking; update() steps posX toward nextX with walk().
     */
    public int nextX;
    public int nextY;
    public boolean relocating = false;
    private EquipFactory gunRenderer;
    /**
     * Ticks left until a dead unit emits its next particle.
     */
    private int shootCooldown = 100;
    public boolean carried = false;
    /**
     * Index into PlayerManager.players of the unit that carries this one.
     */
    private byte carrierSlot = -1;
    private boolean descending;
    private boolean ascending;
    /**
     * Where a carry returns to; set by the constructor and by startCarry.
     */
    public int homeX;
    public int homeY;
    public int aimTarget;
    /**
     * Flight goal and start point; updateFlight moves toward the goal and falls back to the start
     * when the unit runs past the board's right edge.
     */
    private int targetX;
    private int targetY;
    private int originX;
    private int originY;
    public boolean hasTarget = false;
    private int deltaX;
    private int deltaY;
    /**
     * Set when a flight reaches its goal and cleared by applyShot.
     */
    boolean arrived;
    /**
     * First solid y found below the flight goal, or Board.height if none.
     */
    public int landingY;
    /**
     * Ticks spent relocating; at 200 the unit jumps to relocateX/relocateY.
     */
    public int relocateTimer;
    public int relocateX;
    public int relocateY;
    public int pendingHpDelta;
    public int scratch;
    /**
     * Path arrays kept only from a gunId 43 shot and read back by a gunId 47 shot.
     */
    private short pathNodesA[][];
    private short pathNodesB[][];
    /**
     * Shared offsets stored by applyShot from the shot's data.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * Shared by all units; once true, handleInput ignores every key. It is set when a shot fires
     * on its own at full charge or release time and is reset only by clears().
     */
    public static boolean turnEnded;
    private int blinkFrame;
    /**
     * Shared by all units; paint counts 10 calls after it is raised and then lowers it.
     */
    public static boolean hitFlash;
    private static int flashCounter;
    private int animTick;
    private int animFrame;
    /**
     * Health bar fill in pixels, 0 to 25; paint clamps values above 25.
     */
    public int hpBar = 25;
    private boolean showDamage = false;
    private boolean showExp = false;
    private boolean showScore = false;
    /**
     * Vertical offsets of the floating damage, exp and score texts; they grow by one pixel per
     * paint until the text is dropped.
     */
    private int damageTimer;
    private int expTimer;
    private int scoreTimer;
    public int labelIndex;
    /**
     * Pixels moved per walking tick, replaced by 2 while stunned.
     */
    public byte moveSpeed = 1;
    /**
     * Shared by all drawCharacter calls, so the bob and float cycles advance on every call for any
     * unit drawn with types 13, 15 or 17.
     */
    private static int bobOffset;
    private static int bobTick;
    private static int armOffset;
    private static int sineTick;
    private static int sineOffset;
    public AnimatedSprite sprite;
    public Image overlayImage;
    private static Image aimArrow;
    private static Image armImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image injuredBodyImage;
    public static Image khiCauImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image gunBigImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image injuredImage;
    public static Image maImage;
    public static Image ma2Image;
    public static Image fireImage;
    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image spareImage;
    private static Image cannonImage;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;
    /**
     * Sheets indexed by weaponType. loadImages leaves indices 16, 17, 19, 20 and 22 to 24 empty,
     * which matches the types for which the constructor builds no AnimatedSprite.
     */
    public static Image sprites[];

    /**
     * Display options saved by saveSettings and restored by cinitclone. A negative
     * trajectoryLength means no step limit, and dotSpacing is the step interval of the guide
     * labels.
     */
    public static boolean showHpText;
    public static boolean showTrajectory;
    public static boolean showNames;
    public static short trajectoryLength;
    public static short dotSpacing;

    static {
        // The class registers itself and then sets its statics to their defaults.
        Static.regClass(43);
        cinitclone();
    }

    /**
     * Resets shared state to its defaults and then reads the saved options over them. If the
     * record is missing the defaults stay; an exception leaves any options read before it in place
     * and the rest at their defaults.
     */
    public static void cinitclone() {
        gunFiring = false;
        angleLimit = null;
        sprites = new Image[25];
        showHpText = true;
        showTrajectory = true;
        showNames = true;
        trajectoryLength = -1;
        dotSpacing = 1;
        // The cannon sheet comes from HitTester's static field and is drawn by paint over units at
        // full health.
        cannonImage = ((HitTester) null).cannonSheet;
        // Both limits start at 30 ticks.
        maxPower = 30;
        markIndex = 30;
        try {
            byte data[];
            if ((data = GameUtil.loadRecord("V9Data")) == null) {
                return;
            }
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream stream;
            // Three booleans and then two shorts, in the same order that saveSettings writes them;
            // changing one side without the other breaks loading.
            showHpText = (stream = new DataInputStream(input)).readBoolean();
            showTrajectory = stream.readBoolean();
            showNames = stream.readBoolean();
            trajectoryLength = stream.readShort();
            dotSpacing = stream.readShort();
            stream.close();
            input.close();
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the five display options to the same record that cinitclone reads; any exception is
     * swallowed and nothing is saved.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream stream;
            (stream = new DataOutputStream(output)).writeBoolean(showHpText);
            stream.writeBoolean(showTrajectory);
            stream.writeBoolean(showNames);
            stream.writeShort(trajectoryLength);
            stream.writeShort(dotSpacing);
            // Flushes so that every field is in the byte array before it is taken.
            stream.flush();
            GameUtil.saveRecord(output.toByteArray(), "V9Data");
            stream.close();
            output.close();
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the image statics from an archive in the given bytes; it must run before units are
     * constructed, because the constructor wraps sprites[weaponType].
     */
    public static void loadImages(byte data[]) {
        ImageArchive archive = new ImageArchive(data);
        // The aim arrow is shared with BattleScreen's image rather than read from the archive.
        aimArrow = ((BattleScreen) null).arrowImage;
        sprites[0] = archive.getImage("yellowP.png");
        sprites[1] = archive.getImage("cuteGirl.png");
        sprites[2] = archive.getImage("greenP.png");
        sprites[3] = archive.getImage("conKhiP.png");
        sprites[4] = archive.getImage("rocketer.png");
        sprites[5] = archive.getImage("robot.png");
        sprites[6] = archive.getImage("ga.png");
        sprites[7] = archive.getImage("tazz.png");
        sprites[8] = archive.getImage("apache.png");
        sprites[9] = archive.getImage("cowg.png");
        sprites[10] = archive.getImage("magenta.png");
        sprites[11] = archive.getImage("bosssmall.png");
        sprites[12] = archive.getImage("bossbig.png");
        bugGunImage = archive.getImage("bug_gun.png");
        bugBodyImage = archive.getImage("bug_body.png");
        bugLegImage = archive.getImage("bug_leg.png");
        fireImage = archive.getImage("fire.png");
        armImage = archive.getImage("arm.png");
        legImage = archive.getImage("leg.png");
        bodyImage = archive.getImage("body.png");
        injuredBodyImage = archive.getImage("body_injured.png");
        sprites[14] = archive.getImage("bossrobot.png");
        ufoImage = archive.getImage("UFO.png");
        ufoFireImage = archive.getImage("UFOFire.png");
        khiCauImage = archive.getImage("khicau.png");
        gunImage = archive.getImage("gun.png");
        bombImage = archive.getImage("bomb.png");
        fan1Image = archive.getImage("fan1.png");
        fan2Image = archive.getImage("fan2.png");
        gunBigImage = archive.getImage("gunbig.png");
        maImage = archive.getImage("ma.png");
        ma2Image = archive.getImage("ma2.png");
        backFanImage = archive.getImage("back_fan.png");
        frontFanImage = archive.getImage("front_fan.png");
        injuredImage = archive.getImage("injured.png");
        spiderImage = archive.getImage("spider.png");
        sprites[18] = archive.getImage("mainGun.png");
        sprites[21] = archive.getImage("eye.png");
        // Index 13 reuses the bug gun sheet and index 15 the arm sheet, so the same images serve
        // both the sprite table and the composite drawings in drawCharacter.
        sprites[13] = bugGunImage;
        sprites[15] = armImage;
    }

    /**
     * Builds a unit at (x, y) with full health equal to hp. It reads angleLimit and sprites, so
     * the statics must be set up first.
     */
    public Combatant(int typeId, byte ownerId, int x, int y, boolean isNpc, int facing, byte weaponType, EquipFactory gunRenderer, int hp) {
        this.typeId = typeId;
        this.ownerId = ownerId;
        this.isNpc = isNpc;
        this.facing = facing;
        this.weaponType = weaponType;
        this.gunRenderer = gunRenderer;
        // Types of 11 and above start at 0. Others face their limit: with angleLimit 20, facing
        // right gives 20 and facing left gives 160; a negative limit while facing right gives 0.
        angle = weaponType >= 11 ? 0 : facing == 2 ? angleLimit[this.weaponType] < 0 ? 0 : angleLimit[this.weaponType] : 180 - angleLimit[this.weaponType];
        // In mode 5 no unit is allied; otherwise even owner ids (0, 2, ...) are allied and odd
        // ones are not.
        allied = BattleScreen2.mode == 5 ? false : ownerId % 2 == 0;
        // With a renderer, the bullet id comes from its first part; without one bulletId stays 0.
        if (gunRenderer != null)
            bulletId = gunRenderer.parts[0].bulletId;
        PrintStream out = System.out;
        new StringBuffer("[co] ID BULLET = ").append(bulletId);
        // Frame width and height differ by type. Types 16, 17, 19, 20 and 22 to 26 get no
        // AnimatedSprite and are drawn only through the type-specific branches of drawCharacter.
        if (this.weaponType == 3)
            sprite = new AnimatedSprite(sprites[this.weaponType], 30, 32);
        else if (this.weaponType == 6)
            sprite = new AnimatedSprite(sprites[this.weaponType], 29, 24);
        else if (this.weaponType == 7)
            sprite = new AnimatedSprite(sprites[this.weaponType], 32, 32);
        else if (this.weaponType == 11)
            sprite = new AnimatedSprite(sprites[this.weaponType], 18, 19);
        else if (this.weaponType == 12)
            sprite = new AnimatedSprite(sprites[this.weaponType], 30, 28);
        else if (this.weaponType == 14)
            sprite = new AnimatedSprite(sprites[this.weaponType], 24, 30);
        else if (this.weaponType == 13)
            sprite = new AnimatedSprite(sprites[this.weaponType], 15, 15);
        else if (this.weaponType == 15)
            sprite = new AnimatedSprite(sprites[this.weaponType], 35, 40);
        else if (this.weaponType == 9)
            sprite = new AnimatedSprite(sprites[this.weaponType], 24, 24);
        else if (this.weaponType == 10)
            sprite = new AnimatedSprite(sprites[this.weaponType], 32, 32);
        else if (this.weaponType == 16)
            ;
        else if (this.weaponType == 18)
            sprite = new AnimatedSprite(sprites[this.weaponType], 21, 20);
        else if (this.weaponType == 17 || this.weaponType == 19)
            ;
        else if (this.weaponType == 21)
            sprite = new AnimatedSprite(sprites[this.weaponType], 12, 12);
        else if (this.weaponType == 20 || this.weaponType == 22 || this.weaponType == 23 || this.weaponType == 24 || this.weaponType == 25 || this.weaponType == 26)
            ;
        else
            sprite = new AnimatedSprite(sprites[this.weaponType], 24, 24);
        // A new unit starts falling, so its first updates drop it onto the ground below (x, y).
        falling = true;
        pendingStop = false;
        enabled = true;
        posX = x;
        posY = y;
        homeX = x;
        homeY = y;
        nextX = x;
        nextY = y;
        trackX = x;
        trackY = y;
        // Seeds the last sent x, so no move is sent until the unit actually walks.
        lastInputX = (short) x;
        itemType = -1;
        slots = new int[8];
        maxHp = hp;
        this.hp = hp;
        sparking = false;
    }

    /**
     * Starts the two-phase carry by the unit in the given slot and remembers the current position
     * as the point to return to.
     */
    public final void startCarry(byte carrier) {
        carried = true;
        carrierSlot = carrier;
        ascending = true;
        homeX = posX;
        homeY = posY;
    }

    public final void setAimTarget(int t) {
        aimSet = true;
        aimTarget = t;
    }

    /**
     * Moves a carried unit each tick. Phase one changes posY by +6 until it reaches 24 above the
     * carrier's posY; phase two changes it by -6 and drags the carrier 24 pixels behind until
     * homeY. Example: homeY 100 with the carrier at 200 clamps at 176, then returns to 100 with
     * the carrier at 124.
     */
    public final void updateCarry() {
        if (carried) {
            // Falling is held off during a carry so updateFall does not pull the unit to the
            // ground.
            falling = false;
            animState = 3;
            if (ascending) {
                posY += 6;
                if (posY >= PlayerManager.players[carrierSlot].posY - 24) {
                    posY = PlayerManager.players[carrierSlot].posY - 24;
                    ascending = false;
                    descending = true;
                }
            }
            if (descending) {
                posY -= 6;
                PlayerManager.players[carrierSlot].posY = posY + 24;
                PlayerManager.players[carrierSlot].nextY = posY + 24;
                // Reaching home ends the carry and asks for a redraw.
                if (posY <= homeY) {
                    posY = homeY;
                    nextY = homeY;
                    descending = false;
                    carried = false;
                    coreLG.instance.refresh = true;
                }
            }
        }
    }

    /**
     * Starts a flight from the current position; the unit faces right only when the goal is
     * strictly to the right, so a goal straight above or below counts as left.
     */
    public final void setFlightTarget(int fx, int fy) {
        hasTarget = true;
        targetX = fx;
        targetY = fy;
        originX = posX;
        originY = posY;
        if (targetX > originX) {
            animState = 1;
            facing = 2;
        } else {
            animState = 0;
            facing = 0;
        }
    }

    /**
     * Advances one flight step of about speed pixels toward the goal. Past the board's right edge
     * the unit wraps to x = -100, the goal becomes the flight's start and the tower phase is
     * reset.
     */
    public final void updateFlight(int speed) {
        if (posX >= Board.width) {
            posX = -100;
            targetX = originX;
            targetY = originY;
            ((Tower) null).phase = 0;
        }
        // trig values are fixed-point, scaled by 1024
        int direction = GameUtil.angleOf(targetX - posX, posY - targetY);
        // angleOf receives the y difference with the sign flipped, so stepY is negated back to
        // screen y. Example: speed 10 with the goal straight above gives direction 90, stepX 0 and
        // stepY -10.
        int stepX = (speed * GameUtil.cos(direction)) >> 10;
        int stepY = -((speed * GameUtil.sin(direction)) >> 10);
        Displacement step = new Displacement(stepX, stepY);
        deltaX = step.x;
        deltaY = step.y;
        posX += deltaX;
        posY += deltaY;
        // Arrival window of half a step on each side: with speed 8, x must lie in [goal-4,
        // goal+4), and y likewise, before the unit snaps onto the goal.
        if (posX < targetX + speed / 2 && posX >= targetX - speed / 2 && posY < targetY + speed / 2 && posY >= targetY - speed / 2) {
            posX = targetX;
            posY = targetY;
            landingY = targetY;
            // Scans down from the goal one pixel at a time to the first solid pixel, stopping at
            // Board.height.
            while (landingY < Board.height) {
                Board board = ((BattleScreen) null).arena;
                if (Board.isSolid(posX, landingY))
                    break;
                landingY++;
            }
            gunIndex = -1;
            arrived = true;
            hasTarget = false;
            coreLG.instance.refresh = true;
        }
    }

    /**
     * Per-tick logic. The order matters: state animation first, then the aim arrow, NPC walking,
     * the deferred fall, falling, the angle clamp, flashing and relocation.
     */
    public void update() {
        // The bar grows by 2 per tick and is clamped: from 10 toward 15 it shows 12, 14, then 16,
        // which is cut to 15. It shrinks in one step.
        if (PlayerManager.currentPlayer == ((BattleScreen) null).currentPlayer) {
            if (currentBar < targetBar)
                currentBar += 2;
            if (currentBar > targetBar)
                currentBar = targetBar;
        }
        switch (state) {
            case 5:
                // Dead units of types other than 23 to 26 emit a particle at the start of every
                // cycle of 101 ticks, since the cooldown counts 100 down to 0 and emits on the
                // next tick.
                if (weaponType != 23 && weaponType != 24 && weaponType != 25 && weaponType != 26)
                    if (shootCooldown <= 0) {
                        ((BattleScreen) null).particleSystem.emit(posX, posY - 8, (byte) 5);
                        shootCooldown = 100;
                    } else {
                        shootCooldown--;
                    }
                break;

            // Celebration alternates frames 8 and 9 every fifth tick, since frame 10 wraps back to
            // 8.
            case 7:
                frameTimer++;
                if (frameTimer > 4) {
                    frame++;
                    if (frame == 10)
                        frame = 8;
                    frameTimer = 0;
                }
                break;

            // Hurt lasts 26 ticks; the unit then either returns to state 0 with a frame chosen
            // from its angle, or dies if its health has run out.
            case 8:
                frameTimer++;
                if (frameTimer > 25) {
                    if (hp > 0) {
                        state = 0;
                        updateFrame();
                        frameTimer = 0;
                    } else {
                        die();
                    }
                }
                break;
        }
        // Aim arrow offset for paint, maxPower pixels along the angle; with maxPower 30 and angle
        // 90, aimDx is 0 and aimDy 30.
        aimDx = (maxPower * GameUtil.cos(angle)) >> 10;
        aimDy = (maxPower * GameUtil.sin(angle)) >> 10;
        // NPCs walk one step per tick toward nextX. Once x matches and the unit is in state 0, it
        // snaps straight to nextY.
        if (isNpc && !rooted && !blocked && !falling) {
            if (nextX < posX) {
                PrintStream out = System.out;
                new StringBuffer("[co] x= ").append(posX).append(" nextx= ").append(nextX);
                walk(false);
            } else
            if (nextX > posX) {
                PrintStream out = System.out;
                new StringBuffer("[co] x= ").append(posX).append(" nextx= ").append(nextX);
                walk(true);
            }
            if (nextX == posX && nextY != posY && state == 0)
                posY = nextY;
        }
        // The deferred fall starts only after input is no longer busy; arming pendingLand makes
        // the coming landing report hitSomething.
        if (pendingStop && !InputState.busy) {
            falling = true;
            pendingStop = false;
            pendingLand = true;
        }
        if (falling)
            updateFall();
        // Applies only the limit on the side the unit faces: left caps the angle at 180 minus the
        // limit, right raises it to the limit. No item must be active for this.
        if (!usingItem && weaponType <= 9 && weaponType != 15 && weaponType != 17) {
            if (facing == 0 && angle > 180 - angleLimit[weaponType])
                angle = 180 - angleLimit[weaponType];
            if (facing == 2 && angle < angleLimit[weaponType])
                angle = angleLimit[weaponType];
        }
        // The flash lasts 20 ticks and spawns a spark effect within 10 pixels around the body on
        // even ticks.
        if (flashing) {
            flashTimer++;
            if (flashTimer == 20) {
                flashTimer = 0;
                flashing = false;
                coreLG.instance.refresh = true;
            }
            if (coreLG.instance.tick % 2 == 0)
                new Effect(GameUtil.randomRange(posX - 10, posX + 10), GameUtil.randomRange(posY - 20, posY + 2), (byte) 10);
        }
        // A unit that walks onto its relocation point ends the relocation and wakes one thread
        // waiting on the lock.
        if ((state == 1 && posX == relocateX && posY == relocateY) && relocating) {
            relocating = false;
            PrintStream out = System.out;
            new StringBuffer("[co] DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(posX).append("y = ").append(posY);
            synchronized (GameLock.monitor) {
                GameLock.monitor.notify();
            }
        }
        // If walking has not reached the point within 200 ticks, the unit is placed there directly
        // and the waiting thread is woken anyway.
        if (relocating) {
            relocateTimer++;
            if (relocateTimer == 200) {
                relocateTimer = 0;
                posX = relocateX;
                posY = relocateY;
                relocateTimer = 0;
                relocating = false;
                synchronized (GameLock.monitor) {
                    GameLock.monitor.notify();
                }
            }
        }
    }

    /**
     * Keeps the angle inside the half-plane of the facing. With limit 20, left allows 91..160 and
     * right 20..89. If 180 minus the limit is below 91, the later check wins and the angle becomes
     * 91.
     */
    private void clampAngle() {
        if (facing == 0) {
            if (angle > 180 - angleLimit[weaponType])
                angle = 180 - angleLimit[weaponType];
            if (angle < 91)
                angle = 91;
        }
        if (facing == 2) {
            if (angle < angleLimit[weaponType])
                angle = angleLimit[weaponType];
            if (angle > 89)
                angle = 89;
        }
    }

    /**
     * Items 20, 22 and 23 replace the usual range. Item 20 allows 180..225 facing left and -45..0
     * facing right; item 22 pins 91 or 89 and shows frame 3; item 23 pins -269 or -89. All other
     * cases use clampAngle.
     */
    private void clampItemAngle() {
        if (usingItem) {
            if (facing == 0) {
                if (itemType == 20) {
                    if (angle > 225)
                        angle = 225;
                    if (angle < 180)
                        angle = 180;
                } else if (itemType == 22) {
                    if (angle != 91) {
                        angle = 91;
                        frame = 3;
                    }
                } else if (itemType == 23) {
                    // -269 is the same direction as 91 modulo 360, and -89 is the same as 271.
                    angle = -269;
                } else {
                    clampAngle();
                }
            }
            // A unit facing left has been handled above and leaves here; one facing right with
            // another item goes on to clampAngle at the end.
            if (facing != 2)
                return;
            if (itemType == 20) {
                if (angle > 0)
                    angle = 0;
                if (angle < -45)
                    angle = -45;
                return;
            }
            if (itemType == 22) {
                if (angle != 89) {
                    angle = 89;
                    frame = 3;
                }
                return;
            }
            if (itemType == 23) {
                angle = -89;
                return;
            }
        }
        clampAngle();
    }

    /**
     * Drops the unit each falling tick, pixel by pixel, until it meets solid ground. Below the
     * board it runs the out-of-map handling instead.
     */
    private void updateFall() {
        if (rooted || carried) {
            // Types 25 and 26 never fall while rooted or carried; if dead they explode and become
            // invisible.
            if (weaponType == 25 || weaponType == 26) {
                falling = false;
                pendingLand = false;
                if (state == 5) {
                    new Effect(posX, posY, (byte) 1);
                    visible = false;
                }
                return;
            }
            // Other rooted or carried units stop falling unless they are dead, so a dead rooted
            // unit still drops.
            if (state != 5) {
                falling = false;
                pendingLand = false;
                return;
            }
        }
        // Each tick moves at most |moveAccum| + 1 pixels. The accumulator is 1, 2, 3 on successive
        // ticks, so the fall moves 2, then 3, then 4 pixels unless ground stops it earlier.
        if (posY <= Board.height + 200) {
            moveAccum += moveStep;
            int steps = Math.abs(moveAccum);
            for (int k = 0; k <= steps; k++) {
                Board board = ((BattleScreen) null).arena;
                if (Board.isSolid(posX, posY)) {
                    moveAccum = 0;
                    falling = false;
                    // A landing after walking or a deferred fall counts as a hit; if the current
                    // player's weapon is type 15, the unit also becomes sticky.
                    if (pendingLand) {
                        hitSomething = true;
                        pendingLand = false;
                        if (PlayerManager.getCurrentPlayer().weaponType == 15)
                            sticky = true;
                    }
                    nextY = posY;
                    if (state != 1)
                        setTrackPos(posX, posY);
                    // Only the local current player using item 23, while not walking, busy or
                    // disabled, pushes its landing point to PlayerManager.
                    if (ownerId == ((BattleScreen) null).currentPlayer && state != 1 && !InputState.busy && enabled && itemType == 23)
                        PlayerManager.setPosition(ownerId, (short) posX, (short) posY);
                    return;
                }
                posY++;
            }

        } else {
            // More than 200 pixels below the board: the shared fire flag drops and the unit stops
            // falling.
            fireActive = false;
            if (pendingLand) {
                hitSomething = true;
                pendingLand = false;
                // Only the current player's living unit reports its fall, and hitNotified limits
                // that to once per unit.
                if (state != 5 && ((BattleScreen) null).currentPlayer == ownerId && !hitNotified) {
                    NetworkHolder.getInstance().sendFall((short) posX, (short) posY);
                    hitNotified = true;
                }
                falling = false;
                // Ends an active round through the network and marks it inactive so the turn end
                // is sent only once.
                if (((BattleScreen) null).roundActive) {
                    NetworkHolder.getInstance().sendTurnEnd((byte) 1);
                    ((BattleScreen) null).roundActive = false;
                }
            }
            nextY = posY;
            if (state != 1)
                setTrackPos(posX, posY);
        }
        // The zone test runs only while zones are active and only until it first succeeds.
        if (Board.zonesActive && !landed && Board.checkZone(posX, posY, (byte) 2)) {
            landed = true;
        }
    }

    /**
     * Reads the held keys for the local turn. Keys 2 and 8 aim, 4 and 6 walk, and 5 charges and
     * fires. It does nothing after turnEnded, while a dialog is open or while the unit is dead.
     */
    public final void handleInput() {
        if (turnEnded)
            return;
        if (coreLG.instance.dialog != null)
            return;
        // Input counts when the round is active, or for a non-NPC unit with autoFire set.
        if ((!isNpc && autoFire) || ((BattleScreen) null).roundActive)
            if (state != 5) {
                if (!((BaseScreen) null).touchMode) {
                    // Key 2 raises the angle when facing right and lowers it when facing left, so
                    // it always turns the aim upward. Releasing both aim keys resets the step to
                    // 1.
                    if (coreLG.instance.keyHeld[2] && !falling) {
                        if (facing == 2)
                            raiseAngle();
                        else
                            lowerAngle();
                    } else if (!coreLG.instance.keyHeld[8])
                        angleStep = 1;
                } else if (!coreLG.instance.keyHeld[8])
                    angleStep = 1;
                // Key 8 does the opposite of key 2 and turns the aim downward.
                if (!((BaseScreen) null).touchMode) {
                    if (coreLG.instance.keyHeld[8] && !falling) {
                        if (facing == 0)
                            raiseAngle();
                        else
                            lowerAngle();
                    } else if (!coreLG.instance.keyHeld[2])
                        angleStep = 1;
                } else if (!coreLG.instance.keyHeld[2])
                    angleStep = 1;
                // Without touch mode a walk key counts only when the other walk key and the fire
                // key are up. Touch mode hides the arrow hint on the first walk.
                if (!((BaseScreen) null).touchMode) {
                    if (coreLG.instance.keyHeld[4] && !falling && !coreLG.instance.keyHeld[6] && !coreLG.instance.keyHeld[5])
                        walk(false);
                } else if (coreLG.instance.keyHeld[4] && !falling) {
                    ((BaseScreen) null).showLeftArrow = false;
                    walk(false);
                }
                if (!((BaseScreen) null).touchMode) {
                    if (coreLG.instance.keyHeld[6] && !falling && !coreLG.instance.keyHeld[4] && !coreLG.instance.keyHeld[5])
                        walk(true);
                } else if (coreLG.instance.keyHeld[6] && !falling) {
                    ((BaseScreen) null).showRightArrow = false;
                    walk(true);
                }
                // Holding fire with no walk key: the first two ticks raise chargeTicks to 2, and
                // the third enters state 3 and decides whether the shot can be held.
                if (coreLG.instance.keyHeld[5] && !falling && !coreLG.instance.keyHeld[4] && !coreLG.instance.keyHeld[6]) {
                    coreLG.instance.keyPressed[12] = false;
                    coreLG.instance.keyPressed[13] = false;
                    // Holdable means ItemData allows it and no item is in use; with an item
                    // active, holding is only allowed if itemBusy is set.
                    if (state != 3 && chargeTicks > 1) {
                        state = 3;
                        gunIndex = ((ItemData) null).bulletFor(weaponType);
                        if (((ItemData) null).canHold(gunIndex) && !usingItem) {
                            holding = true;
                        } else if (itemBusy) {
                            holding = ((ItemData) null).canHold(gunIndex);
                        } else {
                            holding = false;
                        }
                        ((BattleScreen) null).hud.update();
                        PrintStream out = System.out;
                    } else if (!holding) {
                        // A non-holdable shot fires by itself when chargeTicks reaches maxPower,
                        // for example after 30 ticks, and the turn ends.
                        chargeTicks++;
                        if (chargeTicks >= maxPower) {
                            fire();
                            if (((ItemData) null).canHold(gunIndex))
                                holding = true;
                            ((BaseScreen) null).onFire();
                            turnEnded = true;
                        }
                    } else if (!charging) {
                        // A holdable shot first fills chargeTicks to maxPower and only then counts
                        // releaseTicks up to markIndex, at which point it fires by itself and ends
                        // the turn.
                        chargeTicks++;
                        if (chargeTicks >= maxPower)
                            charging = true;
                    } else {
                        releaseTicks++;
                        if (releaseTicks >= markIndex) {
                            fire();
                            charging = false;
                            ((BaseScreen) null).onFire();
                            turnEnded = true;
                        }
                    }
                } else {
                    // Releasing a non-holdable charge in state 3 fires it; releasing before state
                    // 3 throws the charge away.
                    if (!holding) {
                        if (chargeTicks > 1 && state == 3) {
                            state = 2;
                            fire();
                            ((BaseScreen) null).onFire();
                        } else {
                            chargeTicks = 0;
                        }
                    } else if (state == 3) {
                        // For a holdable shot the release marks charging, and the shot fires only
                        // once releaseTicks is above 1; before that the unit waits in state 3.
                        if (!charging) {
                            charging = true;
                        } else if (releaseTicks > 1) {
                            state = 2;
                            fire();
                            charging = false;
                            ((BaseScreen) null).onFire();
                        }
                    } else {
                        // Any other release without a charge clears both counters.
                        chargeTicks = 0;
                        releaseTicks = 0;
                    }
                }
                // Walking stops when the key for the current facing is up; the new x is sent only
                // if it differs from the last one sent.
                if (state == 1 && (!coreLG.instance.keyHeld[4] && facing == 0 || !coreLG.instance.keyHeld[6] && facing == 2)) {
                    state = 0;
                    updateFrame();
                    if (lastInputX != posX) {
                        PrintStream out = System.out;
                        new StringBuffer("[co] INPUT x= ").append((short) posX).append(" y= ").append((short) posY);
                        NetworkHolder.getInstance().sendMove((short) posX, (short) posY);
                    }
                    lastInputX = (short) posX;
                }
            }
    }

    /**
     * Turns the current charge into a reported shot. Items other than 2 map to fixed bullet codes
     * with power 1, while item 2 and units with no item report the weapon's own bullet.
     */
    private void fire() {
        autoFire = false;
        fireActive = true;
        firing = true;
        shotPower = 1;
        gunFiring = true;
        PrintStream out = System.out;
        new StringBuffer("[co] GUN= ").append(weaponType);
        // gunIndex is recomputed here so that a shot fired without passing through state 3 still
        // reports the weapon's bullet.
        gunIndex = ((ItemData) null).bulletFor(weaponType);
        switch (itemType) {
            case 1:
                reportShot((byte) 5, (byte) 1);
                return;

            case 2:
                // Item 2 doubles the power from 1 to 2 and then falls through to the weapon's own
                // bullet.
                shotPower <<= 1;
                break;

            case 6:
                reportShot((byte) 6, (byte) 1);
                return;

            case 7:
                reportShot((byte) 7, (byte) 1);
                return;

            case 8:
                reportShot((byte) 4, (byte) 1);
                return;

            case 9:
                reportShot((byte) 8, (byte) 1);
                return;

            case 11:
                reportShot((byte) 16, (byte) 1);
                return;

            case 16:
                reportShot((byte) 14, (byte) 1);
                return;

            case 17:
                reportShot((byte) 13, (byte) 1);
                return;

            case 18:
                reportShot((byte) 22, (byte) 1);
                return;

            case 19:
                reportShot((byte) 26, (byte) 1);
                return;

            case 20:
                reportShot((byte) 25, (byte) 1);
                return;

            case 21:
                reportShot((byte) 23, (byte) 1);
                return;

            case 22:
                reportShot((byte) 28, (byte) 1);
                return;

            case 23:
                reportShot((byte) 30, (byte) 1);
                return;

            case 24:
                reportShot((byte) 50, (byte) 1);
                return;

            case 25:
                reportShot((byte) 51, (byte) 1);
                return;

            case 26:
                reportShot((byte) 52, (byte) 1);
                return;

            case 27:
                reportShot((byte) 53, (byte) 1);
                return;

            case 28:
                reportShot((byte) 54, (byte) 1);
                return;

            case 29:
                reportShot((byte) 55, (byte) 1);
                return;

            case 30:
                reportShot((byte) 56, (byte) 1);
                return;

            case 31:
                reportShot((byte) 57, (byte) 1);
                return;

            default:
                break;
        }
        reportShot(gunIndex, shotPower);
    }

    /**
     * Places the unit at (onlyPoint, onlyPoint2) with the shot's angle and gun, hands the paths
     * and power to the item menu's launch, and enters state 4. Some gun ids also need the
     * follow-up handling below.
     */
    public final void applyShot(byte typeCode, byte playerId, short onlyPoint, short onlyPoint2, byte gunId, short pathNodesA[][], short pathNodesB[][], byte power, byte flag, short
            shortAngle, short newNodesA[][], short newNodesB[][], int offsetX, int offsetY) {
        firing = true;
        fireActive = true;
        arrived = false;
        // The local player's own unit drops autoFire so the applied shot is not fired again.
        if (PlayerManager.isLocalTurn() && ownerId == ((BattleScreen) null).currentPlayer)
            autoFire = false;
        lastInputX = onlyPoint;
        nextX = onlyPoint;
        posX = onlyPoint;
        nextY = onlyPoint2;
        posY = onlyPoint2;
        // Shared by all units: the last applied shot's offsets overwrite those of any earlier
        // shot.
        mapOffsetX = offsetX;
        mapOffsetY = offsetY;
        PrintStream out = System.out;
        new StringBuffer("[co] ASDASDASD=").append(pathNodesA.length);
        setTrackPos(onlyPoint, onlyPoint2);
        // For any gun except 36, the unit faces toward the first x of the first path: right if it
        // lies beyond the unit, left otherwise.
        if (gunId != 36)
            if (pathNodesA[0][0] > onlyPoint)
                facing = 2;
            else
                facing = 0;
        gunIndex = gunId;
        // The angle is taken from the shot and updateFrame may change facing again to match it.
        angle = shortAngle;
        updateFrame();
        ((BattleScreen) null).itemMenu.launch(typeCode, playerId, gunId, pathNodesA, pathNodesB, power, flag, newNodesA, newNodesB, bulletId);
        state = 4;
        // Gun 35 marks the unit as exploding.
        if (gunId == 35)
            exploding = true;
        // Gun 43 keeps both path arrays for a later gun 47 and moves the player 100 pixels past
        // the board's right edge, at the first y of pathNodesB.
        if (gunId == 43) {
            this.pathNodesA = pathNodesA;
            this.pathNodesB = pathNodesB;
            PlayerManager.moveTo(playerId, (short) (Board.width + 100), pathNodesB[0][0]);
        }
        // Gun 44 gives the tower the last x of the first path as its target.
        if (gunId == 44)
            ((Tower) null).targetX = pathNodesA[0][pathNodesA[0].length - 1];
        // Gun 47 picks animState from the direction toward point [2][3] of the stored paths. Any
        // exception from that lookup, for example when no arrays were stored, ends the method
        // without a change.
        if (gunId == 47) {
            try {
                switch (((HitTester) null).directionOf(posX, posY, this.pathNodesA[2][3], this.pathNodesB[2][3])) {
                    case 0:
                        animState = 0;
                        return;

                    case 1:
                        animState = 1;
                        break;

                    case 2:
                        animState = 2;
                        return;

                    case 3:
                        animState = 3;
                        return;

                    default:
                        break;
                }
                return;
            } catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Throws four particles from 12 pixels above the feet, two with rightward and two with
     * leftward horizontal speed, all moving up at 4 to 8 pixels, and resets the shared counter so
     * the screen redraws.
     */
    public final void spawnDebris() {
        ((BattleScreen) null).particleSystem.emitMoving(posX, posY - 12, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 20);
        ((BattleScreen) null).particleSystem.emitMoving(posX, posY - 12, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte) 20);
        ((BattleScreen) null).particleSystem.emitMoving(posX, posY - 12, -GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 20);
        ((BattleScreen) null).particleSystem.emitMoving(posX, posY - 12, -GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte) 20);
        coreLG.instance.counter = 0;
        coreLG.instance.refresh = true;
    }

    /**
     * An active round sends the shot directly; otherwise it is sent as a request. Both carry
     * position, angle, both tick counters and power.
     */
    private void reportShot(byte bulletType, byte power) {
        if (((BattleScreen) null).roundActive)
            NetworkHolder.getInstance().sendShot(bulletType, (short) posX, (short) posY, (short) angle, chargeTicks, releaseTicks, power);
        else
            NetworkHolder.getInstance().sendShotRequest(bulletType, (short) posX, (short) posY, (short) angle, chargeTicks, releaseTicks, power);
        savedM = chargeTicks;
        savedN = releaseTicks;
    }

    /**
     * Two-step item use. A local call (pendingSet false) sends the item id, empties the slot and
     * marks usingItem. The call with pendingSet true applies the item's effects and flags, sets
     * itemType and consumes one from the inventory.
     */
    public final void useItem(int itemId, boolean pendingSet, int itemSlot) {
        if (pendingSet) {
            switch (itemId) {
                case 0:
                case 2:
                case 32:
                case 33:
                    // Ids 0, 2, 32 and 33 are busy items; the shot-type ids below clear itemBusy,
                    // which later decides whether their shot may be held.
                    itemBusy = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    itemBusy = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                // Item 3 stuns and shows its ground effect unless a shield is already active.
                case 3:
                    itemBusy = true;
                    stunned = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    if (!shielded)
                        new Effect(posX, posY, (byte) 4, ownerId, (byte) itemId);
                    break;

                // Shield items set shielded before the common code below, so their own use skips
                // the type 3 effect.
                case 4:
                case 34:
                    itemBusy = true;
                    shielded = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    new Effect(posX, posY, (byte) 4, ownerId, (byte) itemId);
                    break;

                case 5:
                    itemBusy = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                case 10:
                    itemBusy = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                // Item 20 starts level in the facing direction; items 22 and 23 preset 89 and -89,
                // which the clamp later adjusts to the facing.
                case 20:
                    if (facing == 2)
                        angle = 0;
                    if (facing == 0)
                        angle = 180;
                    itemBusy = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                case 22:
                    angle = 89;
                    itemBusy = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                case 23:
                    angle = -89;
                    itemBusy = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    break;

                case 35:
                    itemBusy = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) itemId);
                    new Effect(posX, posY, (byte) 4, ownerId, (byte) itemId);
                    break;

                // Id 100 shows effect 38, is never taken from the inventory and keeps any charging
                // state.
                case 100:
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) 38);
                    break;

                default:
                    break;
            }
            // Common to every applied item: the unit returns to state 0 and its charge counters
            // are cleared.
            itemType = itemId;
            PrintStream out = System.out;
            new StringBuffer("[co] ITEM USE= ").append(itemType);
            state = 0;
            if (!shielded)
                new Effect(posX, posY - 12, (byte) 3, ownerId, (byte) itemId);
            // Only the current player's unit spends an inventory item.
            if (ownerId == ((BattleScreen) null).currentPlayer && itemId != 100) {
                Inventory.get(itemId).count--;
            }
            chargeTicks = releaseTicks = 0;
            if (itemType != 100)
                if (charging)
                    charging = false;
        } else {
            // A second request is ignored while an item is already in use.
            if (usingItem)
                return;
            NetworkHolder.getInstance().sendUseItem((byte) itemId);
            // Mode 7 keeps the slot filled after use.
            if (BattleScreen2.mode != 7)
                slots[itemSlot] = -1;
            usingItem = true;
        }
    }

    /**
     * Draws the unit, its bar, label, floating texts and aim aids. A hidden or far off-screen unit
     * only gets an edge marker, and only if it is an enemy.
     */
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // A unit is treated as off-screen once its x is 75 or more pixels beyond either side of
        // the camera, or when it belongs to another player while hiddenFromView is set.
        if ((ownerId != ((BattleScreen) null).currentPlayer && ((BattleScreen) null).hiddenFromView) || posX <= ((Camera) null).x - 75 || posX - 75 >= ((Camera) null).x + coreLG.instance.width) {
            // off-screen enemy: blinking marker clamped to the screen edge
            if (ownerId != PlayerManager.currentPlayer && PlayerManager.getCurrentPlayer().allied != allied) {
                // The marker is drawn only when the point lies on or beyond the inner box
                // [cam.x+5, cam.x+w-10] by [cam.y+20, cam.y+h-30]. It is clamped into that box and
                // drawn as a red 2x2 dot, with an outline on ticks 6 to 9 of every 10.
                int markX = posX;
                int markY = posY - 12;
                if (markX <= ((Camera) null).x + 5 || markX >= ((Camera) null).x + coreLG.instance.width - 10 || markY <= ((Camera) null).y + 20
                        || markY >= ((Camera) null).y + coreLG.instance.height - 30) {
                    if (markX < ((Camera) null).x + 5)
                        markX = ((Camera) null).x + 5;
                    else if (markX > ((Camera) null).x + coreLG.instance.width - 10)
                        markX = ((Camera) null).x + coreLG.instance.width - 10;
                    if (markY < ((Camera) null).y + 20)
                        markY = ((Camera) null).y + 20;
                    else if (markY > ((Camera) null).y + coreLG.instance.height - 30)
                        markY = ((Camera) null).y + coreLG.instance.height - 30;
                    g.setColor(16711680);
                    g.fillRect(markX, markY, 2, 2);
                    if (coreLG.instance.tick % 10 > 5)
                        g.drawRect(markX - 2, markY - 2, 5, 5);
                }
            }
        } else if (BattleScreen2.mode != 7 || (BattleScreen2.mode == 7 && state != 5 && hp != 0)) {
            // The body and bar are skipped only for a shielded unit of another player on the
            // opposite side, and only while statusText is empty.
            if (!((BattleScreen) null).statusText.equals("") || !shielded || ownerId == ((BattleScreen) null).currentPlayer || allied == PlayerManager.players[((BattleScreen) null).currentPlayer].allied) {

                // A living unit of type below 11 at full health gets the cannon overlay, a 41x47
                // region cycling four frames and advancing every second paint.
                if (state != 5 && weaponType < 11 && fullHealth) {
                    animTick++;
                    if (animTick == 2) {
                        animTick = 0;
                        animFrame++;
                        if (animFrame > 3)
                            animFrame = 0;
                    }
                    g.drawRegion(cannonImage, 0, animFrame * 47, 41, 47, 0, posX, posY, 33);
                }

                // While hurt the body keeps the facing passed to hurt(), even if the unit turns.
                int drawFacing = facing;
                if (state == 8)
                    drawFacing = lockedFacing;

                // Types 15, 16, 17, 19 and 21 to 24 skip the body, effects and blink logic here.
                if (weaponType != 15 && weaponType != 16 && weaponType != 17 && weaponType != 19 && weaponType != 21 && weaponType != 22 && (weaponType != 23 && weaponType != 24)) {
                    if (BattleScreen2.mode != 7 || (BattleScreen2.mode == 7 && state != 5 && hp != 0)) {
                        if (gunRenderer != null)
                            gunRenderer.draw(g, drawFacing, frame, posX, posY);
                        else {
                            sprite.draw(frame, posX, posY, drawFacing, 33, g);
                        }
                        // The overlay sits left of the centred label, half the label's width plus
                        // 5 pixels, and 37 pixels above the feet.
                        if (overlayImage != null && ((BattleScreen) null).sessionActive)
                            g.drawImage(overlayImage, (posX - ((allied ? ((Fonts) null).allyFont : ((Fonts) null).enemyFont).stringWidth(label) >> 1) - 5), (posY - 15 - 22), 33);
                    }
                    // The counter is shared by all units, so the flash ends after 10 paints of any
                    // units, not 10 of this one.
                    if (hitFlash)
                        if (++flashCounter == 10) {
                            flashCounter = 0;
                            hitFlash = false;
                        }
                    // A sparking unit spawns a spark every fifth tick within 10 pixels around its
                    // body.
                    if (sparking && coreLG.instance.tick % 5 == 0)
                        new Effect(GameUtil.randomRange(posX - 10, posX + 10), GameUtil.randomRange(posY - 20, posY + 2), (byte) 10);

                    // On the current player's turn with an empty item menu, blinkFrame alternates
                    // 0 and 1 on even ticks.
                    if (((BattleScreen) null).itemMenu.count == 0 && ownerId == ((BattleScreen) null).currentPlayer && coreLG.instance.tick % 2 == 0) {
                        blinkFrame++;
                        if (blinkFrame == 2) {
                            blinkFrame = 0;
                        }
                    }
                }
                // The bar and texts show only while statusText is empty.
                if (((BattleScreen) null).statusText.equals("")) {

                    // The bar sits 35 pixels above the feet, or 41 for type 10. It is 25 pixels
                    // wide, green above 16, orange from 9 to 16 and red at 8 or less; hpBar 12,
                    // for example, fills 12 orange pixels.
                    if (weaponType != 15 && state != 5 && (hp > 0)) {
                        byte barOffset = 40;
                        if (weaponType == 10)
                            barOffset = 46;
                        g.setColor(16777215);
                        g.fillRect(posX - 15, posY + 5 - barOffset, 25, 4);
                        if (hpBar > 16)
                            g.setColor(65280);
                        else if (hpBar > 8)
                            g.setColor(16744512);
                        else
                            g.setColor(16711680);
                        // The colour is chosen before this clamp, so a value above 25 still shows
                        // green.
                        if (hpBar > 25) {
                            hpBar = 25;
                        }
                        g.fillRect(posX - 15, posY + 5 - barOffset, hpBar, 4);
                        g.setColor(0);
                        g.drawRect(posX - 15, posY + 5 - barOffset, 25, 4);
                        if (showHpText) {
                            ((Fonts) null).hpFont.drawString(g, new StringBuffer("HP: ").append(hp).append("/").append(maxHp).toString(), posX, posY + 5 - barOffset - 23, 2);
                        }
                    }
                }
                // The current player's label blinks, showing on ticks 6 to 9 of every 10; other
                // labels stay steady. Towers show neither label nor icon.
                if (((BattleScreen) null).statusText.equals("") && !(this instanceof Tower)) {
                    if (PlayerManager.currentPlayer == ownerId) {
                        if (coreLG.instance.tick % 10 > 5) {
                            (allied ? ((Fonts) null).allyFont : ((Fonts) null).enemyFont).drawString(g, label, posX, posY - 44, 2);
                        }
                    } else {
                        (allied ? ((Fonts) null).allyFont : ((Fonts) null).enemyFont).drawString(g, label, posX, posY - 44, 2);
                    }
                    int icoY;
                    icoY = 27;
                    if (weaponType == 10)
                        icoY = 35;
                    BattleScreen2.drawIcon(g, labelIndex, posX, posY - icoY, 3);
                }
            }
            // Floating texts are drawn even for shielded enemies whose body was skipped.
            drawDamage(g);
            // The exp text starts 30 pixels up and rises one pixel per paint until it passes 200,
            // so it lasts about 171 paints.
            if (showExp) {
                g.setColor(16711680);
                ((Fonts) null).expFont.drawString(g, expText, posX, posY - expTimer, 3);
                expTimer++;
                if (expTimer > 200) {
                    showExp = false;
                    expText = "";
                }
            }
            if (showScore) {
                ((Fonts) null).expFont.drawString(g, scoreText, posX, posY - scoreTimer, 3);
                g.drawImage(((BaseScreen) null).scoreIcon, posX + 20, (posY - scoreTimer) + 10, 3);
                scoreTimer++;
                if (scoreTimer > 200) {
                    showScore = falling;
                    scoreText = "";
                }
            }
            // The aim arrow shows only for the local current player's unit while it is not hurt,
            // and not for towers.
            if (PlayerManager.isLocalTurn() && ((BattleScreen) null).currentPlayer == ownerId && state != 8 && !(this instanceof Tower))
                g.drawImage(aimArrow, posX + aimDx, (posY - aimDy) - 11, 3);

            g.setColor(0);
        }
        // The icon and the aim guide are drawn even when the unit is off-screen.
        if (showIcon)
            g.drawImage(((Effect) null).iconImage, posX, posY - 12, 3);
        if (PlayerManager.isLocalTurn() && PlayerManager.currentPlayer == ownerId)
            drawAimGuide(g);
    }

    /**
     * Draws the predicted path of the current shot for weapon types 0 to 9 when showTrajectory is
     * on. Listed items override the weapon's model, unlisted items fall back to it, and items 18
     * and 23 draw nothing.
     */
    private void drawAimGuide(Graphics g) {
        if (weaponType <= 9 && showTrajectory) {
            // The path starts 20 pixels along the angle from a point 12 pixels above the feet,
            // with velocity maxPower along the angle and y negated for screen coordinates.
            int startX = posX + ((20 * GameUtil.cos(angle)) >> 10);
            int startY = (posY - 12) - ((20 * GameUtil.sin(angle)) >> 10);
            int velX = (maxPower * GameUtil.cos(angle)) >> 10;
            int velY = -((maxPower * GameUtil.sin(angle)) >> 10);
            int windX;
            int windY;
            if (usingItem) {
                switch (itemType) {
                    case 1:
                        drawTrajectory(g, 0, startX, startY, velX, velY, 0, 0, 80, 65280);
                        return;

                    case 6:
                        // Wind enters as a percentage of BattleScreen's wind. With windDx 50 at 70
                        // percent, windX is 35, and drawTrajectory adds 1 to the x velocity about
                        // every third step.
                        windX = (((BattleScreen) null).windDx * 70) / 100;
                        windY = (((BattleScreen) null).windDy * 70) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 90, 16711680);
                        return;

                    case 7:
                        windX = (((BattleScreen) null).windDx * 70) / 100;
                        windY = (((BattleScreen) null).windDy * 70) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 80, 16711680);
                        return;

                    case 8:
                        drawTrajectory(g, 0, startX, startY, velX, velY, 0, 0, 80, 16711680);
                        return;

                    case 9:
                        windX = (((BattleScreen) null).windDx * 70) / 100;
                        windY = (((BattleScreen) null).windDy * 70) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 70, 16776960);
                        return;

                    case 11:
                        drawTrajectory(g, 0, startX, startY, velX, velY, 0, 0, 100, 16711680);
                        return;

                    case 16:
                        windX = (((BattleScreen) null).windDx * 10) / 100;
                        windY = (((BattleScreen) null).windDy * 10) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 50, 16711680);
                        return;

                    case 17:
                        windX = (((BattleScreen) null).windDx * 50) / 100;
                        windY = (((BattleScreen) null).windDy * 50) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 120, 16776960);
                        return;

                    case 18:
                        return;

                    case 19:
                        windX = (((BattleScreen) null).windDx * 30) / 100;
                        windY = (((BattleScreen) null).windDy * 30) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 60, 16776960);
                        return;

                    case 20:
                        // Item 20 passes negative gravity, so its guide curves upward instead of
                        // down.
                        drawTrajectory(g, 0, startX, startY, velX, velY, 0, 0, -50, 16711680);
                        return;

                    case 21:
                        windX = (((BattleScreen) null).windDx * 20) / 100;
                        windY = (((BattleScreen) null).windDy * 20) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 100, 16776960);
                        return;

                    case 22:
                        // Item 22 starts with half the vertical speed and little gravity.
                        drawTrajectory(g, 0, startX, startY, velX, velY / 2, 0, 0, 20, 16776960);
                        return;

                    case 23:
                        return;

                    case 25:
                        windX = (((BattleScreen) null).windDx * 5) / 100;
                        windY = (((BattleScreen) null).windDy * 5) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 60, 16776960);
                        return;

                    case 26:
                        windX = (((BattleScreen) null).windDx * 10) / 100;
                        windY = (((BattleScreen) null).windDy * 10) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 100, 16711680);
                        return;

                    case 28:
                        drawTrajectory(g, 0, startX, startY, velX, velY, 0, 0, 80, 16776960);
                        return;

                    case 29:
                        windX = (((BattleScreen) null).windDx * 6) / 100;
                        windY = (((BattleScreen) null).windDy * 6) / 100;
                        drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 60, 16776960);
                        return;

                    // Item 30 draws three paths at angle-5, angle and angle+5 degrees, each with
                    // its own start point.
                    case 30: {
                        windX = (((BattleScreen) null).windDx * 70) / 100;
                        windY = (((BattleScreen) null).windDy * 70) / 100;
                        int dir = angle - 5;
                        for (int n = 0; n < 3; n++) {
                            drawTrajectory(g, 0, posX + ((20 * GameUtil.cos(dir)) >> 10), (posY - 12) - ((20 * GameUtil.sin(dir)) >> 10), (maxPower * GameUtil.cos(dir)) >> 10, -((maxPower * GameUtil.sin(dir)) >> 10), windX, windY, 70, 16776960);
                            dir += 5;
                        }

                        return;
                    }

                    case 31:
                        drawTrajectory(g, 0, startX, startY, velX, velY, 0, 0, 120, 16776960);
                        return;

                    default:
                        break;
                }
            }
            // The weapon type is passed as the kind, but drawTrajectory changes its behaviour only
            // for kinds 6, 7, 8 and 9.
            switch (weaponType) {
                case 0:
                    windX = (((BattleScreen) null).windDx * 80) / 100;
                    windY = (((BattleScreen) null).windDy * 80) / 100;
                    drawTrajectory(g, 0, startX, startY, velX, velY, windX, windY, 100, 255);
                    break;

                case 1:
                    windX = (((BattleScreen) null).windDx * 50) / 100;
                    windY = (((BattleScreen) null).windDy * 50) / 100;
                    drawTrajectory(g, 1, startX, startY, velX, velY, windX, windY, 50, 255);
                    break;

                // Weapon 2 spreads three paths 5 degrees apart around the angle.
                case 2: {
                    windX = (((BattleScreen) null).windDx * 80) / 100;
                    windY = (((BattleScreen) null).windDy * 80) / 100;
                    int dir = angle - 5;
                    for (int n = 0; n < 3; n++) {
                        drawTrajectory(g, 2, posX + ((20 * GameUtil.cos(dir)) >> 10), (posY - 12) - ((20 * GameUtil.sin(dir)) >> 10), (maxPower * GameUtil.cos(dir)) >> 10, -((maxPower * GameUtil.sin(dir)) >> 10), windX, windY, 60, 255);
                        dir += 5;
                    }

                    break;
                }

                case 5:
                    windX = (((BattleScreen) null).windDx * 30) / 100;
                    windY = (((BattleScreen) null).windDy * 30) / 100;
                    drawTrajectory(g, 5, startX, startY, velX, velY, windX, windY, 90, 255);
                    break;

                case 9:
                    windX = (((BattleScreen) null).windDx * 40) / 100;
                    windY = (((BattleScreen) null).windDy * 40) / 100;
                    // Outside an active round, weapon 9's guide starts 5 pixels per step faster.
                    if (!((BattleScreen) null).roundActive) {
                        velX = ((maxPower + 5) * GameUtil.cos(angle)) >> 10;
                        velY = -(((maxPower + 5) * GameUtil.sin(angle)) >> 10);
                    }
                    drawTrajectory(g, 9, startX, startY, velX, velY, windX, windY, 70, 255);
                    break;

                case 8:
                    windX = (((BattleScreen) null).windDx * 30) / 100;
                    windY = (((BattleScreen) null).windDy * 30) / 100;
                    drawTrajectory(g, 8, startX, startY, velX, velY, windX, windY, 100, 255);
                    break;

                case 6:
                    windX = (((BattleScreen) null).windDx * 20) / 100;
                    windY = (((BattleScreen) null).windDy * 20) / 100;
                    drawTrajectory(g, 6, startX, startY, velX, velY, windX, windY, 50, 255);
                    break;

                case 7:
                    windX = (((BattleScreen) null).windDx * 10) / 100;
                    windY = (((BattleScreen) null).windDy * 10) / 100;
                    drawTrajectory(g, 7, startX, startY, velX, velY, windX, windY, 50, 255);
                    break;

                // Weapon 3 draws four paths 4 degrees apart, at angle-6, -2, +2 and +6.
                case 3: {
                    windX = (((BattleScreen) null).windDx * 40) / 100;
                    windY = (((BattleScreen) null).windDy * 40) / 100;
                    int dir = angle - 6;
                    for (int n = 0; n < 4; n++) {
                        drawTrajectory(g, 3, posX + ((20 * GameUtil.cos(dir)) >> 10), (posY - 12) - ((20 * GameUtil.sin(dir)) >> 10), (maxPower * GameUtil.cos(dir)) >> 10, -((maxPower * GameUtil.sin(dir)) >> 10), windX, windY, 90, 255);
                        dir += 4;
                    }

                    break;
                }

                case 4:
                    windX = (((BattleScreen) null).windDx * 50) / 100;
                    windY = (((BattleScreen) null).windDy * 50) / 100;
                    drawTrajectory(g, 4, startX, startY, velX, velY, windX, windY, 80, 255);
                    break;
            }
        }
    }

    /**
     * Draws a path as line segments, one per step, each as long as the current velocity. Wind and
     * gravity build up in hundredths and feed whole pixels into the velocity. Kinds 6 to 9 add
     * branches or turns.
     */
    private void drawTrajectory(Graphics g, int kind, int fromX, int fromY, int velX, int velY, int windX, int windY, int gravity, int color) {
        int x = fromX;
        int y = fromY;
        g.setColor(color);
        boolean leftward = velX <= 0;
        int phase = -1;
        int accumX = 0;
        int accumY = 0;
        int accumG = 0;
        // A negative trajectoryLength lets the loop run until the path leaves the screen or board;
        // otherwise only steps 1 to trajectoryLength-1 are drawn.
        for (int step = 1; (trajectoryLength < 0 || step < trajectoryLength); step++) {
            int endX = x + velX;
            int endY = y + velY;
            g.drawLine(x, y, endX, endY);
            // Kinds 6 and 8 label steps 2 to 31 that fall on multiples of dotSpacing with the
            // previous step number, drawn 5 pixels below the segment start; the markIndex label
            // gets a different colour.
            if ((kind == 6 || kind == 8) && step > 1 && step <= 31 && step % dotSpacing == 0) {
                if (step - 1 == markIndex) {
                    g.setColor(5592343);
                } else {
                    g.setColor(16711680);
                }
                g.drawString(String.valueOf(step - 1), x, y + 5, 65);
                g.setColor(color);
            }
            // wind and gravity accumulate in hundredths
            accumX += windX;
            // The %= keeps the signed remainder. With gravity 80, steps give 80, then 160 (velY+1,
            // leaving 60), then 140 (+1, leaving 40): about 4 pixels added over 5 steps.
            accumY += windY;
            accumG += gravity;
            if (Math.abs(accumX) >= 100) {
                velX += accumX / 100;
                accumX %= 100;
            }
            if (Math.abs(accumY) >= 100) {
                velY += accumY / 100;
                accumY %= 100;
            }
            if (Math.abs(accumG) >= 100) {
                velY += accumG / 100;
                accumG %= 100;
            }
            // Stops once the path is falling below the camera's bottom edge or is more than 100
            // pixels off either side of the board.
            if ((velY > 0 && endY > ((Camera) null).y + coreLG.instance.height) || endX < -100 || endX > Board.width + 100)
                break;
            // At markIndex, kind 6 adds a second path dropping from 8 pixels below the point with
            // half the wind and gravity 30.
            if (kind == 6) {
                if (step == markIndex) {
                    drawTrajectory(g, 0, endX, endY + 8, 0, 0, windX / 2, windY / 2, 30, 16776960);
                }
                g.setColor(color);
            } else if (kind == 7) {
                // After the apex, kind 7 turns its horizontal velocity back against the launch
                // direction, by 1 on the first step and then by 2 per step, so the path curves
                // back.
                if (phase == 0) {
                    if (leftward)
                        velX++;
                    else
                        velX--;
                    phase++;
                } else if (phase > 0) {
                    if (leftward)
                        velX += 2;
                    else
                        velX -= 2;
                } else if (velY > 0)
                    phase++;
            } else if (kind == 8) {
                // At markIndex, kind 8 splits into three half-speed paths 15 degrees apart around
                // a direction derived from the unit and the current point, then stops drawing the
                // main path.
                if (step == markIndex) {
                    int spread = angle + GameUtil.normalizeAngle(GameUtil.angleOf(posX - x, posY - y));
                    if (angle < 90)
                        spread = 180 - spread;
                    spread -= 15;
                    for (int n = 0; n < 3; n++) {
                        drawTrajectory(g, 0, x + ((20 * GameUtil.cos(spread)) >> 10), (y - 12) - ((20 * GameUtil.sin(spread)) >> 10), (maxPower * GameUtil.cos(spread)) >> 11, -((maxPower * GameUtil.sin(spread)) >> 11), windX, windY, gravity, 16776960);
                        spread += 15;
                    }

                    return;
                }
            } else if (kind == 9 && phase < 0 && velY >= 0) {
                // On first descent, kind 9 turns onto the line from the start to the current point
                // at maxPower speed. Wind and gravity are then dropped, and phase 0 keeps this
                // from happening again.
                int dir = GameUtil.angleOf(endX - fromX, fromY - endY);
                velX = (maxPower * GameUtil.cos(dir)) >> 10;
                velY = (maxPower * GameUtil.sin(dir)) >> 10;
                // Doubling both parts until |velX| reaches 15 keeps the direction: 2 becomes 4, 8,
                // then 16. The velX check avoids looping on zero.
                if (velX != 0) {
                    while (Math.abs(velX) < 15) {
                        velX += velX;
                        velY += velY;
                    }
                }
                gravity = windX = windY = accumX = accumY = accumG = 0;
                g.setColor(-65536);
                phase = 0;
            }
            x = endX;
            y = endY;
        }

    }

    /**
     * fullHealth is true exactly when the bar target is 100.
     */
    public final void setTargetBar(byte bar) {
        targetBar = bar;
        if (targetBar == 100) {
            fullHealth = true;
        }
        if (targetBar != 100) {
            fullHealth = false;
        }
    }

    /**
     * Sets new health and bar width and starts the floating text. A drop shows "- amount" and
     * focuses the camera, while a gain or no change shows "+ amount". Health at 0 or below kills
     * the unit, and only a drop notifies the stats change.
     */
    public final void updateHp(int newHp, byte bar) {
        PrintStream out = System.out;
        new StringBuffer("[co] UPDATE HP nexHP= ").append(newHp);
        boolean damaged = true;
        showDamage = true;
        hpBar = bar;
        if (newHp < hp) {
            // Example: hp 80 and newHp 65 show "- 15".
            damageText = new StringBuffer("- ").append(hp - newHp).toString();
            ((BattleScreen) null).controller.focusOn(posX, posY);
        } else {
            damageText = new StringBuffer("+ ").append(newHp - hp).toString();
            damaged = false;
        }
        // The text starts 25 pixels up and drifts up to 50, so it lasts 26 paints.
        damageTimer = 25;
        hp = newHp;
        if (newHp <= 0)
            die();
        if (damaged)
            ((BattleScreen) null).onStatsChanged();
    }

    /**
     * Shows "exp: +N" for zero or more and "exp: -N" otherwise, starting 30 pixels up, then
     * focuses the camera on the unit.
     */
    public final void addExp(int amount) {
        showExp = true;
        expTimer = 30;
        if (amount >= 0)
            expText = new StringBuffer("exp: +").append(amount).toString();
        else
            expText = new StringBuffer("exp: ").append(amount).toString();
        ((BattleScreen) null).controller.focusOn(posX, posY);
        ((BattleScreen) null).onStatsChanged();
    }

    /**
     * Like addExp, but the text has no prefix, starts 35 pixels up and is drawn with the score
     * icon.
     */
    public final void addScore(int amount) {
        showScore = true;
        scoreTimer = 35;
        if (amount >= 0)
            scoreText = new StringBuffer(" +").append(amount).toString();
        else
            scoreText = new StringBuffer(" ").append(amount).toString();
        ((BattleScreen) null).controller.focusOn(posX, posY);
        ((BattleScreen) null).onStatsChanged();
    }

    /**
     * Marks the unit dead with frame 7 and removes shield and stun. Rooted units of types 17 and
     * 21 return before the lock is notified; other rooted ones start falling first.
     */
    private void die() {
        state = 5;
        hp = 0;
        frame = 7;
        if (shielded)
            shielded = false;
        if (stunned)
            stunned = false;
        if (rooted)
            if (weaponType == 21)
                return;
            else if (weaponType == 17)
                return;
            else
                falling = true;
        // Wakes one thread waiting on the shared lock so the turn flow can react to the death.
        synchronized (GameLock.monitor) {
            GameLock.monitor.notify();
        }
    }

    /**
     * Draws the damage text at its rising offset; once past 50 it is hidden and its text emptied.
     */
    protected final void drawDamage(Graphics g) {
        if (showDamage) {
            g.setColor(16711680);
            ((Fonts) null).damageFont.drawString(g, damageText, posX, posY - damageTimer, 3);
            damageTimer++;
            if (damageTimer > 50) {
                showDamage = false;
                damageText = "";
            }
        }
    }

    /**
     * One walking step. It starts walking from state 0, 2 or 8 and turns the unit if needed. It
     * then moves by moveSpeed, climbing up to 4 pixels, or undoes the move when blocked by a wall.
     */
    public final void walk(boolean right) {
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            frame = 4;
        }
        // While charging, the unit keeps its facing and, since it is not in state 1, does not
        // move.
        if (state != 3)
            if (right) {
                // Turning mirrors the angle so the aim keeps its elevation: 30 degrees facing left
                // becomes 150 facing right, and back again.
                if (facing != 2)
                    angle = 180 - angle;
                facing = 2;
            } else {
                if (facing != 0)
                    angle = 180 - angle;
                facing = 0;
            }
        // A unit showing its icon can turn but not move.
        if (showIcon)
            return;
        if (state == 1) {
            if (!pendingLand)
                pendingLand = true;
            if (Board.zonesActive && ((BattleScreen) null).sprites.size() == 0) {
                Board.checkZone(posX, posY, (byte) 0);
            }
            byte speed = moveSpeed;
            if (stunned)
                speed = 2;
            // Player units stop moving after 61 steps of the budget; NPCs have no limit.
            if (!isNpc) {
                if (moveSteps > 60)
                    return;
                moveSteps++;
            }
            // The walk cycle alternates frames 4 and 5 every third tick.
            frameTimer++;
            if (frameTimer > 2) {
                frame++;
                if (frame == 6)
                    frame = 4;
                frameTimer = 0;
            }
            if (right)
                posX += speed;
            else
                posX -= speed;
            // Falling is assumed until solid ground is found, so a step off a ledge keeps the unit
            // falling.
            falling = true;
            Board board = ((BattleScreen) null).arena;
            // Open space 5 pixels above the new foot means the move is allowed. The scan then
            // lifts the unit onto the highest solid pixel within 4 pixels above the foot; ground 3
            // pixels higher, for example, lifts it by 3.
            if (!Board.isSolid(posX, posY - 5)) {
                // climb up to 4 pixels onto a step
                for (int i = 4; i >= 0; i--) {
                    Board stepBoard = ((BattleScreen) null).arena;
                    if (Board.isSolid(posX, posY - i)) {
                        posY -= i;
                        nextY = posY;
                        falling = false;
                        if (isNpc && posX == nextX && posY != nextY)
                            posY = nextY;
                        break;
                    }
                }

                return;
            }
            // Solid ground 5 pixels up is a wall: the step is refunded and the move undone, and
            // the unit stays standing.
            if (!isNpc)
                moveSteps--;
            if (right)
                posX -= speed;
            else
                posX += speed;
            falling = false;
            if (isNpc && posX == nextX && posY != nextY)
                posY = nextY;
        }
    }

    /**
     * Turns the aim by a growing step that resets to 1 when the aim keys are released: 1, 3, 5, 7
     * and so on, capped at 15, so four ticks add 16 degrees. Walking units cannot aim.
     */
    private void raiseAngle() {
        if (state == 1)
            return;
        angle += angleStep;
        if (angleStep < 15)
            angleStep += 2;
        clampItemAngle();
        updateFrame();
    }

    /**
     * Same acceleration as raiseAngle, in the other direction.
     */
    private void lowerAngle() {
        if (state == 1)
            return;
        angle -= angleStep;
        if (angleStep < 15)
            angleStep += 2;
        clampItemAngle();
        updateFrame();
    }

    /**
     * Derives facing and the aim frame from the angle. Between 91 and 254 the unit faces left:
     * frame 1 above 165, 2 above 115, 3 down to 91, and 0 from 196 on. Otherwise it faces right: 3
     * above 65, 2 above 15, 1 above -15, else 0.
     */
    public final void updateFrame() {
        if (angle < 255 && angle > 90) {
            facing = 0;
            if (angle <= 195) {
                if (angle > 165)
                    frame = 1;
                else
                if (angle > 115)
                    frame = 2;
                else
                    frame = 3;
                return;
            }
        } else {
            facing = 2;
            if (angle > 65) {
                frame = 3;
                return;
            }
            if (angle > 15) {
                frame = 2;
                return;
            }
            if (angle > -15) {
                frame = 1;
                return;
            }
        }
        frame = 0;
    }

    /**
     * Starts the 26-tick hurt pose with the given facing; calls while already hurt or dead are
     * ignored.
     */
    public final void hurt(int facingWhileHurt) {
        if (state == 8)
            return;
        if (state == 5)
            return;
        state = 8;
        frameTimer = 0;
        frame = 6;
        lockedFacing = facingWhileHurt;
    }

    /**
     * Faces right only when i is greater than j; equal values face left.
     */
    public final void faceToward(int i, int j) {
        if (i > j) {
            facing = 2;
            return;
        } else {
            facing = 0;
            return;
        }
    }

    /**
     * update() then cycles frames 8 and 9 for as long as state stays 7.
     */
    public final void celebrate() {
        frame = 8;
        state = 7;
    }

    /**
     * Static drawing by type, anchored at the bottom centre of (x, y). Types 13, 15, 16, 17, 22,
     * 25 and 26 have their own compositions; other types use the renderer or one row of the sprite
     * sheet.
     */
    public static void drawCharacter(Graphics g, int type, int frameIndex, int x, int y, int transform, EquipFactory renderer) {
        // Row height defaults to 24: 32 for types 3 and 7, 28 for 12, 22 for 10, and 30 for 14,
        // which is also forced to its first row.
        byte frameHeight = (byte) (type == 3 ? 32 : 24);
        if (type == 7)
            frameHeight = 32;
        if (type == 12)
            frameHeight = 28;
        if (type == 14) {
            frameHeight = 30;
            frameIndex = 0;
        }
        if (type == 10)
            frameHeight = 22;
        // The bug is drawn mirrored from three parts; body and gun sit 1 pixel lower on calls 5 to
        // 9 of every 10.
        if (type == 13) {
            if (++bobTick == 10)
                bobTick = 0;
            if (bobTick == 5)
                bobOffset = 1;
            if (bobTick == 0)
                bobOffset = 0;
            g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, (y - 10) + bobOffset, 33);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x, (y - 15) + bobOffset, 33);
            return;
        }
        // The walker draws leg, back arm, body and front arm in that order, so the front arm
        // covers the body; body and arms share the bob.
        if (type == 15) {
            if (++bobTick == 10)
                bobTick = 0;
            if (bobTick == 5)
                bobOffset = 1;
            if (bobTick == 0)
                bobOffset = 0;
            g.drawImage(legImage, x, y, 33);
            armOffset = -20;
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x + armOffset, (y - 22) + bobOffset, 3);
            g.drawImage(bodyImage, x - 1, (y - 10) + bobOffset, 33);
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x, (y - 20) + bobOffset, 3);
            return;
        }
        // The UFO's flame switches to the upper half of its sheet on every third tick.
        if (type == 16) {
            g.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            if (coreLG.instance.tick % 3 == 0)
                g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
            else
                g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            return;
        }
        // The floating type sits 1 pixel higher on 11 of every 20 calls.
        if (type == 17) {
            if (++sineTick == 20)
                sineTick = 0;
            if (sineTick <= 10)
                sineOffset = -1;
            else
                sineOffset = 0;
            g.drawImage(((Sprites) null).floatImage, x, y + sineOffset, 33);
            return;
        }
        // The spider is drawn twice, once with the mirrored 180-degree transform and once normally
        // 22 pixels higher, forming an upper and a lower half.
        if (type == 22) {
            g.setColor(8026746);
            g.drawRegion(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
            g.drawRegion(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
            return;
        }
        if (type == 25) {
            g.drawRegion(maImage, 0, 0, 35, 32, 0, x, y, 33);
            return;
        }
        if (type == 26) {
            g.drawRegion(ma2Image, 0, 0, 35, 32, 0, x, y, 33);
            return;
        }
        // Without a renderer, row frameIndex is cut at frameIndex times the row height across the
        // sheet's full width.
        if (renderer != null)
            renderer.draw(g, transform, frameIndex, x, y);
        else
            g.drawRegion(sprites[type], 0, frameIndex * frameHeight, sprites[type].getWidth(), frameHeight, transform, x, y, 33);
    }

    /**
     * Only the current player's unit records its track position, so other units keep their last
     * values.
     */
    public final void setTrackPos(int x, int y) {
        if (ownerId == ((BattleScreen) null).currentPlayer) {
            trackX = x;
            trackY = y;
        }
    }

    /**
     * Empties every static, including the sprites and angleLimit arrays and the display options.
     * cinitclone() and loadImages() must run again before units are constructed or drawn.
     */
    public static void clears() {
        fireActive = false;
        gunFiring = false;
        maxPower = 0;
        markIndex = 0;
        angleLimit = null;
        mapOffsetX = 0;
        mapOffsetY = 0;
        turnEnded = false;
        hitFlash = false;
        flashCounter = 0;
        bobOffset = 0;
        bobTick = 0;
        armOffset = 0;
        sineTick = 0;
        sineOffset = 0;
        aimArrow = null;
        armImage = null;
        legImage = null;
        bodyImage = null;
        injuredBodyImage = null;
        khiCauImage = null;
        gunImage = null;
        bombImage = null;
        fan1Image = null;
        fan2Image = null;
        gunBigImage = null;
        backFanImage = null;
        frontFanImage = null;
        injuredImage = null;
        maImage = null;
        ma2Image = null;
        fireImage = null;
        ufoImage = null;
        ufoFireImage = null;
        spiderImage = null;
        spareImage = null;
        cannonImage = null;
        bugGunImage = null;
        bugBodyImage = null;
        bugLegImage = null;
        sprites = null;
        showHpText = false;
        showTrajectory = false;
        showNames = false;
        trajectoryLength = 0;
        dotSpacing = 0;
    }
}
