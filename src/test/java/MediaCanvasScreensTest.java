/*
 * Drives the picture viewer, the colour picker and the key tester, all MediaCanvas screens,
 * through key presses and pointer events. The rec Graphics records drawn strings into text and
 * drawn rectangles into rects, so assertions can read what a paint produced; pixel() instead
 * paints into a real Image and samples it. view() writes two test PNGs and opens one through
 * MediaIo. menu() and select() walk the app's lists the way a user would. The static buffers are
 * shared and must be reset before each recording.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;

import org.junit.Test;

/** The picture viewer, the colour picker and the key tester. */
public class MediaCanvasScreensTest {

	static final StringBuffer text = new StringBuffer();
	/**
	 * Room for ten rectangles, stored as x, y, w, h in turn.
	 */
	static final int[] rects = new int[40];
	/**
	 * Count of ints written into rects; it must be set to 0 before a paint whose rectangles are
	 * read.
	 */
	static int nr;
	/** Records the strings and rectangles a screen draws. */
	static final Graphics rec = new Graphics() {
		public void setColor(int c) {}
		public void setFont(Font f) {}
		public void fillRect(int x, int y, int w, int h) {}
		public void drawLine(int x, int y, int u, int v) {}
		public void drawImage(Image i, int x, int y, int a) {}
		public void drawRect(int x, int y, int w, int h) {
			// Stops at 40 ints, so rectangles after the tenth are dropped.
			if (nr < 40) {
				rects[nr++] = x; rects[nr++] = y; rects[nr++] = w; rects[nr++] = h;
			}
		}
		public void drawString(String s, int x, int y, int a) {
			text.append(s).append('|');
		}
	};

	static String drawn(ColorUi c) {
		text.setLength(0);
		c.paint(rec);
		return text.toString();
	}

	static ColorUi home() {
		App.start();
		ColorUi ui = Browser.instance;
		Util.show(ui);
		App.waitShown(ui);
		return ui;
	}

	/** Chooses item i of the main canvas's Menu. */
	static ColorUi menu(int i) {
		ColorUi ui = home();
		ui.commandAction(ColorUi.commands[0], ui);
		select(ui, i);
		return ui;
	}

	/** Chooses row i of the list shown last. */
	static void select(CommandListener c, int i) {
		List l = Util.currentList;
		l.setSelectedIndex(i, true);
		c.commandAction(ColorUi.commands[9], l);
	}

	static int pixel(MediaCanvas v, int x, int y) {
		Image i = Image.createImage(v.getWidth(), v.getHeight());
		v.paint(i.getGraphics());
		int[] p = new int[1];
		i.getRGB(p, 0, 1, x, y, 1, 1);
		// Drops alpha so results compare with plain RGB values.
		return p[0] & 0xFFFFFF;
	}

	/** Opens a picture of c/t_hc7/ from the file manager: big.png is 400x300 with red x/2 and green y/2. */
	static MediaCanvas view(String name, final int centre) throws Exception {
		home();
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/t_hc7");
		dir.mkdirs();
		BufferedImage b = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++) b.setRGB(x, y, x / 2 << 16 | y / 2 << 8);
		ImageIO.write(b, "png", new File(dir, "big.png"));
		ImageIO.write(b.getSubimage(0, 0, 20, 10), "png", new File(dir, "small.png"));
		new MediaIo(Util.fileSystems[0]).open("c/t_hc7/");
		// The listing's order is not fixed here, so the row whose text matches the name is chosen.
		select(MediaIo.current, Util.currentList.getString(0).equals(name) ? 0 : 1);
		// Waits for the decoded picture to be painted, not just for the canvas to be current.
		App.waitFor(() -> App.current() instanceof MediaCanvas && pixel((MediaCanvas) App.current(), 88, 110) == centre);
		return (MediaCanvas) App.current();
	}

	static Command ok() throws Exception {
		// OK_COMMAND is private static, so it is fetched by reflection.
		Field f = MediaCanvas.class.getDeclaredField("OK_COMMAND");
		f.setAccessible(true);
		return (Command) f.get(null);
	}

	/**
	 * Opens the picker on an EditForm with the given constraints, presses the keys and accepts; a
	 * NUMERIC form receives the decimal value, e.g. "255", and any other form "#0000FF".
	 */
	static String pick(int colour, int constraints, int... keys) throws Exception {
		EditForm f = new EditForm("f", "", 10, constraints);
		MediaCanvas p = new MediaCanvas(colour, "c", f, null);
		for (int i = 0; i < keys.length; i++) p.keyPressed(p.getKeyCode(keys[i]));
		p.commandAction(ok(), p);
		return f.getString();
	}

	@Test
	public void viewerPansCentresFitsStepsAndCloses() throws Exception {
		MediaCanvas v = view("big.png", 0x644B00);
		List files = Util.currentList;
		int w = v.getWidth(), h = v.getHeight(), corner = pixel(v, 0, 0);
		for (int i = 0; i < 4; i++) {
			v.keyPressed(Canvas.KEY_NUM4);
			v.keyPressed(Canvas.KEY_NUM2);
		}
		assertEquals(0, pixel(v, 0, 0));
		for (int i = 0; i < 9; i++) {
			v.keyPressed(Canvas.KEY_NUM6);
			v.keyPressed(Canvas.KEY_NUM8);
		}
		// 0xC79500 is red 199 and green 149, i.e. image pixel (398..399, 298..299), so panning
		// stopped at the bottom-right corner.
		assertEquals(0xC79500, pixel(v, w - 1, h - 1));
		v.keyPressed(Canvas.KEY_NUM5);
		assertEquals(corner, pixel(v, 0, 0));
		v.keyPressed(Canvas.KEY_STAR);
		// After fitting, the top centre shows the 0xEEEEEE background, and the left and right
		// edges show the image's lowest and highest red.
		assertEquals(0xEEEEEE, pixel(v, w / 2, 0));
		assertEquals(0, pixel(v, 0, h / 2) >> 16);
		assertTrue(pixel(v, w - 1, h / 2) >> 16 > 196);
		v.keyPressed(Canvas.KEY_NUM6);
		// In fit mode, 6 moves to the next file, small.png, whose centre (10,5) has red 5 and
		// green 2, i.e. 0x050200.
		App.waitFor(() -> App.current() != v && pixel((MediaCanvas) App.current(), 88, 110) == 0x050200);
		final MediaCanvas next = (MediaCanvas) App.current();
		Util.display.callSerially(() -> next.keyPressed(-7));
		App.waitShown(files);
	}

	@Test
	public void secondTapFitsAndOpcode37EndsALoneTap() throws Exception {
		MediaCanvas v = view("big.png", 0x644B00);
		v.pointerPressed(9, 9);
		v.pointerReleased(9, 9);
		assertEquals(1, v.tapCount);
		assertSame(v, Browser.instance.delayedTask.state);
		// Running the pending task by hand ends the single tap it scheduled and resets tapCount to
		// 0.
		Browser.instance.delayedTask.run();
		assertEquals(0, v.tapCount);
		v.pointerPressed(9, 9);
		assertNotEquals(0xEEEEEE, pixel(v, 88, 0));
		// A second press before that task runs counts as a double tap: it fits the picture and
		// resets tapCount.
		v.pointerPressed(9, 9);
		assertEquals(0, v.tapCount);
		assertEquals(0xEEEEEE, pixel(v, 88, 0));
	}

	@Test
	public void pickerSetsTheCustomColourOrTheForm() throws Exception {
		ColorUi ui = menu(4);
		select(ui, 3);
		App.waitFor(() -> App.current() instanceof MediaCanvas);
		MediaCanvas p = (MediaCanvas) App.current();
		p.keyPressed(p.getKeyCode(Canvas.UP));
		p.commandAction(ok(), p);
		// The picked colour goes to slot 3, shows as "#100000" in the list, and is saved; the
		// reload through loadSettings after clearing the array proves it was stored.
		assertEquals(0x100000, Util.customColors[3]);
		App.waitShown(Util.currentList);
		assertEquals("#100000", Util.currentList.getString(3));
		Util.customColors = new int[0];
		Util.loadSettings();
		assertEquals(0x100000, Util.customColors[3]);
		assertEquals("255", pick(0xFF, TextField.NUMERIC));
		assertEquals("#0000FF", pick(0xFF, TextField.ANY));
	}

	@Test
	public void hexDigitChangesNeitherCarryNorBorrow() throws Exception {
		App.start();
		// digit 1 goes F to 0 without carrying into digit 0; the cursor wraps to digit 5, which goes
		// 0 to F without borrowing
		assertEquals("#00000F", pick(0x0F0000, TextField.ANY, Canvas.RIGHT, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.DOWN));
	}

	@Test
	public void sliderEndsGiveNoneAndAllOfAChannel() throws Exception {
		App.start();
		MediaCanvas p = new MediaCanvas(0x808080, "c", null, null);
		nr = 0;
		p.paint(rec);
		// Presses the right end of the third recorded rectangle, then drags along the fourth from
		// its right end to its left end. The painted digits then end F F 0 0 8 0: one channel
		// full, one empty, and the third still 0x80.
		p.pointerPressed(rects[8] + rects[10], rects[9] + 1);
		p.pointerReleased(0, 0);
		p.pointerPressed(rects[12] + rects[14], rects[13] + 1);
		p.pointerDragged(rects[12], rects[13] + 1);
		text.setLength(0);
		p.paint(rec);
		assertTrue(text.toString(), text.toString().endsWith("F|F|0|0|8|0|"));
	}

	@Test
	public void keyTesterShowsTheKeyAndLeaves() throws Exception {
		ColorUi ui = menu(5);
		App.waitFor(() -> App.current() instanceof MediaCanvas);
		MediaCanvas t = (MediaCanvas) App.current();
		int up = t.getKeyCode(Canvas.UP);
		t.keyPressed(up);
		text.setLength(0);
		t.paint(rec);
		// The tester lists the code, the label from keyName, the game action and the event kind.
		assertTrue(text.toString(), text.toString().contains("Keycode: " + up + "|Label: " + ui.keyName(up) + "|Action: 1|Event: pressed|"));
		t.keyPressed(Canvas.KEY_NUM0);
		App.waitShown(ui);
		Util.show(t);
		App.waitShown(t);
		// Two quick pointer presses leave the tester, just as 0 does.
		t.pointerPressed(1, 1);
		t.pointerPressed(1, 1);
		App.waitShown(ui);
	}
}
