/*
 * Five-step attack combo, state 8, for a Player2 owner. onEvent with key 8 queues the next step.
 * update plays the current step's frames, and at the last frame either starts the queued step, if
 * it came within timeoutMs of the last press, or returns to state 1. onStep sends a speed event to
 * the owner's moveController when the step's speed is non-zero, hits hostile actors, and pauses
 * briefly after a hit.
 */
package game;

import java.util.Vector;

public final class JumpState extends ActionState {
  /**
   * Indexed as jumpFrames[comboStep][direction & 0xF], so comboStep must be 0 to 4 and the facing
   * nibble 0 or 1.
   */
  public short[][] jumpFrames = new short[][] { 
      { 42, 41 }, { 44, 43 }, { 46, 45 }, { 48, 47 }, { 50, 49 } };
  
  public final short[] speeds = new short[] { 0, 0, 0, 0, 0 };
  
  public int pendingJump = 0;
  
  public boolean locked;
  
  public int timeoutMs = 250;
  
  public Player2 jumper;
  
  public JumpState(MapActor owner) {
    super(owner);
    this.looping = false;
    this.frameCounter = 0;
    this.stateId = 8;
    // The owner must be a Player2; otherwise this cast throws ClassCastException.
    this.jumper = (Player2)this.owner;
  }
  
  public final void onStep() {
    // After a hit, looping freezes update for two onStep calls: frameCounter goes from 0 to 1,
    // then looping is cleared.
    if (this.looping) {
      if (this.frameCounter < 1) {
        this.frameCounter++;
        return;
      } 
      this.looping = false;
      return;
    } 
    if (this.speeds[this.jumper.comboStep] != 0) {
      ParamMap event = new ParamMap();
      event.code = 1024;
      event.setParam("subType", "1");
      int speedX = this.speeds[this.jumper.comboStep];
      // Facing nibble 0 sends the speed negated, so a speed of 3 becomes -3.
      if ((this.owner.getDirection() & 0xF) == 0)
        speedX = -speedX; 
      event.setParam("speedX", "" + speedX);
      EventBus.deliverEvent(event, this.owner.moveController);
    } 
    if (this.owner.frame.canHit()) {
      Vector sprites = GameStage.instance.stageMap.getVisibleSprites();
      for (int i = 0; i < sprites.size(); i++) {
        MapActor actor = (MapActor)sprites.elementAt(i);
        if (this.owner.isHostileTo(actor) && 
          this.owner.collidesWith(this.owner, actor)) {
          actor.receiveAttack(this.owner);
          this.looping = true;
          this.frameCounter = 0;
        } 
      } 
    } 
  }
  
  public final void update() {
    if (this.looping)
      return; 
    if (!isLastIndex()) {
      this.owner.advance();
      return;
    } 
    // A press older than timeoutMs, for example 300 ms against 250, cancels the queued step and
    // the combo ends.
    if (System.currentTimeMillis() - this.jumper.lastActionTime > this.timeoutMs)
      this.pendingJump = -1; 
    if (this.pendingJump >= 0) {
      this.jumper.comboStep = this.pendingJump;
      this.jumper.comboIndex = this.jumper.comboStep;
      if (this.jumper.comboStep == 4)
        ((MapActor)this.owner).hasAttacked = true; 
      this.frameSeq = this.jumpFrames[this.jumper.comboStep];
      this.pendingJump = -1;
      this.owner.frame.setAction(this.frameSeq[this.owner.getDirection() & 0xF]);
      resetTargets();
      return;
    } 
    sendNextState(1);
    if (this.jumper != null && this.jumper.heldDirection != -1)
      this.jumper.onRelease(-1, this.jumper.heldDirection); 
  }
  
  public final void onEvent(int keyCode, int key) {
    if (key == 8) {
      queueNextJump();
      return;
    } 
    this.pendingJump = -1;
  }
  
  public final void onEnter() {
    super.onEnter();
    ((MapActor)this.owner).hasAttacked = false;
  }
  
  private final void queueNextJump() {
    this.jumper.lastActionTime = System.currentTimeMillis();
    if (this.locked)
      return; 
    // Steps 0 to 3 queue the next one and step 4 wraps to 0; the press time is recorded even when
    // locked.
    if (this.jumper.comboStep < 4) {
      this.pendingJump = this.jumper.comboStep + 1;
      return;
    } 
    this.pendingJump = 0;
  }
}
