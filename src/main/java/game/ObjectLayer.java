/*
 * Holds the map objects of one layer. Each update drops removed objects, collects those near the
 * view into visibleObjects sorted by ascending y, and lets each visible object refresh; paint then
 * draws them in that order, so objects lower on screen cover those above them. Layer mode 3 also
 * sorts the player into the list.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ObjectLayer {
	public int layerMode;
	public Vector objects = new Vector();
	public Vector visibleObjects = new Vector();
	public Bounds viewRect = new Bounds();
	public int scrollFactorX = 0;
	public int scrollFactorY = 0;
	/**
	 * Objects up to 64 pixels outside the view still count as visible.
	 */
	private static final int MARGIN = 64;

	public final void setProperty(String key, String value) {
		if (key.equals("scrollX")) {
			// An unparsable value keeps the current factor.
			this.scrollFactorX = ArgUtil.parseInt(value, this.scrollFactorX);
		} else if (key.equals("scrollY")) {
			this.scrollFactorY = ArgUtil.parseInt(value, this.scrollFactorY);
		}
	}

	public final void update(int x, int y, int width, int height) {
		this.viewRect.x = x - MARGIN;
		this.viewRect.y = y - MARGIN;
		this.viewRect.width = width + 2 * MARGIN;
		this.viewRect.height = height + 2 * MARGIN;
		this.visibleObjects.removeAllElements();

		// Runs backwards so that removing an element does not skip the one after it.
		for (int i = this.objects.size() - 1; i >= 0; --i) {
			MapObject object = (MapObject) this.objects.elementAt(i);
			if (object.removed) {
				object.releaseResources();
				this.objects.removeElementAt(i);
			}
		}

		for (int i = 0; i < this.objects.size(); ++i) {
			MapObject object = (MapObject) this.objects.elementAt(i);
			if (ArgUtil.inRect(object.getX(), object.getY(), this.viewRect.x, this.viewRect.y,
					this.viewRect.width, this.viewRect.height)) {
				this.insertSorted(object);
			}
		}
		if (this.layerMode == 3 && GameStage.player != null) {
			this.insertSorted(GameStage.player);
		}

		// Iterates a snapshot, so updateVisible can change visibleObjects without disturbing this
		// loop.
		MapObject[] visible = new MapObject[this.visibleObjects.size()];
		this.visibleObjects.copyInto(visible);
		for (int i = 0; i < visible.length; ++i) {
			visible[i].updateVisible();
		}
	}

	public final void insertSorted(MapObject object) {
		// Binary search for the first element with a greater y, so equal y values keep insertion
		// order: inserting y 20 into 10, 20, 20, 30 puts it at index 3.
		int y = object.getY();
		int low = 0;
		int high = this.visibleObjects.size();

		while (low < high) {
			int mid = (low + high) / 2;
			if (((MapObject) this.visibleObjects.elementAt(mid)).getY() <= y) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}

		this.visibleObjects.insertElementAt(object, low);
	}

	public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
		for (int i = 0; i < this.visibleObjects.size(); ++i) {
			((MapObject) this.visibleObjects.elementAt(i)).paint(g, offsetX, offsetY);
		}
	}

	public final void clear() {
		for (int i = 0; i < this.objects.size(); ++i) {
			((MapObject) this.objects.elementAt(i)).releaseResources();
		}

		this.objects.removeAllElements();
		this.visibleObjects.removeAllElements();
	}

	public final String toString() {
		return "layer" + this.layerMode;
	}
}
