/*
 * Paints up to three soft-key labels along the bottom edge and runs the action of whichever soft
 * key is down. Subclasses fill leftCommand, centerCommand and rightCommand. A null command is
 * neither drawn nor run, and a command whose action is null is drawn but does nothing. handleKeys
 * clears the pressed flag for a key before running that key's action.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
* Base for screens with three soft key commands (left, center, right).
*/
public abstract class CommandScreen {
    protected MenuItem leftCommand;
    protected MenuItem centerCommand;
    protected MenuItem rightCommand;

    public void paint(Graphics g) {
        int off = 0;
        // Undoes any translation a subclass left on g and resets the clip to the whole screen, so
        // the labels land at screen coordinates even after scrolled painting, as ScrollMenu does
        // before calling super.paint.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Bottom margin is 10 pixels in the wide layout and 3 otherwise. Each label's top sits
        // that far plus one small-font height above the screen bottom, at x = 5, centerX and
        // screenWidth - 5 with anchor codes 0, 2 and 1.
        if (GameCanvas.wideLayout) {
            off = 10;
        } else {
            off = 3;
        }
        if (this.leftCommand != null) {
            Fonts.small.drawText(g, this.leftCommand.label, 5, GameCanvas.screenHeight - Fonts.small.getHeight() - off, 0);
        }
        if (this.centerCommand != null) {
            Fonts.small.drawText(g, this.centerCommand.label, GameCanvas.centerX, GameCanvas.screenHeight - Fonts.small.getHeight() - off, 2);
        }
        if (this.rightCommand != null) {
            Fonts.small.drawText(g, this.rightCommand.label, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - Fonts.small.getHeight() - off, 1);
        }
    }

    public void onKey(int key) {
    }

    public void handleKeys() {
    	// center soft key
        if (GameCanvas.keyPressed[5] || BaseScreen.isSoftKeyDown((byte) 2)) {
            GameCanvas.keyPressed[5] = false;
            if (this.centerCommand != null && this.centerCommand.action != null) {
                this.centerCommand.action.execute();
            }
        }
        // left soft key
        if (GameCanvas.keyPressed[12] || BaseScreen.isSoftKeyDown((byte) 0)) {
            GameCanvas.keyPressed[12] = false;
            if (this.leftCommand != null && this.leftCommand.action != null) {
                this.leftCommand.action.execute();
            }
        }
        // right soft key
        if (GameCanvas.keyPressed[13] || BaseScreen.isSoftKeyDown((byte) 1)) {
            GameCanvas.keyPressed[13] = false;
            if (this.rightCommand != null && this.rightCommand.action != null) {
                this.rightCommand.action.execute();
            }
        }
    }
}
