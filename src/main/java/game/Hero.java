/*
 * Per-shot state lives on the instance, and flight state shared with the bullets lives in statics,
 * so only one shot runs at a time; nextStage finds it through BattleScreen.itemMenu. A shot runs
 * from applyShot through launch, then each frame update moves the bullets, notifyMove removes them
 * as they end, and endShot closes the shot. The static trigger hooks all go through nextStage to
 * start the paths still waiting.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shot in flight (BattleScreen.itemMenu). applyShot takes the paths of one shot and starts
 * its bullets: all paths at once, or, for the staged kinds (17 and 19 split at their trigger
 * tick, 26 comes back), the first path only, the others when the first one triggers. Each bullet
 * reports its end through notifyMove; when the last one has ended and nothing is left to start,
 * tracking stops and awaitingResult asks BattleScreen to send the turn end once everything has
 * come to rest. The statics are the shared shot state that the bullets read and set: heading,
 * shotsLeft (paths of the current shot), the point (posX, posY) the camera watches in mode 3,
 * and the streaks in pathPoints (hasPath) drawn after an air strike. effects holds the running
 * background effects, each of which removes itself when its lifetime is over.
 * (Static's InputState, index 34.)
 */
public final class Hero {
    public static Vector effects;
    public static boolean networkMode;
    public static int posX;
    public static int posY;
    public static int turnCounter;
    public static boolean tracking;
    public static boolean awaitingResult;
    public static int heading;
    public static int shotsLeft;
    public static Vector pathPoints;
    public static boolean hasPath;
    /**
     * Counts updates since the streaks appeared; it returns to 0 when they are cleared, so the
     * next strike counts from zero.
     */
    private static int pathTicks;

    public Vector bullets;
    public byte gameType;
    public int stage;
    public int forceTime;
    /**
     * Each shot keeps one row per path. destXs and destYs are read only for kind 48.
     */
    private short[][] pathXs;
    private short[][] pathYs;
    private short[][] destXs;
    private short[][] destYs;
    private byte kind;
    private byte slot;
    private int variant;
    /**
     * The index of the next path to start. Because launch resumes from here, no path starts twice.
     */
    private int nextPath;
    /**
     * This is above 0 while a GameEntity constructor runs, which lets notifyMove tell a bullet
     * that is still being built from a stray one.
     */
    private int launching;
    private Vector endedEarly = new Vector();

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        effects = new Vector();
        pathPoints = new Vector();
    }

    public static void clears() {
        effects = null;
        pathPoints = null;
    }

    /**
     * The static flags outlive any one Hero, so each new instance resets them to start with no
     * shot tracked and no streaks.
     */
    public Hero() {
        bullets = new Vector();
        tracking = false;
        awaitingResult = false;
        hasPath = false;
        if (pathPoints != null) {
            pathPoints.removeAllElements();
        }
    }

    /**
     * Starts one shot. power and hold are the two force bars; the second one is the tick at
     * which the timed kinds (17, 19) trigger (forceTime).
     */
    public final void applyShot(byte ownerId, byte slot, byte kind, short[][] pathXs, short[][] pathYs,
            byte power, byte hold, short[][] destXs, short[][] destYs, int variant) {
        this.kind = kind;
        this.slot = slot;
        this.variant = variant;
        this.pathXs = pathXs;
        this.pathYs = pathYs;
        this.destXs = destXs;
        this.destYs = destYs;
        this.forceTime = hold;
        this.stage = 0;
        this.nextPath = 0;
        shotsLeft = pathXs.length;
        // The bullets swing across their direction of flight at the start of the first path.
        short[] xs = pathXs[0];
        short[] ys = pathYs[0];
        if (xs.length > 1) {
            // The y difference is taken the other way round because screen y grows downwards. A
            // first step of +3 x and -4 screen y gives angleOf(3, 4).
            heading = GameMath.angleOf(xs[1] - xs[0], ys[0] - ys[1]);
        }
        tracking = true;
        awaitingResult = false;
        // Staged kinds start only path 0 (launch(1) leaves nextPath at 1); the other paths wait
        // for a trigger hook.
        boolean staged = GameEntity.isMarkerType(kind) || kind == 26;
        launch(staged ? 1 : pathXs.length);
        // If every path was empty or every bullet ended inside its constructor, nothing is in
        // flight and the shot ends at once.
        if (bullets.size() > 0) {
            BattleScreen.controller.followSprite((GameEntity) bullets.elementAt(0));
        } else {
            endShot();
        }
    }

    /**
     * Starts the bullets of the paths not started yet, up to path count - 1. A bullet that ends
     * while it is being built (types that resolve in their constructor) is not kept.
     */
    private void launch(int count) {
        short[][] xsAll = pathXs;
        short[][] ysAll = pathYs;
        short[][] dxAll = destXs;
        short[][] dyAll = destYs;
        // endShot nulls these arrays, so a trigger that arrives after the shot has ended starts
        // nothing.
        if (xsAll == null || ysAll == null) {
            return;
        }
        if (count > xsAll.length) {
            count = xsAll.length;
        }
        for (; nextPath < count; nextPath++) {
            short[] xs = xsAll[nextPath];
            short[] ys = ysAll[nextPath];
            if (xs == null || ys == null || xs.length == 0 || ys.length == 0) {
                // An empty path is skipped, but nextPath still moves past it.
                continue;
            }
            launching++;
            GameEntity e;
            if (kind == 48 && dxAll != null && nextPath < dxAll.length && dxAll[nextPath] != null) {
                e = new GameEntity(kind, xs, ys, slot, dxAll[nextPath], dyAll[nextPath]);
            } else {
                e = new GameEntity(kind, xs, ys, slot, variant);
            }
            launching--;
            // removeElement is true only if the bullet reported its end while being built; such a
            // bullet is dropped instead of tracked.
            if (!endedEarly.removeElement(e)) {
                bullets.addElement(e);
            }
        }
    }

    /** The rest of the shot starts at (x, y): the staged paths still waiting. */
    private static void nextStage(int x, int y) {
        posX = x;
        posY = y;
        Hero hero = BattleScreen.itemMenu;
        if (hero != null && hero.pathXs != null) {
            // This starts every path from nextPath onward; a second trigger finds nextPath at the
            // end and starts nothing.
            hero.launch(hero.pathXs.length);
        }
    }

    private void endShot() {
        tracking = false;
        awaitingResult = true;
        stage = 0;
        pathXs = null;
        pathYs = null;
        destXs = null;
        destYs = null;
    }

    /**
     * A bullet has ended, on the map (hit true) or outside it. The last one ends the shot; the
     * camera then goes back to the current player.
     */
    public final void notifyMove(GameEntity bullet, boolean hit, int x, int y, int lastX, int lastY, byte slot) {
        posX = x;
        posY = y;
        // An unknown bullet is parked in endedEarly only while a constructor runs; otherwise it
        // falls through to the end-of-shot check.
        if (!bullets.removeElement(bullet) && launching > 0) {
            endedEarly.addElement(bullet);
            return;
        }
        // The tracking test makes endShot run once. If a staged bullet ends without triggering,
        // the list empties and its waiting paths are never started.
        if (bullets.size() == 0 && tracking) {
            endShot();
            BattleScreen.controller.followSlot(BattleScreen.currentPlayer);
        } else if (bullets.size() > 0 && Camera.mode == 2) {
            // The camera moves on to a bullet still in flight.
            BattleScreen.controller.followSprite((GameEntity) bullets.elementAt(0));
        }
    }

    /** Type 16 hit: its follow-up paths start from the hole. */
    public final void onHole(int x, int y) {
        nextStage(x, y);
    }

    /** Armed type 17: the bomb splits at its trigger point. */
    public final void onRelease(int x, int y) {
        nextStage(x, y);
    }

    /** Type 19 at its trigger tick. */
    public static void lockAt(int x, int y) {
        nextStage(x, y);
    }

    /** Type 4 hit. */
    public static void aimAt(int x, int y) {
        nextStage(x, y);
    }

    /** Type 14 hit. */
    public static void markPosition(int x, int y) {
        nextStage(x, y);
    }

    /** Type 13 hit. */
    public static void placeAt(int x, int y) {
        nextStage(x, y);
    }

    /** Type 23 hit. */
    public static void dropBomb() {
        nextStage(posX, posY);
    }

    /** Type 26 back at its end after coming back. */
    public static void release() {
        nextStage(posX, posY);
    }

    /** Type 28 hit. */
    public static void finish() {
        nextStage(posX, posY);
    }

    public final void update() {
        // A copy, because a bullet that ends leaves the list and one that triggers adds bullets.
        GameEntity[] list = new GameEntity[bullets.size()];
        bullets.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            // A bullet removed earlier in this pass, for example by a split, is skipped.
            if (bullets.contains(list[i])) {
                list[i].update();
            }
        }
        if (effects != null) {
            // The loop runs backwards because a tick may remove its own effect, and the bounds
            // check covers a tick that removes more than one.
            for (int i = effects.size() - 1; i >= 0; i--) {
                if (i < effects.size()) {
                    ((ScrollingBackground) effects.elementAt(i)).tick();
                }
            }
        }
        // The streaks of an air strike show for 10 frames.
        if (hasPath) {
            // pathTicks reaches 11 on the eleventh update after hasPath was set, and that update
            // clears the streaks.
            if (++pathTicks > 10) {
                pathTicks = 0;
                hasPath = false;
                pathPoints.removeAllElements();
            }
        }
    }

    /**
     * Effects are drawn first, then bullets, then the streaks on top, each streak from (offset,
     * step) to (toX, toY) in white.
     */
    public final void paint(Graphics g) {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                ((ScrollingBackground) effects.elementAt(i)).paint(g);
            }
        }
        for (int i = 0; i < bullets.size(); i++) {
            ((GameEntity) bullets.elementAt(i)).paint(g);
        }
        if (hasPath) {
            g.setColor(0xFFFFFF);
            for (int i = 0; i < pathPoints.size(); i++) {
                Displacement d = (Displacement) pathPoints.elementAt(i);
                g.drawLine(d.offset, d.step, d.toX, d.toY);
            }
        }
    }
}
