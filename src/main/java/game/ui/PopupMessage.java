/*
 * Shows a timed bubble of wrapped text above a tail icon. show lays out the box: lines wrapped to
 * 60 px, 10 px per line plus 4, centred above the point (x−2, y−4). With a positive time, tick
 * counts down and removes the bubble from GameCanvas.overlays at 0; time 0 or less never expires.
 * Three lines give a box 34 px tall.
 */
package game.ui;

import game.ui.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupMessage extends Popup2 {
	private static Image  icon;

	private String[] lines;

	private int timeLeft;

	private int boxWidth;

	private int iconX,
		iconY;

	private int textX,
		textY;

	private int boxHeight;

	static {
		Static.regClass(51);
		cinitclone();
	}

	public static void cinitclone() {
		icon = BattleScreen.bubbleTail;
	}

	public PopupMessage() {
		boxWidth = 60;
	}

	public final void show(int time,int x,int y,String text) {
		lines = Fonts.wrapFont.splitLines(text,boxWidth);
		boxHeight = 10 * lines.length+4;
		iconX = x- 2;
		iconY = y- 4;
		textX = iconX - boxWidth / 2;
		textY = iconY - boxHeight;
		timeLeft = time;
		super.activate();
	}

	public final void tick() {
		if (timeLeft > 0)
			if ((--timeLeft) == 0)
				GameCanvas.overlays.removeElement(this);
	}

	public final void paint(Graphics g) {
		g.setColor(0xFEFF81);
		g.fillRect(textX,textY,boxWidth,boxHeight);
		g.setColor(0);
		g.drawRect(textX,textY,boxWidth,boxHeight);
		g.drawImage(icon,iconX,iconY,0);

		int ty = textY + 2;
		for (int i = 0; i < lines.length; i++) {
			Fonts.popupFont.drawString(g,lines[i],textX+boxWidth/2,ty,2);
			ty += 10;
		}
	}
	public static void clears() {
icon=null;
	}
}
