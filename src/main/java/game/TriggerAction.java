/*
 * Fires the owner's skill on steps where the owner's frame can hit and attackInfo is still the
 * owner's own. Type 1 applies the skill to each targetable visible sprite that is on screen and in
 * reach, and attaches an effect when afile is set. Any other type creates an effect that joins map
 * layer 2 if flySpeed is nonzero, or stays on the owner.
 */
package game;

import java.util.Vector;

public final class TriggerAction extends ActionState {
	public SkillConfig attackInfo;

	public TriggerAction(MapActor owner) {
		super(owner);
		finished = false;
		stateId = 7;
	}

	public final void onStep() {
		if (attackInfo == null || attackInfo != owner.attackInfo || !owner.frame.canHit()) {
			return;
		}
		if (attackInfo.type == 1) {
			Vector targets = GameStage.instance.stageMap.getVisibleSprites();
			for (int i = 0; i < targets.size(); i++) {
				MapActor target = (MapActor) targets.elementAt(i);
				if (owner.isTargetable(target) && ArgUtil.inRect(target.getX(), target.getY(), GameStage.camera.x, GameStage.camera.y, GameConfig.screenWidth, GameConfig.screenHeight)
						&& owner.canHitAt(attackInfo, target.getX(), target.getY())) {
					target.receiveSkill(owner, attackInfo);
				}
			}
			if (attackInfo.afile != null) {
				owner.effect = owner.createAttackEffect(attackInfo);
			}
		} else {
			MovingSprite effect = owner.createAttackEffect(attackInfo);
			if (attackInfo.flySpeed != 0) {
				GameStage.instance.stageMap.addObjectSorted(2, effect);
			} else {
				owner.effect = effect;
			}
		}
	}
}
