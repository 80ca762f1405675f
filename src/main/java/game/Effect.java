/*
 * Animates a one-shot sprite: the constructor takes its type's frame count as its life and adds it
 * to BattleScreen.sprites, update steps frame and life each tick and removes it once life drops
 * below zero, and paint cuts the current frame from the type's strip. The images are loaded once
 * by cinitclone from the static block and dropped by clears; an image that fails to load is null
 * and that type draws nothing.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One short animation on the battle map (explosion, splash, puff, item flash...). A new Effect adds
 * itself to BattleScreen.sprites; update advances one frame per tick and the effect removes itself
 * after its last frame. Each type draws one frame of a vertical strip of square frames.
 */
public final class Effect {
    public int x;
    public int y;
    public byte type;
    public byte teamId;
    public byte itemId;
    public int frame;
    public int life;
    public static Image markerImage;
    public static Image boomImage;
    public static Image[] images;
    // Frame size and frame count per type. Types without an image of their own draw nothing.
    private static final byte[] frameSize = { 40, 20, 20, 30, 30, 30, 10, 60, 30, 40, 40, 20, 40, 20, 40, 60 };
    private static final byte[] frameCount = { 6, 4, 4, 6, 6, 8, 3, 6, 4, 6, 6, 4, 6, 4, 6, 6 };

    static {
        Static.regClass(7);
        cinitclone();
    }

    public static void cinitclone() {
        markerImage = load("/marker.png");
        boomImage = load("/boom.png");
        images = new Image[frameSize.length];
        for (int i = 0; i < images.length; i++) {
            // Type 3 loads "/effect/e3.png".
            images[i] = load(new StringBuffer("/effect/e").append(i).append(".png").toString());
        }
    }

    public static void clears() {
        markerImage = null;
        boomImage = null;
        images = null;
    }

    private static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public Effect(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        this.type = type;
        // A type outside the tables gets a life of 1.
        this.life = type >= 0 && type < frameCount.length ? frameCount[type] : 1;
        Vector list = BattleScreen.sprites;
        // With no sprite list the effect is built but not listed.
        if (list != null) {
            list.addElement(this);
        }
    }

    public Effect(int x, int y, byte type, byte teamId, byte itemId) {
        this(x, y, type);
        this.teamId = teamId;
        this.itemId = itemId;
    }

    public final void update() {
        frame++;
        life--;
        // Removal comes on the update that takes life below zero: type 0 starts with life 6 and
        // goes on its 7th update, frame then being 7.
        if (life < 0) {
            if (BattleScreen.sprites != null) {
                BattleScreen.sprites.removeElement(this);
            }
        }
    }

    public final void paint(Graphics g) {
        if (images == null || type < 0 || type >= images.length || images[type] == null) {
            return;
        }
        Image img = images[type];
        int size = frameSize[type];
        int n = frameCount[type];
        // A frame past the strip shows the last one instead.
        int f = frame < n ? frame : n - 1;
        // A strip too small for this frame is drawn whole and centred instead of cut: type 0 at
        // frame 5 needs an image 40 wide and 240 high.
        if (img.getWidth() < size || img.getHeight() < (f + 1) * size) {
            g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // Frame f starts at y = f * size in the strip: type 1, frame 2 is the 20 by 20 square from
        // y 40.
        g.drawRegion(img, 0, f * size, size, size, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
