/*
 * Plays one sound resource at a time through a single shared MMAPI Player, with all state held in
 * static fields. play loads the bytes through loadSound, which caches them in ItemCache and picks
 * a MIME type from the header. It then passes them to playClip, which reuses the current player
 * for the same resource and otherwise closes it and builds a new one. play then records the name
 * so that only the last few distinct sounds stay cached. Volume and enabled are linked, since
 * setVolume turns sound off at zero or below and on above zero.
 */
package game;

import java.io.ByteArrayInputStream;
import java.util.Vector;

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
    MidiSound sound;
    // Returns quietly when the name is empty, the resource cannot be read, or the cached entry has
    // no bytes.
    if ((sound = loadSound(soundName)) == null || sound.data == null) return;
    playClip(sound, loopCount);
    rememberSound(soundName);
  }

  private static final void playClip(MidiSound sound, int loopCount) {
    if (!enabled || sound == null) return;

    // Null is turned into "" so the equals check below cannot throw; the failure handler sets it
    // back to null.
    if (currentSoundName == null) currentSoundName = "";
    try {
      // A new player is built only when none exists or a different resource path is asked for; the
      // same path just restarts the existing player.
      if (player == null || !currentSoundName.equals(sound.resourcePath)) {
        if (player != null) {
          player.stop();
          player.close();
          player = null;
        }
        player = Manager.createPlayer(new ByteArrayInputStream(sound.data), sound.mimeType);
        player.prefetch();
        currentSoundName = sound.resourcePath;
      }

      setVolume(volume);

      // MMAPI rejects setLoopCount on a started player, so a sound already playing keeps its first
      // loop count; -1 loops without end.
      if (player.getState() != Player.STARTED) player.setLoopCount(loopCount);
      player.start();
    } catch (Exception err) {
      // After any failure there is neither a player nor a current name, so the next call builds a
      // fresh player.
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

  public static final void setVolume(int level) {
    // A level of zero or less disables sound and stops the player; any positive level enables it.
    if (level > 0) {
      setEnabled(true);
    } else {
      setEnabled(false);
    }
    volume = level;
    if (player == null) return;
    VolumeControl volumeControl;
    // The level is applied only if the player offers a VolumeControl.
    if ((volumeControl = (VolumeControl) player.getControl("VolumeControl")) != null)
      volumeControl.setLevel(volume);
  }

  public static final void adjustVolume(int delta) {
    // Clamped to 0..100 before setVolume: at 95, adjustVolume(10) gives 100; at 5,
    // adjustVolume(-10) gives 0, which also disables sound.
    volume = volume + delta;
    if (volume < 0)
      volume = 0;
    else if (volume > 100) volume = 100;
    setVolume(volume);
  }

  public static final void setEnabled(boolean on) {
    try {
      enabled = on;
      if (!enabled && player != null) player.stop();
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  public static final void playStageMusic() {
    if (!enabled) return;
    WidgetContainer stage;
    if ((stage = Main.canvas.current) == null) return;
    // The stage is told apart by its toString text; the main menu gets a fixed track and other
    // non-game stages get no music.
    if (!stage.toString().equals("GameStage")) {
      if (stage.toString().equals("MainMenuStage")) play("so_m101", -1);
      return;
    }

    // Game state 6 has its own track; otherwise the current map's music name is looped.
    if (game.GameStage.instance.state == 6) {
      play("so_m703", -1);
      return;
    }

    play(game.GameStage.instance.stageMap.musicName, -1);
  }

  public static final void replay() {
    try {
      // After a failed play currentSoundName is null, so loadSound returns null and nothing plays.
      if (enabled) play(currentSoundName, -1);
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  private static final MidiSound loadSound(String soundName) {
    if (soundName == null || "".equals(soundName)) return null;

    // On a cache miss the bytes are read, typed from their first four bytes and stored under the
    // same name.
    MidiSound sound = (MidiSound) game.ItemCache.getInstance().fetch(soundName);
    if (sound == null) {
      sound = new MidiSound();

      byte[] soundData;
      if ((soundData = game.ResourceLoader.getInstance().readBytes(2, soundName)) == null)
        return null;
      sound.data = soundData;
      int magic = bytesToInt(soundData[0], soundData[1], soundData[2], soundData[3]);
      sound.resourcePath = soundName;
      sound.mimeType = mimeTypeOf(magic);
      game.ItemCache.getInstance().store(soundName, sound);
    }
    return sound;
  }

  // Picks the MIME type from the first four bytes of the file header
  private static final String mimeTypeOf(int magic) {
    // An unrecognised header leaves an empty MIME type, which is passed as is to
    // Manager.createPlayer.
    String mimeType = "";
    if (magic == 1297377380) {
      mimeType = "audio/midi";
    } else if (magic == 1380533830) {
      mimeType = "audio/x-wav";
    } else if (magic == 589381965) mimeType = "audio/amr";
    return mimeType;
  }

  private static final int bytesToInt(byte a, byte b, byte c, byte d) {
    // Big-endian, with the first byte as the top eight bits; masking with 0xFF stops sign
    // extension, so byte -1 adds 255 rather than -1.
    return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF) << 0;
  }

  private static final void rememberSound(String soundName) {
    // Names already present keep their place, so order is first-play order; the sixth distinct
    // name evicts the oldest from both the list and the ItemCache.
    if (recentSounds.indexOf(soundName) >= 0) return;
    recentSounds.addElement(soundName);
    if (recentSounds.size() > maxRecentSounds) {
      String oldest = (String) recentSounds.elementAt(0);
      recentSounds.removeElementAt(0);
      game.ItemCache.getInstance().delete(oldest);
    }
  }
}
