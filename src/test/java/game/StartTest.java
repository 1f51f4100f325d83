package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import tuat.StatB2;

class StartTest {
    @Test
    void logsInAndTheServersMessagesShapeTheMainScreen() throws Exception {
        Play.login("alice");
        assertEquals("alice", TerrainMidlet.myInfo.name);
        assertEquals(MainScreen.instance, GameCanvas.cScreen);
        Play.until(() -> StatB2.clientFlags == 1 && MainScreen.instance.table != null && "Tin mới".equals(MainScreen.instance.table[6][2]));
        GameCanvas.frame();
        assertEquals(Arrays.asList("Vào phòng", "Cài đặt", "Lực bắn", "SĂN SỐ", "VÒNG QUAY"), Arrays.asList(MainScreen.instance.entries));
        assertEquals("Giải đấu tối nay", MainScreen.instance.table[6][3]);
        assertFalse(GameCanvas.field_34.visible, "the waiting dialog closes with the login answer");
    }

    @Test
    void anUnreachableServerIsToldInTheWindow() throws Exception {
        TerrainMidlet.port = 1;
        TerrainMidlet.start();
        assertTrue(GameCanvas.field_34.visible);
        assertTrue(GameCanvas.field_34.text.startsWith(Texts.cannotConnect() + "127.0.0.1:1"));
        GameScreen.clearInput();
        Play.tap(10, 10);
        assertFalse(GameCanvas.field_34.visible, "a plain dialog closes on a tap");
    }

    @Test
    void aRequestWithTheConnectionLostSaysThereIsNone() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            TerrainMidlet.port = server.getLocalPort();
            TerrainMidlet.start();
            server.accept().close();
        }
        Play.until(() -> Texts.connectionLost().equals(GameCanvas.field_34.text));
        Play.tap(10, 10);
        Play.tap(GameCanvas.hw, MainScreen.TOP + 5); // "Vào phòng"
        Play.key(5); // no number: any room
        assertEquals(Texts.noConnection(), GameCanvas.field_34.text);
        assertFalse(GameCanvas.field_34.waiting);
    }

    @Test
    void theCommandBarPerformsItsCommandsByTapAndKey() {
        int[] performed = new int[3];
        GameScreen screen = new GameScreen();
        screen.leftCommand = new MenuCommand("L", () -> performed[0]++);
        screen.centerCommand = new MenuCommand("C", () -> performed[1]++);
        screen.rightCommand = new MenuCommand("R", () -> performed[2]++);
        screen.show();
        GameCanvas.field_34.visible = false;
        Play.tap(5, GameCanvas.hieght - 5);
        Play.tap(GameCanvas.wdith - 5, GameCanvas.hieght - 5);
        Play.key(5);
        Play.tap(5, 5);
        assertEquals("[1, 1, 1]", Arrays.toString(performed));
        GameCanvas.sendDialog("x");
        Play.key(12);
        assertEquals(1, performed[0], "an open dialog takes the key instead of the screen");
    }

    @Test
    void aWaitingDialogStaysUntilTheServerAnswers() {
        GameCanvas.sendDialogWating(Texts.pleaseWait());
        Play.tap(10, 10);
        assertTrue(GameCanvas.field_34.visible);
        GameService.getInstance().handle(new Message(GameService.NOTICE, new byte[] {0, 2, 'o', 'k'}));
        assertEquals("ok", GameCanvas.field_34.text);
        assertFalse(GameCanvas.field_34.waiting);
    }

    @Test
    void thePopupMenuMovesAndChooses() {
        String[] chosen = new String[1];
        Vector items = new Vector();
        items.addElement(new MenuItem("a", () -> chosen[0] = "a"));
        items.addElement(new MenuItem("b", () -> chosen[0] = "b"));
        GameCanvas.field_34.visible = false;
        GameCanvas.menu.show(items, 0);
        Play.key(2);
        Play.key(5);
        assertEquals("b", chosen[0], "up from the first entry wraps to the last");
        assertFalse(GameCanvas.menu.visible);
    }

    @Test
    void theTextInputTakesTypedKeysAndDigitsOnlyWhenNumeric() {
        String[] got = new String[1];
        GameCanvas.fromInput.show("n", () -> got[0] = GameCanvas.fromInput.textField.getText(), () -> got[0] = "cancel", 1);
        for (char c : "4a2\b7".toCharArray()) {
            GameCanvas.fromInput.textField.keyPress(c);
        }
        Play.key(5);
        assertEquals("47", got[0]);
        assertEquals(null, GameCanvas.inputSystem);
    }
}
