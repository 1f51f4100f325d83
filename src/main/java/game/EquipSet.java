/*
 * Builds a five-slot gear outfit by copying items out of a shared static catalogue of categories,
 * groups and items, and draws it as layers. The catalogue must be set with setCategories before
 * any lookup. Each lookup goes from category id to group id to item id, and copyItem copies the
 * found item's fields into a new GearItem.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public final class EquipSet {
  /**
   * Holds ItemCategory entries. While null, findCategory fails with NullPointerException, and so
   * do findItem, copyItem and the constructor.
   */
  public static Vector categories;
  public static Image[] normalImages = new Image[10];
  public static Image[] activeImages = new Image[10];
  public GearItem[] slots;

  /**
   * data needs at least five rows of at least three shorts: category, group and item id. The first
   * two are cast to byte, so 300 becomes 44. A slot whose item is not found stays null.
   */
  public EquipSet(short[][] data) {
    this.slots = new GearItem[5];
    this.slots[0] = copyItem((byte)data[0][0], (byte)data[0][1], data[0][2]);
    this.slots[1] = copyItem((byte)data[1][0], (byte)data[1][1], data[1][2]);
    this.slots[2] = copyItem((byte)data[2][0], (byte)data[2][1], data[2][2]);
    this.slots[3] = copyItem((byte)data[3][0], (byte)data[3][1], data[3][2]);
    this.slots[4] = copyItem((byte)data[4][0], (byte)data[4][1], data[4][2]);
  }

  public static GearItem findItem(byte categoryId, byte groupId, long itemId) {
    ItemCategory category = findCategory(categoryId);
    if(category == null) {
      return null;
    } else {
      // Linear search; with duplicate ids the first match wins and null entries are skipped.
      for(int i = 0; i < category.groups.size(); ++i) {
        ItemGroup group = (ItemGroup)category.groups.elementAt(i);
        if(group != null && group.id == groupId) {
          for(int j = 0; j < group.items.size(); ++j) {
            GearItem item = (GearItem)group.items.elementAt(j);
            if(item != null && item.id == itemId) {
              // Writes the category onto the shared catalogue item itself, not a copy.
              item.type = categoryId;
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
  }

  /**
   * Shallow copy: widths and heights are the same arrays as the catalogue item's. Because findItem
   * has just written categoryId into source.type, copy.type always equals categoryId.
   */
  public static GearItem copyItem(byte categoryId, byte groupId, long itemId) {
    GearItem copy = new GearItem();
    GearItem source = findItem(categoryId, groupId, itemId);
    if(source != null) {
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
      copy.equipped = source.equipped;
      return copy;
    } else {
      return null;
    }
  }

  public static ItemCategory findCategory(byte categoryId) {
    for(int i = 0; i < categories.size(); ++i) {
      ItemCategory category = (ItemCategory)categories.elementAt(i);
      if(category != null && category.id == categoryId) {
        return category;
      }
    }

    return null;
  }

  /**
   * Layer order: slot 0, slot 4, the base body, then slots 1, 2 and 3, so later layers are painted
   * over earlier ones.
   */
  public final void draw(Graphics g, int transform, int frame, int x, int y) {
    try {
      GearItem slot = this.slots[0];
      if(slot != null) {
        slot.drawItemFrames(g, transform, frame, x, y);
      }

      GearItem topSlot = this.slots[4];
      if(topSlot != null) {
        topSlot.drawItemFrames(g, transform, frame, x, y);
      }

      // The base body takes slot 0's category: without slot 0 it is skipped, and slots 1 to 3
      // are still drawn.
      if(this.slots[0] != null) {
        // The category image holds 10 frames stacked vertically. A 400 px high image gives 40 px
        // frames, and frame 3 starts at y 120.
        Image image = GameResources.categoryImages[this.slots[0].type];
        int width = image.getWidth();
        int frameHeight = image.getHeight() / 10;
        // Slot 2 and the first height of slot 1 are passed on to shape the base body.
        RankDraw.drawBase(g, image, 0, frame * frameHeight, width, frameHeight, transform, x, y, 33, this.slots[0].type, this.slots[2], GearItem.getFirstHeight(this.slots[1]));
      }

      slot = this.slots[1];
      if(slot != null) {
        slot.drawItemFrames(g, transform, frame, x, y);
      }

      slot = this.slots[2];
      if(slot != null) {
        slot.drawItemFrames(g, transform, frame, x, y);
      }

      slot = this.slots[3];
      if(slot != null) {
        slot.drawItemFrames(g, transform, frame, x, y);
      }
    } catch(Exception e) {
      // Any exception, such as a category or frame outside the image table, ends drawing at that
      // point, so later layers are not drawn and no error reaches the caller.
      ;
    }
  }
}
