/*
 * Drives a monster on each update. After early exits for inactive, dead, cooling-down or busy
 * owners, it refreshes a target and backs away when that target is already in hit range. Otherwise
 * owner.attackRange picks a mode: mode 1 waits a random delay and then rolls rest rules; mode 2
 * runs timed plan actions, picks a fight choice, positions the owner through updateSkillTarget
 * and, once isInSkillRange holds, applies fight rules. Movement is written into owner.moveTargetX
 * and moveTargetY and then copied into the controller action of type 2 or 40 before that state is
 * entered.
 */
package game;

import java.util.Random;
import java.util.Vector;

/**
 * 怪物 AI 行为，按空闲/技能两种模式选择目标并自动攻击
 */
public final class MonsterAi extends Action {
   /**
    * Vertical tolerance, set to 15 by execute: a Y difference smaller than this counts as aligned
    * when move targets are snapped. It is separate from owner.attackRange, which selects the mode.
    */
   public byte attackRange;
   public int targetType = -1;
   /**
    * lastAttackTime and attackInterval form the fight cooldown that markSkillStart sets.
    */
   public long lastAttackTime;
   public long attackInterval;
   public Random random = new Random();
   public long lastSkillTime;
   public int skillType = -1;
   /**
    * The plan action id chosen by updateSkillTarget, active for actionDuration milliseconds after
    * actionStartTime; it is -1 when no plan action is active.
    */
   public int pendingAction = -1;
   public long actionStartTime;
   public long actionDuration;
   /**
    * hasPendingTarget, targetIndex and targetValue hold the chance result, action id and argument
    * of the last rule cell examined.
    */
   public boolean hasPendingTarget = false;
   public int targetIndex = 0;
   public int targetValue;

   public MonsterAi(MapActor owner) {
      super(owner);
   }

   public final void execute() {
      this.attackRange = 15;
      // super.index is reused as the idle delay in milliseconds, 500 to 2000, from randomDelay.
      super.index = this.randomDelay();
   }

   public final void update() {
      if (((MapActor)super.owner).doNothing || super.owner.hp <= 0 || super.owner.behavior == null) return;
      // Returns early while fewer than attackInterval milliseconds have passed since
      // lastSkillTime.
      if (System.currentTimeMillis() - this.lastSkillTime < this.attackInterval) {
         return;
      }
      int state = super.owner.getState();
      // Only idle, non-busy owners outside states 4 and 5 are driven; 5 is the state id that
      // ReviveBehavior uses.
      if (!super.owner.isIdle || state == 5 || state == 4 || super.owner.isBusy) return;

      // An owner with a bonus is held in state 1 and only runs updateExpState during this update.
      if (super.owner.hasBonus) {
         if (super.owner.getState() != 1) {
            super.owner.changeState(1);
         }
         super.owner.updateExpState();
         return;
      }

      if (super.owner.getCurrentAction().sent && this.targetType != -1) return;
      this.refreshTarget();
      // markSkillStart sets loaded, so once a skill begins the AI does nothing further until that
      // flag is cleared.
      if (super.owner.loaded || super.target == null) return;

      // A target already within hit range triggers action 54, which computes a point away from it.
      if (super.owner.isInHitRange(super.target)) {
         this.performAction(54);
         return;
      }

      if (super.owner.attackRange == 1) {
         // ── 空闲模式 ──
         if (super.index < 0) super.index = this.randomDelay();
         // Until the delay since owner.lastHideTime has passed, action 1 is issued; performAction
         // has no case for 1, so on a non-fleeing owner it only sets the move target to the
         // owner's own position.
         if (System.currentTimeMillis() - super.owner.lastHideTime < super.index) {
            this.performAction(1);
            return;
         }

         if (super.owner.behavior.restRules == null) return;
         // Every cell of every rest rule is rolled with column 0 as its chance, and each success
         // issues the action in column 1, so several actions may run in one update.
         for (int i = 0; i < super.owner.behavior.restRules.length; ++i) {
            StringTable rule = super.owner.behavior.restRules[i];
            for (int j = 0; j < rule.cells.length; ++j) {
               if (ArgUtil.rollChance(ArgUtil.parseInt(rule.cells[j][0], 0))) {
                  this.performAction(ArgUtil.parseInt(rule.cells[j][1], 0));
               }
            }
         }

      } else if (super.owner.attackRange == 2) {
         // ── 技能模式 ──
         if (this.pendingAction > 0) {
            // While the plan timer runs, action 11 keeps the owner in state 1 and action 103
            // wanders randomly through action 53; other ids just wait. When the timer expires, the
            // id is cleared and the next update carries on.
            if (System.currentTimeMillis() - this.actionStartTime < this.actionDuration) {
               if (this.pendingAction == 11) {
                  if (super.owner.getState() != 1) super.owner.changeState(1);
               } else if (this.pendingAction == 103) {
                  this.performAction(53);
               }
               return;
            }
            this.pendingAction = -1;
            return;
         }

         if (System.currentTimeMillis() - this.lastAttackTime < this.attackInterval) return;
         // A negative skillType means no fight choice is active, so one is picked from the
         // behavior and a move target is computed for it.
         if (this.skillType < 0) {
            this.skillType = super.owner.behavior.pickFightChoice();
            this.updateSkillTarget();
         }
         if (this.isInSkillRange()) {
            this.handleSkillEffects();

         } else {
            this.updateSkillTarget();
            if (this.skillType > 0) {
               // Moves toward the point that updateSkillTarget stored; a skillType of 0 or less
               // falls back to the search rules instead.
               this.moveTo(super.owner.moveTargetX, super.owner.moveTargetY, -1);
            } else if (super.owner.behavior.searchRules != null) {
               for (int i = 0; i < super.owner.behavior.searchRules.length; ++i) {
                  StringTable rule = super.owner.behavior.searchRules[i];
                  for (int j = 0; j < rule.cells.length; ++j) {
                     if (ArgUtil.rollChance(ArgUtil.parseInt(rule.cells[j][0], 0))) {
                        // Each successful roll records its cell and dispatches the cell's action
                        // and column-2 argument through handleAction.
                        targetIndex = ArgUtil.parseInt(rule.cells[j][1], 0);
                        targetValue = ArgUtil.parseInt(rule.cells[j][2], 0);
                        this.handleAction(targetIndex, ArgUtil.parseInt(rule.cells[j][2], 0));
                     }
                  }
               }
            }
         }
      }
   }

   public final void handleAction(int action, int arg) {
      // Actions 51 to 53 are ignored here; 101, 102, 106 and 107 head toward the target; 11 enters
      // state 1 and then reaches the empty 12/default branch.
      switch(action)
      {
      case 51:
      case 52:
      case 53:
         return;
      case 101:
      case 102:
      case 106:
      case 107:
         this.chooseTarget();
         break;
      case 11:
         super.owner.changeState(1);

      case 12:
      default:
      }
   }

   public final void chooseTarget() {
      if (super.target == null) return;

      this.moveTo(super.target.getX(), super.target.getY(), -1);
   }

   public final void moveTo(int x, int y, int flags) {
      if (super.target == null) return;

      // In hit range, action 54 computes a retreat point first, and the move command at the end is
      // still sent with whatever moveTarget holds.
      if (super.owner.isInHitRange(super.target)) {
         this.performAction(54);
      } else {
         super.owner.moveTargetX = x;
         super.owner.moveTargetY = y;
         // Snaps each axis to the owner's own coordinate when it is already close. Example: owner
         // at (100, 50), point (120, 60): dy is 10, under 15, so Y stays 50, and dx is 20, under
         // 30, so X stays 100, and the owner is sent to where it stands.
         if (super.owner.getY() < y + this.attackRange && super.owner.getY() > y - this.attackRange) {
            // 能对齐 Y 时，只在 X 距离 < 30 时才对齐 X
            super.owner.moveTargetY     = super.owner.getY();
            if (super.owner.getX() < x + 30 && super.owner.getX() > x - 30)
               super.owner.moveTargetX = super.owner.getX();
         }
         if (super.owner.getX() < x + 30 && super.owner.getX() > x - 30) {
            super.owner.moveTargetX = super.owner.getX();
            if (super.owner.getY() < y + this.attackRange && super.owner.getY() > y - this.attackRange) {
               super.owner.moveTargetY = super.owner.getY();
            }
         }
      }
      this.sendMoveCommand(super.owner.moveTargetX, super.owner.moveTargetY, flags);
   }

   public final void onEvent(ParamMap event) {
   }

   public final void performAction(int value) {
      if (super.target == null) return;

      int x = super.owner.getX();
      int y = super.owner.getY();
      int offset = 0;
      int facing = super.owner.getDirection() & 15;
      // When the owner is not fleeing, the call only stores a destination in moveTarget, and cases
      // 51 to 54 also set isFleeing. Once fleeing, a later call snaps the stored point, then
      // either sends the command or drops the target.
      if (!((MapActor)super.owner).isFleeing) {
         switch(value)
         {
         case 11:
            if (super.owner.getState() != 1) super.owner.changeState(1);
            break;
         case 51:
            ((MapActor)super.owner).isFleeing = true;
            // Math.abs of nextInt modulo 2 acts as a coin flip between the two directions; the
            // step length is 30 to 60, from randomRange.
            if (Math.abs(this.random.nextInt() % 2) == 0) {
               x = super.owner.getX() - this.randomRange();
            } else {
               x = super.owner.getX() + this.randomRange();
            }
            break;
         case 52:
            ((MapActor)super.owner).isFleeing = true;
            if (Math.abs(this.random.nextInt() % 2) == 0) {
               y = super.owner.getY() - this.randomRange();
            } else {
               y = super.owner.getY() + this.randomRange();
            }
            break;
         case 53:
            ((MapActor)super.owner).isFleeing = true;
            if (Math.abs(this.random.nextInt() % 2) == 0) {
               if (Math.abs(this.random.nextInt() % 2) == 0) {
                  x = super.owner.getX() - this.randomRange();
               } else {
                  x = super.owner.getX() + this.randomRange();
               }
            } else if (Math.abs(this.random.nextInt() % 2) == 0) {
               y = super.owner.getY() - this.randomRange();
            } else {
               y = super.owner.getY() + this.randomRange();
            }
            break;
         case 54:
            ((MapActor)super.owner).isFleeing = true;
            // Pushes out to alertDistance on each axis, plus speed in Y. Example with facing 0,
            // owner at (100, 50), target at (80, 40), alertDistance 50 and speed 4: x = 100 + (50
            // - 20) = 130; y exceeds the target's, so y = 50 + (50 - 10 + 4) = 94.
            if (facing == 0) {
               x += super.owner.alertDistance - Math.abs(x - super.target.getX());
               if (y - super.target.getY() > 0) {
                  y += super.owner.alertDistance - Math.abs(y - super.target.getY()) + super.owner.speed;
               } else {
                  y -= super.owner.alertDistance - Math.abs(y - super.target.getY()) + super.owner.speed;
               }
            } else {
               x -= super.owner.alertDistance - Math.abs(x - super.target.getX());
               if (y - super.target.getY() > 0) {
                  y += super.owner.alertDistance - Math.abs(y - super.target.getY()) + super.owner.speed;
               } else {
                  y -= super.owner.alertDistance - Math.abs(y - super.target.getY()) + super.owner.speed;
               }
            }
         }

         super.owner.moveTargetX = x;
         super.owner.moveTargetY = y;
      } else {
         // For non-retreat actions, the stored point is snapped to the owner's own coordinates on
         // any axis already within tolerance, as in moveTo.
         if (value != 54) {
            if (super.owner.getY() < super.owner.moveTargetY + this.attackRange && super.owner.getY() > super.owner.moveTargetY - this.attackRange) {
               super.owner.moveTargetY = super.owner.getY();
               if (super.owner.getX() < super.owner.moveTargetX + 30 && super.owner.getX() > super.owner.moveTargetX - 30) {
                  super.owner.moveTargetX = super.owner.getX();
               }
            }

            if (super.owner.getX() < super.owner.moveTargetX + 30 && super.owner.getX() > super.owner.moveTargetX - 30) {
               super.owner.moveTargetX = super.owner.getX();
               if (super.owner.getY() < super.owner.moveTargetY + this.attackRange && super.owner.getY() > super.owner.moveTargetY - this.attackRange) {
                  super.owner.moveTargetY = super.owner.getY();
               }
            }
         }

         // Drops the target when a retreat finds it out of hit range, or when any action's
         // destination equals the owner's position.
         if (value == 54 && !super.owner.isInHitRange(super.target) || super.owner.moveTargetX == super.owner.getX() && super.owner.moveTargetY == super.owner.getY()) {
            super.owner.resetTarget();
            return;
         }

         if (value == 54) {
            this.sendSkillCommand(super.owner.moveTargetX, super.owner.moveTargetY, -1);
         } else {
            this.sendMoveCommand(super.owner.moveTargetX, super.owner.moveTargetY, -1);
         }
      }

   }

   public final int randomRange() {
      return ArgUtil.randomBetween(30, 60);
   }

   public final int randomDelay() {
      return ArgUtil.randomBetween(500, 2000);
   }

   public final void refreshTarget() {
      this.updateState();
      super.target = this.findNearestTarget();
   }

   public final Vector findTargets(int x, int y, int width, int height) {
      Vector sprites = GameStage.instance.stageMap.findSpritesInRect(x, y, width, height);
      int last = sprites.size() - 1;

      // Iterates backwards so that removing an element does not shift the ones not yet visited.
      for(int i = last; i >= 0; --i) {
         MapActor sprite = (MapActor)sprites.elementAt(i);
         if (!super.owner.isHostileTo(sprite)) {
            sprites.removeElementAt(i);
         }
      }

      return sprites;
   }

   public final MapActor findNearestTarget() {
      if (GameStage.instance.autoScroll) {
         return GameStage.player;
      } else {
         // Searches a rectangle at the camera origin sized to the whole map, then keeps the
         // hostile sprite with the highest side value. Ties go to the later sprite, and sides
         // below 0 are never chosen, so the result can be null. Example: sides 1, 3, 3 pick the
         // third.
         Vector candidates = this.findTargets(GameStage.camera.x, GameStage.camera.y, GameMap.mapWidth, GameMap.mapHeight);
         MapActor best = null;
         int maxFlag = 0;

         for(int i = 0; i < candidates.size(); ++i) {
            MapActor candidate;
            if ((candidate = (MapActor)candidates.elementAt(i)).side >= maxFlag) {
               maxFlag = candidate.side;
               best = candidate;
            }
         }

         return best;
      }
   }

   public final void updateState() {
      // Only monster-camp owners switch modes, to mode 2 near the player and mode 1 otherwise;
      // other owners keep their mode.
      if (super.owner.isMonsterCamp()) {
         if (super.owner.isNearPlayer()) {
            if (super.owner.attackRange != 2) {
               super.owner.attackRange = 2;
            }
         } else if (super.owner.attackRange != 1) {
            super.owner.attackRange = 1;
         }

      }
   }

   private final void sendMoveCommand(int x, int y, int flags) {
      CreatureController controller;
      (controller = (CreatureController)super.owner.getActionByType(2)).homeX = x;
      controller.homeY = y;
      if (super.owner.getState() != 2) super.owner.changeState(2);
   }

   private final void sendSkillCommand(int x, int y, int flags) {
      CreatureController follower;
      (follower = (CreatureController)super.owner.getActionByType(40)).homeX = x;
      follower.homeY = y;
      if (super.owner.getState() != 40) super.owner.changeState(40);
   }

   public final int skillDelay(int seconds) {
      // Returns random milliseconds from 1000 up to seconds times 1000; skillDelay(2) gives 1000
      // to 2000.
      return ArgUtil.randomBetween(1000, seconds * 1000);
   }

   public final boolean useSkillItem(int skillId) {
      SkillConfig skill;
      if ((skill = SkillConfig.loadById(skillId)) == null) {
         return false;
      } else if (!super.owner.canHitAt(skill, super.target.getX(), super.target.getY())) {
         return false;
      } else {
         if (skill.castSkill(super.owner) > 0) {
            super.owner.startAttack(skill);
         }

         return true;
      }
   }

   public final void updateSkillTarget() {
      // Plan rules are rolled first: the first successful cell schedules its column-1 action for
      // skillDelay(column 2) milliseconds and returns without touching the move target. The three
      // tracking fields are overwritten for every cell rolled, whether the roll succeeds or not.
      if (super.owner.behavior.planRules != null) {
         for(int i = 0; i < super.owner.behavior.planRules.length; ++i) {
            StringTable rule = super.owner.behavior.planRules[i];

            for(int j = 0; j < rule.cells.length; ++j) {
               this.hasPendingTarget = ArgUtil.rollChance(ArgUtil.parseInt(rule.cells[j][0], 0));
               this.targetIndex = ArgUtil.parseInt(rule.cells[j][1], 0);
               this.targetValue = ArgUtil.parseInt(rule.cells[j][2], 0);
               if (this.hasPendingTarget) {
                  this.actionStartTime = System.currentTimeMillis();
                  this.pendingAction = this.targetIndex;
                  this.actionDuration = (long)this.skillDelay(this.targetValue);
                  return;
               }
            }
         }
      }

      int facing = super.owner.getDirection() & 15;
      super.target = this.findNearestTarget();
      if (super.target == null) return;
      // 201 aligns X with the target, 202 keeps farDistance away in X, 203 goes onto the target,
      // and 204 holds X; in 201, 202 and 204, Y changes only when it is more than 15 off.
      switch(this.skillType)
      {
      case 201:
         super.owner.moveTargetX = super.target.getX();
         if (Math.abs(super.owner.getY() - super.target.getY()) > 15) {
            super.owner.moveTargetY = super.target.getY();
         }
         break;
      case 202:
         if (super.owner.isInAttackRange(super.target.getX(), super.target.getY())) {
            // The side follows facing, and the point is clamped to the visible screen. Example:
            // facing 0, target x 200, farDistance 80, camera x 0, screenWidth 240: 280 is past the
            // edge, so X becomes 240. X is only changed while the target is in attack range.
            if (facing == 0) {
               super.owner.moveTargetX = super.target.getX() + super.owner.farDistance;
               if (super.owner.moveTargetX - GameStage.camera.x > GameConfig.screenWidth) {
                  super.owner.moveTargetX = GameStage.camera.x + GameConfig.screenWidth;
               }
            } else {
               super.owner.moveTargetX = super.target.getX() - super.owner.farDistance;
               if (super.owner.moveTargetX - GameStage.camera.x < 0) {
                  super.owner.moveTargetX = GameStage.camera.x;
               }
            }
         }

         if (Math.abs(super.owner.getY() - super.target.getY()) > 15) {
            super.owner.moveTargetY = super.target.getY();
         }
         break;
      case 203:
         super.owner.moveTargetX = super.target.getX();
         super.owner.moveTargetY = super.target.getY();
         break;
      case 204:
         super.owner.moveTargetX = super.owner.getX();
         if (Math.abs(super.owner.getY() - super.target.getY()) > 15) {
            super.owner.moveTargetY = super.target.getY();
         }
      }

   }

   public final void handleSkillEffects() {
      if (super.owner.behavior.fightRules == null) return;

      for(int i = 0; i < super.owner.behavior.fightRules.length; ++i) {
         StringTable effect;
         // Only rules whose rows field equals skillType are used.
         if ((effect = super.owner.behavior.fightRules[i]).rows == this.skillType) {
            for(int j = 0; j < effect.cells.length; ++j) {
               this.hasPendingTarget = ArgUtil.rollChance(ArgUtil.parseInt(effect.cells[j][0], 0));
               this.targetIndex = ArgUtil.parseInt(effect.cells[j][1], 0);
               this.targetValue = ArgUtil.parseInt(effect.cells[j][2], 0);
               // Within a rule, only the first successful cell acts. Action 1 with value 13 starts
               // a skill and, if the owner overlaps the target vertically, faces it and enters
               // state 8; action 203 starts a skill and uses column 2 as the skill id.
               // markSkillStart resets skillType to -1, so later rules are compared against -1.
               if (this.hasPendingTarget) {
                  if (this.targetIndex == 1) {
                     if (this.targetValue == 13) {
                        this.markSkillStart();
                        if (super.owner.collidesVertically(super.owner, super.target)) {
                           super.owner.setDirection(super.owner.getDirectionTowards(super.target.getX(), super.target.getY()));
                           super.owner.changeState(8);
                        }
                     }
                     break;
                  }

                  if (this.targetIndex == 203) {
                     this.markSkillStart();
                     int skillId = ArgUtil.parseInt(effect.cells[j][2], 0);
                     this.useSkillItem(skillId);
                  }
                  break;
               }
            }
         }
      }

   }

   public final void markSkillStart() {
      // loaded stops update from acting, the reset skillType forces a new fight choice, and the
      // cooldown lasts 1000 to 2000 milliseconds.
      super.owner.loaded = true;
      this.skillType = -1;
      this.lastAttackTime = System.currentTimeMillis();
      this.attackInterval = (long)this.skillDelay(2);
   }

   public final boolean isInSkillRange() {
      // Needs a non-null target. Each fight choice has its own test, and unknown choices return
      // false.
      int dx = Math.abs(super.owner.getX() - super.target.getX());
      int dy = Math.abs(super.owner.getY() - super.target.getY());
      if (this.skillType == 201) {
         // 201 and 204 test closeness to the stored move target with tolerances 30 and 15; 202
         // also accepts any X within farDistance of the target.
         if (ArgUtil.isNearPoint(super.owner.getX(), super.owner.getY(), super.owner.moveTargetX, super.owner.moveTargetY, 30, 15)) {
            return true;
         }
      } else if (this.skillType == 202) {
         if ((ArgUtil.isClose(super.owner.getX(), super.owner.moveTargetX, 30) || dx <= super.owner.farDistance) && ArgUtil.isClose(super.owner.getY(), super.owner.moveTargetY, 15)) {
            return true;
         }
      } else if (this.skillType == 203) {
         // Example: dx 30 and dy 40 give 900 + 1600 = 2500, which is inside a circleDistance of
         // 50, since 50 squared is 2500.
         if (dx * dx + dy * dy <= super.owner.circleDistance * super.owner.circleDistance) {
            return true;
         }
      } else if (this.skillType == 204 && ArgUtil.isNearPoint(super.owner.getX(), super.owner.getY(), super.owner.moveTargetX, super.owner.moveTargetY, 30, 15)) {
         return true;
      }

      return false;
   }
}
