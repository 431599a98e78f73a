/*
 * An action state that starts out finished, with state id 10, and does nothing on each step.
 */
package game;

public final class IdleState extends ActionState
{
	public IdleState(MapActor actor)
	{
		super(actor);
		this.finished=true;
		this.stateId=10;
	}

	public final void onStep()
	{
	}
}
