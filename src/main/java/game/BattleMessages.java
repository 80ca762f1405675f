package game;

import game.coreLG.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;


/**
 * The reader's part for the battle (NetworkReader hands it the commands it does not read
 * itself): the map and its images, the start, the shots, moves, items, hit points, the turn and
 * the round's end, each given to the battle's own methods. Layouts in NOTES.md ("Battle").
 */
final class BattleMessages {

    private BattleMessages() {
    }

    static void read(byte command, DataInputStream in) throws IOException {
        switch (command) {
            case Network.PRACTICE:
            case Network.BATTLE_MAP:
                // Practice is the lessons' round (roundActive); a room's battle is not, whatever
                // a practice left unfinished set.
                BattleScreen.roundActive = command == Network.PRACTICE;
                readMap(in);
                break;
            case Network.LOADED:
                readStart(in);
                break;
            case Network.MOVE: {
                byte slot = in.readByte();
                PlayerRoster.setLastPosition(slot, in.readShort(), in.readShort());
                break;
            }
            case Network.FIRE:
            case Network.FIRE_ECHO:
                readShot(in);
                break;
            case Network.ITEM_USE: {
                byte slot = in.readByte();
                PlayerRoster.players[slot].useItem(in.readByte(), true, 0);
                break;
            }
            case Network.HIT_POINTS: {
                // byte count, count x (byte slot, short hp)
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    Character player = PlayerRoster.players[in.readByte()];
                    short hp = in.readShort();
                    byte percent = (byte) (hp <= 0 ? 0 : hp * 100 / player.maxHp);
                    player.setHpPercent(percent);
                    if (hp != player.hp) {
                        player.setHp(hp, (byte) (percent / 4));
                    }
                }
                break;
            }
            case Network.TURN_END: {
                // The next turn: byte slot, short wind x, short wind y.
                byte slot = in.readByte();
                BattleScreen.setWind(in.readShort(), in.readShort());
                PlayerRoster.setNextPlayer(slot);
                break;
            }
            case Network.EXIT:
                // The battle left (practice's exit): back to the main menu.
                if (GameCanvas.currentScreen == BattleScreen.instance) {
                    GameMenu.instance.show();
                }
                break;
            case Network.ROUND_END: {
                // byte result (0 draw, 1 win, else lost), int reward
                byte result = in.readByte();
                BattleScreen.instance.showStatus(result, in.readInt());
                // Back in the room (after the result), everybody but the host has to be ready again.
                BattleScreen2.instance.resetReadyStates();
                break;
            }
            default:
                // A command the client does not read yet.
                break;
        }
    }

    /**
     * The battle's map: byte level id, 5 x short record values (backdrop piece, its x and y, ground
     * shift, theme; -1 = default), short count + shorts (the unbreakable tile ids), short length +
     * the level data (LevelLoader's layout), short length + the characters' image pack
     * (Character.loadImages), short length + the shots' image pack ("0.png".."9.png", ItemGroup.icons),
     * short count + shorts (Character.angleLimits per gun type), byte the roster's size.
     */
    private static void readMap(DataInputStream in) throws IOException {
        byte levelId = in.readByte();
        short[] values = readShorts(in, 5);
        LevelLoader.solidTiles = readShorts(in, in.readShort());
        byte[] level = readData(in);
        Character.loadImages(readData(in));
        ImagePack shots = new ImagePack(readData(in));
        for (int i = 0; i < ItemGroup.icons.length; i++) {
            ItemGroup.icons[i] = shots.getImage(i + ".png");
        }
        Character.angleLimits = readShorts(in, in.readShort());
        PlayerRoster.playerCount = in.readByte();
        LevelLoader.clearRecords();
        LevelLoader.records.addElement(new LevelRecord(level, levelId, values));
        BattleScreen.clearEntries();
        // The loaded notice goes out once the last image is in (LevelLoader), in a room too.
        GameMenu.practiceRequested = true;
        GameCanvas.showWaiting(Strings.pleaseWait());
        BattleScreen.arena = new LevelLoader();
        BattleScreen.arena.loadLevel(levelId);
    }

    /**
     * The start, once every player has loaded: byte first turn, short wind x, short wind y, then
     * per roster slot (8) short x, short y and short hit points (x -1: empty), then short count +
     * shorts (the equipment a practice opponent wears).
     */
    private static void readStart(DataInputStream in) throws IOException {
        byte turn = in.readByte();
        short windX = in.readShort();
        short windY = in.readShort();
        short[] xs = readShorts(in, 8);
        short[] ys = readShorts(in, 8);
        short[] hps = readShorts(in, 8);
        short[] equipment = readShorts(in, in.readShort());
        GameCanvas.closeDialog();
        BattleScreen.setWind(windX, windY);
        if (BattleScreen.roundActive) {
            // The room screen's slots hold practice's two players; created as the room's reply does.
            if (BattleScreen2.instance == null) {
                BattleScreen2.instance = new BattleScreen2();
            }
            GameMenu.startPracticeBattle(turn, xs, ys, hps, equipment);
        } else {
            if (BattleScreen.instance == null) {
                BattleScreen.instance = new BattleScreen();
            }
            BattleScreen.instance.startBattle(turn, xs, ys, hps, 0);
            BattleScreen.instance.show();
            PlayerRoster.setNextPlayer(turn);
        }
    }

    /**
     * A shot: byte slot, byte kind, short x, short y, short angle, byte power, byte hold, byte path
     * count, per path short n, n x short x, n x short y.
     */
    private static void readShot(DataInputStream in) throws IOException {
        byte slot = in.readByte();
        byte kind = in.readByte();
        short x = in.readShort();
        short y = in.readShort();
        short angle = in.readShort();
        byte power = in.readByte();
        byte hold = in.readByte();
        int count = in.readByte();
        short[][] xs = new short[count][];
        short[][] ys = new short[count][];
        for (int i = 0; i < count; i++) {
            int n = in.readShort();
            xs[i] = readShorts(in, n);
            ys[i] = readShorts(in, n);
        }
        PlayerRoster.players[slot].applyRemoteState(slot, slot, x, y, kind, xs, ys, power, hold, angle, null, null,
                -1000, -1000);
    }

    static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static byte[] readData(DataInputStream in) throws IOException {
        return NetworkReader.readBytes(in, in.readUnsignedShort());
    }
}
