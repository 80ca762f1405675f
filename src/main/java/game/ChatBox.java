/*
 * Keeps one line of text and its input mode and edits it two ways: keyPressed appends or replaces
 * characters from key codes while the field has focus, and activate hands the text to a
 * full-screen editor whose listener writes it back. update advances a tick counter that paint uses
 * to blink the caret, and paint draws the box, masks passwords and trims the text from the left to
 * fit. The static block registers the class and calls cinitclone; cinitclone and clears have empty
 * bodies here.
 */
package game;

import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One-line text field drawn on the canvas (battle chat line, input dialog, login form). Text is
 * typed on the canvas with the keypad (keyPressed: multi-tap, digits only in a numeric field,
 * clear deletes) or in the phone's own editor (a TextBox) that activate() opens: the field's
 * command, a tap on it, the chat button.
 */
public final class ChatBox {

    public int x;
    public int y;
    public int width;
    public int height;
    /** The field has the focus: it takes keys and draws its caret. */
    public boolean focused;
    /** The soft-key command that opens the editor. */
    public MenuItem command;

    /**
     * Never null: setText turns null into an empty string.
     */
    private String text = "";
    /** 0 any text, 1 digits only, 2 a password (drawn as stars). */
    private int inputType;
    /**
     * Grows by one per update; only its value mod 10 is used.
     */
    private int caretTick;

    /** Letters of keys 0..9 for multi-tap typing. */
    private static final String[] KEY_LETTERS = {" 0", ".,?!1@-_", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"};
    /**
     * The last digit key typed by multi-tap, or 0 after a clear or close, which matches no digit
     * so the next press starts a new character.
     */
    private int lastKey;
    private long lastKeyTime;
    /**
     * Index, in the last key's letters, of the character last typed.
     */
    private int tapIndex;


    static {
        Static.regClass(54);
        cinitclone();
    }

    public ChatBox() {
        // Each box gets its own open command bound to itself.
        command = new MenuItem(Strings.inputPrompt(), new OpenAction(this));
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public final void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Opens the phone's editor on the field's text; its listener (TextInputListener) puts the
     * text back on OK.
     */
    public final void activate() {
        // Digits-only maps to NUMERIC, password to PASSWORD, and any other inputType to ANY.
        int constraints = inputType == 1 ? TextField.NUMERIC
                : inputType == 2 ? TextField.PASSWORD : TextField.ANY;
        // The editor starts with the current text and takes at most 100 characters.
        TextBox editor = new TextBox("", text, 100, constraints);
        editor.addCommand(new Command("OK", Command.OK, 1));
        editor.addCommand(new Command(Strings.cancelLabel(), Command.CANCEL, 2));
        editor.setCommandListener(new TextInputListener(this, editor));
        // The editor replaces the canvas on the midlet's display until its listener acts.
        Display.getDisplay(TerrainMidlet.midlet).setCurrent(editor);
    }

    /**
     * A key code from the canvas. Clear deletes the last character. A digit field takes digits;
     * any other field types by multi-tap: pressing a digit key again within a second steps its
     * last character through the key's letters.
     */
    public final void keyPressed(int keyCode) {
        if (!focused) {
            return;
        }
        // Clearing also resets lastKey, so a following tap starts a fresh character instead of
        // changing the one before.
        if (keyCode == -8) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            lastKey = 0;
            return;
        }
        // Only the key codes of the characters '0' to '9' type; every other code is ignored.
        if (keyCode < '0' || keyCode > '9') {
            return;
        }
        if (inputType == 1) {
            // Digit fields append the key's own character: code 53 adds '5'.
            text = text + (char) keyCode;
            return;
        }
        // keyCode - '0' turns the key into its index: '2' gives "abc2".
        String letters = KEY_LETTERS[keyCode - '0'];
        long now = System.currentTimeMillis();
        // Pressing 2 four times quickly gives a, b, c, 2, and a fifth press wraps to a. The length
        // check keeps the replace from running on empty text, such as after setText("").
        if (keyCode == lastKey && now - lastKeyTime < 1000 && text.length() > 0) {
            tapIndex = (tapIndex + 1) % letters.length();
            text = text.substring(0, text.length() - 1) + letters.charAt(tapIndex);
        } else {
            // A new key or a pause starts at the key's first letter; key 0 starts with a space.
            tapIndex = 0;
            text = text + letters.charAt(0);
        }
        lastKey = keyCode;
        // Kept for the next press's one-second comparison.
        lastKeyTime = now;
    }

    /** Drops what was typed. */
    public final void close() {
        // Unlike setText, also forgets the last key, so the next press starts a new character.
        text = "";
        lastKey = 0;
    }

    public final void update() {
        ++caretTick;
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        // The border is orange while focused, grey otherwise.
        g.setColor(focused ? 0xff8000 : 0x808080);
        g.drawRect(x, y, width - 1, height - 1);
        Font font = Font.getDefaultFont();
        g.setFont(font);
        String shown = text;
        if (inputType == 2) {
            // Passwords become one star per character, so the width trim below works on the stars.
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); ++i) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // Long text shows its end, the part being typed.
        while (shown.length() > 0 && font.stringWidth(shown) > width - 8) {
            shown = shown.substring(1);
        }
        g.setColor(0);
        // Text is centred vertically: height 20 with a font height of 14 gives an offset of 3.
        int ty = y + ((height - font.getHeight()) >> 1);
        g.drawString(shown, x + 3, ty, Graphics.TOP | Graphics.LEFT);
        // The caret shows on ticks 0 to 4 of every 10, so it blinks at the update rate.
        if (focused && caretTick % 10 < 5) {
            // The caret sits one pixel past the text's end, which starts at x + 3.
            int cx = x + 4 + font.stringWidth(shown);
            g.drawLine(cx, ty + 1, cx, ty + font.getHeight() - 2);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }

    /** The field's command: opens the editor. */
    static final class OpenAction implements Action {
        private final ChatBox box;

        OpenAction(ChatBox box) {
            this.box = box;
        }

        public final void perform() {
            box.activate();
        }
    }
}
