/*
 * A number-picking betting screen that talks to the server through a single message command.
 * Requests go out through send, which writes an operation byte, the current mode id and
 * operation-specific data. Replies arrive as a byte buffer in StatB2.xsData with a sequence
 * counter, and poll decodes them on each update into either mode, limit and ticket state or a page
 * of draw results. paint lays out the header, the mode tabs, and either a 10x10 number grid or a
 * results table, and it stores the positions and cell size that update then uses to hit-test
 * touches, so touch handling depends on the last paint. A mode with a pick count of zero shows
 * results; single-number modes give each chosen number its own points, while multi-number modes
 * put one point value on the whole ticket.
 */
package tuat;

import game.Action;
import game.Background;
import game.MenuCommand;
import game.GameCanvas;
import game.GameFont;
import game.Message;
import game.MainScreen;
import game.Effects;
import game.GameScreen;
import game.Session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class XoSoUI extends GameScreen {
    /**
     * Command byte written first in every message built by send.
     */
    public static final byte CMD = -43;
    static final String MENU = "S\u0102N S\u1ed0";
    /**
     * Position of this screen's label in the last array returned by addMenu; while it is -1, menu
     * turns down every selection.
     */
    static int menuIndex = -1;
    static XoSoUI inst;
    String ky = "", close = "18:00", last = "", msg = "";
    /**
     * open and member gate bet(); loaded is set after the first full state reply and enables all
     * input; curLoaded marks that the current mode's tickets have arrived; seen is the last
     * StatB2.xsSeq that poll consumed.
     */
    long xu; boolean open, member, loaded, curLoaded; int seen = -1;
    /**
     * Parallel per-mode tables indexed by position and filled by poll for up to 16 modes: server
     * id, pick count (0 means result view), daily point maximum and points already used; modeIdx
     * maps an id to its position.
     */
    int nModes; final int[] mId = new int[16], mK = new int[16], mMax = new int[16], mUsed = new int[16];
    final String[] mTab = new String[16], mRule = new String[16];
    /**
     * Value per point, multiplied by the point total in the hint line.
     */
    final long[] mPoint = new long[16];
    /**
     * A mode id, not a table position.
     */
    int cur = 0;
    // ket qua ve su
    String resTitle = "", resSum = "";
    /**
     * resBack counts draws back from the newest, with 0 meaning the newest; resLive turns on
     * auto-refresh; resOlder and resNewer enable the navigation buttons.
     */
    int resBack = 0, resGroups; boolean resLive, resOlder, resNewer, resLoaded;
    final String[] resName = new String[10];
    final String[][] resNums = new String[10][];
    /**
     * Two-digit numbers the player holds for the shown draw; result entries whose last two digits
     * match are highlighted.
     */
    final boolean[] mine = new boolean[100];
    // dat cuoc
    final int[] betPts = new int[100]; final byte[] betSt = new byte[100]; String tickets = "";
    /**
     * sp holds the points for each selected number in single-number modes; sel holds the selection
     * flags in both kinds of mode.
     */
    final int[] sp = new int[100]; final boolean[] sel = new boolean[100];
    int pts = 0; int ticketPts = 0;
    /**
     * Layout values written by paint and read back by update for hit-testing; lastKey and lastAt
     * debounce taps; focus is the selected number whose points pts edits, or -1 for none.
     */
    int gx, gy, cs, rowY, quickY, tabY, tabW, navY; long lastAt; int lastKey = -1, focus = -1;

    /**
     * Rebuilds the menu with this screen's label moved to the end, followed by the second label
     * only when bit 0 of StatB2.clientFlags is set. Existing copies of both labels are dropped
     * first, so repeated calls add no duplicates. Example: [A, label, B] with the flag clear gives
     * [A, B, label] and menuIndex 2. Null input comes back unchanged, and any failure returns the
     * original array.
     */
    public static String[] addMenu(String[] m) {
        try {
            if (m == null) return m;
            boolean vq = (StatB2.clientFlags & 1) != 0;
            int keep = 0;
            // The first pass only counts the kept entries, so the result array can be sized
            // exactly.
            for (int i = 0; i < m.length; i++) if (!MENU.equals(m[i]) && !"V\u00d2NG QUAY".equals(m[i])) keep++;
            String[] r = new String[keep + (vq ? 2 : 1)];
            int k = 0;
            for (int i = 0; i < m.length; i++) if (!MENU.equals(m[i]) && !"V\u00d2NG QUAY".equals(m[i])) r[k++] = m[i];
            r[keep] = MENU; if (vq) r[keep + 1] = "V\u00d2NG QUAY";
            menuIndex = keep;
            return r;
        } catch (Throwable t) { return m; }
    }
    /**
     * Acts only on tab 0 at menuIndex, or at menuIndex + 1 when the flag is set, which opens
     * VongQuayUI instead. It returns true only when a screen opened, so the caller can handle the
     * item itself otherwise.
     */
    public static boolean menu(int tab, int sel) {
        boolean vq = (StatB2.clientFlags & 1) != 0;
        if (tab != 0 || menuIndex < 0 || (sel != menuIndex && !(vq && sel == menuIndex + 1))) return false;
        if (sel == menuIndex + 1) { try { VongQuayUI.open(); return true; } catch (Throwable t) { t.printStackTrace(); return false; } }
        try {
            // Built once and then kept, so the mode, layout and received data persist between
            // visits.
            if (inst == null) inst = new XoSoUI();
            inst.show(); return true;
        } catch (Throwable t) { t.printStackTrace(); return false; }
    }

    /**
     * Soft keys map to Act codes: 0 places the bet, 1 clears the selection, 2 returns to the main
     * screen.
     */
    private XoSoUI() {
        leftCommand = new MenuCommand("\u0110\u1eb7t c\u01b0\u1ee3c", new Act(0));
        centerCommand = new MenuCommand("B\u1ecf ch\u1ecdn", new Act(1));
        rightCommand = new MenuCommand("Tr\u1edf ra", new Act(2));
    }
    /**
     * Marks the data unloaded so input and the grid wait for a fresh state reply, then requests op
     * 0 for the current mode.
     */
    public void show() { loaded = false; msg = ""; clear(); switchTo(); send(0, cur); }
    // so luong so phai chon cua che do hien tai (0 = xem ket qua)
    int pickLimit() { int ix = modeIdx(cur); return ix < 0 ? 1 : mK[ix]; }
    String tab() { int ix = modeIdx(cur); return ix >= 0 && mTab[ix] != null ? mTab[ix] : "V\u00e9"; }
    /**
     * Linear search that returns -1 when the id is missing; every caller checks for it.
     */
    int modeIdx(int id) { for (int i = 0; i < nModes; i++) if (mId[i] == id) return i; return -1; }
    /**
     * Message layout: op byte, mode byte, then the page offset as a short for op 2, or the bet for
     * op 1. In a single-number mode that is a count followed by a byte number and short points for
     * each selected number with positive points; count() applies the same filter, so the count
     * matches the pairs. In a multi-number mode it is a count of 1, the selected numbers and
     * ticketPts. Errors are printed and swallowed.
     */
    void send(int op, int mode) {
        try {
            Message pk = new Message(CMD);
            pk.stream().writeByte(op);
            pk.stream().writeByte(mode);
            if (op == 2) pk.stream().writeShort(resBack);
            if (op == 1) {
                int lim = pickLimit();
                if (lim <= 1) {
                    int nn = count(); pk.stream().writeShort(nn);
                    for (int i = 0; i < 100; i++) if (sel[i] && sp[i] > 0) { pk.stream().writeByte(i); pk.stream().writeShort(sp[i]); }
                } else {
                    pk.stream().writeShort(1);
                    for (int i = 0; i < 100; i++) if (sel[i]) pk.stream().writeByte(i);
                    pk.stream().writeShort(ticketPts);
                }
            }
            Session.getInstance().sendMessage(pk); pk.close();
        } catch (Throwable t) { t.printStackTrace(); }
    }
    /**
     * True only for a known mode whose pick count is 0.
     */
    boolean resultView() { int ix = modeIdx(cur); return ix >= 0 && mK[ix] == 0; }
    void askResult(int back) {
        // Negative offsets clamp to the newest draw; resLoaded false shows loading text until
        // readResult runs, and resReqAt restarts the 5-second live refresh timer.
        resBack = Math.max(0, back); resLoaded = false; resReqAt = System.currentTimeMillis(); send(2, cur);
    }
    /**
     * Checks run in order, and each failure stops with a note: data loaded, not a result view,
     * betting open, membership, then the daily limit. rem = mMax - mUsed, so a maximum of 100 with
     * 80 used leaves 20, and a total or ticket of 25 is refused. Single-number modes need at least
     * one number with points; multi-number modes need exactly the pick count and a positive ticket
     * value.
     */
    void bet() {
        if (!loaded) return;
        if (resultView()) { note("Ch\u1ecdn tab c\u01b0\u1ee3c \u0111\u1ec3 \u0111\u1eb7t v\u00e9."); return; }
        if (!open) { note("\u0110\u00e3 \u0111\u00f3ng c\u01b0\u1ee3c, m\u1edf l\u1ea1i sau khi c\u00f3 k\u1ebft qu\u1ea3."); return; }
        if (!member) { note("S\u0103n s\u1ed1 ch\u1ec9 d\u00e0nh cho th\u00e0nh vi\u00ean."); return; }
        int ix = modeIdx(cur), rem = ix < 0 ? 0 : mMax[ix] - mUsed[ix];
        int lim = pickLimit();
        if (lim <= 1) {
            // The note differs between numbers that are picked but all at zero points and nothing
            // picked at all.
            if (count() == 0) { note(picked() > 0 ? "C\u00e1c s\u1ed1 \u0111\u00e3 ch\u1ecdn \u0111ang 0 \u0111i\u1ec3m, h\u00e3y t\u0103ng \u0111i\u1ec3m tr\u01b0\u1edbc." : "Ch\u1ea1m v\u00e0o c\u00e1c s\u1ed1 mu\u1ed1n \u0111\u1eb7t tr\u01b0\u1edbc."); return; }
            if (total() > rem) { note("V\u01b0\u1ee3t h\u1ea1n m\u1ee9c: h\u00f4m nay c\u00f2n " + Math.max(0, rem) + " \u0111i\u1ec3m."); return; }
        } else {
            if (picked() != lim) { note(tab() + ": ch\u1ecdn \u0111\u1ee7 " + lim + " s\u1ed1 (\u0111ang ch\u1ecdn " + picked() + ")."); return; }
            if (ticketPts <= 0) { note("V\u00e9 \u0111ang 0 \u0111i\u1ec3m, h\u00e3y t\u0103ng \u0111i\u1ec3m tr\u01b0\u1edbc."); return; }
            if (ticketPts > rem) { note("V\u01b0\u1ee3t h\u1ea1n m\u1ee9c: h\u00f4m nay c\u00f2n " + Math.max(0, rem) + " \u0111i\u1ec3m."); return; }
        }
        send(1, cur);
    }
    /**
     * Resets only the local selection; betPts and tickets come from the server and stay as they
     * are.
     */
    void clear() { for (int i = 0; i < 100; i++) { sp[i] = 0; sel[i] = false; } focus = -1; pts = 0; ticketPts = 0; }
    int picked() { int n = 0; for (int i = 0; i < 100; i++) if (sel[i]) n++; return n; }
    int count() { int n = 0; for (int i = 0; i < 100; i++) if (sel[i] && sp[i] > 0) n++; return n; }
    /**
     * Multi-number modes return the ticket value; single-number modes sum the points of every
     * selected number, where zero-point picks add nothing.
     */
    int total() { if (pickLimit() > 1) return ticketPts; int t = 0; for (int i = 0; i < 100; i++) if (sel[i]) t += sp[i]; return t; }
    /**
     * Clamps to 0..9999, so 10003 becomes 9999 and -1 becomes 0. In multi-number modes the value
     * becomes the ticket value; in single-number modes it is stored only for a focused, selected
     * number, and with no focus only pts changes.
     */
    void setPts(int v) {
        pts = Math.max(0, Math.min(9999, v));
        if (pickLimit() > 1) { ticketPts = pts; return; }
        if (focus >= 0 && sel[focus]) sp[focus] = pts;
    }
    // cham vao o so: che do nhieu so thi bat/tat, che do mot so thi chon va dat tieu diem
    void tapNum(int n) {
        // Single-number taps: an unselected number is selected with 0 points and focused, a tap on
        // the focused number drops it, and a tap on another selected number moves the focus there
        // and loads its points for editing. Multi-number deselects always work; selects work only
        // below the limit.
        int lim = pickLimit();
        if (lim > 1) {
            if (sel[n]) { sel[n] = false; return; }
            if (picked() < lim) { sel[n] = true; return; }
            note(tab() + " ch\u1ec9 ch\u1ecdn " + lim + " s\u1ed1. Ch\u1ea1m s\u1ed1 \u0111\u00e3 ch\u1ecdn \u0111\u1ec3 b\u1ecf."); return;
        }
        if (!sel[n]) { sel[n] = true; sp[n] = 0; pts = 0; focus = n; return; }
        if (focus == n) { sel[n] = false; sp[n] = 0; focus = -1; return; }
        focus = n; pts = sp[n];
    }
    void switchMode(int m) {
        // A tap on the active tab is ignored, so it does not wipe the selection.
        if (m == cur) return;
        cur = m; curLoaded = false; clear(); msg = "";
        // Result modes request the newest page with op 2; other modes request state with op 0.
        if (resultView()) askResult(0); else send(0, m);
    }
    /**
     * Records when the note was set; paint shows it for 8000 ms.
     */
    void note(String s) { msg = s; msgAt = System.currentTimeMillis(); }
    long msgAt;
    /**
     * Runs on every update but decodes only when StatB2.xsSeq differs from seen and data is
     * present. seen is updated before parsing, so a buffer that fails is not parsed again. A first
     * byte of 1 routes to readResult, 0 to the state layout below, and any other value is ignored.
     */
    void poll() {
        if (StatB2.xsSeq == seen || StatB2.xsData == null) return;
        seen = StatB2.xsSeq;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(StatB2.xsData));
            int op = in.readByte();
            if (op == 1) { readResult(in); return; }
            if (op != 0) return;
            ky = in.readUTF(); open = in.readBoolean(); close = in.readUTF();
            xu = in.readLong(); member = in.readBoolean(); last = in.readUTF();
            // Capped at 16 to fit the fixed per-mode arrays.
            nModes = Math.min(16, in.readByte());
            for (int i = 0; i < nModes; i++) {
                mId[i] = in.readByte(); mTab[i] = in.readUTF(); mK[i] = in.readByte();
                mRule[i] = in.readUTF(); mPoint[i] = in.readLong();
                mMax[i] = in.readShort(); mUsed[i] = in.readShort();
            }
            int curMode = in.readByte();
            // The mode reported by the server becomes current, and a different mode clears the
            // selection, because the picks belonged to the old mode.
            if (!resultView() || curMode != cur) { if (curMode != cur) clear(); cur = curMode; }
            // Per-number totals are rebuilt from scratch on each state reply.
            for (int i = 0; i < 100; i++) { betPts[i] = 0; betSt[i] = 0; }
            StringBuffer sb = new StringBuffer();
            int nb = in.readShort();
            for (int i = 0; i < nb; i++) {
                int g = in.readByte(); int[] gn = new int[g];
                // Read unsigned as 0..255; only values below 100 reach the grid arrays.
                for (int j = 0; j < g; j++) gn[j] = in.readByte() & 0xFF;
                int rate = in.readShort(); int st = in.readByte(); int hit1 = in.readByte();
                // Example: tickets 05 at 10 points and 05-17 at 3 give betPts[5] = 13 and
                // betPts[17] = 3; each number keeps the higher status.
                for (int j = 0; j < g; j++) { if (gn[j] < 100) { betPts[gn[j]] += rate; if (st > betSt[gn[j]]) betSt[gn[j]] = (byte) st; } }
                sb.append(sb.length() == 0 ? "" : "  ");
                // Each ticket becomes its numbers joined by dashes, then a colon, its rate and a
                // unit mark, with tickets separated by two spaces.
                for (int j = 0; j < g; j++) sb.append(j == 0 ? "" : "-").append(two(gn[j]));
                sb.append(": ").append(rate).append("\u0111");
                // Status 1 adds a hit suffix, which includes the hit count only for single-number
                // tickets with more than one hit; statuses 2 and 3 add other suffixes, and 0 adds
                // none.
                if (st == 1) sb.append(g == 1 && hit1 > 1 ? " tr\u00fang " + hit1 + " nh\u00e1y" : " tr\u00fang");
                else if (st == 2) sb.append(" tr\u01b0\u1ee3t");
                else if (st == 3) sb.append(" ho\u00e0n");
            }
            tickets = sb.toString();
            String m = in.readUTF();
            // A non-empty server note is shown, and a note that starts with a fixed prefix also
            // clears the local selection.
            if (m.length() > 0) { note(m); if (m.startsWith("\u0110\u00e3 \u0111\u1eb7t")) clear(); }
            // Set only after the whole buffer has parsed, so a reply that fails part-way leaves
            // these flags unchanged.
            loaded = true; curLoaded = true;
        } catch (Throwable t) { t.printStackTrace(); }
    }
    /**
     * Layout: page offset, title, live flag, up to 10 groups of name and number strings, older and
     * newer flags, the player's numbers, then a summary. resBack takes the offset the server
     * returned, so paging steps from the page actually shown.
     */
    void readResult(DataInputStream in) throws IOException {
        resBack = in.readShort(); resTitle = in.readUTF(); resLive = in.readBoolean();
        resGroups = Math.min(10, in.readByte());
        for (int i = 0; i < resGroups; i++) {
            resName[i] = in.readUTF(); int nn = in.readByte(); resNums[i] = new String[nn];
            for (int j = 0; j < nn; j++) resNums[i][j] = in.readUTF();
        }
        resOlder = in.readBoolean(); resNewer = in.readBoolean();
        for (int i = 0; i < 100; i++) mine[i] = false;
        int nm = in.readShort();
        // Read unsigned; values of 100 or more are dropped.
        for (int i = 0; i < nm; i++) { int v = in.readByte() & 0xFF; if (v < 100) mine[v] = true; }
        resSum = in.readUTF(); resLoaded = true;
    }
    long resReqAt;
    /**
     * Parses the last two characters: "12345" gives 45, "7" gives -1 and non-digits give -1; used
     * to match results against mine.
     */
    static int tail2(String s) { try { return s.length() >= 2 ? Integer.parseInt(s.substring(s.length() - 2)) : -1; } catch (Exception e) { return -1; } }
    @Override
    public final void update() {
        // Polling first lets this frame's input act on the latest reply.
        poll();
        // All input is ignored while an input system or a visible dialog is up.
        boolean blocked = GameCanvas.inputSystem != null || (GameCanvas.dialog != null && GameCanvas.dialog.visible);
        boolean[] key = GameCanvas.inputKey;
        if (loaded && !blocked && resultView()) {
            // In result view keys 4 and 6 page older and newer, and each key is cleared after
            // reading so one press acts once; keys 2 and 8 are cleared with no action.
            if (key[4]) { key[4] = false; if (resOlder) askResult(resBack + 1); }
            if (key[6]) { key[6] = false; if (resNewer) askResult(resBack - 1); }
            key[2] = false; key[8] = false;
            // While the newest page is live, it is requested again every 5000 ms.
            if (resLive && resBack == 0 && System.currentTimeMillis() - resReqAt > 5000) { resReqAt = System.currentTimeMillis(); send(2, cur); }
        } else if (loaded && !blocked) {
            // In pick modes the keys change the value by 1 or 5, and setPts clamps it.
            if (key[4]) { key[4] = false; setPts(pts - 1); }
            if (key[6]) { key[6] = false; setPts(pts + 1); }
            if (key[2]) { key[2] = false; setPts(pts + 5); }
            if (key[8]) { key[8] = false; setPts(pts - 5); }
        }
        int x = GameCanvas.xTouch, y = GameCanvas.yTouch;
        long now = System.currentTimeMillis();
        // bo qua cham lap lai cung vi tri trong 250ms
        int tk = x * 10000 + y;
        boolean fresh = tk != lastKey || now - lastAt > 250;
        if (GameCanvas.onClick && loaded && !blocked && fresh) {
            lastKey = tk; lastAt = now;
            int sw = GameCanvas.width;
            // Tabs occupy a 22-pixel band starting at tabY. With w = 240 and 3 modes, tabW is 76,
            // and x = 100 gives (100 - 6) / 76 = tab 1.
            if (nModes > 1 && y >= tabY && y < tabY + 22 && tabW > 0) {
                int ix = (x - 6) / tabW; if (ix >= 0 && ix < nModes) switchMode(mId[ix]);
            } else if (resultView()) {
                if (y >= navY && y < navY + 24) {
                    // The navigation row is split at half the width: the left half goes to the
                    // older page, the right half to the newer.
                    int w = sw / 2; if (x < w && resOlder) askResult(resBack + 1); else if (x >= w && resNewer) askResult(resBack - 1);
                }
            } else if (cs > 0 && x >= gx && y >= gy && x < gx + cs * 10 && y < gy + cs * 10) {
                // With w = 240, cs is 22 and gx is 10; a tap 55 pixels right of and 50 below the
                // grid origin gives row 2, column 2, which is number 22.
                int n = ((y - gy) / cs) * 10 + ((x - gx) / cs);
                if (n >= 0 && n < 100) tapNum(n);
            } else if (y >= rowY && y < rowY + 26) {
                // A 40-pixel zone on each side of the centre, where the value label sits, does
                // nothing.
                if (x < sw / 2 - 40) setPts(pts - 1);
                else if (x > sw / 2 + 40) setPts(pts + 1);
            } else if (y >= quickY && y < quickY + 24) {
                // Quick buttons set absolute values: at w = 240, bw is 55 and x = 70 gives index
                // 1, which is 5 points. Math.max(1, ...) avoids a division by zero on very narrow
                // screens.
                int bw = Math.max(1, (sw - 20) / 4); int ix = (x - 10) / bw;
                int[] q = new int[] { 1, 5, 10, 50 };
                if (ix >= 0 && ix < 4) setPts(q[ix]);
            }
        }
        super.update();
    }
    @Override
    public final void paint(Graphics g) {
        int w = GameCanvas.width, h = GameCanvas.height;
        g.setClip(0, 0, w, h); Background.paint(g); Effects.paint(g);
        GameFont.large.drawString(g, MENU, w >> 1, 5, 2);
        int line = GameFont.normal.getHeight() + 2, y = 28;
        // Before the first state reply arrives, only loading text is drawn.
        if (!loaded) { GameFont.normal.drawString(g, "\u0110ang t\u1ea3i...", w >> 1, h / 3, 2); super.paint(g); return; }
        // K is the current pick count (1 if the mode is unknown), and pt is the value per point.
        int hix = modeIdx(cur), K = hix < 0 ? 1 : mK[hix]; long pt = hix < 0 ? 0 : mPoint[hix];
        GameFont.normal.drawString(g, "K\u1ef3 " + ky + (open ? " - \u0111\u00f3ng c\u01b0\u1ee3c " + close : " - \u0111\u00e3 \u0111\u00f3ng c\u01b0\u1ee3c, ch\u1edd k\u1ebft qu\u1ea3"), w >> 1, y, 2); y += line;
        GameFont.normal.drawString(g, last, w >> 1, y, 2); y += line + 2;
        // tabW stays 0 when there is only one mode, which disables the tab hit test in update.
        tabY = y; tabW = 0;
        if (nModes > 1) {
            tabW = (w - 12) / nModes;
            for (int i = 0; i < nModes; i++) {
                int x = 6 + i * tabW;
                g.setColor(mId[i] == cur ? 0xFFC94A : 0xDDE6FF); g.fillRect(x + 1, y, tabW - 2, 20);
                g.setColor(0x3A4A7A); g.drawRect(x + 1, y, tabW - 3, 19);
                GameFont.normal.drawString(g, mTab[i], x + tabW / 2, y + 3, 2);
            }
            y += 24;
        }
        if (hix >= 0) {
            // The mode rule is wrapped to the width and limited to two lines.
            String[] rl = GameFont.normal.wrap(mRule[hix], w - 16);
            for (int i = 0; i < rl.length && i < 2; i++) { GameFont.normal.drawString(g, rl[i], w >> 1, y, 2); y += line; }
        }
        y += 2;
        if (K == 0) { drawResult(g, w, h, y, line); super.paint(g); return; }
        // The cell size fits ten cells across within a 6-pixel margin, capped at 36, and the grid
        // is centred.
        cs = Math.min((w - 12) / 10, 36); gx = (w - cs * 10) / 2; gy = y;
        for (int n = 0; n < 100; n++) {
            int x = gx + (n % 10) * cs, yy = gy + (n / 10) * cs;
            // Numbers with bets are coloured by status: green for 1, grey for 2, light blue
            // otherwise; numbers without bets are pale, and a selection overrides everything.
            int c = betPts[n] > 0 ? (betSt[n] == 1 ? 0x5AD85A : betSt[n] == 2 ? 0xC9C9C9 : 0x9EE6FF) : 0xF4F7FF;
            if (sel[n]) c = 0xFFC94A;
            g.setColor(c); g.fillRect(x + 1, yy + 1, cs - 2, cs - 2);
            g.setColor(sel[n] ? 0xC4640A : 0x3A4A7A); g.drawRect(x + 1, yy + 1, cs - 3, cs - 3);
            // Single-number modes draw a double border on the focused cell and show each selected
            // number's points under it.
            if (K <= 1 && n == focus) { g.drawRect(x + 2, yy + 2, cs - 5, cs - 5); g.drawRect(x + 3, yy + 3, cs - 7, cs - 7); }
            if (K <= 1 && sel[n]) {
                GameFont.normal.drawString(g, two(n), x + cs / 2, yy + 2, 2);
                GameFont.small.drawString(g, sp[n] + "\u0111", x + cs / 2, yy + cs - GameFont.small.getHeight() - 2, 2);
            } else GameFont.normal.drawString(g, two(n), x + cs / 2, yy + (cs - line) / 2, 2);
        }
        // rowY and, below, quickY are saved for update's hit tests.
        y = gy + cs * 10 + 6; rowY = y;
        g.setColor(0xDDE6FF); g.fillRect(w / 2 - 80, y, 30, 24); g.fillRect(w / 2 + 50, y, 30, 24);
        g.setColor(0x3A4A7A); g.drawRect(w / 2 - 80, y, 29, 23); g.drawRect(w / 2 + 50, y, 29, 23);
        GameFont.normal.drawString(g, "-", w / 2 - 65, y + 5, 2); GameFont.normal.drawString(g, "+", w / 2 + 65, y + 5, 2);
        // Multi-number modes show the ticket value; otherwise the focused number is shown with
        // pts.
        String pl = K > 1 ? "V\u00e9: " + ticketPts : (focus >= 0 && sel[focus] ? "S\u1ed1 " + two(focus) + ": " : "") + pts;
        GameFont.normal.drawString(g, pl + " \u0111i\u1ec3m", w >> 1, y + 5, 2);
        y += 28; quickY = y; int bw = (w - 20) / 4;
        // The quick button equal to the current value is highlighted.
        int[] q = new int[] { 1, 5, 10, 50 }; int qv = K > 1 ? ticketPts : pts;
        for (int i = 0; i < 4; i++) { int x = 10 + i * bw; g.setColor(qv == q[i] ? 0xFFC94A : 0xDDE6FF); g.fillRect(x + 2, quickY, bw - 4, 22); g.setColor(0x3A4A7A); g.drawRect(x + 2, quickY, bw - 5, 21); GameFont.normal.drawString(g, q[i] + " \u0111i\u1ec3m", x + bw / 2, quickY + 4, 2); }
        y = y + 28;
        String hint = K > 1 ? (picked() < K
            ? tab() + ": ch\u1ecdn \u0111\u1ee7 " + K + " s\u1ed1 (\u0111ang " + picked() + "/" + K + ")"
            : "V\u00e9 " + tab() + ": " + ticketPts + " \u0111i\u1ec3m, " + money(ticketPts * pt) + " xu")
            : (picked() == 0 ? "Ch\u1ea1m s\u1ed1 \u0111\u1ec3 ch\u1ecdn, ch\u1ec9nh \u0111i\u1ec3m b\u1eb1ng n\u00fat ho\u1eb7c ph\u00edm m\u0169i t\u00ean"
                : "\u0110\u00e3 ch\u1ecdn " + count() + " s\u1ed1, t\u1ed5ng " + total() + " \u0111i\u1ec3m: " + money(total() * pt) + " xu");
        GameFont.normal.drawString(g, hint, w >> 1, y, 2); y += line;
        if (hix >= 0) { GameFont.normal.drawString(g, "H\u00f4m nay c\u00f2n " + Math.max(0, mMax[hix] - mUsed[hix]) + "/" + mMax[hix] + " \u0111i\u1ec3m - Xu: " + money(xu), w >> 1, y, 2); }
        y += line + 2;
        // A note stays on screen for 8000 ms after note() set it.
        if (msg.length() > 0 && System.currentTimeMillis() - msgAt < 8000) {
            String[] ml = GameFont.normal.wrap(msg, w - 28);
            g.setColor(0xFFF4C2); g.fillRect(6, y - 2, w - 12, ml.length * line + 4);
            g.setColor(0xC4640A); g.drawRect(6, y - 2, w - 13, ml.length * line + 3);
            for (int i = 0; i < ml.length; i++) { GameFont.normal.drawString(g, ml[i], w >> 1, y + i * line, 2); }
            y += ml.length * line + 6;
        }
        String tkt = !curLoaded ? "\u0110ang t\u1ea3i v\u00e9..."
            : tickets.length() == 0 ? "Ch\u01b0a c\u00f3 v\u00e9 k\u1ef3 n\u00e0y." : "V\u00e9 k\u1ef3 " + ky + ": " + tickets;
        String[] tl = GameFont.normal.wrap(tkt, w - 24);
        // Ticket lines stop once the next line would pass 40 pixels above the bottom.
        for (int i = 0; i < tl.length && y + line <= h - 40; i++, y += line) GameFont.normal.drawString(g, tl[i], w >> 1, y, 2);
        super.paint(g);
    }
    /**
     * Each result group is a 26-pixel row, with its name in a 40-pixel column and its numbers
     * split evenly across the rest of the width. The first group, when its name matches a fixed
     * label, uses the large font. Below the table come the paging buttons, whose row is saved in
     * navY, then the player's numbers, the summary and the live notice.
     */
    void drawResult(Graphics g, int w, int h, int y, int line) {
        if (!resLoaded) { GameFont.normal.drawString(g, "\u0110ang t\u1ea3i k\u1ebft qu\u1ea3...", w >> 1, y + 40, 2); return; }
        GameFont.large.drawString(g, resTitle.toUpperCase(), w >> 1, y, 2); y += GameFont.large.getHeight() + 6;
        for (int i = 0; i < resGroups; i++) {
            boolean dB = i == 0 && "\u0110B".equals(resName[i]);
            g.setColor(i % 2 == 0 ? 0xF4F7FF : 0xE3EBFF); g.fillRect(6, y, w - 12, 26);
            g.setColor(0x3A4A7A); g.drawRect(6, y, w - 13, 25);
            g.drawLine(40, y, 40, y + 25);
            GameFont.normal.drawString(g, resName[i], 23, y + (26 - line) / 2 + 1, 2);
            // Math.max(1, nn) avoids a division by zero for an empty group.
            int nn = resNums[i].length, ce = (w - 46) / Math.max(1, nn);
            for (int j = 0; j < nn; j++) {
                int x = 40 + j * ce;
                int t2 = tail2(resNums[i][j]);
                if (t2 >= 0 && t2 < 100 && mine[t2]) { g.setColor(0xFFC94A); g.fillRect(x + 3, y + 3, ce - 6, 20); }
                (dB ? GameFont.large : GameFont.normal).drawString(g, resNums[i][j], x + ce / 2, y + (26 - (dB ? GameFont.large.getHeight() : line)) / 2 + 1, 2);
            }
            y += 26;
        }
        if (resGroups == 0) { GameFont.normal.drawString(g, "Ch\u01b0a c\u00f3 k\u1ebft qu\u1ea3.", w >> 1, y + 10, 2); y += 30; }
        y += 8; navY = y;
        g.setColor(resOlder ? 0xDDE6FF : 0xEEEEEE); g.fillRect(10, y, w / 2 - 15, 22);
        g.setColor(!resNewer ? 0xEEEEEE : 0xDDE6FF); g.fillRect(w / 2 + 5, y, w / 2 - 15, 22);
        g.setColor(0x3A4A7A); g.drawRect(10, y, w / 2 - 16, 21); g.drawRect(w / 2 + 5, y, w / 2 - 16, 21);
        GameFont.normal.drawString(g, "K\u1ef3 tr\u01b0\u1edbc", (w / 2 - 15) / 2 + 10, y + 4, 2);
        // The right button's label changes on the newest page.
        GameFont.normal.drawString(g, resBack == 0 ? "M\u1edbi nh\u1ea5t" : "K\u1ef3 sau", w / 2 + 5 + (w / 2 - 15) / 2, y + 4, 2);
        y += 30;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 100; i++) if (mine[i]) sb.append(sb.length() == 0 ? "" : " ").append(two(i));
        if (sb.length() > 0) {
            String[] ml = GameFont.normal.wrap("S\u1ed1 c\u1ee7a b\u1ea1n (t\u00f4 v\u00e0ng khi v\u1ec1): " + sb, w - 24);
            for (int i = 0; i < ml.length && i < 2; i++, y += line) GameFont.normal.drawString(g, ml[i], w >> 1, y, 2);
        }
        GameFont.normal.drawString(g, resSum, w >> 1, y, 2); y += line;
        if (resLive) GameFont.normal.drawString(g, "\u0110ang quay, t\u1ef1 c\u1eadp nh\u1eadt m\u1ed7i v\u00e0i gi\u00e2y", w >> 1, y, 2);
    }
    /**
     * Pads single digits, so 7 becomes "07".
     */
    static String two(int v) { return v < 10 ? "0" + v : String.valueOf(v); }
    /**
     * Scales at 1e9, 1e6 and 1e3 with one decimal from trim: 1250000 gives trim(1.25), where
     * round(12.5) = 13, producing "1,3" and the "tr" suffix; 999 stays "999".
     */
    static String money(long v) {
        if (v >= 1000000000L) return trim(v / 1e9) + " t\u1ef7";
        if (v >= 1000000L) return trim(v / 1e6) + "tr";
        if (v >= 1000L) return trim(v / 1e3) + "k";
        return String.valueOf(v);
    }
    /**
     * Rounds to tenths and drops a zero decimal, using a comma as the separator: 2.0 gives "2" and
     * 2.34 gives "2,3".
     */
    static String trim(double v) { long r = Math.round(v * 10); return r % 10 == 0 ? String.valueOf(r / 10) : r / 10 + "," + r % 10; }
    @Override
    public final void tick() { Effects.advance(); }
    /**
     * Soft-key action chosen by its code; it does nothing until the shared instance exists.
     */
    static final class Act implements Action {
        final int k; Act(int k) { this.k = k; }
        @Override
        public void perform() { if (inst == null) return; if (k == 0) inst.bet(); else if (k == 1) inst.clear(); else MainScreen.instance.switchTo(); }
    }
}
