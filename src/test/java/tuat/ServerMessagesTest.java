/*
 * Feeds server messages straight into StatB2.recv with hand-built payloads and checks that the
 * client follows them: a no-delay flag on the live socket, a frame-rate cap, a flag bit for the
 * wheel menu entry, and slot states checked against the item list. bytes packs each int into one
 * byte, keeping only its low 8 bits, so a payload can be written as a list of small numbers.
 */
package tuat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import game.GameCanvas;
import game.GameScreen;
import game.Items;
import game.RoomScreen;
import game.MainScreen;
import game.Play;
import game.TerrainMidlet;

class ServerMessagesTest {
    static DataInputStream bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    void noDelayFromTheServerIsSetOnTheLiveSocketAndRanksArrive() throws Exception {
        Play.login("ranky");
        // After login both the server's own no-delay setting and a rank for the player arrive.
        Play.until(() -> StatB2.netNoDelay == 1 && StatB2.tier(TerrainMidlet.myInfo.id) == 4);
        assertTrue(Net.sock.getTcpNoDelay());
        // Message -46 with 0 turns TCP_NODELAY off on Net.sock, and with 1 turns it back on.
        StatB2.recv((byte) -46, bytes(0));
        assertFalse(Net.sock.getTcpNoDelay());
        StatB2.recv((byte) -46, bytes(1));
        assertTrue(Net.sock.getTcpNoDelay());
    }

    static long framesNanos(GameCanvas canvas) {
        // Nanoseconds taken by five render calls.
        long start = System.nanoTime();
        for (int i = 0; i < 5; i++) {
            canvas.render();
        }
        return System.nanoTime() - start;
    }

    @Test
    void theSpeedCapRaisesTheWaitAFrameLeaves() throws Exception {
        Play.server();
        GameScreen before = GameCanvas.currentScreen;
        // A screen whose work leaves 3 ms of the frame: the cap's floor (25 ms at cap 1) raises that wait.
        new GameScreen() {
            @Override
            public void update() {
                try {
                    Thread.sleep(22);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.show();
        GameCanvas canvas = new GameCanvas();
        // Message -42 with 0 leaves frames uncapped and with 1 sets cap 1; cap 0 is put back after
        // measuring.
        StatB2.recv((byte) -42, bytes(0));
        long free = framesNanos(canvas);
        StatB2.recv((byte) -42, bytes(1));
        long capped = framesNanos(canvas);
        StatB2.recv((byte) -42, bytes(0));
        // The old screen comes back so later tests do not run the sleeping one.
        GameCanvas.currentScreen = before;
        assertTrue(capped > free * 3 / 2, "capped " + capped + " ns, free " + free + " ns");
    }

    @Test
    void theWheelEntryFollowsFlagBit0() {
        // Payload 2 has bit 0 clear and payload 3 has it set; the wheel entry is added only in the
        // second case.
        StatB2.recv((byte) -47, bytes(2));
        MainScreen.instance.update();
        assertFalse(Arrays.asList(XoSoUI.addMenu(new String[0])).contains("VÒNG QUAY"));
        StatB2.recv((byte) -47, bytes(3));
        assertTrue(Arrays.asList(XoSoUI.addMenu(new String[0])).contains("VÒNG QUAY"));
    }

    @Test
    void slotsTheItemListLacksAreEmptiedWhenTheRoomIsShown() throws Exception {
        Play.login("slots");
        Play.until(() -> Items.list().size() > 3);
        RoomScreen room = new RoomScreen();
        // Every negative value and 500 end up as -2, while 0 to 3 stay, since the wait above makes
        // the item list longer than 3.
        room.slotStates = new int[] {-5, 3, 500, 0, -1, -2, 2, 1};
        room.show();
        assertArrayEquals(new int[] {-2, 3, -2, 0, -2, -2, 2, 1}, room.slotStates);
    }
}
