/*
 * Static drawing and data helpers: a direction vector built on an integer square root, clipped
 * drawing of strings, rectangles, image regions and digit sprites, loading images and
 * comma-separated tables of shorts from resources, random ranges, searches, word wrapping, and
 * text revealed one character at a time. Most drawing helpers set a clip for their own work and
 * then reset it to the full screen size from GameConfig, while drawClippedString leaves its clip
 * set. drawRevealingText keeps its progress in the static revealCount and timestamps, so every
 * caller shares that progress.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.logic.GameConfig;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * Number of characters drawRevealingText shows; nothing here resets it, so a new text
     * continues from the old count unless the caller sets it.
     */
    public static int revealCount = 1;
    private static long currentTime = 0L;
    private static long lastUpdateTime = 0L;
    private static int revealInterval = 200;
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Returns a step of length about speed from (fromX, fromY) toward (toX, toY): from (0,0) to
     * (3,4) at speed 10 the distance is 5, the unit vector is (60000, 80000) in 1/100000 units,
     * and the result is (6, 8). Equal points give (0, 0).
     */
    public static final int[] computeDirection(int speed, int fromX, int fromY, int toX, int toY) {
        int diffX = fromX - toX;
        int diffY = fromY - toY;

        int[] result = new int[2];

        // integer square root of the squared distance
        int distance = 0;
        // The squared distance overflows int once a coordinate difference passes about 46340.
        int remainder = diffX * diffX + diffY * diffY;
        int bitmask = 0x40000000;
        // Bit-by-bit square root: bitmask starts at the highest even bit and moves down two bits
        // per step, leaving floor(sqrt(remainder)) in distance.
        while (bitmask != 0) {
            int test = distance + bitmask;
            distance >>= 1;
            if (test <= remainder) {
                remainder -= test;
                distance += bitmask;
            }
            bitmask >>= 2;
        }

        if (distance != 0) {
            result[0] = (toX - fromX) * 100000 / distance;
            result[1] = (toY - fromY) * 100000 / distance;
        }

        // Each component lies within ±100000, so speed times a component stays within int only
        // while |speed| is at most 21474; the division truncates toward zero.
        result[0] = speed * result[0] / 100000;
        result[1] = speed * result[1] / 100000;
        return result;
    }

    public static void drawClippedString(Graphics g, String text, int x, int y, int flags, int color, int clipX, int clipY, int clipW, int clipH) {
        // The clip stays set after return, and the text is always anchored TOP|LEFT.
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * An empty array gives true.
     */
    public static boolean allTrue(boolean[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (!arr[i]) return false;
        }
        return true;
    }

    /**
     * Border i is inset by i pixels on every side, so the colors nest from the outside in; with w
     * 10, border 1 is drawRect(2, y+1, 7, h-3), covering 8 pixels across. The left edge is fixed
     * at x 1.
     */
    public static void drawBorderedRect(Graphics g, int ignored, int y, int w, int h, int fillColor, int[] borderColors) {
        g.setClip(1, y, w, h);
        g.setColor(fillColor);
        g.fillRect(1, y, w, h);
        for (int i = 0; i < borderColors.length; i++) {
            g.setColor(borderColors[i]);
            g.drawRect(1 + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1));
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Returns null when the image cannot be created; the stack trace is printed and the exception
     * is not passed on.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public static short[][] loadShortTable(String path) {
        short[][] result = null;
        StringBuffer sbuf = new StringBuffer();
        try {
            // The String class resolves the resource, so path must be absolute. After the two
            // skipped bytes come the row count, the column count, then rows times cols values in
            // row order.
            DataInputStream dis = new DataInputStream("v".getClass().getResourceAsStream(path));
            dis.skip(2L);
            short rows = readShort(sbuf, dis);
            short cols = readShort(sbuf, dis);
            result = new short[rows][cols];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    result[i][j] = readShort(sbuf, dis);
                }
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("\u8bfb\u51fa\u6570\u636e\u6709\u8bef"); // "Error reading data"
        }
        return result;
    }

    /**
     * Reads one value as UTF-16LE characters, low byte first, up to ',' or '\r': the bytes
     * '1',0,'2',0,',',0 give "12" and so 12.
     */
    private static short readShort(StringBuffer sbuf, DataInputStream dis) {
        sbuf.delete(0, sbuf.length());
        try {
            char ch;
            // UTF-16LE text, values separated by ',' or "\r\n"
            while (true) {
                int b1 = dis.read();
                int b2 = dis.read();
                if (b1 == -1 || b2 == -1) {
                    throw new EOFException();
                }
                ch = (char)((b1 & 0xFF) | (b2 << 8));
                if (ch == '\r' || ch == ',') {
                    break;
                }
                sbuf.append(ch);
            }
            if (ch == '\r') {
                // After '\r' the two bytes of the following '\n' are skipped, so the next read
                // starts on the next line.
                dis.skip(2L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("toShort()\u65b9\u6cd5\u51fa\u9519"); // "Error in 'toShort' method"
        }
        // The parse runs even after a read error, so an empty or half-read value makes
        // Short.parseShort throw NumberFormatException.
        return Short.parseShort(sbuf.toString());
    }

    public static int randomRange(int min, int max) {
        // The unsigned shift clears the sign bit, so the remainder is never negative; min 2 and
        // max 5 give r % 4 + 2, within 2 to 5 inclusive. max must be at least min, since max equal
        // to min - 1 divides by zero.
        int r = random.nextInt() >>> 1;
        return r % (max - min + 1) + min;
    }

    public static int indexOf(int[] arr, int value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) return i;
        }
        return -1;
    }

    /**
     * Every element must be an Integer, or the cast throws ClassCastException.
     */
    public static int indexOfInList(ObjectList list, int value) {
        for (int i = 0; i < list.size(); i++) {
            if (((Integer)list.get(i)).intValue() == value) return i;
        }
        return -1;
    }

    public static void drawNumber(Graphics g, Image img, int[][] frameDefs, int num, int x, int y, int spacing) {
        StringBuffer sbuf = new StringBuffer(Integer.toString(num));
        for (int i  = 0; i < sbuf.length(); i++) {
            // The digit sheet holds 1 to 9 in frames 0 to 8 and 0 in frame 9: '0' maps to 9, '9'
            // to 8 and 1 to 8 to digit - 1, so 305 draws frames 2, 9, 4. A minus sign would give
            // index -3, so num must not be negative.
            int digit = sbuf.charAt(i) - '0';
            if (digit == 0) digit = 9;
            else if (digit == 9) digit = 8;
            else if (digit > 0 && digit != 9) digit = (digit + 9) % 9 - 1;
            drawSprite(g, img, frameDefs, digit, x, y, 0);
            x += spacing;
        }
    }

    public static void drawSprite(Graphics g, Image img, int[][] frameDefs, int index, int x, int y, int flags) {
        if (frameDefs == null) return;
        // Each frameDefs row is x, y, width and height of a region in img; the image is shifted so
        // that region lands at (x, y) under a clip of its size.
        int regionX = frameDefs[index][0];
        int regionY = frameDefs[index][1];
        int regionW = frameDefs[index][2];
        int regionH = frameDefs[index][3];
        if (img != null) {
            g.setClip(x, y, regionW, regionH);
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(img, x - regionX, y - regionY, Graphics.TOP | Graphics.LEFT, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    /**
     * Greedy wrap by pixel width: characters join the line while the running width stays within
     * maxWidth, the one that overflows starts the next line, and '\n' ends a line without being
     * kept. With maxWidth 10 and 4-pixel characters, "abcd" gives "ab" and "cd". Null text gives
     * null, empty text an empty list.
     */
    public static ObjectList wrapText(Font font, String text, int maxWidth) {
        if (text == null) return null;
        ObjectList lines = new ObjectList();
        char[] chars = text.toCharArray();
        StringBuffer lineBuf = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            lineWidth += font.charWidth(chars[i]);
            if (lineWidth <= maxWidth && chars[i] != '\n') {
                lineBuf.append(chars[i]);
            } else {
                lines.add(lineBuf.toString());
                lineBuf = new StringBuffer();
                lineWidth = font.charWidth(chars[i]);
                if (chars[i] != '\n') {
                    lineBuf.append(chars[i]);
                }
            }
        }
        if (lineBuf.length() > 0) {
            lines.add(lineBuf.toString());
        }
        return lines;
    }

    /**
     * Draws the first revealCount characters of text with g's current font but measures with font,
     * so g should be set to that font. text must hold at least revealCount characters.
     */
    public static void drawRevealingText(Graphics g, int a, int b, Font font, String text, int startX, int startY, int maxWidth) {
        currentTime = System.currentTimeMillis();
        int x = startX;
        int y = startY;
        int charWidth = 0;
        int lineWidth = 0;
        for (int i = 0; i < revealCount; i++) {
            char ch = text.charAt(i);
            // lineWidth adds the previous character's width, so a character is still drawn on a
            // line while the ones before it fit, even if it runs past maxWidth.
            lineWidth += charWidth;
            if (ch == '\n') {
                x = startX;
                lineWidth = 0;
                charWidth = 0;
                y += font.getHeight();
            }
            if (ch == '\r') {
                x += charWidth;
            }
            if (lineWidth > maxWidth) {
                x = startX;
                y += font.getHeight();
                lineWidth = 0;
                charWidth = 0;
                // The character is drawn on the next pass on the new line; charWidth is 0 there,
                // so lineWidth stays 0 and the retry cannot repeat.
                i--; // retry same character at new position
            } else {
                g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
                charWidth = font.charWidth(ch);
                x += charWidth;
            }
        }
        // One more character is revealed at most every 100 ms and only when this is called;
        // revealCount never passes text.length().
        if (currentTime - lastUpdateTime >= 100L) {
            revealCount++;
            lastUpdateTime = System.currentTimeMillis();
            if (revealCount > text.length()) {
                revealCount = text.length();
            }
        }
    }
}
