/*
 * Centered modal menu: a message above a vertical list of option rows, laid out once by setup and
 * drawn by paint. The selection lives in the static selected field, so every instance shares it
 * and each setup resets it to 0. Keys or taps move the selection; activation hides the dialog,
 * runs the action for actionKind only when item 0 is chosen, then dispatches event code 262144
 * through EventBus.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class OptionDialog extends Widget {
	public int arrowWidth;
	public int arrowHeight;
	public int buttonWidth; 
	public int buttonHeight; 
	public int itemCount; 
	public int lastSelected; 
	public int itemWidth;
	public int itemX;
	public int itemY;
	public int panelHeight;
	public int lineCount;
	public int textX;
	public int textY;
	public int textWidth;
	public int rowHeight;
	public int textPixelWidth;
	public int actionKind;
	public int style;
	public String[] items;
	public String text;
	public Image arrowImage;
	public Image panelImage;
	public static int selected;
	public TriggerListener listener;
	public MessageDialog subDialog;

  public OptionDialog() {
	}

  /**
   * Must run before paint or input, because it computes every position from width, style, text and
   * item count.
   */
  public final void setup(final String message, final String[] items, final int width) {
    OptionDialog.selected = 0;
    this.text = message;
    this.textPixelWidth = GameConfig.smallFont.stringWidth(this.text);
    // Images are loaded once per dialog; later setup calls reuse them.
    if (this.panelImage == null) {
      this.panelImage = ImageLoader.load("ui_akuang2", true);
      this.panelImage.getWidth();
      this.panelImage.getHeight();
		}
    this.buttonWidth = 83;
    this.buttonHeight = 18; 
    if (this.arrowImage == null) {
      this.arrowImage = ImageLoader.load("ui_ajt", true);
      this.arrowWidth = this.arrowImage.getWidth();
      this.arrowHeight = this.arrowImage.getHeight();
		}
    this.width = width;
    super.left = GameConfig.screenWidth / 2 - this.width / 2;
    this.textWidth = this.width - 26; 
    this.itemWidth = this.buttonWidth;
    this.rowHeight = this.buttonHeight;
    // Style 1 makes rows the full text width and one font line plus 2 tall; other styles use the
    // 83x18 button size.
    if (this.style == 1) {
      this.itemWidth = this.width - 26;
      this.rowHeight = GameConfig.fontHeight + 2;
		}
    this.textX = super.left + 13;
    // Since textWidth is width minus 26, this holds when the text is wider than the whole panel:
    // with width 200, text of 210 px gives 184 > 174 and takes the "ds:trtr" prefix, while 190 px
    // stays one centered line. Text already containing "ds:" is left as is.
    if (this.textPixelWidth - 26 > this.textWidth) {
      if (this.text.indexOf("ds:") == -1) {
        this.text = "ds:trtr" + this.text + "|";
			}
		} else {
      if (this.text.indexOf("ds:") == -1) {
        this.text = "ds:" + this.text + "|";
			}
      this.textX = GameConfig.screenWidth / 2 - this.textPixelWidth / 2;
		}
    this.items = items;
    this.itemCount = this.items.length;
    this.lineCount = TextUtil.countLines(this.text, this.textWidth);
    // Height is text lines plus rows plus 3-pixel gaps between rows plus a 40-pixel margin; e.g. 2
    // lines of 12 px and 2 rows of 18 give 24+36+3+40 = 103.
    this.panelHeight = this.lineCount * GameConfig.fontHeight + this.itemCount * this.rowHeight + (this.itemCount - 1) * 3 + 40;
    super.top = GameConfig.screenHeight / 2 - this.panelHeight / 2;
    this.textY = super.top + 20;
    this.itemX = super.left + this.width / 2 - this.buttonWidth / 2;
    if (this.style == 1) {
      this.itemX = super.left + this.width / 2 - this.itemWidth / 2;
		}
    // Rows start 5 pixels below the text block, which itself starts 20 below the top edge.
    this.itemY = super.top + 20 + this.lineCount * GameConfig.fontHeight + 5;
    this.height = this.panelHeight;
	}

  public OptionDialog(final String message, final String[] items, final int style) {
    this.style = style;
    this.setup(message, items, GameConfig.optionDialogWidth);
	}

  public OptionDialog(final Widget parent, final String message, final String[] items, final int width, final int actionKind, int style) {
		// 父界面
    this.parent = parent;
		// 动作类型
    this.actionKind = actionKind;
		// 窗口样式
    this.style = style;
    this.setup(message, items, width);
	}

  public final void paint(final Graphics g) {
    ArgUtil.drawPanel(g, this.panelImage, super.left, super.top, this.width, this.height, 13948828);
    g.setColor(1192744);
    if (this.style == 1) {
      g.setColor(1192744);
      TextUtil.drawWrapped(g, this.text, this.textX, this.textY, this.textWidth);
		} else if (this.style == 2) {
      g.setColor(15730953);
      TextUtil.drawWrapped(g, this.text, this.textX, this.textY, this.textWidth);
		}
    this.paintItems(g);
	}

  public final void paintItems(final Graphics g) {
    if (this.items != null && this.items.length != 0) {
      g.setColor(16777215);
      // Row i sits at itemY + i*(rowHeight+3), the same spacing setup uses for the panel height
      // and onPointerDown uses for hit tests.
      for (int i = 0; i < this.items.length; ++i) {
        if (this.style == 1) {
          g.setColor(1192744);
          if (OptionDialog.selected == i) {
            g.setColor(3811353);
            // Style 1 highlights only the selected row, with a filled bar one pixel above the row
            // origin.
            g.fillRect(this.itemX, this.itemY + i * (this.rowHeight + 3) - 1, this.itemWidth, this.rowHeight);
            g.setColor(15073048);
					}
				} else if (this.style == 2) {
          g.setColor(9200969);
          g.fillRect(this.itemX, this.itemY + i * (this.rowHeight + 3), this.buttonWidth, this.buttonHeight);
          if (OptionDialog.selected == i) {
            g.setColor(3811353);
            g.fillRect(this.itemX, this.itemY + i * (this.rowHeight + 3), this.buttonWidth, this.buttonHeight);
            // Anchor 20 is TOP|LEFT; the right-hand arrow is the same image drawn mirrored by
            // transform 2.
            g.drawImage(this.arrowImage, this.itemX - this.arrowWidth - 3, this.itemY + i * (this.rowHeight + 3) + this.buttonHeight / 2 - this.arrowHeight / 2, 20);
            g.drawRegion(this.arrowImage, 0, 0, this.arrowWidth, this.arrowHeight, 2, this.itemX + this.buttonWidth + 3, this.itemY + i * (this.rowHeight + 3) + this.buttonHeight / 2 - this.arrowHeight / 2, 20);
            g.setColor(16777215);
					} else {
            g.setColor(1192744);
					}
				}
        // Each label is centred across the row width and vertically within rowHeight.
        g.drawString(this.items[i], this.itemX + this.itemWidth / 2 - GameConfig.smallFont.stringWidth(this.items[i]) / 2, this.itemY + i * (this.rowHeight + 3) + (this.rowHeight / 2 - GameConfig.fontHeight / 2), 20);
			}
      return;
		}
	}

  public final void onKeyPressed(final int keyCode, final int action) {
    switch (action) {
			case 1: {
        // Actions 1 and 6 step the selection backward and forward, wrapping at both ends; action 8
        // activates.
        OptionDialog.selected--;
        if (OptionDialog.selected < 0) {
          OptionDialog.selected = this.itemCount - 1;
		  	}
				break;
			}
			case 6: {
        OptionDialog.selected++;
        if (OptionDialog.selected > this.itemCount - 1) {
          OptionDialog.selected = 0;
		  	}
				break;
			}
      case 8: {
        this.activateSelected();
				break;
			}
		}
	}
  public final void activateSelected() {
    this.hide();
    // Any index other than 0 only closes the dialog and sends the event.
    if (OptionDialog.selected == 0) {
    	if (actionKind == 1) {    	
		    MainMenuStage.start();
    	} else if (actionKind == 2) {
		    GameStage.instance.saveGame();
		    Widget.showToast("存档成功!");
    	} else if (actionKind == 7) {
		    GameStage.player.collectItem(ShelfEntry.loadItem("2301"), 1, 1);
		    GameStage.player.collectItem(ShelfEntry.loadItem("2401"), 1, 1);
		    Widget.showToast("成功购买补给道具!");
    	} else if (actionKind == 6) {
        subDialog = new MessageDialog(null, 6, "", ArgUtil.formatPurchase("确定扩充包裹,本次扩充后包裹库存将增加到90?", 2));
        subDialog.textIndex = 8;
        subDialog.setButtons(0, 1);
        subDialog.show();          
    	} else if (actionKind == 8) {
        MainMenuStage mainMenu = new MainMenuStage(true);
        Main.canvas.setStage(mainMenu);
        this.parent = null;
    	} else if (actionKind == 18 && listener != null) {
    		listener.onOptionChosen(selected, -1, 8);
    	}
		}

    // Sent on every activation, after any item-0 action.
    ParamMap event;
    (event = new ParamMap()).code = 262144;
    EventBus.dispatchEvent(event);
	}

  public final void onKeyUp(final int keyCode, final int action) {
	}

  public final void onPointerDown(final int x, final int y) {
    for (int i = 0; i < this.itemCount; ++i) {
      if (ArgUtil.inRect(x, y, this.itemX, this.itemY + i * (this.rowHeight + 3), this.itemWidth, this.rowHeight)) {
        // A first tap selects a row; a tap on the row that is already selected activates it.
        lastSelected = OptionDialog.selected;
        OptionDialog.selected = i;
        // 点击已选中的选项即执行
        if (OptionDialog.selected == lastSelected) {
          this.activateSelected();
				}
			}
		}
	}
}
