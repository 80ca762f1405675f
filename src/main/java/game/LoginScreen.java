/*
 * Builds a two-field login form with a remember toggle and keeps focus on one of three stops. It
 * hands the typed name and password to a background thread that fetches the server address before
 * logging in. focus, the fields' focused flags and centerCommand change together through setFocus,
 * so the centre key edits the field that has focus. The static savePassword and refresh outlive
 * the screen, and cinitclone resets them to 1 and false.
 */
package game;

import game.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen: the user name and password fields, the "remember" box, Login and Exit.
 * The fields start filled with what ServerController saved under "caroun" and "caropass" at the
 * last login. Up and down move between the two fields and the box; fire (or a tap) edits a field
 * or turns the box over. Login asks ServerController for the server and sends the login.
 */
public final class LoginScreen extends Screen {

    public static LoginScreen instance;

    /** 1: remember the name and password at the next login (ServerController saves them). */
    public static byte savePassword;

    /** Set when the game menu shows, that is once the login went through. */
    public static boolean refresh;

    public ChatBox usernameField;
    public ChatBox passwordField;

    /** 0 the name field, 1 the password field, 2 the remember box. */
    private int focus;
    private int top;

    static {
        Static.regClass(26);
        cinitclone();
    }

    public LoginScreen() {
        // The form is laid out from top, 60 px above the middle of the screen: the name field at
        // top + 18, the password field at top + 64, and the remember row from top + 96 to top +
        // 116. On a 320 px tall screen, top is 100.
        top = GameCanvas.height / 2 - 60;
        usernameField = field(top + 18, 0);
        passwordField = field(top + 64, 2);
        // This runs in the constructor, so every open() fills both fields again with the saved
        // values.
        usernameField.setText(GameMath.loadText("caroun"));
        passwordField.setText(GameMath.loadText("caropass"));
        // This also sets centerCommand, so the name field is ready to edit as soon as the form
        // shows.
        setFocus(0);
        leftCommand = new MenuItem(Strings.loginMenu(), new LoginAction(this));
        rightCommand = new MenuItem(Strings.exitLabel(), new ExitAction(this));
    }

    /** Creates the form (filled from the record store) and shows it. */
    public static void open() {
        instance = new LoginScreen();
        instance.show();
    }

    private void setFocus(int focus) {
        this.focus = focus;
        // On the box (focus 2) neither field is focused and there is no centre command. Fire then
        // toggles the box in handleInput instead.
        usernameField.focused = focus == 0;
        passwordField.focused = focus == 1;
        centerCommand = focus == 0 ? usernameField.command : focus == 1 ? passwordField.command : null;
    }

    public final void handleInput() {
        if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            // Up from the name field wraps to the box, and down from the box wraps to the name
            // field. Going down, focus runs 0, 1, 2, 0.
            setFocus(focus == 0 ? 2 : focus - 1);
        } else if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            setFocus(focus == 2 ? 0 : focus + 1);
        } else if (focus == 2 && GameCanvas.keys[5]) {
            GameCanvas.keys[5] = false;
            savePassword = (byte) (savePassword == 1 ? 0 : 1);
        }
        // Taps are checked after the keys in the same call, so a tap can still change focus after
        // a key has moved it.
        if (GameCanvas.pointerReleased) {
            if (tapped(usernameField.x, usernameField.y, usernameField.width, usernameField.height)) {
                setFocus(0);
                usernameField.activate();
            } else if (tapped(passwordField.x, passwordField.y, passwordField.width, passwordField.height)) {
                setFocus(1);
                passwordField.activate();
            } else if (tapped(20, top + 96, GameCanvas.width - 40, 20)) {
                setFocus(2);
                savePassword = (byte) (savePassword == 1 ? 0 : 1);
            }
        }
        super.handleInput();
    }

    /**
     * The pointer went down and came up inside the rectangle (a release left over from the
     * editor's own screen does not count).
     */
    private static boolean tapped(int x, int y, int w, int h) {
        // Both the release point (isPointerIn) and the press point must be inside the rectangle,
        // edges included. A press at x 10 followed by a release at x 30 on a field that starts at
        // x 20 does not count.
        return GameCanvas.isPointerIn(x, y, w, h) && GameCanvas.pressX >= x && GameCanvas.pressX <= x + w
                && GameCanvas.pressY >= y && GameCanvas.pressY <= y + h;
    }

    public final void update() {
        usernameField.update();
        passwordField.update();
    }

    public final void paint(Graphics g) {
        g.setColor(0xd0e0f0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        Fonts.regular.drawString(g, Strings.loginMenu(), GameCanvas.centerX, top - 30, 2);
        Fonts.regular.drawString(g, Strings.nameLabel(), 20, top, 0);
        usernameField.paint(g);
        Fonts.regular.drawString(g, Strings.passwordLabel(), 20, top + 46, 0);
        passwordField.paint(g);
        // The box outline turns orange while it has focus. The 7 px fill sits 3 px inside the 12
        // px square.
        g.setColor(focus == 2 ? 0xff8000 : 0x000000);
        g.drawRect(20, top + 98, 12, 12);
        if (savePassword == 1) {
            g.fillRect(23, top + 101, 7, 7);
        }
        Fonts.regular.drawString(g, Strings.rememberLabel(), 40, top + 97, 0);
        super.paint(g);
    }

    /**
     * Login: asks ServerController for the server address (its HTTP list, or the saved one),
     * then sends the name and password; the answer comes back through ServerController.
     */
    final void login() {
        final String name = usernameField.getText();
        final String password = passwordField.getText();
        // The work runs off the UI thread because fetching the server list and opening the socket
        // can block. The name and password are read before the thread starts, so edits made
        // afterwards do not change what is sent.
        new Thread() {
            public void run() {
                // This must finish first, because Network.connect reads the host and port from
                // Table, which the list fetch sets.
                ServerController.getInstance().fetchServerList();
                // The login answer arrives through NetworkReader, not as a return value. A failed
                // connect is reported through the handler's resetState.
                Network.getInstance().login(name, password);
            }
        }.start();
    }

    /** A text field across the screen at y, of that input type (ChatBox.setInputType). */
    private static ChatBox field(int y, int inputType) {
        ChatBox field = new ChatBox();
        field.x = 20;
        field.y = y;
        field.width = GameCanvas.width - 40;
        // Tall enough for one line of text plus 2 px.
        field.height = Screen.lineHeight + 2;
        field.setInputType(inputType);
        return field;
    }

    public static void cinitclone() {
        // Remember is on by default after every class reset.
        savePassword = 1;
        refresh = false;
    }

    public static void clears() {
        instance = null;
    }

    /** The Login command. */
    static final class LoginAction implements Action {
        private final LoginScreen screen;

        LoginAction(LoginScreen screen) {
            this.screen = screen;
        }

        public final void perform() {
            screen.login();
        }
    }

    /** The Exit command. */
    static final class ExitAction implements Action {
        ExitAction(LoginScreen screen) {
        }

        public final void perform() {
            game.coreLG.TerrainMidlet.exitApp();
        }
    }
}
