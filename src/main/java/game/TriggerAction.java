package game;

public final class TriggerAction extends ActionState {
	public SkillConfig attackInfo;

	public TriggerAction(MapActor owner) {
		super(owner);
		finished = false;
		stateId = 7;
	}

	public final void onStep() {
		if (attackInfo == null || !owner.frame.canHit()) {
			return;
		}
		if (attackInfo.type == 1) {
			owner.hitTargets(owner);
		} else {
			owner.effect = owner.createAttackEffect(attackInfo);
		}
	}
}
