// Part of the stand-in for the game server: the lucky wheel (cmd -44).
// Players buy points during a round; when its countdown ends one of them wins the pot, weighted by points.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Runs one round at a time, and tick closes it once endAt has passed. If anyone bought points,
 * spin draws a winner by walking the points from a random number below the total, builds the
 * shuffled segment table and pays total times price through the World, then the round's entries
 * clear and a new round starts. handle runs tick before reading the request, so a spin that is due
 * happens before the reply. buy refuses in the last lockMillis, below minLevel, past maxPoints or
 * past 40 entrants, then charges through spend. snapshot writes out the current round and the last
 * spin, and the synchronized methods guard this shared state.
 */
final class Wheel {
    // The client keeps at most 40 spin names (41 entries), and segment owners are bytes.
    private static final int MAX_ENTRANTS = 40;
    private static final int MAX_SEGMENTS = 120;
    private static final int MAX_HISTORY = 16;

    private final World world;
    private final Random random = new Random();
    private final long roundMillis;
    private final long lockMillis;
    private final long price;
    private final int maxPoints;
    private final int minLevel;

    private int round = 1;
    private long endAt;
    // Player id -> points bought this round, in buying order.
    private final Map<Integer, Integer> entries = new LinkedHashMap<>();

    // The last spin, reported until the next one.
    private int spinId = 0;
    private String[] spinNames = new String[0];
    private int[] spinPoints = new int[0];
    private int winner = -1;
    private byte[] segments = new byte[0];
    private int winningSegment = -1;
    private String spinText = "";
    private final LinkedList<String> history = new LinkedList<>();

    Wheel(World world) {
        this.world = world;
        roundMillis = GameServer.getLong("wheelRoundSeconds", 60) * 1000;
        lockMillis = GameServer.getLong("wheelLockSeconds", 5) * 1000;
        price = GameServer.getLong("wheelPrice", 1000);
        maxPoints = GameServer.getInt("wheelMaxPoints", 50);
        minLevel = GameServer.getInt("wheelMinLevel", 1);
        endAt = System.currentTimeMillis() + roundMillis;
    }

    // Runs on the server's clock and before each request: ends the round when its time is up.
    synchronized void tick() throws IOException {
        long now = System.currentTimeMillis();
        if (now < endAt) {
            return;
        }
        if (!entries.isEmpty()) {
            spin();
        }
        round++;
        entries.clear();
        endAt = now + roundMillis;
    }

    // sub 0: state, sub 1: buy points, sub 2: player left the screen (no reply).
    synchronized byte[] handle(World.Player p, DataInputStream in) throws IOException {
        tick();
        int sub = in.readByte();
        switch (sub) {
            case 0:
                return snapshot(p, "");
            case 1:
                return snapshot(p, buy(p, in.readInt()));
            case 2:
                return null;
            default:
                return snapshot(p, "Yêu cầu không hợp lệ.");
        }
    }

    private boolean open() {
        return System.currentTimeMillis() < endAt - lockMillis;
    }

    private String buy(World.Player p, int points) {
        int mine = entries.getOrDefault(p.id, 0);
        long cost = points * price;
        if (!open()) {
            return "Đã khoá mua, chờ lượt quay.";
        }
        if (p.level < minLevel) {
            return "Cần cấp " + minLevel + " trở lên để tham gia.";
        }
        if (points <= 0) {
            return "Số điểm phải lớn hơn 0.";
        }
        if (mine + points > maxPoints) {
            return "Tối đa " + maxPoints + " điểm mỗi lượt, bạn còn mua được " + (maxPoints - mine) + " điểm.";
        }
        if (mine == 0 && entries.size() >= MAX_ENTRANTS) {
            return "Lượt này đã đủ " + MAX_ENTRANTS + " người.";
        }
        if (!p.spend(cost)) {
            return "Không đủ xu: cần " + GameServer.money(cost) + " xu.";
        }
        entries.put(p.id, mine + points);
        return "Đã mua " + points + " điểm, trừ " + GameServer.money(cost) + " xu.";
    }

    private void spin() throws IOException {
        int n = entries.size();
        int[] ids = new int[n];
        String[] names = new String[n];
        int[] points = new int[n];
        int total = 0;
        int i = 0;
        for (Map.Entry<Integer, Integer> e : entries.entrySet()) {
            ids[i] = e.getKey();
            names[i] = world.player(e.getKey()).name;
            points[i] = e.getValue();
            total += points[i];
            i++;
        }

        // Winner weighted by points.
        int r = random.nextInt(total);
        int w = 0;
        while (r >= points[w]) {
            r -= points[w];
            w++;
        }

        // One segment per point, scaled down to about MAX_SEGMENTS, at least one each, shuffled.
        double per = total <= MAX_SEGMENTS ? 1 : total / (double) MAX_SEGMENTS;
        List<Byte> segs = new ArrayList<>();
        for (int j = 0; j < n; j++) {
            int count = Math.max(1, (int) Math.round(points[j] / per));
            for (int c = 0; c < count; c++) {
                segs.add((byte) j);
            }
        }
        Collections.shuffle(segs, random);
        segments = new byte[segs.size()];
        List<Integer> owned = new ArrayList<>();
        for (int j = 0; j < segments.length; j++) {
            segments[j] = segs.get(j);
            if (segments[j] == w) {
                owned.add(j);
            }
        }
        winningSegment = owned.get(random.nextInt(owned.size()));

        long pot = total * price;
        world.pay(ids[w], pot);

        spinNames = names;
        spinPoints = points;
        winner = w;
        spinText = names[w] + " trúng " + GameServer.money(pot) + " xu với " + points[w] + "/" + total + " điểm.";
        history.addFirst("Lượt " + round + ": " + spinText);
        while (history.size() > MAX_HISTORY) {
            history.removeLast();
        }
        spinId++;
    }

    private String rule() {
        return "Từ cấp " + minLevel + " trở lên. Mỗi điểm " + GameServer.money(price) + " xu, tối đa " + maxPoints
                + " điểm mỗi lượt, khoá mua " + lockMillis / 1000 + " giây cuối. Người trúng nhận cả hũ"
                + "; nhiều điểm thì dễ trúng hơn.";
    }

    private byte[] snapshot(World.Player p, String message) throws IOException {
        long left = endAt - System.currentTimeMillis();
        int total = 0;
        for (int v : entries.values()) {
            total += v;
        }
        Client.Packet o = new Client.Packet();
        o.writeByte(0);
        o.writeUTF("Lượt " + round);
        o.writeInt((int) Math.max(0, (left + 999) / 1000));
        o.writeBoolean(open());
        o.writeLong(price);
        o.writeInt(maxPoints);
        o.writeLong(p.money());
        o.writeBoolean(p.level >= minLevel);
        o.writeUTF(rule());
        o.writeInt(entries.getOrDefault(p.id, 0));
        o.writeInt(total);
        o.writeShort(entries.size());
        for (Map.Entry<Integer, Integer> e : entries.entrySet()) {
            o.writeUTF(world.player(e.getKey()).name);
            o.writeInt(e.getValue());
            o.writeBoolean(e.getKey() == p.id);
        }
        o.writeInt(spinId);
        o.writeShort(spinNames.length);
        for (int i = 0; i < spinNames.length; i++) {
            o.writeUTF(spinNames[i]);
            o.writeInt(spinPoints[i]);
        }
        o.writeShort(winner);
        o.writeShort(segments.length);
        o.write(segments);
        o.writeShort(winningSegment);
        o.writeUTF(spinText);
        o.writeByte(history.size());
        for (String line : history) {
            o.writeUTF(line);
        }
        o.writeUTF(message);
        return o.bytes();
    }
}
