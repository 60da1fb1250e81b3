/*
 * Stand-in for a phone's media player (JSR-135), made by the stand-in Manager. Nothing is heard
 * or drawn; the player keeps its states, counts media time (in microseconds) by the clock while
 * started, and ends a WAV file or a tone sequence when its duration has passed. It is its own
 * volume, tone and video control.
 */
package javax.microedition.media;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Spacer;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, Runnable, VolumeControl, ToneControl, VideoControl {
	static final String TONES = "audio/x-tone-seq";

	private final String type;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	/** Media time when the clock last started or stopped, and the clock's time then. */
	private long mediaTime;
	private long startedAt;
	private Thread clock;
	private int level = 100;
	private boolean muted;

	SilentPlayer(String type, byte[] data) throws MediaException {
		this.type = type;
		if ("audio/x-wav".equals(type)) duration = waveDuration(data);
	}

	/** The data chunk's length over the format chunk's byte rate. */
	private static long waveDuration(byte[] d) throws MediaException {
		if (d.length < 12 || !new String(d, 0, 4).equals("RIFF") || !new String(d, 8, 4).equals("WAVE")) {
			throw new MediaException("not RIFF/WAVE");
		}
		long byteRate = 0;
		for (int i = 12; i + 8 <= d.length;) {
			String id = new String(d, i, 4);
			long size = littleEndian(d, i + 4);
			if (id.equals("fmt ") && i + 20 <= d.length) {
				byteRate = littleEndian(d, i + 16);
			} else if (id.equals("data") && byteRate > 0) {
				return Math.min(size, d.length - i - 8) * 1000000L / byteRate;
			}
			i += 8 + size + (size & 1);
		}
		throw new MediaException("no format or data chunk");
	}

	private static long littleEndian(byte[] d, int at) {
		return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8 | (d[at + 2] & 0xFF) << 16 | (long) (d[at + 3] & 0xFF) << 24;
	}

	private void checkOpen() {
		if (state == CLOSED) throw new IllegalStateException();
	}

	public void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) state = REALIZED;
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) state = PREFETCHED;
	}

	public void start() throws MediaException {
		prefetch();
		Long at;
		synchronized (this) {
			if (state == STARTED) return;
			if (duration != TIME_UNKNOWN && mediaTime >= duration) mediaTime = 0;
			state = STARTED;
			startedAt = System.currentTimeMillis();
			at = new Long(mediaTime);
			clock = new Thread(this);
			clock.start();
		}
		post(PlayerListener.STARTED, at);
	}

	public void stop() throws MediaException {
		checkOpen();
		Long at;
		synchronized (this) {
			if (state != STARTED) return;
			mediaTime = getMediaTime();
			state = PREFETCHED;
			at = new Long(mediaTime);
			notifyAll();
		}
		post(PlayerListener.STOPPED, at);
	}

	/** The clock: waits out the rest of the duration, then ends the media. */
	public void run() {
		Long end;
		synchronized (this) {
			while (true) {
				if (state != STARTED || clock != Thread.currentThread()) return;
				long left = duration == TIME_UNKNOWN ? 0 : (duration - getMediaTime() + 999) / 1000;
				if (duration != TIME_UNKNOWN && left <= 0) break;
				try {
					wait(left);
				} catch (InterruptedException e) {
				}
			}
			mediaTime = duration;
			state = PREFETCHED;
			end = new Long(duration);
		}
		post(PlayerListener.END_OF_MEDIA, end);
	}

	public void deallocate() {
		checkOpen();
		try {
			stop();
		} catch (MediaException e) {
		}
		if (state == PREFETCHED) state = REALIZED;
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) return;
			state = CLOSED;
			notifyAll();
		}
		post(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (state == UNREALIZED) throw new IllegalStateException();
		mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
		startedAt = System.currentTimeMillis();
		notifyAll();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		checkOpen();
		if (state != STARTED) return mediaTime;
		long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
		return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		checkOpen();
		return duration;
	}

	public String getContentType() {
		checkOpen();
		return type;
	}

	/** Nothing calls it: every player plays once. */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener l) {
		if (l != null) listeners.addElement(l);
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	/** Tells the listeners, outside the player's lock, so that they may call it back. */
	private void post(String event, Object data) {
		Object[] to;
		synchronized (listeners) {
			to = new Object[listeners.size()];
			listeners.copyInto(to);
		}
		for (int i = 0; i < to.length; i++) {
			((PlayerListener) to[i]).playerUpdate(this, event, data);
		}
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String name) {
		if (state == UNREALIZED || state == CLOSED) throw new IllegalStateException();
		if (name.equals("VolumeControl") || name.equals("ToneControl") && TONES.equals(type)
			|| name.equals("VideoControl") && type != null && type.startsWith("video/")) {
			return this;
		}
		return null;
	}

	// ---- VolumeControl ----

	public int setLevel(int l) {
		l = Math.max(0, Math.min(100, l));
		if (l != level) {
			level = l;
			post(PlayerListener.VOLUME_CHANGED, this);
		}
		return level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(boolean m) {
		if (m != muted) {
			muted = m;
			post(PlayerListener.VOLUME_CHANGED, this);
		}
	}

	public boolean isMuted() {
		return muted;
	}

	// ---- ToneControl ----

	/**
	 * Takes the duration of the sequence: a note or a rest lasts duration * 60000 / (tempo *
	 * resolution) ms, tempo being the beats per minute divided by 4 (default 30) and resolution the
	 * parts of a whole note (default 64). Blocks count where they are played, repeats as often.
	 */
	public void setSequence(byte[] seq) {
		if (state == PREFETCHED || state == STARTED) throw new IllegalStateException();
		if (seq == null || seq.length < 2 || seq[0] != VERSION || seq[1] != 1) throw new IllegalArgumentException();
		int tempo = 30, resolution = 64, i = 2;
		if (i + 1 < seq.length && seq[i] == TEMPO) {
			tempo = seq[i + 1];
			i += 2;
		}
		if (i + 1 < seq.length && seq[i] == RESOLUTION) {
			resolution = seq[i + 1];
			i += 2;
		}
		if (tempo < 5 || resolution < 1) throw new IllegalArgumentException();
		Hashtable blocks = new Hashtable();
		Integer open = null;
		long units = 0, blockUnits = 0;
		while (i < seq.length) {
			if (i + 1 >= seq.length) throw new IllegalArgumentException();
			int event = seq[i], arg = seq[i + 1];
			i += 2;
			long u = 0;
			if (event == BLOCK_START && open == null && arg >= 0) {
				open = new Integer(arg);
				blockUnits = 0;
				continue;
			} else if (event == BLOCK_END && open != null && open.intValue() == arg) {
				blocks.put(open, new Long(blockUnits));
				open = null;
				continue;
			} else if (event == PLAY_BLOCK && blocks.get(new Integer(arg)) != null) {
				u = ((Long) blocks.get(new Integer(arg))).longValue();
			} else if (event == SET_VOLUME && arg >= 0 && arg <= 100) {
				u = 0;
			} else if (event == REPEAT && arg >= 2 && i + 1 < seq.length && (seq[i] >= 0 || seq[i] == SILENCE) && seq[i + 1] > 0) {
				u = arg * seq[i + 1];
				i += 2;
			} else if ((event >= 0 || event == SILENCE) && arg > 0) {
				u = arg;
			} else {
				throw new IllegalArgumentException();
			}
			if (open != null) blockUnits += u;
			else units += u;
		}
		if (open != null) throw new IllegalArgumentException();
		duration = units * 60000000L / (tempo * resolution);
		mediaTime = 0;
	}

	// ---- VideoControl: there is no picture ----

	/** Direct mode draws nothing on the canvas; the form mode gives a blank item. */
	public Object initDisplayMode(int mode, Object arg) {
		return mode == USE_GUI_PRIMITIVE ? new Spacer(1, 1) : null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) throws MediaException {
	}
}
