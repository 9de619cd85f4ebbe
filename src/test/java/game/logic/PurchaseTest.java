package game.logic;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21 shop and J16 death and continue, through the billing stand-in (paid only where test code says so). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends GameHarness {
    static final long T = 30000;

    static Object call(Object obj, String method, Object... args) throws Exception {
        for (Method m : obj.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(obj, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    static Object enemies() throws Exception {
        return getStatic("unnamed.StageLoader", "enemies");
    }

    static boolean inStage(Object sprite) throws Exception {
        Object actors = getStatic("unnamed.StageLoader", "actors");
        for (int i = 0; i < (Integer) call(actors, "size"); i++) {
            if (call(actors, "get", i) == sprite) {
                return true;
            }
        }
        return false;
    }

    /** The player, on its last life with nothing left, goes down (action state 10). */
    static void lastDeath() throws Exception {
        setStatic("game.logic.BoyPlayer", "lives", 1);
        setField(player(), "armor", 0);
        setField(player(), "health", 0);
        Method down = loader.loadClass("game.logic.GameScreen").getDeclaredMethod("setState", int.class);
        down.setAccessible(true);
        down.invoke(null, 10);
    }

    static void newGame() throws Exception {
        choose("mainMenuIndex", 0);
        awaitState(32, T);
        Object lines = getField(screen(), "drawList");
        String first = (String) call(lines, "get", 0);
        assertTrue("intro text, not " + first, GameConfig.introText.startsWith(first));
        press('#');
        awaitState(25, 2 * T);
    }

    static void shop(int row) throws Exception {
        choose("cursorY", row);
        assertTrue("purchase handled", waitFor(() -> !(Boolean) getField(screen(), "actionPending"), T));
        assertEquals(18, state());
    }

    /** J21 unpaid: no offer grants anything and the shop stays usable. */
    @Test
    public void s1ShopUnpaid() throws Exception {
        toMainMenu();
        newGame();
        int enemies = (Integer) call(enemies(), "size");
        press(SOFT_LEFT);
        awaitState(18, T);
        for (int row = 0; row < 4; row++) {
            shop(row);
        }
        assertEquals(Boolean.FALSE, getField(screen(), "clearedFlagB"));
        assertEquals(enemies, call(enemies(), "size"));
        assertEquals(Boolean.FALSE, getField(player(), "invincible"));
        assertEquals(0, get("currentLevel2"));
        press(SOFT_RIGHT);
        awaitState(25, T);
    }

    /** J21 paid (test code only): ammo and power saved, the air strike, invincibility, owned items. */
    @Test
    public void s2ShopPaid() throws Exception {
        setStatic("unnamed.Billing", "paid", true);
        Object list = enemies();
        int x = (Integer) getField(player(), "posX");
        for (int i = 0; i < 3; i++) {                       // every soldier of the area on screen
            Object soldier = call(list, "get", i);
            field(soldier.getClass(), "posX").set(soldier, x + 60 + 30 * i);
        }
        press(SOFT_LEFT);
        awaitState(18, T);
        shop(0);
        assertEquals(Boolean.TRUE, getField(screen(), "clearedFlagB"));
        assertTrue(SavedRecord.read().unlimitedAmmo);
        shop(0);                                            // owned: "已购买,无须重复购买"
        assertEquals(Boolean.TRUE, getField(screen(), "alreadyBought"));
        press(SOFT_RIGHT);
        assertEquals(Boolean.FALSE, getField(screen(), "alreadyBought"));
        assertEquals(18, state());

        shop(1);                                            // air strike
        assertEquals("every soldier on screen struck", 0, call(list, "size"));
        shop(2);
        assertEquals(Boolean.TRUE, getField(player(), "invincible"));
        shop(3);
        int power = (Integer) get("currentLevel2");
        assertTrue(power > 0);
        assertEquals(getField(player(), "attack"), power);
        assertEquals(power, SavedRecord.read().bulletPower);
        shop(3);
        assertEquals(Boolean.TRUE, getField(screen(), "alreadyBought"));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        awaitState(25, T);
        setStatic("unnamed.Billing", "paid", false);
    }

    /** J16 payment on, paid: the revive puts the player back in place with full armour. */
    @Test
    public void s3PaidRevive() throws Exception {
        setStatic("unnamed.Billing", "paid", true);
        lastDeath();
        assertTrue(waitFor(() -> (Integer) get("playerState") != 10, T));
        assertEquals(25, state());
        assertEquals(3, getField(player(), "health"));
        assertEquals(3, getStatic("game.logic.BoyPlayer", "lives"));
        assertTrue(inStage(player()));
        setStatic("unnamed.Billing", "paid", false);
    }

    /** J16 payment off: "是否继续游戏?" revives, then quits to the menu; a new game starts over. */
    @Test
    public void s4ContinuePrompt() throws Exception {
        setStatic("game.logic.GameScreen", "active", false);
        awaitState(25, T);
        lastDeath();
        assertTrue(waitFor(() -> (Boolean) get("confirmExit"), T));
        assertFalse(inStage(player()));
        press(SELECT);                                      // yes
        assertEquals(Boolean.FALSE, get("confirmExit"));
        assertEquals(3, getField(player(), "health"));
        assertEquals(3, getStatic("game.logic.BoyPlayer", "lives"));
        assertTrue(inStage(player()));

        assertTrue(waitFor(() -> (Integer) get("playerState") == 0, T));
        lastDeath();
        assertTrue(waitFor(() -> (Boolean) get("confirmExit"), T));
        press(SOFT_RIGHT);                                  // no
        awaitState(2, T);
        newGame();
        setStatic("game.logic.GameScreen", "active", true);
    }

    /** J16 payment on, unpaid: the revive offer refused goes back to the main menu. */
    @Test
    public void s5UnpaidRevive() throws Exception {
        assertTrue(waitFor(() -> (Integer) get("playerState") == 0, T));
        lastDeath();
        awaitState(2, T);
        newGame();
    }
    /** J21 paid air strike on a boss with little health left: its blast ends the boss. */
    @Test
    public void s6BossAirStrike() throws Exception {
        setStatic("unnamed.StageLoader", "chapter", 1);    // the area before chapter 1's boss
        setStatic("unnamed.StageLoader", "area", 3);
        field(screen().getClass(), "clearStep").set(screen(), 2);   // at its exit
        awaitState(13, T);
        awaitState(25, 2 * T);
        Object boss = getField(screen(), "bossEnemy");
        field(boss.getClass(), "posX").set(boss, (Integer) getField(player(), "posX") + 100);
        assertTrue(waitFor(() -> (Boolean) get("bossIntroShowing"), T));   // boss intro
        press(SELECT);
        field(boss.getClass(), "health").set(boss, 30);
        setStatic("unnamed.Billing", "paid", true);
        press(SOFT_LEFT);
        awaitState(18, T);
        shop(1);
        press(SOFT_RIGHT);
        awaitState(25, T);
        assertTrue("boss dead", waitFor(() -> getField(screen(), "bossEnemy") == null, T));
        setStatic("unnamed.Billing", "paid", false);
    }
}
