package game2;

import coreLG.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen with three soft-key commands drawn along the bottom edge.
 */
public abstract class CommandScreen
{

    protected MenuItem leftCommand;
    protected MenuItem centerCommand;
    protected MenuItem rightCommand;

    public CommandScreen()
    {
    }

    public void paint(Graphics g)
    {
        // Clears any translation and clip left by subclasses, so the labels are placed in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int i;
        // Labels sit 10 px above the bottom with a large margin, otherwise 3 px.
        if(MainCanvas.largeBottomMargin)
            i = 10;
        else
            i = 3;
        if(leftCommand != null)
            Fonts.instance.drawString(g, leftCommand.text, 5, (MainCanvas.screenHeight - Fonts.instance.getHeight()) - i, 0);
        if(centerCommand != null)
            Fonts.instance.drawString(g, centerCommand.text, MainCanvas.centerX, (MainCanvas.screenHeight - Fonts.instance.getHeight()) - i, 2);
        if(rightCommand != null)
            Fonts.instance.drawString(g, rightCommand.text, MainCanvas.screenWidth - 5, (MainCanvas.screenHeight - Fonts.instance.getHeight()) - i, 1);
    }

    public void onKey(int i)
    {
    }

    public void handleKeys()
    {
        // Each key flag is cleared before its action runs, so one press fires once. Center, left
        // and right are checked in that order, and more than one can fire in the same call.
        if(MainCanvas.keys[5] || BaseScreen.isKeyPressed((byte)2))
        {
            MainCanvas.keys[5] = false;
            // A missing command or action just swallows the key.
            if(centerCommand != null && centerCommand.action != null)
                centerCommand.action.perform();
        }
        if(MainCanvas.keys[12] || BaseScreen.isKeyPressed((byte)0))
        {
            MainCanvas.keys[12] = false;
            if(leftCommand != null && leftCommand.action != null)
                leftCommand.action.perform();
        }
        if(MainCanvas.keys[13] || BaseScreen.isKeyPressed((byte)1))
        {
            MainCanvas.keys[13] = false;
            if(rightCommand != null && rightCommand.action != null)
                rightCommand.action.perform();
        }
    }
}
