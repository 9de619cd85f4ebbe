package game.logic;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Steps shared by the chapter tests: chapter select, area exits, the boss fight and the stage
 * clear. Reflection only jumps ahead (unlocked chapter, start area, player position, boss health);
 * the rest runs through the game's own code.
 */
abstract class ChapterHarness extends GameHarness {
    static final long T = 30000;

    /**
     * Main menu, chapter select, the chapter's briefing, then its area through the loading screen.
     * The full game counts as bought (a paid revive, should the player fall). Not (5,4): there
     * the story screen is the ending.
     */
    static void playChapter(int chapter, int area) throws Exception {
        setStatic("unnamed.Billing", "paid", true);
        Array.setBoolean(get("levelUnlocked"), chapter, true);
        press(DOWN);
        press(SELECT);
        awaitState(12, T);
        for (int i = 0; i < chapter; i++) {
            press(DOWN);
        }
        press(SELECT);
        press(SELECT);
        awaitState(32, T);
        setStatic("unnamed.StageLoader", "area", area);
        press('#');
        awaitArea(chapter, area);
    }

    static void awaitArea(int chapter, int area) throws Exception {
        assertTrue("not in play at " + chapter + "," + area, waitFor(() -> state() == 25
                && (Integer) getStatic("unnamed.StageLoader", "chapter") == chapter
                && (Integer) getStatic("unnamed.StageLoader", "area") == area, T));
    }

    /** Places the player 200 px before the map's end, then walks right into the exit. */
    static void walkToExit(int chapter, int nextArea) throws Exception {
        Object map = getField(get("stage"), "collisionMap");
        place(((int[]) getField(map, "pixelWidths"))[0] - 200);
        assertTrue("no exit", waitFor(() -> {
            hold(RIGHT, 300);
            return state() == 13;
        }, T));
        awaitArea(chapter, nextArea);
    }

    static Object boss() throws Exception {
        return getField(screen(), "bossEnemy");
    }

    static int num(Object obj, String field) throws Exception {
        return (Integer) getField(obj, field);
    }

    /** The elements of a game ObjectList. */
    static Object[] items(Object list) throws Exception {
        Object[] all = (Object[]) getField(list, "elements");
        Object[] out = new Object[num(list, "count")];
        System.arraycopy(all, 0, out, 0, out.length);
        return out;
    }

    /** True while a rank-up message waits for '5'. */
    static boolean rankMessage() throws Exception {
        for (Object rank : items(getStatic("game.logic.MilitaryRank", "pendingRanks"))) {
            if ((Boolean) getField(rank, "active")) {
                return true;
            }
        }
        return false;
    }

    /** Walks up to the boss until its intro panel shows, then dismisses it: the fight and the health bar start. */
    static void meetBoss() throws Exception {
        int x = num(boss(), "posX");
        setField(player(), "posX", x - 60);          // the camera 210 px short of the boss
        setStatic("unnamed.TileMap", "offsetX", x - 210);
        assertTrue("no boss intro", waitFor(() -> {
            hold(RIGHT, 300);
            return (Boolean) get("bossIntroShowing");
        }, T));
        assertTrue(waitFor(() -> num(screen(), "bossIntroFrames") > 10, T));   // flashes, then the panel
        press(SELECT);
        assertFalse((Boolean) get("bossIntroShowing"));
        assertTrue("health bar", (Boolean) get("endingShown") && boss() != null);
    }

    /**
     * Brings the boss to its lowest health level, with a shield that takes the player's hits, and
     * collects the shots it fires ("angle/mode/animation" of each Mover) until each expected one
     * shows ("a|b": either).
     */
    static void bossAttacks(int percent, String... expected) throws Exception {
        Object boss = boss();
        setField(boss, "health", num(boss, "maxHealth") * percent / 100);
        setField(boss, "shield", 1000000);
        Set<String> seen = new HashSet<String>();
        boolean all = waitFor(() -> {
            for (String list : new String[] {"enemyList", "thrownList"}) {
                for (Object m : items(get(list))) {
                    seen.add(getField(m, "angle") + "/" + getField(m, "mode") + "/" + getField(m, "animIndex"));
                }
            }
            search:
            for (String e : expected) {
                for (String one : e.split("\\|")) {
                    if (seen.contains(one)) {
                        continue search;
                    }
                }
                return false;
            }
            return true;
        }, 40000);
        assertTrue("attacks seen: " + seen, all);
    }

    /** One hit point left and no shield: the player's next shot kills the boss, which then goes. */
    static void killBoss() throws Exception {
        Object boss = boss();
        setField(boss, "shield", 0);
        setField(boss, "health", 1);
        assertTrue("boss not hit", waitFor(() -> num(boss, "health") == 0, T));
        assertEquals("dying", 3, num(boss, "subState"));
        assertTrue("boss not gone", waitFor(() -> boss() == null, T));
    }

    /**
     * The stage-clear banner, then the tally panel; rank messages are confirmed as they come.
     * Confirming the tally unlocks the next chapter and leaves the area for the story screen.
     */
    static void clearStage() throws Exception {
        assertTrue("no tally", waitFor(() -> {
            if (rankMessage()) {
                press(SELECT);
            }
            return num(screen(), "clearStep") == 1 && num(screen(), "clearSlideX") == num(screen(), "slideStartX") - 10;
        }, T));
        press(SELECT);
        awaitState(32, T);
    }

    /** The saved level flags: the record starts with them. */
    static boolean savedUnlocked(int chapter) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("1911", false);
        try {
            return store.getRecord(1)[chapter] == 1;
        } finally {
            store.closeRecordStore();
        }
    }

    /** After the story screen, '#' loads the next chapter's first area, saved as unlocked. */
    static void nextChapter(int chapter) throws Exception {
        assertTrue("unlocked", Array.getBoolean(get("levelUnlocked"), chapter));
        press('#');
        awaitArea(chapter, 0);
        assertTrue("saved", savedUnlocked(chapter));
    }
}
