/*
 * Walks an array in order as an Enumeration, or nothing when built without one.
 */
import java.util.Enumeration;

public final class ArrayEnumerator implements Enumeration {
	private Object[] items;
	private int count;
	private int index;

	ArrayEnumerator() {
		items = new Object[0];
		count = 0;
		index = 0;
	}

	ArrayEnumerator(Object[] array) {
		items = array;
		count = items.length;
		index = 0;
	}

	public final boolean hasMoreElements() {
		if (index < count)
			return true;
		else
			return false;
	}

	public final Object nextElement() {
		// Once exhausted, nextElement returns null rather than throwing.
		index = index + 1;
		if (index <= count)
			return items[index - 1];
		else
			return null;
	}
}
