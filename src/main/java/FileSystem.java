/*
 * Storage backend over JSR-75 FileConnection. Paths are given without the "file:///" prefix;
 * handles are FileConnections opened through Connector. Failures give null, false or -1.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Wraps a JSR-75 file connection behind the ImageSource methods: openConnection turns a path into
 * a FileConnection handle, the query, attribute and stream methods act on that handle, and
 * closeStream releases it. Most methods catch Throwable and fall back to a neutral value, but
 * readAll, writeAll and writeBlock pass an IOException on to the caller. storagePath is the folder
 * or file that listNames, connect, the space queries and openOutputAt work on. The kept field
 * holds one connection between connect and disconnect.
 */
public final class FileSystem implements ImageSource {
	public static String currentRoot;
	public static boolean rootLocked;

	private String storagePath;
	/**
	 * Set by connect and cleared by disconnect; refresh reopens it only while it is set.
	 */
	private Connection kept;

	/**
	 * Gives false when either argument is null; for example "a.txt" with "txt" gives true.
	 */
	public static boolean compareTail(String url, String suffix) {
		return url != null && suffix != null && url.endsWith(suffix);
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String path) {
		storagePath = path;
	}

	public Connection openConnection(String path) {
		return openConnection("file:///" + path, Connector.READ_WRITE);
	}

	/**
	 * The cast is inside the try, so a connection that is not a FileConnection also gives null.
	 */
	public Connection openConnection(String url, int mode) {
		try {
			return (FileConnection) Connector.open(url, mode);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * When the registry cannot be read, this returns an ArrayEnumerator built with no arguments,
	 * so callers still get an enumeration.
	 */
	public Enumeration listRoots() {
		try {
			return FileSystemRegistry.listRoots();
		} catch (Throwable t) {
			return new ArrayEnumerator();
		}
	}

	/**
	 * Opens storagePath for just this listing and closes it once the names are copied into the
	 * array.
	 */
	public String[] listNames() {
		Connection folder = openConnection(storagePath);
		String[] names = StringUtil.toArray(listFolder(folder), "");
		closeStream(folder);
		return names;
	}

	/**
	 * Adds to the vector passed in, or to a new one when it is null. The prefix test is
	 * case-sensitive, and an empty prefix matches every name.
	 */
	public Vector matchNames(String prefix, Vector matches) {
		if (matches == null)
			matches = new Vector();
		String[] names = listNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith(prefix))
				matches.addElement(names[i]);
		}
		return matches;
	}

	public Enumeration listFolder(Connection handle) {
		try {
			return ((FileConnection) handle).list();
		} catch (Throwable t) {
			return new ArrayEnumerator();
		}
	}

	/**
	 * Without exact, the name is wrapped in wildcards, so "log" becomes "*log*". The true argument
	 * asks JSR-75 to include hidden files.
	 */
	public Enumeration searchFolder(Connection handle, String name, boolean exact) {
		try {
			return ((FileConnection) handle).list(exact ? name : "*" + name + "*", true);
		} catch (Throwable t) {
			return new ArrayEnumerator();
		}
	}

	/**
	 * Reports whether the file or folder exists, not whether the connection is open; null gives
	 * false.
	 */
	public boolean isOpen(Connection handle) {
		try {
			return handle != null && ((FileConnection) handle).exists();
		} catch (Throwable t) {
			return false;
		}
	}

	public boolean isReadable(Connection handle) {
		try {
			return ((FileConnection) handle).canRead();
		} catch (Throwable t) {
			return false;
		}
	}

	public boolean isWritable(Connection handle) {
		try {
			return ((FileConnection) handle).canWrite();
		} catch (Throwable t) {
			return false;
		}
	}

	public boolean exists(String name) {
		Connection c = openConnection(name);
		boolean found = isOpen(c);
		closeStream(c);
		return found;
	}

	/**
	 * Success means the file is gone afterwards, so a name that never existed also returns true.
	 */
	public boolean delete(String name) {
		Connection c = openConnection(name);
		try {
			FileConnection fc = (FileConnection) c;
			if (fc.exists())
				fc.delete();
			return !fc.exists();
		} catch (Throwable t) {
			return false;
		} finally {
			closeStream(c);
		}
	}

	public boolean isDirectory(Connection handle) {
		try {
			return ((FileConnection) handle).isDirectory();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * folderName is joined directly to the file name, so it must end with a separator, as in
	 * "E:/a/" plus "x.txt". The source is deleted only after writeAll succeeds. The handle passed
	 * in stays open for the caller to close.
	 */
	public boolean moveTo(Connection handle, String folderName) {
		// JSR-75 only renames in place, so the file is copied into the folder and then deleted.
		Connection target = null;
		try {
			FileConnection fc = (FileConnection) handle;
			target = openConnection(folderName + fc.getName());
			writeAll(target, readAll(fc));
			fc.delete();
			return true;
		} catch (Throwable t) {
			return false;
		} finally {
			closeStream(target);
		}
	}

	/**
	 * truncate(0) stops the tail of a longer old file from surviving the new, shorter contents.
	 */
	public OutputStream openOutputStream(Connection handle) {
		try {
			FileConnection fc = (FileConnection) handle;
			if (!fc.exists())
				fc.create();
			fc.truncate(0);
			return fc.openOutputStream();
		} catch (Throwable t) {
			return null;
		}
	}

	public DataOutputStream openDataOutput(Connection handle) {
		OutputStream out = openOutputStream(handle);
		if (out == null)
			return null;
		return new DataOutputStream(out);
	}

	public DataInputStream openDataInput(Connection handle) {
		InputStream in = openInputStream(handle);
		if (in == null)
			return null;
		return new DataInputStream(in);
	}

	/**
	 * Returns null for a file that does not exist, instead of letting openInputStream fail.
	 */
	public InputStream openInputStream(Connection handle) {
		try {
			if (!isOpen(handle))
				return null;
			return ((FileConnection) handle).openInputStream();
		} catch (Throwable t) {
			return null;
		}
	}

	public long getSize(Connection handle) {
		try {
			return ((FileConnection) handle).fileSize();
		} catch (Throwable t) {
			return -1;
		}
	}

	public long getLastModified(Connection handle) {
		try {
			return ((FileConnection) handle).lastModified();
		} catch (Throwable t) {
			return -1;
		}
	}

	/**
	 * The true argument counts the sizes of subfolders as well.
	 */
	public long getDirectorySize(Connection handle) {
		try {
			return ((FileConnection) handle).directorySize(true);
		} catch (Throwable t) {
			return -1;
		}
	}

	public long getAvailableSize(Connection handle) {
		try {
			return ((FileConnection) handle).availableSize();
		} catch (Throwable t) {
			return -1;
		}
	}

	public long getUsedSize(Connection handle) {
		try {
			return ((FileConnection) handle).usedSize();
		} catch (Throwable t) {
			return -1;
		}
	}

	public void closeStream(Connection handle) {
		try {
			if (handle != null)
				handle.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * The buffer is sized from fileSize cast to int, and readFully fills all of it or throws.
	 */
	public byte[] readAll(Connection handle) throws IOException {
		FileConnection fc = (FileConnection) handle;
		byte[] data = new byte[(int) fc.fileSize()];
		DataInputStream in = fc.openDataInputStream();
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Replaces the whole contents. It returns true or throws, never false.
	 */
	public boolean writeAll(Connection handle, byte[] data) throws IOException {
		FileConnection fc = (FileConnection) handle;
		if (!fc.exists())
			fc.create();
		fc.truncate(0);
		OutputStream out = fc.openOutputStream();
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * Unlike writeAll, this does not truncate. Writing 4 bytes at position 8 of a 10-byte file
	 * gives 12 bytes and keeps bytes 0 to 7.
	 */
	public boolean writeBlock(Connection handle, byte[] data, int writePos) throws IOException {
		FileConnection fc = (FileConnection) handle;
		if (!fc.exists())
			fc.create();
		OutputStream out = fc.openOutputStream(writePos);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * Both names are lower-cased before compareTo when case does not matter.
	 */
	public int compareNames(String a, String b, boolean caseSensitive) {
		if (!caseSensitive) {
			a = a.toLowerCase();
			b = b.toLowerCase();
		}
		return a.compareTo(b);
	}

	public boolean isHidden(Connection handle) {
		try {
			return ((FileConnection) handle).isHidden();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * JSR-75 has no system or archive attribute, so these two always report false.
	 */
	public boolean isSystem(Connection handle) {
		return false;
	}

	public boolean isArchived(Connection handle) {
		return false;
	}

	public void setHidden(Connection handle, boolean val) {
		try {
			((FileConnection) handle).setHidden(val);
		} catch (Throwable t) {
		}
	}

	/**
	 * JSR-75 exposes a writable flag, so read-only is stored as its inverse.
	 */
	public void setReadOnly(Connection handle, boolean val) {
		try {
			((FileConnection) handle).setWritable(!val);
		} catch (Throwable t) {
		}
	}

	public void setSystem(Connection handle, boolean val) {
		// The system attribute does not exist on JSR-75.
	}

	/**
	 * Rejects null, the empty string, and any name containing one of / \ : * ? " < > |; for
	 * example "a:b" fails.
	 */
	public boolean isValidName(String name) {
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			if ("/\\:*?\"<>|".indexOf(name.charAt(i)) >= 0)
				return false;
		}
		return true;
	}

	/**
	 * True when at least one root is registered.
	 */
	public boolean isAvailable() {
		try {
			return FileSystemRegistry.listRoots().hasMoreElements();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Closes any earlier kept connection first, so only one is held at a time.
	 */
	public void connect() {
		disconnect();
		kept = openConnection(storagePath);
	}

	public void disconnect() {
		closeStream(kept);
		kept = null;
	}

	/**
	 * Opens storagePath for this call only and always closes it; failure gives -1.
	 */
	public long getTotalSpace() {
		Connection c = openConnection(storagePath);
		try {
			return ((FileConnection) c).totalSize();
		} catch (Throwable t) {
			return -1;
		} finally {
			closeStream(c);
		}
	}

	public long getFreeSpace() {
		Connection c = openConnection(storagePath);
		try {
			return ((FileConnection) c).availableSize();
		} catch (Throwable t) {
			return -1;
		} finally {
			closeStream(c);
		}
	}

	/**
	 * storagePath is treated as a file here and created when missing. Only the stream is returned,
	 * and the connection is closed only on failure.
	 */
	public OutputStream openOutputAt(long offset) {
		FileConnection fc = (FileConnection) openConnection(storagePath);
		try {
			if (!fc.exists())
				fc.create();
			return fc.openOutputStream(offset);
		} catch (Throwable t) {
			closeStream(fc);
			return null;
		}
	}

	/**
	 * Reopens the kept connection only while connected.
	 */
	public void refresh() {
		if (kept != null)
			connect();
	}
}
