/*
 * Receives server events through ServerListener and turns them into UI changes: messages and
 * dialogs on GameCanvas, list screens created on demand and filled, and icons applied to whatever
 * screen is current. It also fetches the server address over HTTP once, caches it in a record
 * store and hands the host and port to ServerConfig. Most list callbacks close the open dialog,
 * lazily create ItemListScreen or BatchSender, fill it and enter it with a previous screen picked
 * from the canvas's current screen. One instance comes from getInstance; clears drops it and
 * forces the address to be fetched again.
 */
package game.ui;

import game.ui.coreLG.TerrainMidlet;
import game.ui.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class NetworkHandler implements ServerListener {

    /**
     * Set only after a fetched address parses; guards fetchServerList.
     */
    private static boolean serverListLoaded;
    private static NetworkHandler instance;

    public static NetworkHandler getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkHandler();
        }
        return instance;
    }

    /**
     * Opens the store named "vt" plus title without creating it and reads record 1; a missing
     * store or record, or any other failure, yields null.
     */
    private static byte[] readRecord(String title) {
        try {
            RecordStore rs = lib.RecordStore.bpenRecordStore((new StringBuffer("vt")).append(title).toString(), false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the address text cached by fetchServerList, decoded with the platform default
     * charset, or null when nothing was saved.
     */
    public static String loadCachedText() {
        byte[] data = readRecord("ARMY2");
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    /**
     * The HTTP fetch runs until one attempt succeeds; any failure leaves serverListLoaded false so
     * a later call retries, and the ready message is shown either way.
     */
    public final void fetchServerList() {
        if (!serverListLoaded) {
            try {
                javax.microedition.io.HttpConnection conn = (javax.microedition.io.HttpConnection) lib.Connector.open("http://203.0.113.10/srvip/army2.txt");
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type",
                    "//text plain");

                conn.setRequestProperty("Connection",
                                "close");
                if (conn.getResponseCode() == 200) { // HTTP_OK=200;
                    java.io.InputStream in = conn.openInputStream();
                    // getLength is -1 when the response has no length; the body is then not read
                    // and content stays empty, which makes the parse below fail.
                    int length = (int) conn.getLength();
                    String content = "";
                    if (length != -1) {
                        byte[] serverData;
                        serverData = new byte[length];
                        in.read(serverData);
                        content = new String(serverData);
                    }

                    String title = "ARMY2";
                    try {
                        int recordId = 1;
                        // Caches the body as record 1 of the store, replacing it when records
                        // exist and adding it otherwise; a failure here is ignored and parsing
                        // still goes on.
                        RecordStore rs = lib.RecordStore.bpenRecordStore((new StringBuffer("vt")).append(title).toString(), true);
                        byte[] serverData = content.getBytes();
                        if (rs.getNumRecords() > 0) {
                            rs.setRecord(recordId, serverData, 0, serverData.length);
                        }
                        else {
                            rs.addRecord(serverData, 0, serverData.length);
                        }
                        rs.closeRecordStore();
                    }
                    catch (Exception e) {}

                    // Parse the server list to get IP and port
                    int colonPos = content.indexOf(58);
                    // Splits at the first ':' into host and port, e.g. "host:5000" gives port
                    // 5000. Without a colon indexOf is -1 and substring throws, as does a
                    // non-numeric port; the outer catch then leaves the flag unset.
                    String ip = content.substring(0, colonPos);
                    String portStr = content.substring(colonPos + 1);
                    ServerConfig.getInstance().setServer(ip, Integer.parseInt(portStr));
                    
                    serverListLoaded = true;
                }
            }
            catch (Exception e) {}
        }
        ((GameCanvas) null).showMessage(Strings.serverReadyText());
    }

    public final void showStatus() {
        ((GameCanvas) null).showNotice(Strings.pleaseWaitText());
    }

    /**
     * Shows the reset text, empties both EquipScreen item vectors when the screen exists, then
     * enters Config.
     */
    public final void resetState() {
        ((GameCanvas) null).showMessage(Strings.stateResetText());
        if (EquipScreen.instance != null) {
            EquipScreen.allItems.removeAllElements();
            EquipScreen.instance.items.removeAllElements();
        }
        Config.instance.enter();
    }

    public final void showText(String text) {
        ((GameCanvas) null).showMessage(text);
    }

    /**
     * With rememberLogin 1 the username and password fields are stored under caroun and caropass;
     * otherwise both keys are overwritten with empty strings. Either way the account name comes
     * from the username field, a new ModeMenu is created and entered, and MenuScreen is entered
     * over it when it already has entries.
     */
    public final void saveCredentials() {
        if (Config.rememberLogin == 1) {
            TerrainMidlet.account.username = Config.instance.usernameField.getText();
            String RMS_KEY = "caroun";
            String password = Config.instance.usernameField.getText();
            MathUtil.saveString(RMS_KEY, password);
            RMS_KEY = "caropass";
            password = Config.instance.passwordField.getText();
            MathUtil.saveString(RMS_KEY, password);
        }
        else {
            TerrainMidlet.account.username = Config.instance.usernameField.getText();
            String RMS_KEY = "caroun";
            String password = "";
            MathUtil.saveString(RMS_KEY, password);
            RMS_KEY = "caropass";
            password = "";
            MathUtil.saveString(RMS_KEY, password);
        }
        ((GameCanvas) null).closeDialog();
        ModeMenu.instance = new ModeMenu();
        ModeMenu.instance.enter();
        if (MenuScreen.instance.items.size() != 0) {
            MenuScreen.instance.onEnter(ModeMenu.instance);
        }
    }

    /**
     * Closes the dialog when the event concerns the local user, then sets hasMessage on every
     * BattleScreen2 slot with that id, not only the first.
     */
    public final void setMessageFlag(int playerId, boolean hasMessage) {
        if (playerId == TerrainMidlet.account.userId) {
            ((GameCanvas) null).closeDialog();
        }
        BattleScreen2 battleScreen = BattleScreen2.instance;
        boolean msgBox = hasMessage;
        int playerId2 = playerId;
        for (int i = 0; i < battleScreen.slots.size(); ++i) {
            GameState gamestate = (GameState) battleScreen.slots
                .elementAt(i);
            if (gamestate.id == playerId2) {
                gamestate.hasMessage = msgBox;
            }
        }
    }

    /**
     * Delivered to the active battle screen: BattleScreen2 shows it through showDamage with 90
     * unless its mode is 7, otherwise BattleScreen adds it; with neither active the message is
     * dropped.
     */
    public final void queueSms(String sender, int id) {
        if (BattleScreen2.instance.isActive()) {
            if (BattleScreen2.mode != 7) {
                BattleScreen2.instance.showDamage(id, sender, 90);
            }
        }
        else if (BattleScreen.instance.isActive()) {
            BattleScreen.instance.addMessage(id, sender);
        }
    }

    /**
     * resetPlayer always runs first. Outside mode 7 the local user gets an OK dialog with the text
     * and other players have their chat cleared; in mode 7 the local user goes to RankListScreen
     * instead.
     */
    public final void onSendResult(int result, String id) {
        BattleScreen2.instance.resetPlayer(result);
        if (BattleScreen2.mode != 7) {
            if (result == TerrainMidlet.account.userId) {
                ((GameCanvas) null).confirmDialog.setContent(id, null, new MenuItem(
                    "OK", new OkAction(this)), null);
                ((GameCanvas) null).activeDialog = ((GameCanvas) null).confirmDialog;
            }
            else {
                PlayerManager.findPlayerById(result).chatTimer = -1;
                PlayerManager.findPlayerById(result).chatText = "";
            }
        }
        else if (result == TerrainMidlet.account.userId) {
            RankListScreen.instance.enter();
        }
        else {
            PlayerManager.findPlayerById(result).chatTimer = -1;
            PlayerManager.findPlayerById(result).chatText = "";
        }
    }

    /**
     * Fills name, stage and items and enters the list with ModeMenu as the screen to return to.
     */
    public final void openComposer(byte res, byte result, Vector text, String id) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        ((GameCanvas) null).closeDialog();
        ItemListScreen.instance.nameText = id;
        ItemListScreen.instance.stage = result;
        ItemListScreen.instance.setItems(res, text);
        ItemListScreen.instance.onEnter(ModeMenu.instance);
    }

    public final void requestSms(String environment, boolean id, String text) {
        if (!id) {
            ((GameCanvas) null).showMessage(Strings.smsUnavailableText());
        }
        else {
            TerrainMidlet.sendSms(environment,
                "sms://" + text,
                new SmsSuccessCallback(this),
                new SmsFailureCallback(this));
        }
    }

    /**
     * Same send path as requestSms without the availability check, using the sent and error
     * callbacks.
     */
    public final void sendSmsTo(String resultCode, String errMsg) {
        TerrainMidlet.sendSms(resultCode, "sms://" + errMsg,
            new SmsSentCallback(this),
            new SmsErrorCallback(this));
    }

    /**
     * Fills the list as kind 2 and enters it over BattleScreen2, BattleScreen or ModeMenu when one
     * of them is current; on any other screen the list is filled but not shown.
     */
    public final void openMessageList(Vector data) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        ((GameCanvas) null).closeDialog();
        ItemListScreen.instance.setItems((byte) 2, data);
        if (((GameCanvas) null).currentScreen == BattleScreen2.instance) {
            ItemListScreen.instance.onEnter(BattleScreen2.instance);
        }
        else if (((GameCanvas) null).currentScreen == BattleScreen.instance) {
            ItemListScreen.instance.onEnter(BattleScreen.instance);
        }
        else if (((GameCanvas) null).currentScreen == ModeMenu.instance) {
            ItemListScreen.instance.onEnter(ModeMenu.instance);
        }
    }

    /**
     * Like openMessageList but fills invites, and only BattleScreen2 or ModeMenu can be the
     * previous screen.
     */
    public static void openOutbox(Vector list) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        ((GameCanvas) null).closeDialog();
        ItemListScreen.instance.setInvites(list);
        if (((GameCanvas) null).currentScreen == BattleScreen2.instance) {
            ItemListScreen.instance.onEnter(BattleScreen2.instance);
        }
        else if (((GameCanvas) null).currentScreen == ModeMenu.instance) {
            ItemListScreen.instance.onEnter(ModeMenu.instance);
        }
    }

    /**
     * Every result whose name equals the search field exactly gets a notice and a request through
     * NetSender, so equal names send several requests; other results are skipped silently and only
     * an empty vector shows the no-match text.
     */
    public final void reportMatchingMessages(Vector result) {
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); ++i) {
                GameState gamestate = (GameState) result.elementAt(i);
                if (gamestate.name.equals(((GameCanvas) null).searchForm.nameField
                    .getText())) {
                    ((GameCanvas) null).showNotice(
                        (new StringBuffer(String.valueOf(Strings
                            .matchFoundPrefix()))).append(" ").append(
                            gamestate.name)
                            .append(" ").append(
                            Strings.matchFoundSuffix())
                            .toString());
                    NetSender.getInstance().sendRequest(gamestate.id);
                }
            }

        }
        else {
            ((GameCanvas) null).showMessage(Strings.noMatchText());
        }
    }

    /**
     * Result 0 reports success and reloads the list when ItemListScreen is shown in mode 2; 2
     * means rejected and any other value failed. Creating the screen first gives the identity
     * check an instance to compare.
     */
    public final void onResultCode(byte result) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        if (result == 0) {
            ((GameCanvas) null).showMessage(Strings.resultOkText());
            if (((GameCanvas) null).currentScreen == ItemListScreen.instance
                && ItemListScreen.instance.mode == 2) {
                NetSender.getInstance().requestList();
            }
        }
        else {
            if (result == 2) {
                ((GameCanvas) null)
                    .showMessage(Strings.resultRejectedText());
            }
            else {
                ((GameCanvas) null).showMessage(Strings.resultFailedText());
            }
        }
    }

    /**
     * The badge counts only entries arriving while MenuScreen is not shown. New entries go to the
     * front, and the limit is 40 px per entry minus screenHeight - 100, e.g. 12 entries on a 320
     * px screen give 260.
     */
    public final void addNotification(Entry entry) {
        if (((GameCanvas) null).currentScreen != MenuScreen.instance) {
            ((GameCanvas) null).notificationBadge.count++;
            ((GameCanvas) null).notificationBadge.refresh();
        }
        MenuScreen.instance.items.insertElementAt(entry, 0);
        MenuScreen.instance.maxScroll = MenuScreen.instance.items
            .size()
            * 40 - (((GameCanvas) null).screenHeight - 100);
    }

    /**
     * Creates BatchSender on first use, then fills and enters it.
     */
    public final void openRequestList(Vector v) {
        ((GameCanvas) null).closeDialog();
        if (BatchSender.instance == null) {
            BatchSender.instance = new BatchSender();
        }
        BatchSender.instance.setItems(v);
        BatchSender.instance.enter();
    }

    public final void showInputForm(String title) {
            ((GameCanvas) null).inputForm.setTitle(title);
            ((GameCanvas) null).inputForm.show();
    }

    public final void showAlert(String result) {
        ((GameCanvas) null)
            .showMessage(result);
    }

    /**
     * The first and second dialog slots run the same DownloadAction for dest; the third cancels.
     */
    public final void confirmDownload(String text, String dest) {
        DownloadAction download = new DownloadAction(this, dest);

        ((GameCanvas) null).confirmDialog.setContent(text,
                new MenuItem("Download", download),
                new MenuItem("", download),
                new MenuItem(Strings.cancelLabel(), new DownloadCancelAction(this)));
        ((GameCanvas) null).activeDialog = ((GameCanvas) null).confirmDialog;

    }

    /**
     * The prompt dialog offers PromptAction with len and message in the first two slots and a
     * cancel action in the third, replacing whatever dialog was active.
     */
    public final void confirmPrompt(String pending, String message, byte len) {
        if (TerrainMidlet.account != null && TerrainMidlet.account.username != null) {
            Fonts.replace(message, "@username",
                TerrainMidlet.account.username);
        }
        PromptAction prompt = new PromptAction(this, len, message);

        ((GameCanvas) null).confirmDialog.setContent(pending,
            new MenuItem("OK", prompt),
            new MenuItem("", prompt),
            new MenuItem(Strings.promptCancelLabel(), new PromptCancelAction(this)));
        ((GameCanvas) null).activeDialog = ((GameCanvas) null).confirmDialog;
    }

    public final void showWarning(String message) {
        ((GameCanvas) null).showMessage(message);

    }

    /**
     * Closes the dialog before BattleScreen2 swaps the player's slot.
     */
    public final void onCodeAction(int playerId, byte slot) {
        ((GameCanvas) null).closeDialog();
        BattleScreen2.instance.swapSlot(playerId, slot);
    }

    /**
     * Fills the list as kind 5 with listType as stage and enters it with ItemScreen.detailScreen
     * as the screen to return to.
     */
    public final void openSendList(byte listType, Vector items) {
        if (ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
        }
        ((GameCanvas) null).closeDialog();
        ItemListScreen.instance.stage = listType;
        ItemListScreen.instance.setItems((byte) 5, items);
        ItemListScreen.instance.onEnter(ItemScreen.detailScreen);
    }

    /**
     * A delivered icon is applied only to the screen currently shown; icons arriving for another
     * screen are dropped, and ItemScreen simply draws rows without one. The list screen takes the
     * first entry with that id, the detail screen sets detailItem whatever the id, ItemListScreen
     * and BattleScreen2 update every entry whose iconId matches, and AchievementScreen takes it
     * directly.
     */
    public static void setIconImage(short itemId, Image img) {
    	
        ListEntry entry;

    	
        if (((GameCanvas) null).currentScreen == ItemScreen.listScreen) {
            ItemScreen is = ItemScreen.listScreen;
            int itemId2 = itemId;
            ListEntry entry2 = null;
            for (int i2 = 0; i2 < is.items.size(); ++i2) {
                entry = (ListEntry) is.items.elementAt(i2);
                if (entry.id != itemId2) {
                    continue;
                }
                entry2 = entry;
                break;
            }
            if (entry2 != null) {
                entry2.icon = img;
            }
        }
        if (((GameCanvas) null).currentScreen == ItemScreen.detailScreen) {
            ItemScreen is = ItemScreen.detailScreen;
            is.detailItem.icon = img;
        }
        if (((GameCanvas) null).currentScreen == ItemListScreen.instance) {
            ItemListScreen il = ItemListScreen.instance;
            Image img2 = img;
            int itemId2 = itemId;
            for (int i2 = 0; i2 < il.items.size(); ++i2) {
                GameState gamestate = (GameState) il.items
                    .elementAt(i2);
                if (gamestate.iconId != itemId2) {
                    continue;
                }
                gamestate.icon = img2;
            }
        }
        if (((GameCanvas) null).currentScreen == BattleScreen2.instance) {
            BattleScreen2 is = BattleScreen2.instance;
            Image img2 = img;
            int itemId2 = itemId;
            for (int i2 = 0; i2 < is.slots.size(); ++i2) {
                GameState gamestate = (GameState) is.slots
                    .elementAt(i2);
                if (gamestate.iconId != itemId2) {
                    continue;
                }
                gamestate.icon = img2;
            }

        }
        if (((GameCanvas) null).currentScreen == AchievementScreen.instance) {
            AchievementScreen.instance.icon = img;
        }
    }

    public static void cinitclone() {}

    /**
     * Forgets the singleton and the fetched flag, so the next fetchServerList downloads again.
     */
    public static void clears() {
        instance = null;
        serverListLoaded = false;
    }

    static {
        // On class load, registers the class with Static under its id and runs cinitclone.
        Static.regClass(56);
        cinitclone();
    }



}
