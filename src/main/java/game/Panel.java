/*
 * Base class for a screen drawn as a box over a backdrop. paint draws the backdrop,
 * TitleScreen.render, then a frame at panelY whose width comes from frameStyle through drawFrame
 * (style 4 gives 200 px), not from panelWidth or panelX. Closing works by a flag: a handler sets
 * released, and the next update() shows previousScreen, which show(Screen) must have set.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn as a framed box (panelX, panelY, panelWidth, panelHeight) with a title on it,
 * shown over the screen it came from.
 */
public abstract class Panel extends Screen {

    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;

    /** Rows of the list the panel shows. */
    public int panelRows;

    /** Set when the panel is left, cleared when it is opened again. */
    public boolean released;

    /** Frame style passed to Screen.drawFrame (its width is style * 50 px). */
    public int frameStyle;

    public String title;

    protected Panel() {
        // The default style 4 gives a 200 px frame.
        frameStyle = 4;
    }

    /** Shows the panel with released cleared. */
    public void show() {
        released = false;
        super.show();
    }

    /** A released panel goes back to the screen it was opened from. */
    public void update() {
        // With no previous screen, released stays set until show() clears it on the next open.
        if (released && previousScreen != null) {
            released = false;
            previousScreen.show();
        }
    }

    /** Sets the frame width from frameStyle when no subclass gave one. */
    public void initLayout() {
        if (panelWidth == 0) {
            // Only a zero width is filled in. For example, frameStyle 4 gives 200, the same width
            // drawFrame uses.
            panelWidth = frameStyle * 50;
        }
    }

    /**
     * Draws the menu's backdrop, as the full screens draw theirs, then the frame and title; the
     * subclass paints its content on top.
     */
    public void paint(Graphics g) {
        Sprites.drawBackground(g);
        TitleScreen.render(g);
        Screen.drawFrame(g, panelY, frameStyle, panelHeight, title);
    }
}
