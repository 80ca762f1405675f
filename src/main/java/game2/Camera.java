package game2;

import javax.microedition.lcdui.Graphics;

import game2.coreLG.GameCanvas;

/**
 * Viewport camera controlling what portion of the game world is
 * visible on screen.
 *
 * <p>The camera supports several follow modes:</p>
 * <ul>
 *   <li>Manual offset</li>
 *   <li>Follow a specific player by index</li>
 *   <li>Follow a projectile / world object</li>
 *   <li>Pan to a world coordinate</li>
 *   <li>Apply screen shake effects</li>
 * </ul>
 */
public final class Camera {
    /**
     * The camera's view origin in world coordinates.
     * Clamped to {@code [0, maxX] x [-1000, maxY]}.
     */
    public static int camX;
    public static int camY;

    /**
     * The camera position at the start of the last update.
     */
    public static int lastCamX;
    public static int lastCamY;

    /**
     * Shake type. {@code 1} = subtle, {@code 2} = strong,
     * {@code 3} = decaying vertical oscillation, {@code 0} = none.
     */
    public static int shakeLevel;

    /**
     * Current follow mode.
     */
    public static byte mode;

    /** Pan target X. */
    private int localX;

    /** Pan target Y. */
    private int localY;

    /**
     * Index of the player being followed in
     * {@link game2.PlayerManager#players}.
     */
    private int followIndex;

    /** The projectile/world object being followed. */
    private Projectile followTarget;

    /** Frames elapsed in the current shake. */
    private int shakeTimer = 0;

    /**
     * Pending camera offset, applied once in mode 0.
     */
    public static int velX;
    public static int velY;

    /** Base shake offset magnitude. */
    private int shakeOffset = 20;

    static {
        Static.regClass(40);
        cinitclone();
    }

    /**
     * Initialises the static camera state to default values.
     */
    public static void cinitclone() {
        // mode, velX and velY are not reset here; only clears resets them.
        camX = 0;
        camY = 0;
        lastCamX = 0;
        lastCamY = 0;
        shakeLevel = 0;
    }

    /**
     * Creates a new camera, clearing the last position and shake.
     */
    public Camera() {
        // Only the last position and the shake are reset. camX, camY and mode are static, so they
        // carry over from any earlier camera.
        lastCamX = 0;
        lastCamY = 0;
        shakeLevel = 0;
    }

    // ----------------------------------------------------------------
    //  Follow mode accessors
    // ----------------------------------------------------------------

    /**
     * Sets the camera to follow the player at the given index.
     *
     * @param idx the player index in
     *            {@link game2.PlayerManager#players}
     */
    public final void followIndex(final int idx) {
        // mode is static and shared by every Camera, while the follow targets belong to each
        // instance.
        mode = 1;
        this.followIndex = idx;
    }

    /**
     * Sets the camera to follow a target object.
     *
     * @param target the projectile to follow
     */
    public final void followTarget(final Projectile target) {
        mode = 2;
        this.followTarget = target;
    }

    /**
     * Sets the camera to follow a target object (mode 7), keeping it
     * in the upper third of the screen.
     *
     * @param target the projectile to follow
     */
    public final void followTargetFast(final Projectile target) {
        // update handles mode 7 exactly like mode 6.
        mode = 7;
        this.followTarget = target;
    }

    /**
     * Sets the camera to follow a target object (mode 6), keeping it
     * in the upper third of the screen.
     *
     * @param target the projectile to follow
     */
    public final void followTargetSlow(final Projectile target) {
        mode = 6;
        this.followTarget = target;
    }

    /**
     * Sets the camera to follow the current player's X and the
     * target object's Y.
     *
     * @param target the projectile to follow
     */
    public final void followTargetSnap(final Projectile target) {
        mode = 8;
        this.followTarget = target;
    }


    /**
     * Sets the camera to smoothly pan to a world coordinate.
     *
     * @param x world X coordinate
     * @param y world Y coordinate
     */
    public final void panTo(final int x, final int y) {
        mode = 4;
        // Stored as the view origin that centres the point; x 500 on a 240-wide screen gives 380.
        this.localX = x - GameCanvas.screenWidth / 2;
        this.localY = y - GameCanvas.screenHeight / 2;
    }


    // ----------------------------------------------------------------
    //  Per-frame update
    // ----------------------------------------------------------------

    /**
     * Updates camera position based on the current follow mode,
     * applies screen shake, and clamps to world bounds.
     *
     * <p>Smooth movement moves the camera each frame by the
     * distance to its target shifted right by a per-mode amount.</p>
     *
     * <p>Screen shake applies offsets when
     * {@link #shakeLevel} is non-zero.</p>
     */
    public final void update() {
        // Saved before any movement, shake or clamping, so it holds the previous frame's final
        // position, unless the bottom clamp overwrites lastCamY.
        lastCamX = camX;
        lastCamY = camY;

        int tx;
        int ty;

        switch (mode) {
            case 0:
                // Mode 0 applies the pending offset once. It is then zeroed, so later frames stay
                // put until velX or velY is set again.
                camX += velX;
                if (velX != 0) {
                    velX = 0;
                }
                camY += velY;
                if (velY != 0) {
                    velY = 0;
                }
                break;

            case 1:
                // A null player slot leaves the camera where it is.
                if (PlayerManager.players[this.followIndex] != null) {
                    // Facing 0 leads 40 px to one side and facing 2 to the other. Any other facing
                    // leaves tx at 0, which pulls the view toward the world's left edge.
                    tx = 0;
                    if (PlayerManager.players[this.followIndex].facing == 0) {
                        tx = PlayerManager.players[this.followIndex].posX
                            - 40
                            - GameCanvas.screenWidth / 2;
                    } else if (PlayerManager.players[this.followIndex].facing == 2) {
                        tx = PlayerManager.players[this.followIndex].posX
                            + 40
                            - GameCanvas.screenWidth / 2;
                    }
                    // The Y origin is 12 px less than the one that would centre the player.
                    moveToward(tx,
                        PlayerManager.players[this.followIndex].posY
                            - GameCanvas.screenHeight / 2
                            - 12, 3);
                }
                break;

            case 2:
                if (this.followTarget.type == 37
                    && (this.followTarget.heading == -90
                        || this.followTarget.heading == 270)
                    && this.followTarget.pathY[
                    this.followTarget.waypoint] <= -300) {
                    /* Type 37 heading straight up above -300 — don't track */
                    break;
                }
                tx = this.followTarget.pathX[
                    this.followTarget.waypoint]
                    - GameCanvas.screenWidth / 2;
                ty = this.followTarget.pathY[
                    this.followTarget.waypoint]
                    - GameCanvas.screenHeight / 2;
                // Type 37 closes half the distance per frame; other types close a quarter.
                if (this.followTarget.type != 37) {
                    moveToward(tx, ty, 2);
                } else {
                    moveToward(tx, ty, 1);
                }
                break;

            case 3:
                // Places the target a quarter of the screen width from the left edge, centred
                // vertically.
                moveToward(ItemMenu2.targetX
                    - GameCanvas.screenWidth / 4,
                    ItemMenu2.targetY
                        - GameCanvas.screenHeight / 2, 2);
                break;

            case 4:
                moveToward(this.localX, this.localY, 2);
                break;

            case 5:
                // The same pan as mode 4, but it closes an eighth of the distance per frame, and
                // mode 5 also skips the bounds clamp below.
                moveToward(this.localX, this.localY, 3);
                break;

            case 6:
                moveToward(
                    this.followTarget.pathX[
                        this.followTarget.waypoint]
                        - GameCanvas.screenWidth / 2,
                    this.followTarget.pathY[
                        this.followTarget.waypoint]
                        - (GameCanvas.screenHeight / 3), 1);
                break;

            case 7:
                moveToward(
                    this.followTarget.pathX[
                        this.followTarget.waypoint]
                        - GameCanvas.screenWidth / 2,
                    this.followTarget.pathY[
                        this.followTarget.waypoint]
                        - (GameCanvas.screenHeight / 3), 1);
                break;

            case 8:
                // The horizontal target comes from the current player and the vertical target from
                // the followed object.
                moveToward(PlayerManager.getCurrentPlayer().posX
                        - GameCanvas.screenWidth / 2,
                    this.followTarget.pathY[
                        this.followTarget.waypoint]
                        - GameCanvas.screenHeight / 2, 2);
                break;

            default:
                break;
        }

        /* Apply screen shake effect */
        if (shakeLevel != 0) {
            if (shakeLevel == 1) {
                /* Subtle shake */
                camX += MathUtil.randomInRange(-5, 5);
                camY += MathUtil.randomInRange(-5, 5);
            } else if (shakeLevel == 2) {
                /* Strong shake */
                camX += MathUtil.randomInRange(-20, 20);
                camY += MathUtil.randomInRange(-20, 20);
            } else if (shakeLevel == 3) {
                /* Decaying vertical oscillation */
                if (GameCanvas.frameCount % 3 == 0) {
                    camY += this.shakeOffset;
                } else {
                    camY -= this.shakeOffset;
                }
                // The offset drops every other update. Starting from 20 it is down to 4 when level
                // 3 ends, so the floor at 0 is not reached from the starting value.
                if (this.shakeTimer % 2 == 0) {
                    this.shakeOffset--;
                }
                if (this.shakeOffset < 0) {
                    this.shakeOffset = 0;
                }
            }
            this.shakeTimer++;
            // Levels 1 and 2 last 11 updates and level 3 lasts 31. The reset restores the offset
            // for the next shake.
            if (this.shakeTimer > (shakeLevel == 3 ? 30 : 10)) {
                this.shakeOffset = 20;
                shakeLevel = 0;
                this.shakeTimer = 0;
            }
        }

        /* Clamp to world bounds (except in mode 5) */
        if (mode != 5) {
            // tx and ty are reused here: tx holds the level height and ty the level width.
            tx = LevelData.height;
            ty = LevelData.width;
            // camY may go up to 1000 px above the level's top; camX stops at 0.
            if (camY < -1000) {
                camY = -1000;
            }
            // The upper bounds are applied after the lower ones, so a level narrower than the
            // screen leaves camX negative. This clamp also overwrites lastCamY.
            if (camY > tx - GameCanvas.screenHeight) {
                lastCamY = camY =
                    tx - GameCanvas.screenHeight;
            }
            if (camX < 0) {
                camX = 0;
            }
            if (camX > ty
                - GameCanvas.screenWidth) {
                camX = ty
                    - GameCanvas.screenWidth;
            }
        }
    }

    /**
     * Smoothly moves the camera toward the given target coordinates.
     *
     * @param targetX the target X coordinate
     * @param targetY the target Y coordinate
     * @param speed   shift divisor (higher = slower, smoother)
     */
    private static void moveToward(final int targetX,
                                    final int targetY,
                                    final int speed) {
        // Moves by distance >> speed, so cam 100, target 0 and speed 2 step to 75. A positive
        // remainder below 2^speed shifts to 0, so approaching a smaller target stops up to 2^speed
        // - 1 px short. Approaching a larger target always reaches it.
        if (camX != targetX) {
            int dx = camX - targetX;
            camX -= dx >> speed;
        }
        if (camY != targetY) {
            int dy = camY - targetY;
            camY -= dy >> speed;
        }
    }

    /**
     * Applies the camera transform to a {@link Graphics} context.
     *
     * <p>After this call, all subsequent rendering operations use
     * world-relative coordinates.</p>
     *
     * @param g the graphics context
     */
    public static void applyTo(final Graphics g) {
        // Graphics.translate adds to the current translation, so calling this twice on one context
        // shifts by twice the camera offset.
        g.translate(-camX, -camY);
    }

    /**
     * Resets all static camera fields to their defaults.
     */
    public static void clears() {
        // Instance fields such as shakeTimer and shakeOffset are not touched.
        mode = 0;
        shakeLevel = 0;
        camX = 0;
        camY = 0;
        lastCamX = 0;
        lastCamY = 0;
        velX = 0;
        velY = 0;
    }
}
