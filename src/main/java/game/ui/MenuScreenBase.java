/*
 * Base for screens with three soft-key commands, top, middle and bottom. It turns key presses or
 * touched command areas into calls to the matching item's action and draws the three labels along
 * the bottom edge of the screen.
 */
package game.ui;

import game.ui.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class MenuScreenBase
{
	protected MenuItem topItem;
	protected MenuItem middleItem;
	protected MenuItem bottomItem;

	/**
	 * Empty hook that subclasses may override to react to raw key codes.
	 */
	public void onKey(int key) {}

	/**
	 * Key 5 or touch area 2 runs the middle item, 12 or 0 the top item, 13 or 1 the bottom item.
	 * All three are tested in one call, and each key flag is cleared first so one press runs its
	 * action once. A missing item or an item without an action makes the press a no-op.
	 */
	public void handleInput()
	{
		if (GameCanvas.keyPressed[5] || BaseScreen.isCommandTouched((byte) 2))
		{
			GameCanvas.keyPressed[5] = false;
			if ((middleItem != null) && (middleItem.action != null)) {
				middleItem.action.perform();
			}
		}
		if (GameCanvas.keyPressed[12] || BaseScreen.isCommandTouched((byte) 0))
		{
			GameCanvas.keyPressed[12] = false;
			if ((topItem != null) && (topItem.action != null)) {
				topItem.action.perform();
			}
		}
		if (GameCanvas.keyPressed[13] || BaseScreen.isCommandTouched((byte) 1))
		{
			GameCanvas.keyPressed[13] = false;
			if ((bottomItem != null) && (bottomItem.action != null)) {
				bottomItem.action.perform();
			}
		}
	}

	public void paintSoftKeys(Graphics g)
	{
		int y = 3;
		// Undoes any translation left by the screen's own painting and opens the clip to the full
		// screen, so the labels land at fixed screen positions even after a scrolled paint.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		// Touch screens get a 10-pixel bottom margin instead of 3.
		if (GameCanvas.touchScreen) {
			y = 10;
		}
		if (topItem != null) {
			Fonts.regular.drawString(g, topItem.label, 5, GameCanvas.height - Fonts.regular.getHeight() - y, 0);
		}
		if (middleItem != null) {
			Fonts.regular.drawString(g, middleItem.label, GameCanvas.halfWidth, GameCanvas.height - Fonts.regular.getHeight() - y, 2);
		}
		if (bottomItem != null) {
			Fonts.regular.drawString(g, bottomItem.label, GameCanvas.width - 5, GameCanvas.height - Fonts.regular.getHeight() - y, 1);
		}
	}
}
