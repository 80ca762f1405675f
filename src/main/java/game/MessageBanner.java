/*
 * addMessage appends to the queue, and update() moves x two pixels left each frame. When the head
 * message has fully left the screen it is removed and the next one restarts at the right edge; an
 * empty queue removes the banner from the canvas overlays. show() adds the banner only if no
 * MessageBanner is already among them.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// scrolls queued messages from right to left across the top of the screen
public final class MessageBanner extends Overlay {

    private Vector messages = new Vector();
    private int x;
    private int minX;

    public final void show() {
        boolean found = false;

        for (int index = 0; index < GameCanvas.overlays.size(); ++index) {
            if ((Overlay) GameCanvas.overlays.elementAt(index) instanceof MessageBanner) {
                found = true;
                break;
            }
        }

        if (!found) {
            super.show();
        }

    }

    /**
     * minX is the negative width of the head message, so it scrolls until its right end passes x =
     * 0. x is reset only for a message that becomes the head.
     */
    public final void addMessage(String message) {
        if (messages.size() == 0) {
            minX = -Fonts.regular.getWidth(message);
        }
        messages.addElement(message);
        if (messages.size() == 1) {
            x = GameCanvas.width;
        }
    }

    public final void update() {
        x -= 2;
        if (x < minX) {
            x = GameCanvas.width;
            messages.removeElementAt(0);
            if (messages.size() <= 0) {
                GameCanvas.overlays.removeElement(this);
            } else {
                minX = -Fonts.regular.getWidth((String) messages.elementAt(0));
            }
        }

    }

    public final void paint(Graphics graphics) {
        // Drawing restarts from the origin, limited to the top 50 pixels, before shifting by x.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        graphics.setClip(0, 0, GameCanvas.width, 50);
        graphics.translate(x, 0);
        String message = (String) messages.elementAt(0);

        if (GameCanvas.currentScreen != BattleScreen.instance) {
            Fonts.small.drawString(graphics, message, 10, 2, 0);
        } else {
            Fonts.small.drawString(graphics, message, 10, 20, 0);
        }
    }
}
