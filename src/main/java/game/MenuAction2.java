package game;

import c.coreLG.GameCanvas;
import c.coreLG.TerrainMidlet;

import java.io.PrintStream;

public final class MenuAction2 implements Action {
    MenuAction2(ItemListScreen4 screen) {
    }

    public final void onConfirm() {
        PrintStream out = System.out;
        new StringBuffer("[dp] isFrommenu= ").append(ItemListScreen4.fromMenu);
        if (ItemListScreen4.fromMenu) {
            GameCanvas.showMessage(Strings.pleaseWaitText());
            Network.getInstance().requestDetail(TerrainMidlet.currentUser.currentItemId);
            ItemListScreen4.returnedFromGame = false;
        } else {
            GameMenu.instance.activate();
        }
    }
}
