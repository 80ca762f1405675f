/*
 * Modal overlay that shows a wrapped message above an input ChatPanel, with OK and cancel items.
 * setMessage must be called before paint, because paint reads the wrapped lines. update and onKey
 * forward to the panel before the overlay's own handling, and a tap on a touch screen activates
 * the panel.
 */
package game2;

import javax.microedition.lcdui.Graphics;

import game2.coreLG.GameCanvas;

public final class MessageScreen extends MenuOverlay {

    public ChatPanel panel;
    private String[] lines;
    private Action okAction;
    private Action cancelAction;
    private int topPad = 0;

    public MessageScreen() {
        // On touch screens the panel and text are raised 15 px.
        topPad = GameCanvas.touchScreen ? 15 : 0;
        panel = new ChatPanel();
        panel.x = 20;
        panel.y = GameCanvas.height - BaseScreen.headerHeight - 48 - topPad;
        panel.width = GameCanvas.width - 40;
        panel.height = BaseScreen.headerHeight + 2;
        panel.focused = true;
        // The overlay's center item is the panel's own command.
        centerItem = panel.command;
    }

    public final void setMessage(String text, Action okAction, Action cancelAction, int messageType) {
        // Each new message starts with an empty panel in the given mode.
        panel.setText("");
        panel.setMode(messageType);

        lines = Fonts.text.wrap(text, GameCanvas.width - 40);
        this.okAction = okAction;
        this.cancelAction = cancelAction;

        // New items are built on each call; the cancel label comes from Texts, while "OK" is
        // literal.
        secondaryItem = new MenuItem(Texts.cancelLabel(), this.cancelAction);
        primaryItem = new MenuItem("OK", this.okAction);
    }

    public final void paint(Graphics g) {
        int textHeight = 50;
        BaseScreen.drawPanel(8, GameCanvas.height - 102 - topPad, GameCanvas.width - 16, 69, g);

        // Center the wrapped lines vertically above the input panel
        int yPos = GameCanvas.height - 35 - textHeight - ((lines.length >> 1) * Fonts.text.getHeight());

        for (int i = 0; i < lines.length; i++) {
            Fonts.text.drawString(g, lines[i], GameCanvas.halfWidth, yPos - topPad, 2);
            yPos += Fonts.text.getHeight();
        }

        panel.paint(g);
        super.paint(g);
    }

    public final void onKey(int keyCode) {
        // The panel sees the key before the overlay does.
        panel.keyPressed(keyCode);
        super.onKey(keyCode);
    }

    public final void update() {
        panel.update();
        // Only a release inside the panel's bounds activates it.
        if (GameCanvas.touchScreen && GameCanvas.pointerReleased
                && GameCanvas.isPointerIn(panel.x, panel.y, panel.width, panel.height)) {
            panel.activate();
        }
        super.update();
    }
}
