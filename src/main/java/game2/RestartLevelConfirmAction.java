/*
 * Sends a level request with second byte 1, for the level selected when the user confirms.
 */
package game2;

public final class RestartLevelConfirmAction implements Action {

    private RestartLevelAction parent;

    RestartLevelConfirmAction(RestartLevelAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NetworkClient.getInstance().sendLevelRequest((byte) 1, (byte) 1, parent.screen.selectedLevel().id);
    }
}
