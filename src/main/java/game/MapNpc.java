/*
 * Map NPC that watches for the player entering or leaving a zone around it and forwards clicks,
 * collisions and menu choices to its named script. onTick recomputes the zone from padding each
 * frame and calls setCollision on each transition; that shows or drops a hint bubble and calls
 * onCollide in the script suffixed _c. triggerClick calls onClick behind a cooldown, and the
 * selection menu built by createSprite reports back through onChange, which runs onClick via
 * runScript.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapNpc extends MapActor implements TripleIntListener {

   /**
    * Actors counted as inside the hit area; onTick adds or removes the player only when this goes
    * between empty and non-empty.
    */
   public Vector collidingActors;
   public Bounds hitbox;
   public SpriteNode statusIcon;
   /**
    * Time of the last accepted click; clicks less than clickCooldown milliseconds after it are
    * ignored.
    */
   public long lastClickTime;
   public long clickCooldown;
   public SelectionMenu sprite;
   public SpriteNode hintBubble;
   public int pendingEvent;
   public int actionState;

   {
      this.collidingActors = new Vector(2, 1);
      this.lastClickTime = 0L;
      this.clickCooldown = 500L;
   }

   public final void reset() {
      this.camp = 0;
      super.doNothing = true;
      super.reset();
      this.hitbox = new Bounds();
      this.changeState(1);
      // Only type 54 gets a status icon, copied from the stage's shared sprite at frame 2 and
      // placed at the NPC's position.
      if(this.type == 54) {
         this.statusIcon = new SpriteNode();
         GameStage.instance.acrossSprite.copyTo(this.statusIcon);
         this.statusIcon.setX(this.getX());
         this.statusIcon.setY(this.getY());
         this.statusIcon.setFrame(2);
      }

   }

   public final boolean triggerClick() {
      // Example: with the 500 ms cooldown, a click 300 ms after the previous accepted one returns
      // false and leaves lastClickTime unchanged.
      if(System.currentTimeMillis() - this.lastClickTime < this.clickCooldown) {
         return false;
      } else {
         this.lastClickTime = System.currentTimeMillis();
         if(this.script != null && !this.script.equals("")) {
            try {
               String scriptName = this.script;
               ScriptRunner vm = ScriptRunner.loadScript(scriptName);
               if(vm == null) {
                  return false;
               }

               vm.nextLine();
               Vector args = new Vector();
               args.addElement(new Integer(this.objMapId));
               vm.enqueueCall("onClick", args);
            } catch (Exception e) {
               e.printStackTrace();
               System.out.println("MapObject_NPC执行脚本错误onClick");
               return false;
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public final void setCollision(MapActor other, boolean entered) {
      if(entered) {
         this.collidingActors.addElement(other);
         // Types 200 and 54 show a hint bubble on entry; leaving releases whatever bubble is held.
         if(this.type == 200 || this.type == 54) {
            this.showHint("ui_laaa_b");
         }
      } else {
         this.collidingActors.removeElement(other);
         this.releaseElement(this.hintBubble);
      }


      // Script arguments are this NPC's id, the other actor's id, and 1 on entry or 0 on exit.
      Vector args = new Vector();
      args.addElement(new Integer(this.objMapId));
      args.addElement(new Integer(other.objMapId));
      if(entered) {
         args.addElement(new Integer(1));
      } else {
         args.addElement(new Integer(0));
      }

      // Collision handlers live in the script named with a _c suffix; a missing runner is ignored
      // and errors are only logged.
      if(this.script != null && !this.script.equals("")) {
         try {
            String scriptName = this.script + "_c";
            ScriptRunner runner = ScriptRunner.loadScript(scriptName);
            if(runner != null) {
               runner.nextLine();
               runner.enqueueCall("onCollide", args);
            }
         } catch (Exception e) {
            System.out.println("MapObject_NPC执行脚本错误onCollide");
         }

      }
   }

   public final void initModel() {
      // Six actions are registered in this order, each given a frame pair from
      // SkillEntry.indexPairs by index.
      PassiveState passive = new PassiveState(this);
      passive.frameSeq = SkillEntry.indexPairs[0];
      this.addAction(passive);
      ActionState controller = new CreatureController(this);
      controller.stateId = 2;
      controller.frameSeq = SkillEntry.indexPairs[1];
      this.addAction(controller);
      Wanderer wanderer = new Wanderer(this);
      wanderer.frameSeq = SkillEntry.indexPairs[1];
      this.addAction(wanderer);
      IdleState idle = new IdleState(this);
      idle.frameSeq = SkillEntry.indexPairs[0];
      this.addAction(idle);
      RestAction rest = new RestAction(this);
      rest.frameSeq = SkillEntry.indexPairs[25];
      this.addAction(rest);
      InputDelayState inputDelay = new InputDelayState(this);
      inputDelay.frameSeq = SkillEntry.indexPairs[23];
      this.addAction(inputDelay);
   }

   public final void releaseResources() {
      this.collidingActors.removeAllElements();
      this.collidingActors = null;
      this.releaseElement(this.hintBubble);
      super.releaseResources();
   }

   public final void onTick() {
      Player2 player = GameStage.player;
      // Hit area is the NPC's bounds grown by 25 pixels on each side.
      this.hitbox.x = (short)(this.padding.x - 25 + this.getX());
      this.hitbox.y = (short)(this.padding.y - 25 + this.getY());
      this.hitbox.width = (short)(this.padding.width + 50);
      this.hitbox.height = (short)(this.padding.height + 50);
      // Example: at X 100 with padding x -10 and width 20, the hitbox starts at 65 and is 70 wide;
      // overlap with the player's padding drives the enter and exit transitions below.
      boolean overlap = ArgUtil.intersects(player.getPadding(), this.hitbox);
      if(this.collidingActors.size() > 0 && !overlap) {
         this.setCollision(player, false);
      } else if(this.collidingActors.size() <= 0 && overlap) {
         this.setCollision(player, true);
      }

      super.onTick();
   }

   public final void paintContent(Graphics g, int screenX, int screenY) {
      super.paintContent(g, screenX, screenY);
      this.paintHint(g, screenX, screenY);
      if(this.statusIcon != null) {
         this.statusIcon.paint(g, screenX, screenY);
      }
   }

   public final void paintHint(Graphics g, int screenX, int screenY) {
      if(this.hintBubble != null) {
         this.hintBubble.paint(g, screenX, screenY);
      }
   }


   public final boolean canInteract() {
      // Relies on the hitbox last computed by onTick; state 5 rules out interaction even when
      // overlapping.
      Player2 player = GameStage.player;
      return ArgUtil.intersects(player.getPadding(), this.hitbox) && this.getState() != 5;
   }

   public final void applyProperty(String key, String value) {
      super.applyProperty(key, value);
   }

   public final void showHint(String resId) {
      if(resId != null && !"".equals(resId)) {
         this.hintBubble = new SpriteNode();
         this.hintBubble.applyProperty("afile", resId);
         this.hintBubble.setX(this.getX());
         this.hintBubble.setY(this.getY());
         this.hintBubble.reset();
      }
   }

   public final void createSprite(int[] strs, int x, int y) {
      if(this.sprite == null) {
         // The menu is built once, so strs, x and y only count on the first call; later calls just
         // reshow it.
         this.sprite = new SelectionMenu(null, 140, strs, 1, 1, strs.length);
         this.sprite.mode = 3;
         this.sprite.setButtons(x, y);
         this.sprite.listener = this;
      }

      // The selection resets to the first item only until a choice has run, since runScript sets
      // actionState to 1.
      if(this.actionState == 0) {
         this.sprite.selectedIndex = 0;
      }

      this.sprite.show();
   }

   public final void onChange(int listener, int option, int item) {
      // The first argument is stored as pendingEvent for every value; cases 0 to 7 all run
      // onClick, and any other value runs nothing.
      this.pendingEvent = listener;
      switch(listener) {
      case 0:
         this.runScript("onClick");
         break;
      case 1:
         this.runScript("onClick");
         break;
      case 2:
         this.runScript("onClick");
         break;
      case 3:
         this.runScript("onClick");
         break;
      case 4:
         this.runScript("onClick");
         break;
      case 5:
         this.runScript("onClick");
         break;
      case 6:
         this.runScript("onClick");
         break;
      case 7:
         this.runScript("onClick");
      default:
         return;
      }

   }

   public final void runScript(String slot) {
      // Marks that a choice has been made, closes the menu, then runs the named slot of this NPC's
      // script with its map id.
      this.actionState = 1;
      this.sprite.hide();
      Vector args = new Vector();
      args.addElement(new Integer(this.objMapId));
      ScriptRunner.runEventScript(this.script, slot, args);
   }

}
