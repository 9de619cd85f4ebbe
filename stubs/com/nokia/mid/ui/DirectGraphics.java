// Small stand-in for the Nokia UI API's DirectGraphics: no registry serves the Nokia UI API.
// Only the member the game calls is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /** Draws img at (x, y) with a MIDP anchor; the game passes manipulation 0 (none). */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
