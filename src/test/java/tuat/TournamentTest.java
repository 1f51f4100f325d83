/*
 * Tests the tournament overlay, DauGiaiUI, and matches played with Peer players in rooms 0 and 2.
 * peer makes a peer join a room and wait for the server's answer; match seats two peers in room 0,
 * readies the second and starts with the first, so that the client can come in as a viewer. Other
 * tests call DauGiaiUI's static methods directly with built messages, bricks and players to check
 * hole cutting and blind drawing, restoring the shared Battle and BattleScreen fields they change.
 */
package tuat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import game.Battle;
import game.BattleScreen;
import game.Brick;
import game.GameCanvas;
import game.GameMap;
import game.GameService;
import game.MenuItem;
import game.Peer;
import game.Play;
import game.Player;
import game.PlayerInfo;
import game.RoomScreen;
import game.TerrainMidlet;

class TournamentTest {
    /**
     * Message ids this class waits for on peers.
     */
    static final int JOIN_ROOM = 10, READY = 12, MATCH_START = 17, SHOT = 30, MATCH_END = 33;
    private final List<Peer> peers = new ArrayList<>();

    @AfterEach
    void leave() throws Exception {
        Play.leave(this.peers);
    }

    Peer peer(String name, int roomId) throws Exception {
        Peer peer = new Peer(name);
        this.peers.add(peer);
        peer.join(roomId);
        peer.await(JOIN_ROOM);
        return peer;
    }

    @Test
    void kindZeroTurnsTheOverlayOnForThatRoomOnly() throws Exception {
        // Room 0 turns the overlay on, with the client a player rather than a viewer, on team 1.
        RoomScreen tournament = Play.enter("cup-fan", 0);
        Play.until(DauGiaiUI::active);
        assertFalse(DauGiaiUI.spec);
        assertEquals(1, DauGiaiUI.team);
        // Joining room 1 from there turns the overlay off.
        GameService.getInstance().joinRoom(1);
        Play.until(() -> RoomScreen.instance != null && RoomScreen.instance != tournament);
        assertFalse(DauGiaiUI.active());
    }

    /** Two peers play a match in the tournament room; the first has the turn. */
    Peer match(String first, String second) throws Exception {
        Peer red = this.peer(first, 0);
        Peer blue = this.peer(second, 0);
        // The second peer readies and the first waits to see it, then starts; MATCH_START confirms
        // the match runs before the client enters.
        blue.ready(true);
        red.await(READY);
        red.start();
        red.await(MATCH_START);
        return red;
    }

    @Test
    void aViewerHasNeitherReadyNorStart() throws Exception {
        this.match("cup-red", "cup-blue");
        RoomScreen room = Play.enter("cup-viewer", 0); // while it plays: a viewer, shown the match
        Play.until(() -> Battle.spec && GameCanvas.currentScreen == BattleScreen.instance);
        assertFalse(BattleScreen.blindMode, "room 0 is not blind");
        // Entering mid-match gives the client no seat, -1, and takes it straight into the battle
        // as a viewer.
        assertEquals(-1, room.mySeat);
        // update runs so the commands are set, and none of them may be join or start.
        room.update();
        assertNotSame(room.joinCommand, room.rightCommand);
        assertNotSame(room.startCommand, room.rightCommand);
        assertNotSame(room.joinCommand, room.centerCommand);
        assertTrue(DauGiaiUI.spec);
    }

    @Test
    void aLateViewerGetsThePlayersHp() throws Exception {
        Peer red = this.match("cup-hitter", "cup-hit");
        // The first peer's shot; the "100 70" below shows that the second player lost 30 hp.
        red.shot(480, 500, 24);
        red.await(SHOT);
        Play.enter("cup-late", 0);
        Play.until(() -> Battle.spec && GameCanvas.currentScreen == BattleScreen.instance);
        assertEquals("100 70", Battle.players[0].hp + " " + Battle.players[1].hp);
    }

    /** -45 kind 2 with one hole; more = 1 when another chunk of the series follows. */
    static byte[] holes(int more, int x, int y, int radius) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Payload layout: kind byte 2, a short hole count of 1, x and y as shorts, the radius
        // byte, then the more flag.
        out.writeByte(2);
        out.writeShort(1);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(radius);
        out.writeByte(more);
        return bytes.toByteArray();
    }

    static Vector bricks(int count) {
        Vector bricks = new Vector();
        for (int i = 0; i < count; i++) {
            // Bricks side by side, 40 px apart from x = 0, each at y 500.
            bricks.addElement(new Brick(i * 40, 500, 40, 100, 0x8D6E63));
        }
        return bricks;
    }

    @Test
    void holesWaitForSteadyBricksAndAreCutOnce() throws Exception {
        Play.server();
        // A first poll and clearing holes drop anything left over from earlier tests.
        DauGiaiUI.poll();
        DauGiaiUI.holes.removeAllElements();
        long t = System.currentTimeMillis();
        GameMap.bricks = bricks(3);
        StatB2.dgQ.addElement(holes(1, 20, 530, 10));
        DauGiaiUI.poll();
        // With more = 1 the hole is held back however long carve waits.
        DauGiaiUI.carve(t);
        DauGiaiUI.carve(t + 1000);
        assertTrue(Peer.solid(20, 530), "not while more holes are coming");
        StatB2.dgQ.addElement(holes(0, 60, 530, 10));
        DauGiaiUI.poll();
        DauGiaiUI.carve(t); // counts the bricks
        // Adding a brick changes the count, so the 600 ms steady wait restarts at t + 300: t + 899
        // is 599 ms later and too soon, t + 900 is 600 ms and both holes are cut.
        GameMap.bricks.addElement(new Brick(120, 500, 40, 100, 0x8D6E63));
        DauGiaiUI.carve(t + 300);
        DauGiaiUI.carve(t + 899);
        assertTrue(Peer.solid(20, 530) && Peer.solid(60, 530), "not before the bricks stay the same for 600 ms");
        DauGiaiUI.carve(t + 900);
        assertFalse(Peer.solid(20, 530));
        assertFalse(Peer.solid(60, 530));
        // (20, 560) lies 30 below the hole centre at y 530, beyond radius 10.
        assertTrue(Peer.solid(20, 560), "only within the radius");
        GameMap.bricks = bricks(4);
        DauGiaiUI.carve(t + 2000);
        assertTrue(Peer.solid(20, 530), "cut once: new bricks of the same count stay whole");
    }

    /**
     * A Player that only counts its paint calls, so drawing can be counted without a screen.
     */
    static final class Counted extends Player {
        int painted;

        Counted() {
            super(new PlayerInfo(), 0, 0);
        }

        @Override
        public void paint(Graphics g) {
            this.painted++;
        }
    }

    @Test
    void blindModeDrawsOnlyThePlayerWhoseTurnItIs() {
        Counted[] players = {new Counted(), new Counted(), new Counted()};
        // A Graphics whose fillRect does nothing, enough for blindPlayer's drawing.
        Graphics g = new Graphics(null, null) {
            @Override
            public void fillRect(int x, int y, int w, int h) {
            }
        };
        // Three players with turn index 1 and blind mode on; the finally block restores these
        // shared statics.
        Battle.players = players;
        BattleScreen.turnIndex = 1;
        BattleScreen.blindMode = true;
        try {
            Battle.spec = false;
            for (Counted player : players) {
                DauGiaiUI.blindPlayer(player, g);
            }
            Battle.spec = true;
            for (Counted player : players) {
                DauGiaiUI.blindPlayer(player, g);
            }
        } finally {
            BattleScreen.blindMode = false;
            Battle.players = null;
        }
        // The first pass, as a player, paints only index 1; the second, as a viewer, paints all
        // three, giving 1 2 1.
        assertEquals("1 2 1", players[0].painted + " " + players[1].painted + " " + players[2].painted,
            "a player sees only the one whose turn it is; a viewer sees everyone");
    }

    @Test
    void theHostsRoomOptionTurnsTheAimingLineOff() throws Exception {
        Play.enter("cup-organiser", 0);
        // Waits until the overlay may edit options for this room before using the menu.
        Play.until(() -> DauGiaiUI.optEdit && DauGiaiUI.optRef == RoomScreen.instance);
        assertFalse(DauGiaiUI.noAim());
        Play.key(12);
        assertEquals("Cài đặt phòng", ((MenuItem) GameCanvas.menu.items.elementAt(0)).label);
        // Key 5 opens the room settings entry, key 8 moves to the aiming-line entry and key 5
        // toggles it.
        Play.key(5);
        Play.key(8);
        assertEquals("Kẻ góc: đang bật", ((MenuItem) GameCanvas.menu.items.elementAt(GameCanvas.menu.selected)).label);
        Play.key(5);
        Play.until(DauGiaiUI::noAim);
        // The option stays with the server's room: turn it back on.
        Play.key(12);
        Play.key(5);
        Play.key(8);
        Play.key(5);
        Play.until(() -> !DauGiaiUI.noAim());
    }

    @Test
    void aMatchStartsPassesTurnsWithShotsAndEndsBackInTheRoom() throws Exception {
        // The rival joins room 2 first and starts the match after the client readies.
        Peer rival = this.peer("cup-rival", 2);
        RoomScreen room = Play.enter("cup-duelist", 2);
        int me = TerrainMidlet.myInfo.id;
        GameService.getInstance().sendRegistration(true);
        rival.await(READY);
        BattleScreen before = BattleScreen.instance;
        rival.start();
        Play.until(() -> BattleScreen.instance != before && GameCanvas.currentScreen == BattleScreen.instance);
        Player[] players = Battle.players;
        assertEquals(rival.id + " " + me, players[0].info.id + " " + players[1].info.id);
        // The rival, in seat 0, stands at x 160 and the client at 480.
        assertEquals("160 480", players[0].x + " " + players[1].x);
        assertEquals(0, BattleScreen.turnIndex);
        assertFalse(Battle.spec);
        assertTrue(BattleScreen.blindMode, "room 2 is blind");

        Player mine = players[1];
        int x = mine.x, y = mine.y;
        assertTrue(Peer.solid(x, y + 10));
        // The rival shoots at the client's own position.
        rival.shot(x, y, 24);
        Play.until(() -> BattleScreen.turnIndex == 1);
        // Once the turn passes, the ground under the client is gone, it has taken 30, and it has
        // fallen to the ground left.
        assertFalse(Peer.solid(x, y + 10), "the hole is cut");
        assertEquals("100 70", players[0].hp + " " + mine.hp);
        assertTrue(mine.y > y, "the player stands on the ground left");

        // Key 5 fires the client's shot, which passes the turn back.
        Play.key(5);
        Play.until(() -> BattleScreen.turnIndex == 0);
        // Two more rounds, each side skipping once, bring the match end.
        for (int round = 2; round <= 3; round++) {
            rival.skip();
            Play.until(() -> BattleScreen.turnIndex == 1);
            GameService.getInstance().skip();
            Play.until(() -> BattleScreen.turnIndex == 0);
        }
        // The end text the rival receives is the dialog the client shows back in the room, where
        // the client's ready is cleared and the host's stays.
        String result = rival.await(MATCH_END).readUTF();
        Play.until(() -> GameCanvas.currentScreen == room);
        assertEquals(result, GameCanvas.dialog.text);
        assertFalse(Play.ready(room, me), "ready is cleared");
        assertTrue(Play.ready(room, rival.id), "but the host's");
    }
}
