/*
 * Overlay that scrolls queued messages right to left along the top 50 pixels of the screen, one at
 * a time. addMessage queues text, and advance moves it 2 pixels per call. Once a message has fully
 * left the screen, advance drops it and starts the next one at the right edge, removing the
 * overlay from GameCanvas.overlays when the queue empties. showIfAlone stops a second banner from
 * being shown while one is already listed.
 */
package game2;

import d.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextBanner extends Overlay {

    private Vector messages = new Vector();
    private int x;
    private int minX;

    @Override
    public void showIfAlone() {
        boolean found = false;
        for (int i = 0; i < GameCanvas.overlays.size(); i++) {
            Overlay overlay = (Overlay) GameCanvas.overlays.elementAt(i);
            if (overlay instanceof ScrollTextBanner) {
                found = true;
                break;
            }
        }
        if (!found) {
            super.showIfAlone();
        }
    }

    public void addMessage(String msg) {
        // minX is the negative width of the front message, so it is only set here when this
        // message will be at the front.
        if (this.messages.size() == 0) {
            this.minX = -TextRenderer.metrics.width(msg);
        }
        this.messages.addElement(msg);
        if (this.messages.size() == 1) {
            this.x = GameCanvas.screenWidth;
        }
    }

    public void advance() {
        this.x -= 2;
        // Example: a message 60 pixels wide restarts only after x falls below -60, when its right
        // edge has passed the left border.
        if (this.x < this.minX) {
            this.x = GameCanvas.screenWidth;
            this.messages.removeElementAt(0);
            if (this.messages.size() > 0) {
                this.minX = -TextRenderer.metrics.width((String) this.messages.elementAt(0));
            } else {
                GameCanvas.overlays.removeElement(this);
            }
        }
    }

    public void paint(Graphics g) {
        // Clears any translation left by earlier painting so x counts from the screen's left edge;
        // the text is drawn lower while the battle screen is current.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setClip(0, 0, GameCanvas.screenWidth, 50);
        g.translate(this.x, 0);
        String msg = (String) this.messages.elementAt(0);
        if (GameCanvas.currentScreen != BattleScreen.instance) {
            TextRenderer.normalFont.draw(g, msg, 10, 2, 0);
        } else {
            TextRenderer.normalFont.draw(g, msg, 10, 20, 0);
        }
    }
}
