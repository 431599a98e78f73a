/*
 * Player state that, each step, turns the player toward the last key while pressFlags is positive,
 * else changes to state 1; action 8 changes to 28.
 */
package game;

public final class ShieldAction extends ActionState {

	public ShieldAction(MapActor owner) {
		super(owner);
		subState = 20;
		finished = true;
		stateId = 3;
	}

	public final void onStep() {
		Player2 player = (Player2) owner;
		if (player.pressFlags <= 0) {
			player.changeState(1);
		} else {
			player.turnToLastKey();
		}
	}

	public final void onEvent(int slot, int action) {
		if (action == 8) {
			owner.changeState(28);
		}
	}
}
