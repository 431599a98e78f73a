/*
 * Delay state that lets the owner's frame sequence play out, then picks the next state from hp,
 * player ownership and the last key buffered during the delay.
 */
package game;

public final class InputDelayState extends ActionState {
  public int pendingKey; 
  public long lastTime;
	
  public InputDelayState(final MapActor owner) {
    super(owner);
    this.stateId = 27;
	}

  public final void onStep() {
	}

  public final void update() {
    if (this.isCoolingDown()) {
      this.owner.advance();
      return;
    }
    if (this.isLastIndex()) {
      if (this.owner.hp <= 0) {
        this.owner.setState(5);
      }
      else if (this.owner.isPlayer()) {
        // pendingKey stays -1 when no key arrived, and that case falls through to state 38.
        if (this.pendingKey == 8) {
          this.owner.changeState(39);
        }
        else if (GameCanvas.isDirectionAction(this.pendingKey)) {
          this.owner.setMoveState(this.pendingKey);
        }
        else {
          this.owner.changeState(38);
        }
      }
      else {
        this.owner.changeState(1);
			}
      this.owner.markNotBusy();
    }
    else {
      this.owner.advance();
    }
	}
	
  public final void onEnter() {
    super.onEnter();
    this.pendingKey = -1;
    this.lastTime = System.currentTimeMillis();
	}
	
  /**
   * The cooldown runs 250 ms from entry when hp is zero or below, otherwise 1000 ms.
   */
  public final boolean isCoolingDown() {
    if (this.owner.hp <= 0) {
      if (System.currentTimeMillis() - this.lastTime < 250L) {
        return true;
      }
      return false;
		}
    if (System.currentTimeMillis() - this.lastTime < 1000L) {
      return true;
    }
    return false;
	}

  public final void onEvent(final int keyCode, final int key) {
    // Keys in the first 200 ms after entry are dropped; later keys overwrite pendingKey, so only
    // the last one counts.
    if (System.currentTimeMillis() - this.lastTime < 200L) {
      return;
		}
    this.pendingKey = key;
	}
}
