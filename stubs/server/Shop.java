/*
 * Part of the server STAND-IN (see StandInServer): the shops. The catalogue of the shop screen
 * (types 0..15, sent at login as SHOP_ITEMS), the goods of the equipment and item shops,
 * and the buys, which it checks against the account's money and answers from what it keeps:
 * the new balance and the goods, or a refusal that changes nothing.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Shop {

    /** One of the goods: id, name, note, gold and gem price (-1 = not for it), days (-1 = for good), stackable, class and level (equipment). */
    static final class Goods {
        final int id;
        final String name;
        final String note;
        final int gold;
        final int gems;
        final int days;
        final boolean stackable;
        final int category;
        final int level;

        Goods(int id, String name, String note, int gold, int gems, int days, boolean stackable, int category, int level) {
            this.id = id;
            this.name = name;
            this.note = note;
            this.gold = gold;
            this.gems = gems;
            this.days = days;
            this.stackable = stackable;
            this.category = category;
            this.level = level;
        }
    }

    static final Goods[] ITEM_SHOP = {
        new Goods(1, "Health pack", "Gives back 30 HP in battle.", 10, -1, -1, true, 0, 0),
        new Goods(2, "Shield", "Halves the next hit.", -1, 2, -1, true, 0, 0),
        new Goods(3, "Double shot", "Two shots in one turn.", 15, 1, -1, true, 0, 0),
        new Goods(4, "Lucky charm", "More gold from each win.", 40, 4, 7, false, 0, 0),
        new Goods(5, "Crown", "Shown by your name.", 500, 60, 30, false, 0, 0),
        // Its note starts with the client's special prefix (Strings.specialPrefix()): the special option lists its levels (Levels).
        new Goods(Levels.GOOD, "Level pack", "specialPrefix: levels to choose from.", 60, 6, -1, false, 0, 0),
    };

    static final Goods[] EQUIP_SHOP = {
        new Goods(101, "Iron helmet", "", 20, -1, 30, false, 0, 2),
        new Goods(102, "Steel armour", "", -1, 5, 30, false, 0, 3),
        new Goods(103, "Long gun", "", 35, 3, -1, false, 0, 5),
        new Goods(104, "Dragon gun", "", 900, 90, -1, false, 0, 9),
        new Goods(111, "Light helmet", "", 20, -1, 30, false, 1, 2),
        // Class -1: sold to every class, so each class chosen has goods.
        new Goods(105, "Plain helmet", "", 10, -1, 30, false, -1, 1),
    };

    private Shop() {
    }

    /** The shop screen's prices: coin 100 + 10 x type; gold 1 + type / 2 for even types, else none. */
    static int coinPrice(int type) {
        return 100 + 10 * type;
    }

    static int goldPrice(int type) {
        return type % 2 == 0 ? 1 + type / 2 : -1;
    }

    static void handle(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        StandInServer.Account a = session.account;
        if (a == null) {
            return;
        }
        synchronized (a) {
            switch (command) {
                case Commands.SHOP_BUY:
                    shopBuy(session, a, in.readByte(), in.readByte(), in.readByte());
                    break;
                case Commands.BUY_ITEM: {
                    in.readByte();
                    in.readUTF();
                    int id = in.readShort();
                    byte mode = in.readByte();
                    buy(session, command, a, find(EQUIP_SHOP, id), mode == 1, 1);
                    break;
                }
                case Commands.BUY_COUNT: {
                    in.readByte();
                    byte currency = in.readByte();
                    int id = in.readByte();
                    int count = in.readByte();
                    buy(session, command, a, find(ITEM_SHOP, id), currency == 1, count);
                    break;
                }
                case Commands.ITEM_SHOP:
                    sendGoods(session, command, ITEM_SHOP, -1);
                    break;
                case Commands.EQUIP_SHOP:
                    sendGoods(session, command, EQUIP_SHOP, a.characterIndex);
                    break;
                default:
                    break;
            }
        }
    }

    /** A shop screen buy: pay quantity x the price in coin (buyType 0) or gold (1); reply the owned counts and balances. */
    private static void shopBuy(StandInServer.Session session, StandInServer.Account a, int buyType, int type, int quantity)
            throws IOException {
        String refusal = null;
        int price = type < 0 || type >= StandInServer.SHOP_ITEM_COUNT ? -1 : buyType == 0 ? coinPrice(type) : goldPrice(type);
        int total = price * quantity;
        if (price < 0) {
            refusal = "This item is not sold for that currency.";
        } else if (quantity <= 0) {
            refusal = "Nothing bought: the quantity is 0.";
        } else if (a.shopOwned[type] + quantity > 99) {
            refusal = "You cannot hold more than 99.";
        } else {
            refusal = pay(a, total, buyType == 0 ? COIN : GOLD);
        }
        if (refusal != null) {
            StandInServer.log(a.name + " shop buy refused: " + refusal);
            session.refuse(Commands.SHOP_BUY, refusal);
            return;
        }
        a.shopOwned[type] += quantity;
        StandInServer.log(a.name + " bought " + quantity + " x shop item " + type + " for " + total + (buyType == 0 ? " coin" : " gold"));
        DataOutputStream d = session.begin();
        d.writeByte(0);
        d.writeByte(StandInServer.SHOP_ITEM_COUNT);
        for (int i = 0; i < StandInServer.SHOP_ITEM_COUNT; i++) {
            d.writeByte(i);
        }
        d.write(a.shopOwned);
        d.writeInt(a.coin);
        d.writeInt(a.gold);
        session.send(Commands.SHOP_BUY, d);
    }

    /** A buy in the equipment or item shops: count x the gold or gem price; BALANCE, then the answer. */
    private static void buy(StandInServer.Session session, byte command, StandInServer.Account a, Goods g, boolean withGems,
            int count) throws IOException {
        String refusal = null;
        int price = g == null ? -1 : withGems ? g.gems : g.gold;
        int total = price * count;
        if (price < 0) {
            refusal = "This item is not sold for that currency.";
        } else if (count <= 0) {
            refusal = "Nothing bought: the quantity is 0.";
        } else {
            refusal = pay(a, total, withGems ? GEMS : GOLD);
        }
        if (refusal != null) {
            StandInServer.log(a.name + " buy refused: " + refusal);
            session.refuse(command, refusal);
            return;
        }
        addGoods(a, g.id, count);
        StandInServer.log(a.name + " bought " + count + " x " + g.name + " for " + total + (withGems ? " gems" : " gold"));
        session.sendBalance();
        DataOutputStream d = session.begin();
        d.writeByte(0);
        d.writeUTF("Bought " + count + " x " + g.name + " for " + total + (withGems ? " gems." : " gold."));
        session.send(command, d);
    }

    /** The goods NetworkReader.readGoods reads; equipment (category >= 0) with the class shown and its level. */
    private static void sendGoods(StandInServer.Session session, byte command, Goods[] goods, int category) throws IOException {
        DataOutputStream d = session.begin();
        if (category >= 0) {
            d.writeByte(category);
        }
        d.writeShort(goods.length);
        for (int i = 0; i < goods.length; i++) {
            Goods g = goods[i];
            d.writeShort(g.id);
            d.writeUTF(g.name);
            d.writeUTF(g.note);
            d.writeInt(g.gold);
            d.writeInt(g.gems);
            d.writeByte(g.days);
            d.writeBoolean(g.stackable);
            d.writeShort(i);
            if (category >= 0) {
                d.writeByte(g.category < 0 ? category : g.category);
                d.writeByte(g.level);
            }
        }
        session.send(command, d);
    }

    /** The currencies of pay(), by their index there. */
    static final int COIN = 0;
    static final int GOLD = 1;
    static final int GEMS = 2;
    static final String[] UNITS = {"coin", "gold", "gems"};

    /** Takes total from the account in that currency; else the refusal, and nothing is taken. */
    static String pay(StandInServer.Account a, int total, int currency) {
        int held = currency == COIN ? a.coin : currency == GOLD ? a.gold : a.gems;
        if (total > held) {
            return "Not enough " + UNITS[currency] + ": " + total + " needed, " + held + " held.";
        }
        if (currency == COIN) {
            a.coin -= total;
        } else if (currency == GOLD) {
            a.gold -= total;
        } else {
            a.gems -= total;
        }
        return null;
    }

    /** count more of the goods of that id for the account. */
    static void addGoods(StandInServer.Account a, int id, int count) {
        Integer held = a.goods.get(id);
        a.goods.put(id, (held == null ? 0 : held) + count);
    }

    private static Goods find(Goods[] goods, int id) {
        for (int i = 0; i < goods.length; i++) {
            if (goods[i].id == id) {
                return goods[i];
            }
        }
        return null;
    }
}
