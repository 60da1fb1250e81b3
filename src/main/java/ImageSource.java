import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Storage backend contract. {@code Connection} arguments are handles
 * obtained from the backend's own open calls.
 */
public interface ImageSource {

    /** Return the current storage root path. */
    String getStoragePath();

    /** Set the storage root to {@code path}. */
    void setStoragePath(String path);

    /**
     * Every Connection parameter below expects a handle from one of the
     * openConnection methods.
     */
    Connection openConnection(String path);

    Connection openConnection(String url, int mode);

    Enumeration listRoots();

    String[] listNames();

    Vector matchNames(String prefix, Vector matches);

    Enumeration listFolder(Connection handle);

    Enumeration searchFolder(Connection handle, String name, boolean exact);

    boolean isOpen(Connection handle);

    boolean isReadable(Connection handle);

    boolean isWritable(Connection handle);

    boolean exists(String name);

    /** Deletes the file {@code name}; true when it is gone. */
    boolean delete(String name);

    boolean isDirectory(Connection handle);

    boolean moveTo(Connection handle, String folderName);

    OutputStream openOutputStream(Connection handle);

    DataOutputStream openDataOutput(Connection handle);

    DataInputStream openDataInput(Connection handle);

    InputStream openInputStream(Connection handle);

    long getSize(Connection handle);

    long getLastModified(Connection handle);

    long getDirectorySize(Connection handle);

    long getAvailableSize(Connection handle);

    long getUsedSize(Connection handle);

    void closeStream(Connection handle);

    byte[] readAll(Connection handle) throws IOException;

    boolean writeAll(Connection handle, byte[] data) throws IOException;

    /**
     * Unlike writeAll(), this places data at writePos in the existing content.
     */
    boolean writeBlock(Connection handle, byte[] data, int writePos) throws IOException;

    int compareNames(String nameA, String nameB, boolean caseSensitive);

    boolean isHidden(Connection handle);

    boolean isSystem(Connection handle);

    boolean isArchived(Connection handle);

    void setHidden(Connection handle, boolean val);

    void setReadOnly(Connection handle, boolean val);

    void setSystem(Connection handle, boolean val);

    boolean isValidName(String name);

    boolean isAvailable();

    void connect();

    void disconnect();

    long getTotalSpace();

    long getFreeSpace();

    /**
     * Unlike the other stream openers, this takes only an offset and no handle.
     */
    OutputStream openOutputAt(long offset);

    void refresh();
}
