/*
 * Holds an enabled flag; the constructor ignores its arguments.
 */
package game;

public final class Toggle {
	public boolean enabled;

	public Toggle(MapActor actor, int value) {
	}
}
