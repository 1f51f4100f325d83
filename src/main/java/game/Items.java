package game;

import java.util.Vector;

import tuat.StatB2;

/**
 * The battle items a player can put in the room's eight item slots, as the server lists them,
 * with the player's count of each.
 */
public final class Items {
    /** One battle item. */
    public static final class Entry {
        public String name = "";
        public int count;
        public int price;
    }

    static Vector entries = new Vector();

    private Items() {
    }

    /** The item at index, or an empty entry when the list has no such index. */
    public static Entry get(int index) {
        return index >= 0 && index < entries.size() ? (Entry) entries.elementAt(index) : new Entry();
    }

    public static Vector list() {
        return entries;
    }

    /** Checks each slot state: a slot whose item the list lacks is emptied (-2). */
    public static int[] validate(int[] states) {
        for (int i = 0; i < states.length; i++) {
            if (states[i] >= entries.size()) {
                states[i] = -1;
            }
            StatB2.keepSlot(states, i);
        }
        return states;
    }
}
