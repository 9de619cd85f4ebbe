package game.logic;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J1: from launch through logos, music question, intro and title to the main menu, whose cursor wraps. */
public class StartTest extends GameHarness {
    static final long T = 30000;

    @Test
    public void startToMainMenu() throws Exception {
        awaitState(1, T);                 // logos
        awaitState(4, T);                 // "enable music?"
        press(SOFT_RIGHT);                // no
        awaitState(17, T);                // intro
        assertEquals(Boolean.FALSE, get("audioOn"));
        awaitState(11, T);                // title
        press('1');                       // ignored during the title's first 50 frames
        assertEquals(11, state());
        waitFor(() -> {
            press('1');
            return state() == 2;
        }, T);
        awaitState(2, 1000);              // main menu

        int index = (Integer) get("mainMenuIndex");
        for (int i = 0; i <= index; i++) {
            press(UP);
        }
        assertEquals("up from row 0 wraps to row 7", 7, get("mainMenuIndex"));
        press(DOWN);
        assertEquals("down from row 7 wraps to row 0", 0, get("mainMenuIndex"));
        press(DOWN);
        press('8');                       // '8' is down too
        assertEquals(2, get("mainMenuIndex"));
        press('2');                       // '2' is up
        assertEquals(1, get("mainMenuIndex"));
        assertEquals(2, state());
    }
}
