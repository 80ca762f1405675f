/*
 * Draws the player's achievement summary: the player's name with an optional rank icon, the rank
 * number and rank name, an attack and defense line, a level bonus line and an experience bar with
 * its current and maximum numbers. Only paint reads the public fields, so they must be set before
 * the screen is drawn. update does nothing. The right command shows the game menu.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen extends Screen {

	public static AchievementScreen instance;
	public int rankIndex;
	public String rankName;
	public int attackValue;
	public int defenseValue;
	public Image rankIcon;
	public int levelBonus;
	public int baseBonus;
	public int currentExp;
	public int maxExp;

	public AchievementScreen() {
		rightCommand = new MenuItem(Strings.getAchievementLabel(),
				new RefreshCommand(this));
	}

	public final void paint(Graphics graphics) {
		Sprites.drawBackground(graphics);
		Fonts.titleFont.drawString(graphics, "TH\u00c0NH T\u00cdCH",
				GameCanvas.width / 2, 10, 3);

		String name = TerrainMidlet.player.name;
		if (rankIcon != null) {
			// The icon sits 20 pixels left of the centred name. With width 240 and a name 60
			// pixels wide it is drawn at x 120 - 30 - 20 = 70.
			graphics.drawImage(
					rankIcon,
					GameCanvas.width / 2
							- Fonts.textFont.getWidth(name) / 2 - 20, 41, 0);
		}
		Fonts.textFont.drawString(graphics, name,
				GameCanvas.width / 2, 40, 2);
		graphics.drawImage(arrowImage,
				GameCanvas.width / 2 - 20, 60, 0);
		Fonts.textFont.drawString(graphics, String.valueOf(rankIndex),
				GameCanvas.width / 2 + 3, 62, 0);
		Fonts.textFont.drawString(graphics, "(" + rankName + ")",
				GameCanvas.width / 2, 80, 2);
		Fonts.boldFont
				.drawString(graphics, attackValue + Strings.getRankExpLabel()
						+ " - " + defenseValue + Strings.getRankSuffix(),
						GameCanvas.width / 2, 100, 2);

		PlayerData player = TerrainMidlet.player;
		// A "+" goes before the bonus unless baseBonus plus levelBonus is negative, in which case
		// a space is used.
		Fonts.textFont.drawString(graphics,
				"Level " + player.levelBonus
						+ ((this.baseBonus + this.levelBonus < 0) ? " " : " +")
						+ this.levelBonus + "%",
				GameCanvas.width / 2, 120, 2);

		graphics.setColor(0x17393e);
		graphics.fillRect(GameCanvas.width / 2 - 50, 145,
				102, 17);
		graphics.setColor(0x24496d);
		graphics.fillRect(
				GameCanvas.width / 2 - 50 + 1,
				146,
				100,
				15);
		// The fill is player.bonusPercent pixels wide inside the 100 pixel track, so a value of 50
		// fills half of it.
		graphics.setColor(0xffdb49);
		graphics.fillRect(
				GameCanvas.width / 2 - 50 + 1,
				146,
				player.bonusPercent,
				15);
		Fonts.textFont.drawString(graphics, this.currentExp + "/" + this.maxExp,
				GameCanvas.width / 2,
				145,
				2);

		// The base screen is painted last so it lands on top of the summary.
		super.paint(graphics);
	}

	public final void update() {
	}

	public final void handleInput() {
		super.handleInput();
	}

	static {
		Static.regClass(45);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
