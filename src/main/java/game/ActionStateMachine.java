/*
 * Holds an actor's action states keyed by stateId and switches between them. setState makes a
 * state current, resets its targets, sets the owner's frame, runs onEnter, then sends the owner's
 * move controller a set-up event. runState ticks the current state, and setPendingAction changes
 * only the direction.
 */
package game;

import java.util.Vector;

public final class ActionStateMachine {
	public MapActor owner;
	public Vector states = new Vector();
	public ActionState current;
	public int stateId;
	public int actionParam;

	public ActionStateMachine(MapActor owner) {
		this.owner = owner;
	}

	/**
	 * A state whose stateId is already present replaces the old one in place, and current follows
	 * it so it never points at a dropped state.
	 */
	public final void addState(ActionState state) {
		for (int i = 0; i < states.size(); i++) {
			ActionState old = (ActionState) states.elementAt(i);
			if (old.stateId == state.stateId) {
				states.setElementAt(state, i);
				if (current == old) {
					current = state;
				}
				return;
			}
		}
		states.addElement(state);
	}

	public final ActionState findState(int id) {
		for (int i = 0; i < states.size(); i++) {
			ActionState state = (ActionState) states.elementAt(i);
			if (state.stateId == id) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Unknown ids are ignored. The frame index is the low four bits of actionParam, so 0x13
	 * selects frameSeq[3].
	 */
	public final void setState(int id) {
		ActionState state = findState(id);
		if (state == null) {
			return;
		}
		stateId = id;
		current = state;
		state.resetTargets();
		owner.setFrame(state.frameSeq[actionParam & 0xF]);
		state.onEnter();
		sendMove(state.subState);
	}

	public final void setPendingAction(int direction) {
		actionParam = direction;
		if (current != null) {
			owner.setFrame(current.frameSeq[actionParam & 0xF]);
		}
		EventBus.deliverEvent(moveEvent(), owner.moveController);
	}

	/**
	 * Sent on every state switch: mode 1, with the state's subState as speed.
	 */
	private final void sendMove(int speed) {
		ParamMap event = moveEvent();
		event.setParam("mode", "1");
		event.setParam("speed", "" + speed);
		EventBus.deliverEvent(event, owner.moveController);
	}

	// the MoveController's set-up event (1024, subType 2) with the current direction
	private final ParamMap moveEvent() {
		ParamMap event = new ParamMap();
		event.code = 1024;
		event.setParam("subType", "2");
		event.setParam("direction", "" + actionParam);
		return event;
	}

	public final void runState() {
		if (current != null) {
			current.tickHold();
		}
	}

	public final void dispose() {
		states.removeAllElements();
		current = null;
	}
}
