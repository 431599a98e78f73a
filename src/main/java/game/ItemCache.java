/*
 * Keeps shared RefCountedResource objects in a Hashtable by string key and counts their users:
 * store and fetch call acquire, take calls release and drops the entry once refCount falls to zero
 * or below, and delete removes the entry outright. Null or empty keys are ignored by every method.
 */
package game;

import java.util.Hashtable;

public final class ItemCache {
	// Singleton parts
	private static ItemCache instance = null;
	private ItemCache() {
		this.resources = new Hashtable();
	}
	public static final ItemCache getInstance() {
		if (instance == null)
			instance = new ItemCache();

		return instance;
	}

	// Methods
	public final void store(String key, RefCountedResource resource) {
		if (key == null || "".equals(key))
			return;

		resource.acquire();
		// An existing entry under the same key is replaced.
		this.resources.put(key, resource);
	}

	public final RefCountedResource fetch(String key) {
		if (key == null || "".equals(key))
			return null;

		try {
			RefCountedResource resource = (RefCountedResource)this.resources.get(key);
			if (resource != null) {
				resource.acquire();
			}
			return resource;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}

	public final Object take(String key) {
		if (key == null || "".equals(key))
			return null;

		try {
			RefCountedResource resource = (RefCountedResource)this.resources.get(key);
			if (resource == null) return null;
			
			resource.release();
			if (resource.refCount <= 0)
				this.resources.remove(key);

			return resource;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}

	public final Object delete(String key) {
		if (key == null || "".equals(key)) {
			return null;
		}

		// Removes the entry without calling release, so its refCount is left unchanged.
		return this.resources.remove(key);
	}

	// Fields
	private Hashtable resources;
}
