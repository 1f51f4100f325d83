/*
 * Holds one item's catalog and display data plus five-entry stat arrays, and turns them into text
 * and drawing calls. Stats arrive through setStats or setBonuses as interleaved flat/percent pairs
 * and are split into per-kind arrays. finalStats combines each flat value with a percentage of
 * TerrainMidlet.myInfo.stats, so that player data must exist before computeStats or setStats run.
 * The six-entry frame arrays, one entry per action, feed drawParts. draw renders the inventory
 * icon with its stack and count numbers.
 */
package game0;

import game1.EquipmentSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemData {

    public int tier;
    public int slotCount;
    public byte stars;
    public int price;
    public String description;
    public Image icon;
    public int rank;
    public byte category;
    public byte durability;
    public byte percentMode;
    public boolean active;
    public int equipSlot;
    public byte expiryTime;
    public String name;
    public int bonus;
    /**
     * Both quantityInStack and count start at 1. draw shows quantityInStack only above 1, while
     * the threshold for count depends on stacked.
     */
    public long quantityInStack = 1L;
    public long count = 1L;
	public boolean selected;
	/**
	 * Every stat array has five entries, indexed the same way as TerrainMidlet.myInfo.stats and
	 * the five StatLabels stat labels.
	 */
	public short[] finalStats;
	public long[] baseStats;
	public long[] percentStats;
    /**
     * Only setBonuses writes the bonus arrays and only describeBonuses reads them.
     */
    private long[] flatBonus;
    private long[] percentBonus;
	public boolean stacked;
	public boolean usesImage;
	public int slot;
    public long id;
    public byte group;
    public short[] frameXs;
    public short[] frameYs;
    public byte[] frameWidths;
    public byte[] frameHeights;
    public byte[] offsetXs;
    public byte[] offsetYs;
	public long iconId;
    public byte rarity;

	public ItemData()
	{
		slot = 0;
		count = 1L;
		selected = false;
		finalStats = new short[5];
		baseStats = new long[5];
		percentStats = new long[5];
		quantityInStack = 1L;
		flatBonus = new long[5];
        percentBonus = new long[5];
		stacked = false;
		usesImage = false;
	}

    /**
     * Copies exactly the first six entries of each frame array into fresh arrays. Each argument
     * must therefore have at least six entries, and later changes to the caller's arrays do not
     * reach this item.
     */
    public ItemData(short id, byte group, short[] frameXs, short[] frameYs, byte[] frameWidths,
			byte[] frameHeights, byte[] offsetXs, byte[] offsetYs, short iconId, byte rarity) {
		selected = false;
		finalStats = new short[5];
		baseStats = new long[5];
		percentStats = new long[5];
		quantityInStack = 1L;
		flatBonus = new long[5];
        percentBonus = new long[5];
		stacked = false;
		usesImage = false;
		slot = 0;
		count = 1;
		this.id = (long) id;
		this.group = group;
		this.frameXs = new short[6];
		this.frameYs = new short[6];
		this.frameWidths = new byte[6];
		this.frameHeights = new byte[6];
		this.offsetXs = new byte[6];
		this.offsetYs = new byte[6];
		for (int i = 0; i < 6; ++i) {
			this.frameXs[i] = frameXs[i];
			this.frameYs[i] = frameYs[i];
			this.frameWidths[i] = frameWidths[i];
			this.frameHeights[i] = frameHeights[i];
			this.offsetXs[i] = offsetXs[i];
			this.offsetYs[i] = offsetYs[i];
		}
		this.iconId = iconId;
		this.rarity = rarity;
	}

	/**
	 * Returns 0 for a null item, a missing array or an empty array, so callers can pass an empty
	 * equipment slot without checking it first.
	 */
	public  static int firstFrameHeight(final ItemData item) {
        if (item == null || item.frameHeights == null || item.frameHeights.length == 0) {
            return 0;
        }
        return item.frameHeights[0];
    }

	  public final void computeStats()
	  {
		// Each final value is the flat stat plus a percentage of the player's stat at the same
		// index, using integer division, then cast to short. For example, base 10, player stat 200
		// and percent 5 give 10 + 200*5/100 = 20.
		for (int i = 0; i < 5; i++) {
			finalStats[i] = 0;
			finalStats[i] = (short)(finalStats[i] + baseStats[i]);
			finalStats[i] = (short)(finalStats[i] + TerrainMidlet.myInfo.stats[i] * percentStats[i] / 100L);
		}
	}

	  public final void copyStats(ItemData dt) {
          for (int i = 0; i < 5; i++) {
              baseStats[i] = dt.baseStats[i];
              finalStats[i] = dt.finalStats[i];
              percentStats[i] = dt.percentStats[i];
          }
      }

	  /**
	   * The category picks a fixed box used to place the frame: 24x24 for most categories, 30x32
	   * for 3, 29x24 for 6, 32x32 for 7, and 0x0 for any other. action selects one of the six
	   * frame entries, and an action of 6 or more draws nothing.
	   */
	  public final void drawParts(final Graphics g, final int transform, final int action, final int x, final int y) {
	        int h = 0;
	        int w = 0;
	        if (this.category == 0 || this.category == 1 || this.category == 2 || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9) {
	            w = 24;
	            h = 24;
	        }
	        if (this.category == 3) {
	            w = 30;
	            h = 32;
	        }
	        if (this.category == 6) {
	            w = 29;
	            h = 24;
	        }
	        if (this.category == 7) {
	            w = 32;
	            h = 32;
	        }
	        // Transform 2 mirrors the horizontal placement around x, and any other transform value
	        // draws nothing. For example, with category 3 (w 30), offset 2 and x 100, transform 0
	        // gives 100 - 15 + 2 + 18 = 105 and transform 2 gives 100 + 15 - 20 = 95.
	        if (action < 6) {
	            if (transform == 0) {
	                g.drawRegion(EquipmentSet.largeIcons[this.category], this.frameXs[action], this.frameYs[action], this.frameWidths[action], this.frameHeights[action], transform, x - w / 2 + this.offsetXs[action] + 18, y - h + this.offsetYs[action] + 40, 0);
	            }
	            if (transform == 2) {
	                g.drawRegion(EquipmentSet.largeIcons[this.category], this.frameXs[action], this.frameYs[action], this.frameWidths[action], this.frameHeights[action], transform, x + w / 2 - (this.offsetXs[action] + 18), y - h + this.offsetYs[action] + 40, 24);
	            }
	        }
	    }

      /**
       * The input alternates flat and percent values per stat, {flat0, pct0, flat1, pct1, ...}, so
       * ten entries fill all five stats. More than ten overflows the five-entry arrays, and an odd
       * length leaves the last stat's percent unchanged.
       */
      public final void setStats(long[] stats) {
          int n2 = 0;
          for (int j = 0; j < stats.length; j++) {
              if (j % 2 == 0) {
                  this.finalStats[n2] = 0;
                  final short[] finalStats = this.finalStats;
                  finalStats[n2] += (short) stats[j];
              } else {
                  final short[] finalStats2 = this.finalStats;
                  finalStats2[n2] += (short) (TerrainMidlet.myInfo.stats[n2] * stats[j] / 100L);
                  n2++;
              }
          }
          int n3 = 0;
          int n4 = 0;
          for (int k = 0; k < stats.length; k++) {
              if (k % 2 == 0) {
                  this.baseStats[n3] = stats[k];
                  n3++;
              } else {
                  this.percentStats[n4] = stats[k];
                  n4++;
              }
          }
      }

      public final void clearStats()
      {
          for (int i = 0; i < 5; i++) {
            finalStats[i] = 0;
            percentStats[i] = 0;
            baseStats[i] = 0;
          }
      }

	  /**
	   * Allocates new frame arrays sized to the source's length, unlike EquipmentSet.copyItem,
	   * which shares them. Name, price, description, icon and bonuses are not copied.
	   */
	  public final void copyFrom(ItemData dt)
	  {
		iconId = dt.iconId;
		category = dt.category;
		group = dt.group;
		id = dt.id;
		expiryTime = dt.expiryTime;

		int length = dt.frameXs.length;
		frameXs = new short[length];
		frameYs = new short[length];
		frameWidths = new byte[length];
		frameHeights = new byte[length];
		offsetXs = new byte[length];
		offsetYs = new byte[length];
		 for (int i = 0; i < length; i++)
		 {
			 frameXs[i] = dt.frameXs[i];
			 frameYs[i] = dt.frameYs[i];
			 frameWidths[i] = dt.frameWidths[i];
			 frameHeights[i] = dt.frameHeights[i];
			 offsetXs[i] = dt.offsetXs[i];
			 offsetYs[i] = dt.offsetYs[i];
		 }
		 rarity = dt.rarity;
		rank = dt.rank;
		stars = dt.stars;
		copyStats(dt);
	  }

	  /**
	   * Reads exactly ten entries in flat/percent pairs, the same layout as setStats, so the array
	   * must hold at least ten elements.
	   */
	  public final void setBonuses(long[] Bonuss) {
          int n = 0;
          int n2 = 0;
          for (int i = 0; i < 10; i++) {
              if (i % 2 == 0) {
                  this.flatBonus[n] = Bonuss[i];
                  n++;
              } else {
                  this.percentBonus[n2] = Bonuss[i];
                  n2++;
              }
          }
      }

	  /**
	   * Only nonzero stats are listed, and every entry except the first base stat is preceded by a
	   * space, so the text starts with a space when baseStats[0] is 0. A nonzero percentMode
	   * replaces the five percent entries with a single entry built from percentStats[0] alone.
	   * Expiry falls back to fixed text when expiryTime is 0, and durability is always appended.
	   */
	  public final String describeStats()
	  {
		String text = "";
		if (baseStats[0] != 0)
		{
		  text = text + StatLabels.firstStatLabel() + " +" + baseStats[0] + ".";
		}
		if (baseStats[1] != 0)
		{
		  text = text + " " + StatLabels.secondStatLabel() + " +" + baseStats[1] + ".";
		}
		if (baseStats[2] != 0)
		{
		  text = text + " " + StatLabels.thirdStatLabel() + " +" + baseStats[2] + ".";
		}
		if (baseStats[3] != 0)
		{
		  text = text + " " + StatLabels.fourthStatLabel() + " +" + baseStats[3] + ".";
		}
		if (baseStats[4] != 0)
		{
		  text = text + " " + StatLabels.fifthStatLabel() + " +" + baseStats[4] + ".";
		}
		if (percentMode == 0) {
			  if (percentStats[0] != 0) {
			    text = text + " " + StatLabels.firstStatLabel() + " +" + percentStats[0] + "%.";
			  }
			  if (percentStats[1] != 0) {
			    text = text + " " + StatLabels.secondStatLabel() + " +" + percentStats[1] + "%.";
			  }
			  if (percentStats[2] != 0) {
			    text = text + " " + StatLabels.thirdStatLabel() + " +" + percentStats[2] + "%.";
			  }
			  if (percentStats[3] != 0) {
			    text = text + " " + StatLabels.fourthStatLabel() + " +" + percentStats[3] + "%.";
			  }
			  if (percentStats[4] != 0) {
			    text = text + " " + StatLabels.fifthStatLabel() + " +" + percentStats[4] + "%.";
			  }
			}
			else
			{
				text = text + " " + String.format("+%d%% tất cả các thuộc tính", new Object[] { Long.valueOf(percentStats[0]) });
			}
		if (expiryTime != 0) {
			text = text + " " + StatLabels.expiryLabel() + ": " + expiryTime + ".";
		} else {
			text = text + " Hết hạn sử dụng .";
		}
		text = text + " " + StatLabels.durabilityLabel() + " " + durability + ".";
		return text;
	}

	  /**
	   * Lists nonzero flat bonuses before nonzero percent bonuses. An item with no bonuses yields
	   * an empty string.
	   */
	  public final String describeBonuses()
	  {
		String text = "";
		if (flatBonus[0] != 0)
		{
		  text = text + StatLabels.firstStatLabel() + " +" + flatBonus[0] + " ";
		}
		if (flatBonus[1] != 0)
		{
		  text = text + " " + StatLabels.secondStatLabel() + " +" + flatBonus[1] + " ";
		}
		if (flatBonus[2] != 0)
		{
		  text = text + " " + StatLabels.thirdStatLabel() + " +" + flatBonus[2] + " ";
		}
		if (flatBonus[3] != 0)
		{
		  text = text + " " + StatLabels.fourthStatLabel() + " +" + flatBonus[3] + " ";
		}
		if (flatBonus[4] != 0)
		{
		  text = text + " " + StatLabels.fifthStatLabel() + " +" + flatBonus[4] + " ";
		}


		if (percentBonus[0] != 0)
		{
		  text = text + " " + StatLabels.firstStatLabel() + " +" + percentBonus[0] + "% ";
		}
		if (percentBonus[1] != 0)
		{
		  text = text + " " + StatLabels.secondStatLabel() + " +" + percentBonus[1] + "% ";
		}
		if (percentBonus[2] != 0)
		{
		  text = text + " " + StatLabels.thirdStatLabel() + " +" + percentBonus[2] + "% ";
		}
		if (percentBonus[3] != 0)
		{
		  text = text + " " + StatLabels.fourthStatLabel() + " +" + percentBonus[3] + "% ";
		}
		if (percentBonus[4] != 0)
		{
		  text = text + " " + StatLabels.fifthStatLabel() + " +" + percentBonus[4] + "%";
		}
		return text;
	}

	  /**
	   * Nothing is drawn while GameSession.current is null. Any exception is printed and swallowed
	   * rather than passed to the caller.
	   */
	  public final void draw(Graphics g, int x, int y, int selectPriority)
	  {
	    try
	    {
	      if (GameSession.current != null)
	      {
	        if (selectPriority > 0)
	        {
	          EffectDrawer.getInstance().drawBackground(x, y, selectPriority, g);
	          EffectDrawer.getInstance().drawHighlight(x + 7, y + 9, selectPriority, g);
	          g.setColor(0xFFDB49);
	        }
	        // Items that do not use an image look up their picture by iconId and return at once,
	        // so they never show the stack or count numbers.
	        if (!usesImage)
	        {
	          g.drawImage((Image)GameResources.icons.get((short)iconId), x + 16 / 2, y + 16 / 2, 3);
	          return;
	        }
	        if (icon != null)
	        {
	          g.drawImage(icon, x + 16 / 2, y + 16 / 2, 3);
	        }
	        if (quantityInStack > 1L)
	        {
	          NumberFont.stackFont.drawString(g, String.valueOf(quantityInStack), x + 23 / 2, y + 23 / 2, 0);
	        }
	        // A stacked item shows any positive count, while an unstacked one shows only counts
	        // above 1. For example, a count of 1 appears only when stacked is true.
	        if (((count > 1L) && (!stacked)) || ((count > 0L) && (stacked)))
	        {
	          NumberFont.countFont.drawString(g, String.valueOf(count), x + 23 / 2, y, 0);
	        }
	      }
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	  }
}
