/*
 * Base for one animation state of a MapActor, active only while the owner's getState() equals
 * stateId. Each update does one of three things: it steps the owner's frame, or at the last frame
 * it falls through to runDefault, or it forwards a pending targetState or targetDirection.
 * Requests go out as code-512 ParamMap events through EventBus to the owner, with subType 1 for a
 * state and 2 for a direction. tickHold runs the subclass onStep except while holding, and ends
 * the hold after maxHold extra ticks.
 */
package game;

public abstract class ActionState {
  public MapActor owner;
  
  public short[] frameSeq;
  
  public int stateId;
  
  public int subState;
  
  public boolean finished;
  
  public boolean looping;
  
  public boolean sent;
  
  public boolean holding;
  
  public boolean ready;
  
  public int frameCounter;
  
  public int pendingArg;
  
  public int targetDirection;
  
  public int targetState;
  
  public int nextStateIdx;
  
  private int maxHold = 3;
  
  private int holdCount = 0;
  
  public ActionState(MapActor owner) {
    this.owner = owner;
    resetTargets();
  }
  
  /**
   * Order matters: an explicit nextStateIdx wins, then finished hands control back to the owner,
   * and only a state that is neither finished nor ready asks for state 1; a ready, unfinished
   * state does nothing.
   */
  private final void runDefault() {
    if (this.nextStateIdx >= 0) {
      sendNextState(this.nextStateIdx);
      return;
    } 
    if (this.finished) {
      this.owner.advance();
      return;
    } 
    if (!this.ready)
      sendNextState(1); 
  }
  
  public void update() {
    if (this.owner.getState() != this.stateId)
      return; 
    if (this.holding)
      return; 
    // Nothing in this method clears the targets, so a set targetState is sent again on each update
    // while it stays set.
    if (this.targetState < 0 && this.targetDirection < 0) {
      if (isLastIndex()) {
        runDefault();
        return;
      } 
      this.owner.advance();
    } else {
      if (this.targetState >= 0)
        sendNextState(this.targetState); 
      if (this.targetDirection >= 0) {
        sendNextDirection(this.targetDirection);
        return;
      } 
    } 
  }
  
  public final boolean isLastIndex() {
    if (this.owner.getIndex() == this.owner.getCount() - 1)
      return true; 
    return false;
  }
  
  public final void resetTargets() {
    this.nextStateIdx = -1;
    this.targetState = -1;
    this.targetDirection = -1;
    this.pendingArg = -1;
  }
  
  /**
   * With maxHold 3, holdCount reaches 4 on the fourth held tick, which clears holding; onStep is
   * skipped on that tick too.
   */
  public final void tickHold() {
    if (this.holding) {
      this.holdCount++;
      if (this.holdCount > this.maxHold) {
        this.holdCount = 0;
        this.holding = false;
        return;
      } 
    } else {
      onStep();
    } 
  }
  
  public final void sendNextState(int state) {
    this.sent = false;
    ParamMap event = new ParamMap();
    event.code = 512;
    event.setParam("subType", "1");
    event.setParam("nextState", "" + state);
    EventBus.deliverEvent(event, this.owner);
  }
  
  public final void sendNextDirection(int direction) {
    ParamMap event = new ParamMap();
    event.code = 512;
    event.setParam("subType", "2");
    event.setParam("nextDirection", "" + direction);
    EventBus.deliverEvent(event, this.owner);
  }
  
  public abstract void onStep();
  
  public void onEnter() {
    this.sent = true;
  }
  
  public void onEvent(int keyCode, int key) {}
}
