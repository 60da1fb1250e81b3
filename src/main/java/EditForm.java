/*
 * A text input screen that remembers the value set last.
 */
import javax.microedition.lcdui.TextBox;

public final class EditForm extends TextBox {

	private String pendingText;

	public EditForm(String title, String text, int maxSize, int constraints) {
		super(title, text, maxSize, constraints);
		pendingText = text;
	}

	/** Sets the field to text; a target other than this form only keeps the text for later. */
	public final void setValue(String text, Object target) {
		pendingText = text;
		if (target == null || target == this) {
			setString(text);
		}
	}

	public final String getPendingText() {
		return pendingText;
	}
}
