package game;

public final class PickupSprite extends SpriteNode {
	public ItemInfo item;
	public boolean collected;

	public final void reset() {
		super.reset();
		padding = spriteData.sprite;
	}

	public final void onTick() {
		if (collected) {
			fixed = true;
			return;
		}
		if (ArgUtil.intersects(GameStage.world.getPadding(), getPadding())) {
			if (!GameStage.world.pendingPickups.contains(this)) {
				GameStage.world.pendingPickups.addElement(this);
			}
		} else {
			GameStage.world.pendingPickups.removeElement(this);
		}
	}
}
