/*
 * Loads a paletted sprite sheet from a resource and turns its frames into ARGB images when asked.
 * load reads a header, 4444 palettes, the pixel bytes and per-frame offsets; frames are either all
 * one size with one palette index per byte, or of varying sizes and run-length encoded. drawFrame
 * decodes a frame with the current palette into an int buffer, makes an RGB image, keeps it in a
 * small ring cache and draws it with the given transform. drawWidth, drawHeight and the buffers
 * are static and shared by all instances, so setFrame must run right before each decode.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PaletteSprite {
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    /**
     * Reused for frames of up to 2048 pixels; larger frames get their own array in decodeFrame.
     */
    private static int[] pixelBuffer = new int[2048];
    private static int[] decodeBuffer;
    private byte[] pixelData;
    private int[] frameOffsets;
    private int[][] palettes;
    private int currentPalette = -1;
    private Image[] frameImages;
    private int[] cacheSlots;
    private int cacheCursor;
    private int cacheSize;
    private int flags;
    private int bitDepth;
    private int pixelMask;
    private byte[] frameSizes;
    private static int drawWidth;
    private static int drawHeight;

    public final void load(String path) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            readHeader(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    private void readHeader(DataInputStream stream) {
        try {
            flags = StageLoader.readIntValue(stream);
            try {
                // Bit 0x400 marks fixed-size frames with width, height and count in the header;
                // otherwise only a bit depth is read here.
                if ((flags & 0x400) != 0) {
                    frameWidth = StageLoader.readSignedByte(stream) & 0xff;
                    frameHeight = StageLoader.readSignedByte(stream) & 0xff;
                    frameCount = StageLoader.readUnsignedShortLE(stream);
                } else {
                    bitDepth = StageLoader.readSignedByte(stream) & 0xff;
                    // Shift binds looser than subtraction, so this is 255 >> (8 - bitDepth):
                    // bitDepth 4 gives mask 15.
                    pixelMask = 255 >> 8 - bitDepth;
                }
                int dataLength = StageLoader.readIntValue(stream);
                palettes = new int[StageLoader.readSignedByte(stream) & 0xff][];
                int width = StageLoader.readSignedByte(stream) & 0xff;
                int i = 0;
                while (i < palettes.length) {
                    palettes[i] = new int[width];
                    int k = 0;
                    while (k < width) {
                        // expand 4444 ARGB to 8888 ARGB
                        int colorVal = StageLoader.readUnsignedShortLE(stream);
                        // Each 4-bit channel times 0x11 repeats its nibble, so 0xF80C becomes
                        // 0xFF8800CC.
                        palettes[i][k] = ((colorVal & 0xF000) >>> 12) * 0x11000000 & 0xFF000000
                            | ((colorVal & 0xF00) >>> 8) * 0x110000 & 0xFF0000
                            | ((colorVal & 0xF0) >>> 4) * 0x1100 & 0xFF00
                            |  (colorVal & 0x0F) * 17;
                        k++;
                    }
                    i++;
                }
                pixelData = new byte[dataLength];
                StageLoader.readBytes(stream, pixelData, 0, dataLength);
            } catch (Exception e) {}
            System.gc();
            // Bit 0x80000 adds a frame count and a width and height byte pair per frame, which
            // setFrame reads.
            if ((flags & 0x80000) != 0) {
                frameCount = StageLoader.readUnsignedShortLE(stream);
                frameSizes = new byte[frameCount << 1];
                StageLoader.readBytes(stream, frameSizes, 0, frameSizes.length);
            }
            frameOffsets = new int[frameCount];
            int offset = 0;
            // Offsets add up frame lengths: width times height bytes for fixed-size frames,
            // otherwise a stored length per frame, one byte or, with bit 0x200000, a short.
            for (int frame = 0; frame < frameCount; frame++) {
                frameOffsets[frame] = offset;
                if ((flags & 0x400) != 0) {
                    offset += frameWidth * frameHeight;
                } else if ((flags & 0x200000) == 0) {
                    offset += StageLoader.readSignedByte(stream) & 0xff;
                } else {
                    offset += StageLoader.readShortValue(stream);
                }
            }
            // currentPalette leaves -1 only when the whole header was read, and drawFrame draws
            // nothing until then.
            currentPalette = 0;
        } catch (Exception e) {}
        System.gc();
    }

    private void setFrame(int frame) {
        if ((flags & 0x400) != 0)  // FLAG_FIXED_SIZE
        {
            drawWidth = frameWidth;
            drawHeight = frameHeight;
        }
        else
        {
            // Frame n's size is at bytes 2n and 2n+1 of frameSizes, read unsigned so each reaches
            // 255.
            int offset = frame << 1;
            drawWidth = frameSizes[offset] & 0xFF;
            drawHeight = frameSizes[offset + 1] & 0xFF;
        }
    }

    public final void release() {
        pixelData = null;
        frameOffsets = null;
        palettes = null;
    }

    private void decodeFrame(int frame, int pixelCount) {
        int n = pixelCount;

        if (n > 2048)
            decodeBuffer = new int[n];
        else
            decodeBuffer = pixelBuffer;

        int i = 0;
        int[] args = palettes[currentPalette];
        int offset = frameOffsets[frame];

        try {
            if ((flags & 0x400) != 0) { // FLAG_FIXED_SIZE
                for (--i, --offset; ++i < n;) {
                    decodeBuffer[i] = args[pixelData[++offset] & 0xFF];
                }
            } else {
                // run-length encoded: high bits hold the run length, low bits the palette index
                while (i < n) {
                    // Each byte holds the run length minus one above the low bitDepth bits and the
                    // palette index in them: with bitDepth 4, 0x3A writes palette entry 10 four
                    // times.
                    int count = ((pixelData[offset] & 0xFF) >> bitDepth) + 1;
                    int c = args[pixelData[offset++] & pixelMask];
                    while (--count >= 0)
                        decodeBuffer[i++] = c;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Builds images for every frame with palette 0 into the first frameCount slots, only while
     * frameImages is still null.
     */
    public final void createImages(int frame, int palette) {
        try {
            if (frameImages == null) {
                // One slot per frame per palette, at frame + frameCount * palette, the layout
                // drawFrame indexes.
                frameImages = new Image[palettes.length * frameCount];
                currentPalette = 0;
                for (int i = 0; i < frameCount; i++) {
                    setFrame(i);
                    if (drawWidth > 0 && drawHeight > 0) {
                        decodeFrame(i, drawWidth * drawHeight);
                        frameImages[i] = Image.createRGBImage(decodeBuffer, drawWidth, drawHeight, true);
                    }
                }
            }
        } catch (Exception e) {}
    }

    public final void drawFrame(Graphics graphics, int frame, int x, int y, int transform) {
        if (frame >= frameCount || currentPalette < 0) {
            return;
        }
        setFrame(frame);
        if (drawWidth <= 0 || drawHeight <= 0) {
            return;
        }
        int index = frame + frameCount * currentPalette;
        if (frameImages[index] == null) {
            // A negative slot marks it empty; otherwise the image it names is dropped, so at most
            // cacheSize images made here stay cached. Images from createImages are not in the ring
            // and stay.
            if (cacheSlots[cacheCursor] >= 0) {
                frameImages[cacheSlots[cacheCursor] >> 16] = null;
            }
            // The image index sits in the upper 16 bits: index 5 is stored as 5 << 16 plus 256,
            // 327936, and >> 16 recovers 5.
            cacheSlots[cacheCursor] = index << 16;
            cacheSlots[cacheCursor] += 256;
            cacheCursor = (cacheCursor + 1) % cacheSize;
            // index % frameCount is frame again, since index is frame plus a multiple of
            // frameCount.
            decodeFrame(index % frameCount, drawWidth * drawHeight);
            frameImages[index] = Image.createRGBImage(decodeBuffer, drawWidth, drawHeight, true);
        }
        graphics.drawRegion(frameImages[index], 0, 0, drawWidth, drawHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
        // Clears the static reference after drawing, so a large frame's own buffer is not held;
        // the next decode assigns it again.
        decodeBuffer = null;
    }
}
