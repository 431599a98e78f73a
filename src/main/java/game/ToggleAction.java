/*
 * Player action that, once no keys are held, flips facing between directions 32 and 49, returns to
 * state 32 and resets the current task to state 1. While keys are held it turns the player and
 * task toward the last key.
 */
package game;

public final class ToggleAction extends ActionState {

   public Player2 player;

   public ToggleAction(MapActor actor) {
      super(actor);
      this.player = (Player2)actor;
      this.subState = 2;
      this.finished = true;
      this.stateId = 33;
   }

   public final void onStep() {
      if(player.pressFlags <= 0) {
         this.subState = 0;
         if(player.getDirection() == 32) {
            player.setDirection(49);
         } else {
            player.setDirection(32);
         }
         player.changeState(32);
         if(player.currentTask != null) {
            player.currentTask.changeState(1);
         }
      } else {
         player.turnToLastKey();
         if(player.currentTask != null) {
            player.currentTask.turnToLastKey();
         }
      }
   }

   public final void onEnter() {
      super.onEnter();
      this.subState = 2;
   }

   /**
    * Button 8 goes to state 1. Buttons 1 and 6 enter state 2, keeping the low four direction bits
    * and clearing or setting 16, so facing 49 becomes 1 or 17. Buttons 2 and 5 turn toward 32 or
    * 49 first and enter state 2 only if already facing that way.
    */
   public final void onEvent(int slot, int buttonId) {
      if(buttonId == 8) {
         this.player.changeState(1);
      } else if(buttonId == 1) {
         this.player.setStateAndDirection(2, this.player.getDirection() & 15 | 0);
      } else if(buttonId == 6) {
         this.player.setStateAndDirection(2, this.player.getDirection() & 15 | 16);
      } else if(buttonId == 2) {
         if(this.player.getDirection() == 32) {
            this.player.setStateAndDirection(2, 32);
         } else {
            this.player.setDirection(32);
         }
      } else if(buttonId == 5) {
         if(this.player.getDirection() == 49) {
            this.player.setStateAndDirection(2, 49);
         } else {
            this.player.setDirection(49);
         }
      }

   }
}
