/*
 * Drives a logged-in game through Emulator key presses to check two list screens: the friend
 * list's name search, and the mailbox's popup menu. Each test starts with profile(), which logs in
 * and opens a row of the profile submenu. waitForScreen and the inline Emulator.waitFor conditions
 * poll the static GameCanvas state until the expected screen is current, because the server's
 * answers arrive while the test runs. search and mailboxMenu both assume that their list screen is
 * current and that no popup is open yet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;

import org.junit.Test;

/**
 * The list menus of the inventory: the friend list's search entry (InfoCommand, whose OK
 * is SubmitNameAction) and the mailbox's menu (ItemMenuAction: open, refresh, clear).
 */
public class InventoryTest {

    /**
     * Polls until the current screen is an instance of the given class with no dialog over it. It
     * then pauses 400 ms before returning.
     */
    private static void waitForScreen(final Class screen) throws Exception {
        Emulator.waitFor("the screen " + screen.getName(), new Emulator.Condition() {
            public boolean holds() {
                return screen.isInstance(GameCanvas.currentScreen) && GameCanvas.currentDialog == null;
            }
        });
        Thread.sleep(400);
    }

    /** Profile (the main list's sixth row) > the row, with the keys. */
    private static void profile(int row) throws Exception {
        Emulator.login("player1", "pass1");
        // Row 5 of the main list opens the profile submenu. Within it, row 1 is the friend list
        // and row 2 is the mailbox in the tests below.
        Emulator.chooseMenuRow(5);
        Emulator.chooseMenuRow(row);
    }

    /** Types the name in the search form the friend list's Menu > last entry opens. */
    private static void search(String name) throws Exception {
        Emulator.press(Emulator.FIRE);
        assertTrue(GameCanvas.popupMenu.visible);
        // Starts at 1 because the popup opens on its first item. With n items, n - 1 DOWN presses
        // reach the last one, the search entry.
        for (int i = 1; i < GameCanvas.popupMenu.items.size(); i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        // The dialog's centre key opens the phone's editor; its right key is OK.
        Emulator.press(Emulator.FIRE);
        Emulator.type(name);
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void friendSearchRefusesAShortNameAndAddsTheOneFound() throws Exception {
        profile(1);
        waitForScreen(ItemMenu.class);
        // The friend list opens in mode 2. Its size is kept so the test can show that the refused
        // name added nothing.
        assertEquals(2, ItemMenu.instance.mode);
        int friends = ItemMenu.instance.items.size();
        search("pl1");
        Emulator.waitForDialog(Strings.nameTooShortText());
        Emulator.press(Emulator.FIRE);
        assertEquals(friends, ItemMenu.instance.items.size());
        search("player2");
        // Polled rather than asserted at once, because the found player only joins the list once
        // the server has answered.
        Emulator.waitFor("player2 in the friend list", new Emulator.Condition() {
            public boolean holds() {
                for (int i = 0; i < ItemMenu.instance.items.size(); i++) {
                    if ("player2".equals(((PlayerData) ItemMenu.instance.items.elementAt(i)).name)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The mailbox's Menu (centre key) > the entry. */
    private static void mailboxMenu(int entry) throws Exception {
        Emulator.press(Emulator.FIRE);
        // The mailbox menu has four entries. entry is the number of DOWN presses from the first: 0
        // opens, 1 refreshes and 2 clears in the test below.
        assertEquals(4, GameCanvas.popupMenu.items.size());
        for (int i = 0; i < entry; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void mailboxMenuOpensAMessageClearsTheListAndRefreshesIt() throws Exception {
        profile(2);
        waitForScreen(MenuScreen.class);
        MenuScreen box = MenuScreen.instance;
        int mail = box.menuItems.size();
        assertTrue(mail > 0);
        // The first message is kept so the same entry can be recognised by its id after the
        // refresh.
        Item2 first = (Item2) box.menuItems.elementAt(0);
        // Open: the selected message's text, with rename and back.
        mailboxMenu(0);
        assertEquals(first.text, Emulator.dialogText());
        // The right key closes the message dialog, leaving no dialog over the list.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(null, GameCanvas.currentDialog);
        // Clear: the list is empty on the phone.
        mailboxMenu(2);
        assertEquals(0, box.menuItems.size());
        // Refresh: the stand-in's mail again.
        mailboxMenu(1);
        Emulator.waitFor("the mail listed again", new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.instance.menuItems.size() > 0 && GameCanvas.currentDialog == null;
            }
        });
        // After the refresh the count and the first id match the earlier ones, so clearing emptied
        // only the list shown and not the server's mail.
        assertEquals(mail, box.menuItems.size());
        assertEquals(first.id, ((Item2) box.menuItems.elementAt(0)).id);
        assertTrue(GameCanvas.currentScreen == box);
        // Cleared again: a mailbox left with messages opens over the menu at the next login.
        mailboxMenu(2);
        assertEquals(0, box.menuItems.size());
    }
}
