/*
 * Runs a melee attack as owner state 8: on entry the owner turns toward its target, each step in
 * which the frame can hit strikes every visible hostile sprite the owner collides with, and update
 * advances frames until the last one, then requests state 1. A hit starts a short pause in which
 * neither hitting nor frame advance happens.
 */
package game;

import java.util.Vector;

/**
 * 追击行为状态：对可攻击的敌对目标发起攻击
 */
public final class ChaseBehavior extends ActionState {

   public ChaseBehavior(MapActor owner) {
      super(owner);
      super.stateId = 8;
   }

   public final void onEnter() {
      super.sent = true;
      int direction;
      if ((direction = super.owner.getDirectionTowards(super.owner.getTarget().getX(), super.owner.getTarget().getY())) != super.owner.getDirection()) {
         super.owner.setDirection(direction);
      }
   }

   public final void onStep() {
      // After a hit, looping holds for two steps: frameCounter goes from 0 to 1 on the first step,
      // and the next step clears looping.
      if (super.looping) {
         if (super.frameCounter >= 1) {
            super.looping = false;
         } else {
            ++super.frameCounter;
         }
      } else {
         if (super.owner.frame.canHit()) {
            Vector sprites = GameStage.instance.stageMap.getVisibleSprites();

            for(int i = 0; i < sprites.size(); ++i) {
               MapActor sprite;
               if (super.owner.isHostileTo(sprite = (MapActor)sprites.elementAt(i)) && super.owner.collidesWith(super.owner, sprite)) {
                  sprite.receiveAttack(super.owner);
                  super.looping = true;
                  super.frameCounter = 0;
               }
            }
         }

      }
   }

   public final void update() {
      if (!super.looping) {
         if (!this.isLastIndex()) {
            super.owner.advance();
         } else {
            if (this.isLastIndex()) {
               this.sendNextState(1);
            }

         }
      }
   }
}
