package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
	private static final int FIRE = 53;
	private GameStage stage;
	private Player2 hero;

	@Before
	public void newGame() {
		MessageDialog.returnToMenu = false;
		stage = Phone.startGame(true);
		hero = GameStage.world;
	}

	private void waitForMap() {
		for (int i = 0; i < 400 && stage.state != 1; i++) {
			Phone.frame();
			ArgUtil.sleep(5);
		}
		Phone.frame();
	}

	// a frame of the canvas loop; the states count real milliseconds, so frames are spaced as on the phone
	private void frame() {
		Phone.frame();
		ArgUtil.sleep(15);
	}

	// the monster stands idle by the left edge of the map (knock-backs end there, in view), the hero right of it, facing it
	private MapActor faceMonster(int objMapId) {
		MapActor monster = (MapActor) stage.stageMap.getObjectById(objMapId);
		monster.setX(40);
		monster.setY(220);
		monster.setState(1);
		hero.setX(64);
		hero.setY(220);
		hero.setDirection(32);
		return monster;
	}

	// fire until the monster is dead and gone from the map
	private void kill(MapActor monster) {
		for (int i = 0; i < 1000 && !monster.fixed; i++) {
			if (monster.hp > 0 && i % 3 == 0) {
				Phone.key(FIRE);
			}
			frame();
		}
		assertTrue("the monster died", monster.fixed);
		frame();
	}

	private PickupSprite dropOf(String itemId) {
		Vector drops = stage.stageMap.getLayerNodes(2);
		for (int i = 0; i < drops.size(); i++) {
			if (drops.elementAt(i) instanceof PickupSprite && ((PickupSprite) drops.elementAt(i)).item.itemId.equals(itemId)) {
				return (PickupSprite) drops.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void theHeroKillsAMonsterForExpAndPicksUpItsDrop() {
		MapActor monster = faceMonster(20);
		assertEquals("a map monster gets its row and AI", 60, monster.hpTotal);
		assertNotNull(monster.behavior.fightRules);
		int potions = ShelfEntry.findByName("2301").usage;
		kill(monster);
		assertEquals("onDeath ran once", 60, hero.exp);
		assertTrue("the combo counter", hero.tapCount > 0);
		assertNull(stage.stageMap.getObjectById(20));

		PickupSprite drop = dropOf("2301");
		assertNotNull("the monster dropped its potion", drop);
		while (hero.getState() != 1) {
			frame();
		}
		hero.setX(drop.getX());
		hero.setY(drop.getY());
		frame();
		assertTrue(hero.pendingPickups.contains(drop));
		Phone.key(FIRE);
		assertEquals(25, hero.getState());
		assertEquals(potions + 1, ShelfEntry.findByName("2301").usage);
		frame();
		frame();
		assertNull("picked up drops leave the map", dropOf("2301"));
	}

	@Test
	public void aMonsterAttacksTheHeroAndHurtsHim() {
		faceMonster(20);
		int hp = hero.hp;
		boolean hurt = false;
		for (int i = 0; i < 1000 && hero.hp == hp; i++) {
			frame();
		}
		for (int i = 0; i < 5; i++) {
			hurt |= hero.getState() == 4 || hero.getState() == 20;
			frame();
		}
		assertTrue("the monster's hit lowered the hero's hp", hero.hp < hp);
		assertTrue("the hero took the hurt state", hurt);
		assertTrue("red digits", hero.damagePopups.size() > 0);
	}

	@Test
	public void doubleExpFromAKillLevelsTheHeroUpAndPushesMonstersBack() {
		MapActor monster = faceMonster(20);
		MapActor other = (MapActor) stage.stageMap.getObjectById(21);
		other.doNothing = true;
		other.setX(hero.getX() + 80);
		other.setY(hero.getY());
		other.setState(1);
		hero.doubleExp = true;
		hero.hp = 100;
		kill(monster);
		assertEquals(2, hero.level);
		assertEquals("120 exp, 100 of them for the level", 20, hero.exp);
		assertEquals(400, hero.nextExp);
		assertEquals(600, hero.hpTotal);
		assertEquals(hero.hpTotal, hero.hp);
		assertEquals(hero.scaleFactor, hero.mp);
		assertTrue("the level-up effect", hero.effectList.size() > 0);
		assertEquals("monsters are pushed back", 20, other.getState());
	}

	@Test
	public void theHeroDiesAndThePaidReviveAnswersUnpaid() {
		faceMonster(20);
		hero.hp = 1;
		for (int i = 0; i < 1000 && !MessageDialog.returnToMenu; i++) {
			frame();
		}
		assertEquals(5, hero.getState());
		assertTrue("the revive dialog is up", stage.size() > 0);
		Phone.key(-6);
		assertFalse(MessageDialog.returnToMenu);
		assertTrue("unpaid: back to the main menu", Phone.canvas().current instanceof MainMenuStage);
	}

	@Test
	public void brokenSceneryPaysMoneyAndStaysGoneWhenTheMapReloads() {
		MapActor crate = faceMonster(22);
		assertTrue(crate instanceof MainLayer);
		kill(crate);
		assertTrue(stage.stageMap.hasBoxValue("1_22"));
		PickupSprite money = dropOf("1801");
		assertNotNull("it dropped money", money);
		int coin = hero.coin;
		while (hero.getState() != 1) {
			frame();
		}
		hero.setX(money.getX());
		hero.setY(money.getY());
		frame();
		Phone.key(FIRE);
		assertEquals("money goes to the coins, not the bag", coin + 20, hero.coin);
		assertNull(ShelfEntry.findByName("1801"));
		stage.changeStage(1, 80, 200, 49, 4);
		waitForMap();
		assertEquals(1, stage.state);
		assertNull(stage.stageMap.getObjectById(22));
		assertNotNull(stage.stageMap.getObjectById(20));
	}
}
