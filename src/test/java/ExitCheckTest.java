/*
 * Covers quitting through the menu. exit() opens the menu with command 0, picks row 6, confirms
 * with command 9, and returns the BackgroundTask that carries out the exit. While bookmarks are
 * flagged as changed, a dialog appears. Answering it with command 5 keeps the same MIDlet running.
 * Once the changes are cleared, exit goes straight through, and MIDletBridge then reports a
 * different current MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting destroys the MIDlet (MicroEmulator then starts its launcher; the JVM goes on). */
public class ExitCheckTest {

	static BackgroundTask exit() throws Exception {
		ColorUi ui = Browser.instance;
		ui.commandAction(ColorUi.commands[0], ui);
		List menu = Util.currentList;
		menu.setSelectedIndex(6, true);
		ui.commandAction(ColorUi.commands[9], menu);
		return BackgroundTask.current;
	}

	@Test
	public void exitAsksWhenBookmarksChangedAndQuitsOtherwise() throws Exception {
		App.start();
		final ColorUi ui = Browser.instance;
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Util.bookmarkList.setFlagged(true);
		BackgroundTask t = exit();
		App.waitFor(() -> Util.dialogOpen && ui.popup != null);
		ui.commandAction(ColorUi.commands[5], ui);
		t.join(5000);
		assertFalse(t.isAlive());
		assertSame(ui, App.current());
		assertTrue(Util.bookmarkList.changed);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		Util.bookmarkList.clearChanged();
		t = exit();
		t.join(5000);
		assertFalse(t.isAlive());
		assertNull(ui.popup);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
