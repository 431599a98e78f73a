/*
 * Counts holders of a resource path; release deletes it from ItemCache once the count reaches zero
 * or below.
 */
package game;

public class RefCountedResource extends BitFlags {

	public String resourcePath;
	public int refCount;

	public final void acquire() {
		++this.refCount;
	}

	public final void release() {
		--this.refCount;
		if (this.refCount <= 0) {
			ItemCache.getInstance().delete(this.resourcePath);
		}

	}
}
