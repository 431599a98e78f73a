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
      Vector vector = GameStage.instance.stageMap.getVisibleSprites();
      for (int i = 0; i < vector.size(); i++) {
        MapActor mapActor = (MapActor)vector.elementAt(i);
        if (this.owner.collidesWith(this.owner, mapActor) && this.owner.isHostileTo(mapActor))
          mapActor.receiveAttack(this.owner); 
      } 
    } 
    if (isLastIndex())
      this.targetState = 1; 
  }
  
  public final void onEnter() {
    super.onEnter();
    int i = this.owner.getDirection() & 0xF;
    if (i == 0) {
      this.owner.setDirection(32);
      return;
    } 
    this.owner.setDirection(49);
  }
}
