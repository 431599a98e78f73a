/*
 * Static helpers used across the game: parsing of arguments and numbers, random rolls, rectangle
 * and distance tests, a cached loader that reads tab-separated tables from resources and filters
 * their rows, text wrapping, and drawing routines for panels, toasts, speech boxes, bars and
 * sprite-sheet digits. The only shared state is the Random instance and the path-keyed table
 * cache, which keeps each loaded table for the life of the class. The drawing helpers read screen
 * size and fonts from GameConfig and pick sprite-sheet cells through ImageLoader.drawFrame.
 */
package game;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArgUtil {
	/**
	 * Public so other code can share the one generator that randomBetween and rollChance draw
	 * from.
	 */
	public static Random random = new Random();
	/**
	 * Maps a resource path to the list of split rows built by loadRows; failed loads are not
	 * stored, so they are tried again on the next query.
	 */
	private static Hashtable tables = new Hashtable();

	/**
	 * Returns null for a null list or an out-of-range index; a null element comes back as the
	 * string "null" because String.valueOf is used.
	 */
	public static final String getArg(Vector args, int i) {
		if (args == null || i < 0 || i >= args.size()) {
			return null;
		}
		return String.valueOf(args.elementAt(i));
	}

	/**
	 * Any failure, including a null string (trim throws), gives def; surrounding spaces are
	 * ignored, so " 42 " gives 42.
	 */
	public static final int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static final long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Maps a signed byte to 0..255, e.g. (byte)-1 becomes 255.
	 */
	public static final int unsignedByte(byte b) {
		return b & 0xFF;
	}

	/**
	 * Each part that fails to parse becomes 0 instead of aborting the whole split.
	 */
	public static final int[] splitInts(String s, char separator) {
		String[] parts = TextUtil.splitString(s, separator);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = parseInt(parts[i], 0);
		}
		return values;
	}

	/**
	 * dst must hold at least src.length elements or arraycopy throws; any extra dst slots are left
	 * as they were.
	 */
	public static final void copyArray(String[] src, String[] dst) {
		System.arraycopy(src, 0, dst, 0, src.length);
	}

	/**
	 * dst is emptied first, so passing the same Vector as both arguments leaves it empty.
	 */
	public static final void copyList(Vector src, Vector dst) {
		dst.removeAllElements();
		for (int i = 0; i < src.size(); i++) {
			dst.addElement(src.elementAt(i));
		}
	}

	// rows of a TAB table: the header, then every row that meets the conditions {column, numeric, "=", value, "", or}
	public static final Vector query(String path, String[][] conditions, int n) {
		// The rows come from the shared cache, so the returned row arrays are the cached ones, and
		// changing them changes later queries.
		Vector table = loadRows(path);
		if (table == null || table.size() < 2) {
			return null;
		}
		String[] header = (String[]) table.elementAt(0);
		Vector result = new Vector();
		result.addElement(header);
		for (int r = 1; r < table.size(); r++) {
			String[] row = (String[]) table.elementAt(r);
			boolean match = true;
			for (int i = 0; i < conditions.length; i++) {
				String[] c = conditions[i];
				boolean ok = false;
				// Finds the column named c[0]; when no header matches, or the row is shorter than
				// that column, the condition counts as false.
				for (int j = 0; j < header.length && j < row.length; j++) {
					if (header[j].equals(c[0])) {
						// When c[1] is "1" the values compare as integers, so "05" matches "5";
						// otherwise the strings must be exactly equal.
						ok = "1".equals(c[1]) ? parseInt(row[j], 0) == parseInt(c[3], 0) : row[j].equals(c[3]);
						break;
					}
				}
				// Conditions fold left to right with no precedence: the first sets match, and each
				// later one is ORed in when its c[5] is "1" and ANDed otherwise, so A, B(or), C
				// gives (A || B) && C.
				match = i == 0 ? ok : "1".equals(c[5]) ? match || ok : match && ok;
			}
			if (match) {
				result.addElement(row);
			}
		}
		// Gives null when no data row matched, so callers never get a result that holds only the
		// header.
		return result.size() < 2 ? null : result;
	}

	/**
	 * Reads the resource once; later calls for the same path return the same cached Vector.
	 */
	private static final Vector loadRows(String path) {
		Vector rows = (Vector) tables.get(path);
		if (rows != null) {
			return rows;
		}
		try {
			InputStream in = path.getClass().getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			byte[] buf = new byte[1024];
			byte[] data = new byte[0];
			// The buffer is copied and grown on every chunk because the stream length is not known
			// in advance.
			for (int n; (n = in.read(buf)) > 0;) {
				byte[] grown = new byte[data.length + n];
				System.arraycopy(data, 0, grown, 0, data.length);
				System.arraycopy(buf, 0, grown, data.length, n);
				data = grown;
			}
			in.close();
			rows = new Vector();
			// The bytes are decoded as UTF-8. A trailing \r is dropped so CRLF files split the
			// same way, and blank lines are skipped, so the first non-blank line becomes the
			// header.
			Vector lines = TextUtil.splitToVector(new String(data, "UTF-8"), '\n');
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				if (line.length() > 0) {
					rows.addElement(TextUtil.splitString(line, '\t'));
				}
			}
			tables.put(path, rows);
			return rows;
		} catch (Exception e) {
			// Any read or decode error is printed and gives null without caching.
			System.out.println("loadTable error:" + path);
			return null;
		}
	}

	/**
	 * The listed type codes map to the monster or NPC table path; any other code gives an empty
	 * string.
	 */
	public static final String getFilePath(int type) {
		switch (type) {
		case 2: case 3: case 4: case 5: case 7: case 8: case 9: case 50: case 51: case 53:
			return Constants.monsterTable;
		case 54: case 200: case 201:
			return Constants.npcTable;
		}
		return "";
	}

	/**
	 * Half-open test: the left and top edges are inside and the right and bottom edges are not, so
	 * a point at x + w misses.
	 */
	public static final boolean inRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	public static final boolean intersects(Bounds a, int x, int y, int w, int h) {
		return intersects(a.x, a.y, a.width, a.height, x, y, w, h);
	}

	public static final boolean intersects(Bounds a, Bounds b) {
		return intersects(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height);
	}

	/**
	 * Strict overlap, so rectangles that only touch do not intersect: (0,0,10,10) and (10,0,5,5)
	 * fail because 10 < 10 is false.
	 */
	public static final boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static final boolean isNearPoint(int x1, int y1, int x2, int y2, int dx, int dy) {
		return isClose(x1, x2, dx) && isClose(y1, y2, dy);
	}

	/**
	 * Inclusive, so a difference equal to d still counts as close.
	 */
	public static final boolean isClose(int a, int b, int d) {
		return Math.abs(a - b) <= d;
	}

	/**
	 * randomBetween(0, 99) gives a value in 0..99, so percent 30 succeeds on 0..29, 0 never
	 * succeeds and 100 or more always does.
	 */
	public static final boolean rollChance(int percent) {
		return randomBetween(0, 99) < percent;
	}

	/**
	 * Bounds are inclusive and may come in either order. nextInt can be negative, so the remainder
	 * lies in -(b-a)..(b-a) and Math.abs folds it into 0..(b-a); e.g. (3, 5) yields 3, 4 or 5.
	 */
	public static final int randomBetween(int a, int b) {
		if (b < a) {
			int t = a;
			a = b;
			b = t;
		}
		return a + Math.abs(random.nextInt() % (b - a + 1));
	}

	/**
	 * Integer division by 100, truncating toward zero: 250 gives 2 and -250 gives -2.
	 */
	public static final int toPercent(int value) {
		return value / 100;
	}

	/**
	 * Row of a cell in a grid filled row by row, e.g. index 7 with 3 columns is row 2; cols must
	 * not be 0.
	 */
	public static final int rowOf(int index, int cols) {
		return index / cols;
	}

	/**
	 * An interruption is swallowed, so the sleep may end early without notice.
	 */
	public static final void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * drawToast splits its text on '|', so this appended text starts a new line when shown through
	 * it.
	 */
	public static final String formatPurchase(String text, int price) {
		return text + "|ds:br信息费" + price + "元";
	}

	public static final boolean pay(int price) {
		return CarrierBilling.pay(price);
	}

	public static final void openLink(String link) {
		MoreGamesLink.open(link);
	}

	/**
	 * Lines are measured with GameConfig.smallFont. Each '\n' starts a paragraph, and every
	 * paragraph gives at least one line, possibly empty.
	 */
	public static final Vector wrapText(String text, int width) {
		Vector lines = new Vector();
		Font font = GameConfig.smallFont;
		Vector paragraphs = TextUtil.splitToVector(text, '\n');
		for (int i = 0; i < paragraphs.size(); i++) {
			String s = (String) paragraphs.elementAt(i);
			int start = 0;
			for (int j = 1; j <= s.length(); j++) {
				// Once the text from start up to j is too wide, the line ends before character j -
				// 1 and the next line starts there; e.g. if three characters fit, the fourth
				// starts a new line. The j - 1 > start check keeps at least one character per
				// line, so one over-wide character still gets its own line.
				if (font.substringWidth(s, start, j - start) > width && j - 1 > start) {
					lines.addElement(s.substring(start, j - 1));
					start = j - 1;
				}
			}
			lines.addElement(s.substring(start));
		}
		return lines;
	}

	public static final void resetClip(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Centres the panel vertically with a 10-pixel margin left and right and 5 pixels of padding
	 * above and below; each '|'-separated part is one centred line, so three parts give a height
	 * of 3 * fontHeight + 10.
	 */
	public static final void drawToast(Graphics g, String text) {
		String[] lines = TextUtil.splitString(text, '|');
		int h = lines.length * GameConfig.fontHeight + 10;
		int y = GameConfig.screenHeight / 2 - h / 2;
		drawPanel(g, 10, y, GameConfig.screenWidth - 20, h);
		g.setColor(0x4F2A11);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], GameConfig.screenWidth / 2, y + 5 + i * GameConfig.fontHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// three slices of the image: left cap, middle stretched over w, right cap
	public static final void drawStretchBar(Graphics g, int x, int y, int w, Image img, int color) {
		if (img == null) {
			return;
		}
		int cw = img.getWidth() / 3;
		int ch = img.getHeight();
		// The middle slices start after the left cap, and the last one is cut to what remains
		// before the right cap; e.g. a 30-pixel image (cw 10) over w 35 draws middle pieces of 10
		// and 5 pixels at 10 and 20, then caps at 0 and 25.
		for (int dx = cw; dx < w - cw; dx += cw) {
			g.drawRegion(img, cw, 0, Math.min(cw, w - cw - dx), ch, 0, x + dx, y, Graphics.TOP | Graphics.LEFT);
		}
		g.drawRegion(img, 0, 0, cw, ch, 0, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(img, 2 * cw, 0, cw, ch, 0, x + w - cw, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The border uses w - 1 and h - 1 because drawRect covers one pixel more than its given size.
	 */
	public static final void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xD4D89C);
		g.fillRect(x, y, w, h);
		g.setColor(0x4F2A11);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Works like the plain panel but with a chosen fill; corners is a 2 x 2 sheet, and each of its
	 * cells is drawn into the matching corner.
	 */
	public static final void drawPanel(Graphics g, Image corners, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(0x4F2A11);
		g.drawRect(x, y, w - 1, h - 1);
		if (corners != null) {
			int cw = corners.getWidth() / 2;
			int ch = corners.getHeight() / 2;
			ImageLoader.drawFrame(g, corners, x, y, 2, 2, 0, 0);
			ImageLoader.drawFrame(g, corners, x + w - cw, y, 2, 2, 1, 0);
			ImageLoader.drawFrame(g, corners, x, y + h - ch, 2, 2, 0, 1);
			ImageLoader.drawFrame(g, corners, x + w - cw, y + h - ch, 2, 2, 1, 1);
		}
	}

	public static final void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w - 1, h - 1);
	}

	// a speech box with its pointer at px, below the box (corner 0) or above it
	public static final void drawBox(Graphics g, int x, int y, int w, int h, int px, int corner) {
		drawBox(g, x, y, w, h);
		// The pointer is an 8-pixel-wide, 6-pixel-long white triangle on the bottom edge pointing
		// down for corner 0, otherwise on the top edge pointing up, drawn over the border.
		int tipY = corner == 0 ? y + h - 1 : y;
		int dir = corner == 0 ? 6 : -6;
		g.setColor(0xFFFFFF);
		g.fillTriangle(px - 4, tipY, px + 4, tipY, px, tipY + dir);
		g.setColor(0);
	}

	/**
	 * A value of -1 means no label on that side; any other value indexes Constants.labels, drawn
	 * left-aligned at x or right-aligned at x + w.
	 */
	public static final void drawButtonBar(Graphics g, int x, int y, int w, int left, int right) {
		g.setColor(0x4F2A11);
		if (left != -1) {
			g.drawString(Constants.labels[left], x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (right != -1) {
			g.drawString(Constants.labels[right], x + w, y, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// a place name written top to bottom
	public static final void drawLabel(Graphics g, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			g.drawChar(s.charAt(i), x, y + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Digits 0-9 use cells 0-9 of the first sheet row and a minus sign uses cell 10; returns the
	 * drawn width, e.g. -42 with cellW 8 draws three cells and returns 24.
	 */
	public static final int drawNumber(Graphics g, Image img, long value, int x, int y, int cellW, int cols, int rows) {
		String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++) {
			ImageLoader.drawFrame(g, img, x + i * cellW, y, cols, rows, digits.charAt(i) == '-' ? 10 : digits.charAt(i) - '0', 0);
		}
		return digits.length() * cellW;
	}

	/**
	 * The sheet is split into 12 equal cells and the number is shifted left by half its width,
	 * e.g. 123 with 8-pixel cells starts at x - 12.
	 */
	public static final void drawCenteredNumber(Graphics g, int x, int y, Image digits, int value) {
		if (digits != null) {
			int cellW = digits.getWidth() / 12;
			drawNumber(g, digits, value, x - String.valueOf(value).length() * cellW / 2, y, cellW, 12, 1);
		}
	}

	/**
	 * Centres icon and number together on x: with a 20-pixel icon and a 24-pixel number, w is 44,
	 * the icon spans x - 22 to x - 2, and the number is centred on x + 10, covering x - 2 to x +
	 * 22.
	 */
	public static final void drawIconAndNumber(Graphics g, int x, int y, Image icon, Image digits, int value) {
		if (icon != null && digits != null) {
			int w = icon.getWidth() + String.valueOf(value).length() * (digits.getWidth() / 12);
			g.drawImage(icon, x - w / 2, y, Graphics.TOP | Graphics.LEFT);
			drawCenteredNumber(g, x + icon.getWidth() / 2, y, digits, value);
		}
	}

	// cell (col,row) of the sheet, repeated over w
	public static final void drawBarFill(Graphics g, int x, int y, int w, Image img, int cols, int rows, int col, int row) {
		if (img == null || w <= 0) {
			return;
		}
		int cw = img.getWidth() / cols;
		// The last tile is cut to the width left, e.g. 10-pixel cells over w 25 draw 10, 10 and 5
		// pixels.
		for (int dx = 0; dx < w; dx += cw) {
			g.drawRegion(img, col * cw, row * (img.getHeight() / rows), Math.min(cw, w - dx), img.getHeight() / rows, 0, x + dx, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
