/*
 * Holds an int bit mask that callers set, clear and test with flag values; the update and event
 * hooks do nothing here.
 */
package game;

public class BitFlags {
	public int flags;

	public BitFlags() {
		flags = 0;
	}

	public void onUpdate() {
	}

	public void onEvent(ParamMap event) {
	}

	public final void addFlag(int flag) {
		flags |= flag;
	}

	public final void removeFlag(int flag) {
		flags &= ~flag;
	}

	public final boolean hasFlag(int flag) {
		return (flags & flag) == flag;
	}
}
