import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

// File-based offline cache with an index file.
public final class OfflineCache implements Runnable {

	int state; // task state: 1 open, 5 delete selected, 7 save index, 0 done
	int mode; // task mode, -1 once the task has ended
    Vector entries;
    private Vector recent; // Recently written cache entries
	boolean dirty;// Index updated since last save
	// Connection of the entry opened by readEntry
	private Connection connection;
	private ImageSource storage;
    public boolean hasSelection; // Any selected items?
	public Vector selected; // Selected items

	// Create cache
	public OfflineCache(int mode) {
		this.state = 1;
		this.mode = mode;
		Util.startThread(this);
	}

	// Start deleting the selected entries
	public final void deleteSelected() {
		this.state = 5;
		// Mode 0 keeps isIdle false until the delete task finishes.
		this.mode = 0;
		Util.startThread(this);
	}
	
	// Async task
	public final void run() {
		// Bulk delete and unknown states break out of this block and skip the storage recovery
		// below. Cases 1 and 7 fall through to it. Every Throwable is swallowed, so state and mode
		// are reset even after a failure.
		done: try {
			switch (this.state) {
			case 1: // open storage and load index
				break;
			case 5: // bulk delete
				for (int i = 0; i < this.selected.size(); i++) {
					int idx = ((Integer) this.selected.elementAt(i))
							.intValue();
					// Indices outside the entry range are skipped.
					Object[] rec = (idx >= 0 && idx < this.entries.size()) ? (Object[]) this.entries
							.elementAt(idx)
							: null;
					if (rec == null)
						continue;
					String path = (String) rec[0];

					// Clear from recent cache if present
					for (int j = 0; j < this.recent.size(); j++) {
                        Object[] recentEntry = (Object[]) this.recent.elementAt(j);
                        if (path.equals(recentEntry[0])) {
                            this.recent.removeElementAt(j);
							break;
						}
					}

					if (deleteEntry(path)) {
						// Entries are set to null rather than removed, so the indices still held
						// in selected point at the same rows until the compaction below.
						this.entries.setElementAt(null, idx);
						this.selected.setElementAt(null, i);
					}
				}
				// compact
				for (int i = 0; i < this.entries.size(); i++) {
					// After a removal the next element moves into slot i, so i is stepped back to
					// check that slot again.
					if (this.entries.elementAt(i) == null) {
						this.entries.removeElementAt(i);
						i--;
					}
				}
				for (int i = 0; i < this.selected.size(); i++) {
					if (this.selected.elementAt(i) == null) {
						this.selected.removeElementAt(i);
						i--;
					}
				}
				this.hasSelection = !this.selected.isEmpty();
				saveIndex();
				break done; // bulk delete done
			case 7: // save idx, then reopen storage
				saveIndex();
				break;
			default:
				break done;
			}
			// recover storage
            this.storage = StorageManager.recover(this.storage);
			if (this.storage == null) { // storage unavailable
				Util.storageEnabled = false;
				// The Error only jumps to the end of the task, which still ends with state 0 and
				// mode -1.
				throw new Error();
			}
			Connection connection = openMainConnection();
			if (!storage.isOpen(connection)) { // no index file yet
                storage.isReadable(connection);
				closeQuietly(connection);
				loadIndex();
			} else
				closeQuietly(connection);
			// loadIndex above has already saved the rebuilt index to the index file. These fresh
			// vectors drop the old entries, recent list and selection, and readIndex then fills
			// entries back from that file.
			this.entries = new Vector(0);
			this.recent = new Vector(0);
			this.selected = new Vector(0);
			readIndex();
		} catch (Throwable t) {
		}
		// isIdle needs both of these values, so the task counts as finished only from here on.
		this.state = 0; // task finished
		this.mode = -1;
	}

	// True when the cache task has finished
	public static boolean isIdle() {
		// With no cache object this is false. A bulk delete started by restart sets mode to 0, so
		// the cache is not idle until run gets here.
		if (Browser.instance.offlineCache != null) {
			if (Browser.instance.offlineCache.state == 0 &&
					Browser.instance.offlineCache.mode == -1) {
				return true;
			}
		}
		return false;
	}

	// Open main storage connection
	private Connection openMainConnection() {
		this.storage.setStoragePath(Util.concat2(
				Util.cacheDir, "dcache4.url"));
		return openFileConnection(Connector.READ_WRITE);
	}

	// Open storage root
	private Connection openRootConnection() {
		this.storage.setStoragePath(Util.cacheDir);
        return openFileConnection(Connector.READ);
	}

	// Open file connection
	private Connection openPath(String filename, int accessMode) {
		this.storage.setStoragePath(
				Util.concat2(Util.cacheDir, filename));
		return openFileConnection(accessMode);
	}

	// Open file connection for path
    private Connection openFileConnection(int accessMode) {
		return this.storage.openConnection(
				Util.concat2("file:///", this.storage.getStoragePath()),
                accessMode);
	}

	// Close connection quietly
	private void closeQuietly(Connection c) {
		try {
			if (c != null && this.storage != null)
				this.storage.closeStream(c);
		} catch (Exception e) { // safe close
		}
	}

	// Write cache file
	private synchronized boolean writeEntry(ImageBank b, String name) {
		boolean ok = true;
		Connection c = null;
        DataOutputStream output_stream = null;
		try {
			// write the entry file when it is new or modified
			c = openPath(name, Connector.READ_WRITE);
            boolean c_exists = this.storage.isOpen(c);
            // The file is rewritten only when the bank is modified or the file is missing. The
            // recent list is updated in either case.
            if (b.isModified() || !c_exists ) {
				b.prepare();
                String draw_url = b.drawUrl;
                // Empty values are stored as the literal "null" because writeUTF cannot take null;
                // readEntry maps "null" back to null and findEntry treats it as empty.
                if (Util.isEmpty(draw_url)) draw_url = "null";
                char[] draw_url_chars = draw_url.toCharArray();
				// The first call, with no buffer, only works out the encoded length that sizes the
				// array; the second call fills it.
				byte[] utf8 = new byte[Util.encodeUtf8(
                        draw_url_chars, draw_url_chars.length, null, true)];
				Util.encodeUtf8(draw_url_chars, draw_url_chars.length, utf8, false);

                String draw_item = b.drawItem;
                if (Util.isEmpty(draw_item)) draw_item = "null";
                String draw_origin = b.drawOrigin;
                if (Util.isEmpty(draw_origin)) draw_origin = "null";

				if (c_exists)
                    this.storage.isWritable(c);
                this.storage.isReadable(c);
                output_stream = this.storage.openDataOutput(c);

				// entry data
                output_stream.writeShort(utf8.length);
                output_stream.write(utf8);
                output_stream.writeUTF(draw_item);
                output_stream.writeUTF(draw_origin);
                // The data length is stored in 24 bits, a high byte and then a low short: 70000
                // (0x11170) is written as 0x01 and 0x1170. Lengths up to 16,777,215 fit.
                output_stream.writeByte(b.data.length >> 16);
                output_stream.writeShort(b.data.length);
				// Chunks are at most 16384 bytes: 40000 bytes go out as 16384, 16384 and 7232.
				if (Util.platform == 6) { // write in 16 KB chunks
					for (int i = 0; i < b.data.length;) {
						int d = b.data.length - i;
                        int len = (d < 16 * 1024 ? d : 16 * 1024);
                        output_stream.write(b.data, i, len);
                        i += len;
					}
                } else output_stream.write(b.data);
                output_stream.flush();
			}
			// update recent list
			Object[] entry = new Object[4];
			entry[0] = name;
			entry[1] = b.label;
			entry[2] = b.details;
			entry[3] = new Integer(b.count);

            Object[] recentEntry;
            for (int i = 0; i < this.recent.size(); i++) {
                recentEntry = (Object[]) this.recent.elementAt(i);
                if (recentEntry != null && recentEntry[0].equals(name)) {
                    this.recent.removeElementAt(i);
					break;
				}
			}
			// The same name was removed just above, so a name appears only once. The oldest
			// entries, at the front, are dropped until there is room for one more.
			while (this.recent.size() >= Util.maxRecent)
				this.recent.removeElement(this.recent.firstElement());
			this.recent.addElement(entry);
		} catch (Exception e) {
			ok = false;
		} finally {
            Util.close(output_stream);
			closeQuietly(c);
		}
		return ok;
	}

	// Read cache file
	private synchronized Object[] readEntry(Object[] rec, boolean openData)
			throws IOException {
		// Returns {stream, recent entry or null}. When openData is true the stream is left open just
		// after the header, at the data length bytes, and releaseConnection must close it. Only
		// one entry can be open at a time, since the connection is kept in one field. When openData is
		// false the stream is null.
		String filename;
		if (rec == null)
			return null;
		this.connection = null;
		DataInputStream input_stream = null;
		filename = (String) rec[0];

		if (openData) {
			this.connection = openPath(filename, Connector.READ);
            input_stream = this.storage.openDataInput(this.connection);
            short size = input_stream.readShort();
            byte[] url = new byte[size];
            input_stream.read(url);
            char[] base = new char[size];
            size = Util.decodeUtf8(url, 0, url.length, base);
            new String(base, 0, size);
            String draw_item = input_stream.readUTF();
            if ("null".equals(draw_item)) draw_item = null;
            String draw_origin = input_stream.readUTF();
            if ("null".equals(draw_origin)) draw_origin = null;
        }
		// look up the entry in the recent list
		int found = -1;
		int count = this.recent.size();
        Object[] candidate = null;
		for (int i = 0; i < count; i++) {
            candidate = (Object[]) this.recent.elementAt(i);
            if (candidate[0].equals(filename)) {
				found = i;
				break;
			}
		}
		if (found == -1)
			candidate = null;
        return new Object[] { input_stream, candidate };
	}

	// Release storage connection
	public final void releaseConnection() {
		closeQuietly(this.connection);
	}

    // Storage size reported for the cache root, in KB
    private long getCacheSize() {
		Connection c = null;
		try {
			c = openRootConnection();
			// Bytes to KB, for example 5,242,880 >> 10 = 5120. Any failure returns -1.
			return this.storage.getDirectorySize(c) >> 10;
		} catch (Exception e) {
			return -1;
		} finally {
			closeQuietly(c);
		}
	}

	// Delete least recently used entry
	private synchronized boolean evictOldest() {
		boolean ok = false;
		Object[] lruEntry = null;
		long lastAccess;
        long oldest = lastAccess = System.currentTimeMillis();
        // Only entries accessed earlier than the current time can be chosen, because oldest starts
        // at the current time.
        for (int i = 0, c = this.entries.size(); i < c; i++) {
            Object[] candidate = (Object[]) this.entries.elementAt(i);
            if (candidate == null)
				continue;
			lastAccess = ((Long) candidate[3]).longValue();
            if (oldest > lastAccess) {
                oldest = lastAccess;
                lruEntry = candidate;
            }
        }
        if (lruEntry != null) {
            Object[] entry = lruEntry;
            if (entry != null) {
                // delete entry from index
                if (this.entries.removeElement(entry) && deleteEntry((String) entry[0]))
                    ok = saveIndex();
                // delete entry from recent list
                for (int i = 0; i < this.recent.size(); i++) {
                    if (((Object[]) this.recent.elementAt(i))[0]
                            .equals(entry[0])) {
                        this.recent.removeElementAt(i);
                        ok = true;
                    }
                }
            }
            if (ok)
                return true;
        }
        return false;
    }

	// Delete an entry file
	private synchronized boolean deleteEntry(String filename) {
        return this.storage.delete(Util.concat2(Util.cacheDir, filename));
	}

	// Rebuild index from the entry files
	private void loadIndex() {
		if (this.entries == null)
			this.entries = new Vector(0);
		Connection rc = null;
        Connection fc = null;
		try {
            rc = openRootConnection();
            String[] fileNames = StringUtil.toArray(this.storage.listFolder(rc), "");
			closeQuietly(rc);
            for (int i = 0; i < fileNames.length; i++) {
                String filename = fileNames[i];
                if (StringUtil.isNotEmpty(filename)) {
                    if (filename.endsWith(".omc") && filename.startsWith("opm")) try {
                    // recover index by loading entry file; a file that cannot be read is left out
                        fc = openPath(filename, Connector.READ);
                        DataInputStream input_stream = this.storage.openDataInput(fc);
                        short file_size = input_stream.readShort();
                        byte[] url = new byte[file_size];
                        input_stream.read(url);
                        char[] base = new char[file_size];
                        file_size = Util.decodeUtf8(url, 0, url.length, base);
                        new String(base, 0, file_size);
                        String draw_item = input_stream.readUTF();
                        if ("null".equals(draw_item)) draw_item = null;
                        String draw_origin = input_stream.readUTF();
                        if ("null".equals(draw_origin)) draw_origin = null;
                    input_stream.close();
					closeQuietly(fc);
					// add entry to index
                        Object[] entry = new Object[4];
                        entry[0] = filename;
                        entry[1] = draw_item;
                        entry[2] = draw_origin;
                        entry[3] = new Long(System.currentTimeMillis());
                    this.entries.addElement(entry);
                    } catch (Exception e) {
                        closeQuietly(fc);
                    }
                }
            }
		} catch (Exception e) {
		} finally {
			closeQuietly(rc);
			closeQuietly(fc);
		}
		saveIndex();
	}

	// Persist index
	public final synchronized boolean saveIndex() {
		boolean ok = false;
        Connection c = null;
        DataOutputStream output_stream = null;
		try {
			c = openMainConnection();
            output_stream = this.storage.openDataOutput(c);
            int size = this.entries.size();
            // Index format is a count, then for each entry three UTF strings and a long access
            // time. readIndex reads them back in the same order.
            output_stream.writeInt(size);
			for (int i = 0; i < size; i++) {
                Object[] entry = (Object[]) this.entries.elementAt(i);
                output_stream.writeUTF(Util.nonNull((String) entry[0]));// file name
                output_stream.writeUTF(Util.nonNull((String) entry[1]));// item
                output_stream.writeUTF(Util.nonNull((String) entry[2]));// origin
                output_stream.writeLong(((Long) entry[3]).longValue());// access
			}
			this.dirty = false; // idx persisted
			ok = true;
		} catch (Throwable t) {
		} finally {
            Util.close(output_stream);
			closeQuietly(c);
		}
		return ok;
	}

	// Load index from storage
	private synchronized void readIndex() {
        Connection c = null;
        DataInputStream input_stream = null;
		try {
			c = openMainConnection();
            input_stream = this.storage.openDataInput(c);
			if (input_stream == null) // no index file
				return;
            int size = input_stream.readInt();
            for (int i = 0; i < size; i++) {
                Object[] entry = new Object[4];
                entry[0] = input_stream.readUTF();// file name
                entry[1] = input_stream.readUTF();// item
                entry[2] = input_stream.readUTF();// origin
                entry[3] = new Long(input_stream.readLong());// access
                this.entries.addElement(entry);
			}
		} catch (Throwable t) {
		} finally {
            Util.close(input_stream);
			closeQuietly(c);
		}
	}

	// Store image bank
	public final boolean store(ImageBank b) {
		// The store fails if writing the entry or saving the index fails. Afterwards, eviction
		// repeats while the reported size is above Util.cacheLimit and evictOldest still removes
		// something. A -1 size ends the loop.
		boolean ok = false;
		try {
			String draw_item = b.drawItem;
			String draw_origin = b.drawOrigin;
			String entryFile = null; // cache fname

			// find existing cache entry
            Object[] hit = findEntry(draw_item, draw_origin);
            if (hit != null)
                entryFile = (String) hit[0];

			if (entryFile == null) {
				// generate cache fname opm%4 .omc
				StringBuffer bCache = new StringBuffer();
				StringBuffer bnum = new StringBuffer();
                int idx = 0;
				// find unused cache entry
				do {
					bnum.setLength(0);
                    bnum.append("000").append(Integer.toHexString(idx)
                            .toLowerCase());
					// Only the last four hex digits are kept, so names run opm0000.omc to
					// opmffff.omc; idx 26 gives "0001a", trimmed to "001a", making opm001a.omc.
					bnum = bnum.delete(0, bnum.length() - 4);
					bCache.setLength(0);
					bCache.append("opm").append(bnum).append(".omc");
				} while (findByFileName(bCache.toString()) != null && ++idx < 65535);

				entryFile = bCache.toString();
				// create entry file
				if (writeEntry(b, entryFile)) {
					// create index entry
                    Object[] entry = new Object[4];
                    entry[0] = Util.nonNull(entryFile);
					entry[1] = Util.nonNull(draw_item);
					entry[2] = Util.nonNull(draw_origin);
					entry[3] = new Long(System.currentTimeMillis());
					this.entries.addElement(entry);
					ok = saveIndex();
				}
			} else {
				// write to existing cache entry
				ok = writeEntry(b, entryFile);
			}
			// evict entries while the cache exceeds the limit
			while ((getCacheSize() > Util.cacheLimit)  && evictOldest());
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	// Retrieve cache entry & meta
	public final Object[] load(String draw_item,
                               String draw_origin, boolean openData) {
		try { // cache load
            return readEntry(findEntry(draw_item, draw_origin), openData);
		} catch (Exception e) {
			return null;
		}
	}

	// Check for existing entry
	public final boolean hasEntry(Object[] q) {
		if (q != null && findEntry((String) q[0],
                q.length > 4 ? String.valueOf(q[4]) : null) != null) {
			return true;
		}
		return false;
	}

    // Find cache entry by item and origin
    private Object[] findEntry(String draw_item, String draw_origin) {
		// null checks
		if (draw_item == null || "null".equals(draw_item))
			draw_item = "";
		if (draw_origin == null || "null".equals(draw_origin))
			draw_origin = "";
		// prefix filter
		if (Util.normalizeNames) {
			// Query and candidates go through the same normalization so they are compared in the
			// same form.
			draw_item = Util.stripDigitPrefix(draw_item, true);
			draw_origin = Util.stripDigitPrefix(draw_origin, true);
		}
        Object[] fuzzyMatch = null;
        int c = this.entries.size();
		Object[] candidate;
        String candItem;
        String candOrigin;
		int idx;

		for (idx = 0; idx < c; idx++) {
            candidate = (Object[]) this.entries.elementAt(idx);
            candItem = Util.nonNull((String) candidate[1]);
            candOrigin = Util.nonNull((String) candidate[2]);
			if (Util.normalizeNames) {
                candItem = Util.stripDigitPrefix(candItem, true);
                candOrigin = Util.stripDigitPrefix(candOrigin, true);
			}
            // A non-empty item that matches exactly wins at once. Otherwise the first entry with the same origin and
            // an empty item is kept as the fallback. Both refresh the access time and mark the
            // index dirty without saving it.
            if (draw_item.length() > 0 && candItem.equals(draw_item)) {
				candidate[3] = new Long(System.currentTimeMillis());// access
				this.entries.setElementAt(candidate, idx);
				this.dirty = true; // idx dirty
                return candidate;
			}

            if (candOrigin.equals(draw_origin) &&
                    fuzzyMatch == null && candItem.length() == 0) {
				candidate[3] = new Long(System.currentTimeMillis());// access
				this.entries.setElementAt(candidate, idx);
				this.dirty = true; // idx dirty
                fuzzyMatch = candidate;
			}
		}
        return fuzzyMatch;
	}

	// Helper for cache file matching
	private Object[] findByFileName(String fileName) {
		String entryName;
		Object[] entry;
		if (this.entries == null || this.entries.isEmpty())
			return null;
        for (int i = 0, c = this.entries.size(); i < c; i++) {
            entry = (Object[]) this.entries.elementAt(i);
			entryName = (String) entry[0];
			if (entryName != null) {
				if (entryName.equals(fileName))
					return entry;
			}
		}
		return null;
	}

	// Position of an index in the selection, or -1
	public final int indexOfSelected(int idx) {
		int i = this.selected.size();
		// Scans from the end, so if an index occurs twice its last position is returned.
		while (--i >= 0) {
			if (((Integer) this.selected.elementAt(i)).intValue() == idx)
				return i;
		}
		return -1;
	}

	// Toggle selection
	public final void toggleSelected(int idx) {
		// toggle
        int idxPos =
                indexOfSelected(idx);
        if (idxPos != -1)
            this.selected.removeElementAt(idxPos);
        else
            this.selected.addElement(new Integer(idx));

        // check if there is selected items
		this.hasSelection = !this.selected.isEmpty();
	}

	// Clear all selections
	public final void clearSelection() {
		// selected stays null until the first task has reached its reset step.
		if (this.selected != null) {
			this.selected.removeAllElements();
		}
		this.hasSelection = false;
	}

	// Toggle the selection of every entry
	public final void selectAll() {
		// Each index is toggled, so entries that were already selected become deselected.
		for (int i = 0; i < this.entries.size(); i++) {
			toggleSelected(i);
		}
	}
}
