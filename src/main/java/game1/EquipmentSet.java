/*
 * Builds a five-slot equipment set by looking up each slot's {category, group, id} in a shared
 * catalog. itemCategories is a Vector of ItemType, each ItemType holds a groups Vector of
 * ItemGroup, and each ItemGroup holds an items Vector of ItemData. setCategories must run before
 * any lookup or construction, because findCategory walks itemCategories without a null check.
 * copyItem calls findItem, which calls findCategory, and drawEquipped layers each slot's drawParts
 * around a base image drawn through RankDraw.
 */
package game1;

import game1.Globals;
import game0.ItemData;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

/**
 * Bộ trang bị gồm 5 ô, mỗi ô là một {@link ItemData} tra cứu từ danh mục vật phẩm.
 */
public final class EquipmentSet {

    // -------------------------------------------------------------------------
    // Static: ảnh trang bị và danh mục vật phẩm
    // -------------------------------------------------------------------------

    public static Image[] smallIcons = new Image[10];

    /** Ảnh trang bị theo category, dùng khi vẽ từng phần trang bị */
    public static Image[] largeIcons = new Image[10];
    
    /**
     * Danh sách ItemType, mỗi ItemType chứa các ItemGroup.
     */
    public static Vector itemCategories;

    /** 5 ô trang bị */
    public ItemData[] equipped = new ItemData[5];


    // -------------------------------------------------------------------------
    // Khởi tạo
    // -------------------------------------------------------------------------

    /**
     * Khởi tạo EquipmentSet từ mảng thông tin trang bị.
     *
     * @param equipData mảng trang bị, mỗi phần tử: {@code {category, group, id}}
     */
    public EquipmentSet(short[][] equipData) {
        // Category and group are narrowed from short to byte, and the id is widened to long.
        // equipData needs at least five rows of three values. A slot stays null when its item is
        // not in the catalog.
        equipped[0] = copyItem((byte) equipData[0][0], (byte) equipData[0][1], equipData[0][2]);
        equipped[1] = copyItem((byte) equipData[1][0], (byte) equipData[1][1], equipData[1][2]);
        equipped[2] = copyItem((byte) equipData[2][0], (byte) equipData[2][1], equipData[2][2]);
        equipped[3] = copyItem((byte) equipData[3][0], (byte) equipData[3][1], equipData[3][2]);
        equipped[4] = copyItem((byte) equipData[4][0], (byte) equipData[4][1], equipData[4][2]);
    }


    // -------------------------------------------------------------------------
    // Tra cứu và sao chép item
    // -------------------------------------------------------------------------

    /**
     * Tìm item trong {@link #itemCategories} theo category, group, id và trả về bản sao.
     * Các mảng frame được dùng chung với item gốc.
     *
     * @param category nhóm vật phẩm
     * @param group    nhóm trong category
     * @param type     mã vật phẩm
     * @return bản sao của {@link ItemData}, hoặc {@code null} nếu không tìm thấy
     */
    public static ItemData copyItem(final byte category, final byte group, final long type) {
        // The copy is allocated before the search and dropped when nothing matches. Stats are not
        // copied, so the result keeps the zeroed stat arrays from ItemData's default constructor.
        final ItemData copy = new ItemData();
        final ItemData src = findItem(category, group, type);
        if (src != null) {
            copy.category = src.category;
            copy.group = src.group;
            copy.id = src.id;
            copy.name = src.name;
            copy.expiryTime = src.expiryTime;
            copy.frameXs = src.frameXs;
            copy.frameYs = src.frameYs;
            copy.frameWidths = src.frameWidths;
            copy.frameHeights = src.frameHeights;
            copy.offsetXs = src.offsetXs;
            copy.offsetYs = src.offsetYs;
            copy.stars = src.stars;
            copy.iconId = src.iconId;
            copy.bonus = src.bonus;
            copy.slotCount = src.slotCount;
            copy.rarity = src.rarity;
            copy.equipSlot = src.equipSlot;
            return copy;
        }
        return null;
    }

    /**
     * Tìm ItemType theo category.
     *
     * @param category nhóm vật phẩm
     * @return ItemType tương ứng, hoặc {@code null} nếu không tìm thấy
     */
    public static ItemType findCategory(final byte category) {
        // Linear scan that skips null entries and returns the first ItemType whose id matches.
        for (int i = 0; i < itemCategories.size(); i++) {
            final ItemType category2 = (ItemType) itemCategories.elementAt(i);
            if (category2 != null && category2.id == category) {
                return category2;
            }
        }
        return null;
    }

    /**
     * Tìm item trong {@link #itemCategories} với đủ 3 tham số: category → group → type.
     * Item tìm được được gán category.
     *
     * @param category nhóm vật phẩm 
     * @param group    nhóm trong category
     * @param type     mã vật phẩm
     * @return {@link ItemData} gốc trong danh sách, hoặc {@code null} nếu không tìm thấy
     */
    public static ItemData findItem(final byte category, final byte group, final long type) {
        final ItemType category2 = findCategory(category);
        if (category2 == null) {
            return null;
        }
        // Every group with the requested id is searched, not just the first, so an item is still
        // found when an earlier group with the same id lacks it.
        for (int i = 0; i < category2.groups.size(); i++) {
            final ItemGroup group2 = (ItemGroup) category2.groups.elementAt(i);
            if (group2 != null && group2.id == group) {
                for (int j = 0; j < group2.items.size(); j++) {
                    final ItemData gear = (ItemData) group2.items.elementAt(j);
                    if (gear != null && gear.id == type) {
                        gear.category = category;
                        return gear;
                    }
                }
            }
        }
        return null;
    }


    // -------------------------------------------------------------------------
    // Cấu hình dữ liệu trang bị game
    // -------------------------------------------------------------------------

    /**
     * Thiết lập danh mục vật phẩm.
     *
     * @param data danh sách ItemType
     */
    public static void setCategories(final Vector data) {
        itemCategories = data;
        // kết quả không được dùng
        itemCategories.size();
    }


    // -------------------------------------------------------------------------
    // Render trang bị
    // -------------------------------------------------------------------------

    /**
     * Vẽ ô 0 và ô 4, rồi thân nhân vật qua {@link RankDraw}, rồi ô 1, 2, 3.
     *
     * @param g graphics đích
     * @param transform phép biến đổi ảnh (0 hoặc 2)
     * @param action  index action, cũng là hàng frame
     * @param x  tọa độ x
     * @param y  tọa độ y
     */
    public final void drawEquipped(final Graphics g, final int transform, final int action, final int x,
			final int y) {
    	try {
    		if (this.equipped[0] != null)
    			this.equipped[0].drawParts(g, transform, action, x, y);
    		if (this.equipped[4] != null)
    			this.equipped[4].drawParts(g, transform, action, x, y);
    		// Slot 0's category indexes Globals.baseImages, so the base is drawn only when slot 0 is
    		// filled; slots 1 to 3 are drawn either way.
    		if (this.equipped[0] != null) {
    			final Image rankImg = Globals.baseImages[this.equipped[0].category];
    			final int frameW = rankImg.getWidth();
    			// The value of k() is split into ten equal rows, and action picks the row. For
    			// example, if k() returns 400, frameH is 40 and action 3 starts at sy 120.
    			final int frameH = rankImg.getHeight() / 10;
    			final int sy = action * frameH;
    			byte tar = (byte) (0x20 | 0x1);
    			// Slot 2's item and slot 1's first frame height are passed to RankDraw.drawBase. The
    			// height is 0 when slot 1 is empty.
    			RankDraw.drawBase(g, rankImg, 0, sy, frameW, frameH, transform, x, y, tar, this.equipped[0].category,
    					this.equipped[2], ItemData.firstFrameHeight(this.equipped[1]));
    		}
    		if (this.equipped[1] != null)
    			this.equipped[1].drawParts(g, transform, action, x, y);
    		if (this.equipped[2] != null)
    			this.equipped[2].drawParts(g, transform, action, x, y);
    		if (this.equipped[3] != null)
    			this.equipped[3].drawParts(g, transform, action, x, y);

    	} catch (Exception ignored) {
    	}
    }
}
