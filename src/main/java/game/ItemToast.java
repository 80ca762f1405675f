/*
 * Draws a caption near the bottom centre, offset by the camera, optionally with the item's icon in
 * a framed box below it. Nothing draws or moves unless visible is set. tick lifts it 2 px per
 * call, so by the time BattleScreen's effect list drops it, it has risen 160 px.
 */
package game;

import javax.microedition.lcdui.Graphics;

import game.coreLG.GameCanvas;

public final class ItemToast
{
	private String title;
	private Item item;
	private int baseX;
	private int baseY;
	private int age;
	public boolean visible;

	public ItemToast(String title, Item item)
	{
		this.age = 0;
		this.title = title;
		this.item = item;
		this.baseX = GameCanvas.width / 2;
		this.baseY = GameCanvas.height - 50;
	}

	public final void paint(Graphics graphics)
	{
		if (this.visible)
		{
			if (this.item == null)
			{
				Fonts.toastFont.drawString(graphics, this.title, this.baseX + Camera.x, this.baseY + Camera.y, 3);
			}
			if (this.item != null)
			{
				Fonts.toastFont.drawString(graphics, this.title, this.baseX + Camera.x, this.baseY + Camera.y, 3);
				// The icon box's left edge sits at screen centre, while the caption is centred on
				// that point.
				int itemX = GameCanvas.width / 2 + Camera.x;
				int itemY = this.baseY + Camera.y + 17;
				graphics.setColor(4156571);
				graphics.fillRoundRect(itemX - 2, itemY - 2, 20, 20, 4, 4);
				graphics.setColor(16774532);
				graphics.fillRect(itemX - 1, itemY - 1, 18, 18);
				this.item.drawItem(graphics, itemX, itemY);
			}
		}
	}

	// floats upwards and removes itself after 80 ticks
	public final void tick()
	{
		if (this.visible)
		{
			this.age++;
			this.baseY -= 2;
			if (this.age == 80)
			{
				this.age = 0;
				BattleScreen.instance.effectList.removeElement(this);
			}
		}
	}
}
