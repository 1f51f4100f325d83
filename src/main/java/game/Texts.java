/*
 * Returns each fixed label or message of the client; only acceptInvite builds its text from
 * arguments. Every letter used here must exist in GameFont.chars, because FontTest scans these
 * sources and fails on any letter the font lacks.
 */
package game;

/**
 * The client's labels and messages.
 */
public final class Texts {
    private Texts() {
    }

    public static String cancelReady() { return "Huỷ sẵn sàng"; }
    public static String clear() { return "Xoá"; }
    public static String close() { return "Đóng"; }
    public static String confirm() { return "Xác nhận"; }
    /**
     * Begins with a space because callers append it straight after a number, as ShopAction does
     * with item.cost, so a cost of 120 reads "120 xu".
     */
    public static String currency() { return " xu"; }
    public static String friends() { return "Bạn bè"; }
    public static String help() { return "Trợ giúp"; }
    public static String host() { return "Chủ phòng"; }
    public static String invite() { return "Mời"; }
    public static String itemsTitle() { return "Vật phẩm"; }
    public static String kick() { return "Đuổi"; }
    public static String leave() { return "Rời phòng"; }
    public static String notEnoughMoney() { return "Không đủ tiền"; }
    public static String onlyHostCanStart() { return "Chỉ chủ phòng mới được bắt đầu"; }
    public static String pleaseWait() { return "Xin chờ..."; }
    public static String ready() { return "Sẵn sàng"; }
    public static String room() { return "Phòng"; }
    public static String select() { return "Chọn"; }
    public static String shop() { return "Cửa hàng"; }
    public static String start() { return "Bắt đầu"; }
    public static String statLabel0() { return "Máu"; }
    public static String statLabel1() { return "Sức mạnh"; }
    public static String statLabel2() { return "Phòng thủ"; }
    public static String statLabel3() { return "May mắn"; }
    public static String statLabel4() { return "Đồng đội"; }
    public static String usesLabel() { return "Số lần dùng"; }
    public static String durationLabel() { return "Hạn dùng (ngày)"; }
    public static String buy() { return "Mua"; }
    public static String onlyHostCanKick() { return "Chỉ chủ phòng mới được đuổi người"; }
    public static String roomHelp() { return "Chọn vật phẩm cho 8 ô, bấm Sẵn sàng. Chủ phòng bấm Bắt đầu khi mọi người đã sẵn sàng. Chạm biểu tượng chat để nhắn."; }
    public static String nobody() { return "Không có ai"; }
    /**
     * The inviter's name comes first and the room id last, joined by the fixed middle text.
     */
    public static String acceptInvite(String from, int roomId) { return from + " mời vào phòng " + roomId; }
    public static String connecting() { return "Đang kết nối..."; }
    /**
     * Ends with a space because TerrainMidlet.start appends host:port and the exception right
     * after it.
     */
    public static String cannotConnect() { return "Không kết nối được máy chủ "; }
    public static String connectionLost() { return "Mất kết nối với máy chủ"; }
    /**
     * Shown by Session.sendMessage when it has no output stream, whether the connection was never
     * made or was lost.
     */
    public static String noConnection() { return "Không có kết nối với máy chủ"; }
}
