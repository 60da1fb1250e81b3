/*
 * Checks how OptionList.create and recreateAt build lists. The helper check reads the List's
 * commands through Displayable's private getCommands and compares them as a set. It also checks
 * the selected row and that the list became Util.currentList. Items longer than 32 characters are
 * cut; with the first flag set, the cut item gets "..." appended.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class OptionListTest {

	static final String LONG = "0123456789012345678901234567890123456789";

	static void check(List l, int selected, int... cmds) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		HashSet want = new HashSet();
		for (int c : cmds) want.add(ColorUi.commands[c]);
		assertEquals(want, new HashSet((Vector) m.invoke(l)));
		assertEquals(selected, l.getSelectedIndex());
		assertSame(l, Util.currentList);
	}

	@Test
	public void createAddsTheCommandsAndCutsLongItems() throws Exception {
		App.start();
		Vector items = new Vector(Arrays.asList(LONG, "b"));
		List l = OptionList.create(0, items, null, "T", false, 1, true, true, Browser.instance);
		assertEquals(LONG.substring(0, 32) + "...", l.getString(0));
		assertEquals("b", l.getString(1));
		check(l, 1, 9, 30, 29, 26, 4);
		l = OptionList.create(0, items, null, "T", false, 2, false, false, Browser.instance);
		assertEquals(LONG.substring(0, 32), l.getString(0));
		check(l, 0, 9, 26, 4);
		// recreateAt keeps the items and commands and only moves the selection to row 1.
		l = OptionList.recreateAt((OptionList) l, 1);
		assertEquals(LONG.substring(0, 32), l.getString(0));
		check(l, 1, 9, 26, 4);
		// An empty list with no listener selects -1 and carries only commands 30 and 4.
		check(OptionList.create(0, new Vector(), null, "T", false, 0, true, true, null), -1, 30, 4);
	}
}
