/*
 * Shows a server-sent list of card rows and moves a highlight with up and down. On the centre
 * command it acts on the chosen row in one of three ways: it opens the row's link, sends the row
 * with empty code fields, or prompts for a code. Rows are String arrays held in items. setItems
 * and the key moves keep selectedIndex within the list, starting at 0.
 */
package game;

import game.coreLG.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The top-up (card) menu the server sends (ServerController.openItemsView, the reply to the shop's
 * SPECIAL_SHOP row): one row per card type. Choosing a row asks for the card code (GiftCodeAction,
 * then CardConfirmAction for the second value); a row with a link hands it to the platform
 * (UrlOpenAction); a row with no prompt (an SMS purchase) is sent as it is, and the server answers
 * with the SMS to send. Close shows GameMenu. Static name Score (index 39), CardMenu in its actions.
 */
public final class InventoryScreen extends Screen {

    public static InventoryScreen instance;

    /** Rows, each a String[]: label, card type, first prompt, second prompt, link ("" = none). */
    public Vector items = new Vector();

    public int selectedIndex;

    static {
        Static.regClass(39);
        cinitclone();
    }

    public InventoryScreen() {
        centerCommand = new MenuItem(Strings.selectLabel(), new ChooseAction(this));
        rightCommand = new MenuItem(Strings.closeText(), new CloseAction(this));
    }

    /**
     * Replacing the list puts the highlight back on the first row, so an index left over from a
     * longer old list cannot point past the new one.
     */
    public final void setItems(Vector list) {
        items = list;
        selectedIndex = 0;
    }

    public final void handleInput() {
        // Key 8 moves down and key 2 moves up. Each key is consumed by clearing it, so one press
        // moves one row. The index stops at both ends, and with an empty list down does nothing,
        // since size() - 1 is -1.
        if (GameCanvas.keys[8]) {
            GameCanvas.keys[8] = false;
            if (selectedIndex < items.size() - 1) {
                ++selectedIndex;
            }
        } else if (GameCanvas.keys[2]) {
            GameCanvas.keys[2] = false;
            if (selectedIndex > 0) {
                --selectedIndex;
            }
        }
        super.handleInput();
    }

    public final void paint(Graphics g) {
        // Light, as the panels are: the rows are drawn in black.
        g.setColor(0xC8E8FA);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // Each row takes the font height plus 6 px. With a 12 px font the rows start at y 10, 28
        // and 46.
        int y = 10;
        for (int i = 0; i < items.size(); i++) {
            String[] row = (String[]) items.elementAt(i);
            if (i == selectedIndex) {
                g.setColor(0x3060a0);
                // The highlight starts 2 px above the text and is 4 px taller than one line.
                g.fillRect(5, y - 2, GameCanvas.width - 10, Fonts.regular.getHeight() + 4);
            }
            Fonts.regular.drawString(g, row[0], 10, y, 0);
            y += Fonts.regular.getHeight() + 6;
        }
        super.paint(g);
    }

    /** Asks for the chosen card's code. */
    static final class ChooseAction implements Action {
        private final InventoryScreen screen;

        ChooseAction(InventoryScreen screen) {
            this.screen = screen;
        }

        public final void perform() {
            // An empty list leaves nothing to choose, and elementAt would throw on it.
            if (screen.items.size() == 0) {
                return;
            }
            String[] row = (String[]) screen.items.elementAt(screen.selectedIndex);
            // The link is checked first, so a row that has both a link and a prompt only opens the
            // link.
            if (row[4].length() > 0) {
                new UrlOpenAction(screen, row[4]).perform();
                return;
            }
            if (row[2].length() == 0) {
                // With no prompt, the card type is sent with an empty code and serial, and the
                // waiting notice stays until the server replies.
                Network.getInstance().sendCardCode(row[1], "", "");
                GameCanvas.showWaiting(Strings.pleaseWaitText());
                return;
            }
            // Both prompts travel with the action so that the second value can be asked after the
            // first. The empty two-slot array is passed along for the answers.
            String[] params = new String[] { row[2], row[3] };
            GameCanvas.inputDialog.a(row[2], new GiftCodeAction(screen, new String[2], row[1], params),
                    new CancelCardAction(), 0);
            GameCanvas.currentDialog = GameCanvas.inputDialog;
        }
    }

    /** Cancel of the card prompt: closes it. */
    static final class CancelCardAction implements Action {
        public final void perform() {
            GameCanvas.closeDialog();
        }
    }

    /**
     * Nothing static to set up beyond the registration as 39.
     */
    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        instance = null;
    }
}
