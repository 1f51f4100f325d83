/*
 * Decodes tournament packets that another class queues in StatB2.dgQ and turns them into room and
 * battle overlays: a spectator-count eye button, a round score pill, timed announcements and a
 * mid-battle join notice. poll() drains the queue on the caller's thread, and handle() writes the
 * shared static fields. The draw, touch, tick and menu hooks are called from the core game and
 * read those fields. Terrain holes arrive in chunks and are buffered, then carved into the map
 * once the last chunk is in and the bricks have stopped changing. Room hosts with edit rights get
 * a settings menu whose entries send flag toggles back on CMD.
 */
package tuat;

import game.Battle;
import game.BattleScreen;
import game.Brick;
import game.GameFont;
import game.GameCanvas;
import game.GameMap;
import game.MenuItem;
import game.Message;
import game.Player;
import game.RoomScreen;
import game.PlayerInfo;
import game.Session;
import game.TerrainMidlet;
import game.ChatBubble;
import game.WaterLayer;
import game.Action;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DauGiaiUI {

    /** Kênh cmd riêng của giải đấu. */
    public static final byte CMD = -45;

    /**
     * Written only by handle(). spec marks the local user as a spectator, and score becomes true
     * once a score packet carries need > 0.
     */
    static boolean on, spec, score, optEdit;
    /**
     * Bit 0 of flags turns off the aiming guide while active. total is the spectator count from
     * the server and can exceed names.length.
     */
    static int team = 1, flags, round, red, blue, need, total;
    static String title, announce;
    /**
     * Starts empty so tapEye can build its text before any spectator list arrives.
     */
    static String[] names = new String[0];

    /**
     * Each entry is an int[] of x, y and a third value, passed unchanged to GameMap.makeHole.
     */
    static final Vector holes = new Vector();
    /**
     * holesMore stays true while the server says more hole chunks follow. holesAt is the arrival
     * time of the last chunk, and midAt is non-zero while the mid-battle pill is due.
     */
    static boolean holesMore;
    static long holesAt, announceAt, midAt;
    /**
     * -1 makes bricksReady restart its settle timer; handle() resets it after every hole chunk.
     */
    static int lastBricks = -1;
    static long lastBrickChange;

    /**
     * Record which RoomScreen instance the tournament state and the room options belong to. When a
     * new room screen instance appears, both stop applying without any field being cleared.
     */
    static Object roomRef, optRef;

    private DauGiaiUI() {
    }

    /* ==================== HOOKS (gọi từ game cốt lõi, 1 dòng) ==================== */

    /** Giải đấu có tắt kẻ góc ở phòng hiện tại không. */
    public static boolean noAim() {
        // The guide is off either because tournament flag bit 0 is set while active, or because
        // the current room's option says so.
        if ((flags & 1) != 0 && active())
            return true;
        return optNoAim && optRef != null && optRef == RoomScreen.instance;
    }

    public static void noAimMsg() {
        GameCanvas.sendDialog("Giải đấu này tắt kẻ góc.");
    }

    /**
     * Spectators are never blinded, even when blindMode is set.
     */
    static boolean blind() {
        return BattleScreen.blindMode && !Battle.spec;
    }

    /** Chế độ mù: chỉ vẽ người đang tới lượt, trên nền trắng. */
    public static void blindPlayer(Player p, Graphics g) {
        // In blind mode, players whose turn it is not are skipped entirely. The turn player is
        // painted over a 60000-pixel white square starting at -20000, which covers the screen
        // under any reasonable translation and blanks whatever was drawn before.
        if (blind()) {
            Player[] players = Battle.players;
            byte turn = BattleScreen.turnIndex;
            if (players == null || turn < 0 || turn >= players.length || players[turn] != p)
                return;
            g.setColor(0xffffff);
            g.fillRect(-20000, -20000, 60000, 60000);
        }
        p.paint(g);
    }

    public static void blindWater(byte b, Graphics g) {
        // Water is left out in blind mode so the white background stays clean.
        if (!blind())
            WaterLayer.draw(b, g);
    }

    /**
     * An out-of-range index or null vector yields one shared, lazily created empty PlayerInfo, so
     * callers can read fields without null checks.
     */
    public static Object slot(Vector v, int i) {
        if (v != null && i >= 0 && i < v.size())
            return v.elementAt(i);
        if (dummy == null)
            dummy = new PlayerInfo();
        return dummy;
    }

    static PlayerInfo dummy;

    public static void roomTick(RoomScreen r) {
        poll();
        // Khán giả không có nút "Sẵn sàng"/"Ngồi đội".
        if (r != null && r.mySeat < 0) {
            if (r.leftCommand == r.joinCommand || r.leftCommand == r.startCommand)
                r.leftCommand = r.menuCommand;
            if (r.rightCommand == r.startCommand || r.rightCommand == r.joinCommand)
                r.rightCommand = null;
            if (r.centerCommand == r.joinCommand)
                r.centerCommand = null;
        }
    }

    /**
     * Returns true when the chat is consumed here: the sender has no seat (index < 0), so it is
     * shown as a bubble. A seated sender, or a failing lookup, returns false and leaves the core
     * chat path in charge.
     */
    public static boolean roomChat(RoomScreen r, int ownerId, String text) {
        int slot;
        try {
            slot = r.getPlayerIndex(ownerId);
        } catch (Throwable t) {
            return false;
        }
        if (slot >= 0)
            return false;
        bubble(text);
        return true;
    }

    static void bubble(String text) {
        try {
            // Failures are swallowed so a chat line can never break the caller's frame.
            ChatBubble t = new ChatBubble();
            t.show(90, GameCanvas.width >> 1, 78, text);
        } catch (Throwable t) {
        }
    }

    static void chat(String player, String msg) {
        String line = player + ": " + msg;
        // Trong trận: đưa vào dòng chat trận của game; khung chat đang tắt
        // thì bật lên để hiện dòng mới.
        BattleScreen g = BattleScreen.instance;
        // Only when the battle screen is the current screen are lines added to its chat list.
        // Resetting chatTimer only when it is 0 shows a hidden chat box without cutting short one
        // already showing.
        if (g != null && GameCanvas.currentScreen == g && g.chatLines != null) {
            g.chatLines.addElement(line);
            if (g.chatTimer == 0)
                g.chatTimer = g.chatDuration;
            return;
        }
        // Ngoài trận: hiện tạm ở đầu màn.
        bubble(line);
    }

    public static void drawRoom(Graphics g) {
        // Draws nothing unless the stored state belongs to the current room screen.
        poll();
        if (!active())
            return;
        reset(g);
        eye(g, eyeX(), EYE_Y);
        if (spec) {
            GameFont.barFont.drawString(g, "Bạn là khán giả", GameCanvas.width - 6, 77, 1);
            GameFont.barFont.getHeight();
        }
        banners(g, 110);
    }

    public static void drawBattle(Graphics g) {
        poll();
        long now = System.currentTimeMillis();
        // Holes are carved only while the battle screen is current, so they land on the battle map
        // rather than one still loading.
        if (GameCanvas.currentScreen == BattleScreen.instance)
            carve(now); // xẻ lỗ khi đang ở màn trận
        boolean act = active();
        // Returns early only when nothing at all is pending. Pending holes or a recent mid-battle
        // join still draw a pill even after leaving the room state.
        if (!act && holes.isEmpty() && midAt == 0L)
            return;
        reset(g);
        int cx = GameCanvas.width;
        // ty is the row below the optional pill. With no pill it moves up to 84, so the spectator
        // label sits at 84 and banners at 106; with a pill, the label is at 106 and banners at
        // 128.
        int ty = 106;
        if (!holes.isEmpty()) {
            pill(g, "Đang tải trận đang đánh...", 84);
        } else if (midAt > 0L && now - midAt < 4000L) {
            pill(g, "Bạn vào xem giữa trận", 84);
        } else {
            // Once the 4 s notice has expired, midAt is cleared so later frames can skip drawing.
            midAt = 0L;
            ty = 84;
        }
        if (act) {
            eye(g, eyeX(), EYE_Y);
            if (spec) {
                GameFont.barFont.drawString(g, "Bạn là khán giả", cx >> 1, ty, 2);
            }
            banners(g, ty + 22);
        }
    }

    /** Bắt tap con mắt: hiện danh sách khán giả. true = đã ăn. */
    static boolean tapEye(int ty) {
        // The hit box is 60 by 38, starting 8 px left of and above the button. Clearing onClick
        // keeps the same tap from reaching the core screen.
        if (!active() || !GameCanvas.onClick)
            return false;
        if (!GameCanvas.checkClick(eyeX() - 8, ty - 8, 60, 38))
            return false;
        GameCanvas.onClick = false;
        StringBuffer sb = new StringBuffer("Đang xem: " + total + " người");
        if (total == 0)
            sb.append(". Chưa có khán giả nào. Khán giả không ngồi ghế, chỉ xem trận và chat cổ vũ.");
        for (int i = 0; i < names.length; i++)
            sb.append(i == 0 ? " - " : ", ").append(names[i]);
        // Example: total 5 with names {A, B} gives "Đang xem: 5 người - A, B ... và 3 người khác".
        if (total > names.length)
            sb.append(" ... và ").append(total - names.length).append(" người khác");
        GameCanvas.sendDialog(sb.toString());
        return true;
    }

    public static boolean touchRoom() {
        poll();
        return tapEye(EYE_Y);
    }

    public static boolean touchBattle() {
        return tapEye(EYE_Y);
    }

    /* ==================== RECEIVE ==================== */

    static boolean active() {
        // Requires the current room screen to be the one that was showing when the last state
        // packet arrived.
        return on && roomRef != null && roomRef == RoomScreen.instance;
    }

    static void poll() {
        Vector q = StatB2.dgQ;
        // Each packet is removed under the queue lock but handled outside it, so the producer is
        // not blocked while handling runs. A malformed packet's exception drops only that packet,
        // and the loop continues.
        for (;;) {
            byte[] d;
            synchronized (q) {
                if (q.isEmpty())
                    return;
                d = (byte[]) q.elementAt(0);
                q.removeElementAt(0);
            }
            try {
                handle(new DataInputStream(new ByteArrayInputStream(d)));
            } catch (Throwable t) {
            }
        }
    }

    static void handle(DataInputStream ds) throws Exception {
        // kind selects the packet: 0 state, 1 spectator list, 2 hole chunk, 3 announcement, 4
        // score, 5 chat, 6 room options. Other kinds are read no further and ignored.
        byte kind = ds.readByte();
        long now = System.currentTimeMillis();
        if (kind == 0) {
            on = ds.readByte() == 1;
            team = ds.readByte();
            spec = ds.readByte() == 1;
            // flags and title are optional trailing fields; shorter packets leave them 0 and null.
            flags = ds.available() > 0 ? ds.readUnsignedByte() : 0;
            title = ds.available() > 0 ? ds.readUTF() : null;
            roomRef = RoomScreen.instance;
        } else if (kind == 1) {
            total = ds.readInt();
            int n = ds.readUnsignedByte();
            String[] a = new String[n];
            for (int i = 0; i < n; i++)
                a[i] = ds.readUTF();
            names = a;
        } else if (kind == 2) {
            // A chunk arriving more than 3 s after the previous one is taken as the start of a new
            // set, not a continuation.
            if (now - holesAt > 3000L)
                holes.removeAllElements(); // gói đầu của chuỗi → trận mới
            int k = ds.readShort();
            for (int i = 0; i < k; i++)
                holes.addElement(new int[] { ds.readShort(), ds.readShort(), ds.readByte() });
            holesMore = ds.readByte() == 1;
            holesAt = now;
            // New holes mean the map may be rebuilding, so bricks must settle again before
            // carving.
            lastBricks = -1;
        } else if (kind == 3) {
            announce = ds.readUTF();
            announceAt = now;
        } else if (kind == 4) {
            round = ds.readByte();
            red = ds.readByte();
            blue = ds.readByte();
            need = ds.readByte();
            score = need > 0;
        } else if (kind == 6) {
            optEdit = ds.readByte() == 1;
            optNoItem = ds.readByte() == 1;
            optNoAim = ds.readByte() == 1;
            optBal = ds.readByte() == 1;
            optRef = RoomScreen.instance;
        } else if (kind == 5) {
            chat(ds.readUTF(), ds.readUTF());
        }
    }

    /* ==================== CARVE (xẻ lỗ trên gạch) ==================== */

    static boolean bricksReady(long now) {
        // Returns true only when every brick has its image and the brick count has stayed the same
        // for at least 600 ms. Example: the count changes to 12 at t = 1000, so it returns false
        // until t = 1600, as long as the count stays 12.
        Vector b = GameMap.bricks;
        if (b == null || b.isEmpty())
            return false;
        for (int i = 0; i < b.size(); i++) {
            Brick m = (Brick) b.elementAt(i);
            if (m != null && m.image == null)
                return false; // ô còn đang tạo → chưa xẻ
        }
        if (b.size() != lastBricks) {
            lastBricks = b.size();
            lastBrickChange = now;
            return false;
        }
        return now - lastBrickChange >= 600L;
    }

    static void carve(long now) {
        // Waits for the final chunk, then gives up after 15 s instead of carving late.
        if (holes.isEmpty() || holesMore)
            return;
        if (now - holesAt > 15000L) { // lỗ cũ quá 15s không dán → hủy, không dán muộn
            holes.removeAllElements();
            return;
        }
        if (!bricksReady(now))
            return;
        for (int i = 0; i < holes.size(); i++) {
            int[] h = (int[]) holes.elementAt(i);
            // Each hole is applied separately, so one failure does not stop the rest.
            try {
                GameMap.makeHole(h[0], h[1], (byte) h[2]);
            } catch (Throwable t) {
            }
        }
        holes.removeAllElements();
        midAt = now; // báo banner "giữa trận"
    }

    /* ==================== DRAW ==================== */

    static final int EYE_Y = 52;
    static final int BUTTON_WIDTH = 46;
    static final int BUTTON_HEIGHT = 22;

    static Image imgNut, imgMat;
    /**
     * imgTried ensures a single load attempt, even on failure. After that, the fallback shapes in
     * eye() are drawn instead.
     */
    static boolean imgTried;

    /**
     * EYE_Y also serves as the right margin: the 46 px button starts at width - 52 and ends 6 px
     * from the edge.
     */
    static int eyeX() {
        return GameCanvas.width - EYE_Y;
    }

    static void reset(Graphics g) {
        // Clears any camera translation and clip the core left on g, so overlay coordinates are
        // screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY()); // đưa gốc tọa độ về 0
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /** Nút con mắt kèm số người đang xem. */
    static void eye(Graphics g, int x, int ty) {
        // The button sheet holds two 46 by 22 frames, with the second used for spectators. The eye
        // sheet holds two 15 by 10 frames, with the second used while blinking.
        if (!imgTried) {
            imgTried = true;
            try {
                imgNut = Image.createImage("/dg_nut.png");
                imgMat = Image.createImage("/dg_mat.png");
            } catch (Throwable t) {
            }
        }
        if (imgNut != null)
            g.drawRegion(imgNut, spec ? BUTTON_WIDTH : 0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, 0, x, ty, 0);
        else {
            g.setColor(0x10142a);
            g.fillRect(x + 2, ty, BUTTON_WIDTH - 4, BUTTON_HEIGHT);
            g.fillRect(x, ty + 2, BUTTON_WIDTH, BUTTON_HEIGHT - 4);
        }
        // One 100 ms slot out of every 24, so the eye blinks briefly once every 2.4 s.
        boolean blink = System.currentTimeMillis() / 100 % 24 == 0;
        if (imgMat != null)
            g.drawRegion(imgMat, blink ? 15 : 0, 0, 15, 10, 0, x + 7, ty + 6, 0);
        else {
            g.setColor(0xf6f6ff);
            g.fillArc(x + 7, ty + 7, 15, 9, 0, 360);
            g.setColor(0x7a5ad4);
            g.fillArc(x + 11, ty + 8, 7, 7, 0, 360);
        }
        GameFont.barFont.drawString(g, String.valueOf(total), x + BUTTON_WIDTH - 13,
                ty + (BUTTON_HEIGHT - GameFont.barFont.getHeight()) / 2, 2);
    }

    /** Vạch thông báo trong khung bo. */
    static void pill(Graphics g, String msg, int ty) {
        int w = GameCanvas.width;
        int f = GameFont.barFont.getHeight();
        // Width is estimated at 7 px per character plus 20, capped at screen width - 8. For
        // example, a 10-character message gives 90 px.
        int bw = Math.min(w - 8, msg.length() * 7 + 20);
        g.setColor(0x10142a);
        g.fillRect((w - bw) / 2, ty, bw, f + 6);
        g.setColor(0x7a5ad4);
        g.drawRect((w - bw) / 2, ty, bw - 1, f + 5);
        GameFont.barFont.drawString(g, msg, w >> 1, ty + 3, 2);
    }

    /** Vạch tỉ số + thông báo. */
    static void banners(Graphics g, int y) {
        int w = GameCanvas.width;
        // The score pill takes 22 px, and the announcement box goes below it.
        if (score) {
            pill(g, "Hiệp " + round + " · Đỏ " + red + " : " + blue + " Xanh", y);
            y += 22;
        }
        // Announcements show for 6 s after arrival. The text is wrapped to width - 30, and the box
        // grows by one line height plus 3 px per line.
        if (announce != null && System.currentTimeMillis() - announceAt < 6000L) {
            String[] lines = GameFont.barFont.wrap(announce, w - 30);
            int lh = GameFont.barFont.getHeight() + 3;
            g.setColor(0x10142a);
            g.fillRect(8, y, w - 16, lines.length * lh + 10);
            g.setColor(0xffd24d);
            g.drawRect(8, y, w - 17, lines.length * lh + 9);
            for (int i = 0; i < lines.length; i++)
                GameFont.barFont.drawString(g, lines[i], w >> 1, y + 6 + i * lh, 2);
        }
    }

    /* ==================== MENU ==================== */

    public static void roomMenu(Vector v) {
        poll();
        try {
            RoomScreen r = RoomScreen.instance;
            // The entry appears only for the host of the current room, and only after a kind-6
            // packet for this room has granted edit rights.
            if (v == null || r == null || optRef != r || !optEdit || TerrainMidlet.myInfo == null
                    || r.hostId != TerrainMidlet.myInfo.id)
                return;
            v.insertElementAt(new MenuItem("Cài đặt phòng", new Act(0)), 0); // đầu menu
        } catch (Throwable t) {
        }
    }

    /**
     * Written only by kind-6 packets; Act reads them to label entries and to choose the value to
     * request.
     */
    static boolean optNoItem, optNoAim, optBal;

    /** 0: mở menu cài đặt; 1: item, 2: kẻ góc, 3: cân bằng (gửi lệnh đảo cờ). */
    static final class Act implements Action {
        /**
         * k picks the action: 0 opens the settings submenu, and 1 to 3 toggle item, aiming-guide
         * and balance.
         */
        final int k;

        Act(int k) {
            this.k = k;
        }

        /**
         * Each submenu entry gets its own Act, so choosing one comes back here with k between 1
         * and 3.
         */
        @Override
        public void perform() {
            try {
                if (k == 0) {
                    Vector v = new Vector();
                    v.addElement(new MenuItem(optNoItem ? "Item: đang cấm" : "Item: cho dùng", new Act(1)));
                    v.addElement(new MenuItem(optNoAim ? "Kẻ góc: đang tắt" : "Kẻ góc: đang bật", new Act(2)));
                    v.addElement(new MenuItem(optBal ? "Cân bằng: đang bật" : "Cân bằng: đang tắt", new Act(3)));
                    GameCanvas.menu.show(v, 0);
                    return;
                }
                // v is the current value of the chosen flag. The request asks for the opposite
                // value, and the local flags change only when the server answers with a kind-6
                // packet.
                byte v = k == 1 ? (optNoItem ? (byte) 1 : (byte) 0)
                        : k == 2 ? (optNoAim ? (byte) 1 : (byte) 0)
                                : (optBal ? (byte) 1 : (byte) 0);
                Message ms = new Message(CMD);
                // Request layout: sub-command 10, the flag index k, then the wanted value 0 or 1.
                ms.stream().writeByte(10);
                ms.stream().writeByte(k);
                ms.stream().writeByte(v == 1 ? 0 : 1);
                Session.getInstance().sendMessage(ms);
                ms.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
