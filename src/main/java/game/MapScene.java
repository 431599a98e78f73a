/*
 * A map object that reacts to the player being close. Each tick it rebuilds a hit box that extends
 * 10 pixels beyond its padding on both sides. It then adds itself to the player's pendingTasks on
 * entering that box and removes itself on leaving. fireEvent passes script events to ScriptRunner
 * together with this object's map id.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapScene extends MapActor {

	public Bounds hitBox;
	public boolean inZone;
	public Player2 player;
	public final short[][] frameSeqs = new short[][]{
		{1, 1}, {4, 3}
	};

	public MapScene() {
		player = GameStage.player;
	}

	public final void initModel() {
		PassiveState dormantAction;
		(dormantAction = new PassiveState(this)).frameSeq = frameSeqs[0];
		addAction(dormantAction);
		ActionState recoverAction;
		(recoverAction = new RecoverAction(this)).stateId = 2;
		recoverAction.frameSeq = frameSeqs[1];
		recoverAction.subState = 2;
		addAction(recoverAction);
		IdleState idleAction;
		(idleAction = new IdleState(this)).frameSeq = frameSeqs[0];
		addAction(idleAction);
	}

	public final void reset() {
		super.reset();
		// onTick writes into hitBox, so reset must run before the first tick.
		hitBox = new Bounds();
	}

	public final void setInZone(MapActor zoneActor, boolean inZone) {
		if (inZone) {
			// The inZone guard makes each entry add this object once and each exit remove it once,
			// so pendingTasks never holds duplicates.
			if (!this.inZone) {
				this.inZone = true;
				player.pendingTasks.addElement(this);
			}
		} else if (this.inZone) {
			this.inZone = false;
			player.pendingTasks.removeElement(this);
		}

	}

	public final void releaseResources() {
		super.releaseResources();
	}

	public final void onTick() {
		super.onTick();
		// For example, padding x 5, width 30 and an actor x of 100 give a box from 95 with width
		// 50. The results are cast to short, so they are truncated to 16 bits.
		hitBox.x = (short) (padding.x - 10 + getX());
		hitBox.y = (short) (padding.y + getY());
		hitBox.width = (short) (padding.width + 20);
		hitBox.height = (short) padding.height;

		if (ArgUtil.intersects(player.getPadding(), hitBox)) {
			setInZone(player, true);
		} else {
			setInZone(player, false);
		}
	}

	public final void fireEvent(String func, String arg) {
		Vector args = new Vector();
		// The script receives the map id as an Integer first, then the argument string.
		args.addElement(new Integer(objMapId));
		args.addElement(arg);
		ScriptRunner.runEventScript(script, func, args);
	}

	public final void paintContent(Graphics g, int layer, int ord) {
		super.paintContent(g, layer, ord);

	}
}
