/*
 * Holder for a two-dimensional string array with its row and column counts.
 */
package game;

public final class StringTable {
	public int rows;
	public int cols;
	public String[][] cells;
}
