/*
 * Runs a waiting-room screen. It places up to eight SlotInfo entries at fixed seat positions and
 * marks which player is host and which players are ready. It also shows the selected map, the
 * local player's level and money, and a grid of eight item seats whose counts come from ItemStore.
 * Room data arrives through setRoomData and the slot-mutating methods, which keep myIndex and the
 * ready flags consistent with hostSlot. Each frame, input moves cursorIndex and sets the popup
 * flags, update picks the left/center/right soft keys from host, ready, dialog and chat state, and
 * paint draws from those fields. The package-level static accessors let action objects read and
 * change the private state.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public class RoomScreen extends GameScreen {
	public static final String[] CHARACTER_NAMES = {"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY",
			"TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
	/**
	 * Holds SlotInfo entries; an id of -1 marks an empty seat, which paint skips. Outside roomMode
	 * 7, paint reads elements 0 to 7, so the vector must hold at least eight entries then.
	 */
	public Vector slots = new Vector();
	public Vector extraSlots = new Vector();
	/**
	 * Shown with the currency text when non-zero; setting it through setWaitCount also clears
	 * every ready flag.
	 */
	public int waitCount;
	/**
	 * Holds a player id that is compared with SlotInfo.id, not an index into slots.
	 */
	public int hostSlot;
	/**
	 * In mode 7 every slot is drawn at seat position 0. In mode 5 all names use the team B font
	 * and the character for the selected level is drawn.
	 */
	public static byte roomMode;
	/**
	 * Selected cell of the item grid, 0 to 7, laid out as two rows of four so that index = row * 4
	 * + column.
	 */
	private int cursorIndex;
	/**
	 * Counted down by one per update until it reaches zero.
	 */
	public int cooldown;
	private boolean chatOpen;
	private boolean dialogOpen;
	private boolean busy;
	private MenuItem menuButton;
	private MenuItem chatButton;
	private MenuItem inviteButton;
	private MenuItem startButton;
	private MenuItem kickButton;
	private MenuItem cancelButton;
	private MenuItem readyButton;
	private MenuItem leaveButton;
	private MenuItem ownerButton;
	private MenuItem helpButton;
	private MenuItem exitButton;
	private MenuItem pauseButton;	
	private MenuItem closeButton;
	private MenuItem bellButton;
	private static Image spriteSheet;
	public static Image backgroundImage;
	private static Image lineImage;
	private static Image tileSheet;
	public static Image chatIcon;

	public static Image iconA;
	public static Image iconB;

	/**
	 * Index of the local player in slots; stays -1 until setRoomData or moveSlot finds that
	 * player.
	 */
	private int myIndex = -1;

	/**
	 * Eight seat states passed to SeatDraw. initSeats fills them first, and onShow replaces them
	 * with whatever ItemStore.refresh returns.
	 */
	public int[] slotStates;
	
	public static byte score;
	
	public static Image[] slotImages;
	/**
	 * Index shared by LevelData.names and mapImages for the map preview, and used in the mode 5
	 * character lookup.
	 */
	public static byte selectedIndex = 0;
	public static Image[]  mapImages;
	public static byte[]  slotTypes;
	public static byte[]  levelOrder;
	public static DialogBox dialog;
	public static MenuBar menuBar;
	public static Image fallbackImage;
	public static Image frameImage;
	public static Image[] buttonImages;
	/**
	 * Screen anchors per seat. Even seats sit 24 or 62 px from the left edge and odd seats mirror
	 * them from the right, on rows at height-128 and height-80.
	 */
	public int[] slotX;
	public int[] slotY;
	public static RoomScreen instance;
	/**
	 * Replaces GameData.instance and decodes one preview per level from the packed data, looked up
	 * as the level file name plus ".png", followed by the frame overlay. paint indexes mapImages
	 * by selectedIndex, so this must run before a preview can appear.
	 */
	public static void loadResources(byte[] data) {
		GameData.instance = new GameData();
		mapImages									= new Image[LevelData.count];
		int num										= LevelData.count;
		ResourceReader loader						= new ResourceReader(data);
		for(int q=0;q<LevelData.count;++q) {
			
			String file								= LevelData.fileNames[q];
			mapImages[q] = loader.readImage(LevelData.fileNames[q] + ".png");
		}
		frameImage = loader.readImage("khungmap.png");
	}
	static {
		slotImages = new Image[5];
		slotImages[0] = ResourceHub.icons[0];
		slotImages[1] = ResourceHub.icons[1];
		slotImages[2] = ResourceHub.icons[2];
		slotImages[3] = ResourceHub.icons[3];
		slotImages[4] = ResourceHub.icons[4];
		spriteSheet = ResourceHub.rankSprites;
		backgroundImage = ResourceHub.groundTile;
		tileSheet = TileSheetHolder.tileSheet;
		try {
			fallbackImage = Image.createImage("/randomMap.png");
			lineImage = Image.createImage("/map/line.png");
			chatIcon = Image.createImage("/iconChat.png");
		} catch (Exception e) {
		}
		
	}
	public RoomScreen(){
		slotX = new int[8];
		slotY = new int[8];
		slotStates = new int[8];
        // Seats 0 and 1 sit on the outer edges of the upper row, seats 2 and 3 further in on the
        // lower row; seats 4 to 7 swap those distances.
        slotX[0] = 24;  slotY[0] = (GameCanvas.height - 128);
        slotX[1] = GameCanvas.width - 24;   slotY[1] = GameCanvas.height - 128;
        slotX[2] = 62;  slotY[2] = GameCanvas.height - 80;
        slotX[3] = GameCanvas.width - 62;   slotY[3] = GameCanvas.height - 80;
        slotX[4] = 62;  slotY[4] = GameCanvas.height - 128;
        slotX[5] = GameCanvas.width - 62;   slotY[5] = GameCanvas.height - 128;
        slotX[6] = 24;  slotY[6] = GameCanvas.height - 80;
        slotX[7] = GameCanvas.width - 24;   slotY[7] = GameCanvas.height - 80;
		initSeats();
		// Right-aligns the compact grid, which has 18 px cells plus a 5 px margin. With width 240
		// and 4 columns, menuX = 240 - 77 = 163.
		menuX = GameCanvas.width - (SeatDraw.columns * 18 + 5);
			menuY = GameCanvas.height - (GameScreen.commandBarHeight + 42) + 5;
			
			// Centers the 136 px expanded popup horizontally and puts it 40 px above the vertical
			// middle.
			popupX = GameCanvas.width / 2 - 68;
			popupY = GameCanvas.height / 2 - 40;
			 menuBar = new MenuBar();
			
			menuBar.x = 2;
			 menuBar.y = GameCanvas.height - GameScreen.lineHeight - 25;
			 
		    if(GameCanvas.isTouch) {
		    	// Touch screens raise the bar 20 px to leave room under it.
		    	menuBar.y -= 20;
		    }
			 menuBar.width = GameCanvas.width - 4;
			 menuBar.height = GameScreen.lineHeight + 2;
			 
			 menuBar.active = true;
			   
				menuButton = new MenuItem("Menu",new OpenMenuAction(this));
				chatButton = new MenuItem("Chat",new OpenChatAction(this));
				inviteButton = new MenuItem(StringRes.inviteText(),new InviteAction());
				startButton = new MenuItem(StringRes.startText(),new ChangeRoomAction(this));
				kickButton = new MenuItem(StringRes.kickText(),new PeopleAction());
				cancelButton= new MenuItem(StringRes.cancelText(),new CancelAction());
				readyButton = new MenuItem(StringRes.readyText(),new ReadyAction(this));
				ownerButton = new MenuItem(StringRes.ownerText(),new OwnerAction(this));
				leaveButton = new MenuItem(StringRes.leaveText(),new LeaveAction(this));
				bellButton = new MenuItem(StringRes.closeText(),new ChatBellAction(this));
				helpButton = new MenuItem(StringRes.helpText(),new HelpAction());
				exitButton = new MenuItem(StringRes.exitText(),new ExitAction(this));
				pauseButton = new MenuItem(StringRes.pauseText(),new PauseAction(this));
				closeButton = new MenuItem(StringRes.closeText(),new CloseAction(this));
				// Default soft keys only; update reassigns left, center and right on every frame.
				left = menuButton;
				right = leaveButton;
				
	}
	public void setWaitCount(int i) {
		waitCount = i;
		for(int j=0;j<slots.size();j++) {
			((SlotInfo) slots.elementAt(j)).ready = false;
		}
	}
	/**
	 * Only sets ready on slots whose id matches; other slots keep their flags. refreshHostFlags
	 * clears the other slots as well.
	 */
	public void setHostSlot(int i) {
		hostSlot = i;
		for(int j=0;j<slots.size();j++)
		{
			SlotInfo si = (SlotInfo) slots.elementAt(j);
			if(si.id == hostSlot) {
				si.ready = true;
			}
		}
	}
	private static void drawNumberText(Graphics g, int n, int x, int y) {
		FontSet.teamB.drawString(g, String.valueOf(n), x, y, 0);
	}
	/**
	 * Expanded popup with 40 px columns. With eight seats, only the last four get counts, from
	 * items 15 down to 12, drawn 40 px apart starting at x + 9. The cursor is hidden (-1) while
	 * the dialog is open.
	 */
	private void drawExpandedSeats(Graphics g, int x, int y) {
		GameScreen.paintPopup(g, popupY - 40, 4, 120, StringRes.itemsText());
		int num = (dialogOpen ? -1 : cursorIndex);
		SeatDraw.paint(g, slotStates, num, x, y, true, null);
		for (int i = 0; i < slotStates.length; i++) {
			if (i == slotStates.length - 1) {
				drawNumberText(g, ItemStore.get(15).amount, x + 129, y + 52);
			}
			if (i == slotStates.length - 2) {
				drawNumberText(g, ItemStore.get(14).amount, x + 89, y + 52);
			}
			if (i == slotStates.length - 3) {
				drawNumberText(g, ItemStore.get(13).amount, x + 49, y + 52);
			}
			if (i == slotStates.length - 4) {
				drawNumberText(g, ItemStore.get(12).amount, x + 9, y + 52);
			}
		}
	
	}
	/**
	 * Compact version of the same grid: counts are 18 px apart, matching the cell width used to
	 * compute menuX.
	 */
	private void drawSeatIcons(Graphics g, int startX, int startY)
	{

		int num = (dialogOpen ? -1 : cursorIndex);
		SeatDraw.paint(g, slotStates, num, startX, startY, false, null);
		for (int i = 0; i < slotStates.length; i++) {
			if (i == slotStates.length - 1) {
				drawNumberText(g, ItemStore.get(15).amount, startX + 63, startY + 28);
			}
			if (i == slotStates.length - 2) {
				drawNumberText(g, ItemStore.get(14).amount, startX + 45, startY + 28);
			}
			if (i == slotStates.length - 3) {
				drawNumberText(g, ItemStore.get(13).amount, startX + 27, startY + 28);
			}
			if (i == slotStates.length - 4) {
				drawNumberText(g, ItemStore.get(12).amount, startX + 9, startY + 28);
			}
		}

		
	}
	private int menuX = 0,menuY = 0;
	private int popupY = 0, popupX = 0;
	private int timer = 0;
	/**
	 * The sheet is a vertical strip of 12x12 frames, so index 3 reads rows 36 to 47. An
	 * out-of-range index throws inside drawRegion, the exception is swallowed, and nothing is
	 * drawn.
	 */
	public static void drawSprite(Graphics g, int index, int x, int y,
			int anchor) {
		try {
			g.drawRegion(spriteSheet, 0,
					index * 12, 12, 12, 0,
					x,y, anchor);
		} catch (Exception e) {}
	}
	/**
	 * Every seat starts at -2, then the first two seats are set to 0 and the next two to 1.
	 */
	private void initSeats()
	{
		for (int i = 0; i < slotStates.length; i++)
		{
			slotStates[i] = -2; 
		}
		slotStates[0] = 0;
		slotStates[1] = 0;
		slotStates[2] = 1;
		slotStates[3] = 1;
	}
	public static int[] emptyStates() {
		return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
	}
	@Override
	public void onShow() {
		super.onShow();
		// Reloads seat states from ItemStore each time the screen is shown, so counts changed
		// elsewhere appear here.
		slotStates = ItemStore.refresh(slotStates);
		SoundState.enabled = false;
		if(ResourceHub.pending != null) {
			ResourceHub.applyPending();
			
		}
	}
	@Override
	public void keyPressed(int i) {
		 // Keys reach the menu bar only when no input system is installed.
		 if(GameCanvas.inputSystem == null) menuBar.keyPressed(i);
	}
	@Override
	public void input() {
		
	    if (GameCanvas.onClick) {
	    	// A tap in the 300x50 area around the compact grid sets chatOpen, which makes paint
	    	// draw the expanded popup.
	    	if (GameCanvas.checkClick(this.menuX - 10, this.menuY - 10, 300, 50)) {
	    		this.chatOpen = true;
	    	}
	    	if ((this.chatOpen) && (!this.dialogOpen)) {
	    		if (GameCanvas.checkClick(this.popupX - 30, this.popupY - 30, 180, 100)) {
	    			// Maps the tap to a 40 px cell whose origin is 10 px above and left of the
	    			// popup. A tap at popupX+35, popupY+45 gives column 45/40 = 1 and row 55/40 =
	    			// 1, so index 5. The first tap on a cell selects it and a second tap runs the
	    			// center action.
	    			int row = (GameCanvas.yTouch - (this.popupY - 10)) / 40;
	    			int col = (GameCanvas.xTouch - (this.popupX - 10)) / 40;
	    			int index = (row << 2) + col;
	    			if (this.cursorIndex != index) {
	    				this.cursorIndex = index;
	    			} 
	    			else {
	    				center.action.perform();
	    			}
	    		}
	    	}
	    }
	    if (this.dialogOpen) {
	    	dialog.handleInput();
	    }
	    // The else-if chain applies only one direction per frame. Up and down move a whole row and
	    // are clamped to 0..7. Left wraps from 0 to 7. Right jumps to 0 whenever it lands on a
	    // multiple of 4, so 3 goes to 0 and 7 goes to 0.
	    if (GameCanvas.inputKey[2]) {
	    	if (!this.dialogOpen) {
	    		this.cursorIndex -= 4;
	    		if(this.cursorIndex < 0) {
	    			this.cursorIndex = 0;
	    		}
	    	}
	    }
	    else if (GameCanvas.inputKey[8]) {
	    	if (!this.dialogOpen) {
	    		this.cursorIndex += 4;
	    		if (this.cursorIndex > 7) {
	    			this.cursorIndex = 7;
	    		}
	    	}
	    } 
	    else if (GameCanvas.inputKey[4]) {
	    	if (!this.dialogOpen) {
	    		this.cursorIndex -= 1;
	    		if (this.cursorIndex < 0) {
	    			this.cursorIndex = 7;
	    		}
	    	}
	    }
	    else if (GameCanvas.inputKey[6]) {
	    	if (!this.dialogOpen) {
	    		this.cursorIndex += 1;
	    		if (this.cursorIndex % 4 == 0) {
	    			this.cursorIndex = 0;
	    		}
	    	}
	    }
		// This tap area matches where chatIcon is drawn on touch screens (30, 10).
		if(GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
			menuBar.input();
		}
		super.input();
		// Clears the consumed keys and taps after the base class has seen them, so they do not
		// fire again next frame.
		GameScreen.clearInput();
	}
	@Override
	public void paint(Graphics g) {
		try {
			BackgroundDraw.paint(g);
			int desTileWidth = 32;
			int desTileHeight = 111;
			// Repeats the ground tile every 32 px along the bottom 111 px.
			for (int x = 0; x < GameCanvas.width; x += desTileWidth) {
				g.drawImage(backgroundImage, x, GameCanvas.height
						- desTileHeight, 0);
			}
			EffectDraw.paint(g);
			if(GameCanvas.isTouch) {
				// On touch screens the decorative band is drawn 20 px higher.
				g.translate(0, -15);
				g.translate(0, -5);
			}
		    g.setColor(0xC5D6EE);
		    g.fillRect(0, GameCanvas.height - 96, GameCanvas.width, 45);
		    // The first strip starts at x = 33, so the number of strips drawn is the width divided
		    // by the image width.
		    int qq = GameCanvas.width / lineImage.getWidth();
		    for(int q=0;q<qq;q++) {
		    	g.drawRegion(lineImage, 0, 16, 33, 8, 0, 33 * (q +1), GameCanvas.height - 96, 0);
		    }
		    
			g.fillRect(0,GameCanvas.height-68,GameCanvas.width,68);
			g.fillRect(0,GameCanvas.height-108,75,45);
			g.fillRect(GameCanvas.width-75,GameCanvas.height-108,75,45);
			g.setColor(0x6A95BD);
		    g.drawRect(-1, GameCanvas.height - 108, 76, 45);
		    g.drawRect(GameCanvas.width - 76, GameCanvas.height - 108, 76, 45);
		    
		    g.setColor(0x2449);
		    g.drawLine(76, GameCanvas.height - 108, 76, GameCanvas.height - 63);
		    g.drawLine(GameCanvas.width - 77, GameCanvas.height - 108, GameCanvas.width - 77, GameCanvas.height - 63);
		    
		    for(int q=0;q<GameCanvas.width ;q++) {
		    	g.drawRegion(lineImage,0, 16, 33, 8, 0, 33 * q, GameCanvas.height - 68, 0);
		    }
		    g.setColor(0x6A95BD);
		    g.drawLine(0, GameCanvas.height - 60, GameCanvas.width, GameCanvas.height - 60);
		    for(int q=0;q<2;q++) {
		    	g.drawRegion(lineImage, 0, 16, 33, 8, 0, 33 * q, GameCanvas.height - 116, 0);
		    	// Anchor 24 is Graphics.RIGHT | Graphics.TOP, so these strips are placed leftward
		    	// from the right edge, mirroring the ones on the left.
		    	g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.width - 33 * q, GameCanvas.height - 116,24);
		    }
		    g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.height - 116, 0);
		    
		    g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.width - 66, GameCanvas.height - 116,24);
			// Undoes the band's translation, then reapplies a 15 px lift on touch screens for the
			// seated characters.
			g.translate(0, -g.getTranslateY());
			if(GameCanvas.isTouch) {
				g.translate(0, -15);
			}
			SlotInfo k;
			if(slots.size() != 0) {

				if(roomMode == 7) {
					for(int q=0;q<slots.size();q++) {
					
					k = (SlotInfo) slots.elementAt(q);
					if(k.id == -1) {
						continue;
					}
					// Odd slot indexes belong to team B; they are nudged 2 px left and drawn with
					// facing 0 instead of 2.
					boolean team = q % 2 != 0;
					byte charType = k.charType;
					int ds = team  ? -2 : 2;
					int dy = GameCanvas.isTouch ? 8 : 13;
					SoundState.drawCharacter(g,charType,5,slotX[0] + ds,slotY[0] + dy,!team  ? 2 : 0,k.equips);
					 RankDraw.iconsRoom(g, k.id, slotX[0], slotY[0], k.avatar);
					 Image avt = k.avatar;
					 drawSprite(g,k.iconIndex,slotX[0],slotY[0] -21,3);
					
					 (q % 2 != 0 ? FontSet.teamB : FontSet.teamA).rkName(g, k.name, slotX[0], slotY[0] + 15, 2);
					
						 // Non-host players who are ready get "ok" above their seat, while the
						 // host gets the host label instead.
						 if (k.ready && k.id != hostSlot) {
						        FontSet.label.rkName(g, "ok", slotX[0],
						        		slotY[0] - 40, 2);
						      }
						      if (k.id == hostSlot) {
						        FontSet.label.rkName(g, StringRes.hostText(),slotX[0], slotY[0] - 40,2);
						      }
					 
					}
				}
				else {
				// Always reads exactly eight elements, one per seat position.
				for(int q=0;q<8;q++) {
					k = (SlotInfo) slots.elementAt(q);
					if(k.id == -1) {
						continue;
					}
					boolean team = q % 2 != 0;
					byte charType = k.charType;
					int ds = team  ? -2 : 2;
					int dy = GameCanvas.isTouch ? 8 : 13;
					SoundState.drawCharacter(g,charType,5,slotX[q] + ds,slotY[q] + dy,!team  ? 2 : 0,k.equips);
					 RankDraw.iconsRoom(g, k.id, slotX[q], slotY[q], k.avatar);
					 Image avt = k.avatar;
					 drawSprite(g,k.iconIndex,slotX[q],slotY[q] -21,3);
					
					 (roomMode != 5 && q % 2 == 0 ? FontSet.teamA : FontSet.teamB).rkName(g, k.name, slotX[q], slotY[q] + 15, 2);
					
						 if (k.ready && k.id != hostSlot) {
						        FontSet.label.rkName(g, "ok", slotX[q],
						        		slotY[q] - 40, 2);
						      }
						      if (k.id == hostSlot) {
						        FontSet.label.rkName(g, StringRes.hostText(),slotX[q], slotY[q] - 40,2);
						      }
					 
				}}
			}
			if (GameCanvas.height > 220) {
				try {
					if (roomMode == 5) {
						// Counts back from the end of levelOrder. With length 10, LevelData.count
						// 12 and selectedIndex 11, as = 10 - 1 = 9. If the result falls outside
						// slotTypes, the exception is swallowed and nothing is drawn.
						int as = levelOrder.length - (LevelData.count - selectedIndex);
						
						byte charType = slotTypes [as];
						// Frame 1 shows for 6 of every 10 ticks and frame 0 for the other 4.
						SoundState.drawCharacter(g, charType, GameCanvas.gameTick % 10 <= 5 ? 1 : 0, GameCanvas.width / 2, GameCanvas.height - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
					}
				} catch (Exception ex) {
				}
			}
			g.translate(0, -g.getTranslateY());
		    // Screens under 300 px tall put the header text at the top. Among those, screens wider
		    // than 300 also get a white box and a map preview left of center. Taller screens draw
		    // the score lower and the map block further down.
		    if (GameCanvas.height < 300) {
		        if (GameCanvas.width <= 300) {
		        	
		        	 FontSet.label.rkName(g, StringRes.scoreText() + ": " + score, GameCanvas.hw,
		    				10, 2);
		         FontSet.label.rkName(g, VersionText.text,  GameCanvas.hw, 25, 2);
				 FontSet.label.rkName(g, (selectedIndex + 1) + ". " + LevelData.names[selectedIndex], GameCanvas.hw, 40, 2);	
		        } else {
					g.setColor(0xFFFFFF);
					g.fillRect(GameCanvas.hw - 88, 13, 76, 46);
		        	try {
		            FontSet.label.rkName(g, StringRes.scoreText() + ": " + score, GameCanvas.hw,
		    				12, 0);
		            FontSet.label.rkName(g, VersionText.text,  GameCanvas.hw, 27, 0);
					 FontSet.label.rkName(g, (selectedIndex + 1) + ". " + LevelData.names[selectedIndex], GameCanvas.hw, 42, 0);
					 
		    			 // A null mapImages or an out-of-range index throws here and falls back to
		    			 // fallbackImage.
		    			 Image mapImage = mapImages[selectedIndex];
		    				if(mapImage != null) g.drawImage(mapImage,  GameCanvas.hw - 50, 36, 3);
		    			
		    		} catch(Exception w) {
						 g.drawImage(fallbackImage,  GameCanvas.hw - 50, 36, 3);
		    		}
		    		g.drawImage(frameImage,  GameCanvas.hw - 50, 36, 3);
					if(waitCount != 0)
			    		FontSet.label.rkName(g, waitCount + StringRes.currencyText(), GameCanvas.width / 2, 65, 3);
		        }
		        
		        // Screens narrower than 200 px draw the wait count a second time, 5 px higher.
		        if((GameCanvas.width < 200 )&&  waitCount != 0) {
		    		FontSet.label.rkName(g, waitCount + StringRes.currencyText(), GameCanvas.width / 2, 60, 3);
		        }
		    } 
		    else {
				 FontSet.label.rkName(g, StringRes.scoreText() + ": " + score, GameCanvas.hw,
							85, 2);
				 FontSet.label.rkName(g, VersionText.text,  GameCanvas.hw, 100, 2);
				 if(waitCount != 0)
		    		FontSet.label.rkName(g, waitCount + StringRes.currencyText(), GameCanvas.width / 2, 120, 3);

		    }


			// The level and money shown are the local player's, not those of any seated slot.
			SlotInfo idc = TerrainMidlet.myInfo;
			String str = idc.money + StringRes.currencyText();
			int numYPos = GameCanvas.height - GameScreen.commandBarHeight - 35;
		    FontSet.info.rkName(g, "Lvl " + idc.level + "  " + str, 6, 
		    		numYPos,0);
		 
			StatusBar.paint(g,5,GameCanvas.height-GameScreen.commandBarHeight-20);

		    if (GameCanvas.width > 200)
		    {
		      // Centers the premium icon between x = 105 and the compact grid. With menuX 163 it
		      // lands at 134.
		      int xPos = (105 + (menuX - 105) / 2);
		      g.drawImage(GameScreen.premiumIcon, 
		    		 xPos, GameCanvas.height - GameScreen.commandBarHeight - 26, 3);
		        FontSet.label.rkName(g, String.valueOf(idc.premium), xPos, 
		        		GameCanvas.height - GameScreen.commandBarHeight - 17, 3);
		    }
					drawSeatIcons(g, this.menuX, this.menuY);

		    // Tall screens draw the map preview centered at the top, and fall back to a
		    // placeholder name when the lookup throws.
		    if (GameCanvas.height > 300) {
		        g.setColor(0xFFFFFF);
		        g.fillRect( GameCanvas.hw - 38, 13, 76, 46);
		    	try {
		            Image mapImage = mapImages[selectedIndex];
	    				if(mapImage != null) {
	    				g.drawImage(mapImage,  GameCanvas.hw, 36, 3);
	    				FontSet.label.rkName(g, (selectedIndex + 1) + ". " + LevelData.names[selectedIndex], GameCanvas.hw, 70, 2);
	    				}
	    		} catch(Exception w) {
	    			
	        		g.drawImage(fallbackImage,  GameCanvas.hw, 36, 3);
					FontSet.label.rkName(g, "Unknow", GameCanvas.hw,
							70, 2);
	    		}
		        g.drawImage(frameImage, GameCanvas.hw, 36, 3);
		    }

		    if (this.chatOpen) {
		      drawExpandedSeats(g, popupX, popupY);
		    }

		    if (this.dialogOpen) {
				// The subtraction is done before the shift, so this centers the dialog: width 240
				// and dialog width 160 give 40.
				int dialogX = GameCanvas.width - RoomScreen.dialog.width >> 1;
				int dialogY = (GameCanvas.height - GameScreen.commandBarHeight) / 2;
				int i = dialogY - 80;
		        
		        GameScreen.paintPopup(g, i, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118, StringRes.itemsText());
		        
		          dialogY -= 55;
		          RoomScreen.dialog.paint(dialogX, dialogY, g, ItemStore.getItems());
		          int textX = GameCanvas.width / 2;
		          int textY = i + (GameCanvas.isTouch ? 115 : 95);
		          // Names the item currently selected in the dialog, using ItemStore indexing.
		          FontSet.info.rkName(g, ItemStore.get(RoomScreen.dialog.selected).name,
		        		  textX,textY, 3);
		    }

			// Resets both translation and clip so the menu bar and the base class draw in plain
			// screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			// update uses the same empty-text test to decide which soft keys apply.
			if(!menuBar.getText().equals("")) menuBar.paint(g);
			if(GameCanvas.isTouch) {
				g.drawImage(chatIcon,  30, 10, 0);
			}
			super.paint(g);
		  }
		
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void update() {
	    if (this.cooldown > 0) {
	        this.cooldown -= 1;
	    }
	    if (this.timer > 0) {
	        this.timer -= 1;
	    }
	    
	    	// An empty menu bar means normal room keys. The host gets ownerButton on the right.
	    	// Other players get readyButton, or ownerButton in mode 7, and its label switches to
	    	// the unready text once their own slot is ready.
	    	if(menuBar.getText().equals("")) {
	    		left = menuButton;
	    		right = leaveButton;
	    		if(hostSlot == TerrainMidlet.myInfo.id ) {
	    		right = ownerButton;
	    		ownerButton.label = StringRes.ownerText();
	    		}
	    		else {
	    			right = roomMode == 7 ? ownerButton : readyButton;
	    			readyButton.label = StringRes.readyText();
	    			for(int q=0;q<slots.size();q++) {
	    				SlotInfo k = (SlotInfo) slots.elementAt(q);
	    				if(k.id == TerrainMidlet.myInfo.id && k.ready) {
	    					readyButton.label = StringRes.unreadyText();
	    					if(this.cooldown == 0) center = readyButton;
	    					else center = null;
	    				}
	    			}
	    		}
	    		// Reads slots at myIndex, so setRoomData must already have located the local
	    		// player. The host, or a player who is not yet ready, gets pauseButton in the
	    		// center.
	    		if(hostSlot == TerrainMidlet.myInfo.id || !((SlotInfo)slots.elementAt(myIndex)).ready) {
	    			center = pauseButton;
	    		}
	    		else center = null;
	    		// An open dialog leaves only closeButton on the right. The chat check runs
	    		// afterwards, so when both flags are set the chat keys win.
	    		if(dialogOpen) {
	    			left = right = null;
	    		}
	    		if(dialogOpen)right = closeButton;
	    		if(chatOpen) {
		    		center = pauseButton;
	    			right = bellButton;
	    			left = null;
	    		}
	    	}
	    	else {
	    		// While the menu bar holds text, left keeps whatever it was given on the previous
	    		// frame.
	    		center = chatButton;
	    		
	    		right = menuBar.clearItem;
	    	}
	    	menuBar.update();
	    	  
	    
	    
	    // The dialog is updated every frame, even when it is not open.
	    dialog.update();
	    EffectDraw.update();
	  }
	
	
	/**
	 * Package-level static accessors let action classes in this package reach private buttons and
	 * state.
	 */
	static MenuItem getStartButton(RoomScreen room) {
		return room.startButton;
	}

	static MenuItem getKickButton(RoomScreen room) {
		return room.kickButton;
	}

	static MenuItem getCancelButton(RoomScreen room) {
		return room.cancelButton;
	}

	static MenuItem getInviteButton(RoomScreen room) {
		return room.inviteButton;
	}

	static MenuItem getHelpButton(RoomScreen room) {
		return room.helpButton;
	}

	static MenuItem getLeaveButton(RoomScreen room) {
		return room.leaveButton;
	}
	
	static int getCursorIndex(RoomScreen room) {
		return room.cursorIndex;
	}
	static int getTimer(RoomScreen room) {
		return room.timer;
	}

	static void startTimer(RoomScreen room) {
		// 30 update ticks; update counts the timer down to zero.
		room.timer = 30;
	}
	
	static int getMyIndex(RoomScreen room) {
		return room.myIndex;
	}

	static int getWaitCount(RoomScreen room) {
		return room.waitCount;
	}

	static void clearBusy(RoomScreen room) {
		room.busy = false;
	}
	
	static void setDialogOpen(RoomScreen room, boolean state) {
		room.dialogOpen = state;
	}
	
	static void clearChatOpen(RoomScreen room) {
		room.chatOpen = false;
	}
	
	static int getHostSlot(RoomScreen room) {
		return room.hostSlot;
	}
	
	static boolean isDialogOpen(RoomScreen room) {
		return room.dialogOpen;
	}
	static MenuItem getExitButton(RoomScreen room)
	{
		return room.exitButton;
	}


	  static boolean isReady(RoomScreen slot) {
		    return false;
		  }

		  // --- PUBLIC METHODS ---
		  public String getSlotName(int slotId) {
		    // Linear search by player id that returns the first match, or an empty string when no
		    // slot matches.
		    for (int i = 0; i < slots.size(); i++) {
		      SlotInfo k = (SlotInfo) slots.elementAt(i);
		      if (k.id == slotId) {
		        return k.name;
		      }
		    }
		    return "";
		  }
		  /**
		   * Marks matching slots empty instead of removing them, so the remaining entries keep
		   * their indexes and seat positions.
		   */
		  public void clearSlot(int slotId)
		  {
		    for (int i = 0; i < slots.size(); i++)
		    {
		      SlotInfo k = (SlotInfo)slots.elementAt(i);
		      if (k.id == slotId)
		      {
		    	k.id = -1;
		        k.ready = false;
		      }
		    }
		  }
		  
		  /**
		   * Keeps the given vector itself as slots and applies the host flag to it. myIndex keeps
		   * its previous value if the local player is not in the list.
		   */
		  public void setRoomData(int hostId, int wc, Vector slotList) {
		    this.waitCount = wc;
		    this.slots = slotList;
		    setHostSlot(hostId);
		    for (int i = 0; i < slotList.size(); i++) {
		      SlotInfo k = (SlotInfo) slotList.elementAt(i);
		   
		      if (k.id == TerrainMidlet.myInfo.id) {
		        this.myIndex = i;
		        break;
		      }
		    }
		  }

		  /**
		   * Host becomes ready and everyone else becomes not ready, unlike setHostSlot, which
		   * leaves the others unchanged.
		   */
		  public void refreshHostFlags() {
		    for (int i = 0; i < slots.size(); i++) {
		      SlotInfo k = (SlotInfo) slots.elementAt(i);
		      if (k.id == hostSlot) {
		        k.ready = true;
		      } else {
		        k.ready = false;
		      }
		    }
		  }

		  /**
		   * Called for every entry, including slots marked empty.
		   */
		  public void notifySlots() {
		    for (int i = 0; i < slots.size(); i++) {
		      SlotInfo k = (SlotInfo) slots.elementAt(i);
		      NetworkHub.getInstance().notifyPlayer(k.userId);
		    }
		  }

		  public int[] copySeatStates() {
		    int sz = slotStates.length;
		    int[] copy = new int[sz];
		    for (int i = 0; i < sz; i++) {
		      copy[i] = slotStates[i];
		    }
		    return copy;
		  }
		

		/**
		 * index must be within the current size of slots; Vector.setElementAt throws otherwise.
		 */
		public void setSlot(int index, SlotInfo idc) {
			
			slots.setElementAt(idc, index);
		}
		
		  /**
		   * Moves a player's entry to the seat at offset and leaves a new SlotInfo in the old
		   * seat. A player at 2 moved to 5 gives slots[5] = that entry and slots[2] = a new entry.
		   * myIndex follows when the moved player is the local one.
		   */
		  public void moveSlot(int targetSlotId, byte offset)
		  {
			  int oldSlot = findSlotIndex(targetSlotId);
		    slots.setElementAt(slots.elementAt(oldSlot), (offset));
		    slots.setElementAt(new SlotInfo(), oldSlot);
		    if (targetSlotId == TerrainMidlet.myInfo.id)
		    {
		      myIndex = offset;
		    }
		  }
		  
		  /**
		   * Returns -1 when no slot holds that player id.
		   */
		  private int findSlotIndex(int playerId)
		  {
		    for (int i = 0; i < slots.size(); i++)
		    {
		      SlotInfo k = (SlotInfo)slots.elementAt(i);
		      if (k.id == playerId) {
		        return i;
		      }
		    }
		    return -1;
		  }
		  
		  public void showChat(int index, String txt) {
		// Looks up the seat by player id and places the bubble 35 px above that seat's anchor.
		int u = findSlotIndex(index);
		if (u < 0) return;
	ChatBubble bubble = new ChatBubble();
			
			bubble.show(90, slotX[u], slotY[u] - 35, txt);

		}
}
