/*
 * Small string helpers.
 */
import java.util.Enumeration;
import java.util.Vector;

public final class StringUtil {
	// Every element's toString() with prefix in front; an empty array for null.
	public static String[] toArray(Enumeration e, String prefix) {
		Vector items = new Vector();
		if (e != null) {
			while (e.hasMoreElements())
				items.addElement(prefix + e.nextElement().toString());
		}
		String[] result = new String[items.size()];
		items.copyInto(result);
		return result;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
