/*
 * Map object that draws one loaded image, anchored at its bottom centre, at its position shifted
 * up by footHeight. Its image resource and mirror transform come from the ResID and mirror
 * properties; width and height are plain stored values, not read from the image.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapImage extends MapObject {

	public int posX = 0;
	public int posY = 0;

	public int footHeight;

	private String resId;

	private int mirrorMode = 0;

	private int width = 0;

	private int height = 0;

	private Image image = null;

	public final void reset() {
		image = ImageLoader.load(resId, true);
	}

	/**
	 * Hands the resource back to ItemCache only if an image was loaded, then drops the reference
	 * so paint draws nothing until reset loads it again.
	 */
	public final void releaseResources() {
		if (image != null)
			ItemCache.getInstance().take(resId);
		image = null;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (image != null && visible) {
			Image img = image;
			// Anchor 33 is Graphics.BOTTOM | HCENTER, so posX is the horizontal centre and posY
			// minus footHeight is the bottom edge.
			GameCanvas.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), mirrorMode, this.posX - offsetX, this.posY - offsetY - footHeight, 33);
		}
	}

	public final void updateVisible() {
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setX(int value) {
		posX = value;
	}

	public final void setY(int value) {
		posY = value;
	}

	public final void setWidth(int value) {
		width = value;
	}

	public final void setHeight(int value) {
		height = value;
	}

	public final String getProperty(String name) {
		if (name.equals("ResID")) {
			return resId;
		} else if (name.equals("mirror")) {
			return mirrorMode + "";
		} else
			return super.getProperty(name);
	}

	public final void applyProperty(String name, String value) {
		if (name.equals("ResID")) {
			resId = value;
		} else if (name.equals("mirror")) {
			mirrorMode = ArgUtil.parseInt(value, 0);
		} else
			super.applyProperty(name, value);
	}

	public final void setFootHeight(int value) {
		footHeight = value;
	}

	public final int getFootHeight() {
		return footHeight;
	}
}
