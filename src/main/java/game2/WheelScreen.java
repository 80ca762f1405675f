/*
 * Runs a ten-slice prize wheel: the player charges power by holding key slot 5 or touching the
 * screen, and a release with more than 20 power sends a spin request for the chosen bet. setPrizes
 * then supplies ten rewards and the winning slice index, and tick drives a wind-up, a
 * constant-speed spin that burns power and may stop only inside the winning slice, and a slowdown
 * that turns whole turns back to that angle. render draws slices, labels and the power bar from
 * the shared angle and power fields. show must run first, since tick forwards every frame to the
 * parent.
 */
package game2;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen extends BaseScreen {
    public static WheelScreen instance;

    static {
        // On class initialization it calls Static.regClass with 4, then loads the two images
        // shared by every instance.
        Static.regClass(4);
        cinitclone();
    }

    public WheelScreen() {
        // Per slice index, the angle where its winning window begins; tick adds 26, so slice 0
        // wins from 239 to 265, while slice 7 starts at 0 and gets a window straddling 0.
        this.prizeStarts = new int[] {
            239, 
            203, 
            167, 
            131, 
            95, 
            59, 
            23, 
            0, 
            311, 
            275
        };
        // Five colours repeated, so slices i and i + 5, 180 degrees apart, share a colour.
        this.sliceColors = new int[] {
            16315529, 
            9621318, 
            504643, 
            701933, 
            27571, 
            16315529, 
            9621318, 
            504643, 
            701933, 
            27571
        };
        // Centres a 170 by 170 wheel; r is its 85-pixel radius, used for label and hub positions.
        this.x = GameCanvas.screenWidth / 2 - 85;
        this.y = GameCanvas.screenHeight / 2 - 85;
        this.w = 170;
        this.h = 170;
        this.r = this.w /
        2;
        this.rampFrames = 0;
        this.speed = 0;
        this.ticks2 = 0;
        this.prizes = new Vector();
        int[] moneyBets = {
            200, 
            500, 
            1000, 
            1500, 
            2000
        };
        this.highBet = 1000;
        this.lowBet = 1;
        // Rest values of the three bounce offsets; endflag pushes them up and tick pulls them
        // back.
        this.bx1 = 250;
        this.bx2 = 290;
        this.by = 270;
        this.comm = BattleScreen.statusBar;
        this.bet = this.highBet;
        this.softMenu = new MenuItem(Strings.spinLabel(), new game2.SpinAction(this));
        this.centerMenu = new MenuItem(Strings.betLabel(), new game2.BetMenu(this));
        this.backMenu = new MenuItem(Strings.backLabel(), new game2.SpinBackAction(this));
        // In touch mode no spin soft key is set; charging comes from touching above the soft-key
        // strip.
        if (!GameCanvas.touchMode) {
            super.leftItem = this.softMenu;
        }
        super.rightItem = this.backMenu;
        super.centerItem = this.centerMenu;
        // If the wheel would reach into the soft-key strip it is moved to the top; e.g. height 220
        // gives y 25 and 25 + 170 = 195, compared with 220 minus softKeyHeight.
        if (this.y + this.w > GameCanvas.screenHeight -
        game.BaseScreen.softKeyHeight) {
            this.y = 5;
        }
    }
    /**
     * Records the parent that tick forwards to each frame and resets the bet so every visit starts
     * on the high stake.
     */
    public final void show(game.BaseScreen parent) {
        this.parent = parent;
        this.bet = this.highBet;
        super.enter();
    }
    /**
     * prizes must hold ten Reward entries in slice order and prizeType is the winning slice index;
     * clearing the soft keys keeps the player from leaving mid-spin, and spinMax starts the
     * 20-frame wind-up from angle 0.
     */
    public final void setPrizes(Vector prizes, int prizeType) {
        this.prizes = prizes;
        this.arrow = prizeType;
        super.leftItem = null;
        super.rightItem = null;
        super.centerItem = null;
        this.spinMax = true;
        this.angle = 0;
    }
    public final void render(Graphics g) {
        game2.Backdrop.draw(g);

        g.setColor(0x545454);
        // A grey disk 4 pixels larger on each side forms the rim.
        g.fillArc(x - 4, y - 4, w + 8, h + 8, 0, 360);

        int cx = x + w / 2;
        int cy = y + w / 2;
        int i, width, c, c2;
        for (i = 0; i < 10; i++) {
            if (angle > 360) {
                angle -= 360;
            }
            // Slice i covers 36 degrees from angle + 36i; c is its leading edge.
            c = angle + i * 360 / 10;
            // trigonometry results are fixed-point, scaled by 1024
            width = 4 * r / 5 * game2.MathUtil.cos(c) >> 10;
            g.setColor(sliceColors[i]);
            g.fillArc(x, y, w, h, angle +
            i *
            360 /
            10, 360 / 10);
            // One 90 by 90 ring quarter is tiled into the four corners with different transforms,
            // 5 pixels outside the wheel.
            g.drawRegion(ringImage, 0, 0, 90, 90, 0, x - 5, y - 5, 0);
            g.drawRegion(ringImage, 0, 0, 90, 90, 2, x + 90 -
            5, y - 5, 0);
            g.drawRegion(ringImage, 0, 0, 90, 90, 1, x - 5, y + 90 -
            5, 0);
            g.drawRegion(ringImage, 0, 0, 90, 90, 7, x + 90 -
            5, y + 90 -
            5, 0);

            // While spinning, endflag is raised when a slice edge has just passed 90 or 270
            // degrees, i.e. its 68-pixel cosine offset lies between minus a tolerance and 0; the
            // tolerance is speed + 1, or 15 from speed 10 up, so fast frames still catch the
            // crossing.
            if (spinMax || inElasticEffect) {
                if (speed <
                10) {
                    if (width <=
                    0 &&
                    width + (speed + 1) >= 0) {
                        endflag = true;
                    }
                } else {
                    if (width <=
                    0 &&
                    width + 15 >= 0) {
                        endflag = true;
                    }
                }
            }
        }
        for (i = 0; i < 10; i++) {
            if (angle > 360) {
                angle -= 360;
            }
            // Labels sit mid-slice, 18 degrees past the edge, on a circle of 4r/5 = 68 pixels; the
            // sine is negated because screen y grows downward.
            c2 = angle + i * 360 / 10 + 180 / 10;
            width = 4 * r / 5 * game2.MathUtil.cos(c2) >> 10;
            c = -(4 * r / 5 * game2.MathUtil.sin(c2)) >> 10;
            // An empty vector skips labels; otherwise it needs at least ten entries.
            if (prizes.size() != 0) {
                int ix = x +
                    w / 2 +
                    width, iy = y +
                    w / 2 +
                    c -
                    game2.TextRenderer.font.getHeight() /
                    2;
                game2.Reward p = (game2.Reward) prizes.elementAt(i);

                if (p.kind == 0) {
                    // Item icons are 16-pixel rows in the item sheet, offset two rows, so index 0
                    // reads from y 32; the amount goes 10 pixels below.
                    g.drawRegion(game.BattleScreen.itemImage, 0, (p.index +
                    2) <<
                    4, 16, 16, 0, ix, iy, 3);
                    game2.TextRenderer.font.drawString(g, String.valueOf(p.amount), ix, iy +
                    10, 3);
                }
                if (p.kind == 1) {
                    game2.TextRenderer.font.drawString(g, String.valueOf(p.amount) +
                    Strings.moneyUnit(), ix, iy, 3);
                }
                // Kind 3 draws no label.
                if (p.kind == 2) {
                    game2.TextRenderer.font.drawString(g, p.amount + "XP", ix, iy, 3);
                }
            }
        }
        // Hub of diameter 2r/4 = 42, top-left at x + 85 - 21 = x + 64, so it is centred.
        g.setColor(0xFD7418);
        g.fillArc(x +
        r -
        r /
        4, y +
        r -
        r /
        4, 2 *
        r /
        4, 2 *
        r /
        4, 0, 360);

        g.drawImage(pointerImage, cx, cy, 3);
        // Balances appear only on screens at least 200 pixels tall.
        if (GameCanvas.screenHeight >= 200) {
            game2.TextRenderer.font.drawString(g, TerrainMidlet.player.money + " " +
            Strings.moneyUnit(), 5, GameCanvas.screenHeight -
            game.BaseScreen.softKeyHeight -
            40, 0);
            game2.TextRenderer.font.drawString(g, TerrainMidlet.player.gold + " " +
            Strings.goldUnit(), 5, GameCanvas.screenHeight -
            game.BaseScreen.softKeyHeight -
            20, 0);
        }
        int xc = GameCanvas.screenWidth /
        2;
        int yc = GameCanvas.screenHeight > 220 ? 10 : GameCanvas.screenHeight /
        2 -
        30;
        // Screens at least 320 wide move the power bar to x 35, left of the wheel.
        if (GameCanvas.screenWidth >= 320) {
            xc = 35;
            yc = GameCanvas.screenHeight / 2 - 30;
        }
        comm.drawRotated(3, xc, yc, 0, 3, g);
        // the power bar is revealed in proportion to the charged power
        g.setClip(xc -
        27, yc -
        10, power *
        54 /
        200, 80);
        // Frame 3 is drawn whole, then frame 2 only inside the clip: power 100 gives 27 of 54
        // pixels.
        comm.drawRotated(2, xc, yc, 0, 3, g);
        // A clip larger than any screen so later drawing is not cut.
        g.setClip(0, 0, 1000, 1000);

        super.render(g);
    }

    public final void tick() {
        int divider;

        if (spinMax) {
            this.ticks++;
            // After 20 wind-up frames the target window is fixed from the winning slice: arrow 0
            // gives 239 to 265, while arrow 7 gives 0 to 13 and also accepts 347 to 360 below.
            if (this.ticks == 20) {
                inElasticEffect = true;
                spinMax = false;
                this.ticks = 0;

                int i = this.arrow;
                this.startAngle = Math.abs(this.prizeStarts[i]);
                this.endAngle = this.startAngle +
                (i == 7 ? 13 : 26);
                MathUtil.random(15, 18);
            }
        }

        if (inElasticEffect) {
            // speed climbs 1 per frame from 0, turning 0 + 1 + ... + 18 = 171 degrees before
            // cruising at 19.
            if (speed == 19) {
                // Cruising burns 2 power per frame, so a full 200 lasts 100 frames.
                power -= 2;
                // keep spinning until the power is spent and the target slice is reached
                if (power <= 0) {
                    // The window is 26 degrees, wider than one 19-degree step, so a step cannot
                    // jump clean over it.
                    if ((angle >= this.startAngle &&
                    angle <= this.endAngle) ||
                    (this.arrow ==
                    7 &&
                    ((angle >= this.startAngle &&
                    angle <= this.endAngle) ||
                    (angle >= 347 &&
                    angle <= 360)))) {
                        speed = 19;
                        this.ticks2 = 0;
                        inElasticEffect = false;
                        this.elasticEnding = true;
                        power = 0;
                    } else {
                        angle += 19;
                    }
                } else {
                    angle += 19;
                }

            } else {
                angle += speed;
                speed++;
            }
        }

        if (this.elasticEnding) {
            // speed drops 1 every 15 frames, so ticks2 reaches 15 × (19 + 18 + ... + 1) = 2850
            // exactly as speed hits 0: 7 turns plus 330 degrees.
            if (this.ticks2 < 2850) {
                this.ticks2 += speed;
                angle += speed;
                this.rampFrames++;
                if (this.rampFrames == 15) {
                    this.rampFrames = 0;
                    speed--;
                }
            } else {
                // ticks starts at 0, reset when the wind-up ended; the creep adds 1 degree every 2
                // frames for 15 steps, then every 4, 30 in all, so 2850 + 30 = 2880 is exactly 8
                // turns and the pointer rests where the stop test left it.
                divider = this.ticks >= 15 ? 4 : 2;
                if (GameCanvas.frameCount % divider == 0) {
                    this.ticks++;
                    angle++;
                }
                if (this.ticks == 30) {
                    this.ticks = 0;
                    this.ticks2 = 0;
                    speed = 0;
                    this.elasticEnding = false;
                    // Soft keys return only now the wheel has stopped; the message is the winning
                    // slice's reward.
                    super.leftItem = this.softMenu;
                    super.rightItem = this.backMenu;
                    super.centerItem = this.centerMenu;
                    GameCanvas.showMessage(((game2.Reward) this.prizes.elementAt(this.arrow)).description, new game.PayoutCallback(this));

                    // notify needs the lock's monitor, hence the synchronized block.
                    synchronized (game2.RenderSync.lock) {
                        game2.RenderSync.lock.notify();
                    }
                }
            }
        }

        // Each bounce value grows by 3, or by speed + 1 from speed 3 up, then is capped; speed 19
        // adds 20, so bx1 goes from 250 to its 260 cap.
        if (endflag) {
            endflag = false;
            if (this.ticks2 < 2850) {
                divider = speed <
                    3 ? 3 : speed +
                1;
                this.bx1 += divider;
                if (this.bx1 > 260) {
                    this.bx1 = 260;
                }

                this.bx2 += divider;
                if (this.bx2 >= 300) {
                    this.bx2 = 300;
                }

                this.by += divider;
                if (this.by >= 280) {
                    this.by = 280;
                }
            }
        }

        if (power < 0) {
            power = 0;
        }
        if (power > 200) {
            power = 200;
        }

        // Each frame the bounce values fall 2 toward rest; e.g. bx1 at 251 drops to 249 and is
        // clamped back to 250.
        if (this.bx1 !=
        250) {
            this.bx1 -= 2;
        }
        if (this.bx1 <
        250) {
            this.bx1 = 250;
        }
        if (this.bx2 !=
        290) {
            this.bx2 -= 2;
        }
        if (this.bx2 <
        290) {
            this.bx2 = 290;
        }
        if (this.by !=
        270) {
            this.by -= 2;
        }
        if (this.by <
        270) {
            this.by = 270;
        }
        // parent is set only by show.
        this.parent.tick();
    }

    /**
     * Runs on release: only a press that built more than 20 power sends a spin request, 0 for the
     * high bet and 1 for the low, and sets finished to stop further charging; power is left to
     * burn down during the spin.
     */
    private void payOut() {
        if (pressing) {
            pressing = false;
            if (power > 20) {
                if (bet == highBet) {
                    game2.NetworkClient.getInstance().requestSpin((byte) 0);
                    finished = true;
                }
                if (bet == lowBet) {
                    finished = true;
                    game2.NetworkClient.getInstance().requestSpin((byte) 1);
                }
            }
        }
    }

    /**
     * Each call while the key or an in-area pointer is held adds 5 power up to 200, so 40 calls
     * fill it; once released, payOut decides whether to spin.
     */
    public final void handleInput() {
        super.handleInput();
        if (!GameCanvas.touchMode) {
            if (!finished) {
                if (GameCanvas.keyHeld[5]) {
                    pressing = true;
                    power += 5;
                    if (power > 200) {
                        power = 200;
                    }
                }
            }
            if (!GameCanvas.keyHeld[5]) {
                payOut();
            }
        }
        if (GameCanvas.touchMode) {
            if (!finished) {
                if (GameCanvas.pointerDown) {
                    if (GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight -
                    BaseScreen.softKeyHeight)) {
                        pressing = true;
                        power += 5;
                        if (power > 200) {
                            power = 200;
                        }
                    }
                }
            }
            if (!GameCanvas.pointerDown) {
                payOut();
            }
        }
    }
    private game.MenuItem softMenu;
    private game.MenuItem centerMenu;
    private game.MenuItem backMenu;
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Rotation in degrees; tick adds to it and render folds it back below 360.
     */
    private int angle;
    private int r;
    /**
     * Winning slice index; picks both the target window and the reward message.
     */
    private int arrow;
    private int rampFrames;
    private int speed;
    /**
     * Reused counter: wind-up frames, then creep steps.
     */
    private int ticks;
    /**
     * Degrees turned during the slowdown, compared with 2850.
     */
    private int ticks2;
    private Vector prizes;
    private int[] prizeStarts;
    private int[] sliceColors;
    private boolean spinMax;
    private boolean inElasticEffect;
    private boolean elasticEnding;
    private boolean endflag;
    private static Image ringImage;
    private static Image pointerImage;
    int highBet;
    int lowBet;
    private int bx1;
    private int bx2;
    private int by;
    /**
     * Charge from 0 to 200, filled by input and spent by the spin.
     */
    private int power;
    private game2.RotatingImage comm;
    private int startAngle;
    private int endAngle;
    private boolean pressing;
    public int bet;
    boolean finished;
    
    /**
     * Loads the ring and pointer images shared by all instances; an IOException is ignored.
     */
    public static void cinitclone() {
        try {
            WheelScreen.ringImage = Image.createImage("/vong.png");
            WheelScreen.pointerImage = Image.createImage("/kim.png");
        } catch (IOException e) {
        }
    }
    /**
     * After this the images stay null until cinitclone runs again.
     */
    public static void clears()
    {
        instance = null;
        ringImage = null;
        pointerImage = null;
    }
}
