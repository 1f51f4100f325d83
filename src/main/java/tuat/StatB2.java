package tuat;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class StatB2 {

    // -40: two texts that applyMenu() writes into menuRef[6][2] and [6][3].
    private static String menu1, menu2;
    private static String[][] menuRef;

    // -43 and -44: raw payloads, each with a counter bumped on arrival.
    public static volatile byte[] xsData;
    public static volatile int    xsSeq;
    public static volatile byte[] vqData;
    public static volatile int    vqSeq;

    // -45: queued raw payloads, at most 500 at a time.
    public static final Vector dgQ = new Vector();

    // -46: 1 or 0 as sent by the server, -1 until received.
    public static volatile int netNoDelay = -1;

    // -47: unsigned flag byte sent by the server.
    public static volatile int clientFlags = 0;

    private static long[] savedEq, savedPct, savedPts;
    // -42: signed byte sent by the server.
    public static volatile int speedCap = 0;

    // Player id -> tier, filled by rankMsg; a missing entry reads as -1.
    private static final Hashtable ranks = new Hashtable();

    public static int tier(int pid) {
        Object v = ranks.get(new Integer(pid));
        return v == null ? -1 : ((Integer)v).intValue();
    }

    public static void keepSlot(int[] ss, int i) {
        if (ss[i] < 0) ss[i] = -2;  // mark a negative slot as -2
    }

    public static void save(long[] eq, long[] pct, long[] pts) {
        savedEq = eq; savedPct = pct; savedPts = pts;
    }

    private StatB2() {}

    // -60: enabled flag, pace percent and five percent boosts.
    public static boolean on;
    public static int pace = 100;
    public static final int[] clan = new int[5];

    public static boolean recv(byte typ, java.io.DataInputStream in) {
        if (in == null) return false;
        // -40: menu texts.
        if (typ == (byte)0xD8) { menuMsg(in); return true; }
        // -41: rank updates.
        if (typ == (byte)0xD7) { rankMsg(in); return true; }
        // -42
        if (typ == (byte)0xD6) {
            try { speedCap = in.readByte(); } catch (Exception e) {}
            return true;
        }
        // -43: whole remaining payload.
        if (typ == (byte)0xD5) {
            try {
                // available() sizes the buffer, so this takes whatever the stream still holds,
                // possibly zero bytes.
                byte[] b = new byte[in.available()];
                in.readFully(b); xsData = b; xsSeq++;
            } catch (Exception e) {}
            return true;
        }
        // -44: whole remaining payload.
        if (typ == (byte)0xD4) {
            try {
                byte[] b = new byte[in.available()];
                in.readFully(b); vqData = b; vqSeq++;
            } catch (Exception e) {}
            return true;
        }
        // -45: queue the payload for another thread to consume.
        if (typ == (byte)0xD3) {
            try {
                byte[] b = new byte[in.available()];
                in.readFully(b);
                synchronized (dgQ) {
                    // Payloads arriving while 500 are queued are dropped; consumers must also lock
                    // dgQ.
                    if (dgQ.size() < 500) dgQ.addElement(b);
                }
            } catch (Exception e) {}
            return true;
        }
        // -46: store the flag, then instantiate tuat.Net.
        if (typ == (byte)0xD2) {
            try {
                // Any value other than 1 is stored as 0.
                netNoDelay = (in.readByte() == 1) ? 1 : 0;
                Class.forName("tuat.Net").newInstance();
            } catch (Throwable e) {}
            return true;
        }
        // -47
        if (typ == (byte)0xD1) {
            try { clientFlags = in.readUnsignedByte(); } catch (Exception e) {}
            return true;
        }
        // -60: configuration; a read failure disables it.
        if (typ != (byte)0xC4) return false;
        try {
            on = (in.readByte() == 1);
            pace = in.readUnsignedByte();
            // Signed bytes, so each boost ranges from -128 to 127; -100 zeroes the matching push
            // entry.
            for (int i = 0; i < 5; i++) clan[i] = in.readByte();
        } catch (Exception e) {
            // Values read before the failure stay in pace and clan.
            on = false;
        }
        return true;
    }

    // Two UTF strings, then re-applied to the stored menu.
    static void menuMsg(java.io.DataInputStream in) {
        try {
            menu1 = in.readUTF();
            menu2 = in.readUTF();
        } catch (Exception e) { return; }
        applyMenu(menuRef);
    }

    public static void applyMenu(String[][] ref) {
        try {
            // A null ref keeps the stored menu, so menuMsg can re-apply texts that arrive before
            // or after the menu is registered.
            if (ref != null) menuRef = ref;
            if (menu1 != null && ref != null && ref.length > 6
                    && ref[6] != null && ref[6].length > 3) {
                if (menu1.length() > 0) ref[6][2] = menu1;
                if (menu2 != null && menu2.length() > 0) ref[6][3] = menu2;
            }
        } catch (Exception e) {}
    }

    // A short count, then pairs of (int player id, byte tier); a negative
    // tier removes the entry.
    static void rankMsg(java.io.DataInputStream in) {
        try {
            // A zero or negative count applies no updates.
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                Integer id = new Integer(in.readInt());
                int t = in.readByte();
                if (t < 0) ranks.remove(id);
                else ranks.put(id, new Integer(t));
            }
        } catch (Exception e) {}
    }

    // When enabled and the saved arrays are usable, recovers the base
    // factor behind push[1] and rescales push with pace and clan percents.
    // The saved arrays are consumed by each call.
    public static void fix(long[] push) {
        long[] eq = savedEq, pc = savedPct, pt = savedPts;
        // Clearing savedEq alone is enough: a later call without a new save() fails the eq null
        // check and returns.
        savedEq = null;
        if (!on || push == null || eq == null || pc == null || pt == null)
            return;
        if (push.length < 5 || eq.length < 5 || pc.length < 5 || pt.length < 5)
            return;
        long boost = pt[0] + eq[0];
        long sb = pt[1] + eq[1];
        long bdiv = 100 + sb / 3;
        long bp = pc[1];
        long denom = bdiv + bp;
        // Ceiling division gives the smallest b with b*denom/100 >= push[1]. Example: push[1]=150,
        // denom=120 gives b=(15000+119)/120=125, and 125*120/100=150.
        long b = denom > 0 ? (100 * push[1] + denom - 1) / denom : 0;
        // Only proceed if b reproduces push[1] exactly.
        if (denom <= 0 || (b * denom) / 100 != push[1]) return;
        // Example: boost=5, pc[0]=20 gives (50+1000)*120/100=1260.
        long base = (boost * 10 + 1000) * (pc[0] + 100) / 100;
        push[0] = base * (clan[0] + 100) / 100;
        // Each division truncates in turn, so reordering the factors changes the result.
        push[1] = b * (sb + 100 + bp) / 100 * pace / 100 * (clan[1] + 100) / 100;
        for (int i = 2; i < 5; i++) push[i] = push[i] * (clan[i] + 100) / 100;
    }
}
