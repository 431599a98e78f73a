package game;

import javax.microedition.lcdui.Graphics;

public final class TaskPopup extends Widget {
	/**
	 * 1显示任务
	 */
	public int mode3;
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

	public final void setMode(final int mode3) {
		this.mode3 = mode3;
		switch (this.mode3) {
		case 1:
			this.setButtons(-1, 7);
			this.lines = GameStage.instance.playerControl.getTaskText();
			break;
		}
	}

	public final void paint(final Graphics graphics) {
		super.paint(graphics);
		switch (mode3) {
		default:
			break;
		case 1:
			drawTask(graphics);
			break;
		}
	}

	public final void onPointerMove(final int n, final int n2) {
		if (n2 == 98) {
			hide();
		}
	}

	public final void onPointerDown(final int n, final int n2) {
		super.onPointerDown(n, n2);
		if (state == 1) {
			return;
		}
		if (state == 2) {
			this.hide();
		}
	}

	public final void drawTask(final Graphics graphics) {
		if (lines == null || lines.length < 2) {
			return;
		}
		graphics.setColor(1192744);
		graphics.drawString("新的任务:", textX, textY,
				20);
		graphics.setColor(15730953);
		graphics.drawString(lines[0], GameConfig.screenWidth / 2
				- GameConfig.smallFont.stringWidth(lines[0]) / 2, textY, 20);
		graphics.setColor(0);
		graphics.fillRect(textX, textY + GameConfig.fontHeight + 2,
				width - 26, 1);
		graphics.setColor(1192744);
		TextUtil.drawWrapped(graphics, lines[1], textX,
				textY + GameConfig.fontHeight + 6, width - 26);
	}
}
