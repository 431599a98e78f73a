package game;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import m.Main;

public final class SoundPlayer implements PlayerListener {
  private static Player player;
  public static String currentSoundName;
  public static boolean enabled = false;
  public static int volume = 100;
  private static int maxRecentSounds = 5;
  private static Vector recentSounds = new Vector();

  public static final void play(String soundName, int loopCount) {
    if (!enabled) return;
    String clipName = soundName;
    MidiSound mid;
    if ((mid = loadSound(clipName)) == null || mid.data == null) return;
    playClip(mid, loopCount);
    rememberSound(clipName);
  }

  private static final void playClip(MidiSound mid, int loopCount) {
    if (!enabled || mid == null) return;

    if (currentSoundName == null) currentSoundName = "";
    try {
      if (player == null || !currentSoundName.equals(mid.resourcePath)) {
        if (player != null) {
          player.stop();
          player.close();
          player = null;
        }
        player = Manager.createPlayer(new ByteArrayInputStream(mid.data), mid.mimeType);
        player.prefetch();
        currentSoundName = mid.resourcePath;
      }

      setVolume(volume);

      if (player.getState() != Player.STARTED) player.setLoopCount(loopCount);
      player.start();
    } catch (Exception err) {
      currentSoundName = null;
      try {
        if (player != null) {
          player.stop();
          player.close();
          player = null;
        }
      } catch (Throwable err2) {
      }
    }
  }

  public final void playerUpdate(Player updatedPlayer, String eventName, Object evt) {
  }

  public static final void stop() {
    if (player != null && enabled)
      try {
        player.stop();
      } catch (Exception err) {
        err.printStackTrace();
      }
  }

  public static final void setVolume(int v) {
    if (v > 0) {
      setEnabled(true);
    } else {
      setEnabled(false);
    }
    volume = v;
    if (player == null) return;
    VolumeControl vc;
    if ((vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl")) != null)
      vc.setLevel(volume);
  }

  public static final void adjustVolume(int adj) {
    volume = volume + adj;
    if (volume < 0)
      volume = 0;
    else if (volume > 100) volume = 100;
    setVolume(volume);
  }

  public static final void setEnabled(boolean e) {
    try {
      enabled = e;
      if (!enabled && player != null) player.stop();
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  public static final void playStageMusic() {
    if (!enabled) return;
    WidgetContainer stage;
    if ((stage = Main.canvas.current) == null) return;
    if (!stage.toString().equals("GameStage")) {
      if (stage.toString().equals("MainMenuStage")) play("so_m101", -1);
      return;
    }

    if (game.GameStage.instance.state == 6) {
      play("so_m703", -1);
      return;
    }

    play(game.GameStage.instance.stageMap.musicName, -1);
  }

  public static final void replay() {
    try {
      if (enabled) play(currentSoundName, -1);
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  private static final MidiSound loadSound(String soundName) {
    if (soundName == null || "".equals(soundName)) return null;

    MidiSound data = (MidiSound) game.ItemCache.getInstance().fetch(soundName);
    if (data == null) {
      data = new MidiSound();

      byte[] soundData;
      if ((soundData = game.ResourceLoader.getInstance().readBytes(2, soundName)) == null)
        return null;
      data.data = soundData;
      int magic = bytesToInt(soundData[0], soundData[1], soundData[2], soundData[3]);
      data.resourcePath = soundName;
      data.mimeType = mimeTypeOf(magic);
      game.ItemCache.getInstance().store(soundName, data);
    }
    return data;
  }

  // Picks the MIME type from the first four bytes of the file header
  private static final String mimeTypeOf(int magic) {
    String mimeType = "";
    if (magic == 1297377380) {
      mimeType = "audio/midi";
    } else if (magic == 1380533830) {
      mimeType = "audio/x-wav";
    } else if (magic == 589381965) mimeType = "audio/amr";
    return mimeType;
  }

  private static final int bytesToInt(byte a, byte b, byte c, byte d) {
    return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF) << 0;
  }

  private static final void rememberSound(String n) {
    if (recentSounds.indexOf(n) >= 0) return;
    recentSounds.addElement(n);
    if (recentSounds.size() > maxRecentSounds) {
      String item = (String) recentSounds.elementAt(0);
      recentSounds.removeElementAt(0);
      game.ItemCache.getInstance().delete(item);
    }
  }
}
