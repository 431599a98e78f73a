/*
 * Player state that, while pressFlags is positive, turns the player and any currentTask toward the
 * last key; otherwise it puts the player in state 32 and the task in state 1.
 */
package game;

public final class SpinAction extends ActionState {

	public SpinAction(MapActor owner) {
		super(owner);
		subState = 2;
		finished = true;
		stateId = 26;
	}

	public final void onStep() {
		Player2 player = (Player2) owner;
		if (player.pressFlags <= 0) {
			player.changeState(32);
			if (player.currentTask != null) {
				player.currentTask.changeState(1);
			}
		} else {
			player.turnToLastKey();
			if (player.currentTask != null) {
				player.currentTask.turnToLastKey();
			}
		}
	}
}
