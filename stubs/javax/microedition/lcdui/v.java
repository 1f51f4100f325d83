/*
 * Stand-in for the phone runtime's image subclass v, with the shared table of icons by id (e).
 */
package javax.microedition.lcdui;

import java.util.Hashtable;

public class v extends Image {
    public static Hashtable e = new Hashtable();

    /** The image's texture as a v. */
    public v(Image image) {
        this.a = image.a;
    }
}
