/*
 * Holds one level offer for LevelSelectScreen, with no behavior of its own.
 */
package game;

/**
 * One row of LevelSelectScreen: a level for sale with its two prices (-1 when that currency is
 * not offered) and the amount it gives.
 */
public final class Level {

    public int id;

    public int number;

    public String name;

    public int firstPrice;

    public int secondPrice;

    public int amount;
}
