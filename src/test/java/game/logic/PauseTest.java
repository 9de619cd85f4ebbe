package game.logic;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 chapter select, J20 pause menu, J24 suspend and resume, then quit, a second game and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends GameHarness {
    static final long T = 30000;

    static String firstLine() throws Exception {
        Object list = getField(screen(), "drawList");
        return (String) list.getClass().getMethod("get", int.class).invoke(list, 0);
    }

    static int music() throws Exception {
        return ((Player) getStatic("unnamed.MusicPlayer", "player")).getState();
    }

    /** J9: a locked chapter is refused; chapter 0 goes to its briefing, loading and play. */
    @Test
    public void j09ChapterSelect() throws Exception {
        toMainMenu();
        choose("mainMenuIndex", 1);
        awaitState(12, T);
        press(UP);
        assertEquals("wraps to the last chapter", 5, get("selectedChapter"));
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(2, get("selectedChapter"));
        press(SELECT);                                      // dialog
        assertEquals(Boolean.TRUE, get("pageBusy"));
        press(SELECT);                                      // locked: nothing starts
        assertEquals(12, state());
        assertEquals(Boolean.TRUE, get("pageBusy"));
        press(DOWN);                                        // ignored under the dialog
        assertEquals(2, get("selectedChapter"));
        press(SOFT_RIGHT);                                  // closes the dialog only
        assertEquals(Boolean.FALSE, get("pageBusy"));
        assertEquals(12, state());
        press('2');
        press('2');
        assertEquals(0, get("selectedChapter"));
        press('5');
        press('5');
        awaitState(32, T);
        assertTrue(firstLine(), GameConfig.stageBriefings[0].startsWith(firstLine()));
        press('#');
        awaitState(13, T);
        awaitState(25, T);
        assertEquals(0, getStatic("unnamed.StageLoader", "chapter"));
    }

    /** J20: each pause row and each back key returns to the screen that opened it. */
    @Test
    public void j20PauseMenu() throws Exception {
        press(SOFT_RIGHT);
        awaitState(10, T);
        press(SOFT_RIGHT);                                  // back to play
        awaitState(25, T);
        press(SOFT_RIGHT);
        awaitState(10, T);
        press(SELECT);                                      // row 0: resume
        awaitState(25, T);

        int[][] rows = {{1, 18}, {2, 5}, {3, 7}, {4, 30}};   // shop, sound, help, rank
        press(SOFT_RIGHT);
        awaitState(10, T);
        for (int[] row : rows) {
            choose("menuIndex", row[0]);
            awaitState(row[1], T);
            press(SOFT_RIGHT);
            awaitState(10, T);
        }
        choose("menuIndex", 2);                             // sound on from the pause menu
        awaitState(5, T);
        press('6');
        press(SOFT_RIGHT);
        awaitState(10, T);
        assertEquals(Boolean.TRUE, get("audioOn"));
        assertEquals(Player.STARTED, music());
        choose("menuIndex", 0);
        awaitState(25, T);
    }

    /** J24: hidden by the host, the game stops the music and waits for '5', select or left soft. */
    @Test
    public void j24SuspendResume() throws Exception {
        Displayable game = display().getCurrent();
        display().setCurrent(new Alert("call"));            // the host covers the canvas
        assertTrue(waitFor(() -> (Boolean) get("hidden"), T));
        assertEquals(Player.PREFETCHED, music());
        display().setCurrent(game);
        press(RIGHT);                                       // not a resume key
        assertEquals(Boolean.TRUE, get("hidden"));
        press('5');
        assertTrue(waitFor(() -> !(Boolean) get("hidden"), T));
        assertEquals(Player.STARTED, music());
        assertEquals(25, state());

        display().setCurrent(new Alert("call"));
        assertTrue(waitFor(() -> (Boolean) get("hidden"), T));
        display().setCurrent(game);
        press(SOFT_LEFT);                                   // resumes; does not open the shop
        assertTrue(waitFor(() -> !(Boolean) get("hidden"), T));
        assertEquals(25, state());
    }

    /** Quit to the main menu; the next new game starts with the intro and reaches play (SaveTest exits after a game). */
    @Test
    public void j7QuitNewGame() throws Exception {
        press(SOFT_RIGHT);
        awaitState(10, T);
        choose("menuIndex", 5);
        awaitState(2, T);
        choose("mainMenuIndex", 0);
        awaitState(32, T);
        assertTrue(firstLine(), GameConfig.introText.startsWith(firstLine()));
        press('#');
        awaitState(25, 2 * T);
    }
}
