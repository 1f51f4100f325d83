/*
 * Runs the pre-game room screen: it keeps up to eight player entries in fixed slots, draws them
 * with room, map and item-bar details, and maps keys and touches onto selection changes and
 * soft-key commands. The players Vector is the shared state. setPlayers, moveSlot, clearSlot and
 * the ready-flag methods change it, and drawButton and tick read it every frame. tick picks the
 * left, centre and right commands from host status, ready flags and the open menu or panel. update
 * turns input into a selectedIndex between 0 and 7 on the four-by-two item grid. Static images
 * load in the class initializer and in loadImages, before any drawing.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public class RoomScreen extends GameScreen {
    public static Image imageA;
    public static Image imageB;
    /**
     * Filled by the static initializer with the first five entries of Config.icons.
     */
    public static Image[] slotIcons;
    public static RoomScreen instance;
    public static byte mode;
    public static byte level;
    private static Image imageSheet;
    /**
     * Indexed by slot number, not by join order; an entry whose id is -1 is an empty slot and
     * drawing skips it.
     */
    public Vector players = new Vector();
    public Vector pending = new Vector();
    public static Image[] portraits;
    public static Image frameImage;
    public static final String[] characterNames = {"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS",
            "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};

    /**
     * Screen positions of the eight slots, set once in the constructor from the canvas size; even
     * slots are on the left edge and odd slots are mirrored on the right.
     */
    public int[] slotX = new int[8];
    public int[] slotY = new int[8];
    public int roomCount;
    /**
     * Holds a player id, not a list index: the player whose id equals it gets the host label and
     * keeps its ready flag.
     */
    public int currentIndex;
    /**
     * Cursor on the item grid, kept between 0 and 7 by the key handling in update; drawing passes
     * -1 instead while the picker menu is open.
     */
    private int selectedIndex;
    /**
     * Counts down by one per tick; while it is above zero, a ready player whose start button reads
     * cancel gets no centre command in the first pass of tick.
     */
    public int cooldown;
    /**
     * Index of the local player in players, -1 until setPlayers finds a matching id.
     */
    private int mySlot = -1;
    public static byte selectedLevel = 0;
    public static byte[] levelCodes;
    public static byte[] levelOffsets;
    public static Image placeholderPortrait;
    public static Image backgroundTile;
    /**
     * One entry per item-bar cell; initSlots puts -2 everywhere and then 0, 0, 1, 1 in the first
     * four cells.
     */
    public int[] slotStates = new int[8];
    public static ItemGrid levelPicker;
    /**
     * While true, the item picker takes input and is drawn, grid movement is frozen and tick
     * offers only the confirm command on the right.
     */
    private boolean menuOpen = false;
    private boolean locked = false;
    private boolean panelOpen;
    public static MenuLayout menuLayout;
    private int menuX = 0;
    private int menuY = 0;
    private int panelX = 0;
    private int panelY = 0;
    private static Image cursorImage;
    private int timer = 0;
    private static Image lineImage;
    public static Image chatIcon;
    public static Image[] iconImages;
    private MenuButton menuButton;
    private MenuButton chatButton;
    private MenuButton pickButton;
    private MenuButton inviteButton;
    private MenuButton kickButton;
    private MenuButton muteButton;
    private MenuButton startButton;
    private MenuButton infoButton;
    private MenuButton backButton;
    private MenuButton readyButton;
    private MenuButton helpButton;
    private MenuButton leaveButton;
    private MenuButton skipButton;
    private MenuButton confirmButton;

    /**
     * Copies element by element, so the caller can change the returned array without touching
     * slotStates.
     */
    public int[] getStateSnapshot() {
        int length = this.slotStates.length;
        int[] copy = new int[length];

        int i = 0;
        while (i < length) {
            copy[i] = this.slotStates[i];
            ++i;
        }

        return copy;
    }

    /**
     * Any change of this value clears every player's ready flag, so players have to mark
     * themselves ready again.
     */
    public void setRoomCount(int count) {
        this.roomCount = count;
        int i = 0;
        while (i < this.players.size()) {
            ((PlayerInfo)this.players.elementAt(i)).ready = false;
            ++i;
        }
    }

    public void refreshPlayers() {
        int i = 0;
        while (i < this.players.size()) {
            PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
            PartManager.getInstance().load(player.partIds);
            ++i;
        }
    }

    /**
     * Sets the ready flag of the player with this id and leaves all other flags unchanged;
     * updateSelection also clears the others.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
        int i = 0;
        while (i < this.players.size()) {
            PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
            if(player.id == this.currentIndex) {
                player.ready = true;
            }

            ++i;
        }
    }

    public static int[] makeZeroArray() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Keeps a reference to the given Vector rather than a copy, so later changes through setPlayer
     * or moveSlot go into the caller's Vector. mySlot keeps its old value if the local player's id
     * is not in the list.
     */
    public void setPlayers(int currentIndex, int roomCount, Vector players) {
        this.roomCount = roomCount;
        this.players = players;
        this.setCurrentIndex(currentIndex);

        int i = 0;
        while (i < players.size()) {
            if(((PlayerInfo)players.elementAt(i)).id == TerrainMidlet.myInfo.id) {
                this.mySlot = i;
                break;
            }

            ++i;
        }
    }

    /**
     * Makes the player whose id equals currentIndex the only one marked ready.
     */
    public void updateSelection() {
        int i = 0;
        while (i < this.players.size()) {
            PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
            if(player.id == this.currentIndex) {
                player.ready = true;
            }
            else {
                player.ready = false;
            }

            ++i;
        }
    }

    @Override
    public void show() {
        super.show();
        // Items.validate runs each time the screen is shown, so the cell states come from it
        // rather than from what was stored before.
        this.slotStates = Items.validate(this.slotStates);
        CharacterDrawer.paused = false;
        if(Config.task != null) {
            Config.finishTask();
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Raw key codes go to the chat line only when no input system is active.
        if(GameCanvas.inputSystem == null) {
            RoomScreen.menuLayout.keyPressed(keyCode);
        }
    }

    @Override
    public void update() {
        if(GameCanvas.onClick) {
            // A tap within 10 pixels around the item bar opens the larger item panel.
            if(GameCanvas.checkClick(this.menuX - 10, this.menuY - 10, 300, 50)) {
                this.panelOpen = true;
            }

            // A tap inside the panel picks a cell: the first tap on a cell selects it, and a
            // second tap on the same cell runs the centre command, which acts as a double tap.
            if(this.panelOpen && !this.menuOpen && GameCanvas.checkClick(this.panelX - 30, this.panelY - 30, 180, 100)) {
                // Panel cells are 40 pixels apart, four to a row
                int row = (GameCanvas.yTouch - (this.panelY - 10)) / 40 << 2;
                int column = (GameCanvas.xTouch - (this.panelX - 10)) / 40;

                int selectedIndex = row + column;
                if(this.selectedIndex != selectedIndex) {
                    this.selectedIndex = selectedIndex;
                }
                else {
                    this.centerCommand.action.perform();
                }
            }
        }

        if(this.menuOpen) {
            RoomScreen.levelPicker.handleInput();
        }

        // Keys 2, 8, 4 and 6 are checked in that order, so only one of them moves the cursor each
        // frame. 2 moves up a row, clamped at 0; 8 moves down a row, clamped at 7 (5 becomes 9 and
        // then 7); 4 moves left and goes from 0 to 7; 6 moves right and goes back to 0 at a row
        // end (3 becomes 4 and then 0).
        if(!GameCanvas.inputKey[2]) {
            if(GameCanvas.inputKey[8]) {
                if(!this.menuOpen) {
                    this.selectedIndex += 4;
                    if(this.selectedIndex > 7) {
                        this.selectedIndex = 7;
                    }
                }
            }
            else {
                if(!GameCanvas.inputKey[4]) {
                    if(GameCanvas.inputKey[6]) {
                        if(!this.menuOpen) {
                            ++this.selectedIndex;
                            if(this.selectedIndex % 4 == 0) {
                                this.selectedIndex = 0;
                            }
                        }
                    }
                }
                else if(!this.menuOpen) {
                    this.selectedIndex += -1;
                    if(this.selectedIndex < 0) {
                        this.selectedIndex = 7;
                    }
                }
            }
        }
        else if(!this.menuOpen) {
            this.selectedIndex += -4;
            if(this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
        }

        // Tapping the chat icon area in the top-left corner opens the chat line.
        if(GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
            RoomScreen.menuLayout.open();
        }

        // Called after all key and touch checks above.
        super.update();
        GameScreen.resetInput();
    }

    // Draws the room screen
    @Override
    public void drawButton(Graphics g) {
        try {
            Background.paint(g);

            // Map background row
            for(int x = 0; x < GameCanvas.width; x += 32) {
                // The tile row sits 111 pixels above the bottom and is repeated every 32 pixels
                // across the full width.
                g.drawImage(RoomScreen.backgroundTile, x, GameCanvas.height - 111, 0);
            }
            // Slot and stats background
            Effects.paint(g);
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
                g.translate(0, -5);
            }
            g.setColor(0xc5d6ee);
            g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);
            for(int i = 0; i < GameCanvas.width / lineImage.getWidth(); i++){
                g.drawRegion(RoomScreen.lineImage, 0, 0 + 4 * 4, 33, 8, 0, 33 * (i + 1), GameCanvas.height - 96, 0);
            }
            g.fillRect(0, GameCanvas.height - 68, GameCanvas.width, 68);
            g.fillRect(0, GameCanvas.height - 108, 75, 45);
            g.fillRect(GameCanvas.width - 75, GameCanvas.height - 108, 75, 45);
            g.setColor(0x6a95bd);
            g.drawRect(-1, GameCanvas.height - 108, 76, 45);
            g.drawRect(GameCanvas.width - 76, GameCanvas.height - 108, 76, 45);
            g.setColor(0x2449);
            g.drawLine(76, GameCanvas.height - 108, 76, GameCanvas.height - 63);
            g.drawLine(GameCanvas.width - 77, GameCanvas.height - 108, GameCanvas.width - 77, GameCanvas.height - 63);

            for(int y = 0; y < GameCanvas.width; y++){
                g.drawRegion(RoomScreen.lineImage, 0, 0 + 4 * 4, 33, 8, 0, 33 * y, GameCanvas.height - 68, 0);
            }
            g.setColor(0x6a95bd);
            g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);

            for(int i = 0; i < 2; i++){
                g.drawRegion(RoomScreen.lineImage, 0, 0 + 4 * 4, 33, 8, 0, 33 * i, GameCanvas.height - 116, 0);
                g.drawRegion(RoomScreen.lineImage, 0, 0 + 4 * 4, 33, 8, 0, GameCanvas.width - 33 * i, GameCanvas.height - 116, 24);
            }
            g.drawRegion(RoomScreen.lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.height - 116, 0);
            g.drawRegion(RoomScreen.lineImage, 0, 4 * 2, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 116, 24);
            // Cancels any vertical translation from the background pass, so the slots start from
            // an untranslated origin plus the touch offset below.
            g.translate(0, -g.getTranslateY());
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
            }
            // Player slots
            if (this.players.size() != 0) {
                // Outside mode 7 each of the eight slot positions is drawn from the entry with the
                // same index. Odd slots are on the right, so the character is moved 2 pixels
                // inward and faces the other way.
                if (RoomScreen.mode != 7) {
                    for(int i = 0; i < 8; ++i) {
                        PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
                        if (player.id != -1) {
                            boolean flipped = i % 2 != 0;
                            byte rank = player.character;
                            int charX = this.slotX[i];
                            if (flipped) {
                                charX -= 2;
                            } else {
                                charX += 2;
                            }
                            int charY = this.slotY[i];
                            if (GameCanvas.isTouch) {
                                charY += 8;
                            } else {
                                charY += 13;
                            }
                            int facing = 2;
                            if (flipped) {
                                facing = 0;
                            }
                            CharacterDrawer.drawCharacter(g, rank, 5, charX, charY, facing, player.parts);
                            RankDraw.iconsRoom(g, player.id, this.slotX[i], this.slotY[i], player.clanIcon);
                            Image clanIcon = player.clanIcon;
                            // The badge comes from the 12-pixel rank sheet through drawIcon, 21
                            // pixels above the slot's anchor.
                            drawIcon(g, player.badge, this.slotX[i], this.slotY[i] - 21, 3);
                            // Name
                            if (mode != 5 && i % 2 == 0) {
                                FontSet.teamA.rkName(g, player.name, this.slotX[i], this.slotY[i] + 15, 2);
                            }
                            else {
                                FontSet.teamB.rkName(g, player.name, this.slotX[i], this.slotY[i] + 15, 2);
                            }

                            // Ready
                            if (player.ready && player.id != this.currentIndex) {
                                FontSet.regular.rkName(g, "ok", this.slotX[i], this.slotY[i] - 40, 2);
                            }

                            // Host
                            if (player.id == this.currentIndex) {
                                FontSet.regular.rkName(g, StatLabels.hostLabel(), this.slotX[i], this.slotY[i] - 40, 2);
                            }
                        }
                    }
                }
                else {
                    // In mode 7 every occupied entry is drawn at slot 0's position, with only the
                    // facing and the name font still taken from the entry's index.
                    int i;
                    for(i = 0; i < this.players.size(); i++) {
                        PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
                        if(player.id != -1) {
                            boolean flipped = i % 2 != 0;
                            byte rank = player.character;
                            int charX = this.slotX[0];
                            if (flipped) {
                                charX -= 2;
                            }
                            else {
                                charX += 2;
                            }

                            int charY = this.slotY[0];
                            if (GameCanvas.isTouch) {
                                charY += 8;
                            }
                            else {
                                charY += 13;
                            }

                            int facing = 2;
                            if (flipped) {
                                facing = 0;
                            }
                            CharacterDrawer.drawCharacter(g, rank, 5, charX, charY, facing, player.parts);
                            RankDraw.iconsRoom(g, player.id, this.slotX[0], this.slotY[0], player.clanIcon);
                            Image clanIcon = player.clanIcon;
                            drawIcon(g, player.badge, this.slotX[0], this.slotY[0] - 21, 3);

                            // Name
                            if (i % 2 != 0) {
                                FontSet.teamB.rkName(g, player.name, this.slotX[0], this.slotY[0] + 15, 2);
                            }
                            else {
                                FontSet.teamA.rkName(g, player.name, this.slotX[0], this.slotY[0] + 15, 2);
                            }

                            if (player.ready && player.id != this.currentIndex) {
                                FontSet.regular.rkName(g, "ok", this.slotX[0], this.slotY[0] - 40, 2);
                            }

                            if (player.id == this.currentIndex) {
                                FontSet.regular.rkName(g, StatLabels.hostLabel(), this.slotX[0], this.slotY[0] - 40, 2);
                            }
                        }
                    }
                }
            }
            if (GameCanvas.height > 220) {
                try {
                    if (RoomScreen.mode == 5) {
                        // Maps the selected map onto the end of levelCodes. Example: with 10
                        // codes, 12 maps and selectedLevel 5, idx = 10 - 7 = 3. An index out of
                        // range throws and the catch below skips the figure.
                        int idx = RoomScreen.levelCodes.length - (MapData.count - selectedLevel);
                        // Alternates animation frames: frame 1 for six ticks out of every ten and
                        // frame 0 for four.
                        int frame = GameCanvas.gameTick % 10 <= 5 ? 1 : 0;
                        CharacterDrawer.drawCharacter(g, RoomScreen.levelOffsets[idx], frame, GameCanvas.width / 2,
                                GameCanvas.height - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                    }
                } catch (Exception ignored) {
                }
            }

            g.translate(0, -g.getTranslateY());
            // Screens under 300 pixels tall show room and map details at the top. Narrow ones show
            // three centred text lines; wider ones add a boxed map thumbnail, and taller screens
            // use the layout in the else branch.
            if(GameCanvas.height < 300) {
                if(GameCanvas.width <= 300) {
                    // Basic text info for small screens
                    FontSet.regular.rkName(g, StatLabels.roomLabel() + ": " + RoomScreen.level, GameCanvas.hw, 10, 2);
                    FontSet.regular.rkName(g, RoomInfo.name, GameCanvas.hw, 25, 2);
                    FontSet.regular.rkName(g, selectedLevel + 1 + ". " + MapData.names[selectedLevel], GameCanvas.hw, 40, 2);
                }
                else {
                    // Map info box on wider screens
                    g.setColor(0xffffff);
                    g.fillRect(GameCanvas.hw - 88, 13, 76, 46);

                    try {
                        FontSet.regular.rkName(g, StatLabels.roomLabel() + ": " + RoomScreen.level, GameCanvas.hw, 12, 0);
                        FontSet.regular.rkName(g, RoomInfo.name, GameCanvas.hw, 27, 0);

                        FontSet.regular.rkName(g, selectedLevel + 1 + ". " + MapData.names[selectedLevel], GameCanvas.hw, 42, 0);

                        // A missing portraits array or an index past the loaded maps throws here,
                        // and the catch draws the placeholder portrait instead.
                        Image mapThumb = RoomScreen.portraits[selectedLevel];
                        if(mapThumb != null) {
                            g.drawImage(mapThumb, GameCanvas.hw - 50, 36, 3);
                        }
                    }
                    catch(Exception e) {
                        g.drawImage(RoomScreen.placeholderPortrait, GameCanvas.hw - 50, 36, 3);
                    }

                    g.drawImage(RoomScreen.frameImage, GameCanvas.hw - 50, 36, 3);
                    // The room value is shown only when it is not zero, with the currency suffix
                    // added.
                    if(this.roomCount != 0) {
                        FontSet.regular.rkName(g, this.roomCount + StatLabels.currencySuffix(), GameCanvas.width / 2, 65, 3);
                    }
                }

                if(GameCanvas.width < 200 && this.roomCount != 0) {
                    FontSet.regular.rkName(g, this.roomCount + StatLabels.currencySuffix(), GameCanvas.width / 2, 60, 3);
                }
            }
            else {
                FontSet.regular.rkName(g, StatLabels.roomLabel() + ": " + RoomScreen.level, GameCanvas.hw, 85, 2);
                FontSet.regular.rkName(g, RoomInfo.name, GameCanvas.hw, 100, 2);
                if(this.roomCount != 0) {
                    FontSet.regular.rkName(g, this.roomCount + StatLabels.currencySuffix(), GameCanvas.width / 2, 120, 3);
                }
            }

            PlayerInfo my = TerrainMidlet.myInfo;
            String silver = my.money + StatLabels.currencySuffix();
            FontSet.small.rkName(g, "Lvl " + my.level + "  " + silver, 6, GameCanvas.height - GameScreen.commandBarHeight - 35, 0);
            ExpBar.paint(g, 5, GameCanvas.height - GameScreen.commandBarHeight - 20);

            if(GameCanvas.width > 200) {
                // Centres the gem counter between x 105 and the item bar. Example: menuX 200 gives
                // (200 - 105) / 2 + 105 = 152.
                int gemX = menuX - 105;
                gemX = gemX / 2 + 105;
                g.drawImage(GameScreen.gemIcon, gemX, GameCanvas.height - GameScreen.commandBarHeight - 26, 3);
                FontSet.regular.rkName(g, String.valueOf(my.gems), gemX, GameCanvas.height - GameScreen.commandBarHeight - 17, 3);
            }

            drawSlotLabels(g, this.menuX, this.menuY);
            // Tall screens draw the map thumbnail in the top centre; if the lookup throws, the
            // placeholder and the "Unknow" label are shown instead.
            if(GameCanvas.height > 300) {
                // Map thumbnail on tall screens
                g.setColor(0xffffff);
                g.fillRect(GameCanvas.hw - 38, 13, 76, 46);
                try {
                    Image lvlThumb = RoomScreen.portraits[selectedLevel];
                    if(lvlThumb != null) {
                        g.drawImage(lvlThumb, GameCanvas.hw, 36, 3);
                        FontSet.regular.rkName(g, selectedLevel + 1 + ". " + MapData.names[selectedLevel], GameCanvas.hw, 70, 2);
                    }
                }
                catch(Exception e) {
                    g.drawImage(RoomScreen.placeholderPortrait, GameCanvas.hw, 36, 3);
                    FontSet.regular.rkName(g, "Unknow", GameCanvas.hw, 70, 2);
                }

                g.drawImage(RoomScreen.frameImage, GameCanvas.hw, 36, 3);
            }

            if(this.panelOpen) {
                this.drawPanel(g, this.panelX, this.panelY);
            }

            if(this.menuOpen) {
                // Centres the picker horizontally; its grid starts 55 pixels above the middle of
                // the space over the command bar.
                int pickerX = (GameCanvas.width - RoomScreen.levelPicker.width) >> 1;
                int centerY = (GameCanvas.height - GameScreen.commandBarHeight) / 2;

                int y = centerY - 80;

                if(GameCanvas.isTouch) {
                    GameScreen.drawTitleBox(g, y, 4, 138, StatLabels.itemsTitle());
                }
                else {
                    GameScreen.drawTitleBox(g, y, 3, 118, StatLabels.itemsTitle());
                }

                RoomScreen.levelPicker.paint(pickerX, centerY - 55, g, Items.getIcons());
                int x = GameCanvas.width / 2;
                int y_1 = y + (GameCanvas.isTouch ? 115 : 95);
                // The caption under the picker names the item at the picker's selected index.
                FontSet.small.rkName(g, Items.get(RoomScreen.levelPicker.selected).name, x, y_1, 3);
            }

            // Removes all translation and resets the clip, so the chat line and the command bar
            // drawn by super are placed in plain screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

            // The chat line is drawn only while it holds text.
            if(!RoomScreen.menuLayout.getText().equals("")) {
                RoomScreen.menuLayout.paint(g);
            }
            if (GameCanvas.isTouch) {
                g.drawImage(chatIcon, 30, 10, 0);
            }

            super.drawButton(g);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the compact item bar and writes stock counts for items 12 to 15 under its last four
     * cells, 18 pixels apart from x + 9 to x + 63.
     */
    private void drawSlotLabels(Graphics g, int x, int y) {
        int closePanel;
        if(!this.menuOpen) {
            closePanel = this.selectedIndex;
        }
        else {
            closePanel = -1;
        }

        ItemBar.draw(g, this.slotStates, closePanel, x, y, false, null);
        int i = 0;
        while (i < this.slotStates.length) {
            // Only the last four indices match one of these tests, so each count is drawn once,
            // whatever the array length, as long as it has at least four cells.
            if(i == this.slotStates.length - 1) {
                RoomScreen.drawNumber(g, Items.get(15).count, x + 63, y + 28);
            }

            if(i == this.slotStates.length - 2) {
                RoomScreen.drawNumber(g, Items.get(14).count, x + 45, y + 28);
            }

            if(i == this.slotStates.length - 3) {
                RoomScreen.drawNumber(g, Items.get(13).count, x + 27, y + 28);
            }

            if(i == this.slotStates.length - 4) {
                RoomScreen.drawNumber(g, Items.get(12).count, x + 9, y + 28);
            }

            ++i;
        }
    }

    /**
     * Draws the enlarged item panel under its title box 40 pixels above panelY; cells are 40
     * pixels apart, so the counts for items 12 to 15 go at x + 9 to x + 129.
     */
    private void drawPanel(Graphics g, int x, int y) {
        GameScreen.drawTitleBox(g, this.panelY - 40, 4, 120, StatLabels.itemsTitle());
        int highlighted;
        if(!this.menuOpen) {
            highlighted = this.selectedIndex;
        }
        else {
            highlighted = -1;
        }

        ItemBar.draw(g, this.slotStates, highlighted, x, y, true, null);
        int i = 0;
        while (i < this.slotStates.length) {
            if(i == this.slotStates.length - 1) {
                RoomScreen.drawNumber(g, Items.get(15).count, x + 129, y + 52);
            }

            if(i == this.slotStates.length - 2) {
                RoomScreen.drawNumber(g, Items.get(14).count, x + 89, y + 52);
            }

            if(i == this.slotStates.length - 3) {
                RoomScreen.drawNumber(g, Items.get(13).count, x + 49, y + 52);
            }

            if(i == this.slotStates.length - 4) {
                RoomScreen.drawNumber(g, Items.get(12).count, x + 9, y + 52);
            }

            ++i;
        }
    }

    private static void drawNumber(Graphics g, int value, int x, int y) {
        FontSet.teamB.drawString(g, String.valueOf(value), x, y, 0);
    }

    /**
     * Runs every frame. It decrements the two counters and then rebuilds the soft-key commands
     * from scratch, so the rules below decide which buttons show.
     */
    @Override
    public void tick() {
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (this.timer > 0) {
            this.timer--;
        }

        // While the chat line holds text, the centre key opens chat and the right key sends. The
        // method returns early, so none of the room commands below are assigned.
        if (!RoomScreen.menuLayout.getText().equals("")) {
            this.centerCommand = this.chatButton;
            this.rightCommand = RoomScreen.menuLayout.sendCommand;
            RoomScreen.menuLayout.update();
            RoomScreen.levelPicker.update();
            Effects.update();
            return;
        }

        this.leftCommand = this.menuButton;
        this.rightCommand = this.backButton;
        // For a player who is not the host, the right key is info in mode 7 and start otherwise.
        // When the local entry is ready, start reads cancel and is offered in the centre once
        // cooldown reaches 0.
        if (this.currentIndex != TerrainMidlet.myInfo.id) {
            if (mode == 7) {
                this.rightCommand = this.infoButton;
            } else {
                this.rightCommand = this.startButton;
            }

            this.startButton.label = StatLabels.startLabel();
            int arc = 0;
            while (true) {
                if (arc >= this.players.size()) {
                    break;
                }
                PlayerInfo k = (PlayerInfo) this.players.elementAt(arc);
                if (k.id == TerrainMidlet.myInfo.id && k.ready) {
                    this.startButton.label = StatLabels.cancelLabel();
                    if (this.cooldown == 0) {
                        this.centerCommand = this.startButton;
                    } else {
                        this.centerCommand = null;
                    }
                }
                arc++;
            }
        } else {
            this.rightCommand = this.infoButton;
            this.infoButton.label = StatLabels.infoLabel();
        }

        // Replaces the centre command chosen above: skip when the local player is host or not
        // ready, none otherwise. Short-circuit evaluation means the host never reads players at
        // mySlot.
        if (this.currentIndex == TerrainMidlet.myInfo.id || !((PlayerInfo) this.players.elementAt(this.mySlot)).ready) {
            this.centerCommand = this.skipButton;
        } else {
            this.centerCommand = null;
        }
        // With the picker open, only confirm is offered on the right and the left key is cleared.
        if (this.menuOpen) {
            this.rightCommand = null;
            this.leftCommand = null;
        }

        if (this.menuOpen) {
            this.rightCommand = this.confirmButton;
        }

        // Checked last, so an open panel overrides the picker and chat-free settings: centre skip,
        // right ready, no left key.
        if (this.panelOpen) {
            this.centerCommand = this.skipButton;
            this.rightCommand = this.readyButton;
            this.leftCommand = null;
        }
        RoomScreen.menuLayout.update();
        RoomScreen.levelPicker.update();
        Effects.update();
    }

    /**
     * Replaces the entry at a slot index directly; the index has to be within the Vector's current
     * size.
     */
    public void setPlayer(int index, PlayerInfo player) {
        this.players.setElementAt(player, index);
    }

    /**
     * Linear search by player id; returns -1 when no entry matches.
     */
    private int findSlotIndex(int id) {
        int i = 0;
        while (i < this.players.size()) {
            if (((PlayerInfo)this.players.elementAt(i)).id == id) {
                return i;
            }

            i++;
        }
        return -1;
    }

    private void initSlots() {
        int i = 0;
        while (i < this.slotStates.length) {
            // Every cell is set to -2 first, so only the four cells assigned below start with
            // other states.
            this.slotStates[i] = -2;
            i++;
        }
        this.slotStates[0] = 0;
        this.slotStates[1] = 0;
        this.slotStates[2] = 1;
        this.slotStates[3] = 1;
    }

    /**
     * Copies the entry into the target slot and then puts a fresh PlayerInfo where it was, so the
     * source is read before it is replaced. If the id is absent, from is -1 and Vector.elementAt
     * throws ArrayIndexOutOfBoundsException.
     */
    public void moveSlot(int id, byte slot) {
        int from = this.findSlotIndex(id);
        this.players.setElementAt(this.players.elementAt(from), slot);
        this.players.setElementAt(new PlayerInfo(), from);
        if (id == TerrainMidlet.myInfo.id) {
            this.mySlot = slot;
        }
    }

    /**
     * Returns an empty string when no slot has this id.
     */
    public String getNameById(int id) {
        int i = 0;
        while (i < this.players.size()) {
            PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
            if(player.id == id) {
                return player.name;
            }

            ++i;
        }

        return "";
    }

    /**
     * Empties every matching slot by setting its id to -1 and clearing ready, instead of removing
     * it, so the other players keep their slot indices.
     */
    public void clearSlot(int id) {
        int i = 0;
        while (i < this.players.size()) {
            PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
            if(player.id == id) {
                player.id = -1;
                player.ready = false;
            }

            ++i;
        }
    }

    /**
     * Builds one portrait per map from the packed data, looked up by that map's file name plus
     * ".png" and indexed like MapData. It also replaces MapCache.instance and loads the frame
     * drawn over thumbnails.
     */
    public static void loadImages(byte[] data) {
        MapCache.instance = new MapCache();
        RoomScreen.portraits = new Image[MapData.count];
        byte mapCount = MapData.count;
        ImagePack loader = new ImagePack(data);
        int i;
        for (i = 0; i < MapData.count; i++) {
            String fileName = MapData.fileNames[i];
            RoomScreen.portraits[i] = loader.getImage(MapData.fileNames[i] + ".png");
        }

        RoomScreen.frameImage = loader.getImage("khungmap.png");
    }

    /**
     * Shows a chat bubble 35 pixels above the sender's slot; an id not in the list shows none.
     */
    public void showSlotMessage(int id, String message) {
        int i = this.findSlotIndex(id);
        if (i < 0) {
            return;
        }
        ChatBubble bubble = new ChatBubble();
        bubble.show(90, this.slotX[i], this.slotY[i] - 35, message);
    }

    /**
     * The sheet holds 12-by-12 icons stacked vertically, and the given value picks the row: 3
     * reads from y = 36. Any failure, such as a missing sheet or a row past its end, is swallowed
     * and nothing is drawn.
     */
    public static void drawIcon(Graphics g, int rank, int x, int y, int anchor) {
        try {
            g.drawRegion(imageSheet, 0, rank * 12, 12, 12, 0, x, y, anchor);
        }
        catch(Exception e) {
        }
    }

    // Accessors used by the command classes
    static void unlock(RoomScreen screen) {
        screen.locked = false;
    }

    static MenuButton getKickButton(RoomScreen screen) {
        return screen.kickButton;
    }

    static MenuButton getMuteButton(RoomScreen screen) {
        return screen.muteButton;
    }

    static int getMySlot(RoomScreen screen) {
        return screen.mySlot;
    }

    static MenuButton getPickButton(RoomScreen screen) {
        return screen.pickButton;
    }

    static MenuButton getInviteButton(RoomScreen screen) {
        return screen.inviteButton;
    }

    static MenuButton getHelpButton(RoomScreen screen) {
        return screen.helpButton;
    }

    static MenuButton getLeaveButton(RoomScreen screen) {
        return screen.leaveButton;
    }

    static MenuButton getBackButton(RoomScreen screen) {
        return screen.backButton;
    }

    static int getRoomCount(RoomScreen screen) {
        return screen.roomCount;
    }

    static int getCurrentIndex(RoomScreen screen) {
        return screen.currentIndex;
    }

    static void setMenuOpen(RoomScreen screen, boolean open) {
        screen.menuOpen = open;
    }

    static int getTimer(RoomScreen screen) {
        return screen.timer;
    }

    /**
     * Sets 30 ticks; tick lowers it by one per frame until it reaches 0.
     */
    static void resetTimer(RoomScreen screen) {
        screen.timer = 30;
    }

    static void closePanel(RoomScreen screen) {
        screen.panelOpen = false;
    }

    static int getSelectedIndex(RoomScreen screen) {
        return screen.selectedIndex;
    }

    static boolean isMenuOpen(RoomScreen screen) {
        return screen.menuOpen;
    }

    static boolean isLocked(RoomScreen screen) {
        return false;
    }

    static {
        // Runs once when the class loads, so Config's icons, rank sheet and ground tile must
        // already be set. A failed resource load leaves the remaining images null without an
        // error.
        RoomScreen.slotIcons = new Image[5];
        Image[] configIcons = Config.icons;
        RoomScreen.slotIcons[0] = configIcons[0];
        RoomScreen.slotIcons[1] = configIcons[1];
        RoomScreen.slotIcons[2] = configIcons[2];
        RoomScreen.slotIcons[3] = configIcons[3];
        RoomScreen.slotIcons[4] = configIcons[4];
        RoomScreen.imageSheet = Config.rankSheet;
        RoomScreen.backgroundTile = Config.groundTile;

        RoomScreen.cursorImage = Sprites.cursor;
        try {
            RoomScreen.placeholderPortrait = Image.createImage("/randomMap.png");

            RoomScreen.lineImage = Image.createImage("/map/line.png");

            RoomScreen.chatIcon = Image.createImage("/iconChat.png");
        }
        catch(Exception e) {
        }
    }

    /**
     * Slot layout, with x on a canvas 240 pixels wide: slots 0 and 6 at x 24, 2 and 4 at x 62, 1
     * and 7 at x 216, 3 and 5 at x 178. Slots 0, 1, 4 and 5 sit 128 pixels above the bottom, and
     * the others 80.
     */
    public RoomScreen() {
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
        this.initSlots();
        // Anchors the item bar at the right edge, 18 units wide plus a 5-pixel margin, just above
        // the command bar.
        this.menuX = GameCanvas.width - (ItemBar.unit * 18 + 5);
        this.menuY = GameCanvas.height - (GameScreen.commandBarHeight + 42) + 5;
        this.panelX = GameCanvas.width / 2 - 68;
        this.panelY = GameCanvas.height / 2 - 40;
        // Each new screen replaces the shared static chat line, which spans the width just above
        // the command bar and sits 20 pixels higher on touch screens.
        MenuLayout menu = new MenuLayout();
        RoomScreen.menuLayout = menu;
        RoomScreen.menuLayout.x = 2;
        menu.y = GameCanvas.height - GameScreen.fontHeight - 25;
        if (GameCanvas.isTouch) {
            RoomScreen.menuLayout.y = GameCanvas.height - GameScreen.fontHeight - 45;
        }
        menu.width = GameCanvas.width - 4;
        menu.height = GameScreen.fontHeight + 2;
        menu.active = true;
        // Each button wraps a command object, and most of them receive this screen so they can use
        // the static accessors above. tick swaps these buttons in and out of the three soft-key
        // positions.
        this.menuButton = new MenuButton("Menu", new MenuCommand(this));
        this.chatButton = new MenuButton("Chat", new ChatCommand(this));
        this.pickButton = new MenuButton(StatLabels.pickLabel(), new PickCommand());
        this.inviteButton = new MenuButton(StatLabels.inviteLabel(), new InviteCommand(this));
        this.kickButton = new MenuButton(StatLabels.kickLabel(), new KickCommand());
        this.muteButton = new MenuButton(StatLabels.muteLabel(), new MuteCommand());
        this.startButton = new MenuButton(StatLabels.startLabel(), new StartCommand(this));
        this.infoButton = new MenuButton(StatLabels.infoLabel(), new InfoCommand(this));
        this.backButton = new MenuButton(StatLabels.backLabel(), new BackCommand(this));
        this.readyButton = new MenuButton(StatLabels.readyLabel(), new ReadyCommand(this));
        this.helpButton = new MenuButton(StatLabels.helpLabel(), new HelpCommand());
        this.leaveButton = new MenuButton(StatLabels.leaveLabel(), new LeaveCommand(this));
        this.skipButton = new MenuButton(StatLabels.skipLabel(), new SkipCommand(this));
        this.confirmButton = new MenuButton(StatLabels.readyLabel(), new ConfirmCommand(this));
        this.leftCommand = this.menuButton;
        this.rightCommand = this.backButton;
    }

}
