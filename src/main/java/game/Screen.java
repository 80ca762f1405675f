/*
 * Shared base for all screens, plus static drawing helpers. show() only swaps
 * GameCanvas.currentScreen, so the new screen takes over on the next frame. The static state (bar
 * sizes, direction latches, icons, notice counter) is shared by every screen: cinitclone sets it
 * and loads the icons, and clears() drops the icons. Subclasses call super.paint last, because
 * paintCommands resets the translation and clip and draws over the bottom bar.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen. GameCanvas keeps one current screen and, each frame, calls its
 * handleInput() (keys and pointer), update() (animation) and paint(Graphics). show() makes a
 * screen current; show(Screen) also remembers the screen to go back to.
 *
 * A screen has three soft-key commands, drawn along the bottom edge by paint(): left (key 12 or
 * tap 0), center (key 5 or tap 2) and right (key 13 or tap 1). Any of them may be null.
 */
public abstract class Screen {

    /** Height of the title line under the top of a list screen and of one list row. */
    public static int lineHeight;

    /** Height of the soft-key bar at the bottom of the screen. */
    public static int commandBarHeight;

    /** Battle controls in dual mode (move keys latch instead of aiming). */
    public static boolean dualMode;

    /** Set while a screen must not take camera input. */
    public static boolean inputLocked;

    /** Latches of the held direction keys; handlers clear one when they consume it. */
    public static boolean holdUp;
    public static boolean holdDown;
    public static boolean holdLeft;
    public static boolean holdRight;

    /** Frame counter of the unread-message notice. */
    private static int noticeFrame;

    /**
     * Loaded in cinitclone and set to null by clears(), so they stay null until cinitclone runs
     * again.
     */
    public static Image coinIcon;
    public static Image moneyIcon;
    public static Image priceIcon;
    public static Image arrowImage;
    public static Image pendingIcon;
    public static Image doneIcon;
    public static Image bonusIcon;

    /**
     * handleInput skips a null command or a null action, and paintCommands skips a null command,
     * so a screen may leave any of them empty.
     */
    public MenuItem leftCommand;
    public MenuItem centerCommand;
    public MenuItem rightCommand;

    /** The soft-key labels are drawn. */
    public boolean commandsVisible = true;

    /** The screen show(Screen) was given: the one to go back to. */
    public Screen previousScreen;

    static {
        Static.regClass(2);
        cinitclone();
    }

    public static void cinitclone() {
        // A 20 px row and title height and a 30 px soft-key bar, used by the hit tests and layouts
        // of every screen.
        lineHeight = 20;
        commandBarHeight = 30;
        dualMode = false;
        inputLocked = false;
        holdUp = false;
        holdDown = false;
        holdLeft = false;
        holdRight = false;
        noticeFrame = 0;
        coinIcon = Images.load("/coinIcon.png");
        moneyIcon = Images.load("/moneyIcon.png");
        priceIcon = Images.load("/priceIcon.png");
        arrowImage = Images.load("/arrowImage.png");
        pendingIcon = Images.load("/pendingIcon.png");
        doneIcon = Images.load("/doneIcon.png");
        bonusIcon = Images.load("/bonusIcon.png");
    }

    public static void clears() {
        coinIcon = null;
        moneyIcon = null;
        priceIcon = null;
        arrowImage = null;
        pendingIcon = null;
        doneIcon = null;
        bonusIcon = null;
    }

    /** Makes this screen the current one. */
    public void show() {
        // previousScreen is left as it was, so a plain show() keeps the earlier back target.
        GameCanvas.currentScreen = this;
    }

    /** Remembers previous as the screen to go back to, then shows this one. */
    public void show(Screen previous) {
        // Stored before show(), so the screen already has its back target when it becomes current.
        this.previousScreen = previous;
        show();
    }

    /**
     * Runs the soft-key commands. Each key flag is cleared before the action runs, so one press
     * fires once. Key 5 or tap 2 is center, 12 or tap 0 is left, 13 or tap 1 is right.
     */
    public void handleInput() {
        // The three checks are separate ifs on this same object. If key 5 and key 12 are both set
        // in one frame, the centre and then the left action both run, even if the first one
        // switched screens.
        if (GameCanvas.keys[5] || isCommandTapped((byte) 2)) {
            // Cleared before perform(), so a screen shown by the action does not see the same
            // press on its next frame.
            GameCanvas.keys[5] = false;
            if (centerCommand != null && centerCommand.action != null) {
                centerCommand.action.perform();
            }
        }
        if (GameCanvas.keys[12] || isCommandTapped((byte) 0)) {
            GameCanvas.keys[12] = false;
            if (leftCommand != null && leftCommand.action != null) {
                leftCommand.action.perform();
            }
        }
        if (GameCanvas.keys[13] || isCommandTapped((byte) 1)) {
            GameCanvas.keys[13] = false;
            if (rightCommand != null && rightCommand.action != null) {
                rightCommand.action.perform();
            }
        }
    }

    /** True while this screen is the current one (its commands are then left as they are). */
    public boolean isReady() {
        return GameCanvas.currentScreen == this;
    }

    /** A raw key code from GameCanvas.keys, for screens with a text field; empty here. */
    public void onKey(int keyCode) {
    }

    /** Per-frame animation; empty here. */
    public void update() {
    }

    /** Draws the soft-key labels over whatever the subclass painted. */
    public void paint(Graphics g) {
        paintCommands(g);
    }

    public void paintCommands(Graphics g) {
        if (!commandsVisible) {
            return;
        }
        // Undoes any translation or clip a subclass left behind, so the bar lands at the real
        // bottom of the screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // The bar hides the commands of a screen drawn underneath (a dialog's over its screen's).
        g.setColor(0x74C5F0);
        g.fillRect(0, GameCanvas.height - commandBarHeight, GameCanvas.width, commandBarHeight);
        // Labels sit one font height above the bottom, lifted by 10 px in touch mode and by 3 px
        // otherwise. For example, a 320 px screen with a 16 px font gives y 294 in touch mode and
        // 301 otherwise.
        int y = GameCanvas.height - Fonts.regular.getHeight() - (GameCanvas.touchMode ? 10 : 3);
        if (leftCommand != null) {
            // Anchors 0, 2 and 1 with x at 5, the middle and width - 5 place the labels at the
            // left, centre and right.
            Fonts.regular.drawString(g, leftCommand.label, 5, y, 0);
        }
        if (centerCommand != null) {
            Fonts.regular.drawString(g, centerCommand.label, GameCanvas.width / 2, y, 2);
        }
        if (rightCommand != null) {
            Fonts.regular.drawString(g, rightCommand.label, GameCanvas.width - 5, y, 1);
        }
    }

    /**
     * True when the pointer was released on a soft key: slot 0 is the left third of the bar,
     * 1 the right third and 2 the middle.
     */
    public static boolean isCommandTapped(byte slot) {
        // Only a release counts, and it counts wherever the pointer is released, even if it was
        // pressed elsewhere.
        if (!GameCanvas.pointerReleased) {
            return false;
        }
        // For example, width 240 gives third 80: left 0 to 80, middle 80 to 160, right 160 to 240.
        // The middle width is width - 2 * third, so rounding goes to it; width 241 gives a middle
        // 81 px wide.
        int third = GameCanvas.width / 3;
        int top = GameCanvas.height - commandBarHeight;
        switch (slot) {
            case 0:
                return GameCanvas.isPointerIn(0, top, third, commandBarHeight);
            case 1:
                return GameCanvas.isPointerIn(GameCanvas.width - third, top, third, commandBarHeight);
            case 2:
                return GameCanvas.isPointerIn(third, top, GameCanvas.width - 2 * third, commandBarHeight);
            default:
                return false;
        }
    }

    /** Forgets every pressed key and the direction latches. */
    public static void resetKeys() {
        for (int i = 0; i < GameCanvas.keys.length; i++) {
            GameCanvas.keys[i] = false;
        }
        onFire();
    }

    /** Clears the direction latches (after a shot and when input is reset). */
    public static void onFire() {
        holdUp = false;
        holdDown = false;
        holdLeft = false;
        holdRight = false;
    }

    /** Advances the unread-message notice. */
    public static void updateNotice() {
        // Called once per frame, this makes the notice blink every 5 frames.
        noticeFrame++;
    }

    /** Draws the unread-message notice, blinking, at the top right. */
    public static void drawNotice(Graphics g) {
        // Visible while noticeFrame / 5 is even: frames 0 to 4 are shown, 5 to 9 hidden, 10 to 14
        // shown again.
        if ((noticeFrame / 5) % 2 == 0) {
            int x = GameCanvas.width - 20;
            g.setColor(0xFFFFFF);
            // An envelope: a 14x10 white box with a red border, and a V from its top corners down
            // to (x + 7, 10).
            g.fillRect(x, 4, 14, 10);
            g.setColor(0xD00000);
            g.drawRect(x, 4, 14, 10);
            g.drawLine(x, 4, x + 7, 10);
            g.drawLine(x + 7, 10, x + 14, 4);
        }
    }

    /**
     * Called by a screen's paint while a dialog is open: puts the graphics back to screen
     * coordinates and the full clip, where the dialog that GameCanvas paints next is drawn.
     */
    public static void drawDialog(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /** A filled box with a border. */
    public static void drawPanel(int x, int y, int w, int h, Graphics g) {
        g.setColor(0xC8E8FA);
        // Fill first, then outline, so the border is drawn on top; corners use an 8 px arc.
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(0x0A4A7A);
        g.drawRoundRect(x, y, w, h, 8, 8);
    }

    /**
     * A frame centred across the screen, style * 50 px wide and h px tall from y, with its title
     * (if any) on the top edge.
     */
    public static void drawFrame(Graphics g, int y, int style, int h, String title) {
        // The width depends on style only. For example, style 4 on a 240 px screen gives w 200 and
        // x 20; a frame wider than the screen gets a negative x and is clipped.
        int w = style * 50;
        int x = (GameCanvas.width - w) / 2;
        drawPanel(x, y, w, h, g);
        if (title != null) {
            // The title is centred 3 px below the frame's top edge.
            Fonts.title.drawString(g, title, GameCanvas.width / 2, y + 3, 2);
        }
    }
}
