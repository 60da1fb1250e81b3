/*
 * Runs one canvas in one of four modes chosen by its constructor: a full-screen image viewer, an
 * RGB colour picker, an audio, tone-sequence and video player, or a key tester. Each constructor
 * sets the mode flags, and paint, the key handlers and the pointer handlers branch on them. In
 * player mode the constructor starts a thread running run(), which builds a Player, starts it and
 * polls it until playback ends, while playerUpdate and releasePlayer tear it down. The image
 * viewer's loadImage also starts run() and polls the shared lock while startNow is set. Static
 * fields such as playerLock, playlist, stopPlayerFlag and playerVolume are shared across all
 * instances.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/*
 * MediaCanvas.java
 *
 * Used for several things:
 *   * fullscreen viewer for images;
 *   * color picker which is used for configuring custom colors;
 *   * media player (audio, tone sequences and video);
 *   * key tester.
 */
public final class MediaCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {
  /**
   * Added only by the colour picker constructor; commandAction tells which was chosen by comparing
   * references.
   */
  private static final Command OK_COMMAND, BACK_COMMAND;
  // image stuff
  private int WIDTH;
  private int HEIGHT;
  /**
   * Centre of the displayed image, because it is drawn with VCENTER | HCENTER; panning moves this
   * centre.
   */
  private int POS_X;
  private int POS_Y;
  /**
   * Key panning step, one sixth of the screen: a 240-pixel-wide screen pans 40 pixels per key
   * press.
   */
  private int MOVE_X;
  private int MOVE_Y;
  /** Current image (if loaded). */
  private Image image;
  /** Image's width (if loaded). */
  private int image_WI;
  /** Image's width half (if loaded). */
  private int image_WI2;
  /** Image's height (if loaded). */
  private int image_HE;
  /** Image's height half (if loaded). */
  private int image_HE2;
  // mode flags
  private boolean fullScreenOnPaint;
  /**
   * The image viewer measures the screen once, on its first paint.
   */
  private boolean layoutDone;
  private boolean isColorPicker;
  private boolean isImageViewer;
  private boolean isPlayer;
  private boolean isVideoFile;
  /**
   * Set by run once the player is ready, so the audio panel and its background are drawn in full
   * once and then only updated.
   */
  private boolean needsRedraw;
  /**
   * Monitor that loadImage waits on, with a timeout, while run refreshes the viewer.
   */
  private static Object lock;
  public static String statusWaitingMessage;
  public static int lastPlayedMediaIndex;
  /**
   * Reused to build the "n/m" playlist position text; allocated only by the player constructor.
   */
  private StringBuffer tmpSb;
  /** Used by touch control. */
  private Object[] fullData;
  /** Used by touch control. */
  public byte tapCount;
  /**
   * Last pointer position while panning by drag, so each drag event pans by the movement since the
   * previous one.
   */
  private boolean dragging;
  private int mX1, mY1;
  // color picker's stuff
  private final Font FONT_PROG = Font.getFont(Font.FACE_PROPORTIONAL,
    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  /**
   * Row height of the colour picker's sliders and hex digit row.
   */
  private final int F_HE = FONT_PROG.getHeight();
  /** Width of one hex digit cell. */
  private int charCellWidth;
  /**
   * The colour passed in, shown unchanged in the left box, while lastReturnedHex is the edited
   * colour shown in the right box and returned.
   */
  private int startReturnedHex;
  private int lastReturnedHex;
  /** Index of the edited hex digit, 0..5. */
  private int hexCursor;
  /** Screen/form to return to. */
  private EditForm returnTo;
  /** RR, GG, BB values multiplied by 100. */
  private int[] rr;
  /** Index of the slider being dragged, -1 if none. */
  private int draggedSlider = -1;
  /** Used by touch slider. */
  private Object[] sliderCoords;
  /** Index for element to edit. */
  public int hexIndex = -1;
  /**
   * On OK without returnTo, this screen is marked modified and refreshed.
   */
  private Util colorsScreen;
  /**
   * Set when the audio player is left with soft key -6 while playback continues; while it is set,
   * keyPressed ignores keys in player and video mode, and a new player starts with playerReady
   * false.
   */
  public static boolean DONT_SHOW_AUTO_SHOW_IMAGE;
  /**
   * Set when playback is stopped on purpose; run returns at once if it is set, and it blocks
   * moving on to the next playlist track. Each player constructor clears it.
   */
  public static boolean stopPlayerFlag;
  private String mediaUrl;
  private String fileName;
  /**
   * Shared volume from 0 to 100 in steps of 20, starting at 20; each step lights one of the five
   * bars.
   */
  private static int playerVolume;
  private Player player;
  private VolumeControl volCtrl;
  public boolean isVideo;
  public boolean playerReady;
  /**
   * Wall-clock start used to show elapsed time; on resume it is shifted back by the paused offset
   * so the clock continues where it stopped.
   */
  private long playerStartTime;
  private long pauseStart;
  /**
   * Frame indexes and period passed to Browser.drawIcon in the audio panel.
   */
  private int iconFrameA;
  private int iconFrameB;
  private int iconPeriod;
  /**
   * Held while the sound-theme player instance builds its player; every run call sleeps in 100 ms
   * steps until it is cleared.
   */
  private static boolean playerLock;
  /**
   * True while run refreshes the image metrics for the viewer; loadImage keeps polling until it is
   * false.
   */
  private boolean startNow;
  /**
   * Media time saved on pause, or -1 when there is none; resuming needs a value of 0 or more.
   */
  private long lastPlayerTime;
  private boolean playerPausedByUser;
  private long pausedAt;
  /**
   * When not null, the audio panel shows "index+1/length"; stopping playback clears it.
   */
  public static String[] playlist;
  public static String self;
  public static int playlistIdx;
  // keytester related stuff
  private boolean isToolTipHidden;
  private String lastEvent;
  private String pressedKKN;
  private int pressedKC;
  private int pressedKA;
  private Font font;
  private boolean isKeyTest;
  private int pointerPressedX, pointerPressedY, pointerReleasedX, pointerReleasedY;
  /**
   * Used only to find the widest hex digit for charCellWidth.
   */
  private static final String HEX_DIGITS = "0123456789ABCDEF";
  static {
    Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE).charWidth('0');
    OK_COMMAND = new Command(Util.getString(0), Command.OK, 1);
    BACK_COMMAND = new Command(Util.getString(1), Command.BACK, 1);
    lock = new Object();
    // Starts with one volume bar lit.
    playerVolume = 20;
  }
  /** Creates the image viewer. */
  public MediaCanvas(final byte viewerMode) {
    Util.freeMemory();
    isImageViewer = true;
    isColorPicker = false;
    isVideoFile = false;
    isPlayer = false;
    isKeyTest = false;
    Browser.instance.updateView(false, Browser.instance.appState);
    if (!(fullScreenOnPaint = Util.fullScreenOnPaint || Util.screenMode == 2) && Util.fullScreenSupported) {
      setFullScreenMode(true);
    }
  }
  //
  //
  // start free image browser zone
  //
  //
  public final Image loadImage(final ImageSource source, final boolean showOnError) {
    // A preset bank image stays in place while the real image loads.
    image = ImageBank.images[19];
    // run() in viewer mode sets startNow, updates the metrics, repaints and clears startNow; the
    // loop below polls every 50 ms until then.
    Util.startThread(this);
    do {
      try {
        synchronized (lock) { lock.wait(50L); }
      }
      catch (final Exception ignore) {}
    }
    while (startNow); // we can safely load the new image now
    // When loading gives null and showOnError is set, a white image just the size of an error text
    // replaces it, so the viewer never shows nothing.
    image = Util.loadImage(source);
    if (image == null && showOnError) {
      final String SAD_SMILE = Util.getString(549);
      image = Image.createImage(Util.stringWidth(0, SAD_SMILE), Util.fontHeight(0));
      final Graphics drawingTarget = image.getGraphics();
      drawingTarget.setColor(0x00FFFFFF);
      drawingTarget.fillRect(0, 0, image.getWidth(), image.getHeight());
      drawingTarget.setColor(0x00000000);
      drawingTarget.setFont(Util.fonts[0]);
      drawingTarget.drawString(SAD_SMILE, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    // Metrics must match the new image before repainting, or panning limits would use the old
    // size.
    updateImageMetrics();
    repaint();
    return (image);
  } // end of loadImage method
  public final void paint(final Graphics canvas) {
    // Re-applied on every paint until the end of paint clears fullScreenOnPaint.
    if (fullScreenOnPaint && (isImageViewer || isPlayer || isVideoFile) && Util.fullScreenSupported) {
      setFullScreenMode(true);
    }
    try {
      if (isImageViewer) {
        if (!layoutDone) {
          updateDimensions();
          layoutDone = true;
        }
        if (image != null) {
          canvas.setColor(0x00EEEEEE);
          canvas.fillRect(0, 0, canvas.getClipWidth(), canvas.getClipHeight());
          // Drawn at its centre, so an image larger than the screen shows its middle until panned.
          canvas.drawImage(image, POS_X, POS_Y, Graphics.VCENTER | Graphics.HCENTER);
        }
      }
      else if (isPlayer && !isVideoFile) {
        if (playerReady) {
          if (needsRedraw) {
            ColorUi.drawBackground(canvas, 1);
          }
          // The panel starts a quarter of the way down and is five text rows tall.
          int progY = HEIGHT >> 2;
          final int DELTA = Util.fontHeight(0);
          // needsRedraw tells the panel whether to draw its whole frame; it is cleared right
          // after, so later paints only redraw the contents.
          ColorUi.drawPanel(canvas, progY, WIDTH - 10, DELTA * 5 + 1, needsRedraw);
          needsRedraw = false;
          canvas.setColor(Util.palette[7]);
          canvas.fillRect(6, progY++, WIDTH - 12, DELTA);
          canvas.setColor(Util.palette[9]);
          final int nameY = progY + DELTA;
          Util.drawString(canvas, 0, Util.truncateToWidth(fileName, WIDTH - 14, true), WIDTH >> 1, nameY, Graphics.TOP | Graphics.HCENTER);
          // volume bars
          final int yy = nameY + (DELTA << 2);
          // Bar i is 4*i pixels tall and is filled when playerVolume/20 >= i, so volume 60 fills
          // bars 1 to 3.
          for (int i = 1; i <= 5; i++) {
            if (playerVolume / 20 >= i) {
              Util.drawGradient(canvas, 11, yy - (i << 2) + 1, 10, i << 2, Util.palette[38], Util.palette[39]);
            }
            canvas.setColor(Util.palette[26]);
            canvas.drawRect(10, yy - (i << 2), 10, i << 2);
            fullData[i] = new int[]{10, yy - (i << 2), 10, i << 2};
          }
          canvas.setColor(Util.palette[9]);
          final int timeY = nameY + DELTA + DELTA;
          String text;
          // Elapsed time comes from the wall clock, not the media time; while paused by the user
          // it shows the frozen time prefixed by "|| ".
          if (player != null && player.getState() == Player.STARTED) {
            text = Util.formatTime(System.currentTimeMillis() - playerStartTime);
          }
          else if (player != null && player.getState() == Player.PREFETCHED && playerPausedByUser) {
            text = Util.concat2("|| ", Util.formatTime(pauseStart - playerStartTime));
          }
          else {
            text = "--.--.--";
          }
          Util.drawString(canvas, 1, text, WIDTH >> 1, timeY, Graphics.TOP | Graphics.HCENTER);
          final int textWidth = Util.charsWidth(1, text.toCharArray());
          // The timer's rectangle is saved so that a tap on it sends key 8 to keyPressed.
          fullData[0] = new int[]{(WIDTH >> 1) - (textWidth >> 1), timeY, textWidth, Util.fontHeight(1)};
          if (playlist != null) {
            tmpSb.setLength(0);
            final String position = tmpSb.append(playlistIdx + 1).append('/').append(playlist.length).toString();
            final int positionWidth = Util.charsWidth(1, position.toCharArray());
            // Right-aligned, but its x never goes below 25.
            Util.drawString(canvas, 0, position, Util.maxInt(WIDTH - 10 - positionWidth, 25), timeY + DELTA, Graphics.TOP | Graphics.LEFT);
            tmpSb.setLength(0);
          }
          Browser.instance.drawIcon(canvas, iconFrameA, iconFrameB, iconPeriod);
        }
        else {
          // Once playerReady is false, an audio-mode paint hands the display back to the browser.
          Util.freeMemory();
          Util.show(Browser.instance);
        }
      }
      else if (isVideoFile) {
        if (playerReady) {
          if (needsRedraw) {
            canvas.setColor(0x00EEEEEE);
            canvas.fillRect(0, 0, WIDTH, HEIGHT);
          }
          // A video paint clears the background once and then clears playerReady, so later paints
          // draw nothing over the video.
          playerReady = false;
        }
      }
      else if (isColorPicker) {
        // The top fifth holds the two colour boxes. firstLineX centres six digit cells, because
        // the shift binds looser than the subtraction: width 240 and cell 12 give (240 - 72) >> 1
        // = 84.
        final int CP_HE = (HEIGHT = getHeight()) / 5;
        final int firstLineX = WIDTH - 6 * charCellWidth >> 1;
        final int CP_WI = WIDTH >> 1;
        final int boxWidth = CP_WI - 2;
        //
        canvas.setColor(0x00EEEEEE);
        canvas.fillRect(0, 0, WIDTH, HEIGHT);
        canvas.setColor(this.startReturnedHex);
        canvas.fillRect(2, 3, boxWidth - 3, CP_HE - 3);
        canvas.setColor(0);
        canvas.drawRect(0, 1, boxWidth, CP_HE);
        // The hex label is drawn in the bitwise complement of the box colour so it contrasts with
        // it.
        canvas.setColor(~this.startReturnedHex);
        final String startReturnedHex = Util.toHexColor(this.startReturnedHex);
        final int backColX = FONT_PROG.stringWidth(startReturnedHex);
        canvas.drawString(startReturnedHex,
          (Util.absInt(boxWidth - backColX) >> 1) + (backColX >> 1),
          1 + (CP_HE >> 1), Graphics.TOP | Graphics.HCENTER);
        canvas.setColor(this.lastReturnedHex);
        canvas.fillRect(CP_WI + 3, 3, boxWidth - 3, CP_HE - 3);
        canvas.setColor(0);
        canvas.drawRect(CP_WI + 1, 1, boxWidth, CP_HE);
        int yy = CP_HE + (F_HE >> 1);
        // rr is rebuilt from lastReturnedHex before the sliders are drawn, so digit edits made
        // with keys show on the sliders.
        splitColor();
        final int sliderX = 4 + charCellWidth;
        final int sliderW = WIDTH - 4 - 4 - charCellWidth;
        final int sliderH = F_HE - 2;
        // R
        canvas.setColor(0x00FF0000);
        canvas.drawString("R", 2, yy, Graphics.TOP | Graphics.LEFT);
        drawSlider(canvas, sliderX, yy, sliderW, sliderH, 0);
        sliderCoords[0] = new int[]{sliderX, yy, sliderW, sliderH}; // save for touch
        // G
        canvas.setColor(0x0000FF00);
        yy += F_HE;
        canvas.drawString("G", 2, yy, Graphics.TOP | Graphics.LEFT);
        drawSlider(canvas, sliderX, yy, sliderW, sliderH, 1);
        sliderCoords[1] = new int[]{sliderX, yy, sliderW, sliderH}; // save for touch
        // B
        canvas.setColor(0x000000FF);
        yy += F_HE;
        canvas.drawString("B", 2, yy, Graphics.TOP | Graphics.LEFT);
        drawSlider(canvas, sliderX, yy, sliderW, sliderH, 2);
        sliderCoords[2] = new int[]{sliderX, yy, sliderW, sliderH}; // save for touch
        // RRGGBB digits with cursor
        final String hexText = Util.toHexColor(this.lastReturnedHex);
        yy += F_HE;
        // An extra blank row is added only if the digit row still fits one row above the bottom.
        if (yy + F_HE + (F_HE >> 1) < HEIGHT - F_HE) {
          yy += F_HE; // will fit - draw nicely
        }
        // Digits 0-1 are red, 2-3 green and 4-5 blue; the digit under hexCursor gets bars above
        // and below it.
        for (byte i = 0; i < hexText.length(); i++) {
          final int color =
            (i < 2)
            ? 0x00FF0000
            : ((i < 4)
              ? 0x0000FF00
              : 0x000000FF);
          canvas.setColor(color);
          canvas.drawSubstring(hexText, i, 1, firstLineX + i * charCellWidth, yy + 4, Graphics.TOP | Graphics.LEFT);
          if (i == hexCursor) {
            canvas.setColor(color);
            canvas.fillRect(firstLineX + i * charCellWidth, yy + 1, charCellWidth - 2, 2);
            canvas.fillRect(firstLineX + i * charCellWidth, yy + F_HE + (F_HE >> 1), charCellWidth - 2, 2);
          }
        }
      }
      else if (isKeyTest) {
        // background
        canvas.setColor(0x00EEEEEE);
        canvas.fillRect(0, 0, getWidth(), getHeight());
        // foreground
        canvas.setColor(0);
        canvas.setFont(font);
        //
        int fontHeight = font.getHeight();
        canvas.drawString(Util.concat3("Press any key ", hasPointerEvents() ? "or tap on screen" : "", "..."),
          5, 5, Graphics.TOP | Graphics.LEFT);
        int tey = 5 + (fontHeight + 5);
        if (!isToolTipHidden) {
          canvas.drawString(Util.concat2("Keycode: ", String.valueOf(pressedKC)), 5, tey,
            Graphics.TOP | Graphics.LEFT);
          tey += fontHeight;
          canvas.drawString(Util.concat2("Label: ", pressedKKN), 5, tey,
            Graphics.TOP | Graphics.LEFT);
          tey += fontHeight;
          canvas.drawString(Util.concat2("Action: ", String.valueOf(pressedKA)), 5,
            tey, Graphics.TOP | Graphics.LEFT);
          tey += (fontHeight + 5);
          canvas.drawString(Util.concat2("Event: ", lastEvent), 5,
            tey, Graphics.TOP | Graphics.LEFT);
          tey += (fontHeight + 10);
          if (hasPointerEvents()) {
            // Shows the press position and the last release or drag position.
            final String pmStr =
              Util.concat7(String.valueOf(pointerPressedX), ";",
                String.valueOf(pointerPressedY),
                " : ",
                String.valueOf(pointerReleasedX),
                ";",
                String.valueOf(pointerReleasedY));
            canvas.drawString(pmStr, 5, tey, Graphics.TOP | Graphics.LEFT);
          }
          else {
            canvas.drawString("-no pointer events...", 5, tey,
              Graphics.TOP | Graphics.LEFT);
          }
        }
        canvas.drawString(Util.concat3("Press 0 ", hasPointerEvents() ? "or double tap " : "", "to quit."),
          5, tey + (fontHeight + 5), Graphics.TOP | Graphics.LEFT);
      } // end keytest
      // After full screen has been applied once, dimensions are re-read and a second paint uses
      // the new size.
      if (fullScreenOnPaint) { // finished ensuring the fullscreen mode
        fullScreenOnPaint = false;
        updateDimensions();
        repaint();
      } // end ensuring the fullscreen mode
    }
    catch (final Throwable t) {
    }
  } // end of paint() method
  //
  //
  // end free image browser zone
  //
  //
  // internal functions
  /** Update stored screen metrics and center the image. */
  private void updateDimensions() {
    // Also re-centres the image, so any panning is reset.
    WIDTH = getWidth();
    HEIGHT = getHeight();
    MOVE_X = WIDTH / 6;
    MOVE_Y = HEIGHT / 6;
    POS_X = WIDTH >> 1;
    POS_Y = HEIGHT >> 1;
  }
  /** Update stored image metrics. */
  private void updateImageMetrics() {
    if (image != null) {
      image_WI = image.getWidth();
      image_WI2 = image_WI >> 1;
      image_HE = image.getHeight();
      image_HE2 = image_HE >> 1;
    }
  }
  /** Move center horizontal */
  private void panHorizontal(int cellMove) {
    POS_X += cellMove;
    if (cellMove > 0) {
      if (POS_X - image_WI2 > 0) {
        POS_X = image_WI2;
      }
    }
    else {
      if (POS_X + image_WI2 < WIDTH) {
        POS_X = WIDTH - image_WI2;
      }
    }
  } // end of panHorizontal
  /** Move center vertical. */
  private void panVertical(int cellMove) {
    // Same clamping as panHorizontal, along the vertical axis with HEIGHT and the image height.
    POS_Y += cellMove;
    if (cellMove > 0) {
      if (POS_Y - image_HE2 > 0) {
        POS_Y = image_HE2;
      }
    }
    else {
      if (POS_Y + image_HE2 < HEIGHT) {
        POS_Y = HEIGHT - image_HE2;
      }
    }
  } // end of panVertical method
  /**
   * Viewer keys: the soft keys and any unmatched key close the viewer; the arrows pan when the
   * image exceeds the screen on that axis. When it does not, LEFT and RIGHT switch images through
   * the navigator and UP and DOWN do nothing; both paths return without repainting.
   */
  private void handleKey(final int keyCode) {
    final int phoneKey = Browser.instance.mapKey(keyCode);
    switch (phoneKey) {
    case -7:
    case -6:
      MediaIo.closeViewer();
      image = null;
      Util.show(Browser.instance);
      break;
    case Canvas.UP:
      if (HEIGHT < image_HE) {
        // UP moves the centre down by one step, showing more of the top of the image.
        panVertical(MOVE_Y);
      }
      else {
        return;
      }
      break;
    case Canvas.LEFT:
      if (WIDTH < image_WI) {
        panHorizontal(MOVE_X);
      }
      else {
        Util.navigators[Browser.instance.appState.fileSystemIndex].previousImage();
        return;
      }
      break;
    case Canvas.RIGHT:
      if (WIDTH < image_WI) {
        panHorizontal(-MOVE_X);
      }
      else {
        Util.navigators[Browser.instance.appState.fileSystemIndex].nextImage();
        return;
      }
      break;
    case Canvas.DOWN:
      if (HEIGHT < image_HE) {
        panVertical(-MOVE_Y);
      }
      else {
        return;
      }
      break;
    case Canvas.FIRE:
      // FIRE re-centres without re-reading the screen size.
      POS_X = WIDTH >> 1;
      POS_Y = HEIGHT >> 1;
      break;
    default:
      if (phoneKey == Canvas.KEY_STAR) {
        // fit the image to the screen, keeping its aspect ratio
        updateDimensions();
        try {
          final int imageHeight = image.getHeight();
          final int imageWidth = image.getWidth();
          int newWidth;
          int newHeight;
          if (imageHeight > imageWidth) {
            // Ratios are scaled by 1000 to stay in integers. For a 300x600 image on a 240x320
            // screen, the ratio is 2000, giving height 320 and width 160, which fits. For an
            // 800x400 image, width 240 and ratio 2000 give height 120. The other side is used only
            // when the first result overflows the screen.
            if ((newWidth = (newHeight = getHeight()) * 1000 / (imageHeight * 1000 / imageWidth)) > getWidth()) {
              newHeight = (newWidth = getWidth()) * 1000 / (imageWidth * 1000 / imageHeight);
            }
          }
          else if ((newHeight = (newWidth = getWidth()) * 1000 / (imageWidth * 1000 / imageHeight)) > getHeight()) {
            newWidth = (newHeight = getHeight()) * 1000 / (imageHeight * 1000 / imageWidth);
          }
          image = Util.scaleImage(image, 0, newHeight, newWidth, false);
          updateImageMetrics();
        }
        catch (Throwable t) {
          Util.freeMemory();
        }
        break;
      }
      MediaIo.closeViewer();
      image = null;
      Util.show(Browser.instance);
      break;
    }
    repaint();
  } // end of handleKey generic function
  public final void keyPressed(final int keyCode) {
    // In player or video mode, keys are handled only while DONT_SHOW_AUTO_SHOW_IMAGE is false.
    if ((!isPlayer && !isVideoFile) || (!DONT_SHOW_AUTO_SHOW_IMAGE)) {
      Util.onUserActivity();
      // Keys are mapped to phone keys and then to game actions; -5, -6 and -7 are compared as raw
      // values below.
      final int gameAction = Browser.instance.toAction(Browser.instance.mapKey(keyCode));
      Browser.instance.idleTimer = -1L;
      //
      if (isImageViewer) {
        handleKey(keyCode);
        return;
      }
      // In player or video mode, keys are ignored while there is no player, except the two soft
      // keys.
      if ((isPlayer || isVideoFile) && (player != null || gameAction == -6 || gameAction == -7)) {
        // Volume, pause and track keys act only while the player is playing or paused by the user.
        if (player != null && (player.getState() == Player.STARTED || (player.getState() == Player.PREFETCHED && playerPausedByUser))) {
          if (gameAction == Canvas.UP && volCtrl != null) {
            volCtrl.setMute(false);
            // Volume stays within 0..100: it rises only from 80 or below and falls only from 20 or
            // above.
            if (playerVolume <= 80) {
              playerVolume += 20;
              volCtrl.setLevel(playerVolume);
            }
          }
          else if (gameAction == Canvas.DOWN && volCtrl != null) {
            volCtrl.setMute(false);
            if (playerVolume >= 20) {
              playerVolume -= 20;
              volCtrl.setLevel(playerVolume);
            }
          }
          else if (gameAction == Canvas.FIRE || gameAction == -5) {
            togglePause();
          }
          else if (gameAction == Canvas.LEFT) {
            Util.navigators[Browser.instance.appState.fileSystemIndex].previousTrack();
          }
          else if (gameAction == Canvas.RIGHT) {
            Util.navigators[Browser.instance.appState.fileSystemIndex].nextTrack();
          }
          repaint();
        }
        // Leaving audio with -7 stops playback and drops the playlist, while -6 leaves the player
        // running and sets DONT_SHOW_AUTO_SHOW_IMAGE. Leaving video always stops it.
        if ((gameAction == -6 || gameAction == -7)) {
          if (!isVideoFile) {
            if (ColorUi.needsReturn()) {
              Util.show(Browser.instance);
              Browser.instance.repaint();
            }
            if (gameAction == -7) {
              stopPlayerFlag = true;
              playlist = null;
              releasePlayer();
            }
            Browser.instance.returnFromPlayer();
            playerReady = false;
            DONT_SHOW_AUTO_SHOW_IMAGE = gameAction == -6;
            Util.freeMemory();
            return;
          }
          stopPlayerFlag = true;
          playlist = null;
          releasePlayer();
          if (ColorUi.needsReturn()) {
            Util.show(Browser.instance);
            Browser.instance.repaint();
          }
          return;
        }
        return;
      } // end player mode
      if (isColorPicker) {
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
          // The cursor wraps, so RIGHT on digit 5 goes to 0 and LEFT on 0 goes to 5.
          int diff = gameAction == Canvas.RIGHT ? 1 : -1;
          // move the cursor to the neighbouring hex digit
          hexCursor = (hexCursor + diff + 6) % 6;
        }
        else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
          // change only the hex digit under the cursor
          final int DIGIT_STEP = (1048576 >> (hexCursor << 2));
          // Only the hex digit under the cursor changes. hexCursor selects a 4-bit nibble from the
          // top: 0 is 0xF00000 and 5 is 0x00000F. Any carry or borrow is masked off, so the digit
          // wraps around without touching its neighbours. With hexCursor 0 and red 0xF0, adding
          // 0x100000 gives 0x00 and green stays as it was.
          final int MASK = (15728640 >> (hexCursor << 2));
          final int diff = (gameAction == Canvas.UP) ? DIGIT_STEP : -DIGIT_STEP;
          lastReturnedHex =
            ((lastReturnedHex & (~MASK))
            | ((lastReturnedHex + diff) & MASK));
        }
        repaint();
        return;
      } // end color picker
      if (isKeyTest) {
        // In the key tester, the 0 key quits; every other key is recorded and shown.
        if (keyCode == Canvas.KEY_NUM0) {
          Util.show(Browser.instance);
          return;
        }
        lastEvent = "pressed";
        recordKey(keyCode);
        repaint();
      }
    }
  } // end of keyPressed method
  public final void keyReleased(final int keyCode) {
    if (isKeyTest) {
      lastEvent = "released";
      recordKey(keyCode);
      repaint();
    }
    else {
      Browser.instance.idleTimer = -1L;
      // With touch soft keys, releasing key 112 or 113 is handled as soft key -6.
      if (ColorUi.touchSoftKeys && (hasPointerEvents())
        && (keyCode == 112 || keyCode == 113)) {
        keyPressed(-6);
      }
    }
  } // end of keyReleased method
  public final void pointerPressed(final int x, final int y) {
    // a tap on the bottom bar acts as back
    if (isImageViewer || isPlayer) {
      // After the back action, handling goes on below, so the press is also recorded and
      // hit-tested.
      if (y > getHeight() - ColorUi.softBarHeight) {
        keyPressed(-6);
      }
    }
    // Press and release are both set to the press point, so a plain tap shows as a zero-length
    // move in the key tester.
    pointerPressedX = x;
    pointerPressedY = y;
    pointerReleasedX = x;
    pointerReleasedY = y;
    if (isKeyTest) {
      isToolTipHidden = false;
      repaint();
    }
    if (isColorPicker) {
      for (int i = 0; i < 3; i++) {
        if (Util.isInside(x, y, (int[]) sliderCoords[i])) {
          // Once a slider is being dragged, other sliders ignore the pointer until release resets
          // draggedSlider.
          if (draggedSlider != -1 && draggedSlider != i) {
            break;
          }
          //
          int[] c = (int[]) sliderCoords[i];
          // The value follows the x offset: 25500 * (x - left) / width. An offset of 100 on a
          // width of 200 gives 12750, which is 127 after dividing by 100. Subtracting 1 << 24 from
          // the packed 24-bit value sets the top byte to 0xFF.
          rr[draggedSlider = i] = 100 * 255 * (x - c[0]) / c[2];
          lastReturnedHex =
            (rr[0] / 100 << 16) | (rr[1] / 100 << 8) | ((rr[2]
            / 100)) - (1 << 24);
          repaint();
          return;
        }
      }
      return;
    } // end color picker
    // Only a player canvas allocates fullData with six slots.
    if (isPlayer && fullData != null && fullData.length == 6) {
      if (Util.isInside(x, y, (int[]) fullData[0])) {
        keyPressed(8);
        return;
      }
      // set vol
      for (int i = 1; this.volCtrl != null && i <= 5; i++) {
        int[] c = (int[]) fullData[i];
        if (Util.isInside(x, y, c)) {
          // A tap on the lowest bar when the volume is already 20 mutes it to 0; any other bar
          // sets the volume to 20 times its number.
          if (playerVolume == i * 20 && i * 20 == 20) {
            volCtrl.setLevel((playerVolume = 0));
            return;
          }
          this.volCtrl.setLevel(playerVolume = i * 20);
          return;
        }
      }
    }
    //
    if (isImageViewer || isKeyTest) {
      if (!dragging) {
        mX1 = x;
        mY1 = y;
        dragging = true;
      }
      // The first tap schedules a delayed task with this canvas as its state. A second tap is a
      // double tap: the key tester quits and the viewer fits the image as the * key does.
      if (tapCount++ == 0) {
        Browser.instance.delayedTask = new DelayedTask(Browser.instance, 37, 0);
        Browser.instance.delayedTask.state = this;
        Browser.instance.timer.schedule(Browser.instance.delayedTask, 1000L);
      }
      else if (tapCount == 2) {
        if (isKeyTest) {
          Util.show(Browser.instance);
        }
        else {
          handleKey(Canvas.KEY_STAR);
        }
        tapCount = 0;
        Browser.instance.cancelDelayedTask();
        return;
      }
    }
  } // end of pointerPressed method
  public final void pointerReleased(final int x, final int y) {
    // Ends any slider drag and any pan drag.
    draggedSlider = -1;
    dragging = false;
    pointerReleasedX = x;
    pointerReleasedY = y;
    if (isKeyTest) {
      repaint();
    }
  } // end of pointerReleased
  public final void pointerDragged(final int x, final int y) {
    pointerReleasedX = x;
    pointerReleasedY = y;
    if (isKeyTest) {
      repaint();
      return;
    }
    // For the colour picker, only drags that began on a slider do anything.
    if (isColorPicker) {
      if (draggedSlider != -1) {
        // A drag over the colour picker is handled as a fresh press, so the value follows the
        // finger while draggedSlider is set.
        pointerPressed(x, y);
      }
      return;
    }
    // end color picker
    //
    if (dragging) {
      // Pans by the movement since the last event, only on axes where the image exceeds the
      // screen: moving the finger from x 100 to 90 pans by -10, so the image follows the finger.
      if (mX1 > x && WIDTH < image_WI) {
        panHorizontal(-1 * (mX1 - x));
      }
      else if (x > mX1 && WIDTH < image_WI) {
        panHorizontal((x - mX1));
      }
      if (mY1 > y && HEIGHT < image_HE) {
        panVertical(-1 * (mY1 - y));
      }
      else if (y > mY1 && HEIGHT < image_HE) {
        panVertical((y - mY1));
      }
      // update coordinates
      mX1 = x;
      mY1 = y;
      repaint();
    }
  } // end of pointerDragged event for full screen
  /** Creates the color picker. */
  public MediaCanvas(final int color, final String editVar,
    final EditForm returnTo, final Util colorsScreen) {
    setFullScreenMode(false);
    addCommand(OK_COMMAND);
    addCommand(BACK_COMMAND);
    setCommandListener(this);
    // Both colours start equal, so BACK leaves the original colour and the left box shows what was
    // there before.
    this.startReturnedHex = color;
    this.lastReturnedHex = color;
    this.returnTo = returnTo;
    this.colorsScreen = colorsScreen;
    updateDimensions();
    isColorPicker = true;
    isImageViewer = false;
    isVideoFile = false;
    isPlayer = false;
    isKeyTest = false;
    setTitle(editVar);
    sliderCoords = new Object[3];
    rr = new int[3];
    splitColor();
    // Each digit cell is the widest hex digit plus 2 pixels, so the six digits line up in a fixed
    // grid.
    charCellWidth = 0;
    for (int i = 0; i < HEX_DIGITS.length(); i++) {
      charCellWidth = Util.maxInt(FONT_PROG.charWidth(HEX_DIGITS.charAt(i)), charCellWidth);
    }
    charCellWidth += 2;
  } // end of color picker constructor
  /** Splits the current color into rr[0..2]. */
  private void splitColor() {
    // Each channel is stored times 100: 0x1A80FF gives {2600, 12800, 25500}.
    rr[0] = 100 * ((lastReturnedHex >> 16) & 0x000000FF);
    rr[1] = 100 * ((lastReturnedHex >> 8) & 0x000000FF);
    rr[2] = 100 * (lastReturnedHex & 0x000000FF);
  }
  /** Draws one color slider filled in the current color. */
  private void drawSlider(final Graphics g, final int sx, final int sy,
    final int sw, final int sh, final int i) {
    // The fill width is rr/255*(sw-1)/100 in integer steps from left to right: with sw 201, 25500
    // fills 200 pixels and 12800 fills 50*200/100 = 100. The caller sets the fill colour; the
    // light grey lines add a right and bottom shadow.
    g.fillRect(sx + 1, sy, (rr[i]) / 255 * (sw - 1) / 100, sh);
    g.setColor(0);
    g.drawRect(sx, sy, sw, sh);
    g.setColor(0x00D0D0D0);
    g.drawLine(sx + 1, sy + sh + 1, sx + sw + 1, sy + sh + 1);
    g.drawLine(sx + sw + 1, sy + sh + 1, sx + sw + 1, sy + 1);
  }
  public final void commandAction(Command command, Displayable displayable) {
    // For video, and for a null command, this works as the -6 soft key.
    if (isVideoFile || command == null) {
      keyPressed(-6);
      return;
    }
    if (returnTo == null) {
      if (command == BACK_COMMAND) {
        Util.show(Browser.instance);
      }
      else if (command == OK_COMMAND && hexIndex != -1) {
        // edit and return
        if (hexIndex < Util.customColors.length) {
          Util.customColors[hexIndex] = this.lastReturnedHex;
        }
        else {
          Util.extraColor = lastReturnedHex & 0x00FFFFFF;
        }
        Util.show(Browser.instance);
        colorsScreen.modified = true;
        colorsScreen.refresh();
      }
      return;
    }
    if (returnTo != null && (command == BACK_COMMAND || command == OK_COMMAND)) {
      if (command == OK_COMMAND) {
        // Numeric fields get the low 24 bits in decimal, so 0xFF8000 becomes "16744448"; other
        // fields get "#" followed by the hex text.
        if (returnTo.getConstraints() == TextField.NUMERIC) {
          returnTo.setValue(String.valueOf((lastReturnedHex & 0x00FFFFFF)), Util.editTarget);
        }
        else {
          returnTo.setValue(Util.concat2("#", Util.toHexColor(this.lastReturnedHex)), Util.editTarget);
        }
      }
      Util.show(returnTo);
    }
  }
  /** Creates the media player. */
  public MediaCanvas(final boolean fullScreen, String url, final boolean isVideo) {
    // A null URL or one shorter than 4 characters sets no mode flag and starts no thread.
    if (url != null && url.length() >= 4) {
      if (isVideo) {
        fullScreenOnPaint = fullScreen;
        if (!fullScreen && Util.fullScreenSupported) {
          setFullScreenMode(true);
        }
      }
      if (isVideo) {
        updateDimensions();
      }
      this.mediaUrl = url;
      this.fileName = url.substring(url.lastIndexOf('/') + 1);
      isPlayer = true;
      // Set for video files. Later code treats it as the flag for video playback.
      this.isVideoFile = MediaIo.isVideoFile(fileName);
      //
      isColorPicker = false;
      isImageViewer = false;
      isKeyTest = false;
      //
      player = null;
      // A visible player (isVideo) can paint at once; a hidden one, as playSound creates, waits
      // for run to set playerReady.
      this.playerReady = isVideo;
      this.isVideo = isVideo;
      if (DONT_SHOW_AUTO_SHOW_IMAGE) {
        this.playerReady = false;
      }
      //
      iconFrameA = 61;
      iconFrameB = 62;
      iconPeriod = 3;
      stopPlayerFlag = false;
      fullData = new Object[6];
      tmpSb = new StringBuffer();
      // Playback begins straight away on a new thread running run().
      Util.startThread(this);
    }
  } // end of player constructor
  public final void run() {
    // Viewer branch: refresh metrics and repaint while startNow is set, then wake loadImage.
    if (isImageViewer) { // handle change of the image
      startNow = true;
      updateImageMetrics();
      repaint();
      startNow = false;
      try {
        lock.notify();
      }
      catch (final Exception e) {
      }
      return;
    } // end image viewer fetcher
    // audio/video player mode
    if (stopPlayerFlag) {
      playlist = null;
      return;
    }
    String firstError = "";
    InputStream sampleInput = null;
    String contentType = null;
    Connection connection = null;
    try {
      // Any player waits while the sound-theme player holds playerLock.
      while (playerLock) {
        Thread.sleep(100L);
      }
      try {
        releasePlayer();
        if (this == AppState.soundPlayer) {
          playerLock = true;
        } // lock the player only for the sound theme player instance
        // With playerMode 4, direct creation from the URL is skipped by throwing into the stream
        // fallback.
        if (Util.playerMode == 4) {
          throw new Exception();
        }
        player = Manager.createPlayer(mediaUrl);
      }
      catch (final Exception malformedAsTypeString) {
        if (mediaUrl.startsWith("seq://")) {
          contentType = "audio/x-tone-seq";
        }
        else {
          firstError = malformedAsTypeString.toString();
          final String details = Util.toLowerCase(fileName);
          if (details.endsWith(".wav")
            || details.endsWith(".wave")) {
            contentType = "audio/x-wav";
          }
          else if (details.endsWith(".mp3")) {
            contentType = "audio/mpeg";
          }
          else if (details.endsWith(".mid")
            || details.endsWith(".midi")
            || details.endsWith(".kar")) {
            contentType = "audio/midi";
          }
          else if (details.endsWith(".amr")) {
            contentType = "audio/amr";
          }
          else if (details.endsWith(".mmf")) {
            contentType = "audio/mmf";
          }
          else if (details.endsWith(".imy")) {
            contentType = "audio/imy";
          }
          else if (details.endsWith(".bas")) {
            contentType = "audio/bas";
          }
          else if (details.endsWith(".m4a")) {
            contentType = "audio/x-m4a";
          }
          else if (details.endsWith(".aac")) {
            contentType = "audio/x-aac";
          }
          else if (details.endsWith(".jts")) {
            contentType = "audio/x-tone-seq";
          }
          else if (details.endsWith(".3gp")) {
            contentType = "video/3gpp";
          }
          else if ((details.endsWith(".mpg")) || (details.endsWith(".mp4"))) {
            contentType = "video/mp4";
          }
          else { // unknown type: give up silently
            return;
          }
          releasePlayer();
          Util.fileSystems[Browser.instance.appState.fileSystemIndex].setStoragePath(mediaUrl.substring(8));
        }
        if ("audio/x-tone-seq".equals(contentType)) {
          // Tone sequences play through the device tone player, whose ToneControl gets the
          // sequence below.
          player = Manager.createPlayer("device://tone");
        }
        else { // create player from the file's stream
          sampleInput = Util.fileSystems[Browser.instance.appState.fileSystemIndex].openInputStream(connection = MediaIo.openConnection(1));
          player = Manager.createPlayer(sampleInput, contentType);
        }
      } // end create player
      if (player != null) {
        player.realize();
      }
      if (player != null) {
        player.addPlayerListener(this);
      }
      if ("audio/x-tone-seq".equals(contentType)) {
        final ToneControl tc = (ToneControl) player.getControl("ToneControl");
        if (mediaUrl.startsWith("seq://")) {
          tc.setSequence(Util.toToneSequence(mediaUrl.substring(6)));
        }
        else {
          tc.setSequence(Util.fileSystems[Browser.instance.appState.fileSystemIndex]
            .readAll(connection = MediaIo.openConnection(1)));
        }
      }
      // The audio panel can now draw, and needsRedraw forces its full background on the next
      // paint.
      playerReady = true;
      needsRedraw = true;
      // detect and initialize video playback
      final VideoControl vc;
      if (isVideo && isVideoFile && player != null
        && (vc = (VideoControl) player.getControl("VideoControl")) != null) {
        // Video is either drawn straight onto this canvas inside a 2-pixel border, or placed in a
        // Form with a Back command; in the Form case this canvas stops painting.
        if (!Util.videoInForm) {
          vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
          try {
            vc.setDisplayLocation(2, 2);
            vc.setDisplaySize(getWidth() - 4, getHeight() - 4);
          }
          catch (final MediaException ignore) {
          }
        }
        else {
          final Form form = new Form(fileName);
          final Item videoItem = (Item) vc.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
          videoItem.setLayout(Item.LAYOUT_CENTER);
          form.append(videoItem);
          //
          form.addCommand(new Command(Util.getString(4), Command.BACK, 2));
          form.setCommandListener(this);
          Util.show(form);
          //
          playerReady = false;
          needsRedraw = false;
        }
      } // end detect and initialize video playback
      if (player != null) {
        volCtrl = (VolumeControl) player.getControl("VolumeControl");
      }
      // Hidden players, such as sound-theme sounds, use the theme volume; visible ones use the
      // shared playerVolume.
      if (!isVideo) {
        volCtrl.setLevel(AppState.soundVolume);
      }
      else {
        volCtrl.setLevel(playerVolume);
      }
      // Timing starts before prefetch, so the elapsed time includes the prefetch delay.
      playerStartTime = System.currentTimeMillis();
      if (isVideo && playerReady && !DONT_SHOW_AUTO_SHOW_IMAGE) {
        Util.show(this);
        repaint();
      }
      //
      try {
        // A prefetch failure is ignored; start is still tried and may prefetch by itself.
        player.prefetch();
      }
      catch (final MediaException ignore) {
      }
      if (player != null) {
        player.start();
      }
      // Polls every 250 ms, repainting visible audio so the elapsed time advances.
      while (true) { // main player loop
        if (isVideo && playerReady && !isVideoFile && !DONT_SHOW_AUTO_SHOW_IMAGE) {
          repaint();
        } // repaint progress with new timer
        // The loop keeps running while the player is playing or paused by the user. It ends when
        // the player stops, reaches the end of media, or is released.
        // The listener thread may release the player at any time, so it is read once.
        Player current = player;
        if (current == null
          || (current.getState() != Player.STARTED && (current
          .getState() != Player.PREFETCHED || !playerPausedByUser))) {
          break;
        } // exit loop when no player is present or running
        try {
          Thread.sleep(250L);
        }
        catch (final Exception ignore) {
        }
      } // end main player loop
    }
    catch (final Throwable error) {
      // Combines the first creation error with the final one; when the text contains
      // "unsupported", two explanatory strings are put in front.
      String errorDescription = Util.concat3(firstError, ">>", error.toString());
      if (errorDescription.toLowerCase().indexOf("unsupported") != -1) {
        errorDescription = Util.concat4(Util.getString(743), "\n", Util.getString(745), errorDescription);
      }
      ColorUi.showError(errorDescription);
    }
    finally { // cleanup
      // Always closes the connection and stream; visible players are handed to
      // MediaIo.onPlayerClosed, hidden ones are released here, and the sound-theme lock is freed.
      Util.close(connection);
      playerReady = false;
      Util.close(sampleInput);
      if (isVideo) {
        MediaIo.onPlayerClosed(false);
      }
      else {
        releasePlayer();
      }
      if (this == AppState.soundPlayer) {
        playerLock = false;
      }
    }
    // playback completed: continue with the playlist
    if (playlist != null && !stopPlayerFlag
      && isVideo && Util.autoPlayNext) {
      Browser.instance.prepareNextTrack();
      Util.navigators[Browser.instance.appState.fileSystemIndex].nextTrack();
    }
  } // end of run method
  /**
   * Steps the player down its states (STARTED, PREFETCHED, REALIZED or UNREALIZED, then closed),
   * re-reading the state after each step so one call goes all the way. Synchronized because the
   * listener thread and the UI can both call it. Errors are swallowed, but the fields are still
   * reset.
   */
  public synchronized final void releasePlayer() {
    try {
      if (player != null) {
        if (player.getState() == Player.STARTED) {
          player.stop();
        }
        if (player.getState() == Player.PREFETCHED) {
          player.deallocate();
        }
        if (player.getState() == Player.REALIZED
          || player.getState() == Player.UNREALIZED) {
          player.close();
        }
      }
    }
    catch (final Exception ignore) {
    }
    if (this == AppState.soundPlayer) {
      playerLock = false;
    }
    player = null;
    playerReady = false;
    lastPlayerTime = -1L;
    playerPausedByUser = false;
  } // end of releasePlayer method
  /** toggle pause */
  private boolean togglePause() {
    if (!playerPausedByUser && player != null
      && player.getState() == Player.STARTED) {
      lastPlayerTime = player.getMediaTime();
      //
      try {
        player.stop();
        pauseStart = System.currentTimeMillis();
        pausedAt = pauseStart - playerStartTime;
      }
      catch (final Throwable ignore) {
        lastPlayerTime = -1L;
        return (false);
      }
      //
      playerPausedByUser = true;
    }
    else if (playerPausedByUser && player != null
      && player.getState() == Player.PREFETCHED
      && lastPlayerTime >= 0L) {
      playerPausedByUser = false;
      try {
        player.setMediaTime(lastPlayerTime);
        playerStartTime = System.currentTimeMillis() - pausedAt;
        player.start();
      }
      catch (final Throwable ignore) {
        lastPlayerTime = -1L;
        return (false);
      }
      lastPlayerTime = -1L;
    } // end restore from pause
    return (true);
  } // end of toggle pause
  /**
   * Listener calls arrive on a media thread: volume changes update the shared playerVolume, and
   * end of media releases the player, which ends run's loop.
   */
  public final void playerUpdate(final Player player, final String what,
    final Object t) {
    // remember the playerVolume change
    if (what.equals(PlayerListener.VOLUME_CHANGED)) {
      if (volCtrl != null) {
        if (player != null) {
          playerVolume = volCtrl.getLevel();
        }
      }
    }
    if (what.equals(PlayerListener.END_OF_MEDIA)) {
      releasePlayer();
    }
  }
  /** Keeps only the audio files (or only the video files) of the list. */
  public static String[] filterFiles(final String[] candidates, final boolean isSoundFiles) {
    Vector tmpResult = new Vector(candidates.length);
    for (int i = 0; i < candidates.length; i++) {
      if ((isSoundFiles && MediaIo.isAudioFile(candidates[i])) || (!isSoundFiles && MediaIo.isVideoFile(candidates[i]))) {
        tmpResult.addElement(candidates[i]);
      }
    }
    String[] result = new String[tmpResult.size()];
    tmpResult.copyInto(result);
    return (result);
  } // end of filterFiles method
  /** Plays one of the two sounds of the current sound theme. */
  public static void playSound(final boolean sound1OrSound2) {
    String toneOrFileNameToUse = null;
    if (AppState.soundPlayer != null) {
      AppState.soundPlayer.releasePlayer();
    }
    switch (AppState.soundType) {
    case 1:
      toneOrFileNameToUse = sound1OrSound2 ? AppState.toneSound1 : AppState.toneSound2;
      break;
    case 2:
      toneOrFileNameToUse = sound1OrSound2 ? AppState.sequenceSound1 : AppState.sequenceSound2;
      break;
    case 4:
      toneOrFileNameToUse = sound1OrSound2 ? AppState.fileSound1 : AppState.fileSound2;
      break;
    default:
      break;
    }
    //
    try {
      switch (AppState.soundType) {
      case 1: {
        // "frequency,duration"
        final int comma = toneOrFileNameToUse.indexOf(',');
        Manager.playTone(Util.parseInt(toneOrFileNameToUse.substring(0, comma), 90),
          Util.parseInt(toneOrFileNameToUse.substring(comma + 1), 500), AppState.soundVolume);
        return;
      }
      case 2:
        AppState.soundPlayer = new MediaCanvas(Util.fullScreenOnPaint, Util.concat2("seq://", toneOrFileNameToUse), false);
        return;
      case 4:
        AppState.soundPlayer = new MediaCanvas(
          Util.fullScreenOnPaint,
          (toneOrFileNameToUse.startsWith("file:///") ? toneOrFileNameToUse
          : Util.concat2("file:///", toneOrFileNameToUse)),
          false);
        break;
      default:
        break;
      }
      return;
    }
    catch (final Exception ignore) {
      return;
    }
  } // end of playSound method
  /** Creates the key tester. */
  public MediaCanvas() {
    // Details stay hidden until the first key or tap.
    isToolTipHidden = true;
    isKeyTest = true;
    lastEvent = "";
    pressedKKN = "";
    pressedKC = 0;
    pressedKA = 0;
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
    isVideoFile = false;
    isPlayer = false;
    isColorPicker = false;
    isImageViewer = false;
  } // end of key tester constructor
  /**
   * Returns the game action, or the raw key code when there is none or the platform rejects the
   * code.
   */
  private int toGameAction(final int keyCode) {
    // in the case of a wrong keycode, an IllegalArgumentException is thrown
    int tmp = 0;
    try {
      tmp = getGameAction(keyCode);
    }
    catch (final IllegalArgumentException iae) {
    }
    if (tmp != 0) {
      return (tmp);
    }
    return (keyCode);
  } // end of toGameAction method
  /**
   * Platforms may throw for codes they do not know; "<unknown>" is returned then.
   */
  public final String getKeyName(final int keyCode) {
    try {
      return super.getKeyName(keyCode);
    }
    catch (Exception e) {
      return "<unknown>";
    }
  }
  /**
   * Stores code, action and translated name for paint and reveals the details.
   */
  private void recordKey(final int k) {
    isToolTipHidden = false;
    pressedKC = k;
    pressedKA = toGameAction(k);
    // translated key name
    pressedKKN = Browser.instance.keyName(k);
  }
  /**
   * Auto-repeat is shown as its own event in the key tester only.
   */
  public final void keyRepeated(final int k) {
    if (isKeyTest) {
      lastEvent = "repeated";
      recordKey(k);
      repaint();
    }
  } // end of keyRepeated method
}
