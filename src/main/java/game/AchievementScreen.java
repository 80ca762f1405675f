package game;

import c.coreLG.GameCanvas;
import c.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the player's rank, stats and exp bar from fields set on this screen.
 */
public final class AchievementScreen extends BaseScreen {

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
		Fonts.titleFont.drawText(graphics, "TH\u00c0NH T\u00cdCH",
				GameCanvas.screenWidth / 2, 10, 3);

		String name = TerrainMidlet.player.displayName;
		// The icon sits 20 px left of where the centred name begins.
		if (rankIcon != null) {
			graphics.drawImage(
					rankIcon,
					GameCanvas.screenWidth / 2
							- Fonts.textFont.textWidth(name) / 2 - 20, 41, 0);
		}
		Fonts.textFont.drawText(graphics, name,
				GameCanvas.screenWidth / 2, 40, 2);
		graphics.drawImage(arrowImage,
				GameCanvas.screenWidth / 2 - 20, 60, 0);
		Fonts.textFont.drawText(graphics, String.valueOf(rankIndex),
				GameCanvas.screenWidth / 2 + 3, 62, 0);
		Fonts.textFont.drawText(graphics, "(" + rankName + ")",
				GameCanvas.screenWidth / 2, 80, 2);
		Fonts.boldFont
				.drawText(graphics, attackValue + Strings.getRankExpLabel()
						+ " - " + defenseValue + Strings.getRankSuffix(),
						GameCanvas.screenWidth / 2, 100, 2);

		PlayerData player = TerrainMidlet.player;
		// The plus sign appears unless baseBonus + levelBonus is negative. Only levelBonus is
		// printed, and it brings its own minus.
		Fonts.textFont.drawText(graphics,
				"Level " + player.levelBonus
						+ ((this.baseBonus + this.levelBonus < 0) ? " " : " +")
						+ this.levelBonus + "%",
				GameCanvas.screenWidth / 2, 120, 2);

		// A 102x17 frame holds a 100x15 track behind a 1 px border. The fill width is bonusPercent
		// in pixels, so 0 to 100 fills the track in proportion.
		graphics.setColor(0x17393e);
		graphics.fillRect(GameCanvas.screenWidth / 2 - 50, 145,
				102, 17);
		graphics.setColor(0x24496d);
		graphics.fillRect(
				GameCanvas.screenWidth / 2 - 50 + 1,
				146,
				100,
				15);
		graphics.setColor(0xffdb49);
		graphics.fillRect(
				GameCanvas.screenWidth / 2 - 50 + 1,
				146,
				player.bonusPercent,
				15);
		Fonts.textFont.drawText(graphics, this.currentExp + "/" + this.maxExp,
				GameCanvas.screenWidth / 2,
				145,
				2);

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
