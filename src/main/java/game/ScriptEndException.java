/*
 * Script exception whose message is always "exit".
 */
package game;

public final class ScriptEndException extends ScriptException {
	public ScriptEndException() {
		super("exit");
	}
}
