/*
 * Plays whole battles between the emulated client (player1) and a SecondClient logged in as
 * player2, which hosts the room and speaks the network protocol directly. readyAndStart carries
 * out the start handshake frame by frame: the client's READY, the host's END_ROUND, the client's
 * BATTLE_MAP request, and LOADED in both directions. After that, the host's frames are fed into
 * the client, and host.next reads what the client sends back, so each assert checks one direction
 * of the relay. The @After empties the room's chat box, which the digit keys the tests hold can
 * fill.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * A room's battle with a second player (SecondClient, the room's host): the start from the room,
 * the relay of shots, moves, items and turn ends both ways, and the round's end back in the room.
 */
public class RoomBattleTest {

    /** The digit keys also type into the room's chat box without a pointer: none is left over. */
    @After
    public void noChatLeft() {
        // messageBox is a static field, so any text left in it would still be there when the next
        // test enters a room.
        if (BattleScreen2.messageBox != null) {
            BattleScreen2.messageBox.setText("");
        }
    }

    private static void waitShotOver() throws InterruptedException {
        // Waiting only for tracking to be false could pass before the shot has even begun, so the
        // wait first sees it turn true and then false again.
        Emulator.waitFor("a shot in flight", new Emulator.Condition() {
            public boolean holds() {
                return Hero.tracking;
            }
        });
        Emulator.waitFor("the shot over", new Emulator.Condition() {
            public boolean holds() {
                return !Hero.tracking;
            }
        });
    }

    /**
     * In the host's room, the player gets ready (once the ready key's delay from an earlier room
     * has run out) and the host starts: the battle.
     */
    private static void readyAndStart(SecondClient host) throws Exception {
        Emulator.waitFor("the room", new Emulator.Condition() {
            public boolean holds() {
                // Four things must all be true before the press: the room is the current screen,
                // no dialog would take the key, the right key is the ready command, and its delay
                // from an earlier room has run out.
                return GameCanvas.currentScreen == BattleScreen2.instance && GameCanvas.currentDialog == null
                        && Strings.readyLabel().equals(BattleScreen2.instance.rightCommand.label)
                        && BattleScreen2.instance.readyDelay == 0;
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        // The order matters. The host first reads the player's READY, then starts the round with
        // an empty END_ROUND, and then expects the client's BATTLE_MAP frame.
        host.next(Network.READY);
        host.send(Network.END_ROUND, new byte[0]);
        host.next(Network.BATTLE_MAP);
        // The host's LOADED carries 0. The client's own LOADED must come back starting with 0
        // before the battle screen is awaited.
        host.send(Network.LOADED, new byte[] {0});
        DataInputStream start = host.next(Network.LOADED);
        assertEquals(0, start.readByte());
        Emulator.waitFor("the battle", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == BattleScreen.instance && GameCanvas.currentDialog == null;
            }
        });
    }

    /**
     * The player leaves the battle through its menu's exit and Yes: the answer to his leave, the
     * host's side wins, and after the OK the room list, from where he joins and plays again.
     */
    @Test
    public void leavingTheBattleFromItsMenu() throws Exception {
        Emulator.login("player1", "pass1");
        SecondClient host = SecondClient.login("player2", "pass2");
        // The host joins first, so room 101 already holds player2 when the player picks it from
        // the list.
        host.send(Network.JOIN, new byte[] {1, 0, 0, 0, 101, 0, 0});
        host.next(Network.JOIN);
        // The room list's first room (101, player2's).
        Emulator.joinFromRoomList();
        readyAndStart(host);
        Emulator.press(Emulator.SOFT_LEFT);
        // The popup's item list is read through Emulator.field. Pressing DOWN one time fewer than
        // the row count reaches the last row, the exit, however many rows there are.
        int rows = ((Vector) Emulator.field(GameCanvas.popupMenu, "items")).size();
        for (int i = 1; i < rows; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog(Strings.exitConfirmAltText());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog("You left the room.");
        // After the exit is confirmed, the host receives a ROUND_END frame whose first byte is 1.
        assertEquals(1, host.next(Network.ROUND_END).readByte());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForRoomList();
        // From the room list, the left soft key joins the selected room again, and the same
        // handshake starts a second battle.
        Emulator.press(Emulator.SOFT_LEFT);
        readyAndStart(host);
        host.close();
    }

    @Test
    public void battleFromTheRoomWithASecondPlayer() throws Exception {
        Emulator.login("player1", "pass1");
        SecondClient host = SecondClient.login("player2", "pass2");
        // player2 quick-plays first, so the player's quick play finds his room and player2 takes
        // players[0].
        host.send(Network.QUICK_PLAY, new byte[0]);
        host.next(Network.QUICK_PLAY);
        // The player joins by quick play (the play submenu's second row) and gets ready.
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(1);
        readyAndStart(host);
        // The player is slot 1 and the host is slot 0. The host plays first, so at the start the
        // turn is not the player's and no round is active.
        assertEquals(1, BattleScreen.currentPlayer);
        assertEquals("player2", PlayerRoster.players[0].name);
        assertTrue(!PlayerRoster.isMyTurn() && !BattleScreen.roundActive);
        // The host's shot flies on the player's screen; its turn end gives the player the turn.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The leading 0 is the host's slot, just as the player's own MOVE, ITEM_USE and FIRE_ECHO
        // frames start with his slot, 1. The values after it are sent as they stand.
        d.writeByte(0);
        d.writeShort(150);
        d.writeShort(560);
        d.writeShort(80);
        d.writeByte(12);
        d.writeByte(0);
        d.writeByte(1);
        host.send(Network.FIRE_ECHO, b.toByteArray());
        waitShotOver();
        // The client also sends a FIRE_ECHO once it has played the host's shot. Reading it here
        // leaves the turn end as the next frame to check.
        host.next(Network.FIRE_ECHO);
        host.send(Network.TURN_END, new byte[] {0});
        // The client answers the host's TURN_END with its own, carrying 1. The player's unit must
        // then be aiming on his turn.
        assertEquals(1, host.next(Network.TURN_END).readByte());
        Emulator.waitFor("the player's turn", new Emulator.Condition() {
            public boolean holds() {
                return PlayerRoster.isMyTurn() && PlayerRoster.players[1].aiming;
            }
        });
        // The player walks, uses an item and fires: each reaches the host.
        Emulator.hold('4', 12);
        // Holding '4' walks the unit. The MOVE frame carries slot 1 and then the x position the
        // client now holds for players[1].
        DataInputStream move = host.next(Network.MOVE);
        assertEquals(1, move.readByte());
        assertEquals(PlayerRoster.players[1].posX, move.readShort());
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // The left soft key and two FIRE presses choose and use an item. The second byte of the
        // ITEM_USE frame must also appear as players[1].itemUsed on the client.
        DataInputStream item = host.next(Network.ITEM_USE);
        assertEquals(1, item.readByte());
        final byte used = item.readByte();
        Emulator.waitFor("the item used on the player's screen", new Emulator.Condition() {
            public boolean holds() {
                return PlayerRoster.players[1].itemUsed == used;
            }
        });
        Emulator.hold('5', 10);
        // Holding '5' fires. The FIRE_ECHO starts with the player's slot, 1, and the TURN_END sent
        // after the shot carries 0.
        DataInputStream shot = host.next(Network.FIRE_ECHO);
        assertEquals(1, shot.readByte());
        waitShotOver();
        DataInputStream turn = host.next(Network.TURN_END);
        assertEquals(0, turn.readByte());
        // The host's client, done playing the player's shot, sends its turn end too: not the turn's.
        host.send(Network.TURN_END, new byte[] {0});
        // There is no change to wait for here, so a fixed sleep gives the client time to handle
        // the frame before the check that the turn did not come back.
        Thread.sleep(300);
        assertTrue(!PlayerRoster.isMyTurn());
        // The host leaves: the player's side wins, and the result takes him back to the room.
        host.close();
        Emulator.waitFor("the result", new Emulator.Condition() {
            public boolean holds() {
                return Strings.winResultText().equals(BattleScreen.statusText);
            }
        });
        // Before the result, the player's exp and reward over his unit; after it, his money change
        // as a chat line.
        assertEquals("exp: +10", Emulator.field(PlayerRoster.players[1], "expText"));
        assertEquals(" +100", Emulator.field(PlayerRoster.players[1], "bonusText"));
        Emulator.waitFor("the money change in the chat", new Emulator.Condition() {
            public boolean holds() {
                try {
                    // chatMessages is reached by reflection. Any exception while it is not yet
                    // readable counts as not yet, so the wait keeps polling.
                    Vector chat = (Vector) Emulator.field(BattleScreen.instance, "chatMessages");
                    return chat.contains("player1:  +100" + Strings.amountSuffix());
                } catch (Exception e) {
                    return false;
                }
            }
        });
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the room again", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == BattleScreen2.instance;
            }
        });
        // The fire key that left the result may have opened the room's item dialog: its back key.
        Thread.sleep(200);
        if (Strings.backLabel().equals(BattleScreen2.instance.rightCommand.label)) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
    }

    /** A boss room (play, modes, boss): its battle has the boss in the slot after the players'. */
    @Test
    public void bossRoomBattleHasItsBoss() throws Exception {
        Emulator.login("player1", "pass1");
        Thread.sleep(500);
        SecondClient host = SecondClient.login("player2", "pass2");
        // MATCH with 5 makes player2's room one of mode 5, the mode the wait below expects from
        // the play > modes > row 6 choice.
        host.send(Network.MATCH, new byte[] {5});
        host.next(Network.MATCH);
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(6);
        Emulator.waitFor("the boss room", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == BattleScreen2.instance && GameCanvas.currentDialog == null
                        && BattleScreen2.mode == 5 && Strings.readyLabel().equals(BattleScreen2.instance.rightCommand.label);
            }
        });
        Emulator.press(Emulator.SOFT_RIGHT);
        host.next(Network.READY);
        // The ready key's delay runs out in the room (it would outlast a quick start into the next room).
        Emulator.waitFor("the ready key's delay", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen2.instance.readyDelay == 0;
            }
        });
        host.send(Network.END_ROUND, new byte[0]);
        host.next(Network.BATTLE_MAP);
        host.send(Network.LOADED, new byte[] {0});
        // In this mode the client asks for BOSSES after the host's LOADED.
        host.next(Network.BOSSES);
        Emulator.waitFor("the boss", new Emulator.Condition() {
            public boolean holds() {
                // Eight player slots plus the boss make nine entries, and the boss is at index 8.
                // The null check covers the moment before the boss is filled in.
                return GameCanvas.currentScreen == BattleScreen.instance && PlayerRoster.players.length == 9
                        && PlayerRoster.players[8] != null;
            }
        });
        Character boss = PlayerRoster.players[8];
        assertTrue(boss instanceof ObserverUnit);
        assertEquals("Boss", boss.name);
        assertEquals(150, boss.maxHp);
        host.close();
    }

}
