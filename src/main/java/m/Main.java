/*
 * MIDlet entry point that owns one static StageCanvas created at class load. startApp sets up the
 * main menu on first launch and shows the canvas each time. pauseApp and destroyApp forward to the
 * canvas, and quit saves a running game before stopping the canvas and ending the MIDlet.
 */
package m;

import game.GameStage;
import game.MainMenuStage;
import game.StageCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

  public static Main instance;

  public Main() {
    instance = this;
  }

  public static Display display;

  public static StageCanvas canvas;
  static {
    canvas = new StageCanvas();
  }

  public final void startApp() {
    // display is set only after setup succeeds, so null marks a first start; a failed setup quits.
    if (display == null) {
      try {
        MainMenuStage menu = new MainMenuStage();
        canvas.setStage(menu);
        canvas.start();
        display = Display.getDisplay(this);
      } catch (Exception e) {
        e.printStackTrace();
        quit(false);
        return;
      }
    }

    canvas.showNotify();
    display.setCurrent(canvas);
  }

  public final void pauseApp() {
    // Paused before setup finished, so the MIDlet quits instead of hiding the canvas.
    if (display == null) {
      this.quit(false);
    } else {
      canvas.hideNotify();
    }
  }

  public final void destroyApp(boolean unconditional) {
    canvas.stop();
  }

  public final void quit(boolean cancelled) {
    if (cancelled) return;

    try {
      // A failed save is logged and does not stop the shutdown.
      if (canvas.current instanceof GameStage) {
        GameStage.instance.saveGame();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    canvas.stop();

    instance.notifyDestroyed();
    instance = null;
  }

  public static final Main getInstance() {
    return instance;
  }
}
