/*
 * Tests the login form against the emulator's server through Emulator: a good login, a refused
 * password, the remember box's effect on stored text, and a dropped connection. setRemember brings
 * the form up and sets the box before each login that depends on it. Results are read from static
 * state: GameCanvas.currentScreen, TerrainMidlet.player and the texts GameMath.loadText returns.
 * The connection test stops the server and restarts it, so later tests find it running again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import org.junit.Test;

/**
 * Login through the form against the stand-in: the main menu with the player's data, the
 * stand-in's refusal, the "remember" box, and a lost connection taking the game back to the form.
 */
public class LoginTest {

    /** Sets the form's remember box by tapping it when it is not as wanted. */
    private static void setRemember(boolean on) throws Exception {
        Emulator.toLoginForm();
        if ((LoginScreen.savePassword == 1) != on) {
            // The box toggles on each tap, so the tap is made only when the state differs. The
            // point is x 30, 44 pixels below the form's vertical centre (-60 + 104).
            Emulator.tap(30, GameCanvas.height / 2 - 60 + 104);
        }
        assertEquals(on ? 1 : 0, LoginScreen.savePassword);
    }

    @Test
    public void goodLoginOpensTheMenuWithThePlayersData() throws Exception {
        setRemember(true);
        PlayerData before = TerrainMidlet.player;
        Emulator.login("player1", "pass1");
        assertSame(GameMenu.instance, GameCanvas.currentScreen);
        PlayerData player = TerrainMidlet.player;
        // A login replaces the player object instead of updating the old one.
        assertNotSame(before, player);
        assertEquals("player1", player.name);
        assertEquals(1, player.dbId);
        // These values are the ones the server holds for player1.
        assertEquals(1000, player.money);
        assertEquals(100, player.gold);
        // Remembered: the next login form starts filled with these.
        assertEquals("player1", GameMath.loadText("caroun"));
        assertEquals("pass1", GameMath.loadText("caropass"));
    }

    @Test
    public void rememberOffClearsTheSavedLogin() throws Exception {
        setRemember(false);
        Emulator.login("player2", "pass2");
        assertEquals("player2", TerrainMidlet.player.name);
        // With remember off, empty texts are stored, so values saved by an earlier test do not
        // survive.
        assertEquals("", GameMath.loadText("caroun"));
        assertEquals("", GameMath.loadText("caropass"));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndKeepsTheForm() throws Exception {
        Emulator.submitLogin("player1", "nope");
        Emulator.waitForDialog("Wrong password.");
        // Waits briefly, then checks that the form stayed current under the refusal.
        Thread.sleep(300);
        assertSame(LoginScreen.instance, GameCanvas.currentScreen);
        assertEquals("Wrong password.", Emulator.dialogText());
        // The form is still usable: OK closes the message and the right password gets in.
        Emulator.login("player1", "pass1");
    }

    @Test
    public void lostConnectionGoesBackToTheLoginForm() throws Exception {
        Emulator.login("player1", "pass1");
        // Stopping the server drops the connection. The client must return to the form on its own,
        // with the lost-connection dialog.
        Emulator.stopServer();
        Emulator.waitFor("the login form after the connection dropped", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.atLoginForm();
            }
        });
        Emulator.waitForDialog(Strings.connectionLostText());
        // The stand-in is back on its port: logging in again works.
        Emulator.restartServer();
        Emulator.login("player1", "pass1");
    }
}
