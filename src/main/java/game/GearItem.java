/*
 * Holds one piece of gear: its sprite frames, its five-slot stat arrays and the text shown for it.
 * Stats come in as interleaved flat/percent arrays through setStatValues or setBonusValues, and
 * computeStats or setStatValues turn flat plus percent-of-player-stat into currentStats using
 * TerrainMidlet.myInfo.stats. drawItemFrames places one of six sprite frames from
 * EquipSet.normalImages[type], and drawItem draws the inventory icon with effects and counts.
 * copyFrom and copyStats copy arrays element by element, while describeStats and describeBonuses
 * build the labelled text.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GearItem {
   public int power;
   public int level;
   public int sellPrice;
   public int tier;
   public byte grade;
   public String name;
   public String description;
   public byte rank;
   public byte type;
   public byte slot;
   public int setId;
   public byte durationDays;
   public byte usesLeft;
   public long iconId;
   public boolean locked;
   public Image icon;
   public int cost;
   /**
    * The six per-frame arrays are parallel: index f in each describes sprite frame f, and
    * drawItemFrames reads only frames 0 to 5.
    */
   public short[] spriteX;
   public short[] spriteY;
   public byte[] widths;
   public byte[] heights;
   public byte[] offsetX;
   public byte[] offsetY;
   /**
    * Both counts start at 1. drawItem shows stackCount only above 1. It shows secondaryCount above
    * 1, or above 0 when countVisible is set.
    */
   public long stackCount = 1L;
   public long secondaryCount = 1L;
   public long id;
   public boolean equipped = false;
   /**
    * Index i of the stat arrays matches index i of TerrainMidlet.myInfo.stats. currentStats is
    * short, so derived totals above 32767 wrap.
    */
   public short[] currentStats = new short[5];
   public long[] baseStats = new long[5];
   public long[] percentStats = new long[5];
   /**
    * The bonus arrays are filled only by setBonusValues and read only by describeBonuses; no stat
    * calculation here uses them.
    */
   private long[] flatBonuses = new long[5];
   private long[] percentBonuses = new long[5];
   /**
    * Zero lists each percent stat separately in describeStats; any other value prints
    * percentStats[0] once as an all-stats bonus.
    */
   public byte statMode;
   public boolean countVisible = false;
   public boolean detailed = false;
   public int sortOrder = 0;

   public GearItem(
      short id,
      byte rank,
      short[] spriteX,
      short[] spriteY,
      byte[] widths,
      byte[] heights,
      byte[] offsetX,
      byte[] offsetY,
      short iconId,
      byte slot
   ) {
      this.id = id;
      this.rank = rank;
      // Each source array must hold at least six entries. The first six are copied into new
      // arrays, so later changes to the caller's arrays do not reach this item.
      this.spriteX = new short[6];
      this.spriteY = new short[6];
      this.widths = new byte[6];
      this.heights = new byte[6];
      this.offsetX = new byte[6];
      this.offsetY = new byte[6];

      for (int i = 0; i < 6; i++) {
         this.spriteX[i] = spriteX[i];
         this.spriteY[i] = spriteY[i];
         this.widths[i] = widths[i];
         this.heights[i] = heights[i];
         this.offsetX[i] = offsetX[i];
         this.offsetY[i] = offsetY[i];
      }

      this.iconId = iconId;
      this.slot = slot;
   }

   public GearItem() {
   }

   /**
    * Yields the height of frame 0, or 0 when the item, its heights array or that array's first
    * entry is missing, so callers can pass an empty gear slot.
    */
   public static int getFirstHeight(GearItem item) {
      return item != null && item.heights != null && item.heights.length != 0 ? item.heights[0] : 0;
   }

   public final void computeStats() {
      // Each stat becomes flat plus a truncated percentage of the player's stat. For example, base
      // 10, player stat 250 and percent 20 give 10 + 5000 / 100 = 60.
      for (int i = 0; i < 5; i++) {
         this.currentStats[i] = 0;
         this.currentStats[i] = (short)(
            this.currentStats[i] + (int)(this.baseStats[i] + TerrainMidlet.myInfo.stats[i] * this.percentStats[i] / 100L)
         );
      }
   }

   public final void copyStats(GearItem other) {
      for (int i = 0; i < 5; i++) {
         // Values are copied one by one, so the two items never share stat arrays; both must hold
         // at least five entries.
         this.baseStats[i] = other.baseStats[i];
         this.currentStats[i] = other.currentStats[i];
         this.percentStats[i] = other.percentStats[i];
      }
   }

   public final void drawItemFrames(Graphics graphics, int transform, int frame, int x, int y) {
      // Frame size depends on the item type
      int frameHeight = 24;
      int size;
      // Types 0, 1, 2, 4, 5, 8 and 9 use a 24 by 24 frame. Type 3 gets 30 by 32, type 6 gets 29 by
      // 24 (the starting height is kept), type 7 gets 32 by 32, and any other type gets 0 by 0.
      if (this.type != 0
         && this.type != 1
         && this.type != 2
         && this.type != 4
         && this.type != 5
         && this.type != 8
         && this.type != 9) {
         size = 0;
      } else {
         size = 24;
      }

      int frameWidth;
      if (this.type == 3) {
         frameWidth = 30;
         size = 32;
      } else {
         frameWidth = size;
      }

      if (this.type == 6) {
         frameWidth = 29;
      } else {
         frameHeight = size;
      }

      if (this.type == 7) {
         frameWidth = 32;
         frameHeight = 32;
      }

      // Frames 6 and above, and transforms other than 0 and 2, draw nothing.
      if (frame < 6) {
         if (transform == 0) {
            // Type 0, frame offset (2, 3), at x 100 and y 50: x = 100 - 12 + 2 + 18 = 108 and y =
            // 50 - 24 + 3 + 40 = 69.
            graphics.drawRegion(EquipSet.normalImages[this.type], this.spriteX[frame], this.spriteY[frame], this.widths[frame], this.heights[frame], transform, x - frameWidth / 2 + this.offsetX[frame] + 18, y - frameHeight + this.offsetY[frame] + 40, 0);
         }

         if (transform == 2) {
            // The mirrored case reflects the horizontal offset around x. The same type 0 example
            // gives x = 100 + 12 - (2 + 18) = 92, while y is unchanged.
            graphics.drawRegion(EquipSet.normalImages[this.type], this.spriteX[frame], this.spriteY[frame], this.widths[frame], this.heights[frame], transform, x + frameWidth / 2 - (this.offsetX[frame] + 18), y - frameHeight + this.offsetY[frame] + 40, 24);
         }
      }
   }

   /**
    * values is read as flat, percent pairs per stat. It may hold at most ten entries, since the
    * fifth pair fills index 4 of the five-slot arrays.
    */
   public final void setStatValues(long[] values) {
      int statIndex = 0;
      int percentIndex = 0;

      for (int i = 0; i < values.length; i++) {
         if (i % 2 == 0) {
            this.currentStats[statIndex] = 0;
            this.currentStats[statIndex] = (short)(this.currentStats[statIndex] + (int)values[i]);
         } else {
            this.currentStats[statIndex] = (short)(
               this.currentStats[statIndex] + TerrainMidlet.myInfo.stats[statIndex] * values[i] / 100L
            );
            statIndex++;
         }
      }

      // Even entries are flat values, odd entries are percentages
      int baseIndex = 0;

      // For example, {5, 10, 0, 20} sets baseStats[0] = 5, percentStats[0] = 10, baseStats[1] = 0
      // and percentStats[1] = 20, leaving the other slots as they were.
      for (int i = 0; i < values.length; i++) {
         if (i % 2 == 0) {
            this.baseStats[baseIndex] = values[i];
            baseIndex++;
         } else {
            this.percentStats[percentIndex] = values[i];
            percentIndex++;
         }
      }
   }

   public final void resetStats() {
      for (int i = 0; i < 5; i++) {
         this.currentStats[i] = 0;
         this.percentStats[i] = 0L;
         this.baseStats[i] = 0L;
      }
   }

   /**
    * Sprite arrays are rebuilt at the source's own length, so the copy owns them. Name, prices,
    * power, setId, icon and counts are not copied.
    */
   public final void copyFrom(GearItem other) {
      this.iconId = other.iconId;
      this.type = other.type;
      this.rank = other.rank;
      this.id = other.id;
      this.usesLeft = other.usesLeft;
      int length = other.spriteX.length;
      this.spriteX = new short[length];
      this.spriteY = new short[length];
      this.widths = new byte[length];
      this.heights = new byte[length];
      this.offsetX = new byte[length];
      this.offsetY = new byte[length];

      for (int i = 0; i < length; i++) {
         this.spriteX[i] = other.spriteX[i];
         this.spriteY[i] = other.spriteY[i];
         this.widths[i] = other.widths[i];
         this.heights[i] = other.heights[i];
         this.offsetX[i] = other.offsetX[i];
         this.offsetY[i] = other.offsetY[i];
      }

      this.slot = other.slot;
      this.tier = other.tier;
      this.grade = other.grade;
      this.copyStats(other);
   }

   /**
    * Always reads exactly ten entries: even positions fill flatBonuses 0 to 4 and odd positions
    * fill percentBonuses 0 to 4. A shorter array throws; extra entries are ignored.
    */
   public final void setBonusValues(long[] values) {
      int flatIndex = 0;
      int percentIndex = 0;

      for (int i = 0; i < 10; i++) {
         if (i % 2 == 0) {
            this.flatBonuses[flatIndex++] = values[i];
         } else {
            this.percentBonuses[percentIndex++] = values[i];
         }
      }
   }

   /**
    * Nonzero stats are joined with spaces, and each part ends in a period. Base 5 in slot 0, no
    * percents, mode 0, usesLeft 3 and durationDays 7 give "label0 +5. uses: 3. duration 7." with
    * the real labels in place of the names.
    */
   public final String describeStats() {
      String text = "";
      if (this.baseStats[0] != 0L) {
         text = Texts.statLabel0() + " +" + this.baseStats[0] + ".";
      }

      if (this.baseStats[1] != 0L) {
         text = text + " " + Texts.statLabel1() + " +" + this.baseStats[1] + ".";
      }

      if (this.baseStats[2] != 0L) {
         text = text + " " + Texts.statLabel2() + " +" + this.baseStats[2] + ".";
      }

      if (this.baseStats[3] != 0L) {
         text = text + " " + Texts.statLabel3() + " +" + this.baseStats[3] + ".";
      }

      if (this.baseStats[4] != 0L) {
         text = text + " " + Texts.statLabel4() + " +" + this.baseStats[4] + ".";
      }

      if (this.statMode == 0) {
         if (this.percentStats[0] != 0L) {
            text = text + " " + Texts.statLabel0() + " +" + this.percentStats[0] + "%.";
         }

         if (this.percentStats[1] != 0L) {
            text = text + " " + Texts.statLabel1() + " +" + this.percentStats[1] + "%.";
         }

         if (this.percentStats[2] != 0L) {
            text = text + " " + Texts.statLabel2() + " +" + this.percentStats[2] + "%.";
         }

         if (this.percentStats[3] != 0L) {
            text = text + " " + Texts.statLabel3() + " +" + this.percentStats[3] + "%.";
         }

         if (this.percentStats[4] != 0L) {
            text = text + " " + Texts.statLabel4() + " +" + this.percentStats[4] + "%.";
         }
      } else {
         // Only percentStats[0] is shown in this mode, whatever the other slots hold.
         text = text + " " + String.format("+%d%% tất cả các thuộc tính", this.percentStats[0]);
      }

      // A usesLeft of zero prints the fixed expiry phrase instead of a count.
      if (this.usesLeft != 0) {
         text = text + " " + Texts.usesLabel() + ": " + this.usesLeft + ".";
      } else {
         text = text + " Hết hạn sử dụng .";
      }

      text = text + " " + Texts.durationLabel() + " " + this.durationDays + ".";
      return text;
   }

   /**
    * Flat bonuses are listed first, then percent bonuses, skipping zeros. When every bonus is zero
    * the result is empty.
    */
   public final String describeBonuses() {
      String text = "";
      if (this.flatBonuses[0] != 0L) {
         text = Texts.statLabel0() + " +" + this.flatBonuses[0] + " ";
      }

      if (this.flatBonuses[1] != 0L) {
         text = text + " " + Texts.statLabel1() + " +" + this.flatBonuses[1] + " ";
      }

      if (this.flatBonuses[2] != 0L) {
         text = text + " " + Texts.statLabel2() + " +" + this.flatBonuses[2] + " ";
      }

      if (this.flatBonuses[3] != 0L) {
         text = text + " " + Texts.statLabel3() + " +" + this.flatBonuses[3] + " ";
      }

      if (this.flatBonuses[4] != 0L) {
         text = text + " " + Texts.statLabel4() + " +" + this.flatBonuses[4] + " ";
      }

      if (this.percentBonuses[0] != 0L) {
         text = text + " " + Texts.statLabel0() + " +" + this.percentBonuses[0] + "% ";
      }

      if (this.percentBonuses[1] != 0L) {
         text = text + " " + Texts.statLabel1() + " +" + this.percentBonuses[1] + "% ";
      }

      if (this.percentBonuses[2] != 0L) {
         text = text + " " + Texts.statLabel2() + " +" + this.percentBonuses[2] + "% ";
      }

      if (this.percentBonuses[3] != 0L) {
         text = text + " " + Texts.statLabel3() + " +" + this.percentBonuses[3] + "% ";
      }

      if (this.percentBonuses[4] != 0L) {
         text = text + " " + Texts.statLabel4() + " +" + this.percentBonuses[4] + "%";
      }

      return text;
   }

   public final void drawItem(Graphics graphics, int x, int y, int effectLevel) {
      try {
         // Nothing at all is drawn while no screen is current.
         if (GameCanvas.currentScreen != null) {
            if (effectLevel > 0) {
               Effects.drawBackEffect(x, y, effectLevel, graphics);
               Effects.drawFrontEffect(x + 7, y + 9, effectLevel, graphics);
               graphics.setColor(0xFFDB49);
            }

            // The plain path looks the image up by iconId cast to short and returns at once, so no
            // counts are drawn on it.
            if (!this.detailed) {
               graphics.drawImage((Image)GameResources.icons.get((short)this.iconId), x + 8, y + 8, 3);
               return;
            }

            if (this.icon != null) {
               graphics.drawImage(this.icon, x + 8, y + 8, 3);
            }

            if (this.stackCount > 1L) {
               GameFont.large.drawString(graphics, String.valueOf(this.stackCount), x + 11, y + 11, 0);
            }

            // countVisible lowers the threshold, so a secondary count of exactly 1 shows only when
            // it is set.
            if (this.secondaryCount > 1L && !this.countVisible || this.secondaryCount > 0L && this.countVisible) {
               GameFont.small.drawString(graphics, String.valueOf(this.secondaryCount), x + 11, y, 0);
            }
         }
      } catch (Exception e) {
         // Any failure while drawing skips the rest of this item's drawing but keeps the caller
         // running.
         e.printStackTrace();
      }
   }
}
