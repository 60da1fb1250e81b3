/*
 * One download: its name, title, sizes, state (status 0 running, 1 failed, 2 complete), pause and
 * retry countdown.
 */
public final class ListItem {

	public int status;
	public String title;
	public String info;
	/**
	 * Stays -1 while the length is unknown; getStatusText then shows "?" for any total not above
	 * zero.
	 */
	public long total = -1;
	public long progress;
	public boolean paused;
	public boolean waiting;
	/** When a waiting download tries again. */
	public long retryAt;
	public byte[] icon;
	private final String name;

	public ListItem(String title, String url) {
		this.title = title;
		this.info = url;
		String last = url.substring(url.lastIndexOf('/') + 1);
		int query = last.indexOf('?');
		name = query >= 0 ? last.substring(0, query) : last.length() > 0 ? last : "download";
	}

	/**
	 * Marks the download failed, replacing the address or file path in info with the reason.
	 */
	public final void fail(String reason) {
		info = reason;
		status = 1;
	}

	public final String getName() {
		return name;
	}

	public final String getTitle() {
		return title;
	}

	public final String getInfo() {
		return info;
	}

	public final long getTotal() {
		return total;
	}

	public final long getProgress() {
		return progress;
	}

	/** Milliseconds until the retry. */
	public final long getRetryTime() {
		// Negative once retryAt has passed, which ends the retry wait in loadUrl.
		return retryAt - System.currentTimeMillis();
	}

	/** Whole seconds until the retry. */
	public final int getCountdown() {
		// Rounds up, so 1500 ms left shows 2; clamps to 0 once due, and is 0 when not waiting.
		return waiting ? (int) Math.max(0, (getRetryTime() + 999) / 1000) : 0;
	}

	public final String getStatusText() {
		return Util.concat3(Util.formatSize(progress), " / ", total > 0 ? Util.formatSize(total) : "?");
	}

	public final boolean hasIcon() {
		return icon != null;
	}

	public final boolean isComplete() {
		return status == 2;
	}

	public final boolean isFailed() {
		return status == 1;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isWaiting() {
		return waiting;
	}
}
