/*
 * Builds a five-piece outfit from catalogue entries and draws it as layered sprites. setCategories
 * must be called first: findCategory reads the static categories list, findItem walks category,
 * then group, then item id, and cloneItem copies the found entry. drawGear stacks items 0 and 4
 * behind a base body sprite chosen by item 0's type, then draws items 1, 2 and 3 in front.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public final class GearSet {
   public GearItem[] items;
   public static Vector categories;
   public static Image[] smallIcons = new Image[10];
   public static Image[] largeIcons = new Image[10];

   /**
    * Each of the first five rows of specs holds type, group id and item id. A piece whose entry is
    * not found stays null.
    */
   public GearSet(short[][] specs) {
      this.items = new GearItem[5];
      this.items[0] = cloneItem((byte)specs[0][0], (byte)specs[0][1], specs[0][2]);
      this.items[1] = cloneItem((byte)specs[1][0], (byte)specs[1][1], specs[1][2]);
      this.items[2] = cloneItem((byte)specs[2][0], (byte)specs[2][1], specs[2][2]);
      this.items[3] = cloneItem((byte)specs[3][0], (byte)specs[3][1], specs[3][2]);
      this.items[4] = cloneItem((byte)specs[4][0], (byte)specs[4][1], specs[4][2]);
   }

   public static GearItem findItem(byte type, byte groupId, long id) {
      ItemCategory category;
      if ((category = findCategory(type)) == null) {
         return null;
      } else {
         for (int i = 0; i < category.groups.size(); i++) {
            ItemGroup group;
            if ((group = (ItemGroup)category.groups.elementAt(i)) != null && group.groupId == groupId) {
               for (int j = 0; j < group.items.size(); j++) {
                  GearItem item;
                  if ((item = (GearItem)group.items.elementAt(j)) != null && item.id == id) {
                     // Writes the requested type back onto the shared catalogue entry, so later
                     // copies carry it.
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
      categories.size();
   }

   /**
    * Returns null when no entry matches. The sprite arrays are shared with the catalogue entry
    * rather than copied, and stat arrays start at zero.
    */
   public static GearItem cloneItem(byte type, byte groupId, long id) {
      GearItem copy = new GearItem();
      GearItem source;
      if ((source = findItem(type, groupId, id)) != null) {
         copy.type = source.type;
         copy.id = source.id;
         copy.usesLeft = source.usesLeft;
         copy.name = source.name;
         copy.rank = source.rank;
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
      // Throws if setCategories has not been called yet.
      for (int i = 0; i < categories.size(); i++) {
         ItemCategory category;
         if ((category = (ItemCategory)categories.elementAt(i)) != null && category.id == type) {
            return category;
         }
      }

      return null;
   }

   public final void drawGear(Graphics graphics, int transform, int frame, int x, int y) {
      try {
         // Items 0 and 4 are drawn before the base sprite, so it covers them.
         if (this.items[0] != null) {
            this.items[0].drawItemFrames(graphics, transform, frame, x, y);
         }

         if (this.items[4] != null) {
            this.items[4].drawItemFrames(graphics, transform, frame, x, y);
         }

         // The base sprite sheet holds 10 frames stacked vertically. It is item 0's type, so without
         // item 0 it is skipped, and items 1, 2 and 3 are still drawn.
         if (this.items[0] != null) {
            Image baseSprite = ConfigValues.baseSprites[(byte)this.items[0].type];
            int width = baseSprite.getWidth();
            // frame picks the row. If baseSprite.getHeight() returns 400, each row is 40 tall and frame 3
            // starts at y 120.
            int frameHeight = baseSprite.getHeight() / 10;
            RankDraw.drawBase(
               graphics,
               baseSprite,
               0,
               frame * frameHeight,
               width,
               frameHeight,
               transform,
               x,
               y,
               33,
               (byte)this.items[0].type,
               this.items[2],
               GearItem.getFirstHeight(this.items[1])
            );
         }
         if (this.items[1] != null) {
            this.items[1].drawItemFrames(graphics, transform, frame, x, y);
         }

         if (this.items[2] != null) {
            this.items[2].drawItemFrames(graphics, transform, frame, x, y);
         }

         if (this.items[3] != null) {
            this.items[3].drawItemFrames(graphics, transform, frame, x, y);
         }
      } catch (Exception e) {
      }
   }
}
