/*
 * Plays fights on a freshly started game through the Phone harness. A monster is placed beside the
 * hero, and FIRE is pressed every few frames until the monster is removed. Most loops are capped
 * at a frame count, so an outcome that never comes fails an assert and does not hang. The tests
 * check experience, drops and pickups, levelling, death and the revive dialog, broken scenery
 * across a map reload, monster AI targeting, camera pans and how long a held state waits.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
	private static final int FIRE = 53;
	private GameStage stage;
	private Player2 hero;

	@Before
	public void newGame() {
		// Cleared first so the death test can wait for it to turn true.
		MessageDialog.returnToMenu = false;
		stage = Phone.startGame(true);
		hero = GameStage.player;
	}

	private void waitForMap() {
		// Waits at most 400 frames for stage state 1, then runs one more frame in that state.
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
		// Fire goes in only on every third frame and only while hp is above 0. The loop stops at
		// 1000 frames so the assert below reports a monster that never dies.
		for (int i = 0; i < 1000 && !monster.removed; i++) {
			if (monster.hp > 0 && i % 3 == 0) {
				Phone.key(FIRE);
			}
			frame();
		}
		assertTrue("the monster died", monster.removed);
		frame();
	}

	private PickupSprite dropOf(String itemId) {
		// Drops are PickupSprite nodes on layer 2. This returns the first one carrying the item
		// id, or null.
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
		int potions = ShelfEntry.findById("2301").count;
		kill(monster);
		// A kill gives 60 exp here, so a second onDeath call would show 120.
		assertEquals("onDeath ran once", 60, hero.exp);
		assertTrue("the combo counter", hero.comboHits > 0);
		assertNull(stage.stageMap.getObjectById(20));

		PickupSprite drop = dropOf("2301");
		assertNotNull("the monster dropped its potion", drop);
		// Waits for hero state 1 before stepping onto the drop.
		while (hero.getState() != 1) {
			frame();
		}
		hero.setX(drop.getX());
		hero.setY(drop.getY());
		frame();
		// One frame on the drop queues it in pendingPickups. FIRE then takes it at once, puts the
		// hero in state 25 and adds one potion.
		assertTrue(hero.pendingPickups.contains(drop));
		Phone.key(FIRE);
		assertEquals(25, hero.getState());
		assertEquals(potions + 1, ShelfEntry.findById("2301").count);
		frame();
		frame();
		assertNull("picked up drops leave the map", dropOf("2301"));
	}

	@Test
	public void aMonsterAttacksTheHeroAndHurtsHim() {
		faceMonster(20);
		int hp = hero.hp;
		boolean hurt = false;
		// Waits up to 1000 frames for the first hit, then samples five frames for state 4 or 20.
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
		// The second monster is kept idle with doNothing, 80 to the hero's right, so only the
		// level-up can put it in state 20.
		other.doNothing = true;
		other.setX(hero.getX() + 80);
		other.setY(hero.getY());
		other.setState(1);
		hero.doubleExp = true;
		hero.hp = 100;
		// With doubleExp the kill's 60 exp becomes 120.
		kill(monster);
		assertEquals(2, hero.level);
		assertEquals("120 exp, 100 of them for the level", 20, hero.exp);
		assertEquals(400, hero.nextExp);
		assertEquals(600, hero.hpTotal);
		// Levelling refills hp from 100 to the new hpTotal, and mp likewise.
		assertEquals(hero.hpTotal, hero.hp);
		assertEquals(hero.mpTotal, hero.mp);
		assertTrue("the level-up effect", hero.effectList.size() > 0);
		assertEquals("monsters are pushed back", 20, other.getState());
	}

	@Test
	public void theHeroDiesAndThePaidReviveAnswersUnpaid() {
		faceMonster(20);
		// With hp 1, one hit is enough. The loop waits up to 1000 frames for returnToMenu.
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
		// The crate is object 22, a MainLayer, placed and killed the same way as a monster.
		MapActor crate = faceMonster(22);
		assertTrue(crate instanceof MainLayer);
		kill(crate);
		// Box value 1_22 is recorded for the broken crate. After the reload, object 22 stays
		// absent while monster 20 is back.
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
		assertNull(ShelfEntry.findById("1801"));
		stage.changeStage(1, 80, 200, 49, 4);
		waitForMap();
		assertEquals(1, stage.state);
		assertNull(stage.stageMap.getObjectById(22));
		assertNotNull(stage.stageMap.getObjectById(20));
	}

	// a drop list whose only rate is 0: the drop draw gives up instead of hanging the game
	@Test(timeout = 30000)
	public void aMonsterWhoseDropsNeverRollDiesWithoutDropping() {
		MapActor monster = faceMonster(20);
		// The drop list is replaced before the kill, and the timeout turns a hang into a failure.
		monster.applyProperty("commonDropList", "2301_0");
		kill(monster);
		assertNull(dropOf("2301"));
	}

	// the search rule "go for the hero" (101) sends the monster to him; the far-range skill (202) picks its spot on the scrolled screen
	@Test
	public void aMonsterGoesForTheHeroAndTakesItsFarSkillSpotOnTheScrolledScreen() {
		MapActor monster = faceMonster(20);
		MonsterAi ai = (MonsterAi) monster.pathFinder;
		hero.setX(200);
		hero.setY(150);
		// refreshTarget takes the hero at 200,150. Rule 101 then starts the walk controller
		// (action type 2): the monster enters state 2 with homeX and homeY on his spot.
		ai.refreshTarget();
		ai.handleAction(101, 0);
		CreatureController walk = (CreatureController) monster.getActionByType(2);
		assertEquals(2, monster.getState());
		assertEquals(200, walk.homeX);
		assertEquals(150, walk.homeY);

		hero.setX(420);
		frame();
		// The hero at x 420 scrolls the camera to x 240.
		assertEquals(240, GameStage.camera.x);
		monster.setX(440);
		monster.setY(hero.getY());
		monster.setDirection(32);
		ai.skillType = 202;
		// Repeats until hasPendingTarget clears. 480 is camera.x 240 plus a 240-wide screen.
		do {
			ai.updateSkillTarget();
		} while (ai.hasPendingTarget);
		assertEquals("the screen's right edge, in the world", 480, monster.moveTargetX);
	}

	// with the hero no longer every monster's first target (the script variable isHeroFirst), a cut scene pans the camera
	// off him: the monsters by him find no one in view to fight and wait
	@Test
	public void monstersWaitWhileTheCameraIsPannedOffTheHero() {
		Vector args = new Vector();
		args.addElement("isHeroFirst");
		args.addElement("0");
		// Sets isHeroFirst to 0 through the map script's external call.
		stage.stageMap.script.invokeExternal("setvariable", args);
		GameStage.camera.panTo(240, GameStage.camera.y, 1);
		frame();
		faceMonster(20).setX(200);
		hero.setX(180);
		int hp = hero.hp;
		// System.err is captured over the 60 frames and restored in finally. A stack trace through
		// game.MonsterAi fails the test, and so does any hp loss.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			for (int i = 0; i < 60; i++) {
				frame();
			}
		} finally {
			System.setErr(err);
		}
		// The camera is still where the pan left it, not back on the hero.
		assertEquals(240, GameStage.camera.x);
		assertTrue(out.toString(), out.toString().indexOf("at game.MonsterAi") < 0);
		assertEquals(hp, hero.hp);
	}

	// a state put on hold waits out its ticks each time it is held
	@Test
	public void aStateHeldAgainWaitsAsLongAsTheFirstTime() {
		ActionState idle = hero.stateMachine.current;
		// Each pass sets holding, sees it survive three runState calls and clear on the fourth, so
		// the second hold waits as long as the first.
		for (int hold = 0; hold < 2; hold++) {
			idle.holding = true;
			for (int i = 0; i < 3; i++) {
				hero.stateMachine.runState();
				assertTrue(idle.holding);
			}
			hero.stateMachine.runState();
			assertFalse(idle.holding);
		}
	}
}
