/*
 * Checks two GameMenu paths after a fresh login: buying levels from the item shop's level pack,
 * and picking a boss room's map in its gallery. Key presses and pointer taps go through Emulator.
 * waitForScreen and confirm poll the static GameCanvas state, because each purchase or map change
 * waits on the server. TerrainMidlet.player's gold and gems are read before buying and compared
 * afterwards. The key sequences depend on each list's selection carrying over from one step to the
 * next.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import org.junit.Before;
import org.junit.Test;

/**
 * The level list (the item shop's level pack, its special option) bought from in each mode, and
 * the room's map gallery, both driven from GameMenu with the keys and the pointer against the
 * stand-in (stubs/server/Levels.java, Rooms.java).
 */
public class LevelTest {

    /**
     * Key code passed to Emulator.press to move left in the gallery.
     */
    private static final int LEFT = 52;

    @Before
    public void loggedIn() throws Exception {
        // Every test starts from the main menu of a new login as player1.
        Emulator.login("player1", "pass1");
    }

    /** Waits for the level list (0), the menu (1) or the room (2), with no dialog over it. */
    private static void waitForScreen(String what, final int which) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() {
                // The instance is read again on every poll, because the screen may only exist once
                // it is shown.
                Object screen = which == 0 ? (Object) LevelSelectScreen.instance
                        : which == 1 ? (Object) GameMenu.instance : BattleScreen2.instance;
                // The null check stops a screen not yet created from matching a current screen
                // that is still null.
                return GameCanvas.currentScreen == screen && screen != null && GameCanvas.currentDialog == null;
            }
        });
    }

    /** Yes on the confirmation, then the stand-in's answer; its text is returned and closed. */
    private static String confirm() throws Exception {
        // FIRE answers yes. The test then waits for the server's answer, which starts with
        // "Bought" or "Not".
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the answer", new Emulator.Condition() {
            public boolean holds() {
                try {
                    // dialogText may throw while no dialog is up. That case counts as "not yet",
                    // so polling goes on.
                    String text = Emulator.dialogText();
                    return text != null && (text.startsWith("Bought") || text.startsWith("Not"));
                } catch (Exception e) {
                    return false;
                }
            }
        });
        String text = Emulator.dialogText();
        // Closes the answer, so the caller continues from the list beneath it.
        Emulator.press(Emulator.FIRE);
        return text;
    }

    @Test
    public void levelListScrollsAndBuysWithEitherCurrencyOrRefuses() throws Exception {
        // Main row 1 (shop), then its submenu row 3, opens the item shop.
        Emulator.chooseMenuRow(1);
        Emulator.chooseMenuRow(3);
        Emulator.waitFor("the item shop", new Emulator.Condition() {
            public boolean holds() {
                return ItemListScreen3.instance != null && GameCanvas.currentScreen == ItemListScreen3.instance;
            }
        });
        // Right to the level pack: its menu's first row is the special option.
        for (int i = 0; i < 6 && !"Level pack".equals(ItemListScreen3.instance.currentItem().name); i++) {
            Emulator.press(54);
        }
        assertEquals("Level pack", ItemListScreen3.instance.currentItem().name);
        // The left soft key opens the item's menu. FIRE takes its first row, the special option
        // that opens the level list.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        waitForScreen("the level list", 0);
        PlayerData p = TerrainMidlet.player;
        int gold = p.gold;
        int gems = p.gems;
        // Down to level 7 scrolls the list; up to level 3, sold for gems only: its command buys.
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        // scrollOffset is private, so it is read by reflection. It proves that six DOWN presses
        // from level 1 (reaching level 7) moved the view.
        java.lang.reflect.Field scroll = LevelSelectScreen.class.getDeclaredField("scrollOffset");
        scroll.setAccessible(true);
        assertTrue(scroll.getInt(LevelSelectScreen.instance) > 0);
        // Four UP presses from level 7 reach level 3.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.UP);
        }
        assertEquals(3, LevelSelectScreen.instance.getSelectedLevel().number);
        // Level 3 has only a gem price, so its left command buys at once with no currency menu.
        // The answer text and the 5-gem drop are both checked.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("Bought level 3 (Gold): 3 x Level pack for 5 gems.", confirm());
        assertEquals(gems - 5, p.gems);
        // Level 1 has both prices: the menu asks the currency, gold first.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        // From level 1, which has two prices, the left command opens a currency menu. FIRE takes
        // its first row, gold, and 20 gold is deducted.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals("Bought level 1 (Bronze): 1 x Level pack for 20 gold.", confirm());
        assertEquals(gold - 20, p.gold);
        // Up from the first wraps to level 8: 90 gems is more than held, refused.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(confirm().startsWith("Not enough gems: 90 needed"));
        // The refusal leaves gems where the level 3 purchase put them.
        assertEquals(gems - 5, p.gems);
        // The right key leaves the level list for the main menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", 1);
    }

    /** The gallery's cell at (col, row 0), as its paint places it. */
    private static void tapCell(int index) throws InterruptedException {
        // Cells are 90 pixels wide, with as many columns as fit. The grid is centred by half the
        // spare width, and the tap lands 40 pixels into the cell; rows are 57 pixels apart from y
        // 60. For example, at width 176 there is one column and 86 pixels spare, giving an offset
        // of 43, so index 1 is tapped at x 83, y 117.
        int columns = GameCanvas.width / 90;
        Emulator.tap((GameCanvas.width - columns * 90 >> 1) + 40 + index % columns * 90, 60 + index / columns * 57);
    }

    private static void waitForMap(final int map) throws Exception {
        waitForScreen("the room", 2);
        // BattleScreen2.stage is the map's zero-based index, so map 5 is 4.
        assertEquals(map, BattleScreen2.stage);
    }

    @Test
    public void bossRoomGalleryShowsTheLastMapsPicksByKeyOrTapAndCloses() throws Exception {
        // Play, its modes, boss (the seventh): a room of mode 5 with player1 its host.
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(6);
        waitForScreen("the room", 2);
        assertEquals(5, BattleScreen2.mode);
        // Menu, its first row: the gallery on its second page (the last two of six maps).
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        // Opening the gallery needs no server answer, so it is asserted without waiting.
        assertSame(GalleryScreen.instance, GameCanvas.currentScreen);
        assertTrue(GalleryScreen.instance.secondPage);
        // Left from the middle map: map 5 (index 4), chosen.
        Emulator.press(LEFT);
        Emulator.press(Emulator.SOFT_LEFT);
        waitForMap(4);
        // A tap selects a cell (near the right edge: the first, of the one column here) and a
        // second tap on it chooses: map 6.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.tap(GameCanvas.width - 5, 60);
        tapCell(1);
        // One tap only selects the cell and the gallery stays open. The repeated tap on the
        // selected cell is what chooses it.
        assertSame(GalleryScreen.instance, GameCanvas.currentScreen);
        tapCell(1);
        waitForMap(5);
        // Back leaves the map as it is.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        // The right key closes the gallery without choosing, so the map stays 5.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForMap(5);
    }
}
