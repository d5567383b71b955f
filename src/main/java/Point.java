/**
 * The usual definition.
 */
public class Point {
  /**
   * Mutable pair; Game moves the ball and paddles by writing x and y directly.
   */
  public int x;
  public int y;
  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
