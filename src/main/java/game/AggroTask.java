package game;

import java.util.Vector;

public final class AggroTask extends ActionState {

	public AggroTask(MapActor owner) {
		super(owner);
		subState = 10;
		stateId = 6;
	}

	public final void onStep() {
		if (owner.aggroTimer.isExpired()) {
			Vector actorList = GameStage.instance.stageMap.getActors();

			for (int i = 0; i < actorList.size(); ++i) {
				MapActor actor = (MapActor) actorList.elementAt(i);

				if (owner.isAggroTarget(owner, actor) && owner.isHostileTo(actor)) {
					actor.receiveAttack(owner);
				}
			}
		}

		if (isLastIndex()) {
			targetState = 1;
		}

	}
}
