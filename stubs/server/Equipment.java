/*
 * Part of the server STAND-IN (see StandInServer): one account's equipment, materials, owned
 * classes and costumes, and the answers to the requests of the equipment panel (EquipPanel), the
 * equipment list (ItemListScreen) and the class carousel (UpgradeCarousel). Session.handle
 * delegates those requests to handle(); the payload layouts are in NOTES.md ("Equipment").
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Equipment {

    /** Price in coin of renewing an expired part for RENEW_DAYS. */
    static final int RENEW_PRICE = 100;
    static final byte RENEW_DAYS = 30;
    /** Coin per gem set in a part; money paid for a part sold. */
    static final int GEM_PRICE = 50;
    static final int SELL_PRICE = 200;
    /** Classes below this are not sold: BUY_CLASS sends the class less it (UpgradeCarousel.baseLevel). */
    static final int BASE_LEVEL = 3;

    /** One thing the account owns: a part of a class's outfit (with no icon) or a material (with one). */
    static final class Piece {
        int id;
        boolean icon;
        byte category;
        byte kind;
        short typeId;
        byte days = 30;
        byte mode;
        byte gemCount;
        byte[] stats = new byte[10];
        byte[] gems = new byte[10];
        boolean worn;
        int stack = 1;
        String name = "";
        String note = "";
    }

    final List<Piece> pieces = new ArrayList<Piece>();
    /** Per class: 1 owned, 0 still to buy (the CLASS_TABLE's first column, per account). */
    final byte[] classLocked = StandInServer.CLASS_LOCKED.clone();
    final boolean[] costumeActive = new boolean[StandInServer.CLASS_COUNT];
    /** Part ids start above the material types, which the client sends in the same arrays. */
    static final int FIRST_PART_ID = 100;
    private int nextId = FIRST_PART_ID;
    /** What the last question asked about (EQUIP_REQUEST action 0, EQUIP_REQUEST2 action 1). */
    private int[] pendingIds = new int[0];
    private byte[] pendingAmounts = new byte[0];
    private int[] pendingSale = new int[0];

    /** A new account's things: the worn parts of classes 0 and 1, spares, a costume, gems and a gift box. */
    Equipment() {
        for (int c = 0; c < 2; c++) {
            for (int k = 0; k < 5; k++) {
                part(c, k, 0, 0).worn = true;
            }
        }
        Piece better = part(0, 0, 1, 0);
        better.stats = new byte[] {3, 5, 0, 0, 2, 0, 0, 0, 1, 0};
        part(0, 2, 1, 0).days = 0;
        part(0, 3, 2, 0);
        part(0, 1, 2, 1);
        material(0, "Gem", 5, "A gem to set in a part.");
        // The client offers "use" for a note that begins with its hidden prefix
        // (Strings.getPendingPrefix(), which returns its own name in this build).
        material(1, "Gift box", 2, "getPendingPrefix: open it for a gem.");
    }

    private Piece part(int category, int kind, int typeId, int mode) {
        Piece p = new Piece();
        p.id = nextId++;
        p.category = (byte) category;
        p.kind = (byte) kind;
        p.typeId = (short) typeId;
        p.mode = (byte) mode;
        p.stats[0] = 1;
        pieces.add(p);
        return p;
    }

    private Piece material(int typeId, String name, int stack, String note) {
        Piece p = new Piece();
        p.id = typeId;
        p.icon = true;
        p.typeId = (short) typeId;
        p.name = name;
        p.stack = stack;
        p.note = note;
        pieces.add(p);
        return p;
    }

    private Piece find(int id) {
        for (Piece p : pieces) {
            if (!p.icon && p.id == id) {
                return p;
            }
        }
        return null;
    }

    private Piece findMaterial(int typeId) {
        for (Piece p : pieces) {
            if (p.icon && p.typeId == typeId) {
                return p;
            }
        }
        return null;
    }

    /** One item in the layout the client's EquipReplies.readItem reads. */
    static void writeItem(DataOutputStream d, Piece p) throws IOException {
        d.writeInt(p.id);
        d.writeBoolean(p.icon);
        if (p.icon) {
            d.writeShort(p.typeId);
            d.writeInt(p.stack);
            d.writeUTF(p.name);
            d.writeUTF(p.note);
        } else {
            d.writeByte(p.category);
            d.writeByte(p.kind);
            d.writeShort(p.typeId);
            d.writeByte(p.days);
            d.writeByte(p.mode);
            d.writeByte(p.gemCount);
            d.write(p.stats);
            d.write(p.gems);
            d.writeBoolean(p.worn);
        }
    }

    /** EQUIP_ITEMS: every item the account owns, then whether each class wears its costume. */
    static void sendItems(StandInServer.Session s, StandInServer.Account a) throws IOException {
        Equipment e = a.gear;
        DataOutputStream d = s.begin();
        synchronized (e) {
            d.writeShort(e.pieces.size());
            for (Piece p : e.pieces) {
                writeItem(d, p);
            }
            for (int c = 0; c < StandInServer.CLASS_COUNT; c++) {
                d.writeBoolean(e.costumeActive[c]);
            }
        }
        s.send(Commands.EQUIP_ITEMS, d);
    }

    static int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** The requests of the equipment panel, the equipment list and the class carousel. */
    static void handle(StandInServer.Session s, byte command, DataInputStream in) throws IOException {
        StandInServer.Account a = s.account;
        if (a == null) {
            return;
        }
        Equipment e = a.gear;
        synchronized (e) {
            switch (command) {
                case Commands.EQUIPMENT:
                    e.save(s, a, readInts(in));
                    break;
                case Commands.COSTUME:
                    e.costume(s, a, in.readByte(), in.readInt());
                    break;
                case Commands.RENEW:
                    in.readByte();
                    e.renew(s, a, in.readInt());
                    break;
                case Commands.EQUIP_REQUEST: {
                    byte action = in.readByte();
                    in.readByte();
                    int[] ids = readInts(in);
                    byte[] amounts = new byte[in.readShort()];
                    in.readFully(amounts);
                    e.apply(s, a, action, ids, amounts);
                    break;
                }
                case Commands.EQUIP_REQUEST2: {
                    byte action = in.readByte();
                    e.sell(s, a, action, readInts(in));
                    break;
                }
                case Commands.EQUIP_ACTION: {
                    short typeId = (short) (in.readByte() & 0xff);
                    e.use(s, a, typeId);
                    break;
                }
                case Commands.ICON: {
                    // Kind 0: a material's icon (by its type), a blank 16 x 16 one here.
                    byte kind = in.readByte();
                    if (kind == 0) {
                        DataOutputStream d = s.begin();
                        d.writeByte(kind);
                        d.writeByte(in.readByte());
                        d.writeByte(in.readByte());
                        byte[] png = Battle.png(16, 16, 0);
                        d.writeShort(png.length);
                        d.write(png);
                        s.send(Commands.ICON, d);
                    }
                    break;
                }
                case Commands.BUY_CLASS:
                    e.buyClass(s, a, in.readByte() + BASE_LEVEL, in.readByte());
                    break;
                case Commands.SELECT_CLASS:
                    e.selectClass(s, a, in.readByte());
                    break;
                default:
                    break;
            }
        }
    }

    /** EQUIPMENT: per slot the id of the part to wear (-1 unchanged); byte 0 and the items after. */
    private void save(StandInServer.Session s, StandInServer.Account a, int[] ids) throws IOException {
        for (int i = 0; i < ids.length; i++) {
            Piece p = find(ids[i]);
            if (p == null || p.category != a.characterIndex || p.mode != 0 || p.days == 0) {
                continue;
            }
            for (Piece q : pieces) {
                if (!q.icon && q.category == p.category && q.kind == p.kind && q.mode == 0) {
                    q.worn = false;
                }
            }
            p.worn = true;
            a.sets[p.category][p.kind] = p.typeId;
            StandInServer.log(a.name + " wears part " + p.id + " (class " + p.category + ", slot " + p.kind + ")");
        }
        DataOutputStream d = s.begin();
        d.writeByte(0);
        s.send(Commands.EQUIPMENT, d);
        sendItems(s, a);
    }

    /** COSTUME: lock 1 puts the costume on (its part in the class's costume set), 0 takes it off. */
    private void costume(StandInServer.Session s, StandInServer.Account a, byte lock, int id) throws IOException {
        Piece p = find(id);
        if (p == null || p.mode != 1) {
            s.refuse(Commands.COSTUME, "No such costume.");
            return;
        }
        if (lock == 1) {
            a.altSets[p.category][p.kind] = p.typeId;
        }
        costumeActive[p.category] = lock == 1;
        StandInServer.log(a.name + " costume " + p.id + (lock == 1 ? " on" : " off"));
        DataOutputStream d = s.begin();
        d.writeByte(0);
        d.writeBoolean(costumeActive[p.category]);
        for (int k = 0; k < 5; k++) {
            d.writeShort(a.altSets[p.category][k]);
        }
        s.send(Commands.COSTUME, d);
    }

    /** RENEW: an expired part gets RENEW_DAYS more for RENEW_PRICE coin. */
    private void renew(StandInServer.Session s, StandInServer.Account a, int id) throws IOException {
        Piece p = find(id);
        if (p == null) {
            s.refuse(Commands.RENEW, "No such part.");
        } else if (a.coin < RENEW_PRICE) {
            s.refuse(Commands.RENEW, "Not enough coin to renew.");
        } else {
            a.coin -= RENEW_PRICE;
            p.days = RENEW_DAYS;
            StandInServer.log(a.name + " renews part " + p.id);
            s.sendBalance();
            DataOutputStream d = s.begin();
            d.writeByte(0);
            d.writeInt(p.id);
            d.writeByte(p.days);
            d.writeUTF("Renewed for " + RENEW_DAYS + " days.");
            s.send(Commands.RENEW, d);
        }
    }

    /**
     * EQUIP_REQUEST: action 0 asks what setting the marked gems in the marked part costs (byte 0,
     * UTF question); action 1 does it (byte 1, UTF text, the changes). The ids of the marked
     * things are material types (below FIRST_PART_ID) and part ids.
     */
    private void apply(StandInServer.Session s, StandInServer.Account a, byte action, int[] ids, byte[] amounts)
            throws IOException {
        if (action == 0) {
            pendingIds = ids;
            pendingAmounts = amounts;
            DataOutputStream d = s.begin();
            d.writeByte(0);
            d.writeUTF("Set " + gemsMarked() + " gem(s) for " + gemsMarked() * GEM_PRICE + " coin?");
            s.send(Commands.EQUIP_REQUEST, d);
            return;
        }
        Piece target = null;
        for (int i = 0; i < pendingIds.length; i++) {
            target = find(pendingIds[i]) != null ? find(pendingIds[i]) : target;
        }
        int gems = gemsMarked();
        Piece gem = findMaterial(0);
        List<int[]> taken = new ArrayList<int[]>();
        List<Piece> added = new ArrayList<Piece>();
        String text;
        if (target == null || gems == 0 || gem == null || gem.stack < gems) {
            text = "Mark one part and the gems to set in it.";
        } else if (target.gemCount + gems > 3) {
            text = "A part holds 3 gems at most.";
        } else if (a.coin < gems * GEM_PRICE) {
            text = "Not enough coin.";
        } else {
            a.coin -= gems * GEM_PRICE;
            take(gem, gems, taken);
            take(target, 1, taken);
            target.gemCount += gems;
            target.gems[0] += 2 * gems;
            pieces.add(target);
            added.add(target);
            text = "The gems are set.";
            StandInServer.log(a.name + " sets " + gems + " gem(s) in part " + target.id);
            s.sendBalance();
        }
        pendingIds = new int[0];
        changes(s, Commands.EQUIP_REQUEST, text, taken, added);
    }

    private int gemsMarked() {
        int gems = 0;
        for (int i = 0; i < pendingIds.length && i < pendingAmounts.length; i++) {
            gems += pendingIds[i] == 0 ? pendingAmounts[i] : 0;
        }
        return gems;
    }

    /** Takes amount of a piece away (the whole piece when none is left) and notes it for the client. */
    private void take(Piece p, int amount, List<int[]> taken) {
        p.stack -= amount;
        if (p.stack <= 0) {
            pieces.remove(p);
            p.stack = 1;
        }
        taken.add(new int[] {p.icon ? p.typeId : p.id, amount});
    }

    /**
     * EQUIP_REQUEST2: action 1 asks what the marked parts sell for (byte 0, UTF question); action 2
     * sells them (byte 1, UTF text, the changes). A worn part is not sold.
     */
    private void sell(StandInServer.Session s, StandInServer.Account a, byte action, int[] ids) throws IOException {
        if (action == 1) {
            pendingSale = ids;
            DataOutputStream d = s.begin();
            d.writeByte(0);
            d.writeUTF("Sell " + ids.length + " part(s) for " + ids.length * SELL_PRICE + " money?");
            s.send(Commands.EQUIP_REQUEST2, d);
            return;
        }
        List<int[]> taken = new ArrayList<int[]>();
        for (int i = 0; i < pendingSale.length; i++) {
            Piece p = find(pendingSale[i]);
            if (p != null && !p.worn) {
                take(p, 1, taken);
                a.money += SELL_PRICE;
                StandInServer.log(a.name + " sells part " + p.id);
            }
        }
        pendingSale = new int[0];
        if (!taken.isEmpty()) {
            s.sendBalance();
        }
        changes(s, Commands.EQUIP_REQUEST2, taken.isEmpty() ? "Nothing sold: a worn part is not sold."
                : "Sold " + taken.size() + " part(s).", taken, new ArrayList<Piece>());
    }

    /** EQUIP_ACTION: opens a gift box (material 1): one box less, one gem more. */
    private void use(StandInServer.Session s, StandInServer.Account a, short typeId) throws IOException {
        Piece box = findMaterial(typeId);
        List<int[]> taken = new ArrayList<int[]>();
        List<Piece> added = new ArrayList<Piece>();
        if (box == null || typeId != 1) {
            changes(s, Commands.EQUIP_ACTION, "This cannot be used.", taken, added);
            return;
        }
        take(box, 1, taken);
        Piece gem = findMaterial(0);
        if (gem == null) {
            gem = material(0, "Gem", 0, "A gem to set in a part.");
        }
        gem.stack++;
        Piece one = new Piece();
        one.id = gem.id;
        one.icon = true;
        one.typeId = 0;
        one.name = gem.name;
        one.note = gem.note;
        added.add(one);
        StandInServer.log(a.name + " opens a gift box");
        changes(s, Commands.EQUIP_ACTION, "You got 1 Gem.", taken, added);
    }

    /** byte 1, UTF text, short n x (int key, int amount) taken away, short m x item added. */
    private static void changes(StandInServer.Session s, byte command, String text, List<int[]> taken,
            List<Piece> added) throws IOException {
        DataOutputStream d = s.begin();
        d.writeByte(1);
        d.writeUTF(text);
        d.writeShort(taken.size());
        for (int[] t : taken) {
            d.writeInt(t[0]);
            d.writeInt(t[1]);
        }
        d.writeShort(added.size());
        for (Piece p : added) {
            writeItem(d, p);
        }
        s.send(command, d);
    }

    /** BUY_CLASS: a class still to buy, for its gold (currency 0) or gem (1) price. */
    private void buyClass(StandInServer.Session s, StandInServer.Account a, int c, byte currency) throws IOException {
        if (c < BASE_LEVEL || c >= StandInServer.CLASS_COUNT || classLocked[c] != 0) {
            s.refuse(Commands.BUY_CLASS, "This class is not for sale.");
            return;
        }
        int price = currency == 0 ? StandInServer.CLASS_GOLD[c] : StandInServer.CLASS_GEMS[c];
        int have = currency == 0 ? a.gold : a.gems;
        if (price < 0) {
            s.refuse(Commands.BUY_CLASS, "This class is not sold for gems.");
        } else if (have < price) {
            s.refuse(Commands.BUY_CLASS, currency == 0 ? "Not enough gold." : "Not enough gems.");
        } else {
            if (currency == 0) {
                a.gold -= price;
            } else {
                a.gems -= price;
            }
            classLocked[c] = 1;
            StandInServer.log(a.name + " buys class " + c);
            s.sendBalance();
            DataOutputStream d = s.begin();
            d.writeByte(0);
            d.writeByte(c);
            d.writeUTF("The class is yours.");
            s.send(Commands.BUY_CLASS, d);
        }
    }

    /** SELECT_CLASS: an owned class becomes the player's (byte 0, byte class), then the items. */
    private void selectClass(StandInServer.Session s, StandInServer.Account a, byte c) throws IOException {
        if (c < 0 || c >= StandInServer.CLASS_COUNT || classLocked[c] == 0) {
            s.refuse(Commands.SELECT_CLASS, "This class is not yours yet.");
            return;
        }
        a.characterIndex = c;
        StandInServer.log(a.name + " plays class " + c);
        DataOutputStream d = s.begin();
        d.writeByte(0);
        d.writeByte(c);
        s.send(Commands.SELECT_CLASS, d);
        sendItems(s, a);
    }
}
