/*
 * Runs the room lobby before a match. It draws up to eight seated players, a header with room, map
 * and bet, the local player's level, money and gems, and an eight-slot item bar. It also turns
 * taps and arrow keys into item-slot selection and chat. Outside callers change the shared players
 * Vector and hostId through setRoom, setHost, setBet, movePlayer, removePlayer and showChat. Each
 * tick, update() reads that state, the chat text and the lockedRoom and itemMenuOpen flags to
 * choose the three soft commands, and paint() draws from the same state. The static block copies
 * images out of Assets and Backdrop, so those must be loaded before this class is first touched.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.DauGiaiUI;
import tuat.RankDraw;

/**
 * Extends GameScreen: update() reassigns the inherited leftCommand, centerCommand and
 * rightCommand, and updateKey and paint each call the GameScreen version near their end.
 */
public class RoomScreen extends GameScreen {

    public static RoomScreen instance;

    /**
     * One PlayerInfo per seat, indexed by seat number. Departed players stay in place with id -1,
     * so seat indices never shift. Outside mode 7, paint reads elements 0 to 7, so the Vector
     * needs at least eight entries.
     */
    public Vector players = new Vector();
    /**
     * Compared against PlayerInfo ids. setHost and refreshReady force the matching player's ready
     * flag to true.
     */
    public int hostId;
    public int bet;
    /**
     * Index into slotStates, 0 to 7. The arrow keys clamp it vertically. Moving right resets it to
     * 0 whenever the new value is a multiple of 4, so both 3 and 7 step to 0.
     */
    private int selectedSlot;
    public int[] slotX;
    public int[] slotY;
    /**
     * Seat index of the local player, or -1 until setRoom finds the local id in the players
     * Vector. movePlayer keeps it in step.
     */
    public int mySeat;
    /**
     * Eight item-slot states passed to ItemBar.draw. resetSlots seeds them, and show() passes them
     * through Items.validate each time the screen appears.
     */
    public int[] slotStates;
    public int readyCooldown;
    /**
     * While true, item selection is frozen: the highlight is drawn as -1, arrow keys and menu taps
     * are ignored, bottomPanel receives input and is drawn as a popup, and update swaps the soft
     * commands for a close button.
     */
    private boolean lockedRoom;
    private boolean unKey;
    /**
     * The four item fields are screen positions fixed in the constructor. The bar is anchored to
     * the bottom right and the menu to the screen centre.
     */
    private int itemMenuX;
    private int itemBarX;
    private int itemBarY;
    private int itemMenuY;
    public static byte roomId;
    /**
     * Mode 7 draws every player at seat 0's position and gives non-hosts the start command. Mode 5
     * adds a boss preview and draws every name in the plain font.
     */
    public static byte roomMode;
    /**
     * Only its length is read here, to turn mapIndex into an index into bossTypes.
     */
    public static byte[] bossMapIds;
    public static final String[] CHARACTER_NAMES = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
    /**
     * Zero-based index into mapImages and Maps.names. It is shown to the user as mapIndex + 1.
     */
    public static byte mapIndex = 0;
    public static Image[] mapImages;
    public static Image groundTile;
    public static Image mapFrame;
    private static Image badgeSheet;
    public static Image randomMapImage;
    private static Image frameImage;
    public static Image chatIcon;
    private static Image lineImage;
    public static Image backgroundImage;
    public static Image foregroundImage;
    /**
     * Static and not created here. update() calls bottomPanel.update() every tick, and it also
     * draws and takes input while lockedRoom is set.
     */
    public static ItemPanel bottomPanel;
    /**
     * Recreated by every constructor call. Whether its text is empty decides whether update offers
     * chat commands or room commands.
     */
    public static ChatInput chatInput;
    /**
     * Set by tapping near the item bar and cleared through closeItemMenu. While set, update gives
     * the soft keys to select and close.
     */
    private boolean itemMenuOpen;
    /**
     * Set to 30 by startCooldown and counted down once per update call. Other classes read it
     * through getCooldown.
     */
    private int cooldown;
    public Vector chatLines = new Vector();
    public MenuCommand menuCommand;
    private MenuCommand chatCommand;
    private MenuCommand inviteCommand;
    private MenuCommand kickCommand;
    private MenuCommand friendsCommand;
    private MenuCommand shopCommand;
    public MenuCommand joinCommand;
    public MenuCommand startCommand;
    public MenuCommand confirmCommand;
    private MenuCommand closeItemsCommand;
    private MenuCommand helpCommand;
    private MenuCommand leaveCommand;
    public MenuCommand selectCommand;
    private MenuCommand closePanelCommand;
    /**
     * Holds the first five entries of Assets.iconImages, copied in the static block.
     */
    public static Image[] smallIcons;
    public static Image[] extraIcons;
    /**
     * Indexed by the bossIndex computed in paint, which assumes one entry per boss map.
     */
    public static byte[] bossTypes;

    /**
     * Lays out the eight seats from the canvas size, seeds the slot states, places the item bar,
     * item menu and chat input, and builds every command. The initial left and right commands only
     * last until the first update() call replaces them.
     */
    public RoomScreen() {
        this.slotX = new int[8];
        this.slotY = new int[8];
        this.mySeat = -1;
        this.slotStates = new int[8];
        this.lockedRoom = false;
        this.unKey = false;
        this.itemBarX = 0;
        this.itemBarY = 0;
        this.itemMenuY = 0;
        this.itemMenuX = 0;
        this.cooldown = 0;
        // Even seats sit on the left edge (x 24 or 62) and odd seats on the right edge. Paint
        // relies on this parity to choose facing and team font. Seats use two rows, at height -
        // 128 and height - 80.
        this.slotX[0] = 24;
        this.slotY[0] = GameCanvas.height - 128;
        this.slotX[1] = GameCanvas.width - 24;
        this.slotY[1] = GameCanvas.height - 128;
        this.slotX[2] = 62;
        this.slotY[2] = GameCanvas.height - 80;
        this.slotX[3] = GameCanvas.width - 62;
        this.slotY[3] = GameCanvas.height - 80;
        this.slotX[4] = 62;
        this.slotY[4] = GameCanvas.height - 128;
        this.slotX[5] = GameCanvas.width - 62;
        this.slotY[5] = GameCanvas.height - 128;
        this.slotX[6] = 24;
        this.slotY[6] = GameCanvas.height - 80;
        this.slotX[7] = GameCanvas.width - 24;
        this.slotY[7] = GameCanvas.height - 80;
        // Runs after slotStates is allocated and before show() validates it.
        this.resetSlots();
        // Right-aligns the bar using an 18-pixel slot width plus a 5-pixel margin. For example,
        // with a 240-wide canvas and ItemBar.slotCount of 8 it gives 240 - 149 = 91.
        this.itemBarX = GameCanvas.width - (ItemBar.slotCount * 18 + 5);
        // Sits 42 pixels above the command bar, then 5 pixels lower.
        this.itemBarY = GameCanvas.height - (GameScreen.commandBarHeight + 42) + 5;
        // itemMenuX and itemMenuY are the top-left corner of the centered item menu. The touch grid
        // in updateKey is measured from these values.
        this.itemMenuX = GameCanvas.width / 2 - 68;
        this.itemMenuY = GameCanvas.height / 2 - 40;
        chatInput = new ChatInput();
        chatInput.x = 2;
        chatInput.y = GameCanvas.height - GameScreen.lineHeight - 25;
        // Touch screens raise the chat field by another 20 pixels so it stays above the taller
        // touch layout.
        if (GameCanvas.isTouch) {
            chatInput.y = GameCanvas.height - GameScreen.lineHeight - 45;
        }

        chatInput.width = GameCanvas.width - 4;
        chatInput.height = GameScreen.lineHeight + 2;
        chatInput.focused = true;
        this.menuCommand = new MenuCommand("Menu", new MenuAction(this));
        this.chatCommand = new MenuCommand("Chat", new ChatAction(this));
        this.inviteCommand = new MenuCommand(Texts.invite(), new InviteAction());
        this.kickCommand = new MenuCommand(Texts.kick(), new KickAction(this));
        this.friendsCommand = new MenuCommand(Texts.friends(), new FriendsAction());
        this.shopCommand = new MenuCommand(Texts.shop(), new ShopAction());
        this.joinCommand = new MenuCommand(Texts.ready(), new JoinAction(this));
        this.startCommand = new MenuCommand(Texts.start(), new StartAction(this));
        this.confirmCommand = new MenuCommand(Texts.confirm(), new ConfirmAction(this));
        this.closeItemsCommand = new MenuCommand(Texts.close(), new CloseItemsAction(this));
        this.helpCommand = new MenuCommand(Texts.help(), new HelpAction());
        this.leaveCommand = new MenuCommand(Texts.leave(), new LeaveAction(this));
        this.selectCommand = new MenuCommand(Texts.select(), new SelectAction(this));
        this.closePanelCommand = new MenuCommand(Texts.close(), new ClosePanelAction(this));
        this.leftCommand = this.menuCommand;
        this.rightCommand = this.confirmCommand;
    }

    /**
     * Linear search by id that returns the first matching seat, or -1. movePlayer and showChat use
     * the result directly as a seat index, so the id must be present.
     */
    private int indexOfPlayer(int id) {
        for (int index = 0; index < this.players.size(); ++index) {
            if (((PlayerInfo) this.players.elementAt(index)).id == id) {
                return index;
            }
        }

        return -1;
    }

    /**
     * This group of static helpers takes a screen argument and exposes private fields to other
     * classes in the package, such as the action objects built in the constructor.
     */
    static void resetUnKey(RoomScreen screen) {
        screen.unKey = false;
    }

    static MenuCommand getFriendsCommand(RoomScreen screen) {
        return screen.friendsCommand;
    }

    static MenuCommand getShopCommand(RoomScreen screen) {
        return screen.shopCommand;
    }

    static int getMySeat(RoomScreen screen) {
        return screen.mySeat;
    }

    static MenuCommand getInviteCommand(RoomScreen screen) {
        return screen.inviteCommand;
    }

    static MenuCommand getKickCommand(RoomScreen screen) {
        return screen.kickCommand;
    }

    static MenuCommand getHelpCommand(RoomScreen screen) {
        return screen.helpCommand;
    }

    /**
     * Returns a fresh array of eight zeros on every call, so callers may modify it.
     */
    public static int[] emptySlots() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    static MenuCommand getLeaveCommand(RoomScreen screen) {
        return screen.leaveCommand;
    }

    static MenuCommand getConfirmCommand(RoomScreen screen) {
        return screen.confirmCommand;
    }

    /**
     * Replaces MapManager.instance and reads one image per map from the pack, named
     * Maps.fileNames[i] + ".png", plus the frame image. paint expects this to have run and falls
     * back to randomMapImage when the lookup throws.
     */
    public static void loadMapImages(byte[] data) {
        MapManager.instance = new MapManager();
        mapImages = new Image[Maps.count];
        ImagePack pack = new ImagePack(data);

        for (int index = 0; index < Maps.count; ++index) {
            mapImages[index] = pack.getImage(Maps.fileNames[index] + ".png");
        }

        mapFrame = pack.getImage("khungmap.png");
    }

    static int getBet(RoomScreen screen) {
        return screen.bet;
    }

    /**
     * Draws the compact bar, then prints the counts of items 12 to 15. The loop hits each of the
     * last four indices once, so with eight slots each count is drawn exactly once, at offsets 9,
     * 27, 45 and 63, which are 18 pixels apart to match the slot width.
     */
    private void drawItemBar(Graphics g, int x, int y) {
        int selected;
        if (this.lockedRoom) {
            selected = -1;
        } else {
            selected = this.selectedSlot;
        }

        ItemBar.draw(g, this.slotStates, selected, x, y, false, null);

        for (int index = 0; index < this.slotStates.length; ++index) {
            if (index == this.slotStates.length - 1) {
                drawCount(g, Items.get(15).count, x + 63, y + 28);
            }

            if (index == this.slotStates.length - 2) {
                drawCount(g, Items.get(14).count, x + 45, y + 28);
            }

            if (index == this.slotStates.length - 3) {
                drawCount(g, Items.get(13).count, x + 27, y + 28);
            }

            if (index == this.slotStates.length - 4) {
                drawCount(g, Items.get(12).count, x + 9, y + 28);
            }
        }
    }

    /**
     * Draws the enlarged version inside a popup titled 40 pixels above the menu. The count offsets
     * 9, 49, 89 and 129 step by 40, the same cell size the touch grid in updateKey uses.
     */
    private void drawItemMenu(Graphics g, int x, int y) {
        GameScreen.drawPopup(g, this.itemMenuY - 40, 4, 120, Texts.itemsTitle());
        int selected;
        if (this.lockedRoom) {
            selected = -1;
        } else {
            selected = this.selectedSlot;
        }

        ItemBar.draw(g, this.slotStates, selected, x, y, true, null);

        for (int index = 0; index < this.slotStates.length; ++index) {
            if (index == this.slotStates.length - 1) {
                drawCount(g, Items.get(15).count, x + 129, y + 52);
            }

            if (index == this.slotStates.length - 2) {
                drawCount(g, Items.get(14).count, x + 89, y + 52);
            }

            if (index == this.slotStates.length - 3) {
                drawCount(g, Items.get(13).count, x + 49, y + 52);
            }

            if (index == this.slotStates.length - 4) {
                drawCount(g, Items.get(12).count, x + 9, y + 52);
            }
        }
    }

    private static void drawCount(Graphics g, int count, int x, int y) {
        GameFont.plainFont.drawString(g, String.valueOf(count), x, y, 0);
    }

    /**
     * badgeSheet is a vertical strip of 12 by 12 cells, so badge 3 is taken from rows 36 to 47.
     * Any exception, including a region past the sheet's bottom, is swallowed, and nothing is
     * drawn.
     */
    public static void drawBadge(Graphics g, int badge, int x, int y, int anchor) {
        try {
            g.drawRegion(badgeSheet, 0, badge * 12, 12, 12, 0, x, y, anchor);
        } catch (Exception e) {
        }

    }

    static int getHostId(RoomScreen screen) {
        return screen.hostId;
    }

    static void setLockedRoom(RoomScreen screen, boolean locked) {
        screen.lockedRoom = locked;
    }

    static int getCooldown(RoomScreen screen) {
        return screen.cooldown;
    }

    /**
     * Every slot starts at -2, and then the first four are overwritten with 0, 0, 1, 1.
     */
    private void resetSlots() {
        for (int index = 0; index < this.slotStates.length; ++index) {
            this.slotStates[index] = -2;
        }

        this.slotStates[0] = 0;
        this.slotStates[1] = 0;
        this.slotStates[2] = 1;
        this.slotStates[3] = 1;
    }

    /**
     * Gives 30 update() ticks before getCooldown returns 0 again.
     */
    static void startCooldown(RoomScreen screen) {
        screen.cooldown = 30;
    }

    static void closeItemMenu(RoomScreen screen) {
        screen.itemMenuOpen = false;
    }

    static int getSelectedSlot(RoomScreen screen) {
        return screen.selectedSlot;
    }

    static boolean isLockedRoom(RoomScreen screen) {
        return screen.lockedRoom;
    }

    /**
     * Always returns false, whatever the screen state.
     */
    static boolean isInputLocked(RoomScreen screen) {
        return false;
    }

    /**
     * Returns an empty string when no seat holds the id.
     */
    public String getPlayerName(int id) {
        for (int index = 0; index < this.players.size(); ++index) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(index);
            if (player.id == id) {
                return player.name;
            }
        }

        return "";
    }

    /**
     * Blanks every matching entry instead of removing it, so the seat indices of other players
     * stay put. paint skips blanked entries because their id is -1.
     */
    public void removePlayer(int id) {
        for (int index = 0; index < this.players.size(); ++index) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(index);
            if (player.id == id) {
                player.id = -1;
                player.ready = false;
            }
        }

    }

    /**
     * Clears ready on every player, including the host. The host only becomes ready again through
     * setHost or refreshReady.
     */
    public void setBet(int value) {
        this.bet = value;

        for (int index = 0; index < this.players.size(); ++index) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(index);
            player.ready = false;
        }

    }

    public int getPlayerIndex(int id) {
        return this.indexOfPlayer(id);
    }

    /**
     * Returns a copy, so callers cannot change the screen's slot states through it.
     */
    public int[] getSlotStates() {
        int[] copy = new int[this.slotStates.length];

        for (int index = 0; index < copy.length; ++index) {
            copy[index] = this.slotStates[index];
        }

        return copy;
    }

    /**
     * Sends one avatar request per Vector entry, blanked seats included.
     */
    public void requestAvatars() {
        for (int index = 0; index < this.players.size(); ++index) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(index);
            GameService.getInstance().requestAvatar(player.avatarId);
        }

    }

    /**
     * Marks the new host ready but leaves other players' ready flags unchanged.
     */
    public void setHost(int id) {
        this.hostId = id;

        for (int index = 0; index < this.players.size(); ++index) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(index);
            if (player.id == this.hostId) {
                player.ready = true;
            }
        }

    }

    /**
     * Stores the caller's Vector itself, so later changes made through that reference show up
     * here. players must be assigned before setHost, because setHost marks the host within it. If
     * the local id is not found, mySeat keeps its previous value.
     */
    public void setRoom(int host, int roomBet, Vector roomPlayers) {
        this.bet = roomBet;
        this.players = roomPlayers;
        this.setHost(host);

        for (int index = 0; index < roomPlayers.size(); ++index) {
            if (((PlayerInfo) roomPlayers.elementAt(index)).id == TerrainMidlet.myInfo.id) {
                this.mySeat = index;
                break;
            }
        }

    }

    /**
     * Resets the room to a state where only the host counts as ready.
     */
    public void refreshReady() {
        for (int index = 0; index < this.players.size(); ++index) {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(index);
            if (player.id == this.hostId) {
                player.ready = true;
            } else {
                player.ready = false;
            }
        }

    }

    /**
     * Re-validates the item slots on every show, turns off Gunner.active and unloads any data
     * still held in Assets.loadedData.
     */
    @Override
    public void show() {
        super.show();
        this.slotStates = Items.validate(this.slotStates);
        Gunner.active = false;
        if (Assets.loadedData != null) {
            Assets.unload();
        }
    }

    /**
     * Key presses go to the chat field only when no GameCanvas.inputSystem is active.
     */
    @Override
    public void keyPress(int key) {
        if (GameCanvas.inputSystem == null) {
            chatInput.keyPress(key);
        }

    }

    /**
     * The whole method is skipped for any call where DauGiaiUI.touchRoom() returns true. Otherwise
     * it handles taps, then one arrow key per call, because the key checks are chained with
     * else-if.
     */
    @Override
    public void updateKey() {
        if (!DauGiaiUI.touchRoom()) {
            if (GameCanvas.onClick) {
                // A generous 300 by 50 tap area around the item bar opens the item menu.
                if (GameCanvas.checkClick(this.itemBarX - 10, this.itemBarY - 10, 300, 50)) {
                    this.itemMenuOpen = true;
                }

                // Only the area that maps to the 4 x 2 cells: a tap right of or below it would give
                // column 4 or row 2, i.e. the wrong slot or one past 7 that select then writes to.
                if (this.itemMenuOpen && !this.lockedRoom && GameCanvas.checkClick(this.itemMenuX - 30, this.itemMenuY - 30, 180, 100)) {
                    // item menu is a grid of 4 columns, 40 pixels per cell
                    int slot = (GameCanvas.yTouch - (this.itemMenuY - 10)) / 40 * 4 + (GameCanvas.xTouch - (this.itemMenuX - 10)) / 40;
                    // For example, on a 240x320 screen the menu corner is (52, 120). A tap at
                    // (103, 155) gives row 45 / 40 = 1 and column 61 / 40 = 1, so slot 5. The
                    // first tap selects a cell, and a second tap on the same cell runs the current
                    // center command's action.
                    if (this.selectedSlot != slot) {
                        this.selectedSlot = slot;
                    } else {
                        this.centerCommand.action.perform();
                    }
                }
            }

            if (this.lockedRoom) {
                bottomPanel.handleInput();
            }

            // Index 2 moves up one row of four and clamps at 0, so from slot 2 it goes to 0
            // instead of wrapping. Index 8 moves down and clamps at 7.
            if (GameCanvas.inputKey[2]) {
                if (!this.lockedRoom) {
                    this.selectedSlot -= 4;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 0;
                    }
                }
            } else if (GameCanvas.inputKey[8]) {
                if (!this.lockedRoom) {
                    this.selectedSlot += 4;
                    if (this.selectedSlot > 7) {
                        this.selectedSlot = 7;
                    }
                }
            } else if (GameCanvas.inputKey[4]) {
                // Moving left wraps from 0 around to 7.
                if (!this.lockedRoom) {
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 7;
                    }
                }
            } else if (GameCanvas.inputKey[6] && !this.lockedRoom) {
                ++this.selectedSlot;
                if (this.selectedSlot % 4 == 0) {
                    this.selectedSlot = 0;
                }
            }

            // This tap area covers the chat icon that paint draws at (30, 10) on touch screens.
            if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
                chatInput.openKeyboard();
            }

            // Input flags are cleared after the base class handles them, so each press is acted on
            // in only one call.
            super.updateKey();
            GameScreen.clearInput();
        }
    }

    /**
     * Layers are drawn back to front: sky, ground, panels, players, boss, header, player info,
     * item bar, map preview, item menu, locked panel, chat, then the base class's command bar. An
     * exception anywhere in the try is printed and skips the rest of those layers.
     * DauGiaiUI.drawRoom sits outside the try, so it runs on every frame.
     */
    @Override
    public void paint(Graphics g) {
        try {
            Sky.paint(g);

            for (int x = 0; x < GameCanvas.width; x += 32) {
                g.drawImage(groundTile, x, GameCanvas.height - 111, 0);
            }

            Clouds.paint(g);
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
                g.translate(0, -5);
            }

            g.setColor(0xC5D6EE);
            g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);

            int column = 0;
            // column is incremented before drawing, so the first segment lands at x = 33, and
            // width / line-width segments are drawn.
            while (column < GameCanvas.width / lineImage.getWidth()) {
                column++;
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, column * 33, GameCanvas.height - 96, 0);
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

            int index;
            for (index = 0; index < GameCanvas.width; ++index) {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, index * 33, GameCanvas.height - 68, 0);
            }

            g.setColor(0x6A95BD);
            g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);

            // Caps both ends of the upper ledge: plain segments at the edges, then end pieces at
            // 66 pixels in from each side.
            for (index = 0; index < 2; ++index) {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, index * 33, GameCanvas.height - 116, 0);
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.width - index * 33, GameCanvas.height - 116, 24);
            }

            g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.height - 116, 0);
            g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 116, 24);
            g.translate(0, -g.getTranslateY());
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
            }

            PlayerInfo player;
            // Odd seats are on the right: they face direction 0 and shift 2 pixels left. Even
            // seats face direction 2 and shift 2 pixels right. Outside mode 5, even seats use the
            // team font.
            if (this.players.size() != 0) {
                if (roomMode != 7) {
                    for (index = 0; index < 8; ++index) {
                        player = (PlayerInfo) this.players.elementAt(index);
                        if (player.id != -1) {
                            int right;
                            if (index % 2 != 0) {
                                right = 1;
                            } else {
                                right = 0;
                            }

                            byte type = player.gunType;
                            int x = this.slotX[index] + (right != 0 ? -2 : 2);
                            int y = this.slotY[index] + (GameCanvas.isTouch ? 8 : 13);
                            int direction;
                            if (right != 0) {
                                direction = 0;
                            } else {
                                direction = 2;
                            }

                            Gunner.drawPreview(g, type, 5, x, y, direction, player.equipment);
                            RankDraw.iconsRoom(g, player.id, this.slotX[index], this.slotY[index], player.clanIcon);
                            drawBadge(g, player.badge, this.slotX[index], this.slotY[index] - 21, 3);
                            GameFont font;
                            if (roomMode != 5 && index % 2 == 0) {
                                font = GameFont.teamFont;
                            } else {
                                font = GameFont.plainFont;
                            }

                            font.rkName(g, player.name, this.slotX[index], this.slotY[index] + 15, 2);
                            // A non-host who is ready gets "ok" above the seat, while the host
                            // gets the host label in the same place.
                            if (player.ready && player.id != this.hostId) {
                                GameFont.labelFont.rkName(g, "ok", this.slotX[index], this.slotY[index] - 40, 2);
                            }

                            if (player.id == this.hostId) {
                                GameFont.labelFont.rkName(g, Texts.host(), this.slotX[index], this.slotY[index] - 40, 2);
                            }
                        }
                    }
                } else {
                    // In mode 7 every seated player is drawn at seat 0's position, with fonts
                    // alternating by index parity.
                    for (index = 0; index < this.players.size(); ++index) {
                        player = (PlayerInfo) this.players.elementAt(index);
                        if (player.id != -1) {
                            int right;
                            if (index % 2 != 0) {
                                right = 1;
                            } else {
                                right = 0;
                            }

                            byte type = player.gunType;
                            int x = this.slotX[0] + (right != 0 ? -2 : 2);
                            int y = this.slotY[0] + (GameCanvas.isTouch ? 8 : 13);
                            int direction;
                            if (right != 0) {
                                direction = 0;
                            } else {
                                direction = 2;
                            }

                            Gunner.drawPreview(g, type, 5, x, y, direction, player.equipment);
                            RankDraw.iconsRoom(g, player.id, this.slotX[0], this.slotY[0], player.clanIcon);
                            drawBadge(g, player.badge, this.slotX[0], this.slotY[0] - 21, 3);
                            GameFont font;
                            if (index % 2 != 0) {
                                font = GameFont.plainFont;
                            } else {
                                font = GameFont.teamFont;
                            }

                            font.rkName(g, player.name, this.slotX[0], this.slotY[0] + 15, 2);
                            if (player.ready && player.id != this.hostId) {
                                GameFont.labelFont.rkName(g, "ok", this.slotX[0], this.slotY[0] - 40, 2);
                            }

                            if (player.id == this.hostId) {
                                GameFont.labelFont.rkName(g, Texts.host(), this.slotX[0], this.slotY[0] - 40, 2);
                            }
                        }
                    }
                }
            }

            try {
                if (GameCanvas.height > 220 && roomMode == 5) {
                    // Assumes boss maps are the last bossMapIds.length maps. For example, with 20
                    // maps, 4 boss ids and mapIndex 17, bossIndex is 4 - 3 = 1. On a non-boss map
                    // the index goes negative, and the catch skips the preview.
                    int bossIndex = bossMapIds.length - (Maps.count - mapIndex);
                    // The frame alternates on gameTick: frame 1 for ticks 0 to 5 of every ten,
                    // frame 0 for ticks 6 to 9.
                    Gunner.drawPreview(g, bossTypes[bossIndex], GameCanvas.gameTick % 10 <= 5 ? 1 : 0, GameCanvas.width / 2, GameCanvas.height - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                }
            } catch (Exception e) {
            }

            g.translate(0, -g.getTranslateY());
            if (GameCanvas.height < 300) {
                if (GameCanvas.width <= 300) {
                    GameFont.labelFont.rkName(g, Texts.room() + ": " + roomId, GameCanvas.hw, 10, 2);
                    GameFont.labelFont.rkName(g, RoomInfo.roomName, GameCanvas.hw, 25, 2);
                    GameFont.labelFont.rkName(g, mapIndex + 1 + ". " + Maps.names[mapIndex], GameCanvas.hw, 40, 2);
                } else {
                    g.setColor(0xFFFFFF);
                    g.fillRect(GameCanvas.hw - 88, 13, 76, 46);

                    try {
                        GameFont.labelFont.rkName(g, Texts.room() + ": " + roomId, GameCanvas.hw, 12, 0);
                        GameFont.labelFont.rkName(g, RoomInfo.roomName, GameCanvas.hw, 27, 0);
                        GameFont.labelFont.rkName(g, mapIndex + 1 + ". " + Maps.names[mapIndex], GameCanvas.hw, 42, 0);
                        // A null mapImages array or an out-of-range mapIndex throws here, and the
                        // catch draws randomMapImage instead. The frame is still drawn over it
                        // afterwards.
                        Image mapImage = mapImages[mapIndex];
                        if (mapImage != null) {
                            g.drawImage(mapImage, GameCanvas.hw - 50, 36, 3);
                        }
                    } catch (Exception e) {
                        g.drawImage(randomMapImage, GameCanvas.hw - 50, 36, 3);
                    }

                    g.drawImage(mapFrame, GameCanvas.hw - 50, 36, 3);
                    if (this.bet != 0) {
                        GameFont.labelFont.rkName(g, this.bet + Texts.currency(), GameCanvas.width / 2, 65, 3);
                    }
                }

                // Only reachable in the narrow branch, because a width under 200 is also at most
                // 300. The bet is drawn below the three text lines.
                if (GameCanvas.width < 200 && this.bet != 0) {
                    GameFont.labelFont.rkName(g, this.bet + Texts.currency(), GameCanvas.width / 2, 60, 3);
                }
            } else {
                GameFont.labelFont.rkName(g, Texts.room() + ": " + roomId, GameCanvas.hw, 85, 2);
                GameFont.labelFont.rkName(g, RoomInfo.roomName, GameCanvas.hw, 100, 2);
                if (this.bet != 0) {
                    GameFont.labelFont.rkName(g, this.bet + Texts.currency(), GameCanvas.width / 2, 120, 3);
                }
            }

            // Reuses the player variable to hold the local player's own info.
            player = TerrainMidlet.myInfo;
            String moneyText = player.money + Texts.currency();
            GameFont.infoFont.rkName(g, "Lvl " + player.level + "  " + moneyText, 6, GameCanvas.height - GameScreen.commandBarHeight - 35, 0);
            LevelBar.draw(g, 5, GameCanvas.height - GameScreen.commandBarHeight - 20);
            if (GameCanvas.width > 200) {
                // index is reused as an x coordinate: the midpoint between 105 and itemBarX. For
                // example, an itemBarX of 163 gives 58 / 2 + 105 = 134.
                index = (this.itemBarX - 105) / 2 + 105;
                g.drawImage(GameScreen.coinIcon, index, GameCanvas.height - GameScreen.commandBarHeight - 26, 3);
                GameFont.labelFont.rkName(g, String.valueOf(player.gems), index, GameCanvas.height - GameScreen.commandBarHeight - 17, 3);
            }

            this.drawItemBar(g, this.itemBarX, this.itemBarY);
            if (GameCanvas.height > 300) {
                g.setColor(0xFFFFFF);
                g.fillRect(GameCanvas.hw - 38, 13, 76, 46);

                try {
                    Image mapImage = mapImages[mapIndex];
                    if (mapImage != null) {
                        g.drawImage(mapImage, GameCanvas.hw, 36, 3);
                        GameFont.labelFont.rkName(g, mapIndex + 1 + ". " + Maps.names[mapIndex], GameCanvas.hw, 70, 2);
                    }
                } catch (Exception e) {
                    g.drawImage(randomMapImage, GameCanvas.hw, 36, 3);
                    GameFont.labelFont.rkName(g, "Unknow", GameCanvas.hw, 70, 2);
                }

                g.drawImage(mapFrame, GameCanvas.hw, 36, 3);
            }

            if (this.itemMenuOpen) {
                this.drawItemMenu(g, this.itemMenuX, this.itemMenuY);
            }

            if (this.lockedRoom) {
                // The panel is centred horizontally. The popup starts 80 pixels above the centre
                // of the area over the command bar, and the panel itself starts 55 pixels above
                // that centre.
                int panelX = (GameCanvas.width - bottomPanel.width) >> 1;
                int panelY = (GameCanvas.height - GameScreen.commandBarHeight) / 2;
                int popupY = panelY - 80;
                GameScreen.drawPopup(g, popupY, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118, Texts.itemsTitle());
                panelY -= 55;
                bottomPanel.paint(panelX, panelY, g, Items.list());
                int textX = GameCanvas.width / 2;
                int textY;
                if (GameCanvas.isTouch) {
                    textY = popupY + 115;
                } else {
                    textY = popupY + 95;
                }

                GameFont.infoFont.rkName(g, Items.get(bottomPanel.selected).name, textX, textY, 3);
            }

            // Clears all translation and resets the clip, so the chat field and command bar are
            // drawn in screen coordinates whatever earlier code left behind.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            // The chat field is drawn only while it holds text.
            if (!chatInput.getText().equals("")) {
                chatInput.paint(g);
            }

            if (GameCanvas.isTouch) {
                g.drawImage(chatIcon, 30, 10, 0);
            }

            super.paint(g);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DauGiaiUI.drawRoom(g);
    }

    /**
     * Later assignments override earlier ones, so the order of the blocks below decides which
     * commands win.
     */
    @Override
    public void update() {
        // While readyCooldown is above 0, the ready toggle is not set as the center command.
        if (this.readyCooldown > 0) {
            --this.readyCooldown;
        }

        if (this.cooldown > 0) {
            --this.cooldown;
        }

        // With an empty chat field the soft keys control the room. When the field has text, center
        // sends the chat, right clears it, and left keeps whatever it held before.
        if (chatInput.getText().equals("")) {
            this.leftCommand = this.menuCommand;
            this.rightCommand = this.confirmCommand;
            // The host always gets start. Non-hosts get start in mode 7 and the ready toggle
            // otherwise, relabelled as cancel when their own entry is already ready.
            if (this.hostId == TerrainMidlet.myInfo.id) {
                this.rightCommand = this.startCommand;
                this.startCommand.label = Texts.start();
            } else {
                if (roomMode != 7) {
                    this.rightCommand = this.joinCommand;
                } else {
                    this.rightCommand = this.startCommand;
                }

                this.joinCommand.label = Texts.ready();

                for (int index = 0; index < this.players.size(); ++index) {
                    PlayerInfo player = (PlayerInfo) DauGiaiUI.slot(this.players, index);
                    if (player.id == TerrainMidlet.myInfo.id && player.ready) {
                        this.joinCommand.label = Texts.cancelReady();
                        if (this.readyCooldown == 0) {
                            this.centerCommand = this.joinCommand;
                        } else {
                            this.centerCommand = null;
                        }
                    }
                }
            }

            // Sets the final center command after the loop above. It is select for the host or
            // while the local seat is not ready, and none otherwise.
            if (this.hostId == TerrainMidlet.myInfo.id || !((PlayerInfo) DauGiaiUI.slot(this.players, this.mySeat)).ready) {
                this.centerCommand = this.selectCommand;
            } else {
                this.centerCommand = null;
            }

            // A locked room leaves only the close-panel command on the right.
            if (this.lockedRoom) {
                this.rightCommand = null;
                this.leftCommand = null;
            }

            if (this.lockedRoom) {
                this.rightCommand = this.closePanelCommand;
            }

            // The open item menu takes precedence over the locked panel, since this check runs
            // last.
            if (this.itemMenuOpen) {
                this.centerCommand = this.selectCommand;
                this.rightCommand = this.closeItemsCommand;
                this.leftCommand = null;
            }
        } else {
            this.centerCommand = this.chatCommand;
            this.rightCommand = chatInput.clearCommand;
        }

        // These ticks run every update, whether or not the chat field has text.
        chatInput.update();
        bottomPanel.update();
        Clouds.update();
        DauGiaiUI.roomTick(this);
    }

    static {
        smallIcons = new Image[5];
        smallIcons[0] = Assets.iconImages[0];
        smallIcons[1] = Assets.iconImages[1];
        smallIcons[2] = Assets.iconImages[2];
        smallIcons[3] = Assets.iconImages[3];
        smallIcons[4] = Assets.iconImages[4];
        badgeSheet = Assets.badgeImage;
        groundTile = Assets.groundImage;
        frameImage = Backdrop.frameImage;

        try {
            randomMapImage = Image.createImage("/randomMap.png");
            lineImage = Image.createImage("/map/line.png");
            chatIcon = Image.createImage("/iconChat.png");
        } catch (Exception e) {
        }

    }

    /**
     * seat must be below the Vector's size, because Vector.setElementAt throws otherwise.
     */
    public void setPlayer(int seat, PlayerInfo player) {
        this.players.setElementAt(player, seat);
    }

    /**
     * Moves the entry to the new seat and puts a fresh PlayerInfo in the old one. The id must be
     * seated, because elementAt(-1) throws. mySeat follows only when the local player moves.
     */
    public void movePlayer(int id, byte seat) {
        int oldSeat = this.indexOfPlayer(id);
        this.players.setElementAt(this.players.elementAt(oldSeat), seat);
        this.players.setElementAt(new PlayerInfo(), oldSeat);
        if (id == TerrainMidlet.myInfo.id) {
            this.mySeat = seat;
        }

    }

    /**
     * DauGiaiUI.roomChat gets the first chance at the message. If it returns false, a bubble is
     * shown 35 pixels above the sender's seat, with 90 as its first argument. The sender must be
     * seated.
     */
    public void showChat(int id, String text) {
        if (!DauGiaiUI.roomChat(this, id, text)) {
            int seat = this.indexOfPlayer(id);
            ChatBubble bubble = new ChatBubble();
            bubble.show(90, this.slotX[seat], this.slotY[seat] - 35, text);
        }

    }
}
