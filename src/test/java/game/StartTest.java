/*
 * Tests client start-up against three servers. A good login fills the main screen from the
 * server's later messages, a port with no listener shows a connect error naming host and port, and
 * a connection the server closes at once makes a later room request answer that there is no
 * connection. TerrainMidlet.port is set before start, so each case reaches its own server.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import tuat.StatB2;

class StartTest {
    @Test
    void logsInAndTheServersMessagesShapeTheMainScreen() throws Exception {
        Play.login("alice");
        assertEquals("alice", TerrainMidlet.myInfo.name);
        assertEquals(MainScreen.instance, GameCanvas.currentScreen);
        // Waits for the flags value and row 6 of the main table, which arrive after the login
        // answer.
        Play.until(() -> StatB2.clientFlags == 1 && MainScreen.instance.table != null && "Tin mới".equals(MainScreen.instance.table[6][2]));
        GameCanvas.frame();
        assertEquals(Arrays.asList("Vào phòng", "Cài đặt", "Lực bắn", "SĂN SỐ", "VÒNG QUAY"), Arrays.asList(MainScreen.instance.entries));
        assertEquals("Giải đấu tối nay", MainScreen.instance.table[6][3]);
        assertFalse(GameCanvas.dialog.visible, "the waiting dialog closes with the login answer");
    }

    @Test
    void anUnreachableServerIsToldInTheWindow() throws Exception {
        // Nothing listens on port 1 here, so connecting fails.
        TerrainMidlet.port = 1;
        TerrainMidlet.start();
        assertTrue(GameCanvas.dialog.visible);
        assertTrue(GameCanvas.dialog.text.startsWith(Texts.cannotConnect() + "127.0.0.1:1"));
        // Key and touch state left over is cleared, so that only the tap below reaches the dialog.
        GameScreen.clearInput();
        Play.tap(10, 10);
        assertFalse(GameCanvas.dialog.visible, "a plain dialog closes on a tap");
    }

    @Test
    void aRequestWithTheConnectionLostSaysThereIsNone() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            TerrainMidlet.port = server.getLocalPort();
            TerrainMidlet.start();
            // The local server accepts the one connection and closes it straight away, so the
            // client sees the connection drop.
            server.accept().close();
        }
        Play.until(() -> Texts.connectionLost().equals(GameCanvas.dialog.text));
        Play.tap(10, 10);
        Play.tap(GameCanvas.hw, MainScreen.TOP + 5); // "Vào phòng"
        Play.key(5); // no number: any room
        assertEquals(Texts.noConnection(), GameCanvas.dialog.text);
        // The dialog is not left waiting for an answer.
        assertFalse(GameCanvas.dialog.waiting);
    }
}
