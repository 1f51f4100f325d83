package game;

import javax.microedition.lcdui.v;

/**
 * Per character: the sheet of the base body, ten frames stacked vertically.
 */
public final class GameResources {
    public static v[] categoryImages = new v[12];

    private GameResources() {
    }
}
