/*
 * Walks the top-up menu through simulated key presses: each test logs in, opens the menu as the
 * shop submenu's second row, picks rows with choose and answers input prompts with enter. Answers
 * arrive as dialogs from the server, so tests wait for the dialog text and check that the player's
 * money stayed the same or changed by the expected amount. The prompt text is read from the
 * dialog's private lines field by reflection.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import org.junit.Before;
import org.junit.Test;

/**
 * The top-up menu (InventoryScreen), opened by the shop's second row: its card rows ask their
 * values and the stand-in refuses the card (billing: unpaid), an empty value raises its alert,
 * an SMS purchase fails on this device, a gift code is the game's own, a link row goes to the
 * platform.
 */
public class TopUpTest {

    /** The stand-in's rows (server.TopUp.ROWS). */
    private static final int CARD = 0;
    /**
     * Row indexes counted from 0, which choose turns into that many down presses.
     */
    private static final int GIFT = 2;
    private static final int SMS = 3;
    private static final int LINK = 5;

    @Before
    public void topUpMenu() throws Exception {
        Emulator.login("player1", "pass1");
        // Main list: the shop, in; its second row, in.
        Emulator.chooseMenuRow(1);
        Emulator.chooseMenuRow(1);
        Emulator.waitFor("the top-up menu", new Emulator.Condition() {
            public boolean holds() {
                // Requiring no dialog waits until nothing covers the menu, so the first key press
                // reaches it.
                return GameCanvas.currentScreen == InventoryScreen.instance && GameCanvas.currentDialog == null;
            }
        });
    }

    /** Down to the row and its Select (fire). */
    private static void choose(int row) throws Exception {
        // The selection is expected to start at row 0, and the assertion catches a press that was
        // lost or wrapped.
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(row, InventoryScreen.instance.selectedIndex);
        Emulator.press(Emulator.FIRE);
    }

    /** The prompt open with its text: fire opens the phone's editor, the text goes in, then OK. */
    private static void enter(String prompt, String value) throws Exception {
        assertSame(GameCanvas.inputDialog, GameCanvas.currentDialog);
        assertEquals(prompt, lines(GameCanvas.inputDialog));
        // An empty value skips the editor, so OK submits an empty field, which is how the
        // empty-value alerts are raised.
        if (value.length() > 0) {
            Emulator.press(Emulator.FIRE);
            Emulator.type(value);
        }
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    private static String lines(MessageScreen prompt) throws Exception {
        java.lang.reflect.Field f = MessageScreen.class.getDeclaredField("lines");
        f.setAccessible(true);
        // Only the first line is compared, so each prompt is expected to fit on one line.
        return ((String[]) f.get(prompt))[0];
    }

    @Test
    public void cardWithBothValuesReachesTheStandInAndShowsItsRefusal() throws Exception {
        assertEquals(6, InventoryScreen.instance.items.size());
        assertEquals("Phone card A", ((String[]) InventoryScreen.instance.items.elementAt(CARD))[0]);
        int money = TerrainMidlet.player.money;
        choose(CARD);
        enter("Card code", "123456789");
        enter("Serial number", "10000001");
        Emulator.waitForDialog("Card not accepted: unpaid.");
        Emulator.press(Emulator.FIRE);
        assertSame(InventoryScreen.instance, GameCanvas.currentScreen);
        // The refused card leaves money as it was.
        assertEquals(money, TerrainMidlet.player.money);
        // Close: back to the menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertSame(GameMenu.instance, GameCanvas.currentScreen);
    }

    @Test
    public void emptyValuesRaiseTheirAlertsAndAskAgain() throws Exception {
        choose(CARD);
        enter("Card code", "");
        assertEquals(Strings.codeEmptyText(), Emulator.dialogText());
        Emulator.press(Emulator.FIRE);
        enter("Card code", "123456789");
        enter("Serial number", "");
        assertEquals(Strings.cardEmptyText(), Emulator.dialogText());
        Emulator.press(Emulator.FIRE);
        assertSame(GameCanvas.inputDialog, GameCanvas.currentDialog);
        assertEquals("Serial number", lines(GameCanvas.inputDialog));
        // Cancel of the second prompt closes it; nothing was sent, so no answer comes.
        Emulator.press(Emulator.SOFT_LEFT);
        // The pause gives any late reply time to open a dialog before asserting that none did.
        Thread.sleep(300);
        assertEquals(null, GameCanvas.currentDialog);
        assertSame(InventoryScreen.instance, GameCanvas.currentScreen);
    }

    @Test
    public void smsPurchasesFailOnThisDevice() throws Exception {
        // The first asks the device (allowed), the second sends at once: both fail here.
        choose(SMS);
        Emulator.waitForDialog(Strings.requestFailedText());
        Emulator.press(Emulator.FIRE);
        // Down moves from the SMS row to the next one, the purchase that sends at once.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog(Strings.requestFailedText());
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void giftCodeGivesItsRewardOnceAndOthersAreRefused() throws Exception {
        int money = TerrainMidlet.player.money;
        choose(GIFT);
        enter("Gift code", "welcome");
        Emulator.waitForDialog("Gift code accepted: +500 money.");
        // The reward is applied when the server's answer is handled, so the balance is polled
        // rather than asserted.
        final int rewarded = money + 500;
        Emulator.waitFor("the new balance", new Emulator.Condition() {
            public boolean holds() {
                return TerrainMidlet.player.money == rewarded;
            }
        });
        Emulator.press(Emulator.FIRE);
        String[] refused = {"welcome", "nosuchcode"};
        for (int i = 0; i < refused.length; i++) {
            // Fire reopens the gift row, which is still selected; welcome is tried a second time
            // to show it pays only once.
            Emulator.press(Emulator.FIRE);
            enter("Gift code", refused[i]);
            Emulator.waitForDialog("Gift code not valid.");
            Emulator.press(Emulator.FIRE);
        }
        // After one accepted and two refused codes, money is up by exactly 500.
        assertEquals(money + 500, TerrainMidlet.player.money);
    }

    @Test
    public void linkRowHandsItsLinkToThePlatform() throws Exception {
        try {
            for (int i = 0; i < LINK; i++) {
                Emulator.press(Emulator.DOWN);
            }
            // Fire on the link row is expected to hand the link to the platform rather than show
            // anything in the game.
            Emulator.pressToPlatform(Emulator.FIRE, "http://example.com/topup");
        } finally {
            // If the hand-off left the canvas with no screen, the game is relaunched so that later
            // tests start from a running game.
            if (GameCanvas.currentScreen == null) {
                Emulator.relaunch();
            }
        }
    }
}
