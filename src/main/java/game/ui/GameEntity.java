/*
 * Models one projectile or effect in a battle: it walks a precomputed list of points in
 * pathX/pathY, one point per update call, and its kind byte selects the image, particle flags and
 * what happens when the flight ends. The constructors reset per-instance state and call setup,
 * which picks drawing resources from the kind and the item selector's mode and fires
 * start-of-flight side effects. update moves the entity, emits particles, steps the animation,
 * detects leaving the map and calls deactivate when the path runs out. deactivate applies the
 * kind's impact effects and reports to the item selector. draw renders the current frame and, for
 * kind 49, also grows and draws a two-part beam. Images are static, loaded by cinitclone and
 * released by clears.
 */
package game.ui;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.GameCanvas;

public final class GameEntity {
    /**
     * Current position; update overwrites it with the path point at pathIndex at the start of
     * every call.
     */
    private int posX;
    private int posY;
    /**
     * Recorded only when the entity leaves the map bounds, then handed to notifyMove together with
     * the current position.
     */
    private int prevX;
    private int prevY;
    /**
     * Update counter used only by kind 15; it drives the width of the drawn column and fires
     * notifyMove when it reaches 26.
     */
    private int phase;
    /**
     * Orientation argument for drawRotated: updateDirection gives 0 or 2, and kind 37 uses 0 when
     * moving one vertical way and 3 when moving the other.
     */
    private int dir;
    /**
     * Kind 26 only: set at the end of the path when Effects.count is not 1, so that deactivate
     * then calls Effects.reset; clearFlags drops it again.
     */
    private boolean armed;
    /**
     * Kind 17 only: set when the tracking timer hits the selector's force, making deactivate call
     * placeItem.
     */
    private boolean triggered;
    /**
     * Set for kind 28 once its path ends; tickTimed then counts 20 more updates before
     * deactivating.
     */
    private boolean timed;
    /**
     * Index of the owning player in PlayerManager.players; kinds 5, 36 and 45 use it in
     * deactivate.
     */
    private byte slot;
    /**
     * Kind 49 beam colour outside mode 1: the ARGB value at index 5 of the tile's row-major pixel
     * array.
     */
    private int pixelSample;
    /**
     * When set, update derives frame and rotAngle from the direction of travel.
     */
    private boolean rotates;
    /**
     * When set, dir is recomputed every update from the entity's side relative to the current
     * player.
     */
    private boolean adjustsFrame;
    private Image sprite;
    private AnimatedSprite animator;
    private int frame;
    /**
     * Throttle counter shared by trail and smoke emission; see emitParticle.
     */
    private int tick;
    private boolean emitsTrail;
    private boolean sparkles;
    private boolean glowing;
    private boolean emitsSmoke;
    private boolean animated;
    private boolean swinging;
    /**
     * Set by setAnimMode; update then runs animate in reverse instead of forward.
     */
    private boolean stopped;
    /**
     * Becomes true once SpriteLoader.spawnEffect reports success, so that call stops repeating.
     */
    private boolean collisionChecked;
    private boolean flashing;
    /**
     * True for every kind except 15; when false and no image is set, draw paints the vertical
     * column.
     */
    private boolean plain;
    /**
     * Marker kinds draw nothing and spawn a type 1 terrain particle at their position each update.
     */
    private boolean marker;
    private boolean flare;
    /**
     * Per-draw growth of the kind 49 beam, shared by all instances; update only holds a kind 49
     * entity on its second-to-last point when both are nonzero.
     */
    public static int lineStepX;
    public static int lineStepY;
    public int angle;
    /**
     * Set when the position equals Unit.mapOffsetX/Y exactly; draw then overlays the five-frame
     * noEffectImage animation.
     */
    private boolean atGoal;
    /**
     * Row of noEffectImage shown while atGoal, cycling 1, 2, 3, 4, 0 because draw increments
     * before wrapping at 5.
     */
    private int effectFrame;
    public byte kind;
    public static byte[] buffer;
    /**
     * Path arrays are stored as passed, not copied; pathIndex indexes both, so they must be the
     * same length.
     */
    public short[] pathX;
    public short[] pathY;
    public int pathIndex;
    /**
     * ScrollState points for kind 48, filled by initPath; update reads it for kind 48, so that
     * kind needs the waypoint constructor.
     */
    private Vector waypoints;
    /**
     * When non-null this image is drawn via drawTile with rotAngle and takes priority over
     * animator and sprite.
     */
    private Image fixedImage;
    /**
     * Tile index passed to getTile and, for kinds 2 and 11, to drawFrame; set only by the
     * five-argument constructor (kind 11 in mode 1 resets it to 0).
     */
    private int variant;
    /**
     * Kind 49 beam corner: first the path point with the smallest y, then replaced by the
     * second-to-last path point once update stalls there.
     */
    private int targetX;
    private int targetY;
    /**
     * Number of parallel one-pixel lines that make up the kind 49 beam outside gameMode 2.
     */
    private int lineWidth;
    private boolean reachedTarget;
    /**
     * Counts updates spent on the kind 49 second-to-last point; at 10 it resets and sets
     * lineReady.
     */
    private int hitCounter;
    /**
     * Growing end offset of the beam's first segment, relative to the first path point.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Growing offset of the beam's second segment from the target; x is added and y subtracted
     * when drawing.
     */
    private int targetOffsetX;
    private int targetOffsetY;
    private boolean swingDir;
    /**
     * Signed spread of the swinging particles; see swingBlade for the range it oscillates over.
     */
    private int swingAmount;
    /**
     * Counts swing calls; every third call flips swingDir.
     */
    private int swingStep;
    /**
     * 4 for the first swing only, then fixed at 2.
     */
    private int swingSpeed;
    /**
     * Shared counter: kind 28 uses it for the timed countdown, kinds 17 and 19 for the tracking
     * trigger, kinds 25 and 30 increment it each update.
     */
    private int timer;
    private int waypointIndex;
    /**
     * Base frame for kind 48, raised by 4 each time a waypoint is reached.
     */
    private int frameOffset;
    /**
     * Counts the updates a kind 48 highlight frame has been shown; after 3 the frame falls back to
     * frameOffset.
     */
    private int frameTick;
    /**
     * Set after kind 49 has waited ten updates on its second-to-last point; draw then advances and
     * renders the beam.
     */
    private boolean lineReady;
    private boolean frameActive;
    private int startFrame;
    /**
     * Added to frameOffset for the three-update highlight: 1 when traceHit returns anything other
     * than 0 or 1, else 3.
     */
    private int frameStep;
    /**
     * Set for kind 36 when the current player's typeId is 13 or 14; draw then renders nothing.
     */
    private boolean hidden;
    private int rotAngle;
    /**
     * Id for GameObjects created when kinds 8 and 56 deactivate; cinitclone starts it at 200 and
     * clears sets it to 0.
     */
    public static int nextId;
    private static Image bombImage;
    private static Image specialBulletImage;
    private static Image grenadeImage;
    private static Image webImage;
    private static Image bananaImage;
    private static Image noEffectImage;
    public static Image rocketImage;
    private static Image gaBullImage;
    private static Image goldEggImage;
    private static Image eggImage;
    private static Image mouseBulletImage;
    private static Image meteorImage;
    private static Image missile13Image;
    private static Image holeImage;
    private static Image spearImage;
    private static Image spear2Image;
    private static Image starImage;
    private static Image spikeImage;
    private static Image bulletImage;
    private static Image boomerangImage;
    private static Image bigMissileImage;
    public static Image gunIconImage;
    private static Image laserImage;
    private static Image acidImage;
    private static Image cannonImage;

    static {
        Static.regClass(19);
        // Loading here means the first use of GameEntity loads all its images; cinitclone is
        // public so images can be reloaded after clears.
        cinitclone();
    }

    /**
     * Most images come from one ImageArchive rooted at "/item/item"; the two loaded directly are
     * inside a try whose IOException is swallowed, so a failure leaves that image and any after it
     * null.
     */
    public static void cinitclone() {
        ImageArchive imageArchive;
        bombImage = (imageArchive = new ImageArchive("/item/item")).load("bomb.png");
        specialBulletImage = imageArchive.load("specialbullet.png");
        grenadeImage = imageArchive.load("grenade.png");
        webImage = imageArchive.load("web.png");
        bananaImage = imageArchive.load("chuoi2.png");
        gaBullImage = imageArchive.load("gaBull2.png");
        rocketImage = imageArchive.load("rocket2.png");
        goldEggImage = imageArchive.load("trungvang.png");
        eggImage = imageArchive.load("trung2.png");
        mouseBulletImage = imageArchive.load("chuotBull.png");
        meteorImage = imageArchive.load("thienthach.png");
        bulletImage = imageArchive.load("dan.png");
        missile13Image = imageArchive.load("13Missile.png");
        holeImage = imageArchive.load("khoang.png");
        spearImage = imageArchive.load("daodat.png");
        spear2Image = imageArchive.load("daodat2.png");
        starImage = imageArchive.load("saobang.png");
        gunIconImage = imageArchive.load("gunIcon.png");
        bigMissileImage = imageArchive.load("bigMissile.png");
        laserImage = imageArchive.load("laser.png");
        cannonImage = imageArchive.load("cannon.png");
        spikeImage = imageArchive.load("chatlong.png");
        boomerangImage = imageArchive.load("boomerang-big.png");
        try {
            noEffectImage = Image.createImage("/effect/no.png");
            acidImage = Image.createImage("/item/axit.png");
        } catch (IOException ex) {}
        // buffer is only ever set to null in this class.
        buffer = null;
        nextId = 200;
    }

    /**
     * Every constructor repeats the same default reset before setup; plain starts true, lineWidth
     * at 10 and swingSpeed at 4.
     */
    public GameEntity(byte kind, short[] xs, short[] ys, byte slot) {
        this.dir = 0;
        this.armed = false;
        this.triggered = false;
        this.timed = false;
        this.rotates = false;
        this.adjustsFrame = false;
        this.sprite = null;
        this.animator = null;
        this.frame = 0;
        this.tick = 0;
        this.emitsTrail = false;
        this.sparkles = false;
        this.glowing = false;
        this.emitsSmoke = false;
        this.animated = false;
        this.swinging = false;
        this.stopped = false;
        this.flashing = false;
        this.plain = true;
        this.marker = false;
        this.flare = false;
        this.effectFrame = 0;
        this.pathIndex = 0;
        this.lineWidth = 10;
        this.swingAmount = 0;
        this.swingStep = 0;
        this.swingSpeed = 4;
        this.timer = 0;
        this.frameActive = false;
        this.hidden = false;
        this.swingDir = false;
        this.setup(kind, xs, ys, slot);
    }

    /**
     * variant is assigned before setup because setup passes it to getTile for several kinds, which
     * would otherwise read 0.
     */
    public GameEntity(byte kind, short[] xs, short[] ys, byte slot, int value) {
        this.dir = 0;
        this.armed = false;
        this.triggered = false;
        this.timed = false;
        this.rotates = false;
        this.adjustsFrame = false;
        this.sprite = null;
        this.animator = null;
        this.frame = 0;
        this.tick = 0;
        this.emitsTrail = false;
        this.sparkles = false;
        this.glowing = false;
        this.emitsSmoke = false;
        this.animated = false;
        this.swinging = false;
        this.stopped = false;
        this.flashing = false;
        this.plain = true;
        this.marker = false;
        this.flare = false;
        this.effectFrame = 0;
        this.pathIndex = 0;
        this.lineWidth = 10;
        this.swingAmount = 0;
        this.swingStep = 0;
        this.swingSpeed = 4;
        this.timer = 0;
        this.frameActive = false;
        this.hidden = false;
        this.swingDir = false;
        this.variant = value;
        this.setup(kind, xs, ys, slot);
    }

    /**
     * initPath runs after setup so kind is already set; it only fills waypoints for kind 48.
     */
    public GameEntity(byte kind, short[] xs, short[] ys, byte slot, short[] waypointX, short[] waypointY) {
        this.dir = 0;
        this.armed = false;
        this.triggered = false;
        this.timed = false;
        this.rotates = false;
        this.adjustsFrame = false;
        this.sprite = null;
        this.animator = null;
        this.frame = 0;
        this.tick = 0;
        this.emitsTrail = false;
        this.sparkles = false;
        this.glowing = false;
        this.emitsSmoke = false;
        this.animated = false;
        this.swinging = false;
        this.stopped = false;
        this.flashing = false;
        this.plain = true;
        this.marker = false;
        this.flare = false;
        this.effectFrame = 0;
        this.pathIndex = 0;
        this.lineWidth = 10;
        this.swingAmount = 0;
        this.swingStep = 0;
        this.swingSpeed = 4;
        this.timer = 0;
        this.frameActive = false;
        this.hidden = false;
        this.swingDir = false;
        this.setup(kind, xs, ys, slot);
        this.initPath(waypointX, waypointY);
    }

    /**
     * xs and ys must be non-empty, since the start position is read from index 0. After the switch
     * configures image and particle flags from kind and the selector's mode (0 or 1), the tail
     * applies start-of-flight side effects: the kind 49 target, camera shake, immediate detonation
     * for kinds 31, 32 and 35, player-type tweaks for kind 36, a launch effect, the kind 45
     * overlay and a sound.
     */
    private void setup(byte kind, short[] xs, short[] ys, byte slot) {
        this.kind = kind;
        this.slot = slot;
        this.pathX = xs;
        this.pathY = ys;
        this.posX = xs[0];
        this.posY = ys[0];
        this.fixedImage = null;
        byte type = kind;
        byte mode = BattleScreen.itemSelector.mode;
        switch (type) {
            case 0: {
                if (mode == 0) {
                    // The sprite holds square cells stacked vertically; draw selects the cell at
                    // row variant.
                    this.sprite = CompositeSprite.glassMasks[0];
                    this.sparkles = true;
                    this.animator = null;
                }
                if (mode == 1) {
                    this.glowing = true;
                    this.animator = new AnimatedSprite(GameEntity.cannonImage, 14, 14);
                    this.animated = true;
                    this.sprite = null;
                    break;
                }
                break;
            }
            case 1: {
                // Kinds drawn through fixedImage never use animator; rotates makes update pick the
                // tile angle from the heading.
                this.fixedImage = GameCanvas.getTile(CompositeSprite.glassMasks[1], this.variant);
                this.rotates = true;
                this.emitsTrail = true;
                break;
            }
            case 2: {
                if (mode == 0) {
                    this.animator = new AnimatedSprite(CompositeSprite.glassMasks[2], 16, 16);
                    this.animator.frames = 2;
                    this.animated = true;
                }
                if (mode == 1) {
                    this.animator = new AnimatedSprite(CompositeSprite.glassMasks[2], 16, 16);
                    this.animator.frames = 2;
                    this.animated = true;
                    break;
                }
                break;
            }
            case 3: {
                this.animator = new AnimatedSprite(GameEntity.bombImage, 24, 24);
                this.animated = true;
                this.emitsSmoke = true;
                break;
            }
            case 4:
            case 16: {
                this.animator = new AnimatedSprite(GameEntity.specialBulletImage, 32, 32);
                this.emitsTrail = true;
                this.animated = true;
                break;
            }
            case 5:
            case 36: {
                this.animator = new AnimatedSprite(GameEntity.specialBulletImage, 32, 32);
                // Kinds 5 and 36 get no animated flag, so frame stays 0; the trail is only emitted
                // when the current player is not paused.
                if (!PlayerManager.getCurrentPlayer().paused) {
                    this.emitsTrail = true;
                    break;
                }
                break;
            }
            case 6: {
                this.animator = new AnimatedSprite(CompositeSprite.glassMasks[5], 20, 20);
                this.animator.frames = 4;
                this.animated = true;
                break;
            }
            case 7:
            case 31: {
                this.animator = new AnimatedSprite(GameEntity.grenadeImage, 8);
                // Forward or reverse animation depends on whether the entity starts to the right
                // of the current player.
                this.setAnimMode();
                this.emitsTrail = true;
                break;
            }
            case 8:
            case 56: {
                this.animator = new AnimatedSprite(GameEntity.webImage, 12, 12);
                this.setAnimMode();
                this.emitsTrail = true;
                break;
            }
            case 9: {
                if (mode == 0) {
                    Image image = GameCanvas.getTile(CompositeSprite.glassMasks[3], this.variant);
                    this.animator = new AnimatedSprite(image, 4);
                }
                if (mode == 1) {
                    this.animator = new AnimatedSprite(GameEntity.bananaImage, 4);
                }
                // Kind 9 keeps the dir chosen at launch because adjustsFrame is not set.
                this.updateDirection();
                this.animated = true;
                break;
            }
            case 10: {
                if (mode == 0) {
                    this.fixedImage = GameCanvas.getTile(CompositeSprite.glassMasks[4], this.variant);
                    this.rotates = true;
                }
                if (mode == 1) {
                    this.fixedImage = GameCanvas.getTile(CompositeSprite.glassMasks[4], this.variant);
                    this.rotates = true;
                    this.glowing = true;
                    break;
                }
                break;
            }
            case 11: {
                if (mode == 0) {
                    this.animator = new AnimatedSprite(CompositeSprite.glassMasks[5], 20, 20);
                    this.animator.frames = 4;
                    this.emitsSmoke = true;
                    this.animated = true;
                }
                if (mode == 1) {
                    this.variant = 0;
                    this.animator = new AnimatedSprite(GameEntity.bulletImage, 18, 18);
                    this.emitsTrail = true;
                    this.animated = true;
                    break;
                }
                break;
            }
            case 12: {
                this.animator = new AnimatedSprite(CompositeSprite.glassMasks[5], 20, 20);
                this.animator.frames = 4;
                this.emitsSmoke = true;
                this.animated = true;
                break;
            }
            case 13: {
                // Marker kinds have no image; they only leave type 1 particles in update.
                this.marker = true;
                break;
            }
            case 14:
            case 40: {
                // Swinging kinds have no image; swingBlade in update spawns their particles.
                this.swinging = true;
                break;
            }
            case 15: {
                this.flashing = true;
                // plain false is what routes draw to the column branch and update to the phase
                // counter.
                this.plain = false;
                break;
            }
            case 17:
            case 18: {
                if (mode == 0) {
                    Image image = GameCanvas.getTile(CompositeSprite.glassMasks[8], this.variant);
                    this.animator = new AnimatedSprite(image, 8);
                }
                if (mode == 1) {
                    Image image = GameCanvas.getTile(CompositeSprite.glassMasks[8], this.variant);
                    this.animator = new AnimatedSprite(image, 8);
                    this.glowing = true;
                }
                this.animated = true;
                // Re-evaluating dir every update keeps these sprites oriented toward the current
                // player's side while they fly.
                this.adjustsFrame = true;
                break;
            }
            case 19: {
                if (mode == 0) {
                    this.fixedImage = GameCanvas.getTile(CompositeSprite.glassMasks[6], this.variant);
                }
                if (mode == 1) {
                    this.fixedImage = GameEntity.gaBullImage;
                    this.flare = true;
                    this.sparkles = true;
                }
                this.rotates = true;
                break;
            }
            case 20: {
                if (mode == 0) {
                    this.animator = new AnimatedSprite(GameEntity.goldEggImage, 12, 11);
                }
                if (mode == 1) {
                    this.animator = new AnimatedSprite(GameEntity.eggImage, 20, 20);
                }
                this.animated = true;
                break;
            }
            case 21: {
                if (mode == 0) {
                    Image image = GameCanvas.getTile(CompositeSprite.glassMasks[7], this.variant);
                    this.animator = new AnimatedSprite(image, 4);
                    this.animated = true;
                }
                if (mode == 1) {
                    this.animator = new AnimatedSprite(GameEntity.boomerangImage, 4);
                    this.animated = true;
                    this.glowing = true;
                    break;
                }
                break;
            }
            case 22: {
                this.animator = new AnimatedSprite(GameEntity.mouseBulletImage, 25, 13);
                this.animated = true;
                this.adjustsFrame = true;
                break;
            }
            case 23: {
                this.animator = new AnimatedSprite(GameEntity.starImage, 15, 15);
                this.animated = true;
                this.rotates = true;
                break;
            }
            case 24: {
                this.animator = new AnimatedSprite(GameEntity.meteorImage, 27, 28);
                this.animated = true;
                break;
            }
            case 25: {
                this.animator = new AnimatedSprite(GameEntity.spearImage, 16, 16);
                this.animated = true;
                break;
            }
            case 26:
            case 27:
            case 33: {
                this.fixedImage = GameEntity.rocketImage;
                this.rotates = true;
                this.emitsTrail = true;
                break;
            }
            case 28: {
                this.animator = new AnimatedSprite(GameEntity.missile13Image, 23, 23);
                // Kind 28 starts still; update turns on animation when the path ends and timed
                // begins.
                this.animated = false;
                break;
            }
            case 29: {
                this.fixedImage = GameEntity.rocketImage;
                this.rotates = true;
                break;
            }
            case 30: {
                this.animator = new AnimatedSprite(GameEntity.holeImage, 32, 32);
                this.animated = true;
                break;
            }
            case 32:
            case 41: {
                // Kinds 32 and 41 draw nothing; they are visible only through trail particles.
                this.sprite = null;
                this.emitsTrail = true;
                break;
            }
            case 34: {
                this.marker = true;
                break;
            }
            case 37: {
                this.animator = new AnimatedSprite(GameEntity.bigMissileImage, 18, 39);
                this.animated = true;
                break;
            }
            case 43: {
                // Kind 43 is outside 0..8, so draw shows this image whole via drawImage.
                this.sprite = Unit.bombImage;
                break;
            }
            case 44: {
                this.animator = new AnimatedSprite(GameEntity.laserImage, 19, 19);
                this.rotates = true;
                break;
            }
            case 47: {
                this.animator = new AnimatedSprite(GameEntity.acidImage, 15, 15);
                this.rotates = true;
                break;
            }
            case 48: {
                this.animator = new AnimatedSprite(null, 14, 14);
                break;
            }
            case 49: {
                PrintStream out = System.out;
                new StringBuffer("[p] ID BULLET= ").append(this.variant);
                // Kind 49 draws one cell of this strip, and its colour feeds the beam; the pixel
                // copy below reads width*height ints from the tile chosen by variant.
                this.sprite = CompositeSprite.glassMasks[9];
                if (BattleScreen.gameMode == 0) {
                    this.sparkles = true;
                }
                Image image;
                int width = (image = GameCanvas.getTile(this.sprite, this.variant)).getWidth();
                int height = image.getHeight();
                int[] pixels = new int[width * height];
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                this.pixelSample = pixels[5];
                break;
            }
            case 51:
            case 53: {
                this.sparkles = true;
                break;
            }
            case 52: {
                this.animator = new AnimatedSprite(GameEntity.spear2Image, 24, 24);
                this.animated = true;
                break;
            }
            case 54: {
                this.animator = new AnimatedSprite(GameEntity.starImage, 15, 15);
                this.animated = true;
                this.rotates = true;
                break;
            }
            case 55: {
                this.animator = new AnimatedSprite(GameEntity.spikeImage, 20, 20);
                this.animated = true;
                this.sprite = null;
                break;
            }
            case 57: {
                this.marker = true;
                break;
            }
        }
        // Initial beam corner for kind 49: the first point with the smallest y, which update later
        // replaces.
        if (kind == 49) {
            int[] low = findLowestPoint(xs, ys);
            this.targetX = low[0];
            this.targetY = low[1];
        }
        // Shake is reset for every new entity; kinds 31, 32 and 35 detonate at their first point
        // during construction, shaking unless the current player's typeId is 15.
        Camera2.shakeType = 0;
        if (kind == 31 || kind == 32 || kind == 35) {
            this.deactivate();
            if (PlayerManager.getCurrentPlayer().typeId != 15) {
                Camera2.shakeType = 2;
            }
        }
        // For a current player of typeId 13, kind 36 hides the entity and stores its final x in
        // level; typeId 14 does the same and sets shielded, which deactivate clears.
        if (PlayerManager.getCurrentPlayer().typeId == 13) {
            PlayerManager.getCurrentPlayer().resetX = -5;
            PlayerManager.getCurrentPlayer().resetY = 5;
            if (kind == 36) {
                PlayerManager.getCurrentPlayer().step = 1;
                PlayerManager.getCurrentPlayer().level = this.pathX[this.pathX.length - 1];
                this.hidden = true;
            }
        }
        if (PlayerManager.getCurrentPlayer().typeId == 14 && kind == 36) {
            PlayerManager.getCurrentPlayer().level = this.pathX[this.pathX.length - 1];
            PlayerManager.getCurrentPlayer().shielded = true;
            this.hidden = true;
        }
        // Mode 1 marks the launch point with an Effect except for kinds 11 and 18; mode 0 spawns a
        // type 0 terrain particle except for kinds 42 and 47.
        if (BattleScreen.itemSelector.mode == 1) {
            if (kind != 11 && kind != 18) {
                new Effect(this.pathX[0], this.pathY[0], (byte) 0);
            }
        } else if (kind != 42 && kind != 47) {
            BattleScreen.terrainEffects.spawn(this.pathX[0], this.pathY[0], (byte) 0);
        }
        // Kind 45 switches on the canvas overlay and restarts its tick at 0.
        if (kind == 45) {
            GameCanvas.overlayOn = true;
            GameCanvas.overlayTick = 0;
        }
        SoundPlayer.play(1);
    }

    /**
     * Builds one ScrollState per index of xs for kind 48 only; ys must be at least as long as xs.
     */
    private void initPath(short[] xs, short[] ys) {
        this.waypoints = new Vector();
        if (this.kind == 48) {
            for (int i = 0; i < xs.length; ++i) {
                this.waypoints.addElement(new ScrollState(xs[i], ys[i]));
            }
        }
        PrintStream out = System.out;
        new StringBuffer("[p] POSTION LENGHT= ").append(this.waypoints.size());
    }

    /**
     * Two passes: find the minimum y, then return the first point that has it. For ys {50, 30, 40,
     * 30} the minimum is 30 and the result is {xs[1], 30}. With non-empty ys the second pass
     * always matches, so null is not reached.
     */
    private static int[] findLowestPoint(short[] xs, short[] ys) {
        short lowest = ys[0];
        for (int i = 1; i < ys.length; ++i) {
            if (ys[i] < lowest) {
                lowest = ys[i];
            }
        }
        for (int i = 0; i < ys.length; ++i) {
            if (ys[i] == lowest) {
                return new int[]{xs[i], ys[i]};
            }
        }
        return null;
    }

    /**
     * Translates a small index into an entity kind; e.g. 3 becomes 9 and 10 becomes 48. Indices 11
     * to 13, above 15 or negative fall to the default and give kind 0, the same as index 0.
     */
    public static byte mapKind(byte kind) {
        switch (kind) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 9;
            }
            case 4: {
                return 10;
            }
            case 5: {
                return 11;
            }
            case 6: {
                return 19;
            }
            case 7: {
                return 21;
            }
            case 8: {
                return 17;
            }
            case 9: {
                return 49;
            }
            case 10: {
                return 48;
            }
            case 14: {
                return 33;
            }
            case 15: {
                return 37;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * dir 0 when the entity is strictly right of the current player, 2 otherwise, including the
     * same x.
     */
    private void updateDirection() {
        if (this.posX > PlayerManager.getCurrentPlayer().posX) {
            this.dir = 0;
        } else {
            this.dir = 2;
        }
    }

    /**
     * Only one flag is set; the other stays as the constructor left it, so update animates forward
     * or in reverse but not both.
     */
    private void setAnimMode() {
        if (this.posX > PlayerManager.getCurrentPlayer().posX) {
            this.animated = true;
        } else {
            this.stopped = true;
        }
    }

    /**
     * Moves the spread by swingSpeed, then spawns two particles mirrored about the position along
     * Effects.angle. Starting from 0 with swingDir false, the spread goes -4, -6, -8, flips, -6,
     * -4, -2, flips, and keeps swinging between -2 and -8. Side 0 uses particle 7; side 1 uses 13
     * and adds an outer pair.
     */
    private void swingBlade(int side) {
        if (this.swingDir) {
            this.swingAmount += this.swingSpeed;
        } else {
            this.swingAmount -= this.swingSpeed;
        }
        this.swingSpeed = 2;
        // The >> 10 divides each cos or sin product by 1024; the outer pair below uses >> 9, so it
        // sits twice as far out.
        int px1 = this.posX + (MathUtil.cos(Effects.angle) * this.swingAmount >> 10);
        int py1 = this.posY - (MathUtil.sin(Effects.angle) * this.swingAmount >> 10);
        int px2 = this.posX - (MathUtil.cos(Effects.angle) * this.swingAmount >> 10);
        int py2 = this.posY + (MathUtil.sin(Effects.angle) * this.swingAmount >> 10);
        BattleScreen.terrainEffects.spawn(px1, py1, (byte) ((side != 0) ? 13 : 7));
        BattleScreen.terrainEffects.spawn(px2, py2, (byte) ((side != 0) ? 13 : 7));
        if (side == 1) {
            int qx1 = this.posX + (MathUtil.cos(Effects.angle) * this.swingAmount >> 9);
            int qy1 = this.posY - (MathUtil.sin(Effects.angle) * this.swingAmount >> 9);
            int qx2 = this.posX - (MathUtil.cos(Effects.angle) * this.swingAmount >> 9);
            int qy2 = this.posY + (MathUtil.sin(Effects.angle) * this.swingAmount >> 9);
            BattleScreen.terrainEffects.spawn(qx1, qy1, (byte) 7);
            BattleScreen.terrainEffects.spawn(qx2, qy2, (byte) 7);
        }
        ++this.swingStep;
        if (this.swingStep == 3) {
            this.swingStep = 0;
            this.swingDir = !this.swingDir;
        }
    }

    /**
     * Kind 25: while overlapping terrain it spawns debris and calls onHit on every update, so one
     * collision can hit several times; leaving the map sideways, below it, or above y 100 ends it.
     */
    private void updateAirborne() {
        ++this.timer;
        if (SpriteLoader.collidesAt(this.posX, this.posY)) {
            BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 2);
            BattleScreen.world.onHit(this.posX, this.posY, this.kind);
        }
        if (this.posX < 0 || this.posX > SpriteLoader.mapWidth || this.posY > SpriteLoader.mapHeight || this.posY < 100) {
            this.deactivate();
        }
    }

    /**
     * The && skips the increment until timed is set, so the countdown is exactly 20 calls from the
     * end of the path.
     */
    private void tickTimed() {
        if (this.timed && ++this.timer == 20) {
            this.timer = 0;
            this.deactivate();
        }
    }

    /**
     * update reloads posY from the path before this runs, so the 2-pixel drop does not accumulate;
     * it only shifts this update's collision test and impact.
     */
    private void updateFalling() {
        this.posY += 2;
        if (SpriteLoader.collidesAt(this.posX, this.posY)) {
            BattleScreen.world.onHit(this.posX, this.posY - 5, this.kind);
            BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
            BattleScreen.terrainEffects.spawn(this.posX, this.posY, -MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
        }
        ++this.timer;
        if (this.timer == 0) {
            this.deactivate();
        }
    }

    /**
     * Called before deactivate when the path ends or the entity leaves the map, so deactivate then
     * skips Effects.reset for kind 26 and placeItem for kind 17, and the selector phase returns to
     * 1.
     */
    private void clearFlags() {
        if (this.kind == 26) {
            this.armed = false;
            BattleScreen.itemSelector.phase = 1;
        }
        if (this.kind == 17) {
            this.triggered = false;
            BattleScreen.itemSelector.phase = 1;
        }
    }

    /**
     * Called once per frame. The order matters: the previous position is saved first because
     * heading, midpoint particles and traceHit all compare it with the new point; the exit test
     * comes before advancing pathIndex; and reaching the last point falls through to deactivate.
     */
    public final void update() {
        int oldX = this.posX;
        int oldY = this.posY;
        this.posX = this.pathX[this.pathIndex];
        this.posY = this.pathY[this.pathIndex];
        // A kind 49 with both step values set stalls on its second-to-last point: each update
        // re-reads it as the target and returns before pathIndex advances, and after 10 such
        // updates draw takes over the beam. Without both steps it just ends at the last point.
        if (this.kind == 49) {
            if (GameEntity.lineStepX != 0 && GameEntity.lineStepY != 0) {
                if (this.pathIndex == this.pathX.length - 2) {
                    this.targetX = this.pathX[this.pathIndex];
                    this.targetY = this.pathY[this.pathIndex];
                    if (this.targetX < 0 || this.targetX > SpriteLoader.mapWidth) {
                        this.deactivate();
                    }
                    ++this.hitCounter;
                    if (this.hitCounter == 10) {
                        this.hitCounter = 0;
                        this.lineReady = true;
                    }
                    return;
                }
            } else if (this.pathIndex == this.pathX.length - 1) {
                this.deactivate();
                return;
            }
        }
        if (BattleScreen.gameMode != 2 && this.sparkles) {
            BattleScreen.terrainEffects.spawn(this.posX + MathUtil.randomRange(-3, 3), this.posY + MathUtil.randomRange(-3, 3), (byte) 19);
        }
        // Clamping to 1 keeps pathIndex - 1 valid; while the current player is paused it rides one
        // path point behind the projectile.
        if (this.kind == 36) {
            if (this.pathIndex <= 0) {
                this.pathIndex = 1;
            }
            if (PlayerManager.getCurrentPlayer().paused) {
                PlayerManager.getCurrentPlayer().posX = this.pathX[this.pathIndex - 1];
                PlayerManager.getCurrentPlayer().posY = this.pathY[this.pathIndex - 1];
            }
        }
        // pathIndex is public, so this catches an index past the last point: the flight ends
        // there, kind 27 adds an effect, and kind 28 switches to its timed animation instead of
        // deactivating.
        if (this.pathIndex > this.pathX.length - 1) {
            this.pathIndex = this.pathX.length - 1;
            if (this.kind == 27) {
                new Effect(this.posX, this.posY, (byte) 0);
            }
            this.clearFlags();
            this.posX = this.pathX[this.pathIndex];
            this.posY = this.pathY[this.pathIndex];
            if (this.kind != 28) {
                this.deactivate();
            }
            if (this.kind == 28) {
                this.timed = true;
                this.animated = true;
            }
        }
        // Trail and smoke are throttled to one particle every fourth update by emitParticle.
        if (this.emitsTrail) {
            this.emitParticle((byte) 0);
        }
        if (this.emitsSmoke) {
            this.emitParticle((byte) 1);
        }
        if (this.glowing) {
            BattleScreen.terrainEffects.spawn(this.posX + MathUtil.randomRange(-7, 7), this.posY + MathUtil.randomRange(-7, 7), (byte) 21);
        }
        if (this.posX == Unit.mapOffsetX && this.posY == Unit.mapOffsetY) {
            new Effect(this.posX, this.posY, (byte) 0);
            this.atGoal = true;
        }
        // Kind 48 advances through waypoints only when the path lands exactly on the next one; the
        // traceHit result between the old and new points decides the highlight step.
        if (this.kind == 48 && this.waypointIndex < this.waypoints.size()) {
            ScrollState waypoint;
            int wpX = (waypoint = (ScrollState) this.waypoints.elementAt(this.waypointIndex)).x;
            int wpY = waypoint.y;
            int lineMode;
            int hitType = 0;
            if ((hitType = InputState.traceHit(oldX, oldY, this.posX, this.posY)) != 0 && hitType != 1) lineMode = 1;
            else
            	lineMode = 3;
            if (this.posX == wpX && this.posY == wpY) {
                this.startFrame = 0;
                this.frameStep = lineMode;
                this.frameActive = true;
                ++this.waypointIndex;
                this.frameOffset += 4;
            }
        }
        // Highlight trace: on the first waypoint with step 1, frameOffset becomes 4 and frame
        // shows 5 for three updates, then settles at 4; the next waypoint raises the base to 8.
        if (this.frameActive) {
            this.frame = 0 + this.frameStep + this.frameOffset;
            if (++this.frameTick == 3) {
                this.frameTick = 0;
                this.frameActive = false;
                this.frame = this.frameOffset;
            }
            PrintStream out = System.out;
            new StringBuffer("[p] CURR FRAME= ").append(this.frame);
        }
        // A jump of 10 or more pixels on either axis adds a jittered particle at the midpoint to
        // fill the gap.
        if (this.sparkles && (Math.abs(this.posX - oldX) >= 10 || Math.abs(this.posY - oldY) >= 10)) {
            BattleScreen.terrainEffects.spawn((this.posX + oldX) / 2 + MathUtil.randomRange(-3, 3), (this.posY + oldY) / 2 + MathUtil.randomRange(-3, 3), (byte) 19);
        }
        if (this.flare && GameCanvas.tick % 10 == 0) {
            BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 8);
        }
        // The jitter is drawn every update but only used on large jumps, like the sparkle midpoint
        // above.
        if (this.glowing) {
            int jitterX = MathUtil.randomRange(-7, 7);
            int jitterY = MathUtil.randomRange(-7, 7);
            if (Math.abs(this.posX - oldX) >= 10 || Math.abs(this.posY - oldY) >= 10) {
                BattleScreen.terrainEffects.spawn((this.posX + oldX) / 2 + jitterX, (this.posY + oldY) / 2 + jitterY, (byte) 21);
            }
        }
        // Kinds 17 and 19 count updates; with more than one Effects entry, reaching the selector's
        // force makes kind 17 arm itself, raise the phase by 3 and detonate, and kind 19 call
        // Effects.select at its position.
        if (isTrackingKind(this.kind)) {
            ++this.timer;
            PrintStream out = System.out;
            new StringBuffer("[p] TIME COUNT= ").append(this.timer).append(" FORCE2= ").append(BattleScreen.itemSelector.force);
            if (Effects.count > 1) {
                if (this.timer == BattleScreen.itemSelector.force && this.kind == 17) {
                    this.triggered = true;
                    BattleScreen.itemSelector.phase += 3;
                    this.deactivate();
                }
                if (this.timer == BattleScreen.itemSelector.force && this.kind == 19) {
                    Effects.select(this.posX, this.posY);
                }
            }
        }
        if (this.swinging) {
            if (this.kind == 14) {
                this.swingBlade(0);
            }
            if (this.kind == 40) {
                this.swingBlade(1);
            }
        }
        if (this.kind == 25) {
            this.updateAirborne();
        }
        if (this.kind == 52 && SpriteLoader.collidesAt(this.posX, this.posY)) {
        	BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 2);
        	new Effect(this.posX, this.posY, (byte) 0);
        	BattleScreen.world.onHit(this.posX, this.posY, this.kind);
        }
        if (this.kind == 28) {
            this.tickTimed();
        }
        if (this.kind == 30) {
            this.updateFalling();
        }
        if (this.marker) {
            BattleScreen.terrainEffects.spawn(this.posX, this.posY, (byte) 1);
        }
        // Heading is turned into a frame index as heading * 2 / 45, one frame per 22.5 degrees: 90
        // gives 4 and 180 gives 8. Kind 44 folds frames above 7 back, so 10 becomes 5.
        if (this.rotates) {
            int heading = MathUtil.angleOf(this.posX - oldX, this.posY - oldY);
            this.frame = (heading << 1) / 45;
            this.rotAngle = heading;
            if (this.kind == 44 && this.frame > 7) {
                this.frame = 15 - this.frame;
            }
        }
        if (this.adjustsFrame) {
            this.updateDirection();
        }
        // Kind 37 sets dir from straight-down or straight-up travel and puts exhaust particles 15
        // pixels behind on even ticks before the frame steps.
        if (this.animated) {
            if (this.kind == 37) {
                this.angle = MathUtil.angleOf(this.posX - oldX, this.posY - oldY);
                if (this.angle == -90 || this.angle == 270) {
                    this.dir = 0;
                    if (GameCanvas.tick % 2 == 0) {
                        BattleScreen.terrainEffects.spawn(this.posX, this.posY + 15, (byte) 15);
                    }
                }
                if (this.angle == 90) {
                    this.dir = 3;
                    if (GameCanvas.tick % 2 == 0) {
                        BattleScreen.terrainEffects.spawn(this.posX, this.posY - 15, (byte) 15);
                    }
                }
            }
            this.animate(false);
        } else if (this.stopped) {
            this.animate(true);
        }
        // Kind 4 in gameMode 0 keeps fadeActive on each update; leaving the map switches it off.
        if (this.kind == 4 && BattleScreen.gameMode == 0) {
            BattleScreen.fadeActive = true;
        }
        if (this.kind == 23 || this.kind == 54) {
            BattleScreen.terrainEffects.spawn(this.posX - MathUtil.randomInt(5), this.posY - MathUtil.randomInt(5), (byte) 11);
            BattleScreen.terrainEffects.spawn(this.posX + MathUtil.randomInt(5), this.posY + MathUtil.randomInt(5), (byte) 11);
            BattleScreen.terrainEffects.spawn(this.posX + MathUtil.randomInt(5), this.posY - MathUtil.randomInt(5), (byte) 11);
        }
        // The constructor sets flashing, so kind 15 detonates on its first update and again at
        // phases 5 and 8. Its deactivate skips notifyMove, and the report comes here at phase 26,
        // which returns before the rest of update.
        if (this.kind == 15) {
            if (!this.plain) {
                ++this.phase;
                if (this.phase == 26) {
                    BattleScreen.itemSelector.notifyMove(this, true, this.posX, this.posY, this.prevX, this.prevY, this.slot);
                    return;
                }
                if (this.phase == 5 || this.phase == 8) {
                    this.flashing = true;
                }
            }
            if (this.flashing) {
                this.flashing = false;
                this.deactivate();
            }
        }
        // Once the loader is ready, spawnEffect is retried each update until it succeeds; kind 0
        // asks for type 1, all others for type 0.
        if (SpriteLoader.loaded && !this.collisionChecked) {
            int effectType = 0;
            if (this.kind == 0) {
                effectType = 1;
            }
            if (SpriteLoader.spawnEffect(this.posX, this.posY, (byte) effectType)) {
                this.collisionChecked = true;
            }
        }
        // Sideways slack is 500 pixels for kind 19 and 64 otherwise, with 100 below the map and no
        // limit above. Leaving reports notifyMove with false and returns without deactivate, so no
        // impact effects play.
        short margin = (short) ((this.kind == 19) ? 500 : 64);
        if (this.posX < -margin || this.posX > SpriteLoader.mapWidth + margin || this.posY > SpriteLoader.mapHeight + 100) {
            if (BattleScreen.fadeActive) {
                BattleScreen.fadeActive = false;
            }
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.clearFlags();
            BattleScreen.itemSelector.notifyMove(this, false, this.posX, this.posY, this.prevX, this.prevY, this.slot);
            return;
        }
        // One path point per update; the last point is reached on the call where pathIndex already
        // equals length - 1.
        if (this.pathIndex < this.pathX.length - 1) {
            ++this.pathIndex;
            return;
        }
        // Kind 26 at the path end arms itself when Effects.count is not 1, setting the selector
        // phase to 4; otherwise it sets the phase back to 1.
        if (this.kind == 26) {
            if (Effects.count != 1) {
                this.armed = true;
                BattleScreen.itemSelector.phase = 4;
            } else {
                BattleScreen.itemSelector.phase = 1;
            }
        }
        this.deactivate();
    }

    /**
     * Runs the impact: first a possible player reaction, then one branch chosen by kind, then
     * notifyMove for all kinds but 15, and a position refresh if any unit fired. It is also called
     * from setup, update and draw, so it can run more than once for an entity.
     */
    private void deactivate() {
        // Except for kinds 5, 6, 22 and 30, the first player whose box contains the impact enters
        // wait with 2 if facing is nonzero, else 0. A player at (100, 200) gets a 34-pixel box
        // starting at (83, 171).
        if (this.kind != 6 && this.kind != 5 && this.kind != 22 && this.kind != 30) {
            for (int idx = 0; idx < PlayerManager.players.length; ++idx) {
                if (PlayerManager.players[idx] != null) {
                    int px = PlayerManager.players[idx].posX - 12;
                    int py = PlayerManager.players[idx].posY - 24;
                    if (MathUtil.pointInRect(this.posX, this.posY, px - 5, py - 5, 34, 34)) {
                        PlayerManager.players[idx].enterWait((PlayerManager.players[idx].facing != 0) ? 2 : 0);
                        break;
                    }
                }
            }
        }
        // Kinds 4, 14, 16, 23 and 28 end in Effects or selector calls without world.onHit.
        if (this.kind == 34) {
            new Effect(this.posX, this.posY, (byte) 1);
        } else if (this.kind == 4) {
            Effects.onPress(this.posX, this.posY);
        } else if (this.kind == 14) {
            Effects.onHold(this.posX, this.posY);
        } else if (this.kind == 13) {
            Effects.onRelease(this.posX, this.posY);
        } else if (this.kind == 23) {
            Effects.clearAll();
        } else if (this.kind == 16) {
            new Effect(this.posX, this.posY, (byte) 0);
            BattleScreen.itemSelector.markCell(this.posX, this.posY);
        } else if (this.kind == 17) {
            if (this.triggered) {
                BattleScreen.itemSelector.placeItem(this.posX, this.posY);
            }
            new Effect(this.posX, this.posY, (byte) 0);
            BattleScreen.world.onHit(this.posX, this.posY, this.kind);
        } else if (this.kind == 26) {
            PrintStream out = System.out;
            if (this.armed) {
                Effects.reset();
            }
            new Effect(this.posX, this.posY, (byte) 0);
            BattleScreen.world.onHit(this.posX, this.posY, this.kind);
        } else if (this.kind == 28) {
            Effects.finish();
            new Effect(this.posX, this.posY, (byte) 0);
        } else if (this.kind == 30) {
            new Effect(this.posX, this.posY, (byte) 1);
        } else if (this.kind == 5 || this.kind == 36) {
            PlayerManager.setPosition(this.slot, (short) this.posX, (short) this.posY);
            PlayerManager.players[this.slot].moving = true;
            PlayerManager.players[this.slot].aiming = false;
            if (!PlayerManager.getCurrentPlayer().paused) {
                new Effect(this.posX, this.posY, (byte) 1);
            } else {
                if (PlayerManager.getCurrentPlayer().typeId == 13) {
                    PlayerManager.getCurrentPlayer().step = 0;
                    PlayerManager.getCurrentPlayer().resetY = 8;
                    BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 3);
                    BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) 3);
                    BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(2), MathUtil.randomRange(-8, -4), (byte) 3);
                }
                if (PlayerManager.getCurrentPlayer().typeId == 14) {
                    PlayerManager.getCurrentPlayer().buffed = false;
                    PlayerManager.getCurrentPlayer().shielded = false;
                }
            }
        } else if (this.kind == 8 || this.kind == 56) {
        	// Kinds 8 and 56 leave a GameObject with a fresh id, placed 21 pixels left and 20 up
        	// from the impact.
        	SpriteLoader.addSprite(new GameObject(GameEntity.nextId++, this.posX - 21, this.posY - 20, GameObject.defaultKind, true));
            new Effect(this.posX, this.posY, (byte) 1);
        } else if (this.kind == 57) {
        	new Effect(this.posX, this.posY, (byte) 1);
        } else if (this.kind == 53) {

        } else if (this.kind == 47) {
        	new Effect(this.posX, this.posY, (byte) 10);
        	BattleScreen.world.onHit(this.posX, this.posY, this.kind);
        } else {
        	// Default impact: world.onHit, then four debris particles in two mirrored bursts,
        	// followed by kind-specific effects and sound 0.
        	PrintStream out = System.out;
        	new StringBuffer("[p] x Last= ").append(this.posX).append(" y Last= ").append(this.posY);
        	BattleScreen.world.onHit(this.posX, this.posY, this.kind);
            // spread is the bound passed to randomInt to choose between particles 2 and 3; kinds
            // 0, 3, 7, 31 and 32 use 2 instead of 3, and kind 19 always uses particle 8.
            int spread = 3;
            if (this.kind == 0 || this.kind == 7 || this.kind == 3 || this.kind == 31 || this.kind == 32) {
                if (this.kind == 31 || this.kind == 32) {
                	PlayerManager.getCurrentPlayer().visible = false;
                }
                spread = 2;
            }
            // Kind 31 explodes at three points 30 pixels apart; it is hidden while flying because
            // draw skips it.
            if (this.kind == 31) {
                new Effect(this.posX - 30, this.posY + 5, (byte) 0);
                new Effect(this.posX, this.posY, (byte) 0);
                new Effect(this.posX + 30,  this.posY + 5, (byte) 0);
                BattleScreen.terrainEffects.spawn(this.posX - 30,  this.posY + 5, (byte) 4);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, (byte) 4);
                BattleScreen.terrainEffects.spawn(this.posX + 30,  this.posY + 5, (byte) 4);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 3);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) 3);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(2), MathUtil.randomRange(-8, -4), (byte) 3);
            }
            for (int burst = 0; burst < 2; ++burst) {
                byte particle = (byte) ((MathUtil.randomInt(spread) > 0) ? 2 : 3);
                if (this.kind == 19) {
                    particle = 8;
                }
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, Math.abs(MathUtil.randomInt(4)), -MathUtil.randomRange(8, 10), particle);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, -Math.abs(MathUtil.randomInt(4)), -MathUtil.randomRange(8, 10), particle);
            }
            if (this.kind == 3) {
                new Effect(this.posX - 30, this.posY + 5, (byte) 0);
                new Effect(this.posX, this.posY, (byte) 0);
                new Effect(this.posX + 30,  this.posY + 5, (byte) 0);
                BattleScreen.terrainEffects.spawn(this.posX - 30,  this.posY + 5, (byte) 4);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, (byte) 4);
                BattleScreen.terrainEffects.spawn(this.posX + 30,  this.posY + 5, (byte) 4);
            } else if (this.kind == 15) {
                new Effect(this.posX, this.posY + 20, (byte) 0);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, (byte) 4);
            } else if (this.kind == 13) {

            } else if (this.kind == 19) {
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 10);
            } else if (this.kind == 22) {
                new Effect(this.posX - 30, this.posY + 5, (byte) 0);
                new Effect(this.posX, this.posY, (byte) 0);
                new Effect(this.posX + 30,  this.posY + 5, (byte) 0);
                BattleScreen.terrainEffects.spawn(this.posX, this.posY, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 9);
            } else if (this.kind == 35) {
                if (PlayerManager.getCurrentPlayer().typeId != 15) {
                    new Effect(this.posX - 15, this.posY + 15, (byte) 0);
                    new Effect(this.posX + 15, this.posY + 15, (byte) 0);
                }
            } else if (this.kind == 37) {
                // Kinds 37, 40, 54, 50 and 55 hand their position to a BattleScreen overlay flag
                // and coordinates.
                BattleScreen.circleActive = true;
                BattleScreen.circleX = this.posX;
                BattleScreen.circleY = this.posY;
            } else if (this.kind == 40) {
            	BattleScreen.flashActive = true;
            	BattleScreen.flashX = this.posX;
            	BattleScreen.flashY = this.posY;
            } else if (this.kind == 54) {
            	BattleScreen.hitActive = true;
            	BattleScreen.hitX = this.posX;
            	BattleScreen.hitY = this.posY;
            } else if (this.kind == 50) {
            	BattleScreen.smokeActive = true;
            	BattleScreen.smokeX = this.posX;
            	BattleScreen.smokeY = this.posY;
                Camera2.shakeType = 2;
            } else if (this.kind == 55) {
            	BattleScreen.blastActive = true;
            	BattleScreen.blastX = this.posX;
            	BattleScreen.blastY = this.posY;
            } else if (this.kind == 55) {
                new Effect(this.posX, this.posY, (byte) 15);
            } else if (this.kind == 54) {
                new Effect(this.posX, this.posY, (byte) 14);
            } else if (this.kind == 42) {
                // Kind 42 queues one ScrollState from each type 16 unit not in state 5 to the
                // impact point and sets Effects.dirty.
                for (int idx = 0; idx < PlayerManager.players.length; ++idx) {
                    Unit unit;
                    if ((unit = PlayerManager.players[idx]) != null && unit.typeId == 16 && unit.state != 5) {
                        Effects.pending.addElement(new ScrollState(unit.posX, unit.posY, this.posX, this.posY));
                    }
                }
                Effects.dirty = true;
            } else if (this.kind == 45) {
                // Kind 45 spawns a terrain effect from the owning player's position to the impact
                // and lights the flash overlay there.
                BattleScreen.terrainEffects.spawn(PlayerManager.players[this.slot].posX, PlayerManager.players[this.slot].posY, this.posX, this.posY, 0);
                BattleScreen.flashActive = true;
                BattleScreen.flashX = this.posX;
                BattleScreen.flashY = this.posY;
            } else if (this.kind == 43) {
                new Effect(this.posX, this.posY, (byte) 7);
            } else if (this.kind == 44) {
                new Effect(this.posX, this.posY, (byte) 9);
            } else if (this.kind == 48) {
                new Effect(this.posX, this.posY, (byte) 7);
            } else if (this.kind == 51) {
                new Effect(this.posX, this.posY, (byte) 12);
            } else if (this.kind == 53) {

            } else if (BattleScreen.itemSelector.mode == 0) {
                if (this.kind == 49) {
                    new Effect(this.posX, this.posY, (byte) 9);
                } else {
                    new Effect(this.posX, this.posY, (byte) 0);
                    BattleScreen.terrainEffects.spawn(this.posX, this.posY, (byte) 4);
                }
            } else {
                // Fallback in mode 1: kind 0 explodes at three points 35 pixels apart, and kind 49
                // queues three ScrollStates from random x positions in the camera view at y 0 down
                // to the impact. Every mode 1 fallback shakes the camera.
                if (this.kind == 0) {
                    new Effect(this.posX, this.posY, (byte) 0);
                    new Effect(this.posX - 35, this.posY, (byte) 0);
                    new Effect(this.posX + 35, this.posY, (byte) 0);
                } else if (this.kind == 10) {
                    new Effect(this.posX, this.posY, (byte) 7);
                } else if (this.kind == 49) {
                    for (int idx = 0; idx < 3; ++idx) {
                        Effects.pending.addElement(new ScrollState(MathUtil.randomRange(Camera2.camX, GameCanvas.scrollX + Camera2.camX), 0, this.posX, this.posY));
                    }
                    Effects.dirty = true;
                    new Effect(this.posX, this.posY, (byte) 0);
                } else if (this.kind == 20 || this.kind == 9) {
                    new Effect(this.posX, this.posY, (byte) 7);
                } else {
                    new Effect(this.posX, this.posY, (byte) 0);
                    BattleScreen.terrainEffects.spawn(this.posX, this.posY, (byte) 4);
                }
                Camera2.shakeType = 2;
            }
            SoundPlayer.play(0);
        }
        // Kind 15 reports from update at phase 26 instead, since it detonates several times.
        if (this.kind != 15) {
            BattleScreen.itemSelector.notifyMove(this, true, this.posX, this.posY, this.prevX, this.prevY, this.slot);
        }
        // The flag is cleared after one refresh, so several impacts in a frame update positions
        // only once after it is set again.
        if (Unit.anyFired) {
            PlayerManager.updatePositions();
            Unit.anyFired = false;
        }
    }

    /**
     * Exactly the kinds whose deactivate branch calls Effects or the selector without world.onHit.
     */
    public static boolean isPassiveKind(int kind) {
        return kind == 4 || kind == 14 || kind == 16 || kind == 23 || kind == 28;
    }

    /**
     * Kinds 17 and 19 are the ones whose timer update compares against the selector's force.
     */
    public static boolean isTrackingKind(int kind) {
        return kind == 17 || kind == 19;
    }

    /**
     * Forward: kinds 3, 4 and 20 alternate between frames 0 and 1 every two counts of
     * BattleScreen.frameCounter, kind 55 steps only on even ticks, and the rest step every update,
     * wrapping at animator.frames (with 4 frames: 0, 1, 2, 3, 0). Reverse: step down; with 8
     * frames, 0 becomes -1 on one call and 7 on the next.
     */
    private void animate(boolean reverse) {
        if (!reverse) {
            if (this.kind == 3) {
                this.frame = BattleScreen.frameCounter / 2 % 2;
            } else if (this.kind == 4) {
                this.frame = BattleScreen.frameCounter / 2 % 2;
            } else if (this.kind == 20) {
                this.frame = BattleScreen.frameCounter / 2 % 2;
            } else if (this.kind != 55 || GameCanvas.tick % 2 == 0) {
                ++this.frame;
            }
            if (this.frame == this.animator.frames) {
                this.frame = 0;
            }
        } else {
            if (this.frame < 0) {
                this.frame = this.animator.frames - 1;
                return;
            }
            if (this.kind == 4) {
                this.frame = BattleScreen.frameCounter / 2 % 2;
                return;
            }
            --this.frame;
        }
    }

    /**
     * Spawns on every fourth call: tick runs 1, 2, 3, then reaching 4 spawns and resets to 0.
     */
    private void emitParticle(byte particle) {
        ++this.tick;
        if (this.tick > 3) {
            BattleScreen.terrainEffects.spawn(this.posX, this.posY, particle);
            this.tick = 0;
        }
    }

    /**
     * Draws nothing for hidden entities or kind 31. Otherwise it draws one layer, chosen in order:
     * fixedImage, then animator, then sprite, then the kind 15 column; anchor 3 combines HCENTER
     * and VCENTER, so images are centred on the position. Kind 49 then advances and draws its
     * beam, which can end the entity from inside draw.
     */
    public final void draw(Graphics graphics) {
        if (this.hidden) {
            return;
        }
        if (this.kind == 31) {
            return;
        }
        if (this.atGoal) {
            ++this.effectFrame;
            if (this.effectFrame == 5) {
                this.effectFrame = 0;
            }
            // The goal overlay cells are 32x32 and stacked vertically, so effectFrame picks the
            // row.
            graphics.drawRegion(GameEntity.noEffectImage, 0, 32 * this.effectFrame, 32, 32, 0, this.posX, this.posY, 3);
        }
        if (this.fixedImage != null) {
            GameCanvas.drawTile(this.fixedImage, this.rotAngle, graphics, this.posX, this.posY, true);
        } else if (this.animator != null) {
            // Kinds 2 and 11 use drawFrame with variant and a count of 2 or 4; others use
            // drawRotated with dir.
            if (this.kind != 2 && this.kind != 11) {
                this.animator.drawRotated(this.frame, this.posX, this.posY, this.dir, 3, graphics);
            } else {
                if (this.kind == 2) {
                    this.animator.drawFrame(graphics, this.frame, this.posX, this.posY, 0, 3, this.variant, 2);
                }
                if (this.kind == 11) {
                    this.animator.drawFrame(graphics, this.frame, this.posX, this.posY, 0, 3, this.variant, 4);
                }
            }
        } else if (this.sprite != null) {
            if (this.kind >= 0 && this.kind <= 8 || this.kind == 49) {
                // Cell height equals image width, so a sprite of width 16 shows rows 0 to 15 for
                // variant 0 and rows 16 to 31 for variant 1.
                graphics.drawRegion(this.sprite, 0, this.variant * this.sprite.getWidth(), this.sprite.getWidth(), this.sprite.getWidth(), 0, this.posX, this.posY, 3);
            } else {
                graphics.drawImage(this.sprite, this.posX, this.posY, 3);
            }
        } else if (!this.plain) {
            // The column spans from y -500 down to 20 pixels below the position and narrows with
            // phase: four nested bands up to phase 14, three until 16, two until 19, one until 22,
            // then none.
            int left = this.posX - 10;
            if (this.phase < 15) {
                graphics.setColor(16771821);
                graphics.fillRect(left, -500, 20, this.posY + 20 - -500);
                graphics.setColor(16756407);
                graphics.fillRect(left + 2, -500, 16, this.posY + 20 - -500);
                graphics.setColor(16737907);
                graphics.fillRect(left + 5, -500, 10, this.posY + 20 - -500);
                graphics.setColor(15745615);
                graphics.fillRect(left + 8, -500, 4, this.posY + 20 - -500);
            }
            if (this.phase >= 15 && this.phase < 17) {
                graphics.setColor(16771821);
                graphics.fillRect(left + 3, -500, 14, this.posY + 20 - -500);
                graphics.setColor(16737907);
                graphics.fillRect(left + 5, -500, 10, this.posY + 20 - -500);
                graphics.setColor(15745615);
                graphics.fillRect(left + 8, -500, 4, this.posY + 20 - -500);
            }
            if (this.phase >= 17 && this.phase < 20) {
                graphics.setColor(16771821);
                graphics.fillRect(left + 6, -500, 8, this.posY + 20 - -500);
                graphics.setColor(15745615);
                graphics.fillRect(left + 8, -500, 4, this.posY + 20 - -500);
            }
            if (this.phase >= 20 && this.phase < 23) {
                graphics.setColor(16771821);
                graphics.fillRect(left + 8, -500, 4, this.posY + 20 - -500);
            }
        }
        if (this.kind == 49 && this.lineReady) {
            // Mode 1 uses a fixed colour; other modes use the pixel sampled in setup.
            int lineColor = (BattleScreen.itemSelector.mode != 1) ? this.pixelSample : 718162;
            // First segment grows from the first path point by the shared step each draw, moving
            // the controller with it; once its end passes above targetY it snaps to the target and
            // the second segment starts.
            if (!this.reachedTarget) {
                this.offsetX += GameEntity.lineStepX;
                this.offsetY += GameEntity.lineStepY;
                BattleScreen.controller.moveTo(this.pathX[0] + this.offsetX, this.pathY[0] + this.offsetY);
                if (this.pathY[0] + this.offsetY < this.targetY) {
                    this.offsetY = this.targetY - this.pathY[0];
                    this.offsetX = this.targetX - this.pathX[0];
                    this.reachedTarget = true;
                }
            } else {
                // Second segment grows from the target with y subtracted; when its end reaches the
                // last path point's y, the entity jumps there and detonates.
                this.targetOffsetX += GameEntity.lineStepX;
                this.targetOffsetY += GameEntity.lineStepY;
                BattleScreen.controller.moveTo(this.targetX + this.targetOffsetX, this.targetY - this.targetOffsetY);
                if (this.targetY - this.targetOffsetY >= this.pathY[this.pathY.length - 1]) {
                    this.posX = this.pathX[this.pathX.length - 1];
                    this.posY = this.pathY[this.pathY.length - 1];
                    this.deactivate();
                }
            }
            if (BattleScreen.gameMode != 2) {
                // Ten one-pixel lines from x - 5 to x + 4; with lineWidth 10 the bounds are 7 and
                // 3, so offsets 4, 5 and 6 use the inner colour and the rest use lineColor.
                for (int k = 0; k < this.lineWidth; ++k) {
                    if (k < this.lineWidth / 2 + this.lineWidth / 4 && k > this.lineWidth / 2 - this.lineWidth / 4) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(lineColor);
                    }
                    graphics.drawLine(this.pathX[0] - this.lineWidth / 2 + k, this.pathY[0], this.pathX[0] - this.lineWidth / 2 + k + this.offsetX, this.pathY[0] + this.offsetY);
                }
                for (int k = 0; k < this.lineWidth; ++k) {
                    if (k < this.lineWidth / 2 + this.lineWidth / 4 && k > this.lineWidth / 2 - this.lineWidth / 4) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(lineColor);
                    }
                    graphics.drawLine(this.targetX - this.lineWidth / 2 + k, this.targetY, this.targetX - this.lineWidth / 2 + k + this.targetOffsetX, this.targetY - this.targetOffsetY);
                }
            } else {
                graphics.setColor(lineColor);
                graphics.drawLine(this.pathX[0], this.pathY[0], this.pathX[0] + this.offsetX, this.pathY[0] + this.offsetY);
                graphics.setColor(lineColor);
                graphics.drawLine(this.targetX, this.targetY, this.targetX + this.targetOffsetX, this.targetY - this.targetOffsetY);
            }
        }
    }

    /**
     * Walks the integer points from (x0, y0) toward (x1, y1), both ends included, and returns the
     * first point where SpriteLoader reports terrain, or null. From (0,0) to (4,2) it tests (0,0),
     * (1,1), (2,1), (3,2), (4,2). When |dx| equals |dy| the y axis is treated as the main axis,
     * and every step is then diagonal.
     */
    public static int[] traceLine(int x0, int y0, int x1, int y1) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int stepX = 0;
        int stepY = 0;
        int mainStepX = 0;
        int mainStepY = 0;
        if (dx < 0) {
            mainStepX = -1;
            stepX = -1;
        } else if (dx > 0) {
            mainStepX = 1;
            stepX = 1;
        }
        if (dy < 0) {
            stepY = -1;
        } else if (dy > 0) {
            stepY = 1;
        }
        int major = Math.abs(dx);
        int minor = Math.abs(dy);
        if (major <= minor) {
            major = Math.abs(dy);
            minor = Math.abs(dx);
            if (dy < 0) {
                mainStepY = -1;
            } else if (dy > 0) {
                mainStepY = 1;
            }
            mainStepX = 0;
        }
        // err starts at half the major length so diagonal steps are spread evenly; each step adds
        // the minor length, and reaching major triggers a diagonal step.
        int err = major >> 1;
        for (int n = 0; n <= major; ++n) {
            if (SpriteLoader.collidesAt(x0, y0)) {
                return new int[]{x0, y0};
            }
            if ((err += minor) >= major) {
                err -= major;
                x0 += stepX;
                y0 += stepY;
            } else {
                x0 += mainStepX;
                y0 += mainStepY;
            }
        }
        return null;
    }

    /**
     * Releases every static image and resets the beam steps, buffer and nextId to 0 rather than
     * 200; cinitclone must run again before new entities are built or drawn.
     */
    public static void clears() {
        GameEntity.lineStepX = 0;
        GameEntity.lineStepY = 0;
        GameEntity.buffer = null;
        GameEntity.nextId = 0;
        GameEntity.bombImage = null;
        GameEntity.specialBulletImage = null;
        GameEntity.grenadeImage = null;
        GameEntity.webImage = null;
        GameEntity.bananaImage = null;
        GameEntity.noEffectImage = null;
        GameEntity.rocketImage = null;
        GameEntity.gaBullImage = null;
        GameEntity.goldEggImage = null;
        GameEntity.eggImage = null;
        GameEntity.mouseBulletImage = null;
        GameEntity.meteorImage = null;
        GameEntity.missile13Image = null;
        GameEntity.holeImage = null;
        GameEntity.spearImage = null;
        GameEntity.spear2Image = null;
        GameEntity.starImage = null;
        GameEntity.spikeImage = null;
        GameEntity.bulletImage = null;
        GameEntity.boomerangImage = null;
        GameEntity.bigMissileImage = null;
        GameEntity.gunIconImage = null;
        GameEntity.laserImage = null;
        GameEntity.acidImage = null;
        GameEntity.cannonImage = null;
    }
}
