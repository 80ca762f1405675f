/*
 * Static registry of the units in a battle, indexed by slot. setupPlayers fills the first slots
 * from the lobby slots: a Character for each player and an ObserverUnit for each observer. It also
 * records the local unit's index as BattleScreen.currentPlayer. spawnBosses appends queued units
 * after them. Turn switching, lookups and position setters then work on the players array, and
 * clears resets all static state.
 */
package game;

import game.coreLG.TerrainMidlet;

public final class PlayerRoster {
    public static int playerCount;
    /**
     * Slot limit used by setupPlayers in mode 7; other modes use 8.
     */
    public static int maxPlayers;
    public static Character[] players;   // may contain Character or subclass instances
    /**
     * setupPlayers fills this with the identity order 0..limit-1.
     */
    public static int[] slotOrder;
    /**
     * Index of the unit whose turn it is; isMyTurn compares it with BattleScreen.currentPlayer,
     * the local unit's index.
     */
    public static byte currentPlayer;
    /**
     * Filled by copyPositions, with -1 for empty slots; these arrays must be at least as long as
     * players.
     */
    public static short[] xPositions;
    public static short[] yPositions;
    public static int stateA;
    public static int stateB;
    /**
     * spawnedCount counts every setup slot, empty or not; totalCount is the index where queued
     * units begin.
     */
    private int spawnedCount;
    private int totalCount;

    static {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * players, slotOrder and the three arrays need at least limit entries, and the battle screen's
     * slots need an entry for every position that is not -1.
     */
    public final void setupPlayers(short[] positionsX, short[] positionsY, short[] teamIds) {
        spawnedCount = 0;
        totalCount = 0;

        int limit = 8;
        if(BattleScreen2.mode == 7){
            limit = maxPlayers;
        }

        for(int i = 0; i < limit; i++){
            players[i] = null;
            // A -1 x position marks an unused slot, which stays null.
            if(positionsX[i] != -1) {
                PlayerData slot = (PlayerData) BattleScreen2.instance.slots.elementAt(i);

                boolean isRemote = TerrainMidlet.player.dbId != slot.dbId;

                if(!slot.isObserver) {
                    // Even slot indices pass 2 and odd ones pass 0 for this argument.
                    Character player = new Character(slot.dbId, (byte)i,
                        positionsX[i], positionsY[i], isRemote,
                        (i % 2 == 0) ? 2 : 0,
                        slot.characterIndex, slot.equipSet, teamIds[i]);
                    players[i] = player;
                    players[i].faceImage = slot.faceImage;
                } else {
                    ObserverUnit unit = new ObserverUnit(slot.dbId, (byte)i,
                        positionsX[i], positionsY[i], isRemote,
                        (i % 2 == 0) ? 2 : 0,
                        slot.characterIndex, teamIds[i]);
                    players[i] = unit;
                }

                players[i].name = slot.name;
                players[i].rank = slot.rank;

                // Only the local unit gets a copy of the screen's item slots and becomes
                // BattleScreen.currentPlayer.
                if(!isRemote) {
                    players[i].slotIds = BattleScreen2.instance.copyItems();
                    BattleScreen.currentPlayer = (byte)i;
                }
            }
            // Counted for empty slots too, so an 8-slot setup always ends at 8 and queued units
            // start at index 8.
            spawnedCount++;
        }

        totalCount = spawnedCount;

        for(int j = 0; j < limit; j++){
            slotOrder[j] = j;
        }
    }

    public static String getNameOf(int kind) {
        for(int i = 0; i < players.length; i++){
            // Returns the name of the first unit with a matching kind, or an empty string if none
            // matches.
            if(players[i] != null && players[i].kind == kind) return players[i].name;
        }
        return "";
    }

    /**
     * Queue entry i goes to index totalCount + i; after an 8-slot setup, entry 0 lands at 8.
     * positionsX must not be longer than the queue, and players needs room past totalCount.
     */
    public final void spawnBosses(short[] positionsX, short[] positionsY) {
        for(int i = 0; i < positionsX.length; i++){
            players[i + totalCount] = null;
            if(positionsX[i] != -1) {
                PlayerData pd = (PlayerData) BattleScreen2.instance.queue.elementAt(i);
                boolean isRemote = TerrainMidlet.player.dbId != pd.dbId;

                // Queued units all pass 1 here, where setupPlayers passes the slot index, and each
                // starts at full health from pd.hp.
                ObserverUnit boss = new ObserverUnit(pd.dbId, (byte)1,
                    positionsX[i], positionsY[i], isRemote,
                    2,
                    pd.characterIndex, pd.hp);
                players[i + totalCount] = boss;
                players[i + totalCount].name = pd.name;
                players[i + totalCount].hp = pd.hp;
                players[i + totalCount].maxHp = pd.hp;
                players[i + totalCount].mirrored = false;
                players[i + totalCount].teamId = pd.teamId;
            }
        }

        // Advances by the whole queue size, including entries skipped for -1 positions, then
        // empties the queue.
        totalCount += BattleScreen2.instance.queue.size();
        BattleScreen2.instance.queue.removeAllElements();
    }

    public static void copyPositions() {
        for(int i = 0; i < players.length; i++){
            if(players[i] != null) {
                // Positions are narrowed to short for the snapshot arrays.
                xPositions[i] = (short)players[i].posX;
                yPositions[i] = (short)players[i].posY;
            } else {
                xPositions[i] = -1;
                yPositions[i] = -1;
            }
        }
    }

    public static Character getCurrentPlayer() {
        // Returns null when the current slot is empty.
        if(players[currentPlayer] != null) return players[currentPlayer];
        return null;
    }

    public static Character getPlayerById(int id) {
        for(int i = 0; i < players.length; i++){
            if(players[i] != null && players[i].kind == id) return players[i];
        }
        return null;
    }

    public static Character getPlayerByTeam(int team) {
        for(int i = 0; i < players.length; i++){
            if(players[i] != null && players[i].teamId == team) return players[i];
        }
        return null;
    }

    public static boolean isMyTurn() {
        if(currentPlayer == BattleScreen.currentPlayer) return true;
        return false;
    }

    public static void setNextPlayer(byte index) {
        // Returns early unless BattleScreen.statusText is the empty literal, so no turn switch
        // happens then.
        if(BattleScreen.statusText != "") return;

        players[index].aiming = true;
        // State 8 is left as it is; any other state is reset to 0 and its frame is updated.
        if(players[index].state != 8) {
            players[index].state = 0;
            players[index].updateFrame();
        }
        players[index].walkSteps = 0;
        players[index].itemUsed = -1;
        if(players[index].usingItem) players[index].usingItem = false;
        // Units with gun type 15 are not set moving.
        if(players[index].gunType != 15) {
            players[index].moving = true;
        }

        for(int i = 0; i < players.length; i++){
            if(players[i] == null) continue;

            // Every unit is deactivated, and units in state 5 keep their hidden flag.
            players[i].active = false;
            if(players[i].state != 5) players[i].hidden = false;

            Hero.turnCounter = 0;

            // Only the local unit is snapped to its target; if it is not grounded, its position is
            // sent once and it is marked grounded.
            if(i == BattleScreen.currentPlayer) {
                Character player = players[i];
                if(player.posX != player.targetX) player.posX = player.targetX;
                if(player.posY != player.targetY) player.posY = player.targetY;
                if(!players[i].grounded) {
                    Network.getInstance().sendPosition((short)players[i].posX, (short)players[i].posY);
                    players[i].grounded = true;
                }
            }
        }

        BattleScreen.turnManager.reset();
        // currentPlayer changes only after the loop, which keys on BattleScreen.currentPlayer
        // rather than on the outgoing index.
        currentPlayer = index;
        BattleScreen.controller.followSlot(index);
    }

    public static void setLastPosition(int index, short nextX, short nextY) {
        // Stores the destination and restarts the move with its tick count at 0.
        players[index].nextX = nextX;
        players[index].groundY = nextY;
        players[index].moveToTarget = true;
        players[index].moveTicks = 0;
    }

    public static void movePlayer(int index, short x, short y) {
        players[index].aimAt(x, y);
    }

    public static void setPosition(int index, short x, short y) {
        // Sets the position together with lastX, nextX and groundY, so no pending move remains;
        // the local unit also gets a matching target.
        Character player = players[index];
        player.posX = x;
        player.posY = y;
        player.lastX = x;
        player.nextX = x;
        player.groundY = y;

        if(index == BattleScreen.currentPlayer) {
            player.setTarget(x, y);
        }
    }

    public static void clears() {
        playerCount = 0;
        maxPlayers = 0;
        players = null;
        slotOrder = null;
        currentPlayer = 0;
        xPositions = null;
        yPositions = null;
        stateA = 0;
        stateB = 0;
    }
    public static void cinitclone() { }
}
