/*
 * Full-screen canvas base that fills in GameConfig's screen size and input capabilities on
 * construction, passes size changes to GameConfig.layoutScreen, and maps raw key codes to game
 * actions. The soft-key codes learned from key names are static, as are the swap and lock flags,
 * so every canvas shares them.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {

	public static boolean keysSwapped = false;

	public static boolean softKeysLocked = false;

	public static int leftSoftKey = -6;

	public static int rightSoftKey = -7;

	public Image backBuffer;
	public Graphics backGraphics;

	public GameCanvas() {
		setFullScreenMode(true);
		// Sizes already set in GameConfig are kept; only zero values are taken from the canvas.
		if (GameConfig.screenWidth == 0) {
			GameConfig.screenWidth = getWidth();
		}
		if (GameConfig.screenHeight == 0) {
			GameConfig.screenHeight = getHeight();
		}
		// The SMS probe runs only if the width is still zero after reading the canvas. It first
		// checks the SMSC property and then whether the messaging API class loads.
		if (GameConfig.screenWidth == 0) {
			String sms = System.getProperty("wireless.messaging.sms.smsc");
			GameConfig.smsSupported = (sms != null);
			if (!GameConfig.smsSupported) {
				try {
					Class.forName("javax.wireless.messaging.Message");
					GameConfig.smsSupported = true;
				} catch (Throwable t) {
				}
			}
		}
		// Touch and key-repeat flags are only ever turned on here, never cleared.
		if (!GameConfig.hasTouch)
			GameConfig.hasTouch = hasPointerEvents();
		if (!GameConfig.hasKeyRepeat)
			GameConfig.hasKeyRepeat = hasRepeatEvents();

		GameConfig.layoutScreen();
	}

	public final void sizeChanged(int w, int h) {
		GameConfig.screenWidth = w;
		GameConfig.screenHeight = h;
		GameConfig.layoutScreen();
	}

	// Translates a raw key code into the game's action code (99/98/97 are the soft keys).
	public final int mapKeyCode(int keyCode) {
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}

		// Keypad digits 2, 4, 5, 6 and 8 override whatever getGameAction returned, and 7 maps to
		// 96.
		if (keyCode == KEY_NUM5)
			action = FIRE;
		else if (keyCode == KEY_NUM2)
			action = UP;
		else if (keyCode == KEY_NUM4)
			action = LEFT;
		else if (keyCode == KEY_NUM8)
			action = DOWN;
		else if (keyCode == KEY_NUM6)
			action = RIGHT;
		else if (keyCode == KEY_NUM7)
			action = 96;
		else {
			try {
				// Key names are consulted only when no game action was found; a match also records
				// the code as the left or right soft key for later lookups.
				if (action <= 0) {
					String keyName = getKeyName(keyCode);
					if (keyName != null) {
						String upperName = keyName.toUpperCase();
						if ("SOFT1".equals(upperName) || "SOFTKEY1".equals(upperName)) {
							action = 99;
							leftSoftKey = keyCode;
						} else if ("SOFT2".equals(upperName) || "SOFTKEY2".equals(upperName)) {
							action = 98;
							rightSoftKey = keyCode;
						} else if ("SOFT3".equals(upperName) || "SOFTKEY3".equals(upperName)) {
							action = 97;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action <= 0) {
			if (keyCode == leftSoftKey)
				action = 99;
			if (keyCode == rightSoftKey)
				action = 98;
		}

		// With the lock on, the soft-key codes win even over a game action; swapping exchanges 99
		// and 98; otherwise keys 1, 3, 7, 9 and # are cleared. So 7 yields 96 only in the first
		// two modes, and GAME_A and GAME_B become 99 and 98 only in the last.
		if (softKeysLocked) {
			if (keyCode == leftSoftKey)
				action = 99;
			if (keyCode == rightSoftKey)
				action = 98;
		} else if (keysSwapped) {
			if (action == 99)
				action = 98;
			else if (action == 98)
				action = 99;
		} else {
			if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9 || keyCode == KEY_POUND)
				action = 0;
			else if (action == GAME_A)
				action = 99;
			else if (action == GAME_B)
				action = 98;
		}
		return action;
	}

	public static final void drawImageRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public static final boolean isDirectionAction(int action) {
		switch (action) {
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
			return true;
		default:
			return false;
		}
	}
}
