/*
 * Floating notice that starts 50 px above the bottom edge, drifts up 2 px per visible tick, and
 * removes itself from the battle screen's popup list after 80 ticks. When it carries an item, the
 * item's slot icon is drawn in a framed 20 px box just below the text. Nothing is drawn or moved
 * until the caller sets visible.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class MessagePopup {

    private String text;
    private ItemData item;
    private int centerX;
    private int centerY;
    private int timer = 0;
    public boolean visible;

    public MessagePopup(String text, ItemData item) {
        this.text = text;
        this.item = item;
        this.centerX = GameCanvas.width / 2;
        this.centerY = GameCanvas.height - 50;
    }

    public final void draw(Graphics g) {
        if (this.visible) {
            if (this.item == null) {
                // Screen coordinates are shifted by the camera offsets, so the text keeps its
                // place on screen as the camera moves.
                TextRenderer.messageFont.drawText(g, this.text, this.centerX
                        + Camera.cameraX, this.centerY + Camera.cameraY,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.item != null) {
                TextRenderer.messageFont.drawText(g, this.text, this.centerX
                        + Camera.cameraX, this.centerY + Camera.cameraY,
                        Graphics.HCENTER | Graphics.VCENTER);
                // The icon frame is anchored at the horizontal screen center, 17 px below the text
                // line.
                int iconX = GameCanvas.width / 2 + Camera.cameraX;
                int iconY = this.centerY + Camera.cameraY + 17;
                g.setColor(4156571);
                g.fillRoundRect(iconX - 2, iconY - 2, 20, 20, 4, 4);
                g.setColor(16774532);
                g.fillRect(iconX - 1, iconY - 1, 18, 18);
                this.item.drawSlot(g, iconX, iconY);
            }
        }
    }

    public final void tick() {
        if (this.visible) {
            ++this.timer;
            this.centerY = this.centerY - 2;
            // At 2 px per tick, 80 ticks raise the popup 160 px before removal.
            if (this.timer == 80) {
                this.timer = 0;
                BattleScreen.instance.popups.removeElement(this);
            }
        }
    }
}
