package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends Screen {
	public static InfoScreen instance;
    public static String message;
    public static String url;
    /**
     * Static, so it is shared by every instance and cleared by clears().
     */
    private static String[] lines;

    static {
        Static.regClass(5);
        cinitclone();
    }

    public static void cinitclone() {
      
    }

    /**
     * message must be set before this call. Wrapping to the screen width minus 30 leaves 15-pixel
     * margins.
     */
    public final void initMenu() {
        lines = Fonts.font.wrapText(message, GameCanvas.screenWidth - 30);
        softRight = new MenuItem(Strings.getBackLabel(), new InfoBackCallback(this));
        softLeft = new MenuItem("Tải game", new OpenStoreCallback(this));
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                // Lines are spaced 20 pixels apart, starting at y 30.
                Fonts.font.drawText(g, lines[i], GameCanvas.screenWidth / 2, 30 + i * 20, 2);
            }
        }
        super.paint(g);
    }

    public final void tick() {
    }
    

    public static void clears() {
        instance = null;
        message = null;
        url = null;
        lines = null;
    }
}
