/*
 * Part of the server STAND-IN (see StandInServer): the gifts it keeps for an account, offered in
 * the gift box (the client's twelve-box grid) after the login; a box picked is claimed: paid and
 * taken off the account's list.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class GiftBox {

    /** One gift: what the box shows (GridSlot kind 0/1: a text), and what it pays. */
    static final class Gift {
        final int id;
        final byte kind;
        final String label;
        final int coin;
        final int gold;
        final int gems;

        Gift(int id, byte kind, String label, int coin, int gold, int gems) {
            this.id = id;
            this.kind = kind;
            this.label = label;
            this.coin = coin;
            this.gold = gold;
            this.gems = gems;
        }
    }

    private GiftBox() {
    }

    /** player3 has three gifts waiting (the others none). */
    static void addGifts(StandInServer server) {
        StandInServer.Account a = server.findAccount("player3");
        a.gifts.add(new Gift(1, (byte) 0, "+500 coin", 500, 0, 0));
        a.gifts.add(new Gift(2, (byte) 1, "+2 gold", 0, 2, 0));
        a.gifts.add(new Gift(3, (byte) 0, "+5 gems", 0, 0, 5));
    }

    /**
     * After a good login, when the account has gifts: GIFT_BOX short n, n x UTF title line, then
     * twelve int box ids (the gifts' ids in the first boxes, -1 for a box with none).
     */
    static void offer(StandInServer.Session session) throws IOException {
        StandInServer.Account a = session.account;
        if (a == null || a.gifts.isEmpty()) {
            return;
        }
        DataOutputStream d = session.begin();
        d.writeShort(2);
        d.writeUTF(a.gifts.size() + " gifts for you");
        d.writeUTF("Open them");
        for (int i = 0; i < 12; i++) {
            d.writeInt(i < a.gifts.size() ? a.gifts.get(i).id : -1);
        }
        a.giftBox = new int[12];
        for (int i = 0; i < 12; i++) {
            a.giftBox[i] = i < a.gifts.size() ? a.gifts.get(i).id : -1;
        }
        session.send(Commands.GIFT_BOX, d);
    }

    /**
     * BOX byte box (-2: done). A box: its gift is paid (BALANCE) and leaves the list; reply byte
     * box, int gift id, byte kind, UTF label, short icon id (-1), or kind 0 "-" for a box without
     * a gift. Done: reply byte -2 (the grid turns read-only with its back command).
     */
    static void handle(StandInServer.Session session, DataInputStream in) throws IOException {
        StandInServer.Account a = session.account;
        if (a == null || a.giftBox == null) {
            return;
        }
        byte box = in.readByte();
        if (box == -2) {
            a.giftBox = null;
            DataOutputStream d = session.begin();
            d.writeByte(-2);
            session.send(Commands.BOX, d);
            return;
        }
        if (box < 0 || box >= 12) {
            return;
        }
        Gift gift = null;
        for (int i = 0; i < a.gifts.size(); i++) {
            if (a.gifts.get(i).id == a.giftBox[box]) {
                gift = a.gifts.remove(i);
                break;
            }
        }
        if (gift != null) {
            a.coin += gift.coin;
            a.gold += gift.gold;
            a.gems += gift.gems;
            session.sendBalance();
            StandInServer.log(a.name + " claimed gift " + gift.id + ", " + a.gifts.size() + " left");
        }
        DataOutputStream d = session.begin();
        d.writeByte(box);
        d.writeInt(gift == null ? -1 : gift.id);
        d.writeByte(gift == null ? 0 : gift.kind);
        d.writeUTF(gift == null ? "-" : gift.label);
        d.writeShort(-1);
        session.send(Commands.BOX, d);
    }
}
