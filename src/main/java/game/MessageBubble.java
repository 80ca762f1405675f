/*
 * Yellow speech bubble overlay with an icon under its tail that removes itself after a number of
 * updates. show wraps the text to the box width, sizes and positions the box above the given
 * point, and registers the overlay. update counts the timer down and removes the bubble from
 * GameCanvas.overlays when it reaches zero. paint draws the box, the icon and the centred lines.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBubble extends Overlay {

    private static Image icon;

    /**
     * Updates left before removal; a value of 0 or less at show means update never removes the
     * bubble.
     */
    private int timer;

    private int iconX;

    private int iconY;

    private int boxX;

    private int boxY;

    private int boxHeight;

    private int boxWidth;

    private String[] lines;

    public MessageBubble() {
        boxWidth = 60;
    }

    /**
     * Three wrapped lines make the box 34 pixels tall. At point (100, 200) the icon sits at (98,
     * 196) and the 60-wide box at (68, 162), centred over the icon and ending just above it.
     */
    public final void show(int time, int x, int y, String text) {
        int yCopy = y;
        int xCopy = x;
        int timeCopy = time;
        lines = Fonts.wrapFont.wrap(text, boxWidth);
        boxHeight = 10 * lines.length + 4;
        iconX = xCopy - 2;
        iconY = yCopy - 4;
        boxX = iconX - boxWidth / 2;
        boxY = iconY - boxHeight;
        timer = timeCopy;
        super.show();
    }

    public final void update() {
        if (timer > 0) {
            timer--;
            if (timer == 0) {
                GameCanvas.overlays.removeElement(this);
            }
        }
    }

    public final void paint(Graphics g) {

        g.setColor(0xFEFF81);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x000000);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);

        g.drawImage(icon, iconX, iconY, 0);

        int y = boxY + 2;

        for (int i1 = 0; i1 < lines.length; i1++) {
            // Each line is drawn horizontally centred in the box and 10 pixels below the previous
            // one.
            Fonts.bubbleFont.drawString(g, lines[i1], boxX + boxWidth / 2, y, 2);
            y += 10;
        }
    }

    static {
        Static.regClass(51);
        cinitclone();
    }

    public static void cinitclone() {
        icon = BattleScreen.chatImage;
    }

    public static void clears() {
        icon = null;
    }

}
