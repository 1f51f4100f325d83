// Part of the stand-in for the game server: the number lottery (cmd -43).
// A period is open until its closing time, then drawn live (the result groups come out over lotteryDrawSeconds),
// then its tickets are marked and hits paid; the next period opens lotteryPauseSeconds later.
// Each phase change is pushed to the players who have the lottery open.
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

final class Lottery {
    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());

    // Mode settings "tab|k|point|max|payout|rule", used when lotteryMode<id> is not set.
    private static final Map<String, String> DEFAULT_MODES = Map.of(
            "0", "Lô|1|1000|200|3|Chọn số 00-99 và số điểm; mỗi giải có hai số cuối trùng là một nháy.",
            "1", "Xiên 2|2|1000|100|12|Chọn 2 số; vé trúng khi cả 2 số đều về.",
            "2", "Xiên 3|3|1000|100|50|Chọn 3 số; vé trúng khi cả 3 số đều về.",
            "3", "Kết quả|0|0|0|0|Kết quả các kỳ đã quay.");

    private final World world;
    private final Random random = new Random();
    private final long periodMillis;
    private final long drawMillis;
    private final long pauseMillis;
    private final List<Mode> modes = new ArrayList<>();
    private final String[] groupNames;
    private final int[] groupSizes;
    private final int[] groupDigits;

    private final List<Period> finished = new ArrayList<>();
    private Period current;
    private int nextNo = 1;
    // Players with the lottery open: client -> {tab shown, draw asked on the result tab (back), or -1}.
    private final Map<Client, int[]> viewers = new HashMap<>();

    // Points used today: player id -> one counter per mode (same order as modes).
    private final Map<Integer, int[]> used = new HashMap<>();
    private LocalDate day = LocalDate.now();

    Lottery(World world) {
        this.world = world;
        periodMillis = GameServer.getLong("lotteryPeriodSeconds", 300) * 1000;
        drawMillis = GameServer.getLong("lotteryDrawSeconds", 40) * 1000;
        pauseMillis = GameServer.getLong("lotteryPauseSeconds", 10) * 1000;
        for (String id : GameServer.get("lotteryModes", "0,1,2,3").split(",")) {
            id = id.trim();
            String[] f = GameServer.get("lotteryMode" + id, DEFAULT_MODES.get(id)).split("\\|", 6);
            modes.add(new Mode(Integer.parseInt(id), f[0], Integer.parseInt(f[1]), Long.parseLong(f[2]),
                    Integer.parseInt(f[3]), Long.parseLong(f[4]), f[5]));
        }
        // Result groups "name:count:digits,...".
        String[] groups = GameServer.get("lotteryGroups",
                "ĐB:1:5,G1:1:5,G2:2:5,G3:6:5,G4:4:4,G5:6:4,G6:3:3,G7:4:2").split(",");
        groupNames = new String[groups.length];
        groupSizes = new int[groups.length];
        groupDigits = new int[groups.length];
        for (int i = 0; i < groups.length; i++) {
            String[] f = groups[i].trim().split(":");
            groupNames[i] = f[0];
            groupSizes[i] = Integer.parseInt(f[1]);
            groupDigits[i] = Integer.parseInt(f[2]);
        }
        current = new Period(nextNo++, System.currentTimeMillis() + periodMillis);
    }

    // Runs on the server's clock and before each request: new day, and the phases of the current period.
    synchronized void tick() throws IOException {
        LocalDate today = LocalDate.now();
        if (!today.equals(day)) {
            day = today;
            used.clear();
        }
        long now = System.currentTimeMillis();
        int all = groupNames.length;
        if (current.numbers == null) {
            if (now < current.closeAt) {
                return;
            }
            // Closed: the push says so before any group comes out.
            draw(current);
            finished.add(current);
        } else if (current.shown < all) {
            int shown = (int) Math.min(all, (now - current.closeAt) * all / Math.max(1, drawMillis));
            if (shown == current.shown) {
                return;
            }
            current.shown = shown;
            if (shown == all) {
                mark(current);
            }
        } else if (now >= current.closeAt + drawMillis + pauseMillis) {
            current = new Period(nextNo++, current.closeAt + drawMillis + pauseMillis + periodMillis);
        } else {
            return;
        }
        // A viewer of the newest draw on the result tab gets it while it comes out (the client asks for the rest
        // itself while it is live); the others, and everyone when the tickets are marked, the snapshot.
        for (Map.Entry<Client, int[]> v : viewers.entrySet()) {
            World.Player p = v.getKey().player();
            boolean live = v.getValue()[1] == 0 && current.shown > 0 && current.shown < all;
            v.getKey().send(Client.LOTTERY, live ? result(p, 0) : snapshot(p, v.getValue()[0], ""));
        }
    }

    synchronized byte[] handle(Client c, DataInputStream in) throws IOException {
        tick();
        World.Player p = c.player();
        int op = in.readByte();
        int modeId = in.readByte();
        int back = op == 2 ? in.readShort() : -1;
        int tab = op == 2 ? modeId : betTab(modeId);
        viewers.put(c, new int[] {tab, back});
        switch (op) {
            case 0:
                return snapshot(p, tab, "");
            case 1:
                return bet(p, modeId, in);
            case 2:
                return result(p, back);
            default:
                return snapshot(p, tab, "Yêu cầu không hợp lệ.");
        }
    }

    // The player left the lottery (the client says nothing when it closes the screen; any other request counts).
    synchronized void leave(Client c) {
        viewers.remove(c);
    }

    private void draw(Period period) {
        period.numbers = new String[groupNames.length][];
        for (int g = 0; g < groupNames.length; g++) {
            period.numbers[g] = new String[groupSizes[g]];
            int range = (int) Math.pow(10, groupDigits[g]);
            for (int j = 0; j < groupSizes[g]; j++) {
                int v = random.nextInt(range);
                period.numbers[g][j] = String.format("%0" + groupDigits[g] + "d", v);
                period.tails[v % 100]++;
            }
        }
    }

    private void mark(Period period) throws IOException {
        for (Ticket t : period.tickets) {
            int hits;
            if (t.numbers.length == 1) {
                hits = period.tails[t.numbers[0]];
            } else {
                hits = 1;
                for (int n : t.numbers) {
                    if (period.tails[n] == 0) {
                        hits = 0;
                    }
                }
            }
            t.hits = hits;
            t.status = hits > 0 ? 1 : 2;
            if (hits > 0) {
                Mode m = mode(t.modeId);
                t.won = t.stake * m.point * m.payout * hits;
                world.pay(t.playerId, t.won);
            }
        }
    }

    private byte[] bet(World.Player p, int modeId, DataInputStream in) throws IOException {
        Mode m = mode(modeId);
        if (m == null || m.k == 0) {
            return snapshot(p, betTab(modeId), "Chế độ này không nhận vé.");
        }
        // k <= 1: n x (byte number, short stake); k > 1: n x (k x byte number, short stake).
        int n = in.readShort();
        List<Ticket> tickets = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < n; i++) {
            int[] numbers = new int[Math.max(1, m.k)];
            for (int j = 0; j < numbers.length; j++) {
                numbers[j] = in.readByte();
            }
            int stake = in.readShort();
            tickets.add(new Ticket(p.id, m.id, numbers, stake));
            sum += stake;
        }

        String error = null;
        if (System.currentTimeMillis() >= current.closeAt) {
            error = "Kỳ này đã đóng cược.";
        } else if (!member(p)) {
            error = "Săn số chỉ dành cho thành viên.";
        } else if (tickets.isEmpty()) {
            error = "Chưa có vé nào để đặt.";
        }
        for (Ticket t : tickets) {
            if (error != null) {
                break;
            }
            TreeSet<Integer> distinct = new TreeSet<>();
            for (int v : t.numbers) {
                if (v < 0 || v > 99) {
                    error = "Số phải từ 00 đến 99.";
                }
                distinct.add(v);
            }
            if (error == null && distinct.size() != t.numbers.length) {
                error = "Các số trong một vé phải khác nhau.";
            } else if (error == null && t.stake <= 0) {
                error = "Điểm mỗi vé phải lớn hơn 0.";
            }
        }
        int[] mine = usedBy(p);
        int index = modes.indexOf(m);
        long cost = sum * m.point;
        if (error == null && mine[index] + sum > m.max) {
            error = "Vượt hạn mức: hôm nay còn " + Math.max(0, m.max - mine[index]) + " điểm.";
        }
        if (error == null && !p.spend(cost)) {
            error = "Không đủ xu: cần " + GameServer.money(cost) + " xu.";
        }
        if (error != null) {
            return snapshot(p, m.id, error);
        }
        current.tickets.addAll(tickets);
        mine[index] += sum;
        return snapshot(p, m.id, "Đã đặt " + tickets.size() + " vé " + m.tab + ", " + sum + " điểm, trừ "
                + GameServer.money(cost) + " xu.");
    }

    // Reply to op 0 and op 1 (first byte 0), showing tab modeId.
    private byte[] snapshot(World.Player p, int modeId, String message) throws IOException {
        Client.Packet o = new Client.Packet();
        o.writeByte(0);
        o.writeUTF(String.valueOf(current.no));
        o.writeBoolean(System.currentTimeMillis() < current.closeAt);
        o.writeUTF(CLOCK.format(Instant.ofEpochMilli(current.closeAt)));
        o.writeLong(p.money());
        o.writeBoolean(member(p));
        o.writeUTF(lastResultLine());
        int[] mine = usedBy(p);
        o.writeByte(modes.size());
        for (int i = 0; i < modes.size(); i++) {
            Mode m = modes.get(i);
            o.writeByte(m.id);
            o.writeUTF(m.tab);
            o.writeByte(m.k);
            o.writeUTF(m.k == 0 ? m.rule
                    : m.rule + " 1 điểm = " + GameServer.money(m.point) + " xu, trúng trả x" + m.payout + ".");
            o.writeLong(m.point);
            o.writeShort(m.max);
            o.writeShort(mine[i]);
        }
        o.writeByte(modeId);
        List<Ticket> tickets = ticketsOf(current, p);
        o.writeShort(tickets.size());
        for (Ticket t : tickets) {
            o.writeByte(t.numbers.length);
            for (int v : t.numbers) {
                o.writeByte(v);
            }
            o.writeShort(t.stake);
            o.writeByte(t.status);
            o.writeByte(t.hits);
        }
        o.writeUTF(message);
        return o.bytes();
    }

    // Reply to op 2 (first byte 1): a closed period's draw, back 0 = newest; live while its groups come out.
    private byte[] result(World.Player p, int back) throws IOException {
        Client.Packet o = new Client.Packet();
        o.writeByte(1);
        if (finished.isEmpty()) {
            o.writeShort(0);
            o.writeUTF("Kỳ " + current.no);
            o.writeBoolean(false);
            o.writeByte(0);
            o.writeBoolean(false);
            o.writeBoolean(false);
            o.writeShort(0);
            o.writeUTF("Kỳ đầu tiên quay lúc " + CLOCK.format(Instant.ofEpochMilli(current.closeAt)) + ".");
            return o.bytes();
        }
        back = Math.max(0, Math.min(finished.size() - 1, back));
        Period d = finished.get(finished.size() - 1 - back);
        o.writeShort(back);
        o.writeUTF("Kỳ " + d.no + " - " + CLOCK.format(Instant.ofEpochMilli(d.closeAt)));
        o.writeBoolean(d.shown < groupNames.length);
        o.writeByte(groupNames.length);
        for (int g = 0; g < groupNames.length; g++) {
            o.writeUTF(groupNames[g]);
            // The groups come out from the last one up to the first.
            String[] out = g < groupNames.length - d.shown ? new String[0] : d.numbers[g];
            o.writeByte(out.length);
            for (String s : out) {
                o.writeUTF(s);
            }
        }
        o.writeBoolean(back < finished.size() - 1);
        o.writeBoolean(back > 0);
        List<Ticket> tickets = ticketsOf(d, p);
        TreeSet<Integer> numbers = new TreeSet<>();
        int hit = 0;
        long won = 0;
        for (Ticket t : tickets) {
            for (int v : t.numbers) {
                numbers.add(v);
            }
            if (t.status == 1) {
                hit++;
            }
            won += t.won;
        }
        o.writeShort(numbers.size());
        for (int v : numbers) {
            o.writeByte(v);
        }
        o.writeUTF(tickets.isEmpty() ? "Bạn không có vé kỳ này."
                : d.shown < groupNames.length ? "Bạn có " + tickets.size() + " vé, chờ kết quả."
                : "Bạn có " + tickets.size() + " vé, trúng " + hit + ", nhận " + GameServer.money(won) + " xu.");
        return o.bytes();
    }

    private String lastResultLine() {
        for (int i = finished.size() - 1; i >= 0; i--) {
            Period d = finished.get(i);
            if (d.shown == groupNames.length) {
                return "Kết quả kỳ " + d.no + ": " + groupNames[0] + " " + String.join(" ", d.numbers[0]);
            }
        }
        return "Chưa có kết quả kỳ nào.";
    }

    private boolean member(World.Player p) {
        String members = GameServer.get("lotteryMembers", "*");
        if (members.equals("*")) {
            return true;
        }
        for (String name : members.split(",")) {
            if (name.trim().equals(p.name)) {
                return true;
            }
        }
        return false;
    }

    private int[] usedBy(World.Player p) {
        return used.computeIfAbsent(p.id, id -> new int[modes.size()]);
    }

    private List<Ticket> ticketsOf(Period period, World.Player p) {
        List<Ticket> r = new ArrayList<>();
        for (Ticket t : period.tickets) {
            if (t.playerId == p.id) {
                r.add(t);
            }
        }
        return r;
    }

    private Mode mode(int id) {
        for (Mode m : modes) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    // The tab a snapshot shows for modeId: that one if it takes tickets, else the first that does.
    private int betTab(int modeId) {
        Mode shown = mode(modeId);
        if (shown != null && shown.k > 0) {
            return modeId;
        }
        for (Mode m : modes) {
            if (m.k > 0) {
                return m.id;
            }
        }
        return modeId;
    }

    // A tab: k numbers per ticket (0 = the result tab), price of one point, daily maximum, payout.
    private static final class Mode {
        final int id;
        final String tab;
        final int k;
        final long point;
        final int max;
        final long payout;
        final String rule;

        Mode(int id, String tab, int k, long point, int max, long payout, String rule) {
            this.id = id;
            this.tab = tab;
            this.k = k;
            this.point = point;
            this.max = max;
            this.payout = payout;
            this.rule = rule;
        }
    }

    private static final class Period {
        final int no;
        final long closeAt;
        final List<Ticket> tickets = new ArrayList<>();
        String[][] numbers;
        // Result groups out so far; all of them once the tickets are marked.
        int shown;
        // How many drawn numbers end in each of 00..99.
        final int[] tails = new int[100];

        Period(int no, long closeAt) {
            this.no = no;
            this.closeAt = closeAt;
        }
    }

    // status: 0 waiting, 1 hit, 2 missed.
    private static final class Ticket {
        final int playerId;
        final int modeId;
        final int[] numbers;
        final int stake;
        int status;
        int hits;
        long won;

        Ticket(int playerId, int modeId, int[] numbers, int stake) {
            this.playerId = playerId;
            this.modeId = modeId;
            this.numbers = numbers;
            this.stake = stake;
        }
    }
}
