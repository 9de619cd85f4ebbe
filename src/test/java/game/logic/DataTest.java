package game.logic;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Issue 3: every area loads through the loading screen (13) and reaches play (25) with the player
 * on the ground, and nothing the game reads is missing. Chapters 0 to 2 here, from a new game and
 * the area exits; chapters 3 to 5 in DataChapters3To5Test.
 */
public class DataTest extends GameHarness {
    static final long T = 20000;

    @Test
    public void chaptersZeroToTwoLoadAndPlay() throws Exception {
        toMainMenu();
        setStatic("unnamed.Billing", "paid", true);  // chapter 1 lies behind the full-game purchase
        press(SELECT);
        awaitState(32, T);
        press('#');
        playAreasUntil(2, 4);
        assertNothingMissing();
    }

    static int cell(String axis) throws Exception {
        return (Integer) getStatic("unnamed.StageLoader", axis);
    }

    /**
     * From the loading screen, checks each area in play and leaves it through its exit tile (the
     * stage-clear panel's exit in boss areas), until the area (chapter, area) has been checked.
     */
    static void playAreasUntil(int chapter, int area) throws Exception {
        while (true) {
            awaitState(13, T);
            awaitState(25, T);
            int c = cell("chapter");
            int a = cell("area");
            Object player = get("player");
            Thread.sleep(500);
            boolean onBoat = (Boolean) getField(screen(), "onBoat");
            assertEquals("player standing in " + c + "," + a, 0, get("playerState"));
            assertEquals("feet on the ground in " + c + "," + a,
                    onBoat ? 295 : GameConfig.spawnPoints[c][a][1], getField(player, "posY"));
            assertTrue("the boat only in chapter 2", !onBoat || c == 2);
            if (c == chapter && a == area) {
                return;
            }
            if (c > 0 && a == 4) {
                setField(screen(), "clearStep", 2);  // the stage-clear panel confirmed
            } else {
                Object map = getField(get("stage"), "collisionMap");
                int width = ((int[]) getField(map, "pixelWidths"))[0];
                setField(player, "posX", width - 40);
                setStatic("unnamed.TileMap", "offsetX", width - GameConfig.screenWidth);
            }
            assertTrue("area " + c + "," + a + " left", waitFor(() -> state() != 25, T));
            if (state() == 32) {
                Thread.sleep(HOLD_MS);
                press('#');
            }
        }
    }

    /** No resource was missing: no "Not find Image", no read error, no exception but the host's sound. */
    static void assertNothingMissing() {
        for (String line : printed().split("\n")) {
            boolean trace = line.contains("Exception") || line.contains("Error") || line.contains("Not find")
                    || line.contains("\u8bfb\u51fa") || line.contains("Wrong in");
            if (trace && !line.contains("Midi") && !line.contains("SourceDataLine")) {
                fail(line);
            }
        }
    }
}
