package game;

import java.util.Vector;

public final class TextRun {
	public String text;
	public String colorCode;

	// runs split on '|': "ds:<text>" a run, "c:0xRRGGBB" the colour of the next run only, anything else a plain run
	public static Vector parseRuns(String markup) {
		Vector runs = new Vector();
		String color = null;
		String[] parts = TextUtil.splitString(markup, '|');
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith("c:0x")) {
				color = "00" + parts[i].substring(4).toUpperCase();
				continue;
			}
			TextRun run = new TextRun();
			run.text = parts[i].startsWith("ds:") ? parts[i].substring(3) : parts[i];
			run.colorCode = color;
			color = null;
			runs.addElement(run);
		}
		return runs;
	}
}
