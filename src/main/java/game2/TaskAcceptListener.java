package game2;

import game2.coreLG.GameCanvas;

/**
 * Action listener that accepts a completed task.
 * Registered as the accept command on {@link TaskScreen} for
 * completed tasks. Sends a task-action network message and shows
 * a text message.
 */
public final class TaskAcceptListener implements Action {

    /** Owning task screen. */
    private TaskScreen taskScreen;

    /**
     * Creates a new accept-task listener.
     *
     * @param ts the owning {@link TaskScreen}
     */
    TaskAcceptListener(final TaskScreen ts) {
        this.taskScreen = ts;
    }

    /**
     * Reads the selection at invoke time. The task id is narrowed to a byte, so ids above 127 wrap
     * negative.
     */
    public void invoke() {
        /* Send the task action to the server */
        NetworkClient.getInstance().sendTaskAction(
            (byte) 1,
            (byte) this.taskScreen.getSelectedTask().id);

        // Shown as soon as sendTaskAction returns.
        GameCanvas.showText(Strings.doneMessage());
    }
}
