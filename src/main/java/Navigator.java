/*
 * A screen's page: fetches an address through the Generic Connection Framework and shows the text
 * it got (pages are not rendered), with its title, scroll position and the line the cursor rests
 * on. For the storage slot it stands for, it steps to the neighbouring picture or track of the
 * folder open in the file manager.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

public final class Navigator {

	public String url;
	public String title;
	public String contentType = "";
	public byte[] data;
	/** The text, wrapped to the screen width. */
	public Vector lines = new Vector();
	public boolean loaded;
	public boolean ready;
	public int contentHeight;
	public int scrollY;
	/** The line the cursor rests on. */
	public int cursorLine;

	/** Fetches url and shows it; a failure shows its reason. */
	public final void openResource(String url) {
		this.url = url;
		loaded = false;
		ready = false;
		Connection c = null;
		InputStream in = null;
		try {
			c = Connector.open(url, Connector.READ);
			String type = c instanceof ContentConnection ? ((ContentConnection) c).getType() : null;
			in = ((InputConnection) c).openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			setContent(url, out.toByteArray(), type);
		} catch (Exception e) {
			setContent(url, e.toString().getBytes(), "text/plain");
		} finally {
			Util.close(in);
			Util.close(c);
		}
	}

	/** Shows data as the page at url; its <title> becomes the title. */
	public final void setContent(String url, byte[] data, String type) {
		this.url = url;
		this.data = data;
		contentType = Util.nonNull(type);
		char[] chars = new char[data.length];
		String text = new String(chars, 0, Util.decodeUtf8(data, 0, data.length, chars) & 0xFFFF);
		int start = text.toLowerCase().indexOf("<title>");
		int end = text.toLowerCase().indexOf("</title>");
		if (start >= 0 && end > start) {
			title = text.substring(start + 7, end).trim();
		} else if (title == null) {
			title = url;
		}
		Vector wrapped = new Vector();
		String[] parts = Util.splitPath(text, 0, '\n');
		int width = ColorUi.screenWidth - 4;
		for (int i = 0; i < parts.length; i++) {
			String line = Util.endsWithChar(parts[i], '\r') ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
			do {
				String cut = Util.truncateToWidth(line, width, false);
				if (cut.length() == 0 && line.length() > 0) cut = line.substring(0, 1);
				wrapped.addElement(cut);
				line = line.substring(cut.length());
			} while (line.length() > 0);
		}
		lines = wrapped;
		contentHeight = lines.size() * Util.fontHeight(0);
		scrollY = 0;
		cursorLine = 0;
		loaded = true;
		ready = true;
		Browser.instance.repaint();
	}

	public final void scrollTo(int x, int y) {
		scrollY = Util.maxInt(0, Util.minInt(y, contentHeight));
		Browser.instance.repaint();
	}

	/** 73 for a picture, 84 for text. */
	public final int mediaType() {
		return contentType.startsWith("image/") ? 73 : 84;
	}

	public final void previousImage() {
		MediaIo.step(-1, false);
	}

	public final void nextImage() {
		MediaIo.step(1, false);
	}

	public final void previousTrack() {
		MediaIo.step(-1, true);
	}

	public final void nextTrack() {
		MediaIo.step(1, true);
	}
}
