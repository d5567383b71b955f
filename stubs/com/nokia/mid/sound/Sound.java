// Stands in for the phone's Nokia UI API, which no registry serves: the buzzer is a device, so
// this plays nothing and prints one line naming what each play asks for.
package com.nokia.mid.sound;

/**
 * One sound: a tone, or a clip of ringing-tone data.
 */
public class Sound {
  public static final int FORMAT_TONE = 1;
  private String held;

  public Sound(int freq, long duration) {
    init(freq, duration);
  }

  public void init(int freq, long duration) {
    held = "tone " + freq + " Hz, " + duration + " ms";
  }

  public void init(byte[] data, int type) {
    held = "clip of " + data.length + " bytes";
  }

  public void play(int loop) {
    System.out.println("Sound: " + held);
  }

  public void stop() {
  }
}
