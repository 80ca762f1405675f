/*
 * Drives the logged-in client through GameMenu's profile and join rows and checks what each screen
 * shows from the server's data: a ranking category paged ten rows at a time, the area list and an
 * area's rooms, the missions and their claim, and the achievement rank. Each test starts from a
 * login as player1 and picks menu rows by index. Because the client switches screens on its own
 * time, every step waits through waitForScreen or waitForPage on GameCanvas.currentScreen and
 * currentDialog before it asserts. Static fields such as ItemMenu.instance and
 * RankingScreen.entries are read directly as the state the screens fill.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import org.junit.Before;
import org.junit.Test;

/**
 * Ranking (the profile's ranking categories in ItemMenu), the lobby's area and room lists
 * (MenuScreen2, RankingScreen), missions (MissionMenu) and achievements (AchievementScreen),
 * driven from GameMenu against the stand-in (its players player1..player12, see server.Lobby).
 */
public class RankTest {

    static final int LEFT = -3;
    static final int RIGHT = -4;
    /**
     * Row indexes in GameMenu's main list for Emulator.chooseMenuRow: 3 is the join row and 5 the
     * profile row.
     */
    static final int JOIN = 3;
    static final int PROFILE = 5;

    /**
     * Every test begins with a login as player1, so the row indexes below count from the main
     * menu.
     */
    @Before
    public void loggedInMenu() throws Exception {
        Emulator.login("player1", "pass1");
    }

    static void waitForScreen(String what, final Class screen) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() {
                // Both conditions must hold: a dialog still open over the screen would take the
                // test's next key presses instead of the screen.
                return screen.isInstance(GameCanvas.currentScreen) && GameCanvas.currentDialog == null;
            }
        });
    }

    static PlayerData row(int i) {
        // Ranking lists fill ItemMenu.items with PlayerData, so this cast fails with a
        // ClassCastException on any other kind of list.
        return (PlayerData) ItemMenu.instance.items.elementAt(i);
    }

    static void waitForPage(final int page) throws Exception {
        Emulator.waitFor("ranking page " + page, new Emulator.Condition() {
            public boolean holds() {
                // The screen is checked as well as the index, so a pageIndex left over from an
                // earlier ItemMenu list does not count while another screen is up.
                return GameCanvas.currentScreen == ItemMenu.instance && ItemMenu.instance.pageIndex == page;
            }
        });
    }

    @Test
    public void aRankingCategoryListsThePlayersInOrderAndPages() throws Exception {
        // Profile > its ranking list > LEVEL (the second category the stand-in sent).
        Emulator.chooseMenuRow(PROFILE);
        // Row 0 of the profile submenu opens the ranking categories, and row 1 there is LEVEL.
        Emulator.chooseMenuRow(0);
        Emulator.chooseMenuRow(1);
        waitForPage(0);
        // A ranking list keeps its category as a negative mode. Negating -1 gives index 1 of
        // GameMenu.subMenus[7], which is the LEVEL label.
        assertEquals(-1, ItemMenu.instance.mode);
        assertEquals("LEVEL", GameMenu.subMenus[7][-ItemMenu.instance.mode]);
        // Twelve players at ten a page make two pages, so the first page reads 1/2.
        assertEquals("1/2", ItemMenu.instance.subtitle);
        assertEquals(10, ItemMenu.instance.items.size());
        assertEquals("player7", row(0).name);
        // Ranks run from 1 to 10 on the first page, and the level bonus never rises down the list.
        // The test i == 0 skips the comparison for the first row, which has no row before it.
        for (int i = 0; i < 10; i++) {
            assertEquals(i + 1, row(i).rank);
            assertTrue(i == 0 || row(i - 1).levelBonus >= row(i).levelBonus);
        }
        // A tap on a row selects it and keeps the page.
        Emulator.tap(GameCanvas.width / 2, 2 * Screen.lineHeight + 40 + 20);
        assertEquals(1, ItemMenu.instance.selectedIndex);
        assertEquals(0, ItemMenu.instance.pageIndex);
        // Right: the next page (the last two players); left: back; left again: no page -1.
        Emulator.press(RIGHT);
        waitForPage(1);
        assertEquals(2, ItemMenu.instance.items.size());
        assertEquals(11, row(0).rank);
        Emulator.press(LEFT);
        waitForPage(0);
        assertEquals("player7", row(0).name);
        // There is no page -1 to wait for, so a fixed sleep gives the client time to act before
        // the check that the index stayed at 0.
        Emulator.press(LEFT);
        Thread.sleep(300);
        assertEquals(0, ItemMenu.instance.pageIndex);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
    }

    @Test
    public void theJoinRowListsTheAreasThenAnAreasRoomsRefreshesAndGoesBack() throws Exception {
        Emulator.chooseMenuRow(JOIN);
        waitForScreen("the areas", MenuScreen2.class);
        // Two group headers and four areas; the first area is selected.
        assertEquals(6, MenuScreen2.instance.items.size());
        assertEquals("Bet areas", MenuScreen2.labels[1]);
        assertEquals(1, MenuScreen2.instance.selectedIndex);
        // Down past the second group's header to area 3, then select.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(3, ((ListItem) MenuScreen2.instance.items.elementAt(MenuScreen2.instance.selectedIndex)).id);
        Emulator.press(Emulator.SOFT_LEFT);
        waitForScreen("the rooms", RankingScreen.class);
        // The rooms list reuses RankingScreen, and rankType holds the chosen area's id, 3.
        assertEquals(3, RankingScreen.instance.rankType);
        assertEquals(1, BattleScreen2.mode);
        assertEquals(6, RankingScreen.entries.size());
        // RankingScreen.entries holds RankEntry objects; the second entry's score is 200.
        assertEquals(200, ((RankEntry) RankingScreen.entries.elementAt(1)).score);
        // The centre asks the area's rooms again; the right key goes back to the areas.
        java.util.Vector before = RankingScreen.entries;
        Emulator.press(Emulator.FIRE);
        // The refresh may raise a dialog while it waits, so the wait ends only when no dialog is
        // up and the rooms screen is current again.
        Emulator.waitFor("the rooms again", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentDialog == null && GameCanvas.currentScreen == RankingScreen.instance;
            }
        });
        assertNotSame(before, RankingScreen.entries);
        // Each right soft key goes back one level: from the rooms to the areas, then from the
        // areas to the menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the areas again", MenuScreen2.class);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
    }

    static void openMissions() throws Exception {
        Emulator.chooseMenuRow(PROFILE);
        // Profile row 3 opens the missions.
        Emulator.chooseMenuRow(3);
        waitForScreen("the missions", MissionMenu.class);
    }

    @Test
    public void aFinishedMissionsRewardIsClaimedOnceAndAnUnfinishedOneRefused() throws Exception {
        // Money is read before the claim, so the +500 is checked against it and not against a
        // fixed balance.
        int money = TerrainMidlet.player.money;
        openMissions();
        // The first mission (first login) is finished: its centre command claims it.
        assertEquals(Strings.claimText(), MissionMenu.instance.centerCommand.label);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog("Mission done: +500 money, +10 honour.");
        assertEquals(money + 500, TerrainMidlet.player.money);
        // The first FIRE closes the reward dialog. The second runs the claim again, which is
        // answered with the already-taken dialog, and the third closes that dialog.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog("Reward already taken.");
        Emulator.press(Emulator.FIRE);
        // The keys give an unfinished mission no claim command, and so does a tap on it: the
        // first one's command goes, and a second tap claims nothing.
        Emulator.press(Emulator.DOWN);
        assertEquals(null, MissionMenu.instance.centerCommand);
        Emulator.press(Emulator.UP);
        // Two line heights plus 95 pixels falls inside the second mission's row, as the id 2 check
        // below confirms.
        int second = 2 * Screen.lineHeight + 65 + 30;
        Emulator.tap(GameCanvas.width / 2, second);
        assertEquals(2, MissionMenu.instance.getSelected().id);
        assertEquals(null, MissionMenu.instance.centerCommand);
        // A second tap on the selected row is where a claim would happen. For the unfinished
        // mission no dialog opens, and the money still shows the single reward.
        Emulator.tap(GameCanvas.width / 2, second);
        Thread.sleep(300);
        assertEquals(null, GameCanvas.currentDialog);
        assertEquals(money + 500, TerrainMidlet.player.money);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
    }

    @Test
    public void theAchievementsShowThePlayersFiguresAndAreFreshEachTime() throws Exception {
        Emulator.chooseMenuRow(PROFILE);
        // Profile row 4 opens AchievementScreen.
        Emulator.chooseMenuRow(4);
        waitForScreen("the achievements", AchievementScreen.class);
        // No honour yet: 11th of the 12 players (player2 also has none and is newer).
        assertEquals(11, AchievementScreen.instance.rankIndex);
        assertEquals("Recruit", AchievementScreen.instance.rankName);
        assertEquals(100, AchievementScreen.instance.maxExp);
        assertEquals(1, TerrainMidlet.player.levelBonus);
        // Its right key goes back to the menu; the first mission's 10 honour pass player11 (7).
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
        Emulator.chooseMenuRow(3);
        waitForScreen("the missions", MissionMenu.class);
        // FIRE claims the first mission; its 10 honour should lift the player one place in the
        // honour order.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForDialog("Mission done: +500 money, +10 honour.");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
        Emulator.chooseMenuRow(4);
        // The screen is built again on each visit, so the wait holds out for rankIndex 10 and does
        // not pass on the 11 from the first visit.
        Emulator.waitFor("the achievements again", new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == AchievementScreen.instance && AchievementScreen.instance.rankIndex == 10;
            }
        });
        assertSame(AchievementScreen.instance, GameCanvas.currentScreen);
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForScreen("the menu", GameMenu.class);
    }
}
