/*
 * Tests two helpers directly: Rect.intersect and Game.toPixelStep, which rounds thousandths to
 * whole pixel steps.
 */
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules that the rally rests on.
 */
public class RulesTest {
  @Test
  public void rectanglesThatOnlyTouchDoNotIntersect() {
    Rect box = new Rect(0, 0, 4, 4);
    assertNull(box.intersect(new Rect(4, 0, 8, 4)));
    assertNull(box.intersect(new Rect(0, 4, 4, 8)));
    // A zero-width box gives null even when it lies inside the other box.
    assertNull(box.intersect(new Rect(1, 1, 1, 3)));
    // The overlap takes the larger left and top and the smaller right and bottom: max(0, 2) = 2
    // and min(4, 6) = 4.
    Rect overlap = box.intersect(new Rect(2, 1, 6, 3));
    assertEquals(2, overlap.left);
    assertEquals(1, overlap.top);
    assertEquals(4, overlap.right);
    assertEquals(3, overlap.bottom);
  }

  @Test
  public void pixelStepsRoundHalfAwayFromZero() throws Exception {
    Method step = Game.class.getDeclaredMethod("toPixelStep", int.class);
    step.setAccessible(true);
    // toPixelStep is called on a live Game, so one is started through Dong.
    Game game = DongTest.startGame();
    // Each pair is an input and its expected step; 499 → 0 and 500 → 1 mark the halfway point.
    int[][] cases = {{500, 1}, {499, 0}, {-499, 0}, {-500, -1}, {1500, 2}, {-1000, -1}, {0, 0}};
    for (int[] c : cases) {
      assertEquals("step of " + c[0], c[1], ((Integer) step.invoke(game, c[0])).intValue());
    }
  }
}
