/*
 * A mutable holder of public int fields with no behaviour; the two-argument constructor leaves toX
 * and toY at 0, so a streak needs the four-argument one.
 */
package game;

/**
 * A pair of ints: a scroll offset with its step (GameMath.bounce swings offset by step), a
 * movement step, or a waypoint. The four-value form is a streak from (offset, step) to
 * (toX, toY), used by Hero.pathPoints.
 */
public final class Displacement {
    public int offset;
    public int step;
    public int toX;
    public int toY;

    public Displacement(int offset, int step) {
        this.offset = offset;
        this.step = step;
    }

    public Displacement(int offset, int step, int toX, int toY) {
        this.offset = offset;
        this.step = step;
        this.toX = toX;
        this.toY = toY;
    }
}
