/*
 * Shows the levels given to setLevels as a scrolled list of 50-pixel rows, and lets keys or taps
 * move a wrapping selection. Each selection change calls rebuildCommands, which derives the
 * soft-key commands from the selected level's prices. handleInput only sets targetScroll; update
 * eases scrollY toward it, and paint draws with scrollY. setLevels must run before onEnter, paint
 * or handleInput, which all read the list.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.ui.GameCanvas;

/**
 * Level selection screen.
 */
public final class LevelSelectScreen extends BaseScreen {
	
	private Vector levels;
	/**
	 * Index into levels; the key and tap handlers keep it within 0 to size minus 1.
	 */
	private int selectedIndex;
	/**
	 * Scroll offset the input code aims at, clamped to 0..maxScroll; scrollY is the offset
	 * actually drawn and trails it.
	 */
	private int targetScroll;
	private int scrollY;
	private int scrollVelocity;
	private int maxScroll;
	private boolean dragging;
	private int dragStartScroll;
	public static LevelSelectScreen instance;

	static {
		Static.regClass(53);
		cinitclone();
	}

	public LevelSelectScreen() {
		this.dragStartScroll = 0;
		this.dragging = false;
	}

	public final LevelInfo getSelected() {
		return (LevelInfo) this.levels.elementAt(this.selectedIndex);
	}

	/**
	 * A price of -1 marks an option as absent: with both present the left key opens a menu holding
	 * both actions, with one it runs that action directly, and with neither leftCommand keeps its
	 * previous value.
	 */
	private void rebuildCommands() {
		MenuItem startItem = new MenuItem(Strings.startLevelLabel(), new StartLevelAction(this));
    	MenuItem retryItem = new MenuItem(Strings.retryLevelLabel(), new RetryLevelAction(this));
		if (this.getSelected().firstPrice != -1 && this.getSelected().secondPrice != -1) {
			this.leftCommand = new MenuItem("Menu", new LevelOptionsMenu(this, startItem, retryItem));
		} else {
			if (this.getSelected().firstPrice != -1) {
				this.leftCommand = startItem;
			}

			if (this.getSelected().secondPrice != -1) {
				this.leftCommand = retryItem;
			}
		}

		this.rightCommand = new MenuItem(Strings.backLabel(), new BackAction2(this));
	}

	public final void setLevels(Vector levels) {
		this.levels = levels;
		// Content height minus the visible list height plus a 10-pixel margin; e.g. 8 levels on a
		// 320-pixel screen with 25-pixel bars give 400 - 270 + 10 = 140.
		this.maxScroll = this.levels.size() * 50 - (GameCanvas.height 
				- (topBarHeight + bottomBarHeight)) + 10;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
	}

	public final void onEnter() {
		super.onEnter();
		this.rebuildCommands();
		GameCanvas.clearKeys();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		Graphics g2 = g;
		Hud.paintBackground(g);
		ScrollBackground.drawBackground(g);

		int pos;
		for (pos = 0; pos <= GameCanvas.width; pos += 32) {
			g.drawImage(BattleScreen2.tileImage, pos, GameCanvas.height - 62, 0);
		}

		Fonts.title.drawString(g, Strings.levelSelectTitle(), 10, 3, 0);
		g.translate(0, 30);
		g.setClip(0, 1, GameCanvas.width,
				GameCanvas.height - 25 - topBarHeight);
		g.translate(0, -this.scrollY);
		pos = 0;

		for (int index = 0; index < this.levels.size(); ++index) {
			if (index == this.selectedIndex) {
				g.setColor(16765440);
				g.fillRect(0, pos, GameCanvas.width, 49);
			}

			// only rows inside the visible area are drawn
			if (index * 50 > -g.getTranslateY()
					&& index * 50 < -g.getTranslateY() + 
					GameCanvas.height) {
				LevelInfo level = (LevelInfo) this.levels.elementAt(index);
				String text = level.name;
				Fonts.heading.drawString(g, "Level: " + level.number + ": " + text, 5, pos, 0);
				String text2 = Strings.priceLabel() + ": ";
				if (level.firstPrice != -1 && level.secondPrice != -1) {
					text2 += level.firstPrice + Strings.firstPriceUnit() + " - " 
								+ level.secondPrice + " " + Strings.secondPriceUnit();
				} else {
					if (level.firstPrice != -1) {
						text2 += level.firstPrice + Strings.firstPriceUnit();
					}

					if (level.secondPrice != -1) {
						text2 += level.secondPrice + Strings.secondPriceUnit();
					}
				}

				Fonts.text.drawString(g, text2, 5, pos + 18, 0);
				Fonts.text.drawString(g, Strings.infoLabel() + ": "
								+ level.infoValue + " " + Strings.infoUnit(),
						5, pos + 34, 0);
			}

			pos += 50;
		}

		super.paint(g);
	}

	public final void smoothScroll() {
		if (this.scrollY != this.targetScroll) {
			// Subtraction binds tighter than the shift, so each call moves a quarter of the
			// remaining gap: from 0 toward 200 the steps are 50, 37, 28.
			this.scrollVelocity = this.targetScroll - this.scrollY >> 2;
			this.scrollY += this.scrollVelocity;
		}

	}

	public final void update() {
		ScrollBackground.update();
		this.smoothScroll();
	}

	public final void handleInput() {
		super.handleInput();
		boolean changed = false;
		if (GameCanvas.keyPressed[8]) {
			GameCanvas.keyPressed[8] = false;
			++this.selectedIndex;
			if (this.selectedIndex == this.levels.size()) {
				this.selectedIndex = 0;
			}

			changed = true;
		} else if (GameCanvas.keyPressed[2]) {
			GameCanvas.keyPressed[2] = false;
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.levels.size() - 1;
			}

			changed = true;
		}

		if (changed) {
			// Centres the selected row: with centerY 160 and 25-pixel bars, row 5 gives 250 - 110
			// = 140 before clamping.
			this.targetScroll = this.selectedIndex * 50 
					- (GameCanvas.centerY - 2 * topBarHeight);
			if (this.targetScroll < 0) {
				this.targetScroll = 0;
			}

			if (this.targetScroll > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}

			// On the first or last row, which a wrap lands on, scrollY jumps to the target instead
			// of easing across the whole list.
			if (this.selectedIndex == this.levels.size() - 1 || 
					this.selectedIndex == 0) {
				this.scrollY = this.targetScroll;
			}

			this.rebuildCommands();
		}

		if (GameCanvas.pointerDragged) {
			if (!this.dragging) {
				this.dragStartScroll = this.scrollY;
				this.dragging = true;
			}

			// Moving the pointer up by d pixels scrolls d pixels further down from where the drag
			// began.
			this.targetScroll = this.dragStartScroll
					+ (GameCanvas.pointerStartY - GameCanvas.pointerY);
			if (this.targetScroll > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}

			if (this.targetScroll < 0) {
				this.targetScroll = 0;
			}
		}

		if (GameCanvas.pointerReleased) {
			this.dragging = false;
			int dragDistance = GameCanvas.pointerStartY
					- GameCanvas.pointerY;
			// a short tap selects a row; tapping the selected row triggers its command
			if (GameCanvas.isPointerInside(0, 0, GameCanvas.width,
					GameCanvas.height - bottomBarHeight) && Math.abs(dragDistance) < 10) {
				int top = topBarHeight;
				int tapIndex;
				// Maps the tap to a row from the target offset: targetScroll 100, pointerY 80 and
				// a 25-pixel top bar give 155 / 50 = 3.
				if ((tapIndex = (this.targetScroll
						+ GameCanvas.pointerY - top) / 50) == this.selectedIndex) {
					// Tapping the row that is already selected runs its command; the left one wins
					// over the centre one.
					if (this.leftCommand != null) {
						this.leftCommand.action.execute();
					} else if (this.centerCommand != null) {
						this.centerCommand.action.execute();
					}
				}

				// Clamped because taps below the last row produce an index past the end of the
				// list.
				this.selectedIndex = tapIndex;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}

				if (this.selectedIndex >= this.levels.size()) {
					this.selectedIndex = this.levels.size() - 1;
				}
				this.rebuildCommands();
			}
		}

	}

	public static void cinitclone() {}

	public static void clears() {
		instance = null;
	}

}
