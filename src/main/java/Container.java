/*
 * A timer tick that repaints the main canvas: 560 is the downloads list's refresh, 99 paints the
 * transfer progress and then releases the thread that waits for it.
 */
import java.util.TimerTask;

public final class Container extends TimerTask {

	public long startTime;
	public boolean repeating;
	private final int kind;

	public Container(int kind) {
		this.kind = kind;
	}

	public final void run() {
		if (startTime == -1) {
			cancel();
			return;
		}
		Browser.instance.repaint();
		if (kind == 99) {
			Browser.instance.serviceRepaints();
			BookmarkTransfer.dismissProgress();
		} else if (!repeating) {
			cancel();
		}
	}
}
