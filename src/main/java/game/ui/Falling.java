/*
 * An object on the battle world, 14 columns wide and centred on tileX, that drops with growing
 * speed until any of its columns meets terrain, or shatters into smoke. Each update handles
 * shattering first, then the support check requested by checkPending, then one fall step.
 */
package game.ui;

public class Falling
{
  public int kind;
  public int tileX;
  public int tileY;
  public boolean shattering;
  public boolean checkPending;
  private boolean falling;
  private int fallSpeed;
  public static String[] names;
  public static String[] descriptions;
  public static short[] levels;

  static
  {
    Static.regClass(11);
    cinitclone();
  }

  public static void cinitclone()
  {
  }

  public Falling(int type, int x, int y)
  {
    this.kind = type;
    this.tileX = x;
    this.tileY = y;
    new Effect(this.tileX, this.tileY, (byte)1);
  }

  public final void update()
  {
    // Shattering sets camera shakeType 2, spawns seven smoke effects around the tile and takes
    // this object out of BattleScreen.effects.
    if (this.shattering)
    {
      ((Camera2)null).shakeType = 2;
      int[][] smokePos = BattleScreen.buildSmokePositions(this.tileX, this.tileY);
      for (int idx = 0; idx < 7; idx++)
        new Effect(smokePos[0][idx], smokePos[1][idx], (byte)7);
      BattleScreen.effects.removeElement(this);
    }
    if (this.checkPending)
    {
      this.falling = true;
      // Checks columns tileX-7 through tileX+6 at the current row; one solid column keeps it
      // supported.
      for (int idx = 0; idx < 14; idx++)
        if (BattleScreen.world.collidesAt(this.tileX - 7 + idx, this.tileY))
        {
          this.falling = false;
          this.fallSpeed = 0;
          break;
        }
      this.checkPending = false;
    }
    if (this.falling)
    {
      int[] fallState;
      int fromX = this.tileX;
      int fromY = this.tileY;
      // Speed grows by one each update, so from rest the row advances 1, 2, 3 and reaches y+1,
      // y+3, y+6.
      this.fallSpeed += 1;
      this.tileY += this.fallSpeed;
      for (int idx = 0; idx < 14; idx++)
      {
        if (BattleScreen.world.collidesAt(this.tileX - 7 + idx, this.tileY))
        {
          this.falling = false;
          this.fallSpeed = 0;
          // On contact the row is snapped to the second element traceLine returns for this move,
          // if it returns one.
          if ((fallState = ((GameEntity)null).traceLine(fromX, fromY, this.tileX, this.tileY)) != null)
            this.tileY = fallState[1];
          return;
        }
      }
    }
  }

  public static void clears()
  {
    names = null;
    descriptions = null;
    levels = null;
  }
}
