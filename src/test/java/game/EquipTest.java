/*
 * JUnit tests that drive the game's equipment panel, its item list and the class carousel with
 * simulated key presses, then check both the game's state and the fields of the account held by
 * Emulator.server. Each test logs in a fresh account through loginNew, or logs in an existing one,
 * and enters a screen with play, which waits for the screen and one frame before any key is sent.
 * Helpers read and write the server's account objects by reflection, so a test can change the
 * server's balance behind the game's back and see a refusal. Key order matters throughout: popups,
 * questions and messages must be waited for before the next key press.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/**
 * The equipment panel (EquipPanel), the equipment list it opens (ItemListScreen) and the class
 * carousel (UpgradeCarousel), from Play's submenu, against the items, classes and figures the
 * stand-in keeps for a new account of each test. A new account owns: the worn parts 100..104 of
 * class 0, a better part 110 (slot 0), an expired one 111, a spare 112, a costume 113, five gems
 * (material 0) and two gift boxes (material 1); classes 0..2.
 */
public class EquipTest {

    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int UPGRADE = 2;
    private static final int EQUIPMENT = 4;

    /**
     * Counts accounts made in this JVM, so every loginNew gets a new name ("equip1", "equip2", …)
     * even when tests share one server.
     */
    private static int accounts;

    // --- the stand-in's account, read and set as the server keeps it ---

    private static int getInt(Object o, String name) throws Exception {
        // Casting to Number accepts any boxed numeric field (byte, short, int, long) and widens or
        // narrows it to int.
        return ((Number) Emulator.field(o, name)).intValue();
    }

    private static void set(Object o, String name, int value) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones, and setInt throws IllegalArgumentException on a field an int cannot widen to, such
        // as a short or byte.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    /** The account's part or material of that id (a material's id is its type), or null. */
    private static Object piece(Object account, int id) throws Exception {
        // A linear scan of the raw list returns the first piece whose id matches, so materials are
        // looked up by their type, like gems with 0 or boxes with 1.
        List pieces = (List) Emulator.field(Emulator.field(account, "gear"), "pieces");
        for (int i = 0; i < pieces.size(); i++) {
            if (getInt(pieces.get(i), "id") == id) {
                return pieces.get(i);
            }
        }
        return null;
    }

    /** Logs a new account in with the given gold and gems and waits for the main menu. */
    private static Object loginNew(int gold, int gems) throws Exception {
        Emulator.toLoginForm();
        String name = "equip" + ++accounts;
        // The account is created and given its balances before login, so the figures the game
        // first receives are the ones set here.
        Object account = Emulator.server.addAccount(name, "pw");
        set(account, "gold", gold);
        set(account, "gems", gems);
        Emulator.login(name, "pw");
        return account;
    }

    // --- the game's menu ---

    private static int menuInt(String name) throws Exception {
        return getInt(GameMenu.instance, name);
    }

    private static void waitForScreen(final Object screen) throws Exception {
        Emulator.waitFor("the screen " + screen, new Emulator.Condition() {
            public boolean holds() {
                // Both are required, so a screen still covered by a dialog does not count as
                // reached.
                return GameCanvas.currentScreen == screen && GameCanvas.currentDialog == null;
            }
        });
        Emulator.menuAtRest();
    }

    /** Play (the main list's first row) > the row, with the keys; waits for the screen it opens. */
    private static void play(int row, Object screen) throws Exception {
        waitForScreen(GameMenu.instance);
        // A currentMenu of 0 means the main list is showing, and FIRE on its first row opens Play.
        // Any other value is taken to mean the submenu is already up, as it is after leaving the
        // panel.
        if (menuInt("currentMenu") == 0) {
            Emulator.press(Emulator.FIRE);
            Emulator.menuAtRest();
        }
        Emulator.menuKeyTo(row);
        Emulator.press(Emulator.FIRE);
        waitForScreen(screen);
        // Its first frame: EquipPanel counts its parts in update, after the frame's keys (a key
        // before that wraps the selection on a count of none).
        Emulator.frames(1);
    }

    private static void presses(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Emulator.press(key);
        }
    }

    /** The popup's entry of that index, chosen with the keys. */
    private static void choose(int entry) throws Exception {
        // The assertion fails at once if no popup opened, instead of letting the DOWN presses move
        // the screen underneath.
        assertTrue(GameCanvas.popupMenu.visible);
        // The entry index is also the number of DOWN presses from the popup's first entry.
        presses(Emulator.DOWN, entry);
        Emulator.press(Emulator.FIRE);
    }

    /** Waits for the question, a price in one word that the dialog may break over two lines. */
    private static void asked(final String text) throws Exception {
        Emulator.waitFor("the question \"" + text + "\"", new Emulator.Condition() {
            public boolean holds() {
                try {
                    String shown = Emulator.dialogText();
                    // Spaces are stripped only from the shown text, so the expected text must
                    // itself contain no spaces, or it will never match and the wait times out.
                    return shown != null && shown.replace(" ", "").equals(text);
                } catch (Exception e) {
                    // A failed read counts as not yet shown, so waitFor keeps polling.
                    return false;
                }
            }
        });
    }

    /** Waits for the message and closes it with OK. */
    private static void answered(String text) throws Exception {
        Emulator.waitForDialog(text);
        Emulator.press(Emulator.FIRE);
    }

    private static Item worn(int slot) {
        // parts is indexed by slot, so slot 0 is the part the better part 110 replaces.
        return TerrainMidlet.player.equipSet.parts[slot];
    }

    // --- one test a job ---

    @Test
    public void panelShowsTheOutfitSavesAChangeAndAsksBeforeLeavingUnsaved() throws Exception {
        Object account = loginNew(100, 0);
        play(EQUIPMENT, EquipPanel.instance);
        EquipPanel panel = EquipPanel.instance;
        // The grid: class 0's nine parts; the outfit: the worn ones, known by their ids.
        assertEquals(9, panel.equips.size());
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(100 + slot, worn(slot).groupId);
        }
        // Part 110 (the sixth) on for a look, then the centre key: the question, and Save.
        presses(RIGHT, 5);
        assertEquals(110, panel.getSelectedEquip().groupId);
        // The right soft key puts the part on locally. Only slot 0 changes, and nothing reaches
        // the server until Save.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(110, worn(0).groupId);
        assertEquals(101, worn(1).groupId);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog(Strings.saveChangesText());
        Emulator.press(Emulator.SOFT_LEFT);
        waitForScreen(GameMenu.instance);
        // After Save, the server's table for set 0 holds 1 at slot 0, and the worn flags have
        // moved from part 100 to part 110.
        assertEquals(1, ((short[][]) Emulator.field(account, "sets"))[0][0]);
        assertTrue(((Boolean) Emulator.field(piece(account, 110), "worn")).booleanValue());
        assertFalse(((Boolean) Emulator.field(piece(account, 100), "worn")).booleanValue());
        assertEquals(110, worn(0).groupId);

        // In again: part 100 on for a look, the question, and Don't save: nothing is kept and
        // the outfit is back as it was.
        play(EQUIPMENT, EquipPanel.instance);
        // The panel reopens with its first part selected, which is now the unworn 100.
        assertEquals(100, panel.getSelectedEquip().groupId);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(100, worn(0).groupId);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog(Strings.saveChangesText());
        // On the save question, the right soft key is Don't save. The server keeps 1 and slot 0
        // reverts to 110.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen(GameMenu.instance);
        assertEquals(1, ((short[][]) Emulator.field(account, "sets"))[0][0]);
        assertEquals(110, worn(0).groupId);
        // Nothing changed: the centre key leaves at once.
        play(EQUIPMENT, EquipPanel.instance);
        // With no change made, FIRE leaves without raising the save question.
        Emulator.press(Emulator.FIRE);
        waitForScreen(GameMenu.instance);
    }

    @Test
    public void renewIsPaidOrRefusedAndTheCostumeGoesOnAndOff() throws Exception {
        Object account = loginNew(100, 0);
        play(EQUIPMENT, EquipPanel.instance);
        EquipPanel panel = EquipPanel.instance;
        // The expired part 111 (the seventh): its menu offers Renew first.
        presses(RIGHT, 6);
        Item expired = panel.getSelectedEquip();
        assertEquals(111, expired.groupId);
        assertEquals(0, expired.daysLeft);
        set(account, "coin", 50);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(3, GameCanvas.popupMenu.items.size());
        choose(0);
        answered("Not enough coin to renew.");
        assertEquals(0, expired.daysLeft);
        set(account, "coin", 1000);
        Emulator.press(Emulator.SOFT_LEFT);
        choose(0);
        answered("Renewed for 30 days.");
        assertEquals(30, expired.daysLeft);
        assertEquals(30, getInt(piece(account, 111), "days"));
        // With 1000 coin, the renewal takes 100 (1000 → 900) and sets 30 days both in the game and
        // on the server.
        assertEquals(900, TerrainMidlet.player.coin);
        // Renewed, its menu has Info and Start only.
        Emulator.press(Emulator.SOFT_LEFT);
        // Once it is renewed, the menu has no Renew entry. The right soft key below closes it
        // without choosing.
        assertEquals(2, GameCanvas.popupMenu.items.size());
        Emulator.press(Emulator.SOFT_RIGHT);

        // The costume 113: on (its part in slot 1 of the costume set), then off again.
        presses(RIGHT, 2);
        assertEquals(113, panel.getSelectedEquip().groupId);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the costume on", new Emulator.Condition() {
            public boolean holds() {
                return TerrainMidlet.costumeActive[0];
            }
        });
        // The costume set's slot 1 becomes 2, and the server's altSets and costumeActive must
        // agree with the game.
        assertEquals(2, TerrainMidlet.player.altSets[0][1]);
        assertEquals(2, ((short[][]) Emulator.field(account, "altSets"))[0][1]);
        assertTrue(((boolean[]) Emulator.field(Emulator.field(account, "gear"), "costumeActive"))[0]);
        // A frame drawn with it: the panel takes the worn costume's id in its update, after the keys.
        Emulator.frames(1);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the costume off", new Emulator.Condition() {
            public boolean holds() {
                return !TerrainMidlet.costumeActive[0];
            }
        });
        assertFalse(((boolean[]) Emulator.field(Emulator.field(account, "gear"), "costumeActive"))[0]);
        // The costume toggle raises no save question here, so FIRE goes straight back to the menu.
        Emulator.press(Emulator.FIRE);
        waitForScreen(GameMenu.instance);
    }

    /** From the panel: Menu > Start, the list of every item; its selection back at the first. */
    private static ItemListScreen openList() throws Exception {
        play(EQUIPMENT, EquipPanel.instance);
        Emulator.press(Emulator.SOFT_LEFT);
        // Part 100 is selected and not expired, so its menu is Info then Start, and entry 1 is
        // Start.
        choose(1);
        waitForScreen(ItemListScreen.instance);
        return ItemListScreen.instance;
    }

    /** Selects the item of that id with the right key, marks it with the centre key. */
    private static void mark(ItemListScreen list, int id) throws Exception {
        // Up to 20 RIGHT presses are made. The FIRE after the loop always marks whatever is then
        // selected.
        for (int i = 0; i < 20 && list.getSelectedItem().groupId != id; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void listSellsAPartButNotAWornOneSetsGemsAndOpensABox() throws Exception {
        Object account = loginNew(100, 0);
        ItemListScreen list = openList();
        assertEquals(16, list.items.size());
        // Part 112 marked, Menu > the action: the stand-in's question, Yes: sold.
        mark(list, 112);
        Emulator.press(Emulator.SOFT_LEFT);
        choose(0);
        Emulator.waitForDialog("Sell 1 part(s) for 200 money?");
        Emulator.press(Emulator.SOFT_LEFT);
        answered("Sold 1 part(s).");
        // The sold part is gone from the server, from the panel's lookup and from the list: 16 →
        // 15 entries.
        assertNull(piece(account, 112));
        assertNull(EquipPanel.instance.findById(112));
        assertEquals(15, list.items.size());
        // The sale adds the quoted 200 to the game's money, which now reads 1200.
        assertEquals(1200, TerrainMidlet.player.money);
        // The worn part 100 is not sold.
        mark(list, 100);
        Emulator.press(Emulator.SOFT_LEFT);
        choose(0);
        Emulator.waitForDialog("Sell 1 part(s) for 200 money?");
        Emulator.press(Emulator.SOFT_LEFT);
        // The server refuses the worn part after the question, so the list keeps its 15 entries.
        answered("Nothing sold: a worn part is not sold.");
        assertNotNull(piece(account, 100));
        assertEquals(15, list.items.size());

        // Two of the five gems (the quantity picker: right adds one, the right soft key closes
        // it) and part 110 marked: the price asked, Yes: set.
        mark(list, 0);
        assertTrue(list.detailVisible);
        Emulator.press(RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(list.detailVisible);
        mark(list, 110);
        Emulator.press(Emulator.SOFT_LEFT);
        choose(0);
        Emulator.waitForDialog("Set 2 gem(s) for 100 coin?");
        Emulator.press(Emulator.SOFT_LEFT);
        answered("The gems are set.");
        // 5 gems less the 2 set leaves a stack of 3. Part 110 now counts 2 gems, here and on the
        // server, and 100 coin is taken (1000 → 900).
        assertEquals(3, list.findItemByKey(0).stack);
        assertEquals(2, list.findItemByKey(110).count);
        assertEquals(2, getInt(piece(account, 110), "gemCount"));
        assertEquals(900, TerrainMidlet.player.coin);

        // A gift box: Menu > its second entry (the note's use): one box less, one gem more.
        for (int i = 0; i < 20 && list.getSelectedItem().groupId != 1; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(Emulator.SOFT_LEFT);
        choose(1);
        answered("You got 1 Gem.");
        // Opening one box leaves 1 of 2 and adds a gem: 3 → 4, also on the server.
        assertEquals(1, list.findItemByKey(1).stack);
        assertEquals(4, list.findItemByKey(0).stack);
        assertEquals(4, getInt(piece(account, 0), "stack"));
        // Close: back to the panel, which no longer lists the part sold.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen(EquipPanel.instance);
        // Back on the panel, part 112 no longer counts among the parts: 9 → 8.
        assertEquals(8, EquipPanel.instance.equips.size());
        Emulator.press(Emulator.FIRE);
        waitForScreen(GameMenu.instance);
    }

    /** Moves the carousel to the class with the right key and opens its centre command. */
    private static void centre(int c) throws Exception {
        // selected is static on UpgradeCarousel, so the loop stops on the class index itself,
        // after at most 10 presses.
        for (int i = 0; i < 10 && UpgradeCarousel.selected != c; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void carouselBuysWithEitherCurrencyIsRefusedWithoutTheMoneyAndSelects() throws Exception {
        // player2's stand-in account, with its 1200 gold and 50 gems.
        Emulator.login("player2", "pass2");
        assertEquals(1200, TerrainMidlet.player.gold);
        // The server's accounts map is keyed by user name.
        Object account = ((java.util.Map) Emulator.field(Emulator.server, "accounts")).get("player2");
        play(UPGRADE, UpgradeCarousel.instance);
        // The test holds the server's own array and relies on the server updating it in place, so
        // later assertions see each purchase.
        byte[] kept = (byte[]) Emulator.field(Emulator.field(account, "gear"), "classLocked");
        assertEquals(0, UpgradeCarousel.locked[3]);
        // Class 3 for gold, while the stand-in holds less than the game last heard: refused.
        set(account, "gold", 0);
        centre(3);
        choose(0);
        asked(Strings.confirmPricePrompt() + "1000" + Strings.goldUnit());
        Emulator.press(Emulator.SOFT_LEFT);
        answered("Not enough gold.");
        assertEquals(0, UpgradeCarousel.locked[3]);
        assertEquals(0, kept[3]);
        // With the gold: bought, and the balance follows.
        set(account, "gold", 1200);
        // Class 3 is still selected, so FIRE reopens its command with the gold restored on the
        // server.
        Emulator.press(Emulator.FIRE);
        choose(0);
        Emulator.press(Emulator.SOFT_LEFT);
        answered("The class is yours.");
        assertEquals(1, UpgradeCarousel.locked[3]);
        assertEquals(1, kept[3]);
        // The purchase takes 1000 of 1200 gold, leaving 200.
        assertEquals(200, TerrainMidlet.player.gold);
        // Class 4 (gold only, 1500): the game refuses it for want of gold, nothing is sent.
        centre(4);
        asked(Strings.confirmPricePrompt() + "1500" + Strings.goldUnit());
        Emulator.press(Emulator.SOFT_LEFT);
        answered(Strings.notEnoughText());
        assertEquals(0, kept[4]);
        // Class 5 for 20 of the 50 gems.
        centre(5);
        // Entry 1 of the currency popup pays in gems. 50 − 20 leaves 30.
        choose(1);
        asked(Strings.confirmPricePrompt() + "20" + Strings.gemUnit());
        Emulator.press(Emulator.SOFT_LEFT);
        answered("The class is yours.");
        assertEquals(1, kept[5]);
        assertEquals(30, TerrainMidlet.player.gems);
        // Now owned, its centre command selects it: the game plays class 5.
        Emulator.press(Emulator.FIRE);
        waitForScreen(GameMenu.instance);
        assertEquals(5, TerrainMidlet.player.characterIndex);
        assertEquals(5, getInt(account, "characterIndex"));
        assertEquals(5, worn(0).category);
        // The equipment shop (shop > third row) then lists class 5's goods: the one sold to every class.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.menuAtRest();
        // The main list is walked down until its selection is row 1, the shop, before entering.
        for (int i = 0; i < 10 && menuInt("selected") != 1; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.menuAtRest();
        // Two DOWN presses from the shop's first row reach its third row, the equipment shop.
        presses(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the equipment shop", new Emulator.Condition() {
            public boolean holds() {
                return ItemListScreen2.instance != null && GameCanvas.currentScreen == ItemListScreen2.instance
                        && GameCanvas.currentDialog == null;
            }
        });
        assertEquals("Plain helmet", ItemListScreen2.instance.current.name);
        Emulator.press(Emulator.SOFT_LEFT);
        waitForScreen(GameMenu.instance);
        // Which classes are owned is the account's: bought for this one, not for another.
        assertEquals(1, classTable("player2", "pass2")[3]);
        assertEquals(0, classTable("player1", "pass1")[3]);
    }

    /** The owned classes the stand-in sends at a login of that account (a second connection). */
    private static byte[] classTable(String user, String password) throws Exception {
        SecondClient client = SecondClient.login(user, password);
        // The class table is read as exactly ten bytes, one per class index.
        byte[] locked = new byte[10];
        client.next(Network.CLASS_TABLE).readFully(locked);
        client.close();
        return locked;
    }
}
