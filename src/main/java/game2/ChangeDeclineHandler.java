/*
 * Declining the save prompt closes the screen without sending the changed slots.
 */
package game2;

public final class ChangeDeclineHandler implements Action {

    private ChangeCheckHandler parent;

    ChangeDeclineHandler(ChangeCheckHandler parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.target.close();
    }
}
