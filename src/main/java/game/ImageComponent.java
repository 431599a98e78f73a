/*
 * Reference-counted resource that holds one MIDP Image in a public field.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageComponent extends RefCountedResource {
	public Image icon;
}
