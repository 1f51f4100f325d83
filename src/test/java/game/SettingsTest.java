/*
 * Tests the settings screen's rank row and the shot-power prompt, reached from the main screen and
 * from the room menu. The first test points Prefs at a temp file, so toggling the rank row saves
 * its choice there. The power tests check how typed text becomes PowerInputAction.power1 and
 * power2, with 30 when the text is not a number, and that the prompt refuses without a room. Tests
 * reset static state such as the dialog's visibility and RoomScreen.instance themselves, since it
 * carries across tests.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tuat.RankDraw;

class SettingsTest {
    private final List<Peer> peers = new ArrayList<>();

    @AfterEach
    void leave() throws Exception {
        Play.leave(this.peers);
    }

    @Test
    void theRankIconRowIsToggledFromTheSettingsAndKeptByPrefs() throws Exception {
        // A temp file keeps the saved preference out of any other prefs file.
        Prefs.file = File.createTempFile("prefs", ".properties");
        GameCanvas.dialog.visible = false;
        MainScreen.instance.show();
        GameCanvas.frame();
        // One row below the first main-screen entry is the settings entry.
        Play.tap(GameCanvas.hw, MainScreen.TOP + MainScreen.ROW + 3);
        assertEquals(MainScreen.settings, GameCanvas.currentScreen);
        SettingsScreen settings = MainScreen.settings;
        Play.key(2);
        assertEquals(7, settings.row, "up from the first row goes to the rank row");
        assertTrue(RankDraw.rankOn());
        // Key 6 turns the rank row off, and the choice is written at once as 1 under rkrank.
        Play.key(6);
        assertFalse(RankDraw.rankOn());
        assertEquals(1, Prefs.readInt("rkrank"));
        assertEquals("Không hiện", settings.rowText(7)[1]);
        Play.key(8);
        Play.key(8);
        assertEquals(1, settings.row, "down from the rank row wraps to row 0, then on to row 1");
    }

    /** The shot power typed into the prompt of the room's menu. */
    static void power(String text) {
        // Opens the menu, goes up twice from the first entry to the power entry, opens its prompt
        // with key 5, sets the text and confirms with key 5.
        Play.key(12);
        Play.key(2);
        Play.key(2);
        Play.key(5);
        GameCanvas.inputDialog.textField.setText(text);
        Play.key(5);
    }

    @Test
    void theShotPowerPromptNeedsARoomSetsTheMatchsShotsAndFallsBackTo30() throws Exception {
        RoomScreen.instance = null;
        GameCanvas.dialog.visible = false;
        // choose(2) opens the power prompt, and confirming it with no room shows a refusal dialog.
        MainScreen.instance.choose(2);
        assertEquals(GameCanvas.inputDialog, GameCanvas.inputSystem);
        Play.key(5);
        assertEquals("Hãy vào phòng thi đấu để sử dụng tính năng này", GameCanvas.dialog.text);
        GameCanvas.dialog.visible = false;
        Peer host = new Peer("pw-host");
        this.peers.add(host);
        host.join(1);
        host.await(GameService.JOIN_ROOM);
        Play.enter("pw-shooter", 1);
        power("abc");
        // Non-numeric text falls back to 30.
        assertEquals(30, PowerInputAction.power1);
        power("45");
        // The client readies, the peer host starts and skips its own turn, so the client gets the
        // turn.
        GameService.getInstance().sendRegistration(true);
        host.await(GameService.READY);
        host.start();
        host.skip();
        Play.until(() -> GameCanvas.currentScreen == BattleScreen.instance && BattleScreen.instance.myTurn());
        Play.key(5);
        // Key 5 fires: -45 / 5 is integer -9, times cos 45 degrees gives a vx of about -6.364, so
        // the shot goes left.
        assertEquals(-45 / 5 * Math.cos(Math.toRadians(45)), BattleScreen.instance.shot.vx, 1e-4, "the shot flies left at the room's power");
    }

    @Test
    void gunTypes6And8GetTheSecondPowerPrompt() {
        // A bare room with the client in seat 0 is enough for the prompt to read the gun type.
        RoomScreen room = new RoomScreen();
        RoomScreen.instance = room;
        room.mySeat = 0;
        PlayerInfo me = new PlayerInfo();
        me.gunType = 6;
        room.players = new Vector();
        room.players.addElement(me);
        GameCanvas.dialog.visible = false;
        MainScreen.instance.choose(2);
        GameCanvas.inputDialog.textField.setText("abc");
        Play.key(5);
        assertEquals(30, PowerInputAction.power1);
        // After the first prompt a second, titled prompt opens for power2.
        assertEquals("Lực bắn 2", GameCanvas.inputDialog.title);
        GameCanvas.inputDialog.textField.setText("55");
        Play.key(5);
        assertEquals(55, PowerInputAction.power2);
        // With gun type 2 one prompt sets power1 and closes, leaving no input system.
        me.gunType = 2;
        MainScreen.instance.choose(2);
        GameCanvas.inputDialog.textField.setText("70");
        Play.key(5);
        assertEquals(70, PowerInputAction.power1);
        assertEquals(null, GameCanvas.inputSystem, "other gun types get one prompt");
        // Cleared so later tests do not see this hand-built room.
        RoomScreen.instance = null;
    }
}
