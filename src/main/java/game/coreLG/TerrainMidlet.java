/*
 * Starts and ends the game as a MIDP application. The static block registers index 13 with Static
 * as the class loads. startApp builds a Static to run every registered class's set-up hook, then
 * creates the player data, the sounds and the message and info screens. It makes the canvas
 * current, opens the login form and starts the canvas. destroyApp stops the canvas and runs every
 * clear hook, and exitApp calls it before telling the platform the MIDlet is gone.
 */
package game.coreLG;

import game.Action;
import game.InfoScreen;
import game.LoginScreen;
import game.MenuScreen;
import game.PlayerData;
import game.SoundManager;
import game.Static;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. On start it runs the class set-up hooks, shows the canvas and opens the login form;
 * it holds the local player's data, and gives the game exit, platformRequest and SMS sending.
 */
public final class TerrainMidlet extends MIDlet {

    /** The running MIDlet. */
    public static TerrainMidlet midlet;

    /** The local player (also its money, items and shop state), filled by the server's replies. */
    public static PlayerData player;
    /** Per character: the costume (alternative equipment) is worn. */
    public static boolean[] costumeActive = new boolean[16];

    /**
     * Created in startApp and used by destroyApp to run every clear hook; it stays null until the
     * first start, which is why destroyApp checks it.
     */
    private static Static registry;
    /**
     * Set on the first startApp so that a later startApp call (the platform calls it again after
     * pauseApp) keeps the running state; only clears sets it back to false.
     */
    private static boolean started;

    static {
        // Registers this class under index 13 while it loads, before startApp, so cinitAll's
        // passes include it.
        Static.regClass(13);
        cinitclone();
    }

    public TerrainMidlet() {
        // Kept for exitApp and the other static entry points; a MIDlet started again in the same
        // VM replaces it with the new instance.
        midlet = this;
    }

    protected final void startApp() {
        if (started) {
            return;
        }
        started = true;
        registry = new Static();
        // Every class registered by then has its set-up hook run (twice, see cinitAll) before any
        // object below is built.
        registry.cinitAll();
        player = new PlayerData();
        SoundManager.loadSounds();
        // The message box screen: the server's messages go into its list from the start.
        MenuScreen.instance = new MenuScreen();
        // The game information screen; its text comes from the server (InfoScreen.message, initMenu).
        InfoScreen.instance = new InfoScreen();
        // The canvas becomes the current displayable before the login form opens, and its loop is
        // started last, after the form is open.
        GameCanvas canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        LoginScreen.open();
        canvas.start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // The null checks keep this from failing when the platform destroys the MIDlet before
        // startApp has run.
        if (GameCanvas.instance != null) {
            GameCanvas.instance.stop();
        }
        if (registry != null) {
            registry.clearAll();
        }
    }

    /** Leaves the game. */
    public static void exitApp() {
        // MIDP's notifyDestroyed does not call destroyApp itself, so the canvas stop and the clear
        // hooks are run here first.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Sends text by SMS to url ("sms://number") on its own thread, then runs sent or failed.
     * This host has no messaging API (javax.wireless.messaging), so the sending fails.
     */
    public static void sendSms(final String text, final String url, final Action sent, final Action failed) {
        // Runs on a new thread so the caller gets control back at once; only failed is ever run,
        // and with a null failed nothing happens.
        new Thread() {
            public void run() {
                if (failed != null) {
                    failed.perform();
                }
            }
        }.start();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // destroyApp ran clearAll: a MIDlet started again in this VM sets everything up anew.
        started = false;
    }
}
