/*
 * Counts steps taken at the last frame index; on reaching targetCount it requests state 10 and can
 * flag the owner removed.
 */
package game;

public final class CounterAction extends ActionState {

	public int targetCount;

	private int counter = 0;
	public boolean removeOwnerWhenDone;

	public CounterAction(MapActor owner) {
		super(owner);
		finished = true;
		super.stateId = 16;
	}

	public final void onStep() {
		if (isLastIndex())
			counter++;

		if (counter == targetCount) {
			targetState = 10;
			if (removeOwnerWhenDone) {
				((MapObject) owner).removed = true;
			}
		}
	}
}
