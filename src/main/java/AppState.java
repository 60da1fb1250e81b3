/*
 * State of the view in front (storage slots, bookmark folder slot, list position, what the cursor
 * rests on) and the shared downloads list and sound theme.
 */
import java.util.Vector;

public final class AppState {

	/** The downloads, ListItem objects. */
	public static Vector items = new Vector();
	/** Sound theme: 1 tone, 2 tone sequence, 4 file; the sounds of each kind and their volume. */
	public static int soundType;
	public static int soundVolume = 60;
	public static String toneSound1 = "72,200";
	public static String toneSound2 = "60,200";
	public static String sequenceSound1 = "72,8,76,8";
	public static String sequenceSound2 = "76,8,72,8";
	public static String fileSound1;
	public static String fileSound2;
	public static MediaCanvas soundPlayer;

	/** Storage slot of Util.pageSlots and of Util.fileSystems / Util.navigators. */
	public int viewerIndex;
	public int fileSystemIndex;
	/** Bookmark folder slot of FileTree.getPath, and the row selected in that list. */
	public int depth;
	public int item;
	/** The page whose line the cursor rests on. */
	public Navigator navigator;

	/** Moves the bookmark list to row item of folder slot depth. */
	public final void gotoItem(int item, int depth) {
		this.item = item;
		this.depth = depth;
	}
}
