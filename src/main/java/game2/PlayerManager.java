/*
 * Keeps the battle roster in the static players array. setupPlayers fills slots from the room list
 * and the network's start positions, then addBosses appends queued bosses after them. The other
 * static methods look up, move and snapshot entries by slot index, and setNextPlayer hands the
 * turn to a slot, resetting its per-turn fields and resyncing the local player's position.
 * players, order, posX and posY are never allocated here, and clears sets them all to null.
 */
package game2;

import game2.coreLG.TerrainMidlet;

import java.io.PrintStream;

/*
 * Holds the combatants on the battlefield (players and bosses), the turn
 * order and position snapshots.
 */
public final class PlayerManager {
	/**
	 * Slot index of the combatant whose turn it is; isLocalTurn compares it with
	 * BattleScreen.currentPlayer, which setupPlayers sets to the local player's slot.
	 */
	public static byte currentPlayer;
	public static int lastIndex;
	public static int lastTick;
	/**
	 * Per-slot position snapshot written by savePositions, with -1 marking an empty slot.
	 */
	public static short[] posX;
	public static short[] posY;
	public static int activeCount;
	public static int slotCount;
	public static int[] order;
	public static Combatant[] players;

	private int playerCount;
	private int totalCount;

	/*
	 * Build the roster of players from the networking payload. Each occupied
	 * slot becomes either a Combatant or, when flagged, a Tower.
	 */
	public final void setupPlayers(short[] px, short[] py, short[] pid) {
		playerCount = 0;
		// At most 8 player slots are read, or only the first activeCount in mode 7.
		int limit = 8;
		if (BattleScreen2.mode == 7) {
			limit = activeCount;
		}
		totalCount = 0;
		for (int i = 0; i < limit; i++) {
			players[i] = null;
			// A start X of -1 leaves the slot null.
			if (px[i] != -1) {
				GameData ply = (GameData) BattleScreen2.instance.players.elementAt(i);
				PrintStream out = System.out;
				new StringBuffer("[cp] IDDB= ").append(ply.id).append(" my IDDB= ").append(TerrainMidlet.localPlayer.id)
						.append(" i=").append(i);
				boolean remote = TerrainMidlet.localPlayer.id != ply.id;
				if (!ply.isTower) {
					// Even slot indices pass 2 and odd ones 0 as the sixth argument; for example,
					// slot 3 gets 0.
					players[i] = new Combatant(ply.id, (byte) i, px[i], py[i], remote, (i % 2 == 0) ? 2 : 0, ply.spriteId, ply.keyPathA, pid[i]);
					players[i].overlayImage = ply.overlayImage;
				} else {
					players[i] = new Tower(ply.id, (byte) i, px[i], py[i], remote, (i % 2 == 0) ? 2 : 0, ply.spriteId, pid[i]);
				}
				players[i].label = ply.name;
				players[i].labelIndex = ply.index;
				// Only the local player's entry gets a copy of the room's slot values, and its
				// index becomes BattleScreen.currentPlayer.
				if (!remote) {
					players[i].slots = BattleScreen2.instance.copyValues();
					BattleScreen.currentPlayer = (byte) i;
				}
			}
			// Counted for every slot up to the limit, empty or not, so totalCount ends equal to
			// the limit (8 outside mode 7) and bosses start right after it.
			playerCount++;
		}
		PrintStream out = System.out;
		new StringBuffer("[cp] PLAYER COUNT= ").append(playerCount);
		totalCount = playerCount;
		// Turn order starts as the identity 0, 1, 2, ... over the same slot range.
		for (int i = 0; i < limit; i++) {
			order[i] = i;
		}
	}

	/**
	 * Linear scan that returns the label of the first entry with that typeId, or an empty string
	 * if none matches.
	 */
	public static String getPlayerName(int typeId) {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null && players[i].typeId == typeId) {
				return players[i].label;
			}
		}
		return "";
	}

	/*
	 * Spawn the bosses queued in BattleScreen2.pending after the player slots.
	 */
	public final void addBosses(short[] px, short[] py) {
		PrintStream out = System.out;
		new StringBuffer("[cp] BOSS NUMBER SEND= ").append(px.length);
		PrintStream out1 = System.out;
		new StringBuffer("[cp] ALL COUNT = ").append(totalCount);
		// Boss i goes to slot totalCount + i, so with 8 player slots the first boss lands in slot
		// 8. Each boss is a Tower given 1 as its index argument, its hp copied to hp and maxHp,
		// and allied cleared.
		for (int i = 0; i < px.length; i++) {
			players[i + totalCount] = null;
			if (px[i] != -1) {
				GameData ply = (GameData) BattleScreen2.instance.pending.elementAt(i);
				boolean remote = TerrainMidlet.localPlayer.id != ply.id;
				players[i + totalCount] = new Tower(ply.id, (byte) 1, px[i], py[i], remote, 2, ply.spriteId, ply.hp);
				players[i + totalCount].label = ply.name;
				players[i + totalCount].hp = ply.hp;
				players[i + totalCount].maxHp = ply.hp;
				players[i + totalCount].allied = false;
				players[i + totalCount].ownerId = ply.ownerId;
				PrintStream out2 = System.out;
				new StringBuffer("[ca] Name:").append(ply.name).append(" HP=").append(ply.hp).append(" X= ").append(px[i])
						.append(" Y= ").append(py[i]).append(" size: ").append(players.length);
			}
		}
		// Advances by the queue's size rather than by how many entries were placed, then empties
		// the queue so the same bosses are not added again.
		totalCount += BattleScreen2.instance.pending.size();
		BattleScreen2.instance.pending.removeAllElements();
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				PrintStream out2 = System.out;
				new StringBuffer("[cp] i player= ").append(i);
			}
		}
	}

	/**
	 * posX and posY must be at least as long as players, since every index of players is written.
	 */
	public static void savePositions() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				posX[i] = (short) players[i].posX;
				posY[i] = (short) players[i].posY;
			} else {
				posX[i] = -1;
				posY[i] = -1;
			}
		}
	}

	/**
	 * Returns the entry at currentPlayer, or null if that slot is empty.
	 */
	public static Combatant getCurrentPlayer() {
		if (players[currentPlayer] != null) {
			return players[currentPlayer];
		}
		return null;
	}

	/**
	 * First entry with a matching typeId, or null.
	 */
	public static Combatant getPlayerById(int typeId) {
		Combatant player;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null && players[i].typeId == typeId) {
				player = players[i];
				return player;
			}
		}
		return null;
	}

	/**
	 * Same scan by ownerId, which addBosses copies from the boss data.
	 */
	public static Combatant getPlayerByTag(int ownerId) {
		Combatant player;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null && players[i].ownerId == ownerId) {
				player = players[i];
				return player;
			}
		}
		return null;
	}

	public static boolean isLocalTurn() {
		if (currentPlayer == BattleScreen.currentPlayer) {
			return true;
		}
		return false;
	}

	/*
	 * Advance to the next player and reset per-turn flags. The local player's
	 * position is snapped to its tracked position and sent once.
	 */
	public static void setNextPlayer(byte playerId) {
		int i;
		PrintStream out = System.out;
		new StringBuffer("[cp] SET NEXT PLAYER ").append(playerId);
		// Leaves the turn unchanged while BattleScreen.statusText is anything but the empty
		// literal.
		if (BattleScreen.statusText != "") {
			return;
		}
		// Resets the incoming slot's per-turn fields. State drops to 0 unless it is 8, move steps
		// and item type clear, and the slot is set falling unless weaponType is 15.
		players[playerId].autoFire = true;
		if (players[playerId].state != 8) {
			players[playerId].state = 0;
			players[playerId].updateAimState();
		}
		players[playerId].moveSteps = 0;
		players[playerId].itemType = -1;
		if (players[playerId].usingItem) {
			players[playerId].usingItem = false;
		}
		if (players[playerId].weaponType != 15) {
			players[playerId].falling = true;
		}
		for (i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].firing = false;
				if (players[i].state != 5) {
					players[i].hitSomething = false;
				}
				((InputState) null).keyState = 0;
				// For the local slot only, the drawn position snaps to the tracked one. The first
				// such turn sends the position to the network and sets enabled, so later turns
				// skip the send.
				if (i == BattleScreen.currentPlayer) {
					final Combatant player = players[i];
					if (player.posX != player.trackX) {
						player.posX = player.trackX;
					}
					if (player.posY != player.trackY) {
						player.posY = player.trackY;
					}
					// send the local position once
					if (!players[i].enabled) {
						Network.getInstance().sendPosition((short) players[i].posX, (short) players[i].posY);
						players[i].enabled = true;
					}
				}
			}
		}
		// currentPlayer switches only after every slot has been reset, and then the controller is
		// told which slot now acts.
		BattleScreen.turnManager.reset();
		currentPlayer = playerId;
		BattleScreen.controller.selectPlayer(playerId);
	}

	/**
	 * Starts a relocation toward (x, y) instead of jumping: it stores the target, sets relocating
	 * and restarts the timer at 0.
	 */
	public static void setLastPosition(int playerId, short x, short y) {
		PrintStream out = System.out;
		new StringBuffer("[cp] LAST X= ").append(players[playerId].posX).append("nexx=  ").append(x).append(" Last y= ")
				.append(players[playerId].posY).append("next y= ").append(y);
		players[playerId].nextX = x;
		players[playerId].nextY = y;
		players[playerId].relocating = true;
		players[playerId].relocateTimer = 0;
	}

	public static void moveTo(int playerId, short x, short y) {
		players[playerId].moveTo(x, y);
	}

	/**
	 * Jumps at once: the position, next position and lastInputX all take the new values. Only the
	 * local slot also updates its tracked position, which setNextPlayer later snaps back to.
	 */
	public static void setPosition(int playerId, short x, short y) {
		players[playerId].posX = x;
		players[playerId].posY = y;
		players[playerId].lastInputX = x;
		players[playerId].nextX = x;
		players[playerId].nextY = y;
		if (playerId == BattleScreen.currentPlayer) {
			players[playerId].setTrackPos(x, y);
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Resets all static state; players, order, posX and posY must be allocated again before
	 * setupPlayers or savePositions run.
	 */
	public static void clears() {
		activeCount = 0;
		slotCount = 0;
		players = null;
		order = null;
		currentPlayer = (byte) 0;
		posX = null;
		posY = null;
		lastTick = 0;
		lastIndex = 0;
	}

	static {
		Static.regClass(15);
		cinitclone();
	}
}
