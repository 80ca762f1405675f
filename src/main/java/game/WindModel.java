/*
 * Keeps two static lists of int arrays, beams and particles, that spawn and addBeam append to and
 * that the static update and paint walk once per frame. Every instance writes into the same pair,
 * and building an instance replaces both lists, dropping whatever was still showing. Each entry
 * counts its own frames down: update moves, ages and removes entries, and paint only reads them.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's small particles (sparks, smoke, dust, splashes). spawn(x, y, type) leaves a
 * particle that stays in place; spawn(x, y, vx, vy, type) throws one that falls under gravity.
 * Each particle lives a few frames; addBeam draws a line for a few frames. The list is shared (static), so update and paint also run
 * safely from the menus, where no battle has created one (GameMenu.update).
 */
public final class WindModel {
    private static Vector particles = new Vector();
    private static Vector beams = new Vector();
    // Colour and life per particle type; types beyond the table use the last entry.
    private static final int[] colors = { 0x808080, 0xA0A0A0, 0xFFC040, 0xFF8000, 0x606060, 0xFFFFFF,
            0x4080FF, 0xFFFF80, 0xFF4040, 0x80FF80, 0xC0C0C0, 0xFFFF00, 0x8040FF, 0xFF80FF, 0x40C0FF, 0xFFE0A0 };
    private static final int[] lives = { 10, 8, 12, 12, 10, 8, 14, 6, 8, 12, 10, 8, 10, 6, 14, 10 };

    public WindModel() {
        particles = new Vector();
        beams = new Vector();
    }

    public final void spawn(int x, int y, byte type) {
        spawn(x, y, 0, 0, type);
    }

    public final void spawn(int x, int y, int vx, int vy, byte type) {
        // Clamps the type into the table, so a negative type uses entry 0 and 99 uses the last
        // entry; paint indexes colors with the stored value without checking it again.
        int t = type < 0 ? 0 : (type >= lives.length ? lives.length - 1 : type);
        // x, y, vx, vy, type, life, falls
        particles.addElement(new int[] { x, y, vx, vy, t, lives[t], (vx != 0 || vy != 0) ? 1 : 0 });
    }

    /** A beam from (x1, y1) to (x2, y2) that shows for a few frames. */
    public final void addBeam(int x1, int y1, int x2, int y2, int kind) {
        // Life 6 is decremented before the test, so the beam is removed on the seventh update and
        // painted for seven frames.
        beams.addElement(new int[] { x1, y1, x2, y2, kind, 6 });
    }

    public static void update() {
        // Both loops walk backwards so that removing an entry does not shift the ones still to be
        // visited.
        for (int i = beams.size() - 1; i >= 0; i--) {
            int[] b = (int[]) beams.elementAt(i);
            if (--b[5] < 0) {
                beams.removeElementAt(i);
            }
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            int[] p = (int[]) particles.elementAt(i);
            p[0] += p[2];
            p[1] += p[3];
            // Only thrown particles fall: vy grows by 1 each frame after the move, so a particle
            // with vy -3 rises 3, then 2, 1, 0 and then falls faster.
            if (p[6] != 0) {
                p[3]++;
            }
            if (--p[5] < 0) {
                particles.removeElementAt(i);
            }
        }
    }

    public static void paint(Graphics g) {
        for (int i = 0; i < beams.size(); i++) {
            int[] b = (int[]) beams.elementAt(i);
            g.setColor(0xFFFFFF);
            g.drawLine(b[0], b[1], b[2], b[3]);
            g.setColor(0x80C0FF);
            g.drawLine(b[0], b[1] + 1, b[2], b[3] + 1);
        }
        for (int i = 0; i < particles.size(); i++) {
            int[] p = (int[]) particles.elementAt(i);
            g.setColor(colors[p[4]]);
            // A particle draws 3 pixels wide while more than 4 frames remain, then 2 pixels. Both
            // sizes are offset by size / 2 = 1, so the dot stays on the same corner.
            int size = p[5] > 4 ? 3 : 2;
            g.fillRect(p[0] - size / 2, p[1] - size / 2, size, size);
        }
    }
}
