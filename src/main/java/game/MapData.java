package game;

/**
 * Holds the tile, frame and action tables of a map; as a RefCountedResource it can be shared
 * through ItemCache.
 */
public final class MapData extends RefCountedResource {
	// Fields
	public short moduleCount;
	public short actionCount;
	public short columns;
	public short rows;
	public short[][] actionSteps;
	public short[][] frames;
	public short[][] frameParts;
	public short[] actions;
	public short[] modules;
	public short frameCount;
	public short tileWidth;
	public short tileHeight;
	public Bounds bounds;
	public String[] names;
}
