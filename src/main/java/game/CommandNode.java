/*
 * Sprite node that spawns one monster from its stored parameters the first time its frame can hit,
 * then steps frames until the last one and marks itself removed.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class CommandNode extends SpriteNode {
  public String objId;
  
  public int fileType;
  
  public String maId;
  
  public String spawnScript;
  
  public String aid;
  
  public int objX;
  
  public int objY;
  
  /**
   * Stays -1 when the no-argument constructor is used.
   */
  public int stopAid = -1;
  
  public int side;
  
  public CommandNode() {}
  
  public CommandNode(String objId, int fileType, String maId, String spawnScript, String aid, int objX, int objY, int stopAid, int side) {
    this.objId = objId;
    this.maId = maId;
    this.fileType = fileType;
    this.spawnScript = spawnScript;
    this.aid = aid;
    this.objX = objX;
    this.objY = objY;
    this.stopAid = stopAid;
    this.side = side;
  }
  
  public final void onTick() {
    if (this.objId == null || !this.frame.canHit())
      return; 
    GameStage.instance.spawnSingleMonster(this.objId, this.fileType, this.maId, this.spawnScript, this.aid, this.objX, this.objY, this.stopAid, this.side);
    // Clearing objId makes the early return above fire on later ticks, so the spawn happens at
    // most once per node.
    this.objId = null;
  }
  
  public final void paintContent(Graphics g, int offsetX, int offsetY) {
    super.paintContent(g, offsetX, offsetY);
  }
  
  public final void refresh() {
    if (isLast()) {
      this.removed = true;
      return;
    } 
    advance();
  }
}
