/*
 * Part of the server STAND-IN (see StandInServer): the lucky wheel. It takes the stake from the
 * account it keeps, draws one of its ten prizes, pays it, and refuses a spin without the money.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Charges 1000 coin for choice 0 or 1 gold for any other byte, draws one of ten sectors, credits
 * coin or experience (each 100 raising the level), then sends the balance, then the prizes and
 * drawn index.
 */
final class Wheel {

    /** The stakes (WheelScreen.bigBet, smallBet): choice 0 costs coin, choice 1 gold. */
    static final int BIG_STAKE_COIN = 1000;
    static final int SMALL_STAKE_GOLD = 1;

    /** The ten sectors (PrizeItem kind: 1 coin, 2 XP, 3 nothing), and their amounts. */
    static final byte[] KINDS = {1, 2, 1, 3, 1, 2, 1, 3, 1, 2};
    static final int[] AMOUNTS = {100, 10, 300, 0, 500, 20, 800, 0, 200, 50};

    private static final Random DRAW = new Random();

    private Wheel() {
    }

    /**
     * WHEEL_BET byte choice. Reply: byte 0, the ten prizes (byte kind, byte itemId, int amount),
     * byte the drawn sector (after BALANCE); or byte 1, UTF why.
     */
    static void handle(StandInServer.Session session, DataInputStream in) throws IOException {
        StandInServer.Account a = session.account;
        if (a == null) {
            return;
        }
        byte choice = in.readByte();
        boolean big = choice == 0;
        if (big ? a.coin < BIG_STAKE_COIN : a.gold < SMALL_STAKE_GOLD) {
            session.refuse(Commands.WHEEL_BET, big ? "Not enough coin for this stake." : "Not enough gold for this stake.");
            StandInServer.log(a.name + ": wheel refused");
            return;
        }
        if (big) {
            a.coin -= BIG_STAKE_COIN;
        } else {
            a.gold -= SMALL_STAKE_GOLD;
        }
        int prize;
        synchronized (DRAW) {
            prize = DRAW.nextInt(KINDS.length);
        }
        if (KINDS[prize] == 1) {
            a.coin += AMOUNTS[prize];
        } else if (KINDS[prize] == 2) {
            a.expPercent += AMOUNTS[prize];
            while (a.expPercent >= 100) {
                a.expPercent -= 100;
                a.level++;
            }
        }
        StandInServer.log(a.name + ": wheel stake " + choice + ", sector " + prize);
        session.sendBalance();
        DataOutputStream d = session.begin();
        d.writeByte(0);
        for (int i = 0; i < KINDS.length; i++) {
            d.writeByte(KINDS[i]);
            d.writeByte(0);
            d.writeInt(AMOUNTS[i]);
        }
        d.writeByte(prize);
        session.send(Commands.WHEEL_BET, d);
    }
}
