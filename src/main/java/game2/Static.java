/*
 * Holds a registry of class ids and maps each id to that class's static init hook and static reset
 * hook. Classes add themselves through regClass in their static initializers, as EquipScreen does
 * with id 0. The registry is passed to the lib.Stack base, and the two switches give each index
 * its class.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.TerrainMidlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {

	/**
	 * One Vector shared by every instance; it holds Integer ids in the order the classes
	 * registered.
	 */
	private static Vector registry = new Vector();
	
	public Static() {
		// Hands the shared registry to the lib.Stack base.
		super(registry);
	}
	
	/**
	 * Appends the id without checking for duplicates, so a class registering twice appears twice.
	 */
	public static void regClass(int id) {
		registry.addElement(new Integer(id));
	}
	
	/**
	 * Calls the cinitclone hook of the class for this index. The valid indices run from 0 to 63,
	 * and any other index does nothing.
	 */
	public final void cinitclones(int index) {
		switch (index) {
		// Index 0 matches the id EquipScreen passes to regClass.
		case 0:
			EquipScreen.cinitclone();
			break;
		case 1:
			SharedState.cinitclone();
			break;
		case 2:
			BaseScreen.cinitclone();
			break;
		case 3:
			TextRenderer.cinitclone();
			break;
		case 4:
			WheelScreen.cinitclone();
			break;
		case 5:
			TextScreen.cinitclone();
			break;
		case 6:
			Backdrop.cinitclone();
			break;
		case 7:
			Explosion.cinitclone();
			break;
		case 8:
			EquipScreen2.cinitclone();
			break;
		case 9:
			ItemListScreen.cinitclone();
			break;
		case 10:
			BattleScreen.cinitclone();
			break;
		case 11:
			TimedEffect.cinitclone();
			break;
		case 12:
			// Indices 12 and 13 reach classes in the coreLG package, which is imported here.
			GameCanvas.cinitclone();
			break;
		case 13:
			TerrainMidlet.cinitclone();
			break;
		case 14:
			Tower.cinitclone();
			break;
		case 15:
			PlayerList.cinitclone();
			break;
		case 16:
			BattleScreen2.cinitclone();
			break;
		case 17:
			ScrollMenu.cinitclone();
			break;
		case 18:
			MainMenu.cinitclone();
			break;
		case 19:
			Projectile.cinitclone();
			break;
		case 20:
			Strings.cinitclone();
			break;
		case 21:
			ShopItem.cinitclone();
			break;
		case 22:
			ItemGrid.cinitclone();
			break;
		case 23:
			Tiles.cinitclone();
			break;
		case 24:
			ScrollingBackdrop.cinitclone();
			break;
		case 25:
			PathFinder.cinitclone();
			break;
		case 26:
			GlobalState.cinitclone();
			break;
		case 27:
			StateStore.cinitclone();
			break;
		case 28:
			GiftPanel.cinitclone();
			break;
		case 29:
			Effect.cinitclone();
			break;
		case 30:
			LevelData.cinitclone();
			break;
		case 31:
			ImageCache.cinitclone();
			break;
		case 32:
			ScrollList.cinitclone();
			break;
		case 33:
			ItemMenu.cinitclone();
			break;
		case 34:
			ItemMenu2.cinitclone();
			break;
		case 35:
			RenderSync.cinitclone();
			break;
		case 36:
			DataStore.cinitclone();
			break;
		case 37:
			NetworkClient.cinitclone();
			break;
		case 38:
			TaskScreen.cinitclone();
			break;
		case 39:
			ValueStore.cinitclone();
			break;
		case 40:
			Camera.cinitclone();
			break;
		case 41:
			SoundManager.cinitclone();
			break;
		case 42:
			PartSet.cinitclone();
			break;
		case 43:
			Shooter.cinitclone();
			break;
		case 44:
			ItemListScreen2.cinitclone();
			break;
		case 45:
			AchievementScreen.cinitclone();
			break;
		case 46:
			RankListScreen.cinitclone();
			break;
		case 47:
			MenuScreen.cinitclone();
			break;
		case 48:
			LevelGridScreen.cinitclone();
			break;
		case 49:
			StateTable.cinitclone();
			break;
		case 50:
			GameModel.cinitclone();
			break;
		case 51:
			FloatText.cinitclone();
			break;
		case 52:
			Scenery.cinitclone();
			break;
		case 53:
			LevelSelectScreen.cinitclone();
			break;
		case 54:
			ChatPanel.cinitclone();
			break;
		case 55:
			LevelListScreen.cinitclone();
			break;
		case 56:
			ArmyServerClient.cinitclone();
			break;
		case 57:
			ScreenFade.cinitclone();
			break;
		case 58:
			EffectOverlay.cinitclone();
			break;
		case 59:
			MathUtil.cinitclone();
			break;
		case 60:
			HudBar.cinitclone();
			break;
		case 61:
			PlayerState.cinitclone();
			break;
		case 62:
			NetworkManager.cinitclone();
			break;
		case 63:
			SmsService.cinitclone();
			// The last case is 63; a new class needs a case with the same index in both switches.
			break;
		}
	}
	
	/**
	 * Calls the clears hook of the class for this index. It uses the same index-to-class table as
	 * cinitclones, so an entry moved in one switch must also be moved in the other. Out-of-range
	 * indices do nothing.
	 */
	public final void clears(int index) {
		switch (index) {
		case 0:
			// For EquipScreen this nulls the instance and zeroes all static scroll state.
			EquipScreen.clears();
			break;
		case 1:
			SharedState.clears();
			break;
		case 2:
			BaseScreen.clears();
			break;
		case 3:
			TextRenderer.clears();
			break;
		case 4:
			WheelScreen.clears();
			break;
		case 5:
			TextScreen.clears();
			break;
		case 6:
			Backdrop.clears();
			break;
		case 7:
			Explosion.clears();
			break;
		case 8:
			EquipScreen2.clears();
			break;
		case 9:
			ItemListScreen.clears();
			break;
		case 10:
			BattleScreen.clears();
			break;
		case 11:
			TimedEffect.clears();
			break;
		case 12:
			GameCanvas.clears();
			break;
		case 13:
			TerrainMidlet.clears();
			break;
		case 14:
			Tower.clears();
			break;
		case 15:
			PlayerList.clears();
			break;
		case 16:
			BattleScreen2.clears();
			break;
		case 17:
			ScrollMenu.clears();
			break;
		case 18:
			MainMenu.clears();
			break;
		case 19:
			Projectile.clears();
			break;
		case 20:
			Strings.clears();
			break;
		case 21:
			ShopItem.clears();
			break;
		case 22:
			ItemGrid.clears();
			break;
		case 23:
			Tiles.clears();
			break;
		case 24:
			ScrollingBackdrop.clears();
			break;
		case 25:
			PathFinder.clears();
			break;
		case 26:
			GlobalState.clears();
			break;
		case 27:
			StateStore.clears();
			break;
		case 28:
			GiftPanel.clears();
			break;
		case 29:
			Effect.clears();
			break;
		case 30:
			LevelData.clears();
			break;
		case 31:
			ImageCache.clears();
			break;
		case 32:
			ScrollList.clears();
			break;
		case 33:
			ItemMenu.clears();
			break;
		case 34:
			ItemMenu2.clears();
			break;
		case 35:
			RenderSync.clears();
			break;
		case 36:
			DataStore.clears();
			break;
		case 37:
			NetworkClient.clears();
			break;
		case 38:
			TaskScreen.clears();
			break;
		case 39:
			ValueStore.clears();
			break;
		case 40:
			Camera.clears();
			break;
		case 41:
			SoundManager.clears();
			break;
		case 42:
			PartSet.clears();
			break;
		case 43:
			Shooter.clears();
			break;
		case 44:
			ItemListScreen2.clears();
			break;
		case 45:
			AchievementScreen.clears();
			break;
		case 46:
			RankListScreen.clears();
			break;
		case 47:
			MenuScreen.clears();
			break;
		case 48:
			LevelGridScreen.clears();
			break;
		case 49:
			StateTable.clears();
			break;
		case 50:
			GameModel.clears();
			break;
		case 51:
			FloatText.clears();
			break;
		case 52:
			Scenery.clears();
			break;
		case 53:
			LevelSelectScreen.clears();
			break;
		case 54:
			ChatPanel.clears();
			break;
		case 55:
			LevelListScreen.clears();
			break;
		case 56:
			ArmyServerClient.clears();
			break;
		case 57:
			ScreenFade.clears();
			break;
		case 58:
			EffectOverlay.clears();
			break;
		case 59:
			MathUtil.clears();
			break;
		case 60:
			HudBar.clears();
			break;
		case 61:
			PlayerState.clears();
			break;
		case 62:
			NetworkManager.clears();
			break;
		case 63:
			SmsService.clears();
			break;
		}
	}
}
