/*
 * Draws a summary page for the hero held in TerrainMidlet: a heading, the hero's name with an
 * optional icon, an honor count, a rank and points line, a level line and a progress bar with
 * current/max text. Other code sets the public fields before painting, and paint only reads them;
 * refresh and handleInput add nothing of their own.
 */
package game.ui;

import game.ui.coreLG.GameCanvas;
import game.ui.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Displays the current achievement title, progress bar, and rank/bonus summary.
public final class AchievementScreen extends BaseScreen {
    public String name;
    public Image icon;
    public int current;
    public int max;
    public int rank;
    public int points;
    public int count;
    public int bonusValue;
    public int baseValue;
    public static AchievementScreen instance;

    static {
        Static.regClass(45);
        cinitclone();
    }

    public AchievementScreen() {
        // Only the right command is set here, and it goes back to the mode menu through
        // BackToMenuAction.
        right = new MenuItem(Strings.backLabel(), new BackToMenuAction(this));
    }

    public final void paint(Graphics g) {
        Graphics _g = g;
        Hud.paintBackground(g);
        GameState localhero = TerrainMidlet.hero;

        Fonts.title.drawString(g, "THÀNH TÍCH", GameCanvas.width / 2, 10, 3);
        String heroName = TerrainMidlet.hero.name;

        if(this.icon != null) {
            // The icon sits 20 px left of where the centered name starts, so its x moves with the
            // width of the name.
            g.drawImage(this.icon, GameCanvas.width / 2 - Fonts.normal.getWidth(heroName) / 2 - 20, 41, 0);
        }

        Fonts.normal.drawString(g, heroName, GameCanvas.width / 2, 40, 2);
        g.drawImage(BaseScreen.honorIcon, GameCanvas.width / 2 - 20, 60, 0);
        Fonts.normal.drawString(g, String.valueOf(this.count), GameCanvas.width / 2 + 3, 62, 0);
        Fonts.normal.drawString(g, "(" + this.name + ")", GameCanvas.width / 2, 80, 2);
        Fonts.accent.drawString(g, rank + Strings.rankSuffix() + " - " + points + Strings.pointsSuffix(),
                GameCanvas.width / 2, 100, 2);

        // The plus sign depends on the sum baseValue + bonusValue; when that sum is negative only
        // a space is added, and a negative bonusValue shows its own minus.
        Fonts.normal.drawString(g, "Level " + localhero.level + (baseValue + bonusValue < 0 ? " " : " +") + bonusValue + "%",
                GameCanvas.width / 2, 120, 2);

        // The bar has three layers: a 102x17 border, a 100x15 track inset by 1 px, and a fill
        // whose width in pixels is expPercent, so 50 fills half the track.
        g.setColor(0x17393E);
        g.fillRect(GameCanvas.width / 2 - 50, 145, 102, 17);

        g.setColor(0x24496D);
        g.fillRect(GameCanvas.width / 2 - 50 + 1, 146, 100, 15);

        g.setColor(0xFFDB49);  // Filled portion
        g.fillRect(GameCanvas.width / 2 - 50 + 1, 146, localhero.expPercent, 15);
        Fonts.normal.drawString(g, current + "/" + max, GameCanvas.width / 2, 145, 2);
        super.paint(g);
    }

    public final void refresh() {
    }

    public final void handleInput() {
        super.handleInput();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
