/*
 * Checked exception that carries only a message; ScriptEndException extends it.
 */
package game;

public class ScriptException extends Exception {
	public ScriptException(String message) {
		super(message);
	}
}
