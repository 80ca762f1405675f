/*
 * The callbacks through which incoming server data reaches the game. The reader decodes a frame
 * and calls one method with plain values, with lists passed as Vectors, and the handler turns them
 * into screens, dialogs and state changes.
 */
package game;

import java.util.Vector;

/**
 * What the reader calls with the data of the server's messages. ServerController implements it.
 */
public interface MessageHandler {

    void showRetry();

    /**
     * Network.send also calls this when no connection can be made, so a failed connect takes the
     * same path as a lost connection.
     */
    void resetState();

    void showMessage(String text);

    void saveLoginAndConnect();

    void setFriendFlag(int playerId, boolean flag);

    void sendChat(String text, int playerId);

    void showErrorDialog(int playerId, String message);

    void openListScreen(byte type, byte page, Vector list, String subtitle);

    void sendSmsIfAllowed(String text, boolean allowed, String number);

    void sendSms(String text, String number);

    void openDataList(Vector list);

    void notifyMatches(Vector results);

    void handleResult(byte result);

    void insertFront(Item2 message);

    void openItemsView(Vector list);

    void showInfo(String text);

    void showText(String text);

    void askDownload(String text, String url);

    void askConfirm(String text, String message, byte type);

    void showStatus(String text);

    void performAction(int playerId, byte value);

    void openScreen(byte page, Vector list);
}
