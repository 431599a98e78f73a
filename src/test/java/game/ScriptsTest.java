/*
 * Tests the script language alone, through ScriptEngine on text built in the test. Each run
 * executes top-level lines until an exit gives the value. The elder tests start a new game and
 * find him by map object id. They then act as the player: key presses and frames on the canvas.
 * Scripts run on a thread of their own, so each step polls until the screen shows its result.
 * ScriptRunner tests call the scripts_test functions directly and check their effects on the stage
 * and task progress.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// The script language through ScriptEngine, and the village elder (MapNpc 30 on m1, scripts npc_005*) as the player meets him,
// with the emulator's key codes: -1 up, -2 down, -5 fire, -6 left soft key, -7 right soft key.
public class ScriptsTest {
	private GameStage stage;
	private MapNpc elder;

	/**
	 * Touching the canvas runs Phone's static setup, so the emulator exists before any test builds
	 * an engine.
	 */
	@BeforeClass
	public static void device() {
		Phone.canvas();
	}

	// ---- the language ----

	private static ScriptEngine load(String text) {
		ScriptEngine engine = new ScriptEngine();
		engine.addLine(text);
		return engine;
	}

	private static Object run(String text) throws ScriptException {
		// nextLine gives the value of the first exit reached, or null when the text ends without
		// one.
		return load(text).nextLine();
	}

	@Test
	public void expressionsFollowPrecedenceAndTheIntStringRules() throws ScriptException {
		// * and % bind tighter than + and -: 1 + 6 - 3 = 4, since 7 % 4 is 3.
		assertEquals(4, run("exit 1 + 2 * 3 - 7 % 4"));
		assertEquals(9, run("exit (1 + 2) * 3"));
		assertEquals(3, run("exit 10 - 4 - 3"));
		// Unary minus applies to the literal: -3 - 4 = -7.
		assertEquals(-7, run("exit -3 - 2 * 2"));
		assertEquals(2, run("exit 7 / 3"));
		assertEquals(1, run("exit 1 + 1 == 2 && !0"));
		// && binds tighter than ||: 0 || (1 && 0) is 0.
		assertEquals(0, run("exit 0 || 1 && 0"));
		assertEquals(1, run("exit 1 < 2 && 3 >= 3 && 2 != 3 && 4 > 3 && 3 <= 3"));
		// + is evaluated left to right, and a string on either side makes it concatenate: "a" + 1
		// gives "a1", then "a12", while 1 + 2 is 3 before "a" joins.
		assertEquals("a12", run("exit \"a\" + 1 + 2"));
		assertEquals("3a", run("exit 1 + 2 + \"a\""));
		assertEquals(1, run("exit \"abc\" < \"abd\" && \"x\" == \"x\""));
		assertEquals("say \"hi\"", run("exit \"say \\\"hi\\\"\""));
	}

	@Test
	public void statementsDeclareAssignBranchAndLoop() throws ScriptException {
		// i runs 1 to 5, giving odd, even, three, even, odd, so "oeteo". sum, declared without a
		// value, collects 1..5 = 15 plus 100 when i is 5. Everything under if 0 is skipped,
		// including the nested blocks and the loop.
		assertEquals("oeteo115", run("# odd, even, three\n"
				+ "int i = 0, sum\n"
				+ "string s = \"\"\n"
				+ "\n"
				+ "while i < 5\n"
				+ "  i = i + 1\n"
				+ "  if i % 2 == 0\n"
				+ "    s = s + \"e\"\n"
				+ "  elseif i == 3 then\n"
				+ "    s = s + \"t\"\n"
				+ "  else\n"
				+ "    s = s + \"o\"\n"
				+ "  endif\n"
				+ "  if i == 5 then sum = sum + 100\n"
				+ "  sum = sum + i  # the running total\n"
				+ "endwhile\n"
				+ "if 0\n"
				+ "  if 1\n"
				+ "    s = \"inner\"\n"
				+ "  endif\n"
				+ "  if 1 then s = \"one-line\"\n"
				+ "else\n"
				+ "  while 0\n"
				+ "    s = \"loop\"\n"
				+ "  endwhile\n"
				+ "endif\n"
				+ "exit s + sum"));
		// A one-line if needs no then ("if a a = 3"); inside the skipped branch it must not
		// swallow the else, so only a = 2 runs.
		assertEquals(2, run("int a = 1\n"
				+ "if 0\n"
				+ "  if a a = 3\n"
				+ "else\n"
				+ "  a = 2\n"
				+ "endif\n"
				+ "exit a"));
	}

	@Test
	public void functionsTakeArgumentsReturnAndShareTheGlobals() throws ScriptException {
		String text = "int calls = 0\n"
				+ "func repeat(string word, int times)\n"
				+ "  string out = \"\"\n"
				+ "  calls = calls + 1\n"
				+ "  while times > 0\n"
				+ "    out = out + word\n"
				+ "    times = times - 1\n"
				+ "  endwhile\n"
				+ "  return out + calls\n"
				+ "  calls = 100\n"
				+ "endfunc\n"
				+ "func fact(int n)\n"
				+ "  if n <= 1 then return 1\n"
				+ "  return n * fact(n - 1)\n"
				+ "endfunc\n";
		// repeat returns "abab" plus calls (1); the line after return never runs. fact(5) recurses
		// to 120.
		assertEquals("abab1,120", run(text + "exit repeat(\"ab\", 2) + \",\" + fact(5)"));
		// Only definitions run here, so nextLine ends with null. invoke then calls a function by
		// name; the global calls keeps its value between invocations, 1 then 2.
		ScriptEngine engine = load(text);
		assertNull(engine.nextLine());
		assertEquals("x1", engine.invoke("repeat", Phone.args("x", 1)));
		assertEquals("yy2", engine.invoke("repeat", Phone.args("y", 2)));
		assertEquals(24, engine.invoke("fact", Phone.args(4)));
	}

	@Test
	public void exitEndsTheWholeRunFromInsideAFunction() throws ScriptException {
		// exit inside a function ends the whole run with 42; neither n = 3 nor the outer exit is
		// reached.
		assertEquals(42, run("int n = 1\n"
				+ "func stop(int v)\n"
				+ "  exit v * 2\n"
				+ "  n = 3\n"
				+ "endfunc\n"
				+ "stop(21)\n"
				+ "exit n"));
	}

	/**
	 * Passes only if the text fails with a ScriptException whose message contains the expected
	 * text, including the line.
	 */
	private static void assertError(String text, String line) {
		try {
			run(text);
			fail("no error in: " + text);
		} catch (ScriptException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf(line) >= 0);
		}
	}

	@Test
	public void anErrorNamesItsLine() {
		assertError("int a = 1\nstring b = \"x\"\na = b", "Incompatible types at line 3: a = b");
		// Lines count from 1, and blank lines count too.
		assertError("int a\n\nint a", "Already defined: a at line 3");
		assertError("exit \"1\" == 1", "Integer expected at line 1");
		assertError("if \"x\" then exit 1", "Integer expected at line 1");
		assertError("int a = 1\nexit a + missing", "Unrecognized External: missing at line 2");
		assertError("func f(int a)\n  return a\nendfunc\nf(1, 2)", "Wrong number of arguments for f at line 4");
		// An unclosed if is reported at the if's own line, not at the end of the text.
		assertError("int a = 1\nif a\n  a = 2", "Missing endif at line 2");
		assertError("int a = 1\nfunc f()\n  return a\nendfunc\nexit a + out()", "Unrecognized External: out at line 5");
	}

	// ---- the elder on m1 ----

	private void newGame() {
		stage = Phone.startGame(true);
		// Object 30 on m1 is the elder.
		elder = (MapNpc) stage.stageMap.getObjectById(30);
	}

	interface Condition {
		boolean holds();
	}

	// a script thread's next step: wait for what it shows
	private static void await(String what, Condition c) {
		// Script threads run apart from the frames, so the condition is polled for up to ten
		// seconds. The frame afterwards lets the stage tick on what the script did.
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			ArgUtil.sleep(1);
		}
		Phone.frame();
	}

	// walk up beside the elder (his hint bubble shows, his onCollide turns him to the hero), then fire: his menu
	private SelectionMenu talkToElder() {
		// Up (-1) is held until the elder is within reach, at most 40 frames.
		Phone.canvas().keyPressed(-1);
		for (int i = 0; i < 40 && !elder.canInteract(); i++)
			Phone.frame();
		Phone.canvas().keyReleased(-1);
		Phone.frame();
		assertTrue(elder.canInteract());
		assertNotNull(elder.hintBubble);
		// 49 is the direction the elder's collide handler turns him to; the fire key opens his
		// menu only after that.
		await("the elder to face the hero", () -> elder.getDirection() == 49);
		Phone.keys(-5);
		await("the elder's menu", () -> stage.top() instanceof SelectionMenu);
		return (SelectionMenu) stage.top();
	}

	private void awaitText(final String text) {
		// The condition needs state 4 and the text together, so a panel still showing an earlier
		// line does not count.
		await("the text panel with " + text, () -> stage.state == 4 && stage.textBuffer.toString().indexOf(text) >= 0);
	}

	@Test
	public void theElderTalksAndHisQuestionReadsTheChoice() {
		newGame();
		assertEquals("村长", elder.name);
		assertEquals(32, elder.getDirection());
		SelectionMenu menu = talkToElder();
		// labels is indexed through itemIndices, so the first shown item need not be labels[0].
		assertEquals("对话", menu.labels[menu.itemIndices[0]]);
		Phone.keys(-5);
		awaitText("追魂，平南村近来不太平");
		assertEquals("村长", stage.speakerName);
		// The left soft key moves past the text to the elder's question.
		Phone.keys(-6);
		await("the question", () -> stage.top() instanceof OptionDialog);
		assertEquals("平南府", ((OptionDialog) stage.top()).items[1]);
		// Down then fire picks the second option, and the answer matches it.
		Phone.keys(-2, -5);
		awaitText("穿过东门就是平南府");
		Phone.keys(-6);
		assertEquals(1, stage.state);
	}

	@Test
	public void acceptingTheElderQuestMovesTheTaskOn() {
		newGame();
		TaskProgress tasks = stage.taskProgress;
		assertEquals(1, tasks.currentTask);
		// The elder's onInit marks him with a child sprite, which accepting the quest removes.
		assertNotNull("onInit's marker", elder.child);
		talkToElder();
		Phone.keys(-2, -5);
		await("the yes/no question", () -> stage.top() instanceof MessageDialog);
		// The left soft key answers yes.
		Phone.keys(-6);
		await("the new task", () -> stage.top() instanceof TaskPopup && elder.child == null);
		TaskPopup popup = (TaskPopup) stage.top();
		assertEquals("清剿山贼", popup.lines[0]);
		// Accepting sets task 1 to state 1 and moves currentTask from 1 to 11.
		assertEquals(1, tasks.getState(1));
		assertEquals(11, tasks.currentTask);
		assertEquals("打败村外的山贼。", tasks.getTaskText()[1]);
		// The right soft key closes the popup and leaves no window on the stage.
		Phone.keys(-7);
		assertNull(stage.top());
		// Right after a click the elder ignores the next one until clickCooldown milliseconds have
		// passed.
		await("the click cooldown", () -> System.currentTimeMillis() - elder.lastClickTime >= elder.clickCooldown);
		talkToElder();
		Phone.keys(-2, -5);
		awaitText("追魂，山贼还在村外");
		Phone.keys(-6);
	}

	@Test
	public void builtInsTakeNumbersAndTheQuestOnesChangeTaskProgress() throws ScriptException {
		newGame();
		ScriptRunner runner = ScriptRunner.loadScript("scripts_test");
		// Running the top level defines the script's functions, which invoke then calls.
		runner.nextLine();
		assertEquals("4,1", runner.invoke("numbers", new Vector()));
		assertEquals("10", runner.invoke("quest", new Vector()));
		// The quest function advances currentTask from 1 to 21, shows the task's popup and sets
		// the player's message.
		assertEquals(21, stage.taskProgress.currentTask);
		assertEquals("清剿山贼", ((TaskPopup) stage.top()).lines[0]);
		assertEquals("清剿山贼 任务完成", GameStage.player.message);
	}

	@Test
	public void aScriptErrorIsReportedWithItsLineAndTheGameGoesOn() {
		newGame();
		PrintStream err = System.err;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The error report goes to System.err from the script thread, so it is captured here and
		// polled for; finally restores the stream even when the wait fails.
		System.setErr(new PrintStream(out, true));
		try {
			ScriptRunner.runEventScript("scripts_test", "broken", Phone.args(new Integer(30)));
			await("the report", () -> out.toString().indexOf("Incompatible types at line 20:   int n = id + text") >= 0);
		} finally {
			System.setErr(err);
		}
		// stage.scriptValue reads 7 after the broken script has failed.
		assertEquals(7, stage.scriptValue);
		// The game still answers keys: talking to the elder and closing his menu returns the stage
		// to state 1.
		talkToElder();
		Phone.keys(-7);
		assertEquals(1, stage.state);
	}
}
