/*
 * Holds the static list of units in a battle: it fills players from the lobby slots and pending
 * boss entries, tracks whose turn it is, and moves or places units by slot index. setupPlayers
 * must run before addBosses, because bosses are stored after totalPlayers. The players,
 * playerOrder, posX and posY arrays are read and written here but are not allocated by this class;
 * clears() nulls them again.
 */
package game.ui;

import game.ui.coreLG.TerrainMidlet;

public final class PlayerManager
{
	/**
	 * Counts slot indexes visited by setupPlayers, empty slots included.
	 */
	private int playerCount;

	public static int maxPlayers = 0;
	public static int bossCount = 0;
	/**
	 * Slot index of the unit whose turn is active, compared with BattleScreen.currentPlayer to
	 * tell whether it is the local turn.
	 */
	public static byte currentPlayer = 0;
	public static Unit[] players = null;
	public static int[] playerOrder = null;


	public static short[] posX, posY;
	public static int roundCount = 0;
	public static int turnIndex = 0;
	/**
	 * First free index after the regular players; addBosses writes there and then advances it.
	 */
	private int totalPlayers;

	static {
		Static.regClass(15);
		cinitclone();
	}

	/**
	 * Fills players[0..count) with one entry per lobby slot, left null where slotKeys holds -1.
	 * Count is 8, or maxPlayers in mode 7, and players and playerOrder need at least that many
	 * entries. Ordinary slots become Unit objects and boss slots become Assets; even slot indexes
	 * pass 2 and odd ones 0 as the sixth argument.
	 */
	public final void setupPlayers(short[] slotKeys, short[] health, short[] characterIds)
	{
		playerCount = 0;
		totalPlayers = 0;
		int count = 8;
		if (BattleScreen2.mode == 7) {
			count = maxPlayers;
		}
		for (int i = 0; i < count; i++)
		{
			players[i] = null;
			if (slotKeys[i] != -1)
			{
				GameState slot = (GameState) BattleScreen2.instance.slots.elementAt(i);
				new StringBuffer("[cp] IDDB= ").append(slot.userId).append(" my IDDB= ").append(TerrainMidlet.currentUser.userId).append(" i=").append(i);
				// True when the slot belongs to some other user, so false marks the local player's
				// own unit.
				boolean netIdMatch = TerrainMidlet.currentUser.userId != slot.userId;
				if (!slot.isBoss) {
					players[i] = new Unit(slot.userId,(byte) i, slotKeys[i], health[i], netIdMatch, (i % 2 != 0) ? 0 : 2, slot.look, slot.equipment, characterIds[i]);
					players[i].overlay = slot.overlay;
				} else {
					players[i] = new Assets(slot.userId, (byte) i, slotKeys[i], health[i], netIdMatch, (i % 2 != 0) ? 0 : 2, slot.look, characterIds[i]);
				}
				players[i].displayName = slot.name;
				players[i].rank = slot.rank;
				// Only the local unit gets a copy of the lobby's cards as cooldowns, and its slot
				// index is recorded as BattleScreen.currentPlayer.
				if (!netIdMatch) {
					players[i].cooldowns = BattleScreen2.instance.copyCards();
					BattleScreen.currentPlayer = (byte) i;
				}
			}
			// Counts every index, so after the loop totalPlayers equals count; with 8 slots the
			// first boss lands at index 8 even if some slots were empty.
			playerCount++;
		}
		new StringBuffer("[cp] PLAYER COUNT= ").append(playerCount);
		totalPlayers = playerCount;
		for (int i = 0; i < count; i++)
		{
			playerOrder[i] = i;
		}
	}

	/**
	 * Linear search by spawnId; returns an empty string when no unit matches.
	 */
	public static String getNameById(int netId)
	{
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null && players[i].spawnId == netId) {
				return players[i].displayName;
			}
		}
		return "";
	}

	/**
	 * Appends boss units after the regular players, reading each boss's data from
	 * BattleScreen2.instance.pending at the same index as slotKeys. Example: with totalPlayers 8
	 * and three keys, bosses go to indexes 8, 9 and 10, and totalPlayers becomes 8 plus pending's
	 * size. The pending list is then emptied, so each pending boss is added once.
	 */
	public final void addBosses(short[] slotKeys, short[] health)
	{
		new StringBuffer("[cp] BOSS NUMBER SEND= ").append(slotKeys.length);
		new StringBuffer("[cp] ALL COUNT = ").append(totalPlayers);
		for (int i = 0; i < slotKeys.length; i++)
		{
			players[(i + totalPlayers)] = null;
			if (slotKeys[i] != -1)
			{
				GameState slot = (GameState) BattleScreen2.instance.pending.elementAt(i);
				boolean netIdMatch = TerrainMidlet.currentUser.userId != slot.userId;
				// The boss's hp is passed to the constructor and also set as both current and
				// maximum health below, so it starts at full health.
				players[(i + totalPlayers)] = new Assets(slot.userId, (byte) 1, slotKeys[i], health[i], netIdMatch, 2, slot.look, slot.hp);
				players[(i + totalPlayers)].displayName = slot.name;
				players[(i + totalPlayers)].hp = slot.hp;
				players[(i + totalPlayers)].maxHp = slot.hp;
				players[(i + totalPlayers)].flipped = false;
				players[(i + totalPlayers)].teamId = slot.teamId;
				new StringBuffer("[ca] Name:").append(slot.name).append(" HP=").append(slot.hp).append(" X= ").append(slotKeys[i])
						.append(" Y= ").append(health[i]).append(" size: ").append(players.length);
			}
		}
		totalPlayers += BattleScreen2.instance.pending.size();
		BattleScreen2.instance.pending.removeAllElements();
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				new StringBuffer("[cp] i player= ").append(i);
			}
		}
	}

	/**
	 * Copies each unit's position into posX/posY by slot index, writing -1 for empty slots; both
	 * arrays must be at least as long as players.
	 */
	public static void savePositions()
	{
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null)
			{
				posX[i] = (short) players[i].posX;
				posY[i] = (short) players[i].posY;
			}
			else
			{
				posX[i] = -1;
				posY[i] = -1;
			}
		}
	}

	/**
	 * Returns the unit at currentPlayer, or null when that slot is empty.
	 */
	public static Unit getCurrentPlayer()
	{
		if (players[currentPlayer] != null) {
			return players[currentPlayer];
		}
		return null;
	}

	/**
	 * Returns the first unit whose spawnId matches, or null.
	 */
	public static Unit getPlayerById(int id)
	{
		for (int i = 0; i < players.length; i++) {
			if ((players[i] != null) && (players[i].spawnId == id)) {
				return players[i];
			}
		}
		return null;
	}

	/**
	 * Returns the first unit whose teamId matches, or null.
	 */
	public static Unit getPlayerByTag(int tag)
	{
		for (int i = 0; i < players.length; i++) {
			if ((players[i] != null) && (players[i].teamId == tag)) {
				return players[i];
			}
		}
		return null;
	}

	public static boolean isLocalTurn()
	{
		if (currentPlayer == BattleScreen.currentPlayer) {
			return true;
		}
		return false;
	}

	/**
	 * Hands the turn to the unit at index: it resets that unit's aiming, walking and item state,
	 * snaps the local unit to its target position, then updates currentPlayer and the controller.
	 * The local unit's position is sent once, guarded by canDrop, so later turn changes do not
	 * resend it.
	 */
	public static void setNextPlayer(byte index)
	{
		new StringBuffer("[cp] SET NEXT PLAYER ").append(index);
		if (BattleScreen.statusText != "") {
			return;
		}
		players[index].aiming = true;
		// State 8 is kept as is; any other state returns to 0 with its animation restarted.
		if (players[index].state != 8)
		{
			players[index].state = 0;
			players[index].resetAnimation();
		}
		players[index].walkSteps = 0;
		players[index].itemType = -1;
		if (players[index].itemUsed) {
			players[index].itemUsed = false;
		}
		if (players[index].typeId != 15) {
			players[index].moving = true;
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null)
			{
				players[i].fired = false;
				if (players[i].state != 5) {
					players[i].hitGround = false;
				}
				// static field reached through a null reference
				InputState keys = null;
				keys.keyRepeat = 0;
				// Only the local player's unit is snapped to its target coordinates, so its final
				// position matches what sendPosition reports.
				if (i == BattleScreen.currentPlayer)
				{
					Unit player = players[i];
					if (player.posX != player.targetX) {
						player.posX = player.targetX;
					}
					if (player.posY != player.targetY) {
						player.posY = player.targetY;
					}
					if (!players[i].canDrop)
					{
						NetSender.getInstance().sendPosition((short) players[i].posX, (short) players[i].posY);
						players[i].canDrop = true;
					}
				}
			}
		}
		// The turn timer is reset before currentPlayer changes so the new turn starts with a fresh
		// count.
		BattleScreen.turnManager.reset();
		currentPlayer = index;
		BattleScreen.controller.setCurrentPlayer(index);
	}

	/**
	 * Sets the destination of a teleport, nextX and groundY, and restarts its timer; posX and posY
	 * stay unchanged here.
	 */
	public static void setLastPosition(int index, short nx, short ny)
	{
		new StringBuffer("[cp] LAST X= ").append(players[index].posX).append("nexx=  ").append(nx).append(" Last y= ")
				.append(players[index].posY).append("next y= ").append(ny);
		players[index].nextX = nx;
		players[index].groundY = ny;
		players[index].teleporting = true;
		players[index].warpTimer = 0;
	}

	public static void movePlayer(int index, short x, short y)
	{
		players[index].moveTo(x, y);
	}

	/**
	 * Places a unit instantly by setting its current, previous and next x and its ground y to the
	 * same point. Only the local unit moves the view to follow it.
	 */
	public static void setPosition(int index, short x, short y)
	{
		players[index].posX = x;
		players[index].posY = y;
		players[index].lastX = x;
		players[index].nextX = x;
		players[index].groundY = y;
		if (index == BattleScreen.currentPlayer) {
			players[index].focusOn(x, y);
		}
	}

	public static void cinitclone() {}

	/**
	 * Resets all static battle state; players and playerOrder must be assigned again before
	 * setupPlayers is called.
	 */
	public static void clears() {
		bossCount = 0;
		maxPlayers = 0;
		players = null;
		playerOrder = null;
		currentPlayer = 0;
		posX = null;
		posY = null;
		roundCount = 0;
		turnIndex = 0;
	}

	public PlayerManager() {
	}
}
