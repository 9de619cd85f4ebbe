/*
 * Draws a dialogue screen: it fills the background, draws the character, then draws the
 * DialogueData line chosen by lineIndex[0][0] unless flags[0][0] is -1, and finally advances the
 * screen's transition.
 */
package game.logic;

import javax.microedition.lcdui.Graphics;

import unnamed.GraphicsUtil;
import unnamed.ObjectList;

public final class NpcBubble {
    private GameScreen canvas;
    private unnamed.StageLoader character;

    public static ObjectList buffer = new ObjectList();

    public NpcBubble(GameScreen canvas, unnamed.StageLoader character) {
        this.canvas = canvas;
        this.character = character;
    }

    public final void render(Graphics graphics) {
        GameScreen.fillBackground(0);
        this.character.render(graphics);
        GameScreen.resetClip();
        GameScreen.setDrawColor(5, GameConfig.screenHeight - 45 + 5, 16777215, 2);

        if (DialogueData.flags[0][0] != -1) {
            // Lines of two characters or fewer start at x 125 instead of 122, which moves short
            // text three pixels to the right.
            if (DialogueData.lines[DialogueData.lineIndex[0][0]].length() <= 2)
                GraphicsUtil.drawClippedString(graphics, DialogueData.lines[DialogueData.lineIndex[0][0]], 125, 144, 20, 16777215, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            else {
                GraphicsUtil.drawClippedString(graphics, DialogueData.lines[DialogueData.lineIndex[0][0]], 122, 144, 20, 16777215, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }

        // stepTransition runs at the end of every render call, even when no line is drawn.
        this.canvas.stepTransition();
    }
}
