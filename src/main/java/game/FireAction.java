/*
 * Player action state that returns the owner to state 1 once its frame sequence ends, and routes
 * key input to an attack, state 29 or movement.
 */
package game;

public final class FireAction extends ActionState {
	public Player2 player;

  public FireAction(final MapActor mapActor) {
    super(mapActor);
    this.player = (Player2)mapActor;
    this.finished = true;
    this.subState = 10;
    this.stateId = 22;
    this.targetState = 1;
	}

  public final void onStep() {
    if (this.isLastIndex()) {
      this.owner.changeState(1);
		}
	}

  public final void onEvent(final int keyCode, final int key) {
    if (key == 8) {
      // Key 8 starts a special attack with combo index 2 if the owner cannot escape or an enemy is
      // near; otherwise it switches to state 29.
      if (!this.owner.canEscape() || this.owner.hasNearbyEnemy()) {
        this.player.comboIndex = 2;
        this.player.startSpecialAttack();
        return;
		  }
      this.owner.changeState(29);
    }
    else {
      this.owner.setMoveState(key);
		}
	}
}
