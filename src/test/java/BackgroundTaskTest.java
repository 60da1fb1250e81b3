/*
 * Drives BackgroundTask two ways: through the UI, where a file-URL page is opened and read back
 * from the navigator, and by calling run directly on an ImageBank to check the message left on its
 * owner, the busy flag and the file-system root. Both tests need App.start first.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;

public class BackgroundTaskTest {

	@Test
	public void goToOpensThePageWithItsTitle() throws Exception {
		App.start();
		final ColorUi ui = Browser.instance;
		Path f = Paths.get(System.getProperty("user.home"), ".microemulator/filesystem/c/t_hd11/p.htm");
		Files.createDirectories(f.getParent());
		Files.write(f, "<title>Hd page</title>\nsecond line".getBytes());
		ui.commandAction(ColorUi.commands[1], ui);
		App.waitFor(() -> App.current() instanceof EditForm);
		EditForm form = (EditForm) App.current();
		form.setString("file:///c/t_hd11/p.htm");
		ui.commandAction(ColorUi.commands[7], form);
		// Loading runs in the background, so the asserts must wait for navigator.loaded. The title
		// comes from the title tag, and line index 1 holds the text after the first newline.
		App.waitFor(() -> ui.navigator.loaded);
		assertEquals("Hd page", ui.navigator.title);
		assertEquals("second line", ui.navigator.lines.elementAt(1));
		App.waitShown(ui);
	}

	@Test
	public void overlaysAndRoot() {
		App.start();
		ImageBank bank = new ImageBank(new Navigator());
		bank.owner = new Util(null);
		bank.urlSuffix = ".png";
		bank.busy = true;
		// The URL ends with urlSuffix ".png", so a message naming pic.png is expected. The ".jpg"
		// run below leaves no message, but both runs must clear busy.
		new BackgroundTask(bank, "http://h/up/pic.png").run();
		assertEquals("@60\ns=1&u=pic.png", bank.owner.message);
		assertFalse(bank.busy);
		bank.owner.message = null;
		bank.busy = true;
		new BackgroundTask(bank, "http://h/up/pic.jpg").run();
		assertNull(bank.owner.message);
		assertFalse(bank.busy);
		FileSystem.currentRoot = "e/";
		// With rootLocked set, a file URL on drive c must not switch currentRoot away from "e/".
		// Once it is unlocked, the same task switches the root to "c/".
		FileSystem.rootLocked = true;
		new BackgroundTask(bank, "file:///c/a/b.txt", "body").run();
		assertEquals("e/", FileSystem.currentRoot);
		assertEquals("@60\nbody", bank.owner.message);
		FileSystem.rootLocked = false;
		new BackgroundTask(bank, "file:///c/a/b.txt", "body").run();
		assertEquals("c/", FileSystem.currentRoot);
	}
}
