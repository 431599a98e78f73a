/*
 * Action state that moves its owner to state 1 once isLastIndex reports true, and marks the owner
 * not busy after every update.
 */
package game;

public final class DelayedEffect
extends ActionState {
    public DelayedEffect(MapActor owner) {
        super(owner);
        this.subState = 0;
        this.stateId = 4;
    }

    @Override
    public final void onStep() {
        if (this.isLastIndex()) {
            this.owner.changeState(1);
        }
    }

    @Override
    public final void update() {
        super.update();
        this.owner.markNotBusy();
    }

    @Override
    public final void onEnter() {
        super.onEnter();
    }
}
