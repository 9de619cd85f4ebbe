package game.logic;

import org.junit.Test;

/** Issue 3, chapters 3 to 5: from chapter select to the last area (see DataTest). */
public class DataChapters3To5Test extends GameHarness {
    static final long T = 20000;

    @Test
    public void chaptersThreeToFiveLoadAndPlay() throws Exception {
        toMainMenu();
        ((boolean[]) get("levelUnlocked"))[3] = true;
        press(DOWN);                        // row 1: chapter select
        press(SELECT);
        awaitState(12, T);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(SELECT);                      // the chapter's page
        press(SELECT);                      // start it
        awaitState(32, T);
        press('#');
        DataTest.playAreasUntil(5, 4);
        DataTest.assertNothingMissing();
    }
}
