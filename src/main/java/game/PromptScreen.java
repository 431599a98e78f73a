package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class PromptScreen extends Widget {
	// 弹窗模式: 2 开场是否开启声音, 6 退出游戏菜单, 8 启动画面
	private int mode5 = -1;
	public int stage;
	public int choice;
	public int exitIconWidth;
	public int exitIconHeight;
	public int fontHeight2;
	public int moreTextWidth;
	public int spacerWidth;
	public int logoGap;
	public int logoHeight;
	public int frameIndex;
	public String promptText = "确定退出?"; 
	public String yesLabel; 
	public String noLabel; 
	private Image exitIcon;
	public Font font2;
	public Effects cache;
	public static String resourcePath = "/res/"; 
	public Image mainPic;
	public Image subPic;
	public Image logoImage;
	public Image frame1;
	public Image frame2;
	public Image frame3;

	public PromptScreen(Widget parent, int mode) {
		// 父对象
		this.parent = parent;
		// 提示窗口类型
		this.mode5 = mode;

		this.loadAssets();
		this.yesLabel = "是";
		this.noLabel = "否";
		if (GameCanvas.keysSwapped) {
			this.yesLabel = "否";
			this.noLabel = "是";
		}
	}

  public final void loadAssets() {
    if (this.cache == null) {
      this.cache = new Effects();
		}
    if (this.mode5 == 6) {
      this.exitIcon = ImageLoader.load("ui_exit");
      this.exitIconWidth = this.exitIcon.getWidth();
      this.exitIconHeight = this.exitIcon.getHeight();
      return;
		}
    if (this.mode5 == 3 || this.mode5 == 4) {
      this.prepareBackground(true);
		}
	}

	public final void paint(Graphics graphics) {
    if (this.font2 == null) {
      this.font2 = graphics.getFont();
      this.fontHeight2 = this.font2.getHeight();
		}
		GameStage gameStage;
    switch (this.mode5) {
			case 1: {
          (gameStage = new GameStage()).restoreSave(false);
          Main.canvas.push(gameStage);
					return;
				}
			case 5: {
					return;
				}
			case 8: {      // 启动画面
					this.paintSplash(graphics);
					break;
				}
			case 6: {      // 退出游戏菜单
					this.paintMore(graphics);
					return;
				}
			case 2: {    // 开场是否开启声音
					this.paintIntro(graphics);
					return;
				}
			default: {
					break;
				}
		}
	}
	
  public final void onKeyUp(final int n, final int n2) {
	}

  public final void onPointerMove(final int n, final int n2) {
    switch (this.mode5) {
			case 1: {
				if (n2 == 98) {
          if (this.parent != null) {
            this.parent.show();
						super.getScene().remove(this);
						this.onUpdate();
					} else {
		    		super.getScene().remove(this);
						this.onUpdate();
					}
				}
				break;
			}
			case 7: {
        if (n2 == 8 || n2 == 99) {
          this.hide();
        } else if (n2 == 98) {
          this.hide();
        }
        break;
			}
			case 5: {
			  break;
			}
			case 6: { //  退出游戏菜单
		    if (n2 == 99) {
          if (this.stage == 0) {
            this.stage = 1;
            this.promptText = "ds:br更多精彩游戏|ds:br尽在游戏频道|";
            this.yesLabel = "更多";
            this.noLabel = "退出";
		    	  if (GameCanvas.keysSwapped) {
			    	  this.yesLabel = "退出";
			    	  this.noLabel = "更多";
		    	  }
		    	} else {
		    		ArgUtil.processText("  ");
		    		Main.getInstance().quit(false);
		    	}
		    } else if (n2 == 98) {
	        this.hide();
	        if (this.stage == 1) {
	        	Main.getInstance().quit(false);
	        }
		    }
		    break;
			}
			case 2: {    // 开场是否开启声音
		    if (n2 == 99) {
					this.choice = 1;
          this.confirmYes();
				} else if (n2 == 98) {
					this.choice = 2;
          this.confirmNo();
				}
				break;
			}
			case 3:
			case 4: {
		    if (n2 == 99 || n2 == 98) {
          this.hide();
		    }
		    break;
			}
			default: {
				break;
			}
		}
	}
  public final void confirmYes() {
    SoundPlayer.volume = 100;

    SoundPlayer.setEnabled(true);

    this.mode5 = 8;
	}
  public final void confirmNo() {
    SoundPlayer.volume = 0;

    SoundPlayer.setEnabled(false);

    this.mode5 = 8;
	}
  public static final Image loadImage(final Image image, final String s) {
    if (image != null) {
      return image;
		}
		try {
      return Image.createImage(PromptScreen.resourcePath + s);
		} catch (Exception ex) {
			return null;
		}
	}

  public final void onDialogKeyDown(final int n, final int n2) {
	}

	// 鼠标按下
  public final void onPointerDown(final int n, final int n2) {
    if (ArgUtil.inRect(n, n2, 0, GameConfig.screenHeight - 21, 45, 21)) {
	    if (GameCanvas.keysSwapped) {
	    	this.onPointerMove(-1, 98);
	    } else {
	    	this.onPointerMove(-1, 99);
	    }
    } else if (ArgUtil.inRect(n, n2, GameConfig.screenWidth - 45, GameConfig.screenHeight - 21, 45, 21)) {
	    if (GameCanvas.keysSwapped) {
	    	this.onPointerMove(-1, 99);
	    } else {
	    	this.onPointerMove(-1, 98);
	    }
	  }
	}

  public final void paintMore(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.width, this.height);
    graphics.setColor(16777215);
    graphics.drawImage(this.exitIcon, this.width / 2 - this.exitIconWidth / 2, this.height / 2 - this.exitIconHeight / 2, 20);
    if (this.stage == 0) {
      graphics.drawString(this.promptText, this.width / 2 - this.font2.stringWidth(this.promptText) / 2, this.height / 2 - this.fontHeight2 / 2, 20);
    } else if (this.stage == 1) {
    	if (this.moreTextWidth == 0) {
        this.moreTextWidth = this.font2.stringWidth("更多精彩游戏");
        this.spacerWidth = this.font2.stringWidth("   ");
    	}
      TextUtil.drawWrapped(graphics, this.promptText, GameConfig.screenWidth / 2 - this.moreTextWidth / 2, GameConfig.screenHeight / 2 - this.fontHeight2 * 3 / 2, this.moreTextWidth);
      graphics.drawString("   ", GameConfig.screenWidth / 2 - this.spacerWidth / 2, (GameConfig.screenHeight / 2) - this.fontHeight2 * 3 / 2 + this.fontHeight2 * 2, 20);
    }
    graphics.drawString(this.yesLabel, 0, this.height - this.fontHeight2, 20);
    graphics.drawString(this.noLabel, this.width - this.font2.stringWidth(this.noLabel), this.height - this.fontHeight2, 20);
	}
  
  public final void paintIntro(Graphics graphics) {
	  if (this.font2 == null) {
      this.font2 = graphics.getFont();
      this.fontHeight2 = this.font2.getHeight();
	  }
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.width, this.height);
    graphics.setColor(16777215);
    final int n = this.height / 2 - (this.logoHeight + this.logoGap) / 2 + this.logoGap;
    if (this.mainPic == null) {
      this.mainPic = PromptScreen.loadImage(this.frame2, "MainPic.png");
    	this.subPic = PromptScreen.loadImage(this.frame3, "ui_logo2.png");
		}
    graphics.drawImage(this.mainPic, this.width / 2, this.height / 2 - 130, 17);
    graphics.drawImage(this.subPic, this.width / 2, (this.height / 2 - 125) + this.mainPic.getHeight(), 17);
	  String question = "打开声音？";
    graphics.setColor(16777215);
    graphics.drawString(question, this.width / 2 - this.font2.stringWidth(question) / 2, n + 70, 20);
    graphics.drawString(this.yesLabel, 0, this.height - this.fontHeight2, 20);
    graphics.drawString(this.noLabel, this.width - this.font2.stringWidth("否"), this.height - this.fontHeight2, 20);
	}

	// 启动画面, 逐帧播放logo动画
  public final void paintSplash(final Graphics graphics) {
    ArgUtil.sleep(100L);
		// 整个画面变黑
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// 画logo
    if (this.logoImage == null) {
      this.logoImage = ImageLoader.load("ui_logo7");
		}
    final int x = (GameConfig.screenWidth - this.logoImage.getWidth()) / 2;
    final int y = (GameConfig.screenHeight - this.logoImage.getHeight()) / 2;
    if (this.logoImage != null) {
      graphics.drawImage(this.logoImage, x, y, 20);
		}
    int n3;
    int n4;
    if (GameConfig.level == 2) {
      n3 = x + 33;
      n4 = y + 54;
    }
    else {
      n3 = x;
      n4 = y;
		}
    if (this.frameIndex < 10) {
      if (this.frame1 == null) {
        this.frame1 = ImageLoader.load("ui_logo2");
        this.frame2 = ImageLoader.load("ui_logo0");
        this.frame3 = ImageLoader.load("ui_logo1");
			}
      if (this.frame1 != null) {
        graphics.drawImage(this.frame1, n3 + 11, n4 + 80, 20);
			}
      if (this.frame2 != null) {
        graphics.drawImage(this.frame2, n3 + 63, n4 + 87, 20);
			}
      if (this.frame3 != null) {
        graphics.drawImage(this.frame3, n3 + 115, n4 + 87, 20);
      }
		} else if (this.frameIndex < 30) {
      if (this.frame1 == null || this.frameIndex == 10) {
        this.frame1 = ImageLoader.load("ui_logo5");
        this.frame2 = ImageLoader.load("ui_logo8");
        this.frame3 = ImageLoader.load("ui_logo9");
			}
      if (this.frame1 != null && this.frameIndex % 3 == 0) {
        graphics.drawImage(this.frame1, n3 + 10, n4 + 72, 20);
      } else if (this.frame2 != null && this.frameIndex % 3 == 1) {
        graphics.drawImage(this.frame2, n3 + 10, n4 + 72, 20);
      } else if (this.frame3 != null) {
        graphics.drawImage(this.frame3, n3 + 10, n4 + 72, 20);
			}
      if (this.frame2 != null && this.frameIndex % 3 == 0) {
        graphics.drawImage(this.frame2, n3 + 62, n4 + 72, 20);
      } else if (this.frame3 != null && this.frameIndex % 3 == 1) {
        graphics.drawImage(this.frame3, n3 + 62, n4 + 72, 20);
      } else if (this.frame1 != null) {
        graphics.drawImage(this.frame1, n3 + 62, n4 + 72, 20);
			}
      if (this.frame1 != null && this.frameIndex % 3 == 0) {
        graphics.drawImage(this.frame1, n3 + 114, n4 + 72, 20);
      } else if (this.frame2 != null && this.frameIndex % 3 == 1) {
        graphics.drawImage(this.frame2, n3 + 114, n4 + 72, 20);
      } else if (this.frame3 != null) {
        graphics.drawImage(this.frame3, n3 + 114, n4 + 72, 20);
			}
		} else {
      if (this.frameIndex >= 40) {
        this.logoImage = null;
        this.frame1 = null;
        this.frame2 = null;
        this.frame3 = null;
				this.hide();
        if (this.choice == 1) {
          SoundPlayer.volume = 100;

	        SoundPlayer.setEnabled(true);
	        SoundPlayer.playStageMusic();
          this.mode5 = 8;
				}
		    MainMenuStage.current.setMode(2);
        return;
      }
      if (this.frame1 == null || this.frameIndex == 30) {
        this.frame1 = ImageLoader.load("ui_logo3");
        this.frame2 = ImageLoader.load("ui_logo2");
        this.frame3 = ImageLoader.load("ui_logo4");
			}
      if (this.frame1 != null) {
        graphics.drawImage(this.frame1, n3 + 11, n4 + 80, 20);
			}
      if (this.frame2 != null) {
        graphics.drawImage(this.frame2, n3 + 63, n4 + 80, 20);
			}
      if (this.frame3 != null) {
        graphics.drawImage(this.frame3, n3 + 115, n4 + 80, 20);
      }
		}
    ++this.frameIndex;
	}

  public final void onUpdate() {
    super.onUpdate();
    this.exitIcon = null;
    this.promptText = null;
	}
}
