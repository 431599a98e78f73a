/*
 * Action state with id 1 that keeps the owner facing its target and hands over to the next state
 * once its frame sequence has ended four times.
 */
package game;

public final class TimerState extends ActionState
{
	public int ticks; 
	public int limit;

  public TimerState(final MapActor mapActor) {
    super(mapActor);
    this.limit = 4;
    this.stateId = 1;
    this.finished = true;
	}
  public final void onEnter() {
    this.sent = true;
    this.owner.isPaused = false;
    this.owner.skipAttack = false;
    this.ticks = 0;
	}
  public final void onStep() {
    if (this.owner.getTarget() == null) {
      return;
		}
    final int targetX = this.owner.getTarget().getX();
    final int targetY = this.owner.getTarget().getY();
    // Turns toward the target only while it is out of attack range.
    if (!this.owner.isInAttackRange(targetX, targetY)) {
      this.owner.setDirection(this.owner.getDirectionTowards(targetX, targetY));
		}
	}
	
  public final void update() {
    super.update();
    this.owner.markNotBusy();
    if (this.isLastIndex()) {
      this.owner.loaded = false;
      // ticks counts updates that land on the last index and is reset on enter; with limit 4,
      // sendNextState(-1) fires on the fourth.
      if (++this.ticks >= this.limit) {
        this.sendNextState(-1);
		  }
		}
	}
}
