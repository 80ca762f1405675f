package game.ui;

import game.ui.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------------
// AnimatedBackdrop – a column of animated 40×32 sprites drawn upward from
// the bottom of the screen.
//
// DRAWING:
//   The sprite frame of each row is taken from rowFrames[], which starts as
//   the repeating sequence 0, 1, 2.  Each row is 20 px above the previous
//   one, reading upward from the bottom of the screen.
//   The instance removes itself from Effects.effects once lifetime is below 0.
// ---------------------------------------------------------------------------
public final class AnimatedBackdrop {
    public int lifetime;   // when < 0 the instance removes itself on the next tick

    // Sprite sheet shared with all AnimatedBackdrop instances
    public static Image sheet;

    // SpriteRotator for tiled background rendering
    private SpriteRotator sprites;

    // Horizontal position of the sprite column
    private int x;
    // Number of visible rows
    private int rows;
    // Current animation frame for each row (0..2)
    private int[] rowFrames;

    // Vertical pixel spacing between adjacent rows
    private int rowHeight = 20;

    static {
        Static.regClass(24);
        cinitclone();
    }

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public AnimatedBackdrop(int x, int y) {
        this.x   = x - 10;
        lifetime = 3;

        // Calculate how many rows are needed to fill the visible screen height
        rows      = GameCanvas.height / rowHeight + 2;
        // A height of 320 gives 320 / 20 + 2 = 18 rows, spanning 360 px.
        rowFrames = new int[rows];

        // 40×32 sprite frames
        sprites = new SpriteRotator(sheet, 40, 32);

        // Initialise row animation frames to 0, 1, 2, 0, 1, 2, …
        for (int i = 0; i < rows; i++) {
            // Staggered start; because all rows advance together, neighbours stay one frame apart.
            rowFrames[i] = i % 3;
        }
    }

    // -----------------------------------------------------------------------
    // paint — draw each row of sprites, scrolling with the camera.
    // -----------------------------------------------------------------------
    public final void paint(Graphics g) {
        if (sprites == null) {
            return;
        }

        // Adding camY moves the column with the camera; row i sits i × 20 px above the bottom
        // edge.
        for (int i = 0; i < rows; i++) {
            // Row 0 is anchored at the bottom of the screen, offset by camera Y
            sprites.drawRotated(rowFrames[i], x,
                    GameCanvas.height + Camera.camY - i * rowHeight,
                    0, 3, g);
        }
    }

    // -----------------------------------------------------------------------
    // tick — advance row animations every other frame.
    // -----------------------------------------------------------------------
    public final void tick() {
        if (lifetime < 0) {
            // Removal does not return, so this call still advances the frames once.
            Effects.effects.removeElement(this);
        }

        // Only advance animation on even frame counts
        if (GameCanvas.frameCounter % 2 == 0) {
            // Frames cycle 0, 1, 2, and each stays on screen for two frames.
            for (int i = 0; i < rows; i++) {
                rowFrames[i]++;
                if (rowFrames[i] > 2) {
                    rowFrames[i] = 0; // wrap back to first frame
                }
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Only the shared sheet is reset; instances built earlier keep their SpriteRotator.
        sheet = null;
    }
}
