/*
 * Base popup panel centred on the screen. show pushes it onto the canvas's current WidgetContainer
 * and deactivates its parent, and hide reactivates and reshows the parent before removing the
 * panel. paintFrame draws the panel with a title and buttons chosen by mode. A pointer press
 * records in state which soft button was hit, and the static methods show a toast text for two
 * seconds.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public class Widget extends BitFlags {
  public static long toastTime;
  
  public static String toastText;
  
  /**
   * Set by onPointerDown: 3 for a press, then 1 or 2 for the left or right logical button when
   * checkButtonHit finds a hit.
   */
  public int state;
  
  public int mode;
  
  public int scrollY;
  
  public int index;
  
  public int btnWidth;
  
  public int btnHeight;
  
  public Image titleImage;
  
  public Image frameImage;
  
  public int titleWidth;
  
  public int titleHeight;
  
  public int frameHeight;
  
  public Image cornerImage;
  
  public int cornerHalfWidth;
  
  public int cornerHeight;
  
  public int contentTop;
  
  public int textIndex = -1;
  
  public int leftButton;
  
  public int rightButton;
  
  public Font font;
  
  public int fontHeight;
  
  public int left;
  
  public int top;
  
  public int width;
  
  public int height;
  
  private Image bgImage = null;
  
  private boolean needsBg = true;
  
  public boolean active = true;
  
  public Widget parent;
  
  public Widget() {
    this(GameConfig.screenWidth, GameConfig.screenHeight);
  }
  
  public Widget(int width, int height) {
    layout(width, height);
  }
  
  public final void layout(int width, int height) {
    this.width = width;
    this.height = height;
    // Centres the panel; with a 240 by 320 screen and a 200 by 100 panel, left is 20, top is 110
    // and contentTop is 130.
    this.left = GameConfig.screenWidth / 2 - this.width / 2;
    this.top = GameConfig.screenHeight / 2 - this.height / 2;
    this.contentTop = this.top + 20;
  }
  
  public final void show() {
    WidgetContainer scene = getScene();
    Widget topWidget = scene.top();
    // The parent is deactivated before the duplicate check, so calling show on a panel already on
    // top still makes its parent inactive.
    if (this.parent != null)
      this.parent.active = false; 
    if (topWidget != null && topWidget.equals(this))
      return; 
    this.active = true;
    scene.push(this);
    requestRepaint();
  }
  
  public final void hide() {
    // The parent is shown before this panel is removed; show pushes it unless it is already on
    // top.
    if (this.parent != null) {
      this.parent.active = true;
      this.parent.show();
    } 
    getScene().remove(this);
  }
  
  public static final void hide(Widget widget) {
    if (widget == null)
      return; 
    if (widget.parent != null) {
      widget.parent.active = true;
      widget.parent.show();
    } 
    widget.getScene().remove(widget);
  }
  
  public final void requestRepaint() {
    if (this.active)
      getCanvas().repaint(); 
  }
  
  public void paint(Graphics g) {
    paintFrame(g);
  }
  
  public void onFrame() {}
  
  public void onKeyPressed(int keyCode, int action) {}
  
  public void onPointerDown(int x, int y) {
    this.state = 3;
    checkButtonHit(x, y);
  }
  
  public void onPointerUp(int x, int y) {}
  
  public void onPointerDragged(int x, int y) {}
  
  public void onKeyUp(int keyCode, int action) {}
  
  public final WidgetContainer getScene() {
    WidgetContainer widgetContainer;
    // When no container is current, a new GameStage is returned but not stored on the canvas, so
    // each such call gets a different one.
    if ((widgetContainer = Main.canvas.current) == null)
      widgetContainer = new GameStage(); 
    return widgetContainer;
  }
  
  public final StageCanvas getCanvas() {
    return Main.canvas;
  }
  
  public final void prepareBackground(boolean needed) {
    // The translucent image is created once, on the first call with needed true; needsBg becomes
    // false whenever needed is true.
    if (this.bgImage == null && needed)
      this.bgImage = ImageLoader.createTranslucentImage(100, 100, -867227119); 
    if (this.needsBg && needed)
      this.needsBg = false; 
    if (needed)
      this.needsBg = false; 
  }
  
  public final void setButtons(int leftButton, int rightButton) {
    // With swapped keys the two button ids trade sides, so each is drawn and hit-tested on the
    // opposite corner.
    if (GameCanvas.keysSwapped) {
      this.leftButton = rightButton;
      this.rightButton = leftButton;
      return;
    } 
    this.leftButton = leftButton;
    this.rightButton = rightButton;
  }
  
  public final void drawButtons(Graphics g, int x, int y, int w) {
    ArgUtil.drawButtonBar(g, x, y, w, this.leftButton, this.rightButton);
  }
  
  public final void drawCorners(Graphics g) {
    if (this.cornerImage == null) {
      this.cornerImage = ImageLoader.load("ui_cgc");
      this.cornerHalfWidth = this.cornerImage.getWidth() / 2;
      this.cornerHeight = this.cornerImage.getHeight();
    } 
    if (this.leftButton != -1)
      ImageLoader.drawFrame(g, this.cornerImage, this.left + 6, this.top + this.height - 3 - this.cornerHeight, 2, 1, this.leftButton, 0); 
    if (this.rightButton != -1)
      ImageLoader.drawFrame(g, this.cornerImage, this.left + this.width - 6 - this.cornerHalfWidth, this.top + this.height - 3 - this.cornerHeight, 2, 1, this.rightButton, 0); 
  }
  
  public final void paintFrame(Graphics g) {
    this.font = g.getFont();
    ArgUtil.drawPanel(g, this.left, this.top, this.width, this.height);
    this.fontHeight = this.font.getHeight();
    g.setColor(0);
    if (this.textIndex != -1)
      drawTitle(g, 4); 
    // Mode 4 draws no buttons, mode 3 draws corner images and mode 0 draws the button bar; other
    // modes draw nothing after the title.
    if (this.mode == 4)
      return; 
    if (this.mode == 3) {
      drawCorners(g);
      return;
    } 
    if (this.mode == 0)
      drawButtons(g, this.left + 6, this.top + this.height - 21 - 3, this.width - 12); 
  }
  
  public final void checkButtonHit(int x, int y) {
    // Only modes 0 and 3 set the button size; other modes keep whatever size a previous call left.
    switch (this.mode) {
      case 0:
        this.btnWidth = 45;
        this.btnHeight = 21;
        break;
      case 3:
        this.btnWidth = 24;
        this.btnHeight = 21;
        break;
    } 
    // In mode 0 with left 20, top 110 and height 100, the left hit box covers 45 by 21 pixels from
    // (26, 178). Swapped keys report the opposite logical button, so state matches what setButtons
    // placed.
    if (this.leftButton != -1 && ArgUtil.inRect(x, y, this.left + 6, this.top + this.height - this.btnHeight - 11, this.btnWidth, this.btnHeight)) {
      if (GameCanvas.keysSwapped) {
        this.state = 2;
        return;
      } 
      this.state = 1;
      return;
    } 
    if (this.rightButton != -1 && ArgUtil.inRect(x, y, this.left + this.width - this.btnWidth - 6, this.top + this.height - this.btnHeight - 11, this.btnWidth, this.btnHeight)) {
      if (GameCanvas.keysSwapped) {
        this.state = 1;
        return;
      } 
      this.state = 2;
    } 
  }
  
  public final void drawTitle(Graphics g, int style) {
    int boxWidth = 0;
    if (this.frameImage == null) {
      this.frameImage = ImageLoader.load("ui_akuang1", true);
      this.frameImage.getWidth();
      this.frameHeight = this.frameImage.getHeight();
    } 
    if (style == 5) {
      if (this.titleImage == null) {
        this.titleImage = ImageLoader.load("ui_cbiaoti", true);
        this.titleWidth = this.titleImage.getWidth();
        // The title image holds ten stacked titles, so one title is a tenth of its height, picked
        // by textIndex.
        this.titleHeight = this.titleImage.getHeight() / 10;
      } 
      boxWidth = this.titleWidth + 12;
    } else {
      boxWidth = GameConfig.smallFont.stringWidth(Constants.titles[this.textIndex]) + 12 + 2 * GameConfig.fontWidth;
    } 
    int boxX = this.left + this.width / 2 - boxWidth / 2;
    int boxY = this.top - this.frameHeight / 2;
    g.setColor(16777215);
    ArgUtil.drawStretchBar(g, boxX, boxY, boxWidth, this.frameImage, -1);
    if (style == 5) {
      ImageLoader.drawFrame(g, this.titleImage, this.left + this.width / 2 - this.titleWidth / 2, boxY + this.frameHeight / 2 - this.titleHeight / 2 + 4, 1, 10, 0, this.textIndex);
      return;
    } 
    // Anchor 20 is Graphics.TOP | Graphics.LEFT; styles other than 4 and 5 draw only the bar.
    if (style == 4)
      g.drawString(Constants.titles[this.textIndex], this.left + this.width / 2 - GameConfig.smallFont.stringWidth(Constants.titles[this.textIndex]) / 2, boxY + this.frameHeight / 2 - GameConfig.fontHeight / 2 + 4, 20); 
  }
  
  public void onUpdate() {
    // Drops the cached images so drawTitle and prepareBackground load them again; cornerImage is
    // kept.
    this.titleImage = null;
    this.frameImage = null;
    this.bgImage = null;
  }
  
  public static final void drawToast(Graphics g) {
    // The toast shows until 2000 ms have passed since showToast, then the next call clears the
    // text; calling showToast again restarts the timer.
    if (toastText != null && 
      System.currentTimeMillis() - toastTime < 2000L) {
      ArgUtil.drawToast(g, toastText);
      return;
    } 
    if (toastText != null)
      toastText = null; 
  }
  
  public static final void showToast(String text) {
    toastText = text;
    toastTime = System.currentTimeMillis();
  }
}
