package game;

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

    private final Network network;

    private final DataInputStream input;

    private volatile boolean running = true;

    NetworkReader(Network network, DataInputStream input) {
        this.network = network;
        this.input = input;
    }

    static MessageHandler handler() {
        return ServerController.getInstance();
    }

    /** Ends the loop without reporting a lost connection (Network.disconnect). */
    final void stop() {
        running = false;
    }

    public final void run() {
        try {
            while (running) {
                byte command = input.readByte();
                int length = input.readUnsignedShort();
                byte[] payload = new byte[length];
                input.readFully(payload);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
                try {
                    dispatch(command, in);
                } catch (IOException e) {
                    // A payload shorter than its command needs: the frame is dropped.
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            if (running) {
                running = false;
                network.close();
                handler().resetState();
            }
        }
    }

    /** One case per command the server sends; the payload layouts are in NOTES.md. */
    private void dispatch(byte command, DataInputStream in) throws IOException {
        switch (command) {
            case Network.LOGIN:
                onLogin(in);
                break;
            case Network.CARD_CODE:
                // Card top-up answer: byte status (0 paid), UTF text.
                in.readByte();
                handler().showMessage(in.readUTF());
                break;
            case Network.FRIENDS:
            case Network.REFRESH:
                // The friend list (ItemMenu mode 2): short count, list entries.
                handler().openDataList(readPlayerList(in));
                break;
            case Network.RANKING:
            case Network.SELECT:
                // A ranking page: byte type, byte page, UTF subtitle, short count, list entries.
                byte type = in.readByte();
                byte page = in.readByte();
                String subtitle = in.readUTF();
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
            case Network.EQUIP_CATALOG:
                ItemGroup.setGlasses(readCatalog(in));
                break;
            case Network.RANK_TYPES: {
                // The ranking categories: short count, count x UTF.
                String[] labels = new String[in.readShort()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = in.readUTF();
                }
                GameMenu.subMenus[7] = labels;
                break;
            }
            case Network.CLASS_TABLE:
                // The carousel's classes (layout at Network.CLASS_TABLE); its constructor reads
                // baseA, baseB and GameEntity.tileData, so it is built once they are here.
                UpgradeCarousel.locked = readBytes(in, 10);
                for (int i = 0; i < 10; i++) {
                    UpgradeCarousel.costsA[i] = in.readInt();
                }
                for (int i = 0; i < 10; i++) {
                    UpgradeCarousel.costsB[i] = in.readInt();
                }
                UpgradeCarousel.baseA = readBytes(in, 10);
                UpgradeCarousel.baseB = readBytes(in, 10);
                GameEntity.tileData = readBytes(in, 9);
                UpgradeCarousel.instance = new UpgradeCarousel();
                break;
            case Network.SHOP_ITEMS: {
                // The shop's items: byte count, count x (byte type, byte owned, int coin, int gold).
                Vector items = new Vector();
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    items.addElement(new ShopItem(in.readByte(), in.readByte(), in.readInt(), in.readInt()));
                }
                ShopScreen.setItems(items);
                break;
            }
            case Network.NEW_VERSION:
                // A newer version: UTF text, UTF url.
                String text = in.readUTF();
                handler().askDownload(text, in.readUTF());
                break;
            case Network.BALANCE:
                // The player's figures after a change: int money, int coin, int gold, int gems.
                TerrainMidlet.player.money = in.readInt();
                TerrainMidlet.player.coin = in.readInt();
                TerrainMidlet.player.gold = in.readInt();
                TerrainMidlet.player.gems = in.readInt();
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
            case Network.SHOP_BUY:
                // The shop's answer to a buy: byte status; 0: the owned counts and both balances
                // (byte count, count x byte type, count x byte owned, int coin, int gold); else a
                // UTF refusal.
                if (in.readByte() == 0) {
                    byte n = in.readByte();
                    ShopScreen.loadState(n, readBytes(in, n), readBytes(in, n), in.readInt(), in.readInt());
                } else {
                    handler().showMessage(in.readUTF());
                }
                break;
            case Network.BUY_ITEM:
            case Network.BUY_COUNT:
                // Answer to an equipment or item shop buy: byte status (0 bought), UTF text; the
                // balance comes before it in BALANCE.
                in.readByte();
                handler().showMessage(in.readUTF());
                break;
            case Network.SPECIAL_SHOP:
            case Network.ITEM_SHOP:
                // The special or item shop's goods (readGoods) -> the item shop grid.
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
                GameMenu.instance.openItemList();
                break;
            }
            default:
                // A command the client does not read yet.
                break;
        }
    }

    /**
     * Login reply: byte status. 0: the player's data follows (readPlayer) and the main menu
     * opens; otherwise a UTF refusal text follows.
     */
    private void onLogin(DataInputStream in) throws IOException {
        byte status = in.readByte();
        if (status == 0) {
            PlayerData player = readPlayer(in);
            TerrainMidlet.player = player;
            // The equipment panel and list of the player (kept over a lost connection: resetState
            // empties its lists).
            if (EquipPanel.instance == null) {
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
            group.icons = in.readInt();
            group.subgroups = new Vector();
            int subCount = in.readByte();
            for (int s = 0; s < subCount; s++) {
                Subgroup subgroup = new Subgroup();
                subgroup.id = in.readByte();
                subgroup.items = new Vector();
                int itemCount = in.readShort();
                for (int i = 0; i < itemCount; i++) {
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
                    for (int f = 0; f < 6; f++) {
                        xs[f] = in.readShort();
                        ys[f] = in.readShort();
                        ws[f] = in.readByte();
                        hs[f] = in.readByte();
                        ox[f] = in.readByte();
                        oy[f] = in.readByte();
                    }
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
            item.cost = item.typeId;
            item.name = in.readUTF();
            item.note = in.readUTF();
            item.goldPrice = in.readInt();
            item.gemPrice = in.readInt();
            item.daysLeft = in.readByte();
            item.flag = in.readBoolean();
            item.iconIndex = in.readShort();
            if (equipment) {
                item.category = in.readByte();
                item.level = in.readByte();
            }
            goods.addElement(item);
        }
        return goods;
    }

    static byte[] readBytes(DataInputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        in.readFully(bytes);
        return bytes;
    }

    /** short count, then count list entries (readListEntry). */
    static Vector readPlayerList(DataInputStream in) throws IOException {
        Vector list = new Vector();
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
            player.sets[player.characterIndex][i] = in.readShort();
        }
        player.updateStats();
        return player;
    }

    /**
     * The local player's data: int id, UTF name, byte class, int level, int expPercent, int money,
     * int coin, int gold, int gems, int wins, int losses, int clanId, int unreadMessages, then per
     * class (PlayerData.CLASS_COUNT) five short part ids of the equipment and five of the costume.
     */
    static PlayerData readPlayer(DataInputStream in) throws IOException {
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
}
