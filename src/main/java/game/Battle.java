package game;

/**
 * The match being played or watched: its players in turn order, and whether this client only
 * watches.
 */
public final class Battle {
    public static Player[] players;
    public static boolean spec;
    /** Every player's hp at the start, the full hp bar. */
    static int startHp;

    private Battle() {
    }
}
