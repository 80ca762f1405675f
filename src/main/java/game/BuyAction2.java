/*
 * Handles the shop's buy command in two passes driven by the screen's selecting flag. The first
 * press opens quantity selection for the selected item. A press while selecting charges that item
 * in coin or gold, and offers a currency popup when both prices exist. Types 36 and 37 first raise
 * a confirmation whose yes and no actions set or clear that flag.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

public final class BuyAction2 implements Action {
    final ShopScreen screen;

    BuyAction2(ShopScreen screen) {
        this.screen = screen;
    }

    public final void perform() {
        if (!this.screen.selecting && (ShopScreen.selectedItem().type == 36 || ShopScreen.selectedItem().type == 37)) {
            GameCanvas.showConfirm(Strings.confirmSpecialItem(), new ConfirmYesAction2(this), new ConfirmNoAction2(this));
        }
        if (!this.screen.selecting) {
            if (!this.screen.selecting && !ShopScreen.selectedItem().unlimited) {
                ShopScreen.selectedItem();
                if (ShopScreen.selectedItem().maxCount < 99) {
                    this.screen.selecting = true;
                    // Quantity starts at one step but never above the room left under the 99 cap:
                    // owning 95 with a step of 10 gives 4.
                    if (99 - (ShopScreen.selectedItem().maxCount) < ShopScreen.selectedItem().stepSize) {
                        ShopScreen.quantity = 99 - (ShopScreen.selectedItem().maxCount);
                    } else {
                        ShopScreen.quantity = ShopScreen.selectedItem().stepSize;
                    }
                } else {
                    GameCanvas.showMessage(Strings.inventoryFull());
                }
            }
        } else if (ShopScreen.selectedItem().costCoin != -1 && ShopScreen.selectedItem().costGold != -1) {
            Vector items = new Vector();
            items.addElement(new MenuItem(Strings.payWithCoin(), new BuyWithCoinAction(this)));
            items.addElement(new MenuItem(Strings.payWithGold(), new BuyWithGoldAction(this)));
            GameCanvas.popupMenu.layout(items, 2);
        } else if (ShopScreen.selectedItem().costCoin != -1) {
            this.screen.purchase((byte)0, ShopScreen.selectedItem().type, (byte)ShopScreen.quantity);
        } else if (ShopScreen.selectedItem().costGold != -1) {
            this.screen.purchase((byte)1, ShopScreen.selectedItem().type, (byte)ShopScreen.quantity);
        }
    }
}
