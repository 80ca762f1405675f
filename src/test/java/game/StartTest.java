/*
 * Checks that a cold start shows the login form first and makes GameCanvas.instance the display's
 * current screen.
 */
package game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheLoginForm() throws Exception {
        Emulator.start();
        assertTrue(Emulator.firstScreen instanceof LoginScreen);
        assertSame(GameCanvas.instance, Emulator.display().getCurrent());
    }
}
