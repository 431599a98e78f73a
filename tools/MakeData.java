// Writes the game's binary data under src/main/resources/res/: placeholder PNGs, animation files (world.md 4.2),
// maps (world.md 4.1) and a short MIDI tune. Run from the project root: java tools/MakeData.java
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
	static final File RES = new File("src/main/resources/res");

	public static void main(String[] args) throws IOException {
		RES.mkdirs();
		images();
		animations();
		maps();
		midi("so_m101", new int[] {60, 64, 67, 72});
		midi("so_m201", new int[] {57, 60, 64, 69});
		midi("so_m703", new int[] {72, 67, 64, 60});
	}

	// ---- placeholder images: one flat colour with a darker outline ----
	static void png(String name, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(rgb).darker());
		g.drawRect(0, 0, w - 1, h - 1);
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
				g.drawRect(c * cw, r * ch, cw - 1, ch - 1);
			}
		}
		g.dispose();
		ImageIO.write(img, "png", new File(RES, name + ".png"));
	}

	static void images() throws IOException {
		png("MainPic", 200, 110, 0x8B5A2B);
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
		png("ui_bgk1", 104, 52, 0x604020);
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
		sheet("ui_baoguo", 2, 1, 20, 20, 0x806040);
		sheet("ui_daoju", 5, 4, 20, 20, 0x60A0E0);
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
		final ByteArrayOutputStream frames = new ByteArrayOutputStream();
		final ByteArrayOutputStream parts = new ByteArrayOutputStream();
		final ByteArrayOutputStream actions = new ByteArrayOutputStream();
		final DataOutputStream f = new DataOutputStream(frames), p = new DataOutputStream(parts), a = new DataOutputStream(actions);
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
			a.writeShort(id);
			for (int v : box) a.writeShort(v);
			a.writeShort(frameSpecs.length);
			int steps = 0;
			for (int i = 0; i < frameSpecs.length; i++) {
				int[] s = frameSpecs[i];
				steps += s[6];
				for (int j = 0; j < 6; j++) f.writeShort(s[j]);
				boolean hit = s[7] == 1;
				f.writeByte(hit ? 1 : 0);
				if (hit) f.writeByte(1);
				f.writeByte(0);
				f.writeByte(s[6]);
				if (hit) for (int v : hitBoxes[i]) f.writeShort(v);
				p.writeShort(frameParts[i].length);
				for (int[] part : frameParts[i]) for (int v : part) p.writeShort(v);
			}
			a.writeShort(steps);
		}

		void write(String name) throws IOException {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(RES, name + ".png")));
			out.writeShort(0x7E73);
			out.writeByte(0);
			byte[] n = images.getBytes(StandardCharsets.UTF_8);
			out.writeInt(n.length);
			out.write(n);
			for (int v : bounds) out.writeShort(v);
			out.writeShort(clips.length);
			for (int[] c : clips) for (int v : c) out.writeShort(v);
			out.writeShort(actionCount);
			out.write(actions.toByteArray());
			out.write(frames.toByteArray());
			out.write(parts.toByteArray());
			out.close();
		}
	}

	static void animations() throws IOException {
	}

	// ---- maps ----
	static void maps() throws IOException {
	}

	static void str8(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeByte(b.length);
		out.write(b);
	}

	static void str16(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeShort(b.length);
		out.write(b);
	}

	// ---- a short MIDI tune: one track, four quarter notes ----
	static void midi(String name, int[] notes) throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int note : notes) {
			track.write(new byte[] {0, (byte) 0x90, (byte) note, 100, 0x60, (byte) 0x80, (byte) note, 0});
		}
		track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(RES, name + ".png")));
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		out.writeInt(track.size());
		out.write(track.toByteArray());
		out.close();
	}
}
