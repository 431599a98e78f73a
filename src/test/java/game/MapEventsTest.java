/*
 * Plays map events on a freshly started game with real time between frames. The tests cover a
 * timer spawn, a door linked to the last enemy, chests that stay open across a save or stay shut
 * without a key, and a pushed box whose zone runs the map script. They also cover the gate to map
 * 2 with its cut scene, script spawns with a side, and loading map bytes that name a missing table
 * row or carry a high tile-layer type byte.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MapEventsTest {
	private GameStage stage;

	@Before
	public void newGame() {
		stage = Phone.startGame(true);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			Phone.frame();
			ArgUtil.sleep(15);
		}
	}

	/**
	 * Stands the player 24 to the left of the object with direction 49, then runs two frames.
	 */
	private void standBeside(int objMapId) {
		MapObject thing = stage.stageMap.getObjectById(objMapId);
		GameStage.player.setX(thing.getX() - 24);
		GameStage.player.setY(thing.getY());
		GameStage.player.setDirection(49);
		frames(2);
	}

	private void killAllEnemies() {
		Vector actors = stage.stageMap.getSpriteNodes();
		// Walks backwards, so the walk stays valid if onDeath drops an actor from the vector. Only
		// targetable actors with hp above 0 are hit.
		for (int i = actors.size() - 1; i >= 0; i--) {
			MapActor actor = (MapActor) actors.elementAt(i);
			if (GameStage.player.isTargetable(actor) && actor.hp > 0) {
				actor.hp = 0;
				actor.onDeath();
			}
		}
	}

	@Test
	public void aTimersOnTimeRunsAfterItsDelay() {
		assertNull(stage.stageMap.getObjectById(24));
		stage.stageMap.addTimer(1, 200, 1);
		// Waits up to 300 frames for the timer's spawn, object 24.
		for (int i = 0; i < 300 && stage.stageMap.getObjectById(24) == null; i++) {
			frames(1);
		}
		assertNotNull("the timer's onTime spawned the wolf", stage.stageMap.getObjectById(24));
	}

	@Test
	public void theLinkedDoorOpensWhenTheLastEnemyDies() {
		MapObject door = stage.stageMap.getObjectById(50);
		assertFalse(door.visible);
		killAllEnemies();
		// Killing the enemies shows door 50.
		assertTrue(door.visible);
	}

	@Test
	public void aChestOpensOnceAndStaysOpenAfterAReload() {
		MapNpc2 chest = (MapNpc2) stage.stageMap.getObjectById(40);
		standBeside(40);
		Phone.key(53);
		frames(3);
		assertTrue(chest.open);
		assertTrue(stage.stageMap.hasBoxValue("1_40"));
		// The open chest leaves one node on layer 2.
		assertEquals(1, stage.stageMap.getLayerNodes(2).size());
		stage.saveGame();
		// startGame(false) loads the save just written, and chest 40 is still open.
		stage = Phone.startGame(false);
		assertTrue(((MapNpc2) stage.stageMap.getObjectById(40)).open);
	}

	@Test
	public void theRedChestAsksForTheKeyWhichStaysUnpaid() {
		MapNpc2 chest = (MapNpc2) stage.stageMap.getObjectById(41);
		standBeside(41);
		Phone.key(53);
		frames(2);
		// -6 answers the key prompt, so the chest stays shut and no red key is given.
		Phone.key(-6);
		frames(2);
		assertFalse(chest.open);
		assertFalse(GameStage.player.hasRedKey);
	}

	@Test
	public void fireGrabsTheBoxWalkingPushesItAndItsZoneFiresTheMapScript() {
		MapActor box = (MapActor) stage.stageMap.getObjectById(42);
		standBeside(42);
		Phone.key(53);
		frames(3);
		// Fire grabs the box and puts the player in state 32. Holding 54 moves to state 26 and
		// pushes the box past x 130.
		assertEquals(32, GameStage.player.getState());
		Phone.canvas().keyPressed(54);
		frames(10);
		assertEquals(26, GameStage.player.getState());
		Phone.canvas().keyReleased(54);
		assertTrue("pushed to " + box.getX(), box.getX() > 130);
		// Waits up to 100 frames for task 51 to reach state 1.
		for (int i = 0; i < 100 && stage.taskProgress.getState(51) == 0; i++) {
			frames(1);
		}
		assertEquals("the map script's onPush finished task 51", 1, stage.taskProgress.getState(51));
	}

	@Test
	public void theOpenGateLoadsTheSecondMapAtTheGivenPlace() {
		killAllEnemies();
		standBeside(50);
		// Stepping 20 further right enters the open gate. The loop waits for map 2 in state 1.
		GameStage.player.setX(GameStage.player.getX() + 20);
		for (int i = 0; i < 300 && !(stage.stageMap.mapId == 2 && stage.state == 1); i++) {
			frames(1);
		}
		assertEquals(2, stage.stageMap.mapId);
		assertEquals(100, GameStage.player.getX());
		assertEquals(200, GameStage.player.getY());
		// The arrival leaves no pending tasks, chests or pickups.
		assertEquals(0, GameStage.player.pendingTasks.size() + GameStage.player.nearbyChests.size() + GameStage.player.pendingPickups.size());
		// Waits for the cut scene to lock input, then for it to let go.
		for (int i = 0; i < 300 && !stage.inputLocked; i++) {
			frames(1);
		}
		for (int i = 0; i < 300 && stage.inputLocked; i++) {
			frames(1);
		}
		assertEquals("the arrival cut scene gives control back", 1, stage.state);
		assertFalse(stage.inputLocked);
	}

	// the map script's spawn commands with their optional side and stop id (the stop id hangs the marker 0 over the monster)
	@Test
	public void scriptSpawnsGivenASideAndAStopIdTakeTheSide() {
		stage.stageMap.script.invokeExternal("spritedistribute", Phone.args(25, 2, 2, "0", 1, 420, 160, 3, 0));
		stage.stageMap.script.invokeExternal("monsterdistributebyherolv", Phone.args(26, 2, 2, 1, 1, 1, 300, 250, 3, 0));
		// Both commands pass side 3.
		assertEquals(3, ((MapActor) stage.stageMap.getObjectById(25)).side);
		assertEquals(3, ((MapActor) stage.stageMap.getObjectById(26)).side);
	}

	/**
	 * Plain byte search that returns the first index where text's bytes occur, or -1.
	 */
	private static int indexOf(byte[] data, String text) {
		byte[] bytes = text.getBytes();
		for (int i = 0; i + bytes.length <= data.length; i++) {
			int j = 0;
			while (j < bytes.length && data[i + j] == bytes[j]) {
				j++;
			}
			if (j == bytes.length) {
				return i;
			}
		}
		return -1;
	}

	// the first map reloaded as changeStage loads it, once with the crate naming a monster row the table lacks (9),
	// once with its tile layer's type byte 0x90 (high nibble only, as 0x10)
	@Test
	public void aMapLoadsPastAMissingTableRowAndAHighTileLayerType() {
		byte[] data = ResourceLoader.getInstance().readBytes(5, "m1");
		// Changes the first character of "3_50" to '9'. Object 22 is then missing, while 20 and 50
		// still load.
		data[indexOf(data, "3_50")] = '9';
		stage.stageMap.dispose();
		stage.stageMap.loadMap(data);
		assertNull(stage.stageMap.getObjectById(22));
		assertNotNull("the crate's layer", stage.stageMap.getObjectById(20));
		assertNotNull(stage.stageMap.getObjectById(50));

		data = ResourceLoader.getInstance().readBytes(5, "m1");
		// The byte right after "music=so_m201" is the tile layer's type.
		int type = indexOf(data, "music=so_m201") + "music=so_m201".length();
		assertEquals(0x10, data[type]);
		data[type] = (byte) 0x90;
		stage.stageMap.dispose();
		stage.stageMap.loadMap(data);
		assertTrue(stage.stageMap.drawables.elementAt(0) instanceof TileMap);
		assertNotNull(stage.stageMap.getObjectById(20));
		assertNotNull(stage.stageMap.getObjectById(50));
	}
}
