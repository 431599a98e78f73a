/*
 * Shows a 240 by 135 popup. In mode 1 it displays the task name and description taken from the
 * game's task progress. It closes on key action 98, or on a pointer press that leaves the widget
 * state at 2.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class TaskPopup extends Widget {
	/**
	 * 1显示任务
	 */
	public int popupMode;
	public int textX;
	public int textY;
	/** 任务名和 任务描述 */
	public String[] lines;

	public TaskPopup() {
	}

	public TaskPopup(final int mode) {
		super(240, 135);
		textX = left + 13;
		textY = top + 20 + 11;
		setMode(mode);
	}

	public final void setMode(final int mode) {
		this.popupMode = mode;
		switch (this.popupMode) {
		case 1:
			this.setButtons(-1, 7);
			this.lines = GameStage.instance.taskProgress.getTaskText();
			break;
		}
	}

	public final void paint(final Graphics g) {
		super.paint(g);
		switch (popupMode) {
		default:
			break;
		case 1:
			drawTask(g);
			break;
		}
	}

	public final void onKeyPressed(final int keyCode, final int action) {
		if (action == 98) {
			hide();
		}
	}

	public final void onPointerDown(final int x, final int y) {
		super.onPointerDown(x, y);
		if (state == 1) {
			return;
		}
		if (state == 2) {
			this.hide();
		}
	}

	/**
	 * Draws nothing unless both the name and the description are present. The name is centred on
	 * the screen width, and a 1-pixel rule spans the width minus a 13-pixel margin on each side.
	 * The description wraps below the rule. Anchor 20 is TOP|LEFT.
	 */
	public final void drawTask(final Graphics g) {
		if (lines == null || lines.length < 2) {
			return;
		}
		g.setColor(1192744);
		g.drawString("新的任务:", textX, textY,
				20);
		g.setColor(15730953);
		g.drawString(lines[0], GameConfig.screenWidth / 2
				- GameConfig.smallFont.stringWidth(lines[0]) / 2, textY, 20);
		g.setColor(0);
		g.fillRect(textX, textY + GameConfig.fontHeight + 2,
				width - 26, 1);
		g.setColor(1192744);
		TextUtil.drawWrapped(g, lines[1], textX,
				textY + GameConfig.fontHeight + 6, width - 26);
	}
}
