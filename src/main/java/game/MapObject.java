/*
 * Copies the image's pixels once in setImage and edits them in place when hits land. The drawn
 * image is rebuilt lazily: applyHit only marks the object dirty, and update turns the pixel array
 * back into an image. A hit therefore shows after the next update, and several hits between
 * updates cost only one rebuild. pixelAt reads the same array, so hit tests see holes at once.
 * webType is one shared image loaded at class setup.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One piece of destructible terrain on the battle map, kept as an ARGB pixel array so that hits
 * can punch holes (transparent pixels) and hit tests can read single pixels. Breakable objects
 * take hits; the image is rebuilt from the pixels on the next update after a change.
 */
public final class MapObject {
    public int typeId;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean breakable;
    public int[] pixels;
    public Image image;
    private boolean dirty;
    public static Image webType;

    static {
        Static.regClass(29);
        cinitclone();
    }

    public static void cinitclone() {
        try {
            // Any failure to load leaves webType null, so code that uses it must check for null.
            webType = Image.createImage("/web.png");
        } catch (Exception e) {
            webType = null;
        }
    }

    public static void clears() {
        webType = null;
    }

    public MapObject(int typeId, int x, int y, Image image, boolean breakable) {
        this.typeId = typeId;
        this.x = x;
        this.y = y;
        this.breakable = breakable;
        setImage(image);
    }

    public final void setImage(Image img) {
        // A null image leaves width, height and pixels as they were, so an object built with null
        // has no pixels and ignores hits.
        if (img == null) {
            return;
        }
        width = img.getWidth();
        height = img.getHeight();
        pixels = new int[width * height];
        // The scan length equals the width, so row py starts at index py * width, which is the
        // layout pixelAt and applyHit rely on.
        img.getRGB(pixels, 0, width, 0, 0, width, height);
        image = img;
    }

    /** ARGB of the pixel at the object-local offset, 0 outside or without pixels. */
    public final int pixelAt(int px, int py) {
        if (pixels == null || px < 0 || py < 0 || px >= width || py >= height) {
            return 0;
        }
        // A return of 0 means transparent, the same as a hole punched by applyHit.
        return pixels[py * width + px];
    }

    /** Hole size of a hit of this type: 0 small, 1 medium, 2 large, others the medium size. */
    public static int hitWidth(byte type) {
        switch (type) {
            case 0:
                return 30;
            case 2:
                return 60;
            default:
                return 40;
        }
    }

    public static int hitHeight(byte type) {
        // Heights are three quarters of the widths: 22, 30 and 45 for 30, 40 and 60. Integer
        // division makes 30 * 3 / 4 come out as 22.
        return hitWidth(type) * 3 / 4;
    }

    /** Clears the pixels inside the ellipse of the hit, centred on the map point (hx, hy). */
    public final void applyHit(int hx, int hy, byte type) {
        if (pixels == null) {
            return;
        }
        // These are the half-axes of the ellipse. For type 1, rw is 20 and rh is 15.
        int rw = hitWidth(type) / 2;
        int rh = hitHeight(type) / 2;
        // The hit point is turned into object-local pixels by subtracting the object's map
        // position.
        int cx = hx - x;
        int cy = hy - y;
        for (int py = cy - rh; py <= cy + rh; py++) {
            // Rows and columns outside the object are skipped, so a hit near an edge clears only
            // the part that overlaps.
            if (py < 0 || py >= height) {
                continue;
            }
            for (int px = cx - rw; px <= cx + rw; px++) {
                if (px < 0 || px >= width) {
                    continue;
                }
                int dx = px - cx;
                int dy = py - cy;
                // This is the ellipse test dx²/rw² + dy²/rh² ≤ 1, multiplied through by rw²·rh² so
                // it stays in integers. For rw 20 and rh 15: dx 20, dy 0 gives 400·225 = 90000 ≤
                // 90000, which is on the edge and cleared. dx 20, dy 1 adds 400 to the left side
                // and is kept. The largest hit (rw 30, rh 22) gives 435600, far within int range.
                if (dx * dx * rh * rh + dy * dy * rw * rw <= rw * rw * rh * rh) {
                    pixels[py * width + px] = 0;
                    // dirty is set only when some pixel inside the object is cleared, so a hit
                    // that misses the object triggers no rebuild.
                    dirty = true;
                }
            }
        }
    }

    public final void update() {
        if (dirty && pixels != null) {
            // processAlpha true keeps the cleared pixels transparent in the rebuilt image.
            image = Image.createRGBImage(pixels, width, height, true);
            dirty = false;
        }
    }

    public final void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
