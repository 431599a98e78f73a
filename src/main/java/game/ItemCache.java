package game;

import java.util.Hashtable;

public final class ItemCache {
	// Singleton parts
	private static ItemCache instance = null;
	private ItemCache() {
		this.items = new Hashtable();
	}
	public static final ItemCache getInstance() {
		if (instance == null)
			instance = new ItemCache();

		return instance;
	}

	// Methods
	public final void store(String key, RefCountedResource item) {
		if (key == null || "".equals(key))
			return;

		item.acquire();
		this.items.put(key, item);
	}

	public final RefCountedResource fetch(String key) {
		if (key == null || "".equals(key))
			return null;

		try {
			RefCountedResource item = (RefCountedResource)this.items.get(key);
			if (item != null) {
				item.acquire();
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}

	public final Object take(String key) {
		if (key == null || "".equals(key))
			return null;

		try {
			RefCountedResource item = (RefCountedResource)this.items.get(key);
			if (item == null) return null;
			
			item.release();
			if (item.refCount <= 0)
				this.items.remove(key);

			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}

	public final Object delete(String key) {
		if (key == null || "".equals(key)) {
			return null;
		}

		return this.items.remove(key);
	}

	// Fields
	private Hashtable items;
}
