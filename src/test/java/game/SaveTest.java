/*
 * Saves a running game and starts it again through Phone.startGame(false), which loads the save as
 * the menu's continue does. The emulator keeps record stores in memory (Phone passes --rms
 * memory), so the save lasts only for this run.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
	@Test
	public void continueRestoresWhatWasSaved() {
		GameStage stage = Phone.startGame(true);
		GameStage.player.setX(150);
		GameStage.player.setY(230);
		GameStage.player.coin = 77;
		// From level 1 this makes the loaded level 2.
		GameStage.player.levelUp(0);
		int bag = GameStage.player.items.size();
		// The sound flag is false at the save and true before the load, so reading false
		// afterwards shows it came from the save.
		SoundPlayer.enabled = false;
		stage.saveGame();
		SoundPlayer.enabled = true;
		stage = Phone.startGame(false);
		assertEquals(1, stage.state);
		assertEquals(1, stage.stageMap.mapId);
		assertEquals(150, GameStage.player.getX());
		assertEquals(230, GameStage.player.getY());
		assertEquals(2, GameStage.player.level);
		assertEquals(77, GameStage.player.coin);
		assertEquals(bag, GameStage.player.items.size());
		assertEquals(false, SoundPlayer.enabled);
	}

	@Test
	public void aNewGameAfterASaveStartsFresh() {
		GameStage stage = Phone.startGame(true);
		GameStage.player.coin = 500;
		GameStage.player.setX(300);
		stage.saveGame();
		Phone.startGame(true);
		// 12 coins, x 80 and level 1 are a new game's values, so nothing from the earlier save
		// leaks in.
		assertEquals(12, GameStage.player.coin);
		assertEquals(80, GameStage.player.getX());
		assertEquals(1, GameStage.player.level);
	}
}
