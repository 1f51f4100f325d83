/*
 * Assembles five equipment slots from [type, group, code] triples resolved against the static
 * itemTypes catalog, then paints them in layer order. findType, findItem and copyItem all walk
 * that catalog, so setItemTypes must run before any EquipSet is built. draw paints slots 0 and 4
 * first, then the rank base image chosen by the slot 0 type through RankDraw.drawBase, then slots
 * 1, 2 and 3 on top.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game1.Gear;
import game1.Globals;
import tuat.RankDraw;

public final class EquipSet {
   public Gear[] slots;
   public static Vector itemTypes;
   public static Image[] typeIcons = new Image[10];
   public static Image[] slotIcons = new Image[10];

   /**
    * data needs five rows of at least three values each; an entry not found in the catalog leaves
    * its slot null.
    */
   public EquipSet(short[][] data) {
      this.slots = new Gear[5];
      this.slots[0] = copyItem((byte)data[0][0], (byte)data[0][1], data[0][2]);
      this.slots[1] = copyItem((byte)data[1][0], (byte)data[1][1], data[1][2]);
      this.slots[2] = copyItem((byte)data[2][0], (byte)data[2][1], data[2][2]);
      this.slots[3] = copyItem((byte)data[3][0], (byte)data[3][1], data[3][2]);
      this.slots[4] = copyItem((byte)data[4][0], (byte)data[4][1], data[4][2]);
   }

   /**
    * Returns the catalog instance itself, not a copy, after writing typeId into its type field;
    * returns null when the type, group or code is absent.
    */
   public static Gear findItem(byte typeId, byte groupId, long itemId) {
      ItemType type;
      if ((type = findType(typeId)) == null) {
         return null;
      } else {
         ItemGroup group;
         for(int i = 0; i < type.groups.size(); ++i) {
            if ((group = (ItemGroup)type.groups.elementAt(i)) != null && group.id == groupId) {
               for(int j = 0; j < group.items.size(); ++j) {
                  Gear item;
                  if ((item = (Gear)group.items.elementAt(j)) != null && item.code == itemId) {
                     item.type = typeId;
                     return item;
                  }
               }
            }
         }

         return null;
      }
   }

   public static void setItemTypes(Vector types) {
      itemTypes = types;
      itemTypes.size();
   }

   /**
    * The frame arrays are shared by reference with the catalog entry rather than copied, and the
    * stat arrays stay at zero; any change to those frame arrays shows in every copy.
    */
   public static Gear copyItem(byte typeId, byte groupId, long itemId) {
      Gear item = new Gear();
      Gear source;
      if ((source = findItem(typeId, groupId, itemId)) != null) {
         item.type = source.type;
         item.group = source.group;
         item.code = source.code;
         item.name = source.name;
         item.durationDays = source.durationDays;
         item.frameIds = source.frameIds;
         item.frameXs = source.frameXs;
         item.frameWidths = source.frameWidths;
         item.frameHeights = source.frameHeights;
         item.offsetX = source.offsetX;
         item.offsetY = source.offsetY;
         item.stars = source.stars;
         item.iconId = source.iconId;
         item.upgradeLevel = source.upgradeLevel;
         item.bonus = source.bonus;
         item.slot = source.slot;
         item.weight = source.weight;
         return item;
      } else {
         return null;
      }
   }

   /**
    * Linear search by id; itemTypes must already be set, or size() throws NullPointerException.
    */
   public static ItemType findType(byte id) {
      for(int i = 0; i < itemTypes.size(); ++i) {
         ItemType type;
         if ((type = (ItemType)itemTypes.elementAt(i)) != null && type.id == id) {
            return type;
         }
      }

      return null;
   }

   public final void draw(Graphics g, int direction, int frame, int x, int y) {
      try {
         Gear item;
         Image frameImage;
         if ((item = this.slots[0]) != null) {
            item.drawFrames(g, direction, frame, x, y);
         }

         if ((item = this.slots[4]) != null) {
            item.drawFrames(g, direction, frame, x, y);
         }

         // The rank image takes slot 0's type: without slot 0 it is skipped, and slots 1 to 3 are
         // still drawn.
         if (this.slots[0] != null) {
            frameImage = Globals.rankImages[this.slots[0].type];
            int frameWidth = frameImage.getWidth();
            // k() divided by ten gives the row size, and frame selects the row: a k() of 400 with
            // frame 3 gives rows of 40, with this one starting at 120.
            int frameHeight = frameImage.getHeight() / 10;
            byte type = this.slots[0].type;
            Gear[] slots = this.slots;
            RankDraw.drawBase(g, frameImage, 0, frame * frameHeight, frameWidth, frameHeight, direction, x, y, 33, type, slots[2], Gear.firstFrameHeight(slots[1]));
         }
         if ((item = this.slots[1]) != null) {
            item.drawFrames(g, direction, frame, x, y);
         }

         if ((item = this.slots[2]) != null) {
            item.drawFrames(g, direction, frame, x, y);
         }

         if ((item = this.slots[3]) != null) {
            item.drawFrames(g, direction, frame, x, y);
         }

      } catch (Exception e) {
      }
   }
}
