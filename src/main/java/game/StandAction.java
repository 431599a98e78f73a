/*
 * Action state with id 38 and an empty per-step hook.
 */
package game;

public final class StandAction extends ActionState {

	public StandAction(MapActor owner) {
		super(owner);
		stateId = 38;
	}

	public final void onStep() {
	}
}
