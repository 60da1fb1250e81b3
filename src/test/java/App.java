/*
 * Starts the MIDlet once per test JVM through MicroEmulator's Headless, as the README's start
 * command does, and offers small waits and UI-thread calls for the tests.
 */
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

public final class App {

	public static synchronized void start() {
		if (Browser.instance == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--impl", "SmsCentre", "Browser" });
			waitFor(new Condition() {
				public boolean holds() {
					return Browser.instance != null && OfflineCache.isIdle();
				}
			});
		}
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 15000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			pause(20);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static Displayable current() {
		return Util.display.getCurrent();
	}

	/** Waits until the display shows d. */
	public static void waitShown(final Displayable d) {
		waitFor(new Condition() {
			public boolean holds() {
				return current() == d;
			}
		});
	}
}
