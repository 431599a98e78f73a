/*
 * A quantity dialog for trading one item. tradeMode 1 buys at coinPrice and mode 2 sells at
 * sellPrice from a ShelfEntry. initialize sets the label, prices and layout, and paint draws them.
 * Keys, or taps on the two arrow images, change count with wrap-around and recompute totalPrice.
 * Confirming buys through the player's inventory or sells from the slot. While a toast is showing,
 * the first key or tap only dismisses it.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TradeDialog extends Widget {

	public int tradeMode;
	public ItemInfo item;
	public Player2 player;
	public ShelfEntry slot;
	public int rowY;
	public int count;
	public int startX;
	public String actionLabel;
	public String totalText;
	public Image arrowButtonImage;
	public int iconWidth;
	public int iconHeight;
	public int unitPrice = 0;
	public int quantityWidth;
	public int labelWidth;
	public int totalLabelWidth;
	public int totalWidth;
	public int totalPrice;
	public int dialogX;
	public int buttonY;
	public int rowHeight = 0;

	public TradeDialog() {
	}

	/**
	 * Sell mode needs this constructor, because count limits and confirm read slot.
	 */
	public TradeDialog(Widget parent, ShelfEntry slot, int mode) {
		super(GameConfig.textWidth, GameConfig.tradeDialogHeight);
		this.slot = slot;
		tradeMode = mode;
		this.parent = parent;
		item = this.slot.item;
		initialize();
	}

	/**
	 * slot stays null here, and confirm in sell mode returns when slot is null.
	 */
	public TradeDialog(Widget parent, ItemInfo item, int mode) {
		super(GameConfig.textWidth, GameConfig.tradeDialogHeight);
		tradeMode = mode;
		this.parent = parent;
		this.item = item;
		initialize();
	}

	public final void initialize() {
		count = 1;
		setButtons(8, 1);
		mode = 0;

		if (tradeMode == 1) {
			actionLabel = "\u8d2d\u4e70";
		} else if (tradeMode == 2) {
			actionLabel = "\u51fa\u552e";
		}

		if (tradeMode == 1) {
			unitPrice = item.coinPrice;
		} else {
			unitPrice = item.sellPrice;
		}

		// The count starts at 1, so the total starts equal to the unit price.
		totalText = unitPrice + "\u4e24";
		totalPrice = unitPrice;
		rowY = top + 20;

		// The image is loaded only once per dialog. It is drawn as two frames, index 0 for the
		// decrease arrow and 1 for the increase arrow, so one icon is half its width.
		if (arrowButtonImage == null) {
			arrowButtonImage = ImageLoader.load("ui_cjt3", true);
			iconWidth = arrowButtonImage.getWidth() / 2;
			iconHeight = arrowButtonImage.getHeight();
		}

		player = GameStage.player;
		dialogX = GameConfig.screenWidth / 2 + 2;
		quantityWidth = GameConfig.smallFont.stringWidth("1000");
		labelWidth = GameConfig.smallFont.stringWidth("\u6570\u91cf\uff1a");
		totalLabelWidth = GameConfig.smallFont.stringWidth("\u5408\u8ba1\uff1a");
		totalWidth = GameConfig.smallFont.stringWidth(totalText);
		buttonY = rowY + 2 * GameConfig.fontHeight;

		// This centres shorter arrows against the text. For example, font height 16 and icon
		// height 10 move the arrows down by 8 - 5 = 3.
		if (iconHeight < GameConfig.fontHeight) {
			buttonY += GameConfig.fontHeight / 2 - iconHeight / 2;
		}

		// Centres the row of label, left arrow, quantity slot and right arrow. For example, screen
		// 240, label 36, quantity 28 and icon 10 give 120 - 84/2 = 78.
		startX = GameConfig.screenWidth / 2 - (labelWidth + quantityWidth + 2 * iconWidth)
				/ 2;
		// The quantity row is as tall as the taller of the icon and the font.
		rowHeight = iconHeight;

		if (GameConfig.fontHeight > rowHeight) {
			rowHeight = GameConfig.fontHeight;
		}
	}

	public final void paint(Graphics g) {
		int y = rowY;
		ArgUtil.drawPanel(g,super. left, top, width, height);
		g.setColor(1192744);
		g.drawString(actionLabel, GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(actionLabel)
				/ 2, y, 20);
		y += GameConfig.fontHeight;
		g.setColor(15730953);
		g.drawString(item.name, GameConfig.screenWidth / 2
				- GameConfig.smallFont.stringWidth(item.name) / 2, y, 20);
		y += GameConfig.fontHeight;
		g.setColor(1192744);
		g.drawString("\u6570\u91cf\uff1a", startX, y + (rowHeight / 2 - GameConfig.fontHeight
				/ 2), 20);
		ImageLoader.drawFrame(g, arrowButtonImage, startX + labelWidth, buttonY, 2, 1, 0, 0);
		// The count is centred inside the fixed slot sized for "1000", between the two arrows.
		g.drawString(count + "", startX + labelWidth + iconWidth + quantityWidth / 2
				- GameConfig.smallFont.stringWidth(count + "") / 2, y
				+ (rowHeight / 2 - GameConfig.fontHeight / 2), 20);
		ImageLoader.drawFrame(g, arrowButtonImage, startX + labelWidth + iconWidth
				+ quantityWidth, buttonY, 2, 1, 1, 0);
		y += rowHeight;
		y += 5;
		int totalX = GameConfig.screenWidth / 2 - (totalLabelWidth + totalWidth) / 2;
		g.setColor(1192744);
		g.drawString("\u5408\u8ba1\uff1a", totalX, y, 20);
		g.setColor(2167763);
		g.drawString(totalText, totalX + totalLabelWidth, y, 20);
		// The buttons sit 3 pixels above the bottom edge and are inset 6 pixels on each side.
		drawButtons(g,super. left + 6, top + height - 21 - 3, width - 12);
		Widget.drawToast(g);
	}

	public final void onKeyPressed(int keyCode, int action) {
		// Action 99 confirms and action 98 closes, but each first clears any open toast.
		if (action == 99) {
			if (Widget.toastText != null) {
				Widget.toastText = null;
				return;
			}

			confirm();
			return;
		} else if (action == 98) {
			if (Widget.toastText != null) {
				Widget.toastText = null;
			}

			hide();
			return;
		}

		switch (action) {
		case 2:
			// Decreasing below 1 wraps to the maximum: the slot's count when selling, 100 when
			// buying. For example, buying at count 1 goes to 100, with total coinPrice * 100.
			--count;

			if (tradeMode == 2) {
				if (count < 1) {
					count = slot.count;
				}

				totalPrice = item.sellPrice * count;
			} else {
				if (count < 1) {
					count = 100;
				}

				totalPrice = item.coinPrice * count;
			}
			break;
		case 5:
			++count;

			// Increasing past the maximum wraps back to 1.
			if (tradeMode == 2) {
				if (count > slot.count) {
					count = 1;
				}

				totalPrice = item.sellPrice * count;
			} else {
				if (count > 100) {
					count = 1;
				}

				totalPrice = item.coinPrice * count;
			}
			break;
		case 8:
			confirm();
		}

		// The total text and its width are refreshed after every key, including keys that change
		// nothing.
		totalText = totalPrice + "\u4e24";
		totalWidth = GameConfig.smallFont.stringWidth(totalText);
	}

	public final void confirm() {
		if (Widget.toastText != null) {
			Widget.toastText = null;
		} else {
			// Buying closes the dialog whatever buy reports. Selling also closes the parent and
			// drops the reference to it.
			if (tradeMode == 1) {
				buy();
				hide();
			} else if (tradeMode == 2) {
				if (slot == null) {
					return;
				}

				// The whole chosen count leaves the slot, and the total already computed is paid.
				ShelfEntry.adjustCount(slot, -count);
				player.addGold(totalPrice);
				parent.hide();
				parent = null;
				hide();
				Widget.showToast("\u83b7\u5f97" + totalPrice + "\u94f6\u4e24!");
			}

		}
	}

	public final void onPointerDown(int x, int y) {
		if (Widget.toastText != null) {
			Widget.toastText = null;
		} else {
			super.onPointerDown(x, y);

			// After the base class handles the tap, state 1 acts as confirm and state 2 as cancel.
			// Any other tap is tested against the two arrow rectangles.
			if (state == 1) {
				onKeyPressed(-1, 8);
			} else if (state == 2) {
				hide();
			} else if (ArgUtil.inRect(x, y, startX + labelWidth, buttonY, iconWidth,
					iconHeight)) {
				onKeyPressed(-1, 2);
			} else if (ArgUtil.inRect(x, y, startX + labelWidth + iconWidth + quantityWidth,
					buttonY, iconWidth, iconHeight)) {
				onKeyPressed(-1, 5);
			}

		}
	}

	public final void buy() {
		// Funds are checked against the full total before anything is collected.
		if (player.coin < totalPrice) {
			Widget.showToast("\u94f6\u4e24\u4e0d\u8db3!");
		} else {
			int result = 1;
			int spent = 0;
			int boughtCount = 0;

			// Items are collected one at a time, so a partial purchase is possible. For example,
			// count 3 at price 10 with the third collect returning -2 gives boughtCount 2 and
			// spent 20.
			for (int i = 0; i < count; ++i) {
				if ((result = GameStage.player.collectItem(item, 1, 1)) > 0) {
					++boughtCount;
					spent += item.coinPrice;
				}

				if (result == -2) {
					break;
				}
			}

			// The toast and the charge depend on the last collect result. Only items actually
			// collected are charged.
			if (result == -1) {
				Widget.showToast("\u8d2d\u4e70\u5931\u8d25!");
			} else if (result == -2) {
				if (spent > 0) {
					player.addGold(-spent);
					Widget.showToast("\u6210\u529f\u8d2d\u4e70" + boughtCount + "\u4e2a" + item.name
							+ ",\u5305\u88f9\u5df2\u6ee1!");
				} else {
					Widget.showToast("\u5305\u88f9\u5df2\u6ee1!");
				}
			} else {
				player.addGold(-spent);
				Widget.showToast("\u8d2d\u4e70\u6210\u529f!");
			}

		}
	}
}
