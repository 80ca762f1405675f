/*
 * Part of the server STAND-IN (see StandInServer): the battle. It keeps one battle's state (the
 * map's ground as a pixel mask, the players' slots, positions and hit points, the turn and the
 * wind), answers the battle's requests and relays each player's moves, shots and items to the
 * others. A shot's flight is computed here by the same integer steps as the client's aiming guide
 * (Character.drawTrajectory): from the muzzle, power and angle, wind and pull per gun, until the
 * path meets the ground or a player, or leaves the map. It plays for nobody: the practice
 * opponent and a boss room's boss stand still, and every other slot is a connected client.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

final class Battle {

    static final int WIDTH = 1000;
    static final int HEIGHT = 640;
    static final int SLOTS = 8;
    /** The roster: the eight slots, then a boss room's boss (BOSSES; it never plays). */
    static final int ROSTER = SLOTS + 1;
    static final byte LEVEL = 1;

    /** Map object kinds: id, width, height, colour, breakable. Kind 3 (rock) is unbreakable. */
    static final int[][] TILES = {{1, 200, 80, 0x8B5A2B, 1}, {2, 100, 20, 0x3C9A3C, 1}, {3, 60, 40, 0x808080, 0}};

    /** The level: tile id, x, y (top-left). Ground along the bottom, a ledge over a gap, a rock. */
    static final int[][] OBJECTS = {{1, 0, 560}, {1, 200, 560}, {1, 400, 560}, {1, 600, 560}, {1, 800, 560},
        {2, 500, 470}, {3, 880, 520}};

    /** Where the slots stand: practice (the opponent on the ledge), and a room's eight slots. */
    static final int[][] PRACTICE_SPOTS = {{150, 560}, {550, 470}};
    static final int[] ROOM_X = {150, 850, 250, 750, 350, 650, 50, 950};

    /** The guide's wind share (percent) and pull per gun type (Character.drawTrajectory). */
    static final int[] WIND = {80, 50, 80, 40, 50, 30, 20, 10, 30, 40};
    static final int[] PULL = {100, 50, 60, 90, 80, 90, 50, 50, 100, 70};
    /** Paths per gun type, as angle offsets: type 2 fires three, type 3 four. */
    static final int[][] SPREAD = {{0}, {0}, {-5, 0, 5}, {-6, -2, 2, 6}, {0}, {0}, {0}, {0}, {0}, {0}};

    static final int DIRECT_DAMAGE = 35;
    static final int BLAST_DAMAGE = 20;
    static final int WIN_REWARD = 100;
    static final int LOSS_REWARD = 20;
    /** Exp of a round (REWARD; raising the exp percent and level as the wheel's XP does). */
    static final int WIN_EXP = 10;
    static final int LOSS_EXP = 2;
    /**
     * The boss of each boss map (the rooms' last maps; BattleScreen2.animFrames draws it in the
     * room): client class 11 or 13, whose sprite frames fit the pack's images. A boss room whose
     * map is not one of them meets the first.
     */
    static final byte[] BOSS_TYPES = {11, 13};
    static final int BOSS_HP = 150;

    /** Client images Character.loadImages reads from the characters' pack (transparent, of these sizes). */
    static final String CHARACTER_PACK = "yellowP:18:76 cuteGirl:18:76 greenP:18:76 conKhiP:18:76 rocketer:18:76 "
            + "robot:18:76 ga:18:76 tazz:18:76 apache:18:76 cowg:18:76 magenta:18:76 bosssmall:18:76 bossbig:18:76 "
            + "bossrobot:18:76 mainGun:18:76 eye:18:76 bug_gun:15:30 bug_body:42:30 bug_leg:44:25 fire:16:64 "
            + "arm:35:40 leg:35:40 body:35:40 body_injured:35:40 UFO:51:46 UFOFire:16:22 khicau:30:30 gun:20:20 "
            + "bomb:24:96 fan1:20:20 fan2:20:20 gunbig:30:30 ma:35:32 ma2:35:32 back_fan:20:20 front_fan:20:20 "
            + "injured:35:40 spider:41:22";
    /** The shots' images (ItemGroup.icons 0..9): sheets of 16 or 20 px frames. */
    static final String SHOT_PACK = "0:16:64 1:16:64 2:16:32 3:16:64 4:16:64 5:20:80 6:16:64 7:16:64 8:16:64 9:16:64";

    private static final Map<Object, Battle> BY_SESSION = new HashMap<Object, Battle>();

    private final Random random = new Random();
    private final boolean practice;
    private final StandInServer.Session[] sessions = new StandInServer.Session[SLOTS];
    private final boolean[] present = new boolean[ROSTER];
    private final int[] cls = new int[ROSTER];
    private final int[] x = new int[ROSTER];
    private final int[] y = new int[ROSTER];
    private final int[] hp = new int[ROSTER];
    private final int[] shownHp = new int[ROSTER];
    private final boolean[] solid = new boolean[WIDTH * HEIGHT];
    private final boolean[] breakable = new boolean[WIDTH * HEIGHT];
    private final List<StandInServer.Session> loaded = new ArrayList<StandInServer.Session>();
    private short[] equipment = new short[5];
    private int turn;
    private int windX;
    private int windY;
    private boolean over;
    /** The start went out (every seated client had loaded the map). */
    private boolean started;
    /** The turn's player has fired (its turn end is awaited). */
    private boolean fired;
    /** The room the battle was started from (null for practice): open again at the round's end. */
    private Rooms.Room room;
    /** A boss room's battle: the players (every seat) against the boss in slot SLOTS. */
    private boolean boss;

    private Battle(boolean practice) {
        this.practice = practice;
        for (int[] o : OBJECTS) {
            int[] t = tile(o[0]);
            for (int py = o[2]; py < o[2] + t[2] && py < HEIGHT; py++) {
                for (int px = o[1]; px < o[1] + t[1] && px < WIDTH; px++) {
                    solid[py * WIDTH + px] = true;
                    breakable[py * WIDTH + px] = t[4] == 1;
                }
            }
        }
        newWind();
    }

    /** The battle a session plays in, or null. */
    static Battle of(Object session) {
        synchronized (BY_SESSION) {
            return BY_SESSION.get(session);
        }
    }

    /** Practice: the player in slot 0 against an opponent that does not play. */
    static void practice(StandInServer.Session session) throws IOException {
        Battle b = new Battle(true);
        StandInServer.Account a = session.account;
        b.seat(0, session, a.characterIndex, PRACTICE_SPOTS[0], 70);
        b.present[1] = true;
        b.cls[1] = a.characterIndex;
        b.x[1] = PRACTICE_SPOTS[1][0];
        b.y[1] = PRACTICE_SPOTS[1][1];
        b.hp[1] = b.shownHp[1] = 100;
        b.equipment = a.sets[a.characterIndex].clone();
        b.sendMap(Commands.PRACTICE);
        StandInServer.log("practice for " + a.name);
    }

    /**
     * A room's battle: players[i] is slot i's client (null: empty slot). Every client gets the
     * map, and the battle starts once all of them have loaded it.
     */
    static void start(StandInServer.Session[] players, Rooms.Room room) throws IOException {
        Battle b = new Battle(false);
        b.room = room;
        if (room.mode == 5) {
            int map = room.map - (Rooms.MAP_NAMES.length - Rooms.BOSS_MAPS);
            b.boss = true;
            b.present[SLOTS] = true;
            b.cls[SLOTS] = BOSS_TYPES[map >= 0 && map < BOSS_TYPES.length ? map : 0];
            b.x[SLOTS] = 450;
            b.y[SLOTS] = 560;
            b.hp[SLOTS] = b.shownHp[SLOTS] = BOSS_HP;
        }
        for (int i = 0; i < SLOTS && i < players.length; i++) {
            if (players[i] != null) {
                b.seat(i, players[i], players[i].account.characterIndex, new int[] {ROOM_X[i], 560}, 100);
            }
        }
        b.sendMap(Commands.BATTLE_MAP);
    }

    private void seat(int slot, StandInServer.Session session, int characterClass, int[] spot, int points) {
        sessions[slot] = session;
        present[slot] = true;
        cls[slot] = characterClass;
        x[slot] = spot[0];
        y[slot] = spot[1];
        hp[slot] = shownHp[slot] = points;
        synchronized (BY_SESSION) {
            BY_SESSION.put(session, this);
        }
    }

    private int slotOf(Object session) {
        for (int i = 0; i < SLOTS; i++) {
            if (sessions[i] == session) {
                return i;
            }
        }
        return -1;
    }

    /** The battle's requests from one session (Session.handle). */
    static void handle(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        if (command == Commands.PRACTICE) {
            practice(session);
            return;
        }
        Battle b = of(session);
        if (b == null) {
            StandInServer.log("battle request " + command + " outside a battle");
            return;
        }
        synchronized (b) {
            b.request(session, command, in);
        }
    }

    private void request(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        int slot = slotOf(session);
        switch (command) {
            case Commands.ICON: {
                byte kind = in.readByte();
                byte id = in.readByte();
                if (kind == 2 && tile(id) != null) {
                    Frame d = new Frame();
                    d.writeByte(kind);
                    d.writeByte(id);
                    d.writeByte(-1);
                    writeData(d, png(tile(id)[1], tile(id)[2], 0xFF000000 | tile(id)[3]));
                    session.send(Commands.ICON, d.bytes());
                }
                break;
            }
            case Commands.LOADED:
                if (!loaded.contains(session)) {
                    loaded.add(session);
                }
                if (loaded.size() == seated()) {
                    sendStart();
                    // A side with nobody (a seat left during the load, say): the round ends at its start.
                    checkEnd();
                }
                break;
            case Commands.MOVE:
            case Commands.POSITION: {
                x[slot] = in.readShort();
                y[slot] = in.readShort();
                if (command == Commands.MOVE) {
                    Frame d = new Frame();
                    d.writeByte(slot);
                    d.writeShort(x[slot]);
                    d.writeShort(y[slot]);
                    sendOthers(slot, Commands.MOVE, d.bytes());
                }
                break;
            }
            case Commands.FIRE:
            case Commands.FIRE_ECHO:
                if (slot == turn && !over) {
                    fire(slot, command, in);
                }
                break;
            case Commands.ITEM_USE: {
                Frame d = new Frame();
                d.writeByte(slot);
                d.writeByte(in.readByte());
                sendAll(Commands.ITEM_USE, d.bytes());
                break;
            }
            case Commands.LANDED:
                // Fell off the map.
                hp[slot] = 0;
                break;
            case Commands.TURN_END:
                // Every client that played the shot sends it; the shooter's ends the turn (in
                // practice also a fall's without a shot).
                if (slot == turn && (fired || practice) && !over) {
                    fired = false;
                    endTurn();
                }
                break;
            case Commands.EXIT:
                // Leaving practice (or a battle): the client goes back to its menu.
                leave(session);
                session.send(Commands.EXIT, new byte[0]);
                break;
            case Commands.INFO: {
                // The battle menu's info: what the stand-in knows of this battle.
                StringBuilder text = new StringBuilder("Map " + LEVEL + " (" + WIDTH + " x " + HEIGHT + "), wind "
                        + windX + " / " + windY + ", turn: slot " + turn + ".");
                for (int i = 0; i < ROSTER; i++) {
                    if (present[i]) {
                        text.append(" Slot ").append(i).append(": ").append(hp[i]).append(" HP.");
                    }
                }
                // The client shows its waiting notice right after sending; an answer quicker than
                // a network's would come before it and be covered.
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                }
                session.message(text.toString());
                break;
            }
            default:
                break;
        }
    }

    /** A player's client has gone (left the battle or the connection dropped). */
    static void left(Object session) throws IOException {
        Battle b = of(session);
        if (b != null) {
            synchronized (b) {
                b.leave(session);
            }
        }
    }

    private void leave(Object session) throws IOException {
        int slot = slotOf(session);
        synchronized (BY_SESSION) {
            BY_SESSION.remove(session);
        }
        if (slot < 0) {
            return;
        }
        sessions[slot] = null;
        hp[slot] = 0;
        if (!practice && !over) {
            if (!started) {
                // Left during the load: the others start once they have all loaded (the result
                // follows the start; a client that was not started cannot show it).
                loaded.remove(session);
                if (loaded.isEmpty() || loaded.size() < seated()) {
                    return;
                }
                sendStart();
            }
            if (!checkEnd() && slot == turn) {
                nextTurn();
            }
        }
    }

    private int seated() {
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (sessions[i] != null) {
                n++;
            }
        }
        return n;
    }

    private void sendMap(byte command) throws IOException {
        Frame d = new Frame();
        d.writeByte(LEVEL);
        d.writeShort(0);
        d.writeShort(-1);
        d.writeShort(-1);
        d.writeShort(-1);
        d.writeShort(-1);
        List<Integer> unbreakable = new ArrayList<Integer>();
        for (int[] t : TILES) {
            if (t[4] == 0) {
                unbreakable.add(t[0]);
            }
        }
        d.writeShort(unbreakable.size());
        for (int id : unbreakable) {
            d.writeShort(id);
        }
        Frame level = new Frame();
        level.writeShort(WIDTH);
        level.writeShort(HEIGHT);
        level.writeByte(OBJECTS.length);
        for (int[] o : OBJECTS) {
            level.writeByte(o[0]);
            level.writeShort(o[1]);
            level.writeShort(o[2]);
        }
        writeData(d, level.bytes());
        writeData(d, pack(CHARACTER_PACK));
        writeData(d, pack(SHOT_PACK));
        d.writeShort(27);
        for (int i = 0; i < 27; i++) {
            d.writeShort(10);
        }
        d.writeByte(boss ? ROSTER : SLOTS);
        byte[] data = d.bytes();
        for (StandInServer.Session s : sessions) {
            if (s != null) {
                s.send(command, data);
            }
        }
    }

    private void sendStart() throws IOException {
        started = true;
        turn = firstTurn();
        Frame d = new Frame();
        d.writeByte(turn);
        d.writeShort(windX);
        d.writeShort(windY);
        for (int i = 0; i < SLOTS; i++) {
            d.writeShort(present[i] ? x[i] : -1);
        }
        for (int i = 0; i < SLOTS; i++) {
            d.writeShort(y[i]);
        }
        for (int i = 0; i < SLOTS; i++) {
            d.writeShort(practice && i == 0 ? 100 : hp[i]);
        }
        d.writeShort(equipment.length);
        for (short e : equipment) {
            d.writeShort(e);
        }
        sendAll(Commands.LOADED, d.bytes());
        if (boss) {
            Frame b = new Frame();
            b.writeByte(1);
            b.writeInt(-1);
            b.writeUTF("Boss");
            b.writeByte(cls[SLOTS]);
            b.writeShort(hp[SLOTS]);
            b.writeByte(SLOTS);
            b.writeShort(x[SLOTS]);
            b.writeShort(y[SLOTS]);
            sendAll(Commands.BOSSES, b.bytes());
        }
        StandInServer.log("battle started, turn " + turn);
    }

    private int firstTurn() {
        for (int i = 0; i < SLOTS; i++) {
            if (sessions[i] != null) {
                return i;
            }
        }
        return 0;
    }

    // --- the shot ---

    private void fire(int slot, byte command, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        x[slot] = in.readShort();
        y[slot] = in.readShort();
        short angle = in.readShort();
        byte power = in.readByte();
        byte hold = in.readByte();
        int gun = cls[slot] < WIND.length ? cls[slot] : 0;
        int[] spread = SPREAD[gun];
        List<List<int[]>> paths = new ArrayList<List<int[]>>();
        for (int offset : spread) {
            List<int[]> path = flight(slot, x[slot], y[slot], power, angle + offset, WIND[gun], PULL[gun]);
            paths.add(path);
        }
        // The ground and the players take each path's end, then whoever lost the ground falls.
        for (List<int[]> path : paths) {
            int[] end = path.get(path.size() - 1);
            if (end.length > 2) {
                explode(end[0], end[1], kind, end[2]);
            }
        }
        fall();
        fired = true;
        int[] end = paths.get(0).get(paths.get(0).size() - 1);
        StandInServer.log("slot " + slot + " fires: angle " + angle + ", power " + power + ", wind " + windX + "," + windY
                + " -> " + end[0] + "," + end[1] + (end.length < 3 ? " (off the map)" : end[2] < 0 ? " (ground)" : " (slot " + end[2] + ")"));
        Frame d = new Frame();
        d.writeByte(slot);
        d.writeByte(kind);
        d.writeShort(x[slot]);
        d.writeShort(y[slot]);
        d.writeShort(angle);
        d.writeByte(power);
        d.writeByte(hold);
        d.writeByte(paths.size());
        for (List<int[]> path : paths) {
            d.writeShort(path.size());
            for (int[] p : path) {
                d.writeShort(p[0]);
            }
            for (int[] p : path) {
                d.writeShort(p[1]);
            }
        }
        sendAll(command, d.bytes());
    }

    /**
     * The points of one flight, one per tick: the guide's steps (Character.drawTrajectory) with
     * the shot's power for the first step. The last point of a flight that met something carries
     * a third value: the slot it hit, or -1 for the ground.
     */
    List<int[]> flight(int shooter, int px, int py, int power, int angle, int windShare, int pull) {
        List<int[]> points = new ArrayList<int[]>();
        int cx = px + ((20 * cos(angle)) >> 10);
        int cy = py - 12 - ((20 * sin(angle)) >> 10);
        int dx = (power * cos(angle)) >> 10;
        int dy = -((power * sin(angle)) >> 10);
        int ax = windX * windShare / 100;
        int ay = windY * windShare / 100;
        int fx = 0;
        int fy = 0;
        int fz = 0;
        points.add(new int[] {cx, cy});
        for (int step = 0; step < 400; step++) {
            int nx = cx + dx;
            int ny = cy + dy;
            int[] hit = trace(shooter, step, cx, cy, nx, ny);
            if (hit != null) {
                points.add(hit);
                return points;
            }
            points.add(new int[] {nx, ny});
            fx += ax;
            fy += ay;
            fz += pull;
            if (Math.abs(fx) >= 100) {
                dx += fx / 100;
                fx %= 100;
            }
            if (Math.abs(fy) >= 100) {
                dy += fy / 100;
                fy %= 100;
            }
            if (Math.abs(fz) >= 100) {
                dy += fz / 100;
                fz %= 100;
            }
            if (nx < -100 || nx > WIDTH + 100 || ny > HEIGHT + 100) {
                return points;
            }
            cx = nx;
            cy = ny;
        }
        return points;
    }

    /**
     * The first point of the segment in the ground, or the point just above the feet of a player
     * whose box it meets (the shooter's after a few steps): the client's hit (LevelLoader.onHit)
     * moves a player only when the point 12 px above his feet is in the hole's box, and he falls
     * only when the hole takes the ground under his feet.
     */
    private int[] trace(int shooter, int step, int x1, int y1, int x2, int y2) {
        int n = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 1; i <= n; i++) {
            int px = x1 + (x2 - x1) * i / n;
            int py = y1 + (y2 - y1) * i / n;
            for (int s = 0; s < ROSTER; s++) {
                if (present[s] && hp[s] > 0 && (s != shooter || step > 4)
                        && px >= x[s] - 17 && px < x[s] + 17 && py >= y[s] - 29 && py < y[s] + 5) {
                    return new int[] {x[s], y[s] - 1, s};
                }
            }
            if (solidAt(px, py)) {
                return new int[] {px, py, -1};
            }
        }
        return null;
    }

    boolean solidAt(int px, int py) {
        return px >= 0 && py >= 0 && px < WIDTH && py < HEIGHT && solid[py * WIDTH + px];
    }

    /** The hole (MapObject.applyHit's ellipse, on breakable ground) and the damage of one hit. */
    private void explode(int hx, int hy, byte kind, int direct) {
        int w = kind == 0 ? 30 : kind == 2 ? 60 : 40;
        int h = w * 3 / 4;
        int rw = w / 2;
        int rh = h / 2;
        for (int py = hy - rh; py <= hy + rh; py++) {
            for (int px = hx - rw; px <= hx + rw; px++) {
                int dx = px - hx;
                int dy = py - hy;
                if (px >= 0 && py >= 0 && px < WIDTH && py < HEIGHT && breakable[py * WIDTH + px]
                        && dx * dx * rh * rh + dy * dy * rw * rw <= rw * rw * rh * rh) {
                    solid[py * WIDTH + px] = false;
                }
            }
        }
        for (int s = 0; s < ROSTER; s++) {
            if (!present[s] || hp[s] <= 0) {
                continue;
            }
            boolean inBlast = x[s] >= hx - rw && x[s] < hx + rw && y[s] - 12 >= hy - rh && y[s] - 12 < hy + rh;
            if (s == direct) {
                hp[s] -= DIRECT_DAMAGE;
            } else if (inBlast) {
                hp[s] -= BLAST_DAMAGE;
            }
            if (hp[s] < 0) {
                hp[s] = 0;
            }
        }
    }

    /** Players with no ground under their feet drop to the next ground; below the map they are out. */
    private void fall() {
        for (int s = 0; s < ROSTER; s++) {
            if (!present[s] || hp[s] <= 0) {
                continue;
            }
            int py = y[s];
            while (!solidAt(x[s], py) && py <= HEIGHT + 200) {
                py++;
            }
            if (py > HEIGHT) {
                hp[s] = 0;
            }
            y[s] = Math.min(py, HEIGHT + 200);
        }
    }

    // --- the turn ---

    private void endTurn() throws IOException {
        sendHitPoints();
        if (!checkEnd()) {
            nextTurn();
        }
    }

    private void sendHitPoints() throws IOException {
        Frame d = new Frame();
        int n = 0;
        for (int i = 0; i < ROSTER; i++) {
            if (present[i] && hp[i] != shownHp[i]) {
                n++;
            }
        }
        if (n == 0) {
            return;
        }
        d.writeByte(n);
        for (int i = 0; i < ROSTER; i++) {
            if (present[i] && hp[i] != shownHp[i]) {
                d.writeByte(i);
                d.writeShort(hp[i]);
                shownHp[i] = hp[i];
            }
        }
        sendAll(Commands.HIT_POINTS, d.bytes());
    }

    /** The next slot after the turn's that is a connected player still standing. */
    private void nextTurn() throws IOException {
        for (int i = 1; i <= SLOTS; i++) {
            int s = (turn + i) % SLOTS;
            if (sessions[s] != null && hp[s] > 0) {
                turn = s;
                break;
            }
        }
        newWind();
        Frame d = new Frame();
        d.writeByte(turn);
        d.writeShort(windX);
        d.writeShort(windY);
        sendAll(Commands.TURN_END, d.bytes());
    }

    private void newWind() {
        windX = random.nextInt(41) - 20;
        windY = random.nextInt(11) - 5;
    }

    /**
     * The round ends when one side (even slots, odd slots; in a boss room the players, the boss)
     * has nobody standing; each client gets every player's exp and reward (REWARD), its result,
     * every player's money change (MONEY), the winners and losers their reward. Practice ends with
     * its lessons, not here.
     */
    private boolean checkEnd() throws IOException {
        if (practice) {
            return false;
        }
        // In a boss room the players (every seat) are one side and the boss the other.
        boolean even = boss ? standing(0) || standing(1) : standing(0);
        boolean odd = boss ? hp[SLOTS] > 0 : standing(1);
        if (even && odd) {
            return false;
        }
        over = true;
        byte[] results = new byte[SLOTS];
        int[] rewards = new int[SLOTS];
        Frame exp = new Frame();
        exp.writeByte(seated());
        for (int i = 0; i < SLOTS; i++) {
            StandInServer.Session s = sessions[i];
            if (s == null) {
                continue;
            }
            boolean won = i % 2 == 0 || boss ? even : odd;
            byte result = results[i] = (byte) (!even && !odd ? 0 : won ? 1 : 2);
            int reward = rewards[i] = result == 1 ? WIN_REWARD : LOSS_REWARD;
            int gained = result == 1 ? WIN_EXP : LOSS_EXP;
            StandInServer.Account a = s.account;
            synchronized (a) {
                a.money += reward;
                if (result == 1) {
                    a.wins++;
                } else if (result == 2) {
                    a.losses++;
                }
                for (a.expPercent += gained; a.expPercent >= 100; a.level++) {
                    a.expPercent -= 100;
                }
            }
            exp.writeByte(i);
            exp.writeInt(gained);
            exp.writeInt(reward);
        }
        byte[] expData = exp.bytes();
        for (int i = 0; i < SLOTS; i++) {
            StandInServer.Session s = sessions[i];
            if (s == null) {
                continue;
            }
            // Each player's exp and bonus over his unit, the result, then each one's money
            // change as a line of the battle's chat.
            s.send(Commands.REWARD, expData);
            Frame d = new Frame();
            d.writeByte(results[i]);
            d.writeInt(rewards[i]);
            s.send(Commands.ROUND_END, d.bytes());
            for (int j = 0; j < SLOTS; j++) {
                if (sessions[j] != null) {
                    Frame m = new Frame();
                    m.writeInt(rewards[j]);
                    m.writeInt(sessions[j].account.id);
                    s.send(Commands.MONEY, m.bytes());
                }
            }
            s.sendBalance();
            synchronized (BY_SESSION) {
                BY_SESSION.remove(s);
            }
        }
        if (room != null) {
            room.started = false;
            java.util.Arrays.fill(room.ready, false);
        }
        StandInServer.log("battle over: " + (even ? "even" : odd ? "odd" : "nobody") + " side standing");
        return true;
    }

    private boolean standing(int side) {
        for (int i = side; i < SLOTS; i += 2) {
            if (present[i] && hp[i] > 0) {
                return true;
            }
        }
        return false;
    }

    // --- sending ---

    private void sendAll(byte command, byte[] data) throws IOException {
        sendOthers(-1, command, data);
    }

    private void sendOthers(int except, byte command, byte[] data) throws IOException {
        for (int i = 0; i < SLOTS; i++) {
            if (i != except && sessions[i] != null) {
                sessions[i].send(command, data);
            }
        }
    }

    // --- data ---

    static int[] tile(int id) {
        for (int[] t : TILES) {
            if (t[0] == id) {
                return t;
            }
        }
        return null;
    }

    private static void writeData(DataOutputStream d, byte[] data) throws IOException {
        d.writeShort(data.length);
        d.write(data);
    }

    /** A PNG of one colour (ARGB; alpha 0 = the blank, transparent placeholder). */
    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                image.setRGB(px, py, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An ImagePack (short count, then UTF name, int length, PNG) of transparent "name:w:h" entries. */
    static byte[] pack(String entries) throws IOException {
        String[] list = entries.split(" ");
        Frame d = new Frame();
        d.writeShort(list.length);
        for (String e : list) {
            String[] f = e.split(":");
            byte[] image = png(Integer.parseInt(f[1]), Integer.parseInt(f[2]), 0);
            d.writeUTF(f[0] + ".png");
            d.writeInt(image.length);
            d.write(image);
        }
        return d.bytes();
    }

    static int sin(int angle) {
        return (int) Math.round(1024 * Math.sin(Math.toRadians(angle)));
    }

    static int cos(int angle) {
        return (int) Math.round(1024 * Math.cos(Math.toRadians(angle)));
    }
}
