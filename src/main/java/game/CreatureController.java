package game;

/**
 * 移动模块
 */
public final class CreatureController extends ActionState {
	public int homeX;
	public int homeY;
	public int posX;
	public int posY;
	public int goalX;
	public int goalY;

	public CreatureController(final MapActor actor) {
		super(actor);
		stateId = 2;
		finished = true;
	}

	public final void onStep() {
		posX = homeX;
		posY = homeY;
		goalX = owner.getX();
		goalY = owner.getY();
		if (posX == goalX && posY == goalY) {
			targetState = 1;
			return;
		}
		final int direction = owner.getDirection();
		if (!canMoveTo(posX, posY, direction)) {
			targetDirection = chooseDirection(posX, posY);
			return;
		}
		final int clampMove = owner.clampMove(owner.speed, direction,
				goalX, goalY, posX, posY);
		switch (direction & 0xF0) {
			case 32: {
				sendSpeed(-clampMove, 0);
				break;
			}
			case 48: {
				sendSpeed(clampMove, 0);
				break;
			}
			case 0: {
				sendSpeed(0, -clampMove);
				break;
			}
			case 16: {
				sendSpeed(0, clampMove);
				break;
			}
		}
	}

	private final void sendSpeed(final int n, final int n2) {
		final ParamMap paramMap = new ParamMap();
		paramMap.code = 1024;
		paramMap.setParam("subType", "1");
		paramMap.setParam("speedX",
				new StringBuffer().append("").append(n).toString());
		paramMap.setParam("speedY",
				new StringBuffer().append("").append(n2).toString());
		EventBus.deliverEvent(paramMap, owner.moveController);
	}

	public final boolean canMoveTo(final int n, final int n2, final int n3) {
		switch (n3 & 0xF0) {
			case 0: {
				return n2 < goalY;
			}
			case 16: {
				return n2 > goalY;
			}
			case 32: {
				return n < goalX;
			}
			case 48: {
				return n > goalX;
			}
			default: {
				return false;
			}
		}
	}

	public final int chooseDirection(final int n, final int n2) {
		int direction = owner.getDirection();
		if (goalX == n) {
			direction &= 0xF;
			if (n2 > goalY) {
				direction |= 0x10;
			} else if (n2 < goalY) {
				direction |= 0x0;
			}
		} else if (goalY == n2) {
			if (n > goalX) {
				direction = 49;
			} else if (n < goalX) {
				direction = 32;
			}
		} else if (goalX < n) {
			direction = 49;
		} else if (goalX > n) {
			direction = 32;
		}
		return direction;
	}
}
