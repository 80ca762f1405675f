package game2;

import coreLG.TerrainMidlet;

import java.io.PrintStream;

/**
 * Holds the battle roster in static arrays indexed by slot. Bosses are appended after the regular
 * slots.
 */
public final class PlayerManager
{
    public PlayerManager()
    {
    }

    /**
     * Fills players[] from per-slot coordinates. An x of -1 marks an empty slot, which stays null.
     */
    public final void setupPlayers(short xs[], short ys[], short values[])
    {
        playerCount = 0;
        totalCount = 0;
        // Eight slots by default. Mode 7 uses only activeCount slots, and xs, ys and values must
        // be at least that long.
        int i = 8;
        if(BattleScreen2.mode == 7)
            i = activeCount;
        for(int j = 0; j < i; j++)
        {
            // Cleared first so an empty slot never keeps the combatant from an earlier round.
            players[j] = null;
            if(xs[j] != -1)
            {
                GameData data = (GameData)BattleScreen2.instance.players.elementAt(j);
                PrintStream out = System.out;
                (new StringBuffer("[cp] IDDB= ")).append(data.id).append(" my IDDB= ").append(TerrainMidlet.user.id).append(" i=").append(j);
                boolean remote;
                if(TerrainMidlet.user.id != data.id)
                    remote = true;
                else
                    remote = false;
                if(!data.isTower)
                {
                    int direction;
                    // Odd slots get direction 0 and even slots get direction 2.
                    if(j % 2 != 0)
                        direction = 0;
                    else
                        direction = 2;
                    players[j] = new Combatant(data.id, (byte)j, xs[j], ys[j], remote, direction, data.typeId, data.weaponType, values[j]);
                    players[j].overlayImage = data.overlayId;
                } else
                {
                    int towerDirection;
                    if(j % 2 != 0)
                        towerDirection = 0;
                    else
                        towerDirection = 2;
                    players[j] = new Tower(data.id, (byte)j, xs[j], ys[j], remote, towerDirection, data.typeId, values[j]);
                }
                players[j].label = data.name;
                players[j].labelIndex = data.labelIndex;
                // Only the local user's entry gets the inventory slots and becomes
                // BattleScreen.currentPlayer.
                if(!remote)
                {
                    players[j].slots = BattleScreen2.instance.getSlots();
                    BattleScreen.currentPlayer = (byte)j;
                }
            }
            // Counts every slot, empty or not, so playerCount ends equal to the slot count, e.g.
            // 8.
            playerCount++;
        }

        PrintStream out = System.out;
        (new StringBuffer("[cp] PLAYER COUNT= ")).append(playerCount);
        // Bosses added later start at this index, right after the regular slots.
        totalCount = playerCount;
        for(int k = 0; k < i; k++)
            order[k] = k;

    }

    /**
     * Appends one Tower per entry of xs at players[totalCount + i]. players must have room for
     * them.
     */
    public final void addBosses(short xs[], short ys[])
    {
        PrintStream out = System.out;
        (new StringBuffer("[cp] BOSS NUMBER SEND= ")).append(xs.length);
        PrintStream out1 = System.out;
        (new StringBuffer("[cp] ALL COUNT = ")).append(totalCount);
        for(int i = 0; i < xs.length; i++)
        {
            // An x of -1 leaves the appended entry null, as for regular slots.
            players[i + totalCount] = null;
            if(xs[i] != -1)
            {
                GameData data = (GameData)BattleScreen2.instance.pending.elementAt(i);
                boolean remote;
                if(TerrainMidlet.user.id != data.id)
                    remote = true;
                else
                    remote = false;
                players[i + totalCount] = new Tower(data.id, (byte)1, xs[i], ys[i], remote, 2, data.typeId, data.maxHp);
                players[i + totalCount].label = data.name;
                players[i + totalCount].maxHp = data.maxHp;
                // Bosses always start at full health and are never allied.
                players[i + totalCount].hp = data.maxHp;
                players[i + totalCount].allied = false;
                players[i + totalCount].ownerId = data.ownerId;
                PrintStream out2 = System.out;
                (new StringBuffer("[ca] Name:")).append(data.name).append(" HP=").append(data.maxHp).append(" X= ").append(xs[i]).append(" Y= ").append(ys[i]).append(" size: ").append(players.length);
            }
        }

        // Grows by pending.size(), not xs.length. Clearing pending afterwards keeps a later call
        // from reusing these entries.
        totalCount += BattleScreen2.instance.pending.size();
        BattleScreen2.instance.pending.removeAllElements();
        for(int j = 0; j < players.length; j++)
            if(players[j] != null)
            {
                PrintStream out3 = System.out;
                (new StringBuffer("[cp] i player= ")).append(j);
            }

    }

    /**
     * Resets shared state between games. Until players is reassigned, the static lookups below
     * would throw on null.
     */
    public static void clears()
    {
        slotCount = 0;
        activeCount = 0;
        players = null;
        order = null;
        currentPlayer = 0;
        posX = null;
        posY = null;
        lastIndex = 0;
        lastTick = 0;
    }

    /**
     * Returns the label of the first combatant whose typeId matches, or "" when none does.
     */
    public static String getPlayerName(int i)
    {
        for(int j = 0; j < players.length; j++)
            if(players[j] != null && players[j].typeId == i)
                return players[j].label;

        return "";
    }

    /**
     * Snapshots positions into posX and posY, which must be at least as long as players. Empty
     * slots get -1, the same empty-slot marker the setup methods skip.
     */
    public static void savePositions()
    {
        for(int i = 0; i < players.length; i++)
            if(players[i] != null)
            {
                // The cast to short truncates positions outside the short range.
                posX[i] = (short)players[i].posX;
                posY[i] = (short)players[i].posY;
            } else
            {
                posX[i] = -1;
                posY[i] = -1;
            }

    }

    /**
     * Returns null when the slot whose turn it is holds no combatant.
     */
    public static Combatant getCurrentPlayer()
    {
        if(players[currentPlayer] != null)
            return players[currentPlayer];
        else
            return null;
    }

    /**
     * Matches on typeId, not id. The first match wins.
     */
    public static Combatant getPlayerById(int i)
    {
        for(int j = 0; j < players.length; j++)
            if(players[j] != null && players[j].typeId == i)
                return players[j];

        return null;
    }

    /**
     * Matches on ownerId. The first match wins.
     */
    public static Combatant getPlayerByTag(int i)
    {
        for(int j = 0; j < players.length; j++)
            if(players[j] != null && players[j].ownerId == i)
                return players[j];

        return null;
    }

    /**
     * True when the turn slot is the local player's slot.
     */
    public static boolean isLocalTurn()
    {
        if(currentPlayer == BattleScreen.currentPlayer)
            return true;
        else
            return false;
    }

    /**
     * Hands the turn to slot index and clears per-turn flags on every combatant.
     */
    public static void setNextPlayer(byte index)
    {
        PrintStream out = System.out;
        (new StringBuffer("[cp] SET NEXT PLAYER ")).append(index);
        if(BattleScreen.statusText != "")
            return;
        players[index].autoFire = true;
        // A combatant in state 8 keeps its state. Any other combatant goes back to state 0.
        if(players[index].state != 8)
        {
            players[index].state = 0;
            players[index].updateAimState();
        }
        players[index].moveSteps = 0;
        players[index].itemType = -1;
        if(players[index].usingItem)
            players[index].usingItem = false;
        // Weapon type 15 is the only one exempt from falling.
        if(players[index].weaponType != 15)
            players[index].falling = true;
        for(int i = 0; i < players.length; i++)
        {
            if(players[i] == null)
                continue;
            players[i].firing = false;
            // hitSomething is kept only for combatants in state 5.
            if(players[i].state != 5)
                players[i].hitSomething = false;
            PlayerState.timer = 0;
            if(i == BattleScreen.currentPlayer)
            {
                // snap the local player back to its target position
                Combatant player = players[i];
                if(player.posX != player.targetX)
                    player.posX = player.targetX;
                if(player.posY != player.targetY)
                    player.posY = player.targetY;
                // The position is sent only once. After that, enabled stays true.
                if(!players[i].enabled)
                {
                    Network.getInstance().sendPosition((short)players[i].posX, (short)players[i].posY);
                    players[i].enabled = true;
                }
            }
        }

        // The turn manager is reset before currentPlayer changes, so the controller sees the new
        // index.
        BattleScreen.turnManager.reset();
        currentPlayer = index;
        BattleScreen.controller.setPlayer(index);
    }

    /**
     * Starts a relocation toward (nextX, nextY), with the timer restarting at 0.
     */
    public static void setLastPosition(int i, short nextX, short nextY)
    {
        PrintStream out = System.out;
        (new StringBuffer("[cp] LAST X= ")).append(players[i].posX).append("nexx=  ").append(nextX).append(" Last y= ").append(players[i].posY).append("next y= ").append(nextY);
        players[i].nextX = nextX;
        players[i].nextY = nextY;
        players[i].relocating = true;
        players[i].relocateTimer = 0;
    }

    public static void moveTo(int i, short x, short y)
    {
        players[i].moveTo(x, y);
    }

    /**
     * Moves the combatant instantly. Setting next equal to the current position leaves nothing to
     * relocate toward.
     */
    public static void setPosition(int i, short x, short y)
    {
        players[i].posX = x;
        players[i].posY = y;
        players[i].lastInputX = x;
        players[i].nextX = x;
        players[i].nextY = y;
        // Only the local player also gets applyPosition.
        if(i == BattleScreen.currentPlayer)
            players[i].applyPosition(x, y);
    }

    public static int slotCount;
    public static int activeCount;
    public static Combatant players[];
    public static int order[];
    public static byte currentPlayer;
    public static short posX[];
    public static short posY[];
    public static int lastIndex;
    public static int lastTick;
    private int playerCount;
    private int totalCount;

    static 
    {
        Static.regClass(15);
cinitclone();
    }

    public static void cinitclone() {
    }
}
