/*
 * Sends texts through SmsSender and reads the result from ColorUi's private noticeText, cleared
 * before each send so the wait sees only the new notice. Only the digits and a leading "+" reach
 * the SMS centre. "abc" yields string 55 and records nothing.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

public class SmsSenderTest {

	static String send(String number) throws Exception {
		final Field f = ColorUi.class.getDeclaredField("noticeText");
		f.setAccessible(true);
		f.set(Browser.instance, null);
		new SmsSender(number, "hi there").sendAsync();
		App.waitFor(() -> {
			try {
				return f.get(Browser.instance) != null;
			} catch (Exception e) {
				return false;
			}
		});
		return (String) f.get(Browser.instance);
	}

	@Test
	public void sendsTheDigitsAndShowsTheResult() throws Exception {
		App.start();
		assertEquals(Util.getString(71), send("+1 (555) 010-2030"));
		assertEquals(1, SmsCentre.sent.size());
		assertArrayEquals(new String[] { "+15550102030", "hi there" }, (String[]) SmsCentre.sent.elementAt(0));
		assertEquals(Util.getString(55), send("abc"));
		assertEquals(1, SmsCentre.sent.size());
	}
}
