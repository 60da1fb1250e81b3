/*
 * Checks that starting the app shows the Browser canvas and sets up the bookmark list, offline
 * cache, storage, first file system and nine speed-dial entries.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BrowserStartTest {

	@Test
	public void startShowsTheMainCanvasWithItsParts() {
		App.start();
		App.waitShown(Browser.instance);
		assertNotNull(Util.bookmarkList);
		assertNotNull(Util.bookmarkList.entries);
		assertNotNull(Browser.instance.offlineCache);
		assertTrue(Util.storageEnabled);
		assertNotNull(Browser.instance.offlineCache.entries);
		assertTrue(Util.fileSystems[0].isAvailable());
		assertEquals(9, Util.speedDialList.size());
	}
}
