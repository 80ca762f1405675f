/*
 * Shows a wrapped text message with one command that opens a store link and another that closes
 * back to the mode menu. The static message and storeUrl must be set before init runs, because
 * init wraps message into lines. paint then draws those lines, and OpenStoreAction reads storeUrl.
 */
package game.ui;

import game.ui.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class DownloadScreen extends BaseScreen {
    public static DownloadScreen instance;
    public static String message;
    public static String storeUrl;
    private static String[] lines;

    static {
        Static.regClass(5);
        cinitclone();
    }

    public final void init() {
        lines = Fonts.normal.wrapLines(message, ((GameCanvas) null).screenWidth - 30);
        rightCommand = new MenuItem(Strings.closeLabel(), new CloseAction(this));
        leftCommand = new MenuItem("T\u1ea3i game", new OpenStoreAction(this));
    }

    public final void paint(Graphics graphics) {
        Graphics gfx = graphics;
        ((Hud) null).drawBackground(graphics);
        if (lines != null) {
            // Lines start 30 pixels down and sit 20 pixels apart, positioned at half the screen
            // width.
            for (int index = 0; index < lines.length; index++) {
                Fonts.normal.drawString(graphics, lines[index], ((GameCanvas) null).screenWidth / 2, 30 + index * 20, 2);
            }
        }
        super.paint(graphics);
    }

    public final void tick() {
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
        message = null;
        storeUrl = null;
        lines = null;
    }
}
