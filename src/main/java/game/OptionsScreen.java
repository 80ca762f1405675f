/*
 * Runs the options screen: a title, one highlighted line showing the sound state, and the soft-key
 * bar. Fire, the middle soft key or a short tap on that line calls switchSound, which flips
 * SoundManager's volume between 0 and 5. paint reads the volume back every frame, so the line's
 * on/off text follows it with no state kept here. The back command shows GameMenu.instance.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The options screen GameMenu opens from its options entry: the sound switch (SoundManager's
 * volume, which nothing else sets) and back to the main menu.
 */
public final class OptionsScreen extends Screen {

    /**
     * Not assigned in this class; clears() sets it back to null.
     */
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
        // Fire (or a tap on the sound line) switches the sound on or off.
        centerCommand = new MenuItem(Strings.selectLabel(), new Action() {
            public void perform() {
                switchSound();
            }
        });
        rightCommand = new MenuItem(Strings.backLabel(), new Action() {
            public void perform() {
                GameMenu.instance.show();
            }
        });
    }

    /**
     * The one setting: SoundManager plays at level volume * 20, so on is 5 (full) and off is 0.
     * SoundManager keeps it for the run (its clears() sets it back to 0, off).
     */
    static void switchSound() {
        SoundManager.setVolume(SoundManager.getVolume() == 0 ? 5 : 0);
    }

    public final void handleInput() {
        // A tap counts only when it is released inside the full-width band of the sound line and
        // the pointer moved less than 10 px since the press, so a drag does not switch the sound.
        // With the default lineHeight of 20, the band is y 60 to 84.
        if (GameCanvas.pointerReleased && GameCanvas.isPointerIn(0, LINE_Y, GameCanvas.width, Screen.lineHeight + 4)
                && Math.abs(GameCanvas.pointerY - GameCanvas.pressY) < 10) {
            switchSound();
        }
        // The soft-key commands are still handled after the line check, so fire and the middle
        // soft key reach switchSound through centerCommand.
        super.handleInput();
    }

    public final void paint(Graphics g) {
        Sprites.drawBackground(g);
        // Anchor 2 centres the text on x, as paintCommands uses it for the middle label.
        Fonts.menu.drawString(g, Strings.optionsMenu(), GameCanvas.width >> 1, 5, 2);
        g.setColor(3374591);
        g.fillRect(10, LINE_Y, GameCanvas.width - 20, Screen.lineHeight + 4);
        // The text is rebuilt from the volume on every paint. With volume 5 and the texts Strings
        // returns, it reads "soundLabel: onLabel".
        Fonts.menu.drawString(g, Strings.soundLabel() + ": "
                + (SoundManager.getVolume() == 0 ? Strings.offLabel() : Strings.onLabel()), GameCanvas.width >> 1, LINE_Y + 2, 2);
        super.paint(g);
    }

    /** Top of the sound line. */
    private static final int LINE_Y = 60;
}
