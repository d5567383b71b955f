/*
 * Draws the splash sequence on a full-screen canvas driven by an outside loop. showFirstLogo,
 * startBlank and slideLogo each set state and force an immediate repaint, and paint draws
 * according to state. In the slide state each paint advances slideX, revealing the game logo left
 * to right. Any key sets stateDone, which the loop polls to move on.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the first logo, then slides in the game logo.
 */
public class Splash extends FullCanvas {
  private final int stateFirstLogo = 0;
  private final int stateBlank = 1;
  private final int stateSlide = 2;
  public final int stateDone = 3;
  private static final int UNSET = -1;
  private static final int FIRST_LOGO_Y = 50;
  public int state;
  private int width;
  private int height;
  private int logoStart;
  private int logoEnd;
  private int slideX;
  private Image firstLogoImage;
  private Image dongImage;

  public Splash() {
    width = getWidth();
    height = getHeight();
    try {
      dongImage = Image.createImage("/dong.png");
      firstLogoImage = Image.createImage("/netvr.png");
      // The reveal spans one pixel beyond each side of the centred logo; for example, width 96 and
      // logo width 60 give 17 to 79.
      logoStart = ((width - dongImage.getWidth()) / 2) - 1;
      logoEnd = logoStart + dongImage.getWidth() + 2;
    } catch (IOException e) {
    }
  }

  public void paint(Graphics g) {
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    switch (state) {
      case stateFirstLogo:
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        dg.drawImage(firstLogoImage, width / 2, FIRST_LOGO_Y, Graphics.HCENTER
          | Graphics.VCENTER, 0);
        break;
      case stateBlank:
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        break;
      case stateSlide:
        dg.drawImage(dongImage, width / 2, height / 2, Graphics.HCENTER
          | Graphics.VCENTER, 0);
        g.setColor(0xffffff);
        // The logo is redrawn every frame and the white box covers its unrevealed part, shrinking
        // to zero width once slideX reaches logoEnd.
        g.fillRect(slideX, 0, logoEnd - slideX, height);
        if (slideX != logoEnd) {
          slideX++;
        }
        break;
      default:
        break;
    }
  }

  public void keyPressed(int keyCode) {
    state = stateDone;
  }

  public void showFirstLogo() {
    state = stateFirstLogo;
    repaint();
    serviceRepaints();
  }

  public void startBlank() {
    state = stateBlank;
    slideX = logoStart;
    repaint();
    serviceRepaints();
  }

  public void slideLogo() {
    state = stateSlide;
    repaint();
    serviceRepaints();
  }
}
