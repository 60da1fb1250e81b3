/*
 * The main canvas: paints the screen in front (a page, or the downloads list), the progress box,
 * notices, errors and dialog prompts; holds the timer, the delayed task and the hint state; opens
 * the list screens of the main menu and answers their commands.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class ColorUi extends Canvas implements CommandListener, Runnable {

	/** Index of the "add" command in commands. */
	public static final int EXTRA_COMMAND = 30;
	/** 0 menu, 1 go to, 2 save page, 3 yes, 4 back, 5 no, 7 OK, 9 select, 26 delete, 29 move, 30 add. */
	public static final Command[] commands = new Command[31];
	public static int screenWidth;
	public static int screenHeight;
	public static int bottomBarHeight;
	public static int softBarHeight;
	public static int colorMode;
	public static int defaultColorMode;
	public static boolean touchSoftKeys;
	/** Title given to the next page opened. */
	public static String pageTitle;

	static {
		String[] labels = { "Menu", "Go to", "Save page", "Yes", "Back", "No", null, "OK" };
		int[] types = { Command.SCREEN, Command.SCREEN, Command.SCREEN, Command.OK, Command.BACK, Command.CANCEL, 0, Command.OK };
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) commands[i] = new Command(labels[i], types[i], i);
		}
		commands[9] = new Command("Select", Command.ITEM, 0);
		commands[26] = new Command("Delete", Command.ITEM, 3);
		commands[29] = new Command("Move", Command.ITEM, 2);
		commands[EXTRA_COMMAND] = new Command("Add", Command.SCREEN, 1);
	}

	private final Browser midlet;
	public final Timer timer = new Timer();
	public AppState appState = new AppState();
	/** The screen in front and its page. */
	public Util util;
	public Navigator navigator;
	public OfflineCache offlineCache;
	public DelayedTask delayedTask;
	public TimerTask pendingTask;
	public boolean armed;
	public boolean highlighted;
	public boolean locked;
	public boolean dialogRequested;
	public boolean dialogShown;
	public int lastTargetId = -1;
	public int rotation;
	/** The dialog text while a dialog is open. */
	public Object popup;
	public long idleTimer;
	public String progressTitle;
	public String progressMessage;
	/** Code of the list shown last: 1 bookmarks, 10 menu, 11 saved pages, 12 colours. */
	public int listCode;
	private int token;
	private String noticeTitle;
	private String noticeText;
	/** When the notice goes, 0 = at the next key. */
	private long noticeUntil;
	private final Util mainScreen;
	private final Util downloadsScreen;
	private final Util colorsScreen;
	public final ListPanel downloads;
	/** Bookmark list rows: list index to entries index, -1 for "..". */
	private int[] rows = new int[0];
	/** What the text box shown asks for: 1 bookmark name, 2 address to open, 3 address to download. */
	private int editKind;

	public ColorUi(Browser midlet) {
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();
		softBarHeight = Util.fontHeight(0) + 4;
		mainScreen = new Util(new Navigator());
		mainScreen.navigator.title = "Browser";
		downloadsScreen = new Util(new Navigator());
		downloadsScreen.navigator.title = "Downloads";
		downloadsScreen.navigator.loaded = downloadsScreen.navigator.ready = true;
		downloads = new ListPanel(downloadsScreen);
		colorsScreen = new Util(null);
		setCommandListener(this);
		util = mainScreen;
		navigator = mainScreen.navigator;
		appState.navigator = navigator;
	}

	// ---- screens ----

	public final void showScreen(Util screen) {
		util = screen;
		navigator = screen.navigator;
		appState.navigator = navigator;
		token++;
		if (screen == downloadsScreen) downloads.startRefresh();
		else downloads.stopRefresh();
		setScreenCommands();
		Util.show(this);
		repaint();
	}

	/** Shows a screen by id: 8200 is the bookmark list. */
	public final void showScreen(int id) {
		if (id == 8200) openList(1);
		else showScreen(mainScreen);
	}

	/** Shows the screen again after its settings changed. */
	public final void refreshScreen(Util screen) {
		if (screen == colorsScreen) openList(12);
		else repaint();
	}

	private void setScreenCommands() {
		for (int i = 0; i < commands.length; i++) {
			if (commands[i] != null) removeCommand(commands[i]);
		}
		if (popup != null) {
			addCommand(commands[3]);
			addCommand(commands[5]);
		} else if (util == downloadsScreen) {
			addCommand(commands[EXTRA_COMMAND]);
			addCommand(commands[4]);
		} else {
			addCommand(commands[0]);
			addCommand(commands[1]);
			addCommand(commands[2]);
		}
	}

	/** Leaves (false) or enters the view: leaving stops its timers and hint. */
	public final void updateView(boolean active, AppState state) {
		if (!active) {
			cancelDelayedTask();
			downloads.stopRefresh();
			highlighted = false;
		}
		repaint();
	}

	/** Builds and shows one of the list screens. */
	final void openList(int code) {
		Vector items = new Vector();
		String title = "";
		int selected = 0;
		if (code == 1) {
			FileTree tree = Util.bookmarkList;
			String path = tree.getPath(appState.depth);
			int[] map = new int[tree.getEntryCount() + 1];
			if (path.length() > 1) {
				map[items.size()] = -1;
				items.addElement("..");
			}
			for (int i = 0; i < tree.getEntryCount(); i++) {
				Object[] row = tree.getRow(i);
				if (row != null && path.equals(row[9]) && Util.getIntAt(row, 5) != 82) {
					map[items.size()] = i;
					items.addElement(row[1]);
				}
			}
			rows = map;
			title = tree.anchorPath != null ? Util.concat2("* ", tree.getDisplayName(appState.depth)) : tree.getDisplayName(appState.depth);
			selected = appState.item;
		} else if (code == 10) {
			String[] menu = { "Bookmarks", "Files", "Saved pages", "Downloads", "Colours", "Key test", "Exit" };
			for (int i = 0; i < menu.length; i++) {
				items.addElement(menu[i]);
			}
			title = "Menu";
		} else if (code == 11) {
			Vector e = offlineCache.entries;
			for (int i = 0; e != null && i < e.size(); i++) {
				String item = (String) ((Object[]) e.elementAt(i))[1];
				items.addElement(offlineCache.indexOfSelected(i) != -1 ? Util.concat2("* ", item) : item);
			}
			title = "Saved pages";
		} else if (code == 12) {
			for (int i = 0; i <= Util.customColors.length; i++) {
				int c = i < Util.customColors.length ? Util.customColors[i] : Util.extraColor;
				items.addElement(Util.concat2("#", Util.toHexColor(c)));
			}
			title = "Colours";
		}
		listCode = code;
		List list;
		if (code == 1 || code == 11) {
			list = OptionList.create(0, items, null, title, false, selected, true, true, this);
		} else {
			list = new OptionList(0, null, this);
			for (int i = 0; i < items.size(); i++) {
				list.append((String) items.elementAt(i), null);
			}
			Util.recycle(list);
		}
		list.setTitle(title);
		Util.show(list);
	}

	// ---- commands ----

	public final void commandAction(Command c, Displayable d) {
		if (d == this) {
			if (c == commands[0]) {
				openList(10);
			} else if (c == commands[1]) {
				edit(2, "Go to", navigator.url == null ? "http://" : navigator.url);
			} else if (c == commands[2]) {
				savePage();
			} else if (c == commands[3] || c == commands[5]) {
				popup = null;
				setScreenCommands();
				if (BackgroundTask.current != null) BackgroundTask.current.exitWhenDone = c == commands[3];
				Util.dialogOpen = false;
				repaint();
			} else if (c == commands[EXTRA_COMMAND]) {
				edit(3, "Download", "http://");
			} else if (c == commands[4]) {
				showScreen(mainScreen);
			}
		} else if (d instanceof EditForm) {
			String text = ((EditForm) d).getString();
			if (c != commands[7]) {
				if (editKind == 1) openList(1);
				else showScreen(util);
			} else if (editKind == 1) {
				addBookmark(text);
			} else if (editKind == 2) {
				pageTitle = text;
				new BackgroundTask(mainScreen, text).start();
			} else {
				final String url = text;
				showScreen(downloadsScreen);
				Util.startThread(new Runnable() {
					public void run() {
						downloads.loadAndWait(url, url);
					}
				});
			}
		} else {
			int i = ((List) d).getSelectedIndex();
			if (listCode == 1) {
				bookmarkCommand(c, i);
			} else if (c == commands[4]) {
				showScreen(util);
			} else if (listCode == 10) {
				menu(i);
			} else if (listCode == 11) {
				savedPageCommand(c, i);
			} else if (listCode == 12 && i >= 0) {
				int color = i < Util.customColors.length ? Util.customColors[i] : Util.extraColor;
				MediaCanvas picker = new MediaCanvas(color, Util.concat2("#", Util.toHexColor(color)), null, colorsScreen);
				picker.hexIndex = i;
				Util.show(picker);
			}
		}
	}

	private void menu(int i) {
		switch (i) {
			case 0: openList(1); break;
			case 1: new MediaIo(Util.fileSystems[appState.fileSystemIndex]).open(""); break;
			case 2: openList(11); break;
			case 3: showScreen(downloadsScreen); break;
			case 4: openList(12); break;
			case 5: Util.show(new MediaCanvas()); break;
			case 6: new BackgroundTask(mainScreen).start(); break;
			default: showScreen(util); break;
		}
	}

	private void bookmarkCommand(Command c, int i) {
		FileTree tree = Util.bookmarkList;
		int row = i >= 0 && i < rows.length ? rows[i] : -1;
		appState.item = i;
		if (c == commands[4] || (c == commands[9] && row == -1)) {
			if (tree.getPath(appState.depth).length() <= 1) {
				showScreen(util);
				return;
			}
			tree.popPathSegment(appState.depth);
			appState.item = 0;
		} else if (c == commands[9]) {
			if (!tree.saveEntryPath(row, appState.depth)) {
				pageTitle = (String) tree.getRow(row)[1];
				new BackgroundTask(mainScreen, (String) tree.getRow(row)[0]).start();
				return;
			}
			appState.item = 0;
		} else if (c == commands[29]) {
			if (tree.anchorPath == null) tree.markCursor(row, appState.depth);
			else tree.pasteSelection(tree.getEntryCount(), appState.depth);
		} else if (c == commands[26]) {
			if (row != -1) tree.deleteSelected(row, appState.depth, false);
		} else if (c == commands[EXTRA_COMMAND]) {
			edit(1, "Name", navigator.title);
			return;
		}
		if (tree.changed) Util.flushVector(tree.entries, false);
		openList(1);
	}

	/** Adds the page shown as a bookmark in the open folder, or a folder when the name ends in "/" (a folder of that name moves aside to a unique name). */
	private void addBookmark(String name) {
		FileTree tree = Util.bookmarkList;
		String path = tree.getPath(appState.depth);
		boolean folder = Util.endsWithChar(name, '/');
		if (folder) tree.makeUniqueName(name, path);
		Integer zero = new Integer(0);
		tree.addEntry(new Object[] { folder ? Util.getString(903) : Util.nonNull(navigator.url),
			name, null, new Integer(folder ? 12 : 8),
			zero, new Integer(97), zero, null, null, path });
		FileTree.normalizeEntries(tree.entries);
		Util.flushVector(tree.entries, false);
		openList(1);
	}

	private void savedPageCommand(Command c, int i) {
		if (c == commands[9] && i >= 0) {
			Object[] entry = (Object[]) offlineCache.entries.elementAt(i);
			Object[] found = offlineCache.load((String) entry[1], (String) entry[2], true);
			try {
				DataInputStream in = (DataInputStream) found[0];
				byte[] data = new byte[in.readUnsignedByte() << 16 | in.readUnsignedShort()];
				in.readFully(data);
				navigator.setContent((String) entry[1], data, "");
			} catch (Exception e) {
				showError(e.toString());
			} finally {
				offlineCache.releaseConnection();
			}
			showScreen(mainScreen);
		} else if (c == commands[29] && i >= 0) {
			offlineCache.toggleSelected(i);
			openList(11);
		} else if (c == commands[26] && i >= 0) {
			if (!offlineCache.hasSelection) offlineCache.toggleSelected(i);
			offlineCache.deleteSelected();
			Util.startThread(this);
		} else if (c == commands[EXTRA_COMMAND]) {
			savePage();
		}
	}

	/** Waits for the cache task, then shows the saved pages again. */
	public final void run() {
		while (!OfflineCache.isIdle()) {
			Util.sleepFor(null, 50);
		}
		openList(11);
	}

	/** Stores the page shown in the offline cache. */
	private void savePage() {
		boolean ok = navigator.data != null && offlineCache.store(new ImageBank(navigator));
		showToast(ok ? "Saved" : "Not saved", navigator.title);
		Util.refreshListView(11);
	}

	private void edit(int kind, String title, String text) {
		editKind = kind;
		EditForm form = new EditForm(title, text, 256, kind == 1 ? TextField.ANY : TextField.URL);
		form.addCommand(commands[7]);
		form.addCommand(commands[4]);
		form.setCommandListener(this);
		Util.show(form);
	}

	// ---- downloads ----

	/** Fetches url into a file of the files storage, as an item of the downloads list. */
	public final void loadUrl(String title, String url) {
		ListItem item = new ListItem(title, url);
		AppState.items.addElement(item);
		for (int attempt = 0; attempt < 2 && item.status == 0; attempt++) {
			if (attempt > 0) {
				item.waiting = true;
				item.retryAt = System.currentTimeMillis() + Util.countdownMax * 1000L;
				while (item.getRetryTime() > 0) {
					Util.sleepFor(item, 200);
				}
				item.waiting = false;
				item.progress = 0;
			}
			Connection c = null;
			InputStream in = null;
			OutputStream out = null;
			ImageSource files = Util.fileSystems[appState.fileSystemIndex];
			Connection file = null;
			try {
				c = Connector.open(url, Connector.READ);
				if (c instanceof HttpConnection && ((HttpConnection) c).getResponseCode() != HttpConnection.HTTP_OK) {
					item.fail(Util.concat2("HTTP ", String.valueOf(((HttpConnection) c).getResponseCode())));
					break;
				}
				if (c instanceof ContentConnection) item.total = ((ContentConnection) c).getLength();
				in = ((InputConnection) c).openInputStream();
				file = files.openConnection(Util.concat3("file:///", Util.downloadDir, item.getName()), Connector.READ_WRITE);
				out = files.openOutputStream(file);
				item.info = Util.concat2(Util.downloadDir, item.getName());
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					while (item.paused) {
						Util.sleepFor(item, 200);
					}
					out.write(buf, 0, n);
					item.progress += n;
				}
				item.status = 2;
			} catch (Exception e) {
				if (attempt > 0) item.fail(e.toString());
			} finally {
				Util.close(in);
				Util.close(out);
				Util.close(c);
				files.closeStream(file);
			}
		}
		repaint();
	}

	// ---- painting ----

	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(Util.palette[0]);
		g.fillRect(0, 0, w, h);
		if (util == downloadsScreen) {
			navigator.contentHeight = AppState.items.size() * ListPanel.rowHeight();
			downloads.paint(g, h);
		} else if (navigator.lines != null) {
			int fh = Util.fontHeight(0);
			for (int i = 0; i < navigator.lines.size(); i++) {
				int y = util.top + i * fh - navigator.scrollY;
				if (y + fh > util.top && y < h) {
					if (i == navigator.cursorLine) {
						g.setColor(Util.palette[8]);
						g.fillRect(0, y, w, fh);
					}
					g.setColor(Util.palette[9]);
					Util.drawString(g, 0, (String) navigator.lines.elementAt(i), 2, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		Util.drawGradient(g, 0, 0, w, util.top - 1, Util.palette[7], Util.palette[8]);
		g.setColor(0xFFFFFF);
		Util.drawString(g, 1, Util.truncateToWidth(Util.nonNull(navigator.title), w - 16, true), 2, 2, Graphics.TOP | Graphics.LEFT);
		if (locked) {
			g.fillRect(w - 10, 4, 6, 6);
		}
		if (rotation > 0) {
			g.fillArc(w - 14, 2, 10, 10, 90 - rotation, 45);
		}
		if (highlighted && navigator.lines != null && navigator.cursorLine < navigator.lines.size()) {
			drawBox(g, null, (String) navigator.lines.elementAt(navigator.cursorLine), h - softBarHeight * 3);
		}
		if (util.message != null) {
			drawBox(g, null, util.message, h >> 2);
		}
		paintOverlay(g, 0);
	}

	/** Paints the progress box, the notice and the dialog over the screen; mode 1 keeps them at the top. */
	public static void paintOverlay(Graphics g, int mode) {
		ColorUi ui = Browser.instance;
		int y = mode == 1 ? ui.util.top : screenHeight >> 1;
		if (ui.progressTitle != null) {
			drawBox(g, ui.progressTitle, ui.progressMessage, y);
		}
		if (ui.noticeText != null && (ui.noticeUntil == 0 || System.currentTimeMillis() < ui.noticeUntil)) {
			drawBox(g, ui.noticeTitle, ui.noticeText, y);
		}
		if (ui.popup != null) {
			drawBox(g, null, (String) ui.popup, y);
		}
	}

	/** A framed box of text lines centred on y. */
	private static void drawBox(Graphics g, String title, String text, int y) {
		String[] lines = Util.splitPath(title == null ? Util.nonNull(text) : Util.concat3(title, "\n", Util.nonNull(text)), 0, '\n');
		int fh = Util.fontHeight(0);
		int h = lines.length * fh + 6;
		y -= h >> 1;
		Util.drawFramedBox(g, 4, y, screenWidth - 9, h);
		g.setColor(Util.palette[9]);
		for (int i = 0; i < lines.length; i++) {
			Util.drawString(g, 0, Util.truncateToWidth(lines[i], screenWidth - 14, true), 7, y + 3 + i * fh, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawBackground(Graphics g, int mode) {
		int w = g.getClipX() + g.getClipWidth();
		int h = g.getClipY() + g.getClipHeight();
		if (mode == 1) {
			Util.drawGradient(g, 0, 0, w, h, Util.palette[8], Util.palette[0]);
		} else {
			g.setColor(Util.palette[0]);
			g.fillRect(0, 0, w, h);
		}
	}

	/** The player panel at y, w wide and h tall, cleared inside; redraw draws its frame too. */
	public static void drawPanel(Graphics g, int y, int w, int h, boolean redraw) {
		g.setColor(Util.palette[29]);
		g.fillRect(6, y + 1, w - 1, h - 1);
		if (redraw) {
			g.setColor(Util.palette[26]);
			g.drawRect(5, y, w, h);
		}
	}

	/** An animated icon: frames a and b of the icon set, switching every period tenths of a second. */
	public final void drawIcon(Graphics g, int a, int b, int period) {
		int frame = System.currentTimeMillis() / (period * 100L) % 2 == 0 ? a : b;
		g.drawImage(ImageBank.images[frame], getWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
	}

	public static void styleList(List list) {
		list.setFitPolicy(Choice.TEXT_WRAP_OFF);
		for (int i = 0; i < list.size(); i++) {
			list.setFont(i, Util.fonts[0]);
		}
	}

	// ---- notices, progress, dialogs ----

	/** A notice over the main canvas for ms milliseconds; 0 keeps it until a key. */
	public static void showTimedNotice(int ms, String title, String text) {
		final ColorUi ui = Browser.instance;
		if (ms > 0 && ui.noticeText != null && ui.noticeUntil == 0) return;
		ui.noticeTitle = title;
		ui.noticeText = text;
		ui.noticeUntil = ms > 0 ? System.currentTimeMillis() + ms : 0;
		ui.repaint();
		if (ms > 0) {
			ui.timer.schedule(new TimerTask() {
				public void run() {
					ui.repaint();
				}
			}, ms + 50);
		}
	}

	public static void showToast(String title, String text) {
		showTimedNotice(2000, title, text);
	}

	/** Shows the error text on the main canvas until a key. */
	public static void showError(String text) {
		showTimedNotice(0, "Error", text);
		Util.show(Browser.instance);
	}

	/** Removes the notice and the screen's message. */
	final void dismissNotice() {
		noticeText = null;
		util.message = null;
		repaint();
	}

	public final void hideProgress() {
		progressTitle = null;
		progressMessage = null;
		repaint();
	}

	/** Marks the view busy: the canvas is locked and shows its busy mark. */
	public final void setBusy(boolean busy, AppState state) {
		locked = busy;
		repaint();
	}

	public final void setIdle(boolean idle, AppState state) {
		setBusy(!idle, state);
	}

	/** Opens a "dialog:" address: its text shows with Yes and No. */
	public final void showDialog(String url) {
		popup = url.startsWith("dialog:") ? url.substring(7) : url;
		setScreenCommands();
		Util.show(this);
		repaint();
	}

	/** Saves what is open and ends the MIDlet. */
	public static void quit() {
		Browser.instance.timer.cancel();
		Browser.instance.midlet.destroyApp(true);
		Browser.instance.midlet.notifyDestroyed();
	}

	// ---- delayed tasks and animation ----

	public static int currentToken(ColorUi ui) {
		return ui.token;
	}

	/** Ends the rotation on the view state it started from. */
	public static void applyToken(ColorUi ui, int token) {
		ui.token = token;
		ui.repaint();
	}

	public final void advance() {
		repaint();
		serviceRepaints();
	}

	public final void finish() {
		rotation = 0;
		cancelDelayedTask();
		repaint();
	}

	public final void cancelDelayedTask() {
		if (delayedTask != null) {
			delayedTask.cancel();
			delayedTask = null;
		}
	}

	// ---- player ----

	/** Leaving the player shows the main canvas unless the file manager is open. */
	public static boolean needsReturn() {
		return MediaIo.current == null;
	}

	public final void returnFromPlayer() {
		if (MediaIo.current != null) MediaIo.current.run();
		else Util.show(this);
	}

	/** Autoplay stops at the end of the playlist. */
	public final void prepareNextTrack() {
		if (MediaCanvas.playlist != null && MediaCanvas.playlistIdx >= MediaCanvas.playlist.length - 1) {
			MediaCanvas.playlist = null;
		}
	}

	// ---- keys ----

	/** Key code to phone key: soft keys, '*', '#' and '0' stay, 2 4 5 6 8 are the arrows and fire, the rest become game actions. */
	public final int mapKey(int keyCode) {
		if (keyCode == -6 || keyCode == -7 || keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == KEY_NUM0) {
			return keyCode;
		}
		int digit = "24568".indexOf(keyCode);
		return digit >= 0 ? new int[] { UP, LEFT, FIRE, RIGHT, DOWN }[digit] : toAction(keyCode);
	}

	/** Phone key to game action, or the key itself when it has none. */
	public final int toAction(int key) {
		try {
			int action = getGameAction(key);
			if (action != 0) return action;
		} catch (IllegalArgumentException e) {
		}
		return key;
	}

	public final String keyName(int keyCode) {
		try {
			return getKeyName(keyCode);
		} catch (Exception e) {
			return "<unknown>";
		}
	}

	protected final void keyPressed(int keyCode) {
		Util.onUserActivity();
		int action = toAction(mapKey(keyCode));
		if (util == downloadsScreen) {
			if (action == UP || action == DOWN) {
				downloads.selectedIndex += action == UP ? -1 : 1;
				downloads.ensureSelectedVisible();
			} else if (action == FIRE && downloads.selectedIndex >= 0) {
				ListItem item = (ListItem) AppState.items.elementAt(downloads.selectedIndex);
				item.paused = !item.paused;
			}
		} else if ((action == UP || action == DOWN) && navigator.lines != null) {
			int fh = Util.fontHeight(0);
			navigator.cursorLine = Util.maxInt(0, Util.minInt(navigator.lines.size() - 1, navigator.cursorLine + (action == UP ? -1 : 1)));
			navigator.scrollTo(0, Util.maxInt(0, (navigator.cursorLine + 1) * fh - (getHeight() - util.top)));
			highlighted = false;
			armed = true;
			cancelDelayedTask();
			if (pendingTask != null) pendingTask.cancel();
			delayedTask = new DelayedTask(this, 35, navigator.cursorLine);
			timer.schedule(delayedTask, 500);
		}
		repaint();
	}

	protected final void pointerPressed(int x, int y) {
		Util.onUserActivity();
		if (util == downloadsScreen) {
			downloads.hitTest(x, y - util.top);
			repaint();
		}
	}
}
