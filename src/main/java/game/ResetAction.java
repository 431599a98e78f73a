/*
 * Action state with id 25 and an empty per-step hook.
 */
package game;

public final class ResetAction extends ActionState {

	public ResetAction(MapActor owner) {
		super(owner);
		stateId = 25;
	}

	public final void onStep() {
	}
}
