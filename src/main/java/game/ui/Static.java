/*
 * Keeps a shared registry of integer class indices and dispatches per-class hooks by index.
 * Classes register by calling regClass from their static initializer, as EquipMenu does with 0,
 * which appends to one static Vector that every Static instance hands to its Stack superclass.
 * cinitclones and clears map an index back to that class's cinitclone or clears method through two
 * fixed switch tables, which must give each class the same index. An index with no case does
 * nothing.
 */
package game.ui;

import game.coreLG.TerrainMidlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    /**
     * Indices are appended in the order classes initialize, and duplicates are kept.
     */
    private static Vector staticvector = new Vector();
    /**
     * Passes the one shared registry rather than a new list, so entries added later by regClass
     * land in that same Vector.
     */
    public Static() {
        super( staticvector );
    }

    /**
     * Boxes the index as an Integer with no range check; an index lacking a case below is stored
     * but later dispatches to nothing.
     */
    public static void regClass( int cls_index ) {
        staticvector.addElement( new Integer( cls_index ) );
    }

    /**
     * Runs the cinitclone hook of the class with index cls_index; each case breaks, so exactly one
     * hook runs at most.
     */
    public final void cinitclones( int cls_index ) {
        // Indices run from 0 to 63 without gaps; negative or larger values fall through without
        // effect.
        switch(cls_index) {
          // Index 0 matches the regClass(0) call in EquipMenu's static initializer, whose hook is
          // empty.
          case 0 : 
            EquipMenu.cinitclone();
            break;
          case 1 : 
            Rankings.cinitclone();
            break;
          case 2 : 
            BaseScreen.cinitclone();
            break;
          case 3 : 
            Fonts.cinitclone();
            break;
          case 4 : 
            LuckyWheelScreen.cinitclone();
            break;
          case 5 : 
            DownloadScreen.cinitclone();
            break;
          case 6 : 
            Hud.cinitclone();
            break;
          case 7 : 
            Effect.cinitclone();
            break;
          case 8 : 
            EquipScreen.cinitclone();
            break;
          case 9 : 
            InventoryScreen.cinitclone();
            break;
          case 10 : 
            BattleScreen.cinitclone();
            break;
          case 11 : 
            Falling.cinitclone();
            break;
          // GameCanvas lives in game.coreLG and is not imported, so it is named in full here,
          // while TerrainMidlet at index 13 comes in through the import.
          case 12 : 
            game.coreLG.GameCanvas.cinitclone();
            break;
          case 13 : 
            TerrainMidlet.cinitclone();
            break;
          case 14 : 
            Assets.cinitclone();
            break;
          case 15 : 
            PlayerManager.cinitclone();
            break;
          case 16 : 
            BattleScreen2.cinitclone();
            break;
          case 17 : 
            ScrollMenu.cinitclone();
            break;
          case 18 : 
            ModeMenu.cinitclone();
            break;
          case 19 : 
            GameEntity.cinitclone();
            break;
          case 20 : 
            Strings.cinitclone();
            break;
          case 21 : 
            ShopItem.cinitclone();
            break;
          case 22 : 
            ItemGrid.cinitclone();
            break;
          case 23 : 
            ShopScreen.cinitclone();
            break;
          case 24 : 
            AnimatedBackdrop.cinitclone();
            break;
          case 25 : 
            InputState.cinitclone();
            break;
          case 26 : 
            Config.cinitclone();
            break;
          case 27 : 
            Camera.cinitclone();
            break;
          case 28 : 
            GridMenu.cinitclone();
            break;
          case 29 : 
            GameObject.cinitclone();
            break;
          case 30 : 
            SpriteLoader.cinitclone();
            break;
          case 31 : 
            EffectPool.cinitclone();
            break;
          case 32 : 
            MenuLayout2.cinitclone();
            break;
          case 33 : 
            MenuScreen.cinitclone();
            break;
          case 34 : 
            InputState2.cinitclone();
            break;
          case 35 : 
            GameLock.cinitclone();
            break;
          case 36 : 
            ImageBank.cinitclone();
            break;
          case 37 : 
            NetSender.cinitclone();
            break;
          case 38 : 
            MissionList.cinitclone();
            break;
          case 39 : 
            BatchSender.cinitclone();
            break;
          case 40 : 
            Camera2.cinitclone();
            break;
          case 41 : 
            SoundPlayer.cinitclone();
            break;
          case 42 : 
            CompositeSprite.cinitclone();
            break;
          case 43 : 
            Unit.cinitclone();
            break;
          case 44 : 
            ItemListScreen.cinitclone();
            break;
          case 45 : 
            AchievementScreen.cinitclone();
            break;
          case 46 : 
            RankListScreen.cinitclone();
            break;
          case 47 : 
            MenuScreen2.cinitclone();
            break;
          case 48 : 
            GridScreen.cinitclone();
            break;
          case 49 : 
            UpgradeScreen.cinitclone();
            break;
          case 50 : 
            ItemListScreen2.cinitclone();
            break;
          case 51 : 
            PopupMessage.cinitclone();
            break;
          case 52 : 
            ScrollBackground.cinitclone();
            break;
          case 53 : 
            LevelSelectScreen.cinitclone();
            break;
          case 54 : 
            Script.cinitclone();
            break;
          case 55 : 
            ItemScreen.cinitclone();
            break;
          case 56 : 
            NetworkHandler.cinitclone();
            break;
          case 57 : 
            Inspector.cinitclone();
            break;
          case 58 : 
            SnowEffect.cinitclone();
            break;
          case 59 : 
            MathUtil.cinitclone();
            break;
          case 60 : 
            Arena.cinitclone();
            break;
          case 61 : 
            GameState.cinitclone();
            break;
          case 62 : 
            ServerConfig.cinitclone();
            break;
          // 63 is the highest index handled; a class given any other index never has its hook run.
          case 63 : 
            GameMain.cinitclone();
            break;
        }
    }
    
    /**
     * Uses the same index table as cinitclones but calls each class's clears, resetting its static
     * state.
     */
    public final void clears( int cls_index ) {
        // A new class needs one case here and one in cinitclones under the index it passes to
        // regClass, or the two tables drift apart.
        switch(cls_index) {
          // For EquipMenu this nulls its instance and zeroes its static scroll fields.
          case 0 : 
            EquipMenu.clears();
            break;
          case 1 : 
            Rankings.clears();
            break;
          case 2 : 
            BaseScreen.clears();
            break;
          case 3 : 
            Fonts.clears();
            break;
          case 4 : 
            LuckyWheelScreen.clears();
            break;
          case 5 : 
            DownloadScreen.clears();
            break;
          case 6 : 
            Hud.clears();
            break;
          case 7 : 
            Effect.clears();
            break;
          case 8 : 
            EquipScreen.clears();
            break;
          case 9 : 
            InventoryScreen.clears();
            break;
          case 10 : 
            BattleScreen.clears();
            break;
          case 11 : 
            Falling.clears();
            break;
          // Same fully qualified call as in cinitclones, for the same reason.
          case 12 : 
            game.coreLG.GameCanvas.clears();
            break;
          case 13 : 
            TerrainMidlet.clears();
            break;
          case 14 : 
            Assets.clears();
            break;
          case 15 : 
            PlayerManager.clears();
            break;
          case 16 : 
            BattleScreen2.clears();
            break;
          case 17 : 
            ScrollMenu.clears();
            break;
          case 18 : 
            ModeMenu.clears();
            break;
          case 19 : 
            GameEntity.clears();
            break;
          case 20 : 
            Strings.clears();
            break;
          case 21 : 
            ShopItem.clears();
            break;
          case 22 : 
            ItemGrid.clears();
            break;
          case 23 : 
            ShopScreen.clears();
            break;
          case 24 : 
            AnimatedBackdrop.clears();
            break;
          case 25 : 
            InputState.clears();
            break;
          case 26 : 
            Config.clears();
            break;
          case 27 : 
            Camera.clears();
            break;
          case 28 : 
            GridMenu.clears();
            break;
          case 29 : 
            GameObject.clears();
            break;
          case 30 : 
            SpriteLoader.clears();
            break;
          case 31 : 
            EffectPool.clears();
            break;
          case 32 : 
            MenuLayout2.clears();
            break;
          case 33 : 
            MenuScreen.clears();
            break;
          case 34 : 
            InputState2.clears();
            break;
          case 35 : 
            GameLock.clears();
            break;
          case 36 : 
            ImageBank.clears();
            break;
          case 37 : 
            NetSender.clears();
            break;
          case 38 : 
            MissionList.clears();
            break;
          case 39 : 
            BatchSender.clears();
            break;
          case 40 : 
            Camera2.clears();
            break;
          case 41 : 
            SoundPlayer.clears();
            break;
          case 42 : 
            CompositeSprite.clears();
            break;
          case 43 : 
            Unit.clears();
            break;
          case 44 : 
            ItemListScreen.clears();
            break;
          case 45 : 
            AchievementScreen.clears();
            break;
          case 46 : 
            RankListScreen.clears();
            break;
          case 47 : 
            MenuScreen2.clears();
            break;
          case 48 : 
            GridScreen.clears();
            break;
          case 49 : 
            UpgradeScreen.clears();
            break;
          case 50 : 
            ItemListScreen2.clears();
            break;
          case 51 : 
            PopupMessage.clears();
            break;
          case 52 : 
            ScrollBackground.clears();
            break;
          case 53 : 
            LevelSelectScreen.clears();
            break;
          case 54 : 
            Script.clears();
            break;
          case 55 : 
            ItemScreen.clears();
            break;
          case 56 : 
            NetworkHandler.clears();
            break;
          case 57 : 
            Inspector.clears();
            break;
          case 58 : 
            SnowEffect.clears();
            break;
          case 59 : 
            MathUtil.clears();
            break;
          case 60 : 
            Arena.clears();
            break;
          case 61 : 
            GameState.clears();
            break;
          case 62 : 
            ServerConfig.clears();
            break;
          // Last entry, matching the last case of cinitclones.
          case 63 : 
            GameMain.clears();
            break;
        }
    }
}
