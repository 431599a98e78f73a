/*
 * Script text with a count; new entries start with empty text and count one.
 */
package game;

public final class ScriptEntry {

	public String text;
	public int count;

	{
		text = "";
		count = 1;
	}
}
