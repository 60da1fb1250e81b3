/*
 * Stand-in for the JSR-135 VideoControl, which is not served on Maven Central: only the members
 * the project uses.
 */
package javax.microedition.media.control;

public interface VideoControl extends javax.microedition.media.Control {
	int USE_GUI_PRIMITIVE = 0;
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws javax.microedition.media.MediaException;
}
