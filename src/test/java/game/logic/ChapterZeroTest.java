/*
 * Plays chapter 0 from a new game, then the start of chapter 1, by pressing keys on the running
 * MIDlet and polling the game's fields through reflection until each expected change shows or the
 * timeout passes. The small helpers read player, GameScreen and StageLoader fields by name.
 * awaitState waits for screen states: 32 for the story screen, 13 for loading, 25 for play and, in
 * lay, 10 for pause. Each test relies on the world the one before left behind, and
 * grenadesBeforeRank carries a count from t03 to t04.
 */
package game.logic;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Chapter 0 played from a new game to its exit, then the first steps of chapter 1 (J8, J10-J15,
 * J17). The methods run in name order on one MIDlet, each going on from where the last stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterZeroTest extends GameHarness {
    /**
     * Timeout in milliseconds for every waitFor and awaitState in this class.
     */
    static final long T = 20000;
    /**
     * Set in t03 just before the hostage is freed and read in t04 to check the rank bonus of 2
     * grenades, so t03 must run before t04.
     */
    static int grenadesBeforeRank;

    /**
     * Reads an int field of the player; a field of any other type fails the cast.
     */
    static int pl(String field) throws Exception {
        return (Integer) getField(player(), field);
    }

    /**
     * Reads an int field of the GameScreen through get.
     */
    static int num(String gameScreenField) throws Exception {
        return (Integer) get(gameScreenField);
    }

    /**
     * Returns one of StageLoader's static ObjectLists, such as "enemies" or "pickups".
     */
    static Object list(String stageLoaderList) throws Exception {
        return getStatic("unnamed.StageLoader", stageLoaderList);
    }

    /** Pauses, lays pickups of these kinds under the player, then resumes: nothing moves meanwhile. */
    static void lay(int... kinds) throws Exception {
        // Waiting for the pause state keeps the player still, so every drop lands at the same
        // position.
        press(SOFT_RIGHT);
        awaitState(10, T);
        for (int kind : kinds) {
            // dropItem takes x, y and a pickup kind; each call reads the player's position again,
            // which pausing keeps unchanged.
            screen().getClass().getMethod("dropItem", int.class, int.class, int.class)
                    .invoke(screen(), pl("posX"), pl("posY"), kind);
        }
        // Back in play, the caller's waitFor sees the pickups collected.
        press(SOFT_RIGHT);
        awaitState(25, T);
    }

    static Object collisionMap() throws Exception {
        return getField(get("stage"), "collisionMap");
    }

    /**
     * Width of layer 0 in pixels; t08 places the player 40 px before it to reach the exit.
     */
    static int mapWidth() throws Exception {
        return ((int[]) getField(collisionMap(), "pixelWidths"))[0];
    }

    /** J8: main menu row 0, the story screen, '#', the loading screen to 100 %, then play. */
    @Test
    public void t01_newGame() throws Exception {
        toMainMenu();
        assertEquals(0, get("mainMenuIndex"));
        press(SELECT);
        // Row 0 leads to the story screen, state 32.
        awaitState(32, T);
        assertTrue("intro text", size(getField(screen(), "drawList")) > 0);
        assertEquals(20, get("grenades"));
        assertEquals(0, num("stageScore") + num("hostageScore") + num("bossScore"));
        press('#');
        // State 13 is the loading screen; animTick is its progress, checked at 50 and then at 100
        // once play starts.
        awaitState(13, T);
        assertTrue("loading bar moves", waitFor(() -> num("animTick") >= 50, T));
        awaitState(25, T);
        assertEquals(100, get("animTick"));
        assertEquals(0, getStatic("unnamed.StageLoader", "chapter"));
        assertNotNull("map", collisionMap());
        assertNotNull("HUD", get("hudImages"));
        // find returns the first actor with the same spriteData; assertSame proves it is the
        // player object itself.
        assertSame("player in the world", player(), find(list("actors"), "spriteData", getField(player(), "spriteData")));
        assertEquals(50, pl("posX"));
        // 264 is the ground y that later tests wait for after jumps and landings.
        assertEquals(264, pl("posY"));
        assertEquals(3, size(list("enemies")));
    }

    /** J11: a hint stops the player until its own key is pressed. */
    @Test
    public void t02_hintWaitsForItsKey() throws Exception {
        // the hostage waits further on, out of reach of the shots, for t03
        setField(find(list("sceneObjects"), "unitType", 3), "posX", 600);
        // Holding '6' walks right until the first hint appears.
        display().keyPressed('6');
        assertTrue("first hint", waitFor(() -> Boolean.TRUE.equals(get("messageVisible")), T));
        display().keyReleased('6');
        assertEquals(0, get("optionIndex"));
        int x = pl("posX");
        // Neither '6' nor '5' may move the player while a hint is open.
        press('6');
        press('5');
        assertEquals("other keys are swallowed", x, pl("posX"));
        assertEquals(Boolean.TRUE, get("messageVisible"));
        press('4');
        assertTrue("'4' closes it", waitFor(() -> Boolean.FALSE.equals(get("messageVisible")), T));
        assertTrue("'4' walks left", pl("posX") < x);

        display().keyPressed('6');
        assertTrue("second hint", waitFor(() -> Boolean.TRUE.equals(get("messageVisible")) && num("optionIndex") == 1, T));
        // Keeps '6' held a while, then takes the position only after releasing it, so '4' is the
        // only move tested.
        Thread.sleep(500);
        display().keyReleased('6');
        x = pl("posX");
        press('4');
        assertEquals(Boolean.TRUE, get("messageVisible"));
        assertEquals(x, pl("posX"));
        press('6');
        assertTrue("'6' closes it", waitFor(() -> Boolean.FALSE.equals(get("messageVisible")), T));
        assertTrue("'6' walks right", pl("posX") > x);
        // the other hints would stop the tests below
        Arrays.fill((boolean[]) get("tipShown"), true);
    }

    /** J14: a shot destroys a cover item; reaching the hostage frees it, scores and drops an SMG. */
    @Test
    public void t03_hostageAndSceneItems() throws Exception {
        Object cover = find(list("sceneObjects"), "unitType", 5);
        place((Integer) getField(cover, "posX") - 120);
        // Standing 120 px before the cover, the automatic fire reaches it; animation 2 is the
        // destroyed look.
        assertTrue("cover destroyed", waitFor(() -> (Integer) getField(cover, "animIndex") == 2, T));

        Object hostage = find(list("sceneObjects"), "unitType", 3);
        int rescued = num("hostageScore");
        grenadesBeforeRank = num("grenades");
        place((Integer) getField(hostage, "posX") - 20);
        // The test treats an odd animation index as the freed hostage.
        assertTrue("freed", waitFor(() -> (Integer) getField(hostage, "animIndex") % 2 == 1, T));
        // Animation 6 marks the SMG pickup, the same kind that lay(6) drops in t07.
        assertTrue("SMG dropped", find(list("pickups"), "animIndex", 6) != null);
        assertTrue("hostage score", waitFor(() -> num("hostageScore") == rescued + 1000, T));
    }

    /** J15: the hostage's 1000 points make the first rank: its message, the bonus, the freeze. */
    @Test
    public void t04_rankMessage() throws Exception {
        Object ranks = getStatic("game.logic.MilitaryRank", "pendingRanks");
        // The hostage's 1000 points give exactly one pending rank, rank 0.
        assertTrue("rank message", waitFor(() -> size(ranks) == 1, T));
        Object rank = at(ranks, 0);
        assertEquals(0, getField(rank, "rank"));
        assertEquals(0, ((int[]) getStatic("game.logic.MilitaryRank", "awarded"))[0]);
        assertEquals("2 grenades", grenadesBeforeRank + 2, get("grenades"));
        // revealCount grows as the message text appears letter by letter.
        int shown = (Integer) getStatic("unnamed.GraphicsUtil", "revealCount");
        assertTrue("letter by letter", waitFor(() -> (Integer) getStatic("unnamed.GraphicsUtil", "revealCount") > shown, T));
        int frame = pl("frameIndex");
        // Five checks 100 ms apart: the player's frame must not change while the message shows.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            assertEquals("animation frozen", frame, pl("frameIndex"));
        }
        // '5' is pressed on each poll until the message turns inactive.
        assertTrue("read with '5'", waitFor(() -> {
            press('5');
            return Boolean.FALSE.equals(getField(rank, "active"));
        }, T));
        assertTrue("animation goes on", waitFor(() -> pl("frameIndex") != frame, T));
    }

    /** J10: walking, the camera, walls, jump, crouch, aim, diagonals, jump-attack, grenade, fire ('#' in t07). */
    @Test
    public void t05_playerControl() throws Exception {
        place(50);
        assertTrue(waitFor(() -> num("playerState") == 0, T));
        // Bullets appear with no fire key held.
        assertTrue("automatic fire", waitFor(() -> size(get("bulletList")) > 0, T));
        display().keyPressed('6');
        assertTrue("the camera follows", waitFor(() -> (Integer) getStatic("unnamed.TileMap", "offsetX") > 0, T));
        display().keyReleased('6');

        // a wall two tiles ahead, in the collision layer
        byte[][] tiles = (byte[][]) getField(collisionMap(), "tileData");
        // The last layer of tileData is the collision layer.
        byte[] layer = tiles[tiles.length - 1];
        int cols = ((int[]) getField(collisionMap(), "mapWidths"))[0];
        // Tiles are 24 px. From x 50 the wall goes at column 50/24 + 2 = 4, and row (264 - 4)/24 =
        // 10 gives cell 10 * cols + 4.
        int wallCol = pl("posX") / 24 + 2;
        int cell = (pl("posY") - 4) / 24 * cols + wallCol;
        // The old tile value is kept and written back below, so later tests walk freely.
        byte air = layer[cell];
        layer[cell] = 0;
        int x = pl("posX");
        hold('6', 1500);
        assertTrue("walked up to the wall", pl("posX") > x);
        // The wall starts at wallCol * 24 px; with wallCol 4 the player must stay left of 96.
        assertTrue("stopped before the wall: " + pl("posX"), pl("posX") < wallCol * 24);
        layer[cell] = air;

        display().keyPressed('5');
        assertTrue("jump", waitFor(() -> pl("posY") < 264, T));
        display().keyReleased('5');
        assertTrue("lands", waitFor(() -> num("playerState") == 0 && pl("posY") == 264, T));
        // Each row is {key, expected playerState, expected shotDirection}, for example '8' gives
        // state 9 and direction 1.
        int[][] keyStateAim = {{'8', 9, 1}, {'2', 8, 2}, {'1', 2, 4}, {'3', 19, 5}, {'7', 3, 6}, {'9', 20, 7}};
        for (int[] k : keyStateAim) {
            display().keyPressed(k[0]);
            assertTrue("key " + (char) k[0], waitFor(() -> num("playerState") == k[1] && num("shotDirection") == k[2], T));
            display().keyReleased(k[0]);
            // Each key's pose must end back on the ground before the next key is tried.
            assertTrue(waitFor(() -> num("playerState") == 0 && pl("posY") == 264, T));
        }
        press('0');
        assertTrue("jump-attack lands", waitFor(() -> num("playerState") == 0 && pl("posY") == 264, T));

        int grenades = num("grenades");
        int blasts = size(get("itemList"));
        press('*');
        assertTrue("a grenade thrown", waitFor(() -> num("grenades") == grenades - 1, T));
        // The grenade lands and explodes: the explosion joins itemList and leaves it again, and
        // nothing remains in thrownList.
        assertTrue("the grenade lands and explodes", waitFor(() -> size(get("itemList")) > blasts, T));
        assertEquals(0, size(get("thrownList")));
        assertTrue("the explosion ends", waitFor(() -> size(get("itemList")) == blasts, T));
    }

    /** J12: the area's soldiers; a shot kills one and scores. */
    @Test
    public void t06_shotKillsSoldierAndScores() throws Exception {
        Object enemies = list("enemies");
        int n = size(enemies);
        // Chapter 0's spawnTable row is {1, 2, 3}, so each placed enemy has type 1, 2 or 3.
        for (int i = 0; i < n; i++) {
            int type = (Integer) getField(at(enemies, i), "unitType");
            assertTrue("type " + type + " of the area's table", type >= 1 && type <= 3);
        }
        int score = num("stageScore");
        // 120 px before the first enemy, the automatic fire kills it.
        place((Integer) getField(at(enemies, 0), "posX") - 120);
        assertTrue("killed", waitFor(() -> size(list("enemies")) == n - 1, T));
        assertTrue("score popup", size(get("scorePopups")) > 0);
        assertTrue("scored", waitFor(() -> num("stageScore") > score, T));
    }

    /** J13: food, vest, drink and medal add what their message says; weapons join the slots. */
    @Test
    public void t07_pickupsAddWhatTheySay() throws Exception {
        // Health and armour start at 1, so each gain shows and the vest's +5 meets the cap of 5.
        setField(player(), "health", 1);
        setField(player(), "armor", 1);
        int grenades = num("grenades");
        int attack = pl("attack");
        int score = num("stageScore");
        int lying = size(list("pickups"));
        // Kinds 0, 3, 4 and 5 are the food, vest, drink and medal checked below, in that order.
        lay(0, 3, 4, 5);
        assertTrue("picked up", waitFor(() -> size(list("pickups")) == lying, T));
        assertEquals("food: health +1", 2, pl("health"));
        assertEquals("vest: armour +5, at most 5", 5, pl("armor"));
        assertEquals("drink: grenades +20", grenades + 20, get("grenades"));
        assertEquals("drink: attack +1", attack + 1, pl("attack"));
        // At least 100, since the check only tests a lower bound on the score.
        assertTrue("medal: score +100", waitFor(() -> num("stageScore") >= score + 100, T));

        // weapons: the SMG runs dry, a rifle is picked up, '#' goes back to the pistol, an SMG is
        // picked up; '#' cycles the slots
        Object hud = get("weaponSlots");
        // Slot 1 of the player sprite's images holds the gun images, swapped for a new array on
        // each weapon change.
        Object images = getField(getField(player(), "spriteData"), "images");
        // With ammo set to 1, the SMG from t03 runs dry and leaves only the pistol slot.
        setStatic("game.logic.GameScreen", "ammoRed", 1);
        assertTrue("empty SMG dropped", waitFor(() -> size(hud) == 1 && num("weaponType") == 0, T));
        lay(7);
        assertTrue("rifle", waitFor(() -> size(hud) == 2 && num("weaponType") == 2, T));
        press('#');
        assertTrue("back to the pistol", waitFor(() -> num("weaponType") == 0, T));
        lay(6);
        assertTrue("SMG", waitFor(() -> size(hud) == 3 && num("weaponType") == 1, T));
        // After the SMG is picked up, '#' cycles pistol 0, rifle 2, then SMG 1.
        int[] weapons = {0, 2, 1};
        for (int w : weapons) {
            // Taken before the press so assertNotSame can see the images replaced.
            Object gun = ((Object[]) images)[1];
            press('#');
            assertTrue("weapon " + w, waitFor(() -> num("weaponType") == w, T));
            assertNotSame("gun images of weapon " + w + " loaded", gun, ((Object[]) images)[1]);
        }
    }

    /** J17: the exit tile ends the area; the next load offers the full game; paid, chapter 1 opens and is saved. */
    @Test
    public void t08_exitUnlocksChapterOne() throws Exception {
        // Marks the full game as bought so the exit can go on to chapter 1.
        setStatic("unnamed.Billing", "paid", true);
        place(mapWidth() - 40);
        awaitState(32, T);
        assertEquals(Boolean.TRUE, getField(screen(), "canAdvance"));
        assertNotNull("story picture", get("storyImage"));
        // Waits HOLD_MS before '#'.
        Thread.sleep(HOLD_MS);
        press('#');
        awaitState(13, T);
        awaitState(25, T);
        assertEquals(1, getStatic("unnamed.StageLoader", "chapter"));
        assertEquals(0, getStatic("unnamed.StageLoader", "area"));
        assertTrue(((boolean[]) get("levelUnlocked"))[1]);
        // Record 1 of store "1911" starts with one byte per chapter; {1, 1, 0, 0, 0, 0} means
        // chapters 0 and 1 are open.
        RecordStore store = RecordStore.openRecordStore("1911", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertArrayEquals("unlocked chapters in the record", new byte[] {1, 1, 0, 0, 0, 0}, Arrays.copyOf(record, 6));
    }

    /** J12 in chapter 1: a soldier's shot costs armour before health; the ambush tile brings a soldier. */
    @Test
    public void t09_shotCostsArmourFirstAndAmbushSpawns() throws Exception {
        setField(player(), "armor", 3);
        int health = pl("health");
        // Facing left turns the player's fire away from the soldier placed to the right.
        press('4');                         // face away, so the soldier is not shot first
        Object soldier = find(list("enemies"), "unitType", 3);
        setField(soldier, "posX", pl("posX") + 80);
        // Resetting state, subState and tickCount restarts the soldier's behaviour so it fires at
        // the player.
        setField(soldier, "state", 0);
        setField(soldier, "subState", 0);
        setField(soldier, "tickCount", 0);
        assertTrue("hit by the shot", waitFor(() -> pl("armor") < 3, T));
        // One hit takes exactly one point of armour, from 3 to 2, and leaves health as it was.
        assertEquals(2, pl("armor"));
        assertEquals("health kept", health, pl("health"));

        assertEquals(0, get("ambushCount"));
        // 30 * 24 + 12 = 732, the middle of tile column 30, where the ambush triggers.
        place(30 * 24 + 12);
        assertTrue("ambush", waitFor(() -> num("ambushCount") == 1, T));
        Object ambusher = find(list("enemies"), "airborne", true);
        assertNotNull(ambusher);
        // The ambusher has type 2, which StageLoader's spawnTable keeps at index 1 in chapter 1.
        assertEquals(2, getField(ambusher, "unitType"));
    }
}
