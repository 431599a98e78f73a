/*
 * Holds an equipment item's stats on top of ItemInfo. loadById fills it from a table row through
 * applyProperty. save and load stream it after the ItemInfo part. applyTo adds its positive
 * bonuses to a MapActor. getDescBuffer and getNameBuffer render it as '|'-terminated "ds:" text
 * segments.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Equipment extends ItemInfo {
	/**
	 * Only the codes 3, 15 and 20 have labels in qualityName.
	 */
	public int quality;
	public int attackPower;
	public int defensePower;
	public int dodgeRate;
	public int hitRate;
	/**
	 * Loaded from the "attackRate" key.
	 */
	public int critRate;
	/**
	 * Read, saved and loaded, but not used by applyTo or by either text buffer.
	 */
	public int durability;
	public int hpTotal;
	public int mpTotal;
	/**
	 * Like durability, stored and serialized only; applyTo and the text buffers ignore it.
	 */
	public int takeBuffer;

	/**
	 * Keys are matched exactly, including the spelling "dodegeRate". Values are parsed with 0 as
	 * the fallback, and keys that match nothing go to ItemInfo.
	 */
	public final void applyProperty(String key, String value) {
		if (key.equals("quality")) {
			quality = ArgUtil.parseInt(value, 0);
		} else if (key.equals("ap")) {
			attackPower = ArgUtil.parseInt(value, 0);
		} else if (key.equals("dp")) {
			defensePower = ArgUtil.parseInt(value, 0);
		} else if (key.equals("dodegeRate")) {
			dodgeRate = ArgUtil.parseInt(value, 0);
		} else if (key.equals("hitRate")) {
			hitRate = ArgUtil.parseInt(value, 0);
		} else if (key.equals("attackRate")) {
			critRate = ArgUtil.parseInt(value, 0);
		} else if (key.equals("durability")) {
			durability = ArgUtil.parseInt(value, 0);
		} else if (key.equals("hpTotal")) {
			hpTotal = ArgUtil.parseInt(value, 0);
		} else if (key.equals("mpTotal")) {
			mpTotal = ArgUtil.parseInt(value, 0);
		} else if (key.equals("takeBuffer")) {
			takeBuffer = ArgUtil.parseInt(value, 0);
		} else {
			super.applyProperty(key, value);
		}
	}

	/**
	 * Writes the ItemInfo fields first, then ten ints in a fixed order that load must read back
	 * exactly. An exception is printed, leaving the stream partly written.
	 */
	public final void save(DataOutputStream stream) {
		try {
			super.save(stream);
			stream.writeInt(quality);
			stream.writeInt(attackPower);
			stream.writeInt(defensePower);
			stream.writeInt(dodgeRate);
			stream.writeInt(hitRate);
			stream.writeInt(critRate);
			stream.writeInt(durability);
			stream.writeInt(hpTotal);
			stream.writeInt(mpTotal);
			stream.writeInt(takeBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirrors save field for field. After an exception the fields not yet read keep their earlier
	 * values.
	 */
	public final void load(DataInputStream stream) {
		try {
			super.load(stream);
			quality = stream.readInt();
			attackPower = stream.readInt();
			defensePower = stream.readInt();
			dodgeRate = stream.readInt();
			hitRate = stream.readInt();
			critRate = stream.readInt();
			durability = stream.readInt();
			hpTotal = stream.readInt();
			mpTotal = stream.readInt();
			takeBuffer = stream.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only positive bonuses are added, so zero or negative stats never lower the actor. The three
	 * rates are capped at 100: a dodgeRate of 95 plus 10 becomes 100. The cap runs only when that
	 * bonus is positive.
	 */
	public final void applyTo(MapActor actor) {
		if (attackPower > 0) {
			actor.ap += attackPower;
		}

		if (defensePower > 0) {
			actor.dp += defensePower;
		}

		if (dodgeRate > 0) {
			actor.dodgeRate += dodgeRate;
			if (actor.dodgeRate > 100) {
				actor.dodgeRate = 100;
			}
		}

		if (hitRate > 0) {
			actor.hitRate += hitRate;
			if (actor.hitRate > 100) {
				actor.hitRate = 100;
			}
		}

		if (critRate > 0) {
			actor.critRate += critRate;
			if (actor.critRate > 100) {
				actor.critRate = 100;
			}
		}

		if (hpTotal > 0) {
			actor.hpTotal += hpTotal;
		}

		if (mpTotal > 0) {
			actor.mpTotal += mpTotal;
		}

	}

	/**
	 * Same query pattern as AiConfig.loadByType: row 0 names the columns and row 1 is the first
	 * match. Returns null when there is no match.
	 */
	public static final Equipment loadById(String id) {
		String[][] conditions = new String[][]{{"id", "", "=", id, "", ""}};
		Vector rows;
		if ((rows = ArgUtil.query(Constants.PATH_EQUIPMENT, conditions, 1)) != null && rows.size() >= 2) {
			Equipment equipment = new Equipment();
			String[] keys = (String[]) rows.elementAt(0);
			String[] values = (String[]) rows.elementAt(1);

			for (int i = 0; i < values.length; ++i) {
				equipment.applyProperty(keys[i], values[i]);
			}

			return equipment;
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the inherited descBuffer on each call, with the name first and every later stat
	 * segment prefixed "ds:br". Context 1 adds the sell price. Context 4 adds the coin price and,
	 * when moneyPrice is positive, a fixed price-0 segment. Other contexts add no price.
	 */
	public final StringBuffer getDescBuffer(int context) {
		super.descBuffer = new StringBuffer();
		if (name != null) {
			super.descBuffer.append("ds:" + name + "|");
		}

		if (useLevel > 0) {
			super.descBuffer.append("ds:br使用等级:" + useLevel + "|");
		}

		if (quality > 0) {
			super.descBuffer.append("ds:br品质:" + qualityName(quality) + "|");
		}

		if (attackPower > 0) {
			super.descBuffer.append("ds:br攻击力:" + attackPower + "|");
		}

		if (defensePower > 0) {
			super.descBuffer.append("ds:br防御力:" + defensePower + "|");
		}

		if (dodgeRate > 0) {
			super.descBuffer.append("ds:br闪避率:" + dodgeRate + "%|");
		}

		if (hitRate > 0) {
			super.descBuffer.append("ds:br命中率:" + hitRate + "%|");
		}

		if (critRate > 0) {
			super.descBuffer.append("ds:br暴击率:" + critRate + "%|");
		}

		if (hpTotal > 0) {
			super.descBuffer.append("ds:br血量上限:+" + hpTotal + "|");
		}

		if (mpTotal > 0) {
			super.descBuffer.append("ds:br魔法上限:+" + mpTotal + "|");
		}

		if (context == 1) {
			if (sellPrice > 0) {
				super.descBuffer.append("ds:br出售价格:" + sellPrice + "两|");
			}
		} else if (context == 4) {
			if (coinPrice > 0) {
				super.descBuffer.append("ds:br价格:" + coinPrice + "两|");
			}

			if (moneyPrice > 0) {
				super.descBuffer.append("ds:br价格:0元|");
			}
		}

		// The inherited memo, when present, closes the description.
		if (super.memo != null && !"".equals(super.memo)) {
			super.descBuffer.append("ds:br" + super.memo + "|");
		}

		return super.descBuffer;
	}

	/**
	 * Same layout as getDescBuffer, but it starts with typeName instead of name and ends with desc
	 * prefixed "brtrtr"; it rebuilds nameBuffer.
	 */
	public final StringBuffer getNameBuffer(int context) {
		super.nameBuffer = new StringBuffer();
		if (typeName != null && !"".equals(typeName)) {
			super.nameBuffer.append("ds:br" + typeName + "|");
		}

		if (useLevel > 0) {
			super.nameBuffer.append("ds:br使用等级:" + useLevel + "|");
		}

		if (quality > 0) {
			super.nameBuffer.append("ds:br品质:" + qualityName(quality) + "|");
		}

		if (attackPower > 0) {
			super.nameBuffer.append("ds:br攻击力:" + attackPower + "|");
		}

		if (defensePower > 0) {
			super.nameBuffer.append("ds:br防御力:" + defensePower + "|");
		}

		if (dodgeRate > 0) {
			super.nameBuffer.append("ds:br闪避率:" + dodgeRate + "%|");
		}

		if (hitRate > 0) {
			super.nameBuffer.append("ds:br命中率:" + hitRate + "%|");
		}

		if (critRate > 0) {
			super.nameBuffer.append("ds:br暴击率:" + critRate + "%|");
		}

		if (hpTotal > 0) {
			super.nameBuffer.append("ds:br血量上限:+" + hpTotal + "|");
		}

		if (mpTotal > 0) {
			super.nameBuffer.append("ds:br魔法上限:+" + mpTotal + "|");
		}

		if (context == 1) {
			if (sellPrice > 0) {
				super.nameBuffer.append("ds:br出售价格:" + sellPrice + "两|");
			}
		} else if (context == 4) {
			if (coinPrice > 0) {
				super.nameBuffer.append("ds:br价格:" + coinPrice + "两|");
			}

			if (moneyPrice > 0) {
				super.nameBuffer.append("ds:br价格:0元|");
			}
		}

		if (desc != null && !"".equals(desc)) {
			super.nameBuffer.append("ds:brtrtr" + desc + "|");
		}

		return super.nameBuffer;
	}

	/**
	 * Quality 15 gives 极品. Quality 10 gives "", yet both buffers still add an empty quality
	 * segment because 10 is greater than 0.
	 */
	public final String qualityName(int quality) {
		switch (quality) {
			case 3:
				return "凡品";
			case 15:
				return "极品";
			case 20:
				return "神器";
			default:
				return "";
		}
	}

	/**
	 * Maps the inherited type 1–4 to a slot label; any other type gives an empty string.
	 */
	public final String getTypeName() {
		switch (super.type) {
			case 1:
				return "武器";
			case 2:
				return "服饰";
			case 3:
				return "鞋子";
			case 4:
				return "饰品";
			default:
				return "";
		}
	}
}
