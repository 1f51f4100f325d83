package tuat;

import game.Prefs;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cấu hình và vẽ icon rank/clan quanh tên người chơi.
 * Trạng thái bật/tắt lưu qua khóa "rkclan"/"rkrank" (1 = ẩn).
 */
public final class RankDraw
{
    /** Ảnh PNG icon rank theo cấp, mỗi ký tự là một byte của ảnh. */
    private static final String[] PNG =
    {
        "","","","","","","","",""
    };

    /** Cache icon rank theo cấp (phần tử null nếu không tạo được ảnh). */

    private static Image badges[];

    /** bit0 = ẩn icon clan, bit1 = ẩn icon rank; -1 = chưa đọc cấu hình. */
    private static int cfg = -1;

    private RankDraw()
    {
    }

    static int cfg()
    {
        if (cfg < 0)
        {
            int c = 0;

            try
            {
                if (Prefs.readInt("rkclan") == 1)
                {
                    c = 1;
                }

                if (Prefs.readInt("rkrank") == 1)
                {
                    c |= 2;
                }
            }
            catch (Throwable ignored)
            {
            }

            cfg = c;
        }

        return cfg;
    }

    public static boolean clanOn()
    {
        return (cfg() & 1) == 0;
    }

    public static boolean rankOn()
    {
        return (cfg() & 2) == 0;
    }

    /** Điều hướng menu cấu hình: 5 + phím 8 → 6; 0 + phím 2 → 7; ở 6/7: phím 8 xuống, 2 lên, 4/6 bật-tắt. Trả về mục mới. */
    public static int cfgNav(int row, boolean[] key)
    {
        try
        {
            if (row == 5 && key[8])
            {
                key[8] = false;

                return 6;
            }

            if (row == 0 && key[2])
            {
                key[2] = false;

                return 7;
            }

            if (row == 6 || row == 7)
            {
                if (key[8])
                {
                    key[8] = false;

                    return row == 6 ? 7 : 0;
                }

                if (key[2])
                {
                    key[2] = false;

                    return row - 1;
                }

                if (key[4] || key[6])
                {
                    key[4] = false;
                    key[6] = false;
                    int b = row == 6 ? 1 : 2;
                    cfg = cfg() ^ b;
                    Prefs.writeInt(row == 6 ? "rkclan" : "rkrank", (cfg & b) != 0 ? 1 : 0);
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        return row;
    }

    public static String cfgText(int i)
    {
        switch (i)
        {
            case 0:
                return "";

            case 1:
                return clanOn() ? "" : "Không hiện";

            case 2:
                return "Icon rank:";

            default:
                return rankOn() ? "" : "Không hiện";
        }
    }

    /** Icon rank theo cấp (có cache), hoặc null nếu cấp ngoài danh sách. */
    static Image badge(int playerId)
    {
        int i = StatB2.tier(playerId);

        if (i < 0 || i >= PNG.length)
        {
            return null;
        }

        if (badges == null)
        {
            badges = new Image[PNG.length];

            for (int k = 0; k < PNG.length; k++)
            {
                try
                {
                    String s = PNG[k];
                    byte[] b = new byte[s.length()];

                    for (int j = 0; j < b.length; j++)
                    {
                        b[j] = (byte)s.charAt(j);
                    }

                    badges[k] = Image.createImage(b, 0, b.length);
                }
                catch (Throwable ignored)
                {
                }
            }
        }

        return badges[i];
    }

    /** Vẽ icon clan/rank quanh tên trong trận, theo cấu hình ẩn/hiện. */
    public static void iconsMatch(final Graphics g, final int playerId, final int x, final int y, final int mode, final Image clanIcon, final boolean hasClan)
    {
        try
        {
            final int iy = y - barH(mode) - 3;
            if (hasClan && clanIcon != null && clanOn())
            {
                g.drawImage(clanIcon, x - 14, iy, 10);
            }
            final Image iv = rankOn() ? badge(playerId) : null;
            if (iv != null)
            {
                if (clanOn()) // cả 2 hiện: clan trái, rank phải tên
                {
                    g.drawImage(iv, x + 15, iy, 6);
                }
                else // chỉ rank: đặt TRÁI tên đúng chỗ clan (không bỏ trống trái)
                {
                    g.drawImage(iv, x - 14, iy, 10);
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /** Vẽ icon clan/rank trên đầu tên trong phòng. */
    public static void iconsRoom(final Graphics g, final int playerId, final int drawX, final int drawY, final Image clanIcon)
    {
        try
        {
            if (clanIcon != null && clanOn())
            {
                g.drawImage(clanIcon, drawX - 5, drawY - 24 + 3, 10);
            }
            final Image iv = rankOn() ? badge(playerId) : null;
            if (iv != null)
            {
                if (clanOn())
                {
                    g.drawImage(iv, drawX + 5, drawY - 24 + 3, 6);
                }
                else // chỉ rank: đặt TRÁI tên đúng chỗ clan
                {
                    g.drawImage(iv, drawX - 5, drawY - 24 + 3, 10);
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /** Chiều cao thanh theo mode: 10 → 46, còn lại 40. */
    static int barH(final int mode)
    {
        return (mode == 10) ? 46 : 40;
    }

    public static int nameOff(final int mode)
    {
        return -(barH(mode) + 18);
    }

    /** Vẽ vùng ảnh nền, trừ khi mode 3, không có icon và firstHeight >= 22. */
    public static void drawBase(final Graphics g, final Image image, final int sx, final int sy, final int w, final int h, final int transform, final int x, final int y, final int anchor, final int mode, final Object icon, final int firstHeight)
    {
        if (mode == 3 && icon == null && firstHeight >= 22)
        {
            return;
        }
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }
}
