import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * The start job: Dong in MicroEmulator's headless host shows the Splash, then the Game.
 */
public class DongTest {
  /**
   * Starts Dong as the phone would and returns it.
   */
  static MIDlet startDong() throws Exception {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--appclassloader", "system", "Dong"});
    MIDlet dong = MIDletBridge.getCurrentMIDlet();
    assertTrue(dong instanceof Dong);
    return dong;
  }

  static Displayable current(MIDlet midlet) {
    return Display.getDisplay(midlet).getCurrent();
  }

  /**
   * Polls until the condition holds, for at most ten seconds.
   */
  static void await(String what, java.util.concurrent.Callable<Boolean> condition)
      throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  /**
   * Starts Dong and skips the splash with a key while the logo slides; returns the Game.
   */
  static Game startGame() throws Exception {
    final MIDlet dong = startDong();
    await("the splash", () -> current(dong) instanceof Splash);
    final Splash splash = (Splash) current(dong);
    await("the logo slide", () -> splash.state == 2);
    splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
    await("the game", () -> current(dong) instanceof Game);
    return (Game) current(dong);
  }

  @Test
  public void startShowsSplashThenGameOnKey() throws Exception {
    Game game = startGame();
    assertTrue(game.isShown());
    // Paused and resumed, as when the window is minimised and restored, the game stays up.
    MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
    access.pauseApp();
    access.startApp();
    Thread.sleep(500); // The emulator switches screens on its own event thread.
    assertSame(game, current(MIDletBridge.getCurrentMIDlet()));
  }
}
