import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Main midlet.
 */
public class Dong extends MIDlet implements CommandListener, Runnable {
	/* STATE CONSTANT DEFINITIONS */
  /**
   * Is waiting between displaying splash logo & logo slide.
   */
  private static final int STATE_SPLASH_WAIT = 0;
  /**
   * Slides in the game logo.
   */
  private static final int STATE_SPLASH = 1;
  /**
   * Initial state.
   */
  private static final int STATE_SPLASH_START = 2;
  /**
   * Short pause after showing the first logo.
   */
  private static final int STATE_SPLASH_PAUSE = 3;
  /**
   * Playing the game.
   */
  private static final int STATE_GAME = 4;
  private static final int SHORT_PAUSE_MS = 500;
  private static final int LONG_PAUSE_MS = 3000;
  private static final int SPLASH_TIMEOUT_MS = 8000;

  /**
   * Starts at STATE_SPLASH_START; run() walks START, PAUSE, WAIT, SPLASH, GAME in that order and
   * never goes back.
   */
  private int state = STATE_SPLASH_START;
  private long startTime;
  private Splash splash;
  private Game game;
  private volatile Thread thread;
  private Sounds sounds;

  public Dong() {
    try {
      splash = new Splash();
      sounds = new Sounds();
      game = new Game(this, sounds);
      thread = new Thread(this);
    } catch (Exception e) {
    }
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    Display.getDisplay(this).setCurrent(null);
    splash = null;
    game = null;
    thread = null;
  }

  public void startApp() {
    // On a resume the loop is already running, and the game may be the screen to show again.
    Display.getDisplay(this).setCurrent(state == STATE_GAME ? game : splash);
    if (!thread.isAlive())
      thread.start();
  }

  public void commandAction(Command c, Displayable d) {
    // Quit when the game's menu asks for it.
    if ((d == game) && (c == List.SELECT_COMMAND)) {
      // Game sends SELECT_COMMAND with itself as the quit signal from its menu.
      destroyApp(false);
      notifyDestroyed();
    }
  }

  public void run() {
    long now;
    long stateTime = 0;
    Thread me = Thread.currentThread();

    // destroyApp sets thread to null, which ends this loop on its next pass.
    while (thread == me) {
      now = System.currentTimeMillis();
      // State machine for splash and game.
      switch (state) {
        case STATE_SPLASH_START:
          state = STATE_SPLASH_PAUSE;
          stateTime = now;
          splash.showFirstLogo();
          break;
        case STATE_SPLASH_PAUSE:
          // The first logo stays up for 500 ms before clipOne plays.
          if (now > stateTime + SHORT_PAUSE_MS) {
            state = STATE_SPLASH_WAIT;
            stateTime = now;
            sounds.playClip(sounds.clipOne);
          }
          break;
        case STATE_SPLASH_WAIT:
          // After a further 3000 ms the second clip plays and the splash blanks to start the
          // slide.
          if (now > stateTime + LONG_PAUSE_MS) {
            state = STATE_SPLASH;
            stateTime = now;
            sounds.playClip(sounds.clipTwo);
            splash.startBlank();
          }
          break;
        case STATE_SPLASH:
          // Any key on the splash sets stateDone, so the slide can be skipped; otherwise the game
          // starts after 8000 ms.
          if (now > stateTime + SPLASH_TIMEOUT_MS
                  || splash.state == splash.stateDone) {
            Display.getDisplay(this).setCurrent(game);
            state = STATE_GAME;
            sounds.stop(); // Stop splash jingle.
          } else {
            splash.slideLogo();
          }
          break;
        case STATE_GAME:
          game.update();
          break;
        default:
          break;
      }
      // No sleep here; Game.update throttles its own frame rate.
      Thread.yield();
    }
  }
}
