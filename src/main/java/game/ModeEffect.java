/*
 * Action state that starts already finished and returns its owner to state 1 when isLastIndex
 * reports true or when an unhandled event arrives.
 */
package game;

public final class ModeEffect
extends ActionState {
    public ModeEffect(MapActor owner) {
        super(owner);
        this.subState = 2;
        this.finished = true;
        this.stateId = 28;
    }

    @Override
    public final void onStep() {
        if (this.isLastIndex()) {
            this.owner.changeState(1);
        }
    }

    @Override
    public final void onEvent(int eventType, int eventData) {
        // Only eventData is tested. Codes 1 and 6 keep the direction's low four bits and clear or
        // set bit 16, so direction 19 becomes 3 or stays 19. Codes 2 and 5 set fixed directions.
        if (eventData == 8) {
            this.resetTimer();
        } else if (eventData == 1) {
            this.owner.setDirection(this.owner.getDirection() & 15 | 0);
        } else if (eventData == 6) {
            this.owner.setDirection(this.owner.getDirection() & 15 | 16);
        } else if (eventData == 2) {
            this.owner.setDirection(32);
        } else if (eventData == 5) {
            this.owner.setDirection(49);
        } else {
            this.owner.changeState(1);
        }
    }

    public final void resetTimer() {
        this.targetState = 6;
    }
}
