/*
 * Exercises the three buying screens through simulated key presses, checking the player's balances
 * and owned counts after each purchase or refusal. Each test logs in, opens a screen through
 * openShop, which picks the main menu's shop row and then enterShop's row, and then steers by key
 * presses. Balances change only when the server's reply is handled, so results are read through
 * waitFor, which polls value until the expected number shows. Values that must stay unchanged
 * after a refusal are asserted directly.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import org.junit.Before;
import org.junit.Test;

/**
 * The shops, opened from the main menu's shop row and bought from with the keys, against the
 * stand-in's catalogue (stubs/server/Shop.java) and an account with 1000 coin, 100 gold, 50 gems.
 */
public class ShopTest {

    private static final int LEFT = 52;
    private static final int RIGHT = 54;
    private static final int DOWN = 56;

    @Before
    public void loggedIn() throws Exception {
        Emulator.login("player1", "pass1");
    }

    /** The shop row of the main menu, then the row of its submenu; waits for the screen. */
    private static void openShop(int row) throws Exception {
        Emulator.chooseMenuRow(1);
        enterShop(row);
    }

    /** A row of the shop submenu (0 shop, 2 equipment, 3 items; 1 is the top-up); waits for its screen. */
    private static void enterShop(final int row) throws Exception {
        Emulator.chooseMenuRow(row);
        Emulator.waitFor("the shop's screen", new Emulator.Condition() {
            public boolean holds() {
                // Row 0 maps to ShopScreen, row 2 to ItemListScreen2 and every other row to
                // ItemListScreen3, so only 0, 2 and 3 are meant here. The null check covers a
                // screen not yet created, and requiring no dialog waits out anything still shown
                // over the screen.
                Screen screen = row == 0 ? (Screen) ShopScreen.instance
                        : row == 2 ? (Screen) ItemListScreen2.instance : ItemListScreen3.instance;
                return screen != null && GameCanvas.currentScreen == screen && GameCanvas.currentDialog == null;
            }
        });
    }

    /** Fire on the confirmation, then waits for the stand-in's answer. */
    private static void confirmAndWaitFor(String answer) throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog(answer);
        Emulator.press(Emulator.FIRE);
    }

    /** Waits until coin, gold, gems or "item<type>" (the shop's owned count) is the value. */
    private static void waitFor(final String what, final int expected) throws Exception {
        Emulator.waitFor(what + " " + expected, new Emulator.Condition() {
            public boolean holds() {
                return value(what) == expected;
            }
        });
    }

    private static int value(String what) {
        PlayerData p = TerrainMidlet.player;
        // Any name other than coin, gold and gems must be item followed by a number. For example,
        // item14 gives substring 14, so the count comes from ShopScreen.itemAt(14).maxCount; any
        // other name throws NumberFormatException.
        return what.equals("coin") ? p.coin : what.equals("gold") ? p.gold : what.equals("gems") ? p.gems
                : ShopScreen.itemAt(Integer.parseInt(what.substring(4))).maxCount;
    }

    @Test
    public void shopBuysOneThenSeveralWithEachCurrencyFromTheFireAndBuyKeys() throws Exception {
        openShop(0);
        // Item 2: 120 coin or 2 gold. Fire (the third command) opens the quantity, fire again pays.
        Emulator.press(RIGHT);
        Emulator.press(RIGHT);
        assertSame(ShopScreen.itemAt(2), ShopScreen.selectedItem());
        Emulator.press(Emulator.FIRE);
        assertEquals(true, ShopScreen.instance.selecting);
        Emulator.press(Emulator.FIRE);
        // Both prices: the popup asks the currency; its first row is coin.
        Emulator.press(Emulator.FIRE);
        // 1000 - 120 = 880 coin, and gold stays at 100 because only one currency is charged.
        waitFor("coin", 880);
        waitFor("item2", 1);
        assertEquals(100, TerrainMidlet.player.gold);
        // Three with gold, through the buy command.
        Emulator.press(Emulator.SOFT_LEFT);
        // Each right press raises the quantity by one, from 1 to 3, as the next assertion
        // confirms.
        Emulator.press(RIGHT);
        Emulator.press(RIGHT);
        assertEquals(3, ShopScreen.quantity);
        Emulator.press(Emulator.SOFT_LEFT);
        // Down moves the currency popup from its first row, coin, to gold.
        Emulator.press(DOWN);
        Emulator.press(Emulator.FIRE);
        // Three at 2 gold each: 100 - 6 = 94 gold, and the owned count goes from 1 to 4.
        waitFor("gold", 94);
        waitFor("item2", 4);
        assertEquals(880, TerrainMidlet.player.coin);
        // Item 15 (250 coin only) five times is past the 880 coin held: refused, nothing changes.
        for (int i = 0; i < 3; i++) {
            Emulator.press(LEFT);
        }
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 4; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        // Five at 250 coin is 1250, past 880, so the refusal dialog comes and both coin and the
        // count of item 15 stay as they were.
        Emulator.waitForDialog(Strings.notEnoughMoney());
        Emulator.press(Emulator.FIRE);
        assertEquals(880, TerrainMidlet.player.coin);
        assertEquals(0, ShopScreen.itemAt(15).maxCount);
        // Item 14 (240 coin or 8 gold) five times with gold: only the gold is checked, not the
        // 1200 coin that the player lacks. The right key first closes the quantity.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(LEFT);
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 4; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(DOWN);
        Emulator.press(Emulator.FIRE);
        // Five at 8 gold is 40, so 94 - 40 = 54, and coin stays at 880.
        waitFor("gold", 54);
        waitFor("item14", 5);
        assertEquals(880, TerrainMidlet.player.coin);
    }

    @Test
    public void itemShopListsItsGoodsAndSellsInQuantity() throws Exception {
        openShop(3);
        // The item shop lists six goods, and the health pack is selected first.
        assertEquals(6, ItemListScreen3.instance.entries.size());
        // Health pack, 10 gold, stackable: select opens the quantity, three, then buy with gold.
        assertEquals("Health pack", ItemListScreen3.instance.currentItem().name);
        Emulator.press(Emulator.FIRE);
        Emulator.press(RIGHT);
        Emulator.press(RIGHT);
        assertEquals(3, ItemListScreen3.instance.repeat);
        Emulator.press(Emulator.SOFT_LEFT);
        // Three at 10 gold: 100 - 30 = 70.
        confirmAndWaitFor("Bought 3 x Health pack for 30 gold.");
        assertEquals(70, TerrainMidlet.player.gold);
        // A quantity brought down to 0 is sent as 0: the stand-in buys nothing.
        Emulator.press(LEFT);
        Emulator.press(LEFT);
        Emulator.press(LEFT);
        assertEquals(0, ItemListScreen3.instance.repeat);
        Emulator.press(Emulator.SOFT_LEFT);
        confirmAndWaitFor("Nothing bought: the quantity is 0.");
        // The crown (500 gold or 60 gems) with gold is past the 70 held: refused, nothing changes.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(DOWN);
        assertEquals("Crown", ItemListScreen3.instance.currentItem().name);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        // 500 gold is more than the 70 left, so gold and the 50 gems are unchanged.
        confirmAndWaitFor("Not enough gold: 500 needed, 70 held.");
        assertEquals(70, TerrainMidlet.player.gold);
        assertEquals(50, TerrainMidlet.player.gems);
    }

    @Test
    public void equipmentShopShowsThePlayersClassAndSellsForGemsOrRefuses() throws Exception {
        openShop(2);
        // filteredCount is private, so reflection reads how many goods the screen shows after
        // filtering by class.
        java.lang.reflect.Field shown = ItemListScreen2.class.getDeclaredField("filteredCount");
        shown.setAccessible(true);
        // Five of the six goods are for class 0, the player's (one of them for every class).
        assertEquals(5, shown.getInt(ItemListScreen2.instance));
        // Steel armour sells for 5 gems only: its command is the upgrade, asked first.
        Emulator.press(RIGHT);
        assertEquals("Steel armour", ItemListScreen2.instance.current.name);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        // 50 - 5 = 45 gems.
        Emulator.waitForDialog("Bought 1 x Steel armour for 5 gems.");
        Emulator.press(Emulator.FIRE);
        assertEquals(45, TerrainMidlet.player.gems);
        // The dragon gun (900 gold or 90 gems): buy with gold from the menu, refused.
        Emulator.press(RIGHT);
        Emulator.press(RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        // This test spent no gold, so 100 is held against the 900 asked and the purchase is
        // refused; gems stay at 45 after the armour.
        Emulator.waitForDialog("Not enough gold: 900 needed, 100 held.");
        Emulator.press(Emulator.FIRE);
        assertEquals(100, TerrainMidlet.player.gold);
        assertEquals(45, TerrainMidlet.player.gems);
    }
}
