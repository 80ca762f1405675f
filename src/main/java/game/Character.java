/*
 * Models one battle participant: its position, health, aim angle, facing and a byte state that
 * drives animation, walking, charging a shot and death. A frame loop is expected to call update
 * for timers, remote move replay and falling, handleInput for the local player's held keys, and
 * paint for drawing. A shot leaves through fire and sendShot to the Network singleton, while
 * applyRemoteState applies a shot received from elsewhere. Static fields hold images, aim limits,
 * charge limits and display settings shared by every instance; cinitclone loads the settings from
 * a saved record and saveSettings writes them back. The constructor indexes angleLimits and
 * bulletImages, so loadImages and the limit table must be ready before any instance is built, and
 * clears drops all of this shared state.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import game.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Character {
    public boolean mirrored;
    private boolean landed;
    /**
     * Shared by all instances: set by fire and applyRemoteState, cleared in applyGravity when a
     * character falls past the map bottom, and by clears.
     */
    public static boolean inAction;
    public boolean active;
    /**
     * Raised by fire; cinitclone and clears are the places here that lower it.
     */
    public static boolean busy;
    public boolean hidden;
    public boolean visible = true;
    public boolean blocked = false;
    /**
     * Raised when a remote shot of kind 35 is applied.
     */
    public boolean flagged = false;
    /**
     * While set, applyGravity keeps a live character from falling, update skips remote move
     * replay, and die makes the character fall again unless its gunType is 17 or 21.
     */
    public boolean revivable;
    /**
     * Set on landing after a fall when the current roster player's gunType is 15.
     */
    public boolean gotGold;
    public int slot;
    /**
     * typeId of the animator's first part, captured in the constructor and passed with every
     * remote shot to the item menu.
     */
    private int bulletId;
    public boolean aimSet;
    public boolean stuck;
    public int prevAngle = 0;
    public int rotation = 0;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public boolean moving;
    /**
     * Eight item slots; a requested item's slot is set to -1 by useItem, except in BattleScreen2
     * mode 7.
     */
    public int[] slotIds;
    /**
     * Item id applied by the last activating useItem call, -1 for none; fire, drawGunAim and
     * clampAngleLimited switch on it.
     */
    public int itemUsed = -1;
    public boolean usingItem;
    public boolean itemActive;
    /**
     * Copies of chargeTicks and holdTicks as they were when the last shot was sent.
     */
    public int lastChargeTicks = 0;
    public int lastHoldTicks = 0;
    public int walkSteps = 0;
    public int kind;
    public byte teamId;
    public byte gunType;
    public boolean hitFlag;
    public boolean fallFlag;
    public boolean pendingFall;
    public boolean grounded;
    private boolean throwing = false;
    public boolean reloaded = false;
    /**
     * Ticks the fire key has been held in the charge stage; at maxCharge a shot goes out by
     * itself. holdTicks counts the second stage of a reloaded shot, up to maxHold.
     */
    public byte chargeTicks = 0;
    public byte holdTicks = 0;
    /**
     * Both are 30 after class initialisation and 0 after clears. maxCharge is also the length of
     * the aim vector used for the shield marker and the trajectory preview.
     */
    public static int maxCharge;
    public static int maxHold;
    /**
     * Barrel angle in degrees: 0 points right, 90 up, 180 left. clampAngle keeps right-facing aims
     * at or below 89 and left-facing ones at or above 91.
     */
    public int angle = 0;
    /**
     * Degrees added per aim tick; it grows by 2 per held tick up to 15 and drops back to 1 when no
     * aim key is held.
     */
    private int aimSpeed = 0;
    /**
     * maxCharge-long vector along angle, refreshed each update and used to place the shield image
     * in paint.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Frame index: 0 to 3 come from the aim bands in updateFrame, 4 and 5 cycle while walking, 6
     * is set by startRecoil, 7 by die, and 8 and 9 cycle while celebrating.
     */
    public int spriteFrame = 5;
    private int animTick;
    /**
     * 0 faces left, 2 faces right; move, updateFrame, aimAt and setDirectionTowards write it.
     */
    public int direction = 2;
    /**
     * Facing recorded by startRecoil; paint draws with it instead of direction while state is 8.
     */
    private int prevDirection = direction;
    /**
     * States used here: 0 idle, 1 walking, 2 after a released shot, 3 charging, 4 after a remote
     * shot is applied, 5 dead, 7 celebrating, 8 recoiling.
     */
    public byte state = 0;
    public int savedX;
    /**
     * Set by aimAt (1 toward the right, 0 otherwise), held at 3 during a drop, and taken from
     * HitTester.classify for remote shot kind 47.
     */
    public int phase = 1;
    public boolean aiming = false;
    private boolean bombed = false;
    public int hp;
    public int maxHp;
    private String floatText;
    private String expText;
    private String bonusText;
    public byte ammoType = 0;
    /**
     * Mode byte sent with a gun shot; fire starts it at 1 and item 2 shifts it to 2.
     */
    private byte shotMode;
    /**
     * shownHp climbs toward hpPercent in steps of 2 in update and is then clamped to it.
     */
    public byte hpPercent;
    public byte shownHp;
    /**
     * True exactly when hpPercent is 100; paint draws the cannon overlay only then.
     */
    public boolean isFull;
    // Declared in no copy; set by ResetCheatAction (the reset is offered while requested is false).
    public boolean requested;
    public int debuffTurns;
    public int debuffLevel;
    public boolean needsRedraw;
    // Declared in no copy; cleared by ServerController.showErrorDialog when the player leaves.
    public int bubbleTime;
    public String bubbleText;
    public boolean stunned;
    public boolean frozen;
    public boolean sparkling;
    public boolean flashing;
    private int flashTicks;
    public boolean isRemote;
    /**
     * x last sent with Network.sendMove or received remotely; when a walk stops, a move is sent
     * only if posX differs from it.
     */
    public short lastX;
    public String name;
    /**
     * Fall speed in pixels per applyGravity call; it grows by accel each call and returns to 0 on
     * landing.
     */
    private int velocity = 0;
    private int accel = 1;
    /**
     * x that a remote character walks toward, one step per update; groundY is the height it
     * settles at once there.
     */
    public int nextX;
    public int groundY;
    public boolean moveToTarget = false;
    /**
     * Lowest right-facing angle per gunType; left-facing aims use 180 minus the entry. It is null
     * after class init and after clears, and the constructor and the clamps index it by gunType,
     * so it must be filled first.
     */
    public static short[] angleLimits;
    private ItemGroup animator;
    /**
     * Ticks left before the next particle burst while dead.
     */
    private int fireCooldown = 100;
    public boolean dropping = false;
    /**
     * Roster index of the player carried during a drop.
     */
    private byte dropTarget = -1;
    /**
     * returning and sinking are the two stages of updateDrop; sinking runs first.
     */
    private boolean returning;
    private boolean sinking;
    public int startX;
    public int startY;
    public int aimTarget;
    /**
     * Target and origin recorded by aimAt; fly heads toward aimX/aimY and retargets the origin
     * after wrapping past the map edge.
     */
    private int aimX;
    private int aimY;
    private int fromX;
    private int fromY;
    public boolean hasTarget = false;
    private int stepX;
    private int stepY;
    boolean reachedTarget;
    /**
     * First solid pixel at or below the fly target, found when fly arrives.
     */
    public int scanY;
    /**
     * Ticks spent under moveToTarget; at 200 update snaps to the waypoint.
     */
    public int moveTicks;
    public int waypointX;
    public int waypointY;
    public int pathStep;
    public int pathCount;
    /**
     * Paths kept from a remote shot of kind 43; a later kind 47 reads point [2][3] from them.
     */
    private short[][] pathX;
    private short[][] pathY;
    /**
     * Copied from the last applied remote shot.
     */
    public static int spawnX;
    public static int spawnY;
    /**
     * Set once a shot fires because charge or hold ran out; handleInput then does nothing for any
     * character until clears resets it.
     */
    public static boolean allDone;
    private int blinkTick;
    /**
     * Cleared by paint after ten counted paint calls; shakeTick does the counting and is shared by
     * every character.
     */
    public static boolean bloodOn;
    private static int shakeTick;
    private int frameTick;
    private int frameIndex;
    /**
     * Filled width of the 25 px health bar; paint clamps values above 25.
     */
    public int hpBarWidth = 25;
    private boolean showingDamage = false;
    private boolean showingExp = false;
    private boolean showingBonus = false;
    /**
     * Vertical offsets of the floating texts; each grows by one per paint until its limit.
     */
    private int damageTimer;
    private int expTimer;
    private int bonusTimer;
    public int rank;
    /**
     * Pixels per walk step; frozen characters use 2 instead.
     */
    public byte moveSpeed = 1;
    /**
     * Animation counters shared by every instance and by drawSprite, so all characters drawn with
     * these types advance the same cycle.
     */
    private static int flapOffset;
    private static int flapTick;
    private static int armOffset;
    private static int bobTick;
    private static int bobOffset;
    /**
     * Frame strip chosen by gunType in the constructor; it stays null for the types the
     * constructor skips.
     */
    public SpriteSheet sprite;
    public Image faceImage;
    private static Image shieldImage;
    private static Image armImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image injuredBodyImage;
    public static Image khiImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fanImage;
    public static Image fanImage2;
    public static Image bigGunImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image injuredImage;
    public static Image maImage;
    public static Image ma2Image;
    public static Image fireImage;
    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image bobImage;
    private static Image cannonImage;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;
    /**
     * 25 slots indexed by gunType; loadImages fills some of them and others stay null.
     */
    public static Image[] bulletImages;
    /**
     * showHp adds the HP text over the health bar and showTrace enables the aim preview; both are
     * saved by saveSettings.
     */
    public static boolean showHp;
    public static boolean showTrace;
    public static boolean showDebug;
    /**
     * A negative value lets the preview run until it leaves the view; otherwise drawTrajectory
     * draws at most trailLimit - 1 segments.
     */
    public static short trailLimit;
    /**
     * Every trailStep-th step gets a number label on trajectory types 6 and 8.
     */
    public static short trailStep;

    static {
        Static.regClass(43);
        cinitclone();
    }

    /**
     * Restores the defaults, then overrides the five display settings from the saved record: three
     * booleans then two shorts, the layout saveSettings writes. A missing record keeps the
     * defaults; a failed read keeps whatever was read before the failure, since each value is
     * assigned as soon as it is read.
     */
    public static void cinitclone() {
        busy = false;
        angleLimits = null;
        bulletImages = new Image[25];
        showHp = true;
        showTrace = true;
        showDebug = true;
        trailLimit = -1;
        trailStep = 1;
        // Copied from HitTester at the moment this runs, so it holds whatever HitTester has then.
        cannonImage = HitTester.cannonImage;
        maxCharge = 30;
        maxHold = 30;
        try {
            byte[] data;
            if ((data = GameMath.loadRecord("V9Data")) == null) {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream dataIn;
            showHp = (dataIn = new DataInputStream(stream)).readBoolean();
            showTrace = dataIn.readBoolean();
            showDebug = dataIn.readBoolean();
            trailLimit = dataIn.readShort();
            trailStep = dataIn.readShort();
            dataIn.close();
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Writes the settings in the order cinitclone reads them, 7 bytes in all (three one-byte
     * booleans and two two-byte shorts). Any exception is swallowed, so a failed save is not
     * reported.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(stream)).writeBoolean(showHp);
            dataOut.writeBoolean(showTrace);
            dataOut.writeBoolean(showDebug);
            dataOut.writeShort(trailLimit);
            dataOut.writeShort(trailStep);
            dataOut.flush();
            GameMath.saveRecord(stream.toByteArray(), "V9Data");
            dataOut.close();
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Pulls the named images out of one packed byte array. bulletImages slots 0 to 12, 14, 18 and
     * 21 get their own images, 13 and 15 reuse the bug gun and arm images, and the rest stay null.
     * bulletImages must not be null, so after clears this fails until cinitclone runs again.
     */
    public static void loadImages(byte[] data) {
        ImagePack loader = new ImagePack(data);
        shieldImage = BattleScreen.hongTamImage;
        bulletImages[0] = loader.getImage("yellowP.png");
        bulletImages[1] = loader.getImage("cuteGirl.png");
        bulletImages[2] = loader.getImage("greenP.png");
        bulletImages[3] = loader.getImage("conKhiP.png");
        bulletImages[4] = loader.getImage("rocketer.png");
        bulletImages[5] = loader.getImage("robot.png");
        bulletImages[6] = loader.getImage("ga.png");
        bulletImages[7] = loader.getImage("tazz.png");
        bulletImages[8] = loader.getImage("apache.png");
        bulletImages[9] = loader.getImage("cowg.png");
        bulletImages[10] = loader.getImage("magenta.png");
        bulletImages[11] = loader.getImage("bosssmall.png");
        bulletImages[12] = loader.getImage("bossbig.png");
        bugGunImage = loader.getImage("bug_gun.png");
        bugBodyImage = loader.getImage("bug_body.png");
        bugLegImage = loader.getImage("bug_leg.png");
        fireImage = loader.getImage("fire.png");
        armImage = loader.getImage("arm.png");
        legImage = loader.getImage("leg.png");
        bodyImage = loader.getImage("body.png");
        injuredBodyImage = loader.getImage("body_injured.png");
        bulletImages[14] = loader.getImage("bossrobot.png");
        ufoImage = loader.getImage("UFO.png");
        ufoFireImage = loader.getImage("UFOFire.png");
        khiImage = loader.getImage("khicau.png");
        gunImage = loader.getImage("gun.png");
        bombImage = loader.getImage("bomb.png");
        fanImage = loader.getImage("fan1.png");
        fanImage2 = loader.getImage("fan2.png");
        bigGunImage = loader.getImage("gunbig.png");
        maImage = loader.getImage("ma.png");
        ma2Image = loader.getImage("ma2.png");
        backFanImage = loader.getImage("back_fan.png");
        frontFanImage = loader.getImage("front_fan.png");
        injuredImage = loader.getImage("injured.png");
        spiderImage = loader.getImage("spider.png");
        bulletImages[18] = loader.getImage("mainGun.png");
        bulletImages[21] = loader.getImage("eye.png");
        // Assigned after the loads above because they reuse images loaded earlier in this method.
        bulletImages[13] = bugGunImage;
        bulletImages[15] = armImage;
    }

    /**
     * Builds a character at (x, y) with full health. Position, start, target, ground and replay
     * coordinates all begin at the spawn point, and moving is true so the first updates let it
     * fall onto the terrain.
     */
    public Character(int kind, byte teamId, int x, int y, boolean isRemote, int direction, byte gunType,
            ItemGroup animator, int maxHp) {
        this.kind = kind;
        this.teamId = teamId;
        this.isRemote = isRemote;
        this.direction = direction;
        this.gunType = gunType;
        this.animator = animator;
        // Initial aim is the gun type's lower limit, mirrored when facing left. Example: a limit
        // of 30 gives 30 facing right and 150 facing left; a negative limit facing right gives 0,
        // and gunType 11 or above always starts at 0.
        angle = gunType < 11 ? direction != 2 ? 180 - angleLimits[gunType]
                : angleLimits[gunType] >= 0 ? angleLimits[gunType] : 0 : 0;
        // Even team ids are mirrored, except in BattleScreen2 mode 5.
        mirrored = BattleScreen2.mode != 5 && teamId % 2 == 0;
        if (animator != null) {
            bulletId = animator.parts[0].typeId;
        }
        // Frame width and height of the sprite strip depend on gunType. Types 16, 17, 19, 20 and
        // 22 to 26 get no SpriteSheet and are drawn by the animator or drawSprite; unlisted types
        // use 24 by 24.
        if (this.gunType == 3) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 30, 32);
        } else if (this.gunType == 6) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 29, 24);
        } else if (this.gunType == 7) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 32, 32);
        } else if (this.gunType == 11) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 18, 19);
        } else if (this.gunType == 12) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 30, 28);
        } else if (this.gunType == 14) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 24, 30);
        } else if (this.gunType == 13) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 15, 15);
        } else if (this.gunType == 15) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 35, 40);
        } else if (this.gunType == 9) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 24, 24);
        } else if (this.gunType == 10) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 32, 32);
        } else if (this.gunType != 16) {
            if (this.gunType == 18) {
                sprite = new SpriteSheet(bulletImages[this.gunType], 21, 20);
            } else if (this.gunType != 17 && this.gunType != 19) {
                if (this.gunType == 21) {
                    sprite = new SpriteSheet(bulletImages[this.gunType], 12, 12);
                } else if (this.gunType != 20 && this.gunType != 22 && this.gunType != 23 && this.gunType != 24
                        && this.gunType != 25 && this.gunType != 26) {
                    sprite = new SpriteSheet(bulletImages[this.gunType], 24, 24);
                }
            }
        }
        moving = true;
        pendingFall = false;
        grounded = true;
        this.posX = x;
        this.posY = y;
        startX = x;
        startY = y;
        nextX = x;
        groundY = y;
        targetX = x;
        targetY = y;
        lastX = (short) x;
        itemUsed = -1;
        // Eight slots, all 0 here; useItem marks requested ones -1.
        slotIds = new int[8];
        this.maxHp = maxHp;
        hp = maxHp;
        sparkling = false;
    }

    /**
     * Begins carrying the player at roster index target; updateDrop runs the motion, and the start
     * point is saved so the drop ends where it began.
     */
    public final void startDrop(byte target) {
        dropping = true;
        dropTarget = target;
        sinking = true;
        startX = posX;
        startY = posY;
    }

    public final void setAimTarget(int target) {
        aimSet = true;
        aimTarget = target;
    }

    /**
     * Two-stage drop at 6 px per call: sink until 24 px above the target's feet, then rise back to
     * startY, dragging the target's posY and groundY 24 px below. Both stages can run in one call,
     * since sinking sets returning before it is tested. Example: startY 100, target at 200: 13
     * calls reach 178, clamped to 176, and the same call rises to 170 with the target at 194.
     */
    public final void updateDrop() {
        if (dropping) {
            moving = false;
            // Holding moving off and phase at 3 for the whole drop keeps update from applying
            // gravity meanwhile.
            phase = 3;
            if (sinking) {
                posY += 6;
                if (posY >= PlayerRoster.players[dropTarget].posY - 24) {
                    posY = PlayerRoster.players[dropTarget].posY - 24;
                    sinking = false;
                    returning = true;
                }
            }
            if (returning) {
                posY -= 6;
                PlayerRoster.players[dropTarget].posY = posY + 24;
                PlayerRoster.players[dropTarget].groundY = posY + 24;
                if (posY <= startY) {
                    posY = startY;
                    groundY = startY;
                    returning = false;
                    dropping = false;
                    GameCanvas.repaintRequested = true;
                }
            }
        }
    }

    /**
     * Records a flight target and the current spot as its origin, then faces right with phase 1
     * when the target lies to the right, else left with phase 0. hasTarget stays set until fly
     * arrives.
     */
    public final void aimAt(int x, int y) {
        hasTarget = true;
        aimX = x;
        aimY = y;
        fromX = posX;
        fromY = posY;
        if (aimX > fromX) {
            phase = 1;
            direction = 2;
            return;
        }
        phase = 0;
        direction = 0;
    }

    /**
     * Advances distance pixels per call toward (aimX, aimY); the cos and sin products are shifted
     * right by 10. Arrival means both coordinates lie within half of distance of the target, lower
     * bound inclusive and upper exclusive; then the position snaps there and a downward scan
     * follows. Example: distance 10 toward aimX 300 accepts x from 295 to 304.
     */
    public final void fly(int distance) {
        // Leaving the right edge restarts from x = -100 and heads back to the spot where aimAt was
        // called.
        if (posX >= LevelLoader.mapWidth) {
            posX = -100;
            aimX = fromX;
            aimY = fromY;
            ObserverUnit.cooldown = 0;
        }
        int angle;
        // The y difference is posY - aimY because screen y grows downward; dy flips the sign back
        // for the move.
        int dx = (distance * GameMath.cos(angle = GameMath.angleOf(aimX - posX, posY - aimY))) >> 10;
        int dy = -((distance * GameMath.sin(angle)) >> 10);
        Displacement step = new Displacement(dx, dy);
        stepX = step.offset;
        stepY = step.step;
        posX += stepX;
        posY += stepY;
        // Still outside the box around the target, so flying continues on the next call.
        if (posX >= aimX + (distance / 2) || posX < aimX - (distance / 2) || posY >= aimY + (distance / 2)
                || posY < aimY - (distance / 2)) {
            return;
        }
        posX = aimX;
        posY = aimY;
        scanY = aimY;
        // scanY ends at the first solid pixel at or below aimY, or at mapHeight when the column is
        // open.
        while (true) {
            if (scanY >= LevelLoader.mapHeight) {
                break;
            } else if (!LevelLoader.hitTest(posX, scanY)) {
                scanY++;
            } else {
                break;
            }
        }
        // ammoType -1 together with reachedTarget marks the flight as finished.
        ammoType = -1;
        reachedTarget = true;
        hasTarget = false;
        GameCanvas.repaintRequested = true;
    }

    /**
     * Per-tick upkeep, in order: health display, state timers, shield offset, remote move replay,
     * falling, aim clamping, flash effects and the waypoint wait. It returns early only when the
     * 200-tick waypoint timeout fires.
     */
    public void update() {
        // shownHp rises only while the roster's and the battle screen's current players agree;
        // overshoot is clamped, so from 95 toward 100 it reads 97, 99, then 100.
        if (PlayerRoster.currentPlayer == BattleScreen.currentPlayer) {
            if (shownHp < hpPercent) {
                shownHp += 2;
            }
            if (shownHp > hpPercent) {
                shownHp = hpPercent;
            }
        }
        switch (state) {
            case 5:
                // Dead characters other than gun types 23 to 26 emit a burst 8 px above their feet
                // every 101 ticks: 100 ticks of countdown plus the tick that spawns and resets.
                if (gunType != 23 && gunType != 24 && gunType != 25 && gunType != 26) {
                    if (fireCooldown <= 0) {
                        BattleScreen.particleSystem.spawn(posX, posY - 8, (byte) 5);
                        fireCooldown = 100;
                    } else {
                        fireCooldown--;
                    }
                }
                break;
            // The celebration alternates frames 8 and 9, advancing every fifth tick.
            case 7:
                animTick++;
                if (animTick > 4) {
                    spriteFrame++;
                    if (spriteFrame == 10) {
                        spriteFrame = 8;
                    }
                    animTick = 0;
                }
                break;
            // Recoil lasts 26 ticks; then a live character returns to idle with its aim frame
            // recomputed, and one at 0 hp or less dies.
            case 8:
                animTick++;
                if (animTick > 25) {
                    if (hp > 0) {
                        state = 0;
                        updateFrame();
                        animTick = 0;
                        break;
                    } else {
                        die();
                    }
                }
                break;
            default:
                break;
        }
        offsetX = (maxCharge * GameMath.cos(angle)) >> 10;
        offsetY = (maxCharge * GameMath.sin(angle)) >> 10;
        // A remote character replays a queued move toward nextX, one step per tick, only while it
        // is not falling, revivable or stuck. Once at nextX and idle, it settles onto groundY.
        if (isRemote && !revivable && !stuck && !moving) {
            if (nextX < posX) {
                move(false);
            } else if (nextX > posX) {
                move(true);
            }
            if (nextX == posX && groundY != posY && state == 0) {
                posY = groundY;
            }
        }
        // A requested fall starts only outside network mode, and raises fallFlag so applyGravity
        // treats the next landing as the end of a fall.
        if (pendingFall && !Hero.networkMode) {
            moving = true;
            pendingFall = false;
            fallFlag = true;
        }
        if (moving) {
            applyGravity();
        }
        // Keeps the aim at or past the gun type's lower limit while no item is in use; unlike
        // clampAngle it leaves the 89 and 91 caps alone.
        if (!usingItem && gunType <= 9 && gunType != 15 && gunType != 17) {
            if (direction == 0 && angle > 180 - angleLimits[gunType]) {
                angle = 180 - angleLimits[gunType];
            }
            if (direction == 2 && angle < angleLimits[gunType]) {
                angle = angleLimits[gunType];
            }
        }
        // A flash lasts 20 ticks and scatters an effect within 10 px sideways and 20 px up on
        // every even tick.
        if (flashing) {
            flashTicks++;
            if (flashTicks == 20) {
                flashTicks = 0;
                flashing = false;
                GameCanvas.repaintRequested = true;
            }
            if (GameCanvas.tick % 2 == 0) {
                new Effect(GameMath.randomRange(posX - 10, posX + 10), GameMath.randomRange(posY - 20, posY + 2),
                        (byte) 10);
            }
        }
        // Arriving at the waypoint while walking wakes one thread waiting on GameLock.monitor.
        if (state == 1 && posX == waypointX && posY == waypointY && moveToTarget) {
            moveToTarget = false;
            synchronized (GameLock.monitor) {
                GameLock.monitor.notify();
            }
        }
        // The 200-tick timeout ends the wait even if the walk never reaches the waypoint, snapping
        // there and waking the waiting thread.
        if (moveToTarget) {
            moveTicks++;
            if (moveTicks == 200) {
                moveTicks = 0;
                posX = waypointX;
                posY = waypointY;
                moveTicks = 0;
                moveToTarget = false;
                synchronized (GameLock.monitor) {
                    GameLock.monitor.notify();
                }
                return;
            }
        }
    }

    /**
     * Keeps the barrel on its facing side: left within [91, 180 - limit], right within [limit,
     * 89], where limit is angleLimits[gunType]. Example: a limit of 20 gives [20, 89] facing right
     * and [91, 160] facing left.
     */
    private void clampAngle() {
        if (direction == 0) {
            if (angle > 180 - angleLimits[gunType]) {
                angle = 180 - angleLimits[gunType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (direction == 2) {
            if (angle < angleLimits[gunType]) {
                angle = angleLimits[gunType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Item-specific aim ranges while an item is in use: item 20 allows [180, 225] facing left and
     * [-45, 0] facing right, item 22 locks the barrel straight up (91 or 89) with frame 3, and
     * item 23 locks it at -269 facing left or -89 facing right. Other items, and aiming with no
     * item, fall back to clampAngle.
     */
    private void clampAngleLimited() {
        if (usingItem) {
            if (direction == 0) {
                if (itemUsed == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (itemUsed == 22) {
                    if (angle != 91) {
                        angle = 91;
                        spriteFrame = 3;
                    }
                } else if (itemUsed == 23) {
                    angle = -269;
                } else {
                    clampAngle();
                }
            }
            // The left-facing branch above does not return, so a left-facing character leaves here
            // and only right-facing ones go on.
            if (direction != 2) {
                return;
            }
            if (itemUsed == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                    return;
                }
                return;
            } else if (itemUsed == 22) {
                if (angle != 89) {
                    angle = 89;
                    spriteFrame = 3;
                    return;
                }
                return;
            } else if (itemUsed == 23) {
                angle = -89;
                return;
            }
        }
        clampAngle();
    }

    /**
     * One gravity step, called from update while moving. Velocity grows by accel, then the
     * character drops up to velocity + 1 pixels one at a time, stopping on the first solid pixel.
     * Example: from rest with accel 1 the first call drops 2 pixels, the second 3 and the third 4.
     * Below mapHeight + 200 the off-map branch runs instead.
     */
    private void applyGravity() {
        // While revivable or being dropped, only dead characters keep falling; gun types 25 and 26
        // stop even then, and if dead are replaced by an effect and hidden.
        if (revivable || dropping) {
            if (gunType == 25 || gunType == 26) {
                moving = false;
                fallFlag = false;
                if (state == 5) {
                    new Effect(posX, posY, (byte) 1);
                    visible = false;
                    return;
                }
                return;
            } else if (state != 5) {
                moving = false;
                fallFlag = false;
                return;
            }
        }
        if (posY <= LevelLoader.mapHeight + 200) {
            velocity += accel;
            int abs = Math.abs(velocity);
            int step = 0;
            while (true) {
                if (step > abs) {
                    break;
                } else if (LevelLoader.hitTest(posX, posY)) {
                    velocity = 0;
                    moving = false;
                    // A fall begun by walking or by a request ends here: hidden is raised, and
                    // gotGold is set when the current roster player's gunType is 15.
                    if (fallFlag) {
                        hidden = true;
                        fallFlag = false;
                        if (PlayerRoster.getCurrentPlayer().gunType == 15) {
                            gotGold = true;
                        }
                    }
                    groundY = posY;
                    // A walking character keeps its own target; other states record the landing
                    // point.
                    if (state != 1) {
                        setTarget(posX, posY);
                    }
                    // Only the local current player, when not walking, outside network mode,
                    // grounded and with item 23 active, reports its landing spot to the roster.
                    if (teamId == BattleScreen.currentPlayer && state != 1 && !Hero.networkMode
                            && grounded && itemUsed == 23) {
                        PlayerRoster.setPosition(teamId, (short) posX, (short) posY);
                        return;
                    }
                    return;
                } else {
                    posY++;
                    step++;
                }
            }
        } else {
            // Fell more than 200 px below the map: for the current player, unless already dead,
            // the landed notice goes out once per character, guarded by bombed, and an active
            // round is ended with a turn-end message.
            inAction = false;
            if (fallFlag) {
                hidden = true;
                fallFlag = false;
                if (state != 5 && BattleScreen.currentPlayer == teamId && !bombed) {
                    Network.getInstance().sendLanded((short) posX, (short) posY);
                    bombed = true;
                }
                moving = false;
                if (BattleScreen.roundActive) {
                    Network.getInstance().sendTurnEnd((byte) 1);
                    BattleScreen.roundActive = false;
                }
            }
            groundY = posY;
            if (state != 1) {
                setTarget(posX, posY);
            }
        }
        // Terrain effects are spawned once per character, the first time spawnEffects reports
        // success while the level is pending.
        if (LevelLoader.pending && !landed && LevelLoader.spawnEffects(posX, posY, (byte) 2)) {
            landed = true;
        }
    }

    /**
     * Reads held keys for one tick: 2 and 8 aim, 4 and 6 walk, 5 charges and fires. It does
     * nothing once allDone is set or while a dialog is open.
     */
    public final void handleInput() {
        if (allDone) {
            return;
        }
        if (GameCanvas.currentDialog != null) {
            return;
        }
        // && binds before ||, so input runs for the local character while it aims, or for anyone
        // while a round is active, and never for a dead character (state 5).
        if ((!isRemote && aiming || BattleScreen.roundActive) && state != 5) {
            // Outside dual mode key 2 raises the barrel whichever way the character faces (angle
            // grows facing right and shrinks facing left, both toward 90) and key 8 lowers it. In
            // dual mode the aim keys do not turn the barrel; releasing them resets aimSpeed to 1.
            if (!Screen.dualMode) {
                if (GameCanvas.keyHeld[2] && !moving) {
                    if (direction == 2) {
                        aimUp();
                    } else {
                        aimDown();
                    }
                } else if (!GameCanvas.keyHeld[8]) {
                    aimSpeed = 1;
                }
            } else if (!GameCanvas.keyHeld[8]) {
                aimSpeed = 1;
            }
            if (!Screen.dualMode) {
                if (GameCanvas.keyHeld[8] && !moving) {
                    if (direction == 0) {
                        aimUp();
                    } else {
                        aimDown();
                    }
                } else if (!GameCanvas.keyHeld[2]) {
                    aimSpeed = 1;
                }
            } else if (!GameCanvas.keyHeld[2]) {
                aimSpeed = 1;
            }
            if (!Screen.dualMode) {
                // Outside dual mode a walk needs exactly one direction key and no fire key; in
                // dual mode the matching Screen hold flag is cleared before the step.
                if (GameCanvas.keyHeld[4] && !moving && !GameCanvas.keyHeld[6]
                        && !GameCanvas.keyHeld[5]) {
                    move(false);
                }
            } else if (GameCanvas.keyHeld[4] && !moving) {
                Screen.holdLeft = false;
                move(false);
            }
            if (!Screen.dualMode) {
                if (GameCanvas.keyHeld[6] && !moving && !GameCanvas.keyHeld[4]
                        && !GameCanvas.keyHeld[5]) {
                    move(true);
                }
            } else if (GameCanvas.keyHeld[6] && !moving) {
                Screen.holdRight = false;
                move(true);
            }
            // Fire key held. The first two ticks only count chargeTicks up to 2; the third enters
            // state 3, decides reloaded from the remapped ammo type and item state, and resets the
            // turn manager. A normal shot then charges to maxCharge and fires itself; a reloaded
            // one charges to maxCharge, switches to throwing and counts holdTicks to maxHold
            // before firing itself.
            if (GameCanvas.keyHeld[5] && !moving && !GameCanvas.keyHeld[4]
                    && !GameCanvas.keyHeld[6]) {
                GameCanvas.keys[12] = false;
                GameCanvas.keys[13] = false;
                if (state != 3 && chargeTicks > 1) {
                    state = 3;
                    ammoType = GameEntity.remapType(gunType);
                    if (GameEntity.isMarkerType(ammoType) && !usingItem) {
                        reloaded = true;
                    } else if (itemActive) {
                        reloaded = GameEntity.isMarkerType(ammoType);
                    } else {
                        reloaded = false;
                    }
                    BattleScreen.turnManager.reset();
                } else if (!reloaded) {
                    chargeTicks++;
                    if (chargeTicks >= maxCharge) {
                        fire();
                        if (GameEntity.isMarkerType(ammoType)) {
                            reloaded = true;
                        }
                        Screen.onFire();
                        allDone = true;
                    }
                } else if (!throwing) {
                    chargeTicks++;
                    if (chargeTicks >= maxCharge) {
                        throwing = true;
                    }
                } else {
                    holdTicks++;
                    if (holdTicks >= maxHold) {
                        fire();
                        throwing = false;
                        Screen.onFire();
                        allDone = true;
                    }
                }
            } else if (!reloaded) {
                if (chargeTicks <= 1 || state != 3) {
                    chargeTicks = 0;
                } else {
                    state = 2;
                    fire();
                    Screen.onFire();
                }
            } else if (state != 3) {
                chargeTicks = 0;
                holdTicks = 0;
            } else if (!throwing) {
                throwing = true;
            } else if (holdTicks > 1) {
                state = 2;
                fire();
                throwing = false;
                Screen.onFire();
            }
            // Walking stops when the key for the current facing is released; the new x is sent
            // only if it differs from lastX, and then becomes lastX.
            if (state == 1 && ((!GameCanvas.keyHeld[4] && direction == 0)
                    || (!GameCanvas.keyHeld[6] && direction == 2))) {
                state = 0;
                updateFrame();
                if (lastX != posX) {
                    Network.getInstance().sendMove((short) posX, (short) posY);
                }
                lastX = (short) posX;
            }
        }
    }

    /**
     * Leaves aiming, marks a shot in progress, then sends either a fixed shot kind for the active
     * item with mode 1, or the remapped gun ammo type. Item 2 only doubles shotMode, so it sends
     * the normal ammo with mode 2; items without a case send the normal ammo with mode 1.
     */
    private void fire() {
        aiming = false;
        inAction = true;
        active = true;
        shotMode = 1;
        busy = true;
        ammoType = GameEntity.remapType(gunType);
        switch (itemUsed) {
            case 1:
                sendShot((byte) 5, (byte) 1);
                return;
            case 2:
                shotMode <<= 1;
                break;
            case 6:
                sendShot((byte) 6, (byte) 1);
                return;
            case 7:
                sendShot((byte) 7, (byte) 1);
                return;
            case 8:
                sendShot((byte) 4, (byte) 1);
                return;
            case 9:
                sendShot((byte) 8, (byte) 1);
                return;
            case 11:
                sendShot((byte) 16, (byte) 1);
                return;
            case 16:
                sendShot((byte) 14, (byte) 1);
                return;
            case 17:
                sendShot((byte) 13, (byte) 1);
                return;
            case 18:
                sendShot((byte) 22, (byte) 1);
                return;
            case 19:
                sendShot((byte) 26, (byte) 1);
                return;
            case 20:
                sendShot((byte) 25, (byte) 1);
                return;
            case 21:
                sendShot((byte) 23, (byte) 1);
                return;
            case 22:
                sendShot((byte) 28, (byte) 1);
                return;
            case 23:
                sendShot((byte) 30, (byte) 1);
                return;
            case 24:
                sendShot((byte) 50, (byte) 1);
                return;
            case 25:
                sendShot((byte) 51, (byte) 1);
                return;
            case 26:
                sendShot((byte) 52, (byte) 1);
                return;
            case 27:
                sendShot((byte) 53, (byte) 1);
                return;
            case 28:
                sendShot((byte) 54, (byte) 1);
                return;
            case 29:
                sendShot((byte) 55, (byte) 1);
                return;
            case 30:
                sendShot((byte) 56, (byte) 1);
                return;
            case 31:
                sendShot((byte) 57, (byte) 1);
                return;
            default:
                break;
        }
        sendShot(ammoType, shotMode);
    }

    /**
     * Applies a shot decided elsewhere: moves the character to the firing spot, faces it toward
     * the first path point, sets ammo and angle, hands the paths to the item menu and enters state
     * 4. A few shot kinds then add their own step.
     */
    public final void applyRemoteState(byte ownerId, byte shotSlot, short x, short y, byte shotKind, short[][] pathXs,
            short[][] pathYs, byte shotPower, byte shotAngle, short angleValue, short[][] trailX, short[][] trailY,
            int spawnX, int spawnY) {
        active = true;
        inAction = true;
        reachedTarget = false;
        // The local current player stops aiming once its own shot is applied.
        if (PlayerRoster.isMyTurn() && teamId == BattleScreen.currentPlayer) {
            aiming = false;
        }
        lastX = x;
        nextX = x;
        posX = x;
        groundY = y;
        posY = y;
        Character.spawnX = spawnX;
        Character.spawnY = spawnY;
        setTarget(x, y);
        // Kind 36 keeps its current facing; others face right when the first path x lies beyond x,
        // else left.
        if (shotKind != 36) {
            if (pathXs[0][0] > x) {
                direction = 2;
            } else {
                direction = 0;
            }
        }
        ammoType = shotKind;
        angle = angleValue;
        updateFrame();
        BattleScreen.itemMenu.applyShot(ownerId, shotSlot, shotKind, pathXs, pathYs, shotPower,
                shotAngle, trailX, trailY, bulletId);
        state = 4;
        // Kind 35 raises flagged; kind 43 keeps the paths and moves the player in shotSlot 100 px
        // past the map's right edge at the first path y; kind 44 stores the last x of the first
        // path.
        if (shotKind == 35) {
            flagged = true;
        }
        if (shotKind == 43) {
            pathX = pathXs;
            pathY = pathYs;
            PlayerRoster.movePlayer(shotSlot, (short) (LevelLoader.mapWidth + 100), pathYs[0][0]);
        }
        if (shotKind == 44) {
            ObserverUnit.lastValue = pathXs[0][pathXs[0].length - 1];
        }
        // Kind 47 classifies the line from the character to point [2][3] of the paths kept from an
        // earlier kind 43 shot and stores the result 0 to 3 in phase. Any exception, such as no
        // kept paths or arrays too short, leaves phase unchanged.
        if (shotKind == 47) {
            try {
                int phase = HitTester.classify(posX, posY, pathX[2][3], pathY[2][3]);
                switch (phase) {
                    case 0:
                        this.phase = 0;
                        return;
                    case 1:
                        this.phase = 1;
                        break;
                    case 2:
                        this.phase = 2;
                        return;
                    case 3:
                        this.phase = 3;
                        return;
                    default:
                        return;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Throws four particles from 12 px above the feet with vertical values from randomRange(-8,
     * -5) and randomRange(-8, -4); the last two negate the horizontal values used by the first
     * two. effectCount is reset and a repaint requested.
     */
    public final void spawnParticles() {
        BattleScreen.particleSystem.spawn(posX, posY - 12, GameMath.randomMod(4),
                GameMath.randomRange(-8, -5), (byte) 20);
        BattleScreen.particleSystem.spawn(posX, posY - 12, GameMath.randomMod(3),
                GameMath.randomRange(-8, -4), (byte) 20);
        BattleScreen.particleSystem.spawn(posX, posY - 12, -GameMath.randomMod(4),
                GameMath.randomRange(-8, -5), (byte) 20);
        BattleScreen.particleSystem.spawn(posX, posY - 12, -GameMath.randomMod(3),
                GameMath.randomRange(-8, -4), (byte) 20);
        GameCanvas.effectCount = 0;
        GameCanvas.repaintRequested = true;
    }

    /**
     * During an active round the shot goes out with sendFire, otherwise with sendFireEcho; both
     * carry the position, angle, both tick counts and the mode. The tick counts are kept
     * afterwards in the last* fields.
     */
    private void sendShot(byte shotKind, byte mode) {
        if (BattleScreen.roundActive) {
            Network.getInstance().sendFire(shotKind, (short) posX, (short) posY, (short) angle, chargeTicks, holdTicks,
                    mode);
        } else {
            Network.getInstance().sendFireEcho(shotKind, (short) posX, (short) posY, (short) angle, chargeTicks,
                    holdTicks, mode);
        }
        lastChargeTicks = chargeTicks;
        lastHoldTicks = holdTicks;
    }

    /**
     * Two-phase item use. With activate false it is a request: ignored while an item is already in
     * use, otherwise the id is sent, the slot emptied (except in BattleScreen2 mode 7) and
     * usingItem set. With activate true the item takes effect: effects are spawned, the aim may be
     * forced and the charge state is reset.
     */
    public final void useItem(int itemId, boolean activate, int slotIndex) {
        if (!activate) {
            if (usingItem) {
                return;
            }
            Network.getInstance().sendItemUse((byte) itemId);
            if (BattleScreen2.mode != 7) {
                slotIds[slotIndex] = -1;
            }
            usingItem = true;
            return;
        }
        // itemActive records whether the item keeps acting; items 20, 22 and 23 also force the aim
        // flat toward the facing side, straight up, or straight down.
        switch (itemId) {
            case 0:
            case 2:
            case 32:
            case 33:
                itemActive = true;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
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
                itemActive = false;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                break;
            case 3:
                itemActive = true;
                frozen = true;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                // A stunned character gets no second effect for item 3.
                if (!stunned) {
                    new Effect(posX, posY, (byte) 4, teamId, (byte) itemId);
                    break;
                }
                break;
            case 4:
            case 34:
                itemActive = true;
                stunned = true;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                new Effect(posX, posY, (byte) 4, teamId, (byte) itemId);
                break;
            case 5:
                itemActive = true;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                break;
            case 10:
                itemActive = true;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                break;
            case 20:
                if (direction == 2) {
                    angle = 0;
                }
                if (direction == 0) {
                    angle = 180;
                }
                itemActive = false;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                break;
            case 22:
                angle = 89;
                itemActive = false;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                break;
            case 23:
                angle = -89;
                itemActive = false;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                break;
            case 35:
                itemActive = true;
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) itemId);
                new Effect(posX, posY, (byte) 4, teamId, (byte) itemId);
                break;
            // Item 100 shows effect id 38 and is not counted against the stock below.
            case 100:
                new Effect(posX, posY - 12, (byte) 5, teamId, (byte) 38);
                break;
        }
        itemUsed = itemId;
        state = 0;
        // The generic item effect is skipped for a stunned character.
        if (!stunned) {
            new Effect(posX, posY - 12, (byte) 3, teamId, (byte) itemId);
        }
        // Only the battle screen's current player uses up stock, and never for item 100.
        if (teamId == BattleScreen.currentPlayer && itemId != 100) {
            ShopScreen.itemAt(itemId).maxCount--;
        }
        // Charge and hold restart from zero, and the hold stage is cancelled unless the item is
        // 100.
        chargeTicks = 0;
        holdTicks = 0;
        if (itemUsed != 100 && throwing) {
            throwing = false;
        }
    }

    /**
     * Draws the character, health bar, name, rank icon, floating texts, the shield marker and, on
     * the local player's turn, the aim preview. Characters more than 75 px outside the view, or
     * other teams while hiddenFromView is set, are drawn only as an edge marker.
     */
    public void paint(Graphics graphics) {
        if (!visible) {
            return;
        }
        if (teamId != BattleScreen.currentPlayer && BattleScreen.hiddenFromView
                || posX <= Camera.x - 75
                || posX - 75 >= Camera.x + GameCanvas.width) {
            // Off-screen enemy marker clamped to the view edge
            // The marker is drawn only for the other side (mirrored differs from the local
            // player's). It is a red dot clamped 5 px from the left edge, 10 from the right, 20
            // from the top and 30 from the bottom. Its outline shows on ticks 6-9 of every 10.
            if (teamId != PlayerRoster.currentPlayer && PlayerRoster.getCurrentPlayer().mirrored != this.mirrored) {
                int sx = this.posX;
                int sy = this.posY - 12;
                if (sx <= Camera.x + 5
                        || sx >= Camera.x + GameCanvas.width - 10
                        || sy <= Camera.y + 20
                        || sy >= Camera.y + GameCanvas.height - 30) {
                    if (sx < Camera.x + 5) {
                        sx = Camera.x + 5;
                    } else if (sx > Camera.x + GameCanvas.width - 10) {
                        sx = Camera.x + GameCanvas.width - 10;
                    }
                    if (sy < Camera.y + 20) {
                        sy = Camera.y + 20;
                    } else if (sy > Camera.y + GameCanvas.height - 30) {
                        sy = Camera.y + GameCanvas.height - 30;
                    }
                    graphics.setColor(16711680);
                    graphics.fillRect(sx, sy, 2, 2);
                    if (GameCanvas.tick % 10 > 5) {
                        graphics.drawRect(sx - 2, sy - 2, 5, 5);
                    }
                }
            }
        } else if (BattleScreen2.mode != 7 || (BattleScreen2.mode == 7 && state != 5 && hp != 0)) {
            // A stunned character on the other side stays undrawn unless a status text is showing.
            if (!BattleScreen.statusText.equals("") || !stunned
                    || teamId == BattleScreen.currentPlayer
                    || mirrored == PlayerRoster.players[BattleScreen.currentPlayer].mirrored) {
                // Cannon overlay: one of four 41 by 47 frames stacked vertically, advancing every
                // second paint; anchor 33 is HCENTER | BOTTOM, so it stands on the feet.
                if (this.state != 5 && this.gunType < 11 && this.isFull) {
                    this.frameTick++;
                    if (this.frameTick == 2) {
                        this.frameTick = 0;
                        this.frameIndex++;
                        if (this.frameIndex > 3) {
                            this.frameIndex = 0;
                        }
                    }
                    graphics.drawRegion(cannonImage, 0, this.frameIndex * 47, 41, 47, 0, this.posX, this.posY, 33);
                }
                // During recoil the sprite keeps the facing stored by startRecoil.
                int facing = this.direction;
                if (this.state == 8) {
                    facing = this.prevDirection;
                }
                // These gun types skip the body, face, shake counter, sparkle and blink work
                // below.
                if (this.gunType != 15 && this.gunType != 16 && this.gunType != 17 && this.gunType != 19
                        && this.gunType != 21 && this.gunType != 22 && this.gunType != 23 && this.gunType != 24) {
                    if (BattleScreen2.mode != 7 || (BattleScreen2.mode == 7 && this.state != 5 && this.hp != 0)) {
                        // Drawing source in priority: the part group, then the sprite strip, then
                        // drawSprite for gun types 25 and 26.
                        if (this.animator != null) {
                            this.animator.draw(graphics, facing, this.spriteFrame, this.posX, this.posY);
                        } else if (this.sprite != null) {
                            this.sprite.drawRotated(this.spriteFrame, this.posX, this.posY, facing, 33, graphics);
                        } else if (this.gunType == 25 || this.gunType == 26) {
                            drawSprite(graphics, this.gunType, this.spriteFrame, this.posX, this.posY, facing, null);
                        }
                        // The face image sits 5 px left of the name's left edge and 37 px above
                        // the feet; the width comes from the same font the name is drawn with.
                        if (this.faceImage != null && BattleScreen.sessionActive) {
                            graphics.drawImage(this.faceImage,
                                    this.posX
                                            - ((this.mirrored ? Fonts.mirroredFont : Fonts.normalFont)
                                                    .getWidth(this.name) >> 1)
                                            - 5,
                                    this.posY - 37, 33);
                        }
                    }
                    if (bloodOn) {
                        shakeTick++;
                        if (shakeTick == 10) {
                            shakeTick = 0;
                            bloodOn = false;
                        }
                    }
                    // Sparkle effects appear within 10 px sideways and 20 px up on every fifth
                    // tick.
                    if (this.sparkling && GameCanvas.tick % 5 == 0) {
                        new Effect(GameMath.randomRange(this.posX - 10, this.posX + 10),
                                GameMath.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
                    }
                    // blinkTick alternates 0 and 1 on every even tick for the current player while
                    // the item menu is at stage 0.
                    if (BattleScreen.itemMenu.stage == 0 && this.teamId == BattleScreen.currentPlayer
                            && GameCanvas.tick % 2 == 0) {
                        this.blinkTick++;
                        if (this.blinkTick == 2) {
                            this.blinkTick = 0;
                        }
                    }
                }
                // Health bar 25 px wide and 4 px tall, its top 35 px above the feet (41 for gun
                // type 10). Colour comes from the filled width: green above 16, orange from 9 to
                // 16, red at 8 or less; a width of 12 draws orange.
                if (BattleScreen.statusText.equals("") && this.gunType != 15 && this.state != 5
                        && this.hp > 0) {
                    byte barOffset = 40;
                    if (this.gunType == 10) {
                        barOffset = 46;
                    }
                    graphics.setColor(16777215);
                    graphics.fillRect(this.posX - 15, (this.posY + 5) - barOffset, 25, 4);
                    if (this.hpBarWidth > 16) {
                        graphics.setColor(65280);
                    } else if (this.hpBarWidth > 8) {
                        graphics.setColor(16744512);
                    } else {
                        graphics.setColor(16711680);
                    }
                    if (this.hpBarWidth > 25) {
                        this.hpBarWidth = 25;
                    }
                    graphics.fillRect(this.posX - 15, (this.posY + 5) - barOffset, this.hpBarWidth, 4);
                    graphics.setColor(0);
                    graphics.drawRect(this.posX - 15, (this.posY + 5) - barOffset, 25, 4);
                    // The HP text sits 23 px above the bar.
                    if (showHp) {
                        Fonts.hpFont.drawString(graphics,
                                new StringBuffer("HP: ").append(this.hp).append("/").append(this.maxHp).toString(),
                                this.posX, ((this.posY + 5) - barOffset) - 23, 2);
                    }
                }
                // Name and rank icon are skipped for ObserverUnit; the roster player's own name
                // blinks, shown on ticks 6 to 9 of every 10.
                if (BattleScreen.statusText.equals("") && !(this instanceof ObserverUnit)) {
                    if (PlayerRoster.currentPlayer != this.teamId || GameCanvas.tick % 10 > 5) {
                        (this.mirrored ? Fonts.mirroredFont : Fonts.normalFont).drawString(graphics, this.name,
                                this.posX, this.posY - 44, 2);
                    }
                    BattleScreen2.drawIcon(graphics, this.rank, this.posX,
                            this.posY - (this.gunType == 10 ? (byte) 35 : (byte) 27), 3);
                }
            }
            // Floating texts rise one pixel per paint: damage from 25 until past 50, experience
            // from 30 until past 200 (171 paints), bonus from 35 until past 200 (166 paints).
            drawDamage(graphics);
            if (showingExp) {
                graphics.setColor(16711680);
                Fonts.smallFont.drawString(graphics, expText, posX, posY - expTimer, 3);
                expTimer++;
                if (expTimer > 200) {
                    showingExp = false;
                    expText = "";
                }
            }
            if (showingBonus) {
                Fonts.smallFont.drawString(graphics, bonusText, posX, posY - bonusTimer, 3);
                graphics.drawImage(Screen.bonusIcon, posX + 20, posY - bonusTimer + 10, 3);
                bonusTimer++;
                if (bonusTimer > 200) {
                    showingBonus = false;
                    bonusText = "";
                }
            }
            // The shield image marks the aim direction maxCharge pixels from a point 11 px above
            // the feet, only on the local turn for the battle screen's current player and not
            // during recoil.
            if (PlayerRoster.isMyTurn() && BattleScreen.currentPlayer == teamId && state != 8
                    && !(this instanceof ObserverUnit)) {
                graphics.drawImage(shieldImage, posX + offsetX, (posY - offsetY) - 11, 3);
            }
            graphics.setColor(0);
        }
        // A hidden character gets the explosion image 12 px above its feet.
        if (hidden) {
            graphics.drawImage(Effect.boomImage, posX, posY - 12, 3);
        }
        if (PlayerRoster.isMyTurn() && PlayerRoster.currentPlayer == teamId) {
            drawGunAim(graphics);
        }
    }

    // Aim guide for the current weapon, or for the active item when one is in use
    private void drawGunAim(Graphics graphics) {
        int dxAim;
        int dyAim;
        // Only gun types up to 9 get a preview, and only while showTrace is on. It starts 20 px
        // along the barrel from 12 px above the feet, and each step moves maxCharge pixels along
        // the barrel, y negated because screen y grows downward.
        if (gunType <= 9 && showTrace) {
            int muzzleX = posX + ((20 * GameMath.cos(angle)) >> 10);
            int muzzleY = (posY - 12) - ((20 * GameMath.sin(angle)) >> 10);
            int dxAim2 = (maxCharge * GameMath.cos(angle)) >> 10;
            int dyAim2 = -((maxCharge * GameMath.sin(angle)) >> 10);
            // An active item overrides the gun: wind is scaled by a per-item percentage and az is
            // the per-step pull on dy in hundredths, drawn in red or yellow. Items 18 and 23 draw
            // nothing; items with no case fall through to the gun preview.
            if (usingItem) {
                switch (itemUsed) {
                    case 1:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2, 0, 0, 80, 65280);
                        return;
                    case 6:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 70) / 100,
                                (BattleScreen.windDy * 70) / 100, 90, 16711680);
                        return;
                    case 7:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 70) / 100,
                                (BattleScreen.windDy * 70) / 100, 80, 16711680);
                        return;
                    case 8:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2, 0, 0, 80, 16711680);
                        return;
                    case 9:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 70) / 100,
                                (BattleScreen.windDy * 70) / 100, 70, 16776960);
                        return;
                    case 11:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2, 0, 0, 100, 16711680);
                        return;
                    case 16:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 10) / 100,
                                (BattleScreen.windDy * 10) / 100, 50, 16711680);
                        return;
                    case 17:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 50) / 100,
                                (BattleScreen.windDy * 50) / 100, 120, 16776960);
                        return;
                    case 18:
                        return;
                    case 19:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 30) / 100,
                                (BattleScreen.windDy * 30) / 100, 60, 16776960);
                        return;
                    case 20:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2, 0, 0, -50, 16711680);
                        return;
                    case 21:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 20) / 100,
                                (BattleScreen.windDy * 20) / 100, 100, 16776960);
                        return;
                    case 22:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2 / 2, 0, 0, 20, 16776960);
                        return;
                    case 23:
                        return;
                    case 25:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 5) / 100,
                                (BattleScreen.windDy * 5) / 100, 60, 16776960);
                        return;
                    case 26:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 10) / 100,
                                (BattleScreen.windDy * 10) / 100, 100, 16711680);
                        return;
                    case 28:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2, 0, 0, 80, 16776960);
                        return;
                    case 29:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                                (BattleScreen.windDx * 6) / 100,
                                (BattleScreen.windDy * 6) / 100, 60, 16776960);
                        return;
                    case 30:
                        // Item 30 draws three lines at angle - 5, angle and angle + 5.
                        int wx = (BattleScreen.windDx * 70) / 100;
                        int wy = (BattleScreen.windDy * 70) / 100;
                        int ang = angle - 5;
                        for (int n = 0; n < 3; n++) {
                            drawTrajectory(graphics, 0, posX + ((20 * GameMath.cos(ang)) >> 10),
                                    (posY - 12) - ((20 * GameMath.sin(ang)) >> 10),
                                    (maxCharge * GameMath.cos(ang)) >> 10,
                                    -((maxCharge * GameMath.sin(ang)) >> 10), wx, wy, 70, 16776960);
                            ang += 5;
                        }
                        return;
                    case 31:
                        drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2, 0, 0, 120, 16776960);
                        return;
                    default:
                        break;
                }
            }
            // Guns draw in blue (255), each with its own wind share and pull; the type number
            // passed on picks the special behaviour in drawTrajectory.
            switch (gunType) {
                case 0:
                    drawTrajectory(graphics, 0, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 80) / 100,
                            (BattleScreen.windDy * 80) / 100, 100, 255);
                    return;
                case 1:
                    drawTrajectory(graphics, 1, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 50) / 100,
                            (BattleScreen.windDy * 50) / 100, 50, 255);
                    return;
                case 2:
                    // Gun 2 draws three lines at angle - 5, angle and angle + 5.
                    int wx2 = (BattleScreen.windDx * 80) / 100;
                    int wy2 = (BattleScreen.windDy * 80) / 100;
                    int ang2 = angle - 5;
                    for (int n2 = 0; n2 < 3; n2++) {
                        drawTrajectory(graphics, 2, posX + ((20 * GameMath.cos(ang2)) >> 10),
                                (posY - 12) - ((20 * GameMath.sin(ang2)) >> 10), (maxCharge * GameMath.cos(ang2)) >> 10,
                                -((maxCharge * GameMath.sin(ang2)) >> 10), wx2, wy2, 60, 255);
                        ang2 += 5;
                    }
                    return;
                case 3:
                    // Gun 3 draws four lines at angle - 6, - 2, + 2 and + 6.
                    int wx3 = (BattleScreen.windDx * 40) / 100;
                    int wy3 = (BattleScreen.windDy * 40) / 100;
                    int ang3 = angle - 6;
                    for (int n3 = 0; n3 < 4; n3++) {
                        drawTrajectory(graphics, 3, posX + ((20 * GameMath.cos(ang3)) >> 10),
                                (posY - 12) - ((20 * GameMath.sin(ang3)) >> 10), (maxCharge * GameMath.cos(ang3)) >> 10,
                                -((maxCharge * GameMath.sin(ang3)) >> 10), wx3, wy3, 90, 255);
                        ang3 += 4;
                    }
                    return;
                case 4:
                    drawTrajectory(graphics, 4, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 50) / 100,
                            (BattleScreen.windDy * 50) / 100, 80, 255);
                    return;
                case 5:
                    drawTrajectory(graphics, 5, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 30) / 100,
                            (BattleScreen.windDy * 30) / 100, 90, 255);
                    return;
                case 6:
                    drawTrajectory(graphics, 6, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 20) / 100,
                            (BattleScreen.windDy * 20) / 100, 50, 255);
                    return;
                case 7:
                    drawTrajectory(graphics, 7, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 10) / 100,
                            (BattleScreen.windDy * 10) / 100, 50, 255);
                    return;
                case 8:
                    drawTrajectory(graphics, 8, muzzleX, muzzleY, dxAim2, dyAim2,
                            (BattleScreen.windDx * 30) / 100,
                            (BattleScreen.windDy * 30) / 100, 100, 255);
                    return;
                case 9:
                    int wx4 = (BattleScreen.windDx * 40) / 100;
                    int wy4 = (BattleScreen.windDy * 40) / 100;
                    // Outside an active round gun 9 previews with 5 more pixels per step.
                    if (!BattleScreen.roundActive) {
                        dxAim = ((maxCharge + 5) * GameMath.cos(angle)) >> 10;
                        dyAim = -(((maxCharge + 5) * GameMath.sin(angle)) >> 10);
                    } else {
                        dxAim = dxAim2;
                        dyAim = dyAim2;
                    }
                    drawTrajectory(graphics, 9, muzzleX, muzzleY, dxAim, dyAim, wx4, wy4, 70, 255);
                    return;
                default:
                    return;
            }
        }
    }

    // Draws the predicted path segment by segment; wind and gravity accumulate in hundredths per step
    private void drawTrajectory(Graphics graphics, int type, int x0, int y0, int dx, int dy, int ax, int ay, int az,
            int color) {
        // Steps a point from (x0, y0) by (dx, dy), drawing one segment per step. ax, ay and az are
        // hundredths per step added to dx, dy and dy; whole units move into the velocity once an
        // accumulator reaches 100 in size, and the signed remainder stays. Example: az 80 adds 1
        // to dy on steps 2, 3, 4 and 5, then the cycle repeats.
        int curX = x0;
        int curY = y0;
        graphics.setColor(color);
        // flip is 1 when the path starts moving left or straight vertically; type 7 uses it to
        // push against the starting direction.
        int flip = dx <= 0 ? 1 : 0;
        byte stage = -1;
        int fracX = 0;
        int fracY = 0;
        int fracZ = 0;
        int step = 1;
        while (true) {
            if (trailLimit < 0 || step < trailLimit) {
                int nx = curX + dx;
                int ny = dy + curY;
                graphics.drawLine(curX, curY, nx, ny);
                // Types 6 and 8 label steps 2 to 31 at every trailStep-th step with the previous
                // step's number; the label equal to maxHold is drawn in 0x555517, others in red.
                if ((type == 6 || type == 8) && step > 1 && step <= 31 && step % trailStep == 0) {
                    if (step - 1 == maxHold) {
                        graphics.setColor(5592343);
                    } else {
                        graphics.setColor(16711680);
                    }
                    graphics.drawString(String.valueOf(step - 1), curX, curY + 5, 65);
                    graphics.setColor(color);
                }
                fracX += ax;
                fracY += ay;
                fracZ += az;
                if (Math.abs(fracX) >= 100) {
                    dx += fracX / 100;
                    fracX %= 100;
                }
                if (Math.abs(fracY) >= 100) {
                    dy += fracY / 100;
                    fracY %= 100;
                }
                if (Math.abs(fracZ) >= 100) {
                    dy += fracZ / 100;
                    fracZ %= 100;
                }
                // The path ends once it is falling below the bottom of the view, or strays more
                // than 100 px past either side of the map.
                if ((dy > 0 && ny > Camera.y + GameCanvas.height) || nx < -100
                        || nx > LevelLoader.mapWidth + 100) {
                    return;
                }
                // Type 6 forks a yellow branch with half the wind, 8 px lower, at step maxHold,
                // then carries on.
                if (type == 6) {
                    if (step == maxHold) {
                        drawTrajectory(graphics, 0, nx, ny + 8, 0, 0, ax / 2, ay / 2, 30, 16776960);
                    }
                    graphics.setColor(color);
                } else if (type == 7) {
                    if (stage == 0) {
                        if (flip != 0) {
                            dx++;
                        } else {
                            dx--;
                        }
                        stage = (byte) (stage + 1);
                    } else if (stage > 0) {
                        if (flip != 0) {
                            dx += 2;
                        } else {
                            dx -= 2;
                        }
                    } else if (dy > 0) {
                        stage = (byte) (stage + 1);
                    }
                } else if (type == 8) {
                    if (step == maxHold) {
                        int ang = angle + GameMath.normalizeAngle(GameMath.angleOf(posX - curX, posY - curY));
                        if (angle < 90) {
                            ang = 180 - ang;
                        }
                        int ang2 = ang - 15;
                        for (int k = 0; k < 3; k++) {
                            drawTrajectory(graphics, 0, curX + ((20 * GameMath.cos(ang2)) >> 10),
                                    ((curY - 12) - ((20 * GameMath.sin(ang2)) >> 10)),
                                    (maxCharge * GameMath.cos(ang2)) >> 11,
                                    -((maxCharge * GameMath.sin(ang2)) >> 11), ax, ay, az, 16776960);
                            ang2 += 15;
                        }
                        return;
                    }
                } else if (type == 9 && stage < 0 && dy >= 0) {
                    int aim = GameMath.angleOf(nx - x0, y0 - ny);
                    dx = (maxCharge * GameMath.cos(aim)) >> 10;
                    dy = (maxCharge * GameMath.sin(aim)) >> 10;
                    if (dx != 0) {
                        while (Math.abs(dx) < 15) {
                            dx += dx;
                            dy += dy;
                        }
                    }
                    fracZ = 0;
                    fracY = 0;
                    fracX = 0;
                    az = 0;
                    ay = 0;
                    ax = 0;
                    graphics.setColor(-65536);
                    stage = 0;
                }
                step++;
                curX = nx;
                curY = ny;
            } else {
                return;
            }
        }
    }

    /**
     * isFull is true exactly at 100; any other value, including more than 100, clears it.
     */
    public final void setHpPercent(byte percent) {
        hpPercent = percent;
        if (hpPercent == 100) {
            isFull = true;
        }
        if (hpPercent != 100) {
            isFull = false;
        }
    }

    /**
     * Sets health and bar width and queues a floating text with the signed change. A drop pans the
     * camera to the character and waits for a frame; a gain or no change shows "+ n" and does not
     * wait. Example: hp 100 to 70 shows "- 30". Health at or below 0 runs die before the wait.
     */
    public final void setHp(int newHp, byte barWidth) {
        int redraw = 1;
        showingDamage = true;
        hpBarWidth = barWidth;
        if (newHp < hp) {
            floatText = new StringBuffer("- ").append(hp - newHp).toString();
            BattleScreen.controller.followPosition(posX, posY);
        } else {
            floatText = new StringBuffer("+ ").append(newHp - hp).toString();
            redraw = 0;
        }
        damageTimer = 25;
        hp = newHp;
        if (newHp <= 0) {
            die();
        }
        if (redraw != 0) {
            BattleScreen.waitForFrame();
        }
    }

    /**
     * Starts a rising experience text, with a plus sign for zero or more while negatives keep
     * their own minus, then pans and waits for a frame like a damage hit.
     */
    public final void showExp(int expAmount) {
        showingExp = true;
        expTimer = 30;
        if (expAmount >= 0) {
            expText = new StringBuffer("exp: +").append(expAmount).toString();
        } else {
            expText = new StringBuffer("exp: ").append(expAmount).toString();
        }
        BattleScreen.controller.followPosition(posX, posY);
        BattleScreen.waitForFrame();
    }

    /**
     * Same as showExp for a bonus text, which paint draws with Screen.bonusIcon 20 px to its
     * right.
     */
    public final void showBonus(int bonusAmount) {
        showingBonus = true;
        bonusTimer = 35;
        if (bonusAmount >= 0) {
            bonusText = new StringBuffer(" +").append(bonusAmount).toString();
        } else {
            bonusText = new StringBuffer(" ").append(bonusAmount).toString();
        }
        BattleScreen.controller.followPosition(posX, posY);
        BattleScreen.waitForFrame();
    }

    /**
     * Marks the character dead at 0 hp with frame 7 and clears stun and freeze. A revivable
     * character falls again, except gun types 21 and 17, which return before the notify; every
     * other path wakes one thread waiting on GameLock.monitor.
     */
    private void die() {
        state = 5;
        hp = 0;
        spriteFrame = 7;
        if (stunned) {
            stunned = false;
        }
        if (frozen) {
            frozen = false;
        }
        if (revivable) {
            if (gunType == 21) {
                return;
            }
            if (gunType == 17) {
                return;
            }
            moving = true;
        }
        synchronized (GameLock.monitor) {
            GameLock.monitor.notify();
        }
    }

    /**
     * Red floating damage or heal text, rising one pixel per paint from 25 until past 50, then
     * cleared.
     */
    protected final void drawDamage(Graphics graphics) {
        if (showingDamage) {
            graphics.setColor(16711680);
            Fonts.damageFont.drawString(graphics, floatText, posX, posY - damageTimer, 3);
            damageTimer++;
            if (damageTimer > 50) {
                showingDamage = false;
                floatText = "";
            }
        }
    }

    /**
     * One walk step. Idle, post-shot and recoiling characters switch to walking with frame 4.
     * Turning around outside a charge mirrors the angle, so 30 facing right becomes 150 facing
     * left. A hidden character only turns. Otherwise the step moves moveSpeed pixels, or 2 when
     * frozen, and checks the terrain.
     */
    public final void move(boolean right) {
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            spriteFrame = 4;
        }
        if (state != 3) {
            if (!right) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            } else {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
            }
        }
        if (hidden) {
            return;
        }
        // Raising fallFlag makes applyGravity treat the next landing as the end of a fall.
        if (state == 1) {
            if (!fallFlag) {
                fallFlag = true;
            }
            // Terrain effects spawn during a walk only while the level is pending and the battle
            // screen holds no sprites.
            if (LevelLoader.pending && BattleScreen.sprites.size() == 0) {
                LevelLoader.spawnEffects(posX, posY, (byte) 0);
            }
            byte speed = moveSpeed;
            if (frozen) {
                speed = 2;
            }
            // Local walkers are capped at 60 successful steps. A blocked step gives its count
            // back.
            if (!isRemote) {
                if (walkSteps > 60) {
                    return;
                }
                walkSteps++;
            }
            // Walk frames alternate 4 and 5, advancing every third step.
            animTick++;
            if (animTick > 2) {
                spriteFrame++;
                if (spriteFrame == 6) {
                    spriteFrame = 4;
                }
                animTick = 0;
            }
            if (right) {
                posX += speed;
            } else {
                posX -= speed;
            }
            moving = true;
            // With the spot 5 px above the new feet open, the step is kept: the highest solid
            // pixel from 4 to 0 px up lifts the feet onto it, so rises up to 4 px are climbed;
            // with none, moving stays true and gravity drops the character. Example: a 3 px rise
            // fails at 4 and succeeds at 3, lifting posY by 3.
            if (!LevelLoader.hitTest(posX, posY - 5)) {
                for (int lift = 4; lift >= 0; lift--) {
                    if (LevelLoader.hitTest(posX, posY - lift)) {
                        posY -= lift;
                        groundY = posY;
                        moving = false;
                        if (isRemote && posX == nextX && posY != groundY) {
                            posY = groundY;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            // Solid 5 px up counts as a wall: the step and its count are undone and moving
            // cleared.
            if (!isRemote) {
                walkSteps--;
            }
            if (right) {
                posX -= speed;
            } else {
                posX += speed;
            }
            moving = false;
            if (isRemote && posX == nextX && posY != groundY) {
                posY = groundY;
            }
        }
    }

    /**
     * Adds aimSpeed, then grows it by 2 up to 15, so a held key turns 1, 3, 5 and so on up to 13,
     * then 15 degrees per tick. Ignored while walking; the result is clamped and the frame
     * updated.
     */
    private void aimUp() {
        if (state != 1) {
            angle += aimSpeed;
            if (aimSpeed < 15) {
                aimSpeed += 2;
            }
            clampAngleLimited();
            updateFrame();
        }
    }

    /**
     * Mirror of aimUp, subtracting the same accelerating step.
     */
    private void aimDown() {
        if (state != 1) {
            angle -= aimSpeed;
            if (aimSpeed < 15) {
                aimSpeed += 2;
            }
            clampAngleLimited();
            updateFrame();
        }
    }

    /**
     * Derives facing and aim frame from angle alone. Angles 91 to 254 face left: 196 to 254 frame
     * 0, 166 to 195 frame 1, 116 to 165 frame 2, 91 to 115 frame 3. The rest face right: 66 to 90
     * and 255 or more frame 3, 16 to 65 frame 2, -14 to 15 frame 1, below -14 frame 0, such as
     * -89.
     */
    public final void updateFrame() {
        if (angle < 255 && angle > 90) {
            direction = 0;
            if (angle <= 195) {
                if (angle > 165) {
                    spriteFrame = 1;
                    return;
                } else if (angle > 115) {
                    spriteFrame = 2;
                    return;
                } else {
                    spriteFrame = 3;
                    return;
                }
            }
        } else {
            direction = 2;
            if (angle > 65) {
                spriteFrame = 3;
                return;
            } else if (angle > 15) {
                spriteFrame = 2;
                return;
            } else if (angle > -15) {
                spriteFrame = 1;
                return;
            }
        }
        spriteFrame = 0;
    }

    /**
     * Starts the 26-tick recoil that update runs; ignored while already recoiling or dead. dir is
     * the facing drawn meanwhile.
     */
    public final void startRecoil(int dir) {
        if (state == 8) {
            return;
        }
        if (state == 5) {
            return;
        }
        state = 8;
        animTick = 0;
        spriteFrame = 6;
        prevDirection = dir;
    }

    /**
     * Faces right when xA is greater than xB, otherwise left, including when they are equal.
     */
    public final void setDirectionTowards(int xA, int xB) {
        if (xA > xB) {
            direction = 2;
            return;
        }
        direction = 0;
    }

    /**
     * Starts the frame 8 and 9 cycle that update runs in state 7.
     */
    public final void startCelebrate() {
        spriteFrame = 8;
        state = 7;
    }

    /**
     * Static drawing shared with callers that have no instance. Types 13, 15, 16, 17, 22, 25 and
     * 26 are assembled from their own images; others use group when given, else a vertical strip
     * in bulletImages[type] whose frames are frameSize pixels tall. Example: type 12 frame 2 reads
     * from y 56.
     */
    public static void drawSprite(Graphics graphics, int type, int frame, int x, int y, int transform, ItemGroup group) {
        // Frame heights: 32 for types 3 and 7, 28 for 12, 30 for 14 (always frame 0), 22 for 10,
        // 24 otherwise.
        byte frameSize = (byte) (type != 3 ? 24 : 32);
        if (type == 7) {
            frameSize = 32;
        }
        if (type == 12) {
            frameSize = 28;
        }
        if (type == 14) {
            frameSize = 30;
            frame = 0;
        }
        if (type == 10) {
            frameSize = 22;
        }
        // The flap offset is 1 during calls 5 to 9 of a 10-call cycle and 0 otherwise; types 13
        // and 15 advance the same counter.
        if (type == 13) {
            flapTick++;
            if (flapTick == 10) {
                flapTick = 0;
            }
            if (flapTick == 5) {
                flapOffset = 1;
            }
            if (flapTick == 0) {
                flapOffset = 0;
            }
            // Body and legs use transform 2 (TRANS_MIRROR); the gun uses the 15 px region starting
            // 15 px down its image.
            graphics.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, (y - 10) + flapOffset, 33);
            graphics.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            graphics.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x, (y - 15) + flapOffset, 33);
        } else if (type == 15) {
            flapTick++;
            if (flapTick == 10) {
                flapTick = 0;
            }
            if (flapTick == 5) {
                flapOffset = 1;
            }
            if (flapTick == 0) {
                flapOffset = 0;
            }
            graphics.drawImage(legImage, x, y, 33);
            // Two arm copies bob with the body: one 20 px to the left drawn behind it, one centred
            // drawn in front.
            armOffset = -20;
            int ax = x + armOffset;
            graphics.drawRegion(armImage, 0, 0, 35, 40, 0, ax, (y - 22) + flapOffset, 3);
            graphics.drawImage(bodyImage, x - 1, (y - 10) + flapOffset, 33);
            graphics.drawRegion(armImage, 0, 0, 35, 40, 0, x, (y - 20) + flapOffset, 3);
        } else if (type == 16) {
            graphics.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            // The flame switches between its two 11 px rows, showing the first on every third
            // tick.
            if (GameCanvas.tick % 3 == 0) {
                graphics.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
            } else {
                graphics.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            }
        } else if (type == 17) {
            // Bobs 1 px up for 11 calls of every 20-call cycle.
            bobTick++;
            if (bobTick == 20) {
                bobTick = 0;
            }
            if (bobTick <= 10) {
                bobOffset = -1;
            } else {
                bobOffset = 0;
            }
            graphics.drawImage(Sprites.floatImage, x, y + bobOffset, 33);
        } else if (type == 22) {
            graphics.setColor(8026746);
            // Transform 1 (TRANS_MIRROR_ROT180) draws a flipped copy at the feet, with the upright
            // copy 22 px above it.
            graphics.drawRegion(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
            graphics.drawRegion(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
        } else if (type == 25) {
            graphics.drawRegion(maImage, 0, 0, 35, 32, 0, x, y, 33);
        } else if (type == 26) {
            graphics.drawRegion(ma2Image, 0, 0, 35, 32, 0, x, y, 33);
        } else if (group != null) {
            group.draw(graphics, transform, frame, x, y);
        } else {
            graphics.drawRegion(bulletImages[type], 0, frame * frameSize, bulletImages[type].getWidth(), frameSize,
                    transform, x, y, 33);
        }
    }

    /**
     * Records a target only for the character whose team is the battle screen's current player;
     * calls for others change nothing.
     */
    public final void setTarget(int x, int y) {
        if (teamId == BattleScreen.currentPlayer) {
            targetX = x;
            targetY = y;
        }
    }

    /**
     * Drops all shared state: images and bulletImages become null, limits, counters, maxCharge and
     * maxHold become 0 rather than 30, and display settings are switched off. loadImages and
     * constructors that index bulletImages or angleLimits fail until cinitclone and the limit
     * table run again.
     */
    public static void clears() {
        inAction = false;
        busy = false;
        maxCharge = 0;
        maxHold = 0;
        angleLimits = null;
        spawnX = 0;
        spawnY = 0;
        allDone = false;
        bloodOn = false;
        shakeTick = 0;
        flapOffset = 0;
        flapTick = 0;
        armOffset = 0;
        bobTick = 0;
        bobOffset = 0;
        shieldImage = null;
        armImage = null;
        legImage = null;
        bodyImage = null;
        injuredBodyImage = null;
        khiImage = null;
        gunImage = null;
        bombImage = null;
        fanImage = null;
        fanImage2 = null;
        bigGunImage = null;
        backFanImage = null;
        frontFanImage = null;
        injuredImage = null;
        maImage = null;
        ma2Image = null;
        fireImage = null;
        ufoImage = null;
        ufoFireImage = null;
        spiderImage = null;
        bobImage = null;
        cannonImage = null;
        bugGunImage = null;
        bugBodyImage = null;
        bugLegImage = null;
        bulletImages = null;
        showHp = false;
        showTrace = false;
        showDebug = false;
        trailLimit = 0;
        trailStep = 0;
    }
}
