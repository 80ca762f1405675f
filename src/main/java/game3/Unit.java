/*
 * Models one combatant on a destructible map: its position, facing, aim angle, shot charge,
 * health, held item and drawing. Each frame update() runs state timers, walks allied units toward
 * nextX/nextY, applies gravity through fall() and keeps the aim inside the gun's limits.
 * handleInput() turns held keys into tilting, walking and a charge-then-release sequence, and
 * fire() and sendFire() send the shot over the network; applyShot() then applies the shot the
 * network reports back. paint() draws the body, health bar, labels and a predicted trajectory, and
 * waiting threads are woken through GameLock.lock. Static fields hold shared images, per-gun angle
 * limits and display settings stored in the "V9Data" record.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game3.coreLG.GameCanvas;

/**
 * Instance state belongs to one unit; the static fields are shared by every unit and by the static
 * drawUnit preview. paint() treats Tower instances specially, leaving out their name, status icon
 * and aim HUD.
 */
public class Unit {
    /**
     * Set in the constructor to true for even team ids unless RoomInfo.mode is 5. paint() compares
     * it with the current unit's value to choose which enemies get an off-screen marker, and uses
     * it to pick the bold name font.
     */
    public boolean facingRight;
    /**
     * Latches once Level.markCell succeeds in fall(), so while Level.flagged is set the landing
     * cell is marked only once per unit.
     */
    private boolean landed;
    public boolean visible = true;
    public static boolean gunFired;
    public boolean attacking;
    public static boolean gunActive;
    public boolean showHalo;
    public boolean spawned = false;
    public boolean invincible = false;
    public boolean dying;
    public boolean triggered;
    public int hitCount;
    /**
     * Copied in the constructor from prevPowerB of the loadout's first unit and handed to
     * itemControl.applyState for every shot applied through applyShot().
     */
    private int bulletId;
    public boolean hasTarget;
    public boolean paused;
    public int angleOffset = 0;
    /**
     * Indexed by gunType. Facing right the aim angle may not go below this entry, and facing left
     * it may not go above 180 minus it. cinitclone() and clears() set it to null, so it must be
     * filled before any unit with gunType under 11 is built, because the constructor reads it.
     */
    public static short[] angleTable;
    public int animTick = 0;
    public int x;
    public int y;
    /**
     * Only setAnchor() writes the anchor, and only for units of the current player's team, so for
     * other units it keeps the construction point.
     */
    public int anchorX;
    public int anchorY;
    public boolean moving;
    /**
     * Eight item slots. useItem(..., false, slot) writes -1 into the used slot unless
     * RoomInfo.mode is 7.
     */
    public int[] slotIds;
    /**
     * -1 means no item is chosen. fire(), drawAim() and clampItemAngle() switch on this code, and
     * a matching code replaces the gun's normal shot and preview.
     */
    public int itemType = -1;
    public boolean itemUsed;
    public boolean usingItem;
    public int prevPowerA = 0;
    public int prevPowerB = 0;
    /**
     * Counts steps taken by non-allied units in move(). Walking stops once the count passes 60,
     * and a step blocked by a wall gives its count back.
     */
    public int walkSteps = 0;
    public int unitId;
    public byte teamId;
    /**
     * Chooses the sprite sheet size, the angle limits, the body drawing path and the trajectory
     * preview. Values up to 9 get an aim line.
     */
    public byte gunType;
    public boolean hitGround;
    public boolean needsLanding;
    public boolean wasMoving;
    public boolean canFire;
    private boolean charging = false;
    public boolean holding = false;
    /**
     * Shot power counts up by one per frame while key 5 is held. holdTicks counts a second phase
     * used only by weapons that GameEntity.isTimed reports as timed.
     */
    public byte chargeTicks = 0;
    public byte holdTicks = 0;
    /**
     * Used both as the auto-fire limit for chargeTicks and as the length of the vector used to
     * place the HUD image and to start the aim preview. It defaults to 30 in cinitclone().
     */
    public static int maxChargeTicks;
    public static int maxHoldTicks;
    /**
     * Aim direction in degrees, where 0 points right and 90 points up. Turning around mirrors it
     * to 180 minus the angle. Products with GameUtil.cos and sin are shifted right by 10, so those
     * functions are used as fixed-point values with ten fraction bits.
     */
    public int angle = 0;
    /**
     * Angle change applied per tilt frame. It grows while an aim key stays held and is reset to 1
     * when neither aim key is held.
     */
    private int tiltStep = 0;
    /**
     * Recomputed in every update() from angle and maxChargeTicks. paint() draws the HUD image at
     * this offset from the body, subtracting offsetY because screen y grows downward.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Row of the sprite sheet. updateFrame() picks 0-3 from the angle, walking cycles 4-5, hold()
     * uses 6, die() uses 7, and startEffect() cycles 8-9.
     */
    public int frameIndex = 5;
    /**
     * Shared frame counter for walking (state 1), the effect loop (state 7) and the hold timeout
     * (state 8). Each state resets it when it rolls over.
     */
    private int stateTimer;
    /**
     * DIR_LEFT (0) or DIR_RIGHT (2). The value is also passed to drawing calls as the region
     * transform.
     */
    public int direction = 2;
    /**
     * Field initializers run in order, so this starts at the default direction 2 whatever the
     * constructor later sets. hold() overwrites it.
     */
    private int holdPose = direction;
    /**
     * Values used here: 0 idle, 1 walking (move), 2 after a released shot, 3 charging, 4 after
     * applyShot, 5 dead (die), 7 effect loop (startEffect), 8 held (hold).
     */
    public byte state = 0;
    public int lastY;
    /**
     * Written by startFlyTo (0 or 1), by updateLift (3) and by the hit test in applyShot for gun
     * code 47.
     */
    public int aimMode = 1;
    public boolean canControl = false;
    /**
     * Makes the fall-off-the-map branch of fall() send the position at most once for this unit.
     */
    private boolean hasDelivered = false;
    public int hp;
    public int maxHp;
    private String damageText;
    private String expText;
    private String scoreText;
    public byte weaponClass = 0;
    /**
     * Shot mode given to sendFire for the gun's own shot. It is reset to 1 on every fire(), and
     * item 2 doubles it to 2.
     */
    private byte fireMode;
    public byte powerLevel;
    /**
     * Value shown while playing. update() raises it by 2 per frame toward powerLevel; for example
     * from 0 toward 5 it goes 2, 4, 6 and is then clamped to 5.
     */
    public byte displayPower;
    public boolean fullPower;
    public boolean hasReleased;
    public boolean hasThrown;
    public boolean hasAura;
    public boolean hitFlash;
    private int flashTimer;
    public boolean isAlly;
    /**
     * Last x sent by sendInput or set by applyShot. handleInput() skips sending when the walk
     * ended where it started.
     */
    public short lastSyncX;
    public String name;
    /**
     * Fall speed accumulator. fall() adds bobStep each frame the unit is airborne and scans that
     * many pixels plus one, so the drop speeds up by one pixel per frame. It resets to 0 on
     * landing.
     */
    private int bobOffset = 0;
    private int bobStep = 1;
    /**
     * Target position for allied units. update() walks the unit toward nextX one move() per frame
     * and snaps y to nextY once x matches.
     */
    public int nextX;
    public int nextY;
    /**
     * When set, update() waits for the unit to reach returnX/returnY in walking state, or snaps it
     * there after 200 frames, and then wakes one thread waiting on GameLock.lock.
     */
    public boolean returning = false;
    private Loadout weapon;
    /**
     * Frames until the next effect from a dead unit. It counts down from 100, so one effect is
     * spawned every 101 updates.
     */
    private int shotCooldown = 100;
    public boolean liftActive = false;
    /**
     * Index into UnitManager.units of the unit carried during the second lift phase.
     */
    private byte liftIndex = -1;
    private boolean descending;
    private boolean ascending;
    public int startX;
    public int startY;
    public int targetId;
    /**
     * Flight target (aimX/aimY) and start point (originX/originY) for startFlyTo/updateFly. The
     * target is swapped to the origin when the unit wraps past the level's right edge.
     */
    private int aimX;
    private int aimY;
    private int originX;
    private int originY;
    public boolean aiming = false;
    private int dxStep;
    private int dyStep;
    boolean hitTarget;
    /**
     * After a flight lands, the first solid y at or below the target, or Level.height if the
     * column has no solid cell.
     */
    public int scanY;
    public int returnTimer;
    public int returnX;
    public int returnY;
    public int spareX;
    public int scratch;
    /**
     * Stored by applyShot for gun code 43 and read at [2][3] by a later gun code 47 shot.
     */
    private short[][] pathNodesA;
    private short[][] pathNodesB;
    public static int shotOffsetX;
    public static int shotOffsetY;
    /**
     * Once set, handleInput() does nothing. It is set by the automatic fire paths in handleInput
     * and cleared by clears().
     */
    public static boolean turnEnded;
    private int blinkTick;
    public static boolean effectPending;
    /**
     * Shared by all units. Each unit's paint() advances it while effectPending is set, so the flag
     * clears after ten unit paints in total, not ten frames.
     */
    private static int effectTick;
    private int animTick2;
    private int animFrame2;
    /**
     * Width in pixels of the health bar fill, 0 to 25. paint() caps it at 25, and updateHp() sets
     * it from the caller's value.
     */
    public int hpDisplay = 25;
    private boolean showHpText = false;
    private boolean showExpText = false;
    private boolean showScoreText = false;
    /**
     * Each timer is also the text's height above the unit: paint() raises the text by one pixel
     * per frame until the timer passes its limit.
     */
    private int hpTextTimer;
    private int expTextTimer;
    private int scoreTextTimer;
    public int statusIcon;
    public byte moveSpeed = 1;
    public SpriteSheet sprite;
    public Image nameplate;
    private static Image hudImage;
    private static Image armImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image injuredBodyImage;
    public static Image khicauImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image gunBigImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image injuredImage;
    public static Image ma1Image;
    public static Image ma2Image;
    public static Image fireImage;
    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image unusedImage;
    private static Image bugImage;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;
    /**
     * Body sheets indexed by gunType, filled by loadImages(). Slots with no image stay null for
     * types drawn another way.
     */
    public static Image[] images;
    /**
     * Display settings loaded from and saved to the "V9Data" record. maxAimSteps below 0 means
     * trajectory previews have no step limit.
     */
    public static boolean showHpLabels;
    public static boolean showAimLine;
    public static boolean showDebug;
    public static short maxAimSteps;
    public static short aimLabelStep;

    public Unit(int unitId, byte teamId, int x, int y, boolean isAlly, int direction, byte gunType, Loadout weapon, int hp) {
        this.unitId = unitId;
        this.teamId = teamId;
        this.isAlly = isAlly;
        this.direction = direction;
        this.gunType = gunType;
        this.weapon = weapon;
        // Guns below 11 start at their angle limit: facing right at the table value floored at 0,
        // facing left at 180 minus it. For example, with a table entry of 30 and direction 0,
        // angle becomes 150. Guns 11 and up start at 0.
        this.angle = gunType < 11 ? (direction != 2 ? 180 - angleTable[this.gunType]
                : (angleTable[this.gunType] >= 0 ? angleTable[this.gunType] : 0)) : 0;
        this.facingRight = RoomInfo.mode != 5 && teamId % 2 == 0;
        if (weapon != null) {
            // Requires a non-null loadout to have at least one unit at index 0.
            this.bulletId = weapon.units[0].prevPowerB;
        }
        new StringBuffer("[co] ID BULLET = ").append(this.bulletId);
        // Frame width and height of the sprite sheet for each gun type. Types 16, 17, 19, 20 and
        // 22 to 26 get no sheet and sprite stays null, so they are drawn through drawUnit-style
        // paths or the loadout.
        if (gunType == 3) {
            this.sprite = new SpriteSheet(images[gunType], 30, 32);
        } else if (gunType == 6) {
            this.sprite = new SpriteSheet(images[gunType], 29, 24);
        } else if (gunType == 7) {
            this.sprite = new SpriteSheet(images[gunType], 32, 32);
        } else if (gunType == 11) {
            this.sprite = new SpriteSheet(images[gunType], 18, 19);
        } else if (gunType == 12) {
            this.sprite = new SpriteSheet(images[gunType], 30, 28);
        } else if (gunType == 14) {
            this.sprite = new SpriteSheet(images[gunType], 24, 30);
        } else if (gunType == 13) {
            this.sprite = new SpriteSheet(images[gunType], 15, 15);
        } else if (gunType == 15) {
            this.sprite = new SpriteSheet(images[gunType], 35, 40);
        } else if (gunType == 9) {
            this.sprite = new SpriteSheet(images[gunType], 24, 24);
        } else if (gunType == 10) {
            this.sprite = new SpriteSheet(images[gunType], 32, 32);
        } else if (gunType == 16) {
            // drawn without a sprite sheet
        } else if (gunType == 18) {
            this.sprite = new SpriteSheet(images[gunType], 21, 20);
        } else if (gunType == 17 || gunType == 19) {
            // drawn without a sprite sheet
        } else if (gunType == 21) {
            this.sprite = new SpriteSheet(images[gunType], 12, 12);
        } else if (gunType == 20 || gunType == 22 || gunType == 23 || gunType == 24 || gunType == 25 || gunType == 26) {
            // drawn without a sprite sheet
        } else {
            this.sprite = new SpriteSheet(images[gunType], 24, 24);
        }
        // Starting in the moving state lets the first update() call fall() and settle the unit
        // onto the ground.
        moving = true;
        this.wasMoving = false;
        canFire = true;
        // All position trackers start at the spawn point, so update() has no walk to do and
        // setAnchor starts from here.
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.nextX = x;
        this.nextY = y;
        this.anchorX = x;
        this.anchorY = y;
        this.lastSyncX = (short) x;
        itemType = -1;
        // Item slots start at 0 and are marked -1 once used.
        slotIds = new int[8];
        this.maxHp = hp;
        this.hp = hp;
        hasAura = false;
    }

    /**
     * Starts a two-phase lift with the unit at index liftIn and records the current spot as the
     * return point. updateLift() then drives it once per frame.
     */
    public final void startLift(byte liftIn) {
        this.liftActive = true;
        this.liftIndex = liftIn;
        this.ascending = true;
        this.startX = this.x;
        this.startY = this.y;
    }

    public final void setTarget(int targetIdIn) {
        this.hasTarget = true;
        this.targetId = targetIdIn;
    }

    /**
     * Phase one adds 6 to y until it reaches 24 above the other unit. Phase two subtracts 6 per
     * call and drags the other unit to stay 24 below, until y returns to startY. Both phases can
     * run in the same call: with startY 100 and the other unit at 200, phase one clamps y to 176
     * and phase two then moves it to 170 and the other unit to 194.
     */
    public final void updateLift() {
        if (this.liftActive) {
            this.moving = false;
            this.aimMode = 3;
            // The unit is held still and aimMode is forced to 3 for the whole lift.
            if (this.ascending) {
                this.y += 6;
                if (this.y >= UnitManager.units[this.liftIndex].y - 24) {
                    this.y = UnitManager.units[this.liftIndex].y - 24;
                    this.ascending = false;
                    this.descending = true;
                }
            }
            if (this.descending) {
                this.y -= 6;
                // y and nextY of the carried unit are both written so its own update() does not
                // walk it back.
                UnitManager.units[this.liftIndex].y = this.y + 24;
                UnitManager.units[this.liftIndex].nextY = this.y + 24;
                if (this.y <= this.startY) {
                    this.y = this.startY;
                    this.nextY = this.startY;
                    this.descending = false;
                    // Ending the lift asks for a repaint because the carried unit has stopped
                    // moving.
                    this.liftActive = false;
                    GameCanvas.needsRepaint = true;
                }
            }
        }
    }

    /**
     * Starts a straight flight toward the point. The unit faces right and aimMode becomes 1 when
     * the target is to the right of the start, and it faces left with aimMode 0 otherwise,
     * including a target straight above or below.
     */
    public final void startFlyTo(int aimXIn, int aimYIn) {
        this.aiming = true;
        this.aimX = aimXIn;
        this.aimY = aimYIn;
        this.originX = this.x;
        this.originY = this.y;
        if (aimX > originX) {
            this.aimMode = 1;
            this.direction = DIR_RIGHT;
        } else {
            this.aimMode = 0;
            this.direction = DIR_LEFT;
        }
    }

    /**
     * Moves the unit one step of length speed toward aimX/aimY and ends the flight when it
     * arrives. Must be called each frame while aiming is true.
     */
    public final void updateFly(int speed) {
        // Leaving past the right edge restarts the unit off-screen at x -100 and turns the flight
        // back toward the origin, resetting Tower.counter.
        if (this.x >= Level.width) {
            this.x = -100;
            this.aimX = originX;
            this.aimY = originY;
            Tower.counter = 0;
        }

        // The y difference is reversed because screen y grows downward while the angle helper
        // treats up as positive. Multiplying by cos and sin and shifting by 10 turns speed into x
        // and y steps.
        int heading = GameUtil.angleOf(this.aimX - this.x, this.y - this.aimY);
        int stepX = speed * GameUtil.cos(heading) >> 10;
        int stepY = -(speed * GameUtil.sin(heading) >> 10);

        // The step is passed through Oscillator, and its dx/dy are what is actually added to the
        // position.
        Oscillator osc = new Oscillator(stepX, stepY);
        this.dxStep = osc.dx;
        this.dyStep = osc.dy;

        this.x += this.dxStep;
        this.y += this.dyStep;
        // Arrival is a box of speed wide and high around the target, half-open on each axis. With
        // speed 8 and aimX 100, x from 96 to 103 counts as arrived.
        if (this.x < this.aimX + speed / 2 && this.x >= this.aimX - speed / 2
                && this.y < aimY + speed / 2 && this.y >= aimY - speed / 2) {
            this.x = aimX;
            this.y = aimY;

            // find the ground below the arrival point
            this.scanY = aimY;
            while (this.scanY < Level.height) {
                if (GameScreen.map.isSolid(x, scanY)) break;
                ++this.scanY;
            }
            // weaponClass -1 and hitTarget mark the flight as finished for other code, and aiming
            // false stops further updateFly calls from moving the unit.
            this.weaponClass = -1;
            this.hitTarget = true;
            this.aiming = false;
            GameCanvas.needsRepaint = true;
        }
    }

    public void update() {
        // The displayed power only catches up on frames where both managers agree on the current
        // player.
        if (UnitManager.currentPlayer == GameScreen.currentPlayer) {
            if (this.displayPower < this.powerLevel) this.displayPower += 2;
            if (this.displayPower > this.powerLevel) this.displayPower = this.powerLevel;
        }
        switch (this.state) {
        // Dead units, except types 23 to 26, send an effect from 8 pixels above their feet every
        // 101 updates.
        case 5:
            if (this.gunType != 23 && this.gunType != 24 && this.gunType != 25 && this.gunType != 26) {
                if (shotCooldown <= 0) {
                    GameScreen.windControl.spawn(this.x, this.y - 8, (byte) 5);
                    shotCooldown = 100;
                } else {
                    --shotCooldown;
                }
            }
            break;
        // The effect loop shows frames 8 and 9, switching every 5 updates.
        case 7:
            ++this.stateTimer;
            if (this.stateTimer > 4) {
                ++this.frameIndex;
                if (this.frameIndex == 10) this.frameIndex = 8;
                this.stateTimer = 0;
            }
            break;
        // A hold lasts 26 updates. A living unit then goes back to idle with a frame chosen from
        // its angle; a unit with no hp left dies.
        case 8:
            ++this.stateTimer;
            if (this.stateTimer > 25) {
                if (this.hp > 0) {
                    this.state = 0;
                    this.updateFrame();
                    this.stateTimer = 0;
                    break;
                }
                this.die();
            }
            break;
        default:
            break;
        }

        // Computed every frame so the HUD image follows the current angle.
        this.offsetX = maxChargeTicks * GameUtil.cos(this.angle) >> 10;
        this.offsetY = maxChargeTicks * GameUtil.sin(this.angle) >> 10;

        // Allied units walk by themselves: while idle on the ground they step toward nextX at
        // moveSpeed per frame, and once x matches they snap to nextY if they are idle.
        if (this.isAlly && !this.dying && !this.paused && !this.moving) {
            if (this.nextX < this.x) {
                new StringBuffer("[co] x= ").append(this.x).append(" nextx= ").append(this.nextX);
                move(false);
            } else if (this.nextX > this.x) {
                new StringBuffer("[co] x= ").append(this.x).append(" nextx= ").append(this.nextX);
                move(true);
            }

            if (this.nextX == this.x && this.nextY != this.y && this.state == 0) {
                this.y = this.nextY;
            }
        }

        // A pending fall waits until input is no longer blocked. needsLanding makes fall() report
        // the landing when the unit reaches ground.
        if (this.wasMoving && !InputState.blocked) {
            this.moving = true;
            this.wasMoving = false;
            this.needsLanding = true;
        }

        if (this.moving) this.fall();

        // Only the limit on the side away from vertical is enforced here, unless an item is in
        // use. Facing left the angle is capped at 180 minus the table entry, and facing right it
        // is floored at the table entry.
        if (!this.itemUsed && this.gunType <= 9 && this.gunType != 15 && this.gunType != 17) {
            if (this.direction == 0 && this.angle > 180 - angleTable[this.gunType]) {
                this.angle = 180 - angleTable[this.gunType];
            }

            if (this.direction == 2 && this.angle < angleTable[gunType]) {
                this.angle = angleTable[gunType];
            }
        }

        // A hit flash lasts 20 frames and spawns a particle near the body on every even frame.
        if (this.hitFlash) {
            ++this.flashTimer;
            if (flashTimer == 20) {
                this.flashTimer = 0;
                this.hitFlash = false;
                GameCanvas.needsRepaint = true;
            }

            if (GameCanvas.frameCount % 2 == 0) {
                new Effect(
                    GameUtil.randomBetween(this.x - 10, this.x + 10),
                    GameUtil.randomBetween(this.y - 20, this.y + 2),
                    (byte) 10
                );
            }
        }
        // A unit sent back to its return point wakes the thread waiting on GameLock.lock once it
        // stands there while walking.
        if (state == 1 && x == returnX && y == returnY && returning) {
            returning = false;
            new StringBuffer("[co] DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(this.x).append("y = ").append(this.y);
            synchronized (GameLock.lock) {
                GameLock.lock.notify();
            }
        }
        // After 200 frames without arriving, the unit is placed at the return point and the waiter
        // is woken anyway, so the waiting thread is released even if the walk never finishes.
        if (returning) {
            returnTimer++;
            if (returnTimer == 200) {
                returnTimer = 0;
                x = returnX;
                y = returnY;
                returnTimer = 0;
                returning = false;
                synchronized (GameLock.lock) {
                    GameLock.lock.notify();
                }
            }
        }
    }

    /**
     * Keeps the aim on the facing side of vertical: facing left within 91 to 180 minus the table
     * entry, facing right within the table entry to 89. With an entry of 10 the ranges are 91-170
     * and 10-89, so the angle never reaches 90 and updateFrame() keeps the facing.
     */
    private void clampAngle() {
        if (direction == 0) {
            if (angle > 180 - angleTable[gunType]) {
                angle = 180 - angleTable[gunType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (direction == 2) {
            if (angle < angleTable[gunType]) {
                angle = angleTable[gunType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Some items replace the normal limits. Item 20 may aim below the horizon (180-225 facing
     * left, -45 to 0 facing right), item 22 is pinned to 91 or 89 with frame 3, and item 23 is
     * pinned to -269 or -89. Any other item, or no item, uses clampAngle().
     */
    private void clampItemAngle() {
        if (itemUsed) {
            if (direction == 0) {
                if (itemType == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (itemType == 22) {
                    if (angle != 91) {
                        angle = 91;
                        frameIndex = 3;
                    }
                } else if (itemType == 23) {
                    angle = -269;
                } else {
                    clampAngle();
                }
            }
            if (direction == 2) {
                if (itemType == 20) {
                    if (angle > 0) {
                        angle = 0;
                    }
                    if (angle < -45) {
                        angle = -45;
                    }
                } else if (itemType == 22) {
                    if (angle != 89) {
                        angle = 89;
                        frameIndex = 3;
                    }
                } else if (itemType == 23) {
                    angle = -89;
                } else {
                    clampAngle();
                }
            }
        } else {
            clampAngle();
        }
    }

    /**
     * Gravity step, called from update() while moving is set. It drops the unit until the point at
     * its feet is solid and records the landing in nextY, the anchor, and for the local player
     * possibly the network.
     */
    private void fall() {
        // Dying units and units on a lift do not fall, except dead units (state 5) of other types,
        // which keep falling. Types 25 and 26 stop at once, and when dead they leave an effect and
        // are hidden.
        if (this.dying || this.liftActive) {
            if (this.gunType == 25 || this.gunType == 26) {
                this.moving = false;
                this.needsLanding = false;
                if (this.state == 5) {
                    new Effect(this.x, this.y, (byte) 1);
                    visible = false;
                }
                return;
            }

            if (this.state != 5) {
                this.moving = false;
                this.needsLanding = false;
                return;
            }
        }

        // The unit falls normally while it is no more than 200 pixels below the level's bottom
        // edge. Past that it is treated as landed off the map.
        if (this.y <= Level.height + 200) {
            this.bobOffset += this.bobStep;
            int steps = Math.abs(this.bobOffset);

            // Tests and advances one pixel per pass, up to |bobOffset|+1 pixels this frame. For
            // example, on the third airborne frame bobOffset is 3 and the unit drops at most 4
            // pixels.
            for (int i = 0; i <= steps; ++i) {
                if (GameScreen.map.isSolid(this.x, this.y)) {
                    this.bobOffset = 0;
                    this.moving = false;

                    // hitGround is raised only for landings that move() or update() asked to
                    // report through needsLanding.
                    if (this.needsLanding) {
                        this.hitGround = true;
                        this.needsLanding = false;
                        if (UnitManager.currentUnit().gunType == 15) {
                            this.triggered = true;
                        }
                    }

                    this.nextY = this.y;
                    // While walking (state 1) the anchor is left alone.
                    if (this.state != 1) this.setAnchor(this.x, this.y);

                    // When the local player's unit is idle after landing with item 23 chosen and
                    // input is free, UnitManager gets the landing position.
                    if (this.teamId == GameScreen.currentPlayer && this.state != 1) {
                        if (!InputState.blocked && this.canFire && this.itemType == 23) {
                            UnitManager.setPosition(this.teamId, (short) this.x, (short) this.y);
                        }
                    }

                    return;
                }
                ++this.y;
            }
        } else {
            // A unit that fell off the map clears the shared fired flag, sends its last position
            // once, and ends the local turn if it was this client's turn.
            gunFired = false;
            if (this.needsLanding) {
                this.hitGround = true;
                this.needsLanding = false;
                if (this.state != 5 && GameScreen.currentPlayer == this.teamId && !this.hasDelivered) {
                    ImageCache.getNetwork().sendPosition((short) this.x, (short) this.y);
                    this.hasDelivered = true;
                }

                this.moving = false;
                if (GameScreen.localTurn) {
                    ImageCache.getNetwork().sendTurnEnd((byte) 1);
                    GameScreen.localTurn = false;
                }
            }

            this.nextY = this.y;
            if (this.state != 1) this.setAnchor(this.x, this.y);
        }

        // While Level.flagged, marks the cell under the unit with 2. markCell is retried on later
        // falls until it reports success.
        if (Level.flagged && !this.landed) {
            if (Level.markCell(this.x, this.y, (byte) 2)) {
                this.landed = true;
            }
        }
    }

    /**
     * Reads the held-key flags once per frame for the unit being controlled. It runs only when no
     * popup is open, the turn has not ended, and either this is the local turn or a non-allied
     * unit has been given control.
     */
    public final void handleInput() {
        if (turnEnded) return;
        if (GameCanvas.popup != null) return;

        if ((!this.isAlly && this.canControl) || GameScreen.localTurn) {
            if (this.state == 5) return;

            if (!BaseScreen.touchMode) {
                // Key 2 always moves the aim toward vertical: facing right that means raising the
                // angle, facing left lowering it. Tilting is ignored while airborne.
                if (GameCanvas.keyHeld[2] && !this.moving) {
                    if (this.direction == 2) {
                        this.raiseAngle();
                    } else {
                        this.lowerAngle();
                    }
                } else {
                    // tiltStep goes back to 1 only when neither aim key is held, so switching
                    // directly between keys keeps the current speed.
                    if (!GameCanvas.keyHeld[8]) {
                        this.tiltStep = 1;
                    }
                }
            } else {
                if (!GameCanvas.keyHeld[8]) {
                    this.tiltStep = 1;
                }
            }

            if (!BaseScreen.touchMode) {
                // Key 8 moves the aim away from vertical on either facing, the mirror of key 2.
                if (GameCanvas.keyHeld[8] && !this.moving) {
                    if (this.direction == 0) {
                        this.raiseAngle();
                    } else {
                        this.lowerAngle();
                    }
                } else {
                    if (!GameCanvas.keyHeld[2]) {
                        this.tiltStep = 1;
                    }
                }
            } else {
                if (!GameCanvas.keyHeld[2]) {
                    this.tiltStep = 1;
                }
            }

            if (!BaseScreen.touchMode) {
                // Walking left in key mode is ignored while key 6 or key 5 is also held. In touch
                // mode the left flag of BaseScreen is cleared on each step.
                if (GameCanvas.keyHeld[4] && !this.moving) {
                    if (!GameCanvas.keyHeld[6] && !GameCanvas.keyHeld[5]) this.move(false);
                }
            } else {
                if (GameCanvas.keyHeld[4] && !this.moving) {
                    BaseScreen.leftHeld = false;
                    this.move(false);
                }
            }

            if (!BaseScreen.touchMode) {
                if (GameCanvas.keyHeld[6] && !this.moving) {
                    if (!GameCanvas.keyHeld[4] && !GameCanvas.keyHeld[5]) this.move(true);
                }
            } else {
                if (GameCanvas.keyHeld[6] && !this.moving) {
                    BaseScreen.rightHeld = false;
                    this.move(true);
                }
            }

            // Key 5 charges while the unit stands still and no walk key is held. Charging starts
            // after two frames: ticks go 1, then 2, and on the third frame the unit enters state 3
            // and resolves weaponClass and whether a hold phase follows.
            if (GameCanvas.keyHeld[5] && !this.moving && !GameCanvas.keyHeld[4] && !GameCanvas.keyHeld[6]) {
                // Key flags 12 and 13 are cleared every charging frame.
                GameCanvas.keyPressed[12] = false;
                GameCanvas.keyPressed[13] = false;
                if (this.state != 3 && this.chargeTicks > 1) {
                    this.state = 3;
                    this.weaponClass = GameEntity.mapItemType(this.gunType);
                    if (GameEntity.isTimed(this.weaponClass) && !this.itemUsed) this.holding = true;
                    else {
                        if (this.usingItem) this.holding = GameEntity.isTimed(this.weaponClass);
                        else this.holding = false;
                    }
                    // The turn timer restarts when charging begins.
                    GameScreen.timer.restart();
                } else {
                    // Without a hold phase, ticks rise each frame and the shot fires by itself at
                    // maxChargeTicks (30 by default), which also ends the turn.
                    if (!this.holding) {
                        ++this.chargeTicks;
                        if (this.chargeTicks >= maxChargeTicks) {
                            this.fire();
                            if (GameEntity.isTimed(this.weaponClass)) this.holding = true;
                            BaseScreen.onFire();
                            turnEnded = true;
                        }
                    } else {
                        // With a hold phase, chargeTicks first rises to its maximum, then
                        // holdTicks rises, and the shot fires by itself when holdTicks reaches
                        // maxHoldTicks.
                        if (!this.charging) {
                            ++this.chargeTicks;
                            if (this.chargeTicks >= maxChargeTicks) this.charging = true;
                        } else {
                            ++this.holdTicks;
                            if (this.holdTicks >= maxHoldTicks) {
                                this.fire();
                                this.charging = false;
                                BaseScreen.onFire();
                                turnEnded = true;
                            }
                        }
                    }
                }
            } else {
                // Releasing key 5 in state 3 with more than one tick fires at the current power
                // and leaves state 2. A short tap resets the charge.
                if (!this.holding) {
                    if (this.chargeTicks > 1 && this.state == 3) {
                        this.state = 2;
                        this.fire();
                        BaseScreen.onFire();
                    } else {
                        this.chargeTicks = 0;
                    }
                } else if (this.state == 3) {
                    if (!this.charging) {
                        this.charging = true;
                    } else if (this.holdTicks > 1) {
                        this.state = 2;
                        this.fire();
                        this.charging = false;
                        BaseScreen.onFire();
                    }
                } else {
                    this.chargeTicks = 0;
                    this.holdTicks = 0;
                }
            }

            // Walking ends when the key for the current facing is no longer held. The final x is
            // sent over the network only if it differs from the last synced x.
            if (this.state == 1 && (!GameCanvas.keyHeld[4] && this.direction == 0
                    || !GameCanvas.keyHeld[6] && this.direction == 2)) {
                this.state = 0;
                this.updateFrame();
                if (this.lastSyncX != this.x) {
                    new StringBuffer("[co] INPUT x= ").append((short) this.x).append(" y= ").append((short) this.y);
                    ImageCache.getNetwork().sendInput((short) this.x, (short) this.y);
                }
                this.lastSyncX = (short) this.x;
            }
        }
    }

    /**
     * Marks the unit as firing and takes away control, then sends either the chosen item's shot
     * type with mode 1 or the gun's own class with fireMode.
     */
    private void fire() {
        this.canControl = false;
        gunFired = true;
        this.attacking = true;
        this.fireMode = 1;
        gunActive = true;
        new StringBuffer("[co] GUN= ").append(this.gunType);

        // weaponClass is recomputed from gunType here, so a value left from flight or charging
        // does not affect the shot.
        this.weaponClass = GameEntity.mapItemType(this.gunType);

        // items replace the weapon with their own shot type
        switch (this.itemType) {
        case 1:
            this.sendFire((byte) 5, (byte) 1);
            return;
        // Item 2 is the only item that keeps the gun's shot, and it doubles its mode to 2.
        case 2:
            this.fireMode <<= 1;
            break;
        case 6:
            this.sendFire((byte) 6, (byte) 1);
            return;
        case 7:
            this.sendFire((byte) 7, (byte) 1);
            return;
        case 8:
            this.sendFire((byte) 4, (byte) 1);
            return;
        case 9:
            this.sendFire((byte) 8, (byte) 1);
            return;
        case 11:
            this.sendFire((byte) 16, (byte) 1);
            return;
        case 16:
            this.sendFire((byte) 14, (byte) 1);
            return;
        case 17:
            this.sendFire((byte) 13, (byte) 1);
            return;
        case 18:
            this.sendFire((byte) 22, (byte) 1);
            return;
        case 19:
            this.sendFire((byte) 26, (byte) 1);
            return;
        case 20:
            this.sendFire((byte) 25, (byte) 1);
            return;
        case 21:
            this.sendFire((byte) 23, (byte) 1);
            return;
        case 22:
            this.sendFire((byte) 28, (byte) 1);
            return;
        case 23:
            this.sendFire((byte) 30, (byte) 1);
            return;
        case 24:
            this.sendFire((byte) 50, (byte) 1);
            return;
        case 25:
            this.sendFire((byte) 51, (byte) 1);
            return;
        case 26:
            this.sendFire((byte) 52, (byte) 1);
            return;
        case 27:
            this.sendFire((byte) 53, (byte) 1);
            return;
        case 28:
            this.sendFire((byte) 54, (byte) 1);
            return;
        case 29:
            this.sendFire((byte) 55, (byte) 1);
            return;
        case 30:
            this.sendFire((byte) 56, (byte) 1);
            return;
        case 31:
            this.sendFire((byte) 57, (byte) 1);
            return;
        default:
            break;
        }

        this.sendFire(this.weaponClass, this.fireMode);
    }

    /**
     * Applies a shot described by the network. It places the unit at posX/posY, faces it toward
     * the x of the first path point (except gun code 36), and hands the paths and flags to
     * itemControl before entering state 4. pathsA[0] must hold at least one value unless the code
     * is 36.
     */
    public final void applyShot(byte stateA, byte stateB, short posX, short posY, byte gunCode, short[][] pathsA, short[][] pathsB, byte flagA, byte flagB, short angleIn, short[][] listA, short[][] listB, int offsetXIn, int offsetYIn) {
        this.attacking = true;
        gunFired = true;
        this.hitTarget = false;
        // Control is removed only on the owning client during its own turn.
        if (UnitManager.isLocalTurn() && this.teamId == GameScreen.currentPlayer) {
            this.canControl = false;
        }

        this.lastSyncX = posX;
        this.nextX = posX;
        this.x = posX;
        this.nextY = posY;
        this.y = posY;
        shotOffsetX = offsetXIn;
        shotOffsetY = offsetYIn;
        new StringBuffer("[co] ASDASDASD=").append(pathsA.length);
        this.setAnchor(posX, posY);
        if (gunCode != 36) {
            if (pathsA[0][0] > posX) this.direction = 2;
            else this.direction = 0;
        }

        this.weaponClass = gunCode;
        this.angle = angleIn;
        this.updateFrame();
        GameScreen.itemControl.applyState(stateA, stateB, gunCode, pathsA, pathsB, flagA, flagB, listA, listB, this.bulletId);
        this.state = 4;
        if (gunCode == 35) {
            this.invincible = true;
        }

        // Code 43 keeps both path sets for a later code 47 shot. It asks UnitManager to move unit
        // stateB to x Level.width+100, with pathsB[0][0] as the other coordinate.
        if (gunCode == 43) {
            this.pathNodesA = pathsA;
            this.pathNodesB = pathsB;
            UnitManager.moveTo(stateB, (short) (Level.width + 100), pathsB[0][0]);
        }

        // Code 44 hands the last value of the first path in pathsA to Tower.anchor.
        if (gunCode == 44) {
            Tower.anchor = pathsA[0][pathsA[0].length - 1];
        }
        // Code 47 hit-tests against values stored by an earlier code 43 shot. Results 0 to 3
        // become aimMode, and any other result or any exception, such as missing stored paths,
        // leaves aimMode unchanged.
        if (gunCode == 47) {
            try {
                int result = HitTester.hitTest(this.x, this.y, this.pathNodesA[2][3], this.pathNodesB[2][3]);
                switch (result) {
                case 0:
                    aimMode = 0;
                    break;
                case 1:
                    aimMode = 1;
                    break;
                case 2:
                    aimMode = 2;
                    break;
                case 3:
                    aimMode = 3;
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Throws four particles from 12 pixels above the feet, two to each side by negating the
     * horizontal speed, each with an upward speed of 4 to 8. Resetting idleTicks and requesting a
     * repaint keeps the canvas redrawing while they fly.
     */
    public final void spawnDebris() {
        GameScreen.windControl.spawn(this.x, this.y - 12, GameUtil.jitter(4), GameUtil.randomBetween(-8, -5), (byte) 20);
        GameScreen.windControl.spawn(this.x, this.y - 12, GameUtil.jitter(3), GameUtil.randomBetween(-8, -4), (byte) 20);
        GameScreen.windControl.spawn(this.x, this.y - 12, -GameUtil.jitter(4), GameUtil.randomBetween(-8, -5), (byte) 20);
        GameScreen.windControl.spawn(this.x, this.y - 12, -GameUtil.jitter(3), GameUtil.randomBetween(-8, -4), (byte) 20);

        GameCanvas.idleTicks = 0;
        GameCanvas.needsRepaint = true;
    }

    /**
     * Sends the shot with the unit's position, angle and both tick counts. It uses sendFire during
     * the local turn and sendRemoteFire otherwise, and keeps the counts in prevPowerA/prevPowerB.
     */
    private void sendFire(byte shotType, byte mode) {
        if (GameScreen.localTurn) {
            ImageCache.getNetwork().sendFire(shotType, (short) this.x, (short) this.y, (short) this.angle, this.chargeTicks, this.holdTicks, mode);
        } else {
            ImageCache.getNetwork().sendRemoteFire(shotType, (short) this.x, (short) this.y, (short) this.angle, this.chargeTicks, this.holdTicks, mode);
        }
        this.prevPowerA = this.chargeTicks;
        this.prevPowerB = this.holdTicks;
    }

    /**
     * Works in two steps. With use false it announces the item once (itemUsed blocks repeats),
     * empties the slot outside mode 7 and marks it used. With use true, usually after the network
     * echoes the item back, it applies the item's effects and records it in itemType.
     */
    public final void useItem(int itemCode, boolean use, int slot) {
        if (!use) {
            if (this.itemUsed) return;
            ImageCache.getNetwork().sendItem((byte) itemCode);
            if (RoomInfo.mode != 7) this.slotIds[slot] = -1;
            this.itemUsed = true;
            return;
        } else {
            // usingItem records whether the item affects the gun's own shot. handleInput reads it
            // when deciding whether a hold phase follows.
            switch (itemCode) {
            case 0:
            case 2:
            case 32:
            case 33:
                this.usingItem = true;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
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
                this.usingItem = false;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                break;
            // Item 3 sets hasThrown, which makes move() step 2 pixels. Its extra effect at the
            // feet is spawned only if no release item is active.
            case 3:
                this.usingItem = true;
                this.hasThrown = true;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                if (!this.hasReleased)
                    new Effect(this.x, this.y, (byte) 4, this.teamId, (byte) itemCode);
                break;
            // Items 4 and 34 set hasReleased. While set, paint() hides this unit from players on
            // the other side unless statusText is non-empty.
            case 4:
            case 34:
                this.usingItem = true;
                this.hasReleased = true;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                new Effect(this.x, this.y, (byte) 4, this.teamId, (byte) itemCode);
                break;
            case 5:
                this.usingItem = true;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                break;
            case 10:
                this.usingItem = true;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                break;
            // Item 20 starts level: angle 0 facing right, 180 facing left.
            case 20:
                if (this.direction == DIR_RIGHT) {
                    this.angle = 0;
                }
                if (this.direction == DIR_LEFT) {
                    this.angle = 180;
                }
                this.usingItem = false;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                break;
            case 22:
                this.angle = 89;
                this.usingItem = false;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                break;
            case 23:
                this.angle = -89;
                this.usingItem = false;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                break;
            case 35:
                this.usingItem = true;
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) itemCode);
                new Effect(this.x, this.y, (byte) 4, this.teamId, (byte) itemCode);
                break;
            // Code 100 shows effect 38 and, unlike the others, is not taken from the owner's
            // stock.
            case 100:
                new Effect(this.x, this.y - 12, (byte) 5, this.teamId, (byte) 38);
                break;
            default:
                break;
            }
            // Codes without a case still get the common steps below: itemType is recorded, the
            // unit goes idle, and the charge is cleared.
            this.itemType = itemCode;
            new StringBuffer("[co] ITEM USE= ").append(this.itemType);
            this.state = 0;
            if (!this.hasReleased) {
                new Effect(this.x, this.y - 12, (byte) 3, this.teamId, (byte) itemCode);
            }
            // The stock count is reduced only on the owning client, so each item is counted once.
            if (this.teamId == GameScreen.currentPlayer && itemCode != 100) {
                ItemTable.find(itemCode).count--;
            }
            this.chargeTicks = 0;
            this.holdTicks = 0;
            // An unfinished hold phase is cancelled so the next charge starts fresh.
            if (this.itemType != 100 && this.charging) {
                this.charging = false;
            }
            return;
        }
    }

    /**
     * Draws a unit that is visible. Hidden or far-off enemies get only a blinking edge marker;
     * otherwise the body, health bar, name, rising texts and HUD image are drawn, followed by the
     * halo and, for the current player in the local turn, the aim preview.
     */
    public void paint(Graphics graphics) {
        if (!visible) return;
        // A unit counts as off-screen when its x is 75 or more pixels beyond either side of the
        // camera. Enemies are also treated this way while GameScreen.hidden is set.
        if (teamId != GameScreen.currentPlayer && GameScreen.hidden
                || (this.x <= (Camera.x - 75) || this.x - 75 >= Camera.x + GameCanvas.width)) {
            // off-screen enemy: draw a marker at the screen edge
            if (teamId != UnitManager.currentPlayer) {
                // Only enemies on the opposite side from the current unit get a marker.
                if (UnitManager.currentUnit().facingRight != this.facingRight) {
                    int markerX = this.x;
                    int markerY = this.y - 12;

                    // The marker is clamped into a frame 5 pixels from the left, 10 from the
                    // right, 20 from the top and 30 from the bottom. With Camera.x 0 and width
                    // 240, markerX stays within 5..230. A hidden enemy already inside that frame
                    // gets no marker.
                    if (markerX <= (Camera.x + 5) || markerX >= (Camera.x + GameCanvas.width - 10) || markerY <= (Camera.y + 20)
                            || markerY >= (Camera.y + GameCanvas.height - 30)) {
                        if (markerX < (Camera.x + 5)) {
                            markerX = (Camera.x + 5);
                        } else if (markerX > (Camera.x + GameCanvas.width - 10)) {
                            markerX = (Camera.x + GameCanvas.width - 10);
                        }

                        if (markerY < (Camera.y + 20)) {
                            markerY = (Camera.y + 20);
                        } else if (markerY > (Camera.y + GameCanvas.height - 30)) {
                            markerY = (Camera.y + GameCanvas.height - 30);
                        }

                        // A red 2x2 dot, with a 5x5 outline drawn in frames where frameCount mod
                        // 10 is 6 to 9.
                        graphics.setColor(16711680);
                        graphics.fillRect(markerX, markerY, 2, 2);
                        if (GameCanvas.frameCount % 10 > 5) {
                            graphics.drawRect(markerX - 2, markerY - 2, 5, 5);
                        }
                    }
                }
            }
        } else if (RoomInfo.mode != 7
                || RoomInfo.mode == 7 && this.state != 5 && this.hp != 0) {
            if (!GameScreen.statusText.equals("") || !this.hasReleased || this.teamId == GameScreen.currentPlayer
                    || this.facingRight == UnitManager.units[GameScreen.currentPlayer].facingRight) {
                // At full power an animated overlay (four 47-pixel rows of bugImage) is drawn,
                // advancing one row every two paints.
                if (this.state != 5 && this.gunType < 11 && this.fullPower) {
                    this.animTick2++;
                    if (this.animTick2 == 2) {
                        this.animTick2 = 0;
                        this.animFrame2++;
                        if (this.animFrame2 > 3) {
                            this.animFrame2 = 0;
                        }
                    }
                    graphics.drawRegion(bugImage, 0, this.animFrame2 * 47, 41, 47, 0, this.x, this.y, 33);
                }

                // While held (state 8) the body uses the pose saved by hold() in place of the
                // current direction.
                int pose = this.direction;
                if (this.state == 8) {
                    pose = this.holdPose;
                }
                // These gun types get no body or nameplate here.
                if (this.gunType != 15 && this.gunType != 16 && this.gunType != 17 && this.gunType != 19
                        && this.gunType != 21 && this.gunType != 22 && (this.gunType != 23 && this.gunType != 24)) {
                    if (RoomInfo.mode != 7 || RoomInfo.mode == 7
                            && this.state != 5 && this.hp != 0) {
                        if (this.weapon != null) {
                            this.weapon.draw(graphics, pose, this.frameIndex, this.x, this.y);
                        } else {
                            this.sprite.drawFrame(this.frameIndex, this.x, this.y, pose, 33, graphics);
                        }

                        if (this.nameplate != null && GameScreen.gameRunning) {
                            // The nameplate image is centred on half the name's width in the
                            // matching font, shifted 5 pixels left and drawn 37 pixels above the
                            // feet.
                            graphics.drawImage(this.nameplate, this.x - ((this.facingRight ? Fonts.nameFontBold : Fonts.nameFont).getWidth(this.name) >> 1) - 5, this.y - 37, 33);
                        }
                    }

                    // Anchor 33 used here and elsewhere is Graphics.HCENTER|BOTTOM; 3 is
                    // HCENTER|VCENTER, 17 HCENTER|TOP and 65 HCENTER|BASELINE.
                    if (effectPending && ++effectTick == 10) {
                        effectTick = 0;
                        effectPending = false;
                    }

                    if (this.hasAura && GameCanvas.frameCount % 5 == 0) {
                        new Effect(
                            GameUtil.randomBetween(this.x - 10, this.x + 10),
                            GameUtil.randomBetween(this.y - 20, this.y + 2),
                            (byte) 10
                        );
                    }

                    // blinkTick toggles between 0 and 1 on even frames while no item control is
                    // active for the current player's unit.
                    if (GameScreen.itemControl.count == 0 && this.teamId == GameScreen.currentPlayer
                            && GameCanvas.frameCount % 2 == 0) {
                        this.blinkTick++;
                        if (this.blinkTick == 2) {
                            this.blinkTick = 0;
                        }
                    }
                }

                // The bar is 25 by 4 pixels, 35 pixels above the feet (41 for gun type 10). The
                // fill is green above 16, orange from 9 to 16 and red at 8 or less; for example
                // hpDisplay 12 gives a 12-pixel orange fill.
                if (GameScreen.statusText.equals("") && this.gunType != 15 && this.state != 5 && this.hp > 0) {
                    byte barOffset = (byte) (this.gunType == 10 ? 46 : 40);
                    graphics.setColor(16777215);
                    graphics.fillRect(this.x - 15, this.y + 5 - barOffset, 25, 4);
                    if (this.hpDisplay > 16) {
                        graphics.setColor(65280);
                    } else if (this.hpDisplay > 8) {
                        graphics.setColor(16744512);
                    } else {
                        graphics.setColor(16711680);
                    }

                    if (this.hpDisplay > 25) {
                        this.hpDisplay = 25;
                    }
                    graphics.fillRect(this.x - 15, this.y + 5 - barOffset, this.hpDisplay, 4);
                    graphics.setColor(0);
                    graphics.drawRect(this.x - 15, this.y + 5 - barOffset, 25, 4);
                    // The numeric label sits 23 pixels above the bar.
                    if (showHpLabels) {
                        Fonts.hpFont.draw(graphics,
                                new StringBuffer("HP: ").append(this.hp).append("/").append(this.maxHp).toString(),
                                this.x, this.y + 5 - barOffset - 23, 2);
                    }
                }

                // The current player's names blink, showing in 4 of every 10 frames. Other names
                // are always drawn, and the status icon sits 27 pixels above the feet (35 for gun
                // type 10).
                if (GameScreen.statusText.equals("") && !(this instanceof Tower)) {
                    if (UnitManager.currentPlayer == this.teamId) {
                        if (GameCanvas.frameCount % 10 > 5) {
                            (this.facingRight ? Fonts.nameFontBold : Fonts.nameFont).draw(graphics, this.name, this.x, this.y - 44, 2);
                        }
                    } else {
                        (this.facingRight ? Fonts.nameFontBold : Fonts.nameFont).draw(graphics, this.name, this.x, this.y - 44, 2);
                    }

                    int labelOffset = this.gunType == 10 ? 35 : 27;
                    RoomInfo.drawLabel(graphics, this.statusIcon, this.x, this.y - (byte) labelOffset, 3);
                }
            }

            this.drawHpText(graphics);
            // The exp text starts 30 pixels up and rises one pixel per paint until its timer
            // passes 200, about 171 paints. The score text below starts at 35 and lasts about 166.
            if (this.showExpText) {
                graphics.setColor(16711680);
                Fonts.labelFont.draw(graphics, this.expText, this.x, this.y - this.expTextTimer, 3);
                ++this.expTextTimer;
                if (this.expTextTimer > 200) {
                    this.showExpText = false;
                    this.expText = "";
                }
            }

            if (this.showScoreText) {
                Fonts.labelFont.draw(graphics, this.scoreText, this.x, this.y - this.scoreTextTimer, 3);
                graphics.drawImage(BaseScreen.coinIcon, this.x + 20, this.y - this.scoreTextTimer + 10, 3);
                ++this.scoreTextTimer;
                if (this.scoreTextTimer > 200) {
                    this.showScoreText = false;
                    this.scoreText = "";
                }
            }

            // The HUD image marks the aim direction at offsetX/offsetY from the body, 11 pixels
            // above the feet. It is hidden while the unit is held.
            if (UnitManager.isLocalTurn() && GameScreen.currentPlayer == this.teamId && this.state != 8
                    && !(this instanceof Tower)) {
                graphics.drawImage(hudImage, this.x + this.offsetX, this.y - this.offsetY - 11, 3);
            }

            graphics.setColor(0);
        }

        if (this.showHalo) {
            graphics.drawImage(Effect.haloImage, this.x, this.y - 12, 3);
        }

        if (UnitManager.isLocalTurn() && UnitManager.currentPlayer == this.teamId) {
            drawAim(graphics);
        }
    }

    /**
     * Draws a predicted path for gun types up to 9 when showAimLine is on. The path starts 20
     * pixels along the aim from a point 12 above the feet, with a first step of maxChargeTicks
     * along the aim, so it assumes a full charge. A chosen item replaces the gun's preview; items
     * 18 and 23 draw none, and unlisted items fall back to the gun.
     */
    private void drawAim(Graphics graphics) {
        if (gunType <= 9 && showAimLine) {
            int aimStartX = this.x + (20 * GameUtil.cos(this.angle) >> 10);
            int aimStartY = this.y - 12 - (20 * GameUtil.sin(this.angle) >> 10);
            int aimDx = maxChargeTicks * GameUtil.cos(this.angle) >> 10;
            // The y step is negated because screen y grows downward.
            int aimDy = -(maxChargeTicks * GameUtil.sin(this.angle) >> 10);

            if (this.itemUsed) {
                switch (this.itemType) {
                case 1:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, 0, 0, 80, 65280);
                    return;
                case 6:
                    // Wind is scaled to a percentage per item or gun, here 70 percent. The ninth
                    // argument is gravity in hundredths of a pixel per step.
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 70 / 100,
                            GameScreen.windPowerValue * 70 / 100, 90, 16711680);
                    return;
                case 7:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 70 / 100,
                            GameScreen.windPowerValue * 70 / 100, 80, 16711680);
                    return;
                case 8:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, 0, 0, 80, 16711680);
                    return;
                case 9:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 70 / 100,
                            GameScreen.windPowerValue * 70 / 100, 70, 16776960);
                    return;
                case 11:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, 0, 0, 100, 16711680);
                    return;
                case 16:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 10 / 100,
                            GameScreen.windPowerValue * 10 / 100, 50, 16711680);
                    return;
                case 17:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 50 / 100,
                            GameScreen.windPowerValue * 50 / 100, 120, 16776960);
                    return;
                case 18:
                    return;
                case 19:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 30 / 100,
                            GameScreen.windPowerValue * 30 / 100, 60, 16776960);
                    return;
                case 20:
                    // Item 20 passes negative gravity, so its preview curves upward.
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, 0, 0, -50, 16711680);
                    return;
                case 21:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 20 / 100,
                            GameScreen.windPowerValue * 20 / 100, 100, 16776960);
                    return;
                case 22:
                    // Item 22 previews at half the vertical speed with light gravity.
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy / 2, 0, 0, 20, 16776960);
                    return;
                case 23:
                    return;
                case 25:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 5 / 100,
                            GameScreen.windPowerValue * 5 / 100, 60, 16776960);
                    return;
                case 26:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 10 / 100,
                            GameScreen.windPowerValue * 10 / 100, 100, 16711680);
                    return;
                case 28:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, 0, 0, 80, 16776960);
                    return;
                case 29:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 6 / 100,
                            GameScreen.windPowerValue * 6 / 100, 60, 16776960);
                    return;
                // Item 30 draws a fan of three paths at angle-5, angle and angle+5.
                case 30: {
                    int windX = GameScreen.windAngleValue * 70 / 100;
                    int windY = GameScreen.windPowerValue * 70 / 100;
                    int spreadAngle = this.angle - 5;
                    int i = 0;
                    while (i < 3) {
                        this.drawTrajectory(graphics, 0, this.x + (20 * GameUtil.cos(spreadAngle) >> 10),
                                this.y - 12 - (20 * GameUtil.sin(spreadAngle) >> 10),
                                maxChargeTicks * GameUtil.cos(spreadAngle) >> 10,
                                -(maxChargeTicks * GameUtil.sin(spreadAngle) >> 10), windX, windY, 70, 16776960);
                        ++i;
                        spreadAngle += 5;
                    }
                    return;
                }
                case 31:
                    this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, 0, 0, 120, 16776960);
                    return;
                default:
                    break;
                }
            }

            switch (this.gunType) {
            case 0:
                this.drawTrajectory(graphics, 0, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 80 / 100, GameScreen.windPowerValue * 80 / 100, 100, 255);
                return;
            case 1:
                this.drawTrajectory(graphics, 1, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 50 / 100, GameScreen.windPowerValue * 50 / 100, 50, 255);
                return;
            case 2: {
                int windX = GameScreen.windAngleValue * 80 / 100;
                int windY = GameScreen.windPowerValue * 80 / 100;
                int spreadAngle = this.angle - 5;
                int i = 0;
                // Gun 2 draws the same three-way fan as item 30.
                while (i < 3) {
                    this.drawTrajectory(graphics, 2, this.x + (20 * GameUtil.cos(spreadAngle) >> 10),
                            this.y - 12 - (20 * GameUtil.sin(spreadAngle) >> 10),
                            maxChargeTicks * GameUtil.cos(spreadAngle) >> 10,
                            -(maxChargeTicks * GameUtil.sin(spreadAngle) >> 10), windX, windY, 60, 255);
                    ++i;
                    spreadAngle += 5;
                }
                return;
            }
            case 3: {
                int windX = GameScreen.windAngleValue * 40 / 100;
                int windY = GameScreen.windPowerValue * 40 / 100;
                int spreadAngle = this.angle - 6;
                int i = 0;
                // Gun 3 draws four paths at angle-6, -2, +2 and +6.
                while (i < 4) {
                    this.drawTrajectory(graphics, 3, this.x + (20 * GameUtil.cos(spreadAngle) >> 10),
                            this.y - 12 - (20 * GameUtil.sin(spreadAngle) >> 10),
                            maxChargeTicks * GameUtil.cos(spreadAngle) >> 10,
                            -(maxChargeTicks * GameUtil.sin(spreadAngle) >> 10), windX, windY, 90, 255);
                    ++i;
                    spreadAngle += 4;
                }
                return;
            }
            case 4:
                this.drawTrajectory(graphics, 4, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 50 / 100, GameScreen.windPowerValue * 50 / 100, 80, 255);
                return;
            case 5:
                this.drawTrajectory(graphics, 5, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 30 / 100, GameScreen.windPowerValue * 30 / 100, 90, 255);
                return;
            case 6:
                this.drawTrajectory(graphics, 6, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 20 / 100, GameScreen.windPowerValue * 20 / 100, 50, 255);
                return;
            case 7:
                this.drawTrajectory(graphics, 7, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 10 / 100,
                        GameScreen.windPowerValue * 10 / 100, 50, 255);
                return;
            case 8:
                this.drawTrajectory(graphics, 8, aimStartX, aimStartY, aimDx, aimDy, GameScreen.windAngleValue * 30 / 100, GameScreen.windPowerValue * 30 / 100, 100, 255);
                return;
            case 9: {
                int windX = GameScreen.windAngleValue * 40 / 100;
                int windY = GameScreen.windPowerValue * 40 / 100;
                // On another client's turn, gun 9 previews with a step 5 longer.
                if (!GameScreen.localTurn) {
                    aimDx = (maxChargeTicks + 5) * GameUtil.cos(this.angle) >> 10;
                    aimDy = -((maxChargeTicks + 5) * GameUtil.sin(this.angle) >> 10);
                }
                this.drawTrajectory(graphics, 9, aimStartX, aimStartY, aimDx, aimDy, windX, windY, 70, 255);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Draws a polyline one step of (dx, dy) at a time. accX and accY (wind) and accZ (gravity) add
     * to the step in hundredths: each is summed per step and its whole hundreds are moved into the
     * velocity. With accZ 70, dy grows by 1 on steps 2, 3 and 5. kind chooses extra behaviour for
     * guns 6 to 9, and some kinds call this method again for sub-paths.
     */
    private void drawTrajectory(Graphics graphics, int kind, int startX, int startY, int dx, int dy, int accX, int accY, int accZ,
            int color) {
        int px = startX;
        int py = startY;

        graphics.setColor(color);
        // Records whether the path started moving left or straight up or down; kind 7 uses it to
        // curve back against that direction.
        int flipDir = dx <= 0 ? 1 : 0;
        byte phase = -1;
        int fracX = 0;
        int fracY = 0;
        int fracZ = 0;
        int step = 1;
        // A negative maxAimSteps means no step limit, so only the exit test below ends the loop.
        while (maxAimSteps < 0 || step < maxAimSteps) {
            int nx = px + dx;
            int ny = py + dy;

            graphics.drawLine(px, py, nx, ny);
            // Kinds 6 and 8 label steps 2 to 31 with step-1 at every aimLabelStep-th step;
            // aimLabelStep is a divisor and must be non-zero here. The label matching maxHoldTicks
            // gets its own colour.
            if ((kind == 6 || kind == 8) && step > 1 && step <= 31 && step % aimLabelStep == 0) {
                if (step - 1 == maxHoldTicks) {
                    graphics.setColor(5592343);
                } else {
                    graphics.setColor(16711680);
                }

                graphics.drawString(String.valueOf(step - 1), px, py + 5, 65);
                graphics.setColor(color);
            }

            // accumulate accelerations in hundredths
            fracX += accX;
            fracY += accY;
            fracZ += accZ;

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

            // Stops once the path is going down below the bottom of the view, or is more than 100
            // pixels beyond either side of the level.
            if (dy > 0 && ny > Camera.y + GameCanvas.height || nx < -100 || nx > Level.width + 100) {
                break;
            }

            // Kind 6 draws a second, slow path dropping from 8 pixels below the point reached at
            // step maxHoldTicks, with half the wind and gravity 30, then continues the main path.
            if (kind == 6) {
                if (step == maxHoldTicks) {
                    this.drawTrajectory(
                        graphics,
                        0,
                        nx,
                        ny + 8,
                        0,
                        0,
                        accX / 2,
                        accY / 2,
                        30,
                        16776960
                    );
                }
                graphics.setColor(color);
            } else if (kind == 7) {
                // Kind 7 waits for the apex (dy turning positive), then pushes dx by 1 and
                // afterwards by 2 each step against the starting horizontal direction, so the path
                // curves back.
                if (phase == 0) {
                    if (flipDir != 0) {
                        ++dx;
                    } else {
                        --dx;
                    }

                    phase++;
                } else if (phase > 0) {
                    if (flipDir != 0) {
                        dx += 2;
                    } else {
                        dx -= 2;
                    }
                } else if (dy > 0) {
                    phase++;
                }
            } else if (kind == 8) {
                // Kind 8 splits at step maxHoldTicks into three half-speed paths (shift 11) spaced
                // 15 degrees apart. Their centre is derived from the aim angle and the direction
                // from this point back to the unit, and the main path stops there.
                if (step == maxHoldTicks) {
                    int spreadAngle = this.angle + GameUtil.wrapAngle(GameUtil.angleOf(this.x - px, this.y - py));
                    if (this.angle < 90) {
                        spreadAngle = 180 - spreadAngle;
                    }

                    spreadAngle -= 15;
                    int i = 0;
                    while (i < 3) {
                        this.drawTrajectory(graphics, 0, px + (20 * GameUtil.cos(spreadAngle) >> 10), py - 12 - (20 * GameUtil.sin(spreadAngle) >> 10), maxChargeTicks * GameUtil.cos(spreadAngle) >> 11, -(maxChargeTicks * GameUtil.sin(spreadAngle) >> 11), accX, accY, accZ, 16776960);
                        ++i;
                        spreadAngle += 15;
                    }

                    return;
                }
            } else if (kind == 9 && phase < 0 && dy >= 0) {
                // at the apex the shot turns toward its launch direction in a straight line
                int heading = GameUtil.angleOf(nx - startX, startY - ny);
                dx = maxChargeTicks * GameUtil.cos(heading) >> 10;
                dy = maxChargeTicks * GameUtil.sin(heading) >> 10;
                // The step is doubled until |dx| reaches 15 so the straight part is visible. The
                // dx != 0 test keeps a purely vertical step from looping forever.
                if (dx != 0) {
                    while (Math.abs(dx) < 15) {
                        dx += dx;
                        dy += dy;
                    }
                }

                accX = 0;
                accY = 0;
                accZ = 0;
                fracX = 0;
                fracY = 0;
                fracZ = 0;
                graphics.setColor(-65536);
                // Setting phase to 0 stops this branch from running again.
                phase = 0;
            }

            ++step;
            px = nx;
            py = ny;
        }
    }

    /**
     * fullPower is true only at exactly 100; update() and paint() use powerLevel and fullPower.
     */
    public final void setPower(byte level) {
        this.powerLevel = level;
        if (this.powerLevel == 100) {
            this.fullPower = true;
        }
        if (this.powerLevel != 100) {
            this.fullPower = false;
        }
    }

    /**
     * Records new health and shows a rising "- n" or "+ n" text that starts 25 pixels above the
     * unit. For example, going from 80 to 65 shows "- 15". Only a loss marks the spot through
     * turnControl and refreshes the view; an equal value shows "+ 0". hpOut becomes the bar width,
     * and health at or below 0 kills the unit.
     */
    public final void updateHp(int newHp, byte hpOut) {
        new StringBuffer("[co] UPDATE HP nexHP= ").append(newHp);
        int refresh = 1;
        this.showHpText = true;
        this.hpDisplay = hpOut;
        if (newHp < this.hp) {
            this.damageText = new StringBuffer("- ").append(this.hp - newHp).toString();
            GameScreen.turnControl.showAt(this.x, this.y);
        } else {
            this.damageText = new StringBuffer("+ ").append(newHp - this.hp).toString();
            refresh = 0;
        }

        this.hpTextTimer = 25;
        this.hp = newHp;
        if (newHp <= 0) {
            this.die();
        }

        if (refresh != 0) {
            GameScreen.refreshView();
        }
    }

    /**
     * Shows an exp text rising from 30 pixels above the unit, with a plus sign for zero or
     * positive gains.
     */
    public final void showExp(int expGain) {
        this.showExpText = true;
        this.expTextTimer = 30;
        if (expGain >= 0) {
            this.expText = new StringBuffer("exp: +").append(expGain).toString();
        } else {
            this.expText = new StringBuffer("exp: ").append(expGain).toString();
        }

        GameScreen.turnControl.showAt(this.x, this.y);
        GameScreen.refreshView();
    }

    /**
     * Shows a score text with a coin icon rising from 35 pixels above the unit.
     */
    public final void showScore(int scoreGain) {
        this.showScoreText = true;
        this.scoreTextTimer = 35;
        if (scoreGain >= 0) {
            this.scoreText = new StringBuffer(" +").append(scoreGain).toString();
        } else {
            this.scoreText = new StringBuffer(" ").append(scoreGain).toString();
        }

        GameScreen.turnControl.showAt(this.x, this.y);
        GameScreen.refreshView();
    }

    /**
     * Puts the unit in the dead state with the death frame and clears its item flags. A dying unit
     * of type 21 or 17 returns before waking anyone; other dying units start falling. Otherwise
     * one thread waiting on GameLock.lock is woken.
     */
    private void die() {
        this.state = 5;
        this.hp = 0;
        this.frameIndex = 7;
        if (this.hasReleased) {
            this.hasReleased = false;
        }

        if (this.hasThrown) {
            this.hasThrown = false;
        }

        if (this.dying) {
            if (this.gunType == 21) {
                return;
            }

            if (this.gunType == 17) {
                return;
            }

            this.moving = true;
        }

        synchronized (GameLock.lock) {
            GameLock.lock.notify();
        }
    }

    /**
     * The damage text rises one pixel per paint from 25 until it passes 50, so it lasts 26 paints.
     */
    protected final void drawHpText(Graphics graphics) {
        if (this.showHpText) {
            graphics.setColor(16711680);
            Fonts.textFont.draw(graphics, this.damageText, this.x, this.y - this.hpTextTimer, 3);
            ++this.hpTextTimer;
            if (this.hpTextTimer > 50) {
                this.showHpText = false;
                this.damageText = "";
            }
        }
    }

    /**
     * Walks one step in the given direction. Idle, post-shot and held units switch to walking
     * first, and turning mirrors the angle (30 becomes 150) unless the unit is charging. A halo
     * blocks the step, and only state 1 actually walks, so charging, dead or effect-state units do
     * not move.
     */
    public final void move(boolean right) {
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            frameIndex = 4;
        }
        if (state != 3) {
            if (right) {
                if (direction != DIR_RIGHT) {
                    angle = 180 - angle;
                }
                direction = DIR_RIGHT;
            } else {
                if (direction != DIR_LEFT) {
                    angle = 180 - angle;
                }
                direction = DIR_LEFT;
            }
        }
        if (showHalo) {
            return;
        }
        if (state == 1) {
            // needsLanding makes fall() report a landing if this step leaves the unit in the air.
            if (!needsLanding) {
                needsLanding = true;
            }

            // When no sprites are active, the cell at the position before the step is marked 0.
            if (Level.flagged) {
                if (GameScreen.sprites.size() == 0) {
                    Level.markCell(x, y, (byte) 0);
                }
            }

            byte stepSize = this.moveSpeed;
            if (hasThrown) {
                stepSize = 2;
            }
            if (!this.isAlly) {
                if (this.walkSteps > 60) {
                    return;
                } else {
                    this.walkSteps++;
                }
            }

            stateTimer++;
            // Walk frames 4 and 5 swap every three steps.
            if (stateTimer > 2) {
                frameIndex++;
                if (frameIndex == 6) {
                    frameIndex = 4;
                }
                stateTimer = 0;
            }

            if (right) {
                this.x += stepSize;
            } else {
                this.x -= stepSize;
            }

            moving = true;
            // If the point 5 pixels above the new feet is clear, the unit steps up onto the
            // highest solid point within 4 pixels; for example, ground 3 pixels higher gives y -=
            // 3. With nothing solid, moving stays set and fall() drops it next frame. If that
            // point is solid the step is undone as a wall.
            if (!GameScreen.map.isSolid(this.x, this.y - 5)) {
                // step up onto ground at most 4 pixels higher
                for (int i = 4; i >= 0; i--) {
                    if (GameScreen.map.isSolid(this.x, this.y - i)) {
                        this.y -= i;
                        this.nextY = this.y;
                        this.moving = false;
                        if (this.isAlly) {
                            if (this.x == this.nextX && this.y != this.nextY) {
                                this.y = this.nextY;
                            }
                        }
                        break;
                    }
                }
            } else {
                if (!this.isAlly) {
                    --this.walkSteps;
                }
                if (right) {
                    this.x -= stepSize;
                } else {
                    this.x += stepSize;
                }
                this.moving = false;
                if (this.isAlly) {
                    if (this.x == this.nextX && this.y != this.nextY) {
                        this.y = this.nextY;
                    }
                }
            }
        }
    }

    /**
     * Tilts the aim by tiltStep, which grows 1, 3, 5, ... up to 15 while the key stays held, so
     * the first four frames turn 16 degrees in total. Nothing happens while walking, and the
     * result is clamped and mapped to a frame.
     */
    private void raiseAngle() {
        if (this.state != 1) {
            this.angle += this.tiltStep;
            if (this.tiltStep < 15) {
                this.tiltStep += 2;
            }
            this.clampItemAngle();
            this.updateFrame();
        }
    }

    private void lowerAngle() {
        if (this.state != 1) {
            this.angle -= this.tiltStep;
            if (this.tiltStep < 15) {
                this.tiltStep += 2;
            }
            this.clampItemAngle();
            this.updateFrame();
        }
    }

    /**
     * Derives facing and sprite row from the angle. Angles 91 to 254 face left: above 195 row 0,
     * 166-195 row 1, 116-165 row 2, 91-115 row 3. All others face right: above 65 row 3, 16-65 row
     * 2, -14 to 15 row 1, -15 and below row 0. For example, 150 faces left with row 2.
     */
    public final void updateFrame() {
        if (this.angle < 255 && this.angle > 90) {
            this.direction = DIR_LEFT;
            if (this.angle <= 195) {
                if (this.angle > 165) {
                    this.frameIndex = 1;
                } else if (this.angle > 115) {
                    this.frameIndex = 2;
                } else {
                    this.frameIndex = 3;
                    return;
                }
            } else {
                this.frameIndex = 0;
            }
        } else {
            this.direction = DIR_RIGHT;
            if (this.angle > 65) {
                this.frameIndex = 3;
            } else if (this.angle > 15) {
                this.frameIndex = 2;
            } else if (this.angle > -15) {
                this.frameIndex = 1;
            } else {
                this.frameIndex = 0;
                return;
            }
        }
    }

    /**
     * Freezes the unit in state 8 with frame 6 and the given pose. update() releases it after 26
     * frames. Already-held and dead units are left as they are.
     */
    public final void hold(int pose) {
        if (this.state == 8) return;
        if (this.state == 5) return;
        this.state = 8;
        this.stateTimer = 0;
        this.frameIndex = 6;
        holdPose = pose;
    }

    /**
     * Equal x values face left.
     */
    public final void face(int targetX, int ownX) {
        if (targetX > ownX) {
            this.direction = DIR_RIGHT;
        } else {
            this.direction = DIR_LEFT;
        }
    }

    /**
     * update() then cycles frames 8 and 9 until something else changes the state.
     */
    public final void startEffect() {
        this.frameIndex = 8;
        this.state = 7;
    }

    /**
     * The values match the MIDP Sprite transforms TRANS_NONE (0) and TRANS_MIRROR (2), so drawUnit
     * mirrors right-facing bodies.
     */
    public static final byte DIR_LEFT = (byte) (0);
    public static final byte DIR_RIGHT = (byte) (2);

    static {
        // Registers the class with Static under id 43, then sets the static defaults.
        Static.regClass(43);
        cinitclone();
    }

    /**
     * Sets the static defaults, then overrides the five display settings from the "V9Data" record
     * if it exists. The read order (three booleans, then two shorts) must match saveSettings(). A
     * failed read keeps whatever values were read before the error.
     */
    public static void cinitclone() {
        gunActive = false;
        angleTable = null;
        images = new Image[25];
        showHpLabels = true;
        showAimLine = true;
        showDebug = true;
        maxAimSteps = -1;
        aimLabelStep = 1;
        bugImage = HitTester.markerImage;
        maxChargeTicks = 30;
        maxHoldTicks = 30;
        try {
            byte[] data;
            if ((data = GameUtil.loadRecord("V9Data")) == null) {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(stream);
            showHpLabels = input.readBoolean();
            showAimLine = input.readBoolean();
            showDebug = input.readBoolean();
            maxAimSteps = input.readShort();
            aimLabelStep = input.readShort();
            input.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the five display settings to "V9Data" in the order cinitclone() reads them. Any
     * failure is ignored.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeBoolean(showHpLabels);
            output.writeBoolean(showAimLine);
            output.writeBoolean(showDebug);
            output.writeShort(maxAimSteps);
            output.writeShort(aimLabelStep);
            output.flush();
            GameUtil.saveRecord(stream.toByteArray(), "V9Data");
            output.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Loads shared images from a resource pack. images slots follow gunType; slots 13 and 15 reuse
     * the bug gun and arm images, and types drawn another way keep null slots. It must run before
     * units are built, because the constructor reads images[gunType]. hudImage comes from
     * GameScreen.aimImage, which must already be loaded.
     */
    public static void loadImages(byte[] data) {
        ResourcePack pack = new ResourcePack(data);
        hudImage = GameScreen.aimImage;
        images[0] = pack.getImage("yellowP.png");
        images[1] = pack.getImage("cuteGirl.png");
        images[2] = pack.getImage("greenP.png");
        images[3] = pack.getImage("conKhiP.png");
        images[4] = pack.getImage("rocketer.png");
        images[5] = pack.getImage("robot.png");
        images[6] = pack.getImage("ga.png");
        images[7] = pack.getImage("tazz.png");
        images[8] = pack.getImage("apache.png");
        images[9] = pack.getImage("cowg.png");
        images[10] = pack.getImage("magenta.png");
        images[11] = pack.getImage("bosssmall.png");
        images[12] = pack.getImage("bossbig.png");
        bugGunImage = pack.getImage("bug_gun.png");
        bugBodyImage = pack.getImage("bug_body.png");
        bugLegImage = pack.getImage("bug_leg.png");
        fireImage = pack.getImage("fire.png");
        armImage = pack.getImage("arm.png");
        legImage = pack.getImage("leg.png");
        bodyImage = pack.getImage("body.png");
        injuredBodyImage = pack.getImage("body_injured.png");
        images[14] = pack.getImage("bossrobot.png");
        ufoImage = pack.getImage("UFO.png");
        ufoFireImage = pack.getImage("UFOFire.png");
        khicauImage = pack.getImage("khicau.png");
        gunImage = pack.getImage("gun.png");
        bombImage = pack.getImage("bomb.png");
        fan1Image = pack.getImage("fan1.png");
        fan2Image = pack.getImage("fan2.png");
        gunBigImage = pack.getImage("gunbig.png");
        ma1Image = pack.getImage("ma.png");
        ma2Image = pack.getImage("ma2.png");
        backFanImage = pack.getImage("back_fan.png");
        frontFanImage = pack.getImage("front_fan.png");
        injuredImage = pack.getImage("injured.png");
        spiderImage = pack.getImage("spider.png");
        images[18] = pack.getImage("mainGun.png");
        images[21] = pack.getImage("eye.png");
        images[13] = bugGunImage;
        images[15] = armImage;
    }

    /**
     * Animation counters shared by all drawUnit calls, so several bodies of the same kind on
     * screen advance them faster.
     */
    private static int animVarU;
    private static int animVarV;
    private static int animVarW;
    private static int animVarX;
    private static int animVarY;

    /**
     * Static body drawing for the given gun type, frame and direction, used without a Unit
     * instance. Frame height is 24 by default, with 32, 28, 30 or 22 for some types; type 14
     * always uses frame 0.
     */
    public static void drawUnit(Graphics graphics, int gunType, int frameIndex, int x, int y, int direction, Loadout weapon) {
        byte frameSize = (byte) (gunType != 3 ? 24 : 32);
        if (gunType == 7) {
            frameSize = 32;
        }
        if (gunType == 12) {
            frameSize = 28;
        }
        if (gunType == 14) {
            frameSize = 30;
            frameIndex = 0;
        }
        if (gunType == 10) {
            frameSize = 22;
        }
        // Types 13 and 15 bob by one pixel: up for five calls, down for five.
        if (gunType == 13) {
            if (++animVarV == 10) {
                animVarV = 0;
            }
            if (animVarV == 5) {
                animVarU = 1;
            }
            if (animVarV == 0) {
                animVarU = 0;
            }
            graphics.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + animVarU, 33);
            graphics.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            graphics.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x, y - 15 + animVarU, 33);
        } else if (gunType == 15) {
            if (++animVarV == 10) {
                animVarV = 0;
            }
            if (animVarV == 5) {
                animVarU = 1;
            }
            if (animVarV == 0) {
                animVarU = 0;
            }
            graphics.drawImage(Unit.legImage, x, y, 33);
            animVarW = -20;
            graphics.drawRegion(armImage, 0, 0, 35, 40, 0, x + animVarW, y - 22 + animVarU, 3);
            graphics.drawImage(bodyImage, x - 1, y - 10 + animVarU, 33);
            graphics.drawRegion(armImage, 0, 0, 35, 40, 0, x, y - 20 + animVarU, 3);
        } else if (gunType == 16) {
            // The UFO flame shows its first row on every third frame.
            graphics.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            if (GameCanvas.frameCount % 3 == 0) {
                graphics.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
            } else {
                graphics.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            }
        } else if (gunType == 17) {
            // The cloud sits one pixel higher for 11 of every 20 calls.
            if (++animVarX == 20) {
                animVarX = 0;
            }

            if (animVarX <= 10) {
                animVarY = -1;
            } else {
                animVarY = 0;
            }
            graphics.drawImage(Sprites.cloudImage, x, y + animVarY, 33);
        } else if (gunType == 22) {
            graphics.setColor(8026746);
            graphics.drawRegion(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
            graphics.drawRegion(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
        } else if (gunType == 25) {
            graphics.drawRegion(ma1Image, 0, 0, 35, 32, 0, x, y, 33);
        } else if (gunType == 26) {
            graphics.drawRegion(ma2Image, 0, 0, 35, 32, 0, x, y, 33);
        } else if (weapon != null) {
            weapon.draw(graphics, direction, frameIndex, x, y);
        } else {
            // Fallback: cuts row frameIndex of frameSize height across the full sheet width and
            // uses direction as the transform.
            graphics.drawRegion(images[gunType], 0, frameIndex * frameSize, images[gunType].getWidth(), frameSize, direction, x, y, 33);
        }
    }

    /**
     * Only the current player's units record an anchor; other units keep theirs.
     */
    public final void setAnchor(int x, int y) {
        if (this.teamId == GameScreen.currentPlayer) {
            this.anchorX = x;
            this.anchorY = y;
        }
    }

    /**
     * Releases every static image and resets shared state to zero or false, including
     * maxChargeTicks, maxHoldTicks and aimLabelStep. cinitclone() restores the defaults, and
     * loadImages() is needed before units are drawn again.
     */
    public static void clears() {
        Unit.gunFired = false;
        Unit.gunActive = false;
        Unit.maxChargeTicks = 0;
        Unit.maxHoldTicks = 0;
        Unit.angleTable = null;
        Unit.shotOffsetX = 0;
        Unit.shotOffsetY = 0;
        Unit.turnEnded = false;
        Unit.effectPending = false;
        effectTick = 0;
        animVarU = 0;
        animVarV = 0;
        animVarW = 0;
        animVarX = 0;
        animVarY = 0;
        hudImage = null;
        armImage = null;
        legImage = null;
        bodyImage = null;
        injuredBodyImage = null;
        khicauImage = null;
        gunImage = null;
        bombImage = null;
        fan1Image = null;
        fan2Image = null;
        gunBigImage = null;
        backFanImage = null;
        frontFanImage = null;
        injuredImage = null;
        ma1Image = null;
        ma2Image = null;
        fireImage = null;
        ufoImage = null;
        ufoFireImage = null;
        spiderImage = null;
        unusedImage = null;
        bugImage = null;
        bugGunImage = null;
        bugBodyImage = null;
        bugLegImage = null;
        Unit.images = null;
        Unit.showHpLabels = false;
        Unit.showAimLine = false;
        Unit.showDebug = false;
        Unit.maxAimSteps = 0;
        Unit.aimLabelStep = 0;
    }
}
