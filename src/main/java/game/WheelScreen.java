/*
 * Runs a ten-sector prize wheel. The player charges a gauge by holding key 5 or touching the
 * screen, and on release settleWin calls sendBet. setPrizes then supplies ten prizes and the
 * winning index. update moves the spin through its stages: a 20-frame wait, acceleration, full
 * speed while the charge drains, a slowdown and a slow creep. paint draws the wheel at the shared
 * angle along with the labels and the gauge. When the wheel stops, the prize text is shown and
 * GameLock.monitor is notified.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen extends Screen {
	public static WheelScreen instance;

    /**
     * These are private copies of the commands: setPrizes clears the inherited slots during a
     * spin, and update puts these back when the wheel stops.
     */
    private MenuItem leftCommand;
    private MenuItem rightCommand;
    private MenuItem centerCommand;
    private int wheelX;
    private int wheelY;
    private int wheelWidth;
    private int wheelHeight;
    /**
     * Rotation in degrees; paint subtracts 360 once it passes 360, and update never wraps it.
     */
    private int angle;
    private int radius;
    /**
     * Counts the 20-frame wait before a spin, then the 30 creep steps at the end.
     */
    private int frameCount;
    private int tickCount;
    private int spinSpeed;
    private int spinTime;
    private int prizeIndex;
    public int selectedBet;

    private Vector prizes;
    /**
     * Start angle of each prize's stopping window, indexed like prizes; update makes each window
     * 26 degrees wide, or 13 for index 7.
     */
    private int sectorStarts[] = {
            239, 203, 167, 131, 95, 59,
            23, 0, 311, 275
    };
    
    private int sectorColors[] = {
            0xf8f489, 0x92cf46, 0x07b343, 0x0ab5ed, 0x006bb3, 0xf8f489,
            0x92cf46, 0x07b343, 0x0ab5ed, 0x006bb3
    };
    /**
     * pegHit is set by paint when a sector edge passes the centre line and is cleared by update.
     */
    private boolean spinPending;
    private boolean spinning;
    private boolean settling;
    private boolean pegHit;
    private static Image wheelImage;
    private static Image centerImage;
    int bigBet;
    int smallBet;
    /**
     * These rest at 250, 290 and 270. Each peg hit raises them, capped 10 above rest, and update
     * lowers them by 2 per frame back to rest.
     */
    private int pegBounce1;
    private int pegBounce2;
    private int pegBounce3;
    /**
     * Charge from 0 to 200: input adds to it and full spin speed drains it. It sets how long full
     * speed lasts and how wide the gauge is drawn.
     */
    private int credits;
    private SpriteSheet wheelRenderer;
    private int winStart;
    private int winEnd;
    private boolean creditPending;
    boolean betPlaced;

    static {
        Static.regClass(4);
        cinitclone();
    }

    public static void cinitclone() {
        try {
            wheelImage = Image.createImage("/vong.png");
            centerImage = Image.createImage("/kim.png");
        } catch (IOException ex) {
        }
    }

    public WheelScreen() {
        wheelX = GameCanvas.width / 2 - 85;
        wheelY = GameCanvas.height / 2 - 85;
        wheelWidth = 170;
        wheelHeight = 170;
        radius = wheelWidth / 2;
        tickCount = 0;
        spinSpeed = 0;
        spinTime = 0;
        prizes = new Vector();
       
        bigBet = 1000;
        smallBet = 1;
        pegBounce1 = 250;
        pegBounce2 = 290;
        pegBounce3 = 270;
        wheelRenderer = BattleScreen.gaugeSprite;
        selectedBet = bigBet;
        leftCommand = new MenuItem(Strings.getBetLabel(), new BetMenuCallback(this));
        centerCommand = new MenuItem(Strings.getPrizeLabel(), new PrizeMenuCallback(this));
        rightCommand = new MenuItem(Strings.getSpinLabel(), new StartSpinCallback(this));
        if (!GameCanvas.touchMode) {
            super.leftCommand = leftCommand;
        }
        super.rightCommand = rightCommand;
        super.centerCommand = centerCommand;
        // If the wheel's bottom would reach the command bar, the wheel moves to the top. Example:
        // a height of 240 puts wheelY at 35 and the bottom at 205, so a bar taller than 35 pixels
        // triggers the move.
        if (wheelY + wheelWidth > GameCanvas.height - commandBarHeight) {
            wheelY = 5;
        }
    }

    /**
     * update calls previousScreen every frame, so this must run first. The bet is also reset to
     * the big amount.
     */
    public final void show(Screen parent) {
        this.previousScreen = parent;
        selectedBet = bigBet;
        super.show();
    }

    /**
     * Once prizes is non-empty it needs at least ten PrizeItems, because paint reads indices 0 to
     * 9. The commands are removed until the wheel stops.
     */
    public final void setPrizes(Vector prizes,int prizeIndex) {
        this.prizes = prizes;
        this.prizeIndex = prizeIndex;
        super.leftCommand = null;
        super.rightCommand = null;
        super.centerCommand = null;
        spinPending = true;
        spinTime = 0;
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        g.setColor(0x545454);
        g.fillArc(wheelX - 4, wheelY - 4, wheelWidth + 8, wheelHeight + 8, 0, 360);
        int centerX = wheelX + wheelWidth / 2;
        int centerY = wheelY + wheelWidth / 2;
        for (int i = 0; i < 10; i++) {
            if (angle > 360) {
                angle -= 360;
            }
            int angleDegree = angle + i * 36;
            // The product 4*85/5 = 68 is multiplied by the cosine, and the shift by 10 divides the
            // result by 1024.
            int offsetX = 4 * radius / 5 * GameMath.cos(angleDegree) >> 10;
            g.setColor(sectorColors[i]);
            g.fillArc(wheelX, wheelY, wheelWidth, wheelHeight, angle + i * 36, 36);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 0, wheelX - 5, wheelY - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 2, wheelX + 90 - 5, wheelY - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 1, wheelX - 5, wheelY + 90 - 5, 0);
            g.drawRegion(wheelImage, 0, 0, 90, 90, 7, wheelX + 90 - 5, wheelY + 90 - 5, 0);
            if (spinning || settling) {
                // An edge counts as a hit when its offset lies between -range and 0, so faster
                // spins catch edges that jump further. Example: spinSpeed 5 gives a range of 6.
                int range = (spinSpeed < 10) ? (spinSpeed + 1) : 15;
                if (offsetX <= 0 && offsetX + range >= 0) {
                    pegHit = true;
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            if (angle > 360) {
                angle -= 360;
            }
            // Labels sit 18 degrees into each sector; y is negated because screen y grows
            // downward.
            int textAngle = angle + i * 36 + 18;
            int textOffsetX = 4 * radius / 5 * GameMath.cos(textAngle) >> 10;
            int textOffsetY = -(4 * radius / 5 * GameMath.sin(textAngle)) >> 10;
            int textX = wheelX + wheelWidth / 2 + textOffsetX;
            int textY = wheelY + wheelWidth / 2 + textOffsetY - Fonts.font.getHeight() / 2;
            if (prizes.size() != 0) {
                int x = textX;
                int y = textY;
                PrizeItem prize = (PrizeItem) prizes.elementAt(i);
                if (prize.kind == 0) {
                    // Icons are 16-pixel rows of itemImage at row itemId + 2, so itemId 1 reads
                    // from y 48. Kind 3 draws no label.
                    g.drawRegion(BattleScreen.itemImage, 0, prize.itemId + 2 << 4, 16, 16, 0, x, y, 3);
                    Fonts.font.drawString(g, String.valueOf(prize.quantity), x, y + 10, 3);
                }
                if (prize.kind == 1) {
                    Fonts.font.drawString(g, String.valueOf(prize.quantity) + Strings.getCoinUnit(), x, y, 3);
                }
                if (prize.kind == 2) {
                    Fonts.font.drawString(g, String.valueOf(prize.quantity) + "XP", x, y, 3);
                }
            }
        }
        g.setColor(0xfd7418);
        g.fillArc(wheelX + radius - radius / 4, wheelY + radius - radius / 4, 2 * radius / 4, 2 * radius / 4, 0, 360);
        g.drawImage(centerImage, centerX, centerY, 3);
        if (GameCanvas.height >= 200) {
            Fonts.font.drawString(g, new StringBuffer(String.valueOf(TerrainMidlet.player.coin)).append(" ").append(Strings.getCoinUnit()).toString(), 5, GameCanvas.height - commandBarHeight - 40, 0);
            Fonts.font.drawString(g, new StringBuffer(String.valueOf(TerrainMidlet.player.gold)).append(" ").append(Strings.getGoldUnit()).toString(), 5, GameCanvas.height - commandBarHeight - 20, 0);
        }
        int x = GameCanvas.width / 2;
        int y = (GameCanvas.height > 220) ? 10 : ((GameCanvas.height / 2) - 30);
        if (GameCanvas.width >= 320) {
            x = 35;
            y = (GameCanvas.height / 2) - 30;
        }
        wheelRenderer.drawRotated(3, x, y, 0, 3, g);
        // The filled gauge is clipped to credits*54/200 pixels from x - 27: a charge of 200 shows
        // all 54 pixels and 100 shows 27.
        g.setClip(x - 27, y - 10, credits * 54 / 200, 80);
        wheelRenderer.drawRotated(2, x, y, 0, 3, g);
        g.setClip(0, 0, 1000, 1000);
        super.paint(g);
    }

    /**
     * Runs on release. A charge above 20 sends code 0 for the big bet or 1 for the small one and
     * blocks further charging. A charge of 20 or less sends nothing and stays on the gauge.
     */
    private void settleWin() {
        if (creditPending) {
            creditPending = false;
            if (credits > 20) {
                if (selectedBet == bigBet)
                {
                	Network.getInstance().sendBet((byte)0);
                	betPlaced = true;
                }
                if (selectedBet == smallBet) {
                    betPlaced = true;
                	Network.getInstance().sendBet((byte)1);
                }
            }
        }
    }

    public final void handleInput() {
        super.handleInput();
        if (!GameCanvas.touchMode) {
            // Each call adds 5, so 40 calls fill the gauge from empty to 200.
            if (!betPlaced && GameCanvas.keyHeld[5]) {
                creditPending = true;
                credits += 5;
                if (credits > 200) {
                    credits = 200;
                }
            }
            if (!GameCanvas.keyHeld[5]) {
                settleWin();
            }
        }
        if (GameCanvas.touchMode) {
            // Only touches above the command bar add charge.
            if (!betPlaced && GameCanvas.pointerDown && GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - commandBarHeight)) {
                creditPending = true;
                credits += 5;
                if (credits > 200) {
                    credits = 200;
                }
            }
            if (!GameCanvas.pointerDown) {
                settleWin();
            }

        }
    }

    public final void update() {
        int bounceStep;
        if (spinPending) {
            frameCount++;
            // The win window is fixed here: prizeIndex 0 gives 239 to 265, and prizeIndex 7 gives
            // 0 to 13.
            if (frameCount == 20) {
                spinning = true;
                spinPending = false;
                frameCount = 0;
                winStart = Math.abs(sectorStarts[prizeIndex]);
                winEnd = winStart + ((prizeIndex == 7) ? 13 : 26);
                GameMath.randomRange(15, 18);
            }
        }
        if (spinning) {
            // At full speed the wheel drains 2 charge per frame, so a charge of 100 lasts 50
            // frames.
            if (spinSpeed == 19) {
                credits -= 2;
                if (credits <= 0) {
                    // With no charge left, the wheel keeps turning at 19 degrees per frame until
                    // the angle lands in the window. Because update never wraps the angle, this
                    // test relies on paint running between updates.
                    if (angle < winStart || angle > winEnd) {
                        // sector 7 also covers the range just below 360 degrees
                        if (prizeIndex != 7 || (angle < winStart || angle > winEnd) && ((angle < 347 || angle > 360))) {
                            angle += 19;
                        } else {
                            spinSpeed = 19;
                            spinTime = 0;
                            spinning = false;
                            settling = true;
                            credits = 0;
                        }
                    } else {
                        spinSpeed = 19;
                        spinTime = 0;
                        spinning = false;
                        settling = true;
                        credits = 0;
                    }
                } else {
                    angle += 19;
                }
            } else {
                angle += spinSpeed;
                spinSpeed++;
            }
        }
        if (settling) {
            // Speed drops by one every 15 frames, starting from 19 with tickCount at 0. The
            // slowdown therefore travels 15 × (19 + 18 + … + 1) = 2850 degrees and ends as speed
            // reaches 0.
            if (spinTime < 2850) {
                spinTime += spinSpeed;
                angle += spinSpeed;
                tickCount++;
                if (tickCount == 15) {
                    tickCount = 0;
                    spinSpeed--;
                }
            } else {
                // The creep adds 30 one-degree steps. Together with the 2850 degrees before it,
                // the total is 2880, exactly eight turns, so the wheel stops at the in-window
                // angle where settling began.
                int interval = (frameCount >= 15) ? 4 : 2;
                if (GameCanvas.tick % (byte) interval == 0) {
                    frameCount++;
                    angle++;
                }
                if (frameCount == 30) {
                    frameCount = 0;
                    spinTime = 0;
                    spinSpeed = 0;
                    settling = false;
                    super.leftCommand = leftCommand;
                    super.rightCommand = rightCommand;
                    super.centerCommand = centerCommand;
                    GameCanvas.showMessage(((PrizeItem) prizes.elementAt(prizeIndex)).description, new ClaimPrizeCallback(this));
                    // Wakes one thread waiting on GameLock.monitor once the result is shown.
                    synchronized(GameLock.monitor)
                    {
                    	GameLock.monitor.notify();
                    }
                }
            }
        }
        if (pegHit) {
            pegHit = false;
            if (spinTime < 2850) {
                // The raise is spinSpeed + 1, but never less than 3, and it applies only before
                // the slowdown ends.
                bounceStep = spinSpeed + 1 < 3 ? 3 : spinSpeed + 1;
                pegBounce1 += bounceStep;
                if (pegBounce1 > 260) {
                    pegBounce1 = 260;
                }
                pegBounce2 += bounceStep;
                if (pegBounce2 >= 300) {
                    pegBounce2 = 300;
                }
                pegBounce3 += bounceStep;
                if (pegBounce3 >= 280) {
                    pegBounce3 = 280;
                }
            }
        }
        if (credits < 0) {
            credits = 0;
        }
        if (credits > 200) {
            credits = 200;
        }
        // From the 260 cap, the first value is back at 250 after 5 frames.
        if (pegBounce1 != 250) {
            pegBounce1 -= 2;
        }
        if (pegBounce1 < 250) {
            pegBounce1 = 250;
        }
        if (pegBounce2 != 290) {
            pegBounce2 -= 2;
        }
        if (pegBounce2 < 290) {
            pegBounce2 = 290;
        }
        if (pegBounce3 != 270) {
            pegBounce3 -= 2;
        }
        if (pegBounce3 < 270) {
            pegBounce3 = 270;
        }
        previousScreen.update();
    }

   
    /**
     * paint draws these images, and cinitclone is what loads them again.
     */
    public static void clears() {
        instance = null;
        wheelImage = null;
        centerImage = null;
    }
}
