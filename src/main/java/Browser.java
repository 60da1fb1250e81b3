/*
 * The MIDlet: its start creates the settings, storage, lists, offline cache and main canvas, and
 * shows the canvas. Its static field holds the main canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Browser extends MIDlet {

	/** The main canvas. */
	public static ColorUi instance;

	protected final void startApp() {
		if (instance == null) {
			Util.display = Display.getDisplay(this);
			Util.loadSettings();
			Util.fileSystems = new FileSystem[] { new FileSystem() };
			Util.pageSlots = Util.fileSystems;
			Util.bookmarkList = new FileTree(1, 1);
			Vector rows = new Vector();
			Util.readVector(1, rows);
			Util.bookmarkList.setEntries(rows);
			FileTree.normalizeEntries(rows);
			if (!Util.readVector(2, Util.speedDialList)) {
				Util.resetSpeedDial();
			}
			Util.readVector(3, Util.defaultTargets);
			Util.speedDialTree = new FileTree(2, 2);
			Util.speedDialTree.setEntries(Util.speedDialList);
			instance = new ColorUi(this);
			Util.navigators = new Navigator[] { instance.navigator };
			instance.offlineCache = new OfflineCache(0);
			instance.showScreen(instance.util);
		} else {
			Util.show(instance);
		}
	}

	protected final void pauseApp() {
	}

	/** Saves the lists and the settings. */
	protected final void destroyApp(boolean unconditional) {
		if (Util.bookmarkList != null) {
			Util.flushVector(Util.bookmarkList.entries, true);
			Util.flushVector(Util.speedDialList, true);
			Util.saveSettings();
		}
	}
}
