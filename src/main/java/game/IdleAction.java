/*
 * Action state 3, which starts finished, takes the owner's speed as subState and does nothing per
 * step.
 */
package game;

public final class IdleAction extends ActionState {

	public IdleAction(MapActor owner) {
		super(owner);
		finished = true;
		subState = owner.speed;
		stateId = 3;
	}

	public final void onStep() {
	}
}
