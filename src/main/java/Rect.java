/**
 * The usual definition.
 */
public class Rect {
  public int left;
  public int top;
  public int right;
  public int bottom;
  /**
   * One instance reused by every intersect call on any Rect.
   */
  private static Rect result = new Rect();

  public Rect() {
    this(0, 0, 0, 0);
  }

  public Rect(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  // Returns a shared overlap rectangle, or null when the two don't overlap.
  public Rect intersect(Rect src) {
    Rect dest = result;
    dest.left = left > src.left ? left : src.left;
    dest.top = top > src.top ? top : src.top;
    dest.right = right < src.right ? right : src.right;
    dest.bottom = bottom < src.bottom ? bottom : src.bottom;
    // Rectangles that only touch, or have zero width or height, count as not overlapping.
    if ((dest.left >= dest.right) || dest.top >= dest.bottom)
      return null;
    return dest;
  }
}
