/*
 * Pairs a label with an action. Both fields are public and can be replaced after construction.
 */
package game;

/**
 * A soft-key or list command: the label drawn for it and the action it runs.
 */
public final class MenuItem {

    public String label;

    public Action action;

    public MenuItem(String label, Action action) {
        this.label = label;
        this.action = action;
    }
}
