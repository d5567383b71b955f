// Stands in for the phone's Nokia UI API, which no registry serves: only the members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Extra drawing on a Graphics: images and raw pixel data.
 */
public interface DirectGraphics {
  /**
   * One bit a pixel, eight pixels to a byte, most significant bit first; a set bit is dark.
   */
  int TYPE_BYTE_1_GRAY = 1;

  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
      int width, int height, int format);

  void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
      int width, int height, int manipulation, int format);
}
