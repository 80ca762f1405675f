/*
 * Draws and drives one of two item views, chosen by the constructor's mode: 0 is a scrolling list
 * of ListEntry rows fed by setItems, and 1 shows a single detailItem with its stats and timed
 * effects. onEnter binds the menu commands for the mode and, in detail mode, sets up the effect
 * countdowns and the scroll limit, so it must run after setItems or after detailItem is assigned.
 * handleInput moves scrollTarget from keys, drags and taps, tick eases scrollOffset toward it, and
 * paint draws at scrollOffset. The static listScreen, detailScreen and refreshNeeded are shared
 * with the command actions and with NetworkHandler, which fills in icons as they arrive.
 */
package game.ui;

import java.io.PrintStream;
import java.util.Vector;

import game.ui.coreLG.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen extends BaseScreen {
	
    /**
     * Shared instances read by BackAction3 and NetworkHandler; NetworkHandler compares them by
     * identity with the canvas's current screen to decide where an icon or list belongs.
     */
    public static ItemScreen listScreen;
    public static ItemScreen detailScreen;
    /**
     * ListEntry rows for mode 0; each row is 50 px tall in paint, in setItems' scroll limit and in
     * handleInput's selection and tap arithmetic, so these must change together.
     */
    Vector items;
    /**
     * Highlighted row in mode 0; keyboard input wraps it at both ends and taps clamp it to
     * 0..items.size()-1.
     */
    public int selectedIndex;
    /**
     * scrollTarget is where input wants the view, scrollOffset is what paint uses; updateScroll
     * closes the gap a little each tick.
     */
    private int scrollTarget;
    private int scrollOffset;
    /**
     * Fractional carry of the easing, in sixteenths of a pixel, kept between ticks.
     */
    private int scrollVelocity;
    private int scrollDelta;
    /**
     * Largest allowed scrollTarget; set by setItems for mode 0 and by onEnter for mode 1.
     */
    private int maxScroll;
    /**
     * 0 selects the list view and 1 the detail view; paint, onEnter and handleInput do nothing
     * mode-specific for other values.
     */
    private int mode;
    public ListEntry detailItem;
    public static boolean loaded;
    /**
     * Set by ItemOpenAction when an item is opened; BackAction3 reads it to go back to listScreen
     * instead of ModeMenu, and clears resets it.
     */
    public static boolean refreshNeeded;
    /**
     * Per-effect countdown state for mode 1, indexed like detailItem.effectNames; expireTimes
     * holds an absolute time in seconds and becomes 0 once the effect has run out.
     */
    private long[] expireTimes;
    private long[] startTimes;

    /**
     * Last formatted remaining time per effect; it is only rewritten while the effect is still
     * counting, so the value from the frame that saw expiry stays on screen.
     */
    private String[] remainingTexts;
    /**
     * Marquee states for text too wide to fit: two for the selected list row and two for the
     * detail header, each starting at offset 0 moving right.
     */
    private ScrollState detailTitleScroll = new ScrollState(0, 1);
    private ScrollState titleScroll = new ScrollState(0, 1);
    private ScrollState subtitleScroll = new ScrollState(0, 1);
    private ScrollState detailSubtitleScroll = new ScrollState(0, 1);
    public byte kind;
    /**
     * Scroll position captured on a drag's first frame; scrollSaved marks it as captured until the
     * pointer is released.
     */
    private int savedScroll;
    private boolean scrollSaved;
    
    /**
     * Moves a marquee one pixel per call and bounces it: rightward until offset exceeds 5, then
     * leftward until it has gone more than limit pixels left. With limit 40 from offset 0 it
     * climbs to 6, turns, falls to -41, turns again, and so on.
     */
    private static ScrollState advanceScroll(ScrollState state, int limit)
    {
        state.offset += state.direction;
        if(state.direction == -1 && Math.abs(state.offset) > limit)
            state.direction = -state.direction;
        if(state.direction == 1 && state.offset > 5)
            state.direction = -state.direction;
        return state;
    }

    // Eases scrollOffset toward scrollTarget, keeping the fractional remainder in scrollVelocity.
    public final void updateScroll() {
        if(scrollOffset != scrollTarget)
        {
            // Precedence makes this (target - offset) << 2; adding it to the carry and shifting
            // right by 4 moves about a quarter of the gap per tick. From offset 0 toward 100 the
            // first step is 400 >> 4 = 25, the next 300 >> 4 = 18 with 12 carried.
            scrollDelta = scrollTarget - scrollOffset << 2;
            scrollVelocity += scrollDelta;
            scrollOffset += scrollVelocity >> 4;
            // Only the low four bits survive as carry; for a negative sum two's complement still
            // leaves 0..15, e.g. -40 & 0xf is 8.
            scrollVelocity &= 0xf;
        }
    }

    /**
     * mode fixes which view this instance shows for its whole life; items starts empty so paint
     * and handleInput work before setItems.
     */
    public ItemScreen(int mode)
    {
        items = new Vector();
        scrollSaved = false;
        savedScroll = 0;
        this.mode = mode;
    }

    /**
     * Replaces the list and asks NetSender for every entry's icon; replies arrive in
     * NetworkHandler.setIconImage, which sets entry.icon only while this screen is current.
     */
    public final void setItems(byte kind, Vector i)
    {
        items = i;
        this.kind = kind;
        for(int idx = 0; idx < items.size(); idx++)
        {
            ListEntry item = (ListEntry)items.elementAt(idx);
            NetSender.getInstance().requestIcon(item.id);
        }
        // Content height at 50 px per row minus the visible list area; with 10 rows and 300 px
        // visible the limit is 200. A short list gives a negative value, which keyboard scrolling
        // clamps to 0.
        maxScroll = items.size() * 50 - (((GameCanvas) null).screenHeight - (headerHeight + footerHeight) - 12);
    }

    public final void paint(Graphics graphics)
    { 
        // Full-screen clip for frame, background and title before the list sets narrower clips.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Hud.drawFrame(graphics);
        ScrollBackground.drawBackground(graphics);
        if(mode == 0) {
            Fonts.titleFont.drawString(graphics, Strings.itemListTitle(), ((GameCanvas) null).screenWidth / 2, 3, 3);
            int y = 0;
            // Rows are drawn in content coordinates: after shifting by the header and by
            // -scrollOffset, row idx starts at y = idx * 50.
            graphics.translate(0, headerHeight + 5);
            graphics.translate(0, -scrollOffset);
            for(int idx = 0; idx < items.size(); idx++)
            {
                // Clips start at scrollOffset so, under the translation, they stay fixed on screen
                // just below the header while the rows move through them.
                graphics.setClip(0, scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * BaseScreen.headerHeight - 5 + scrollOffset);
                if(idx == selectedIndex)
                {
                    // The highlight is 49 px high, leaving a 1 px gap before the next 50 px row.
                    graphics.setColor(0xffd200);
                    graphics.fillRect(0, y, ((GameCanvas) null).screenWidth, 49);
                }
                ListEntry item = (ListEntry)items.elementAt(idx);
                
                if (item.icon != null) {
                    graphics.drawImage(item.icon, 4, y + 1, 0);
                }
                int sx = 0;
                int sz = 0;
                int width = Fonts.normalFont.stringWidth(item.name);
                int width2;
                
                // Only the selected row advances its marquees: the name when wider than
                // screenWidth - 30, the detail line when wider than screenWidth - 20; other rows
                // draw at offset 0, and changing selection resets both offsets.
                if(idx == selectedIndex)
                {
                    if(width > ((GameCanvas) null).screenWidth - 30)
                        advanceScroll(titleScroll, width - (((GameCanvas) null).screenWidth - 30));
                    sx = titleScroll.offset;
                        width2 = Fonts.normalFont.stringWidth((new StringBuffer(String.valueOf(Strings.detailLabel()))).append(": ").append(item.detail).toString());
                    
                    if(width2 > ((GameCanvas) null).screenWidth - 20)
                        advanceScroll(subtitleScroll, width2 - (((GameCanvas) null).screenWidth - 20));
                    sz = subtitleScroll.offset;
                }
                String s = item.name;
                String s2 = (new StringBuffer("Level: ")).append(item.level).append("+").append(item.levelPercent).append("%").toString();
                String s3 = (new StringBuffer(String.valueOf(Strings.detailLabel()))).append(": ").append(item.detail).toString();
                
                // Each line gets its own left clip edge, so a scrolling name is cut at x 20 beside
                // the icon while the level and detail lines use the wider area.
                graphics.setClip(20, scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * BaseScreen.headerHeight - 5 + scrollOffset);
                Fonts.boldFont.drawString(graphics, s, 20 + sx, y, 0);
                   
                graphics.setClip(5, scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * BaseScreen.headerHeight - 5 + scrollOffset);
                Fonts.normalFont.drawString(graphics, s2, 7, y + 34, 0);
                
                graphics.setClip(0, scrollOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * BaseScreen.headerHeight - 5 + scrollOffset);
                Fonts.normalFont.drawString(graphics, s3, 7 + sz, y + 17, 0);
                
                graphics.drawImage(BaseScreen.coinIcon, GameCanvas.screenWidth - 25, y + 16, 0);
                Fonts.boldFont.drawString(graphics, String.valueOf(item.price), GameCanvas.screenWidth - 30, y + 17, 1);
                
                // Row pitch 50 must match setItems and handleInput.
                y += 50;
            }

        }
        // Detail view relies on detailItem being set and on the countdown arrays built in onEnter.
        if(mode == 1) {
            graphics.translate(0, -scrollOffset);
            int titleWidth = Fonts.normalFont.stringWidth(detailItem.name);
            int subtitleWidth = Fonts.normalFont.stringWidth((new StringBuffer("( ")).append(detailItem.subtitle).append(" )").toString());
            // Text wider than screenWidth - 20 marquees from x 20, narrower text is centred; the
            // bounce limit is measured against screenWidth - 40, so the text travels 20 px further
            // than the fit test alone needs.
            if(titleWidth > ((GameCanvas) null).screenWidth - 20)
            {
                advanceScroll(detailTitleScroll, titleWidth - (((GameCanvas) null).screenWidth - 40));
            }
            if(subtitleWidth > ((GameCanvas) null).screenWidth - 20)
            {
                advanceScroll(detailSubtitleScroll, subtitleWidth - (((GameCanvas) null).screenWidth - 40));
            }
            int titleOffset = detailTitleScroll.offset;
            int subtitleOffset = detailSubtitleScroll.offset;
            if(titleWidth > ((GameCanvas) null).screenWidth - 20)
            {
                Fonts.boldFont.drawString(graphics, detailItem.name, 20 + titleOffset, 15, 0);
            } else
            {
                Fonts.boldFont.drawString(graphics, detailItem.name, ((GameCanvas) null).screenWidth / 2 + 5, 15, 3);
            }
            if(subtitleWidth > ((GameCanvas) null).screenWidth - 20)
            {
                Fonts.boldFont.drawString(graphics, (new StringBuffer("( ")).append(detailItem.subtitle).append(" )").toString(), 20 + subtitleOffset, 35, 0);
            } else
            {
                Fonts.boldFont.drawString(graphics, (new StringBuffer("( ")).append(detailItem.subtitle).append(" )").toString(), ((GameCanvas) null).screenWidth / 2, 35, 3);
            }
            // The icon sits left of the title: it follows the marquee offset when the title
            // scrolls, otherwise it goes half the bold title width left of centre, minus 10.
            if(detailItem.icon != null)
            {
                int titleLen = Fonts.boldFont.stringWidth(detailItem.name);
                if(titleWidth > ((GameCanvas) null).screenWidth - 20)
                {
                    graphics.drawImage(detailItem.icon, 5 + titleOffset, 17, 0);
                } else
                {
                    graphics.drawImage(detailItem.icon, ((GameCanvas) null).screenWidth / 2 - titleLen / 2 - 10, 17, 0);
                }
            }
            graphics.drawImage(BaseScreen.coinIcon, ((GameCanvas) null).screenWidth / 2 - 20, 55, 0);
            Fonts.boldFont.drawString(graphics, String.valueOf(detailItem.price), ((GameCanvas) null).screenWidth / 2 + 2, 56, 0);
            String attributes = (new StringBuffer(String.valueOf(Strings.attributeLabel()))).append(": ").append(detailItem.attribute).append("/").append(detailItem.attributeMax).toString();
            String range = (new StringBuffer(String.valueOf(Strings.rangeLabel()))).append(": ").append(detailItem.rangeMin).append(Strings.rangeMinSuffix()).append(" - ").append(detailItem.rangeMax).append(Strings.rangeMaxSuffix()).toString();
            
            String levelInfo = (new StringBuffer("Level: ")).append(detailItem.level).append("+").append(detailItem.levelPercent).append("%").toString();
            String droppedCountStr = (new StringBuffer(String.valueOf(Strings.dropCountLabel()))).append(": ").append(detailItem.dropCount).toString();
            
            Fonts.normalFont.drawString(graphics, attributes, ((GameCanvas) null).screenWidth / 2, 75, 3);
            Fonts.normalFont.drawString(graphics, range, ((GameCanvas) null).screenWidth / 2, 90, 3);
            Fonts.normalFont.drawString(graphics, levelInfo, ((GameCanvas) null).screenWidth / 2, 105, 3);
            
            graphics.setColor(0x17393e);
            graphics.fillRect(((GameCanvas) null).screenWidth / 2 - 54, 120, 110, 17);
            graphics.setColor(0x24496d);
            graphics.fillRect(((GameCanvas) null).screenWidth / 2 - 54 + 1, 121, 108, 15);
            // Fill width is levelPercent of the 108 px inner bar; 50 gives 54 px drawn over the
            // darker background.
            int barWidth = detailItem.levelPercent * 108 / 100;
            graphics.setColor(0xffdb49);
            graphics.fillRect(((GameCanvas) null).screenWidth / 2 - 54 + 1, 121, barWidth, 15);
            Fonts.boldFont.drawString(graphics, (new StringBuffer(String.valueOf(detailItem.progress))).append("/").append(detailItem.progressMax).toString(), ((GameCanvas) null).screenWidth / 2 - 54 + 55, 120, 2);
            Fonts.normalFont.drawString(graphics, droppedCountStr, ((GameCanvas) null).screenWidth / 2, 140, 3);
            
            // Without effects a wrapped notice is drawn instead of the countdown list.
            if(detailItem.effectNames.length == 0)
            {
                String usageText = Strings.noEffectsText();
                String buffer[] = Fonts.normalFont.wrapText(usageText, ((GameCanvas) null).screenWidth - 50);
                for(int i = 0; i < buffer.length; i++)
                    Fonts.boldFont.drawString(graphics, buffer[i], ((GameCanvas) null).screenWidth / 2, 185 + i * 15, 3);

            } else
            {
                // timeLeft starts at 0 every frame, so subtracting (now - expiry) leaves the
                // seconds still to run: expiry 1000 and now 940 give difference -60 and timeLeft
                // 60.
                int timeLeft[] = new int[detailItem.effectNames.length];
                for(int i = 0; i < detailItem.effectNames.length; i++)
                {
                    // Effects already zeroed skip the update and keep their last text.
                    if(expireTimes[i] != 0L)
                    {
                        startTimes[i] = System.currentTimeMillis() / 1000L;
                        // Once past expiry the stored time becomes 0, so this frame formats 0
                        // seconds and later frames leave that text alone.
                        if(startTimes[i] > expireTimes[i])
                            expireTimes[i] = 0L;
                        long difference = expireTimes[i] == 0L ? 0L : startTimes[i] - expireTimes[i];
                        timeLeft[i] = (int)((long)timeLeft[i] - difference);
                        remainingTexts[i] = MathUtil.formatTime((timeLeft[i]), true);
                    }
                    // Each effect takes 30 px: its name at 165 + i*30 and its remaining time 15 px
                    // below.
                    Fonts.boldFont.drawString(graphics, detailItem.effectNames[i], ((GameCanvas) null).screenWidth / 2, 165 + i * 30, 3);
                    Fonts.normalFont.drawString(graphics, (new StringBuffer(String.valueOf(Strings.remainingLabel()))).append(": ").append(remainingTexts[i]).toString(), ((GameCanvas) null).screenWidth / 2, 180 + i * 30, 3);
                }

            }
        }
        // Removes all translation so BaseScreen.paint draws in plain screen coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        super.paint(graphics);
    }

    public final void onEnter(BaseScreen previousScreen)
    {
        super.onEnter(previousScreen);
        if(mode == 0)
        {
            // List mode binds Select to ItemOpenAction; tapping the already selected row runs the
            // same action from handleInput.
            selectCommand = new MenuItem(Strings.selectLabel(), new ItemOpenAction(this));
            backCommand = new MenuItem(Strings.backLabel(), new FromMenuCommand(this));
            menuCommand = new MenuItem("Menu", new MainMenuBuilder(this));
        }
        if(mode == 1)
        {
            // Detail mode asks again for detailItem's icon and routes Back through BackAction3,
            // which checks refreshNeeded.
            NetSender.getInstance().requestIcon(detailItem.id);
            menuCommand = new MenuItem("Menu", new OptionsMenuBuilder(this));
            backCommand = new MenuItem(Strings.backLabel(), new BackAction3(this));
        }
        if(mode == 1)
        {
            // Countdown arrays are sized from effectDurations, while paint walks effectNames, so
            // detailItem needs both of equal length.
            startTimes = new long[detailItem.effectDurations.length];
            expireTimes = new long[detailItem.effectDurations.length];
            remainingTexts = new String[detailItem.effectDurations.length];
            for(int idx = 0; idx < detailItem.effectDurations.length; idx++)
            {
                startTimes[idx] = System.currentTimeMillis();
                // Expiry is an absolute second count, now in seconds plus the effect's duration;
                // paint overwrites startTimes with the current second on each frame.
                expireTimes[idx] = System.currentTimeMillis() / 1000L + (long)detailItem.effectDurations[idx];
            }
            // Content ends at 165 px plus 30 per effect; subtracting the visible height gives the
            // limit, e.g. 3 effects and 200 px visible give 55, and a negative result becomes 0.
            maxScroll = 165 + detailItem.effectNames.length * 30 - (((GameCanvas) null).screenHeight - footerHeight - 25);
            if(maxScroll < 0)
                maxScroll = 0;
        } else
        {
            // List mode always restarts at the first entry; scrollOffset is left as is, so the
            // view eases back to the top.
            selectedIndex = 0;
            scrollTarget = 0;
        }
    }

    public final void handleInput()
    {
        super.handleInput();
        if(mode == 1)
        {
            // Key slot 8 held moves the view 20 px forward per frame and slot 2 moves it back,
            // clamped to 0..maxScroll.
            if(((GameCanvas) null).keysHeld[8])
            {
                PrintStream out = System.out;
                new StringBuffer("[dh] cmyLim= ").append(maxScroll);
                scrollTarget += 20;
                if(scrollTarget > maxScroll)
                    scrollTarget = maxScroll;
            }
            if(((GameCanvas) null).keysHeld[2])
            {
                scrollTarget -= 20;
                if(scrollTarget < 0)
                    scrollTarget = 0;
            }
            // A drag sets the target to the offset captured on its first frame plus the pointer's
            // distance from its press point; dragging 30 px down from offset 40 targets 70.
            if(((GameCanvas) null).pointerDragging)
            {
                if(!scrollSaved)
                {
                    savedScroll = scrollOffset;
                    scrollSaved = true;
                }
                int dragDelta = ((GameCanvas) null).pointerY - ((GameCanvas) null).pointerStartY;
                scrollTarget = savedScroll + dragDelta;
                if(scrollTarget < 0)
                    scrollTarget = 0;
                if(scrollTarget > maxScroll)
                    scrollTarget = maxScroll;

            }
            // Release re-arms capture for the next drag.
            if(GameCanvas.pointerReleased)
                scrollSaved = false;
        }
        if(mode == 0)
        {
            // An empty list ignores all list input, keeping the wrap and tap arithmetic away from
            // size 0.
            if(items.size() <= 0)
                return;
            boolean selectionChanged = false;
            // Pressed flags are cleared on use, so one press moves one row; the index wraps
            // between last and first and both marquees restart.
            if(((GameCanvas) null).keysPressed[8])
            {
                ((GameCanvas) null).keysPressed[8] = false;
                selectedIndex++;
                if(selectedIndex == items.size())
                    selectedIndex = 0;
                titleScroll.offset = 0;
                subtitleScroll.offset = 0;
                selectionChanged = true;

            }
            else if(((GameCanvas) null).keysPressed[2])
            {
                ((GameCanvas) null).keysPressed[2] = false;
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = items.size() - 1;
                titleScroll.offset = 0;
                subtitleScroll.offset = 0;
                selectionChanged = true;
            }
            if(selectionChanged)
            {
                // Puts the selected row at the bottom of the visible area, e.g. index 7 with 200
                // px visible gives 150, clamped to maxScroll and then to 0. Wrapping to the first
                // or last row jumps scrollOffset instead of easing across the whole list.
                scrollTarget = selectedIndex * 50 - (((GameCanvas) null).viewHeight - 2 * BaseScreen.headerHeight);
                if(scrollTarget > maxScroll)
                    scrollTarget = maxScroll;
                if(scrollTarget < 0)
                    scrollTarget = 0;
                if(selectedIndex == items.size() - 1 || selectedIndex == 0)
                    scrollOffset = scrollTarget;
            }
            // Same drag handling as detail mode, using the shared saved offset.
            if(GameCanvas.pointerDragging)
            {
                if(!scrollSaved)
                {
                    savedScroll = scrollOffset;
                    scrollSaved = true;
                }
                int dragDelta = ((GameCanvas) null).pointerY - ((GameCanvas) null).pointerStartY;
                scrollTarget = savedScroll + dragDelta;
                if(scrollTarget < 0)
                    scrollTarget = 0;
                if(scrollTarget > maxScroll)
                    scrollTarget = maxScroll;
            }
            // On release, a press inside the list area that moved under 10 px counts as a tap. The
            // row comes from the press point plus scrollTarget in 50 px steps; tapping the row
            // already selected runs Select, or Menu if there is no Select, and the tapped row then
            // becomes selected, clamped to the list.
            if(GameCanvas.pointerReleased)
            {
                scrollSaved = false;
                int dragDelta = ((GameCanvas) null).pointerY - ((GameCanvas) null).pointerStartY;
                if(((GameCanvas) null).isPointerIn(0, headerHeight, ((GameCanvas) null).screenWidth, ((GameCanvas) null).screenHeight - 2 * headerHeight) && Math.abs(dragDelta) < 10)
                {
                    int offsetY = headerHeight;
                    int index = (scrollTarget + ((GameCanvas) null).pointerStartY - offsetY) / 50;
                    if(index == selectedIndex)
                        if(selectCommand != null)
                            selectCommand.action.execute();
                        else
                        if(menuCommand != null)
                            menuCommand.action.execute();
                    selectedIndex = index;
                    if(selectedIndex < 0)
                        selectedIndex = 0;
                    if(selectedIndex >= items.size())
                        selectedIndex = items.size() - 1;
                }
            }
        }
    }

    /**
     * One frame of animation: the background first, then one easing step of the scroll.
     */
    public final void tick()
    {
        ScrollBackground.update();
        updateScroll();
    }

    public static void cinitclone() {}

    /**
     * Drops the shared screens and flags; listScreen and detailScreen must be assigned again
     * before anything reads them.
     */
    public static void clears() {
        listScreen = null;
        detailScreen = null;
        loaded = false;
        refreshNeeded = false;
    }

    /**
     * On class load, registers the class with Static under its id and runs cinitclone.
     */
    static 
    {
        Static.regClass(55);
        cinitclone();
    }

}
