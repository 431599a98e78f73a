/*
 * Chest-like map object that tracks whether the player stands close enough to interact, listing
 * itself in the player's nearbyChests while in range. Each tick rebuilds a proximity box around
 * its padding and tests it against the player's padding, and updateProximity keeps the inRange
 * flag and that list in step. Opening is recorded in the stage map, exposed as the isOpen
 * property, and switches to frame 2 before items drop.
 */
package game;

import java.util.Vector;

public final class MapNpc2 extends MapActor {
  public Vector npcArgs;
  public boolean open;
  public Bounds bounds;
  public Player2 player;
  public boolean inRange;
  
  public MapNpc2() {
    this.npcArgs = new Vector();
    this.player = GameStage.player;
    // Widens the padding rectangle by 10 pixels on every side, so width and height each grow by
    // 20.
    Bounds area = this.bounds = this.getPadding();
    area.x -= 10;
    area.y -= 10;
    area.width += 20;
    area.height += 20;
    if (this.open) {
      this.setFrame(2);
		}
	}
  
  public final void reset() {
    super.reset();
    this.npcArgs.addElement(new Integer(this.objMapId));
    if (this.script != null) {
    	try {
	      ScriptEngine interpreter;
	      // The init script name is the object's script plus "_i"; its first line is consumed
	      // before onInit runs with npcArgs, and any exception is printed and swallowed.
	      if ((interpreter = ScriptRunner.loadScript(this.script + "_i")) != null) {
          interpreter.nextLine();
	        interpreter.invoke("onInit", this.npcArgs);
	      }
    	} catch (Exception ex) {
    		System.out.println(ex.toString());
    		System.out.println("MAPOBJECT_NPC执行脚本错误_初始化");
    	}
    }
	}

  public final void releaseResources() {
    super.releaseResources();
    this.npcArgs.removeAllElements();
    this.npcArgs = null;
	}
  
  public final void onTick() {
    if (this.open) {
      if (this.getFrameId() != 2) {
        this.setFrame(2);
			}
    }
    else {
      // The proximity box is the padding grown by 25 on each side, placed at the object's
      // position; e.g. padding x 0, width 16 at x 100 gives x 75, width 66.
      this.bounds.x = (short)(this.padding.x - 25 + this.getX());
      this.bounds.y = (short)(this.padding.y - 25 + this.getY());
      this.bounds.width = (short)(this.padding.width + 50);
      this.bounds.height = (short)(this.padding.height + 50);
      if (ArgUtil.intersects(this.player.getPadding(), this.bounds)) {
        this.updateProximity(this.player, true);
      }
      else {
        this.updateProximity(this.player, false);
			}
    }
	}
  
  public final void updateProximity(final MapActor actor, final boolean touching) {
    if (touching) {
      // inRange keeps the object from being added twice; adding also needs the player within
      // attack range and the chest still closed.
      if (!this.inRange) {
        if (this.player.isInAttackRange(this.getX(), this.getY()) && !this.open) {
          this.inRange = true;
          this.player.nearbyChests.addElement(this);
				}
			}
			else {
        if (!this.player.isInAttackRange(this.getX(), this.getY())) {
          this.inRange = false;
          this.player.nearbyChests.removeElement(this);
				}
			}
		}
		else if (!touching && this.inRange) {
      this.inRange = false;
      this.player.nearbyChests.removeElement(this);
		}
	}
  
  public final void applyProperty(String key, final String value) {
    if (key.equals("isOpen")) {
      this.open = value.equals("1");
    }
    else {
      super.applyProperty(key, value);
		}
	}
  
  public final String getProperty(final String key) {
    if (key.equals("isOpen")) {
      if (this.open) {
        return "1";
      }
      return "0";
		}
    return super.getProperty(key);
	}
  public final void interact() {
    if (this.open) {
      return;
		}
    
    // sonType 52 requires the red key; without it a purchase dialog opens with this object as its
    // quest, and the chest stays closed.
    if (this.sonType == 52 && !GameStage.player.hasRedKey) {
	      final MessageDialog messageDialog;
	      (messageDialog = new MessageDialog(null, 19, "", ArgUtil.formatPurchase("红色宝箱内装有各种上乘|c:0xf00909|ds:宝物|ds:,你是否要拥有开启游戏中|c:0xf00909|ds:所有|ds:红色宝箱的|c:0xf00909|ds:钥匙|ds:?|ds:br", 2), GameConfig.panelBoxWidth, GameConfig.boxHeight)).quest = this;
	      messageDialog.textIndex = 9;
	      messageDialog.setButtons(0, 1);
	      messageDialog.show();
        return;
		}
    this.openChest();
	}
  
  public final void openChest() {
    // The key is mapId_objMapId, e.g. map 3 and object 12 give "3_12".
    GameStage.instance.stageMap.addBoxValue(GameStage.instance.stageMap.mapId + "_" + this.objMapId);

    this.open = true;
    this.setFrame(2);
    this.dropItems();
	}
}
