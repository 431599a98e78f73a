/*
 * Moves an actor across the map on each update while the actor is idle. Mode 1 patrols along
 * direction at speed and sidesteps obstacles; mode 2 steps by speedX and speedY. Each move checks
 * map bounds with canMoveTo, map collision with collisionAt and other actors with isOccupied. A
 * blocked move sends the actor a 1024 event with subType 3. chasing links patrol,
 * findEscapeDirection and turnBack across ticks: once set, later patrols sidestep toward
 * nextDirection until the way ahead clears.
 */
package game;

public final class MoveController extends BitFlags {
	/**
	 * With any value other than 1 or 2, update does nothing.
	 */
	public int mode = 1;
	/**
	 * Only the high nibble is read: 0 moves y negative, 16 y positive, 32 x negative and 48 x
	 * positive.
	 */
	public int direction;
	public int speed;
	public int speedZ;
	/**
	 * True while a sidestep around an obstacle is under way, with nextDirection holding the side
	 * being walked.
	 */
	public boolean chasing = false;
	public int nextDirection;
	public int speedX;
	public int speedY;
	public MapActor actor;

	public MoveController(MapActor actor) {
		this.actor = actor;
	}

	public final void update() {
		if (actor.isIdle) {
			if (mode == 1) {
				patrol();
			} else if (mode == 2) {
				stepForward();
			}
		}
	}

	private final void stepForward() {
		if (canMoveTo(speedX, speedY) && collisionAt(actor.getX() + speedX, actor.getY() + speedY) == 0) {
			if (actor.isOccupied(speedX, speedY)) {
				notifyBlocked();
			} else {
				actor.setX(actor.getX() + speedX);
				actor.setY(actor.getY() + speedY);
			}
		} else {
			notifyBlocked();
		}
	}

	private final void patrol() {
		// While chasing, each tick sidesteps instead of advancing, unless the actor's state is 26.
		if (chasing && actor.getState() != 26) {
			turnBack();
		} else {
			if (speed == 0) {
				return;
			}

			int heading = direction & 240;
			int dx = 0;
			int dy = 0;
			// E.g. heading 32 at speed 4 gives dx -4 and dy 0.
			if (heading == 32) {
				dx = -speed;
			} else if (heading == 48) {
				dx = speed;
			} else if (heading == 16) {
				dy = speed;
			} else if (heading == 0) {
				dy = -speed;
			}

			if (!canMoveTo(dx, dy)) {
				notifyBlocked();
			} else if (actor.isOccupied(dx, dy)) {
				notifyBlocked();
			} else {
				int targetX = dx + actor.getX();
				int targetY = dy + actor.getY();
				// The map blocks the path, so look for a free side before reporting the block.
				if (collisionAt(targetX, targetY) != 0) {
					nextDirection = findEscapeDirection();
					if (nextDirection >= 0) {
						chasing = true;
						turnBack();
					} else {
						notifyBlocked();
					}
				} else {
					actor.setX(targetX);
					actor.setY(targetY);
				}
			}
		}
	}

	/**
	 * Does nothing when the actor is already out of bounds. Otherwise it moves only if the target
	 * is in bounds, collision-free and unoccupied, and reports a block in every other case.
	 */
	public final void moveBy(int dx, int dy) {
		if (canMoveTo(0, 0)) {
			if (canMoveTo(dx, dy) && collisionAt(actor.getX() + dx, actor.getY() + dy) == 0) {
				if (actor.isOccupied(dx, dy)) {
					notifyBlocked();
				} else {
					actor.setX(actor.getX() + dx);
					actor.setY(actor.getY() + dy);
				}
			} else {
				notifyBlocked();
			}

		}
	}

	/**
	 * Bounds are inclusive: x runs from 0 to mapWidth and y from layerTopOffset to
	 * layerTotalHeight. From x 0, a dx of -1 fails.
	 */
	public final boolean canMoveTo(int dx, int dy) {
		Point target;
		(target = new Point()).x = actor.getX() + dx;
		target.y = actor.getY() + dy;
		if (target.x < 0) {
			return false;
		} else if (target.x > GameMap.mapWidth) {
			return false;
		} else if (target.y < GameMap.layerTopOffset) {
			return false;
		} else if (target.y > GameMap.layerTotalHeight) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Callers pass absolute coordinates. The actor's padding rectangle is offset by them and
	 * tested with GameMap.checkRect, and callers treat 0 as free.
	 */
	public final int collisionAt(int dx, int dy) {
		Bounds bounds;
		(bounds = new Bounds()).x = (short) (actor.padding.x + dx);
		bounds.y = (short) (actor.padding.y + dy);
		bounds.width = actor.padding.width;
		bounds.height = actor.padding.height;
		return GameMap.checkRect(bounds);
	}

	// Looks sideways up to five quarter-tiles for a free spot ahead; returns that side's direction or -1.
	private final int findEscapeDirection() {
		int heading = direction & 240;
		// Horizontal headings try side 0 then 16; vertical ones try 32 then 48.
		int[] candidates = new int[]{-1, -1};
		if (heading == 32) {
			candidates[0] = 0;
			candidates[1] = 16;
		} else if (heading == 48) {
			candidates[0] = 0;
			candidates[1] = 16;
		} else if (heading == 16) {
			candidates[0] = 32;
			candidates[1] = 48;
		} else if (heading == 0) {
			candidates[0] = 32;
			candidates[1] = 48;
		}

		// With tileWidth 32 the step is 8, so side offsets of 8 to 40 are tested, each also pushed
		// one speed step along the heading.
		int step = GameMap.tileWidth / 4;
		int x = actor.getX();
		int y = actor.getY();

		for (int i = 0; i < candidates.length; ++i) {
			if (candidates[i] >= 0) {
				for (int n = 1; n <= 5; ++n) {
					int testX = x;
					int testY = y;
					if (candidates[i] == 32) {
						testX = x - step * n;
					} else if (candidates[i] == 48) {
						testX = x + step * n;
					} else if (candidates[i] == 16) {
						testY = y + step * n;
					} else if (candidates[i] == 0) {
						testY = y - step * n;
					}

					if (heading == 32) {
						testX -= speed;
					} else if (heading == 48) {
						testX += speed;
					} else if (heading == 16) {
						testY += speed;
					} else if (heading == 0) {
						testY -= speed;
					}

					if (collisionAt(testX, testY) == 0) {
						return candidates[i];
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Moves one speed step toward nextDirection. It then clears chasing once the forward target is
	 * off the map or collision-free.
	 */
	private final void turnBack() {
		int heading = nextDirection & 240;
		int dx = 0;
		int dy = 0;
		if (heading == 32) {
			dx = -speed;
		} else if (heading == 48) {
			dx = speed;
		} else if (heading == 16) {
			dy = speed;
		} else if (heading == 0) {
			dy = -speed;
		}

		moveBy(dx, dy);
		heading = direction & 240;
		int forwardX = 0;
		int forwardY = 0;
		if (heading == 32) {
			forwardX = -speed;
		} else if (heading == 48) {
			forwardX = speed;
		} else if (heading == 16) {
			forwardY = speed;
		} else if (heading == 0) {
			forwardY = -speed;
		}

		if (!canMoveTo(forwardX, forwardY) || collisionAt(actor.getX() + forwardX, actor.getY() + forwardY) == 0) {
			chasing = false;
		}

	}

	/**
	 * The event goes to the actor itself, and then the actor's target is reset.
	 */
	private final void notifyBlocked() {
		ParamMap event = new ParamMap();
		event.code = 1024;
		event.setParam("subType", "3");
		event.setParam("collideType", "0");
		EventBus.deliverEvent(event, actor);
		actor.resetTarget();
	}

	/**
	 * Ignores codes other than 1024 and subTypes other than 1 and 2. For subType 2, only the
	 * parameters present are changed, each parsed with its current value as the fallback.
	 */
	public final void onEvent(ParamMap event) {
		if (event.code == 1024) {
			int subType;
			if ((subType = ArgUtil.parseInt(event.getParam("subType"), 0)) == 1) {
				moveBy(ArgUtil.parseInt(event.getParam("speedX"), 0), ArgUtil.parseInt(event.getParam("speedY"), 0));
			} else {
				if (subType != 2) {
					return;
				}

				if (event.getParam("mode") != null) {
					mode = ArgUtil.parseInt(event.getParam("mode"), mode);
				}

				if (event.getParam("direction") != null) {
					direction = ArgUtil.parseInt(event.getParam("direction"), direction);
				}

				if (event.getParam("speed") != null) {
					speed = ArgUtil.parseInt(event.getParam("speed"), speed);
				}

				if (event.getParam("speedZ") != null) {
					speedZ = ArgUtil.parseInt(event.getParam("speedZ"), speedZ);
				}

				if (event.getParam("speedX") != null) {
					speedX = ArgUtil.parseInt(event.getParam("speedX"), speedX);
				}

				if (event.getParam("speedY") != null) {
					speedY = ArgUtil.parseInt(event.getParam("speedY"), speedY);
				}
			}
		}

	}
}
