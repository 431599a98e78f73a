/*
 * Action state 29: on frames the owner's frame marks as able to hit, it strikes each visible actor
 * that it collides with and is hostile to, and after its last frame it requests state 1.
 */
package game;

import java.util.Vector;

public final class Effect extends ActionState {

	public Effect(MapActor owner) {
		super(owner);
		stateId = 29;
	}

	public final void onStep() {
		if (owner.frame.canHit()) {
			Vector sprites = GameStage.instance.stageMap.getVisibleSprites();
			for (int i = 0; i < sprites.size(); i++) {
				MapActor actor = (MapActor) sprites.elementAt(i);
				if (owner.collidesWith(owner, actor) && owner.isHostileTo(actor)) {
					actor.receiveAttack(owner);
				}
			}
		}
		if (isLastIndex()) {
			targetState = 1;
		}
	}
}
