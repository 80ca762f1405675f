/*
 * Builds a four-row popup list each time perform runs. Each row pairs a label from Strings with a
 * handler that receives this menu. The list is handed to the shared popup menu, with 0 as its
 * second argument.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

/**
 * The tools menu, the battle menu's "V10 MENU": the aiming guide's two frame settings (how many
 * steps it draws, and every how many steps it numbers them; Character.trailLimit and trailStep,
 * kept in the "V9Data" record), the clock, and a row that only closes the menu.
 */
public final class ToolsMenu implements Action {
    ToolsMenu(V10MenuAction parent) {
    }

    public final void perform() {
        Vector list = new Vector();
        list.addElement(new MenuItem(Strings.frameLimitLabel(), new FrameLimitOpenHandler(this)));
        list.addElement(new MenuItem(Strings.frameStepLabel(), new FrameInputDialog(this)));
        list.addElement(new MenuItem(Strings.clockLabel(), new ShowTimeAction(this)));
        list.addElement(new MenuItem(Strings.backLabel(), new NoOpAction(this)));
        // The popup menu takes the input from here on, because GameCanvas.update gives a visible
        // popup priority over the current screen.
        GameCanvas.popupMenu.layout(list, 0);
    }
}
