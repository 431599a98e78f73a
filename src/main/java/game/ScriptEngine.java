/*
 * Runs script text through a ScriptInterpreter that reads from a shared TextBuffer. addLine feeds
 * text in, and nextLine interprets the whole buffer. The three external hooks reject every name
 * with a ScriptException. Only invokeExternal is non-final, so a subclass can supply externals
 * there.
 */
package game;

import java.util.Vector;

public class ScriptEngine extends BitFlags {

	private ScriptInterpreter interpreter;
	private TextBuffer textBuffer;

	public ScriptEngine() {
		interpreter = new ScriptInterpreter(this);
		textBuffer = new TextBuffer();
		interpreter.source = textBuffer;
	}

	public final void addLine(String line) {
		// Goes through addText, so multi-line text is split, and text that is entirely blank adds
		// nothing.
		textBuffer.addText(line);
	}

	public final Object nextLine() throws ScriptException {
		try {
			interpreter.prepare();
			return interpreter.run(0, textBuffer.size() - 1);
		} catch (ScriptEndException e) {
		}

		// A ScriptEndException ends the script early, and the interpreter's stored returnValue is
		// returned in its place.
		return interpreter.returnValue;
	}

	public final Object callExternal(String name, Object args) throws ScriptException {
		throw new ScriptException("Unrecognized External: " + name);
	}

	public final void setExternal(String name, Object value, Object args) throws ScriptException {
		throw new ScriptException("Unrecognized External: " + name);
	}

	public Object invokeExternal(String name, Vector args) throws ScriptException {
		throw new ScriptException("Unrecognized External: " + name);
	}

	public final Object invoke(String name, Vector args) throws ScriptException {
		return interpreter.callFunction(name, args);
	}
}
