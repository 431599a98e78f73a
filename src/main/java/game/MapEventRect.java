/*
 * Invisible rectangular map object that only stores a position, size and foot height through plain
 * accessors; its reset, release, visibility and paint hooks do nothing, so a layer can hold it
 * without anything being drawn.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MapEventRect extends MapObject {
	/**
	 * Each value is 0 until set.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	private int footHeight;

	public final void reset() {
	}

	public final void releaseResources() {
	}

	public final void updateVisible() {
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
	}

	public final int getFootHeight() {
		return footHeight;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setFootHeight(int value) {
		footHeight = value;
	}

	public final void setX(int value) {
		x = value;
	}

	public final void setY(int value) {
		y = value;
	}

	public final void setWidth(int value) {
		width = value;
	}

	public final void setHeight(int value) {
		height = value;
	}
}
