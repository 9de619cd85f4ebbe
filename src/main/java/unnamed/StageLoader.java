package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.logic.GameConfig;
import game.logic.GameScreen;
import game.logic.Soldier;

/**
 * Holds the world of the current cell: its TileMap, the enemy sprites and the shared actor lists.
 * Also reads the little-endian resources of TileMap and PaletteSprite.
 */
public final class StageLoader {
    /**
     * The current chapter (0 to 5) and its area (0 in chapter 0, else 0 to 4). reset() keeps
     * them, because the loading screen picks the next area before the old one is released.
     */
    public static int chapter = 0;
    public static int area = 0;
    /** Hostile Soldiers: the placed enemies, the bosses and the ambush soldiers. */
    public static ObjectList enemies = new ObjectList();
    /** Scene Soldiers placed from "/sceneDada" (hostages, barricades, birds). */
    public static ObjectList sceneObjects = new ObjectList();
    /** World actors: the player, the boat, the small train and the stage-clear banner. */
    public static ObjectList actors = new ObjectList();
    /** Pickups dropped by enemies and crates. */
    public static ObjectList pickups = new ObjectList();
    /** Key-hint sprites of the tutorial. */
    public static ObjectList keyHints = new ObjectList();
    /**
     * Enemy unit types (1 to 11, see Soldier.unitNames) per [chapter][cell], shaped like the NPC
     * ids of GameScreen. The position in a list is the enemyArray index, and the ambush spawns
     * depend on it: chapters 1 and 2 need type 2 at index 1 and type 3 at index 2, and cell (3,
     * 4) needs a "soldier3" type at index 0.
     */
    public static int[][][] spawnTable = {{{1, 2, 3}},
            {{1, 2, 3}, {1, 2, 3, 9}, {1, 2, 3, 11}, {1, 2, 3, 9, 11}, {1, 2, 3}},
            {{1, 2, 3, 8}, {1, 2, 3, 8}, {1, 2, 3, 8, 10}, {1, 2, 3, 8, 9}, {1, 2, 3}},
            {{1, 3, 4}, {1, 3, 4, 5}, {3, 4, 5, 6, 9}, {3, 4, 9, 10}, {3, 9, 10}},
            {{1, 3, 5, 6}, {3, 5, 6, 7}, {3, 7, 9}, {3, 7, 11}, {3, 7}},
            {{1, 2, 3, 4}, {2, 3, 4, 11}, {3, 4, 9, 10}, {3, 4, 5, 10, 11}, {3, 9, 11}}};
    /** Starting state per unit type, read with unitType - 1 like Soldier's tables. */
    private static int[] startStates = {0, 0, 1, 3, 0, 0, 4, 7, 1, 1, 1};
    /** Entry lengths of the pack last opened by openResource. */
    private static int[] entryLengths;
    public TileMap collisionMap;
    /** Sprites of the current cell's enemy types, in spawnTable order. */
    public Sprite[] enemyArray;

    /**
     * The screen is not kept; everything shared is reached through GameScreen's statics.
     */
    public StageLoader(GameScreen screen) {
    }

    public static void reset() {
        enemies.clear();
        sceneObjects.clear();
        actors.clear();
        pickups.clear();
        keyHints.clear();
    }

    /**
     * Builds the TileMap of the cell named by chapter and area. A read error is printed and
     * leaves the map without tile data.
     */
    public final void refresh() {
        this.collisionMap = new TileMap(chapter, area);
        try {
            this.collisionMap.loadLevel(chapter, area);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.collisionMap.loadSprites(chapter, area);
    }

    /**
     * Loads the enemy sprites of one cell and places its enemies, read from the cell's table,
     * into enemies. Each table row is {type, tileCol, tileRow}.
     */
    public final void loadStage(int level, int area, String folder, int[][][] unitIds) {
        enemies.clear();
        // Folder "/monsterDada", level 1, area 2 gives "/monsterDada/sprite1_2.txt".
        short[][] table = GraphicsUtil.loadShortTable(new StringBuffer(String.valueOf(folder)).append("/sprite")
                .append(level).append("_").append(area).append(".txt").toString());
        int[] ids = unitIds[level][area];
        this.enemyArray = new Sprite[ids.length];
        for (int i = 0; i < this.enemyArray.length; i++) {
            this.enemyArray[i] = new Sprite(GameConfig.screenWidth, GameConfig.screenHeight, -1);
            this.enemyArray[i].load(Soldier.unitNames[ids[i] - 1]);
        }
        for (int i = 0; i < table.length; i++) {
            Soldier soldier = new Soldier();
            soldier.spriteData = this.enemyArray[GraphicsUtil.indexOf(ids, table[i][0])];
            // table columns are tile coordinates, 24 pixels per tile; y is the top of the ground row
            soldier.setPosition(table[i][1] * TileMap.TILE_SIZE + TileMap.TILE_DRAW_OFFSET, table[i][2] * TileMap.TILE_SIZE);
            soldier.unitType = table[i][0];
            soldier.state = startStates[soldier.unitType - 1];
            soldier.subState = 0;
            // Enemies face left, toward the player who comes in from the left.
            soldier.facingLeft = true;
            soldier.shield = Soldier.getStartShield(soldier);
            soldier.health = Soldier.getStartHealth(soldier);
            soldier.setAnimation(0);
            soldier.setFrame(soldier.frameIndex);
            enemies.add(soldier);
        }
    }

    /**
     * Drops the map's tile data and tile sprites. The map must not be drawn or probed afterwards.
     */
    public final void releaseMap(TileMap map) {
        if (map != null) {
            if (map.sprites != null) {
                for (int i = 0; i < map.sprites.length; i++) {
                    map.sprites[i] = null;
                }
                map.sprites = null;
            }
            map.tileData = null;
        }
        if (map == this.collisionMap) {
            this.collisionMap = null;
        }
        System.gc();
    }

    /**
     * Draws the world behind the HUD: the cloud image, the map, then each list in turn. The
     * actors are advanced one frame as they are drawn; GameScreen.updateFrame advances the
     * explosions and the thrown grenades and knives.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (GameScreen.cloudImage != null) {
            g.drawImage(GameScreen.cloudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.collisionMap != null) {
            this.collisionMap.draw(g);
        }
        drawList(g, pickups, true);
        drawList(g, sceneObjects, true);
        drawList(g, enemies, true);
        drawList(g, actors, true);
        drawList(g, keyHints, true);
        drawList(g, GameScreen.itemList, false);
        drawList(g, GameScreen.thrownList, false);
    }

    private static void drawList(Graphics g, ObjectList list, boolean advance) {
        for (int i = 0; i < list.size(); i++) {
            AnimatedSprite sprite = (AnimatedSprite) list.get(i);
            if (advance) {
                sprite.update();
            }
            sprite.draw(g, sprite.posX, sprite.posY);
        }
    }

    /**
     * Opens a pack and leaves the stream at the start of entry index. Pack layout, all
     * little-endian: u16 entry count, then one u32 byte length per entry, then the entries one
     * after another. getEntryLength then gives the entry's length.
     */
    public static DataInputStream openResource(String path, int index) throws IOException {
        DataInputStream stream = new DataInputStream("v".getClass().getResourceAsStream(path));
        int count = readUnsignedShortLE(stream);
        entryLengths = new int[count];
        for (int i = 0; i < count; i++) {
            entryLengths[i] = readIntValue(stream);
        }
        // For example, with lengths 10 and 20, entry 2 starts 30 bytes after the header.
        int skip = 0;
        for (int i = 0; i < index; i++) {
            skip += entryLengths[i];
        }
        stream.readFully(new byte[skip]);
        return stream;
    }

    /**
     * Despite the name, this is the byte length of entry index in the pack last opened.
     */
    public static int getEntryLength(int index) {
        return entryLengths[index];
    }

    /**
     * Reads a little-endian u16 from data. The bytes 0x2C 0x01 give 300.
     */
    public static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    public static void copyRange(byte[] src, int offset, byte[] dst) {
        System.arraycopy(src, offset, dst, 0, dst.length);
    }

    /**
     * Reads a little-endian 32-bit int. The bytes 0x00 0x04 0x00 0x00 give 0x400.
     */
    public static int readIntValue(DataInputStream stream) throws IOException {
        int b0 = stream.readUnsignedByte();
        int b1 = stream.readUnsignedByte();
        int b2 = stream.readUnsignedByte();
        int b3 = stream.readUnsignedByte();
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    public static byte readSignedByte(DataInputStream stream) throws IOException {
        return stream.readByte();
    }

    /**
     * Reads a little-endian u16, 0 to 65535.
     */
    public static int readUnsignedShortLE(DataInputStream stream) throws IOException {
        int b0 = stream.readUnsignedByte();
        int b1 = stream.readUnsignedByte();
        return b0 | b1 << 8;
    }

    /**
     * Reads exactly length bytes, or throws at the end of the stream.
     */
    public static void readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws IOException {
        stream.readFully(buffer, offset, length);
    }

    /**
     * Reads a frame length as a little-endian u16, so lengths above 32767 stay positive.
     */
    public static int readShortValue(DataInputStream stream) throws IOException {
        return readUnsignedShortLE(stream);
    }
}
