/*
 * Part of the server STAND-IN (see StandInServer): the ranking pages and the lobby's lists (its
 * areas, and the rooms of an area), computed from the accounts the stand-in keeps.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Lobby {

    /** Players on one ranking page. */
    static final int PAGE = 10;

    /** The lobby's groups of areas (the client's MenuScreen2 headers; the group is its BattleScreen2.mode). */
    static final String[] GROUPS = {"Free areas", "Bet areas"};

    /** Each area's group (area id = index + 1), and the rooms in each area. */
    static final byte[] AREA_GROUP = {0, 0, 1, 1};
    static final int ROOMS = 6;

    private Lobby() {
    }

    /** The server's other players, with figures of their own, so that the ranking has an order and pages. */
    static void addPlayers(StandInServer server) {
        for (int k = 3; k <= 12; k++) {
            StandInServer.Account a = server.addAccount("player" + k, "pass" + k);
            a.characterIndex = (byte) (k % 3);
            a.level = 1 + k * 7 % 10;
            a.expPercent = k * 13 % 100;
            a.wins = k * 5 % 13;
            a.losses = k % 4;
            a.honor = k * 37 % 200;
        }
    }

    /** A ranking category's figure: 0 honour, 1 level, 2 wins (StandInServer.RANK_TYPES). */
    static int figure(StandInServer.Account a, int type) {
        return type == 0 ? a.honor : type == 1 ? a.level : a.wins;
    }

    /** All accounts, best first in the category (ties: the older account first). */
    static List<StandInServer.Account> ranked(StandInServer server, final int type) {
        List<StandInServer.Account> list = server.accounts();
        Collections.sort(list, new Comparator<StandInServer.Account>() {
            public int compare(StandInServer.Account a, StandInServer.Account b) {
                return figure(a, type) != figure(b, type) ? figure(b, type) - figure(a, type) : a.id - b.id;
            }
        });
        return list;
    }

    /**
     * RANKING / SELECT / PROFILE_OPTION: one page of a category, under the request's number:
     * byte type, byte page, UTF subtitle ("page/pages"), the players (StandInServer.writeList;
     * rank = place, levelBonus = level, bonusPercent = exp %, subtitle = the category's figure).
     * A page outside the list, or an unknown category, is not answered (the client keeps its page).
     */
    static void sendRanking(StandInServer.Session session, byte command, byte type, int page) throws IOException {
        List<StandInServer.Account> all = ranked(session.server(), type);
        int pages = (all.size() + PAGE - 1) / PAGE;
        if (type < 0 || type >= StandInServer.RANK_TYPES.length || page < 0 || page >= pages) {
            StandInServer.log("ranking " + type + " page " + page + ": none");
            return;
        }
        DataOutputStream d = session.begin();
        d.writeByte(type);
        d.writeByte(page);
        d.writeUTF((page + 1) + "/" + pages);
        int from = page * PAGE;
        int to = Math.min(all.size(), from + PAGE);
        d.writeShort(to - from);
        for (int i = from; i < to; i++) {
            StandInServer.Account a = all.get(i);
            StandInServer.writeEntry(d, a, i + 1, a.expPercent, figure(a, type), false, String.valueOf(figure(a, type)),
                    "", "");
        }
        session.send(command, d);
    }

    /**
     * JOIN_ROOM / RANK_CANCEL: the areas (the player leaves the area he was in); AREA (int id) /
     * RANK (byte id): the rooms of that area, the player now in it.
     */
    static void handle(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        StandInServer.Account account = session.account;
        if (account == null) {
            return;
        }
        if (command == Commands.JOIN_ROOM || command == Commands.RANK_CANCEL) {
            account.area = 0;
            sendAreas(session, command);
            return;
        }
        int area = command == Commands.AREA ? in.readInt() : in.readByte();
        if (area < 1 || area > AREA_GROUP.length) {
            StandInServer.log("no area " + area);
            return;
        }
        account.area = area;
        sendRooms(session, command, area);
    }

    /**
     * The areas: short n, n x UTF group label; short n, n x (byte id, byte group, UTF name,
     * byte status: 0 empty, 1 some players, 2 crowded, from the accounts now in it).
     */
    static void sendAreas(StandInServer.Session session, byte command) throws IOException {
        List<StandInServer.Account> all = session.server().accounts();
        DataOutputStream d = session.begin();
        d.writeShort(GROUPS.length);
        for (int i = 0; i < GROUPS.length; i++) {
            d.writeUTF(GROUPS[i]);
        }
        d.writeShort(AREA_GROUP.length);
        for (int i = 0; i < AREA_GROUP.length; i++) {
            int players = 0;
            for (int k = 0; k < all.size(); k++) {
                if (all.get(k).area == i + 1) {
                    players++;
                }
            }
            d.writeByte(i + 1);
            d.writeByte(AREA_GROUP[i]);
            d.writeUTF("Area " + (i + 1));
            d.writeByte(players == 0 ? 0 : players < 5 ? 1 : 2);
        }
        session.send(command, d);
    }

    /**
     * The rooms of an area: byte area; short n, n x (int id, UTF name, UTF customLabel, UTF label,
     * byte iconIndex, int players, int capacity, int bet, boolean highlighted, boolean locked),
     * from the rooms the stand-in keeps (Rooms); one nobody holds is empty and open, and asks
     * its bet (bet).
     */
    static void sendRooms(StandInServer.Session session, byte command, int area) throws IOException {
        DataOutputStream d = session.begin();
        d.writeByte(area);
        d.writeShort(ROOMS);
        for (int k = 1; k <= ROOMS; k++) {
            Rooms.Room room = session.server().rooms.find(area * 100 + k);
            String name = room == null ? "Room " + k : room.name;
            d.writeInt(area * 100 + k);
            d.writeUTF(name);
            d.writeUTF("");
            d.writeUTF(name);
            d.writeByte(0);
            d.writeInt(room == null ? 0 : room.players());
            d.writeInt(room == null ? Rooms.SLOTS : room.capacity);
            d.writeInt(room == null ? bet(area * 100 + k) : room.bet);
            d.writeBoolean(false);
            d.writeBoolean(room != null && room.password.length() > 0);
        }
        session.send(command, d);
    }

    /** A room of the list: id = area x 100 + its number. */
    static boolean isRoom(int id) {
        return id / 100 >= 1 && id / 100 <= AREA_GROUP.length && id % 100 >= 1 && id % 100 <= ROOMS;
    }

    /** The bet a room of the list asks before its host sets one: 100 x its number in a bet area. */
    static int bet(int id) {
        return AREA_GROUP[id / 100 - 1] == 1 ? 100 * (id % 100) : 0;
    }
}
