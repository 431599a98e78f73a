/*
 * Player action state 2. It returns to state 1 once no key is held, and otherwise turns the player
 * toward the last key.
 */
package game;

public final class WakeUpTask extends ActionState {

	public WakeUpTask(MapActor owner) {
		super(owner);
		subState = 10;
		finished = true;
		stateId = 2;
	}

	public final void onStep() {
		Player2 player = (Player2) owner;

		if (player.pressFlags <= 0) {
			owner.changeState(1);
		} else {
			owner.turnToLastKey();
		}
	}
}
