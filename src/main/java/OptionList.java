/*
 * Builds implicit Lists of strings whose commands depend on whether items exist and adding is
 * allowed. create appends each item shortened to 32 characters, adds the commands, restores the
 * selection and attaches the listener. Every setting is stored on the list so recreateAt can
 * rebuild it with the same contents at another selection. The public constructor instead makes an
 * empty list holding only commands 9 and 4.
 */
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

public final class OptionList extends List
{

	/**
	 * Longest item text shown before shortening.
	 */
	private static int maxItemLength = 32;

	public Vector items;

	public EditForm model;

	public String title;

	public boolean hasIcons;

	private int titleId;

	private boolean allowAdd;

	private boolean truncate;

	private CommandListener listener;

	/**
	 * Only stores settings; create appends items and commands.
	 */
	private OptionList(int titleId, Vector items, EditForm model, String title,
					   boolean hasIcons, boolean allowAdd, boolean truncate,
					   CommandListener listener)
	{
		super(Util.getString(titleId), List.IMPLICIT);

		this.titleId = titleId;
		this.items = items;
		this.model = model;
		this.title = title;
		this.hasIcons = hasIcons;
		this.allowAdd = allowAdd;
		this.truncate = truncate;
		this.listener = listener;
	}

	public OptionList(int titleId, EditForm model, CommandListener listener)
	{
		super(Util.getString(titleId), List.IMPLICIT);

		this.model = model;
		addCommand(ColorUi.commands[9]);
		setSelectCommand(ColorUi.commands[9]);
		addCommand(ColorUi.commands[4]);
		ColorUi.styleList(this);
		setCommandListener(listener);

		items = new Vector();
	}

	public static List create(int titleId, Vector items, EditForm model,
							  String title, boolean hasIcons,
							  int selectedIndex, boolean allowAdd,
							  boolean truncate, CommandListener listener)
	{
		OptionList list = new OptionList(titleId, items, model, title, hasIcons,
			allowAdd, truncate, listener);

		if (items != null)
		{
			for (int index = 0; index < items.size(); index++)
			{
				String text = (String) items.elementAt(index);
				// With truncate, a 40-character item becomes its first 32 characters plus "...",
				// 35 in all; items of 32 or fewer stay unchanged.
				if (truncate && text.length() > maxItemLength)
				{
					text = Util.concat2(text.substring(0, maxItemLength), "...");
				} else if (!truncate)
				{
					// Without truncate, Util.clip shortens instead.
					text = Util.clip(text, maxItemLength);
				}
				list.append(text, null);
			}

			// Selecting is offered only when there is something to select.
			if (!items.isEmpty())
			{
				list.addCommand(ColorUi.commands[9]);
				list.setSelectCommand(ColorUi.commands[9]);
			}

			// Command 29 needs an existing item, so only the extra command is added for an empty
			// list.
			if (allowAdd)
			{
				list.addCommand(ColorUi.commands[ColorUi.EXTRA_COMMAND]);
				if (!items.isEmpty())
					list.addCommand(ColorUi.commands[29]);
			}
			if (!items.isEmpty())
				list.addCommand(ColorUi.commands[26]);
		}

		// Added even when items is null, so every list can be left.
		list.addCommand(ColorUi.commands[4]);
		ColorUi.styleList(list);
		// Index 0 or an out-of-range index keeps the List's default selection.
		if (selectedIndex > 0 && selectedIndex < list.size())
			list.setSelectedIndex(selectedIndex, true);
		list.setCommandListener(listener);

		Util.recycle(list);

		return list;
	}

	/**
	 * Returns a new List; the caller must display it in place of the old one.
	 */
	public static List recreateAt(OptionList list, int selectedIndex)
	{
		return create(list.titleId, list.items, list.model, list.title,
			list.hasIcons, selectedIndex, list.allowAdd, list.truncate, list.listener);
	}
}
