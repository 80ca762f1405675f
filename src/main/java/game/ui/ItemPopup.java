/*
 * A text line, optionally with an item icon in a framed box below it, that rises 2 px per tick
 * from 50 px above the screen bottom while visible and removes itself from the battle screen's
 * effect list after 80 ticks, 160 px higher. Positions are screen offsets plus the camera.
 */
package game.ui;

import game.ui.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ItemPopup
{
  private String text;
  private Item item;
  private int centerX;
  private int posY;
  private int timer = 0;
  public boolean visible;

  public ItemPopup(String text, Item item)
  {
    this.text = text;
    this.item = item;
    this.centerX = (((GameCanvas)null).screenWidth / 2);
    this.posY = (((GameCanvas)null).screenHeight - 50);
  }

  public final void draw(Graphics g)
  {
    if (this.visible)
    {
      if (this.item == null)
        Fonts.smallFont.drawString(g, this.text, this.centerX + Camera2.camX, this.posY + Camera2.camY, 3);
      if (this.item != null)
      {
        Fonts.smallFont.drawString(g, this.text, this.centerX + Camera2.camX, this.posY + Camera2.camY, 3);
        // The icon box's left edge sits at screen centre, 17 px below the text line.
        int drawX = ((GameCanvas)null).screenWidth / 2 + Camera2.camX;
        int drawY = this.posY + Camera2.camY + 17;
        g.setColor(4156571);
        g.fillRoundRect(drawX - 2, drawY - 2, 20, 20, 4, 4);
        g.setColor(16774532);
        g.fillRect(drawX - 1, drawY - 1, 18, 18);
        this.item.drawIcon(g, drawX, drawY);
      }
    }
  }

  public final void tick()
  {
    if (this.visible)
    {
      this.timer += 1;
      this.posY -= 2;
      if (this.timer == 80)
      {
        this.timer = 0;
        BattleScreen.instance.effectList.removeElement(this);
      }
    }
  }
}
