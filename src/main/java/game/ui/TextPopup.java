/*
 * Shows a word-wrapped message in a panel above the soft keys, with up to three soft-key commands
 * supplied by the caller.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class TextPopup extends MenuScreenBase {
    private String[] lines;

    public final void setMessage(String msg, MenuItem left, MenuItem center, MenuItem right) {
        // When GameMain's bchat returns true the message is not shown, and the previous lines and
        // commands stay.
        if(GameMain.getInstance().bchat(msg) == true)
            return;
        // Wraps to the screen width minus 50 px; lines must be set here before paintSoftKeys runs,
        // or lines.length throws.
        lines = Fonts.instance.wrapText(msg, ((game.coreLG.GameCanvas)null).width - 50);
        leftCommand = left;
        centerCommand = center;
        rightCommand = right;
    }

    public final void paintSoftKeys(Graphics g) {
        // Resets the translation to the screen origin so the panel is placed in absolute
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        int extraOffset = 0;
        // Screens under 200 px tall push the text 10 px lower.
        if(((game.coreLG.GameCanvas)null).height < 200)
            extraOffset += 10;
        int extraLines = 0;
        // Each line beyond three adds 8 px, which raises the panel top by that much and grows its
        // height by twice it: 5 lines give 16, a top at height - 128 and a height of 101.
        if(lines.length > 3)
            extraLines = (lines.length - 3) << 3;
        
        BaseScreen.drawPanel(8,
                             ((game.coreLG.GameCanvas)null).height - 112 - extraLines,
                             game.coreLG.GameCanvas.width - 16,
                             70 + (extraLines << 1) - 1,
                             g);
        // Starts so the text block is centered on a point 70 px above the bottom, each line drawn
        // 10 px above its running y.
        int y = ((game.coreLG.GameCanvas)null).height - 20 - 50 - (lines.length * Fonts.instance.lineHeight() >> 1) + extraOffset;
        for(int i = 0; i < lines.length; i++) {
            Fonts.instance.drawText(g, lines[i], ((game.coreLG.GameCanvas)null).centerX, y - 10, 2);
            y += Fonts.instance.lineHeight();
        }
        super.paintSoftKeys(g);
    }
}
