/*
 * Shows a 4-column grid of 12 gift boxes that the player moves through with keys or touch and
 * opens via the centre command. show resets the slots and opens the screen; update advances the
 * popup, every GiftSlot and the shared effects each frame; paint draws the titles, the grid, the
 * money line and those effects. When Gshow_dmnTery is set, navigation stops and updateCommands
 * swaps the command bar to a continue command.
 */
import coreLG.GameCanvas;
import coreLG.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GiftScreen extends BaseScreen {


    public static GiftScreen instance;
    public static String[] titleLines;
    public static Popup popup;
	private int Gtotal_gift = 12;
	/**
	 * Per-gift counters, reallocated empty by show.
	 */
	public int[] Gnum_gift = new int[Gtotal_gift];
    int blockAble;
	private int Dodamnt;
    private int cellSize;
    private int startX;
    private int startY;
    public int currGitf;
    public boolean Gshow_dmnTery;
	int animTick = 0;
    boolean Janime;
    public GiftSlot[] Gpath;

    static
    {
        Static.regClass(28);
        cinitclone();
    }

    public GiftScreen()
    {
        // Cells are 40 px on screens narrower than 240 px, 50 px otherwise.
        cellSize = GameCanvas.screenWidth < 240 ? 40 : 50;
        Dodamnt = 4;
        // startX is the centre of the first column of a centred grid. Example: width 240 and cell
        // 50 give (240-200)/2+25 = 45, so columns centre on 45, 95, 145 and 195.
        startX = (GameCanvas.screenWidth - cellSize * Dodamnt) / 2 + cellSize / 2;
        // Top margin is 40 in landscape and 70 in portrait, plus half a cell; screens narrower
        // than 200 px use 25.
        startY = ((GameCanvas.screenWidth > GameCanvas.screenHeight ? 40 : 70)) + cellSize / 2;
        if(GameCanvas.screenWidth < 200)
            startY = 25 + cellSize / 2 ;

        updateCommands();
    }

    public final void updateCommands()
    {
        // The left continue command exists only in the revealed state; the right done command
        // exists only outside it.
        if(Gshow_dmnTery)
            leftCommand = new Command(Texts.continueText(), new GiftContinueAction(this));
        else
            leftCommand = null;
        centerCommand = new Command(Texts.openText(), new GiftClaimAction(this));
        if(!Gshow_dmnTery)
        {
            rightCommand = new Command("Xong", new GiftDoneAction(this));
            return;
        }
        rightCommand = null;
    }

    public final void paint(Graphics g)
    {
        Sprites.paintBackground(g);
        for(int i = 0; i < titleLines.length; i++)
            GameFont.titleFont.drawString(g, titleLines[i], GameCanvas.screenWidth / 2, 5 + i * 20, 3);

        int colIndex = 0;
        int rowIndex = 0;
        if(popup != null)
            popup.paint(g);
        // Row-major walk: gift i sits in column i % 4 and row i / 4.
        for(int i = 0; i < Gtotal_gift; i++)
        {
            int col = startX + colIndex * cellSize;
            int row = startY + rowIndex * cellSize;
            if(i == currGitf && !Gshow_dmnTery)
            {
                // The highlight is a square 4 px wider than the box image, sized from its width
                // for both sides.
                g.setColor(0x337dff);
                g.fillRect(col - 2 - Tower.image.getWidth() / 2, row - 2 - Tower.image.getWidth() / 2, Tower.image.getWidth() + 4, Tower.image.getWidth() + 4);
            }
            // Empty slots show the plain closed-box image.
            if(Gpath[i] != null)
                Gpath[i].draw(g, col, row);
            else
                g.drawImage(Tower.image, col, row, 3);
            colIndex++;
            if(colIndex == Dodamnt)
            {
                rowIndex++;
                colIndex = 0;
            }
        }

        GameData d = TerrainMidlet.gameData;
        GameFont.smallFont.drawString(g, (new StringBuilder()).append(d.money).append(" ").append(Texts.moneyText()).append(" - ").append(d.premiumMoney).append(" ").append(Texts.premiumMoneyText()).toString(), 5, GameCanvas.screenHeight - BaseScreen.commandBarHeight - 20, 0);
        for(int i = 0; i < BattleScreen.sprites.size(); i++)
            ((Effect) BattleScreen.sprites.elementAt(i)).paint(g);

        super.paint(g);
    }

    public final void update()
    {
        // Janime runs a 20-frame cycle and then switches itself off.
        if(Janime)
        {
            animTick++;
            if(animTick == 20)
            {
                animTick = 0;
                Janime = false;
            }
        }
        if(popup != null)
        {
            popup.update();
            // The popup is dropped once its timer goes below zero.
            if(popup.timer < 0)
                popup = null;
        }
        for(int i = 0; i < 12; i++)
            if(Gpath[i] != null)
                Gpath[i].advance();

        for(int i = 0; i < BattleScreen.sprites.size(); i++)
            ((Effect) BattleScreen.sprites.elementAt(i)).update();

    }

    public final void show()
    {
        // A new effect list replaces the shared one, so effects from the previous screen are not
        // carried over.
        BattleScreen.sprites = new Vector();
        Gnum_gift = new int[Gtotal_gift];
        Gpath = new GiftSlot[12];
        Gshow_dmnTery = false;
        blockAble = 0;
        updateCommands();
        super.open(GameCanvas.currentScreen);
    }

    public final void handleInput()
    {
        super.handleInput();
        if(Gshow_dmnTery)
            return;
        // Left and right wrap around the 12 gifts.
        if(GameCanvas.keyPressed[4])
        {
            GameCanvas.keyPressed[4] = false;
            currGitf--;
            if(currGitf < 0)
                currGitf = Gtotal_gift - 1;
        }
        if(GameCanvas.keyPressed[6])
        {
            GameCanvas.keyPressed[6] = false;
            currGitf++;
            if(currGitf > Gtotal_gift - 1)
                currGitf = 0;
        }
        // Down and up jump one row of 4 and clamp. Example: from 10, down gives 14, clamped to 11.
        if(GameCanvas.keyPressed[8])
        {
            GameCanvas.keyPressed[8] = false;
            currGitf += Dodamnt;
            if(currGitf > Gtotal_gift - 1)
                currGitf = Gtotal_gift - 1;
        }
        if(GameCanvas.keyPressed[2])
        {
            GameCanvas.keyPressed[2] = false;
            currGitf -= Dodamnt;
            if(currGitf < 0)
                currGitf = 0;
        }
        if(GameCanvas.pointerClicked)
        {
            // map the touched point to a grid cell
            int id = 0;
            // Adding half a cell makes the division pick the nearest cell centre. Example: startX
            // 45, cell 50 and pointerX 120 give column (120-45+25)/50 = 2.
            int row = (GameCanvas.pointerY - startY + cellSize / 2) / cellSize;
            int col = (GameCanvas.pointerX - startX + cellSize / 2) / cellSize;
            id = col + row * Dodamnt;
            if(id == -1)
                return;
            // Touching the gift that is already selected runs the centre command, so a second tap
            // opens it.
            if(id == currGitf && centerCommand != null)
                centerCommand.action.onPress();
            currGitf = id;
            if(currGitf < 0)
                currGitf = 0;
            if(currGitf > Gtotal_gift - 1)
                currGitf = Gtotal_gift - 1;
        }
    }

    /**
     * Returns the first slot whose giftId matches, or null.
     */
    public final GiftSlot findSlot(int id)
    {
        for(int i = 0; i < Gpath.length; i++)
            if(Gpath[i] != null && Gpath[i].giftId == id)
                return Gpath[i];

        return null;
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
        titleLines = null;
        popup = null;
    }

}
