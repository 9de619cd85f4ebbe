package game.logic;

/**
 * Score popup, kept in GameScreen.scorePopups. The play screen blinks it, lifts it, then adds
 * value to the tally chosen by kind and removes it.
 */
public final class Effect {
    public int value;
    /** World coordinates of the popup. */
    public int x;
    public int y;
    /** Frames since the popup was added. */
    public int age;
    /** 0 for a kill, 1 for a freed hostage, 2 for a boss. */
    public int kind;
    public boolean visible = true;

    public Effect(int value, int x, int y) {
        this.value = value;
        this.x = x;
        this.y = y;
    }
}
