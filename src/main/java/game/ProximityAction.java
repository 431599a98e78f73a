/*
 * Records the owner's x on entry, and while in battle and within 65 pixels of it, keeps advancing
 * the owner. Outside that range it advances until the last frame index, then defers to the base
 * update.
 */
package game;

public final class ProximityAction extends ActionState {

	public int startX = 0;

	public ProximityAction(MapActor owner) {
		super(owner);
		this.targetState = 27;
		super.stateId = 20;
	}

	public final void onEnter() {
		sent = true;
		startX = owner.getX();
		targetState = 27;
		owner.advance();
		if (owner.isInBattle()) {
			subState = -16;
		} else {
			subState = 0;
		}

	}

	public final void onStep() {
	}

	public final void update() {
		if (isNearStartX())
			owner.advance();
		else if (!isLastIndex())
			owner.advance();
		else
			super.update();
	}

	public final boolean isNearStartX() {
		if (owner.isInBattle()) {
			if (Math.abs(owner.getX() - startX) < 65)
				return true;
		}
		return false;
	}
}
