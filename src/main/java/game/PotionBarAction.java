/*
 * A player action with state id 32 that routes input to both the player and its currentTask, and
 * does nothing when there is no task. Actions 1 and 6 keep the current low four direction bits,
 * adding 0 or 16. Actions 2 and 5 set fixed direction codes 32 and 49, and action 8 returns the
 * player to state 1.
 */
package game;

public final class PotionBarAction extends ActionState {

	public Player2 player;

	public PotionBarAction(MapActor owner) {
		super(owner);
		subState = 0;
		player = (Player2) owner;
		finished = true;
		stateId = 32;
	}

	public final void onStep() {
	}

	public final void onEvent(int context, int action) {
		if (player.currentTask == null) {
			return;
		}

		// Only the low four bits are compared below.
		int direction = player.getDirection() & 15;

		if (action == 1) {
			player.setStateAndDirection(26, (player.getDirection() & 15) + 0);
			player.currentTask
					.setStateAndDirection(2, (player.currentTask.getDirection() & 15) + 0);
		} else if (action == 6) {
			player.setStateAndDirection(26, (player.getDirection() & 15) + 16);
			player.currentTask
					.setStateAndDirection(2, (player.currentTask.getDirection() & 15) + 16);
		} else if (action == 2) {
			// If the player already has direction 0, only the state changes. Otherwise the player
			// is set to state 33 facing 32.
			if (direction == 0) {
				player.changeState(26);
				player.currentTask.setStateAndDirection(2, 32);
			} else {
				player.setStateAndDirection(33, 32);
				player.currentTask.setStateAndDirection(2, 32);
			}
		} else if (action == 5) {
			// Direction 1 is the case matching code 49, so the player only changes state.
			// Otherwise it turns with state 33.
			if (direction == 1) {
				player.changeState(26);
				player.currentTask.setStateAndDirection(2, 49);
			} else {
				player.setStateAndDirection(33, 49);
				player.currentTask.setStateAndDirection(2, 49);
			}
		} else if (action == 8) {
			stand();
		}
	}

	public final void stand() {
		if (player.getState() != 1) {
			player.changeState(1);
		}
	}

	public final void update() {
		super.update();
		// While a key is still held and more than 100 ms have passed since the last key, the
		// player is pushed into state 26.
		if (player.pressFlags > 0
				&& System.currentTimeMillis() - player.lastKeyTime > 100L) {
			player.changeState(26);
		}
	}
}
