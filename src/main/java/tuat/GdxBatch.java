/*
 * Tracks the one open SpriteBatch so drawing code can switch batches, pause and flush. It also
 * paces the frame loop with a sub-millisecond wait table and rate-limits per-object ticks that are
 * called by reflection. Ticks share one fixed-step clock, due(), that keeps a last-tick time per
 * object or per channel.
 */
package tuat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;

public final class GdxBatch {

    /** Batch đang mở. */
    static SpriteBatch cur;

    private GdxBatch() {
    }

    public static void begin(SpriteBatch batch) {
        // Ends the previous batch if it is still drawing, so that only one batch draws at a time.
        if (cur != null && cur != batch && cur.isDrawing())
            cur.end();
        cur = batch;
        if (!batch.isDrawing())
            batch.begin();
    }

    public static void end(SpriteBatch batch) {
        if (batch.isDrawing())
            batch.end();
    }

    /** Đóng batch đang mở. */
    public static void pause() {
        if (cur != null && cur.isDrawing())
            cur.end();
    }

    /** Flush lô ảnh hiện tại. */
    public static void flush() {
        if (cur != null && cur.isDrawing())
            cur.flush();
    }

    /* ==================== SCHEDULER ==================== */

    /** Nghỉ giữa khung; các mức nhỏ nghỉ tính bằng ns. */
    public static void loopSleep(long ms) throws InterruptedException {
        // Sàn nghỉ theo speedCap 1..9; speedCap 0 thì không áp.
        int sp = StatB2.speedCap;
        if (sp > 0 && sp < 10) {
            // Integer floor per speedCap: 9 gives 2, 8 gives 5, 7 gives 8, 6 gives 11 and 5 gives
            // 13 ms. Each of these lands on a case below, so those caps wait only 100 to 300 µs.
            long floor = (10 - sp) * 25 / 9;
            if (ms < floor)
                ms = floor;
        }
        long ns;
        switch ((int) ms) {
            case 0: ns = 50_000; break;
            case 2: ns = 100_000; break;
            case 5: ns = 150_000; break;
            case 8: ns = 200_000; break;
            case 11: ns = 250_000; break;
            case 13: ns = 300_000; break;
            default: Thread.sleep(ms); return;
        }
        // Decided once: 0 means not yet checked, 1 means busy-wait with yield, and 2 means
        // Thread.sleep with nanoseconds.
        if (spin == 0)
            spin = spin() ? 1 : 2;
        if (spin == 1) {
            long dl = System.nanoTime() + ns;
            while (System.nanoTime() < dl)
                Thread.yield();
        } else {
            Thread.sleep(0, (int) ns);
        }
    }

    private static volatile int spin;

    /** Desktop Java < 21 thì quay chờ thay vì ngủ. */
    private static boolean spin() {
        try {
            if (Gdx.app == null || Gdx.app.getType() != Application.ApplicationType.Desktop)
                return false;
            // Handles both version styles: "1.8" parses to 8 and "17.0.2" to 17. A parse failure
            // or a non-desktop app yields false.
            String v = System.getProperty("java.specification.version", "21");
            return Integer.parseInt(v.startsWith("1.") ? v.substring(2) : v.split("[.]")[0]) < 21;
        } catch (Throwable t) {
            return false;
        }
    }

    /* ================= PREDICTION CLOCK ===== */

    static final long POPUP_NS = 1000L * 1_000_000L / 30;
    private static final WeakHashMap<Object, long[]> popupLast = new WeakHashMap<Object, long[]>();
    private static final HashMap<Class<?>, Method> popupTick = new HashMap<Class<?>, Method>();
    private static final long[] chatLast = { 0 };
    private static final long[] chatWaitLast = { 0 };

    /**
     * Advances by one slice per firing, so short overruns are caught up on later calls. Example
     * with a 25 ms slice: last 0, now 30 fires and sets last to 25; then now 110 gives dt 85 > 75,
     * which snaps last to 110.
     */
    private static boolean due(long[] last, long slice, long now) {
        long dt = now - last[0];
        if (dt < slice)
            return false;
        // Trễ quá 3 khe → snap về now, không đuổi bù.
        last[0] = dt > 3 * slice ? now : last[0] + slice;
        return true;
    }

    /** Gọi a() của popup tối đa 30 lần/giây. */
    public static void popup(Object chat) throws Throwable {
        long now = System.nanoTime();
        long[] last = popupLast.get(chat);
        if (last == null) {
            last = new long[] { now - POPUP_NS };
            popupLast.put(chat, last);
        }
        if (!due(last, POPUP_NS, now))
            return;
        Method m = popupTick.get(chat.getClass());
        if (m == null) {
            m = chat.getClass().getMethod("a");
            m.setAccessible(true);
            popupTick.put(chat.getClass(), m);
        }
        try {
            m.invoke(chat);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * 40 per second gives a 25 ms slice, the same as CAM_NS.
     */
    static final long MOVE_NS = 1000L * 1_000_000L / 40;
    static final long CAM_NS = 25_000_000L;
    private static final WeakHashMap<Object, long[]> moveLast = new WeakHashMap<Object, long[]>();
    private static final HashMap<Class<?>, Method> moveL = new HashMap<Class<?>, Method>();

    /** Chỉ bước translate camera khi đủ khe. */
    private static long[] camLast = { 0 };
    private static boolean camDue;

    /**
     * camX decides for the frame and camY reuses that decision, so camX must be called first. Both
     * axes then step together or both return 0 to hold the camera.
     */
    public static int camX(int v) {
        camDue = due(camLast, CAM_NS, System.nanoTime());
        return camDue ? v : 0;
    }

    public static int camY(int v) {
        return camDue ? v : 0;
    }

    /**
     * chatStep and chatWaitStep each use one clock shared by all their callers, not one clock per
     * object.
     */
    public static int chatStep(int v) {
        return due(chatLast, POPUP_NS, System.nanoTime()) ? v : 0;
    }

    public static int chatWaitStep(int v) {
        return due(chatWaitLast, POPUP_NS, System.nanoTime()) ? v : 0;
    }

    /** Gọi l(first) tối đa 40 lần/giây. */
    public static void move(Object chat, boolean first) throws Throwable {
        long now = System.nanoTime();
        long[] last = moveLast.get(chat);
        if (last == null) {
            last = new long[] { now - MOVE_NS };
            moveLast.put(chat, last);
        }
        if (!due(last, MOVE_NS, now))
            return;
        Method m = moveL.get(chat.getClass());
        if (m == null) {
            m = chat.getClass().getMethod("l", boolean.class);
            m.setAccessible(true);
            moveL.put(chat.getClass(), m);
        }
        try {
            m.invoke(chat, first);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Closes the current batch if it is still drawing.
     */
    public static void endFrame() {
        pause();
    }

    public static void endLazy(SpriteBatch b) {
    }
}
