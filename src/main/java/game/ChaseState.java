/*
 * Attacking state 39: while the owner's frame can hit, each visible hostile actor it collides with
 * receives an attack, and at the last frame the state asks to return to state 1.
 */
package game;

import java.util.Vector;

public final class ChaseState extends ActionState {
  public ChaseState(MapActor owner) {
    super(owner);
    this.subState = 0;
    this.stateId = 39;
    this.targetState = 1;
  }
  
  public final void onStep() {
    if (this.owner.frame.canHit()) {
      Vector sprites = GameStage.instance.stageMap.getVisibleSprites();
      for (int i = 0; i < sprites.size(); i++) {
        MapActor actor = (MapActor)sprites.elementAt(i);
        if (this.owner.collidesWith(this.owner, actor) && this.owner.isHostileTo(actor))
          actor.receiveAttack(this.owner); 
      } 
    } 
    if (isLastIndex())
      this.targetState = 1; 
  }
  
  public final void onEnter() {
    super.onEnter();
    // Low nibble 0 turns the owner to 32 and any other facing to 49; for example 0x21 has nibble 1
    // and becomes 49.
    int facing = this.owner.getDirection() & 0xF;
    if (facing == 0) {
      this.owner.setDirection(32);
      return;
    } 
    this.owner.setDirection(49);
  }
}
