/*
 * Moves a shared scrolling viewport across the battle map each frame, easing toward a chosen
 * target and optionally adding a shake. The setter methods only pick a mode and store a target,
 * and nothing moves until update() runs. update() records the previous position, then eases the
 * static camX/camY toward the target for the current mode, adds any active shake, and clamps the
 * result to the map. applyTranslate() then shifts a Graphics by that position. Because camX, camY,
 * mode and shakeType are static, every Camera2 instance and every caller reads and writes the same
 * camera.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import game.ui.GameCanvas;

public final class Camera2 {

	public static byte mode;
	public static int shakeType;
	public static int camX;
	public static int camY;
	public static int prevX;
	public static int prevY;
	private int targetX;
	private int targetY;
	private GameEntity target;
	private int targetIndex;
	private int shakeTick;
	private int shakeAmount;
	public static int pendingOffsetX;
	public static int pendingOffsetY;

	static {
		Static.regClass(40);
		cinitclone();
	}

	public static void cinitclone() {
		shakeType = 0;
		camX = 0;
		camY = 0;
		prevX = 0;
		prevY = 0;
	}

	public Camera2() {
		this.shakeTick = 0;
		this.shakeAmount = 20;
		// Builds start with no previous offset and no shake, and each new instance resets those
		// shared statics.
		Camera2.prevY = (Camera2.prevX = 0);
		Camera2.shakeType = 0;
	}

	public final void setFocusIndex(final int targetIndex) {
		Camera2.mode = 1;
		this.targetIndex = targetIndex;
	}

	public final void followTarget(final GameEntity target) {
		Camera2.mode = 2;
		this.target = target;
	}

	public final void lockTarget(final GameEntity target) {
		Camera2.mode = 7;
		this.target = target;
	}

	public final void centerOn(final GameEntity target) {
		Camera2.mode = 6;
		this.target = target;
	}

	public final void followEnemy(final GameEntity target) {
		Camera2.mode = 8;
		this.target = target;
	}

	/**
	 * Stores the top-left corner that centres the given point on screen, not the point itself.
	 * Modes 4 and 5 both read this stored corner.
	 */
	public final void setFocusPoint(final int x, final int y) {
		Camera2.mode = 4;
		this.targetX = x - GameCanvas.screenWidth / 2;
		this.targetY = y - GameCanvas.screenHeight / 2;
	}

	public final void update() {
		prevX = camX;
		prevY = camY;
		int n = 0;
		switch (mode) {
		case 2:
			// A kind-37 target pointing straight up and more than 300 px above the top leaves the
			// camera where it is, so it does not chase it off the map.
			if (this.target.kind == 37 && (this.target.angle == -90 || this.target.angle == 270)
					&& this.target.pathY[this.target.pathIndex] <= -300) {
				break;
			}
			n = this.target.pathX[this.target.pathIndex]
					- GameCanvas.screenWidth / 2;
			final int n2 = this.target.pathY[this.target.pathIndex]
					- GameCanvas.screenHeight / 2;
			// Kind 37 eases with shift 1, which halves the gap each frame. Other kinds use shift
			// 2, which closes a quarter of the gap.
			if (this.target.kind != 37) {
				moveToward(n, n2, 2);
				break;
			}
			moveToward(n, n2, 1);
			break;
		case 1:
			if (PlayerManager.players[this.targetIndex] != null) {
				if (PlayerManager.players[this.targetIndex].variant == 0) {
					// Variant 0 frames the player 40 px to one side and variant 2 frames it 40 px
					// to the other. For any other variant n stays 0, so the camera eases toward
					// the map's left edge.
					n = PlayerManager.players[this.targetIndex].triggered
							- 40 - GameCanvas.screenWidth / 2;
				} else if (PlayerManager.players[this.targetIndex].variant == 2) {
					n = PlayerManager.players[this.targetIndex].triggered
							+ 40 - GameCanvas.screenWidth / 2;
				}
				moveToward(n,
						PlayerManager.players[this.targetIndex].timed
								- GameCanvas.screenHeight / 2 - 12,
						3);
				break;
			}
			break;
		case 3:
			// Puts the effect focus a quarter of the way across the screen rather than in the
			// centre.
			moveToward(Effects.focusX - GameCanvas.screenWidth / 4,
					Effects.focusY - GameCanvas.screenHeight / 2, 2);
			break;
		case 8:
			moveToward(PlayerManager.getCurrentPlayer().triggered
					- GameCanvas.screenWidth / 2,
					this.target.pathY[this.target.pathIndex]
							- GameCanvas.screenHeight / 2,
					2);
			break;
		case 4:
			moveToward(this.targetX, this.targetY, 2);
			break;
		case 5:
			moveToward(this.targetX, this.targetY, 3);
			break;
		case 6:
			moveToward(
					this.target.pathX[this.target.pathIndex]
							- GameCanvas.screenWidth / 2,
					this.target.pathY[this.target.pathIndex]
							- GameCanvas.screenHeight / 3,
					1);
			break;
		case 7:
			moveToward(this.target.pathX[this.target.pathIndex]
					- GameCanvas.screenWidth / 2,
					this.target.pathY[this.target.pathIndex]
							- GameCanvas.screenHeight / 3,
					1);
			break;
		case 0:
			// Manual mode applies a one-off pending shift and clears it, so each queued offset
			// moves the camera only once.
			camX += pendingOffsetX;
			if(pendingOffsetX != 0){
				pendingOffsetX = 0;
			}
			camY += pendingOffsetY;
			if(pendingOffsetY != 0){
				pendingOffsetY = 0;
			}
			break;
		}
		if (shakeType != 0) {
			if (shakeType == 1) {
				camX += MathUtil.randomRange(-5, 5);
				camY += MathUtil.randomRange(-5, 5);
			} else if (shakeType == 2) {
				camX += MathUtil.randomRange(-20, 20);
				camY += MathUtil.randomRange(-20, 20);
			} else if (shakeType == 3) {
				// Type 3 bounces vertically: up on one frame in three and down on the other two.
				// The amplitude drops by one every other tick, from 20 down to no lower than 0.
				if (GameCanvas.frameCount % 3 == 0) {
					camY += this.shakeAmount;
				} else {
					camY -= this.shakeAmount;
				}
				if (this.shakeTick % 2 == 0) {
					--this.shakeAmount;
				}
				if (this.shakeAmount < 0) {
					this.shakeAmount = 0;
				}
			}
			++this.shakeTick;
			// Types 1 and 2 stop after 11 ticks and type 3 stops after 31. Stopping restores the
			// amplitude to 20 for the next shake.
			if (this.shakeTick > ((Camera2.shakeType != 3) ? 10 : 30)) {
				this.shakeAmount = 20;
				Camera2.shakeType = 0;
				this.shakeTick = 0;
			}
		}
		// Mode 5 is the only mode that may leave the map bounds. The top bound is -1000 rather
		// than 0, so the camera can look well above the map.
		if (Camera2.mode != 5) {
			final int mapHeight = SpriteLoader.mapHeight;
			final int mapWidth = SpriteLoader.mapWidth;
			if (Camera2.camY < -1000) {
				Camera2.camY = -1000;
			}
			if (Camera2.camY > mapHeight - GameCanvas.screenHeight) {
				// Also sets prevY, so a bottom clamp does not look like vertical movement between
				// frames.
				Camera2.prevY = Camera2.camY = mapHeight - GameCanvas.screenHeight;
			}
			if (Camera2.camX < 0) {
				Camera2.camX = 0;
			}
			if (Camera2.camX > mapWidth - GameCanvas.screenWidth) {
				Camera2.camX = mapWidth - GameCanvas.screenWidth;
			}
		}
	}

	/**
	 * Each axis moves by its gap shifted right by factor. For example, camX 100, target 0 and
	 * factor 2 give a gap of 100, a step of 25, and a new camX of 75. A positive gap smaller than
	 * 2^factor shifts to 0, so the camera can rest a few pixels short of the target.
	 */
	private static void moveToward(final int x, final int y,
			final int factor) {
		if (camX != x) {
			final int distX = camX - x;
			camX -= distX >> factor;
		}
		if (camY != y) {
			final int distY = camY - y;
			camY -= distY >> factor;
		}
	}

	public static void applyTranslate(final Graphics graphics) {
		graphics.translate(-camX, -camY);
	}

	public static void clears() {
		mode = 0;
		shakeType = 0;
		camX = 0;
		camY = 0;
		prevX = 0;
		prevY = 0;
		pendingOffsetX = 0;
		pendingOffsetY = 0;
	}

}
