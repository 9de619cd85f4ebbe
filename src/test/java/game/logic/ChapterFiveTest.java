package game.logic;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17, J18 for chapter 5 and J19: the stone lion (boss2), the ending text, the main menu with the run reset. */
public class ChapterFiveTest extends ChapterHarness {

    @Test
    public void chapter5AndEnding() throws Exception {
        toMainMenu();
        playChapter(5, 3);
        walkToExit(5, 4);
        assertEquals(200, num(boss(), "unitType"));
        meetBoss();
        // ball waves: fireAimedPair, then fireFixedBall
        bossAttacks(30, "2/18/1", "2/0/0");
        killBoss();
        clearStage();
        assertTrue("boss score", (Integer) get("bossScore") > 0);
        assertTrue("ending text", waitFor(() -> {
            Object[] lines = items(getField(screen(), "drawList"));
            return lines.length > 0 && GameConfig.endingText.startsWith((String) lines[0]);
        }, T));
        press('#');
        awaitState(2, T);
        assertEquals(0, get("bossScore"));
        assertEquals(3, getStatic("game.logic.BoyPlayer", "lives"));
        assertFalse((Boolean) getField(screen(), "canAdvance"));
        int row = (Integer) get("mainMenuIndex");
        press(DOWN);
        assertEquals("menu answers", row + 1, get("mainMenuIndex"));
    }
}
