/*
 * Stand-in for the phone's media system (JSR-135 Manager). It takes the place of MicroEmulator's
 * class of this name, which gives no tone player and players without controls. This machine has
 * no sound device: the players it makes play silently by the clock (SilentPlayer). Only the
 * members the project calls.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	/** The tone player for "device://tone"; no other address is played. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) throw new IllegalArgumentException();
		if (!locator.equals("device://tone")) throw new MediaException(locator);
		return new SilentPlayer(SilentPlayer.TONES, null);
	}

	/** Reads the stream in full and makes a player of that type for it. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) throw new IllegalArgumentException();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = stream.read(buf)) > 0) {
			data.write(buf, 0, n);
		}
		return new SilentPlayer(type, data.toByteArray());
	}

	/** There is no speaker: the arguments are checked and nothing is heard. */
	public static void playTone(int note, int duration, int volume) throws MediaException {
		if (note < 0 || note > 127 || duration <= 0) throw new IllegalArgumentException();
	}
}
