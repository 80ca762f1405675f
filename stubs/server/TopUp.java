/*
 * Part of the server STAND-IN (see StandInServer): the top-up menu, card top-up, SMS purchases
 * and the game's own gift codes. Billing is not rebuilt: every card is answered unpaid unless a
 * test sets StandInServer.billingPaid itself, an SMS purchase is answered with the SMS to send
 * (which the client's device cannot send), and neither changes the account's figures. A gift
 * code (the client's card type " giftcode") is the game's own: a known one, once per account,
 * gives its reward; any other is refused.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class TopUp {

    /** The client's card type of a gift code (GiftCodeAction sends it with one value). */
    static final String GIFT_CODE = " giftcode";

    /**
     * The top-up menu (SPECIAL_SHOP reply): label, card type, first prompt, second prompt, link.
     * No prompt: an SMS purchase, sent as it is; a link: handed to the platform.
     */
    static final String[][] ROWS = {
        {"Phone card A", "CARD_A", "Card code", "Serial number", ""},
        {"Phone card B", "CARD_B", "Card code", "Serial number", ""},
        {"Gift code", GIFT_CODE, "Gift code", "", ""},
        {"SMS 10000", "SMS_10", "", "", ""},
        {"SMS 20000", "SMS_20", "", "", ""},
        {"Top-up website", "", "", "", "http://example.com/topup"},
    };

    /** The gift codes the stand-in knows, and the money each gives. */
    static final String[] GIFT_CODES = {"welcome", "artillery"};
    static final int[] GIFT_MONEY = {500, 1000};

    /** The SMS short number of the purchases (a made-up one). */
    static final String SMS_NUMBER = "0000";

    private TopUp() {
    }

    /** SPECIAL_SHOP: the top-up menu. */
    static void sendMenu(StandInServer.Session session, byte command) throws IOException {
        DataOutputStream d = session.begin();
        d.writeByte(ROWS.length);
        for (int i = 0; i < ROWS.length; i++) {
            for (int j = 0; j < 5; j++) {
                d.writeUTF(ROWS[i][j]);
            }
        }
        session.send(command, d);
    }

    /**
     * CARD_CODE (UTF card type, UTF code, UTF serial): byte status 0 paid / 1 refused + UTF text;
     * for an SMS purchase 2 + UTF text, boolean allowed, UTF number (SMS_10) or 3 + UTF text,
     * UTF number (SMS_20, sent at once).
     */
    static void cardCode(StandInServer.Session session, byte command, DataInputStream in) throws IOException {
        String type = in.readUTF();
        String code = in.readUTF();
        in.readUTF();
        StandInServer.Account account = session.account;
        DataOutputStream d = session.begin();
        if (type.equals(GIFT_CODE)) {
            int reward = giftReward(account, code);
            StandInServer.log("gift code " + code + ": " + (reward > 0 ? "+" + reward + " money" : "refused"));
            d.writeByte(reward > 0 ? 0 : 1);
            d.writeUTF(reward > 0 ? "Gift code accepted: +" + reward + " money." : "Gift code not valid.");
            session.send(command, d);
            if (reward > 0) {
                session.sendBalance();
            }
            return;
        }
        String sms = "TOPUP " + (account != null ? account.name : "") + " " + type;
        if (type.equals("SMS_10")) {
            StandInServer.log("SMS purchase " + type + ": the client is to send it");
            d.writeByte(2);
            d.writeUTF(sms);
            d.writeBoolean(true);
            d.writeUTF(SMS_NUMBER);
        } else if (type.equals("SMS_20")) {
            StandInServer.log("SMS purchase " + type + ": the client is to send it at once");
            d.writeByte(3);
            d.writeUTF(sms);
            d.writeUTF(SMS_NUMBER);
        } else {
            boolean paid = StandInServer.billingPaid;
            StandInServer.log("card top-up (" + type + "): " + (paid ? "paid" : "unpaid"));
            d.writeByte(paid ? 0 : 1);
            d.writeUTF(paid ? "Card accepted." : "Card not accepted: unpaid.");
        }
        session.send(command, d);
    }

    /** The money a gift code gives this account (adding it), or 0: unknown, or used before. */
    private static int giftReward(StandInServer.Account account, String code) {
        if (account == null) {
            return 0;
        }
        synchronized (account) {
            for (int i = 0; i < GIFT_CODES.length; i++) {
                if (GIFT_CODES[i].equals(code) && account.giftCodesUsed.add(GIFT_CODES[i])) {
                    account.money += GIFT_MONEY[i];
                    return GIFT_MONEY[i];
                }
            }
        }
        return 0;
    }
}
