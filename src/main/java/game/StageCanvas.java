/*
 * Shows one WidgetContainer stage at a time and drives it from its own thread. Each loop pass
 * ticks the stage, repaints, waits through serviceRepaints for the paint to finish, then pauses
 * with ArgUtil.sleep(60). Visibility, paint, key and pointer callbacks all go straight to current,
 * so a stage must be set before start or any event arrives.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class StageCanvas extends GameCanvas implements Runnable {

	public WidgetContainer current;
	public Thread thread;
	public boolean running;

	public StageCanvas() {
	}

	// Replaces the current stage; stages do not stack.
	public final void setStage(WidgetContainer stage) {
		WidgetContainer old = this.current;
		if (old != null) {
			old.clear();
			if (old instanceof GameStage)
				((GameStage) old).destroy();
		}
		this.current = stage;
		SoundPlayer.playStageMusic();
	}

	public final void start() {
		if (this.running)
			return;
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void stop() {
		this.running = false;
	}

	public final void run() {
		// The thread check ends an old loop when stop and start ran before it noticed: start then
		// holds a new thread, and this loop exits.
		while (this.running && this.thread == Thread.currentThread()) {
			this.current.tick();
			repaint();
			serviceRepaints();
			ArgUtil.sleep(60L);
		}
		// Clears thread only when no newer loop has replaced it, so a running loop's handle is not
		// lost.
		if (this.thread == Thread.currentThread())
			this.thread = null;
	}

	public final void showNotify() {
		this.current.setSuspended(false);
	}

	public final void hideNotify() {
		this.current.setSuspended(true);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setFont(GameConfig.smallFont);
		this.current.paintChildren(g);
	}

	public final void keyPressed(int keyCode) {
		this.current.keyPressed(keyCode, mapKeyCode(keyCode));
	}

	public final void keyReleased(int keyCode) {
		this.current.keyReleased(keyCode, mapKeyCode(keyCode));
	}

	public final void pointerPressed(int x, int y) {
		this.current.pointerPressed(x, y);
	}

	public final void pointerReleased(int x, int y) {
		this.current.pointerReleased(x, y);
	}

	public final void pointerDragged(int x, int y) {
		this.current.pointerDragged(x, y);
	}
}
