/*
 * Models one unit on the battle map: its position, aim angle, walking, falling, charged firing,
 * hit points and everything drawn over it. Static setup comes first: the class initializer loads
 * the display settings, loadImages fills the shared sprite table, and angleTable must be set
 * before a unit of kind below 11 is built. Each tick, update advances animation, auto-walking and
 * falling through applyGravity, and handleInput turns key states into angle changes, steps and a
 * two-phase charge that fire sends over Network. loadState applies a shot received for this unit,
 * and paint draws the unit, its labels and the aim guide. Static flags such as attacking, shooting
 * and turnLocked are shared by every unit until clears resets them.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import d.coreLG.GameCanvas;

public class Shooter {
   /**
    * Set in the constructor when the game mode is not 5 and the owner id is even. paint compares
    * it with the current player's flag to pick the marker, the visibility rule and the name font.
    */
   public boolean mirrored;
   private boolean fallen;
   /**
    * Shared by all units; fire and loadState set it, and applyGravity clears it once a unit has
    * fallen more than 200 pixels below the board.
    */
   public static boolean attacking;
   public boolean fired;
   public static boolean shooting;
   public boolean showIcon;
   public boolean alive = true;
   public boolean pendingMove = false;
   public boolean blocked = false;
   public boolean dead;
   public boolean pendingStop;
   public int auxValue;
   private int bulletId;
   public boolean hasTarget;
   public boolean stunned;
   public int extraX = 0;
   public int extraY = 0;
   public int posX;
   public int posY;
   public int aimX;
   public int aimY;
   public boolean moving;
   /**
    * Eight slots indexed by the inventory index passed to useItem, which writes -1 into the used
    * slot except in game mode 7.
    */
   public int[] history;
   public int itemUsed = -1;
   public boolean usingItem;
   public boolean attackPending;
   public int savedCharge = 0;
   public int savedHold = 0;
   public int moveSteps = 0;
   public int typeId;
   public byte ownerId;
   public byte kind;
   public boolean hitGround;
   public boolean landing;
   public boolean pendingFall;
   public boolean needsRefresh;
   private boolean chargingSecond = false;
   public boolean readyToFire = false;
   /**
    * Frames the fire key was held in the first charge phase, capped at powerScale; holdTicks
    * counts the second phase, capped at maxPower. Both go out with every action.
    */
   public byte chargeTicks = 0;
   public byte holdTicks = 0;
   /**
    * Default 30. Also the launch speed of the aim guide and the distance of the aim cursor from
    * the unit; maxPower caps the hold phase and marks the split step in the kind 6 and 8 guides.
    */
   public static int powerScale;
   public static int maxPower;
   /**
    * Degrees, paired with facing (2 = right, 0 = left): cos and sin of it give the launch
    * direction, with the sine negated for screen y.
    */
   public int angle = 0;
   private int angleStep = 0;
   private int shadowDx;
   private int shadowDy;
   public int frame = 5;
   private int frameTick;
   public int facing = 2;
   private int facingSaved = facing;
   /**
    * Set by the methods here: 1 while walking, 3 while charging, 2 after a released shot, 4 after
    * loadState, 5 after die, 7 after startTaunt, 8 after enterHold, and 0 when idle.
    */
   public byte state = 0;
   public int lastState;
   public int moveDir = 1;
   public boolean canAct = false;
   private boolean cashed = false;
   public int hp;
   public int maxHp;
   private String hpText;
   private String expText;
   private String moneyText;
   public byte weaponId = 0;
   private byte chargeBits;
   public byte shieldLevel;
   public byte displayShield;
   public boolean hasHpBar;
   public boolean shielded;
   public boolean sparking;
   public boolean flashing;
   public boolean blinking;
   private int blinkTick;
   public boolean isAlly;
   public short lastX;
   public String nameText;
   /**
    * applyGravity adds slideStep to slideAcc on each call, so a falling unit probes one more pixel
    * per tick until it lands and slideAcc returns to 0.
    */
   private int slideAcc = 0;
   private int slideStep = 1;
   public int targetX;
   public int targetY;
   public boolean returning = false;
   /**
    * Indexed by kind; holds the lowest angle a kind may aim at when facing right, mirrored as 180
    * minus it when facing left.
    */
   public static short[] angleTable;
   private SkinSprite sprite;
   /**
    * In state 5 this counts down once per update; when it reaches 0 a particle spawns and it
    * restarts at 100, so one particle comes every 101 ticks.
    */
   private int shotCooldown = 100;
   public boolean lifting = false;
   private byte liftTarget = -1;
   private boolean lowering;
   private boolean rising;
   public int homeX;
   public int homeY;
   public int targetIndex;
   private int aimTargetX;
   private int aimTargetY;
   private int startX;
   private int startY;
   public boolean aiming = false;
   private int stepDx;
   private int stepDy;
   boolean atRest;
   public int scanY;
   public int returnTick;
   public int homeTargetX;
   public int homeTargetY;
   public int spareX;
   public int spareY;
   /**
    * Filled from the path arrays of a shot of kind 43 and read at [2][3] when a later shot of kind
    * 47 arrives.
    */
   private short[][] mapLeft;
   private short[][] mapRight;
   public static int sceneX;
   public static int sceneY;
   public static boolean turnLocked;
   private int flameFrame;
   public static boolean rotating;
   private static int spinTick;
   private int frameCounter2;
   private int animFrame2;
   /**
    * Filled pixel width of the 25-pixel HP bar, set by setHp and clamped to 25 when painted.
    */
   public int hpBarWidth = 25;
   private boolean showHpText = false;
   private boolean showExpText = false;
   private boolean showMoneyText = false;
   private int hpTextAge;
   private int expTextAge;
   private int moneyTextAge;
   public int levelNumber;
   public byte step = 1;
   private static int bobOffset;
   private static int frameCounter;
   private static int armOffsetX;
   private static int coinFrame;
   private static int coinBob;
   public AnimatedSprite anim;
   public Image overlay;
   private static Image imgTarget;
   private static Image imgArm;
   public static Image imgLeg;
   public static Image imgBody;
   public static Image imgBodyInjured;
   public static Image imgKhicau;
   public static Image imgGun;
   public static Image imgBomb;
   public static Image imgFan1;
   public static Image imgFan2;
   public static Image imgGunBig;
   public static Image imgBackFan;
   public static Image imgFrontFan;
   public static Image imgInjured;
   public static Image imgMa;
   public static Image imgMa2;
   public static Image imgFire;
   public static Image imgUfo;
   public static Image imgUfoFire;
   public static Image imgSpider;
   public static Image imgTrail;
   private static Image imgSwarm;
   private static Image imgBugGun;
   public static Image imgBugBody;
   public static Image imgBugLeg;
   public static Image[] images;
   public static boolean showHpLabels;
   public static boolean showTrajectory;
   public static boolean debugFlag;
   public static short trajectoryStop;
   public static short trajectoryStep;

   /**
    * Registers the class with Static under id 43, then sets every static default through
    * cinitclone.
    */
   static
   {
     Static.regClass(43);
     cinitclone();
   }

   /**
    * Sets the static defaults, then overwrites the five display settings from the GameUtil record
    * named V9Data when one exists. The record holds three booleans and two shorts, in the order
    * saveSettings writes them. If the record is missing the defaults stay; if a read fails midway,
    * the fields already read keep their new values and the rest keep their defaults. clears sets
    * the images table to null, so this must run again before loadImages or a constructor can use
    * it.
    */
   public static void cinitclone() {
     shooting = false;
     angleTable = null;
     images = new Image[25];
     showHpLabels = true;
     showTrajectory = true;
     debugFlag = true;
     trajectoryStop = -1;
     trajectoryStep = 1;
     // Copies HitTester's swarm image; paint draws it under units whose shield level is exactly
     // 100.
     imgSwarm = ((HitTester) null).swarmImage;
     powerScale = 30;
     maxPower = 30;
     try
     {
       byte[] data;
       // No stored record: keep the defaults set above.
       if((data = GameUtil.readRecord("V9Data")) == null) {
         return;
       }
       ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
       DataInputStream input;
       showHpLabels = (input = new DataInputStream(inputStream)).readBoolean();
       showTrajectory = input.readBoolean();
       debugFlag = input.readBoolean();
       trajectoryStop = input.readShort();
       trajectoryStep = input.readShort();
       input.close();
       inputStream.close();
       return;
     }
     catch (Exception e) {
       return;
     }
   }

   /**
    * Writes the five display settings in the exact order cinitclone reads them back, so adding a
    * field means changing both methods together. Any exception is swallowed, so a failed save
    * leaves the old record and reports nothing.
    */
   public static void saveSettings() {
     try
     {
       ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
       DataOutputStream output;
       (output = new DataOutputStream(outputStream)).writeBoolean(showHpLabels);
       output.writeBoolean(showTrajectory);
       output.writeBoolean(debugFlag);
       output.writeShort(trajectoryStop);
       output.writeShort(trajectoryStep);
       output.flush();
       GameUtil.writeRecord(outputStream.toByteArray(), "V9Data");
       output.close();
       outputStream.close();
       return;
     }
     catch (Exception e) {
       return;
     }
   }

   /**
    * Fills the shared image table from one archive. Slots 0 to 12 and 14 hold the unit sheets for
    * those kinds, 18 and 21 hold two more sheets, and 13 and 15 reuse the bug gun and arm images.
    * Slots 16, 17, 19, 20 and 22 to 24 stay null. The constructor builds no AnimatedSprite for
    * kinds 16, 17, 19, 20 or 22 to 26, and drawSprite handles most of those from the named images.
    * The aim cursor is taken from BattleScreen rather than from the archive.
    */
   public static void loadImages(byte[] data) {
     ImageArchive archive = new ImageArchive(data);
     imgTarget = ((BattleScreen) null).aimCursor;
     images[0] = archive.getImage("yellowP.png");
     images[1] = archive.getImage("cuteGirl.png");
     images[2] = archive.getImage("greenP.png");
     images[3] = archive.getImage("conKhiP.png");
     images[4] = archive.getImage("rocketer.png");
     images[5] = archive.getImage("robot.png");
     images[6] = archive.getImage("ga.png");
     images[7] = archive.getImage("tazz.png");
     images[8] = archive.getImage("apache.png");
     images[9] = archive.getImage("cowg.png");
     images[10] = archive.getImage("magenta.png");
     images[11] = archive.getImage("bosssmall.png");
     images[12] = archive.getImage("bossbig.png");
     imgBugGun = archive.getImage("bug_gun.png");
     imgBugBody = archive.getImage("bug_body.png");
     imgBugLeg = archive.getImage("bug_leg.png");
     imgFire = archive.getImage("fire.png");
     imgArm = archive.getImage("arm.png");
     imgLeg = archive.getImage("leg.png");
     imgBody = archive.getImage("body.png");
     imgBodyInjured = archive.getImage("body_injured.png");
     images[14] = archive.getImage("bossrobot.png");
     imgUfo = archive.getImage("UFO.png");
     imgUfoFire = archive.getImage("UFOFire.png");
     imgKhicau = archive.getImage("khicau.png");
     imgGun = archive.getImage("gun.png");
     imgBomb = archive.getImage("bomb.png");
     imgFan1 = archive.getImage("fan1.png");
     imgFan2 = archive.getImage("fan2.png");
     imgGunBig = archive.getImage("gunbig.png");
     imgMa = archive.getImage("ma.png");
     imgMa2 = archive.getImage("ma2.png");
     imgBackFan = archive.getImage("back_fan.png");
     imgFrontFan = archive.getImage("front_fan.png");
     imgInjured = archive.getImage("injured.png");
     imgSpider = archive.getImage("spider.png");
     images[18] = archive.getImage("mainGun.png");
     images[21] = archive.getImage("eye.png");
     images[13] = imgBugGun;
     images[15] = imgArm;
   }

   /**
    * Builds a unit at rest on its start point, facing the given direction, with full hit points.
    * Every position field (current, home, target, aim, last reported x) starts at the start point,
    * so nothing looks like pending movement. images and, for kinds below 11, angleTable must
    * already be set.
    */
   public Shooter(int id, byte owner, int startX, int startY, boolean isAlly, int shootDirection, byte itemKind, SkinSprite skin, int maxHp)
   {
     this.typeId = id;
     this.ownerId = owner;
     this.isAlly = isAlly;
     this.facing = shootDirection;
     this.kind = itemKind;
     this.sprite = skin;

     // Kinds 11 and up start aiming at angle 0. Lower kinds start at their minimum angle: with
     // angleTable[kind] = 30 a right-facing unit starts at 30 and a left-facing one at 150. A
     // negative table entry is raised to 0 only for right-facing units.
     if(itemKind >= 11) {
       this.angle = 0;
     } else {
       this.angle = shootDirection == 2
                    ? (angleTable[this.kind] >= 0 ? (int) angleTable[this.kind] : 0)
                    : 180 - angleTable[this.kind];
     }

     this.mirrored = GameMode.mode != 5
                     && owner % 2 == 0;
     // Without a skin, bulletId stays 0 and is passed as such to the item menu in loadState.
     if(skin != null) {
         this.bulletId = skin.parts[0].id;
     }
     PrintStream out = System.out;
     new StringBuffer("[co] ID BULLET = ").append(this.bulletId);
     // Chooses frame width and height per kind for the sprite strip. Kinds 16, 17, 19, 20 and 22
     // to 26 get no AnimatedSprite, so paint falls back to the skin or, for kinds 25 and 26, to
     // drawSprite.
     if(this.kind == 3) {
       this.anim = new AnimatedSprite(images[this.kind], 30, 32);
     } else if(this.kind == 6) {
       this.anim = new AnimatedSprite(images[this.kind], 29, 24);
     } else if(this.kind == 7) {
       this.anim = new AnimatedSprite(images[this.kind], 32, 32);
     } else if(this.kind == 11) {
       this.anim = new AnimatedSprite(images[this.kind], 18, 19);
     } else if(this.kind == 12) {
       this.anim = new AnimatedSprite(images[this.kind], 30, 28);
     } else if(this.kind == 14) {
       this.anim = new AnimatedSprite(images[this.kind], 24, 30);
     } else if(this.kind == 13) {
       this.anim = new AnimatedSprite(images[this.kind], 15, 15);
     } else if(this.kind == 15) {
       this.anim = new AnimatedSprite(images[this.kind], 35, 40);
     } else if(this.kind == 9) {
       this.anim = new AnimatedSprite(images[this.kind], 24, 24);
     } else if(this.kind == 10) {
       this.anim = new AnimatedSprite(images[this.kind], 32, 32);
     } else if(this.kind != 16) {
       if(this.kind == 18) {
         this.anim = new AnimatedSprite(images[this.kind], 21, 20);
       } else if(this.kind != 17 && this.kind != 19) {
         if(this.kind == 21) {
           this.anim = new AnimatedSprite(images[this.kind], 12, 12);
         } else if(this.kind != 20 && this.kind != 22 && this.kind != 23 && this.kind != 24 && this.kind != 25 && this.kind != 26) {
           this.anim = new AnimatedSprite(images[this.kind], 24, 24);
         }
       }
     }
     this.moving = true;
     this.pendingFall = false;
     this.needsRefresh = true;
     this.posX = startX;
     this.posY = startY;
     this.homeX = startX;
     this.homeY = startY;
     this.targetX = startX;
     this.targetY = startY;
     this.aimX = startX;
     this.aimY = startY;
     this.lastX = (short)startX;
     this.itemUsed = -1;
     // The eight-slot item history starts zeroed; useItem marks used slots with -1.
     this.history = new int[8];
     this.maxHp = maxHp;
     this.hp = maxHp;
     this.flashing = false;
   }

   /**
    * Records the current point as home so updateLift knows where to return after fetching the unit
    * with index targetId from PlayerManager.players.
    */
   public final void startLift(byte targetId) {
     this.lifting = true;
     this.liftTarget = targetId;
     this.rising = true;
     this.homeX = this.posX;
     this.homeY = this.posY;
   }

   /**
    * Marks that this unit has a target and stores its index for other code to read.
    */
   public final void setTargetId(int targetIndex) {
     this.hasTarget = true;
     this.targetIndex = targetIndex;
   }

   // Carries another player up and back down while lifting
   public final void updateLift() {
     // Rising adds 6 to posY (downward on screen) each call until it sits 24 pixels above the
     // carried unit. Lowering then subtracts 6 per call, keeps the carried unit 24 pixels below,
     // and stops at homeY. The lowering check follows in the same call, so the first upward step
     // happens on the tick the descent ends. Example: home 100, target at 200: down to 176 in 13
     // calls (the last one clamped), then back up to 100 in 13 more.
     if(this.lifting) {
       this.moving = false;
       this.moveDir = 3;
       if(this.rising) {
         this.posY += 6;
         if(this.posY >= PlayerManager.players[this.liftTarget].posY - 24) {
           this.posY = PlayerManager.players[this.liftTarget].posY - 24;
           this.rising = false;
           this.lowering = true;
         }
       }
       if(this.lowering) {
         this.posY -= 6;
         PlayerManager.players[this.liftTarget].posY = this.posY + 24;
         PlayerManager.players[this.liftTarget].targetY = this.posY + 24;
         if(this.posY <= this.homeY) {
           this.posY = this.homeY;
           this.targetY = this.homeY;
           this.lowering = false;
           this.lifting = false;
           ((GameCanvas) null).repaint = true;
         }
       }
     }
   }

   /**
    * Starts a straight flight toward (x, y) that moveTowardTarget advances each tick; startX and
    * startY are kept so a wrap past the board edge can send the unit back. An equal x counts as
    * leftward.
    */
   public final void aimAt(int x, int y) {
     this.aiming = true;
     this.aimTargetX = x;
     this.aimTargetY = y;
     this.startX = this.posX;
     this.startY = this.posY;
     if(this.aimTargetX > this.startX) {
       this.moveDir = 1;
       this.facing = 2;
       return;
     }
     this.moveDir = 0;
     this.facing = 0;
   }

   /**
    * Takes one step of length speed toward the aim target. The target angle comes from angleOf
    * with y flipped so that up is positive, and the step is cos and sin scaled back down by 10
    * bits. At angle 0 with speed 8 the step is (8, 0). A unit that passes the right board edge
    * jumps to x = -100, is redirected to its start point, and resets the Tower timer.
    */
   public final void moveTowardTarget(int speed) {
     if(this.posX >= Board.width) {
       this.posX = -100;
       this.aimTargetX = this.startX;
       this.aimTargetY = this.startY;
       ((Tower) null).timer = 0;
     }
     int direction = GameUtil.angleOf(this.aimTargetX - this.posX, this.posY - this.aimTargetY);
     int someVal = speed * GameUtil.cos(direction) >> 10;
     int someVal2 = -(speed * GameUtil.sin(direction) >> 10);
     Displacement result = new Displacement(someVal, someVal2);
     this.stepDx = result.dx;
     this.stepDy = result.dy;
     this.posX += this.stepDx;
     this.posY += this.stepDy;

     // Arrival window is half-open and speed/2 wide on each axis: with speed 8, x must lie in
     // [target-4, target+4). This keeps a fixed step from overshooting forever.
     if(this.posX < this.aimTargetX + speed / 2
        && this.posX >= this.aimTargetX - speed / 2
        && this.posY < this.aimTargetY + speed / 2
        && this.posY >= this.aimTargetY - speed / 2) {
       this.posX = this.aimTargetX;
       this.posY = this.aimTargetY;
       this.scanY = this.aimTargetY;
       // find the ground below the arrival point
       while(this.scanY < Board.height) {
         Board board = ((BattleScreen) null).board;
         if(Board.isSolid(this.posX, this.scanY)) {
           break;
         }
         this.scanY++;
       }
       this.weaponId = -1;
       this.atRest = true;
       this.aiming = false;
       ((GameCanvas) null).repaint = true;
       return;
     }
   }

   /**
    * Per-tick logic, run before paint. It eases the shown shield up 2 per tick toward the real
    * level (current player only). It then runs the state timers, walks an ally one step toward
    * targetX, starts a pending fall once input is no longer busy, applies gravity while moving,
    * and keeps the aim angle above the kind's minimum. Finally it wakes the thread waiting on
    * GameLock.monitor when a return trip ends.
    */
   public void update() {
     if(PlayerManager.currentPlayer == ((BattleScreen) null).currentPlayer) {
       if(this.displayShield < this.shieldLevel) {
         this.displayShield += 2;
       }
       if(this.displayShield > this.shieldLevel) {
         this.displayShield = this.shieldLevel;
       }
     }
     switch(this.state) {
       case 5:
         if(this.kind != 23 && this.kind != 24 && this.kind != 25 && this.kind != 26) {
           if(this.shotCooldown <= 0) {
             ((BattleScreen) null).particleSystem.spawn(this.posX, this.posY - 8, (byte) 5);
             this.shotCooldown = 100;
           } else {
             this.shotCooldown -= 1;
           }
         }
         break;
       case 7:
         this.frameTick += 1;
         // A taunt shows frames 8 and 9 in turn, each for five ticks.
         if(this.frameTick > 4) {
           this.frame += 1;
           if(this.frame == 10) {
             this.frame = 8;
           }
           this.frameTick = 0;
         }
         break;
       case 8:
         this.frameTick += 1;
         // A hold lasts 26 ticks, then the unit goes back to idle with its frame taken from the
         // angle, or dies if its hit points ran out meanwhile.
         if(this.frameTick > 25) {
           if(this.hp > 0) {
             this.state = 0;
             this.updateFrame();
             this.frameTick = 0;
             break;
           }
           this.die();
         }
         break;
       default:
         break;
     }

     // Offset of the aim cursor from the unit: powerScale pixels along the angle, drawn by paint
     // with the y offset subtracted.
     this.shadowDx = powerScale * GameUtil.cos(this.angle) >> 10;
     this.shadowDy = powerScale * GameUtil.sin(this.angle) >> 10;
     // Allies are moved by the game rather than by keys: one moveHorizontal step per tick toward
     // targetX, and once x matches, idle allies jump straight to targetY.
     if(this.isAlly && !this.dead && !this.stunned && !this.moving) {
       if(this.targetX < this.posX) {
         PrintStream out = System.out;
         new StringBuffer("[co] x= ").append(this.posX).append(" nextx= ").append(this.targetX);
         this.moveHorizontal(false);
       } else if(this.targetX > this.posX) {
         PrintStream out = System.out;
         new StringBuffer("[co] x= ").append(this.posX).append(" nextx= ").append(this.targetX);
         this.moveHorizontal(true);
       }
       if(this.targetX == this.posX
          && this.targetY != this.posY
          && this.state == 0) {
         this.posY = this.targetY;
       }
     }
     // A fall requested while InputState is busy waits here until it is free; landing is set so
     // applyGravity reports the landing.
     if(this.pendingFall && !((InputState) null).busy) {
       this.moving = true;
       this.pendingFall = false;
       this.landing = true;
     }
     if(this.moving) {
       this.applyGravity();
     }
     // Raises the angle back to the kind's minimum if it dropped below it (for example after a
     // facing change). This is skipped while an item sets its own angle limits.
     if(!this.usingItem
        && this.kind <= 9
        && this.kind != 15
        && this.kind != 17) {
       if(this.facing == 0
          && this.angle > 180 - angleTable[this.kind]) {
         this.angle = 180 - angleTable[this.kind];
       }
       if(this.facing == 2
          && this.angle < angleTable[this.kind]) {
         this.angle = angleTable[this.kind];
       }
     }
     // For 20 ticks after blinking starts, an Effect of type 10 spawns at a random spot around the
     // unit on every even canvas frame.
     if(this.blinking) {
       this.blinkTick += 1;
       if(this.blinkTick == 20) {
         this.blinkTick = 0;
         this.blinking = false;
         ((GameCanvas) null).repaint = true;
       }
       if(((GameCanvas) null).frameTick % 2 == 0) {
         new Effect(GameUtil.randomBetween(this.posX - 10, this.posX + 10), GameUtil.randomBetween(this.posY - 20, this.posY + 2), (byte) 10);
       }
     }
     // A walk back to homeTargetX, homeTargetY that arrives wakes the one thread waiting on
     // GameLock.monitor.
     if(this.state == 1
        && this.posX == this.homeTargetX
        && this.posY == this.homeTargetY
        && this.returning) {
       this.returning = false;
       PrintStream out = System.out;
       new StringBuffer("[co] DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(this.posX).append("y = ").append(this.posY);
       synchronized(GameLock.monitor) {
         GameLock.monitor.notify();
       }
     }
     // If the return has not arrived after 200 ticks, the unit is placed at the destination and
     // the waiter is woken anyway, so the waiting thread cannot hang.
     if(this.returning) {
       this.returnTick += 1;
       if(this.returnTick == 200) {
         this.returnTick = 0;
         this.posX = this.homeTargetX;
         this.posY = this.homeTargetY;
         this.returnTick = 0;
         this.returning = false;
         synchronized(GameLock.monitor) {
           GameLock.monitor.notify();
         }
         return;
       }
     }
   }

   /**
    * Keeps the angle on the facing side of vertical and above the kind's minimum. Left-facing
    * allows 91 to 180 minus the table value; right-facing allows the table value to 89. With a
    * table value of 20, these ranges are [91, 160] and [20, 89]. The vertical bound is applied
    * last, so it wins if the two limits cross.
    */
   private void clampAngleByFacing() {
     if(this.facing == 0) {
       if(this.angle > 180 - angleTable[this.kind]) {
         this.angle = 180 - angleTable[this.kind];
       }
       if(this.angle < 91) {
         this.angle = 91;
       }
     }
     if(this.facing == 2) {
       if(this.angle < angleTable[this.kind]) {
         this.angle = angleTable[this.kind];
       }
       if(this.angle > 89) {
         this.angle = 89;
       }
     }
   }

   /**
    * While an item is in use, items 20, 22 and 23 replace the facing limits. Item 20 keeps
    * left-facing angles in [180, 225] and right-facing ones in [-45, 0]. Item 22 pins 91 or 89 and
    * sets frame 3. Item 23 pins -269 or -89. Any other item, and the case with no item, uses
    * clampAngleByFacing.
    */
   private void clampAngleOnSlope() {
     if(this.usingItem) {
       if(this.facing == 0) {
         if(this.itemUsed == 20) {
           if(this.angle > 225) {
             this.angle = 225;
           }
           if(this.angle < 180) {
             this.angle = 180;
           }
         } else if(this.itemUsed == 22) {
           if(this.angle != 91) {
             this.angle = 91;
             this.frame = 3;
           }
         } else if(this.itemUsed == 23) {
           this.angle = -269;
         } else {
           this.clampAngleByFacing();
         }
       }
       // A left-facing unit has already been clamped above, so only right-facing units continue.
       if(this.facing != 2) {
         return;
       }
       if(this.itemUsed == 20) {
         if(this.angle > 0) {
           this.angle = 0;
         }
         if(this.angle < -45) {
           this.angle = -45;
         }
         return;
       }
       if(this.itemUsed == 22) {
         if(this.angle != 89) {
           this.angle = 89;
           this.frame = 3;
         }
         return;
       }
       if(this.itemUsed == 23) {
         this.angle = -89;
         return;
       }
     }
     this.clampAngleByFacing();
   }

   /**
    * Drops a moving unit toward solid ground. A dead or lifted unit normally just stops; only a
    * unit in state 5 keeps falling, and kinds 25 and 26 vanish with an explosion effect instead.
    * Within 200 pixels below the board, each call probes one pixel further than the last: slideAcc
    * 3 checks up to 4 pixels. The first solid pixel found ends the fall. Below that depth the unit
    * is treated as fallen off the map.
    */
   private void applyGravity() {
     if(this.dead || this.lifting) {
       if(this.kind == 25 || this.kind == 26) {
         this.moving = false;
         this.landing = false;
         if(this.state == 5) {
           new Effect(this.posX, this.posY, (byte) 1);
           this.alive = false;
         }
         return;
       }
       if(this.state != 5) {
         this.moving = false;
         this.landing = false;
         return;
       }
     }
     if(this.posY <= Board.height + 200) {
       this.slideAcc += this.slideStep;
       int steps = Math.abs(this.slideAcc);
       // The loop tests before moving, so a unit already on solid ground stops without moving, and
       // a fall of n pixels takes n+1 tests.
       for(int index = 0; index <= steps; index++) {
         Board board = ((BattleScreen) null).board;
         if(Board.isSolid(this.posX, this.posY)) {
           this.slideAcc = 0;
           this.moving = false;
           // hitGround is raised only for falls started with landing set, so a plain drop does not
           // trigger the landing handlers.
           if(this.landing) {
             this.hitGround = true;
             this.landing = false;
             if(PlayerManager.getCurrentPlayer().kind == 15) {
               this.pendingStop = true;
             }
           }
           this.targetY = this.posY;
           if(this.state != 1) {
             this.setAimPoint(this.posX, this.posY);
           }
           // Only the local current player, while idle, not busy, and having landed from item 23,
           // reports its new position to PlayerManager.
           if(this.ownerId == ((BattleScreen) null).currentPlayer
              && this.state != 1
              && !((InputState) null).busy
              && this.needsRefresh
              && this.itemUsed == 23) {
             PlayerManager.setPosition(this.ownerId, (short)this.posX, (short)this.posY);
           }
           return;
         }
         this.posY += 1;
       }
     } else {
       // Fell past the map: the landing is sent once per unit (the cashed flag), and an active
       // round is ended with flag 1.
       attacking = false;
       if(this.landing) {
         this.hitGround = true;
         this.landing = false;
         if(this.state != 5
            && ((BattleScreen) null).currentPlayer == this.ownerId
            && !this.cashed) {
           Network.getInstance().sendLanding((short)this.posX, (short)this.posY);
           this.cashed = true;
         }
         this.moving = false;
         if(((BattleScreen) null).roundActive) {
           Network.getInstance().sendFlag((byte)1);
           ((BattleScreen) null).roundActive = false;
         }
       }
       this.targetY = this.posY;
       if(this.state != 1) {
         this.setAimPoint(this.posX, this.posY);
       }
     }
     // Marks the landing spot on the board with value 2 only once per unit; fallen is never
     // cleared here.
     if(Board.loaded && !this.fallen && Board.markAt(this.posX, this.posY, (byte) 2)) {
       this.fallen = true;
     }
   }

   /**
    * Reads the key array once per tick for the unit whose turn it is. Input is skipped while the
    * turn is locked, a dialog is open, the unit is dead, or neither the enemy-unit-may-act rule
    * nor an active round allows it. Key 2 always turns the barrel toward vertical and key 8 away
    * from it, whichever way the unit faces. Keys 4 and 6 walk, key 5 charges and fires, and
    * releasing the walking key ends the walk.
    */
   public final void handleInput() {
     if(turnLocked) {
       return;
     }
     if(((GameCanvas) null).dialog != null) {
       return;
     }
     if((!this.isAlly && this.canAct || ((BattleScreen) null).roundActive) && this.state != 5) {
       if(!((BaseScreen) null).touchMode) {
         if(((GameCanvas) null).keys[2] && !this.moving) {
           if(this.facing == 2) {
             this.raiseAngle();
           } else {
             this.lowerAngle();
           }
         } else if(!((GameCanvas) null).keys[8]) {
           // When neither angle key is held, the turning speed goes back to 1 so the next press
           // starts slow again.
           this.angleStep = 1;
         }
       } else if(!((GameCanvas) null).keys[8]) {
         this.angleStep = 1;
       }
       if(!((BaseScreen) null).touchMode) {
         if(((GameCanvas) null).keys[8] && !this.moving) {
           if(this.facing == 0) {
             this.raiseAngle();
           } else {
             this.lowerAngle();
           }
         } else if(!((GameCanvas) null).keys[2]) {
           this.angleStep = 1;
         }
       } else if(!((GameCanvas) null).keys[2]) {
         this.angleStep = 1;
       }
       if(!((BaseScreen) null).touchMode) {
         // On keypads a step needs only one of the walk and fire keys held; in touch mode the
         // on-screen press flag is cleared as it is used.
         if(((GameCanvas) null).keys[4] && !this.moving && !((GameCanvas) null).keys[6] && !((GameCanvas) null).keys[5]) {
           this.moveHorizontal(false);
         }
       } else if(((GameCanvas) null).keys[4] && !this.moving) {
         ((BaseScreen) null).leftPressed = false;
         this.moveHorizontal(false);
       }
       if(!((BaseScreen) null).touchMode) {
         if(((GameCanvas) null).keys[6] && !this.moving && !((GameCanvas) null).keys[4] && !((GameCanvas) null).keys[5]) {
           this.moveHorizontal(true);
         }
       } else if(((GameCanvas) null).keys[6] && !this.moving) {
         ((BaseScreen) null).rightPressed = false;
         this.moveHorizontal(true);
       }
       if(((GameCanvas) null).keys[5] && !this.moving && !((GameCanvas) null).keys[4] && !((GameCanvas) null).keys[6]) {
         // fire key held: charge the shot
         ((GameCanvas) null).keyLatched[12] = false;
         ((GameCanvas) null).keyLatched[13] = false;
         // The first two frames of holding only count. On the third frame the unit enters state 3
         // and decides from ItemData whether this weapon gets a second hold phase.
         if(this.state != 3 && this.chargeTicks > 1) {
           this.state = 3;
           this.weaponId = ((ItemData) null).bulletOf(this.kind);
           if(((ItemData) null).isReady(this.weaponId) && !this.usingItem) {
             this.readyToFire = true;
           } else if(this.attackPending) {
             this.readyToFire = ((ItemData) null).isReady(this.weaponId);
           } else {
             this.readyToFire = false;
           }
           ((BattleScreen) null).turnManager.reset();
           PrintStream out = System.out;
         } else if(!this.readyToFire) {
           this.chargeTicks++;
           if(this.chargeTicks >= powerScale) {
             this.fire();
             if(((ItemData) null).isReady(this.weaponId)) {
               this.readyToFire = true;
             }
             ((BaseScreen) null).refresh();
             turnLocked = true;
           }
         } else if(!this.chargingSecond) {
           this.chargeTicks++;
           if(this.chargeTicks >= powerScale) {
             this.chargingSecond = true;
           }
         } else {
           this.holdTicks++;
           if(this.holdTicks >= maxPower) {
             this.fire();
             this.chargingSecond = false;
             ((BaseScreen) null).refresh();
             turnLocked = true;
           }
         }
       } else {
         // fire key released
         if(!this.readyToFire) {
           // Releasing a single-phase charge after more than one tick fires it at the power
           // reached; a shorter tap only resets the counter.
           if(this.chargeTicks > 1 && this.state == 3) {
             this.state = 2;
             this.fire();
             ((BaseScreen) null).refresh();
           } else {
             this.chargeTicks = 0;
           }
         } else if(this.state == 3) {
           if(!this.chargingSecond) {
             this.chargingSecond = true;
           } else if(this.holdTicks > 1) {
             this.state = 2;
             this.fire();
             this.chargingSecond = false;
             ((BaseScreen) null).refresh();
           }
         } else {
           this.chargeTicks = 0;
           this.holdTicks = 0;
         }
       }
       // Walking ends when the key for the current facing is released. If x changed since the last
       // report, the new position is sent, and lastX records it so the same spot is not sent
       // twice.
       if(this.state == 1
          && (!((GameCanvas) null).keys[4] && this.facing == 0
              || !((GameCanvas) null).keys[6] && this.facing == 2)) {
         this.state = 0;
         this.updateFrame();
         if(this.lastX != this.posX) {
           PrintStream out = System.out;
           new StringBuffer("[co] INPUT x= ").append((short)this.posX).append(" y= ").append((short)this.posY);
           Network.getInstance().sendInput((short)this.posX, (short)this.posY);
         }
         this.lastX = (short)this.posX;
       }
     }
   }

   /**
    * Marks the shot as fired and sends it. Most items map to a fixed action id sent with bits 1.
    * Item 2 instead sends the weapon's own bullet id with bits 2. With no item (itemUsed -1) or an
    * unlisted one, the bullet id is sent with bits 1.
    */
   private void fire() {
     this.canAct = false;
     attacking = true;
     this.fired = true;
     this.chargeBits = 1;
     shooting = true;
     PrintStream out = System.out;
     new StringBuffer("[co] GUN= ").append(this.kind);
     this.weaponId = ((ItemData) null).bulletOf(this.kind);
     switch(this.itemUsed) {
       case 1:
         this.sendAction((byte) 5, (byte) 1);
         return;
       case 2:
         this.chargeBits <<= 1;
         break;
       case 6:
         this.sendAction((byte) 6, (byte) 1);
         return;
       case 7:
         this.sendAction((byte) 7, (byte) 1);
         return;
       case 8:
         this.sendAction((byte) 4, (byte) 1);
         return;
       case 9:
         this.sendAction((byte) 8, (byte) 1);
         return;
       case 11:
         this.sendAction((byte) 16, (byte) 1);
         return;
       case 16:
         this.sendAction((byte) 14, (byte) 1);
         return;
       case 17:
         this.sendAction((byte) 13, (byte) 1);
         return;
       case 18:
         this.sendAction((byte) 22, (byte) 1);
         return;
       case 19:
         this.sendAction((byte) 26, (byte) 1);
         return;
       case 20:
         this.sendAction((byte) 25, (byte) 1);
         return;
       case 21:
         this.sendAction((byte) 23, (byte) 1);
         return;
       case 22:
         this.sendAction((byte) 28, (byte) 1);
         return;
       case 23:
         this.sendAction((byte) 30, (byte) 1);
         return;
       case 24:
         this.sendAction((byte) 50, (byte) 1);
         return;
       case 25:
         this.sendAction((byte) 51, (byte) 1);
         return;
       case 26:
         this.sendAction((byte) 52, (byte) 1);
         return;
       case 27:
         this.sendAction((byte) 53, (byte) 1);
         return;
       case 28:
         this.sendAction((byte) 54, (byte) 1);
         return;
       case 29:
         this.sendAction((byte) 55, (byte) 1);
         return;
       case 30:
         this.sendAction((byte) 56, (byte) 1);
         return;
       case 31:
         this.sendAction((byte) 57, (byte) 1);
         return;
       default:
         break;
     }
     this.sendAction(this.weaponId, this.chargeBits);
   }

   /**
    * Applies a shot received for this unit. It places the unit at the shot origin, stores the
    * scene offset, faces the unit toward the first point of the path (except for kind 36), records
    * the paths in the item menu, and enters state 4. Kinds 35, 43, 44 and 47 add side effects.
    * Kind 47 reads the arrays stored by an earlier kind 43 shot; any exception there leaves
    * moveDir as it was.
    */
   public final void loadState(byte owner, byte id, short startX, short startY, byte shotKind, short[][] xList, short[][] yList, byte isTracked, byte followPlayer, short initAngle, short[][] extraLeft, short[][] extraRight, int sceneX, int sceneY) {
     this.fired = true;
     attacking = true;
     this.atRest = false;
     if(PlayerManager.isLocalTurn() && this.ownerId == ((BattleScreen) null).currentPlayer) {
       this.canAct = false;
     }

     this.lastX = startX;
     this.targetX = startX;
     this.posX = startX;
     this.targetY = startY;
     this.posY = startY;
     Shooter.sceneX = sceneX;
     Shooter.sceneY = sceneY;
     PrintStream out = System.out;
     new StringBuffer("[co] ASDASDASD=").append(xList.length);
     this.setAimPoint(startX, startY);
     if(shotKind != 36) {
       // An equal x counts as facing left.
       if(xList[0][0] > startX) {
         this.facing = 2;
       } else {
         this.facing = 0;
       }
     }
     this.weaponId = shotKind;
     this.angle = initAngle;
     this.updateFrame();
     ((BattleScreen) null).itemMenu.record(owner, id, shotKind, xList, yList, isTracked, followPlayer, extraLeft, extraRight, this.bulletId);
     this.state = 4;
     if(shotKind == 35) {
       this.blocked = true;
     }
     if(shotKind == 43) {
       this.mapLeft = xList;
       this.mapRight = yList;
       // Moves the player with index id 100 pixels past the right edge of the board, at the y of
       // the first point in the second path.
       PlayerManager.moveTo(id, (short)(Board.width + 100), yList[0][0]);
     }
     if(shotKind == 44) {
       ((Tower) null).lastValue = xList[0][xList[0].length - 1];
     }
     if(shotKind == 47) {
       try
       {
         // hitTest results 0 to 3 become moveDir directly; any other result leaves it unchanged.
         switch(((HitTester) null).hitTest(this.posX, this.posY, this.mapLeft[2][3], this.mapRight[2][3])) {
           case 0:
             this.moveDir = 0;
             break;
           case 1:
             this.moveDir = 1;
             break;
           case 2:
             this.moveDir = 2;
             break;
           case 3:
             this.moveDir = 3;
             break;
           default:
             break;
         }
       }
       catch (Exception e) {}
     }
   }

   /**
    * Four particles rise from 12 pixels above the feet, two drifting right and two drifting left.
    * Clearing the canvas wait makes the next repaint happen at once.
    */
   public final void spawnSparks() {
     ((BattleScreen) null).particleSystem.spawn(this.posX, this.posY - 12, GameUtil.randomOffset(4), GameUtil.randomBetween(-8, -5), (byte) 20);
     ((BattleScreen) null).particleSystem.spawn(this.posX, this.posY - 12, GameUtil.randomOffset(3), GameUtil.randomBetween(-8, -4), (byte) 20);
     ((BattleScreen) null).particleSystem.spawn(this.posX, this.posY - 12, -GameUtil.randomOffset(4), GameUtil.randomBetween(-8, -5), (byte) 20);
     ((BattleScreen) null).particleSystem.spawn(this.posX, this.posY - 12, -GameUtil.randomOffset(3), GameUtil.randomBetween(-8, -4), (byte) 20);
     ((GameCanvas) null).wait = 0;
     ((GameCanvas) null).repaint = true;
   }

   /**
    * Inside an active round the action goes out as a replay message, otherwise as a live one. Both
    * carry position, angle and both charge counters. The counters are then saved, because useItem
    * later zeroes the live ones.
    */
   private void sendAction(byte actionId, byte bits) {
     if(((BattleScreen) null).roundActive) {
       Network.getInstance().sendActionReplay(actionId, (short)this.posX, (short)this.posY, (short)this.angle, this.chargeTicks, this.holdTicks, bits);
     } else {
       Network.getInstance().sendActionLive(actionId, (short)this.posX, (short)this.posY, (short)this.angle, this.chargeTicks, this.holdTicks, bits);
     }
     this.savedCharge = this.chargeTicks;
     this.savedHold = this.holdTicks;
   }

   /**
    * Works in two calls. With spend false it announces the item over the network, clears its
    * history slot (except in mode 7) and marks usingItem; a second announce while one is active is
    * ignored. With spend true it plays the item's effects and sets the flags and angle, records
    * itemUsed, and returns the unit to idle with zeroed charge. It takes one from the inventory
    * when the unit is the current player and the item is not 100.
    */
   public final void useItem(int itemId, boolean spend, int invIndex) {
     if(!spend) {
       if(this.usingItem) {
         return;
       }
       Network.getInstance().sendItemUse((byte)itemId);
       if(GameMode.mode != 7) {
         this.history[invIndex] = -1;
       }
       this.usingItem = true;
       return;
     }
     // attackPending decides in handleInput whether an item's shot may use the two-phase charge;
     // the items listed with false always get a single-phase charge.
     switch(itemId) {
       case 0:
       case 2:
       case 32:
       case 33:
         this.attackPending = true;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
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
         this.attackPending = false;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         break;
       case 3:
         this.attackPending = true;
         this.sparking = true;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         if(!this.shielded) {
           new Effect(this.posX, this.posY, (byte) 4, this.ownerId, (byte)itemId);
         }
         break;
       case 4:
       case 34:
         this.attackPending = true;
         this.shielded = true;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         new Effect(this.posX, this.posY, (byte) 4, this.ownerId, (byte)itemId);
         break;
       case 5:
         this.attackPending = true;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         break;
       case 10:
         this.attackPending = true;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         break;
       // Item 20 starts level, at 0 or 180 by facing; clampAngleOnSlope then allows up to 45
       // degrees below level.
       case 20:
         if(this.facing == 2) {
           this.angle = 0;
         }
         if(this.facing == 0) {
           this.angle = 180;
         }
         this.attackPending = false;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         break;
       case 22:
         this.angle = 89;
         this.attackPending = false;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         break;
       case 23:
         this.angle = -89;
         this.attackPending = false;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         break;
       case 35:
         this.attackPending = true;
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte)itemId);
         new Effect(this.posX, this.posY, (byte) 4, this.ownerId, (byte)itemId);
         break;
       case 100:
         new Effect(this.posX, this.posY - 12, (byte) 5, this.ownerId, (byte) 38);
         break;
       default:
         break;
     }
     this.itemUsed = itemId;
     PrintStream out = System.out;
     new StringBuffer("[co] ITEM USE= ").append(this.itemUsed);
     this.state = 0;
     // The shield effect is played only once: a shielded unit skips it, and item 4 sets shielded
     // above.
     if(!this.shielded) {
       new Effect(this.posX, this.posY - 12, (byte) 3, this.ownerId, (byte)itemId);
     }
     if(this.ownerId == ((BattleScreen) null).currentPlayer && itemId != 100) {
       Inventory.getItem(itemId).count -= 1;
     }
     this.chargeTicks = 0;
     this.holdTicks = 0;
     // Item 100 keeps an already started second charge phase; every other item cancels it.
     if(this.itemUsed != 100 && this.chargingSecond) {
       this.chargingSecond = false;
     }
   }

   /**
    * Draws nothing for a removed unit. A unit more than 75 pixels outside the camera, or an
    * opponent hidden from view, gets only a red edge marker. Otherwise the method draws the shield
    * swarm, the sprite, the HP bar and label, the name and level, the floating texts, and the aim
    * cursor. The icon and the aim guide are drawn in every case, the guide only for the local
    * current player.
    */
   public void paint(Graphics graphics) {
     if(!this.alive) {
       return;
     }
     if(this.ownerId != ((BattleScreen) null).currentPlayer && ((BattleScreen) null).hiddenFromView
        || this.posX <= ((Camera) null).cameraX - 75
        || this.posX - 75 >= ((Camera) null).cameraX + ((GameCanvas) null).width) {
       // off-screen opponent: draw a marker at the screen edge
       if(this.ownerId != PlayerManager.currentPlayer && PlayerManager.getCurrentPlayer().mirrored != this.mirrored) {
         int markerX = this.posX;
         int markerY = this.posY - 12;
         if(markerX <= ((Camera) null).cameraX + 5 || markerX >= ((Camera) null).cameraX + ((GameCanvas) null).width - 10
            || markerY <= ((Camera) null).cameraY + 20
            || markerY >= ((Camera) null).cameraY + ((GameCanvas) null).height - 30) {
           if(markerX < ((Camera) null).cameraX + 5) {
             markerX = ((Camera) null).cameraX + 5;
           } else if(markerX > ((Camera) null).cameraX + ((GameCanvas) null).width - 10) {
             markerX = ((Camera) null).cameraX + ((GameCanvas) null).width - 10;
           }
           if(markerY < ((Camera) null).cameraY + 20) {
             markerY = ((Camera) null).cameraY + 20;
           } else if(markerY > ((Camera) null).cameraY + ((GameCanvas) null).height - 30) {
             markerY = ((Camera) null).cameraY + ((GameCanvas) null).height - 30;
           }
           graphics.setColor(16711680);
           graphics.fillRect(markerX, markerY, 2, 2);
           if(((GameCanvas) null).frameTick % 10 > 5) {
             graphics.drawRect(markerX - 2, markerY - 2, 5, 5);
           }
         }
       }
     } else if(GameMode.mode != 7 || GameMode.mode == 7 && this.state != 5 && this.hp != 0) {
       // A shielded unit on the other side stays invisible unless a status text is showing.
       if(!((BattleScreen) null).statusText.equals("") || !this.shielded || this.ownerId == ((BattleScreen) null).currentPlayer
          || this.mirrored == PlayerManager.players[((BattleScreen) null).currentPlayer].mirrored) {
         if(this.state != 5 && this.kind < 11 && this.hasHpBar) {
           ++this.frameCounter2;
           if(this.frameCounter2 == 2) {
             this.frameCounter2 = 0;
             ++this.animFrame2;
             if(this.animFrame2 > 3) {
               this.animFrame2 = 0;
             }
           }
           // The swarm sheet has four 41x47 frames stacked vertically, advanced every second
           // paint; anchor 33 is HCENTER|BOTTOM, so the unit's point is at its bottom centre.
           graphics.drawRegion(imgSwarm, 0, this.animFrame2 * 47, 41, 47, 0, this.posX, this.posY, 33);
         }

         // A held unit keeps the direction passed to enterHold instead of its current facing.
         int dir = this.facing;
         if(this.state == 8) {
           dir = this.facingSaved;
         }
         if(this.kind != 15 && this.kind != 16 && this.kind != 17 && this.kind != 19 && this.kind != 21 && this.kind != 22
            && (this.kind != 23 && this.kind != 24)) {
           if(GameMode.mode != 7 || GameMode.mode == 7 && this.state != 5 && this.hp != 0) {
             // Drawing order of preference: skin sprite, then the kind's animation, then
             // drawSprite, which is reached only for kinds 25 and 26.
             if(this.sprite != null) {
               this.sprite.draw(graphics, dir, this.frame, this.posX, this.posY);
             } else if(this.anim != null) {
               this.anim.drawFrame(this.frame, this.posX, this.posY, dir, 33, graphics);
             } else if(this.kind == 25 || this.kind == 26) {
               drawSprite(graphics, this.kind, this.frame, this.posX, this.posY, dir, null);
             }
             if(this.overlay != null && ((BattleScreen) null).sessionActive) {
               // The overlay image sits to the left of the name, half the name's width plus 5
               // pixels from the unit's centre, measured in the same font that draws the name.
               graphics.drawImage(this.overlay,
                       this.posX - ((this.mirrored ? ((Fonts) null).boldFont : ((Fonts) null).plainFont).stringWidth(this.nameText) >> 1) - 5, this.posY - 37,
                       33);
             }
           }
           if(rotating && ++spinTick == 10) {
             spinTick = 0;
             rotating = false;
           }
           if(this.flashing && ((GameCanvas) null).frameTick % 5 == 0) {
             new Effect(GameUtil.randomBetween(this.posX - 10, this.posX + 10), GameUtil.randomBetween(this.posY - 20, this.posY + 2), (byte) 10);
           }
           if(((BattleScreen) null).itemMenu.count == 0 && this.ownerId == ((BattleScreen) null).currentPlayer && ((GameCanvas) null).frameTick % 2 == 0) {
             ++this.flameFrame;
             if(this.flameFrame == 2) {
               this.flameFrame = 0;
             }
           }
         }

         // The bar is 25 pixels wide and 4 high, 35 pixels above the feet (41 for kind 10). It is
         // green above 16 filled pixels, orange above 8, and red otherwise.
         if(((BattleScreen) null).statusText.equals("") && this.kind != 15 && this.state != 5 && this.hp > 0) {
           byte offsetY = (byte) (this.kind == 10 ? 46 : 40);
           graphics.setColor(16777215);
           graphics.fillRect(this.posX - 15, this.posY + 5 - offsetY, 25, 4);
           if(this.hpBarWidth > 16) {
             graphics.setColor(65280);
           } else if(this.hpBarWidth > 8) {
             graphics.setColor(16744512);
           } else {
             graphics.setColor(16711680);
           }
           if(this.hpBarWidth > 25) {
             this.hpBarWidth = 25;
           }
           graphics.fillRect(this.posX - 15, this.posY + 5 - offsetY, this.hpBarWidth, 4);
           graphics.setColor(0);
           graphics.drawRect(this.posX - 15, this.posY + 5 - offsetY, 25, 4);
           if(showHpLabels) {
             ((Fonts) null).hpFont.drawString(graphics, "HP: " + this.hp + "/" + this.maxHp, this.posX, this.posY + 5 - offsetY - 23, 2);
           }
         }
         if(((BattleScreen) null).statusText.equals("") && !(this instanceof Tower)) {
           // The current player's name blinks, shown on 4 of every 10 canvas frames; other names
           // are drawn steadily.
           if(PlayerManager.currentPlayer == this.ownerId) {
             if(((GameCanvas) null).frameTick % 10 > 5) {
               (this.mirrored ? ((Fonts) null).boldFont : ((Fonts) null).plainFont).drawString(graphics, this.nameText, this.posX, this.posY - 44, 2);
             }
           } else {
             (this.mirrored ? ((Fonts) null).boldFont : ((Fonts) null).plainFont).drawString(graphics, this.nameText, this.posX, this.posY - 44, 2);
           }
           int offsetYUp = this.kind == 10 ? 35 : 27;
           GameMode.drawCounter(graphics, this.levelNumber, this.posX, this.posY - (byte) offsetYUp, 3);
         }
       }
       this.paintHpText(graphics);
       // The exp text rises one pixel per paint, starting 30 pixels above the unit and
       // disappearing after 171 paints.
       if(this.showExpText) {
         graphics.setColor(16711680);
         ((Fonts) null).expFont.drawString(graphics, this.expText, this.posX, this.posY - this.expTextAge, 3);
         ++this.expTextAge;
         if(this.expTextAge > 200) {
           this.showExpText = false;
           this.expText = "";
         }
       }
       if(this.showMoneyText) {
         ((Fonts) null).expFont.drawString(graphics, this.moneyText, this.posX, this.posY - this.moneyTextAge, 3);
         graphics.drawImage(((BaseScreen) null).bubbleImage, this.posX + 20, this.posY - this.moneyTextAge + 10, 3);
         ++this.moneyTextAge;
         // On expiry the money text stays flagged if the unit is moving, but its text has been
         // emptied.
         if(this.moneyTextAge > 200) {
           this.showMoneyText = this.moving;
           this.moneyText = "";
         }
       }
       // The cursor is the shadowDx, shadowDy offset computed in update, 11 pixels above the feet.
       if(PlayerManager.isLocalTurn() && ((BattleScreen) null).currentPlayer == this.ownerId && this.state != 8 && !(this instanceof Tower)) {
         graphics.drawImage(imgTarget, this.posX + this.shadowDx, this.posY - this.shadowDy - 11, 3);
       }
       graphics.setColor(0);
     }
     if(this.showIcon) {
       graphics.drawImage(((Effect) null).icon, this.posX, this.posY - 12, 3);
     }
     if(PlayerManager.isLocalTurn() && PlayerManager.currentPlayer == this.ownerId) {
       this.paintAimGuide(graphics);
     }
   }

   /**
    * Draws the predicted flight path for kinds up to 9. The path starts 20 pixels out along the
    * angle from a point 12 pixels above the feet, at speed powerScale. With cos 45 as 724/1024 and
    * powerScale 30, that is vx 21 and vy -21. An item in use picks its own wind share, gravity and
    * colour; items 18 and 23 draw nothing. Items with no case here fall through to the guide of
    * the unit's kind.
    */
   private void paintAimGuide(Graphics graphics) {
     if(this.kind <= 9 && showTrajectory) {
       int centerX = this.posX + (20 * GameUtil.cos(this.angle) >> 10);
       int centerY = this.posY - 12 - (20 * GameUtil.sin(this.angle) >> 10);
       int velocityX = powerScale * GameUtil.cos(this.angle) >> 10;
       int velocityY = -(powerScale * GameUtil.sin(this.angle) >> 10);
       if(this.usingItem) {
         switch(this.itemUsed) {
           case 1:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, 0, 0, 80, 65280);
             return;
           case 6:
             // Wind is scaled to a percentage here. With windDx 40, a 70 percent share gives 28
             // hundredths of a pixel per step, added to vx.
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 70 / 100, ((BattleScreen) null).windDy * 70 / 100, 90, 16711680);
             return;
           case 7:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 70 / 100, ((BattleScreen) null).windDy * 70 / 100, 80, 16711680);
             return;
           case 8:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, 0, 0, 80, 16711680);
             return;
           case 9:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 70 / 100, ((BattleScreen) null).windDy * 70 / 100, 70, 16776960);
             return;
           case 11:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, 0, 0, 100, 16711680);
             return;
           case 16:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 10 / 100, ((BattleScreen) null).windDy * 10 / 100, 50, 16711680);
             return;
           case 17:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 50 / 100, ((BattleScreen) null).windDy * 50 / 100, 120, 16776960);
             return;
           case 18:
             return;
           case 19:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 30 / 100, ((BattleScreen) null).windDy * 30 / 100, 60, 16776960);
             return;
           case 20:
             // Negative gravity bends this guide upward.
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, 0, 0, -50, 16711680);
             return;
           case 21:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 20 / 100, ((BattleScreen) null).windDy * 20 / 100, 100, 16776960);
             return;
           case 22:
             // Halving vy before drawing makes this guide leave at a flatter angle than the
             // barrel.
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY / 2, 0, 0, 20, 16776960);
             return;
           case 23:
             return;
           case 25:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 5 / 100, ((BattleScreen) null).windDy * 5 / 100, 60, 16776960);
             return;
           case 26:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 10 / 100, ((BattleScreen) null).windDy * 10 / 100, 100, 16711680);
             return;
           case 28:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, 0, 0, 80, 16776960);
             return;
           case 29:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 6 / 100, ((BattleScreen) null).windDy * 6 / 100, 60, 16776960);
             return;
           case 30:
             {
               int windX = ((BattleScreen) null).windDx * 70 / 100;
               int windY = ((BattleScreen) null).windDy * 70 / 100;
               int angleOffset = this.angle - 5;
               // Three guides at angle-5, angle and angle+5.
               for(int i = 0; i < 3; ++i) {
                 drawTrajectory(graphics, 0, this.posX + (20 * GameUtil.cos(angleOffset) >> 10), this.posY - 12 - (20 * GameUtil.sin(angleOffset) >> 10),
                         powerScale * GameUtil.cos(angleOffset) >> 10, -(powerScale * GameUtil.sin(angleOffset) >> 10), windX, windY, 70, 16776960);
                 angleOffset += 5;
               }
               return;
             }
           case 31:
             drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, 0, 0, 120, 16776960);
             return;
           default:
             break;
         }
       }

       switch(this.kind) {
         case 0:
           drawTrajectory(graphics, 0, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 80 / 100, ((BattleScreen) null).windDy * 80 / 100, 100, 255);
           return;
         case 1:
           drawTrajectory(graphics, 1, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 50 / 100, ((BattleScreen) null).windDy * 50 / 100, 50, 255);
           return;
         case 2:
           {
             int windX = ((BattleScreen) null).windDx * 80 / 100;
             int windY = ((BattleScreen) null).windDy * 80 / 100;
             int angleOffset = this.angle - 5;
             for(int i = 0; i < 3; ++i) {
               drawTrajectory(graphics, 2, this.posX + (20 * GameUtil.cos(angleOffset) >> 10), this.posY - 12 - (20 * GameUtil.sin(angleOffset) >> 10),
                       powerScale * GameUtil.cos(angleOffset) >> 10, -(powerScale * GameUtil.sin(angleOffset) >> 10), windX, windY, 60, 255);
               angleOffset += 5;
             }
             return;
           }
         case 3:
           {
             int windX = ((BattleScreen) null).windDx * 40 / 100;
             int windY = ((BattleScreen) null).windDy * 40 / 100;
             int angleOffset = this.angle - 6;
             // Four guides 4 degrees apart, starting 6 below the angle: angle-6, -2, +2, +6.
             for(int i = 0; i < 4; ++i) {
               drawTrajectory(graphics, 3, this.posX + (20 * GameUtil.cos(angleOffset) >> 10), this.posY - 12 - (20 * GameUtil.sin(angleOffset) >> 10),
                       powerScale * GameUtil.cos(angleOffset) >> 10, -(powerScale * GameUtil.sin(angleOffset) >> 10), windX, windY, 90, 255);
               angleOffset += 4;
             }
             return;
           }
         case 4:
           drawTrajectory(graphics, 4, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 50 / 100, ((BattleScreen) null).windDy * 50 / 100, 80, 255);
           return;
         case 5:
           drawTrajectory(graphics, 5, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 30 / 100, ((BattleScreen) null).windDy * 30 / 100, 90, 255);
           return;
         case 6:
           drawTrajectory(graphics, 6, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 20 / 100, ((BattleScreen) null).windDy * 20 / 100, 50, 255);
           return;
         case 7:
           drawTrajectory(graphics, 7, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 10 / 100, ((BattleScreen) null).windDy * 10 / 100, 50, 255);
           return;
         case 8:
           drawTrajectory(graphics, 8, centerX, centerY, velocityX, velocityY, ((BattleScreen) null).windDx * 30 / 100, ((BattleScreen) null).windDy * 30 / 100, 100, 255);
           return;
         case 9:
           {
             int windX = ((BattleScreen) null).windDx * 40 / 100;
             int windY = ((BattleScreen) null).windDy * 40 / 100;
             // Outside an active round this kind is previewed 5 units faster.
             if(!((BattleScreen) null).roundActive) {
               velocityX = (powerScale + 5) * GameUtil.cos(this.angle) >> 10;
               velocityY = -((powerScale + 5) * GameUtil.sin(this.angle) >> 10);
             }
             drawTrajectory(graphics, 9, centerX, centerY, velocityX, velocityY, windX, windY, 70, 255);
             break;
           }
         default:
           break;
       }
       return;
     }
   }

   /**
    * Steps a shot with integer math and draws one line segment per step. Wind and gravity are
    * added to a hundredths remainder each step, and whole units move into the velocity once a
    * remainder reaches 100. Gravity 80 therefore adds 4 to vy over every 5 steps. The path stops
    * after trajectoryStop steps (a negative value means no limit), when it falls below the bottom
    * of the screen, or when it leaves the board by 100 pixels. Kinds 6 to 9 reshape the path.
    */
   private void drawTrajectory(Graphics graphics, int weaponKind, int originX, int originY, int velocityX, int velocityY, int windX, int windY, int gravity, int color) {
     int currentX = originX;
     int currentY = originY;
     graphics.setColor(color);
     boolean isFacingLeft = velocityX <= 0;
     byte spiralPhase = -1;
     int windXRemainder = 0;
     int windYRemainder = 0;
     int gravityRemainder = 0;
     int step = 1;

     // With trajectoryStop at 0, as clears leaves it, nothing is drawn.
     while(trajectoryStop < 0 || step < trajectoryStop) {
       int nextPointX = currentX + velocityX;
       int nextPointY = currentY + velocityY;

       graphics.drawLine(currentX, currentY, nextPointX, nextPointY);

       // Kinds 6 and 8 label steps 2 to 31 that are multiples of trajectoryStep with the step
       // number minus one. The label for maxPower gets a different colour, so the player can see
       // where the path will split.
       if((weaponKind == 6 || weaponKind == 8) && step > 1 && step <= 31 && step % trajectoryStep == 0) {
         if(step - 1 == maxPower) {
           graphics.setColor(5592343);
         } else {
           graphics.setColor(16711680);
         }

         graphics.drawString(String.valueOf(step - 1), currentX, currentY + 5, 65);
         graphics.setColor(color);
       }

       windXRemainder += windX;
       windYRemainder += windY;
       gravityRemainder += gravity;

       // The remainder keeps its sign through % so negative wind builds up the same way: -250 adds
       // -2 and leaves -50.
       if(Math.abs(windXRemainder) >= 100) {
         velocityX += windXRemainder / 100;
         windXRemainder %= 100;
       }

       if(Math.abs(windYRemainder) >= 100) {
         velocityY += windYRemainder / 100;
         windYRemainder %= 100;
       }

       if(Math.abs(gravityRemainder) >= 100) {
         velocityY += gravityRemainder / 100;
         gravityRemainder %= 100;
       }

       if(velocityY > 0 && nextPointY > ((Camera) null).cameraY + ((GameCanvas) null).height || nextPointX < -100 || nextPointX > Board.width + 100) {
         break;
       }
       // At step maxPower this kind also draws a short yellow drop from just below the point, with
       // no initial speed, half the wind and gravity 30, and then the main path goes on.
       if(weaponKind == 6) {
         if(step == maxPower) {
           drawTrajectory(graphics, 0, nextPointX, nextPointY + 8, 0, 0, windX / 2, windY / 2, 30, 16776960);
         }
         graphics.setColor(color);
       } else if(weaponKind == 7) {
         // The spiral phase stays -1 until the shot starts descending. After that the horizontal
         // speed is pushed against the launch direction, by 1 on the first step and by 2 on each
         // later one, so the path curls back.
         if(spiralPhase == 0) {
           if(isFacingLeft) {
             ++velocityX;
           } else {
             --velocityX;
           }
           ++spiralPhase;
         } else if(spiralPhase > 0) {
           if(isFacingLeft) {
             velocityX += 2;
           } else {
             velocityX -= 2;
           }
         } else if(velocityY > 0) {
           ++spiralPhase;
         }
       } else if(weaponKind == 8) {
         // splits into three shots at the marked step
         if(step == maxPower) {
           // The three sub-guides fan out 15 degrees apart around a direction built from the angle
           // and the line back to the unit. They run at half launch speed, because the shift is 11
           // bits instead of 10. They are drawn as kind 0 guides, and the main path stops here.
           int sprayAngle = this.angle + GameUtil.normalizeAngle(GameUtil.angleOf(this.posX - currentX, this.posY - currentY));
           if(this.angle < 90) {
             sprayAngle = 180 - sprayAngle;
           }
           sprayAngle -= 15;
           for(int i = 0; i < 3; ++i) {
             drawTrajectory(graphics, 0, currentX + (20 * GameUtil.cos(sprayAngle) >> 10), currentY - 12 - (20 * GameUtil.sin(sprayAngle) >> 10),
                     powerScale * GameUtil.cos(sprayAngle) >> 11, -(powerScale * GameUtil.sin(sprayAngle) >> 11), windX, windY, gravity, 16776960);
             sprayAngle += 15;
           }
           return;
         }
       } else if(weaponKind == 9 && spiralPhase < 0 && velocityY >= 0) {
         // at the apex the shot turns along the line from its origin
         int bounceAngle = GameUtil.angleOf(nextPointX - originX, originY - nextPointY);
         // The new direction points along the line from the origin to the apex point. Wind and
         // gravity are switched off, so the rest of the guide is straight.
         velocityX = powerScale * GameUtil.cos(bounceAngle) >> 10;
         velocityY = powerScale * GameUtil.sin(bounceAngle) >> 10;

         // Doubling reaches 15 only from a nonzero speed: 6 becomes 12 and then 24. A zero vx
         // skips the loop, which would otherwise never end.
         if(velocityX != 0) {
           while(Math.abs(velocityX) < 15) {
             velocityX += velocityX;
             velocityY += velocityY;
           }
         }

         windX = 0;
         windY = 0;
         gravity = 0;
         windXRemainder = 0;
         windYRemainder = 0;
         gravityRemainder = 0;
         graphics.setColor(-65536);
         // Setting the phase to 0 keeps this turn from happening again on later steps.
         spiralPhase = 0;
       }

       ++step;
       currentX = nextPointX;
       currentY = nextPointY;
     }
   }

   /**
    * The swarm overlay is tied to the shield: hasHpBar is true exactly when the level is 100.
    */
   public final void setShield(byte value) {
     this.shieldLevel = value;
     if(this.shieldLevel == 100) {
       this.hasHpBar = true;
     }
     if(this.shieldLevel != 100) {
       this.hasHpBar = false;
     }
   }

   /**
    * Shows the change as a floating text and stores the new hit points, calling die when they
    * reach 0 or below. A loss also shows the controller at the unit and waits for a frame before
    * returning. A gain, or no change (shown as "+ 0"), returns at once.
    */
   public final void setHp(int newHp, byte barWidth) {
     PrintStream out = System.out;
     new StringBuffer("[co] UPDATE HP nexHP= ").append(newHp);
     boolean afterSync = true;
     this.showHpText = true;
     this.hpBarWidth = barWidth;
     if(newHp < this.hp) {
       this.hpText = "- " + (this.hp - newHp);
       ((BattleScreen) null).controller.showAt(this.posX, this.posY);
     } else {
       this.hpText = "+ " + (newHp - this.hp);
       afterSync = false;
     }
     // The text starts 25 pixels above the unit and rises one pixel per paint until paintHpText
     // hides it past 50.
     this.hpTextAge = 25;
     this.hp = newHp;
     if(newHp <= 0) {
       this.die();
     }
     if(afterSync) {
       ((BattleScreen) null).waitForFrame();
     }
   }

   /**
    * Negative amounts already carry their minus sign, so only non-negative ones get a plus. The
    * call always waits for a frame.
    */
   public final void showExpGain(int amount) {
     this.showExpText = true;
     this.expTextAge = 30;
     if(amount >= 0) {
       this.expText = "exp: +" + amount;
     } else {
       this.expText = "exp: " + amount;
     }
     ((BattleScreen) null).controller.showAt(this.posX, this.posY);
     ((BattleScreen) null).waitForFrame();
   }

   /**
    * Same pattern as showExpGain, starting 35 pixels up; paint draws a bubble image beside the
    * amount.
    */
   public final void showMoneyGain(int amount) {
     this.showMoneyText = true;
     this.moneyTextAge = 35;
     if(amount >= 0) {
       this.moneyText = " +" + amount;
     } else {
       this.moneyText = " " + amount;
     }
     ((BattleScreen) null).controller.showAt(this.posX, this.posY);
     ((BattleScreen) null).waitForFrame();
   }

   /**
    * Puts the unit into state 5 with no hit points and drops its shield and spark flags. It then
    * wakes one thread waiting on GameLock.monitor. Kinds 21 and 17 whose dead flag is already set
    * return before the wake-up. Other units with the flag set start falling again through
    * applyGravity.
    */
   private void die() {
     this.state = 5;
     this.hp = 0;
     this.frame = 7;
     if(this.shielded) {
       this.shielded = false;
     }
     if(this.sparking) {
       this.sparking = false;
     }
     if(this.dead) {
       if(this.kind == 21) {
         return;
       }
       if(this.kind == 17) {
         return;
       }
       this.moving = true;
     }
     synchronized (GameLock.monitor) {
       GameLock.monitor.notify();
     }
   }

   /**
    * Called from paint every frame while the text is on; it rises one pixel per paint and is
    * cleared after 26 paints.
    */
   protected final void paintHpText(Graphics graphics) {
     if(this.showHpText) {
       graphics.setColor(16711680);
       ((Fonts) null).damageFont.drawString(graphics, this.hpText, this.posX, this.posY - this.hpTextAge, 3);
       ++this.hpTextAge;
       if(this.hpTextAge > 50) {
         this.showHpText = false;
         this.hpText = "";
       }
     }
   }

   /**
    * Takes one walking step. Idle, fired or held units switch to walking. Unless charging, turning
    * mirrors the angle across vertical, so 30 becomes 150. A unit showing the icon only turns.
    * Enemy units may take 60 net steps; steps blocked by a wall are refunded. The walk cycles
    * frames 4 and 5, three ticks each.
    */
   public final void moveHorizontal(boolean direction) {
     if(this.state == 0 || this.state == 2 || this.state == 8) {
       this.state = 1;
       this.frame = 4;
     }
     if(this.state != 3) {
       if(direction) {
         if(this.facing != 2) {
           this.angle = 180 - this.angle;
         }
         this.facing = 2;
       } else {
         if(this.facing != 0) {
           this.angle = 180 - this.angle;
         }
         this.facing = 0;
       }
     }
     if(this.showIcon) {
       return;
     }
     if(this.state == 1) {
       if(!this.landing) {
         this.landing = true;
       }
       // Clears the board mark at the old spot only when no input is queued.
       if(Board.loaded && ((BattleScreen) null).inputController.size() == 0) {
         Board.markAt(this.posX, this.posY, (byte) 0);
       }
       // Sparking units walk 2 pixels per step whatever their step field says.
       byte step = this.step;
       if(this.sparking) {
         step = 2;
       }
       if(!this.isAlly) {
         if(this.moveSteps > 60) {
           return;
         }
         ++this.moveSteps;
       }
       this.frameTick += 1;
       if(this.frameTick > 2) {
         this.frame += 1;
         if(this.frame == 6) {
           this.frame = 4;
         }
         this.frameTick = 0;
       }
       if(direction) {
         this.posX += step;
       } else {
         this.posX -= step;
       }
       this.moving = true;
       Board board = ((BattleScreen) null).board;
       // A free pixel 5 above the feet means no wall. If no ground lies within 4 pixels above the
       // feet either, moving stays true and applyGravity lowers the unit on the next tick.
       if(!Board.isSolid(this.posX, this.posY - 5)) {
         // climb small steps of up to four pixels
         for(int depth = 4; depth >= 0; --depth) {
           Board currentBoard = ((BattleScreen) null).board;
           if(Board.isSolid(this.posX, this.posY - depth)) {
             this.posY -= depth;
             this.targetY = this.posY;
             this.moving = false;
             if(this.isAlly && this.posX == this.targetX && this.posY != this.targetY) {
               this.posY = this.targetY;
             }
             return;
           }
         }
         return;
       }
       // The pixel 5 above the feet is solid, so the step is undone and refunded for enemy units.
       if(!this.isAlly) {
         --this.moveSteps;
       }
       if(direction) {
         this.posX -= step;
       } else {
         this.posX += step;
       }
       this.moving = false;
       if(this.isAlly && this.posX == this.targetX && this.posY != this.targetY) {
         this.posY = this.targetY;
         return;
       }
     }
   }

   /**
    * Does nothing while walking. The step grows 1, 3, 5 and so on up to 15 while the key is held,
    * so small taps give fine aim and long holds swing fast. The clamp runs before the frame is
    * chosen.
    */
   private void raiseAngle() {
     if(this.state != 1) {
       this.angle += this.angleStep;
       if(this.angleStep < 15) {
         this.angleStep += 2;
       }
       this.clampAngleOnSlope();
       this.updateFrame();
     }
   }

   private void lowerAngle() {
     if(this.state != 1) {
       this.angle -= this.angleStep;
       if(this.angleStep < 15) {
         this.angleStep += 2;
       }
       this.clampAngleOnSlope();
       this.updateFrame();
     }
   }

   /**
    * Picks facing and one of four barrel frames from the angle. Angles from 91 to 254 face left:
    * above 165 up to 195 gives frame 1, above 115 gives 2, up to 115 gives 3, and above 195 gives
    * 0. Every other angle faces right: above 65 gives 3, above 15 gives 2, above -15 gives 1, else
    * 0. For example, 150 faces left with frame 2, and 90 faces right with frame 3.
    */
   public final void updateFrame() {
     if(this.angle < 255 && this.angle > 90) {
       this.facing = 0;
       if(this.angle <= 195) {
         if(this.angle > 165) {
           this.frame = 1;
           return;
         }
         if(this.angle > 115) {
           this.frame = 2;
           return;
         }
         this.frame = 3;
         return;
       }
     } else {
       this.facing = 2;
       if(this.angle > 65) {
         this.frame = 3;
         return;
       }
       if(this.angle > 15) {
         this.frame = 2;
         return;
       }
       if(this.angle > -15) {
         this.frame = 1;
         return;
       }
     }
     this.frame = 0;
   }

   /**
    * A held or dead unit ignores the call, so a repeated hit does not restart the 26-tick timer in
    * update.
    */
   public final void enterHold(int direction) {
     if(this.state == 8) {
       return;
     }
     if(this.state == 5) {
       return;
     }
     this.state = 8;
     this.frameTick = 0;
     this.frame = 6;
     this.facingSaved = direction;
   }

   /**
    * Faces right when the first value is greater, left otherwise, including when they are equal.
    */
   public final void setFacing(int left, int right) {
     if(left > right) {
       this.facing = 2;
       return;
     }
     this.facing = 0;
   }

   /**
    * update then alternates frames 8 and 9 until another method changes the state.
    */
   public final void startTaunt() {
     this.frame = 8;
     this.state = 7;
   }

   /**
    * Draws one unit or item by kind. Most kinds slice one frame from a vertical strip whose frame
    * height depends on the kind (24 by default, 32, 28, 30 or 22). Kind 14 always uses frame 0.
    * Kinds 13, 15, 16, 17, 22, 25 and 26 are drawn from named images instead. The bob counters are
    * static and advance on every call, so several such units drawn in one frame speed up the
    * shared cycle.
    */
   public static void drawSprite(Graphics graphics, int iconIndex, int animFrame, int x, int y, int direction, SkinSprite sprite) {
     byte frameStep = (byte) (iconIndex != 3 ? 24 : 32);
     if(iconIndex == 7) {
       frameStep = 32;
     }
     if(iconIndex == 12) {
       frameStep = 28;
     }
     if(iconIndex == 14) {
       frameStep = 30;
       animFrame = 0;
     }
     if(iconIndex == 10) {
       frameStep = 22;
     }
     if(iconIndex == 13) {
       // The body bobs down 1 pixel for five calls and back for five.
       if(++frameCounter == 10) {
         frameCounter = 0;
       }
       if(frameCounter == 5) {
         bobOffset = 1;
       }
       if(frameCounter == 0) {
         bobOffset = 0;
       }
       graphics.drawRegion(imgBugBody, 0, 0, 42, 30, 2, x + 4, y - 10 + bobOffset, 33);
       graphics.drawRegion(imgBugLeg, 0, 0, 44, 25, 2, x, y, 33);
       graphics.drawRegion(imgBugGun, 0, 15, 15, 15, 0, x, y - 15 + bobOffset, 33);
       return;
     }
     if(iconIndex == 15) {
       if(++frameCounter == 10) {
         frameCounter = 0;
       }
       if(frameCounter == 5) {
         bobOffset = 1;
       }
       if(frameCounter == 0) {
         bobOffset = 0;
       }
       graphics.drawImage(imgLeg, x, y, 33);
       armOffsetX = -20;
       graphics.drawRegion(imgArm, 0, 0, 35, 40, 0, x + armOffsetX, y - 22 + bobOffset, 3);
       graphics.drawImage(imgBody, x - 1, y - 10 + bobOffset, 33);
       graphics.drawRegion(imgArm, 0, 0, 35, 40, 0, x, y - 20 + bobOffset, 3);
       return;
     }
     if(iconIndex == 16) {
       graphics.drawRegion(imgUfo, 0, 0, 51, 46, 0, x, y, 33);
       // The UFO flame takes the first 11-pixel row on every third canvas frame and the second row
       // otherwise.
       if(((GameCanvas) null).frameTick % 3 == 0) {
         graphics.drawRegion(imgUfoFire, 0, 0, 16, 11, 0, x, y - 5, 17);
         return;
       }
       graphics.drawRegion(imgUfoFire, 0, 11, 16, 11, 0, x, y - 5, 17);
       return;
     }
     if(iconIndex == 17) {
       if(++coinFrame == 20) {
         coinFrame = 0;
       }
       // The drop image is raised 1 pixel for the first 11 of every 20 calls.
       if(coinFrame <= 10) {
         coinBob = -1;
       } else {
         coinBob = 0;
       }
       graphics.drawImage(((Sprites) null).dropImage, x, y + coinBob, 33);
       return;
     }
     if(iconIndex == 22) {
       graphics.setColor(8026746);
       // Transform 1 is Sprite.TRANS_MIRROR_ROT180, so the lower copy is flipped upside down under
       // the upper one.
       graphics.drawRegion(imgSpider, 0, 0, 41, 22, 1, x + 1, y, 33);
       graphics.drawRegion(imgSpider, 0, 0, 41, 22, 0, x, y - 22, 33);
       return;
     }
     if(iconIndex == 25) {
       graphics.drawRegion(imgMa, 0, 0, 35, 32, 0, x, y, 33);
       return;
     }
     if(iconIndex == 26) {
       graphics.drawRegion(imgMa2, 0, 0, 35, 32, 0, x, y, 33);
       return;
     }
     if(sprite != null) {
       sprite.draw(graphics, direction, animFrame, x, y);
       return;
     }
     // Anchor 33 (HCENTER|BOTTOM) puts the frame's bottom centre on the unit's point; the
     // direction is used directly as the drawRegion transform.
     graphics.drawRegion(images[iconIndex], 0, animFrame * frameStep, images[iconIndex].getWidth(), frameStep, direction, x, y, 33);
   }

   /**
    * Only the unit of the current player keeps an aim point.
    */
   public final void setAimPoint(int x, int y) {
     if(this.ownerId == ((BattleScreen) null).currentPlayer) {
       this.aimX = x;
       this.aimY = y;
     }
   }

   /**
    * Resets every static to zero, false or null. Until cinitclone runs again, images is null, so
    * loadImages and the constructor cannot be used. trajectoryStop is then 0, so no aim guide is
    * drawn.
    */
   public static void clears() {
     attacking = false;
     shooting = false;
     powerScale = 0;
     maxPower = 0;
     angleTable = null;
     sceneX = 0;
     sceneY = 0;
     turnLocked = false;
     rotating = false;
     spinTick = 0;
     bobOffset = 0;
     frameCounter = 0;
     armOffsetX = 0;
     coinFrame = 0;
     coinBob = 0;
     imgTarget = null;
     imgArm = null;
     imgLeg = null;
     imgBody = null;
     imgBodyInjured = null;
     imgKhicau = null;
     imgGun = null;
     imgBomb = null;
     imgFan1 = null;
     imgFan2 = null;
     imgGunBig = null;
     imgBackFan = null;
     imgFrontFan = null;
     imgInjured = null;
     imgMa = null;
     imgMa2 = null;
     imgFire = null;
     imgUfo = null;
     imgUfoFire = null;
     imgSpider = null;
     imgTrail = null;
     imgSwarm = null;
     imgBugGun = null;
     imgBugBody = null;
     imgBugLeg = null;
     images = null;
     showHpLabels = false;
     showTrajectory = false;
     debugFlag = false;
     trajectoryStop = 0;
     trajectoryStep = 0;
   }
}
