/*
 * Updates screens, dialogs, messages, chat and icons from the values passed to its handler
 * methods. A lazily created singleton holds the handlers, and a static flag ensures the server
 * address is downloaded at most once until clears resets it. fetchServerList stores the downloaded
 * address in a record store that loadSavedServer reads back, and passes host and port to Table.
 * Several handlers create ItemMenu on first use and pick the screen to return to from
 * GameCanvas.currentScreen, so their result depends on which screen is showing.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import javax.microedition.io.Connector;

public final class ServerController implements MessageHandler {
    /**
     * Created by getInstance on first call; clears drops it.
     */
    private static ServerController instance;

    /**
     * Set only after a successful download and parse, so a failed attempt is repeated on the next
     * call.
     */
    private static boolean fetched;

    static {
        Static.regClass(56);
        cinitclone();
    }

    public static ServerController getInstance() {
        if (instance == null) {
            instance = new ServerController();
        }
        return instance;
    }

    /**
     * Returns record 1 of the named store, or null when the store does not exist or any RMS call
     * fails; the store is never created here.
     */
    private static byte[] readSavedRecord(String name) {
        try {
            RecordStore store;
            store = RecordStore.openRecordStore("vt" + name, false);
            byte[] record;
            record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the server text last saved by fetchServerList, or null if none was saved.
     */
    public static String loadSavedServer() {
        byte[] data;
        if ((data = readSavedRecord("ARMY2")) == null) {
            return null;
        } else {
            return new String(data);
        }
    }

    /**
     * Downloads only until one attempt succeeds; after that, and after any failure, it just shows
     * the connecting message.
     */
    public final void fetchServerList() {
        HttpConnection connection;
        if (!fetched) {
            try {
                connection = (HttpConnection) Connector
                        .open(System.getProperty("game.serverlist") != null ? System.getProperty("game.serverlist")
                                : "http://203.0.113.10/srvip/server.txt");
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "//text plain");
                connection.setRequestProperty("Connection", "close");
                if (connection.getResponseCode() == 200) {
                    String response = "";
                    InputStream stream = connection.openInputStream();
                    // getLength is -1 when the server sends no length; the bytes are then read one
                    // at a time until the end of the stream, each turned into a char.
                    int length = (int) connection.getLength();
                    if (length != -1) {
                        byte[] buffer = new byte[length];
                        stream.read(buffer);
                        response = new String(buffer);
                    } else {
                        StringBuffer text = new StringBuffer();
                        for (int b; (b = stream.read()) != -1; ) {
                            text.append((char) b);
                        }
                        response = text.toString();
                    }

                    String storeName = "ARMY2";
                    try {
                        // Keeps a single record: record 1 is overwritten if present, otherwise
                        // added, and in a new store the added record gets id 1, so readSavedRecord
                        // finds it. Errors while saving are ignored and parsing goes on.
                        RecordStore store = RecordStore.openRecordStore("vt" + storeName,
                                true);
                        byte[] bytes = response.getBytes();
                        if (store.getNumRecords() > 0) {
                            store.setRecord(1, bytes, 0, bytes.length);
                        } else {
                            store.addRecord(bytes, 0, bytes.length);
                        }

                        store.closeRecordStore();
                    } catch (Exception e) {
                    }

                    // The response has the form "host:port".
                    int separator = response.indexOf(":");
                    // Example: a response "h:5000" gives host "h" and port 5000. Without a colon,
                    // or with a non-numeric port, an exception is thrown and caught below, and
                    // fetched stays false.
                    String host = response.substring(0, separator);
                    String port = response.substring(separator + 1);
                    Table.getInstance().setServer(host, Integer.parseInt(port));
                    fetched = true;
                }
            } catch (Exception e) {
            }
        }
        // Shown whether or not a download ran or succeeded.
        GameCanvas.showMessage(Strings.connectingText());
    }

    public final void showRetry() {
        GameCanvas.showMessage(Strings.pleaseWaitText());
    }

    /**
     * Clears both equip lists if the panel was ever built, then returns to the login screen.
     */
    public final void resetState() {
        GameCanvas.showMessage(Strings.connectionLostText());
        if (EquipPanel.instance != null) {
            EquipPanel.allEquips.removeAllElements();
            EquipPanel.instance.equips.removeAllElements();
        }

        LoginScreen.instance.show();
    }

    public final void showMessage(String text) {
        GameCanvas.showMessage(text);
    }

    public final void saveLoginAndConnect() {
        // The player name comes from the field either way; only the saved username and password
        // depend on savePassword, and both are blanked when it is not 1.
        if (LoginScreen.savePassword == 1) {
            TerrainMidlet.player.name = LoginScreen.instance.usernameField.getText();
            GameMath.saveText("caroun", LoginScreen.instance.usernameField.getText());
            GameMath.saveText("caropass", LoginScreen.instance.passwordField.getText());
        } else {
            TerrainMidlet.player.name = LoginScreen.instance.usernameField.getText();
            GameMath.saveText("caroun", "");
            GameMath.saveText("caropass", "");
        }

        GameCanvas.closeDialog();
        // No copy calls initMenus, which must fill the menu labels before the constructor reads
        // them; mode 0 is the list with the login entry, mode 1 (once askDownload has given
        // InfoScreen a newer version's text and link) the one with the info entry in its place.
        GameMenu.initMenus(InfoScreen.message != null ? 1 : 0);
        GameMenu.instance = new GameMenu();
        GameMenu.instance.show();
        // Opens MenuScreen on top of the new menu when it already holds entries.
        if (MenuScreen.instance.menuItems.size() != 0) {
            MenuScreen.instance.open(GameMenu.instance);
        }
    }

    /**
     * Closes the dialog when the change concerns the local player, then updates every slot with
     * that id, not only the first.
     */
    public final void setFriendFlag(int playerId, boolean flag) {
        if (playerId == TerrainMidlet.player.dbId) {
            GameCanvas.closeDialog();
        }

        BattleScreen2 screen = BattleScreen2.instance;
        for (int i = 0; i < screen.slots.size(); i++) {
            PlayerData player;
            // The slot's ready flag (the flag READY answers with; other copies name it otherwise).
            if ((player = (PlayerData) screen.slots.elementAt(i)).dbId == playerId) {
                player.isReady = flag;
            }
        }
    }

    public final void sendChat(String text, int playerId) {
        // In mode 7 nothing is shown; otherwise the text goes to BattleScreen2 as a bubble, or to
        // BattleScreen's message list when only that screen is ready.
        if (BattleScreen2.instance.isReady()) {
            if (BattleScreen2.mode != 7) {
                BattleScreen2.instance.showChatBubble(playerId, text, 90);
                return;
            }
        } else {
            if (BattleScreen.instance.isReady()) {
                BattleScreen.instance.addMessage(playerId, text);
            }

        }
    }

    public final void showErrorDialog(int playerId, String message) {
        // The player is removed first; then the local player gets an OK dialog, or goes to
        // RankingScreen in mode 7, while other players just lose their chat bubble.
        BattleScreen2.instance.removePlayer(playerId);
        if (BattleScreen2.mode != 7) {
            if (playerId == TerrainMidlet.player.dbId) {
                GameCanvas.dialog.setMessage(message, null, new MenuItem("OK",
                        new ErrorOkAction(this)), null);
                GameCanvas.currentDialog = GameCanvas.dialog;
            } else {
                PlayerRoster.getPlayerById(playerId).bubbleTime = -1;
                PlayerRoster.getPlayerById(playerId).bubbleText = "";
            }
        } else {
            if (playerId == TerrainMidlet.player.dbId) {
                RankingScreen.instance.show();
            } else {
                PlayerRoster.getPlayerById(playerId).bubbleTime = -1;
                PlayerRoster.getPlayerById(playerId).bubbleText = "";
            }
        }
    }

    public final void openListScreen(byte type, byte page, Vector list,
                                     String subtitle) {
        // Creates ItemMenu on first use; Back from it goes to GameMenu.
        if (ItemMenu.instance == null) {
            ItemMenu.instance = new ItemMenu();
        }

        GameCanvas.closeDialog();
        ItemMenu.instance.subtitle = subtitle;
        ItemMenu.instance.pageIndex = page;
        ItemMenu.instance.setItems(type, list);
        ItemMenu.instance.show(GameMenu.instance);
    }

    public final void sendSmsIfAllowed(String text, boolean allowed, String number) {
        if (!allowed) {
            GameCanvas.showMessage(Strings.smsUnavailableText());
        } else {
            TerrainMidlet.sendSms(text, "sms://" + number,
                    new SmsSentAction(this), new SmsFailedAction(this));
        }
    }

    public final void sendSms(String text, String number) {
        TerrainMidlet.sendSms(text, "sms://" + number,
                new DirectSmsSentAction(this), new DirectSmsFailedAction(this));
    }

    public final void openDataList(Vector list) {
        if (ItemMenu.instance == null) {
            ItemMenu.instance = new ItemMenu();
        }

        GameCanvas.closeDialog();
        ItemMenu.instance.setItems(2, list);
        // The current screen becomes ItemMenu's previous screen; on any other screen the items are
        // set but nothing is shown.
        if (GameCanvas.currentScreen == BattleScreen2.instance) {
            ItemMenu.instance.show(BattleScreen2.instance);
        } else if (GameCanvas.currentScreen == BattleScreen.instance) {
            ItemMenu.instance.show(BattleScreen.instance);
        } else {
            if (GameCanvas.currentScreen == GameMenu.instance) {
                ItemMenu.instance.show(GameMenu.instance);
            }

        }
    }

    public static void openList(Vector list) {
        if (ItemMenu.instance == null) {
            ItemMenu.instance = new ItemMenu();
        }

        GameCanvas.closeDialog();
        ItemMenu.instance.setSubItems(list);
        // Only BattleScreen2 and GameMenu open the list; on other screens the sub-items are stored
        // but not shown.
        if (GameCanvas.currentScreen == BattleScreen2.instance) {
            ItemMenu.instance.show(BattleScreen2.instance);
        } else if (GameCanvas.currentScreen == GameMenu.instance) {
            ItemMenu.instance.show(GameMenu.instance);
        }

    }

    public final void notifyMatches(Vector results) {
        if (results.size() <= 0) {
            GameCanvas.showMessage(Strings.noResultsText());
        } else {
            // Every result whose name exactly equals the search field text gets a message and a
            // request; an empty result shows the no-results text.
            for (int i = 0; i < results.size(); ++i) {
                PlayerData player;
                if ((player = (PlayerData) results.elementAt(i)).name.equals(GameCanvas.searchForm.nameField.getText())) {
                    GameCanvas.showMessage(Strings.foundPlayerPrefix() + " " + player.name + " "
                            + Strings.foundPlayerSuffix());
                    Network.getInstance().sendPlayerRequest(player.dbId);
                }
            }
        }
    }

    public final void handleResult(byte result) {
        if (ItemMenu.instance == null) {
            ItemMenu.instance = new ItemMenu();
        }

        // 0 is success and refreshes ItemMenu when it shows list mode 2; 2 is a rejection and
        // every other code a failure.
        if (result == 0) {
            GameCanvas.showMessage(Strings.requestSucceededText());
            if (GameCanvas.currentScreen == ItemMenu.instance
                    && ItemMenu.instance.mode == 2) {
                Network.getInstance().refreshList();
            }
        } else {
            if (result == 2) {
                GameCanvas.showMessage(Strings.requestRejectedText());
            } else {
                GameCanvas.showMessage(Strings.requestFailedText());
            }

        }
    }

    public final void insertFront(Item2 message) {
        // The unread counter grows only while MenuScreen is not visible.
        if (GameCanvas.currentScreen != MenuScreen.instance) {
            ++GameCanvas.messageNotifier.count;
            GameCanvas.messageNotifier.refresh();
        }

        MenuScreen.instance.menuItems.insertElementAt(message, 0);
        // 40 pixels per entry against the screen height less 100; e.g. 5 entries at height 320
        // give -20, which is not clamped here.
        MenuScreen.instance.maxScroll = MenuScreen.instance.menuItems.size()
                * 40 - (GameCanvas.height - 100);
    }

    public final void openItemsView(Vector list) {
        GameCanvas.closeDialog();
        if (InventoryScreen.instance == null) {
            InventoryScreen.instance = new InventoryScreen();
        }

        InventoryScreen.instance.setItems(list);
        InventoryScreen.instance.show();
    }

    public final void showInfo(String text) {
        GameCanvas.infoBox.setText(text);
        GameCanvas.infoBox.display();
    }

    public final void showText(String text) {
        GameCanvas.showMessage(text);
    }

    public final void askDownload(String text, String url) {
        // The same text and link stay on InfoScreen (its "Tải game" does what Download does),
        // which the menu's info entry (list mode 1) opens after the question is skipped.
        InfoScreen.message = text;
        InfoScreen.url = url;
        InfoScreen.instance.initMenu();
        GameMenu.initMenus(1);
        DownloadAction download = new DownloadAction(this, url);
        // The first two commands share one DownloadAction, so both start the same download; the
        // third runs SkipDownloadAction.
        GameCanvas.dialog.setMessage(text, new MenuItem("Download", download),
                new MenuItem("", download), new MenuItem(Strings.skipLabel(),
                new SkipDownloadAction(this)));
        GameCanvas.currentDialog = GameCanvas.dialog;
    }

    public final void askConfirm(String text, String message, byte type) {
        // "@username" in message is replaced by the player's name when one is known; text, the
        // dialog's prompt, is left unchanged.
        if (TerrainMidlet.player != null && TerrainMidlet.player.name != null) {
            message = Fonts.replace(message, "@username", TerrainMidlet.player.name);
        }

        // ConfirmAction3 receives the type and the substituted message for use when OK is chosen.
        ConfirmAction3 confirm = new ConfirmAction3(this, type, message);
        GameCanvas.dialog.setMessage(text,
                new MenuItem("OK", confirm),
                new MenuItem("", confirm),
                new MenuItem(Strings.cancelLabel(), new CancelConfirmAction(this)));
        GameCanvas.currentDialog = GameCanvas.dialog;
    }

    public final void showStatus(String text) {
        GameCanvas.showMessage(text);
    }

    public final void performAction(int playerId, byte value) {
        // Closes the dialog and moves the player with that id to the given slot.
        GameCanvas.closeDialog();
        BattleScreen2.instance.moveToSlot(playerId, value);
    }

    public final void openScreen(byte page, Vector list) {
        if (ItemMenu.instance == null) {
            ItemMenu.instance = new ItemMenu();
        }

        GameCanvas.closeDialog();
        ItemMenu.instance.pageIndex = page;
        ItemMenu.instance.setItems(5, list);
        // Back from this list goes to ItemListScreen4.altInstance.
        ItemMenu.instance.show(ItemListScreen4.altInstance);
    }

    /**
     * Delivers an image only to the screen now current; an image that arrives while another screen
     * is shown is not stored by this method.
     */
    public static void setImage(short imageId, Image image) {
        if (GameCanvas.currentScreen == ItemListScreen4.instance) {
            ItemListScreen4 screen = ItemListScreen4.instance;
            for (int i = 0; i < screen.items.size(); i++) {
                ItemInfo entry;
                // Only the first list item with this id gets the icon.
                if ((entry = (ItemInfo) screen.items.elementAt(i)).id == imageId) {
                    entry.icon = image;
                    break;
                }
            }
        }

        if (GameCanvas.currentScreen == ItemListScreen4.altInstance) {
            // The detail screen holds one item, so the image is set without checking the id.
            ItemListScreen4.altInstance.detailItem.icon = image;
        }

        if (GameCanvas.currentScreen == ItemMenu.instance) {
            ItemMenu menu = ItemMenu.instance;
            // Every entry with a matching iconId gets the image, so a shared icon fills in
            // everywhere at once.
            for (int i = 0; i < menu.items.size(); i++) {
                PlayerData player;
                if ((player = (PlayerData) menu.items.elementAt(i)).iconId == imageId) {
                    player.icon = image;
                }
            }
        }

        if (GameCanvas.currentScreen == BattleScreen2.instance) {
            BattleScreen2 battle = BattleScreen2.instance;
            for (int i = 0; i < battle.slots.size(); i++) {
                PlayerData player;
                if ((player = (PlayerData) battle.slots.elementAt(i)).iconId == imageId) {
                    player.icon = image;
                }
            }
        }

        if (GameCanvas.currentScreen == AchievementScreen.instance) {
            // Also set without an id check.
            AchievementScreen.instance.rankIcon = image;
        }

    }

    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        // Clearing fetched makes the next fetchServerList download again.
        instance = null;
        fetched = false;
    }
}
