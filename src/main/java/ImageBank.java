/*
 * A page as the offline cache stores it (address, cache keys, bytes, title) and as a background
 * task reports on it (owner screen, overlay target, expected address suffix, busy); its static
 * part is the icon set.
 */
import javax.microedition.lcdui.Image;

public final class ImageBank {

	/** The icon set; the art is not shipped, so each icon is a blank placeholder. */
	public static Image[] images = new Image[64];

	static {
		Image blank = Image.createImage(12, 12);
		for (int i = 0; i < images.length; i++) {
			images[i] = blank;
		}
	}

	public String drawUrl;
	/** Cache keys: the address, and its scheme and host. */
	public String drawItem;
	public String drawOrigin;
	public byte[] data;
	public Object label;
	public Object details;
	public int count;
	public boolean busy;
	public Util owner;
	public Object overlayTarget;
	public String urlSuffix;
	private final Navigator page;
	private boolean modified = true;

	public ImageBank(Navigator page) {
		this.page = page;
		drawItem = page.url;
		int host = page.url == null ? -1 : page.url.indexOf("://");
		int path = host < 0 ? -1 : page.url.indexOf('/', host + 3);
		drawOrigin = host < 0 ? null : path < 0 ? page.url : page.url.substring(0, path);
		label = page.title;
		details = page.contentType;
	}

	/** Takes the page's address and bytes for writing. */
	public final void prepare() {
		drawUrl = page.url;
		data = page.data == null ? new byte[0] : page.data;
		count = data.length;
		modified = false;
	}

	/** True until the page's bytes have been taken for writing. */
	public final boolean isModified() {
		return modified;
	}
}
