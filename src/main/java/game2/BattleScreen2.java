/*
 * Lays out a battle-preparation screen with up to eight player slots, each showing a sprite, clan
 * icon, frame, name and a ready or active marker, plus score, status text, the stage name with a
 * map preview, the local player's money, gold and HUD bar, and an eight-cell item grid. Each
 * frame, updateInput moves the grid selection and opens the panel, chat or item overlay.
 * updateLogic then picks the three soft-key commands from the chat text, the active player, ready
 * flags and which overlays are open, and paint draws all of it. Static images and names are shared
 * with other classes; loadMapImages must run before paint can show a stage thumbnail. Command
 * objects built in the constructor reach private state through the static accessors near the end.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Soft keys come from the inherited leftCommand, rightCommand and centerCommand fields, which
 * updateLogic reassigns every frame and the base class paints and runs.
 */
public final class BattleScreen2 extends BaseScreen {

    /**
     * Shared screen handle; clears() sets it back to null.
     */
    public static BattleScreen2 instance;
    public static String[] characterNames;
    /**
     * Shown in paint after the score label.
     */
    public static byte score;
    /**
     * Value 7 draws every player at slot 0 and selects the retry soft key; value 5 gives every
     * slot the team-two font and, on tall screens, draws the stage icon.
     */
    public static byte mode;
    /**
     * PlayerState entries indexed by slot; when mode is not 7, paint reads elements 0 to 7, so the
     * list must hold at least eight. An entry whose selected id is -1 is an empty slot and is
     * skipped.
     */
    public Vector players;
    public Vector pending;
    /**
     * One image per stage, indexed by stage and filled by loadMapImages.
     */
    public static Image[] mapImages;
    private static Image slotFrames;
    private static Image unitSprites;
    public static Image background;
    public static Image mapFrame;
    private static Image lineTile;
    public static Image chatIcon;
    public static byte[] stageOrder;
    public static byte[] stageIcons;
    /**
     * Per-slot anchor coordinates; even slots sit on the left edge and odd slots mirror them on
     * the right.
     */
    private int[] slotX;
    private int[] slotY;
    private int reward;
    /**
     * Player id, compared with PlayerState.selected, of the active player; that entry is marked
     * ready and gets the active label.
     */
    private int activeId;
    /**
     * Slot of the local player, -1 until setSlots or replacePlayer finds it; updateLogic indexes
     * players with it.
     */
    private int myIndex;
    public static byte stage;
    /**
     * Eight per-cell state codes handed to ShopItem.drawGrid; reloadState passes them through
     * ItemCatalog.markAvailability.
     */
    public int[] slotStates;
    public static ItemGrid overlay;
    /**
     * While true, the item overlay receives input, arrow keys leave the selection alone and the
     * grid cursor is hidden.
     */
    private boolean overlayShown;
    private boolean guideShown;
    /**
     * Selected cell of the 4x2 grid, 0 to 7; row = index / 4, column = index % 4.
     */
    private int selectedIndex;
    private int panelX;
    private int panelY;
    private int gridY;
    private int gridX;
    public static ChatPanel chat;
    private MenuItem chatButton;
    private MenuItem backButton;
    private MenuItem retryButton;
    private MenuItem helpButton;
    private MenuItem menuButton;
    private MenuItem hintButton;
    private MenuItem startButton;
    private MenuItem closeButton;
    private MenuItem exitButton;
    private MenuItem nextButton;
    private MenuItem skipButton;
    private MenuItem restartButton;
    private MenuItem guideButton;
    private MenuItem shopButton;
    public static Image[] tileImages;
    public static Image frameImage;
    public static Image bannerImage;
    private static Image fallbackMap;
    public static Image[] rankIcons;
    /**
     * Counts down once per updateLogic call; resetFlashTimer sets it back to 30.
     */
    private int flashTimer;
    /**
     * Counts down to zero; the help command is given to the center key only at zero.
     */
    public int timer;
    /**
     * Set when the compact panel is touched and cleared through closePanel; while set, the large
     * grid is drawn and owns the soft keys.
     */
    private boolean panelOpen;


  /**
   * Creates the level-grid screen, opens the byte archive and loads LevelData.loadState images
   * named after each LevelData label plus ".png", then the map frame, so paint can find each
   * stage's thumbnail at mapImages[stage].
   */
  public static void loadMapImages(byte [] data)
  {
    LevelGridScreen.instance = new LevelGridScreen();
    mapImages = new Image [LevelData.loadState];
    ImageLoader archive = new ImageLoader(data);
    for (int index = 0; index < LevelData.loadState; index++)
    {
      mapImages[index] = archive.getImage(LevelData.labels[index] + ".png");
    }
    mapFrame = archive.getImage("khungmap.png");
  }

  /**
   * Marks every cell -2, then gives cells 0 and 1 state 0 and cells 2 and 3 state 1; the array
   * needs at least four entries.
   */
  private void resetSlotStates()
  {
    for (int index = 0; index < slotStates.length; index++)
    {
      slotStates[index] = -2;
    }
    slotStates[0] = 0;
    slotStates[1] = 0;
    slotStates[2] = 1;
    slotStates[3] = 1;
  }

  /**
   * Fresh eight-entry array with every entry zero.
   */
  public static int[] newSlotArray()
  {
      int[] out = new int[8];
      out[0] = 0; out[1] = 0; out[2] = 0; out[3] = 0;
      out[4] = 0; out[5] = 0; out[6] = 0; out[7] = 0;
      return out;
  }

  /**
   * Copies element by element, so a caller can change the result without touching slotStates.
   */
  public final int[] copySlotStates()
  {
      int[] out = new int[slotStates.length];
      for (int index = 0; index < out.length; index++)
      {
          out[index] = slotStates[index];
      }
      return out;
  }

  /**
   * Overwrites the entry at the slot; Vector.setElementAt throws if index is not below
   * players.size().
   */
  public final void setSlot(int index, PlayerState data)
  {
      players.setElementAt(data, index);
  }

  /**
   * Sets fixed slot positions from the canvas size. Slots 0 and 6 use x=24 and slots 2 and 4 use
   * x=62, with odd slots mirrored from the right edge; slots 0, 1, 4 and 5 sit 128 px above the
   * bottom and the rest 80 px. For a 240-wide canvas, slot 1 is at x=216 and slot 3 at x=178.
   */
  public BattleScreen2()
  {
    players = new Vector();
    pending = new Vector();
    myIndex = -1;
    slotStates = new int [8];
    overlayShown = false;
    guideShown = false;
    panelX = 0;
    panelY = 0;
    gridY = 0;
    gridX = 0;
    flashTimer = 0;
    slotX = new int [8];
    slotY = new int [8];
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
    resetSlotStates();
    // Right-aligns the compact panel: 18 px per item plus a 5 px margin, measured from the right
    // edge.
    panelX = GameCanvas.width - (ShopItem.itemCount * 18 + 5);
    // Puts the panel 5 px below a line that sits softkeyHeight + 42 px above the bottom.
    panelY = (GameCanvas.height - (BaseScreen.softkeyHeight + 42)) + 5;
    // On a 240-wide canvas this puts the large grid's left edge at x=52; gridY places its top 40
    // px above the vertical middle.
    gridX = (GameCanvas.width / 2 - 80) + 12;
    gridY = GameCanvas.height / 2 - 40;
    chat = new ChatPanel();
    chat.x = 2;
    chat.y = GameCanvas.height - BaseScreen.fontHeight - 25;
    if (GameCanvas.isTouchScreen)
    {
      chat.y = GameCanvas.height - BaseScreen.fontHeight - 45;
    }
    chat.width = GameCanvas.width - 4;
    chat.height = BaseScreen.fontHeight + 2;
    chat.enabled = true;
    // Every MenuItem wraps a command object that keeps a reference to this screen and works on it
    // through the static accessors below.
    menuButton = new MenuItem("Menu", new PlayerMenuCommand(this));
    chatButton = new MenuItem("Chat", new SendChatCommand(this));
    hintButton = new MenuItem(Strings.hintText(), new ExitToMainCommand(this));
    startButton = new MenuItem(Strings.startText(), new TargetListCommand(this));
    guideButton = new MenuItem(Strings.guideText(), new ModeCommand(this));
    shopButton = new MenuItem(Strings.shopText(), new ReturnCommand(this));
    helpButton = new MenuItem(Strings.helpText(), new PurchaseCommand(this));
    retryButton = new MenuItem(Strings.retryText(), new ExitCommand(this));
    backButton = new MenuItem(Strings.backText(), new StartCommand(this));
    nextButton = new MenuItem(Strings.nextText(), new SetFlagCommand(this));
    skipButton = new MenuItem(Strings.skipText(), new ResetCommand(this));
    restartButton = new MenuItem(Strings.restartText(), new ShowCommand(this));
    closeButton = new MenuItem(Strings.closeText(), new ItemSelectCommand(this));
    exitButton = new MenuItem(Strings.nextText(), new CycleItemCommand(this));
    // Starting soft keys; updateLogic replaces them from the first frame on.
    leftCommand = menuButton;
    rightCommand = backButton;
  }

  /**
   * Moves a player's entry into another slot and leaves an empty PlayerState where it was; the id
   * must be present, because indexOfId returns -1 otherwise and elementAt(-1) throws. If the moved
   * player is the local one, myIndex follows it.
   */
  public final void replacePlayer(int id, byte slot)
    {
        int from = indexOfId(id);
        players.setElementAt(players.elementAt(from), (int)slot);
        players.setElementAt(new PlayerState(), from);
        if(id == TerrainMidlet.myPlayer.selected)
        {
            myIndex = slot;
        }
    }

    /**
     * Linear scan by player id; returns the first matching slot, or -1.
     */
    private int indexOfId(int id)
    {
        for(int index = 0; index < players.size(); index++)
        {
            PlayerState player = (PlayerState)players.elementAt(index);
            if(player.selected == id)
            {
                return index;
            }
        }

        return -1;
    }

    /**
     * Runs once per frame before updateLogic; touch, overlay input and the numbered key flags are
     * all read here.
     */
    public final void updateInput()
    {
        if(GameCanvas.isPointerDown)
        {
            // A touch anywhere within 10 px of the compact panel opens the large grid.
            if(GameCanvas.isPointerIn(panelX - 10, panelY - 10, 300, 50))
            {
                panelOpen = true;
            }
            // The touch area is 30 px larger than the grid on the top and left; the cell math
            // below measures from 10 px above and left of gridX/gridY.
            if(panelOpen && !overlayShown && GameCanvas.isPointerIn(gridX - 30, gridY - 30, 220, 140))
            {
                // grid of 40px cells, four per row
                int cell = ((GameCanvas.pointerY - (gridY - 10)) / 40 << 2) + ((GameCanvas.pointerX - (gridX - 10)) / 40);
                // The first tap on a cell selects it and a second tap on the same cell runs the
                // current center command. Example: gridX=52, gridY=120, touch at (140,175) gives
                // row (175-110)/40=1 and column (140-42)/40=2, so cell 6.
                if(selectedIndex != cell)
                {
                    selectedIndex = cell;
                } else
                {
                    centerCommand.action.perform();
                }
            }
        }
        if(overlayShown)
        {
            overlay.handleInput();
        }
        // Keys 2 and 8 move one row by adding or subtracting 4 and clamp to 0 or 7, so 1 minus 4
        // becomes 0. Keys 4 and 6 move one cell: left from 0 wraps to 7, and right wraps to 0
        // whenever the new index is a multiple of 4, so both 3 and 7 go to 0.
        if(GameCanvas.keyPressed[2])
        {
            if(!overlayShown)
            {
                selectedIndex -= 4;
                if(selectedIndex < 0)
                {
                    selectedIndex = 0;
                }
            }
        } else
        if(GameCanvas.keyPressed[8])
        {
            if(!overlayShown)
            {
                selectedIndex += 4;
                if(selectedIndex > 7)
                {
                    selectedIndex = 7;
                }
            }
        } else
        if(GameCanvas.keyPressed[4])
        {
            if(!overlayShown)
            {
                selectedIndex--;
                if(selectedIndex < 0)
                {
                    selectedIndex = 7;
                }
            }
        } else
        if(GameCanvas.keyPressed[6])
        {
            if(!overlayShown)
            {
                selectedIndex++;
                if(selectedIndex % 4 == 0)
                {
                    selectedIndex = 0;
                }
            }
        }
        // This is the spot where paint draws the chat icon on touch screens.
        if(GameCanvas.isPointerDown && GameCanvas.isPointerIn(30, 0, 50, 50))
        {
            chat.open();
        }
        // The base class handles the soft keys, then the key flags are cleared so each press is
        // used once.
        super.updateInput();
        BaseScreen.clearKeys();
    }

    /**
     * Runs once per frame after updateInput; it rebuilds all three soft-key assignments from the
     * current state, so later steps override earlier ones.
     */
    public final void updateLogic()
    {
        if(timer > 0)
        {
            timer--;
        }
        if(flashTimer > 0)
        {
            flashTimer--;
        }
        // Empty chat text means normal mode; any typed text turns the center key into send and the
        // right key into clear.
        if(chat.getText().equals(""))
        {
            leftCommand = menuButton;
            rightCommand = backButton;
            // When the local player is not active, the right key is help, or retry in mode 7. The
            // help caption is reset each frame and switches to its active text only while the
            // local entry is ready.
            if(activeId != TerrainMidlet.myPlayer.selected)
            {
                if(mode != 7)
                {
                    rightCommand = helpButton;
                } else
                {
                    rightCommand = retryButton;
                }
                helpButton.caption = Strings.helpText();
                for(int i = 0; i < players.size(); i++)
                {
                    PlayerState data = (PlayerState)players.elementAt(i);
                    if(data.selected == TerrainMidlet.myPlayer.selected)
                    {
                        if(data.ready)
                        {
                            helpButton.caption = Strings.helpActiveText();
                            if(timer == 0)
                            {
                                centerCommand = helpButton;
                            } else
                            {
                                centerCommand = null;
                            }
                        }
                    }
                }

            } else
            {
                rightCommand = retryButton;
                retryButton.caption = Strings.retryText();
            }
            // Overrides the center key picked in the loop above: nothing while the local player
            // waits in a ready state, otherwise closeButton. myIndex must already be a valid slot
            // here.
            if(activeId != TerrainMidlet.myPlayer.selected && ((PlayerState)players.elementAt(myIndex)).ready)
            {
                centerCommand = null;
            } else
            {
                centerCommand = closeButton;
            }
            // An open overlay or guide hides the left key and leaves only exitButton on the right.
            if(guideShown || overlayShown)
            {
                rightCommand = null;
                leftCommand = null;
            }
            if(overlayShown || guideShown)
            {
                rightCommand = exitButton;
            }
            // The open grid panel wins over everything above.
            if(panelOpen)
            {
                centerCommand = closeButton;
                rightCommand = nextButton;
                leftCommand = null;
            }
        } else
        {
            centerCommand = chatButton;
            rightCommand = chat.clearCommand;
        }
        // The chat, overlay scroll and scenery layers advance every frame, whichever soft keys
        // were chosen.
        chat.update();
        overlay.animateScroll();
        Scenery.updateLayers();
    }

    /**
     * Paints the background and the lower band, then the slots, stage info, money and panels, and
     * finally resets translation and clip for chat and soft keys. The translations must stay in
     * this order, because each later block assumes the offset set just before it.
     */
    public final void paint(Graphics g)
    {
        Graphics g2 = g;
        // The lower band starts 96 px above the bottom; every band shape is placed relative to
        // this.
        byte byte0 = 96;
        Backdrop.draw(g);
        for(int i = 0; i < GameCanvas.width; i += 32)
        {
          // The background strip is tiled in 32 px steps across the width.
          g.drawImage(background, i, (GameCanvas.height - byte0) - 15, 0);
        }
        Scenery.drawBackground(g);
        // Touch screens shift the band up 20 px in total to leave room for on-screen controls.
        if(GameCanvas.isTouchScreen)
        {
          g.translate(0, -15);
          g.translate(0, -5);
        }
        g.setColor(12965614);
        g.fillRect(0, GameCanvas.height - byte0, GameCanvas.width, 45);
        for(int j = 0; j < GameCanvas.width / lineTile.getWidth(); j++)
        {
          g.drawRegion(lineTile, 0, 16, 33, 8, 0, (j + 1) * 33, GameCanvas.height - byte0, 0);
        }
        g.fillRect(0, (GameCanvas.height - byte0) + 28, GameCanvas.width, 68);
        g.fillRect(0, (GameCanvas.height - byte0) - 12, 75, 45);
        g.fillRect(GameCanvas.width - 75, (GameCanvas.height - byte0) - 12, 75, 45);
        g.setColor(6985149);
        g.drawRect(-1, (GameCanvas.height - byte0) - 12, 76, 45);
        g.drawRect(GameCanvas.width - 76, (GameCanvas.height - byte0) - 12, 76, 45);
        g.setColor(9289);
        g.drawLine(76, (GameCanvas.height - byte0) - 12, 76, (GameCanvas.height - byte0) + 33);
        g.drawLine(GameCanvas.width - 77, (GameCanvas.height - byte0) - 12, GameCanvas.width - 77, (GameCanvas.height - byte0) + 33);
        for(int j = 0; j < GameCanvas.width; j++)
        {
          g.drawRegion(lineTile, 0, 16, 33, 8, 0, j * 33, GameCanvas.height - byte0 + 28, 0);
        }

        g.setColor(6985149);
        g.drawLine(0, (GameCanvas.height - byte0) + 36, GameCanvas.width, (GameCanvas.height - byte0) + 36);
        for(int j = 0; j < 2; j++)
        {
          g.drawRegion(lineTile, 0, 16, 33, 8, 0, j * 33, (GameCanvas.height - byte0) - 20, 0);
          // Anchor 24 is TOP|RIGHT in MIDP, so the right-hand copies line up against x rather than
          // starting at it.
          g.drawRegion(lineTile, 0, 16, 33, 8, 0, GameCanvas.width - j * 33, (GameCanvas.height - byte0) - 20, 24);
        }
        g.drawRegion(lineTile, 0, 0, 33, 8, 0, 66, (GameCanvas.height - byte0) - 20, 0);
        g.drawRegion(lineTile, 0, 8, 33, 8, 0, GameCanvas.width - 66, (GameCanvas.height - byte0) - 20, 24);
        // Cancels the vertical offset so the slots use absolute coordinates; touch screens then
        // shift them up 15 px.
        g.translate(0, -g.getTranslateY());
        if(GameCanvas.isTouchScreen)
        {
            g.translate(0, -15);
        }
        // Sprites in odd slots get facing argument 0 and even slots 2, mirroring the two sides.
        // "ok" marks a ready non-active player, and the active player gets the active label at the
        // same spot, 32 px above the anchor.
        if(mode != 7)
        {
            for(int k = 0; k < 8; k++)
            {
                PlayerState data = (PlayerState)players.elementAt(k);
                if(data.selected == -1)
                {
                    continue;
                }
                boolean flag = k % 2 != 0;
                Shooter.drawSprite(g2, data.character, 5, slotX[k] + (flag ? -2 : 2), slotY[k] + (GameCanvas.isTouchScreen ? 8 : 13), flag ? 0 : 2, data.equipment);
                if(data.clanIcon != null)
                {
                    g.drawImage(data.clanIcon, slotX[k] - 18, slotY[k] - (BaseScreen.softkeyHeight - 4), 0);
                }
                drawFrame(g2, data.index, slotX[k], slotY[k] - 15, 3);
                (mode != 5 && k % 2 == 0 ? ((TextRenderer) (null)).teamOneFont : ((TextRenderer) (null)).teamTwoFont).drawString(g2, data.name, slotX[k], slotY[k] + 15, 2);
                if(data.ready && data.selected != activeId)
                {
                    ((TextRenderer) (null)).defaultFont.drawString(g2, "ok", slotX[k], slotY[k] - 32, 2);
                }
                if(data.selected == activeId)
                {
                    ((TextRenderer) (null)).defaultFont.drawString(g2, Strings.activeLabel(), slotX[k], slotY[k] - 32, 2);
                }
            }

        } else
        {
            // In mode 7 every entry is drawn at slot 0's position, and the name font alternates
            // with the list index.
            for(int l = 0; l < players.size(); l++)
            {
                PlayerState data = (PlayerState)players.elementAt(l);
                if(data.selected == -1)
                {
                    continue;
                }
                boolean flag2 = l % 2 != 0;
                Shooter.drawSprite(g2, data.character, 5, slotX[0] + (flag2 ? -2 : 2), slotY[0] + (GameCanvas.isTouchScreen ? 8 : 13), flag2 ? 0 : 2, data.equipment);
                if(data.clanIcon != null)
                {
                    g.drawImage(data.clanIcon, slotX[0] - 18, slotY[0] - (BaseScreen.softkeyHeight - 4), 0);
                }
                drawFrame(g2, data.index, slotX[0], slotY[0] - 15, 3);
                (l % 2 != 0 ? ((TextRenderer) (null)).teamTwoFont : ((TextRenderer) (null)).teamOneFont).drawString(g2, data.name, slotX[0], slotY[0] + 15, 2);
                if(data.ready && data.selected != activeId)
                {
                    ((TextRenderer) (null)).defaultFont.drawString(g2, "ok", slotX[0], slotY[0] - 32, 2);
                }
                if(data.selected == activeId)
                {
                    ((TextRenderer) (null)).defaultFont.drawString(g2, Strings.activeLabel(), slotX[0], slotY[0] - 32, 2);
                }
            }

        }
        // Only screens taller than 220 px show the stage icon, and only in mode 5. The icon index
        // is stageOrder.length - (loadState - stage): with length 10, loadState 10 and stage 3 it
        // is 3. Ticks 6 to 9 of each 10 show frame 0 and the rest frame 1. Any exception just
        // skips the icon.
        if(GameCanvas.height > 220)
        {
            try
            {
                if(mode == 5)
                {
                    int m = (stageOrder.length - (LevelData.loadState - stage));
                    Shooter.drawSprite(g2, stageIcons[m], GameCanvas.tick % 10 > 5 ? 0 : 1, GameCanvas.width / 2, (GameCanvas.height - 95) - (GameCanvas.isTouchScreen ? 4 : 0), 2, null);
                }
            }
            catch(Exception exception)
            {
            }
        }
        // Undoes the touch offset before the top-of-screen text.
        g.translate(0, -g.getTranslateY());
        // Screens under 300 px tall and up to 300 wide show score, status and stage name as three
        // centred lines at y 10, 25 and 40. Wider ones draw the text from the middle with a white
        // box and the map thumbnail to its left.
        if(GameCanvas.height < 300)
        {
            if(GameCanvas.width <= 300)
            {
                ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(Strings.scoreLabel()).append(": ").append(score).toString(), GameCanvas.halfWidth, 10, 2);
                ((TextRenderer) (null)).defaultFont.drawString(g2, Tiles.statusText, GameCanvas.halfWidth, 25, 2);
                ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(stage + 1).append(". ").append(LevelData.names[stage]).toString(), GameCanvas.halfWidth, 40, 2);
            } else
            {
              g.setColor(16777215);
              g.fillRect(GameCanvas.halfWidth - 88, 13, 76, 46);
                try
                {
                    ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(Strings.scoreLabel()).append(": ").append(score).toString(), GameCanvas.halfWidth, 12, 0);
                    ((TextRenderer) (null)).defaultFont.drawString(g2, Tiles.statusText, GameCanvas.halfWidth, 27, 0);
                    ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(stage + 1).append(". ").append(LevelData.names[stage]).toString(), GameCanvas.halfWidth, 42, 0);
                    // A null array or out-of-range stage throws, and the catch draws the shared
                    // fallback map instead; the frame is drawn over it either way.
                    if(mapImages[stage] != null)
                    {
                      g.drawImage(mapImages[stage], GameCanvas.halfWidth - 50, 36, 3);
                    }
                }
                catch(Exception exception1)
                {
                  g.drawImage(fallbackMap, GameCanvas.halfWidth - 50, 36, 3);
                }
              g.drawImage(mapFrame, GameCanvas.halfWidth - 50, 36, 3);
                if(reward != 0)
                {
                    ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(reward).append(Strings.moneySuffix()).toString(), GameCanvas.width / 2, 65, 3);
                }
            }
            // Narrow screens add the reward line, since they take the branch above that has no
            // reward text.
            if(GameCanvas.width < 200 && reward != 0)
            {
                ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(reward).append(Strings.moneySuffix()).toString(), GameCanvas.width / 2, 60, 3);
            }
        } else
        {
            ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(Strings.scoreLabel()).append(": ").append(score).toString(), GameCanvas.halfWidth, 85, 2);
            ((TextRenderer) (null)).defaultFont.drawString(g2, Tiles.statusText, GameCanvas.halfWidth, 100, 2);
            if(reward != 0)
            {
                ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(reward).append(Strings.moneySuffix()).toString(), GameCanvas.width / 2, 120, 3);
            }
        }
        // The local player's level and money go in bold just above the HUD bar.
        PlayerState me = TerrainMidlet.myPlayer;
        String s = (new StringBuffer()).append(me.money).append(Strings.moneySuffix()).toString();
        ((TextRenderer) (null)).boldFont.drawString(g2, (new StringBuffer()).append("Lvl ").append(me.level).append("  ").append(s).toString(), 6, GameCanvas.height - BaseScreen.softkeyHeight - 35, 0);
        HudBar.draw(g2, 5, GameCanvas.height - BaseScreen.softkeyHeight - 20);
        if(GameCanvas.width > 200)
        {
            // Centers the gold counter between x=105 and the panel's left edge; with panelX=163 it
            // sits at 134.
            int k1 = 105 + (panelX - 105) / 2;
          g.drawImage(BaseScreen.goldIcon, k1, GameCanvas.height - BaseScreen.softkeyHeight - 26, 3);
            ((TextRenderer) (null)).defaultFont.drawString(g2, String.valueOf(me.gold), k1, GameCanvas.height - BaseScreen.softkeyHeight - 17, 3);
        }
        drawCompactPanel(g2, panelX, panelY);
        // Tall screens draw the map preview here, centred, with the stage name below it, or the
        // fallback map and a fixed label if the lookup throws.
        if(GameCanvas.height > 300)
        {
          g.setColor(16777215);
          g.fillRect(GameCanvas.halfWidth - 38, 13, 76, 46);
            try
            {
                if(mapImages[stage] != null)
                {
                  g.drawImage(mapImages[stage], GameCanvas.halfWidth, 36, 3);
                    ((TextRenderer) (null)).defaultFont.drawString(g2, (new StringBuffer()).append(stage + 1).append(". ").append(LevelData.names[stage]).toString(), GameCanvas.halfWidth, 70, 2);
                }
            }
            catch(Exception exception2)
            {
              g.drawImage(fallbackMap, GameCanvas.halfWidth, 36, 3);
                ((TextRenderer) (null)).defaultFont.drawString(g2, "Unknow", GameCanvas.halfWidth, 70, 2);
            }
          g.drawImage(mapFrame, GameCanvas.halfWidth, 36, 3);
        }
        if(panelOpen)
        {
            drawSkillPanel(g2, gridX, gridY);
        }
        if(overlayShown)
        {
            // Centers the overlay grid horizontally; its titled panel is taller on touch screens
            // (138 px against 118), and the item name under the cursor goes below it.
            int m1 = GameCanvas.width - overlay.gridWidth >> 1;
            int l1 = (GameCanvas.height - BaseScreen.softkeyHeight) / 2 - 80;
            BaseScreen.drawTitledPanel(g2, l1, GameCanvas.isTouchScreen ? 4 : 3, GameCanvas.isTouchScreen ? 138 : 118, Strings.panelTitle());
            overlay.render(m1, l1 + 25, g2, ItemCatalog.getOwnedCounts());
            ((TextRenderer) (null)).boldFont.drawString(g2, ItemCatalog.getItem(overlay.cursor).name, GameCanvas.width / 2, l1 + (GameCanvas.isTouchScreen ? 115 : 95), 3);
        }
        if(guideShown)
        {
            // The guide shows the item strip left of the panel and an animated sprite whose frame
            // switches between 4 and 5 on a 5-tick cycle.
            drawItemStrip(g2, panelX - 72, panelY - 20);
            Shooter.drawSprite(g2, 0, (byte)(GameCanvas.tick % 5 <= 2 ? 4 : 5), panelX + ShopItem.itemCount * 18 + 12, panelY + 30, 2, null);
        }
        // Clears all translation and restores the full clip so chat and the base-class soft keys
        // draw in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        if(!chat.getText().equals(""))
        {
            chat.paint(g2);
        }
        if(GameCanvas.isTouchScreen)
        {
          g.drawImage(chatIcon, 30, 10, 0);
        }
        super.paint(g2);
    }

  /**
   * Draws the 12x12 cell at row index of a vertical sprite strip, so index 2 reads from y=24; any
   * exception leaves nothing drawn.
   */
  public static void drawFrame(Graphics g, int index, int x, int y, int anchor)
  {
    try
    {
      g.drawRegion(unitSprites, 0, (index * 12), 12, 12, 0, x, y, anchor);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Draws ten 24x16 frames taken from a vertical strip at y = index * 16, spaced 26 px apart. Only
   * the first frame gets a highlight, whose colour switches every five ticks.
   */
  private void drawItemStrip(Graphics g, int x, int y)
  {
    for (int index = 0; index < 10; index++)
    {
      if (index == 0)
      {
        g.setColor((GameCanvas.tick % 10 <= 5) ? 16711680 : 16776960);
        g.fillRect((x + index * 26) - 1, y - 1, 26, 18);
      }
      g.drawRegion(slotFrames, 0, index << 4, 24, 16, 0, x + index * 26, y, 0);
    }
  }

  /**
   * Hands each slot's image id back to ImageManager.
   */
  public final void releasePlayerImages()
  {
    for (int index = 0; index < players.size(); index++)
    {
      PlayerState data = (PlayerState) players.elementAt(index);
      ImageManager.getInstance().release(data.imageId);
    }
  }

  /**
   * After the base reload, the cell states are rebuilt from item availability, the attacking flag
   * is cleared and any existing BattleScreen objects are released.
   */
  public final void reloadState()
  {
    super.reloadState();
      slotStates = ItemCatalog.markAvailability(slotStates);
    Shooter.attacking = false;
    if (BattleScreen.instance != null)
    {
      BattleScreen.releaseObjects();
    }
  }

  /**
   * The large grid uses 40 px cells. The loop draws owned counts only for the last four cells,
   * items 15 down to 12, along the second row at y+52; with eight cells these are cells 4 to 7.
   */
  private void drawSkillPanel(Graphics g, int x, int y)
  {
    BaseScreen.drawTitledPanel(g, gridY - 40, 4, 120, Strings.panelTitle());
    int cursor = overlayShown ? -1 : selectedIndex;
    ShopItem.drawGrid(g, slotStates, cursor, x, y, true, null);
    for (int index = 0; index < slotStates.length; index++)
    {
      if (index == (slotStates.length - 1))
      {
        drawValue(g, ItemCatalog.getItem(15).owned, x + 120 + 9, y + 52);
      }
      if (index == (slotStates.length - 2))
      {
        drawValue(g, ItemCatalog.getItem(14).owned, x + 80 + 9, y + 52);
      }
      if (index == (slotStates.length - 3))
      {
        drawValue(g, ItemCatalog.getItem(13).owned, x + 40 + 9, y + 52);
      }
      if (index == (slotStates.length - 4))
      {
        drawValue(g, ItemCatalog.getItem(12).owned, x + 9, y + 52);
      }
    }
  }

  /**
   * Same layout as the large panel but with 18 px cells and the counts at y+28.
   */
  private void drawCompactPanel(Graphics g, int x, int y)
  {
    int cursor = overlayShown ? -1 : selectedIndex;
    ShopItem.drawGrid(g, slotStates, cursor, x, y, false, null);
    for (int index = 0; index < slotStates.length; index++)
    {
      if (index == (slotStates.length - 1))
      {
        drawValue(g, ItemCatalog.getItem(15).owned, x + 54 + 9, y + 28);
      }
      if (index == (slotStates.length - 2))
      {
        drawValue(g, ItemCatalog.getItem(14).owned, x + 36 + 9, y + 28);
      }
      if (index == (slotStates.length - 3))
      {
        drawValue(g, ItemCatalog.getItem(13).owned, x + 18 + 9, y + 28);
      }
      if (index == (slotStates.length - 4))
      {
        drawValue(g, ItemCatalog.getItem(12).owned, x + 9, y + 28);
      }
    }
  }

  private static void drawValue(Graphics g, int value, int x, int y)
  {
    ((TextRenderer) null).teamTwoFont.drawString(g, String.valueOf(value), x, y, 0);
  }

  /**
   * Returns an empty string when no slot holds the id.
   */
  public final String getNameById(int id)
  {
    for (int index = 0; index < players.size(); index++)
    {
      PlayerState data = (PlayerState) players.elementAt(index);
      if (data.selected == id)
      {
        return data.name;
      }
    }
    return "";
  }

  /**
   * Takes the given Vector itself as the slot list, then marks the active player ready. myIndex
   * becomes the first slot holding the local player's id and keeps its old value if there is none.
   */
  public final void setSlots(int activeId, int reward, Vector players)
  {
    this.reward = reward;
    this.players = players;
    setActiveId(activeId);
    for (int index = 0; index < players.size(); index++)
    {
      if (((PlayerState) players.elementAt(index)).selected == TerrainMidlet.myPlayer.selected)
      {
        myIndex = index;
        break;
      }
    }
  }

  /**
   * Only marks the matching entry ready; other ready flags stay as they were.
   */
  public final void setActiveId(int id)
  {
    activeId = id;
    for (int index = 0; index < players.size(); index++)
    {
      PlayerState data = (PlayerState) players.elementAt(index);
      if (data.selected == activeId)
      {
        data.ready = true;
      }
    }
  }

  /**
   * The id must be in the list; indexOfId's -1 would make the slotX lookup throw. The third
   * argument is ignored, and the text floats 10 px above the slot anchor.
   */
  public final void showFloatText(int id, String text, int unused)
  {
    int index = indexOfId(id);
    FloatText floatText = new FloatText();
    floatText.show(90, slotX[index], slotY[index] - 10, text);
  }

  /**
   * Empties every slot holding the id, so paint skips it from then on.
   */
  public final void clearSlot(int id)
  {
    for (int index = 0; index < players.size(); index++)
    {
      PlayerState data = (PlayerState) players.elementAt(index);
      if (data.selected == id)
      {
        data.selected = -1;
        data.ready = false;
      }
    }
  }

  /**
   * Leaves exactly the active player's entries ready and clears all others.
   */
  public final void markActive()
  {
    for (int index = 0; index < players.size(); index++)
    {
      PlayerState data = (PlayerState) players.elementAt(index);
      if (data.selected == activeId)
      {
        data.ready = true;
      }
      else
      {
        data.ready = false;
      }
    }
  }

  /**
   * A new reward also clears every ready flag.
   */
  public final void setReward(int reward)
  {
    this.reward = reward;
    for (int index = 0; index < players.size(); index++)
    {
      ((PlayerState) players.elementAt(index)).ready = false;
    }
  }

  /**
   * Key input goes to chat only when no dialog is open.
   */
  public final void showChatText(int type)
  {
    if (GameCanvas.currentDialog == null)
    {
      chat.keyPressed(type);
    }
  }

    /**
     * Accessors for the command objects; go by each body, for example getMenuButton returns
     * guideButton and getHelpButton returns skipButton.
     */
    static int getActiveId(BattleScreen2 screen)
    {
      return screen.activeId;
    }

    static MenuItem getMenuButton(BattleScreen2 screen)
    {
      return screen.guideButton;
    }

    static MenuItem getShopButton(BattleScreen2 screen)
    {
      return screen.shopButton;
    }

    static int getMyIndex(BattleScreen2 screen)
    {
      return screen.myIndex;
    }

    static MenuItem getHintButton(BattleScreen2 screen)
    {
      return screen.hintButton;
    }

    static MenuItem getStartButton(BattleScreen2 screen)
    {
      return screen.startButton;
    }

    static MenuItem getHelpButton(BattleScreen2 screen)
    {
      return screen.skipButton;
    }

    static MenuItem getRetryButton(BattleScreen2 screen)
    {
      return screen.restartButton;
    }

    static MenuItem getBackButton(BattleScreen2 screen)
    {
      return screen.backButton;
    }

    static int getFlashTimer(BattleScreen2 screen)
    {
      return screen.flashTimer;
    }

    /**
     * The argument is ignored; the timer is always set to 30.
     */
    static void resetFlashTimer(BattleScreen2 screen, int value0)
    {
      screen.flashTimer = 30;
    }

    static int getReward(BattleScreen2 screen)
    {
      return screen.reward;
    }

    /**
     * Always closes the panel, whatever openState says.
     */
    static void closePanel(BattleScreen2 screen, boolean openState)
    {
      screen.panelOpen = false;
    }

    static int getSelectedIndex(BattleScreen2 screen)
    {
      return screen.selectedIndex;
    }

    static boolean isOverlayShown(BattleScreen2 screen)
    {
      return screen.overlayShown;
    }

    static void setOverlayShown(BattleScreen2 screen, boolean shownState)
    {
      screen.overlayShown = shownState;
    }

    static boolean isGuideShown(BattleScreen2 screen)
    {
      return screen.guideShown;
    }

    /**
     * Always hides the guide, whatever shownState says.
     */
    static void clearGuide(BattleScreen2 screen, boolean shownState)
    {
      screen.guideShown = false;
    }

  /**
   * Drops every static reference so the images can be collected; instance fields are left as they
   * are.
   */
  public static void clears() {
    instance = null;
    characterNames = null;
    score = 0;
    mode = 0;
    mapImages = null;
    slotFrames = null;
    unitSprites = null;
    background = null;
    mapFrame = null;
    lineTile = null;
    chatIcon = null;
    stageOrder = null;
    stageIcons = null;
    stage = 0;
    overlay = null;
    chat = null;
    tileImages = null;
    frameImage = null;
    bannerImage = null;
    fallbackMap = null;
    rankIcons = null;
  }

  /**
   * Registers the class with Static under 16 and fills the static fields.
   */
  static
    {
      Static.regClass(16);
        cinitclone();
  }

  /**
   * Sets the twelve character names and reuses images already held by BattleScreen and Projectile:
   * the first five button images, the sprite strip and the background. The three files load in one
   * try block, so if one fails the ones after it keep their previous values.
   */
  public static void cinitclone()
  {
    characterNames = (new String [] {
      "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", 
      "LASER GIRL", "COW GIRL"
    });
    stage = 0;
    rankIcons = new Image[5];
    {
      rankIcons[0] = BattleScreen.buttonImages[0];
      rankIcons[1] = BattleScreen.buttonImages[1];
      rankIcons[2] = BattleScreen.buttonImages[2];
      rankIcons[3] = BattleScreen.buttonImages[3];
      rankIcons[4] = BattleScreen.buttonImages[4];
    }
    unitSprites = BattleScreen.quanhamImage;
    background = BattleScreen.menubgImage;
    slotFrames = ((Projectile) null).itemIcons;
    try
    {
      fallbackMap = Image.createImage("/randomMap.png");
      lineTile = Image.createImage("/map/line.png");
      chatIcon = Image.createImage("/iconChat.png");
    }
    catch (IOException e)
    {
    }
  }

}
