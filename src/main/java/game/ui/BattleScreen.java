/*
 * Runs the battle screen of a turn-based shooting game. It lays out the touch controls and turns
 * key and pointer input into aiming, camera, item, menu and chat actions. Each frame it advances
 * every battle subsystem, then draws the field and the HUD. startBattle must run before update,
 * render or handleInput, because it creates the player arrays, camera, item state, effect lists
 * and turn popup that those methods read; clearBattle and clears release that state. Most state is
 * static and shared with PlayerManager, Camera2, GameCanvas and RoomScreen, so static methods such
 * as hidePlayer or setWind act on the live battle. Those methods end in waitForFrame, which blocks
 * the calling thread on Sync.monitor while this screen is shown, until a notify such as the one in
 * resetPlayers.
 */
package game.ui;

import game.ui.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen shown during a battle; the static instance field holds the live one, which handleInput
 * and waitForFrame read.
 */
public final class BattleScreen extends BaseScreen
{
	/**
	 * Lays out the touch controls from the loaded image sizes, so cinitclone must have loaded the
	 * images first. The keypad toggle sits 5 px in from the bottom-right corner. The four arrow
	 * buttons form a cross around (centerX, centerY) with a 5 px gap, using the arrow image's
	 * width as its long side and its height as its thickness. The fire button is right-aligned 10
	 * px from the edge on the cross's row.
	 */
	public BattleScreen() {
        effectTimer = 0;
        cooldown = 0;
        keypadX = GameCanvas.width - 5 - keypadBtnImage.getWidth();
        keypadY = GameCanvas.height - 5 - keypadBtnImage.getHeight();
        // The cross centre sits one arrow length plus half a thickness in from a 15 px margin, and
        // the same distance above a point 20 px over the keypad toggle's top edge.
        int centerX = 15 + arrowBtnImage.getWidth() + arrowBtnImage.getHeight() / 2;
        int centerY = (GameCanvas.height - 20 - keypadBtnImage.getHeight()) - arrowBtnImage.getWidth() - arrowBtnImage.getHeight() / 2;
        leftBtnX = (centerX - 5) - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        leftBtnY = centerY - arrowBtnImage.getHeight() / 2;
        rightBtnX = centerX + 5 + arrowBtnImage.getHeight() / 2;
        rightBtnY = leftBtnY;
        upBtnX = centerX - arrowBtnImage.getHeight() / 2;
        upBtnY = (centerY - 5) - arrowBtnImage.getHeight() / 2 - arrowBtnImage.getWidth();
        downBtnX = upBtnX;
        downBtnY = centerY + 5 + arrowBtnImage.getHeight() / 2;
        fireBtnX = GameCanvas.width - 10 - fireBtn1Image.getWidth();
        // Centres the fire button on the cross's row, using half its width as the offset.
        fireBtnY = centerY - fireBtn1Image.getWidth() / 2;
		effectList = new Vector();
		// A negative start counts as idle in addMessage, so the first chat line starts its display
		// timer at once.
		messageTimer = -100;
		messageQueue = new Vector();
		// Each queued message stays first in line for 40 frames before the next one takes over.
		messageDuration = 40;
	}

	/**
	 * Drops the references to the player manager, camera, item state, effect list and turn popup.
	 * update and render must not run again until startBattle rebuilds them.
	 */
	public static void clearBattle()
	{
		if(gameState != null)
			gameState = null;
		if(controller != null)
			controller = null;
		if(itemMenu != null)
			itemMenu = null;
		if(sprites != null)
			sprites = null;
		if(turnManager != null)
			turnManager = null;
	}

	/**
	 * Prepares a new battle from per-unit ids and start coordinates. It resets the HUD state,
	 * allocates the PlayerManager arrays sized by bossCount and creates each subsystem. Only after
	 * that does it call gameState.setup and point the camera at currentPlayer, so setup finds
	 * everything allocated.
	 */
	public final void startBattle(byte turnMode, short ids[], short xs[], short ys[], int code)
	{
		dimScreen = false;
		statusVisible = false;
		statusText = "";
		// Three uses left; the next-level menu entry is offered only while this is above zero.
		actionsLeft = 3;
		sessionActive = true;
		// Mode 2 has no map, so it prepares Sprites instead of applying the arena's map rules;
		// render paints a plain colour for it as well.
		if(mode != 2)
			arena.applyMapRules();
		else
			Sprites.prepare();
		gameState = new PlayerManager();
		// All four arrays share one length, bossCount; update packs the indices of queued units
		// into order, so their count cannot exceed it.
		PlayerManager.players = new Unit[PlayerManager.bossCount];
		PlayerManager.order = new int[PlayerManager.bossCount];
		PlayerManager.posX = new short[PlayerManager.bossCount];
		PlayerManager.posY = new short[PlayerManager.bossCount];
		(new StringBuffer()).append("Max players: ").append(PlayerManager.bossCount);
		Unit.roundOver = false;
		itemMenu = new InputState();
		sprites = new Vector();
		particleSystem = new ParticleSystem();
		markers = new Vector();
		// The turn popup is created here and initialised with turnMode below. update calls its
		// update every frame, and render draws it while no round is active.
		turnManager = new Popup();
		if(code != 0)
			(new StringBuffer()).append("[eo] ").append(code).append(Strings.debugSuffix());
		controller = new Camera2();
		turnManager.init(turnMode);
		environment = null;
		// Weather exists only outside mode 2. Theme 2 gets a SnowEffect started with 0; theme 10
		// gets one started with 1, whose amount depends on the map, for example 80 on map 38 and 0
		// on map 39. Any other theme leaves environment null, which update and render check for.
		if(mode != 2)
		{
			if(Sprites.theme == 2)
			{
				environment = new SnowEffect();
				environment.start(0);
			}
			if(Sprites.theme == 10)
			{
				environment = new SnowEffect();
				if(arena.mapId == 34)
					environment.amount = 35;
				if(arena.mapId == 35)
					environment.amount = 30;
				if(arena.mapId == 38)
					environment.amount = 80;
				if(arena.mapId == 39)
					environment.amount = 0;
				environment.start(1);
			}
		}
		// Runs after the arrays and subsystems above exist.
		gameState.setup(ids, xs, ys);
		controller.followPlayer(currentPlayer);
		hiddenFromView = false;
		GameEntity.timer = 200;
	}

	/**
	 * Handles one frame of input in two stages. First, on the player's turn or during a round,
	 * touches are mapped onto the keyHold flags or used to aim. Then the camera mode decides
	 * whether those flags scroll a free camera or drive chat, the result screen, the item grid,
	 * the menus and the current unit.
	 */
	public final void handleInput()
	{
label0:
		{
			if(PlayerManager.isMyTurn() || roundActive)
			{
				// Lifting the finger releases every direction flag and the fire flag that the
				// on-screen buttons hold, so a button acts only while it is pressed.
				if(GameCanvas.pointerReleased)
				{
					GameCanvas.keyHold[2] = false;
					GameCanvas.keyHold[4] = false;
					GameCanvas.keyHold[6] = false;
					GameCanvas.keyHold[8] = false;
					GameCanvas.keyHold[5] = false;
				} else
				if(!GameCanvas.menu.visible && GameCanvas.touchScreen && GameCanvas.pointerDown)
				{
					// tapping the keypad button shows or hides the on-screen controls
					if(GameCanvas.isPointerIn(keypadX, keypadY, 20, 20) && GameCanvas.tick % 3 == 0)
					{
						// The toggle happens only on ticks divisible by 3, so a finger held on the
						// button flips the controls at most once every three ticks.
						instance.controlsVisible = !instance.controlsVisible;
					} else
					{
						if(instance.controlsVisible)
						{
							// Each arrow's hit box is 30 by 30 and starts 5 px above and left of
							// the drawn button. The first match wins, and break skips the aiming
							// code below, so a button press never also re-aims.
							if(GameCanvas.isPointerIn((leftBtnX - 5), (leftBtnY - 5), 30, 30))
							{
								GameCanvas.keyHold[4] = true;
								break label0;
							}
							if(GameCanvas.isPointerIn((rightBtnX - 5), (rightBtnY - 5), 30, 30))
							{
								GameCanvas.keyHold[6] = true;
								break label0;
							}
							if(GameCanvas.isPointerIn((upBtnX - 5), (upBtnY - 5), 30, 30))
							{
								GameCanvas.keyHold[2] = true;
								break label0;
							}
							if(GameCanvas.isPointerIn((downBtnX - 5), (downBtnY - 5), 30, 30))
							{
								GameCanvas.keyHold[8] = true;
								break label0;
							}
							// The fire box is 50 by 50 from the button's corner, with no padding.
							if(GameCanvas.isPointerIn(fireBtnX, fireBtnY, 50, 50))
							{
								GameCanvas.keyHold[5] = true;
								break label0;
							}
						}
						// touching the field aims the current unit at the touch point
						if(GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - 2 * barHeight) && Camera2.mode == 1)
						{
							Unit unit = PlayerManager.players[currentPlayer];
							// Facing is 0 when the touch is at or left of the unit's screen x
							// (posX minus the camera x); otherwise it is 2.
							if(GameCanvas.pointerX <= unit.posX - Camera2.x)
								unit.facing = 0;
							else
								unit.facing = 2;
							// The y difference is taken as unit minus pointer, so a touch above
							// the unit gives an upward angle.
							unit.angle = MathUtil.angle(-((unit.posX - GameCanvas.pointerX) - Camera2.x), (unit.posY - GameCanvas.pointerY) - Camera2.y);
							// For facing 2, an angle above 270 is shifted down by 360, so 300
							// becomes -60, and is then raised to the character's minimum; with a
							// minimum of 10, that aim becomes 10.
							if(unit.facing == 2)
							{
								if(unit.angle > 270)
									unit.angle -= 360;
								if(unit.angle < Unit.minAngles[unit.characterType])
									unit.angle = Unit.minAngles[unit.characterType];
							}
							// Facing 0 mirrors the limit: with a minimum of 10, any angle above
							// 170 is capped at 170.
							if(unit.facing == 0 && unit.angle > 180 - Unit.minAngles[unit.characterType])
								unit.angle = 180 - Unit.minAngles[unit.characterType];
							unit.updateAim();
						}
					}
				}
			}
		}
		// Tapping the top-left menu icon while the item grid is open swaps the grid for the main
		// menu.
		if(GameCanvas.pointerReleased && itemMenuOpen && GameCanvas.isPointerIn(0, 0, 50, 50))
		{
			itemMenuOpen = false;
			openMainMenu();
		}
		// Mode 0 is the free camera. Held keys or the four screen-edge touch zones set a 20 px
		// scroll step, and a confirm key or the top-right icon re-attaches the camera.
		if(Camera2.mode == 0)
		{
			if(!inputLocked)
			{
			if(GameCanvas.keyHold[2])
				Camera2.scrollY = -20;
			if(GameCanvas.keyHold[8])
				Camera2.scrollY = 20;
			if(GameCanvas.keyHold[4])
				Camera2.scrollX = -20;
			if(GameCanvas.keyHold[6])
				Camera2.scrollX = 20;
			}
			if(GameCanvas.touchScreen && GameCanvas.pointerDown)
			{
				if(GameCanvas.isPointerIn(0, GameCanvas.height / 2 - 25, 50, 50))
					Camera2.scrollX = -20;
				if(GameCanvas.isPointerIn(GameCanvas.width - 50, GameCanvas.height / 2 - 25, 50, 50))
					Camera2.scrollX = 20;
				if(GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, 0, 60, 60))
					Camera2.scrollY = -20;
				if(GameCanvas.isPointerIn(GameCanvas.width / 2 - 30, GameCanvas.height - 60, 60, 60))
					Camera2.scrollY = 20;
			}
			if(GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13])
			{
				// Follows the first entity held by the item state when InputState is enabled and
				// holds any; otherwise it follows PlayerManager's current player.
				if(InputState.enabled && itemMenu.entities.size() > 0)
					controller.followEntity((GameEntity)itemMenu.entities.elementAt(0));
				else
					controller.followPlayer(PlayerManager.currentPlayer);
				clearKeys();
			}
			if(GameCanvas.touchScreen && GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.width - 50, 0, 50, 50))
			{
				if(Camera2.mode == 0)
				{
					if(InputState.enabled && itemMenu.entities.size() > 0)
						controller.followEntity((GameEntity)itemMenu.entities.elementAt(0));
					else
						controller.followPlayer(PlayerManager.currentPlayer);
				}
				clearKeys();
			}
		} else
		{
			// While chat text exists, the keys below go to the chat box instead of the game.
			if(!RoomScreen.chatBox.getText().equals(""))
			{
				if(GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || chatPending)
				{
					chatPending = false;
					// A message is sent only once cooldown has run down; inside the cooldown the
					// typed text is just cleared. The new cooldown copies messageTimer after
					// addMessage: 40 frames when the queue was idle, or else the remaining time of
					// the message on screen.
					if(cooldown <= 0)
					{
						String text = RoomScreen.chatBox.getText();
						NetSender.getInstance().sendChat(text);
						RoomScreen.chatBox.setText("");
						addMessage(TerrainMidlet.user.id, text);
						cooldown = messageTimer;
					} else
					{
						RoomScreen.chatBox.setText("");
					}
					clearKeys();
				}
				if(GameCanvas.keyPressed[13])
				{
					RoomScreen.chatBox.cancel();
					clearKeys();
				}
			} else
			{
				// A non-empty statusText means the result is on screen. Any tap above the command
				// bar, or a confirm key, ends the battle view through resetPlayers.
				if(GameCanvas.touchScreen && !statusText.equals("") && GameCanvas.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height - commandBarHeight))
				{
					resetPlayers();
					clearKeys();
				} else
				if(!statusText.equals("") && (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13]))
				{
					resetPlayers();
					clearKeys();
				} else
				if(itemMenuOpen)
				{
					// The grid has four cells per row. Up and down step by 4 and stop at the ends;
					// left and right step by 1 and wrap. With 8 items, left from 0 gives 7, and
					// down from 6 stops at 7.
					int count = PlayerManager.players[currentPlayer].items.length;
					if(GameCanvas.keyPressed[2])
					{
						itemIndex -= 4;
						if(itemIndex < 0)
							itemIndex = 0;
						clearKeys();
					}
					if(GameCanvas.keyPressed[8])
					{
						itemIndex += 4;
						if(itemIndex > count - 1)
							itemIndex = count - 1;
						clearKeys();
					}
					if(GameCanvas.keyPressed[4])
					{
						itemIndex--;
						if(itemIndex < 0)
							itemIndex = count - 1;
						clearKeys();
					}
					if(GameCanvas.keyPressed[6])
					{
						itemIndex++;
						if(itemIndex > count - 1)
							itemIndex = 0;
						clearKeys();
					}
					if(GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12])
					{
						int items[] = PlayerManager.players[currentPlayer].items;
						for(int n = 0; n < items.length; n++)
							(new StringBuffer()).append("[eo] item list= ").append(items[n]);
						// During a round, the item is used with the second argument true and the
						// grid closes at once. Item id 0 also adds 30 hp to player 0, and the
						// method returns before the turn checks below.
						if(roundActive)
						{
							clearKeys();
							PlayerManager.players[currentPlayer].useItem(items[itemIndex], true, itemIndex);
							if(items[itemIndex] == 0)
								PlayerManager.players[0].hp += 30;
							itemMenuOpen = false;
							return;
						}
						// Outside a round, an item is used only if all of these hold: the unit has
						// no active item (-1), the id is non-negative, it is this player's turn,
						// and in room mode 7 the slot's itemFlags entry is nonzero.
						if(PlayerManager.players[currentPlayer].activeItem == -1 && items[itemIndex] >= 0 && items[itemIndex] != PlayerManager.players[currentPlayer].activeItem && PlayerManager.isMyTurn() && (RoomScreen.mode != 7 || itemFlags[itemIndex] != 0))
						{
							PlayerManager.players[currentPlayer].useItem(items[itemIndex], false, itemIndex);
							itemMenuOpen = false;
						}
						clearKeys();
					}
					if(GameCanvas.pointerReleased)
					{
						// The touch panel spans 170 by 90 from (halfWidth - 80, halfHeight - 33).
						int panelX = GameCanvas.halfWidth - 80;
						int panelY = GameCanvas.halfHeight - 33;
						if(GameCanvas.isPointerIn(panelX, panelY, 170, 90))
						{
							// cells are 40 pixels wide, four to a row
							int touched;
							// A touch 85 px right and 45 px down gives row 1, column 2, so cell 6.
							// Touching the already selected cell raises the confirm key flag
							// instead of reselecting it.
							if((touched = ((GameCanvas.pointerY - panelY) / 40 << 2) + (GameCanvas.pointerX - panelX) / 40) != itemIndex)
								itemIndex = touched;
							else
								GameCanvas.keyPressed[5] = true;
							// The index is kept within the eight grid slots, 0 to 7.
							if(itemIndex < 0)
								itemIndex = 0;
							if(itemIndex > 7)
								itemIndex = 7;
						}
					}
					if(GameCanvas.keyPressed[13])
					{
						itemMenuOpen = false;
						clearKeys();
					}
				} else
				{
					// Following-camera mode: key 12 or a tap on the top-left icon opens the main
					// menu. A tap on the next 50 px cell opens chat. Key 13 or the top-right icon
					// switches to the free camera.
					if(GameCanvas.keyPressed[12])
					{
						openMainMenu();
						clearKeys();
						return;
					}
					if(GameCanvas.pointerReleased)
					{
						if(GameCanvas.isPointerIn(0, 0, 50, 50))
						{
							openMainMenu();
							return;
						}
						if(GameCanvas.isPointerIn(50, 0, 50, 50))
						{
							// chatPending makes the chat branch send the text on the next frame
							// that has text, without waiting for a confirm key.
							chatPending = true;
							RoomScreen.chatBox.open();
							return;
						}
					}
					if(GameCanvas.keyPressed[13])
					{
						Camera2.mode = 0;
						clearKeys();
					}
					if(GameCanvas.touchScreen && GameCanvas.pointerReleased && GameCanvas.isPointerIn(GameCanvas.width - 50, 0, 50, 50))
					{
						Camera2.mode = 0;
						clearKeys();
					}
					// Only in mode 1 does input reach the current unit's own control handling.
					if(Camera2.mode == 1)
						PlayerManager.players[currentPlayer].handleControl();
				}
			}
		}
	}

	/**
	 * Builds the menu afresh on each call, so its entries follow the current turn. Save appears
	 * only on this player's turn. Reset appears only when the unit allows it and has not used it.
	 * Next level appears only on this player's turn outside a round, with InputState disabled, the
	 * unit's turn active and actionsLeft above zero.
	 */
	private void openMainMenu()
	{
		Vector vector;
		(vector = new Vector()).addElement(new MenuItem(Strings.itemsMenuText(), new ItemsMenuAction(this)));
		vector.addElement(new MenuItem("LỰC MAX", new TimeLimitDialog(this)));
		vector.addElement(new MenuItem("V10 MENU", new ShowV10MenuAction(this)));
		if(PlayerManager.isMyTurn())
			vector.addElement(new MenuItem(Strings.autoSaveText(), new AutoSaveAction(this)));
		if(PlayerManager.isMyTurn() && PlayerManager.currentUnit().canReset && !PlayerManager.currentUnit().resetUsed)
			vector.addElement(new MenuItem(Strings.resetCheatText(), new ResetCheatAction(this)));
		vector.addElement(new MenuItem(Strings.toggleFlagText(), new ToggleFlagAction(this)));
		vector.addElement(new MenuItem(Strings.infoText(), new ShowInfoAction(this)));
		vector.addElement(new MenuItem(Strings.settingsText(), new ShowSettingsAction(this)));
		if(PlayerManager.isMyTurn() && !roundActive && !InputState.enabled && PlayerManager.players[currentPlayer].turnActive && actionsLeft > 0)
			vector.addElement(new MenuItem(Strings.nextLevelText(), new NextLevelAction(this)));
		vector.addElement(new MenuItem(Strings.exitText(), new ExitGameAction(this)));
		GameCanvas.menu.show(vector);
	}

	/**
	 * Adds a falling marker, which update moves and render draws, then waits through waitForFrame.
	 */
	public static void addMarker(Falling marker)
	{
		markers.addElement(marker);
		waitForFrame();
	}

	/**
	 * Marks the first marker with a matching id as removed and reports a hit of kind 57 at its
	 * position to the arena; the entry itself stays in markers. Because of the return,
	 * waitForFrame runs only when no marker matches.
	 */
	public static void removeMarker(int id)
	{

		for(int n = 0; n < markers.size(); n++)
		{
			Falling marker;
			if((marker = (Falling)markers.elementAt(n)).id == id)
			{
				marker.removed = true;
				arena.onHit(marker.x, marker.y, (byte)57);
				return;
			}
		}

		waitForFrame();
	}

	/**
	 * Adds 2 to the turn popup's counter and asks the canvas to wait. Only while this screen is
	 * the current one does it then block the calling thread on Sync.monitor, until another thread
	 * calls notify on it, as resetPlayers does. On any other screen it returns at once. An
	 * interrupt ends the wait quietly.
	 */
	public static void waitForFrame()
	{
		turnManager.counter += 2;
		GameCanvas.waitCounter = 0;
		GameCanvas.waitRequested = true;
		if(GameCanvas.currentScreen == instance)
		{
			synchronized(Sync.monitor)
			{
				try
				{
					Sync.monitor.wait();
				}
				catch(InterruptedException e) { }
			}
			return;
		} else
		{
			return;
		}
	}

	/**
	 * Empties every player slot up to bossCount and refreshes the room screen. It then wakes one
	 * thread waiting in waitForFrame.
	 */
	private static void resetPlayers()
	{
		for(int n = 0; n < PlayerManager.bossCount; n++)
			if(PlayerManager.players[n] != null)
				PlayerManager.players[n] = null;

		RoomScreen.instance.refresh();
		synchronized(Sync.monitor)
		{
			Sync.monitor.notify();
		}
	}

	/**
	 * Advances the battle by one frame, in this order: scripted round checks, chat and message
	 * timers, camera, item state, map objects, units, turn-end detection, particles, weather,
	 * markers, effects, the turn popup, the status line and popups.
	 */
	public final void update()
	{
		// While a round is active, battlePhase selects one check. Phase 0 waits for player 0 to
		// stop moving, 1 for more than 20 steps, 2 for player 1 below y 514, and 3 for full hp or
		// either unit below the map bottom. Each phase sets battlePhase to -1 before its alert, so
		// the alert fires only once.
		if(roundActive)
			switch(battlePhase)
			{
			case 0:
				if(!PlayerManager.players[0].moving)
				{
					battlePhase = -1;
					GameCanvas.showAlert(Strings.rankingPrompt(), new ShowRankingAction(this));
				}
				break;

			case 1:
				if(PlayerManager.players[0].stepsUsed > 20)
				{
					battlePhase = -1;
					// The left and right holds are cleared before the help alert opens.
					GameCanvas.keyHold[4] = false;
					GameCanvas.keyHold[6] = false;
					String s = Strings.helpPrompt();
					GameCanvas.showAlert(s, new ShowHelpAction(this));
				}
				break;

			case 2:
				if(PlayerManager.players[1].posY > 514)
				{
					battlePhase = -1;
					String s1 = Strings.nextStagePrompt();
					GameCanvas.showAlert(s1, new SetModeThreeAction(this));
				}
				break;

			case 3:
				if(PlayerManager.players[currentPlayer].hp == 100 || PlayerManager.players[1].posY > SpriteLoader.bottomY || PlayerManager.players[currentPlayer].posY > SpriteLoader.bottomY)
				{
					battlePhase = -1;
					String s2 = Strings.resetPrompt();
					GameCanvas.showAlert(s2, new ResetGameAction(this));
				}
				break;
			}
		if(cooldown > 0)
			cooldown--;
		RoomScreen.chatBox.update();
		// Messages rotate: when the timer reaches 0 the front message is dropped and, if more
		// remain, the timer restarts at messageDuration. Otherwise the timer stays at 0 until
		// addMessage restarts it.
		if(messageTimer > 0)
		{
			messageTimer--;
			if(messageTimer == 0)
			{
				if(messageQueue.size() > 0)
					messageQueue.removeElementAt(0);
				if(messageQueue.size() > 0)
					messageTimer = messageDuration;
			}
		}
		controller.update();
		itemMenu.update();
		SpriteLoader.updateAll();
		// order receives the indices of queued units, packed from slot 0; slots past queuedCount
		// keep their old values.
		byte queuedCount = 0;
		int stillMoving = 0;
		for(int n = 0; n < PlayerManager.players.length; n++)
		{
			Unit unit;
			if((unit = PlayerManager.players[n]) == null)
				continue;
			unit.update();
			if(unit.queued)
			{
				PlayerManager.order[queuedCount] = n;
				queuedCount++;
			}
			// A unit in state 5 does not count as moving, so it cannot hold up the turn end below.
			if(unit.moving && unit.state != 5)
				stillMoving = 1;
		}

		// On every second frame, lastIndex counts up to 9 and wraps to 0, and lastTick rises while
		// lastIndex is at most 5 and falls after that. Once it has wrapped, lastTick runs 1, 2, 3,
		// 4, 5, 6, 5, 4, 3, 2 and repeats, a twenty-frame bob.
		if(GameCanvas.tick % 2 == 0)
		{
			if(++PlayerManager.lastIndex == 10)
			{
				PlayerManager.lastTick = 0;
				PlayerManager.lastIndex = 0;
			}
			if(PlayerManager.lastIndex <= 5)
				PlayerManager.lastTick++;
			else
				PlayerManager.lastTick--;
		}
		// The turn is reported done only once no unit is moving. Clearing waitingTurnEnd keeps it
		// from being sent again on the next frame.
		if(InputState.waitingTurnEnd && stillMoving == 0)
		{
			NetSender.getInstance().sendTurnDone();
			PlayerManager.currentUnit().shooting = false;
			Unit.busy = false;
			InputState.waitingTurnEnd = false;
		}
		particleSystem.update();
		if(environment != null)
			environment.update();
		for(int n = 0; n < markers.size(); n++)
		{
			Falling marker = null;
			if((marker = (Falling)markers.elementAt(n)) != null)
				marker.update();
		}

		for(int n = 0; n < sprites.size(); n++)
			((Effect)sprites.elementAt(n)).update();

		turnManager.update();
		// frameCount wraps after 10000 and drives the border blink in render.
		if(++frameCount > 10000)
			frameCount = 0;
		// The reward line drifts up one pixel per frame from mid-screen and is hidden once it
		// passes y 50; statusY is then reset for the next showing.
		if(statusVisible)
		{
			statusY--;
			if(statusY < 50)
			{
				statusVisible = false;
				statusY = GameCanvas.height / 2 - 15;
			}
		}
		// Popups start ten frames apart: on every tenth frame the first popup not yet started is
		// started, while every popup in the list is updated each frame.
		if(effectList.size() != 0)
		{
			effectTick++;
			if(effectTick == 10)
			{
				// start the next popup that has not started yet
				for(int n = 0; n < effectList.size(); n++)
				{
					ItemPopup popup;
					if(!(popup = (ItemPopup)effectList.elementAt(n)).started)
					{
						popup.started = true;
						break;
					}
				}

				effectTick = 0;
			}
		}
		for(int n = 0; n < effectList.size(); n++)
			((ItemPopup)effectList.elementAt(n)).update();

	}

	/**
	 * Looks through the first eight room slots for the one owned by playerId and posts one message
	 * carrying the amount and Strings.amountSuffix. A positive amount is written after " +".
	 * Nothing is posted when no slot matches or PlayerManager.players is null. The slots vector
	 * must hold at least eight entries.
	 */
	public final void showDamageText(int amount, int playerId)
	{
		for(int slot = 0; slot < 8; slot++)
		{
			if(((GameState)RoomScreen.instance.slots.elementAt(slot)).playerId != playerId)
				continue;
			if(PlayerManager.players != null)
				if(amount > 0)
					addMessage(playerId, (new StringBuffer()).append(" +").append(amount).append(Strings.amountSuffix()).toString());
				else
					addMessage(playerId, (new StringBuffer()).append(" -").append(amount).append(Strings.amountSuffix()).toString());
			break;
		}

	}

	/**
	 * Shows the battle result and stops play. It clears pending messages, starts the reward line
	 * at mid-screen and resets the turn popup. Result 0 shows the draw text and only deactivates
	 * the units. For other results the current player's slot must be filled. Traced through both
	 * teams, the victory loop is reached only when result is 1, and then every first-team unit
	 * with hp above 0 plays its victory. With result 2, all units are just deactivated.
	 */
	public final void showStatus(byte result, int amount)
	{
		messageQueue.removeAllElements();
		statusAmount = amount;
		statusY = GameCanvas.height / 2;
		statusVisible = true;
		turnManager.reset();
		if(result == 0)
		{
			statusText = Strings.drawResultText();
			for(int n = 0; n < PlayerManager.players.length; n++)
				if(PlayerManager.players[n] != null)
					PlayerManager.players[n].turnActive = false;

			return;
		}
		if(PlayerManager.players[currentPlayer] == null)
			return;
		boolean flag = true;
		if(result == 1)
		{
			statusText = Strings.firstTeamWinText();
			if(!PlayerManager.players[currentPlayer].firstTeam)
				flag = false;
		} else
		{
			statusText = Strings.secondTeamWinText();
			if(PlayerManager.players[currentPlayer].firstTeam)
				flag = false;
		}
		if(flag != PlayerManager.players[currentPlayer].firstTeam)
		{
			for(int n = 0; n < PlayerManager.players.length; n++)
				if(PlayerManager.players[n] != null)
					PlayerManager.players[n].turnActive = false;

			return;
		}
		for(int n = 0; n < PlayerManager.players.length; n++)
		{
			if(PlayerManager.players[n] != null)
			{
				PlayerManager.players[n].turnActive = false;
				if(PlayerManager.players[n].hp > 0)
					if(PlayerManager.players[n].firstTeam && result != 0)
						PlayerManager.players[n].playVictory();
					else
					if(!PlayerManager.players[n].firstTeam && result == 0)
						PlayerManager.players[n].playVictory();
			}
		}

	}

	/**
	 * Returns seven points, with x values in row 0 and y values in row 1, spread above and beside
	 * (x, y). For (100, 200) they are (100, 115), (130, 130), (70, 130), (100, 130), (100, 165),
	 * (110, 200) and (90, 200). render spawns one effect on each when the circle effect ends.
	 */
	public static int[][] computeBlastPoints(int x, int y)
	{
		return (new int[][] {
			{
				x, x + 30, x - 30, x, x, x + 10, x - 10
			}, {
				y - 85, y - 70, y - 70, y - 70, y - 35, y, y
			}
		});
	}

	/**
	 * A visible value of 1 shows the field again, but only when the index is the local
	 * currentPlayer. Any other value hides it for that player, which makes render paint white
	 * instead of the map.
	 */
	public static void setPlayerVisibility(byte playerIndex, byte visible)
	{
		if(visible == 1)
		{
			if(playerIndex == currentPlayer)
				hiddenFromView = false;
		} else
		{
			(new StringBuffer()).append("[eo] ").append(PlayerManager.players[playerIndex].name).append(" CAN NOT SEE");
			if(playerIndex == currentPlayer)
				hiddenFromView = true;
		}
		waitForFrame();
	}

	/**
	 * Deactivates the unit and moves the camera onto it before waiting a frame.
	 */
	public static void hidePlayer(byte playerIndex)
	{
		PlayerManager.players[playerIndex].active = false;
		controller.followPlayer(playerIndex);
		waitForFrame();
	}

	public static void activatePlayer(byte playerIndex)
	{
		controller.followPlayer(playerIndex);
		waitForFrame();
	}

	/**
	 * A value of 1 clears blocked; any other value sets it.
	 */
	public static void setPlayerBlocked(byte playerIndex, byte unblocked)
	{
		if(unblocked == 1)
			PlayerManager.players[playerIndex].blocked = false;
		else
			PlayerManager.players[playerIndex].blocked = true;
		waitForFrame();
	}

	public static void setPlayerFlag(byte playerIndex)
	{
		PlayerManager.players[playerIndex].flagged = true;
		waitForFrame();
	}

	/**
	 * Draws in two passes. First, in world space after Camera2.apply: map, objects, popups,
	 * markers, units, particles, overlay, effects, weather and timed bursts. Then, after the
	 * translation is reset, the screen-space HUD: warning border, turn popup, wind, item grid,
	 * icons, gauges, touch controls, result, name, free-camera hints, chat, messages and dialog.
	 * Later draws cover earlier ones.
	 */
	public final void render(Graphics g2d)
	{
		Camera2.apply(g2d);
		// When hiddenFromView is set, the map, objects, popups and dim layer are replaced by a
		// white fill; markers and units are still drawn.
		if(!hiddenFromView)
		{
			if(mode != 2)
			{
				if(SpriteLoader.background != null)
					SpriteLoader.background.draw(g2d);
			} else
			{
				g2d.setColor(0x62edf2);
				g2d.fillRect(Camera2.x, Camera2.y, GameCanvas.width, GameCanvas.height);
			}
			if(environment != null)
				environment.drawBack(g2d);
			for(int n = 0; n < SpriteLoader.objects.size(); n++)
			{
				GameObject gameObject;
				if((gameObject = (GameObject)SpriteLoader.objects.elementAt(n)) != null)
					gameObject.draw(g2d);
			}

			for(int n = 0; n < effectList.size(); n++)
				((ItemPopup)effectList.elementAt(n)).draw(g2d);

			if(dimScreen)
				Inspector.fillDim(g2d, Camera2.x, Camera2.y, GameCanvas.width, GameCanvas.height);
		} else
		{
			g2d.setColor(0xffffff);
			g2d.fillRect(Camera2.x, Camera2.y, GameCanvas.width, GameCanvas.height);
		}
		for(int n = 0; n < markers.size(); n++)
		{
			Falling marker;
			// Markers are drawn only within 10 px of the view. The 28 by 15 frame is row 0 on
			// ticks divisible by 3 and row 1 otherwise, which makes it flicker.
			if((marker = (Falling)markers.elementAt(n)) != null && MathUtil.inRect(marker.x, marker.y, Camera2.x - 10, Camera2.y - 10, GameCanvas.width + 20, GameCanvas.height + 20))
				g2d.drawRegion(Effect.markerSheet, 0, (GameCanvas.tick % 3 == 0 ? 0 : 1) * 15, 28, 15, 0, marker.x, marker.y, 33);
		}

		for(int n = 0; n < PlayerManager.players.length; n++)
		{
			Unit unit;
			if((unit = PlayerManager.players[n]) != null)
				unit.draw(g2d);
		}

		particleSystem.draw(g2d);
		itemMenu.draw(g2d);
		if(!hiddenFromView && SpriteLoader.overlayVisible)
			Sprites.drawOverlay(SpriteLoader.overlay, g2d);
		for(int n = 0; n < sprites.size(); n++)
			((Effect)sprites.elementAt(n)).draw(g2d);

		if(environment != null)
			environment.drawFront(g2d);
		// The circle effect grows a white disc each frame, its radius by 30 px. With a width of
		// 240, the offset passes 340 on the twelfth frame. Seven effects of kind 7 are then
		// spawned at computeBlastPoints and the effect ends.
		if(circleEffectActive)
		{
			g2d.setColor(0xffffff);
			g2d.fillArc((Camera2.x + GameCanvas.width / 2) - circleOffset, (Camera2.y + GameCanvas.width / 2) - circleOffset, circleSize, circleSize, 0, 360);
			circleOffset += 30;
			circleSize += 60;
			if(circleOffset > GameCanvas.width + 100)
			{
				circleOffset = 0;
				circleSize = 0;
				int points[][] = computeBlastPoints(explosionX, explosionY);
				for(int n = 0; n < 7; n++)
					new Effect(points[0][n], points[1][n], (byte)7);

				circleEffectActive = false;
			}
		}
		// The four burst effects share effectTimer and spawn one effect on every even count.
		// Running alone, the flash lasts 10 frames for 5 effects within 20 px, the shake 30 frames
		// for 15, and the hit and blast 60 frames for 30 each within 50 px.
		if(flashActive)
		{
			effectTimer++;
			if(effectTimer % 2 == 0)
				new Effect(flashX + MathUtil.random(-20, 20), flashY + MathUtil.random(-20, 20), (byte)8);
			if(effectTimer == 10)
			{
				effectTimer = 0;
				flashActive = false;
			}
		}
		if(shakeActive)
		{
			effectTimer++;
			if(effectTimer % 2 == 0)
				new Effect(shakeX + MathUtil.random(-50, 50), shakeY + MathUtil.random(-50, 50), (byte)14);
			if(effectTimer == 30)
			{
				effectTimer = 0;
				shakeActive = false;
			}
		}
		if(hitActive)
		{
			effectTimer++;
			if(effectTimer % 2 == 0)
				new Effect(hitX + MathUtil.random(-50, 50), hitY + MathUtil.random(-50, 50), (byte)0);
			if(effectTimer == 60)
			{
				effectTimer = 0;
				hitActive = false;
			}
		}
		if(blastActive)
		{
			effectTimer++;
			if(effectTimer % 2 == 0)
				new Effect(blastX + MathUtil.random(-50, 50), blastY + MathUtil.random(-50, 50), (byte)15);
			if(effectTimer == 60)
			{
				effectTimer = 0;
				blastActive = false;
			}
		}
		// Undoes the camera translation, so everything below is placed in screen pixels.
		g2d.translate(-g2d.getTranslateX(), -g2d.getTranslateY());
		// While warningLevel is 2 the red border blinks, on for two frames and off for two,
		// counted by frameCount.
		if(Camera2.warningLevel == 2 && frameCount / 2 % 2 == 0)
		{
			g2d.setColor(0xff0000);
			g2d.fillRect(0, 0, GameCanvas.width, 10);
			g2d.fillRect(0, GameCanvas.height - 10, GameCanvas.width, 10);
			g2d.fillRect(0, 0, 10, GameCanvas.height);
			g2d.fillRect(GameCanvas.width - 10, 0, 10, GameCanvas.height);
		}

		if(!roundActive)
			BattleScreen.turnManager.draw(g2d);
		g2d.drawImage(windImage, GameCanvas.width / 2, 20, 3);
		// The wind mark is a 40-degree arc centred on windAngle, drawn only when there is wind.
		if(windStrength != 0)
		{
			g2d.setColor(0x1568bb);
			g2d.fillArc((GameCanvas.width / 2 - 15) + windWobble, 5 + windWobble, 30 - 2 * windWobble, 30 - 2 * windWobble, windAngle - 20, 40);
		}
		
		// windWobble bounces between -1 and 6, so the arc's box shrinks from 32 px to 18 px and
		// back.
		if(!wobbleDown)
			windWobble++;
		else
			windWobble--;
		if(windWobble > 5)
			wobbleDown = true;
		if(windWobble < 0)
			wobbleDown = false;
		g2d.drawImage(wind2Image, GameCanvas.width / 2, 20, 3);
		Fonts.defaultFont.drawString(g2d, String.valueOf(windStrength), GameCanvas.width / 2, 12, 3);
		Fonts.defaultFont.drawString(g2d, (new StringBuffer()).append("Góc: ").append(windAngle).toString(), GameCanvas.width / 2, 35, 3);
		// Touch screens get a titled item grid higher up, with the menu icon; keypads get the grid
		// on a strip at mid-height.
		if(itemMenuOpen)
		{
			if(GameCanvas.touchScreen)
			{
				drawHeader(g2d, GameCanvas.halfHeight - 65, 4, 130, Strings.itemsTitle());
				drawItemPanel(g2d, GameCanvas.halfWidth - 67, GameCanvas.halfHeight - 20);
				g2d.drawImage(iconMenuImage, 25, 5, 0);
			} else
			{
				drawItemPanel(g2d, GameCanvas.halfWidth - 27, GameCanvas.halfHeight);
			}
		}
		// Icons are hidden while a menu, a dialog or the item grid is up. The camera icon blinks
		// in free-camera mode and stays solid otherwise.
		if(!GameCanvas.menu.visible && GameCanvas.currentDialog == null)
			if(!itemMenuOpen)
				if(!GameCanvas.touchScreen)
				{
					g2d.drawImage(iconMenuImage, 2, GameCanvas.height - 10, 0);
					if(Camera2.mode == 0)
					{
						if(GameCanvas.tick % 10 > 5)
							g2d.drawImage(iconCamImage, GameCanvas.width - 20, GameCanvas.height - 18, 0);
					} else
					{
						g2d.drawImage(iconCamImage, GameCanvas.width - 20, GameCanvas.height - 18, 0);
					}
				} else
				{
					g2d.drawImage(iconMenuImage, 25, 5, 0);
					g2d.drawImage(RoomScreen.chatIcon, 65, 5, 0);
					if(Camera2.mode == 0)
					{
						if(GameCanvas.tick % 10 > 5)
							g2d.drawImage(iconCamImage, GameCanvas.width - 20, 5, 0);
					} else
					{
						g2d.drawImage(iconCamImage, GameCanvas.width - 20, 5, 0);
					}
				}
		// Gauges appear only on this player's turn. Each bar's back frame is drawn whole, then its
		// filled frame is drawn through a clip whose width scales a value onto 49 px.
		if(PlayerManager.isMyTurn() && PlayerManager.currentUnit() != null)
		{
			int barX = GameCanvas.width >> 1;
			int barY = GameCanvas.height - 20;
			int lastPower = PlayerManager.players[currentPlayer].lastPower;
			// Power shows only in state 3; in other states the power bar is drawn empty.
			byte power = PlayerManager.players[currentPlayer].state != 3 ? (byte)0 : PlayerManager.players[currentPlayer].power;
			gaugeSprite.drawRotated(1, barX - 63, barY + 5, 0, 0, g2d);
			gaugeSprite.drawRotated(3, barX + 10, barY + 5, 0, 0, g2d);
			// Steps left: with 0 steps used the clip is 49 px wide; with 30 used it is 24 px.
			g2d.setClip(barX - 63 + 2, barY + 5, (60 - PlayerManager.players[currentPlayer].stepsUsed) * 49 / 60, 13);
			gaugeSprite.drawRotated(0, barX - 63, barY + 5, 0, 0, g2d);
			// Power 30 fills all 49 px; power 15 fills 24 px.
			g2d.setClip(barX + 10 + 2, barY + 5, (power * 49) / 30, 13);
			gaugeSprite.drawRotated(2, barX + 10, barY + 5, 0, 0, g2d);
			g2d.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			gaugeSprite.drawRotated(5, barX - 63, barY - 7, 0, 0, g2d);
			// displayHp 100 fills the bar; 50 fills 24 px.
			g2d.setClip(barX - 63 + 2, barY - 7, (PlayerManager.players[currentPlayer].displayHp * 49) / 100, 13);
			gaugeSprite.drawRotated(4, barX - 63, barY - 7, 0, 0, g2d);
			g2d.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			// A pink line marks the previous shot's power on the same 30-to-49 scale.
			if(lastPower > 0)
			{
				g2d.setColor(0xfb7f7f);
				g2d.drawLine((barX + 10 + 2) + (lastPower * 49) / 30, barY + 5 + 2, (barX + 10 + 2) + (lastPower * 49) / 30, (barY + 5 + 2) + 7);
			}
			// Units with a second shot get a second power bar 15 px higher, with its own
			// last-power mark.
			if(PlayerManager.players[currentPlayer].hasSecondShot)
			{
				int secondBarY = GameCanvas.height - 35;
				int lastPower2 = PlayerManager.players[currentPlayer].lastPower2;
				byte secondPower = PlayerManager.players[currentPlayer].state != 3 ? (byte)0 : PlayerManager.players[currentPlayer].power2;
				gaugeSprite.drawRotated(3, barX + 10, secondBarY + 8, 0, 0, g2d);
				g2d.setClip(barX + 10 + 2, secondBarY + 8, (secondPower * 49) / 30, 13);
				gaugeSprite.drawRotated(2, barX + 10, secondBarY + 8, 0, 0, g2d);
				g2d.setClip(0, 0, GameCanvas.width, GameCanvas.height);
				if(lastPower2 > 0)
				{
					g2d.setColor(0xfb7f7f);
					g2d.drawLine((barX + 10 + 2) + (lastPower2 * 49) / 30, (secondBarY + 8 + 2) + 0, (barX + 10 + 2) + (lastPower2 * 49) / 30, (secondBarY + 8 + 2) + 7);
				}
			}
			int angleY = GameCanvas.height - 17;
			int angle = PlayerManager.players[currentPlayer].angle;
			g2d.drawImage(angleImage, barX, angleY + 2, 17);
			// Angles of 90 or more are shown mirrored, so 120 reads 60 and both facings show the
			// same range.
			Fonts.teamBFont.drawString(g2d, String.valueOf(angle >= 90 ? 180 - angle : angle), barX, angleY + 4, 2);
			// The keypad toggle image changes with controlsVisible. The arrows are one image
			// rotated for each direction.
			if(GameCanvas.touchScreen)
			{
				g2d.setClip(0, 0, GameCanvas.width, GameCanvas.height);
				if(!controlsVisible)
					g2d.drawImage(keypadBtnImage, keypadX, keypadY, 0);
				else
					g2d.drawImage(keypadBtn2Image, keypadX, keypadY, 0);
				if(controlsVisible)
				{
					g2d.drawImage(arrowBtnImage, rightBtnX, rightBtnY, 0);
					g2d.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), Sprite.TRANS_ROT180, leftBtnX, leftBtnY, 20);
					g2d.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), Sprite.TRANS_ROT270, upBtnX, upBtnY, 0);
					g2d.drawRegion(arrowBtnImage, 0, 0, arrowBtnImage.getWidth(), arrowBtnImage.getHeight(), Sprite.TRANS_ROT90, downBtnX, downBtnY, 0);
					if(GameCanvas.keyHold[5] || GameCanvas.keyHold[5])
						g2d.drawImage(fireBtn2Image, fireBtnX, fireBtnY, 0);
					g2d.drawImage(fireBtn1Image, fireBtnX, fireBtnY, 0);
				}
			}
		}
		// The result and reward show while statusText is non-empty; the reward line sits at
		// statusY, which update moves.
		if(!statusText.equals(""))
		{
			Fonts.largeFont.drawString(g2d, statusText, GameCanvas.width / 2, 80, 3);
			Fonts.defaultFont.drawString(g2d, (new StringBuffer()).append(Strings.rewardLabel()).append(": ").append(statusAmount).append(Strings.amountSuffix()).toString(), GameCanvas.width / 2, statusY, 3);
		}
		String s;
		// The current unit's name is drawn right-aligned in its team's font, 25 px lower on touch
		// screens to clear the icons. Units that are Assets are skipped.
		if(PlayerManager.currentUnit() != null && (s = PlayerManager.currentUnit().name) != null && !(PlayerManager.currentUnit() instanceof Assets))
			(PlayerManager.currentUnit().firstTeam ? Fonts.teamAFont : Fonts.teamBFont).drawString(g2d, s, GameCanvas.width - 16, 22 + (GameCanvas.touchScreen ? 25 : 0), 2);
		g2d.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		// Free-camera mode shows a hint and four edge arrows that shift 2 px on and off every five
		// ticks.
		if(Camera2.mode == 0)
		{
			Fonts.defaultFont.drawString(g2d, Strings.freeCameraHint(), GameCanvas.halfWidth, GameCanvas.halfHeight - 15, 2);
			int blink = GameCanvas.tick % 10 > 4 ? 2 : 0;
			g2d.drawImage(arrowImage, blink, GameCanvas.halfHeight, 6);
			g2d.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, GameCanvas.width - blink, GameCanvas.halfHeight, 10);
			g2d.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT90, GameCanvas.halfWidth, 25 + blink, 17);
			g2d.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_ROT270, GameCanvas.halfWidth, (GameCanvas.height - 30) - blink, 33);
		}
		if(!RoomScreen.chatBox.getText().equals(""))
			RoomScreen.chatBox.draw(g2d);
		g2d.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		if(messageQueue.size() != 0)
		{
			String message = (String)messageQueue.elementAt(0);
			// the first queued message slides in from the right edge
			int shift;
			// shift counts the frames since the message took the front, capped at 10, and x is
			// width shifted right by it. For a width of 240, x runs 240, 120, 60, 30, 15, 7, 3, 1,
			// then 0.
			if((shift = messageDuration - messageTimer) > 10)
				shift = 10;
			int messageX = GameCanvas.width >> shift;
			Fonts.defaultFont.drawString(g2d, message, messageX + 3, GameCanvas.height - 14, 0);
		}
		if(GameCanvas.currentDialog != null)
			drawDialog(g2d);
	}

	/**
	 * Raw key codes go to the chat box only when no dialog is open, the camera is following and
	 * the device uses keys.
	 */
	public final void handleKeyPress(int keyCode)
	{
		if(GameCanvas.currentDialog == null && Camera2.mode != 0 && !GameCanvas.touchScreen)
			RoomScreen.chatBox.keyPressed(keyCode);
	}

	/**
	 * Stores the wind vector. dy is negated before the angle is taken, and the strength is
	 * MathUtil.sqrt of dx squared plus dy squared, so (3, 4) passes 25.
	 */
	public static void setWind(int dx, int dy)
	{
		windDx = dx;
		windDy = dy;
		windAngle = MathUtil.fixAngle(MathUtil.angle(dx, -dy));
		windStrength = MathUtil.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Stores the screen to go to next, then shows this screen.
	 */
	public final void setNextScreen(BaseScreen next)
	{
		this.nextScreen = next;
		super.show();
	}

	/**
	 * On keypads, a yellow 36 px strip sits behind the grid. itemFlags reach the grid only in room
	 * mode 7, which is also the only mode where handleInput checks them. Soft-key labels go at the
	 * bottom corners.
	 */
	private static void drawItemPanel(Graphics g2d, int x, int y)
	{
		if(!GameCanvas.touchScreen)
		{
			g2d.setColor(0xffdb49);
			g2d.fillRect(0, y - 1, GameCanvas.width, GameCanvas.touchScreen ? 43 : 36);
		}
		ShopItem.drawGrid(g2d, PlayerManager.players[currentPlayer].items, itemIndex, x, y, GameCanvas.touchScreen, RoomScreen.mode != 7 ? null : itemFlags);
		Fonts.defaultFont.drawString(g2d, Strings.selectLabel(), 5, (GameCanvas.height - Fonts.baseFont.getHeight()) - 4, 0);
		Fonts.defaultFont.drawString(g2d, Strings.backLabel(), GameCanvas.width - 5, (GameCanvas.height - Fonts.baseFont.getHeight()) - 4, 1);
	}

	/**
	 * Prefixes the sender's name and queues the line for render. The name comes from the room
	 * screen normally and from PlayerManager in room mode 7.
	 */
	public final void addMessage(int playerId, String text)
	{
		if(RoomScreen.mode != 7)
			messageQueue.addElement((new StringBuffer()).append(RoomScreen.instance.getNameOf(playerId)).append(": ").append(text).toString());
		else
			messageQueue.addElement((new StringBuffer()).append(PlayerManager.getNameById(playerId)).append(": ").append(text).toString());
		// A new message only starts the timer when the queue is idle at 0 or below; otherwise it
		// waits its turn.
		if(messageTimer <= 0)
			messageTimer = messageDuration;
	}

	/**
	 * Shows the turn notice only when a battle with a filled current-player slot exists, holding
	 * NetSender's lock around it.
	 */
	static void showTurnBanner()
	{
		if(gameState != null && PlayerManager.players != null && PlayerManager.players[currentPlayer] != null)
		{
			NetSender.getInstance().lock();
			GameCanvas.showNotice(Strings.turnNotice());
			NetSender.getInstance().unlock();
		}
	}

	/**
	 * windWobble and wobbleDown drive the bouncing wind arc in render.
	 */
	private int windWobble;
	private boolean wobbleDown;
	/**
	 * Built from bar.png with 53 and 12. render uses frame pairs 1/0 for steps, 3/2 for power and
	 * 5/4 for hp, drawing the odd frame whole and the even frame clipped.
	 */
	public static SpriteRotator gaugeSprite;
	public static Image fighterImage;
	public static Image modeImage;
	public static Image lock2Image;
	public static Image lockImage;
	public static Image hongTamImage;
	public static Image itemImage;
	public static Image logoGameImage;
	public static Image quanhamImage;
	public static Image menuBgImage;
	public static Image statImage;
	public static Image trsImage;
	public static Image iconImage;
	public static Image chatImage;
	public static Image transparentImage;
	public static Image logo2Image;
	public static Image arrowMenuImage;
	private static Image windImage;
	private static Image wind2Image;
	private static Image keypadBtnImage;
	private static Image keypadBtn2Image;
	private static Image fireBtn1Image;
	private static Image fireBtn2Image;
	private static Image arrowBtnImage;
	public static Image[] buttonImages;
	public static Image[] messageImages;
	private static Image angleImage;
	private static Image arrowImage;
	private static Image iconMenuImage;
	private static Image iconCamImage;
	/**
	 * Mode 2 skips map rules, weather and the background image.
	 */
	public static byte mode = 0;
	public static boolean circleEffectActive;
	/**
	 * Shared by all four burst effects in render.
	 */
	private int effectTimer;
	private int circleSize;
	private int circleOffset;
	public static int explosionX;
	public static int explosionY;
	public static boolean flashActive;
	public static int flashX;
	public static int flashY;
	public static boolean shakeActive;
	public static int shakeX;
	public static int shakeY;
	public static boolean hitActive;
	public static int hitX;
	public static int hitY;
	public static boolean blastActive;
	public static int blastX;
	public static int blastY;
	/**
	 * The live battle screen, read by handleInput and waitForFrame.
	 */
	public static BattleScreen instance;
	/**
	 * Falling markers; entries marked as removed stay in the list.
	 */
	public static Vector markers;
	public static SpriteLoader arena;
	public static PlayerManager gameState;
	public static Camera2 controller;
	public static InputState itemMenu;
	public static Vector sprites;
	public static ParticleSystem particleSystem;
	private SnowEffect environment;
	public static Popup turnManager;
	public static int windDx;
	public static int windDy;
	private static int windAngle;
	private static int windStrength;
	/**
	 * roundActive turns on the scripted phase checks in update and the immediate item use in
	 * handleInput, and it hides the turn popup.
	 */
	public static boolean roundActive = false;
	public static int frameCount = 0;
	private int statusAmount;
	private int statusY;
	/**
	 * Empty means no result is shown. handleInput and render test it with equals, so it must not
	 * be null while the screen runs.
	 */
	public static String statusText = "";
	private boolean statusVisible;
	private int actionsLeft;
	private boolean itemMenuOpen;
	/**
	 * Selected cell of the item grid; it is static so that drawItemPanel can read it.
	 */
	private static int itemIndex;
	/**
	 * Index into PlayerManager.players of the unit this screen aims, shows gauges for and picks
	 * items from.
	 */
	public static byte currentPlayer;
	private Vector messageQueue;
	/**
	 * Frames left for the front message; 0 or below means idle.
	 */
	private int messageTimer;
	private int messageDuration;
	public Vector effectList;
	private int effectTick;
	public static boolean sessionActive = false;
	/**
	 * Set to -1 once a phase's alert has been shown.
	 */
	public static int battlePhase = 0;
	/**
	 * Frames until the next chat line may be sent.
	 */
	private int cooldown;
	private boolean chatPending;
	private static int keypadX, keypadY;
	private static int leftBtnX, leftBtnY, rightBtnX, rightBtnY, upBtnX, upBtnY, downBtnX, downBtnY, fireBtnX, fireBtnY;
	private boolean controlsVisible = true;
	public static boolean hiddenFromView = false;
	public static boolean dimScreen;
	/**
	 * One flag per grid slot, read only in room mode 7.
	 */
	public static byte[] itemFlags;

	/**
	 * Registers the class with Static and loads the images when the class is first used, before
	 * any constructor reads the button sizes.
	 */
	static 
	{
		Static.regClass(10);
		cinitclone();
	}

	/**
	 * Loads the images from the gui loader and from plain resources, and resets the static HUD
	 * state. An IOException from createImage skips the remaining loads in that block, leaving
	 * those fields null.
	 */
	public static void cinitclone() {
		mode = 0;
		markers = new Vector();
		ImageLoader imageloader = new ImageLoader("/gui/gui");
		buttonImages = new Image[9];
		buttonImages[0] = imageloader.load("on.png");
		buttonImages[1] = imageloader.load("off.png");
		buttonImages[2] = imageloader.load("r2.png");
		buttonImages[3] = imageloader.load("arrowup.png");
		buttonImages[4] = imageloader.load("tile1.png");
		messageImages = new Image[2];
		messageImages[0] = imageloader.load("msg0.png");
		messageImages[1] = imageloader.load("msg1.png");
		fighterImage = imageloader.load("fighter.png");
		modeImage = imageloader.load("mode.png");
		lock2Image = imageloader.load("lock2.png");
		lockImage = imageloader.load("lock.png");
		hongTamImage = imageloader.load("hongTam.png");
		itemImage = imageloader.load("item.png");
		logoGameImage = imageloader.load("logoGame.png");
		quanhamImage = imageloader.load("quanham.png");
		menuBgImage = imageloader.load("menubg.png");
		statImage = imageloader.load("stat.png");
		trsImage = imageloader.load("trs.png");

		iconImage = imageloader.load("icon.png");
		angleImage = imageloader.load("angle.png");
		gaugeSprite = new SpriteRotator(imageloader.load("bar.png"), 53, 12);
		chatImage = imageloader.load("chat.png");
		transparentImage = imageloader.load("transparent.png");
		logo2Image = imageloader.load("logo_2.png");
		arrowMenuImage = imageloader.load("arrowMenu.png");
		try
		{
			iconMenuImage = Image.createImage("/iconmenu.png");
			iconCamImage =  Image.createImage("/iconcam.png");
			windImage = Image.createImage("/wind.png");
			wind2Image = Image.createImage("/wind2.png");
			arrowImage = Image.createImage("/arrow.png");
			keypadBtnImage = Image.createImage("/gui/keypad_btn.png");
			keypadBtn2Image = Image.createImage("/gui/keypad_btn2.png");
			fireBtn1Image = Image.createImage("/gui/fire_btn1.png");
			fireBtn2Image = Image.createImage("/gui/fire_btn2.png");
			arrowBtnImage = Image.createImage("/gui/arrow_btn1.png");
		}
		catch(IOException ex) { }
		frameCount = 0;
		dimScreen = false;
		statusText = "";
		itemFlags = new byte[8];
	}

	static void setItemMenuOpen(BattleScreen screen, boolean open)
	{
		screen.itemMenuOpen = true;
	}

	/**
	 * Static accessors for actionsLeft, which gates the next-level entry in openMainMenu.
	 */
	static int getActionsLeft(BattleScreen screen)
	{
		return screen.actionsLeft;
	}

	static void setActionsLeft(BattleScreen screen, int actions)
	{
		screen.actionsLeft = actions;
	}

	/**
	 * Empties the map objects that render draws each frame and asks the VM to collect garbage.
	 */
	public static void clearEffectCache()
	{
		SpriteLoader.objects.removeAllElements();
		System.gc();
	}

	/**
	 * Resets every static to empty, zero or false and drops all images. cinitclone must run again
	 * before another BattleScreen is built, because the constructor reads the button image sizes.
	 * statusText must also be set again before handleInput or render use it.
	 */
	public static void clears()
	{
		instance = null;
		gaugeSprite = null;
		fighterImage = modeImage = lock2Image = lockImage = hongTamImage = itemImage = logoGameImage = logo2Image = quanhamImage = menuBgImage = statImage = trsImage = iconImage = chatImage = transparentImage = arrowMenuImage = windImage = wind2Image = keypadBtnImage = keypadBtn2Image = fireBtn1Image = fireBtn2Image = arrowBtnImage = null;
		buttonImages = messageImages = null;
		angleImage = arrowImage = iconMenuImage = iconCamImage = null;
		mode = 0;
		circleEffectActive = false;
		explosionX = explosionY = 0;
		flashActive = false;
		flashX = flashY = 0;
		shakeActive = false;
		shakeX = shakeY = 0;
		hitActive = false;
		hitX = hitY = 0;
		blastActive = false;
		blastX = blastY = 0;
		markers = null;
		arena = null;
		gameState = null;
		controller = null;
		itemMenu = null;
		sprites = null;
		particleSystem = null;
		turnManager = null;
		windDx = windDy = 0;
		roundActive = false;
		frameCount = 0;
		dimScreen = false;
		statusText = null;
		itemIndex = 0;
		currentPlayer = 0;
		sessionActive = false;
		battlePhase = 0;
		windAngle = windStrength = 0;
		keypadX = keypadY = 0;
		leftBtnX = leftBtnY = rightBtnX = rightBtnY = upBtnX = upBtnY = downBtnX = downBtnY = fireBtnX = fireBtnY = 0;
		hiddenFromView = false;
		itemFlags = null;
	}

}
