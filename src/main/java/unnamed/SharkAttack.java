/*
 * Runs the shark game as a MIDlet. startApp hands off to GameManager, which calls startGame;
 * startGame builds the canvas once in initGame and starts a loop thread. On its first pass, run
 * loads images and saved data. Each pass rebuilds the back buffer when the canvas grows, reacts to
 * the numeric gameState (finishing a game, waiting for an upload) and then lets canvas.gameLoop
 * advance. High scores and settings persist in record 1 of a RecordStore, and high-score entry and
 * upload use LCDUI forms whose commands arrive in commandAction.
 */
package unnamed;

import app.GameManager;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SharkAttack extends MIDlet implements Runnable, CommandListener {

	public static int screenWidth = 200;
	public static int screenHeight = 200;
	/**
	 * Shared state code; 16 marks a paused app, with the earlier value held in pausedState.
	 */
	public static int gameState = 0;

	public static String imagePaths[] = { "/res/gamesnax2wrsml.png",
			"/res/splashscreen.png" };

	public static int splashFrames = 30;

	public static int splashIndex = 0;

	public static Image title;
	public static Image splash;
	public static Image shark[] = new Image[6];
	public static Image sharkShadow[] = new Image[6];
	public static Image over;
	public static Image button;
	public static Image sea;

	public static int blockSize = 15;

	/**
	 * Each has four entries, filled by initSea.
	 */
	public static int waveOffsets[];

	public static int waveDirections[];

	public static int waterLevel;

	public static boolean wideLayout = false;

	public static int sharkXRange;
	public static Image softKey[] = new Image[3];
	public static Image yes;
	public static Image no;
	public static Image hash;
	public static Image aster;

	public static BitmapFont font;

	public Image fontImage;

	public SharkCanvas canvas;
	public static Random random = null;
	/**
	 * Defaults, replaced by loadScores when a saved record exists; finishGame and insertHighScore
	 * keep the table in descending order.
	 */
	public static int s_highScore[] = { 50, 40, 30, 20, 10 };
	public static String s_highName[] = { "Rowan     ", "UnderSiege",
			"UnderSiege", "UnderSiege", "UnderSiege" };
	public RecordStore rs;
	public static int savedLevel = 1;
	public static int savedScore = 0;

	/**
	 * Checked after each frame; when set, run destroys the app and notifies the platform.
	 */
	public static boolean exit = false;

	public static Display display;

	public static int pausedState = 0;

	public Thread thread;

	public Thread gameThread;

	public boolean inited;

	public boolean loaded;

	/**
	 * Score and table slot of the game just finished; highNum stays 10 when the score does not
	 * place.
	 */
	public int saveScore;

	public int highNum;

	public static boolean soundEnabled = false;

	public static boolean vibrationEnabled = true;
	private static Scores scores = new Scores();
	private Ticker tick;
	private TextField idField;
	private Form m_upload;
	private Command ok;
	private Command exitCommand;
	private ChoiceGroup upload;
	public Form topScore;
	public StringItem titleItem;
	public StringItem positionItem;
	public StringItem score;
	public TextField nameField;
	public Command okButton;
	private boolean started;

	public void resetState() {
		thread = null;
		gameThread = null;
		inited = false;
		loaded = false;
		saveScore = 0;
		highNum = 0;
	}

	public void startGame() {
		// resetState runs only on the first call, and initGame returns early once inited, so later
		// calls only reset the splash count, full-screen mode and exit flag and make sure a loop
		// thread exists.
		if (!started) {
			started = true;
			resetState();
		}
		initGame();
		splashFrames = 30;
		canvas.setFullScreenMode(true);
		exit = false;
		startThread();
	}

	/**
	 * The current state is kept in pausedState; startThread restores it when it finds state 16.
	 */
	public void pauseApp() {
		stopThread();
		pausedState = gameState;
		gameState = 16;
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		stopThread();
		saveScores();
		System.gc();
		GameManager.setScreen(null);
		GameManager.submitSecure(4);
		GameManager.submitSecure(4);
	}

	public synchronized void startThread() {
		// A loop thread is created only when none is recorded, so repeated calls do not start a
		// second loop.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
		if (gameState == 16)
			gameState = pausedState;
	}

	public synchronized void stopThread() {
		gameThread = null;
		canvas.stopMusic();
	}

	public void run() {
		thread = Thread.currentThread();
		// The loop ends once stopThread clears gameThread or a new thread replaces it.
		while (thread == gameThread) {
			// First pass only: repainting shows the splash while images load; an IOException skips
			// the rest of the image list, but scores and layout still load and loaded is set.
			if (!loaded) {
				canvas.repaint();
				canvas.serviceRepaints();
				System.gc();
				try {
					title = Image.createImage("/res/title.png");
					shark[0] = Image.createImage("/res/shark1.png");
					sharkShadow[0] = Image.createImage("/res/shark1a.png");
					shark[1] = Image.createImage("/res/shark2.png");
					sharkShadow[1] = Image.createImage("/res/shark2a.png");
					shark[2] = Image.createImage("/res/shark3.png");
					sharkShadow[2] = Image.createImage("/res/shark3a.png");
					shark[3] = Image.createImage("/res/shark4.png");
					sharkShadow[3] = Image.createImage("/res/shark4a.png");
					shark[4] = Image.createImage("/res/shark5.png");
					sharkShadow[4] = Image.createImage("/res/shark5a.png");
					shark[5] = Image.createImage("/res/shark6.png");
					sharkShadow[5] = Image.createImage("/res/shark6a.png");
					over = Image.createImage("/res/gameover.png");
					button = Image.createImage("/res/button.png");
					sea = Image.createImage("/res/sea.png");
					softKey[0] = Image.createImage("/res/exitsk.png");
					softKey[1] = Image.createImage("/res/backsk.png");
					yes = Image.createImage("/res/yes.png");
					no = Image.createImage("/res/no.png");
					hash = Image.createImage("/res/hash.png");
					aster = Image.createImage("/res/aster.png");
				} catch (IOException ioe) {
					System.out.println(ioe.toString());
				}
				// layoutCanvas reads the title image's height, so it has to follow the image
				// loading.
				loadScores();
				layoutCanvas();
				loaded = true;
			}
			// When the canvas reports a greater height than the one recorded, except in state 9,
			// the back buffer and sea layout are rebuilt at the new size.
			if (canvas.getHeight() > screenHeight
					&& gameState != 9) {
				screenWidth = canvas.getWidth();
				screenHeight = canvas.getHeight();
				canvas.backBuffer = Image.createImage(
						canvas.getWidth(),
						canvas.getHeight());
				canvas.bufferGraphics = canvas.backBuffer.getGraphics();
				initSea();
			}
			// State 13 ends a game with savedScore; state 14 waits for the score upload to report
			// done, then returns to state 1.
			if (gameState == 13)
				finishGame(savedScore);
			if (gameState == 14 && scores.done) {
				gameState = 1;

				canvas.setOverlayPrompt();
			}
			canvas.gameLoop(thread);
			if (exit) {
				destroyApp(true);
				notifyDestroyed();
			}
		}
	}

	public final void layoutCanvas() {
		// Outside states 10 to 12, the selection resets to 0, or to -1 when a saved game can be
		// continued.
		if (gameState != 11 && gameState != 12 && gameState != 10)
			if (!canvas.continueEnabled) {
				canvas.menuSelection = 0;
			} else {
				canvas.menuSelection = -1;
			}
		canvas.titleX = canvas.getWidth() >> 1;
		// The title sits its height plus 15 pixels above centerY when there is room, so centerY
		// 100 and a 40-pixel title give titleY 45; otherwise it is pinned to 2.
		if (canvas.centerY > title.getHeight() + 15) {
			canvas.titleY = canvas.centerY - (title.getHeight() + 15);
		} else {
			canvas.titleY = 2;
		}
		for (int idx = 0; idx < canvas.menuX.length; idx++) {
			canvas.menuX[idx] = (canvas.getWidth() - canvas.menuWidths[idx]) / 2;
		}

	}

	public static void initSea() {
		waveOffsets = new int[4];
		waveDirections = new int[4];
		for (int idx = 0; idx < 4; idx++) {
			// Each wave gets a random phase from 0 to 47 and a starting direction of 1.
			waveOffsets[idx] = (random.nextInt() & 0xff) % 48;
			waveDirections[idx] = 1;
		}

		// Screens at least 160 high leave 8 blocks of 15 pixels below waterLevel and smaller ones
		// leave 4, so a height of 200 gives 200 - 120 = 80.
		if (screenHeight >= 160) {
			wideLayout = true;
			waterLevel = screenHeight - 8 * blockSize;
		} else {
			wideLayout = false;
			waterLevel = screenHeight - 4 * blockSize;
		}
		// A 240-pixel-wide screen gives a range of 120.
		sharkXRange = screenWidth - 120;
	}

	public final void initGame() {
		if (inited)
			return;
		random = new Random(System.currentTimeMillis());
		canvas = new SharkCanvas();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		try {
			splash = Image.createImage(imagePaths[0]);
			font = new BitmapFont();
			// Screens over 128 in both dimensions use the 8x8 font sheet and the rest use the 6x8
			// one, each with its own character string.
			if (screenWidth > 128 && screenHeight > 128) {
				fontImage = Image.createImage("/res/font3.png");
				font.init(
						" !\"'\243$#****+,-./0123456789:;(=)?ABCDEFGHIJKLMNOPQRSTUVWXYZ@",
						fontImage, 8, 8, true);
				font.lineHeight = font.charHeight - 1;
			} else {
				fontImage = Image.createImage("/res/font1.png");
				font.init("_ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!.,()#:-?@/+'*\243$ ",
						fontImage, 6, 8, true);
				font.lineHeight = font.charHeight - 1;
			}
			// Menu sizes depend on lineHeight, so this must follow the font set-up.
			canvas.sizeMenuItems(font.lineHeight);
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
		}

		initScores();
		// State 9 also keeps run from resizing the back buffer while the splash is shown.
		gameState = 9;
		inited = true;
		// Paints the splash centred on white.
		canvas.bufferGraphics.setColor(0xffffff);
		canvas.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
		canvas.bufferGraphics.drawImage(splash, screenWidth >> 1,
				screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
		canvas.detectSoftKeys();
		GameManager.setScreen(canvas);
		// display is assigned only here, so vibrate must not be called before initGame.
		display = Display.getDisplay(this);
		initSea();

		canvas.initGradient();
		canvas.resetSharks();
	}

	public void commandAction(Command command, Displayable displayable) {
		// On the upload form, Ok sends the entered ID with the score and sets state 14 until the
		// upload finishes; any other command returns to state 1 without uploading.
		if (displayable == m_upload)
			if (command == ok) {
				GameManager.setScreen(canvas);
				String playerId = idField.getString();
				gameState = 14;
				canvas.clearOverlay();
				Scores.submit(playerId, saveScore, String.valueOf(saveScore));
				scores.upload();
			} else {
				gameState = 1;
				GameManager.setScreen(canvas);
				canvas.setOverlayPrompt();
			}
		if (displayable == topScore)
			if (command == okButton) {
				insertHighScore();
				if (upload.isSelected(0))
					showUploadForm();
			}
	}

	public final void finishGame(int score) {
		saveScore = score;
		highNum = 10;
		// highNum takes the first slot whose score is beaten; with scores 50,40,30,20,10, a score
		// of 35 gives slot 2, and a score of 10 or less leaves 10.
		for (int i = 0; i < 5; i++)
			if (score > s_highScore[i] && highNum == 10)
				highNum = i;

		// A placing score opens the name form in state 15; otherwise play returns to state 1.
		if (highNum < 10) {
			gameState = 15;
			showTopScore();
		} else {
			gameState = 1;
			canvas.setOverlayPrompt();
		}
	}

	public final void insertHighScore() {
		// Lower entries shift down one slot and the last entry is dropped; slot 4 needs no shift.
		if (highNum < 4) {
			for (int idx = 4; idx > highNum; idx--) {
				s_highScore[idx] = s_highScore[idx - 1];
				s_highName[idx] = s_highName[idx - 1];
			}

		}
		s_highScore[highNum] = saveScore;
		String name = nameField.getString();
		int size = name.length();
		// Names are cut to 10 characters and padded with spaces to 10 bytes, matching the fixed
		// 10-byte name fields of the saved record.
		if (size > 10)
			size = 10;
		byte nameBytes[] = name.getBytes();
		String temp = "          ";
		byte tempByte[] = temp.getBytes();
		for (int idx = 0; idx < size; idx++)
			tempByte[idx] = nameBytes[idx];

		s_highName[highNum] = new String(tempByte);
		saveScores();
		// When upload is ticked, commandAction shows the upload form next instead.
		if (!upload.isSelected(0)) {
			GameManager.setScreen(canvas);
			gameState = 1;
			canvas.setOverlayPrompt();
		}
	}

	public static void vibrate(int time) {
		if (vibrationEnabled)
			display.vibrate(time);
	}

	// Record layout: 5 scores of 4 bytes, 5 names of 10 bytes, then the
	// sound, vibration and saved-game flags at offsets 70 to 72.
	public final void loadScores() {
		try {

			rs = RecordStore
					.openRecordStore("sharkAttack", true);

			// An empty store keeps the defaults.
			if (rs.getNumRecords() != 0) {
				byte scoreArray[] = rs.getRecord(1);

				int i = 0;
				// Each score is rebuilt big-endian from four bytes, so bytes 0,0,1,44 give 256 +
				// 44 = 300.
				for (int b = 0; b < 20; b += 4) {
					s_highScore[i] = 0;
					s_highScore[i] |= (scoreArray[b] & 0xff) << 24;
					s_highScore[i] |= (scoreArray[b + 1] & 0xff) << 16;
					s_highScore[i] |= (scoreArray[b + 2] & 0xff) << 8;
					s_highScore[i] |= scoreArray[b + 3] & 0xff;
					i++;
				}
				int l = 0;
				for (int b = 20; b < 70; b += 10) {
					s_highName[l] = new String(scoreArray, b, 10);
					l++;
				}
				if (scoreArray[70] == 0)
					soundEnabled = false;
				else
					soundEnabled = true;
				if (scoreArray[71] == 0)
					vibrationEnabled = false;
				else
					vibrationEnabled = true;

				// A non-zero flag enables continue and sets the menu selection to -1, as
				// layoutCanvas does.
				if (scoreArray[72] != 0) {
					canvas.continueEnabled = true;
					canvas.menuSelection = -1;
				} else {
					canvas.continueEnabled = false;
				}
			}

			rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	public final void saveScores() {
		try {
			rs = RecordStore.openRecordStore("sharkAttack", true);
			// The buffer is 600 bytes, but only length bytes are stored: 73 without a saved game
			// and 299 with one.
			int length = 600;
			byte scoreArray[] = new byte[length];
			int i = 0;
			for (int a = 0; a < 5; a++) {
				scoreArray[i] = (byte) (s_highScore[a] >> 24);
				scoreArray[i + 1] = (byte) (s_highScore[a] >> 16);
				scoreArray[i + 2] = (byte) (s_highScore[a] >> 8);
				scoreArray[i + 3] = (byte) s_highScore[a];
				i += 4;
			}

			byte nameBytes[] = null;
			for (int b = 0; b < 5; b++) {
				nameBytes = s_highName[b].getBytes();
				// Each name must encode to at least 10 bytes, which insertHighScore's padding and
				// the defaults provide; a shorter one throws, and the catch skips the save.
				System.arraycopy(nameBytes, 0, scoreArray, i, 10);

				i += 10;
			}

			if (!soundEnabled)
				scoreArray[70] = 0;
			else
				scoreArray[70] = 1;
			if (!vibrationEnabled)
				scoreArray[71] = 0;
			else
				scoreArray[71] = 1;
			length = 73;
			if (!canvas.continueEnabled) {
				scoreArray[72] = 0;
			} else {
				scoreArray[72] = 1;
				scoreArray[283] = (byte) savedLevel;
				scoreArray[284] = (byte) (savedScore >> 24);
				scoreArray[285] = (byte) (savedScore >> 16);
				scoreArray[286] = (byte) (savedScore >> 8);
				scoreArray[297] = (byte) savedScore;
				length = 299;
			}
			// The first save adds record 1, and later saves overwrite it.
			if (rs.getNumRecords() == 0)
				rs.addRecord(scoreArray, 0, length);
			else
				rs.setRecord(1, scoreArray, 0, length);
			rs.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	public final void showTopScore() {
		GameManager.setScreen(buildTopScoreForm());
	}

	private Form buildTopScoreForm() {
		// Built once; later calls only replace item 1 with the current position and score.
		if (topScore == null) {
			topScore = new Form("Top Score", (new Item[] { getNameItem(),
					getPositionItem(), getNameInput(), getUploadChoice() }));
			topScore.addCommand(this.getOkButton());
			topScore.setCommandListener(this);
		}

		try {
			topScore.set(1, new StringItem("Position " + (highNum + 1),
					String.valueOf(saveScore)));
		} catch (Exception ex) {
		}
		return topScore;
	}

	private StringItem getNameItem() {
		if (titleItem == null)
			titleItem = new StringItem("Top Score", "Enter Your Name");
		return titleItem;
	}

	private StringItem getPositionItem() {
		if (positionItem == null)
			positionItem = new StringItem("Position " + (highNum + 1),
					String.valueOf(saveScore));
		return positionItem;
	}

	private StringItem getScoreItem() {
		if (score == null)
			score = new StringItem("Score ", String.valueOf(saveScore));
		return score;
	}

	private TextField getNameInput() {
		if (nameField == null)
			nameField = new TextField("Name:", "", 10, TextField.ANY);
		return nameField;
	}

	private Command getOkButton() {
		if (okButton == null)
			okButton = new Command("Ok", Command.OK, 1);
		return okButton;
	}

	public ChoiceGroup getUploadChoice() {
		if (upload == null) {
			// Ticked by default, so the upload form follows name entry unless the player clears
			// it.
			upload = new ChoiceGroup("Upload score to RumbleX?", ChoiceGroup.MULTIPLE,
					new String[] { "Yes..." }, new Image[] { null });
			upload.setSelectedFlags(new boolean[] { true });
		}
		return upload;
	}

	public Ticker getTicker() {
		if (tick == null)
			tick = new Ticker(
					"Upload your score to RumbleX online high-score table, enter your name or Player ID. Log on to www.rumblex.com for more information...");
		return tick;
	}

	public TextField getIdField() {
		if (idField == null)
			idField = new TextField("Enter name or RumbleX.com ID:", "", 120, TextField.ANY);
		return idField;
	}

	public Form getUploadForm() {
		if (m_upload == null) {
			m_upload = new Form("Upload to RumbleX", (new Item[] { getScoreItem(),
					getIdField() }));
			m_upload.addCommand(this.getOkCommand());
			m_upload.addCommand(this.getExitCommand());
			m_upload.setCommandListener(this);
			m_upload.setTicker(getTicker());
		}
		// Item 0 is replaced so that a reused form shows the latest score.
		try {
			m_upload.set(0, new StringItem("Score ", String.valueOf(saveScore)));
		} catch (Exception ex) {
		}
		return m_upload;
	}

	public Command getOkCommand() {
		if (ok == null)
			ok = new Command("Ok", Command.OK, 1);
		return ok;
	}

	public Command getExitCommand() {
		if (exitCommand == null)
			exitCommand = new Command("Exit", Command.EXIT, 1);
		return exitCommand;
	}

	public static void initScores() {
		Scores.setGameId(45);
		Scores.setGameCode("YOUR_GAME_CODE");
		Scores.setMode(9);
	}

	public final void showUploadForm() {
		GameManager.setScreen(getUploadForm());
	}

	public void startApp() {
		// Startup goes through GameManager, which initializes once and then calls startGame on
		// this MIDlet.
		GameManager.instance.start2();
	}

	public SharkAttack() {
		// Must be set before startApp, because GameManager casts midlet to this class and uses it
		// for Display lookups.
		GameManager.midlet = this;
	}
}
