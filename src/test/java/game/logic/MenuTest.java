/*
 * Checks the main-menu rows, from the music question to exit, on one game that the harness starts
 * once for this class. The methods run in name order and depend on it: each starts where the
 * previous one left the game, at the main menu (screen state 2). j7Exit destroys the MIDlet, so it
 * must stay last. Screens are awaited by state number, and the music player and help pager are
 * read by reflection.
 */
package game.logic;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2-J7 from the main menu, in this order; the last one exits the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
    static final long T = 30000;

    /**
     * Player.STARTED while music plays and PREFETCHED once it is stopped; this throws once the
     * static player is null, as it is after exit.
     */
    static int music() throws Exception {
        return ((Player) getStatic("unnamed.MusicPlayer", "player")).getState();
    }

    static int page() throws Exception {
        return (Integer) getField(screen(), "firstLine");
    }

    static int lines() throws Exception {
        return (Integer) getField(screen(), "lineCount");
    }

    @Test
    public void j2MusicOnOff() throws Exception {
        // j2 runs first, so the game still waits at the music question (state 4), and this test
        // answers it instead of calling toMainMenu.
        awaitState(4, T);
        press(SOFT_LEFT);                                   // "enable music?" yes
        assertEquals(Boolean.TRUE, get("audioOn"));
        assertTrue(waitFor(() -> music() == Player.STARTED, T));
        // Each '1' press takes 500 ms, and the presses repeat until the title screens give way to
        // the main menu.
        assertTrue(waitFor(() -> {
            press('1');
            return state() == 2;
        }, T));
        assertEquals(Player.STARTED, music());

        choose("mainMenuIndex", 2);
        awaitState(5, T);
        // On the sound screen '4' switches audio off and RIGHT switches it on; the music state is
        // checked only after SOFT_RIGHT returns to the menu.
        press('4');
        assertEquals(Boolean.FALSE, get("audioOn"));
        press(SOFT_RIGHT);
        awaitState(2, T);
        assertEquals("music stopped", Player.PREFETCHED, music());

        choose("mainMenuIndex", 2);
        awaitState(5, T);
        press(RIGHT);
        assertEquals(Boolean.TRUE, get("audioOn"));
        press(SOFT_RIGHT);
        awaitState(2, T);
        assertEquals("music playing", Player.STARTED, music());
    }

    /** J3: help pages of 6 lines; paging past either end stays put; back returns to the menu. */
    @Test
    public void j3Help() throws Exception {
        choose("mainMenuIndex", 3);
        awaitState(7, T);
        assertTrue("help text spans pages: " + lines(), lines() > 6);
        assertEquals(0, page());
        press(LEFT);                                        // before the first page
        assertEquals(0, page());
        // With 14 lines, i runs 0 to 3 while i*6 < 20, so four presses for pages 0, 6 and 12; the
        // last two presses must leave firstLine at 12.
        for (int i = 0; i * 6 < lines() + 6; i++) {
            press(RIGHT);                                   // next page, and past the last one
        }
        int last = page();
        assertTrue("on the last page: " + last + " of " + lines(), last > 0 && lines() - last <= 6);
        // '4' steps back one page of six lines.
        press('4');
        assertEquals(last - 6, page());
        press(SOFT_RIGHT);
        awaitState(2, T);
        assertEquals(0, page());
    }

    /** J4: the credits page, back. */
    @Test
    public void j4About() throws Exception {
        choose("mainMenuIndex", 4);
        awaitState(6, T);
        assertTrue(lines() > 0);
        press(SOFT_RIGHT);
        awaitState(2, T);
    }

    /** J5: the best score and its rank name, back. */
    @Test
    public void j5Ranking() throws Exception {
        choose("mainMenuIndex", 5);
        awaitState(30, T);
        // The record store is held in memory and no game has been played in this JVM, so the best
        // score is still 0.
        assertEquals(0, get("bestScore"));
        press(SOFT_RIGHT);
        awaitState(2, T);
    }

    /** J6: "more games" asks the host to open the game's link. */
    @Test
    public void j6MoreGames() throws Exception {
        List<String> asked = new ArrayList<>();
        Message.addListener((level, title, text, e) -> asked.add(text));
        choose("mainMenuIndex", 6);
        assertTrue(waitFor(() -> asked.toString().contains("http://games.example/wap"), T));
        assertEquals(2, state());
    }

    /** J7: "no" goes back to the menu; "yes" saves, releases the music and ends the MIDlet. */
    @Test
    public void j7Exit() throws Exception {
        choose("mainMenuIndex", 7);
        awaitState(8, T);
        press(SOFT_RIGHT);
        awaitState(2, T);
        assertEquals(Boolean.TRUE, getField(screen(), "alive"));

        choose("mainMenuIndex", 7);
        awaitState(8, T);
        // Kept for comparison, since the bridge reports a different MIDlet once this one is
        // destroyed.
        Object game = MIDletBridge.getCurrentMIDlet();
        press(SELECT);
        assertTrue("MIDlet destroyed", waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, T));
        assertNull(getStatic("unnamed.MusicPlayer", "player"));
        assertNull(getStatic("game.logic.GameMidlet", "gameScreen"));
        // With false, openRecordStore throws unless exiting created the store.
        RecordStore store = RecordStore.openRecordStore("1911", false);
        assertEquals("progress saved", 1, store.getNumRecords());
        assertFalse(store.getRecord(1).length == 0);
    }
}
