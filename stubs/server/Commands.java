/*
 * Part of the server STAND-IN (see StandInServer). The command numbers of the game's frames,
 * the same as the constants of game.Network (client requests, and the replies that answer them under the same number; the server's own messages
 * from 100 up). Keep the two in step.
 */
package server;

final class Commands {

    /** login(String username, String password) */
    static final byte LOGIN = 1;
    /** sendChat(String text) */
    static final byte CHAT = 2;
    /** sendTurnEnd(byte reason) */
    static final byte TURN_END = 3;
    /** sendLeave() */
    static final byte LEAVE = 4;
    /** release(int spriteId) */
    static final byte RELEASE = 5;
    /** buyClass(byte classIndex, byte currency) */
    static final byte BUY_CLASS = 6;
    /** buyItem(byte type, String code, short cost, byte mode) */
    static final byte BUY_ITEM = 7;
    /** buyItem(byte type, byte currency, byte itemType, byte count) */
    static final byte BUY_COUNT = 8;
    /** buyItem(byte buyType, byte itemId, byte quantity) */
    static final byte SHOP_BUY = 9;
    /** sendCardCode(String cardType, String code, String serial) */
    static final byte CARD_CODE = 10;
    /** sendLanded(short x, short y) */
    static final byte LANDED = 11;
    /** sendMove(short x, short y) */
    static final byte MOVE = 12;
    /** sendFire(byte kind, short x, short y, short angle, byte charge, byte hold, byte mode) */
    static final byte FIRE = 13;
    /** sendFireEcho(byte kind, short x, short y, short angle, byte charge, byte hold, byte mode) */
    static final byte FIRE_ECHO = 14;
    /** sendItemUse(byte itemId) */
    static final byte ITEM_USE = 15;
    /** join(byte rankType, int id, String password) */
    static final byte JOIN = 16;
    /** requestSlot(byte slot) */
    static final byte SLOT = 17;
    /** sendBet(int amount) */
    static final byte BET = 18;
    /** sendBet(byte choice) */
    static final byte WHEEL_BET = 19;
    /** delete(int id) */
    static final byte DELETE = 20;
    /** sendItems(int[] ids) */
    static final byte ITEMS = 21;
    /** endRound() */
    static final byte END_ROUND = 22;
    /** sendAction(byte itemType, byte action, byte slot) */
    static final byte EQUIP_ACTION = 23;
    /** requestIcon(byte kind, byte id, byte part) */
    static final byte ICON = 24;
    /** requestImage(int id) */
    static final byte IMAGE = 25;
    /** requestCostume(byte lock, int groupId) */
    static final byte COSTUME = 26;
    /** requestRenew(byte type, int groupId) */
    static final byte RENEW = 27;
    /** sendCommand(byte levelId, byte action, byte option) */
    static final byte LEVEL_COMMAND = 28;
    /** sendExit(byte reason) */
    static final byte EXIT = 29;
    /** selectMap(byte mapIndex) */
    static final byte MAP = 30;
    /** requestJoinRoom(byte type, String password) */
    static final byte JOIN_ROOM = 31;
    /** requestClan(int clanId) */
    static final byte CLAN = 32;
    /** requestQuickPlay() */
    static final byte QUICK_PLAY = 33;
    /** requestRanking() */
    static final byte RANKING = 34;
    /** requestPractice() */
    static final byte PRACTICE = 35;
    /** requestFriends() */
    static final byte FRIENDS = 36;
    /** requestMessages(byte page) */
    static final byte MESSAGES = 37;
    /** requestMissions(byte missionId, byte action, byte index) */
    static final byte MISSIONS = 38;
    /** requestProfile(int playerId) */
    static final byte PROFILE = 39;
    /** requestSpecialShop() */
    static final byte SPECIAL_SHOP = 40;
    /** requestEquipmentShop(byte page, byte a, byte b, byte c) */
    static final byte EQUIP_SHOP = 41;
    /** requestItemShop(byte page, byte a, byte b) */
    static final byte ITEM_SHOP = 42;
    /** requestMatch(byte mode) */
    static final byte MATCH = 43;
    /** requestProfileOption(byte option, int value) */
    static final byte PROFILE_OPTION = 44;
    /** sendBoxCommand(byte command) */
    static final byte BOX = 45;
    /** sendAnswer(boolean accept, int playerId) */
    static final byte ANSWER = 46;
    /** sendInviteMessage(int playerId, String text) */
    static final byte INVITE_MESSAGE = 47;
    /** requestDetail(int id) */
    static final byte DETAIL = 48;
    /** requestSync(int sessionId) */
    static final byte SYNC = 49;
    /** sendLoaded(byte state) */
    static final byte LOADED = 50;
    /** kickPlayer(int dbId) */
    static final byte KICK = 51;
    /** removePlayer(int dbId) */
    static final byte REMOVE = 52;
    /** reassignPlayer(int dbId) */
    static final byte REASSIGN = 53;
    /** selectArea(int id) */
    static final byte AREA = 54;
    /** sendClaim(byte type, byte id) */
    static final byte CLAIM = 55;
    /** submitChange(String first, String second) */
    static final byte CHANGE = 56;
    /** sendPosition(short x, short y) */
    static final byte POSITION = 57;
    /** sendRankRequest(byte rankType) */
    static final byte RANK = 58;
    /** sendRankCancel() */
    static final byte RANK_CANCEL = 59;
    /** rename(int id, String name) */
    static final byte RENAME = 60;
    /** sendStatus(byte status) */
    static final byte STATUS = 61;
    /** sendEquipment(int[] ids) */
    static final byte EQUIPMENT = 62;
    /** sendPurchase(byte type, byte currency, int id) */
    static final byte PURCHASE = 63;
    /** sendPlayerRequest(int playerId) */
    static final byte PLAYER_REQUEST = 64;
    /** refreshList() */
    static final byte REFRESH = 65;
    /** sendRequest() */
    static final byte INFO = 66;
    /** sendRequest(byte action, byte count, int[] ids, byte[] amounts) */
    static final byte EQUIP_REQUEST = 67;
    /** sendRequest(byte action, int[] ids, short value, byte option) */
    static final byte EQUIP_REQUEST2 = 68;
    /** sendReady(boolean ready) */
    static final byte READY = 69;
    /** startGame() */
    static final byte START = 70;
    /** sendUseItem(int itemId) */
    static final byte USE_ITEM = 71;
    /** sendSelect(byte type, int page) */
    static final byte SELECT = 72;
    /** sendPick(byte page, int itemId) */
    static final byte PICK = 73;
    /** sendIndex(int page) */
    static final byte PAGE = 74;
    /** sendSlotCommand(byte slot, int command) */
    static final byte SLOT_COMMAND = 75;
    /** reset() */
    static final byte RESET = 76;
    /** selectUpgrade(byte classIndex) */
    static final byte SELECT_CLASS = 77;
    /** searchPlayer(String name) */
    static final byte SEARCH = 78;
    /** setPassword(String password) */
    static final byte ROOM_PASSWORD = 79;
    /** setMaxPlayers(int count) */
    static final byte MAX_PLAYERS = 80;

    /** A text to show: UTF text. */
    static final byte SERVER_MESSAGE = 100;
    /** The equipment catalog (client: ItemGroup.setGlasses), sent before the login reply. */
    static final byte EQUIP_CATALOG = 101;
    /** A newer version of the game: UTF text, UTF url (client: ServerController.askDownload). */
    static final byte NEW_VERSION = 102;
    /** The ranking categories, before the login reply: short count, count x UTF (client: GameMenu.subMenus[7]). */
    static final byte RANK_TYPES = 103;
    /** The classes of the upgrade carousel, before the login reply (client: UpgradeCarousel, GameEntity.tileData). */
    static final byte CLASS_TABLE = 104;
    /** The shop's items, before the login reply: byte count, count x (byte type, byte owned, int coin, int gold) (client: ShopScreen.setItems). */
    static final byte SHOP_ITEMS = 105;
    /** The player's figures after a change: int money, int coin, int gold, int gems (client: TerrainMidlet.player). */
    static final byte BALANCE = 106;
    /** The room's name: request setName(String); to the others: int roomId, UTF name (client: RankingScreen.setMessage). */
    static final byte ROOM_NAME = 107;
    /** Another player took a slot: byte slot, list entry (client: BattleScreen2.setSlot). */
    static final byte ROOM_SLOT = 108;
    /** The room's new host: int playerId (client: BattleScreen2.setHost). */
    static final byte ROOM_HOST = 109;
    /** The map list, before the login reply (client: LevelLoader's list, BattleScreen2.loadMapImages). */
    static final byte MAPS = 110;
    /** A room's battle map, laid out as the PRACTICE reply (client: BattleMessages; stand-in: Battle). */
    static final byte BATTLE_MAP = 113;
    /** Hit points after a shot: byte count, count x (byte slot, short hp). */
    static final byte HIT_POINTS = 114;
    /** The round's result: byte result (0 draw, 1 win, 2 lost), int reward. */
    static final byte ROUND_END = 115;
    /** The account's items (client: EquipReplies; layout in NOTES.md, "Equipment"). */
    static final byte EQUIP_ITEMS = 123;
    /** A mail come in (ProfileDesk): int id, UTF title, UTF text, boolean renamed (client: ServerController.insertFront). */
    static final byte MAIL = 127;
    /** The gift box, after the login of an account with gifts: short n, n x UTF title, 12 x int box id (-1 none) (client: ItemGridScreen). */
    static final byte GIFT_BOX = 125;

    private Commands() {
    }
}
