/*
 * Part of the server STAND-IN (see StandInServer): the level list. An item-shop good whose note
 * starts with the client's special prefix has levels; its special option (LEVEL_COMMAND) is
 * answered with them, and a level bought (PURCHASE type 1) with gold or gems gives the account
 * the level's amount of that good. Layouts: NOTES.md, "Levels".
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Levels {

    /** One level of a good: id, number, name, gold and gem price (-1 = not for it), amount given. */
    static final class Level {
        final int id;
        final int number;
        final String name;
        final int gold;
        final int gems;
        final int amount;

        Level(int id, int number, String name, int gold, int gems, int amount) {
            this.id = id;
            this.number = number;
            this.name = name;
            this.gold = gold;
            this.gems = gems;
            this.amount = amount;
        }
    }

    /** The good that has levels (in Shop.ITEM_SHOP). */
    static final int GOOD = 22;

    static final Level[] LEVELS = {
        new Level(1, 1, "Bronze", 20, 2, 1),
        new Level(2, 2, "Silver", 40, -1, 2),
        new Level(3, 3, "Gold", -1, 5, 3),
        new Level(4, 4, "Ruby", 80, 8, 5),
        new Level(5, 5, "Sapphire", 120, 12, 8),
        new Level(6, 6, "Emerald", 160, 16, 10),
        new Level(7, 7, "Diamond", 300, 30, 20),
        new Level(8, 8, "Legend", 900, 90, 50),
    };

    private Levels() {
    }

    static void handle(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        StandInServer.Account a = session.account;
        if (a == null) {
            return;
        }
        DataOutputStream d = session.begin();
        if (command == Commands.LEVEL_COMMAND) {
            // byte good id, byte action, byte option: the good's levels, or a refusal.
            int good = in.readByte();
            if (good != GOOD) {
                d.writeByte(1);
                d.writeUTF("This item has no levels.");
            } else {
                d.writeByte(0);
                d.writeShort(LEVELS.length);
                for (int i = 0; i < LEVELS.length; i++) {
                    Level l = LEVELS[i];
                    d.writeInt(l.id);
                    d.writeInt(l.number);
                    d.writeUTF(l.name);
                    d.writeInt(l.gold);
                    d.writeInt(l.gems);
                    d.writeInt(l.amount);
                }
            }
            session.send(command, d);
            return;
        }
        // PURCHASE: byte type (1 = a level), byte currency (0 gold, 1 gems), int level id.
        byte type = in.readByte();
        boolean withGems = in.readByte() == 1;
        int id = in.readInt();
        Level level = null;
        for (int i = 0; type == 1 && i < LEVELS.length; i++) {
            if (LEVELS[i].id == id) {
                level = LEVELS[i];
            }
        }
        synchronized (a) {
            int price = level == null ? -1 : withGems ? level.gems : level.gold;
            String refusal = price < 0 ? "This level is not sold for that currency."
                    : Shop.pay(a, price, withGems ? Shop.GEMS : Shop.GOLD);
            if (refusal != null) {
                session.refuse(command, refusal);
                return;
            }
            Shop.addGoods(a, GOOD, level.amount);
            StandInServer.log(a.name + " bought level " + level.number + " for " + price + (withGems ? " gems" : " gold"));
            session.sendBalance();
            d.writeByte(0);
            d.writeUTF("Bought level " + level.number + " (" + level.name + "): " + level.amount + " x Level pack for " + price
                    + (withGems ? " gems." : " gold."));
        }
        session.send(command, d);
    }
}
