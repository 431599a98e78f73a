/*
 * Holds one skill's configuration, filled from a database row as name/value pairs, and writes it
 * to and reads it from binary streams. loadById queries the skill table for one id, pairs each
 * column header with its value and feeds them to applyProperty, which passes unknown keys to
 * ItemInfo. save and load handle the superclass data first and then these fields in one fixed
 * order, so the two must change together. castSkill checks and spends item stock and mp for the
 * player before stamping lastCastTime, which the next call's cooldown test reads.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class SkillConfig extends ItemInfo {
	public boolean flying;
	public int heroId;
	public int enemyId;
	public String afile;
	public int afileId;
	public int coolTime;
	public int firstPro;
	public int apCost;
	public int secondPro;
	public int addBuffer;
	public int thirdPro;
	public int deleteBuffer;
	public int djId;
	public int mp;
	public int sp;
	public int callNum;
	public int flySpeed;
	public int showType;
	public int limitType;
	public boolean considerDirection;
	public boolean attackDestroys;
	public int backType;
	public int skillKind;
	public int speed;

	/**
	 * Maps a column name to its field. Numeric values go through ArgUtil.parseInt with the given
	 * fallback (-1 for the id fields, 0 for the rest), and flag columns become true for any
	 * nonzero number. Keys that match none of these fall through to the superclass.
	 */
	public final void applyProperty(String key, String value) {
		if ("backType".equals(key))
			backType = ArgUtil.parseInt(value, 0);
		else if ("isFly".equals(key))
			flying = ArgUtil.parseInt(value, 0) == 0 ? false : true;
		else if ("heroID".equals(key))
			heroId = ArgUtil.parseInt(value, -1);
		else if ("enemyID".equals(key))
			enemyId = ArgUtil.parseInt(value, -1);
		else if ("afile".equals(key))
			afile = value;
		else if ("afileID".equals(key))
			afileId = ArgUtil.parseInt(value, -1);
		else if ("coolTime".equals(key))
			coolTime = ArgUtil.parseInt(value, 0);
		else if ("firstPro".equals(key))
			firstPro = ArgUtil.parseInt(value, 0);
		else if ("ap".equals(key))
			apCost = ArgUtil.parseInt(value, 0);
		else if ("sencondPro".equals(key))
			secondPro = ArgUtil.parseInt(value, 0);
		else if ("addBuffer".equals(key))
			addBuffer = ArgUtil.parseInt(value, 0);
		else if ("thirdPro".equals(key))
			thirdPro = ArgUtil.parseInt(value, 0);
		else if ("deleteBuffer".equals(key))
			deleteBuffer = ArgUtil.parseInt(value, 0);
		else if ("djId".equals(key))
			djId = ArgUtil.parseInt(value, 0);
		else if ("mp".equals(key))
			mp = ArgUtil.parseInt(value, 0);
		else if ("sp".equals(key))
			sp = ArgUtil.parseInt(value, 0);
		else if ("callNum".equals(key))
			callNum = ArgUtil.parseInt(value, 0);
		else if ("flySpeed".equals(key))
			flySpeed = ArgUtil.parseInt(value, 0);
		else if ("showType".equals(key))
			showType = ArgUtil.parseInt(value, 0);
		else if ("limitType".equals(key))
			limitType = ArgUtil.parseInt(value, 0);
		else if ("speed".equals(key))
			speed = ArgUtil.parseInt(value, 0);
		else if ("isConsiderDirection".equals(key))
			considerDirection = ArgUtil.parseInt(value, 0) == 0 ? false : true;
		else if ("isAttackDestory".equals(key))
			attackDestroys = ArgUtil.parseInt(value, 0) == 0 ? false : true;
		else
			super.applyProperty(key, value);
	}

	/**
	 * Writes the superclass fields first, then this class's fields in the exact order load reads
	 * them; desc sits between callNum and flySpeed. Errors are printed and not rethrown, so
	 * callers get no signal of a failed write.
	 */
	public final void save(DataOutputStream out) {
		try {
			super.save(out);
			out.writeInt(skillKind);
			out.writeInt(backType);
			out.writeBoolean(flying);
			out.writeInt(heroId);
			out.writeInt(enemyId);
			out.writeUTF(afile);
			out.writeInt(afileId);
			out.writeInt(coolTime);
			out.writeInt(firstPro);
			out.writeInt(apCost);
			out.writeInt(secondPro);
			out.writeInt(addBuffer);
			out.writeInt(thirdPro);
			out.writeInt(deleteBuffer);
			out.writeInt(djId);
			out.writeInt(mp);
			out.writeInt(sp);
			out.writeInt(callNum);
			out.writeUTF(desc);
			out.writeInt(flySpeed);
			out.writeInt(showType);
			out.writeInt(limitType);
			out.writeBoolean(considerDirection);
			out.writeBoolean(attackDestroys);
			out.writeInt(speed);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reads back exactly the sequence save writes; a change to one order must be mirrored in the
	 * other or every later field shifts. Errors are printed and not rethrown, leaving the fields
	 * read so far set.
	 */
	public final void load(DataInputStream in) {
		try {
			super.load(in);
			skillKind = in.readInt();
			backType = in.readInt();
			flying = in.readBoolean();
			heroId = in.readInt();
			enemyId = in.readInt();
			afile = in.readUTF();
			afileId = in.readInt();
			coolTime = in.readInt();
			firstPro = in.readInt();
			apCost = in.readInt();
			secondPro = in.readInt();
			addBuffer = in.readInt();
			thirdPro = in.readInt();
			deleteBuffer = in.readInt();
			djId = in.readInt();
			mp = in.readInt();
			sp = in.readInt();
			callNum = in.readInt();
			desc = in.readUTF();
			flySpeed = in.readInt();
			showType = in.readInt();
			limitType = in.readInt();
			considerDirection = in.readBoolean();
			attackDestroys = in.readBoolean();
			speed = in.readInt();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Picks heroId when the actor is the player and enemyId otherwise.
	 */
	public final int getTargetId(MapActor actor) {
		return actor.isPlayer() ? heroId : enemyId;
	}

	/**
	 * Time in milliseconds of the last successful cast, compared against an item's coolTime for
	 * the cooldown.
	 */
	public long lastCastTime;
	public int reserved;

	/**
	 * Returns 1 on success, and always for actors that are not the player, which skip every check;
	 * -1 while cooling down, -2 when the needed item is missing, -3 when mp is short, each failure
	 * also showing a message. Type 6 skills use the spare item first, else the current shelf
	 * entry; other skills with a nonzero djId need the shelf entry with id 1701. On success the
	 * stock drops by one, mp is paid and lastCastTime is set.
	 */
	public final int castSkill(MapActor actor) {
		if (!actor.isPlayer())
			return 1;
		if (type == 6) {
			ShelfEntry shelfItem = null;
			// The shelf is only looked up when no spare item is held, so a spare item takes
			// priority.
			if (GameStage.player.spareItem == null) {
				shelfItem = ShelfEntry.findCurrent();
			}
			if (GameStage.player.spareItem == null && shelfItem == null) {
				GameStage.player.showMessage("\u7f3a\u5c11\u9053\u5177", 1);
				return -2;
			}
			if (GameStage.player.spareItem != null) {
				this.usedItem = (Item) GameStage.player.spareItem.item;
				if (this.usedItem != null) {
					// Cooldown uses the item's coolTime: with coolTime 3000 and a cast 2000 ms
					// ago, 2000 < 3000 and the call returns -1.
					if (System.currentTimeMillis() - lastCastTime < this.usedItem.coolTime) {
						GameStage.player.showMessage("\u6280\u80fd\u51b7\u5374", 1);
						return -1;
					}
					if (actor.mp < this.usedItem.mp) {
						GameStage.player.showMessage("\u9b54\u6cd5\u4e0d\u8db3", 1);
						return -3;
					}
				}
				// Stock is consumed before mp is paid; when the count reaches zero the spare slot
				// is cleared.
				GameStage.player.spareItem.count--;
				if (GameStage.player.spareItem.count <= 0)
					GameStage.player.spareItem = null;
				actor.mp -= this.usedItem.mp;
			} else if (shelfItem != null) {
				this.usedItem = (Item) shelfItem.item;
				if (this.usedItem != null) {
					if (System.currentTimeMillis() - lastCastTime < this.usedItem.coolTime) {
						GameStage.player.showMessage("\u6280\u80fd\u51b7\u5374", 1);
						return -1;
					}
					if (actor.mp < this.usedItem.mp) {
						GameStage.player.showMessage("\u9b54\u6cd5\u4e0d\u8db3", 1);
						return -3;
					}
				}
				ShelfEntry.adjustCount(shelfItem, -1);
				actor.mp -= this.usedItem.mp;
			}
		} else if (djId != 0) {
			ShelfEntry shelfEntry = ShelfEntry.findById("1701");
			Item item = null;
			if (shelfEntry != null) {
				item = (Item) shelfEntry.item;
			}
			if (shelfEntry == null) {
				GameStage.player.showMessage("\u7f3a\u5c11\u5fc5\u6740\u9053\u5177", 1);
				return -2;
			}
			// In this branch the cooldown comes from the shelf item but the mp cost is the skill's
			// own mp field.
			if (System.currentTimeMillis() - lastCastTime < item.coolTime) {
				GameStage.player.showMessage("\u6280\u80fd\u51b7\u5374", 1);
				return -1;
			}
			if (actor.mp < this.mp) {
				GameStage.player.showMessage("\u9b54\u6cd5\u4e0d\u8db3", 1);
				return -3;
			}
			ShelfEntry.adjustCount(shelfEntry, -1);
			actor.mp -= this.mp;
		}
		// Reached by player casts that passed every check, and by skills that are neither type 6
		// nor have a djId, which cost nothing.
		lastCastTime = System.currentTimeMillis();
		return 1;
	}

	/**
	 * Item found by the latest type 6 cast; the other paths leave it as it was.
	 */
	public Item usedItem;

	/**
	 * Returns null when the query yields no value row after the header row.
	 */
	public static final SkillConfig loadById(final int skillId) {
		SkillConfig skill;

		String[][] conditions = new String[][] {
				new String[] { "id", "", "=", skillId + "", "", "" }
		};

		Vector rows;
		// first row holds the column names, second row the values
		if ((rows = ArgUtil.query(Constants.SKILL_TABLE, conditions, 1)) != null && rows.size() >= 2) {
			skill = new SkillConfig();

			String[] columnHeaders;
			String[] rowValues;

			columnHeaders = (String[]) rows.elementAt(0);
			rowValues = (String[]) rows.elementAt(1);

			// Iterates over the values, so header entries past the end of the value row are
			// ignored.
			for (int index = 0; index < rowValues.length; index++) {
				skill.applyProperty(columnHeaders[index], rowValues[index]);
			}

			return skill;
		}

		return null;
	}
}
