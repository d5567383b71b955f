/*
 * Loads tone clips from the resource rt.rtl into a Vector during construction and plays them, or
 * single tones, through one shared Sound player. Every play and stop is skipped while enabled is
 * false.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Play sound clips.
 */
class Sounds {
  /**
   * These are indices into clips, in the order the blocks appear in the file.
   */
  public final int clipOne = 0;
  public final int clipTwo = 1;
  private boolean enabled = true;
  Sound player;
  Vector clips;

  public void stop() {
   if (enabled) {
    player.stop();
   }
  }

  public Sounds() throws Exception {
    loadClips();
  }

  public void playClip(int item) {
   if(enabled) {
    player.init((byte[]) clips.elementAt(item), Sound.FORMAT_TONE);
    player.play(1);
   }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private void loadClips() throws Exception {
    // Clips are stored as blocks with a 16-bit little-endian length;
    // a zero length ends the list.
    byte[] buffer = new byte[2];
    byte[] data;
    int len;
    DataInputStream in;

    clips = new Vector(10, 10);
    in = new DataInputStream(getClass().getResourceAsStream("rt.rtl"));
    while (true) {
      in.readFully(buffer);
      // Example: the bytes 0x10, 0x00 give a length of 16. If the stream ends before a zero length
      // appears, readFully throws EOFException out of the constructor.
      len = (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8);
      if (len <= 0)
        break;
      data = new byte[len];
      in.readFully(data);
      clips.addElement(data);
    }
    in.close();

    player = new Sound(880, 100);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void playTone(int frequency, int duration) {
    if (enabled) {
      player.init(frequency, duration);
      player.play(1);
    }
  }

}
