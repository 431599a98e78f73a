/*
 * Parses an animation resource into a MapData, then plays and draws it for one on-screen object.
 * load reads module rectangles, actions, frames with body and hit boxes, and per-frame part lists,
 * expands each action into display steps and can cache the result by name. A Sprite holds the
 * current action and step, advances them with nextFrame, and draws the current frame's parts from
 * the images named in the data. Hit tests build the target's body box from its current frame and
 * check it against the attacker's hit boxes, both shifted by posX and by posY minus offsetY.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	/**
	 * Parsed resource; when load cached it, the same instance can back several sprites.
	 */
	public MapData data;
	public int posX;
	public int posY;
	public int offsetY;
	/**
	 * One image per entry of data.names, at the same index; an entry stays null if its load
	 * failed.
	 */
	public Image[] images;
	public boolean active;
	/**
	 * Index of the action record in data.actions, not the action id stored in its slot 0.
	 */
	public short actionIndex;
	/**
	 * Index into the current action's display steps, not a global frame number.
	 */
	public short frameIndex = 0;
	/**
	 * Incremented each time nextFrame passes the last step; reset by setAction and setFrame.
	 */
	public short loopCount;
	/**
	 * Body box in world coordinates, filled by updateBodyBox from the current frame.
	 */
	public short bodyLeft;
	public short bodyTop;
	public short bodyRight;
	public short bodyBottom;

	/**
	 * Loads every image named by the data; a failed load is printed and leaves a null slot instead
	 * of aborting construction.
	 */
	public Sprite(MapData mapData) {
		active = true;
		data = mapData;
		images = new Image[data.names.length];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = ImageLoader.load(data.names[i], true);
			} catch (Exception exception) {
				System.out.println((new StringBuffer()).append("load image error:=/res/").append(data.names[i]).append(",").append(exception).toString());
				exception.printStackTrace();
			}
		}

	}

	/**
	 * Returns a cached MapData when one exists under resName, even if cacheData is false;
	 * otherwise parses the stream. Returns null for a null or empty name, a missing stream, a bad
	 * header or any read error, which is printed.
	 */
	public static final MapData load(String resName, boolean cacheData) {
		if (resName == null || "".equals(resName))
			return null;
		try {
			MapData cached;
			if ((cached = (MapData) ItemCache.getInstance().fetch(resName)) != null) {
				return cached;
			}
			MapData parsed = new MapData();

			InputStream rawStream;
			if ((rawStream = ResourceLoader.getInstance().openStream(3, resName)) == null) {
				return null;
			}

			DataInputStream in;
			int magic;
			// The first unsigned short must match a fixed value or the resource is rejected.
			if ((magic = (in = new DataInputStream(rawStream)).readUnsignedShort()) != 0x7E73) {
				throw new Exception("invalid acf file format\n");
			} else {
				// One byte after the header is read and ignored.
				in.readByte();

				// A length-prefixed, comma-separated list of image names, decoded with the
				// platform's default charset.
				byte[] nameBuf = new byte[in.readInt()];
				in.readFully(nameBuf);
				parsed.names = TextUtil.splitString(new String(nameBuf), ',');
				parsed.bounds = new Bounds();
				parsed.bounds.x = in.readShort();
				parsed.bounds.y = in.readShort();
				// The file stores right and bottom edges, so width and height are derived: x -10
				// and right 30 give width 40.
				parsed.bounds.width = in.readShort() - parsed.bounds.x;
				parsed.bounds.height = in.readShort() - parsed.bounds.y;
				parsed.moduleCount = in.readShort();
				// Each module takes five shorts; drawClipped uses slot 0 as the image index, 1 and
				// 2 as the region's top-left and 3 and 4 as its inclusive bottom-right.
				parsed.modules = new short[parsed.moduleCount * 5];
				for (int k = 0; k < parsed.moduleCount; k++) {
					parsed.modules[k * 5 + 0] = in.readShort();
					parsed.modules[k * 5 + 1] = in.readShort();
					parsed.modules[k * 5 + 2] = in.readShort();
					parsed.modules[k * 5 + 3] = in.readShort();
					parsed.modules[k * 5 + 4] = in.readShort();
				}
				parsed.actionCount = in.readShort();
				// Each action takes eight slots: five read from the file with the id in slot 0,
				// then slot 5 for whether any frame has a hit box, 6 for its frame count and 7 for
				// its step count.
				parsed.actions = new short[parsed.actionCount * 8];
				parsed.actionSteps = new short[parsed.actionCount][];

				// Seeds for a running minimum of slots 1 and 2 and a running maximum of slots 3
				// and 4 across all actions.
				parsed.tileWidth = 1000;
				parsed.tileHeight = 1000;
				parsed.columns = -1000;
				parsed.rows = -1000;
				parsed.frameCount = 0;
				for (int k = 0; k < parsed.actionCount; k++) {
					parsed.actions[k * 8 + 0] = in.readShort();
					parsed.actions[k * 8 + 1] = in.readShort();
					parsed.actions[k * 8 + 2] = in.readShort();
					parsed.actions[k * 8 + 3] = in.readShort();
					parsed.actions[k * 8 + 4] = in.readShort();

					if (parsed.tileWidth > parsed.actions[k * 8 + 1])
						parsed.tileWidth = parsed.actions[k * 8 + 1];
					if (parsed.tileHeight > parsed.actions[k * 8 + 2])
						parsed.tileHeight = parsed.actions[k * 8 + 2];
					if (parsed.columns < parsed.actions[k * 8 + 3])
						parsed.columns = parsed.actions[k * 8 + 3];
					if (parsed.rows < parsed.actions[k * 8 + 4])
						parsed.rows = parsed.actions[k * 8 + 4];

					// Frames are stored globally in action order, so the running total later sizes
					// the frames array.
					short frameCount = in.readShort();
					parsed.frameCount += frameCount;
					parsed.actions[k * 8 + 5] = 0;
					parsed.actions[k * 8 + 6] = frameCount;
					short stepCount = in.readShort();
					parsed.actions[k * 8 + 7] = stepCount;
					// Two shorts per step; the expansion below fills one step per unit of each
					// frame's slot 9, so the step count read here is expected to equal that sum.
					parsed.actionSteps[k] = new short[stepCount * 2];
				}
				parsed.frames = new short[parsed.frameCount][];
				for (int frameNo = 0; frameNo < parsed.frameCount; frameNo++) {
					short width = in.readShort();
					short height = in.readShort();
					short boxLeft = in.readShort();
					short boxTop = in.readShort();
					short boxRight = in.readShort();
					short boxBottom = in.readShort();
					short hitBoxFlag;
					short hitBoxCount;
					// Frame layout: 0-1 canvas size, 2-5 body box, 6 hit-box flag, 7 hit-box
					// count, 8 a byte kept as read, 9 how many steps the frame is shown, then four
					// shorts per hit box.
					if ((hitBoxFlag = (short) in.readByte()) == 1) {
						hitBoxCount = (short) in.readByte();
						parsed.frames[frameNo] = new short[10 + hitBoxCount * 4];
					} else {
						hitBoxCount = 0;
						parsed.frames[frameNo] = new short[10];
					}
					parsed.frames[frameNo][0] = width;
					parsed.frames[frameNo][1] = height;
					parsed.frames[frameNo][2] = boxLeft;
					parsed.frames[frameNo][3] = boxTop;
					parsed.frames[frameNo][4] = boxRight;
					parsed.frames[frameNo][5] = boxBottom;
					parsed.frames[frameNo][6] = hitBoxFlag;
					parsed.frames[frameNo][7] = hitBoxCount;
					parsed.frames[frameNo][8] = (short) in.readByte();
					parsed.frames[frameNo][9] = (short) in.readByte();

					if (hitBoxFlag == 1) {
						for (int j = 0; j < hitBoxCount; j++) {
							parsed.frames[frameNo][10 + j * 4] = in.readShort();
							parsed.frames[frameNo][10 + j * 4 + 1] = in.readShort();
							parsed.frames[frameNo][10 + j * 4 + 2] = in.readShort();
							parsed.frames[frameNo][10 + j * 4 + 3] = in.readShort();
							// keep the smaller x of the box first
							if (parsed.frames[frameNo][10 + j * 4] > parsed.frames[frameNo][10 + j * 4 + 2]) {
								short t = parsed.frames[frameNo][10 + j * 4];
								parsed.frames[frameNo][10 + j * 4] = parsed.frames[frameNo][10 + j * 4 + 2];
								parsed.frames[frameNo][10 + j * 4 + 2] = t;
							}
						}
					}

				}
				// expand each action into (frame in action, global frame) pairs, one per display step
				short frameIdx = 0;
				for (int actionNo = 0; actionNo < parsed.actionCount; actionNo++) {
					short stepNo = 0;
					int hasHitBox = 0;
					short frameCount = parsed.actions[actionNo * 8 + 6];
					for (short frameNo = 0; frameNo < frameCount; frameNo++) {
						// Marks the action when any of its frames has a hit box; the collision
						// tests skip unmarked actions.
						if (frameIdx >= 0 && parsed.frames[frameIdx][6] == 1)
							hasHitBox = 1;
						// A frame whose slot 9 is 3 fills three steps, so an action with frames
						// shown 3 and 2 times starting at global frame g gives
						// (0,g),(0,g),(0,g),(1,g+1),(1,g+1).
						for (short t = 0; t < parsed.frames[frameIdx][9]; t++) {
							parsed.actionSteps[actionNo][stepNo * 2 + 0] = frameNo;
							parsed.actionSteps[actionNo][stepNo * 2 + 1] = frameIdx;
							stepNo++;
						}

						frameIdx++;
					}

					parsed.actions[actionNo * 8 + 5] = (short) hasHitBox;
				}

				// Each frame's part list has four shorts per part: x offset, y offset, module
				// index and transform.
				parsed.frameParts = new short[parsed.frameCount][];
				for (int k = 0; k < parsed.frameCount; k++) {
					short partCount = in.readShort();
					parsed.frameParts[k] = new short[partCount * 4];
					for (int j = 0; j < partCount; j++) {
						parsed.frameParts[k][j * 4 + 0] = in.readShort();
						parsed.frameParts[k][j * 4 + 1] = in.readShort();
						parsed.frameParts[k][j * 4 + 2] = in.readShort();
						parsed.frameParts[k][j * 4 + 3] = in.readShort();
					}

				}
				rawStream.close();

				// Caching only happens on request, though the lookup above serves any copy cached
				// earlier.
				if (cacheData)
					ItemCache.getInstance().store(resName, parsed);
				return parsed;
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the action whose id matches and rewinds to its first step; if none matches it falls
	 * back to action index 0 and returns false. loopCount is reset in both cases.
	 */
	public final boolean setAction(int actionId) {
		loopCount = 0;
		for (short idx = 0; idx < data.actions.length / 8; idx = (short) (idx + 1)) {
			if (data.actions[idx * 8 + 0] == actionId) {
				if (actionIndex != idx)
					actionIndex = idx;
				frameIndex = 0;
				return true;
			}
		}

		actionIndex = 0;
		frameIndex = 0;
		return false;
	}

	public final int getActionId() {
		return data.actions[actionIndex * 8 + 0];
	}

	/**
	 * Counts display steps, not distinct frames, since each frame repeats per its duration.
	 */
	public final short getFrameCount() {
		return (short) (data.actionSteps[actionIndex].length / 2);
	}

	/**
	 * Returns -1 when no action has that id.
	 */
	public final short getFrameCountOf(int actionId) {
		for (short i = 0; i < data.actions.length / 8; i = (short) (i + 1)) {
			if (data.actions[i * 8 + 0] == actionId) {
				return (short) (data.actionSteps[i].length / 2);
			}
		}

		return -1;
	}

	/**
	 * Maps the current step to its global frame index.
	 */
	public final short getCurrentFrame() {
		return data.actionSteps[actionIndex][frameIndex * 2 + 1];
	}

	public final int getOffsetY() {
		return getActionOffsetY();
	}

	/**
	 * Takes a step index with no range check, so it must stay below getFrameCount.
	 */
	public final void setFrame(int frameIdx) {
		loopCount = 0;
		frameIndex = (short) frameIdx;
	}

	/**
	 * Wraps to step 0 after the last one: with 5 steps, index 4 bumps loopCount and becomes 0.
	 */
	public final void nextFrame() {
		if (frameIndex == getFrameCount() - 1)
			loopCount = (short) (loopCount + 1);
		frameIndex = (short) ((frameIndex + 1) % getFrameCount());
	}

	/**
	 * True only on the first step of a frame that has hit boxes, so a frame shown over several
	 * steps deals one hit.
	 */
	public final boolean canHit() {
		short frame = getCurrentFrame();

		if (frame < 0)
			return false;

		// a frame shown for several steps only hits on its first step
		if (frameIndex > 0 && data.frames[frame][9] > 1 && data.actionSteps[actionIndex][frameIndex * 2 + 1] == data.actionSteps[actionIndex][(frameIndex - 1) * 2 + 1]) {

			return false;
		}
		if (data.frames[frame][6] == 1) {

			return true;
		}

		return false;
	}

	/**
	 * Inclusive edge test: boxes that only share an edge count as overlapping.
	 */
	private final boolean isOverlapping(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		if (bottom2 < top1 || top2 > bottom1)
			return false;
		if (right2 < left1 || left2 > right1) {
			return false;
		}
		return true;
	}

	/**
	 * Left and right are cleared first, so a negative frame leaves a zero-width box while top and
	 * bottom keep their old values.
	 */
	public final void updateBodyBox() {
		bodyLeft = 0;
		bodyRight = 0;

		short frame = getCurrentFrame();
		if (frame < 0)
			return;

		bodyLeft = (short) (posX + data.frames[frame][2]);
		bodyRight = (short) (posX + data.frames[frame][4]);
		// Vertical values subtract offsetY, the same shift used for drawing and for hit boxes.
		bodyTop = (short) ((posY - offsetY) + data.frames[frame][3]);
		bodyBottom = (short) ((posY - offsetY) + data.frames[frame][5]);
	}

	/**
	 * Tests each hit box of the frame, shifted to this sprite's position, against the target box;
	 * actionIdx does not affect the result.
	 */
	private final boolean checkHitBoxes(short actionIdx, short frameIdx, int targetLeft, int targetTop, int targetRight, int targetBottom) {
		if (frameIdx < 0)
			return false;
		if (data.frames[frameIdx][6] != 1)
			return false;
		for (int i = 0; i < data.frames[frameIdx][7]; i++) {
			int left = posX + data.frames[frameIdx][10 + 4 * i];
			int right = posX + data.frames[frameIdx][10 + 4 * i + 2];
			if (isOverlapping(left, posY - offsetY + data.frames[frameIdx][10 + 4 * i + 1], right, posY - offsetY + data.frames[frameIdx][10 + 4 * i + 3], targetLeft, targetTop, targetRight, targetBottom)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests every attacker action whose id has the same parity as its current action's id and
	 * whose hit-box mark is set, walking its step entries up to its frame count, not only the
	 * current frame. The target's body box is refreshed first from its current frame.
	 */
	public final boolean collidesWith(Sprite attacker, Sprite target) {
		if (attacker != null && !attacker.active || target != null && !target.active) {
			return false;
		}
		target.updateBodyBox();

		// Id parity splits actions into two groups; only actions in the current action's group are
		// tested.
		int ownerType = attacker.data.actions[attacker.actionIndex * 8 + 0] % 2;

		for (short actionNo = 0; actionNo < attacker.data.actions.length / 8; actionNo = (short) (actionNo + 1)) {
			if (attacker.data.actions[actionNo * 8 + 0] % 2 == ownerType && attacker.data.actions[actionNo * 8 + 5] == 1) {
				for (short layerNo = 0; layerNo < attacker.data.actions[actionNo * 8 + 6]; layerNo = (short) (layerNo + 1)) {
					short frameIdx = data.actionSteps[actionNo][layerNo * 2 + 1];
					if (attacker.data.frames[frameIdx][6] == 1) {
						if (attacker.checkHitBoxes(actionNo, frameIdx, target.bodyLeft, target.bodyTop, target.bodyRight, target.bodyBottom)) {
							return true;
						}
					}
				}

			}
		}

		return false;
	}

	/**
	 * Same test as collidesWith for the single action index given; returns false when its id
	 * parity differs from the current action's or it has no hit-box mark.
	 */
	public final boolean collidesWithAction(Sprite attacker, short actionNo, Sprite target) {
		if (attacker != null && !attacker.active || target != null && !target.active) {
			return false;
		}
		target.updateBodyBox();
		int ownerType = attacker.data.actions[attacker.actionIndex * 8 + 0] % 2;
		if (attacker.data.actions[actionNo * 8 + 0] % 2 != ownerType) {
			return false;
		}
		if (attacker.data.actions[actionNo * 8 + 5] != 1)
			return false;
		for (short layerNo = 0; layerNo < attacker.data.actions[actionNo * 8 + 6]; layerNo = (short) (layerNo + 1)) {
			short frameIdx = data.actionSteps[actionNo][layerNo * 2 + 1];
			if (attacker.data.frames[frameIdx][6] == 1) {
				if (attacker.checkHitBoxes(actionNo, frameIdx, target.bodyLeft, target.bodyTop, target.bodyRight, target.bodyBottom)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Tests only the current frame, and only on a step where canHit allows a hit.
	 */
	public final boolean attacksTarget(Sprite attacker, Sprite target) {
		if (!attacker.active || !target.active)
			return false;
		if (!attacker.canHit())
			return false;
		target.updateBodyBox();
		short frame = attacker.getCurrentFrame();
		return attacker.checkHitBoxes(attacker.actionIndex, frame, target.bodyLeft, target.bodyTop, target.bodyRight, target.bodyBottom);
	}

	/**
	 * Negated slot 2 of the current action record.
	 */
	public final int getActionOffsetY() {
		return -data.actions[actionIndex * 8 + 2];
	}

	/**
	 * Same as getActionOffsetY but always from the first action record.
	 */
	public final int getFirstActionOffsetY() {
		return -data.actions[2];
	}

	/**
	 * Distance between slots 1 and 3 of the first action record.
	 */
	public final int getHeight() {
		return Math.abs(data.actions[1] - data.actions[3]);
	}

	/**
	 * Draws the current frame with its canvas centred on posX and its bottom at posY minus
	 * offsetY, less the x and y shift: a 40 by 60 canvas at posX 100, posY 200, offsetY 0 and
	 * shift 0 starts at (80, 140). With clip set, a part is drawn only if its bottom edge is at or
	 * above clipBound when clipBottom is true, or at or below it otherwise.
	 */
	public final void drawClipped(Graphics g, int x, int y, boolean clip, boolean clipBottom, int clipBound) {
		if (g == null) {
			throw new NullPointerException();
		}
		if (!active) {
			return;
		}

		short frameIdx;
		if ((frameIdx = getCurrentFrame()) < 0)
			return;
		short canvasW = data.frames[frameIdx][0];
		short canvasH = data.frames[frameIdx][1];
		int drawX = posX - canvasW / 2;
		int drawY = (posY - offsetY) - canvasH;
		drawX -= x;
		drawY -= y;
		for (int i = 0; i < data.frameParts[frameIdx].length / 4; i++) {

			// Module regions are inclusive, hence the +1: left 0 and right 15 give 16 pixels.
			int w = (data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 3] - data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 1]) + 1;
			int h = (data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 4] - data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 2]) + 1;
			int finalY = drawY + data.frameParts[frameIdx][i * 4 + 1];

			// transforms 4 and up rotate the region, so width and height swap
			if (data.frameParts[frameIdx][i * 4 + 3] >= 4) {
				int tmp = w;
				w = h;
				h = tmp;
			}

			try {
				if (clip == false || (clipBottom ? finalY + h <= clipBound : finalY + h >= clipBound)) {

					// The sizes are swapped back, so the region is passed in source orientation
					// while the clip test above used the rotated size.
					int drawW = w;
					int drawH = h;
					if (data.frameParts[frameIdx][i * 4 + 3] >= 4) {
						drawW = h;
						drawH = w;
					}

					// An exception from drawing one part is printed and the remaining parts still
					// draw.
					if (images != null)
						GameCanvas.drawImageRegion(g, images[data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 0]], 
								data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 1], data.modules[data.frameParts[frameIdx][i * 4 + 2] * 5 + 2], drawW, drawH, data.frameParts[frameIdx][i * 4 + 3],
								drawX + data.frameParts[frameIdx][i * 4 + 0], finalY, 0);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	/**
	 * Draws the whole frame without clipping.
	 */
	public final void drawAt(Graphics g, int x, int y) {
		drawClipped(g, x, y, false, false, 0);
	}
}
