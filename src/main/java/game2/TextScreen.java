/*
 * Shows a block of text wrapped to the screen width, with a close key back to the main menu and a
 * left key bound to DownloadGameAction. text must be set before init, which wraps it once into the
 * static textarr. render only draws those cached lines, so a later change to text shows only after
 * init runs again. clears drops all static state.
 */
package game2;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends BaseScreen {
    public static TextScreen instance;

    static {
        Static.regClass(5);
        cinitclone();
    }

    public TextScreen() {
    }
    public final void init() {
        // Wraps to the screen width minus 30 pixels, e.g. 210 pixels on a 240-wide screen.
        textarr = TextRenderer.font.wrap(text, GameCanvas.screenWidth -
        30);
        this.rightItem = new MenuItem(Strings.closeLabel(), new TextBackAction(this));
        this.leftItem = new MenuItem("Tải game", new DownloadGameAction(this));
    }
    @Override
    public final void render(Graphics g) {
        game2.Backdrop.draw(g);
        if (textarr != null) {
            for (int i = 0; i < textarr.length; i++) {
                // Lines are 20 pixels apart from y 30, so the third line (i = 2) sits at y 70;
                // there is no scrolling.
                TextRenderer.font.drawString(g, textarr[i], GameCanvas.screenWidth / 2, 30 + i * 20, 2);
            }
        }
        // Called last, so whatever the base screen draws lands over the text.
        super.render(g);
    }
    public final void tick() {
    }
    public static void cinitclone() {
    }
    public static String text;
    public static String caption;
    private static String[] textarr;
    public static void clears()
    {
        instance = null;
        text = null;
        caption = null;
        textarr = null;
    }
}
