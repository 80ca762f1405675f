/*
 * Part of the server STAND-IN (see StandInServer): the missions of an account (progress read from
 * what the stand-in keeps), their rewards, and the player's achievements (PROFILE).
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

final class Missions {

    static final String[] TITLES = {"First login", "Add a friend", "Win 3 battles", "Reach level 5"};
    static final int[] TARGETS = {1, 1, 3, 5};
    static final int[] MONEY = {500, 300, 1000, 2000};
    static final int[] HONOR = {10, 5, 20, 30};

    /** The honour tiers the achievements name, 50 points each. */
    static final String[] TITLES_BY_HONOR = {"Recruit", "Soldier", "Sergeant", "Captain"};

    private Missions() {
    }

    /** Mission id (index + 1) of the account: how far it is. */
    static int progress(StandInServer.Account a, int index) {
        int[] now = {1, a.friends.size(), a.wins, a.level};
        return Math.min(now[index], TARGETS[index]);
    }

    static void handle(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        StandInServer.Account a = session.account;
        if (a == null) {
            return;
        }
        if (command == Commands.PROFILE) {
            sendProfile(session, in.readInt());
            return;
        }
        byte first = in.readByte();
        byte second = in.readByte();
        if (command == Commands.CLAIM) {
            // CLAIM byte type (1: a mission), byte mission id: byte status (0 rewarded), UTF text.
            if (first == 1) {
                claim(session, second);
            } else {
                StandInServer.log("claim of type " + first + " not answered");
            }
            return;
        }
        // MISSIONS byte id, byte action, byte index: action -1 the list. The reply starts with the
        // action.
        if (second != -1) {
            StandInServer.log("missions action " + second + " not answered");
            return;
        }
        DataOutputStream d = session.begin();
        d.writeByte(second);
        // short n, n x (byte id, UTF title, UTF description, int progress, int target, boolean done)
        d.writeShort(TITLES.length);
        for (int i = 0; i < TITLES.length; i++) {
            d.writeByte(i + 1);
            d.writeUTF(TITLES[i] + (a.missionsRewarded.contains(i + 1) ? " (rewarded)" : ""));
            d.writeUTF("Reward: " + MONEY[i] + " money, " + HONOR[i] + " honour");
            d.writeInt(progress(a, i));
            d.writeInt(TARGETS[i]);
            d.writeBoolean(progress(a, i) >= TARGETS[i]);
        }
        session.send(Commands.MISSIONS, d);
    }

    /**
     * Gives a finished mission's reward once (money and honour, then BALANCE); refuses one not
     * finished, one already rewarded, or an unknown id. Replies byte status (0 rewarded), UTF text.
     */
    static void claim(StandInServer.Session session, int id) throws IOException {
        StandInServer.Account a = session.account;
        String text;
        int i = id - 1;
        boolean rewarded = false;
        if (i < 0 || i >= TITLES.length) {
            text = "No such mission.";
        } else if (progress(a, i) < TARGETS[i]) {
            text = "Mission not finished: " + progress(a, i) + "/" + TARGETS[i] + ".";
        } else if (!a.missionsRewarded.add(id)) {
            text = "Reward already taken.";
        } else {
            a.money += MONEY[i];
            a.honor += HONOR[i];
            session.sendBalance();
            rewarded = true;
            text = "Mission done: +" + MONEY[i] + " money, +" + HONOR[i] + " honour.";
        }
        StandInServer.log(a.name + ", mission " + id + ": " + text);
        DataOutputStream d = session.begin();
        d.writeByte(rewarded ? 0 : 1);
        d.writeUTF(text);
        session.send(Commands.CLAIM, d);
    }

    /**
     * PROFILE int id: that player's achievements: int place in the honour ranking, UTF title,
     * int wins, int losses, int exp percent, int base bonus (0), int exp, int exp to the next
     * level (100 x level), int level, int exp percent.
     */
    static void sendProfile(StandInServer.Session session, int id) throws IOException {
        StandInServer server = session.server();
        StandInServer.Account a = server.findAccount(id);
        if (a == null) {
            StandInServer.log("profile of " + id + ": none");
            return;
        }
        List<StandInServer.Account> ranked = Lobby.ranked(server, 0);
        DataOutputStream d = session.begin();
        d.writeInt(ranked.indexOf(a) + 1);
        d.writeUTF(TITLES_BY_HONOR[Math.min(a.honor / 50, TITLES_BY_HONOR.length - 1)]);
        d.writeInt(a.wins);
        d.writeInt(a.losses);
        d.writeInt(a.expPercent);
        d.writeInt(0);
        d.writeInt(a.expPercent * a.level);
        d.writeInt(100 * a.level);
        d.writeInt(a.level);
        d.writeInt(a.expPercent);
        session.send(Commands.PROFILE, d);
    }
}
