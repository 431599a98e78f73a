/*
 * Action state with id 18 and an empty per-step hook.
 */
package game;

public final class TimerAction extends ActionState {

	public TimerAction(MapActor owner) {
		super(owner);
		stateId = 18;
	}

	public final void onStep() {
	}
}
