// Writes the game's binary data under src/main/resources/res/: placeholder PNGs, animation files,
// maps and a short MIDI tune. Run from the project root: java tools/MakeData.java
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

public class MakeData {
	/**
	 * A relative path: MakeData must run from the project root, as its header says.
	 */
	static final File RES = new File("src/main/resources/res");

	public static void main(String[] args) throws IOException {
		// Each writer that follows works on its own and puts its output under RES.
		RES.mkdirs();
		images();
		animations();
		maps();
		// The note numbers are MIDI pitches.
		midi("so_m101", new int[] {60, 64, 67, 72});
		midi("so_m201", new int[] {57, 60, 64, 69});
		midi("so_m703", new int[] {72, 67, 64, 60});
	}

	// ---- placeholder images: one flat colour with a darker outline ----
	static void png(String name, int w, int h, int rgb) throws IOException {
		// A one-cell sheet: a filled rectangle with a darker outline.
		sheet(name, 1, 1, w, h, rgb);
	}

	// an outline 3 pixels wide around a transparent middle, for frames drawn over bars
	static void frame(String name, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		// Three nested rectangles, each one pixel further in; for 104 x 52 the first spans 0..103
		// and the third 2..101.
		for (int i = 0; i < 3; i++) g.drawRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i);
		g.dispose();
		ImageIO.write(img, "png", new File(RES, name + ".png"));
	}

	// a sheet of cols x rows cells, each cell outlined
	static void sheet(String name, int cols, int rows, int cw, int ch, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(cols * cw, rows * ch, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				g.setColor(new Color(rgb));
				g.fillRect(c * cw, r * ch, cw, ch);
				g.setColor(new Color(rgb).darker());
				// drawRect covers width + 1 pixels, so cw - 1 keeps each outline inside its own
				// cell.
				g.drawRect(c * cw, r * ch, cw - 1, ch - 1);
			}
		}
		g.dispose();
		ImageIO.write(img, "png", new File(RES, name + ".png"));
	}

	static void images() throws IOException {
		png("MainPic", 200, 110, 0x8B5A2B);
		// ui_logo6 is skipped, and the 48 x 40 ui_logo7 written here is replaced by the larger one
		// on the next line.
		for (int i = 0; i <= 9; i++) if (i != 6) png("ui_logo" + i, 48, 40, 0xC8A060);
		png("ui_logo7", 200, 180, 0xC8A060);
		png("ui_exit", 64, 64, 0x806040);
		sheet("ui_cgc", 2, 1, 24, 21, 0xA07030);
		png("ui_akuang1", 36, 30, 0xA07030);
		sheet("ui_cbiaoti", 1, 10, 80, 16, 0xA07030);
		sheet("ui_akuang2", 2, 2, 12, 12, 0xA07030);
		png("ui_ajt", 8, 12, 0xFFD040);
		png("ui_ajt1", 8, 12, 0xFFD040);
		sheet("ui4", 3, 1, 8, 8, 0xC0C0C0);
		sheet("ui_adian", 2, 1, 4, 4, 0xFFFFFF);
		frame("ui_bgk1", 104, 52, 0x604020);
		png("ui_anniu1", 50, 26, 0xA07030);
		sheet("ui_n03", 15, 1, 7, 9, 0xFFFFFF);
		png("ui_jnk1", 24, 24, 0x705030);
		png("ui_awenzi3", 30, 12, 0xFFD040);
		sheet("ui_n06", 10, 1, 8, 10, 0xFFD040);
		sheet("ui_items2", 3, 2, 20, 20, 0x40A040);
		png("ui_hero", 16, 16, 0x4060C0);
		png("ui_canniu", 16, 16, 0xA07030);
		png("ui1023", 16, 16, 0x000000);
		png("ui_ajindu", 36, 24, 0x806040);
		png("ui_cjindutu", 16, 16, 0xFFD040);
		png("ui_xcaidan1", 34, 20, 0x806040);
		png("ui_xcaidan2", 34, 20, 0xC0A060);
		sheet("ui_awenzi1", 5, 1, 24, 12, 0xFFFFFF);
		png("ui_kuang3", 16, 16, 0x806040);
		png("ui_jyt", 12, 12, 0xFFD040);
		png("ui_cjt4", 8, 12, 0xFFD040);
		sheet("ui_baoguo", 2, 1, 16, 16, 0x806040);
		sheet("ui_daoju", 5, 4, 16, 16, 0x60A0E0);
		png("ui_yyr", 48, 64, 0x4060C0);
		png("ui_ctx", 10, 10, 0xFF0000);
		sheet("ui_hp", 1, 4, 12, 12, 0xE04040);
		sheet("ui_n02", 12, 1, 7, 9, 0xFF4040);
		sheet("ui_n01", 12, 1, 7, 9, 0x4080FF);
		sheet("ui_n05", 12, 1, 7, 9, 0x40FF40);
		sheet("ui_n07", 12, 1, 7, 9, 0xFFFF40);
		png("ui_tt", 60, 8, 0x404040);
		png("ui_xtt", 56, 6, 0x40C040);
		sheet("ui_cjt3", 2, 1, 12, 12, 0xFFD040);
		sheet("ui_wjz", 1, 2, 16, 16, 0xFFFFFF);
	}

	// ---- animation files ----
	static class Anim {
		/**
		 * The animation file lists all action headers, then all frame records, then all part
		 * lists. Each action therefore appends to three separate buffers, and write joins them in
		 * that order.
		 */
		final ByteArrayOutputStream frames = new ByteArrayOutputStream();
		final ByteArrayOutputStream parts = new ByteArrayOutputStream();
		final ByteArrayOutputStream actions = new ByteArrayOutputStream();
		final DataOutputStream f = new DataOutputStream(frames), p = new DataOutputStream(parts), a = new DataOutputStream(actions);
		/**
		 * Counted by action and written in write's header, so write must follow the last action
		 * call.
		 */
		int actionCount;
		String images;
		int[] bounds;
		int[][] clips;

		Anim(String images, int[] bounds, int[][] clips) {
			this.images = images;
			this.bounds = bounds;
			this.clips = clips;
		}

		// one action: box {l,t,r,b}; each frame {canvasW, canvasH, hurt l,t,r,b, duration, hit (0/1)}, hit box hit[], parts {dx,dy,clip,transform}...
		void action(int id, int[] box, int[][] frameSpecs, int[][] hitBoxes, int[][][] frameParts) throws IOException {
			actionCount++;
			// Action header: id, the four box values and the frame count; the total steps follow
			// after the frames.
			a.writeShort(id);
			for (int v : box) a.writeShort(v);
			a.writeShort(frameSpecs.length);
			int steps = 0;
			for (int i = 0; i < frameSpecs.length; i++) {
				int[] s = frameSpecs[i];
				steps += s[6];
				// Canvas width and height, then the hurt box, as six shorts.
				for (int j = 0; j < 6; j++) f.writeShort(s[j]);
				// A hit frame writes flag 1 and one more byte of 1, a non-hit frame flag 0. Then a
				// 0 byte and the duration, as one byte, follow. Only hit frames carry the four
				// shorts of their hit box, so hitBoxes may hold null for the others.
				boolean hit = s[7] == 1;
				f.writeByte(hit ? 1 : 0);
				if (hit) f.writeByte(1);
				f.writeByte(0);
				f.writeByte(s[6]);
				if (hit) for (int v : hitBoxes[i]) f.writeShort(v);
				p.writeShort(frameParts[i].length);
				// Each part is four shorts: dx, dy, clip index and transform.
				for (int[] part : frameParts[i]) for (int v : part) p.writeShort(v);
			}
			a.writeShort(steps);
		}

		void write(String name) throws IOException {
			// Saved with a .png name although the content is this binary format.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(RES, name + ".png")));
			out.writeShort(0x7E73);
			out.writeByte(0);
			byte[] n = images.getBytes(StandardCharsets.UTF_8);
			// The image name's UTF-8 length comes first as an int, then its bytes.
			out.writeInt(n.length);
			out.write(n);
			for (int v : bounds) out.writeShort(v);
			out.writeShort(clips.length);
			// Each clip is five shorts.
			for (int[] c : clips) for (int v : c) out.writeShort(v);
			out.writeShort(actionCount);
			out.write(actions.toByteArray());
			out.write(frames.toByteArray());
			out.write(parts.toByteArray());
			out.close();
		}
	}

	// an actor: every action id 1..2*slots, a pair {2k+2 left, 2k+1 right} a slot; attack slots have a hit frame with a sword
	static void actor(String name, int rgb, int slots, int[] attackSlots) throws IOException {
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 24, 40);
		g.setColor(new Color(rgb).darker());
		g.drawRect(0, 0, 23, 39);
		// One 40 x 40 image: the body fills 24 x 40 on the left with a darker band, and a white 16
		// x 6 strip at x 24 is the sword. The two clips hold their inclusive corners.
		g.fillRect(6, 8, 12, 4);
		g.setColor(Color.WHITE);
		g.fillRect(24, 0, 16, 6);
		g.dispose();
		ImageIO.write(img, "png", new File(RES, name + "_img.png"));
		Anim a = new Anim(name + "_img", new int[] {-8, -8, 8, 0}, new int[][] {{0, 0, 0, 23, 39}, {0, 24, 0, 39, 5}});
		int[] hurt = {24, 40, -10, -36, 10, 0};
		for (int id = 1; id <= 2 * slots; id++) {
			// Two ids a slot: id 41 is slot 20 facing right (odd), id 42 slot 20 facing left.
			int slot = (id - 1) / 2;
			boolean right = id % 2 == 1;
			boolean attack = false;
			for (int s : attackSlots) attack |= s == slot;
			// Left-facing ids draw the same body clip with transform 2 instead of 0.
			int[] body = {0, 0, 0, right ? 0 : 2};
			if (attack) {
				// The sword is drawn past the body on the facing side: at 24 to the right, at -16
				// (its own width) to the left.
				int[] sword = {right ? 24 : -16, 18, 1, 0};
				// Attacks are three frames of 2 steps; only the middle one hits, in a box on the
				// facing side.
				a.action(id, new int[] {-10, -40, 10, 0},
						new int[][] {frame(hurt, 2, 0), frame(hurt, 2, 1), frame(hurt, 2, 0)},
						new int[][] {null, right ? new int[] {4, -30, 36, -6} : new int[] {-36, -30, -4, -6}, null},
						new int[][][] {{body}, {body, sword}, {body}});
			} else {
				// Other actions are two frames of 3 steps with no hit.
				a.action(id, new int[] {-10, -40, 10, 0}, new int[][] {frame(hurt, 3, 0), frame(hurt, 3, 0)},
						new int[][] {null, null}, new int[][][] {{body}, {{0, 0, 0, right ? 0 : 2}}});
			}
		}
		a.write(name);
	}

	static int[] frame(int[] hurt, int duration, int hit) {
		// The six canvas and hurt values followed by duration and hit flag, the order action()
		// reads them.
		return new int[] {hurt[0], hurt[1], hurt[2], hurt[3], hurt[4], hurt[5], duration, hit};
	}

	// an effect: actions 0..count-1, two frames of one w x h image each; hit says whether its frames hit
	static void effect(String name, int w, int h, int rgb, int count, boolean hit) throws IOException {
		png(name + "_img", w, h, rgb);
		// Bounds are centred horizontally with the bottom at 0: for 24 x 24, -12, -24, 12, 0.
		Anim a = new Anim(name + "_img", new int[] {-w / 2, -h, w / 2, 0}, new int[][] {{0, 0, 0, w - 1, h - 1}});
		int[] box = {w, h, -w / 2, -h, w / 2, 0};
		int[] hitBox = {-w / 2, -h, w / 2, 0};
		for (int id = 0; id < count; id++) {
			// Two frames of 2 steps; the second draws the image 2 pixels lower, and only the first
			// can hit, and only when hit is true.
			a.action(id, new int[] {-w / 2, -h, w / 2, 0}, new int[][] {frame(box, 2, hit ? 1 : 0), frame(box, 2, 0)},
					new int[][] {hitBox, null}, new int[][][] {{{0, 0, 0, 0}}, {{0, 2, 0, 0}}});
		}
		a.write(name);
	}

	static void animations() throws IOException {
		// 48 slots give hero actions 1..96.
		actor("hero", 0x3060E0, 48, new int[] {20, 21, 22, 23, 24, 28, 32, 33});
		effect("sk_01_b", 24, 24, 0xFFF0A0, 6, false);
		effect("sk_02_b", 32, 48, 0xA0E0FF, 6, false);
		effect("n_across_b", 12, 12, 0xFF8040, 6, false);
		effect("ui_laaa_b", 16, 12, 0xFFFFFF, 2, false);
		effect("ui_jt_b", 10, 10, 0xFFD040, 6, false);
		// combat: monster and scenery actors (SkillEntry/MainLayer slots 0-25, attack slots 6 and 9), drops, floating digits
		actor("mon1", 0xC04040, 26, new int[] {6, 9});
		actor("mon2", 0x8040C0, 26, new int[] {6, 9});
		actor("crate", 0x9C6B30, 26, new int[] {});
		effect("drop_b", 12, 12, 0xFFD040, 3, false);
		digits("ui_num_b", new int[] {0xFFFFFF, 0xFF4040, 0x40FF40, 0x4080FF});
		// NPCs: the village elder (MapNpc slots 0-25)
		actor("elder", 0x40A060, 26, new int[] {});
		// map events: chests, the pushable box, the gates between maps
		actor("chest", 0xB08030, 26, new int[] {});
		actor("box", 0x806040, 26, new int[] {});
		actor("gate", 0x505050, 26, new int[] {});
		// skills: the thrown item (Constants.thrownItemAfile, actions 0 left / 1 right) and the screen-wide ultimate of skill 600
		effect("sk_03_b", 16, 8, 0xE0E0E0, 2, true);
		effect("sk_04_b", 200, 120, 0xFFFF80, 2, false);
	}

	// floating digits: action a (one colour a row) has frames 0-9 and 10 ('-'), one step each
	static void digits(String name, int[] rgbs) throws IOException {
		// Eleven glyphs 8 pixels wide make 88 columns, and each colour gets a row 10 pixels high.
		BufferedImage img = new BufferedImage(11 * 8, rgbs.length * 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 11));
		int[][] clips = new int[11 * rgbs.length][];
		for (int r = 0; r < rgbs.length; r++) {
			g.setColor(new Color(rgbs[r]));
			for (int d = 0; d < 11; d++) {
				g.drawString(d < 10 ? "" + d : "-", d * 8 + 1, r * 10 + 9);
				// Glyph d of colour row r is clip r * 11 + d; row 1, digit 3 is clip 14 at 24,10
				// to 31,19.
				clips[r * 11 + d] = new int[] {0, d * 8, r * 10, d * 8 + 7, r * 10 + 9};
			}
		}
		g.dispose();
		ImageIO.write(img, "png", new File(RES, name + "_img.png"));
		Anim a = new Anim(name + "_img", new int[] {-4, -10, 4, 0}, clips);
		int[] box = {8, 10, -4, -10, 4, 0};
		for (int r = 0; r < rgbs.length; r++) {
			int[][] specs = new int[11][];
			int[][][] parts = new int[11][][];
			for (int d = 0; d < 11; d++) {
				specs[d] = frame(box, 1, 0);
				parts[d] = new int[][] {{0, 0, r * 11 + d, 0}};
			}
			// Every frame is a non-hit frame, so the all-null hit boxes are never read.
			a.action(r, new int[] {-4, -10, 4, 0}, specs, new int[11][], parts);
		}
		a.write(name);
	}

	// ---- maps ----
	// tiles: 1 grass, 2 path, 3 wall, 4 water (the last two are blocked)
	static void maps() throws IOException {
		BufferedImage img = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		int[] colours = {0x50A040, 0xC8A870, 0x707070, 0x3070C0};
		// Tile t sits at x (t - 1) * 16 in the 64 x 16 sheet, matching the map's tile numbers
		// 1..4.
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(colours[i]));
			g.fillRect(i * 16, 0, 16, 16);
			g.setColor(new Color(colours[i]).darker());
			g.drawRect(i * 16, 0, 15, 15);
		}
		g.dispose();
		ImageIO.write(img, "png", new File(RES, "tiles.png"));

		// 30 x 20 cells of 16 pixels make a 480 x 320 map.
		int[][] m1 = grid(30, 20);
		// Water over columns 12-13, rows 9-10, which cuts the path on row 10.
		block(m1, 12, 9, 2, 2, 4);
		block(m1, 20, 14, 1, 3, 3);
		// map m1's actors, one group a job
		Obj[] monsters = {
				new Obj(20, 2, "1_2", "mon1", 240, 220),
				new Obj(21, 2, "1_2", "mon1", 300, 150),
				new Obj(22, 50, "3_50", "crate", 150, 240)};
		Obj[] people = {
				new Obj(30, 200, "5_200", "elder", 60, 120).script("npc_005")};
		Obj[] things = {
				new Obj(40, 52, "0_52", "chest", 200, 110).props("commonDropRate=100_1|commonDropList=1101_100"),
				new Obj(41, 52, "0_52", "chest", 260, 110).props("sonType=52|commonDropRate=100_1|commonDropList=1801_100"),
				new Obj(42, 70, "0_70", "box", 120, 280).script("map1"),
				new Obj(50, 200, "6_200", "gate", 460, 200).script("door_m2")};
		// Layer 2 stays empty and every object goes on layer 3, in the order of the groups.
		map("m1", 1, "演武场", "map1", "so_m201", m1, new Obj[0], join(monsters, people, things));

		int[][] m2 = grid(30, 20);
		block(m2, 15, 5, 3, 3, 4);
		map("m2", 2, "诏谕台", "map2", "so_m201", m2, new Obj[0], new Obj[] {
				new Obj(50, 200, "7_200", "gate", 20, 200).script("door_m1")});
	}

	static Obj[] join(Obj[]... groups) {
		java.util.List<Obj> all = new java.util.ArrayList<Obj>();
		for (Obj[] g : groups) all.addAll(java.util.Arrays.asList(g));
		return all.toArray(new Obj[0]);
	}

	// cols x rows of grass under three rows of wall, with a path along the middle
	static int[][] grid(int cols, int rows) {
		int[][] t = new int[rows][cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// The top three rows are wall and row rows / 2 (10 for 20 rows) is the path; the
				// rest is grass.
				t[r][c] = r < 3 ? 3 : r == rows / 2 ? 2 : 1;
			}
		}
		return t;
	}

	static void block(int[][] t, int col, int row, int w, int h, int tile) {
		for (int r = row; r < row + h; r++) {
			for (int c = col; c < col + w; c++) {
				t[r][c] = tile;
			}
		}
	}

	// one map object
	static class Obj {
		int id, type, x, y, w = 24, h = 40, aid;
		String name, res = "", script, props;
		boolean visible = true;

		Obj(int id, int type, String name, String res, int x, int y) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.res = res;
			this.x = x;
			this.y = y;
		}

		Obj script(String s) {
			script = s;
			return this;
		}

		Obj props(String p) {
			props = p;
			return this;
		}

		Obj aid(int a) {
			aid = a;
			return this;
		}

		Obj size(int w, int h) {
			this.w = w;
			this.h = h;
			return this;
		}

		void write(DataOutputStream out) throws IOException {
			// The id is written as one byte, so it must be 0..255.
			out.writeByte(id);
			// Bit 128 marks a name, 64 a script, and the low four bits carry the type: object 20,
			// type 2 with a name and no script, writes 130.
			out.writeByte((name != null ? 128 : 0) | (script != null ? 64 : 0) | (type & 15));
			if (name != null) str8(out, name);
			// Type 6 writes no resource name.
			if (type != 6) str8(out, res);
			out.writeShort(x);
			out.writeShort(y);
			out.writeShort(w);
			out.writeShort(h);
			if (script != null) str8(out, script);
			// Bit 128 marks properties, 16 visibility.
			out.writeByte((props != null ? 128 : 0) | (visible ? 16 : 0));
			if (type > 0 && type != 6) out.writeShort(aid);
			if (props != null) str16(out, props);
		}
	}

	static void map(String file, int mapId, String name, String script, String music, int[][] tiles, Obj[] layer2, Obj[] layer3) throws IOException {
		int rows = tiles.length, cols = tiles[0].length;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The map is built in memory and written to the file in one piece at the end.
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[6]);
		out.writeByte(mapId);
		out.writeByte(0);
		str8(out, name);
		out.writeShort(cols);
		out.writeShort(rows);
		out.writeByte(16);
		out.writeByte(16);
		str8(out, script);
		// After the 3 comes the passability bitmap, one bit a cell in row-major order, highest bit
		// first, set for grass and path. 30 x 20 = 600 cells need 75 bytes; cell row 1, column 2
		// is bit 32, in byte 4 as 0x80.
		out.writeByte(3);
		byte[] pass = new byte[(rows * cols + 7) / 8];
		for (int i = 0; i < rows * cols; i++) {
			int t = tiles[i / cols][i % cols];
			if (t == 1 || t == 2) pass[i / 8] |= 0x80 >> (i % 8);
		}
		out.write(pass);
		out.writeByte(0);
		str16(out, "tiles|1");
		str16(out, "music=" + music);
		// A tile layer over the whole map, from 0, 0 to cols, rows, then each tile as a short, row
		// by row.
		out.writeByte(0x10);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(cols);
		out.writeShort(rows);
		for (int[] row : tiles) for (int t : row) out.writeShort(t);
		str16(out, "");
		// The object layers follow the tiles, and the final 0 closes the file.
		objects(out, 2, layer2);
		objects(out, 3, layer3);
		out.writeByte(0);
		FileOutputStream f = new FileOutputStream(new File(RES, file + ".png"));
		f.write(bytes.toByteArray());
		f.close();
	}

	static void objects(DataOutputStream out, int mode, Obj[] objs) throws IOException {
		out.writeByte(mode);
		out.writeShort(objs.length);
		// Each object list carries an empty string between its count and its objects.
		str16(out, "");
		for (Obj o : objs) o.write(out);
	}

	static void str8(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// A one-byte length, so a string must fit 255 UTF-8 bytes; the three-character map names
		// take 9.
		out.writeByte(b.length);
		out.write(b);
	}

	static void str16(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// A two-byte length, for longer texts such as the property lists.
		out.writeShort(b.length);
		out.write(b);
	}

	// ---- a short MIDI tune: one track, four quarter notes ----
	static void midi(String name, int[] notes) throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int note : notes) {
			// Each note is note-on on channel 0 at velocity 100, then note-off 0x60 (96) ticks
			// later. With 96 ticks a quarter note in the header, each lasts a quarter.
			track.write(new byte[] {0, (byte) 0x90, (byte) note, 100, 0x60, (byte) 0x80, (byte) note, 0});
		}
		// The end-of-track event, which a standard MIDI track must close with.
		track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(RES, name + ".png")));
		out.writeBytes("MThd");
		out.writeInt(6);
		// Format 0, one track, 96 ticks per quarter note.
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		// The track chunk's length is its byte count, known only once the events are built.
		out.writeInt(track.size());
		out.write(track.toByteArray());
		out.close();
	}
}
