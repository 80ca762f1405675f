/*
 * Drives the client through the emulator to check two screens against the server. The first is the
 * lucky wheel, reached through menu rows, where a charged press places the selected stake and the
 * server pays a drawn prize. The second is the gift box shown after a login with gifts, where
 * claiming one pays it and the next login lists one fewer. Helpers read the wheel's private fields
 * by reflection and poll with Emulator.waitFor until the server's answer reaches the client's
 * fields. The assertions rely on fresh accounts: player1 starts with 1000 coin and 100 gold, and
 * player3 has three gifts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import org.junit.Test;

/**
 * The lucky wheel (WheelScreen, from GameMenu's play submenu) and the gift box (ItemGridScreen,
 * offered after the login of an account with gifts: the stand-in's player3) against the stand-in.
 */
public class WheelTest {

    /**
     * Looks up a private field by name on the current wheel instance; an unknown name or a missing
     * instance throws, which the waiting conditions below count as not yet.
     */
    static Object wheelField(String name) throws Exception {
        java.lang.reflect.Field f = WheelScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(WheelScreen.instance);
    }

    /** Holds the pointer on the wheel long enough to charge the gauge past 20 (+5 a frame), then lets go. */
    static void charge() throws Exception {
        Emulator.displayAccess().pointerPressed(GameCanvas.width / 2, GameCanvas.height / 2);
        Emulator.taken();
        // Ten frames at five a frame bring the gauge to 50, well past the 20 a spin needs.
        Emulator.frames(10);
        Emulator.displayAccess().pointerReleased(GameCanvas.width / 2, GameCanvas.height / 2);
        Emulator.taken();
    }

    /**
     * Holds once the spin's answer has arrived: ten prizes listed, the bet key taken away
     * (leftCommand null), gold equal to the expected value and coin moved off the given value.
     * Passing -1 as coin lets any real balance pass.
     */
    static void waitForSpin(final int coin, final int gold) throws Exception {
        Emulator.waitFor("the stand-in's prize and balance", new Emulator.Condition() {
            public boolean holds() {
                try {
                    Vector prizes = (Vector) wheelField("prizes");
                    return prizes.size() == 10 && ((Screen) WheelScreen.instance).leftCommand == null
                            && TerrainMidlet.player.gold == gold && TerrainMidlet.player.coin != coin;
                } catch (Exception e) {
                    // Reflection failing while the screen is still being built counts as not yet,
                    // so waitFor keeps polling.
                    return false;
                }
            }
        });
    }

    static PrizeItem prize() throws Exception {
        // The drawn sector: the prizeIndex field used as an index into the prizes list.
        return (PrizeItem) ((Vector) wheelField("prizes")).elementAt(((Integer) wheelField("prizeIndex")).intValue());
    }

    @Test
    public void theWheelSpinsWithEachStakeStopsOnTheDrawnPrizeAndRefusesASpinWithoutMoney() throws Exception {
        Emulator.login("player1", "pass1");
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(6);
        RankTest.waitForScreen("the wheel", WheelScreen.class);
        assertEquals(1000, TerrainMidlet.player.coin);
        // The big stake (1000 coin): the stand-in takes it and pays the sector it draws.
        charge();
        // The big stake takes all 1000 coin and leaves the 100 gold, so the answer shows as coin
        // moving off 1000.
        waitForSpin(1000, 100);
        PrizeItem won = prize();
        // Coin ends at zero plus the prize when it is paid in coin (kind 1). For example, a
        // 300-coin prize leaves 300 and any other kind leaves 0.
        assertEquals(won.kind == 1 ? won.quantity : 0, TerrainMidlet.player.coin);
        // The wheel turns until it stops on that sector and shows its prize (the dialog's lines
        // are joined with spaces where it wrapped the text).
        final String shown = won.description.replaceAll(" ", "");
        // Up to four waits, since the wheel may turn for longer than one waitFor allows; only the
        // fourth timeout fails the test.
        for (int i = 0; i < 4; i++) {
            try {
                Emulator.waitFor("the prize shown", new Emulator.Condition() {
                    public boolean holds() {
                        try {
                            String text = Emulator.dialogText();
                            return text != null && shown.equals(text.replaceAll(" ", ""));
                        } catch (Exception e) {
                            return false;
                        }
                    }
                });
                break;
            } catch (AssertionError stillTurning) {
                if (i == 3) {
                    throw stillTurning;
                }
            }
        }
        // Closes the prize dialog before the next stake.
        Emulator.press(Emulator.FIRE);
        // Under 1000 coin now: the same stake is refused, and nothing changes.
        int coin = TerrainMidlet.player.coin;
        charge();
        // The refusal comes as a dialog that must be dismissed before the coin and bet state are
        // checked.
        Emulator.waitForDialog("Not enough coin for this stake.");
        Emulator.press(Emulator.FIRE);
        assertEquals(coin, TerrainMidlet.player.coin);
        assertFalse(WheelScreen.instance.betPlaced);
        // The centre's list picks the small stake (1 gold); the bet key, given back after a spin,
        // places it.
        Emulator.press(Emulator.FIRE);
        assertTrue(GameCanvas.popupMenu.visible);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(WheelScreen.instance.smallBet, WheelScreen.instance.selectedBet);
        Emulator.press(Emulator.SOFT_LEFT);
        // The small stake costs 1 gold, so gold goes from 100 to 99; -1 as coin accepts any coin
        // balance.
        waitForSpin(-1, 99);
        won = prize();
        // Coin is unchanged by a gold stake and grows only by a coin prize.
        assertEquals(coin + (won.kind == 1 ? won.quantity : 0), TerrainMidlet.player.coin);
    }

    static void waitForGiftBox(final String title) throws Exception {
        Emulator.waitFor("the gift box", new Emulator.Condition() {
            public boolean holds() {
                // Only the box's title label identifies it, so the count in the title tells which
                // login's list is shown.
                return GameCanvas.currentScreen == ItemGridScreen.instance && title.equals(ItemGridScreen.labels[0]);
            }
        });
    }

    @Test
    public void theGiftBoxListsTheGiftsClaimsOneThatLeavesTheListAndCloses() throws Exception {
        Emulator.submitLogin("player3", "pass3");
        // Three gifts on the account give the title "3 gifts for you".
        waitForGiftBox("3 gifts for you");
        ItemGridScreen box = ItemGridScreen.instance;
        // Slot 0 holds gift id 1 and slot 3 holds -1, so the gifts fill fewer than four slots.
        assertEquals(1, box.slotIds[0]);
        assertEquals(-1, box.slotIds[3]);
        // The first box: its gift (500 coin) is paid and shown.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the first gift", new Emulator.Condition() {
            public boolean holds() {
                // The claimed slot's label turns into the gift and the 500 coin lands on the 1000
                // already held.
                return "+500 coin".equals(ItemGridScreen.instance.slots[0].label) && TerrainMidlet.player.coin == 1500;
            }
        });
        // A box without a gift does not open.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // Nothing is awaited for a box that stays shut, so a fixed pause gives a wrong opening
        // time to show before slot 4 is checked as still empty.
        Thread.sleep(200);
        assertNull(box.slots[4]);
        // Done: the box turns read-only, and its back key leaves it for the menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the box done", new Emulator.Condition() {
            public boolean holds() {
                return ItemGridScreen.instance.readOnly;
            }
        });
        // Once read-only, the left soft key carries the back label instead of claiming.
        assertEquals(Strings.backLabel(), box.leftCommand.label);
        Emulator.press(Emulator.SOFT_LEFT);
        RankTest.waitForScreen("the menu", GameMenu.class);
        // The gift claimed has left the account's list: the next login (the menu's login row,
        // on the same stand-in) offers two.
        Emulator.chooseMenuRow(2);
        Emulator.press(Emulator.FIRE);
        Emulator.submitLogin("player3", "pass3");
        waitForGiftBox("2 gifts for you");
        // The first slot now holds gift 2, because gift 1 was claimed and removed.
        assertEquals(2, ItemGridScreen.instance.slotIds[0]);
    }
}
