// Part of the stand-in for the game server: shared state (player records, who is online, lottery, wheel).
// Later shared parts (rooms, matches, tournament) belong here too.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class World {
    final Lottery lottery = new Lottery(this);
    final Wheel wheel = new Wheel(this);

    private final Map<String, Player> byName = new HashMap<>();
    private final Map<Integer, Player> byId = new HashMap<>();
    private final Map<Integer, Client> online = new LinkedHashMap<>();
    private int nextId = 1;

    // Returns the player's record (new or known from an earlier connection), or null when that
    // name is connected right now.
    synchronized Player login(String name, Client client) {
        Player p = byName.get(name);
        if (p == null) {
            p = new Player(nextId++, name);
            byName.put(name, p);
            byId.put(p.id, p);
        } else if (online.containsKey(p.id)) {
            return null;
        }
        online.put(p.id, client);
        return p;
    }

    synchronized void logout(Player p, Client client) {
        if (online.get(p.id) == client) {
            online.remove(p.id);
        }
    }

    synchronized Player player(int id) {
        return byId.get(id);
    }

    synchronized List<Client> clients() {
        return new ArrayList<>(online.values());
    }

    // cmd -41 payload: short n, n x (int playerId, byte tier) for logged-in players with a
    // rank.<name> setting.
    synchronized byte[] ranks() throws IOException {
        List<Player> ranked = new ArrayList<>();
        List<Integer> tiers = new ArrayList<>();
        for (int id : online.keySet()) {
            Player p = byId.get(id);
            String tier = GameServer.get("rank." + p.name, "");
            if (!tier.isEmpty()) {
                ranked.add(p);
                tiers.add(Integer.parseInt(tier));
            }
        }
        Client.Packet out = new Client.Packet();
        out.writeShort(ranked.size());
        for (int i = 0; i < ranked.size(); i++) {
            out.writeInt(ranked.get(i).id);
            out.writeByte(tiers.get(i));
        }
        return out.bytes();
    }

    // One player record; it outlives the connection for the rest of the run.
    static final class Player {
        final int id;
        final String name;
        final int gunType;
        final int level;
        final int gems;
        final int badge;
        private long money;

        Player(int id, String name) {
            this.id = id;
            this.name = name;
            gunType = GameServer.getInt("gunType", id % 10);
            level = GameServer.getInt("level", 1);
            gems = GameServer.getInt("gems", 10);
            badge = GameServer.getInt("badge", 0);
            money = GameServer.getLong("money", 100000);
        }

        synchronized long money() {
            return money;
        }

        // Takes the amount if the player has it.
        synchronized boolean spend(long amount) {
            if (money < amount) {
                return false;
            }
            money -= amount;
            return true;
        }

        synchronized void add(long amount) {
            money += amount;
        }
    }
}
