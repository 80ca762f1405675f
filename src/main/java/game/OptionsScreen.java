package game;

import javax.microedition.lcdui.Graphics;

/**
 * The options screen GameMenu opens from its options entry. The built code asks nothing of it
 * but to be shown; its one command goes back to the main menu.
 */
public final class OptionsScreen extends Screen {

    public static OptionsScreen instance;

    static {
        Static.regClass(1);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    public OptionsScreen() {
        rightCommand = new MenuItem(Strings.backLabel(), new Action() {
            public void perform() {
                GameMenu.instance.show();
            }
        });
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        super.paint(g);
    }
}
