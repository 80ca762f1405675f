package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The profile submenu (friends, mail, the password change) and the clan row, through GameMenu's keys against the stand-in. Each test logs
 * in with accounts of its own, so what the stand-in keeps for one test does not reach another.
 */
public class ProfileTest {

    private static final int CLAN = 4;
    private static final int PROFILE = 5;

    private static int accounts;

    /** A new account on the stand-in, logged in. */
    private static Object loginNew() throws Exception {
        Emulator.toLoginForm();
        String name = "pt" + (++accounts);
        Object account = Emulator.server.addAccount(name, "pw");
        Emulator.login(name, "pw");
        return account;
    }

    /** Opens the profile submenu's row from the main list. */
    private static void profileRow(int row) throws Exception {
        Emulator.chooseMenuRow(PROFILE);
        Emulator.chooseMenuRow(row);
    }

    private static final int MENU = 0;
    private static final int MAILBOX = 1;
    private static final int CLAN_LIST = 2;
    private static final int CLAN_VIEW = 3;
    private static final int LIST = 4;

    private static Screen screen(int which) {
        switch (which) {
            case MENU:
                return GameMenu.instance;
            case MAILBOX:
                return MenuScreen.instance;
            case CLAN_LIST:
                return ItemListScreen4.instance;
            case CLAN_VIEW:
                return ItemListScreen4.altInstance;
            default:
                return ItemMenu.instance;
        }
    }

    /** Waits until the screen is the current one, with no dialog over it. */
    private static void waitForScreen(final String what, final int which) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() {
                return screen(which) != null && GameCanvas.currentScreen == screen(which) && GameCanvas.currentDialog == null;
            }
        });
    }

    private static void waitForScreen(final String what, final Class type) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() {
                return type.isInstance(GameCanvas.currentScreen) && GameCanvas.currentDialog == null;
            }
        });
    }

    /** Types the text in the open input dialog (its centre key opens the phone's editor) and confirms it. */
    private static void enter(String text) throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.type(text);
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    /** Chooses the row of the open popup menu. */
    private static void popup(int row) throws Exception {
        assertTrue(GameCanvas.popupMenu.visible);
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    private static void okThenMenu() throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.menuAtRest();
        assertSame(GameMenu.instance, GameCanvas.currentScreen);
        assertFalse(GameMenu.instance.hidden);
    }

    // --- one test a job ---

    @Test
    public void aFriendIsFoundAddedAndInvitedAndTheInviteReachesHisMailbox() throws Exception {
        Emulator.toLoginForm();
        Emulator.server.addAccount("ptfriend", "pw");
        loginNew();
        SecondClient friend = SecondClient.login("ptfriend", "pw");
        try {
            profileRow(1);
            waitForScreen("the friend list", ItemMenu.class);
            assertEquals(2, ItemMenu.instance.mode);
            assertEquals(0, ItemMenu.instance.items.size());
            // Menu > search: the name typed is found, asked, added; the list comes again.
            Emulator.press(Emulator.FIRE);
            popup(GameCanvas.popupMenu.items.size() - 1);
            enter("ptfriend");
            Emulator.waitFor("the friend in the list", new Emulator.Condition() {
                public boolean holds() {
                    return ItemMenu.instance.items.size() == 1 && GameCanvas.currentScreen == ItemMenu.instance;
                }
            });
            assertEquals("ptfriend", ((PlayerData) ItemMenu.instance.items.elementAt(0)).name);
            // The left key: a message to him.
            Emulator.press(Emulator.SOFT_LEFT);
            enter("Come and play");
            Emulator.waitForDialog(Strings.getSentMessage());
            DataInputStream mail = friend.next(Network.MAIL);
            mail.readInt();
            assertEquals(TerrainMidlet.player.name, mail.readUTF());
            assertEquals("Come and play", mail.readUTF());
            Emulator.press(Emulator.FIRE);
            Emulator.press(Emulator.SOFT_RIGHT);
            waitForScreen("the menu", MENU);
        } finally {
            friend.close();
        }
    }

    @Test
    public void aMailIsListedOpenedRenamedAndDeleted() throws Exception {
        loginNew();
        profileRow(2);
        waitForScreen("the mailbox", MAILBOX);
        assertEquals(1, MenuScreen.instance.menuItems.size());
        Item2 mail = (Item2) MenuScreen.instance.menuItems.elementAt(0);
        assertEquals("Admin", mail.title);
        assertFalse(mail.marked);
        assertEquals(0, TerrainMidlet.player.unreadMessages);
        // View shows its text; rename asks the new title.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(mail.text, Emulator.dialogText());
        Emulator.press(Emulator.SOFT_LEFT);
        enter("Kept");
        Emulator.waitForDialog(Strings.renamedText());
        assertTrue(mail.marked);
        Emulator.press(Emulator.FIRE);
        // Listed again, it has the title the stand-in keeps.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", MENU);
        Emulator.chooseMenuRow(2);
        waitForScreen("the mailbox", MAILBOX);
        mail = (Item2) MenuScreen.instance.menuItems.elementAt(0);
        assertEquals("Kept", mail.title);
        assertTrue(mail.marked);
        // Menu > delete: it leaves the list, and the stand-in's mailbox.
        Emulator.press(Emulator.FIRE);
        popup(3);
        Emulator.waitFor("the mailbox without it", new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.instance.menuItems.size() == 0 && GameCanvas.currentDialog == null;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", MENU);
        Emulator.chooseMenuRow(2);
        waitForScreen("the mailbox", MAILBOX);
        assertEquals(0, MenuScreen.instance.menuItems.size());
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", MENU);
    }

    @Test
    public void thePasswordChangesInThreeStepsAndTheNewOneLogsIn() throws Exception {
        loginNew();
        String name = TerrainMidlet.player.name;
        profileRow(6);
        enter("pw");
        enter("fresh");
        enter("fresh");
        Emulator.waitForDialog("Password changed.");
        okThenMenu();
        // The menu's login row: the old password is refused, the new one logs in.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.chooseMenuRow(2);
        Emulator.press(Emulator.FIRE);
        Emulator.submitLogin(name, "pw");
        Emulator.waitForDialog("Wrong password.");
        Emulator.login(name, "fresh");
    }

    @Test
    public void aPlayerWithoutClanRegistersInOneAndThenSeesItWithTheLeadersMenu() throws Exception {
        loginNew();
        Emulator.chooseMenuRow(CLAN);
        assertEquals(Strings.noClanNotice(), Emulator.dialogText());
        Emulator.press(Emulator.SOFT_LEFT);
        waitForScreen("the clan list", CLAN_LIST);
        assertEquals(5, ItemListScreen4.instance.items.size());
        // Its menu pages: the next page, then past the last the first again.
        Emulator.press(Emulator.SOFT_LEFT);
        popup(1);
        Emulator.waitFor("the second page", new Emulator.Condition() {
            public boolean holds() {
                return ItemListScreen4.instance.category == 1 && GameCanvas.currentDialog == null;
            }
        });
        assertEquals(2, ItemListScreen4.instance.items.size());
        // A drag on a page that fits the screen leaves the list at its top.
        int x = GameCanvas.width / 2;
        Emulator.displayAccess().pointerPressed(x, 100);
        Emulator.taken();
        Emulator.displayAccess().pointerDragged(x, 130);
        Emulator.taken();
        Emulator.displayAccess().pointerReleased(x, 130);
        Emulator.taken();
        assertEquals(0, Emulator.field(ItemListScreen4.instance, "scrollTarget"));
        Emulator.press(Emulator.SOFT_LEFT);
        popup(1);
        Emulator.waitFor("the first page again", new Emulator.Condition() {
            public boolean holds() {
                return ItemListScreen4.instance.category == 0 && GameCanvas.currentDialog == null;
            }
        });
        // Select the first clan: its detail; Menu > apply: the player joins it.
        Emulator.press(Emulator.FIRE);
        waitForScreen("the clan", CLAN_VIEW);
        assertEquals("Rong Lua", ItemListScreen4.altInstance.detailItem.name);
        Emulator.waitFor("the clan's icon", new Emulator.Condition() {
            public boolean holds() {
                return ItemListScreen4.altInstance.detailItem.icon != null;
            }
        });
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(2, GameCanvas.popupMenu.items.size());
        popup(1);
        Emulator.waitForDialog("You joined Rong Lua.");
        assertEquals(1, TerrainMidlet.player.clanId);
        Emulator.press(Emulator.FIRE);
        // Back to the list, back to the menu; the clan row now shows his clan.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the clan list", CLAN_LIST);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", MENU);
        Emulator.chooseMenuRow(CLAN);
        waitForScreen("his clan", CLAN_VIEW);
        assertEquals(1, ItemListScreen4.altInstance.detailItem.statValue);
        // The first member leads: his menu has the two manage entries; manage lists the members.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(4, GameCanvas.popupMenu.items.size());
        popup(2);
        waitForScreen("the members", LIST);
        assertEquals(5, ItemMenu.instance.mode);
        assertEquals(TerrainMidlet.player.dbId, ((PlayerData) ItemMenu.instance.items.elementAt(0)).dbId);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("his clan", CLAN_VIEW);
        // Option: the clan list; its back (opened from the clan row) is his clan again.
        Emulator.press(Emulator.SOFT_LEFT);
        popup(0);
        waitForScreen("the clan list", CLAN_LIST);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("his clan again", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == ItemListScreen4.altInstance && GameCanvas.currentDialog == null
                        && ItemListScreen4.altInstance.detailItem.id == 1;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", MENU);
    }

    // --- faults the jobs rest on ---

    @Test
    public void aWrongOldPasswordAnEmptyValueAndADifferentRepeatAreEachMet() throws Exception {
        Object account = loginNew();
        // Empty old value: the alert, then the same prompt.
        profileRow(6);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(Strings.oldValueEmpty(), Emulator.dialogText());
        Emulator.press(Emulator.FIRE);
        assertSame(GameCanvas.inputDialog, GameCanvas.currentDialog);
        // A different repeat: the alert, then the repeat prompt again; nothing is sent.
        enter("pw");
        enter("one");
        enter("two");
        assertEquals(Strings.valueMismatch(), Emulator.dialogText());
        Emulator.press(Emulator.FIRE);
        assertSame(GameCanvas.inputDialog, GameCanvas.currentDialog);
        // Its cancel gives the panel back.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.menuAtRest();
        assertFalse(GameMenu.instance.hidden);
        // A wrong old password: the stand-in refuses and keeps the old one.
        Emulator.chooseMenuRow(6);
        enter("nope");
        enter("one");
        enter("one");
        Emulator.waitForDialog("Wrong password.");
        okThenMenu();
        java.lang.reflect.Field password = account.getClass().getDeclaredField("password");
        password.setAccessible(true);
        assertEquals("pw", password.get(account));
    }

    @Test
    public void aClanThatIsFullOrAPlayerAlreadyInAClanIsRefused() throws Exception {
        // Bao Cat (clan 2) takes one member: another player takes it first.
        Emulator.toLoginForm();
        Emulator.server.addAccount("ptfirst", "pw");
        loginNew();
        SecondClient first = SecondClient.login("ptfirst", "pw");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(0);
        d.writeInt(-2);
        first.send(Network.SLOT_COMMAND, bytes.toByteArray());
        assertEquals(2, first.next(Network.SLOT_COMMAND).readInt());
        first.close();
        Emulator.chooseMenuRow(CLAN);
        Emulator.press(Emulator.SOFT_LEFT);
        waitForScreen("the clan list", CLAN_LIST);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForScreen("the full clan", CLAN_VIEW);
        assertEquals("Bao Cat", ItemListScreen4.altInstance.detailItem.name);
        Emulator.press(Emulator.SOFT_LEFT);
        popup(1);
        Emulator.waitForDialog("The clan is full.");
        assertEquals(0, TerrainMidlet.player.clanId);
        Emulator.press(Emulator.FIRE);
        // He joins another, then applies here again: refused, his clan kept.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the clan list", CLAN_LIST);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        waitForScreen("the third clan", CLAN_VIEW);
        Emulator.press(Emulator.SOFT_LEFT);
        popup(1);
        Emulator.waitForDialog("You joined Clan 3.");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        popup(1);
        Emulator.waitForDialog("You are in a clan already.");
        assertEquals(3, TerrainMidlet.player.clanId);
        Emulator.press(Emulator.FIRE);
        assertNotNull(ItemListScreen4.altInstance.detailItem);
    }
}
