/*
 * Drives the client's room screen end to end against live Peer connections. Each test enters a
 * room through Play, adds peers that join the same room id, then presses keys, taps or performs
 * command actions and polls with Play.until until RoomScreen's state shows the server's answer.
 * host joins before the client and waits for the server's answer, while guest joins after and
 * waits until the client's own player list shows it. Static state such as TerrainMidlet.myInfo,
 * GameCanvas and RoomScreen.instance carries between tests, so tests set fields like money or the
 * bubble list themselves before asserting.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RoomTest {
    /**
     * Every Peer made through peer, in creation order; after each test the whole list goes to
     * Play.leave.
     */
    private final List<Peer> peers = new ArrayList<>();

    @BeforeAll
    static void font() {
        // The headless frame never runs GameCanvas.create, which loads the fonts; a chat bubble
        // wraps its text with the normal one.
        if (GameFont.normal == null) {
            // Only a missing font is replaced, so one set by an earlier test class is kept.
            GameFont.normal = new GameFont(0x1B2A4A, 1f);
        }
    }

    @AfterEach
    void leave() throws Exception {
        Play.leave(this.peers);
    }

    Peer peer(String name) throws Exception {
        // Opens a new peer connection and records it for cleanup; it joins no room here.
        Peer peer = new Peer(name);
        this.peers.add(peer);
        return peer;
    }

    /** A Peer that sits in the room before the client comes; it is the host. */
    Peer host(String name, int roomId) throws Exception {
        Peer peer = this.peer(name);
        peer.join(roomId);
        // Blocks until the server answers the join, so the room already holds this peer when the
        // test's client enters.
        peer.await(GameService.JOIN_ROOM);
        return peer;
    }

    /** A Peer that comes into the client's room. */
    Peer guest(String name, RoomScreen room) throws Exception {
        Peer peer = this.peer(name);
        peer.join(RoomScreen.roomId);
        // Polls the client's player list rather than the peer's stream, since what matters is that
        // the client has seen the arrival.
        Play.until(() -> room.getPlayerIndex(peer.id) >= 0);
        return peer;
    }

    static String chosen() {
        // The cast expects every entry of the open menu to be a MenuItem.
        return ((MenuItem) GameCanvas.menu.items.elementAt(GameCanvas.menu.selected)).label;
    }

    @Test
    void theRoomTypedInThePromptIsJoinedAndTwoPlayersThereSeeEachOther() throws Exception {
        Play.login("rm-seer");
        // A tap at the horizontal middle just below MainScreen.TOP hits the first main-screen
        // entry, which opens the room-number prompt.
        Play.tap(GameCanvas.hw, MainScreen.TOP + 5);
        GameCanvas.inputDialog.textField.keyPress('3');
        // Key 5 confirms the prompt with the typed room number 3.
        Play.key(5);
        Play.until(() -> RoomScreen.instance != null && GameCanvas.currentScreen == RoomScreen.instance);
        RoomScreen room = RoomScreen.instance;
        assertEquals(3, RoomScreen.roomId);
        assertEquals(1000, room.bet);
        Peer peer = this.guest("rm-seen", room);
        // The client came in alone, so it has seat 0 and the host id, and the peer takes the next
        // seat, 1.
        assertEquals(0, room.mySeat);
        assertEquals(TerrainMidlet.myInfo.id, room.hostId);
        assertEquals(1, room.getPlayerIndex(peer.id));
        assertEquals("rm-seen", room.getPlayerName(peer.id));
    }

    @Test
    void theWornItemsAndTheBodyAreDrawnInLayersFromTheLoadedSheets() throws Exception {
        RoomScreen room = Play.enter("rm-dresser", 1);
        Assets.load();
        byte type = TerrainMidlet.myInfo.gunType;
        List<String> drawn = new ArrayList<>();
        // A Graphics that records which sheet each drawRegion call reads, instead of drawing, and
        // checks each source rectangle lies inside that sheet.
        Graphics g = new Graphics(null, null) {
            @Override
            public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
                assertTrue(w > 0 && h > 0 && sx >= 0 && sy >= 0 && sx + w <= img.getWidth() && sy + h <= img.getHeight(), "a frame inside its sheet");
                // The category sheet for the gun type counts as the body, the normal equipment
                // sheet as an item, anything else as "?".
                drawn.add(img == GameResources.categoryImages[type] ? "body" : img == EquipSet.normalImages[type] ? "item" : "?");
            }
        };
        ((PlayerInfo) room.players.elementAt(room.mySeat)).equipment.draw(g, 0, 5, 100, 100);
        assertEquals("[item, item, body, item, item, item]", drawn.toString(), "slots 0 and 4, the base body, slots 1 to 3");
        // The catalogue's own items: group 3 holds two, so an id it lacks is looked up past them.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> EquipSet.findItem(type, (byte) 3, 9)));
        GearItem helmet = EquipSet.findItem(type, (byte) 0, 1);
        // currentStats holds five values; the flat 20 and 5 come out unchanged since each is
        // raised by 0 percent.
        assertEquals("[20, 0, 5, 0, 0]", Arrays.toString(helmet.currentStats), "flat 20 and 5, each plus 0 percent");
    }

    @Test
    void readyNeedsTheBetAndIgnoresPressesDuringItsCooldown() throws Exception {
        this.host("rm-purse-host", 3);
        RoomScreen room = Play.enter("rm-purse", 3);
        int me = TerrainMidlet.myInfo.id;
        // One below the 1000 bet, so the first Ready press is refused with the money dialog and no
        // cooldown starts.
        TerrainMidlet.myInfo.money = 999;
        Play.key(13); // the right command: Ready
        assertEquals(Texts.notEnoughMoney(), GameCanvas.dialog.text);
        assertEquals(0, room.readyCooldown);
        // A tap anywhere closes that dialog before the next press.
        Play.tap(10, 10);
        TerrainMidlet.myInfo.money = 1000;
        Play.key(13);
        // An accepted press sets readyCooldown to 30 at once, before the server answers.
        assertEquals(30, room.readyCooldown);
        Play.until(() -> Play.ready(room, me));
        // This press lands while readyCooldown is still above zero; once it reaches 0 the client
        // must still be ready, which shows the press had no effect.
        Play.key(13); // during the cooldown
        Play.until(() -> room.readyCooldown == 0);
        assertTrue(Play.ready(room, me), "a press during the cooldown is ignored");
        // With no money the press still goes through, because it takes the client out of ready.
        TerrainMidlet.myInfo.money = 0;
        Play.key(13);
        Play.until(() -> !Play.ready(room, me)); // leaving ready needs no money
    }

    @Test
    void aChatLineShowsInABubbleAboveItsSender() throws Exception {
        RoomScreen room = Play.enter("rm-talker", 1);
        Peer peer = this.guest("rm-listener", room);
        // The bubble list is static, so bubbles left by earlier tests would shift the indices
        // checked below.
        ChatBubble.shown.removeAllElements();
        for (char c : "hello".toCharArray()) {
            // Typed characters go to the room screen's chat box.
            GameCanvas.currentScreen.keyPress(c);
        }
        Play.key(5); // the center command sends the chat box
        DataInputStream chat = peer.await(GameService.CHAT);
        // The relayed chat carries the sender's id as an int, then the text as a UTF string.
        assertEquals(TerrainMidlet.myInfo.id, chat.readInt());
        assertEquals("hello", chat.readUTF());
        peer.chat("hi there");
        // Two bubbles: the client's own line first, then the peer's.
        Play.until(() -> ChatBubble.shown.size() == 2);
        int[] seats = {room.mySeat, room.getPlayerIndex(peer.id)};
        String[] texts = {"hello", "hi there"};
        for (int i = 0; i < 2; i++) {
            ChatBubble bubble = (ChatBubble) ChatBubble.shown.elementAt(i);
            // Each bubble sits at its sender's seat x and 35 pixels above that seat's y.
            assertEquals(room.slotX[seats[i]], bubble.x);
            assertEquals(room.slotY[seats[i]] - 35, bubble.y);
            // The text may be wrapped into several lines, so they are joined with spaces before
            // comparing.
            assertEquals(texts[i], String.join(" ", bubble.lines));
        }
    }

    @Test
    void theHostKicksAPlayerThroughTheMenu() throws Exception {
        RoomScreen room = Play.enter("rm-kicker", 4);
        Peer peer = this.guest("rm-kicked", room);
        // Key 12 opens the menu and key 8 moves down one entry to kick.
        Play.key(12); // Menu
        Play.key(8);
        assertEquals(Texts.kick(), chosen());
        // Key 5 opens the list of players that can be kicked.
        Play.key(5);
        assertEquals("rm-kicked", chosen());
        assertEquals(1, GameCanvas.menu.items.size(), "the host is not on the list");
        // Key 5 on the only entry kicks the guest.
        Play.key(5);
        // The kicked peer reads its own id back in the leave message, and then the client drops it
        // from the seat list.
        assertEquals(peer.id, peer.await(GameService.LEAVE_ROOM).readInt());
        Play.until(() -> room.getPlayerIndex(peer.id) < 0);
    }

    @Test
    void aReadyGuestCanNeitherStartNorKickAndAKickedGuestLandsOnTheMainScreen() throws Exception {
        Peer host = this.host("rm-boss", 5);
        RoomScreen room = Play.enter("rm-guest", 5);
        int me = TerrainMidlet.myInfo.id;
        // The client is a guest here and asks the server for ready directly rather than through
        // the key.
        GameService.getInstance().sendRegistration(true);
        Play.until(() -> Play.ready(room, me));
        // The confirm command's action is performed directly, as if pressed.
        RoomScreen.getConfirmCommand(room).action.perform();
        assertEquals(Texts.onlyHostCanStart(), GameCanvas.dialog.text);
        assertSame(room, GameCanvas.currentScreen, "refused on the spot, no request");
        Play.tap(10, 10);
        // Kick is refused the same way, and the menu stays closed.
        RoomScreen.getKickCommand(room).action.perform();
        assertEquals(Texts.onlyHostCanKick(), GameCanvas.dialog.text);
        assertFalse(GameCanvas.menu.visible);
        Play.tap(10, 10);
        // After the host kicks the client, the room instance is cleared, the main screen is
        // current and a dialog shows the kick text.
        host.kick(me);
        Play.until(() -> GameCanvas.currentScreen == MainScreen.instance);
        assertNull(RoomScreen.instance);
        assertTrue(GameCanvas.dialog.visible);
        assertEquals("Bạn bị chủ phòng đuổi", GameCanvas.dialog.text);
    }

    @Test
    void theHostsConfirmStartsTheMatch() throws Exception {
        RoomScreen room = Play.enter("rm-starter", 5);
        Peer peer = this.guest("rm-starter-mate", room);
        // The guest must be ready before the host's confirm sends the start, which the peer sees
        // as START.
        peer.ready(true);
        Play.until(() -> Play.ready(room, peer.id));
        // The old BattleScreen is kept so that the wait below can tell a new one from a leftover.
        BattleScreen before = BattleScreen.instance;
        RoomScreen.getConfirmCommand(room).action.perform();
        peer.await(GameService.START);
        Play.until(() -> BattleScreen.instance != before && GameCanvas.currentScreen == BattleScreen.instance);
        // Two players: the hosting client and the one guest.
        assertEquals(2, Battle.players.length);
    }

    @Test
    void leavingReturnsToTheMainScreenAndThePeerSeesIt() throws Exception {
        Peer peer = this.host("rm-stayer", 1);
        Play.enter("rm-leaver", 1);
        Play.key(12);
        // The peer hosts, so the client sees the guest's menu; key 2 from the first entry wraps to
        // its last entry, leave.
        Play.key(2);
        assertEquals(Texts.leave(), chosen(), "up from the menu's first entry wraps to its last");
        Play.key(5);
        // Leaving is applied locally at once: the main screen is current and the room instance is
        // null before the peer's notice is read.
        assertSame(MainScreen.instance, GameCanvas.currentScreen);
        assertNull(RoomScreen.instance);
        assertEquals(TerrainMidlet.myInfo.id, peer.await(GameService.LEAVE_ROOM).readInt());
    }

    @Test
    void theSlotKeysClampAndWrapAndTheItemMenuGridTakesTaps() throws Exception {
        RoomScreen room = Play.enter("rm-slots", 2);
        StringBuilder slots = new StringBuilder();
        // Keys 4, 6, 8 and 2 move left, right, down and up over eight slots laid out in two rows
        // of four.
        for (int key : new int[] {4, 6, 8, 8, 2, 6, 2}) {
            Play.key(key);
            slots.append(RoomScreen.getSelectedSlot(room));
        }
        // left 0 -> 7, right 7 -> 0, down 0 -> 4 -> 7 (clamped), up 7 -> 3, right 3 -> 0, up 0 -> 0
        assertEquals("7047300", slots.toString());
        Play.tap(GameCanvas.width - 40, GameCanvas.height - 55); // the item bar opens the item menu
        // The item menu's grid: two rows of four 40 px cells from here.
        int left = GameCanvas.width / 2 - 68, top = GameCanvas.height / 2 - 40;
        // 95 px below the grid top is past its two 40 px rows (80 px), so the selection stays at
        // 0.
        Play.tap(left + 20, top + 95);
        assertEquals(0, RoomScreen.getSelectedSlot(room), "a tap below the grid picks no slot");
        // Column 2, row 1, tapped at the cell's centre (2*40+20, 40+20): slot 4*1 + 2 = 6.
        Play.tap(left + 2 * 40 + 20, top + 40 + 20);
        assertEquals(6, RoomScreen.getSelectedSlot(room));
        // The first tap on a cell only selects it.
        assertFalse(RoomScreen.isLockedRoom(room));
        Play.tap(left + 2 * 40 + 20, top + 40 + 20);
        assertTrue(RoomScreen.isLockedRoom(room), "the second tap runs select, which opens the item picker");
    }

    @Test
    void aBetChangeClearsReadyAndALeavingHostLeavesTheStartCommand() throws Exception {
        Peer host = this.host("rm-old-host", 3);
        RoomScreen room = Play.enter("rm-heir", 3);
        int me = TerrainMidlet.myInfo.id;
        Peer other = this.guest("rm-bystander", room);
        other.ready(true);
        Play.until(() -> Play.ready(room, other.id));
        // A BET message fed straight to the handler, its payload the big-endian int 0x000001F4 =
        // 256 + 244 = 500.
        GameService.getInstance().handle(new Message(GameService.BET, new byte[] {0, 0, 1, (byte) 0xF4})); // 500
        assertEquals(500, room.bet);
        // The bet change drops the guest's ready.
        assertFalse(Play.ready(room, other.id));
        // One frame lets the room rebuild its commands; while the client is not host the right
        // command is joinCommand.
        Play.frame();
        assertSame(room.joinCommand, room.rightCommand);
        host.leave();
        // When the old host leaves, host passes to the client, which joined before the bystander.
        Play.until(() -> room.hostId == me);
        // After the next frame the right command is the start command, and the new host counts as
        // ready.
        Play.frame();
        assertSame(room.startCommand, room.rightCommand);
        assertEquals(Texts.start(), room.startCommand.label);
        assertTrue(Play.ready(room, me), "the new host is ready");
    }
}
