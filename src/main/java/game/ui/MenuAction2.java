/*
 * Sends an item action for the item selected in the parent menu's screen, its id cast to a byte.
 */
package game.ui;

/**
 * Menu action implementation.
 */
public final class MenuAction2 implements Action {

	private CommandMenu parent;

	MenuAction2(CommandMenu parent) {
		this.parent = parent;
	}

	public final void execute() {
		Network.getInstance().sendItemAction((byte) this.parent.context.getSelectedItem().id, (byte) 1, (byte) -1);
	}
}
