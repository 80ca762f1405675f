/*
 * Runs on its own thread and reads the server's frames from the socket in a loop, turning each one
 * into calls on the client's screens and shared static state. run reads the command byte, the
 * unsigned two-byte length and the whole payload. It then decodes that payload from a private
 * stream inside dispatch while holding GameLock.monitor, so all of one frame's writes to screens
 * and statics happen in a single locked block. dispatch picks a case by command and either decodes
 * inline or hands off to the open*, on* and package-visible static read* helpers. A frame its case
 * cannot decode is dropped and the loop goes on. A socket failure ends the loop and, unless stop
 * was called first, closes Network and resets the handler.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The reader thread: takes the server's frames off the socket (a byte command, a two-byte
 * length, the payload) and, per command, decodes the payload and hands the data to the
 * MessageHandler (ServerController) or to the screens that take it. A failing socket, unless
 * Network closed it on purpose, is a lost connection: MessageHandler.resetState().
 */
public final class NetworkReader implements Runnable {

    /**
     * Kept only so a lost connection can be closed through it from run.
     */
    private final Network network;

    /**
     * The socket stream; only run reads from it directly, and each frame's payload gets its own
     * stream so dispatch never touches this one.
     */
    private final DataInputStream input;

    /**
     * Written by stop on another thread and read by the loop thread, so it is volatile for the
     * loop to see the change. After a failure it also tells run whether the failure was expected.
     */
    private volatile boolean running = true;

    NetworkReader(Network network, DataInputStream input) {
        this.network = network;
        this.input = input;
    }

    /**
     * Looks up the ServerController singleton on every call, as a MessageHandler, rather than
     * keeping a reference in a field.
     */
    static MessageHandler handler() {
        return ServerController.getInstance();
    }

    /** Ends the loop without reporting a lost connection (Network.disconnect). */
    final void stop() {
        // Only ends the loop at its next check: a readByte already blocked on the socket stays
        // blocked until the socket fails. run then sees running false and skips the
        // lost-connection handling.
        running = false;
    }

    public final void run() {
        try {
            while (running) {
                // Blocks until the next frame starts; an end of stream or socket error here throws
                // IOException to the outer catch.
                byte command = input.readByte();
                // Unsigned, so the length runs from 0 to 65535; a zero length gives an empty
                // payload, and the case then fails on its first read.
                int length = input.readUnsignedShort();
                byte[] payload = new byte[length];
                // readFully reads exactly length bytes or throws, so the socket stays aligned on
                // frame boundaries whatever dispatch later does with the payload.
                input.readFully(payload);
                // A separate stream per frame means a case that reads too little just leaves bytes
                // unread, and one that reads too far gets an EOFException from this buffer, never
                // the next frame's bytes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
                try {
                    // Between the game's frames (GameCanvas.run); a wait for a frame
                    // (BattleScreen.waitForFrame) lets the frame run.
                    synchronized (GameLock.monitor) {
                        // The whole decode, including any screen construction and show calls, runs
                        // inside the lock.
                        dispatch(command, in);
                    }
                } catch (IOException e) {
                    // A payload shorter than its command needs: the frame is dropped.
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // For example a NullPointerException when a case uses a screen instance that
                    // has not been made yet, or an index out of range from a bad slot or class
                    // byte; the frame is dropped and reading continues.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // A failure after stop is the socket Network closed itself, so nothing is reported.
            // Otherwise the flag is cleared first so the loop cannot carry on, then the connection
            // is closed and the handler reset.
            if (running) {
                running = false;
                network.close();
                handler().resetState();
            }
        }
    }

    /** One case per command the server sends; the payload layouts are in NOTES.md. */
    private void dispatch(byte command, DataInputStream in) throws IOException {
        // Each case must read its payload fields in exactly the server's order, since the stream
        // has no field markers; an extra or missing read shifts every field after it.
        switch (command) {
            case Network.LOGIN:
                onLogin(in);
                break;
            case Network.CARD_CODE: {
                // Top-up answer: byte status; 0 paid / 1 refused: UTF text; 2 an SMS to send:
                // UTF text, boolean allowed, UTF number; 3 an SMS to send at once: UTF text, UTF number.
                byte status = in.readByte();
                // The text comes first for every status, so it is read before the branch.
                String text = in.readUTF();
                if (status == 2) {
                    boolean allowed = in.readBoolean();
                    // The boolean is read before the number, because Java evaluates arguments left
                    // to right only after this local is set; the number is the last field.
                    handler().sendSmsIfAllowed(text, allowed, in.readUTF());
                } else if (status == 3) {
                    handler().sendSms(text, in.readUTF());
                } else {
                    handler().showMessage(text);
                }
                break;
            }
            case Network.SPECIAL_SHOP: {
                // The top-up menu: byte count, count x (UTF label, UTF card type, UTF first
                // prompt, UTF second prompt, UTF link) -> InventoryScreen rows.
                Vector rows = new Vector();
                // A signed byte: a count byte of 0x80 or above reads negative and the loop runs
                // zero times.
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    // Each row is exactly five strings, in the order label, card type, first
                    // prompt, second prompt, link.
                    String[] row = new String[5];
                    for (int j = 0; j < 5; j++) {
                        row[j] = in.readUTF();
                    }
                    rows.addElement(row);
                }
                handler().openItemsView(rows);
                break;
            }
            case Network.FRIENDS:
            case Network.REFRESH:
                // The friend list (ItemMenu mode 2): short count, list entries.
                handler().openDataList(readPlayerList(in));
                break;
            case Network.RANKING:
            case Network.SELECT:
            case Network.PROFILE_OPTION:
                // A ranking page (PROFILE_OPTION: a category of the profile's ranking list): byte
                // type, byte page, UTF subtitle, short count, list entries.
                byte type = in.readByte();
                byte page = in.readByte();
                String subtitle = in.readUTF();
                // The type is handed over negated: a type byte 3 arrives at openListScreen as -3,
                // and the page and subtitle pass through as read.
                handler().openListScreen((byte) -type, page, readPlayerList(in), subtitle);
                break;
            case Network.SEARCH:
                // Players found by name: short count, list entries.
                handler().notifyMatches(readPlayerList(in));
                break;
            case Network.PLAYER_REQUEST:
                // Result of a friend request: byte result (0 done, 2 refused, else failed).
                handler().handleResult(in.readByte());
                break;
            case Network.SERVER_MESSAGE:
                handler().showMessage(in.readUTF());
                break;
            case Network.LEVEL_COMMAND:
                // A good's levels (its special option): byte status; 0: the list (openLevels),
                // else UTF refusal.
                if (in.readByte() == 0) {
                    openLevels(in);
                } else {
                    handler().showMessage(in.readUTF());
                }
                break;
            case Network.EQUIP_CATALOG:
                ItemGroup.setGlasses(readCatalog(in));
                break;
            case Network.RANK_TYPES:
                // The ranking categories: short count, count x UTF.
                GameMenu.subMenus[7] = readStrings(in);
                break;
            case Network.CLASS_TABLE:
                // The carousel's classes (layout at Network.CLASS_TABLE); its constructor reads
                // baseA, baseB and GameEntity.tileData, so it is built once they are here.
                UpgradeCarousel.locked = readBytes(in, 10);
                for (int i = 0; i < 10; i++) {
                    // costsA and costsB are filled in place, so their arrays must already hold at
                    // least ten entries.
                    UpgradeCarousel.costsA[i] = in.readInt();
                }
                for (int i = 0; i < 10; i++) {
                    UpgradeCarousel.costsB[i] = in.readInt();
                }
                UpgradeCarousel.baseA = readBytes(in, 10);
                UpgradeCarousel.baseB = readBytes(in, 10);
                GameEntity.tileData = readBytes(in, 9);
                // Built last, and anew on every CLASS_TABLE frame, so the constructor always sees
                // this frame's arrays.
                UpgradeCarousel.instance = new UpgradeCarousel();
                break;
            case Network.SHOP_ITEMS: {
                // The shop's items: byte count, count x (byte type, byte owned, int coin, int gold).
                Vector items = new Vector();
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so the four reads take type, owned,
                    // coin and gold in wire order; each item is 10 bytes.
                    items.addElement(new ShopItem(in.readByte(), in.readByte(), in.readInt(), in.readInt()));
                }
                ShopScreen.setItems(items);
                break;
            }
            case Network.NEW_VERSION:
                // A newer version: UTF text, UTF url.
                String text = in.readUTF();
                // The text is read into a local first so the url, read in the call, comes second
                // as on the wire.
                handler().askDownload(text, in.readUTF());
                break;
            case Network.BALANCE:
                // The player's figures after a change: int money, int coin, int gold, int gems.
                TerrainMidlet.player.money = in.readInt();
                TerrainMidlet.player.coin = in.readInt();
                TerrainMidlet.player.gold = in.readInt();
                TerrainMidlet.player.gems = in.readInt();
                break;
            case Network.JOIN:
            case Network.QUICK_PLAY:
            case Network.MATCH:
                // A room to play in: byte status; 0: the room (openRoom), else UTF refusal.
                if (in.readByte() == 0) {
                    openRoom(in);
                } else {
                    handler().showMessage(in.readUTF());
                }
                break;
            case Network.ROOM_SLOT: {
                // Another player took a slot: byte slot, list entry.
                int slot = in.readByte();
                // BattleScreen2.instance is only made in openRoom, so this and the ROOM_HOST, BET
                // and MAP cases only take effect after a room has been opened.
                BattleScreen2.instance.setSlot(slot, readListEntry(in));
                break;
            }
            case Network.ROOM_HOST:
                BattleScreen2.instance.setHost(in.readInt());
                break;
            case Network.READY: {
                // A player's ready flag: int playerId, boolean ready.
                int playerId = in.readInt();
                handler().setFriendFlag(playerId, in.readBoolean());
                break;
            }
            case Network.RESET: {
                // A player changed team (ResetCommand): int playerId, byte his new slot.
                int playerId = in.readInt();
                handler().performAction(playerId, in.readByte());
                break;
            }
            case Network.CHAT: {
                // Another player's chat, relayed: UTF text, int playerId.
                String chat = in.readUTF();
                handler().sendChat(chat, in.readInt());
                break;
            }
            case Network.LEAVE: {
                // A player left the room or was put out of it: int playerId, UTF the text he sees.
                int playerId = in.readInt();
                handler().showErrorDialog(playerId, in.readUTF());
                break;
            }
            case Network.BET:
                // The room's new bet (int); it clears the ready flags but the host's.
                BattleScreen2.instance.setMoney(in.readInt());
                // The bet is set before the ready flags are cleared, in that order on each BET
                // frame.
                BattleScreen2.instance.resetReadyStates();
                break;
            case Network.MAP:
                // The room's map (byte index); the host who chose it goes back from the gallery.
                BattleScreen2.stage = in.readByte();
                if (GameCanvas.currentScreen == GalleryScreen.instance) {
                    GameCanvas.closeDialog();
                    BattleScreen2.instance.show();
                }
                break;
            case Network.ANSWER:
                // The players the host may invite: short count, list entries.
                ServerController.openList(readPlayerList(in));
                break;
            case Network.ROOM_NAME: {
                int roomId = in.readInt();
                // The same roomId and name call as openRoom makes when the room is first shown.
                RankingScreen.setMessage(roomId, in.readUTF());
                break;
            }
            case Network.MAPS:
                readMaps(in);
                break;
            case Network.BUY_CLASS:
            case Network.EQUIP_ACTION:
            case Network.ICON:
            case Network.COSTUME:
            case Network.RENEW:
            case Network.EQUIPMENT:
            case Network.EQUIP_REQUEST:
            case Network.EQUIP_REQUEST2:
            case Network.SELECT_CLASS:
            case Network.EQUIP_ITEMS:
                // The equipment panel, the equipment list and the class carousel.
                EquipReplies.dispatch(command, in);
                break;
            case Network.MESSAGES: {
                // The mailbox: short count, count x mail (readMail), newest first (MenuScreen).
                MenuScreen box = MenuScreen.instance;
                // The box is emptied before the new list arrives, so an exception later in this
                // case leaves it empty.
                box.menuItems.removeAllElements();
                // A signed short count: a negative one throws NegativeArraySizeException, caught
                // in run, and the frame is dropped.
                Item2[] mail = new Item2[in.readShort()];
                for (int i = 0; i < mail.length; i++) {
                    mail[i] = readMail(in);
                }
                // Mails are inserted from last to first. If each insert goes to the front, wire
                // order A, B, C is inserted as C, B, A and ends as A, B, C.
                for (int i = mail.length - 1; i >= 0; i--) {
                    handler().insertFront(mail[i]);
                }
                // The selection returns to the first row and the unread count is cleared, since
                // the whole box has just been delivered.
                box.selected = 0;
                TerrainMidlet.player.unreadMessages = 0;
                GameCanvas.closeDialog();
                box.open(GameMenu.instance);
                break;
            }
            case Network.MAIL:
                handler().insertFront(readMail(in));
                break;
            case Network.DELETE: {
                // The mail deleted: int id (-1: none); it leaves the mailbox.
                int id = in.readInt();
                Vector box = MenuScreen.instance.menuItems;
                // Removes only the first mail with a matching id; with id -1 normally nothing
                // matches and the box is unchanged.
                for (int i = 0; i < box.size(); i++) {
                    if (((Item2) box.elementAt(i)).id == id) {
                        box.removeElementAt(i);
                        break;
                    }
                }
                // Keeps the selection inside the box: three mails with row 2 selected, one
                // deleted, gives size 2 and selection 1. Emptying the box gives -1.
                if (MenuScreen.instance.selected >= box.size()) {
                    MenuScreen.instance.selected = box.size() - 1;
                }
                GameCanvas.closeDialog();
                break;
            }
            case Network.CHANGE:
                // The password change's answer: UTF text; its OK gives the menu panel back.
                GameCanvas.showMessage(in.readUTF(), new ReturnAction2(GameMenu.instance));
                break;
            case Network.CLAN:
            case Network.DETAIL:
                // A clan (readClan) in ItemListScreen4's detail view.
                if (ItemListScreen4.altInstance == null) {
                    ItemListScreen4.altInstance = new ItemListScreen4(1);
                }
                ItemListScreen4.altInstance.detailItem = readClan(in);
                GameCanvas.closeDialog();
                ItemListScreen4.altInstance.show(GameMenu.instance);
                break;
            case Network.IMAGE:
                // An icon asked by its id (requestImage: a clan's): short id, short length, PNG.
                short imageId = in.readShort();
                // The image length is a signed short read inside the call, so at most 32767 bytes;
                // a negative length throws and the frame is dropped.
                ServerController.setImage(imageId, Images.fromBytes(readBytes(in, in.readShort())));
                break;
            case Network.SLOT: {
                // A page of the clan list: byte page, short count, count x clan (readClan).
                byte clanPage = in.readByte();
                Vector clans = new Vector();
                // The count is read once into n, then counts down to zero, one clan per pass.
                for (int n = in.readShort(); n > 0; n--) {
                    clans.addElement(readClan(in));
                }
                if (ItemListScreen4.instance == null) {
                    ItemListScreen4.instance = new ItemListScreen4(0);
                }
                // The page byte and the clans go to the list together, before it is shown from the
                // game menu.
                ItemListScreen4.instance.setItems(clanPage, clans);
                GameCanvas.closeDialog();
                ItemListScreen4.instance.show(GameMenu.instance);
                break;
            }
            case Network.PICK: {
                // A page of a clan's members: byte page, short count, list entries (ItemMenu).
                handler().openScreen(in.readByte(), readPlayerList(in));
                break;
            }
            case Network.SLOT_COMMAND:
                // Applying to a clan: int the player's clan after it (0: none), UTF text.
                TerrainMidlet.player.clanId = in.readInt();
                handler().showMessage(in.readUTF());
                break;
            case Network.JOIN_ROOM:
            case Network.RANK_CANCEL:
                openAreas(in);
                break;
            case Network.AREA:
            case Network.RANK:
                openRooms(in);
                break;
            case Network.MISSIONS:
                // byte action (-1: the list), then the list.
                in.readByte();
                openMissions(in);
                break;
            case Network.CLAIM:
            case Network.BUY_ITEM:
            case Network.BUY_COUNT:
            case Network.PURCHASE:
                // A mission's claim, an equipment or item shop buy, a level bought: byte status (0
                // done), UTF text; a buy's balance comes before it in BALANCE.
                in.readByte();
                handler().showMessage(in.readUTF());
                break;
            case Network.PROFILE:
                openAchievements(in);
                break;
            case Network.WHEEL_BET:
                onWheel(in);
                break;
            case Network.GIFT_BOX:
                openGiftBox(in);
                break;
            case Network.BOX:
                onBox(in);
                break;
            case Network.SHOP_BUY:
                // The shop's answer to a buy: byte status; 0: the owned counts and both balances
                // (byte count, count x byte type, count x byte owned, int coin, int gold); else a
                // UTF refusal.
                if (in.readByte() == 0) {
                    byte n = in.readByte();
                    // Arguments are read left to right: n type bytes, then n owned bytes, then
                    // coin and gold. A count of 3 makes the tail 3 + 3 + 8 = 14 bytes.
                    ShopScreen.loadState(n, readBytes(in, n), readBytes(in, n), in.readInt(), in.readInt());
                } else {
                    handler().showMessage(in.readUTF());
                }
                break;
            case Network.ITEM_SHOP:
                // The item shop's goods (readGoods) -> the item shop grid.
                Vector goods = readGoods(in, false);
                if (ItemListScreen3.instance == null) {
                    ItemListScreen3.instance = new ItemListScreen3();
                }
                ItemListScreen3.instance.setItems(goods);
                game.coreLG.GameCanvas.closeDialog();
                ItemListScreen3.instance.show(GameMenu.instance);
                break;
            case Network.EQUIP_SHOP: {
                // The equipment shop: byte category (the class whose goods are shown), goods.
                TerrainMidlet.player.selectedCategory = in.readByte();
                Vector equipment = readGoods(in, true);
                if (ItemListScreen2.instance == null) {
                    ItemListScreen2.instance = new ItemListScreen2();
                }
                ItemListScreen2.instance.setItems(equipment);
                game.coreLG.GameCanvas.closeDialog();
                // Unlike the item shop, this list is opened through GameMenu.openItemList instead
                // of being shown directly.
                GameMenu.instance.openItemList();
                break;
            }
            default:
                // The battle's messages, and those the client does not read yet.
                BattleMessages.read(command, in);
                break;
        }
    }

    /**
     * Login reply: byte status. 0: the player's data follows (readPlayer) and the main menu
     * opens; otherwise a UTF refusal text follows.
     */
    private void onLogin(DataInputStream in) throws IOException {
        // Status 0 is success; every other value is a refusal with a text.
        byte status = in.readByte();
        if (status == 0) {
            PlayerData player = readPlayer(in);
            // The player is installed before the panels are made and before saveLoginAndConnect
            // runs, so both see the new player.
            TerrainMidlet.player = player;
            // The equipment panel and list of the player (kept over a lost connection: resetState
            // empties its lists).
            if (EquipPanel.instance == null) {
                // Made only on the first login; after a reconnect the existing panel and list are
                // kept.
                EquipPanel.instance = new EquipPanel();
            }
            if (ItemListScreen.instance == null) {
                ItemListScreen.instance = new ItemListScreen();
            }
            handler().saveLoginAndConnect();
        } else {
            handler().showMessage(in.readUTF());
        }
    }

    /**
     * The room: int roomId, UTF name, byte mode, byte map, int hostId, int bet, then the eight
     * slots as list entries (an empty slot has id -1). BattleScreen2.instance is made here, once,
     * and shown with the slots.
     */
    private void openRoom(DataInputStream in) throws IOException {
        // Fields are read strictly in wire order: id, name, mode, map, host, bet, then the slots.
        int roomId = in.readInt();
        RankingScreen.setMessage(roomId, in.readUTF());
        BattleScreen2.mode = in.readByte();
        BattleScreen2.stage = in.readByte();
        int hostId = in.readInt();
        int bet = in.readInt();
        Vector slots = new Vector();
        // Always exactly eight entries, each a full list entry even when empty, so a room's
        // payload grows with every name and status text.
        for (int i = 0; i < 8; i++) {
            slots.addElement(readListEntry(in));
        }
        if (BattleScreen2.instance == null) {
            // Made once and kept for later rooms; every room frame goes through setSlots on the
            // same instance.
            BattleScreen2.instance = new BattleScreen2();
        }
        // Host and bet go in with the slots so the screen has them all before show is called.
        BattleScreen2.instance.setSlots(hostId, bet, slots);
        GameCanvas.closeDialog();
        BattleScreen2.instance.show();
    }

    /**
     * The level list: short count, count x (int id, int number, UTF name, int first price, int
     * second price (-1: not for that currency), int amount), shown in a new LevelSelectScreen.
     */
    private static void openLevels(DataInputStream in) throws IOException {
        Vector levels = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            // Each level takes 20 bytes of ints plus its UTF name.
            Level level = new Level();
            level.id = in.readInt();
            level.number = in.readInt();
            level.name = in.readUTF();
            level.firstPrice = in.readInt();
            level.secondPrice = in.readInt();
            level.amount = in.readInt();
            levels.addElement(level);
        }
        // A fresh screen on every level list, unlike the other screens here, which are built once
        // and reused.
        LevelSelectScreen.instance = new LevelSelectScreen();
        LevelSelectScreen.instance.setLevels(levels);
        GameCanvas.closeDialog();
        LevelSelectScreen.instance.show();
    }

    /** The map list (layout at Network.MAPS). */
    static void readMaps(DataInputStream in) throws IOException {
        // A signed byte count, used for both string arrays and stored in LevelLoader.stage.
        int count = in.readByte();
        LevelLoader.stage = (byte) count;
        LevelLoader.names = new String[count];
        LevelLoader.hints = new String[count];
        for (int i = 0; i < count; i++) {
            LevelLoader.names[i] = in.readUTF();
            LevelLoader.hints[i] = in.readUTF();
        }
        int last = in.readByte();
        // Both byte arrays have the length of the byte read just before them, so two arrays of
        // last bytes follow in turn.
        BattleScreen2.mapOrder = readBytes(in, last);
        BattleScreen2.animFrames = readBytes(in, last);
        // A short count, then that many shorts, read by BattleMessages.readShorts.
        LevelLoader.solidTiles = BattleMessages.readShorts(in, in.readShort());
        // The gallery's statics are sized by LevelLoader.stage (a run started again in the
        // same VM ran its hook with none).
        GalleryScreen.cinitclone();
        // An int length, then the image bytes handed to BattleScreen2 in one array.
        BattleScreen2.loadMapImages(readBytes(in, in.readInt()));
    }

    /**
     * The equipment catalog: byte group count; per group byte id, int icons (base of stat 1, in
     * percent), byte subgroup count; per subgroup byte id (the part kind), short item count; per
     * item short typeId, UTF name, byte level, int goldPrice, int gemPrice, short iconIndex,
     * byte rarity, then 6 frames of short x, short y, byte w, byte h, byte offsetX, byte offsetY.
     */
    static Vector readCatalog(DataInputStream in) throws IOException {
        Vector groups = new Vector();
        int groupCount = in.readByte();
        for (int g = 0; g < groupCount; g++) {
            Group group = new Group();
            group.id = in.readByte();
            // The int is stored unchanged in group.icons.
            group.icons = in.readInt();
            group.subgroups = new Vector();
            int subCount = in.readByte();
            for (int s = 0; s < subCount; s++) {
                Subgroup subgroup = new Subgroup();
                subgroup.id = in.readByte();
                subgroup.items = new Vector();
                // Item counts are shorts while group and subgroup counts are bytes.
                int itemCount = in.readShort();
                for (int i = 0; i < itemCount; i++) {
                    // Each item is a fixed 62 bytes plus its name: 2 typeId, 1 level, 4 gold, 4
                    // gem, 2 icon, 1 rarity, and 6 frames of 8 bytes.
                    short typeId = in.readShort();
                    String name = in.readUTF();
                    byte level = in.readByte();
                    int goldPrice = in.readInt();
                    int gemPrice = in.readInt();
                    short iconIndex = in.readShort();
                    byte rarity = in.readByte();
                    short[] xs = new short[6];
                    short[] ys = new short[6];
                    byte[] ws = new byte[6];
                    byte[] hs = new byte[6];
                    byte[] ox = new byte[6];
                    byte[] oy = new byte[6];
                    // The six frames' fields are interleaved on the wire, x, y, w, h, offsetX,
                    // offsetY for frame 0, then frame 1, and so on; this loop splits them into six
                    // parallel arrays.
                    for (int f = 0; f < 6; f++) {
                        xs[f] = in.readShort();
                        ys[f] = in.readShort();
                        ws[f] = in.readByte();
                        hs[f] = in.readByte();
                        ox[f] = in.readByte();
                        oy[f] = in.readByte();
                    }
                    // The subgroup id is passed as the part kind; category, name, level and prices
                    // are set only after construction.
                    Item item = new Item(typeId, subgroup.id, xs, ys, ws, hs, ox, oy, iconIndex, rarity);
                    item.category = group.id;
                    item.name = name;
                    item.level = level;
                    item.goldPrice = goldPrice;
                    item.gemPrice = gemPrice;
                    subgroup.items.addElement(item);
                }
                group.subgroups.addElement(subgroup);
            }
            groups.addElement(group);
        }
        return groups;
    }

    /**
     * A shop's goods: short count; per item short id, UTF name, UTF note, int gold price, int gem
     * price (-1 = not sold for it), byte days (-1 = for good), boolean stackable, short icon
     * index; equipment adds byte category (the class) and byte level. The id comes back in the buy:
     * typeId for the item shops (BUY_COUNT), cost for equipment (BUY_ITEM).
     */
    static Vector readGoods(DataInputStream in, boolean equipment) throws IOException {
        Vector goods = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            Item item = new Item();
            item.typeId = in.readShort();
            // Both fields get the same short id, since one shop buys by typeId and the other by
            // cost.
            item.cost = item.typeId;
            item.name = in.readUTF();
            item.note = in.readUTF();
            item.goldPrice = in.readInt();
            item.gemPrice = in.readInt();
            // Signed, so -1 is read back as -1.
            item.daysLeft = in.readByte();
            item.flag = in.readBoolean();
            item.iconIndex = in.readShort();
            // The two extra bytes are only on the wire for equipment; reading them for the item
            // shop would shift every later item.
            if (equipment) {
                item.category = in.readByte();
                item.level = in.readByte();
            }
            goods.addElement(item);
        }
        return goods;
    }

    /**
     * Reads exactly count bytes or throws EOFException; 0 gives an empty array, and a negative
     * count throws NegativeArraySizeException.
     */
    static byte[] readBytes(DataInputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        in.readFully(bytes);
        return bytes;
    }

    /** short count, count x UTF. */
    static String[] readStrings(DataInputStream in) throws IOException {
        // A negative short count throws on the array's creation, before any string is read.
        String[] texts = new String[in.readShort()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = in.readUTF();
        }
        return texts;
    }

    /** A mail of MenuScreen: int id, UTF title, UTF text, boolean marked (renamed). */
    static Item2 readMail(DataInputStream in) throws IOException {
        // Each mail is 9 fixed bytes, an int id and a boolean, plus its two UTF strings.
        Item2 mail = new Item2();
        mail.id = in.readInt();
        mail.title = in.readUTF();
        mail.text = in.readUTF();
        mail.marked = in.readBoolean();
        return mail;
    }

    /**
     * A clan as ItemListScreen4 shows it: short id, UTF name, UTF motto (typeName), UTF leader
     * (infoValue), int funds (price), int level, int levelPercent, int experience, int
     * experienceMax, int members (statValue), int max members (statMax), int lowest and highest
     * member level (rangeMin, rangeMax), UTF notice (extraInfo), int leader's id (value; a clan
     * without members: its id negated, which ApplyAction sends back), byte count, count x (UTF
     * effect name, int seconds left).
     */
    static ItemInfo readClan(DataInputStream in) throws IOException {
        ItemInfo clan = new ItemInfo();
        clan.id = in.readShort();
        clan.name = in.readUTF();
        clan.typeName = in.readUTF();
        clan.infoValue = in.readUTF();
        clan.price = in.readInt();
        clan.level = in.readInt();
        clan.levelPercent = in.readInt();
        clan.experience = in.readInt();
        clan.experienceMax = in.readInt();
        clan.statValue = in.readInt();
        clan.statMax = in.readInt();
        clan.rangeMin = in.readInt();
        clan.rangeMax = in.readInt();
        clan.extraInfo = in.readUTF();
        clan.value = in.readInt();
        // A byte count sizes both arrays, which then stay the same length: effect i's name and
        // seconds are at index i in each.
        clan.effectNames = new String[in.readByte()];
        clan.effectDurations = new int[clan.effectNames.length];
        for (int i = 0; i < clan.effectNames.length; i++) {
            // Name and seconds alternate per effect on the wire, so they are read in one loop
            // rather than as two lists.
            clan.effectNames[i] = in.readUTF();
            clan.effectDurations[i] = in.readInt();
        }
        return clan;
    }

    /** short count, then count list entries (readListEntry). */
    static Vector readPlayerList(DataInputStream in) throws IOException {
        Vector list = new Vector();
        // A signed short count: a negative one reads no entries and returns an empty list.
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            list.addElement(readListEntry(in));
        }
        return list;
    }

    /**
     * A player in a list (friends, ranking, search): int id, UTF name, byte class, int rank,
     * int levelBonus, int bonusPercent, int score, boolean isReady (online), UTF subtitle,
     * UTF statusLine1, UTF statusLine2, five short part ids of his class (his equipSet).
     */
    static PlayerData readListEntry(DataInputStream in) throws IOException {
        PlayerData player = new PlayerData();
        player.dbId = in.readInt();
        player.name = in.readUTF();
        // This byte picks the row of sets that the five part ids below fill, so it must be a valid
        // class index or the write throws.
        player.characterIndex = in.readByte();
        player.rank = in.readInt();
        player.levelBonus = in.readInt();
        player.bonusPercent = in.readInt();
        player.score = in.readInt();
        player.isReady = in.readBoolean();
        player.subtitle = in.readUTF();
        player.statusLine1 = in.readUTF();
        player.statusLine2 = in.readUTF();
        for (int i = 0; i < 5; i++) {
            // Only the row of the entry's own class is written; other rows keep whatever
            // PlayerData made.
            player.sets[player.characterIndex][i] = in.readShort();
        }
        // Runs after the parts are in place, so the stats are worked out from this entry's
        // equipment.
        player.updateStats();
        return player;
    }

    /**
     * The local player's data: int id, UTF name, byte class, int level, int expPercent, int money,
     * int coin, int gold, int gems, int wins, int losses, int clanId, int unreadMessages, then per
     * class (PlayerData.CLASS_COUNT) five short part ids of the equipment and five of the costume.
     */
    static PlayerData readPlayer(DataInputStream in) throws IOException {
        // The fixed part is 49 bytes, eleven ints, one byte and the id, plus the name. 20 bytes
        // per class follow, so with four classes that is 80 more.
        PlayerData player = new PlayerData();
        player.dbId = in.readInt();
        player.name = in.readUTF();
        player.characterIndex = in.readByte();
        player.level = in.readInt();
        player.expPercent = in.readInt();
        player.money = in.readInt();
        player.coin = in.readInt();
        player.gold = in.readInt();
        player.gems = in.readInt();
        player.wins = in.readInt();
        player.losses = in.readInt();
        player.clanId = in.readInt();
        player.unreadMessages = in.readInt();
        // For each class the five equipment ids come before its five costume ids, and the next
        // class follows; the two are not in separate blocks.
        for (int c = 0; c < PlayerData.CLASS_COUNT; c++) {
            for (int i = 0; i < 5; i++) {
                player.sets[c][i] = in.readShort();
            }
            for (int i = 0; i < 5; i++) {
                player.altSets[c][i] = in.readShort();
            }
        }
        return player;
    }

    /**
     * The lobby's areas (MenuScreen2): short n, n x UTF group label; short n, n x (byte id,
     * byte group, UTF name, byte status).
     */
    private void openAreas(DataInputStream in) throws IOException {
        // The group labels come first in the frame, before the areas.
        String[] labels = readStrings(in);
        Vector areas = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            // Arguments are read left to right: id, group, name, status, 1 + 1 + UTF + 1 bytes
            // each.
            areas.addElement(new ListItem(in.readByte(), in.readByte(), in.readUTF(), in.readByte()));
        }
        // The labels are set before the screen may be constructed and before its items are given.
        MenuScreen2.labels = labels;
        if (MenuScreen2.instance == null) {
            MenuScreen2.instance = new MenuScreen2();
        }
        MenuScreen2.instance.setItems(areas);
        GameCanvas.closeDialog();
        MenuScreen2.instance.show();
    }

    /**
     * The rooms of an area (RankingScreen, its rankType the area): byte area; short n, n x (int id,
     * UTF name, UTF customLabel, UTF label, byte iconIndex, int value, int cap, int score,
     * boolean highlighted, boolean locked).
     */
    private void openRooms(DataInputStream in) throws IOException {
        // Read before the rooms and stored as the screen's rankType once the list is read.
        byte area = in.readByte();
        Vector rooms = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            // Each room is 22 fixed bytes, four ints, a byte and two booleans, plus its three UTF
            // strings.
            RankEntry room = new RankEntry();
            room.id = in.readInt();
            room.name = in.readUTF();
            room.customLabel = in.readUTF();
            room.label = in.readUTF();
            room.iconIndex = in.readByte();
            room.value = in.readInt();
            room.cap = in.readInt();
            room.score = in.readInt();
            room.highlighted = in.readBoolean();
            room.locked = in.readBoolean();
            rooms.addElement(room);
        }
        if (RankingScreen.instance == null) {
            RankingScreen.instance = new RankingScreen();
        }
        // The area is set on the instance before setEntries, which is static and takes the whole
        // room list.
        RankingScreen.instance.rankType = area;
        RankingScreen.setEntries(rooms);
        GameCanvas.closeDialog();
        RankingScreen.instance.show();
    }

    /**
     * The missions (MissionMenu): short n, n x (byte id, UTF title, UTF description, int progress,
     * int target, boolean done).
     */
    private void openMissions(DataInputStream in) throws IOException {
        Vector missions = new Vector();
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            Mission mission = new Mission();
            mission.id = in.readByte();
            mission.title = in.readUTF();
            mission.description = in.readUTF();
            mission.progress = in.readInt();
            mission.target = in.readInt();
            // The wire's done flag becomes the mission's claimed field.
            mission.claimed = in.readBoolean();
            missions.addElement(mission);
        }
        if (MissionMenu.instance == null) {
            MissionMenu.instance = new MissionMenu();
        }
        MissionMenu.instance.setMissions(missions);
        GameCanvas.closeDialog();
        MissionMenu.instance.show();
    }

    /**
     * The player's achievements (AchievementScreen): int rankIndex, UTF rankName, int attackValue,
     * int defenseValue, int levelBonus, int baseBonus, int currentExp, int maxExp, then the
     * player's level and exp percent (PlayerData levelBonus, bonusPercent: the screen's level
     * line and bar).
     */
    private void openAchievements(DataInputStream in) throws IOException {
        if (AchievementScreen.instance == null) {
            AchievementScreen.instance = new AchievementScreen();
        }
        AchievementScreen screen = AchievementScreen.instance;
        // The screen is made before any read, so its fields are overwritten on every PROFILE frame
        // and shown at the end.
        screen.rankIndex = in.readInt();
        screen.rankName = in.readUTF();
        screen.attackValue = in.readInt();
        screen.defenseValue = in.readInt();
        screen.levelBonus = in.readInt();
        screen.baseBonus = in.readInt();
        screen.currentExp = in.readInt();
        screen.maxExp = in.readInt();
        // The last two ints go on the local player, not on the screen.
        TerrainMidlet.player.levelBonus = in.readInt();
        TerrainMidlet.player.bonusPercent = in.readInt();
        GameCanvas.closeDialog();
        screen.show();
    }

    /**
     * The wheel's answer: byte status; 0: ten prizes (byte kind, byte itemId, int quantity) and
     * byte prizeIndex, and the spin starts; else UTF refusal, whose OK lets the gauge charge again.
     */
    private void onWheel(DataInputStream in) throws IOException {
        // Any nonzero status is a refusal and returns before the prize bytes, which that frame
        // does not carry.
        if (in.readByte() != 0) {
            GameCanvas.showMessage(in.readUTF(), new ClaimPrizeCallback(WheelScreen.instance));
            return;
        }
        Vector prizes = new Vector();
        // Always exactly ten prizes of 6 bytes each, kind, itemId and quantity, read in argument
        // order.
        for (int i = 0; i < 10; i++) {
            prizes.addElement(new PrizeItem(in.readByte(), in.readByte(), in.readInt()));
        }
        // The winning index is the last byte, read after all ten prizes; it comes with them in one
        // setPrizes call.
        WheelScreen.instance.setPrizes(prizes, in.readByte());
    }

    /** The gift box (ItemGridScreen): short n, n x UTF title line, 12 x int box id (-1: none). */
    private void openGiftBox(DataInputStream in) throws IOException {
        // The title lines are set on the class before the screen may be built.
        ItemGridScreen.labels = readStrings(in);
        if (ItemGridScreen.instance == null) {
            ItemGridScreen.instance = new ItemGridScreen();
        }
        GameCanvas.closeDialog();
        // The twelve ids are written after reset, so they hold whatever reset does to the grid;
        // each takes 4 bytes, 48 in all.
        ItemGridScreen.instance.reset();
        for (int i = 0; i < 12; i++) {
            ItemGridScreen.instance.slotIds[i] = in.readInt();
        }
    }

    /**
     * A box opened: byte box, int gift id, byte kind, UTF label, short icon id (the box shows it
     * after its shake); byte -2: the box is done, read-only with its back command.
     */
    private void onBox(DataInputStream in) throws IOException {
        ItemGridScreen grid = ItemGridScreen.instance;
        byte box = in.readByte();
        // -2 carries no further fields: the grid turns read-only and its commands are rebuilt.
        if (box == -2) {
            grid.readOnly = true;
            grid.initCommands();
            return;
        }
        // The box byte indexes slots directly; a value outside the array throws, and run drops the
        // frame.
        GridSlot slot = grid.slots[box];
        slot.itemId = in.readInt();
        slot.kind = in.readByte();
        slot.label = in.readUTF();
        slot.iconId = in.readShort();
        // Set only after the id, kind, label and icon are stored, so the slot is filled completely
        // before it is marked ready.
        slot.ready = true;
    }
}
