/*
 * Tests the offline page cache: storing, lookup by exact item or by origin, the recent list,
 * eviction, deletion and rebuilding the index. page() and bank() build minimal pages whose first
 * data byte is the URL's length, so a read can be matched to its page. open() points Util.cacheDir
 * at a folder of its own per test, optionally empties it, and waits until the new cache is idle.
 * read() decodes one stored page and always releases the connection. Statics changed by a test are
 * restored in reset().
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class OfflineCacheTest {

	static Navigator page(String url, int size) {
		Navigator n = new Navigator();
		n.url = url;
		n.data = new byte[size];
		n.data[0] = (byte) url.length();
		return n;
	}

	static ImageBank bank(String url, String item, int size) {
		ImageBank b = new ImageBank(page(url, size));
		b.drawItem = item;
		return b;
	}

	static byte[] read(OfflineCache c, String item, String origin) throws Exception {
		Object[] r = c.load(item, origin, true);
		try {
			DataInputStream in = (DataInputStream) r[0];
			// The length prefix is three bytes, a high byte then a short: 70000 = 0x011170 is
			// stored as 1 and 0x1170.
			byte[] d = new byte[in.readUnsignedByte() << 16 | in.readUnsignedShort()];
			in.readFully(d);
			return d;
		} finally {
			// Released in finally so a failed read does not keep the connection held.
			c.releaseConnection();
		}
	}

	static File dir;

	static OfflineCache open(String name, boolean clean) {
		App.start();
		Util.cacheDir = "c/t_hB/" + name + "/";
		dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + Util.cacheDir);
		File[] old = dir.listFiles();
		for (int i = 0; clean && old != null && i < old.length; i++) old[i].delete();
		return idle(new OfflineCache(0));
	}

	static OfflineCache idle(final OfflineCache c) {
		App.waitFor(new App.Condition() {
			public boolean holds() {
				// Idle means state 0 and mode -1; the constructor and deleteSelected work in the
				// background until then.
				return c.state == 0 && c.mode == -1;
			}
		});
		return c;
	}

	static String names(OfflineCache c) {
		String s = "";
		for (int i = 0; i < c.entries.size(); i++) s += ((Object[]) c.entries.elementAt(i))[0] + " ";
		return s;
	}

	@Before
	public void reset() {
		// Defaults restored before every test, since other tests set these statics.
		Util.cacheDir = "c/browser/cache/";
		Util.cacheLimit = 512;
		Util.maxRecent = 10;
	}

	@Test
	public void storesTwoPagesAndLoadsThemByItemAndByOrigin() throws Exception {
		App.start();
		OfflineCache c = Browser.instance.offlineCache;
		// The timestamp makes the URL unique, because this test uses the shared default cache
		// folder.
		String a = "http://127.0.0.1:1/hB" + System.currentTimeMillis();
		assertTrue(c.store(new ImageBank(page(a, 300))));
		assertTrue(c.store(bank("http://hB.test/x", null, 70000)));
		assertEquals(300, read(c, a, null).length);
		byte[] d = read(c, null, "http://hB.test");
		assertEquals(70000, d.length);
		assertEquals(16, d[0]);
	}

	@Test
	public void findsExactItemElseSameOriginWithEmptyItem() throws Exception {
		OfflineCache c = open("find", true);
		c.store(bank("http://a.test/p", "http://a.test/p", 3));
		c.store(bank("http://a.test/", null, 1));
		c.store(bank("http://b.test/", null, 2));
		assertEquals(2, read(c, null, "http://b.test").length);
		assertEquals(1, read(c, "http://a.test/q", "http://a.test").length);
		assertEquals(3, read(c, "http://a.test/p", "http://a.test").length);
		assertNull(c.load("http://c.test/", "http://c.test", true));
		// Entry files are numbered in the order they were stored.
		assertEquals("opm0000.omc opm0001.omc opm0002.omc ", names(c));
	}

	@Test
	public void recentListKeepsTheLastMaxRecentNames() throws Exception {
		OfflineCache c = open("recent", true);
		Util.maxRecent = 2;
		for (int i = 0; i < 3; i++) c.store(bank("http://r.test/" + i, "r" + i, 5));
		// With maxRecent 2, only the last two stored pages are in the recent list (element 1 of
		// load's result); r0 has dropped out.
		assertNull(c.load("r0", null, false)[1]);
		assertEquals("opm0001.omc", ((Object[]) c.load("r1", null, false)[1])[0]);
		assertNotNull(c.load("r2", null, false)[1]);
	}

	@Test
	public void evictsOldestUntilUnderTheLimit() throws Exception {
		OfflineCache c = open("evict", true);
		// A limit of 7 against three 3000-byte pages: the third store evicts the oldest,
		// opm0000.omc, and deletes its file.
		Util.cacheLimit = 7;
		for (int i = 0; i < 3; i++) {
			assertTrue(c.store(bank("http://e.test/" + i, "e" + i, 3000)));
			App.pause(5);
		}
		assertEquals("opm0001.omc opm0002.omc ", names(c));
		assertFalse(new File(dir, "opm0000.omc").exists());
	}

	@Test
	public void deletesSelectedAndCompacts() throws Exception {
		OfflineCache c = open("delete", true);
		for (int i = 0; i < 4; i++) c.store(bank("http://d.test/" + i, "d" + i, 5));
		c.toggleSelected(0);
		c.toggleSelected(2);
		c.deleteSelected();
		idle(c);
		assertEquals("opm0001.omc opm0003.omc ", names(c));
		assertTrue(c.selected.isEmpty());
		assertFalse(c.hasSelection);
		assertFalse(new File(dir, "opm0002.omc").exists());
		// Opening the folder again without cleaning reads the same two entries back from disk.
		assertEquals("opm0001.omc opm0003.omc ", names(open("delete", false)));
	}

	@Test
	public void aFailedDeleteKeepsItsRowAndTheNextSelectedGoes() throws Exception {
		OfflineCache c = open("delfail", true);
		for (int i = 0; i < 3; i++) c.store(bank("http://f.test/" + i, "f" + i, 5));
		c.toggleSelected(0);
		c.toggleSelected(1);
		// a non-empty folder in place of the first entry's file cannot be deleted
		File stuck = new File(dir, "opm0000.omc");
		// The file is replaced by a folder holding a file, so deleting that path fails.
		assertTrue(stuck.delete() && new File(stuck, "x").mkdirs());
		try {
			c.deleteSelected();
			idle(c);
			assertEquals("opm0000.omc opm0002.omc ", names(c));
			assertFalse(new File(dir, "opm0001.omc").exists());
			// The failed entry stays selected, so hasSelection remains true.
			assertTrue(c.hasSelection);
		} finally {
			new File(stuck, "x").delete();
		}
	}

	@Test
	public void rebuildsTheIndexFromEntryFiles() throws Exception {
		OfflineCache c = open("rebuild", true);
		c.store(bank("http://i.test/p", "http://i.test/p", 2));
		c.store(bank("http://i.test/", null, 1));
		// With the index file gone, the next open must rebuild it from the entry files and write
		// it again.
		assertTrue(new File(dir, "dcache4.url").delete());
		c = open("rebuild", false);
		assertEquals(2, c.entries.size());
		assertTrue(new File(dir, "dcache4.url").exists());
		assertEquals(2, read(c, "http://i.test/p", null).length);
		assertEquals(1, read(c, null, "http://i.test").length);
	}
}
