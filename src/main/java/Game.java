/*
 * Runs a one-player paddle game on a canvas. The player's up and down keys move the left paddle,
 * moveAi steers the right paddle, and the ball bounces between them until one side reaches 15
 * points. An outside loop calls update over and over. Each time, update throttles to about 30
 * frames a second and handles the fire-key menu. It then steps the ball and both paddles, resolves
 * paddle hits, wall bounces and scoring in that order, and repaints synchronously. Key callbacks
 * only store the current game action in a shared field that update reads. Choosing Quit hands
 * List.SELECT_COMMAND to the registered listener.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Game extends Canvas {
	// Anchor for centered drawing
	private static final int ANCHOR_CENTER = Graphics.HCENTER | Graphics.VCENTER;
  // Game action codes.
  private static final int KEY_UP = UP;
  private static final int KEY_DOWN = DOWN;
  private static final int KEY_FIRE = FIRE;
  private static final int BALL_SPEED = 1; // Pixels moved per loop.
  private static final int MAX_FPS = 30;
  // Add some rotatinal spin after hitting the ball.
  private static final int SPIN_FACTOR = 250;
  private static final int COURT_WIDTH = 88;
  private static final int COURT_HEIGHT = 54;
  private static final int PADDLE_SPEED = 2;
  private static final int AI_MAX_STEP = 2;
  /**
   * Fire both opens the menu and confirms the highlighted item, so update checks it before any
   * other input.
   */
  private static final int KEY_MENU = KEY_FIRE;
  private static final int MARKER_X = 11;
  private static final int MARKER_Y = 15;
	private static final int MENU_CONTINUE = 0;
	private static final int MENU_RESTART = 1;
	private static final int MENU_QUIT = 2;


  /**
   * Holds the last game action from keyPressed, and keyReleased sets it to 0. Holding a key
   * therefore keeps the paddle moving every frame, while menu steps clear it so one press moves
   * one item.
   */
  private int gameAction;

  private CommandListener commandListener = null;
  private boolean menuVisible = false;
  private int menuItem = 0;
  private int screenWidth;
  private int screenHeight;
  private int centerX;
  private int centerY;
  private int leftScore;
  private int rightScore;
  private Point ball;
  private Point leftPaddle;
  private Point rightPaddle;
  private int aiJitter;
  private Image background;
  private Image ballImage;
  private Image paddleImage;
  private Image menuImage;
  private byte[] markerPixels;
  private int markerFrame = 0;
  private int markerTick = 0;
  private Image[] digitImages;
  private Point[] digitPositions;
  private Rect ballBox;
  private Rect leftPaddleBox;
  private Rect rightPaddleBox;
  private Rect overlap;
  private int paddleMinY;
  private int paddleMaxY;
  private int leftLimit;
  private int rightLimit;
  private int topLimit;
  private int bottomLimit;
  private int ballVx; // 1000 for 1 full pixel
  /**
   * Uses the same fixed-point units as ballVx; toPixelStep turns both into whole-pixel moves.
   */
  private int ballVy;
  private Random random = new Random();
  private Sounds sounds;
  /**
   * Time of the last point scored, or 0 while play is running; a nonzero value freezes the ball
   * for one second in update.
   */
  private long pauseStart = 0;
  private long lastFrameTime = System.currentTimeMillis();
  private int fps;

  /**
   * Returns a value from 1 to clamp, because the unsigned shift makes the random int non-negative
   * before the remainder. For example, nextRandom(13) - 7 lies in -6..6. clamp must be positive,
   * or the remainder throws ArithmeticException.
   */
  private int nextRandom(int clamp) {
    return ((random.nextInt() >>> 1) % (clamp)) + 1;
  }

  /**
   * A ball past the left limit is a point for the right side, and vice versa; the timestamp starts
   * the post-score pause.
   */
  private void checkBallOutOfBounds() {
    if (ball.x < leftLimit) {
      rightScored();
      pauseStart = System.currentTimeMillis();
    } else if (ball.x > rightLimit) {
      leftScored();
      pauseStart = System.currentTimeMillis();
    }
  }

  /**
   * The score is capped at 99 so it fits the two-digit display.
   */
  private void rightScored() {
    if (++rightScore > 99)
      rightScore = 99;
    // Below 15, the ball is re-served from one pixel outside the left limit heading right, with a
    // vertical speed from -750 to 750 in steps of 125. toPixelStep turns that into -1, 0 or 1
    // pixel per frame. At 15, the ball is parked still in the centre, which stops play until
    // reset.
    if (rightScore < 15) {
      ball.x = leftLimit - 1;
      ball.y = nextRandom(bottomLimit - topLimit) + topLimit;
      ballVx = 1000;
      ballVy = (nextRandom(13) - 7) * SPIN_FACTOR / 2;
    } else { // Reset to pre-game state.
      ball.x = centerX;
      ball.y = centerY;
      ballVx = 0;
      ballVy = 0;
    }
    sounds.playTone(440, 300);
    pauseStart = System.currentTimeMillis();
  }

	/**
	 * The screen size is read once and every court limit is derived from its centre, so the layout
	 * assumes the canvas size does not change. Images load in order inside one try, so an
	 * IOException leaves the remaining image fields null.
	 */
	public Game(CommandListener listener, Sounds sounds) {
    pauseStart = 0;
    this.sounds = sounds;
    // Create collision boxes.
    ballBox = new Rect(0, 0, 0, 0);
    leftPaddleBox = new Rect(0, 0, 0, 0);
    rightPaddleBox = new Rect(0, 0, 0, 0);
    overlap = new Rect(0, 0, 0, 0);
    screenWidth = getWidth();
    screenHeight = getHeight();
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    try {
      // Load ball sprites
      ballImage = Image.createImage("/ball.png");
      paddleImage = Image.createImage("/paddle.png");
      // Load number sprites (for score)
      digitImages = new Image[10];
      digitImages[0] = Image.createImage("/d0.png");
      digitImages[1] = Image.createImage("/d1.png");
      digitImages[2] = Image.createImage("/d2.png");
      digitImages[3] = Image.createImage("/d3.png");
      digitImages[4] = Image.createImage("/d4.png");
      digitImages[5] = Image.createImage("/d5.png");
      digitImages[6] = Image.createImage("/d6.png");
      digitImages[7] = Image.createImage("/d7.png");
      digitImages[8] = Image.createImage("/d8.png");
      digitImages[9] = Image.createImage("/d9.png");

      background = Image.createImage("/bg.png");
      menuImage = Image.createImage("/menu.png");
      // Cache some image data for quicker animation.
      Image menuMarker = Image.createImage("/marker.png");
      // The marker is copied into a 32x8 off-screen image so its pixels can be read back as packed
      // 1-bit gray: 32 pixels per row is 4 bytes, times 8 rows, giving the 32-byte array.
      Graphics g = Image.createImage(32, 8).getGraphics();
      DirectGraphics dimg = DirectUtils.getDirectGraphics(g);
      markerPixels = new byte[32];
      g.drawImage(menuMarker, 0, 0, Graphics.TOP | Graphics.LEFT);
      dimg.getPixels(markerPixels, null, 0, 32, 0, 0, 32, 8, DirectGraphics.TYPE_BYTE_1_GRAY);
    } catch (IOException e) {
      // Fine if Images fail to load.
    }
    // Paddle centre stays 5 pixels inside the court plus half a paddle.
    paddleMinY = centerY - (COURT_HEIGHT / 2) + 5 + 4;
    // Example: with centerY 32, paddleMinY is 32 - 27 + 9 = 14 and paddleMaxY is 32 + 27 - 9 = 50.
    paddleMaxY = centerY + (COURT_HEIGHT / 2) - 5 - 4;
    // Initialise physics limits.
    leftLimit = centerX - (COURT_WIDTH / 2);
    // The top and bottom ball limits sit one pixel inside the 5-pixel border, and rightLimit is
    // one less than the mirror of leftLimit. So with centerX 48, the ball plays from x 4 to 91.
    topLimit = centerY - (COURT_HEIGHT / 2) + 5 + 1;
    rightLimit = centerX + (COURT_WIDTH / 2) - 1;
    bottomLimit = centerY + (COURT_HEIGHT / 2) - 5 - 1;

    // Calculate position of score
    digitPositions = new Point[4];
    // The four digit slots are, in index order, left tens, left units, right tens and right units.
    final int SCORE_Y = centerY - (COURT_HEIGHT / 2) + 8 + 4;
    digitPositions[0] = new Point(centerX - 16 - 2, SCORE_Y);
    digitPositions[1] = new Point(centerX - 8, SCORE_Y);
    digitPositions[2] = new Point(centerX + 8, SCORE_Y);
    digitPositions[3] = new Point(centerX + 16 + 2, SCORE_Y);

    setCommandListener(listener);
    // reset must come after the limits above, because it places the paddles and serves the ball
    // from them.
    reset();

	}

  public void keyPressed(int keyCode) {
    // Only the game action is kept, so keys with no action map to 0 and stop paddle movement.
    gameAction = getGameAction(keyCode);
  }

  public void paint(Graphics g) {
    int digit;
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Clearing to white first means frames without a background image still erase the previous
    // ball and paddle positions.
    if (background != null) {
      g.drawImage(background, centerX, centerY, ANCHOR_CENTER);
    }
    // Draw scoreboard
	if(leftScore>=10){
		digit = leftScore/10;

    	// Scores are capped at 99, so leftScore / 10 is a valid index into the ten digit images.
    	g.drawImage(digitImages[digit],digitPositions[0].x, digitPositions[0].y, ANCHOR_CENTER);

   		digit = leftScore%10;

    	g.drawImage(digitImages[digit],digitPositions[1].x, digitPositions[1].y, ANCHOR_CENTER);
	}else{
		// if only one digit is "there" draw a zero first
    	g.drawImage(digitImages[0],digitPositions[0].x, digitPositions[0].y, ANCHOR_CENTER);
    	// Draw the right side
		digit = leftScore % 10;
    	g.drawImage(digitImages[digit],digitPositions[1].x, digitPositions[1].y, ANCHOR_CENTER);
	}
	if(rightScore>=10){
		digit = rightScore/10;

    	g.drawImage(digitImages[digit],digitPositions[2].x, digitPositions[2].y, ANCHOR_CENTER);

   		digit = rightScore%10;

    	g.drawImage(digitImages[digit],digitPositions[3].x, digitPositions[3].y, ANCHOR_CENTER);
	}else{
		//if only one digit is "there" draw a zero first
    	g.drawImage(digitImages[0],digitPositions[2].x, digitPositions[2].y, ANCHOR_CENTER);
    	// Draw the right side
		digit = rightScore % 10;
    	g.drawImage(digitImages[digit],digitPositions[3].x, digitPositions[3].y, ANCHOR_CENTER);
	}
    // Ensure noting is drawn outside of playing area
    if (ball.x < leftLimit || ball.x > rightLimit || ball.y < topLimit || ball.y > bottomLimit) {
      // do nothing...
    } else {
      // A freshly served ball sits one pixel outside the court, so it stays hidden until it enters
      // play.
      g.drawImage(ballImage, ball.x, ball.y, ANCHOR_CENTER);
    }
    // Draw paddles
    g.drawImage(paddleImage, leftPaddle.x, leftPaddle.y, ANCHOR_CENTER);
    g.drawImage(paddleImage, rightPaddle.x, rightPaddle.y, ANCHOR_CENTER);
    // Draw menu
    if (menuVisible) {
      DirectGraphics dimg = DirectUtils.getDirectGraphics(g);
      g.drawImage(menuImage, 44, 27, ANCHOR_CENTER);
      // Draw animated menu cursor.
      dimg.drawPixels(markerPixels, null, markerFrame * 8, 32, MARKER_X, MARKER_Y + (8 * menuItem), 8, 8, 0, DirectGraphics.TYPE_BYTE_1_GRAY);
      // Slow down animation.
      if(markerTick++ % 3 == 2) {
        // The frame advances on every third paint and cycles 0 to 3. markerFrame * 8, with a scan
        // length of 32, steps across the cached strip in 8-pixel frames.
        markerFrame = ++markerFrame % 4;
      }
    }
  }

  /**
   * Moves only the player's left paddle, clamping its centre to the range paddleMinY..paddleMaxY.
   */
  private void movePaddle(int y) {
    leftPaddle.y += y;
    leftPaddle.y = leftPaddle.y <= paddleMinY ? paddleMinY : leftPaddle.y;
    leftPaddle.y = leftPaddle.y >= paddleMaxY ? paddleMaxY : leftPaddle.y;
    repaint();
  }

	public void setCommandListener(CommandListener listener) {
	  commandListener = listener;
	}

  private void checkPaddleCollision() {
    // Pre set up paddle & ball collision boxes.
    final int BALL_HALF_WIDTH = 1;
    final int BALL_HALF_HEIGHT = 1;
    // Because intersect treats touching edges as no overlap, a hit needs the ball centre within 1
    // pixel of the paddle centre horizontally and within 4 pixels vertically.
    ballBox.left = ball.x - BALL_HALF_WIDTH;
    ballBox.top = ball.y - BALL_HALF_HEIGHT;
    ballBox.right = ball.x + BALL_HALF_WIDTH;
    ballBox.bottom = ball.y + BALL_HALF_HEIGHT;
    final int PADDLE_HALF_WIDTH = 1;
    final int PADDLE_HALF_HEIGHT = 4;
    leftPaddleBox.left = leftPaddle.x - PADDLE_HALF_WIDTH;
    leftPaddleBox.top = leftPaddle.y - PADDLE_HALF_HEIGHT;
    leftPaddleBox.right = leftPaddle.x + PADDLE_HALF_WIDTH;
    leftPaddleBox.bottom = leftPaddle.y + PADDLE_HALF_HEIGHT;
    rightPaddleBox.left = rightPaddle.x - PADDLE_HALF_WIDTH;
    rightPaddleBox.top = rightPaddle.y - PADDLE_HALF_HEIGHT;
    rightPaddleBox.right = rightPaddle.x + PADDLE_HALF_WIDTH;
    rightPaddleBox.bottom = rightPaddle.y + PADDLE_HALF_HEIGHT;
    // Do ball and paddle collide?
    overlap = ballBox.intersect(leftPaddleBox);
    // overlap now holds the shared Rect returned by intersect, which stays valid only until the
    // next intersect call.
    if (null != overlap) {
      // The ball reflects only while heading toward this paddle, so a ball still overlapping after
      // a bounce is not flipped back. It is also pushed out by the overlap width.
      if (ballVx <= 0) {
        ball.x = ball.x + (overlap.right - overlap.left);
        ballVx = -ballVx;
        // The hit offset of -4..4 from the paddle centre gives a vertical speed of -1000..1000.
        // Hits 2 or more pixels off centre then move the ball one pixel vertically per frame,
        // while central hits send it straight.
        ballVy = (ball.y - leftPaddle.y) * SPIN_FACTOR;
        sounds.playTone(440, 100);
      }
    } else {
      overlap = ballBox.intersect(rightPaddleBox);
      if ((null != overlap) && (ballVx >= 0)) {
        ball.x = ball.x - (overlap.right - overlap.left);
        ballVx = -ballVx;
        ballVy = (ball.y - rightPaddle.y) * SPIN_FACTOR;
        sounds.playTone(440, 100);
      }
    }
  }

  public void update() {
    long now = System.currentTimeMillis();
    // The +1 avoids division by zero. A frame runs only once 32 ms have passed: 31 ms gives 1000 /
    // 32 = 31 and is skipped, while 32 ms gives 30 and runs.
    this.fps = (int) (1000L / (now - lastFrameTime + 1L));
    if (this.fps > MAX_FPS) {
      return;
    }
    // Only frames that run move the reference time, so skipped calls do not push the next frame
    // back.
    lastFrameTime = now;
    // Switch between gameplay & menu.
    if (gameAction == KEY_MENU) {
      // Cleared so that one fire press toggles the menu once.
      gameAction = 0;
      if (menuVisible) {
        if (menuItem == MENU_RESTART) {
          reset();
        } else if (menuItem == MENU_QUIT) {
          if (commandListener != null) {
            // Fire command listeners action (ends game).
            commandListener
              .commandAction(List.SELECT_COMMAND, this);
          }
        }
        // Continue, Restart and Quit all end with the menu hidden; Restart zeroes the scores and
        // re-serves.
        menuVisible = false;
      } else {
        menuVisible = true;
        markerFrame = 0;
        markerTick = 0;
        menuItem = MENU_CONTINUE;
      }
    }
    // Read user input
    if (menuVisible) {
      if (gameAction == KEY_UP) {
        if (menuItem != MENU_CONTINUE) {
          menuItem--;
          // Clearing the action makes one press move the highlight by exactly one item.
          gameAction = 0;
        }
      }
      if (gameAction == KEY_DOWN) {
        if (menuItem != MENU_QUIT) {
          menuItem++;
          gameAction = 0;
        }
      }
    } else {
      // Don't do physics for a moment after a score.
      if (pauseStart > 0) {
        // The menu branch above skips this check, so the menu still works during the one-second
        // pause.
        if ((System.currentTimeMillis() - pauseStart) < 1000) {
          return;
        }
        pauseStart = 0;
      }
      // Move ball
      ball.y += (BALL_SPEED * toPixelStep(ballVy));
      ball.x += (BALL_SPEED * toPixelStep(ballVx));
      // Move paddle
      if (gameAction == KEY_UP) {
        movePaddle(-PADDLE_SPEED);
      }
      if (gameAction == KEY_DOWN) {
        movePaddle(PADDLE_SPEED);
      }
      moveAi();
      // Collision runs after both paddles move and before the wall and goal checks, so this
      // frame's paddle positions decide a hit before scoring is tested.
      checkPaddleCollision();
      bounceOffWalls();
      // Check if the ball is not in play
      checkBallOutOfBounds();
    }
    repaint();
    serviceRepaints();
  }

  public void keyReleased(int keyCode) {
    // Any key release stops movement, even if another key is still held.
    gameAction = 0;
  }

  private void bounceOffWalls() {
    // Are we intersecting with walls and repair our position.
    int top = topLimit - ball.y;
    int bottom = ball.y - bottomLimit;
    // A ball on or past a wall is set back onto the limit and its vertical speed flipped. For
    // example, y = topLimit - 1 gives top = 1, and y becomes topLimit.
    if(top >= 0) {
    	// Stop the ball bouncing off one edge into the other.
    	ball.y = ball.y + top;
    	ballVy = -ballVy;
    } else if (bottom >= 0) {
        // Stop the ball bouncing off one edge into the other.
    	ball.y = ball.y - bottom;
    	ballVy = -ballVy;
    }
  }

  private int toPixelStep(int v) {
    // Rounds half away from zero, since Java division truncates toward zero: 1000 and 750 give 1,
    // 499 gives 0, and -750 gives -1.
    return ((v < 0) ? (v - 500) : (v + 500)) / 1000;
  }

  public void reset() {
    leftScore = 0;
    rightScore = 0;
    // The paddles sit 4 pixels inside the court sides and start vertically centred.
    leftPaddle = new Point(centerX - (COURT_WIDTH / 2) + 4, centerY);
    rightPaddle = new Point(centerX + (COURT_WIDTH / 2) - 4, centerY);
    // nextRandom(2) is 1 or 2, so either direction is equally likely. The ball starts on the side
    // it moves away from, at a height from topLimit + 1 to bottomLimit.
    ballVx = (nextRandom(2) == 1) ? 1000 : -1000;
    ballVy = (nextRandom(13) - 7) * SPIN_FACTOR / 2;
    ball = new Point(ballVx == 1000 ? leftLimit : rightLimit, nextRandom(bottomLimit - topLimit) + topLimit);
  }

  private void leftScored() {
    if (++leftScore > 99)
      leftScore = 99;
    if (leftScore < 15) {
      // Mirrors rightScored, serving from just past the right limit toward the player. The pause
      // timestamp is left to checkBallOutOfBounds.
      ball.x = rightLimit + 1;
      ball.y = nextRandom(bottomLimit - topLimit) + topLimit;
      ballVx = -1000;
      ballVy = (nextRandom(13) - 7) * SPIN_FACTOR / 2;
    } else {
      ball.x = centerX;
      ball.y = centerY;
      ballVx = 0;
      ballVy = 0;
    }
    sounds.playTone(1760, 300);
  }

  private void moveAi() {
    int step;
    // While the ball moves away, the AI paddle stays put and only redraws its aim offset.
    if (ballVx > 0) { // only follow the ball while it moves towards the AI paddle
      // The paddle steers toward the ball's y plus aiJitter, at most AI_MAX_STEP pixels per frame.
      step = ball.y - rightPaddle.y + aiJitter;
      if (step > 0) {
        if (step > AI_MAX_STEP) {
          step = AI_MAX_STEP;
        }
      } else if (step < 0) {
        if (step < -AI_MAX_STEP) {
          step = -AI_MAX_STEP;
        }
      }
      rightPaddle.y += step;
      // Check within bounds
      if (rightPaddle.y <= paddleMinY) {
        rightPaddle.y = paddleMinY;
      }
      if (rightPaddle.y >= paddleMaxY) {
        rightPaddle.y = paddleMaxY;
      }
    } else {
      // nextRandom(7) - 2 gives an offset from -1 to 5. At 5, the paddle settles 5 pixels below
      // the ball, one beyond the 4-pixel reach in checkPaddleCollision, so it misses.
      aiJitter = nextRandom(7) - 3 + 1;
    }
  }

}
