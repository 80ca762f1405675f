/*
 * Holds one socket connection in a lazily created singleton and turns each request into a
 * length-prefixed frame. Every send method is synchronized and builds its payload in one shared
 * buffer: begin() empties it, the method writes its fields, and send() writes it out as a command
 * byte, a short length and the bytes, connecting first when needed. The lock keeps two threads
 * from mixing their fields in that buffer. Send errors are swallowed, so callers get no result.
 * Answers come back through NetworkReader and the MessageHandler.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The client's side of the server connection: one send method per request the game makes. Every
 * message, both ways, is one frame: a byte command, a two-byte payload length, then the payload
 * written with DataOutputStream (writeUTF for text). The command numbers stand here once; a reply
 * carries the number of the request it answers, and the messages the server sends on its own have
 * numbers from 100 up. NetworkReader takes the frames off the socket.
 */
public final class Network {
    // Requests (and the replies to them).
    public static final byte LOGIN = 1;
    /**
     * A reply carries the number of the request it answers, so renumbering a request here breaks
     * the matching on the reading side. Requests end at 80, and the server's own messages start at
     * 100.
     */
    public static final byte CHAT = 2;
    public static final byte TURN_END = 3;
    public static final byte LEAVE = 4;
    public static final byte RELEASE = 5;
    public static final byte BUY_CLASS = 6;
    public static final byte BUY_ITEM = 7;
    public static final byte BUY_COUNT = 8;
    public static final byte SHOP_BUY = 9;
    public static final byte CARD_CODE = 10;
    public static final byte LANDED = 11;
    public static final byte MOVE = 12;
    public static final byte FIRE = 13;
    public static final byte FIRE_ECHO = 14;
    public static final byte ITEM_USE = 15;
    public static final byte JOIN = 16;
    public static final byte SLOT = 17;
    public static final byte BET = 18;
    public static final byte WHEEL_BET = 19;
    public static final byte DELETE = 20;
    public static final byte ITEMS = 21;
    public static final byte END_ROUND = 22;
    public static final byte EQUIP_ACTION = 23;
    public static final byte ICON = 24;
    public static final byte IMAGE = 25;
    public static final byte COSTUME = 26;
    public static final byte RENEW = 27;
    public static final byte LEVEL_COMMAND = 28;
    public static final byte EXIT = 29;
    public static final byte MAP = 30;
    public static final byte JOIN_ROOM = 31;
    public static final byte CLAN = 32;
    public static final byte QUICK_PLAY = 33;
    public static final byte RANKING = 34;
    public static final byte PRACTICE = 35;
    public static final byte FRIENDS = 36;
    public static final byte MESSAGES = 37;
    public static final byte MISSIONS = 38;
    public static final byte PROFILE = 39;
    public static final byte SPECIAL_SHOP = 40;
    public static final byte EQUIP_SHOP = 41;
    public static final byte ITEM_SHOP = 42;
    public static final byte MATCH = 43;
    public static final byte PROFILE_OPTION = 44;
    public static final byte BOX = 45;
    public static final byte ANSWER = 46;
    public static final byte INVITE_MESSAGE = 47;
    public static final byte DETAIL = 48;
    public static final byte SYNC = 49;
    public static final byte LOADED = 50;
    public static final byte KICK = 51;
    public static final byte REMOVE = 52;
    public static final byte REASSIGN = 53;
    public static final byte AREA = 54;
    public static final byte CLAIM = 55;
    public static final byte CHANGE = 56;
    public static final byte POSITION = 57;
    public static final byte RANK = 58;
    public static final byte RANK_CANCEL = 59;
    public static final byte RENAME = 60;
    public static final byte STATUS = 61;
    public static final byte EQUIPMENT = 62;
    public static final byte PURCHASE = 63;
    public static final byte PLAYER_REQUEST = 64;
    public static final byte REFRESH = 65;
    public static final byte INFO = 66;
    public static final byte EQUIP_REQUEST = 67;
    public static final byte EQUIP_REQUEST2 = 68;
    public static final byte READY = 69;
    public static final byte START = 70;
    public static final byte USE_ITEM = 71;
    public static final byte SELECT = 72;
    public static final byte PICK = 73;
    public static final byte PAGE = 74;
    public static final byte SLOT_COMMAND = 75;
    public static final byte RESET = 76;
    public static final byte SELECT_CLASS = 77;
    public static final byte SEARCH = 78;
    public static final byte ROOM_PASSWORD = 79;
    public static final byte MAX_PLAYERS = 80;

    // Messages the server sends without a request.
    /** A text to show: UTF text. */
    public static final byte SERVER_MESSAGE = 100;
    /** The equipment catalog (ItemGroup.setGlasses), sent before the login reply. */
    public static final byte EQUIP_CATALOG = 101;
    /** A newer version of the game: UTF text, UTF url (ServerController.askDownload). */
    public static final byte NEW_VERSION = 102;
    /**
     * The ranking categories, sent before the login reply: short count, count x UTF
     * (GameMenu.subMenus[7]: the profile entry's level-2 list and ItemMenu's ranking titles).
     */
    public static final byte RANK_TYPES = 103;
    /**
     * The classes the upgrade carousel offers, sent before the login reply: 10 x byte locked
     * (0 = to buy), 10 x int gold price, 10 x int gem price (-1 = none), 10 x byte first stat,
     * 10 x byte second stat, 9 x byte third stat (GameEntity.tileData; the tenth class has none).
     */
    public static final byte CLASS_TABLE = 104;
    /**
     * The shop's items, sent before the login reply: byte count, count x (byte type, byte owned
     * count, int coin price, int gold price; -1 = not sold for it); ShopScreen.setItems.
     */
    public static final byte SHOP_ITEMS = 105;
    /**
     * The player's figures after a change the server made (a buy, a prize, a reward): int money,
     * int coin, int gold, int gems (TerrainMidlet.player).
     */
    public static final byte BALANCE = 106;
    /**
     * The room's name: the host's request setName(UTF name) (RoomOptionAction, ChatSendAction);
     * to the others in the room: int roomId, UTF name (RankingScreen.setMessage).
     */
    public static final byte ROOM_NAME = 107;
    /** Another player took a slot of the room: byte slot, a list entry (BattleScreen2.setSlot). */
    public static final byte ROOM_SLOT = 108;
    /** The room has a new host: int playerId (BattleScreen2.setHost). */
    public static final byte ROOM_HOST = 109;
    /**
     * The map list, sent before the login reply: byte count, count x (UTF name, UTF image id),
     * byte n, n x byte mapOrder (the last n maps, the gallery's second page), n x byte
     * animFrames, short n, n x short solidTiles, int length + the map image pack
     * (LevelLoader.stage names hints solidTiles, BattleScreen2.loadMapImages).
     */
    public static final byte MAPS = 110;
    /** A room's battle map, same layout as the PRACTICE reply (BattleMessages). */
    public static final byte BATTLE_MAP = 113;
    /** Hit points after a shot: byte count, count x (byte slot, short hp) (BattleMessages). */
    public static final byte HIT_POINTS = 114;
    /** The round's result: byte result (0 draw, 1 win, 2 lost), int reward (BattleScreen.showStatus). */
    public static final byte ROUND_END = 115;
    /** A unit's sight: byte slot, byte 1 sees (BattleScreen.setPlayerVisibility). */
    public static final byte SIGHT = 111;
    /** A unit's halo that stops it walking: byte slot, byte 1 free (BattleScreen.setPlayerBlocked). */
    public static final byte BLOCKED = 112;
    /** A unit sparkles: byte slot (BattleScreen.setPlayerFlag). */
    public static final byte FLAGGED = 116;
    /** A stealthed unit is seen again: byte slot (BattleScreen.hidePlayer). */
    public static final byte REVEAL = 117;
    /** The camera to a unit: byte slot (BattleScreen.activatePlayer). */
    public static final byte FOCUS = 118;
    /** A mine laid: int id, short x, short y (BattleScreen.addMarker). */
    public static final byte MINE = 119;
    /** A mine goes off: int id (BattleScreen.removeMarker). */
    public static final byte MINE_BLAST = 120;
    /** Before the round's end: byte n, n x (byte slot, int exp, int bonus) (Character.showExp, showBonus). */
    public static final byte REWARD = -21;
    /** A player's money change in the round: int amount, int playerId (BattleScreen.showDamageText). */
    public static final byte MONEY = -22;
    /** A boss room's bosses: byte n, n x (int id, UTF name, byte class, short hp, byte slot, short x, y). */
    public static final byte BOSSES = -23;
    /**
     * The player's items, after the login reply and after a change that reshapes them: short
     * count, count x item, then per class whether its costume is worn (EquipReplies).
     */
    public static final byte EQUIP_ITEMS = 123;
    /**
     * A mail come in (sent to the player while he is online): int id, UTF title, UTF text,
     * boolean renamed (ServerController.insertFront).
     */
    public static final byte MAIL = 127;
    /** The gift box (server's own): short n, n x UTF title line, 12 x int box id (-1: no gift) (ItemGridScreen). */
    public static final byte GIFT_BOX = 125;

    /**
     * Created on the first getInstance and dropped by clears. All callers share this one
     * connection.
     */
    private static Network instance;

    /**
     * connect sets connection, output and reader together, and close clears them together. A
     * non-null output is what counts as connected.
     */
    private StreamConnection connection;

    private DataOutputStream output;

    /**
     * Kept so that drop can stop the reader before closing. close only forgets it.
     */
    private NetworkReader reader;

    /**
     * One payload buffer, reused by every request. begin() resets it and send() reads it, so both
     * must run under the same lock with nothing from another thread in between.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Writes into buffer, and send flushes it before taking the bytes.
     */
    private final DataOutputStream payload = new DataOutputStream(buffer);

    static {
        Static.regClass(37);
        cinitclone();
    }

    /**
     * Creates the instance lazily. After clears, the next call builds a fresh, unconnected one.
     */
    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /**
     * Opens the socket to the address Table holds (set from the server list) and starts the
     * reader. Does nothing while connected.
     */
    public final synchronized boolean connect() {
        // A live connection is reused, so repeated calls from send open only one socket.
        if (isConnected()) {
            return true;
        }
        try {
            Table table = Table.getInstance();
            connection = (StreamConnection) Connector.open("socket://" + table.host + ":" + table.port);
            output = connection.openDataOutputStream();
            DataInputStream input = connection.openDataInputStream();
            // The reader is given this Network so it can call close when the socket fails. It runs
            // on its own thread, so replies arrive while sends go on here.
            reader = new NetworkReader(this, input);
            new Thread(reader).start();
            return true;
        } catch (Exception e) {
            // Any failure, a bad address included, clears the half-opened state. isConnected then
            // stays false and the next send tries again.
            close();
            return false;
        }
    }

    public final boolean isConnected() {
        // Only output is checked. After close it is null even if the reader thread has not ended
        // yet.
        return output != null;
    }

    /**
     * Sends what is still buffered (BattleScreen.quitBattle, after LEAVE). The connection stays,
     * so the server's answer to the leave is read.
     */
    public final synchronized void disconnect() {
        try {
            if (output != null) {
                // Every frame is already flushed in send, and only send writes to output, so this
                // normally finds nothing left to write.
                output.flush();
            }
        } catch (IOException e) {
        }
    }

    /** Closes the connection on purpose: the reader ends without reporting a lost connection. */
    private synchronized void drop() {
        // Stopping the reader first is what keeps it from reporting the closed socket as a lost
        // connection.
        if (reader != null) {
            reader.stop();
        }
        close();
    }

    /** Called by the reader when the socket fails. */
    final synchronized void close() {
        // The reader is only forgotten here, not stopped. drop stops it before it calls close.
        reader = null;
        try {
            if (output != null) {
                // Each close is tried on its own, so a failure on the stream still lets the
                // connection close.
                output.close();
            }
        } catch (IOException e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        // Nulled after both closes whatever they threw, so the next send connects again.
        output = null;
        connection = null;
    }

    private DataOutputStream begin() {
        // Every request starts here, which drops any bytes left over from an earlier or failed
        // request.
        buffer.reset();
        return payload;
    }

    /** A request with no payload. */
    private void sendEmpty(byte command) {
        try {
            // An empty payload still goes out as a full frame, with length 0.
            begin();
            send(command);
        } catch (IOException e) {
        }
    }

    /** A request whose payload is one int. */
    private void sendInt(byte command, int value) {
        try {
            // The payload is 4 bytes, big-endian as DataOutputStream writes them: 258 goes out as
            // 00 00 01 02.
            begin().writeInt(value);
            send(command);
        } catch (IOException e) {
        }
    }

    /** A request whose payload is one byte. */
    private void sendByte(byte command, int value) {
        try {
            // Takes an int but writes only its low 8 bits: 8 goes out as 8, and 300 as 44.
            begin().writeByte(value);
            send(command);
        } catch (IOException e) {
        }
    }

    /** A request whose payload is one text (none: empty). */
    private void sendText(byte command, String text) {
        try {
            // A null text is sent as the empty string, since writeUTF throws on null.
            begin().writeUTF(text == null ? "" : text);
            send(command);
        } catch (IOException e) {
        }
    }

    /** Writes the frame of the payload begun with begin(). */
    private void send(byte command) throws IOException {
        // Connects on demand, so no caller needs to call connect first.
        if (!isConnected() && !connect()) {
            // No server at the address: reported like a lost connection.
            NetworkReader.handler().resetState();
            // Throwing makes the calling send method skip the write. Every caller catches the
            // exception and drops it, so the request is lost, not queued.
            throw new IOException("not connected");
        }
        // Pushes what the DataOutputStream holds into buffer before its bytes are copied.
        payload.flush();
        byte[] data = buffer.toByteArray();
        output.writeByte(command);
        // Payloads must stay under 65536 bytes, because writeShort keeps only the low 16 bits: a
        // 70000-byte payload would be announced as 4464.
        output.writeShort(data.length);
        // One flush per frame, after the command, the length and the payload have all been
        // written.
        output.write(data);
        output.flush();
    }

    private static void writeInts(DataOutputStream d, int[] values) throws IOException {
        // A null array is written as count 0, the same as an empty one, so the server cannot tell
        // the two apart.
        if (values == null) {
            d.writeShort(0);
            return;
        }
        // A short count, then 4 bytes per int: {7, 9} takes 2 + 8 = 10 bytes.
        d.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            d.writeInt(values[i]);
        }
    }

    private static void writeBytes(DataOutputStream d, byte[] values) throws IOException {
        if (values == null) {
            d.writeShort(0);
            return;
        }
        // The same layout with 1 byte per value: {1, 2, 3} goes out as 00 03 01 02 03.
        d.writeShort(values.length);
        d.write(values);
    }

    public final void sendTurnEnd() {
        // Reason 0 is the plain end of a turn.
        sendTurnEnd((byte) 0);
    }

    /** The mission list (index -1: no entry chosen). */
    public final void requestMissions(byte missionId, byte action) {
        // The form without an index sends index -1, so the payload is missionId, action, -1.
        requestMissions(missionId, action, (byte) -1);
    }

    public final synchronized void login(String username, String password) {
        try {
            DataOutputStream d = begin();
            // Two UTF fields, name then password, each sent empty when null. The answer comes
            // through the reader.
            d.writeUTF(username == null ? "" : username);
            d.writeUTF(password == null ? "" : password);
            send(LOGIN);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendChat(String text) {
        sendText(CHAT, text);
    }

    public final synchronized void sendTurnEnd(byte reason) {
        sendByte(TURN_END, reason);
    }

    public final synchronized void sendLeave() {
        sendEmpty(LEAVE);
    }

    public final synchronized void release(int spriteId) {
        sendInt(RELEASE, spriteId);
    }

    public final synchronized void buyClass(byte classIndex, byte currency) {
        try {
            DataOutputStream d = begin();
            d.writeByte(classIndex);
            d.writeByte(currency);
            send(BUY_CLASS);
        } catch (IOException e) {
        }
    }

    /**
     * The three buyItem overloads differ by command. This one sends BUY_ITEM with a UTF code and a
     * short cost, the four-byte form sends BUY_COUNT, and the three-byte form sends SHOP_BUY.
     */
    public final synchronized void buyItem(byte type, String code, short cost, byte mode) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeUTF(code == null ? "" : code);
            // The cost goes out as a signed 16-bit value, -32768 to 32767.
            d.writeShort(cost);
            d.writeByte(mode);
            send(BUY_ITEM);
        } catch (IOException e) {
        }
    }

    public final synchronized void buyItem(byte type, byte currency, byte itemType, byte count) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeByte(currency);
            d.writeByte(itemType);
            d.writeByte(count);
            send(BUY_COUNT);
        } catch (IOException e) {
        }
    }

    public final synchronized void buyItem(byte buyType, byte itemId, byte quantity) {
        try {
            DataOutputStream d = begin();
            d.writeByte(buyType);
            d.writeByte(itemId);
            d.writeByte(quantity);
            send(SHOP_BUY);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendCardCode(String cardType, String code, String serial) {
        try {
            DataOutputStream d = begin();
            // Three UTF fields in the order type, code, serial. InventoryScreen sends the rows
            // that have no prompt with the code and serial empty.
            d.writeUTF(cardType == null ? "" : cardType);
            d.writeUTF(code == null ? "" : code);
            d.writeUTF(serial == null ? "" : serial);
            send(CARD_CODE);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendLanded(short x, short y) {
        try {
            DataOutputStream d = begin();
            // LANDED, MOVE and POSITION share this layout of two shorts, x then y. Only the
            // command byte tells them apart.
            d.writeShort(x);
            d.writeShort(y);
            send(LANDED);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendMove(short x, short y) {
        try {
            DataOutputStream d = begin();
            d.writeShort(x);
            d.writeShort(y);
            send(MOVE);
        } catch (IOException e) {
        }
    }

    /**
     * FIRE and FIRE_ECHO differ only in their command byte.
     */
    public final synchronized void sendFire(byte kind, short x, short y, short angle, byte charge, byte hold, byte mode) {
        sendShot(FIRE, kind, x, y, angle, charge, hold, mode);
    }

    public final synchronized void sendFireEcho(byte kind, short x, short y, short angle, byte charge, byte hold, byte mode) {
        sendShot(FIRE_ECHO, kind, x, y, angle, charge, hold, mode);
    }

    /** FIRE and FIRE_ECHO: one layout. */
    private void sendShot(byte command, byte kind, short x, short y, short angle, byte charge, byte hold, byte mode) {
        try {
            DataOutputStream d = begin();
            // 11 bytes in all: kind 1, x 2, y 2, angle 2, then 1 byte each for charge, hold and
            // mode.
            d.writeByte(kind);
            d.writeShort(x);
            d.writeShort(y);
            d.writeShort(angle);
            d.writeByte(charge);
            d.writeByte(hold);
            d.writeByte(mode);
            send(command);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendItemUse(byte itemId) {
        sendByte(ITEM_USE, itemId);
    }

    public final synchronized void join(byte rankType, int id, String password) {
        try {
            DataOutputStream d = begin();
            d.writeByte(rankType);
            d.writeInt(id);
            // A join with the password "ab" carries 1 + 4 + (2 + 2) = 9 payload bytes: the rank
            // type, the id, then the UTF length and its two characters.
            d.writeUTF(password == null ? "" : password);
            send(JOIN);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestSlot(byte slot) {
        sendByte(SLOT, slot);
    }

    /**
     * The overloads differ by command, so the argument's type picks it. sendBet(5) goes out as BET
     * with 4 bytes, and sendBet((byte) 5) as WHEEL_BET with 1 byte.
     */
    public final synchronized void sendBet(int amount) {
        sendInt(BET, amount);
    }

    public final synchronized void sendBet(byte choice) {
        sendByte(WHEEL_BET, choice);
    }

    public final synchronized void delete(int id) {
        sendInt(DELETE, id);
    }

    public final synchronized void sendItems(int[] ids) {
        try {
            DataOutputStream d = begin();
            writeInts(d, ids);
            send(ITEMS);
        } catch (IOException e) {
        }
    }

    public final synchronized void endRound() {
        sendEmpty(END_ROUND);
    }

    public final synchronized void sendAction(byte itemType, byte action, byte slot) {
        try {
            DataOutputStream d = begin();
            d.writeByte(itemType);
            d.writeByte(action);
            d.writeByte(slot);
            send(EQUIP_ACTION);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestIcon(byte kind, byte id, byte part) {
        try {
            DataOutputStream d = begin();
            d.writeByte(kind);
            d.writeByte(id);
            d.writeByte(part);
            send(ICON);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestImage(int id) {
        sendInt(IMAGE, id);
    }

    public final synchronized void requestCostume(byte lock, int groupId) {
        try {
            DataOutputStream d = begin();
            d.writeByte(lock);
            d.writeInt(groupId);
            send(COSTUME);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestRenew(byte type, int groupId) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeInt(groupId);
            send(RENEW);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendCommand(byte levelId, byte action, byte option) {
        try {
            DataOutputStream d = begin();
            d.writeByte(levelId);
            d.writeByte(action);
            d.writeByte(option);
            send(LEVEL_COMMAND);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendExit(byte reason) {
        sendByte(EXIT, reason);
    }

    public final synchronized void selectMap(byte mapIndex) {
        sendByte(MAP, mapIndex);
    }

    public final synchronized void requestJoinRoom(byte type, String password) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeUTF(password == null ? "" : password);
            send(JOIN_ROOM);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestClan(int clanId) {
        sendInt(CLAN, clanId);
    }

    public final synchronized void requestQuickPlay() {
        sendEmpty(QUICK_PLAY);
    }

    public final synchronized void requestRanking() {
        sendEmpty(RANKING);
    }

    public final synchronized void requestPractice() {
        sendEmpty(PRACTICE);
    }

    public final synchronized void requestFriends() {
        sendEmpty(FRIENDS);
    }

    public final synchronized void requestMessages(byte page) {
        sendByte(MESSAGES, page);
    }

    /**
     * missionId, action and index go out as three bytes in that order.
     */
    public final synchronized void requestMissions(byte missionId, byte action, byte index) {
        try {
            DataOutputStream d = begin();
            d.writeByte(missionId);
            d.writeByte(action);
            d.writeByte(index);
            send(MISSIONS);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestProfile(int playerId) {
        sendInt(PROFILE, playerId);
    }

    public final synchronized void requestSpecialShop() {
        sendEmpty(SPECIAL_SHOP);
    }

    public final synchronized void requestEquipmentShop(byte page, byte a, byte b, byte c) {
        try {
            DataOutputStream d = begin();
            d.writeByte(page);
            d.writeByte(a);
            d.writeByte(b);
            d.writeByte(c);
            send(EQUIP_SHOP);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestItemShop(byte page, byte a, byte b) {
        try {
            DataOutputStream d = begin();
            d.writeByte(page);
            d.writeByte(a);
            d.writeByte(b);
            send(ITEM_SHOP);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestMatch(byte mode) {
        sendByte(MATCH, mode);
    }

    public final synchronized void requestProfileOption(byte option, int value) {
        try {
            DataOutputStream d = begin();
            d.writeByte(option);
            d.writeInt(value);
            send(PROFILE_OPTION);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendBoxCommand(byte command) {
        sendByte(BOX, command);
    }

    public final synchronized void sendAnswer(boolean accept, int playerId) {
        try {
            DataOutputStream d = begin();
            // writeBoolean writes one byte, 1 for accept and 0 for refuse, before the player id.
            d.writeBoolean(accept);
            d.writeInt(playerId);
            send(ANSWER);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendInviteMessage(int playerId, String text) {
        try {
            DataOutputStream d = begin();
            d.writeInt(playerId);
            d.writeUTF(text == null ? "" : text);
            send(INVITE_MESSAGE);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestDetail(int id) {
        sendInt(DETAIL, id);
    }

    public final synchronized void requestSync(int sessionId) {
        sendInt(SYNC, sessionId);
    }

    public final synchronized void sendLoaded(byte state) {
        sendByte(LOADED, state);
    }

    public final synchronized void kickPlayer(int dbId) {
        sendInt(KICK, dbId);
    }

    public final synchronized void removePlayer(int dbId) {
        sendInt(REMOVE, dbId);
    }

    public final synchronized void reassignPlayer(int dbId) {
        sendInt(REASSIGN, dbId);
    }

    public final synchronized void selectArea(int id) {
        sendInt(AREA, id);
    }

    public final synchronized void sendClaim(byte type, byte id) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeByte(id);
            send(CLAIM);
        } catch (IOException e) {
        }
    }

    public final synchronized void submitChange(String first, String second) {
        try {
            DataOutputStream d = begin();
            // Two UTF fields in order, each sent empty when null.
            d.writeUTF(first == null ? "" : first);
            d.writeUTF(second == null ? "" : second);
            send(CHANGE);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendPosition(short x, short y) {
        try {
            DataOutputStream d = begin();
            d.writeShort(x);
            d.writeShort(y);
            send(POSITION);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendRankRequest(byte rankType) {
        sendByte(RANK, rankType);
    }

    public final synchronized void sendRankCancel() {
        sendEmpty(RANK_CANCEL);
    }

    public final synchronized void rename(int id, String name) {
        try {
            DataOutputStream d = begin();
            d.writeInt(id);
            d.writeUTF(name == null ? "" : name);
            send(RENAME);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendStatus(byte status) {
        sendByte(STATUS, status);
    }

    public final synchronized void sendEquipment(int[] ids) {
        try {
            DataOutputStream d = begin();
            writeInts(d, ids);
            send(EQUIPMENT);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendPurchase(byte type, byte currency, int id) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeByte(currency);
            d.writeInt(id);
            send(PURCHASE);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendPlayerRequest(int playerId) {
        sendInt(PLAYER_REQUEST, playerId);
    }

    public final synchronized void refreshList() {
        sendEmpty(REFRESH);
    }

    public final synchronized void sendRequest() {
        sendEmpty(INFO);
    }

    public final synchronized void sendRequest(byte action, byte count, int[] ids, byte[] amounts) {
        try {
            DataOutputStream d = begin();
            // The count byte and the arrays' own short counts are sent independently. For action
            // 1, count 2, ids {5, 6} and amounts {1, 1} the payload is 1 + 1 + (2 + 8) + (2 + 2) =
            // 16 bytes.
            d.writeByte(action);
            d.writeByte(count);
            writeInts(d, ids);
            writeBytes(d, amounts);
            send(EQUIP_REQUEST);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendRequest(byte action, int[] ids, short value, byte option) {
        try {
            DataOutputStream d = begin();
            d.writeByte(action);
            // Unlike EQUIP_REQUEST, the id list comes right after the action byte and is followed
            // by a short and a byte.
            writeInts(d, ids);
            d.writeShort(value);
            d.writeByte(option);
            send(EQUIP_REQUEST2);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendReady(boolean ready) {
        try {
            DataOutputStream d = begin();
            d.writeBoolean(ready);
            send(READY);
        } catch (IOException e) {
        }
    }

    public final synchronized void startGame() {
        sendEmpty(START);
    }

    public final synchronized void sendUseItem(int itemId) {
        sendInt(USE_ITEM, itemId);
    }

    public final synchronized void sendSelect(byte type, int page) {
        try {
            DataOutputStream d = begin();
            d.writeByte(type);
            d.writeInt(page);
            send(SELECT);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendPick(byte page, int itemId) {
        try {
            DataOutputStream d = begin();
            d.writeByte(page);
            d.writeInt(itemId);
            send(PICK);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendIndex(int page) {
        sendInt(PAGE, page);
    }

    public final synchronized void sendSlotCommand(byte slot, int command) {
        try {
            DataOutputStream d = begin();
            d.writeByte(slot);
            d.writeInt(command);
            send(SLOT_COMMAND);
        } catch (IOException e) {
        }
    }

    public final synchronized void reset() {
        sendEmpty(RESET);
    }

    public final synchronized void selectUpgrade(byte classIndex) {
        sendByte(SELECT_CLASS, classIndex);
    }

    public final synchronized void searchPlayer(String name) {
        sendText(SEARCH, name);
    }

    public final synchronized void setPassword(String password) {
        sendText(ROOM_PASSWORD, password);
    }

    public final synchronized void setMaxPlayers(int count) {
        // The player count goes through sendByte, so only its low 8 bits reach the server.
        sendByte(MAX_PLAYERS, count);
    }

    public final synchronized void setName(String name) {
        sendText(ROOM_NAME, name);
    }

    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        // drop stops the reader before closing, so a class reset does not show as a lost
        // connection. The next getInstance starts unconnected.
        if (instance != null) {
            instance.drop();
        }
        instance = null;
    }
}
