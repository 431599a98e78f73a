package game;

public final class ProximityAction extends ActionState {

	public int startPosition = 0;

	public ProximityAction(MapActor owner) {
		super(owner);
		this.targetState = 27;
		super.stateId = 20;
	}

	public final void onEnter() {
		sent = true;
		startPosition = owner.getX();
		System.currentTimeMillis();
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
		if (isPlayerNear())
			owner.advance();
		else if (!isLastIndex())
			owner.advance();
		else
			super.update();
	}

	public final boolean isPlayerNear() {
		if (owner.isInBattle()) {
			if (Math.abs(owner.getX() - startPosition) < 65)
				return true;
		}
		return false;
	}
}
