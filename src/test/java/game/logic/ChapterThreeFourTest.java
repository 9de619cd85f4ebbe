package game.logic;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J17, J18 for chapters 3 and 4, one run: the second test goes on from where the first leaves
 * the game (chapter 4 loaded after chapter 3's clear).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterThreeFourTest extends ChapterHarness {

    /** Area 4 from the briefing, the fortress (paolou), its defeat, the tally, chapter 4 unlocked and loaded. */
    @Test
    public void chapter3() throws Exception {
        toMainMenu();
        playChapter(3, 4);
        assertEquals(500, num(boss(), "unitType"));
        meetBoss();
        // fireLowVolley (4 aimed shots), then fireAtHeroSide (an arc)
        bossAttacks(25, "2/18/8", "2/16/11");
        killBoss();
        clearStage();
        nextChapter(4);
    }

    /** The scrolling layer; in the last area the small train, the armoured train fought from it; chapter 5. */
    @Test
    public void chapter4() throws Exception {
        int bg = (Integer) getStatic("unnamed.TileMap", "bgOffsetX");
        assertTrue("layer 0 scrolls", waitFor(() -> (Integer) getStatic("unnamed.TileMap", "bgOffsetX") != bg, T));
        // a type 5 soldier chasing the player to the right walks (animation 1), facing right
        Object chaser = find(getStatic("unnamed.StageLoader", "enemies"), "unitType", 5);
        int x = num(chaser, "posX");
        press(RIGHT);
        setField(player(), "posX", x + 150);
        setStatic("unnamed.TileMap", "offsetX", x - 20);
        assertTrue("chases right", waitFor(() -> num(chaser, "posX") > x, T));
        assertEquals("walk animation", 1, num(chaser, "animIndex"));

        setStatic("unnamed.StageLoader", "area", 3);
        walkToExit(4, 4);
        Object train = getField(screen(), "smallTrainSprite");
        assertTrue("small train", Arrays.asList(items(getStatic("unnamed.StageLoader", "actors"))).contains(train));
        assertEquals(400, num(boss(), "unitType"));
        meetBoss();
        assertTrue("on the small train", (Boolean) getField(screen(), "onTrain"));
        assertEquals(268, num(player(), "posY"));
        // three aimed shots, then fireScreenPair (two shots falling left)
        bossAttacks(30, "2/18/9", "0/8/7");
        Thread.sleep(500);
        assertTrue("stays on the train", Math.abs(num(player(), "posX") - num(train, "posX")) < 80);
        display().keyPressed('2');             // the train is above: shoot upwards
        killBoss();
        display().keyReleased('2');
        clearStage();
        nextChapter(5);
    }
}
