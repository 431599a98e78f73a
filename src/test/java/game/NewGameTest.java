/*
 * Checks the start of a new game on the headless phone. Each test gets a fresh GameStage from
 * Phone.startGame(true), then drives the canvas with key presses and single frames. It reads the
 * hero from the static GameStage.player.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class NewGameTest {
	private GameStage stage;

	@Before
	public void newGame() {
		stage = Phone.startGame(true);
	}

	/**
	 * A key held over several frames, then released. The one extra frame lets the release take
	 * effect before x is read.
	 */
	private int walk(int keyCode, int frames) {
		Phone.canvas().keyPressed(keyCode);
		for (int i = 0; i < frames; i++) {
			Phone.frame();
		}
		Phone.canvas().keyReleased(keyCode);
		Phone.frame();
		return GameStage.player.getX();
	}

	@Test
	public void newGameLoadsTheFirstMapAndPlacesTheHero() {
		assertEquals(1, stage.state);
		assertEquals(1, stage.stageMap.mapId);
		assertEquals("演武场", stage.stageMap.mapName);
		assertEquals(80, GameStage.player.getX());
		assertEquals(200, GameStage.player.getY());
		assertTrue(stage.stageMap.getVisibleSprites().contains(GameStage.player));
	}

	@Test
	public void aDirectionKeyWalksTheHero() {
		// 54 is MIDP's code for key 6; the hero is in state 2 while it is held and back in state 1
		// once released.
		Phone.canvas().keyPressed(54);
		Phone.frame();
		assertEquals(2, GameStage.player.getState());
		Phone.canvas().keyReleased(54);
		int x = walk(54, 5);
		// From the start x of 80, five walking frames carry the hero past 100.
		assertTrue("walked right to " + x, x > 100);
		assertEquals(1, GameStage.player.getState());
	}

	@Test
	public void aBlockedCellStopsTheHero() {
		// 50 is MIDP's key 2; forty frames would take the hero far past the band the assertion
		// allows, so stopping inside it shows a blocked cell held him.
		walk(50, 40);
		int y = GameStage.player.getY();
		assertTrue("stopped at " + y, y >= 56 && y < 72);
	}
}
