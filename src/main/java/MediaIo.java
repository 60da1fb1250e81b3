/*
 * The file manager: a folder of the storage as a list screen. A folder opens, a picture opens in
 * the viewer, an audio or video file in the player with the folder's files of that kind as the
 * playlist, an .htm file is imported as bookmarks (Merge adds it to the open bookmark folder), and
 * Export writes the bookmarks to the folder shown. As the session of a bookmark transfer it names
 * the folder and files and hears the result.
 */
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MediaIo implements CommandListener, Runnable {

	/** The file manager open last, null once it is left. */
	public static MediaIo current;
	/** The player opened last from the file manager. */
	public static MediaCanvas player;
	private static final Command exportCommand = new Command("Export", Command.SCREEN, 2);
	/** Imports the .htm file under the cursor into the open bookmark folder, keeping the bookmarks there. */
	static final Command mergeCommand = new Command("Merge", Command.SCREEN, 3);

	/** File the export writes. */
	public String fileName = "bookmarks.htm";
	public String importFileName;
	private final ImageSource storage;
	private String dir = "";
	private String[] names = new String[0];
	/** The picture in the viewer. */
	private String shown;
	private List list;

	public MediaIo(ImageSource storage) {
		this.storage = storage;
	}

	public final String getBaseDir() {
		return dir;
	}

	/** Lists folder ("" lists the storage roots) and shows it. */
	public final void open(String folder) {
		dir = folder;
		if (folder.length() == 0) {
			names = StringUtil.toArray(storage.listRoots(), "");
		} else {
			Connection c = storage.openConnection(Util.concat2("file:///", folder), Connector.READ);
			names = StringUtil.toArray(storage.listFolder(c), "");
			storage.closeStream(c);
		}
		Vector items = new Vector();
		for (int i = 0; i < names.length; i++) {
			items.addElement(names[i]);
		}
		list = OptionList.create(0, items, null, folder, false, 0, false, true, this);
		list.setTitle(folder.length() == 0 ? "Files" : folder);
		if (folder.length() > 0) {
			list.addCommand(exportCommand);
			list.addCommand(mergeCommand);
		}
		current = this;
		run();
	}

	/** Shows the listing. */
	public final void run() {
		Util.show(list);
	}

	public final void commandAction(Command c, Displayable d) {
		int i = list.getSelectedIndex();
		if (c == ColorUi.commands[4]) {
			if (dir.length() == 0) {
				current = null;
				Browser.instance.showScreen(Browser.instance.util);
			} else {
				open(dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1));
			}
		} else if (c == exportCommand) {
			transfer(27);
		} else if (c == mergeCommand && i >= 0 && names[i].toLowerCase().endsWith(".htm")) {
			Util.bookmarkList.mergeImport = true;
			openFile(names[i]);
		} else if (c == ColorUi.commands[9] && i >= 0) {
			openFile(names[i]);
		} else if (c == ColorUi.commands[26] && i >= 0) {
			storage.delete(Util.concat2(dir, names[i]));
			open(dir);
		}
	}

	private void openFile(String name) {
		String lower = name.toLowerCase();
		if (Util.endsWithChar(name, '/')) {
			open(Util.concat2(dir, name));
		} else if (lower.endsWith(".htm")) {
			importFileName = name;
			transfer(28);
		} else if (isImageFile(lower)) {
			shown = name;
			storage.setStoragePath(Util.concat2(dir, name));
			final MediaCanvas viewer = new MediaCanvas((byte) 0);
			Util.show(viewer);
			Util.startThread(new Runnable() {
				public void run() {
					viewer.loadImage(storage, true);
				}
			});
		} else if (isAudioFile(lower) || isVideoFile(lower)) {
			MediaCanvas.playlist = MediaCanvas.filterFiles(names, isAudioFile(lower));
			for (int i = 0; i < MediaCanvas.playlist.length; i++) {
				if (MediaCanvas.playlist[i].equals(name)) MediaCanvas.playlistIdx = i;
			}
			play(name);
		}
	}

	/** Starts a bookmark transfer; an export writes the icons inline. */
	private void transfer(int task) {
		Util.lastTransfer = new BookmarkTransfer(this);
		Util.lastTransfer.imageMode = 2;
		Util.lastTransfer.startTask(task);
	}

	private void play(String name) {
		MediaCanvas.DONT_SHOW_AUTO_SHOW_IMAGE = false;
		if (player != null) player.releasePlayer();
		player = new MediaCanvas(Util.fullScreenOnPaint, Util.concat3("file:///", dir, name), true);
	}

	/** Opens the picture (or track of the playlist) delta places away, wrapping round. */
	static void step(int delta, boolean track) {
		if (current == null) return;
		if (track) {
			String[] tracks = MediaCanvas.playlist;
			if (tracks == null || tracks.length == 0) return;
			MediaCanvas.playlistIdx = (MediaCanvas.playlistIdx + delta + tracks.length) % tracks.length;
			current.play(tracks[MediaCanvas.playlistIdx]);
		} else if (current.shown != null) {
			Vector pictures = new Vector();
			int at = 0;
			for (int i = 0; i < current.names.length; i++) {
				if (isImageFile(current.names[i].toLowerCase())) {
					if (current.names[i].equals(current.shown)) at = pictures.size();
					pictures.addElement(current.names[i]);
				}
			}
			current.openFile((String) pictures.elementAt((at + delta + pictures.size()) % pictures.size()));
		}
	}

	/** The viewer closes: the listing shows again once the main canvas has been shown. */
	public static void closeViewer() {
		if (current != null) {
			current.shown = null;
			Util.display.callSerially(current);
		}
	}

	/** A player opened from the files has ended: it is released unless it is already the next one, and its screen gives way to the listing unless keepScreen. */
	public static void onPlayerClosed(boolean keepScreen) {
		if (player != null && !player.playerReady) {
			player.releasePlayer();
			if (!keepScreen && current != null && Util.display.getCurrent() == player) current.run();
		}
	}

	/** Opens the file set in the storage of the view in front. */
	public static Connection openConnection(int mode) {
		ImageSource fs = Util.fileSystems[Browser.instance.appState.fileSystemIndex];
		return fs.openConnection(Util.concat2("file:///", fs.getStoragePath()), mode);
	}

	private static boolean hasExtension(String name, String extensions) {
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.indexOf(Util.concat2(name.substring(dot).toLowerCase(), " ")) >= 0;
	}

	private static boolean isImageFile(String name) {
		return hasExtension(name, ".png .jpg .jpeg .gif .bmp ");
	}

	public static boolean isAudioFile(String name) {
		return hasExtension(name, ".wav .wave .mp3 .mid .midi .kar .amr .mmf .imy .bas .m4a .aac .jts ");
	}

	public static boolean isVideoFile(String name) {
		return hasExtension(name, ".3gp .mpg .mp4 ");
	}

	/** The root of a file address: "file:///c/a/b" gives "c/". */
	public static String rootOf(String url) {
		String path = url.startsWith("file:///") ? url.substring(8) : url;
		return path.substring(0, path.indexOf('/') + 1);
	}

	public final void onSuccess() {
		ColorUi.showToast("Exported", Util.concat2(dir, fileName));
	}

	public final void onFailure() {
		ColorUi.showError(Util.concat2("Transfer failed: ", dir));
	}
}
