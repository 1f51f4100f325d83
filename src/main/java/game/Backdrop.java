package game;

import javax.microedition.lcdui.Image;

/**
 * The frame drawn around screens' panels.
 */
public final class Backdrop {
    public static Image frameImage;

    private Backdrop() {
    }
}
