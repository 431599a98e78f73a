/*
 * Skill projectile launched by an actor: it moves horizontally each tick and is removed when a
 * destroying hit consumes it or when it leaves the camera view.
 */
package game;

public final class MovingSprite extends SpriteNode {
	public MapActor owner;
	public SkillConfig skill;
	public int stepX;

	public final void init(MapActor owner, SkillConfig skill) {
		this.owner = owner;
		this.skill = skill;
		// The low four bits of the direction pick the image (afileId + facing); facing 0 moves
		// left at flySpeed and any other value moves right.
		int facing = owner.getDirection() & 15;
		stepX = facing == 0 ? -skill.flySpeed : skill.flySpeed;
		applyProperty("aid", (skill.afileId + facing) + "");
		reset();
		if (stepX != 0) {
			setFootHeight(owner.getFrameHeight() / 2);
		}
	}

	public final void onTick() {
		if (owner != null) {
			setX(getX() + stepX);
			if (owner.checkSkillHit(this) && skill.attackDestroys) {
				removed = true;
			}
			// A sprite with zero speed is never removed for leaving the view.
			if (stepX != 0 && !ArgUtil.inRect(getX(), getY(), GameStage.camera.x, GameStage.camera.y, GameConfig.screenWidth, GameConfig.screenHeight)) {
				removed = true;
			}
		}
	}
}
