package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public class Widget extends BitFlags {
  public static long toastTime;
  
  public static String toastText;
  
  public int state;
  
  public int mode;
  
  public int pointerState;
  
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
  
  public Widget(int paramInt1, int paramInt2) {
    layout(paramInt1, paramInt2);
  }
  
  public final void layout(int paramInt1, int paramInt2) {
    this.width = paramInt1;
    this.height = paramInt2;
    this.left = GameConfig.screenWidth / 2 - this.width / 2;
    this.top = GameConfig.screenHeight / 2 - this.height / 2;
    this.contentTop = this.top + 20;
  }
  
  public final void show() {
    WidgetContainer widgetContainer = getScene();
    Widget widget = widgetContainer.top();
    if (this.parent != null)
      this.parent.active = false; 
    if (widget != null && widget.equals(this))
      return; 
    this.active = true;
    widgetContainer.push(this);
    requestRepaint();
  }
  
  public final void hide() {
    if (this.parent != null) {
      this.parent.active = true;
      this.parent.show();
    } 
    getScene().remove(this);
  }
  
  public static final void hide(Widget paramWidget) {
    if (paramWidget == null)
      return; 
    if (paramWidget.parent != null) {
      paramWidget.parent.active = true;
      paramWidget.parent.show();
    } 
    paramWidget.getScene().remove(paramWidget);
  }
  
  public final void requestRepaint() {
    if (this.active)
      ((Canvas)getCanvas()).repaint(); 
  }
  
  public void paint(Graphics paramGraphics) {
    paintFrame(paramGraphics);
  }
  
  public void onInit() {}
  
  public void onPointerMove(int paramInt1, int paramInt2) {}
  
  public void onPointerDown(int paramInt1, int paramInt2) {
    this.state = 3;
    checkButtonHit(paramInt1, paramInt2);
  }
  
  public void onPointerUp(int paramInt1, int paramInt2) {}
  
  public void onKeyDown(int paramInt1, int paramInt2) {}
  
  public void onKeyUp(int paramInt1, int paramInt2) {}
  
  public final WidgetContainer getScene() {
    WidgetContainer widgetContainer;
    if ((widgetContainer = Main.canvas.current) == null)
      widgetContainer = new GameStage(); 
    return widgetContainer;
  }
  
  public final StageCanvas getCanvas() {
    return Main.canvas;
  }
  
  public final void prepareBackground(boolean paramBoolean) {
    if (this.bgImage == null && paramBoolean)
      this.bgImage = ImageLoader.createTranslucentImage(100, 100, -867227119); 
    if (this.needsBg && paramBoolean)
      this.needsBg = false; 
    if (paramBoolean)
      this.needsBg = false; 
  }
  
  public final void setButtons(int paramInt1, int paramInt2) {
    if (GameCanvas.keysSwapped) {
      this.leftButton = paramInt2;
      this.rightButton = paramInt1;
      return;
    } 
    this.leftButton = paramInt1;
    this.rightButton = paramInt2;
  }
  
  public final void drawButtons(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
    ArgUtil.drawButtonBar(paramGraphics, paramInt1, paramInt2, paramInt3, this.leftButton, this.rightButton);
  }
  
  public final void drawCorners(Graphics paramGraphics) {
    if (this.cornerImage == null) {
      this.cornerImage = ImageLoader.load("ui_cgc");
      this.cornerHalfWidth = this.cornerImage.getWidth() / 2;
      this.cornerHeight = this.cornerImage.getHeight();
    } 
    if (this.leftButton != -1)
      ImageLoader.drawFrame(paramGraphics, this.cornerImage, this.left + 6, this.top + this.height - 3 - this.cornerHeight, 2, 1, this.leftButton, 0); 
    if (this.rightButton != -1)
      ImageLoader.drawFrame(paramGraphics, this.cornerImage, this.left + this.width - 6 - this.cornerHalfWidth, this.top + this.height - 3 - this.cornerHeight, 2, 1, this.rightButton, 0); 
  }
  
  public final void paintFrame(Graphics paramGraphics) {
    this.font = paramGraphics.getFont();
    ArgUtil.drawPanel(paramGraphics, this.left, this.top, this.width, this.height);
    this.fontHeight = this.font.getHeight();
    paramGraphics.setColor(0);
    if (this.textIndex != -1)
      drawTitle(paramGraphics, 4); 
    if (this.mode == 4)
      return; 
    if (this.mode == 3) {
      drawCorners(paramGraphics);
      return;
    } 
    if (this.mode == 0)
      drawButtons(paramGraphics, this.left + 6, this.top + this.height - 21 - 3, this.width - 12); 
  }
  
  public final void checkButtonHit(int paramInt1, int paramInt2) {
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
    if (this.leftButton != -1 && ArgUtil.inRect(paramInt1, paramInt2, this.left + 6, this.top + this.height - this.btnHeight - 11, this.btnWidth, this.btnHeight)) {
      if (GameCanvas.keysSwapped) {
        this.state = 2;
        return;
      } 
      this.state = 1;
      return;
    } 
    if (this.rightButton != -1 && ArgUtil.inRect(paramInt1, paramInt2, this.left + this.width - this.btnWidth - 6, this.top + this.height - this.btnHeight - 11, this.btnWidth, this.btnHeight)) {
      if (GameCanvas.keysSwapped) {
        this.state = 1;
        return;
      } 
      this.state = 2;
    } 
  }
  
  public final void drawTitle(Graphics paramGraphics, int paramInt) {
    int i = 0;
    if (this.frameImage == null) {
      this.frameImage = ImageLoader.load("ui_akuang1", true);
      this.frameImage.getWidth();
      this.frameHeight = this.frameImage.getHeight();
    } 
    if (paramInt == 5) {
      if (this.titleImage == null) {
        this.titleImage = ImageLoader.load("ui_cbiaoti", true);
        this.titleWidth = this.titleImage.getWidth();
        this.titleHeight = this.titleImage.getHeight() / 10;
      } 
      i = this.titleWidth + 12;
    } else {
      i = GameConfig.smallFont.stringWidth(Constants.texts[this.textIndex]) + 12 + 2 * GameConfig.fontWidth;
    } 
    int boxX = this.left + this.width / 2 - i / 2;
    int boxY = this.top - this.frameHeight / 2;
    paramGraphics.setColor(16777215);
    ArgUtil.drawStretchBar(paramGraphics, boxX, boxY, i, this.frameImage, -1);
    if (paramInt == 5) {
      ImageLoader.drawFrame(paramGraphics, this.titleImage, this.left + this.width / 2 - this.titleWidth / 2, boxY + this.frameHeight / 2 - this.titleHeight / 2 + 4, 1, 10, 0, this.textIndex);
      return;
    } 
    if (paramInt == 4)
      paramGraphics.drawString(Constants.texts[this.textIndex], this.left + this.width / 2 - GameConfig.smallFont.stringWidth(Constants.texts[this.textIndex]) / 2, boxY + this.frameHeight / 2 - GameConfig.fontHeight / 2 + 4, 20); 
  }
  
  public void onUpdate() {
    this.titleImage = null;
    this.frameImage = null;
    this.bgImage = null;
  }
  
  public static final void drawToast(Graphics paramGraphics) {
    if (toastText != null && 
      System.currentTimeMillis() - toastTime < 2000L) {
      ArgUtil.drawToast(paramGraphics, toastText);
      return;
    } 
    if (toastText != null)
      toastText = null; 
  }
  
  public static final void showToast(String paramString) {
    toastText = paramString;
    toastTime = System.currentTimeMillis();
  }
}
