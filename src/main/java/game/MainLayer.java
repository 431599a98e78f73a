/*
 * Map actor whose model registers a fixed list of action states, each paired with a frame sequence
 * from SkillEntry.indexPairs, and which resets with camp 2 and doNothing set.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MainLayer extends MapActor {

  public final void initModel() {
		
    PassiveState passive;
    (passive = new PassiveState(this)).frameSeq = SkillEntry.indexPairs[0];
    // Several states share a sequence: passive and idle both use index 0, while controller and
    // wanderer both use index 1.
    this.addAction(passive);
		
    // The controller's state id is overridden to 2 after construction.
    ActionState controller;
    (controller = new CreatureController(this)).stateId = 2;
    controller.frameSeq = SkillEntry.indexPairs[1];
    this.addAction(controller);
		
    IdleState idle;
    (idle = new IdleState(this)).frameSeq = SkillEntry.indexPairs[0];
    this.addAction(idle);
		
    DelayedEffect delayed;
    (delayed = new DelayedEffect(this)).frameSeq = SkillEntry.indexPairs[21];
    this.addAction(delayed);
		
		Wanderer wanderer;
    (wanderer = new Wanderer(this)).frameSeq = SkillEntry.indexPairs[1];
    this.addAction(wanderer);
		
    ChaseBehavior chase;
    (chase = new ChaseBehavior(this)).frameSeq = SkillEntry.indexPairs[6];
    this.addAction(chase);
		
		ProximityAction proximity;
    (proximity = new ProximityAction(this)).frameSeq = SkillEntry.indexPairs[22];
    this.addAction(proximity);

    // Input delay uses sequence 23; its update waits for this sequence's last index before
    // choosing the next state.
    InputDelayState inputDelay;
    (inputDelay = new InputDelayState(this)).frameSeq = SkillEntry.indexPairs[23];
    this.addAction(inputDelay);
		
		RestAction rest;
    (rest = new RestAction(this)).frameSeq = SkillEntry.indexPairs[25];
    this.addAction(rest);
		
	}

  public final void reset() {
    // Both fields are set before the base reset runs.
    this.doNothing = true;
    this.camp = 2;
    super.reset();
	}

  public final void paintContent(final Graphics g, final int offsetX, final int offsetY) {
    super.paintContent(g, offsetX, offsetY);
	}

}
