/*
 * Base class for things drawn over the current screen. show() appends the overlay to
 * GameCanvas.overlays without checking whether it is already there, so calling it twice adds it
 * twice. update and paint do nothing here; a subclass overrides them.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn over the current screen (a banner, a speech bubble). GameCanvas.overlays holds
 * the shown ones; each frame GameCanvas calls update() and paint(Graphics) on each. An overlay
 * removes itself from GameCanvas.overlays when it is done.
 */
public abstract class Overlay {

    public void show() {
        GameCanvas.overlays.addElement(this);
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
