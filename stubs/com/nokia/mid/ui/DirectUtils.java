// Stands in for the phone's Nokia UI API, which no registry serves: only the members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

/**
 * Hands out a DirectGraphics that draws through a Graphics.
 */
public class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawImage(img, x, y, anchor);
      }

      // Reads the image behind g; only TYPE_BYTE_1_GRAY is handled.
      public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
          int x, int y, int width, int height, int format) {
        int[] rgb = new int[width * height];
        ((DisplayGraphics) g).getImage().getRGB(rgb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
          for (int col = 0; col < width; col++) {
            int c = rgb[row * width + col];
            int grey = (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff)) / 3;
            int i = offset + row * scanlength + col;
            int bit = 0x80 >> (i % 8);
            if (grey < 128) {
              pixels[i / 8] |= bit;
            } else {
              pixels[i / 8] &= ~bit;
            }
          }
        }
      }

      // Draws set bits black and clear bits white; only TYPE_BYTE_1_GRAY is handled.
      public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
          int x, int y, int width, int height, int manipulation, int format) {
        int color = g.getColor();
        for (int row = 0; row < height; row++) {
          for (int col = 0; col < width; col++) {
            int i = offset + row * scanlength + col;
            g.setColor((pixels[i / 8] & (0x80 >> (i % 8))) != 0 ? 0x000000 : 0xffffff);
            g.fillRect(x + col, y + row, 1, 1);
          }
        }
        g.setColor(color);
      }
    };
  }
}
