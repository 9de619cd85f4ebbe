package game.logic;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J17, J18 for chapters 1 and 2, one run: the second test goes on from where the first leaves
 * the game (chapter 2 loaded after chapter 1's clear).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterOneTwoTest extends ChapterHarness {

    /** Area 3 to its exit, area 4 and boss1, its defeat, the tally, chapter 2 unlocked and loaded. */
    @Test
    public void chapter1() throws Exception {
        toMainMenu();
        playChapter(1, 3);
        walkToExit(1, 4);
        assertEquals(100, num(boss(), "unitType"));
        meetBoss();
        // its grenade (throwGrenade, an arc 16 or 17)
        bossAttacks(15, "0/16/0|0/17/0");
        killBoss();
        clearStage();
        nextChapter(2);
    }

    /** The boat: boarded at once, ridden to its landing point, left there; the warship; chapter 3. */
    @Test
    public void chapter2() throws Exception {
        // with the player in the screen's right half, the gunner (type 8) fires its right-hand
        // spread; the mode 12 shot takes the flat slope, two across for one down
        Object gunner = find(getStatic("unnamed.StageLoader", "enemies"), "unitType", 8);
        setField(player(), "posX", num(gunner, "posX") + 104);
        setStatic("unnamed.TileMap", "offsetX", num(gunner, "posX") - 46);
        Object[] shot = new Object[1];
        assertTrue("spread", waitFor(() -> (shot[0] = find(get("enemyList"), "mode", 12)) != null, T));
        int x = num(shot[0], "posX");
        int y = num(shot[0], "posY");
        Thread.sleep(300);
        assertTrue("flat slope", num(shot[0], "posX") - x > num(shot[0], "posY") - y);

        setStatic("unnamed.StageLoader", "area", 3);
        walkToExit(2, 4);
        Object boat = getField(screen(), "boatSprite");
        assertTrue("boarded", waitFor(() -> (Boolean) getField(screen(), "onBoat"), T));
        setField(player(), "posX", 640);            // shorten the ride: 100 px before the landing point
        setField(boat, "posX", 635);
        setStatic("unnamed.TileMap", "offsetX", 540);
        assertTrue("ride", waitFor(() -> num(boat, "posX") == 735, T));
        assertTrue("carried", num(player(), "posX") > 680);
        Thread.sleep(500);
        assertEquals("stopped", 735, num(boat, "posX"));
        // to the bow (the deck reaches 75 px ahead), then fire jumps off
        assertTrue("bow", waitFor(() -> {
            hold(RIGHT, 100);
            return num(player(), "posX") - num(boat, "posX") > 60;
        }, T));
        press(SELECT);
        assertFalse("off the boat", (Boolean) getField(screen(), "onBoat"));
        assertTrue("landed", waitFor(() -> num(player(), "posY") == 264 && (Integer) get("playerState") == 0, T));

        assertEquals(300, num(boss(), "unitType"));
        meetBoss();
        // fireSpreadVolley (4 aimed shots) and fireSlotPair at the lowest level
        bossAttacks(30, "0/18/9", "2/9/10");
        killBoss();
        clearStage();
        nextChapter(3);

        // the boat stays behind: walking past its last place in chapter 3 boards nothing
        place(650);
        assertTrue(waitFor(() -> {
            hold(RIGHT, 300);
            return num(player(), "posX") > 800;
        }, T));
        assertFalse("invisible boat", (Boolean) getField(screen(), "onBoat"));
    }
}
