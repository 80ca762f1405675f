/*
 * Draws the backdrop in two forms. The static part loads its images once in cinitclone and then
 * draws with them: drawBackground fills the sky and tiles the bottom and top strips up from the
 * screen's bottom edge, and drawForeground adds the corner picture. load() derives surfaceY,
 * floorY and groundY from the screen height and the heights of the two strips. An instance is one
 * scenery piece, loaded by id, that paint draws at posX/posY over a sky fill placed at the camera.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The backdrop: the sky and ground strips behind menus and maps, the banner and corner pictures
 * over menus, and the scenery pieces a level places (an instance, at posX/posY). The statics
 * mapType, surfaceY and floorY describe the current map's backdrop.
 */
public final class Sprites {

    /** Backdrop type of the current map (2 and 10 bring snow). */
    public static int mapType;

    /** y of the ground surface of the backdrop, in map coordinates. */
    public static int surfaceY;

    /** y below which the lower ground strip lies, in map coordinates. */
    public static int floorY;

    /** y of the ground the snow falls to, in map coordinates. */
    public static int groundY;

    public static Image topImage;
    public static Image bottomImage;
    public static Image bannerImage;
    public static Image cornerImage;
    public static Image floatImage;

    /** Scenery piece: its image and where it stands. */
    public int posX;
    public int posY;
    private Image image;
    private int frame;

    static {
        Static.regClass(6);
        cinitclone();
    }

    public static void cinitclone() {
        // Only mapType is reset here; the ground lines are set by load() below.
        mapType = 0;
        topImage = Images.load("/bg/top.png");
        bottomImage = Images.load("/bg/bottom.png");
        bannerImage = Images.load("/bg/banner.png");
        cornerImage = Images.load("/bg/corner.png");
        floatImage = Images.load("/bg/float.png");
        // Runs after the images are loaded so their heights count; a missing image counts as
        // height 0.
        load();
    }

    public static void clears() {
        topImage = null;
        bottomImage = null;
        bannerImage = null;
        cornerImage = null;
        floatImage = null;
    }

    public Sprites(byte id) {
        // The path is built from the id, so id 3 loads /bg/piece3.png; paint skips a null image.
        image = Images.load("/bg/piece" + id + ".png");
    }

    /** Sets the ground lines for a map that has no level record (the screen-high default). */
    public static void load() {
        // Falls back to 320 while the canvas has no height yet. For example, h 320 with strips 40
        // and 30 tall gives surfaceY = 320 - 70 + 37 = 287.
        int h = GameCanvas.height > 0 ? GameCanvas.height : 320;
        surfaceY = h - ((topImage != null ? topImage.getHeight() : 0) + (bottomImage != null ? bottomImage.getHeight() : 0)) + 37;
        // All three lines share one value until something else sets them.
        floorY = surfaceY;
        groundY = surfaceY;
    }

    public final void update() {
        frame++;
    }

    /** The level's backdrop (LevelLoader.hudPanel): the sky over the view, then the piece. */
    public final void paint(Graphics g) {
        g.setColor(0x74C5F0);
        // The fill starts at the camera's map position and is screen-sized, so it covers the view
        // wherever the camera is.
        g.fillRect(Camera.x, Camera.y, GameCanvas.width, GameCanvas.height);
        if (image != null) {
            g.drawImage(image, posX, posY, 0);
        }
    }

    /** Sky over the whole screen, the two ground strips along the bottom. */
    public static void drawBackground(Graphics g) {
        // The translation and clip are reset first, so this fills the whole screen whatever was
        // drawn before it.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0x74C5F0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        int y = GameCanvas.height;
        if (bottomImage != null) {
            y -= bottomImage.getHeight();
            // Tiles from left to right; Math.max(1, ...) keeps the step positive, so a zero-width
            // image cannot loop forever.
            for (int x = 0; x < GameCanvas.width; x += Math.max(1, bottomImage.getWidth())) {
                g.drawImage(bottomImage, x, y, 0);
            }
        }
        if (topImage != null) {
            // y already moved up by the bottom strip's height, so the top strip sits directly on
            // top of it.
            y -= topImage.getHeight();
            for (int x = 0; x < GameCanvas.width; x += Math.max(1, topImage.getWidth())) {
                g.drawImage(topImage, x, y, 0);
            }
        }
    }

    /** The corner picture over the menu backdrop. */
    public static void drawForeground(Graphics g) {
        if (cornerImage != null) {
            // Anchor 24 is Graphics.TOP | Graphics.RIGHT (16 | 8), so the picture's top-right
            // corner goes at (width - 20, 20).
            g.drawImage(cornerImage, GameCanvas.width - 20, 20, 24);
        }
    }

    /** Theme overlay of a map; the placeholder backdrop has none, so this draws nothing. */
    public static void drawOverlay(int theme, Graphics g) {
    }
}
