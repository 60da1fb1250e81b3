/*
 * Keeps one list of rows (Object[] records in entries) plus, per numbered slot, the folder path
 * that slot has open, and does folder navigation, cut-and-paste moves, deletion, renaming and
 * sync-status bookkeeping on them. Folders are not nested: each row stores its parent folder path
 * in field 9, so moving or renaming a folder means rewriting that prefix in every row below it. A
 * move needs markCursor (or a filled selection) first, to record the source folder in anchorPath,
 * then pasteSelection. Mutators call setFlagged(true), which also sets changed until clearChanged.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FileTree {
	/**
	 * Each row is an Object[]: field 1 holds the name, field 5 a status number, field 6 flag bits
	 * and field 9 the parent path. renamePrefix and renameEntry swap in a rebuilt Vector, so a
	 * reference taken earlier through getEntries keeps the old one.
	 */
	public Vector entries;
	public Vector pendingEntries;
	/**
	 * Maps an Integer slot number to the folder path open in that slot; an unmapped slot reads as
	 * "/" through getPath.
	 */
	private Hashtable savedPaths;
	public String label;
	public boolean modified;
	private int cursor;
	public String anchorPath;
	/**
	 * Integer row indices; removal nulls slots before compacting so these stay valid while
	 * deleteSelected loops.
	 */
	public Vector selection = new Vector(0);
	public boolean hasSelection;		// true when operating on a selection of files not the current row
	public boolean mergeImport;
	boolean flagged;
	boolean changed;
	public int rootId;
	public EditForm handler;

    /**
     * changed only goes from false to true here and stays set until clearChanged, even after
     * flagged is turned off.
     */
    public final void setFlagged(boolean value) {
        this.flagged = value;
		if (value) {
			changed = value;
		}
    }

    public final void clearChanged() {
        changed = false;
    }
	private String rootTitle;
	public static boolean needsRefresh;
	public Object[] tempRow;
	public int lastIndex;
	String[] tempNames;
	String[] tempKeys;

	public FileTree(int rootId, int rootTitleId) {
		savedPaths = new Hashtable();
		this.rootId = rootId;
		rootTitle = Util.getString(rootTitleId);
		label = "";
		cursor = -1;
		lastIndex = -1;
	}

	/**
	 * Strips one leading and one trailing slash, so "/a/b/" shows as "a/b", while "/" becomes
	 * empty and shows rootTitle.
	 */
	public final String getDisplayName(int slot) {
		String path = getPath(slot);
		if (Util.startsWithChar(path, '/')) {
			path = path.substring(1);
		}

		if (Util.endsWithChar(path, '/')) {
			path = path.substring(0, path.length() - 1);
		}

		if (path.length() == 0) {
			return rootTitle;
		}
		return path;
	}

	public final void setEntries(Vector v) {
		entries = v;
	}

	public final Vector getEntries() {
		return entries;
	}

	public final String getPath(int slot) {
		String path = (String) getSavedPath(slot, true);
		if (path == null)
			return "/";
		return path;
	}

	public final void rememberPath(String path, boolean overwriteAll, int slot) {
		// With overwriteAll every slot is forgotten and path is ignored; otherwise the slot's old
		// mapping is removed before the new path is stored.
		if (overwriteAll) {
			savedPaths.clear();
			return;
		}
		getSavedPath(slot, false);
		savedPaths.put(new Integer(slot), path);
	}

	public final synchronized Object getEntry(int index) {
		if (index >= 0 && index < entries.size())
			return entries.elementAt(index);
		else
			return null;
	}

	public final int getEntryCount() {
		return entries.size();
	}

	public final boolean isEmpty() {
		return entries.isEmpty();
	}

	public final void addEntry(Object[] entry) {
		entries.addElement(entry);
		setFlagged(true);
	}

	public final void pasteSelection(int insertAt, int slot) {
		// idx is the insertion position for the next moved row, starting at insertAt or at 0 when
		// insertAt is negative.
		int idx = Util.maxInt(0, insertAt);
		// With nothing selected, the row recorded by markCursor becomes a one-item selection.
		if (!hasSelection && getEntry(cursor) != null) {
			selection.addElement(new Integer(cursor));
			hasSelection = true;
		}
		// The selected rows are looked up before any of them moves, since a move shifts the
		// positions that later indices point at.
		Object[] moved = new Object[selection.size()];
		for (int i = 0; i < moved.length; i++)
			moved[i] = entries.elementAt(((Integer) selection.elementAt(i)).intValue());
		for (int i = 0; i < selection.size(); i++) {
			Object[] entry = (Object[]) moved[i];
			if (entry == null)
				continue;
			// Rows with status 97 keep it; any other row gets status 77 and bit 2 added to its
			// field-6 flags.
			if (Util.getIntAt(entry, 5) != 97) {
				entry[5] = new Integer(77);
				int flags = Util.getIntAt(entry, 6);
				entry[6] = new Integer(flags | 2);
			}
			entry[9] = getPath(slot);
			int insertPos = idx;
			idx++;

			int pos = -1;

			if (this.entries != null && entry != null) {
				pos = entries.indexOf(entry);
				if (pos != -1) {
					entries.removeElementAt(pos);
				}
				if (insertPos != -1 && insertPos < entries.size()) {
					entries.insertElementAt(entry, insertPos);
				} else {
					entries.addElement(entry);
				}
				setFlagged(true);
			}
			// Removing the row from before the insertion point shifts later rows down, so idx is
			// pulled back. Example: insertAt 3, row at 1: removed, inserted at 3, idx goes to 4 and
			// back to 3.
			if (pos < idx) {
				--idx;
			}

			int entryType = Util.getEntryType(entry);
			// For a moved folder, rows whose parent path starts with anchorPath plus the folder
			// name are rewritten to start with the target path plus that name.
			if (entryType == 12) {
				String from = Util.concat2(anchorPath, (String) entry[1]);
				String to = Util.concat2(getPath(slot), (String) entry[1]);
				renamePrefix(from, to);
			}
		}
		clearSelection(true);
		cursor = -1;
		anchorPath = null;
		setFlagged(true);
		normalizeEntries(Util.bookmarkList.entries);
	}

	/**
	 * Enters a folder row (type 12 or 10) by appending its stored name to the path of the
	 * given slot; any other row returns false and changes nothing.
	 */
	public final boolean saveEntryPath(int cursorPos, int slot) {
		// Open the folder at the given row
		Object[] entry = (Object[]) entries.elementAt(cursorPos);
		if (Util.getEntryType(entry) != 12 && Util.getEntryType(entry) != 10) {
			return false;
		}
		rememberPath(getPath(slot) + entry[1], false, slot);
		return true;
	}

	public final String popPathSegment(int slot) {
		// Trim folder selection path by one
		String trimmed = "";
		// Paths of two characters or fewer reset the slot to "/" and return an empty string.
		if (getPath(slot) == null || 2 >= getPath(slot).length()) {
			rememberPath("/", false, slot);
		} else {
			// Finds the slash before the final character. Example: "/a/b/" gives sep 2, returns
			// "b/" and leaves "/a/"; "/a/" gives sep 0, returns "a/" and leaves "/".
			int sep = getPath(slot).lastIndexOf('/', getPath(slot).length() - 2);
			trimmed = getPath(slot).substring(sep + 1);
			if (sep > 0) {
				rememberPath(getPath(slot).substring(0, sep + 1), false, slot);
			} else {
				rememberPath("/", false, slot);
			}
		}
		return trimmed;
	}

	public final void markCursor(int idx, int slot) {
		// Capture row path for copy
		if (idx != -1 || hasSelection) {
			cursor = idx;
			anchorPath = getPath(slot);
			modified = true;
		}
	}

	public final String buildClipboard(int cursorPos) {
		modified = false;
		anchorPath = null;

		Object[] fields = null;
		if (cursorPos != -1) {
			fields = getRow(cursorPos);
			// This rewrites field 0 of the stored row itself.
			fields[0] = Util.stripDigitPrefix(((String) fields[0]), false);
		}
		// A selection takes precedence: the text is then built from the selection count and text
		// resource 190.
		if (hasSelection) {
			return Util.concat3(String.valueOf(selection.size()), Util.getString(190), "\0");
		}

		if (fields != null) {
			return Util.concat3((String) fields[1], "\000", Util.isBlankAddress((String) fields[0]) ? " " : (String) fields[0]);
		} else {
			return "";
		}
	}

	public final void deleteSelected(int cursorPos, int slot, boolean forceDelete) {
		// Delete the focused entry when nothing is stacked in the selection.
		if (!hasSelection && getRow(cursorPos) != null) {
			selection.addElement(new Integer(cursorPos));
			hasSelection = true;
		}
		// removeEntry only nulls slots, so the stored indices still point at the right rows for
		// the whole loop; compactEntries then drops the nulls.
		for (int i = 0; i < selection.size(); i++) {
			removeEntry(((Integer) selection.elementAt(i)).intValue(), slot, forceDelete);
		}
		compactEntries();
		clearSelection(true);
	}

	public final int commitRoot() {
		modified = false;
		anchorPath = null;
		// Only a list of two or more rows is passed to Util.truncateEntries; then every slot's
		// path is forgotten and rootId is returned, otherwise -1.
		if (entries != null && entries.size() > 1) {
			Util.truncateEntries(entries, entries.size());
			rememberPath("/", true, -1);
			setFlagged(true);
			return rootId;
		}
		return -1;
	}

	public final void setEntryAt(Vector vector, Object[] entry, int index) {
		if (vector == null || index == -1) {
			return;
		}
		// Grows the Vector with null slots so setElementAt stays in range. Example: size 2 and
		// index 4 give size 5 with slots 2 and 3 null.
		if (index + 1 > vector.size()) {
			vector.setSize(index + 1);
		}
		vector.setElementAt(entry, index);
		setFlagged(true);
	}

	public final Object[] getRow(int index) {
		if (entries != null && index >= 0 && index < entries.size()) {
			return (Object[]) entries.elementAt(index);
		}
		return null;
	}

	public final Vector renamePrefix(String from, String to) {
		// Rename a parent-path prefix everywhere it appears in entries
		if (entries != null) {
			int count = entries.size();
			Vector updated = new Vector(count);
			for (int ri = 0; ri < count; ri++) {
				String entryPath;
				// Plain string prefix test: from "/a/" to "/b/" turns "/a/c/" into "/b/c/"; rows
				// are edited in place and copied into the new Vector.
				if ((entryPath = (String) ((Object[]) entries.elementAt(ri))[9]).startsWith(from)) {
					entryPath = Util.concat2(to, entryPath.substring(from.length()));
				}
				((Object[]) entries.elementAt(ri))[9] = entryPath;
				updated.addElement(entries.elementAt(ri));
			}
			entries = updated;
			setFlagged(true);
		}
		return entries;
	}

	private void renameEntry(String path, String val) {
		// Rename a path by basename
		String[] pathSplit = splitParentAndName(path);
		String[] valSplit = splitParentAndName(val);

		if (entries != null) {
			int count = entries.size();
			Vector updated = new Vector(count);
			for (int ri = 0; ri < count; ri++) {
				Object[] row = (Object[]) entries.elementAt(ri);
				// Matches exact name and exact parent; both fields take the new values, so the row
				// can move to another parent.
				if (row[1].equals(pathSplit[1]) && row[9].equals(pathSplit[0])) {
					row[1] = valSplit[1];
					row[9] = valSplit[0];
				}
				updated.addElement(row);
			}
			entries = updated;
			setFlagged(true);
		}
	}

	private void removeEntry(int cursorPos, int slot, boolean forceDelete) {
		// Mark a row and any descendants as removed
		Object[] row = Util.getEntry(entries, cursorPos);
		if (row == null) return;
		String name = (String) row[1];
		// Outside the bookmark list, or when forced, rows are dropped; in the bookmark list they
		// are kept with status 82 unless their status is 97.
		markRemoved(row, cursorPos, this != Util.bookmarkList || forceDelete);
		setFlagged(true);

		if (Util.getEntryType(row) == 12) {
			// Descendants are found by parent path starting with the slot's current path plus the
			// folder name, so the folder must sit in the folder open in that slot.
			String prefix = Util.concat2(getPath(slot), name);
			for (int j = 0; j < entries.size(); j++) {
				row = Util.getEntry(entries, j);
				if (row == null) continue;
				String entryPath = (String) row[9];
				if (entryPath != null && entryPath.startsWith(prefix) && markRemoved(row, j, this != Util.bookmarkList || forceDelete)) {
					j--;
				}
			}
		}
	}

	private void compactEntries() {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.elementAt(i) == null) {
				entries.removeElementAt(i);
				i--;
			}
		}
	}

	private boolean markRemoved(Object[] entry, int index, boolean retireForever) {
		// Blank the row, then either drop it or mark it as removed
		entry[1] = "";
		entry[0] = Util.flagDe ? "www." : "";
		entry[2] = null;
		// Returns true when the slot was set to null; a kept row returns false with status 82.
		if (retireForever || Util.getIntAt(entry, 5) == 97) {
			entries.setElementAt(null, index);
			return true;
		}
		entry[5] = new Integer(82);
		return false;
	}

	public final void removeEntriesOfType(int targetType) {
		if (entries != null) {
			for (int ri = 0; ri < entries.size(); ri++) {
				Object[] fields = (Object[]) entries.elementAt(ri);
				if (Util.getEntryType(fields) == targetType) {
					entries.removeElementAt(ri);
					setFlagged(true);
					ri--;
				}
			}
		}
	}

	public final void clearSelection(boolean b) {
		// Clear the selection; optionally reset the modified flag
		if (selection != null) {
			selection.removeAllElements();
			hasSelection = false;
		}
		if (b) {
			modified = false;
		}
	}

	public final void normalizeRootType() {
		String rootType = Util.getString(903);
		for (int idx = entries.size(); --idx >= 0;) {
			Object[] entry = (Object[]) entries.elementAt(idx);
			// Type-12 rows get the tag in field 0; rows of other types except 10 that carry the
			// tag get field 3 set to 12. Either way a status of 0 becomes 97.
			if (Util.getEntryType(entry) == 12 && !rootType.equals(entry[0])) {
				entry[0] = rootType;
				if (Util.getIntAt(entry, 5) == 0) {
					entry[5] = new Integer(97);
				}
			} else if (Util.getEntryType(entry) != 12 && Util.getEntryType(entry) != 10 && rootType.equals(entry[0])) {
				entry[3] = new Integer(12);
				if (Util.getIntAt(entry, 5) == 0) {
					entry[5] = new Integer(97);
				}
			}
		}
	}

	public static boolean normalizeEntries(Vector entries) {
		// Normalize bookmark/folder entries and populate missing folder nodes.
		boolean healed = false;
		boolean legacyFound = false;
		int i2 = 0;
		byte[] empty = new byte[16];
		StringBuffer pathBuf = new StringBuffer(0);
		while (i2 < entries.size()) {
			Object[] entry = (Object[]) entries.elementAt(i2);
			// Rows with field 7 null or equal to a blank 16-byte array get keys from
			// Util.fillRecordKeys.
			if (entry[7] == null || Util.bytesEqual((byte[]) entry[7], empty)) {
				Util.fillRecordKeys(entry);
			}
			if (isSpecialEntry(entry)) {
				legacyFound = true;
			}
			String entryPath = (String) entry[9];
			// Root-like paths become "/", others are replaced by Util.normalizePath of
			// Util.getParentPath when that differs; healed records any change.
			if (Util.isRootPath(entryPath)) {
				entry[9] = "/";
				entries.setElementAt(entry, i2);
				entryPath = (String) entry[9];
				healed = true;
			} else if (!Util.normalizePath(Util.getParentPath(entryPath)).equals(entry[9])) {
				entry[9] = Util.normalizePath(Util.getParentPath(entryPath));
				entries.setElementAt(entry, i2);
				entryPath = (String) entry[9];
				healed = true;
			}
			// Rows at the root and rows with status 82 are skipped; for the rest every prefix of
			// the parent path must exist as a folder row.
			if (entryPath.length() != 1 && Util.getIntAt(entry, 5) != 82) {
				String[] split = Util.splitPath(entryPath, 0, '/');
				int limit = split.length;
				pathBuf.setLength(0);
				pathBuf.ensureCapacity(entryPath.length());
				for (int si = 0; si < limit; si++) {
					pathBuf.append(split[si]);
					pathBuf.append('/');
					// A prefix that is only "/" has no folder to create. Example: prefix "/a/b/"
					// splits into parent "/a/" and name "b/".
					if (pathBuf.length() != 1) {
						String[] segParts = splitParentAndName(pathBuf.toString());
						if (segParts[1].length() > 0) {
							String segName = segParts[1];
							String segPath = segParts[0];
							// Added folder rows are appended to the Vector being walked, so the
							// loop visits them too; their fields 4 to 8 start null.
							if (!containsEntry(entries, segName, segPath)) {
								Object[] folder = new Object[10];
								folder[0] = Util.getString(903);
								folder[1] = segName;
								folder[2] = null;
								folder[3] = new Integer(12);
								folder[9] = segPath;
								entries.addElement(folder);
								healed = true;
							}
						}
					}
				}
			}
			i2++;
		}
		long ageMs = System.currentTimeMillis() - Util.expiry;
		// needsRefresh is set when no special row was seen, when more than the fixed limit has
		// passed since Util.expiry, or when that time is zero or negative.
		needsRefresh = !legacyFound || ageMs > 345600000L || ageMs <= 0L;
		return healed;
	}

	private static String[] splitParentAndName(String path) {
		// Split "parent/name" handling trailing separators
		String[] parts = new String[2];
		int lastSep = Util.endsWithChar(path, '/') ? path.lastIndexOf('/', path.length() - 2) : path.lastIndexOf('/', path.length() - 1);
		// With no slash the whole string becomes the parent and the name is empty; "/a/b" and
		// "/a/b/" both give parent "/a/".
		if (lastSep == -1) lastSep = path.length() - 1;
		parts[0] = path.substring(0, lastSep + 1);
		parts[1] = path.substring(lastSep + 1);
		return parts;
	}

	public static boolean containsEntry(Vector vector, String name, String path) {
		// Check whether a folder or file with this name and path exists at this level
		boolean found = false;
		int cursorPos = vector.size();
		while (--cursorPos >= 0) {
			if (cursorPos != -1) {
				Object[] existing = (Object[]) vector.elementAt(cursorPos);
				// Only rows of type 12 or 10 count, so a file row with the same name and parent
				// does not match.
				if (Util.getEntryType(existing) == 12 || Util.getEntryType(existing) == 10) {
					if (existing[1].equals(name) && existing[9].equals(path)) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	public static Vector findDuplicates(Vector entries, Object[] entry, int selfIndex) {
		// Return all other entries in this level that carry the same name and path
		Vector dupes = new Vector();
		int cursorPos = entries.size();
		while (--cursorPos >= 0) {
			// Index selfIndex is skipped so a row does not match itself; types 4 and 2 are ignored,
			// and a match needs equal fields 9, 0 and 1.
			if (cursorPos != selfIndex) {
				Object[] other = (Object[]) entries.elementAt(cursorPos);
				if (Util.getEntryType(other) != 4 && Util.getEntryType(other) != 2) {
					if (other[9].equals(entry[9]) && other[0].equals(entry[0]) && other[1].equals(entry[1])) {
						dupes.addElement(other);
					}
				}
			}
		}
		return dupes;
	}

	public final String makeUniqueName(String name, String parent) {
		// Return a unique name by appending an increment counter
		String result = name;
		int counter = 1;
		StringBuffer b = new StringBuffer(0);
		boolean renamed = false;
		while (containsEntry(entries, result, parent)) {
			// Tries Util.baseName(name) followed by [1]/, [2]/ and so on until no folder row with
			// that name exists under parent.
			result = b.append(Util.baseName(name)).append('[').append(counter++).append(']').append('/').toString();
			b.setLength(0);
			renamed = true;
		}
		if (renamed) {
			// Rows already at parent plus name, and rows below it, are moved to the new name.
			renamePrefix(Util.concat2(parent, name), Util.concat2(parent, result));
			renameEntry(Util.concat2(parent, name), Util.concat2(parent, result));
		}
		return result;
	}

	public final boolean isEditable(int index) {
		// Return true if this row can be edited or deleted; special bookmark-mode rows cannot
		if (this == Util.bookmarkList) {
			// In the bookmark list an out-of-range index counts as editable; only an in-range
			// special row is refused.
			if (index >= 0 && index < entries.size()) {
				if (!isSpecialEntry((Object[]) entries.elementAt(index))) {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	public static boolean isSpecialEntry(Object[] entry) {
		// Return true for rows of the special kinds 10, 11 and 14
		return entry != null && (Util.hasKind(entry, 11) || Util.hasKind(entry, 10) || Util.hasKind(entry, 14));
	}

	public static boolean isFolder(Object[] entry) {
		// Return true for a folder row
		return entry != null && Util.hasKind(entry, 12);
	}

	public final int findSelectionIndex(int ordinal) {
		// Linear search for a value in the selection list; returns its index or -1
		int count = selection.size();
		while (--count >= 0) {
			if (((Integer) selection.elementAt(count)).intValue() == ordinal) {
				return count;
			}
		}
		return -1;
	}

	public final Object getSavedPath(int slot, boolean read) {
		Object result = null;
		Enumeration keys = savedPaths.keys();
		while (keys.hasMoreElements()) {
			Integer savedSlot;
			if ((savedSlot = (Integer) keys.nextElement()) != null && savedSlot.intValue() == slot) {
				// Scans all keys; with read the path is returned, otherwise the mapping is
				// removed and null is returned.
				if (read) {
					result = savedPaths.get(savedSlot);
					break;
				}
				savedPaths.remove(savedSlot);
				break;
			}
		}
		return result;
	}

	public final void resetStatus() {
		// Reset sync status on all active entries
		int cursorPos = entries.size();
		while (--cursorPos >= 0) {
			Object[] row = (Object[]) entries.elementAt(cursorPos);
			if (row != null) {
				int flag = Util.getIntAt(row, 5);
				// Rows with status 82 or 84 are left alone; every other row gets status 97, field
				// 4 set to 2 and field 6 cleared.
				if (flag != 82 && flag != 84) {
					row[5] = new Integer(97);
					row[4] = new Integer(2);
					row[6] = new Integer(0);
				}
			}
		}
	}

	public final void markForSync() {
		// Advance statuses to the next sync phase
		int cursorPos = entries.size();
		while (--cursorPos >= 0) {
			Object[] entry = (Object[]) entries.elementAt(cursorPos);
			// Rows with status 82 are dropped; all others move to status 83 with field 4 set to 2
			// and field 6 cleared.
			if (entry != null && Util.getIntAt(entry, 5) != 82) {
				entry[5] = new Integer(83);
				entry[4] = new Integer(2);
				entry[6] = new Integer(0);
			} else if (entry != null && Util.getIntAt(entry, 5) == 82) {
				entries.setElementAt(null, cursorPos);
			}
		}
		compactEntries();
	}

	public final String getSummary() {
		String[] fields = new String[9];
		int dirCount = 0;
		int fileCount = 0;
		long byteSum = 0L;

		int waitSync = 0, changePos = 0, needDel = 0, wasSync = 0, needSync = 0, disabledSync = 0;

		int cursorPos = entries.size();
		while (--cursorPos >= 0) {
			Object[] entry = (Object[]) entries.elementAt(cursorPos);
			// Types 12 and 10 count as folders, everything else as files; the size sums
			// Util.estimateSize over every field of every row.
			if (Util.getEntryType(entry) == 12 || Util.getEntryType(entry) == 10) dirCount++;
			else fileCount++;
			int i3 = entry.length;
			while (--i3 >= 0) {
				byteSum += Util.estimateSize(entry[i3]);
			}
			switch (Util.getIntAt(entry, 5)) {
				case 65: waitSync++; break;
				case 77: changePos++; break;
				case 82: needDel++; break;
				case 83: wasSync++; break;
				case 84: disabledSync++; break;
				case 97: needSync++; break;
			}
		}
		fields[0] = String.valueOf(dirCount);
		fields[1] = String.valueOf(fileCount);
		fields[2] = String.valueOf(byteSum);
		fields[3] = String.valueOf(waitSync);
		fields[4] = String.valueOf(changePos);
		fields[5] = String.valueOf(needDel);
		fields[6] = String.valueOf(wasSync);
		fields[7] = String.valueOf(needSync);
		fields[8] = String.valueOf(disabledSync);
		StringBuffer sb = new StringBuffer(rootTitle);
		sb.append("\n").append(Util.getString(806)).append(fields[0]);
		sb.append("\n").append(Util.getString(807)).append(fields[1]);
		sb.append("\n").append(Util.getString(365)).append(Util.formatSize(Long.parseLong(fields[2])));
		// The per-status counters appear only for the bookmark list.
		if (this == Util.bookmarkList) {
			sb.append("\n").append("waitsync: ").append(fields[3]).append("\n").append("changepos: ").append(fields[4]).append("\n").append("needdel: ").append(fields[5]).append("\n").append("wassync: ").append(fields[6]).append("\n").append("needsync: ").append(fields[7]).append("\n").append("disbsync: ").append(fields[8]);
		}
		return sb.toString();
	}

	/** Build an indentation string of the given width. */
	static String makeIndent(int width) {
		StringBuffer indent = new StringBuffer(width);
		for (int i = 0; i < width; i++) {
			indent.append(' ');
		}
		return indent.toString();
	}

	/** Return true when {@code vector} contains {@code target} as an exact String. */
	static boolean containsString(Vector vector, String target) {
		int idx = vector.size();
		while (--idx >= 0) {
			if (vector.elementAt(idx) instanceof String && ((String) vector.elementAt(idx)).equals(target)) {
				return true;
			}
		}
		return false;
	}
}
