/*
 * Sends the selected ScrollMenu item's typeId, a fixed 2 and the selected index, each cast to
 * byte, so values above 127 become negative, as 200 becomes -56.
 */
package game2;

public final class UseItemCommand implements Action {
    private ScrollMenu owner;

    UseItemCommand(ScrollMenu parent) {
    	this.owner = parent;
    }

    public void execute() {
        ScrollItem cur = (ScrollItem) this.owner.items.elementAt(this.owner.selected);
        Network.getInstance().sendItem((byte) cur.typeId, (byte) 2, (byte) this.owner.selected);
    }
}
