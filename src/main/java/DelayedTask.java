/*
 * Runs one of three delayed actions for a ColorUi canvas, chosen by opcode. Opcode 35 shows a hint
 * for the cursor line and schedules opcode 36 after Util.hintDelay to clear it if the cursor is
 * still there. Opcode 37 steps a rotation by 45 per run and then finishes the canvas, first
 * applying the token captured at construction or showing a dialog. A token change or lost
 * navigator cancels the animation.
 */
import java.util.TimerTask;

public final class DelayedTask extends TimerTask
{

	private final ColorUi canvas;

	/**
	 * When set, opcode 37 resets its tap count and finishes instead of animating.
	 */
	public MediaCanvas state;

	/**
	 * Canvas token captured at construction; opcode 37 abandons if it has changed, otherwise
	 * reapplies it at the end.
	 */
	private int startToken;

	/**
	 * Values other than 35, 36 or 37 make run do nothing.
	 */
	private int opcode;

	/**
	 * Cursor line this task was created for.
	 */
	private int targetId;

	public final void run()
	{
		switch (opcode)
		{
			case 35:
				// The hint shows only if this task is still the canvas's current one, the same
				// line is still under the cursor, and that line has not already been hinted.
				if (canvas.delayedTask != null && canvas.delayedTask == this
					&& canvas.appState != null && canvas.appState.navigator != null
					&& canvas.appState.navigator.cursorLine == targetId
					&& targetId != canvas.lastTargetId)
				{
					// Opcode 36 is the follow-up that clears the hint.
					canvas.pendingTask = new DelayedTask(canvas, opcode + 1, targetId);
					canvas.timer.schedule(canvas.pendingTask, Util.hintDelay);
					canvas.highlighted = true;
					canvas.lastTargetId = targetId;
					canvas.repaint();
				} else
				{
					// Resetting lets the same line be hinted again later.
					canvas.lastTargetId = -1;
				}
				Util.recycle(this);
				break;

			case 36:
				if (canvas.appState != null && canvas.appState.navigator != null
					&& canvas.appState.navigator.cursorLine == targetId)
				{
					canvas.highlighted = false;
					canvas.armed = false;
					canvas.repaint();
				}
				break;

			case 37:
				if (state != null)
				{
					state.tapCount = 0;
					state = null;
					canvas.finish();
				} else if (canvas == null || canvas.appState == null
						   || canvas.appState.navigator == null
						   || canvas.locked
						   || ColorUi.currentToken(canvas) != startToken
						   || (canvas.popup != null
							   && canvas.appState.navigator.mediaType() == 73))
				{
					canvas.finish();
				} else if (canvas.rotation == -45)
				{
					canvas.finish();
				} else
				{
					if (canvas.rotation != 360)
					{
						// Still rotating: advance one step and wait for the next tick
						canvas.rotation += 45;
						if (Util.animate) canvas.advance();
						break;
					} else if (canvas.rotation == 360)
					{
						if (Util.animate) canvas.advance();
						// Starting from 0, eight runs add 45 each to reach 360; the ninth lands
						// here, so the next run finishes at once.
						canvas.rotation = -45;
						if (Util.animate) canvas.repaint();
					}
					if (Browser.instance.dialogRequested)
					{
						Browser.instance.dialogRequested = false;
						Browser.instance.dialogShown = true;
						Browser.instance.showDialog(Util.concat2("dialog:", Util.getString(53337)));
						canvas.finish();
					} else
					{
						ColorUi.applyToken(canvas, startToken);
						canvas.finish();
					}
				}
				break;
		}
	}

	public DelayedTask(ColorUi canvas, int opcode, int targetId)
	{
		this.canvas = canvas;
		startToken = ColorUi.currentToken(this.canvas);
		this.opcode = opcode;
		this.targetId = targetId;
	}
}
