/*
 * Simulates one fired shot that walks a precomputed path of x/y points, one point per update()
 * call, and draws it. The constructors call setup(), which picks the sprite, image and behaviour
 * flags from the type code and the item panel theme, then adds launch effects and plays a sound.
 * update() moves to pathX/pathY[step], adds trails and per-type effects, and ends the shot in one
 * of two ways: it calls explode() at the last point, or it reports to itemPanel.onBulletEnd when
 * the shot leaves the play area. explode() damages the first player whose box contains the impact
 * point, adds craters, explosions and battle-screen flags for the type, and then reports the end.
 * The shared images are loaded by the static initializer through cinitclone() and released by
 * clears(); stepX/stepY drive the type 49 beam drawn in draw().
 */
package game2;

import java.io.IOException;
import java.util.Vector;

import game2.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile
{
	public static byte[] cache;
	/**
	 * Id handed to each web Effect created in explode() and then incremented; cinitclone() sets it
	 * to 200 and clears() sets it to 0.
	 */
	public static int nextId;
	/**
	 * Per-frame growth of the type 49 beam's two line segments in draw(). When either value is
	 * zero, update() makes a type 49 shot explode at its last path point instead of stalling to
	 * draw the beam.
	 */
	public static int stepX;
	public static int stepY;

	/**
	 * Runs once, when the class is first initialised, so the shared images are loaded before any
	 * setup() reads them.
	 */
	static
	{
		Static.regClass(19);
		cinitclone();
	}

	/**
	 * Current position; update() copies it from the path at the current step before doing anything
	 * else.
	 */
	private int posX, posY;
	/**
	 * Written only when the shot leaves the play area; when explode() reports the end they keep
	 * whatever they held, zero unless set earlier.
	 */
	private int endX, endY;
	/**
	 * Tick counter for the type 15 column: explosions are re-triggered at 5 and 8, the end is
	 * reported at 26, and draw() narrows the column as it rises.
	 */
	private int laserPhase;
	/**
	 * Direction of travel in degrees from MathUtil.angle, used to rotate rotatedImage in draw().
	 */
	private int angle;
	/**
	 * The caller's arrays are stored directly, not copied; every index from 0 to length-1 is read
	 * as a path point.
	 */
	public short[] pathX, pathY;
	public byte type;
	/**
	 * Index of the path point used by the next update(); it only advances while below pathX.length
	 * - 1.
	 */
	public int step = 0;
	public int heading;
	/**
	 * Index into PlayerList.players, used to move the owner on landing (types 5 and 36) and as the
	 * start of the type 45 beam.
	 */
	private byte ownerIndex;
	/**
	 * Frame or row selector: it picks the frame from GameCanvas.getFrame in setup() and the row of
	 * strip images in draw(). Only the id constructor sets it, before setup() reads it.
	 */
	private int variant;
	/**
	 * ARGB value of element 5 of the type 49 frame's pixel array, used as the beam colour under
	 * theme 0.
	 */
	private int sampleColor;
	/**
	 * When set, update() derives frameIndex and angle from the movement between the previous and
	 * current point.
	 */
	private boolean rotates = false;
	private boolean reversesAnim = false;
	private RotatingImage sprite = null;
	private Image image = null;
	private int frameIndex = 0;
	private int smokeTick = 0;
	/**
	 * Type 26 only: set when the rocket ends its path with ItemMenu2.shotCount other than 1,
	 * making explode() call onRocketFinish.
	 */
	private boolean rocketBonus = false;
	/**
	 * Type 17 only: set when the timed trigger fires, making explode() split the shot.
	 */
	private boolean timedTriggered = false;
	/**
	 * Type 28 only: once set, waitLanded() counts 20 updates before exploding.
	 */
	private boolean landed = false;
	private boolean emitsSmoke = false;
	private boolean hasMarker = false;
	private boolean flashes = false;
	private boolean drawsSpark = false;
	private boolean swingsBlade = false;
	private boolean animatesBackward = false;
	/**
	 * Set the first time Terrain reports water contact; after that update() skips the water test.
	 */
	private boolean touchedWater;
	/**
	 * Type 15 only: when true, the next update() clears it and explodes. setup() sets it, so the
	 * first update explodes, and laserPhase 5 and 8 set it again.
	 */
	private boolean solid = false;
	/**
	 * False only for type 15; it enables laser phase counting in update() and the column drawing
	 * in draw().
	 */
	private boolean lingers = true;
	private boolean drawsMarkerEffect = false;
	private boolean pulseOrbit = false;
	/**
	 * Set when the position exactly matches Combatant's target; draw() then overlays animated
	 * frames from noEffectImage.
	 */
	private boolean exploding;
	private int explodeFrame = 0;
	/**
	 * Type 49 target. setup() seeds it with the path point of smallest y, which is the highest on
	 * screen. update() moves it to the stall point and draw() uses it as the start of the return
	 * segment.
	 */
	private int destX, destY;
	/**
	 * Number of parallel lines drawn for each type 49 beam segment.
	 */
	private int sparkCount = 10;
	private boolean returning;
	private int holdTick;
	/**
	 * Length of the type 49 outgoing segment, grown by stepX/stepY each draw.
	 */
	private int dragX, dragY;
	/**
	 * Length of the type 49 return segment drawn from dest; y is subtracted when drawing, so a
	 * positive returnY points up.
	 */
	private int returnX, returnY;
	private boolean swingDir = false;
	/**
	 * Signed offset of the two blade effect points from the centre; spinBlade() moves it back and
	 * forth.
	 */
	private int swingAngle = 0;
	private int swingStep = 0;
	private int swingSpeed = 4;
	/**
	 * General tick counter, shared by dropMark, waitLanded, drillDown and the types 17/19 timer; a
	 * shot uses at most one of these.
	 */
	private int tickCount = 0;
	/**
	 * Index of the next type 48 waypoint in pathPoints.
	 */
	private int pointIndex;
	/**
	 * First frame of the current type 48 frame group, raised by 4 at each waypoint.
	 */
	private int frameBase;
	private int frameHold;
	private boolean pulseAnim;
	private boolean frameBoost = false;
	private int boostPhase;
	private int boostOffset;

	public static Image gunIcon;

	private static Image chuotImage;

	private static Image cannonImage;

	private static Image gaBullImage;

	private static Image trungVangImage;

	private static Image saoBangImage;

	private static Image thienThachImage;

	private static Image danImage;

	private static Image missileImage;

	private static Image khoangImage;

	private static Image daoDatImage;

	private static Image daoDat2Image;

	private static Image chatLongImage;

	private static Image bombImage;

	private static Image specialBulletImage;

	private static Image grenadeImage;

	private static Image webImage;

	private static Image chuoiImage;

	private static Image noEffectImage;

	private static Image boomerangImage;

	private static Image bigMissileImage;

	private static Image laserImage;

	private static Image axitImage;

	public static Image rocketImage;

	private static Image trungImage;

	/**
	 * Orientation passed to sprite.drawRotated: updateFacing sets 0 or 2, and type 37 sets 0 or 3
	 * from its heading.
	 */
	private int facing = 0;

	/**
	 * Loads each shared image through an ImageLoader rooted at "/item/item", then two images
	 * directly. An IOException from either direct load is swallowed, leaving the image that failed
	 * and any after it null.
	 */
	public static void cinitclone()
	{
		ImageLoader inst = new ImageLoader("/item/item");
		Projectile.bombImage = inst.load("bomb.png");
		Projectile.specialBulletImage = inst.load("specialbullet.png");
		Projectile.grenadeImage = inst.load("grenade.png");
		Projectile.webImage = inst.load("web.png");
		Projectile.chuoiImage = inst.load("chuoi2.png");
		Projectile.gaBullImage = inst.load("gaBull2.png");
		Projectile.rocketImage = inst.load("rocket2.png");
		Projectile.trungVangImage = inst.load("trungvang.png");
		Projectile.trungImage = inst.load("trung2.png");
		Projectile.chuotImage = inst.load("chuotBull.png");
		Projectile.thienThachImage = inst.load("thienthach.png");
		Projectile.danImage = inst.load("dan.png");
		Projectile.missileImage = inst.load("13Missile.png");
		Projectile.khoangImage = inst.load("khoang.png");
		Projectile.daoDatImage = inst.load("daodat.png");
		Projectile.daoDat2Image = inst.load("daodat2.png");
		Projectile.saoBangImage = inst.load("saobang.png");
		Projectile.gunIcon = inst.load("gunIcon.png");
		Projectile.bigMissileImage = inst.load("bigMissile.png");
		Projectile.laserImage = inst.load("laser.png");
		Projectile.cannonImage = inst.load("cannon.png");
		Projectile.chatLongImage = inst.load("chatlong.png");
		Projectile.boomerangImage = inst.load("boomerang-big.png");
		try
		{
			Projectile.noEffectImage = Image.createImage("/effect/no.png");
			Projectile.axitImage = Image.createImage("/item/axit.png");
		}
		catch (IOException e)
		{
		}
		Projectile.cache = null;
		Projectile.nextId = 200;
	}

	public Projectile(final byte type, final short[] x, final short[] y, final byte unitNumber)
	{
		setup(type, x, y, unitNumber);
	}

	/**
	 * variant is assigned before setup() because several cases pass it to GameCanvas.getFrame.
	 */
	public Projectile(final byte type, final short[] x, final short[] y, final byte unitNumber, final int id)
	{
		this.variant = id;
		setup(type, x, y, unitNumber);
	}

	public Projectile(final byte type, final short[] x, final short[] y, final byte unitNumber, final short[] xSlope, final short[] ySlope)
	{
		// setup() must run first; initPath only reads type, which setup() has just stored.
		setup(type, x, y, unitNumber);
		initPath(xSlope, ySlope);
	}

	private Vector pathPoints;
	private Image rotatedImage = null;

	private void setup(final byte type, final short[] x, final short[] y, final byte unitNumber)
	{
		this.type = type;
		this.ownerIndex = unitNumber;
		this.pathX = x;
		this.pathY = y;
		// The path arrays must have at least one element, since the start position is read from
		// index 0.
		this.posX = x[0];
		this.posY = y[0];
		this.rotatedImage = null;
		switch (type)
		{
		case 0:
		{
			// Theme-specific cases test 0 and 1 separately, so any other theme value leaves that
			// case's fields at their defaults.
			if (BattleScreen.itemPanel.theme == 0)
			{
				this.image = EquipFactory.bulletImages[0];
				this.hasMarker = true;
				this.sprite = null;
			}
			if (BattleScreen.itemPanel.theme == 1)
			{
				this.flashes = true;
				this.sprite = new RotatingImage(Projectile.cannonImage, 14, 14);
				this.animates = true;
				this.image = null;
			}
			break;
		}
		case 3:
		{
			this.sprite = new RotatingImage(Projectile.bombImage, 24, 24);
			this.animates = true;
			this.drawsSpark = true;
			break;
		}
		case 1:
		{
			this.rotatedImage = GameCanvas.getFrame(EquipFactory.bulletImages[1], this.variant);
			this.rotates = true;
			this.emitsSmoke = true;
			break;
		}
		case 2:
		{
			if (BattleScreen.itemPanel.theme == 0)
			{
				(this.sprite = new RotatingImage(EquipFactory.bulletImages[type], 16, 16)).frameCount = 2;
				this.animates = true;
			}
			if (BattleScreen.itemPanel.theme == 1)
			{
				(this.sprite = new RotatingImage(EquipFactory.bulletImages[type], 16, 16)).frameCount = 2;
				this.animates = true;
			}
			break;
		}
		case 4:
		case 16:
		{
			this.sprite = new RotatingImage(Projectile.specialBulletImage, 32, 32);
			this.emitsSmoke = true;
			this.animates = true;
			break;
		}
		case 5:
		case 36:
		{
			this.sprite = new RotatingImage(Projectile.specialBulletImage, 32, 32);
			// Smoke is enabled only when the current player is not stunned.
			if (!PlayerList.getCurrentPlayer().stunned) this.emitsSmoke = true;
			break;
		}
		case 6:
		{
			(this.sprite = new RotatingImage(EquipFactory.bulletImages[5], 20, 20)).frameCount = 4;
			this.animates = true;
			break;
		}
		case 7:
		case 31:
		{
			this.sprite = new RotatingImage(Projectile.grenadeImage, 8);
			// Chooses forward or backward frame animation depending on which side of the current
			// player the shot starts.
			this.chooseSpin();
			this.emitsSmoke = true;
			break;
		}
		case 56:
		case 8:
		{
			this.sprite = new RotatingImage(Projectile.webImage, 12, 12);
			this.chooseSpin();
			this.emitsSmoke = true;
			break;
		}
		case 9:
		{
			if (BattleScreen.itemPanel.theme == 0)
			{
				final Image img = GameCanvas.getFrame(EquipFactory.bulletImages[3], this.variant);
				this.sprite = new RotatingImage(img, 4);
			}
			if (BattleScreen.itemPanel.theme == 1) this.sprite = new RotatingImage(Projectile.chuoiImage, 4);
			this.updateFacing();
			this.animates = true;
			break;
		}
		case 10:
		{
			if (BattleScreen.itemPanel.theme == 0)
			{
				this.rotatedImage = GameCanvas.getFrame(EquipFactory.bulletImages[4], this.variant);
				this.rotates = true;
			}
			if (BattleScreen.itemPanel.theme == 1)
			{
				this.rotatedImage = GameCanvas.getFrame(EquipFactory.bulletImages[4], this.variant);
				this.rotates = true;
				this.flashes = true;
			}
			break;
		}
		case 14:
		case 40:
		{
			this.swingsBlade = true;
			break;
		}
		case 11:
		{
			if (BattleScreen.itemPanel.theme == 0)
			{
				(this.sprite = new RotatingImage(EquipFactory.bulletImages[5], 20, 20)).frameCount = 4;
				this.drawsSpark = true;
				this.animates = true;
			}
			if (BattleScreen.itemPanel.theme == 1)
			{
				this.variant = 0;
				this.sprite = new RotatingImage(Projectile.danImage, 18, 18);
				this.emitsSmoke = true;
				this.animates = true;
			}
			break;
		}
		case 12:
		{
			(this.sprite = new RotatingImage(EquipFactory.bulletImages[5], 20, 20)).frameCount = 4;
			this.drawsSpark = true;
			this.animates = true;
			break;
		}
		case 34:
		case 13:
		{
			this.drawsMarkerEffect = true;
			break;
		}
		case 15:
		{
			this.solid = true;
			this.lingers = false;
			break;
		}
		case 17:
		case 18:
		{
			if (BattleScreen.itemPanel.theme == 0)
			{
				final Image img = GameCanvas.getFrame(EquipFactory.bulletImages[8], this.variant);
				this.sprite = new RotatingImage(img, 8);
			}
			if (BattleScreen.itemPanel.theme == 1)
			{
				final Image img = GameCanvas.getFrame(EquipFactory.bulletImages[8], this.variant);
				this.sprite = new RotatingImage(img, 8);
				this.flashes = true;
			}
			this.animates = true;
			this.reversesAnim = true;
			break;
		}
		case 19:
		{
			if (BattleScreen.itemPanel.theme == 0) this.rotatedImage = GameCanvas.getFrame(EquipFactory.bulletImages[6], this.variant);
			if (BattleScreen.itemPanel.theme == 1)
			{
				this.rotatedImage = Projectile.gaBullImage;
				this.pulseOrbit = true;
				this.hasMarker = true;
			}
			this.rotates = true;
			break;
		}
		case 20:
		{
			if (BattleScreen.itemPanel.theme == 0) this.sprite = new RotatingImage(Projectile.trungVangImage, 12, 11);
			if (BattleScreen.itemPanel.theme == 1) this.sprite = new RotatingImage(Projectile.trungImage, 20, 20);
			this.animates = true;
			break;
		}
		case 21:
		{
			if (BattleScreen.itemPanel.theme == 0)
			{
				final Image img = GameCanvas.getFrame(EquipFactory.bulletImages[7], this.variant);
				this.sprite = new RotatingImage(img, 4);
				this.animates = true;
			}
			if (BattleScreen.itemPanel.theme == 1)
			{
				this.sprite = new RotatingImage(Projectile.boomerangImage, 4);
				this.animates = true;
				this.flashes = true;
			}
			break;
		}
		case 22:
		{
			this.sprite = new RotatingImage(Projectile.chuotImage, 25, 13);
			this.animates = true;
			this.reversesAnim = true;
			break;
		}
		case 23:
		{
			this.sprite = new RotatingImage(Projectile.saoBangImage, 15, 15);
			this.animates = true;
			this.rotates = true;
			break;
		}
		case 24:
		{
			this.sprite = new RotatingImage(Projectile.thienThachImage, 27, 28);
			this.animates = true;
			break;
		}
		case 25:
		{
			this.sprite = new RotatingImage(Projectile.daoDatImage, 16, 16);
			this.animates = true;
			break;
		}
		case 26:
		case 33:
		case 27:
		{
			this.rotatedImage = Projectile.rocketImage;
			this.rotates = true;
			this.emitsSmoke = true;
			break;
		}
		case 28:
		{
			this.sprite = new RotatingImage(Projectile.missileImage, 23, 23);
			this.animates = false;
			break;
		}
		case 29:
		{
			this.rotatedImage = Projectile.rocketImage;
			this.rotates = true;
			break;
		}
		case 30:
		{
			this.sprite = new RotatingImage(Projectile.khoangImage, 32, 32);
			this.animates = true;
			break;
		}
		case 32:
		case 41:
		{
			this.image = null;
			this.emitsSmoke = true;
			break;
		}
		case 37:
		{
			this.sprite = new RotatingImage(Projectile.bigMissileImage, 18, 39);
			this.animates = true;
			break;
		}
		case 44:
		{
			this.sprite = new RotatingImage(Projectile.laserImage, 19, 19);
			this.rotates = true;
			break;
		}
		case 43:
		{
			this.image = Combatant.imgBomb;
			break;
		}
		case 47:
		{
			this.sprite = new RotatingImage(Projectile.axitImage, 15, 15);
			this.rotates = true;
			break;
		}
		case 48:
		{
			// Type 48 gets a sprite with no image; its frames come from the waypoint logic in
			// update().
			this.sprite = new RotatingImage(null, 14, 14);
			break;
		}
		case 49:
		{
			this.image = EquipFactory.bulletImages[9];
			if (BattleScreen.gameMode == 0) this.hasMarker = true;
			final Image temp = GameCanvas.getFrame(this.image, this.variant);
			final int tempWidth = temp.getWidth();
			final int tempHeight = temp.getHeight();
			// Reads the whole frame into an ARGB array just to sample element 5 as the beam
			// colour; the frame must have at least six pixels.
			final int[] a = new int[tempWidth * tempHeight];
			temp.getRGB(a, 0, tempWidth, 0, 0, tempWidth, tempHeight);
			this.sampleColor = a[5];
			break;
		}
		case 51:
		case 53:
		{
			this.hasMarker = true;
			break;
		}
		case 55:
		{
			this.sprite = new RotatingImage(Projectile.chatLongImage, 20, 20);
			this.animates = true;
			this.image = null;
			break;
		}
		case 54:
		{
			this.sprite = new RotatingImage(Projectile.saoBangImage, 15, 15);
			this.animates = true;
			this.rotates = true;
			break;
		}
		case 52:
		{
			this.sprite = new RotatingImage(Projectile.daoDat2Image, 24, 24);
			this.animates = true;
			break;
		}
		case 57:
		{
			this.drawsMarkerEffect = true;
			break;
		}
		}
		if (type == 49)
		{
			// Cannot return null here, because the smallest y is always one of the array's values.
			final int[] intersect = findLowestPoint(x, y);
			this.destX = intersect[0];
			this.destY = intersect[1];
		}
		// Each new shot resets the camera shake; the immediate explosion below may raise it again.
		Camera.shakeType = 0;
		// Types 31, 32 and 35 explode at the start point during construction and never travel;
		// explode() also reports the end through onBulletEnd.
		if (type == 31 || type == 32 || type == 35)
		{
			this.explode();
			if (PlayerList.getCurrentPlayer().kind != 15) Camera.shakeType = 2;
		}
		// For a current player of kind 13 or 14, type 36 stores the final path x in depth and sets
		// pathFlag, so draw() shows nothing for this shot.
		if (PlayerList.getCurrentPlayer().kind == 13)
		{
			PlayerList.getCurrentPlayer().extraA = -5;
			PlayerList.getCurrentPlayer().extraB = 5;
			if (type == 36)
			{
				PlayerList.getCurrentPlayer().lastAngle = 1;
				PlayerList.getCurrentPlayer().depth = this.pathX[this.pathX.length - 1];
				this.pathFlag = true;
			}
		}
		if (PlayerList.getCurrentPlayer().kind == 14)
		{
			if (type == 36)
			{
				PlayerList.getCurrentPlayer().depth = this.pathX[this.pathX.length - 1];
				PlayerList.getCurrentPlayer().pendingMove = true;
				this.pathFlag = true;
			}
		}
		// Launch effect: themes other than 1 add a weather effect at the origin unless the type is
		// 42 or 47, and theme 1 creates an Explosion there unless the type is 11 or 18.
		if (BattleScreen.itemPanel.theme != 1)
		{
			if (type != 42)
			{
				if (type != 47)
				{
					BattleScreen.weather.addEffect(this.pathX[0], this.pathY[0], (byte) 0);
				}
			}
		}
		else if (type != 11 && type != 18) new Explosion(this.pathX[0], this.pathY[0], (byte) 0);
		if (type == 45)
		{
			GameCanvas.screenFlash = true;
			GameCanvas.screenFlashTick = 0;
		}
		SoundManager.playSound(1);
	}

	/**
	 * Always creates the vector, so update() can call size() safely; only type 48 fills it, and
	 * ySlope must be at least as long as xSlope.
	 */
	private void initPath(final short[] xSlope, final short[] ySlope)
	{
		this.pathPoints = new Vector();
		if (this.type == 48) for (int i = 0; i < xSlope.length; ++i)
			this.pathPoints.addElement(new Point(xSlope[i], ySlope[i]));
	}

	/**
	 * Returns the point at the first index holding the smallest y. For example, y = {50, 30, 30}
	 * and x = {1, 2, 3} give {2, 30}. An empty y array throws before the loops.
	 */
	private static int[] findLowestPoint(final short[] x, final short[] y)
	{
		short lowestY = y[0];
		int i = 1;
		while (i < y.length)
		{
			if (y[i] < lowestY) lowestY = y[i];
			++i;
		}
		int j = 0;
		while (j < y.length)
		{
			if (y[j] == lowestY) return new int[] {
					x[j],
					y[j]
			    };
			++j;
		}
		return null;
	}

	/**
	 * Translates one set of type codes into another through a fixed table; codes not in the table
	 * map to 0. For example, 3 gives 9 and 10 gives 48.
	 */
	public static byte mapType(final byte type)
	{
		switch (type)
		{
		case 0:
		{
			return 0;
		}
		case 1:
		{
			return 1;
		}
		case 2:
		{
			return 2;
		}
		case 3:
		{
			return 9;
		}
		case 4:
		{
			return 10;
		}
		case 5:
		{
			return 11;
		}
		case 6:
		{
			return 19;
		}
		case 7:
		{
			return 21;
		}
		case 8:
		{
			return 17;
		}
		case 14:
		{
			return 33;
		}
		case 15:
		{
			return 37;
		}
		case 9:
		{
			return 49;
		}
		case 10:
		{
			return 48;
		}
		default:
		{
			return 0;
		}
		}
	}

	// Faces the sprite away from the current player.
	private void updateFacing()
	{
		// Strictly right of the current player gives facing 0; equal or left gives facing 2.
		if (this.posX > PlayerList.getCurrentPlayer().posX)
		{
			this.facing = 0;
			return;
		}
		this.facing = 2;
	}

	// Picks the spin direction from the side of the current player.
	private void chooseSpin()
	{
		// Only one of the two animation flags is set, so update() advances the frames either
		// forward or backward.
		if (this.posX > PlayerList.getCurrentPlayer().posX)
		{
			this.animates = true;
			return;
		}
		this.animatesBackward = true;
	}

	/**
	 * When true, draw() returns at once; only setup() sets it, for type 36 fired by a player of
	 * kind 13 or 14.
	 */
	private boolean pathFlag = false;
	private boolean animates = false;

	/**
	 * Adds two effect points mirrored through the current position along ItemMenu2.angle. The
	 * speed is 4 on the first call and 2 afterwards, and the direction flips every 3 calls. From 0
	 * the offset runs -4, -6, -8, then -6, -4, -2, then -4, and so on. With alt 1, a second pair
	 * with a one-bit-smaller shift lies twice as far out.
	 */
	private void spinBlade(final int alt)
	{
		if (this.swingDir) this.swingAngle += this.swingSpeed;
		else this.swingAngle -= this.swingSpeed;
		this.swingSpeed = 2;
		int tx1 = this.posX + (MathUtil.cos(ItemMenu2.angle) * this.swingAngle >> 10);
		int ty1 = this.posY - (MathUtil.sin(ItemMenu2.angle) * this.swingAngle >> 10);
		int tx2 = this.posX - (MathUtil.cos(ItemMenu2.angle) * this.swingAngle >> 10);
		int ty2 = this.posY + (MathUtil.sin(ItemMenu2.angle) * this.swingAngle >> 10);
		BattleScreen.weather.addEffect(tx1, ty1, (byte) (alt != 0 ? 13 : 7));
		BattleScreen.weather.addEffect(tx2, ty2, (byte) (alt != 0 ? 13 : 7));
		if (alt == 1)
		{
			tx1 = this.posX + (MathUtil.cos(ItemMenu2.angle) * this.swingAngle >> 9);
			ty1 = this.posY - (MathUtil.sin(ItemMenu2.angle) * this.swingAngle >> 9);
			tx2 = this.posX - (MathUtil.cos(ItemMenu2.angle) * this.swingAngle >> 9);
			ty2 = this.posY + (MathUtil.sin(ItemMenu2.angle) * this.swingAngle >> 9);
			BattleScreen.weather.addEffect(tx1, ty1, (byte) 7);
			BattleScreen.weather.addEffect(tx2, ty2, (byte) 7);
		}
		++this.swingStep;
		if (this.swingStep == 3)
		{
			this.swingStep = 0;
			this.swingDir = !this.swingDir;
		}
	}

	/**
	 * Type 25: carves a crater at each path point inside solid terrain, and explodes once the
	 * point leaves the map sideways, goes below its height or rises above y 100.
	 */
	private void dropMark()
	{
		++this.tickCount;
		if (Terrain.isSolid(this.posX, this.posY))
		{
			BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 2);
			BattleScreen.terrain.makeCrater(this.posX, this.posY, this.type);
		}
		if (this.posX < 0 || this.posX > Terrain.width || this.posY > Terrain.height || this.posY < 100) this.explode();
	}

	/**
	 * The pre-increment means the explosion comes on the 20th update after landing; tickCount is
	 * reset to 0 at that point.
	 */
	private void waitLanded()
	{
		if (this.landed && ++this.tickCount == 20)
		{
			this.tickCount = 0;
			this.explode();
		}
	}

	private void drillDown()
	{
		// The shift is temporary, because update() reloads the position from the path on its next
		// call; it only moves where this tick tests for solid ground.
		this.posY += 2;
		if (Terrain.isSolid(this.posX, this.posY))
		{
			// The crater is cut 5 pixels above the tested point, with debris particles thrown to
			// both sides.
			BattleScreen.terrain.makeCrater(this.posX, this.posY - 5, this.type);
			BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(5), MathUtil.random(5), (byte) 2);
			BattleScreen.weather.addParticle(this.posX, this.posY, -MathUtil.random(5), MathUtil.random(5), (byte) 2);
		}
		++this.tickCount;
		if (this.tickCount == 0) this.explode();
	}

	/**
	 * Clears the bonus flag of type 26 or 17 and puts the item panel force back to 1 whenever such
	 * a shot ends.
	 */
	private void resetForce()
	{
		if (this.type == 26)
		{
			this.rocketBonus = false;
			BattleScreen.itemPanel.force = 1;
		}
		if (this.type == 17)
		{
			this.timedTriggered = false;
			BattleScreen.itemPanel.force = 1;
		}
	}

	public final void update()
	{
		// The previous position is kept, so direction, midpoint trails and waypoint direction
		// below compare the old and new points.
		final int lastX = this.posX;
		final int lastY = this.posY;
		this.posX = this.pathX[this.step];
		this.posY = this.pathY[this.step];
		if (this.type == 49)
		{
			// With a beam step set, type 49 stalls at the second-to-last point and returns early
			// every tick, so step never advances. Every 10 stalled ticks it sets pulseAnim, and
			// draw() then runs the beam, which ends the shot.
			if (Projectile.stepX != 0 && Projectile.stepY != 0)
			{
				if (this.step == this.pathX.length - 2)
				{
					this.destX = this.pathX[this.step];
					this.destY = this.pathY[this.step];
					if (this.destX < 0 || this.destX > Terrain.width) this.explode();
					++this.holdTick;
					if (this.holdTick == 10)
					{
						this.holdTick = 0;
						this.pulseAnim = true;
					}
					return;
				}
			}
			else if (this.step == this.pathX.length - 1)
			{
				this.explode();
				return;
			}
		}
		// Jittered marker effect at each point, suppressed in game mode 2.
		if (BattleScreen.gameMode != 2 && this.hasMarker) BattleScreen.weather.addEffect(this.posX + MathUtil.randomRange(-3, 3), this.posY + MathUtil.randomRange(-3, 3), (byte) 19);
		if (this.type == 36)
		{
			// step is forced to at least 1, so the stunned current player can be carried one point
			// behind the shot at step - 1.
			if (this.step <= 0) this.step = 1;
			if (PlayerList.getCurrentPlayer().stunned)
			{
				PlayerList.getCurrentPlayer().posX = this.pathX[this.step - 1];
				PlayerList.getCurrentPlayer().posY = this.pathY[this.step - 1];
			}
		}
		if (this.step > this.pathX.length - 1)
		{
			this.step = this.pathX.length - 1;
			if (this.type == 27) new Explosion(this.posX, this.posY, (byte) 0);
			this.resetForce();
			this.posX = this.pathX[this.step];
			this.posY = this.pathY[this.step];
			if (this.type != 28) this.explode();
			if (this.type == 28)
			{
				this.landed = true;
				this.animates = true;
			}
		}
		if (this.emitsSmoke) this.emitTrail((byte) 0);
		if (this.drawsSpark) this.emitTrail((byte) 1);
		if (this.flashes) BattleScreen.weather.addEffect(this.posX + MathUtil.randomRange(-7, 7), this.posY + MathUtil.randomRange(-7, 7), (byte) 21);
		// Only an exact pixel match with Combatant's target starts the exploding overlay.
		if (this.posX == Combatant.targetX && this.posY == Combatant.targetY)
		{
			new Explosion(this.posX, this.posY, (byte) 0);
			this.exploding = true;
		}
		// On reaching the next waypoint exactly, a 3-update frame boost starts. The offset is 3
		// when Geometry.direction gives 0 or 1, and 1 otherwise. For example, the first waypoint
		// with direction 0 raises frameBase to 4 and shows frame 7 until frameHold reaches 3, then
		// shows frame 4.
		if (this.type == 48 && this.pointIndex < this.pathPoints.size())
		{
			final Point point = (Point) this.pathPoints.elementAt(this.pointIndex);
			final int pointX = point.x;
			final int pointY = point.y;
			final int direction = Geometry.direction(lastX, lastY, this.posX, this.posY);
			int boost;
			if (direction != 0 && direction != 1) boost = 1;
			else boost = 3;
			if (this.posX == pointX && this.posY == pointY)
			{
				this.boostPhase = 0;
				this.boostOffset = boost;
				this.frameBoost = true;
				++this.pointIndex;
				this.frameBase += 4;
			}
		}
		if (this.frameBoost)
		{
			this.frameIndex = 0 + this.boostOffset + this.frameBase;
			if (++this.frameHold == 3)
			{
				this.frameHold = 0;
				this.frameBoost = false;
				this.frameIndex = this.frameBase;
			}
		}
		// On a move of 10 pixels or more on either axis, an extra marker is added at the midpoint
		// so the trail has no gaps.
		if (this.hasMarker && (Math.abs(this.posX - lastX) >= 10 || Math.abs(this.posY - lastY) >= 10)) BattleScreen.weather.addEffect((this.posX + lastX) / 2 + MathUtil.randomRange(-3, 3), (this.posY + lastY) / 2 + MathUtil.randomRange(-3, 3), (byte) 19);
		if (this.pulseOrbit && GameCanvas.gameTick % 10 == 0) BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 8);
		if (this.flashes)
		{
			final int offsetX = MathUtil.randomRange(-7, 7);
			final int offsetY = MathUtil.randomRange(-7, 7);
			if (Math.abs(this.posX - lastX) >= 10 || Math.abs(this.posY - lastY) >= 10) BattleScreen.weather.addEffect((this.posX + lastX) / 2 + offsetX, (this.posY + lastY) / 2 + offsetY, (byte) 21);
		}
		// Types 17 and 19 count updates, and with more than one shot act once, when the count
		// equals force2. Type 17 raises the panel force by 3 and explodes with a split; type 19
		// calls ItemMenu2.onTimedTrigger at its position.
		if (isSeeking(this.type))
		{
			++this.tickCount;
			if (ItemMenu2.shotCount > 1)
			{
				if (this.tickCount == BattleScreen.itemPanel.force2 && this.type == 17)
				{
					this.timedTriggered = true;
					BattleScreen.itemPanel.force += 3;
					this.explode();
				}
				if (this.tickCount == BattleScreen.itemPanel.force2 && this.type == 19) ItemMenu2.onTimedTrigger(this.posX, this.posY);
			}
		}
		if (this.swingsBlade)
		{
			if (this.type == 14) this.spinBlade(0);
			if (this.type == 40) this.spinBlade(1);
		}
		if (this.type == 25) this.dropMark();
		if (this.type == 52)
		{
			if (Terrain.isSolid(this.posX, this.posY))
			{
				BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 2);
				new Explosion(this.posX, this.posY, (byte) 0);
				BattleScreen.terrain.makeCrater(this.posX, this.posY, this.type);
			}
		}
		if (this.type == 28) this.waitLanded();
		if (this.type == 30) this.drillDown();
		if (this.drawsMarkerEffect) BattleScreen.weather.addEffect(this.posX, this.posY, (byte) 1);
		// The angle is split into 16 frames by (degrees * 2) / 45; for example, 90 degrees gives
		// frame 4. Type 44 mirrors frames above 7, so frame 10 becomes 5.
		if (this.rotates)
		{
			final int direction = MathUtil.angle(this.posX - lastX, this.posY - lastY);
			this.frameIndex = (direction << 1) / 45;
			this.angle = direction;
			if (this.type == 44 && this.frameIndex > 7) this.frameIndex = 15 - this.frameIndex;
		}
		if (this.reversesAnim) this.updateFacing();
		if (this.animates)
		{
			// Type 37 faces 0 when heading straight up (-90 or 270) and 3 when heading 90. It adds
			// an exhaust effect 15 pixels behind itself every other game tick.
			if (this.type == 37)
			{
				this.heading = MathUtil.angle(this.posX - lastX, this.posY - lastY);
				if (this.heading == -90 || this.heading == 270)
				{
					this.facing = 0;
					if (GameCanvas.gameTick % 2 == 0) BattleScreen.weather.addEffect(this.posX, this.posY + 15, (byte) 15);
				}
				if (this.heading == 90)
				{
					this.facing = 3;
					if (GameCanvas.gameTick % 2 == 0) BattleScreen.weather.addEffect(this.posX, this.posY - 15, (byte) 15);
				}
			}
			this.advanceFrame(false);
		}
		else if (this.animatesBackward) this.advanceFrame(true);
		// Set for type 4 in game mode 0 and cleared below when any shot leaves the play area.
		if (this.type == 4 && BattleScreen.gameMode == 0) BattleScreen.specialActive = true;
		if (this.type == 23 || this.type == 54)
		{
			BattleScreen.weather.addEffect(this.posX - MathUtil.random(5), this.posY - MathUtil.random(5), (byte) 11);
			BattleScreen.weather.addEffect(this.posX + MathUtil.random(5), this.posY + MathUtil.random(5), (byte) 11);
			BattleScreen.weather.addEffect(this.posX + MathUtil.random(5), this.posY - MathUtil.random(5), (byte) 11);
		}
		// Type 15 explodes on its first update (solid is set in setup) and again at phases 5 and
		// 8. At phase 26 it reports its own end and returns, since explode() skips onBulletEnd for
		// this type.
		if (this.type == 15)
		{
			if (!this.lingers)
			{
				if (++this.laserPhase == 26)
				{
					BattleScreen.itemPanel.onBulletEnd(this, true, this.posX, this.posY, this.endX, this.endY, this.ownerIndex);
					return;
				}
				if (this.laserPhase == 5 || this.laserPhase == 8) this.solid = true;
			}
			if (this.solid)
			{
				this.solid = false;
				this.explode();
			}
		}
		if (Terrain.hasWater && !this.touchedWater)
		{
			int mode = 0;
			// Type 0 uses water test mode 1 and all other types use mode 0.
			if (this.type == 0) mode = 1;
			if (Terrain.touchesWater(this.posX, this.posY, (byte) mode)) this.touchedWater = true;
		}
		// Type 19 may drift 500 pixels past either side edge and others 64; the bottom limit is
		// the map height plus 100, and there is no top limit.
		final short margin = (short) (this.type == 19 ? 500 : 64);
		if (this.posX >= -margin && this.posX <= Terrain.width + margin && this.posY <= Terrain.height + 100)
		{
			// Inside the area, the shot advances one point per update and explodes at the last
			// point. Type 26 first sets force 4 and the bonus when more than one shot is in play,
			// or force 1 otherwise.
			if (this.step < this.pathX.length - 1)
			{
				++this.step;
				return;
			}
			if (this.type == 26)
			{
				if (ItemMenu2.shotCount != 1)
				{
					this.rocketBonus = true;
					BattleScreen.itemPanel.force = 4;
				}
				else BattleScreen.itemPanel.force = 1;
			}
			this.explode();
			return;
		}
		// Leaving the area ends the shot without an explosion; onBulletEnd is told false and given
		// the exit point as its end.
		if (BattleScreen.specialActive) BattleScreen.specialActive = false;
		this.endX = this.posX;
		this.endY = this.posY;
		this.resetForce();
		BattleScreen.itemPanel.onBulletEnd(this, false, this.posX, this.posY, this.endX, this.endY, this.ownerIndex);
	}

	private void explode()
	{
		// Types 5, 6, 22 and 30 deal no direct hit. For other types, the first non-null player
		// whose 34 by 34 box, 17 left and 29 above their position, contains the impact takes one
		// hit (argument 2 when armored, else 0). The break stops after that player.
		if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30)
		{
			for (int i = 0; i < PlayerList.players.length; ++i)
			{
				if (PlayerList.players[i] != null)
				{
					final int left = PlayerList.players[i].posX - 12;
					final int top = PlayerList.players[i].posY - 24;
					if (MathUtil.inRect(this.posX, this.posY, left - 5, top - 5, 34, 34))
					{
						PlayerList.players[i].takeHit(PlayerList.players[i].armor != 0 ? 2 : 0);
						break;
					}
				}
			}
		}
		if (this.type == 34) new Explosion(this.posX, this.posY, (byte) 1);
		else if (this.type == 4) ItemMenu2.onSpecialBulletHit(this.posX, this.posY);
		else if (this.type == 14) ItemMenu2.onBladeHit(this.posX, this.posY);
		else if (this.type == 13) ItemMenu2.onMarkerHit(this.posX, this.posY);
		else if (this.type == 23) ItemMenu2.onStarHit();
		else if (this.type == 16)
		{
			new Explosion(this.posX, this.posY, (byte) 0);
			BattleScreen.itemPanel.spreadAt(this.posX, this.posY);
		}
		else if (this.type == 17)
		{
			if (this.timedTriggered) BattleScreen.itemPanel.splitAt(this.posX, this.posY);
			new Explosion(this.posX, this.posY, (byte) 0);
			BattleScreen.terrain.makeCrater(this.posX, this.posY, this.type);
		}
		else if (this.type == 26)
		{
			if (this.rocketBonus) ItemMenu2.onRocketFinish();
			new Explosion(this.posX, this.posY, (byte) 0);
			BattleScreen.terrain.makeCrater(this.posX, this.posY, this.type);
		}
		else if (this.type == 28)
		{
			ItemMenu2.onMissileHit();
			new Explosion(this.posX, this.posY, (byte) 0);
		}
		else if (this.type == 30) new Explosion(this.posX, this.posY, (byte) 1);
		else if (this.type != 5 && this.type != 36)
		{
			// Types 8 and 56 leave a web Effect object offset (-21, -20) from the impact instead
			// of a crater.
			if (this.type != 8 && this.type != 56)
			{
				if (this.type == 57) new Explosion(this.posX, this.posY, (byte) 1);
				else if (this.type != 53)
				{
					// Type 47 gets explosion kind 10 and a crater, with no particles or sound.
					if (this.type != 47)
					{
						BattleScreen.terrain.makeCrater(this.posX, this.posY, this.type);
						// Each debris particle is kind 2 when MathUtil.random(spread) is positive
						// and kind 3 otherwise; type 19 always uses kind 8.
						int spread = 3;
						if (this.type == 0 || this.type == 7 || this.type == 3 || this.type == 31 || this.type == 32)
						{
							if (this.type == 31 || this.type == 32) PlayerList.getCurrentPlayer().aiming = false;
							spread = 2;
						}
						// Type 31 draws three blasts, 30 pixels apart and slightly lower at the
						// sides, plus extra debris.
						if (this.type == 31)
						{
							new Explosion(this.posX - 30, this.posY + 5, (byte) 0);
							new Explosion(this.posX, this.posY, (byte) 0);
							new Explosion(this.posX + 30, this.posY + 5, (byte) 0);
							BattleScreen.weather.addEffect(this.posX - 30, this.posY + 5, (byte) 4);
							BattleScreen.weather.addEffect(this.posX, this.posY, (byte) 4);
							BattleScreen.weather.addEffect(this.posX + 30, this.posY + 5, (byte) 4);
							BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 3);
							BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(3), MathUtil.randomRange(-8, -4), (byte) 3);
							BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(2), MathUtil.randomRange(-8, -4), (byte) 3);
						}
						// Two mirrored pairs of debris particles, thrown left and right with
						// upward speed 8 to 10.
						for (int i = 0; i < 2; ++i)
						{
							byte kind = (byte) (MathUtil.random(spread) > 0 ? 2 : 3);
							if (this.type == 19) kind = 8;
							BattleScreen.weather.addParticle(this.posX, this.posY, Math.abs(MathUtil.random(4)), -MathUtil.randomRange(8, 10), kind);
							BattleScreen.weather.addParticle(this.posX, this.posY, -Math.abs(MathUtil.random(4)), -MathUtil.randomRange(8, 10), kind);
						}
						if (this.type == 3)
						{
							new Explosion(this.posX - 30, this.posY + 5, (byte) 0);
							new Explosion(this.posX, this.posY, (byte) 0);
							new Explosion(this.posX + 30, this.posY + 5, (byte) 0);
							BattleScreen.weather.addEffect(this.posX - 30, this.posY + 5, (byte) 4);
							BattleScreen.weather.addEffect(this.posX, this.posY, (byte) 4);
							BattleScreen.weather.addEffect(this.posX + 30, this.posY + 5, (byte) 4);
						}
						else if (this.type == 15)
						{
							new Explosion(this.posX, this.posY + 20, (byte) 0);
							BattleScreen.weather.addEffect(this.posX, this.posY, (byte) 4);
						}
						else if (this.type != 13)
						{
							if (this.type == 19) BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 10);
							else if (this.type == 22)
							{
								new Explosion(this.posX - 30, this.posY + 5, (byte) 0);
								new Explosion(this.posX, this.posY, (byte) 0);
								new Explosion(this.posX + 30, this.posY + 5, (byte) 0);
								BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 9);
							}
							else if (this.type == 35)
							{
								if (PlayerList.getCurrentPlayer().kind != 15)
								{
									new Explosion(this.posX - 15, this.posY + 15, (byte) 0);
									new Explosion(this.posX + 15, this.posY + 15, (byte) 0);
								}
							}
							else if (this.type == 37)
							{
								// These branches only record the impact and raise a BattleScreen
								// flag, leaving the visual response to the battle screen.
								BattleScreen.bigMissileHit = true;
								BattleScreen.bigMissileX = this.posX;
								BattleScreen.bigMissileY = this.posY;
							}
							else if (this.type == 40)
							{
								BattleScreen.bladeHit = true;
								BattleScreen.bladeX = this.posX;
								BattleScreen.bladeY = this.posY;
							}
							else if (this.type == 54)
							{
								BattleScreen.starHit = true;
								BattleScreen.starX = this.posX;
								BattleScreen.starY = this.posY;
							}
							else if (this.type == 50)
							{
								BattleScreen.beamHit = true;
								BattleScreen.beamX = this.posX;
								BattleScreen.beamY = this.posY;
								Camera.shakeType = 2;
							}
							else if (this.type == 55)
							{
								BattleScreen.spitHit = true;
								BattleScreen.spitX = this.posX;
								BattleScreen.spitY = this.posY;
							}
							else if (this.type == 55) new Explosion(this.posX, this.posY, (byte) 15);
							else if (this.type == 54) new Explosion(this.posX, this.posY, (byte) 14);
							else if (this.type == 42)
							{
								// Type 42 queues a strike from every present kind 16 player whose
								// state is not 5 toward the impact, then marks strikes pending.
								for (int i = 0; i < PlayerList.players.length; ++i)
								{
									final Combatant player = PlayerList.players[i];
									if (player != null && player.kind == 16 && player.state != 5) ItemMenu2.strikes.addElement(new Point(player.posX, player.posY, this.posX, this.posY));
								}
								ItemMenu2.strikesPending = true;
							}
							else if (this.type == 45)
							{
								// Type 45 draws a beam from the owner's position to the impact and
								// reuses the blade hit flag and coordinates.
								BattleScreen.weather.addBeam(PlayerList.players[this.ownerIndex].posX, PlayerList.players[this.ownerIndex].posY, this.posX, this.posY, 0);
								BattleScreen.bladeHit = true;
								BattleScreen.bladeX = this.posX;
								BattleScreen.bladeY = this.posY;
							}
							else if (this.type == 43) new Explosion(this.posX, this.posY, (byte) 7);
							else if (this.type == 44) new Explosion(this.posX, this.posY, (byte) 9);
							else if (this.type == 48) new Explosion(this.posX, this.posY, (byte) 7);
							else if (this.type == 51) new Explosion(this.posX, this.posY, (byte) 12);
							else if (this.type != 53)
							{
								// Default blast: theme 0 uses kind 9 for type 49 and a standard
								// blast otherwise; other themes vary by type and always set camera
								// shake 2.
								if (BattleScreen.itemPanel.theme == 0)
								{
									if (this.type == 49) new Explosion(this.posX, this.posY, (byte) 9);
									else
									{
										new Explosion(this.posX, this.posY, (byte) 0);
										BattleScreen.weather.addEffect(this.posX, this.posY, (byte) 4);
									}
								}
								else
								{
									if (this.type == 0)
									{
										new Explosion(this.posX, this.posY, (byte) 0);
										new Explosion(this.posX - 35, this.posY, (byte) 0);
										new Explosion(this.posX + 35, this.posY, (byte) 0);
									}
									else if (this.type == 10) new Explosion(this.posX, this.posY, (byte) 7);
									else if (this.type == 49)
									{
										// Three strikes fall from random x positions across the
										// visible screen, at y 0, toward the impact.
										for (int i = 0; i < 3; ++i)
											ItemMenu2.strikes.addElement(new Point(MathUtil.randomRange(Camera.offsetX, GameCanvas.screenWidth + Camera.offsetX), 0, this.posX, this.posY));
										ItemMenu2.strikesPending = true;
										new Explosion(this.posX, this.posY, (byte) 0);
									}
									else if (this.type != 20 && this.type != 9)
									{
										new Explosion(this.posX, this.posY, (byte) 0);
										BattleScreen.weather.addEffect(this.posX, this.posY, (byte) 4);
									}
									else new Explosion(this.posX, this.posY, (byte) 7);
									Camera.shakeType = 2;
								}
							}
						}
						// The explosion sound plays for every type that reaches the general crater
						// block.
						SoundManager.playSound(0);
					}
					else
					{
						new Explosion(this.posX, this.posY, (byte) 10);
						BattleScreen.terrain.makeCrater(this.posX, this.posY, this.type);
					}
				}
			}
			else
			{
				Terrain.addObject(new Effect(Projectile.nextId++, this.posX - 21, this.posY - 20, Effect.webType, true));
				new Explosion(this.posX, this.posY, (byte) 1);
			}
		}
		else
		{
			// The owner is moved to the impact point and marked as landed and no longer flying.
			// The blast appears only when the current player is not stunned.
			PlayerList.setPosition(this.ownerIndex, (short) this.posX, (short) this.posY);
			PlayerList.players[this.ownerIndex].landed = true;
			PlayerList.players[this.ownerIndex].flying = false;
			if (!PlayerList.getCurrentPlayer().stunned) new Explosion(this.posX, this.posY, (byte) 1);
			else
			{
				if (PlayerList.getCurrentPlayer().kind == 13)
				{
					PlayerList.getCurrentPlayer().lastAngle = 0;
					PlayerList.getCurrentPlayer().extraB = 8;
					BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(4), MathUtil.randomRange(-8, -5), (byte) 3);
					BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(3), MathUtil.randomRange(-8, -4), (byte) 3);
					BattleScreen.weather.addParticle(this.posX, this.posY, MathUtil.random(2), MathUtil.randomRange(-8, -4), (byte) 3);
				}
				if (PlayerList.getCurrentPlayer().kind == 14)
				{
					PlayerList.getCurrentPlayer().moveActive = false;
					PlayerList.getCurrentPlayer().pendingMove = false;
				}
			}
		}
		// Type 15 is excluded because update() reports its end at laserPhase 26, after several
		// explode() calls.
		if (this.type != 15) BattleScreen.itemPanel.onBulletEnd(this, true, this.posX, this.posY, this.endX, this.endY, this.ownerIndex);
		if (Combatant.needsRefresh)
		{
			PlayerList.refresh();
			Combatant.needsRefresh = false;
		}
	}

	public static boolean isSpecial(final int type)
	{
		// True only for types 4, 14, 16, 23 and 28.
		if (type != 4 && type != 14 && type != 16 && type != 23 && type != 28) return false;
		return true;
	}

	public static boolean isSeeking(final int type)
	{
		// Types 17 and 19 are the ones update() runs the timed trigger for.
		if (type != 17 && type != 19) return false;
		return true;
	}

	private void advanceFrame(final boolean backward)
	{
		// Forward animation: types 3, 4 and 20 follow the shared frame tick, switching between
		// frames 0 and 1 every two ticks. Type 55 advances only on even game ticks, and all others
		// advance one frame per call. Reaching frameCount wraps to 0.
		if (!backward)
		{
			if (this.type == 3) this.frameIndex = BattleScreen.frameTick / 2 % 2;
			else if (this.type == 4) this.frameIndex = BattleScreen.frameTick / 2 % 2;
			else if (this.type == 20) this.frameIndex = BattleScreen.frameTick / 2 % 2;
			else if (this.type != 55 || GameCanvas.gameTick % 2 == 0) ++this.frameIndex;
			if (this.frameIndex == this.sprite.frameCount)
			{
				this.frameIndex = 0;
				return;
			}
		}
		else
		{
			// Backward animation tests for a negative index before decrementing; type 4 instead
			// follows the shared frame tick.
			if (this.frameIndex < 0)
			{
				this.frameIndex = this.sprite.frameCount - 1;
				return;
			}
			if (this.type == 4)
			{
				this.frameIndex = BattleScreen.frameTick / 2 % 2;
				return;
			}
			--this.frameIndex;
		}
	}

	private void emitTrail(final byte kind)
	{
		// Adds one trail effect every fourth call: the counter fires on reaching 4 and restarts at
		// 0.
		++this.smokeTick;
		if (this.smokeTick > 3)
		{
			BattleScreen.weather.addEffect(this.posX, this.posY, kind);
			this.smokeTick = 0;
		}
	}

	public final void draw(final Graphics g)
	{
		// Hidden shots (pathFlag) and type 31, which explodes in setup, draw nothing.
		if (this.pathFlag) return;
		if (this.type == 31) return;
		if (this.exploding)
		{
			// The overlay frame cycles 1, 2, 3, 4, 0, and each 32-pixel row of noEffectImage is
			// one frame; frame 3 reads from y 96. Anchor 3 centres the region on the position.
			this.explodeFrame += 1;
			if (this.explodeFrame == 5) this.explodeFrame = 0;
			final int subY = this.explodeFrame << 5;
			g.drawRegion(Projectile.noEffectImage, 0, subY, 32, 32, 0, this.posX, this.posY, 3);
		}
		// Only one body is drawn, chosen in this order: rotated image, then sprite, then static
		// image, then the type 15 column.
		if (this.rotatedImage != null)
		{
			GameCanvas.drawRotated(this.rotatedImage, this.angle, g, this.posX, this.posY, true);
		}
		else
		{
			if (this.sprite != null)
			{
				if (this.type != 2 && this.type != 11) this.sprite.drawRotated(this.frameIndex, this.posX, this.posY, this.facing, 3, g);
				else if (this.type == 2) this.sprite.drawFrame(g, this.frameIndex, this.posX, this.posY, 0, 3, this.variant, 2);
				else if (this.type == 11) this.sprite.drawFrame(g, this.frameIndex, this.posX, this.posY, 0, 3, this.variant, 4);
			}
			else if (this.image != null)
			{
				// For types 0 to 8 and 49, the image is a vertical strip of square frames as wide
				// as the image, and variant selects the row. For example, width 10 and variant 3
				// read the square at y 30.
				if ((this.type >= 0 && this.type <= 8) || this.type == 49) g.drawRegion(this.image, 0, this.variant * this.image.getWidth(), this.image.getWidth(), this.image.getWidth(), 0, this.posX, this.posY, 3);
				else g.drawImage(this.image, this.posX, this.posY, 3);
			}
			else if (!this.lingers)
			{
				// The column runs from y -500 down to 20 below the shot, 20 pixels wide and
				// centred on posX. Bands drop out as laserPhase rises: four below 15, three for 15
				// and 16, two for 17 to 19, one for 20 to 22, and none from 23 on.
				final int xPos = this.posX - 10;
				if (this.laserPhase < 15)
				{
					g.setColor(16771821);
					g.fillRect(xPos, -500, 20, this.posY + 20 - -500);
					g.setColor(16756407);
					g.fillRect(xPos + 2, -500, 16, this.posY + 20 - -500);
					g.setColor(16737907);
					g.fillRect(xPos + 5, -500, 10, this.posY + 20 - -500);
					g.setColor(15745615);
					g.fillRect(xPos + 8, -500, 4, this.posY + 20 - -500);
				}
				if (this.laserPhase >= 15 && this.laserPhase < 17)
				{
					g.setColor(16771821);
					g.fillRect(xPos + 3, -500, 14, this.posY + 20 - -500);
					g.setColor(16737907);
					g.fillRect(xPos + 5, -500, 10, this.posY + 20 - -500);
					g.setColor(15745615);
					g.fillRect(xPos + 8, -500, 4, this.posY + 20 - -500);
				}
				if (this.laserPhase >= 17 && this.laserPhase < 20)
				{
					g.setColor(16771821);
					g.fillRect(xPos + 6, -500, 8, this.posY + 20 - -500);
					g.setColor(15745615);
					g.fillRect(xPos + 8, -500, 4, this.posY + 20 - -500);
				}
				if (this.laserPhase >= 20 && this.laserPhase < 23)
				{
					g.setColor(16771821);
					g.fillRect(xPos + 8, -500, 4, this.posY + 20 - -500);
				}
			}
		}
		// The type 49 beam grows in draw(), so it advances once per painted frame. The outgoing
		// segment grows from the first path point with the camera following. Once its tip rises
		// above destY it is clamped to dest and the return phase starts. The shot explodes when
		// the return tip, destY - returnY, reaches the final path y.
		if (this.type == 49)
		{
			if (this.pulseAnim)
			{
				int color = this.sampleColor;
				if (BattleScreen.itemPanel.theme == 1) color = 718162;
				if (!this.returning)
				{
					this.dragX += Projectile.stepX;
					this.dragY += Projectile.stepY;
					BattleScreen.inputController.focus(this.pathX[0] + this.dragX, this.pathY[0] + this.dragY);
					if (this.pathY[0] + this.dragY < this.destY)
					{
						this.dragY = this.destY - this.pathY[0];
						this.dragX = this.destX - this.pathX[0];
						this.returning = true;
					}
				}
				else
				{
					this.returnX += Projectile.stepX;
					this.returnY += Projectile.stepY;
					BattleScreen.inputController.focus(this.destX + this.returnX, this.destY - this.returnY);
					if (this.destY - this.returnY >= this.pathY[this.pathY.length - 1])
					{
						this.posX = this.pathX[this.pathX.length - 1];
						this.posY = this.pathY[this.pathY.length - 1];
						this.explode();
					}
				}
				int i;
				if (BattleScreen.gameMode != 2)
				{
					i = 0;
					while (i < this.sparkCount)
					{
						// The lines are spread from -n/2 to n/2 - 1 around the start x, and lines
						// strictly between n/2 - n/4 and n/2 + n/4 use the fixed colour. With
						// sparkCount 10 that is i from 4 to 6, and the rest use the sampled or
						// theme colour.
						if (i < this.sparkCount / 2 + this.sparkCount / 4 && i > this.sparkCount / 2 - this.sparkCount / 4) g.setColor(16777215);
						else g.setColor(color);
						g.drawLine(this.pathX[0] - this.sparkCount / 2 + i, this.pathY[0], this.pathX[0] - this.sparkCount / 2 + i + this.dragX, this.pathY[0] + this.dragY);
						++i;
					}
					i = 0;
					while (i < this.sparkCount)
					{
						if (i < this.sparkCount / 2 + this.sparkCount / 4 && i > this.sparkCount / 2 - this.sparkCount / 4) g.setColor(16777215);
						else g.setColor(color);
						g.drawLine(this.destX - this.sparkCount / 2 + i, this.destY, this.destX - this.sparkCount / 2 + i + this.returnX, this.destY - this.returnY);
						++i;
					}
				}
				else
				{
					// Game mode 2 draws each segment as a single line.
					g.setColor(color);
					g.drawLine(this.pathX[0], this.pathY[0], this.pathX[0] + this.dragX, this.pathY[0] + this.dragY);
					g.setColor(color);
					g.drawLine(this.destX, this.destY, this.destX + this.returnX, this.destY - this.returnY);
				}
			}
		}
	}

	// Walks the line with Bresenham steps and returns the first solid terrain point.
	public static int[] traceLine(final int x1, final int y1, final int x2, final int y2)
	{
		int dy0 = 0;
		int t1 = 0, t2 = 0, t3 = 0;
		final int dx = x2 - x1;
		final int dy = y2 - y1;
		// t1 and dy0 are the diagonal step. t3 and t2 are the straight step along the longer axis;
		// when |dy| is at least |dx| that axis is y, so t3 is zeroed.
		if (dx < 0)
		{
			t3 = -1;
			t1 = -1;
		}
		else if (dx > 0)
		{
			t3 = 1;
			t1 = 1;
		}
		if (dy < 0) dy0 = -1;
		else if (dy > 0) dy0 = 1;
		int lengthOfTrace = Math.abs(dx);
		int lengthOfDiff = Math.abs(dy);
		if (lengthOfTrace <= lengthOfDiff)
		{
			lengthOfTrace = Math.abs(dy);
			lengthOfDiff = Math.abs(dx);
			if (dy < 0) t2 = -1;
			else if (dy > 0) t2 = 1;
			t3 = 0;
		}
		// The error term starts at half the longer length, and one point is tested for each unit
		// of that length, ends included. For example, (0,0) to (4,2) tests (0,0), (1,1), (2,1),
		// (3,2) and (4,2). It returns null when none is solid.
		int tracer = lengthOfTrace >> 1;
		int temp = x1, temp2 = y1;
		int i = 0;
		while (i <= lengthOfTrace)
		{
			// Each point is tested before stepping, so the start point itself can be returned.
			if (Terrain.isSolid(temp, temp2)) return new int[] {
					temp,
					temp2
			    };
			tracer += lengthOfDiff;
			if (tracer >= lengthOfTrace)
			{
				tracer -= lengthOfTrace;
				temp += t1;
				temp2 += dy0;
			}
			else
			{
				temp += t3;
				temp2 += t2;
			}
			++i;
		}
		return null;
	}

	/**
	 * Zeroes the beam steps and the id counter and drops every shared image reference. The static
	 * initializer does not run again, so cinitclone() must be called before new shots need the
	 * images.
	 */
	public static void clears()
	{
		Projectile.stepX = (Projectile.stepY = 0);
		Projectile.cache = null;
		Projectile.nextId = 0;
		Projectile.bombImage = null;
		Projectile.specialBulletImage = null;
		Projectile.grenadeImage = null;
		Projectile.webImage = null;
		Projectile.chuoiImage = null;
		Projectile.noEffectImage = null;
		Projectile.rocketImage = null;
		Projectile.gaBullImage = null;
		Projectile.trungVangImage = null;
		Projectile.trungImage = null;
		Projectile.chuotImage = null;
		Projectile.thienThachImage = null;
		Projectile.danImage = null;
		Projectile.missileImage = null;
		Projectile.khoangImage = null;
		Projectile.daoDatImage = null;
		Projectile.daoDat2Image = null;
		Projectile.saoBangImage = null;
		Projectile.chatLongImage = null;
		Projectile.boomerangImage = null;
		Projectile.gunIcon = null;
		Projectile.bigMissileImage = null;
		Projectile.laserImage = null;
		Projectile.axitImage = null;
		Projectile.cannonImage = null;
	}
}
