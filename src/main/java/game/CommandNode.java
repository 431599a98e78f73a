package game;

import javax.microedition.lcdui.Graphics;

public final class CommandNode extends SpriteNode {
  public String action;
  
  public int count;
  
  public String arg1;
  
  public String arg2;
  
  public String arg3;
  
  public int level;
  
  public int quality;
  
  public int slot = -1;
  
  public int extra;
  
  public CommandNode() {}
  
  public CommandNode(String paramString1, int paramInt1, String paramString2, String paramString3, String paramString4, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    this.action = paramString1;
    this.arg1 = paramString2;
    this.count = paramInt1;
    this.arg2 = paramString3;
    this.arg3 = paramString4;
    this.level = paramInt2;
    this.quality = paramInt3;
    this.slot = paramInt4;
    this.extra = paramInt5;
  }
  
  public final void onTick() {
    if (this.action == null || !this.frame.canHit())
      return; 
    GameStage.instance.spawnSingleMonster(this.action, this.count, this.arg1, this.arg2, this.arg3, this.level, this.quality, this.slot, this.extra);
    this.action = null;
  }
  
  public final void paintContent(Graphics paramGraphics, int paramInt1, int paramInt2) {
    super.paintContent(paramGraphics, paramInt1, paramInt2);
  }
  
  public final void refresh() {
    if (isLast()) {
      this.fixed = true;
      return;
    } 
    advance();
  }
}
