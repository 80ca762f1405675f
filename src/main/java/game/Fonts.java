/*
 * Builds a fixed set of text styles once, at class load, and exposes them under many static names.
 * Several names point to the same object, so a change to a shared style's object shows through all
 * its aliases. Screens draw through drawString, which turns a small alignment code into lcdui
 * anchor bits, paints in the style's colour and then restores the caller's colour. wrap and
 * wrapLine split text into lines that fit a pixel width.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: an lcdui Font and a colour. The static fields are the styles the screens draw with.
 * Alignment in drawString: 0 left, 1 right, 2 centred, 3 centred on both axes; a larger value is
 * read as lcdui anchor bits (HCENTER, RIGHT, VCENTER, BOTTOM).
 */
public final class Fonts {

    public static Fonts badgeFont;
    public static Fonts base;
    public static Fonts body;
    public static Fonts bodyFont;
    public static Fonts bold;
    public static Fonts boldFont;
    public static Fonts bubbleFont;
    public static Fonts damageFont;
    public static Fonts detailFont;
    public static Fonts digits;
    public static Fonts emphasis;
    public static Fonts font;
    public static Fonts green;
    public static Fonts header;
    public static Fonts headerFont;
    public static Fonts hpFont;
    public static Fonts infoFont;
    public static Fonts instance;
    public static Fonts labelFont;
    public static Fonts large;
    public static Fonts mainFont;
    public static Fonts menu;
    public static Fonts menuFont;
    public static Fonts mirroredFont;
    public static Fonts nameFont;
    public static Fonts normal;
    public static Fonts normalFont;
    public static Fonts plain;
    public static Fonts red;
    public static Fonts regular;
    public static Fonts small;
    public static Fonts smallFont;
    public static Fonts stackFont;
    public static Fonts team1;
    public static Fonts team2;
    public static Fonts teamFont;
    public static Fonts text;
    public static Fonts textFont;
    public static Fonts tiny;
    public static Fonts title;
    public static Fonts titleFont;
    public static Fonts toastFont;
    public static Fonts wrapFont;

    private final Font lcdFont;

    private final int color;

    static {
        // Registers the class with Static as index 3 before the styles exist; clears leaves them
        // in place.
        Static.regClass(3);
        cinitclone();
    }

    public Fonts(Font lcdFont, int color) {
        this.lcdFont = lcdFont;
        this.color = color;
    }

    /**
     * Each alias copies the reference at this point, so assigning a new object to regular later
     * would not move normal, menu and the rest with it. Font.getFont gives device system fonts, so
     * pixel sizes vary by handset.
     */
    public static void cinitclone() {
        Font plainMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font boldMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font plainSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font boldSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        regular = new Fonts(plainMedium, 0x000000);
        normal = regular;
        normalFont = regular;
        font = regular;
        instance = regular;
        plain = regular;
        text = regular;
        textFont = regular;
        body = regular;
        bodyFont = regular;
        mainFont = regular;
        menu = regular;
        menuFont = regular;
        labelFont = regular;
        infoFont = regular;
        detailFont = regular;
        nameFont = regular;
        wrapFont = regular;
        bubbleFont = regular;
        toastFont = regular;
        stackFont = regular;
        base = regular;

        bold = new Fonts(boldMedium, 0x000000);
        boldFont = bold;
        emphasis = bold;
        // This is a separate object from bold, with the same face but white text, so header and
        // headerFont follow title.
        title = new Fonts(boldMedium, 0xFFFFFF);
        titleFont = title;
        header = title;
        headerFont = title;
        large = new Fonts(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xFFFFFF);

        small = new Fonts(plainSmall, 0x000000);
        smallFont = small;
        tiny = small;
        digits = new Fonts(boldSmall, 0xFFFFFF);
        hpFont = digits;
        damageFont = new Fonts(boldSmall, 0xFF0000);
        badgeFont = digits;

        green = new Fonts(boldSmall, 0x00A000);
        red = new Fonts(boldSmall, 0xFF0000);
        teamFont = new Fonts(plainSmall, 0x0000C0);
        mirroredFont = new Fonts(plainMedium, 0xC00000);
        team1 = new Fonts(boldSmall, 0xC00000);
        team2 = new Fonts(boldSmall, 0x0000C0);
    }

    public static void clears() {
    }

    public final void drawString(Graphics g, String s, int x, int y, int align) {
        if (s == null) {
            return;
        }
        int anchor;
        if (align == 0) {
            anchor = Graphics.LEFT | Graphics.TOP;
        } else if (align == 1) {
            anchor = Graphics.RIGHT | Graphics.TOP;
        } else if (align == 2) {
            anchor = Graphics.HCENTER | Graphics.TOP;
        } else if (align == 3) {
            // Moves the top up by half the font height so that y becomes the text's vertical
            // middle. For example, a 16 px font drawn at y 100 has its top at 92.
            anchor = Graphics.HCENTER | Graphics.TOP;
            y -= lcdFont.getHeight() / 2;
        } else {
            // Other values are read as anchor bits, horizontal in the order HCENTER, RIGHT, LEFT
            // and vertical in the order VCENTER, BOTTOM, BASELINE, TOP. lcdui HCENTER is 1 and
            // VCENTER is 2, so either one passed alone is taken as code 1 or 2 above; only a
            // combination such as HCENTER|TOP (17) reaches here.
            if ((align & Graphics.HCENTER) != 0) {
                anchor = Graphics.HCENTER;
            } else if ((align & Graphics.RIGHT) != 0) {
                anchor = Graphics.RIGHT;
            } else {
                anchor = Graphics.LEFT;
            }
            if ((align & Graphics.VCENTER) != 0) {
                // lcdui drawString does not accept VCENTER for text, so it is emulated with TOP
                // and a half-height shift.
                y -= lcdFont.getHeight() / 2;
                anchor |= Graphics.TOP;
            } else if ((align & Graphics.BOTTOM) != 0) {
                anchor |= Graphics.BOTTOM;
            } else if ((align & Graphics.BASELINE) != 0) {
                anchor |= Graphics.BASELINE;
            } else {
                anchor |= Graphics.TOP;
            }
        }
        g.setFont(lcdFont);
        // The text's colour is the font's own; the caller's colour stays set for what it draws
        // next (ShopScreen fills its info box in the colour it set before drawing the money).
        int callerColor = g.getColor();
        g.setColor(color);
        g.drawString(s, x, y, anchor);
        g.setColor(callerColor);
    }

    public final int getWidth(String s) {
        // Null counts as zero width, in line with drawString drawing nothing for null.
        return s == null ? 0 : lcdFont.stringWidth(s);
    }

    public final int getHeight() {
        return lcdFont.getHeight();
    }

    /**
     * Splits text into lines no wider than width, breaking at spaces (or inside a word that is
     * wider than a whole line) and at '\n'.
     */
    public final String[] wrap(String s, int width) {
        Vector lines = new Vector();
        if (s == null) {
            s = "";
        }
        int start = 0;
        int len = s.length();
        while (start <= len) {
            int nl = s.indexOf('\n', start);
            int end = nl < 0 ? len : nl;
            String para = s.substring(start, end);
            wrapLine(para, width, lines);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /**
     * Measures from lineStart through character i and, on overflow, cuts at the last space after
     * lineStart, else just before i. With 6 px characters and width 30, "hello world" overflows at
     * the space (36 px) and gives "hello" and "world".
     */
    private void wrapLine(String para, int width, Vector lines) {
        if (para.length() == 0 || lcdFont.stringWidth(para) <= width) {
            lines.addElement(para);
            return;
        }
        int lineStart = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < para.length()) {
            if (para.charAt(i) == ' ') {
                lastSpace = i;
            }
            // Requiring i > lineStart keeps at least one character per line, so a glyph wider than
            // the line still advances the scan.
            if (lcdFont.substringWidth(para, lineStart, i - lineStart + 1) > width && i > lineStart) {
                int cut = lastSpace > lineStart ? lastSpace : i;
                lines.addElement(para.substring(lineStart, cut));
                // A cut at a space drops that space, while a cut inside a word carries character i
                // over to the next line.
                lineStart = (cut == lastSpace) ? cut + 1 : cut;
                lastSpace = -1;
                i = lineStart;
                continue;
            }
            i++;
        }
        if (lineStart < para.length()) {
            lines.addElement(para.substring(lineStart));
        }
    }

    /**
     * Returns s with every occurrence of from replaced by to.
     */
    public static String replace(String s, String from, String to) {
        // An empty from would never advance start, so it returns s as is. Matches do not overlap:
        // replacing "aa" in "aaa" with "b" gives "ba".
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int idx;
        while ((idx = s.indexOf(from, start)) >= 0) {
            sb.append(s.substring(start, idx)).append(to);
            start = idx + from.length();
        }
        sb.append(s.substring(start));
        return sb.toString();
    }
}
