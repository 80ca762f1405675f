/*
 * Screen that lists missions with progress bars and lets the player select one and claim it once
 * complete. setMissions installs the list and fixes the row height and scroll limit. handleInput
 * moves the selection with keys, taps or drags and sets a scroll target. tick eases scrollPos
 * toward that target, and paint draws the rows shifted by scrollPos. updateButtons decides whether
 * the centre soft key offers a claim.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.ui.GameCanvas;

public final class MissionList extends BaseScreen {

	public static MissionList instance;
	private Vector missions;
	private int scrollPos;
	private int scrollTarget;
	private int scrollStep;
	private int maxScroll;
	private int rowHeight;
	private int selectedIndex;
	private int dragStartX;
	private int dragStartScroll;
	private boolean dragging;

	static {
		Static.regClass(38);
		cinitclone();
	}

	public MissionList() {
		this.missions = new Vector();
		this.dragStartScroll = 0;
		this.dragging = false;
		this.softkeyRight = new MenuItem(Strings.backLabel(), new MissionBackAction(this));
	}

	/**
	 * Needs a non-empty list, because elementAt throws on an index that is out of range.
	 */
	public final Mission getSelectedMission() {
		return (Mission) this.missions.elementAt(this.selectedIndex);
	}

	@Override
	public final void paint(final Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Backdrop.draw(g);
		ScrollBackground.drawBackground(g);

		// Ground
		for (int x = 0; x <= GameCanvas.screenWidth; x += 32) {
			g.drawImage(BattleScreen2.groundTile, x, GameCanvas.screenHeight - 62, 0);
		}

		// Title bar
		g.setColor(1407674);
		g.fillRect(0, 25, GameCanvas.screenWidth, BaseScreen.barHeight);
		Fonts.titleFont.drawString(g, "NHIỆM VỤ", GameCanvas.screenWidth / 2, 3, 17);

		// Column headers
		Fonts.headerFont.drawString(g, "Nhiệm vụ", 10, 28, 0);
		Fonts.headerFont.drawString(g, "Hoàn thành", GameCanvas.screenWidth - 10, 28,
				1);

		// Mission list area
		g.translate(0, BaseScreen.barHeight + 25);
		g.setClip(0, 1, GameCanvas.screenWidth, GameCanvas.screenHeight - 25 - 21 - BaseScreen.barHeight);
		g.translate(0, -this.scrollPos);

		int y = 0;
		for (int i = 0; i < this.missions.size(); ++i) {
			if (i == this.selectedIndex) {
				g.setColor(16765440);
				g.fillRect(0, y, GameCanvas.screenWidth, this.rowHeight);
			}
			// Skips drawing rows that lie fully outside the visible band. Rows are still counted,
			// so y keeps advancing.
			if (i * this.rowHeight + this.rowHeight > -g.getTranslateY()
					&& i * this.rowHeight < -g.getTranslateY() + GameCanvas.screenHeight) {
				final Mission mission = (Mission) this.missions.elementAt(i);

				// Mission name
				Fonts.textFont.drawString(g, mission.name, 7, y + 10, 0);

				// Progress bar background
				g.setColor(1521982);
				g.fillRect(5, y + 26, 102, 17);
				g.setColor(2378093);
				g.fillRect(6, y + 26 + 1, 100, 15);
				// Scales progress to the 100 px bar. For example, 3 of 4 gives a 75 px fill.
				final int barWidth = mission.progress * 100 / mission.required;
				g.setColor(16767817);
				g.fillRect(6, y + 26 + 1, barWidth, 15);

				// Progress text
				Fonts.textFont.drawString(g, mission.progress + "/" + mission.required, 56,
						y + 26, 2);

				// Description
				Fonts.textFont.drawString(g, mission.description, 7, y + 43, 0);

				// Status icon
				if (!mission.completed) {
					g.drawImage(BaseScreen.iconPending, GameCanvas.screenWidth - 20, y + 32, 3);
				} else {
					g.drawImage(BaseScreen.iconDone, GameCanvas.screenWidth - 20, y + 32, 3);
				}
			}
			y += this.rowHeight;
		}

		super.paint(g);
	}

	public final void smoothScroll() {
		if (this.scrollPos != this.scrollTarget) {
			// Moves a quarter of the remaining distance each tick. For example, from 0 toward 100
			// the positions run 25, then 43, and so on.
			this.scrollStep = this.scrollTarget - this.scrollPos >> 2;
			this.scrollPos += this.scrollStep;
		}
	}

	public final void tick() {
		this.smoothScroll();
		ScrollBackground.update();
	}

	private void updateButtons() {
		// The claim key appears only for a completed selected mission. Otherwise it is removed.
		if (!this.missions.isEmpty() && this.getSelectedMission().completed) {
			this.softkeyCenter = new MenuItem(Strings.claimLabel(),
					new MissionAcceptAction(this));
			return;
		}
		this.softkeyCenter = null;
	}

	@Override
	public final void handleInput() {
		super.handleInput();

		boolean selectionChanged = false;

		// Key 8 moves down and key 2 moves up, each wrapping at the ends of the list. Keys 4 and 6
		// are only consumed.
		if (GameCanvas.keyPressed[8]) {
			GameCanvas.keyPressed[8] = false;
			++this.selectedIndex;
			if (this.selectedIndex == this.missions.size()) {
				this.selectedIndex = 0;
			}
			selectionChanged = true;
			this.updateButtons();
		} else if (GameCanvas.keyPressed[2]) {
			GameCanvas.keyPressed[2] = false;
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.missions.size() - 1;
			}
			selectionChanged = true;
			this.updateButtons();
		} else if (GameCanvas.keyPressed[4]) {
			GameCanvas.keyPressed[4] = false;
		} else if (GameCanvas.keyPressed[6]) {
			GameCanvas.keyPressed[6] = false;
		}

		if (selectionChanged) {
			// Aims to keep the selected row near the vertical middle, then clamps the aim to the
			// range 0 to maxScroll.
			this.scrollTarget = this.selectedIndex * this.rowHeight
					- (GameCanvas.halfHeight - 3 * BaseScreen.barHeight);
			if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			}
			if (this.selectedIndex == this.missions.size() - 1
					|| this.selectedIndex == 0) {
				// Snaps rather than eases at the first and last rows, so a wrap-around does not
				// scroll through the whole list.
				this.scrollPos = this.scrollTarget;
			}
		}

		// Touch drag
		if (GameCanvas.pointerDragged) {
			if (!this.dragging) {
				this.dragStartScroll = this.scrollPos;
				this.dragging = true;
				this.dragStartX = GameCanvas.pointerX;
			}
			// The vertical drag distance is added to the scroll position captured when the drag
			// began.
			this.scrollTarget = this.dragStartScroll
					+ (GameCanvas.pointerY - GameCanvas.pointerStartY);
			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			}
			if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
		}

		// Touch release
		if (GameCanvas.pointerReleased) {
			final boolean wasDragging = this.dragging;
			this.dragging = false;
			// A release after more than 50 px of sideways drag does nothing more, which keeps
			// horizontal swipes from acting as taps.
			if (wasDragging && Math.abs(GameCanvas.pointerX - this.dragStartX) > 50) {
				return;
			}

			final int dragDelta = GameCanvas.pointerY - GameCanvas.pointerStartY;
			if (GameCanvas.isPointerIn(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight - BaseScreen.bottomBarHeight)
					&& Math.abs(dragDelta) < 10) {
				final int listTop = 2 * BaseScreen.barHeight;
				// Maps the press point to a row through the current scroll aim. For example, with
				// aim 0, listTop 40 and a press at y 170, (170 - 40) / 65 gives 2. A press above
				// the list gives a negative numerator that division truncates toward 0.
				final int tappedIndex = (this.scrollTarget
						+ GameCanvas.pointerStartY - listTop)
						/ this.rowHeight;

				// Tapping the row that is already selected fires the centre soft key, or the left
				// one if there is no centre key.
				if (tappedIndex == this.selectedIndex) {
					// Already selected, trigger button
					if (this.softkeyCenter != null) {
						this.softkeyCenter.action.execute();
					} else if (this.softkeyLeft != null) {
						this.softkeyLeft.action.execute();
					}
				}

				this.selectedIndex = tappedIndex;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				if (this.selectedIndex >= this.missions.size()) {
					this.selectedIndex = this.missions.size() - 1;
				}
				this.updateButtons();
			}
		}
	}

	public final void setMissions(final Vector missions) {
		this.missions = missions;
		if (this.selectedIndex < 0 || this.selectedIndex >= this.missions.size()) {
			this.selectedIndex = 0;
		}
		this.rowHeight = 65;
		// The scroll limit is the total row height minus the visible list height plus 10. For
		// example, 5 rows and a 240 px view give 325 - 240 + 10 = 95, and a short list gives 0.
		this.maxScroll = this.missions.size() * this.rowHeight
				- (GameCanvas.screenHeight
						- (2 * BaseScreen.barHeight + BaseScreen.bottomBarHeight))
				+ 10;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		// Calls getSelectedMission only when the vector passed in is not empty.
		this.updateButtons();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
