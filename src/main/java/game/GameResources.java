package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Per character: the sheet of the base body, ten frames stacked vertically; and the item icons.
 */
public final class GameResources {
    public static Image[] categoryImages = new Image[12];
    /** Item icons by id, as the plain item view draws them. */
    public static Hashtable icons = new Hashtable();

    private GameResources() {
    }
}
