/*
 * Models one moving game entity, such as a shot, thrown item or beam, that walks a precomputed
 * path of points held in xs and ys, one point per call to update. A constructor calls init, which
 * picks how the entity is drawn from its type and sets behaviour flags. It also fires launch side
 * effects, and for some types it runs destroy at once. update moves along the path, emits
 * particles, advances animation and runs per-type logic. When the path ends or the entity leaves
 * the level, destroy or notifyMove hands it back to GameScreen.itemControl. render draws the
 * current state. Static images are loaded once by the static initializer and released by clears.
 * The static lineDx and lineDy are read by both update and render for the type 49 beam.
 */
package game3;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import game3.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEntity {
	/**
	 * Current draw position. update overwrites it from xs/ys[index] at the start of every call, so
	 * any other change lasts only until the next update.
	 */
	private int posX;
	private int posY;
	/**
	 * Set only when the entity leaves the level bounds, and then equal to posX/posY. They are
	 * passed to notifyMove together with the current position.
	 */
	private int lastX;
	private int lastY;

	/**
	 * Counter that update advances each call for the non-solid type 15. It drives the shrinking
	 * column stages in render and the notifyMove call at 26.
	 */
	private int phase;
	/**
	 * Sprite row passed to SpriteSheet.draw. setFacing sets it to 0 or 2, and the type 37 heading
	 * logic sets it to 0 or 3.
	 */
	private int animRow;
	/**
	 * Type 26 only: set at path end when more than one player is counted, so destroy calls
	 * InputControl.resetTo. clearFlags resets it.
	 */
	private boolean fireAgain;
	/**
	 * Type 17 only: set when ageTicks reaches itemControl.forceTicks, so destroy calls dropAt.
	 */
	private boolean marked;
	/**
	 * Type 28 only: once set at path end, tickTimer counts 20 updates and then destroys.
	 */
	private boolean timerActive;
	/**
	 * Index into UnitManager.players of the unit that owns this entity. Types 5, 36 and 45 index
	 * players with it directly.
	 */
	private byte ownerIndex;
	/**
	 * Beam colour for type 49, read in init from the ARGB pixel at index 5 of the level frame.
	 */
	private int pixelColor;
	private boolean rotates;
	private boolean swings;
	private Image image;
	private SpriteSheet sprite;
	/**
	 * Sprite frame index, set by animate, by the rotation logic or by the type 48 route logic.
	 */
	private int frame;
	/**
	 * Counter used by emitEffect to space out particle spawns.
	 */
	private int tick;
	/**
	 * Emit wind effect 0 every fourth update.
	 */
	private boolean animate;
	private boolean glow;
	private boolean pulse;
	/**
	 * Emit wind effect 1 every fourth update.
	 */
	private boolean spins;
	/**
	 * Advance sprite frames forward each update; animate then needs a non-null sprite.
	 */
	private boolean animated;
	private boolean sweeping;
	/**
	 * Step sprite frames backward instead; flagItem chooses between this and animated.
	 */
	private boolean pendingAnim;
	/**
	 * Latches after the first successful Level.checkHit, so each entity reports at most one hit.
	 */
	private boolean sparked;
	private boolean blink;
	/**
	 * False only for type 15, which has no image and is drawn as a coloured column in render.
	 */
	private boolean solid;
	private boolean effect;
	private boolean trail;
	/**
	 * Set when the entity passes exactly through Unit.shotOffsetX/Y. render then overlays the
	 * burst strip from the image no.
	 */
	private boolean reachedTarget;
	/**
	 * Burst strip frame, 0..4, advanced once per render while reachedTarget is set.
	 */
	private int burstCount;
	/**
	 * For type 48, the Oscillator points on the path where a route animation starts; empty for
	 * other types when built by setWaypoints.
	 */
	private Vector waypoints;
	/**
	 * Image drawn rotated by angle. When set, it takes precedence over sprite and image in render.
	 */
	private Image frameImage;
	/**
	 * Selects the frame of a multi-level image through GameCanvas.getFrame, or the variant in
	 * drawVariant. It stays 0 unless the five-argument constructor sets it.
	 */
	private int level;
	/**
	 * Type 49 corner point of the beam. It is first the point with the smallest y, then the
	 * second-to-last path point once update reaches it.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Pixel width of each type 49 beam leg, drawn as this many adjacent lines.
	 */
	private int lineWidth;
	/**
	 * False while render grows the first beam leg, true while it grows the second.
	 */
	private boolean reachedEnd;
	/**
	 * Type 49 counts updates at the corner point; after 10 it sets finished.
	 */
	private int hitTimer;
	/**
	 * Current length of the first beam leg relative to xs[0]/ys[0].
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Per-render growth of the type 49 beam, shared by all entities. update only holds a beam at
	 * its corner when both are non-zero.
	 */
	public static int lineDx;
	public static int lineDy;
	/**
	 * Angle between the last two positions for type 37, used to choose its sprite row and exhaust
	 * side.
	 */
	public int heading;
	/**
	 * swing state: the sweep direction flips after every three calls, and the step is 4 on the
	 * first call and 2 after.
	 */
	private boolean swingDir;
	private int swingAngle;
	private int swingCount;
	private int swingStep = 4;
	/**
	 * Shared tick counter used by tickBurn, tickTimer, tickRise and the timed-type check in
	 * update.
	 */
	private int ageTicks;
	/**
	 * Next entry of waypoints that type 48 is waiting to reach.
	 */
	private int waypointIdx;
	/**
	 * Base sprite frame for type 48; it grows by 4 each time a waypoint is reached.
	 */
	private int frameTotal;
	/**
	 * Counts updates while routeActive; at 3 the route animation ends.
	 */
	private int frameTick;
	/**
	 * Type 49: set after the beam has waited 10 updates at its corner; render draws the beam only
	 * while it is set.
	 */
	private boolean finished;
	private boolean routeActive;
	private int routeFrame;
	private int routeRow;
	/**
	 * Suppresses all drawing. init sets it for type 36 when the current player uses gun types 13
	 * or 14.
	 */
	private boolean hidden;
	/**
	 * Last rotation from GameUtil.angleOf, used by drawRotated for frameImage.
	 */
	private int angle;
	public byte type;
	/**
	 * Reset to null by cinitclone and clears.
	 */
	public static byte[] dataCache;
	/**
	 * Path points. The arrays are kept as given, and index selects the current one.
	 */
	public short[] xs;
	public short[] ys;
	public int index;
	/**
	 * Current length of the second beam leg relative to targetX/targetY; its y part is subtracted
	 * when drawn.
	 */
	private int endOffX;
	private int endOffY;
	/**
	 * Id source for Crater obstacles made by web impacts. It starts at 200 after cinitclone and at
	 * 0 after clears.
	 */
	public static int idCounter;
	public static Image rocketImage;
	public static Image gunIconImage;
	private static Image bombImage;
	private static Image bulletImage;
	private static Image grenadeImage;
	private static Image webImage;
	private static Image chuoiImage;
	private static Image gaBullImage;
	private static Image trungvangImage;
	private static Image trungImage;
	private static Image chuotBullImage;
	private static Image thienthachImage;
	private static Image danImage;
	private static Image missile13Image;
	private static Image khoangImage;
	private static Image daodatImage;
	private static Image daodat2Image;
	private static Image saobangImage;
	private static Image chatlongImage;
	private static Image boomerangImage;
	private static Image bigMissileImage;
	private static Image laserImage;
	private static Image axitImage;
	private static Image cannonImage;

	/**
	 * Loads every static image. The MapLoader images come from the "/item/item" source. The burst
	 * strip and the axit image are loaded directly from resources; if the first of those two
	 * throws, the second is skipped too, and both stay null. The method then resets dataCache and
	 * sets idCounter to 200.
	 */
	public static void cinitclone() {
		MapLoader ml = new MapLoader("/item/item");
		bombImage = ml.loadImage("bomb.png");
		bulletImage = ml.loadImage("specialbullet.png");
		grenadeImage = ml.loadImage("grenade.png");
		webImage = ml.loadImage("web.png");
		chuoiImage = ml.loadImage("chuoi2.png");
		gaBullImage = ml.loadImage("gaBull2.png");
		rocketImage = ml.loadImage("rocket2.png");
		trungvangImage = ml.loadImage("trungvang.png");
		trungImage = ml.loadImage("trung2.png");
		chuotBullImage = ml.loadImage("chuotBull.png");
		thienthachImage = ml.loadImage("thienthach.png");
		danImage = ml.loadImage("dan.png");
		missile13Image = ml.loadImage("13Missile.png");
		khoangImage = ml.loadImage("khoang.png");
		daodatImage = ml.loadImage("daodat.png");
		daodat2Image = ml.loadImage("daodat2.png");
		saobangImage = ml.loadImage("saobang.png");
		gunIconImage = ml.loadImage("gunIcon.png");
		bigMissileImage = ml.loadImage("bigMissile.png");
		laserImage = ml.loadImage("laser.png");
		cannonImage = ml.loadImage("cannon.png");
		chatlongImage = ml.loadImage("chatlong.png");
		boomerangImage = ml.loadImage("boomerang-big.png");
		try {
			no = Image.createImage((String) "/effect/no.png");
			axitImage = Image.createImage((String) "/item/axit.png");

		} catch (IOException e) {
			// missing images stay null
		}
		GameEntity.dataCache = null;
		idCounter = 200;
	}

	/**
	 * Burst strip drawn while reachedTarget is set: 32x32 frames stacked vertically, with frame n
	 * at y = 32 * n.
	 */
	private static Image no;

	/**
	 * Sets the shared defaults and then calls init; level stays 0. The default block is repeated
	 * in the other two constructors and must run before init, which overrides some flags per type.
	 */
	public GameEntity(final byte type, final short[] arrx, final short[] arry, final byte id) {
		this.lineWidth = 10;
		this.animRow = 0;
		this.fireAgain = false;
		this.marked = false;
		this.timerActive = false;
		this.rotates = false;
		this.swings = false;
		this.image = null;
		this.sprite = null;
		this.frame = 0;
		this.tick = 0;
		this.animate = false;
		this.glow = false;
		this.pulse = false;
		this.spins = false;
		this.animated = false;
		this.sweeping = false;
		this.pendingAnim = false;
		this.blink = false;
		this.solid = true;
		this.effect = false;
		this.trail = false;
		this.reachedTarget = false;
		this.burstCount = 0;
		this.hidden = false;
		this.angle = 0;
		this.index = 0;
		this.init(type, arrx, arry, id);
	}

	/**
	 * Same as the first constructor, but level is set before init, so GameCanvas.getFrame and
	 * drawVariant pick that level's frame.
	 */
	public GameEntity(final byte type, final short[] arrx, final short[] arry, final byte id, final int level) {
		this.lineWidth = 10;
		this.animRow = 0;
		this.fireAgain = false;
		this.marked = false;
		this.timerActive = false;
		this.rotates = false;
		this.swings = false;
		this.image = null;
		this.sprite = null;
		this.frame = 0;
		this.tick = 0;
		this.animate = false;
		this.glow = false;
		this.pulse = false;
		this.spins = false;
		this.animated = false;
		this.sweeping = false;
		this.pendingAnim = false;
		this.blink = false;
		this.solid = true;
		this.effect = false;
		this.trail = false;
		this.reachedTarget = false;
		this.burstCount = 0;
		this.hidden = false;
		this.angle = 0;
		this.index = 0;
		this.level = level;
		this.init(type, arrx, arry, id);
		
	}

	/**
	 * Builds a type 48 style entity: init runs first so type is set, and then setWaypoints records
	 * the route points from posx/posy.
	 */
	public GameEntity(final byte type, final short[] arrx, final short[] arry, final byte id, final short[] posx, final short[] posy) {
		this.lineWidth = 10;
		this.animRow = 0;
		this.fireAgain = false;
		this.marked = false;
		this.timerActive = false;
		this.rotates = false;
		this.swings = false;
		this.image = null;
		this.sprite = null;
		this.frame = 0;
		this.tick = 0;
		this.animate = false;
		this.glow = false;
		this.pulse = false;
		this.spins = false;
		this.animated = false;
		this.sweeping = false;
		this.pendingAnim = false;
		this.blink = false;
		this.solid = true;
		this.effect = false;
		this.trail = false;
		this.reachedTarget = false;
		this.burstCount = 0;
		this.hidden = false;
		this.angle = 0;
		this.index = 0;
		this.init(type, arrx, arry, id);
		this.setWaypoints(posx, posy);
	}

	/**
	 * xs and ys must be non-empty, since the start position is read from index 0. The switch
	 * decides how render draws the entity: a rotated frameImage, a SpriteSheet or a plain image,
	 * plus the behaviour flags. The code after it then runs launch side effects that touch the
	 * camera, the current player, particles and sound. For types 31, 32 and 35, destroy runs here,
	 * so their impact happens during construction.
	 */
	private void init(final byte type, final short[] xs, final short[] ys, final byte id) {
		this.type = type;
		this.ownerIndex = id;
		this.xs = xs;
		this.ys = ys;
		this.posX = xs[0];
		this.posY = ys[0];
		this.frameImage = null;
		final byte type2 = type;
		switch (type2) {
		case 0:
			// Several cases test itemControl.mode for 0 and 1 separately. With any other mode
			// neither branch runs, and the entity keeps the constructor defaults.
			if (GameScreen.itemControl.mode == 0) {
				this.image = Loadout.images[0];
				this.glow = true;
				this.sprite = null;
			}
			if (GameScreen.itemControl.mode == 1) {
				this.pulse = true;
				this.sprite = new SpriteSheet(GameEntity.cannonImage, 14, 14);
				this.animated = true;
				this.image = null;
			}
			break;
		case 1: {
			this.frameImage = GameCanvas.getFrame(Loadout.images[1], this.level);
			this.rotates = true;
			this.animate = true;
			break;
		}
		case 2: {
			if (GameScreen.itemControl.mode == 0) {
				(this.sprite = new SpriteSheet(Loadout.images[2], 16, 16)).frameCount = 2;
				this.animated = true;
			}
			if (GameScreen.itemControl.mode == 1) {
				(this.sprite = new SpriteSheet(Loadout.images[2], 16, 16)).frameCount = 2;
				this.animated = true;
			}
			break;
		}
		case 3: {
			this.sprite = new SpriteSheet(GameEntity.bombImage, 24, 24);
			this.animated = true;
			this.spins = true;
			break;
		}
		case 4:
		case 16: {
			this.sprite = new SpriteSheet(GameEntity.bulletImage, 32, 32);
			this.animate = true;
			this.animated = true;
			break;
		}
		case 5:
		case 36: {
			this.sprite = new SpriteSheet(GameEntity.bulletImage, 32, 32);
			// A paused current player leaves type 5/36 without the animate effect; the sprite is
			// still set.
			if (!UnitManager.getCurrentPlayer().paused) {
				this.animate = true;
				break;
			}
			break;
		}
		case 6: {
			(this.sprite = new SpriteSheet(Loadout.images[5], 20, 20)).frameCount = 4;
			this.animated = true;
			break;
		}
		case 7:
		case 31: {
			this.sprite = new SpriteSheet(GameEntity.grenadeImage, 8);
			// Chooses forward or reverse animation by which side of the current player the entity
			// starts on.
			this.flagItem();
			this.animate = true;
			break;
		}
		case 8:
		case 56: {
			this.sprite = new SpriteSheet(GameEntity.webImage, 12, 12);
			this.flagItem();
			this.animate = true;
			break;
		}
		case 9: {
			if (GameScreen.itemControl.mode == 0) {
				final Image imd = GameCanvas.getFrame(Loadout.images[3], this.level);
				this.sprite = new SpriteSheet(imd, 4);
			}
			if (GameScreen.itemControl.mode == 1) {
				this.sprite = new SpriteSheet(GameEntity.chuoiImage, 4);
			}
			this.setFacing();
			this.animated = true;
			break;
		}
		case 10: {
			if (GameScreen.itemControl.mode == 0) {
				this.frameImage = GameCanvas.getFrame(Loadout.images[4], this.level);
				this.rotates = true;
			}
			if (GameScreen.itemControl.mode == 1) {
				this.frameImage = GameCanvas.getFrame(Loadout.images[4], this.level);
				this.rotates = true;
				this.pulse = true;
			}
			break;
		}
		case 11: {
			if (GameScreen.itemControl.mode == 0) {
				(this.sprite = new SpriteSheet(Loadout.images[5], 20, 20)).frameCount = 4;
				this.spins = true;
				this.animated = true;
			}
			if (GameScreen.itemControl.mode == 1) {
				// Mode 1 forces level 0, so the later drawVariant call for type 11 uses the first
				// variant whatever level was passed.
				this.level = 0;
				this.sprite = new SpriteSheet(GameEntity.danImage, 18, 18);
				this.animate = true;
				this.animated = true;
			}
			break;
		}
		case 12: {
			(this.sprite = new SpriteSheet(Loadout.images[5], 20, 20)).frameCount = 4;
			this.spins = true;
			this.animated = true;
			break;
		}
		case 13:
			this.effect = true;
			break;
		case 14:
		case 40:
			this.sweeping = true;
			break;
		case 15:
			this.blink = true;
			this.solid = false;
			break;
		case 17:
		case 18:
			if (GameScreen.itemControl.mode == 0) {
				final Image imd2 = GameCanvas.getFrame(Loadout.images[8], this.level);
				this.sprite = new SpriteSheet(imd2, 8);
			}
			if (GameScreen.itemControl.mode == 1) {
				final Image imd2 = GameCanvas.getFrame(Loadout.images[8], this.level);
				this.sprite = new SpriteSheet(imd2, 8);
				this.pulse = true;
			}
			this.animated = true;
			this.swings = true;
			break;
		case 19:
			if (GameScreen.itemControl.mode == 0) {
				this.frameImage = GameCanvas.getFrame(Loadout.images[6], this.level);
			}
			if (GameScreen.itemControl.mode == 1) {
				this.frameImage = GameEntity.gaBullImage;
				this.trail = true;
				this.glow = true;
			}
			this.rotates = true;
			break;
		case 20: {
			if (GameScreen.itemControl.mode == 0) {
				this.sprite = new SpriteSheet(GameEntity.trungvangImage, 12, 11);
			}
			if (GameScreen.itemControl.mode == 1) {
				this.sprite = new SpriteSheet(GameEntity.trungImage, 20, 20);
			}
			this.animated = true;
			break;
		}
		case 21:
			if (GameScreen.itemControl.mode == 0) {
				final Image imd3 = GameCanvas.getFrame(Loadout.images[7], this.level);
				this.sprite = new SpriteSheet(imd3, 4);
				this.animated = true;
			}
			if (GameScreen.itemControl.mode == 1) {
				this.sprite = new SpriteSheet(GameEntity.boomerangImage, 4);
				this.animated = true;
				this.pulse = true;
			}
			break;
		case 22:
			this.sprite = new SpriteSheet(GameEntity.chuotBullImage, 25, 13);
			this.animated = true;
			this.swings = true;
			break;
		case 23: {
			this.sprite = new SpriteSheet(GameEntity.saobangImage, 15, 15);
			this.animated = true;
			this.rotates = true;
			break;
		}
		case 24: {
			this.sprite = new SpriteSheet(GameEntity.thienthachImage, 27, 28);
			this.animated = true;
			break;
		}
		case 25: {
			this.sprite = new SpriteSheet(GameEntity.daodatImage, 16, 16);
			this.animated = true;
			break;
		}
		case 26:
		case 27:
		case 33: {
			this.frameImage = GameEntity.rocketImage;
			this.rotates = true;
			this.animate = true;
			break;
		}
		case 28: {
			this.sprite = new SpriteSheet(GameEntity.missile13Image, 23, 23);
			// Type 28 stays still until update reaches the end of its path and sets animated
			// together with timerActive.
			this.animated = false;
			break;
		}
		case 29: {
			this.frameImage = GameEntity.rocketImage;
			this.rotates = true;
			break;
		}
		case 30: {
			this.sprite = new SpriteSheet(GameEntity.khoangImage, 32, 32);
			this.animated = true;
			break;
		}
		case 32:
		case 41:
			this.image = null;
			this.animate = true;
			break;
		case 34:
			this.effect = true;
			break;
		case 37:
			this.sprite = new SpriteSheet(GameEntity.bigMissileImage, 18, 39);
			this.animated = true;
			break;
		case 43:
			this.image = Unit.bombImage;
			break;
		case 44:
			this.sprite = new SpriteSheet(GameEntity.laserImage, 19, 19);
			this.rotates = true;
			break;
		case 47:
			this.sprite = new SpriteSheet(GameEntity.axitImage, 15, 15);
			this.rotates = true;
			break;
		case 48:
			// No image and no animation flag: type 48 frames change only through the waypoint
			// route logic in update.
			this.sprite = new SpriteSheet(null, 14, 14);
			break;
		case 49: {
			final PrintStream out = System.out;
			new StringBuffer("[p] ID BULLET= ").append(this.level);
			this.image = Loadout.images[9];
			if (GameScreen.gameMode == 0) {
				this.glow = true;
			}
			// Samples one pixel of this level's frame as the beam colour. Index 5 in the row-major
			// ARGB array is pixel (5, 0) when the frame is at least 6 pixels wide.
			final Image fm = GameCanvas.getFrame(this.image, this.level);
			final int _w = fm.getWidth();
			final int _h = fm.getHeight();
			final int[] _argb = new int[_w * _h];
			fm.getRGB(_argb, 0, _w, 0, 0, _w, _h);
			this.pixelColor = _argb[5];
			break;
		}
		case 51:
		case 53:
			this.glow = true;
			break;
		case 52: {
			this.sprite = new SpriteSheet(GameEntity.daodat2Image, 24, 24);
			this.animated = true;
			break;
		}
		case 54: {
			this.sprite = new SpriteSheet(GameEntity.saobangImage, 15, 15);
			this.animated = true;
			this.rotates = true;
			break;
		}
		case 55: {
			this.sprite = new SpriteSheet(GameEntity.chatlongImage, 20, 20);
			this.animated = true;
			this.image = null;
			break;
		}
		case 57:
			this.effect = true;
			break;
		}
		// The beam corner starts at the first path point with the smallest y. update later
		// replaces it with the second-to-last point.
		if (this.type == 49) {
			final int[] coor = lowestPoint(xs, ys);
			this.targetX = coor[0];
			this.targetY = coor[1];
		}
		// Each new entity resets the camera mode. Types 31, 32 and 35 are destroyed at once, and
		// then mode 2 is requested unless the current player's gunType is 15.
		CameraControl.mode = 0;
		if (this.type == 31 || this.type == 32 || this.type == 35) {
			this.destroy();
			if (UnitManager.getCurrentPlayer().gunType != 15) {
				CameraControl.mode = 2;
			}
		}
		// For gun type 13 the current player gets a fixed shift. A type 36 shot also stores its
		// last path x in hitCount and is hidden.
		if (UnitManager.getCurrentPlayer().gunType == 13) {
			UnitManager.getCurrentPlayer().shiftX = -5;
			UnitManager.getCurrentPlayer().shiftY = 5;
			if (this.type == 36) {
				UnitManager.getCurrentPlayer().animTick = 1;
				UnitManager.getCurrentPlayer().hitCount = this.xs[this.xs.length - 1];
				this.hidden = true;
			}
		}
		if (UnitManager.getCurrentPlayer().gunType == 14 && this.type == 36) {
			UnitManager.getCurrentPlayer().hitCount = this.xs[this.xs.length - 1];
			UnitManager.getCurrentPlayer().invincible = true;
			this.hidden = true;
		}
		// Launch puff at the start point: an Effect in mode 1 (except types 11 and 18), otherwise
		// a wind spawn (except types 42 and 47).
		if (GameScreen.itemControl.mode == 1) {
			if (this.type != 11 && this.type != 18) {
				new Effect((int) xs[0], (int) ys[0], (byte) 0);
			}
		} else if (this.type != 42 && this.type != 47) {
			GameScreen.windControl.spawn((int) xs[0], (int) ys[0], (byte) 0);
		}
		if (this.type == 45) {
			GameCanvas.resetRequested = true;
			GameCanvas.resetCounter = 0;
		}
		Sound.play(1);
	}

	/**
	 * Builds waypoints from the given points, but only for type 48; any other type gets an empty
	 * vector. update compares each Oscillator's x/y with the exact path position.
	 */
	private void setWaypoints(final short[] xs, final short[] ys) {
		this.waypoints = new Vector();
		if (this.type == 48) {
			for (int i = 0; i < xs.length; ++i) {
				this.waypoints.addElement(new Oscillator((int) xs[i], (int) ys[i]));
			}
		}
		final PrintStream out = System.out;
		new StringBuffer("[p] POSTION LENGHT= ").append(this.waypoints.size());
	}

	/**
	 * Two passes: find the minimum y, then return the first point that has it. Example: ys {50,
	 * 30, 40, 30} gives min 30 and returns index 1 with its x. Empty arrays throw at ys[0].
	 */
	private static int[] lowestPoint(final short[] xs, final short[] ys) {
		short min = ys[0];
		for (int i = 1; i < ys.length; ++i) {
			if (ys[i] < min) {
				min = ys[i];
			}
		}
		for (int i = 0; i < ys.length; ++i) {
			if (ys[i] == min) {
				return new int[] { xs[i], ys[i] };
			}
		}
		return null;
	}

	/**
	 * Converts an item id into an entity type for the switch in init. Example: id 3 gives type 9,
	 * id 9 gives type 49. Ids 11 to 13 and any unlisted id fall back to type 0.
	 */
	public static byte mapItemType(final byte id) {
		switch (id) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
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

	/**
	 * Row 0 when strictly to the right of the current player, otherwise row 2; equal x counts as
	 * left.
	 */
	private void setFacing() {
		if (this.posX > UnitManager.getCurrentPlayer().x) {
			this.animRow = 0;
		} else {
			this.animRow = 2;
		}
	}

	/**
	 * To the right of the current player the frames run forward (animated), otherwise backward
	 * (pendingAnim).
	 */
	private void flagItem() {
		if (this.posX > UnitManager.getCurrentPlayer().x) {
			this.animated = true;
		} else {
			this.pendingAnim = true;
		}
	}

	/**
	 * Spawns a symmetric pair of wind effects on either side of posX/posY along
	 * InputControl.aimAngle, at distance swingAngle; >> 10 divides the product by 1024. Type 1
	 * adds an outer pair at twice the distance (>> 9). Trace from the start: swingAngle goes -4,
	 * -6, -8, then the direction flips and it goes -6, -4, -2, then -4, and so on, bouncing
	 * between -8 and -2.
	 */
	private void swing(final int type) {
		if (this.swingDir) {
			this.swingAngle += this.swingStep;
		} else {
			this.swingAngle -= this.swingStep;
		}
		this.swingStep = 2;
		final int x1 = this.posX + (GameUtil.cos(InputControl.aimAngle) * this.swingAngle >> 10);
		final int y1 = this.posY - (GameUtil.sin(InputControl.aimAngle) * this.swingAngle >> 10);
		final int x2 = this.posX - (GameUtil.cos(InputControl.aimAngle) * this.swingAngle >> 10);
		final int y2 = this.posY + (GameUtil.sin(InputControl.aimAngle) * this.swingAngle >> 10);
		GameScreen.windControl.spawn(x1, y1, (byte) ((type != 0) ? 13 : 7));
		GameScreen.windControl.spawn(x2, y2, (byte) ((type != 0) ? 13 : 7));
		if (type == 1) {
			GameScreen.windControl.spawn(this.posX + (GameUtil.cos(InputControl.aimAngle) * this.swingAngle >> 9),
					this.posY - (GameUtil.sin(InputControl.aimAngle) * this.swingAngle >> 9), (byte) 7);
			GameScreen.windControl.spawn(this.posX - (GameUtil.cos(InputControl.aimAngle) * this.swingAngle >> 9),
					this.posY + (GameUtil.sin(InputControl.aimAngle) * this.swingAngle >> 9), (byte) 7);
		}
		++this.swingCount;
		if (this.swingCount == 3) {
			this.swingCount = 0;
			this.swingDir = !this.swingDir;
		}
	}

	/**
	 * Each update, a terrain hit stamps a tile with this type and throws a particle. The entity is
	 * destroyed when it leaves the level width, goes below the level height or rises above y 100.
	 */
	private void tickBurn() {
		++this.ageTicks;
		if (GameScreen.map.hitsTerrain(this.posX, this.posY)) {
			GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(4), GameUtil.randomRange(-8, -5), (byte) 2);
			GameScreen.map.setTile(this.posX, this.posY, this.type);
		}
		if (this.posX < 0 || this.posX > Level.width || this.posY > Level.height || this.posY < 100) {
			this.destroy();
		}
	}

	/**
	 * Counts only after timerActive is set. On the 20th count it resets and destroys, so a type 28
	 * entity sits at its path end for 20 updates.
	 */
	private void tickTimer() {
		if (this.timerActive) {
			++this.ageTicks;
			if (this.ageTicks == 20) {
				this.ageTicks = 0;
				this.destroy();
			}
		}
	}

	/**
	 * Shifts posY by 2 for the rest of this update; update reloads the position from the path next
	 * time, so the shift does not build up.
	 */
	private void tickRise() {
		this.posY += 2;
		if (GameScreen.map.hitsTerrain(this.posX, this.posY)) {
			GameScreen.map.setTile(this.posX, this.posY - 5, this.type);
			GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(5), GameUtil.randomSigned(5), (byte) 2);
			GameScreen.windControl.spawnParticle(this.posX, this.posY, -GameUtil.randomSigned(5), GameUtil.randomSigned(5), (byte) 2);
		}
		++this.ageTicks;
		if (this.ageTicks == 0) {
			this.destroy();
		}
	}

	/**
	 * Called when the path is exhausted or the entity leaves the level. It undoes the type 26/17
	 * flags so destroy skips resetTo/dropAt, and sets itemControl.pending to 1.
	 */
	private void clearFlags() {
		if (this.type == 26) {
			this.fireAgain = false;
			GameScreen.itemControl.pending = 1;
		}
		if (this.type == 17) {
			this.marked = false;
			GameScreen.itemControl.pending = 1;
		}
	}

	/**
	 * Runs once per game tick. It loads the position for index, runs per-type and per-flag effects
	 * in a fixed order, and then either advances index by one or finishes. Early returns happen
	 * for the type 49 corner wait, the type 15 notify at phase 26, leaving the level, a normal
	 * step, and type 28 arming its timer. Only when the last point is reached with none of those
	 * does destroy run.
	 */
	public final void update() {
		// Previous position, kept so that movement direction and step length can be derived below.
		final int lastx = this.posX;
		final int lasty = this.posY;
		this.posX = this.xs[this.index];
		this.posY = this.ys[this.index];
		if (this.type == 49) {
			// Both lineDx and lineDy must be non-zero to hold the beam at its corner. If either is
			// zero, type 49 is destroyed as soon as it reaches its last point.
			if (GameEntity.lineDx != 0 && GameEntity.lineDy != 0) {
				if (this.index == this.xs.length - 2) {
					this.targetX = this.xs[this.index];
					this.targetY = this.ys[this.index];
					if (this.targetX < 0 || this.targetX > Level.width) {
						this.destroy();
					}
					++this.hitTimer;
					if (this.hitTimer == 10) {
						this.hitTimer = 0;
						this.finished = true;
					}
					return;
				}
			} else if (this.index == this.xs.length - 1) {
				this.destroy();
				return;
			}
		}
		if (GameScreen.gameMode != 2 && this.glow) {
			GameScreen.windControl.spawn(this.posX + GameUtil.randomRange(-3, 3), this.posY + GameUtil.randomRange(-3, 3), (byte) 19);
		}
		// While the current player is paused, a type 36 shot carries the player along one point
		// behind it; index is forced to at least 1 so that index - 1 stays valid.
		if (this.type == 36) {
			if (this.index <= 0) {
				this.index = 1;
			}
			if (UnitManager.getCurrentPlayer().paused) {
				UnitManager.getCurrentPlayer().x = this.xs[this.index - 1];
				UnitManager.getCurrentPlayer().y = this.ys[this.index - 1];
			}
		}
		// An index past the end is clamped to the last point. Type 27 adds an Effect there, and
		// everything but type 28 is destroyed; type 28 arms its timer instead.
		if (this.index > this.xs.length - 1) {
			this.index = this.xs.length - 1;
			if (this.type == 27) {
				new Effect(this.posX, this.posY, (byte) 0);
			}
			this.clearFlags();
			this.posX = this.xs[this.index];
			this.posY = this.ys[this.index];
			if (this.type != 28) {
				this.destroy();
			}
			if (this.type == 28) {
				this.timerActive = true;
				this.animated = true;
			}
		}
		if (this.animate) {
			this.emitEffect((byte) 0);
		}
		if (this.spins) {
			this.emitEffect((byte) 1);
		}
		if (this.pulse) {
			GameScreen.windControl.spawn(this.posX + GameUtil.randomRange(-7, 7), this.posY + GameUtil.randomRange(-7, 7), (byte) 21);
		}
		if (this.posX == Unit.shotOffsetX && this.posY == Unit.shotOffsetY) {
			new Effect(this.posX, this.posY, (byte) 0);
			this.reachedTarget = true;
		}
		// Type 48: when the position lands exactly on the next waypoint, a short route animation
		// starts and the base frame rises by 4. Example: at the second waypoint frameTotal becomes
		// 8; a sweep result of 2 gives routeRow 1, so frame 9 shows until frameTick reaches 3,
		// then frame 8.
		if (this.type == 48 && this.waypointIdx < this.waypoints.size()) {
			final Oscillator pos = (Oscillator) this.waypoints.elementAt(this.waypointIdx);
			final int ptx = pos.x;
			final int pty = pos.y;
			final int _sweepCheck = HitCheck.sweep(lastx, lasty, this.posX, this.posY);
			// routeRow is 1 when HitCheck.sweep returns anything other than 0 or 1, and 3
			// otherwise.
			final int _sweepEdge = (_sweepCheck != 0 && _sweepCheck != 1) ? 1 : 3;
			if (this.posX == ptx && this.posY == pty) {
				this.routeFrame = 0;
				this.routeRow = _sweepEdge;
				this.routeActive = true;
				++this.waypointIdx;
				this.frameTotal += 4;
			}
		}
		if (this.routeActive) {
			this.frame = this.routeFrame + this.routeRow + this.frameTotal;
			if (++this.frameTick == 3) {
				this.frameTick = 0;
				this.routeActive = false;
				this.frame = this.frameTotal;
			}
			final PrintStream out = System.out;
			new StringBuffer("[p] CURR FRAME= ").append(this.frame);
		}
		// A step of 10 pixels or more on either axis gets an extra glow spawn near the midpoint,
		// so fast movement leaves no gaps.
		if (this.glow && (Math.abs(this.posX - lastx) >= 10 || Math.abs(this.posY - lasty) >= 10)) {
			GameScreen.windControl.spawn((this.posX + lastx) / 2 + GameUtil.randomRange(-3, 3),
					(this.posY + lasty) / 2 + GameUtil.randomRange(-3, 3), (byte) 19);
		}
		if (this.trail && GameCanvas.timer % 10 == 0) {
			GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(4),
					GameUtil.randomRange(-8, -5), (byte) 8);
		}
		if (this.pulse) {
			final int fx = GameUtil.randomRange(-7, 7);
			final int fy = GameUtil.randomRange(-7, 7);
			if (Math.abs(this.posX - lastx) >= 10 || Math.abs(this.posY - lasty) >= 10) {
				GameScreen.windControl.spawn((this.posX + lastx) / 2 + fx, (this.posY + lasty) / 2 + fy, (byte) 21);
			}
		}
		// Types 17 and 19 act only when more than one player is counted, and only on the exact
		// tick that equals forceTicks. A later change of forceTicks to a value already passed
		// skips the action.
		if (GameEntity.isTimed(this.type)) {
			++this.ageTicks;
			final PrintStream out = System.out;
			new StringBuffer("[p] TIME COUNT= ").append(this.ageTicks).append(" FORCE2= ").append(GameScreen.itemControl.forceTicks);
			if (InputControl.playerCount > 1) {
				if (this.ageTicks == GameScreen.itemControl.forceTicks && this.type == 17) {
					this.marked = true;
					GameScreen.itemControl.pending += 3;
					this.destroy();
				}
				if (this.ageTicks == GameScreen.itemControl.forceTicks && this.type == 19) {
					InputControl.moveTo(this.posX, this.posY);
				}
			}
		}
		if (this.sweeping) {
			if (this.type == 14) {
				this.swing(0);
			}
			if (this.type == 40) {
				this.swing(1);
			}
		}
		if (this.type == 25) {
			this.tickBurn();
		}
		if (this.type == 52 && GameScreen.map.hitsTerrain(this.posX, this.posY)) {
			GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(4),
					GameUtil.randomRange(-8, -5), (byte) 2);
			new Effect(this.posX, this.posY, (byte) 0);
			GameScreen.map.setTile(this.posX, this.posY, this.type);
		}
		if (this.type == 28) {
			this.tickTimer();
		}
		if (this.type == 30) {
			this.tickRise();
		}
		if (this.effect) {
			GameScreen.windControl.spawn(this.posX, this.posY, (byte) 1);
		}
		// Frame from the angle of travel: (rot * 2) / 45, so rot 90 gives frame 4. Type 44 folds
		// frames above 7 back, so 12 becomes 3.
		if (this.rotates) {
			final int rot = GameUtil.angleOf(this.posX - lastx, this.posY - lasty);
			this.frame = (rot << 1) / 45;
			this.angle = rot;
			if (this.type == 44 && this.frame > 7) {
				this.frame = 15 - this.frame;
			}
		}
		if (this.swings) {
			this.setFacing();
		}
		if (this.animated) {
			// Type 37 picks its sprite row from straight up or down travel and puffs exhaust 15
			// pixels behind on every other timer tick.
			if (this.type == 37) {
				this.heading = GameUtil.angleOf(this.posX - lastx, this.posY - lasty);
				if (this.heading == -90 || this.heading == 270) {
					this.animRow = 0;
					if (GameCanvas.timer % 2 == 0) {
						GameScreen.windControl.spawn(this.posX, this.posY + 15, (byte) 15);
					}
				}
				if (this.heading == 90) {
					this.animRow = 3;
					if (GameCanvas.timer % 2 == 0) {
						GameScreen.windControl.spawn(this.posX, this.posY - 15, (byte) 15);
					}
				}
			}
			this.animate(false);
		} else if (this.pendingAnim) {
			this.animate(true);
		}
		// Type 4 turns the screen labels on in game mode 0; leaving the level turns them off
		// again.
		if (this.type == 4 && GameScreen.gameMode == 0) {
			GameScreen.showLabels = true;
		}
		if (this.type == 23 || this.type == 54) {
			GameScreen.windControl.spawn(this.posX - GameUtil.randomSigned(5), this.posY - GameUtil.randomSigned(5), (byte) 11);
			GameScreen.windControl.spawn(this.posX + GameUtil.randomSigned(5), this.posY + GameUtil.randomSigned(5), (byte) 11);
			GameScreen.windControl.spawn(this.posX + GameUtil.randomSigned(5), this.posY - GameUtil.randomSigned(5), (byte) 11);
		}
		// init sets blink for type 15, so the first update already runs destroy. Phases 5 and 8
		// set blink again and repeat it. At phase 26 the entity reports itself through notifyMove,
		// which destroy skips for this type.
		if (this.type == 15) {
			if (!this.solid) {
				if (++this.phase == 26) {
					GameScreen.itemControl.notifyMove(this, true, this.posX, this.posY, this.lastX, this.lastY, this.ownerIndex);
					return;
				}
				if (this.phase == 5 || this.phase == 8) {
					this.blink = true;
				}
			}
			if (this.blink) {
				this.blink = false;
				this.destroy();
			}
		}
		// While the level tracks hits, each position is tested until one check succeeds. Type 0
		// uses check mode 1 and all others mode 0.
		if (Level.trackHits && !this.sparked) {
			int _sparkMode = 0;
			if (this.type == 0) {
				_sparkMode = 1;
			}
			if (Level.checkHit(this.posX, this.posY, (byte) _sparkMode)) {
				this.sparked = true;
			}
		}
		// Sideways margin is 500 for type 19 and 64 otherwise, with 100 below the level. There is
		// no top limit, so a path may arc above the screen.
		final short _margin = (short) ((this.type == 19) ? 500 : 64);
		if (this.posX < -_margin || this.posX > Level.width + _margin || this.posY > Level.height + 100) {
			if (GameScreen.showLabels) {
				GameScreen.showLabels = false;
			}
			// Leaving the level skips destroy's impact effects: flags are cleared and itemControl
			// is told with false instead of true.
			this.lastX = this.posX;
			this.lastY = this.posY;
			this.clearFlags();
			GameScreen.itemControl.notifyMove(this, false, this.posX, this.posY, this.lastX, this.lastY, this.ownerIndex);
			return;
		}
		if (this.index < this.xs.length - 1) {
			++this.index;
			return;
		}
		// At the last point type 28 arms its 20-update timer instead of being destroyed.
		if (this.type == 28) {
			this.timerActive = true;
			this.animated = true;
			return;
		}
		// Type 26 sets fireAgain and pending 4 when more than one player is counted, else pending
		// 1. destroy then reads fireAgain.
		if (this.type == 26) {
			if (InputControl.playerCount != 1) {
				this.fireAgain = true;
				GameScreen.itemControl.pending = 4;
			} else {
				GameScreen.itemControl.pending = 1;
			}
		}
		this.destroy();
	}

	/**
	 * Impact handling. It may switch a nearby player to a hold pose, then runs a chain of per-type
	 * branches (effects, tiles, input, camera flags), then tells itemControl (except for type 15)
	 * and saves unit positions if a gun shot was active. Types 6, 5, 22 and 30 skip the pose
	 * check.
	 */
	private void destroy() {
		if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30) {
			for (int i = 0; i < UnitManager.players.length; ++i) {
				if (UnitManager.players[i] != null) {
					final int spriteW = 12;
					final int spriteH = 24;
					final int x = UnitManager.players[i].x - spriteW;
					final int y = UnitManager.players[i].y - spriteH;
					// The test box is 34x34 and starts 17 left and 29 above the player position.
					// For a player at (100, 200) it starts at (83, 171). Only the first matching
					// player is posed.
					if (GameUtil.rectHit(this.posX, this.posY, x - 5, y - 5, 34, 34)) {
						UnitManager.players[i].setHoldPose((UnitManager.players[i].direction != 0) ? 2 : 0);
						break;
					}
				}
			}
		}
		if (this.type == 34) {
			new Effect(this.posX, this.posY, (byte) 1);
		} else if (this.type == 4) {
			InputControl.markTarget(this.posX, this.posY);
		} else if (this.type == 14) {
			InputControl.holdAt(this.posX, this.posY);
		} else if (this.type == 13) {
			InputControl.pressAt(this.posX, this.posY);
		} else if (this.type == 23) {
			InputControl.clearKeys();
		} else if (this.type == 16) {
			new Effect(this.posX, this.posY, (byte) 0);
			GameScreen.itemControl.collect(this.posX, this.posY);
		} else if (this.type == 17) {
			if (this.marked) {
				GameScreen.itemControl.dropAt(this.posX, this.posY);
			}
			new Effect(this.posX, this.posY, (byte) 0);
			GameScreen.map.setTile(this.posX, this.posY, this.type);
		} else if (this.type == 26) {
			final PrintStream out = System.out;
			if (this.fireAgain) {
				InputControl.resetTo();
			}
			new Effect(this.posX, this.posY, (byte) 0);
			GameScreen.map.setTile(this.posX, this.posY, this.type);
		} else if (this.type == 28) {
			InputControl.finish();
			new Effect(this.posX, this.posY, (byte) 0);
		} else if (this.type == 30) {
			new Effect(this.posX, this.posY, (byte) 1);
		} else if (this.type == 5 || this.type == 36) {
			UnitManager.setPosition(this.ownerIndex, (short) this.posX, (short) this.posY);
			UnitManager.players[this.ownerIndex].moving = true;
			UnitManager.players[this.ownerIndex].canControl = false;
			if (!UnitManager.getCurrentPlayer().paused) {
				new Effect(this.posX, this.posY, (byte) 1);
			} else {
				if (UnitManager.getCurrentPlayer().gunType == 13) {
					UnitManager.getCurrentPlayer().animTick = 0;
					UnitManager.getCurrentPlayer().shiftY = 8;
					GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(4),
							GameUtil.randomRange(-8, -5), (byte) 3);
					GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(3),
							GameUtil.randomRange(-8, -4), (byte) 3);
					GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(2),
							GameUtil.randomRange(-8, -4), (byte) 3);
				}
				if (UnitManager.getCurrentPlayer().gunType == 14) {
					UnitManager.getCurrentPlayer().spawned = false;
					UnitManager.getCurrentPlayer().invincible = false;
				}
			}
		} else if (this.type == 8 || this.type == 56) {
			// The web leaves a Crater obstacle offset by (-21, -20) and takes the next idCounter
			// value as its id.
			Level.addObstacle(new Crater(GameEntity.idCounter++, this.posX - 21, this.posY - 20, Crater.defaultType, true));
			new Effect(this.posX, this.posY, (byte) 1);
		} else if (this.type == 57) {
			new Effect(this.posX, this.posY, (byte) 1);
		} else if (this.type == 47) {
			new Effect(this.posX, this.posY, (byte) 10);
			GameScreen.map.setTile(this.posX, this.posY, this.type);
		} else if (this.type != 53) {
			final PrintStream out2 = System.out;
			new StringBuffer("[p] x Last= ").append(this.posX).append(" y Last= ").append(this.posY);
			GameScreen.map.setTile(this.posX, this.posY, this.type);

			// Types 0, 7, 3, 31 and 32 pass 2 instead of 3 as the range to GameUtil.randomSigned,
			// whose result chooses debris type 3 over 2.
			int _splashMode = 3;
			if (this.type == 0 || this.type == 7 || this.type == 3 || this.type == 31 || this.type == 32) {
				if (this.type == 31 || this.type == 32) {
					UnitManager.getCurrentPlayer().visible = false;
				}
				_splashMode = 2;
			}
			if (this.type == 31) {
				new Effect(this.posX - 30, this.posY + 5, (byte) 0);
				new Effect(this.posX, this.posY, (byte) 0);
				new Effect(this.posX + 30, this.posY + 5, (byte) 0);
				GameScreen.windControl.spawn(this.posX - 30, this.posY + 5, (byte) 4);
				GameScreen.windControl.spawn(this.posX, this.posY, (byte) 4);
				GameScreen.windControl.spawn(this.posX + 30, this.posY + 5, (byte) 4);
				GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(4),
						GameUtil.randomRange(-8, -5), (byte) 3);
				GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(3),
						GameUtil.randomRange(-8, -4), (byte) 3);
				GameScreen.windControl.spawnParticle(this.posX, this.posY, GameUtil.randomSigned(2),
						GameUtil.randomRange(-8, -4), (byte) 3);
			}

			// Two rounds, each throwing one particle right and one left with upward speed 8 to 10,
			// for four debris particles; type 19 always uses particle type 8.
			for (int debrisCount = 0; debrisCount < 2; ++debrisCount) {
				byte _debrisType = 2;
				if (GameUtil.randomSigned(_splashMode) <= 0) {
					_debrisType = 3;
				}
				if ((this.type == 19)) {
					_debrisType = 8;
				}
				GameScreen.windControl.spawnParticle(this.posX, this.posY,
						Math.abs(GameUtil.randomSigned(4)),
						-GameUtil.randomRange(8, 10), _debrisType);
				GameScreen.windControl.spawnParticle(this.posX, this.posY,
						-Math.abs(GameUtil.randomSigned(4)),
						-GameUtil.randomRange(8, 10), _debrisType);
			}
			if (this.type == 3) {
				new Effect(this.posX - 30, this.posY + 5, (byte) 0);
				new Effect(this.posX, this.posY, (byte) 0);
				new Effect(this.posX + 30, this.posY + 5, (byte) 0);
				GameScreen.windControl.spawn(this.posX - 30, this.posY + 5, (byte) 4);
				GameScreen.windControl.spawn(this.posX, this.posY, (byte) 4);
				GameScreen.windControl.spawn(this.posX + 30, this.posY + 5, (byte) 4);
			} else if (this.type == 15) {
				new Effect(this.posX, this.posY + 20, (byte) 0);
				GameScreen.windControl.spawn(this.posX, this.posY, (byte) 4);
			} else if (this.type != 13) {
				if (this.type == 19) {
					GameScreen.windControl.spawnParticle(this.posX, this.posY,
							GameUtil.randomSigned(4),
							GameUtil.randomRange(-8, -5), (byte) 10);
				} else if (this.type == 22) {
					new Effect(this.posX - 30, this.posY + 5, (byte) 0);
					new Effect(this.posX, this.posY, (byte) 0);
					new Effect(this.posX + 30, this.posY + 5, (byte) 0);
					GameScreen.windControl.spawnParticle(this.posX, this.posY,
							GameUtil.randomSigned(4),
							GameUtil.randomRange(-8, -5), (byte) 9);
				} else if (this.type == 35) {
					if (UnitManager.getCurrentPlayer().gunType != 15) {
						new Effect(this.posX - 15, this.posY + 15, (byte) 0);
						new Effect(this.posX + 15, this.posY + 15, (byte) 0);
					}
				} else if (this.type == 37) {
					GameScreen.arcActive = true;
					GameScreen.windX = this.posX;
					GameScreen.windY = this.posY;
				} else if (this.type == 40) {
					GameScreen.hitFlash = true;
					GameScreen.hitX = this.posX;
					GameScreen.hitY = this.posY;
				} else if (this.type == 54) {
					GameScreen.boomFlash = true;
					GameScreen.boomX = this.posX;
					GameScreen.boomY = this.posY;
				} else if (this.type == 50) {
					GameScreen.smokeFlash = true;
					GameScreen.smokeX = this.posX;
					GameScreen.smokeY = this.posY;
					CameraControl.mode = 2;
				} else if (this.type == 55) {
					GameScreen.fireFlash = true;
					GameScreen.fireX = this.posX;
					GameScreen.fireY = this.posY;
				} else if (this.type == 55) {
					new Effect(this.posX, this.posY, (byte) 15);
				} else if (this.type == 54) {
					new Effect(this.posX, this.posY, (byte) 14);
				} else if (this.type == 42) {
					for (int j = 0; j < UnitManager.players.length; ++j) {
						final Unit p = UnitManager.players[j];
						if (p != null && p.gunType == 16 && p.state != 5) {
							InputControl.points.addElement(new Oscillator(p.x, p.y, this.posX, this.posY));
						}
					}
					InputControl.ready = true;
				} else if (this.type == 45) {
					GameScreen.windControl.spawnBeam(UnitManager.players[this.ownerIndex].x, UnitManager.players[this.ownerIndex].y, this.posX, this.posY, 0);
					GameScreen.hitFlash = true;
					GameScreen.hitX = this.posX;
					GameScreen.hitY = this.posY;
				} else if (this.type == 43) {
					new Effect(this.posX, this.posY, (byte) 7);
				} else if (this.type == 44) {
					new Effect(this.posX, this.posY, (byte) 9);
				} else if (this.type == 48) {
					new Effect(this.posX, this.posY, (byte) 7);
				} else if (this.type == 51) {
					new Effect(this.posX, this.posY, (byte) 12);
				} else if (this.type != 53) {
					// Generic explosion for the remaining types, which differs by item mode. Mode
					// 1 also asks the camera for mode 2.
					if (GameScreen.itemControl.mode == 0) {
						if (this.type == 49) {
							new Effect(this.posX, this.posY, (byte) 9);
						} else {
							new Effect(this.posX, this.posY, (byte) 0);
							GameScreen.windControl.spawn(this.posX, this.posY, (byte) 4);
						}
					} else {
						if (this.type == 0) {
							new Effect(this.posX, this.posY, (byte) 0);
							new Effect(this.posX - 35, this.posY, (byte) 0);
							new Effect(this.posX + 35, this.posY, (byte) 0);
						} else if (this.type == 10) {
							new Effect(this.posX, this.posY, (byte) 7);
						} else if (this.type == 49) {
							// Mode 1 beam impact: queues three Oscillators from random x across
							// the current camera view at y 0 toward the impact, and flags
							// InputControl as ready.
							for (int k = 0; k < 3; ++k) {
								InputControl.points.addElement(new Oscillator(GameUtil.randomRange(CameraControl.offsetX, GameCanvas.cameraBase + CameraControl.offsetX), 0, this.posX, this.posY));
							}
							InputControl.ready = true;
							new Effect(this.posX, this.posY, (byte) 0);
						} else if (this.type == 20 || this.type == 9) {
							new Effect(this.posX, this.posY, (byte) 7);
						} else {
							new Effect(this.posX, this.posY, (byte) 0);
							GameScreen.windControl.spawn(this.posX, this.posY, (byte) 4);
						}
						CameraControl.mode = 2;
					}
				}
			}
			Sound.play(0);
		}
		// Type 15 is left out here because update reports it once, at phase 26.
		if (this.type != 15) {
			GameScreen.itemControl.notifyMove(this, true, this.posX, this.posY, this.lastX, this.lastY, this.ownerIndex);
		}
		// Saves all unit positions once per active gun shot and clears the shared flag, so only
		// the first destroy after a shot saves.
		if (Unit.gunActive) {
			UnitManager.savePositions();
			Unit.gunActive = false;
		}
	}

	/**
	 * True for types 4, 14, 16, 23 and 28.
	 */
	public static boolean isCollectible(final int type) {
		return type == 4 || type == 14 || type == 16 || type == 23 || type == 28;
	}

	/**
	 * Types that count ageTicks in update and act when it equals itemControl.forceTicks.
	 */
	public static boolean isTimed(final int type) {
		return type == 17 || type == 19;
	}

	/**
	 * Forward mode: types 3, 4 and 20 derive the frame from GameScreen.tick, switching every 2
	 * ticks between 0 and 1; type 55 steps only on even timer ticks; the rest step by one and wrap
	 * to 0 at frameCount. Reverse mode steps down; a frame that has reached -1 wraps to frameCount
	 * - 1 on the next call.
	 */
	private void animate(final boolean reverse) {
		if (!reverse) {
			if (this.type == 3) {
				this.frame = GameScreen.tick / 2 % 2;
			} else if (this.type == 4) {
				this.frame = GameScreen.tick / 2 % 2;
			} else if (this.type == 20) {
				this.frame = GameScreen.tick / 2 % 2;
			} else if (this.type != 55 || GameCanvas.timer % 2 == 0) {
				++this.frame;
			}
			if (this.frame == this.sprite.frameCount) {
				this.frame = 0;
			}
		} else {
			if (this.frame < 0) {
				this.frame = this.sprite.frameCount - 1;
			} else if (this.type == 4) {
				this.frame = GameScreen.tick / 2 % 2;
			} else {
				--this.frame;
			}
		}
	}

	/**
	 * Spawns the given wind effect on every fourth call: tick counts 1, 2, 3, 4, spawns at 4 and
	 * resets to 0.
	 */
	private void emitEffect(final byte type) {
		++this.tick;
		if (this.tick > 3) {
			GameScreen.windControl.spawn(this.posX, this.posY, type);
			this.tick = 0;
		}
	}

	/**
	 * Draws at most one body: frameImage, then sprite, then image, then the type 15 column. The
	 * burst overlay and the type 49 beam are added around it. Anchor 3 is HCENTER | VCENTER, so
	 * the position is the centre of each image. Hidden entities and type 31 draw nothing.
	 */
	public final void render(final Graphics g) {
		if (this.hidden) {
			return;
		}
		if (this.type == 31) {
			return;
		}
		if (this.reachedTarget) {
			if (++this.burstCount == 5) {
				this.burstCount = 0;
			}
			// The y offset 32 * burstCount picks one of five stacked 32x32 burst frames.
			g.drawRegion(GameEntity.no, 0, 32 * this.burstCount, 32, 32, 0, this.posX, this.posY, 3);
		}
		if (this.frameImage != null) {
			GameCanvas.drawRotated(this.frameImage, this.angle, g, this.posX, this.posY, true);
		} else if (this.sprite != null) {
			// Types 2 and 11 draw a level variant, with 2 and 4 as the last argument, instead of a
			// plain frame and row.
			if (this.type != 2 && this.type != 11) {
				this.sprite.draw(this.frame, this.posX, this.posY, this.animRow, 3, g);
			} else if (this.type == 2) {
				this.sprite.drawVariant(g, this.frame, this.posX, this.posY, 0, 3, this.level, 2);
			} else if (this.type == 11) {
				this.sprite.drawVariant(g, this.frame, this.posX, this.posY, 0, 3, this.level, 4);
			}
		} else if (this.image != null) {
			// For types 0 to 8 and 49 the image is a vertical strip of square frames, one per
			// level. With width 16 and level 2 the region starts at y 32 and is 16x16.
			if ((this.type >= 0 && this.type <= 8) || this.type == 49) {
				g.drawRegion(this.image, 0, this.level * this.image.getWidth(), this.image.getWidth(),
						this.image.getWidth(), 0, this.posX, this.posY, 3);
			} else {
				g.drawImage(this.image, this.posX, this.posY, 3);
			}
		} else if (!this.solid) {
			// The column runs from y -500 down to 20 past posY, so its height is posY + 520. It
			// draws nested bars 20, 16, 10 and 4 wide while phase is under 15. Inner bars drop out
			// at 15, 17 and 20, and from 23 on nothing is drawn.
			final int drawX = this.posX - 10;
			final int drawH = this.posY + 20 - -500;
			if (this.phase < 15) {
				g.setColor(16771821);
				g.fillRect(drawX, -500, 20, drawH);
				g.setColor(16756407);
				g.fillRect(drawX + 2, -500, 16, drawH);
				g.setColor(16737907);
				g.fillRect(drawX + 5, -500, 10, drawH);
				g.setColor(15745615);
				g.fillRect(drawX + 8, -500, 4, drawH);
			}
			if (this.phase >= 15 && this.phase < 17) {
				g.setColor(16771821);
				g.fillRect(drawX + 3, -500, 14, drawH);
				g.setColor(16737907);
				g.fillRect(drawX + 5, -500, 10, drawH);
				g.setColor(15745615);
				g.fillRect(drawX + 8, -500, 4, drawH);
			}
			if (this.phase >= 17 && this.phase < 20) {
				g.setColor(16771821);
				g.fillRect(drawX + 6, -500, 8, drawH);
				g.setColor(15745615);
				g.fillRect(drawX + 8, -500, 4, drawH);
			}
			if (this.phase >= 20 && this.phase < 23) {
				g.setColor(16771821);
				g.fillRect(drawX + 8, -500, 4, drawH);
			}
		}
		// type 49 draws a beam in two legs: start to the lowest point, then on to the end point
		if (this.type == 49 && this.finished) {
			// Beam growth happens here in render rather than in update, so its speed follows the
			// render rate; the camera pans to the growing tip.
			int c = this.pixelColor;
			if (GameScreen.itemControl.mode == 1) {
				c = 718162;
			}
			if (!this.reachedEnd) {
				this.offsetX += GameEntity.lineDx;
				this.offsetY += GameEntity.lineDy;
				GameScreen.turnControl.panTo(this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
				// The first leg ends once its tip passes above targetY, and the offsets then snap
				// exactly onto the corner.
				if (this.ys[0] + this.offsetY < this.targetY) {
					this.offsetY = this.targetY - this.ys[0];
					this.offsetX = this.targetX - this.xs[0];
					this.reachedEnd = true;
				}
			} else {
				this.endOffX += GameEntity.lineDx;
				this.endOffY += GameEntity.lineDy;
				// The second leg subtracts endOffY, so it grows in the opposite vertical
				// direction. Once its tip reaches the last path y, the entity jumps to the end
				// point and destroys.
				GameScreen.turnControl.panTo(this.targetX + this.endOffX, this.targetY - this.endOffY);
				if (this.targetY - this.endOffY >= this.ys[this.ys.length - 1]) {
					this.posX = this.xs[this.xs.length - 1];
					this.posY = this.ys[this.ys.length - 1];
					this.destroy();
				}
			}
			if (GameScreen.gameMode != 2) {
				// Each leg is lineWidth adjacent lines. With width 10 the lines i = 4 to 6,
				// strictly between 3 and 7, are white and the other seven use colour c. Game mode
				// 2 draws single lines.
				for (int i = 0; i < this.lineWidth; ++i) {
					if (i < this.lineWidth / 2 + this.lineWidth / 4 && i > this.lineWidth / 2 - this.lineWidth / 4) {
						g.setColor(16777215);
					} else {
						g.setColor(c);
					}
					g.drawLine(this.xs[0] - this.lineWidth / 2 + i, this.ys[0],
							this.xs[0] - this.lineWidth / 2 + i + this.offsetX,
							this.ys[0] + this.offsetY);
				}
				for (int i = 0; i < this.lineWidth; ++i) {
					if (i < this.lineWidth / 2 + this.lineWidth / 4 && i > this.lineWidth / 2 - this.lineWidth / 4) {
						g.setColor(16777215);
					} else {
						g.setColor(c);
					}
					g.drawLine(this.targetX - this.lineWidth / 2 + i, this.targetY,
							this.targetX - this.lineWidth / 2 + i + this.endOffX,
							this.targetY - this.endOffY);
				}
			} else {
				g.setColor(c);
				g.drawLine(this.xs[0], this.ys[0], this.xs[0] + this.offsetX,
						this.ys[0] + this.offsetY);
				g.setColor(c);
				g.drawLine(this.targetX, this.targetY, this.targetX + this.endOffX,
						this.targetY - this.endOffY);
			}
		}
	}

	// Bresenham walk from (x0, y0) towards (x1, y1); returns the first terrain point hit, or null
	public static int[] traceLine(int x0, int y0, final int x1, final int y1) {
		// Tests w + 1 points, start and end included, where w is the longer axis length. Example
		// (0,0) to (4,2): w 4, h 2, numerator starts at 2 and visits (0,0), (1,1), (2,1), (3,2),
		// (4,2). Equal start and end test one point.
		final int dx = x1 - x0;
		final int dy = y1 - y0;
		int diagX = 0;
		int diagY = 0;
		int stepX = 0;
		int stepY = 0;
		if (dx < 0) {
			stepX = (diagX = -1);
		} else if (dx > 0) {
			stepX = (diagX = 1);
		}
		if (dy < 0) {
			diagY = -1;
		} else if (dy > 0) {
			diagY = 1;
		}
		int w = Math.abs(dx);
		int h = Math.abs(dy);
		// When y is the longer axis, plain steps move only in y; diagonal steps still move both
		// axes.
		if (w <= h) {
			w = Math.abs(dy);
			h = Math.abs(dx);
			if (dy < 0) {
				stepY = -1;
			} else if (dy > 0) {
				stepY = 1;
			}
			stepX = 0;
		}
		int numerator = w >> 1;
		for (int step = 0; step <= w; ++step) {
			if (GameScreen.map.hitsTerrain(x0, y0)) {
				return new int[] { x0, y0 };
			}
			numerator += h;
			if (numerator >= w) {
				numerator -= w;
				x0 += diagX;
				y0 += diagY;
			} else {
				x0 += stepX;
				y0 += stepY;
			}
		}
		return null;
	}

	/**
	 * Releases the static images and resets the shared beam step, cache and id counter, with
	 * idCounter at 0 rather than 200. After this, init gets null images until cinitclone runs
	 * again.
	 */
	public static void clears() {
		GameEntity.lineDx = 0;
		GameEntity.lineDy = 0;
		GameEntity.dataCache = null;
		GameEntity.idCounter = 0;
		GameEntity.bombImage = null;
		GameEntity.bulletImage = null;
		GameEntity.grenadeImage = null;
		GameEntity.webImage = null;
		GameEntity.chuoiImage = null;
		GameEntity.no = null;
		GameEntity.rocketImage = null;
		GameEntity.gaBullImage = null;
		GameEntity.trungvangImage = null;
		GameEntity.trungImage = null;
		GameEntity.chuotBullImage = null;
		GameEntity.thienthachImage = null;
		GameEntity.danImage = null;
		GameEntity.missile13Image = null;
		GameEntity.khoangImage = null;
		GameEntity.daodatImage = null;
		GameEntity.daodat2Image = null;
		GameEntity.saobangImage = null;
		GameEntity.chatlongImage = null;
		GameEntity.boomerangImage = null;
		GameEntity.gunIconImage = null;
		GameEntity.bigMissileImage = null;
		GameEntity.laserImage = null;
		GameEntity.axitImage = null;
		GameEntity.cannonImage = null;
	}

	static {
		// Runs once when the class is first initialised, so the images exist before any
		// constructor runs.
		Static.regClass(19);
		cinitclone();
	}
}
