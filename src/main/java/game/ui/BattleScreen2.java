/*
 * Shows a screen of up to eight player seats, each with unit, badge, points icon, name and a ready
 * or turn mark, plus a stage header, the local player's stats, an eight-card row and optional
 * selection, item popup and chat overlays. Seat data is the slots Vector of GameState objects,
 * installed by setSlots and edited in place by setTurn, updateTurnFlags, setBonus, clearSlot and
 * replacePlayer. update turns pointer and key input into a cursor over a four-column card grid,
 * refreshButtons chooses the soft commands, and paint draws everything. Shared images are statics
 * filled by cinitclone and loadMapImages and dropped by clears.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen2 extends BaseScreen {
  
  public static BattleScreen2 instance;

  public static String[] modeNames;

  public static byte score;
  public static byte mode;
  /**
   * One GameState per seat, indexed like slotX/slotY; a playerId of -1 marks an empty seat, which
   * paint skips.
   */
  public Vector slots = new Vector();
  public Vector extraList = new Vector();
  public static Image[] mapImages;
  private static Image icon2;
  private static Image icon1;
  public static Image tile;
  public static Image frame;
  private static Image lineBg;
  public static Image chatIcon;

  /**
   * Read only in paint's mode 5 branch, together with animCodes, to pick the animation shown for
   * the current stage.
   */
  public static byte[] mapBytes;
  public static byte[] animCodes;

  private int[] slotX;
  private int[] slotY;
  private int bonus;
  private int turnId;
  /**
   * Seat index of the local player, set by setSlots and replacePlayer; stays -1 until one of them
   * finds the local playerId.
   */
  private int myIndex = -1;
  public static byte stage;
  /**
   * Eight card ids drawn by drawCardRow and drawSelectionPanel; resetCardIds seeds them and
   * resetState replaces them through ShopScreen.copyValuesOf.
   */
  public int[] cardIds = new int[8];
  public static ItemPicker popup;
  private boolean popupOpen = false;
  private boolean menuOpen = false;
  /**
   * Cursor over the eight cards as a grid of four columns and two rows, so values run 0..7.
   */
  private int cursor;
  /**
   * Top-left of the card row; the constructor right-aligns it against the screen edge.
   */
  private int baseX = 0;
  private int baseY = 0;
  private int panelY = 0;
  private int panelX = 0;
  public static Script chatBox;
  private MenuItem playerToggle;
  private MenuItem chatItem;
  private MenuItem itemItem;
  private MenuItem listItem;
  private MenuItem bankItem;
  private MenuItem boostItem;
  private MenuItem statsItem;
  private MenuItem exitItem;
  private MenuItem buyItem;
  private MenuItem selectItem;
  private MenuItem moveItem;
  private MenuItem useItem;
  private MenuItem switchItem;
  private MenuItem cancelItem;
  public static Image[] heroSprites;
  public static Image bg;
  public static Image scoreIcon;
  private static Image smallMM;
  public static Image[] boxImg;

  private int cooldown = 0;

  /**
   * Counted down by one per refreshButtons call, never below zero; while it is non-zero a ready
   * local player gets no center command from the loop in refreshButtons.
   */
  public int timer;
  /**
   * True while the card selection panel is shown; set by tapping the card row area and cleared
   * through clearSelecting.
   */
  private boolean selecting;

  static {
    // The static initializer runs once per class load, so cinitclone must be called again to
    // restore the statics after clears.
    Static.regClass(16);
    cinitclone();
  }

  /**
   * Fills the shared statics: twelve mode names, five box images and two icons borrowed from
   * BattleScreen and Assets, and three images loaded from resources. An IOException is swallowed,
   * so any of smallMM, lineBg and chatIcon not yet loaded when it is thrown stay null.
   */
  public static void cinitclone() {
    modeNames = new String[] {
      "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG",
      "ROCKETER", "GRANOS", "CHICKY", "TARZAN",
      "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"
    };
    stage = 0;
    boxImg = new Image[5];
    boxImg[0] = BattleScreen.boxImages[0];
    boxImg[1] = BattleScreen.boxImages[1];
    boxImg[2] = BattleScreen.boxImages[2];
    boxImg[3] = BattleScreen.boxImages[3];
    boxImg[4] = BattleScreen.boxImages[4];
    icon1 = BattleScreen.iconSheet;
    tile = BattleScreen.groundTile;
    icon2 = Assets.slotBar;
    try {
      smallMM = Image.createImage("/randomMap.png");
      lineBg = Image.createImage("/map/line.png");
      chatIcon = Image.createImage("/iconChat.png");
    } catch (IOException ex) {
    }
  }

  /**
   * Unpacks every map thumbnail from one archive blob, naming each entry by its map id plus
   * ".png", so mapImages[i] lines up with SpriteLoader.mapIds[i]; the map frame image comes from
   * the same archive. A fresh MapData instance is also installed.
   */
  public static void loadMapImages(byte[] data) {
    MapData.instance = new MapData();
    mapImages = new Image[SpriteLoader.mapCount];
    ImageArchive archive = new ImageArchive(data);
    for (int i = 0; i < SpriteLoader.mapCount; i++) {
      mapImages[i] = archive.getImage(SpriteLoader.mapIds[i] + ".png");
    }
    frame = archive.getImage("khungmap.png");
  }

  /**
   * Fills every slot with -2 and then sets the first four, so eight cards become
   * {0,0,1,1,-2,-2,-2,-2}.
   */
  private void resetCardIds() {
    for (int i = 0; i < this.cardIds.length; i++) {
      this.cardIds[i] = -2;
    }
    this.cardIds[0] = 0;
    this.cardIds[1] = 0;
    this.cardIds[2] = 1;
    this.cardIds[3] = 1;
  }

  /**
   * Returns a new array of eight zeros, independent of any screen's cardIds.
   */
  public static int[] newCardIds() {
    int[] ids = new int[8];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = 0;
    }
    return ids;
  }

  /**
   * Copies element by element, so the caller can change the result without touching this screen's
   * cards.
   */
  public final int[] copyCardIds() {
    int[] ids = new int[this.cardIds.length];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = this.cardIds[i];
    }
    return ids;
  }

  public final void setSlot(int index, GameState slot) {
    // Vector.setElementAt needs an existing index, so slots must already hold at least index+1
    // elements.
    this.slots.setElementAt(slot, index);
  }

  /**
   * Seats alternate sides: even indices sit at the left edge (x 24 or 62) and odd ones mirror them
   * from the right edge, on rows 128 and 80 px above the bottom. On a 240 px wide screen seat 1 is
   * at x 216 and seat 3 at x 178.
   */
  public BattleScreen2()
  {
    this.slotX = new int[8];
    this.slotY = new int[8];

    this.slotX[0] = 24;
    this.slotY[0] = GameCanvas.height - 128;
    this.slotX[1] = GameCanvas.width - 24;
    this.slotY[1] = GameCanvas.height - 128;

    this.slotX[2] = 62;
    this.slotY[2] = GameCanvas.height - 80;
    this.slotX[3] = GameCanvas.width - 62;
    this.slotY[3] = GameCanvas.height - 80;

    this.slotX[4] = 62;
    this.slotY[4] = GameCanvas.height - 128;
    this.slotX[5] = GameCanvas.width - 62;
    this.slotY[5] = GameCanvas.height - 128;

    this.slotX[6] = 24;
    this.slotY[6] = GameCanvas.height - 80;
    this.slotX[7] = GameCanvas.width - 24;
    this.slotY[7] = GameCanvas.height - 80;

    resetCardIds();
    // Right-aligns a row of 18 px card cells with a 5 px margin; with four columns the row is 77
    // px wide, so on a 240 px screen baseX is 163.
    this.baseX = GameCanvas.width - (ShopItem.columns * 18 + 5);
    this.baseY = GameCanvas.height - (rowHeight + 42) + 5;

    // Centers a 160 px wide panel and nudges it right by 12 px; a 240x320 screen gives panelX 52
    // and panelY 120.
    this.panelX = GameCanvas.width / 2 - 80 + 12;
    this.panelY = GameCanvas.height / 2 - 40;

    chatBox = new Script();
    chatBox.type = 2;
    chatBox.y = GameCanvas.height - barHeight - 25;
    if(GameCanvas.compact){
      chatBox.y = GameCanvas.height - barHeight - 45;
    }
    chatBox.x = GameCanvas.width - 4;
    chatBox.height = barHeight + 2;
    
    chatBox.visible = true;

    this.playerToggle = new MenuItem("Menu", new PlayerMenuAction(this));
    this.chatItem = new MenuItem("Chat", new SendChatAction(this));
    this.itemItem = new MenuItem(Strings.getExitLabel(), new ExitToMainAction(this));
    this.listItem = new MenuItem(Strings.getSelectPlayerLabel(), new SelectPlayerAction(this));

    this.bankItem = new MenuItem(Strings.getModeLabel(), new ModeSelectAction(this));
    this.boostItem = new MenuItem(Strings.getReturnLabel(), new ReturnAction(this));

    this.statsItem = new MenuItem(Strings.getBuyLabel(), new BuyItemAction(this));
    this.exitItem = new MenuItem(Strings.getUseLabel(), new TimeLimitAction(this));

    this.buyItem = new MenuItem(Strings.getConfirmLabel(), new StartTurnAction(this));
    this.selectItem = new MenuItem(Strings.getCancelLabel(), new SetFlagAction(this));

    this.moveItem = new MenuItem(Strings.getResetLabel(), new ResetAction(this));
    this.useItem = new MenuItem(Strings.getStatsLabel(), new OpenShopAction(this));

    this.switchItem = new MenuItem(Strings.getSelectItemLabel(), new SelectItemAction(this));
    this.cancelItem = new MenuItem(Strings.getCancelLabel(), new CycleItemAction(this));

    // Initial soft commands; refreshButtons reassigns them on every call.
    leftCmd = playerToggle;
    rightCmd = buyItem;
  }

  /**
   * Moves the player's GameState to newIndex and leaves a fresh GameState in the old seat, keeping
   * the local seat index in step. The playerId must be present, otherwise indexOfId returns -1 and
   * elementAt throws.
   */
  public final void replacePlayer(int playerId, byte newIndex) {
    int oldIndex = this.indexOfId(playerId);
    this.slots.setElementAt(this.slots.elementAt(oldIndex), newIndex);
    this.slots.setElementAt(new GameState(), oldIndex);
    if (playerId == TerrainMidlet.localPlayer.playerId) {
      this.myIndex = newIndex;
    }
  }

  /**
   * Linear scan returning the first seat holding the id, or -1 when no seat matches.
   */
  private int indexOfId(final int n) {
    for (int i = 0; i < this.slots.size(); ++i) {
      if (((GameState) this.slots.elementAt(i)).playerId == n) {
        return i;
      }
    }
    return -1;
  }

  public final void update() {
    if(GameCanvas.pointerPressed)
    { 
      // A tap anywhere near the card row opens the selection panel.
      if(GameCanvas.isPointerIn(baseX - 10, baseY - 10, 300, 50))
        this.selecting = true;
      if(this.selecting && !popupOpen && GameCanvas.isPointerIn(panelX - 30, panelY - 30, 220, 140))
      {
        // grid of 40px cells, four per row
        int idx = ((GameCanvas.pointerY - (panelY - 10)) / 40 << 2) + (GameCanvas.pointerX - (panelX - 10)) / 40;
        if(cursor != idx)
          cursor = idx;
        else centerCmd.action.run();
      }
    }

    if(this.popupOpen)     
      popup.handleInput();

    // The else-if chain handles at most one direction per call, and all four are ignored while the
    // popup owns input.
    if (GameCanvas.keys[2])
    {
      // Up moves a whole row and clamps at 0, so cursor 2 becomes 0 rather than wrapping.
      if(!this.popupOpen) 
        if((cursor -= 4)<0)
          cursor = 0;
    }
    else if (GameCanvas.keys[8])
    {
      // Down moves a whole row and clamps at 7, so cursor 5 becomes 7.
      if(!this.popupOpen)
        if((cursor += 4) > 7)
          cursor = 7;
    }
    else if (GameCanvas.keys[4])
    {
      // Left steps back and wraps from 0 to 7.
      if(!this.popupOpen) 
        if(--cursor < 0)
          cursor = 7;
    }
    else if (GameCanvas.keys[6])
    {
      // Right wraps to 0 whenever it crosses into a new row of four: 3 becomes 0, and 7 also
      // becomes 0.
      if(!this.popupOpen)
        if(++cursor % 4 == 0)
          cursor = 0;
    }	
    // This region matches where paint puts the chat icon on compact screens.
    if(GameCanvas.pointerPressed && GameCanvas.isPointerIn(30, 0, 50, 50)){
      chatBox.toggle();
    }

    super.update();
    refreshLayout();
  }

  /**
   * Chooses the left, center and right soft commands. With an empty chat the choice follows turn
   * ownership, the local seat's ready flag, open overlays and the selection panel, in that
   * priority; typed chat text instead switches to send commands. Chat, popup scroll and background
   * animation are advanced on every call either way.
   */
  public final void refreshButtons() {
    if(timer>0)timer--;
    if(cooldown > 0) cooldown--;
    if(chatBox.getText().equals(""))
    {
      leftCmd = playerToggle;
      rightCmd = buyItem;
      // When it is not the local player's turn, the right command is statsItem, or exitItem in
      // mode 7, relabelled to show whether the local seat is already ready.
      if (this.turnId != TerrainMidlet.localPlayer.playerId) { 
        if(BattleScreen2.mode != 7){
          rightCmd = statsItem;
        } else {
          rightCmd = exitItem;
        }
        statsItem.label = Strings.getBuyLabel();
        for (int i = 0; i < slots.size(); ++i)
        {
          final GameState slot = (GameState) this.slots.elementAt(i);
          if (slot.playerId == TerrainMidlet.localPlayer.playerId && slot.ready)
          {
            statsItem.label = Strings.getSelectedLabel();
            if(timer == 0)
              centerCmd = statsItem;
            else 
              centerCmd = null;
          }
        }
      } else {
        rightCmd = exitItem;
        exitItem.label = Strings.getUseLabel();
      }
      // This decides the final center command: nothing when the local seat is ready on another
      // player's turn, otherwise switchItem. It reads slots at myIndex, so the local seat must be
      // known.
      if(this.turnId != TerrainMidlet.localPlayer.playerId && ((GameState)this.slots.elementAt(myIndex)).ready ){
        centerCmd = null;
      } else {
        centerCmd = switchItem;
      }

      // Open overlays hide both side commands and then offer cancel on the right.
      if (this.menuOpen || this.popupOpen)
      {
        rightCmd = null;
        leftCmd = null;
      }
      if(this.popupOpen || this.menuOpen){
        rightCmd = cancelItem;
      }
      // The selection panel overrides everything above, even cancel.
      if(this.selecting)
      {
        centerCmd = switchItem;
        rightCmd = selectItem;
        leftCmd = null;
      }
    } else {
      centerCmd = chatItem;
      rightCmd = chatBox.sendItem;
    }
    // Chat
    chatBox.update();

    popup.updateScroll();
    ScrollBackground.update();
  }

  /**
   * Draws in layers: HUD and ground, the seat backdrop, seats, stage header, the local player's
   * stats and card row, then the selection panel, popup and slot bar, and finally chat and the
   * base screen. Translations are reset between layers so each uses its own vertical offset.
   */
  public final void paint(final Graphics g)
  {
    Hud.drawHud(g);
    // Ground tiles are 32 px apart, enough to cover the whole width.
    for (int i = 0; i < GameCanvas.width; i += 32)
      g.drawImage(tile, i, GameCanvas.height - 96 - 15, 0);
    
    ScrollBackground.drawBackground(g);
    // On compact screens the backdrop is drawn 20 px higher.
    if(GameCanvas.compact){
      g.translate(0, -15);
      g.translate(0, -5);
    }
    g.setColor(0xc5d6ee);
    g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);
    for(int i = 0; i < GameCanvas.width/lineBg.getWidth(); i++) {
      g.drawRegion(lineBg, 0, 2 * 8, 33, 8, 0, (i + 1) * 33, GameCanvas.height - 96, 0);
    }
    
    g.fillRect(0, GameCanvas.height - 68, GameCanvas.width, 68);
    
    g.fillRect(0, GameCanvas.height - 96 - 12, 75, 45);
    g.fillRect(GameCanvas.width - 75, GameCanvas.height - 96 - 12, 75, 45);
    g.setColor(6985149);
    g.drawRect(-1, GameCanvas.height - 96 - 12, 76, 45);
    g.drawRect(GameCanvas.width - 76, GameCanvas.height - 96 - 12, 76, 45);
    
    g.setColor(9289);
    g.drawLine(76, GameCanvas.height - 96 - 12, 76, GameCanvas.height - 96 + 33);
    g.drawLine(GameCanvas.width - 77, GameCanvas.height - 96 - 12, GameCanvas.width - 77, GameCanvas.height - 96 + 33);
    
    for(int i = 0; i < GameCanvas.width; i++) {
      g.drawRegion(lineBg, 0, 2 * 8, 33, 8, 0, i * 33, GameCanvas.height - 68, 0);
    }
    g.setColor(6985149);
    g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);
    for(int i = 0; i < 2; i++) { 
      g.drawRegion(lineBg, 0, 2 * 8, 33, 8, 0, i * 33, GameCanvas.height - 96 - 20, 0);
      g.drawRegion(lineBg, 0, 2 * 8, 33, 8, 0, GameCanvas.width - i * 33, GameCanvas.height - 96 - 20, 8 * 3);
    }
    g.drawRegion(lineBg, 0, 0, 33, 8, 0, 66, GameCanvas.height - 96 - 20, 0);
    g.drawRegion(lineBg, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 96 - 20, 8 * 3);
    
    
    // Translating by minus the current offset returns the origin to the top before the seats are
    // drawn.
    g.translate(0, -g.getTranslateY());
    
    if(GameCanvas.compact){
      g.translate(0, -15);
    }
    
    // Outside mode 7 each of the eight seats is drawn at its own position, so slots needs at least
    // eight elements; mode 7 draws every seat at seat 0's position.
    if (mode != 7) {
      for (int i = 0; i < 8; ++i) {
        final GameState slot = (GameState) this.slots.elementAt(i);
        if (slot.playerId != -1) {
          final boolean left = i % 2 != 0;
          Unit.drawGun(g, slot.unitType, 5, (slotX[i] + (left ? -2 : 2)), (slotY[i] + (!GameCanvas.compact ? 13:8)), left ? 0 : 2, slot.weapon);
          if (slot.badgeImage != null)
            g.drawImage(slot.badgeImage, slotX[i] - 18, slotY[i] - (rowHeight - 4), 0);
          drawIcon(g, slot.points, slotX[i], slotY[i] - 15, 3);

          (mode != 5 && i % 2 == 0 ? Fonts.leftFont : Fonts.rightFont).drawString(g, slot.name, slotX[i], slotY[i] + 15, 2);
          // A ready seat shows "ok" unless it holds the turn, in which case the turn mark replaces
          // it.
          if (slot.ready && slot.playerId != this.turnId) {
            Fonts.bodyFont.drawString(g, "ok", slotX[i], slotY[i] - 32, 2);
          }
          if (slot.playerId == this.turnId) {
            Fonts.bodyFont.drawString(g, Strings.getTurnMark(), slotX[i], slotY[i] - 32, 2);
          }
        }
      }
    } else {
      for (int i = 0; i < slots.size(); ++i) {
        final GameState slot = (GameState) this.slots.elementAt(i);
        if (slot.playerId != -1) {
          final boolean left = i % 2 != 0;
          Unit.drawGun(g, slot.unitType, 5, (slotX[0] + (left ? -2 : 2)), (slotY[0] + (!GameCanvas.compact ? 13:8)), left ? 0 : 2, slot.weapon);
          if (slot.badgeImage != null)
            g.drawImage(slot.badgeImage, slotX[0] - 18, slotY[0] - (rowHeight - 4), 0);
          drawIcon(g, slot.points, slotX[0], slotY[0] - 15, 3);
          (i % 2 != 0 ? Fonts.rightFont : Fonts.leftFont).drawString(g, slot.name, slotX[0], slotY[0] + 15, 2);
          if (slot.ready && slot.playerId != this.turnId) {
            Fonts.bodyFont.drawString(g, "ok", slotX[0], slotY[0] - 32, 2);
          }
          if (slot.playerId == this.turnId) {
            Fonts.bodyFont.drawString(g, Strings.getTurnMark(), slotX[0], slotY[0] - 32, 2);
          }
        }
      }
    }
    // The stage animation is shown only on screens taller than 220 px, and any exception from
    // missing data skips it.
    if(GameCanvas.height > 220)
    try{
    if(mode == 5 ){
      // the last entries of mapBytes line up with the remaining maps
      int stageIdx = mapBytes.length - (SpriteLoader.mapCount - stage);
      Unit.drawGun(g, animCodes[stageIdx], GameCanvas.frameCount % 10 <= 5 ?1 : 0, GameCanvas.width/2, GameCanvas.height -95  - (GameCanvas.compact ? 4 : 0), 2, null);
    }
    } catch(Exception ex){
      
    }
    g.translate(0, -g.getTranslateY());
    // Short screens put the header at the top: a text-only layout up to 300 px wide, and text
    // beside a map thumbnail on wider ones.
    if(GameCanvas.height < 300){
      if(GameCanvas.width <= 300){
        Fonts.bodyFont.drawString(g, Strings.getScoreLabel() + ": " + score, GameCanvas.centerX, 10 , 2);
        Fonts.bodyFont.drawString(g, RankListScreen.message , GameCanvas.centerX, 25, 2);
        Fonts.bodyFont.drawString(g, (stage + 1) + ". " + SpriteLoader.names[stage] , GameCanvas.centerX, 40, 2);
      } else {
        g.setColor(0xffffff);
        g.fillRect(GameCanvas.centerX - 88, 13, 76, 46);

        try{
          Fonts.bodyFont.drawString(g, Strings.getScoreLabel() + ": " + score, GameCanvas.centerX, 12 , 0);
          Fonts.bodyFont.drawString(g, RankListScreen.message , GameCanvas.centerX, 27, 0);
          Fonts.bodyFont.drawString(g, (stage + 1) + ". " + SpriteLoader.names[stage] , GameCanvas.centerX, 42, 0);
          if(mapImages[stage] != null)
          g.drawImage(mapImages[stage], GameCanvas.centerX - 50, 36, 3);
        } catch(Exception ex){
          g.drawImage(smallMM, GameCanvas.centerX - 50, 36, 3);
        }
        g.drawImage(frame, GameCanvas.centerX - 50, 36, 3);
        
        if(bonus != 0)
        Fonts.bodyFont.drawString(g, bonus + Strings.getSuffix(), GameCanvas.width/2, 65, 3);
      }
      if(GameCanvas.width < 200)
      if(bonus != 0)
        Fonts.bodyFont.drawString(g, bonus + Strings.getSuffix(), GameCanvas.width/2, 60, 3);
    } else {
      // Taller screens put the header text lower, leaving room for the thumbnail drawn after the
      // card row.
      Fonts.bodyFont.drawString(g, Strings.getScoreLabel() + ": " + score, GameCanvas.centerX, 85 , 2);
      Fonts.bodyFont.drawString(g, RankListScreen.message, GameCanvas.centerX, 100, 2);
      if(bonus != 0)
      Fonts.bodyFont.drawString(g, bonus + Strings.getSuffix(), GameCanvas.width/2, 120, 3);
    }
    
    GameState p = TerrainMidlet.localPlayer;
    String gold = p.gold + Strings.getSuffix();

    Fonts.titleFont.drawString(g, "Lvl " + p.level + "  " + gold, 6, GameCanvas.height - rowHeight - 35, 0);
    HudDrawer.draw(g, 5, GameCanvas.height - rowHeight - 20);
    int cardsRowX = baseX;
    if(GameCanvas.width > 200){
      // On screens wider than 200 px the experience counter is centered between x 105 and the card
      // row; with baseX 163 it lands at 134.
      cardsRowX = (cardsRowX - 105)/2 + 105;
      g.drawImage(coinIcon, cardsRowX, GameCanvas.height - rowHeight - 26, 3);
      Fonts.bodyFont.drawString(g, p.exp+"", cardsRowX, GameCanvas.height - rowHeight - 17, 3);
    }
    drawCardRow(g, baseX, baseY);
    if(GameCanvas.height > 300)
    {
      g.setColor(0xffffff);
      g.fillRect(GameCanvas.centerX - 38, 13, 76, 46);
      
      try{
          if(mapImages[stage] != null)
          {
            g.drawImage(mapImages[stage], GameCanvas.centerX, 36, 3);
            Fonts.bodyFont.drawString(g, (stage + 1) + ". " + SpriteLoader.names[stage] , GameCanvas.centerX, 70, 2);
          }
        } catch(Exception ex){
          g.drawImage(smallMM, GameCanvas.centerX, 36, 3);
          Fonts.bodyFont.drawString(g, "Unknow", GameCanvas.centerX, 70, 2);
      }

      g.drawImage(frame, GameCanvas.centerX, 36, 3);
    }
    
    if(selecting)
      drawSelectionPanel(g, panelX, panelY);
    

    // Centers the popup grid horizontally and places the panel about 80 px above the middle, with
    // one more row and 20 px more height on compact screens.
    if (this.popupOpen) {
      int popupWidth = popup.gridWidth;
      int startX = (GameCanvas.width - popupWidth) >> 1;
      int startY = (GameCanvas.height - rowHeight) / 2 - 80;
      drawPanel(g, startY, GameCanvas.compact ? 4 : 3, GameCanvas.compact ? 120 + 18 : 100 + 18, Strings.getPanelTitle());

      popup.draw(startX, startY + 25, g, ShopScreen.buildItemLevels());
      Fonts.titleFont.drawString(g, ShopScreen.itemAt(popup.selected).name, GameCanvas.width / 2, startY + (GameCanvas.compact ? 115 : 95), 3);
    }
  
    // The menu overlay shows the ten-cell slot bar and a unit whose frame alternates between 4 and
    // 5 as the frame counter advances.
    if(menuOpen)
    {
      drawSlotBar(g, baseX - 72, baseY - 20);
      Unit.drawGun(g, 0, ((byte)(GameCanvas.frameCount % 5 <= 2 ? 4 : 5)), baseX + ShopItem.columns * 18 + 12, baseY + 30, 2, null);
    }
    // Clears every translation and restores the full clip, so chat and the base screen paint in
    // plain screen coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    if (!chatBox.getText().equals("")) {
      chatBox.render(g);
    }
    if(GameCanvas.compact){

        g.drawImage(chatIcon, 30, 10, 0);
    }
    super.paint(g);
  }
  
  /**
   * Cuts the 12x12 cell idx from a vertical strip in icon1; any exception, such as a missing
   * sheet, draws nothing.
   */
  public static void drawIcon(Graphics g, int idx, int x, int y, int anchor)
  {
    try{
      g.drawRegion(icon1, 0, idx * 12, 12, 12, 0, x, y, anchor);
    } catch (Exception ex)
    {
      
    }
  }
  

  /**
   * Draws ten 24x16 cells taken 16 px apart from icon2 and placed 26 px apart. Only the first cell
   * gets a highlight that flips between red and yellow every few frames.
   */
  private void drawSlotBar(Graphics g, int x, int y) {
    for (int n = 0; n < 10; ++n) {
      if (n == 0) {
        g.setColor(GameCanvas.frameCount % 10 <= 5 ? 16711680 : 16776960);
        g.fillRect(x + n * 26 - 1, y - 1, 26, 18);
      }
      g.drawRegion(icon2, 0, n << 4, 24, 16, 0, x + n * 26, y, 0);
    }
  }

  /**
   * Sends the netId of every seat through NetSender, one call per element of slots, empty seats
   * included.
   */
  public final void releaseImages() {
    for (int i = 0; i < this.slots.size(); ++i) {
      final GameState entity = (GameState) this.slots.elementAt(i);
        NetSender.getInstance().sendPlayerId(entity.netId);
    }
  }

  /**
   * Besides the base reset, replaces the cards with ShopScreen's copy, clears Unit.busy and
   * releases BattleScreen's resources when that screen exists.
   */
  public final void resetState()
  {
    super.resetState();
    this.cardIds = ShopScreen.copyValuesOf(this.cardIds);
    Unit.busy = false;
    if(BattleScreen.instance != null)
    BattleScreen.releaseResources();
  }

  //<editor-fold defaultstate="collapsed" desc="Draw Menu">
  private void drawSelectionPanel(Graphics g, int x, int y)
  {
    // The panel is placed from panelY, not the y argument, and the cursor is hidden while the
    // popup is open.
    drawPanel(g, panelY - 40, 4, 120, Strings.getPanelTitle());
    int c = popupOpen ? -1 : cursor;
    ShopItem.drawGrid(g, cardIds, c, x, y, true, null);
    // Only the last four indices draw anything: with eight cards, items 12 to 15 get their counts
    // under the second row, 40 px apart starting at x+9.
    for(int i = 0; i < cardIds.length; i++)
    {
      if(i == cardIds.length - 1)
        drawNumber(g, ShopScreen.itemAt(15).count, x + 120 + 9, y + 52);
      if(i == cardIds.length - 2)
        drawNumber(g, ShopScreen.itemAt(14).count, x + 80 + 9, y + 52);
      if(i == cardIds.length - 3)
        drawNumber(g, ShopScreen.itemAt(13).count, x + 40 + 9, y + 52);
      if(i == cardIds.length - 4)
        drawNumber(g, ShopScreen.itemAt(12).count, x + 9, y + 52);
    
    }
  }

  /**
   * Same layout as drawSelectionPanel but compact: the grid's last argument is false, counts are
   * 18 px apart and 28 px below the row.
   */
  private void drawCardRow(Graphics g, int x, int y)
  {
    int c = popupOpen ? -1 : cursor;
    ShopItem.drawGrid(g, cardIds, c, x, y, false, null);
    for(int i = 0; i < cardIds.length; i++)
    {
      if(i == cardIds.length - 1)
        drawNumber(g, ShopScreen.itemAt(15).count, x + 54 + 9, y + 28);
      if(i == cardIds.length - 2)
        drawNumber(g, ShopScreen.itemAt(14).count, x + 36 + 9, y + 28);
      if(i == cardIds.length - 3)
        drawNumber(g, ShopScreen.itemAt(13).count, x + 18 + 9, y + 28);
      if(i == cardIds.length - 4)
        drawNumber(g, ShopScreen.itemAt(12).count, x + 9, y + 28);
    }
  }
  //</editor-fold>
//<editor-fold defaultstate="collapsed" desc="DrawCardNumber">
  private static void drawNumber(Graphics g, int n, int x, int y) {
    // Anchor 0 places the number's top-left corner at (x, y).
    Fonts.rightFont.drawString(g, String.valueOf(n), x, y, 0);
  }
  //</editor-fold>
//<editor-fold defaultstate="collapsed" desc="getPlayerName">
  public final java.lang.String getNameOf(int id)
  {
    // Returns the first matching seat's name, or an empty string when no seat holds the id.
    for(int i = 0; i < slots.size(); i++)
    {
      GameState player = (GameState)slots.elementAt(i);
      if(player.playerId == id)
        return player.name;
    }
    return "";
  }
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="SetSlots">
  public final void setSlots(int turnPlayerId, int bonus, Vector players)
  {
    // The passed Vector becomes the seat list itself, so later changes by either side are shared.
    this.bonus = bonus;
    this.slots = players;
    // setTurn runs after the swap so it marks ready in the new list.
    setTurn(turnPlayerId);
    // Records the first seat holding the local player; if none does, myIndex keeps its previous
    // value.
    for(int i = 0; i < players.size(); i++)
    {
      GameState player = (GameState)players.elementAt(i);
      if(player.playerId == TerrainMidlet.localPlayer.playerId)
      {
        this.myIndex = i;
        break;
      }
    }
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="SetTurn">
  public final void setTurn(final int playerID) {
    // Marks the turn holder ready without clearing the others; updateTurnFlags clears them.
    this.turnId = playerID;
    for (int i = 0; i < this.slots.size(); ++i) {
      final GameState slot = (GameState) this.slots.elementAt(i);
      if (slot.playerId == this.turnId) {
        slot.ready = true;
      }
    }
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="ShowDamage">
  public final void showDamage(int id, String val, int dmg)
{  
  // Puts floating text 10 px above the seat; the id must be seated, otherwise index -1 throws.
  int i = indexOfId(id);
  new FloatingText().show(90, slotX[i], slotY[i] - 10, val);
}  
  
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="Handle Dead">
  public final void clearSlot(final int playerId) {
    // Keeps the GameState in place so seat indices stay stable; a playerId of -1 makes paint skip
    // the seat.
    for (int i = 0; i < this.slots.size(); ++i) {
      final GameState entity = (GameState) this.slots.elementAt(i);
      if (entity.playerId == playerId) {
        entity.playerId = -1;
        entity.ready = false;
      }
    }
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="TurnUpdate">
  public final void updateTurnFlags()
  {
    // After this only seats holding the turn are ready.
    for (int i = 0; i < this.slots.size(); ++i) {
      final GameState slot = (GameState) this.slots.elementAt(i);
      if (slot.playerId == this.turnId) {
        slot.ready = true;
      } else {
        slot.ready = false;
      }
    }
  }
  //</editor-fold>
  
  public final void setBonus(int bonus)
  {
    // Stores the new bonus and clears every ready flag, the turn holder's included.
    this.bonus = bonus;
    for(int i = 0; i < this.slots.size(); i++)
    {
      final GameState slot = (GameState) this.slots.elementAt(i);
      slot.ready = false;
    }
  }

  public final void forwardChat(final int key) {
    // Keys reach the chat box only when the canvas has no pendingData.
    if (GameCanvas.pendingData == null) {
      chatBox.handleKey(key);
    }
  }

  /**
   * Static accessors that give the menu action classes, which receive this screen, read and write
   * access to its private state.
   */
  static int getTurn(BattleScreen2 instance1) {
    return instance1.turnId;
  }

  static MenuItem getBankItem(BattleScreen2 instance1) {
    return instance1.bankItem;
  }

  static MenuItem getBoostItem(BattleScreen2 instance1) {
    return instance1.boostItem;
  }

  static int getMyIndex(BattleScreen2 instance1) {
    return instance1.myIndex;
  }

  static MenuItem getItemItem(BattleScreen2 instance1) {
    return instance1.itemItem;
  }

  static MenuItem getListItem(BattleScreen2 instance1) {
    return instance1.listItem;
  }

  static MenuItem getMoveItem(BattleScreen2 instance1) {
    return instance1.moveItem;
  }

  static MenuItem getUseItem(BattleScreen2 instance1) {
    return instance1.useItem;
  }

  static MenuItem getBuyItem(BattleScreen2 instance1) {
    return instance1.buyItem;
  }

  static int getCooldown(BattleScreen2 instance1) {
    return instance1.cooldown;
  }

  static void resetCooldown(BattleScreen2 instance1, int cooldown) {
    // Sets the cooldown to 30; refreshButtons then counts it down by one per call.
    instance1.cooldown = 30;
  }

  static int getBonus(BattleScreen2 instance1) {
    return instance1.bonus;
  }

  static void clearSelecting(BattleScreen2 instance1, boolean selecting) {
    instance1.selecting = false;
  }

  static int getCursor(BattleScreen2 instance1) {
    return instance1.cursor;
  }

  static boolean isPopupOpen(BattleScreen2 instance1) {
    return instance1.popupOpen;
  }

  static void setPopupOpen(BattleScreen2 instance1, boolean popupOpen) {
    instance1.popupOpen = popupOpen;
  }

  static boolean isMenuOpen(BattleScreen2 instance1) {
    return instance1.menuOpen;
  }

  static void clearMenuOpen(BattleScreen2 instance1, boolean menuOpen) {
    instance1.menuOpen = false;
  }

  /**
   * Nulls and zeroes every static, instance fields excepted; cinitclone and loadMapImages must run
   * again before paint can draw the seats and header.
   */
  public static void clears() {
    instance = null;
    modeNames = null;
    score = 0;
    mode = 0;
    mapImages = null;
    icon2 = null;
    icon1 = null;
    tile = null;
    frame = null;
    lineBg = null;
    chatIcon = null;
    mapBytes = null;
    animCodes = null;
    stage = 0;
    popup = null;
    chatBox = null;
    heroSprites = null;
    bg = null;
    scoreIcon = null;
    smallMM = null;
    boxImg = null;
  }


}
