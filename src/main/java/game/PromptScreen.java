/*
 * Full-screen prompt whose behaviour is chosen by promptMode: mode 2 asks about sound, mode 6 is a
 * two-stage exit screen, mode 8 plays the splash animation, mode 1 starts a game when painted, and
 * modes 3, 4 and 7 only wait for a key to close. Painting and key handling both switch on the
 * mode, and the sound prompt hands over to the splash by setting mode 8. Actions 99 and 98 come
 * from the left and right corners, swapped with the yes and no labels when GameCanvas.keysSwapped
 * is set.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class PromptScreen extends Widget {
	// 弹窗模式: 2 开场是否开启声音, 6 退出游戏菜单, 8 启动画面
	private int promptMode = -1;
	/**
	 * Exit screen step: 0 asks for confirmation, 1 shows the follow-up text with more and quit
	 * choices.
	 */
	public int stage;
	/**
	 * 1 when sound was accepted, 2 when refused; the end of the splash checks it again.
	 */
	public int choice;
	public int exitIconWidth;
	public int exitIconHeight;
	public int textFontHeight;
	public int moreTextWidth;
	public int spacerWidth;
	public int logoGap;
	public int logoHeight;
	/**
	 * Splash frame counter, advanced once per paint.
	 */
	public int frameIndex;
	public String promptText = "确定退出?"; 
	public String yesLabel; 
	public String noLabel; 
	private Image exitIcon;
	public Font textFont;
	public Effects effects;
	public static String resourcePath = "/res/"; 
	public Image mainPic;
	public Image subPic;
	public Image logoImage;
	public Image logoLeft;
	public Image logoMiddle;
	public Image logoRight;

	public PromptScreen(Widget parent, int mode) {
		// 父对象
		this.parent = parent;
		// 提示窗口类型
		this.promptMode = mode;

		this.loadAssets();
		this.yesLabel = "是";
		this.noLabel = "否";
		// The labels swap together with the corner mapping in onPointerDown, so the left label
		// always names what the left corner sends.
		if (GameCanvas.keysSwapped) {
			this.yesLabel = "否";
			this.noLabel = "是";
		}
	}

  public final void loadAssets() {
    if (this.effects == null) {
      this.effects = new Effects();
		}
    // Only the exit screen loads its icon here; modes 3 and 4 prepare a background instead.
    if (this.promptMode == 6) {
      this.exitIcon = ImageLoader.load("ui_exit");
      this.exitIconWidth = this.exitIcon.getWidth();
      this.exitIconHeight = this.exitIcon.getHeight();
      return;
		}
    if (this.promptMode == 3 || this.promptMode == 4) {
      this.prepareBackground(true);
		}
	}

	public final void paint(Graphics g) {
    if (this.textFont == null) {
      // Font metrics come from the first Graphics painted with and are kept afterwards.
      this.textFont = g.getFont();
      this.textFontHeight = this.textFont.getHeight();
		}
		GameStage gameStage;
    switch (this.promptMode) {
			// Mode 1 replaces the canvas stage with a new game on its first paint.
			case 1: {
          (gameStage = new GameStage()).startGame(false);
          Main.canvas.setStage(gameStage);
					return;
				}
			case 5: {
					return;
				}
			case 8: {      // 启动画面
					this.paintSplash(g);
					break;
				}
			case 6: {      // 退出游戏菜单
					this.paintMore(g);
					return;
				}
			case 2: {    // 开场是否开启声音
					this.paintIntro(g);
					return;
				}
			default: {
					break;
				}
		}
	}
	
  public final void onKeyUp(final int keyCode, final int action) {
	}

  public final void onKeyPressed(final int keyCode, final int action) {
    switch (this.promptMode) {
			case 1: {
				// Mode 1 closes on action 98, showing the parent first when there is one.
				if (action == 98) {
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
        if (action == 8 || action == 99) {
          this.hide();
        } else if (action == 98) {
          this.hide();
        }
        break;
			}
			case 5: {
			  break;
			}
			case 6: { //  退出游戏菜单
		    if (action == 99) {
          // The first confirm moves to stage 1 instead of quitting; the second opens a link and
          // quits.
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
		    		ArgUtil.openLink("  ");
		    		Main.getInstance().quit(false);
		    	}
		    } else if (action == 98) {
	        this.hide();
	        // From stage 1, action 98 also quits after hiding.
	        if (this.stage == 1) {
	        	Main.getInstance().quit(false);
	        }
		    }
		    break;
			}
			case 2: {    // 开场是否开启声音
		    if (action == 99) {
					this.choice = 1;
          this.confirmYes();
				} else if (action == 98) {
					this.choice = 2;
          this.confirmNo();
				}
				break;
			}
			case 3:
			case 4: {
		    if (action == 99 || action == 98) {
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

    // Setting mode 8 makes the next paint start the splash.
    this.promptMode = 8;
	}
  public final void confirmNo() {
    SoundPlayer.volume = 0;

    SoundPlayer.setEnabled(false);

    this.promptMode = 8;
	}
  /**
   * Returns image unchanged when it is already loaded, otherwise loads the file from resourcePath;
   * any load failure yields null.
   */
  public static final Image loadImage(final Image image, final String fileName) {
    if (image != null) {
      return image;
		}
		try {
      return Image.createImage(PromptScreen.resourcePath + fileName);
		} catch (Exception ex) {
			return null;
		}
	}

  public final void onDialogKeyDown(final int keyCode, final int action) {
	}

	// 鼠标按下
  public final void onPointerDown(final int x, final int y) {
    // The bottom corners are 45x21 tap zones replayed as soft-key actions, following keysSwapped.
    if (ArgUtil.inRect(x, y, 0, GameConfig.screenHeight - 21, 45, 21)) {
	    if (GameCanvas.keysSwapped) {
	    	this.onKeyPressed(-1, 98);
	    } else {
	    	this.onKeyPressed(-1, 99);
	    }
    } else if (ArgUtil.inRect(x, y, GameConfig.screenWidth - 45, GameConfig.screenHeight - 21, 45, 21)) {
	    if (GameCanvas.keysSwapped) {
	    	this.onKeyPressed(-1, 99);
	    } else {
	    	this.onKeyPressed(-1, 98);
	    }
	  }
	}

  public final void paintMore(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(16777215);
    g.drawImage(this.exitIcon, this.width / 2 - this.exitIconWidth / 2, this.height / 2 - this.exitIconHeight / 2, 20);
    if (this.stage == 0) {
      g.drawString(this.promptText, this.width / 2 - this.textFont.stringWidth(this.promptText) / 2, this.height / 2 - this.textFontHeight / 2, 20);
    } else if (this.stage == 1) {
    	// moreTextWidth of 0 means not yet measured; the wrapped text is centred on that width and
    	// starts one and a half lines above the middle.
    	if (this.moreTextWidth == 0) {
        this.moreTextWidth = this.textFont.stringWidth("更多精彩游戏");
        this.spacerWidth = this.textFont.stringWidth("   ");
    	}
      TextUtil.drawWrapped(g, this.promptText, GameConfig.screenWidth / 2 - this.moreTextWidth / 2, GameConfig.screenHeight / 2 - this.textFontHeight * 3 / 2, this.moreTextWidth);
      g.drawString("   ", GameConfig.screenWidth / 2 - this.spacerWidth / 2, (GameConfig.screenHeight / 2) - this.textFontHeight * 3 / 2 + this.textFontHeight * 2, 20);
    }
    g.drawString(this.yesLabel, 0, this.height - this.textFontHeight, 20);
    // The no label is right-aligned to the screen edge.
    g.drawString(this.noLabel, this.width - this.textFont.stringWidth(this.noLabel), this.height - this.textFontHeight, 20);
	}
  
  public final void paintIntro(Graphics g) {
	  if (this.textFont == null) {
      this.textFont = g.getFont();
      this.textFontHeight = this.textFont.getHeight();
	  }
    g.setColor(0);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(16777215);
    final int baseY = this.height / 2 - (this.logoHeight + this.logoGap) / 2 + this.logoGap;
    // loadImage returns the splash images when they are already loaded and falls back to the PNG
    // files only when they are null.
    if (this.mainPic == null) {
      this.mainPic = PromptScreen.loadImage(this.logoMiddle, "MainPic.png");
    	this.subPic = PromptScreen.loadImage(this.logoRight, "ui_logo2.png");
		}
    g.drawImage(this.mainPic, this.width / 2, this.height / 2 - 130, 17);
    g.drawImage(this.subPic, this.width / 2, (this.height / 2 - 125) + this.mainPic.getHeight(), 17);
	  String question = "打开声音？";
    g.setColor(16777215);
    g.drawString(question, this.width / 2 - this.textFont.stringWidth(question) / 2, baseY + 70, 20);
    g.drawString(this.yesLabel, 0, this.height - this.textFontHeight, 20);
    g.drawString(this.noLabel, this.width - this.textFont.stringWidth("否"), this.height - this.textFontHeight, 20);
	}

	// 启动画面, 逐帧播放logo动画
  public final void paintSplash(final Graphics g) {
    // Each splash frame sleeps 100 ms, so the 40 frames take at least about four seconds.
    ArgUtil.sleep(100L);
		// 整个画面变黑
    g.setColor(0);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// 画logo
    if (this.logoImage == null) {
      this.logoImage = ImageLoader.load("ui_logo7");
		}
    final int x = (GameConfig.screenWidth - this.logoImage.getWidth()) / 2;
    final int y = (GameConfig.screenHeight - this.logoImage.getHeight()) / 2;
    if (this.logoImage != null) {
      g.drawImage(this.logoImage, x, y, 20);
		}
    int logoX;
    int logoY;
    // At level 2 the animated pieces shift by (33, 54) from the logo's top-left corner.
    if (GameConfig.level == 2) {
      logoX = x + 33;
      logoY = y + 54;
    }
    else {
      logoX = x;
      logoY = y;
		}
    // Frames 0-9 show one static set of three images.
    if (this.frameIndex < 10) {
      if (this.logoLeft == null) {
        this.logoLeft = ImageLoader.load("ui_logo2");
        this.logoMiddle = ImageLoader.load("ui_logo0");
        this.logoRight = ImageLoader.load("ui_logo1");
			}
      if (this.logoLeft != null) {
        g.drawImage(this.logoLeft, logoX + 11, logoY + 80, 20);
			}
      if (this.logoMiddle != null) {
        g.drawImage(this.logoMiddle, logoX + 63, logoY + 87, 20);
			}
      if (this.logoRight != null) {
        g.drawImage(this.logoRight, logoX + 115, logoY + 87, 20);
      }
		} else if (this.frameIndex < 30) {
      // Frames 10-29 load a new set at frame 10 and rotate it across three slots by frameIndex %
      // 3.
      if (this.logoLeft == null || this.frameIndex == 10) {
        this.logoLeft = ImageLoader.load("ui_logo5");
        this.logoMiddle = ImageLoader.load("ui_logo8");
        this.logoRight = ImageLoader.load("ui_logo9");
			}
      // For each remainder the middle slot shows the image one step ahead of the outer two; a null
      // image falls through to the next branch.
      if (this.logoLeft != null && this.frameIndex % 3 == 0) {
        g.drawImage(this.logoLeft, logoX + 10, logoY + 72, 20);
      } else if (this.logoMiddle != null && this.frameIndex % 3 == 1) {
        g.drawImage(this.logoMiddle, logoX + 10, logoY + 72, 20);
      } else if (this.logoRight != null) {
        g.drawImage(this.logoRight, logoX + 10, logoY + 72, 20);
			}
      if (this.logoMiddle != null && this.frameIndex % 3 == 0) {
        g.drawImage(this.logoMiddle, logoX + 62, logoY + 72, 20);
      } else if (this.logoRight != null && this.frameIndex % 3 == 1) {
        g.drawImage(this.logoRight, logoX + 62, logoY + 72, 20);
      } else if (this.logoLeft != null) {
        g.drawImage(this.logoLeft, logoX + 62, logoY + 72, 20);
			}
      if (this.logoLeft != null && this.frameIndex % 3 == 0) {
        g.drawImage(this.logoLeft, logoX + 114, logoY + 72, 20);
      } else if (this.logoMiddle != null && this.frameIndex % 3 == 1) {
        g.drawImage(this.logoMiddle, logoX + 114, logoY + 72, 20);
      } else if (this.logoRight != null) {
        g.drawImage(this.logoRight, logoX + 114, logoY + 72, 20);
			}
		} else {
      // At frame 40 the images are released, the screen hides, sound is re-enabled with stage
      // music if it was accepted, and the main menu enters mode 2.
      if (this.frameIndex >= 40) {
        this.logoImage = null;
        this.logoLeft = null;
        this.logoMiddle = null;
        this.logoRight = null;
				this.hide();
        if (this.choice == 1) {
          SoundPlayer.volume = 100;

	        SoundPlayer.setEnabled(true);
	        SoundPlayer.playStageMusic();
          this.promptMode = 8;
				}
		    MainMenuStage.current.setMode(2);
        return;
      }
      // Frames 30-39 load the final set at frame 30 and draw it static.
      if (this.logoLeft == null || this.frameIndex == 30) {
        this.logoLeft = ImageLoader.load("ui_logo3");
        this.logoMiddle = ImageLoader.load("ui_logo2");
        this.logoRight = ImageLoader.load("ui_logo4");
			}
      if (this.logoLeft != null) {
        g.drawImage(this.logoLeft, logoX + 11, logoY + 80, 20);
			}
      if (this.logoMiddle != null) {
        g.drawImage(this.logoMiddle, logoX + 63, logoY + 80, 20);
			}
      if (this.logoRight != null) {
        g.drawImage(this.logoRight, logoX + 115, logoY + 80, 20);
      }
		}
    ++this.frameIndex;
	}

  public final void onUpdate() {
    super.onUpdate();
    // Drops the exit icon and prompt text after the base update.
    this.exitIcon = null;
    this.promptText = null;
	}
}
