/*
 * Counts a 30-second turn down. Callers add to elapsed, update turns each full 40 units into one
 * second off life, and paint draws life near the top-right corner. start records mode and restarts
 * the count.
 */
package game;

import game.coreLG.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The turn clock of a battle. BattleScreen.waitForFrame adds 2 to elapsed on every frame; each
 * 40 (one second at 20 frames a second) takes one second off the clock. reset restarts the
 * clock for a new turn, a new charge or the end of the battle; paint shows the seconds left at the top right. life mirrors the seconds left
 * (ItemGridScreen drops its effect once it goes negative).
 */
public final class TurnManager {
    public int elapsed;
    public int life;
    public byte mode;
    private static final int TURN_SECONDS = 30;

    public final void start(byte mode) {
        this.mode = mode;
        reset();
    }

    public final void reset() {
        elapsed = 0;
        life = TURN_SECONDS;
    }

    public final void update() {
        // A loop rather than an if, so a backlog of several seconds is taken in one call: elapsed
        // 84 takes two seconds off and leaves 4. life stops at 0 while elapsed keeps draining.
        while (elapsed >= 40) {
            elapsed -= 40;
            if (life > 0) {
                life--;
            }
        }
    }

    public final void paint(Graphics g) {
        // Falls back to the small font; when neither font is loaded, nothing is drawn.
        Fonts f = Fonts.digits != null ? Fonts.digits : Fonts.small;
        if (f != null) {
            f.drawString(g, String.valueOf(life), GameCanvas.width - 20, 30, 2);
        }
    }
}
