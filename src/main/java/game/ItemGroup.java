package game;

import java.util.Vector;

/**
 * A group of the item catalogue, within a category: its items (GearItem).
 */
public class ItemGroup {
    public byte id;
    public Vector items = new Vector();
}
