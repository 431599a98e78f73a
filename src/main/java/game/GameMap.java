/*
 * Builds a playable map from one binary blob and then drives it frame by frame. loadMap reads the
 * header, a one-bit-per-tile passability grid, tile sheet and property strings, then object layers
 * (loadObjects) and tile layers (loadTileLayer). It cuts tile images, runs the map script's onInit
 * and starts music. update moves the camera (with shake and slow motion) and rebuilds a y-sorted
 * visibleObjects list that paint draws, while timers reach the script through onEvent. Tile size,
 * grid bounds, passableGrid and tileImages are static, so checkRect reads whichever map loaded
 * last, and box values must be loaded before loadMap for opened boxes to be honoured.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap extends RefCountedResource {
	/**
	 * Cursor into the map byte array, shared by every read helper and advanced as bytes are
	 * consumed; loadMap starts it at 5.
	 */
	private int readIndex;
	/**
	 * Length of the map data being parsed, the bound checked by isOutOfData.
	 */
	private int dataLength;
	/**
	 * Camera origin for the current frame, shake offset included; paint and the parallax helpers
	 * read it.
	 */
	private int cameraX;
	private int cameraY;
	/**
	 * Set by loadMap and cleared by paint once the script's onShow call has been queued, so onShow
	 * runs once per load.
	 */
	private boolean needOnShow = true;
	public boolean initialized = false;
	public int mapId = 0;
	public String mapName;
	public boolean alive = true;
	/**
	 * Number of recorded box values; slots at or past this index may be null or empty.
	 */
	public int boxCount;
	public String[] boxValues = new String[10];
	/**
	 * Scratch copies of the timer being examined in onEvent, overwritten for each timer on every
	 * tick.
	 */
	public long timerStartMillis;
	public int timerInterval;
	public int timerLoops;
	public int timerRuns;
	public int timerEventType;
	/**
	 * Tile-grid size from the map header; checkRect treats column or row indexes at or past these
	 * as outside the map.
	 */
	private static int mapCols = 0;
	private static int mapRows = 0;
	private static final int LAYER_MODE_SPRITE = 3;
	private static final int LAYER_MODE_OBJECT = 2;
	public static int mapWidth = 0;
	public static int mapHeight = 0;
	/**
	 * Pixel top and bottom of the tile area, taken from the most recently loaded tile layer.
	 */
	public static int layerTopOffset = 0;
	public static int layerTotalHeight = 0;
	public static int tileWidth = 0;
	public static int tileHeight = 0;
	/**
	 * Indexed [row][col]; true marks a tile checkRect lets through.
	 */
	public static boolean[][] passableGrid;
	/**
	 * Tile images indexed by the compact ids that loadTileImages writes into the tile layers.
	 */
	public static Image[] tileImages;
	public boolean autoScroll = true;
	public String scriptName;
	public String musicName;
	public ScriptRunner script;
	public String[] mapProperties;
	/**
	 * Object layers only, in file order, with the mode-5 property layer added last.
	 */
	public Vector layers = new Vector();
	/**
	 * Paint order: tile layers (recognised by toString "bg") mixed with object layers, in file
	 * order.
	 */
	public Vector drawables = new Vector();
	/**
	 * One ScriptEntry per tile sheet: text is the image path, count the first tile id in that
	 * sheet; emptied after loadTileImages.
	 */
	public Vector tileSetInfos = new Vector();
	public Vector timers = new Vector();
	/**
	 * Rebuilt on every update and kept ordered by y, so objects lower on screen paint later.
	 */
	public Vector visibleObjects = new Vector();
	/**
	 * True while update rebuilds visibleObjects; paint skips object drawing while it is set.
	 */
	public boolean collecting;
	/**
	 * Node whose one-shot animation is running; update clears it and sends event 8 when it
	 * finishes.
	 */
	public SpriteNode cartoon;
	/**
	 * Toggle entries, each removed by update once its enabled flag is set.
	 */
	public Vector effects = new Vector();
	private boolean flashing;
	private int flashCount;
	private int flashStep = 0;
	private int flashColorA;
	private int flashColorB;
	private boolean slowMotion;
	private int slowMotionRepeats = 3;
	private int slowMotionStep = 0;
	private int slowMotionInterval = 0;
	public boolean shakeActive;
	public int shakeOffsetX;
	public int shakeOffsetY;
	public int shakePhase;
	public int shakeDuration;
	public int shakeAmplitude = 3;

	/**
	 * Advances timed effects, sets the camera, updates every drawable and rebuilds the
	 * depth-sorted visible list for paint.
	 */
	public void update(int x, int y, int viewWidth, int viewHeight) {
		// The first step of each interval resumes objects and the rest pause them; the old step
		// value is tested. With interval 3 and repeats 2, steps 0 and 3 resume and 1, 2, 4, 5
		// pause; after step 5 the counter is 6, 6/3 = 2 ends the effect, and everything is
		// resumed.
		if (this.slowMotion) {
			if (this.slowMotionStep++ % this.slowMotionInterval == 0) {
				this.resume();
			} else {
				this.pause();
			}

			if (this.slowMotionStep / this.slowMotionInterval >= this.slowMotionRepeats) {
				this.slowMotion = false;
				this.resume();
			}
		}

		// Only the y offset ever changes during a shake; startShake sets the x offset to 0.
		if (this.shakeActive) {
			this.updateShake();
			x += this.shakeOffsetX;
			y += this.shakeOffsetY;
		}

		this.cameraX = x;
		this.cameraY = y;
		// A cartoon ends once its frame is gone or has looped at least once; a missing frame
		// counts as finished.
		if (this.cartoon != null && (this.cartoon.frame == null || this.cartoon.frame.loopCount > 0)) {
			this.cartoon = null;
			this.sendCartoonDone();
		}

		// Iterates backwards so removing an element does not skip the one after it.
		for (int i = this.effects.size() - 1; i >= 0; --i) {
			if (((Toggle) this.effects.elementAt(i)).enabled) {
				this.effects.removeElementAt(i);
			}
		}

		// Tile layers are scrolled with the raw camera; object layers get parallax-adjusted
		// origins from layerX and layerY.
		for (int i = 0; i < this.drawables.size(); ++i) {
			if (this.drawables.elementAt(i).toString().equals("bg")) {
				((TileMap) this.drawables.elementAt(i)).setViewport(this.cameraX, this.cameraY, viewWidth,
						viewHeight);
			} else {
				ObjectLayer layer;
				(layer = (ObjectLayer) this.drawables.elementAt(i)).update(this.layerX(layer), this.layerY(layer),
						viewWidth, viewHeight);
			}
		}

		this.collecting = true;
		this.visibleObjects.removeAllElements();
		// Objects of the mode-2 layer are culled by a box centred on x and ending footHeight above
		// y. For x=100, width=20, y=200, height=40, footHeight=8 the box is (90, 152, 20, 40).
		Vector objects = this.getVisibleInLayer(LAYER_MODE_OBJECT);

		MapObject object;
		for (int i = 0; objects != null && i < objects.size(); ++i) {
			if (ArgUtil.intersects(
					(object = (MapObject) objects.elementAt(i)).getX() - object.getWidth() / 2,
					object.getY() - object.getHeight() - object.getFootHeight(), object.getWidth(), object.getHeight(),
					this.cameraX, this.cameraY, viewWidth, viewHeight)) {
				this.visibleObjects.addElement(object);
			}
		}

		this.collecting = false;
		// Visible sprites are merged in by y through the binary insert, after the mode-2 objects.
		Vector sprites = this.getVisibleSprites();

		for (int i = 0; sprites != null && i < sprites.size(); ++i) {
			this.insertVisibleSorted((MapObject) sprites.elementAt(i));
		}

	}

	// binary search on y so the visible objects stay ordered by depth
	public void insertVisibleSorted(MapObject object) {
		// After the search, mid is the last index probed and current the element there, or null if
		// the list was empty.
		int low = 0;
		int high = this.visibleObjects.size() - 1;
		int mid = 0;
		MapObject current = null;
		int y = object.getY();
		int currentY = 0;

		while (low <= high) {
			mid = (low + high) / 2;
			currentY = (current = (MapObject) this.visibleObjects.elementAt(mid)).getY();
			if (y == currentY) {
				break;
			}

			if (y > currentY) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}

		// Empty list: mid is 0, so the object becomes the only element.
		if (current == null) {
			this.visibleObjects.insertElementAt(object, mid);
		} else if (y <= currentY) {
			this.visibleObjects.insertElementAt(object, mid);
		} else if (mid == this.visibleObjects.size() - 1) {
			this.visibleObjects.addElement(object);
		} else {
			this.visibleObjects.insertElementAt(object, mid + 1);
		}
	}

	/**
	 * Id 1 always means the player. Other ids are searched from the last layer to the first,
	 * returning the first match even if it is flagged removed; null when none matches.
	 */
	public MapObject getObjectById(int id) {
		if (id == 1) {
			return GameStage.player;
		} else {
			for (int i = this.layers.size() - 1; i >= 0; --i) {
				ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

				for (int j = 0; j < layer.objects.size(); ++j) {
					MapObject object;
					if ((object = (MapObject) layer.objects.elementAt(j)).objMapId == id) {
						return object;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Same search as getObjectById; with addVisible set, the match is also added once to its
	 * layer's visible list.
	 */
	public MapObject getObjectByIdCached(int id, boolean addVisible) {
		if (id == 1) {
			return GameStage.player;
		} else {
			for (int i = this.layers.size() - 1; i >= 0; --i) {
				ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

				for (int j = 0; j < layer.objects.size(); ++j) {
					MapObject object;
					if ((object = (MapObject) layer.objects.elementAt(j)).objMapId == id) {
						if (addVisible && layer.visibleObjects.indexOf(object) < 0) {
							layer.visibleObjects.addElement(object);
						}

						return object;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Checks the player's name first; name must be non-null, and each layer object's name is
	 * compared with equals.
	 */
	public MapObject getObjectByName(String name) {
		if (name.equals(GameStage.player.name)) {
			return GameStage.player;
		} else {
			for (int i = this.layers.size() - 1; i >= 0; --i) {
				ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

				for (int j = 0; j < layer.objects.size(); ++j) {
					MapObject object;
					if ((object = (MapObject) layer.objects.elementAt(j)).name.equals(name)) {
						return object;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Only flags the first matching object; it stays in its layer's list and getObjectCount stops
	 * counting it.
	 */
	public void markObjectDeleted(int id) {
		for (int i = this.layers.size() - 1; i >= 0; --i) {
			ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

			for (int j = 0; j < layer.objects.size(); ++j) {
				MapObject object;
				if ((object = (MapObject) layer.objects.elementAt(j)).objMapId == id) {
					object.removed = true;
					return;
				}
			}
		}

	}

	public int getSceneType() {
		return 1;
	}

	/**
	 * Sets flag 8192 and registers with the EventBus so onEvent gets code-8192 ticks. The timer's
	 * state is kept as string params under the keys onEvent reads back.
	 */
	public void addTimer(int eventType, int delay, int loops) {
		this.addFlag(8192);
		EventBus.addListener(this);
		ParamMap timer;
		(timer = new ParamMap()).code = 8192;
		timer.setParam("start", "" + System.currentTimeMillis());
		timer.setParam("daley", "" + delay);
		timer.setParam("whileNum", "" + loops);
		timer.setParam("runNum", "0");
		timer.setParam("eventType", "" + eventType);
		this.timers.addElement(timer);
	}

	public void removeTimer(ParamMap timer) {
		this.timers.removeElement(timer);
	}

	/**
	 * Timers fire only while a script is loaded.
	 */
	public void onEvent(ParamMap event) {
		if (this.script != null) {
			if (event.code == 8192) {
				// Backwards, so removeTimer inside the loop does not skip an entry.
				for (int i = this.timers.size() - 1; i >= 0; --i) {
					ParamMap timer = (ParamMap) this.timers.elementAt(i);
					this.timerStartMillis = ArgUtil.parseLong(timer.getParam("start"), 0L);
					this.timerInterval = ArgUtil.parseInt(timer.getParam("daley"), 1000);
					this.timerLoops = ArgUtil.parseInt(timer.getParam("whileNum"), 1);
					this.timerRuns = ArgUtil.parseInt(timer.getParam("runNum"), 0);
					// Fires when whole elapsed intervals exceed the recorded runs; unparsable
					// params fall back to 0 start, 1000 ms, 1 loop, 0 runs.
					if ((int) ((System.currentTimeMillis() - this.timerStartMillis) / this.timerInterval)
							> this.timerRuns) {
						this.timerEventType = ArgUtil.parseInt(timer.getParam("eventType"), 0);
						Vector args;
						(args = new Vector()).addElement("" + this.timerEventType);
						this.script.enqueueCall("onTime", args);
						// Runs jump to the full elapsed count, so missed periods collapse into one
						// onTime call. With a 1000 ms interval and 3 loops, at 2500 ms one call
						// fires and runs becomes 2; at 3100 ms another fires, runs becomes 3 and
						// the timer is removed.
						this.timerRuns = (int) ((System.currentTimeMillis() - this.timerStartMillis)
								/ this.timerInterval);
						if (this.timerRuns >= this.timerLoops) {
							this.removeTimer(timer);
						} else {
							timer.setParam("runNum", "" + this.timerRuns);
						}
					}
				}
			}

		}
	}

	/**
	 * Returns the visible list of the first layer with this mode, or null if there is none.
	 */
	public Vector getVisibleInLayer(int layerMode) {
		for (int i = 0; i < this.layers.size(); ++i) {
			if (((ObjectLayer) this.layers.elementAt(i)).layerMode == layerMode) {
				return ((ObjectLayer) this.layers.elementAt(i)).visibleObjects;
			}
		}

		return null;
	}

	/**
	 * Returns the full object list of the first layer with this mode, or null.
	 */
	public Vector getLayerNodes(int layerMode) {
		for (int i = 0; i < this.layers.size(); ++i) {
			if (((ObjectLayer) this.layers.elementAt(i)).layerMode == layerMode) {
				return ((ObjectLayer) this.layers.elementAt(i)).objects;
			}
		}

		return null;
	}

	public Vector getSpriteNodes() {
		return this.getLayerNodes(LAYER_MODE_SPRITE);
	}

	public Vector getVisibleSprites() {
		return this.getVisibleInLayer(LAYER_MODE_SPRITE);
	}

	/**
	 * Collects MapActors in the sprite layer whose camp shares at least one bit with campMask;
	 * removed actors are included.
	 */
	public Vector getActorsByCamp(int campMask) {
		Vector found = new Vector();
		Vector nodes = this.getSpriteNodes();

		for (int i = 0; nodes != null && i < nodes.size(); ++i) {
			Object node = nodes.elementAt(i);
			if (node instanceof MapActor && (((MapActor) node).camp & campMask) != 0) {
				found.addElement(node);
			}
		}

		return found;
	}

	/**
	 * Counts MapActors in the sprite layer not flagged removed; 0 when there is no sprite layer.
	 */
	public int getObjectCount() {
		int count = 0;
		Vector nodes = this.getSpriteNodes();

		for (int i = 0; nodes != null && i < nodes.size(); ++i) {
			Object node = nodes.elementAt(i);
			if (node instanceof MapActor && !((MapActor) node).removed) {
				++count;
			}
		}

		return count;
	}

	// plays the object's current animation once, then sends event 8 (ScriptRunner.playCartoon waits for it)
	public void showCartoon(MapActor actor, int id) {
		// A non-null actor wins; otherwise the id is looked up and used only if it resolves to a
		// SpriteNode.
		SpriteNode node = actor;
		if (node == null) {
			MapObject object = this.getObjectById(id);
			if (object instanceof SpriteNode) {
				node = (SpriteNode) object;
			}
		}

		// With nothing to play, event 8 is sent at once so a waiter is still released.
		if (node == null || node.frame == null) {
			this.sendCartoonDone();
			return;
		}

		node.setVisible(true);
		// Restarts the node's current action; update watches its loop count to detect the end.
		node.setFrame(node.frame.getActionId());
		this.cartoon = node;
	}

	private void sendCartoonDone() {
		ParamMap done = new ParamMap();
		done.code = 8;
		EventBus.dispatchEvent(done);
	}

	/**
	 * Tests each visible sprite's padding rectangle against the given rectangle.
	 */
	public Vector findSpritesInRect(int x, int y, int width, int height) {
		Vector found = new Vector();
		Vector sprites = this.getVisibleSprites();

		SpriteNode sprite;
		for (int i = 0; sprites != null && i < sprites.size(); ++i) {
			if (ArgUtil.intersects(
					(sprite = (SpriteNode) sprites.elementAt(i)).getPadding(), x, y,
					width, height)) {
				found.addElement(sprite);
			}
		}

		return found;
	}

	/**
	 * Adds to the first layer of this mode; it also becomes visible when its x,y point lies inside
	 * the layer's view rect. Does nothing when no layer has the mode.
	 */
	public void addObject(int layerMode, MapObject object) {
		for (int i = 0; i < this.layers.size(); ++i) {
			if (((ObjectLayer) this.layers.elementAt(i)).layerMode == layerMode) {
				ObjectLayer layer;
				(layer = (ObjectLayer) this.layers.elementAt(i)).objects.addElement(object);
				if (ArgUtil.inRect(object.getX(), object.getY(),
						layer.viewRect.x, layer.viewRect.y,
						layer.viewRect.width, layer.viewRect.height)) {
					layer.visibleObjects.addElement(object);
				}

				return;
			}
		}

	}

	/**
	 * As addObject, but the visible copy goes through the layer's sorted insert.
	 */
	public void addObjectSorted(int layerMode, MapObject object) {
		for (int i = 0; i < this.layers.size(); ++i) {
			if (((ObjectLayer) this.layers.elementAt(i)).layerMode == layerMode) {
				ObjectLayer layer;
				(layer = (ObjectLayer) this.layers.elementAt(i)).objects.addElement(object);
				if (ArgUtil.inRect(object.getX(), object.getY(),
						layer.viewRect.x, layer.viewRect.y,
						layer.viewRect.width, layer.viewRect.height)) {
					layer.insertSorted(object);
				}

				return;
			}
		}

	}

	/**
	 * The Toggle stays in effects until update sees it enabled.
	 */
	public void addEffect(MapActor actor, int duration) {
		Toggle effect = new Toggle(actor, duration);
		this.effects.addElement(effect);
	}

	public void saveData() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out;
		(out = new DataOutputStream(bytes)).flush();
		if (!SaveStore.update(Constants.mapSaveName, bytes.toByteArray())) {
			SaveStore.save(Constants.mapSaveName, bytes.toByteArray());
		}

		out.close();
		bytes.close();
	}

	public void loadData() throws IOException {
		byte[] saved;
		if ((saved = SaveStore.load(Constants.mapSaveName)) != null) {
			ByteArrayInputStream bytes = new ByteArrayInputStream(saved);
			DataInputStream in = new DataInputStream(bytes);
			in.close();
			bytes.close();
		}
	}

	/**
	 * Also clears the static grid and tile images, which all instances share. initialized becomes
	 * false, so paint draws nothing until a later load sets it again.
	 */
	public void dispose() {
		this.alive = false;
		this.scriptName = null;
		this.script = null;
		passableGrid = null;

		for (int i = 0; tileImages != null && i < tileImages.length; ++i) {
			tileImages[i] = null;
		}

		tileImages = null;
		if (this.timers != null) {
			this.timers.removeAllElements();
		}

		if (this.visibleObjects != null) {
			this.visibleObjects.removeAllElements();
		}

		// Tile layers and object layers are cleared through their own types before the lists are
		// emptied.
		for (int i = 0; this.drawables != null && i < this.drawables.size(); ++i) {
			if (this.drawables.elementAt(i).toString().equals("bg")) {
				((TileMap) this.drawables.elementAt(i)).clear();
			} else {
				((ObjectLayer) this.drawables.elementAt(i)).clear();
			}
		}

		if (this.drawables != null) {
			this.drawables.removeAllElements();
		}

		if (this.layers != null) {
			this.layers.removeAllElements();
		}

		this.initialized = false;
		this.alive = true;
	}

	/**
	 * Makes every layer object and the player unselectable; resume reverses it, and slow motion
	 * alternates the two.
	 */
	public void pause() {
		for (int i = 0; this.layers != null && i < this.layers.size(); ++i) {
			ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

			for (int j = 0; j < layer.objects.size(); ++j) {
				((MapObject) layer.objects.elementAt(j)).selectable = false;
			}
		}

		GameStage.player.selectable = false;
	}

	public void resume() {
		for (int i = 0; this.layers != null && i < this.layers.size(); ++i) {
			ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

			for (int j = 0; j < layer.objects.size(); ++j) {
				((MapObject) layer.objects.elementAt(j)).selectable = true;
			}
		}

		GameStage.player.selectable = true;
	}

	/**
	 * Converts pixel bounds to an inclusive tile range and returns 2, 3, 4 or 5 for leaving the
	 * left, top, right or bottom edge, 1 when any covered tile is blocked, and 0 when all are
	 * passable. Needs a loaded map, since the tile size divides.
	 */
	public static final int checkRect(Bounds bounds) {
		// Division truncates toward zero, so with 16-pixel tiles x=-5 still gives column 0; only x
		// <= -16 counts as off the left edge.
		int left = bounds.x / tileWidth;
		int top = bounds.y / tileHeight;
		// The right edge is x+width, so x=30, width=16 covers columns 1 and 2 with 16-pixel tiles.
		int right = (bounds.x + bounds.width) / tileWidth;
		int bottom = (bounds.y + bounds.height) / tileHeight;
		if (left < 0) {
			return 2;
		} else if (top < 0) {
			return 3;
		} else if (right >= mapCols) {
			return 4;
		} else if (bottom >= mapRows) {
			return 5;
		} else {
			for (int col = left; col <= right; ++col) {
				for (int row = top; row <= bottom; ++row) {
					if (!passableGrid[row][col]) {
						return 1;
					}
				}
			}

			return 0;
		}
	}

	/**
	 * Parallax origin, cameraX minus cameraX/speed*scrollFactorX with integer division first.
	 * cameraX 100, speed 4, factor 1 gives 100 - 25 = 75.
	 */
	private final int layerX(ObjectLayer layer) {
		return this.cameraX - this.cameraX / GameStage.player.speed * layer.scrollFactorX;
	}

	private final int layerY(ObjectLayer layer) {
		return this.cameraY - this.cameraY / GameStage.player.speed * layer.scrollFactorY;
	}

	/**
	 * The flash draws count+1 frames, alternating colorA and colorB.
	 */
	public void startFlash(int count, int colorA, int colorB, boolean fullScreen) {
		this.flashing = true;
		this.flashCount = count;
		this.flashStep = 0;
		this.flashColorA = colorA;
		this.flashColorB = colorB;
	}

	/**
	 * Called from paint at the sprite layer. With count 2, steps 0, 1 and 2 draw A, B, A, and the
	 * flash ends once step reaches 3.
	 */
	private void drawFlash(Graphics graphics) {
		if (this.flashStep % 2 == 0) {
			graphics.setColor(this.flashColorA);
		} else {
			graphics.setColor(this.flashColorB);
		}

		graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		++this.flashStep;
		if (this.flashStep > this.flashCount) {
			this.flashing = false;
		}

	}

	/**
	 * Alternates +amplitude and -amplitude on y each frame and stops after shakeDuration calls.
	 * The last offset is kept but no longer applied.
	 */
	private void updateShake() {
		switch (this.shakePhase % 2) {
		case 0:
			this.shakeOffsetY = this.shakeAmplitude;
			break;
		case 1:
			this.shakeOffsetY = -this.shakeAmplitude;
		}

		++this.shakePhase;
		if (this.shakePhase >= this.shakeDuration) {
			this.shakeActive = false;
		}

	}

	public void startShake(int duration, int strength) {
		this.shakeActive = true;
		this.shakeOffsetX = 0;
		this.shakeOffsetY = 0;
		this.shakePhase = 0;
		this.shakeDuration = duration;
		this.shakeAmplitude = strength;
	}

	/**
	 * interval must be above zero, since update divides the step counter by it.
	 */
	public void startSlowMotion(int repeats, int interval) {
		this.slowMotion = true;
		this.slowMotionRepeats = repeats;
		this.slowMotionStep = 0;
		this.slowMotionInterval = interval;
	}

	public void applyProperty(String key, String value) {
		if ("music".equals(key)) {
			this.musicName = value;
		}

	}

	/**
	 * Grows the array by 5 slots when full. With length 10 and boxCount 10, a 15-slot copy is made
	 * and the value goes in slot 10.
	 */
	public void addBoxValue(String value) {
		if (this.boxCount <= this.boxValues.length - 1) {
			this.boxValues[this.boxCount] = value;
		} else {
			String[] grown = new String[this.boxValues.length + 5];
			ArgUtil.copyArray(this.boxValues, grown);
			this.boxValues = grown;
			this.boxValues[this.boxCount] = value;
		}

		++this.boxCount;
	}

	/**
	 * Scans every slot, null ones included; value must be non-null.
	 */
	public boolean hasBoxValue(String value) {
		for (int i = 0; i < this.boxValues.length; ++i) {
			if (value.equals(this.boxValues[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Layout: int count, int array length, then one UTF string per slot, with nulls turned into
	 * empty strings in memory. Writes through update, falling back to save when update reports
	 * failure.
	 */
	public void saveBox() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(this.boxCount);
		out.writeInt(this.boxValues.length);

		for (int i = 0; i < this.boxValues.length; ++i) {
			if (this.boxValues[i] == null) {
				this.boxValues[i] = "";
			}

			out.writeUTF(this.boxValues[i]);
		}

		out.flush();
		if (!SaveStore.update("box", bytes.toByteArray())) {
			SaveStore.save("box", bytes.toByteArray());
		}

		out.close();
		bytes.close();
	}

	/**
	 * Reads the layout saveBox writes; the array takes the stored length, not the count.
	 */
	public void loadBox() throws IOException {
		byte[] saved;
		if ((saved = SaveStore.load("box")) != null) {
			ByteArrayInputStream bytes = new ByteArrayInputStream(saved);
			DataInputStream in = new DataInputStream(bytes);
			this.boxCount = in.readInt();
			int length = in.readInt();
			this.boxValues = new String[length];

			for (int i = 0; i < length; ++i) {
				this.boxValues[i] = in.readUTF();
			}

			in.close();
			bytes.close();
		}
	}

	/**
	 * Returns the next byte as 0-255. Past the end it logs, returns 0 and leaves the cursor
	 * unchanged.
	 */
	public final short readUnsignedByte(byte[] data) {
		if (this.isOutOfData()) {
			System.err.println(new StringBuffer()
					.append("字节超过长度限制,readUnsignByteFromMapData！dataIndex=").append(this.readIndex).toString());
			return 0;
		} else {
			short value = (short) ArgUtil.unsignedByte(data[this.readIndex]);
			++this.readIndex;
			return value;
		}
	}

	/**
	 * The length prefix is one unsigned byte or a big-endian short, then raw bytes decoded as
	 * UTF-8. An empty string comes back if the cursor reaches the data length while copying, or if
	 * decoding fails.
	 */
	public final String readString(byte[] data, boolean lengthIsByte) {
		int length;
		if (lengthIsByte) {
			length = this.readUnsignedByte(data);
		} else {
			length = this.readShort(data);
		}

		if (length > 127) {
			System.out.println(
					new StringBuffer().append("map 格式可能错误，字符串长度大于127=").append(length).append(",isByte=").append(lengthIsByte)
							.append(",dataIndex=").append(this.readIndex).append(",byte=")
							.append(data[this.readIndex - 1]).toString());
		}

		byte[] bytes = new byte[length];

		for (int i = 0; i < length; ++i) {
			bytes[i] = data[this.readIndex];
			++this.readIndex;
			if (this.isOutOfData()) {
				System.err.println(new StringBuffer().append("字节超过长度限制！dataIndex=").append(this.readIndex)
						.append(",strsize=").append(length).toString());
				return "";
			}
		}

		try {
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Big-endian signed 16-bit value: bytes 0x01 0x2C give 300, and 0xFF 0xFF give -1. Only the
	 * first byte is bounds-checked.
	 */
	public final int readShort(byte[] data) {
		if (this.isOutOfData()) {
			System.err.println(new StringBuffer()
					.append("字节超过长度限制,readShortFromMapData！dataIndex=").append(this.readIndex).toString());
			return 0;
		} else {
			int value = data[this.readIndex];
			++this.readIndex;
			value = this.makeShort(value, data[this.readIndex]);
			++this.readIndex;
			return value;
		}
	}

	/**
	 * Clears the timer flag 8192 and flag 4096 and re-arms onShow before parsing.
	 */
	public final void loadMap(byte[] data) {
		this.removeFlag(8192);
		this.removeFlag(4096);
		this.needOnShow = true;

		this.dataLength = data.length;
		// Parsing begins at offset 5, and the byte read next is skipped.
		this.readIndex = 5;
		this.readUnsignedByte(data);
		this.mapId = this.readUnsignedByte(data);
		this.autoScroll = this.readUnsignedByte(data) == 1;
		this.mapName = this.readString(data, true);
		GameMap.mapCols = this.readShort(data);
		GameMap.mapRows = this.readShort(data);
		GameMap.tileWidth = this.readUnsignedByte(data);
		GameMap.tileHeight = this.readUnsignedByte(data);
		GameMap.mapHeight = tileHeight * mapRows;
		GameMap.mapWidth = tileWidth * mapCols;
		this.scriptName = this.readString(data, true);
		// Layers
		short layerCount = this.readUnsignedByte(data);
		GameMap.passableGrid = new boolean[mapRows][mapCols];
		int col = 0;
		int row = 0;

		// one bit per tile, most significant bit first, row by row
		for (boolean reading = true; reading; ++this.readIndex) {
			byte bits = data[this.readIndex];

			for (int bit = 7; bit >= 0; --bit) {
				GameMap.passableGrid[row][col] = (bits >> bit & 1) == 1;
				if (++col >= mapCols) {
					col = 0;
					++row;
				}
				if (row >= mapRows) {
					reading = false;
					break;
				}
			}
		}

		this.readUnsignedByte(data);
		String tileSets;
		// Comma-separated "path|firstId" entries; entries with fewer than two parts are logged and
		// skipped.
		if ((tileSets = this.readString(data, false)).length() > 0) {
			Vector entries = TextUtil.splitToVector(tileSets, ',');

			for (int i = 0; i < entries.size(); ++i) {
				String entry = (String) entries.elementAt(i);
				Vector parts;
				if ((parts = TextUtil.splitToVector(entry, '|')).size() < 2) {
					System.out.println(new StringBuffer().append("map tile image size error,size=").append(parts.size())
							.toString());
				} else {
					ScriptEntry info;
					(info = new ScriptEntry()).text = (String) parts.elementAt(0);
					info.count = ArgUtil.parseInt((String) parts.elementAt(1), 0);
					this.tileSetInfos.addElement(info);
				}

				parts.removeAllElements();
			}

			entries.removeAllElements();
		}

		// Map properties as "key=value" pairs split on '|'; only well-formed pairs reach
		// applyProperty.
		this.mapProperties = TextUtil.splitString(this.readString(data, false), '|');

		String[] pair;
		for (int i = 0; i < this.mapProperties.length; ++i) {
			if ((pair = TextUtil.splitString(this.mapProperties[i], '=')) != null && pair.length == 2) {
				this.applyProperty(pair[0], pair[1]);
			}
		}

		// low nibble only: object layer, high nibble only: tile layer
		for (int i = 0; i < layerCount; ++i) {
			// 0x02 is read as object layer mode 2 and 0x30 as a tile layer; 0 also counts as an
			// object layer.
			int layerType = data[this.readIndex] & 255;
			++this.readIndex;
			if ((layerType & 15) == layerType) {
				this.loadObjects(data, layerType);
			} else if ((layerType & 240) == layerType) {
				this.loadTileLayer(data, layerType);
			}
		}

		// An empty mode-5 layer is added last, so it paints after every file layer.
		ObjectLayer propertyLayer;
		(propertyLayer = new ObjectLayer()).layerMode = 5;
		this.layers.addElement(propertyLayer);
		this.drawables.addElement(propertyLayer);
		// Must follow layer loading, since loadTileImages rewrites tile ids inside the loaded tile
		// layers and resets every object.
		this.loadTileImages();
		this.initLayers();
		if (this.scriptName != null && !this.scriptName.equals("")) {
			// Script failures are only logged; music still starts and the map stays usable without
			// a script.
			try {
				this.script = ScriptRunner.loadScript(this.scriptName);
				if (this.script != null) {
					this.script.nextLine();
					this.script.invoke("onInit", new Vector());
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("地图初始化脚本：=").append(e.toString()).toString());
			}
		}

		SoundPlayer.play(this.musicName, -1);
	}

	/**
	 * Layer header: a short object count, then a '|' list of "key=value" layer properties.
	 */
	public final void loadObjects(byte[] data, int layerMode) {
		int objectCount = this.readShort(data);
		ObjectLayer layer;
		(layer = new ObjectLayer()).layerMode = layerMode;
		String[] properties = TextUtil.splitString(this.readString(data, false), '|');

		String[] pair;
		for (int i = 0; i < properties.length; ++i) {
			if ((pair = TextUtil.splitString(properties[i], '=')).length == 2) {
				layer.setProperty(pair[0], pair[1]);
			}
		}

		// Record per object: id byte; flag byte (bit 7 name, bit 6 script, low nibble type);
		// fields gated by those flags; four shorts for x, y, width and height; a second flag byte
		// (bit 7 extra properties, bit 6 foot height, bit 5 padding, bit 4 visible, low nibble
		// mirror).
		for (int i = 0; i < objectCount; ++i) {
			if (this.isOutOfData()) {
				return;
			}

			short objectId = this.readUnsignedByte(data);
			byte flags;
			boolean hasName = ((flags = data[this.readIndex]) & 128) != 0;
			boolean hasScript = (flags & 64) != 0;
			int type = flags & 15;
			++this.readIndex;
			String name = "";
			int dataId = -1;
			String tableName = "";
			// a name like "id_type" links the object to a data table row
			if (hasName && ((name = this.readString(data, true)) != null || !"".equals(name))
					&& name.indexOf("_") > 0) {
				Vector parts;
				if ((parts = TextUtil.splitToVector(name, '_')) == null) {
					return;
				}

				// "12_3" gives dataId 12, and type 3 replaces the flag's type and picks the table
				// path. The new type then decides whether the resource id and animation id are
				// read.
				for (int j = 0; j < parts.size(); ++j) {
					String part = (String) parts.elementAt(j);
					switch (j) {
					case 0:
						dataId = ArgUtil.parseInt(part, 0);
						break;
					case 1:
						tableName = ArgUtil.getFilePath(type = ArgUtil.parseInt(part, 0));
						break;
					default:
						break;
					}
				}
			}

			String resId = "";
			// A resource id string is present for every type except 6.
			if (type >= 0 && type != 6) {
				resId = this.readString(data, true);
			}

			int x = this.readShort(data);
			int y = this.readShort(data);
			int width = this.readShort(data);
			int height = this.readShort(data);
			String script = "";
			if (hasScript) {
				script = this.readString(data, true);
			}

			boolean hasProperties = ((flags = data[this.readIndex]) & 128) != 0;
			boolean hasFootHeight = (flags & 64) != 0;
			boolean hasPadding = (flags & 32) != 0;
			boolean visible = (flags & 16) != 0;
			int mirror = flags & 15;
			++this.readIndex;
			int animId = 0;
			String animFile = "";
			// The animation file reuses the resource id; only positive types other than 6 carry an
			// animation id.
			if (type > 0 && type != 6) {
				animId = this.readShort(data);
				animFile = resId;
			}

			int padLeft = 0;
			int padTop = 0;
			int padWidth = 0;
			int padHeight = 0;
			if (hasPadding) {
				padLeft = this.readShort(data);
				padTop = this.readShort(data);
				padWidth = this.readShort(data);
				padHeight = this.readShort(data);
			}

			int footHeight = 0;
			if (hasFootHeight) {
				footHeight = this.readShort(data);
			}

			String extraProperties = "";
			if (hasProperties) {
				extraProperties = this.readString(data, false);
			}

			MapObject object;
			(object = MapObject.create(type)).objMapId = objectId;
			// The box check uses the key "mapId_objectId". A recorded type 52 starts open, while
			// recorded special or type 54 objects are dropped; by then the whole record is read,
			// so the cursor stays aligned.
			if (object.type == 52) {
				if (this.hasBoxValue(this.mapId + "_" + objectId)) {
					((MapNpc2) object).applyProperty("isOpen", "1");
				}
			} else if ((object.isSpecialType() || object.type == 54) && this.hasBoxValue(this.mapId + "_" + objectId)) {
				continue;
			}

			object.name = name;
			object.type = type;
			if (resId != null && !resId.equals("")) {
				object.applyProperty("ResID", resId);
			}

			object.setX(x);
			object.setY(y);
			object.setWidth(width);
			object.setHeight(height);
			object.script = script;
			object.applyProperty("mirror", String.valueOf(mirror));
			object.applyProperty("visible", visible ? "1" : "0");
			if (animFile != null && !animFile.equals("")) {
				object.applyProperty("aid", animId + "");
				object.applyProperty("afile", animFile);
			}

			object.applyProperty("pleft", padLeft + "");
			object.applyProperty("ptop", padTop + "");
			object.applyProperty("pwidth", padWidth + "");
			object.applyProperty("pheight", padHeight + "");
			object.applyProperty("footheight", footHeight + "");

			// Named objects take a row from their data table. Monster ids from 201 up also match
			// the level from GameStage; without a header row and a value row the object is
			// dropped.
			if (dataId > 0 && !"".equals(tableName)) {
				Vector rows;
				String[][] conditions;
				if (tableName.equals(Constants.monsterTable)) {
					if (dataId < 201) {
						conditions = new String[][]{{"maType", "1", "=", dataId + "", "", ""}};
					} else {
						int level = GameStage.instance.getMonsterLevel(dataId);
						conditions = new String[][]{{"maType", "1", "=", dataId + "", "", ""}, {"lv", "1", "=", level + "", "", ""}};
					}
				} else {
					conditions = new String[][]{{"id", "", "=", dataId + "", "", ""}};
				}

				if ((rows = ArgUtil.query(tableName, conditions, 1)) == null || rows.size() < 2) {
					continue;
				}

				String[] keys = (String[]) rows.elementAt(0);
				String[] values = (String[]) rows.elementAt(1);

				for (int j = 0; j < values.length; ++j) {
					object.applyProperty(keys[j], values[j]);
				}
			}

			// Extra properties are applied last, after the file fields and table values.
			if (extraProperties != null && !extraProperties.equals("")) {
				String[] entries = TextUtil.splitString(extraProperties, '|');

				for (int j = 0; entries != null && j < entries.length; ++j) {
					String[] entry;
					if ((entry = TextUtil.splitString(entries[j], '=')) != null && entry.length >= 2) {
						object.applyProperty(entry[0], entry[1]);
					}
				}
			}

			layer.objects.addElement(object);
		}

		// The layer goes into both lists, keeping file order for updates and painting.
		this.layers.addElement(layer);
		this.drawables.addElement(layer);
	}

	public final void loadTileLayer(byte[] data, int layerType) {
		TileMap tileMap = new TileMap();
		// These TileMap fields are static, so after loading they hold the last tile layer's sizes.
		TileMap.totalCols = mapCols;
		TileMap.totalRows = mapRows;
		TileMap.layerColStart = this.readShort(data);
		TileMap.layerRowStart = this.readShort(data);
		TileMap.layerCols = this.readShort(data);
		TileMap.layerRows = this.readShort(data);
		// Pixel span of the layer: a start row of 2 with 10 rows and 16-pixel tiles gives top 32
		// and bottom 192.
		GameMap.layerTopOffset = TileMap.layerRowStart * tileHeight;
		GameMap.layerTotalHeight = GameMap.layerTopOffset + TileMap.layerRows * tileHeight;
		tileMap.tileIds = new short[TileMap.layerRows][TileMap.layerCols];
		tileMap.tileFlags = new byte[TileMap.layerRows][TileMap.layerCols];

		for (int row = 0; row < TileMap.layerRows; ++row) {
			for (int col = 0; col < TileMap.layerCols; ++col) {
				int value;
				// -1 marks an empty cell, in both the id and the flag array.
				if ((value = this.readShort(data)) == -1) {
					tileMap.tileIds[row][col] = -1;
					tileMap.tileFlags[row][col] = -1;
				} else {
					// top three bits are the tile flags, the rest the tile id
					tileMap.tileFlags[row][col] = (byte) (value >> 13 & 7);
					tileMap.tileIds[row][col] = (short) (value & 8191);
				}
			}
		}

		// The trailing property string is read so the cursor passes it; its pieces are not stored.
		String[] entries = TextUtil.splitString(this.readString(data, false), '|');
		for (int i = 0; i < entries.length; ++i) {
			TextUtil.splitString(entries[i], '|');
		}

		this.drawables.addElement(tileMap);
	}

	private boolean isOutOfData() {
		return this.readIndex < this.dataLength ? false : true;
	}

	/**
	 * Maps signed bytes to 0-255 before combining: high -1 and low -1 become 255 and 255, giving
	 * 65535, which casts to -1.
	 */
	private short makeShort(int high, int low) {
		if (high < 0) {
			high = 256 + high;
		}

		if (low < 0) {
			low = 256 + low;
		}

		return (short) ((high << 8) + low);
	}

	/**
	 * Holds at most 1000 tiles. Each sheet's tile count is the next sheet's first id minus this
	 * one's; the last sheet uses its full grid (columns x rows of tiles).
	 */
	private void loadTileImages() {
		tileImages = new Image[1000];
		int tileCount = 0;

		for (int i = 0; i < this.tileSetInfos.size(); ++i) {
			ScriptEntry info = (ScriptEntry) this.tileSetInfos.elementAt(i);
			Image image;
			int columns = (image = ImageLoader.load(info.text)).getWidth() / tileWidth;
			int count = image.getHeight() / tileHeight;
			count *= columns;
			if (i < this.tileSetInfos.size() - 1) {
				count = ((ScriptEntry) this.tileSetInfos.elementAt(i + 1)).count - info.count;
			}

			for (int j = 0; j < count; ++j) {
				// Only tiles some tile layer uses get an image. remapTile rewrites their ids to
				// the next compact index, so tileImages stays dense.
				if (this.remapTile((short) (info.count + j), (short) tileCount)) {
					tileImages[tileCount] = Image.createImage(tileWidth, tileHeight);
					// Offsets slide the sheet so tile j lands at 0,0 with anchor 20 (TOP|LEFT).
					// With 4 columns and 16-pixel tiles, j=6 gives -32 and -16, which is column 2,
					// row 1.
					tileImages[tileCount].getGraphics().drawImage(image, -j % columns * tileWidth,
							-j / columns * tileHeight, 20);
					++tileCount;
				}
			}
		}

		this.tileSetInfos.removeAllElements();

		for (int i = 0; i < this.layers.size(); ++i) {
			ObjectLayer layer = (ObjectLayer) this.layers.elementAt(i);

			// Objects are reset only after tile images exist.
			for (int j = 0; j < layer.objects.size(); ++j) {
				((MapObject) layer.objects.elementAt(j)).reset();
			}
		}

	}

	/**
	 * Asks every tile layer to replace tileId with newIndex; true if at least one of them did.
	 */
	public boolean remapTile(int tileId, short newIndex) {
		boolean found = false;

		for (int i = 0; i < this.drawables.size(); ++i) {
			if (this.drawables.elementAt(i).toString().equals("bg")) {
				if (((TileMap) this.drawables.elementAt(i)).replaceTile(tileId, newIndex)) {
					found = true;
				}
			}
		}

		return found;
	}

	public void initLayers() {
		for (int i = 0; i < this.drawables.size(); ++i) {
			if (this.drawables.elementAt(i).toString().equals("bg")) {
				this.drawables.elementAt(i);
			}
		}

		// Lets paint start drawing.
		this.initialized = true;
	}

	/**
	 * Clears to black, then draws drawables in list order. The mode-2 layer draws nothing itself:
	 * its objects are painted with the sprites through visibleObjects at the sprite layer, using
	 * that layer's parallax origin.
	 */
	public void paint(Graphics graphics, int width, int height) {
		try {
			if (this.initialized) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, width, height);

				for (int i = 0; i < this.drawables.size(); ++i) {
					if (this.drawables.elementAt(i).toString().equals("bg")) {
						((TileMap) this.drawables.elementAt(i)).drawTiles(graphics, this.cameraX,
								this.cameraY, width, height);
					} else {
						ObjectLayer layer = (ObjectLayer) this.drawables.elementAt(i);
						int offsetX = this.layerX(layer);
						int offsetY = this.layerY(layer);
						if (LAYER_MODE_OBJECT != layer.layerMode) {
							if (LAYER_MODE_SPRITE == layer.layerMode) {
								// The flash fill is drawn before the sprites, so they appear on
								// top of it.
								if (this.flashing) {
									this.drawFlash(graphics);
								}

								for (int j = 0; j < this.visibleObjects.size(); ++j) {
									if (!this.collecting) {
										((MapObject) this.visibleObjects.elementAt(j)).paint(graphics,
												offsetX, offsetY);
									}
								}
							} else {
								layer.paint(graphics, offsetX, offsetY, width, height);
							}
						}
					}
				}

				// A tint color above -1 covers the whole screen after all layers.
				if (GameStage.instance.mapTintColor > -1) {
					graphics.setColor(GameStage.instance.mapTintColor);
					graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				}

				// onShow is queued after the first frame drawn with a script loaded.
				if (this.needOnShow && this.script != null) {
					this.script.enqueueCall("onShow", new Vector());
					this.needOnShow = false;
				}

			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("").append(e.getMessage()).toString());
		}
	}

}
