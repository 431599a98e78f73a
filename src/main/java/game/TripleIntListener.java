/*
 * Callback that receives a choice, a key code and an action as ints.
 */
package game;

public abstract interface TripleIntListener {

	public abstract void onChange(int choice, int keyCode, int action);
}
