/*
 * Brings the offline cache storage back: a FileSystem rooted at Util.cacheDir, with every folder
 * of that path created, or null when no file system root can be had.
 */
import javax.microedition.io.file.FileConnection;

public final class StorageManager {
	public static ImageSource recover(ImageSource storage) {
		try {
			if (storage == null)
				storage = new FileSystem();
			if (!storage.isAvailable())
				return null;
			String dir = Util.cacheDir;
			// Each prefix up to a '/' is a folder: "c/", "c/browser/", "c/browser/cache/".
			for (int end = dir.indexOf('/'); end >= 0; end = dir.indexOf('/', end + 1)) {
				FileConnection folder = (FileConnection) storage.openConnection(dir.substring(0, end + 1));
				try {
					if (!folder.exists())
						folder.mkdir();
				} finally {
					folder.close();
				}
			}
			storage.setStoragePath(dir);
			return storage;
		} catch (Throwable t) {
			return null;
		}
	}
}
