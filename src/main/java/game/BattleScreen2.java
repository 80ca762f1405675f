/*
 * Runs the pre-battle lobby: up to eight PlayerData slots held in a Vector, the local player's
 * item loadout, a chat box and the soft-key commands. The static block fills shared images through
 * cinitclone, and loadMapImages must run before paint reads mapImages by stage. Every update
 * rebuilds the left, center and right commands from the host, ready, dialog and panel state, while
 * handleInput moves the item cursor and opens the item panel. paint draws the ground strip, each
 * occupied slot's character at a fixed position, the score and map preview, money and the item
 * bar. The command classes read and change private state through the static accessors, and clears
 * nulls the statics.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen2
    extends Screen {

  public static BattleScreen2 instance;

  public static String[] characterNames;

  public static byte score;

  public static byte mode;

  public Vector slots = new Vector();

  public Vector queue = new Vector();

  public static Image[] mapImages;

  private static Image slotSprites;

  private static Image iconSheet;

  public static Image groundTile;

  public static Image mapFrame;

  private static Image lineTile;

  public static Image chatIcon;

  public static byte[] mapOrder;

  public static byte[] animFrames;

  private int[] slotX;

  private int[] slotY;

  private int money;

  private int hostId;

  private int myIndex = -1;

  public static byte stage;

  public int[] itemSlots = new int[8];

  public static ItemGrid dialog;

  private boolean dialogOpen = false;

  private boolean hintVisible = false;

  private int selectedItem;

  private int itemBarX = 0;

  private int itemBarY = 0;

  private int panelY = 0;

  private int panelX = 0;

  public static ChatBox messageBox;

  private MenuItem chatCommand;

  private MenuItem confirmCommand;

  private MenuItem startCommand;

  private MenuItem readyCommand;

  private MenuItem menuCommand;

  private MenuItem exitCommand;

  private MenuItem selectPlayerCommand;

  private MenuItem selectCommand;

  private MenuItem closeDialogCommand;

  private MenuItem closePanelCommand;

  private MenuItem resetCommand;

  private MenuItem statsCommand;

  private MenuItem toggleModeCommand;

  private MenuItem returnCommand;

  public static Image[] spriteSet;

  public static Image bannerImage;

  public static Image avatarSheet;

  private static Image randomMapImage;

  public static Image[] portraits;

  private int chatCooldown = 0;

  public int readyDelay;

  private boolean itemPanelOpen;

  static {
    // Registration runs before cinitclone fills the static fields.
    Static.regClass(16);
    cinitclone();
  }

  /**
   * portraits, iconSheet, groundTile and slotSprites point at images already held by BattleScreen
   * and GameEntity rather than loading their own. The three createImage calls share one try block,
   * so an IOException leaves the failing image and every image after it null.
   */
  public static void cinitclone() {
    characterNames = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY",
        "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
    stage = 0;
    portraits = new Image[5];
    portraits[0] = BattleScreen.buttonImages[0];
    portraits[1] = BattleScreen.buttonImages[1];
    portraits[2] = BattleScreen.buttonImages[2];
    portraits[3] = BattleScreen.buttonImages[3];
    portraits[4] = BattleScreen.buttonImages[4];
    iconSheet = BattleScreen.quanhamImage;
    groundTile = BattleScreen.menuBgImage;
    slotSprites = GameEntity.gunIconImage;
    // The title scene's images (TitleScreen.cinitclone takes them from here); no copy loads them.
    spriteSet = new Image[]{Images.load("/spriteSet0.png"), Images.load("/spriteSet1.png"), Images.load("/spriteSet2.png")};
    avatarSheet = Images.load("/avatarSheet.png");
    bannerImage = Images.load("/bannerImage.png");
    try {
      randomMapImage = Image.createImage("/randomMap.png");
      lineTile = Image.createImage("/map/line.png");
      chatIcon = Image.createImage("/iconChat.png");
    } catch (IOException e) {
    }
  }

  /**
   * LevelLoader.stage and LevelLoader.mapIds must be set first. Each map image is read from the pack as
   * "<id>.png", so a missing entry depends on what ImagePack returns.
   */
  public static void loadMapImages(byte[] data) {
    // Besides the images, this replaces GalleryScreen.instance. The array is sized by
    // LevelLoader.stage and paint indexes it by the static stage. Each entry's id comes from
    // LevelLoader.hints[i].
    GalleryScreen.instance = new GalleryScreen();
    mapImages = new Image[LevelLoader.stage];
    ImagePack pack = new ImagePack(data);
    for (int i = 0; i < LevelLoader.stage; i++) {
      mapImages[i] = pack.getImage(String.valueOf(LevelLoader.hints[i]) + ".png");
    }
    mapFrame = pack.getImage("khungmap.png");
  }

  /**
   * Fills every slot with -2 and then sets the first four, so the loadout becomes {0, 0, 1, 1, -2,
   * -2, -2, -2}.
   */
  private void resetItems() {
    for (int i = 0; i < itemSlots.length; i++) {
      itemSlots[i] = -2;
    }
    itemSlots[0] = 0;
    itemSlots[1] = 0;
    itemSlots[2] = 1;
    itemSlots[3] = 1;
  }

  /**
   * Java already zero-fills a new int array, so the explicit assignments leave the same eight
   * zeros.
   */
  public static int[] createEmptyItems() {
    int[] items = new int[8];
    items[0] = 0;
    items[1] = 0;
    items[2] = 0;
    items[3] = 0;
    items[4] = 0;
    items[5] = 0;
    items[6] = 0;
    items[7] = 0;
    return items;
  }

  /**
   * Copies element by element, so a caller that changes the result does not change itemSlots.
   */
  public final int[] copyItems() {
    int[] items = new int[itemSlots.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = itemSlots[i];
    }
    return items;
  }

  /**
   * Vector.setElementAt throws ArrayIndexOutOfBoundsException when index is not below
   * slots.size().
   */
  public final void setSlot(int index, PlayerData data) {
    slots.setElementAt(data, index);
  }

  /**
   * Even slots sit on the left at x 24 or 62 and odd slots mirror them from the right edge, in two
   * rows at height-128 and height-80. On a 240-wide screen slot 1 is at x 216 and slot 3 at x 178.
   * paint flips the odd slots so both sides face inward.
   */
  public BattleScreen2() {
    slotX = new int[8];
    slotY = new int[8];

    slotX[0] = 24;
    slotY[0] = GameCanvas.height - 128;

    slotX[1] = GameCanvas.width - 24;
    slotY[1] = GameCanvas.height - 128;

    slotX[2] = 62;
    slotY[2] = GameCanvas.height - 80;

    slotX[3] = GameCanvas.width - 62;
    slotY[3] = GameCanvas.height - 80;

    slotX[4] = 62;
    slotY[4] = GameCanvas.height - 128;

    slotX[5] = GameCanvas.width - 62;
    slotY[5] = GameCanvas.height - 128;

    slotX[6] = 24;
    slotY[6] = GameCanvas.height - 80;

    slotX[7] = GameCanvas.width - 24;
    slotY[7] = GameCanvas.height - 80;

    resetItems();

    // The item bar is right-aligned from its 18-pixel columns. With 4 columns on a 240-wide
    // screen, x is 240 - 77 = 163.
    itemBarX = GameCanvas.width - (ShopItem.columns * 18 + 5);
    itemBarY = GameCanvas.height - (Screen.commandBarHeight + 42) + 5;

    // On a 240x320 screen the item panel starts at (52, 120).
    panelX = GameCanvas.width / 2 - 80 + 12;
    panelY = GameCanvas.height / 2 - 40;

    messageBox = new ChatBox();
    messageBox.x = 2;
    messageBox.y = GameCanvas.height - Screen.lineHeight - 25;
    if (GameCanvas.touchMode) {
      // In touch mode the chat box sits 20 pixels higher.
      messageBox.y = GameCanvas.height - Screen.lineHeight - 45;
    }
    messageBox.width = GameCanvas.width - 4;
    messageBox.height = Screen.lineHeight + 2;
    messageBox.focused = true;

    menuCommand = new MenuItem("Menu", new PlayerMenuBuilder(this));
    chatCommand = new MenuItem("Chat", new SendChatCommand(this));
    exitCommand = new MenuItem(Strings.exitLabel(), new ExitToMainCommand(this));
    selectPlayerCommand = new MenuItem(Strings.selectPlayerLabel(), new PlayerPickerAction(this));
    toggleModeCommand = new MenuItem(Strings.toggleModeLabel(), new FlagToggleAction(this));
    returnCommand = new MenuItem(Strings.returnLabel(), new ReturnCommand(this));
    readyCommand = new MenuItem(Strings.readyLabel(), new SpawnAction(this));
    startCommand = new MenuItem(Strings.startLabel(), new EndRoundAction(this));
    confirmCommand = new MenuItem(Strings.confirmLabel(), new StartAction(this));
    closePanelCommand = new MenuItem(Strings.backLabel(), new SetFlagCommand(this));
    resetCommand = new MenuItem(Strings.resetLabel(), new ResetCommand(this));
    statsCommand = new MenuItem(Strings.statsLabel(), new ShowDetailsAction(this));
    selectCommand = new MenuItem(Strings.selectLabel(), new ItemSelectAction(this));
    closeDialogCommand = new MenuItem(Strings.backLabel(), new CycleItemCommand(this));

    // These are only the starting soft keys, since update reassigns them every frame.
    leftCommand = menuCommand;
    rightCommand = confirmCommand;
  }

  /**
   * The player must be in slots, since -1 from indexOfPlayer makes elementAt throw. The entry is
   * copied to the target before its old slot is overwritten with an empty PlayerData. myIndex only
   * follows the local player.
   */
  public final void moveToSlot(int playerId, byte slot) {
    int from = indexOfPlayer(playerId);
    // The previous occupant of the target slot is overwritten and not moved anywhere.
    slots.setElementAt(slots.elementAt(from), slot);
    slots.setElementAt(new PlayerData(), from);
    if (playerId == TerrainMidlet.player.dbId) {
      myIndex = slot;
    }
  }

  /**
   * Linear scan that returns the first match, or -1. Empty slots carry dbId -1, so searching for
   * -1 finds the first empty slot.
   */
  private int indexOfPlayer(int playerId) {
    for (int i = 0; i < slots.size(); i++) {
      if (((PlayerData) slots.elementAt(i)).dbId == playerId) {
        return i;
      }
    }
    return -1;
  }

  public final void handleInput() {
    if (GameCanvas.pointerReleased) {
      // A tap anywhere near the item bar opens the panel. The panel stays open until
      // closeItemPanel clears the flag.
      if (GameCanvas.isPointerIn(itemBarX - 10, itemBarY - 10, 300, 50)) {
        itemPanelOpen = true;
      }
      if (itemPanelOpen && !dialogOpen && GameCanvas.isPointerIn(panelX - 30, panelY - 30, 220, 140)) {
        // item panel cells are 40px wide, four to a row
        int index = ((GameCanvas.pointerY - (panelY - 10)) / 40 << 2) + (GameCanvas.pointerX - (panelX - 10)) / 40;
        // Example: a tap at (panelX+50, panelY+40) gives row (40+10)/40 = 1, shifted to 4, plus
        // column (50+10)/40 = 1, so index 5. A second tap on the already selected cell runs the
        // center command instead of selecting.
        if (selectedItem != index) {
          selectedItem = index;
        } else {
          centerCommand.action.perform();
        }
      }
    }
    if (dialogOpen) {
      dialog.update();
    }

    // The branches form one else-if chain, so only one direction applies per frame, and none while
    // the item dialog is open. Up and down move by a row of four and clamp to 0..7.
    if (GameCanvas.keys[2]) {
      if (!dialogOpen) {
        selectedItem -= 4;
        if (selectedItem < 0) {
          selectedItem = 0;
        }
      }
    } else if (GameCanvas.keys[8]) {
      if (!dialogOpen) {
        selectedItem += 4;
        if (selectedItem > 7) {
          selectedItem = 7;
        }
      }
    } else if (GameCanvas.keys[4]) {
      if (!dialogOpen) {
        // Left wraps from 0 to 7.
        selectedItem--;
        if (selectedItem < 0) {
          selectedItem = 7;
        }
      }
    } else if (GameCanvas.keys[6] && !dialogOpen) {
      selectedItem++;
      // Right wraps within the row. From 3 the cursor goes to 4 and is reset to 0, and from 7 it
      // goes to 8 and also returns to 0.
      if (selectedItem % 4 == 0) {
        selectedItem = 0;
      }
    }

    // This hit area covers the chat icon that paint draws at (30, 10) in touch mode.
    if (GameCanvas.pointerReleased && GameCanvas.isPointerIn(30, 0, 50, 50)) {
      messageBox.activate();
    }

    super.handleInput();

    Screen.updateNotice();
  }

  public final void update() {
    // Both counters drop by one per update call. resetChatCooldown restarts chatCooldown at 30.
    if (readyDelay > 0) {
      readyDelay--;
    }
    if (chatCooldown > 0) {
      chatCooldown--;
    }
    // The lobby commands are only chosen while no chat text is being typed. A non-host gets Start
    // in mode 7 and Ready otherwise, while the host always gets Start.
    if (messageBox.getText().equals("")) {
      leftCommand = menuCommand;
      rightCommand = confirmCommand;
      if (hostId != TerrainMidlet.player.dbId) {
        if (mode != 7) {
          rightCommand = readyCommand;
        } else {
          rightCommand = startCommand;
        }
        readyCommand.label = Strings.readyLabel();
        for (int i = 0; i < slots.size(); i++) {
          PlayerData data = (PlayerData) slots.elementAt(i);
          if (data.dbId == TerrainMidlet.player.dbId && data.isReady) {
            readyCommand.label = Strings.cancelReadyLabel();
            if (readyDelay == 0) {
              centerCommand = readyCommand;
            } else {
              centerCommand = null;
            }
          }
        }
      } else {
        rightCommand = startCommand;
        startCommand.label = Strings.startLabel();
      }
      // myIndex must already point at the local player's slot (set by setSlots or moveToSlot),
      // because the starting value of -1 makes elementAt throw.
      if (hostId != TerrainMidlet.player.dbId && ((PlayerData) slots.elementAt(myIndex)).isReady) {
        centerCommand = null;
      } else {
        centerCommand = selectCommand;
      }
      // An open dialog or hint removes both side commands, and the right key then closes it.
      if (hintVisible || dialogOpen) {
        rightCommand = null;
        leftCommand = null;
      }
      if (dialogOpen || hintVisible) {
        rightCommand = closeDialogCommand;
      }
      // Checked last, so an open item panel overrides every earlier choice for all three keys.
      if (itemPanelOpen) {
        centerCommand = selectCommand;
        rightCommand = closePanelCommand;
        leftCommand = null;
      }
    } else {
      // While text is typed, the center key sends it and the right key belongs to the chat box.
      centerCommand = chatCommand;
      rightCommand = messageBox.command;
    }

    messageBox.update();
    // dialog is never assigned in this class, so it must be set before update runs.
    dialog.animateScroll();
    TitleScreen.update();
  }

  public final void paint(Graphics graphics) {
    Sprites.drawBackground(graphics);
    for (int i = 0; i < GameCanvas.width; i += 32) {
      graphics.drawImage(groundTile, i, GameCanvas.height - 96 - 15, 0);
    }

    TitleScreen.render(graphics);

    // In touch mode the lobby strip is drawn 20 pixels higher.
    if (GameCanvas.touchMode) {
      graphics.translate(0, -15);
      graphics.translate(0, -5);
    }

    graphics.setColor(12965614);
    graphics.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);

    for (int i = 0; i < GameCanvas.width / lineTile.getWidth(); i++) {
      graphics.drawRegion(lineTile, 0, 16, 33, 8, 0, (i + 1) * 33, GameCanvas.height - 96, 0);
    }

    graphics.fillRect(0, GameCanvas.height - 68, GameCanvas.width, 68);

    graphics.fillRect(0, GameCanvas.height - 96 - 12, 75, 45);
    graphics.fillRect(GameCanvas.width - 75, GameCanvas.height - 96 - 12, 75, 45);

    graphics.setColor(6985149);
    graphics.drawRect(-1, GameCanvas.height - 96 - 12, 76, 45);
    graphics.drawRect(GameCanvas.width - 76, GameCanvas.height - 96 - 12, 76, 45);

    graphics.setColor(9289);
    graphics.drawLine(76, GameCanvas.height - 96 - 12, 76, GameCanvas.height - 96 + 33);
    graphics.drawLine(GameCanvas.width - 77, GameCanvas.height - 96 - 12,
                      GameCanvas.width - 77, GameCanvas.height - 96 + 33);

    for (int i = 0; i < GameCanvas.width; i++) {
      graphics.drawRegion(lineTile, 0, 16, 33, 8, 0, i * 33, GameCanvas.height - 68, 0);
    }

    graphics.setColor(6985149);
    graphics.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);

    for (int i = 0; i < 2; i++) {
      graphics.drawRegion(lineTile, 0, 16, 33, 8, 0, i * 33, GameCanvas.height - 96 - 20, 0);
      // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the mirrored edge pieces are aligned by
      // their right side from the screen edge inward.
      graphics.drawRegion(lineTile, 0, 16, 33, 8, 0, GameCanvas.width - i * 33, GameCanvas.height - 96 - 20, 24);
    }

    graphics.drawRegion(lineTile, 0, 0, 33, 8, 0, 66, GameCanvas.height - 96 - 20, 0);
    graphics.drawRegion(lineTile, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 96 - 20, 24);

    // Clears the vertical offset from the strip, then re-applies only the 15-pixel touch shift for
    // the player sprites.
    graphics.translate(0, -graphics.getTranslateY());
    if (GameCanvas.touchMode) {
      graphics.translate(0, -15);
    }

    if (mode != 7) {
      // Reads indexes 0..7 directly, so slots must hold at least eight entries in this mode. Slots
      // with dbId -1 are skipped.
      for (int i = 0; i < 8; i++) {
        PlayerData data;
        if ((data = (PlayerData) slots.elementAt(i)).dbId != -1) {
          boolean flip = i % 2 != 0;
          Character.drawSprite(graphics, data.characterIndex, 5, slotX[i] + (flip ? -2 : 2),
                               slotY[i] + (GameCanvas.touchMode ? 8 : 13), flip ? 0 : 2, data.equipSet);

          if (data.clanIcon != null) {
            graphics.drawImage(data.clanIcon, slotX[i] - 18, slotY[i] - (Screen.commandBarHeight - 4), 0);
          }

          drawIcon(graphics, data.levelIcon, slotX[i], slotY[i] - 15, 3);

          (mode != 5 && i % 2 == 0 ? Fonts.teamFont : Fonts.smallFont)
              .drawString(graphics, data.name, slotX[i], slotY[i] + 15, 2);

          if (data.isReady && data.dbId != hostId) {
            Fonts.normalFont.drawString(graphics, "ok", slotX[i], slotY[i] - 32, 2);
          }
          // A host marked ready gets the host label instead of "ok" at the same spot.
          if (data.dbId == hostId) {
            Fonts.normalFont.drawString(graphics, Strings.hostLabel(), slotX[i], slotY[i] - 32, 2);
          }
        }
      }
    } else {
      // every player is drawn at the first slot position
      for (int i = 0; i < slots.size(); i++) {
        PlayerData data;
        if ((data = (PlayerData) slots.elementAt(i)).dbId != -1) {
          boolean flip = i % 2 != 0;
          Character.drawSprite(graphics, data.characterIndex, 5, slotX[0] + (flip ? -2 : 2),
                               slotY[0] + (GameCanvas.touchMode ? 8 : 13), flip ? 0 : 2, data.equipSet);

          if (data.clanIcon != null) {
            graphics.drawImage(data.clanIcon, slotX[0] - 18, slotY[0] - (Screen.commandBarHeight - 4), 0);
          }

          drawIcon(graphics, data.levelIcon, slotX[0], slotY[0] - 15, 3);

          (i % 2 != 0 ? Fonts.smallFont : Fonts.teamFont)
              .drawString(graphics, data.name, slotX[0], slotY[0] + 15, 2);

          if (data.isReady && data.dbId != hostId) {
            Fonts.normalFont.drawString(graphics, "ok", slotX[0], slotY[0] - 32, 2);
          }
          if (data.dbId == hostId) {
            Fonts.normalFont.drawString(graphics, Strings.hostLabel(), slotX[0], slotY[0] - 32, 2);
          }
        }
      }
    }
    // Example: with mapOrder of length 10, LevelLoader.stage 10 and stage 3, the frame index is 10
    // - 7 = 3. Any index outside the arrays is caught and nothing is drawn. The sprite uses frame
    // 1 for six of every ten ticks and frame 0 for the other four.
    if (GameCanvas.height > 220) {
      try {
        if (mode == 5) {
          int index = mapOrder.length - (LevelLoader.stage - stage);
          Character.drawSprite(graphics, animFrames[index], GameCanvas.tick % 10 <= 5 ? 1 : 0,
                               GameCanvas.width / 2, GameCanvas.height - 95 - (GameCanvas.touchMode ? 4 : 0), 2, null);
        }
      } catch (Exception e) {
      }
    }

    graphics.translate(0, -graphics.getTranslateY());

    // On short screens the layout depends on width. Up to 300 wide only the three text lines are
    // drawn, while wider screens add a white box and the map preview offset 50 pixels left.
    if (GameCanvas.height < 300) {
      if (GameCanvas.width <= 300) {
        Fonts.normalFont.drawString(graphics, Strings.scoreLabel() + ": " + score, GameCanvas.centerX, 10, 2);
        Fonts.normalFont.drawString(graphics, RankingScreen.message, GameCanvas.centerX, 25, 2);
        Fonts.normalFont.drawString(graphics, (stage + 1) + ". " + LevelLoader.names[stage], GameCanvas.centerX, 40, 2);
      } else {
        graphics.setColor(16777215);
        graphics.fillRect(GameCanvas.centerX - 88, 13, 76, 46);
        try {
          Fonts.normalFont.drawString(graphics, Strings.scoreLabel() + ": " + score, GameCanvas.centerX, 12, 0);
          Fonts.normalFont.drawString(graphics, RankingScreen.message, GameCanvas.centerX, 27, 0);
          Fonts.normalFont.drawString(graphics, (stage + 1) + ". " + LevelLoader.names[stage], GameCanvas.centerX, 42, 0);
          if (mapImages[stage] != null) {
            graphics.drawImage(mapImages[stage], GameCanvas.centerX - 50, 36, 3);
          }
        } catch (Exception e) {
          // Reached when mapImages is null or stage is past its end. A null entry inside the range
          // draws no map at all, but the frame below is still drawn.
          graphics.drawImage(randomMapImage, GameCanvas.centerX - 50, 36, 3);
        }
        graphics.drawImage(mapFrame, GameCanvas.centerX - 50, 36, 3);
        if (money != 0) {
          Fonts.normalFont.drawString(graphics, money + Strings.currencyLabel(), GameCanvas.width / 2, 65, 3);
        }
      }
      // Narrow screens show the lobby money just under the three text lines.
      if (GameCanvas.width < 200 && money != 0) {
        Fonts.normalFont.drawString(graphics, money + Strings.currencyLabel(), GameCanvas.width / 2, 60, 3);
      }
    } else {
      Fonts.normalFont.drawString(graphics, Strings.scoreLabel() + ": " + score, GameCanvas.centerX, 85, 2);
      Fonts.normalFont.drawString(graphics, RankingScreen.message, GameCanvas.centerX, 100, 2);
      if (money != 0) {
        Fonts.normalFont.drawString(graphics, money + Strings.currencyLabel(), GameCanvas.width / 2, 120, 3);
      }
    }

    PlayerData me = TerrainMidlet.player;
    String moneyText = me.money + Strings.currencyLabel();
    Fonts.boldFont.drawString(graphics, "Lvl " + me.level + "  " + moneyText, 6,
                              GameCanvas.height - Screen.commandBarHeight - 35, 0);

    HudDrawer.drawBar(graphics, 5, GameCanvas.height - Screen.commandBarHeight - 20);

    if (GameCanvas.width > 200) {
      // Centers the coin counter between x 105 and the item bar. With itemBarX 163 this gives 105
      // + 29 = 134.
      int x = 105 + (itemBarX - 105) / 2;
      graphics.drawImage(Screen.coinIcon, x, GameCanvas.height - Screen.commandBarHeight - 26, 3);
      Fonts.normalFont.drawString(graphics, String.valueOf(me.coin), x,
                                  GameCanvas.height - Screen.commandBarHeight - 17, 3);
    }

    drawItemBar(graphics, itemBarX, itemBarY);

    // Tall screens get the centered map preview here, with "Unknow" shown when the stage image
    // cannot be read.
    if (GameCanvas.height > 300) {
      graphics.setColor(16777215);
      graphics.fillRect(GameCanvas.centerX - 38, 13, 76, 46);
      try {
        if (mapImages[stage] != null) {
          graphics.drawImage(mapImages[stage], GameCanvas.centerX, 36, 3);
          Fonts.normalFont.drawString(graphics, (stage + 1) + ". " + LevelLoader.names[stage], GameCanvas.centerX, 70, 2);
        }
      } catch (Exception e) {
        graphics.drawImage(randomMapImage, GameCanvas.centerX, 36, 3);
        Fonts.normalFont.drawString(graphics, "Unknow", GameCanvas.centerX, 70, 2);
      }
      graphics.drawImage(mapFrame, GameCanvas.centerX, 36, 3);
    }

    if (itemPanelOpen) {
      drawItemPanel(graphics, panelX, panelY);
    }
    if (dialogOpen) {
      // The subtraction binds before the shift, so a 240-wide screen and a 200-wide grid give x =
      // 20.
      int x = GameCanvas.width - dialog.totalWidth >> 1;
      int y = (GameCanvas.height - Screen.commandBarHeight) / 2 - 80;
      Screen.drawFrame(graphics, y, GameCanvas.touchMode ? 4 : 3, GameCanvas.touchMode ? 138 : 118,
                            Strings.itemsTitle());
      dialog.paint(x, y + 25, graphics, ShopScreen.buildIconIndexes());
      Fonts.boldFont.drawString(graphics, ShopScreen.itemAt(dialog.cursor).label, GameCanvas.width / 2,
                                y + (GameCanvas.touchMode ? 115 : 95), 3);
    }

    // The highlight box under the first icon switches colour every five ticks, and the pointing
    // sprite switches between frames 4 and 5.
    if (hintVisible) {
      drawItemHighlight(graphics, itemBarX - 72, itemBarY - 20);
      Character.drawSprite(graphics, 0, (byte) (GameCanvas.tick % 5 <= 2 ? 4 : 5),
                           itemBarX + ShopItem.columns * 18 + 12, itemBarY + 30, 2, null);
    }

    // Clears every translation and the clip, so the chat box and the base screen draw in plain
    // screen coordinates.
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

    graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);

    if (!messageBox.getText().equals("")) {
      messageBox.paint(graphics);
    }

    if (GameCanvas.touchMode) {
      graphics.drawImage(chatIcon, 30, 10, 0);
    }

    super.paint(graphics);
  }

  /**
   * Icons are 12x12 cells stacked vertically, so index 3 reads the cell at y 36. Any exception,
   * such as a cell past the sheet's end, is swallowed and nothing is drawn.
   */
  public static void drawIcon(Graphics graphics, int index, int x, int y, int anchor) {
    try {
      graphics.drawRegion(iconSheet, 0, index * 12, 12, 12, 0, x, y, anchor);
    } catch (Exception e) {
    }
  }

  /**
   * Draws ten 24x16 cells taken 16 pixels apart down slotSprites, placed 26 pixels apart. Only the
   * first cell gets the flashing backdrop.
   */
  private void drawItemHighlight(Graphics graphics, int x, int y) {
    for (int i = 0; i < 10; i++) {
      if (i == 0) {
        graphics.setColor(GameCanvas.tick % 10 <= 5 ? 16711680 : 16776960);
        graphics.fillRect(x + i * 26 - 1, y - 1, 26, 18);
      }
      graphics.drawRegion(slotSprites, 0, i << 4, 24, 16, 0, x + i * 26, y, 0);
    }
  }

  /**
   * Releases the sprite id of every entry, including empty slots.
   */
  public final void unloadSlotSprites() {
    for (int i = 0; i < slots.size(); i++) {
      PlayerData data = (PlayerData) slots.elementAt(i);
      Network.getInstance().release(data.spriteId);
    }
  }

  /**
   * Re-marks the loadout through ShopScreen each time the screen is shown. It also clears
   * Character.busy and drops BattleScreen's references if that screen exists.
   */
  public final void show() {
    super.show();
    itemSlots = ShopScreen.markAvailable(itemSlots);
    Character.busy = false;
    if (BattleScreen.instance != null) {
      BattleScreen.releaseRefs();
    }
  }

  private void drawItemPanel(Graphics graphics, int x, int y) {
    // The frame uses panelY directly rather than the y argument.
    Screen.drawFrame(graphics, panelY - 40, 4, 120, Strings.itemsTitle());
    int selected = dialogOpen ? -1 : selectedItem;
    ShopItem.drawGrid(graphics, itemSlots, selected, x, y, true, null);
    // the last four slots show the stock of the fixed items 12..15
    for (int i = 0; i < itemSlots.length; i++) {
      if (i == itemSlots.length - 1) {
        // The stock numbers are for shop items 12 to 15, whatever the slots hold. They sit on the
        // panel's second row in 40-pixel columns, at y+52.
        drawCount(graphics, ShopScreen.itemAt(15).maxCount, x + 120 + 9, y + 52);
      }
      if (i == itemSlots.length - 2) {
        drawCount(graphics, ShopScreen.itemAt(14).maxCount, x + 80 + 9, y + 52);
      }
      if (i == itemSlots.length - 3) {
        drawCount(graphics, ShopScreen.itemAt(13).maxCount, x + 40 + 9, y + 52);
      }
      if (i == itemSlots.length - 4) {
        drawCount(graphics, ShopScreen.itemAt(12).maxCount, x + 9, y + 52);
      }
    }
  }

  private void drawItemBar(Graphics graphics, int x, int y) {
    int selected = dialogOpen ? -1 : selectedItem;
    // The same counts as the panel, at the bar's 18-pixel column spacing and y+28.
    ShopItem.drawGrid(graphics, itemSlots, selected, x, y, false, null);
    for (int i = 0; i < itemSlots.length; i++) {
      if (i == itemSlots.length - 1) {
        drawCount(graphics, ShopScreen.itemAt(15).maxCount, x + 54 + 9, y + 28);
      }
      if (i == itemSlots.length - 2) {
        drawCount(graphics, ShopScreen.itemAt(14).maxCount, x + 36 + 9, y + 28);
      }
      if (i == itemSlots.length - 3) {
        drawCount(graphics, ShopScreen.itemAt(13).maxCount, x + 18 + 9, y + 28);
      }
      if (i == itemSlots.length - 4) {
        drawCount(graphics, ShopScreen.itemAt(12).maxCount, x + 9, y + 28);
      }
    }
  }

  private static void drawCount(Graphics graphics, int count, int x, int y) {
    Fonts.smallFont.drawString(graphics, String.valueOf(count), x, y, 0);
  }

  /**
   * Returns the first matching name, or an empty string when the id is not in any slot.
   */
  public final String getNameOfSlot(int playerId) {
    for (int i = 0; i < slots.size(); i++) {
      PlayerData data;
      if ((data = (PlayerData) slots.elementAt(i)).dbId == playerId) {
        return data.name;
      }
    }
    return "";
  }

  /**
   * The given Vector becomes slots itself, so later changes through either reference are shared.
   * setHost runs first so the host is already marked ready. If the local player is absent, myIndex
   * keeps its old value.
   */
  public final void setSlots(int hostId, int money, Vector players) {
    this.money = money;
    slots = players;
    setHost(hostId);
    for (int i = 0; i < players.size(); i++) {
      if (((PlayerData) players.elementAt(i)).dbId == TerrainMidlet.player.dbId) {
        myIndex = i;
        return;
      }
    }
  }

  /**
   * Only the new host is marked ready, and other entries' flags are left as they were.
   */
  public final void setHost(int playerId) {
    hostId = playerId;
    for (int i = 0; i < slots.size(); i++) {
      PlayerData data;
      if ((data = (PlayerData) slots.elementAt(i)).dbId == hostId) {
        data.isReady = true;
      }
    }
  }

  /**
   * The player must be in a slot below 8, since -1 or a higher index makes the slotX lookup throw.
   * The third argument is not read.
   */
  public final void showChatBubble(int playerId, String text, int unused) {
    int index = indexOfPlayer(playerId);
    new MessageBubble().show(90, slotX[index], slotY[index] - 10, text);
  }

  /**
   * The entry stays in the Vector and is only marked empty, so slot positions do not shift and
   * paint skips it.
   */
  public final void removePlayer(int playerId) {
    for (int i = 0; i < slots.size(); i++) {
      PlayerData data;
      if ((data = (PlayerData) slots.elementAt(i)).dbId == playerId) {
        data.dbId = -1;
        data.isReady = false;
      }
    }
  }

  /**
   * Leaves only the host ready.
   */
  public final void resetReadyStates() {
    for (int i = 0; i < slots.size(); i++) {
      PlayerData data;
      if ((data = (PlayerData) slots.elementAt(i)).dbId == hostId) {
        data.isReady = true;
      } else {
        data.isReady = false;
      }
    }
  }

  /**
   * Clears every ready flag, the host's included, unlike resetReadyStates.
   */
  public final void setMoney(int money) {
    this.money = money;
    for (int i = 0; i < slots.size(); i++) {
      ((PlayerData) slots.elementAt(i)).isReady = false;
    }
  }

  public final void onKey(int key) {
    // Key presses reach the chat box only while no canvas dialog is open.
    if (GameCanvas.currentDialog == null) {
      messageBox.keyPressed(key);
    }
  }

  // accessors used by the command classes
  static int getHostId(BattleScreen2 screen) {
    return screen.hostId;
  }

  static MenuItem getToggleModeCommand(BattleScreen2 screen) {
    return screen.toggleModeCommand;
  }

  static MenuItem getReturnCommand(BattleScreen2 screen) {
    return screen.returnCommand;
  }

  static int getMyIndex(BattleScreen2 screen) {
    return screen.myIndex;
  }

  static MenuItem getExitCommand(BattleScreen2 screen) {
    return screen.exitCommand;
  }

  static MenuItem getSelectPlayerCommand(BattleScreen2 screen) {
    return screen.selectPlayerCommand;
  }

  static MenuItem getResetCommand(BattleScreen2 screen) {
    return screen.resetCommand;
  }

  static MenuItem getStatsCommand(BattleScreen2 screen) {
    return screen.statsCommand;
  }

  static MenuItem getConfirmCommand(BattleScreen2 screen) {
    return screen.confirmCommand;
  }

  static int getChatCooldown(BattleScreen2 screen) {
    return screen.chatCooldown;
  }

  /**
   * The value argument is ignored and the cooldown always restarts at 30 update calls.
   */
  static void resetChatCooldown(BattleScreen2 screen, int value) {
    screen.chatCooldown = 30;
  }

  static int getMoney(BattleScreen2 screen) {
    return screen.money;
  }

  /**
   * Always closes the panel, whatever value is passed.
   */
  static void closeItemPanel(BattleScreen2 screen, boolean value) {
    screen.itemPanelOpen = false;
  }

  static int getSelectedItem(BattleScreen2 screen) {
    return screen.selectedItem;
  }

  static boolean isDialogOpen(BattleScreen2 screen) {
    return screen.dialogOpen;
  }

  static void setDialogOpen(BattleScreen2 screen, boolean value) {
    screen.dialogOpen = value;
  }

  static boolean isHintVisible(BattleScreen2 screen) {
    return screen.hintVisible;
  }

  /**
   * Always hides the hint, whatever value is passed.
   */
  static void hideHint(BattleScreen2 screen, boolean value) {
    screen.hintVisible = false;
  }

  /**
   * Resets only the statics, and cinitclone must run again before another instance paints, because
   * paint and drawIcon read these images.
   */
  public static void clears() {
    instance = null;
    characterNames = null;
    score = 0;
    mode = 0;
    mapImages = null;
    slotSprites = null;
    iconSheet = null;
    groundTile = null;
    mapFrame = null;
    lineTile = null;
    chatIcon = null;
    mapOrder = null;
    animFrames = null;
    stage = 0;
    dialog = null;
    messageBox = null;
    spriteSet = null;
    bannerImage = null;
    avatarSheet = null;
    randomMapImage = null;
    portraits = null;
  }

}
