/**
 * Action that returns to the previous screen.
 */
public final class ReturnAction implements Action {
    /**
     * The parent menu is not stored; perform depends only on coreLG.canvas.
     */
    ReturnAction(MenuScreen parent) {}
    
    public final void perform()
    {
        coreLG.canvas.goBack();
    }
}
