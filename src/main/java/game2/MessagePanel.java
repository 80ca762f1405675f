/*
 * Message box drawn near the bottom of the screen. show wraps the text and stores three buttons;
 * paint sizes the box to the line count and draws the lines centered before the base overlay.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends MenuOverlay {
	private String[] lines;

	public final void show(String message, MenuItem leftBtn, MenuItem rightBtn,
			MenuItem centerBtn) {
		// When SmsService.bchat returns true, nothing is stored, so paint still uses the previous
		// lines and buttons.
		if (SmsService.getInstance().bchat(message)) {
			return;
		}
		lines = TextRenderer.instance.wrap(message,
				((GameCanvas) null).width - 50);
		leftButton = leftBtn;
		rightButton = rightBtn;
		centerButton = centerBtn;
	}

	public final void paint(Graphics g) {
		// Drops any current translation so coordinates are absolute; lines must already be set by
		// show.
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		int offsetY = 0;
		if (((GameCanvas) null).height < 200) {
			offsetY += 10;
		}

		int extraHeight = 0;
		if (lines.length > 3) {
			// Each line past three adds 8 pixels, moving the top up by 8 and the height by 16. For
			// example, 5 lines give 16 extra: top at height - 128, box height 101.
			extraHeight = (lines.length - 3) << 3;
		}

		BaseScreen.drawPanel(
				8,
				((GameCanvas) null).height - 112 - extraHeight,
				((GameCanvas) null).width - 16,
				(extraHeight << 1) + 69, g);

		// Starts half the text block above a fixed baseline, so the lines stay centered as their
		// count grows.
		int textY = ((GameCanvas) null).height - 20 - 50
				- ((lines.length * TextRenderer.instance.lineHeight()) >> 1)
				+ offsetY;

		int i = 0;
		while (i < lines.length) {
			TextRenderer.instance.drawText(g, lines[i],
					((GameCanvas) null).centerX, textY - 10, 2);

			textY += TextRenderer.instance.lineHeight();
			i++;
		}
		super.paint(g);
	}
}
