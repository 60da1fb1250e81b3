/*
 * Tests the media player and the theme sounds. The files it writes hold text, not sound. Whether a
 * file was opened is judged only by the storage path that fileSystems[0] reports once the player
 * reads the file's stream. open() fills DIR with six files and chooses one from the MediaIo
 * listing; opened() waits for that path. Settings such as Util.playerMode, Util.autoPlayNext and
 * AppState's sound fields are static, so each test sets those it depends on.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** The media player and the theme sounds. */
public class MediaPlayerTest {

	static final String DIR = "c/t_hc8/";

	static void open(String name) throws Exception {
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + DIR);
		dir.mkdirs();
		String[] files = { "a.wav", "b.MID", "c.mp3", "d.txt", "e.3gp", "bad.wav" };
		for (int i = 0; i < files.length; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, files[i]));
			// Every file gets the same non-sound bytes, so any attempt to decode one fails.
			out.write("not a sound".getBytes());
			out.close();
		}
		new MediaIo(Util.fileSystems[0]).open(DIR);
		for (int i = 0; i < files.length; i++) {
			if (Util.currentList.getString(i).equals(name)) MediaCanvasScreensTest.select(MediaIo.current, i);
		}
	}

	/** Waits until the player opened the file's stream (as it does when the address fails). */
	static void opened(final String path) {
		App.waitFor(() -> path.equals(Util.fileSystems[0].getStoragePath()));
	}

	@Test
	public void fileManagerPlaysTheFolderAsAPlaylist() throws Exception {
		MediaCanvasScreensTest.home();
		Util.playerMode = 4;
		Util.autoPlayNext = false;
		open("b.MID");
		String[] list = (String[]) MediaCanvas.playlist.clone();
		int at = MediaCanvas.playlistIdx;
		assertEquals("b.MID", list[at]);
		java.util.Arrays.sort(list);
		// Only the four audio files make up the playlist: d.txt and e.3gp are left out. The order
		// is not asserted, hence the sorted copy.
		assertArrayEquals(new String[] { "a.wav", "b.MID", "bad.wav", "c.mp3" }, list);
		list = MediaCanvas.playlist;
		opened(DIR + "b.MID");
		Util.navigators[0].nextTrack();
		// The next track wraps: (at+1)%4 stays inside the four entries.
		opened(DIR + list[(at + 1) % 4]);
		Util.navigators[0].previousTrack();
		opened(DIR + "b.MID");
	}

	@Test
	public void corruptWaveEndsInTheErrorNotice() throws Exception {
		final ColorUi ui = MediaCanvasScreensTest.home();
		Util.playerMode = 0;
		Util.autoPlayNext = false;
		ui.dismissNotice();
		open("bad.wav");
		// the address gives no player, the file's stream is not RIFF/WAVE
		App.waitFor(() -> MediaCanvasScreensTest.drawn(ui).contains("|Error|javax.microedition.media."));
		App.waitShown(ui);
	}

	@Test
	public void knownExtensionsReadTheFileUnknownOnesNothing() throws Exception {
		ColorUi ui = MediaCanvasScreensTest.home();
		Util.playerMode = 4;
		// Extensions match regardless of case.
		String[] known = { "A.WAV", "b.wave", "c.Kar", "d.jts", "e.m4a", "f.MP4" };
		for (int i = 0; i < known.length; i++) {
			new MediaCanvas(false, "file:///" + DIR + known[i], false);
			opened(DIR + known[i]);
		}
		ui.dismissNotice();
		new MediaCanvas(false, "file:///" + DIR + "g.ogg", false);
		App.pause(500);
		// g.ogg is not a known extension, so nothing is read: the path still names the last file
		// opened and no error notice appears.
		assertEquals(DIR + "f.MP4", Util.fileSystems[0].getStoragePath());
		assertFalse(MediaCanvasScreensTest.drawn(ui).contains("Error"));
	}

	static String shown(MediaCanvas c) {
		MediaCanvasScreensTest.text.setLength(0);
		c.paint(MediaCanvasScreensTest.rec);
		return MediaCanvasScreensTest.text.toString();
	}

	static Field volume() throws Exception {
		// playerVolume is a private static field, read and set by reflection.
		Field f = MediaCanvas.class.getDeclaredField("playerVolume");
		f.setAccessible(true);
		return f;
	}

	@Test
	public void waveFilePlaysPausesAndTheNextFollowsAtItsEnd() throws Exception {
		MediaCanvasScreensTest.home();
		Util.playerMode = 4;
		Util.autoPlayNext = true;
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/t_hc14");
		dir.mkdirs();
		AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
		for (int i = 1; i <= 2; i++) {
			// 16000 unsigned 8-bit mono samples at 8000 Hz play for two seconds.
			AudioInputStream seconds = new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 16000);
			AudioSystem.write(seconds, AudioFileFormat.Type.WAVE, new File(dir, "w" + i + ".wav"));
		}
		new MediaIo(Util.fileSystems[0]).open("c/t_hc14/");
		final List files = Util.currentList;
		MediaCanvasScreensTest.select(MediaIo.current, 0);
		final String first = files.getString(0), next = files.getString(1);
		// Expects the name, a time of 00.00.0x and the position "1/2" in the playlist.
		App.waitFor(() -> App.current() instanceof MediaCanvas && shown((MediaCanvas) App.current()).matches(first + "\\|00\\.00\\.0.\\|1/2\\|"));
		MediaCanvas p = (MediaCanvas) App.current();
		volume().setInt(null, 20);
		p.keyPressed(p.getKeyCode(Canvas.UP));
		// One press of UP raises the volume from 20 to 40.
		assertEquals(40, volume().getInt(null));
		p.keyPressed(p.getKeyCode(Canvas.FIRE));
		String paused = shown(p);
		assertTrue(paused, paused.startsWith(first + "||| 00.00.0"));
		App.pause(1200);
		// The display after 1200 ms equals the one taken right after pausing, so the time did not
		// advance.
		assertEquals(paused, shown(p));
		p.keyPressed(p.getKeyCode(Canvas.FIRE));
		App.waitFor(() -> App.current() instanceof MediaCanvas && shown((MediaCanvas) App.current()).startsWith(next + "|00.00.0"));
		// With autoPlayNext set, the end of the first file starts the second, index 1.
		assertEquals(1, MediaCanvas.playlistIdx);
		// the last one ends: the listing shows again
		App.waitShown(files);
	}

	@Test
	public void filterFilesKeepsAudioOrVideoInOrder() {
		App.start();
		String[] f = { "a.MP3", "b.3gp", "c.txt", "wav", "d.mid", "e.mp4" };
		// true keeps audio, false keeps video. Input order is kept, and "wav", having no dot,
		// matches neither.
		assertArrayEquals(new String[] { "a.MP3", "d.mid" }, MediaCanvas.filterFiles(f, true));
		assertArrayEquals(new String[] { "b.3gp", "e.mp4" }, MediaCanvas.filterFiles(f, false));
	}

	@Test
	public void playSoundFollowsTheSoundType() {
		final ColorUi ui = MediaCanvasScreensTest.home();
		Util.playerMode = 4;
		// "-" is a marker: if it is still there afterwards, no file was opened.
		Util.fileSystems[0].setStoragePath("-");
		ui.dismissNotice();
		AppState.soundType = 2;
		long start = System.currentTimeMillis();
		MediaCanvas.playSound(true);
		// a sequence goes to the tone player, reads no file and plays to its end: 16/64 notes at 120 bpm
		final MediaCanvas tones = AppState.soundPlayer;
		App.waitFor(() -> tones.playerReady);
		App.waitFor(() -> !tones.playerReady);
		// At 120 bpm a beat is 500 ms and a sixty-fourth note is 1/16 of a beat, so sixteen of
		// them last 500 ms.
		assertTrue(System.currentTimeMillis() - start >= 500);
		assertFalse(MediaCanvasScreensTest.drawn(ui).contains("Error"));
		assertEquals("-", Util.fileSystems[0].getStoragePath());
		AppState.fileSound1 = DIR + "s1.wav";
		AppState.fileSound2 = "file:///" + DIR + "s2.wav";
		AppState.soundType = 4;
		MediaCanvas.playSound(true);
		opened(DIR + "s1.wav");
		MediaCanvas.playSound(false);
		opened(DIR + "s2.wav");
		MediaCanvas file = AppState.soundPlayer;
		AppState.soundType = 1;
		MediaCanvas.playSound(true);
		// Switching to sound type 1 keeps the existing player object.
		assertSame(file, AppState.soundPlayer);
	}
}
