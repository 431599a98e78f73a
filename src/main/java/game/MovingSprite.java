package game;

public final class MovingSprite extends SpriteNode {
	public MapActor owner;
	public SkillConfig skill;

	public final void init(MapActor owner, SkillConfig skill) {
		this.owner = owner;
		this.skill = skill;
		applyProperty("aid", skill.afileId + "");
		reset();
	}

	public final void onTick() {
		if (owner != null) {
			owner.checkSkillHit(this);
		}
	}
}
