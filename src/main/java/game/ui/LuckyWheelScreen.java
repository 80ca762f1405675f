/*
 * Runs the lucky-wheel minigame. The player charges a power bar, and releasing it sends a spin
 * request. setRewards then starts an animation that stops on the prize slice it is given.
 * handleInput charges spinPower while the spin key or pointer is held and calls settleReward on
 * release. tick moves the wheel through its pending, spinning and settling phases, and paint draws
 * the wheel, labels and power bar from the same fields. setNextScreen must run before tick,
 * because tick also advances nextScreen every frame.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LuckyWheelScreen extends BaseScreen {
    public static LuckyWheelScreen instance;
    private MenuItem menuLeft;
    private MenuItem menuRight;
    private MenuItem menuCenter;
    private int wheelX;
    private int wheelY;
    private int wheelWidth;
    private int wheelHeight;
    /**
     * Rotation in degrees. paint subtracts 360 once the value exceeds 360, so it stays near 0..360
     * between frames.
     */
    private int spinAngle;
    private int wheelRadius;
    /**
     * Counts ticks for two things: the 20-tick delay before spinning, and the 30 creep steps at
     * the end of settling.
     */
    private int phaseTimer;
    private int decelCounter;
    /**
     * Degrees added per tick. It rises from 0 to 19 while spinning, then falls back to 0 while
     * settling.
     */
    private int spinSpeed;
    /**
     * Degrees travelled while settling; coasting ends once this reaches 2850.
     */
    private int coastDistance;
    /**
     * Index of the winning slice in both rewards and stopAngles, as given to setRewards.
     */
    private int targetPrize;
    /**
     * Holds either coinPrice or gemPrice; settleReward compares it against both to choose the byte
     * sent in the spin request.
     */
    public int selectedPrize;
    private Vector rewards;
    /**
     * The target zone is read from this array.
     */
    private int[] stopAngles;
    private int[] sliceColors;
    /**
     * Phase flags that run in order: startPending, then spinning, then settling. tick clears each
     * one as the next begins.
     */
    private boolean startPending;
    private boolean spinning;
    private boolean settling;
    private boolean pegHit;
    private static Image wheelImage;
    private static Image pointerImage;
    int coinPrice;
    int gemPrice;
    private int pulseA;
    private int pulseB;
    private int pulseC;
    /**
     * Charge level from 0 to 200. handleInput fills it, and it drains while the wheel turns at
     * full speed.
     */
    private int spinPower;
    private AnimatedSprite powerBarSprite;
    /**
     * Start of the angle window in which a full-speed spin may switch to settling.
     */
    private int zoneStart;
    private int zoneEnd;
    private boolean powerTriggered;
    /**
     * Set once a spin request has been sent; while it is true, holding input no longer charges
     * spinPower.
     */
    boolean sent;

    static {
        Static.regClass(4);
        cinitclone();
    }

    /**
     * Loads the wheel quarter image and the pointer image that paint draws.
     */
    public static void cinitclone() {
        try {
            wheelImage = Image.createImage("/vong.png");
            pointerImage = Image.createImage("/kim.png");
        } catch (IOException e) {
        }
    }

    /**
     * Lays out a 170-pixel wheel centred on screen and binds the spin, price and back commands.
     * Coins are selected by default, since selectedPrize starts at coinPrice (1000).
     */
    public LuckyWheelScreen() {
        // Wheel angle at which each prize slice lines up with the pointer
        int[] offsets = new int[10];
        offsets[0] = 239;
        offsets[1] = 203;
        offsets[2] = 167;
        offsets[3] = 131;
        offsets[4] = 95;
        offsets[5] = 59;
        offsets[6] = 23;
        // Index 7 keeps the array default of 0, so slice 7 lines up at angle 0.
        offsets[8] = 311;
        offsets[9] = 275;
        this.stopAngles = offsets;
        this.sliceColors = new int[]{16315529, 9621318, 504643, 701933, 27571, 16315529, 9621318, 504643, 701933, 27571};
        this.wheelX = ((GameCanvas) null).screenWidth / 2 - 85;
        this.wheelY = ((GameCanvas) null).screenHeight / 2 - 85;
        this.wheelWidth = 170;
        this.wheelHeight = 170;
        this.wheelRadius = this.wheelWidth / 2;
        this.decelCounter = 0;
        this.spinSpeed = 0;
        this.coastDistance = 0;
        this.rewards = new Vector();
        int[] thresholds = new int[5];
        thresholds[0] = 200;
        thresholds[1] = 500;
        thresholds[2] = 1000;
        thresholds[3] = 1500;
        thresholds[4] = 2000;
        this.coinPrice = 1000;
        this.gemPrice = 1;
        this.pulseA = 250;
        this.pulseB = 290;
        this.pulseC = 270;
        this.powerBarSprite = BattleScreen.powerBar;
        this.selectedPrize = this.coinPrice;
        this.menuLeft = new MenuItem(Strings.spinLabel(), new SpinAction(this));
        this.menuCenter = new MenuItem(Strings.priceLabel(), new PurchaseMenuAction(this));
        this.menuRight = new MenuItem(Strings.backLabel(), new BackAction(this));
        // In touch mode no left command is set; the spin is charged by holding the pointer
        // instead.
        if (!((GameCanvas) null).touchMode) {
            leftCommand = this.menuLeft;
        }
        rightCommand = this.menuRight;
        centerCommand = this.menuCenter;
        // Moves the wheel to the top when it would overlap the command bar. For example, a
        // 220-pixel-high screen gives wheelY 25 and a bottom edge of 195, so the wheel moves up
        // whenever the bar is taller than 25 pixels.
        if (this.wheelY + this.wheelWidth > ((GameCanvas) null).screenHeight - BaseScreen.commandBarHeight) {
            this.wheelY = 5;
        }
    }

    /**
     * Records the screen that tick keeps advancing, resets the choice to coins, and enters this
     * screen.
     */
    public final void setNextScreen(BaseScreen next) {
        this.nextScreen = next;
        this.selectedPrize = this.coinPrice;
        super.enter();
    }

    /**
     * Starts a spin toward the slice at index prize. It hides every command until the wheel stops
     * and resets the angle, so each spin begins from 0. A non-empty vector needs ten Reward
     * elements, one per slice, because paint reads indices 0 to 9.
     */
    public final void setRewards(Vector vector, int prize) {
        this.rewards = vector;
        this.targetPrize = prize;
        leftCommand = null;
        rightCommand = null;
        centerCommand = null;
        this.startPending = true;
        this.spinAngle = 0;
    }

    public final void paint(Graphics graphics) {
        Graphics gfx = graphics;
        ((Hud) null).drawBackground(graphics);
        graphics.setColor(5526612);
        graphics.fillArc(this.wheelX - 4, this.wheelY - 4, this.wheelWidth + 8, this.wheelHeight + 8, 0, 360);
        int centerX = this.wheelX + this.wheelWidth / 2;
        int centerY = this.wheelY + this.wheelWidth / 2;
        // Each of the ten slices spans 36 degrees, starting at spinAngle plus 36 times its index.
        for (int slice = 0; slice < 10; slice++) {
            if (this.spinAngle > 360) {
                this.spinAngle -= 360;
            }
            int angle = this.spinAngle + slice * 36;
            int dx = 4 * this.wheelRadius / 5 * MathUtil.cos(angle) >> 10;
            graphics.setColor(this.sliceColors[slice]);
            graphics.fillArc(this.wheelX, this.wheelY, this.wheelWidth, this.wheelHeight, this.spinAngle + slice * 36, 36);
            // A single 90-pixel quarter image is drawn with four transforms to form the rim around
            // the wheel.
            graphics.drawRegion(wheelImage, 0, 0, 90, 90, 0, this.wheelX - 5, this.wheelY - 5, 0);
            graphics.drawRegion(wheelImage, 0, 0, 90, 90, 2, this.wheelX + 90 - 5, this.wheelY - 5, 0);
            graphics.drawRegion(wheelImage, 0, 0, 90, 90, 1, this.wheelX - 5, this.wheelY + 90 - 5, 0);
            graphics.drawRegion(wheelImage, 0, 0, 90, 90, 7, this.wheelX + 90 - 5, this.wheelY + 90 - 5, 0);
            // A peg hit is flagged when a slice edge's offset dx falls between minus step and 0.
            // Here step is spinSpeed+1, capped at 15. tick then bumps the pulse values.
            if (this.spinning || this.settling) {
                int step = this.spinSpeed < 10 ? this.spinSpeed + 1 : 15;
                if (dx <= 0 && dx + step >= 0) {
                    this.pegHit = true;
                }
            }
        }
        for (int slice = 0; slice < 10; slice++) {
            if (this.spinAngle > 360) {
                this.spinAngle -= 360;
            }
            // Each label sits at the middle of its slice, 18 degrees past the slice edge, at four
            // fifths of the radius (68 pixels for radius 85). dy is negated because screen y grows
            // downward.
            int angle = this.spinAngle + slice * 36 + 18;
            int dx = 4 * this.wheelRadius / 5 * MathUtil.cos(angle) >> 10;
            int dy = -(4 * this.wheelRadius / 5 * MathUtil.sin(angle)) >> 10;
            int labelX = this.wheelX + this.wheelWidth / 2 + dx;
            int labelY = this.wheelY + this.wheelWidth / 2 + dy - Fonts.normal.getHeight() / 2;
            if (this.rewards.size() != 0) {
                int drawX = labelX;
                int drawY = labelY;
                Reward first;
                Reward second = first = (Reward) this.rewards.elementAt(slice);
                if (first.kind == 0) {
                    // Item rewards show a 16-pixel icon taken from row itemIndex+2 of the item
                    // sheet, with the amount drawn 10 pixels lower. Kind 3 draws no label.
                    graphics.drawRegion(BattleScreen.itemImage, 0, second.itemIndex + 2 << 4, 16, 16, 0, drawX, drawY, 3);
                    Fonts.normal.drawString(graphics, new StringBuffer(String.valueOf(second.amount)).toString(), drawX, drawY + 10, 3);
                }
                if (second.kind == 1) {
                    Fonts.normal.drawString(graphics, new StringBuffer(String.valueOf(second.amount)).append(Strings.coinUnit()).toString(), drawX, drawY, 3);
                }
                if (second.kind == 2) {
                    Fonts.normal.drawString(graphics, new StringBuffer(String.valueOf(second.amount)).append("XP").toString(), drawX, drawY, 3);
                }
            }
        }
        graphics.setColor(16610328);
        graphics.fillArc(this.wheelX + this.wheelRadius - this.wheelRadius / 4, this.wheelY + this.wheelRadius - this.wheelRadius / 4, 2 * this.wheelRadius / 4, 2 * this.wheelRadius / 4, 0, 360);
        // Anchor 3 (HCENTER|VCENTER) centres the pointer on the wheel hub.
        graphics.drawImage(pointerImage, centerX, centerY, 3);
        if (((GameCanvas) null).screenHeight >= 200) {
            Fonts.normal.drawString(graphics, new StringBuffer(String.valueOf(TerrainMidlet.player.coins)).append(" ").append(Strings.coinUnit()).toString(), 5, ((GameCanvas) null).screenHeight - BaseScreen.commandBarHeight - 40, 0);
            Fonts.normal.drawString(graphics, new StringBuffer(String.valueOf(TerrainMidlet.player.gems)).append(" ").append(Strings.gemUnit()).toString(), 5, ((GameCanvas) null).screenHeight - BaseScreen.commandBarHeight - 20, 0);
        }
        int hudX = ((GameCanvas) null).screenWidth / 2;
        int hudY;
        if (((GameCanvas) null).screenHeight > 220) {
            hudY = 10;
        } else {
            hudY = ((GameCanvas) null).screenHeight / 2 - 30;
        }
        if (((GameCanvas) null).screenWidth >= 320) {
            hudX = 35;
            hudY = ((GameCanvas) null).screenHeight / 2 - 30;
        }
        this.powerBarSprite.drawRotated(3, hudX, hudY, 0, 3, graphics);
        // Clip the filled bar to the current spin power
        graphics.setClip(hudX - 27, hudY - 10, this.spinPower * 54 / 200, 80);
        // The foreground frame shows only through the clip: spinPower 100 reveals 27 of 54 pixels,
        // and 200 reveals the full width.
        this.powerBarSprite.drawRotated(2, hudX, hudY, 0, 3, graphics);
        // Widens the clip again so that super.paint can draw the command bar.
        graphics.setClip(0, 0, 1000, 1000);
        super.paint(graphics);
    }

    /**
     * Runs when input is released. It acts only after a charge, and sends only if spinPower
     * exceeds 20: the request carries 0 for coins or 1 for gems, and sent is set. powerTriggered
     * is cleared first, so each release can trigger at most one request.
     */
    private void settleReward() {
        if (this.powerTriggered) {
            this.powerTriggered = false;
            PrintStream out = System.out;
            new StringBuffer("[he] QUAY SO money= ").append(this.selectedPrize);
            if (this.spinPower > 20) {
                if (this.selectedPrize == this.coinPrice) {
                    NetSender.getInstance().sendLuckySpin((byte) 0);
                    this.sent = true;
                }
                if (this.selectedPrize == this.gemPrice) {
                    this.sent = true;
                    NetSender.getInstance().sendLuckySpin((byte) 1);
                }
            }
        }
    }

    /**
     * Each call made while the spin key (index 5) or the pointer is held adds 5 to spinPower, so
     * 40 calls fill it to 200. On the first call after input stops, settleReward decides whether
     * to send.
     */
    public final void handleInput() {
        super.handleInput();
        if (!((GameCanvas) null).touchMode) {
            if (!this.sent && ((GameCanvas) null).keyPressed[5]) {
                this.powerTriggered = true;
                this.spinPower += 5;
                if (this.spinPower > 200) {
                    this.spinPower = 200;
                }
            }
            if (!((GameCanvas) null).keyPressed[5]) {
                this.settleReward();
            }
        }
        if (((GameCanvas) null).touchMode) {
            // Touches count only above the command bar, so tapping a command does not charge the
            // wheel.
            if (!this.sent && ((GameCanvas) null).pointerDown && ((GameCanvas) null).isPointerInRect(0, 0, ((GameCanvas) null).screenWidth, ((GameCanvas) null).screenHeight - BaseScreen.commandBarHeight)) {
                this.powerTriggered = true;
                this.spinPower += 5;
                if (this.spinPower > 200) {
                    this.spinPower = 200;
                }
            }
            if (!((GameCanvas) null).pointerDown) {
                this.settleReward();
            }
        }
    }

    /**
     * Advances the phases by one frame: 20 ticks of delay, acceleration to 19 degrees per tick,
     * full speed while spinPower drains, then a fixed coast that lands in the target zone.
     */
    public final void tick() {
        if (this.startPending) {
            this.phaseTimer++;
            if (this.phaseTimer == 20) {
                this.spinning = true;
                this.startPending = false;
                this.phaseTimer = 0;
                int prize = this.targetPrize;
                this.zoneStart = Math.abs(this.stopAngles[prize]);
                // The zone is 26 degrees wide inside the 36-degree slice. Slice 7 starts at 0, so
                // it gets 0..13 here, and the test below adds 347..360.
                this.zoneEnd = this.zoneStart + (prize == 7 ? 13 : 26);
                MathUtil.randomRange(15, 18);
            }
        }
        if (this.spinning) {
            // Before full speed, the angle grows by 0, 1, ..., 18 over 19 ticks, 171 degrees in
            // all.
            if (this.spinSpeed == 19) {
                this.spinPower -= 2;
                // Full speed lasts spinPower/2 ticks, for example 100 ticks for a full charge of
                // 200. After that the wheel keeps turning until its angle falls inside the zone.
                if (this.spinPower <= 0) {
                    // Slice 7 straddles 0 degrees, so it also matches the end of the circle
                    if (this.spinAngle >= this.zoneStart && this.spinAngle <= this.zoneEnd || this.targetPrize == 7 && (this.spinAngle >= this.zoneStart && this.spinAngle <= this.zoneEnd || this.spinAngle >= 347 && this.spinAngle <= 360)) {
                        this.spinSpeed = 19;
                        this.coastDistance = 0;
                        this.spinning = false;
                        this.settling = true;
                        this.spinPower = 0;
                    } else {
                        this.spinAngle += 19;
                    }
                } else {
                    this.spinAngle += 19;
                }
            } else {
                this.spinAngle += this.spinSpeed;
                this.spinSpeed++;
            }
        }
        if (this.settling) {
            // Speed drops by 1 every 15 ticks. Coasting from 19 therefore takes 285 ticks and adds
            // 15 times (1+...+19), exactly 2850 degrees, ending at speed 0.
            if (this.coastDistance < 2850) {
                this.coastDistance += this.spinSpeed;
                this.spinAngle += this.spinSpeed;
                this.decelCounter++;
                if (this.decelCounter == 15) {
                    this.decelCounter = 0;
                    this.spinSpeed--;
                }
            } else {
                // Next come 30 one-degree steps: one every second frame for the first 15, then one
                // every fourth frame. 2850 plus 30 is 2880, eight full turns, so the wheel stops
                // at the angle it had when it entered the zone.
                int divisor = this.phaseTimer >= 15 ? 4 : 2;
                if (((GameCanvas) null).frameCount % (byte) divisor == 0) {
                    this.phaseTimer++;
                    this.spinAngle++;
                }
                // Restores the commands, shows the won reward's description, and wakes one thread
                // waiting on Sync.lock.
                if (this.phaseTimer == 30) {
                    this.phaseTimer = 0;
                    this.coastDistance = 0;
                    this.spinSpeed = 0;
                    this.settling = false;
                    leftCommand = this.menuLeft;
                    rightCommand = this.menuRight;
                    centerCommand = this.menuCenter;
                    ((GameCanvas) null).showMessage(((Reward) this.rewards.elementAt(this.targetPrize)).description, new RewardDialogAction(this));
                    synchronized (Sync.lock) {
                        Sync.lock.notify();
                    }
                }
            }
        }
        // While coasting distance is below 2850, each peg hit raises every pulse value by
        // spinSpeed+1, with a minimum of 3, up to that value's cap.
        if (this.pegHit) {
            this.pegHit = false;
            if (this.coastDistance < 2850) {
                int step;
                if ((step = this.spinSpeed + 1) < 3) {
                    step = 3;
                }
                this.pulseA += step;
                if (this.pulseA > 260) {
                    this.pulseA = 260;
                }
                this.pulseB += step;
                if (this.pulseB >= 300) {
                    this.pulseB = 300;
                }
                this.pulseC += step;
                if (this.pulseC >= 280) {
                    this.pulseC = 280;
                }
            }
        }
        // Keeps spinPower within 0..200 after draining.
        if (this.spinPower < 0) {
            this.spinPower = 0;
        }
        if (this.spinPower > 200) {
            this.spinPower = 200;
        }
        // Each pulse value decays by 2 per tick back to its rest value of 250, 290 or 270.
        if (this.pulseA != 250) {
            this.pulseA -= 2;
        }
        if (this.pulseA < 250) {
            this.pulseA = 250;
        }
        if (this.pulseB != 290) {
            this.pulseB -= 2;
        }
        if (this.pulseB < 290) {
            this.pulseB = 290;
        }
        if (this.pulseC != 270) {
            this.pulseC -= 2;
        }
        if (this.pulseC < 270) {
            this.pulseC = 270;
        }
        this.nextScreen.tick();
    }

    /**
     * Drops the static instance and both images.
     */
    public static void clears() {
        instance = null;
        wheelImage = null;
        pointerImage = null;
    }
}
