package game;

public final class MapData extends RefCountedResource {
	// Fields
	public short width;
	public short height;
	public short columns;
	public short rows;
	public short[][] layerA;
	public short[][] layerB;
	public short[][] layerC;
	public short[] flags3;
	public short[] indexes;
	public short layerCount;
	public short tileWidth;
	public short tileHeight;
	public Bounds sprite;
	public String[] names;
}
