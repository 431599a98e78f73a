/*
 * Plain mutable rectangle: an x and y position plus a width and height, all public ints.
 */
package game;

public final class Bounds {
	public int x; 
	public int y; 
	public int width; 
	public int height;
}
