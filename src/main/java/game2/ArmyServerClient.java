/*
 * Handles server callbacks by turning server events into UI changes: dialogs, popups, list screens
 * and per-player slot updates. One shared instance is built lazily. fetchServerList downloads a
 * "host:port" text over HTTP once per session, caches it in a record store that readCachedAddress
 * reads back, and hands it to NetworkManager to connect. Most list handlers create ItemListScreen2
 * on first use, close the open dialog, fill the screen, and enter it with a return screen chosen
 * from GameCanvas.currentScreen. clears resets the static state, so the next getInstance builds a
 * fresh object and the next fetch downloads again.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import lib.Connector;

public final class ArmyServerClient implements ServerCallback {
   /**
    * Built on the first getInstance call and dropped by clears.
    */
   private static ArmyServerClient instance;
   /**
    * Static guard for fetchServerList. It is set only after a download has been parsed and connect
    * has returned, so every failed attempt is retried on the next call.
    */
   private static boolean fetched = false;

   static {
      Static.regClass(56);
      cinitclone();
   }

   /**
    * There is no locking. The first call creates the instance, and later calls return it until
    * clears nulls it.
    */
   public static ArmyServerClient getInstance() {
      if (instance == null) {
         instance = new ArmyServerClient();
      }

      return instance;
   }

   /**
    * Opens the store named "vt" plus name without creating it and reads record 1. A missing store,
    * a missing record or any other exception gives null, which callers treat as "nothing cached".
    */
   private static byte[] readRecord(String name) {
      try {
         RecordStore rs = lib.RecordStore.dpenRecordStore("vt" + name, false);
         byte[] data = rs.getRecord(1);
         rs.closeRecordStore();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Decodes with the platform default charset, the same one text.getBytes uses when
    * fetchServerList saves the record. Returns null if nothing was ever cached.
    */
   public static String readCachedAddress() {
      byte[] data = readRecord("ARMY2");
      return data == null ? null : new String(data);
   }

   /**
    * After one success, no further request is made. The server-list dialog at the end is always
    * shown, even when the request fails, because every exception here is swallowed.
    */
   public final void fetchServerList() {
      if (!fetched) {
         try {
            HttpConnection hc = (HttpConnection)Connector.open("http://203.0.113.10/srvip/army2.txt");
            hc.setRequestMethod("GET");
            hc.setRequestProperty("Content-Type", "//text plain");
            hc.setRequestProperty("Connection", "close");
            // Any status other than 200 skips parsing and caching, so fetched stays false.
            if (hc.getResponseCode() == 200) {
               InputStream is = hc.openInputStream();
               String text = "";
               int len;
               // A length of -1 means the server sent no length. That branch reads byte by byte
               // until end of stream. Otherwise the body is read in 512-byte chunks, each capped
               // at the bytes still due, and reading stops early if the stream ends. For a length
               // of 700, the reads are 512 and then 188.
               if ((len = (int)hc.getLength()) != -1) {
                  ByteArrayOutputStream received = new ByteArrayOutputStream();
                  byte[] chunk = new byte[512];
                  int total = 0;
                  int n;
                  while (total < len && (n = is.read(chunk, 0, Math.min(chunk.length, len - total))) != -1) {
                     received.write(chunk, 0, n);
                     total += n;
                  }

                  text = new String(received.toByteArray());
               } else {
                  ByteArrayOutputStream received = new ByteArrayOutputStream();
                  int b;
                  while ((b = is.read()) != -1) {
                     received.write(b);
                  }

                  text = new String(received.toByteArray());
               }

               String recordName = "ARMY2";

               // A failure while caching is ignored; parsing and connecting still go ahead.
               try {
                  RecordStore rs = lib.RecordStore.dpenRecordStore("vt" + recordName, true);
                  byte[] data = text.getBytes();
                  // The store keeps a single record. Record 1 is overwritten when it exists;
                  // otherwise the text is added as the first record of the new store, which
                  // readRecord later reads as id 1.
                  if (rs.getNumRecords() > 0) {
                     rs.setRecord(1, data, 0, data.length);
                  } else {
                     rs.addRecord(data, 0, data.length);
                  }

                  rs.closeRecordStore();
               } catch (Exception ignored) {
               }

               // the response has the form host:port
               int colonIdx = text.indexOf(":");
               // For "abc:9000", host is "abc" and port is 9000. With no colon, indexOf gives -1
               // and substring throws. Any character after the port digits, such as a trailing
               // newline, makes parseInt throw. Both exceptions end in the outer catch with
               // fetched still false.
               String host = text.substring(0, colonIdx);
               String port = text.substring(colonIdx + 1);
               NetworkManager.getInstance().connect(host, Integer.parseInt(port));
               fetched = true;
            }
         } catch (Exception ignored) {
         }
      }

      GameCanvas.showDialog(Strings.serverListText());
   }

   public final void showNotice() {
      GameCanvas.showNotice(Strings.waitText());
   }

   /**
    * Runs on disconnect. When an equipment screen exists, it empties both the shared equipment
    * list and that screen's own list, then returns to login. LoginScreen.instance must already
    * exist.
    */
   public final void reset() {
      GameCanvas.showDialog(Strings.disconnectedText());
      if (EquipScreen2.instance != null) {
         EquipScreen2.allEquips.removeAllElements();
         EquipScreen2.instance.equips.removeAllElements();
      }

      LoginScreen.instance.enter();
   }

   public final void showText(String text) {
      GameCanvas.showDialog(text);
   }

   /**
    * In remember mode 1, the typed username and password are stored under the "caroun" and
    * "caropass" keys. In any other mode, both keys are blanked. The in-memory username is updated
    * either way. A new MainMenu is then built and entered, and if ItemMenu holds any history
    * entries, ItemMenu is shown on top of it with the main menu as its return screen.
    */
   public final void saveCredentials() {
      if (LoginScreen.rememberMode == 1) {
         TerrainMidlet.currentUser.username = LoginScreen.instance.usernameField.getText();
         GameUtil.saveSetting("caroun", LoginScreen.instance.usernameField.getText());
         GameUtil.saveSetting("caropass", LoginScreen.instance.passwordField.getText());
      } else {
         TerrainMidlet.currentUser.username = LoginScreen.instance.usernameField.getText();
         GameUtil.saveSetting("caroun", "");
         GameUtil.saveSetting("caropass", "");
      }

      GameCanvas.closeDialog();
      MainMenu.instance = new MainMenu();
      MainMenu.instance.enter();
      if (ItemMenu.instance.items.size() != 0) {
         ItemMenu.instance.enterScreen(MainMenu.instance);
      }

   }

   /**
    * Every slot whose id matches gets the flag, so duplicate ids are all updated. The dialog is
    * closed only when the id is the local user's. BattleScreen2.instance must exist.
    */
   public final void setUnitFlag(int playerId, boolean active) {
      if (playerId == TerrainMidlet.currentUser.userId) {
         GameCanvas.closeDialog();
      }

      BattleScreen2 battle = BattleScreen2.instance;
      for (int i = 0; i < battle.slots.size(); ++i) {
         PlayerState player = (PlayerState)battle.slots.elementAt(i);
         if (player.id == playerId) {
            player.active = active;
         }
      }
   }

   /**
    * When BattleScreen2 is showing, text appears as floating text in every mode except 7, where it
    * is dropped. When BattleScreen is showing instead, the text is added to its message list. If
    * neither screen is showing, the text is discarded.
    */
   public final void sendToChannel(String text, int channel) {
      if (BattleScreen2.instance.isShowing()) {
         if (BattleScreen2.mode != 7) {
            BattleScreen2.instance.showFloatText(channel, text, 90);
         }
      } else if (BattleScreen.instance.isShowing()) {
         BattleScreen.instance.addMessage(channel, text);
      }
   }

   /**
    * The slot is always cleared first. For the local user, the result is an OK popup, or in mode 7
    * the rank list screen. For anyone else, the player's state becomes -1 and the status text is
    * blanked, which relies on getPlayerById finding the id.
    */
   public final void handlePlayerError(int playerId, String errorText) {
      BattleScreen2.instance.clearSlot(playerId);
      if (BattleScreen2.mode != 7) {
         if (playerId == TerrainMidlet.currentUser.userId) {
            GameCanvas.popup.open(errorText, null, new MenuItem("OK", new OkAction(this)), null);
            GameCanvas.activeDialog = GameCanvas.popup;
         } else {
            PlayerList.getPlayerById(playerId).state = -1;
            PlayerList.getPlayerById(playerId).statusText = "";
         }
      } else if (playerId == TerrainMidlet.currentUser.userId) {
         RankListScreen.instance.enter();
      } else {
         PlayerList.getPlayerById(playerId).state = -1;
         PlayerList.getPlayerById(playerId).statusText = "";
      }

   }

   /**
    * Always opens list type 5, and Close returns to the level detail screen.
    */
   public final void openTeam(byte kind, Vector items) {
      if (ItemListScreen2.instance == null) {
         ItemListScreen2.instance = new ItemListScreen2();
      }

      GameCanvas.closeDialog();
      ItemListScreen2.instance.page = kind;
      ItemListScreen2.instance.open(5, items);
      ItemListScreen2.instance.enterScreen(LevelListScreen.detailScreen);
   }

   /**
    * Same as openTeam except that the list type is supplied, the label is stored as playerName,
    * and Close returns to the main menu.
    */
   public final void openPanel(byte type, byte kind, Vector items, String label) {
      if (ItemListScreen2.instance == null) {
         ItemListScreen2.instance = new ItemListScreen2();
      }

      GameCanvas.closeDialog();
      ItemListScreen2.instance.playerName = label;
      ItemListScreen2.instance.page = kind;
      ItemListScreen2.instance.open(type, items);
      ItemListScreen2.instance.enterScreen(MainMenu.instance);
   }

   public final void sendSms(String body, boolean confirmed, String destination) {
      if (!confirmed) {
         GameCanvas.showDialog(Strings.smsDeclinedText());
      } else {
         TerrainMidlet.sendSms(body, "sms://" + destination, new SmsSentAction(this), new SmsFailAction(this));
      }

   }

   /**
    * Sends with no confirmation check, using a separate pair of success and failure actions from
    * sendSms.
    */
   public final void sendSmsDirect(String body, String destination) {
      TerrainMidlet.sendSms(body, "sms://" + destination, new SmsOkAction(this), new SmsFailAction2(this));
   }

   /**
    * Opens list type 2. Only BattleScreen2, BattleScreen or MainMenu can be the return screen;
    * from any other current screen the list is filled but not entered.
    */
   public final void showList(Vector items) {
      if (ItemListScreen2.instance == null) {
         ItemListScreen2.instance = new ItemListScreen2();
      }

      GameCanvas.closeDialog();
      ItemListScreen2.instance.open(2, items);
      if (GameCanvas.currentScreen == BattleScreen2.instance) {
         ItemListScreen2.instance.enterScreen(BattleScreen2.instance);
      } else if (GameCanvas.currentScreen == BattleScreen.instance) {
         ItemListScreen2.instance.enterScreen(BattleScreen.instance);
      } else if (GameCanvas.currentScreen == MainMenu.instance) {
         ItemListScreen2.instance.enterScreen(MainMenu.instance);
      }

   }

   /**
    * Trade variant of showList. Only BattleScreen2 or MainMenu can be the return screen.
    */
   public static void showQueuedList(Vector items) {
      if (ItemListScreen2.instance == null) {
         ItemListScreen2.instance = new ItemListScreen2();
      }

      GameCanvas.closeDialog();
      ItemListScreen2.instance.openTrade(items);
      if (GameCanvas.currentScreen == BattleScreen2.instance) {
         ItemListScreen2.instance.enterScreen(BattleScreen2.instance);
      } else if (GameCanvas.currentScreen == MainMenu.instance) {
         ItemListScreen2.instance.enterScreen(MainMenu.instance);
      }

   }

   /**
    * Each entry whose name exactly equals the input dialog's text gets a notice and a player-info
    * request by id. A non-empty vector with no match shows nothing, while an empty vector shows
    * the no-match dialog.
    */
   public final void notifyKicks(Vector kicks) {
      if (kicks.size() > 0) {
         for(int i = 0; i < kicks.size(); ++i) {
            PlayerState player = (PlayerState)kicks.elementAt(i);
            if (player.name.equals(GameCanvas.inputDialog.textField.getText())) {
               GameCanvas.showNotice(String.valueOf(Strings.matchPrefix()) + " " + player.name + " " + Strings.matchSuffix());
               NetworkClient.getInstance().requestPlayerInfo(player.id);
            }
         }
      } else {
         GameCanvas.showDialog(Strings.noMatchText());
      }

   }

   /**
    * The screen is created first so the mode check below never reads a null instance. Code 0 means
    * success, and when list mode 2 is on screen the list is requested again to refresh it. Code 2
    * means rejected, and every other code means failure.
    */
   public final void handleResult(byte resultCode) {
      if (ItemListScreen2.instance == null) {
         ItemListScreen2.instance = new ItemListScreen2();
      }

      if (resultCode == 0) {
         GameCanvas.showDialog(Strings.successText());
         if (GameCanvas.currentScreen == ItemListScreen2.instance && ItemListScreen2.instance.mode == 2) {
            NetworkClient.getInstance().requestList();
         }
      } else if (resultCode == 2) {
         GameCanvas.showDialog(Strings.rejectedText());
      } else {
         GameCanvas.showDialog(Strings.failureText());
      }

   }

   /**
    * The badge counter goes up only when the item menu is not the current screen. New entries go
    * to index 0, so the newest comes first.
    */
   public final void insertHistory(HistoryEntry entry) {
      if (GameCanvas.currentScreen != ItemMenu.instance) {
         GameCanvas.notifier.count++;
         GameCanvas.notifier.update();
      }

      ItemMenu.instance.items.insertElementAt(entry, 0);
      // Rows are 40 pixels tall. With 10 entries and a 320-pixel screen, the limit is 400 - 220 =
      // 180. It goes negative when every row fits.
      ItemMenu.instance.maxScroll = ItemMenu.instance.items.size() * 40 - (GameCanvas.screenHeight - 100);
   }

   public final void openInbox(Vector items) {
      GameCanvas.closeDialog();
      if (InboxScreen.instance == null) {
         InboxScreen.instance = new InboxScreen();
      }

      InboxScreen.instance.setItems(items);
      InboxScreen.instance.enter();
   }

   public final void showMessage(String text) {
      GameCanvas.messageBox.setText(text);
      GameCanvas.messageBox.show();
   }

   public final void showStatus(String text) {
      GameCanvas.showDialog(text);
   }

   /**
    * The first two menu items share one DownloadAction, and the second has an empty label.
    */
   public final void showDownloadDialog(String text, String url) {
      DownloadAction dlAct = new DownloadAction(this, url);
      GameCanvas.popup.open(text, new MenuItem("Download", dlAct), new MenuItem("", dlAct), new MenuItem(Strings.cancelLabel(), new DownloadCancelAction(this)));
      GameCanvas.activeDialog = GameCanvas.popup;
   }

   public final void showConfirmDialog(String text, String url, byte actionType) {
      if (TerrainMidlet.currentUser != null && TerrainMidlet.currentUser.username != null) {
         url = TextRenderer.replace(url, "@username", TerrainMidlet.currentUser.username);
      }

      ConfirmAction confAct = new ConfirmAction(this, actionType, url);
      GameCanvas.popup.open(text, new MenuItem("OK", confAct), new MenuItem("", confAct), new MenuItem(Strings.skipLabel(), new CancelAction(this)));
      GameCanvas.activeDialog = GameCanvas.popup;
   }

   public final void showWarning(String text) {
      GameCanvas.showDialog(text);
   }

   public final void applyOption(int optionId, byte value) {
      GameCanvas.closeDialog();
      BattleScreen2.instance.setOption(optionId, value);
   }

   /**
    * Sends an arriving image to whichever screen is current; images for screens that are not
    * showing are dropped. The level list matches only the first LevelInfo whose id equals
    * playerId. The detail screen takes the image whatever its id. ItemListScreen2 and
    * BattleScreen2 update every entry with a matching avatarId, and AchievementScreen always takes
    * it.
    */
   public static void setPortrait(short playerId, Image portrait) {
      int i;
      if (GameCanvas.currentScreen == LevelListScreen.listScreen) {
         LevelInfo found = null;

         for(i = 0; i < LevelListScreen.listScreen.levels.size(); ++i) {
            LevelInfo levelInfo = (LevelInfo)LevelListScreen.listScreen.levels.elementAt(i);
            if (levelInfo.id == playerId) {
               found = levelInfo;
               break;
            }
         }

         if (found != null) {
            found.icon = portrait;
         }
      }

      if (GameCanvas.currentScreen == LevelListScreen.detailScreen) {
         LevelListScreen.detailScreen.selectedLevel.icon = portrait;
      }

      PlayerState info;
      if (GameCanvas.currentScreen == ItemListScreen2.instance) {
         for(i = 0; i < ItemListScreen2.instance.items.size(); ++i) {
            info = (PlayerState)ItemListScreen2.instance.items.elementAt(i);
            if (info.avatarId == playerId) {
               info.avatar = portrait;
            }
         }
      }

      if (GameCanvas.currentScreen == BattleScreen2.instance) {
         for(i = 0; i < BattleScreen2.instance.slots.size(); ++i) {
            info = (PlayerState)BattleScreen2.instance.slots.elementAt(i);
            if (info.avatarId == playerId) {
               info.avatar = portrait;
            }
         }
      }

      if (GameCanvas.currentScreen == AchievementScreen.instance) {
         AchievementScreen.instance.avatar = portrait;
      }

   }

   public static void cinitclone() {
   }

   /**
    * After this call, getInstance builds a new object and fetchServerList downloads again.
    */
   public static void clears(){
       instance = null;
       fetched = false;
   }
}
