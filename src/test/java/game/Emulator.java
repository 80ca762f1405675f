package game;

import static org.junit.Assert.assertEquals;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.StandInServer;

/**
 * Test support: the server stand-in on a loopback port and the game started from TerrainMidlet in
 * MicroEmulator's headless device, once for all tests of a run; input goes in through the
 * emulator's display, as the phone's keys and pointer would send it.
 */
final class Emulator {

    /**
     * Negative key codes, as the emulated device sends them for the soft keys, select and the up
     * and down arrows.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;

    static StandInServer server;

    /** The first screen the game showed after its start. */
    static Object firstScreen;

    private Emulator() {
    }

    /** Starts the stand-in and the MIDlet, and waits for the first screen. */
    static synchronized void start() throws Exception {
        // TerrainMidlet's constructor sets midlet, so once the game is built every later call
        // returns at once; synchronized keeps two callers from starting it twice.
        if (TerrainMidlet.midlet != null) {
            return;
        }
        server = startServer();
        System.setProperty("game.serverlist", "http://127.0.0.1:" + server.httpPort() + "/srvip/server.txt");
        Thread midlet = new Thread() {
            public void run() {
                // --rms memory keeps record stores in memory; the system class loader means the
                // static fields the tests read are the ones the game runs with.
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "game.coreLG.TerrainMidlet"});
            }
        };
        midlet.start();
        waitFor("the first screen", new Condition() {
            public boolean holds() {
                // Keeps the first non-null screen; the wait ends only once the canvas is also the
                // current displayable.
                if (firstScreen == null) {
                    firstScreen = GameCanvas.currentScreen;
                }
                return firstScreen != null && display().getCurrent() == GameCanvas.instance;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Waits up to ten seconds for the condition; fails the test when it never holds. It is read
     * between the game's frames (a frame's update holds GameLock.monitor), never halfway through
     * one: the menu's panel, say, ends its closing and starts its opening in one frame.
     */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        // Ten-second deadline, checked every 20 ms; an exception thrown by the condition ends the
        // wait with it.
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static boolean holds(Condition condition) {
        synchronized (GameLock.monitor) {
            return condition.holds();
        }
    }

    static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess(TerrainMidlet.midlet).getDisplayAccess();
    }

    static Display display() {
        return Display.getDisplay(TerrainMidlet.midlet);
    }

    /**
     * Presses a key and, once the game has taken it (see taken), releases it: what the key does
     * within its frame can be read at once.
     */
    static void press(int keyCode) throws InterruptedException {
        displayAccess().keyPressed(keyCode);
        taken();
        // After the release only the event thread is waited for, so the next input follows it in
        // order without a further frame.
        displayAccess().keyReleased(keyCode);
        handed();
    }

    /** A tap at (x, y), taken by the game as a key is (press). */
    static void tap(int x, int y) throws InterruptedException {
        displayAccess().pointerPressed(x, y);
        taken();
        // Unlike press, the release also waits for a whole frame, so what a tap does on release
        // can be read on return.
        displayAccess().pointerReleased(x, y);
        taken();
    }

    /**
     * Waits until the input sent before has reached the canvas (the display's event thread runs
     * a callSerially call after the events put before it) and the game loop has run a whole frame
     * since. A loaded machine stretches both well past any fixed sleep.
     */
    static void taken() throws InterruptedException {
        handed();
        frames(1);
    }

    /** Waits until the input sent before has reached the canvas. */
    static void handed() throws InterruptedException {
        // A one-element array because the anonymous Runnable can only capture final locals; the
        // display's event thread sets it.
        final boolean[] handed = new boolean[1];
        display().callSerially(new Runnable() {
            public void run() {
                handed[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!handed[0]) {
            idle(end);
        }
    }

    /** Waits until the game loop has run the given number of whole frames from now. */
    static void frames(int count) throws InterruptedException {
        // Ten seconds plus 50 ms for each frame asked for.
        long end = System.currentTimeMillis() + 10000 + 50 * count;
        int frame = GameCanvas.tick;
        // Waits for count + 1 ticks, because the frame running when this starts may be half done:
        // count 1 from tick 100 returns at tick 102.
        while (GameCanvas.tick - frame <= count) {
            idle(end);
        }
    }

    private static void idle(long end) throws InterruptedException {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for the game's frames");
        }
        Thread.sleep(5);
    }

    /** Holds a key down for the given number of the game's frames (a walk, a charge). */
    static void hold(int keyCode, int count) throws InterruptedException {
        // The key is down through the frame taken waits for plus count more, then is released and
        // taken again.
        displayAccess().keyPressed(keyCode);
        taken();
        frames(count);
        displayAccess().keyReleased(keyCode);
        taken();
    }

    /** Runs the command of the current displayable (a phone editor's OK, say). */
    static void command(Command command) {
        Displayable current = display().getCurrent();
        displayAccess().commandAction(command, current);
    }

    /** The open phone editor's command of the given type (Command.OK, Command.CANCEL). */
    static Command editorCommand(Displayable editor, int type) throws Exception {
        // getCommands is not public on Displayable, so it is reached by reflection; the first
        // command of the given type wins.
        java.lang.reflect.Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        java.util.Vector commands = (java.util.Vector) getCommands.invoke(editor);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == type) {
                return c;
            }
        }
        throw new AssertionError("the editor has no command of type " + type);
    }

    /**
     * Types text in the phone's editor (the TextBox a ChatBox opens), replacing what it holds,
     * and confirms it with the editor's OK; waits until the game's canvas is back.
     */
    static void type(String text) throws Exception {
        waitFor("the phone's editor", new Condition() {
            public boolean holds() {
                return display().getCurrent() instanceof TextBox;
            }
        });
        TextBox editor = (TextBox) display().getCurrent();
        // setString replaces the editor's whole content; OK hands it back to the game.
        editor.setString(text);
        command(editorCommand(editor, Command.OK));
        waitFor("the game's canvas back", new Condition() {
            public boolean holds() {
                return display().getCurrent() == GameCanvas.instance;
            }
        });
    }

    /** A tap in the middle of a text field, which opens its editor. */
    static void tapField(ChatBox field) throws InterruptedException {
        // The field's middle, from its x, y, width and height.
        tap(field.x + field.width / 2, field.y + field.height / 2);
    }

    /** The text of the open message dialog (its lines joined by spaces), or null when none is open. */
    static String dialogText() throws Exception {
        Object dialog = GameCanvas.currentDialog;
        // Only a ChatBubble counts as a message dialog; any other open dialog reads as null.
        if (!(dialog instanceof ChatBubble)) {
            return null;
        }
        java.lang.reflect.Field field = ChatBubble.class.getDeclaredField("lines");
        field.setAccessible(true);
        String[] lines = (String[]) field.get(dialog);
        StringBuffer text = new StringBuffer();
        // Each line is trimmed and joined with one space; a null lines array gives an empty
        // string.
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i].trim());
        }
        return text.toString();
    }

    /** Waits until the dialog shows the text. */
    static void waitForDialog(final String text) throws Exception {
        waitFor("the message \"" + text + "\"", new Condition() {
            public boolean holds() {
                try {
                    // An exact match; a reflection failure counts as not yet shown.
                    return text.equals(dialogText());
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    static boolean atLoginForm() {
        // All three must hold: the login screen is current and exists, and the canvas rather than
        // an editor is on the display.
        return GameCanvas.currentScreen == LoginScreen.instance && LoginScreen.instance != null
                && display().getCurrent() == GameCanvas.instance;
    }

    /**
     * A stand-in on two free ports below the system's range of ephemeral ports (an outgoing
     * connection never takes them, so a restart finds them free).
     */
    private static StandInServer startServer() throws Exception {
        java.util.Random random = new java.util.Random();
        for (int attempt = 0; ; attempt++) {
            // Even ports from 20000 to 31998, each with the next odd port: game port first, HTTP
            // port second.
            int port = 20000 + 2 * random.nextInt(6000);
            StandInServer fresh = new StandInServer(port, port + 1);
            try {
                fresh.start();
                return fresh;
            } catch (java.io.IOException e) {
                // A failed start is stopped so that anything it bound is let go; the 51st failure
                // is rethrown.
                fresh.stop();
                if (attempt == 50) {
                    throw e;
                }
            }
        }
    }

    /**
     * Remembered by stopServer so that restartServer can bind the same ports.
     */
    private static int gamePort;
    private static int httpPort;

    /** Stops the stand-in: its connections drop, as when the server goes away. */
    static synchronized void stopServer() {
        if (server != null) {
            gamePort = server.gamePort();
            httpPort = server.httpPort();
            server.stop();
            server = null;
        }
    }

    /**
     * Starts a fresh stand-in on the ports of the stopped one, where the game (which asks for the
     * server list once) looks for it.
     */
    static synchronized void restartServer() throws Exception {
        for (int attempt = 0; server == null; attempt++) {
            StandInServer fresh = new StandInServer(gamePort, httpPort);
            try {
                fresh.start();
                server = fresh;
            } catch (java.io.IOException e) {
                fresh.stop();
                if (attempt == 25) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Brings the login form up with no message over it: from any other screen by dropping the
     * connection (restartServer: the game goes back to the form), then OK on a message left open.
     */
    static void toLoginForm() throws Exception {
        start();
        if (!atLoginForm()) {
            stopServer();
            waitFor("the login form", new Condition() {
                public boolean holds() {
                    return atLoginForm();
                }
            });
        }
        restartServer();
        // Up to five fire presses close messages left over the form; one still open after that
        // fails the test.
        for (int i = 0; i < 5 && GameCanvas.currentDialog != null; i++) {
            press(FIRE);
        }
        if (GameCanvas.currentDialog != null) {
            throw new AssertionError("a dialog stays open over the login form: " + dialogText());
        }
    }

    /** Types the name and password into the login form and presses its Login key. */
    static void submitLogin(String user, String password) throws Exception {
        toLoginForm();
        tapField(LoginScreen.instance.usernameField);
        type(user);
        tapField(LoginScreen.instance.passwordField);
        type(password);
        press(SOFT_LEFT);
    }

    /**
     * Logs in from wherever the game is and waits for the main menu, its panel open (the menu
     * takes no key while its panel opens or closes).
     */
    static void login(String user, String password) throws Exception {
        submitLogin(user, password);
        // Waits for the menu with no message over it, then for its panel to stop moving.
        waitFor("the main menu after login", new Condition() {
            public boolean holds() {
                return GameMenu.instance != null && GameCanvas.currentScreen == GameMenu.instance
                        && GameCanvas.currentDialog == null;
            }
        });
        menuAtRest();
    }

    /**
     * Waits until the main menu's panel has finished opening or closing, or another screen took
     * over from the menu.
     */
    static void menuAtRest() throws InterruptedException {
        waitFor("the menu panel at rest", new Condition() {
            public boolean holds() {
                try {
                    // Any other screen counts as at rest; a reflection failure, such as no
                    // GameMenu instance, counts as not yet.
                    return GameCanvas.currentScreen != GameMenu.instance
                            || !menuFlag("opening") && !menuFlag("closing");
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    private static boolean menuFlag(String name) throws Exception {
        java.lang.reflect.Field f = GameMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(GameMenu.instance);
    }

    /** A field of the object, whatever its access (the game's and the stand-in's state). */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The selected row of the main menu's open list. */
    static int menuSelected() throws Exception {
        java.lang.reflect.Field f = GameMenu.class.getDeclaredField("selected");
        f.setAccessible(true);
        return f.getInt(GameMenu.instance);
    }

    /** Moves the selection of the menu's open list to the row with the down key. */
    static void menuKeyTo(int row) throws Exception {
        // At most ten down presses; the row must then be the selected one.
        for (int i = 0; i < 10 && menuSelected() != row; i++) {
            press(DOWN);
        }
        assertEquals(row, menuSelected());
    }

    /**
     * Chooses a row of the menu's open list with the keys, once its panel is at rest: down to it,
     * fire, then waits for the panel (or the screen it opened) at rest.
     */
    static void chooseMenuRow(int row) throws Exception {
        menuAtRest();
        menuKeyTo(row);
        press(FIRE);
        menuAtRest();
    }

    /**
     * The main menu's join row (row 3) lists the areas (MenuScreen2), whose left key lists the
     * first area's rooms (RankingScreen), whose left key joins the selected one (LoginAction2).
     */
    static void joinFromRoomList() throws Exception {
        openRoomList();
        press(SOFT_LEFT);
    }

    /** The main menu's join row, then the first area: the room list, its first room selected. */
    static void openRoomList() throws Exception {
        // Row 3 lists the areas, and the left soft key there opens the first area's rooms.
        chooseMenuRow(3);
        waitFor("the areas", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == MenuScreen2.instance && GameCanvas.currentDialog == null;
            }
        });
        press(SOFT_LEFT);
        waitForRoomList();
    }

    /** Waits for the room list with no message over it. */
    static void waitForRoomList() throws InterruptedException {
        waitFor("the room list", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == RankingScreen.instance && GameCanvas.currentDialog == null;
            }
        });
    }

    /**
     * Presses a key whose action hands the link to the platform, which ends the game (the key's
     * release reaches a display whose MIDlet is gone); returns once the platform had the link and
     * the game has ended.
     */
    static void pressToPlatform(int key, final String link) throws Exception {
        final String[] requested = new String[1];
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text != null && text.indexOf(link) >= 0) {
                    requested[0] = text;
                }
            }
        });
        // The display access is fetched before the press, and a fixed 120 ms pause replaces taken,
        // as the game may end before another frame runs.
        DisplayAccess keys = displayAccess();
        keys.keyPressed(key);
        Thread.sleep(120);
        keys.keyReleased(key);
        waitFor("the platform request", new Condition() {
            public boolean holds() {
                return requested[0] != null;
            }
        });
        waitFor("the game to end", new Condition() {
            public boolean holds() {
                // Both are null once the game has ended.
                return GameCanvas.currentScreen == null && GameMenu.instance == null;
            }
        });
    }

    /**
     * Starts the MIDlet again once it has ended (its Exit, or a link handed to the platform, after
     * which MicroEmulator shows its empty launcher), and waits for the login form.
     */
    static synchronized void relaunch() throws Exception {
        // The same launch as start; TerrainMidlet's constructor points midlet at the new instance.
        Thread midlet = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "game.coreLG.TerrainMidlet"});
            }
        };
        midlet.start();
        waitFor("the login form of the game started again", new Condition() {
            public boolean holds() {
                return atLoginForm();
            }
        });
    }
}
