/*
 * Moves an actor toward its owner's current position, one axis at a time. Each onStep resets the
 * start point to homeX/homeY and takes the goal from the owner's coordinates. It then does one of
 * three things: reports arrival, picks a new direction when the current one no longer heads toward
 * the goal, or sends a clamped speed as an event to the owner's moveController.
 */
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

	/**
	 * Arrival sets targetState to 1. A direction change is only stored in targetDirection and
	 * sends no speed, so movement resumes on a later step.
	 */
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
		// The high nibble of the direction picks the axis and sign: 32 and 48 move along x, 0 and
		// 16 move along y, and any other value sends nothing.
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

	private final void sendSpeed(final int speedX, final int speedY) {
		final ParamMap event = new ParamMap();
		event.code = 1024;
		event.setParam("subType", "1");
		event.setParam("speedX",
				new StringBuffer().append("").append(speedX).toString());
		event.setParam("speedY",
				new StringBuffer().append("").append(speedY).toString());
		EventBus.deliverEvent(event, owner.moveController);
	}

	public final boolean canMoveTo(final int x, final int y, final int direction) {
		switch (direction & 0xF0) {
			case 0: {
				return y < goalY;
			}
			case 16: {
				return y > goalY;
			}
			case 32: {
				return x < goalX;
			}
			case 48: {
				return x > goalX;
			}
			default: {
				return false;
			}
		}
	}

	/**
	 * If x already matches goalX, the low nibble is kept and the high nibble becomes 16 when y is
	 * past goalY, else 0. Otherwise x alone decides: 49 when x is greater than goalX, 32 when it
	 * is less.
	 */
	public final int chooseDirection(final int x, final int y) {
		int direction = owner.getDirection();
		if (goalX == x) {
			direction &= 0xF;
			if (y > goalY) {
				direction |= 0x10;
			} else if (y < goalY) {
				direction |= 0x0;
			}
		} else if (goalY == y) {
			if (x > goalX) {
				direction = 49;
			} else if (x < goalX) {
				direction = 32;
			}
		} else if (goalX < x) {
			direction = 49;
		} else if (goalX > x) {
			direction = 32;
		}
		return direction;
	}
}
