/*
 * Builds an actor's AI rule sets from one configuration row. loadByType queries
 * "/res/aiconfig.png" for the row whose type matches, then passes each key/value pair to
 * applyProperty. applyProperty sends the four AI keys to parseRules and hands every other key to
 * the actor. parseRules turns rule text into one StringTable per group. For fight rules it also
 * records each group's two leading numbers in choices, which pickFightChoice later rolls through
 * in order.
 */
package game;

import java.util.Random;
import java.util.Vector;

public final class AiConfig {
	public MapActor actor;
	/**
	 * Each rule array holds one StringTable per '('-separated group and stays null until its key
	 * is applied with a non-empty value.
	 */
	public StringTable[] restRules;
	public StringTable[] fightRules;
	public StringTable[] searchRules;
	public StringTable[] planRules;
	/**
	 * One row per fight group: [0] is the value returned by pickFightChoice and [1] the chance
	 * given to ArgUtil.rollChance; allocated only by a kind-2 parse.
	 */
	public int[][] choices;

	public AiConfig(MapActor actor) {
		new Random();
		this.actor = actor;
	}

	public AiConfig() {
		new Random();
	}

	// Groups are separated by '(', entries by '|'; the first entry starts with "id_rate:".
	public final StringTable[] parseRules(String text, int kind) {
		if (text != null && !"".equals(text)) {
			Object first = null;
			Object second = null;
			String[] groups;
			// Character 40 is '('; text without one is treated as a single group.
			if (text.indexOf(40) > -1) {
				groups = TextUtil.splitString(text, '(');
			} else {
				groups = new String[]{text};
			}

			if (kind == 2) {
				// Reallocated on every kind-2 parse, so it always matches the latest fight groups.
				choices = new int[groups.length][2];
			}

			Vector tables = new Vector();

			StringTable table;
			for (int i = 0; i < groups.length; ++i) {
				String[] entries = TextUtil.splitString(groups[i], '|');
				(table = new StringTable()).cells = new String[entries.length][3];

				String head;
				for (int j = 0; j < entries.length; ++j) {
					String[] parts;
					if (j == 0) {
						// The first entry must look like "3_50:a_b_c": head "3_50" sets rows 3 and
						// cols 50, and the part after ':' gives the three cells of row 0.
						head = (parts = TextUtil.splitString(entries[j], ':'))[0];
						String[] ids;
						table.rows = ArgUtil.parseInt((ids = TextUtil.splitString(head, '_'))[0], 0);
						table.cols = ArgUtil.parseInt(ids[1], 0);
						if (kind == 2) {
							choices[i][0] = table.rows;
							choices[i][1] = table.cols;
						}

						String[] cellValues;
						table.cells[j][0] = (cellValues = TextUtil.splitString(parts[1], '_'))[0];
						table.cells[j][1] = cellValues[1];
						table.cells[j][2] = cellValues[2];
					} else {
						// Later entries carry only the three '_'-separated cells, e.g. "x_y_z".
						parts = TextUtil.splitString(entries[j], '_');
						table.cells[j][0] = parts[0];
						table.cells[j][1] = parts[1];
						table.cells[j][2] = parts[2];
					}
				}

				tables.addElement(table);
			}

			StringTable[] result = new StringTable[tables.size()];

			for (int i = 0; i < tables.size(); ++i) {
				result[i] = (StringTable) tables.elementAt(i);
			}

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first group id whose roll succeeds, or -1 if none does; needs fightAI to be
	 * parsed first, since choices is otherwise null.
	 */
	public final int pickFightChoice() {
		int choice = -1;

		for (int i = 0; i < choices.length; ++i) {
			if (ArgUtil.rollChance(choices[i][1])) {
				choice = choices[i][0];
				break;
			}
		}

		return choice;
	}

	/**
	 * A null or empty value for an AI key leaves the existing rules untouched; of kinds 1–4, only
	 * kind 2 changes parseRules' behaviour.
	 */
	public final void applyProperty(String key, String value) {
		if (key.equals("restAI")) {
			if (value != null && !"".equals(value)) {
				restRules = parseRules(value, 1);
			}
		} else if (key.equals("planAI")) {
			if (value != null && !"".equals(value)) {
				planRules = parseRules(value, 3);
			}
		} else if (key.equals("fightAI")) {
			if (value != null && !"".equals(value)) {
				fightRules = parseRules(value, 2);
			}
		} else if (key.equals("searchAI")) {
			if (value != null && !"".equals(value)) {
				searchRules = parseRules(value, 4);
			}
		} else {
			actor.applyProperty(key, value);
		}

	}

	public static final AiConfig loadByType(int type, MapActor actor) {
		// Row 0 of the result holds the column names and row 1 the first matching record; with
		// fewer than two rows the method returns null.
		Vector rows = ArgUtil.query("/res/aiconfig.png", new String[][]{{"type", "", "=", type + "", "", ""}}, 1);
		Object found = null;
		if (rows != null && rows.size() >= 2) {
			AiConfig config = new AiConfig(actor);
			String[] keys = (String[]) rows.elementAt(0);
			String[] values = (String[]) rows.elementAt(1);

			for (int i = 0; i < values.length; ++i) {
				config.applyProperty(keys[i], values[i]);
			}

			return config;
		} else {
			return null;
		}
	}
}
