/*
 * Tests FileTree, the bookmark list's row store: adding, moving and deleting rows through the
 * browser's list commands, and calling its paste, delete, normalize, path, sync-status and
 * clipboard methods directly. Rows use the 10-slot layout built by r, with the status in slot 5
 * and the folder path in slot 9. Each test resets Util.bookmarkList through list. cmd and add
 * drive the UI by selecting a row on Util.currentList and sending a ColorUi command to the running
 * Browser, then read back the list the command leaves showing.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class BookmarksTest {
	static final String F = Util.getString(903);

	static Object[] r(String url, String name, int type, int st, String path) {
		Integer z = new Integer(0);
		return new Object[] { url, name, null, new Integer(type), z, new Integer(st), z, null, null, path };
	}

	/**
	 * Starts the app, installs the rows as the bookmark list's entries, clears any selection and
	 * opens the root, so earlier tests leave no state behind.
	 */
	static FileTree list(Object[]... rows) {
		App.start();
		Vector v = new Vector();
		for (Object[] row : rows) v.addElement(row);
		Util.bookmarkList.setEntries(v);
		Util.bookmarkList.clearSelection(true);
		Util.bookmarkList.rememberPath("/", true, 0);
		return Util.bookmarkList;
	}

	/**
	 * A negative i leaves the current selection as it is. The returned list is the one shown after
	 * the command, which may differ from the list it was given.
	 */
	static List cmd(int c, int i) {
		List l = Util.currentList;
		if (i >= 0) l.setSelectedIndex(i, true);
		Browser.instance.commandAction(ColorUi.commands[c], l);
		return Util.currentList;
	}

	static void add(String name) {
		// EXTRA_COMMAND opens an EditForm. The name typed there is confirmed with command 7. A
		// name ending in "/" yields a folder row whose URL is F.
		cmd(ColorUi.EXTRA_COMMAND, -1);
		App.waitFor(() -> App.current() instanceof EditForm);
		EditForm f = (EditForm) App.current();
		f.setString(name);
		Browser.instance.commandAction(ColorUi.commands[7], f);
	}

	static String names(List l) {
		String s = "";
		for (int i = 0; i < l.size(); i++) s += l.getString(i) + ",";
		return s;
	}

	@Test
	public void addMoveDeleteThroughTheListAndReadBack() {
		list();
		Browser.instance.navigator.url = "http://p/";
		Browser.instance.commandAction(ColorUi.commands[0], Browser.instance);
		cmd(9, 0);
		add("A"); add("B"); add("C"); add("F/");
		assertEquals("A,B,C,F/,", names(Util.currentList));
		Vector v = new Vector();
		// readVector(1, v) reads the stored rows back, which shows the four additions were saved.
		assertTrue(Util.readVector(1, v));
		assertEquals(4, v.size());
		cmd(29, 0);
		cmd(9, 3);
		List l = cmd(29, 0);
		assertEquals("F", l.getTitle());
		assertEquals("..,A,", names(l));
		cmd(9, 0);
		l = cmd(26, 0);
		assertEquals("C,F/,", names(l));
		assertTrue(Util.readVector(1, v));
		String s = "";
		for (int i = 0; i < v.size(); i++) {
			Object[] row = (Object[]) v.elementAt(i);
			s += row[1] + " " + row[9] + " " + row[0] + ",";
		}
		assertEquals("C / http://p/,F/ / " + F + ",A /F/ http://p/,", s);
	}

	@Test
	public void pasteMovesAFolderWithItsRows() {
		Object[] x = r("u", "x", 8, 97, "/F/G/"), f = r(F, "F/", 12, 83, "/"), y = r("u", "y", 8, 97, "/F/"), g = r(F, "G/", 12, 97, "/F/"), ff = r("u", "z", 8, 97, "/FF/");
		FileTree t = list(x, f, y, g, ff, r(F, "T/", 12, 97, "/"), r(F, "FF/", 12, 97, "/"));
		// The cursor is on folder f, and /T/ is the target. Pasting moves f to index 0 and
		// rewrites every path under /F/ to /T/F/. Row ff in /FF/ keeps its path, since /FF/ does
		// not begin with /F/.
		t.markCursor(1, 0);
		t.rememberPath("/T/", false, 0);
		t.pasteSelection(-1, 0);
		assertSame(f, t.getRow(0));
		assertEquals("/T/ /T/F/ /T/F/ /T/F/G/ /FF/", f[9] + " " + y[9] + " " + g[9] + " " + x[9] + " " + ff[9]);
		// The moved folder's status changes from 83 to 77 and its slot 6 becomes 2. Its child y
		// keeps status 97.
		assertEquals(77, Util.getIntAt(f, 5));
		assertEquals(2, Util.getIntAt(f, 6));
		assertEquals(97, Util.getIntAt(y, 5));
		assertNull(t.anchorPath);
	}

	@Test
	public void pasteMovesEverySelectedRowThoughEarlierMovesShiftTheRest() {
		Object[] a = r("u", "a", 8, 97, "/"), b = r("u", "b", 8, 97, "/"), c = r("u", "c", 8, 97, "/"), d = r("u", "d", 8, 97, "/");
		FileTree t = list(a, b, c, d, r(F, "T/", 12, 97, "/"));
		t.selection.addElement(new Integer(0));
		t.selection.addElement(new Integer(2));
		t.hasSelection = true;
		t.markCursor(0, 0);
		t.rememberPath("/T/", false, 0);
		// Rows 0 and 2 are selected. Moving a shifts c down one index, yet c must still move to
		// /T/ and end up last, at index 4. Rows b and d stay at the root.
		t.pasteSelection(t.getEntryCount(), 0);
		assertEquals("/T/ / /T/ /", a[9] + " " + b[9] + " " + c[9] + " " + d[9]);
		assertSame(c, t.getRow(4));
	}

	@Test
	public void deleteKeepsSyncedRowsOnlyInTheBookmarkList() {
		Object[] d = r(F, "D/", 12, 83, "/"), c = r("u", "c", 8, 83, "/D/");
		FileTree t = list(r("u", "a", 8, 83, "/"), d, c, r("u", "d", 8, 97, "/D/"), r("u", "e", 8, 97, "/E/"));
		t.deleteSelected(1, 0, false);
		assertEquals(4, t.getEntryCount());
		assertEquals(82, Util.getIntAt(d, 5));
		assertEquals(82, Util.getIntAt(c, 5));
		assertEquals("", c[1]);
		t.deleteSelected(0, 0, true);
		assertEquals(3, t.getEntryCount());
		// A FileTree other than Util.bookmarkList removes a status-83 row outright when its flag
		// is false.
		FileTree other = new FileTree(2, 2);
		other.setEntries(new Vector());
		other.addEntry(r("u", "a", 8, 83, "/"));
		other.deleteSelected(0, 0, false);
		assertTrue(other.isEmpty());
	}

	@Test
	public void addedFolderNamesAreMadeUnique() {
		FileTree t = list();
		Browser.instance.openList(1);
		add("F/");
		t.addEntry(r("u", "in", 8, 97, "/F/"));
		add("F/");
		add("F/");
		String s = "";
		for (int i = 0; i < t.getEntryCount(); i++) s += t.getRow(i)[1] + " " + t.getRow(i)[9] + ",";
		// Adding F/ three times yields F[1]/, F[2]/ and F/. The child row's path reads /F[1]/,
		// matching the folder listed first.
		assertEquals("F[1]/ /,in /F[1]/,F[2]/ /,F/ /,", s);
	}

	@Test
	public void normalizeCreatesMissingFolders() {
		Object[] w = r("u", "w", 8, 97, "");
		FileTree t = list(r("u", "x", 8, 97, "/G/H/"), r("u", "z", 8, 82, "/K/"), w);
		// The rows in /G/H/ get new folder rows for G/ and H/, bringing the count from 3 to 5. No
		// folder is made for /K/, whose only row has status 82. An empty path becomes "/", and
		// slot 7 gets a 16-byte array.
		assertTrue(FileTree.normalizeEntries(t.entries));
		assertEquals(5, t.getEntryCount());
		assertTrue(FileTree.containsEntry(t.entries, "G/", "/"));
		assertTrue(FileTree.containsEntry(t.entries, "H/", "/G/"));
		assertEquals("/", w[9]);
		assertEquals(16, ((byte[]) w[7]).length);
	}

	@Test
	public void folderPathsAndTheirNames() {
		FileTree t = list();
		assertEquals("@1", t.getDisplayName(3));
		// At the root, popPathSegment returns "" and the display name is "@1". Each pop on a
		// deeper path returns the last segment with its slash, until the path is back to "/".
		assertEquals("", t.popPathSegment(3));
		t.rememberPath("/a/b/", false, 3);
		assertEquals("a/b", t.getDisplayName(3));
		assertEquals("b/", t.popPathSegment(3));
		assertEquals("a", t.getDisplayName(3));
		assertEquals("a/", t.popPathSegment(3));
		assertEquals("/", t.getPath(3));
	}

	@Test
	public void syncStatusAndSummary() {
		Object[] a = r("u", "a", 8, 65, "/"), b = r("u", "b", 8, 82, "/"), c = r("u", "c", 8, 84, "/");
		a[6] = new Integer(2);
		FileTree t = list(a, b, c, r("u", "d", 8, 77, "/"), r(F, "e/", 12, 97, "/"));
		assertTrue(t.getSummary().startsWith("@1\n@8061\n@8074\n@365"));
		assertTrue(t.getSummary().endsWith("waitsync: 1\nchangepos: 1\nneeddel: 1\nwassync: 0\nneedsync: 1\ndisbsync: 1"));
		// resetStatus sets status 65 to 97, moves slot 6's value 2 into slot 4 and zeroes slot 6.
		// Statuses 82 and 84 stay as they are.
		t.resetStatus();
		assertEquals(97, Util.getIntAt(a, 5));
		assertEquals(2, Util.getIntAt(a, 4));
		assertEquals(0, Util.getIntAt(a, 6));
		assertEquals(82, Util.getIntAt(b, 5));
		assertEquals(84, Util.getIntAt(c, 5));
		// markForSync removes one row, leaving 4, and changes status 84 to 83. The summary then
		// counts all four rows as wassync.
		t.markForSync();
		assertEquals(4, t.getEntryCount());
		assertEquals(83, Util.getIntAt(c, 5));
		assertTrue(t.getSummary().endsWith("wassync: 4\nneedsync: 0\ndisbsync: 0"));
	}

	@Test
	public void clipboardText() {
		Object[] a = r("3/http://x/", "N", 8, 97, "/");
		FileTree t = list(a, r(F, "F/", 12, 97, "/"));
		assertEquals("", t.buildClipboard(-1));
		// The "3/" prefix before the URL is removed, both in the clipboard text and in the row
		// itself. A folder row gives its name, a NUL and a space.
		assertEquals("N\0http://x/", t.buildClipboard(0));
		assertEquals("http://x/", a[0]);
		assertEquals("F/\0 ", t.buildClipboard(1));
		t.selection.addElement(new Integer(0));
		t.selection.addElement(new Integer(1));
		t.hasSelection = true;
		// With two rows selected, the text is the selection count, 2, followed by "@190" and a
		// NUL.
		assertEquals("2@190\0", t.buildClipboard(0));
	}
}
