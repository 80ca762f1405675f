/*
 * Tests GameMenu after login and the screens it opens: key and pointer navigation, submenus, the
 * options' sound switch, the message box, the new-version screen and the login entry. GameMenu's
 * private list state (level, parent, selected row, scroll) is read by reflection through field and
 * intField. press and menuAtRest let the menu settle before its fields are read. Each test starts
 * from a new login by loggedInMenu. Static fields on StandInServer and SoundManager are put back
 * in finally blocks so later tests see the defaults.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/**
 * The main menu (GameMenu) after login and the screens it opens without a server round trip:
 * keys and pointer through the lists and submenus, the options' sound switch, the message box
 * (MenuScreen), the new-version screen (InfoScreen) and its link, and the login entry.
 */
public class MenuTest {

    /**
     * Row indexes of the main list; row 3 has no constant here.
     */
    private static final int PLAY = 0;
    private static final int SHOP = 1;
    private static final int LOGIN = 2;
    private static final int CLAN = 4;
    private static final int PROFILE = 5;
    private static final int OPTIONS = 6;

    @Before
    public void loggedInMenu() throws Exception {
        Emulator.login("player1", "pass1");
    }

    // --- what the menu shows, read from GameMenu ---

    private static Object field(String name) throws Exception {
        // The field is private, so setAccessible is needed. Static fields are read with a null
        // target, instance fields from GameMenu.instance.
        java.lang.reflect.Field f = GameMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : GameMenu.instance);
    }

    private static int intField(String name) throws Exception {
        // Only for int fields; a field of another type makes the cast throw.
        return ((Integer) field(name)).intValue();
    }

    private static int selected() throws Exception {
        return intField("selected");
    }

    /** The list level: 0 main, 1 a submenu, 2 the list under a submenu. */
    private static int level() throws Exception {
        return intField("currentMenu");
    }

    /** The main entry the submenu belongs to. */
    private static int parent() throws Exception {
        return intField("currentSubMenu");
    }

    private static int rows() throws Exception {
        // The open list's row count is the length of itemX, which holds one entry per row.
        return ((int[]) field("itemX")).length;
    }

    private static void press(int key) throws Exception {
        // After the key, waits through menuAtRest so the following reads see the list once it has
        // settled.
        Emulator.press(key);
        Emulator.menuAtRest();
    }

    /** The screen y of the middle of a row of the open list. */
    private static int rowY(int row) throws Exception {
        // In touch mode rows are drawn 5 pixels lower. For example, with listTop 40, rowHeight 30,
        // scrollY 0 and touch mode, row 1's middle is 40 + 30 + 5 + 15 = 90.
        int yoff = GameCanvas.touchMode ? 5 : 0;
        return intField("listTop") + row * intField("rowHeight") + yoff - intField("scrollY") + intField("rowHeight") / 2;
    }

    private static void waitForScreen(final String what, final Class screen) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() {
                // Unlike the other test classes' waits, this one does not require that no dialog
                // is open.
                return screen.isInstance(GameCanvas.currentScreen);
            }
        });
    }

    private static void back() throws Exception {
        press(Emulator.SOFT_RIGHT);
    }

    // --- one test a job ---

    @Test
    public void keysMoveTheListAndEnterAndLeaveEverySubmenu() throws Exception {
        assertEquals(0, level());
        assertEquals(0, selected());
        assertEquals(7, rows());
        // On the main list the right command is exit; in a submenu it becomes back.
        assertEquals(Strings.exitLabel(), GameMenu.instance.rightCommand.label);
        // Up from the first row wraps to the last, down from there back to the first.
        Emulator.press(Emulator.UP);
        assertEquals(OPTIONS, selected());
        Emulator.press(Emulator.DOWN);
        assertEquals(0, selected());

        // For each row with a submenu, the submenu must open on that row, have its own length and
        // show back. Going back must restore the main list with the same row selected.
        int[] withSubmenu = {PLAY, SHOP, PROFILE};
        for (int i = 0; i < withSubmenu.length; i++) {
            int row = withSubmenu[i];
            Emulator.chooseMenuRow(row);
            assertEquals(1, level());
            assertEquals(row, parent());
            assertEquals(0, selected());
            assertEquals(GameMenu.subMenus[row].length, rows());
            assertEquals(Strings.backLabel(), GameMenu.instance.rightCommand.label);
            back();
            assertEquals(0, level());
            assertEquals(row, selected());
            assertEquals(Strings.exitLabel(), GameMenu.instance.rightCommand.label);
        }

        // Play's first entry: the match modes; profile's first entry: the ranking categories
        // the stand-in sent with the login.
        int[] withLevelTwo = {PLAY, PROFILE};
        for (int i = 0; i < withLevelTwo.length; i++) {
            int row = withLevelTwo[i];
            Emulator.chooseMenuRow(row);
            // FIRE on the submenu's first row opens the level-two list.
            press(Emulator.FIRE);
            assertEquals(2, level());
            assertEquals(row, parent());
            // subMenus[6] holds the match modes and subMenus[7] the ranking categories.
            assertEquals(row == PLAY ? GameMenu.subMenus[6].length : GameMenu.subMenus[7].length, rows());
            back();
            assertEquals(1, level());
            assertEquals(row, parent());
            back();
            assertEquals(0, level());
            assertEquals(row, selected());
        }

        // The right key on the main list asks about leaving; No keeps the menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForDialog(Strings.exitQuestion());
        // The right key answers No, so the menu stays where it was.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNull(GameCanvas.currentDialog);
        assertSame(GameMenu.instance, GameCanvas.currentScreen);
        assertEquals(0, level());
    }

    @Test
    public void pointerSelectsWithOneTapEntersWithTheNextAndDragsTheList() throws Exception {
        // The first tap only selects, so the level stays 0; the second tap on the same row enters
        // it.
        Emulator.tap(GameCanvas.width / 2, rowY(SHOP));
        assertEquals(SHOP, selected());
        assertEquals(0, level());
        Emulator.tap(GameCanvas.width / 2, rowY(SHOP));
        Emulator.menuAtRest();
        assertEquals(1, level());
        assertEquals(SHOP, parent());
        // The right soft key's third of the bar: back.
        Emulator.tap(GameCanvas.width - 10, GameCanvas.height - 10);
        Emulator.menuAtRest();
        assertEquals(0, level());

        // The last row lies below the panel; dragging the list up brings it up.
        int scrollMax = intField("scrollMax");
        // If scrollMax is 0, every row fits and the drag proves nothing, so the assert message
        // says so.
        assertTrue("the list does not fit the panel here", scrollMax > 0);
        int x = GameCanvas.width / 2;
        int y = rowY(4);
        Emulator.displayAccess().pointerPressed(x, y);
        Thread.sleep(60);
        // Drags upward in 10-pixel steps to 20 past scrollMax, then releases. For example, with
        // scrollMax 35 the steps are 10 through 50 and the release is at y - 55.
        for (int d = 10; d <= scrollMax + 20; d += 10) {
            Emulator.displayAccess().pointerDragged(x, y - d);
            Thread.sleep(30);
        }
        Emulator.displayAccess().pointerReleased(x, y - scrollMax - 20);
        // The list may keep moving after release, so the test polls until scrollY reaches
        // scrollMax.
        Emulator.waitFor("the list scrolled to its end", new Emulator.Condition() {
            public boolean holds() {
                try {
                    return intField("scrollY") == intField("scrollMax");
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // rowY reads the new scrollY, so this tap lands on the last row, now scrolled into view.
        Emulator.tap(x, rowY(OPTIONS));
        assertEquals(OPTIONS, selected());
        Emulator.tap(x, rowY(OPTIONS));
        waitForScreen("the options", OptionsScreen.class);
    }

    @Test
    public void optionsSwitchTheSoundAndKeepIt() throws Exception {
        Emulator.chooseMenuRow(OPTIONS);
        waitForScreen("the options", OptionsScreen.class);
        int before = SoundManager.getVolume();
        // FIRE on the options' first line switches the volume between 0 and 5.
        Emulator.press(Emulator.FIRE);
        int switched = SoundManager.getVolume();
        assertEquals(before == 0 ? 5 : 0, switched);
        // Back to the menu and in again: the setting stays.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
        Emulator.menuAtRest();
        assertEquals(switched, SoundManager.getVolume());
        Emulator.chooseMenuRow(OPTIONS);
        waitForScreen("the options", OptionsScreen.class);
        assertEquals(switched, SoundManager.getVolume());
        // A tap on the sound line switches it back.
        Emulator.tap(GameCanvas.width / 2, 70);
        assertEquals(before, SoundManager.getVolume());
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
    }

    @Test
    public void messageBoxOpensFromProfileWithItsMenuAndGoesBack() throws Exception {
        Emulator.chooseMenuRow(PROFILE);
        Emulator.chooseMenuRow(5);
        waitForScreen("the message box", MenuScreen.class);
        assertSame(GameMenu.instance, MenuScreen.instance.content);
        // A clone is kept, so the later comparison is against a snapshot and not the same Vector.
        Vector before = (Vector) MenuScreen.instance.menuItems.clone();
        // Its Menu (centre) lists four entries; the pointer picks one with two taps.
        Emulator.press(Emulator.FIRE);
        assertTrue(GameCanvas.popupMenu.visible);
        assertEquals(4, GameCanvas.popupMenu.items.size());
        // The y of popup row 2: item top, 2 pixels in, two rows of line height plus padding, then
        // 5 into the row. For example, itemY 100, lineHeight 16 and padding 4 give 100 + 2 + 40 +
        // 5 = 147.
        int rowY = GameCanvas.popupMenu.itemY + 2 + (Screen.lineHeight + GameCanvas.popupMenu.padding) * 2 + 5;
        Emulator.tap(GameCanvas.popupMenu.itemX + 20, rowY);
        assertEquals(2, GameCanvas.popupMenu.selected);
        Emulator.tap(GameCanvas.popupMenu.itemX + 20, rowY);
        // The second tap on the selected row chooses it and closes the popup. The list still
        // equals the snapshot.
        assertFalse(GameCanvas.popupMenu.visible);
        assertSame(MenuScreen.instance, GameCanvas.currentScreen);
        assertEquals(before, MenuScreen.instance.menuItems);
        // Its right key goes back to the menu it was opened over.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
        Emulator.menuAtRest();
        // The message box returns to the profile submenu it was opened from, at level 1.
        assertEquals(1, level());
        assertEquals(PROFILE, parent());
    }

    @Test
    public void upgradeEquipmentAndShopRowsOpenTheirScreensAndGoBack() throws Exception {
        // Play > upgrade: the class carousel (built from the stand-in's class table); back.
        Emulator.chooseMenuRow(PLAY);
        Emulator.chooseMenuRow(2);
        waitForScreen("the upgrade carousel", UpgradeCarousel.class);
        assertSame(UpgradeCarousel.instance, GameCanvas.currentScreen);
        back();
        waitForScreen("the menu", GameMenu.class);
        Emulator.menuAtRest();
        assertEquals(1, level());
        assertEquals(PLAY, parent());
        // The submenu keeps the row it was left on.
        assertEquals(2, selected());
        // Play > equipment: the equipment panel; fire with nothing changed leaves it.
        Emulator.chooseMenuRow(4);
        waitForScreen("the equipment panel", EquipPanel.class);
        assertSame(EquipPanel.instance, GameCanvas.currentScreen);
        press(Emulator.FIRE);
        waitForScreen("the menu", GameMenu.class);
        Emulator.menuAtRest();
        // hidden is false once the equipment panel has given the menu back.
        assertFalse(GameMenu.instance.hidden);
        assertEquals(4, selected());
        // Shop > shop: the item shop (its grid from the stand-in's items); its right key leaves it.
        back();
        Emulator.chooseMenuRow(SHOP);
        Emulator.chooseMenuRow(0);
        waitForScreen("the shop", ShopScreen.class);
        assertSame(ShopScreen.instance, GameCanvas.currentScreen);
        back();
        waitForScreen("the menu", GameMenu.class);
        Emulator.menuAtRest();
        assertEquals(1, level());
        assertEquals(SHOP, parent());
    }

    @Test
    public void newVersionScreenShowsItsTextAndItsLinkGoesToThePlatform() throws Exception {
        // These static fields make the next login answer carry a new-version notice. The finally
        // block clears them so later logins are plain.
        StandInServer.newVersionText = "A new version is out.";
        StandInServer.newVersionUrl = "http://example.com/new-version.jad";
        try {
            Emulator.submitLogin("player1", "pass1");
            Emulator.waitForDialog("A new version is out.");
            // Skip: the menu, with the info entry in the login entry's place.
            Emulator.press(Emulator.SOFT_RIGHT);
            waitForScreen("the menu", GameMenu.class);
            Emulator.menuAtRest();
            // While the notice is set, the login row's label is empty and the row opens the info
            // screen.
            assertEquals("", GameMenu.mainMenuItems[LOGIN]);
            Emulator.chooseMenuRow(LOGIN);
            waitForScreen("the new-version screen", InfoScreen.class);
            assertEquals("A new version is out.", InfoScreen.message);
            assertEquals("T\u1ea3i game", InfoScreen.instance.leftCommand.label);
            Emulator.press(Emulator.SOFT_RIGHT);
            waitForScreen("the menu", GameMenu.class);
            Emulator.chooseMenuRow(LOGIN);
            waitForScreen("the new-version screen", InfoScreen.class);
            // pressToPlatform presses the left key and checks the link handed to the platform.
            // That can leave no current screen, hence the relaunch in finally.
            Emulator.pressToPlatform(Emulator.SOFT_LEFT, "http://example.com/new-version.jad");
        } finally {
            StandInServer.newVersionText = null;
            StandInServer.newVersionUrl = null;
            if (GameCanvas.currentScreen == null) {
                Emulator.relaunch();
            }
        }
        // Started again, the game is as new: the login entry is back.
        Emulator.login("player1", "pass1");
        // After starting again with no notice, the row shows the login label again.
        assertEquals(Strings.loginMenu(), GameMenu.mainMenuItems[LOGIN]);
    }

    @Test
    public void loginEntryGoesBackToTheLoginForm() throws Exception {
        LoginScreen form = LoginScreen.instance;
        Emulator.chooseMenuRow(LOGIN);
        assertEquals(Strings.loginNotice(), Emulator.dialogText());
        // FIRE accepts the notice and brings up a new login form instance.
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.atLoginForm());
        assertNotSame(form, LoginScreen.instance);
        assertNull(GameCanvas.currentDialog);
        // From the form the player logs in again (on the same connection).
        Emulator.submitLogin("player2", "pass2");
        Emulator.waitFor("the menu of the second player", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == GameMenu.instance && "player2".equals(TerrainMidlet.player.name);
            }
        });
    }

    // --- faults the jobs rest on ---

    @Test
    public void declinedClanQuestionGivesThePanelBack() throws Exception {
        // The stand-in's player1 is in no clan: the entry asks about registering.
        Emulator.chooseMenuRow(CLAN);
        assertEquals(Strings.noClanNotice(), Emulator.dialogText());
        // The right key declines registering; the menu comes back unhidden on the clan row.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.menuAtRest();
        assertNull(GameCanvas.currentDialog);
        assertFalse(GameMenu.instance.hidden);
        assertEquals(0, level());
        assertEquals(CLAN, selected());
    }

    @Test
    public void aSoundSwitchedOnPlaysWithoutBreakingTheFrameWhereThePlatformHasNoAudio() throws Exception {
        Emulator.chooseMenuRow(OPTIONS);
        waitForScreen("the options", OptionsScreen.class);
        // Switches the sound on when it is off, so play runs at volume 5. The finally block always
        // turns it off again with FIRE.
        if (SoundManager.getVolume() == 0) {
            Emulator.press(Emulator.FIRE);
        }
        assertNotNull(OptionsScreen.instance);
        try {
            assertEquals(5, SoundManager.getVolume());
            // The battle plays its clips this way; this host has no audio line (or no volume
            // control), which must not throw out of the game's frame.
            SoundManager.play(0);
            SoundManager.play(2);
        } finally {
            Emulator.press(Emulator.FIRE);
            assertEquals(0, SoundManager.getVolume());
            Emulator.press(Emulator.SOFT_RIGHT);
        }
    }
}
