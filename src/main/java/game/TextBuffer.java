/*
 * An ordered list of text lines with a cursor. Callers append text, move the cursor, and read the
 * line at it or at an index.
 */
package game;

import java.util.Vector;

public final class TextBuffer {

	public Vector lines = new Vector(20);
	public int cursor = 0;

	public final void addLine(String line) {
		// A line made only of whitespace is stored as an empty string.
		if (!line.trim().equals("")) {
			lines.addElement(line);
		} else {
			lines.addElement("");
		}

	}

	/**
	 * Splits on newline characters. Inner blank lines are kept as empty strings, but a blank tail
	 * is dropped. For example, "a\n\nb\n" stores "a", "" and "b".
	 */
	public final void addText(String text) {
		if (!text.trim().equals("")) {
			for (int pos = text.indexOf('\n'); pos >= 0; pos = text.indexOf('\n')) {
				String line = text.substring(0, pos);
				addLine(line);
				text = text.substring(pos + 1, text.length());
			}

			if (!text.trim().equals("")) {
				addLine(text);
			}

		}
	}

	public final void setCursor(int i) {
		// Clamps the index into the stored range instead of failing.
		if (i >= lines.size()) {
			i = lines.size() - 1;
		} else if (i < 0) {
			i = 0;
		}

		cursor = i;
	}

	public final int size() {
		return lines.size();
	}

	public final String current() {
		return (String) lines.elementAt(cursor);
	}

	public final String lineAt(int i) {
		if (i >= 0 && i < lines.size()) {
			return (String) lines.elementAt(i);
		} else {
			// An out-of-range index yields an empty string rather than an exception.
			return "";
		}
	}
}
