/*
 * Draws a read-only summary of the local player, centred on the canvas width: name with an
 * optional avatar, power beside the honor icon, rank name, level and experience lines, and a
 * progress bar. The numeric and text fields are public and set elsewhere; paint only reads them
 * together with TerrainMidlet.player. The single right command returns to the main menu.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen extends BaseScreen {
    public static AchievementScreen instance;
    public int rankValue;
    public int maxExp;
    public int playerLevel;
    public int currentExp;
    public int levelBonus;
    public int levelValue;
    public int power;
    public String rankName;
    public Image avatar;
    
    static {
        Static.regClass(45);
        cinitclone();
    }
    
    public AchievementScreen() {
        rightCmd = new MenuItem(Strings.menuLabel(), new ReturnToMenuAction(this));
    }
    
    public final void paint(final Graphics gg) {
        final AchievementScreen gameScreen = this;
        Backdrop.fill(gg);
        TextRenderer.titleFont.draw(gg, "TH\u00c0NH T\u00cdCH", ((GameCanvas)null).width / 2, 10, 3);
        final String playerName = TerrainMidlet.player.name;
        if (gameScreen.avatar != null) {
            // The avatar sits 20 pixels left of the centred name's left edge, found by subtracting
            // half the name width from the screen centre.
            gg.drawImage(gameScreen.avatar, ((GameCanvas)null).width / 2 - TextRenderer.bodyFont.getWidth(playerName) / 2 - 20, 41, 0);
        }
        TextRenderer.bodyFont.draw(gg, playerName, ((GameCanvas)null).width / 2, 40, 2);
        gg.drawImage(BaseScreen.honorIcon, ((GameCanvas)null).width / 2 - 20, 60, 0);
        TextRenderer.bodyFont.draw(gg, new StringBuilder().append(gameScreen.power).toString(), ((GameCanvas)null).width / 2 + 3, 62, 0);
        TextRenderer.bodyFont.draw(gg, "(" + gameScreen.rankName + ")", ((GameCanvas)null).width / 2, 80, 2);
        TextRenderer.smallFont.draw(gg, gameScreen.playerLevel + Strings.unitSuffix() + " - " + gameScreen.currentExp + Strings.secondUnitSuffix(), ((GameCanvas)null).width / 2, 100, 2);
        final PlayerState state = TerrainMidlet.player;
        // A plus sign is printed only when levelValue + levelBonus is not negative. Otherwise a
        // space is used, so a negative bonus shows its own minus, e.g. "Level 3 -5%".
        TextRenderer.bodyFont.draw(gg, "Level " + state.value + ((gameScreen.levelValue + gameScreen.levelBonus < 0) ? " " : " +") + gameScreen.levelBonus + "%", ((GameCanvas)null).width / 2, 120, 2);
        gg.setColor(1521982);
        // The frame is 102x17 around a 100x15 track, so a fill width of state.percent maps 0..100
        // straight to pixels; 50 fills half the track.
        gg.fillRect(((GameCanvas)null).width / 2 - 50, 145, 102, 17);
        gg.setColor(2378093);
        gg.fillRect(((GameCanvas)null).width / 2 - 50 + 1, 146, 100, 15);
        gg.setColor(16767817);
        gg.fillRect(((GameCanvas)null).width / 2 - 50 + 1, 146, state.percent, 15);
        // The rankValue/maxExp text is drawn over the bar but does not set its fill width.
        TextRenderer.bodyFont.draw(gg, new StringBuilder().append(gameScreen.rankValue).append("/").append(gameScreen.maxExp).toString(), ((GameCanvas)null).width / 2, 145, 2);
        super.paint(gg);
    }
    
    public final void reset() {
    }
    
    public final void update() {
        super.update();
    }
    
    public static void cinitclone() {
    }

    public static void clears() {
        AchievementScreen.instance = null;
    }
}
