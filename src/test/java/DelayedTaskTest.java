import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class DelayedTaskTest {

	/** A page of four lines on the main canvas, hints staying hintDelay ms. */
	static ColorUi page(long hintDelay) {
		App.start();
		Util.hintDelay = hintDelay;
		Browser.instance.navigator.setContent("x", "a\nb\nc\nd".getBytes(), "text/plain");
		return Browser.instance;
	}

	/** Presses the key of a game action and waits for the hint. */
	static void press(final ColorUi ui, int action) {
		ui.keyPressed(ui.getKeyCode(action));
		App.waitFor(() -> ui.highlighted);
	}

	@Test
	public void downOnAPageShowsTheHintThenClearsIt() {
		final ColorUi ui = page(300);
		press(ui, Canvas.DOWN);
		assertEquals(1, ui.lastTargetId);
		App.waitFor(() -> !ui.highlighted && !ui.armed);
	}

	@Test
	public void aLineHintedAgainKeepsItsHintTheFullDelay() {
		final ColorUi ui = page(1500);
		press(ui, Canvas.DOWN);
		press(ui, Canvas.DOWN);
		press(ui, Canvas.UP);
		long shown = System.currentTimeMillis();
		App.pause(1200);
		assertTrue(ui.highlighted);
		App.waitFor(() -> !ui.highlighted);
		assertTrue(System.currentTimeMillis() - shown >= 1400);
	}

	@Test
	public void branches() {
		App.start();
		ColorUi ui = Browser.instance;
		// 35 after the cursor moved on: no hint, lastTargetId reset
		ui.lastTargetId = 2;
		ui.appState.navigator.cursorLine = 1;
		DelayedTask t = ui.delayedTask = new DelayedTask(ui, 35, 2);
		t.run();
		assertFalse(ui.highlighted);
		assertEquals(-1, ui.lastTargetId);
		assertNull(ui.delayedTask);
		// 36 for another line leaves the hint
		ui.highlighted = true;
		new DelayedTask(ui, 36, 2).run();
		assertTrue(ui.highlighted);
		// 37 with a tap sequence ends it
		MediaCanvas m = new MediaCanvas();
		m.tapCount = 1;
		ui.rotation = 90;
		t = ui.delayedTask = new DelayedTask(ui, 37, 0);
		t.state = m;
		t.run();
		assertEquals(0, m.tapCount);
		assertNull(t.state);
		assertEquals(0, ui.rotation);
		assertNull(ui.delayedTask);
		// 37 steps the rotation; at the end it shows the requested dialog
		t = new DelayedTask(ui, 37, 0);
		t.run();
		assertEquals(45, ui.rotation);
		ui.rotation = 360;
		ui.dialogRequested = true;
		t.run();
		assertEquals("@53337", ui.popup);
		assertTrue(ui.dialogShown);
		assertEquals(0, ui.rotation);
	}
}
