package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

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

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;

    static StandInServer server;

    private Emulator() {
    }

    /** Starts the stand-in and the MIDlet, and waits for the first screen. */
    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new StandInServer(0, 0);
        server.start();
        System.setProperty("game.serverlist", "http://127.0.0.1:" + server.httpPort() + "/srvip/server.txt");
        Thread midlet = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "game.coreLG.TerrainMidlet"});
            }
        };
        midlet.start();
        waitFor("the login form", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen instanceof LoginScreen && display().getCurrent() == GameCanvas.instance;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to ten seconds for the condition; fails the test when it never holds. */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess(TerrainMidlet.midlet).getDisplayAccess();
    }

    static Display display() {
        return Display.getDisplay(TerrainMidlet.midlet);
    }

    /** Presses and releases a key, and gives the game loop a few frames to take it. */
    static void press(int keyCode) throws InterruptedException {
        displayAccess().keyPressed(keyCode);
        Thread.sleep(120);
        displayAccess().keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** A tap at (x, y). */
    static void tap(int x, int y) throws InterruptedException {
        displayAccess().pointerPressed(x, y);
        Thread.sleep(60);
        displayAccess().pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** Runs the command of the current displayable (a phone editor's OK, say). */
    static void command(Command command) {
        Displayable current = display().getCurrent();
        displayAccess().commandAction(command, current);
    }
}
