package game;

import java.util.Vector;

/**
 * A category of the item catalogue: its groups of items (ItemGroup).
 */
public class ItemCategory {
    public byte id;
    public Vector groups = new Vector();
}
