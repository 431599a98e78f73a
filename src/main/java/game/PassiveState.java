/*
 * Action state with id 1 that starts finished and does nothing per step.
 */
package game;

public final class PassiveState extends ActionState {
  public PassiveState(final MapActor mapActor) {
    super(mapActor);
    this.finished = true;
    this.stateId = 1;
	}
  public final void onStep() {
	}
}
