package game.logic;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator's headless mode, in this JVM (surefire forks one JVM per test
 * class). MicroEmulator loads the game's classes from target/classes with its own MIDlet class
 * loader, so they are other classes than the ones this test sees: fields are read by reflection
 * through that loader.
 */
public abstract class GameHarness {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /** Time for the game to take a key in: the game paints one frame every 80 ms at best. */
    static final long HOLD_MS = 250;

    protected static ClassLoader loader;
    /** Everything printed to System.out and System.err since this class was loaded. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(new Tee(System.out), true));
        System.setErr(new PrintStream(new Tee(System.err), true));
    }

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "game.logic.GameMidlet"});
        Object midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("MIDlet not started", "game.logic.GameMidlet", midlet.getClass().getName());
        loader = midlet.getClass().getClassLoader();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, holding it long enough for the game to see it. */
    protected static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(HOLD_MS);
        display().keyReleased(keyCode);
        Thread.sleep(HOLD_MS);
    }

    /** Polls cond every 20 ms; true once it holds, false after timeoutMs. */
    protected static boolean waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (Boolean.TRUE.equals(cond.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until GameScreen.screenState is state; fails after timeoutMs. */
    protected static void awaitState(int state, long timeoutMs) throws Exception {
        boolean ok = waitFor(() -> state() == state, timeoutMs);
        assertTrue("screenState " + state() + ", expected " + state, ok);
    }

    protected static int state() throws Exception {
        return ((Integer) get("screenState")).intValue();
    }

    /** A static field of game.logic.GameScreen, as the game sees it. */
    protected static Object get(String staticField) throws Exception {
        return getStatic("game.logic.GameScreen", staticField);
    }

    protected static Object getStatic(String className, String name) throws Exception {
        return field(loader.loadClass(className), name).get(null);
    }

    /** Sets a static field, e.g. setStatic("unnamed.Billing", "paid", true). Test code only. */
    protected static void setStatic(String className, String name, Object value) throws Exception {
        field(loader.loadClass(className), name).set(null, value);
    }

    /** An instance field of obj (declared in its class or a superclass). */
    protected static Object getField(Object obj, String name) throws Exception {
        return field(obj.getClass(), name).get(obj);
    }

    /** Sets an instance field of obj (declared in its class or a superclass). Test code only. */
    protected static void setField(Object obj, String name, Object value) throws Exception {
        field(obj.getClass(), name).set(obj, value);
    }

    protected static Object player() throws Exception {
        return get("player");
    }

    /** Puts the player at world x, with the camera 100 px behind. */
    protected static void place(int x) throws Exception {
        setField(player(), "posX", x);
        setStatic("unnamed.TileMap", "offsetX", Math.max(0, x - 100));
    }

    /** The GameScreen instance (GameMidlet.gameScreen). */
    protected static Object screen() throws Exception {
        return getStatic("game.logic.GameMidlet", "gameScreen");
    }

    /** From the start (logos, music question answered "no", intro, title) to the main menu. */
    protected static void toMainMenu() throws Exception {
        awaitState(4, 30000);
        press(SOFT_RIGHT);
        assertTrue("no main menu", waitFor(() -> {
            press('1');
            return state() == 2;
        }, 30000));
    }

    /** Moves the cursor held in the static field indexField down to row, then confirms. */
    protected static void choose(String indexField, int row) throws Exception {
        assertTrue("row " + row, waitFor(() -> {
            if ((Integer) get(indexField) == row) {
                return true;
            }
            press(DOWN);
            return false;
        }, 20000));
        press(SELECT);
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** Holds a key down for ms milliseconds. */
    protected static void hold(int keyCode, long ms) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(ms);
        display().keyReleased(keyCode);
        Thread.sleep(HOLD_MS);
    }

    /** Number of elements of an unnamed.ObjectList. */
    protected static int size(Object objectList) throws Exception {
        return (Integer) getField(objectList, "count");
    }

    protected static Object at(Object objectList, int i) throws Exception {
        return ((Object[]) getField(objectList, "elements"))[i];
    }

    /** The first element of a list whose field has the value, or null. */
    protected static Object find(Object objectList, String field, Object value) throws Exception {
        for (int i = 0; i < size(objectList); i++) {
            if (value.equals(getField(at(objectList, i), field))) {
                return at(objectList, i);
            }
        }
        return null;
    }

    /** What the game and MicroEmulator printed so far. */
    protected static String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray());
        }
    }

    private static final class Tee extends OutputStream {
        private final OutputStream out;

        Tee(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            synchronized (printed) {
                printed.write(b);
            }
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws java.io.IOException {
            synchronized (printed) {
                printed.write(b, off, len);
            }
            out.write(b, off, len);
        }
    }
}
