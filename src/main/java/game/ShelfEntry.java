/*
 * Manages the player's inventory, held as ShelfEntry objects in GameStage.player.items, and builds
 * item data from an id. The find methods scan that vector and record the matched index in tabSlot;
 * adjustCount then uses tabSlot to write the entry back or remove it. A lookup must therefore come
 * before adjustCount, and every removal reindexes all slots. classifyType maps numeric id ranges
 * to a kind that picks both the table queried by loadItem and the ItemInfo subclass that loadItem
 * and load create.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ShelfEntry {
	public ItemInfo item;
	public int flag;
	public int count;
	public int tabSlot;

	/**
	 * flag and count both start at 1.
	 */
	public ShelfEntry() {
		count = flag = 1;
	}

	public ShelfEntry(final ItemInfo item) {
		count = flag = 1;
		this.item = item;
	}

	public static final boolean isEquipmentId(final int id) {
		return id < 1001;
	}

	/**
	 * An entry with count 1 wins at once. Otherwise the smallest count wins and ties keep the
	 * earliest, so counts 5, 3, 3 give the entry at index 1. Every matching entry visited gets its
	 * tabSlot set.
	 */
	public static final ShelfEntry findPreferredById(final String itemId) {
		ShelfEntry best = null;
		for (int i = 0; i < GameStage.player.items.size(); ++i) {
			final ShelfEntry entry = (ShelfEntry) GameStage.player.items
					.elementAt(i);
			if (entry.item.itemId.equals(itemId)) {
				entry.tabSlot = i;
				if (entry.count == 1) {
					best = entry;
					break;
				}
				if (best == null) {
					best = entry;
				} else if (best.count > entry.count) {
					best = entry;
				}
			}
		}
		return best;
	}

	public static final ShelfEntry findByType(final int type) {
		for (int i = 0; i < GameStage.player.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.player.items
					.elementAt(i);
			if (shelfEntry.item.type == type) {
				shelfEntry.tabSlot = i;
				return shelfEntry;
			}
		}
		return null;
	}

	public static final ShelfEntry findById(final String itemId) {
		for (int i = 0; i < GameStage.player.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.player.items
					.elementAt(i);
			if (shelfEntry.item.itemId.equals(itemId)) {
				shelfEntry.tabSlot = i;
				return shelfEntry;
			}
		}
		return null;
	}

	public static final ShelfEntry findCurrent() {
		for (int i = 0; i < GameStage.player.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.player.items
					.elementAt(i);
			if (shelfEntry.item.subType == 1) {
				shelfEntry.tabSlot = i;
				return shelfEntry;
			}
		}
		return null;
	}

	/**
	 * Count is clamped at 0, and an entry that reaches 0 is removed: count 2 with delta -5 becomes
	 * 0 and the entry leaves the vector. A tabSlot at or past the vector size is ignored.
	 */
	public static final void adjustCount(final ShelfEntry shelfEntry,
			final int delta) {
		if (shelfEntry == null || shelfEntry.tabSlot >= GameStage.player.items.size()) {
			return;
		}
		shelfEntry.count += delta;
		if (shelfEntry.count < 0) {
			shelfEntry.count = 0;
		}
		if (shelfEntry.count == 0) {
			removeAt(shelfEntry.tabSlot);
		} else {
			GameStage.player.items.setElementAt(shelfEntry, shelfEntry.tabSlot);
		}
	}

	public static final void reindex() {
		for (int i = 0; i < GameStage.player.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.player.items
					.elementAt(i);
			shelfEntry.tabSlot = i;
			GameStage.player.items.setElementAt(shelfEntry, i);
		}
	}

	/**
	 * Vector indices shift down after a removal, so every remaining entry's tabSlot is rewritten.
	 */
	public static final void removeAt(final int index) {
		if (GameStage.player.items == null) {
			return;
		}
		GameStage.player.items.removeElementAt(index);
		reindex();
	}

	/**
	 * Ids 0-1000 give 1, 1001-1800 give 3, 1801-2049 give 4, and 2050 and above give 2. A negative
	 * parse result gives -1. For example, "1500" gives 3.
	 */
	public static final int classifyType(final String itemId) {
		final int id = ArgUtil.parseInt(itemId, -1);
		if (id < 0) {
			return -1;
		}
		if (id < 1001) {
			return 1;
		}
		if (id >= 2050) {
			return 2;
		}
		if (id >= 1001 && id < 1801) {
			return 3;
		}
		if (id >= 1801 && id < 2050) {
			return 4;
		}
		return -1;
	}

	public static final String getTablePath(final String itemId) {
		switch (classifyType(itemId)) {
		case 1:
			return Constants.PATH_EQUIPMENT;
		case 2:
			return Constants.PATH_POTION;
		case 3:
			return Constants.PATH_ITEM;
		case 4:
			return Constants.PATH_ITEM_INFO;
		default:
			return "";
		}
	}

	/**
	 * The query's first row holds the column names and its second row the values for this id, so
	 * fewer than two rows means no item. Each name/value pair is passed to applyProperty.
	 */
	public static final ItemInfo loadItem(final String itemId) {
		if (itemId == null || "".equals(itemId)) {
			return null;
		}
		final Vector rows = ArgUtil.query(getTablePath(itemId),
				new String[][]{
						{
								"id", "", "=",
								itemId, "", "" }
				}, 1);
		if (rows == null || rows.size() < 2) {
			return null;
		}
		ItemInfo itemInfo = null;
		final int kind = classifyType(itemId);
		if (kind == 1) {
			itemInfo = new Equipment();
		} else if (kind == 2) {
			itemInfo = new Potion();
		} else if (kind == 3) {
			itemInfo = new Item();
		} else if (kind == 4) {
			itemInfo = new ItemInfo();
		}
		final String[] keys = (String[]) rows.elementAt(0);
		final String[] values = (String[]) rows.elementAt(1);
		for (int i = 0; i < values.length; ++i) {
			itemInfo.applyProperty(keys[i], values[i]);
		}
		return itemInfo;
	}

	/**
	 * The order is id, flag, count, then the item's own data. load reads them back in the same
	 * order and needs the id first to choose the subclass. Exceptions are printed and not
	 * rethrown.
	 */
	public final void save(final DataOutputStream out) {
		try {
			out.writeUTF(item.itemId);
			out.writeInt(flag);
			out.writeInt(count);
			item.save(out);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void load(final DataInputStream in) {
		try {
			final String itemId = in.readUTF();
			flag = in.readInt();
			count = in.readInt();
			final int kind = classifyType(itemId);
			if (kind == 1) {
				item = new Equipment();
			} else if (kind == 2) {
				item = new Potion();
			} else if (kind == 3) {
				item = new Item();
			} else if (kind == 4) {
				item = new ItemInfo();
			}
			item.load(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * tabSlot is taken before appending, so it equals the new element's index.
	 */
	public static final void add(final ShelfEntry shelfEntry) {
		shelfEntry.tabSlot = GameStage.player.items.size();
		GameStage.player.items.addElement(shelfEntry);
	}
}
