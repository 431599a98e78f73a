/*
 * Drives the main menu through the canvas from a state with no save. One helper writes a one-byte
 * save and rebuilds the menu, so the list changes with it. The tests cover the sound prompt and
 * splash, new game with and without a save, taps on dialog choices, continue, the volume steps,
 * the help and credits texts, and quitting.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// The main menu's jobs, driven by the emulator's key codes through StageCanvas: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys.
public class MainMenuTest {
	MainMenuStage menu;

	@Before
	public void noSave() throws Exception {
		Phone.canvas();
		SaveStore.close();
		try {
			RecordStore.deleteRecordStore("jyw");
		} catch (Exception e) {
		}
		backToMenu();
	}

	void backToMenu() {
		// Unlike the no-argument constructor, which opens on the sound prompt, this menu takes
		// list keys at once.
		menu = new MainMenuStage(true);
		Phone.canvas().setStage(menu);
	}

	void save() {
		SaveStore.open();
		// One byte under "scence" is enough for the menu to count a save. The rebuilt menu is what
		// sees it.
		SaveStore.save("scence", new byte[] {1});
		SaveStore.close();
		backToMenu();
	}

	@Test
	public void soundPromptThenSplashThenList() {
		MainMenuStage first = new MainMenuStage();
		Phone.canvas().setStage(first);
		Phone.key(-6);
		assertTrue(SoundPlayer.enabled);
		// 41 frames carry the splash through to list mode 2.
		for (int i = 0; i < 41; i++)
			Phone.frame();
		assertNull(first.top());
		assertEquals(2, first.mode);
	}

	@Test
	public void newGameStartsAGameStage() {
		Phone.key(-5);
		assertEquals(0, ((GameStage) Phone.canvas().current).loadPhase);
	}

	@Test
	public void newGameOverASaveAsksFirst() {
		save();
		Phone.key(-6);
		assertTrue(menu.top() instanceof OptionDialog);
		// Down and fire pick the second choice, which cancels back to the menu. Then -6 and fire
		// confirm and start a game.
		Phone.key(-2);
		Phone.key(-5);
		assertSame(menu, Phone.canvas().current);
		assertNull(menu.top());
		Phone.key(-6);
		Phone.key(-5);
		assertTrue(Phone.canvas().current instanceof GameStage);
	}

	void tap(OptionDialog ask, int item) {
		// Centre of the item's row. Rows are rowHeight + 3 apart, so item 1 is at itemY +
		// rowHeight + 3 + rowHeight / 2.
		int x = ask.itemX + ask.itemWidth / 2, y = ask.itemY + item * (ask.rowHeight + 3) + ask.rowHeight / 2;
		Phone.canvas().pointerPressed(x, y);
		Phone.canvas().pointerReleased(x, y);
	}

	// a tap on the choice that is not highlighted only highlights it; a tap on the highlighted one runs it
	@Test
	public void aTapRunsOnlyTheHighlightedChoice() {
		save();
		Phone.key(-6);
		OptionDialog ask = (OptionDialog) menu.top();
		Phone.key(-2);
		tap(ask, 0);
		assertSame(menu, Phone.canvas().current);
		assertSame(ask, menu.top());
		Phone.key(-2);
		tap(ask, 1);
		assertSame(menu, Phone.canvas().current);
		assertNull(menu.top());
	}

	@Test
	public void continueOnlyWithASave() {
		// Without a save, one down lands on settings, which opens the VolumeScreen. With a save,
		// the same keys continue into a game that loads in phase 1.
		Phone.key(-2);
		Phone.key(-5);
		assertTrue(menu.top() instanceof VolumeScreen);
		save();
		Phone.key(-2);
		Phone.key(-5);
		Phone.frame();
		assertEquals(1, ((GameStage) Phone.canvas().current).loadPhase);
	}

	@Test
	public void settingsStepTheVolumeAndSwitchTheSound() {
		SoundPlayer.setVolume(0);
		Phone.key(-2);
		Phone.key(-5);
		Phone.key(-4);
		// Each right step adds 20 to the volume. Stepping back to 0 switches the sound off.
		assertEquals(20, SoundPlayer.volume);
		assertTrue(SoundPlayer.enabled);
		Phone.key(-3);
		assertEquals(0, SoundPlayer.volume);
		assertFalse(SoundPlayer.enabled);
		Phone.key(-7);
		assertNull(menu.top());
	}

	@Test
	public void helpAndAboutOpenTheirTextScrollAndClose() {
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-5);
		MessageDialog help = (MessageDialog) menu.top();
		assertTrue(help.message.startsWith(GameConfig.helpTexts[0]));
		Phone.frame();
		int y = help.textY;
		Phone.key(-2);
		assertTrue(help.textY < y);
		Phone.key(-7);
		assertNull(menu.top());
		Phone.key(-2);
		Phone.key(-5);
		assertEquals(GameConfig.creditsText, ((MessageDialog) menu.top()).message);
		Phone.key(-7);
		assertNull(menu.top());
	}

	@Test
	public void exitAsksThenMoreGamesThenQuits() throws Exception {
		new m.Main();
		Phone.canvas().start();
		// The canvas loop runs on its own thread. Up and fire reach exit, and the first -6 leaves
		// the loop running.
		Thread loop = Phone.canvas().thread;
		Phone.key(-1);
		Phone.key(-5);
		Phone.key(-6);
		assertTrue(loop.isAlive());
		Phone.key(-6);
		// The second -6 quits: the loop ends within 1000 ms and Main.instance is cleared.
		loop.join(1000);
		assertFalse(loop.isAlive());
		assertNull(m.Main.instance);
	}
}
