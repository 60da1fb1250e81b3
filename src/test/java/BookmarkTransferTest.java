/*
 * Exercises BookmarkTransfer against real files in the emulator's file system under DIR: export
 * and re-import, parsing a hand-written bookmark page, merging into the open folder, and exporting
 * a selection. Each test builds the bookmark list with rows and r, runs a task through run,
 * importFile or choose, and then inspects Util.bookmarkList, Util.speedDialList,
 * Util.defaultTargets or the written file. Transfers run in the background, so every helper that
 * starts one waits until BookmarkTransfer.isBusy() is false before the test reads any result.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class BookmarkTransferTest {
	/**
	 * F is the URL that folder rows (type 12) carry, read from Util.getString(903). The asserts
	 * compare folder rows against it.
	 */
	static final String DIR = "c/t_hA/", F = Util.getString(903);

	/**
	 * Starts the app once, makes sure DIR and DIR/sub/ exist, and returns a MediaIo on the first
	 * file system with DIR open.
	 */
	static MediaIo session() throws Exception {
		App.start();
		mkdir(DIR);
		mkdir(DIR + "sub/");
		MediaIo io = new MediaIo(Util.fileSystems[0]);
		io.open(DIR);
		return io;
	}

	static FileConnection file(String name) throws Exception {
		return (FileConnection) Connector.open("file:///" + DIR + name);
	}

	static void mkdir(String dir) throws Exception {
		FileConnection c = (FileConnection) Connector.open("file:///" + dir);
		if (!c.exists()) c.mkdir();
		c.close();
	}

	/**
	 * Truncating to 0 before writing keeps any bytes from a longer earlier version from trailing
	 * the new content.
	 */
	static void write(String name, byte[] data) throws Exception {
		FileConnection c = file(name);
		if (!c.exists()) c.create();
		c.truncate(0);
		OutputStream out = c.openOutputStream();
		out.write(data);
		out.close();
		c.close();
	}

	static String read(String name) throws Exception {
		FileConnection c = file(name);
		String s = new String(Util.fileSystems[0].readAll(c), "UTF-8");
		c.close();
		return s;
	}

	/**
	 * Sets Util.lastTransfer before starting the task, then blocks until the transfer is no longer
	 * busy, so results can be read right away.
	 */
	static void run(BookmarkTransfer t, int task) {
		Util.lastTransfer = t;
		t.startTask(task);
		waitDone();
	}

	static void waitDone() {
		App.waitFor(() -> !BookmarkTransfer.isBusy());
	}

	static void importFile(MediaIo io, String name) {
		io.importFileName = name;
		Util.onUserActivity();
		run(new BookmarkTransfer(io), 28);
	}

	/** Gives command c on the file's row of the file manager, as the user does. */
	static void choose(MediaIo io, String name, Command c) {
		// Reopening DIR refreshes Util.currentList with the files now present. If no row text
		// equals name, the earlier selection stays and the command applies to it.
		io.open(DIR);
		List l = Util.currentList;
		for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(name)) l.setSelectedIndex(i, true);
		Util.onUserActivity();
		io.commandAction(c, l);
		waitDone();
	}

	/**
	 * noticeText is a non-public field of ColorUi, read by reflection from the running Browser
	 * instance. It holds the last notice a transfer left.
	 */
	static Object notice() throws Exception {
		java.lang.reflect.Field n = ColorUi.class.getDeclaredField("noticeText");
		n.setAccessible(true);
		return n.get(Browser.instance);
	}

	/**
	 * Replaces the bookmark list's entries with the given rows and opens the root path "/", so a
	 * test starts from a known list and folder.
	 */
	static Vector rows(Object[]... rows) {
		Vector v = new Vector();
		for (Object[] row : rows) v.addElement(row);
		Util.bookmarkList.setEntries(v);
		Util.bookmarkList.rememberPath("/", true, 0);
		return v;
	}

	/**
	 * Builds a 10-slot row: url, name, icon, type, then the ints 0, 97 and 0 in slots 4 to 6,
	 * nulls in slots 7 and 8, and the folder path in slot 9.
	 */
	static Object[] r(String url, String name, byte[] icon, int type, String path) {
		Integer z = new Integer(0);
		return new Object[] { url, name, icon, new Integer(type), z, new Integer(97), z, null, null, path };
	}

	@Test
	public void exportThenImportThroughTheFileManager() throws Exception {
		MediaIo io = session();
		Util.fileSystems[0].delete(DIR + "1.png");
		// These are the eight-byte PNG signature plus two more bytes, stored as row A's icon.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1 };
		Vector before = rows(r("http://a/", "A", png, 8, "/F/"), r("http://b/", "B", null, 8, "/"));
		FileTree.normalizeEntries(before);
		before = (Vector) before.clone();
		BookmarkTransfer t = new BookmarkTransfer(io);
		t.imageMode = 1;
		run(t, 27);
		assertArrayEquals(png, Util.fileSystems[0].readAll(file("1.png")));
		Util.bookmarkList.entries.removeAllElements();
		// io.fileName is the file the export just wrote. Importing it into the emptied list must
		// give back the same three rows in the same order.
		choose(io, io.fileName, ColorUi.commands[9]);
		Vector after = Util.bookmarkList.entries;
		assertEquals(3, after.size());
		for (int i = 0; i < 3; i++) {
			Object[] a = (Object[]) before.elementAt(i), b = (Object[]) after.elementAt(i);
			for (int f = 0; f < 10; f++) {
				// Slots 2, 7 and 8 hold byte arrays, so they are compared by content. Slots 4 to 6
				// are compared as ints through getIntAt, and every other slot by equals.
				if (f == 2 || f > 6 && f < 9) assertArrayEquals((byte[]) a[f], (byte[]) b[f]);
				else if (f > 3 && f < 7) assertEquals(Util.getIntAt(a, f), Util.getIntAt(b, f));
				else assertEquals(a[f], b[f]);
			}
		}
	}

	static final String P = "<PARAM NAME=\"fav\" VALUE=\"";

	@Test
	public void parserReadsFoldersDataIconsAndShortRows() throws Exception {
		MediaIo io = session();
		write("i.png", new byte[] { 9, 9, 9, 9, 9 });
		String d = "<DATA NAME=\"dat";
		// The page holds a folder row, row A with a relative image path and four DATA values, a
		// row with an empty HREF, row B with a base64 data-URI icon, and two rows whose path has
		// no slash.
		write("p.htm", ("<DL><P>\n<DT><A HREF=\"op:bkmfolder\">F/</A>" + P + "4:/\">\n"
			+ "<DT><img src=\"sub/../i.png\" /><A HREF=\"http://a/\">A</A>" + P + "0:/F/\">" + d + "4\" VALUE=\"1\">"
			+ d + "5\" VALUE=\"83\">" + d + "6\" VALUE=\"2\">" + d + "7\" VALUE=\"000102030405060708090A0B0C0D0E0F\">\n"
			+ "<DT><A HREF=\"\"></A>" + P + "0:/F/\">\n"
			+ "<DT><img src=\"data:image/png;base64,AQID\" /><A HREF=\"http://b/\">B</A>" + P + "0:/\">\n"
			+ "<DT><A HREF=\"http://s/\">S</A>" + P + "0:\">\n"
			+ "<DT><A HREF=\"search:q\">Q</A>" + P + "0:\">\n</DL>").getBytes());
		rows();
		importFile(io, "p.htm");
		Vector v = Util.bookmarkList.entries;
		// Only the folder, A and B become bookmark rows. The empty-HREF row adds nothing, and the
		// two slash-less rows go to the speed-dial and default-target lists instead.
		assertEquals(3, v.size());
		Object[] f = (Object[]) v.elementAt(0), a = (Object[]) v.elementAt(1), b = (Object[]) v.elementAt(2);
		assertEquals(F + " F/ 12 /", f[0] + " " + f[1] + " " + f[3] + " " + f[9]);
		assertEquals("http://a/ A 8 1 83 2 /F/", a[0] + " " + a[1] + " " + a[3] + " " + a[4] + " " + a[5] + " " + a[6] + " " + a[9]);
		assertNull(a[2]);
		// The hex DATA value gives 16 bytes, and its last byte, 0F, is 15.
		assertEquals(15, ((byte[]) a[7])[15]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) b[2]);
		assertEquals("/", b[9]);
		// B had no DATA values, so its slot 5 keeps the value 97.
		assertEquals(97, Util.getIntAt(b, 5));
		Object[] s = (Object[]) Util.speedDialList.elementAt(0), q = (Object[]) Util.defaultTargets.elementAt(0);
		assertEquals("http://s/ 9", s[0] + " " + s.length);
		assertEquals("search:q 9", q[0] + " " + q.length);
		assertEquals(9, Util.speedDialList.size());
		assertEquals(1, Util.defaultTargets.size());
		write("e.htm", "<html>\n<body>no rows</body>\n</html>\n".getBytes());
		// A page with no rows and a missing file both leave the three entries unchanged. An empty
		// file, by contrast, sets the "Transfer failed" notice.
		importFile(io, "e.htm");
		importFile(io, "none.htm");
		assertEquals(3, v.size());
		write("z.htm", new byte[0]);
		importFile(io, "z.htm");
		assertEquals("Transfer failed: " + DIR, notice());
	}

	@Test
	public void mergeIntoTheOpenFolderSkipsDuplicates() throws Exception {
		MediaIo io = session();
		write("m.htm", ("<DT><A HREF=\"op:bkmfolder\">G/</A>" + P + "4:/\">\n<DT><A HREF=\"http://x/\">X</A>" + P
			+ "0:/G/\">\n<DT><A HREF=\"http://y/\">Y</A>" + P + "0:/\">\n").getBytes());
		Vector v = rows(r(F, "S/", null, 12, "/"));
		// Opening /S/ makes it the merge target, so the imported paths are placed beneath it: G's
		// child lands in /S/G/, and Y lands in /S/.
		Util.bookmarkList.rememberPath("/S/", false, 0);
		choose(io, "m.htm", MediaIo.mergeCommand);
		assertEquals(4, v.size());
		assertEquals("/S/G/", ((Object[]) v.elementAt(2))[9]);
		assertEquals("/S/", ((Object[]) v.elementAt(3))[9]);
		// Merging the same file again adds no rows, because duplicates are skipped. The notice
		// then holds two lines.
		choose(io, "m.htm", MediaIo.mergeCommand);
		assertEquals(4, v.size());
		assertEquals("@9320\n@9333", notice());
	}

	@Test
	public void selectionExportTakesTheFoldersContents() throws Exception {
		MediaIo io = session();
		// Row O sits at the root. Folder S holds I, which has an icon, and folder T, which holds
		// D. Only index 1, folder S, is selected.
		rows(r("http://o/", "O", null, 8, "/"), r(F, "S/", null, 12, "/"), r("http://i/", "I", new byte[] { 1, 2, 3 }, 8, "/S/"),
			r(F, "T/", null, 12, "/S/"), r("http://d/", "D", null, 8, "/S/T/"));
		Util.bookmarkList.selection.addElement(new Integer(1));
		Util.bookmarkList.hasSelection = true;
		io.fileName = "s.htm";
		BookmarkTransfer t = new BookmarkTransfer(io);
		t.imageMode = 2;
		run(t, 27);
		String s = read("s.htm");
		// Four DT rows are expected: S and everything below it, but not O. With imageMode 2, I's
		// icon is written inline as a base64 data URI, 12 by 12.
		assertEquals(4, s.split("<DT>").length - 1);
		assertTrue(s.indexOf("src=\"data:image/png;base64,AQID\" alt=\"\" width=\"12\" height=\"12\" /><A HREF=\"http://i/\">I</A>" + P + "0:/S/\">") > 0);
		assertTrue(s.indexOf("http://d/") > 0);
		assertTrue(s.indexOf("http://o/") < 0);
		// A finished selection export clears the list's selection.
		assertFalse(Util.bookmarkList.hasSelection);
	}
}
