/*
 * Its perform has no body, so choosing it changes no state.
 */
package game;

/**
 * Action that does nothing.
 */
public final class NoOpAction implements Action {
    NoOpAction(ToolsMenu parent)
    {
    }
    
    
    public final void perform()
    {
    }
}
