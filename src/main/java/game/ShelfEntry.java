package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ShelfEntry {
	public ItemInfo item;
	public int flag;
	public int usage;
	public int tabSlot;

	public ShelfEntry() {
		usage = flag = 1;
	}

	public ShelfEntry(final ItemInfo item) {
		usage = flag = 1;
		this.item = item;
	}

	public static final boolean isLowId(final int n) {
		return n < 1001;
	}

	public static final ShelfEntry findPreferredByName(final String s) {
		ShelfEntry shelfEntry = null;
		for (int i = 0; i < GameStage.world.items.size(); ++i) {
			final ShelfEntry shelfEntry2 = (ShelfEntry) GameStage.world.items
					.elementAt(i);
			if (shelfEntry2.item.itemId.equals(s)) {
				shelfEntry2.tabSlot = i;
				if (shelfEntry2.usage == 1) {
					shelfEntry = shelfEntry2;
					break;
				}
				if (shelfEntry == null) {
					shelfEntry = shelfEntry2;
				} else if (shelfEntry.usage > shelfEntry2.usage) {
					shelfEntry = shelfEntry2;
				}
			}
		}
		return shelfEntry;
	}

	public static final ShelfEntry findById(final int n) {
		for (int i = 0; i < GameStage.world.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.world.items
					.elementAt(i);
			if (shelfEntry.item.type == n) {
				shelfEntry.tabSlot = i;
				return shelfEntry;
			}
		}
		return null;
	}

	public static final ShelfEntry findByName(final String s) {
		for (int i = 0; i < GameStage.world.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.world.items
					.elementAt(i);
			if (shelfEntry.item.itemId.equals(s)) {
				shelfEntry.tabSlot = i;
				return shelfEntry;
			}
		}
		return null;
	}

	public static final ShelfEntry findCurrent() {
		for (int i = 0; i < GameStage.world.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.world.items
					.elementAt(i);
			if (shelfEntry.item.subType == 1) {
				shelfEntry.tabSlot = i;
				return shelfEntry;
			}
		}
		return null;
	}

	public static final void adjustUsage(final ShelfEntry shelfEntry,
			final int n) {
		if (shelfEntry == null || shelfEntry.tabSlot >= GameStage.world.items.size()) {
			return;
		}
		shelfEntry.usage += n;
		if (shelfEntry.usage < 0) {
			shelfEntry.usage = 0;
		}
		if (shelfEntry.usage == 0) {
			removeAt(shelfEntry.tabSlot);
		} else {
			GameStage.world.items.setElementAt(shelfEntry, shelfEntry.tabSlot);
		}
	}

	public static final void reindex() {
		for (int i = 0; i < GameStage.world.items.size(); ++i) {
			final ShelfEntry shelfEntry = (ShelfEntry) GameStage.world.items
					.elementAt(i);
			shelfEntry.tabSlot = i;
			GameStage.world.items.setElementAt(shelfEntry, i);
		}
	}

	public static final void removeAt(final int n) {
		if (GameStage.world.items == null) {
			return;
		}
		GameStage.world.items.removeElementAt(n);
		reindex();
	}

	public static final int classifyType(final String s) {
		final int parseIntOrDefault = ArgUtil.parseInt(s, -1);
		if (parseIntOrDefault < 0) {
			return -1;
		}
		if (parseIntOrDefault < 1001) {
			return 1;
		}
		if (parseIntOrDefault >= 2050) {
			return 2;
		}
		if (parseIntOrDefault >= 1001 && parseIntOrDefault < 1801) {
			return 3;
		}
		if (parseIntOrDefault >= 1801 && parseIntOrDefault < 2050) {
			return 4;
		}
		return -1;
	}

	public static final String getTypeKey(final String s) {
		switch (classifyType(s)) {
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

	public static final ItemInfo loadItem(final String s) {
		if (s == null || "".equals(s)) {
			return null;
		}
		final Vector queryRecords = ArgUtil.query(getTypeKey(s),
				new String[][]{
						{
								"id", "", "=",
								new StringBuffer().append(s).append("")
										.toString(), "", "" }
				}, 1);
		if (queryRecords == null || queryRecords.size() < 2) {
			return null;
		}
		ItemInfo itemInfo = null;
		final int classifyType = classifyType(s);
		if (classifyType == 1) {
			itemInfo = new Equipment();
		} else if (classifyType == 2) {
			itemInfo = new Potion();
		} else if (classifyType == 3) {
			itemInfo = new Item();
		} else if (classifyType == 4) {
			itemInfo = new ItemInfo();
		}
		final String[] array = (String[]) queryRecords.elementAt(0);
		final String[] array2 = (String[]) queryRecords.elementAt(1);
		for (int i = 0; i < array2.length; ++i) {
			itemInfo.applyProperty(array[i], array2[i]);
		}
		return itemInfo;
	}

	public final void save(final DataOutputStream dataOutputStream) {
		try {
			dataOutputStream.writeUTF(item.itemId);
			dataOutputStream.writeInt(flag);
			dataOutputStream.writeInt(usage);
			item.save(dataOutputStream);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void load(final DataInputStream dataInputStream) {
		try {
			final String utf = dataInputStream.readUTF();
			flag = dataInputStream.readInt();
			usage = dataInputStream.readInt();
			final int classifyType = classifyType(utf);
			if (classifyType == 1) {
				item = new Equipment();
			} else if (classifyType == 2) {
				item = new Potion();
			} else if (classifyType == 3) {
				item = new Item();
			} else if (classifyType == 4) {
				item = new ItemInfo();
			}
			item.load(dataInputStream);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final void add(final ShelfEntry shelfEntry) {
		shelfEntry.tabSlot = GameStage.world.items.size();
		GameStage.world.items.addElement(shelfEntry);
	}
}
