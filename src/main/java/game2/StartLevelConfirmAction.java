/*
 * Sends a level request with second byte 0 for the level selected at confirmation time.
 */
package game2;

public final class StartLevelConfirmAction implements Action {

    private StartLevelAction parent;

    StartLevelConfirmAction(StartLevelAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NetworkClient.getInstance().sendLevelRequest((byte) 1, (byte) 0, parent.screen.selectedLevel().id);
    }
}
