/*
 * Loads images from packed resources by name, optionally through ItemCache, and draws single cells
 * of evenly divided sprite sheets.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {

	public static final Image load(String name) {
		if (name == null || "".equals(name)) {
			return null;
		}
		// The resource reader is given the name without ".png", so "a.png" and "a" load the same
		// resource.
		if (name.endsWith(".png")) {
			name = name.substring(0, name.length() - 4);
		}
		try {
			byte[] data = ResourceLoader.getInstance().readBytes(1, name);
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			// Missing data or an undecodable image is printed and gives null.
			System.out.println("loadImage error:" + name);
			return null;
		}
	}

	public static final Image load(String name, boolean cache) {
		if (!cache) {
			return load(name);
		}
		// Cached images are stored as ImageComponent entries keyed by name; a failed load is not
		// cached, so it is tried again next time.
		ImageComponent entry = (ImageComponent) ItemCache.getInstance().fetch(name);
		if (entry != null) {
			return entry.icon;
		}
		Image img = load(name);
		if (img != null) {
			entry = new ImageComponent();
			entry.icon = img;
			entry.resourcePath = name;
			ItemCache.getInstance().store(name, entry);
		}
		return img;
	}

	// cell (col,row) of a sheet of cols x rows cells
	public static final void drawFrame(Graphics g, Image img, int x, int y, int cols, int rows, int col, int row) {
		// A cell outside the sheet draws nothing. Cell size uses integer division, so a 50-pixel
		// sheet of 3 columns has 16-pixel cells.
		if (img == null || col >= cols || row >= rows) {
			return;
		}
		int cellW = img.getWidth() / cols;
		int cellH = img.getHeight() / rows;
		g.drawRegion(img, col * cellW, row * cellH, cellW, cellH, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final Image createTranslucentImage(int w, int h, int argb) {
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		return Image.createRGBImage(pixels, w, h, true);
	}
}
