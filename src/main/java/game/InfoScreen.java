/*
 * Shows a wrapped text message with two commands: back to the game menu, and a left command that
 * opens url and exits. The caller sets message and url first, then initMenu wraps the text into
 * lines and paint draws them. clears resets all the shared static state.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends Screen {
	public static InfoScreen instance;
    public static String message;
    public static String url;
    private static String[] lines;

    static {
        Static.regClass(5);
        cinitclone();
    }

    public static void cinitclone() {
      
    }

    public final void initMenu() {
        lines = Fonts.font.wrap(message, GameCanvas.width - 30);
        rightCommand = new MenuItem(Strings.getBackLabel(), new InfoBackCallback(this));
        leftCommand = new MenuItem("Tải game", new OpenStoreCallback(this));
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        // lines is null before initMenu runs and again after clears, so this check avoids drawing
        // them then.
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                // Each line is drawn at the screen's horizontal centre, starting at y 30 and 20
                // pixels below the one before.
                Fonts.font.drawString(g, lines[i], GameCanvas.width / 2, 30 + i * 20, 2);
            }
        }
        super.paint(g);
    }

    public final void update() {
    }
    

    public static void clears() {
        instance = null;
        message = null;
        url = null;
        lines = null;
    }
}
