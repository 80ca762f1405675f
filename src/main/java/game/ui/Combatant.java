/*
 * Models one unit on a turn-based artillery battlefield: its position, aim angle, health, item and
 * charge state, and how it moves, falls, aims, fires and is drawn. Each frame, update() advances
 * state timers and calls walk() and fall(). handleInput() turns held keys into up()/down() aiming,
 * walking and a charge, which fire() and sendState() turn into a NetSender message; loadState()
 * instead applies a shot described by its arguments and hands its routes to
 * BattleScreen.itemSelector. paint() draws the body, health bar, labels and floating texts, and
 * drawAimLine() previews the shot by running drawTrail()'s integer trajectory steps. Many static
 * fields are shared by every unit: images, the busy and roundOver flags, the charge limits, and
 * the display settings that cinitclone() loads from and saveSettings() writes to the "V9Data"
 * record.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.GameCanvas;

/**
 * Instances hold per-unit state; the static fields are shared by every unit, are reset together by
 * clears and are given defaults by cinitclone.
 */
public class Combatant {
    /**
     * Set at construction from the team number's parity (even teams true), except in BattleScreen2
     * mode 5 where it is false; paint compares it between units to choose the team font, to decide
     * which enemies get edge markers and which silenced units stay hidden.
     */
    public boolean flipped;
    private boolean showAlert;
    /**
     * Shared by all units; within this class fire and loadState set it true, and only falling
     * below the map or clears sets it back to false.
     */
    public static boolean busy;
    public boolean fired;
    public static boolean anyFired;
    public boolean showIcon;
    public boolean visible = true;
    public boolean stealthed = false;
    public boolean shielded = false;
    public boolean stuck;
    public boolean landedHeavy;
    public int level;
    private int bulletId;
    public boolean hasTarget;
    public boolean paused;
    public int counter = 0;
    public int subCounter = 0;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public boolean moving;
    /**
     * Eight per-item slots; useItem writes -1 into the chosen slot when a use request is sent,
     * except in BattleScreen2 mode 7.
     */
    public int[] cooldowns;
    public int itemType = -1;
    public boolean itemUsed;
    public boolean attacking;
    /**
     * Copies of chargeTime and chargeHold taken by sendState when a shot is sent, so the sent
     * values survive after useItem or a released key resets the live counters.
     */
    public int sentChargeTime = 0;
    public int sentChargeHold = 0;
    public int walkSteps = 0;
    public int spawnId;
    public byte teamId;
    public byte typeId;
    public boolean hitGround;
    public boolean wasAirborne;
    public boolean jumping;
    public boolean allied;
    private boolean chargingSecond = false;
    public boolean charged = false;
    /**
     * Counts frames with the fire key held; reaching shotLength fires automatically or ends the
     * first phase of a two-phase charge. As a byte it can only reach values up to 127, so
     * shotLength must stay below that for the comparison to be met.
     */
    public byte chargeTime = 0;
    /**
     * Second-phase counter of a two-phase charge; the shot fires once it reaches maxRange.
     */
    public byte chargeHold = 0;
    /**
     * Defaults to 30 in cinitclone; it is both the first charge limit and the length in pixels of
     * the aim vector and of each preview step.
     */
    public static int shotLength;
    /**
     * Defaults to 30; it is the second charge limit and the step at which drawTrail labels, splits
     * or branches kinds 6 and 8.
     */
    public static int maxRange;
    /**
     * Aim direction in degrees, with 0 pointing right and 90 straight up; sines are subtracted
     * from y to move up the screen. Values below 0 occur, for example with items 20 and 23.
     */
    public int angle = 0;
    private int angleStep = 0;
    private int dirX;
    private int dirY;
    public int frame = 5;
    private int frameTick;
    /**
     * 0 means facing left and 2 facing right, as walk and updateFacing set it.
     */
    public int facing = 2;
    /**
     * Facing used for drawing while in state 8, supplied by enterWait.
     */
    private int savedFacing = facing;
    /**
     * Unit state code: walk sets 1, a fire on key release sets 2, holding fire sets 3, loadState
     * sets 4, die sets 5, startAttack sets 7 and enterWait sets 8; 0 is idle.
     */
    public byte state = 0;
    public int variant;
    public int stance = 1;
    public boolean aiming = false;
    private boolean notified = false;
    public int hp;
    public int maxHp;
    private String damageText;
    private String expText;
    private String gainText;
    public byte gunType = 0;
    private byte spread;
    /**
     * Target value for shownEnergy, which climbs toward it by 2 per update on the active player's
     * screen and is clamped so it never passes it.
     */
    public byte energy;
    public byte shownEnergy;
    public boolean hasShield;
    public boolean silenced;
    public boolean hasAura;
    public boolean effect;
    public boolean burning;
    private int burnTicks;
    public boolean autonomous;
    public short lastX;
    public String displayName;
    /**
     * Grows by fallStep on each fall() call while airborne and sets how many extra rows that call
     * may descend; landing resets it to 0, which makes falls accelerate.
     */
    private int fallAccum = 0;
    private int fallStep = 1;
    public int nextX;
    public int groundY;
    public boolean teleporting = false;
    /**
     * Per-typeId lowest aim elevation on the facing side; it must be loaded before a unit with
     * typeId below 11 is constructed, since the constructor indexes it.
     */
    public static short[] angleLimits;
    private AnimatedSprite animSet;
    /**
     * Counts down while the unit is dead; each time it reaches zero a terrain effect is added
     * above the body and the count restarts at 100.
     */
    private int alertTimer = 100;
    public boolean carried = false;
    /**
     * Index into PlayerManager.players of the unit being carried; -1 until grab is called.
     */
    private byte targetIndex = -1;
    private boolean ascending;
    private boolean descending;
    public int startX;
    public int startY;
    public int slot;
    private int aimX;
    private int aimY;
    private int aimStartX;
    private int aimStartY;
    public boolean hasAimTarget = false;
    private int deltaX;
    private int deltaY;
    /**
     * Set when moveToAim reaches its aim point and cleared by loadState.
     */
    boolean hitWall;
    public int scanY;
    public int warpTimer;
    public int warpX;
    public int warpY;
    public int resetX;
    public int resetY;
    /**
     * Route arrays kept from a loadState call with state code 43; a later code-47 call reads their
     * [2][3] entry.
     */
    private short[][] routeX;
    private short[][] routeY;
    /**
     * Shared offsets last received by loadState.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * Shared; once an automatic full-charge fire sets it, handleInput ignores all input until it
     * is cleared again, which clears does.
     */
    public static boolean roundOver;
    private int blinkTick;
    public static boolean flashing;
    private static int flashTick;
    private int shieldTick;
    private int shieldFrame;
    /**
     * Pixel width of the health bar fill, supplied by takeDamage; paint clamps it to the 25 px
     * frame.
     */
    public int hpBarWidth = 25;
    private boolean showDamage = false;
    private boolean showExp = false;
    private boolean showGain = false;
    private int damageTimer;
    private int expTimer;
    private int gainTimer;
    public int rank;
    public byte walkSpeed = 1;
    /**
     * Animation counters shared by every drawWeapon call, so all units of types 13 and 15 wobble
     * in step.
     */
    private static int wobbleOffset;
    private static int wobbleTick;
    private static int armOffsetX;
    private static int bobTick;
    private static int bobOffset;
    public SpriteRotator sprite;
    public Image overlay;
    private static Image aimIcon;
    private static Image armImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image injuredBodyImage;
    public static Image smokeImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image bigGunImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image hurtImage;
    public static Image shellImage;
    public static Image shell2Image;
    public static Image fireImage;
    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image ballImage;
    private static Image shieldImage;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;
    /**
     * Body strips indexed by typeId; cinitclone allocates 25 slots and loadImages fills some of
     * them.
     */
    public static Image[] images;
    public static boolean showHpText;
    public static boolean showAimLine;
    public static boolean showHint;
    /**
     * Maximum number of preview steps drawTrail draws; a negative value means no step limit.
     * Persisted with the other display settings.
     */
    public static short trajectoryLimit;
    /**
     * Interval between the step numbers that drawTrail prints for kinds 6 and 8.
     */
    public static short trajectoryStep;

    /**
     * Builds a unit standing at its spawn point: start, next, ground, target and last-reported
     * positions all begin there, health starts full, and the angle starts at the type's lowest
     * allowed elevation on the facing side.
     */
    public Combatant(final int spawnId, final byte teamId, final int posX, final int posY, final boolean autonomous, final int facing, final byte typeId, final AnimatedSprite animSet, final int hp) {
        this.spawnId = spawnId;
        this.teamId = teamId;
        this.autonomous = autonomous;
        this.facing = facing;
        this.typeId = typeId;
        this.animSet = animSet;
        // For typeId below 11, facing left gives 180 minus the type's limit and facing right gives
        // the limit, raised to 0 if negative; other types start at 0. Example: a limit of 30 while
        // facing left gives 150.
        this.angle = typeId < 11 ? facing != 2 ? 180 - Combatant.angleLimits[this.typeId] : Combatant.angleLimits[this.typeId] >= 0 ? (int) Combatant.angleLimits[this.typeId] : 0 : 0;
        this.flipped = BattleScreen2.mode != 5 && teamId % 2 == 0;
        if (animSet != null) {
            // The bullet id comes from the first animation part; without an animSet it stays 0.
            this.bulletId = animSet.parts[0].bulletId;
        }
        new StringBuffer("[co] ID BULLET = ").append(this.bulletId);
        // Frame sizes per typeId; types 16, 17, 19, 20 and 22 to 26 get no SpriteRotator, so
        // sprite stays null for them, and every type not listed uses 24 by 24.
        if (this.typeId == 3) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 30, 32);
        }
        else if (this.typeId == 6) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 29, 24);
        }
        else if (this.typeId == 7) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 32, 32);
        }
        else if (this.typeId == 11) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 18, 19);
        }
        else if (this.typeId == 12) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 30, 28);
        }
        else if (this.typeId == 14) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 24, 30);
        }
        else if (this.typeId == 13) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 15, 15);
        }
        else if (this.typeId == 15) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 35, 40);
        }
        else if (this.typeId == 9) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 24, 24);
        }
        else if (this.typeId == 10) {
            this.sprite = new SpriteRotator(Combatant.images[this.typeId], 32, 32);
        }
        else if (this.typeId != 16) {
            if (this.typeId == 18) {
                this.sprite = new SpriteRotator(Combatant.images[this.typeId], 21, 20);
            }
            else if (this.typeId != 17 && this.typeId != 19) {
                if (this.typeId == 21) {
                    this.sprite = new SpriteRotator(Combatant.images[this.typeId], 12, 12);
                }
                else if (this.typeId != 20 && this.typeId != 22 && this.typeId != 23 && this.typeId != 24 && this.typeId != 25 && this.typeId != 26) {
                    this.sprite = new SpriteRotator(Combatant.images[this.typeId], 24, 24);
                }
            }
        }
        // Starting with moving set makes the first update call fall(), which drops the unit onto
        // the ground below its spawn point.
        this.moving = true;
        this.jumping = false;
        this.allied = true;
        this.posX = posX;
        this.posY = posY;
        this.startX = posX;
        this.startY = posY;
        this.nextX = posX;
        this.groundY = posY;
        this.targetX = posX;
        this.targetY = posY;
        this.lastX = (short) posX;
        this.itemType = -1;
        this.cooldowns = new int[8];
        this.maxHp = hp;
        this.hp = hp;
        this.effect = false;
    }

    /**
     * Starts the carry sequence run by updateGrab: the current position becomes the height to
     * return to, and the unit begins descending toward player targetIndex.
     */
    public final void grab(final byte targetIndex) {
        this.carried = true;
        this.targetIndex = targetIndex;
        this.descending = true;
        this.startX = this.posX;
        this.startY = this.posY;
    }

    public final void setSlot(final int slot) {
        this.hasTarget = true;
        this.slot = slot;
    }

    // Lowers onto the grabbed player, then lifts it back up to the start height.
    public final void updateGrab() {
        // Each call moves 6 px: down until 24 px above the carried player's feet, then up while
        // dragging that player 24 px below it, until startY is reached and carried is cleared.
        // Example: with startY 100 and the target at 200, the 13th call stops at 176, clamped from
        // 178.
        if (this.carried) {
            this.moving = false;
            this.stance = 3;
            if (this.descending) {
                this.posY += 6;
                if (this.posY >= PlayerManager.players[this.targetIndex].posY - 24) {
                    this.posY = PlayerManager.players[this.targetIndex].posY - 24;
                    this.descending = false;
                    this.ascending = true;
                }
            }
            // Because this test follows the descent, the call that reaches the bottom also takes
            // the first upward step in the same frame.
            if (this.ascending) {
                this.posY -= 6;
                PlayerManager.players[this.targetIndex].posY = this.posY + 24;
                PlayerManager.players[this.targetIndex].groundY = this.posY + 24;
                // Snapping to startY discards the overshoot of the 6 px steps; groundY is reset
                // with it so the unit stands there afterwards.
                if (this.posY <= this.startY) {
                    this.posY = this.startY;
                    this.groundY = this.startY;
                    this.ascending = false;
                    this.carried = false;
                    GameCanvas.dirty = true;
                }
            }
        }
    }

    /**
     * Records where the flight starts and ends for moveToAim and turns the unit toward the target;
     * a target at the same x counts as left.
     */
    public final void setAimTarget(final int aimX, final int aimY) {
        this.hasAimTarget = true;
        this.aimX = aimX;
        this.aimY = aimY;
        this.aimStartX = this.posX;
        this.aimStartY = this.posY;
        if (this.aimX > this.aimStartX) {
            this.stance = 1;
            this.facing = 2;
            return;
        }
        this.stance = 0;
        this.facing = 0;
    }

    /**
     * Moves speed pixels per call straight toward the aim point; y is flipped before angleOf so
     * the angle follows the up-positive convention used elsewhere here.
     */
    public final void moveToAim(final int speed) {
        // Past the right map edge the unit is parked at x -100, its aim point is reset to where
        // the flight began, and Assets.phase is set to 0.
        if (this.posX >= SpriteLoader.mapWidth) {
            this.posX = -100;
            this.aimX = this.aimStartX;
            this.aimY = this.aimStartY;
            Assets.phase = 0;
        }
        final int direction = MathUtil.angleOf(this.aimX - this.posX, this.posY - this.aimY);
        final int stepX = speed * MathUtil.cos(direction) >> 10;
        final int stepY = -(speed * MathUtil.sin(direction) >> 10);
        final Vec2 step = new Vec2(stepX, stepY);
        this.deltaX = step.x;
        this.deltaY = step.y;
        this.posX += this.deltaX;
        this.posY += this.deltaY;
        // Arrival uses a box of half the speed around the aim point, lower bound inclusive; with
        // speed 8 and aimX 100, x from 96 to 103 counts. The unit then snaps exactly onto the
        // point.
        if (this.posX < this.aimX + speed / 2 && this.posX >= this.aimX - speed / 2 && this.posY < this.aimY + speed / 2 && this.posY >= this.aimY - speed / 2) {
            this.posX = this.aimX;
            this.posY = this.aimY;
            this.scanY = this.aimY;
            // Scans down from the aim point to the first solid row, or to mapHeight if there is
            // none, and leaves the result in scanY.
            while (this.scanY < SpriteLoader.mapHeight) {
                if (SpriteLoader.collidesAt(this.posX, this.scanY)) {
                    break;
                }
                ++this.scanY;
            }
            this.gunType = -1;
            this.hitWall = true;
            // Clearing hasAimTarget marks the flight as finished; hitWall and gunType -1 record
            // how it ended.
            this.hasAimTarget = false;
            GameCanvas.dirty = true;
        }
    }
    
    public void update() {
        // Energy display only animates when both managers agree on the current player; the 2 px
        // climb is clamped in the same call, so shown 4 toward 5 goes to 6 and then straight to 5.
        if (PlayerManager.currentPlayer == BattleScreen.currentPlayer) {
            if (this.shownEnergy < this.energy) {
                this.shownEnergy += 2;
            }
            if (this.shownEnergy > this.energy) {
                this.shownEnergy = this.energy;
            }
        }
        switch (this.state) {
            // Dead units, except types 23 to 26, add a terrain effect 8 px above the feet once
            // every 101 updates: 100 decrements, then one emission.
            case 5: {
                if (this.typeId != 23 && this.typeId != 24 && this.typeId != 25 && this.typeId != 26) {
                    if (this.alertTimer <= 0) {
                        BattleScreen.terrainEffects.addEffect(this.posX, this.posY - 8, (byte)5);
                        this.alertTimer = 100;
                    }
                    else {
                        --this.alertTimer;
                    }
                }
                break;
            }
            // Attack animation: the frame alternates between 8 and 9, advancing once every 5
            // updates.
            case 7: {
                if (++this.frameTick > 4) {
                    ++this.frame;
                    if (this.frame == 10) {
                        this.frame = 8;
                    }
                    this.frameTick = 0;
                    break;
                }
                break;
            }
            // The wait state lasts 26 updates; a unit still alive then returns to idle with its
            // frame recomputed from the angle, otherwise it dies.
            case 8: {
                if (++this.frameTick > 25) {
                    if (this.hp > 0) {
                        this.state = 0;
                        this.updateFacing();
                        this.frameTick = 0;
                        break;
                    }
                    this.die();
                    break;
                }
                break;
            }
        }
        // Aim vector of shotLength pixels used by paint to place the aim icon; MathUtil cos and
        // sin are used as fixed-point values shifted right by 10.
        this.dirX = Combatant.shotLength * MathUtil.cos(this.angle) >> 10;
        this.dirY = Combatant.shotLength * MathUtil.sin(this.angle) >> 10;
        // Autonomous units take one walking step per update toward nextX while standing; once x
        // matches and the unit is idle, y is snapped to groundY.
        if (this.autonomous && !this.stuck && !this.paused && !this.moving) {
            if (this.nextX < this.posX) {
                new StringBuffer("[co] x= ").append(this.posX).append(" nextx= ").append(this.nextX);
                this.walk(false);
            }
            else if (this.nextX > this.posX) {
                new StringBuffer("[co] x= ").append(this.posX).append(" nextx= ").append(this.nextX);
                this.walk(true);
            }
            if (this.nextX == this.posX && this.groundY != this.posY && this.state == 0) {
                this.posY = this.groundY;
            }
        }
        // A jump turns into a fall once Effects stop running; wasAirborne makes the landing in
        // fall() report hitGround.
        if (this.jumping && !Effects.running) {
            this.moving = true;
            this.jumping = false;
            this.wasAirborne = true;
        }
        if (this.moving) {
            this.fall();
        }
        // For typeIds up to 9 with no item in use, keeps the angle at or above the type's
        // elevation limit on the facing side, without the 89 and 91 caps that clampAngle adds.
        if (!this.itemUsed && this.typeId <= 9 && this.typeId != 15 && this.typeId != 17) {
            if (this.facing == 0 && this.angle > 180 - Combatant.angleLimits[this.typeId]) {
                this.angle = 180 - Combatant.angleLimits[this.typeId];
            }
            if (this.facing == 2 && this.angle < Combatant.angleLimits[this.typeId]) {
                this.angle = Combatant.angleLimits[this.typeId];
            }
        }
        // Burning lasts 20 updates and spawns a flame effect around the body on even ticks.
        if (this.burning) {
            ++this.burnTicks;
            if (this.burnTicks == 20) {
                this.burnTicks = 0;
                this.burning = false;
                GameCanvas.dirty = true;
            }
            if (GameCanvas.tick % 2 == 0) {
                new Effect(MathUtil.randomRange(this.posX - 10, this.posX + 10), MathUtil.randomRange(this.posY - 20, this.posY + 2), (byte)10);
            }
        }
        // A walking unit that reaches its warp point while teleporting ends the teleport and wakes
        // a thread waiting on Sync.lock.
        if (this.state == 1 && this.posX == this.warpX && this.posY == this.warpY && this.teleporting) {
            this.teleporting = false;
            new StringBuffer("[co] DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(this.posX).append("y = ").append(this.posY);
            synchronized (Sync.lock) {
                Sync.lock.notify();
            }
        }
        // Otherwise the teleport times out after 200 updates: the unit jumps to the warp point and
        // the waiter is woken the same way.
        if (this.teleporting && ++this.warpTimer == 200) {
            this.warpTimer = 0;
            this.posX = this.warpX;
            this.posY = this.warpY;
            this.warpTimer = 0;
            this.teleporting = false;
            synchronized (Sync.lock) {
                Sync.lock.notify();
            }
        }
    }
    
    /**
     * Keeps the angle inside the facing side's arc: facing left from 91 to 180 minus the type's
     * limit, facing right from the limit to 89. Example: with a limit of 20 facing right, 5
     * becomes 20 and 95 becomes 89.
     */
    private void clampAngle() {
        if (this.facing == 0) {
            if (this.angle > 180 - Combatant.angleLimits[this.typeId]) {
                this.angle = 180 - Combatant.angleLimits[this.typeId];
            }
            if (this.angle < 91) {
                this.angle = 91;
            }
        }
        if (this.facing == 2) {
            if (this.angle < Combatant.angleLimits[this.typeId]) {
                this.angle = Combatant.angleLimits[this.typeId];
            }
            if (this.angle > 89) {
                this.angle = 89;
            }
        }
    }
    
    /**
     * With an item in use, items 20, 22 and 23 replace the normal arc. Item 20 allows 180 to 225
     * facing left and -45 to 0 facing right; item 22 pins 91 or 89 and switches to frame 3 when it
     * changes the angle; item 23 pins -269 or -89. Other items and no item use clampAngle.
     */
    private void clampItemAngle() {
        if (this.itemUsed) {
            if (this.facing == 0) {
                if (this.itemType == 20) {
                    if (this.angle > 225) {
                        this.angle = 225;
                    }
                    if (this.angle < 180) {
                        this.angle = 180;
                    }
                }
                else if (this.itemType == 22) {
                    if (this.angle != 91) {
                        this.angle = 91;
                        this.frame = 3;
                    }
                }
                else if (this.itemType == 23) {
                    this.angle = -269;
                }
                else {
                    this.clampAngle();
                }
            }
            // Left-facing units were fully handled above; only right-facing units go on to the
            // item checks below.
            if (this.facing != 2) {
                return;
            }
            if (this.itemType == 20) {
                if (this.angle > 0) {
                    this.angle = 0;
                }
                if (this.angle < -45) {
                    this.angle = -45;
                }
                return;
            }
            if (this.itemType == 22) {
                if (this.angle != 89) {
                    this.angle = 89;
                    this.frame = 3;
                }
                return;
            }
            if (this.itemType == 23) {
                this.angle = -89;
                return;
            }
        }
        this.clampAngle();
    }
    
    /**
     * Moves a falling unit down one pixel at a time, so it cannot pass through thin terrain, and
     * handles both landing and dropping below the map.
     */
    private void fall() {
        // Stuck or carried units do not fall. Types 25 and 26 stop and, if dead, burst into an
        // effect and hide; other types stop unless they are dead, in which case they keep falling.
        if (this.stuck || this.carried) {
            if (this.typeId == 25 || this.typeId == 26) {
                this.moving = false;
                this.wasAirborne = false;
                if (this.state == 5) {
                    new Effect(this.posX, this.posY, (byte)1);
                    this.visible = false;
                }
                return;
            }
            if (this.state != 5) {
                this.moving = false;
                this.wasAirborne = false;
                return;
            }
        }
        if (this.posY <= SpriteLoader.mapHeight + 200) {
            // Speed grows by fallStep each call and the loop tests fallAccum plus one rows, so
            // successive calls cover up to 2, 3, 4 and more pixels. posY ends on the first solid
            // row, which is the standing height walk expects.
            this.fallAccum += this.fallStep;
            for (int steps = Math.abs(this.fallAccum), i = 0; i <= steps; ++i) {
                if (SpriteLoader.collidesAt(this.posX, this.posY)) {
                    this.fallAccum = 0;
                    this.moving = false;
                    // hitGround is only reported after a fall marked by wasAirborne; landedHeavy
                    // depends on the current player's type being 15, not on this unit's type.
                    if (this.wasAirborne) {
                        this.hitGround = true;
                        this.wasAirborne = false;
                        if (PlayerManager.getCurrentPlayer().typeId == 15) {
                            this.landedHeavy = true;
                        }
                    }
                    this.groundY = this.posY;
                    if (this.state != 1) {
                        this.setTarget(this.posX, this.posY);
                    }
                    // The active player's own unit reports its landed position to PlayerManager
                    // only when it is not walking, no effects are running, it is allied and item
                    // 23 is in use.
                    if (this.teamId == BattleScreen.currentPlayer && this.state != 1 && !Effects.running && this.allied && this.itemType == 23) {
                        PlayerManager.setPosition(this.teamId, (short)this.posX, (short)this.posY);
                    }
                    return;
                }
                ++this.posY;
            }
        }
        else {
            // Below mapHeight plus 200 the unit has fallen out: the fall-out message is sent once
            // per unit thanks to notified, and the turn is ended if it is this device's turn.
            Combatant.busy = false;
            if (this.wasAirborne) {
                this.hitGround = true;
                this.wasAirborne = false;
                if (this.state != 5 && BattleScreen.currentPlayer == this.teamId && !this.notified) {
                    NetSender.getInstance().sendFallOut((short)this.posX, (short)this.posY);
                    this.notified = true;
                }
                this.moving = false;
                if (BattleScreen.myTurn) {
                    NetSender.getInstance().sendTurnEnd((byte)1);
                    BattleScreen.myTurn = false;
                }
            }
            this.groundY = this.posY;
            if (this.state != 1) {
                this.setTarget(this.posX, this.posY);
            }
        }
        // Reached after a fall step with no landing and after falling out, but not after a
        // landing, which returns earlier; showAlert latches once spawnEffect reports success, so
        // it is tried until then and never again for this unit.
        if (SpriteLoader.loaded && !this.showAlert && SpriteLoader.spawnEffect(this.posX, this.posY, (byte)2)) {
            this.showAlert = true;
        }
    }
    
    /**
     * Reads the held-key table once per frame for the controlling player: keys 2 and 8 aim, 4 and
     * 6 walk, and 5 charges and fires.
     */
    public final void handleInput() {
        if (Combatant.roundOver) {
            return;
        }
        if (GameCanvas.dialog != null) {
            return;
        }
        // Acts only for a local aiming unit or while it is this device's turn, and never for a
        // dead unit.
        if ((!this.autonomous && this.aiming) || BattleScreen.myTurn) {
            if (this.state == 5) {
                return;
            }
            if (!BaseScreen.touchMode) {
                // Key 2 calls up() when facing right and down() when facing left; given the arcs
                // in clampAngle, both raise the aim toward vertical, and key 8 lowers it. In touch
                // mode these keys never change the angle here.
                if (GameCanvas.keyHeld[2] && !this.moving) {
                    if (this.facing == 2) {
                        this.up();
                    }
                    else {
                        this.down();
                    }
                }
                else if (!GameCanvas.keyHeld[8]) {
                    // Releasing both aim keys resets angleStep to 1, so each hold starts slow and
                    // speeds up: the angle moves by 1, 3, 5 and so on, up to 15 per frame.
                    this.angleStep = 1;
                }
            }
            else if (!GameCanvas.keyHeld[8]) {
                this.angleStep = 1;
            }
            if (!BaseScreen.touchMode) {
                if (GameCanvas.keyHeld[8] && !this.moving) {
                    if (this.facing == 0) {
                        this.up();
                    }
                    else {
                        this.down();
                    }
                }
                else if (!GameCanvas.keyHeld[2]) {
                    this.angleStep = 1;
                }
            }
            else if (!GameCanvas.keyHeld[2]) {
                this.angleStep = 1;
            }
            if (!BaseScreen.touchMode) {
                // Without touch, walking needs the direction key held alone; in touch mode the
                // matching BaseScreen touch flag is cleared before each step.
                if (GameCanvas.keyHeld[4] && !this.moving && !GameCanvas.keyHeld[6] && !GameCanvas.keyHeld[5]) {
                    this.walk(false);
                }
            }
            else if (GameCanvas.keyHeld[4] && !this.moving) {
                BaseScreen.touchLeft = false;
                this.walk(false);
            }
            if (!BaseScreen.touchMode) {
                if (GameCanvas.keyHeld[6] && !this.moving && !GameCanvas.keyHeld[4] && !GameCanvas.keyHeld[5]) {
                    this.walk(true);
                }
            }
            else if (GameCanvas.keyHeld[6] && !this.moving) {
                BaseScreen.touchRight = false;
                this.walk(true);
            }
            // Holding fire: the first two frames raise chargeTime to 2, then the unit enters state
            // 3 and decides whether this shot charges in two phases. Single-phase shots fire on
            // their own when chargeTime reaches shotLength and end the round; two-phase shots fill
            // chargeTime first, then chargeHold up to maxRange.
            if (GameCanvas.keyHeld[5] && !this.moving && !GameCanvas.keyHeld[4] && !GameCanvas.keyHeld[6]) {
                final Combatant self = this;
                GameCanvas.keyPressed[12] = false;
                GameCanvas.keyPressed[13] = false;
                // Two-phase charging applies to a double-shot bullet when no item is in use, or
                // with an item only while attacking is set.
                if (self.state != 3 && self.chargeTime > 1) {
                    self.state = 3;
                    self.gunType = GameEntity.bulletFor(self.typeId);
                    if (GameEntity.isDoubleShot(self.gunType) && !self.itemUsed) {
                        self.charged = true;
                    }
                    else if (self.attacking) {
                        self.charged = GameEntity.isDoubleShot(self.gunType);
                    }
                    else {
                        self.charged = false;
                    }
                    BattleScreen.weatherManager.refresh();
                }
                else if (!self.charged) {
                    if (++self.chargeTime >= Combatant.shotLength) {
                        self.fire();
                        if (GameEntity.isDoubleShot(self.gunType)) {
                            self.charged = true;
                        }
                        BaseScreen.onFire();
                        Combatant.roundOver = true;
                    }
                }
                else if (!self.chargingSecond) {
                    if (++self.chargeTime >= Combatant.shotLength) {
                        self.chargingSecond = true;
                    }
                }
                else if (++self.chargeHold >= Combatant.maxRange) {
                    self.fire();
                    self.chargingSecond = false;
                    BaseScreen.onFire();
                    Combatant.roundOver = true;
                }
            }
            else {
                // Releasing fire: a single-phase charge above 1 in state 3 fires with state 2. A
                // two-phase charge only switches to its second phase on the first release and
                // fires on a later release once chargeHold exceeds 1. Outside state 3 both
                // counters reset.
                final Combatant self = this;
                if (!self.charged) {
                    if (self.chargeTime > 1 && self.state == 3) {
                        self.state = 2;
                        self.fire();
                        BaseScreen.onFire();
                    }
                    else {
                        self.chargeTime = 0;
                    }
                }
                else if (self.state == 3) {
                    if (!self.chargingSecond) {
                        self.chargingSecond = true;
                    }
                    else if (self.chargeHold > 1) {
                        self.state = 2;
                        self.fire();
                        self.chargingSecond = false;
                        BaseScreen.onFire();
                    }
                }
                else {
                    self.chargeTime = 0;
                    self.chargeHold = 0;
                }
            }
            // Walking stops when the key for the current facing is released: the unit goes idle,
            // its frame is recomputed, and a move is sent only if x changed since the last report.
            if (this.state == 1 && ((!GameCanvas.keyHeld[4] && this.facing == 0) || (!GameCanvas.keyHeld[6] && this.facing == 2))) {
                this.state = 0;
                this.updateFacing();
                if (this.lastX != this.posX) {
                    new StringBuffer("[co] INPUT x= ").append((short)this.posX).append(" y= ").append((short)this.posY);
                    NetSender.getInstance().sendMove((short)this.posX, (short)this.posY);
                }
                this.lastX = (short)this.posX;
            }
        }
    }
    
    /**
     * Turns the current charge into a fire message. spread starts at 1; item 2 doubles it and
     * sends the gun's own bullet as 2 shots, the other listed items send their own bullet code as
     * one shot, and no item or an unlisted one sends the gun's bullet.
     */
    private void fire() {
        this.aiming = false;
        Combatant.busy = true;
        this.fired = true;
        this.spread = 1;
        Combatant.anyFired = true;
        new StringBuffer("[co] GUN= ").append(this.typeId);
        this.gunType = GameEntity.bulletFor(this.typeId);
        switch (this.itemType) {
            case 1: {
                this.sendState((byte)5, (byte)1);
                return;
            }
            case 2: {
                this.spread <<= 1;
                break;
            }
            case 6: {
                this.sendState((byte)6, (byte)1);
                return;
            }
            case 7: {
                this.sendState((byte)7, (byte)1);
                return;
            }
            case 8: {
                this.sendState((byte)4, (byte)1);
                return;
            }
            case 9: {
                this.sendState((byte)8, (byte)1);
                return;
            }
            case 11: {
                this.sendState((byte)16, (byte)1);
                return;
            }
            case 16: {
                this.sendState((byte)14, (byte)1);
                return;
            }
            case 17: {
                this.sendState((byte)13, (byte)1);
                return;
            }
            case 18: {
                this.sendState((byte)22, (byte)1);
                return;
            }
            case 19: {
                this.sendState((byte)26, (byte)1);
                return;
            }
            case 20: {
                this.sendState((byte)25, (byte)1);
                return;
            }
            case 21: {
                this.sendState((byte)23, (byte)1);
                return;
            }
            case 22: {
                this.sendState((byte)28, (byte)1);
                return;
            }
            case 23: {
                this.sendState((byte)30, (byte)1);
                return;
            }
            case 24: {
                this.sendState((byte)50, (byte)1);
                return;
            }
            case 25: {
                this.sendState((byte)51, (byte)1);
                return;
            }
            case 26: {
                this.sendState((byte)52, (byte)1);
                return;
            }
            case 27: {
                this.sendState((byte)53, (byte)1);
                return;
            }
            case 28: {
                this.sendState((byte)54, (byte)1);
                return;
            }
            case 29: {
                this.sendState((byte)55, (byte)1);
                return;
            }
            case 30: {
                this.sendState((byte)56, (byte)1);
                return;
            }
            case 31: {
                this.sendState((byte)57, (byte)1);
                return;
            }
        }
        this.sendState(this.gunType, this.spread);
    }
    
    /**
     * Applies a shot described by its arguments: the unit is placed at (lastX, groundY), faces
     * toward the first route point unless the code is 36, takes the angle, and hands the routes to
     * itemSelector, then stays in state 4.
     */
    public final void loadState(final byte kind, final byte sub, final short lastX, final short groundY, final byte stateCode, final short[][] routeXs, final short[][] routeYs, final byte shotChargeTime, final byte shotChargeHold, final short angle, final short[][] extraXs, final short[][] extraYs, final int mapOffsetX, final int mapOffsetY) {
        this.fired = true;
        Combatant.busy = true;
        this.hitWall = false;
        if (PlayerManager.isLocalTurn() && this.teamId == BattleScreen.currentPlayer) {
            this.aiming = false;
        }
        this.lastX = lastX;
        this.nextX = lastX;
        this.posX = lastX;
        this.groundY = groundY;
        this.posY = groundY;
        Combatant.mapOffsetX = mapOffsetX;
        Combatant.mapOffsetY = mapOffsetY;
        new StringBuffer("[co] ASDASDASD=").append(routeXs.length);
        this.setTarget(lastX, groundY);
        if (stateCode != 36) {
            // Requires routeXs[0] to hold at least one point unless stateCode is 36.
            if (routeXs[0][0] > lastX) {
                this.facing = 2;
            }
            else {
                this.facing = 0;
            }
        }
        this.gunType = stateCode;
        this.angle = angle;
        this.updateFacing();
        BattleScreen.itemSelector.startShot(kind, sub, stateCode, routeXs, routeYs, shotChargeTime, shotChargeHold, extraXs, extraYs, this.bulletId);
        this.state = 4;
        if (stateCode == 35) {
            this.shielded = true;
        }
        if (stateCode == 43) {
            // Code 43 keeps the routes on this unit and moves player sub past the right map edge,
            // at the first route's starting height.
            this.routeX = routeXs;
            this.routeY = routeYs;
            PlayerManager.movePlayer(sub, (short)(SpriteLoader.mapWidth + 100), routeYs[0][0]);
        }
        if (stateCode == 44) {
            Assets.targetPoint = routeXs[0][routeXs[0].length - 1];
        }
        // Code 47 picks stance from the quadrant of the stored routeX/routeY point [2][3] relative
        // to this unit; any exception, such as routes never stored, leaves stance unchanged.
        if (stateCode == 47) {
            try {
                switch (InputState.quadrantOf(this.posX, this.posY, this.routeX[2][3], this.routeY[2][3])) {
                    case 0: {
                        this.stance = 0;
                        break;
                    }
                    case 1: {
                        this.stance = 1;
                        break;
                    }
                    case 2: {
                        this.stance = 2;
                        break;
                    }
                    case 3: {
                        this.stance = 3;
                        break;
                    }
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Throws four particles from 12 px above the feet, two to each side with random upward speeds,
     * and resets GameCanvas.idleTicks.
     */
    public final void emitSparks() {
        BattleScreen.terrainEffects.addParticle(this.posX, this.posY - 12, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte)20);
        BattleScreen.terrainEffects.addParticle(this.posX, this.posY - 12, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte)20);
        BattleScreen.terrainEffects.addParticle(this.posX, this.posY - 12, -MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte)20);
        BattleScreen.terrainEffects.addParticle(this.posX, this.posY - 12, -MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte)20);
        GameCanvas.idleTicks = 0;
        GameCanvas.dirty = true;
    }
    
    private void sendState(final byte bulletType, final byte shots) {
        // The message kind depends on whose turn it is; both kinds carry position, angle and both
        // charge counters.
        if (BattleScreen.myTurn) {
            NetSender.getInstance().sendFire(bulletType, (short)this.posX, (short)this.posY, (short)this.angle, this.chargeTime, this.chargeHold, shots);
        }
        else {
            NetSender.getInstance().sendFireRemote(bulletType, (short)this.posX, (short)this.posY, (short)this.angle, this.chargeTime, this.chargeHold, shots);
        }
        this.sentChargeTime = this.chargeTime;
        this.sentChargeHold = this.chargeHold;
    }
    
    /**
     * Runs in two phases. Unconfirmed, it sends the use request once, since itemUsed blocks
     * repeats, and marks the slot. Confirmed, it applies the item's effects, records itemType,
     * returns to idle and takes one from the shop stock for the local player.
     */
    public final void useItem(final int item, final boolean confirmed, final int slotIndex) {
        if (!confirmed) {
            if (this.itemUsed) {
                return;
            }
            NetSender.getInstance().sendUseItem((byte)item);
            if (BattleScreen2.mode != 7) {
                this.cooldowns[slotIndex] = -1;
            }
            this.itemUsed = true;
        }
        else {
            switch (item) {
                case 0:
                case 2:
                case 32:
                case 33: {
                    // attacking is set for items 0, 2, 3, 4, 5, 10 and 32 to 35 and cleared for
                    // the others; handleInput reads it when deciding on two-phase charging.
                    this.attacking = true;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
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
                case 30: {
                    this.attacking = false;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
                case 3: {
                    this.attacking = true;
                    // hasAura makes walk use a speed of 2.
                    this.hasAura = true;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    if (!this.silenced) {
                        new Effect(this.posX, this.posY, (byte)4, this.teamId, (byte)item);
                        break;
                    }
                    break;
                }
                case 4:
                case 34: {
                    this.attacking = true;
                    // silenced is set before the shared effect below, so items 4 and 34 themselves
                    // show no effect 3.
                    this.silenced = true;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    new Effect(this.posX, this.posY, (byte)4, this.teamId, (byte)item);
                    break;
                }
                case 5: {
                    this.attacking = true;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
                case 10: {
                    this.attacking = true;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
                case 20: {
                    // Item 20 starts level on the facing side; items 22 and 23 start at 89 and
                    // -89, the values clampItemAngle then holds while the unit faces right.
                    if (this.facing == 2) {
                        this.angle = 0;
                    }
                    if (this.facing == 0) {
                        this.angle = 180;
                    }
                    this.attacking = false;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
                case 22: {
                    this.angle = 89;
                    this.attacking = false;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
                case 23: {
                    this.angle = -89;
                    this.attacking = false;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    break;
                }
                case 35: {
                    this.attacking = true;
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)item);
                    new Effect(this.posX, this.posY, (byte)4, this.teamId, (byte)item);
                    break;
                }
                case 100: {
                    // Item 100 shows effect 38, is not taken from the shop stock, and keeps a
                    // second charge phase that is in progress.
                    new Effect(this.posX, this.posY - 12, (byte)5, this.teamId, (byte)38);
                    break;
                }
            }
            this.itemType = item;
            new StringBuffer("[co] ITEM USE= ").append(this.itemType);
            this.state = 0;
            if (!this.silenced) {
                new Effect(this.posX, this.posY - 12, (byte)3, this.teamId, (byte)item);
            }
            if (this.teamId == BattleScreen.currentPlayer && item != 100) {
                ShopScreen.itemAt(item).quantity--;
            }
            this.chargeTime = 0;
            this.chargeHold = 0;
            if (this.itemType != 100 && this.chargingSecond) {
                this.chargingSecond = false;
            }
        }
    }
    
    /**
     * Draws the unit, or an edge marker when it is off screen, plus the health bar, name, rank,
     * floating texts, aim icon and aim line.
     */
    public void paint(final Graphics graphics) {
        if (!this.visible) {
            return;
        }
        // Off screen means an enemy while hiddenFromView is set, or an x more than 75 px outside
        // the camera's horizontal span.
        if ((this.teamId != BattleScreen.currentPlayer && BattleScreen.hiddenFromView) || this.posX <= Camera2.camX - 75 || this.posX - 75 >= Camera2.camX + GameCanvas.width) {
            // Off-screen enemy: draw a marker clamped to the screen edge.
            if (this.teamId != PlayerManager.currentPlayer && PlayerManager.getCurrentPlayer().flipped != this.flipped) {
                int markerX = this.posX;
                int markerY = this.posY - 12;
                // A marker is drawn only for positions in or beyond the edge bands (5 px left, 10
                // right, 20 top, 30 bottom); it is clamped into them, and its outline blinks on
                // ticks whose value mod 10 is 6 to 9.
                if (markerX <= Camera2.camX + 5 || markerX >= Camera2.camX + GameCanvas.width - 10 || markerY <= Camera2.camY + 20 || markerY >= Camera2.camY + GameCanvas.height - 30) {
                    if (markerX < Camera2.camX + 5) {
                        markerX = Camera2.camX + 5;
                    }
                    else if (markerX > Camera2.camX + GameCanvas.width - 10) {
                        markerX = Camera2.camX + GameCanvas.width - 10;
                    }
                    if (markerY < Camera2.camY + 20) {
                        markerY = Camera2.camY + 20;
                    }
                    else if (markerY > Camera2.camY + GameCanvas.height - 30) {
                        markerY = Camera2.camY + GameCanvas.height - 30;
                    }
                    graphics.setColor(16711680);
                    graphics.fillRect(markerX, markerY, 2, 2);
                    if (GameCanvas.tick % 10 > 5) {
                        graphics.drawRect(markerX - 2, markerY - 2, 5, 5);
                    }
                }
            }
        }
        else if (BattleScreen2.mode != 7 || (BattleScreen2.mode == 7 && this.state != 5 && this.hp != 0)) {
            // A silenced unit of the other side stays hidden while statusText is empty.
            if (!BattleScreen.statusText.equals("") || !this.silenced || this.teamId == BattleScreen.currentPlayer || this.flipped == PlayerManager.players[BattleScreen.currentPlayer].flipped) {
                final Graphics figureGraphics = graphics;
                final Combatant figure = this;
                // Shield frames are 41 by 47, stacked vertically and advanced every 2 paints
                // through 4 frames; anchor 33 is HCENTER|BOTTOM, so the shield sits centred on the
                // feet.
                if (figure.state != 5 && figure.typeId < 11 && figure.hasShield) {
                    if (++figure.shieldTick == 2) {
                        figure.shieldTick = 0;
                        ++figure.shieldFrame;
                        if (figure.shieldFrame > 3) {
                            figure.shieldFrame = 0;
                        }
                    }
                    figureGraphics.drawRegion(Combatant.shieldImage, 0, figure.shieldFrame * 47, 41, 47, 0, figure.posX, figure.posY, 33);
                }
                int drawFacing = figure.facing;
                if (figure.state == 8) {
                    drawFacing = figure.savedFacing;
                }
                // Listed types skip body drawing and the flash, effect and blink updates in this
                // method.
                if (figure.typeId != 15 && figure.typeId != 16 && figure.typeId != 17 && figure.typeId != 19 && figure.typeId != 21 && figure.typeId != 22 && figure.typeId != 23 && figure.typeId != 24) {
                    if (BattleScreen2.mode != 7 || (BattleScreen2.mode == 7 && figure.state != 5 && figure.hp != 0)) {
                        if (figure.animSet != null) {
                            figure.animSet.draw(figureGraphics, drawFacing, figure.frame, figure.posX, figure.posY);
                        }
                        else {
                            figure.sprite.draw(figure.frame, figure.posX, figure.posY, drawFacing, 33, figureGraphics);
                        }
                        // The overlay appears only after battleOver, left of the name by half the
                        // name's width in the team font plus 5 px.
                        if (figure.overlay != null && BattleScreen.battleOver) {
                            figureGraphics.drawImage(figure.overlay, figure.posX - ((figure.flipped ? Fonts.teamAFont : Fonts.teamBFont).getWidth(figure.displayName) >> 1) - 5, figure.posY - 37, 33);
                        }
                    }
                    // flashTick is shared, so the flash ends after 10 paints counted across all
                    // units.
                    if (Combatant.flashing && ++Combatant.flashTick == 10) {
                        Combatant.flashTick = 0;
                        Combatant.flashing = false;
                    }
                    if (figure.effect && GameCanvas.tick % 5 == 0) {
                        new Effect(MathUtil.randomRange(figure.posX - 10, figure.posX + 10), MathUtil.randomRange(figure.posY - 20, figure.posY + 2), (byte)10);
                    }
                    if (BattleScreen.itemSelector.phase == 0 && figure.teamId == BattleScreen.currentPlayer && GameCanvas.tick % 2 == 0 && ++figure.blinkTick == 2) {
                        figure.blinkTick = 0;
                    }
                }
                final Graphics barGraphics = graphics;
                final Combatant bar = this;
                if (BattleScreen.statusText.equals("") && bar.typeId != 15 && bar.state != 5 && bar.hp > 0) {
                    // The bar is a 25 by 4 px white frame 35 px above the feet (41 for type 10).
                    // Its fill is green above 16 px, orange from 9 to 16 and red at 8 or less, and
                    // it is then outlined in black.
                    final byte barOffset = (byte)((bar.typeId == 10) ? 46 : 40);
                    barGraphics.setColor(16777215);
                    barGraphics.fillRect(bar.posX - 15, bar.posY + 5 - barOffset, 25, 4);
                    if (bar.hpBarWidth > 16) {
                        barGraphics.setColor(65280);
                    }
                    else if (bar.hpBarWidth > 8) {
                        barGraphics.setColor(16744512);
                    }
                    else {
                        barGraphics.setColor(16711680);
                    }
                    if (bar.hpBarWidth > 25) {
                        bar.hpBarWidth = 25;
                    }
                    barGraphics.fillRect(bar.posX - 15, bar.posY + 5 - barOffset, bar.hpBarWidth, 4);
                    barGraphics.setColor(0);
                    barGraphics.drawRect(bar.posX - 15, bar.posY + 5 - barOffset, 25, 4);
                    if (Combatant.showHpText) {
                        // The health text sits 23 px above the bar.
                        Fonts.smallFont.drawString(barGraphics, new StringBuffer("HP: ").append(bar.hp).append("/").append(bar.maxHp).toString(), bar.posX, bar.posY + 5 - barOffset - 23, 2);
                    }
                }
                final Graphics labelGraphics = graphics;
                final Combatant label = this;
                if (BattleScreen.statusText.equals("") && !(label instanceof Assets)) {
                    // The current player's name blinks, shown on ticks whose value mod 10 is above
                    // 5; other names are always drawn. Assets units get no name or rank.
                    if (PlayerManager.currentPlayer == label.teamId) {
                        if (GameCanvas.tick % 10 > 5) {
                            (label.flipped ? Fonts.teamAFont : Fonts.teamBFont).drawString(labelGraphics, label.displayName, label.posX, label.posY - 44, 2);
                        }
                    }
                    else {
                        (label.flipped ? Fonts.teamAFont : Fonts.teamBFont).drawString(labelGraphics, label.displayName, label.posX, label.posY - 44, 2);
                    }
                    // The rank counter sits 27 px above the feet, 35 for type 10.
                    final int rankOffset = label.typeId == 10 ? 35 : 27;
                    BattleScreen2.drawCounter(labelGraphics, label.rank, label.posX, label.posY - (byte)rankOffset, 3);
                }
            }
            // Floating texts rise 1 px per paint: damage from 25 to 50 px above, exp from 30 to
            // 200, and the gain text from 35 to 200 with a coin icon beside it.
            this.drawDamageText(graphics);
            if (this.showExp) {
                graphics.setColor(16711680);
                Fonts.bonusFont.drawString(graphics, this.expText, this.posX, this.posY - this.expTimer, 3);
                ++this.expTimer;
                if (this.expTimer > 200) {
                    this.showExp = false;
                    this.expText = "";
                }
            }
            if (this.showGain) {
                Fonts.bonusFont.drawString(graphics, this.gainText, this.posX, this.posY - this.gainTimer, 3);
                graphics.drawImage(BaseScreen.coinIcon, this.posX + 20, this.posY - this.gainTimer + 10, 3);
                ++this.gainTimer;
                if (this.gainTimer > 200) {
                    this.showGain = false;
                    this.gainText = "";
                }
            }
            // The aim icon marks the end of the aim vector, 11 px above the feet, for the active
            // unit during the local turn outside the wait state.
            if (PlayerManager.isLocalTurn() && BattleScreen.currentPlayer == this.teamId && this.state != 8 && !(this instanceof Assets)) {
                graphics.drawImage(Combatant.aimIcon, this.posX + this.dirX, this.posY - this.dirY - 11, 3);
            }
            graphics.setColor(0);
        }
        if (this.showIcon) {
            graphics.drawImage(Effect.icon, this.posX, this.posY - 12, 3);
        }
        if (PlayerManager.isLocalTurn() && PlayerManager.currentPlayer == this.teamId) {
            this.drawAimLine(graphics);
        }
    }
    
    /**
     * Previews the shot for typeIds up to 9. The path starts 20 px out along the angle from a
     * point 12 px above the feet, and each step is shotLength px long. An active item with its own
     * case sets the wind share, gravity and colour; otherwise the type's settings apply.
     */
    private void drawAimLine(final Graphics graphics) {
        if (this.typeId > 9) {
            return;
        }
        if (!Combatant.showAimLine) {
            return;
        }
        final int startX = this.posX + (20 * MathUtil.cos(this.angle) >> 10);
        final int startY = this.posY - 12 - (20 * MathUtil.sin(this.angle) >> 10);
        int stepX = Combatant.shotLength * MathUtil.cos(this.angle) >> 10;
        int stepY = -(Combatant.shotLength * MathUtil.sin(this.angle) >> 10);
        // Wind is BattleScreen.aimX and aimY scaled to a percentage, and gravity is in hundredths
        // of a pixel added to stepY per step. Items 18 and 23 draw no preview, and unlisted items
        // fall back to the type's preview.
        if (this.itemUsed) {
            switch (this.itemType) {
                case 1: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, 0, 0, 80, 65280);
                    return;
                }
                case 6: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 70 / 100, BattleScreen.aimY * 70 / 100, 90, 16711680);
                    return;
                }
                case 7: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 70 / 100, BattleScreen.aimY * 70 / 100, 80, 16711680);
                    return;
                }
                case 8: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, 0, 0, 80, 16711680);
                    return;
                }
                case 9: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 70 / 100, BattleScreen.aimY * 70 / 100, 70, 16776960);
                    return;
                }
                case 11: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, 0, 0, 100, 16711680);
                    return;
                }
                case 16: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 10 / 100, BattleScreen.aimY * 10 / 100, 50, 16711680);
                    return;
                }
                case 17: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 50 / 100, BattleScreen.aimY * 50 / 100, 120, 16776960);
                    return;
                }
                case 18: {
                    return;
                }
                case 20: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, 0, 0, -50, 16711680);
                    return;
                }
                case 21: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 20 / 100, BattleScreen.aimY * 20 / 100, 100, 16776960);
                    return;
                }
                case 22: {
                    // Item 22 halves the vertical step.
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY / 2, 0, 0, 20, 16776960);
                    return;
                }
                case 19: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 30 / 100, BattleScreen.aimY * 30 / 100, 60, 16776960);
                    return;
                }
                case 23: {
                    return;
                }
                case 25: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 5 / 100, BattleScreen.aimY * 5 / 100, 60, 16776960);
                    return;
                }
                case 26: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 10 / 100, BattleScreen.aimY * 10 / 100, 100, 16711680);
                    return;
                }
                case 28: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, 0, 0, 80, 16776960);
                    return;
                }
                case 29: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 6 / 100, BattleScreen.aimY * 6 / 100, 60, 16776960);
                    return;
                }
                case 30: {
                    // Item 30 draws three paths 5 degrees apart, centred on the angle.
                    int windX = BattleScreen.aimX * 70 / 100;
                    int windY = BattleScreen.aimY * 70 / 100;
                    int dir = this.angle - 5;
                    for (int i = 0; i < 3; ++i) {
                        this.drawTrail(graphics, 0, this.posX + (20 * MathUtil.cos(dir) >> 10), this.posY - 12 - (20 * MathUtil.sin(dir) >> 10), Combatant.shotLength * MathUtil.cos(dir) >> 10, -(Combatant.shotLength * MathUtil.sin(dir) >> 10), windX, windY, 70, 16776960);
                        dir += 5;
                    }
                    return;
                }
                case 31: {
                    this.drawTrail(graphics, 0, startX, startY, stepX, stepY, 0, 0, 120, 16776960);
                    return;
                }
            }
        }
        switch (this.typeId) {
            case 0: {
                this.drawTrail(graphics, 0, startX, startY, stepX, stepY, BattleScreen.aimX * 80 / 100, BattleScreen.aimY * 80 / 100, 100, 255);
                return;
            }
            case 1: {
                this.drawTrail(graphics, 1, startX, startY, stepX, stepY, BattleScreen.aimX * 50 / 100, BattleScreen.aimY * 50 / 100, 50, 255);
                return;
            }
            case 2: {
                int windX = BattleScreen.aimX * 80 / 100;
                int windY = BattleScreen.aimY * 80 / 100;
                // Type 2 draws three paths at the angle minus 5, the angle and the angle plus 5.
                int dir = this.angle - 5;
                for (int i = 0; i < 3; ++i) {
                    this.drawTrail(graphics, 2, this.posX + (20 * MathUtil.cos(dir) >> 10), this.posY - 12 - (20 * MathUtil.sin(dir) >> 10), Combatant.shotLength * MathUtil.cos(dir) >> 10, -(Combatant.shotLength * MathUtil.sin(dir) >> 10), windX, windY, 60, 255);
                    dir += 5;
                }
                return;
            }
            case 3: {
                int windX = BattleScreen.aimX * 40 / 100;
                int windY = BattleScreen.aimY * 40 / 100;
                // Type 3 draws four paths at the angle minus 6, minus 2, plus 2 and plus 6.
                int dir = this.angle - 6;
                for (int i = 0; i < 4; ++i) {
                    this.drawTrail(graphics, 3, this.posX + (20 * MathUtil.cos(dir) >> 10), this.posY - 12 - (20 * MathUtil.sin(dir) >> 10), Combatant.shotLength * MathUtil.cos(dir) >> 10, -(Combatant.shotLength * MathUtil.sin(dir) >> 10), windX, windY, 90, 255);
                    dir += 4;
                }
                return;
            }
            case 4: {
                this.drawTrail(graphics, 4, startX, startY, stepX, stepY, BattleScreen.aimX * 50 / 100, BattleScreen.aimY * 50 / 100, 80, 255);
                return;
            }
            case 5: {
                this.drawTrail(graphics, 5, startX, startY, stepX, stepY, BattleScreen.aimX * 30 / 100, BattleScreen.aimY * 30 / 100, 90, 255);
                return;
            }
            case 6: {
                this.drawTrail(graphics, 6, startX, startY, stepX, stepY, BattleScreen.aimX * 20 / 100, BattleScreen.aimY * 20 / 100, 50, 255);
                return;
            }
            case 7: {
                this.drawTrail(graphics, 7, startX, startY, stepX, stepY, BattleScreen.aimX * 10 / 100, BattleScreen.aimY * 10 / 100, 50, 255);
                return;
            }
            case 8: {
                this.drawTrail(graphics, 8, startX, startY, stepX, stepY, BattleScreen.aimX * 30 / 100, BattleScreen.aimY * 30 / 100, 100, 255);
                return;
            }
            case 9: {
                int windX = BattleScreen.aimX * 40 / 100;
                int windY = BattleScreen.aimY * 40 / 100;
                // When it is not this device's turn, type 9's preview uses a step 5 px longer.
                if (!BattleScreen.myTurn) {
                    stepX = (Combatant.shotLength + 5) * MathUtil.cos(this.angle) >> 10;
                    stepY = -((Combatant.shotLength + 5) * MathUtil.sin(this.angle) >> 10);
                }
                this.drawTrail(graphics, 9, startX, startY, stepX, stepY, windX, windY, 70, 255);
                break;
            }
            default: {}
        }
    }
    
    /**
     * Steps a point with an integer velocity; wind and gravity build up in hundredths, and whole
     * units move into the velocity. Example with gravity 80: the sum goes 80, then 160 (stepY +1,
     * keeps 60), 140 (+1, 40), 120 (+1, 20) and 100 (+1, 0), so stepY grows by 4 over 5 steps.
     */
    private void drawTrail(final Graphics graphics, final int kind, final int startX, final int startY, int stepX, int stepY, int windX, int windY, int gravity, final int color) {
        int x = startX;
        int y = startY;
        graphics.setColor(color);
        // Records whether the first horizontal step is zero or negative; kind 7 uses it to choose
        // which way to bend.
        final int leftward = stepX <= 0 ? 1 : 0;
        byte phase = -1;
        int accX = 0;
        int accY = 0;
        int accGravity = 0;
        int step = 1;
        // With a negative trajectoryLimit the path runs until it is below the screen while
        // descending or more than 100 px outside the map horizontally; a limit of 0 draws nothing.
        while (Combatant.trajectoryLimit < 0 || step < Combatant.trajectoryLimit) {
            final int nextX = x + stepX;
            final int nextY = y + stepY;
            graphics.drawLine(x, y, nextX, nextY);
            // Kinds 6 and 8 print the step number minus one on steps 2 to 31 that are multiples of
            // trajectoryStep, with the maxRange label in a different colour; anchor 65 is
            // HCENTER|BASELINE.
            if ((kind == 6 || kind == 8) && step > 1 && step <= 31 && step % Combatant.trajectoryStep == 0) {
                if (step - 1 == Combatant.maxRange) {
                    graphics.setColor(5592343);
                }
                else {
                    graphics.setColor(16711680);
                }
                graphics.drawString(String.valueOf(step - 1), x, y + 5, 65);
                graphics.setColor(color);
            }
            accX += windX;
            accY += windY;
            accGravity += gravity;
            if (Math.abs(accX) >= 100) {
                stepX += accX / 100;
                accX %= 100;
            }
            if (Math.abs(accY) >= 100) {
                stepY += accY / 100;
                accY %= 100;
            }
            if (Math.abs(accGravity) >= 100) {
                stepY += accGravity / 100;
                accGravity %= 100;
            }
            if ((stepY > 0 && nextY > Camera2.camY + GameCanvas.height) || nextX < -100 || nextX > SpriteLoader.mapWidth + 100) {
                break;
            }
            // Kind 6: at step maxRange a second path starts 8 px lower from rest, with half the
            // wind and gravity 30, in yellow.
            if (kind == 6) {
                if (step == Combatant.maxRange) {
                    this.drawTrail(graphics, 0, nextX, nextY + 8, 0, 0, windX / 2, windY / 2, 30, 16776960);
                }
                graphics.setColor(color);
            }
            else if (kind == 7) {
                if (phase == 0) {
                    if (leftward != 0) {
                        ++stepX;
                    }
                    else {
                        --stepX;
                    }
                    ++phase;
                }
                else if (phase > 0) {
                    if (leftward != 0) {
                        stepX += 2;
                    }
                    else {
                        stepX -= 2;
                    }
                }
                else if (stepY > 0) {
                    ++phase;
                }
            }
            else if (kind == 8) {
                // Kind 8: at step maxRange the path splits into three half-length paths 15 degrees
                // apart, around a direction built from the angle and the bearing back to the
                // shooter, and this path ends.
                if (step == Combatant.maxRange) {
                    int dir = this.angle + MathUtil.normalizeAngle(MathUtil.angleOf(this.posX - x, this.posY - y));
                    if (this.angle < 90) {
                        dir = 180 - dir;
                    }
                    dir -= 15;
                    for (int i = 0; i < 3; ++i) {
                        this.drawTrail(graphics, 0, x + (20 * MathUtil.cos(dir) >> 10), y - 12 - (20 * MathUtil.sin(dir) >> 10), Combatant.shotLength * MathUtil.cos(dir) >> 11, -(Combatant.shotLength * MathUtil.sin(dir) >> 11), windX, windY, gravity, 16776960);
                        dir += 15;
                    }
                    return;
                }
            }
            else if (kind == 9 && phase < 0 && stepY >= 0) {
                // Once the shot starts falling, redirect it along the line from the start point.
                final int dir = MathUtil.angleOf(nextX - startX, startY - nextY);
                // At the first step with stepY not negative, the path is re-aimed along the
                // bearing from its start point and lengthened by doubling until the horizontal
                // step is at least 15 px. Wind and gravity are dropped, and phase 0 keeps this
                // from repeating. setColor ignores the top byte, so -65536 draws red.
                stepX = Combatant.shotLength * MathUtil.cos(dir) >> 10;
                stepY = Combatant.shotLength * MathUtil.sin(dir) >> 10;
                if (stepX != 0) {
                    while (Math.abs(stepX) < 15) {
                        stepX += stepX;
                        stepY += stepY;
                    }
                }
                windX = 0;
                windY = 0;
                gravity = 0;
                accX = 0;
                accY = 0;
                accGravity = 0;
                graphics.setColor(-65536);
                phase = 0;
            }
            ++step;
            x = nextX;
            y = nextY;
        }
    }
    
    /**
     * hasShield is true exactly when energy is 100.
     */
    public final void setEnergyCap(final byte energy) {
        this.energy = energy;
        if (this.energy == 100) {
            this.hasShield = true;
        }
        if (this.energy != 100) {
            this.hasShield = false;
        }
    }
    
    /**
     * Sets hp to the given value and the bar width supplied by the caller, shows the change as "-
     * n" or "+ n" (an equal value shows "+ 0"), and dies at 0 or below. Example: hp 80 to 65 shows
     * "- 15", focuses the camera there and waits for a frame; gains do neither.
     */
    public final void takeDamage(final int newHp, final byte barWidth) {
        new StringBuffer("[co] UPDATE HP nexHP= ").append(newHp);
        boolean hurt = true;
        this.showDamage = true;
        this.hpBarWidth = barWidth;
        if (newHp < this.hp) {
            this.damageText = new StringBuffer("- ").append(this.hp - newHp).toString();
            BattleScreen.controller.focusOn(this.posX, this.posY);
        }
        else {
            this.damageText = new StringBuffer("+ ").append(newHp - this.hp).toString();
            hurt = false;
        }
        this.damageTimer = 25;
        this.hp = newHp;
        if (newHp <= 0) {
            this.die();
        }
        if (hurt) {
            BattleScreen.waitForFrame();
        }
    }
    
    public final void showExpGain(final int amount) {
        this.showExp = true;
        this.expTimer = 30;
        // Negative amounts carry their own minus sign, so -5 shows "exp: -5" and 12 shows "exp:
        // +12"; the text starts 30 px above the unit.
        if (amount >= 0) {
            this.expText = new StringBuffer("exp: +").append(amount).toString();
        }
        else {
            this.expText = new StringBuffer("exp: ").append(amount).toString();
        }
        BattleScreen.controller.focusOn(this.posX, this.posY);
        BattleScreen.waitForFrame();
    }
    
    /**
     * Works like showExpGain for the coin gain text, starting 35 px up.
     */
    public final void showGainText(final int amount) {
        this.showGain = true;
        this.gainTimer = 35;
        if (amount >= 0) {
            this.gainText = new StringBuffer(" +").append(amount).toString();
        }
        else {
            this.gainText = new StringBuffer(" ").append(amount).toString();
        }
        BattleScreen.controller.focusOn(this.posX, this.posY);
        BattleScreen.waitForFrame();
    }
    
    /**
     * Marks the unit dead with frame 7 and clears silenced and hasAura. Stuck units of type 21 or
     * 17 return early, so the Sync.lock waiter is not woken for them; other stuck units get moving
     * set so fall() lets them drop.
     */
    private void die() {
        this.state = 5;
        this.hp = 0;
        this.frame = 7;
        if (this.silenced) {
            this.silenced = false;
        }
        if (this.hasAura) {
            this.hasAura = false;
        }
        if (this.stuck) {
            if (this.typeId == 21) {
                return;
            }
            if (this.typeId == 17) {
                return;
            }
            this.moving = true;
        }
        synchronized (Sync.lock) {
            Sync.lock.notify();
        }
    }
    
    protected final void drawDamageText(final Graphics graphics) {
        // The damage text rises from 25 to 50 px above the unit over 26 paints, then hides.
        if (this.showDamage) {
            graphics.setColor(16711680);
            Fonts.damageFont.drawString(graphics, this.damageText, this.posX, this.posY - this.damageTimer, 3);
            ++this.damageTimer;
            if (this.damageTimer > 50) {
                this.showDamage = false;
                this.damageText = "";
            }
        }
    }
    
    /**
     * Moves one step left or right over terrain that rises by at most 4 px; an obstacle solid 5 px
     * above the feet undoes the step. Turning mirrors the angle to keep the elevation: 60 facing
     * right becomes 120 facing left.
     */
    public final void walk(final boolean right) {
        if (this.state == 0 || this.state == 2 || this.state == 8) {
            this.state = 1;
            this.frame = 4;
        }
        // Only state 3 keeps the current facing; other states turn, but only state 1 moves below.
        if (this.state != 3) {
            if (right) {
                if (this.facing != 2) {
                    this.angle = 180 - this.angle;
                }
                this.facing = 2;
            }
            else {
                if (this.facing != 0) {
                    this.angle = 180 - this.angle;
                }
                this.facing = 0;
            }
        }
        // showIcon blocks movement after any turn has been applied.
        if (this.showIcon) {
            return;
        }
        if (this.state == 1) {
            // wasAirborne makes a fall after stepping off a ledge report hitGround on landing.
            if (!this.wasAirborne) {
                this.wasAirborne = true;
            }
            if (SpriteLoader.loaded && BattleScreen.sprites.size() == 0) {
                SpriteLoader.spawnEffect(this.posX, this.posY, (byte)0);
            }
            byte walkSpeed = this.walkSpeed;
            if (this.hasAura) {
                walkSpeed = 2;
            }
            // For player-controlled units, walkSteps rises on each step and falls only when a wall
            // undoes one; beyond 60, no further movement happens in this class.
            if (!this.autonomous) {
                if (this.walkSteps > 60) {
                    return;
                }
                ++this.walkSteps;
            }
            // Frames 4 and 5 alternate every 3 steps.
            ++this.frameTick;
            if (this.frameTick > 2) {
                ++this.frame;
                if (this.frame == 6) {
                    this.frame = 4;
                }
                this.frameTick = 0;
            }
            if (right) {
                this.posX += walkSpeed;
            }
            else {
                this.posX -= walkSpeed;
            }
            this.moving = true;
            // Climbing checks rows from 4 px above the feet down to the feet and steps up to the
            // first solid one; a 3 px ledge ahead lifts y by 3. If none is solid, moving stays set
            // and fall() drops the unit.
            if (!SpriteLoader.collidesAt(this.posX, this.posY - 5)) {
                for (int rise = 4; rise >= 0; --rise) {
                    if (SpriteLoader.collidesAt(this.posX, this.posY - rise)) {
                        this.posY -= rise;
                        this.groundY = this.posY;
                        this.moving = false;
                        if (this.autonomous && this.posX == this.nextX && this.posY != this.groundY) {
                            this.posY = this.groundY;
                        }
                        return;
                    }
                }
            }
            else {
                if (!this.autonomous) {
                    --this.walkSteps;
                }
                if (right) {
                    this.posX -= walkSpeed;
                }
                else {
                    this.posX += walkSpeed;
                }
                this.moving = false;
                if (this.autonomous && this.posX == this.nextX && this.posY != this.groundY) {
                    this.posY = this.groundY;
                }
            }
        }
    }
    
    /**
     * Ignored while walking; raises the angle by angleStep, which grows by 2 per call to a cap of
     * 15, then clamps it and refreshes facing and frame.
     */
    private void up() {
        if (this.state != 1) {
            this.angle += this.angleStep;
            if (this.angleStep < 15) {
                this.angleStep += 2;
            }
            this.clampItemAngle();
            this.updateFacing();
        }
    }
    
    private void down() {
        if (this.state != 1) {
            this.angle -= this.angleStep;
            if (this.angleStep < 15) {
                this.angleStep += 2;
            }
            this.clampItemAngle();
            this.updateFacing();
        }
    }
    
    /**
     * Angles strictly between 90 and 255 face left, all others face right, and the frame shows
     * elevation. Facing left: 166 to 195 gives frame 1, 116 to 165 frame 2, 91 to 115 frame 3 and
     * 196 to 254 frame 0. Facing right: above 65 gives frame 3, 16 to 65 frame 2, -14 to 15 frame
     * 1, lower frame 0. Example: 120 faces left with frame 2.
     */
    public final void updateFacing() {
        if (this.angle < 255 && this.angle > 90) {
            this.facing = 0;
            if (this.angle <= 195) {
                if (this.angle > 165) {
                    this.frame = 1;
                    return;
                }
                if (this.angle > 115) {
                    this.frame = 2;
                    return;
                }
                this.frame = 3;
                return;
            }
        }
        else {
            this.facing = 2;
            if (this.angle > 65) {
                this.frame = 3;
                return;
            }
            if (this.angle > 15) {
                this.frame = 2;
                return;
            }
            if (this.angle > -15) {
                this.frame = 1;
                return;
            }
        }
        this.frame = 0;
    }
    
    /**
     * Ignored for a unit already waiting or dead; update ends the wait after 26 updates.
     */
    public final void enterWait(final int savedFacing) {
        if (this.state == 8) {
            return;
        }
        if (this.state == 5) {
            return;
        }
        this.state = 8;
        this.frameTick = 0;
        this.frame = 6;
        this.savedFacing = savedFacing;
    }
    
    /**
     * Faces right only when a is greater than b; equal values face left.
     */
    public final void faceTowards(final int a, final int b) {
        if (a > b) {
            this.facing = 2;
            return;
        }
        this.facing = 0;
    }
    
    /**
     * Starts the attack animation that update cycles through frames 8 and 9.
     */
    public final void startAttack() {
        this.frame = 8;
        this.state = 7;
    }
    
    /**
     * Draws a unit of the given type at (x, y), anchored bottom-centre. Types 13, 15, 16, 17, 22,
     * 25 and 26 are composed from their own images. Other types use animSprite if given, else the
     * frame-th slice of a vertical strip in images[type], whose height is 24 by default, 32 for
     * types 3 and 7, 28 for 12, 30 for 14 (always frame 0) and 22 for 10.
     */
    public static void drawWeapon(final Graphics graphics, final int type, int frame, final int x, final int y, final int transform, final AnimatedSprite animSprite) {
        byte height = (byte)((type != 3) ? 24 : 32);
        if (type == 7) {
            height = 32;
        }
        if (type == 12) {
            height = 28;
        }
        if (type == 14) {
            height = 30;
            frame = 0;
        }
        if (type == 10) {
            height = 22;
        }
        if (type == 13) {
            // wobbleOffset is 1 during counts 5 to 9 and 0 during 0 to 4 of a 10-call cycle,
            // raising parts by one pixel.
            if (++Combatant.wobbleTick == 10) {
                Combatant.wobbleTick = 0;
            }
            if (Combatant.wobbleTick == 5) {
                Combatant.wobbleOffset = 1;
            }
            if (Combatant.wobbleTick == 0) {
                Combatant.wobbleOffset = 0;
            }
            // Transform 2 is Sprite.TRANS_MIRROR, so the bug body is drawn flipped horizontally.
            graphics.drawRegion(Combatant.bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + Combatant.wobbleOffset, 33);
            graphics.drawRegion(Combatant.bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            graphics.drawRegion(Combatant.bugGunImage, 0, 15, 15, 15, 0, x, y - 15 + Combatant.wobbleOffset, 33);
            return;
        }
        if (type == 15) {
            if (++Combatant.wobbleTick == 10) {
                Combatant.wobbleTick = 0;
            }
            if (Combatant.wobbleTick == 5) {
                Combatant.wobbleOffset = 1;
            }
            if (Combatant.wobbleTick == 0) {
                Combatant.wobbleOffset = 0;
            }
            graphics.drawImage(Combatant.legImage, x, y, 33);
            // Two arm copies are drawn, one 20 px left behind the body and one centred in front.
            Combatant.armOffsetX = -20;
            graphics.drawRegion(Combatant.armImage, 0, 0, 35, 40, 0, x + Combatant.armOffsetX, y - 22 + Combatant.wobbleOffset, 3);
            graphics.drawImage(Combatant.bodyImage, x - 1, y - 10 + Combatant.wobbleOffset, 33);
            graphics.drawRegion(Combatant.armImage, 0, 0, 35, 40, 0, x, y - 20 + Combatant.wobbleOffset, 3);
            return;
        }
        if (type == 16) {
            graphics.drawRegion(Combatant.ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            // Alternates between two 11 px flame frames, using the first on ticks divisible by 3.
            if (GameCanvas.tick % 3 == 0) {
                graphics.drawRegion(Combatant.ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
                return;
            }
            graphics.drawRegion(Combatant.ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            return;
        }
        else {
            if (type == 17) {
                // bobOffset is -1 for counts 0 to 10 of a 20-call cycle and 0 otherwise.
                if (++Combatant.bobTick == 20) {
                    Combatant.bobTick = 0;
                }
                if (Combatant.bobTick <= 10) {
                    Combatant.bobOffset = -1;
                }
                else {
                    Combatant.bobOffset = 0;
                }
                graphics.drawImage(Sprites.hoverImage, x, y + Combatant.bobOffset, 33);
                return;
            }
            if (type == 22) {
                graphics.setColor(8026746);
                // The lower half reuses the same region with transform 1
                // (Sprite.TRANS_MIRROR_ROT180), and the upper half sits 22 px above it.
                graphics.drawRegion(Combatant.spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
                graphics.drawRegion(Combatant.spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
                return;
            }
            if (type == 25) {
                graphics.drawRegion(Combatant.shellImage, 0, 0, 35, 32, 0, x, y, 33);
                return;
            }
            if (type == 26) {
                graphics.drawRegion(Combatant.shell2Image, 0, 0, 35, 32, 0, x, y, 33);
                return;
            }
            if (animSprite != null) {
                animSprite.draw(graphics, transform, frame, x, y);
                return;
            }
            graphics.drawRegion(Combatant.images[type], 0, frame * height, Combatant.images[type].getWidth(), height, transform, x, y, 33);
            return;
        }
    }
    
    public final void setTarget(final int targetX, final int targetY) {
        // Only the active player's own unit records a target; calls for other units are ignored.
        if (this.teamId == BattleScreen.currentPlayer) {
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }
    
    /**
     * Resets every shared field to zero, false or null, including images and angleLimits;
     * cinitclone sets the defaults again and allocates a new images array.
     */
    public static void clears() {
        Combatant.busy = false;
        Combatant.anyFired = false;
        Combatant.shotLength = 0;
        Combatant.maxRange = 0;
        Combatant.angleLimits = null;
        Combatant.mapOffsetX = 0;
        Combatant.mapOffsetY = 0;
        Combatant.roundOver = false;
        Combatant.flashing = false;
        Combatant.flashTick = 0;
        Combatant.wobbleOffset = 0;
        Combatant.wobbleTick = 0;
        Combatant.armOffsetX = 0;
        Combatant.bobTick = 0;
        Combatant.bobOffset = 0;
        Combatant.aimIcon = null;
        Combatant.armImage = null;
        Combatant.legImage = null;
        Combatant.bodyImage = null;
        Combatant.injuredBodyImage = null;
        Combatant.smokeImage = null;
        Combatant.gunImage = null;
        Combatant.bombImage = null;
        Combatant.fan1Image = null;
        Combatant.fan2Image = null;
        Combatant.bigGunImage = null;
        Combatant.backFanImage = null;
        Combatant.frontFanImage = null;
        Combatant.hurtImage = null;
        Combatant.shellImage = null;
        Combatant.shell2Image = null;
        Combatant.fireImage = null;
        Combatant.ufoImage = null;
        Combatant.ufoFireImage = null;
        Combatant.spiderImage = null;
        Combatant.ballImage = null;
        Combatant.shieldImage = null;
        Combatant.bugGunImage = null;
        Combatant.bugBodyImage = null;
        Combatant.bugLegImage = null;
        Combatant.images = null;
        Combatant.showHpText = false;
        Combatant.showAimLine = false;
        Combatant.showHint = false;
        Combatant.trajectoryLimit = 0;
        Combatant.trajectoryStep = 0;
    }
    
    /**
     * Sets defaults (all display options on, unlimited preview, labels every step, shotLength and
     * maxRange 30) and then overrides the display options from the "V9Data" record. With no record
     * the defaults stay; if reading fails partway, the fields already read keep their new values.
     */
    public static void cinitclone() {
        Combatant.anyFired = false;
        Combatant.angleLimits = null;
        Combatant.images = new Image[25];
        Combatant.showHpText = true;
        Combatant.showAimLine = true;
        Combatant.showHint = true;
        Combatant.trajectoryLimit = -1;
        Combatant.trajectoryStep = 1;
        Combatant.shieldImage = InputState.shieldSprite;
        Combatant.shotLength = 30;
        Combatant.maxRange = 30;
        try {
            final byte[] record;
            if ((record = MathUtil.readRecord("V9Data")) == null) {
                return;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Field order is three booleans then two shorts; saveSettings writes the same order,
            // so both must change together.
            Combatant.showHpText = dataInputStream.readBoolean();
            Combatant.showAimLine = dataInputStream.readBoolean();
            Combatant.showHint = dataInputStream.readBoolean();
            Combatant.trajectoryLimit = dataInputStream.readShort();
            Combatant.trajectoryStep = dataInputStream.readShort();
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Writes the five display options to "V9Data" in the order cinitclone reads them; any failure
     * is silently dropped.
     */
    public static void saveSettings() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(Combatant.showHpText);
            dataOutputStream.writeBoolean(Combatant.showAimLine);
            dataOutputStream.writeBoolean(Combatant.showHint);
            dataOutputStream.writeShort(Combatant.trajectoryLimit);
            dataOutputStream.writeShort(Combatant.trajectoryStep);
            dataOutputStream.flush();
            MathUtil.writeRecord(byteArrayOutputStream.toByteArray(), "V9Data");
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Needs the images array from cinitclone. It fills slots 0 to 12, 14, 18 and 21 from the
     * archive, slots 13 and 15 share the bug gun and arm images, and other slots stay null.
     */
    public static void loadImages(final byte[] data) {
        final ImageLoader imageLoader = new ImageLoader(data);
        Combatant.aimIcon = BattleScreen.hongTamImage;
        Combatant.images[0] = imageLoader.loadImage("yellowP.png");
        Combatant.images[1] = imageLoader.loadImage("cuteGirl.png");
        Combatant.images[2] = imageLoader.loadImage("greenP.png");
        Combatant.images[3] = imageLoader.loadImage("conKhiP.png");
        Combatant.images[4] = imageLoader.loadImage("rocketer.png");
        Combatant.images[5] = imageLoader.loadImage("robot.png");
        Combatant.images[6] = imageLoader.loadImage("ga.png");
        Combatant.images[7] = imageLoader.loadImage("tazz.png");
        Combatant.images[8] = imageLoader.loadImage("apache.png");
        Combatant.images[9] = imageLoader.loadImage("cowg.png");
        Combatant.images[10] = imageLoader.loadImage("magenta.png");
        Combatant.images[11] = imageLoader.loadImage("bosssmall.png");
        Combatant.images[12] = imageLoader.loadImage("bossbig.png");
        Combatant.bugGunImage = imageLoader.loadImage("bug_gun.png");
        Combatant.bugBodyImage = imageLoader.loadImage("bug_body.png");
        Combatant.bugLegImage = imageLoader.loadImage("bug_leg.png");
        Combatant.fireImage = imageLoader.loadImage("fire.png");
        Combatant.armImage = imageLoader.loadImage("arm.png");
        Combatant.legImage = imageLoader.loadImage("leg.png");
        Combatant.bodyImage = imageLoader.loadImage("body.png");
        Combatant.injuredBodyImage = imageLoader.loadImage("body_injured.png");
        Combatant.images[14] = imageLoader.loadImage("bossrobot.png");
        Combatant.ufoImage = imageLoader.loadImage("UFO.png");
        Combatant.ufoFireImage = imageLoader.loadImage("UFOFire.png");
        Combatant.smokeImage = imageLoader.loadImage("khicau.png");
        Combatant.gunImage = imageLoader.loadImage("gun.png");
        Combatant.bombImage = imageLoader.loadImage("bomb.png");
        Combatant.fan1Image = imageLoader.loadImage("fan1.png");
        Combatant.fan2Image = imageLoader.loadImage("fan2.png");
        Combatant.bigGunImage = imageLoader.loadImage("gunbig.png");
        Combatant.shellImage = imageLoader.loadImage("ma.png");
        Combatant.shell2Image = imageLoader.loadImage("ma2.png");
        Combatant.backFanImage = imageLoader.loadImage("back_fan.png");
        Combatant.frontFanImage = imageLoader.loadImage("front_fan.png");
        Combatant.hurtImage = imageLoader.loadImage("injured.png");
        Combatant.spiderImage = imageLoader.loadImage("spider.png");
        Combatant.images[18] = imageLoader.loadImage("mainGun.png");
        Combatant.images[21] = imageLoader.loadImage("eye.png");
        Combatant.images[13] = Combatant.bugGunImage;
        Combatant.images[15] = Combatant.armImage;
    }
    
    static {
        // Loading the class registers it and then runs cinitclone, so saved display options are in
        // place before any unit exists.
        Static.regClass(43);
        cinitclone();
    }
}
