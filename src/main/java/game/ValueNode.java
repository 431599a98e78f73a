/*
 * A tree node holding a typed value, linked to left, right and parent nodes; toString reports the
 * type and value.
 */
package game;

public final class ValueNode {
	public static int KIND_OPERATOR = 0;
	public static int KIND_VALUE = 1;
	public int type;
	public Object value;

	public ValueNode left;
	public ValueNode right;
	public ValueNode parent;

	public final String toString() {
		return new String("Type=" + type + " Value=" + value);
	}
}
