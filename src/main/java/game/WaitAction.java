/*
 * Action state 15; on each step it hits the owner's targets when the owner's frame canHit.
 */
package game;

public final class WaitAction extends ActionState {
	public SkillConfig attackInfo;

	public WaitAction(MapActor owner) {
		super(owner);
		stateId = 15;
	}

	public final void onStep() {
		if (owner.frame.canHit()) {
			owner.hitTargets(owner);
		}
	}
}
