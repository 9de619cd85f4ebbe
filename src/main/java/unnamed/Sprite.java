/*
 * Loads a sprite resource from a binary stream into public tables that other code reads when
 * drawing: images, frame rectangles, per-frame data and parts, and animations. load fills every
 * table in one pass, in the stream's fixed order, and release drops them again. Width and height
 * are set only by the constructors. xorDigits is a standalone static helper that turns a string
 * into a run of four-digit numbers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Sprite {
    private InputStream resourceStream;
    public Image[] images;
    private String[] imageNames;
    /**
     * Rows of five shorts each, read in order from the stream.
     */
    public short[][] frameRects;
    /**
     * Rows of eight shorts each; its row count also fixes how many entries frameParts gets.
     */
    public short[][] frameData;
    public short[][][] frameParts;//存放每帧中各序列信息
    public short animationCount;
    public short[][][] animations;
    public int width;
    public int height;
    int drawMode;

    /**
     * The third argument is ignored, so this behaves like the two-argument constructor.
     */
    public Sprite(int width, int height, int unused) {
        this.width = width;
        this.height = height;
    }

    public Sprite(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Sprite() {
    }

    /**
     * Clears the loaded tables and images but keeps width, height and animationCount, so load must
     * run again before the tables are read.
     */
    public final void release() {
        this.images = null;
        this.frameData = null;
        this.imageNames = null;
        this.frameParts = null;
        this.frameRects = null;
        this.animations = null;
    }

    // XORs each char with the repeating key and writes each result as four digits
    public static String xorDigits(String source, String decryptionKey) {
        char[] key = decryptionKey.toCharArray();
        char[] data = source.toCharArray();
        int[] code = new int[data.length];
        // The key index wraps to zero, so a three-char key is applied to chars 0, 1, 2, 0, 1 and
        // so on.
        int keyIndex = 0;
        String result = "";
        String printInt = "";
        int j;
        for (j = 0; j < data.length; ++j) {
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
            // For example, 'A' (65) with key char 'B' (66) gives 3.
            code[j] = data[j] ^ key[keyIndex];
            ++keyIndex;
        }
        for (j = 0; j < data.length; ++j) {
            // Values are zero-padded to four digits, so 3 becomes 0003 and 250 becomes 0250.
            if (code[j] < 10) {
                printInt = "000" + code[j];
            } else if (code[j] < 100) {
                printInt = "00" + code[j];
            } else if (code[j] < 1000) {
                printInt = "0" + code[j];
            }
            result = result + printInt;
        }
        return result;
    }

    public final void load(String fileStr) {
        // A name such as hero becomes the classpath resource /res/hero.sprite.
        String path = "/res/" + fileStr + ".sprite";
        this.resourceStream = this.getClass().getResourceAsStream(path);
        DataInputStream dataStream = new DataInputStream(this.resourceStream);
        try {
            // The stream starts with an image count, then one UTF name per image; the names are
            // kept in imageNames while images are created from them.
            short imageCount = dataStream.readShort();
            this.images = new Image[imageCount];
            this.imageNames = new String[imageCount];
            for (int row = 0; row < imageCount; ++row) {
                this.imageNames[row] = dataStream.readUTF();
                // A few named sprites take some rows from shared image files in other folders
                // instead of their own folder. The row index decides which image is substituted,
                // and every other row loads /res/<name>/<image name>.
                if (fileStr.equals("soldier6")) {
                    if (row == 2) {
                        this.images[row] = Image.createImage("/res/soldier1/soldier1.png");
                    } else {
                        this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                    }
                } else if (fileStr.equals("soldier7")) {
                    if (row == 0) {
                        this.images[row] = Image.createImage("/res/soldier3/public.png");
                    } else if (row == 2) {
                        this.images[row] = Image.createImage("/res/soldier6/horse.png");
                    } else {
                        this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                    }
                } else {
                    if (fileStr.equals("middleship")) {
                        if (row == 2) {
                            this.images[row] = Image.createImage("/res/boss2/death-light.png");
                        } else {
                            this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                        }
                    } else if (fileStr.equals("train")) {
                        if (row == 1) {
                            this.images[row] = Image.createImage("/res/boss2/death-light.png");
                        } else {
                            this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                        }
                    } else if (fileStr.equals("npc4")) {
                        if (row == 1) {
                            this.images[row] = Image.createImage("/res/npc3/flag.png");
                        } else {
                            this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                        }
                    } else if (fileStr.equals("fish")) {
                        if (row == 1) {
                            this.images[row] = Image.createImage("/res/boss2/death-light.png");
                        } else {
                            this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                        }
                    } else if (fileStr.equals("paolou")) {
                        if (row == 1) {
                            this.images[row] = Image.createImage("/res/soldier3/public.png");
                        } else if (row == 2) {
                            this.images[row] = Image.createImage("/res/middleship/fa-she.png");//paolou的發射
                        } else if (row == 3) {
                            this.images[row] = Image.createImage("/res/boss2/death-light.png");
                        } else {
                            this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                        }
                    } else if (fileStr.equals("baoza")) {
                        if (row == 0) {
                            this.images[row] = Image.createImage("/res/yanti/death-light2.png");
                        } else {
                            this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                        }
                    } else {
                        this.images[row] = Image.createImage("/res/" + fileStr + "/" + this.imageNames[row]);
                    }
                }
            }
            // Frame rectangles come next: a count, then five shorts per rectangle.
            this.frameRects = new short[dataStream.readShort()][5];
            for (int rect = 0; rect < this.frameRects.length; ++rect) {
                for (int value = 0; value < 5; ++value) {
                    this.frameRects[rect][value] = dataStream.readShort();
                }
            }
            this.frameData = new short[dataStream.readShort()][8];
            for (int frame = 0; frame < this.frameData.length; ++frame) {
                // frameData[0] is only read inside the loop, which runs only when at least one row
                // exists, so a zero count reads nothing here.
                for (int value = 0; value < this.frameData[0].length; ++value) {
                    this.frameData[frame][value] = dataStream.readShort();
                }
            }
            // Parts are read once per frame, in frameData's order. Each frame gives its own part
            // count, then seven shorts per part, so frames may hold different numbers of parts.
            this.frameParts = new short[this.frameData.length][][];
            for (int frame = 0; frame < this.frameParts.length; ++frame) {
                short partsInFrame = dataStream.readShort();
                this.frameParts[frame] = new short[partsInFrame][7];
                for (int part = 0; part < partsInFrame; ++part) {
                    for (int value = 0; value < this.frameParts[frame][part].length; ++value) {
                        this.frameParts[frame][part][value] = dataStream.readShort();
                    }
                }
            }
            // This gives the number of animations that follow. Each is a short frame count,
            // then two shorts per frame, the second being the frame id.
            this.animationCount = dataStream.readShort();
            this.animations = new short[this.animationCount][][];
            for (int box = 0; box < this.animationCount; ++box) {
                short pointCount = dataStream.readShort();
                // Each animation row is sized from its own count; a count of 3 gives a 3-by-2
                // array.
                this.animations[box] = new short[pointCount][2];
                for (int point = 0; point < pointCount; ++point) {
                    for (int value = 0; value < 2; ++value) {
                        this.animations[box][point][value] = dataStream.readShort();
                    }
                }
            }
            // Both streams are closed only after the whole resource has been read.
            dataStream.close();
            this.resourceStream.close();
        } catch (IOException e) {
            // A read error is printed and swallowed. Tables read so far stay filled, and later
            // tables keep their previous values.
            e.printStackTrace();
        }
    }
}
