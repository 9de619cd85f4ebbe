/*
 * Holds the tile layers of one chapter and area, draws the part that lies in view, and maps
 * coordinates to tiles. loadLevel reads each layer's size and tile bytes from a packed game
 * resource, and loadSprites loads the tile sprites those bytes index; both must run before draw or
 * any lookup. The layer count and the sprite used per layer are chosen from the current
 * StageLoader.chapter and StageLoader.area. The static offsets act as a camera shared by every
 * caller.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.logic.GameConfig;
import game.logic.GameScreen;

public final class TileMap {
    /**
     * Tile sprites, one per entry in spriteCountGrid; tileFrames picks which one each layer draws
     * with.
     */
    PaletteSprite[] sprites;
    /**
     * Layer counts per [chapter][area]. loadLevel sizes layers from this table, while draw and
     * loadSprites use spriteCountGrid, so both must hold the same values.
     */
    public int[][] spriteCounts = new int[][]{{5},
            {5, 5, 4, 5, 4},
            {3, 3, 3, 3, 3},
            {5, 5, 5, 5, 5},
            {3, 3, 3, 3, 3},
            {5, 5, 4, 5, 4}};
    public static final int TILE_SIZE = 24;
    public static final int TILE_DRAW_OFFSET = 12;
    /**
     * draw starts reading the map at this pixel position, so changing it scrolls the view.
     */
    public static int offsetX = 0;
    public static int offsetY = 40;
    /**
     * Per-layer sizes in tiles; pixelWidths and pixelHeights hold the same sizes times TILE_SIZE.
     */
    public int[] mapWidths;
    public int[] mapHeights;
    public byte[][] tileData;
    public int[] pixelWidths;
    public int[] pixelHeights;
    /**
     * Used only for layer 0 in chapter 4, so that layer can scroll apart from the others.
     */
    public static int bgOffsetX = 0;
    private int[][][] tileFrames;
    /**
     * For each [level][stage], a pair whose first value completes the resource name and whose
     * second picks the entry within it.
     */
    private static int[][][] levelSprites;
    private int[][] spriteCountGrid;

    static {
        // Each pair repeats its own indices, so level 2, stage 3 opens /gamesource/l2 entry 3.
        int[][][] table = new int[6][][];
        int[][] rows = new int[][]{{0, 0}};
        table[0] = rows;
        rows = new int[][]{{1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 4}};
        table[1] = rows;
        rows = new int[][]{{2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}};
        table[2] = rows;
        rows = new int[][]{{3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}};
        table[3] = rows;
        rows = new int[][]{{4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}};
        table[4] = rows;
        rows = new int[][]{{5, 0}, {5, 1}, {5, 2}, {5, 3}, {5, 4}};
        table[5] = rows;
        levelSprites = table;
    }

    /**
     * The level and stage arguments are not used; the constructor only builds the lookup tables.
     */
    public TileMap(int level, int stage) {
        // Sprite index per [chapter][area][layer]. Each row is one shorter than its layer count
        // because the last layer is never drawn.
        int[][][] frames = new int[6][][];
        int[][] rows = new int[1][];
        // Slot 0 is left at Java's default of zero, so each row maps layer i to sprite i, here 0,
        // 1, 2, 3.
        int[] row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[0] = row;
        frames[0] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[0] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[1] = row;
        row = new int[3];
        row[1] = 1;
        row[2] = 2;
        rows[2] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[3] = row;
        row = new int[3];
        row[1] = 1;
        row[2] = 2;
        rows[4] = row;
        frames[1] = rows;
        rows = new int[5][];
        row = new int[2];
        row[1] = 1;
        rows[0] = row;
        row = new int[2];
        row[1] = 1;
        rows[1] = row;
        row = new int[2];
        row[1] = 1;
        rows[2] = row;
        row = new int[2];
        row[1] = 1;
        rows[3] = row;
        row = new int[2];
        row[1] = 1;
        rows[4] = row;
        frames[2] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[0] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[1] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[2] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[3] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[4] = row;
        frames[3] = rows;
        rows = new int[5][];
        row = new int[2];
        row[1] = 1;
        rows[0] = row;
        row = new int[2];
        row[1] = 1;
        rows[1] = row;
        row = new int[2];
        row[1] = 1;
        rows[2] = row;
        row = new int[2];
        row[1] = 1;
        rows[3] = row;
        row = new int[2];
        row[1] = 1;
        rows[4] = row;
        frames[4] = rows;
        rows = new int[5][];
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[0] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[1] = row;
        row = new int[3];
        row[1] = 1;
        row[2] = 2;
        rows[2] = row;
        row = new int[4];
        row[1] = 1;
        row[2] = 2;
        row[3] = 3;
        rows[3] = row;
        row = new int[3];
        row[1] = 1;
        row[2] = 2;
        rows[4] = row;
        frames[5] = rows;
        this.tileFrames = frames;
        this.spriteCountGrid = new int[][]{{5},
                {5, 5, 4, 5, 4},
                {3, 3, 3, 3, 3},
                {5, 5, 5, 5, 5},
                {3, 3, 3, 3, 3},
                {5, 5, 4, 5, 4}};
    }

    /**
     * Draws layers from firstLayer up to but not including lastLayer, for the tiles covering the
     * view whose top-left pixel is (x, y).
     */
    private void drawLayer(Graphics g, int x, int y, int firstLayer, int lastLayer) {
        int startCol = x / TILE_SIZE;
        int startRow = y / TILE_SIZE;
        // One extra column and row cover the partly shown tile at each edge; with a view 240 wide,
        // x = 50 gives columns 2 through 13.
        int endCol = startCol + GameConfig.viewWidth / TILE_SIZE + 1;
        int endRow = startRow + GameConfig.viewHeight / TILE_SIZE + 1;
        if (startCol < 0) {
            startCol = 0;
        }

        if (startRow < 0) {
            startRow = 0;
        }

        // Clamping uses layer 0's size, so each drawn layer is expected to be at least as wide and
        // tall as layer 0.
        if (endCol >= this.mapWidths[0]) {
            endCol = this.mapWidths[0] - 1;
        }

        if (endRow >= this.mapHeights[0]) {
            endRow = this.mapHeights[0] - 1;
        }

        // Drawing starts at minus the offset within the first tile, so x = 50 places column 2 at
        // drawX = -2.
        int drawY = -(y % TILE_SIZE);

        for (int row = startRow; row <= endRow; row++) {
            int drawX = -(x % TILE_SIZE);
            for (int col = startCol; col <= endCol; col++) {
                // The clip keeps each frame inside its 24-pixel cell; it is reset to the full
                // screen after every cell.
                g.setClip(drawX, drawY, TILE_SIZE, TILE_SIZE);
                for (int layer = firstLayer; layer < lastLayer; layer++) {
                    // Each layer is indexed row-major with its own width.
                    int index = this.mapWidths[layer] * row + col;
                    int tile = this.tileData[layer][index] & 0xff;
                    // the high bit selects transform 2, the low seven bits the frame; 127 is empty
                    int tile_flip = 0;
                    if ((tile & 0x80) != 0) {
                        tile_flip = 2;
                    }

                    int frame;
                    // Byte 0x85 gives transform 2 and frame 5; byte 0xFF gives frame 127 and is
                    // skipped.
                    if ((frame = tile & 0x7f) != 127) {
                        // The sprite a layer uses comes from tileFrames at the current chapter and
                        // area.
                        this.sprites[this.tileFrames[StageLoader.chapter][StageLoader.area][layer]].drawFrame(g, frame, drawX, drawY, tile_flip);
                    }
                }
                drawX += TILE_SIZE;
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            drawY += TILE_SIZE;
        }
    }

    public final void draw(Graphics g) {
        // Chapter 4 draws only layers 0 and 1, with layer 0 offset by bgOffsetX instead of
        // offsetX.
        if (StageLoader.chapter == 4) {
            drawLayer(g, bgOffsetX, offsetY, 0, 1);
            drawLayer(g, offsetX, offsetY, 1, 2);
        } else {
            // Other chapters draw every layer except the last, which tileValue reads instead.
            drawLayer(g, offsetX, offsetY, 0, this.spriteCountGrid[StageLoader.chapter][StageLoader.area] - 1);
        }
    }

    public final void loadLevel(int level, int stage) throws IOException {
        // The layer count comes from chapter and area, not from the arguments, so those must
        // already name the same group.
        DataInputStream stream = StageLoader.openResource("/gamesource/l" + levelSprites[level][stage][0], levelSprites[level][stage][1]);
        // The whole entry is read into memory at once, sized by its length, and the stream is
        // closed before parsing.
        byte[] data = new byte[StageLoader.getEntryLength(levelSprites[level][stage][1])];
        stream.readFully(data, 0, data.length);
        stream.close();
        // A collection is requested after the stream is closed and before the layer arrays are
        // allocated.
        System.gc();
        int offset = 0;
        // Parsing starts at offset 1, so the first byte of the entry is skipped.
        ++offset;
        this.tileData = new byte[this.spriteCounts[StageLoader.chapter][StageLoader.area]][];
        this.mapWidths = new int[this.spriteCounts[StageLoader.chapter][StageLoader.area]];
        this.mapHeights = new int[this.spriteCounts[StageLoader.chapter][StageLoader.area]];
        this.pixelWidths = new int[this.spriteCounts[StageLoader.chapter][StageLoader.area]];
        this.pixelHeights = new int[this.spriteCounts[StageLoader.chapter][StageLoader.area]];

        // each layer: width, height, two skipped bytes, then width * height tile bytes
        for (int layer = 0; layer < this.spriteCounts[StageLoader.chapter][StageLoader.area]; layer++) {
            this.mapWidths[layer] = StageLoader.readShort(data, offset);
            offset += 2;
            this.mapHeights[layer] = StageLoader.readShort(data, offset);
            offset += 2;
            // A layer 40 tiles wide and 10 high is 960 by 240 pixels and holds 400 tile bytes.
            // Starting at offset 1, its tiles sit at 7 through 406 and the next layer's header
            // starts at 407.
            this.pixelWidths[layer] = this.mapWidths[layer] * TILE_SIZE;
            this.pixelHeights[layer] = this.mapHeights[layer] * TILE_SIZE;
            ++offset;
            ++offset;
            this.tileData[layer] = new byte[this.mapWidths[layer] * this.mapHeights[layer]];
            // The offset then advances by exactly the number of tile bytes copied.
            StageLoader.copyRange(data, offset, this.tileData[layer]);
            offset += this.tileData[layer].length;
        }

        System.gc();
    }

    /**
     * Unlike draw, this indexes the sprite count by the arguments rather than by
     * StageLoader.chapter and area.
     */
    public final void loadSprites(int level, int stage) {
        // Any exception is caught and ignored, which ends the loop, so slots after the failing
        // sprite stay null.
        try {
            this.sprites = new PaletteSprite[this.spriteCountGrid[level][stage]];

            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i] = new PaletteSprite();
                // Each sprite loads from the path GameScreen.mapTable gives for its slot, then
                // createImages and release are called in that order.
                this.sprites[i].load("/gamesource" + GameScreen.mapTable[level][stage][i]);
                this.sprites[i].createImages(0, 0);
                this.sprites[i].release();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Converts a pixel x to a column capped at layer 0's last column; y is ignored. With a width
     * of 40, x = 1000 gives 41, capped to 39.
     */
    public final int clampColumn(final int x, final int y) {
        if (x / TILE_SIZE >= this.mapWidths[0] - 1)
            return this.mapWidths[0] - 1;
        else
            return x / TILE_SIZE;
    }

    /**
     * Works like clampColumn, but caps its first argument against layer 0's height; the second
     * argument is ignored.
     */
    public final int clampRow(final int x, final int y) {
        if (x / TILE_SIZE >= this.mapHeights[0] - 1)
            return this.mapHeights[0] - 1;
        else
            return x / TILE_SIZE;
    }

    /**
     * Returns the pixel at the center of a tile, since TILE_DRAW_OFFSET is half of TILE_SIZE; tile
     * 3 gives 84.
     */
    public static int tileToPixel(final int tileCoord, final int unused) {
        return tileCoord * TILE_SIZE + TILE_DRAW_OFFSET;
    }

    /**
     * Pixel (50, 100) reads tile (2, 4).
     */
    public final int pixelToTileValue(final int px, final int py) {
        return tileValue(px / TILE_SIZE, py / TILE_SIZE);
    }

    /**
     * Reads the last layer, the one draw skips, and returns 0 for out-of-range cells. The byte is
     * sign-extended, so values of 128 and up come back negative, unlike drawLayer's masked reads.
     */
    public final int tileValue(final int x, final int y) {
        final int index = indexOf(x, y, this.spriteCounts[StageLoader.chapter][StageLoader.area] - 1);
        if (index < 0)
            return 0;
        return this.tileData[this.spriteCounts[StageLoader.chapter][StageLoader.area] - 1][index];
    }

    /**
     * Returns the row-major index in the given layer, or -1 when the cell lies outside it.
     */
    public final int indexOf(final int col, final int row, final int layer) {
        if (col < 0 || col >= this.mapWidths[layer] || row < 0 || row >= this.mapHeights[layer])
            return -1;
        return row * this.mapWidths[layer] + col;
    }
}
