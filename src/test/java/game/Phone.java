package game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

// The emulator's device without a window, set up once as org.microemu.app.Headless does, on a 240x320 screen with saves in memory.
public final class Phone {
	static {
		try {
			// Headless keeps its Common in a private field, so reflection is the only way to reach
			// the emulator it builds.
			Field f = Headless.class.getDeclaredField("emulator");
			f.setAccessible(true);
			Common common = (Common) f.get(new Headless());
			// With "--rms memory", saves last only as long as this JVM, and are shared by every
			// test class in it.
			common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
					new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		} catch (Exception e) {
			// A failed set-up fails Phone's class initialisation, so every test that touches Phone
			// errors.
			throw new RuntimeException(e);
		}
		// Set after the device, and equal to the buffer size frame() paints into.
		GameConfig.screenWidth = 240;
		GameConfig.screenHeight = 320;
	}

	public static StageCanvas canvas() {
		return m.Main.canvas;
	}

	// one frame as the canvas's loop runs it: the tick, then a paint
	public static void frame() {
		canvas().current.tick();
		// A fresh buffer each frame: the picture is discarded, and the paint runs only for what
		// painting does to the game.
		Image buffer = Image.createImage(240, 320);
		Graphics g = buffer.getGraphics();
		canvas().current.paintChildren(g);
	}

	public static void key(int keyCode) {
		// Press and release with no frame between them.
		canvas().keyPressed(keyCode);
		canvas().keyReleased(keyCode);
	}

	// keys pressed one a frame
	public static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
			frame();
		}
	}

	// a script call's arguments
	public static Vector args(Object... values) {
		Vector v = new Vector();
		for (int i = 0; i < values.length; i++)
			v.addElement(values[i]);
		return v;
	}

	// a game started as the menu starts it, a new one (true) or the saved one (false), run until it plays
	public static GameStage startGame(boolean newGame) {
		canvas().setStage(new MainMenuStage(true));
		GameStage stage = new GameStage();
		stage.startGame(newGame);
		canvas().setStage(stage);
		// Waits up to 400 frames, at least 2 s with the sleeps, for state 1. On a timeout the
		// stage is returned anyway and the caller's asserts fail.
		for (int i = 0; i < 400 && stage.state != 1; i++) {
			frame();
			ArgUtil.sleep(5);
		}
		// One more frame, so the first playing frame has been ticked and painted.
		frame();
		return stage;
	}
}
