/*
 * Keeps a registry of class indices and maps each index to that class's static cinitclone and
 * clears hooks. Classes register from their static initializers through regClass, as
 * ItemListScreen does with 0. Each new Static hands the shared Vector to the lib.Stack superclass.
 * cinitclones and clears use one index table, 0 through 63, so an index reaches the same class in
 * both; an index with no case does nothing.
 */
package game;

import game.coreLG.GameCanvas;
import game.coreLG.TerrainMidlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {

    /**
     * Static, so each registration made by any class's initializer is in the same Vector that
     * every Static instance gets; ints are wrapped as Integer because a Vector holds objects.
     */
    private static Vector staticvector = new Vector();

    /**
     * Appends in call order with no duplicate check, so registering an index twice stores it
     * twice.
     */
    public static void regClass(int cls) {
        staticvector.addElement(new Integer(cls));
    }

    /**
     * Passes the registry itself, not a snapshot, so the superclass sees indices registered before
     * and after construction.
     */
    public Static() {
        super(staticvector);
    }

    /**
     * The index is the one a class passes to regClass; adding a class means giving it a new index
     * and matching cases here and in clears.
     */
    public final void cinitclones(int i) {
        switch (i) {
            // Case 0 is the index ItemListScreen registers; its cinitclone body is empty, so this
            // call changes nothing.
            case 0: // '\0'
                ItemListScreen.cinitclone();
                break;

            case 1: // '\001'
                OptionsScreen.cinitclone();
                break;

            case 2: // '\002'
                Screen.cinitclone();
                break;

            case 3: // '\003'
                Fonts.cinitclone();
                break;

            case 4: // '\004'
                WheelScreen.cinitclone();
                break;

            case 5: // '\005'
                InfoScreen.cinitclone();
                break;

            case 6: // '\006'
                Sprites.cinitclone();
                break;

            case 7: // '\007'
                Effect.cinitclone();
                break;

            case 8: // '\b'
                EquipPanel.cinitclone();
                break;

            case 9: // '\t'
                ItemListScreen2.cinitclone();
                break;

            case 10: // '\n'
                BattleScreen.cinitclone();
                break;

            case 11: // '\013'
                Mover.cinitclone();
                break;

            // Indices 12 and 13 reach the two imported coreLG classes; the rest are in this
            // package.
            case 12: // '\f'
                GameCanvas.cinitclone();
                break;

            case 13: // '\r'
                TerrainMidlet.cinitclone();
                break;

            case 14: // '\016'
                ObserverUnit.cinitclone();
                break;

            case 15: // '\017'
                PlayerRoster.cinitclone();
                break;

            case 16: // '\020'
                BattleScreen2.cinitclone();
                break;

            case 17: // '\021'
                ItemListMenu.cinitclone();
                break;

            case 18: // '\022'
                GameMenu.cinitclone();
                break;

            case 19: // '\023'
                GameEntity.cinitclone();
                break;

            case 20: // '\024'
                Strings.cinitclone();
                break;

            case 21: // '\025'
                ShopItem.cinitclone();
                break;

            case 22: // '\026'
                ItemGrid.cinitclone();
                break;

            case 23: // '\027'
                ShopScreen.cinitclone();
                break;

            case 24: // '\030'
                ScrollingBackground.cinitclone();
                break;

            case 25: // '\031'
                HitTester.cinitclone();
                break;

            case 26: // '\032'
                LoginScreen.cinitclone();
                break;

            case 27: // '\033'
                Loader.cinitclone();
                break;

            case 28: // '\034'
                ItemGridScreen.cinitclone();
                break;

            case 29: // '\035'
                MapObject.cinitclone();
                break;

            case 30: // '\036'
                LevelLoader.cinitclone();
                break;

            case 31: // '\037'
                ImageRegistry.cinitclone();
                break;

            // Indices carry no order of their own; each is only the key that ties a class to its
            // two cases.
            case 32: // ' '
                ListLayout2.cinitclone();
                break;

            case 33: // '!'
                MenuScreen.cinitclone();
                break;

            case 34: // '"'
                Hero.cinitclone();
                break;

            case 35: // '#'
                GameLock.cinitclone();
                break;

            case 36: // '$'
                Images.cinitclone();
                break;

            case 37: // '%'
                Network.cinitclone();
                break;

            case 38: // '&'
                MissionMenu.cinitclone();
                break;

            case 39: // '\''
                InventoryScreen.cinitclone();
                break;

            case 40: // '('
                Camera.cinitclone();
                break;

            case 41: // ')'
                SoundManager.cinitclone();
                break;

            case 42: // '*'
                ItemGroup.cinitclone();
                break;

            case 43: // '+'
                Character.cinitclone();
                break;

            case 44: // ','
                ItemMenu.cinitclone();
                break;

            case 45: // '-'
                AchievementScreen.cinitclone();
                break;

            case 46: // '.'
                RankingScreen.cinitclone();
                break;

            case 47: // '/'
                MenuScreen2.cinitclone();
                break;

            case 48: // '0'
                GalleryScreen.cinitclone();
                break;

            case 49: // '1'
                UpgradeCarousel.cinitclone();
                break;

            case 50: // '2'
                ItemListScreen3.cinitclone();
                break;

            case 51: // '3'
                MessageBubble.cinitclone();
                break;

            case 52: // '4'
                TitleScreen.cinitclone();
                break;

            case 53: // '5'
                LevelSelectScreen.cinitclone();
                break;

            case 54: // '6'
                ChatBox.cinitclone();
                break;

            case 55: // '7'
                ItemListScreen4.cinitclone();
                break;

            case 56: // '8'
                ServerController.cinitclone();
                break;

            case 57: // '9'
                BackgroundTiler.cinitclone();
                break;

            case 58: // ':'
                SnowEffect.cinitclone();
                break;

            case 59: // ';'
                GameMath.cinitclone();
                break;

            case 60: // '<'
                HudDrawer.cinitclone();
                break;

            case 61: // '='
                PlayerData.cinitclone();
                break;

            case 62: // '>'
                Table.cinitclone();
                break;

            // Index 63 is the last case; a higher or negative index falls out of the switch with
            // no call.
            case 63: // '?'
                ChatFilter.cinitclone();
                break;
        }
    }

    /**
     * Uses the same index table as cinitclones, so each index resets the class that cinitclones
     * reaches with it.
     */
    public final void clears(int i) {
        switch (i) {
            // For index 0 this nulls ItemListScreen.instance and zeroes its static scroll fields.
            case 0: // '\0'
                ItemListScreen.clears();
                break;

            case 1: // '\001'
                OptionsScreen.clears();
                break;

            case 2: // '\002'
                Screen.clears();
                break;

            case 3: // '\003'
                Fonts.clears();
                break;

            case 4: // '\004'
                WheelScreen.clears();
                break;

            case 5: // '\005'
                InfoScreen.clears();
                break;

            case 6: // '\006'
                Sprites.clears();
                break;

            case 7: // '\007'
                Effect.clears();
                break;

            case 8: // '\b'
                EquipPanel.clears();
                break;

            case 9: // '\t'
                ItemListScreen2.clears();
                break;

            case 10: // '\n'
                BattleScreen.clears();
                break;

            case 11: // '\013'
                Mover.clears();
                break;

            case 12: // '\f'
                GameCanvas.clears();
                break;

            case 13: // '\r'
                TerrainMidlet.clears();
                break;

            case 14: // '\016'
                ObserverUnit.clears();
                break;

            case 15: // '\017'
                PlayerRoster.clears();
                break;

            case 16: // '\020'
                BattleScreen2.clears();
                break;

            case 17: // '\021'
                ItemListMenu.clears();
                break;

            case 18: // '\022'
                GameMenu.clears();
                break;

            case 19: // '\023'
                GameEntity.clears();
                break;

            case 20: // '\024'
                Strings.clears();
                break;

            case 21: // '\025'
                ShopItem.clears();
                break;

            case 22: // '\026'
                ItemGrid.clears();
                break;

            case 23: // '\027'
                ShopScreen.clears();
                break;

            case 24: // '\030'
                ScrollingBackground.clears();
                break;

            case 25: // '\031'
                HitTester.clears();
                break;

            case 26: // '\032'
                LoginScreen.clears();
                break;

            case 27: // '\033'
                Loader.clears();
                break;

            case 28: // '\034'
                ItemGridScreen.clears();
                break;

            case 29: // '\035'
                MapObject.clears();
                break;

            case 30: // '\036'
                LevelLoader.clears();
                break;

            case 31: // '\037'
                ImageRegistry.clears();
                break;

            case 32: // ' '
                ListLayout2.clears();
                break;

            case 33: // '!'
                MenuScreen.clears();
                break;

            case 34: // '"'
                Hero.clears();
                break;

            case 35: // '#'
                GameLock.clears();
                break;

            case 36: // '$'
                Images.clears();
                break;

            case 37: // '%'
                Network.clears();
                break;

            case 38: // '&'
                MissionMenu.clears();
                break;

            case 39: // '\''
                InventoryScreen.clears();
                break;

            case 40: // '('
                Camera.clears();
                break;

            case 41: // ')'
                SoundManager.clears();
                break;

            case 42: // '*'
                ItemGroup.clears();
                break;

            case 43: // '+'
                Character.clears();
                break;

            case 44: // ','
                ItemMenu.clears();
                break;

            case 45: // '-'
                AchievementScreen.clears();
                break;

            case 46: // '.'
                RankingScreen.clears();
                break;

            case 47: // '/'
                MenuScreen2.clears();
                break;

            case 48: // '0'
                GalleryScreen.clears();
                break;

            case 49: // '1'
                UpgradeCarousel.clears();
                break;

            case 50: // '2'
                ItemListScreen3.clears();
                break;

            case 51: // '3'
                MessageBubble.clears();
                break;

            case 52: // '4'
                TitleScreen.clears();
                break;

            case 53: // '5'
                LevelSelectScreen.clears();
                break;

            case 54: // '6'
                ChatBox.clears();
                break;

            case 55: // '7'
                ItemListScreen4.clears();
                break;

            case 56: // '8'
                ServerController.clears();
                break;

            case 57: // '9'
                BackgroundTiler.clears();
                break;

            case 58: // ':'
                SnowEffect.clears();
                break;

            case 59: // ';'
                GameMath.clears();
                break;

            case 60: // '<'
                HudDrawer.clears();
                break;

            case 61: // '='
                PlayerData.clears();
                break;

            case 62: // '>'
                Table.clears();
                break;

            // Index 63, the last entry; any index without a case returns without resetting
            // anything.
            case 63: // '?'
                ChatFilter.clears();
                break;
        }
    }
}
