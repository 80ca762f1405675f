/*
 * Part of the server STAND-IN (see StandInServer): the rooms. It keeps each room's players (their
 * slots, teams by slot parity, ready flags), host, map, password, team size, bet and name, and
 * answers the room requests from that state. It plays for nobody: every other player in a room is
 * another client. Also sends the map list with the login data (MAPS). Layouts: NOTES.md, "Rooms".
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Rooms {

    /** Slots of a room: even ones on the left team, odd ones on the right. */
    static final int SLOTS = 8;

    /** The maps: names and image ids; the last BOSS_MAPS are the gallery's second page. */
    static final String[] MAP_NAMES = {"Map 1", "Map 2", "Map 3", "Map 4", "Map 5", "Map 6"};
    static final int BOSS_MAPS = 2;

    static final class Room {
        final int id;
        String name;
        byte mode;
        byte map;
        int bet;
        String password = "";
        int capacity = SLOTS;
        boolean started;
        final StandInServer.Session[] seats = new StandInServer.Session[SLOTS];
        final boolean[] ready = new boolean[SLOTS];
        StandInServer.Session host;

        Room(int id, byte mode) {
            this.id = id;
            this.name = "Room " + id;
            this.mode = mode;
        }

        int slotOf(StandInServer.Session s) {
            for (int i = 0; i < SLOTS; i++) {
                if (seats[i] == s) {
                    return i;
                }
            }
            return -1;
        }

        int slotOf(int playerId) {
            for (int i = 0; i < SLOTS; i++) {
                if (seats[i] != null && seats[i].account.id == playerId) {
                    return i;
                }
            }
            return -1;
        }

        /** The lowest free slot under the team size whose parity is 0 or 1; -1 (any parity) takes either. */
        int freeSlot(int parity) {
            for (int i = 0; i < capacity; i++) {
                if (seats[i] == null && (parity < 0 || i % 2 == parity)) {
                    return i;
                }
            }
            return -1;
        }

        int players() {
            int n = 0;
            for (int i = 0; i < SLOTS; i++) {
                if (seats[i] != null) {
                    n++;
                }
            }
            return n;
        }
    }

    private final List<Room> rooms = new ArrayList<Room>();
    private final List<StandInServer.Session> online = new ArrayList<StandInServer.Session>();
    /** The room a player was last invited to (JOIN_ROOM takes him there first). */
    private final Map<Integer, Room> invitations = new HashMap<Integer, Room>();
    /** Ids of rooms outside the lobby's list (when all its free rooms are held). */
    private int nextId = 1000;

    /** After a good login: the session is online, and gets the map list. */
    synchronized void loggedIn(StandInServer.Session s) throws IOException {
        if (!online.contains(s)) {
            online.add(s);
        }
        s.send(Commands.MAPS, maps());
    }

    /** The connection ended: out of the room (as a leave) and offline. */
    synchronized void gone(StandInServer.Session s) {
        online.remove(s);
        try {
            leave(s, "", false);
        } catch (IOException e) {
        }
    }

    /**
     * The room requests; false for a command that is not one of them. The answer comes after a
     * moment, as over a network (the client shows its waiting notice just after sending, in the
     * same frame, which its reader lets end before it takes the answer).
     */
    boolean handle(StandInServer.Session s, byte command, DataInputStream in) throws IOException {
        boolean room = false;
        for (byte c : ROOM_COMMANDS) {
            room |= c == command;
        }
        if (!room) {
            return false;
        }
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
        }
        return answer(s, command, in);
    }

    private static final byte[] ROOM_COMMANDS = {Commands.QUICK_PLAY, Commands.MATCH, Commands.JOIN, Commands.READY, Commands.CHAT, Commands.LEAVE, Commands.START,
            Commands.RESET, Commands.END_ROUND, Commands.KICK, Commands.REMOVE, Commands.REASSIGN, Commands.MAP,
            Commands.ROOM_PASSWORD, Commands.MAX_PLAYERS, Commands.BET, Commands.ANSWER, Commands.ROOM_NAME};

    private synchronized boolean answer(StandInServer.Session s, byte command, DataInputStream in) throws IOException {
        if (s.account == null) {
            return false;
        }
        Room room = roomOf(s);
        if (room != null && (command == Commands.QUICK_PLAY || command == Commands.MATCH || command == Commands.JOIN)) {
            // Another room: out of this one first.
            leave(s, "", false);
        }
        switch (command) {
            case Commands.QUICK_PLAY:
                seat(s, findOrCreate(-1, SLOTS), command);
                return true;
            case Commands.MATCH: {
                // -1 random, 0 free, 1..4 the team size (a room of 2 x that many), 5 boss.
                byte mode = in.readByte();
                seat(s, findOrCreate(mode, mode >= 1 && mode <= 4 ? 2 * mode : SLOTS), command);
                return true;
            }
            case Commands.JOIN: {
                // A room of the lobby's list (LoginAction2, ConfirmAction): byte area, int id, UTF password.
                in.readByte();
                int id = in.readInt();
                String password = in.readUTF();
                Room found = find(id);
                if (found == null && Lobby.isRoom(id)) {
                    found = new Room(id, Lobby.AREA_GROUP[id / 100 - 1]);
                    found.name = "Room " + id % 100;
                    found.bet = Lobby.bet(id);
                    rooms.add(found);
                }
                if (found == null || found.started) {
                    s.refuse(command, "The room is not open.");
                } else if (!found.password.equals(password) && invitations.get(s.account.id) != found) {
                    s.refuse(command, "Wrong room password.");
                } else if (found.freeSlot(-1) < 0) {
                    s.refuse(command, "The room is full.");
                } else {
                    invitations.remove(s.account.id);
                    seat(s, found, command);
                }
                return true;
            }
            default:
                break;
        }
        if (room == null) {
            return false;
        }
        int slot = room.slotOf(s);
        boolean host = room.host == s;
        switch (command) {
            case Commands.READY: {
                boolean ready = in.readBoolean();
                if (!host) {
                    room.ready[slot] = ready;
                    Frame d = new Frame();
                    d.writeInt(s.account.id);
                    d.writeBoolean(ready);
                    sendAll(room, Commands.READY, d, null);
                }
                return true;
            }
            case Commands.CHAT: {
                Frame d = new Frame();
                d.writeUTF(in.readUTF());
                d.writeInt(s.account.id);
                sendAll(room, Commands.CHAT, d, s);
                return true;
            }
            case Commands.LEAVE:
                // From a battle too (BattleScreen.quitBattle): the others' battle goes on without him.
                Battle.left(s);
                leave(s, "You left the room.", true);
                return true;
            case Commands.START:
                // StartAction: back to the menu at once, without waiting for an answer.
                leave(s, "", false);
                return true;
            case Commands.RESET: {
                // A change of team: the lowest free slot of the other side.
                int to = room.freeSlot(1 - slot % 2);
                if (to < 0) {
                    s.message("There is no free place in the other team.");
                    return true;
                }
                room.seats[to] = s;
                room.ready[to] = room.ready[slot];
                room.seats[slot] = null;
                room.ready[slot] = false;
                Frame d = new Frame();
                d.writeInt(s.account.id);
                d.writeByte(to);
                sendAll(room, Commands.RESET, d, null);
                return true;
            }
            case Commands.END_ROUND: {
                // EndRoundAction, the host's start.
                if (!host) {
                    s.message("Only the host starts the game.");
                } else if (room.players() < 2) {
                    s.message("Nobody to play against yet.");
                } else if (!allReady(room)) {
                    s.message("Not everybody is ready.");
                } else {
                    room.started = true;
                    StandInServer.log("room " + room.id + ": the host starts the battle");
                    Battle.start(room.seats, room);
                }
                return true;
            }
            default:
                break;
        }
        if (command != Commands.KICK && command != Commands.REMOVE && command != Commands.REASSIGN
                && command != Commands.MAP && command != Commands.ROOM_PASSWORD && command != Commands.MAX_PLAYERS
                && command != Commands.BET && command != Commands.ANSWER && command != Commands.ROOM_NAME) {
            return false;
        }
        if (!host) {
            s.message("Only the room's host can do that.");
            return true;
        }
        switch (command) {
            case Commands.KICK:
            case Commands.REMOVE:
            case Commands.REASSIGN: {
                int target = room.slotOf(in.readInt());
                if (target < 0 || room.seats[target] == s) {
                    return true;
                }
                if (command == Commands.REASSIGN) {
                    // The new host counts as ready, the old one keeps his flag (as BattleScreen2.setHost).
                    room.host = room.seats[target];
                    room.ready[target] = true;
                    Frame d = new Frame();
                    d.writeInt(room.host.account.id);
                    sendAll(room, Commands.ROOM_HOST, d, null);
                } else if (command == Commands.KICK && room.ready[target]) {
                    s.message("A player who is ready cannot be kicked.");
                } else {
                    leave(room.seats[target], "The host put you out of the room.", true);
                }
                return true;
            }
            case Commands.MAP: {
                byte map = in.readByte();
                if (map >= 0 && map < MAP_NAMES.length) {
                    room.map = map;
                }
                Frame d = new Frame();
                d.writeByte(room.map);
                sendAll(room, Commands.MAP, d, null);
                return true;
            }
            case Commands.ROOM_PASSWORD:
                room.password = in.readUTF();
                return true;
            case Commands.MAX_PLAYERS: {
                int count = in.readByte();
                for (int i = count; i < SLOTS; i++) {
                    if (count < 2 || count > SLOTS || room.seats[i] != null) {
                        s.message("Too many players in the room for that team size.");
                        return true;
                    }
                }
                room.capacity = count;
                for (StandInServer.Session p : room.seats) {
                    if (p != null) {
                        p.message("Team size: " + count / 2 + " vs " + count / 2 + ".");
                    }
                }
                return true;
            }
            case Commands.BET: {
                room.bet = in.readInt();
                for (int i = 0; i < SLOTS; i++) {
                    room.ready[i] = room.seats[i] == s;
                }
                Frame d = new Frame();
                d.writeInt(room.bet);
                sendAll(room, Commands.BET, d, null);
                return true;
            }
            case Commands.ANSWER: {
                boolean list = in.readBoolean();
                int playerId = in.readInt();
                if (list) {
                    // Who may be invited: the players online outside this room.
                    List<StandInServer.Account> others = new ArrayList<StandInServer.Account>();
                    for (StandInServer.Session p : online) {
                        if (roomOf(p) != room && p.account != null) {
                            others.add(p.account);
                        }
                    }
                    Frame d = new Frame();
                    StandInServer.writeList(d, others);
                    s.send(Commands.ANSWER, d.bytes());
                } else {
                    for (StandInServer.Session p : online) {
                        if (p.account != null && p.account.id == playerId && roomOf(p) == null) {
                            invitations.put(playerId, room);
                            p.message(s.account.name + " invites you to " + room.name + " of area " + room.id / 100
                                    + ": no password asked.");
                        }
                    }
                }
                return true;
            }
            case Commands.ROOM_NAME: {
                room.name = in.readUTF();
                Frame d = new Frame();
                d.writeInt(room.id);
                d.writeUTF(room.name);
                sendAll(room, Commands.ROOM_NAME, d, s);
                return true;
            }
            default:
                return false;
        }
    }

    private Room roomOf(StandInServer.Session s) {
        for (Room r : rooms) {
            if (r.slotOf(s) >= 0) {
                return r;
            }
        }
        return null;
    }

    /** The room of this id, or null. */
    synchronized Room find(int id) {
        for (Room r : rooms) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * For quick play (match -1: any) and the match modes: an open room without password that fits
     * (5: a boss room; 0: a free one; 1..4: one of that size); else a new one in the first room of
     * a free area that nobody holds (the lobby lists it), of that size and mode.
     */
    private Room findOrCreate(int match, int capacity) {
        byte mode = (byte) (match == 5 ? 5 : 0);
        for (Room r : rooms) {
            if (!r.started && r.freeSlot(-1) >= 0 && r.password.length() == 0
                    && (match < 0 || r.mode == mode && (match == 0 || match == 5 || r.capacity == capacity))) {
                return r;
            }
        }
        int id = 0;
        for (int area = 1; area <= Lobby.AREA_GROUP.length && id == 0; area++) {
            for (int k = 1; k <= Lobby.ROOMS && id == 0; k++) {
                if (Lobby.AREA_GROUP[area - 1] == 0 && find(area * 100 + k) == null) {
                    id = area * 100 + k;
                }
            }
        }
        if (id == 0) {
            id = nextId++;
        }
        Room r = new Room(id, mode);
        r.name = "Room " + (id < 1000 ? id % 100 : id);
        r.capacity = capacity;
        rooms.add(r);
        return r;
    }

    /** Seats the player: the room to him (under his request's number), his slot to the others. */
    private void seat(StandInServer.Session s, Room room, byte command) throws IOException {
        int slot = room.freeSlot(-1);
        room.seats[slot] = s;
        if (room.host == null) {
            room.host = s;
        }
        room.ready[slot] = room.host == s;
        StandInServer.log(s.account.name + " joins room " + room.id + ", slot " + slot);
        Frame d = new Frame();
        d.writeByte(0);
        d.writeInt(room.id);
        d.writeUTF(room.name);
        d.writeByte(room.mode);
        d.writeByte(room.map);
        d.writeInt(room.host.account.id);
        d.writeInt(room.bet);
        for (int i = 0; i < SLOTS; i++) {
            writeSlot(d, room, i);
        }
        s.send(command, d.bytes());
        Frame o = new Frame();
        o.writeByte(slot);
        writeSlot(o, room, slot);
        sendAll(room, Commands.ROOM_SLOT, o, s);
    }

    /**
     * Takes the player out of his room: LEAVE (id, text) to the others, and to him when told;
     * a host who leaves hands the room to the next player; an empty room closes.
     */
    private void leave(StandInServer.Session s, String text, boolean toHim) throws IOException {
        Room room = roomOf(s);
        if (room == null) {
            return;
        }
        int slot = room.slotOf(s);
        Frame d = new Frame();
        d.writeInt(s.account.id);
        d.writeUTF(text);
        sendAll(room, Commands.LEAVE, d, toHim ? null : s);
        room.seats[slot] = null;
        room.ready[slot] = false;
        StandInServer.log(s.account.name + " leaves room " + room.id);
        if (room.players() == 0) {
            rooms.remove(room);
        } else if (room.host == s) {
            for (int i = 0; i < SLOTS && room.host == s; i++) {
                if (room.seats[i] != null) {
                    room.host = room.seats[i];
                    room.ready[i] = true;
                }
            }
            Frame h = new Frame();
            h.writeInt(room.host.account.id);
            sendAll(room, Commands.ROOM_HOST, h, null);
        }
    }

    private static boolean allReady(Room room) {
        for (int i = 0; i < SLOTS; i++) {
            if (room.seats[i] != null && room.seats[i] != room.host && !room.ready[i]) {
                return false;
            }
        }
        return true;
    }

    /** A slot as the client reads a list entry (NetworkReader.readListEntry); an empty one has id -1. */
    private static void writeSlot(DataOutputStream d, Room room, int i) throws IOException {
        StandInServer.Account a = room.seats[i] == null ? null : room.seats[i].account;
        StandInServer.writeEntry(d, a, 0, 0, a == null ? 0 : a.wins, room.ready[i], "", "", "");
    }

    private void sendAll(Room room, byte command, Frame d, StandInServer.Session except) throws IOException {
        byte[] data = d.bytes();
        for (StandInServer.Session p : room.seats) {
            if (p != null && p != except) {
                try {
                    p.send(command, data);
                } catch (IOException e) {
                    // his connection is going; its end takes him out of the room
                }
            }
        }
    }

    /** The map list (layout at game.Network.MAPS) with blank map images and frame. */
    private byte[] maps() throws IOException {
        Frame d = new Frame();
        d.writeByte(MAP_NAMES.length);
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < MAP_NAMES.length; i++) {
            d.writeUTF(MAP_NAMES[i]);
            d.writeUTF(String.valueOf(i));
            images.append(i).append(":60:40 ");
        }
        d.writeByte(BOSS_MAPS);
        for (int i = 0; i < BOSS_MAPS; i++) {
            d.writeByte(MAP_NAMES.length - BOSS_MAPS + i);
        }
        for (int i = 0; i < BOSS_MAPS; i++) {
            // The boss the room shows for that map (Battle.BOSS_TYPES, met in a boss room).
            d.writeByte(Battle.BOSS_TYPES[i]);
        }
        d.writeShort(0);
        byte[] pack = Battle.pack(images.append("khungmap:70:50").toString());
        d.writeInt(pack.length);
        d.write(pack);
        return d.bytes();
    }
}
