/*
 * Action state 5 that calls the owner's onDeath when its last frame is reached.
 */
package game;

public final class RestAction extends ActionState {

	public RestAction(MapActor owner) {
		super(owner);
		finished = true;
		stateId = 5;
	}

	public final void onStep() {
		if (isLastIndex()) {
			owner.onDeath();
		}
	}
}
