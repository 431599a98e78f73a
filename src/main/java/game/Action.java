/*
 * Abstract actor action holding an owner, a target and an index that starts at -1.
 */
package game;

public abstract class Action extends BitFlags
{
    public Action(MapActor actor)
    {
        index  = -1;
        owner  = actor;
    }

    public abstract void update();
    public abstract void execute();

    public MapActor owner;
    public MapActor target;
    public int index;
};
