package game.ui;

import game.ui.GameCanvas;

import java.util.Vector;

/**
 * Opens the command menu with the coin and gem buttons; the screen argument is not stored.
 */
public final class ShowChoiceAction implements Action {
    private final MenuItem coinButton,
           gemButton;
	ShowChoiceAction(UpgradeScreen p1,MenuItem p2,MenuItem p3) { coinButton=p2;gemButton=p3; }

	public final void execute() {
		Vector buttons;

		(buttons=new Vector()).addElement(coinButton);
		buttons.addElement(gemButton);
		GameCanvas.commandMenu.open(buttons,2);
	}
}
