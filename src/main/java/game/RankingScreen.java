/*
 * Shows a ranking list whose entries, selection and scroll state are static and shared. setEntries
 * must be called before the screen is shown or painted, because show, paint and handleInput read
 * entries and the list it records. On show the rows slide in from the right edge while the scroll
 * eases toward its target in fixed point. Rows are 40 pixels high in touch mode and lineHeight
 * otherwise. confirmRank and cancelRank send the rank request and its cancel.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.coreLG.GameCanvas;

public final class RankingScreen extends Screen {

	public static RankingScreen instance;
	private static Image iconSheet;
	private static Image badgeIcon;
	public static String message;
	public static Vector entries;
	public static int selectedIndex;
	public static int scrollTarget;
	public static int scrollOffset;
	/**
	 * scrollVelocityX carries the sixteenths of a pixel left over from one update into the next.
	 */
	private static int scrollVelocityX;
	private static int scrollVelocityY;
	private static int maxScroll;
	public byte rankType;
	private int slideX;
	static boolean animating;
	private static boolean visible;
	private static Vector sourceList;
	private int dragStartOffset = 0;
	private boolean dragging = false;

	public static void cinitclone() {
		// clears() nulls these images and sets visible to false, so cinitclone has to run again
		// before the list is painted.
		visible = true;
		iconSheet = BattleScreen.modeImage;
		badgeIcon = BattleScreen.lock2Image;
	}

	public final void updateScroll() {
		if (scrollOffset != scrollTarget) {
			// Works in sixteenths of a pixel and moves a quarter of the gap each update. A gap of
			// 10 gives 40, so the offset moves 2 and 40 & 15 = 8 is kept for the next step.
			scrollVelocityY = scrollTarget - scrollOffset << 2;
			scrollVelocityX += scrollVelocityY;
			scrollOffset += scrollVelocityX >> 4;
			scrollVelocityX &= 0xf;
		}
	}

	public RankingScreen() {

		leftCommand = new MenuItem(Strings.getRefreshLabel(), new LoginAction2(this));
		centerCommand = new MenuItem(Strings.getBackLabel(), new CenterRankCommand(this));
		rightCommand = new MenuItem(Strings.getRightLabel(), new ExitRankCommand(this));
	}

	public static void setMessage(int slot, String name) {
		// Falls back to the slot number when the name is null or empty.
		if (name == null || name.equals("")) {
			message = new StringBuffer().append(Strings.getNameLabel()).append(": ").append(slot).toString();
		} else {
			message = new StringBuffer().append(Strings.getNameLabel()).append(": ").append(name).toString();
		}
	}

	public final void show() {
		super.show();
		this.slideX = GameCanvas.width;
		animating = true;
		selectedIndex = 0;
		// With selectedIndex 0 this is 0 or negative, so it clamps to 0 and the offset snaps
		// there: every show starts at the top.
		scrollTarget = 0 * Screen.lineHeight - (GameCanvas.height - 2 * Screen.lineHeight);
		if (scrollTarget > maxScroll) {
			scrollTarget = maxScroll;
		}
		if (scrollTarget < 0) {
			scrollTarget = 0;
		}
		if (selectedIndex == entries.size() - 1 || selectedIndex == 0) {
			scrollOffset = scrollTarget;
		}
	}

	public final void update() {
		TitleScreen.update();
		updateScroll();
		if (animating) {
			if (slideX > 0) {
				// The slide halves each frame, for example 240, 120, 60 and so on. The minimum
				// step of 1 lets it reach 0 exactly, since 1 / 2 is 0.
				slideX -= Math.max(slideX / 2, 1);
			}
		}
	}

	public final void paint(Graphics g) {
		Sprites.drawBackground(g);
		TitleScreen.render(g);

		for (int i = 0; i <= GameCanvas.width; i += 32) {
			g.drawImage(BattleScreen2.groundTile, i, GameCanvas.height - 62, 0);
		}

		g.setClip(0, 0, GameCanvas.width,
				GameCanvas.height);
		sourceList.elementAt(MenuScreen2.instance.selectedIndex);
		Fonts.titleFont.drawString(g, new StringBuffer().append(Strings.getRankTitle()).append(" ").append(rankType).toString(), 10, 3, 0);
		g.setColor(0x24496d);
		g.fillRect(0, 25, GameCanvas.width, Screen.lineHeight);
		Fonts.bodyFont.drawString(g, Strings.getRankSubtitle(), 10, 28, 0);
		if (visible) {
			paintRanks(slideX, g);
		}

		super.paint(g);
	}

	private static void paintRanks(int offsetX, Graphics g) {
		int lineH = GameCanvas.touchMode ? 40 : Screen.lineHeight;

		g.translate(offsetX, lineH + (GameCanvas.touchMode ? 14 : 25));
		g.setClip(offsetX, 0 + (GameCanvas.touchMode ? -10 : 1), GameCanvas.width, GameCanvas.height);
		g.translate(offsetX, 0 - scrollOffset);
		int y = 0 - lineH;
		for (int i = 0; i < entries.size(); i++) {
			y += lineH;
			// Only rows inside the scrolled window are drawn. y still advances for the rows that
			// are skipped.
			if (y < scrollOffset - lineH || y > scrollOffset + GameCanvas.height) {
				continue;
			}
			if (i == selectedIndex) {
				g.setColor(0xffdb49);
				g.fillRect(offsetX, y - (GameCanvas.touchMode ? 10 : 0), GameCanvas.width, lineH);
			}
			RankEntry entry = (RankEntry) entries.elementAt(i);
			String prefix = new StringBuffer().append(Strings.getNameLabel()).append(" ").append(entry.name).toString();
			// A non-empty customLabel replaces the name line.
			if (!entry.customLabel.equals("")) {
				prefix = entry.customLabel;
			}
			// Cuts the 18 by 17 icon at row iconIndex from the sheet; iconIndex 2 reads from y 34.
			g.drawRegion(iconSheet, 0, entry.iconIndex * 17, 18, 17, 0, offsetX + 8, y + 1, 0);

			Fonts.textFont.drawString(g, prefix, offsetX + 30, y + 2, 0);
			Fonts.textFont
					.drawString(g, new StringBuffer().append(entry.value).append("/").append(entry.cap).toString(), offsetX + GameCanvas.width - 3, y + 2, 1);
			Fonts.textFont.drawString(g,
					new StringBuffer().append(entry.score).append(Strings.getRankExpLabel()).toString(), offsetX + GameCanvas.width - 30, y + 2, 1);

			if (((RankEntry) entries.elementAt(i)).highlighted) {
				// The badge goes 5 pixels left of the score text. Anchor 24 places it by its
				// top-right corner.
				g.drawImage(
						badgeIcon,
						offsetX + GameCanvas.width - 30
						- Fonts.textFont.getWidth(new StringBuffer().append(entry.score).append(Strings.getRankExpLabel()).toString()) - 5,
						y + 1,
						24
						);
			}
		}

		// Puts the translation back to zero so the base screen's drawing is not shifted.
		g.translate(-g.getTranslateX(), -g.getTranslateY());

	}

	public final void handleInput() {
		super.handleInput();
		if (entries.size() == 0) {
			return;
		}
		if (entries == null) {
			return;
		}
		boolean moved = false;
		if (GameCanvas.keys[8]) {
			GameCanvas.keys[8] = false;
			if (++selectedIndex >= entries.size()) {
				selectedIndex = 0;
			}
			moved = true;
		} else if (GameCanvas.keys[2]) {
			GameCanvas.keys[2] = false;
			if (--selectedIndex < 0) {
				selectedIndex = entries.size() - 1;
			}
			moved = true;
		}
		if (GameCanvas.pointerDragging) {
			if (!dragging) {
				dragStartOffset = scrollOffset;
				dragging = true;
			}
			scrollTarget = dragStartOffset
					+ (GameCanvas.pressY - GameCanvas.pointerY);
			if (scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}

			if (scrollTarget < 0) {
				scrollTarget = 0;
			}
		}
		int lineH = GameCanvas.touchMode ? 40 : Screen.lineHeight;

		if (GameCanvas.pointerReleased) {
			dragging = false;

			if (Math.abs(GameCanvas.pointerY - GameCanvas.pressY) < 10) {
				int topY = 25 + Screen.lineHeight;
				// The row comes from the press position below the header. In touch mode with
				// lineHeight 20 and scrollTarget 0, a press at y 125 gives (125 - 45) / 40 = 2. A
				// negative position becomes -1, which is later clamped to 0.
				int idx = scrollTarget + GameCanvas.pressY - topY;
				idx = idx < 0 ? -1 : idx / lineH;
				// Tapping the row that is already selected runs the left command, or the center
				// one if there is none.
				if (idx == selectedIndex) {
					if (this.leftCommand != null) {
						this.leftCommand.action.perform();
					} else if (this.centerCommand != null) {
						this.centerCommand.action.perform();
					}
				}
				selectedIndex = idx;
				if (idx < 0) {
					selectedIndex = 0;
				}
				if (selectedIndex >= entries.size()) {
					selectedIndex = entries.size() - 1;
				}
			}
		}

		if (moved) {
			// Keeps the selection in view. The same clamping and snap on wrap as in show follow.
			scrollTarget = selectedIndex * lineH - (GameCanvas.height - (lineH << 1));
			if (scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}
			if (scrollTarget < 0) {
				scrollTarget = 0;
			}
			if (selectedIndex == entries.size() - 1 || selectedIndex == 0) {
				scrollOffset = scrollTarget;
			}

		}

	}

	public static void setEntries(Vector entries) {
		sourceList = MenuScreen2.instance.items;
		RankingScreen.entries = entries;
		int lineH = GameCanvas.touchMode ? 40 : Screen.lineHeight;
		int extra = GameCanvas.touchMode ? 5 : 0;
		// For example, 10 touch rows of 40 with height 320, lineHeight 20 and extra 5 give 400 -
		// 235 = 165.
		RankingScreen.maxScroll = entries.size() * lineH
				- (GameCanvas.height - (Screen.lineHeight << 2) - (byte) extra);
	}

	static void confirmRank(RankingScreen screen) {
		// The message is shown before the request goes out with this screen's rankType.
		GameCanvas.showMessage(Strings.getRankMessage());
		Network.getInstance().sendRankRequest(screen.rankType);
	}

	static void cancelRank(RankingScreen screen) {
		Network.getInstance().sendRankCancel();
		GameCanvas.showMessage(Strings.getRankMessage());
	}

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void clears() {
		instance = null;
		iconSheet = null;
		badgeIcon = null;
		message = null;
		entries = null;
		selectedIndex = 0;
		scrollTarget = 0;
		scrollOffset = 0;
		scrollVelocityX = 0;
		scrollVelocityY = 0;
		maxScroll = 0;
		animating = false;
		visible = false;
		sourceList = null;
	}
}
