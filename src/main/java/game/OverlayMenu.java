/*
 * Base for screens with three soft-key commands. paintCommands resets translation and clip, then
 * draws the left, center and right labels along the bottom edge, lifted higher in touch mode.
 * handleInput runs a command's action when its key or its on-screen tap fires.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class OverlayMenu {
    protected MenuItem leftCommand;
    protected MenuItem centerCommand;
    protected MenuItem rightCommand;

    public void paintCommands(Graphics g) {
        // Cancels any translation a subclass applied, such as a scroll offset, so the labels stay
        // anchored to the screen edges.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        int yOff;
        if(GameCanvas.touchMode) yOff = 10;
        else yOff = 3;

        if(leftCommand != null) {
            // Anchors 0, 2 and 1 place the labels at the left margin, centered, and at the right
            // margin.
            Fonts.regular.drawString(g, leftCommand.label, 5, GameCanvas.height - Fonts.regular.getHeight() - yOff, 0);
        }

        if(centerCommand != null) {
            Fonts.regular.drawString(g, centerCommand.label, GameCanvas.centerX, GameCanvas.height - Fonts.regular.getHeight() - yOff, 2);
        }

        if(rightCommand != null) {
            Fonts.regular.drawString(g, rightCommand.label, GameCanvas.width - 5, GameCanvas.height - Fonts.regular.getHeight() - yOff, 1);
        }
    }

    public void onKey(int keyCode) {
    }

    public void handleInput() {
        // Each key flag is cleared before the action runs, so one press fires once; a missing
        // command or action is ignored. Center is checked first, then left, then right.
        if(GameCanvas.keys[5] || Screen.isCommandTapped((byte)2)) {
            GameCanvas.keys[5] = false;
            if(centerCommand != null && centerCommand.action != null) {
                centerCommand.action.perform();
            }
        }

        if(GameCanvas.keys[12] || Screen.isCommandTapped((byte)0)) {
            GameCanvas.keys[12] = false;
            if(leftCommand != null && leftCommand.action != null) {
                leftCommand.action.perform();
            }
        }

        if(GameCanvas.keys[13] || Screen.isCommandTapped((byte)1)) {
            GameCanvas.keys[13] = false;
            if(rightCommand != null && rightCommand.action != null) {
                rightCommand.action.perform();
            }
        }
    }
}
