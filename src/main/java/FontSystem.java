/*
 * Loads the game's strings from a resource and draws them in one small bold proportional font.
 * init reads the resource byte by byte, splits it at newlines and drops carriage returns, so
 * strings[N] holds line N. drawGlyph and glyphWidth look a string up by that index and pass it on
 * to drawText and textWidth. Widths ignore the font id because a single Font is shared, and the id
 * only picks the colour.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text of the game: the strings resource (line N is string N) drawn with a MIDP font.
public final class FontSystem {
    public static MainMIDlet midlet;
    public static String[] strings = new String[0];
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // font 0 is white, font 1 yellow
    public static final int[] colours = new int[]{0xFFFFFF, 0xFFFF00};

    public static void init(MainMIDlet owner, String resource, boolean unused) throws IOException {
        midlet = owner;
        InputStream stream = owner.getClass().getResourceAsStream(resource);
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        // Each byte becomes one char, so the resource is read as single-byte text and multi-byte
        // characters are not decoded.
        while ((c = stream.read()) != -1) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        // The text after the last newline is kept as a final line, so a file ending in a newline
        // gives a trailing empty string.
        lines.addElement(line.toString());
        stream.close();
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    public static void drawText(String text, int x, int y, int fontId, int unused, Graphics g) {
        // The clip is reset on every call, so text can draw anywhere on screen whatever clip the
        // caller left set.
        g.setClip(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
        g.setFont(font);
        // fontId indexes colours, so only 0 and 1 are in range.
        g.setColor(colours[fontId]);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawGlyph(int id, int fontId, int x, int y, Graphics g) {
        drawText(strings[id], x, y, fontId, 0, g);
    }

    public static int glyphWidth(int id, int fontId) {
        return textWidth(strings[id], fontId, 0);
    }

    public static int textWidth(String text, int fontId, int unused) {
        return font.stringWidth(text);
    }
}
