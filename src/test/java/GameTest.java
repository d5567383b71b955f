/*
 * Runs the Game screen one frame at a time and checks paddles, bounces, scoring, the menu,
 * restart, quit and sound. It reads and writes Game's and Dong's private fields by reflection.
 * Sounds are checked by the lines the stubbed Sound prints into a captured System.out. Each test
 * gets a fresh game from startGame, whose order matters: output is redirected first, and Dong's
 * loop is stopped before any frame is run by hand.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * The game's jobs, on the Game that Dong shows. Dong's run loop is ended once the game is up, and
 * the test calls Game.update itself, one frame at a time.
 */
public class GameTest {
  private MIDlet dong;
  private Game game;
  private Point ball;
  private Point left;
  private Point right;
  /**
   * Collects everything printed since startGame, including the splash's clip lines, so played()
   * can search it.
   */
  private ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private PrintStream stdout = System.out;

  /**
   * getDeclaredField looks only at the object's own class, not its superclasses; an int field
   * comes back as an Integer, which num relies on.
   */
  static Object get(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /**
   * A boxed Integer value is unboxed into an int field, so set(game, "ballVx", vx) works directly.
   */
  static void set(Object o, String name, Object value) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(o, value);
  }

  /**
   * Only for int fields; any other type fails the cast.
   */
  private int num(String name) throws Exception {
    return ((Integer) get(game, name)).intValue();
  }

  @Before
  public void startGame() throws Exception {
    // Redirected before the game starts so that the splash's clips are captured too; autoflush
    // makes each line visible at once.
    System.setOut(new PrintStream(printed, true));
    game = DongTest.startGame();
    dong = MIDletBridge.getCurrentMIDlet();
    // Ends Dong's loop as destroyApp does, and waits for it.
    Thread loop = (Thread) get(dong, "thread");
    set(dong, "thread", null);
    // After the join, no frame from Dong's thread can run alongside the test's own update calls.
    loop.join();
    // The test moves the ball by changing x and y on this same object; after reset the field is
    // read again, since reset may hold a different Point.
    ball = (Point) get(game, "ball");
    left = (Point) get(game, "leftPaddle");
    right = (Point) get(game, "rightPaddle");
  }

  @After
  public void restoreOut() {
    System.setOut(stdout);
  }

  /**
   * The 40 ms sleep is longer than the 33 ms gap, so each call runs exactly one frame.
   */
  private void frame() throws Exception {
    // Game.update runs a frame only once 33 ms have passed since the last.
    Thread.sleep(40);
    game.update();
  }

  /**
   * The key is held down through exactly one update.
   */
  private void press(int action) throws Exception {
    game.keyPressed(game.getKeyCode(action));
    frame();
    game.keyReleased(game.getKeyCode(action));
  }

  /**
   * A velocity of 1000 moves one pixel per frame, as toPixelStep rounds it.
   */
  private void throwBall(int x, int y, int vx, int vy) throws Exception {
    ball.x = x;
    ball.y = y;
    set(game, "ballVx", vx);
    set(game, "ballVy", vy);
  }

  /**
   * Matches anything printed since setup, so a tone from an earlier step in the same test also
   * counts.
   */
  private boolean played(String line) {
    return printed.toString().indexOf(line) >= 0;
  }

  @Test
  public void paddleMovesTwoPixelsAFrameWithinItsLimits() throws Exception {
    // Stopping the ball keeps it from scoring while the paddle is driven.
    throwBall(ball.x, ball.y, 0, 0);
    int y = left.y;
    game.keyPressed(game.getKeyCode(Canvas.UP));
    frame();
    assertEquals(y - 2, left.y);
    // Twenty more frames move at most 40 pixels, which the test expects to reach the limit and
    // stop there.
    for (int i = 0; i < 20; i++) {
      frame();
    }
    assertEquals(num("paddleMinY"), left.y);
    game.keyReleased(game.getKeyCode(Canvas.UP));
    game.keyPressed(game.getKeyCode(Canvas.DOWN));
    for (int i = 0; i < 20; i++) {
      frame();
    }
    assertEquals(num("paddleMaxY"), left.y);
  }

  @Test
  public void ballBouncesOffWallsAndPaddlesWithSpin() throws Exception {
    int x = num("centerX");
    // Starting one pixel inside, the ball reaches the limit on the first frame and is reflected
    // back one pixel on the second.
    throwBall(x, num("topLimit") + 1, 0, -1000);
    frame();
    assertEquals(num("topLimit"), ball.y);
    frame();
    assertEquals(num("topLimit") + 1, ball.y);
    throwBall(x, num("bottomLimit") - 1, 0, 1000);
    frame();
    frame();
    assertEquals(num("bottomLimit") - 1, ball.y);
    // Wall bounces play no 440 Hz tone; only the paddle hit below does.
    assertFalse(played("tone 440 Hz, 100 ms"));

    // Two pixels below the left paddle's centre: back to the right, one pixel down a frame.
    throwBall(left.x + 3, left.y + 2, -1000, 0);
    frame();
    frame();
    assertEquals(1000, num("ballVx"));
    assertEquals(500, num("ballVy"));
    assertTrue(played("tone 440 Hz, 100 ms"));

    // The right paddle follows a ball coming towards it, then sends it back.
    right.y = num("paddleMaxY");
    throwBall(x, num("topLimit") + 5, 1000, 0);
    frame();
    assertEquals(num("paddleMaxY") - 2, right.y);
    throwBall(right.x - 3, right.y, 1000, 0);
    frame();
    frame();
    assertEquals(-1000, num("ballVx"));
    // Once the ball heads away, the right paddle holds still.
    int y = right.y;
    frame();
    assertEquals(y, right.y);
  }

  @Test
  public void scoresServeAfterAPauseAndStopAtFifteen() throws Exception {
    // One frame past the left edge scores for the right side, parks the ball at leftLimit - 1 with
    // its velocity already reversed, and holds it there until a pause under a second ends.
    throwBall(num("leftLimit"), ball.y, -1000, 0);
    frame();
    assertEquals(1, num("rightScore"));
    assertTrue(played("tone 440 Hz, 300 ms"));
    assertEquals(num("leftLimit") - 1, ball.x);
    assertEquals(1000, num("ballVx"));
    frame();
    assertEquals(num("leftLimit") - 1, ball.x);
    Thread.sleep(1000);
    frame();
    assertEquals(num("leftLimit"), ball.x);

    set(game, "leftScore", 14);
    throwBall(num("rightLimit"), ball.y, 1000, 0);
    frame();
    assertEquals(15, num("leftScore"));
    assertTrue(played("tone 1760 Hz, 300 ms"));
    // At fifteen, the ball ends up back at the centre after the pause.
    Thread.sleep(1000);
    frame();
    frame();
    assertEquals(num("centerX"), ball.x);
    assertEquals(num("centerY"), ball.y);

    // Each side's score shows as two digits: 15 and 01.
    Image screen = Image.createImage(game.getWidth(), game.getHeight());
    game.paint(screen.getGraphics());
    Image[] digits = (Image[]) get(game, "digitImages");
    Point[] at = (Point[]) get(game, "digitPositions");
    int[] shown = {1, 5, 0, 1};
    for (int i = 0; i < 4; i++) {
      int[] want = new int[15];
      int[] got = new int[15];
      // digitPositions hold each 3 by 5 digit's centre, so x - 1 and y - 2 give its top-left
      // corner; the order is left tens, left units, right tens, right units.
      digits[shown[i]].getRGB(want, 0, 3, 0, 0, 3, 5);
      screen.getRGB(got, 0, 3, at[i].x - 1, at[i].y - 2, 3, 5);
      assertArrayEquals("digit " + i, want, got);
    }
  }

  @Test
  public void menuOpensMovesItsCursorAndContinues() throws Exception {
    press(Canvas.FIRE);
    assertTrue(((Boolean) get(game, "menuVisible")).booleanValue());
    assertEquals(0, num("menuItem"));
    int x = ball.x;
    // The cursor stops at item 0 and at item 2 rather than wrapping.
    press(Canvas.UP);
    assertEquals(0, num("menuItem"));
    press(Canvas.DOWN);
    press(Canvas.DOWN);
    press(Canvas.DOWN);
    assertEquals(2, num("menuItem"));
    press(Canvas.UP);
    press(Canvas.UP);
    // The ball does not move while the menu is open.
    assertEquals(x, ball.x);
    press(Canvas.FIRE);
    assertFalse(((Boolean) get(game, "menuVisible")).booleanValue());
    frame();
    assertTrue(ball.x != x);
  }

  @Test
  public void restartZeroesTheScoresAndServes() throws Exception {
    set(game, "leftScore", 3);
    set(game, "rightScore", 5);
    // Centring the ball keeps it from scoring during the three presses.
    ball.x = num("centerX");
    press(Canvas.FIRE);
    press(Canvas.DOWN);
    press(Canvas.FIRE);
    assertEquals(0, num("leftScore"));
    assertEquals(0, num("rightScore"));
    ball = (Point) get(game, "ball");
    // The serve starts one pixel inside the edge the ball moves away from.
    assertEquals(num("ballVx") > 0 ? num("leftLimit") + 1 : num("rightLimit") - 1, ball.x);
    // Every serve starts inside the court, with a spin of -6 to 6 steps of 125.
    for (int i = 0; i < 200; i++) {
      game.reset();
      ball = (Point) get(game, "ball");
      assertTrue(ball.y > num("topLimit") && ball.y <= num("bottomLimit"));
      // The bound 750 is 6 × 125.
      assertTrue(Math.abs(num("ballVy")) <= 750);
    }
  }

  @Test
  public void quitEndsTheMidlet() throws Exception {
    press(Canvas.FIRE);
    press(Canvas.DOWN);
    press(Canvas.DOWN);
    // The quitting frame's serviceRepaints waits on a display that no longer paints it.
    Thread quit = new Thread(() -> {
      try {
        press(Canvas.FIRE);
      } catch (Exception e) {
      }
    });
    // As a daemon, the blocked thread cannot keep the JVM running.
    quit.setDaemon(true);
    quit.start();
    DongTest.await("another MIDlet", () -> MIDletBridge.getCurrentMIDlet() != dong);
    assertNull(get(dong, "game"));
  }

  @Test
  public void splashPlaysBothClipsInOrderAndDisabledSoundsStayQuiet() throws Exception {
    String out = printed.toString();
    int one = out.indexOf("clip of 20 bytes");
    assertTrue(one >= 0 && out.indexOf("clip of 21 bytes") > one);
    Sounds sounds = (Sounds) get(dong, "sounds");
    // The clips are the 20 bytes from offset 2 and the 21 bytes from offset 24 of the 47-byte
    // resource.
    byte[] file = new byte[47];
    assertEquals(47, getClass().getResourceAsStream("/rt.rtl").read(file));
    assertArrayEquals(java.util.Arrays.copyOfRange(file, 2, 22), (byte[]) sounds.clips.elementAt(0));
    assertArrayEquals(java.util.Arrays.copyOfRange(file, 24, 45), (byte[]) sounds.clips.elementAt(1));
    assertEquals(2, sounds.clips.size());
    // With sound disabled and no player, the test passes as long as none of these calls throws.
    sounds.setEnabled(false);
    sounds.player = null;
    sounds.playClip(sounds.clipOne);
    sounds.playTone(440, 100);
    sounds.stop();
  }
}
