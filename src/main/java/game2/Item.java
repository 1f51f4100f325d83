/*
 * Holds one equipment item: six sprite parts (frame coordinates, sheet and offsets), five stats
 * each split into a flat and a percent part, and icon and stack display data. computeTotals and
 * setStats turn the flat and percent parts into totals using the shared
 * TerrainMidlet.myInfo.statBase, so that player data must be loaded before either runs. drawItem
 * draws a single sprite part sized by category, and drawIcon draws the inventory icon with its
 * frame and counters. describeStats and describeExtraStats build the readable stat text from the
 * same arrays.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item {
   public long itemId;
   public byte rarity;
   public byte type;
   public short[] spriteX;
   public short[] spriteY;
   public byte[] spriteFrame;
   public byte[] spriteSheet;
   public byte[] offsetX;
   public byte[] offsetY;
   public long iconId;
   public int index;
   public String description;
   public int selected;
   public int sortOrder;
   public byte category;
   public byte grade;
   public byte duration;
   public byte daysLeft;
   public byte percentMode;
   /**
    * Per-stat sums for the five stats, kept as shorts, so large values are truncated to 16 bits
    * when stored.
    */
   public short[] totals;
   /**
    * Both counters start at 1, which is the value drawIcon treats as "show nothing" unless
    * showBadge is set.
    */
   public long stackCount;
   public long amount;
   public boolean showBadge;
   /**
    * When false, drawIcon draws the image found by iconId and skips the custom icon and both
    * counters.
    */
   public boolean useIcon;
   public int maxStack;
   public boolean locked;
   public int level;
   public long[] flatStats;
   public long[] percentStats;
   /**
    * Bonus stats set only through setExtraStats and read only by describeExtraStats; they never
    * feed totals.
    */
   private long[] extraFlat;
   private long[] extraPercent;
   public Image icon;
   public String name;
   public int price;
   public int count;
   public boolean ready;

   /**
    * Only the first six entries of each sprite array are copied into fresh arrays, so any array
    * shorter than six throws ArrayIndexOutOfBoundsException and longer ones are cut off.
    */
   public Item(short itemId, byte type, short[] spriteX, short[] spriteY, byte[] spriteFrame, byte[] spriteSheet, byte[] offsetX, byte[] offsetY, short iconId, byte rarity) {
      this.stackCount = (long)1;
      this.amount = (long)1;
      this.ready = false;
      this.totals = new short[5];
      this.flatStats = new long[5];
      this.percentStats = new long[5];
      this.extraFlat = new long[5];
      this.extraPercent = new long[5];
      this.showBadge = false;
      this.useIcon = false;
      this.selected = 0;
      this.itemId = (long)itemId;
      this.type = type;
      this.spriteX = new short[6];
      this.spriteY = new short[6];
      this.spriteFrame = new byte[6];
      this.spriteSheet = new byte[6];
      this.offsetX = new byte[6];
      this.offsetY = new byte[6];

      for(int i = 0; i < 6; ++i) {
         this.spriteX[i] = spriteX[i];
         this.spriteY[i] = spriteY[i];
         this.spriteFrame[i] = spriteFrame[i];
         this.spriteSheet[i] = spriteSheet[i];
         this.offsetX[i] = offsetX[i];
         this.offsetY[i] = offsetY[i];
      }

      this.iconId = (long)iconId;
      this.rarity = rarity;
   }

   public Item() {
      this.stackCount = (long)1;
      this.amount = (long)1;
      this.ready = false;
      this.totals = new short[5];
      this.flatStats = new long[5];
      this.percentStats = new long[5];
      this.extraFlat = new long[5];
      this.extraPercent = new long[5];
      this.showBadge = false;
      this.useIcon = false;
      this.selected = 0;
   }

   /**
    * Returns 0 for a null item or a null or empty spriteSheet array, otherwise the first sheet
    * byte widened to int.
    */
   public static int firstSpriteSheetByte(Item item) {
      if (item != null) {
         byte[] sheet;
         if ((sheet = item.spriteSheet) != null && sheet.length != 0) {
            return sheet[0];
         }
      }

      return 0;
   }

   /**
    * Each total is rebuilt from scratch as flat plus statBase times percent over 100, using
    * integer division. Example: flat 5, statBase 200, percent 10 gives 5 + 2000/100 = 25.
    */
   public final void computeTotals() {
      for(int i = 0; i < 5; ++i) {
         this.totals[i] = 0;
         this.totals[i] = (short)(int)((long)this.totals[i] + this.flatStats[i]);
         this.totals[i] = (short)(int)((long)this.totals[i] + TerrainMidlet.myInfo.statBase[i] * this.percentStats[i] / (long)100);
      }

   }

   public final void copyStats(Item other) {
      for(int i = 0; i < 5; ++i) {
         this.flatStats[i] = other.flatStats[i];
         this.totals[i] = other.totals[i];
         this.percentStats[i] = other.percentStats[i];
      }

   }

   /**
    * Picks a draw box from category, then draws one sprite part. Categories 0, 1, 2, 4, 5, 8 and 9
    * use 24 by 24, 3 uses 30 by 32, 6 uses 29 by 24, 7 uses 32 by 32, and any other value gets 0
    * by 0. Parts 6 and up, and transforms other than 0 and 2, draw nothing.
    */
   public final void drawItem(Graphics g, int transform, int part, int x, int y) {
      byte category = this.category;
      int height = 24;
      int size;
      if (category != 0 && category != 1 && category != 2 && category != 4 && category != 5 && category != 8 && category != 9) {
         size = 0;
      } else {
         size = 24;
      }

      int width;
      // Category 3 sets size to 32 so that the height step below picks up 32 rather than 24.
      if (category == 3) {
         width = 30;
         size = 32;
      } else {
         width = size;
      }

      // Category 6 keeps the starting height of 24 because its size stays 0.
      if (category == 6) {
         width = 29;
      } else {
         height = size;
      }

      if (category == 7) {
         width = 32;
         height = 32;
      }

      if (part < 6) {
         // Example: category 0, x 100, offsetX 2 places the part at 100 - 12 + 2 + 18 = 108, and y
         // becomes y - 24 + offsetY + 40.
         if (transform == 0) {
            g.drawRegion(EquipSet.typeIcons[category], this.spriteX[part], this.spriteY[part], this.spriteFrame[part], this.spriteSheet[part], transform, x - width / 2 + this.offsetX[part] + 18, y - height + this.offsetY[part] + 40, 0);
         }

         // The mirrored transform reflects the horizontal offset about x and passes anchor value
         // 24 instead of 0.
         if (transform == 2) {
            g.drawRegion(EquipSet.typeIcons[this.category], this.spriteX[part], this.spriteY[part], this.spriteFrame[part], this.spriteSheet[part], transform, x + width / 2 - (this.offsetX[part] + 18), y - height + this.offsetY[part] + 40, 24);
         }
      }

   }

   /**
    * stats holds flat and percent values interleaved as flat, percent pairs for each stat in turn;
    * more than ten entries would index past the five-element arrays.
    */
   public final void setStats(long[] stats) {
      int slot = 0;

      for(int i = 0; i < stats.length; ++i) {
         if (i % 2 == 0) {
            this.totals[slot] = 0;
            this.totals[slot] = (short)(int)((long)this.totals[slot] + stats[i]);
         } else {
            this.totals[slot] = (short)(int)((long)this.totals[slot] + TerrainMidlet.myInfo.statBase[slot] * stats[i] / (long)100);
            ++slot;
         }
      }

      int flatIndex = 0;
      int percentIndex = 0;

      // Even indexes go to flatStats and odd ones to percentStats, so {3, 10, 0, 5} sets flat 3
      // and percent 10 for stat 0, then flat 0 and percent 5 for stat 1.
      for(int i = 0; i < stats.length; ++i) {
         if (i % 2 == 0) {
            this.flatStats[flatIndex] = stats[i];
            ++flatIndex;
         } else {
            this.percentStats[percentIndex] = stats[i];
            ++percentIndex;
         }
      }

   }

   /**
    * Resets totals and both stat parts to zero; the extra stats are left untouched.
    */
   public final void clearStats() {
      for(int i = 0; i < 5; ++i) {
         this.totals[i] = 0;
         this.percentStats[i] = (long)0;
         this.flatStats[i] = (long)0;
      }

   }

   /**
    * Sprite arrays are rebuilt with the source's length, so this copier also accepts parts arrays
    * that are not six long. Fields such as name, description, daysLeft, percentMode and the extra
    * stats are not copied.
    */
   public final void copyFrom(Item other) {
      this.iconId = other.iconId;
      this.category = other.category;
      this.type = other.type;
      this.itemId = other.itemId;
      this.duration = other.duration;
      int length = other.spriteX.length;
      this.spriteX = new short[length];
      this.spriteY = new short[length];
      this.spriteFrame = new byte[length];
      this.spriteSheet = new byte[length];
      this.offsetX = new byte[length];
      this.offsetY = new byte[length];

      for(int i = 0; i < length; ++i) {
         this.spriteX[i] = other.spriteX[i];
         this.spriteY[i] = other.spriteY[i];
         this.spriteFrame[i] = other.spriteFrame[i];
         this.spriteSheet[i] = other.spriteSheet[i];
         this.offsetX[i] = other.offsetX[i];
         this.offsetY[i] = other.offsetY[i];
      }

      this.rarity = other.rarity;
      this.index = other.index;
      this.grade = other.grade;
      // copyStats also copies totals, so no recomputation against statBase happens here.
      this.copyStats(other);
   }

   /**
    * Always reads exactly ten entries, alternating flat and percent, so a shorter array throws
    * ArrayIndexOutOfBoundsException.
    */
   public final void setExtraStats(long[] stats) {
      int flatIndex = 0;
      int percentIndex = 0;

      for(int i = 0; i < 10; ++i) {
         if (i % 2 == 0) {
            this.extraFlat[flatIndex] = stats[i];
            ++flatIndex;
         } else {
            this.extraPercent[percentIndex] = stats[i];
            ++percentIndex;
         }
      }

   }

   /**
    * Builds the text in a fixed order: nonzero flat stats, then percent stats, then duration, then
    * days left. Zero-valued stats are skipped entirely.
    */
   public final String describeStats() {
      String text = "";
      if (this.flatStats[0] != 0L) {
         text = "" + GameText.statName0() + " +" + this.flatStats[0] + ".";
      }

      if (this.flatStats[1] != 0L) {
         text = text + " " + GameText.statName1() + " +" + this.flatStats[1] + ".";
      }

      if (this.flatStats[2] != 0L) {
         text = text + " " + GameText.statName2() + " +" + this.flatStats[2] + ".";
      }

      if (this.flatStats[3] != 0L) {
         text = text + " " + GameText.statName3() + " +" + this.flatStats[3] + ".";
      }

      if (this.flatStats[4] != 0L) {
         text = text + " " + GameText.statName4() + " +" + this.flatStats[4] + ".";
      }

      StringBuilder builder;
      // With percentMode 0 each nonzero percent stat is listed by name; any other mode prints one
      // line built from percentStats[0] alone, which stands for every stat.
      if (this.percentMode == 0) {
         String withPercent;
         if (this.percentStats[0] != 0L) {
            withPercent = text + " " + GameText.statName0() + " +" + this.percentStats[0] + "%.";
         } else {
            withPercent = text;
         }

         if (this.percentStats[1] != 0L) {
            withPercent = withPercent + " " + GameText.statName1() + " +" + this.percentStats[1] + "%.";
         }

         if (this.percentStats[2] != 0L) {
            withPercent = withPercent + " " + GameText.statName2() + " +" + this.percentStats[2] + "%.";
         }

         if (this.percentStats[3] != 0L) {
            withPercent = withPercent + " " + GameText.statName3() + " +" + this.percentStats[3] + "%.";
         }

         if (this.percentStats[4] != 0L) {
            builder = new StringBuilder();
            builder.append(withPercent);
            builder.append(" ");
            builder.append(GameText.statName4());
            builder.append(" +");
            builder.append(this.percentStats[4]);
            builder.append("%.");
            text = builder.toString();
         } else {
            text = withPercent;
         }
      } else {
         Object[] args = new Object[1];
         args[0] = this.percentStats[0];
         builder = new StringBuilder();
         builder.append(text);
         builder.append(" ");
         builder.append(String.format("+%d%% tất cả các thuộc tính", args));
         text = builder.toString();
      }

      // A duration of zero selects a fixed notice in place of the duration label and value.
      if (this.duration != 0) {
         builder = new StringBuilder();
         builder.append(text);
         builder.append(" ");
         builder.append(GameText.durationLabel());
         builder.append(": ");
         builder.append(this.duration);
         builder.append(".");
         text = builder.toString();
      } else {
         builder = new StringBuilder();
         builder.append(text);
         builder.append(" Hết hạn sử dụng .");
         text = builder.toString();
      }

      // The days-left part is appended in every case, even when daysLeft is zero.
      builder = new StringBuilder();
      builder.append(text);
      builder.append(" ");
      builder.append(GameText.daysLeftLabel());
      builder.append(" ");
      builder.append(this.daysLeft);
      builder.append(".");
      return builder.toString();
   }

   /**
    * Lists nonzero extra flat stats and then nonzero extra percent stats, each followed by a space
    * except the last percent entry; all zeros yields an empty string.
    */
   public final String describeExtraStats() {
      String text = "";
      if (this.extraFlat[0] != 0L) {
         text = "" + GameText.statName0() + " +" + this.extraFlat[0] + " ";
      }

      if (this.extraFlat[1] != 0L) {
         text = text + " " + GameText.statName1() + " +" + this.extraFlat[1] + " ";
      }

      if (this.extraFlat[2] != 0L) {
         text = text + " " + GameText.statName2() + " +" + this.extraFlat[2] + " ";
      }

      if (this.extraFlat[3] != 0L) {
         text = text + " " + GameText.statName3() + " +" + this.extraFlat[3] + " ";
      }

      if (this.extraFlat[4] != 0L) {
         text = text + " " + GameText.statName4() + " +" + this.extraFlat[4] + " ";
      }

      if (this.extraPercent[0] != 0L) {
         text = text + " " + GameText.statName0() + " +" + this.extraPercent[0] + "% ";
      }

      if (this.extraPercent[1] != 0L) {
         text = text + " " + GameText.statName1() + " +" + this.extraPercent[1] + "% ";
      }

      if (this.extraPercent[2] != 0L) {
         text = text + " " + GameText.statName2() + " +" + this.extraPercent[2] + "% ";
      }

      if (this.extraPercent[3] != 0L) {
         text = text + " " + GameText.statName3() + " +" + this.extraPercent[3] + "% ";
      }

      if (this.extraPercent[4] != 0L) {
         text = text + " " + GameText.statName4() + " +" + this.extraPercent[4] + "%";
      }

      return text;
   }

   /**
    * Draws nothing unless ItemScreen.instance exists. Exceptions thrown while drawing are printed
    * and swallowed, so a failed lookup leaves the icon partly drawn rather than stopping the
    * frame.
    */
   public final void drawIcon(Graphics g, int x, int y, int frame) {
      try {
         if (ItemScreen.instance != null) {
            // A positive frame draws the slot frame and badge first, so the icon is layered over
            // them.
            if (frame > 0) {
               SlotRenderer.getInstance().drawFrame(x, y, frame, g);
               SlotRenderer.getInstance().drawBadge(x + 7, y + 9, frame, g);
               g.setColor(0xFFDB49);
            }

            // This path returns straight after the image, so stack and amount counters are never
            // drawn for it.
            if (!this.useIcon) {
               g.drawImage((Image)GameResources.icons.get((short)(int)this.iconId), x + 8, y + 8, 3);
               return;
            }

            if (this.icon != null) {
               g.drawImage(this.icon, x + 8, y + 8, 3);
            }

            if (this.stackCount > 1L) {
               FontSet.countFont.drawString(g, String.valueOf(this.stackCount), x + 11, y + 11, 0);
            }

            // Normally the amount shows only above 1, but with showBadge set it also shows a value
            // of exactly 1.
            if (this.amount > 1L && !this.showBadge || this.amount > 0L && this.showBadge) {
               FontSet.amountFont.drawString(g, String.valueOf(this.amount), x + 11, y, 0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
