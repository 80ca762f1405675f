/*
 * The one-method command that menus, dialogs and soft keys run when an entry is chosen.
 */
package game;

public interface Action {
    void perform();
}
