/*
 * Runs the waiting room for a multiplayer match: it holds the room's players as a Vector of
 * PlayerInfo indexed by slot, the owner id, a rank value and an eight-cell item array, and draws
 * them over a tiled ground scene each frame. Callers feed it room state through setRoomInfo,
 * setPlayer, movePlayer, setActiveId and clearSlot. update picks the soft-key commands from that
 * state, and updateKey moves the item cursor from keys or touches. The static initializer copies
 * images from LobbyScreen and CommonImages, so those must be loaded before this class is first
 * used, and loadResources must run before the map thumbnails are painted.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public class WaitingRoomScreen extends BaseScreen {
   /**
    * Highlighted item cell, an index into slotStates; updateKey keeps it within 0..7 by clamping
    * or wrapping.
    */
   private int cursorIndex;
   public static WaitingRoomScreen instance;
   /**
    * Set by setRoomInfo and setRank; when non-zero, paint shows it followed by the currency
    * suffix.
    */
   public int rank;
   /**
    * Entries are indexed by slot number, and an empty slot is marked by id -1, as clearSlot does.
    * Outside mode 7, paint reads elements 0..7 whenever the vector is non-empty, so it must then
    * hold at least eight entries.
    */
   public Vector players = new Vector();
   public Vector unusedList = new Vector();
   /**
    * Id of the room owner. paint tags this player with the owner label instead of "ok", and update
    * gives the close command only when it equals the local player's id.
    */
   public int activeId;
   /**
    * Anchor points of the eight player slots, set in the constructor; odd slots mirror even ones
    * on the right edge.
    */
   public int[] slotX;
   public int[] slotY;
   /**
    * Counted down by update; while it is non-zero, update does not make the start button the
    * centre command.
    */
   public int cooldownTimer;
   /**
    * Set by a touch near the small item panel. While true, paint draws the large item grid and
    * updateKey maps touches inside it to cells. Only clearTouchPending resets it.
    */
   private boolean touchPending;
   /**
    * Slot of the local player in players, -1 until setRoomInfo or movePlayer sets it. update
    * indexes players with it whenever the chat box is empty.
    */
   private int myIndex;
   /**
    * Value 7 draws every player at the first slot and gives non-owners the close command; value 5
    * draws the stage's boss and uses the teamB font for all names.
    */
   public static byte modeIndex;
   public static byte playerLevel;
   /**
    * Index into MapList.names and levelThumbnails; the header shows it plus one as the map number.
    */
   public static byte stageNo = 0;
   public static byte[] stageIndices;
   public static byte[] stageIcons;
   public static Image bannerImageA;
   public static Image bannerImageB;
   public static Image[] iconImages;
   private static Image spriteSheet;
   public static Image backgroundTile;
   private static Image emblemImage;
   public static Image mapImage;
   private static Image lineImage;
   public static final String[] characterNames = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
   public static Image[] tileImages;
   /**
    * Eight item cells drawn by ItemBar. initSlots fills them, and onShow passes them through
    * Items.normalize.
    */
   public int[] slotStates;
   /**
    * Shared item picker; update calls its update unconditionally, so it must be assigned before
    * the first update.
    */
   public static ItemPicker bottomPanel;
   /**
    * While true, the arrow keys leave the cursor alone, the picker takes input and is painted, and
    * the bar highlight is hidden.
    */
   private boolean menuOpen;
   private boolean busyFlag;
   /**
    * panelX/panelY place the small item bar; menuX/menuY place the large grid. All four are
    * computed once in the constructor.
    */
   private int panelX;
   private int panelY;
   private int menuY;
   private int menuX;
   /**
    * Set to 30 by startTimer2 and decremented once per update; the actions read it through
    * getTimer2.
    */
   private int timer2;
   public static Image[] levelThumbnails;
   public static Image frameImage;
   private MenuCommand menuButton;
   private MenuCommand chatButton;
   private MenuCommand inviteButton;
   private MenuCommand readyButton;
   private MenuCommand kickButton;
   private MenuCommand leaveButton;
   private MenuCommand startButton;
   private MenuCommand closeButton;
   private MenuCommand joinButton;
   private MenuCommand hostButton;
   private MenuCommand cancelButton;
   private MenuCommand mapButton;
   private MenuCommand resultButton;
   private MenuCommand backButton;
   public static Image chatIcon;
   /**
    * Shared by all instances; each constructor call replaces it.
    */
   public static ChatInput chatBox;

   static {
      // Runs once, when the class is initialized, so LobbyScreen's icon images must already exist
      // by then.
      iconImages = new Image[5];
      iconImages[0] = LobbyScreen.smallIcons[0];
      iconImages[1] = LobbyScreen.smallIcons[1];
      iconImages[2] = LobbyScreen.smallIcons[2];
      iconImages[3] = LobbyScreen.smallIcons[3];
      iconImages[4] = LobbyScreen.smallIcons[4];
      spriteSheet = LobbyScreen.levelIconSheet;
      backgroundTile = LobbyScreen.groundTile;
      emblemImage = CommonImages.emblem;

      // An exception on any load skips the rest of this block and is ignored, so the images after
      // it stay null.
      try {
         mapImage = Image.createImage("/randomMap.png");
         lineImage = Image.createImage("/map/line.png");
         chatIcon = Image.createImage("/iconChat.png");
      } catch (Exception e) {
      }
   }

   /**
    * Linear search that returns the first slot whose id matches, or -1 when none does.
    */
   private int indexOfId(int id) {
      for (int i = 0; i < this.players.size(); i++) {
         if (((PlayerInfo) this.players.elementAt(i)).id == id) {
            return i;
         }
      }

      return -1;
   }

   public WaitingRoomScreen() {
      this.slotX = new int[8];
      this.slotY = new int[8];
      this.myIndex = -1;
      this.slotStates = new int[8];
      this.menuOpen = false;
      this.busyFlag = false;
      this.panelX = 0;
      this.panelY = 0;
      this.menuY = 0;
      this.menuX = 0;
      this.timer2 = 0;
      // Even slots sit on the left at x 24 or 62, and the odd slot after each mirrors it at width
      // minus the same amount. There are two rows, at height-128 and height-80. On a 240x320
      // screen, slot 0 is at (24,192) and slot 1 at (216,192).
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
      // Right-aligns the small bar: each column is 18 px wide, plus a 5 px margin. With 4 columns
      // on a 240 px screen this gives 240-77=163. The bar sits 42 px above the soft-key bar, moved
      // down 5.
      this.panelX = GameCanvas.width - (ItemBar.columns * 18 + 5);
      this.panelY = GameCanvas.height - (BaseScreen.softKeyHeight + 42) + 5;
      // Centres the large grid 68 px left of and 40 px above the screen middle; a 240x320 screen
      // gives (52,120).
      this.menuX = GameCanvas.width / 2 - 68;
      this.menuY = GameCanvas.height / 2 - 40;
      chatBox = new ChatInput();
      chatBox.x = 2;
      // On touch screens the box sits 20 px higher than otherwise.
      chatBox.y = GameCanvas.height - BaseScreen.lineHeight - 25;
      if (GameCanvas.isTouch) {
         chatBox.y = GameCanvas.height - BaseScreen.lineHeight - 45;
      }

      chatBox.width = GameCanvas.width - 4;
      chatBox.height = BaseScreen.lineHeight + 2;
      chatBox.focused = true;
      // All commands are built once; update chooses among them every tick. hostButton carries the
      // back label.
      this.menuButton = new MenuCommand("Menu", new RoomMenuAction(this));
      this.chatButton = new MenuCommand("Chat", new RoomChatAction(this));
      this.inviteButton = new MenuCommand(Texts.inviteLabel(), new RoomInviteAction());
      this.readyButton = new MenuCommand(Texts.readyLabel(), new RoomReadyAction(this));
      this.kickButton = new MenuCommand(Texts.kickLabel(), new RoomKickAction());
      this.leaveButton = new MenuCommand(Texts.leaveLabel(), new RoomLeaveAction());
      this.startButton = new MenuCommand(Texts.startLabel(), new RoomStartAction(this));
      this.closeButton = new MenuCommand(Texts.closeLabel(), new RoomCloseAction(this));
      this.joinButton = new MenuCommand(Texts.joinLabel(), new RoomJoinAction(this));
      this.hostButton = new MenuCommand(Texts.backLabel(), new RoomHostAction(this));
      this.cancelButton = new MenuCommand(Texts.cancelLabel(), new RoomCancelAction());
      this.mapButton = new MenuCommand(Texts.mapLabel(), new RoomMapAction(this));
      this.resultButton = new MenuCommand(Texts.resultLabel(), new RoomResultAction(this));
      this.backButton = new MenuCommand(Texts.backLabel(), new RoomBackAction(this));
      // Initial soft keys, used until the first update replaces them.
      leftCmd = this.menuButton;
      rightCmd = this.joinButton;
   }

   // Accessors used by the command actions.
   static void clearBusy(WaitingRoomScreen screen) {
      screen.busyFlag = false;
   }

   static MenuCommand getKickButton(WaitingRoomScreen screen) {
      return screen.kickButton;
   }

   static MenuCommand getLeaveButton(WaitingRoomScreen screen) {
      return screen.leaveButton;
   }

   static int getMyIndex(WaitingRoomScreen screen) {
      return screen.myIndex;
   }

   static MenuCommand getInviteButton(WaitingRoomScreen screen) {
      return screen.inviteButton;
   }

   static MenuCommand getReadyButton(WaitingRoomScreen screen) {
      return screen.readyButton;
   }

   static MenuCommand getCancelButton(WaitingRoomScreen screen) {
      return screen.cancelButton;
   }

   static MenuCommand getMapButton(WaitingRoomScreen screen) {
      return screen.mapButton;
   }

   static MenuCommand getJoinButton(WaitingRoomScreen screen) {
      return screen.joinButton;
   }

   static int getRank(WaitingRoomScreen screen) {
      return screen.rank;
   }

   static int getActiveId(WaitingRoomScreen screen) {
      return screen.activeId;
   }

   static void setMenuOpen(WaitingRoomScreen screen, boolean open) {
      screen.menuOpen = open;
   }

   static int getTimer2(WaitingRoomScreen screen) {
      return screen.timer2;
   }

   /**
    * Starts a countdown of 30 update calls.
    */
   static void startTimer2(WaitingRoomScreen screen) {
      screen.timer2 = 30;
   }

   static void clearTouchPending(WaitingRoomScreen screen) {
      screen.touchPending = false;
   }

   static int getCursorIndex(WaitingRoomScreen screen) {
      return screen.cursorIndex;
   }

   static boolean isMenuOpen(WaitingRoomScreen screen) {
      return screen.menuOpen;
   }

   static boolean alwaysFalse(WaitingRoomScreen screen) {
      return false;
   }

   /**
    * Returns a fresh zeroed array with the same length as slotStates.
    */
   public static int[] makeZeroSlots() {
      return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
   }

   /**
    * Resets MapData.instance and unpacks one thumbnail per MapList entry, named fileName + ".png",
    * plus the frame image. The array is sized by MapList.count, so stageNo must stay below that
    * count for the thumbnail to be found.
    */
   public static void loadResources(byte[] data) {
      MapData.instance = new MapData();
      levelThumbnails = new Image[MapList.count];
      byte count = MapList.count;
      ImagePack pack = new ImagePack(data);

      for (int i = 0; i < MapList.count; i++) {
         String fileName = MapList.fileNames[i];
         levelThumbnails[i] = pack.getImage(MapList.fileNames[i] + ".png");
      }

      frameImage = pack.getImage("khungmap.png");
   }

   /**
    * The highlight is hidden (-1) while the picker is open. The loop draws the counts of items 12
    * to 15 once each, under the last four cells at 18 px steps: x+9, x+27, x+45 and x+63.
    */
   private void drawSlotsSmall(Graphics g, int x, int y) {
      int selected = this.menuOpen ? -1 : this.cursorIndex;
      ItemBar.draw(g, this.slotStates, selected, x, y, false, null);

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
    * Same layout as the small bar at 40 px spacing, so the counts fall at x+9, x+49, x+89 and
    * x+129, and 52 px down. A popup titled with the items label is drawn behind the grid.
    */
   private void drawSlotsLarge(Graphics g, int x, int y) {
      BaseScreen.drawPopup(g, this.menuY - 40, 4, 120, Texts.itemsTitle());
      int selected = this.menuOpen ? -1 : this.cursorIndex;
      ItemBar.draw(g, this.slotStates, selected, x, y, true, null);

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

   /**
    * Draws the value with the teamB font, anchored at its top-left.
    */
   private static void drawNumber(Graphics g, int value, int x, int y) {
      GameFont.teamB.drawString(g, String.valueOf(value), x, y, 0);
   }

   /**
    * The sheet stacks 12x12 icons vertically, so index n is read from y n*12; index 3 starts at y
    * 36. A region outside the sheet throws, which is ignored, so nothing is drawn.
    */
   public static void drawIcon(Graphics g, int index, int x, int y, int anchor) {
      try {
         g.drawRegion(spriteSheet, 0, index * 12, 12, 12, 0, x, y, anchor);
      } catch (Exception e) {
      }
   }

   /**
    * Every cell starts at -2, then the first two get 0 and the next two get 1.
    */
   private void initSlots() {
      for (int i = 0; i < this.slotStates.length; i++) {
         this.slotStates[i] = -2;
      }

      this.slotStates[0] = 0;
      this.slotStates[1] = 0;
      this.slotStates[2] = 1;
      this.slotStates[3] = 1;
   }

   /**
    * Returns "" when no slot has the id.
    */
   public String getNameById(int id) {
      for (int i = 0; i < this.players.size(); i++) {
         PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
         if (player.id == id) {
            return player.name;
         }
      }

      return "";
   }

   /**
    * Every matching slot is marked empty and unready but stays in the vector, so the other players
    * keep their slot indices.
    */
   public void clearSlot(int id) {
      for (int i = 0; i < this.players.size(); i++) {
         PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
         if (player.id == id) {
            player.id = -1;
            player.ready = false;
         }
      }
   }

   /**
    * Changing the rank clears every player's ready flag, the owner's included.
    */
   public void setRank(int value) {
      this.rank = value;

      for (int i = 0; i < this.players.size(); i++) {
         PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
         player.ready = false;
      }
   }

   /**
    * Returns a copy, so changes by the caller do not reach slotStates.
    */
   public int[] getSlotStates() {
      int[] copy = new int[this.slotStates.length];

      for (int i = 0; i < copy.length; i++) {
         copy[i] = this.slotStates[i];
      }

      return copy;
   }

   /**
    * Requests each slot's resourceId from DataManager, empty slots included.
    */
   public void refreshPlayers() {
      for (int i = 0; i < this.players.size(); i++) {
         PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
         DataManager.getInstance().request(player.resourceId);
      }
   }

   /**
    * Marks the owner ready without clearing anyone else's flag; updateReadyFlags does both.
    */
   public void setActiveId(int id) {
      this.activeId = id;

      for (int i = 0; i < this.players.size(); i++) {
         PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
         if (player.id == this.activeId) {
            player.ready = true;
         }
      }
   }

   /**
    * Keeps the caller's vector itself as players. myIndex becomes the first slot holding the local
    * id; if there is none, it keeps its earlier value.
    */
   public void setRoomInfo(int activeId, int rank, Vector roomPlayers) {
      this.rank = rank;
      this.players = roomPlayers;
      this.setActiveId(activeId);

      for (int i = 0; i < roomPlayers.size(); i++) {
         PlayerInfo player = (PlayerInfo) roomPlayers.elementAt(i);
         if (player.id == TerrainMidlet.myInfo.id) {
            this.myIndex = i;
            return;
         }
      }
   }

   /**
    * After this call, only the owner is ready.
    */
   public void updateReadyFlags() {
      for (int i = 0; i < this.players.size(); i++) {
         PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
         if (player.id == this.activeId) {
            player.ready = true;
         } else {
            player.ready = false;
         }
      }
   }

   @Override
   public void onShow() {
      // Normalizes the item cells, turns off CharacterRenderer.active and releases the lobby
      // screen's instance.
      super.onShow();
      this.slotStates = Items.normalize(this.slotStates);
      CharacterRenderer.active = false;
      if (LobbyScreen.instance != null) {
         LobbyScreen.clearInstance();
      }
   }

   @Override
   public void keyPress(int key) {
      // Typed keys reach the chat box only when no input system is active.
      if (GameCanvas.inputSystem == null) {
         chatBox.keyPress(key);
      }
   }

   @Override
   public void updateKey() {
      if (GameCanvas.onClick) {
         // A touch anywhere in a 300x50 band around the small bar opens the large grid.
         if (GameCanvas.checkClick(this.panelX - 10, this.panelY - 10, 300, 50)) {
            this.touchPending = true;
         }

         // Maps the touch to a cell. With menuY 120 and menuX 52, a touch at (100,160) gives row
         // (160-110)/40=1, shifted to 4, and column (100-42)/40=1, so cursor 5. Tapping the
         // already selected cell performs the centre command.
         if (this.touchPending && !this.menuOpen && GameCanvas.checkClick(this.menuX - 30, this.menuY - 30, 180, 100)) {
            // the large item grid has four 40px cells per row
            int rowOffset = (GameCanvas.yTouch - (this.menuY - 10)) / 40 << 2;
            int column = (GameCanvas.xTouch - (this.menuX - 10)) / 40;
            if (this.cursorIndex != column + rowOffset) {
               this.cursorIndex = column + rowOffset;
            } else {
               centerCmd.action.perform();
            }
         }
      }

      if (this.menuOpen) {
         bottomPanel.handleInput();
      }

      // Only one direction applies per call, checked in the order 2, 8, 4, 6. Keys 2 and 8 move a
      // row of four and clamp to 0 and 7. Key 4 wraps from 0 to 7. Key 6 wraps to 0 whenever the
      // new index is a multiple of 4, so both 3 and 7 go to 0.
      if (!GameCanvas.inputKey[2]) {
         if (GameCanvas.inputKey[8]) {
            if (!this.menuOpen) {
               this.cursorIndex += 4;
               if (this.cursorIndex > 7) {
                  this.cursorIndex = 7;
               }
            }
         } else if (!GameCanvas.inputKey[4]) {
            if (GameCanvas.inputKey[6] && !this.menuOpen && ++this.cursorIndex % 4 == 0) {
               this.cursorIndex = 0;
            }
         } else if (!this.menuOpen && --this.cursorIndex < 0) {
            this.cursorIndex = 7;
         }
      } else if (!this.menuOpen) {
         this.cursorIndex -= 4;
         if (this.cursorIndex < 0) {
            this.cursorIndex = 0;
         }
      }

      // This touch area covers the chat icon that paint draws at (30,10).
      if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
         chatBox.activate();
      }

      // Keys are cleared after the base handling, so each press acts in one call only.
      super.updateKey();
      BaseScreen.clearKeys();
   }

   @Override
   public void paint(Graphics g) {
      try {
         // Layers are drawn back to front: background, ground tiles, sky, platforms, players,
         // boss, header, stats, item bars, popups, chat, and then the base screen's soft keys.
         Background.paint(g);

         // Repeats the ground tile every 32 px across the width.
         for (int x = 0; x < GameCanvas.width; x += 32) {
            g.drawImage(backgroundTile, x, GameCanvas.height - 111, 0);
         }

         SkyEffects.paint(g);
         if (GameCanvas.isTouch) {
            // On touch screens the platform is drawn 20 px higher; this shift is undone below by
            // translating back by getTranslateY.
            g.translate(0, -15);
            g.translate(0, -5);
         }

         g.setColor(0xC5D6EE);
         g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);

         // Draws width / lineImage width pieces, each 33 px wide, starting at x 33 rather than 0.
         for (int tile = 0; tile < GameCanvas.width / lineImage.getWidth(); tile++) {
            int nextTile = tile + 1;
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, nextTile * 33, GameCanvas.height - 96, 0);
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

         for (int tile = 0; tile < GameCanvas.width; tile++) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, tile * 33, GameCanvas.height - 68, 0);
         }

         g.setColor(0x6A95BD);
         g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);

         // Puts two 33 px pieces at each end of the upper ledge. Anchor 24 is RIGHT|TOP, so the
         // right-hand pieces end at the edge.
         for (int tile = 0; tile < 2; tile++) {
            int offset = tile * 33;
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, offset, GameCanvas.height - 116, 0);
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.width - offset, GameCanvas.height - 116, 24);
         }

         g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.height - 116, 0);
         g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 116, 24);
         // Returns to the untranslated origin; touch screens then shift up 15 px for the players.
         g.translate(0, -g.getTranslateY());
         if (GameCanvas.isTouch) {
            g.translate(0, -15);
         }

         PlayerInfo player;
         byte characterType;
         if (this.players.size() != 0) {
            if (modeIndex != 7) {
               for (int slot = 0; slot < 8; slot++) {
                  player = (PlayerInfo) this.players.elementAt(slot);
                  if (player.id != -1) {
                     // Odd slots are on the right. Characters are nudged 2 px toward the centre
                     // and given direction 0 on the right side and 2 on the left.
                     boolean rightSide = slot % 2 != 0;
                     characterType = player.characterType;
                     int x = this.slotX[slot] + (rightSide ? -2 : 2);
                     int y = this.slotY[slot] + (GameCanvas.isTouch ? 8 : 13);
                     byte direction;
                     if (rightSide) {
                        direction = 0;
                     } else {
                        direction = 2;
                     }

                     CharacterRenderer.drawCharacter(g, characterType, 5, x, y, direction, player.equipment);
                     RankDraw.iconsRoom(g, player.id, this.slotX[slot], this.slotY[slot], player.clanIcon);
                     Image clanIcon = player.clanIcon;
                     drawIcon(g, player.levelIcon, this.slotX[slot], this.slotY[slot] - 21, 3);
                     (modeIndex != 5 && slot % 2 == 0 ? GameFont.teamA : GameFont.teamB).rkName(g, player.name, this.slotX[slot], this.slotY[slot] + 15, 2);
                     // A ready player shows "ok" 40 px above the slot; the owner shows the owner
                     // tag there instead.
                     if (player.ready && player.id != this.activeId) {
                        GameFont.normal.rkName(g, "ok", this.slotX[slot], this.slotY[slot] - 40, 2);
                     }

                     if (player.id == this.activeId) {
                        GameFont.normal.rkName(g, Texts.ownerTag(), this.slotX[slot], this.slotY[slot] - 40, 2);
                     }
                  }
               }
            } else {
               // mode 7: every player is drawn at the first slot
               for (int slot = 0; slot < this.players.size(); slot++) {
                  player = (PlayerInfo) this.players.elementAt(slot);
                  if (player.id != -1) {
                     boolean rightSide = slot % 2 != 0;
                     characterType = player.characterType;
                     int x = this.slotX[0] + (rightSide ? -2 : 2);
                     int y = this.slotY[0] + (GameCanvas.isTouch ? 8 : 13);
                     byte direction;
                     if (rightSide) {
                        direction = 0;
                     } else {
                        direction = 2;
                     }

                     CharacterRenderer.drawCharacter(g, characterType, 5, x, y, direction, player.equipment);
                     RankDraw.iconsRoom(g, player.id, this.slotX[0], this.slotY[0], player.clanIcon);
                     Image clanIcon = player.clanIcon;
                     drawIcon(g, player.levelIcon, this.slotX[0], this.slotY[0] - 21, 3);
                     (slot % 2 != 0 ? GameFont.teamB : GameFont.teamA).rkName(g, player.name, this.slotX[0], this.slotY[0] + 15, 2);
                     if (player.ready && player.id != this.activeId) {
                        GameFont.normal.rkName(g, "ok", this.slotX[0], this.slotY[0] - 40, 2);
                     }

                     if (player.id == this.activeId) {
                        GameFont.normal.rkName(g, Texts.ownerTag(), this.slotX[0], this.slotY[0] - 40, 2);
                     }
                  }
               }
            }
         }

         // The boss is drawn only in mode 5, on screens taller than 220 px.
         if (GameCanvas.height > 220) {
            try {
               if (modeIndex == 5) {
                  // Example: 10 stage icons, 12 maps and stageNo 4 give 10-(12-4)=2, so
                  // stageIndices[2] is drawn. A negative index throws, the exception is caught,
                  // and no boss is drawn.
                  int stageIndex = stageIcons.length - (MapList.count - stageNo);
                  // Animates with frame 1 for ticks 0 to 5 of every 10 and frame 0 for ticks 6 to
                  // 9.
                  int frame = GameCanvas.gameTick % 10 <= 5 ? 1 : 0;
                  byte bossType = stageIndices[stageIndex];
                  int centerX = GameCanvas.width / 2;
                  int baseY = GameCanvas.height - 95;
                  byte touchOffset;
                  if (GameCanvas.isTouch) {
                     touchOffset = 4;
                  } else {
                     touchOffset = 0;
                  }

                  CharacterRenderer.drawCharacter(g, bossType, frame, centerX, baseY - touchOffset, 2, null);
               }
            } catch (Exception e) {
            }
         }

         // Header text is drawn without any translation.
         g.translate(0, -g.getTranslateY());
         // Screens under 300 px tall show the header at the top: three centred lines on narrow
         // screens, or a white box with left-anchored text and a thumbnail at hw-50 on wider ones.
         // Taller screens print level and room name at y 85 and 100 and draw the thumbnail further
         // below.
         if (GameCanvas.height < 300) {
            if (GameCanvas.width <= 300) {
               GameFont.normal.rkName(g, Texts.levelLabel() + ": " + playerLevel, GameCanvas.hw, 10, 2);
               GameFont.normal.rkName(g, RoomState.name, GameCanvas.hw, 25, 2);
               GameFont.normal.rkName(g, stageNo + 1 + ". " + MapList.names[stageNo], GameCanvas.hw, 40, 2);
            } else {
               g.setColor(0xFFFFFF);
               g.fillRect(GameCanvas.hw - 88, 13, 76, 46);

               try {
                  GameFont.normal.rkName(g, Texts.levelLabel() + ": " + playerLevel, GameCanvas.hw, 12, 0);
                  GameFont.normal.rkName(g, RoomState.name, GameCanvas.hw, 27, 0);
                  GameFont.normal.rkName(g, stageNo + 1 + ". " + MapList.names[stageNo], GameCanvas.hw, 42, 0);
                  Image thumbnail = levelThumbnails[stageNo];
                  if (thumbnail != null) {
                     g.drawImage(thumbnail, GameCanvas.hw - 50, 36, 3);
                  }
               } catch (Exception e) {
                  g.drawImage(mapImage, GameCanvas.hw - 50, 36, 3);
               }

               g.drawImage(frameImage, GameCanvas.hw - 50, 36, 3);
               if (this.rank != 0) {
                  GameFont.normal.rkName(g, this.rank + Texts.currencySuffix(), GameCanvas.width / 2, 65, 3);
               }
            }

            // Narrow short screens also print the rank at y 60.
            if (GameCanvas.width < 200 && this.rank != 0) {
               GameFont.normal.rkName(g, this.rank + Texts.currencySuffix(), GameCanvas.width / 2, 60, 3);
            }
         } else {
            GameFont.normal.rkName(g, Texts.levelLabel() + ": " + playerLevel, GameCanvas.hw, 85, 2);
            GameFont.normal.rkName(g, RoomState.name, GameCanvas.hw, 100, 2);
            if (this.rank != 0) {
               GameFont.normal.rkName(g, this.rank + Texts.currencySuffix(), GameCanvas.width / 2, 120, 3);
            }
         }

         // Shows the local player's level, money, experience bar and, on screens wider than 200
         // px, gold.
         player = TerrainMidlet.myInfo;
         String moneyText = player.money + Texts.currencySuffix();
         GameFont.small.rkName(g, "Lvl " + player.level + "  " + moneyText, 6, GameCanvas.height - BaseScreen.softKeyHeight - 35, 0);
         ExpBar.paint(g, 5, GameCanvas.height - BaseScreen.softKeyHeight - 20);
         if (GameCanvas.width > 200) {
            // Centres the coin between x 105 and the small bar; with panelX 163 it lands at
            // 58/2+105=134.
            int coinX = (this.panelX - 105) / 2 + 105;
            g.drawImage(BaseScreen.coinIcon, coinX, GameCanvas.height - BaseScreen.softKeyHeight - 26, 3);
            GameFont.normal.rkName(g, String.valueOf(player.gold), coinX, GameCanvas.height - BaseScreen.softKeyHeight - 17, 3);
         }

         this.drawSlotsSmall(g, this.panelX, this.panelY);
         // On tall screens the thumbnail is centred at hw with the map name below it, or mapImage
         // and "Unknow" when the lookup throws.
         if (GameCanvas.height > 300) {
            g.setColor(0xFFFFFF);
            g.fillRect(GameCanvas.hw - 38, 13, 76, 46);

            try {
               Image thumbnail = levelThumbnails[stageNo];
               if (thumbnail != null) {
                  g.drawImage(thumbnail, GameCanvas.hw, 36, 3);
                  GameFont.normal.rkName(g, stageNo + 1 + ". " + MapList.names[stageNo], GameCanvas.hw, 70, 2);
               }
            } catch (Exception e) {
               g.drawImage(mapImage, GameCanvas.hw, 36, 3);
               GameFont.normal.rkName(g, "Unknow", GameCanvas.hw, 70, 2);
            }

            g.drawImage(frameImage, GameCanvas.hw, 36, 3);
         }

         if (this.touchPending) {
            this.drawSlotsLarge(g, this.menuX, this.menuY);
         }

         // Centres the picker horizontally. The popup is 118 px tall, or 138 on touch screens, and
         // the selected item's name is shown near its bottom.
         if (this.menuOpen) {
            ItemPicker picker = bottomPanel;
            int panelLeft = (GameCanvas.width - bottomPanel.width) >> 1;
            int middleY = (GameCanvas.height - BaseScreen.softKeyHeight) / 2;
            int frameY = middleY - 80;
            boolean touch = GameCanvas.isTouch;
            byte frameWidth = 3;
            if (touch) {
               frameWidth = 4;
            }

            int frameHeight;
            if (GameCanvas.isTouch) {
               frameHeight = 138;
            } else {
               frameHeight = 118;
            }

            BaseScreen.drawPopup(g, frameY, frameWidth, frameHeight, Texts.itemsTitle());
            picker.paint(panelLeft, middleY - 55, g, Items.ownedItems());
            int centerX = GameCanvas.width / 2;
            int labelOffset;
            if (GameCanvas.isTouch) {
               labelOffset = 115;
            } else {
               labelOffset = 95;
            }

            GameFont.small.rkName(g, Items.get(bottomPanel.selected).name, centerX, frameY + labelOffset, 3);
         }

         // Clears the translation and clip so the chat box and soft keys are drawn in screen
         // coordinates.
         g.translate(-g.getTranslateX(), -g.getTranslateY());
         g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
         // The chat box appears only once it holds text.
         if (!chatBox.getText().equals("")) {
            chatBox.paint(g);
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
   public void update() {
      if (this.cooldownTimer > 0) {
         this.cooldownTimer--;
      }

      if (this.timer2 > 0) {
         this.timer2--;
      }

      // With an empty chat box the commands follow the room state; while text is typed, the centre
      // command sends the chat and the right command deletes.
      if (chatBox.getText().equals("")) {
         leftCmd = this.menuButton;
         rightCmd = this.joinButton;
         // The owner gets close on the right. Others get start (close in mode 7), captioned
         // unready once the local player is ready, and it becomes the centre command only when the
         // cooldown has run out.
         if (this.activeId == TerrainMidlet.myInfo.id) {
            rightCmd = this.closeButton;
            rightCmd.caption = Texts.closeLabel();
         } else {
            rightCmd = modeIndex != 7 ? this.startButton : this.closeButton;
            this.startButton.caption = Texts.startLabel();

            for (int i = 0; i < this.players.size(); i++) {
               PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
               if (player.id == TerrainMidlet.myInfo.id && player.ready) {
                  this.startButton.caption = Texts.unreadyLabel();
                  if (this.cooldownTimer == 0) {
                     centerCmd = this.startButton;
                  } else {
                     centerCmd = null;
                  }
               }
            }
         }

         // The centre command is decided again from myIndex: a ready non-owner gets none, and
         // everyone else gets resultButton.
         if (this.activeId != TerrainMidlet.myInfo.id && ((PlayerInfo) this.players.elementAt(this.myIndex)).ready) {
            centerCmd = null;
         } else {
            centerCmd = this.resultButton;
         }

         // With the picker open, only the back command remains, on the right.
         if (this.menuOpen) {
            leftCmd = rightCmd = null;
         }

         if (this.menuOpen) {
            rightCmd = this.backButton;
         }

         // Checked last, so the large grid's commands win over the picker's.
         if (this.touchPending) {
            centerCmd = this.resultButton;
            rightCmd = this.hostButton;
            leftCmd = null;
         }
      } else {
         centerCmd = this.chatButton;
         rightCmd = chatBox.deleteCmd;
      }

      // The chat box, picker and sky are updated every tick, whatever the chat state.
      chatBox.update();
      bottomPanel.update();
      SkyEffects.update();
   }

   /**
    * Replaces the entry at index, which must already exist in the vector.
    */
   public void setPlayer(int index, PlayerInfo player) {
      this.players.setElementAt(player, index);
   }

   /**
    * Copies the entry to newIndex, overwriting whatever was there, and leaves a new PlayerInfo at
    * the old slot. Moving a player from 2 to 5 sets players[5] to the old players[2] and gives
    * slot 2 a fresh entry. myIndex follows the local player.
    */
   public void movePlayer(int id, byte newIndex) {
      int oldIndex = this.indexOfId(id);
      this.players.setElementAt(this.players.elementAt(oldIndex), newIndex);
      this.players.setElementAt(new PlayerInfo(), oldIndex);
      if (id == TerrainMidlet.myInfo.id) {
         this.myIndex = newIndex;
      }

   }

   public void showFloatingText(int id, String text) {
      int index = this.indexOfId(id);
      // Shows the text in a bubble 35 px above the player's slot anchor; an id with no slot gets
      // none.
      if (index < 0) {
         return;
      }
      new ChatBubble().show(90, this.slotX[index], this.slotY[index] - 35, text);
   }

}
