/*
 * Tests the hero's number-key skills and potions on map m1. Each test starts a new game and waits
 * for the map's tutorial to reach help stage 7. It places the hero at 90, 220 in direction 49,
 * then sets monsters still where needed. Keys go to the canvas; effects are read from the bag
 * counts, the hero's HP, MP, state and message, and the sprites on layer 2. Frames are spaced with
 * real sleeps because the states count milliseconds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class SkillsTest {
	/**
	 * MIDP's code for key 5.
	 */
	private static final int FIRE = 53;
	private GameStage stage;
	private Player2 hero;

	@Before
	public void newGame() {
		// Cleared before the game starts; the tests rely on it being false.
		MessageDialog.returnToMenu = false;
		stage = Phone.startGame(true);
		hero = GameStage.player;
		// map m1's onShow starts the tutorial (helpid 7) from the script thread
		for (int i = 0; i < 400 && hero.helpStage != 7; i++) {
			frame();
		}
		hero.setX(90);
		hero.setY(220);
		hero.setDirection(49);
		frame();
	}

	// a frame of the canvas loop, spaced as on the phone (the states count real milliseconds)
	private void frame() {
		Phone.frame();
		ArgUtil.sleep(15);
	}

	// a map monster with its AI off, idle at x, y
	private MapActor still(int objMapId, int x, int y) {
		// doNothing stops the AI and state 1 makes the monster idle, so only the hero's action can
		// change its HP.
		MapActor monster = (MapActor) stage.stageMap.getObjectById(objMapId);
		monster.doNothing = true;
		monster.setX(x);
		monster.setY(y);
		monster.setState(1);
		return monster;
	}

	private int usage(String itemId) {
		ShelfEntry entry = ShelfEntry.findById(itemId);
		// An item missing from the bag counts as 0.
		return entry == null ? 0 : entry.count;
	}

	private MovingSprite thrown() {
		// Only the thrown dart is looked for, as the first MovingSprite on layer 2; null means
		// none is flying.
		Vector nodes = stage.stageMap.getLayerNodes(2);
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.elementAt(i) instanceof MovingSprite) {
				return (MovingSprite) nodes.elementAt(i);
			}
		}
		return null;
	}

	private void giveDarts(int count) {
		ShelfEntry darts = new ShelfEntry();
		darts.item = ShelfEntry.loadItem("1101");
		darts.count = count;
		ShelfEntry.add(darts);
	}

	@Test
	public void key9HurtsEveryEnemyOnTheScreenAndOpensTheTutorial() {
		// With the hero at x 90, x 40 is behind him and y 160 is off his row; x 420 is past the
		// 240-wide screen.
		MapActor behind = still(20, 40, 160);
		MapActor offScreen = still(21, 420, 220);
		Phone.key(57);
		// Skill 600 takes one 1701 (10 to 9) and 50 of the hero's 100 MP.
		assertEquals("skill 600 used a 必杀符", 9, usage("1701"));
		assertEquals("and 50 MP", 50, hero.mp);
		assertEquals("the cast", 7, hero.getState());
		for (int i = 0; i < 100 && behind.hp == behind.hpTotal; i++) {
			frame();
		}
		assertTrue("the enemy behind the hero and off his lane is hurt", behind.hp < behind.hpTotal);
		assertEquals("the enemy off the screen is not", offScreen.hpTotal, offScreen.hp);

		for (int i = 0; i < 100 && stage.state != 7; i++) {
			frame();
		}
		assertEquals("help_script's helpEvent shows the tutorial", 7, stage.state);
		Phone.key(FIRE);
		for (int i = 0; i < 100 && hero.helpStage != 8; i++) {
			frame();
		}
		assertEquals("any key closes it", 1, stage.state);
		assertEquals("and the tutorial moves on", 8, hero.helpStage);
	}

	@Test
	public void key7ThrowsABagDartThatFliesToTheFirstEnemyOnly() {
		// Both monsters stand on the hero's row ahead of him, the first nearer.
		MapActor first = still(20, 170, 220);
		MapActor second = still(21, 200, 220);
		giveDarts(3);
		Phone.key(55);
		// One of the three darts is used and MP drops from 100 by 5.
		assertEquals("one dart thrown", 2, usage("1101"));
		assertEquals("it costs the dart's MP", 95, hero.mp);
		MovingSprite dart = null;
		for (int i = 0; i < 20 && dart == null; i++) {
			frame();
			dart = thrown();
		}
		int x = dart.getX();
		assertEquals("the right-facing action", 1, dart.frame.getActionId());
		frame();
		// Each frame moves the dart 6 pixels to the right.
		assertEquals("it flies right by flySpeed", x + 6, dart.getX());
		for (int i = 0; i < 40 && first.hp == first.hpTotal; i++) {
			frame();
		}
		assertTrue("the first enemy is hurt", first.hp < first.hpTotal);
		frame();
		assertNull("the dart breaks on it", thrown());
		assertEquals("the enemy behind is not hurt", second.hpTotal, second.hp);
	}

	@Test
	public void key1MakesTheHeroDodgeEveryHitWhileItLasts() {
		MapActor monster = (MapActor) stage.stageMap.getObjectById(20);
		// The monster is at x 66, left of the hero at 90, and the hero is turned to face it so its
		// attack reaches him.
		monster.setX(66);
		monster.setY(220);
		monster.setState(1);
		hero.setDirection(32);
		Phone.key(49);
		assertEquals("a 无敌丹 used", 1, usage("1711"));
		assertEquals("and 20 MP", 80, hero.mp);
		frame();
		assertTrue(hero.invincible);
		// A second press while invincible uses no more 1711.
		Phone.key(49);
		assertEquals("no second one while it lasts", 1, usage("1711"));
		boolean dodged = false;
		// Up to 1000 frames for the monster to attack; warningMode 2 marks a dodged hit, and HP
		// stays full.
		for (int i = 0; i < 1000 && !dodged; i++) {
			frame();
			dodged = hero.warningMode == 2;
		}
		assertTrue("the monster's hit is dodged (ui_wjz)", dodged);
		assertEquals(hero.hpTotal, hero.hp);
	}

	@Test
	public void starAndHashDrinkTheBagPotionOrTheBoundOne() {
		hero.hp = 100;
		// 100 + 30% of 500 = 250, taken from the bag's 2301.
		Phone.key(42);
		assertEquals("30% of 500 from the bag's 金创药", 250, hero.hp);
		assertEquals(9, usage("2301"));

		ShelfEntry bound = new ShelfEntry();
		bound.item = ShelfEntry.loadItem("2401");
		bound.count = 1;
		// A potion bound to the slot is drunk before the bag's: 10 + 30% of 100 = 40 MP, and the
		// slot empties when its count reaches 0.
		hero.magicPotion = bound;
		hero.mp = 10;
		Phone.key(35);
		assertEquals("30% of 100 from the bound 回神丹", 40, hero.mp);
		assertNull("the slot's last one is gone", hero.magicPotion);
		assertEquals("the bag's are untouched", 10, usage("2401"));
	}

	@Test
	public void withoutTheItemOrTheMpTheKeysRefuse() {
		MapActor monster = still(20, 150, 220);
		// All ten 1701 are removed, so key 9 refuses without spending MP or starting the cast.
		ShelfEntry.adjustCount(ShelfEntry.findById("1701"), -10);
		Phone.key(57);
		assertEquals("缺少必杀道具", hero.message);
		assertEquals(100, hero.mp);
		assertFalse(hero.getState() == 7);

		giveDarts(2);
		// 3 MP is below the dart's cost, so no dart leaves the bag and none flies.
		hero.mp = 3;
		Phone.key(55);
		assertEquals("魔法不足", hero.message);
		assertEquals(2, usage("1101"));
		for (int i = 0; i < 20; i++) {
			frame();
		}
		assertNull(thrown());
		assertEquals(monster.hpTotal, monster.hp);
	}

	@Test
	public void aSkillKeepsItsSpeedThroughSaveAndLoad() {
		SkillConfig skill = SkillConfig.loadById(800);
		// speed is set from text as a property and must survive save followed by load.
		skill.applyProperty("speed", "3");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		skill.save(new DataOutputStream(bytes));
		SkillConfig loaded = new SkillConfig();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(3, loaded.speed);
	}
}
