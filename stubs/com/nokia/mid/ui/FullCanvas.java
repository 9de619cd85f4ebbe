// Small stand-in for the Nokia UI API's FullCanvas: no registry serves the Nokia UI API,
// so this gives the game a full-screen MIDP 2.0 Canvas to extend.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
