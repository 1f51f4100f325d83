/*
 * Builds five gear slots from rows of type, rank and id, looking each up in the static categories
 * catalogue and copying it into a fresh item. setCategories must run first, since findCategory
 * reads categories without a null check. drawSlots draws slots 0 and 4, then the base image strip,
 * then slots 1 to 3 over it.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public final class ItemPanel {
   public GearItem[] slots;
   public static Vector categories;
   public static Image[] typeIcons = new Image[10];
   public static Image[] rankIcons = new Image[10];

   /**
    * Each row supplies type, rank and id in its first three entries; a row not found in the
    * catalogue leaves a null slot.
    */
   public ItemPanel(short[][] data) {
      GearItem[] items = this.slots = new GearItem[5];
      short[] entry = data[0];
      items[0] = copyItem((byte)entry[0], (byte)entry[1], (long)entry[2]);
      items = this.slots;
      entry = data[1];
      items[1] = copyItem((byte)entry[0], (byte)entry[1], (long)entry[2]);
      items = this.slots;
      entry = data[2];
      items[2] = copyItem((byte)entry[0], (byte)entry[1], (long)entry[2]);
      items = this.slots;
      entry = data[3];
      items[3] = copyItem((byte)entry[0], (byte)entry[1], (long)entry[2]);
      items = this.slots;
      entry = data[4];
      items[4] = copyItem((byte)entry[0], (byte)entry[1], (long)entry[2]);
   }

   /**
    * Searches the category for type, then its groups for rank, then that group's items for id. The
    * match is the catalogue object itself, and its type field is overwritten with the requested
    * type.
    */
   public static GearItem findItem(byte type, byte rank, long id) {
      ItemCategory category = findCategory(type);
      if (category == null) {
         return null;
      } else {
         for(int i = 0; i < category.groups.size(); ++i) {
            ItemGroup group = (ItemGroup)category.groups.elementAt(i);
            if (group != null && group.rank == rank) {
               for(int j = 0; j < group.items.size(); ++j) {
                  GearItem item = (GearItem)group.items.elementAt(j);
                  if (item != null && item.id == id) {
                     item.type = type;
                     return item;
                  }
               }
            }
         }

         return null;
      }
   }

   public static void setCategories(Vector list) {
      categories = list;
      list.size();
   }

   /**
    * Scalar fields are copied, but the sprite arrays are assigned by reference, so the copy shares
    * them with the catalogue item.
    */
   public static GearItem copyItem(byte type, byte rank, long id) {
      GearItem copy = new GearItem();
      GearItem source = findItem(type, rank, id);
      if (source != null) {
         copy.type = source.type;
         copy.rank = source.rank;
         copy.id = source.id;
         copy.name = source.name;
         copy.usesLeft = source.usesLeft;
         copy.spriteX = source.spriteX;
         copy.spriteY = source.spriteY;
         copy.widths = source.widths;
         copy.heights = source.heights;
         copy.offsetX = source.offsetX;
         copy.offsetY = source.offsetY;
         copy.grade = source.grade;
         copy.iconId = source.iconId;
         copy.sellPrice = source.sellPrice;
         copy.power = source.power;
         copy.slot = source.slot;
         copy.setId = source.setId;
         return copy;
      } else {
         return null;
      }
   }

   public static ItemCategory findCategory(byte type) {
      for(int i = 0; i < categories.size(); ++i) {
         ItemCategory category;
         if ((category = (ItemCategory)categories.elementAt(i)) != null && category.type == type) {
            return category;
         }
      }

      return null;
   }

   /**
    * The base takes slot 0's type, so it is drawn only when slot 0 is filled; slots 1 to 3 are
    * drawn either way. Any exception is swallowed and ends drawing for this call.
    */
   public final void drawSlots(Graphics g, int transform, int row, int x, int y) {
      try {
         GearItem item;
         if ((item = this.slots[0]) != null) {
            item.drawItemFrames(g, transform, row, x, y);
         }

         if ((item = this.slots[4]) != null) {
            item.drawItemFrames(g, transform, row, x, y);
         }

         if (this.slots[0] != null) {
            Image base = ConfigValues.baseImages[this.slots[0].type];
            int width = base.getWidth();
            // The base image is treated as ten stacked strips; row picks one. Example: a k() value
            // of 400 gives a strip height of 40, and row 3 starts at source y 120.
            int rowHeight = base.getHeight() / 10;
            byte type = this.slots[0].type;
            GearItem[] items = this.slots;
            int firstHeight = GearItem.getFirstHeight(items[1]);
            RankDraw.drawBase(g, base, 0, row * rowHeight, width, rowHeight, transform, x, y, 33, type, items[2], firstHeight);
         }
         if ((item = this.slots[1]) != null) {
            item.drawItemFrames(g, transform, row, x, y);
         }

         if ((item = this.slots[2]) != null) {
            item.drawItemFrames(g, transform, row, x, y);
         }

         if ((item = this.slots[3]) != null) {
            item.drawItemFrames(g, transform, row, x, y);
         }
      } catch (Exception e) {
      }

   }
}
