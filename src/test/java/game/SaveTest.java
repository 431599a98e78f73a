package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
	@Test
	public void continueRestoresWhatWasSaved() {
		GameStage stage = Phone.startGame(true);
		GameStage.world.setX(150);
		GameStage.world.setY(230);
		GameStage.world.coin = 77;
		GameStage.world.levelUp(0);
		int bag = GameStage.world.items.size();
		SoundPlayer.enabled = false;
		stage.saveGame();
		SoundPlayer.enabled = true;
		stage = Phone.startGame(false);
		assertEquals(1, stage.state);
		assertEquals(1, stage.stageMap.mapId);
		assertEquals(150, GameStage.world.getX());
		assertEquals(230, GameStage.world.getY());
		assertEquals(2, GameStage.world.level);
		assertEquals(77, GameStage.world.coin);
		assertEquals(bag, GameStage.world.items.size());
		assertEquals(false, SoundPlayer.enabled);
	}

	@Test
	public void aNewGameAfterASaveStartsFresh() {
		GameStage stage = Phone.startGame(true);
		GameStage.world.coin = 500;
		GameStage.world.setX(300);
		stage.saveGame();
		Phone.startGame(true);
		assertEquals(12, GameStage.world.coin);
		assertEquals(80, GameStage.world.getX());
		assertEquals(1, GameStage.world.level);
	}
}
