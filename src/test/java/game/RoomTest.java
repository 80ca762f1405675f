/*
 * Exercises the room screen BattleScreen2 from the emulated client (player1), while a SecondClient
 * logged in as player2 plays the other side of the protocol. player2 sends frames the client must
 * react to and reads, through next, the frames the client sends. The helpers wait on the room's
 * slots and right key, walk popup menus by label, and build frame payloads with DataOutputStream.
 * Each test logs both players in and closes player2 afterwards, then covers one job: joining,
 * chat, matching, ready and start, team and map options, invites and passwords, naming, and
 * putting players out.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rooms: the game joins them from GameMenu (join row, quick play, the match modes) and acts in
 * BattleScreen2 with its keys and menus; the other player is a SecondClient (player2) in the same
 * stand-in room.
 */
public class RoomTest {

    /**
     * The play row in GameMenu's main list, which opens the submenu with the modes and quick play.
     */
    private static final int PLAY = 0;

    /**
     * player2's connection. It is made new for each test and closed in closeSecond, so it does not
     * carry a seat over into the next test.
     */
    private SecondClient second;

    @Before
    public void loggedIn() throws Exception {
        Emulator.login("player1", "pass1");
        second = SecondClient.login("player2", "pass2");
    }

    @After
    public void closeSecond() throws IOException {
        second.close();
    }

    // --- helpers ---

    private static void waitForRoom() throws Exception {
        Emulator.waitFor("the room", new Emulator.Condition() {
            public boolean holds() {
                // A bare currentScreen == instance would hold while both are still null; the null
                // check rules that case out.
                return GameCanvas.currentScreen == BattleScreen2.instance && BattleScreen2.instance != null
                        && GameCanvas.currentDialog == null;
            }
        });
    }

    /** The room's right key shows this label (update() sets it each frame). */
    private static void waitForRightKey(final String label) throws Exception {
        Emulator.waitFor("the right key " + label, new Emulator.Condition() {
            public boolean holds() {
                // A null right key counts as not yet showing the label.
                MenuItem right = BattleScreen2.instance.rightCommand;
                return right != null && label.equals(right.label);
            }
        });
    }

    private static PlayerData slot(int i) {
        // The slots are PlayerData in seat order, and the room always holds eight of them, as the
        // join test checks.
        return (PlayerData) BattleScreen2.instance.slots.elementAt(i);
    }

    private static int slotOf(int playerId) {
        // A linear search over the eight seats for the given dbId, returning -1 when that player
        // is in none. Here dbId 1 is player1 and 2 is player2.
        for (int i = 0; i < 8; i++) {
            if (slot(i).dbId == playerId) {
                return i;
            }
        }
        return -1;
    }

    private static void waitForSlot(final int playerId, final boolean there) throws Exception {
        Emulator.waitFor("player " + playerId + (there ? " in" : " out of") + " the room", new Emulator.Condition() {
            public boolean holds() {
                // The same wait serves both directions: there as true waits for a seat, false for
                // the player to be gone.
                return (slotOf(playerId) >= 0) == there;
            }
        });
    }

    /** The room's Menu (left soft key), then its entry with this label: down to it, fire. */
    private static void menu(String label) throws Exception {
        Emulator.press(Emulator.SOFT_LEFT);
        popup(label);
    }

    /** The entry of the open popup list with this label: down to it, fire. */
    private static void popup(String label) throws Exception {
        // Fails at once if no popup is open, so keys are never pressed into the room by mistake.
        assertTrue("no popup list", GameCanvas.popupMenu.visible);
        int row = -1;
        // If several rows share the label, the last one wins. The DOWN presses below assume the
        // popup opens with row 0 selected.
        for (int i = 0; i < GameCanvas.popupMenu.items.size(); i++) {
            if (((MenuItem) GameCanvas.popupMenu.items.elementAt(i)).label.equals(label)) {
                row = i;
            }
        }
        assertTrue("no entry " + label, row >= 0);
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    /** The frame payload of these values (Byte, Integer, Boolean, String). */
    private static byte[] payload(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // Values are written in order: a Byte as one byte, an Integer as four big-endian bytes, a
        // Boolean as one byte, and anything else cast to String and written by writeUTF with a
        // two-byte length first. So payload(1) is four bytes and payload(Boolean.TRUE) is one. A
        // value of any other type fails the String cast.
        for (Object v : values) {
            if (v instanceof Byte) {
                d.writeByte((Byte) v);
            } else if (v instanceof Integer) {
                d.writeInt((Integer) v);
            } else if (v instanceof Boolean) {
                d.writeBoolean((Boolean) v);
            } else {
                d.writeUTF((String) v);
            }
        }
        return bytes.toByteArray();
    }

    /** Reads a room reply up to its id (status 0 expected). */
    private static int roomId(DataInputStream reply) throws IOException {
        // JOIN and MATCH answers start with a status byte. On success it is 0 and the room id
        // follows; a refusal instead has status 1 and a message, which the password test reads by
        // hand.
        assertEquals(0, reply.readByte());
        return reply.readInt();
    }

    /**
     * The emulator joins the first room of the first area through the room list. In a room
     * nobody held, the player hosts.
     */
    private void joinRow() throws Exception {
        // The first room of the first area is 101, and it is empty at that point, so player1 hosts
        // it.
        Emulator.joinFromRoomList();
        waitForRoom();
    }

    /** player2 joins the emulator's room (101, the first of area 1) as the room list joins. */
    private void secondJoins() throws Exception {
        // A leading byte of 1 is the join form the room list uses, here with room 101 and an empty
        // password. The password test uses 0 to join by the room's id.
        second.send(Network.JOIN, payload((byte) 1, 101, ""));
        roomId(second.next(Network.JOIN));
        // The server's answer alone does not show that the client has seen player2. So the wait is
        // for player2 to appear in the client's own slots.
        waitForSlot(2, true);
    }

    // --- one test a job ---

    @Test
    public void joinRowShowsTheRoomWithThePlayerInASlotAndTheSecondPlayerComesIn() throws Exception {
        // A tap on the header above the list, the first room selected, joins nothing.
        Emulator.openRoomList();
        // A y of 25 plus a line height less 10 is on the header above the first room row, so the
        // tap must leave the room list and its selection as they were.
        Emulator.tap(GameCanvas.width / 2, 25 + Screen.lineHeight - 10);
        Thread.sleep(300);
        assertSame(RankingScreen.instance, GameCanvas.currentScreen);
        assertNull(GameCanvas.currentDialog);
        // The left soft key then joins the selected first room.
        Emulator.press(Emulator.SOFT_LEFT);
        waitForRoom();
        assertEquals(0, slotOf(1));
        assertEquals("player1", slot(0).name);
        // RankingScreen.message holds the room's title, which ends with the room's number.
        assertTrue(RankingScreen.message.endsWith("Room 1"));
        // Alone, the player hosts: the right key is the start.
        waitForRightKey(Strings.startLabel());
        assertEquals(8, BattleScreen2.instance.slots.size());
        secondJoins();
        assertEquals("player2", slot(1).name);
        // A player who has just come in is not ready.
        assertFalse(slot(1).isReady);
    }

    @Test
    public void chatGoesBothWays() throws Exception {
        joinRow();
        secondJoins();
        // The chat button opens the phone's editor; the centre key (Chat) sends the text.
        Emulator.tap(50, 20);
        Emulator.type("hello");
        Emulator.waitFor("the Chat key", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen2.instance.centerCommand != null
                        && "Chat".equals(BattleScreen2.instance.centerCommand.label);
            }
        });
        Emulator.press(Emulator.FIRE);
        DataInputStream chat = second.next(Network.CHAT);
        // The CHAT frame carries the text and then the sender's id, 1. Sending also empties the
        // box.
        assertEquals("hello", chat.readUTF());
        assertEquals(1, chat.readInt());
        assertEquals("", BattleScreen2.messageBox.getText());
        // player2's line comes back as a bubble over his slot.
        final int before = GameCanvas.overlays.size();
        second.send(Network.CHAT, payload("hi there"));
        Emulator.waitFor("player2's bubble", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.overlays.size() > before
                        && GameCanvas.overlays.lastElement() instanceof MessageBubble;
            }
        });
    }

    @Test
    public void matchByTeamSizeOpensARoomOfThatSize() throws Exception {
        // player2's MATCH with 1 opens room 101 for him.
        second.send(Network.MATCH, payload((byte) 1));
        assertEquals(101, roomId(second.next(Network.MATCH)));
        // "2 VS 2" (play, modes, row 3) is not player2's 1 vs 1 room: a new one, the player hosts it.
        Emulator.chooseMenuRow(PLAY);
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(3);
        waitForRoom();
        // The player's new room is room 102, which player2's 2 vs 2 match finds below.
        assertTrue(RankingScreen.message.endsWith("Room 2"));
        assertEquals(0, slotOf(1));
        // player2 is not in this room, so the player is alone and hosts it.
        assertEquals(-1, slotOf(2));
        waitForRightKey(Strings.startLabel());
        // player2's own 2 vs 2 match finds it.
        second.send(Network.MATCH, payload((byte) 2));
        assertEquals(102, roomId(second.next(Network.MATCH)));
        waitForSlot(2, true);
    }

    @Test
    public void quickPlayJoinsAnOpenRoomReadyBothWaysAndLeave() throws Exception {
        // player2 takes room 103 first, which gives the player's quick play an open room. As that
        // room's host, player2 holds slot 0 and the player gets slot 1.
        second.send(Network.JOIN, payload((byte) 1, 103, ""));
        roomId(second.next(Network.JOIN));
        Emulator.chooseMenuRow(PLAY);
        Emulator.chooseMenuRow(1);
        waitForRoom();
        assertTrue(RankingScreen.message.endsWith("Room 3"));
        assertEquals(0, slotOf(2));
        assertEquals(1, slotOf(1));
        // Not the host: the right key readies, then takes it back.
        waitForRightKey(Strings.readyLabel());
        Emulator.press(Emulator.SOFT_RIGHT);
        DataInputStream ready = second.next(Network.READY);
        // The READY frame relayed to player2 carries the player's id, 1, and then the new flag.
        assertEquals(1, ready.readInt());
        assertTrue(ready.readBoolean());
        Emulator.waitFor("the ready flag", new Emulator.Condition() {
            public boolean holds() {
                return slot(1).isReady && GameCanvas.currentDialog == null;
            }
        });
        waitForRightKey(Strings.cancelReadyLabel());
        // The ready key's delay (30 frames) before it takes the ready back.
        Emulator.waitFor("the ready delay over", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen2.instance.readyDelay == 0;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        ready = second.next(Network.READY);
        assertEquals(1, ready.readInt());
        assertFalse(ready.readBoolean());
        // Leaving: the stand-in's answer; its OK goes where StartAction goes (the room list once
        // one was shown, else the menu).
        Emulator.waitFor("not ready", new Emulator.Condition() {
            public boolean holds() {
                return !slot(1).isReady && GameCanvas.currentDialog == null;
            }
        });
        menu(Strings.exitLabel());
        Emulator.waitForDialog("You left the room.");
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("back out of the room", new Emulator.Condition() {
            public boolean holds() {
                // Where the OK leads depends on RankingScreen.entries. If it is null, no room list
                // was ever shown in this run, so the menu is expected.
                return GameCanvas.currentScreen == (RankingScreen.entries == null ? (Screen) GameMenu.instance
                        : RankingScreen.instance);
            }
        });
        // player2 is told of the leave by the player's id.
        assertEquals(1, second.next(Network.LEAVE).readInt());
    }

    private void secondReady() throws Exception {
        // player2 readies by sending READY with true, and the wait ends when the client shows his
        // slot as ready.
        second.send(Network.READY, payload(Boolean.TRUE));
        Emulator.waitFor("player2 ready", new Emulator.Condition() {
            public boolean holds() {
                return slot(1).isReady;
            }
        });
    }

    @Test
    public void theHostsStartIsRefusedUntilEverybodyIsReady() throws Exception {
        joinRow();
        secondJoins();
        // For the host, the right key is the start. With player2 not ready, it only brings up the
        // refusal dialog.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForDialog("Not everybody is ready.");
        Emulator.press(Emulator.FIRE);
        secondReady();
        // A new bet (the host's options) clears the ready flags: the start is refused again.
        menu(Strings.optionsText());
        popup(Strings.betOptionText());
        // The input dialog's field is tapped first so that the typed bet goes into it.
        Emulator.tapField(GameCanvas.inputDialog.textArea);
        Emulator.type("50");
        Emulator.press(Emulator.SOFT_RIGHT);
        // The BET frame reaches player2 with the amount as an int, and player2's ready flag is
        // already cleared.
        assertEquals(50, second.next(Network.BET).readInt());
        assertFalse(slot(1).isReady);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForDialog("Not everybody is ready.");
        Emulator.press(Emulator.FIRE);
        secondReady();
        // The start request goes out and is not refused: the battle's map comes (BattleTest goes on).
        Emulator.press(Emulator.SOFT_RIGHT);
        second.next(Network.BATTLE_MAP);
        // player2 leaves before loading it: the player's battle starts (a result needs it) and he
        // has won; back in the room (a touch screen's last tap may already have taken him there).
        BattleScreen.statusText = "";
        second.close();
        Emulator.waitFor("the battle's result", new Emulator.Condition() {
            public boolean holds() {
                return Strings.winResultText().equals(BattleScreen.statusText);
            }
        });
        // FIRE is pressed only while the result is still on the battle screen, because the same
        // press in the room would act there.
        if (GameCanvas.currentScreen == BattleScreen.instance) {
            Emulator.press(Emulator.FIRE);
        }
        Emulator.waitFor("the room again", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == BattleScreen2.instance;
            }
        });
    }

    @Test
    public void teamChangeTeamSizeAndMapChoice() throws Exception {
        joinRow();
        secondJoins();
        // Reset: to the other team (odd slots), the other player sees it too.
        menu(Strings.resetLabel());
        // The RESET frame tells player2 the moved player's id, 1, and his new seat, 3.
        DataInputStream moved = second.next(Network.RESET);
        assertEquals(1, moved.readInt());
        assertEquals(3, moved.readByte());
        waitForSlot(1, true);
        Emulator.waitFor("the player in slot 3", new Emulator.Condition() {
            public boolean holds() {
                return slotOf(1) == 3 && GameCanvas.currentDialog == null;
            }
        });
        // Team size 1 vs 1 is refused while slot 3 is taken; 2 vs 2 is told to everybody.
        menu(Strings.optionsText());
        popup(Strings.teamSizeOptionText());
        popup("1 vs 1");
        Emulator.waitForDialog("Too many players in the room for that team size.");
        Emulator.press(Emulator.FIRE);
        menu(Strings.optionsText());
        popup(Strings.teamSizeOptionText());
        popup("2 vs 2");
        Emulator.waitForDialog("Team size: 2 vs 2.");
        // The change reaches player2 as a SERVER_MESSAGE with the same text as the dialog.
        assertEquals("Team size: 2 vs 2.", second.next(Network.SERVER_MESSAGE).readUTF());
        Emulator.press(Emulator.FIRE);
        // The map: the gallery opens on the middle map of its first page; choosing it comes back.
        menu(Strings.toggleModeLabel());
        assertSame(GalleryScreen.instance, GameCanvas.currentScreen);
        Emulator.press(Emulator.SOFT_LEFT);
        waitForRoom();
        // The chosen map is index 2, both in BattleScreen2.stage and in the MAP frame sent to
        // player2.
        assertEquals(2, BattleScreen2.stage);
        assertEquals(2, second.next(Network.MAP).readByte());
    }

    @Test
    public void inviteThenPasswordAndRoomName() throws Exception {
        joinRow();
        // The invite list holds player2 (online, in no room); inviting him sends him the text.
        menu(Strings.returnLabel());
        Emulator.waitFor("the invite list", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == ItemMenu.instance && ItemMenu.instance.items.size() == 1;
            }
        });
        assertEquals("player2", ((PlayerData) ItemMenu.instance.items.elementAt(0)).name);
        // The left soft key invites the selected player, which sends player2 a message. FIRE and
        // the right soft key then lead back to the room.
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(second.next(Network.SERVER_MESSAGE).readUTF().startsWith("player1 invites you"));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForRoom();
        // The host's options: a password.
        menu(Strings.optionsText());
        popup(Strings.passwordOptionText());
        Emulator.tapField(GameCanvas.inputDialog.textArea);
        Emulator.type("pw");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForDialog(Strings.passwordSaved());
        Emulator.press(Emulator.FIRE);
        // The invited player's join is let in without the password; he leaves again.
        second.send(Network.JOIN, payload((byte) 1, 101, "nope"));
        // The id in the answer is kept for the joins by id further down.
        int roomId = roomId(second.next(Network.JOIN));
        waitForSlot(2, true);
        // A LEAVE from player2 carries an empty payload.
        second.send(Network.LEAVE, new byte[0]);
        waitForSlot(2, false);
        // By the room's id: a wrong password is refused, the right one seats him.
        second.send(Network.JOIN, payload((byte) 0, roomId, "nope"));
        DataInputStream refused = second.next(Network.JOIN);
        // The refusal has status 1 and a message in place of the room id.
        assertEquals(1, refused.readByte());
        assertEquals("Wrong room password.", refused.readUTF());
        second.send(Network.JOIN, payload((byte) 0, roomId, "pw"));
        assertEquals(roomId, roomId(second.next(Network.JOIN)));
        waitForSlot(2, true);
        // The room's name (the fourth option): shown here, and sent to player2.
        menu(Strings.optionsText());
        popup(Strings.roomOptionText());
        Emulator.tapField(GameCanvas.inputDialog.textArea);
        Emulator.type("Arena");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForDialog(Strings.messageSentText());
        // The new name replaces the room title in RankingScreen.message.
        assertEquals("Arena", RankingScreen.message);
        Emulator.press(Emulator.FIRE);
        DataInputStream named = second.next(Network.ROOM_NAME);
        // ROOM_NAME reaches player2 with the room id and then the new name.
        assertEquals(roomId, named.readInt());
        assertEquals("Arena", named.readUTF());
    }

    @Test
    public void kickRemoveHostHandOverAndBeingPutOut() throws Exception {
        joinRow();
        secondJoins();
        // The host kicks player2: gone from the slots, and told so.
        menu("Kick..");
        popup("player2");
        DataInputStream kicked = second.next(Network.LEAVE);
        // The LEAVE sent to the kicked player carries his id and the message.
        assertEquals(2, kicked.readInt());
        assertEquals("The host put you out of the room.", kicked.readUTF());
        waitForSlot(2, false);
        // Back and ready: the kick refuses a ready player, the remove does not.
        secondJoins();
        secondReady();
        menu("Kick..");
        popup("player2");
        // A kick of a ready player is refused with a dialog, while the remove below puts him out
        // anyway.
        Emulator.waitForDialog(Strings.kickReadyErrorText());
        Emulator.press(Emulator.FIRE);
        menu(Strings.removeOptionText());
        popup("player2");
        assertEquals(2, second.next(Network.LEAVE).readInt());
        waitForSlot(2, false);
        Emulator.press(Emulator.FIRE);
        // Back again; the host hands the room to player2 and keeps his ready flag.
        secondJoins();
        menu(Strings.selectPlayerLabel());
        popup("player2");
        // The select-player entry hands the room to the chosen player, and player2 gets ROOM_HOST
        // with his id, 2.
        assertEquals(2, second.next(Network.ROOM_HOST).readInt());
        Emulator.waitFor("player2 hosting", new Emulator.Condition() {
            // Once he is no longer host, the player's right key becomes cancel ready, because
            // handing over leaves him marked ready.
            public boolean holds() {
                return BattleScreen2.instance.rightCommand != null
                        && Strings.cancelReadyLabel().equals(BattleScreen2.instance.rightCommand.label);
            }
        });
        Emulator.press(Emulator.FIRE);
        // The new host puts the player out: the message, then OK goes back to the room list.
        second.send(Network.REMOVE, payload(1));
        Emulator.waitForDialog("The host put you out of the room.");
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the room list", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == RankingScreen.instance;
            }
        });
    }
}
