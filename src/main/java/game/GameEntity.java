/*
 * Models one shot or field object on the battlefield, from creation to impact. A constructor
 * stores the precomputed path and runs init(), which picks sprites and behaviour flags from the
 * type byte and the current game mode. update() is called once per tick: it moves the entity to
 * its next path point, emits particles, runs per-type timers, and at the path end or off the map
 * hands over to applyEffect() or BattleScreen.itemMenu.notifyMove. applyEffect() resolves the
 * impact through shared BattleScreen, Hero, PlayerRoster and LevelLoader state. paint() draws the
 * entity and, for type 49, also grows the two strike lines and fires that type's effect.
 */
package game;

import game.coreLG.GameCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A projectile, field object, or special-weapon entity that is alive on the battlefield.
 *
 * The entity is created from a weapon-type byte, a position path (sequence of points to
 * travel through), and the caster's slot id. Each tick the loop advances the entity along
 * its path; type-specific behavior is dispatched inside update() and applyEffect().
 */
public final class GameEntity
{
	// per-tick growth of the two air-strike lines
	public static int driftX;
	/**
	 * Paired with driftX; in update() a zero in either one makes type 49 finish at its last path
	 * point instead of stalling there for the lines drawn in paint().
	 */
	public static int driftY;
	/**
	 * Heading in degrees from GameMath.angleOf; only type 37 writes it, and update() compares it
	 * with -90, 270 and 90 to detect vertical flight.
	 */
	public int angle;
	/**
	 * Index into the 32x32 frames of blockedImage that paint() shows after reachedGoal; it wraps
	 * from 5 back to 0.
	 */
	private int spriteFrame = 0;
	/** Weapon ID — selects the sprite, animation type, and on-hit behavior. */
	public byte type;
	public static byte[] tileData;
	/** Sequence of X waypoints this entity will travel through. */
	public short[] pathXs;
	/** Sequence of Y waypoints parallel to pathXs. */
	public short[] pathYs;
	/** Index of the next waypoint to move toward. */
	public int pathIndex;
	/**
	 * Created only by the six-argument constructor and filled only for type 48; update() reads it
	 * for type 48 through nextWaypoint.
	 */
	private Vector waypoints;
	/** Set once the entity passes the point Character.spawnX / Character.spawnY. */
	private boolean reachedGoal;
	/**
	 * When set, paint() draws this rotated by rotation and skips anim and image.
	 */
	private Image staticImage;
	/**
	 * Plain sprite, drawn only when staticImage and anim are both null; for types 0 to 8 and 49 it
	 * is a vertical strip of square frames chosen by variant.
	 */
	private Image image;
	private SpriteSheet anim;
	/**
	 * Variant index passed to GameCanvas.variantImage and drawFrame; the five-argument constructor
	 * sets it before init() so the sprite lookups there can use it.
	 */
	private int variant;
	/** Slot ID of the player who fired this entity. */
	private byte slot;
	/**
	 * Current position, copied from the path point at the start of each update() and used by
	 * applyEffect() and paint().
	 */
	private int posX;
	private int posY;
	/**
	 * Copied from the position only when the entity leaves the map in update(); otherwise these
	 * stay 0 when passed to notifyMove.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Frame offset for type 48, raised by 4 each time a waypoint is reached, so each waypoint
	 * moves to the next group of frames.
	 */
	private int angleBase;
	/**
	 * Current sprite frame; set by animate(), by the heading for rotating types, or by the aim
	 * pose for type 48.
	 */
	private int frame;
	/**
	 * Counts the three ticks the type 48 aim pose is held.
	 */
	private int animTicks;
	/**
	 * Shared throttle for emitParticle(), which spawns only on every fourth call.
	 */
	private int frameTimer;
	/**
	 * Transform passed to anim.drawRotated: 0 right of the current player, 2 left of it, and 0 or
	 * 3 for type 37 flying straight up or down.
	 */
	private int direction;
	/**
	 * Set for type 26 when shots remain at the path end; applyEffect() then calls Hero.release().
	 */
	private boolean reversing;
	/**
	 * Set for type 17 when its timer reaches forceTime; applyEffect() then calls
	 * itemMenu.onRelease.
	 */
	private boolean armed;
	/**
	 * Makes update() derive frame and rotation from the heading between the last two positions.
	 */
	private boolean rotating;
	/**
	 * Spawns particle 0 every fourth tick behind the entity.
	 */
	private boolean hasTrail;
	/**
	 * Plays frames forward each tick through animate(false).
	 */
	private boolean animated;
	/**
	 * Spawns particle 19 near the entity, and a second one midway when it jumps 10 px or more.
	 */
	private boolean sparkling;
	/**
	 * Spawns particle 1 every fourth tick.
	 */
	private boolean smoking;
	private boolean orbiting;
	private boolean flashing;
	/**
	 * Set instead of animated when the entity starts at or left of the current player, so frames
	 * play backwards.
	 */
	private boolean deferred;
	/**
	 * Latches once LevelLoader.spawnEffects returns true, so the pending-level check repeats each
	 * tick until it succeeds and then stops.
	 */
	private boolean checked;
	/**
	 * For type 15, makes the next update() call applyEffect() and then clears itself.
	 */
	private boolean warning;
	private boolean tracking;
	/**
	 * Spawns particle 1 at the entity every tick.
	 */
	private boolean markerOn;
	/**
	 * Starts true; type 15 clears it so update() counts animStep and paint() draws the vertical
	 * beam.
	 */
	private boolean isBar;
	/** Tick counter for the timed types. */
	private int lifeTicks;
	/**
	 * Type 15 step counter: applyEffect() fires at steps 1, 5 and 8, the beam narrows at 15, 17,
	 * 20 and 23, and the entity finishes at 26.
	 */
	private int animStep;
	/**
	 * Next id for the web MapObject left by types 8 and 56; cinitclone() starts it at 200, and
	 * each web takes one value.
	 */
	public static int objectCount;
	/**
	 * Set for type 28 at the path end; tickExpiry() then fires applyEffect() after 20 more ticks.
	 */
	private boolean expiring;
	/**
	 * Spawns particle 8 on every tenth GameCanvas tick.
	 */
	private boolean pulses;
	/**
	 * Heading in degrees that paint() passes to GameCanvas.drawRotated.
	 */
	private int rotation;

	/**
	 * Line colour for type 49 outside gameType 1, read from the bullet sprite in init().
	 */
	private int pixelColor;
	/**
	 * Set after type 49 waits 10 ticks at its second-to-last point; paint() then starts growing
	 * and drawing the lines.
	 */
	private boolean lineDone;
	/**
	 * Number of 1 px lines drawn side by side for each type 49 line.
	 */
	private int lineWidth;
	/**
	 * Set when the first type 49 line has reached the target point and the second line starts
	 * growing.
	 */
	private boolean reachedTarget;
	/**
	 * True while the type 48 aim pose is shown.
	 */
	private boolean aiming;
	/**
	 * Direction of the orbit swing; orbit() flips it every third call.
	 */
	private boolean swingDir;
	/**
	 * Signed swing distance that orbit() scales by the Hero.heading vector.
	 */
	private int swingAngle;
	private int swingStep;
	/**
	 * Starts at 4 for the first orbit() step and is then fixed at 2.
	 */
	private int swingSpeed;
	/**
	 * Counts the ticks type 49 waits at its second-to-last point; at 10 it sets lineDone.
	 */
	private int ticks;
	/**
	 * Growth of the first type 49 line from the first path point.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Point the type 49 lines meet: first the highest path point from findLowestPoint, then the
	 * second-to-last path point once update() stalls there.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Growth of the second type 49 line from the target; paint() subtracts the y part, so it grows
	 * in the opposite vertical direction.
	 */
	private int targetOffsetX;
	private int targetOffsetY;
	/**
	 * Index of the next type 48 waypoint to be matched exactly by the position.
	 */
	private int nextWaypoint;
	private int aimFrame;
	/**
	 * 1 or 3, added to angleBase during the aim pose; 3 when HitTester.traceHit returns 0 or 1.
	 */
	private int aimDir;
	/**
	 * Set in init() for type 36 with gun types 13 and 14; paint() then draws nothing.
	 */
	private boolean invisible;

	public static Image rocketImage;
	public static Image gunIconImage;

	private static Image bombImage;
	private static Image specialBulletImage;
	private static Image grenadeImage;
	private static Image webImage;
	private static Image chainImage;
	private static Image blockedImage;
	private static Image gaBullImage;
	private static Image goldEggImage;
	private static Image eggImage;
	private static Image ratBulletImage;
	private static Image meteorImage;
	private static Image missileImage;
	private static Image holeImage;
	private static Image knifeImage;
	private static Image knife2Image;
	private static Image starImage;
	private static Image liquidImage;
	private static Image bulletImage;
	private static Image boomerangImage;
	private static Image bigMissileImage;
	private static Image laserImage;
	private static Image acidImage;
	private static Image cannonImage;

	/**
	 * Every constructor resets the same defaults before init(), because init() reads variant and
	 * then sets only the flags its type needs.
	 */
	public GameEntity(byte type, short[] xs, short[] ys, byte slot) {
		this.lineWidth = 10;
		this.swingDir = false;
		this.swingAngle = 0;
		this.swingStep = 0;
		this.swingSpeed = 4;
		this.lifeTicks = 0;
		this.rotating = false;
		this.tracking = false;
		this.isBar = true;
		this.pathIndex = 0;
		this.variant = 0;
		this.invisible = false;
		this.init(type, xs, ys, slot);
	}

	/**
	 * Sets variant before init() so the variantImage calls there see it; init() still forces it to
	 * 0 for type 11 in gameType 1.
	 */
	public GameEntity(byte type, short[] xs, short[] ys, byte slot, int variant) {
		this.lineWidth = 10;
		this.swingDir = false;
		this.swingAngle = 0;
		this.swingStep = 0;
		this.swingSpeed = 4;
		this.lifeTicks = 0;
		this.rotating = false;
		this.tracking = false;
		this.isBar = true;
		this.pathIndex = 0;
		this.variant = 0;
		this.invisible = false;
		this.variant = variant;
		this.init(type, xs, ys, slot);
	}

	/**
	 * initPath() runs after init() so waypoints exist before the first update(); destYs must be at
	 * least as long as destXs.
	 */
	public GameEntity(byte type, short[] xs, short[] ys, byte slot, short[] destXs, short[] destYs)
	{
		this.lineWidth = 10;
		this.swingDir = false;
		this.swingAngle = 0;
		this.swingStep = 0;
		this.swingSpeed = 4;
		this.lifeTicks = 0;
		this.rotating = false;
		this.tracking = false;
		this.isBar = true;
		this.pathIndex = 0;
		this.variant = 0;
		this.invisible = false;
		this.init(type, xs, ys, slot);
		this.initPath(destXs, destYs);
	}

	/**
	 * Loads the shared sprites, called from the static initializer. Most come through ImagePack;
	 * the last two load straight from resources and share one catch, so an IOException on the
	 * first leaves both null.
	 */
	public static void cinitclone() {
		ImagePack loader = new ImagePack("/item/item");
		bombImage = loader.getImage("bomb.png");
		specialBulletImage = loader.getImage("specialbullet.png");
		grenadeImage = loader.getImage("grenade.png");
		webImage = loader.getImage("web.png");
		chainImage = loader.getImage("chuoi2.png");
		gaBullImage = loader.getImage("gaBull2.png");
		rocketImage = loader.getImage("rocket2.png");
		goldEggImage = loader.getImage("trungvang.png");
		eggImage = loader.getImage("trung2.png");
		ratBulletImage = loader.getImage("chuotBull.png");
		meteorImage = loader.getImage("thienthach.png");
		bulletImage = loader.getImage("dan.png");
		missileImage = loader.getImage("13Missile.png");
		holeImage = loader.getImage("khoang.png");
		knifeImage = loader.getImage("daodat.png");
		knife2Image = loader.getImage("daodat2.png");
		starImage = loader.getImage("saobang.png");
		gunIconImage = loader.getImage("gunIcon.png");
		bigMissileImage = loader.getImage("bigMissile.png");
		laserImage = loader.getImage("laser.png");
		cannonImage = loader.getImage("cannon.png");
		liquidImage = loader.getImage("chatlong.png");
		boomerangImage = loader.getImage("boomerang-big.png");
		try {
			blockedImage = Image.createImage("/effect/no.png");
			acidImage = Image.createImage("/item/axit.png");
		} catch (IOException e) {
		}
		// Objects placed by webs get ids counting up from 200.
		tileData = null;
		objectCount = 200;
	}

	/**
	 * Initializes common fields and loads the proper sprite for this weapon type.
	 */
	private void init(final byte type, final short[] xs, final short[] ys, final byte slot) {
		// The path arrays are kept, not copied, and must hold at least one point, since the
		// position starts at their first entry.
		this.type = type;
		this.slot = slot;
		this.pathXs = xs;
		this.pathYs = ys;
		this.posX = xs[0];
		this.posY = ys[0];
		this.staticImage = null;

		// Sprite choices depend on gameType; cases that test only 0 and 1 leave no sprite for any
		// other value.
		final byte gameType = BattleScreen.itemMenu.gameType;
		switch (type) {
			case 0: {
				if (gameType == 0) {
					this.image = ItemGroup.icons[0];
					this.sparkling = true;
					this.anim = null;
				}
				if (gameType == 1) {
					this.flashing = true;
					this.anim = new SpriteSheet(cannonImage, 14, 14);
					this.animated = true;
					this.image = null;
				}
				break;
			}
			case 1: {
				this.staticImage = GameCanvas.variantImage(ItemGroup.icons[1], this.variant);
				this.rotating = true;
				this.hasTrail = true;
				break;
			}
			case 2: {
				if (gameType == 0) {
					this.anim = new SpriteSheet(ItemGroup.icons[2], 16, 16);
					this.anim.frameCount = 2;
					this.animated = true;
				}
				if (gameType == 1) {
					this.anim = new SpriteSheet(ItemGroup.icons[2], 16, 16);
					this.anim.frameCount = 2;
					this.animated = true;
				}
				break;
			}
			case 3: {
				this.anim = new SpriteSheet(bombImage, 24, 24);
				this.animated = true;
				this.smoking = true;
				break;
			}
			case 4:
			case 16: {
				this.anim = new SpriteSheet(specialBulletImage, 32, 32);
				this.hasTrail = true;
				this.animated = true;
				break;
			}
			case 5:
			case 36: {
				this.anim = new SpriteSheet(specialBulletImage, 32, 32);
				// Types 5 and 36 carry the shooter; they leave a trail only when the current
				// player is not stuck.
				if (!PlayerRoster.getCurrentPlayer().stuck) {
					this.hasTrail = true;
				}
				break;
			}
			case 6: {
				this.anim = new SpriteSheet(ItemGroup.icons[5], 20, 20);
				this.anim.frameCount = 4;
				this.animated = true;
				break;
			}
			case 7:
			case 31: {
				this.anim = new SpriteSheet(grenadeImage, 8);
				// Grenades and webs play forward when fired to the right of the current player and
				// backward otherwise.
				this.updateVisibility();
				this.hasTrail = true;
				break;
			}
			case 8:
			case 56: {
				this.anim = new SpriteSheet(webImage, 12, 12);
				this.updateVisibility();
				this.hasTrail = true;
				break;
			}
			case 9: {
				if (gameType == 0) {
					final Image image = GameCanvas.variantImage(ItemGroup.icons[3], this.variant);
					this.anim = new SpriteSheet(image, 4);
				}
				if (gameType == 1) {
					this.anim = new SpriteSheet(chainImage, 4);
				}
				this.updateDirection();
				this.animated = true;
				break;
			}
			case 10: {
				if (gameType == 0) {
					this.staticImage = GameCanvas.variantImage(ItemGroup.icons[4], this.variant);
					this.rotating = true;
				}
				if (gameType == 1) {
					this.staticImage = GameCanvas.variantImage(ItemGroup.icons[4], this.variant);
					this.rotating = true;
					this.flashing = true;
				}
				break;
			}
			case 11: {
				if (gameType == 0) {
					this.anim = new SpriteSheet(ItemGroup.icons[5], 20, 20);
					this.anim.frameCount = 4;
					this.smoking = true;
					this.animated = true;
				}
				if (gameType == 1) {
					// Type 11 in gameType 1 ignores the constructor's variant.
					this.variant = 0;
					this.anim = new SpriteSheet(bulletImage, 18, 18);
					this.hasTrail = true;
					this.animated = true;
				}
				break;
			}
			case 12: {
				this.anim = new SpriteSheet(ItemGroup.icons[5], 20, 20);
				this.anim.frameCount = 4;
				this.smoking = true;
				this.animated = true;
				break;
			}
			case 13: {
				this.markerOn = true;
				break;
			}
			case 14:
			case 40: {
				this.orbiting = true;
				break;
			}
			case 15: {
				this.warning = true;
				this.isBar = false;
				break;
			}
			case 17:
			case 18: {
				if (gameType == 0) {
					final Image image = GameCanvas.variantImage(ItemGroup.icons[8], this.variant);
					this.anim = new SpriteSheet(image, 8);
				}
				if (gameType == 1) {
					final Image image = GameCanvas.variantImage(ItemGroup.icons[8], this.variant);
					this.anim = new SpriteSheet(image, 8);
					this.flashing = true;
				}
				this.animated = true;
				this.tracking = true;
				break;
			}
			case 19: {
				if (gameType == 0) {
					this.staticImage = GameCanvas.variantImage(ItemGroup.icons[6], this.variant);
				}
				if (gameType == 1) {
					this.staticImage = gaBullImage;
					this.pulses = true;
					this.sparkling = true;
				}
				this.rotating = true;
				break;
			}
			case 20: {
				if (gameType == 0) {
					this.anim = new SpriteSheet(goldEggImage, 12, 11);
				}
				if (gameType == 1) {
					this.anim = new SpriteSheet(eggImage, 20, 20);
				}
				this.animated = true;
				break;
			}
			case 21: {
				if (gameType == 0) {
					final Image image = GameCanvas.variantImage(ItemGroup.icons[7], this.variant);
					this.anim = new SpriteSheet(image, 4);
					this.animated = true;
				}
				if (gameType == 1) {
					this.anim = new SpriteSheet(boomerangImage, 4);
					this.animated = true;
					this.flashing = true;
				}
				break;
			}
			case 22: {
				this.anim = new SpriteSheet(ratBulletImage, 25, 13);
				this.animated = true;
				this.tracking = true;
				break;
			}
			case 23: {
				this.anim = new SpriteSheet(starImage, 15, 15);
				this.animated = true;
				this.rotating = true;
				break;
			}
			case 24: {
				this.anim = new SpriteSheet(meteorImage, 27, 28);
				this.animated = true;
				break;
			}
			case 25: {
				this.anim = new SpriteSheet(knifeImage, 16, 16);
				this.animated = true;
				break;
			}
			case 26:
			case 27:
			case 33: {
				this.staticImage = rocketImage;
				this.rotating = true;
				this.hasTrail = true;
				break;
			}
			case 28: {
				this.anim = new SpriteSheet(missileImage, 23, 23);
				this.animated = false;
				break;
			}
			case 29: {
				this.staticImage = rocketImage;
				this.rotating = true;
				break;
			}
			case 30: {
				this.anim = new SpriteSheet(holeImage, 32, 32);
				this.animated = true;
				break;
			}
			case 32:
			case 41: {
				this.image = null;
				this.hasTrail = true;
				break;
			}
			case 34: {
				this.markerOn = true;
				break;
			}
			case 37: {
				this.anim = new SpriteSheet(bigMissileImage, 18, 39);
				this.animated = true;
				break;
			}
			case 43: {
				this.image = Character.bombImage;
				break;
			}
			case 44: {
				this.anim = new SpriteSheet(laserImage, 19, 19);
				this.rotating = true;
				break;
			}
			case 47: {
				this.anim = new SpriteSheet(acidImage, 15, 15);
				this.rotating = true;
				break;
			}
			case 48: {
				this.anim = new SpriteSheet(cannonImage, 14, 14);
				break;
			}
			case 49: {
				this.image = ItemGroup.icons[9];
				if (BattleScreen.mode == 0) {
					this.sparkling = true;
				}
				// the beam colour is taken from a pixel of the bullet sprite
				final Image image = GameCanvas.variantImage(this.image, this.variant);
				final int width = image.getWidth();
				final int height = image.getHeight();
				final int[] pixels = new int[width * height];
				image.getRGB(pixels, 0, width, 0, 0, width, height);
				// The colour is one pixel from the variant sprite; with the row-major buffer,
				// index 5 is row 0, column 5 when the sprite is wider than five pixels.
				this.pixelColor = pixels[5];
				break;
			}
			case 51:
			case 53: {
				this.sparkling = true;
				break;
			}
			case 52: {
				this.anim = new SpriteSheet(knife2Image, 24, 24);
				this.animated = true;
				break;
			}
			case 54: {
				this.anim = new SpriteSheet(starImage, 15, 15);
				this.animated = true;
				this.rotating = true;
				break;
			}
			case 55: {
				this.anim = new SpriteSheet(liquidImage, 20, 20);
				this.animated = true;
				this.image = null;
				break;
			}
			case 57: {
				this.markerOn = true;
				break;
			}
			default: {
				break;
			}
		}
		// Type 49 aims its lines at the path point with the smallest y; on ties the first such
		// point wins.
		if (type == 49) {
			final int[] lowestPoint = findLowestPoint(xs, ys);
			this.targetX = lowestPoint[0];
			this.targetY = lowestPoint[1];
		}
		// Each new entity resets the camera shake; types 31, 32 and 35 then resolve at once, so
		// applyEffect() and notifyMove run before the constructor returns.
		Camera.shakeType = 0;
		if (type == 31 || type == 32 || type == 35) {
			this.applyEffect();
			if (PlayerRoster.getCurrentPlayer().gunType != 15) {
				Camera.shakeType = 2;
			}
		}
		// With gun type 13 the current player's path counters are reset, and type 36 also stores
		// the path's final x in the player's slot field and hides this entity.
		if (PlayerRoster.getCurrentPlayer().gunType == 13) {
			PlayerRoster.getCurrentPlayer().pathStep = -5;
			PlayerRoster.getCurrentPlayer().pathCount = 5;
			if (type == 36) {
				PlayerRoster.getCurrentPlayer().rotation = 1;
				PlayerRoster.getCurrentPlayer().slot = pathXs[pathXs.length - 1];
				invisible = true;
			}
		}
		if (PlayerRoster.getCurrentPlayer().gunType == 14 && type == 36) {
			PlayerRoster.getCurrentPlayer().slot = pathXs[pathXs.length - 1];
			PlayerRoster.getCurrentPlayer().blocked = true;
			invisible = true;
		}
		// Muzzle effect at the first path point: an Effect in gameType 1 except for types 11 and
		// 18, otherwise a particle except for types 42 and 47.
		if (BattleScreen.itemMenu.gameType == 1) {
			if (type != 11 && type != 18) {
				new Effect(pathXs[0], pathYs[0], (byte) 0);
			}
		} else {
			if (type != 42 && type != 47) {
				BattleScreen.particleSystem.spawn(pathXs[0], pathYs[0], (byte) 0);
			}
		}
		// Type 45 switches GameCanvas into fast mode, restarting its counter.
		if (type == 45) {
			GameCanvas.fastMode = true;
			GameCanvas.fastCount = 0;
		}
		SoundManager.play((byte) 1);
	}

	/**
	 * Only type 48 uses waypoints; for other types the Vector stays empty.
	 */
	private void initPath(final short[] array, final short[] array2) {
		this.waypoints = new Vector();
		if (this.type == 48) {
			for (int i = 0; i < array.length; ++i) {
				this.waypoints.addElement(new Displacement(array[i], array2[i]));
			}
		}
	}

	/**
	 * Returns the first point with the smallest y; the second loop finds its index. Both arrays
	 * must be non-empty, and for non-empty input a point is always found.
	 */
	private static int[] findLowestPoint(final short[] array, final short[] array2) {
		short lowestY = array2[0];
		for (int i = 1; i < array2.length; ++i) {
			if (array2[i] < lowestY) {
				lowestY = array2[i];
			}
		}
		for (int j = 0; j < array2.length; ++j) {
			if (array2[j] == lowestY) {
				return new int[]{array[j], array2[j]};
			}
		}
		return null;
	}

	/**
	 * Maps an item id to a bullet type.
	 */
	public static byte remapType(final byte b) {
		switch (b) {
			case 0:
				return 0;
			case 2:
				return 2;
			case 1:
				return 1;
			case 3:
				return 9;
			case 4:
				return 10;
			case 5:
				return 11;
			case 6:
				return 19;
			case 7:
				return 21;
			case 8:
				return 17;
			case 9:
				return 49;
			case 10:
				return 48;
			case 14:
				return 33;
			case 15:
				return 37;
			default:
				return 0;
		}
	}

	/** Faces the sprite by its side relative to the current player. */
	private void updateDirection() {
		// An equal x counts as left, giving direction 2.
		if (this.posX > PlayerRoster.getCurrentPlayer().posX) {
			this.direction = 0;
		} else {
			this.direction = 2;
		}
	}

	/** Animates forward right of the current player, backward otherwise. */
	private void updateVisibility() {
		if (this.posX > PlayerRoster.getCurrentPlayer().posX) {
			this.animated = true;
		} else {
			this.deferred = true;
		}
	}

	/** Spawns the swinging particle pairs around the entity; mode 1 adds an outer pair. */
	private void orbit(final int i) {
		// The swing oscillates: starting from 0 it goes -4, -6, -8, then flips to -6, -4, -2, then
		// back, because the first step uses 4 and later steps use 2.
		if (this.swingDir) {
			this.swingAngle += this.swingSpeed;
		} else {
			this.swingAngle -= this.swingSpeed;
		}
		this.swingSpeed = 2;
		// Two points mirrored on either side of the entity along the Hero.heading vector; the
		// shift by 10 divides the product by 1024.
		final int cos = this.posX + (GameMath.cos(Hero.heading) * this.swingAngle >> 10);
		final int sin = this.posY - (GameMath.sin(Hero.heading) * this.swingAngle >> 10);
		final int cos2 = this.posX - (GameMath.cos(Hero.heading) * this.swingAngle >> 10);
		final int sin2 = this.posY + (GameMath.sin(Hero.heading) * this.swingAngle >> 10);

		// Mode 1 draws the inner pair as particle 13 and adds an outer pair twice as far out,
		// through the shift by 9.
		BattleScreen.particleSystem.spawn(cos, sin, (byte)  ((i != 0) ? 13 : 7));
		BattleScreen.particleSystem.spawn(cos2, sin2, (byte)  ((i != 0) ? 13 : 7));
		if (i == 1) {
			final int cos3 = this.posX + (GameMath.cos(Hero.heading) * this.swingAngle >> 9);
			final int sin3 = this.posY - (GameMath.sin(Hero.heading) * this.swingAngle >> 9);
			final int cos4 = this.posX - (GameMath.cos(Hero.heading) * this.swingAngle >> 9);
			final int sin4 = this.posY + (GameMath.sin(Hero.heading) * this.swingAngle >> 9);
			BattleScreen.particleSystem.spawn(cos3, sin3, (byte) 7);
			BattleScreen.particleSystem.spawn(cos4, sin4, (byte) 7);
		}
		++this.swingStep;
		if (this.swingStep == 3) {
			this.swingStep = 0;
			this.swingDir = !this.swingDir;
		}
	}

	/**
	 * Type 25 only: each tick spent inside terrain throws debris and reports a hit, and leaving
	 * the map sides, the bottom, or going above y 100 resolves the entity.
	 */
	private void tickAndCheckBounds() {
		++this.lifeTicks;
		if (LevelLoader.hitTest(posX, posY)) {
			BattleScreen.particleSystem.spawn(posX, posY, GameMath.randomMod(4), GameMath.randomRange(-8, -5),
					(byte) 2);
			BattleScreen.arena.onHit(posX, posY, type);
		}
		if (posX < 0 || posX > LevelLoader.mapWidth || posY > LevelLoader.mapHeight || posY < 100) {
			this.applyEffect();
		}
	}

	/**
	 * Type 28 only: once expiring, it resolves on the 20th tick and restarts the count.
	 */
	private void tickExpiry() {
		if (expiring && ++this.lifeTicks == 20) {
			this.lifeTicks = 0;
			this.applyEffect();
		}
	}

	/**
	 * Type 30 only: update() has just reset posY from the path, so this draws and tests 2 px below
	 * the path point; a hit is reported 5 px above it.
	 */
	private void fall() {
		this.posY += 2;
		if (LevelLoader.hitTest(posX, posY)) {
			BattleScreen.arena.onHit(posX, posY - 5, type);
			BattleScreen.particleSystem.spawn(posX, posY, GameMath.randomMod(5), GameMath.randomMod(5),
					(byte) 2);
			BattleScreen.particleSystem.spawn(posX, posY, -GameMath.randomMod(5), GameMath.randomMod(5),
					(byte) 2);
		}
		++this.lifeTicks;
		if (this.lifeTicks == 0) {
			this.applyEffect();
		}
	}

	/**
	 * Ends the type 26 and type 17 special states and puts itemMenu back to stage 1; called when
	 * the path ends early and when the entity leaves the map.
	 */
	private void resetFlags() {
		if (this.type == 26) {
			this.reversing = false;
			BattleScreen.itemMenu.stage = 1;
		}
		if (this.type == 17) {
			this.armed = false;
			BattleScreen.itemMenu.stage = 1;
		}
	}

	/**
	 * Advances this entity one step along its path; called every game tick.
	 * Handles collision detection, type-specific movement, and effect triggering
	 * when the entity reaches its destination.
	 */
	public final void update() {
		// The previous position gives the heading for rotating types and the midpoint for fill-in
		// particles.
		int lastpositionX = this.posX;
		int lastpositionY = this.posY;
		this.posX = this.pathXs[this.pathIndex];
		this.posY = this.pathYs[this.pathIndex];

		// Type 49 without drift finishes at its last point; with drift it stalls at the
		// second-to-last point, counting ticks until lineDone, and paint() later fires the effect.
		// An off-map stall point resolves at once.
		if (type == 49) {
			if (GameEntity.driftX == 0 || GameEntity.driftY == 0) {
				if (pathIndex == pathXs.length - 1) {
					applyEffect();
					return;
				}
			} else {
				if (pathIndex == pathXs.length - 2) {
					targetX = pathXs[pathIndex];
					targetY = pathYs[pathIndex];
					if (targetX < 0 || targetX > LevelLoader.mapWidth) {
						applyEffect();
					}
					++ticks;
					if (ticks == 10) {
						ticks = 0;
						lineDone = true;
					}
					return;
				}
			}
		}
		// Sparkles are not spawned in mode 2.
		if (BattleScreen.mode != 2 && this.sparkling) {
			BattleScreen.particleSystem.spawn(
					this.posX + GameMath.randomRange(-3, 3),
					this.posY + GameMath.randomRange(-3, 3),
					(byte) 19);
		}

		// Type 36 keeps pathIndex at 1 or more so the point behind it exists, and drags a stuck
		// current player along one point behind.
		if (this.type == 36) {
			if (this.pathIndex <= 0) {
				this.pathIndex = 1;
			}
			if (PlayerRoster.getCurrentPlayer().stuck) {
				PlayerRoster.getCurrentPlayer().posX = this.pathXs[this.pathIndex - 1];
				PlayerRoster.getCurrentPlayer().posY = this.pathYs[this.pathIndex - 1];
			}
		}

		// A pathIndex beyond the last point is clamped and resolved at once; type 28 starts its
		// expiry instead of resolving.
		if (this.pathIndex > this.pathXs.length - 1) {
			this.pathIndex = this.pathXs.length - 1;
			if (this.type == 27) {
				new Effect(this.posX, this.posY, (byte) 0);
			}
			this.resetFlags();
			this.posX = this.pathXs[this.pathIndex];
			this.posY = this.pathYs[this.pathIndex];
			if (this.type != 28) {
				this.applyEffect();
			}
			if (this.type == 28) {
				this.expiring = true;
				this.animated = true;
			}
		}

		if (this.hasTrail) {
			this.emitParticle((byte) 0);
		}
		if (this.smoking) {
			this.emitParticle((byte) 1);
		}
		if (this.flashing) {
			BattleScreen.particleSystem.spawn(
					this.posX + GameMath.randomRange(-7, 7),
					this.posY + GameMath.randomRange(-7, 7),
					(byte) 21);
		}

		// Passing exactly over the character spawn point starts the blocked overlay drawn in
		// paint().
		if (posX == Character.spawnX && posY == Character.spawnY) {
			new Effect(this.posX, this.posY, (byte) 0);
			reachedGoal = true;
		}
		// Type 48 starts a 3-tick aim pose when it lands exactly on its next waypoint. For the
		// first waypoint with aimDir 3, angleBase becomes 4 and frame shows 7 for three ticks,
		// then returns to 4.
		if (type == 48 && this.nextWaypoint < this.waypoints.size()) {
			final Displacement value = (Displacement) this.waypoints.elementAt(this.nextWaypoint);
			final int x = value.offset;
			final int y = value.step;
			final int traceHit = HitTester.traceHit(lastpositionX, lastpositionY, this.posX, this.posY);
			int i = 1;
			if (traceHit == 0 || traceHit == 1) {
				i = 3;
			}
			if (this.posX == x && this.posY == y) {
				this.aimFrame = 0;
				this.aimDir = i;
				this.aiming = true;
				++this.nextWaypoint;
				this.angleBase += 4;
			}
		}
		if (this.aiming) {
			this.frame = this.aimFrame + this.aimDir + this.angleBase;
			++this.animTicks;
			if (this.animTicks == 3) {
				this.animTicks = 0;
				this.aiming = false;
				this.frame = this.angleBase;
			}
		}
		// A jump of 10 px or more on either axis gets one extra sparkle at the midpoint so the
		// trail has no gap.
		if (this.sparkling && (Math.abs(this.posX - lastpositionX) >= 10 || Math.abs(this.posY - lastpositionY) >= 10)) {
			BattleScreen.particleSystem.spawn(
					(this.posX + lastpositionX) / 2 + GameMath.randomRange(-3, 3),
					(this.posY + lastpositionY) / 2 + GameMath.randomRange(-3, 3),
					(byte) 19);
		}
		if (this.pulses && GameCanvas.tick % 10 == 0) {
			BattleScreen.particleSystem.spawn(
					this.posX, this.posY,
					GameMath.randomMod(4), GameMath.randomRange(-8, -5),
					(byte) 8);
		}
		if (this.flashing) {
			final int randomRange = GameMath.randomRange(-7, 7);
			final int randomRange2 = GameMath.randomRange(-7, 7);
			if (Math.abs(this.posX - lastpositionX) >= 10 || Math.abs(this.posY - lastpositionY) >= 10) {
				BattleScreen.particleSystem.spawn(
						(this.posX + lastpositionX) / 2 + randomRange,
						(this.posY + lastpositionY) / 2 + randomRange2,
						(byte) 21);
			}
		}
		// Marker types 17 and 19 count ticks while more than one shot remains; when the count
		// equals forceTime, type 17 arms and resolves, and type 19 locks the hero at this point.
		if (isMarkerType(this.type)) {
			++this.lifeTicks;
			if (Hero.shotsLeft > 1) {
				if (this.lifeTicks == BattleScreen.itemMenu.forceTime && this.type == 17) {
					this.armed = true;
					BattleScreen.itemMenu.stage += 3;

					this.applyEffect();
				}
				if (this.lifeTicks == BattleScreen.itemMenu.forceTime && this.type == 19) {
					Hero.lockAt(this.posX, this.posY);
				}
			}
		}
		if (this.orbiting) {
			if (this.type == 14) {
				this.orbit(0);
			}
			if (this.type == 40) {
				this.orbit(1);
			}
		}
		if (this.type == 25) {
			this.tickAndCheckBounds();
		}
		if (this.type == 52) {
			if (LevelLoader.hitTest(posX, posY)) {
				BattleScreen.particleSystem.spawn(posX, posY, GameMath.randomMod(4), GameMath.randomRange(-8, -5),
						(byte) 2);
				new Effect(posX, posY, (byte) 0);
				BattleScreen.arena.onHit(posX, posY, type);
			}
		}
		if (this.type == 28) {
			this.tickExpiry();
		}
		if (this.type == 30) {
			this.fall();
		}
		if (this.markerOn) {
			BattleScreen.particleSystem.spawn(this.posX, this.posY, (byte) 1);
		}
		// Heading maps to one of 16 frames: 90 degrees gives 4. Type 44 folds frames above 7 back,
		// so 180 degrees gives 8, then 7.
		if (this.rotating) {
			final int angleOf = GameMath.angleOf(this.posX - lastpositionX, this.posY - lastpositionY);
			this.frame = (angleOf << 1) / 45;
			this.rotation = angleOf;
			if (this.type == 44 && this.frame > 7) {
				this.frame = 15 - this.frame;
			}
		}
		if (this.tracking) {
			this.updateDirection();
		}
		// Type 37 points its sprite and spawns exhaust 15 px behind it on even ticks when flying
		// straight up or down.
		if (this.animated) {
			if (this.type == 37) {
				this.angle = GameMath.angleOf(this.posX - lastpositionX, this.posY - lastpositionY);
				// flying straight up
				if (this.angle == -90 || this.angle == 270) {
					this.direction = 0;
					if (GameCanvas.tick % 2 == 0) {
						BattleScreen.particleSystem.spawn(posX, posY + 15, (byte) 15);
					}
				}
				// flying straight down
				if (this.angle == 90) {
					this.direction = 3;
					if (GameCanvas.tick % 2 == 0) {
						BattleScreen.particleSystem.spawn(posX, posY - 15, (byte) 15);
					}
				}
			}
			this.animate(false);
		} else {
			// Deferred entities play their frames backwards.
			if (this.deferred) {
				this.animate(true);
			}
		}
		// Type 4 dims the screen in mode 0; leaving the map clears it again.
		if (this.type == 4) {
			if (BattleScreen.mode == 0) {
				BattleScreen.dimScreen = true;
			}
		}
		// Types 23 and 54 scatter three particle 11 sparks around them each tick.
		if (this.type == 23 || type == 54) {
			BattleScreen.particleSystem.spawn(
					this.posX - GameMath.randomMod(5), this.posY - GameMath.randomMod(5),
					(byte) 11);
			BattleScreen.particleSystem.spawn(
					this.posX + GameMath.randomMod(5), this.posY + GameMath.randomMod(5),
					(byte) 11);
			BattleScreen.particleSystem.spawn(
					this.posX + GameMath.randomMod(5), this.posY - GameMath.randomMod(5),
					(byte) 11);
		}
		// Type 15: applyEffect() fires at steps 1, 5 and 8, because init() set warning and steps 5
		// and 8 set it again. At step 26 it reports itself through notifyMove and stops.
		if (this.type == 15) {
			if (!this.isBar) {
				if (++this.animStep == 26) {
					BattleScreen.itemMenu.notifyMove(this, true, this.posX, this.posY, this.lastX, this.lastY, this.slot);
					return;
				}
				if (this.animStep == 5 || this.animStep == 8) {
					this.warning = true;
				}
			}
			if (this.warning) {
				this.warning = false;
				this.applyEffect();
			}
		}
		// While a level change is pending, each tick asks LevelLoader to spawn effects here,
		// passing 1 for type 0 and 0 otherwise.
		if (LevelLoader.pending && !this.checked) {
			byte b2 = 0;
			if (type == 0) {
				b2 = 1;
			}
			boolean checked = LevelLoader.spawnEffects(this.posX, this.posY, b2);
			if (checked) {
				this.checked = true;
			}
		}
		// Leaving the map by more than the margin (500 px for type 19, 64 px otherwise, or 100 px
		// below the bottom) ends the entity through notifyMove with false, without an impact.
		short limit = (short) ((this.type == 19) ? 500 : 64);
		if (this.posX < -limit || this.posX > LevelLoader.mapWidth + limit || this.posY > LevelLoader.mapHeight + 100) {
			if (BattleScreen.dimScreen) {
				BattleScreen.dimScreen = false;
			}
			this.lastX = this.posX;
			this.lastY = this.posY;
			this.resetFlags();
			BattleScreen.itemMenu.notifyMove(this, false, this.posX, this.posY, this.lastX, this.lastY, this.slot);
			return;
		}
		// One path point per tick; the lines below run only on the tick spent at the last point.
		if (this.pathIndex < this.pathXs.length - 1) {
			++this.pathIndex;
			return;
		}
		if (this.type == 28) {
			this.expiring = true;
			this.animated = true;
			return;
		}
		// Type 26 at its end enters the return stage 4 when shots other than the last remain;
		// otherwise itemMenu goes back to stage 1.
		if (this.type == 26) {
			if (Hero.shotsLeft != 1) {
				this.reversing = true;
				BattleScreen.itemMenu.stage = 4;
			} else {
				BattleScreen.itemMenu.stage = 1;
			}
		}
		this.applyEffect();
	}


	/**
	 * Resolves the entity at its current position: a nearby player may recoil, then the first
	 * matching type branch plays its impact. Unless the type is 15, it reports to
	 * itemMenu.notifyMove.
	 */
	private void applyEffect()
	{
		// check for a player that got hit on the way
		if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30) {
			// Types 5, 6, 22 and 30 skip the recoil check.
			for (int i = 0; i < PlayerRoster.players.length; ++i) {
				if (PlayerRoster.players[i] != null) {
					final int left = PlayerRoster.players[i].posX - 12;
					final int top = PlayerRoster.players[i].posY - 24;
					// A 34x34 box around the player: for a player at (100, 200) it covers x 83 to
					// 117 and y 171 to 205. Only the first player found recoils.
					if (GameMath.pointInRect(this.posX, this.posY, left - 5, top - 5, 34, 34)) {
						PlayerRoster.players[i]
								.startRecoil((PlayerRoster.players[i].direction != 0) ? 2 : 0);
						break;
					}
				}
			}
		}
		if (this.type == 34) {
			new Effect(this.posX, this.posY, (byte) 1);
		} else if (this.type == 4) {
			Hero.aimAt(this.posX, this.posY);
		} else if (this.type == 14) {
			Hero.markPosition(this.posX, this.posY);
		} else if (this.type == 13) {
			Hero.placeAt(this.posX, this.posY);
		} else if (this.type == 23) {
			Hero.dropBomb();
		} else if (this.type == 16) {
			new Effect(this.posX, this.posY, (byte) 0);
			BattleScreen.itemMenu.onHole(this.posX, this.posY);
		} else if (this.type == 17) {
			if (this.armed) {
				BattleScreen.itemMenu.onRelease(this.posX, this.posY);
			}
			new Effect(this.posX, this.posY, (byte) 0);
			BattleScreen.arena.onHit(this.posX, this.posY, this.type);
		} else if (this.type == 26) {
			if (this.reversing) {
				Hero.release();
			}
			new Effect(this.posX, this.posY, (byte) 0);
			BattleScreen.arena.onHit(this.posX, this.posY, type);
		} else if (this.type == 28) {
			Hero.finish();
			new Effect(this.posX, this.posY, (byte) 0);
		} else if (this.type == 30) {
			new Effect(this.posX, this.posY, (byte) 1);
		} else if (this.type != 5 && this.type != 36) {
			if (this.type == 8 || type == 56) {
				// the web stays on the map as an object
				LevelLoader.addEntry(new MapObject(objectCount++, this.posX - 21, this.posY - 20, MapObject.webType, true));
				new Effect(this.posX, this.posY, (byte) 1);
			} else if (this.type == 57) {
				new Effect(this.posX, this.posY, (byte) 1);
			} else if (this.type != 53) {
				if (this.type == 47) {
					new Effect(this.posX, this.posY, (byte) 10);
					BattleScreen.arena.onHit(this.posX, this.posY, type);
				} else {
					BattleScreen.arena.onHit(this.posX, this.posY, this.type);
					// spread feeds randomMod when choosing particle 2 or 3 below; types 0, 3, 7,
					// 31 and 32 pass 2 instead of 3.
					int spread = 3;
					if (this.type == 0 || this.type == 7 || this.type == 3 || this.type == 31 || this.type == 32) {
						if (this.type == 31 || this.type == 32) {
							// Types 31 and 32 also hide the current player.
							PlayerRoster.getCurrentPlayer().visible = false;
						}
						spread = 2;
					}
					if (this.type == 31) {
						new Effect(this.posX - 30, this.posY + 5, (byte) 0);
						new Effect(this.posX, this.posY, (byte) 0);
						new Effect(this.posX + 30, this.posY + 5, (byte) 0);
						BattleScreen.particleSystem.spawn(this.posX - 30, this.posY + 5, (byte) 4);
						BattleScreen.particleSystem.spawn(this.posX, this.posY, (byte) 4);
						BattleScreen.particleSystem.spawn(this.posX + 30, this.posY + 5, (byte) 4);
						BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(4),
								GameMath.randomRange(-8, -5), (byte) 3);
						BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(3),
								GameMath.randomRange(-8, -4), (byte) 3);
						BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(2),
								GameMath.randomRange(-8, -4), (byte) 3);
					}
					// Two mirrored pairs of debris fly up and outward; type 19 uses particle 8
					// instead.
					for (int j = 0; j < 2; ++j) {
						byte particleType = (byte) ((GameMath.randomMod(spread) > 0) ? 2 : 3);
						if (this.type == 19) {
							particleType = 8;
						}
						BattleScreen.particleSystem.spawn(this.posX, this.posY,
								Math.abs(GameMath.randomMod(4)), -GameMath.randomRange(8, 10), particleType);
						BattleScreen.particleSystem.spawn(this.posX, this.posY,
								-Math.abs(GameMath.randomMod(4)), -GameMath.randomRange(8, 10), particleType);
					}
					if (this.type == 3) {
						new Effect(this.posX - 30, this.posY + 5, (byte) 0);
						new Effect(this.posX, this.posY, (byte) 0);
						new Effect(this.posX + 30, this.posY + 5, (byte) 0);
						BattleScreen.particleSystem.spawn(this.posX - 30, this.posY + 5, (byte) 4);
						BattleScreen.particleSystem.spawn(this.posX, this.posY, (byte) 4);
						BattleScreen.particleSystem.spawn(this.posX + 30, this.posY + 5, (byte) 4);
					} else if (this.type == 15) {
						new Effect(this.posX, this.posY + 20, (byte) 0);
						BattleScreen.particleSystem.spawn(this.posX, this.posY, (byte) 4);
					} else if (this.type != 13) {
						if (this.type == 19) {
							BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(4),
									GameMath.randomRange(-8, -5), (byte) 10);
						} else if (this.type == 22) {
							new Effect(this.posX - 30, this.posY + 5, (byte) 0);
							new Effect(this.posX, this.posY, (byte) 0);
							new Effect(this.posX + 30, this.posY + 5, (byte) 0);
							BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(4),
									GameMath.randomRange(-8, -5), (byte) 9);
						} else if (this.type == 35) {
							if (PlayerRoster.getCurrentPlayer().gunType != 15) {
								new Effect(this.posX - 15, this.posY + 15, (byte) 0);
								new Effect(this.posX + 15, this.posY + 15, (byte) 0);
							}
						} else if (this.type == 37) {
							BattleScreen.circleEffectActive = true;
							BattleScreen.explosionX = this.posX;
							BattleScreen.explosionY = this.posY;
						} else if (this.type == 40) {
							BattleScreen.flashActive = true;
							BattleScreen.flashX = this.posX;
							BattleScreen.flashY = this.posY;
						} else if (this.type == 54) {
							BattleScreen.shakeActive = true;
							BattleScreen.shakeX = this.posX;
							BattleScreen.shakeY = this.posY;
						} else if (this.type == 50) {
							BattleScreen.hitActive = true;
							BattleScreen.hitX = this.posX;
							BattleScreen.hitY = this.posY;
							Camera.shakeType = 2;
						} else if (this.type == 55) {
							BattleScreen.blastActive = true;
							BattleScreen.blastX = this.posX;
							BattleScreen.blastY = this.posY;
						} else if (this.type == 55) {
							new Effect(this.posX, this.posY, (byte) 15);
						} else if (this.type == 54) {
							new Effect(this.posX, this.posY, (byte) 14);
						} else if (this.type == 42) {
							// Type 42 adds one path from each player with gun type 16 and a state
							// other than 5 to the impact point.
							for (int n = 0; n < PlayerRoster.players.length; ++n) {
								final Character player = PlayerRoster.players[n];
								if (player != null && player.gunType == 16 && player.state != 5) {
									Hero.pathPoints.addElement(new Displacement(player.posX, player.posY,
											this.posX, this.posY));
								}
							}
							Hero.hasPath = true;
						} else if (this.type == 45) {
							// Type 45 draws a beam from the shooter's slot to the impact point and
							// flashes there.
							BattleScreen.particleSystem.addBeam(
									PlayerRoster.players[this.slot].posX,
									PlayerRoster.players[this.slot].posY,
									this.posX,
									this.posY,
									0);
							BattleScreen.flashActive = true;
							BattleScreen.flashX = this.posX;
							BattleScreen.flashY = this.posY;
						} else if (this.type == 43) {
							new Effect(this.posX, this.posY, (byte) 7);
						} else if (this.type == 44) {
							new Effect(this.posX, this.posY, (byte) 9);
						} else if (this.type == 48) {
							new Effect(this.posX, this.posY, (byte) 7);
						} else if (this.type == 51) {
							new Effect(this.posX, this.posY, (byte) 12);
						} else if (this.type != 53) {
							// In gameType 0 most types get one explosion; other modes use per-type
							// explosions and always shake the camera.
							if (BattleScreen.itemMenu.gameType == 0) {
								if (this.type == 49) {
									new Effect(this.posX, this.posY, (byte) 9);
								} else {
									new Effect(this.posX, this.posY, (byte) 0);
									BattleScreen.particleSystem.spawn(this.posX, this.posY, (byte) 4);
								}
							} else {
								if (this.type == 0) {
									new Effect(this.posX, this.posY, (byte) 0);
									// Type 0 in these modes explodes three times, 35 px apart.
									new Effect(this.posX - 35, this.posY, (byte) 0);
									new Effect(this.posX + 35, this.posY, (byte) 0);
								} else if (this.type == 10) {
									new Effect(this.posX, this.posY, (byte) 7);
								} else if (this.type == 49) {
									// Type 49 in these modes adds three paths from random x inside
									// the view at y 0 down to the impact point.
									for (int k = 0; k < 3; ++k) {
										Hero.pathPoints.addElement(new Displacement(
												GameMath.randomRange(Camera.x,
														GameCanvas.viewBase + Camera.x),
												0,
												this.posX,
												this.posY));
									}
									Hero.hasPath = true;
									new Effect(this.posX, this.posY, (byte) 0);
								} else if (this.type != 20 && this.type != 9) {
									new Effect(this.posX, this.posY, (byte) 0);
									BattleScreen.particleSystem.spawn(this.posX, this.posY, (byte) 4);
								} else {
									new Effect(this.posX, this.posY, (byte) 7);
								}
								Camera.shakeType = 2;
							}
						}
					}
					SoundManager.play((byte) 0);
				}
			}
		} else {
			// types 5 and 36 carry the shooter to the impact point
			PlayerRoster.setPosition(this.slot, (short) this.posX, (short) this.posY);
			// The shooter lands at the impact point and leaves aiming.
			PlayerRoster.players[slot].moving = true;
			PlayerRoster.players[slot].aiming = false;
			// A free landing plays Effect 1; a stuck landing resets the gun type 13 or 14 states
			// instead.
			if (!PlayerRoster.getCurrentPlayer().stuck) {
				new Effect(this.posX, this.posY, (byte) 1);
			} else {
				if (PlayerRoster.getCurrentPlayer().gunType == 13) {
					PlayerRoster.getCurrentPlayer().rotation = 0;
					PlayerRoster.getCurrentPlayer().pathCount = 8;
					BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(4),
							GameMath.randomRange(-8, -5), (byte) 3);
					BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(3),
							GameMath.randomRange(-8, -4), (byte) 3);
					BattleScreen.particleSystem.spawn(this.posX, this.posY, GameMath.randomMod(2),
							GameMath.randomRange(-8, -4), (byte) 3);
				}
				if (PlayerRoster.getCurrentPlayer().gunType == 14) {
					PlayerRoster.getCurrentPlayer().flagged = false;
					PlayerRoster.getCurrentPlayer().blocked = false;
				}
			}
		}
		// Type 15 reports itself from update() at step 26, after its repeated effects.
		if (this.type != 15) {
			BattleScreen.itemMenu.notifyMove(this, true, this.posX, this.posY, this.lastX, this.lastY, this.slot);
		}
		// If a character is busy, positions are copied once and the flag is cleared.
		if (Character.busy) {
			PlayerRoster.copyPositions();
			Character.busy = false;
		}
	}

	/**
	 * These are the types whose applyEffect() branch hands over to Hero or itemMenu without
	 * arena.onHit.
	 */
	public static boolean isSpecialType(final int i) {
		return i == 4 || i == 14 || i == 16 || i == 23 || i == 28;
	}

	/**
	 * Types whose tick count is compared with itemMenu.forceTime in update().
	 */
	public static boolean isMarkerType(final int i) {
		return i == 17 || i == 19;
	}

	/**
	 * With false, frames move forward and wrap at frameCount; types 3, 4 and 20 take their frame
	 * from BattleScreen.frameCount instead, so frameCount 6 gives 6 / 2 % 2 = 1. With true, frames
	 * step back and wrap from below 0 to the last frame.
	 */
	private void animate(final boolean b) {
		if (!b) {
			if (this.type == 3) {
				this.frame = BattleScreen.frameCount / 2 % 2;
			} else if (this.type == 4) {
				this.frame = BattleScreen.frameCount / 2 % 2;
			} else if (this.type == 20) {
				this.frame = BattleScreen.frameCount / 2 % 2;
			} else if (this.type != 55 || GameCanvas.tick % 2 == 0) {
				// type 55 advances only every second tick
				++this.frame;
			}
			if (this.frame == this.anim.frameCount) {
				this.frame = 0;
			}
		} else if (this.frame < 0) {
			this.frame = this.anim.frameCount - 1;
		} else {
			if (this.type == 4) {
				this.frame = BattleScreen.frameCount / 2 % 2;
				return;
			}
			--this.frame;
		}
	}

	/**
	 * Spawns particle b only when the timer passes 3, so every fourth call; hasTrail and smoking
	 * share this timer.
	 */
	private void emitParticle(final byte b) {
		++this.frameTimer;
		if (this.frameTimer > 3) {
			BattleScreen.particleSystem.spawn(this.posX, this.posY, b);
			this.frameTimer = 0;
		}
	}

	/**
	 * Draw order: nothing for invisible entities or type 31, then the blocked overlay, then
	 * staticImage, anim, image or the type 15 beam, and finally the type 49 lines.
	 */
	public final void paint(final Graphics g) {
		// hidden entity check
		if (invisible) {
			return;
		}
		if (type != 31) {
			if (reachedGoal) {
				this.spriteFrame++;
				if (spriteFrame == 5) {
					spriteFrame = 0;
				}
				// blockedImage is a vertical strip of 32x32 frames centred on the entity.
				g.drawRegion(GameEntity.blockedImage, 0, 32 * spriteFrame, 32, 32, 0, posX, posY,
						3);
			}
			if (this.staticImage != null) {
				GameCanvas.drawRotated(
						this.staticImage, this.rotation, g, this.posX, this.posY,
						true);
			} else {
				if (this.anim != null) {
					if (this.type == 2 || this.type == 11) {
						if (this.type == 2) {
							this.anim.drawFrame(g, this.frame, this.posX, this.posY, 0, 3,
									this.variant, 2);
						} else {
							if (this.type == 11) {
								this.anim.drawFrame(g, this.frame, this.posX, this.posY, 0, 3,
										this.variant, 4);
							}
						}
					} else {
						this.anim.drawRotated(this.frame, this.posX, this.posY, this.direction, 3,
								g);
					}
				} else {
					if (this.image != null) {
						// these sprites stack one square frame per variant
						if ((this.type >= 0 && this.type <= 8) || this.type == 49) {
							// Frame y is variant times the width, so each variant is a square cut
							// from the strip.
							g.drawRegion(this.image, 0, this.variant * this.image.getWidth(),
									this.image.getWidth(), this.image.getWidth(), 0, this.posX,
									this.posY, 3);
						} else {
							g.drawImage(this.image, this.posX, this.posY, 3);
						}
					} else {
						// beam from the top of the map down to the entity, narrowing over time
						if (!this.isBar) {
							// The beam is 20 px wide, centred on posX, running from y -500 down to
							// 20 px below the entity. Its four nested bands drop one by one at
							// steps 15, 17 and 20, and nothing is drawn from step 23.
							final int n = this.posX - 10;
							final int n2 = -500;
							if (this.animStep < 15) {
								g.setColor(16771821);
								g.fillRect(n, n2, 20, this.posY + 20 - n2);
								g.setColor(16756407);
								g.fillRect(n + 2, n2, 16, this.posY + 20 - n2);
								g.setColor(16737907);
								g.fillRect(n + 5, n2, 10, this.posY + 20 - n2);
								g.setColor(15745615);
								g.fillRect(n + 8, n2, 4, this.posY + 20 - n2);
							}
							if (this.animStep >= 15 && this.animStep < 17) {
								g.setColor(16771821);
								g.fillRect(n + 3, n2, 14, this.posY + 20 - n2);
								g.setColor(16737907);
								g.fillRect(n + 5, n2, 10, this.posY + 20 - n2);
								g.setColor(15745615);
								g.fillRect(n + 8, n2, 4, this.posY + 20 - n2);
							}
							if (this.animStep >= 17 && this.animStep < 20) {
								g.setColor(16771821);
								g.fillRect(n + 6, n2, 8, this.posY + 20 - n2);
								g.setColor(15745615);
								g.fillRect(n + 8, n2, 4, this.posY + 20 - n2);
							}
							if (this.animStep >= 20 && this.animStep < 23) {
								g.setColor(16771821);
								g.fillRect(n + 8, n2, 4, this.posY + 20 - n2);
							}
						}
					}
				}
			}
			// Only type 49 continues, and only after lineDone.
			if (this.type != 49) {
				return;
			}
			if (!this.lineDone) {
				return;
			}
			final int color = (BattleScreen.itemMenu.gameType == 1) ? 718162 : this.pixelColor;
			// paint() drives this animation and the camera: each frame the first line grows by the
			// drift until its end rises above targetY, then snaps to the target. From (100, 400)
			// with target (300, 150) and drift (5, -10), frame 26 reaches y 140 and snaps to
			// offset (200, -250). The second line then grows until it reaches the last path y,
			// which resolves the entity.
			if (!this.reachedTarget) {
				this.offsetX += GameEntity.driftX;
				this.offsetY += GameEntity.driftY;
				BattleScreen.controller.followPosition(this.pathXs[0] + this.offsetX,
						this.pathYs[0] + this.offsetY);
				if (this.pathYs[0] + this.offsetY < this.targetY) {
					this.offsetX = this.targetX - this.pathXs[0];
					this.offsetY = this.targetY - this.pathYs[0];
					this.reachedTarget = true;
				}
			} else {
				this.targetOffsetX += GameEntity.driftX;
				this.targetOffsetY += GameEntity.driftY;
				BattleScreen.controller.followPosition(this.targetX + this.targetOffsetX,
						this.targetY - this.targetOffsetY);
				if (this.targetY - this.targetOffsetY >= this.pathYs[this.pathYs.length - 1]) {
					this.posX = this.pathXs[this.pathXs.length - 1];
					this.posY = this.pathYs[this.pathYs.length - 1];
					this.applyEffect();
				}
			}
			if (BattleScreen.mode != 2) {
				for (int i = 0; i < this.lineWidth; ++i) {
					if (i < this.lineWidth / 2 + this.lineWidth / 4
							&& i > this.lineWidth / 2 - this.lineWidth / 4) {
						g.setColor(16777215);
					} else {
						g.setColor(color);
					}
					g.drawLine(this.pathXs[0] - this.lineWidth / 2 + i, this.pathYs[0],
							this.pathXs[0] - this.lineWidth / 2 + i + this.offsetX,
							this.pathYs[0] + this.offsetY);
				}
				for (int j = 0; j < this.lineWidth; ++j) {
					if (j < this.lineWidth / 2 + this.lineWidth / 4
							&& j > this.lineWidth / 2 - this.lineWidth / 4) {
						g.setColor(16777215);
					} else {
						g.setColor(color);
					}
					g.drawLine(this.targetX - this.lineWidth / 2 + j, this.targetY,
							this.targetX - this.lineWidth / 2 + j + this.targetOffsetX,
							this.targetY - this.targetOffsetY);
				}
				return;
			}
			g.setColor(color);
			g.drawLine(this.pathXs[0], this.pathYs[0], this.pathXs[0] + this.offsetX,
					this.pathYs[0] + this.offsetY);
			g.setColor(color);
			g.drawLine(this.targetX, this.targetY, this.targetX + this.targetOffsetX,
					this.targetY - this.targetOffsetY);
		}
	}

	/** Walks the line from (x1, y1) to (x2, y2) and returns the first solid point, or null. */
	public static int[] lineTrace(int x1, int y1, final int x2, final int y2) {
		// A Bresenham-style walk that tests every point, both ends included. From (0,0) to (4,2)
		// it tests (0,0), (1,1), (2,1), (3,2) and (4,2). Equal ends test only the start.
		final int dx = x2 - x1;
		final int dy = y2 - y1;
		int diagStepX = 0;
		int diagStepY = 0;
		int straightStepX = 0;
		int straightStepY = 0;
		if (dx < 0) {
			straightStepX = -1;
			diagStepX = -1;
		} else {
			if (dx > 0) {
				straightStepX = 1;
				diagStepX = 1;
			}
		}
		if (dy < 0) {
			diagStepY = -1;
		} else {
			if (dy > 0) {
				diagStepY = 1;
			}
		}
		int longest = Math.abs(dx);
		int shortest = Math.abs(dy);
		// When y changes at least as much as x, y becomes the major axis, so a straight step moves
		// y only.
		if (longest <= shortest) {
			longest = Math.abs(dy);
			shortest = Math.abs(dx);
			if (dy < 0) {
				straightStepY = -1;
			} else {
				if (dy > 0) {
					straightStepY = 1;
				}
			}
			straightStepX = 0;
		}
		// error starts at half the major length, so diagonal steps fall evenly along the line.
		int error = longest >> 1;
		for (int step = 0; step <= longest; ++step) {
			if (LevelLoader.hitTest(x1, y1)) {
				return new int[]{x1, y1};
			}
			error += shortest;
			if (error >= longest) {
				error -= longest;
				x1 += diagStepX;
				y1 += diagStepY;
			} else {
				x1 += straightStepX;
				y1 += straightStepY;
			}
		}
		return null;
	}

	/**
	 * Releases the shared sprites and resets counters; objectCount goes to 0 here but to 200 in
	 * cinitclone(). cinitclone() has to run again before new entities are created or painted,
	 * since init() and paint() read these images.
	 */
	public static void clears() {
		bombImage = null;
		specialBulletImage = null;
		grenadeImage = null;
		webImage = null;
		chainImage = null;
		blockedImage = null;
		rocketImage = null;
		gaBullImage = null;
		goldEggImage = null;
		eggImage = null;
		ratBulletImage = null;
		meteorImage = null;
		missileImage = null;
		holeImage = null;
		knifeImage = null;
		knife2Image = null;
		starImage = null;
		liquidImage = null;
		bulletImage = null;
		boomerangImage = null;
		gunIconImage = null;
		bigMissileImage = null;
		laserImage = null;
		acidImage = null;
		cannonImage = null;
		tileData = null;
		objectCount = 0;
		driftX = 0;
		driftY = 0;
	}

	static {
		// On first use of the class it registers with Static and loads the shared sprites.
		Static.regClass(19);
		cinitclone();
	}
}
