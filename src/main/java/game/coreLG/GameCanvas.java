/*
 * Runs the game loop on its own thread. Each pass holds GameLock.monitor while it turns the event
 * thread's buffered presses and pointer release into one-frame flags. It then routes input to the
 * open dialog, else to a visible popup, else to the current screen, and updates the screen,
 * overlays and info box before clearing the flags. Painting goes screen, overlays, info box,
 * popup, then the dialog's command bar, so each later layer covers the earlier ones. Static
 * helpers open the shared dialogs, and turn or recolour images pixel by pixel.
 */
package game.coreLG;

import game.Action;
import game.ChatBox;
import game.ChatBubble;
import game.Fonts;
import game.GameLock;
import game.MenuItem;
import game.MessageScreen;
import game.ListLayout2;
import game.Overlay;
import game.OverlayMenu;
import game.Screen;
import game.Static;
import game.Strings;
import game.SubmitNameAction;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one Canvas. Its thread updates the current screen, the open dialog or popup menu and
 * the overlays about twenty times a second and repaints them. Everything the game reads from it
 * is static: the screen size, the key and pointer state, the frame counter, the current screen
 * and the dialogs.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Set by the constructor to the canvas most recently built.
     */
    public static GameCanvas instance;

    /** Screen size, read once the canvas is shown; centerX and centerY are the halves. */
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;

    /** The device has a pointer: screens draw larger rows and take taps. */
    public static boolean touchMode;

    /**
     * Key state by the game's key index: 0..9 the digits, 10 '*', 11 '#', 2/4/6/8/5 also the
     * directions and fire, 12 the left soft key, 13 the right soft key, 14 clear. keys[i] is set
     * by a press (as the next frame begins) and stays set until a screen takes it (sets it false) or the frame ends;
     * keyHeld[i] is set while the key is down.
     */
    public static boolean[] keys = new boolean[16];
    public static boolean[] keyHeld = new boolean[16];

    /** Pointer position now, and where it went down. */
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    /** The pointer is down. */
    public static boolean pointerDown;
    /** The pointer moved while down. */
    public static boolean pointerDragging;
    /** The pointer came up during this frame. */
    public static boolean pointerReleased;

    /** Frames since start. */
    public static int tick;
    /** Written by the battle (BattleScreen zeroes idleCounter; shot type 45 sets fastMode and zeroes fastCount). */
    public static int idleCounter;
    public static boolean fastMode;
    public static int fastCount;
    /** Frames left before a rename may be asked again; counts down every frame. */
    public static int cooldown;
    public static int coins;
    public static int effectCount;
    /**
     * Cleared at the end of every paint call, even when painting failed.
     */
    public static boolean repaintRequested;
    /** Width of the battle view, from which shots pick their path points. */
    public static int viewBase;

    public static Screen currentScreen;
    /** The dialog drawn over the screen that takes the keys while it is open, or null. */
    public static OverlayMenu currentDialog;
    /** The message / confirm / waiting dialog. */
    public static ChatBubble dialog;
    /** The dialog with a text field (prompt, OK, Cancel). */
    public static MessageScreen inputDialog;
    /** The popup list of MenuItem; shown while popupMenu.visible. */
    public static ListLayout2 popupMenu;
    /** Overlay objects (banners, bubbles) drawn over the screen; each removes itself. */
    public static Vector overlays = new Vector();
    public static Vector eventQueue = new Vector();
    public static Notifier messageNotifier = new Notifier();
    public static InfoBox infoBox = new InfoBox();
    public static SearchForm searchForm;

    /**
     * Presses and a release from the event thread, handed to keys and pointerReleased as the next
     * frame begins (set straight there, one that came in after a frame had read its input was
     * cleared unseen by that frame's resetInput).
     */
    private static boolean[] pressed = new boolean[16];
    private static boolean released;

    /**
     * stop only clears this; the loop leaves after the pass in progress, sleep included.
     */
    private static boolean running;
    private static Thread thread;

    static {
        Static.regClass(12);
        cinitclone();
    }

    public GameCanvas() {
        // Full-screen mode is set first, so the size read next covers the whole display; later
        // changes come in through sizeChanged.
        setFullScreenMode(true);
        instance = this;
        readSize(getWidth(), getHeight());
        touchMode = hasPointerEvents();
        // The shared dialogs exist only from here on, so the canvas must be built before any
        // showMessage, showConfirm or search call.
        dialog = new ChatBubble();
        inputDialog = new MessageScreen();
        popupMenu = new ListLayout2();
        searchForm = new SearchForm();
    }

    private static void readSize(int w, int h) {
        width = w;
        height = h;
        // The halves round down: a 175 by 320 screen gives centerX 87 and centerY 160.
        centerX = w >> 1;
        centerY = h >> 1;
        viewBase = w;
    }

    protected final void sizeChanged(int w, int h) {
        readSize(w, h);
    }

    /** Starts the loop thread (once). */
    public final void start() {
        // A second call while running does nothing; after stop, a call starts a new thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        running = false;
    }

    public final void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            try {
                // The reader hands a reply over between frames (NetworkReader.run): a request
                // sent in a frame and the waiting notice shown after it are never split by it.
                synchronized (GameLock.monitor) {
                    update();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            repaint();
            // serviceRepaints blocks until paint returns, so the notify below comes only after the
            // frame has been drawn.
            serviceRepaints();
            // A frame is drawn: the reader waiting in BattleScreen.waitForFrame goes on.
            synchronized (GameLock.monitor) {
                GameLock.monitor.notify();
            }
            // Aims at 50 ms a frame: a 30 ms frame sleeps 20 ms, and a 60 ms frame still sleeps 1
            // ms, which gives other threads a turn.
            long wait = 50 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait < 1 ? 1 : wait);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: the open dialog or popup menu takes the input, else the screen does. */
    private static void update() {
        ++tick;
        // Presses since the last frame become one-frame keys; several presses of one key in that
        // time merge into one.
        for (int i = 0; i < pressed.length; ++i) {
            if (pressed[i]) {
                pressed[i] = false;
                keys[i] = true;
            }
        }
        if (released) {
            released = false;
            pointerReleased = true;
        }
        // Stops at 0 and never goes negative.
        if (cooldown > 0) {
            --cooldown;
        }
        // Only one of the three takes input. The screen still updates below while a dialog or
        // popup is open, so it keeps animating.
        if (currentDialog != null) {
            currentDialog.handleInput();
        } else if (popupMenu != null && popupMenu.visible) {
            popupMenu.update();
        } else if (currentScreen != null) {
            currentScreen.handleInput();
        }
        if (currentScreen != null) {
            currentScreen.update();
        }
        // Overlays remove themselves during update, sometimes more than one at a time. The bounds
        // check skips indices that fell off the end: with three overlays, if the one at 2 removes
        // itself and the one at 1, index 1 is skipped.
        for (int i = overlays.size() - 1; i >= 0; --i) {
            if (i < overlays.size()) {
                ((Overlay) overlays.elementAt(i)).update();
            }
        }
        infoBox.update();
        // Drops any key no handler took, so a press never carries over into the next frame.
        resetInput();
    }

    protected final void paint(Graphics g) {
        try {
            g.setClip(0, 0, width, height);
            if (currentScreen != null) {
                currentScreen.paint(g);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, width, height);
            }
            // Translating by the negative of the current offset returns to the origin, so overlays
            // draw in screen coordinates whatever the screen left behind.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, width, height);
            for (int i = 0; i < overlays.size(); ++i) {
                ((Overlay) overlays.elementAt(i)).paint(g);
            }
            infoBox.paint(g);
            if (popupMenu != null && popupMenu.visible) {
                paintPopupMenu(g);
            }
            if (currentDialog != null) {
                // The dialog's commands take the soft-key bar over from the screen's.
                g.setColor(0xdddddd);
                g.fillRect(0, height - Screen.commandBarHeight, width, Screen.commandBarHeight);
                currentDialog.paintCommands(g);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        repaintRequested = false;
    }

    /**
     * The popup list: a box at (itemX, itemY) of listHeight, one row of Screen.lineHeight plus
     * padding per item, scrolled by ListLayout2.scrollOffset, the selected row marked.
     */
    private static void paintPopupMenu(Graphics g) {
        ListLayout2 m = popupMenu;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Rows start 2 pixels inside the box and move up by the scroll offset. The clip keeps them
        // within the box, inset 2 pixels top and bottom.
        Screen.drawPanel(m.itemX, m.itemY, m.itemWidth, m.listHeight, g);
        g.setClip(m.itemX, m.itemY + 2, m.itemWidth, m.listHeight - 4);
        // With a lineHeight of 16 and padding of 4, each row is 20 pixels tall.
        int rowHeight = Screen.lineHeight + m.padding;
        int y = m.itemY + 2 - ListLayout2.scrollOffset;
        for (int i = 0; i < m.items.size(); ++i) {
            if (i == m.selected) {
                g.setColor(0xffdb49);
                g.fillRect(m.itemX + 2, y, m.itemWidth - 4, rowHeight);
            }
            Fonts.menuFont.drawString(g, ((MenuItem) m.items.elementAt(i)).label, m.itemX + 6,
                    y + ((rowHeight - Fonts.menuFont.getHeight()) >> 1), 0);
            y += rowHeight;
        }
        // The clip is restored to the full screen for the dialog command bar painted after this.
        g.setClip(0, 0, width, height);
    }

    /** Maps a key code to the game's key index, or -1. */
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digit codes run in order from KEY_NUM0, so KEY_NUM7 gives 7.
            return keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 10;
            case KEY_POUND:
                return 11;
            // These raw codes map straight to the indices documented on keys, and they are checked
            // before getGameAction.
            case -6:
            case -21:
                return 12;
            case -7:
            case -22:
                return 13;
            case -5:
            case -20:
                return 5;
            case -8:
                return 14;
            default:
                break;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return -1;
        }
        switch (action) {
            case UP:
                return 2;
            case DOWN:
                return 8;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case FIRE:
                return 5;
            default:
                return -1;
        }
    }

    protected final void keyPressed(int keyCode) {
        // The dialog or screen gets the raw code at once on the event thread, so it also sees keys
        // whose index is -1.
        if (currentDialog != null) {
            currentDialog.onKey(keyCode);
        } else if (currentScreen != null) {
            currentScreen.onKey(keyCode);
        }
        int k = keyIndex(keyCode);
        if (k >= 0) {
            // keyHeld changes at once; the one-frame flag waits in pressed for the next frame.
            pressed[k] = true;
            keyHeld[k] = true;
        }
    }

    protected final void keyRepeated(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            // Each auto-repeat counts as a new press in the next frame; keyHeld is left as it is.
            pressed[k] = true;
        }
    }

    protected final void keyReleased(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            keyHeld[k] = false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Keeping the press point lets screens measure a drag as pointerX - pressX.
        pointerX = pressX = x;
        pointerY = pressY = y;
        pointerDown = true;
        pointerDragging = false;
    }

    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDragging = true;
    }

    protected final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = false;
        pointerDragging = false;
        // Only buffered here; pointerReleased becomes true when the next frame begins.
        released = true;
    }

    /** True when the pointer is inside the rectangle. */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        // Both edges count, so x 10 with w 20 accepts pointerX from 10 to 30.
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    /** Ends the frame's one-shot input: the pressed keys and the release. */
    public static void resetInput() {
        // keyHeld is not touched, so held keys still read as down.
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = false;
        }
        pointerReleased = false;
    }

    /** A message with OK, which closes it. */
    public static void showMessage(String text) {
        showMessage(text, null);
    }

    /** A message whose OK closes it and then runs action. */
    public static void showMessage(String text, Action action) {
        // CloseThen closes before it runs the action, so an action that opens another dialog
        // leaves that one showing.
        MenuItem ok = new MenuItem("OK", new CloseThen(action));
        dialog.setMessage(text, null, ok, null);
        currentDialog = dialog;
    }

    /** A notice with no command; the caller closes it with closeDialog when the answer comes. */
    public static void showWaiting(String text) {
        // With no commands, the dialog stays until closeDialog is called; meanwhile it takes all
        // input and the screen's handleInput does not run.
        dialog.setMessage(text, null, null, null);
        currentDialog = dialog;
    }

    /** A question whose Yes closes it and runs yes; No only closes it. */
    public static void showConfirm(String text, Action yes) {
        showConfirm(text, yes, null);
    }

    /** A question whose Yes and No close it and run yes or no. */
    public static void showConfirm(String text, Action yes, Action no) {
        CloseThen yesAction = new CloseThen(yes);
        // The empty-labelled item shares the Yes action, so that slot also answers Yes. A null no
        // still closes the dialog.
        dialog.setMessage(text, new MenuItem(Strings.yesLabel(), yesAction), new MenuItem("", yesAction),
                new MenuItem(Strings.noLabel(), new CloseThen(no)));
        currentDialog = dialog;
    }

    public static void closeDialog() {
        // Closes whichever dialog is open, the input dialog included.
        currentDialog = null;
    }

    /** The image of an entity in its colour variant; variant 0 is the image itself. */
    public static Image variantImage(Image image, int variant) {
        if (image == null || variant == 0) {
            return image;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Variant 1 sends red to blue, green to red and blue to green, so 0xFF0000 becomes
        // 0x0000FF, and variant 2 makes it 0x00FF00. Variant 3 is the same as 0, and negative
        // variants leave the colours as they are. Alpha is kept, and a new image is built on every
        // call.
        for (int i = 0; i < rgb.length; ++i) {
            int p = rgb[i];
            int r = (p >> 16) & 0xff;
            int gr = (p >> 8) & 0xff;
            int b = p & 0xff;
            // Each variant turns the colour channels one step further round.
            for (int v = 0; v < variant % 3; ++v) {
                int t = r;
                r = gr;
                gr = b;
                b = t;
            }
            rgb[i] = (p & 0xff000000) | (r << 16) | (gr << 8) | b;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * The image turned by angle degrees (counter-clockwise, as the game measures angles) into a
     * square big enough to hold it. buffer, when given with its size, is reused for the pixels.
     */
    public static Image rotate(Image image, int angle, int[] buffer, int bufferWidth, int bufferHeight,
            boolean flip) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The square's side is the diagonal rounded up (30 by 40 gives 50), so every angle fits.
        int size = (int) Math.ceil(Math.sqrt(w * w + h * h));
        int[] src = new int[w * h];
        image.getRGB(src, 0, w, 0, 0, w, h);
        // The buffer is reused only when it holds size * size pixels; drawRotated passes none, so
        // it always gets a new array.
        int[] dst = buffer != null && bufferWidth * bufferHeight >= size * size ? buffer : new int[size * size];
        // Maps backwards: each destination pixel is turned back into the source. The angle is
        // negated because screen y grows downwards. Pixels that land outside the source become 0,
        // which is fully transparent.
        double rad = Math.toRadians(-angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double cx = w / 2.0;
        double cy = h / 2.0;
        double half = size / 2.0;
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                double dx = x - half;
                double dy = y - half;
                int sx = (int) Math.floor(dx * cos + dy * sin + cx);
                int sy = (int) Math.floor(-dx * sin + dy * cos + cy);
                if (flip) {
                    // Mirrors the looked-up source column, so the flip happens in the image's own
                    // frame before the turn.
                    sx = w - 1 - sx;
                }
                dst[y * size + x] = sx >= 0 && sx < w && sy >= 0 && sy < h ? src[sy * w + sx] : 0;
            }
        }
        return Image.createRGBImage(dst, size, size, true);
    }

    /** Draws the image turned by angle degrees, centred on (x, y) when centred is set. */
    public static void drawRotated(Image image, int angle, Graphics g, int x, int y, boolean centred) {
        // Any multiple of 360, -360 included, skips the work; every other angle builds new arrays
        // and a new image on each call.
        Image turned = angle % 360 == 0 ? image : rotate(image, angle, null, -1, -1, false);
        g.drawImage(turned, x, y, centred ? Graphics.HCENTER | Graphics.VCENTER : Graphics.TOP | Graphics.LEFT);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Resets per-session state only; the dialogs, the popup menu, keyHeld and the buffered
        // presses are kept.
        currentScreen = null;
        currentDialog = null;
        overlays.removeAllElements();
        eventQueue.removeAllElements();
        resetInput();
    }

    /** OK / Yes / No of the message dialog: closes it, then runs the action, if any. */
    static final class CloseThen implements Action {
        private final Action action;

        CloseThen(Action action) {
            this.action = action;
        }

        public final void perform() {
            closeDialog();
            if (action != null) {
                action.perform();
            }
        }
    }

    /** The count of unread messages shown on the menu. */
    public static final class Notifier {
        public int count;

        /** A message came in: screens draw the notice (Screen.drawNotice) while count is above 0. */
        public final void refresh() {
        }
    }

    /** A line of information that scrolls once across the top of the screen. */
    public static final class InfoBox {
        /** How far the text has moved in from the right edge, in pixels. */
        public int offset;
        private String text = "";
        private boolean visible;

        public final void setText(String text) {
            this.text = text;
        }

        /** Starts the text scrolling in from the right edge. */
        public final void display() {
            // Offset 0 puts the text's left edge at x = width, just off the right side.
            offset = 0;
            visible = true;
        }

        final void update() {
            if (visible) {
                offset += 2;
                // Measured in the default font that paint uses, so the band hides just as the text
                // leaves the left edge. With width 240 and text 100 wide, that happens on update
                // 171, when offset reaches 342.
                if (offset > width + Font.getDefaultFont().stringWidth(text)) {
                    visible = false;
                }
            }
        }

        final void paint(Graphics g) {
            if (!visible) {
                return;
            }
            Font font = Font.getDefaultFont();
            // The band is the font height plus 4 pixels, with the text drawn 2 pixels down.
            int h = font.getHeight() + 4;
            g.setColor(0);
            g.fillRect(0, 0, width, h);
            g.setColor(0xffff00);
            g.setFont(font);
            g.drawString(text, width - offset, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The player search form (from the friend list): asks for a name in the input dialog and
     * sends the search; ServerController.notifyMatches compares the results with nameField.
     */
    public static final class SearchForm {
        public ChatBox nameField = new ChatBox();

        public final void open() {
            // OK runs the search; Cancel only closes the dialog.
            inputDialog.a(Strings.getNamePrompt(), new Search(this), new CloseThen(null), 0);
            currentDialog = inputDialog;
        }
    }

    /**
     * OK of the search form: keeps the name for notifyMatches, then SubmitNameAction (game2's OK
     * of this entry) refuses a name under 4 characters or sends the search.
     */
    static final class Search implements Action {
        private final SearchForm form;

        Search(SearchForm form) {
            this.form = form;
        }

        public final void perform() {
            // The typed text is stored before the search is sent, so notifyMatches can compare it
            // against the results.
            form.nameField.setText(inputDialog.textArea.getText());
            new SubmitNameAction(null).perform();
        }
    }
}
