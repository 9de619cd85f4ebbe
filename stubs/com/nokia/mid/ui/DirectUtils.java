// Small stand-in for the Nokia UI API's DirectUtils: no registry serves the Nokia UI API.
// It wraps a MIDP 2.0 Graphics; only the member the game calls is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    private DirectUtils() {
    }

    // The game always passes manipulation 0, so no flip or rotation is done.
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawImage(img, x, y, anchor);
            }
        };
    }
}
