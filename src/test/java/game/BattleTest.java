/*
 * Drives the tutorial battle through the emulator and checks the battle state the game keeps in
 * static fields. Each test starts in practice: the Before method logs in, clears any chat text
 * left over and picks the menu rows that open the tutorial; the After method empties the chat box
 * again. Server frames are also fed straight into BattleMessages.read to check how hit points,
 * turns, unit states and mines change that state. Keys go in through Emulator's helpers, and every
 * check waits on its conditions, so state is read between the game's frames.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Practice from the main menu and the rules the battle rests on: the shot's flight along its
 * path, the hole and the fall it makes, the damage, the turn; the tutorial's steps; the battle
 * menu and its tools menu.
 */
public class BattleTest {

    /**
     * MIDP digit key codes equal the digits' character codes; in the tests below 6 walks right, 2
     * raises the aim and 5 is held to charge a shot.
     */
    private static final int KEY_2 = '2';
    private static final int KEY_5 = '5';
    private static final int KEY_6 = '6';

    @Before
    public void practice() throws Exception {
        Emulator.login("player1", "pass1");
        noChatLeft();
        // Menu row 0, then row 5, starts the practice battle; it is ready only once the first
        // tutorial message is showing.
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(5);
        Emulator.waitForDialog("tutorialText1");
    }

    /**
     * Without a pointer the digit keys also type into the room's chat box (BattleScreen.onKey),
     * which the next battle and the room then take for a chat line: none is left over.
     */
    @After
    public void noChatLeft() {
        if (BattleScreen2.messageBox != null) {
            BattleScreen2.messageBox.setText("");
        }
    }

    /**
     * Fire closes the open message; next names the message that must follow it, or is null when no
     * dialog should stay open.
     */
    private static void ok(String next) throws Exception {
        Emulator.press(Emulator.FIRE);
        if (next != null) {
            Emulator.waitForDialog(next);
        } else {
            Emulator.waitFor("the dialog closed", new Emulator.Condition() {
                public boolean holds() {
                    return GameCanvas.currentDialog == null;
                }
            });
        }
    }

    /** The battle's reader, handed a frame as the server would send it. */
    private static void receive(byte command, ByteArrayOutputStream payload) throws Exception {
        // The command is passed apart from its payload; the callers reset the buffer before
        // writing each payload, so no earlier frame's bytes are read again.
        BattleMessages.read(command, new DataInputStream(new ByteArrayInputStream(payload.toByteArray())));
    }

    private static void waitTurnBack() throws InterruptedException {
        Emulator.waitFor("the turn back with the player", new Emulator.Condition() {
            public boolean holds() {
                // The turn is back when Hero.tracking has ended, the roster says it is the
                // player's turn and slot 0 is aiming again; all three are needed before the next
                // key.
                return !Hero.tracking && PlayerRoster.isMyTurn() && PlayerRoster.players[0].aiming;
            }
        });
    }

    /** The stand-in's wind (it blows anew each turn), calmed: the next flight is the aim's own. */
    private static void calmWind() throws Exception {
        java.lang.reflect.Field battles = Class.forName("server.Battle").getDeclaredField("BY_SESSION");
        battles.setAccessible(true);
        for (Object battle : ((java.util.Map<?, ?>) battles.get(null)).values()) {
            for (String name : new String[] {"windX", "windY"}) {
                java.lang.reflect.Field wind = battle.getClass().getDeclaredField(name);
                wind.setAccessible(true);
                wind.setInt(battle, 0);
            }
        }
    }

    /**
     * Shoots at the opponent with the keys as a player does: fire held for a charge, which each
     * miss lengthens or shortens by where its flight (the stand-in's, from the aim and power)
     * passed him, until a shot meets him and he drops. A miss leaves the lesson where it is.
     */
    private static void shootUntilHit(int charge) throws Exception {
        Character enemy = PlayerRoster.players[1];
        for (int shot = 0; shot < 10; shot++) {
            // Kept to tell a hit: a larger posY after the turn means he has dropped.
            int before = enemy.posY;
            calmWind();
            Emulator.hold(KEY_5, charge);
            Emulator.waitFor("the shot in flight", new Emulator.Condition() {
                public boolean holds() {
                    return Hero.tracking && BattleScreen.itemMenu.bullets.size() > 0;
                }
            });
            // The flight is read while it is still in the air; its whole path is already in pathXs
            // and pathYs, and pathIndex is how far it has got.
            GameEntity bullet = (GameEntity) BattleScreen.itemMenu.bullets.elementAt(0);
            // Where the flight last was at his body's height: short of him or past him.
            int across = 0;
            for (int i = 0; i < bullet.pathYs.length; i++) {
                // Screen y grows downward (a fall raises posY), so this keeps points at or above
                // 12 pixels over his posY; the last one kept is where the flight came down to his
                // height.
                if (bullet.pathYs[i] <= enemy.posY - 12) {
                    across = bullet.pathXs[i];
                }
            }
            // Path points still ahead of the bullet; the frames counted below must cover them,
            // since the flight moves at most one point a frame.
            int left = bullet.pathXs.length - 1 - bullet.pathIndex;
            int frame = GameCanvas.tick;
            waitTurnBack();
            // With 40 points left, at least 39 frames must pass before the turn comes back; fewer
            // would mean the flight skipped points.
            assertTrue("one point a frame", GameCanvas.tick - frame >= left - 1);
            if (enemy.posY > before) {
                return;
            }
            // A miss leaves the battle in phase 2, lesson 2.
            assertEquals(2, BattleScreen.battlePhase);
            // Short of him charges one frame longer, past him one shorter: charge 18 with across
            // 480 and posX 520 tries 19 next.
            charge += across < enemy.posX ? 1 : -1;
        }
        // Ten misses in a row fail the test.
        throw new AssertionError("no shot met the opponent");
    }

    /**
     * The tutorial played with the keys from the menu's practice row: the map and both players;
     * the walk (lesson 1); shots aimed and charged, whose flights the stand-in computes, until
     * the opponent falls from his ledge (lesson 2); the item that heals (lesson 3); its end.
     */
    @Test
    public void practiceFromTheMenu() throws Exception {
        // The tutorial's map is 1000 wide, and every object on it must have its pixels loaded
        // before play.
        assertTrue(GameCanvas.currentScreen == BattleScreen.instance);
        assertEquals(1000, LevelLoader.mapWidth);
        for (int i = 0; i < LevelLoader.entries.size(); i++) {
            assertNotNull("every map object has its image", ((MapObject) LevelLoader.entries.elementAt(i)).pixels);
        }
        // Slot 0 is the player at 70 hit points, so lesson 3's heal of 30 can show as 100; slot 1
        // is the opponent.
        assertEquals(70, PlayerRoster.players[0].hp);
        assertEquals("Enemy", PlayerRoster.players[1].name);
        assertTrue(PlayerRoster.isMyTurn());
        // Two messages are closed before lesson 1 (phase 1) begins.
        ok("rankingText");
        ok(null);
        assertEquals(1, BattleScreen.battlePhase);
        int x = PlayerRoster.players[0].posX;
        // Key 6 stays down across frames until lesson 2's message appears, and the walk must by
        // then have moved more than 20 pixels.
        Emulator.displayAccess().keyPressed(KEY_6);
        Emulator.waitForDialog("tutorialText2");
        Emulator.displayAccess().keyReleased(KEY_6);
        assertTrue(PlayerRoster.players[0].posX > x + 20);
        ok("helpText");
        ok("aboutText");
        ok(null);
        assertEquals(2, BattleScreen.battlePhase);
        // Aim up, then shots until the opponent has fallen through the ledge they dig away.
        Emulator.hold(KEY_2, 3);
        assertTrue(LevelLoader.hitTest(550, 480));
        // The first hit digs into the ledge but lesson 2 goes on; the second leaves him falling,
        // which opens lesson 3.
        shootUntilHit(18);
        assertEquals(2, BattleScreen.battlePhase);
        shootUntilHit(18);
        Emulator.waitForDialog("tutorialText3");
        // After the second hit that point is empty and the opponent lies lower than 514.
        assertFalse("the ledge is dug away", LevelLoader.hitTest(550, 480));
        assertTrue(PlayerRoster.players[1].posY > 514);
        ok(null);
        // The battle menu's first entry opens the items; fire uses the first: 70 + 30 hit points.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog("tutorialText4");
        assertEquals(100, PlayerRoster.players[0].hp);
        // The tutorial's end: back to the menu.
        ok(null);
        // Closing the last message returns to the main menu screen.
        Emulator.waitFor("the main menu", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == GameMenu.instance;
            }
        });
    }

    /** The server's hit points, turns, unit states and mines, as the battle's reader takes them. */
    @Test
    public void hitPointsTurnsUnitStatesAndMines() throws Exception {
        ok("rankingText");
        ok(null);
        Character enemy = PlayerRoster.players[1];
        // DataOutputStream writes straight into the byte array, so b.reset() before each frame
        // empties it for the next payload.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The server's hit points: a loss shows, none left kills.
        b.reset();
        d.writeByte(1);
        d.writeByte(1);
        d.writeShort(40);
        receive(Network.HIT_POINTS, b);
        assertEquals(40, enemy.hp);
        b.reset();
        d.writeByte(1);
        d.writeByte(1);
        d.writeShort(0);
        receive(Network.HIT_POINTS, b);
        // Zero hit points puts the opponent in state 5.
        assertEquals(5, enemy.state);
        // The turn to the other slot, then back.
        b.reset();
        // TURN_END's first byte is the slot whose turn starts: 1 hands it to the opponent, who
        // then aims, and 0 hands it back to the player.
        d.writeByte(1);
        d.writeShort(3);
        d.writeShort(0);
        receive(Network.TURN_END, b);
        assertFalse(PlayerRoster.isMyTurn());
        assertTrue(enemy.aiming);
        b.reset();
        d.writeByte(0);
        d.writeShort(3);
        d.writeShort(0);
        receive(Network.TURN_END, b);
        assertTrue(PlayerRoster.isMyTurn());
        // A unit's state from the server: the player's sight and halo; the enemy's sparkle, stealth.
        b.reset();
        // SIGHT with a second byte of 0 sets hiddenFromView, and 1 clears it again.
        d.writeByte(0);
        d.writeByte(0);
        receive(Network.SIGHT, b);
        assertTrue(BattleScreen.hiddenFromView);
        b.reset();
        d.writeByte(0);
        d.writeByte(1);
        receive(Network.SIGHT, b);
        assertFalse(BattleScreen.hiddenFromView);
        Character player = PlayerRoster.players[0];
        b.reset();
        d.writeByte(0);
        d.writeByte(0);
        // BLOCKED with 0, 0 hides the player; the 0, 1 frame that follows is checked together with
        // the next two.
        receive(Network.BLOCKED, b);
        assertTrue(player.hidden);
        b.reset();
        d.writeByte(0);
        d.writeByte(1);
        receive(Network.BLOCKED, b);
        // The buffer is not reset after FLAGGED, so REVEAL reads the same one-byte payload;
        // stunned is set first so the check shows REVEAL left it false.
        b.reset();
        d.writeByte(1);
        receive(Network.FLAGGED, b);
        enemy.stunned = true;
        receive(Network.REVEAL, b);
        // After these frames the player is shown again, the opponent sparkles and is no longer
        // stunned.
        assertTrue(!player.hidden && enemy.sparkling && !enemy.stunned);
        // A mine laid, then gone off: it leaves the markers after its blast.
        b.reset();
        // MINE carries an int (7, which the blast repeats) and then two shorts; it adds one
        // marker.
        d.writeInt(7);
        d.writeShort(800);
        d.writeShort(560);
        receive(Network.MINE, b);
        assertEquals(1, BattleScreen.markers.size());
        b.reset();
        d.writeInt(7);
        receive(Network.MINE_BLAST, b);
        // The markers are checked over later frames, since they clear only after the blast has
        // played.
        Emulator.waitFor("the mine's blast", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.markers.isEmpty();
            }
        });
    }

    /** The battle menu's entries, and the tools menu with a frame value that is not a number. */
    @Test
    public void battleMenuAndToolsMenu() throws Exception {
        ok("rankingText");
        ok(null);
        Emulator.press(Emulator.SOFT_LEFT);
        // The popup's rows come from its private items field and are checked in order against
        // their labels.
        Vector rows = (Vector) Emulator.field(GameCanvas.popupMenu, "items");
        String[] expected = {"firstMenuLabel", "L\u1ef0C MAX", "V10 MENU", "autoSaveLabel", "toggleFlagLabel",
            "infoLabel", "settingsLabel", "exitLabel"};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((MenuItem) rows.elementAt(i)).label);
        }
        // Max power: the number typed, or 30 for anything else.
        choose(1);
        Emulator.tapField(GameCanvas.inputDialog.textArea);
        Emulator.type("20");
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(20, Character.maxCharge);
        // Tools: the guide's step limit falls back to 100 for a value that is not a number.
        Emulator.press(Emulator.SOFT_LEFT);
        // Row 2 opens a second popup, the tools, whose first row sets the step limit.
        choose(2);
        rows = (Vector) Emulator.field(GameCanvas.popupMenu, "items");
        assertEquals("frameLimitLabel", ((MenuItem) rows.elementAt(0)).label);
        choose(0);
        Emulator.tapField(GameCanvas.inputDialog.textArea);
        Emulator.type("");
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(100, Character.trailLimit);
        Emulator.press(Emulator.SOFT_LEFT);
        choose(2);
        choose(1);
        Emulator.tapField(GameCanvas.inputDialog.textArea);
        Emulator.type("5");
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, Character.trailStep);
        Emulator.press(Emulator.SOFT_LEFT);
        // Tools row 2 opens a message whose opening words are checked; fire then closes it.
        choose(2);
        choose(2);
        assertTrue(Emulator.dialogText().startsWith("B\u00e2y gi\u1edd l\u00e0:"));
        ok(null);
        // Flag, info (the stand-in's answer), exit (back to the main menu).
        boolean flag = BattleScreen.sessionActive;
        Emulator.press(Emulator.SOFT_LEFT);
        choose(4);
        assertEquals(!flag, BattleScreen.sessionActive);
        Emulator.press(Emulator.SOFT_LEFT);
        choose(5);
        Emulator.waitFor("the battle's info", new Emulator.Condition() {
            public boolean holds() {
                try {
                    String text = Emulator.dialogText();
                    return text != null && text.startsWith("Map 1");
                } catch (Exception e) {
                    return false;
                }
            }
        });
        ok(null);
        Emulator.press(Emulator.SOFT_LEFT);
        // Row 7 leaves the battle for the main menu.
        choose(7);
        Emulator.waitFor("the main menu", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == GameMenu.instance;
            }
        });
        // The settings changed above are set back and saved, so later tests start from these
        // values.
        Character.maxCharge = 30;
        Character.trailLimit = -1;
        Character.trailStep = 1;
        Character.saveSettings();
    }

    /** Selects a row of the open popup menu with the keys. */
    private static void choose(int row) throws Exception {
        // Rows are reached from the first with the down key, so the popup must open with row 0
        // selected.
        for (int i = 0; i < row; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

}
