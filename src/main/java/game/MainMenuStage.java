/*
 * Main menu screen. The no-argument constructor pushes a prompt and leaves mode at 0, which paints
 * only black and ignores input; setMode(2) builds the item list according to whether a "scence"
 * save record exists. select maps the chosen row through jobs to an action: it either starts a
 * game directly or pushes a dialog. paintContent lays out the rows, and pointer hit-testing reuses
 * that layout.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class MainMenuStage extends WidgetContainer {

	/**
	 * Points at the most recently constructed menu.
	 */
	public static MainMenuStage current;

	/**
	 * Below 2, paint draws only a black screen and key and pointer input are ignored.
	 */
	public int mode;
	public int selected;
	public boolean hasSave;
	public String[] items;
	/**
	 * Action code of each shown row, so actions keep their codes when "continue" is absent:
	 * without a save, row 1 maps to action 2.
	 */
	public int[] jobs;
	public Image titleImage;
	/**
	 * These are set during paint and read by pointer hits, so both stay 0 until the list is first
	 * painted.
	 */
	public int listY;
	public int rowHeight;

	// first launch: sound prompt, then the logo splash
	public MainMenuStage() {
		current = this;
		PromptScreen prompt = new PromptScreen(null, 2);
		this.push(prompt);
	}

	// back from a game: straight to the list
	public MainMenuStage(boolean back) {
		current = this;
		this.setMode(2);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		if (mode != 2)
			return;
		SaveStore.open();
		// Only the presence of the record is checked, and the store is closed again before the
		// list is built.
		this.hasSave = SaveStore.load("scence") != null;
		SaveStore.close();
		if (this.hasSave) {
			this.items = new String[]{"新游戏", "继续游戏", "设置", "帮助", "关于", "退出"};
			this.jobs = new int[]{0, 1, 2, 3, 4, 5};
		} else {
			this.items = new String[]{"新游戏", "设置", "帮助", "关于", "退出"};
			this.jobs = new int[]{0, 2, 3, 4, 5};
		}
		this.selected = 0;
	}

	public static final void start() {
		GameStage stage = new GameStage();
		stage.startGame(true);
		Main.canvas.setStage(stage);
	}

	public final String toString() {
		return "MainMenuStage";
	}

	public final void paintContent(Graphics g) {
		int w = GameConfig.screenWidth;
		int h = GameConfig.screenHeight;
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (this.mode < 2)
			return;
		if (this.titleImage == null)
			this.titleImage = ImageLoader.load("MainPic");
		this.listY = h / 2;
		if (this.titleImage != null) {
			// Anchor 17 is HCENTER | TOP, which centres the title; the list then starts 10 pixels
			// below the picture's bottom edge.
			g.drawImage(this.titleImage, w / 2, h / 2 - 130, 17);
			this.listY = h / 2 - 120 + this.titleImage.getHeight();
		}
		this.rowHeight = GameConfig.fontHeight + 6;
		for (int i = 0; i < this.items.length; i++) {
			int y = this.listY + i * this.rowHeight;
			if (i == this.selected) {
				g.setColor(3811353);
				g.fillRect(w / 2 - 50, y, 100, this.rowHeight);
				g.setColor(16777215);
			} else {
				g.setColor(9200969);
			}
			// Anchor 20 is TOP | LEFT; the x offset centres the text using its smallFont width.
			g.drawString(this.items[i], w / 2 - GameConfig.smallFont.stringWidth(this.items[i]) / 2, y + 3, 20);
		}
	}

	public final void select() {
		Widget dialog = null;
		switch (this.jobs[this.selected]) {
		case 0:
			if (!this.hasSave) {
				start();
				return;
			}
			// When a save exists, a new game asks for confirmation before overwriting it.
			dialog = new OptionDialog(null, "已有存档,确定覆盖?", new String[]{"是", "否"}, 120, 1, 2);
			break;
		case 1:
			dialog = new PromptScreen(null, 1);
			break;
		case 2:
			dialog = new VolumeScreen();
			break;
		case 3:
			// The help texts are joined with newlines into one message.
			StringBuffer help = new StringBuffer();
			for (int i = 0; i < GameConfig.helpTexts.length; i++) {
				if (i > 0)
					help.append("\n");
				help.append(GameConfig.helpTexts[i]);
			}
			dialog = new MessageDialog(null, 11, "", help.toString());
			dialog.textIndex = 4;
			break;
		case 4:
			dialog = new MessageDialog(null, 11, "", GameConfig.creditsText);
			dialog.textIndex = 5;
			break;
		case 5:
			dialog = new PromptScreen(null, 6);
			break;
		}
		this.push(dialog);
	}

	public final void onKeyPressed(int keyCode, int action) {
		if (this.mode < 2)
			return;
		// Action 1 moves up and 6 moves down, wrapping at both ends; 8 or 99 activates the
		// selected row.
		if (action == 1) {
			this.selected--;
			if (this.selected < 0)
				this.selected = this.items.length - 1;
		} else if (action == 6) {
			this.selected++;
			if (this.selected > this.items.length - 1)
				this.selected = 0;
		} else if (action == 8 || action == 99) {
			this.select();
		}
	}

	public final void onPointerPressed(int x, int y) {
		if (this.mode < 2)
			return;
		for (int i = 0; i < this.items.length; i++) {
			// Hit-tests the same 100-pixel-wide rows that paintContent highlights.
			if (ArgUtil.inRect(x, y, GameConfig.screenWidth / 2 - 50, this.listY + i * this.rowHeight, 100, this.rowHeight)) {
				this.selected = i;
				this.select();
				return;
			}
		}
	}
}
