/*
 * Static dialogue tables. The bubble renderer reads only flags[0][0] and lineIndex[0][0] to decide
 * whether to draw a line and which one.
 */
package game.logic;

public final class DialogueData {
    public static int dialogIndex = 0;
    private static String finalText = "乔恩，我已经把拳法都交给你了，通过了今天试炼你就是一名真正武斗士了！";
    public static final String[] lines = new String[0];
    public static final int[][] flags = {{0, 1, 0, 1, 0}};
    public static final int[][] lineIndex = {{0, 1, 0, 1, 0}};
}
