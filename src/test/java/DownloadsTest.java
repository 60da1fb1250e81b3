/*
 * Exercises the download manager against a local HTTP server that fetch starts once, on first use.
 * The server answers every path with the same 70000-byte pattern, except "/none", which gets a
 * 404. The first request for t_hdcut.bin is broken off partway, so the retry path gets exercised.
 * The data, cuts and base fields are shared by all tests in the JVM. Each fetch reads the newest
 * entry of AppState.items as the download it just started.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DownloadsTest {

	/**
	 * 70000 bytes, so the broken answer, which stops at 30000, leaves more than half the file
	 * unsent.
	 */
	static byte[] data = new byte[70000];
	/**
	 * Post-increment means only the request seen while cuts is 0 is cut; every later request for
	 * the same path is served whole.
	 */
	static int cuts;
	/**
	 * Stays null until the server runs, so it also serves as the once-only start flag.
	 */
	static String base;

	static ListItem fetch(String name) throws Exception {
		if (base == null) {
			App.start();
			// i*7 as a byte repeats every 256 bytes and is not constant, so a shifted or dropped
			// block shows up in the array comparison.
			for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
			// Port 0 lets the OS choose a free port; the chosen port is read back when base is
			// built.
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/", x -> {
				String p = x.getRequestURI().getPath();
				boolean ok = !p.equals("/none"), cut = p.equals("/t_hdcut.bin") && cuts++ == 0;
				// With HttpServer, a length of 0 means a chunked body of unknown size and -1 means
				// no body; so "/none" sends a bare 404 and the cut answer promises no length.
				x.sendResponseHeaders(ok ? 200 : 404, ok && !cut ? data.length : cut ? 0 : -1);
				if (cut) { // the first answer for t_hdcut.bin breaks off after 30000 bytes
					x.getResponseBody().write(data, 0, 30000);
					x.getResponseBody().flush();
					// Throwing before close ends the exchange with the chunked body unfinished, so
					// the client's read fails after 30000 bytes.
					throw new java.io.IOException();
				}
				if (ok) x.getResponseBody().write(data);
				x.close();
			});
			s.start();
			base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		}
		Browser.instance.downloads.loadAndWait(base + name, "t");
		return (ListItem) AppState.items.lastElement();
	}

	static byte[] stored(ListItem it) throws Exception {
		// info holds the path relative to MicroEmulator's filesystem root under the user's home,
		// e.g. "c/t_hd.bin".
		return Files.readAllBytes(Paths.get(System.getProperty("user.home"), ".microemulator/filesystem", it.info));
	}

	@Test
	public void loadAndWaitStoresTheFileOrFails() throws Exception {
		ListItem it = fetch("t_hd.bin");
		assertEquals("c/t_hd.bin", it.info);
		// A finished download is expected to show status 2 with progress equal to total; a refused
		// one shows status 1 with the HTTP code in info.
		assertEquals(2, it.status);
		assertEquals(data.length, it.total);
		assertEquals(data.length, it.progress);
		assertArrayEquals(data, stored(it));
		it = fetch("none");
		assertEquals(1, it.status);
		assertEquals("HTTP 404", it.info);
	}

	@Test
	public void anIoErrorWaitsTheCountdownAndStartsAgain() throws Exception {
		// With countdownMax 1, the retry after the broken read is expected to wait at least 1000
		// ms before the download starts again.
		Util.countdownMax = 1;
		long t0 = System.currentTimeMillis();
		ListItem it = fetch("t_hdcut.bin");
		assertTrue(System.currentTimeMillis() - t0 >= 1000);
		assertEquals(it.info, 2, it.status);
		assertEquals(data.length, it.progress);
		assertArrayEquals(data, stored(it));
	}

	@Test
	public void panelRules() throws Exception {
		App.start();
		Util s = new Util(new Navigator());
		s.navigator.loaded = s.navigator.ready = true;
		ListPanel p = new ListPanel(s);
		Browser.instance.util = s;
		AppState.items = new Vector();
		for (int i = 0; i < 20; i++) AppState.items.addElement(new ListItem("t", "http://h/" + i));
		s.navigator.contentHeight = 20 * ListPanel.rowHeight();
		Image img = Image.createImage(ColorUi.screenWidth, ColorUi.screenHeight);
		// a panel with no screen yet draws nothing
		new ListPanel(null).paint(img.getGraphics(), 999);
		// Expected top of row 1's name line, relative to screen.top; e.g. a font height of 16
		// gives 16 + 13 + 8 = 37.
		int fh = Util.fontHeight(0), y1 = fh + 13 + (fh >> 1);
		p.selectedIndex = 99;
		p.paint(img.getGraphics(), 999);
		// Painting clamps an index past the end to the last of the 20 items.
		assertEquals(19, p.selectedIndex);
		// rects are relative to screen.top; row 1's name line is hit, its bar line and the right edge miss
		assertEquals(1, p.hitTest(10, y1 + 1));
		assertEquals(1, p.selectedIndex);
		// A point below the name line, on row 1's bar line, misses. So does a point at the right
		// edge, and that miss clears the selection to -1, which the next paint turns back into 0.
		assertEquals(-1, p.hitTest(10, y1 + fh + 2));
		assertEquals(-1, p.hitTest(s.right, y1 + 1));
		assertEquals(-1, p.selectedIndex);
		p.paint(img.getGraphics(), 999);
		assertEquals(0, p.selectedIndex);
		// listHeight ends where the summary frame is painted
		p.updateLimit();
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 5, s.top + s.listHeight, 1, 1);
		// The alpha byte is masked off, because getRGB returns ARGB and the palette holds RGB.
		assertEquals(Util.palette[26], px[0] & 0xFFFFFF);
		// selecting down scrolls, selecting back up shows the first rows again
		p.selectedIndex = 10;
		p.ensureSelectedVisible();
		p.paint(img.getGraphics(), 999);
		assertTrue(p.isSelectionVisible());
		p.selectedIndex = 1;
		p.ensureSelectedVisible();
		p.paint(img.getGraphics(), 999);
		assertTrue(p.isSelectionVisible());
		AppState.items = new Vector();
		p.paint(img.getGraphics(), 999);
		// With no items, paint leaves no valid row, so the selection becomes -1.
		assertEquals(-1, p.selectedIndex);
		// the refresh timer starts once and stops
		Field f = ListPanel.class.getDeclaredField("refreshTask");
		f.setAccessible(true);
		p.startRefresh();
		Container t = (Container) f.get(p);
		p.startRefresh();
		assertSame(t, f.get(p));
		p.stopRefresh();
		assertNull(f.get(p));
		// After stopRefresh, cancel returns false and startTime is -1, so the task was already
		// stopped.
		assertFalse(t.cancel());
		assertEquals(-1, t.startTime);
	}
}
