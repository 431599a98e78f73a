/*
 * Each step turns the actor toward the last key, and switches it to state 1 once the player's
 * press flags reach zero.
 */
package game;

public final class RecoverAction extends ActionState {
    public RecoverAction(MapActor actor) {
        super(actor);
        stateId = 2;
        finished = true;
        subState = actor.speed;
    }

    public final void onStep() {
        if (GameStage.player.pressFlags <= 0) {
            owner.changeState(1);
            return;
        }
        owner.turnToLastKey();
    }
}
