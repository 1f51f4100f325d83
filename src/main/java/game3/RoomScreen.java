/*
 * Runs the pre-game room screen: it keeps a list of PlayerInfo seats, tracks which seat id owns
 * the room and which seat is the local player, and draws seats, the map preview, money and an item
 * bar. Callers feed it through setRoomData, setCurrentSlot, swapPlayer, removePlayer and
 * showMessage, and all of these find seats by matching PlayerInfo.id. Each frame, update reads
 * touch and key input to move a cursor over an eight-cell item grid, tick picks which SoftKey
 * objects fill the left, centre and right command positions, and paint renders everything. Static
 * fields hold room-wide data such as roomMode, selectedMap and the loaded map images, and the
 * static accessors expose private state to the action classes.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public class RoomScreen extends GameScreen {

    /**
     * Anchor points for the eight seats, filled in the constructor. Even indexes sit on the left
     * edge and odd indexes mirror them on the right, and paint relies on this to pick each seat's
     * facing and name font.
     */
    public int slotX[] = new int[8];
    public int slotY[] = new int[8];
    /**
     * Position in players of the local player's seat. It stays -1 until setRoomData or swapPlayer
     * finds it, and tick reads players.elementAt(myIndex).
     */
    private int myIndex = -1;
    /**
     * Selected cell in the eight-cell item grid, kept between 0 and 7 by the key handling and set
     * directly by touches in update.
     */
    private int cursor;
    /**
     * Frames left before the unready button may take the centre command; tick counts it down and
     * stops at zero.
     */
    public int countdown;
    /**
     * While true the item dialog owns input: update forwards to dialog, cursor moves are ignored,
     * the bars show no highlight, and tick puts closeButton on the right.
     */
    private boolean dragging;
    /**
     * Set by a touch near the small item bar; it makes paint show the large item grid and lets
     * update take touches on that grid.
     */
    private boolean chatOpen;
    private boolean pendingAction;
    /**
     * Top-left of the small item bar near the bottom right, derived from ItemBar.columns; it is
     * also the origin of the touch area that opens the large grid.
     */
    private int panelX = 0;
    private int panelY = 0;
    private int centerY = 0;
    /**
     * Origin of the large item grid, 68 pixels left of and 40 pixels above screen centre; update
     * maps touches onto 40-pixel cells measured from this point.
     */
    private int centerX = 0;
    private SoftKey menuButton, chatButton, readyButton, startButton;
    private SoftKey teamButton, cancelButton, swapButton, kickButton;
    private SoftKey inviteButton, leaveButton, confirmButton, chooseButton, backButton, closeButton;
    public static RoomScreen instance;
    public static byte roomMode;
    /**
     * Seat list indexed by seat position. When roomMode is not 7, paint reads exactly eight
     * entries, and an entry whose id is -1 is an empty seat that is skipped.
     */
    public Vector players = new Vector();
    public Vector playerNames = new Vector();
    public static byte playerLevel;
    public int roomNumber;
    public static byte selectedMap = 0;
    public static byte[] levelIndexes;
    public static ItemPicker dialog;
    /**
     * PlayerInfo.id of the room owner. Seats with this id draw the owner label instead of the
     * ready mark, and tick compares it with the local id to choose the owner's buttons.
     */
    public int currentSlot;
    /**
     * Per-cell item states passed to ItemBar.draw; onEnter replaces the array with whatever
     * Items.validate returns.
     */
    public int slotStates[] = new int[8];
    public static ChatBox chatPanel;
    /**
     * Set to 30 by resetTimer and lowered by one each tick until it reaches zero.
     */
    private int timer = 0;
    public static final String[] characterNames
            = {
                "GUNNER", "MISS 6", "ELECTICIAN",
                "KING KONG", "ROCKETER", "GRANOS", "CHICKY",
                "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"
            };

    public static Image overlayImage;
    public static Image frameImage;
    public static Image[] extraFrames;
    /**
     * Copies the first five entries of CommonImages.characterIconFrames when the class loads, so
     * CommonImages must already hold them at that point.
     */
    public static Image[] iconFrames = new Image[5];
    static {
        iconFrames[0] = CommonImages.characterIconFrames[0];
        iconFrames[1] = CommonImages.characterIconFrames[1];
        iconFrames[2] = CommonImages.characterIconFrames[2];
        iconFrames[3] = CommonImages.characterIconFrames[3];
        iconFrames[4] = CommonImages.characterIconFrames[4];
    }
    /**
     * Sheet of 12-pixel cells that drawIconFrame cuts by frame index.
     */
    private static Image iconSheet = CommonImages.iconSprite;
    public static Image background = CommonImages.background;
    /**
     * paint indexes this with a position derived from selectedMap to choose the character it shows
     * in roomMode 5.
     */
    public static byte[] levelOrder;
    private static Image menuSheet = MenuImages.sprite;
    public static Image fallbackMap;
    public static Image[] mapImages;
    public static Image mapFrame;
    private static Image tileLine;
    public static Image chatIcon;

    static {
        // The images load in order, and any exception is swallowed, so the image that fails and
        // every one after it stays null.
        try {
            fallbackMap = Image.createImage("/randomMap.png");
            tileLine = Image.createImage("/map/line.png");
            chatIcon = Image.createImage("/iconChat.png");
        } catch (Exception e) {
        }
    }

    public RoomScreen() {
        super();

        // Player slot positions
        slotX[0] = 24;
        // Rows sit 128 and 80 pixels above the bottom edge, and columns sit 24 and 62 pixels in
        // from each side, giving four seats per side.
        slotY[0] = GameCanvas.height - 128;
        slotX[1] = GameCanvas.width - 24;
        slotY[1] = GameCanvas.height - 128;
        slotX[2] = 62;
        slotY[2] = GameCanvas.height - 80;
        slotX[3] = GameCanvas.width - 62;
        slotY[3] = GameCanvas.height - 80;
        slotX[4] = 62;
        slotY[4] = GameCanvas.height - 128;
        slotX[5] = GameCanvas.width - 62;
        slotY[5] = GameCanvas.height - 128;
        slotX[6] = 24;
        slotY[6] = GameCanvas.height - 80;
        slotX[7] = GameCanvas.width - 24;
        slotY[7] = GameCanvas.height - 80;

        // Gives the item bar its default states before any room data arrives.
        resetSlotStates();

        // With ItemBar.columns of 4, the bar starts 4*18+5 = 77 pixels from the right edge.
        // Vertically it sits 42 pixels above the command bar, then moves down by 5.
        panelX = GameCanvas.width - (ItemBar.columns * 18 + 5);
        panelY = GameCanvas.height - (GameScreen.commandBarHeight + 42) + 5;
        centerX = GameCanvas.width / 2 - 68;
        centerY = GameCanvas.height / 2 - 40;

        // Chat input panel
        chatPanel = new ChatBox();
        chatPanel.x = 2;
        // One text line plus 25 pixels above the bottom, or plus 45 on touch screens.
        chatPanel.y = GameCanvas.height - lineHeight - 25;
        if (GameCanvas.isTouch) {
            chatPanel.y = GameCanvas.height - lineHeight - 45;
        }
        chatPanel.width = GameCanvas.width - 4;
        chatPanel.height = lineHeight + 2;
        chatPanel.active = true;

        // Each button is built once here, and tick only reassigns which ones fill the command
        // positions. The action objects that take this screen reach its private state through the
        // static accessors below.
        menuButton = new SoftKey("Menu", new MenuAction(this));
        chatButton = new SoftKey("Chat", new ChatAction(this));
        readyButton = new SoftKey(Texts.readyLabel(), new ReadyAction());
        startButton = new SoftKey(Texts.startLabel(), new StartAction(this));
        cancelButton = new SoftKey(Texts.cancelLabel(), new CancelAction());
        kickButton = new SoftKey(Texts.kickLabel(), new KickAction());
        inviteButton = new SoftKey(Texts.inviteLabel(), new InviteAction(this));
        swapButton = new SoftKey(Texts.swapLabel(), new SwapAction(this));
        leaveButton = new SoftKey(Texts.leaveLabel(), new LeaveAction(this));
        confirmButton = new SoftKey(Texts.confirmLabel(), new ConfirmAction(this));
        teamButton = new SoftKey(Texts.teamLabel(), new TeamAction());
        chooseButton = new SoftKey(Texts.chooseLabel(), new ChooseAction(this));
        backButton = new SoftKey(Texts.backLabel(), new BackAction(this));
        closeButton = new SoftKey(Texts.confirmLabel(), new CloseAction(this));

        // Starting layout, which the first tick replaces.
        leftCommand = menuButton;
        rightCommand = leaveButton;
    }

    /**
     * Returns a fresh all-zero array with the same length as slotStates.
     */
    public static int[] newSlotStates() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Unpacks one image per map from the packed data, naming each entry by MapInfo.fileNames plus
     * .png, then the frame from khungmap.png; it also replaces MapData.instance. mapImages is
     * sized by MapInfo.count, so MapInfo must be filled before this call.
     */
    public static void loadMapImages(byte[] data) {
        MapData.instance = new MapData();
        mapImages = new Image[MapInfo.count];
        byte count = MapInfo.count;
        ImagePack pack = new ImagePack(data);

        for (int i = 0; i < MapInfo.count; ++i) {
            String fileName = MapInfo.fileNames[i];
            mapImages[i] = pack.getImage(MapInfo.fileNames[i] + ".png");
        }

        mapFrame = pack.getImage("khungmap.png");
    }

    /**
     * Static accessors that let the action classes read and change this screen's private fields.
     */
    static int getCurrentSlot(RoomScreen screen) {
        return screen.currentSlot;
    }

    static int getCursor(RoomScreen screen) {
        return screen.cursor;
    }

    static int getMyIndex(RoomScreen screen) {
        return screen.myIndex;
    }

    static SoftKey getKickButton(RoomScreen screen) {
        return screen.kickButton;
    }

    static SoftKey getTeamButton(RoomScreen screen) {
        return screen.teamButton;
    }

    static SoftKey getReadyButton(RoomScreen screen) {
        return screen.readyButton;
    }

    static SoftKey getCancelButton(RoomScreen screen) {
        return screen.cancelButton;
    }

    static SoftKey getStartButton(RoomScreen screen) {
        return screen.startButton;
    }

    static boolean isDragging(RoomScreen screen) {
        return screen.dragging;
    }

    static SoftKey getLeaveButton(RoomScreen screen) {
        return screen.leaveButton;
    }

    static int getTimer(RoomScreen screen) {
        return screen.timer;
    }

    static SoftKey getChooseButton(RoomScreen screen) {
        return screen.chooseButton;
    }

    /**
     * Restarts the 30-tick timer that tick counts down.
     */
    static void resetTimer(RoomScreen screen) {
        screen.timer = 30;
    }

    static void setDragging(RoomScreen screen, boolean value) {
        screen.dragging = value;
    }

    static void clearPendingAction(RoomScreen screen) {
        screen.pendingAction = false;
    }

    static void closeChat(RoomScreen screen) {
        screen.chatOpen = false;
    }

    static int getRoomNumber(RoomScreen screen) {
        return screen.roomNumber;
    }

    static boolean alwaysFalse(RoomScreen screen) {
        return false;
    }

    /**
     * Cuts a 12 by 12 cell from iconSheet starting at y frame*12, so frame 2 reads from y 24. Any
     * exception thrown while drawing is swallowed and nothing appears.
     */
    public static void drawIconFrame(Graphics g, int frame, int x, int y, int anchor) {
        try {
            g.drawRegion(iconSheet, 0, frame * 12, 12, 12, 0, x, y, anchor);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Re-checks the item states each time the screen is entered.
        this.slotStates = Items.validate(this.slotStates);
        CharacterDrawer.animating = false;
        // Stops the CommonImages loader if one is still present when the room becomes active.
        if (CommonImages.loader != null) {
            CommonImages.stopLoader();
        }
    }

    /**
     * Marks every cell -2, then sets cells 0 and 1 to 0 and cells 2 and 3 to 1; these values go to
     * ItemBar.draw unchanged.
     */
    private void resetSlotStates() {
        int i;
        for (i = 0; i < this.slotStates.length; ++i) {
            this.slotStates[i] = -2;
        }

        this.slotStates[0] = 0;
        this.slotStates[1] = 0;
        this.slotStates[2] = 1;
        this.slotStates[3] = 1;
    }

    /**
     * Replaces the seat list before calling setCurrentSlot, so the owner's ready flag is set on
     * the new list. myIndex then becomes the first seat whose id matches the local player; if none
     * matches, myIndex keeps its previous value.
     */
    public void setRoomData(int slot, int number, Vector playerList) {
        this.roomNumber = number;
        this.players = playerList;
        this.setCurrentSlot(slot);

        for (int i = 0; i < playerList.size(); ++i) {
            if (((PlayerInfo) playerList.elementAt(i)).id == TerrainMidlet.myInfo.id) {
                this.myIndex = i;
                return;
            }
        }

    }

    /**
     * Changing the number clears every seat's ready flag, the owner's included.
     */
    public void setRoomNumber(int number) {
        this.roomNumber = number;

        int i;
        for (i = 0; i < this.players.size(); ++i) {
            ((PlayerInfo) this.players.elementAt(i)).ready = false;
        }

    }

    /**
     * Marks the new owner's seat ready but leaves every other flag alone, so a previous owner
     * keeps ready set; markCurrentSlot is the variant that clears the others.
     */
    public void setCurrentSlot(int slot) {
        this.currentSlot = slot;

        for (int i = 0; i < this.players.size(); ++i) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            if (player.id == this.currentSlot) {
                player.ready = true;
            }
        }

    }

    /**
     * Only seats whose id equals currentSlot end up ready; if no seat matches, every flag ends
     * false.
     */
    public void markCurrentSlot() {
        for (int i = 0; i < this.players.size(); ++i) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            if (player.id == this.currentSlot) {
                player.ready = true;
            } else {
                player.ready = false;
            }
        }

    }

    /**
     * Returns the name of the first seat with this id, or an empty string when none matches.
     */
    public String getNameBySlot(int id) {
        for (int i = 0; i < this.players.size(); ++i) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            if (player.id == id) {
                return player.name;
            }
        }

        return "";
    }

    /**
     * Empties seats in place by setting id to -1 and clearing ready, so the list keeps its length
     * and seat positions, and paint skips these seats.
     */
    public void removePlayer(int id) {
        for (int i = 0; i < this.players.size(); ++i) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            if (player.id == id) {
                player.id = -1;
                player.ready = false;
            }
        }
    }

    /**
     * Linear search by PlayerInfo.id that returns the seat position, or -1 when no seat has that
     * id.
     */
    private int indexOfSlot(int id) {
        for (int i = 0; i < this.players.size(); ++i) {
            if (((PlayerInfo) this.players.elementAt(i)).id == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Moves the seat holding this id to position target, overwriting whatever was there, and puts
     * a new PlayerInfo in the vacated position. When the moved player is the local one, myIndex
     * follows it.
     */
    public void swapPlayer(int id, byte target) {
        int index = this.indexOfSlot(id);
        this.players.setElementAt(this.players.elementAt(index), target);
        this.players.setElementAt(new PlayerInfo(), index);
        if (id == TerrainMidlet.myInfo.id) {
            this.myIndex = target;
        }

    }

    /**
     * Places the popup 35 pixels above the sender's seat, found by id, with a lifetime value of
     * 90. A sender with no seat gets none.
     */
    public void showMessage(int id, String msg) {
        int index = this.indexOfSlot(id);
        if (index < 0) {
            return;
        }
        Popup popup = new Popup();
        byte liveTime = 90;
        int x = this.slotX[index];
        int y = this.slotY[index] - 35;
        popup.show(liveTime, x, y, msg);
    }

    /**
     * Asks DataCache for every seat's resourceId, empty seats included.
     */
    public void notifyPlayers() {
        for (int i = 0; i < this.players.size(); ++i) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            DataCache.getInstance().request(player.resourceId);
        }

    }

    /**
     * Replaces the entry at index directly; myIndex is not updated.
     */
    public void setPlayer(int index, PlayerInfo player) {
        this.players.setElementAt(player, index);
    }

    /**
     * Returns a separate array, so callers can change it without touching the bar's states.
     */
    public int[] copySlotStates() {
        int length = this.slotStates.length;
        int[] copy = new int[length];

        for (int i = 0; i < length; ++i) {
            copy[i] = this.slotStates[i];
        }

        return copy;
    }

    /**
     * Key presses reach the chat box only while GameCanvas.inputSystem is null.
     */
    @Override
    public void onKey(int key) {
        if (GameCanvas.inputSystem == null) {
            chatPanel.keyPressed(key);
        }

    }

    @Override
    public void update() {
        int cell;
        // A touch near the small item bar opens the large grid. While the grid is open and no
        // dialog is showing, touches inside it select cells.
        if (GameCanvas.onClick) {
            if (GameCanvas.checkClick(panelX - 10, panelY - 10, 300, 50)) {
                chatOpen = true;
            }
            if (chatOpen && !dragging) {
                if (GameCanvas.checkClick(centerX - 30, centerY - 30, 180, 100)) {
                    // Grid of 4 columns, 40px per cell
                    cell = ((GameCanvas.yTouch - (centerY - 10)) / 40 << 2) + (GameCanvas.xTouch - (centerX - 10)) / 40;
                    // The cell is row*4 + column, counted from 10 pixels above and left of
                    // centerX, centerY; a touch 50 right and 50 below that point gives row 1,
                    // column 1, cell 5. The first touch on a cell only selects it, and touching
                    // the cell already selected runs the centre command.
                    if (cursor != cell) {
                        cursor = cell;
                    } else {
                        centerCommand.action.perform();
                    }
                }
            }

        }

        // The item dialog gets its own update only while it is showing.
        if (dragging) {
            dialog.update();
        }

        // Keys are checked in this order and at most one acts per frame: index 2 subtracts 4 (one
        // row up), 8 adds 4, 4 subtracts 1 and 6 adds 1. None of them act while the dialog is
        // showing.
        if (!GameCanvas.inputKey[2]) {
            if (!GameCanvas.inputKey[8]) {
                if (!GameCanvas.inputKey[4]) {
                    if (GameCanvas.inputKey[6]) {
                        if (!dragging) {
                            // Moving right past the end of either row returns to cell 0: from 3
                            // the count reaches 4 and resets, and from 7 it reaches 8 and resets.
                            if (++cursor % 4 == 0) {
                                cursor = 0;
                            }
                        }
                    }
                } else if (!dragging) {
                    // Moving left from cell 0 wraps to the last cell, 7.
                    if (--cursor < 0) {
                        cursor = 7;
                    }
                }
            } else if (!dragging) {
                // Moving down clamps at 7, so from cell 5 the cursor lands on 7, not 9.
                cursor += 4;
                if (cursor > 7) {
                    cursor = 7;
                }
            }
        } else if (!dragging) {
            // Moving up clamps at 0, so from cell 2 the cursor lands on 0.
            cursor -= 4;

            if (cursor < 0) {
                cursor = 0;
            }
        }
        // The 50-pixel square starting at x 30 is the spot where paint draws chatIcon on touch
        // screens.
        if (GameCanvas.onClick) {
            if (GameCanvas.checkClick(30, 0, 50, 50)) {
                chatPanel.open();
            }
        }
        // Input is cleared only after both this screen and the base screen have handled it.
        super.update();
        GameScreen.resetInput();
    }

    @Override
    public void paint(Graphics g) {
        try {
            int i, x, y;

            // Layers from back to front: backdrop and scenery, floor bands, seats, room and map
            // information, the player's own stats and item bar, the large grid and dialog, then
            // chat and the base screen.
            Background.paint(g);

            // --- Background ---
            for (i = 0; i < GameCanvas.width; i += 32) {
                // Repeats the background image every 32 pixels across the width, 111 pixels above
                // the bottom.
                g.drawImage(background, i, GameCanvas.height - 111, 0);
            }

            Scenery.paint(g);

            if (GameCanvas.isTouch) {
                g.translate(0, -15);
                g.translate(0, -5);
            }

            g.setColor(0xC5D6EE);
            g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);
            for (i = 0; i < GameCanvas.width / tileLine.getWidth(); i++) {
                g.drawRegion(tileLine, 0, 16, 33, 8, 0, (i + 1) * 33, GameCanvas.height - 96, 0);
            }

            g.fillRect(0, GameCanvas.height - 68, GameCanvas.width, 68);
            g.fillRect(0, GameCanvas.height - 108, 75, 45);
            g.fillRect(GameCanvas.width - 75, GameCanvas.height - 108, 75, 45);

            g.setColor(0x6A95BD);
            g.drawRect(-1, GameCanvas.height - 108, 76, 45);
            g.drawRect(GameCanvas.width - 76, GameCanvas.height - 108, 76, 45);
            g.setColor(0x2449);
            g.drawLine(76, GameCanvas.height - 108, 76, GameCanvas.height - 63);
            g.drawLine(GameCanvas.width - 77, GameCanvas.height - 108, GameCanvas.width - 77, GameCanvas.height - 63);
            for (i = 0; i < GameCanvas.width; i++) {
                g.drawRegion(tileLine, 0, 16, 33, 8, 0, i * 33, GameCanvas.height - 68, 0);
            }
            g.setColor(0x6A95BD);
            g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);
            // Places two tileLine strips from each side at 116 pixels above the bottom, the right
            // ones with anchor 24, then a cap piece at x 66 on each side.
            for (i = 0; i < 2; i++) {
                g.drawRegion(tileLine, 0, 16, 33, 8, 0, i * 33, GameCanvas.height - 116, 0);
                g.drawRegion(tileLine, 0, 16, 33, 8, 0, GameCanvas.width - i * 33, GameCanvas.height - 116, 24);
            }
            g.drawRegion(tileLine, 0, 0, 33, 8, 0, 66, GameCanvas.height - 116, 0);
            g.drawRegion(tileLine, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 116, 24);
            g.translate(0, -g.getTranslateY());
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
            }
            // Seats are drawn only once a player list exists. Outside roomMode 7, exactly eight
            // entries are read, each at its own slot position.
            if (players.size() != 0) {
                if (roomMode != 7) {
                    for (i = 0; i < 8; i++) {
                        PlayerInfo player = (PlayerInfo) players.elementAt(i);
                        if (player.id == -1) {
                            continue;
                        }
                        // Odd seats are on the right, so their character moves 2 pixels left and
                        // uses angle 0, while even seats move 2 pixels right with angle 2. The
                        // character sits 8 pixels below the slot point in touch mode and 13 pixels
                        // otherwise.
                        boolean isRight = (i % 2 != 0);
                        byte faceFrame = player.character;
                        x = slotX[i] + (isRight ? -2 : 2);
                        y = slotY[i] + (GameCanvas.isTouch ? 8 : 13);
                        int angle = isRight ? 0 : 2;
                        CharacterDrawer.drawCharacter(g, faceFrame, 5, x, y, angle, player.equipment);

                        RankDraw.iconsRoom(g, player.id, slotX[i], slotY[i], player.badge);
                        Image badge = player.badge;

                        // Names then use teamOneFont for even seats and teamTwoFont for odd seats,
                        // except that roomMode 5 puts every name in teamTwoFont.
                        drawIconFrame(g, player.iconIndex, slotX[i], slotY[i] - 21, 3);

                        (roomMode != 5 && i % 2 == 0 ? GameFont.teamOneFont : GameFont.teamTwoFont)
                                .rkName(g, player.name, slotX[i], slotY[i] + 15, 2);
                        // The owner's seat shows the owner label instead of ok; other ready seats
                        // show ok 40 pixels above the slot point.
                        if (player.ready && player.id != currentSlot) {
                            GameFont.labelFont.rkName(g, "ok", slotX[i], slotY[i] - 40, 2);
                        }
                        if (player.id == currentSlot) {
                            GameFont.labelFont.rkName(g, Texts.ownerLabel(), slotX[i], slotY[i] - 40, 2);
                        }
                    }
                } else {
                    // In roomMode 7 every seat in the list is drawn at slot 0's position, so later
                    // seats are painted over earlier ones.
                    for (i = 0; i < players.size(); i++) {
                        PlayerInfo player = (PlayerInfo) players.elementAt(i);
                        if (player.id == -1) {
                            continue;
                        }
                        boolean isRight = (i % 2 != 0);
                        byte faceFrame = player.character;
                        x = slotX[0] + (isRight ? -2 : 2);
                        y = slotY[0] + (GameCanvas.isTouch ? 8 : 13);
                        int angle = isRight ? 0 : 2;
                        CharacterDrawer.drawCharacter(g, faceFrame, 5, x, y, angle, player.equipment);

                        RankDraw.iconsRoom(g, player.id, slotX[0], slotY[0], player.badge);
                        Image badge = player.badge;

                        drawIconFrame(g, player.iconIndex, slotX[0], slotY[0] - 21, 3);

                        (i % 2 != 0 ? GameFont.teamTwoFont : GameFont.teamOneFont)
                                .rkName(g, player.name, slotX[0], slotY[0] + 15, 2);
                        if (player.ready && player.id != currentSlot) {
                            GameFont.labelFont.rkName(g, "ok", slotX[0], slotY[0] - 40, 2);
                        }
                        if (player.id == currentSlot) {
                            GameFont.labelFont.rkName(g, Texts.ownerLabel(), slotX[0], slotY[0] - 40, 2);
                        }
                    }
                }
            }
            // On screens taller than 220 in roomMode 5, a character is chosen through levelOrder:
            // with 10 levelIndexes, 12 maps and selectedMap 5, mapIndex is 10 - 7 = 3. Its frame
            // is 1 for six ticks out of every ten and 0 otherwise, and any exception from the
            // lookup is swallowed.
            try {
                if (GameCanvas.height > 220) {
                    if (roomMode == 5) {
                        int mapIndex = levelIndexes.length - (MapInfo.count - selectedMap);
                        CharacterDrawer.drawCharacter(g, levelOrder[mapIndex], GameCanvas.gameTick % 10 <= 5 ? 1 : 0,
                                GameCanvas.width / 2, GameCanvas.height - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                    }
                }
            } catch (Exception e) {
            }
            g.translate(0, -g.getTranslateY());
            // Header layout by screen size: under 300 high and at most 300 wide it is three
            // centred text lines, and under 300 high but wider it adds the map preview. Taller
            // screens put the text lower down and draw the preview in a later block.
            if (GameCanvas.height < 300) {
                if (GameCanvas.width <= 300) {
                    GameFont.labelFont.rkName(g, "" + Texts.levelLabel() + ": " + playerLevel, GameCanvas.hw, 10, 2);
                    GameFont.labelFont.rkName(g, RoomInfo.roomName, GameCanvas.hw, 25, 2);
                    GameFont.labelFont.rkName(g, "" + (selectedMap + 1) + ". " + MapInfo.names[selectedMap],
                            GameCanvas.hw, 40, 2);
                } else {
                    g.setColor(0xffffff);
                    g.fillRect(GameCanvas.hw - 88, 13, 76, 46);
                    try {
                        GameFont.labelFont.rkName(g, "" + Texts.levelLabel() + ": " + playerLevel,
                                GameCanvas.hw, 12, 0);
                        GameFont.labelFont.rkName(g, RoomInfo.roomName,
                                GameCanvas.hw, 27, 0);
                        GameFont.labelFont.rkName(g,
                                "" + (selectedMap + 1) + ". " + MapInfo.names[selectedMap],
                                GameCanvas.hw, 42, 0);
                        if (mapImages[selectedMap] != null) {
                            g.drawImage(mapImages[selectedMap],
                                    GameCanvas.hw - 50,
                                    36, 3);
                        }
                    } catch (Exception e) {
                        // When the map image lookup throws, fallbackMap is drawn instead; a null
                        // entry just leaves the frame empty.
                        g.drawImage(fallbackMap, GameCanvas.hw - 50,
                                36, 3);
                    }
                    g.drawImage(mapFrame, GameCanvas.hw - 50, 36, 3);
                    // A roomNumber of 0 hides the amount line, which otherwise shows with the
                    // currency suffix.
                    if (roomNumber != 0) {
                        GameFont.labelFont.rkName(g, "" + roomNumber + Texts.currencySuffix(),
                                GameCanvas.width / 2, 65, 3);
                    }
                }
                if (GameCanvas.width < 200) {
                    if (roomNumber != 0) {
                        GameFont.labelFont.rkName(g, "" + roomNumber + Texts.currencySuffix(),
                                GameCanvas.width / 2, 60, 3);
                    }
                }
            } else {
                GameFont.labelFont.rkName(g, "" + Texts.levelLabel() + ": " + playerLevel,
                        GameCanvas.hw, 85, 2);
                GameFont.labelFont.rkName(g, RoomInfo.roomName,
                        GameCanvas.hw, 100, 2);
                if (roomNumber != 0) {
                    GameFont.labelFont.rkName(g, "" + roomNumber + Texts.currencySuffix(),
                            GameCanvas.width / 2, 120, 3);
                }
            }

            // The local player's level, money and experience bar sit above the command bar; gold
            // is added only on screens wider than 200.
            PlayerInfo myInfo = TerrainMidlet.myInfo;
            String moneyText = myInfo.money + "" + Texts.currencySuffix();
            GameFont.infoFont.rkName(g,
                    "Lvl " + myInfo.level + "  " + moneyText, 6, GameCanvas.height - GameScreen.commandBarHeight - 35, 0);

            ExpBar.draw(g, 5, GameCanvas.height - GameScreen.commandBarHeight - 20);

            if (GameCanvas.width > 200) {
                // Gold is centred halfway between x 105 and the item bar; with panelX 243 that
                // gives 105 + 69 = 174.
                int coinX = (panelX - 105) / 2 + 105;
                g.drawImage(GameScreen.coinIcon, coinX, GameCanvas.height - GameScreen.commandBarHeight - 26, 3);
                GameFont.labelFont.rkName(g, String.valueOf(myInfo.gold), coinX,
                        GameCanvas.height - GameScreen.commandBarHeight - 17, 3);
            }

            drawSideIcons(g, panelX, panelY);

            // Taller screens show the map preview centred at the top. A lookup that throws shows
            // fallbackMap with a placeholder name, while a null image shows neither picture nor
            // name.
            if (GameCanvas.height > 300) {
                int boxX = GameCanvas.hw - 38;
                int boxW = 76;
                g.setColor(0xffffff);
                g.fillRect(boxX, 13, boxW, 46);
                try {
                    if (mapImages[selectedMap] != null) {
                        g.drawImage(mapImages[selectedMap],
                                GameCanvas.hw, 36, 3);
                        GameFont.labelFont.rkName(g,
                                "" + (selectedMap + 1) + ". " + MapInfo.names[selectedMap],
                                GameCanvas.hw, 70, 2);
                    }
                } catch (Exception e) {
                    g.drawImage(fallbackMap, GameCanvas.hw, 36, 3);
                    GameFont.labelFont.rkName(g, "Unknow",
                            GameCanvas.hw, 70, 2);
                }
                g.drawImage(mapFrame, GameCanvas.hw, 36, 3);
            }

            if (chatOpen) {
                drawPanelIcons(g, centerX, centerY);
            }
            // The item dialog is centred horizontally. Its frame starts 80 pixels above the middle
            // of the area above the command bar, and the selected item's name is drawn below the
            // dialog.
            if (dragging) {
                int dx = (GameCanvas.width - dialog.width) >> 1;
                int dy = (GameCanvas.height - GameScreen.commandBarHeight) / 2;
                GameScreen.drawFrame(g, dy - 80, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118,
                        Texts.itemsTitle());
                dialog.paint(dx, dy - 55, g, Items.getAll());
                GameFont.infoFont.rkName(g,
                        Items.get(dialog.selected).name,
                        GameCanvas.width / 2,
                        dy - 80 + (GameCanvas.isTouch ? 115 : 95),
                        3);
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

            // The chat box is drawn only while it holds text.
            if (!chatPanel.getText().equals("")) {
                chatPanel.paint(g);
            }
            if (GameCanvas.isTouch) {
                g.drawImage(chatIcon, 30, 10, 0);
            }

            super.paint(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tick() {
        int i;
        // Both countdowns stop at zero.
        if (this.countdown > 0) {
            --this.countdown;
        }

        if (this.timer > 0) {
            --this.timer;
        }

        // With an empty chat box the commands follow the room state; once text is typed, the
        // centre key becomes Chat and the right key becomes the chat box's send key.
        if (chatPanel.getText().equals("")) {
            leftCommand = menuButton;
            rightCommand = leaveButton;
            // The owner gets swapButton on the right. Other players get inviteButton, or
            // swapButton in roomMode 7, and inviteButton is relabelled unready when the local seat
            // is ready.
            if (currentSlot == TerrainMidlet.myInfo.id) {
                rightCommand = swapButton;
                rightCommand.label = Texts.swapLabel();
            } else {
                rightCommand = roomMode != 7 ? inviteButton : swapButton;
                inviteButton.label = Texts.inviteLabel();

                for (i = 0; i < this.players.size(); ++i) {
                    PlayerInfo info = (PlayerInfo) this.players.elementAt(i);
                    if (info.id == TerrainMidlet.myInfo.id && info.ready) {
                        inviteButton.label = Texts.unreadyLabel();
                        if (countdown == 0) {
                            centerCommand = inviteButton;
                        } else {
                            centerCommand = null;
                        }
                    }
                }
            }

            // When the local player is not the owner and their seat is ready, the centre command
            // is cleared; otherwise backButton takes it.
            if (currentSlot != TerrainMidlet.myInfo.id && ((PlayerInfo) this.players.elementAt(myIndex)).ready) {
                centerCommand = null;
            } else {
                centerCommand = backButton;
            }
            // While the dialog is showing, only closeButton stays, on the right. An open item grid
            // then takes priority, with back in the centre, confirm on the right and nothing on
            // the left.
            if (dragging) {
                rightCommand = null;
                leftCommand = null;
            }
            if (dragging) {
                rightCommand = closeButton;
            }
            if (chatOpen) {
                centerCommand = backButton;
                rightCommand = confirmButton;
                leftCommand = null;
            }
        } else {
            centerCommand = chatButton;
            rightCommand = chatPanel.sendKey;
        }

        // The chat box, dialog and scenery advance every tick whether visible or not, so dialog
        // must be set before the first tick.
        chatPanel.update();

        dialog.tick();
        Scenery.update();
    }

    /**
     * Writes value as text in teamTwoFont at the given point.
     */
    private static void drawNumber(Graphics g, int value, int x, int y) {
        GameFont.teamTwoFont.drawString(g, String.valueOf(value), x, y, 0);
    }

    /**
     * Passes -1 as the cursor while the dialog is showing, so no cell is highlighted. The loop
     * hits each of the last four indexes once, so with eight states the counts of items 12 to 15
     * land at x+9, x+27, x+45 and x+63, 28 pixels down.
     */
    private void drawSideIcons(Graphics g, int x, int y) {
        int cur = dragging ? -1 : this.cursor;
        ItemBar.draw(g, this.slotStates, cur, x, y, false, null);

        for (int i = 0; i < this.slotStates.length; i++) {
            if (i == this.slotStates.length - 1) {
                drawNumber(g, Items.get(15).count, x + 63, y + 28);
            }
            if (i == this.slotStates.length - 2) {
                drawNumber(g, Items.get(14).count, x + 45, y + 28);
            }
            if (i == this.slotStates.length - 3) {
                drawNumber(g, Items.get(13).count, x + 27, y + 28);
            }
            if (i == this.slotStates.length - 4) {
                drawNumber(g, Items.get(12).count, x + 9, y + 28);
            }
        }
    }

    /**
     * Large counterpart of drawSideIcons: a titled frame 40 pixels above centerY, the bar in its
     * expanded mode, and the same four counts at y+52 spaced 40 pixels apart, matching the
     * 40-pixel cells update uses for touches.
     */
    private void drawPanelIcons(Graphics g, int x, int y) {
        GameScreen.drawFrame(g, centerY - 40, 4, 120, Texts.itemsTitle());
        int cur = dragging ? -1 : this.cursor;
        ItemBar.draw(g, this.slotStates, cur, x, y, true, null);
        for (int i = 0; i < this.slotStates.length; i++) {
            if (i == this.slotStates.length - 1) {
                drawNumber(g, Items.get(15).count, x + 129, y + 52);
            }
            if (i == this.slotStates.length - 2) {
                drawNumber(g, Items.get(14).count, x + 89, y + 52);
            }
            if (i == this.slotStates.length - 3) {
                drawNumber(g, Items.get(13).count, x + 49, y + 52);
            }
            if (i == this.slotStates.length - 4) {
                drawNumber(g, Items.get(12).count, x + 9, y + 52);
            }
        }
    }

}
