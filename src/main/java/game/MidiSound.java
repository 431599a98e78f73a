/*
 * Holds MIDI bytes and their MIME type as a reference-counted resource.
 */
package game;

public final class MidiSound extends RefCountedResource {
	public String mimeType = "audio/midi";
	public byte[] data;
}
