/*
 * Screen layer that keeps a stack of widgets with the topmost at index 0: only that widget ticks
 * and receives key and pointer input. When the stack is empty, the overridable on* hooks handle
 * them instead. paintChildren draws the layer's own content first and then active widgets from the
 * bottom up, so the top one ends up in front.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class WidgetContainer extends BitFlags {

	private Vector children;
	public boolean active;

	{
		children = new Vector();
	}

	public void update() {
	}

	// Moves the widget to the front (index 0), adding it if absent.
	public void push(Widget widget) {
		// Pushing a widget already present moves it to the front rather than adding a second copy.
		if (widget == null)
			return;
		if (children == null)
			children = new Vector(5, 1);
		if (children.indexOf(widget) >= 0) {
			if (children.indexOf(widget) == 0) {
				return;
			} else {
				children.removeElement(widget);
			}
		}
		children.insertElementAt(widget, 0);
	}

	/**
	 * Removal also deactivates the widget and notifies it through onUpdate, whichever position it
	 * held.
	 */
	public void remove(Widget widget) {
		if (children == null)
			return;
		children.removeElement(widget);
		widget.active = false;
		widget.onUpdate();
	}

	/**
	 * Each widget is notified before the list is emptied, but its active flag is left as it was.
	 */
	public final void clear() {
		for (int i = 0; i < children.size(); i++) {
			Widget widget = (Widget) children.elementAt(i);
			widget.onUpdate();
		}

		children.removeAllElements();
	}

	public final int size() {
		if (children == null)
			return 0;
		return children.size();
	}

	public final Widget top() {
		if (children == null || children.size() <= 0)
			return null;
		return ((Widget) children.elementAt(0));
	}

	public final void tick() {
		if (children != null && children.size() > 0) {
			Widget top = (Widget) children.elementAt(0);
			// An inactive top widget freezes ticking entirely; widgets below it are not ticked in
			// its place.
			if (top.active)
				top.onFrame();
		} else {
			onEmpty();
		}
	}

	public final void paintChildren(Graphics g) {
		paintContent(g);
		if (children != null && children.size() > 0) {
			Widget widget = null;
			for (int i = (children.size() - 1); i >= 0; i--) {
				widget = (Widget) children.elementAt(i);
				if (widget.active)
					widget.paint(g);
			}
		}
	}

	public abstract void paintContent(Graphics g);

	public final void pointerPressed(int x, int y) {
		if (children != null && children.size() > 0) {
			((Widget) children.elementAt(0)).onPointerDown(x, y);
		} else {
			onPointerPressed(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (children != null && children.size() > 0) {
			// Any pointer release that goes to a widget first cancels the player's current action.
			if (GameStage.player != null)
				GameStage.player.cancelAction();

			((Widget) children.elementAt(0)).onPointerUp(x, y);

		} else {
			onPointerReleased(x, y);
		}
	}

	public final void pointerMoved(int x, int y) {
		if (children != null && children.size() > 0) {
			children.elementAt(0);
		}
	}

	public final void pointerDragged(int x, int y) {
		if (children != null && children.size() > 0) {
			((Widget) children.elementAt(0)).onPointerDragged(x, y);
		} else {
			onPointerDragged(x, y);
		}
	}

	public final void keyReleased(int keyCode, int action) {
		if (children != null && children.size() > 0) {
			((Widget) children.elementAt(0)).onKeyUp(keyCode, action);
		} else {
			onKeyReleased(keyCode, action);
		}
	}

	public final void keyPressed(int keyCode, int action) {
		if (children != null && children.size() > 0) {
			((Widget) children.elementAt(0)).onKeyPressed(keyCode, action);
		} else {
			onKeyPressed(keyCode, action);
		}
	}

	/**
	 * Suspending stops the sound player and resuming replays it.
	 */
	public void setSuspended(boolean suspended) {
		if (suspended)
			SoundPlayer.stop();
		else
			SoundPlayer.replay();
	}

	public void onEmpty() {
	}

	public void onPointerPressed(int mouseX, int mouseY) {
	}

	public void onPointerReleased(int mouseX, int mouseY) {
	}

	public void onPointerDragged(int mouseX, int mouseY) {
	}

	public void onKeyPressed(int keyCode, int action) {
	}

	public void onKeyReleased(int keyCode, int action) {
	}
}
