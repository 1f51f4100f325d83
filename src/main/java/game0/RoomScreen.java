/*
 * Runs a game room screen with eight player slots. The players Vector is indexed by slot, and
 * entries with id -1 are empty. The owner id, the selected id and the local player's slot index
 * (myIndex) are kept in step by the set and move methods. update picks the soft-key commands every
 * frame from ownership, ready state and which popups are open. updateKey moves an eight-cell
 * cursor laid out as two rows of four, and paint lays out the players, room text, map thumbnail
 * and slot bar from positions fixed in the constructor. The command action classes reach private
 * state through the static accessors. loadMapImages must run before paint can show thumbnails;
 * until then paint falls back to fallbackImage.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public class RoomScreen extends BaseScreen {

	/**
	 * mode changes the layout: 7 stacks every player on slot 0 and gives non-owners the ready
	 * button, and 5 paints all names in teamTwoFont and, on tall screens, an animated character.
	 */
	public static byte mode, level;
	/**
	 * Indexes MapData.names and pageImages. In mode 5 it also picks iconOrder[mapOrder.length -
	 * (MapData.count - pageIndex)]; for example, length 12, count 12 and page 3 give index 3.
	 */
	public static byte pageIndex = 0;
	public static byte[] mapOrder, iconOrder;
	public static RoomScreen instance;
	/**
	 * A non-zero selectedId is painted followed by the money unit. chatCooldown drops by one per
	 * update, and the start button becomes the center command only while it is 0.
	 */
	public int selectedId, ownerId, chatCooldown;
	/**
	 * Cell 0..7 of two rows of four; rows start at 0 and 4.
	 */
	private int cursor;
	/**
	 * Paint outside mode 7 reads elements 0..7, so the list must hold at least eight entries, with
	 * empty slots kept as id -1.
	 */
	public Vector players = new Vector(), chatLines = new Vector();
	/**
	 * Even slots sit on the left and odd slots mirror them from the right edge. Rows are at
	 * height-128 and height-80.
	 */
	public int slotX[] = new int[8], slotY[] = new int[8];
	public static final String mapNames[] = { "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS",
			"CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL" };
	/**
	 * Stays -1 until setPlayers or movePlayer finds the local id. update indexes players with it
	 * whenever the local player is not the owner.
	 */
	private int myIndex = -1;
	/**
	 * Eight entries, set by initSlots and re-checked by Inventory.checkSlots in show.
	 */
	public int slotState[] = new int[8];
	public static Image slotIcons[] = new Image[5], pageImages[], frameImage, mapBackground, fallbackImage, chatIcon,
			menuIcon, chatIconImage, extraImages[];
	private boolean chatOpen, panelOpen = false, pendingFlag = false;
	/**
	 * panelX/panelY place the slot bar near the bottom right, and centerX/centerY are the origin
	 * of the chat frame grid.
	 */
	private int panelX = 0, panelY = 0, centerY = 0, centerX = 0;
	public static ItemGrid chatPanel;
	/**
	 * Set to 30 by startActionCooldown and lowered by one per update call.
	 */
	private int actionCooldown = 0;
	public static TextBox menuPanel;
	private Command menuButton, chatButton, inviteButton, kickButton, centerButton, helpButton, startButton,
			readyButton, backButton, chatCloseButton, sendButton, editButton, leaveButton, panelCloseButton;
	private static Image spriteSheet, emptyImage, lineImage;

	public RoomScreen() {
		// Slots 0/1, 4/5, 2/3 and 6/7 are left/right pairs, so an odd slot is always the mirror of
		// the even slot before it; paint relies on this to flip odd characters.
		slotX[0] = 24;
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
		initSlots();
		// Leaves room for SlotBar.slotCount cells of 18 px plus 5 px from the right edge; four
		// cells on a 240-wide screen give 240 - 77 = 163.
		panelX = GameCanvas.width - ((SlotBar.slotCount * 18) + 5);
		panelY = (GameCanvas.height - (BaseScreen.commandHeight + 42)) + 5;

		// On a 240x320 screen the chat grid origin is (52, 120).
		centerX = GameCanvas.width / 2 - 68;
		centerY = GameCanvas.height / 2 - 40;
		menuPanel = new TextBox();
		menuPanel.x = 2;
		menuPanel.y = GameCanvas.height - BaseScreen.fontHeight - 25;
		if (GameCanvas.isTouch) {
			// Touch screens lift the text box 20 px higher.
			menuPanel.y = GameCanvas.height - BaseScreen.fontHeight - 45;
		}
		menuPanel.width = GameCanvas.width - 4;
		menuPanel.height = (BaseScreen.fontHeight + 2);
		menuPanel.active = true;
		this.menuButton = new Command("Menu", new RoomMenuAction(this));
		this.chatButton = new Command("Chat", new RoomChatAction(this));
		this.inviteButton = new Command(StatLabels.invite(), new RoomInviteAction());
		this.kickButton = new Command(StatLabels.kick(), new RoomKickAction(this));
		this.editButton = new Command(StatLabels.edit(), new RoomEditAction());
		this.leaveButton = new Command(StatLabels.leave(), new RoomLeaveAction());
		this.startButton = new Command(StatLabels.start(), new RoomStartAction(this));
		this.readyButton = new Command(StatLabels.ready(), new RoomReadyAction(this));
		this.backButton = new Command(StatLabels.back(), new RoomBackAction(this));
		this.chatCloseButton = new Command(StatLabels.close(), new RoomChatCloseAction(this));
		this.helpButton = new Command(StatLabels.help(), new RoomHelpAction());
		this.sendButton = new Command(StatLabels.send(), new RoomSendAction(this));
		this.centerButton = new Command(StatLabels.select(), new RoomCenterAction(this));
		this.panelCloseButton = new Command(StatLabels.close(), new RoomPanelCloseAction(this));
		// Only the starting soft keys; update reassigns both each frame.
		super.leftCommand = menuButton;
		this.rightCommand = this.backButton;
	}

	// accessors used by the command actions
	static void clearPendingFlag(RoomScreen screen) {
		screen.pendingFlag = false;
	}

	static Command getEditButton(RoomScreen screen) {
		return screen.editButton;
	}

	static Command getLeaveButton(RoomScreen screen) {
		return screen.leaveButton;
	}

	static int getMyIndex(RoomScreen screen) {
		return screen.myIndex;
	}

	static Command getInviteButton(RoomScreen screen) {
		return screen.inviteButton;
	}

	static Command getKickButton(RoomScreen screen) {
		return screen.kickButton;
	}

	static Command getHelpButton(RoomScreen screen) {
		return screen.helpButton;
	}

	static Command getSendButton(RoomScreen screen) {
		return screen.sendButton;
	}

	static Command getBackButton(RoomScreen screen) {
		return screen.backButton;
	}

	static int getSelectedId(RoomScreen screen) {
		return screen.selectedId;
	}

	static int getOwnerId(RoomScreen screen) {
		return screen.ownerId;
	}

	static void setPanelOpen(RoomScreen screen, boolean open) {
		screen.panelOpen = open;
	}

	static int getActionCooldown(RoomScreen screen) {
		return screen.actionCooldown;
	}

	/**
	 * Counts update calls, not milliseconds.
	 */
	static void startActionCooldown(RoomScreen screen) {
		screen.actionCooldown = 30;
	}

	static void closeChat(RoomScreen screen) {
		screen.chatOpen = false;
	}

	static int getCursor(RoomScreen screen) {
		return screen.cursor;
	}

	static boolean isPanelOpen(RoomScreen screen) {
		return screen.panelOpen;
	}

	static boolean hasPendingFlag(RoomScreen screen) {
		// Returns false whatever pendingFlag holds.
		return false;
	}

	/**
	 * Linear search by id; returns "" when no slot holds that id.
	 */
	public String getPlayerName(int id) {
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo info = (PlayerInfo) players.elementAt(i);
			if (info.id == id)
				return info.name;
		}
		return "";
	}

	/**
	 * Returns the slot index, or -1 when the id is absent; showChatBubble and movePlayer use the
	 * result directly, so callers must pass an id that is present.
	 */
	private int indexOfId(int id) {
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo info = (PlayerInfo) players.elementAt(i);
			if (info.id == id)
				return i;
		}
		return -1;
	}

	public void setPlayer(int index, PlayerInfo info) {
		players.setElementAt(info, index);
	}

	/**
	 * Empties the slot in place instead of removing it, so every other player keeps its slot
	 * index. Every entry with a matching id is cleared.
	 */
	public void removePlayer(int socketId) {
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo info = (PlayerInfo) players.elementAt(i);
			if (info.id == socketId) {
				info.id = -1;
				info.ready = false;
			}
		}
	}

	/**
	 * Puts the player's entry into targetSlot, overwriting whatever was there, and leaves a new
	 * PlayerInfo in the old slot. myIndex follows when the local player moves.
	 */
	public void movePlayer(int socketId, byte targetSlot) {
		int from = indexOfId(socketId);
		Object info = players.elementAt(from);
		players.setElementAt(info, targetSlot);
		players.setElementAt(new PlayerInfo(), from);
		if (socketId == TerrainMidlet.myInfo.id)
			myIndex = targetSlot;
	}

	/**
	 * Eight zeros, fresh on each call.
	 */
	public static int[] defaultSlotState() {
		return new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	/**
	 * Takes the given Vector as the slot list and marks the owner ready through setOwnerId before
	 * searching for the local id. If the local id is not in the list, myIndex keeps its old value.
	 */
	public void setPlayers(int ownerId, int selectedId, Vector list) {
		this.selectedId = selectedId;
		this.players = list;
		setOwnerId(ownerId);
		for (int i = 0; i < list.size(); i++) {
			if (((PlayerInfo) list.elementAt(i)).id == TerrainMidlet.myInfo.id) {
				myIndex = i;
				break;
			}
		}
	}

	/**
	 * Clears every ready flag, the owner's included; setOwnerId or refreshReadyFlags sets the
	 * owner's flag again.
	 */
	public void setSelectedId(int id) {
		selectedId = id;
		for (int i = 0; i < players.size(); i++) {
			((PlayerInfo) players.elementAt(i)).ready = false;
		}
	}

	/**
	 * Only sets the new owner ready; other flags, including the previous owner's, are left as they
	 * are.
	 */
	public void setOwnerId(int id) {
		ownerId = id;
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo info = (PlayerInfo) players.elementAt(i);
			if (info.id == ownerId)
				info.ready = true;
		}
	}

	/**
	 * Resets ready flags so only the owner counts as ready, which is also how paint decides on the
	 * host label.
	 */
	public void refreshReadyFlags() {
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo info = (PlayerInfo) players.elementAt(i);
			info.ready = info.id == ownerId ? true : false;
		}
	}

	public void showChatBubble(int socketId, String message) {
		int slot = indexOfId(socketId);
		// The bubble sits 35 px above the sender's slot position; a sender with no slot gets none.
		if (slot < 0)
			return;
		new ChatBubble().show(90, slotX[slot], slotY[slot] - 35, message);
	}

	/**
	 * Element-by-element copy, so a caller changing the result does not alter slotState.
	 */
	public int[] copySlotState() {
		int[] copy = new int[slotState.length];
		for (int i = 0; i < copy.length; i++)
			copy[i] = slotState[i];
		return copy;
	}

	/**
	 * Drops each slot's avatarId from AvatarCache, empty slots included.
	 */
	public void flushPlayerIcons() {
		for (int i = 0; i < players.size(); i++) {
			PlayerInfo info = (PlayerInfo) players.elementAt(i);
			AvatarCache.getInstance().remove(info.avatarId);
		}
	}

	@Override
	public void show() {
		// Re-validates the slot choices each time the screen is shown and releases any
		// SlotSelection instance still held.
		super.show();
		slotState = Inventory.checkSlots(slotState);
		GameSettings.active = false;
		if (SlotSelection.instance != null)
			SlotSelection.release();
	}

	@Override
	public void keyPress(int key) {
		// Keys go to the text box only when GameCanvas.inputSystem is null.
		if (GameCanvas.inputSystem == null)
			menuPanel.keyPress(key);
	}

	@Override
	public void updateKey() {
		if (GameCanvas.onClick) {
			// A touch near the slot bar opens the chat frame; the cell checks below run in the
			// same pass.
			if (GameCanvas.checkClick(panelX - 10, panelY - 10, 300, 50)) {
				chatOpen = true;
			}
			// Cells are 40 px square, measured from 10 px above and left of the origin. With the
			// origin at (52, 120), a touch at (100, 170) gives row (170-110)/40 = 1 and column
			// (100-42)/40 = 1, so index 4 + 1 = 5. Touching the already selected cell runs the
			// center command.
			if (chatOpen && !panelOpen
					&& GameCanvas.checkClick(centerX - 30, centerY - 30, 180, 100)) {
				// cell of the 4-column grid (40 px cells) under the touch point
				int index = ((GameCanvas.yTouch - (centerY - 10)) / 40 << 2)
						+ (GameCanvas.xTouch - (centerX - 10)) / 40;
				if (cursor != index)
					cursor = index;
				else
					centerCommand.action.perform();
			}
		}
		// While the panel is open it takes the keys, and the cursor moves below are skipped.
		if (panelOpen) {
			chatPanel.updateKey();
		}
		// Up moves back a row, with a floor of 0, and down moves forward a row, capped at 7. Left
		// wraps from 0 to 7. Right wraps at every multiple of four: from 3 to 4 then 0, and from 7
		// to 8 then 0.
		if (!GameCanvas.inputKey[2]) {
			if (GameCanvas.inputKey[8]) {
				if (!panelOpen)
					if ((cursor = cursor + 4) > 7)
						cursor = 7;
			} else if (GameCanvas.inputKey[4]) {
				if (!panelOpen)
					if (--cursor < 0)
						cursor = 7;
			} else if (GameCanvas.inputKey[6] && !panelOpen && (++cursor) % 4 == 0)
				cursor = 0;
		} else if (!panelOpen)
			if ((cursor = cursor - 4) < 0) {
				cursor = 0;
			}

		// A touch on the top-left area at x 30 opens the text box.
		if (GameCanvas.onClick) {
			if (GameCanvas.checkClick(30, 0, 50, 50))
				menuPanel.open();
		}
		// Input is reset after the base class reads it, so each press acts only once.
		super.updateKey();
		BaseScreen.resetInput();
	}

	@Override
	public void paint(Graphics g) {
		// Any exception aborts the rest of the frame and is printed, so one failing element hides
		// everything painted after it.
		try {
			Background.paint(g);
			// mapBackground is repeated every 32 px across the width at height-111.
			for (int i = 0; i < GameCanvas.width; i = i + 32)
				g.drawImage(mapBackground, i, GameCanvas.height - 111, 0);
			Effects.paint(g);
			if (GameCanvas.isTouch) {
				g.translate(0, -15);
				g.translate(0, -5);
			}
			g.setColor(0xC5D6EE);
			g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);
			for (int i = 0; i < GameCanvas.width / lineImage.getWidth(); i++)
				g.drawRegion(lineImage, 0, 16, 33, 8, 0, 33 * (i + 1), GameCanvas.height - 96, 0);
			g.fillRect(0, GameCanvas.height - 68, GameCanvas.width, 68);
			g.fillRect(0, GameCanvas.height - 108, 75, 45);
			g.fillRect(GameCanvas.width - 75, GameCanvas.height - 108, 75, 45);

			g.setColor(0x6A95BD);
			g.drawRect(-1, GameCanvas.height - 108, 76, 45);
			g.drawRect(GameCanvas.width - 76, GameCanvas.height - 108, 76, 45);

			g.setColor(0x2449);
			g.drawLine(76, GameCanvas.height - 108, 76, GameCanvas.height - 63);
			g.drawLine(GameCanvas.width - 77, GameCanvas.height - 108, GameCanvas.width - 77, GameCanvas.height - 63);
			for (int i = 0; i < GameCanvas.width; i = i + 1)
				g.drawRegion(lineImage, 0, 16, 33, 8, 0, 33 * i, GameCanvas.height - 68, 0);
			g.setColor(0x6A95BD);
			g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);
			for (int i = 0; i < 2; i++) {
				g.drawRegion(lineImage, 0, 16, 33, 8, 0, 0 + 33 * i, GameCanvas.height - 116, 0);
				g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.width - 33 * i, GameCanvas.height - 116, 24);
			}
			g.drawRegion(lineImage, 0, 0, 33, 8, 0, 33 * 2, GameCanvas.height - 116, 0);
			g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.width - 33 * 2, GameCanvas.height - 116, 24);
			g.translate(0, -g.getTranslateY());
			if (GameCanvas.isTouch)
				g.translate(0, -15);
			// Outside mode 7, each occupied slot is painted at its own position. Odd slots use a
			// -2 offset and flag 0 where even slots use +2 and flag 2. The "ok" label goes on
			// ready non-owners and the host label on the owner, both 40 px above the slot.
			if (players.size() != 0) {
				if (mode != 7) {
					for (int k = 0; k < 8; k++) {
						PlayerInfo info = (PlayerInfo) players.elementAt(k);
						if (info.id != -1) {
							boolean mir = k % 2 != 0;
							byte anim = info.character;
							int dx = slotX[k] + (mir ? -2 : 2);
							int dy = slotY[k] + (GameCanvas.isTouch ? 8 : 13);
							GameSettings.paintCharacter(g, anim, 5, dx, dy, (mir ? 0 : 2), info.outfit);
							RankDraw.iconsRoom(g, info.id, slotX[k], slotY[k], info.avatar);
							paintRowIcon(g, info.badgeIndex, slotX[k], slotY[k] - 21, 3);
							// Outside mode 5, even slots use teamOneFont and odd slots
							// teamTwoFont.
							NumberFont font = (mode != 5 && k % 2 == 0) ? NumberFont.teamOneFont
									: NumberFont.teamTwoFont;
							font.rkName(g, info.name, slotX[k], slotY[k] + 15, 2);
							if (info.ready && info.id != this.ownerId)
								NumberFont.labelFont.rkName(g, "ok", slotX[k], slotY[k] - 40, 2);
							if (info.id == ownerId)
								NumberFont.labelFont.rkName(g, StatLabels.host(), slotX[k], slotY[k] - 40, 2);
						}
					}
				} else {
					// In mode 7 every occupied entry is painted at slot 0's position, and only the
					// font and mirroring alternate by list index.
					for (int i = 0; i < players.size(); i++) {
						PlayerInfo info = (PlayerInfo) this.players.elementAt(i);
						if (info.id == -1) {
						} else {
							boolean mir = i % 2 != 0;
							byte anim = info.character;
							int dx = this.slotX[0] + (mir ? -2 : 2);
							int dy = this.slotY[0] + (GameCanvas.isTouch ? 8 : 13);
							GameSettings.paintCharacter(g, anim, 5, dx, dy, (mir ? 0 : 2), info.outfit);
							RankDraw.iconsRoom(g, info.id, slotX[0], slotY[0], info.avatar);
							paintRowIcon(g, info.badgeIndex, slotX[0], slotY[0] - 21, 3);
							NumberFont font = (i % 2 != 0) ? NumberFont.teamTwoFont : NumberFont.teamOneFont;
							font.rkName(g, info.name, this.slotX[0], this.slotY[0] + 15, 2);
							if (info.ready && info.id != this.ownerId)
								NumberFont.labelFont.rkName(g, "ok", this.slotX[0], this.slotY[0] - 40, 2);
							if (info.id == this.ownerId)
								NumberFont.labelFont.rkName(g, StatLabels.host(), this.slotX[0], this.slotY[0] - 40, 2);
						}
					}
				}
			}
			// Only on screens taller than 220. The frame argument is 1 for six of every ten game
			// ticks (remainders 0..5) and 0 otherwise. Exceptions from missing or short arrays are
			// swallowed, so the character is simply skipped.
			if (GameCanvas.height > 220)
				try {
					if (mode == 5) {
						int eventTick = mapOrder.length - (MapData.count - pageIndex);
						GameSettings.paintCharacter(g, this.iconOrder[eventTick],
								(GameCanvas.gameTick % 10 <= 5) ? 1 : 0,
								GameCanvas.width / 2,
								GameCanvas.height - 95 - (GameCanvas.isTouch ? 4 : 0), 2,
								null);
					}
				} catch (Exception ex) {
				}
			g.translate(0, -g.getTranslateY());

			// Three layouts: below 300 px high and at most 300 px wide shows text only at y
			// 10/25/40; below 300 px high and wider adds a thumbnail at x hw-50; 300 px or taller
			// puts text at y 85/100 and the thumbnail block further down.
			if (GameCanvas.height < 300) {
				if (GameCanvas.width <= 300) {

					NumberFont.labelFont.rkName(g, StatLabels.level() + ": " + this.level, GameCanvas.hw, 10, 2);
					NumberFont.labelFont.rkName(g, RoomInfo.name, GameCanvas.hw, 25, 2);
					NumberFont.labelFont.rkName(g, (pageIndex + 1) + ". " + MapData.names[pageIndex], GameCanvas.hw, 40, 2);
				} else {
					g.setColor(0xFFFFFF);
					g.fillRect(GameCanvas.hw - 88, 13, 76, 46);
					// A missing pageImages array or an index past its end lands in the catch,
					// which shows fallbackImage instead.
					try {
						NumberFont.labelFont.rkName(g, StatLabels.level() + ": " + this.level, GameCanvas.hw, 12, 0);
						NumberFont.labelFont.rkName(g, RoomInfo.name, GameCanvas.hw, 27, 0);
						NumberFont.labelFont.rkName(g, (pageIndex + 1) + ". " + MapData.names[pageIndex], GameCanvas.hw, 42, 0);
						Image back = this.pageImages[pageIndex];
						if (back != null)
							g.drawImage(back, GameCanvas.hw - 50, 36, 3);
					} catch (Exception ex) {
						g.drawImage(this.fallbackImage, GameCanvas.hw - 50, 36, 3);
					}
					g.drawImage(this.frameImage, GameCanvas.hw - 50, 36, 3);
					if (this.selectedId != 0)
						NumberFont.labelFont.rkName(g, selectedId + StatLabels.moneyUnit(), GameCanvas.width / 2, 65, 3);
				}
				if (GameCanvas.width < 200) {
					if (selectedId != 0)
						NumberFont.labelFont.rkName(g, selectedId + StatLabels.moneyUnit(), GameCanvas.width / 2, 60, 3);
				}
			} else {
				NumberFont.labelFont.rkName(g, StatLabels.level() + ": " + this.level, GameCanvas.hw, 85, 2);
				NumberFont.labelFont.rkName(g, RoomInfo.name, GameCanvas.hw, 100, 2);
				if (this.selectedId != 0)
					NumberFont.labelFont.rkName(g, selectedId + StatLabels.moneyUnit(), GameCanvas.width / 2, 120, 3);
			}
			// The local player's level and money go at the bottom left, above the status bar.
			PlayerInfo info = TerrainMidlet.myInfo;
			String mapName = info.money + StatLabels.moneyUnit();
			NumberFont.infoFont.rkName(g, "Lvl " + info.level + "  " + mapName, 6,
					GameCanvas.height - BaseScreen.commandHeight - 35, 0);
			StatusBar.paint(g, 5, GameCanvas.height - BaseScreen.commandHeight - 20);
			if (GameCanvas.width > 200) {
				// Centers the coin count between x 105 and the slot bar; with panelX 163 that is
				// 134.
				int moneyX = 105 + (panelX - 105) / 2;
				int moneyY = GameCanvas.height - BaseScreen.commandHeight - 26;
				g.drawImage(BaseScreen.coinIcon, moneyX, moneyY, 3);
				NumberFont.labelFont.rkName(g, String.valueOf(info.coins), moneyX, moneyY + 9, 3);
			}
			paintSlotsFrame(g, panelX, panelY);
			// Tall screens get the thumbnail centered at y 36 with its name at y 70, or "Unknow"
			// when the lookup throws.
			if (GameCanvas.height > 300) {
				g.setColor(0xFFFFFF);
				g.fillRect(GameCanvas.hw - 38, 13, 76, 46);
				try {
					Image back = this.pageImages[pageIndex];
					if (back != null) {
						g.drawImage(back, GameCanvas.hw, 36, 3);
						NumberFont.labelFont.rkName(g, (pageIndex + 1) + ". " + MapData.names[pageIndex], GameCanvas.hw, 70, 2);
					}
				} catch (Exception ex) {
					g.drawImage(this.fallbackImage, GameCanvas.hw, 36, 3);
					NumberFont.labelFont.rkName(g, "Unknow", GameCanvas.hw, 70, 2);
				}
				g.drawImage(this.frameImage, GameCanvas.hw, 36, 3);
			}
			if (chatOpen)
				paintChatFrame(g, centerX, centerY);
			// Centers the item panel horizontally and labels it with the name of the inventory
			// item at chatPanel.selected.
			if (panelOpen) {
				int px = (GameCanvas.width - chatPanel.width) >> 1;
				int py = (GameCanvas.height - BaseScreen.commandHeight) / 2;
				int panelTop = py - 80;
				BaseScreen.paintPopup(g, panelTop, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118,
						StatLabels.popupTitle());
				chatPanel.paint(px, py - 55, g, Inventory.getItems());
				int chatTextY = GameCanvas.isTouch ? 115 : 95;
				NumberFont.infoFont.rkName(g, Inventory.getItem(chatPanel.selected).name, GameCanvas.width / 2,
						panelTop + chatTextY, 3);
			}
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			// The text box is painted only while it holds text, the same test update uses to swap
			// the soft keys.
			if (!menuPanel.getText().equals(""))
				menuPanel.paint(g);
			if (GameCanvas.isTouch)
				g.drawImage(chatIcon, 30, 10, 0);
			super.paint(g);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void paintChatFrame(Graphics g, int x, int y) {
		// Passes -1 instead of the cursor while the panel is open. Counts for inventory items 12
		// to 15 go under the last four cells at 40 px steps (x+9, +49, +89, +129), the same
		// spacing as the touch grid in updateKey.
		BaseScreen.paintPopup(g, centerY - 40, 4, 120, StatLabels.popupTitle());
		int selectedCell = panelOpen ? -1 : cursor;
		boolean isChatMode = true;
		int[] savedSlots = null;
		SlotBar.paint(g, slotState, selectedCell, x, y, isChatMode, savedSlots);
		// The loop only matches the last four indexes, so each count is painted once, and only if
		// slotState has at least four entries.
		for (int i = 0; i < slotState.length; i++) {
			if (i == slotState.length - 1)
				paintNumber(g, Inventory.getItem(15).count, x + 63 + 66, y + 42 + 10);
			if (i == slotState.length - 2)
				paintNumber(g, Inventory.getItem(14).count, x + 45 + 44, y + 42 + 10);
			if (i == slotState.length - 3)
				paintNumber(g, Inventory.getItem(13).count, x + 27 + 22, y + 42 + 10);
			if (i == slotState.length - 4)
				paintNumber(g, Inventory.getItem(12).count, x + 9, y + 42 + 10);
		}
	}

	private void paintSlotsFrame(Graphics g, int x, int y) {
		// Same as paintChatFrame but without the popup, with counts at 18 px steps (x+9, +27, +45,
		// +63) to match the bar's cell width.
		int selectedCell = panelOpen ? -1 : cursor;
		boolean isChatMode = false;
		int[] savedSlots = null;
		SlotBar.paint(g, slotState, selectedCell, x, y, isChatMode, savedSlots);
		for (int i = 0; i < slotState.length; i++) {
			if (i == slotState.length - 1)
				paintNumber(g, Inventory.getItem(15).count, x + 63, y + 28);
			if (i == slotState.length - 2)
				paintNumber(g, Inventory.getItem(14).count, x + 45, y + 28);
			if (i == slotState.length - 3)
				paintNumber(g, Inventory.getItem(13).count, x + 27, y + 28);
			if (i == slotState.length - 4)
				paintNumber(g, Inventory.getItem(12).count, x + 9, y + 28);
		}
	}

	private static void paintNumber(Graphics g, int number, int x, int y) {
		NumberFont.teamTwoFont.drawString(g, number + "", x, y, 0);
	}

	/**
	 * Replaces MapState.instance and loads one image per MapData entry, named from MapData.files
	 * plus ".png", together with the frame image from the same pack. An entry the pack lacks
	 * leaves whatever getImage returns, and paint skips null thumbnails.
	 */
	public static void loadMapImages(byte[] pack) {
		MapState.instance = new MapState();
		pageImages = new Image[MapData.count];
		byte count = MapData.count;
		ImagePack loader = new ImagePack(pack);
		for (int i = 0; i < MapData.count; i++) {
			String path = MapData.files[i] + ".png";
			pageImages[i] = loader.getImage(path);
		}
		String framePath = "khungmap.png";
		frameImage = loader.getImage(framePath);
	}

	/**
	 * Every slot starts at -2, then the first four are set to 0, 0, 1, 1.
	 */
	private void initSlots() {
		for (int i = 0; i < slotState.length; i++) {
			slotState[i] = -2;
		}
		slotState[0] = 0;
		slotState[1] = 0;
		slotState[2] = 1;
		slotState[3] = 1;
	}

	static {
		// Copies the current values of SlotSelection and SharedImages statics when the class
		// loads. Resource load failures are swallowed and leave the remaining fields null.
		for (int i = 0; i < 5; i++) {
			slotIcons[i] = SlotSelection.slotIcons[i];
		}
		spriteSheet = SlotSelection.rowIcons;
		mapBackground = SlotSelection.groundImage;
		emptyImage = SharedImages.emptyImage;
		try {
			fallbackImage = Image.createImage("/randomMap.png");
			lineImage = Image.createImage("/map/line.png");
			chatIcon = Image.createImage("/iconChat.png");
		} catch (Exception ex) {
		}
	}

	/**
	 * Takes the 12x12 cell at row rowIndex of the sprite sheet, so badge 3 starts at y 36. Errors
	 * are ignored and nothing appears.
	 */
	public static void paintRowIcon(Graphics g, int rowIndex, int x, int y, int anchor) {
		try {
			g.drawRegion(spriteSheet, 0, rowIndex * 12, 12, 12, 0, x, y, anchor);
		} catch (Exception ex) {
		}
	}

	@Override
	public void update() {
		// Both cooldowns count down once per frame and stop at 0.
		if (chatCooldown > 0)
			chatCooldown--;
		if (actionCooldown > 0)
			actionCooldown--;
		// With the text box empty, the owner gets the ready button on the right. Other players get
		// start, or ready in mode 7, with the start caption turned to cancel once they are ready.
		if (menuPanel.getText().equals("")) {
			super.leftCommand = menuButton;
			this.rightCommand = backButton;
			if (ownerId == TerrainMidlet.myInfo.id) {
				super.rightCommand = readyButton;
				readyButton.caption = StatLabels.ready();
			} else {
				rightCommand = (mode != 7) ? startButton : readyButton;
				startButton.caption = StatLabels.start();
				for (int i = 0; i < this.players.size(); i++) {
					PlayerInfo info = (PlayerInfo) this.players.elementAt(i);
					if (info.id == TerrainMidlet.myInfo.id && info.ready) {
						startButton.caption = StatLabels.cancel();
						super.centerCommand = (chatCooldown == 0) ? startButton : null;
					}
				}
			}
			// A ready non-owner loses the center command; everyone else gets the select button.
			// This reads players at myIndex, so myIndex must be valid.
			if (this.ownerId != TerrainMidlet.myInfo.id
					&& ((PlayerInfo) this.players.elementAt(this.myIndex)).ready) {
				super.centerCommand = null;
			} else {
				super.centerCommand = centerButton;
			}
			// An open panel hides both soft keys and puts its close button on the right. An open
			// chat frame then overrides the rest: select in the center, close on the right,
			// nothing on the left.
			if (panelOpen) {
				super.rightCommand = null;
				super.leftCommand = null;
			}
			if (panelOpen) {
				super.rightCommand = panelCloseButton;
			}
			if (chatOpen) {
				super.centerCommand = centerButton;
				super.rightCommand = chatCloseButton;
				super.leftCommand = null;
			}
		} else {
			// While the text box holds text, the center key opens chat and the right key takes the
			// text box's own command.
			super.centerCommand = chatButton;
			super.rightCommand = menuPanel.command;
		}
		// Runs every frame whichever branch ran, so chatPanel must already be set.
		menuPanel.update();
		chatPanel.update();
		Effects.update();
	}

}
