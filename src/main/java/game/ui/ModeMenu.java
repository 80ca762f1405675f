/*
 * Runs the main hub menu: a list of up to three levels (main items, a submenu, a mode list) drawn
 * inside a frame that animates open and shut. Keys, drags and taps move the selection. Confirming
 * starts a close animation, and update acts on the choice only once the frame has shrunk: it
 * descends through setMenu, sends a request through NetSender while the menu stays suspended
 * behind a dialog, or opens another screen. The menu level and parent row are static and shared by
 * update, paint and input. initMenuTexts must fill mainItems and subMenus before construction,
 * because setMenu reads them.
 */
package game.ui;

import b.coreLG.GameCanvas;
import b.coreLG.TerrainMidlet;

import java.io.PrintStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class ModeMenu extends BaseScreen {
   public static ModeMenu instance;
   /**
    * Highlighted row in the current list, from 0 to itemX.length - 1.
    */
   private int selected = 0;
   /**
    * Row positions in mainItems, assigned by initMenuTexts; a position the chosen mode does not
    * assign stays 0.
    */
   private static byte shopMenuItem;
   public static byte linkItem;
   private static byte requestItem;
   private static byte groupItem;
   private static byte personalMenuItem;
   private static byte infoItem;
   public static byte downloadItem;
   public static String eventTitle;
   public static String message;
   public static String messageTitle;
   /**
    * frameY is the frame's top edge; frameHeight animates between 38 and frameMaxHeight.
    */
   private int frameY;
   private int frameHeight;
   private int frameMaxHeight;
   /**
    * Level-1 lists are stored at the index of their main-menu row; slot 6 holds the level-2 list
    * opened from row 0.
    */
   public static String[][] subMenus;
   /**
    * 0 is the main list, 1 a submenu, 2 a mode list.
    */
   private static int currentMenu;
   /**
    * Main-menu row whose submenu is open; setMenu changes it only when entering level 1.
    */
   private static int parentIndex;
   public static boolean listRequested;
   public static String[] mainItems;
   /**
    * One centre x per row; its length is the row count that layout, scrolling, input and paint
    * use.
    */
   private static int[] itemX;
   private MenuItem subMenuRightItem;
   private MenuItem mainRightItem;
   private int rowHeight;
   private int listY;
   private int visibleRows;
   /**
    * Shared offset and step for the back-and-forth scrolling of labels that are too wide.
    */
   private ScrollState marquee = new ScrollState(0, 1);
   private boolean closing = false;
   private boolean opening = false;
   private boolean confirmed;
   /**
    * While true, paint skips the frame and list, and a finished close does not reopen the menu.
    */
   public boolean suspended;
   public static boolean trainingMode;
   /**
    * scrollY eases toward targetScroll in smoothScroll; scrollRemainder keeps the fractional part
    * in sixteenths.
    */
   private int targetScroll;
   private int scrollY;
   private int scrollRemainder;
   private int scrollDelta;
   private int maxScroll;
   private int clipHeight;
   private int menuWidth;
   /**
    * scrollY at the moment a drag begins; each drag offset is measured from it.
    */
   private int dragStartScroll = 0;
   private boolean dragging = false;

   static {
      Static.regClass(18);
      cinitclone();
   }

   /**
    * clears sets subMenus to null, so this must run again before initMenuTexts can store the
    * lists.
    */
   public static void cinitclone() {
      eventTitle = "S\u1ef0 KI\u1ec6N";
      subMenus = new String[8][];
      trainingMode = false;
   }

   /**
    * Mode 1 swaps the link row for a blank-labelled row used as downloadItem; any other mode
    * leaves mainItems as it was.
    */
   public static void initMenuTexts(int mode) {
      if(mode == 0) {
         shopMenuItem = 1;
         linkItem = 2;
         requestItem = 3;
         groupItem = 4;
         personalMenuItem = 5;
         infoItem = 6;
         mainItems = new String[]{Strings.playLabel(), Strings.shopLabel(), Strings.linkLabel(), Strings.requestLabel(), Strings.groupLabel(), Strings.personalLabel(), Strings.infoLabel()};
      }

      if(mode == 1) {
         shopMenuItem = 1;
         downloadItem = 2;
         requestItem = 3;
         groupItem = 4;
         personalMenuItem = 5;
         infoItem = 6;
         mainItems = new String[]{Strings.playLabel(), Strings.shopLabel(), "", Strings.requestLabel(), Strings.groupLabel(), Strings.personalLabel(), Strings.infoLabel()};
      }

      subMenus[0] = new String[]{Strings.versusLabel(), Strings.quickPlayLabel(), Strings.upgradeLabel(), Strings.listLabel(), Strings.equipLabel(), Strings.trainingLabel(), Strings.lobbyLabel()};
      // This depends on personalMenuItem being assigned above, so the personal list is stored at
      // that row's index.
      subMenus[personalMenuItem] = new String[]{Strings.personalModesLabel(), Strings.personalRequestLabel(), Strings.itemsLabel(), Strings.missionsLabel(), "B\u1ea2N TH\u00c2N", Strings.menuScreenLabel(), Strings.changeValueLabel()};
      subMenus[6] = new String[]{Strings.modeDefaultLabel(), Strings.modeBasicLabel(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Strings.modeExtraLabel()};
      subMenus[shopMenuItem] = new String[]{Strings.shopItemsLabel(), Strings.shopListLabel(), Strings.shopFilterLabel(), Strings.shopSearchLabel()};
   }

   /**
    * setMenu runs before rowHeight and listY are set, so its scroll values come from zeros; enter
    * recomputes them through layout and updateScrollLimit.
    */
   public ModeMenu() {
      currentMenu = 0;
      parentIndex = 0;
      this.setMenu(currentMenu, parentIndex);
      MenuSelectAction selectAction = new MenuSelectAction(this);
      this.subMenuRightItem = new MenuItem(Strings.backLabel(), new SubMenuBackAction(this));
      this.mainRightItem = new MenuItem(Strings.shopCommandLabel(), new ShopCallback(this));
      this.leftItem = new MenuItem(Strings.selectLabel(), selectAction);
      // The centre command shares the select action, so either key confirms the highlighted row.
      this.centerItem = new MenuItem("", selectAction);
      this.rightItem = this.mainRightItem;
      Player player = TerrainMidlet.player;
      player.refreshSprites();
      if(TerrainMidlet.altSkin[player.characterIndex]) {
         player.refreshAltSprites();
      }

      this.commandsVisible = true;
      if(GameCanvas.largeScreen) {
         this.rowHeight = 32;
      } else {
         this.rowHeight = 20;
      }
   }

   private void layout() {
      // Example on a small screen 208 high: listY is 94 and frameY is 69.
      this.listY = GameCanvas.largeScreen?80:(GameCanvas.height >> 1) - 10;
      this.frameY = this.listY - 25;
      // Example: an areaHeight of 180 with 20-pixel rows gives 8 rows; a 7-row list caps this at
      // 7, and the frame height 7*20+35 = 175 is then capped at 154.
      this.visibleRows = (GameCanvas.areaHeight - 20) / this.rowHeight;
      if(GameCanvas.largeScreen) {
         this.visibleRows = (GameCanvas.height - this.listY - BaseScreen.commandBarHeight - 10) / this.rowHeight;
      }

      if(this.visibleRows >= itemX.length) {
         this.visibleRows = itemX.length;
      }

      this.frameMaxHeight = this.visibleRows * this.rowHeight + 35;
      if(this.frameMaxHeight > (GameCanvas.largeScreen?GameCanvas.height - BaseScreen.commandBarHeight + 15 - this.listY:154)) {
         this.frameMaxHeight = GameCanvas.largeScreen?GameCanvas.height - BaseScreen.commandBarHeight + 15 - this.listY:154;
      }
   }

   public final void enter() {
      Config.inMenu = true;
      this.suspended = false;
      // layout must come first because updateScrollLimit reads listY and the row count.
      this.layout();
      this.updateScrollLimit();
      super.enter();
   }

   /**
    * Reallocates itemX for the new list and centres every row. Level 0 reselects the parent row
    * and restores the shop command; level 1 resets to row 0 and shows the back command. Level 2
    * keeps the selection, scroll target and right command as they were.
    */
   private void setMenu(int menu, int parent) {
      if(menu == 0) {
         itemX = new int[mainItems.length];
      } else if(menu == 1) {
         itemX = new int[subMenus[parent].length];
      } else if(menu == 2) {
         itemX = new int[subMenus[parent].length];
      }

      currentMenu = menu;

      for(int index = 0; index < itemX.length; ++index) {
         itemX[index] = GameCanvas.width >> 1;
      }

      if(menu == 0) {
         this.selected = parent;
         this.clampScroll(parent, itemX.length);
         this.rightItem = this.mainRightItem;
      } else if(menu == 1) {
         parentIndex = parent;
         this.selected = 0;
         // Two extra rows are passed in the count, which raises the upper limit that clampScroll
         // applies.
         this.clampScroll(0, itemX.length + 2);
         this.rightItem = this.subMenuRightItem;
      }

      int offset = GameCanvas.largeScreen?5:0;
      // Example with listY 94, seven 20-pixel rows, height 208 and a 20-pixel command bar: 94 +
      // 140 - 158 gives a maxScroll of 76.
      this.maxScroll = this.listY + itemX.length * this.rowHeight - (GameCanvas.height - BaseScreen.commandBarHeight - 30 - (byte)offset);
   }

   /**
    * Apart from recomputing maxScroll, this unsuspends the menu and restarts the open animation
    * from a 50-pixel frame; dialog callbacks call it to bring the menu back.
    */
   public final void updateScrollLimit() {
      this.suspended = false;
      this.opening = true;
      this.frameHeight = 50;
      int offset = GameCanvas.largeScreen?5:0;
      this.maxScroll = this.listY + itemX.length * this.rowHeight - (GameCanvas.height - BaseScreen.commandBarHeight - 30 - (byte)offset);
   }

   /**
    * With confirm true, update acts on the selection once the close finishes; with false, it
    * returns one level up.
    */
   public final void beginClose(boolean confirm) {
      this.suspended = false;
      this.closing = true;
      this.confirmed = confirm;
   }

   public final void update() {
      // The camera and backgrounds advance every frame, even while the menu is suspended or
      // animating.
      Camera2.camX += 3;
      BattleScreen.terrainEffects.update();
      this.smoothScroll();
      ScrollBackground.update();
      ScrollBackground.updateClouds();
      if(this.opening) {
         // The cap stays in effect until layout runs again, so at most six rows show once the
         // frame has opened.
         if(this.visibleRows > 6) {
            this.visibleRows = 6;
         }

         int maxClip = this.visibleRows * this.rowHeight;
         // Example: a frameMaxHeight of 154 grows the frame by 38 per tick, 50, 88, 126, then 164,
         // which clamps to 154 and ends opening after three ticks.
         this.frameHeight += this.frameMaxHeight / 4;
         this.clipHeight = this.frameHeight - 30;
         if(this.clipHeight > maxClip) {
            this.clipHeight = maxClip;
         }

         if(this.frameHeight > this.frameMaxHeight) {
            this.frameHeight = this.frameMaxHeight;
            this.clipHeight = maxClip;
            this.opening = false;
         }
      }

      if(this.closing) {
         // Example: from 154 the frame shrinks by 38 per tick, 116, 78, 40, then 2, which is below
         // 38, so the choice is handled on the fourth tick.
         this.frameHeight -= this.frameMaxHeight / 4;
         this.clipHeight = this.frameHeight - 30;
         // Rows are hidden once fewer than 40 pixels would show, so partial rows do not flash
         // during the close.
         if(this.clipHeight < 40) {
            this.clipHeight = 0;
         }

         if(this.frameHeight < 38) {
            this.frameHeight = 38;
            this.clipHeight = 0;
            if(this.confirmed) {
               PrintStream out = System.out;
               new StringBuffer("[hq] currMenu= ").append(currentMenu).append(" select= ").append(this.selected);
               // Row 0, the shop row and the personal row descend into their submenu; every other
               // row sets suspended so the menu stays hidden until a callback calls
               // updateScrollLimit.
               if(currentMenu == 0) {
                  if(this.selected == 0) {
                     this.suspended = false;
                     this.setMenu(1, this.selected);
                  } else if(this.selected == shopMenuItem) {
                     this.suspended = false;
                     this.setMenu(1, this.selected);
                  } else if(this.selected == requestItem) {
                     this.suspended = true;
                     NetSender.getInstance().sendJoinRequest((byte)0, "");
                     GameCanvas.showLoading(Strings.waitingText());
                  } else if(this.selected == downloadItem) {
                     DownloadScreen.instance.enter();
                  } else if(this.selected == linkItem) {
                     this.suspended = true;
                     GameCanvas.showMessage(Strings.linkMessage(), new LinkAction(this));
                  } else if(this.selected == groupItem) {
                     this.suspended = true;
                     Player player = TerrainMidlet.player;
                     // A player already in a group requests that group directly; otherwise a
                     // confirm dialog asks first.
                     if(player.groupId > 0) {
                        NetSender.getInstance().sendGroupRequest(player.groupId);
                        ItemScreen.loaded = true;
                     } else {
                        GameCanvas.showConfirm(Strings.groupMessage(), new GroupLinkAction(this));
                     }
                  } else if(this.selected == personalMenuItem) {
                     this.setMenu(1, this.selected);
                  } else if(this.selected == infoItem) {
                     this.suspended = true;
                     if(InfoScreen.instance == null) {
                        InfoScreen.instance = new InfoScreen();
                     }

                     InfoScreen.instance.enter();
                  }
               } else if(currentMenu == 1) {
                  // Cases follow the order of the labels in subMenus[0].
                  if(parentIndex == 0) {
                     this.suspended = true;
                     switch(this.selected) {
                     case 0:
                        this.suspended = false;
                        // setMenu leaves parentIndex at 0 here, so paint and the level-2 handler
                        // find this list through parentIndex 0 and subMenus[6].
                        this.setMenu(2, 6);
                        break;
                     case 1:
                        NetSender.getInstance().sendQuickPlay();
                        GameCanvas.showLoading(Strings.waitingText());
                        break;
                     case 2:
                        UpgradeScreen.instance.open(this);
                        break;
                     case 3:
                        this.suspended = true;
                        listRequested = true;
                        NetSender.getInstance().sendListRequest();
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     case 4:
                        this.suspended = true;
                        EquipScreen.instance.refresh();
                        EquipScreen.instance.open(this);
                        break;
                     case 5:
                        BattleScreen.myTurn = true;
                        trainingMode = true;
                        NetSender.getInstance().sendTrainingRequest();
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     case 6:
                        if(LobbyScreen.instance == null) {
                           LobbyScreen.instance = new LobbyScreen();
                        }

                        LobbyScreen.instance.open(instance);
                        break;
                     default:
                        break;
                     }
                  } else if(parentIndex == personalMenuItem) {
                     this.suspended = true;
                     switch(this.selected) {
                     case 0:
                        this.suspended = false;
                        this.setMenu(2, 7);
                        break;
                     case 1:
                        NetSender.getInstance().sendPersonalRequest();
                        GameCanvas.showLoading(Strings.waitingText());
                        break;
                     case 2:
                        ItemScreen.loaded = false;
                        GameCanvas.showNotice(Strings.waitingText());
                        NetSender.getInstance().sendItemRequest((byte)0);
                        break;
                     case 3:
                        if(MissionList.instance == null) {
                           MissionList.instance = new MissionList();
                        }

                        NetSender.getInstance().sendMissionRequest((byte)0, (byte)-1);
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     case 4:
                        NetSender.getInstance().sendPlayerInfoRequest(TerrainMidlet.player.playerId);
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     case 5:
                        MenuScreen.instance.open(this);
                        break;
                     case 6: {
                        // three prompts: current value, new value and its repetition
                        String[] values = new String[3];
                        String[] prompts = new String[3];
                        prompts[0] = Strings.oldValuePrompt();
                        prompts[1] = Strings.newValuePrompt();
                        prompts[2] = Strings.confirmValuePrompt();
                        // The first prompt's action starts the chain NameInputCallback,
                        // NameCheckCallback, NameVerifyCallback, which share the values and
                        // prompts arrays.
                        GameCanvas.inputDialog.show(prompts[0], new NameInputCallback(this, values, prompts), new MenuBackCallback(this), 2);
                        GameCanvas.activeDialog = GameCanvas.inputDialog;
                        break;
                     }
                     default:
                        break;
                     }
                  } else if(currentMenu == shopMenuItem) {
                     this.suspended = true;
                     switch(this.selected) {
                     case 0:
                        this.suspended = true;
                        if(ShopScreen.instance == null) {
                           ShopScreen.instance = new ShopScreen();
                        }

                        ShopScreen.resetHeld();
                        ShopScreen.instance.open(this);
                        break;
                     case 1:
                        this.suspended = true;
                        NetSender.getInstance().sendShopListRequest();
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     case 2:
                        this.suspended = true;
                        NetSender.getInstance().sendFilterRequest((byte)0, (byte)-1, (byte)-1, (byte)-1);
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     case 3:
                        this.suspended = true;
                        NetSender.getInstance().sendSearchRequest((byte)0, (byte)-1, (byte)-1);
                        GameCanvas.showNotice(Strings.waitingText());
                        break;
                     default:
                        break;
                     }
                  }
               } else if(currentMenu == 2) {
                  this.suspended = true;
                  if(parentIndex == 0) {
                     // Rows are shifted down by one, so row 0 sends -1 and row 1 sends 0.
                     byte mode = (byte)(this.selected - 1);
                     NetSender.getInstance().sendModeRequest(mode);
                     GameCanvas.showLoading(Strings.waitingText());
                  } else if(parentIndex == personalMenuItem) {
                     NetSender.getInstance().sendPersonalModeRequest((byte)this.selected, 0);
                  }
               }

               // The new list may have a different row count, so the frame and visible rows are
               // derived again.
               this.layout();
            } else {
               // Goes up one level, never below 0; parentIndex is kept, so returning to level 0
               // reselects the row the submenu came from.
               int previousMenu = currentMenu - 1;
               if(previousMenu < 0) {
                  previousMenu = 0;
               }

               this.setMenu(previousMenu, parentIndex);
               this.layout();
            }

            this.closing = false;
            // A suspended menu stays closed; it reopens only when a callback calls
            // updateScrollLimit.
            if(!this.suspended) {
               this.opening = true;
            }
         }
      }

   }

   protected final void onBack() {
      this.beginClose(true);
   }

   // Sets up an offline battle between the local player and a copy named "Enemy".
   public static void startPractice(byte mapId, short[] mapData, short[] itemData, short[] extraData, short[] equipment) {
      // Both players are level 1 with the local player's character and the first five entries of
      // equipment, so equipment needs at least five elements.
      RoomInfo.instance.players.removeAllElements();
      Player self = new Player();
      self.name = "";
      self.characterIndex = TerrainMidlet.player.characterIndex;
      self.level = 1;
      self.resetStats();

      for(int index = 0; index < 5; ++index) {
         self.equipment[self.characterIndex][index] = equipment[index];
      }

      self.refreshSprites();
      RoomInfo.instance.players.addElement(self);
      Player enemy = new Player();
      enemy.name = "Enemy";
      enemy.characterIndex = TerrainMidlet.player.characterIndex;
      enemy.level = 1;
      enemy.resetStats();

      for(int index = 0; index < 5; ++index) {
         enemy.equipment[enemy.characterIndex][index] = equipment[index];
      }

      enemy.refreshSprites();
      RoomInfo.instance.players.addElement(enemy);
      if(BattleScreen.instance == null) {
         BattleScreen.instance = new BattleScreen();
      }

      // After setup, the first unit is selected and placed at the room's spawn x with angle 70,
      // and the turn and round counters start at 0.
      BattleScreen.instance.setup(mapId, mapData, itemData, extraData, 0);
      BattleScreen.instance.enter();
      BattleScreen.myTurn = true;
      BattleScreen.timer.set(0);
      UnitList.select((byte)0);
      UnitList.units[0].moving = false;
      UnitList.units[0].x = RoomInfo.spawnX();
      BattleScreen.turnCounter = 0;
      UnitList.units[0].angle = 70;
      BattleScreen.roundCounter = 0;
   }

   public final void openNewSession() {
      // The inventory screen is created on first use and opened with this menu passed in.
      if(InventoryScreen.instance == null) {
         InventoryScreen.instance = new InventoryScreen();
      }

      InventoryScreen.instance.open(this);
   }

   /**
    * Moves a quarter of the remaining gap per call in 1/16-pixel fixed point. Example: from 0
    * toward 40, 160/16 moves 10 pixels; a gap of 30 gives 120, moving 7 with 8 left over; a gap of
    * 23 gives 92+8 = 100, moving 6 with 4 left over. The arithmetic shift and the &15 keep the
    * remainder between 0 and 15 for negative gaps as well.
    */
   public final void smoothScroll() {
      if(this.scrollY != this.targetScroll) {
         this.scrollDelta = this.targetScroll - this.scrollY << 2;
         this.scrollRemainder += this.scrollDelta;
         this.scrollY += this.scrollRemainder >> 4;
         this.scrollRemainder &= 15;
      }

   }

   public final void paint(Graphics var1) {
      Hud.drawBackground(var1);
      Hud.drawOverlay(var1);
      ScrollBackground.drawForeground(var1);
      super.paint(var1);
      // While suspended, only the backgrounds and the base screen are painted.
      if(!this.suspended) {
         BaseScreen.drawFrame(var1, this.frameY, 3, this.frameHeight, null);
         Fonts.small.drawString(var1, "2.3.0", GameCanvas.width - 2, 2, 1);
         if(currentMenu == 1 || currentMenu == 2) {
            int headerY;
            int centerX;
            if(!GameCanvas.largeScreen) {
               headerY = GameCanvas.height / 2 - 80;
               centerX = GameCanvas.width >> 1;
            } else {
               centerX = GameCanvas.width >> 1;
               headerY = 10;
            }

            // The profile block needs a screen at least 200 wide and appears only under the row-0
            // submenu and its level-2 list.
            if(parentIndex == 0 && GameCanvas.width >= 200) {
               RoomInfo.drawAvatar(var1, TerrainMidlet.player.avatar, centerX - 60, headerY + 5, 17);
               Player player = TerrainMidlet.player;
               CompositeSprite sprite;
               if(TerrainMidlet.altSkin[player.characterIndex]) {
                  sprite = player.altSprite;
               } else {
                  sprite = player.sprite;
               }

               // The gun frame alternates between 4 and 5, three ticks out of every five on frame
               // 4.
               Unit.drawGun(var1, player.characterIndex, GameCanvas.tick % 5 <= 2?4:5, centerX - 60, headerY + 40, 0, sprite);
               int textX = centerX - 30;
               Fonts.info.drawString(var1, Strings.nameLabel() + ": " + TerrainMidlet.player.name, textX - 10, headerY - 20, 0);
               var1.drawImage(BaseScreen.moneyIcon, textX - 10, headerY - 2, 0);
               Fonts.info.drawString(var1, String.valueOf(player.money), textX + 10, headerY, 0);
               Fonts.info.drawString(var1, "Level: " + TerrainMidlet.player.level, textX - 10, headerY + 14, 0);
               Fonts.info.drawString(var1, TerrainMidlet.player.wins + Strings.winsLabel() + " - " + TerrainMidlet.player.losses + " " + Strings.lossesLabel(), textX - 10, headerY + 28, 0);
            }

            if(!GameCanvas.largeScreen) {
               Fonts.menu.drawString(var1, mainItems[parentIndex], GameCanvas.width >> 1, 5, 2);
            }
         }

         this.menuWidth = 152;
         int menuX = GameCanvas.width / 2 - this.menuWidth / 2;
         // The clip height grows and shrinks with the frame, which reveals and hides the rows;
         // translating by scrollY scrolls the list inside it.
         var1.setClip(menuX + 5, this.listY, this.menuWidth - 10, this.clipHeight);
         var1.translate(0, -this.scrollY);
         byte rowOffset = (byte)(GameCanvas.largeScreen?5:0);
         // While closing, no highlight is drawn; the right cursor is the same image rotated 180
         // degrees and anchored at its right and top edges.
         if(!this.closing) {
            var1.setColor(3374591);
            var1.fillRect(menuX, this.listY + this.selected * this.rowHeight + rowOffset, this.menuWidth, 22);
            int highlightY = this.listY + this.selected * this.rowHeight + rowOffset;
            var1.drawImage(BattleScreen.cursorImage, menuX, highlightY, 0);
            var1.drawRegion(BattleScreen.cursorImage, 0, 0, 14, 21, 3, menuX + this.menuWidth, highlightY, 24);
         }

         for(int index = 0; index < itemX.length; ++index) {
            if(currentMenu == 0) {
               String label = mainItems[index];
               int labelWidth = Fonts.normal.stringWidth(label);
               // Each wide label advances the shared marquee once per frame. Example: a 115-wide
               // label has an overflow of 30, so the offset runs down to -31 and back up to 6.
               // Such a label is drawn from the left edge plus that offset, while narrower labels
               // use their centred itemX.
               if(labelWidth > 85) {
                  // labels wider than the row scroll back and forth
                  int overflow = labelWidth - 85;
                  this.marquee.offset += this.marquee.step;
                  if(this.marquee.step == -1 && Math.abs(this.marquee.offset) > overflow) {
                     this.marquee.step = -this.marquee.step;
                  }

                  if(this.marquee.step == 1 && this.marquee.offset > 5) {
                     this.marquee.step = -this.marquee.step;
                  }
               }

               int offset = this.marquee.offset;
               Fonts.menu.drawString(var1, mainItems[index], labelWidth <= 85?itemX[index]:menuX + 8 + offset, this.listY + index * this.rowHeight + rowOffset, labelWidth <= 85?2:0);
            } else if(currentMenu == 1) {
               Fonts.menu.drawString(var1, subMenus[parentIndex][index], itemX[index], this.listY + index * this.rowHeight + rowOffset, 2);
            } else if(currentMenu == 2) {
               if(parentIndex == 0) {
                  Fonts.menu.drawString(var1, subMenus[6][index], itemX[index], this.listY + index * this.rowHeight + rowOffset, 2);
               }

               if(parentIndex == personalMenuItem) {
                  Fonts.menu.drawString(var1, subMenus[7][index], itemX[index], this.listY + index * this.rowHeight + rowOffset, 2);
               }
            }
         }

         if(TerrainMidlet.player.unread != 0) {
            BaseScreen.drawNotification(var1);
         }
      }

   }

   public final void handleInput() {
      // Input is ignored while the frame is opening or closing, so the selection cannot change
      // during the animation.
      if(!this.opening && !this.closing) {
         boolean moved = false;
         if(GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            moved = true;
            // Up and down wrap around: up from row 0 goes to the last row, and down from the last
            // row goes to row 0.
            this.selected = this.selected - 1 >= 0?this.selected - 1:itemX.length - 1;
         } else if(GameCanvas.keys[8]) {
            moved = true;
            GameCanvas.keys[8] = false;
            this.selected = this.selected + 1 <= itemX.length - 1?this.selected + 1:0;
         }

         if(GameCanvas.dragging) {
            if(!this.dragging) {
               this.dragStartScroll = this.scrollY;
               this.dragging = true;
            }

            // Moving the pointer up by d pixels scrolls the list down by d, clamped between 0 and
            // maxScroll.
            this.targetScroll = this.dragStartScroll + (GameCanvas.pressY - GameCanvas.pointerY);
            if(this.targetScroll > this.maxScroll) {
               this.targetScroll = this.maxScroll;
            }

            if(this.targetScroll < 0) {
               this.targetScroll = 0;
            }
         }

         if(GameCanvas.released) {
            this.dragging = false;
            // A release within 10 pixels of the press, inside the visible rows, counts as a tap.
            // Example: listY 94, rowHeight 20, scrollY 0 and pointerY 137 give row 43/20 = 2. A
            // tap on a new row selects it; a second tap on the same row confirms.
            if(Math.abs(GameCanvas.pressY - GameCanvas.pointerY) < 10 && GameCanvas.isPointerIn(0, this.listY, GameCanvas.width, this.visibleRows * this.rowHeight)) {
               int tapped = (GameCanvas.pointerY - this.listY + this.scrollY) / this.rowHeight;
               if(tapped < 0) {
                  tapped = 0;
               }

               if(tapped > itemX.length - 1) {
                  tapped = itemX.length - 1;
               }

               if(this.selected != tapped) {
                  this.selected = tapped;
               } else {
                  this.beginClose(true);
               }
            }
         }

         if(moved) {
            // Only key moves recentre the list; drags set targetScroll themselves.
            this.clampScroll(this.selected, itemX.length);
         }

         super.handleInput();
         BaseScreen.finishInput();
      }

   }

   private void clampScroll(int index, int count) {
      // Centres the row in the clip area and adds 10 on large screens for any row but the first.
      // The upper bound is applied before the lower one, so a list shorter than the visible rows
      // ends at 0. Example: row 5 with 20-pixel rows, clipHeight 120 and six visible rows of a
      // seven-row list gives 100-60 = 40, capped to 140-120 = 20.
      this.targetScroll = index * this.rowHeight - this.clipHeight / 2;
      if(GameCanvas.largeScreen && index != 0) {
         this.targetScroll += 10;
      }

      int visibleHeight = this.visibleRows * this.rowHeight;
      if(this.targetScroll > count * this.rowHeight - visibleHeight) {
         this.targetScroll = count * this.rowHeight - visibleHeight;
      }

      if(this.targetScroll < 0) {
         this.targetScroll = 0;
      }

   }

   /**
    * Hands the URL to the platform, then ends the midlet; if the platform throws
    * ConnectionNotFoundException, notifyDestroyed is skipped and the app keeps running.
    */
   static void openLink(ModeMenu menu, String url) {
      try {
         TerrainMidlet.instance.platformRequest(url);
         TerrainMidlet.instance.notifyDestroyed();
      } catch (ConnectionNotFoundException e) {
         ;
      }

   }

   /**
    * Same steps as openLink: on ConnectionNotFoundException the midlet is not destroyed.
    */
   static void openExternalLink(ModeMenu menu, String url) {
      try {
         TerrainMidlet.instance.platformRequest(url);
         TerrainMidlet.instance.notifyDestroyed();
      } catch (ConnectionNotFoundException e) {
         ;
      }

   }

   /**
    * Resets every static field that initMenuTexts and the menu use; cinitclone and initMenuTexts
    * must run again before a new ModeMenu is built.
    */
   public static void clears() {
      instance = null;
      shopMenuItem = 0;
      linkItem = 0;
      requestItem = 0;
      groupItem = 0;
      personalMenuItem = 0;
      infoItem = 0;
      downloadItem = 0;
      eventTitle = null;
      message = null;
      messageTitle = null;
      subMenus = null;
      currentMenu = 0;
      parentIndex = 0;
      listRequested = false;
      mainItems = null;
      itemX = null;
      trainingMode = false;
   }
}
