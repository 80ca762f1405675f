/*
 * A STAND-IN for the game's server, for running and testing the client on this machine. It is
 * not the real server and does not try to be: it keeps a little state (accounts with the
 * player's figures) and answers the requests the client's reader decodes, in the client's frame
 * format (byte command, two-byte length, payload written with DataOutputStream). The command
 * numbers are those of game.Network, repeated in Commands.
 *
 * Start:  javac -d /tmp/standin stubs/server/*.java   (source root: stubs/)
 *         java -cp /tmp/standin server.StandInServer [gamePort [httpPort [versionText versionUrl]]]
 * Defaults: game port 8701, HTTP port 8700, both on 127.0.0.1; port 0 takes any free port
 * (gamePort()/httpPort() tell which, after start()). The HTTP port answers any GET
 * (the client's server-list request) with "127.0.0.1:gamePort". Point the client at it with the
 * system property game.serverlist=http://127.0.0.1:8700/srvip/server.txt.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    /** Number of character classes the client knows (PlayerData.CLASS_COUNT). */
    static final int CLASS_COUNT = 10;

    /** Card top-up and SMS are billing: unpaid unless a test sets this itself. */
    public static volatile boolean billingPaid = false;

    /**
     * A newer version of the game to announce after each good login (NEW_VERSION: text, url);
     * none unless a test, or main's third and fourth arguments, set both.
     */
    public static volatile String newVersionText;
    public static volatile String newVersionUrl;

    /** The ranking categories (the client's profile level-2 list and ranking titles); "DANH DỰ" is the one the client marks. */
    static final String[] RANK_TYPES = {"DANH D\u1ef0", "LEVEL", "WINS"};

    /**
     * The classes of the upgrade carousel (CLASS_TABLE): the first three are owned (locked 1), the
     * others for sale at a gold price and, every other one, a gem price (-1 = none); then the
     * three stats the carousel shows (the third for classes 0..8 only).
     */
    static final byte[] CLASS_LOCKED = {1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    static final int[] CLASS_GOLD = {0, 0, 0, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    static final int[] CLASS_GEMS = {-1, -1, -1, 10, -1, 20, -1, 30, -1, 40};
    static final byte[] CLASS_STAT_A = {10, 12, 14, 16, 18, 20, 22, 24, 26, 28};
    static final byte[] CLASS_STAT_B = {20, 25, 30, 15, 20, 25, 30, 35, 20, 25};
    static final byte[] CLASS_STAT_C = {50, 60, 70, 80, 90, 100, 40, 55, 65};

    /** The shop's items (SHOP_ITEMS): types 0..15 (the client reads items 12..15 in battle); prices in Shop, owned counts per account. */
    static final int SHOP_ITEM_COUNT = 16;

    /** One account: the login and the player's figures. */
    static final class Account {
        final int id;
        final String name;
        String password;
        byte characterIndex;
        int level = 1;
        int expPercent;
        int money = 1000;
        int coin = 1000;
        int gold = 100;
        int gems = 50;
        int wins;
        int losses;
        int clanId;
        int unreadMessages;
        /** Honour points (the first ranking category), the lobby area he is in, missions rewarded (Lobby, Missions). */
        int honor;
        int area;
        /** The gifts kept for him, and the box ids of the gift box he has open (GiftBox). */
        final java.util.List<GiftBox.Gift> gifts = new java.util.ArrayList<GiftBox.Gift>();
        int[] giftBox;
        final java.util.Set<Integer> missionsRewarded = new java.util.HashSet<Integer>();
        final java.util.List<Account> friends = new java.util.ArrayList<Account>();
        /** The mailbox, newest first (ProfileDesk), and the connection while logged in. */
        final java.util.List<ProfileDesk.Mail> mail = new java.util.ArrayList<ProfileDesk.Mail>();
        Session session;
        final short[][] sets = new short[CLASS_COUNT][5];
        final short[][] altSets = new short[CLASS_COUNT][5];
        /** Items, owned classes and costumes (the equipment screens; Equipment). */
        final Equipment gear = new Equipment();
        /** The shop's items owned (ShopScreen, by type) and the goods of the other shops (by id). */
        final byte[] shopOwned = new byte[SHOP_ITEM_COUNT];
        final Map<Integer, Integer> goods = new LinkedHashMap<Integer, Integer>();
        /** The gift codes this account has used (TopUp). */
        final java.util.Set<String> giftCodesUsed = new java.util.HashSet<String>();

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    /** The rooms (Rooms: part of this stand-in). */
    final Rooms rooms = new Rooms();

    /** Profile, mail, password change and clans. */
    final ProfileDesk profile = new ProfileDesk(this);

    private final int gamePort;

    private final int httpPort;

    private ServerSocket gameSocket;

    private ServerSocket httpSocket;

    /** The open client connections, dropped by stop() as a server going away drops them. */
    private final java.util.List<Socket> clients = new java.util.ArrayList<Socket>();

    public StandInServer(int gamePort, int httpPort) {
        this.gamePort = gamePort;
        this.httpPort = httpPort;
        addAccount("player1", "pass1");
        // player2 can buy a class with gold from the start (class 3, 1000); the others hold 100.
        addAccount("player2", "pass2").gold = 1200;
        Lobby.addPlayers(this);
        GiftBox.addGifts(this);
    }

    public synchronized Account addAccount(String name, String password) {
        Account account = new Account(accounts.size() + 1, name, password);
        accounts.put(name, account);
        profile.welcome(account);
        return account;
    }

    synchronized Account findAccount(String name) {
        return accounts.get(name);
    }

    synchronized Account findAccount(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** All accounts, in the order they were made. */
    synchronized java.util.List<Account> accounts() {
        return new java.util.ArrayList<Account>(accounts.values());
    }

    /** Opens both ports and serves them on daemon threads. */
    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        gameSocket = new ServerSocket(gamePort, 50, loopback);
        httpSocket = new ServerSocket(httpPort, 50, loopback);
        startAcceptor(gameSocket, false);
        startAcceptor(httpSocket, true);
        log("game port " + gameSocket.getLocalPort() + ", server list http://127.0.0.1:"
                + httpSocket.getLocalPort() + "/srvip/server.txt");
    }

    public void stop() {
        try {
            if (gameSocket != null) {
                gameSocket.close();
            }
        } catch (IOException e) {
        }
        try {
            if (httpSocket != null) {
                httpSocket.close();
            }
        } catch (IOException e) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            clients.clear();
        }
    }

    public int gamePort() {
        return gameSocket.getLocalPort();
    }

    public int httpPort() {
        return httpSocket.getLocalPort();
    }

    private void startAcceptor(final ServerSocket server, final boolean http) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                if (http) {
                                    serveHttp(socket);
                                } else {
                                    new Session(socket).run();
                                }
                            }
                        });
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Any GET: "host:port" of the game port. */
    void serveHttp(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            // Read the request head up to the blank line.
            StringBuilder head = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0) {
                head.append((char) b);
                if (head.toString().endsWith("\r\n\r\n") || head.toString().endsWith("\n\n")) {
                    break;
                }
            }
            byte[] body = ("127.0.0.1:" + gamePort()).getBytes("US-ASCII");
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            out.write(body);
            out.flush();
            log("server list asked");
        } catch (IOException e) {
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** One client connection. */
    final class Session implements Runnable {
        private final Socket socket;
        private DataOutputStream out;
        Account account;

        Session(Socket socket) {
            this.socket = socket;
        }

        StandInServer server() {
            return StandInServer.this;
        }

        public void run() {
            synchronized (clients) {
                clients.add(socket);
            }
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    byte command = in.readByte();
                    int length = in.readUnsignedShort();
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    handle(command, new DataInputStream(new java.io.ByteArrayInputStream(payload)));
                }
            } catch (EOFException e) {
                // client left
            } catch (IOException e) {
                // connection dropped
            } finally {
                rooms.gone(this);
                synchronized (clients) {
                    clients.remove(socket);
                }
                if (account != null && account.session == this) {
                    account.session = null;
                }
                try {
                    Battle.left(this);
                } catch (IOException e) {
                }
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        private void handle(byte command, DataInputStream in) throws IOException {
            switch (command) {
                case Commands.LOGIN:
                    login(in.readUTF(), in.readUTF());
                    break;
                case Commands.CARD_CODE:
                    TopUp.cardCode(this, command, in);
                    break;
                case Commands.SPECIAL_SHOP:
                    TopUp.sendMenu(this, command);
                    break;
                case Commands.FRIENDS:
                case Commands.REFRESH:
                    if (account != null) {
                        DataOutputStream d = begin();
                        writeList(d, account.friends);
                        send(command, d);
                    }
                    break;
                case Commands.RANKING:
                    Lobby.sendRanking(this, command, (byte) 0, 0);
                    break;
                case Commands.SELECT:
                case Commands.PROFILE_OPTION:
                    Lobby.sendRanking(this, command, in.readByte(), in.readInt());
                    break;
                case Commands.JOIN_ROOM:
                case Commands.RANK_CANCEL:
                case Commands.AREA:
                case Commands.RANK:
                    Lobby.handle(this, command, in);
                    break;
                case Commands.WHEEL_BET:
                    Wheel.handle(this, in);
                    break;
                case Commands.BOX:
                    GiftBox.handle(this, in);
                    break;
                case Commands.MISSIONS:
                case Commands.CLAIM:
                case Commands.PROFILE:
                    Missions.handle(this, command, in);
                    break;
                case Commands.SEARCH: {
                    Account found = findAccount(in.readUTF());
                    java.util.List<Account> list = new java.util.ArrayList<Account>();
                    if (found != null) {
                        list.add(found);
                    }
                    DataOutputStream d = begin();
                    writeList(d, list);
                    send(command, d);
                    break;
                }
                case Commands.PLAYER_REQUEST: {
                    Account friend = findAccount(in.readInt());
                    byte result = 1;
                    if (account != null && friend != null && friend != account) {
                        synchronized (StandInServer.this) {
                            if (!account.friends.contains(friend)) {
                                account.friends.add(friend);
                            }
                        }
                        result = 0;
                    }
                    DataOutputStream d = begin();
                    d.writeByte(result);
                    send(command, d);
                    break;
                }
                case Commands.ICON:
                    // byte kind first: 2 a map object's image (Battle), else a material's icon.
                    in.mark(1);
                    boolean mapImage = in.readByte() == 2;
                    in.reset();
                    if (mapImage) {
                        Battle.handle(this, command, in);
                    } else {
                        Equipment.handle(this, command, in);
                    }
                    break;
                case Commands.PRACTICE:
                case Commands.LOADED:
                case Commands.MOVE:
                case Commands.POSITION:
                case Commands.FIRE:
                case Commands.FIRE_ECHO:
                case Commands.ITEM_USE:
                case Commands.LANDED:
                case Commands.TURN_END:
                case Commands.EXIT:
                case Commands.INFO:
                    Battle.handle(this, command, in);
                    break;
                case Commands.EQUIPMENT:
                case Commands.COSTUME:
                case Commands.RENEW:
                case Commands.EQUIP_REQUEST:
                case Commands.EQUIP_REQUEST2:
                case Commands.EQUIP_ACTION:
                case Commands.BUY_CLASS:
                case Commands.SELECT_CLASS:
                    Equipment.handle(this, command, in);
                    break;
                case Commands.MESSAGES:
                case Commands.RENAME:
                case Commands.DELETE:
                case Commands.INVITE_MESSAGE:
                case Commands.CHANGE:
                case Commands.CLAN:
                case Commands.DETAIL:
                case Commands.IMAGE:
                case Commands.SLOT:
                case Commands.PICK:
                case Commands.SLOT_COMMAND:
                    profile.handle(this, account, command, in);
                    break;
                case Commands.SHOP_BUY:
                case Commands.BUY_ITEM:
                case Commands.BUY_COUNT:
                case Commands.EQUIP_SHOP:
                case Commands.ITEM_SHOP:
                    Shop.handle(this, command, in);
                    break;
                case Commands.LEVEL_COMMAND:
                case Commands.PURCHASE:
                    Levels.handle(this, command, in);
                    break;
                default:
                    if (rooms.handle(this, command, in)) {
                        break;
                    }
                    // Requests the stand-in does not answer (yet).
                    log("request " + command + " not answered");
                    break;
            }
        }

        /** Reply LOGIN: byte 0 + the player's data, or byte 1 + a refusal text. */
        private void login(String name, String password) throws IOException {
            Account a = findAccount(name);
            DataOutputStream d = begin();
            if (a == null || !a.password.equals(password)) {
                log("login refused: " + name);
                d.writeByte(1);
                d.writeUTF(a == null ? "Unknown user name." : "Wrong password.");
            } else {
                log("login: " + name);
                account = a;
                a.session = this;
                DataOutputStream c = begin();
                writeCatalog(c);
                send(Commands.EQUIP_CATALOG, c);
                DataOutputStream r = begin();
                r.writeShort(RANK_TYPES.length);
                for (int i = 0; i < RANK_TYPES.length; i++) {
                    r.writeUTF(RANK_TYPES[i]);
                }
                send(Commands.RANK_TYPES, r);
                DataOutputStream t = begin();
                t.write(a.gear.classLocked);
                for (int i = 0; i < CLASS_COUNT; i++) {
                    t.writeInt(CLASS_GOLD[i]);
                }
                for (int i = 0; i < CLASS_COUNT; i++) {
                    t.writeInt(CLASS_GEMS[i]);
                }
                t.write(CLASS_STAT_A);
                t.write(CLASS_STAT_B);
                t.write(CLASS_STAT_C);
                send(Commands.CLASS_TABLE, t);
                DataOutputStream s = begin();
                s.writeByte(SHOP_ITEM_COUNT);
                for (int i = 0; i < SHOP_ITEM_COUNT; i++) {
                    s.writeByte(i);
                    s.writeByte(a.shopOwned[i]);
                    s.writeInt(Shop.coinPrice(i));
                    s.writeInt(Shop.goldPrice(i));
                }
                send(Commands.SHOP_ITEMS, s);
                rooms.loggedIn(this);
                d = begin();
                d.writeByte(0);
                writePlayer(d, a);
            }
            send(Commands.LOGIN, d);
            String versionText = newVersionText;
            String versionUrl = newVersionUrl;
            if (account == a && a != null && versionText != null && versionUrl != null) {
                DataOutputStream v = begin();
                v.writeUTF(versionText);
                v.writeUTF(versionUrl);
                send(Commands.NEW_VERSION, v);
            }
            if (account == a && a != null) {
                Equipment.sendItems(this, a);
            }
            if (account == a) {
                GiftBox.offer(this);
            }
        }

        /** BALANCE: the account's figures after a change (also from another session's thread). */
        void sendBalance() throws IOException {
            DataOutputStream d = begin();
            d.writeInt(account.money);
            d.writeInt(account.coin);
            d.writeInt(account.gold);
            d.writeInt(account.gems);
            send(Commands.BALANCE, d);
        }

        /** A refusal or failure under the request's number: byte 1, UTF text. */
        void refuse(byte command, String text) throws IOException {
            DataOutputStream d = begin();
            d.writeByte(1);
            d.writeUTF(text);
            send(command, d);
        }

        /** A text to show (SERVER_MESSAGE): the answers and refusals that have no reply of their own. */
        void message(String text) throws IOException {
            DataOutputStream d = begin();
            d.writeUTF(text);
            send(Commands.SERVER_MESSAGE, d);
        }

        /** A payload to write, then send(command, it). */
        DataOutputStream begin() {
            return new Frame();
        }

        void send(byte command, DataOutputStream d) throws IOException {
            send(command, ((Frame) d).bytes());
        }

        /** One frame of payload bytes written already; safe from another session's thread. */
        void send(byte command, byte[] data) throws IOException {
            synchronized (this) {
                out.writeByte(command);
                out.writeShort(data.length);
                out.write(data);
                out.flush();
            }
        }
    }

    /** Part types per class and slot in the catalog: 0 (what new accounts wear) and two more. */
    static final int PART_TYPES = 3;

    /**
     * The equipment catalog NetworkReader.readCatalog reads: per class one group, per part kind
     * (0..4) one subgroup holding PART_TYPES items, types 0 (what the accounts wear) and up.
     */
    static void writeCatalog(DataOutputStream d) throws IOException {
        d.writeByte(CLASS_COUNT);
        for (int c = 0; c < CLASS_COUNT; c++) {
            d.writeByte(c);
            d.writeInt(100);
            d.writeByte(5);
            for (int k = 0; k < 5; k++) {
                d.writeByte(k);
                d.writeShort(PART_TYPES);
                for (int t = 0; t < PART_TYPES; t++) {
                    d.writeShort(t);
                    d.writeUTF("Part " + c + "-" + k + (t == 0 ? "" : "-" + t));
                    d.writeByte(1);
                    d.writeInt(0);
                    d.writeInt(0);
                    d.writeShort(0);
                    d.writeByte(0);
                    for (int f = 0; f < 6; f++) {
                        d.writeShort(0);
                        d.writeShort(0);
                        d.writeByte(24);
                        d.writeByte(24);
                        d.writeByte(0);
                        d.writeByte(0);
                    }
                }
            }
        }
    }

    /** The layout NetworkReader.readPlayerList reads. */
    static void writeList(DataOutputStream d, java.util.List<Account> list) throws IOException {
        d.writeShort(list.size());
        for (int i = 0; i < list.size(); i++) {
            writeEntry(d, list.get(i), i + 1, 0, list.get(i).wins, false, "", "", "");
        }
    }

    /**
     * One list entry as NetworkReader.readListEntry reads it: id, name, class, rank, level (the
     * levelBonus), percent, score, flag (isReady), three lines, the five worn parts; a null
     * account is an empty room slot (id -1).
     */
    static void writeEntry(DataOutputStream d, Account a, int rank, int percent, int score, boolean flag,
            String subtitle, String line1, String line2) throws IOException {
        d.writeInt(a == null ? -1 : a.id);
        d.writeUTF(a == null ? "" : a.name);
        d.writeByte(a == null ? 0 : a.characterIndex);
        d.writeInt(rank);
        d.writeInt(a == null ? 0 : a.level);
        d.writeInt(percent);
        d.writeInt(score);
        d.writeBoolean(flag);
        d.writeUTF(subtitle);
        d.writeUTF(line1);
        d.writeUTF(line2);
        for (int k = 0; k < 5; k++) {
            d.writeShort(a == null ? 0 : a.sets[a.characterIndex][k]);
        }
    }

    /** The layout NetworkReader.readPlayer reads. */
    static void writePlayer(DataOutputStream d, Account a) throws IOException {
        d.writeInt(a.id);
        d.writeUTF(a.name);
        d.writeByte(a.characterIndex);
        d.writeInt(a.level);
        d.writeInt(a.expPercent);
        d.writeInt(a.money);
        d.writeInt(a.coin);
        d.writeInt(a.gold);
        d.writeInt(a.gems);
        d.writeInt(a.wins);
        d.writeInt(a.losses);
        d.writeInt(a.clanId);
        d.writeInt(a.unreadMessages);
        for (int c = 0; c < CLASS_COUNT; c++) {
            for (int i = 0; i < 5; i++) {
                d.writeShort(a.sets[c][i]);
            }
            for (int i = 0; i < 5; i++) {
                d.writeShort(a.altSets[c][i]);
            }
        }
    }

    static void log(String text) {
        System.out.println("[stand-in server] " + text);
        System.out.flush();
    }

    public static void main(String[] args) throws Exception {
        int gamePort = args.length > 0 ? Integer.parseInt(args[0]) : 8701;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8700;
        if (args.length > 3) {
            newVersionText = args[2];
            newVersionUrl = args[3];
        }
        StandInServer server = new StandInServer(gamePort, httpPort);
        server.start();
        // Serve until killed.
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
