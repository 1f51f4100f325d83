/*
 * Runs a wheel-of-fortune screen where the player buys points in the current round and each point
 * becomes a slot on a wheel that is then spun to pick a winner. State arrives as a byte snapshot
 * in StatB2.vqData, which update() parses through poll() whenever StatB2.vqSeq changes. Requests
 * go out as CMD messages whose first byte is a sub-code: 0 refresh, 1 buy with a point count, 2 on
 * leaving. paint() lays out the wheel, buy row and quick buttons and records rowY and quickY,
 * which the next update() uses for touch hit-testing. Wheel drawing reaches the libGDX SpriteBatch
 * behind Graphics by reflection to rotate and outline text.
 */
package tuat;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import game.Action;
import game.Background;
import game.MenuCommand;
import game.Effects;
import game.GameCanvas;
import game.GameFont;
import game.MainScreen;
import game.Message;
import game.GameScreen;
import game.Session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VongQuayUI extends GameScreen {
	/**
	 * Command id of every message this screen sends; the first payload byte selects the request.
	 */
	public static final byte CMD = (byte) 0xD4;
	/**
	 * Single shared instance, created lazily by open(); Act commands do nothing while it is null.
	 */
	static VongQuayUI inst;

	static final String MENU = "VÒNG QUAY";
	static final int RING = 0xB2E5C, GOLD = 0xF2C14E;
	/**
	 * Slot colours, cycled by slot index in drawWheel.
	 */
	static final int[] PAL = { 0x8CD241, 0x1BB34B, 0x23A9E1, 0x1561B0, 0xF7F09A };

	String title = "", rule = "", text = "", msg = "";
	boolean open, eligible, loaded;
	long price, coins, askAt, gotAt, msgAt;
	/**
	 * seen holds the last parsed StatB2.vqSeq, and starting it at -1 makes the first snapshot
	 * parse. entryCount and nHist are the used lengths of the arrays below.
	 */
	int secLeft, total, mine, maxPts, seen = -1, entryCount, nHist;
	final String[] names = new String[41];
	final int[] pts = new int[41];
	final boolean[] isMe = new boolean[41];
	final String[] hist = new String[16];
	/**
	 * Current round's wheel: each byte is an index into names, built by buildSeg and cached under
	 * segKey.
	 */
	byte[] seg = new byte[0];
	String segKey = "";

	/**
	 * State of the last spin, replaced only when a snapshot carries a new spin id; winSeg indexes
	 * sSeg, whose bytes index sNames.
	 */
	int spinId = -1, winner = -1, winSeg = -1, spinCount;
	final String[] sNames = new String[40];
	byte[] sSeg = new byte[0];

	/**
	 * buy is the point count to purchase; rowY and quickY are the top edges of the +/- row and
	 * quick buttons from the last paint; lastKey and lastAt debounce touches.
	 */
	int buy = 1, rowY, quickY, lastKey = -1;
	long lastAt;
	boolean history;

	/**
	 * Soft keys: left buys, centre toggles the history view, right leaves the screen.
	 */
	private VongQuayUI() {
		leftCommand = new MenuCommand("Mua", new Act(0));
		centerCommand = new MenuCommand("Lịch sử", new Act(1));
		rightCommand = new MenuCommand("Trở ra", new Act(2));
	}

	/**
	 * Resets per-visit state and asks for a fresh snapshot; loaded=false shows the loading text
	 * until poll parses one, and animAt=0 keeps an old spin from replaying.
	 */
	static void open() {
		if (inst == null)
			inst = new VongQuayUI();
		inst.loaded = false;
		inst.msg = "";
		inst.history = false;
		inst.animAt = 0;
		inst.show();
		inst.send(0, 0);
	}

	/**
	 * Writes the sub-code, plus the point count only for sub 1, and records askAt, which update()
	 * uses to throttle refresh requests. Send failures are printed and swallowed.
	 */
	void send(int sub, int value) {
		try {
			Message m = new Message(CMD);
			m.stream().writeByte(sub);
			if (sub == 1)
				m.stream().writeInt(value);
			Session.getInstance().sendMessage(m);
			m.close();
			askAt = System.currentTimeMillis();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buys only after the first snapshot, while buying is open, the server marks the player
	 * eligible and a positive amount is chosen; otherwise a reason is noted, using the server's
	 * rule text when ineligible.
	 */
	void doBuy() {
		if (!loaded)
			return;
		if (!open) {
			note("Đã khoá mua, chờ lượt quay.");
			return;
		}
		if (!eligible) {
			note(rule);
			return;
		}
		if (buy <= 0) {
			note("Chọn số điểm muốn mua.");
			return;
		}
		send(1, buy);
	}

	/**
	 * Clamps to 1..max(1, maxPts - mine), the player's remaining allowance. Example: maxPts 50,
	 * mine 45, setBuy(10) gives 5; with mine at or above maxPts the only value is 1.
	 */
	void setBuy(int v) {
		int na = Math.max(MINA, maxPts - mine);
		buy = Math.max(MINA, Math.min(na, v));
	}

	/**
	 * Shows s in the message box for 8 seconds from now.
	 */
	void note(String s) {
		msg = s;
		msgAt = System.currentTimeMillis();
	}

	/**
	 * Countdown estimated locally from the last snapshot: secLeft 90 received 30.5 s ago gives 90
	 * - 30 = 60; never below 0.
	 */
	int left() {
		return Math.max(0, secLeft - (int) ((System.currentTimeMillis() - gotAt) / 1000));
	}

	// Parses the latest wheel state snapshot when its sequence number changes.
	void poll() {
		// seen is updated before parsing, so a snapshot that fails or has a non-zero leading byte
		// is not retried.
		if (StatB2.vqSeq == seen || StatB2.vqData == null)
			return;
		seen = StatB2.vqSeq;
		try {
			DataInputStream ds = new DataInputStream(new ByteArrayInputStream(StatB2.vqData));
			if (ds.readByte() != 0)
				return;
			// Field order must match the sender exactly; each read advances the stream.
			title = ds.readUTF();
			secLeft = ds.readInt();
			gotAt = System.currentTimeMillis();
			open = ds.readBoolean();
			price = ds.readLong();
			maxPts = ds.readInt();
			coins = ds.readLong();
			eligible = ds.readBoolean();
			rule = ds.readUTF();
			mine = ds.readInt();
			total = ds.readInt();
			// Entries beyond the 41-slot arrays are not read.
			entryCount = Math.min(41, ds.readShort());
			for (int i = 0; i < entryCount; i++) {
				names[i] = ds.readUTF();
				pts[i] = ds.readInt();
				isMe[i] = ds.readBoolean();
			}

			// Spin section: id, participant names each followed by an int skipped here, winner id,
			// slot bytes, winning slot index and result text.
			int sid = ds.readInt();
			int sn = Math.min(40, ds.readShort());
			String[] ns = new String[sn];
			for (int i = 0; i < sn; i++) {
				ns[i] = ds.readUTF();
				ds.readInt();
			}
			short wid = ds.readShort();
			short ssn = ds.readShort();
			byte[] sseg = new byte[Math.max(0, ssn)];
			for (int i = 0; i < ssn; i++)
				sseg[i] = ds.readByte();
			short wseg = ds.readShort();
			String st = ds.readUTF();
			// A new spin id replaces the stored result. It animates only if a snapshot was already
			// shown and a previous spin was known, so opening the screen shows the wheel at rest
			// rather than replaying an old spin.
			if (sid != spinId) {
				boolean anim = loaded && spinId >= 0 && sid > 0 && ssn > 0 && wseg >= 0;
				spinId = sid;
				spinCount = sn;
				for (int i = 0; i < sn; i++)
					sNames[i] = ns[i];
				winner = wid;
				sSeg = sseg;
				winSeg = wseg;
				text = st;
				if (anim)
					startAnim();
			}
			// The history count is a single signed byte, capped at 16 entries.
			nHist = Math.min(16, ds.readByte());
			for (int i = 0; i < nHist; i++)
				hist[i] = ds.readUTF();
			// A non-empty trailing string is a message for this player, shown in the note box.
			String pm = ds.readUTF();
			if (pm.length() > 0)
				note(pm);
			buildSeg();
			// On first load, clamps the default buy amount against the new allowance.
			if (!loaded)
				setBuy(buy);
			loaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the wheel only when title, pot total or entry count changes; the key's hash seeds
	 * the shuffle, so one key always yields the same layout frame after frame.
	 */
	void buildSeg() {
		String key = title + "|" + total + "|" + entryCount;
		if (key.equals(segKey))
			return;
		segKey = key;
		seg = layout(names, pts, entryCount, key.hashCode(), 0);
	}

	// One slot per point (scaled down to about MAXSEG slots), shuffled deterministically by seed.
	static byte[] layout(String[] names, int[] pts, int n, long seed, int dummy) {
		int t = 0;
		for (int i = 0; i < n; i++)
			t += pts[i];
		if (t <= 0)
			return new byte[0];
		// Up to MAXSEG points keep one slot each; above that each slot stands for t/MAXSEG points.
		// Example: pts {300, 60} gives t=360, per=3, so 100 and 20 slots.
		double per = t <= MAXSEG ? 1 : t / (double) MAXSEG;
		int[] w = new int[n];
		int len = 0;
		for (int i = 0; i < n; i++) {
			// Every entry, even one with 0 points, gets at least one slot, so len can exceed
			// MAXSEG slightly when many small entries round up.
			w[i] = Math.max(1, (int) Math.round(pts[i] / per));
			len += w[i];
		}
		byte[] s = new byte[len];
		int k = 0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < w[i]; j++)
				s[k++] = (byte) i;
		// Fisher-Yates shuffle with a seeded java.util.Random, so equal seeds give equal orders.
		Random r = new Random(seed);
		for (int i = s.length - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			byte x = s[i];
			s[i] = s[j];
			s[j] = x;
		}
		return s;
	}

	/**
	 * MAXSEG caps the slot count and MINA is the smallest purchasable amount; ANIM and SHUFFLE are
	 * the spin and pre-spin shuffle durations in ms.
	 */
	static final int MAXSEG = 120, MINA = 1;
	static final long ANIM = 5200, SHUFFLE = 1200;
	long animAt;
	float animTo;

	// Six full turns, ending with the winning slot's centre at 90 degrees.
	void startAnim() {
		if (sSeg.length == 0 || winSeg < 0)
			return;
		float slice = 360f / sSeg.length;
		// Slot i starts at angle + i*slice, so the winner's centre lies at angle +
		// (winSeg+0.5)*slice; this target puts it at 90 plus six turns. Example: 120 slots, slice
		// 3, winSeg 10 gives 90 - 31.5 + 2160 = 2218.5.
		float target = 90 - (winSeg + 0.5f) * slice + 6 * 360;
		animTo = target;
		animAt = System.currentTimeMillis();
		// Leaves the history view so the spin is visible.
		history = false;
	}

	/**
	 * Milliseconds since the spin began; Long.MAX_VALUE when none has, which makes spinDone() true
	 * and angle() return animTo.
	 */
	long since() {
		return animAt == 0 ? Long.MAX_VALUE : System.currentTimeMillis() - animAt;
	}

	/**
	 * Stays at 0 during the shuffle phase, then eases out cubically over ANIM. Example: halfway,
	 * t=2600, p=0.5, ease=1-0.125=0.875 of animTo.
	 */
	float angle() {
		long t = since() - SHUFFLE;
		if (t <= 0)
			return 0;
		float p = 1 - Math.min(1, t / (float) ANIM);
		float ease = 1 - p * p * p;
		return animTo * ease;
	}

	/**
	 * True for 15.4 s after the start: 1.2 s shuffle, 5.2 s spin, then the result stays on screen
	 * for 9 s.
	 */
	boolean animating() {
		return animAt != 0 && since() < SHUFFLE + ANIM + 9000;
	}

	boolean spinDone() {
		return since() >= SHUFFLE + ANIM;
	}

	/**
	 * Parses new data and throttles refresh requests, then handles keys and touches while no input
	 * box or visible dialog is on top.
	 */
	@Override
	public final void update() {
		try {
			poll();
			long now = System.currentTimeMillis();
			// Refreshes every 2 s once the countdown reaches zero, otherwise every 5 s.
			if (loaded && now - askAt > (left() == 0 ? 2000 : 5000))
				send(0, 0);
			boolean ov = GameCanvas.inputSystem != null || (GameCanvas.dialog != null && GameCanvas.dialog.visible);
			boolean[] in = GameCanvas.inputKey;
			if (loaded && !ov) {
				// Each key flag is cleared when handled, so a press changes the amount once: in[4]
				// and in[6] step by 1, in[2] and in[8] by 5.
				if (in[4]) {
					in[4] = false;
					setBuy(buy - 1);
				}
				if (in[6]) {
					in[6] = false;
					setBuy(buy + 1);
				}
				if (in[2]) {
					in[2] = false;
					setBuy(buy + 5);
				}
				if (in[8]) {
					in[8] = false;
					setBuy(buy - 5);
				}
			}
			int x = GameCanvas.xTouch, y = GameCanvas.yTouch;
			// Packs the touch point into one key, unique while y < 10000; a click counts only at a
			// new point or 250 ms after the last accepted one, which stops one touch from
			// repeating every frame.
			int tk = x * 10000 + y;
			boolean fresh = tk != lastKey || now - lastAt > 250;
			if (GameCanvas.onClick && loaded && !ov && fresh && !history) {
				lastKey = tk;
				lastAt = now;
				int wd = GameCanvas.width;
				// Hit zones use rowY and quickY from the previous paint; in the +/- row the middle
				// 80 pixels, where the amount is drawn, do nothing.
				if (y >= rowY && y < rowY + 26) {
					if (x < wd / 2 - 40)
						setBuy(buy - 1);
					else if (x > wd / 2 + 40)
						setBuy(buy + 1);
				} else if (y >= quickY && y < quickY + 24) {
					int qw = wd - 20;
					int step = Math.max(1, qw / 4);
					// Quick buttons split wd-20 into four columns from x=10. Example: wd 240 gives
					// step 55, and x=130 gives (130-10)/55 = 2, selecting 10 points.
					int i = (x - 10) / step;
					int[] ps = { 1, 5, 10, 50 };
					if (i >= 0 && i < ps.length)
						setBuy(ps[i]);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Runs after the try so base-screen handling continues even if this screen's logic throws.
		super.update();
	}

	@Override
	public final void onClose() {
		Effects.clear();
	}

	/**
	 * Draws background and effects first, then this screen inside a try so an error still lets
	 * super.paint run.
	 */
	@Override
	public final void paint(Graphics g) {
		int wd = GameCanvas.width, h = GameCanvas.height;
		g.setClip(0, 0, wd, h);
		Background.paint(g);
		Effects.paint(g);
		try {
			paint(g, wd, h);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.paint(g);
	}

	/**
	 * Lays out top to bottom with y as a running cursor: title, status, wheel or history, summary,
	 * pot, +/- row, quick buttons, price, note box and rule text.
	 */
	void paint(Graphics g, int wd, int h) {
		GameFont T = GameFont.titleFont, s = GameFont.textFont;
		final int cx = wd >> 1;
		int y = 5;
		T.drawString(g, MENU, cx, y, 2);
		y = 28;
		if (!loaded) {
			s.drawString(g, "Đang tải...", cx, h / 3, 2);
			return;
		}
		String sub = title;
		// Open: time left to buy; closed with no time left: spin under way; closed otherwise: time
		// until the spin.
		sub += open ? " - còn " + clock(left()) : left() <= 0 ? " - đang quay..." : " - đã khoá mua, quay sau " + clock(left());
		s.drawString(g, sub, cx, y, 2);
		y += s.getHeight() + 6;

		if (history) {
			drawHistory(g, wd, h, y, s.getHeight() + 2);
			return;
		}

		boolean showRes = animating() && sSeg.length > 0;
		// The large wheel needs wd >= 384; pad reserves rad*90/R_SMALL+2 above and below the
		// centre, 92 px for the small wheel and 182 for the large.
		int rad = wd / 2 - 40 >= R_BIG ? R_BIG : R_SMALL;
		int pad = rad * 90 / R_SMALL + 2;
		int cy = y + pad;
		if (showRes) {
			// During the shuffle phase the spin's participants are re-laid out with their real
			// slot counts and a seed that changes every 90 ms, so the wheel visibly reshuffles;
			// afterwards sSeg turns to the result and the winning slot is highlighted once the
			// spin ends.
			byte[] draw = since() < SHUFFLE ? layout(sNames, counts(sSeg, spinCount), spinCount,
					since() / 90, 0) : sSeg;
			drawWheel(g, cx, cy, rad, draw, sNames, angle(), spinDone() ? winSeg : -1);
		} else {
			drawWheel(g, cx, cy, rad, seg, names, 0, -1);
		}
		y = cy + rad * 90 / R_SMALL + 8;

		if (showRes) {
			String line = spinDone() ? text : (since() < SHUFFLE ? "Đang xáo trộn..." : "Đang quay...");
			String[] lines = s.wrap(line, wd - 20);
			if (spinDone()) {
				g.setColor(0xFFF4C2);
				int bh = lines.length * (s.getHeight() + 2) + 4;
				g.fillRect(6, y - 2, wd - 12, bh);
			}
			for (int i = 0; i < lines.length && i < 3; i++) {
				s.drawString(g, lines[i], cx, y, 2);
				y += s.getHeight() + 2;
			}
			y += 4;
		} else {
			// Summarises the first four entries with integer shares of the total. Example: 30 of
			// 120 points shows 25%.
			int show = Math.min(entryCount, 4);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < show; i++)
				sb.append(i == 0 ? "" : ", ").append(names[i]).append(" ").append(pts[i]).append("đ (")
						.append(total > 0 ? pts[i] * 100 / total : 0).append("%)");
			if (entryCount > show)
				sb.append(" và ").append(entryCount - show).append(" người khác");
			String line = entryCount == 0 ? "Chưa có ai tham gia lượt này." : sb.toString();
			String[] lines = s.wrap(line, wd - 20);
			for (int i = 0; i < lines.length && i < 2; i++) {
				s.drawString(g, lines[i], cx, y, 2);
				y += s.getHeight() + 2;
			}
			y += 2;
		}
		// The pot is total points times the point price; the player's share is left out when total
		// is 0, which also avoids dividing by zero.
		s.drawString(g, "Hũ: " + money(total * price) + " xu - Bạn: " + mine + " điểm"
				+ (total > 0 ? " (" + (mine * 100 / total) + "%)" : ""), cx, y, 2);
		y += s.getHeight() + 6;

		// Saved for touch hit-testing in update().
		rowY = y;
		g.setColor(0xDDE6FF);
		g.fillRect(cx - 80, y, 30, 24);
		g.fillRect(cx + 50, y, 30, 24);
		g.setColor(0x3A4A7A);
		g.drawRect(cx - 80, y, 29, 23);
		g.drawRect(cx + 50, y, 29, 23);
		s.drawString(g, "-", cx - 65, y + 5, 2);
		s.drawString(g, "+", cx + 65, y + 5, 2);
		s.drawString(g, buy + " điểm", cx, y + 5, 2);
		y += 28;

		quickY = y;
		int qw = wd - 20;
		int qbtn = qw / 4;
		int[] ps = { 1, 5, 10, 50 };
		for (int i = 0; i < ps.length; i++) {
			int bx = 10 + i * qbtn;
			// The quick button matching the current amount is highlighted.
			g.setColor(buy == ps[i] ? 0xFFC94A : 0xDDE6FF);
			g.fillRect(bx + 2, y, qbtn - 4, 22);
			g.setColor(0x3A4A7A);
			g.drawRect(bx + 2, y, qbtn - 5, 21);
			s.drawString(g, ps[i] + " điểm", bx + qbtn / 2, y + 4, 2);
		}
		y += 28;

		s.drawString(g, "Mua " + buy + " điểm: " + money(buy * price) + " xu - Xu: " + money(coins), cx, y, 2);
		y += s.getHeight() + 4;
		if (msg.length() > 0 && System.currentTimeMillis() - msgAt < 8000) {
			String[] lines = s.wrap(msg, (wd - 28));
			g.setColor(0xFFF4C2);
			int hh = lines.length * (s.getHeight() + 2) + 4;
			g.fillRect(6, y - 2, wd - 12, hh);
			g.setColor(0xC4640A);
			g.drawRect(6, y - 2, wd - 13, hh - 1);
			for (int i = 0; i < lines.length; i++) {
				s.drawString(g, lines[i], cx, y + i * (s.getHeight() + 2), 2);
			}
			y += lines.length * (s.getHeight() + 2) + 6;
		}
		String[] rl = s.wrap(rule, wd - 20);
		// Rule lines stop before the bottom 40 pixels.
		for (int i = 0; i < rl.length && y + s.getHeight() + 2 <= h - 40; i++) {
			s.drawString(g, rl[i], cx, y, 2);
			y += s.getHeight() + 2;
		}

	}


	/**
	 * Wheel radii; drawWheel picks image set 2 for R_BIG and 1 otherwise.
	 */
	static final int R_BIG = 152, R_SMALL = 76;
	static Image imgRing, imgKim;
	static int imgK = 0;

	/**
	 * Loads the ring and pointer images for set k once, cached by imgK; if loading throws, imgK
	 * stays unchanged and the next call retries.
	 */
	static void loadImg(int k) {
		try {
			if (imgK != k) {
				imgRing = Image.createImage("/vq_ring" + k + ".png");
				imgKim = Image.createImage("/vq_kim" + k + ".png");
				imgK = k;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflectively calls setFilter(Nearest, Nearest) on im.a; returns early when either is null
	 * and prints any reflection failure.
	 */
	static void sharp(Image im) {
		try {
			if (im == null || im.a == null)
				return;
			Object nearest = Enum.valueOf((Class<Enum>) Class.forName("com.badlogic.gdx.graphics.Texture$TextureFilter"),
					"Nearest");
			im.a.getClass().getMethod("setFilter", Class.forName("com.badlogic.gdx.graphics.Texture$TextureFilter"),
					Class.forName("com.badlogic.gdx.graphics.Texture$TextureFilter")).invoke(im.a, new Object[] { nearest, nearest });
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static Field batchField;
	static Matrix4 identity;

	/**
	 * Returns the SpriteBatch held in Graphics' private field a, looked up once and cached in
	 * batchField.
	 */
	static SpriteBatch batch(Graphics g) throws Exception {
		if (batchField == null) {
			batchField = Graphics.class.getDeclaredField("a");
			batchField.setAccessible(true);
		}
		return (SpriteBatch) batchField.get(g);
	}

	// Rotates by deg and scales about (cx, cy).
	static void setMat(Graphics g, float deg, float scale, float cx, float cy) throws Exception {
		SpriteBatch b = batch(g);
		// The batch's transform is copied the first time, and resetMat restores that copy.
		if (identity == null)
			identity = new Matrix4(b.getTransformMatrix());
		// Matrix4.val is column-major: 0, 1, 4 and 5 hold the scaled rotation and 12, 13 the
		// translation c - R*s*c, which keeps (cx, cy) fixed. Example: 90 degrees about (10,0) maps
		// (20,0) to (10,10).
		Matrix4 m = new Matrix4();
		float[] v = m.val;
		double r = Math.toRadians(deg);
		float cs = (float) Math.cos(r) * scale;
		float sn = (float) Math.sin(r) * scale;
		v[0] = cs;
		v[1] = sn;
		v[4] = -sn;
		v[5] = cs;
		v[10] = 1;
		v[15] = 1;
		v[12] = cx - cs * cx + sn * cy;
		v[13] = cy - sn * cx - cs * cy;
		b.setTransformMatrix(m);
	}

	static BitmapFont font;
	static boolean aaFail;

	/**
	 * Loads a flipped BitmapFont once through Gdx.files.internal, found reflectively, and gives
	 * each page texture Linear filtering. A failed load sets aaFail, stopping further attempts so
	 * callers get null; a failure after loading keeps the font.
	 */
	static BitmapFont aaFont() {
		if (font == null && !aaFail) {
			Object gdxVal = null;
			try {
				Class<?> gdx = Class.forName("com.badlogic.gdx.Gdx");
				gdxVal = gdx.getField("files").get(null);
				Object handle = gdxVal.getClass().getMethod("internal", String.class).invoke(gdxVal,
						"gameres/default.fnt");
				Class<?> fh = Class.forName("com.badlogic.gdx.files.FileHandle");
				font = BitmapFont.class.getConstructor(fh, boolean.class).newInstance(handle, Boolean.TRUE);
				font.getData().setScale(1f);
				Class<?> tf = Class.forName("com.badlogic.gdx.graphics.Texture$TextureFilter");
				Object linear = Enum.valueOf((Class<Enum>) tf, "Linear");
				Object regs = font.getClass().getMethod("getRegions").invoke(font);
				int n = (Integer) regs.getClass().getField("size").get(regs);
				for (int i = 0; i < n; i++) {
					Object reg = regs.getClass().getMethod("get", int.class).invoke(regs, i);
					Object tex = reg.getClass().getMethod("getTexture").invoke(reg);
					tex.getClass().getMethod("setFilter", tf, tf).invoke(tex, linear, linear);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				aaFail = font == null;
			}
		}
		return font;
	}

	/**
	 * Draws text centred on (cx, cy) rotated by rotDeg, falling back to GameFont when no
	 * BitmapFont is available.
	 */
	static void label(Graphics g, String text, float cx, float cy, float rotDeg) throws Exception {
		BitmapFont f = aaFont();
		if (f == null) {
			setMat(g, rotDeg, 1, cx, cy);
			GameFont.textFont.drawString(g, text, (int) cx, (int) cy - GameFont.textFont.getHeight() / 2, 2);
			resetMat(g);
			return;
		}
		SpriteBatch b = batch(g);
		setMat(g, rotDeg, 1, cx, cy);
		GlyphLayout lay = new GlyphLayout(f, text);
		float tx = cx - lay.width / 2;
		float ty = cy - lay.height / 2 - 1;
		boolean began = false;
		// If begin throws IllegalStateException, the batch is treated as already drawing and is
		// not ended here.
		try {
			GdxBatch.begin(b);
			began = true;
		} catch (IllegalStateException e) {
		}
		// Dark outline: copies at each offset within radius 2 except the centre and the four
		// corners (ox*ox+oy*oy <= 5), 20 draws in all.
		final int ol = 2;
		f.setColor(0.02f, 0.06f, 0.14f, 1f);
		for (int oy = -ol; oy <= ol; oy++)
			for (int ox = -ol; ox <= ol; ox++) {
				if (ox == 0 && oy == 0)
					continue;
				if (ox * ox + oy * oy > ol * ol + 1)
					continue;
				f.draw(b, text, tx + ox, ty + oy);
			}
		f.setColor(1f, 1f, 1f, 1f);
		f.draw(b, text, tx, ty);
		// A second white pass half a pixel to the right thickens the glyphs.
		f.draw(b, text, tx + 0.5f, ty);
		if (began)
			GdxBatch.end(b);
		resetMat(g);
	}

	/**
	 * Unrotated form of label: resets the transform, sets the font scale (drawWheel restores it to
	 * 1) and rounds the position to whole pixels. Below scale 0.6 the outline radius drops to 1,
	 * which covers all eight neighbours.
	 */
	static void labelFlat(Graphics g, BitmapFont f, String text, int cx, int cy, float scale) throws Exception {
		SpriteBatch b = batch(g);
		resetMat(g);
		f.getData().setScale(scale);
		GlyphLayout lay = new GlyphLayout(f, text);
		float tx = Math.round(cx - lay.width / 2);
		float ty = Math.round(cy - lay.height / 2 - 1);
		boolean began = false;
		try { GdxBatch.begin(b); began = true; } catch (IllegalStateException e) {}
		final int ol = scale >= 0.6f ? 2 : 1;
		f.setColor(0.02f, 0.06f, 0.14f, 1f);
		for (int oy = -ol; oy <= ol; oy++)
			for (int ox = -ol; ox <= ol; ox++) {
				if (ox == 0 && oy == 0) continue;
				if (ox * ox + oy * oy > ol * ol + 1) continue;
				f.draw(b, text, tx + ox, ty + oy);
			}
		f.setColor(1f, 1f, 1f, 1f);
		f.draw(b, text, tx, ty);
		if (began) GdxBatch.end(b);
	}

	static void resetMat(Graphics g) {
		try {
			if (identity != null)
				batch(g).setTransformMatrix(identity);
		} catch (Throwable e) {
		}
	}

	/**
	 * Counts slots per entry index; the array has at least one element and out-of-range bytes are
	 * ignored.
	 */
	static int[] counts(byte[] seg, int n) {
		int[] w = new int[Math.max(1, n)];
		for (int i = 0; i < seg.length; i++) {
			int x = seg[i];
			if (x >= 0 && x < w.length)
				w[x]++;
		}
		return w;
	}

	/**
	 * fillArc takes whole degrees, so the sweep is cut into pieces of at most 8 degrees with
	 * floored starts and ceiled ends that overlap slightly, leaving no gaps. Example: start 10.4,
	 * sweep 3 fills 10 to 14.
	 */
	static void drawArc(Graphics g, int cx, int cy, int r, float start, float sweep) {
		float end = start + sweep;
		while (start < end - 0.01f) {
			float seg = Math.min(8f, end - start);
			int a = (int) Math.floor(start);
			int extent = Math.max(1, (int) Math.ceil(start + seg) - a);
			g.fillArc(cx - r, cy - r, r * 2, r * 2, a, extent);
			start += seg;
		}
	}

	/**
	 * Fills a full circle as 36 arcs of 11 degrees, each overlapping the next by one.
	 */
	static void disc(Graphics g, int cx, int cy, int r, int color) {
		g.setColor(color);
		for (int a = 0; a < 360; a += 10)
			g.fillArc(cx - r, cy - r, r * 2, r * 2, a, 11);
	}

	void drawWheel(Graphics g, int cx, int cy, int r, byte[] seg, String[] labels, float angle, int glow) {
		loadImg(r >= R_BIG ? 2 : 1);
		int n = seg.length;
		if (n == 0) {
			disc(g, cx, cy, r + 2, 0xF7F09A);
		} else {
			float slice = 360f / n;
			for (int i = 0; i < n; i++) {
				int col = PAL[i % PAL.length];
				// With n % 5 == 1 the last slot would repeat slot 0's colour right beside it, so
				// it takes PAL[2].
				if (n % PAL.length == 1 && i == n - 1)
					col = PAL[2];
				// glow marks the winning slot in its own colour.
				if (i == glow)
					col = 0xFF4D4D;
				g.setColor(col);
				drawArc(g, cx, cy, r + 2, angle + i * slice, slice);
			}
		}

		int k = r / R_SMALL;
		try {
			if (imgRing != null)
				g.drawImage(imgRing, cx, cy, 3);
			float slice = n == 0 ? 360f : 360f / n;
			int txtIn = r >= R_BIG ? 44 : 24;
			float labelR = (r + txtIn) / 2f + r * 0.06f;
			BitmapFont f = aaFont();
			for (int i = 0; i < n; i++) {
				int w = seg[i];
				String label = (w >= 0 && w < labels.length && labels[w] != null) ? labels[w] : "";
				if (label.length() == 0)
					continue;
				double ar = Math.toRadians(angle + i * slice + slice / 2);
				float ca = (float) Math.abs(Math.cos(ar));
				float sa = (float) Math.abs(Math.sin(ar));
				float bestRad = labelR, bestScale = 0;
				// Without a BitmapFont, bestScale stays 0, so no labels are drawn.
				if (f != null) {
					f.getData().setScale(1f);
					GlyphLayout lay = new GlyphLayout(f, label);
					float bw = lay.width + 4, bh = lay.height + 4;
					// Pick the radius where the label fits its slice at the largest scale.
					for (float cr = txtIn + 12; cr <= r - 10; cr += 4) {
						// rBand is the slice's arc length at radius cr, the tangential room, and
						// rPhase twice the distance to the nearer of txtIn and r-6, the radial
						// room; the unrotated box's extents in those directions come from |sin|
						// and |cos| of the slice angle.
						float rBand = (float) (cr * Math.toRadians(slice)) * 0.92f;
						float rPhase = Math.min(cr - txtIn, r - 6 - cr) * 2f;
						float fit = Math.min(1f, Math.min(rBand / (bw * sa + bh * ca),
								rPhase / (bw * ca + bh * sa)));
						// A candidate must beat the best by more than 0.01, so among near-equal
						// fits the innermost radius wins.
						if (fit > bestScale + 0.01f) {
							bestScale = fit;
							bestRad = cr;
						}
					}
				}
				// Labels needing less than half size are skipped, as happens with many thin
				// slices.
				if (bestScale < 0.5f)
					continue;
				float lx = cx + (float) Math.cos(ar) * bestRad, ly = cy + (float) Math.sin(ar) * bestRad;
				labelFlat(g, f, label, Math.round(lx), Math.round(ly), bestScale);
			}
			if (f != null)
				f.getData().setScale(1f);
			if (imgKim != null)
				g.drawImage(imgKim, cx, cy, 3);
		} catch (Throwable e) {
			resetMat(g);
			e.printStackTrace();
		}
	}

	/**
	 * Lists history entries wrapped to the screen width; a new entry starts only if a line still
	 * fits above the bottom 40 pixels.
	 */
	void drawHistory(Graphics g, int wd, int h, int y, int lh) {
		GameFont T = GameFont.titleFont, s = GameFont.textFont;
		final int cx = wd >> 1;
		T.drawString(g, "LỊCH SỬ", cx, y, 2);
		y += T.getHeight() + 6;
		if (nHist == 0)
			s.drawString(g, "Chưa có lượt quay nào.", cx, y, 2);
		for (int i = 0; i < nHist && y + lh <= h - 40; i++) {
			String[] lines = s.wrap(hist[i], wd - 20);
			for (int j = 0; j < lines.length; j++) {
				s.drawString(g, lines[j], cx, y, 2);
				y += lh;
			}
			y += 4;
		}
	}

	static String money(long x) {
		return XoSoUI.money(x);
	}

	/**
	 * Formats seconds as mm:ss with unbounded minutes, e.g. 125 gives 02:05.
	 */
	static String clock(int sec) {
		int m = sec / 60, s = sec % 60;
		return (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}

	/**
	 * Soft-key action run on the current instance: 0 buys, 1 toggles history, any other value
	 * sends sub-code 2 and returns to the main screen.
	 */
	static final class Act implements Action {
		final int action;

		Act(int a) {
			action = a;
		}

		@Override
		public void perform() {
			VongQuayUI u = inst;
			if (u == null)
				return;
			if (action == 0)
				u.doBuy();
			else if (action == 1)
				u.history = !u.history;
			else {
				u.send(2, 0);
				MainScreen.instance.show();
			}
		}
	}
}
