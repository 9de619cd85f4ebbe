package game.logic;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22 full-game purchase (unpaid, then paid by test code) and J23 saved progress across a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness {
    static final long T = 30000;

    static int ranksUnread() throws Exception {
        return (Integer) loader.loadClass("game.logic.GameScreen").getMethod("countActiveRanks").invoke(null);
    }

    /** From the main menu, chapter 1's briefing. */
    static void chapter1() throws Exception {
        choose("mainMenuIndex", 1);
        awaitState(12, T);
        press(DOWN);
        press(SELECT);
        press(SELECT);
        awaitState(32, T);
    }

    /** Unpaid, the offer on leaving chapter 1's loading, then its briefing, returns to the main menu. */
    @Test
    public void s1FullGameUnpaid() throws Exception {
        toMainMenu();
        choose("mainMenuIndex", 0);
        awaitState(32, T);
        press('#');
        awaitState(25, 2 * T);
        field(screen().getClass(), "clearStep").set(screen(), 2);  // at chapter 0's exit
        awaitState(32, T);
        press('#');
        awaitState(13, T);
        awaitState(2, T);                                         // offer refused
        assertEquals(1, getStatic("unnamed.StageLoader", "chapter"));
        assertEquals(Boolean.FALSE, getField(screen(), "clearedFlagA"));
        assertFalse(SavedRecord.read().fullGame);                 // saved at the chapter change

        ((boolean[]) get("levelUnlocked"))[1] = true;            // unlocked by hand, unpaid, to reach chapter 1 from the chapter menu
        chapter1();
        press('#');
        awaitState(2, T);
        assertEquals(Boolean.FALSE, getField(screen(), "clearedFlagA"));
    }

    /** Paid (test code only): chapter 1 is unlocked and saved with the run's score and rank, and loads into play. */
    @Test
    public void s2FullGamePaid() throws Exception {
        setStatic("unnamed.Billing", "paid", true);
        choose("mainMenuIndex", 0);
        awaitState(32, T);
        press('#');
        awaitState(25, 2 * T);
        setStatic("game.logic.GameScreen", "stageScore", 1500);   // points scored in chapter 0
        assertTrue("rank message read", waitFor(() -> {
            if (ranksUnread() == 0 && ((int[]) getStatic("game.logic.MilitaryRank", "awarded"))[0] == 0) {
                return true;
            }
            press(SELECT);
            return false;
        }, T));
        field(screen().getClass(), "clearStep").set(screen(), 2);  // at chapter 0's exit
        awaitState(32, T);
        press('#');
        awaitState(13, T);
        awaitState(25, 2 * T);
        assertEquals(1, getStatic("unnamed.StageLoader", "chapter"));
        assertEquals(Boolean.TRUE, getField(screen(), "clearedFlagA"));
        assertTrue(((boolean[]) get("levelUnlocked"))[1]);
        SavedRecord saved = SavedRecord.read();
        assertTrue(saved.fullGame);
        assertTrue(saved.unlocked[1]);
        assertEquals(1500, saved.bestScore);
        assertEquals("二等兵", saved.rankName);
        assertEquals(1, saved.ranks);
        setStatic("unnamed.Billing", "paid", false);
    }

    /** J23: quit, exit (saved), start the MIDlet again on the same store: progress comes back. */
    @Test
    public void s3Restart() throws Exception {
        press(SOFT_RIGHT);
        awaitState(10, T);
        choose("menuIndex", 5);
        awaitState(2, T);
        choose("mainMenuIndex", 7);
        awaitState(8, T);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        press(SELECT);
        assertTrue("MIDlet destroyed", waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, T));

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);   // MicroEmulator starts it again
        Object again = MIDletBridge.getCurrentMIDlet();
        assertEquals("game.logic.GameMidlet", again.getClass().getName());
        loader = again.getClass().getClassLoader();
        assertEquals(0, getStatic("unnamed.StageLoader", "chapter"));   // a fresh start
        boolean[] unlocked = (boolean[]) get("levelUnlocked");
        assertTrue(unlocked[0] && unlocked[1] && !unlocked[2]);
        assertEquals(Boolean.TRUE, getField(screen(), "clearedFlagA"));
        assertEquals(1500, get("bestScore"));
        assertEquals("二等兵", get("statusText"));
        assertEquals(0, ((int[]) getStatic("game.logic.MilitaryRank", "awarded"))[0]);
        toMainMenu();
        chapter1();                                               // chapter 1 is open again
        press('#');
        awaitState(25, 2 * T);
        press(SOFT_RIGHT);
        choose("menuIndex", 4);                                   // J5 from the pause menu
        awaitState(30, T);
        assertEquals("the best score stays", 1500, get("bestScore"));
        press(SOFT_RIGHT);
        awaitState(10, T);
    }
}
