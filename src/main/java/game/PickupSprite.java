/*
 * Item lying on the map: while its bounds overlap the player's, it stays listed once in the
 * player's pendingPickups, otherwise it is taken out; once collected, it marks itself removed.
 */
package game;

public final class PickupSprite extends SpriteNode {
	public ItemInfo item;
	public boolean collected;

	public final void reset() {
		super.reset();
		padding = spriteData.bounds;
	}

	public final void onTick() {
		if (collected) {
			removed = true;
			return;
		}
		if (ArgUtil.intersects(GameStage.player.getPadding(), getPadding())) {
			if (!GameStage.player.pendingPickups.contains(this)) {
				GameStage.player.pendingPickups.addElement(this);
			}
		} else {
			GameStage.player.pendingPickups.removeElement(this);
		}
	}
}
