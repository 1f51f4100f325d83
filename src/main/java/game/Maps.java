package game;

/**
 * The maps the server offers, in its order: names shown to players and the file names of their
 * images.
 */
public final class Maps {
    public static byte count;
    public static String[] names = new String[0];
    public static String[] fileNames = new String[0];

    private Maps() {
    }
}
