/*
 * Fills the shared popup menu with four options for the Settings list. Each option's action holds
 * this object, so it can later reach the list and its selection through menu.
 */
package game2;

import java.util.Vector;

import game2.coreLG.GameCanvas;

// Opens the options popup for the list.

public final class OptionsAction2 implements Action {
    final Settings menu;

    OptionsAction2(Settings menu) {
        this.menu = menu;
    }

    public final void execute() {
        Vector options = new Vector();
        options.addElement(new MenuItem(Strings.firstOptionLabel(), new OptionsAction1(this)));
        options.addElement(new MenuItem(Strings.secondOptionLabel(), new OptionsAction3(this)));
        options.addElement(new MenuItem(Strings.thirdOptionLabel(), new OptionsAction4(this)));
        options.addElement(new MenuItem(Strings.removeLabel(), new RemoveItemAction(this)));
        // Align 0 puts the popup at the left edge.
        GameCanvas.popupMenu.setItems(options, 0);
    }

}
