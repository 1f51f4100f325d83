/*
 * Holds one equipment item: its catalog identity, six sprite frames with per-frame offsets,
 * five-entry stat arrays and display state. Stats arrive through setStats or setUpgradeStats as
 * alternating base and percent values. calcTotals and setStats combine base values with
 * percentages of TerrainMidlet.myInfo.stats into the short totals array. describeStats and
 * describeUpgrades turn the stat arrays into text, drawItem paints the item as an icon with
 * optional counts, and drawFrames paints one animation frame of the worn sprite from
 * EquipSet.typeIcons, chosen by type. Both constructors allocate the stat arrays with exactly five
 * slots, and every stat method relies on that.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game2.EquipSet;

public final class Gear {
   public int index;
   public byte type;
   public byte group;
   public long code;
   /**
    * Per-frame sprite data, indexed by animation frame; drawFrames only reads indices below six.
    */
   public short[] frameIds;
   public short[] frameXs;
   public byte[] frameWidths;
   public byte[] frameHeights;
   public byte[] offsetX;
   public byte[] offsetY;
   public long iconId;
   public byte slot;
   public byte stars;
   public int upgradeLevel;
   public int tier;
   public byte requiredLevel;
   public byte durationDays;
   public boolean locked = false;
   public boolean equipped;
   public String name;
   public String description;
   /**
    * Combined stat per slot, derived from baseStats and percentStats by calcTotals or setStats and
    * narrowed to short.
    */
   public short[] totals;
   public long[] baseStats;
   public long[] percentStats;
   /**
    * Filled only by setUpgradeStats and read only by describeUpgrades.
    */
   private long[] upgradeStats;
   private long[] upgradePercents;
   public int price;
   public boolean hasExtra;
   public boolean showCount;
   public Image icon;
   /**
    * Counts that drawItem shows when showCount is set; both default to 1, a value drawItem hides
    * unless hasExtra applies to countB.
    */
   public long countA;
   public long countB;
   /**
    * Zero makes describeStats list each percent stat; any other value prints only percentStats[0]
    * as a single bonus line.
    */
   public byte statMode;
   public int bonus;
   public int slotCount;
   public int weight;

   /**
    * Allocates only the stat arrays and leaves the frame arrays null, so firstFrameHeight returns
    * 0 and drawFrames must not run until the frame arrays are set.
    */
   public Gear() {
      this.upgradeStats = new long[5];
      this.upgradePercents = new long[5];
      this.hasExtra = false;
      this.showCount = false;
      this.index = 0;
      this.countA = 1L;
      this.countB = 1L;
      this.totals = new short[5];
      this.baseStats = new long[5];
      this.percentStats = new long[5];
   }

   /**
    * Copies the first six entries of each frame array into fresh six-element arrays, so every
    * array passed in needs at least six entries or the loop throws ArrayIndexOutOfBoundsException.
    */
   public Gear(short code, byte group, short[] frameIds, short[] frameXs, byte[] frameWidths, byte[] frameHeights, byte[] offsetX, byte[] offsetY, short iconId, byte slot) {
      this.upgradeStats = new long[5];
      this.upgradePercents = new long[5];
      this.hasExtra = false;
      this.showCount = false;
      this.index = 0;
      this.countA = 1L;
      this.countB = 1L;
      this.totals = new short[5];
      this.baseStats = new long[5];
      this.percentStats = new long[5];
      this.code = code;
      this.group = group;
      this.frameIds = new short[6];
      this.frameXs = new short[6];
      this.frameWidths = new byte[6];
      this.frameHeights = new byte[6];
      this.offsetX = new byte[6];
      this.offsetY = new byte[6];

      for(int i = 0; i < 6; ++i) {
         this.frameIds[i] = frameIds[i];
         this.frameXs[i] = frameXs[i];
         this.frameWidths[i] = frameWidths[i];
         this.frameHeights[i] = frameHeights[i];
         this.offsetX[i] = offsetX[i];
         this.offsetY[i] = offsetY[i];
      }

      this.iconId = iconId;
      this.slot = slot;
   }

   /**
    * Returns 0 for a null item or for a null or empty frameHeights, so callers may pass an empty
    * slot.
    */
   public static int firstFrameHeight(Gear gear) {
      return gear != null && gear.frameHeights != null && gear.frameHeights.length != 0 ? gear.frameHeights[0] : 0;
   }

   /**
    * Each total is the base value plus that percentage of the player's matching stat, using
    * integer division; e.g. base 5, myInfo.stats 40 and percent 25 give 5 + 40*25/100 = 15. The
    * sum is cast to short, so values outside its range wrap.
    */
   public final void calcTotals() {
      for(int i = 0; i < 5; ++i) {
         this.totals[i] = 0;
         this.totals[i] = (short)(this.totals[i] + (int)this.baseStats[i]);
         this.totals[i] = (short)(this.totals[i] + (int)(TerrainMidlet.myInfo.stats[i] * this.percentStats[i] / 100));
      }

   }

   public final void clearStats() {
      for(int i = 0; i < 5; ++i) {
         this.totals[i] = 0;
         this.percentStats[i] = 0L;
         this.baseStats[i] = 0L;
      }

   }

   /**
    * Even positions go to baseStats and odd positions to percentStats, each pair filling one of
    * the five slots, so at most ten values fit and more throw ArrayIndexOutOfBoundsException.
    */
   public final void setStats(long[] values) {
      int baseIndex = 0;
      int percentIndex = 0;

      int displayIndex;
      // values alternate base and percent entries; the slot is cleared on each base entry
      for(displayIndex = 0; displayIndex < values.length; ++displayIndex) {
         if (displayIndex % 2 == 0) {
            this.totals[percentIndex] = 0;
            this.totals[percentIndex] = (short)((int)values[displayIndex]);
         } else {
            // The odd entry adds the percent-derived value to the base, as calcTotals does:
            // values {10, 50} with myInfo.stats[0] of 40 leave totals[0] = 30, baseStats[0] = 10
            // and percentStats[0] = 50.
            this.totals[percentIndex] = (short)(this.totals[percentIndex] + (int)(TerrainMidlet.myInfo.stats[percentIndex] * values[displayIndex] / 100));
            ++percentIndex;
         }
      }

      // Reset because the first pass already advanced percentIndex; this second pass stores the
      // raw values.
      percentIndex = 0;

      for(displayIndex = 0; displayIndex < values.length; ++displayIndex) {
         if (displayIndex % 2 == 0) {
            this.baseStats[baseIndex] = values[displayIndex];
            ++baseIndex;
         } else {
            this.percentStats[percentIndex] = values[displayIndex];
            ++percentIndex;
         }
      }

   }

   /**
    * Copies values element by element into this item's own arrays instead of sharing them; other
    * needs five-entry arrays.
    */
   public final void copyStatsFrom(Gear other) {
      for(int i = 0; i < 5; ++i) {
         this.baseStats[i] = other.baseStats[i];
         this.totals[i] = other.totals[i];
         this.percentStats[i] = other.percentStats[i];
      }

   }

   /**
    * Needs at least ten values, read as five base and percent pairs; a shorter array throws.
    */
   public final void setUpgradeStats(long[] values) {
      int baseIndex = 0;
      int percentIndex = 0;

      for(int i = 0; i < 10; ++i) {
         if (i % 2 == 0) {
            this.upgradeStats[baseIndex] = values[i];
            ++baseIndex;
         } else {
            this.upgradePercents[percentIndex] = values[i];
            ++percentIndex;
         }
      }

   }

   /**
    * Frame arrays are reallocated to other's length and copied, so later edits to one item's
    * frames do not reach the other; name, statMode, upgrade arrays and counts keep this item's
    * current values.
    */
   public final void copyFrom(Gear other) {
      this.iconId = other.iconId;
      this.type = other.type;
      this.group = other.group;
      this.code = other.code;
      this.durationDays = other.durationDays;
      int length = other.frameIds.length;
      this.frameIds = new short[length];
      this.frameXs = new short[length];
      this.frameWidths = new byte[length];
      this.frameHeights = new byte[length];
      this.offsetX = new byte[length];
      this.offsetY = new byte[length];

      for(int i = 0; i < length; ++i) {
         this.frameIds[i] = other.frameIds[i];
         this.frameXs[i] = other.frameXs[i];
         this.frameWidths[i] = other.frameWidths[i];
         this.frameHeights[i] = other.frameHeights[i];
         this.offsetX[i] = other.offsetX[i];
         this.offsetY[i] = other.offsetY[i];
      }

      this.slot = other.slot;
      this.tier = other.tier;
      this.stars = other.stars;
      this.copyStatsFrom(other);
   }

   /**
    * Only nonzero entries appear: base values first, then percent values, then the validity and
    * required level. The first base entry has no leading space, and every later one does.
    */
   public final String describeStats() {
      String text = "";
      if (this.baseStats[0] != 0L) {
         text = StatLabels.firstStatLabel() + " +" + this.baseStats[0] + ".";
      }

      if (this.baseStats[1] != 0L) {
         text = text + " " + StatLabels.secondStatLabel() + " +" + this.baseStats[1] + ".";
      }

      if (this.baseStats[2] != 0L) {
         text = text + " " + StatLabels.thirdStatLabel() + " +" + this.baseStats[2] + ".";
      }

      if (this.baseStats[3] != 0L) {
         text = text + " " + StatLabels.fourthStatLabel() + " +" + this.baseStats[3] + ".";
      }

      if (this.baseStats[4] != 0L) {
         text = text + " " + StatLabels.fifthStatLabel() + " +" + this.baseStats[4] + ".";
      }

      if (this.statMode == 0) {
         if (this.percentStats[0] != 0L) {
            text = text + " " + StatLabels.firstStatLabel() + " +" + this.percentStats[0] + "%.";
         }

         if (this.percentStats[1] != 0L) {
            text = text + " " + StatLabels.secondStatLabel() + " +" + this.percentStats[1] + "%.";
         }

         if (this.percentStats[2] != 0L) {
            text = text + " " + StatLabels.thirdStatLabel() + " +" + this.percentStats[2] + "%.";
         }

         if (this.percentStats[3] != 0L) {
            text = text + " " + StatLabels.fourthStatLabel() + " +" + this.percentStats[3] + "%.";
         }

         if (this.percentStats[4] != 0L) {
            text = text + " " + StatLabels.fifthStatLabel() + " +" + this.percentStats[4] + "%.";
         }
      } else {
         // Only percentStats[0] is formatted here; the other percent entries are not shown in this
         // mode.
         text = text + " " + String.format("+%d%% tất cả các thuộc tính", this.percentStats[0]);
      }

      // A durationDays of zero selects the fixed text instead of the labelled day count.
      text = this.durationDays != 0 ? text + " " + StatLabels.durationLabel() + ": " + this.durationDays + "." : text + " Hết hạn sử dụng .";
      text = text + " " + StatLabels.levelLabel() + " " + this.requiredLevel + ".";
      return text;
   }

   /**
    * If setUpgradeStats was never called, every entry is zero and the result is an empty string.
    */
   public final String describeUpgrades() {
      String text = "";
      if (this.upgradeStats[0] != 0L) {
         text = StatLabels.firstStatLabel() + " +" + this.upgradeStats[0] + " ";
      }

      if (this.upgradeStats[1] != 0L) {
         text = text + " " + StatLabels.secondStatLabel() + " +" + this.upgradeStats[1] + " ";
      }

      if (this.upgradeStats[2] != 0L) {
         text = text + " " + StatLabels.thirdStatLabel() + " +" + this.upgradeStats[2] + " ";
      }

      if (this.upgradeStats[3] != 0L) {
         text = text + " " + StatLabels.fourthStatLabel() + " +" + this.upgradeStats[3] + " ";
      }

      if (this.upgradeStats[4] != 0L) {
         text = text + " " + StatLabels.fifthStatLabel() + " +" + this.upgradeStats[4] + " ";
      }

      if (this.upgradePercents[0] != 0L) {
         text = text + " " + StatLabels.firstStatLabel() + " +" + this.upgradePercents[0] + "% ";
      }

      if (this.upgradePercents[1] != 0L) {
         text = text + " " + StatLabels.secondStatLabel() + " +" + this.upgradePercents[1] + "% ";
      }

      if (this.upgradePercents[2] != 0L) {
         text = text + " " + StatLabels.thirdStatLabel() + " +" + this.upgradePercents[2] + "% ";
      }

      if (this.upgradePercents[3] != 0L) {
         text = text + " " + StatLabels.fourthStatLabel() + " +" + this.upgradePercents[3] + "% ";
      }

      if (this.upgradePercents[4] != 0L) {
         text = text + " " + StatLabels.fifthStatLabel() + " +" + this.upgradePercents[4] + "%";
      }

      return text;
   }

   /**
    * Nothing is drawn while SplitAudioData.current is null; any exception is printed and
    * swallowed, so a failed draw does not reach the caller.
    */
   public final void drawItem(Graphics g, int x, int y, int frame) {
      try {
         if (SplitAudioData.current != null) {
            int frameX;
            int xp;
            // A positive frame first layers the EffectPool effect behind and in front, with the
            // front layer shifted 7 right and 9 down from x, y.
            if (frame > 0) {
               EffectPool.getInstance().drawBack(x, y, frame, g);
               frameX = x + 7;
               xp = y + 9;
               EffectPool.getInstance().drawFront(frameX, xp, frame, g);
               g.setColor(0xFFDB49);
            }

            if (!this.showCount) {
               // Without counts, the image comes from GameResources.icons keyed by iconId narrowed to
               // short; with counts, the item's own icon field is used and skipped when null.
               g.drawImage((Image)GameResources.icons.get((short)((int)this.iconId)), x + 8, y + 8, 3);
            } else {
               if (this.icon != null) {
                  g.drawImage(this.icon, x + 8, y + 8, 3);
               }

               long qWidth;
               if ((qWidth = this.countA) > 1L) {
                  FontSet.lowerFont.drawString(g, String.valueOf(qWidth), x + 11, y + 11, 0);
               }

               // With hasExtra the second count shows from 1 upward, and without it only above 1;
               // e.g. a countB of 1 is shown only when hasExtra is set.
               if ((qWidth = this.countB) > 1L && !this.hasExtra || qWidth > 0L && this.hasExtra) {
                  FontSet.upperFont.drawString(g, String.valueOf(qWidth), x + 11, y, 0);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sprite size comes from type: types 0, 1, 2, 4, 5, 8 and 9 use 24 by 24, type 3 uses 30 wide
    * by 32 high, type 6 uses 29 by 24, and type 7 uses 32 by 32.
    */
   public final void drawFrames(Graphics g, int direction, int frame, int x, int y) {
      byte type = this.type;
      int height = 24;
      int base;
      // per-type sprite offsets
      if (type != 0 && type != 1 && type != 2 && type != 4 && type != 5 && type != 8 && type != 9) {
         base = 0;
      } else {
         base = 24;
      }

      int width;
      if (type == 3) {
         width = 30;
         base = 32;
      } else {
         width = base;
      }

      if (type == 6) {
         width = 29;
      } else {
         height = base;
      }

      if (type == 7) {
         width = 32;
         height = 32;
      }

      // Frames of 6 and above draw nothing, and only directions 0 and 2 draw; direction 2 mirrors
      // the x offset and passes 24 instead of 0 as the last argument.
      if (frame < 6) {
         if (direction == 0) {
            // E.g. type 1 at x 100, y 50 with offsetX 2 and offsetY 3 lands at 100 - 12 + 2 + 18 =
            // 108 and 50 - 24 + 3 + 40 = 69; direction 2 gives x = 100 + 12 - 20 = 92.
            g.drawRegion(EquipSet.typeIcons[type], this.frameIds[frame], this.frameXs[frame], this.frameWidths[frame], this.frameHeights[frame], direction, x - width / 2 + this.offsetX[frame] + 18, y - height + this.offsetY[frame] + 40, 0);
         }

         if (direction == 2) {
            g.drawRegion(EquipSet.typeIcons[this.type], this.frameIds[frame], this.frameXs[frame], this.frameWidths[frame], this.frameHeights[frame], direction, x + width / 2 - (this.offsetX[frame] + 18), y - height + this.offsetY[frame] + 40, 24);
         }
      }

   }
}
