/*
 * Attack action for its owner. On each frame where the owner can hit, every visible actor that
 * collides with the owner and is hostile to it receives an attack.
 */
package game;

import java.util.Vector;

public final class AggroTask extends ActionState {

	public AggroTask(MapActor owner) {
		super(owner);
		subState = 10;
		stateId = 6;
	}

	public final void onStep() {
		if (owner.frame.canHit()) {
			Vector actorList = GameStage.instance.stageMap.getVisibleSprites();

			for (int i = 0; i < actorList.size(); ++i) {
				MapActor actor = (MapActor) actorList.elementAt(i);

				if (owner.collidesWith(owner, actor) && owner.isHostileTo(actor)) {
					actor.receiveAttack(owner);
				}
			}
		}

		// After the last frame, targetState is set to 1 so the owner leaves this attack.
		if (isLastIndex()) {
			targetState = 1;
		}

	}
}
