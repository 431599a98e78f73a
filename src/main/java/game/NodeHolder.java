/*
 * Reference-counted resource carrying a ScriptRunner in its runner field.
 */
package game;

public final class NodeHolder extends RefCountedResource
{
    public ScriptRunner runner;
};
