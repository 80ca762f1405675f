/*
 * Shows a chat message as wrapped text inside a panel above the command bar, with optional left,
 * center and right commands. setMessage fills the text and commands, and paintCommands draws the
 * panel and lines before the superclass draws the commands. A message that ChatFilter blocks is
 * dropped, so whatever was shown before stays.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ChatBubble extends OverlayMenu {

    public final void setMessage(String message, MenuItem left, MenuItem center, MenuItem right) {
        // A blocked message returns before anything is assigned, so the earlier lines and commands
        // stay in place.
        if (ChatFilter.getInstance().isBlockedChat(message)) {
            return;
        } else {
            // Wraps to 50 px less than the canvas width, which leaves a margin around the
            // 16-px-inset panel drawn in paintCommands.
            lines = Fonts.instance.wrap(message, ((GameCanvas) (null)).width - 50);
            leftCommand = left;
            rightCommand = right;
            centerCommand = center;
            return;
        }
    }

    public final void paintCommands(Graphics graphics) {
        int j = 0;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        if (((GameCanvas) (null)).height < 200) {
            j += 10;
        }
        int k = 0;
        // Each line beyond three adds 8 px (shift by 3), e.g. 5 lines give k = 16.
        if (lines.length > 3) {
            k = lines.length - 3 << 3;
        }
        // The panel top moves up by k and its height grows by 2k, e.g. k = 16 gives height 69 + 32
        // = 101.
        Screen.drawPanel(8, ((GameCanvas) (null)).height - 112 - k, ((GameCanvas) (null)).width - 16,
                69 + (k << 1), graphics);
        // Text is centred vertically on a point 70 px above the bottom, and dropped 10 px on
        // screens shorter than 200 px.
        int i = ((GameCanvas) (null)).height - 20 - 50 - (lines.length * Fonts.instance.getHeight() >> 1) + j;
        for (int l = 0; l < lines.length; l++) {
            Fonts.instance.drawString(graphics, lines[l], ((GameCanvas) (null)).centerX, i - 10, 2);
            i += Fonts.instance.getHeight();
        }

        super.paintCommands(graphics);
    }

    private String lines[];
}
