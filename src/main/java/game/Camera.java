/*
 * Keeps one shared world offset (x, y) that update moves toward a target chosen by mode, then
 * shakes and clamps to the map. The follow methods only set mode and the slot, entity or point to
 * track. update saves the old offset in prevX and prevY, eases through easeTo and then applies the
 * shake. Offset, mode and shake type are static, while the shake counters belong to the instance
 * whose update runs.
 */
package game;

import game.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class Camera {
    public static byte mode;
    public static int shakeType;
    public static int x;
    public static int y;
    public static int prevX;
    public static int prevY;
    private int fixedX;
    private int fixedY;
    private int slot;
    /**
     * Must be set before update runs in modes 2, 6, 7 or 8, which read its pathXs and pathYs at
     * pathIndex.
     */
    private GameEntity target;
    private int shakeTicks = 0;
    /**
     * Added to x and y by the next update in mode 0, then zeroed.
     */
    public static int pendingDx;
    public static int pendingDy;
    /**
     * Vertical step of shake type 3; restored to 20 when a shake ends.
     */
    private int shakeAmplitude = 20;
    static {
        Static.regClass(40);
        cinitclone();
    }

    public static void cinitclone() {
        shakeType = 0;
        x = 0;
        y = 0;
        prevX = 0;
        prevY = 0;
    }

    public Camera() {
        Camera.prevX = 0;
        Camera.prevY = 0;
        shakeType = 0;
    }

    public final void followSlot(int slotIdx) {
        mode = 1;
        this.slot = slotIdx;
    }

    public final void followSprite(GameEntity target) {
        mode = 2;
        this.target = target;
    }

    public final void followAttacker(GameEntity attacker) {
        mode = 7;
        this.target = attacker;
    }

    public final void followHitbox(GameEntity hitbox) {
        mode = 6;
        this.target = hitbox;
    }

    public final void followBoss(GameEntity boss) {
        mode = 8;
        this.target = boss;
    }

    /**
     * Stores the offset that centres (px, py) on screen: on a 240x320 screen, (500, 400) gives
     * fixedX 380 and fixedY 240.
     */
    public final void followPosition(int px, int py) {
        mode = 4;
        this.fixedX = px - GameCanvas.width / 2;
        this.fixedY = py - GameCanvas.height / 2;
    }

    public final void update() {
        Camera.prevX = x;
        Camera.prevY = y;
        switch (mode) {
            case 4: {
                Camera.easeTo(this.fixedX, this.fixedY, 2);
                break;
            }
            case 5: {
                Camera.easeTo(this.fixedX, this.fixedY, 3);
                break;
            }
            case 6: {
                // Modes 6 and 7 put the path point at the horizontal centre and one third down the
                // screen, closing half the gap per update.
                Camera.easeTo(this.target.pathXs[this.target.pathIndex] - GameCanvas.width / 2, this.target.pathYs[this.target.pathIndex] - GameCanvas.height / 3, 1);
                break;
            }
            case 7: {
                Camera.easeTo(this.target.pathXs[this.target.pathIndex] - GameCanvas.width / 2, this.target.pathYs[this.target.pathIndex] - GameCanvas.height / 3, 1);
                break;
            }
            case 8: {
                Camera.easeTo(PlayerRoster.getCurrentPlayer().posX - GameCanvas.width / 2, this.target.pathYs[this.target.pathIndex] - GameCanvas.height / 2, 2);
                break;
            }
            case 3: {
                Camera.easeTo(Hero.posX - GameCanvas.width / 4, Hero.posY - GameCanvas.height / 2, 2);
                break;
            }
            case 2: {
                // A type 37 target at angle -90 or 270 holds the camera once its path y is -300 or
                // less. Otherwise type 37 eases with shift 1, which is faster than the shift 2
                // used for other types.
                if (this.target.type == 37 && (this.target.angle == -90 || this.target.angle == 270) && this.target.pathYs[this.target.pathIndex] <= -300) break;
                int tx = this.target.pathXs[this.target.pathIndex] - GameCanvas.width / 2;
                int ty = this.target.pathYs[this.target.pathIndex] - GameCanvas.height / 2;
                if (this.target.type != 37) {
                    Camera.easeTo(tx, ty, 2);
                    break;
                }
                Camera.easeTo(tx, ty, 1);
                break;
            }
            case 0: {
                x+=pendingDx;
                if (pendingDx!=0) pendingDx = 0;
                y+=pendingDy;
                if (pendingDy!=0) pendingDy = 0;
                break;
            }
            case 1: {
                if (PlayerRoster.players[this.slot] == null) break;
                int tx = 0;
                // Leads 40 px to the side for direction 0 or 2; any other direction leaves tx at
                // 0. The player sits 12 px below centre.
                if (PlayerRoster.players[this.slot].direction == 0) {
                    tx = PlayerRoster.players[this.slot].posX - 40 - GameCanvas.width / 2;
                } else if (PlayerRoster.players[this.slot].direction == 2) {
                    tx = PlayerRoster.players[this.slot].posX + 40 - GameCanvas.width / 2;
                }
                int ty = PlayerRoster.players[this.slot].posY - GameCanvas.height / 2 - 12;
                Camera.easeTo(tx, ty, 3);
                break;
            }
        }
        // Types 1 and 2 jitter both axes at random by up to 5 or 20 px. Type 3 adds shakeAmplitude
        // to y when tick is divisible by 3, subtracts it otherwise, and shrinks it every other
        // update.
        if (shakeType != 0) {
            if (shakeType == 1) {
                x+=GameMath.randomRange(-5, 5);
                y+=GameMath.randomRange(-5, 5);
            } else if (shakeType == 2) {
                x+=GameMath.randomRange(-20, 20);
                y+=GameMath.randomRange(-20, 20);
            } else if (shakeType == 3) {
                if (GameCanvas.tick % 3 == 0) {
                    y+=this.shakeAmplitude;
                } else {
                    y-=this.shakeAmplitude;
                }
                if (this.shakeTicks % 2 == 0) {
                    --this.shakeAmplitude;
                }
                if (this.shakeAmplitude < 0) {
                    this.shakeAmplitude = 0;
                }
            }
            // From shakeTicks 0, the shake lasts 11 updates for types 1 and 2 and 31 for type 3.
            ++this.shakeTicks;
            int maxTicks = 10;
            if (shakeType == 3) {
                maxTicks = 30;
            }
            if (this.shakeTicks > maxTicks) {
                this.shakeAmplitude = 20;
                shakeType = 0;
                this.shakeTicks = 0;
            }
        }
        // Mode 5 skips clamping. A map narrower than the screen leaves x negative, because the
        // upper clamp runs last. prevY follows y at the bottom edge.
        if (mode != 5) {
            int mh = LevelLoader.mapHeight;
            int mw = LevelLoader.mapWidth;
            if (y < -1000) {
                y = -1000;
            }
            if (y > mh - GameCanvas.height) {
                Camera.prevY = y = mh - GameCanvas.height;
            }
            if (x < 0) {
                x = 0;
            }
            if (x > mw - GameCanvas.width) {
                x = mw - GameCanvas.width;
            }
        }
    }

    /**
     * Moves each axis by the gap shifted right, so a larger shift is slower: x at 100 moving
     * toward 0 with shift 2 goes 75, 57, 43. The shift rounds down, so from above x stops once the
     * gap is under 2^shift, while from below it reaches the target.
     */
    private static void easeTo(int tx, int ty, int shift) {
        int dx;
        int dy;
        if (x != tx) {
            dx = x - tx;
            x-=(dx>>=shift);
        }
        if (y != ty) {
            dy = y - ty;
            y-=(dy>>=shift);
        }
    }

    public static void applyTo(Graphics g) {
        // Negates the offset so world coordinates drawn afterwards land on screen.
        g.translate(-x, -y);
    }

    public static void clears() {
        mode = 0;
        shakeType = 0;
        x = 0;
        y = 0;
        prevX = 0;
        prevY = 0;
        pendingDx = 0;
        pendingDy = 0;
    }
}
