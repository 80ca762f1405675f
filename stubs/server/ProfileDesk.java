/*
 * Part of the server STAND-IN (see StandInServer): mail, the invite message to a friend, the
 * password change and the clans. It
 * keeps each account's mail and password (in Account) and the clans; it answers from that state.
 * Layouts: NOTES.md, "Profile, friends, mail, password and clan".
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ProfileDesk {

    /** One mail of an account's mailbox. */
    static final class Mail {
        final int id;
        String title;
        final String text;
        boolean renamed;
        boolean unread = true;

        Mail(int id, String title, String text) {
            this.id = id;
            this.title = title;
            this.text = text;
        }
    }

    /** A clan: what ItemListScreen4 shows of it (row and detail), and its members. */
    static final class Clan {
        final short id;
        final String name;
        final String motto;
        final int funds;
        final int level;
        final int levelPercent;
        final int maxMembers;
        final String notice;
        final String[] buffs;
        final int[] buffSeconds;
        final List<StandInServer.Account> members = new ArrayList<StandInServer.Account>();

        Clan(int id, String name, String motto, int funds, int level, int levelPercent, int maxMembers,
                String notice, String[] buffs, int[] buffSeconds) {
            this.id = (short) id;
            this.name = name;
            this.motto = motto;
            this.funds = funds;
            this.level = level;
            this.levelPercent = levelPercent;
            this.maxMembers = maxMembers;
            this.notice = notice;
            this.buffs = buffs;
            this.buffSeconds = buffSeconds;
        }

        /** The first member leads the clan (0: none yet). */
        int leaderId() {
            return members.isEmpty() ? 0 : members.get(0).id;
        }
    }

    /** Rows of a clan-list or member-list page. */
    static final int PAGE_SIZE = 5;

    /** Mail ids start here, clear of the accounts' ids (the client never deletes one equal to its own id). */
    private int nextMailId = 1000;

    private final StandInServer server;

    final List<Clan> clans = new ArrayList<Clan>();

    ProfileDesk(StandInServer server) {
        this.server = server;
        clans.add(new Clan(1, "Rong Lua", "Bay cao", 5000, 3, 40, 10, "Hop clan toi thu bay.",
                new String[] {"EXP +10%"}, new int[] {3600}));
        clans.add(new Clan(2, "Bao Cat", "Di xa", 1200, 1, 10, 1, "Con mot cho.", new String[0], new int[0]));
        for (int i = 3; i <= 7; i++) {
            clans.add(new Clan(i, "Clan " + i, "", 100 * i, 1, 0, 10, "", new String[0], new int[0]));
        }
    }

    /** A new account's mailbox: one welcome mail. */
    void welcome(StandInServer.Account account) {
        account.mail.add(new Mail(nextMailId++, "Admin", "Welcome, " + account.name + "."));
        account.unreadMessages++;
    }

    Clan findClan(int id) {
        for (Clan c : clans) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** The requests of this desk, from Session.handle; account is null before a login. */
    void handle(StandInServer.Session session, StandInServer.Account account, byte command, DataInputStream in)
            throws IOException {
        if (account == null) {
            return;
        }
        Frame d = new Frame();
        synchronized (server) {
            switch (command) {
                case Commands.MESSAGES: {
                    // short count, count x mail; all on page 0. Listed mail is read.
                    int page = in.readByte();
                    List<Mail> list = page == 0 ? account.mail : new ArrayList<Mail>();
                    d.writeShort(list.size());
                    for (Mail m : list) {
                        writeMail(d, m);
                        m.unread = false;
                    }
                    account.unreadMessages = 0;
                    break;
                }
                case Commands.RENAME: {
                    Mail m = findMail(account, in.readInt());
                    String title = in.readUTF();
                    if (m != null && title.length() > 0) {
                        m.title = title;
                        m.renamed = true;
                    }
                    return;
                }
                case Commands.DELETE: {
                    // int id of the mail deleted, -1 when the mailbox has none of that id.
                    Mail m = findMail(account, in.readInt());
                    account.mail.remove(m);
                    d.writeInt(m == null ? -1 : m.id);
                    break;
                }
                case Commands.INVITE_MESSAGE: {
                    // To the friend's mailbox; MAIL at once when he is online.
                    StandInServer.Account to = server.findAccount(in.readInt());
                    String text = in.readUTF();
                    if (to == null || text.length() == 0) {
                        return;
                    }
                    Mail m = new Mail(nextMailId++, account.name, text);
                    to.mail.add(0, m);
                    to.unreadMessages++;
                    StandInServer.Session online = to.session;
                    if (online != null) {
                        writeMail(d, m);
                        online.send(Commands.MAIL, d.bytes());
                    }
                    return;
                }
                case Commands.CHANGE: {
                    String old = in.readUTF();
                    String fresh = in.readUTF();
                    if (!old.equals(account.password)) {
                        d.writeUTF("Wrong password.");
                    } else if (fresh.length() == 0) {
                        d.writeUTF("The new password is empty.");
                    } else {
                        account.password = fresh;
                        d.writeUTF("Password changed.");
                    }
                    break;
                }
                case Commands.CLAN:
                case Commands.DETAIL: {
                    Clan c = findClan(in.readInt());
                    if (c == null) {
                        session.message("No such clan.");
                        return;
                    }
                    writeClan(d, c);
                    break;
                }
                case Commands.IMAGE: {
                    // A clan's icon: short clan id, short length, PNG (a blank 16 x 16 one).
                    Clan c = findClan(in.readInt());
                    if (c == null) {
                        return;
                    }
                    byte[] png = Battle.png(16, 16, 0);
                    d.writeShort(c.id);
                    d.writeShort(png.length);
                    d.write(png);
                    break;
                }
                case Commands.SLOT: {
                    // A page of the clan list: byte page, short count, count x clan.
                    // A page past the last gives the first again.
                    int page = Math.max(0, in.readByte());
                    if (page * PAGE_SIZE >= clans.size()) {
                        page = 0;
                    }
                    d.writeByte(page);
                    int from = page * PAGE_SIZE;
                    int to = Math.min(clans.size(), from + PAGE_SIZE);
                    d.writeShort(to - from);
                    for (int i = from; i < to; i++) {
                        writeClan(d, clans.get(i));
                    }
                    break;
                }
                case Commands.PICK: {
                    // A page of a clan's members: byte page, short count, count x list entry.
                    int page = Math.max(0, in.readByte());
                    Clan c = findClan(in.readInt());
                    List<StandInServer.Account> members = c == null ? new ArrayList<StandInServer.Account>() : c.members;
                    int from = Math.min(members.size(), page * PAGE_SIZE);
                    int to = Math.min(members.size(), from + PAGE_SIZE);
                    d.writeByte(page);
                    d.writeShort(to - from);
                    for (int i = from; i < to; i++) {
                        StandInServer.Account a = members.get(i);
                        StandInServer.writeEntry(d, a, i + 1, 0, a.wins, a.session != null, "",
                                i == 0 ? "Leader" : "Member", "Level " + a.level);
                    }
                    break;
                }
                case Commands.SLOT_COMMAND: {
                    // Apply to the clan of the leader given (a clan without members: its id
                    // negated). int the player's clan after it (0: none), UTF text.
                    in.readByte();
                    int leader = in.readInt();
                    Clan c = null;
                    for (Clan each : clans) {
                        if (leader > 0 ? each.leaderId() == leader : each.members.isEmpty() && each.id == -leader) {
                            c = each;
                        }
                    }
                    String text;
                    if (account.clanId != 0) {
                        text = "You are in a clan already.";
                    } else if (c == null) {
                        text = "No such clan.";
                    } else if (c.members.size() >= c.maxMembers) {
                        text = "The clan is full.";
                    } else {
                        c.members.add(account);
                        account.clanId = c.id;
                        text = "You joined " + c.name + ".";
                    }
                    d.writeInt(account.clanId);
                    d.writeUTF(text);
                    break;
                }
                default:
                    return;
            }
        }
        session.send(command, d.bytes());
    }

    private static Mail findMail(StandInServer.Account account, int id) {
        for (Mail m : account.mail) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** int id, UTF title, UTF text, boolean renamed. */
    private static void writeMail(DataOutputStream d, Mail m) throws IOException {
        d.writeInt(m.id);
        d.writeUTF(m.title);
        d.writeUTF(m.text);
        d.writeBoolean(m.renamed);
    }

    /**
     * short id, UTF name, UTF motto, UTF leader's name, int funds, int level, int level percent,
     * int exp, int exp of the level, int members, int max members, int lowest and highest
     * member level, UTF notice, int leader's id (a clan without members: its id negated),
     * byte buffs, buffs x (UTF name, int seconds left).
     */
    private void writeClan(DataOutputStream d, Clan c) throws IOException {
        int low = 0;
        int high = 0;
        for (StandInServer.Account a : c.members) {
            low = low == 0 ? a.level : Math.min(low, a.level);
            high = Math.max(high, a.level);
        }
        d.writeShort(c.id);
        d.writeUTF(c.name);
        d.writeUTF(c.motto);
        d.writeUTF(c.members.isEmpty() ? "-" : c.members.get(0).name);
        d.writeInt(c.funds);
        d.writeInt(c.level);
        d.writeInt(c.levelPercent);
        d.writeInt(c.levelPercent * 10);
        d.writeInt(1000);
        d.writeInt(c.members.size());
        d.writeInt(c.maxMembers);
        d.writeInt(low);
        d.writeInt(high);
        d.writeUTF(c.notice);
        d.writeInt(c.members.isEmpty() ? -c.id : c.leaderId());
        d.writeByte(c.buffs.length);
        for (int i = 0; i < c.buffs.length; i++) {
            d.writeUTF(c.buffs[i]);
            d.writeInt(c.buffSeconds[i]);
        }
    }
}
